/*
 * Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh.layout.header): a
 * text header built in code showing the pulling, release or refreshing text (the shared static
 * strings) and, when enabled, the time of the last refresh. It draws no arrow or progress icon,
 * so setDrawableArrowSize and setProgressDrawable change nothing.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class ClassicsHeader extends LinearLayout {
    public static String REFRESH_HEADER_PULLING = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";

    private final TextView title, lastTime;
    private boolean refreshing, enableLastTime = true;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTextColor(0xff666666);
        lastTime = new TextView(context);
        lastTime.setTextColor(0xff999999);
        lastTime.setVisibility(GONE);
        addView(title);
        addView(lastTime);
        title.setText(REFRESH_HEADER_PULLING);
    }

    public ClassicsHeader setDrawableArrowSize(float size) {
        return this;
    }

    public ClassicsHeader setProgressDrawable(Drawable drawable) {
        return this;
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        lastTime.setVisibility(enable && lastTime.length() > 0 ? VISIBLE : GONE);
        return this;
    }

    /** Called by SmartRefreshLayout as the pull goes on, when a refresh starts and when it ends. */
    public void onStateChanged(boolean refreshing, boolean releaseToRefresh) {
        if (this.refreshing && !refreshing && enableLastTime) {
            lastTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
            lastTime.setVisibility(VISIBLE);
        }
        this.refreshing = refreshing;
        title.setText(refreshing ? REFRESH_HEADER_REFRESHING
                : releaseToRefresh ? REFRESH_HEADER_RELEASE : REFRESH_HEADER_PULLING);
    }
}
