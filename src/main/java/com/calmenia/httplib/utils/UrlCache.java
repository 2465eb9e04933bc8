/*
 * Process-wide state for this library: the application context (set by MyApp) that the
 * preference helpers read, and which preference file LibPre uses.
 */
package com.calmenia.httplib.utils;

import android.content.Context;

public class UrlCache {
    public static boolean isWeidu;
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
