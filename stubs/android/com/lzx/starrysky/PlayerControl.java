/*
 * Stand-in for StarrySky's player control (what com.lzx.starrysky.StarrySky.with() returns): a play
 * list played on Android's MediaPlayer, with repeat modes (100 list order, 200 one song; isLoop
 * repeats), speed, seeking, stage events to the listeners and the playback notification.
 */
package com.lzx.starrysky;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.lzx.starrysky.manager.PlaybackStage;
import com.lzx.starrysky.notification.NotificationConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerControl {
    private static final int NOTIFICATION_ID = 0x5157;
    Context context;
    NotificationConfig notificationConfig;
    boolean notificationSwitch;
    boolean notificationClick = true;

    private final List<SongInfo> playList = new ArrayList<>();
    private final Map<String, OnPlayerEventListener> listeners = new LinkedHashMap<>();
    private MediaPlayer player;
    private SongInfo current;
    private String state = "IDLE";
    private boolean prepared;
    private long pendingSeek = -1;
    private float speed = 1f;
    private RepeatMode repeatMode = new RepeatMode(100, false);

    public static class RepeatMode {
        private final int mode;
        private final boolean loop;

        RepeatMode(int mode, boolean loop) {
            this.mode = mode;
            this.loop = loop;
        }

        public boolean isLoop() { return loop; }
    }

    public void addPlayerEventListener(OnPlayerEventListener listener, String tag) {
        listeners.put(tag, listener);
    }

    public void removePlayerEventListener(String tag) {
        listeners.remove(tag);
    }

    public void updatePlayList(List<SongInfo> songs) {
        playList.clear();
        playList.addAll(songs);
    }

    public List<SongInfo> getPlayList() {
        return playList;
    }

    /** Empties the list and forgets the current song; a playing one is left to stopMusic. */
    public void clearPlayList() {
        playList.clear();
        current = null;
    }

    public void addSongInfo(SongInfo info) {
        playList.add(info);
    }

    public void removeSongInfo(String songId) {
        int i = indexOf(songId);
        if (i >= 0) playList.remove(i);
    }

    public void playMusic(List<SongInfo> songs, int index) {
        updatePlayList(songs);
        if (index >= 0 && index < playList.size()) play(playList.get(index));
    }

    public void playMusicById(String songId) {
        int i = indexOf(songId);
        if (i >= 0) play(playList.get(i));
    }

    public void playMusicByInfo(SongInfo info) {
        if (indexOf(info.getSongId()) < 0) playList.add(info);
        play(info);
    }

    public void replayCurrMusic() {
        if (current != null) play(current);
    }

    /** Pauses, or while switching or buffering keeps the song from starting once it is ready. */
    public void pauseMusic() {
        if ("PLAYING".equals(state)) {
            player.pause();
        } else if (!"BUFFERING".equals(state) && !"SWITCH".equals(state)) {
            return;
        }
        setState("PAUSE", false);
    }

    public void restoreMusic() {
        if ("PAUSE".equals(state)) {
            if (prepared) start();
            else setState("BUFFERING", false);
        } else if ("IDLE".equals(state) && current != null) {
            play(current);
        }
    }

    public void stopMusic() {
        cancelNotification();
        if (player == null) return;
        release();
        setState("IDLE", true);
    }

    public void skipToNext() {
        if (playList.isEmpty()) return;
        play(playList.get((getNowPlayingIndex() + 1) % playList.size()));
    }

    public void skipToPrevious() {
        if (playList.isEmpty()) return;
        int i = getNowPlayingIndex() - 1;
        play(playList.get(i < 0 ? playList.size() - 1 : i));
    }

    public void seekTo(long position, boolean playWhenPaused) {
        if (!prepared) {
            pendingSeek = position;
            return;
        }
        player.seekTo((int) position);
        if (playWhenPaused && "PAUSE".equals(state)) start();
    }

    /** Sets the speed: multiple itself, or multiple times the present speed when refer is true. */
    public void onDerailleur(boolean refer, float multiple) {
        speed = refer ? speed * multiple : multiple;
        if ("PLAYING".equals(state)) applySpeed();
    }

    public void setRepeatMode(int mode, boolean isLoop) {
        repeatMode = new RepeatMode(mode, isLoop);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public boolean isPlaying() { return "PLAYING".equals(state); }

    public boolean isPaused() { return "PAUSE".equals(state); }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getPlayingPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public SongInfo getNowPlayingSongInfo() {
        return current;
    }

    public String getNowPlayingSongId() {
        return current == null ? "" : current.getSongId();
    }

    public int getNowPlayingIndex() {
        return current == null ? -1 : indexOf(current.getSongId());
    }

    public boolean getNotificationClick() {
        return notificationClick;
    }

    private int indexOf(String songId) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getSongId().equals(songId)) return i;
        }
        return -1;
    }

    private void play(SongInfo info) {
        release();
        pendingSeek = -1;
        boolean switched = current == null || !current.getSongId().equals(info.getSongId());
        current = info;
        state = "BUFFERING";
        if (switched) setState("SWITCH", false);
        // A listener may pause on the switch: the song then loads and waits.
        boolean paused = "PAUSE".equals(state);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeek > 0) mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
            if (!"PAUSE".equals(state)) start();
        });
        player.setOnCompletionListener(mp -> onCompletion());
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            setState("ERROR", false);
            state = "IDLE";
            return true;
        });
        if (!paused) setState("BUFFERING", false);
        try {
            player.setDataSource(info.getSongUrl());
            player.prepareAsync();
        } catch (Exception e) {
            release();
            setState("ERROR", false);
            state = "IDLE";
        }
    }

    private void start() {
        player.start();
        applySpeed();
        setState("PLAYING", false);
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT < 23 || speed <= 0) return;
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCompletion() {
        SongInfo done = current;
        release();
        setState("IDLE", false);
        // A listener that started or chose another song has taken over.
        if (player != null || current != done) return;
        int i = getNowPlayingIndex();
        // Only 200 gets its own branch here, and every other mode plays in list order; StarrySky's
        // shuffle (300) and reverse (400) modes are not handled in this stub.
        if (repeatMode.mode == 200) {
            if (repeatMode.loop) play(done);
        } else if (i >= 0 && i + 1 < playList.size()) {
            play(playList.get(i + 1));
        } else if (repeatMode.loop && !playList.isEmpty()) {
            play(playList.get(0));
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(String stage, boolean stop) {
        state = stage;
        if (notificationSwitch && ("PLAYING".equals(stage) || "PAUSE".equals(stage))) showNotification();
        PlaybackStage event = new PlaybackStage(stage, current, stop);
        for (OnPlayerEventListener l : new ArrayList<>(listeners.values())) {
            l.onPlaybackStageChange(event);
        }
    }

    void showNotification() {
        NotificationConfig c = notificationConfig;
        if (context == null || c == null || current == null) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("starrysky", "Playback", NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(context, "starrysky");
        } else {
            b = new Notification.Builder(context);
        }
        b.setSmallIcon(c.smallIconRes != 0 ? c.smallIconRes : android.R.drawable.ic_media_play)
                .setContentTitle(current.getSongName())
                .setContentText(current.getArtist())
                .setOngoing(isPlaying())
                .addAction(android.R.drawable.ic_media_previous, "Previous", c.preIntent)
                .addAction(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        isPlaying() ? "Pause" : "Play", c.playOrPauseIntent)
                .addAction(android.R.drawable.ic_media_next, "Next", c.nextIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", c.closeIntent);
        if (c.targetClass != null) {
            Intent open = new Intent().setClassName(context, c.targetClass)
                    .putExtra("notification_entry", "com.lzx.starrysky.EXTRY_NOTIFICATION_TO_MAINACTIVITY");
            if (c.targetClassBundle != null) open.putExtras(c.targetClassBundle);
            b.setContentIntent(PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        try {
            nm.notify(NOTIFICATION_ID, b.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    void cancelNotification() {
        if (context == null) return;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
