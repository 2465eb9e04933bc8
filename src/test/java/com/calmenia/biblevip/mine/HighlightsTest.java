/*
 * Seeds highlight ("favor") and label records into the server's live lists for account 100001. It
 * syncs them into the Me tab's highlight and record screens, then checks what shows and what
 * deletion posts back. Highlights show by book, in detail per book, or as cards with selectable
 * orders. One order joins neighbouring verses into a range such as 1:1-3. Syncing starts from the
 * menu behind a screen's clear button, and deletions are seen by watching the list the server
 * serves.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.StubServer;

/** Highlights, reading records and labels, synced with the server. */
public class HighlightsTest extends MineTestBase {

    @Test
    public void highlightsByBookAndAsCardsSyncedWithTheServer() throws Exception {
        List<JsonObject> favor = server.accounts.byId("100001").list("favor");
        // Record ids join user, Bible, book, chapter and verse with &, and the test later reads
        // the id to tell which record survived.
        favor.add(verse("100001&bible_cuv_simple&1&1&3", "Genesis", 1, 1, 3));
        favor.add(verse("100001&bible_cuv_simple&19&1&1", "Psalms", 19, 1, 1));
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_collection));
        MyCollectionActivity byBook = followTo(MyCollectionActivity.class);
        tap(byBook.findViewById(R.id.clear_collection));
        // The sync entry is a row of the dialog's menu list, found from the dialog window's decor
        // view.
        tap(row(dialog().getWindow().getDecorView(), R.id.recycler_menu, str(R.string.synchronization_data)));
        waitUntil(() -> rowShown(byBook, R.id.collection_list, "Psalms"));
        assertTrue(rowShown(byBook, R.id.collection_list, "Genesis"));

        tapRow(byBook, R.id.collection_list, "Genesis");
        CollectionDetailActivity genesis = followTo(CollectionDetailActivity.class);
        // dump(genesis) supplies the screen's contents as the failure message.
        assertTrue(dump(genesis), rowShown(genesis, R.id.collection_list, "Let there be light"));

        // A book's highlights deleted here are deleted on the server.
        row(byBook, R.id.collection_list, "Psalms").performLongClick();
        // Confirms deleting the Psalms highlights, long-pressed on the by-book screen, which is
        // still alive under the detail screen.
        confirm();
        waitUntil(() -> favor.size() == 1);
        // Only the Genesis record is left, so the deletion hit Psalms alone.
        assertEquals("100001&bible_cuv_simple&1&1&3", favor.get(0).get("id").getAsString());

        tap(byBook.findViewById(R.id.clear_collection));
        // The same clear button now opens a dialog whose btn_classified switches to the cards
        // screen.
        tap(dialog().findViewById(R.id.btn_classified));
        MyCollectionClassifiedActivity cards = followTo(MyCollectionClassifiedActivity.class);
        assertTrue(dump(cards), rowShown(cards, R.id.collection_list, "Genesis"));
    }

    /** Highlights cleared from the joined-verse cards do not come back when another order is chosen. */
    @Test
    public void clearedCardsStayGoneInAnotherOrder() throws Exception {
        List<JsonObject> favor = server.accounts.byId("100001").list("favor");
        favor.add(verse("100001&bible_cuv_simple&1&1&3", "Genesis", 1, 1, 3));
        signIn("100001");
        tap(openMine().findViewById(R.id.my_collection));
        MyCollectionActivity byBook = followTo(MyCollectionActivity.class);
        tap(byBook.findViewById(R.id.clear_collection));
        tap(row(dialog().getWindow().getDecorView(), R.id.recycler_menu, str(R.string.synchronization_data)));
        waitUntil(() -> rowShown(byBook, R.id.collection_list, "Genesis"));
        tap(byBook.findViewById(R.id.clear_collection));
        tap(dialog().findViewById(R.id.btn_classified));
        MyCollectionClassifiedActivity cards = followTo(MyCollectionClassifiedActivity.class);
        // The clear runs in the joined-verse order, and switching to earliest-add afterwards
        // checks that the other order's rows are gone too.
        sortBy(cards, R.string.chapter_sort_verse_merge);
        tap(cards.findViewById(R.id.clear_collection));
        tap(row(dialog().getWindow().getDecorView(), R.id.recycler_menu, str(R.string.clear_all)));
        confirm();
        confirm();
        waitUntil(() -> favor.isEmpty() && !rowShown(cards, R.id.collection_list, "Genesis"));

        sortBy(cards, R.string.earlist_add);
        assertFalse(rowShown(cards, R.id.collection_list, "Genesis"));
    }

    /** In the order that joins neighbouring verses, deleting a joined row deletes each of its verses. */
    @Test
    public void deletingJoinedVersesDeletesEachOfThem() throws Exception {
        List<JsonObject> favor = server.accounts.byId("100001").list("favor");
        // Genesis 1:1, 1:2 and 1:3 are neighbours, so the joined order shows them as one row,
        // 1:1-3.
        for (int v = 1; v <= 3; v++) favor.add(verse("100001&bible_cuv_simple&1&1&" + v, "Genesis", 1, 1, v));
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_collection));
        MyCollectionActivity byBook = followTo(MyCollectionActivity.class);
        tap(byBook.findViewById(R.id.clear_collection));
        tap(row(dialog().getWindow().getDecorView(), R.id.recycler_menu, str(R.string.synchronization_data)));
        waitUntil(() -> rowShown(byBook, R.id.collection_list, "Genesis"));
        tapRow(byBook, R.id.collection_list, "Genesis");
        CollectionDetailActivity genesis = followTo(CollectionDetailActivity.class);
        tap(genesis.findViewById(R.id.sort_text));
        tapRow(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), R.id.pop_function_list, str(R.string.chapter_sort_verse_merge));
        // The long press goes to the row's label_card view, not to the row itself.
        row(genesis, R.id.collection_list, "1:1-3").findViewById(R.id.label_card).performLongClick();
        confirm();
        waitUntil(favor::isEmpty);
    }

    /** Cards synced on their own screen show at once; a joined card deleted there deletes each verse, also from other orders. */
    @Test
    public void syncedCardsShowAndAJoinedCardDeletesEachOfItsVerses() throws Exception {
        List<JsonObject> favor = server.accounts.byId("100001").list("favor");
        for (int v = 1; v <= 3; v++) favor.add(verse("100001&bible_cuv_simple&1&1&" + v, "Genesis", 1, 1, v));
        MyCollectionClassifiedActivity cards = syncedCards("Genesis");
        // The empty-state view must be hidden once synced cards show.
        assertEquals(android.view.View.GONE, cards.findViewById(R.id.no_mark).getVisibility());
        sortBy(cards, R.string.chapter_sort_verse_merge);
        row(cards, R.id.collection_list, "1:1-3").findViewById(R.id.label_card).performLongClick();
        confirm();
        waitUntil(favor::isEmpty);
        sortBy(cards, R.string.earlist_add);
        assertFalse(rowShown(cards, R.id.collection_list, "Genesis"));
    }

    /** In the joined-verse order, neighbouring verses of one book join though another book has the same chapter. */
    @Test
    public void versesOfOneBookJoinPastAnotherBooksSameChapter() throws Exception {
        List<JsonObject> favor = server.accounts.byId("100001").list("favor");
        favor.add(verse("100001&bible_cuv_simple&1&1&1", "Genesis", 1, 1, 1));
        favor.add(verse("100001&bible_cuv_simple&1&1&2", "Genesis", 1, 1, 2));
        // Psalms 1 has the same chapter number as Genesis 1 but is another book, so the two
        // Genesis verses must still join into 1:1-2.
        favor.add(verse("100001&bible_cuv_simple&19&1&1", "Psalms", 19, 1, 1));
        MyCollectionClassifiedActivity cards = syncedCards("Psalms");
        sortBy(cards, R.string.chapter_sort_verse_merge);
        assertTrue(dump(cards), rowShown(cards, R.id.collection_list, "1:1-2"));
    }

    @Test
    public void readingRecordsAndLabels() throws Exception {
        // Labels come from their own server list, and this label marks Psalms 1:2, which appears
        // in the label list as 1:2.
        server.accounts.byId("100001").list("label").add(verse("100001&bible_cuv_simple&19&1&2", "Psalms", 19, 1, 2));
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_label));
        ReadRecordLabelActivity records = followTo(ReadRecordLabelActivity.class);
        tap(records.findViewById(R.id.clear_record));
        tap(row(dialog().getWindow().getDecorView(), R.id.recycler_menu, str(R.string.synchronization_data)));
        waitUntil(() -> rowShown(records, R.id.label_list, "1:2"));

        // The chapter read when the app opened is a record; tapping it goes back to it.
        tap(records.findViewById(R.id.record_text));
        // After switching to the reading records, the chapter read at app start must show as a
        // Genesis row.
        assertTrue(dump(records), rowShown(records, R.id.record_list, "Genesis"));
        tapRow(records, R.id.record_list, "Genesis");
        // 2012 is the result code the records screen must set when a record is tapped.
        assertEquals(2012, org.robolectric.Shadows.shadowOf(records).getResultCode());
    }

    /** Signs in as 100001, opens the highlights as cards and syncs them until a card of book shows. */
    private MyCollectionClassifiedActivity syncedCards(String book) throws Exception {
        signIn("100001");
        tap(openMine().findViewById(R.id.my_collection));
        tap(followTo(MyCollectionActivity.class).findViewById(R.id.clear_collection));
        tap(dialog().findViewById(R.id.btn_classified));
        MyCollectionClassifiedActivity cards = followTo(MyCollectionClassifiedActivity.class);
        // Unlike the by-book path, the sync here starts from the cards screen's own clear button.
        tap(cards.findViewById(R.id.clear_collection));
        tap(row(dialog().getWindow().getDecorView(), R.id.recycler_menu, str(R.string.synchronization_data)));
        waitUntil(() -> rowShown(cards, R.id.collection_list, book));
        return cards;
    }

    /**
     * Opens the sort popup and taps the row whose text is the order's string resource.
     */
    private void sortBy(MyCollectionClassifiedActivity cards, int order) throws Exception {
        tap(cards.findViewById(R.id.layout_sorting));
        tapRow(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), R.id.pop_function_list, str(order));
    }

    /**
     * Every record uses Bible bible_cuv_simple, the same bibleName and user 100001, with the
     * current time as createTime.
     */
    private static JsonObject verse(String id, String bookName, int book, int chapter, int verse) {
        return StubServer.obj("id", id, "bibleId", "bible_cuv_simple", "bibleName", "KJV", "bookName", bookName, "bookId", book,
                "chapterId", chapter, "verseId", verse, "createTime", System.currentTimeMillis(), "userId", "100001");
    }
}
