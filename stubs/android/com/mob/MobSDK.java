/*
 * Stand-in for MobSDK (com.mob): the MobTech services' init and privacy consent. Their servers are
 * not rebuilt, so nothing is started or sent.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted) {
    }

    public static void init(Context context, String appKey, String appSecret) {
    }
}
