/*
 * Home-screen widget that shows the daily verse picture and opens the app on tap. updateAppWidget
 * builds RemoteViews from the verse cached in PersonPre, loads its image with rounded corners
 * through Glide and pushes it. It then starts a 20-second timer that refetches and caches the
 * verse once the day has changed. A custom broadcast re-runs that update for every placed widget,
 * then swaps in an image named by the intent. The views field is shared by all these paths and
 * every async callback, so whichever writer ran last decides what the next push shows.
 */
package com.calmenia.biblevip.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;

/**
 * Implementation of App Widget functionality.
 */
public class DailyWordShowWidget extends AppWidgetProvider {

    AppWidgetManager appWidgetManagerGlobal;
    /**
     * Glide and timer callbacks read this field when they fire, so they write into whichever
     * RemoteViews is current at that moment, not the one built with their request.
     */
    private RemoteViews views;
    /**
     * Time of the last updateAppWidget call; the timer compares it with now to detect a new day.
     */
    private long saveTime;
    private Gson gson=new Gson();
    /**
     * The running refresh timer of each placed widget id, so an update replaces the earlier one.
     */
    private static final SparseArray<Timer> TIMERS = new SparseArray<>();
    /**
     * Set once the image named by the custom broadcast has been pushed; the cached image no
     * longer replaces it then.
     */
    private boolean customImageShown;
    private void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                final int appWidgetId,int[] appWidgetIds) {
        // Construct the RemoteViews object

        views = new RemoteViews(context.getPackageName(), R.layout.daily_word_show_widget);
        RoundedCorners roundedCorners= new RoundedCorners(DensityUtil.dip2px(8));
        RequestOptions options=RequestOptions.bitmapTransform(roundedCorners);
        DailyVerseDto dailyVerseDto=gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
        // fromJson yields null when nothing is stored, so an empty DTO is used to keep the later
        // getters from throwing.
        if(dailyVerseDto==null){
            dailyVerseDto=new DailyVerseDto();
        }
        // The click intent is set before any push, so every update carries it.
        views.setOnClickPendingIntent(R.id.daily_img,getActivityPend(context));
        try{
            // Loads asynchronously and the callback pushes the bitmap once it is ready; the try
            // only catches errors thrown while starting the request.
            Glide.with(context).asBitmap().load(GlideHelper.buildGlideUrl(dailyVerseDto.getFimg())).apply(options).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if(customImageShown){
                        return;
                    }
                    views.setImageViewBitmap(R.id.daily_img,resource);
                    try{
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // The fallback is written into views but not pushed here; it appears with the
                    // next updateAppWidget on these views.
                    views.setImageViewResource(R.id.daily_img,R.drawable.daily_default_horizontal_word);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


        // Only this assignment sets saveTime, so after a day change each timer tick fetches again.
        saveTime=System.currentTimeMillis();
        Timer oldTimer=TIMERS.get(appWidgetId);
        if(oldTimer!=null){
            oldTimer.cancel();
        }
        Timer timer=new Timer();
        TIMERS.put(appWidgetId,timer);
        // A new Timer replaces this widget's previous one on every call; it first runs after 1 s,
        // then every 20 s.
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
                            // Only a non-null payload with non-empty content replaces the cache;
                            // otherwise the widget keeps its current picture.
                            if(response.getData()!=null&&!TextUtils.isEmpty(response.getData().getContent())){
                                // The cached JSON is what updateAppWidget here and DailyWordWidget
                                // read back on their next update.
                                PersonPre.saveFunctionDailyWord(gson.toJson(response.getData()));
                                RoundedCorners roundedCorners= new RoundedCorners(DensityUtil.dip2px(8));
                                RequestOptions options=RequestOptions.bitmapTransform(roundedCorners);
                                try{
                                    // Only success is handled here; a failed load leaves the old
                                    // bitmap in place.
                                    Glide.with(context).asBitmap().load(GlideHelper.buildGlideUrl(response.getData().getFimg())).apply(options).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            views.setImageViewBitmap(R.id.daily_img,resource);
                                            try{
                                                appWidgetManager.updateAppWidget(appWidgetId, views);

                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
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
        },1000,20 * 1000);
        try{
            // This immediate push carries the click intent and any image already set; the Glide
            // result normally arrives later and pushes again.
            appWidgetManager.updateAppWidget(appWidgetId, views);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Every widget uses request code 0, so all taps share one PendingIntent that targets
     * MainActivity with action open_daily.
     */
    private PendingIntent getActivityPend(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("open_daily");
        intent.putExtra("daily","open");
        // Android 12 and later require a mutability flag; FLAG_UPDATE_CURRENT refreshes the extras
        // of the existing intent.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
        }
        // On older versions the same intent stays usable for every tap.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId,appWidgetIds);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
        for(int i=0;i<TIMERS.size();i++){
            TIMERS.valueAt(i).cancel();
        }
        TIMERS.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Other actions only go through the base dispatch above, which calls onUpdate for widget
        // updates.
        if("com.zn.bible.DATA.READ".equals(intent.getAction())){
            // Runs the full update first, which replaces views, so the image set below lands on
            // the fresh RemoteViews.
            onUpView(context);
            // views stays null here only when no widget is placed, because onUpView then skips
            // onUpdate.
            if (views==null){
                views = new RemoteViews(context.getPackageName(), R.layout.daily_word_show_widget);
            }
            String imageUrl=intent.getStringExtra("data");
            Log.e(toString(), "onResourceReady: "+imageUrl);
            try{
                // The data extra is passed to buildGlideUrl and downloaded as a file; this path
                // applies no rounded corners.
                Glide.with(context).asFile().load(GlideHelper.buildGlideUrl(imageUrl)).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // Decoded at full size from the cached file before going into RemoteViews.
                        views.setImageViewBitmap(R.id.daily_img, BitmapFactory.decodeFile(resource.getPath()));
                        customImageShown=true;
                        ComponentName componentName = new ComponentName( context, DailyWordShowWidget.class);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        // Pushing by ComponentName updates every instance of this widget at once.
                        try{
                            appWidgetManager.updateAppWidget(componentName, views);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
    /**
     * Looks up all placed ids of this provider and updates each one; with none placed it does
     * nothing.
     */
    private void onUpView(Context context){
        appWidgetManagerGlobal = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName thisWidget = new ComponentName(context.getApplicationContext(), DailyWordShowWidget.class);
        int appIds[] = appWidgetManagerGlobal.getAppWidgetIds(thisWidget);
        if (appIds != null && appIds.length > 0) {
            onUpdate(context, appWidgetManagerGlobal, appIds);
        }
    }
}
