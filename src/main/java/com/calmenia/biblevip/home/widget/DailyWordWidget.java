/*
 * Text version of the daily-verse widget: it shows the cached verse link as the title above its
 * content and opens MainActivity on tap. updateAppWidget fills RemoteViews from the JSON cached in
 * PersonPre and pushes them. It also starts a 20-second timer that refetches the verse after a day
 * change and writes it to the cache and into views. The custom DATA.READ broadcast rereads the
 * cache and pushes to all instances, so any writer of that cache can refresh the widget through
 * it.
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
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 */
public class DailyWordWidget extends AppWidgetProvider {


    private long saveTime;
    private Gson gson=new Gson();
    /**
     * Shared by updateAppWidget, the timer callback and onReceive; onReceive builds one only if
     * none exists yet.
     */
    private RemoteViews views;
    private static Timer timer;
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        DailyVerseDto dailyVerseDto=gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
        views = new RemoteViews(context.getPackageName(), R.layout.daily_word_widget);

        // With nothing cached, the text views keep the layout's own text.
        if(dailyVerseDto!=null){
            views.setTextViewText(R.id.daily_title, dailyVerseDto.getLink());
            views.setTextViewText(R.id.daily_text, dailyVerseDto.getContent());
        }
        views.setOnClickPendingIntent(R.id.all_container,getActivityPend(context));
        views.setImageViewResource(R.id.notify_icon,R.drawable.icon_notification);

        // The timer runs at once and then every 20 s; the first run sees the same day as saveTime,
        // so it normally fetches nothing.
        saveTime=System.currentTimeMillis();
        if(timer!=null){
            timer.cancel();
        }
        timer=new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(DateStampUtils.isDiffDay(saveTime,System.currentTimeMillis())){
                    UserHttpHelper.getInstace(context).getDailyWord(new BaseHttpCallBack<DailyVerseResponse>(DailyVerseResponse.class,context) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, DailyVerseResponse response) {
                            if(response.getData()!=null&&!TextUtils.isEmpty(response.getData().getContent())){
                                PersonPre.saveFunctionDailyWord(gson.toJson(response.getData()));
                                // Resetting saveTime stops the next ticks from fetching again
                                // until the next day change.
                                saveTime=System.currentTimeMillis();
                                // The text is written into views and pushed to every instance.
                                views.setTextViewText(R.id.daily_title,response.getData().getLink());
                                views.setTextViewText(R.id.daily_text,response.getData().getContent());
                                AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, DailyWordWidget.class), views);
                            }
                        }

                        @Override
                        public void onResultFail(Object tag, DailyVerseResponse response) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                }
            }
        },0,20 * 1000);


        // Instruct the widget manager to update the widget
        try{
            // First push of the cached text and the click intent for this widget id.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }catch (Exception e){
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



    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if("com.zn.bible.DATA.READ".equals(intent.getAction())){
            if (views==null){
                views = new RemoteViews(context.getPackageName(), R.layout.daily_word_widget);
                views.setOnClickPendingIntent(R.id.all_container,getActivityPend(context));
                views.setImageViewResource(R.id.notify_icon,R.drawable.icon_notification);
            }
            // Reads the cache again instead of using the current text in views, so a value saved
            // by any writer is shown.
            DailyVerseDto dailyVerseDto=gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
            if(dailyVerseDto!=null){
                views.setTextViewText(R.id.daily_title, dailyVerseDto.getLink());
                views.setTextViewText(R.id.daily_text, dailyVerseDto.getContent());
            }

            // Counts as a refresh for the day check, which delays the next fetch until a later day
            // change.
            saveTime=System.currentTimeMillis();
            ComponentName componentName = new ComponentName( context, DailyWordWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Updates every instance of this provider together.
            appWidgetManager.updateAppWidget(componentName, views);

        }

    }
    private PendingIntent getActivityPend(Context context){
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setAction("open_daily");
        intent.putExtra("daily","open");
        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE; older versions use
        // FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

}
