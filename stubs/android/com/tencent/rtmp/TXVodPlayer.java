/*
 * Stand-in for LiteAV's TXVodPlayer (com.tencent.rtmp): the player behind a SuperPlayerView, as its
 * events name it; here Android's player that the view plays through.
 */
package com.tencent.rtmp;

import android.widget.MediaController;

public class TXVodPlayer {
    private final MediaController.MediaPlayerControl control;

    public TXVodPlayer(MediaController.MediaPlayerControl control) {
        this.control = control;
    }

    public boolean isPlaying() {
        return control.isPlaying();
    }
}
