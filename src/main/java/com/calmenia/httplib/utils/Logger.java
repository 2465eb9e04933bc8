/*
 * Debug logging for the app and this library, on only when BuildConfig.DEBUG_MODE is set.
 */
package com.calmenia.httplib.utils;

import android.util.Log;

import com.calmenia.httplib.BuildConfig;

public class Logger {
    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG_MODE) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
