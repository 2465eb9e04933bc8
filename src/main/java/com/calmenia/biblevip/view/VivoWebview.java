/*
 * A WebView that changes the Context it is built with on older Android versions and always reports
 * its window as visible. Every constructor passes the context through getFixedContext before
 * reaching the WebView superclass.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class VivoWebview extends WebView {

    public VivoWebview(Context context) {
        super(getFixedContext(context));
    }

    public VivoWebview(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public VivoWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public static Context getFixedContext(Context context) {
        // Below API 23 the WebView gets a context created from an empty Configuration, while API
        // 23 and above use the caller's context unchanged.
        if (Build.VERSION.SDK_INT < 23) { // below Marshmallow: use a fresh configuration context
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // always report the window as visible
        super.onWindowVisibilityChanged(View.VISIBLE);
    }
}
