/*
 * Reads display preferences from the app's SharedPreferences file: a word-substitution mode
 * applied to text, and a dark-mode flag. Every accessor goes through getSharedPreferences, which
 * needs UrlCache to already hold a context and picks the file from UrlCache.isWeidu. Nothing is
 * cached, so each call reads the stored value again.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LibPre {
    private static final String CHANGE_GOD = "change_god_int";
    private static final String USER_ACCOUNT_KEY = "user_account_key";
    private static final String MAIN_READ_NEED_DARK = "main_read_need_dark";
    private static final String SYSTEM_ALL_DARK = "system_all_dark";
    private static final String DARK_MODE_KEY = "dark_mode_key";

    public static int getChangeGod() {
        return getIntegerZero(CHANGE_GOD);
    }

    /**
     * A missing key reads as 0, which the changeGodText methods treat as the mode that leaves
     * words unchanged.
     */
    private static int getIntegerZero(String key) {
        final SharedPreferences sp = getSharedPreferences();
        return sp.getInt(key, 0);
    }


    /**
     * Mode 1 rewrites the escaped sequence and "天主" to "上帝", mode 2 rewrites "上帝" to the escaped
     * sequence, and any other mode leaves words alone. Unlike changeGodText2, every mode other
     * than 1 then drops one leading U+3000, so in mode 2 a text starting with "上帝" does not come
     * back starting with a blank.
     */
    public static String changeGodText(String s) {
        if (s == null) return "";
        switch (getChangeGod()) {
            case 1:
                return s.replace("\u3000\u795E", "\u4E0A\u5E1D").replace("天主","上帝");

            case 2:
                s = s.replace("上帝", "\u3000\u795E");
                if (s.startsWith("\u3000")) {
                    return s.substring(1);
                }
                return s;
        }

        if (s.startsWith("\u3000")) {
            return s.substring(1);
        }
        return s;
    }

    /**
     * Applies the same substitutions as changeGodText but never strips a leading U+3000, so mode 2
     * output can begin with that character.
     */
    public static String changeGodText2(String s) {
        if (s == null) return "";
        switch (getChangeGod()) {
            case 1:
                return s.replace("\u3000\u795E", "\u4E0A\u5E1D").replace("天主","上帝");

            case 2:
                s = s.replace("上帝", "\u3000\u795E");
                return s;
        }


        return s;
    }

    public static void savePersonId() {

        // Clears the account key by writing an empty string; apply() persists the change
        // asynchronously.
        saveString(USER_ACCOUNT_KEY, "");
    }

    /**
     * Returns true when the system-wide flag is set and the reading flag has not been turned off
     * (that flag defaults to true). Otherwise it returns whatever the dark mode key holds, which
     * defaults to false.
     */
    public static boolean getDark() {
        if (getBoolean(SYSTEM_ALL_DARK) && getBooleanTrue(MAIN_READ_NEED_DARK)) {
            return true;
        }

        return getBoolean(DARK_MODE_KEY);

    }

    private static boolean getBoolean(String key) {
        final SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(key, false);
    }


    private static boolean getBooleanTrue(String key) {
        final SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(key, true);
    }

    private static void saveString(String key, String value) {
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Package-visible. The file name is chosen from UrlCache.isWeidu on each call, so changing
     * that flag switches which stored values are read.
     */
    static SharedPreferences getSharedPreferences() {
        return UrlCache.getContext().getSharedPreferences(
                UrlCache.isWeidu ? "wei_du_save_data" : "bible_vip_zhu_nei",
                Context.MODE_PRIVATE);
    }

}
