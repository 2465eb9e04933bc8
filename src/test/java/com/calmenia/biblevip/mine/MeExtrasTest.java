/*
 * Exercises the Me tab's help video, recommended-apps page, app-sharing screen and donation page
 * against the test server. The two help-video tests wait until the app has taken the server's URL
 * as its CDN host before opening the video. The first test reads the playlist and the MP4 bytes
 * straight from the server to check that their lengths agree, then checks what each share button
 * copies or sends. The speed test sets a default locale that writes decimals with a comma and puts
 * the old one back in finally. Donating is checked through the server's payment-confirmation
 * calls, made with the donation page's own app id and token.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;


import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.fragment.LinkShareFragment;
import com.calmenia.biblevip.mine.fragment.PosterShareFragment;
import com.calmenia.biblevip.mine.help.HelpActivity;
import com.calmenia.biblevip.mine.help.HelpVideoPlayActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.httplib.dto.PayDto;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import stubserver.StubServer;

/** The Me tab's other rows: help videos, recommended apps, sharing the app, donating. */
public class MeExtrasTest extends MineTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpVideoRecommendedAppsAndSharingTheApp() throws Exception {
        MainActivity main = openMine();
        // The help pages are loaded from the CDN host, so nothing is opened until that host is the
        // server's URL.
        waitUntil(() -> server.url().equals(AppConstants.getCdnHOST()));
        tap(main.findViewById(R.id.feed_back));
        tap(followTo(HelpActivity.class).findViewById(R.id.help_top_rl));
        HelpVideoPlayActivity video = followTo(HelpVideoPlayActivity.class);
        // The player's playlist names the video beside it: an MP4 as long as the playlist says.
        URL playlist = new URL(video.getIntent().getStringExtra("url"));
        // Reads the whole playlist as UTF-8 text; the assertion prints it if the expected entry is
        // missing.
        String listed = new String(playlist.openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(listed, listed.contains("#EXTINF:759.0,\nvideo.mp4\n"));
        // Its movie header (after the 20-byte ftyp box and the moov box's 8) gives time scale and duration.
        ByteBuffer film = ByteBuffer.wrap(new URL(playlist, "video.mp4").openStream().readAllBytes());
        // Offset 48 holds the time scale and 52 the duration; the division truncates, so a
        // duration of 759500 at a scale of 1000 also gives 759.
        assertEquals(759, film.getInt(20 + 8 + 24) / film.getInt(20 + 8 + 20));

        // The Flutter page stands in; the native share button shares the server's link.
        tap(main.findViewById(R.id.recommended_apps));
        RecommendedAppsActivity apps = followTo(RecommendedAppsActivity.class);
        // Waits until the share button shows before tapping it.
        waitUntil(() -> apps.findViewById(R.id.pay_function).getVisibility() == View.VISIBLE);
        tap(apps.findViewById(R.id.pay_function));
        View popup = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        tap(popup.findViewById(R.id.layout_share_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the app's fixed prefix followed by the server's recommend page link.
        assertEquals("推荐应用:" + server.url() + "/apps/recommend.html", clipboard.getText().toString());

        tap(main.findViewById(R.id.download_share));
        DownloadShareActivity share = followTo(DownloadShareActivity.class);
        View link = fragment(share, LinkShareFragment.class).getView();
        tap(link.findViewById(R.id.share_copy));
        assertTrue(clipboard.getText().toString().contains("downapp.html"));
        tap(share.findViewById(R.id.share_poster));
        View poster = fragment(share, PosterShareFragment.class).getView();
        // The poster view is laid out before its share button is tapped, as it would be on screen.
        layout(share);
        tap(poster.findViewById(R.id.share_more));
        // Sharing the poster starts a system chooser whose wrapped intent carries a stream extra.
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));
    }

    /** Where decimals are written with a comma, the help video's speed buttons still change its speed. */
    @Test
    public void helpVideoSpeedWithACommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Germany writes decimals with a comma; the old default is put back in finally so later
        // tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = openMine();
            waitUntil(() -> server.url().equals(AppConstants.getCdnHOST()));
            tap(main.findViewById(R.id.feed_back));
            tap(followTo(HelpActivity.class).findViewById(R.id.help_top_rl));
            HelpVideoPlayActivity video = followTo(HelpVideoPlayActivity.class);
            // Calls the speed button's handler directly instead of tapping the button.
            video.helpVideoBottomSpeedClick();
            tap(dialog().findViewById(R.id.video_speed_slow_tv));
            // The slow option must leave the player at 0.99, give or take 0.001, even under this
            // locale.
            assertEquals(0.99f, video.help_video_play_view.getPlayerspeed(), 0.001f);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The donation page opens from the Me tab; paying is never confirmed. */
    @Test
    public void donationAnswersUnpaid() throws Exception {
        // Changes the seeded system settings' donate stype to 0 before the app starts and reads
        // them.
        server.seed("system.json").getAsJsonObject().getAsJsonObject("donate").addProperty("stype", 0);
        signIn("100001");
        MainActivity main = openMine();
        waitUntil(() -> main.findViewById(R.id.pay_container).getVisibility() == View.VISIBLE);
        tap(main.findViewById(R.id.pay_container));
        PayActivity pay = followTo(PayActivity.class);
        PayDto donate = (PayDto) pay.getIntent().getSerializableExtra("extraPay");
        assertEquals(server.url() + "/static/index.html", donate.getLinks());
        // Each of the three confirmation endpoints, called as another client with the page's app
        // id and token, answers UNPAID.
        for (String confirm : new String[]{"paymentWeChat", "paymentAli", "postPayInfo"}) {
            assertEquals(StubServer.UNPAID, call(confirm, "appid", donate.getAppid(), "apptoken", donate.getApptoken(),
                    "userId", "100001").get("code").getAsInt());
        }
        // With no payment confirmed, the Me tab shows no VIP icon.
        assertEquals(View.GONE, main.findViewById(R.id.vip_icon).getVisibility());
    }
}
