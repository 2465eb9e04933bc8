/*
 * Shows a home-screen widget with a title, a scrollable list of text lines and previous, play and
 * next buttons. Incoming broadcasts carry a "%"-separated title, a "%"-separated id string and a
 * chosen index. They update static fields, and the id string is resolved through BibleReadDao into
 * the line list. ReadContentService is set as the list's remote adapter, and getList and
 * getChoosed expose the shared list and index to other classes. Every redraw goes onUpView, then
 * onUpdate, then updateAppWidget, which rebuilds the RemoteViews from the static state and pushes
 * them through AppWidgetManager.
 */
package com.calmenia.biblevip.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementation of App Widget functionality.
 */
public class ReadContentWidget extends AppWidgetProvider {

    /**
     * Instance field created on the first getGson call, so each provider instance gets its own
     * Gson.
     */
    private Gson gson;

    public Gson getGson() {
        if (gson == null){
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Created on the first getBibleReadDao call; both content lookups in the broadcast handlers go
     * through this getter.
     */
    private BibleReadDao bibleReadDao;

    public BibleReadDao getBibleReadDao() {
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }


    /**
     * Builds a fresh RemoteViews from the static state and replaces the shared remoteViews with
     * it. It stores this id as the last widget id, which the adapter intents below carry. The
     * title is split on "%": part 0 goes to read_title and part 1 to read_type, so "A%B" shows "A"
     * and "B".
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        PersonPre.saveLastWidgetAppId(appWidgetId);
        mode = 1;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_content_widget);
        Logger.d("sendDataToWidget", "title2:" + title);

        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.read_title, title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type, title.split("%")[1]);
            remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
            remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
            remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
            remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        } else {
            if (PersonPre.isInitVoice()) {
                remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }else {
                remoteViews.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }
        }
        remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.icon_notification);

        // The list adapter is attached only when lines have been loaded, so an empty list leaves
        // content_list without an adapter.
        if (!list.isEmpty()) {
            final Intent serviceIntent = new Intent(context, ReadContentService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
            remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
        }
        // Scroll target traced with 10 lines: choosed 9 or more gives 9, choosed 0 or 1 gives the
        // same index, and choosed 5 gives 6. A value of -1 means nothing is selected and no scroll
        // is set.
        if (choosed > -1) {
            if (choosed >= list.size() - 1) {
                remoteViews.setScrollPosition(R.id.content_list, list.size() - 1);
            } else {
                if (choosed < 2) {
                    remoteViews.setScrollPosition(R.id.content_list, choosed);
                } else {
                    remoteViews.setScrollPosition(R.id.content_list, choosed + 1);

                }
            }
        }
        // The pause icon is the default. Only type 2 switches it to the play icon; type 0 and type
        // 1 leave pause.
        remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
        switch (type) {
            case 0:

                break;
            case 1:
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_play_white);
                break;
        }
        // Remembers the id most recently pushed.
        cacheAppWidgetId = appWidgetId;
        // A failed push is printed and swallowed, so the loop in onUpdate goes on to the remaining
        // widget ids.
        try {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens WelcomeActivity with bridge_type 4. Every call uses request code 0 with the same
     * intent, so FLAG_UPDATE_CURRENT reuses one PendingIntent.
     */
    private PendingIntent getActivityPend4(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("bridge_type", 4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
    }

    /**
     * Type 0, 1 and 2 map to the previous, play and next actions; any other type leaves the intent
     * without an action. The distinct actions keep the three PendingIntents apart even though they
     * share request code 0. On API 26+ they start the service as a foreground service.
     */
    private PendingIntent getClickPend(Context context, int type) {
        Intent intent = new Intent();
        intent.setClass(context, VoiceReadService.class);

        switch (type) {
            case 0:
                intent.setAction("com.zn.bible.content.CLICK.PRE");
                break;
            case 1:
                intent.setAction("com.zn.bible.content.CLICK.PLAY");

                break;
            case 2:
                intent.setAction("com.zn.bible.content.CLICK.NEXT");

                break;

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
    }

    /**
     * Called by the system and by onUpView; every listed id is rebuilt from the same static state.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Static because a manifest receiver instance is not kept between broadcasts. This object is
     * replaced on every updateAppWidget call.
     */
    private static RemoteViews remoteViews;
    /**
     * A title in "title%type" form; it is only overwritten by a non-empty extra, so the last one
     * received persists.
     */
    private static String title;
    /**
     * The loaded lines. It is cleared and refilled in place, so getList callers always see this
     * same object.
     */
    private static ArrayList<String> list = new ArrayList<>();
    /**
     * Selected line index, where -1 means none.
     */
    private static int choosed = -1;
    /**
     * The last id string looked up; an identical id skips the database query.
     */
    private static String cacheId = "";
    /**
     * Set to 1 by onEnabled and updateAppWidget, and to -1 by onDisabled.
     */
    public static int mode = -1;
    /**
     * Icon state for updateAppWidget: 2 shows play, 1 shows pause, and 0 is the reset value after
     * a handled broadcast.
     */
    private static int type = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (!TextUtils.isEmpty(intent.getAction())) {
            // Actions not listed fall through with no effect apart from the type reset below.
            switch (intent.getAction()) {
                case "com.zn.bible.DATA.SEND":
                    setData(context, intent);
                    break;
                case "com.zn.bible.DATA.update":
                    // Forces the pause icon for the redraw, then type is reset to 0 after the
                    // switch.
                    type = 1;
                    onUpView(context);

                    break;
                // Same flow as setData, but it reads differently named extras and resolves a
                // two-part id. It also pushes the views itself at the end.
                case "com.zn.bible.content.DATA":
                    // A true flag maps to type 2 and the play icon; false or absent maps to type 1
                    // and pause.
                    boolean read = intent.getBooleanExtra("com.zn.bible.voice.read", false);
                    if (read) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                    String tilRemote = intent.getStringExtra("BIBLE_VIPwidget_title");
                    if (!TextUtils.isEmpty(tilRemote)) {
                        title = tilRemote;
                    }
                    int remoteChoose = intent.getIntExtra("BIBLE_VIPwidget_choose", -1);
                    ArrayList<String> tempList = new ArrayList<>();
                    String ids = intent.getStringExtra("BIBLE_VIPwidget_content");
                    // For example, ids "X%3" calls getPositionContents("X", 3). A malformed id or
                    // a failed lookup is printed, and tempList stays empty.
                    if (!TextUtils.isEmpty(ids) && !cacheId.equals(ids)) {
                        cacheId = ids;
                        try {
                            tempList.addAll(getBibleReadDao().getPositionContents(ids.split("%")[0], Integer.parseInt(ids.split("%")[1])));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (remoteViews == null) {
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_content_widget);
                    }
                    Logger.d("sendDataToWidget2", "title1:" + title);

                    if (!TextUtils.isEmpty(title)) {
                        remoteViews.setTextViewText(R.id.read_title, title.split("%")[0]);
                        remoteViews.setTextViewText(R.id.read_type, title.split("%")[1]);
                        remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                        remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                        remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                        remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                    } else {
                        if (PersonPre.isInitVoice()) {
                            remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                            remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                            remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                            remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                        }else {
                            remoteViews.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                            remoteViews.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                            remoteViews.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                            remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                        }
                    }
                    // Nothing new to show: returning here also skips the type reset at the end of
                    // onReceive.
                    if (tempList.isEmpty() && remoteChoose == choosed) {
                        return;
                    }
                    if (!tempList.isEmpty()) {
                        list.clear();
                        list.addAll(tempList);
                        final Intent serviceIntent = new Intent(context, ReadContentService.class);
                        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
                        remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
                    } else {
                        // Only the selection moved, so the adapter is told to reload content_list
                        // instead of being reattached.
                        if (remoteChoose != choosed) {
                            choosed = remoteChoose;
                            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(PersonPre.getLastWidgetAppId(), R.id.content_list);
                        }
                    }
                    remoteViews.setImageViewResource(R.id.read_play, read ? R.drawable.widget_play_white : R.drawable.widget_pause_white);

                    // onUpView rebuilds remoteViews through updateAppWidget whenever any instance
                    // is placed. The push below then sends those rebuilt views to every instance
                    // of this provider.
                    onUpView(context);

                    ComponentName componentName = new ComponentName(context, ReadContentWidget.class);
                    AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
                    break;
            }
            // Runs for every non-empty action except the early return above.
            type = 0;
        }
    }

    /**
     * Handles the SEND action. The id has three "%" parts, so "B%1%2" calls
     * getBookChapterContents("B", 1, 2). It does not push the views itself; it relies on onUpView.
     */
    private void setData(Context context, Intent intent) {
        boolean read = intent.getBooleanExtra("com.zn.bible.voice.read", false);
        if (read) {
            type = 2;
        } else {
            type = 1;
        }
        String tilRemote = intent.getStringExtra("com.zn.bible.voice.title");
        if (!TextUtils.isEmpty(tilRemote)) {
            title = tilRemote;
        }
        Logger.d("sendDataToWidget", "title:" + title);

        int remoteChoose = intent.getIntExtra("com.zn.bible.voice.choose", -1);
        ArrayList<String> tempList = new ArrayList<>();
        String ids = intent.getStringExtra("com.zn.bible.voice.data");

        if (!TextUtils.isEmpty(ids) && !cacheId.equals(ids)) {
            cacheId = ids;
            try {
                tempList.addAll(getBibleReadDao().getBookChapterContents(ids.split("%")[0], Integer.parseInt(ids.split("%")[1]), Integer.parseInt(ids.split("%")[2])));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_content_widget);
        }
        // Returns before the new title is applied, so a title-only change with the same selection
        // is not drawn here.
        if (tempList.isEmpty() && remoteChoose == choosed) {
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.read_title, title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type, title.split("%")[1]);
        }
        if (!tempList.isEmpty()) {
            list.clear();
            list.addAll(tempList);
            final Intent serviceIntent = new Intent(context, ReadContentService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
            remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
        } else {
            // A selection change is ignored while no lines are loaded, so choosed keeps its old
            // value in that case.
            if (remoteChoose != choosed && !list.isEmpty()) {
                choosed = remoteChoose;
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(PersonPre.getLastWidgetAppId(), R.id.content_list);
            }
        }
        // Redraws every placed instance from the static state updated above.
        onUpView(context);
        remoteViews.setImageViewResource(R.id.read_play, read ? R.drawable.widget_play_white : R.drawable.widget_pause_white);
    }

    /**
     * Set on every onUpView call.
     */
    AppWidgetManager appWidgetManagerGlobal;

    /**
     * Written by updateAppWidget.
     */
    private static int cacheAppWidgetId;

    /**
     * Uses the application context to look up every placed instance of this provider, and calls
     * onUpdate only when at least one exists.
     */
    private void onUpView(Context context) {
        appWidgetManagerGlobal = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName widget = new ComponentName(context.getApplicationContext(), ReadContentWidget.class);
        int[] widgetIds = appWidgetManagerGlobal.getAppWidgetIds(widget);
        if (widgetIds != null && widgetIds.length > 0) {
            onUpdate(context, appWidgetManagerGlobal, widgetIds);
        }
    }

    /**
     * Runs when the first instance is added. It applies any title and lines cached from earlier
     * broadcasts and pushes them to all instances. It then posts "read_widget_start" on the
     * default EventBus for any subscriber.
     */
    @Override
    public void onEnabled(Context context) {
        mode = 1;
        if (ReadContentWidget.remoteViews == null) {
            ReadContentWidget.remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_content_widget);
        }
        if (!TextUtils.isEmpty(title)) {
            ReadContentWidget.remoteViews.setTextViewText(R.id.read_title, title.split("%")[0]);
            ReadContentWidget.remoteViews.setTextViewText(R.id.read_type, title.split("%")[1]);
        }
        if (!list.isEmpty()) {
            final Intent serviceIntent = new Intent(context, ReadContentService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, PersonPre.getLastWidgetAppId());
            remoteViews.setRemoteAdapter(R.id.content_list, serviceIntent);
        }

        ComponentName componentName = new ComponentName(context, ReadContentWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
        EventBus.getDefault().post(new MessageEvent("read_widget_start"));


    }

    /**
     * Runs when the last instance is removed. Only mode is reset; the title, list and selection
     * stay in the static fields.
     */
    @Override
    public void onDisabled(Context context) {
        mode = -1;

    }

    /**
     * Returns the shared selected index, or -1 when none is set.
     */
    public static int getChoosed() {
        return choosed;
    }

    /**
     * Returns the live static list, not a copy, so the contents change when a new id is loaded.
     */
    public static ArrayList<String> getList() {
        return list;
    }
}
