/*
 * Drives a home-screen widget that mirrors the voice reader. It shows a two-part title and a
 * play/pause icon. Its previous, play and next buttons go to the reading service, or to the
 * welcome screen before voice is set up. Broadcasts reaching onReceive pick an icon state in the
 * static type and redraw every placed widget through onUpView, onUpdate and updateAppWidget. Data
 * broadcasts then refill the shared static views with the latest title and push it to every placed
 * widget. The title, views, icon state and cached id are static, so they outlive each
 * short-lived provider instance for as long as the process lives.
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

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;

import org.greenrobot.eventbus.EventBus;

public class ReadWidget extends AppWidgetProvider {
    private String TAG = "ReadWidget";
    AppWidgetManager appWidgetManagerGlobal;
    /**
     * Last non-empty title received, in the form 'name%kind'. Only a non-empty value replaces it,
     * so a broadcast without a title leaves the old text shown.
     */
    private static String title;
    /**
     * Shared layout reused by setData, the DATA branch and onEnabled; updateAppWidget replaces it
     * with a fresh one each time, dropping earlier texts and click targets.
     */
    private static RemoteViews views;
    /**
     * 播放按钮图标：1 显示暂停，2 显示播放，其他保持默认
     */
    private static int type = 0;

    /**
     * Id of the widget last drawn by updateAppWidget. With several widgets placed, onUpdate leaves
     * the last id of its loop here.
     */
    private static int cacheAppWidgetId = 0;

    /**
     * Public flag read elsewhere: 1 once a widget has been enabled or drawn, -1 after the last one
     * is removed, and -1 before any widget event.
     */
    public static int mode = -1;

    /**
     * Builds one widget from scratch. The icon depends only on type, which onReceive sets just
     * before and resets to 0 afterwards, so an update started by the system shows the pause image.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        mode = 1;
        views = new RemoteViews(context.getPackageName(), R.layout.read_widget);
        if (!TextUtils.isEmpty(title)) {
            // A title such as 'John 3%Audio' shows 'John 3' as the title and 'Audio' as the type;
            // the title needs a % for the second index to exist.
            views.setTextViewText(R.id.read_title, title.split("%")[0]);
            views.setTextViewText(R.id.read_type, title.split("%")[1]);
            views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
            views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
            views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
            views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        } else {
            // Without a title the buttons still get targets: the reading service if voice is
            // configured, otherwise the welcome screen so the user can set it up.
            if (PersonPre.isInitVoice()) {
                // 已配置
                views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            } else {
                views.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }
        }
        // The pause image is the default; type 2 swaps in the play image, and type 1 repeats the
        // default.
        views.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
        switch (type) {
            case 1:
                views.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                break;
            case 2:
                views.setImageViewResource(R.id.read_play, R.drawable.widget_play_white);
                break;
        }
        views.setImageViewResource(R.id.notify_icon, R.drawable.icon_notification);
        cacheAppWidgetId = appWidgetId;
        try {
            // A failure while pushing the views is only printed, so the loop in onUpdate goes on
            // to the next widget.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private PendingIntent getActivityPend(Context context) {
        Intent it = new Intent(context, MainActivity.class);
        it.setAction("open_read");
        it.putExtra("notification", "open");
        it.putExtra("bridge_type", 3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT);
        }
    }

    /**
     * Opens the welcome screen with bridge_type 4. Android 12 and later demand an explicit
     * mutability flag, hence FLAG_IMMUTABLE there; older versions use FLAG_UPDATE_CURRENT alone.
     */
    private PendingIntent getActivityPend4(Context context) {
        Intent it = new Intent(context, WelcomeActivity.class);
        it.putExtra("bridge_type", 4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Maps 0, 1 and 2 to the previous, play and next actions of the reading service. All three
     * share request code 0 but differ in action, so the system keeps them as separate pending
     * intents; any other number leaves the action unset.
     */
    private PendingIntent getClickPend(Context context, int type) {
        int requestCode = 0;
        Intent it = new Intent();
        it.setClass(context, VoiceReadService.class);
        switch (type) {
            case 0:
                it.setAction("com.zn.bible.CLICK.PRE");
                break;
            case 1:
                it.setAction("com.zn.bible.CLICK.PLAY");
                break;
            case 2:
                it.setAction("com.zn.bible.CLICK.NEXT");
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 the click starts the service as a foreground service, which must
            // then promote itself to the foreground promptly; versions before Android 8 start it
            // as a plain service.
            return PendingIntent.getForegroundService(context, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getService(context, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class runs first so the standard update, enable and disable broadcasts still
        // reach onUpdate, onEnabled and onDisabled before the custom actions below.
        super.onReceive(context, intent);
        if(intent.getAction() == null){
            return;
        }
        switch (intent.getAction()) {
            // Reader data: redraw all widgets with the play image, then fill in title, buttons and
            // icon from the extras.
            case "com.zn.bible.DATA.SEND":
                //播放的模式
                type = 2;
                onUpView(context);
                setData(context, intent);
                break;
            // Refresh only: redraw every widget with the pause image and read no extras.
            case "com.zn.bible.DATA.update":
                type = 1;
                onUpView(context);
                break;
            // Same flow as the data case above, but with different extra keys and applied inline
            // instead of through setData.
            case "com.zn.bible.DATA": {
                type = 2;
                onUpView(context);
                boolean playing = intent.getBooleanExtra("BIBLE_VIPwidget_read", false);
                String title = intent.getStringExtra("BIBLE_VIPwidget_title");
                if (!TextUtils.isEmpty(title)) {
                    ReadWidget.title = title;
                }
                if (views == null)
                    views = new RemoteViews(context.getPackageName(), R.layout.read_widget);
                if (!TextUtils.isEmpty(ReadWidget.title)) {
                    views.setTextViewText(R.id.read_title, ReadWidget.title.split("%")[0]);
                    views.setTextViewText(R.id.read_type, ReadWidget.title.split("%")[1]);
                    views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                    views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                    views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                    views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                } else {
                    if (PersonPre.isInitVoice()) {
                        // 已配置
                        views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                        views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                        views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                        views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                    } else {
                        // 跳转到配置
                        views.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                        views.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                        views.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                        views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                    }
                }
                // A true playing extra selects the play image and false the pause image, replacing
                // the icon just drawn by onUpView.
                views.setImageViewResource(R.id.read_play, playing ? R.drawable.widget_play_white : R.drawable.widget_pause_white);
                try {
                    AppWidgetManager appWidgetManagerGlobal = AppWidgetManager.getInstance(context);
                    appWidgetManagerGlobal.updateAppWidget(new ComponentName(context, ReadWidget.class), views);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
        // Resetting type limits the chosen icon to redraws started by this broadcast.
        type = 0;
    }

    /**
     * Looks up every placed instance of this provider and redraws them all. When none are placed
     * nothing is drawn, and cacheAppWidgetId keeps its old value.
     */
    private void onUpView(Context context) {
        appWidgetManagerGlobal = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName componentName = new ComponentName(context.getApplicationContext(), ReadWidget.class);
        int[] widgetIds = appWidgetManagerGlobal.getAppWidgetIds(componentName);
        if (widgetIds != null && widgetIds.length > 0) {
            onUpdate(context, appWidgetManagerGlobal, widgetIds);
        }
    }

    /**
     * Reads the playing flag and title from the reader's extras, rebuilds the click targets on the
     * shared views and pushes them to every placed widget. It is called after onUpView.
     */
    private void setData(Context context, Intent intent) {
        boolean playing = intent.getBooleanExtra("com.zn.bible.voice.read", false);
        String mTitle = intent.getStringExtra("com.zn.bible.voice.title");
        if (!TextUtils.isEmpty(mTitle)) {
            title = mTitle;
        }
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.read_widget);
        if (!TextUtils.isEmpty(title)) {
            views.setTextViewText(R.id.read_title, title.split("%")[0]);
            views.setTextViewText(R.id.read_type, title.split("%")[1]);
            views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
            views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
            views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
            views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        } else {
            if (PersonPre.isInitVoice()) {
                // 已配置
                views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            } else {
                // 跳转到配置
                views.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }
        }

        views.setImageViewResource(R.id.read_play, playing ? R.drawable.widget_play_white : R.drawable.widget_pause_white);
        try {
            AppWidgetManager appWidgetManagerGlobal = AppWidgetManager.getInstance(context);
            appWidgetManagerGlobal.updateAppWidget(new ComponentName(context, ReadWidget.class), views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Runs when the first instance is placed. It draws the shared views with the stored title,
     * sets mode to 1 and posts a read_widget_start event on the default EventBus.
     */
    @Override
    public void onEnabled(Context context) {
        if (views == null)
            views = new RemoteViews(context.getPackageName(), R.layout.read_widget);
        if (!TextUtils.isEmpty(title)) {
            views.setTextViewText(R.id.read_title, title.split("%")[0]);
            views.setTextViewText(R.id.read_type, title.split("%")[1]);
            views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
            views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
            views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
            views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        } else {
            if (PersonPre.isInitVoice()) {
                // 已配置
                views.setOnClickPendingIntent(R.id.read_pre, getClickPend(context, 0));
                views.setOnClickPendingIntent(R.id.read_play, getClickPend(context, 1));
                views.setOnClickPendingIntent(R.id.read_next, getClickPend(context, 2));
                views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            } else {
                views.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                views.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }
        }

        // The views go to every placed instance of this provider.
        AppWidgetManager appWidgetManagerGlobal = AppWidgetManager.getInstance(context);
        appWidgetManagerGlobal.updateAppWidget(new ComponentName(context, ReadWidget.class), views);
        mode = 1;
        EventBus.getDefault().post(new MessageEvent("read_widget_start"));
    }

    /**
     * Runs when the last instance is removed; only the mode flag is reset, and the static title
     * and views stay in memory.
     */
    @Override
    public void onDisabled(Context context) {
        mode = -1;
    }

}
