/*
 * Stand-in for StarrySky's CommExtKt helpers (com.lzx.starrysky.utils): whether this process is the
 * app's main one, whose name is the package name.
 */
package com.lzx.starrysky.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class CommExtKt {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
