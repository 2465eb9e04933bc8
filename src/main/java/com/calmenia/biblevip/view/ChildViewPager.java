/*
 * A ViewPager for use inside another scrollable parent. It decides on each horizontal move whether
 * the parent may take over the gesture, and it turns small-movement releases into left-half or
 * right-half tap callbacks. Its owner reports the page position through setPagePosiStart and
 * setPagePosiEnd. Those flags decide whether a swipe in the matching direction is released to the
 * parent. ACTION_DOWN records the reference point that both the swipe test and the tap test in the
 * later events compare against.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ChildViewPager extends ViewPager {
    /**
     * Where the gesture began, used for the tap-distance test on ACTION_UP.
     */
    private PointF downPoint = new PointF();

    /**
     * Set only by the owner through the setters. When true, a swipe in the matching direction is
     * left for the parent to intercept.
     */
    boolean flagStart;
    boolean flagEnd;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    float x1 = 0;
    float x2 = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();

                x1 = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // With one child or fewer, the parent's interception is never changed here.
                if (getChildCount() > 1) {
                    x2 = ev.getX();
                    // Example: down at x1 = 400, move to x2 = 330 gives 70 > 50, a left swipe. If
                    // flagStart is true the parent may intercept; otherwise the pager keeps the
                    // gesture. Moves of 50 px or less leave the earlier request unchanged.
                    if (x1 - x2 > 50) {// 向左滑动
                        if (flagStart) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (x2 - x1 > 50) {// 向右滑动
                        if (flagEnd) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Total movement under 5 px counts as a tap. Example: width 1080 gives midPoint
                // 540, so a press at x 300 reports position 1 and a press at x 700 reports 2.
                // Returning true skips super, so the pager does not handle this release as a drag.
                if (PointF.length(ev.getX() - downPoint.x, ev.getY() - downPoint.y) < 5) { // 当长度相差小于5时,判定为点击
                    int midPoint = getWidth() / 2;
                    int position = downPoint.x < midPoint ? 1 : 2;
                    onSingleTouch(this, position);
                    return true;

                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    // 单击监听接口
    public interface OnSingleTouchListener {
        void onSingleTouch(View view, int postion);
    }



    // 单击监听器
    private OnSingleTouchListener onSingleTouchListener;

    /**
     * Does nothing when no listener has been set, so taps are silently dropped.
     */
    public void onSingleTouch(View view, int postion) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(view, postion);
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public void setPagePosiEnd(boolean flagEnd) {
        this.flagEnd = flagEnd;
    }

    public void setPagePosiStart(boolean flagStart) {
        this.flagStart = flagStart;
    }

}
