/*
 * Common base for the app's activities. onCreate sets up shared services in a fixed order: data
 * messenger, Gson, xUtils view injection, skin registration, immersive bars, AppManager
 * registration and the keep-screen-on flag. It then calls the initWidget hook, so subclass setup
 * sees injected views and completed registrations. The stored app language from PersonPre is
 * applied in attachBaseContext and again on configuration changes. Overrides of startActivity,
 * startActivityForResult and finish choose transition animations from intent extras, the request
 * code and the subclass type. The class also offers lazily created permission and loading-dialog
 * helpers, photo-path selection and version-range checks.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.language.LanguageMyUtil;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DataMessenger;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.x;

public class BaseBibleActivity extends HttpBaseActivity {

    public static final String TAG = "com.biblevip.tag";

    /**
     * Taken from MyApp in onCreate and null before then.
     */
    protected DataMessenger dataM;

    //上下文
    public BaseBibleActivity mContext;
    //应用当前语言
    public LanguageType appLanguageType = LanguageUtil.getType(getSystemLanguage());
    //跳转
    public void startActivityClass(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void startActivityResult(Class<?> cls,int RequestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // Goes through the startActivityForResult override below, so its animation rules apply.
        startActivityForResult(intent,RequestCode);
    }
    //初始化语言
    private int getSystemLanguage(){
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.code();
        }
    }
    protected boolean isTabletDevice() {
        // Masks screenLayout down to the size bits; large and xlarge screens count as tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    /**
     * 权限工具
     */
    private PermissionManager permissionManager;


    /**
     * 判断是否使用沉浸式
     */
    protected boolean windeoflag = true;
    private static int navigationBarHeight = 0;
    private boolean destroyed = false;
    protected Gson gson;


    //页面跳转动画
    public boolean isEndAnim=true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataM = MyApp.getDataM();
        mContext = this;
        gson=new Gson();
        // Injection runs before initWidget, so subclasses can use annotated views there.
        x.view().inject(this);
        //换肤框架 xml布局使用
        SkinManager.getInstance().register(this);
        // A subclass must set windeoflag to false before this point, for example in a field
        // initializer, to skip immersive mode.
        if(windeoflag){
            ImmerseModeUtils.open(this);
            ImmerseModeUtils.closeImmerseNavigationBar(this);
        }

        // Undone in onDestroy through finishActivity; showProgress with a listener checks this
        // registration.
        AppManager.getAppManager().addActivity(this);
        if(PersonPre.isKeepScreenOn()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            // An exception from subclass setup is recorded to Crashlytics and shown in a confirm
            // dialog instead of crashing the activity.
            initWidget(savedInstanceState);
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            DialogHelper.showConfirmDialog(mContext,e.toString());
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        LanguageUtil.changeAppLanguage(newBase,PersonPre.getSystemLanguage());
        // The language is applied to the new base context before it is attached, so resources
        // resolve in the chosen language from the first lookup.
        super.attachBaseContext(LanguageMyUtil.attachBaseContext(newBase,LanguageUtil.getNowIso(PersonPre.getSystemLanguage())));
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Applied again on every configuration change, before super handles it.
        LanguageUtil.changeAppLanguage(this,PersonPre.getSystemLanguage());
        super.onConfigurationChanged(newConfig);
    }

    //设置布局并实例化控件
    public void initWidget(Bundle savedInstanceState){
    }
    // 设置当前activity是否支持滑动退出
    public void setSwipeBackEnable(boolean enable) {

    }

    @Override
    public void finish() {
        super.finish();
        // When isEndAnim is false, no exit transition is set. Otherwise VoiceReadActivity uses the
        // left exit animation, the two catalog activities use the top one, and all others use the
        // default.
        if (isEndAnim)
        {
            if (this instanceof VoiceReadActivity)
            {
                exitPendingLeftAnim();
            }else if (this instanceof HomeCatalogSingleHandActivity||this instanceof HomeCatalogClassicActivity)
            {
                exitPendingTopAnim();
            }else {
                exitPendingAnim();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (isEndAnim)
        {
            // A non-empty voice_float extra takes priority and selects the hard enter animation.
            // Otherwise VoiceReadActivity, or an intent whose read_activity extra equals "1233",
            // uses the left animation, and everything else uses the default.
            if (!TextUtils.isEmpty(intent.getStringExtra("voice_float")))
            {
                enterPendingHardAnim();
            }else {
                if (this instanceof VoiceReadActivity) {
                enterPendingLeftAnim();
                } else if(!TextUtils.isEmpty(intent.getStringExtra("read_activity"))&&intent.getStringExtra("read_activity").equals("1233"))
                {
                    enterPendingLeftAnim();
                } else {
                    enterPendingAnim();
                }
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // isEndAnim is not checked here; only the voice_float extra and request code 1034 change
        // the animation, and any other request keeps the system default.
        if (!TextUtils.isEmpty(intent.getStringExtra("voice_float")))
        {
            enterPendingHardAnim();
        }else {
            if (requestCode == 1034) {
                enterPendingTopAnim();
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public  <T extends View> T findViewById(int id) {
        // Routes the lookup through the AppCompat delegate; the generic return type lets callers
        // skip casts.
        return getDelegate().findViewById(id);
    }

    /**
     * 判断是否登录，未登录时提示登录后重试
     *
     * @return isLoginAfter
     */
    public boolean isLoginAfter() {
        // An empty user id means the user is not logged in: a tip is shown and false is returned.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            showTipsText(getString(R.string.please_retry_after_login));
            return false;
        } else {
            return true;
        }
    }
    
    
    //退出时
      public void exitPendingAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
    }
    public void exitPendingTopAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.pop_show_out);
    }
    public void exitPendingLeftAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_left2);
    }
    public void exitPendingHardAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_hard);
    }
    //进入时
    public void enterPendingAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.anim_normal);
    }
    public void enterPendingLeftAnim() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_normal);
    }
    public void enterPendingTopAnim() {
        overridePendingTransition(R.anim.pop_show_in, R.anim.anim_normal);
    }
    public void enterPendingHardAnim() {
        overridePendingTransition(R.anim.slide_in_hard, R.anim.anim_normal);
    }


    /**
     * 主题改变时刷新界面
     */
    @Override
    protected void onThemeChangeUpdateUi() {
        // Calls onResume directly so the status bar mode is applied again for the new theme.
        onResume();
    }
    @Override
    protected void onResume() {
        // HomeShareActivity always opens status bar dark mode; elsewhere the dark theme closes it
        // and the light theme opens it.
        if(this instanceof HomeShareActivity){
            ImmerseModeUtils.openStatusBarDarkMode(this);
        }else{
            if(PersonPre.getDark()){
                ImmerseModeUtils.closeStatusBarDarkMode(this);
            }else {
                ImmerseModeUtils.openStatusBarDarkMode(this);
            }
        }
        super.onResume();
    }

    public PermissionManager getPermissionManager() {
        // Created on first use and reused after that.
        if (permissionManager == null) {
            permissionManager = new PermissionManager(this);
        }
        return permissionManager;
    }

    @Override
    protected void onDestroy() {
        //换肤框架 xml布局使用
        SkinManager.getInstance().unregister(this);
        // Removes this activity from AppManager before super.onDestroy runs.
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    public String chosenPhotoUrl(List<LocalMedia> paths)
    {
        if(paths==null||paths.isEmpty()){
            return null;
        }
        LocalMedia localMedia = paths.get(0);
        // Only the first item counts, and a null or empty list returns null. A cropped,
        // uncompressed image gives the cut path, an untouched one gives the real path, and any
        // compressed one gives the compress path.
        if (localMedia.isCut() && !localMedia.isCompressed()) {
            // 裁剪过
            return localMedia.getCutPath();
        } else if (!localMedia.isCut() && !localMedia.isCompressed()) {
            // 原图
            return localMedia.getRealPath();
        } else {
            // 压缩过
            return localMedia.getCompressPath();
        }
    }
    public String chosenPhotoUrl(LocalMedia localMedia)
    {
        // Same choice for a single item, except that an untouched image returns getPath rather
        // than getRealPath.
        if (localMedia.isCut() && !localMedia.isCompressed()) {
            // 裁剪过
            return localMedia.getCutPath();
        } else if (!localMedia.isCut() && !localMedia.isCompressed()) {
            // 原图
            return localMedia.getPath();
        } else {
            // 压缩过
            return localMedia.getCompressPath();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 弹出加载框
     */
    private LoadingManager loadingManager;

    public void showProgress(String msg) {
        // The loading manager is created once and reused for later dialogs.
        if (loadingManager == null) {
            loadingManager = new LoadingManager(this);
        }
        loadingManager.showLoadingDialog(msg);
    }
    public void showProgress(String msg, DialogInterface.OnCancelListener listener) {
        // Does nothing once AppManager no longer tracks this activity.
        if (!AppManager.getAppManager().hasActivity(this)){
            return;
        }
        if (loadingManager == null) {
            loadingManager = new LoadingManager(this);
        }
        loadingManager.showLoadingDialog(msg,listener);
    }
    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
            try {
                // Skips dismissal once the activity is finishing or destroyed; any exception
                // thrown here is only logged.
                if(isFinishing()||isDestroyed())
                {
                    return;
                }
                if (loadingManager != null && loadingManager.isShowing())
                    loadingManager.dismissLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            // Flags 0 requests basic package info; the method returns null if the lookup throws.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }


    public boolean isInVersion(int minVersion,int maxVersion){
        // Bounds of 0 and 0 mean no restriction. Otherwise both bounds are exclusive: with min 10
        // and max 20, versionCode 15 passes, but 10 and 20 fail.
        if(minVersion==0&&maxVersion == 0){
            return true;
        }

        if(getPackageInfo().versionCode<maxVersion&&getPackageInfo().versionCode>minVersion){
            return true;
        }
        return false;
    }
}
