/*
 * Relays the intent's "notification" extra to EventBus subscribers as a MessageEvent tagged
 * "notify", so they can handle taps on the notification.
 */
package com.calmenia.biblevip.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmenia.biblevip.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the notification action to subscribers via EventBus
        EventBus.getDefault().post(new MessageEvent("notify", intent.getStringExtra("notification")));
    }
}
