/*
 * A PopupWindow tied to an activity that inflates a layout into a full-width, content-height,
 * focusable popup that closes on outside touch. showAtLocation dims the activity window behind it,
 * while the drop-down style methods, showWithoutDarken and dismiss clear any dimming.
 * initPopupWindow must run before showing so the popup has content.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindows extends PopupWindow {
    public PopupWindows(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets a transparent background drawable so that touches outside the popup can dismiss it. The
     * resize input mode lets the soft keyboard shrink the popup's space instead of covering it.
     */
    public View initPopupWindow(int resLayout) {
        View view = LayoutInflater.from(getActivity()).inflate(resLayout, null);
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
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

    public void showWithoutDarken(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowDarken(false);
    }

    public void showBelow(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Lowers the activity window's alpha to 0.4 and adds the dim-behind flag, or sets alpha back
     * to 1.0 and clears the flag. setAttributes is needed to apply the changed parameters.
     */
    private void setWindowDarken(boolean isDarken) {
        if (isDarken) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1.0f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * Set once in the constructor; it is used for inflation and for every dim change, so it must
     * stay non-null.
     */
    private Activity activity;

    private Activity getActivity() {
        return activity;
    }
}
