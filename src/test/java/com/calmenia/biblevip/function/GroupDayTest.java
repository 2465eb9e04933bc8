/*
 * Drives the study group screens under Robolectric against the stub server, as reader01 (100001)
 * and reader02 (100002). One test walks a member's day by taps, from writing a reflection to a
 * fellow member's profile. The others build single screens directly, after putting the values
 * those screens read (gid, tid, chooseTab, dto, Leaders) into MyApp.getDataM(), and recreate them
 * to see that they come back. The last two tap or leave while the test holds the server's monitor,
 * then check the lists and the failure time that URLPre keeps. Server state is read back through
 * call, acting as a user, not from the screens.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupAppleIdeasActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupBoardActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupCalendarActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupClockActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupInformationActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupMemberActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupStatisticsActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupTodayActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.StartReadTodayThemeDZActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupBoardFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyDateFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupClockFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupTabFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupTeamMemberFragment;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BileStudyCalendarDto;
import com.calmenia.httplib.utils.URLPre;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class GroupDayTest extends FunctionTestBase {

    @Test
    public void aMembersDayInTheGroup() throws Exception {
        signIn("100001");
        // reader01 applies to group 501 through the server, as from another phone, so that the
        // list of the reader's groups shows the one group that firstGroup(1) waits for.
        call("100001", "postApply", "gid", "501", "nickname", "reader01", "body", "");
        BibleStudyGroupDesActivity page = firstGroup(1);
        // The page keeps recycler_topic in a field that may still be null at first, so wait for it
        // before reading it.
        waitUntil(() -> field(page, "recycler_topic") != null);
        RecyclerView topics = field(page, "recycler_topic");
        // This list is not read through items(), so its item count is the topics themselves:
        // today's one topic.
        waitUntil(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() == 1);
        RecyclerView ideas = page.findViewById(R.id.recycler_ideas);

        // A reflection of my own.
        Thread.sleep(600);
        // The apply button starts the writing screen for a result; its intent is kept so that
        // result() can hand the reply back to the page as Android would.
        tap(page, R.id.tv_apply);
        Intent write = requestOf(page);
        BibleStudyGroupAppleIdeasActivity reflect = followTo(BibleStudyGroupAppleIdeasActivity.class);
        ((EditText) reflect.findViewById(R.id.edit_idea)).setText("起初神创造天地，今天从这里开始。");
        tap(reflect, R.id.tv_apple);
        // Wait for the writing screen to finish after posting, so that its result code and intent
        // are set before they are passed back.
        waitUntil(reflect::isFinishing);
        result(page, write, reflect);
        // The result comes first, then pause and resume, as on a phone; the count below waits for
        // the reloaded list.
        backTo(page);
        waitUntil(() -> items(ideas) == 3); // the header, mine, reader02's

        // Like reader02's reflection, and comment on it.
        tap(row(ideas, 3).findViewById(R.id.tv_like));
        // Row 3 is reader02's reflection: row 0 is the refresh header that LRecyclerViewAdapter
        // adds, 1 the page's header, 2 mine. The like is checked on the server, where likes comes
        // back as a string.
        waitUntil(() -> "1".equals(idea("100002").get("likes").getAsString()));
        // tv_send opens the comment box, whose edit field and send button the page keeps in its
        // fields commentEdit and postComment.
        tap(row(ideas, 3).findViewById(R.id.tv_send));
        EditText comment = field(page, "commentEdit");
        comment.setText("阿们");
        tap((android.view.View) field(page, "postComment"));
        waitUntil(() -> idea("100002").get("rcount").getAsInt() == 1);

        // Delete my own reflection.
        tap(row(ideas, 2).findViewById(R.id.tv_delete));
        // Row 2 is my own reflection, and its delete asks for confirmation first.
        confirm();
        // Two items are left, the header and reader02's reflection, and the server holds no
        // reflection of reader01 any more.
        waitUntil(() -> items(ideas) == 2 && idea("100001") == null);

        // Today's topic: its passage, read, and the check-in.
        tap(row(topics, 0));
        BibleStudyGroupTodayActivity topic = followTo(BibleStudyGroupTodayActivity.class);
        RecyclerView passages = topic.findViewById(R.id.recycler_bible);
        // One passage in today's topic; the reading screen then lists five verses of it.
        waitUntil(() -> passages.getAdapter() != null && passages.getAdapter().getItemCount() == 1);
        tap(row(passages, 0));
        StartReadTodayThemeDZActivity read = followTo(StartReadTodayThemeDZActivity.class);
        RecyclerView verses = read.findViewById(R.id.plan_play_list);
        waitUntil(() -> verses.getAdapter() != null && verses.getAdapter().getItemCount() == 5);
        // Finishing the reading checks reader01 in, and the check is made on the server through
        // todaysTopic.
        tap(read, R.id.complete_button);
        waitUntil(() -> todaysTopic().get("checkin").getAsInt() == 1);

        // The ranking of the day, the check-in calendar, and reader02's profile.
        backTo(page);
        // The leaderboard row is reached through the header view that the page keeps in its field
        // head.
        View head = field(page, "head");
        tap(head.findViewById(R.id.layout_leaderboard));
        BibleStudyGroupBoardActivity board = followTo(BibleStudyGroupBoardActivity.class);
        RecyclerView today = fragment(board, BibleStudyGroupBoardFragment.class).getView().findViewById(R.id.start_page_select);
        // One row in the day's ranking, after reader01's check-in; this list is read straight from
        // its adapter.
        waitUntil(() -> today.getAdapter() != null && today.getAdapter().getItemCount() == 1);
        tap(page, R.id.layout_calendar);
        BibleStudyGroupCalendarActivity calendar = followTo(BibleStudyGroupCalendarActivity.class);
        BibleStudyDateFragment month = fragment(calendar, BibleStudyDateFragment.class);
        // The month fragment's data field holds the days, and today must be among them with ctype
        // 0.
        waitUntil(() -> {
            List<BileStudyCalendarDto> days = field(month, "data");
            return days != null && days.stream().anyMatch(d -> d.getEpochDay() == LocalDate.now().toEpochDay() && d.getCtype() == 0);
        });
        Thread.sleep(600);
        // After the delete the list holds the refresh header, the page header and reader02's
        // reflection, so row 2's avatar opens reader02's profile.
        tap(row(ideas, 2).findViewById(R.id.person_avatar));
        BibleStudyGroupInformationActivity profile = followTo(BibleStudyGroupInformationActivity.class);
        RecyclerView theirIdeas = profile.findViewById(R.id.page_list);
        // reader02's profile lists the one reflection of theirs left in the group.
        waitUntil(() -> items(theirIdeas) == 1);
    }

    @Test
    public void groupPagesTurnedOnTheirSide() throws Exception {
        signIn("100001");
        // The calendar's month page comes back with its group and month: today's topic is marked.
        MyApp.getDataM().putData("gid", 501L);
        // Built on its own, without the group page that would open it, so gid is put in the data
        // manager first.
        ActivityController<BibleStudyGroupCalendarActivity> calendar = Robolectric.buildActivity(BibleStudyGroupCalendarActivity.class).setup();
        // Turn 0 checks the first creation, turn 1 the same after recreate(), as when the phone is
        // turned; the fragment is looked up again each turn, as the recreated activity has its
        // own.
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) calendar.recreate();
            BibleStudyDateFragment month = fragment(calendar.get(), BibleStudyDateFragment.class);
            waitUntil(() -> {
                List<BileStudyCalendarDto> days = field(month, "data");
                return days != null && days.stream().anyMatch(d -> d.getEpochDay() == LocalDate.now().toEpochDay());
            });
        }

        // The check-in lists of today's topic come back too; the second lists reader02, not checked in.
        MyApp.getDataM().putData("tid", "t501_1");
        // chooseTab is put in before the screen is built, as gid is above.
        MyApp.getDataM().putData("chooseTab", 1);
        ActivityController<BibleStudyGroupClockActivity> clock = Robolectric.buildActivity(BibleStudyGroupClockActivity.class).setup();
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) clock.recreate();
            settle();
            // Of the check-in fragments, the one whose mode field is 1 holds the second list.
            RecyclerView notYet = clock.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof BibleStudyGroupClockFragment && (int) field(f, "mode") == 1).findFirst()
                    .get().getView().findViewById(R.id.start_page_select);
            waitUntil(() -> items(notYet) == 1);
        }

        // The group square's list for a search word keeps the word.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BibleStudyGroupTabFragment("诗篇", 0)).commitNow();
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) host.recreate();
            RecyclerView found = fragment(host.get(), BibleStudyGroupTabFragment.class).getView().findViewById(R.id.data_list);
            waitUntil(() -> items(found) == 1);
        }

        // The ranking of the day keeps its group: reader02 has checked in today.
        call("100002", "postcheckinDailyTopic", "gid", "501", "tid", "t501_1", "time", "60");
        MyApp.getDataM().putData("chooseTab", 0);
        ActivityController<BibleStudyGroupBoardActivity> board = Robolectric.buildActivity(BibleStudyGroupBoardActivity.class).setup();
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) board.recreate();
            RecyclerView ranks = fragment(board.get(), BibleStudyGroupBoardFragment.class).getView().findViewById(R.id.start_page_select);
            // This list is read without items(), so its count is the ranks themselves.
            waitUntil(() -> ranks.getAdapter().getItemCount() == 1);
        }

        // The group's statistics come back with their lists; reader02 leads the group.
        signIn("100002");
        // The group comes from the server through getGet, read as reader02 and turned into the dto
        // that the screens take from the data manager, with its leaders.
        BibleStudyGroupDto group = new Gson().fromJson(call("100002", "getGet", "gid", "501"), BibleStudyGroupDto.class);
        MyApp.getDataM().putData("dto", group);
        MyApp.getDataM().putData("Leaders", group.getLeaders());
        ActivityController<BibleStudyGroupStatisticsActivity> stats = Robolectric.buildActivity(BibleStudyGroupStatisticsActivity.class).setup();
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) stats.recreate();
            // The fragment tagged ydk is checked by its adapter's data, not its rows, so one entry
            // is one member.
            RecyclerView came = stats.get().getSupportFragmentManager().findFragmentByTag("ydk").getView().findViewById(R.id.start_page_select);
            waitUntil(() -> ((CommonRecyclerAdapter<?>) came.getAdapter()).getmDatas().size() == 1);
        }

        // The group's members come back with their group and its leaders: reader02 is listed as leader.
        MyApp.getDataM().putData("chooseTab", 0);
        ActivityController<BibleStudyGroupMemberActivity> members = Robolectric.buildActivity(BibleStudyGroupMemberActivity.class).setup();
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) members.recreate();
            // recycler_leader lists the leaders, and its count is read straight from the adapter.
            RecyclerView leading = fragment(members.get(), BibleStudyGroupTeamMemberFragment.class).getView().findViewById(R.id.recycler_leader);
            waitUntil(() -> leading.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void aDayPickedWhileTheLastIsStillAskedListsOnlyItsOwnMembers() throws Exception {
        signIn("100002");
        BibleStudyGroupDto group = new Gson().fromJson(call("100002", "getGet", "gid", "501"), BibleStudyGroupDto.class);
        MyApp.getDataM().putData("dto", group);
        MyApp.getDataM().putData("Leaders", group.getLeaders());
        // The statistics screen is set up as in the test above: reader02 signed in, the group and
        // its leaders in the data manager.
        BibleStudyGroupStatisticsActivity stats = Robolectric.buildActivity(BibleStudyGroupStatisticsActivity.class).setup().get();
        RecyclerView days = stats.findViewById(R.id.recycler_datacount);
        // The fragment tagged wdk holds the members who did not check in on the picked day; listed
        // counts its adapter's data.
        RecyclerView absent = stats.getSupportFragmentManager().findFragmentByTag("wdk").getView().findViewById(R.id.start_page_select);
        java.util.function.IntSupplier listed = () -> ((CommonRecyclerAdapter<?>) absent.getAdapter()).getmDatas().size();
        RecyclerView tabs = stats.findViewById(R.id.recycler_tab);
        waitUntil(() -> days.getAdapter() != null); // this week's days, whose answer may otherwise come after last week's
        // The tab row is scrolled so that its fourth tab, last week, is laid out before its row is
        // tapped.
        tabs.scrollToPosition(3);
        tap(row(tabs, 3).findViewById(R.id.table_text)); // last week
        // Last week's seven days are listed and the absent list has loaded once before the race
        // begins.
        waitUntil(() -> days.getAdapter().getItemCount() == 7 && listed.getAsInt() > 0);
        // The user picks the next day, then the first again, while the server is still answering.
        synchronized (server) {
            // Both taps happen while the test holds the server's monitor, so both days are asked
            // for before either answer is let through.
            tap(row(days, 1));
            tap(row(days, 0));
            row(days, 0);
        }
        waitUntil(() -> listed.getAsInt() >= 1);
        // Settle after the first answer so that any answer still on its way is handled too; had
        // the list kept the answers of both days, it would hold 2.
        settle();
        // reader02, the group's one member, did not check in that day: listed once.
        assertEquals(1, listed.getAsInt());
    }

    @Test
    public void groupPagesLeftBeforeTheirAnswersCome() throws Exception {
        signIn("100001");
        MyApp.getDataM().putData("gid", 501L);
        Robolectric.buildActivity(FragmentActivity.class).setup(); // the group's page, behind
        // Only created here; the rest of the lifecycle runs below, in the held stretch.
        ActivityController<BibleStudyGroupCalendarActivity> calendar = Robolectric.buildActivity(BibleStudyGroupCalendarActivity.class).create();
        // The count is of every request the server has seen so far, three before going on.
        waitUntil(() -> server.requested.size() == 3);
        settle();
        // The month pages ask, and the user goes back before the server, held meanwhile, answers.
        synchronized (server) {
            // Started, shown and torn down while the server's monitor is held, so the user has
            // left before any month request is answered.
            calendar.start().resume().visible();
            calendar.pause().stop().destroy();
        }
        String month = StubServer.path("getBibleStudyCalendar");
        // Four calendar requests in all, counting the earlier ones; settle then lets the late
        // answers be handled before the check.
        waitUntil(() -> server.requested.stream().filter(month::equals).count() == 4);
        settle();
        // Their answers count as no failed request.
        assertEquals(-1, URLPre.getFailedTime());

        // The same for the ranking of the day, where nobody has checked in yet.
        MyApp.getDataM().putData("chooseTab", 0);
        synchronized (server) {
            // The board is built and torn down in one chain while the server is held.
            Robolectric.buildActivity(BibleStudyGroupBoardActivity.class).setup().pause().stop().destroy();
        }
        String ranks = StubServer.path("getRanks");
        // Two ranking requests, then the late answers are handled before the failure time is
        // checked again.
        waitUntil(() -> server.requested.stream().filter(ranks::equals).count() == 2);
        settle();
        assertEquals(-1, URLPre.getFailedTime());
    }

    /** The latest reflection of a user in group 501, as the server holds it (null if none). */
    private JsonObject idea(String by) {
        // Asked as reader02, the first 30 reflections of group 501; the first whose userId matches
        // is returned.
        for (JsonElement e : call("100002", "getCheckinIdeas", "gid", "501", "start", "0", "rowSize", "30").getAsJsonArray()) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(by)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Today's topic of group 501 as reader01's phone asks for it. */
    private JsonObject todaysTopic() {
        // epochday is today's day count since the epoch, and the first topic of the answer is
        // taken.
        return call("100001", "getTodayTopic", "gid", "501", "epochday", String.valueOf(LocalDate.now().toEpochDay()))
                .getAsJsonArray().get(0).getAsJsonObject();
    }
}
