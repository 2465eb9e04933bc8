/*
 * Acts as the process-wide Application and holder of shared static state: the app instance, a
 * lazily built video cache proxy, a 10-thread executor, a cached root storage directory, a
 * DataMessenger and video or picture-in-picture flags. attachBaseContext stores the instance
 * before onCreate runs, so the static getters work from then on. onCreate then sets up
 * preferences, the audio player, language, caches, xUtils, the skin with a dark-mode sync,
 * activity lifecycle tracking, pinyin in the main process, and FlutterBoost. The lifecycle
 * callbacks count started activities to show floating windows on return to the foreground; on
 * going to the background they hide the windows and upload reading stats.
 */
package com.calmenia.biblevip;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.danikula.videocache.HttpProxyCacheServer;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostDelegate;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.lzx.starrysky.notification.NotificationConfig;
import com.mob.MobSDK;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DataMessenger;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.SharedPreferencesUtils;
import com.calmenia.biblevip.utils.StarrSkyInstallTools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.pinyin.PinYin;
import com.calmenia.biblevip.video.activity.VideoDetailActivity;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UrlCache;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyApp extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Built on the first getProxy call and then reused for the life of the process.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Builds the proxy only when the field is still null and returns the same instance afterwards;
     * it reads the instance from getInstance, so it must not run before attachBaseContext.
     */
    public static HttpProxyCacheServer getProxy() {
        MyApp app = (MyApp)getInstance();
        HttpProxyCacheServer proxy = app.proxy;
        return proxy == null ? (app.proxy = app.newProxy()) : proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // 100 * 1024 * 1024 = 104,857,600 bytes is the upper bound on cached video data.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(100 * 1024 * 1024)       // 100 Mb for cache
                .build();
    }

    /**
     * Null until attachBaseContext runs, so getInstance, getContext, getProxy and getRootFile all
     * depend on the Application having been attached.
     */
    private static volatile Application applicationInstance;

    public static synchronized Application getInstance() {
        return applicationInstance;
    }

    private static volatile File rootPath;
    /**
     * Created when the class loads, handed out through getEs, and never shut down in this class.
     */
    private static volatile ExecutorService es = Executors.newFixedThreadPool(10);

    public static synchronized ExecutorService getEs() {
        return es;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can be loaded
        // from then on.
        MultiDex.install(this);
        // The null check keeps the first assigned instance; onCreate repeats the same guard as a
        // fallback.
        if (applicationInstance == null) {
            synchronized (MyApp.this) {
                applicationInstance = this;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.calmenia.httplib.utils.Logger.d("StarrySky", "MyApp onCreate");
        LogUtil.e("开始了");
        if (applicationInstance == null) {
            synchronized (MyApp.this) {
                applicationInstance = this;
            }
        }
        // Set up ahead of the PersonPre and PersonalPre reads that follow in onCreate and in the
        // lifecycle callbacks.
        SharedPreferencesUtils.initInstance(this);
        StarrSkyInstallTools.getInstallTools().initStarrSky(getInstance());
        // Starts false when the class loads and becomes true here; setIsFs can change it later.
        isFs = true;

        int appLag = PersonPre.getSystemLanguage();
        LanguageUtil.changeAppLanguage(this, appLag);
        MultiDex.install(this);
        ZBCache.setContext(this);
        UrlCache.setContext(this);
        UrlCache.isWeidu = false;
        BaseApi.setDomain(URLPre.getOtherHost());

        x.Ext.init(this);
        x.Ext.setDebug(true);
        AiSpeakUtil.init(this);
        // Consent is reported to MobSDK only when an earlier launch has been recorded, so nothing
        // is submitted here on the very first launch.
        if (PersonPre.getNotFirstOpen()) {
            MobSDK.submitPolicyGrantResult(true);
        }
        // Follow the system dark mode when enabled; an empty skin name keeps the default skin
        String mainDarkStr = "";
        // The saved flag and skin change only on API 28+ and only when the system mode differs
        // from the saved flag: saved false with system dark saves true and picks "dark"; saved
        // true with system light saves false and picks getStyleColor(). If they match, mainDarkStr
        // keeps its initial value.
        if (PersonPre.getMainReadNeedDark()) {
            if (Build.VERSION.SDK_INT >= 28) {
                boolean dark = UIUtils.isDarkMode(this);
                if(dark != PersonPre.getDark()){
                    PersonPre.saveDark(dark);
                    if (PersonPre.getDark()) {
                        mainDarkStr = "dark";
                    } else {
                        mainDarkStr = PersonPre.getStyleColor();
                    }
                }
            }
        }
        SkinManager.getInstance().init(this,mainDarkStr);
        initBackCall();
        // Pinyin data is loaded and validated only in the main process; any other process of the
        // app skips it.
        if(UIUtils.isMainProcess(this)){
            PinYin.init(this);
            PinYin.validate();
        }
        // getDataM returns null until this line has run.
        dataM = new DataMessenger();
        BaseApi.appId = 0;
        try {
            // Any exception during setup is caught and printed, so app start continues even if
            // FlutterBoost fails.
            FlutterBoost.instance().setup(this, new FlutterBoostDelegate() {
                @Override
                public void pushNativeRoute(FlutterBoostRouteOptions options) {
                }

                // Opens a Flutter page in a FlutterBoostActivity with a transparent background on
                // the cached engine, and keeps the engine alive when that activity is destroyed.
                // It starts from currentActivity(); if that is null, the resulting exception is
                // caught and printed and no page opens.
                @Override
                public void pushFlutterRoute(FlutterBoostRouteOptions options) {
                    try {
                        Intent intent = (new  FlutterBoostActivity.CachedEngineIntentBuilder(FlutterBoostActivity.class)).backgroundMode(io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                                .destroyEngineWithActivity(false)
                                .uniqueId(options.uniqueId())
                                .url(options.pageName())
                                .urlParams(options.arguments())
                                .build(FlutterBoost.instance().currentActivity());
                        FlutterBoost.instance().currentActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, engine -> {

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the notification opens MainActivity with bridge_type "3", and its four buttons
     * broadcast to NotificationReceiver with the action strings below.
     */
    private NotificationConfig getAudioNotification() {
        return NotificationConfig.create(new Function1<NotificationConfig.Builder, NotificationConfig.Builder>() {
            @Override
            public NotificationConfig.Builder invoke(NotificationConfig.Builder builder) {
                builder.setTargetClass("com.calmenia.biblevip.MainActivity");
                Bundle bd = new Bundle();
                    bd.putString("bridge_type", "3");
                builder.setTargetClassBundle(bd);
                builder.setPendingIntentMode(0);
                builder.setPlayOrPauseIntent(getPendingIntent(applicationInstance, ACTION_PLAY_OR_PAUSE));
                builder.setCloseIntent(getPendingIntent(applicationInstance, ACTION_CLOSE));
                builder.setPreIntent(getPendingIntent(applicationInstance, ACTION_PRE));
                builder.setNextIntent(getPendingIntent(applicationInstance, ACTION_NEXT));
                builder.setSmallIconRes(R.drawable.icon_notification);
                return builder;
            }
        });
    }



    /**
     * These values must match the case labels in NotificationReceiver.onReceive; renaming one
     * breaks that notification button.
     */
    final String ACTION_PLAY_OR_PAUSE = "ACTION_PLAY_OR_PAUSE";
    final String ACTION_NEXT = "ACTION_NEXT";
    final String ACTION_PRE = "ACTION_PRE";
    final String ACTION_CLOSE = "ACTION_CLOSE";
    final String ACTION_INTO = "ACTION_INTO";


    /**
     * Every action uses request code 0 and flags 0, so only the differing action string keeps the
     * PendingIntents distinct, because Intent equality compares actions.
     */
    private PendingIntent getPendingIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, NotificationReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static synchronized Context getContext() {
        return applicationInstance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Number of started activities, used to detect when the app goes to the background
    private int appCount = 0;

    private void initBackCall() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // A count going from 0 to 1 marks a return to the foreground. When switching
                // activities, the new one starts before the old one stops, so the count does not
                // drop to 0.
                appCount++;
                if (appCount == 1) {
                    if (ZBCache.getRecommendDto() != null) {
                        FloatWindow.get().show();
                    }
                }
                // Unlike the recommend window, the voice_tag window is shown again on every
                // activity start whenever it exists and is hidden.
                if (FloatWindow.get("voice_tag") != null) {
                    if (!FloatWindow.get("voice_tag").isShowing()) {
                        FloatWindow.get("voice_tag").show();
                    }
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Reaching 0 means no activity is started, which is treated as the app going to
                // the background.
                appCount--;
                if (appCount == 0) {
                    if (ZBCache.getRecommendDto() != null) {
                        FloatWindow.get().hide();
                    }
                    if (FloatWindow.get("voice_tag") != null) {
                        FloatWindow.get("voice_tag").hide();
                    }
                    // Uploads only for a logged-in user, sending the pending read time and the
                    // size of the personal read set.
                    if(!TextUtils.isEmpty(PersonPre.getUserID())){
                        UserHttpHelper.getInstace(activity).addReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), PersonalPre.getReadTime(), PersonalPre.getPersonRead().size(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                            @Override
                            public void onStarted() {
                                // Turns off the progress UI for this background upload before the
                                // base start handling runs.
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onResultSuccess(Object bean, CommonResponse response) {
                                // Rolls the uploaded session into the totals; for example, read
                                // time 300 and total 1000 become total 1300, then read time resets
                                // to 0 and the set is cleared. On error or failure nothing is
                                // reset, so the same values go out with the next upload.
                                PersonalPre.saveReadAllTime(PersonalPre.getReadTime()+PersonalPre.getReadAllTime());
                                PersonalPre.saveReadCount(PersonalPre.getReadCount()+PersonalPre.getPersonRead().size());
                                PersonalPre.savePersonRead(new HashSet<>());
                                PersonalPre.saveReadTime(0L);
                            }

                            @Override
                            public void onResultFail(Object bean, CommonResponse response) {

                            }
                        });
                    }
                }

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }


    public static String getRootPath() {
        return getRootFile().getPath();
    }

    private static DataMessenger dataM;

    /**
     * Resolved once and cached: the external files directory when storage is mounted or not
     * removable, otherwise internal files. If the chosen directory is null, the data directory is
     * used as a last resort.
     */
    public static File getRootFile() {
        if (rootPath == null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                rootPath = applicationInstance.getExternalFilesDir(null);
            } else {
                rootPath = applicationInstance.getFilesDir();
            }
            if (rootPath == null) {
                rootPath = Environment.getDataDirectory();
            }
        }
        return rootPath;
    }


    public static DataMessenger getDataM() {
        return dataM;
    }
    /**
     * Null until setPictureActivity stores an activity; read back through getVideoDetailActivity.
     */
    public static VideoDetailActivity videoDetailActivity;
    private static volatile MediaRecordModel mediaRecordModel;

    /**
     * Returns whatever setMediaRecordModel last stored, or null if nothing has been stored.
     */
    public static MediaRecordModel getPictureMode(){
        return mediaRecordModel;
    }
    public static VideoDetailActivity getVideoDetailActivity() {
        return videoDetailActivity;
    }

    private static boolean isFs = false;

    public static boolean isFs() {
        return isFs;
    }

    private static volatile boolean isPIPPlay;

    public static boolean isIsPIPPlay() {
        return isPIPPlay;
    }

    public static void setIsFs(boolean isFs) {
        MyApp.isFs = isFs;
    }

    public static void setIsPIPPlay(boolean isPIPPlay) {
        MyApp.isPIPPlay = isPIPPlay;
    }

    public static void setMediaRecordModel(MediaRecordModel mediaRecordModel) {
        MyApp.mediaRecordModel = mediaRecordModel;
    }

    public static void setPictureActivity(VideoDetailActivity videoDetailActivity) {
        MyApp.videoDetailActivity = videoDetailActivity;
    }

}
