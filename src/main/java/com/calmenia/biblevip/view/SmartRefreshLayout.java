package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout of com.scwang.smartrefresh under the name the app's layouts use.
 */
public class SmartRefreshLayout extends com.scwang.smartrefresh.layout.SmartRefreshLayout {
    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
