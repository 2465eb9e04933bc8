/*
 * Restarts two archived plans, one from its row in the history list and one from its own page. It
 * then checks in the stub server's account data that each restart adds a new running plan. The
 * plans are edited in that data before any screen opens, and the plan center's current list is
 * watched as it grows from none to one to two.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.plan.activity.HistoryPlanActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

public class PlanRestartTest extends FunctionTestBase {

    @Test
    public void restartArchivedPlansFromTheHistoryListAndFromAPlansPage() throws Exception {
        signIn("100001");
        // Archived one day ago, p100001_a is the most recent, so it is the first history row;
        // p100001_b, archived two days ago, is the second item.
        archived(planBegun(9, 2), "p100001_a", 1);
        archived(planBegun(9, 2), "p100001_b", 2);
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        PlanCenterFragment mine = fragment(center, PlanCenterFragment.class);
        // The list of running plans, watched below as each restart lands.
        RecyclerView current = mine.getView().findViewById(R.id.center_list);
        tap(mine.getView().findViewById(R.id.history_plan));
        HistoryPlanActivity history = followTo(HistoryPlanActivity.class);
        RecyclerView past = history.findViewById(R.id.history_list);
        waitUntil(() -> items(past) == 2);

        // The last archived first: restart it from its row.
        tap(row(past, 1).findViewById(R.id.card_text));
        confirm();
        waitUntil(() -> restarted("p100001_a") != null);
        waitUntil(() -> items(current) == 1);

        // The other one from its page.
        tapItem(past, 1);
        MyPlanUpActivity page = followTo(MyPlanUpActivity.class);
        Thread.sleep(1100); // the button takes one tap a second
        tap(page, R.id.start_plan_button);
        waitUntil(() -> restarted("p100001_b") != null);
        waitUntil(() -> items(current) == 2);
        // Four plans: both archived ones stay, plus one restarted copy of each.
        assertEquals(4, server.accounts.byId("100001").list("plan").size());
    }

    /** Archives a plan begun earlier, as of days ago. */
    private static void archived(JsonObject plan, String planid, int daysAgo) {
        plan.addProperty("planid", planid);
        plan.addProperty("history", true);
        // The L suffix keeps the product a long; one day is 86,400,000 ms.
        plan.addProperty("endTime", System.currentTimeMillis() - daysAgo * 86400000L);
        // A recorded day on the archived plan, so the empty records asserted in restarted show
        // that a restart does not carry them over.
        plan.add("records", stubserver.StubServer.obj("d1", stubserver.StubServer.obj("f", 0, "time", 0)));
    }

    /** The plan restarted from the archived one: begun today, nothing read yet. */
    private JsonObject restarted(String from) {
        List<JsonObject> plans = server.accounts.byId("100001").list("plan");
        for (JsonObject p : plans) {
            // Matched by formid, the id of the archived plan it came from, and by history being
            // false, so the archived original itself never matches.
            if (from.equals(p.get("formid").getAsString()) && !p.get("history").getAsBoolean()) {
                LocalDate start = Instant.ofEpochMilli(p.get("startTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
                assertEquals(LocalDate.now(), start);
                assertEquals(0, p.getAsJsonObject("records").size());
                return p;
            }
        }
        // Null until the copy exists, which keeps the waitUntil callers polling.
        return null;
    }
}
