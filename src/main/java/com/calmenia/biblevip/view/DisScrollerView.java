/*
 * A ScrollView whose interception of touch events can be switched off. After setNeedDis(true),
 * onInterceptTouchEvent always returns false, so the scroll view does not take over drags and its
 * children receive the touches instead.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DisScrollerView extends ScrollView {
    private boolean isNeedDis = false;
    public DisScrollerView(Context context) {
        super(context);
    }

    public DisScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(isNeedDis){
            return false;
        }else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setNeedDis(boolean needDis) {
        isNeedDis = needDis;
    }
}
