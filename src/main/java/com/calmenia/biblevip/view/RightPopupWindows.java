/*
 * Shows a popup that wraps its content in both directions. The constructor only stores the
 * activity, so callers must call initPopupWindow with a layout id before showing. showAtLocation
 * lowers the activity window's alpha, while showAsDropDown and showBelow leave it at full. dismiss
 * always restores alpha 1 and clears the dim flag.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class RightPopupWindows extends PopupWindow {
    private Activity activity;

    public RightPopupWindows(Activity context) {
        activity = context;
    }

    /**
     * Inflates with a null parent and sets the content view. The transparent background with
     * focusable and outside-touchable lets a tap outside close the popup.
     */
    public View initPopupWindow(int view) {
        View popupView = LayoutInflater.from(getActivity()).inflate(view, null);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return popupView;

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
     * Same effect as showAsDropDown, but it calls the superclass directly rather than going
     * through the override.
     */
    public void showBelow(View anchor, int xoff, int yoff){
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }

    @Override
    public void dismiss() {
        // PopupWindow's outside-touch dismissal goes through this override, so the activity window
        // is restored on every close path.
        super.dismiss();
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    //设置窗口背景暗的程度

    private void setWindowDarken(boolean isDarken) {
        // true sets alpha 0.7 with FLAG_DIM_BEHIND. false resets alpha to 1 and clears the flag.
        if (isDarken) {//变暗
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.7f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(params);
        } else {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(params);
        }
    }

    private Activity getActivity() {
        return activity;
    }
}
