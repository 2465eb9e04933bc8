/*
 * Robolectric tests of a user's profile page, run against the stub server and its seeded accounts.
 * Most tests reach the page through profileOfIdeaAuthor, which signs a reader in, opens the ideas
 * on the home chapter, taps an author's avatar and waits for the header to load. They then read
 * the header texts, tap the follow button and the tab headers, and count each tab's rows with
 * rows(). Two helpers swap a stub server route for a wrapper that records what each request asks
 * and shapes the replies. A wrapper stays for the rest of its test, so it must go in before the
 * page opens.
 */
package com.calmenia.biblevip.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.exchange.person.AnswerFragment;
import com.calmenia.biblevip.exchange.person.IdeaFragment;
import com.calmenia.biblevip.exchange.person.PrayFragment;
import com.calmenia.biblevip.exchange.person.QuestFragment;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.collect.MyCollectActivity;
import com.calmenia.biblevip.utils.PersonalPre;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** A user's profile: counts, follow, and their ideas, questions, prayers and answers. */
public class PersonPageTest extends CommunityTestBase {

    /** The profile of a chapter idea's author, opened from the ideas on the chapter being read. */
    private PersonPage2Activity profileOfIdeaAuthor(String reader, int row) throws Exception {
        mainAs(reader);
        // The home tab's idea count opens the ideas on the chapter being read.
        tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.idea_num));
        IdeaListActivity ideas = followTo(IdeaListActivity.class);
        RecyclerView list = ideas.findViewById(R.id.idea_list);
        // Waits for the chapter's two seeded ideas; the row picks the author: row 0 gives the
        // reader's own profile and row 1 gives user 100002's, as the tests below rely on.
        waitUntil(() -> items(list) == 2);
        tap(item(list, row).findViewById(R.id.idea_avatar));
        PersonPage2Activity page = followTo(PersonPage2Activity.class);
        // Waits until both the idea count and the follower count have text, so callers read loaded
        // values rather than empty views.
        waitUntil(() -> text(page.getWindow().getDecorView(), R.id.head_idea_text).length() > 0
                && text(page.getWindow().getDecorView(), R.id.focus_he).length() > 0);
        return page;
    }

    /**
     * A list that isn't VISIBLE counts as empty whatever its adapter holds, so a tab with nothing
     * to show reads as 0.
     */
    private static int rows(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.start_page_select);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    @Test
    public void anotherUsersProfileWithFollowAndTabs() throws Exception {
        // Row 1 opens user 100002's profile as 100001, who does not yet follow them: 3 ideas, 1
        // question, 2 prayers, no answers, one followed and no followers.
        PersonPage2Activity page = profileOfIdeaAuthor("100001", 1);
        View v = page.getWindow().getDecorView();
        assertEquals("Evening Reader", text(v, R.id.user_name));
        assertEquals("Idea3", text(v, R.id.head_idea_text));
        assertEquals("Question1", text(v, R.id.head_quest_text));
        assertEquals("Pray2", text(v, R.id.head_pray_text));
        assertEquals("Answer0", text(v, R.id.head_answer_text));
        assertEquals("1", text(v, R.id.his_focus));
        assertEquals("0", text(v, R.id.focus_he));
        waitUntil(() -> rows(fragment(page, IdeaFragment.class)) == 3);

        // Following raises the follower count from 0 to 1, marks the button selected and stores
        // the user id in the local follow list.
        tap(page.findViewById(R.id.idea_focus_text));
        waitUntil(() -> "1".equals(text(v, R.id.focus_he)));
        assertTrue(page.findViewById(R.id.idea_focus_text).isSelected());
        assertTrue(PersonalPre.getFollowList().contains("100002"));

        // Each tab header brings its fragment into view, and its row count matches the header: 1,
        // 2 and then 0.
        tap(page.findViewById(R.id.head_quest_page));
        assertTrue(fragment(page, QuestFragment.class).isVisible());
        assertEquals(1, rows(fragment(page, QuestFragment.class)));
        tap(page.findViewById(R.id.head_pray_page));
        assertTrue(fragment(page, PrayFragment.class).isVisible());
        assertEquals(2, rows(fragment(page, PrayFragment.class)));
        tap(page.findViewById(R.id.head_answer_page));
        assertTrue(fragment(page, AnswerFragment.class).isVisible());
        assertEquals(0, rows(fragment(page, AnswerFragment.class)));
    }

    @Test
    public void ownProfileHasNoFollowButtonAndOpensTheFollowLists() throws Exception {
        // Row 0 is the reader's own idea, so the page is 100001's own: no follow button, one
        // answer and one follower.
        PersonPage2Activity page = profileOfIdeaAuthor("100001", 0);
        View v = page.getWindow().getDecorView();
        assertEquals(View.GONE, page.findViewById(R.id.idea_focus_text).getVisibility());
        assertEquals("Answer1", text(v, R.id.head_answer_text));
        assertEquals("1", text(v, R.id.focus_he));
        tap(page.findViewById(R.id.head_answer_page));
        waitUntil(() -> rows(fragment(page, AnswerFragment.class)) == 1);
        // The start of IdeaFocusActivity is read from the shadow's next started activity instead
        // of being followed.
        tap(page.findViewById(R.id.focus_he_text));
        assertEquals(IdeaFocusActivity.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aThoughtSavedOnAProfileIsListedInTheMineTab() throws Exception {
        // Saving the first idea, whose id is 101, raises its count from 1 to 2 and stores the id
        // in the local collect list.
        PersonPage2Activity page = profileOfIdeaAuthor("100001", 1);
        RecyclerView ideas = fragment(page, IdeaFragment.class).getView().findViewById(R.id.start_page_select);
        waitUntil(() -> rows(fragment(page, IdeaFragment.class)) == 3);
        assertEquals("1", text(row(ideas, 0), R.id.collect_num));
        tap(row(ideas, 0).findViewById(R.id.collect_num));
        waitUntil(() -> "2".equals(text(row(ideas, 0), R.id.collect_num)));
        assertTrue(PersonalPre.getIdeaCollectList().contains("101"));

        // The profile closes before the main screen's Mine tab is used, where the saved idea must
        // be the only one listed.
        page.finish();
        tap(main.findViewById(R.id.tab_mine));
        tap(fragment(main, MineFragment.class).getView().findViewById(R.id.my_idea));
        MyCollectActivity saved = followTo(MyCollectActivity.class);
        RecyclerView list = saved.findViewById(R.id.collect_list);
        waitUntil(() -> items(list) == 1);
    }

    /**
     * The page sizes the app asks of a list: its first page comes back full (30 rows), the next
     * request fails, and later ones are answered as usual.
     */
    @SuppressWarnings("unchecked")
    private List<Integer> fullPageThenFailure(String api) throws Exception {
        // The route map is private, so it is read by reflection, and the wrapper goes in under the
        // same path key, taking every later request to this api.
        Field field = StubServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, StubServer.Handler> routes = (Map<String, StubServer.Handler>) field.get(server);
        StubServer.Handler real = routes.get(StubServer.path(api));
        // Written by the handler and read by the test's waits, so a copy-on-write list is used.
        List<Integer> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        routes.put(StubServer.path(api), r -> {
            // Records each request's rowSize, or -1 when it has none; the list's size is then the
            // request's number, so request 2 is the one that fails.
            asked.add(r.integer("rowSize", -1));
            if (asked.size() == 2) throw new StubServer.Fail(StubServer.FAILED, "busy");
            List<JsonObject> rows = (List<JsonObject>) real.handle(r);
            // Requests 3 and later get the real rows unchanged.
            if (asked.size() > 1) return rows;
            List<JsonObject> full = new ArrayList<>();
            // The first reply repeats the first real row 30 times, a full page that makes the list
            // ask for more; the real reply needs at least one row.
            for (int i = 0; i < 30; i++) full.add(rows.get(0));
            return full;
        });
        return asked;
    }

    /** The user scrolls a list and lets it come to rest. */
    private void scrollAndStop(Fragment tab) throws Exception {
        // setScrollState is private in RecyclerView; going from DRAGGING to IDLE fires the list's
        // scroll-state listeners as a real drag and release would, and settle lets any load they
        // start finish.
        RecyclerView list = tab.getView().findViewById(R.id.start_page_select);
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedPageIsAskedForAgainInFull() throws Exception {
        // All four routes are wrapped before the profile opens, so each tab's first page is
        // already the full 30 rows.
        List<Integer> ideas = fullPageThenFailure("ideaHistory"), questions = fullPageThenFailure("findTrouble"),
                prayers = fullPageThenFailure("findPray"), answers = fullPageThenFailure("findAnswer");
        PersonPage2Activity page = profileOfIdeaAuthor("100001", 0);
        Object[][] tabs = {{IdeaFragment.class, ideas}, {QuestFragment.class, questions},
                {PrayFragment.class, prayers}, {AnswerFragment.class, answers}};
        for (Object[] tab : tabs) {
            Fragment list = fragment(page, (Class<? extends Fragment>) tab[0]);
            List<Integer> asked = (List<Integer>) tab[1];
            // Waits for the full first page; the next stop of the scroll sends request 2, which
            // fails.
            waitUntil(() -> rows(list) >= 30);
            scrollAndStop(list);
            waitUntil(() -> asked.size() == 2);
            settle();
            // After the failure the next scroll asks for the same full page, not for none.
            scrollAndStop(list);
            waitUntil(() -> asked.size() == 3);
            // Every request, the retried one included, asks for a page of 30 rows.
            assertEquals(tab[0] + " asked", Arrays.asList(30, 30, 30), asked);
        }
    }

    /** The offsets the app asks a list from: its first page comes back full (30 rows), later ones with one. */
    @SuppressWarnings("unchecked")
    private List<Integer> fullPageThenOne(String api) throws Exception {
        Field field = StubServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, StubServer.Handler> routes = (Map<String, StubServer.Handler>) field.get(server);
        StubServer.Handler real = routes.get(StubServer.path(api));
        List<Integer> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        JsonObject[] first = new JsonObject[1];
        routes.put(StubServer.path(api), r -> {
            // Records each request's start offset, or -1 when it has none.
            asked.add(r.integer("start", -1));
            // Only the first request calls the real handler; its first row is kept in the
            // one-element array for later calls, so starts 0 and then 30 yield 30 rows and then
            // 31.
            if (asked.size() == 1) first[0] = ((List<JsonObject>) real.handle(r)).get(0);
            return new ArrayList<>(java.util.Collections.nCopies(asked.size() == 1 ? 30 : 1, first[0]));
        });
        return asked;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSecondStopOfTheScrollWhileAPageLoadsAddsItsRowsOnce() throws Exception {
        List<Integer> ideas = fullPageThenOne("ideaHistory"), questions = fullPageThenOne("findTrouble"),
                prayers = fullPageThenOne("findPray"), answers = fullPageThenOne("findAnswer");
        PersonPage2Activity page = profileOfIdeaAuthor("100001", 0);
        Object[][] tabs = {{IdeaFragment.class, ideas}, {QuestFragment.class, questions},
                {PrayFragment.class, prayers}, {AnswerFragment.class, answers}};
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        for (Object[] tab : tabs) {
            Fragment list = fragment(page, (Class<? extends Fragment>) tab[0]);
            waitUntil(() -> rows(list) >= 30);
            // The user scrolls and stops twice before the next page comes.
            RecyclerView view = list.getView().findViewById(R.id.start_page_select);
            // Both stops come without settling, so the second one comes while the request for the
            // next page is still pending.
            for (int i = 0; i < 2; i++) {
                state.invoke(view, RecyclerView.SCROLL_STATE_DRAGGING);
                state.invoke(view, RecyclerView.SCROLL_STATE_IDLE);
            }
            waitUntil(() -> ((List<Integer>) tab[1]).size() >= 2 && rows(list) > 30);
            settle();
            // Only one further request is sent, from offset 30, and its single row is added once:
            // 30 + 1 = 31 rows.
            assertEquals(tab[0] + " asked", Arrays.asList(0, 30), tab[1]);
            assertEquals(31, rows(list));
        }
    }

    @Test
    public void aListWhoseViewIsMadeAgainShowsItsFirstPage() throws Exception {
        PersonPage2Activity page = profileOfIdeaAuthor("100001", 0);
        for (Class<? extends Fragment> type : Arrays.asList(IdeaFragment.class, QuestFragment.class,
                PrayFragment.class, AnswerFragment.class)) {
            // The reader's own profile has one row in each of the four tabs.
            Fragment list = fragment(page, type);
            waitUntil(() -> rows(list) == 1);
            // Detaching destroys the fragment's view and attaching builds a new one; commitNow
            // applies each at once, so the wait sees the new list.
            page.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
            page.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
            waitUntil(() -> rows(list) == 1);
        }
    }

    @Test
    public void aProfileRecreatedOnRotationKeepsItsUsersLists() throws Exception {
        mainAs("100001");
        // The intent that PersonPageActivity.start sends for user 100002 is replayed into a
        // PersonPage2Activity built by the test, which can then be recreated as on rotation.
        PersonPageActivity.start(main, "100002");
        ActivityController<PersonPage2Activity> page = Robolectric.buildActivity(PersonPage2Activity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup();
        settle();
        page.recreate();
        // After recreation the tabs still hold user 100002's one question and two prayers.
        waitUntil(() -> rows(fragment(page.get(), QuestFragment.class)) == 1
                && rows(fragment(page.get(), PrayFragment.class)) == 2);
    }
}
