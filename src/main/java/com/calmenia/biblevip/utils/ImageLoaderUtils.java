/*
 * Returns true only for a usable context: an Activity found by unwrapping must be neither
 * finishing nor destroyed, and any other non-null context passes.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Guards image loads against activities that are finishing or gone.
 */
public class ImageLoaderUtils {
    public static boolean assertValidRequest(Context context) {
        // Unwraps ContextWrappers and stops at the first Activity in the chain.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
