/*
 * Checks what the main screen does right after a later launch: the daily verse pop-up and its
 * share card, the announcement dialog and message badges, the host refresh from the server's
 * config, the update check, and the donation banner. laterLaunch resets stored preferences before
 * each test. Each test then edits the server's seeded JSON or the stored flags before openMain, so
 * the screen's start-up requests see those values. Delayed work is pushed forward by calling tick
 * inside waitUntil polls. Launched screens are taken from the application's queue of started
 * activities through next.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseApi;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Accounts;
import stubserver.StubServer;

/** The work the main screen does as it starts, against the server stand-in. */
public class MainStartWorkTest extends AppTestBase {

    /**
     * Runs before each test. freshStorage wipes state, then the flags mark the first launch as
     * done and clear the home first-show flag. The user id is left empty, so nobody is signed in,
     * and both the donation close date and the dismiss day are zero.
     */
    @Before
    public void laterLaunch() throws Exception {
        freshStorage();
        PersonPre.saveFirstStatue(true);
        PersonPre.saveHomeFirstShow(false);
        PersonPre.saveUserId("");
        PersonPre.savePayCloseDate(0);
        PersonPre.savePayDismissDay(0);
    }

    /** Lets the app's clock run on a little, for work that it delays (pop-ups, notices). */
    static boolean tick() {
        // Moves the main looper on by 100 ms per call. Returning true lets it sit at the front of
        // a && chain, so each waitUntil poll advances the clock before it checks the rest.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * Removes and returns the next intent the application started, or null. Each call consumes one
     * entry, so call it once per expected launch.
     */
    private Intent next() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dailyVersePopupAndShare() throws Exception {
        PersonPre.savePayCloseDate(System.currentTimeMillis()); // the donation was closed today
        // Zero daily dates and an enabled daily word are the stored conditions under which the
        // verse pop-up is expected.
        PersonPre.saveDailyDate(0);
        PersonPre.saveDailyWordShow(true);
        PersonPre.saveDailyWordDate(0);
        MainActivity main = openMain();
        // The pop-up comes after a delay, so each poll ticks first. A missing window and one that
        // is not yet showing both keep the wait going.
        waitUntil(() -> tick() && Shadows.shadowOf(app).getLatestPopupWindow() != null
                && Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow pop = Shadows.shadowOf(app).getLatestPopupWindow();
        // The test expects closing the pop-up to reveal the share card on the main screen.
        tap(pop.getContentView().findViewById(R.id.close_pop));
        View card = main.findViewById(R.id.share_container);
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        // The expected text is read from entry 0 of dailyVerses in the seed, so the check follows
        // whatever system.json holds.
        String verse = server.seed("system.json").getAsJsonObject().getAsJsonArray("dailyVerses")
                .get(0).getAsJsonObject().get("content").getAsString();
        assertEquals(verse, ((TextView) main.findViewById(R.id.share_content)).getText().toString());
        // Only the suffix, the reference after " | ", is compared, because the leading part of the
        // title is not fixed by this test.
        assertTrue(((TextView) main.findViewById(R.id.share_title)).getText().toString().endsWith(" | 约翰福音 3:16"));
        tap(card);
        assertEquals(HomeShareActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void announcementAndMessageBadge() throws Exception {
        // Popup type 2 with an empty value is stored before launch; under this setting the
        // announcement dialog is expected.
        PersonPre.saveHomeShowPopupType(2, "");
        PersonPre.saveDailyDate(0);
        // signIn returns the account as the server keeps it, so its notice lists can be inspected
        // after start-up.
        Accounts.User user = signIn("100001");
        MainActivity main = openMain();
        // Both badges must be visible at the same poll, and the looper is ticked before each
        // check.
        waitUntil(() -> tick() && main.findViewById(R.id.notice_show).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.kefu_show).getVisibility() == View.VISIBLE);
        // The fetched exchange and comment notices are cleared on the server once stored.
        assertTrue(user.list("exchangeNotice").isEmpty());
        assertTrue(user.list("commentNotice").isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button on the announcement dialog is expected to open its detail page in
        // GGWebActivity.
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent detail = next();
        assertEquals(GGWebActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void announcementStillRunningShows() throws Exception {
        // Takes the second notice (index 1) of the seed and moves its endtime one day past now, so
        // it is still running when the app fetches it.
        JsonObject notice = server.seed("system.json").getAsJsonObject().getAsJsonObject("notices")
                .getAsJsonArray("body").get(1).getAsJsonObject();
        notice.addProperty("endtime", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        PersonPre.saveHomeShowPopupType(2, "");
        openMain();
        // The dialog can only follow the findNoticeV2 response, so the poll waits for that request
        // and settle lets the remaining work finish.
        waitUntil(() -> tick() && server.requested.contains(StubServer.path("findNoticeV2")));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(GGWebActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void configRefreshPointsAtServer() throws Exception {
        // All four hosts start as a placeholder, so the later equality checks pass only if the
        // config refresh overwrites each one with the server's URL.
        AppConstants.appBaseHost = "https://stale.example";
        AppConstants.setCdnHOST("https://stale.example");
        BaseApi.CUSTOMER_HOST = "https://stale.example";
        BaseApi.donateHost = "https://stale.example";
        openMain();
        String host = server.url();
        waitUntil(() -> host.equals(AppConstants.appBaseHost) && host.equals(AppConstants.getCdnHOST())
                && host.equals(BaseApi.CUSTOMER_HOST) && host.equals(BaseApi.getDonateHost()));
        // The same refresh is expected to store a non-empty audit list.
        assertFalse(PersonPre.getAuditList().isEmpty());
    }

    @Test
    public void updateCheckWithNoNewerVersion() throws Exception {
        // The server's version is the app's own (231), offered as it would be if it were newer.
        JsonObject version = server.seed("system.json").getAsJsonObject().getAsJsonObject("appVersion");
        // type and gp are set to 1, as for an offered update. Only the version equals the app's,
        // so no prompt should follow.
        version.addProperty("type", 1);
        version.addProperty("gp", 1);
        PersonPre.savePayCloseDate(System.currentTimeMillis());
        MainActivity main = openMain();
        waitUntil(() -> server.requested.contains(StubServer.path("getVersion")));
        settle();
        // Either no dialog at all or a dialog without the update message view counts as no update
        // prompt, since other dialogs may be open.
        assertFalse(main.isShowUpdate());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || shown.findViewById(R.id.message_content) == null);
    }

    @Test
    public void donationPopupOpensUnpaidDonation() throws Exception {
        // There is no setup beyond laterLaunch. With zero close and dismiss dates, the donation
        // banner is expected to show.
        MainActivity main = openMain();
        View pay = main.findViewById(R.id.ll_pay);
        waitUntil(() -> pay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_pay).getVisibility());
        tap(main.findViewById(R.id.pay_img));
        Intent donate = next();
        assertEquals(PayActivity.class.getName(), donate.getComponent().getClassName());
        // After the tap the screen reports that a donation is still needed.
        assertTrue(main.isNeedPay());
    }
}
