/*
 * Base for the video screens. It turns on immersive mode and skin support, registers with
 * AppManager, sets status bar icon colour for the theme, and wraps startActivity and finish with
 * slide transitions. onDestroy undoes the skin and AppManager registration. Subclasses also get a
 * tablet check and a toast helper.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.zhy.changeskin.SkinManager;

public class VideoBaseActivity extends AppCompatActivity {
    /**
     * Read in onCreate and onStart. A subclass that wants to skip the immersive setup must have
     * this false before super.onCreate runs.
     */
    protected boolean windeoflag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (windeoflag) {
            ImmerseModeUtils.open(this);
            ImmerseModeUtils.closeImmerseNavigationBar(this);
        }
        AppManager.getAppManager().addActivity(this);
        SkinManager.getInstance().register(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Every startActivity on this class, startActivityClass included, plays the slide-in animation
     * right after the launch.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        enterPendingAnim();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (windeoflag) {
            // The light theme asks for dark status bar icons, and the dark theme for light ones.
            if (!PersonPre.getDark()) {
                ImmerseModeUtils.openStatusBarDarkMode(this);
            } else {
                ImmerseModeUtils.closeStatusBarDarkMode(this);
            }
        }
    }

    /**
     * 打开新的activity
     */
    public void startActivityClass(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * 定义一个finish
     */
    @Override
    public void finish() {
        super.finish();
        exitPendingAnim();
    }

    @Override
    protected void onDestroy() {
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    public void exitPendingAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
    }

    public void enterPendingAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.anim_normal);
    }

    /**
     * Counts large and extra-large screen layouts as tablets, since both size classes compare at
     * or above SCREENLAYOUT_SIZE_LARGE.
     */
    protected boolean isTabletDevice() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void showTipsId(@StringRes int id) {
        ToastUtil.showMessage(this, getResources().getString(id));
    }
}
