/*
 * Runs the first launch against the stub server from empty storage. A new install goes through
 * language, terms and translation download to the main screen, and is done when the first-launch
 * flag is saved. An install with an old translation list gets the update screen instead, which
 * downloads that list and leaves out any translation that fails. Other tests cover the intro video
 * being left before its host arrives, and how the launcher and main screen act on the first-launch
 * flag.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubserver.StubServer;

/** The first launch, from the launcher to the main screen. */
public class FirstLaunchTest extends AppTestBase {

    @Before
    public void newInstall() throws Exception {
        // Storage is emptied before each test, so every test sees a new install.
        freshStorage();
    }

    @Test
    public void languageTermsDownloadThenMain() throws Exception {
        launch();
        Activity language = followTo(StartLanguageChooseActivity.class);
        ListView list = language.findViewById(R.id.language_list);
        list.performItemClick(null, 0, 0);
        tap(language.findViewById(R.id.next_step));
        FirstPrivateActivity terms = followTo(FirstPrivateActivity.class);

        // The terms link asks the server for the web host and opens its agreement page.
        TextView message = terms.findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        // The first clickable span in the message is the terms link. Clicking it starts a request,
        // so the test waits for the started activity.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        waitUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent web = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PublicWebActivity.class.getName(), web.getComponent().getClassName());
        // The page address is the web host sent by the server, here the stub's own url, plus the
        // agreement path.
        assertEquals(server.url() + "/common/Agreement_CN.html", web.getStringExtra("extraWebSite"));

        tap(terms.findViewById(R.id.btn_start));
        StartBibleDownActivity down = followTo(StartBibleDownActivity.class);
        waitUntil(() -> ((RecyclerView) down.findViewById(R.id.version_list)).getAdapter() != null);
        tap(down.findViewById(R.id.original_name));   // with the original text, from the server's CDN host
        tap(down.findViewById(R.id.down_all));
        // The flow is done only when the first-launch flag turns true, and only then is the main
        // screen followed.
        waitUntil(PersonPre::getFirstStatue);
        followTo(MainActivity.class);

        // The chosen original text and the default translation's bible, annotation and dictionary
        // files each land as a db file in their own folder, and the reading ids point at them.
        assertTrue(new File(DownloadUtils.downOriginal, "CBOL_Simplified/CBOL_Simplified.db").isFile());
        assertEquals("CBOL_Simplified", PersonPre.getReadingOriginal());
        assertTrue(new File(DownloadUtils.downBook, "bible_cuv_simple.db").isFile());
        assertTrue(new File(DownloadUtils.downAnnotation, "comment_cmcsjzhjd_simple.db").isFile());
        assertTrue(new File(DownloadUtils.downDictionary, "CDROM_zh_simple.db").isFile());
        assertEquals("bible_cuv_simple", PersonPre.getReadingBibleId());
    }

    @Test
    public void theDefaultTranslationStaysChosen() throws Exception {
        launch();
        Activity language = followTo(StartLanguageChooseActivity.class);
        ((ListView) language.findViewById(R.id.language_list)).performItemClick(null, 0, 0);
        tap(language.findViewById(R.id.next_step));
        tap(followTo(FirstPrivateActivity.class).findViewById(R.id.btn_start));
        StartBibleDownActivity down = followTo(StartBibleDownActivity.class);
        RecyclerView versions = down.findViewById(R.id.version_list);
        waitUntil(() -> versions.getAdapter() != null);
        tap(row(versions, 0).findViewById(R.id.bible_name));   // bible_cuv_simple, drawn as chosen
        // Tapping the row already drawn as chosen must not drop it, so the download still writes
        // bible_cuv_simple.db.
        tap(down.findViewById(R.id.down_all));
        waitUntil(PersonPre::getFirstStatue);
        assertTrue(new File(DownloadUtils.downBook, "bible_cuv_simple.db").isFile());
    }

