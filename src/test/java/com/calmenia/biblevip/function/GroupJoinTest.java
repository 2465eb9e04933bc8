/*
 * reader01 joins the open group from the square and applies to a closed one found by searching,
 * then reader02's list is checked to reload after a failed pull. Applications are read back from
 * the server through call, as group 502's leader reader02 sees them. The joined group's page is
 * finished so that the groups screen can be resumed and its list of the reader's groups checked.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.JoinInBibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupTab2Fragment;
import com.calmenia.biblevip.view.SearchView;
import com.calmenia.httplib.utils.URLPre;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.gson.JsonArray;

import org.junit.Test;

public class GroupJoinTest extends FunctionTestBase {

    @Test
    public void joinAnOpenGroupFromTheSquareAndApplyToAClosedOneFoundBySearch() throws Exception {
        signIn("100001");
        BibleStudyGroupActivity groups = open(functionTab(), R.id.bible_check, BibleStudyGroupActivity.class);
        tap(groups, R.id.ground_text);
        RecyclerView square = fragment(groups, BibleStudyGroupTab2Fragment.class).getView().findViewById(R.id.data_list);
        // Two groups on the square; tapItem(square, 0) taps row 1, past the refresh header.
        waitUntil(() -> items(square) == 2);
        tapItem(square, 0);
        BibleStudyGroupIntroduceActivity intro = followTo(BibleStudyGroupIntroduceActivity.class);
        waitUntil(() -> "晨光读经组".equals(((TextView) intro.findViewById(R.id.tv_name)).getText().toString()));
        Thread.sleep(600);
        tap(intro, R.id.btn_join);
        confirm(); // joined at once: enter the group
        BibleStudyGroupDesActivity page = followTo(BibleStudyGroupDesActivity.class);
        waitUntil(() -> field(page, "dto") != null);
        // Finishing the group page leaves the groups screen beneath, which backTo brings back at
        // the end.
        page.finish();

        // The closed group, found by name, takes an application.
        RecyclerView mine = fragment(groups, BibleStudyGroupFragment.class).getView().findViewById(R.id.center_list);
        // history_plan on the reader's own tab opens the search screen.
        tap(fragment(groups, BibleStudyGroupFragment.class).getView().findViewById(R.id.history_plan));
        JoinInBibleStudyGroupActivity search = followTo(JoinInBibleStudyGroupActivity.class);
        SearchView box = search.findViewById(R.id.view_search);
        box.getSearch_edit().setText("诗篇");
        tap(search.findViewById(R.id.search_text));
        RecyclerView found = search.findViewById(R.id.group_list);
        // One group matches the search word: the closed one.
        waitUntil(() -> items(found) == 1);
        tapItem(found, 0);
        BibleStudyGroupIntroduceActivity closed = followTo(BibleStudyGroupIntroduceActivity.class);
        waitUntil(() -> closed.findViewById(R.id.btn_join).getVisibility() == android.view.View.VISIBLE);
        // Not yet a member: the button says what it does.
        assertEquals(app.getString(R.string.function_join_group), ((TextView) closed.findViewById(R.id.btn_join)).getText().toString());
        Thread.sleep(600);
        tap(closed, R.id.btn_join);
        // For this group the join button opens a box for the reason, kept in the fields
        // commentEdit and postComment.
        EditText why = field(closed, "commentEdit");
        why.setText("想一起读诗篇");
        tap((android.view.View) field(closed, "postComment"));
        // The application shows up in group 502's waiting list, with the reason as its applybody.
        waitUntil(() -> waiting().size() == 1);
        assertEquals("想一起读诗篇", waiting().get(0).getAsJsonObject().get("applybody").getAsString());
        // The open group is among mine.
        backTo(groups);
        // Only the open group is among reader01's groups; the application to the closed one adds
        // none.
        waitUntil(() -> items(mine) == 1);
    }

    @Test
    public void aPullThatFailsEndsSoTheNextPullReloads() throws Exception {
        signIn("100002");
        BibleStudyGroupActivity groups = open(functionTab(), R.id.bible_check, BibleStudyGroupActivity.class);
        LRecyclerView mine = fragment(groups, BibleStudyGroupFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(mine) == 2);
        URLPre.saveOtherHost("http://127.0.0.1:9"); // no network
        mine.refresh();
        // The pull has ended once the list's refreshing field is false again, though it failed.
        waitUntil(() -> !(boolean) field(mine, "refreshing"));
        URLPre.saveOtherHost(server.url());
        // With the server back, the next pull must send a new request, counted against those made
        // so far, and list both groups again.
        int asked = server.requested.size();
        mine.refresh();
        waitUntil(() -> server.requested.size() > asked && !(boolean) field(mine, "refreshing"));
        assertEquals(2, items(mine));
    }

    /** The applications waiting in group 502, as its leader reader02 sees them. */
    private JsonArray waiting() {
        // Asked as reader02 for up to 30 members with an empty keyword; the answer's members array
        // is returned.
        return call("100002", "getFindMembers", "gid", "502", "flag", "2", "keyword", "", "start", "0", "rowSize", "30")
                .getAsJsonObject().getAsJsonArray("members");
    }
}
