/*
 * Shows and hides a single ProgressDialog loading indicator for one Context, themed dark or light
 * from the stored dark-mode flags. Every show overload ends in the three-argument
 * showLoadingDialog, which first closes any dialog it believes is showing and then builds a fresh
 * one. Hiding is either immediate or scheduled through mHandler, and each hide or new schedule
 * cancels the pending one, so only the last delay takes effect. The handler binds to the creating
 * thread's Looper, so instances belong to that thread.
 */
package com.calmenia.httplib.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.calmenia.httplib.R;
import com.calmenia.httplib.base.BaseApi;

public class LoadingManager {

    private boolean isShowing = false;
    private final static int DISMISS_LOADING_DIALOG = 0;
    /**
     * Built without an explicit Looper, so it binds to the constructing thread's Looper;
     * constructing this object on a thread that has no Looper throws.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_LOADING_DIALOG:
                    dismissLoadingDialog();
                    break;

            }
            // Returning false lets the handler's own handleMessage run as well; in Handler's
            // default implementation that does nothing.
            return false;
        }
    });
    private Context activity;

    public LoadingManager(Context activity) {
        this.activity = activity;
    }

    private CharSequence getText(int strTips) {
        return activity.getText(strTips);
    }

    ProgressDialog mDefaultDialog;

    /**
     * Example: calling this with 500 and then with 200 leaves only the 200 ms message, because the
     * earlier one is removed first.
     */
    public void dismissLoadingDialog(int delay) {
        mHandler.removeMessages(DISMISS_LOADING_DIALOG);
        mHandler.sendEmptyMessageDelayed(DISMISS_LOADING_DIALOG, delay);
    }

    /**
     * This also cancels any delayed dismissal, so a stale message cannot close a dialog shown
     * later. Dismiss exceptions are logged and swallowed, and the reference is dropped either way,
     * so the next show creates a new dialog.
     */
    public void dismissLoadingDialog() {
        mHandler.removeMessages(DISMISS_LOADING_DIALOG);
        if (null != mDefaultDialog) {
            try {
                if (mDefaultDialog.isShowing()) {
                    mDefaultDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isShowing = false;
            mDefaultDialog = null;
        }
    }

    public void showLoadingDialog(int strTips, OnCancelListener cancelListener) {
        showLoadingDialog(getText(strTips), cancelListener);
    }

    public void showLoadingDialog(int strTips) {
        showLoadingDialog(getText(strTips));
    }


    public void showLoadingDialog(CharSequence tips) {
        showLoadingDialog(tips, null);
    }

    private SharedPreferences getSharedPreferences() {
        final SharedPreferences sp = activity.getSharedPreferences(
                BaseApi.appId == 1 ? "wei_du_save_data" : "bible_vip_zhu_nei",
                Context.MODE_PRIVATE);

        return sp;
    }

    public void showLoadingDialog(CharSequence tips,
                                  OnCancelListener cancelListener, boolean cancelable) {
//cancelable   对话框外部能不能点击

        if (isShowing) {
            // isShowing stays true if the user cancels with the back key, so this step also clears
            // that stale dialog before a new one is built.
            dismissLoadingDialog();
        }


        if (mDefaultDialog == null) {
            if (isDark()) {
                // dark dialog theme
                mDefaultDialog = new ProgressDialog(activity, 2);

            } else {
                mDefaultDialog = new ProgressDialog(activity);
            }
        }
        // The drawable, the touch-outside rule and the message are applied again on every show.
        mDefaultDialog.setIndeterminateDrawable(ContextCompat.getDrawable(activity, R.drawable.pa));
        mDefaultDialog.setCanceledOnTouchOutside(cancelable);
        // A null message falls back to the library's loading string.
        if (null == tips)
            tips = getText(R.string.loading);
        mDefaultDialog.setMessage(tips);
        // With a listener, the back key can always cancel the dialog and cancelable only controls
        // taps outside it. Without a listener, both follow cancelable, so the two-argument
        // overloads give a dialog the user cannot dismiss.
        if (cancelListener != null) {
            mDefaultDialog.setOnCancelListener(cancelListener);
            mDefaultDialog.setCancelable(true);
        } else {
            mDefaultDialog.setCancelable(cancelable);
        }
        mDefaultDialog.show();


        isShowing = true;
        mLoadingDialogShowTime = System.currentTimeMillis();
    }

    private boolean isDark() {
        // Uses the same rule as LibPre.getDark, except that main_read_need_dark defaults to false
        // here and the file is chosen from BaseApi.appId instead of UrlCache.
        if (getBoolean("system_all_dark") && getBoolean("main_read_need_dark")) {
            return true;
        }

        return getBoolean("dark_mode_key");

    }


    private boolean getBoolean(String key) {
        final SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(key, false);
    }

    public void showLoadingDialog(CharSequence tips,
                                  OnCancelListener cancelListener) {
        showLoadingDialog(tips, cancelListener, false);
    }

    long mLoadingDialogShowTime = System.currentTimeMillis();

    /**
     * 返回loadingdialog是否显示
     */
    public boolean isShowing() {
        return isShowing && mDefaultDialog != null && mDefaultDialog.isShowing();
    }
}
