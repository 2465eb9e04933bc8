/*
 * Stand-in for the Tencent SuperPlayer module's SuperPlayerView (com.tencent.liteav.demo.superplayer):
 * a plain video view playing through Android's VideoView. It shows the model's placeholder until
 * playing and a title on top; a tap pauses or plays, and a "Fullscreen" button switches between
 * window and full screen (the callback and the app lay the screen out; full screen also shows a
 * clock and battery bar handed to the FullPlayerListener). Events go to the ISuperPlayerListener on
 * each state change and each second of playing. Times are in seconds unless named MM.
 */
package com.tencent.liteav.demo.superplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.model.ISuperPlayerListener;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.tencent.rtmp.TXVodPlayer;

public class SuperPlayerView extends FrameLayout {
    /**
     * Every state change, INIT and PAUSE included, goes out under this one code with an empty
     * Bundle. TXVodPlayer reports begin, loading and end under event codes of their own.
     */
    private static final int EVENT_STATE = 2000;
    /**
     * Progress events here carry an empty Bundle, so a listener reading position or duration from
     * it gets Bundle defaults. The SDK's progress event carries both values in its Bundle.
     */
    private static final int EVENT_PROGRESS = 2005;

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();
        void onStopFullScreenPlay();
        void onClickFloatCloseBtn();
        void onClickSmallReturnBtn();
        /** Not every screen floats its player, so this one may be left out. */
        default void onStartFloatWindowPlay() { }
        void onShareToTv();
        void onMoreVideo();
        void onPlaying();
        void onPlayEnd();
        void onError(int code);
        void onPicInPic();
        void helpVideoDiscuss();
        void helpVideoBottomSpeedClick();
        void helpVideoShare();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView video;
    private ImageView cover;
    private TextView title;
    private TextView fullButton;
    private LinearLayout fullBar;
    private TXVodPlayer vodPlayer;
    private MediaPlayer mediaPlayer;
    private SuperPlayerModel model;
    private SuperPlayerDef.PlayerState state = SuperPlayerDef.PlayerState.INIT;
    private SuperPlayerDef.PlayerMode mode = SuperPlayerDef.PlayerMode.WINDOW;
    private OnSuperPlayerViewCallback callback;
    private ISuperPlayerListener listener;
    private FullPlayerListener fullListener;
    private boolean opened, prepared, needToPause, audio;
    private double startTime;
    private float speed = 1f;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (state != SuperPlayerDef.PlayerState.PLAYING) return;
            event(EVENT_PROGRESS);
            handler.postDelayed(this, 1000);
        }
    };

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        video = new VideoView(context);
        addView(video, new LayoutParams(-1, -1, Gravity.CENTER));
        vodPlayer = new TXVodPlayer(video);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(-1, -1));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setShadowLayer(2, 1, 1, Color.BLACK);
        title.setPadding(16, 8, 16, 8);
        addView(title, new LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        fullButton = new TextView(context);
        fullButton.setText("Fullscreen");
        fullButton.setTextColor(Color.WHITE);
        fullButton.setBackgroundColor(0x99000000);
        fullButton.setPadding(16, 8, 16, 8);
        fullButton.setOnClickListener(v -> switchPlayMode(mode == SuperPlayerDef.PlayerMode.FULLSCREEN
                ? SuperPlayerDef.PlayerMode.WINDOW : SuperPlayerDef.PlayerMode.FULLSCREEN));
        addView(fullButton, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        // A tap pauses or resumes at once here. The module's view shows or hides its control bar
        // on a tap instead.
        setOnClickListener(v -> {
            if (state == SuperPlayerDef.PlayerState.PLAYING) onPause();
            else play();
        });
        video.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            prepared = true;
            seekToStart();
            if (needToPause) {
                onPause();
            } else if (state == SuperPlayerDef.PlayerState.LOADING) {
                applySpeed();
                setState(SuperPlayerDef.PlayerState.PLAYING);
                if (callback != null) callback.onPlaying();
            }
        });
        video.setOnCompletionListener(mp -> {
            setState(SuperPlayerDef.PlayerState.END);
            if (callback != null) callback.onPlayEnd();
        });
        video.setOnErrorListener((mp, what, extra) -> {
            setState(SuperPlayerDef.PlayerState.END);
            if (callback != null) callback.onError(what);
            return true;
        });
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) { this.callback = callback; }

    public void setSuperPlayerListener(ISuperPlayerListener listener) { this.listener = listener; }

    public void setFullPlayerListener(FullPlayerListener fullListener) { this.fullListener = fullListener; }

    public void playWithModel(SuperPlayerModel model) {
        resetPlayer();
        this.model = model;
        title.setText(model.title);
        // Only the placeholder resource is shown. coverPictureUrl is never loaded, while the
        // module's view loads that picture as the cover.
        if (model.placeholderImage != 0) cover.setImageResource(model.placeholderImage);
        if (model.playAction == 0) play();
    }

    /** Starts or resumes the current model, from the start time if one is set. */
    public void play() {
        if (model == null || model.url == null) return;
        if (!opened) {
            video.setVideoURI(Uri.parse(model.url));
            opened = true;
        }
        if (!audio) cover.setVisibility(GONE);
        seekToStart();
        video.start();
        if (prepared) {
            applySpeed();
            setState(SuperPlayerDef.PlayerState.PLAYING);
            if (callback != null) callback.onPlaying();
        } else {
            setState(SuperPlayerDef.PlayerState.LOADING);
        }
    }

    /** The list player's restart after full screen: the same as play(), from the start time set. */
    public void play2() {
        play();
    }

    public void rePlay() {
        startTime = 0;
        if (prepared) video.seekTo(0);
        play();
    }

    public void onPause() {
        if (state != SuperPlayerDef.PlayerState.PLAYING && state != SuperPlayerDef.PlayerState.LOADING) return;
        video.pause();
        setState(SuperPlayerDef.PlayerState.PAUSE);
    }

    public void onResume() {
        if (state == SuperPlayerDef.PlayerState.PAUSE) play();
    }

    /** Stops and forgets the opened media; the model stays, and play() opens it again. */
    public void resetPlayer() {
        video.stopPlayback();
        opened = false;
        prepared = false;
        mediaPlayer = null;
        cover.setVisibility(VISIBLE);
        setState(SuperPlayerDef.PlayerState.INIT);
    }

    public void release() {
        resetPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    public void stopPlay() {
        resetPlayer();
    }

    public void setStartTime(double seconds) { startTime = seconds; }

    public void onSeekTo(int seconds) {
        startTime = seconds;
        if (prepared) seekToStart();
    }

    public double getProgress() {
        return prepared ? video.getCurrentPosition() / 1000 : startTime;
    }

    public long getProgressMM() {
        return prepared ? video.getCurrentPosition() : (long) (startTime * 1000);
    }

    public void onSpeedChange(float speed) {
        this.speed = speed;
        if (state == SuperPlayerDef.PlayerState.PLAYING) applySpeed();
    }

    public float getPlayerspeed() { return speed; }

    public SuperPlayerDef.PlayerState getPlayerState() { return state; }

    public SuperPlayerDef.PlayerMode getPlayerMode() { return mode; }

    public SuperPlayerModel getmCurrentSuperPlayerModel() { return model; }

    /** Entering or leaving full screen tells the callback, which lays the screen out. */
    public void switchPlayMode(SuperPlayerDef.PlayerMode newMode) {
        if (newMode == mode) return;
        SuperPlayerDef.PlayerMode old = mode;
        mode = newMode;
        // Switching to FLOAT only records the mode here. The module's view opens a floating window
        // and calls onStartFloatWindowPlay.
        if (newMode == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            showFullBar(true);
            if (callback != null) callback.onStartFullScreenPlay();
        } else if (old == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            showFullBar(false);
            if (callback != null) callback.onStopFullScreenPlay();
        }
    }

    /** Full screen asked for by the app itself, which has laid the screen out already. */
    public void startFull() {
        mode = SuperPlayerDef.PlayerMode.FULLSCREEN;
        showFullBar(true);
    }

    public void setNeedToPause(boolean needToPause) { this.needToPause = needToPause; }

    /** No paid preview stops the playing here. */
    public boolean isShowingVipView() { return false; }

    /** An audio model keeps its placeholder in view while playing. */
    public void isAudio(boolean audio) { this.audio = audio; }

    public void updateTitle(String text) { title.setText(text); }

    public void showTopView(boolean show) { title.setVisibility(show ? VISIBLE : GONE); }

    public void showFullscreen(boolean show) { fullButton.setVisibility(show ? VISIBLE : GONE); }

    // The module's back, speed, more, TV, share and comment controls are not part of this view.
    public void showOrHideBackBtn(boolean show) { }
    public void showSeepView(boolean show) { }
    public void upMoreViewText(String text) { }
    public void setShortVideoUI(boolean shortVideo) { }
    public void hideTV() { }
    public void updateRightDiscussCount(String count) { }
    public void updateRightShareCount(String count) { }

    private void seekToStart() {
        if (prepared && startTime > 0) {
            video.seekTo((int) (startTime * 1000));
            startTime = 0;
        }
    }

    private void applySpeed() {
        // Speed takes effect only from API 23, where MediaPlayer has setPlaybackParams. Below
        // that, the speed set by onSpeedChange is kept and reported by getPlayerspeed, but
        // playback runs at normal speed, unlike TXVodPlayer's own rate control.
        if (mediaPlayer == null || Build.VERSION.SDK_INT < 23) return;
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFullBar(boolean show) {
        fullButton.setText(show ? "Exit" : "Fullscreen");
        if (fullBar == null) {
            if (!show) return;
            fullBar = new LinearLayout(getContext());
            fullBar.setGravity(Gravity.CENTER_VERTICAL);
            fullBar.setPadding(16, 8, 16, 8);
            TextView time = new TextView(getContext());
            TextView battery = new TextView(getContext());
            time.setTextColor(Color.WHITE);
            battery.setTextColor(Color.WHITE);
            battery.setPadding(16, 0, 8, 0);
            fullBar.addView(time);
            fullBar.addView(battery);
            fullBar.addView(new BatteryView(getContext()), new LinearLayout.LayoutParams(48, 24));
            addView(fullBar, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        fullBar.setVisibility(show ? VISIBLE : GONE);
        if (fullListener == null) return;
        if (show) {
            fullListener.show((TextView) fullBar.getChildAt(0), (TextView) fullBar.getChildAt(1), (BatteryView) fullBar.getChildAt(2));
        } else {
            fullListener.hide();
        }
    }

    private void setState(SuperPlayerDef.PlayerState newState) {
        state = newState;
        handler.removeCallbacks(progressTick);
        if (newState == SuperPlayerDef.PlayerState.PLAYING) handler.postDelayed(progressTick, 1000);
        event(EVENT_STATE);
    }

    private void event(int code) {
        if (listener != null) listener.onVodPlayEvent(vodPlayer, code, new Bundle());
    }
}
