/*
 * Drives the notes feature end to end as the stub server's account 100001. A note is written,
 * verses are attached through the catalogue and verse-choice screens, and the note is saved,
 * previewed, edited and found by search. Finally the chapter note list is opened for two chapters.
 * Each screen's result is handed back to the screen that opened it, innermost first, and the
 * server's stored note list is read to check what arrived.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.note.NoteBibleChoiceActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.note.NoteSearchActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/** Notes: write one with verses, preview, edit, search, list by chapter; synced. */
public class NotesTest extends MineTestBase {

    @Test
    public void writeAttachVersesPreviewEditSearchAndListByChapter() throws Exception {
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_note));
        MyNoteActivity notes = followTo(MyNoteActivity.class);

        tap(notes.findViewById(R.id.add_note));
        MyBibleNoteActivity editor = followTo(MyBibleNoteActivity.class);
        type(editor, R.id.note_title, "In the beginning");
        type(editor, R.id.note_content, "Light comes first.");
        tap(editor.findViewById(R.id.add_note_verse));
        HomeCatalogClassicActivity catalog = followTo(HomeCatalogClassicActivity.class);
        // The same first two values, 1 and 1, are passed to MyNoteActivity.start below, where this
        // note is expected to be listed; with 1, 2 it is not.
        catalog.setGoalResult(1, 1, -1);
        NoteBibleChoiceActivity choice = followTo(NoteBibleChoiceActivity.class);
        ListView verses = choice.findViewById(R.id.verse_list);
        // List positions 2 and 3 are clicked, and the saved note's first bible entry is expected
        // to hold vids [3,4], one more than each position.
        verses.performItemClick(null, 2, 0);
        verses.performItemClick(null, 3, 0);
        tap(choice.findViewById(R.id.save_note));
        // The results go back innermost first, from verse choice to catalogue and then from
        // catalogue to editor, before the editor's save is tapped.
        result(catalog, choice);
        result(editor, catalog);
        tap(editor.findViewById(R.id.save_note));
        waitUntil(editor::isFinishing);

        // The list is fetched once and then polled, so the check waits until the upload has put
        // exactly one note in it.
        List<JsonObject> saved = server.accounts.byId("100001").list("note");
        waitUntil(() -> saved.size() == 1);
        // This same object is read again after the edit, at the content check further down.
        JsonObject note = saved.get(0);
        assertEquals("In the beginning", note.get("title").getAsString());
        assertEquals("[3,4]", note.getAsJsonArray("bible").get(0).getAsJsonObject().get("vids").toString());

        // Handing the editor's result to the list screen is followed by the preview screen opening
        // for the saved note.
        result(notes, editor);
        NotePreviewActivity preview = followTo(NotePreviewActivity.class);
        assertEquals("In the beginning", text(preview, R.id.note_title));
        tap(preview.findViewById(R.id.edit_note));
        result(notes, preview);
        MyBibleNoteActivity again = followTo(MyBibleNoteActivity.class);
        type(again, R.id.note_content, "Light comes first, then the day.");
        tap(again.findViewById(R.id.save_note));
        waitUntil(() -> "Light comes first, then the day.".equals(note.get("content").getAsString()));

        tap(notes.findViewById(R.id.search_note));
        NoteSearchActivity search = followTo(NoteSearchActivity.class);
        View box = search.findViewById(R.id.view_search);
        ((android.widget.TextView) box.findViewById(R.id.edit_text)).setText("beginning");
        tap(box.findViewById(R.id.layout_do_search));
        assertTrue(rowShown(search, R.id.note_search_list, "In the beginning"));

        // The reading screens list a chapter's notes.
        MyNoteActivity.start(main, 1, 1, "Genesis");
        assertTrue(rowShown(followTo(MyNoteActivity.class), R.id.note_list, "In the beginning"));
        MyNoteActivity.start(main, 1, 2, "Genesis");
        assertFalse(rowShown(followTo(MyNoteActivity.class), R.id.note_list, "In the beginning"));
    }
}
