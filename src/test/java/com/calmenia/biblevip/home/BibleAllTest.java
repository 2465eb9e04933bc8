/*
 * Follows a verse's linked passage into the whole-chapter screen. From the linked passages of
 * Genesis 1:1, the link text opens a popup menu, and its first item opens BibleAllActivity. That
 * screen must list the linked chapter and, once its play button shows, pass the chapter's text to
 * the speech shadow returned for AiSpeakPlanUtil.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.fragment.BibleBeatsFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;

import org.junit.Test;
import org.robolectric.Shadows;

/** One chapter opened from a link, here a verse's linked passage, read and read aloud. */
public class BibleAllTest extends HomeTestBase {

    @Test
    public void opensTheLinkedChapterAndReadsItAloud() throws Exception {
        View r = openHome().getView();
        tapWords(r, "In the beginning God");
        tap(r.findViewById(R.id.bible_beats));
        BibleBeatsActivity beats = followTo(BibleBeatsActivity.class);
        ListView links = fragment(beats, BibleBeatsFragment.class).getView().findViewById(R.id.beats_list);
        tap(links.getAdapter().getView(1, null, links).findViewById(R.id.link_text));
        // The menu is not part of the list's views; Robolectric's application shadow keeps the
        // latest PopupWindow shown.
        PopupWindow menu = Shadows.shadowOf(app).getLatestPopupWindow();
        ListView actions = menu.getContentView().findViewById(R.id.pop_function_list);
        actions.performItemClick(null, 0, 0);   // the full text
        BibleAllActivity chapter = followTo(BibleAllActivity.class);
        assertNotNull(inList(chapter.findViewById(R.id.plan_play_list), "That which was from the beginning"));

        View play = chapter.findViewById(R.id.play_text);
        // Waiting for visibility keeps the tap from landing on a play button that is still hidden.
        waitUntil(() -> play.getVisibility() == View.VISIBLE);
        tap(play);
        // The check uses contains, since only a phrase from within the chapter is fixed.
        assertTrue(speech(AiSpeakPlanUtil.getInstance()).getLastSpokenText().contains("we make him a liar"));
    }
}
