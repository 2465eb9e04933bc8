/*
 * Opens today's reading of a plan and checks the verse list and its voice playback. The first test
 * installs a downloaded translation that has recorded voices, makes it the only one read, and
 * follows playback from one verse to the next. The second cuts the network before the day opens
 * and checks that the verses still appear.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.activity.StartReadPlanActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.lzx.starrysky.StarrySky;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;

public class PlanVoiceTest extends FunctionTestBase {

    @Test
    public void theDayReadVerseByVerseByTheRecordedVoiceOfTheChosenTranslation() throws Exception {
        // Every media source reports 2000 ms long and prepares with no delay, so an item finishes
        // after 2 s of test time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        signIn("100001");
        planBegun(1, 2);
        // Downloaded earlier beside the built-in translation: the KJV, which has a recorded voice.
        install("/files/bible/bible_king_james_version.7z", DownloadUtils.downBook);
        // Stores the stub's translation catalog, passed through hosted, as the app's list of all
        // translations.
        PersonPre.saveAllBibleV2List(server.hosted(server.seed("catalog.json").getAsJsonObject()
                .getAsJsonObject("bibles").getAsJsonArray("item").toString()));
        // The built-in translation and the KJV, saved both as downloaded and as the translations
        // in use.
        String downloaded = "[{\"id\":\"bible_cuv_simple\"},{\"id\":\"bible_king_james_version\"}]";
        PersonPre.saveAlreadyDown(downloaded);
        PersonPre.saveTransList(downloaded);
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        RecyclerView mine = fragment(center, PlanCenterFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(mine) == 1);
        tapItem(mine, 0);
        MyPlanUpActivity days = followTo(MyPlanUpActivity.class);
        passTime(200);
        tap(days, R.id.start_plan_button);
        StartReadPlanActivity today = followTo(StartReadPlanActivity.class);
        RecyclerView verses = today.findViewById(R.id.plan_play_list);
        waitUntil(() -> verses.getAdapter() != null && verses.getAdapter().getItemCount() > 0);

        // The reader reads the day in the KJV alone: KJV on, the built-in one off.
        tap(today, R.id.read_bible);
        // The popup's translation list, read from the activity's field; each row is scrolled into
        // view before it is tapped.
        RecyclerView translations = field(today, "popRecycler");
        translations.scrollToPosition(1); // the list runs sideways, a translation a screen
        tap(row(translations, 1).findViewById(R.id.voice_item));
        translations.scrollToPosition(0);
        tap(row(translations, 0).findViewById(R.id.voice_item));
        ((PopupWindow) field(today, "transPop")).dismiss();
        settle();
        tap(today, R.id.play_plan);
        // Playback starts with the KJV item ending in _1.
        assertEquals("bible_king_james_version_1_2_1", StarrySky.with().getNowPlayingSongId());
        HttpURLConnection audio = (HttpURLConnection) new URL(StarrySky.with().getNowPlayingSongInfo().getSongUrl()).openConnection();
        // The stub serves the audio at the playing item's URL.
        assertEquals(200, audio.getResponseCode());
        // Past the 2000 ms each item lasts, so playback has moved on to the item ending in _2.
        passTime(2100);
        assertEquals("bible_king_james_version_1_2_2", StarrySky.with().getNowPlayingSongId());
    }

    @Test
    public void offlineTheDayStillShowsItsVersesWithoutTheVoiceList() throws Exception {
        signIn("100001");
        planBegun(1, 2);
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        RecyclerView mine = fragment(center, PlanCenterFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(mine) == 1);
        tapItem(mine, 0);
        MyPlanUpActivity days = followTo(MyPlanUpActivity.class);
        passTime(200);
        // The phone goes offline before the day opens, so no voice list is fetched or cached.
        ShadowConnectivityManager net = Shadows.shadowOf(app.getSystemService(ConnectivityManager.class));
        // Drops every network and the active one, so the app finds no connection when the day
        // opens.
        net.clearAllNetworks();
        net.setActiveNetworkInfo(null);
        tap(days, R.id.start_plan_button);
        StartReadPlanActivity today = followTo(StartReadPlanActivity.class);
        RecyclerView verses = today.findViewById(R.id.plan_play_list);
        // The verses load even though no voice list could be fetched.
        waitUntil(() -> verses.getAdapter() != null && verses.getAdapter().getItemCount() > 0);
    }
}
