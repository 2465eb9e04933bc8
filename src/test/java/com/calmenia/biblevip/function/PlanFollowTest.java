/*
 * Follows a plan already begun for 100001, built by planBegun(1, 2), whose day cards show a missed
 * day followed by today. The first test plays today's text through the shadowed speech engine,
 * recites it, and marks it done; it then checks the server record d2 and that today's card turns
 * 0. The second test seeds d2 as already done and checks that the done button leaves the record
 * and the screen unchanged. The plan JsonObject is read after UI actions, so it is the server's
 * live record, not a snapshot.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.function.plan.activity.StartReadPlanActivity;
import com.calmenia.biblevip.function.plan.activity.StartRecitePlanActivity;
import com.calmenia.biblevip.function.plan.fragment.PlanCenterFragment;
import com.calmenia.httplib.dto.PlanSetCardDto;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import stubserver.StubServer;

public class PlanFollowTest extends FunctionTestBase {

    @Test
    public void followTheDaysReadTodayAndMarkItDone() throws Exception {
        signIn("100001");
        JsonObject plan = planBegun(1, 2);
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        RecyclerView mine = fragment(center, PlanCenterFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(mine) == 1);
        tapItem(mine, 0);
        MyPlanUpActivity days = followTo(MyPlanUpActivity.class);
        passTime(200);
        RecyclerView cards = days.findViewById(R.id.date_simple_list);
        // Three cards are expected; the first two are checked below.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        List<PlanSetCardDto> card = ((BaseAdapter<PlanSetCardDto>) cards.getAdapter()).getDataList();
        assertEquals(-1, card.get(0).getStatue()); // missed
        assertEquals(2, card.get(1).getStatue());  // today, to read

        tap(days, R.id.start_plan_button);
        Intent read = requestOf(days);
        StartReadPlanActivity today = followTo(StartReadPlanActivity.class);
        RecyclerView verses = today.findViewById(R.id.plan_play_list);
        waitUntil(() -> verses.getAdapter() != null && verses.getAdapter().getItemCount() > 0);
        // The phone's speech engine comes up; play reads the day aloud with it.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine reports its init only when told to, so onInit(SUCCESS) is called by
        // hand before play is asked to speak.
        Shadows.shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tap(today, R.id.plan_set);
        // voiceChoosePop is a private field of the activity, read by reflection after plan_set has
        // opened it.
        java.lang.reflect.Field voices = StartReadPlanActivity.class.getDeclaredField("voiceChoosePop");
        voices.setAccessible(true);
        AdapterView<?> choice = ((PopupWindow) voices.get(today)).getContentView().findViewById(R.id.voice_list);
        int speech = 0; // the first entry past the header: speech, as no recorded voice reads this text
        while (choice.getAdapter().getItem(speech) == null) speech++;
        choice.performItemClick(null, speech, speech);
        settle();
        assertEquals("Thus the heavens and the earth were finished, and all the host of them.",
                Shadows.shadowOf(engine).getSpokenTextList().get(0));

        // Recite the day. Its text is Chinese by the catalogue (spaces dropped), so each verse
        // comes back as one piece; tapping the first verse's pieces leads on to the second.
        tap(today, R.id.recite_bible);
        StartRecitePlanActivity recite = followTo(StartRecitePlanActivity.class);
        AdapterView<?> words = recite.findViewById(R.id.recite_select_grid);
        waitUntil(() -> words.getAdapter().getCount() > 0);
        assertEquals("Thustheheavensandtheearthwerefinished,andallthehostofthem.", words.getAdapter().getItem(0));
        // Tapping the whole-verse piece fills recite_text, and the grid moves on to the next
        // verse's piece.
        words.performItemClick(null, 0, 0);
        settle();
        assertTrue(((TextView) recite.findViewById(R.id.recite_text)).getText().toString().startsWith("Thus"));
        assertTrue(((String) words.getAdapter().getItem(0)).startsWith("Andontheseventhday"));
        // Recitation is closed by hand to return to the reading screen.
        recite.finish();

        tap(today, R.id.complete_button);
        waitUntil(() -> plan.getAsJsonObject("records").has("d2"));
        // f is 0 for a day marked done on its own date.
        assertEquals(0, plan.getAsJsonObject("records").getAsJsonObject("d2").get("f").getAsInt());
        // Handing the reading screen's result back to days makes the cards reload, and today's
        // status goes from 2 to 0.
        result(days, read, today);
        waitUntil(() -> ((BaseAdapter<PlanSetCardDto>) cards.getAdapter()).getDataList().get(1).getStatue() == 0);
    }

    @Test
    public void aDayAlreadyMarkedDoneIsNotMarkedAgain() throws Exception {
        signIn("100001");
        JsonObject plan = planBegun(1, 2);
        // The time of 5 acts as a marker: if the done button wrote the record again, it would
        // change.
        plan.getAsJsonObject("records").add("d2", StubServer.obj("f", 0, "time", 5L));
        PlanCenterActivity center = open(functionTab(), R.id.bible_plan, PlanCenterActivity.class);
        RecyclerView mine = fragment(center, PlanCenterFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(mine) == 1);
        tapItem(mine, 0);
        MyPlanUpActivity days = followTo(MyPlanUpActivity.class);
        passTime(200);
        tap(days, R.id.start_plan_button);
        StartReadPlanActivity today = followTo(StartReadPlanActivity.class);
        RecyclerView verses = today.findViewById(R.id.plan_play_list);
        waitUntil(() -> verses.getAdapter() != null && verses.getAdapter().getItemCount() > 0);
        // Today is done already: the done button records nothing and the day stays open.
        tap(today, R.id.complete_button);
        settle();
        assertEquals(5L, plan.getAsJsonObject("records").getAsJsonObject("d2").get("time").getAsLong());
        // The screen not finishing shows that the day stays open.
        assertFalse(today.isFinishing());
    }
}
