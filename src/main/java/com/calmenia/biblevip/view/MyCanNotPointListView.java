/*
 * ListView that measures itself tall enough for all its rows instead of scrolling them, and does
 * not intercept hover events.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyCanNotPointListView extends ListView {

    public MyCanNotPointListView(Context context) {
        super(context);
    }

    public MyCanNotPointListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCanNotPointListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's 30 size bits.
        // With AT_MOST the list measures every row and takes their total height, which lets it sit
        // inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Returning false leaves every hover event to the children.
        return false;
    }
}
