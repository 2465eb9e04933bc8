/*
 * Stand-in for MobPush's MobPushUtils (com.mob.pushsdk): reads the messages that a tapped push put
 * in the intent that opened an activity. A push carries its page as JSON ({"path":..., "id":...})
 * in the "pushData" extra, or as "path" and "id" extras of their own; each message found becomes one
 * JSON object of the array, which is empty for an intent of no push.
 */
package com.mob.pushsdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobPushUtils {
    public static JSONArray parseSchemePluginPushIntent(Intent intent) {
        JSONArray messages = new JSONArray();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) return messages;
        try {
            String pushData = extras.getString("pushData");
            if (pushData != null) messages.put(new JSONObject(pushData));
            if (extras.getString("path") != null) {
                messages.put(new JSONObject().put("path", extras.getString("path")).put("id", extras.getString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }
}
