/*
 * Drives a home-screen widget that shows one saved reading plan at a time, with arrows to step
 * through the list and buttons that open the app at that plan. Every entry point shares a static
 * plan list, the selected plan id and a static RemoteViews. onUpdate loads the plans and picks a
 * selection. onReceive handles refresh, previous and next actions. Both pass the chosen index to
 * showInPlan, which rewrites the views before they are pushed to AppWidgetManager. The selection
 * is kept as a plan id rather than an index, so it survives a reload as long as that plan is still
 * in the list.
 */
package com.calmenia.biblevip.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WidgetBroadcastReceiver;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlanWordWidget extends AppWidgetProvider {

    /**
     * Id of the plan on display, where an empty string means no plan. It is null until a selection
     * pass assigns it, and it is static so it outlives the provider instance between broadcasts.
     */
    private static String cacheShowPlanId;

    /**
     * Created on first use by getPlanSaveDao, which every plan load goes through.
     */
    private PlanSaveDao planSaveDao;

    public PlanSaveDao getPlanSaveDao() {
        if (planSaveDao == null) {
            planSaveDao = new PlanSaveDao();
        }
        return planSaveDao;
    }

    /**
     * Plans in the order the DAO returns them; showInPlan and the arrow handling work on indexes
     * into this list. It is cleared and refilled in place, never reassigned.
     */
    private static List<MyPlanDto> saved = new ArrayList<>();

    /**
     * Shared timer. updateAppWidget schedules its task only while this is null, so at most one
     * task is scheduled until onDisabled cancels it.
     */
    private static Timer timer;

    /**
     * Shared by updateAppWidget, showInPlan and onReceive. showInPlan only changes it, so a caller
     * must create it first and push it to AppWidgetManager afterwards.
     */
    private static RemoteViews remoteViews;

    /**
     * Builds a fresh layout, reloads the plans, restores or resets the selection, starts the
     * periodic check and pushes the result for one widget id.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // 构建RemoteViews，设置对应的布局文件
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.plan_word_widget);
        // Cleared before loading so that repeated updates do not append the same plans again.
        saved.clear();
        int planShow = -1;
        // 第一次，还没开启App,不是第一次，但是未登录
        if (!PersonPre.getNotFirstOpen()) {

        } else {
            // Before the app has ever been opened nothing is loaded, so the widget shows the empty
            // state, whose clicks lead to WelcomeActivity. After that, plans are loaded for the
            // stored user id, or the not-logged-in plans when that id is empty.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                saved.addAll(getPlanSaveDao().findAllLoginData(PersonPre.getUserID()));
            } else {
                saved.addAll(getPlanSaveDao().findAllUnLoginData());
            }
        }
        if (saved.isEmpty()) {
            cacheShowPlanId = "";
        } else {
            // Selection rule, repeated in the timer task and the update action: take the index of
            // the cached id (a later duplicate wins), and if it is not found fall back to the
            // first plan. For ids [a, b, c], a cached b gives index 1. A cached z is not found, so
            // the id is cleared and then set to a with index 0.
            for (int i = 0; i < saved.size(); i++) {
                if (saved.get(i).getPlanid().equals(cacheShowPlanId)) {
                    planShow = i;
                }
            }
            if (planShow == -1) {
                cacheShowPlanId = "";
            }
            if (TextUtils.isEmpty(cacheShowPlanId)) {
                cacheShowPlanId = saved.get(0).getPlanid();
                planShow = 0;
            }
        }
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The task runs every 20 seconds. Whenever DateStampUtils.isDiffDay returns
                    // true for saveTime and now, it reapplies the selection rule to the list
                    // already loaded, without reloading from the DAO, and redraws through
                    // showInPlan, then pushes the shared remoteViews to every placed instance.
                    long now = System.currentTimeMillis();
                    if (DateStampUtils.isDiffDay(saveTime, now)) {
                        int planShow = -1;
                        if (saved.isEmpty()) {
                            cacheShowPlanId = "";
                        } else {
                            for (int i = 0; i < saved.size(); i++) {
                                if (saved.get(i).getPlanid().equals(cacheShowPlanId)) {
                                    planShow = i;
                                }
                            }
                            if (planShow == -1) {
                                cacheShowPlanId = "";
                            }
                            if (TextUtils.isEmpty(cacheShowPlanId)) {
                                cacheShowPlanId = saved.get(0).getPlanid();
                                planShow = 0;
                            }
                        }
                        try {
                            showInPlan(context, planShow);
                            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, PlanWordWidget.class), remoteViews);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // 20 × 1000 = 20000 ms between runs, and the first run starts with no delay.
            long period = 20 * 1000L;   //20s
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(task);
                }
            }, 0, period);
        }

        try {
            // A failure while filling the views is logged and swallowed, so the push below still
            // runs with whatever was already set.
            showInPlan(context, planShow);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 让AppWidgetManager通过id更新对应的Widget
        try {
            // Pushed last so that the texts and click intents set by showInPlan are included.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compared with the current time by the timer task.
     */
    private static long saveTime;

    /**
     * Fills remoteViews for the plan at index current, or for the empty state when cacheShowPlanId
     * is empty. Callers must set cacheShowPlanId and current so they name the same plan. The arrow
     * intents are attached in both states.
     */
    private void showInPlan(Context context, int current) {
        remoteViews.setOnClickPendingIntent(R.id.last_step, lastPend(context));
        remoteViews.setOnClickPendingIntent(R.id.next_step, nextPend(context));
        // Empty state: the status and coin views are hidden and both arrows become INVISIBLE,
        // which keeps their space. Every click opens MainActivity in plan-only mode, or
        // WelcomeActivity before the first app launch.
        if (TextUtils.isEmpty(cacheShowPlanId)) {
            remoteViews.setTextViewText(R.id.plan_name, context.getString(R.string.no_plan_now));
            remoteViews.setViewVisibility(R.id.plan_coin, View.GONE);
            remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
            remoteViews.setViewVisibility(R.id.was_card, View.GONE);
            remoteViews.setViewVisibility(R.id.next_step, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.last_step, View.INVISIBLE);
            remoteViews.setTextViewText(R.id.plan_statue, "");
            if (PersonPre.getNotFirstOpen()) {
                remoteViews.setOnClickPendingIntent(R.id.into_plan, initActivity(context));
                remoteViews.setOnClickPendingIntent(R.id.draw_card, initActivity(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_title_container, initActivity(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_statue, initActivity(context));
            } else {
                remoteViews.setOnClickPendingIntent(R.id.into_plan, initStart(context));
                remoteViews.setOnClickPendingIntent(R.id.draw_card, initStart(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_title_container, initStart(context));
                remoteViews.setOnClickPendingIntent(R.id.plan_statue, initStart(context));
            }
        } else {
            // At the last index the next arrow is hidden and at index 0 the previous arrow is
            // hidden, so with one plan both are hidden. With three plans and current 1, both show.
            if (current == saved.size() - 1) {
                remoteViews.setViewVisibility(R.id.next_step, View.INVISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.next_step, View.VISIBLE);
            }
            if (current == 0) {
                remoteViews.setViewVisibility(R.id.last_step, View.INVISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.last_step, View.VISIBLE);
            }
            // An index outside the list leaves the rest of the views untouched, after the arrow
            // visibility above has already been applied.
            if (current < 0 || current > saved.size() - 1) {
                return;
            }
            // Status priority: a start time later than now shows ready_start. Next, a day count
            // equal to the number of record keys shows complete. Next, a last check-in time that
            // isToday accepts shows already_card. Only when none of these apply is draw_card shown
            // and was_card hidden.
            if (saved.get(current).getStartTime() > System.currentTimeMillis()) {
                remoteViews.setTextViewText(R.id.was_card, context.getString(R.string.ready_start));
                remoteViews.setViewVisibility(R.id.was_card, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
            } else if (saved.get(current).getDays() == saved.get(current).getRecords().keySet().size()) {
                remoteViews.setTextViewText(R.id.was_card,
                        context.getString(R.string.already_complete));
                remoteViews.setViewVisibility(R.id.was_card, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
            } else {
                /**
                 * 判断最后一次打卡是不是今天，如果不是则显示打卡，否则显示今日已成
                 */
                if (DateStampUtils.isToday(saved.get(current).getLastTime())) {
                    remoteViews.setTextViewText(R.id.was_card, context.getString(R.string.already_card));
                    remoteViews.setViewVisibility(R.id.was_card, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.draw_card, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.was_card, View.GONE);
                    remoteViews.setViewVisibility(R.id.draw_card, View.VISIBLE);
                }
            }
            // The coin shows only when getDeposit is exactly 1.
            remoteViews.setTextViewText(R.id.plan_name, saved.get(current).getName());
            remoteViews.setViewVisibility(R.id.plan_coin, saved.get(current).getDeposit() == 1 ? View.VISIBLE : View.GONE);
            // The total-days string and the checked-days string (the number of record keys) are
            // joined with a space. The patch string is added only when getPatchCard counts at
            // least one record. For example, 30 days with 10 records, 2 of them with f equal to 1,
            // gives three parts; with no such record it gives two.
            String all = context.getString(R.string.total_num_day, saved.get(current).getDays())
                    + " " + context.getString(R.string.all_plan_card_day, saved.get(current).getRecords().keySet().size());
            if (getPatchCard(saved.get(current).getRecords()) > 0) {
                all += (" " + context.getString(R.string.all_plan_card_patch, getPatchCard(saved.get(current).getRecords())));
            }
            remoteViews.setTextViewText(R.id.plan_statue, all);

            // The title and status open this plan, the check-in buttons open its read goal, and
            // into_plan opens plan-only mode. These intents read cacheShowPlanId now, so it must
            // already name the plan at current.
            remoteViews.setOnClickPendingIntent(R.id.into_plan, initActivity(context));
            remoteViews.setOnClickPendingIntent(R.id.draw_card, initPlanRead(context));
            remoteViews.setOnClickPendingIntent(R.id.was_card, initPlanRead(context));
            remoteViews.setOnClickPendingIntent(R.id.plan_title_container, initPlan(context));
            remoteViews.setOnClickPendingIntent(R.id.plan_statue, initPlan(context));
        }
    }

    /**
     * Every builder here uses request code 0. PendingIntent matching ignores extras, so only the
     * differing action strings keep these intents apart. From Android 12 (S) a mutability flag is
     * required, hence FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT. Below S, FLAG_UPDATE_CURRENT is
     * used alone.
     */
    private PendingIntent initActivity(Context context) {
        Intent toPlayer = new Intent();
        toPlayer.setClass(context, MainActivity.class);
        toPlayer.setAction("open_planonly");
        toPlayer.putExtra("plan_open", "only");
        PendingIntent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    /**
     * Targets WelcomeActivity with no action or extras; used before the app's first launch.
     */
    private PendingIntent initStart(Context context) {
        Intent toPlayer = new Intent();
        toPlayer.setClass(context, WelcomeActivity.class);
        PendingIntent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    private PendingIntent initPlan(Context context) {
        Intent toPlayer = new Intent();
        toPlayer.setClass(context, MainActivity.class);
        // The plan id is part of the action, so each plan gets its own PendingIntent instead of
        // matching the one made for another plan.
        toPlayer.setAction("open_plan" + cacheShowPlanId);
        toPlayer.putExtra("plan_open", cacheShowPlanId);
        PendingIntent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    private PendingIntent initPlanRead(Context context) {
        Intent toPlayer = new Intent();
        toPlayer.setClass(context, MainActivity.class);
        // Same pattern with a read_goal prefix in both the action and the extra. For a plan id p7
        // the extra is read_goalp7.
        toPlayer.setAction("open_planread_goal" + cacheShowPlanId);
        toPlayer.putExtra("plan_open", "read_goal" + cacheShowPlanId);
        PendingIntent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 0, toPlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    private PendingIntent lastPend(Context context) {
        // The arrows send broadcasts to WidgetBroadcastReceiver with the action strings that
        // onReceive below handles.
        Intent intent = new Intent(context, WidgetBroadcastReceiver.class);
        intent.setAction("plan_widget_last");
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pending;
    }

    private PendingIntent nextPend(Context context) {
        Intent intent = new Intent(context, WidgetBroadcastReceiver.class);
        intent.setAction("plan_widget_next");
        PendingIntent pending;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pending;
    }

    /**
     * The base class first dispatches the standard widget broadcasts, which reach onUpdate. Any
     * non-empty action, including one that matches no case below, ends with remoteViews being
     * pushed to every instance of this widget.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // The static views can still be null if no update has built them in this process, so a
        // blank layout is created for showInPlan to fill.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.plan_word_widget);
        }

        // Index of the cached id, where the last match wins. This expects cacheShowPlanId to have
        // been assigned by an earlier selection pass.
        int current = -1;
        for (int i = 0; i < saved.size(); i++) {
            if (cacheShowPlanId.equals(saved.get(i).getPlanid())) {
                current = i;
            }
        }
        switch (intent.getAction()) {
            // Reloads from the DAO and applies the same selection rule as updateAppWidget, but
            // without its first-open check.
            case "plan_widget_update":
                saved.clear();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    saved.addAll(getPlanSaveDao().findAllLoginData(PersonPre.getUserID()));
                } else {
                    saved.addAll(getPlanSaveDao().findAllUnLoginData());
                }
                current = -1;
                if (saved.isEmpty()) {
                    cacheShowPlanId = "";
                } else {
                    for (int i = 0; i < saved.size(); i++) {
                        if (saved.get(i).getPlanid().equals(cacheShowPlanId)) {
                            current = i;
                        }
                    }
                    if (current == -1) {
                        cacheShowPlanId = "";
                    }
                    if (TextUtils.isEmpty(cacheShowPlanId)) {
                        cacheShowPlanId = saved.get(0).getPlanid();
                        current = 0;
                    }
                }
                showInPlan(context, current);
                break;
            case "plan_widget_last":
                // With nothing selected and nothing loaded, an arrow loads the plans and shows the
                // first one, or the empty state if the DAO returns none, instead of moving.
                if (TextUtils.isEmpty(cacheShowPlanId) && saved.isEmpty()) {
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        saved.addAll(getPlanSaveDao().findAllLoginData(PersonPre.getUserID()));
                    } else {
                        saved.addAll(getPlanSaveDao().findAllUnLoginData());
                    }
                    if (!saved.isEmpty()) {
                        cacheShowPlanId = saved.get(0).getPlanid();
                        current = 0;
                    }
                    showInPlan(context, current);
                    break;
                }
                // Moving back stops at index 0. From 2 it goes to 1 and the cached id follows.
                // From 0 nothing is redrawn, but the views are still pushed below.
                if (current > 0) {
                    current -= 1;
                    cacheShowPlanId = saved.get(current).getPlanid();
                    showInPlan(context, current);
                }
                break;
            case "plan_widget_next":
                if (TextUtils.isEmpty(cacheShowPlanId) && saved.isEmpty()) {
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        saved.addAll(getPlanSaveDao().findAllLoginData(PersonPre.getUserID()));
                    } else {
                        saved.addAll(getPlanSaveDao().findAllUnLoginData());
                    }
                    if (!saved.isEmpty()) {
                        cacheShowPlanId = saved.get(0).getPlanid();
                        current = 0;
                    }
                    showInPlan(context, current);
                    break;
                }
                // Moving forward stops at the last index. With three plans, from 1 it goes to 2,
                // and from 2 it stays.
                if (current < saved.size() - 1) {
                    current += 1;
                    cacheShowPlanId = saved.get(current).getPlanid();
                    showInPlan(context, current);
                }
                break;
        }
        // There is no single widget id here, so updating by ComponentName applies the same views
        // to every placed instance.
        ComponentName componentName = new ComponentName(context, PlanWordWidget.class);
        try {
            // 获取appWidgetManager
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts records whose DayDto getF equals 1; an empty map gives 0.
     */
    private int getPatchCard(Map<String, DayDto> map) {
        int count = 0;
        for (String key : map.keySet()) {
            if (map.get(key).getF() == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets a full rebuild, including its own DAO reload.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
