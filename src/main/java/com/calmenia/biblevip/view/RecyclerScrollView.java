/*
 * Makes a ScrollView take over a touch gesture once the finger has moved vertically more than the
 * system touch slop from where it went down. Until then, child views keep getting the events.
 * Horizontal movement alone never triggers the takeover.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerScrollView extends ScrollView {
    private int touch, slop;

    public RecyclerScrollView(Context context) {
        super(context);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSlop(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Uses the raw screen Y so that the distance measured is not shifted by this
                // view's own scrolling.
                touch = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 24, going down at 500 and moving to 530 gives 30 > 24,
                // so the gesture is intercepted. Moving to 520 is passed to super.
                if (Math.abs(((int) ev.getRawY() - touch)) > slop)
                    return true;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private void setSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        slop = configuration.getScaledTouchSlop();
    }
}
