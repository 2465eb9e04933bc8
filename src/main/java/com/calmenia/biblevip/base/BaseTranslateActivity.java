/*
 * Base activity that provides startup setup, locale wrapping, transition animations and shared
 * helpers to every screen that extends it. onCreate initialises preferences, xUtils injection,
 * skin registration, immersive bars and AppManager tracking, then calls initWidget; onDestroy
 * undoes the skin and AppManager registration. startActivity, startActivityForResult and finish
 * call the framework first, then pick a pending transition from intent extras, the request code or
 * the concrete activity class. The progress helpers share one lazily created LoadingManager and
 * act only while AppManager still tracks this activity.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.language.LanguageMyUtil;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceReadSetActivity;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.SharedPreferencesUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import java.util.List;
import java.util.Locale;

import org.xutils.x;

/**
 * activity 基类
 */

public class BaseTranslateActivity extends HttpBaseActivity {
    public static final String TAG = "com.biblevip.tag";
    private static int navigationBarHeight;
    private boolean destroyed = false;
    private static Locale burmeseLocale = new Locale("my", "MM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the other steps in onCreate, which may read stored settings.
        SharedPreferencesUtils.initInstance(this);
        x.view().inject(this);
        SkinManager.getInstance().register(this);
        ImmerseModeUtils.open(this);
        ImmerseModeUtils.closeImmerseNavigationBar(this);
        // Registering here is what lets showProgress's hasActivity check pass; onDestroy removes
        // the entry.
        AppManager.getAppManager().addActivity(this);
        // Keep-screen-on is applied per activity from the stored preference, and the flag is
        // cleared explicitly when the preference is off.
        if (PersonPre.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Failures in subclass setup are recorded to Crashlytics and shown in a confirm dialog
        // instead of crashing the activity.
        try {
            initWidget(savedInstanceState);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            DialogHelper.showConfirmDialog(this, e.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // WelcomeActivity keeps the unmodified context; every other activity gets a context whose
        // locale is built from the stored language's ISO code.
        if (this instanceof WelcomeActivity) {
            super.attachBaseContext(newBase);
        } else {
            LanguageUtil.changeAppLanguage(newBase, PersonPre.getSystemLanguage());
            super.attachBaseContext(LanguageMyUtil.attachBaseContext(newBase, LanguageUtil.getNowIso(PersonPre.getSystemLanguage())));
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish to replace the exit animation; MainActivity
        // gets no override.
        super.finish();
        if (this instanceof MainActivity) {

        } else if (this instanceof VoiceLongActivity || this instanceof VoiceReadSetActivity) {
            exitPendingHardAnim();
        } else {
            exitPendingAnim();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // voice_float takes priority over read_activity. read_activity must equal "1233" exactly
        // to get the left slide; any other value falls through to the default slide-in.
        if (!TextUtils.isEmpty(intent.getStringExtra("null_anim"))) {
            overridePendingTransition(0, 0);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("voice_float"))) {
            enterPendingHardAnim();
        } else if (!TextUtils.isEmpty(intent.getStringExtra("read_activity")) && intent.getStringExtra("read_activity").equals("1233")) {
            enterPendingLeftAnim();
        } else {
            enterPendingAnim();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (!TextUtils.isEmpty(intent.getStringExtra("voice_float"))) {
            enterPendingHardAnim();
        } else if (requestCode == 1034) {
            enterPendingTopAnim();
        }
    }

    //登陆提示跳转
    public boolean isLoginAfter() {
        // Shows a login prompt and returns false when no user id is stored, so callers can stop
        // the action.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            showTipsText(getString(R.string.please_retry_after_login));
            return false;
        }
        return true;
    }

    public void exitPendingAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
    }

    public void exitPendingTopAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.pop_show_out);
    }

    public void exitPendingHardAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_hard);
    }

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
        Log.e(TAG, "enterPendingHardAnim: 1");
        overridePendingTransition(R.anim.slide_in_hard, R.anim.anim_normal);
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume on every resume, so a changed dark preference updates the
        // status-bar style when the user returns.
        if (PersonPre.getDark() == false) {
            ImmerseModeUtils.openStatusBarDarkMode(this);
        } else {
            ImmerseModeUtils.closeStatusBarDarkMode(this);
        }
        super.onResume();
    }

    /**
     * Empty hook for subclass setup, called at the end of onCreate inside the try block that
     * reports its exceptions.
     */
    public void initWidget(Bundle savedInstanceState) {

    }


    @Override
    protected void onThemeChangeUpdateUi() {

    }

    @Override
    public void showTipsText(String content) {
        ToastUtil.showMessage(this, content);
    }

    @Override
    public void showTipsId(int id) {
        ToastUtil.showMessage(this, getResources().getString(id));
    }

    public void startActivityClass(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void startActivityClass_noAnim(Class<?> cls) {
        Intent intent = new Intent();
        intent.putExtra("null_anim", "1233");
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void startActivityResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    private PermissionManager permissionManager;

    public PermissionManager getPermissionManager() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(this);
        }
        return permissionManager;
    }

    @Override
    protected void onDestroy() {
        // Reverses onCreate's skin registration and AppManager entry before the framework
        // teardown.
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    public String chosenPhotoUrl(List<LocalMedia> selectList) {
        // Uses only the first selected item: its compressed path if compressed, otherwise its
        // cropped path if cut, otherwise its original path. A null or empty selection gives null.
        if (selectList == null || selectList.isEmpty()) {
            return null;
        } else {
            if (selectList.get(0).isCompressed()) {
                return selectList.get(0).getCompressPath();
            } else {
                if (selectList.get(0).isCut()) {
                    return selectList.get(0).getCutPath();
                } else {
                    return selectList.get(0).getPath();
                }
            }

        }
    }


    /**
     * 物理返回键操作重写
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ##############################     about progressbar

    private LoadingManager loadingManager;

    /**
     * 显示进度条
     *
     * @param msg
     */
    public void showProgress(String msg) {
        // Skipped when AppManager no longer tracks this activity, so no dialog is shown on an
        // activity already removed in onDestroy.
        if (AppManager.getAppManager().hasActivity(this)) {
            if (loadingManager == null) {
                loadingManager = new LoadingManager(this);
            }
            loadingManager.showLoadingDialog(msg);
        }
    }

    public void showProgress(String msg, DialogInterface.OnCancelListener onCancelListener) {
        if (AppManager.getAppManager().hasActivity(this)) {
            if (loadingManager == null) {
                loadingManager = new LoadingManager(this);
            }
            loadingManager.showLoadingDialog(msg, onCancelListener);
        }

    }

    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        try {
            // Dismissing a dialog while its activity is finishing or destroyed can throw, so that
            // case is skipped; any other exception is only logged.
            if (!isFinishing() && !isDestroyed()) {
                if (loadingManager != null && loadingManager.isShowing()) {
                    loadingManager.dismissLoadingDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取版本号
     */
    public PackageInfo getPackageInfo() {
        // Returns null when the lookup throws.
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public long getLevel() {
        long time;
        // Logged-in users take the larger of the local read time and the account read time plus
        // the total read time: with 30000 local, 12000 and 25000, it uses 37000.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            time = Math.max(PersonPre.getReadTime(), (PersonalPre.getReadTime() + PersonalPre.getReadAllTime()));
        } else {
            time = PersonPre.getReadTime();
        }
        // Integer division drops the remainder: 37000 / 10000 gives level 3, and any time below
        // 10000 gives 0.
        return time / 10000;
    }


}
