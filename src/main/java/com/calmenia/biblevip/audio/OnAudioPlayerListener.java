/*
 * Splits StarrySky's single stage callback into separate hook methods for subclasses to override.
 * The stage string is switched on, and each recognised stage calls one hook. Stages other than
 * SWITCH, IDLE, PAUSE and PLAYING are ignored, and every hook is empty by default.
 */
package com.calmenia.biblevip.audio;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.manager.PlaybackStage;

public class OnAudioPlayerListener implements OnPlayerEventListener {

    @Override public void onPlaybackStageChange(PlaybackStage stage) {
        switch (stage.getStage()) {
            case "SWITCH":
                onMusicSwitch(stage.getSongInfo());
                break;
            case "IDLE":
                // IDLE covers both an explicit stop and the end of a song; isStop tells them
                // apart, and only the end-of-song case passes on the finished SongInfo.
                if (stage.isStop()){
                    onPlayerStop();
                    return;
                }
                onPlayCompletion(stage.getSongInfo());
                break;
            case "PAUSE":
                onPlayerPause();
                break;

            case "PLAYING":
                onPlayerStart();
                break;
        }
    }
    /**
     * 歌曲切歌
     * */
    public void onMusicSwitch(SongInfo songInfo){};
    /**
     * 播放器开始播放
     */
    public void onPlayerStart(){};
    /**
     * 播放器暂停
     */
    public void onPlayerPause(){};
    /**
     * 播放器停止播放了
     */
    public void onPlayerStop(){};
    /**
     * 歌曲播放完成
     */
    public void onPlayCompletion(SongInfo songInfo){};

}
