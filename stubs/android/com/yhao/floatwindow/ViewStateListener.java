/*
 * Stand-in for FloatWindow's ViewStateListener (com.yhao.floatwindow): the floating view moved,
 * showed, hid, was destroyed, slid to a screen edge after a drag, or stayed up while the app went
 * to the background.
 */
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
