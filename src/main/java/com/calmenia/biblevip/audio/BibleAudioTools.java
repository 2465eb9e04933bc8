/*
 * Wraps the StarrySky player singleton to replace the queue, play by id and set speed and repeat
 * mode. Every method goes straight through StarrySky.with(), so this class keeps no state of its
 * own. Both playMusic overloads clear the current queue first, so the new list fully replaces what
 * was playing rather than being appended to it.
 */
package com.calmenia.biblevip.audio;

import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlaybackStage;
import com.calmenia.biblevip.utils.NumSetUtils;

import java.util.List;

public class BibleAudioTools {

    /**
     * 播放列表音乐
     */
    public void playMusic(List<SongInfo> songInfoList) {
        //清除正在播放以及队列里面的信息
        StarrySky.with().clearPlayList();
        // Starts at index 0, so playback always begins with the first element of the given list.
        StarrySky.with().playMusic(songInfoList, 0);
    }

    public void playMusic(List<SongInfo> songInfoList, String songId) {
        //清除正在播放以及队列里面的信息
        StarrySky.with().clearPlayList();
        StarrySky.with().updatePlayList(songInfoList);
        // Looks the song up by the songId set on the list just loaded, such as "3_5" from
        // SongInfoDataTools.
        StarrySky.with().playMusicById(songId);
    }

    public void setSpeedChange(int speed) {
        // The integer speed setting is mapped to a float rate by NumSetUtils before it is handed
        // to the player.
        float speedChange = NumSetUtils.speedChange(speed);
        StarrySky.with().onDerailleur(
                false,
                speedChange
        );
    }

    public void playMusicById(String songId){
        StarrySky.with().playMusicById(songId);

        StarrySky.with().addPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlaybackStageChange(PlaybackStage stage) {
            }
        }, "123");

        //移除该监听
        StarrySky.with().removePlayerEventListener("123");
    }

    public void changeRepeatMode(){
        StarrySky.with().setRepeatMode(100,false);
    }

}
