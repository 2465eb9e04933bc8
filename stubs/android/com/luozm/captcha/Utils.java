/*
 * Stand-in for the captcha library's Utils (com.luozm.captcha): dp to pixel conversion.
 */
package com.luozm.captcha;

import android.content.Context;

public class Utils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
