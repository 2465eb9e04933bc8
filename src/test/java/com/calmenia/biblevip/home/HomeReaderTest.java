/*
 * Runs the home reader with volume-key paging and home show mode turned on. The first test checks
 * Genesis 1 in the default translation and pages down with volume-down. It then picks Genesis 2
 * from the chapter dialog and, after scrolling away, returns to it through the reading history.
 * The second test downloads the American Standard Version from the resources screen and switches
 * the reader to it by its short label. first() reads the top visible list position, which counts a
 * header before chapter 1.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.mine.resource.TranslateRFragment;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The reader on the home tab: a chapter of the current translation, paging, history. */
public class HomeReaderTest extends HomeTestBase {

    @Test
    public void readsPagesAndJumpsThroughHistory() throws Exception {
        // Both settings are saved before openHome, so the reader is built with them.
        PersonPre.savePagingVolume(true);
        PersonPre.saveHomeShowMode(true);
        View r = openHome().getView();
        RecyclerView verses = r.findViewById(R.id.ver_show_list);
        assertNotNull(text(verses, "In the beginning God created the heaven and the earth."));
        assertEquals("Genesis", ((TextView) r.findViewById(R.id.bible_name)).getText().toString());

        // The volume key pages down the chapter.
        int before = verses.computeVerticalScrollOffset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Only an ACTION_DOWN event is sent, and settle lets the scroll run before the offsets are
        // compared.
        settle();
        assertTrue(verses.computeVerticalScrollOffset() > before);

        // Genesis 2 from the chapter list, then back to Genesis 1 through the reading history.
        tap(r.findViewById(R.id.chapter_name));
        // The chapter list sits in a dialog, found as Robolectric's latest dialog.
        ListView chapters = ShadowDialog.getLatestDialog().findViewById(R.id.catalog_list);
        tap(chapters.getAdapter().getView(0, null, chapters).findViewWithTag("1%2"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tag 1%2 is Genesis 2: the dialog must close, and position 2, after the header, must be
        // at the top.
        assertEquals(2, first(verses));
        tap(r.findViewById(R.id.translate_change));
        RecyclerView history = r.findViewById(R.id.translate_list);
        assertEquals("Genesis 2", ((TextView) row(history, 0).findViewById(R.id.record_text)).getText().toString());
        // Scrolling to position 3 moves off Genesis 2, so a top position of 2 after the history
        // tap proves that the jump happened.
        verses.scrollToPosition(3);
        settle();
        tap(row(history, 0).findViewById(R.id.record_text));
        assertEquals(2, first(verses));
    }

    @Test
    public void switchesToADownloadedTranslation() throws Exception {
        PersonPre.saveHomeShowMode(true);
        View r = openHome().getView();
        tap(r.findViewById(R.id.add_new_book));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        View tab = fragment(resources, TranslateRFragment.class).getView();
        RecyclerView languages = tab.findViewById(R.id.recycler_top), offered = tab.findViewById(R.id.recycle_language);
        waitUntil(() -> languages.getAdapter() != null && languages.getAdapter().getItemCount() > 0);
        for (int p = 0; p < languages.getAdapter().getItemCount(); p++) {
            if (text(row(languages, p), "English") != null) tap(row(languages, p));
        }
        View asv = inList(offered, "American Standard Version");
        while (asv.getParent() != offered) asv = (View) asv.getParent();
        tap(asv.findViewById(R.id.download_icon));
        // The download counts as done once the id is in PersonPre's translation list.
        waitUntil(() -> PersonPre.getTransList().contains("bible_american_standard_version"));
        resources.onBackPressed();
        back(resources, main);

        RecyclerView translations = r.findViewById(R.id.translate_list);
        tap(inList(translations, "ASV"));
        RecyclerView verses = r.findViewById(R.id.ver_show_list);
        // heavens, plural, is the American Standard Version's wording, while the default
        // translation reads heaven.
        assertNotNull(text(verses, "In the beginning God created the heavens and the earth."));
        assertEquals("bible_american_standard_version", PersonPre.getReadingBibleId());
    }

    /** The chapter at the top of the reader: list positions count the header, then chapters from 1. */
    private static int first(RecyclerView verses) {
        return ((LinearLayoutManager) verses.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
