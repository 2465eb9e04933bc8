/*
 * Copies the first suggested square plan through change_plan, renaming it and cutting it to two
 * days. The stored plan is then checked: the new name, 2 days with 2 body entries, formid pointing
 * at the source plan, creator 100001, and froms 1. Switching back to the center tab must show it
 * in the account's own list.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.plan.activity.NewPlanActivity;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.activity.PlanOverSetActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSetActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.biblevip.function.plan.fragment.PlanSuggestFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class PlanCustomiseTest extends FunctionTestBase {

    @Test
    public void aSharedPlanRenamedAndShortenedBecomesMyOwn() throws Exception {
        signIn("100001");
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        tap(center, R.id.ground_text);
        RecyclerView suggested = fragment(center, PlanSuggestFragment.class).getView().findViewById(R.id.suggest_list);
        waitUntil(() -> items(suggested) == 3);
        tapItem(suggested, 0);
        OtherPlanActivity details = followTo(OtherPlanActivity.class);
        waitUntil(() -> "创造七日".equals(((TextView) details.findViewById(R.id.plan_title)).getText().toString()));

        tap(details, R.id.change_plan);
        NewPlanActivity copy = followTo(NewPlanActivity.class);
        EditText name = copy.findViewById(R.id.input_plan_name);
        // The copy form arrives prefilled with the source plan's name.
        assertEquals("创造七日", name.getText().toString());
        name.setText("创造两日");
        ((EditText) copy.findViewById(R.id.plan_day_input)).setText("2");
        tap(copy, R.id.next_step);
        PlanSetActivity days = followTo(PlanSetActivity.class);
        // The days are left unedited, yet the body must still hold one entry for each of the 2
        // days.
        tap(days, R.id.next_step);
        PlanOverSetActivity start = followTo(PlanOverSetActivity.class);
        tap(start, R.id.complete_button);

        List<JsonObject> plans = server.accounts.byId("100001").list("plan");
        waitUntil(() -> plans.size() == 1);
        JsonObject mine = plans.get(0);
        assertEquals("创造两日", mine.get("name").getAsString());
        assertEquals(2, mine.get("days").getAsInt());
        assertEquals(2, mine.getAsJsonArray("body").size());
        assertEquals("sq_creation", mine.get("formid").getAsString());
        assertEquals("100001", mine.get("cuid").getAsString());
        assertEquals(1, mine.get("froms").getAsInt()); // of another length: a plan of my own, not a join
        // The own-plan list is in the center tab, so the tab is switched before the list is read.
        tap(center, R.id.center_text);
        RecyclerView list = fragment(center, PlanCenterFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(list) == 1);
    }
}
