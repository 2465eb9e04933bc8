package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The "display over other apps" permission the floating player needs.
 */
public class PermissionUtil {
    /** Whether the app may draw over other apps, e.g. after returning from the settings screen. */
    public static boolean hasPermissionOnActivityResult(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
