/*
 * Activity-bound popup that fills the screen height and nearly the full width, dimming the
 * Activity's window while it is shown at a location. initPopupWindow must run before showing.
 * showAtLocation sets window alpha to 0.4 with FLAG_DIM_BEHIND, and showAsDropDown, showBelow and
 * dismiss restore alpha 1. Unlike MaxPopupWindows, taps outside the content do not dismiss it.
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

import org.xutils.common.util.DensityUtil;

public class MaxTopPopupWindows extends PopupWindow {
    private Activity activity;

    public MaxTopPopupWindows(Activity context) {
        this.activity = context;
    }

    public View initPopupWindow(int layoutId) {
        View content = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        setContentView(content);
        // 设置宽和高
        setWidth(DensityUtil.getScreenWidth()- DensityUtil.dip2px(40));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close it; closing relies on dismiss() or the back key, since the
        // popup is focusable and has a background.
        setOutsideTouchable(false);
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
        setWindowDarken(false);
    }

    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor,xoff,yoff);
        setWindowDarken(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores full alpha on every dismiss() call, whichever show method was used.
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * true sets alpha 0.4 and adds FLAG_DIM_BEHIND; false sets alpha 1 and clears the flag. The
     * attributes are re-applied each time.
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
