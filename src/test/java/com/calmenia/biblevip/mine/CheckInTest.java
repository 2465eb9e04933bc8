/*
 * Seeds check-in records directly into the server's live punch list for account 100001, then
 * drives the year screen and the history screen from the Me tab. Each record has an id, a day
 * number and a body of book and chapter pairs. The year's count is the number of such pairs, and
 * the history screen filters, copies, edits and clears them. The tests hold the same list the
 * server serves, so they see server-side effects by watching it change.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.StubServer;

/** The check-in history and the year's check-in progress. */
public class CheckInTest extends MineTestBase {

    @Test
    public void theYearsProgressThenFilterCopyEditAndClearTheHistory() throws Exception {
        // Days since the epoch: milliseconds divided by 86400000, the milliseconds in a day, so
        // today - 10 is ten days earlier and falls outside a last-week filter.
        long today = System.currentTimeMillis() / 86400000L;
        List<JsonObject> punch = server.accounts.byId("100001").list("punch");
        // Today's record holds Genesis 1 and 2 (book 1, chapters 1 and 2), and the older record
        // holds Psalms 1 (book 19), three chapters in all.
        punch.add(card("today", today, "[{\"bid\":1,\"cid\":1},{\"bid\":1,\"cid\":2}]"));
        punch.add(card("before", today - 10, "[{\"bid\":19,\"cid\":1}]"));
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_card));
        CardShowActivity year = followTo(CardShowActivity.class);
        // Three chapters checked in this year.
        waitUntil(() -> app.getString(R.string.already_draw, 3).equals(text(year, R.id.already_draw)));

        tap(year.findViewById(R.id.card_record));
        MyCardActivity history = followTo(MyCardActivity.class);
        waitUntil(() -> rowShown(history, R.id.card_list, "Psalms"));
        // The copy button on the Psalms row must put text containing the book name on the system
        // clipboard.
        tap(row(history, R.id.card_list, "Psalms").findViewById(R.id.copy_card));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Psalms"));

        tap(history.findViewById(R.id.choose_date));
        tap(dialog().findViewById(R.id.last_week));
        tap(dialog().findViewById(R.id.confirm_dialog));
        // The last-week filter hides the record from ten days back and keeps today's.
        assertFalse(rowShown(history, R.id.card_list, "Psalms"));
        assertTrue(rowShown(history, R.id.card_list, "Genesis"));

        // Chapter 2 taken off today's check-in.
        tap(row(history, R.id.card_list, "Genesis").findViewById(R.id.write_card));
        // Picks chapter 2 within today's card, so the delete that follows leaves today's body with
        // one pair.
        tapRow(history, R.id.card_chapter, "2");
        tap(row(history, R.id.card_list, "Genesis").findViewById(R.id.delete_card));
        confirm();
        waitUntil(() -> punch.stream().anyMatch(c -> "today".equals(c.get("id").getAsString()) && c.getAsJsonArray("body").size() == 1));

        // Clearing the row removes today's whole record on the server, leaving only the older one.
        tap(row(history, R.id.card_list, "Genesis").findViewById(R.id.clear_card));
        confirm();
        waitUntil(() -> punch.size() == 1);

        tap(history.findViewById(R.id.more_function));
        // The clear-all entry sits in a popup list, reached through the latest popup window
        // Robolectric recorded.
        tapRow(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), R.id.pop_function_list, str(R.string.clear_all));
        // Clearing everything asks for confirmation twice before the list empties.
        confirm();
        confirm();
        waitUntil(punch::isEmpty);
    }

    /** Editing a day while the history is filtered keeps the days outside the filter in the year's progress. */
    @Test
    public void anEditInAFilteredHistoryKeepsTheOtherDaysInTheYear() throws Exception {
        long today = System.currentTimeMillis() / 86400000L;
        List<JsonObject> punch = server.accounts.byId("100001").list("punch");
        punch.add(card("today", today, "[{\"bid\":1,\"cid\":1},{\"bid\":1,\"cid\":2}]"));
        punch.add(card("before", today - 10, "[{\"bid\":19,\"cid\":1}]"));
        signIn("100001");
        tap(openMine().findViewById(R.id.my_card));
        CardShowActivity year = followTo(CardShowActivity.class);
        waitUntil(() -> app.getString(R.string.already_draw, 3).equals(text(year, R.id.already_draw)));
        tap(year.findViewById(R.id.card_record));
        MyCardActivity history = followTo(MyCardActivity.class);
        waitUntil(() -> rowShown(history, R.id.card_list, "Genesis"));
        tap(history.findViewById(R.id.choose_date));
        tap(dialog().findViewById(R.id.last_week));
        tap(dialog().findViewById(R.id.confirm_dialog));

        tap(row(history, R.id.card_list, "Genesis").findViewById(R.id.write_card));
        tapRow(history, R.id.card_chapter, "2");
        tap(row(history, R.id.card_list, "Genesis").findViewById(R.id.delete_card));
        confirm();
        waitUntil(() -> punch.stream().anyMatch(c -> "today".equals(c.get("id").getAsString()) && c.getAsJsonArray("body").size() == 1));
        // Going back passes the history's outcome to the year screen, whose count must cover every
        // day, not only the filtered ones: three chapters minus Genesis 2 leaves two.
        tap(history.findViewById(R.id.activity_back));
        result(year, history);
        // Genesis 1 and Psalms 1 are left.
        assertEquals(app.getString(R.string.already_draw, 2), text(year, R.id.already_draw));
    }

    /** Days cleared all at once do not come back when a date range is chosen. */
    @Test
    public void clearedDaysStayGoneWhenADateRangeIsChosen() throws Exception {
        List<JsonObject> punch = server.accounts.byId("100001").list("punch");
        punch.add(card("today", System.currentTimeMillis() / 86400000L, "[{\"bid\":1,\"cid\":1}]"));
        signIn("100001");
        tap(openMine().findViewById(R.id.my_card));
        tap(followTo(CardShowActivity.class).findViewById(R.id.card_record));
        MyCardActivity history = followTo(MyCardActivity.class);
        waitUntil(() -> rowShown(history, R.id.card_list, "Genesis"));
        tap(history.findViewById(R.id.more_function));
        tapRow(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), R.id.pop_function_list, str(R.string.clear_all));
        confirm();
        confirm();
        // Both the server list and the shown rows must empty before a date range is chosen.
        waitUntil(punch::isEmpty);
        waitUntil(() -> !rowShown(history, R.id.card_list, "Genesis"));

        tap(history.findViewById(R.id.choose_date));
        tap(dialog().findViewById(R.id.last_week));
        tap(dialog().findViewById(R.id.confirm_dialog));
        // Choosing a range after clearing must not bring back the cleared day from anything held
        // on the screen.
        assertFalse(rowShown(history, R.id.card_list, "Genesis"));
    }

    /** A check-in swapped for another elsewhere shows here, though the year holds as many as before. */
    @Test
    public void theProgressFollowsCheckInsChangedElsewhere() throws Exception {
        // Today's day number comes from DateStampUtils.absDayTime, and the seeded day is counted
        // back from it.
        long today = DateStampUtils.absDayTime();
        List<JsonObject> punch = server.accounts.byId("100001").list("punch");
        punch.add(card("yesterday", today - 1, "[{\"bid\":1,\"cid\":1}]"));
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_card));
        CardShowActivity before = followTo(CardShowActivity.class);
        waitUntil(() -> app.getString(R.string.already_draw, 1).equals(text(before, R.id.already_draw)));
        tap(before.findViewById(R.id.activity_back));

        // Replaces yesterday's Genesis 1 with today's Genesis 2 on the server while the Me tab
        // stays open, so the year still holds one chapter but a different one.
        punch.set(0, card("today", today, "[{\"bid\":1,\"cid\":2}]"));
        tap(main.findViewById(R.id.my_card));
        CardShowActivity after = followTo(CardShowActivity.class);
        // After reopening, the read count must begin with 1, the one chapter now on record.
        waitUntil(() -> text(after, R.id.card_read_num).startsWith("1"));
    }

    /** A day's card shows each book read that day, each with all its chapters. */
    @Test
    public void aDaysCardShowsEveryBookAndChapter() throws Exception {
        server.accounts.byId("100001").list("punch").add(card("today", System.currentTimeMillis() / 86400000L,
                "[{\"bid\":1,\"cid\":1},{\"bid\":2,\"cid\":1},{\"bid\":2,\"cid\":2},{\"bid\":2,\"cid\":3},"
                        + "{\"bid\":2,\"cid\":4},{\"bid\":2,\"cid\":5},{\"bid\":2,\"cid\":6},{\"bid\":2,\"cid\":7},{\"bid\":2,\"cid\":8}]"));
        signIn("100001");
        tap(openMine().findViewById(R.id.my_card));
        tap(followTo(CardShowActivity.class).findViewById(R.id.card_record));
        MyCardActivity history = followTo(MyCardActivity.class);
        waitUntil(() -> rowShown(history, R.id.card_list, "Genesis"));
        ViewGroup books = row(history, R.id.card_list, "Genesis").findViewById(R.id.card_data_list);
        // Genesis 1 plus Exodus 1 to 8 give two book rows under the day's card.
        assertEquals(2, books.getChildCount());
        // Exodus's eight chapters take two rows of seven.
        assertEquals(8, ((ViewGroup) books.getChildAt(1).findViewById(R.id.card_chapter)).getChildCount());
    }

    /**
     * Builds one punch record with no likes, parsing body as a JSON array of objects whose bid is
     * the book number and cid the chapter number.
     */
    private static JsonObject card(String id, long day, String body) {
        JsonObject card = StubServer.obj("id", id, "punchDate", day, "likes", 0);
        card.add("body", JsonParser.parseString(body));
        return card;
    }
}
