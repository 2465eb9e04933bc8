/*
 * Creates a one-day reading plan as 100001 through the name screen, the day grid, the passage
 * picker and the start screen. Each screen opened for a result gets its answer handed back with
 * result, innermost first. The stored plan must have book 19 chapter 1 as the first item of its
 * first day, and the plan must appear in the own-plan list.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.plan.activity.NewPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanAddActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.activity.PlanOverSetActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSetActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class PlanCreateTest extends FunctionTestBase {

    @Test
    public void createAOneDayPlanWithAPickedChapter() throws Exception {
        signIn("100001");
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        PlanCenterFragment mine = fragment(center, PlanCenterFragment.class);
        tap(mine.getView().findViewById(R.id.add_new_plan));
        NewPlanActivity create = followTo(NewPlanActivity.class);
        ((EditText) create.findViewById(R.id.input_plan_name)).setText("Psalm day");
        ((EditText) create.findViewById(R.id.plan_day_input)).setText("1");
        tap(create, R.id.next_step);
        PlanSetActivity days = followTo(PlanSetActivity.class);
        Thread.sleep(500);
        GridView grid = days.findViewById(R.id.set_grid);
        // A null view is enough for performItemClick here; the click opens the day's add screen
        // for a result.
        grid.performItemClick(null, 0, 0);
        settle();
        Intent addDay = requestOf(days);
        PlanAddActivity add = followTo(PlanAddActivity.class);
        tap(add, R.id.add_word);
        RecyclerView rows = add.findViewById(R.id.word_add_list);
        tap(row(rows, 0).findViewById(R.id.start_chapter));
        Intent pick = requestOf(add);
        HomeCatalogClassicActivity catalog = followTo(HomeCatalogClassicActivity.class);
        catalog.setGoalResult(19, 1, -1); // the chapter the reader taps: Psalm 1
        result(add, pick, catalog);
        tap(add, R.id.complete_button);
        // complete_button alone does not update the day grid; the add screen's result must be
        // handed back to days.
        result(days, addDay, add);
        tap(days, R.id.next_step);
        PlanOverSetActivity start = followTo(PlanOverSetActivity.class);
        tap(start, R.id.complete_button);
        // plans is read once and then polled, so it has to be the server's live list; a copy would
        // never reach size 1.
        List<JsonObject> plans = server.accounts.byId("100001").list("plan");
        waitUntil(() -> plans.size() == 1);
        // body[0] is the first day, and items[0] is that day's first passage.
        JsonObject item = plans.get(0).getAsJsonArray("body").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(19, item.get("fb").getAsInt());
        assertEquals(1, item.get("fc").getAsInt());
        assertEquals("Psalm day", plans.get(0).get("name").getAsString());
        RecyclerView list = mine.getView().findViewById(R.id.center_list);
        waitUntil(() -> items(list) == 1);
    }
}
