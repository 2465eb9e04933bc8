/*
 * Walks the video tab through its screens against the stub server: book collections lead to
 * series, series to an episode player, and from there to downloads, watch history and speaker or
 * keyword search. Lists fill asynchronously, so each test waits with waitUntil on adapter counts
 * before reading rows, and follows each started screen with followTo. The series helper does that
 * wait for any series grid, and playing reads the URL the player holds, which the tests check by
 * its ending.
 */
package com.calmenia.biblevip.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.read.ListenTestBase;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.video.activity.SeriesManageActivity;
import com.calmenia.biblevip.video.activity.VideoDetailActivity;
import com.calmenia.biblevip.video.activity.VideoDownloadActivity;
import com.calmenia.biblevip.video.activity.VideoManageActivity;
import com.calmenia.biblevip.video.activity.VideoSpeakerActivity;
import com.calmenia.biblevip.video.adapter.VideoCollectionAdapter;
import com.calmenia.httplib.dto.video.VideoCollectionDto;
import com.calmenia.httplib.dto.video.VideoSeriesDto;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

/** Jobs of the video tab: series of a book, speaker or word; playing as video or audio; downloads; history. */
public class VideoTest extends ListenTestBase {

    /** The series the app lists, once loaded. */
    private GridView series(SeriesDetailActivity list, int count) throws Exception {
        // This grid wraps its adapter with header and footer rows, so the count is taken from the
        // original adapter to get series only.
        GridViewWithHeaderAndFooter grid = list.findViewById(R.id.video_series_gv);
        waitUntil(() -> grid.getOriginalAdapter().getCount() == count);
        shown(list);
        return grid;
    }

    private String playing(VideoDetailActivity video) {
        SuperPlayerView player = video.findViewById(R.id.superVodPlayerView);
        // The URL of the model the player holds now, which changes when video is switched to
        // audio.
        return player.getmCurrentSuperPlayerModel().url;
    }

    @Test
    public void aBookSeriesPlaysAsVideoOrAudioAndItsEpisodesDownload() throws Exception {
        openMain();
        tap(main.findViewById(R.id.tab_video));
        // The first collection row carries its own list of books; the first book opens its series.
        RecyclerView pentateuch = row(main.findViewById(R.id.video_first_recycler), 0).findViewById(R.id.video_second_recycler);
        tap(row(pentateuch, 0).findViewById(R.id.video_series_ll));
        GridView genesis = series(followTo(SeriesDetailActivity.class), 2);
        tap(genesis.getChildAt(0).findViewById(R.id.series_detail_ll));
        VideoDetailActivity video = followTo(VideoDetailActivity.class);
        ListView episodes = video.findViewById(R.id.video_detail_lv);
        waitUntil(() -> episodes.getAdapter().getCount() == 2);
        assertTrue(playing(video), playing(video).endsWith("/media/101/1_v_s.m3u8"));
        tap(video.findViewById(R.id.superVodPlayerView));
        tap(video.findViewById(R.id.ll_video_audio_switch));
        // The switch to audio only shows in the URL after confirm().
        confirm();
        assertTrue(playing(video), playing(video).endsWith("/media/101/1_a_s.m3u8"));

        tap(video.findViewById(R.id.video_detail_navi_right_ll));
        VideoDownloadActivity download = shown(followTo(VideoDownloadActivity.class));
        ListView choices = download.findViewById(R.id.video_download_lv);
        // Chooses the second episode, position 1, whose file is awaited below.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        tap(download.findViewById(R.id.video_download_ll));
        // An .mp3 under videoSave/0, named 101-2 after the series number in the media URL and the
        // episode.
        File audio = new File(DownloadUtils.videoSave + "/0/101-2.mp3");
        // Waiting on the count too: the downloaded episode drops out of the choices, leaving one.
        waitUntil(() -> audio.length() > 0 && choices.getAdapter().getCount() == 1);

        leave(video);
        tap(main.findViewById(R.id.video_already_download_ll));
        ListView downloaded = followTo(SeriesManageActivity.class).findViewById(R.id.video_manage_lv);
        assertEquals(1, downloaded.getAdapter().getCount());
        tap(main.findViewById(R.id.video_record));
        // History holds one entry, the series watched above, and opening it leads to
        // VideoManageActivity.
        ListView watched = shown(followTo(SeriesManageActivity.class)).findViewById(R.id.video_manage_lv);
        assertEquals(1, watched.getAdapter().getCount());
        watched.performItemClick(watched.getChildAt(0), 0, 0);
        settle();
        followTo(VideoManageActivity.class);
    }

