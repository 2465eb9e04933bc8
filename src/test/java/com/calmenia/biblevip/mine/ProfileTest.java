/*
 * Tests profile editing, the follow and block lists, and the shareable reading statistics card on
 * the Me tab, against the stub server's accounts 100001 and 100002. The profile test goes through
 * each edit screen, returns its result to the info screen, and then checks the fields the server
 * stored. The follow test seeds follow and ignore lists on both accounts before sign-in. The
 * statistics test seeds a reading total and inspects the chooser that the share button starts. The
 * pick and pickPicture helpers answer the nested place lists and the system photo picker.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.CountryCityActivity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonalPre;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import stubserver.StubServer;

/** The profile, follows, blocked users and the reading statistics card. */
public class ProfileTest extends MineTestBase {

    @Test
    public void editTheProfile() throws Exception {
        signIn("100001");
        MainActivity main = openMine();
        // The info screen is opened only after the nickname the server already holds is shown, so
        // the edits start from the loaded profile.
        waitUntil(() -> "晨读者".equals(text(main, R.id.user_name)));
        tap(main.findViewById(R.id.person_avatar));
        UserInfoActivity info = followTo(UserInfoActivity.class);

        tap(info.findViewById(R.id.nick_container));
        UserInfoEditActivity nick = followTo(UserInfoEditActivity.class);
        type(nick, R.id.user_edit, "Morning Reader");
        tap(nick.findViewById(R.id.complete_info));
        result(info, nick);
        tap(info.findViewById(R.id.dis_container));
        UserInfoEditActivity bio = followTo(UserInfoEditActivity.class);
        type(bio, R.id.dis_edit, "Psalms each morning");
        tap(bio.findViewById(R.id.complete_info));
        result(info, bio);
        tap(info.findViewById(R.id.sex_container));
        // The sex choice is an AlertDialog list. Position 2 is clicked and is expected to show
        // R.string.woman on screen and to be stored as sex 2.
        ListView sexes = ((AlertDialog) dialog()).getListView();
        sexes.performItemClick(sexes.getAdapter().getView(2, null, sexes), 2, 2);
        assertEquals(str(R.string.woman), text(info, R.id.person_sex));

        tap(info.findViewById(R.id.local_container));
        CountryCityActivity countries = followTo(CountryCityActivity.class);
        // Each pick returns the next, deeper list. The district pick ends the chain, so its return
        // value is not used.
        CountryCityActivity provinces = pick(countries, "中国");
        CountryCityActivity cities = pick(provinces, "北京");
        pick(cities, "海淀");
        // The results go back from the innermost list outward and end on the info screen, which
        // joins the three picks as 中国-北京-海淀.
        result(provinces, cities);
        result(countries, provinces);
        result(info, countries);
        assertEquals("中国-北京-海淀", text(info, R.id.user_local));

        // Both the avatar and the background open the photo picker, and pickPicture answers each
        // one and waits for its upload.
        tap(info.findViewById(R.id.avatar_container));
        pickPicture(info, "avatar");
        tap(info.findViewById(R.id.user_back));
        pickPicture(info, "background");

        tap(info.findViewById(R.id.save_edit));
        waitUntil(info::isFinishing);
        JsonObject saved = server.accounts.byId("100001").info;
        assertEquals("Morning Reader", saved.get("nickName").getAsString());
        assertEquals("Psalms each morning", saved.get("sign").getAsString());
        assertEquals(2, saved.get("sex").getAsInt());
        assertEquals("中国-北京-海淀", saved.get("province").getAsString());
        // The two picture fields must point under the stub server's /oss/ path, which shows that
        // both uploads reached it.
        assertTrue(saved.get("icon").getAsString().startsWith(server.url() + "/oss/"));
        assertTrue(saved.get("socialicon").getAsString().startsWith(server.url() + "/oss/"));
    }

