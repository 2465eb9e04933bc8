/*
 * Handles broadcasts from the audio notification buttons built in MyApp, turning each action
 * string into a StarrySky player command. Play or pause toggles based on the current state. Next
 * and previous skip only when StarrySky reports notification clicks enabled. Close posts a
 * MessageEvent, then either stops playback or just removes the notification.
 */
package com.calmenia.biblevip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.ZBCache;

import org.greenrobot.eventbus.EventBus;

public class NotificationReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with a null or empty action are ignored before the switch, which would throw
        // on null.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Log.e(toString(), "onReceive: "+action );
        switch (action) {
            case "ACTION_PLAY_OR_PAUSE":
                Log.e(toString(), "onReceive: 1" );
                // Any exception from the player during the toggle is caught, so a player error
                // does not crash the receiver.
                try {
                    if (StarrySky.with().isPlaying()) {
                        StarrySky.with().pauseMusic();
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "ACTION_NEXT":
                if(StarrySky.with().getNotificationClick()){
                    StarrySky.with().skipToNext();
                }
                break;
            case "ACTION_PRE":
                if(StarrySky.with().getNotificationClick()) {
                    StarrySky.with().skipToPrevious();
                }
                break;
            case "ACTION_CLOSE":
                EventBus.getDefault().post(new MessageEvent("voice_notification_click", "close",0));
                Log.e(toString(), "onReceive: 1" );
                // With a non-empty playlist or active playback, the outside-close flag is set in
                // ZBCache before stopping; with neither, only the notification is removed. In all
                // three cases the event has already been posted.
                if(StarrySky.with().getPlayList().size() > 0){
                    ZBCache.setIsOutClose(true);
                    StarrySky.with().stopMusic();
                }else if(StarrySky.with().isPlaying()){
                    ZBCache.setIsOutClose(true);
                    StarrySky.with().stopMusic();
                }else {
                    StarrySky.closeNotification();
                }
                break;
        }
    }
}
