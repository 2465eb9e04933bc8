/*
 * Stand-in for StarrySky's PlaybackStage (com.lzx.starrysky.manager): the stage name ("SWITCH",
 * "BUFFERING", "PLAYING", "PAUSE", "IDLE", "ERROR"), the song it concerns, and for IDLE whether a
 * stop call (true) or the end of the song (false) caused it.
 */
package com.lzx.starrysky.manager;

import com.lzx.starrysky.SongInfo;

public class PlaybackStage {
    private final String stage;
    private final SongInfo songInfo;
    private final boolean stop;

    public PlaybackStage(String stage, SongInfo songInfo, boolean stop) {
        this.stage = stage;
        this.songInfo = songInfo;
        this.stop = stop;
    }

    public String getStage() { return stage; }
    public SongInfo getSongInfo() { return songInfo; }
    public boolean isStop() { return stop; }
}
