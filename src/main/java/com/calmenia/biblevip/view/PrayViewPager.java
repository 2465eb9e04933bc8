/*
 * Extends ViewPager so paging can be switched off while horizontal drags are still reported to a
 * PrayScrollListener. When paging is off, the pager leaves events to its children in interception,
 * but claims any touch that reaches it and calls pray on every move event once the finger is more
 * than 30 px from where it went down. When paging is on and the right flag is set, it reports only
 * leftward drags, then lets normal paging run. The listener must be set before such touches
 * arrive, because it is called with no null check.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.utils.inter.PrayScrollListener;

public class PrayViewPager extends ViewPager {
    public PrayViewPager(@NonNull Context context) {
        this(context,null);
    }

    public PrayViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * X of the last ACTION_DOWN; move events measure their distance from it.
     */
    private float downX;
    private boolean isScroll = true;
    private boolean isScrollRight = false;
    private String TAG="PrayViewPager";

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so that reports are limited to a
     * gesture that began on this view.
     */
    private boolean needListen=false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children still get every touch while paging is off, and touches they leave unhandled
        // reach onTouchEvent below.
        if(isScroll) {
            Log.e(TAG, "onInterceptTouchEvent: " + ev.getAction() + "\n" + ev.getX());
            return super.onInterceptTouchEvent(ev);
        }else {
            //禁止滑动时不拦截事件
            return false;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScroll) {
            if(isScrollRight) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        needListen = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Fires only on a leftward drag: for downX 200 and x 160, the gap is 40 >
                        // 30. That makes need false on every call here. It keeps firing on each
                        // later move event until up or cancel.
                        if (needListen && downX - event.getX() > 30) {
                            boolean need = (event.getX() - downX > 0);
                            prayScrollListener.pray(need);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        needListen = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        needListen = false;
                        break;
                }
            }
            // The gesture is always passed on, so paging still follows the finger after the
            // listener has been told.
            return super.onTouchEvent(event);
        }else{
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    needListen = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Either direction counts. For downX 100 and x 150, the gap is 50 > 30 and
                    // need is true (rightward); for x 60, need is false.
                    if (needListen && Math.abs(event.getX() - downX) > 30) {

                        boolean need = (event.getX() - downX > 0);
                        float aa=(event.getX() - downX);
                        Log.e(TAG, "onTouchEvent: "+aa );
                        prayScrollListener.pray(need);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    needListen = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    needListen = false;
                    break;
            }
            // Returning true without calling super keeps the rest of the gesture coming here while
            // the pages never move.
            return true;
        }
    }


    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    public void setScrollRight(boolean scrollRight) {
        isScrollRight = scrollRight;
    }

    /**
     * Setting this to false stops reports for the rest of the current gesture; the next
     * ACTION_DOWN sets it to true again.
     */
    public void setNeedListen(boolean needListen) {
        this.needListen = needListen;
    }

    public void setPrayScrollListener(PrayScrollListener prayScrollListener) {
        this.prayScrollListener = prayScrollListener;
    }

    private PrayScrollListener prayScrollListener;


}
