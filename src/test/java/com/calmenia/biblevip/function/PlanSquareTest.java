/*
 * Exercises the plan square against the stub server: browsing its suggested, hot, latest and
 * category lists, filtering by name, and collecting a shared plan and joining it from a chosen
 * start day. Other tests cover a category refresh that fails and then succeeds, plans joined while
 * signed out and saved to the account one at a time, and a double tap on the join button. Lists
 * are found inside the fragments of the plan center. The server's account lists are read directly
 * to check what was stored.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.plan.activity.JoinPlanStartActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanHotFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanJoinDatePageFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanLatestFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanSortFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanSuggestFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.utils.URLPre;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

public class PlanSquareTest extends FunctionTestBase {

    @Test
    public void browseTheSquareCollectAndJoinFromAChosenDay() throws Exception {
        signIn("100001");
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        // Switches the plan center to the square, where the suggested list loads.
        tap(center, R.id.ground_text);
        RecyclerView suggested = fragment(center, PlanSuggestFragment.class).getView().findViewById(R.id.suggest_list);
        // Each of the suggested, hot and latest lists is expected to hold three plans.
        waitUntil(() -> items(suggested) == 3);
        tap(center, R.id.hot_group);
        RecyclerView hot = fragment(center, PlanHotFragment.class).getView().findViewById(R.id.suggest_list);
        waitUntil(() -> items(hot) == 3);
        assertEquals("光中行走", title(hot, 0));
        tap(center, R.id.latest_group);
        RecyclerView latest = fragment(center, PlanLatestFragment.class).getView().findViewById(R.id.suggest_list);
        waitUntil(() -> items(latest) == 3);
        assertEquals("一日一诗", title(latest, 0));
        // By category: two sections; the first one in full.
        tap(center, R.id.sort_plan);
        RecyclerView categories = fragment(center, PlanSortFragment.class).getView().findViewById(R.id.sort_list);
        waitUntil(() -> items(categories) == 2);
        // Row 1 holds the first section; its show-all opens that section alone, with its two
        // plans.
        tap(row(categories, 1).findViewById(R.id.show_all));
        PlanSortAfterActivity category = followTo(PlanSortAfterActivity.class);
        RecyclerView inCategory = category.findViewById(R.id.plan_list);
        waitUntil(() -> items(inCategory) == 2);
        // Filtered by name.
        tap(center, R.id.screen_plan);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_edit)).setText("光");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        PlanSortAfterActivity filtered = followTo(PlanSortAfterActivity.class);
        RecyclerView found = filtered.findViewById(R.id.plan_list);
        waitUntil(() -> items(found) == 1);

        // A shared plan's details; collect it; join it from the day after tomorrow.
        tapItem(suggested, 0);
        OtherPlanActivity details = followTo(OtherPlanActivity.class);
        waitUntil(() -> "创造七日".equals(((TextView) details.findViewById(R.id.plan_title)).getText().toString()));
        tap(details, R.id.collect_plan);
        List<JsonObject> collected = server.accounts.byId("100001").list("plancollect");
        // Collecting is seen on the server as one entry in the account's plancollect list.
        waitUntil(() -> collected.size() == 1);
        tap(details, R.id.start_plan);
        JoinPlanStartActivity join = followTo(JoinPlanStartActivity.class);
        Calendar start = Calendar.getInstance();
        // Two days after today, the start date the join calendar is tapped to.
        start.add(Calendar.DATE, 2);
        pickDay(join, start);
        tap(join, R.id.complete_button);
        List<JsonObject> plans = server.accounts.byId("100001").list("plan");
        waitUntil(() -> plans.size() == 1);
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(plans.get(0).get("startTime").getAsLong());
        // Only the day of the year is compared, so the time of day stored with the start does not
        // matter.
        assertEquals(start.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        // The joined plan records the square plan it came from in formid.
        assertEquals("sq_creation", plans.get(0).get("formid").getAsString());
        // It shows among my plans.
        tap(center, R.id.center_text);
        RecyclerView mine = fragment(center, PlanCenterFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(mine) == 1);
    }

    @Test
    public void aCategoryRefreshThatFailsOfflineLetsTheNextOneLoad() throws Exception {
        // Not signed in: the category list loads without an account.
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        tap(center, R.id.sort_plan);
        LRecyclerView categories = fragment(center, PlanSortFragment.class).getView().findViewById(R.id.sort_list);
        waitUntil(() -> items(categories) == 2);
        // Pulled while offline, then pulled again once back online: the second pull asks the server.
        URLPre.saveOtherHost("http://127.0.0.1:9");
        categories.refresh();
        URLPre.saveOtherHost(server.url());
        // How many times the stub has been asked for the categories so far.
        long asked = server.requested.stream().filter(StubServer.path("findPlanGroup")::equals).count();
        // Refreshes again on each poll until the stub sees a new request, which happens only if
        // the failed pull has not left the list stuck.
        waitUntil(() -> {
            categories.refresh();
            return server.requested.stream().filter(StubServer.path("findPlanGroup")::equals).count() > asked;
        });
    }

    @Test
    public void plansJoinedSignedOutGoToTheAccountAtEachSave() throws Exception {
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        PlanCenterFragment mine = fragment(center, PlanCenterFragment.class);
        LRecyclerView myPlans = mine.getView().findViewById(R.id.center_list);
        View unsaved = mine.getView().findViewById(R.id.un_save_container);
        List<JsonObject> plans = server.accounts.byId("100001").list("plan");
        // Two rounds, each joining a different square plan while signed out and then saving it.
        for (int n = 1; n <= 2; n++) {
            // A square plan joined signed out, then saved to the account once signed in.
            PersonPre.saveUserId("");
            tap(center, R.id.ground_text);
            RecyclerView suggested = fragment(center, PlanSuggestFragment.class).getView().findViewById(R.id.suggest_list);
            waitUntil(() -> items(suggested) == 3);
            tapItem(suggested, n - 1);
            OtherPlanActivity details = followTo(OtherPlanActivity.class);
            // myPlanDto is set once the details have loaded, so start_plan has a plan to join.
            waitUntil(() -> field(details, "myPlanDto") != null);
            tap(details, R.id.start_plan);
            tap(followTo(JoinPlanStartActivity.class), R.id.complete_button);
            // Joining opens the plan's days screen; closing it returns to the plan center.
            followTo(MyPlanUpActivity.class).finish();
            signIn("100001");
            myPlans.refresh();
            // The unsaved banner shows once the list knows of a plan kept only on the phone.
            waitUntil(() -> unsaved.getVisibility() == View.VISIBLE);
            Thread.sleep(1500); // the list's guard against quick taps
            tap(mine.getView().findViewById(R.id.save_local));
            // A final copy of n for the lambda.
            int saved = n;
            // The account holds n plans after round n: each save adds only the new plan, and the
            // banner hides again.
            waitUntil(() -> plans.size() == saved && unsaved.getVisibility() == View.GONE);
        }
    }

    @Test
    public void aQuickSecondTapOnCompleteJoinsThePlanOnce() throws Exception {
        signIn("100001");
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        tap(center, R.id.ground_text);
        RecyclerView suggested = fragment(center, PlanSuggestFragment.class).getView().findViewById(R.id.suggest_list);
        waitUntil(() -> items(suggested) == 3);
        tapItem(suggested, 0);
        OtherPlanActivity details = followTo(OtherPlanActivity.class);
        waitUntil(() -> "创造七日".equals(((TextView) details.findViewById(R.id.plan_title)).getText().toString()));
        tap(details, R.id.start_plan);
        JoinPlanStartActivity join = followTo(JoinPlanStartActivity.class);
        // A second tap before the server answers the first (the view library drops one within 300 ms).
        join.findViewById(R.id.complete_button).performClick();
        Thread.sleep(400);
        join.findViewById(R.id.complete_button).performClick();
        waitUntil(join::isFinishing);
        settle();
        // The account holds one plan even though both clicks got through.
        assertEquals(1, server.accounts.byId("100001").list("plan").size());
    }

    private static String title(RecyclerView list, int i) {
        // Row positions run one ahead of item indexes, so item i sits at row i + 1.
        return ((TextView) row(list, i + 1).findViewById(R.id.plan_name)).getText().toString();
    }

    /** Taps the day in the join calendar, as a user does. */
    private void pickDay(JoinPlanStartActivity join, Calendar day) throws InterruptedException {
        // Searches each month page of the join calendar for the cell with that year, month and
        // date and clicks it; throws if no page holds it.
        for (PlanJoinDatePageFragment page : join.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlanJoinDatePageFragment).map(f -> (PlanJoinDatePageFragment) f)
                .toArray(PlanJoinDatePageFragment[]::new)) {
            GridView grid = page.getView().findViewById(R.id.date_grid);
            ListAdapter cells = grid.getAdapter();
            for (int i = 0; i < cells.getCount(); i++) {
                DateChooseDto cell = (DateChooseDto) cells.getItem(i);
                // The cells count months from 1, Calendar from 0.
                if (cell.getYear() == day.get(Calendar.YEAR) && cell.getMonth() == day.get(Calendar.MONTH) + 1
                        && cell.getDate() == day.get(Calendar.DATE)) {
                    // Clicks through the grid's item listener, with no view and the position as
                    // the id.
                    grid.performItemClick(null, i, i);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no such day");
    }
}
