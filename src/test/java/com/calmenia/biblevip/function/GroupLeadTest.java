/*
 * Drives the study-group screens end to end against the stub server. In the first test, one
 * account creates a private group tied to a three-level place, admits an applicant, posts a
 * notice, opens the invite card and the statistics, and then hands the group over before leaving.
 * Each UI step is checked against what call reads back from the server, so the assertions see what
 * the app sent and not only what it shows. Later screens are reached by taps on screens that
 * earlier steps left open, so the steps must run in order. The second test checks that the
 * not-checked-in statistics list appends its next page only once, even when the scroll goes idle
 * twice before that page arrives.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupAnnouncementActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupMemberToglActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupShareActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupStatisticsActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupMemberActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupTeamMemberFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import stubserver.Accounts;

public class GroupLeadTest extends FunctionTestBase {

    @Test
    public void createAGroupInAPlaceThenLeadIt() throws Exception {
        signIn("100001");
        // R.id.bible_check on the function tab opens the group list; the fragment fetched next
        // holds the account's own groups.
        BibleStudyGroupActivity groups = open(functionTab(), R.id.bible_check, BibleStudyGroupActivity.class);
        BibleStudyGroupFragment mineTab = fragment(groups, BibleStudyGroupFragment.class);
        tap(mineTab.getView().findViewById(R.id.add_new_group));
        NewBibleStudyGroupActivity create = followTo(NewBibleStudyGroupActivity.class);
        ((EditText) create.findViewById(R.id.input_group_name)).setText("约翰福音小组");
        ((EditText) create.findViewById(R.id.input_group_introduction)).setText("每周读约翰福音。");
        // The group is created closed; the later check that opened is 0 depends on this tap.
        tap(create, R.id.private_text);
        // The place, level by level: 中国, 北京, 海淀.
        place(create, "中国", "北京", "海淀");
        tap(create, R.id.complete_set);
        backTo(groups);
        RecyclerView mine = mineTab.getView().findViewById(R.id.center_list);
        // The test waits for the list rather than the server, so the create round trip has
        // finished before the server is queried.
        waitUntil(() -> items(mine) == 1);
        JsonObject made = call("100001", "getBibleStudyGroup", "start", "0", "rowSize", "30").getAsJsonArray().get(0).getAsJsonObject();
        String gid = made.get("gid").getAsString();
        // A roles value of 2 is the leader role, as GroupRolesTest defines it.
        assertEquals(2, made.get("roles").getAsInt());
        JsonObject about = call("100001", "getGet", "gid", gid).getAsJsonObject();
        assertEquals("海淀", about.get("city").getAsString());
        assertEquals(0, about.get("opened").getAsInt());

        // reader02 applies; the leader lets them in from the member list.
        call("100002", "postApply", "gid", gid, "nickname", "reader02", "body", "我也想读");
        tap(row(mine, 1));
        BibleStudyGroupDesActivity page = followTo(BibleStudyGroupDesActivity.class);
        // head and dto are filled only after the page has loaded; tapping into head before both
        // are set would hit null.
        waitUntil(() -> field(page, "head") != null && field(page, "dto") != null);
        tap(((View) field(page, "head")).findViewById(R.id.layout_member));
        BibleStudyGroupMemberActivity members = followTo(BibleStudyGroupMemberActivity.class);
        // The loop that follows picks, among the member fragments, the one whose type field is 2,
        // which this test uses as the pending-applications list.
        tap(members, R.id.layout_pending_review);
        BibleStudyGroupTeamMemberFragment applications = null;
        for (Fragment f : members.getSupportFragmentManager().getFragments()) {
            if (f instanceof BibleStudyGroupTeamMemberFragment && (int) field(f, "type") == 2) applications = (BibleStudyGroupTeamMemberFragment) f;
        }
        RecyclerView waiting = field(applications, "recycler_member");
        waitUntil(() -> waiting.getAdapter() != null && waiting.getAdapter().getItemCount() == 1);
        // tv_yes only opens a confirm dialog; the approval reaches the server after tv_confirm is
        // tapped.
        tap(row(waiting, 0).findViewById(R.id.tv_yes));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // getCheck for 100002 becoming 1 is the server-side sign that the applicant was admitted.
        waitUntil(() -> call("100002", "getCheck", "gid", gid).getAsInt() == 1);
        // The member screen is finished by hand so that backTo can land on the group page.
        members.finish();
        backTo(page);

        // The announcement.
        View head = field(page, "head");
        tap(head.findViewById(R.id.tv_announcement));
        BibleStudyGroupAnnouncementActivity notice = followTo(BibleStudyGroupAnnouncementActivity.class);
        ((EditText) notice.findViewById(R.id.edit_idea)).setText("周三晚上一起读第一章。");
        tap(notice, R.id.tv_apple);
        waitUntil(() -> "周三晚上一起读第一章。".equals(call("100001", "getGet", "gid", gid).getAsJsonObject().get("notice").getAsString()));

        // The invite card carries a QR code of the group's link.
        Thread.sleep(600);
        // The 600 ms pauses before each tap on page keep taps more than half a second apart,
        // matching the one-tap-per-half-second note in OriginalTest.
        tap(page, R.id.layout_share);
        BibleStudyGroupShareActivity invite = followTo(BibleStudyGroupShareActivity.class);
        ImageView qr = field(invite, "scanQr");
        // Only the presence of a generated bitmap is checked, not what the QR code encodes.
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        // The statistics of the day: one of two members checked in? None yet.
        Thread.sleep(600);
        // layout_set opens a dialog whose entries lead to the statistics screen and, further on,
        // to leaving the group.
        tap(page, R.id.layout_set);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_statistics));
        BibleStudyGroupStatisticsActivity stats = followTo(BibleStudyGroupStatisticsActivity.class);
        RecyclerView days = stats.findViewById(R.id.recycler_datacount);
        // Only the presence of at least one day row is checked; the counts themselves are not
        // compared.
        waitUntil(() -> days.getAdapter() != null && days.getAdapter().getItemCount() > 0);

        // Leaving: the leader hands the group to reader02 first.
        Thread.sleep(600);
        tap(page, R.id.layout_set);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_leave_the_group));
        // Two dialogs come in turn: the first agrees to leave, and the second, as noted on the
        // next call, chooses to hand the group over.
        confirm();
        confirm(); // hand over
        BibleStudyGroupMemberToglActivity heir = followTo(BibleStudyGroupMemberToglActivity.class);
        RecyclerView candidates = heir.findViewById(R.id.recycler_member);
        // Exactly one candidate is expected, because reader02 is the only other member.
        waitUntil(() -> candidates.getAdapter() != null && candidates.getAdapter().getItemCount() == 1);
        tap(row(candidates, 0));
        confirm();
        // After the handover, reader02 must hold roles 2, and the former leader drops to 0, the
        // plain-member value.
        waitUntil(() -> call("100002", "getBibleStudyMember", "gid", gid).getAsJsonObject().get("roles").getAsInt() == 2);
        assertEquals(0, call("100001", "getBibleStudyMember", "gid", gid).getAsJsonObject().get("roles").getAsInt());
    }

    @Test
    public void aSecondStopOfTheScrollWhileAPageLoadsAddsItsRowsOnce() throws Exception {
        // Thirty readers join the open group 501: with its leader, 31 not checked in today.
        for (int i = 0; i < 30; i++) call("100001", "getPostV2SignUp", "uid", "joiner" + i, "pwd", "x");
        for (Accounts.User u : server.accounts.all()) {
            if (u.info.get("nickName").getAsString().startsWith("joiner")) call(u.id(), "postApply", "gid", "501", "body", "");
        }
        signIn("100002");
        BibleStudyGroupDesActivity page = firstGroup(2);
        waitUntil(() -> field(page, "head") != null && field(page, "dto") != null);
        Thread.sleep(600);
        tap(page, R.id.layout_set);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layout_statistics));
        BibleStudyGroupStatisticsActivity stats = followTo(BibleStudyGroupStatisticsActivity.class);
        // The fragment tagged wdk holds the not-checked-in list inside the statistics screen.
        RecyclerView notIn = stats.getSupportFragmentManager().findFragmentByTag("wdk").getView().findViewById(R.id.start_page_select);
        // The first page holds 30 rows; with 31 people in all, the next page holds exactly one
        // row.
        waitUntil(() -> shown(notIn) == 30);
        // The reader scrolls and stops twice before the next page comes.
        Method scrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        // setScrollState is not public in RecyclerView, so it is reached by reflection; each
        // DRAGGING-then-IDLE pair makes scroll listeners see the scroll come to rest.
        scrollState.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            scrollState.invoke(notIn, RecyclerView.SCROLL_STATE_DRAGGING);
            scrollState.invoke(notIn, RecyclerView.SCROLL_STATE_IDLE);
        }
        // Waiting for more than 30 rows shows that the next page has arrived; settle then lets any
        // second load finish too.
        waitUntil(() -> shown(notIn) > 30);
        settle();
        // 31 is 30 plus the one extra row; a second idle that appended the page again would give
        // 32.
        assertEquals(31, shown(notIn));
    }

    /** The rows a statistics list holds. */
    private static int shown(RecyclerView list) {
        // Counts the adapter's backing data list rather than getItemCount. The cast assumes every
        // list passed in uses a CommonRecyclerAdapter.
        return ((CommonRecyclerAdapter<?>) list.getAdapter()).getmDatas().size();
    }
}