    @Test
    public void upgradeDownloadsTheTranslationsOfTheOldVersion() throws Exception {
        // The old version left its list of translations and its bible folder.
        PersonPre.saveAlreadyDown("[{\"id\":\"bible_cuv_simple\"},{\"id\":\"bible_king_james_version\"}]");
        // With the saved list and the bible folder present, the terms screen leads to
        // Update4Activity instead of the download screen.
        assertTrue(new File(DownloadUtils.downBook).mkdirs());
        launch();
        StartLanguageChooseActivity language = followTo(StartLanguageChooseActivity.class);
        tap(language.findViewById(R.id.next_step));
        tap(followTo(FirstPrivateActivity.class).findViewById(R.id.btn_start));
        Update4Activity update = followTo(Update4Activity.class);
        waitUntil(() -> ((RecyclerView) update.findViewById(R.id.version_list)).getAdapter() != null);
        tap(update.findViewById(R.id.down_all));
        waitUntil(() -> MainStartWorkTest.tick() && PersonPre.getFirstStatue());
        followTo(MainActivity.class);
        // Both translations from the old list end up on disk, and the translation list names them.
        assertTrue(new File(DownloadUtils.downBook, "bible_king_james_version.db").isFile());
        assertTrue(new File(DownloadUtils.downBook, "bible_cuv_simple.db").isFile());
        assertTrue(PersonPre.getTransList().contains("bible_king_james_version"));
    }

    @Test
    public void upgradeGoesOnWhenOneTranslationFailsToDownload() throws Exception {
        PersonPre.saveAlreadyDown("[{\"id\":\"bible_king_james_version\"},{\"id\":\"bible_american_standard_version\"}]");
        // The stub answers the second translation's archive with a 404. The update still finishes,
        // keeping the first translation and leaving the failed one out of the list.
        server.onPath("/files/bible/bible_american_standard_version.7z", r -> new StubServer.Raw(404, "text/plain", new byte[0]));
        launch();
        tap(followTo(StartLanguageChooseActivity.class).findViewById(R.id.next_step));
        tap(followTo(FirstPrivateActivity.class).findViewById(R.id.btn_start));
        Update4Activity update = followTo(Update4Activity.class);
        waitUntil(() -> ((RecyclerView) update.findViewById(R.id.version_list)).getAdapter() != null);
        tap(update.findViewById(R.id.down_all));
        waitUntil(() -> MainStartWorkTest.tick() && PersonPre.getFirstStatue());
        assertTrue(PersonPre.getTransList().contains("bible_king_james_version"));
        assertFalse(PersonPre.getTransList().contains("bible_american_standard_version"));
    }

    @Test
    public void leavingTheIntroVideoBeforeItsHostIsChosenPlaysNothing() throws Exception {
        ActivityController<StartVideoFullActivity> video;
        // Holding the server's lock while the activity is built and torn down keeps the stub from
        // answering until the activity is gone, so the host arrives afterwards.
        synchronized (server) {   // the server answers only once the user has gone back
            video = Robolectric.buildActivity(StartVideoFullActivity.class).setup();
            video.pause().stop().destroy();
        }
        // Once the CDN host has been set from that late answer, the player left on the destroyed
        // screen must still be in INIT, never started.
        waitUntil(() -> server.url().equals(AppConstants.getCdnHOST()));
        settle();
        SuperPlayerView player = video.get().findViewById(R.id.book_video);
        assertEquals(SuperPlayerDef.PlayerState.INIT, player.getPlayerState());
    }

    @Test
    public void launcherRoutesByFirstLaunchFlag() throws Exception {
        // Until the first launch is done, the main screen closes at once.
        assertTrue(start(new Intent(app, MainActivity.class)).isFinishing());
        PersonPre.saveFirstStatue(true);
        // A reading widget's tap: the launcher passes its bridge_type on to the main screen.
        Activity welcome = start(new Intent(app, WelcomeActivity.class).putExtra("bridge_type", 4));
        // The launcher starts the main screen with bridge_type copied across, here 4, and then
        // finishes itself.
        Intent main = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(4, main.getIntExtra("bridge_type", -1));
        assertTrue(welcome.isFinishing());
    }
}
