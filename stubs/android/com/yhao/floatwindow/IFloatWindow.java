/*
 * Stand-in for FloatWindow's window handle (com.yhao.floatwindow), returned by FloatWindow.get:
 * adds its view to the WindowManager when shown and removes it when hidden, follows drags, and
 * follows the activity lifecycle as FloatWindow.B configured it.
 */
package com.yhao.floatwindow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * In this stub, the handle registers lifecycle callbacks only when built from an Application
 * context, which FloatWindow.with always passes. The started counter begins at 1, so the first
 * stop of the on-screen activity brings it to 0 and either hides the view or reports
 * onBackToDesktop. A lift after moving past the touch slop slides the view to an edge; any other
 * lift counts as a click.
 */
public class IFloatWindow {
    private final FloatWindow.B b;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    private final Application.ActivityLifecycleCallbacks lifecycle;
    private boolean showing;
    /** Started activities; the window is built from one that is on screen. */
    private int started = 1;

    IFloatWindow(FloatWindow.B b) {
        this.b = b;
        windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        lp.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.width = b.width;
        lp.height = b.height;
        lp.x = b.x;
        lp.y = b.y;
        b.view.setOnTouchListener(new DragListener());
        lifecycle = new Lifecycle();
        if (b.context instanceof Application)
            ((Application) b.context).registerActivityLifecycleCallbacks(lifecycle);
    }

    boolean canDraw() {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(b.context);
    }

    public View getView() {
        return b.view;
    }

    public int getX() {
        return lp.x;
    }

    public int getY() {
        return lp.y;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing || !canDraw()) return;
        windowManager.addView(b.view, lp);
        showing = true;
        if (b.viewStateListener != null) b.viewStateListener.onShow();
    }

    public void hide() {
        if (!showing) return;
        windowManager.removeView(b.view);
        showing = false;
        if (b.viewStateListener != null) b.viewStateListener.onHide();
    }

    public void updateX(int x) {
        lp.x = x;
        relayout();
    }

    public void updateY(int y) {
        lp.y = y;
        relayout();
    }

    private void relayout() {
        if (showing) windowManager.updateViewLayout(b.view, lp);
        if (b.viewStateListener != null) b.viewStateListener.onPositionUpdate(lp.x, lp.y);
    }

    void dismiss() {
        if (showing) windowManager.removeView(b.view);
        showing = false;
        if (b.context instanceof Application)
            ((Application) b.context).unregisterActivityLifecycleCallbacks(lifecycle);
        if (b.viewStateListener != null) b.viewStateListener.onDismiss();
    }

    private class DragListener implements View.OnTouchListener {
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getRawX();
                    downY = e.getRawY();
                    startX = lp.x;
                    startY = lp.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (!dragging && Math.hypot(dx, dy) > slop) dragging = true;
                    if (dragging) {
                        lp.x = startX + (int) dx;
                        lp.y = startY + (int) dy;
                        relayout();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) slideToEdge();
                    else v.performClick();
                    return true;
                default:
                    return false;
            }
        }
    }

    private void slideToEdge() {
        int screen = b.context.getResources().getDisplayMetrics().widthPixels;
        int width = b.view.getWidth() > 0 ? b.view.getWidth() : lp.width;
        // The view goes to the side its centre is nearer. On a 1080-pixel screen, a 200-pixel view
        // at x 300 has its centre at 400, under 540, so it slides to 0; at x 500 its centre is
        // 600, so it slides to 880.
        int edge = lp.x + width / 2 < screen / 2 ? 0 : screen - width;
        if (b.viewStateListener != null) b.viewStateListener.onMoveAnimStart();
        ValueAnimator animator = ValueAnimator.ofInt(lp.x, edge).setDuration(200);
        animator.addUpdateListener(a -> updateX((Integer) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (b.viewStateListener != null) b.viewStateListener.onMoveAnimEnd();
            }
        });
        animator.start();
    }

    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            boolean listed = b.filter != null && b.filter.contains(activity.getClass());
            if (b.filter == null || listed == b.filterShow) show();
            else hide();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started > 0) return;
            if (b.desktopShow) {
                if (b.viewStateListener != null) b.viewStateListener.onBackToDesktop();
            } else {
                hide();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
