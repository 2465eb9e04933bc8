/*
 * Drives the Bible film list from the function tab against the stub server. It downloads the first
 * film, checks the row's label and the file's MP4 header, and deletes the file after a confirm. It
 * then opens and cancels the share sheet and opens the introduction page.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BibleVideoTest extends FunctionTestBase {

    @Test
    public void downloadDeleteShareAndIntro() throws Exception {
        BibleVideoActivity videos = open(functionTab(), R.id.bible_video, BibleVideoActivity.class);
        ListView list = videos.findViewById(R.id.video_data_list);
        // Waits for all 61 entries and at least one laid-out row, since the taps below go through
        // getChildAt(0).
        waitUntil(() -> list.getAdapter().getCount() == 61 && list.getChildCount() > 0);
        File genesis = new File(DownloadUtils.videoSave + "/1.mp4");
        tap(list.getChildAt(0).findViewById(R.id.load_container));
        waitUntil(genesis::exists);
        // The row tells the film's length and size; the file is an MP4 of that size.
        int seconds = server.seed("function.json").getAsJsonObject().getAsJsonObject("bibleMovies").getAsJsonArray("seconds").get(0).getAsInt();
        // The label is the seeded length as mm:ss, then the file's size in bytes; e.g. 125 seconds
        // and 4096 bytes give "02:05 丨 4096B".
        assertEquals(String.format("%02d:%02d 丨 %dB", seconds / 60, seconds % 60, genesis.length()),
                ((TextView) list.getChildAt(0).findViewById(R.id.book_video_statue)).getText().toString());
        // Bytes 4 to 7 of an MP4 file hold the type of its first box, "ftyp".
        assertEquals("ftyp", new String(Files.readAllBytes(genesis.toPath()), 4, 4, StandardCharsets.US_ASCII));
        // Tapping a downloaded row again asks to delete it; the confirm removes the file.
        tap(list.getChildAt(0).findViewById(R.id.load_container));
        confirm();
        assertFalse(genesis.exists());

        tap(list.getChildAt(0).findViewById(R.id.share_video));
        // The share sheet is held in the private field windows, read by reflection.
        java.lang.reflect.Field windows = BibleVideoActivity.class.getDeclaredField("windows");
        windows.setAccessible(true);
        PopupWindow sheet = (PopupWindow) windows.get(videos);
        assertTrue(sheet.isShowing());
        // Neither WeChat nor QQ is on this device, so their buttons stay hidden.
        assertEquals(View.GONE, sheet.getContentView().findViewById(R.id.share_we_chat).getVisibility());
        tap(sheet.getContentView().findViewById(R.id.cancel_share));
        assertFalse(sheet.isShowing());

        tap(videos, R.id.explain_video);
        ExplainVideoActivity intro = followTo(ExplainVideoActivity.class);
        assertTrue(((TextView) intro.findViewById(R.id.video_intro)).getText().length() > 20);
    }
}
