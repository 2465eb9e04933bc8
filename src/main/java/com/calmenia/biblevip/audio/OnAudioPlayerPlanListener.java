/*
 * Dispatches player stages to hooks the same way as OnAudioPlayerListener, but has no SWITCH case.
 * A song change is reported from PLAYING instead, so onMusicSwitch fires on every PLAYING stage,
 * including a resume after a pause. The hooks are empty by default and are meant to be overridden.
 */
package com.calmenia.biblevip.audio;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.manager.PlaybackStage;

public class OnAudioPlayerPlanListener implements OnPlayerEventListener {

    @Override public void onPlaybackStageChange(PlaybackStage stage) {
        switch (stage.getStage()) {
            case "IDLE":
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
                // Called after onPlayerStart, so the start hook always runs before the current
                // song is reported.
                onMusicSwitch(stage.getSongInfo());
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
