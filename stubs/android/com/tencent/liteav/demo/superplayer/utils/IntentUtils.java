/*
 * Stand-in for the Tencent SuperPlayer module's IntentUtils
 * (com.tencent.liteav.demo.superplayer.utils): starts an activity unless none can take the intent.
 */
package com.tencent.liteav.demo.superplayer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    public static void safeStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
