/*
 * Writes key:value pairs to Android's error log and, while log mode is on, also appends them to a
 * static text buffer that callers can read, clear or replace.
 */
package com.calmenia.biblevip.utils;

import android.util.Log;

public class LogUtils {

    private static boolean isLogMode=false;
    private static String logeText="";

    public static void showLog(String TAG,String key1,String key2){
        Log.e(TAG,key1+":"+key2);
        if (isLogMode){
            // Each entry is prefixed with a newline, so the buffer starts with one after clearLog.
            logeText=logeText+"\n"+key1+":"+key2;
        }
    }

    public static void clearLog(){
        logeText="";
    }

    public static String getLogeText() {
        return logeText;
    }

    public static boolean isIsLogMode() {
        return isLogMode;
    }

    public static void setIsLogMode(boolean isLogMode) {
        LogUtils.isLogMode = isLogMode;
    }

    public static void setLogeText(String logeText) {
        LogUtils.logeText = logeText;
    }


}
