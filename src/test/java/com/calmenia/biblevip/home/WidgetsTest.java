/*
 * Tests the home-screen widgets through a shadow AppWidgetManager that acts as the home screen.
 * The daily-word widgets show the word fetched when the home screen opens, and tapping them leads
 * to its share card. The plan widget steps through the reading plans saved locally and opens one
 * in MainActivity. Launcher turns a provider-wide update into per-id updates and drops updates for
 * ids with no view. Widgets made with createWidget therefore pick up each refresh, and the tests
 * read them back again with getViewFor.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.dto.MyPlanDto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;

/** The home-screen widgets of the daily word and of the reading plans. */
@Config(shadows = WidgetsTest.Launcher.class)
public class WidgetsTest extends HomeTestBase {

    /**
     * The home screen applies an update sent for all of a provider's widgets to each one it shows,
     * and ignores an update for a widget it does not show.
     */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * The provider-wide form expands to every id registered for the provider and passes each
         * one through the per-id overload, so the same filter applies to each.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        @Override
        protected void updateAppWidget(int id, RemoteViews views) {
            // An update for an id without a view is dropped silently instead of reaching the base
            // shadow.
            if (shows(id)) super.updateAppWidget(id, views);
        }

        private boolean shows(int id) {
            // getViewFor throws NullPointerException for an id that has no placed view, and that
            // case counts as not shown.
            try {
                return getViewFor(id) != null;
            } catch (NullPointerException notPlaced) {
                return false;
            }
        }
    }

    /**
     * Reassigned before each test from the application's AppWidgetManager, so every test creates
     * and reads widgets on the same shadow that Launcher extends.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void homeScreen() {
        widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void dailyWordWidgetsShowTheDayAndOpenItsShareCard() throws Exception {
        openHome();   // the app fetches the day's word
        // The widget shows the word saved in PersonPre, so the widget is created only after the
        // fetch has stored it.
        waitUntil(() -> !TextUtils.isEmpty(PersonPre.getFunctionDailyWord()));
        // createWidget returns the new widget's id, and getViewFor returns the view built from the
        // provider's update.
        View text = widgets.getViewFor(widgets.createWidget(DailyWordWidget.class, R.layout.daily_word_widget));
        assertTrue(((TextView) text.findViewById(R.id.daily_text)).getText().toString().contains("神爱世人"));
        View picture = widgets.getViewFor(widgets.createWidget(DailyWordShowWidget.class, R.layout.daily_word_show_widget));

        // Tapping the picture widget's image starts an activity whose "daily" extra is "open".
        tap(picture.findViewById(R.id.daily_img));
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("open", open.getStringExtra("daily"));
        tap(text.findViewById(R.id.all_container));
        // getNextStartedActivity only records the launch, so start() has to run it before
        // HomeShareActivity can be followed.
        start(Shadows.shadowOf(app).getNextStartedActivity());
        HomeShareActivity share = followTo(HomeShareActivity.class);
        tap(share.findViewById(R.id.bible_share));
        tap(share.findViewById(R.id.share_more));
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        // The chooser carries the real share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT
        // holds the day's word.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("神爱世人"));
    }

    @Test
    public void planWidgetStepsThroughThePlansAndOpensOne() throws Exception {
        PersonPre.saveNotFirstOpen(true);
        PlanSaveDao plans = new PlanSaveDao();
        // Clearing local plans first leaves the widget exactly these two, in the order they were
        // saved.
        plans.deleteAllLocal();
        for (String name : new String[]{"Genesis in a week", "Psalms at night"}) {
            MyPlanDto plan = new MyPlanDto();
            // The plan ids are the first three letters of each name, "Gen" and "Psa", and "Psa" is
            // the id expected in the final launch.
            plan.setPlanid(name.substring(0, 3));
            plan.setUserId("");
            plan.setName(name);
            plan.setDays(7);
            plan.setRecords(new HashMap<>());
            plans.saveOrUpdate(plan);
        }
        int id = widgets.createWidget(PlanWordWidget.class, R.layout.plan_word_widget);
        View widget = widgets.getViewFor(id);
        // The widget starts on the first saved plan.
        assertEquals("Genesis in a week", ((TextView) widget.findViewById(R.id.plan_name)).getText().toString());

        tap(widget.findViewById(R.id.next_step));
        // The view is read again because the tap's update gives the widget a new view, and the old
        // reference would still show the first plan.
        widget = widgets.getViewFor(id);
        assertEquals("Psalms at night", ((TextView) widget.findViewById(R.id.plan_name)).getText().toString());

        tap(widget.findViewById(R.id.plan_title_container));
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Opening from the widget starts MainActivity with the shown plan's id, "Psa", in the
        // plan_open extra.
        assertEquals("Psa", open.getStringExtra("plan_open"));
    }
}
