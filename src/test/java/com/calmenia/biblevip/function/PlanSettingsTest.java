/*
 * Walks one plan through its settings screen in order: share it to the square, rename it, count
 * today as read, shorten it by a day, and archive it. Each change is checked in the stub server's
 * account data. The test then opens the history list to find the archived plan, and the collection
 * list to remove a plan collected beforehand. Screens opened for a result are captured with
 * requestOf and answered back with result, so the settings screen sees each step finish.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.plan.activity.AdjustPlanTimeActivity;
import com.calmenia.biblevip.function.plan.activity.HistoryPlanActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanSetActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCollectionActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSetActivity;
import com.calmenia.biblevip.function.plan.activity.ResetPlanAllActivity;
import com.calmenia.biblevip.function.plan.activity.ResetPlanBaseActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class PlanSettingsTest extends FunctionTestBase {

    @Test
    public void shareRenameAdjustShortenArchiveThenHistoryAndCollected() throws Exception {
        signIn("100001");
        JsonObject plan = planBegun(1, 0);
        // The server's live list, so adding to it here seeds the collection, and emptying it later
        // shows up here.
        List<JsonObject> collected = server.accounts.byId("100001").list("plancollect");
        collected.add(stubserver.StubServer.obj("planid", "sq_light"));
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        PlanCenterFragment mine = fragment(center, PlanCenterFragment.class);
        RecyclerView list = mine.getView().findViewById(R.id.center_list);
        waitUntil(() -> items(list) == 1);
        tapItem(list, 0);
        MyPlanUpActivity days = followTo(MyPlanUpActivity.class);
        passTime(200);
        Thread.sleep(1500); // the screen takes no taps on its settings in its first 1.5 s
        tap(days, R.id.plan_set);
        MyPlanSetActivity settings = followTo(MyPlanSetActivity.class);

        tap(settings, R.id.share_to_square);
        // Sharing is seen on the server as the plan's opens field becoming 1.
        waitUntil(() -> plan.get("opens").getAsInt() == 1);

        tap(settings, R.id.set_plan_base_info);
        Intent rename = requestOf(settings);
        ResetPlanBaseActivity base = followTo(ResetPlanBaseActivity.class);
        ((EditText) base.findViewById(R.id.input_plan_name)).setText("Genesis and Psalm");
        tap(base, R.id.next_step);
        waitUntil(() -> "Genesis and Psalm".equals(plan.get("name").getAsString()));
        result(settings, rename, base);

        // Today (day 2) counts as read too: the start moves a day back, day 2 is recorded.
        tap(settings, R.id.set_plan_time);
        Intent adjust = requestOf(settings);
        AdjustPlanTimeActivity time = followTo(AdjustPlanTimeActivity.class);
        long before = plan.get("startTime").getAsLong();
        tap(time, R.id.plus_day);
        tap(time, R.id.complete_button);
        waitUntil(() -> plan.getAsJsonObject("records").has("d2"));
        // The start must move back one day, 86,400,000 ms, within an hour either way.
        assertEquals(before - 86400000L, plan.get("startTime").getAsLong(), 3600000L);
        result(settings, adjust, time);

        // Shorter by a day.
        tap(settings, R.id.set_plan_base);
        ResetPlanAllActivity length = followTo(ResetPlanAllActivity.class);
        ((EditText) length.findViewById(R.id.plan_day_input)).setText("2");
        tap(length, R.id.next_step);
        PlanSetActivity edit = followTo(PlanSetActivity.class);
        // Confirms the shortened plan as it stands, which is what the following wait sees reach
        // the server.
        tap(edit, R.id.next_step);
        waitUntil(() -> plan.get("days").getAsInt() == 2 && plan.getAsJsonArray("body").size() == 2);

        tap(settings, R.id.move_to_history);
        confirm();
        waitUntil(() -> plan.get("history").getAsBoolean());

        // The plan center fragment is still alive behind the settings screens, so its history
        // button is tapped directly.
        tap(mine.getView().findViewById(R.id.history_plan));
        HistoryPlanActivity history = followTo(HistoryPlanActivity.class);
        RecyclerView past = history.findViewById(R.id.history_list);
        waitUntil(() -> items(past) == 1);

        Thread.sleep(1500); // the list's buttons take one tap in 1.5 s
        tap(mine.getView().findViewById(R.id.collect_plan));
        PlanCollectionActivity kept = followTo(PlanCollectionActivity.class);
        RecyclerView plans = kept.findViewById(R.id.collect_list);
        waitUntil(() -> items(plans) == 1);
        // Row 1 is the first collected plan; cancelling asks for confirmation.
        tap(row(plans, 1).findViewById(R.id.cancel_collect));
        confirm();
        waitUntil(() -> collected.isEmpty() && items(plans) == 0);
    }
}
