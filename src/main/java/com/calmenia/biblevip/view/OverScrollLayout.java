/*
 * Handles only its first child. onInterceptTouchEvent takes over a gesture once the finger passes
 * the touch slop toward an end the child cannot scroll past, and stores the direction in pulling.
 * onTouchEvent then moves the child until release clears pulling and animates it back. downY holds
 * the gesture start until a pull begins, and after that the point the pull is measured from.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.calmenia.biblevip.utils.inter.OnOverScrollListener;

/**
 * Lets its content be pulled past its top or bottom end: once the content can scroll no further
 * that way, a drag moves it by half the finger's travel and the listener hears the distance. On
 * release the content springs back and the listener hears onScrollOver.
 */
public class OverScrollLayout extends FrameLayout {
    private boolean topEnable = true;
    private boolean bottomEnable = true;
    private OnOverScrollListener listener;
    private float downY;
    private int pulling; // 0 none, 1 from the top, 2 from the bottom
    private final int touchSlop;

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTopOverScrollEnable(boolean enable) {
        topEnable = enable;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottomEnable = enable;
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        this.listener = listener;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A downward drag past the slop while the content sits at its top starts a top
                // pull, because canScrollVertically(-1) is false there. With a slop of 16, a 20 px
                // drag down on a list at its top sets pulling to 1.
                if (dy > touchSlop && topEnable && !content.canScrollVertically(-1)) {
                    pulling = 1;
                } else if (dy < -touchSlop && bottomEnable && !content.canScrollVertically(1)) {
                    pulling = 2;
                }
                if (pulling != 0) {
                    // Moves the start to the current point, so the content begins at zero instead
                    // of jumping by the slop.
                    downY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || pulling == 0) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Takes half the finger's travel and clamps it to the pull's own direction: a top
                // pull 60 px down gives 30, and moving back above the start gives 0 rather than a
                // negative value.
                int offset = (int) ((ev.getY() - downY) / 2);
                offset = pulling == 1 ? Math.max(0, offset) : Math.min(0, offset);
                content.setTranslationY(offset);
                if (listener != null) {
                    // Listeners get the negated offset, so a top pull reports negative distances
                    // and a bottom pull positive ones.
                    if (pulling == 1) listener.onTopOverScroll(-offset);
                    else listener.onBottomOverScroll(-offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = 0;
                content.animate().translationY(0).setDuration(200).start();
                if (listener != null) listener.onScrollOver();
                return true;
        }
        return true;
    }
}