    @Test
    public void followsFollowersAndBlockedUsers() throws Exception {
        // Account 100001 follows and has blocked 100002, and 100002 follows 100001, so the same
        // user shows in the following, blocked and followers lists.
        server.accounts.byId("100001").list("follow").add(StubServer.obj("id", "100002"));
        server.accounts.byId("100001").list("ignore").add(StubServer.obj("id", "100002"));
        server.accounts.byId("100002").list("follow").add(StubServer.obj("id", "100001"));
        signIn("100001");
        MainActivity main = openMine();

        tap(main.findViewById(R.id.my_focus));
        IdeaFocusActivity following = followTo(IdeaFocusActivity.class);
        waitUntil(() -> rowShown(following, R.id.focus_list, "Evening Reader"));
        // Unfollowing needs a confirmation, and it is done once the server's follow list for
        // 100001 is empty.
        tap(row(following, R.id.focus_list, "Evening Reader").findViewById(R.id.focus_text));
        confirm();
        waitUntil(() -> server.accounts.byId("100001").list("follow").isEmpty());

        tap(following.findViewById(R.id.shield_man));
        ShieldActivity blocked = followTo(ShieldActivity.class);
        waitUntil(() -> rowShown(blocked, R.id.shield_man, "Evening Reader"));
        // Unblocking here takes no confirmation, and the test waits until the server's ignore list
        // is empty.
        tap(row(blocked, R.id.shield_man, "Evening Reader").findViewById(R.id.focus_text));
        waitUntil(() -> server.accounts.byId("100001").list("ignore").isEmpty());

        tap(main.findViewById(R.id.focus_me));
        IdeaFocusActivity followers = followTo(IdeaFocusActivity.class);
        waitUntil(() -> rowShown(followers, R.id.focus_list, "Evening Reader"));
        // Following back from the followers list should put exactly one entry in 100001's follow
        // list again.
        tap(row(followers, R.id.focus_list, "Evening Reader").findViewById(R.id.focus_text));
        waitUntil(() -> server.accounts.byId("100001").list("follow").size() == 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareTheReadingStatisticsCard() throws Exception {
        // The seeded total is 7200 for readTime and 40 chapters, and only the chapter count is
        // checked below.
        server.accounts.byId("100001").list("readCount").add(StubServer.obj("readTime", 7200, "chapter", 40));
        signIn("100001");
        MainActivity main = openMine();
        // A sign-in ends with this event, on which the app fetches the reading totals.
        EventBus.getDefault().post(new MessageEvent("login"));
        // The server's 40 chapters, and those read on this phone since.
        String chapters = String.valueOf(40 + PersonalPre.getPersonRead().size());
        waitUntil(() -> text(main, R.id.read_chapter).contains(chapters));
        tap(main.findViewById(R.id.img_share));
        UserShareActivity card = followTo(UserShareActivity.class);
        assertTrue(text(card, R.id.read_chapter).contains(chapters));
        layout(card);
        tap(card.findViewById(R.id.share_more));
        // The share button should start a chooser that wraps an ACTION_SEND intent carrying
        // EXTRA_STREAM, that is, an attached stream.
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    /** Picks a place in the list of places; a place with places inside opens their list. */
    private CountryCityActivity pick(CountryCityActivity places, String place) throws Exception {
        // The row may arrive after the list loads, so the test waits for it before tapping.
        waitUntil(() -> rowShown(places, R.id.recyclerView, place));
        tapRow(places, R.id.recyclerView, place);
        // If tapping the place finished this list, the place had no places inside it and null is
        // returned. Otherwise a deeper list was opened and is followed.
        return places.isFinishing() ? null : followTo(CountryCityActivity.class);
    }

    /** Picks a picture in the system's photo picker, which the screen asked for. */
    private void pickPicture(Activity screen, String name) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(screen);
        ShadowActivity.IntentForResult picker;
        // Skips any other activities started for a result until the image-picker intent comes up.
        // If none is queued, picker becomes null and reading picker.intent throws.
        do {
            picker = shadow.getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_PICK_IMAGES.equals(picker.intent.getAction()));
        // A 40 by 40 single-colour bitmap, encoded as PNG, gives the app a small valid image to
        // read and upload.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picker/" + name + ".png");
        // The bytes are registered on the shadow content resolver under this URI, so when the app
        // opens the URI it reads this PNG.
        Shadows.shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The picker's answer is delivered as RESULT_OK with the picture URI as its data.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The upload shows its progress until it is done.
        waitUntil(() -> dialog() instanceof ProgressDialog);
        // The wait above for the progress dialog to appear comes first, so this check cannot pass
        // on a dialog that closed earlier.
        waitUntil(() -> !dialog().isShowing());
    }
}
