/*
 * Stand-in for MobPush's MobPushNotifyMessage (com.mob.pushsdk): a pushed notification and its extra
 * fields (the app reads "pushData", the JSON of the page to open).
 */
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushNotifyMessage {
    private final HashMap<String, String> extrasMap = new HashMap<>();

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }
}
