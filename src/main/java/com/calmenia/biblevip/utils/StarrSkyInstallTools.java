/*
 * Configures the StarrySky audio playback library through a single shared instance. Call
 * initStarrSky with the Application; it first builds a notification config, then passes it into
 * the StarrySky init chain. That config opens MainActivity with an extra. Its play/pause, close,
 * previous and next buttons each carry a broadcast PendingIntent aimed at NotificationReceiver,
 * told apart by the Intent action.
 */
package com.calmenia.biblevip.utils;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.notification.NotificationConfig;
import com.lzx.starrysky.notification.imageloader.ImageLoaderCallBack;
import com.lzx.starrysky.notification.imageloader.ImageLoaderStrategy;
import com.calmenia.biblevip.NotificationReceiver;
import com.calmenia.biblevip.R;
import com.calmenia.httplib.utils.Logger;

import kotlin.jvm.functions.Function1;

public class StarrSkyInstallTools {
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstallTools always
     * returns this one object.
     */
    static  StarrSkyInstallTools installTools = new StarrSkyInstallTools();
    /**
     * These strings become the Intent actions of the notification broadcasts, so
     * NotificationReceiver tells the buttons apart by action.
     */
    final String ACTION_PLAY_OR_PAUSE = "ACTION_PLAY_OR_PAUSE";
    final String ACTION_NEXT = "ACTION_NEXT";
    final String ACTION_PRE = "ACTION_PRE";
    final String ACTION_CLOSE = "ACTION_CLOSE";
    final String ACTION_INTO = "ACTION_INTO";
    /**
     * initStarrSky clears this on its first call, but the setup after it runs on every call
     * whatever the flag holds.
     */
    public boolean isInit = true;

    private StarrSkyInstallTools(){
    }

    public void initStarrSky(Application app){
        Logger.d("test","initStarrSky");
        if (isInit){
            isInit = false;
        }
        // Built before the init chain so that all four PendingIntents exist when
        // setNotificationConfig receives the config.
        NotificationConfig config = getAudioNotification(app);
        try {
            // Debug output is off and the library does not manage audio focus. Cached audio goes
            // under downloadHome/audiocache/ with a cap of 512 << 20 bytes, which is 512 MiB.
            StarrySky.init(app)
                    .setDebug(false)
                    .setOpenCache(true)
                    .setAutoManagerFocus(false)
                    .setCacheDestFileDir(AppConstants.downloadHome+"/audiocache/")
                    .setCacheMaxBytes(512 << 20)
                    .setImageLoader(new ImageLoaderStrategy() {
                        // The loader never calls the callback, so the notification is shown
                        // without artwork.
                        @Override
                        public void loadImage(Context context, String url, ImageLoaderCallBack callBack) {
                            //通知栏不加载图片
                        }
                    })
                    .setNotificationSwitch(true)
                    .setNotificationType(2)
                    .setNotificationConfig(config)
                    .apply();
        }catch (Exception e){
            // A failing init is only printed, so startup continues without StarrySky being set up.
            e.printStackTrace();
        }
    }
    /**
     * 通知栏设置
     */
    private NotificationConfig getAudioNotification(Application application) {
        // The Kotlin Function1 receives the builder from NotificationConfig.create and must return
        // it after setting its fields.
        return NotificationConfig.create(new Function1<NotificationConfig.Builder, NotificationConfig.Builder>() {
            @Override
            public NotificationConfig.Builder invoke(NotificationConfig.Builder builder) {
                //TargetClass
                builder.setTargetClass("com.calmenia.biblevip.MainActivity");
                //TargetClassBundle
                Bundle bundle = new Bundle();
                // The bundle travels with the target class, so MainActivity opened from the
                // notification gets bridge_type as the string "3".
                bundle.putString("bridge_type", "3");
                builder.setTargetClassBundle(bundle);
                builder.setPendingIntentMode(0);
                //Intent mode
                builder.setPlayOrPauseIntent(getPendingIntent(application, ACTION_PLAY_OR_PAUSE));
                builder.setCloseIntent(getPendingIntent(application, ACTION_CLOSE));
                builder.setPreIntent(getPendingIntent(application, ACTION_PRE));
                builder.setNextIntent(getPendingIntent(application, ACTION_NEXT));
                //Icon
                builder.setSmallIconRes(R.drawable.icon_notification);
                return builder;
            }
        });
    }

    /**
     * 获取PendingIntent
     */
    private PendingIntent getPendingIntent(Context ctx, String action) {
        // All four intents share request code 0 and the same component, so only the action keeps
        // them distinct PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier one with the same
        // action.
        Intent intent = new Intent(action);
        intent.setClass(ctx,NotificationReceiver.class);
        PendingIntent pendingIntent=null;
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(ctx, 0 , intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        }else{
            pendingIntent = PendingIntent.getBroadcast(ctx, 0 , intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }
    public static StarrSkyInstallTools getInstallTools() {

        return installTools;
    }
}
