/*
 * Tests for the home reader's actions on chosen verses: tapping verse text chooses it and shows
 * the action bar. They cover highlighting, bookmarking, copying, notes and sharing, and ideas
 * after signing in with the chapter's idea count. They also cover the check-in card at the
 * chapter's end and how several chosen verses are written as ranges and chosen again from the
 * bookmark history. shownChosen checks a verse's chosen state by the colour of its spans.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.HighLightDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The reader's actions on chosen verses, the chapter's community ideas and the check-in card. */
public class VerseActionsTest extends HomeTestBase {
    /**
     * Genesis 1:3, the verse most actions are run on.
     */
    private static final String LIGHT = "And God said, Let there be light";

    @Test
    public void highlightsBookmarksCopiesNotesAndShares() throws Exception {
        PersonPre.saveHomeShowMode(false);
        View r = openHome().getView();
        View bar = r.findViewById(R.id.read_do);
        // The highlight state is read before the tap, so the test holds whether the verse started
        // highlighted or not; the tap must flip it.
        boolean lit = new HighLightDao().hasData("bible_cuv_simple&1&1&3");
        tapWords(r, LIGHT);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(r.findViewById(R.id.bible_draw));
        assertNotEquals(lit, new HighLightDao().hasData("bible_cuv_simple&1&1&3"));
        // The action bar hides once an action has run.
        assertEquals(View.GONE, bar.getVisibility());

        tapWords(r, LIGHT);
        tap(r.findViewById(R.id.bible_label));
        assertEquals(app.getString(R.string.label_add_success), toast());
        // The newest bookmark is the top history row and names the single verse.
        assertEquals("Genesis 1:3", ((TextView) row(r.findViewById(R.id.translate_list), 0).findViewById(R.id.record_text)).getText().toString());

        tapWords(r, "In the beginning God");
        // Two verses chosen before copying are both on the clipboard.
        tapWords(r, LIGHT);
        tap(r.findViewById(R.id.bible_copy));
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("In the beginning God") && copied.contains("Let there be light"));

        tapWords(r, LIGHT);
        tap(r.findViewById(R.id.bible_note));
        MyBibleNoteActivity note = followTo(MyBibleNoteActivity.class);
        // Only verse 3 is passed to the note screen, as a list of verse numbers.
        assertEquals("[3]", String.valueOf(note.getIntent().getIntegerArrayListExtra("extraVersesId")));

        tapWords(r, LIGHT);
        tap(r.findViewById(R.id.bible_share));
        followTo(HomeShareActivity.class);
    }

    @Test
    public void postsAnIdeaSeesTheChapterIdeasAndDrawsTheCard() throws Exception {
        PersonPre.saveCardMode(true);
        View r = openHome().getView();
        tapWords(r, LIGHT);
        tap(r.findViewById(R.id.bible_idea));
        // Without a signed-in user, the idea button shows a dialog rather than the idea form.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // sign-in asked first

        signIn("100001");
        // After sign-in, main is told the login state changed, and the chapter's idea count loads
        // as 2.
        main.setLoginStatue();
        settle();
        TextView count = r.findViewById(R.id.idea_num);
        waitUntil(() -> count.getText().toString().equals(app.getString(R.string.idea_num, 2)));
        tap(r.findViewById(R.id.bible_idea));
        View pop = home.getChildFragmentManager().findFragmentByTag("dialog").getView();
        ((EditText) pop.findViewById(R.id.idea_write)).setText("Light first, then everything else.");
        tap(pop.findViewById(R.id.submit_idea));
        // Posting one idea raises the count shown from 2 to 3.
        waitUntil(() -> count.getText().toString().equals(app.getString(R.string.idea_num, 3)));

        tap(count);
        IdeaListActivity ideas = followTo(IdeaListActivity.class);
        assertEquals(1, ideas.getIntent().getIntExtra("extraChapter", 0));

        // At the end of the chapter, the check-in card shows.
        RecyclerView verses = r.findViewById(R.id.ver_show_list);
        ((LinearLayoutManager) verses.getLayoutManager()).scrollToPositionWithOffset(2, 100);
        settle();
        // The one-pixel scroll after the jump fires the list's scroll handling, which shows the
        // card at the chapter's end.
        verses.scrollBy(0, 1);
        View card = r.findViewById(R.id.card_draw);
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        tap(card);
        waitUntil(() -> r.findViewById(R.id.card_tick).getVisibility() == View.VISIBLE);
    }

    @Test
    public void chosenVersesAreKeptAsRangesAndComeBackFromTheHistory() throws Exception {
        PersonPre.saveHomeShowMode(false);
        View r = openHome().getView();
        tapWords(r, "In the beginning God");
        for (String verse : new String[]{LIGHT, "And God saw the light, that it was good", "And God called the light Day",
                "And God called the firmament Heaven"}) {
            tapWords(r, verse);
        }
        tap(r.findViewById(R.id.bible_label));
        RecyclerView history = r.findViewById(R.id.translate_list);
        // Verses 1, 3, 4, 5 and 8 are written as "1,3-5,8": the run 3 to 5 is collapsed into a
        // range.
        assertEquals("Genesis 1:1,3-5,8", ((TextView) row(history, 0).findViewById(R.id.record_text)).getText().toString());

        tap(row(history, 0).findViewById(R.id.record_text));
        passTime(600);
        for (String verse : new String[]{"And God saw the light, that it was good", "And God called the firmament Heaven"}) {
            assertTrue(verse, shownChosen(r, verse));
        }
        // Verse 6 lies inside the span from 5 to 8 but was not chosen, so it must not be drawn as
        // chosen.
        assertFalse(shownChosen(r, "Let there be a firmament"));
    }

    /** Whether the verse is drawn in the colour of chosen verses. */
    private static boolean shownChosen(View r, String verse) {
        // The cast expects the verse to be found and its text to carry spans; otherwise the call
        // throws instead of returning false.
        Spanned text = (Spanned) text(r.findViewById(R.id.ver_show_list), verse).getText();
        int at = text.toString().indexOf(verse);
        for (ForegroundColorSpan span : text.getSpans(at, at + verse.length(), ForegroundColorSpan.class)) {
            // A verse counts as chosen when any foreground span over its words uses the stored
            // colour for chosen verses.
            if (span.getForegroundColor() == PersonPre.getBibleSelectColor()) return true;
        }
        return false;
    }
}
