/*
 * Stand-in for MobPush (com.mob.pushsdk): the push service is not rebuilt, so no device registers
 * (the registration id is empty), the alias goes nowhere and no push reaches a receiver. A push tap
 * reaches the app through its intent (see MobPushUtils).
 */
package com.mob.pushsdk;

public class MobPush {
    public static void getRegistrationId(MobPushCallback<String> callback) {
        callback.onCallback("");
    }

    public static void setAlias(String alias) {
    }

    public static void setClickNotificationToLaunchMainActivity(boolean launch) {
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
    }
}
