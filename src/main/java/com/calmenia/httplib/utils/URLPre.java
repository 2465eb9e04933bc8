/*
 * Stores server-host failover data in its own SharedPreferences file: a spare host, an alternate
 * host that also becomes BaseApi's domain, and a failure count and timestamp. Reads return fixed
 * defaults when nothing was saved, so callers can tell an unsaved value from a stored one. Writes
 * use apply(), so later reads in this process see them at once while the disk write happens
 * asynchronously.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calmenia.httplib.base.BaseApi;

public class URLPre {
    private static final String FAIL_DATE_TIME_SAVE = "fail_date_time_save";
    private static final String FAIL_TIME_SAVE = "fail_time_save";
    private static final String SPARE_HOST = "spare_host";
    private static final String OTHER_HOST = "other_host";


    public static void saveSpareHost(String value) {
        saveString(SPARE_HOST, value);
    }

    public static String getSpareHost() {
        return getString(SPARE_HOST);
    }

    public static void saveFailDateTime(long dateTime) {
        saveLong(FAIL_DATE_TIME_SAVE, dateTime);
    }

    /**
     * Returns -1 when no failure time has been stored.
     */
    public static long getFailDateTime() {
        return getLong(FAIL_DATE_TIME_SAVE);
    }


    public static void saveFailedTime(int failedTime) {
        saveInt(FAIL_TIME_SAVE, failedTime);
    }

    /**
     * Returns -1 when nothing has been stored, which is distinct from a saved count of 0.
     */
    public static int getFailedTime() {
        return getInt(FAIL_TIME_SAVE);
    }

    public static void saveOtherHost(String failedTime) {
        if (TextUtils.isEmpty(failedTime)) {
            return;
        }
        if (!(failedTime.startsWith("http:") || failedTime.startsWith("https:"))) {
            return;
        }
        BaseApi.setDomain(failedTime);

        saveString(OTHER_HOST, failedTime);
        BaseApi.setDomain(failedTime);
        Logger.d("URLPre", "saveHost:"+failedTime);
    }

    /**
     * Falls back to BaseApi's current domain when no alternate host has been saved.
     */
    public static String getOtherHost() {
        String ss = getString(OTHER_HOST);
        return TextUtils.isEmpty(ss) ? BaseApi.getDomain() : ss;

    }

    private static void saveString(String key, String value) {
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getString(String key) {
        final SharedPreferences sp = getSharedPreferences();
        // A missing key reads as an empty string.
        return sp.getString(key, "");
    }

    private static void saveInt(String key, int value) {
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static int getInt(String key) {
        final SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, -1);
    }

    private static void saveLong(String key, long value) {
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLong(String key) {
        final SharedPreferences sp = getSharedPreferences();
        return sp.getLong(key, -1);
    }

    /**
     * Uses a separate file from LibPre's, so these keys do not depend on UrlCache.isWeidu.
     */
    static SharedPreferences getSharedPreferences() {
        return UrlCache.getContext().getSharedPreferences(
                "bible_vip_zhu_nei_url",
                Context.MODE_PRIVATE);
    }


}
