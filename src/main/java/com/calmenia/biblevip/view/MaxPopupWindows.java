/*
 * Full-screen popup bound to an Activity that dims that Activity's window while it is shown at a
 * location. initPopupWindow must be called first to inflate and attach the content. showAtLocation
 * then lowers the window alpha to 0.4 and adds the dim flag. showAsDropDown, showBelow and dismiss
 * restore alpha 1 and clear the flag.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MaxPopupWindows extends PopupWindow {
    /**
     * Its window is the one dimmed and restored, so it must stay valid while the popup is in use.
     */
    private Activity activity;

    public MaxPopupWindows(Activity context) {
        this.activity = context;
    }

    public View initPopupWindow(int layoutId) {
        // Inflated with no parent, so the root's layout_* attributes are not applied; the popup's
        // own MATCH_PARENT size governs.
        View content = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        setContentView(content);
        // 设置宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // 设置键盘弹出模式
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return content;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowDarken(true);

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Anchored drop-downs are shown undimmed, and any dim left from an earlier showAtLocation
        // is cleared.
        setWindowDarken(false);
    }

    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor,xoff,yoff);
        setWindowDarken(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss() call, so the Activity window returns to full alpha however the
        // popup was closed.
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * true sets alpha 0.4 with FLAG_DIM_BEHIND; false resets alpha to 1 and clears the flag. The
     * changed attributes are applied back with setAttributes so they take effect.
     */
    private void setWindowDarken(boolean bool) {
        if (bool) {
            // 设置窗口透明度
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        }else {
            // 恢复窗口透明度
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        }
    }

    private Activity getActivity() {
        return activity;
    }

}
