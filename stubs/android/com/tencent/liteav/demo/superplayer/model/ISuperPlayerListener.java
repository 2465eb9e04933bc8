/*
 * Stand-in for the Tencent SuperPlayer module's ISuperPlayerListener
 * (com.tencent.liteav.demo.superplayer.model): player events; the view sends one on every state
 * change and every second of playing.
 */
package com.tencent.liteav.demo.superplayer.model;

import android.os.Bundle;

import com.tencent.rtmp.TXVodPlayer;

public interface ISuperPlayerListener {
    void onVodPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onVodNetStatus(TXVodPlayer player, Bundle status);

    void onLivePlayEvent(int event, Bundle param);

    void onLiveNetStatus(Bundle status);
}
