/*
 * Drives the home reader through its annotation screens under Robolectric. The first test clears
 * the chosen annotations and downloads one from the resources screen. It then reads the passage
 * notes and the chapter guide from their WebView content, and checks that a resources screen
 * opened from the notes leaves the hidden-verse setting as it was. The second test works on
 * AnnotationListDao directly. The third selects Genesis 1:1 and checks its linked passages.
 * Settings in PersonPre carry state between steps, so they must be saved before the screens that
 * read them are opened.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.AnnotationGuideActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.fragment.AnnotationContentFragment;
import com.calmenia.biblevip.home.fragment.BibleBeatsFragment;
import com.calmenia.biblevip.mine.resource.AnnotationRFragment;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;

/** Annotations of a passage (the reader's notes button and the whole-chapter guide) and linked passages. */
public class AnnotationTest extends HomeTestBase {

    @Test
    public void readsAnnotationsOfThePassageAndTheChapterGuide() throws Exception {
        // An empty selection means no annotation is chosen, so the first tap on the notes button
        // goes to the resources screen rather than to AnnotationActivity.
        PersonPre.saveAnnotationSelectList("");
        View r = openHome().getView();
        // With no annotation chosen, the notes button opens the resources to download one.
        tap(r.findViewById(R.id.home_note));
        ResourceManageActivity resources = followTo(ResourceManageActivity.class);
        View tab = fragment(resources, AnnotationRFragment.class).getView();
        RecyclerView annotations = tab.findViewById(R.id.recycle_language);
        // The annotation list fills later than the screen opens, so row 0 must not be looked up
        // before it has items.
        waitUntil(() -> annotations.getAdapter().getItemCount() > 0);
        tap(row(tab.findViewById(R.id.recycler_top), 1));   // English
        // The label check confirms that row position 1 really is English before a download row is
        // picked.
        assertEquals("English", text(row(tab.findViewById(R.id.recycler_top), 1), "English").getText().toString());
        tap(row(annotations, 0).findViewById(R.id.download_icon));
        // The download counts as done only when its id is in the saved selection, which is what
        // lets the second tap on the notes button open AnnotationActivity.
        waitUntil(() -> PersonPre.getAnnotationSelectList().contains("comment_matthew_henry_complete"));
        // Finishing returns to the home screen, so the later taps on r act on the reader again.
        resources.finish();

        PersonPre.saveVersesVisible(false);   // the reader hides the verse numbers
        tap(r.findViewById(R.id.home_note));
        AnnotationActivity notes = followTo(AnnotationActivity.class);
        passTime(500);
        WebView content = fragment(notes, AnnotationContentFragment.class).getView().findViewById(R.id.annotation_content);
        // The notes arrive through loadDataWithBaseURL; Robolectric's WebView shadow records the
        // last such call, and it stays null until content is loaded.
        waitUntil(() -> Shadows.shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(Shadows.shadowOf(content).getLastLoadDataWithBaseURL().data.contains("maker of all things"));

        tap(notes.findViewById(R.id.guide_read));
        AnnotationGuideActivity guide = followTo(AnnotationGuideActivity.class);
        WebView chapter = guide.findViewById(R.id.guide_web);
        assertTrue(Shadows.shadowOf(chapter).getLastLoadDataWithBaseURL().data.contains("the book of beginnings"));

        // A screen opened from the notes hands back: the verse numbers stay hidden.
        guide.finish();
        passTime(1000);
        tap(notes.findViewById(R.id.add_translate));
        // back hands control from the resources screen to the notes, after which the flag saved
        // before the notes were opened must still be false.
        back(followTo(ResourceManageActivity.class), notes);
        assertFalse(PersonPre.getVersesVisible());
    }

    @Test
    public void savingANewAnnotationKeepsItBesideTheOthers() {
        BibleAnnotationDto kept = new BibleAnnotationDto();
        kept.setId("kept");
        // A one-entry list is stored first, and saveOrUpdateData then adds a second id, so the
        // assertions show the first entry was not overwritten.
        new AnnotationListDao().saveAllData(new ArrayList<>(Collections.singletonList(kept)));
        BibleAnnotationDto added = new BibleAnnotationDto();
        added.setId("added");
        new AnnotationListDao().saveOrUpdateData(added);
        // A separate instance does the reads, so both ids must be found through it rather than
        // through the instances that wrote them.
        AnnotationListDao stored = new AnnotationListDao();
        assertEquals("kept", stored.findData("kept").getId());
        assertEquals("added", stored.findData("added").getId());
    }

    @Test
    public void showsTheLinkedPassagesOfAVerse() throws Exception {
        View r = openHome().getView();
        tapWords(r, "In the beginning God");
        tap(r.findViewById(R.id.bible_beats));
        BibleBeatsActivity beats = followTo(BibleBeatsActivity.class);
        ListView links = fragment(beats, BibleBeatsFragment.class).getView().findViewById(R.id.beats_list);
        // A null convertView makes the adapter build row position 1 afresh, outside any layout
        // pass, so its text can be searched directly.
        assertNotNull(text(links.getAdapter().getView(1, null, links), "The Word of life that was from the beginning."));
    }
}
