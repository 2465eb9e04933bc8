/*
 * Stand-in for the StarrySky audio library (com.lzx.starrysky): init(app) takes the settings the
 * app gives and keeps the notification config; with() is the one player, playing through Android's
 * MediaPlayer (see PlayerControl).
 */
package com.lzx.starrysky;

import android.app.Application;

import com.lzx.starrysky.notification.NotificationConfig;
import com.lzx.starrysky.notification.imageloader.ImageLoaderStrategy;

public class StarrySky {
    private static PlayerControl control;

    public static synchronized PlayerControl with() {
        if (control == null) control = new PlayerControl();
        return control;
    }

    public static Install init(Application app) {
        // Each start of the app has a player of its own, with no listeners yet.
        control = new PlayerControl();
        with().context = app;
        return new Install();
    }

    public static void setNotificationClick(boolean click) {
        with().notificationClick = click;
    }

    public static void openNotification() {
        with().showNotification();
    }

    public static void closeNotification() {
        with().cancelNotification();
    }

    /** The init chain; the cache, focus, debug and image settings are taken and not used. */
    public static class Install {
        public Install setDebug(boolean debug) { return this; }
        public Install setOpenCache(boolean open) { return this; }
        public Install setAutoManagerFocus(boolean auto) { return this; }
        public Install setCacheDestFileDir(String dir) { return this; }
        public Install setCacheMaxBytes(long bytes) { return this; }
        public Install setImageLoader(ImageLoaderStrategy loader) { return this; }
        public Install setNotificationType(int type) { return this; }

        public Install setNotificationSwitch(boolean on) {
            with().notificationSwitch = on;
            return this;
        }

        public Install setNotificationConfig(NotificationConfig config) {
            with().notificationConfig = config;
            return this;
        }

        public void apply() {
        }
    }
}
