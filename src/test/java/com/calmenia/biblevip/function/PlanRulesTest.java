/*
 * Checks how the days screen of a plan rates each day card and which day it opens, using plans set
 * up in the stub server's data with days recorded or not. Each test opens the plan through
 * openThePlan and reads the cards' states through statues. The last test also moves the plan's
 * current day back in the settings and checks which records are left on the server.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.function.plan.activity.AdjustPlanTimeActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanSetActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.httplib.dto.PlanSetCardDto;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The day rules of a plan: which day is today, which days were read, late or missed. */
public class PlanRulesTest extends FunctionTestBase {

    @Test
    public void daysBeforeTodayAreReadLateOrMissed() throws Exception {
        JsonObject plan = planBegun(2, 2);
        // Only d1 has a record, with f 1, so the cards read 1 (late) for it, -1 (missed) for day 2
        // and 2 (to read) for day 3.
        plan.getAsJsonObject("records").add("d1", stubserver.StubServer.obj("f", 1, "time", System.currentTimeMillis()));
        assertEquals(Arrays.asList(1, -1, 2), statues(openThePlan()));
    }

    @Test
    public void aPlanPastItsLastDayHasNoTodayAndReadsItsLastDay() throws Exception {
        planBegun(5, 2);
        MyPlanUpActivity days = openThePlan();
        // With no today among the cards, every day shows as missed; the start button then opens
        // day 3, the last one.
        assertEquals(Arrays.asList(-1, -1, -1), statues(days));
        Thread.sleep(1100); // the button takes one tap a second
        tap(days, R.id.start_plan_button);
        // The intent the tap started, read from the shadow application.
        Intent read = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(3, read.getIntExtra("extraDay", -1));
    }

    @Test
    public void movingTheCurrentDayBackDropsTheLaterRecords() throws Exception {
        JsonObject plan = planBegun(2, 0);
        for (String d : new String[]{"d1", "d2", "d3"}) {
            plan.getAsJsonObject("records").add(d, stubserver.StubServer.obj("f", 0, "time", System.currentTimeMillis()));
        }
        MyPlanUpActivity days = openThePlan();
        // Waits past the 1.5 s in which the screen ignores taps on its settings.
        Thread.sleep(1600);
        tap(days, R.id.plan_set);
        MyPlanSetActivity settings = followTo(MyPlanSetActivity.class);
        tap(settings, R.id.set_plan_time);
        AdjustPlanTimeActivity time = followTo(AdjustPlanTimeActivity.class);
        tap(time, R.id.minus_day);
        tap(time, R.id.complete_button);
        // Moving the current day back by one drops d2 and d3 and keeps d1, as the next assertion
        // checks.
        waitUntil(() -> plan.getAsJsonObject("records").size() == 1);
        assertEquals(new ArrayList<>(Arrays.asList("d1")), new ArrayList<>(plan.getAsJsonObject("records").keySet()));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(plan.get("startTime").getAsLong());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The start moves to yesterday; only the day of the year is compared, not the time.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    }

    private MyPlanUpActivity openThePlan() throws Exception {
        signIn("100001");
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        RecyclerView mine = fragment(center, PlanCenterFragment.class).getView().findViewById(R.id.center_list);
        // The signed-in account holds just the one plan, so it is item 0.
        waitUntil(() -> items(mine) == 1);
        tapItem(mine, 0);
        MyPlanUpActivity days = followTo(MyPlanUpActivity.class);
        passTime(200);
        return days;
    }

    /** Each day card's state: 0 read, 1 read late, -1 missed, 2 to read. */
    @SuppressWarnings("unchecked")
    private static List<Integer> statues(MyPlanUpActivity days) {
        List<Integer> statues = new ArrayList<>();
        RecyclerView cards = days.findViewById(R.id.date_simple_list);
        for (PlanSetCardDto card : ((BaseAdapter<PlanSetCardDto>) cards.getAdapter()).getDataList()) statues.add(card.getStatue());
        return statues;
    }
}
