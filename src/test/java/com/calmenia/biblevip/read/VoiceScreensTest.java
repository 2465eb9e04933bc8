/*
 * Goes through the audio tab's other screens against the stub server. Each test opens from the
 * main screen or from voice 1's detail screen and follows started activities with followTo.
 * Languages, search, history and downloads are checked by list counts and row text, the bulk
 * download by the files written into the voice's folder, and the intro page by its text and its
 * play button.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.Md5Utils;

import org.junit.Test;

import java.io.File;

/** Jobs of the audio tab's other screens: all languages, search, history, downloads, bulk download, intro. */
public class VoiceScreensTest extends ListenTestBase {

    @Test
    public void allLanguagesPutAChosenLanguageFirst() throws Exception {
        openMain();
        tap(main.findViewById(R.id.tab_voice));
        RecyclerView tabs = main.findViewById(R.id.recycler_list);
        // The tab strip holds two languages and the full list shows two groups. The top button of
        // the second group puts English first in the strip once the user is back on the main
        // screen.
        waitUntil(() -> tabs.getAdapter().getItemCount() == 2);
        tap(main.findViewById(R.id.tv_more_list));
        VoiceLanguageActivity languages = followTo(VoiceLanguageActivity.class);
        RecyclerView groups = languages.findViewById(R.id.recycler_view);
        assertEquals(2, groups.getAdapter().getItemCount());
        tap(row(groups, 1).findViewById(R.id.tv_top));
        back(languages, main);
        assertEquals("English", ((TextView) row(tabs, 0).findViewById(R.id.tv_language)).getText().toString());
    }

    @Test
    public void searchFindsAVoiceByName() throws Exception {
        openMain();
        tap(main.findViewById(R.id.tab_voice));
        tap(main.findViewById(R.id.voice_search));
        VoiceSearchActivity search = followTo(VoiceSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("female");
        // Searching "female" finds one voice, whose detail screen is named "Female reader".
        tap(search.findViewById(R.id.search_text));
        VoiceSearchResultActivity result = followTo(VoiceSearchResultActivity.class);
        RecyclerView found = result.findViewById(R.id.voice_search_list);
        assertEquals(1, found.getAdapter().getItemCount());
        tap(row(found, 0).findViewById(R.id.item_back));
        assertEquals("Female reader", ((TextView) followTo(VoiceDetailActivity.class).findViewById(R.id.voice_name)).getText().toString());
    }

    @Test
    public void historyAndDownloadsListWhatWasHeardAndLoaded() throws Exception {
        VoiceDetailActivity detail = openVoice(1);
        RecyclerView chapters = detail.findViewById(R.id.chapter_list);
        waitUntil(() -> chapters.getAdapter().getItemCount() == 2);
        // Chapter 2 is downloaded and then played, so it appears both in history and in downloads.
        tap(row(chapters, 1).findViewById(R.id.download_img));
        File mp3 = new File(DownloadUtils.getMusicDownPath(1, 2, "kjv_female"));
        waitUntil(mp3::exists);
        tap(row(chapters, 1).findViewById(R.id.item_back));
        await(VoiceReadActivity.class).finish();
        passTime(1500);

        tap(main.findViewById(R.id.more_record));
        VoiceRecordActivity history = followTo(VoiceRecordActivity.class);
        RecyclerView records = history.findViewById(R.id.record_list);
        assertEquals(1, records.getAdapter().getItemCount());
        // Tapping the single record reopens the listening screen.
        tap(row(records, 0).findViewById(R.id.record_back));
        followTo(VoiceReadActivity.class);

        tap(main.findViewById(R.id.voice_load));
        VoiceManagerActivity downloads = followTo(VoiceManagerActivity.class);
        RecyclerView loaded = downloads.findViewById(R.id.load_list);
        assertEquals(1, loaded.getAdapter().getItemCount());
        // A long click on the downloaded row asks whether to delete it, and confirm removes the
        // mp3.
        row(loaded, 0).findViewById(R.id.item_back).performLongClick();
        confirm();
        assertFalse(mp3.exists());
    }

    @Test
    public void bulkDownloadLoadsTheChosenBooks() throws Exception {
        VoiceDetailActivity detail = openVoice(1);
        waitUntil(() -> ((RecyclerView) detail.findViewById(R.id.chapter_list)).getAdapter().getItemCount() == 2);
        tap(detail.findViewById(R.id.title_download));
        VoiceDetailDownActivity down = followTo(VoiceDetailDownActivity.class);
        tap(down.findViewById(R.id.title_selection));
        VoiceDetailDownSelectionActivity selection = followTo(VoiceDetailDownSelectionActivity.class);
        tap(row(selection.findViewById(R.id.video_download_lv), 0));
        tap(selection.findViewById(R.id.layout_download));
        // The book's folder is named by the MD5 of the voice key and then book 1. Choosing row 0
        // must leave two files there, one of them c2.mp3 for chapter 2.
        File book = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5("kjv_female") + "/1");
        waitUntil(() -> book.list() != null && book.list().length == 2);
        assertTrue(new File(book, "c2.mp3").exists());
    }

    @Test
    public void introPageTellsAboutAVoiceAndStartsIt() throws Exception {
        // Voice 0's intro page shows its introduction text, and its play button opens the
        // listening screen.
        VoiceDetailActivity detail = openVoice(0);
        tap(detail.findViewById(R.id.title_introduction));
        VoiceDetailIntroActivity intro = followTo(VoiceDetailIntroActivity.class);
        assertEquals("和合本全本朗读。", ((TextView) intro.findViewById(R.id.voice_intro)).getText().toString());
        tap(intro.findViewById(R.id.title_play));
        await(VoiceReadActivity.class);
    }
}
