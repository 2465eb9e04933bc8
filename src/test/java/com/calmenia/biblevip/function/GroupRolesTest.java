/*
 * Checks what group 501 lets a member do by role, and how a new topic is written. A plain member
 * sees no topic tools until the leader makes them deputy, after which they can write a topic with
 * a chosen chapter. A topic without a passage is refused, and it is sent once a passage is picked.
 * Dragging a passage two rows in one step must leave each row's delete button acting on its own
 * entry. Passages come from the catalogue screen, whose result is handed back by hand with result.
 * newTopicOf100002 is the shared setup for the last two tests.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyThemeActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.httplib.dto.PlanAddDto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a member may do in a group follows their role: leader 2, deputy 1, member 0. */
public class GroupRolesTest extends FunctionTestBase {

    @Test
    public void onlyLeadersAndDeputiesWriteTopics() throws Exception {
        signIn("100001");
        call("100001", "postApply", "gid", "501", "nickname", "reader01", "body", "");
        BibleStudyGroupDesActivity page = firstGroup(1);
        // The test waits for dto as well as the view, so the visibility checks do not run before
        // the group data is in.
        waitUntil(() -> field(page, "tv_addTheme") != null && field(page, "dto") != null);
        View write = field(page, "tv_addTheme");
        // As a member with roles 0, both the write button and the menu list stay hidden.
        assertEquals(View.GONE, write.getVisibility());
        assertEquals(View.GONE, ((View) field(page, "recycler_mune")).getVisibility());

        // The leader makes reader01 deputy; back on the page, the leader's tools show.
        call("100002", "postmembertodgl", "gid", "501", "uid", "100001", "target", "1");
        backTo(page);
        waitUntil(() -> ((View) field(page, "tv_addTheme")).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ((View) field(page, "recycler_mune")).getVisibility());

        // So the deputy writes a topic for the group: a title and a chapter.
        tap(write);
        NewBibleStudyThemeActivity topic = followTo(NewBibleStudyThemeActivity.class);
        ((EditText) topic.findViewById(R.id.input_group_name)).setText("诗篇第一篇");
        RecyclerView passages = topic.findViewById(R.id.word_add_list);
        // start_chapter opens the catalogue for a result; requestOf captures that request so that
        // result can deliver the catalogue's answer back to topic.
        tap(row(passages, 0).findViewById(R.id.start_chapter));
        Intent pick = requestOf(topic);
        HomeCatalogClassicActivity catalog = followTo(HomeCatalogClassicActivity.class);
        catalog.setGoalResult(19, 1, -1); // the chapter the reader taps: Psalm 1
        result(topic, pick, catalog);
        tap(topic, R.id.tv_finish);
        // Two topics are expected: the one already in group 501, as the history list in
        // GroupSeriesTest starts with one, plus the new one.
        waitUntil(() -> call("100002", "getFindDailyTopic", "gid", "501", "mode", "0", "order", "0", "start", "0", "rowSize", "30")
                .getAsJsonArray().size() == 2);
    }

    @Test
    public void aTopicRefusedForWantOfAPassageIsSentOnceOneIsChosen() throws Exception {
        NewBibleStudyThemeActivity topic = newTopicOf100002();
        ((EditText) topic.findViewById(R.id.input_group_name)).setText("诗篇第一篇");
        // No passage yet: refused, and the finish button stays for a second try.
        tap(topic, R.id.tv_finish);
        // The finish button is still visible after the refusal, so the screen stays open for a
        // second try.
        assertEquals(View.VISIBLE, topic.findViewById(R.id.tv_finish).getVisibility());
        RecyclerView passages = topic.findViewById(R.id.word_add_list);
        tap(row(passages, 0).findViewById(R.id.start_chapter));
        Intent pick = requestOf(topic);
        HomeCatalogClassicActivity catalog = followTo(HomeCatalogClassicActivity.class);
        catalog.setGoalResult(19, 1, -1);
        result(topic, pick, catalog);
        tap(topic, R.id.tv_finish);
        waitUntil(() -> call("100002", "getFindDailyTopic", "gid", "501", "mode", "0", "order", "0", "start", "0", "rowSize", "30")
                .getAsJsonArray().size() == 2);
    }

    @Test
    public void aPassageDraggedPastTwoRowsInOneStepLeavesEachRowActingOnItsOwnEntry() throws Exception {
        NewBibleStudyThemeActivity topic = newTopicOf100002();
        // The list starts with one passage row, so two taps make three rows.
        tap(topic, R.id.add_word);
        tap(topic, R.id.add_word);
        RecyclerView passages = topic.findViewById(R.id.word_add_list);
        BibleSetAdapter rows = (BibleSetAdapter) passages.getAdapter();
        // The snapshot is a copy, so it keeps the order from before the drag.
        List<PlanAddDto> before = new ArrayList<>(rows.getmDatas());
        // This is called only so the third row gets a view; findViewHolderForAdapterPosition
        // returns null for rows without one.
        row(passages, 2);
        // A fast drag: the helper moves the first row onto the third in one step.
        BibleSetTouchHelperCallback drag = new BibleSetTouchHelperCallback(rows);
        RecyclerView.ViewHolder first = passages.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = passages.findViewHolderForAdapterPosition(2);
        // onMove and then onMoved with positions 0 and 2 stand for a drag that skips a row in a
        // single step.
        drag.onMove(passages, first, third);
        drag.onMoved(passages, first, 0, third, 2, 0, 0);
        settle();
        // The two entries left must be the old first and third, so the entry deleted through row 1
        // must be the old middle one. A swap of positions 0 and 2 keeps it in place: [A,B,C]
        // becomes [C,B,A], and deleting B leaves A and C.
        PlanAddDto second = rows.getItem(1);
        tap(row(passages, 1).findViewById(R.id.img_delete));
        assertEquals(2, rows.getmDatas().size());
        assertFalse(rows.getmDatas().contains(second));
        assertTrue(rows.getmDatas().containsAll(Arrays.asList(before.get(0), before.get(2))));
    }

    /** Account 100002 opens a new topic from its group's page. */
    private NewBibleStudyThemeActivity newTopicOf100002() throws Exception {
        // 100002 is the leader, so the wait also requires the add-topic button to be visible
        // before it is tapped.
        signIn("100002");
        BibleStudyGroupDesActivity page = firstGroup(2);
        waitUntil(() -> field(page, "dto") != null && field(page, "tv_addTheme") != null
                && ((View) field(page, "tv_addTheme")).getVisibility() == View.VISIBLE);
        tap((View) field(page, "tv_addTheme"));
        return followTo(NewBibleStudyThemeActivity.class);
    }
}
