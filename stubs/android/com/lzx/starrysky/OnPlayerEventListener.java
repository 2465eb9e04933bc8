/*
 * Stand-in for StarrySky's OnPlayerEventListener (com.lzx.starrysky): told of every playback stage.
 */
package com.lzx.starrysky;

import com.lzx.starrysky.manager.PlaybackStage;

public interface OnPlayerEventListener {
    void onPlaybackStageChange(PlaybackStage stage);
}