    @Test
    public void speakersAtoZAndSearchFindSeries() throws Exception {
        openMain();
        tap(main.findViewById(R.id.tab_video));
        tap(main.findViewById(R.id.video_speaker_rl));
        VideoSpeakerActivity speakers = followTo(VideoSpeakerActivity.class);
        RecyclerView letters = speakers.findViewById(R.id.video_speaker_first_rv);
        // Two letter groups; the first is "A", and its first speaker's series list has two
        // entries.
        waitUntil(() -> letters.getAdapter().getItemCount() == 2);
        View letterA = row(letters, 0);
        assertEquals("A", ((TextView) letterA.findViewById(R.id.video_speaker_az_tv)).getText().toString());
        tap(row(letterA.findViewById(R.id.video_speaker_second_rv), 0));
        series(followTo(SeriesDetailActivity.class), 2);

        tap(main.findViewById(R.id.video_search));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_edit)).setText("约翰");
        tap(search.findViewById(R.id.video_search_tv));
        // The keyword finds one series, whose episode plays from media 103.
        GridView found = series(followTo(SeriesDetailActivity.class), 1);
        tap(found.getChildAt(0).findViewById(R.id.series_detail_ll));
        VideoDetailActivity video = followTo(VideoDetailActivity.class);
        waitUntil(() -> ((ListView) video.findViewById(R.id.video_detail_lv)).getAdapter().getCount() == 1);
        assertTrue(playing(video).endsWith("/media/103/1_v_s.m3u8"));
    }

    /** A book collection shows its title and no spacer as soon as the tab first shows it. */
    @Test
    public void bookCollectionsShowTheirTitleWithoutSpacerFromTheStart() throws Exception {
        openMain();
        tap(main.findViewById(R.id.tab_video));
        View pentateuch = row(main.findViewById(R.id.video_first_recycler), 0);
        // Checked straight after the tab opens, with no wait, so the title and the hidden spacer
        // must be set on first bind.
        assertEquals(View.VISIBLE, pentateuch.findViewById(R.id.video_collection_tv).getVisibility());
        assertEquals(View.GONE, pentateuch.findViewById(R.id.video_space_v).getVisibility());
    }

    /** A collection given new series under the same title shows the new series. */
    @Test
    public void aCollectionShowsItsNewSeriesUnderTheSameTitle() throws Exception {
        openMain();
        tap(main.findViewById(R.id.tab_video));
        RecyclerView collections = main.findViewById(R.id.video_first_recycler);
        VideoCollectionAdapter adapter = (VideoCollectionAdapter) collections.getAdapter();
        // Same bid and title as the first collection but only one series, so only the series list
        // differs.
        VideoCollectionDto pentateuch = new VideoCollectionDto();
        pentateuch.bid = adapter.data.get(0).bid;
        pentateuch.title = adapter.data.get(0).title;
        pentateuch.series.add(new VideoSeriesDto("1", "创世记", "创"));
        adapter.setData(Collections.singletonList(pentateuch));
        settle();
        RecyclerView books = row(collections, 0).findViewById(R.id.video_second_recycler);
        // The nested book list must take the new data: one item after setData and settle.
        assertEquals(1, books.getAdapter().getItemCount());
    }
}
