/*
 * Leader 100002 builds a topic series for group 501 from the first suggested square plan. It goes
 * through a chain of screens, each started for a result: history list, series editor, plan
 * chooser, plan detail, and per-day settings. Each result is handed back by hand with the request
 * intent captured when that screen was launched, innermost screen first. The checks read the saved
 * topics from the server: four in all, three series days on consecutive dates from today, and the
 * history list growing from one to four.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupHistoryThemeActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyThemeSActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyThemeSetActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.PlanToGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.PlanSuggestGroupFragment;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.LocalDate;

public class GroupSeriesTest extends FunctionTestBase {

    @Test
    public void theLeaderWritesATopicSeriesFromASharedPlan() throws Exception {
        signIn("100002");
        BibleStudyGroupDesActivity page = firstGroup(2);
        waitUntil(() -> field(page, "head") != null && field(page, "dto") != null);
        tap(((View) field(page, "head")).findViewById(R.id.tv_history_theme));
        BibleStudyGroupHistoryThemeActivity topics = followTo(BibleStudyGroupHistoryThemeActivity.class);
        RecyclerView list = topics.findViewById(R.id.center_list);
        // The group holds one topic before the series is added.
        waitUntil(() -> items(list) == 1);

        // A series of the days of the square plan 创造七日, from today.
        tap(topics, R.id.add_days);
        Intent add = requestOf(topics);
        NewBibleStudyThemeSActivity series = followTo(NewBibleStudyThemeSActivity.class);
        tap(series, R.id.layout_plan);
        Intent choose = requestOf(series);
        PlanToGroupActivity plans = followTo(PlanToGroupActivity.class);
        tap(plans, R.id.ground_text);
        RecyclerView suggested = fragment(plans, PlanSuggestGroupFragment.class).getView().findViewById(R.id.suggest_list);
        waitUntil(() -> items(suggested) == 3);
        tapItem(suggested, 0);
        Intent days = requestOf(plans);
        OtherPlanActivity plan = followTo(OtherPlanActivity.class);
        waitUntil(() -> "创造七日".equals(((TextView) plan.findViewById(R.id.plan_title)).getText().toString()));
        tap(plan, R.id.tv_finish); // its days 1 to 3
        // Results go back innermost first, plan to chooser and then chooser to series; the series
        // name is then filled from the chosen plan.
        result(plans, days, plan);
        result(series, choose, plans);
        assertEquals("创造七日", ((EditText) series.findViewById(R.id.input_theme_name)).getText().toString());
        tap(series, R.id.next_step);
        Intent set = requestOf(series);
        NewBibleStudyThemeSetActivity perDay = followTo(NewBibleStudyThemeSetActivity.class);
        tap(perDay, R.id.tv_finish);
        // perDay finishing marks the save as done, so the server is read only after that.
        waitUntil(perDay::isFinishing);

        // In this order, index 0 is the topic that already existed, and the three series days sit
        // at 1 to 3.
        JsonArray all = call("100002", "getFindDailyTopic", "gid", "501", "order", "1", "start", "0", "rowSize", "30").getAsJsonArray();
        assertEquals(4, all.size());
        long today = LocalDate.now().toEpochDay();
        for (int day = 1; day <= 3; day++) {
            JsonObject topic = all.get(day).getAsJsonObject();
            assertEquals("创造七日", topic.get("title").getAsString());
            // Each day is expected one calendar day after the last: day 1 falls on today and day 3
            // on today plus 2.
            assertEquals(today + day - 1, topic.get("topicDay").getAsLong());
        }
        // bibles holds a JSON array stored as a string, so it is parsed before fb is read from the
        // third series day's first passage.
        JsonObject psalm = JsonParser.parseString(all.get(3).getAsJsonObject().get("bibles").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(19, psalm.get("fb").getAsInt());
        // Handing results back to series and then to topics is what makes the history list reload
        // and reach 4.
        result(series, set, perDay);
        result(topics, add, series);
        waitUntil(() -> items(list) == 4);
    }
}
