/*
 * Checks both directions of note and highlight sync. In the first test, a note and a highlight are
 * written into local storage with no user, then the test signs in and starts sync from the
 * advanced settings screen, and waits until both appear in the stub server's lists for that
 * account. In the second test, the server holds one older note and thirty newer ones, so the older
 * note is not in the first list the notes screen shows; sync from the screen's menu must bring it
 * in. The waits poll the server's lists, because sync runs asynchronously.
 */
package com.calmenia.biblevip.mine;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.set.HighSetActivity;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.LabelDto;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import stubserver.StubServer;

/** The rules note and highlight sync rests on: what was kept signed out goes up; the server's comes down. */
public class SyncRulesTest extends MineTestBase {

    @Test
    public void notesAndHighlightsMadeSignedOutGoUpOnSync() throws Exception {
        // Everything is saved through the DAO before signIn, so these records exist only locally
        // and with no user.
        HighLightDao local = new HighLightDao();
        BibleNoteDto note = new BibleNoteDto();
        note.setId("local-1");
        note.setTitle("Written on the train");
        note.setContent("No signal, still reading.");
        note.setBibleId("bible_cuv_simple");
        note.setBookId(1);
        note.setChapterId(1);
        note.setVerses(java.util.Arrays.asList(1, 2));
        note.setLastTime(1718000000000L);
        local.addNote(note);
        LabelDto verse = new LabelDto();
        // The local highlight ID is bibleId&book&chapter&verse, and the server copy is expected to
        // carry the user in front, as in 100001&bible_cuv_simple&1&1&1.
        verse.setId("bible_cuv_simple&1&1&1");
        verse.setBibleId("bible_cuv_simple");
        verse.setBookId(1);
        verse.setChapterId(1);
        verse.setVerseId(1);
        verse.setCreateTime(1718000000000L);
        // An empty user ID marks the highlight as made while signed out.
        verse.setUserId("");
        local.addHigh(verse);

        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.setting));
        tap(followTo(SettingActivity.class).findViewById(R.id.high_set));
        // The common_data button on the advanced screen is what starts the upload here.
        tap(followTo(HighSetActivity.class).findViewById(R.id.common_data));
        // The live lists are taken once and re-read by each waitUntil poll, so entries added by
        // sync are seen.
        List<JsonObject> notes = server.accounts.byId("100001").list("note");
        List<JsonObject> favor = server.accounts.byId("100001").list("favor");
        waitUntil(() -> notes.stream().anyMatch(n -> "Written on the train".equals(n.get("title").getAsString())));
        waitUntil(() -> favor.stream().anyMatch(f -> "100001&bible_cuv_simple&1&1&1".equals(f.get("id").getAsString())));
    }

    @Test
    public void notesOnTheServerComeDownOnSync() throws Exception {
        server.accounts.byId("100001").list("note").add(StubServer.obj("id", "web-1", "title", "From the web",
                "content", "Typed on a computer.", "bibleId", "bible_cuv_simple", "bibleName", "KJV", "bookId", 1,
                "bookName", "Genesis", "chapterId", 1, "verses", new int[]{1}, "lastTime", 1718000000000L));
        // Thirty newer notes: the one from the web comes on the second page.
        for (int i = 2; i <= 31; i++) {
            server.accounts.byId("100001").list("note").add(StubServer.obj("id", "web-" + i, "title", "Later " + i,
                    "content", "", "bibleId", "bible_cuv_simple", "bookId", 1, "chapterId", 1, "verses", new int[]{1}, "lastTime", 1718000000000L + i));
        }
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_note));
        MyNoteActivity notes = followTo(MyNoteActivity.class);
        // Before sync, the web note must be missing from what the screen shows.
        org.junit.Assert.assertFalse(rowShown(notes, R.id.note_list, "From the web"));
        tap(notes.findViewById(R.id.more_function));
        // The menu lives in a dialog, so its rows are searched from the dialog window's decor view
        // by the sync label.
        tap(row(dialog().getWindow().getDecorView(), R.id.recycler_menu, str(R.string.synchronization_data)));
        waitUntil(() -> rowShown(notes, R.id.note_list, "From the web"));
    }
}
