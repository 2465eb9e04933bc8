/*
 * Stand-in for the Tencent SuperPlayer module's SuperPlayerDef (com.tencent.liteav.demo.superplayer):
 * the player's display modes and playback states (INIT before anything is started).
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerDef {
    public enum PlayerMode { WINDOW, FULLSCREEN, FLOAT }

    public enum PlayerState { INIT, LOADING, PLAYING, PAUSE, END }
}
