/*
 * Wraps a PopupWindow that belongs to an Activity and changes that Activity's window when it opens
 * or closes. initPopupWindow inflates the content and sets a full-width, focusable,
 * outside-touchable popup; call it before any show method. showAtLocation sets the activity
 * window's alpha to 0.1 and adds the dim-behind flag. The drop-down shows and dismiss put the
 * alpha back to 1 and clear the flag.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class ReadModePopupWindows extends PopupWindow {




    private Activity activity;

    public ReadModePopupWindows(Activity activity) {
        super();
        this.activity = activity;

    }

    /**
     * 初始化popwindown
     * @param layout
     */
    public View initPopupWindow(int layout) {
        // Inflating with a null root means the layout's own root layout params are ignored; width
        // and height come from the two calls below.
        View v = LayoutInflater.from(getActivity()).inflate(layout, null);
        setContentView(v);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        /**
         * 设置弹出窗体可获取焦点
         */
        setFocusable(true);
        // A fully transparent background, set together with outside touchability, lets a tap
        // outside the popup close it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return v;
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
    /**
     * Acts like the showAsDropDown override but calls the superclass directly; either path leaves
     * the window undimmed.
     */
    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismiss restores the window, even when the popup was never dimmed.
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    private Activity getActivity(){
      return   activity;
    }

    /**
     * 设置背景是否变暗
     * @param b
     */
    private void setWindowDarken(boolean b) {
        if (b) {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            // Affects the whole activity window under the popup, not the popup itself; 0.1 leaves
            // it almost transparent.
            layoutParams.alpha = 0.1f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(layoutParams);
        } else {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(layoutParams);
        }
    }
}
