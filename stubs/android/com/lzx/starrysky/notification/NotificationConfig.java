/*
 * Stand-in for StarrySky's NotificationConfig (com.lzx.starrysky.notification): what the playback
 * notification opens and the broadcasts its buttons send, filled through a Kotlin builder function.
 */
package com.lzx.starrysky.notification;

import android.app.PendingIntent;
import android.os.Bundle;

import kotlin.jvm.functions.Function1;

public class NotificationConfig {
    public String targetClass;
    public Bundle targetClassBundle;
    public int pendingIntentMode;
    public PendingIntent playOrPauseIntent, closeIntent, preIntent, nextIntent;
    public int smallIconRes;

    public static NotificationConfig create(Function1<Builder, Builder> init) {
        return init.invoke(new Builder()).config;
    }

    public static class Builder {
        final NotificationConfig config = new NotificationConfig();

        public void setTargetClass(String targetClass) { config.targetClass = targetClass; }
        public void setTargetClassBundle(Bundle bundle) { config.targetClassBundle = bundle; }
        public void setPendingIntentMode(int mode) { config.pendingIntentMode = mode; }
        public void setPlayOrPauseIntent(PendingIntent intent) { config.playOrPauseIntent = intent; }
        public void setCloseIntent(PendingIntent intent) { config.closeIntent = intent; }
        public void setPreIntent(PendingIntent intent) { config.preIntent = intent; }
        public void setNextIntent(PendingIntent intent) { config.nextIntent = intent; }
        public void setSmallIconRes(int res) { config.smallIconRes = res; }
    }
}
