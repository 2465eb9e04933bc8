/*
 * Hands out one SharedPreferences file opened in private mode from the Context stored by
 * initInstance. initInstance must run before the first getSP, or thisMyapp is null.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static volatile SharedPreferencesUtils utils;// 保证单例，使用volatile 修饰时为了保证线程安全
    /**
     * 获取Application中SharedPreferences
     **/
    SharedPreferences singleSp;
    static Context thisMyapp;

    // 单例实现
    public static SharedPreferencesUtils getInstance() {
        // The null check runs inside the lock, so every call synchronizes.
        synchronized (SharedPreferencesUtils.class) {
            if (utils == null) {
                synchronized (SharedPreferencesUtils.class) {
                    utils = new SharedPreferencesUtils();
                }
            }

        }
        return utils;
    }

    /**
     * The first opened instance is cached and returned on all later calls.
     */
    public SharedPreferences getSP() {
        if (singleSp == null) {
            singleSp = thisMyapp.getSharedPreferences("bible_vip_zhu_nei", Context.MODE_PRIVATE);
        }
        return singleSp;
    }

    public static void initInstance(Context context) {
        thisMyapp = context;
    }

}
