package com.calmenia.biblevip.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A bottom panel that slides up over its parent: a vertical layout whose first child is the handle
 * it is dragged by. Its top edge within the parent is reported through onDrag as it moves, so the
 * owner can size the body to reach the parent's bottom. Each time the panel is shown it starts
 * below the parent and calls initLayout with the parent's height; animateOpen then brings it to
 * half the parent's height. Dragged back into the bottom quarter it closes.
 */
public class DragLayout extends LinearLayout {

    public interface OnDragLayoutListener {
        void onOpened();

        void onClosed();

        void onDrag(int top);

        void initLayout(int totalHeight);
    }

    private OnDragLayoutListener listener;
    private boolean inited;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downY;
    private float downTop;
    private boolean dragging;
    private boolean downOnHandle;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragLayoutListener(OnDragLayoutListener listener) {
        this.listener = listener;
    }

    /** With true, the panel starts over (initLayout, then opening) when it is next laid out. */
    public void setShow(boolean show) {
        if (show) {
            inited = false;
            requestLayout();
        }
    }

    public int getParentHeight() {
        View parent = (View) getParent();
        return parent == null ? getHeight() : parent.getHeight();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE) {
            inited = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int height = getParentHeight();
        if (!inited && height > 0) {
            inited = true;
            setTranslationY(height);
            post(() -> {
                if (listener != null) {
                    listener.initLayout(height);
                } else {
                    animateOpen();
                }
            });
        }
    }

    public void animateOpen() {
        slideTo(getParentHeight() / 2, true);
    }

    public void animateClose() {
        slideTo(getParentHeight(), false);
    }

    private void slideTo(int top, final boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(getTranslationY(), top).setDuration(250);
        animator.addUpdateListener(a -> moveTo((float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled || listener == null) return;
                if (open) listener.onOpened();
                else listener.onClosed();
            }
        });
        animator.start();
    }

    private void moveTo(float top) {
        setTranslationY(top);
        if (listener != null) {
            listener.onDrag((int) top);
        }
    }

    /** Drags start on the handle, the first child. */
    private boolean onHandle(MotionEvent ev) {
        View handle = getChildCount() > 0 ? getChildAt(0) : null;
        return handle != null && ev.getY() >= handle.getTop() && ev.getY() <= handle.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downOnHandle = onHandle(ev);
                downY = ev.getRawY();
                downTop = getTranslationY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && downOnHandle && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                return dragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downTop = getTranslationY();
                dragging = onHandle(ev);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (animator != null) animator.cancel();
                    moveTo(Math.max(0, Math.min(downTop + ev.getRawY() - downY, getParentHeight())));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && getTranslationY() > getParentHeight() * 3 / 4f) {
                    animateClose();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
