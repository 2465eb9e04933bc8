/*
 * Exercises voice 1's detail screen, with its list of 66 books and the two chapter rows of
 * Genesis. One test downloads a chapter's mp3, deletes it through the same button and plays the
 * other chapter. Another checks that the reversed order survives choosing the book again, and a
 * third saves a catalogue file twice directly through FileUtil.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;

import org.junit.Test;

import java.io.File;

/** Job: a voice's catalogue, with download, delete and play per chapter (from the audio tab). */
public class VoiceCatalogTest extends ListenTestBase {

    @Test
    public void downloadsDeletesAndPlaysAChapter() throws Exception {
        VoiceDetailActivity detail = openVoice(1);
        ListView books = detail.findViewById(R.id.book_list);
        RecyclerView chapters = detail.findViewById(R.id.chapter_list);
        waitUntil(() -> books.getAdapter().getCount() == 66 && chapters.getAdapter().getItemCount() == 2);

        // The file the download writes, named by book 1, chapter 1 and the voice's key.
        File mp3 = new File(DownloadUtils.getMusicDownPath(1, 1, "kjv_female"));
        tap(row(chapters, 0).findViewById(R.id.download_img));
        // Loaded once the file is there and the row no longer shows its progress.
        waitUntil(() -> mp3.exists() && ((TextView) row(chapters, 0).findViewById(R.id.download_percent)).length() == 0);
        // Tapping the icon of a downloaded row asks whether to delete, and confirm removes the
        // file.
        tap(row(chapters, 0).findViewById(R.id.download_img));
        confirm();
        assertFalse(mp3.exists());

        // Row 1 is chapter 2, so once it is playing the binder reports chapter 2.
        tap(row(chapters, 1).findViewById(R.id.item_back));
        await(VoiceReadActivity.class);
        waitUntil(() -> main.getReadBinder().getVoiceState() == 2);
        assertEquals(2, main.getReadBinder().getReadingChapter());
    }

    @Test
    public void reversedChaptersStayReversedWhenTheBookIsChosenAgain() throws Exception {
        VoiceDetailActivity detail = openVoice(1);
        ListView books = detail.findViewById(R.id.book_list);
        RecyclerView chapters = detail.findViewById(R.id.chapter_list);
        waitUntil(() -> books.getAdapter().getCount() == 66 && chapters.getAdapter().getItemCount() == 2);
        String last = ((TextView) row(chapters, 1).findViewById(R.id.chapter_name)).getText().toString();
        // Reverses the order and then picks Genesis again, after which the chapter that was last
        // must be row 0.
        tap(detail.findViewById(R.id.sort_text));
        books.performItemClick(null, 0, 0);
        settle();
        assertEquals(last, ((TextView) row(chapters, 0).findViewById(R.id.chapter_name)).getText().toString());
    }

    @Test
    public void aCatalogueSavedOverALongerOneReadsBackAsSaved() {
        FileUtil.saveLargeTxt("[{\"id\":1},{\"id\":2}]", "/9_catalog.json");
        // The shorter text written second must replace all of the first, leaving no tail of the
        // longer one. readTxtFile returns it ending in a newline.
        FileUtil.saveLargeTxt("[{\"id\":1}]", "/9_catalog.json");
        assertEquals("[{\"id\":1}]\n", FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/9_catalog.json")));
    }
}
