/*
 * Plays the app's help video in a full-screen player and hands the viewer's playback progress back
 * to the caller. onCreate first fetches a list of CDN hosts and lets DomainSpeedTester pick the
 * fastest. It then posts initVideo to the main thread with a language-specific m3u8 URL. Player
 * callbacks drive an end-of-video overlay: onPlayEnd starts a countdown on handler, and onPlaying
 * cancels it through the shared endHandler flag. A bottom-sheet speed picker, built once in
 * onCreate, keeps playSpeed, its seek bar, the preset grid and the player's speed in step.
 */
package com.calmenia.biblevip.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.http.DomainSpeedTester;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.video.activity.VideoBaseActivity;
import com.calmenia.biblevip.video.adapter.VideoSpeedAdapter;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StartVideoFullActivity extends VideoBaseActivity {

    SuperPlayerView book_video;
    LinearLayout layout_end;
    TextView tv_auto_next;
    Handler handler;
    /**
     * Set true by onPlayEnd and false by onPlaying; the countdown handler only ticks while it is
     * true, so playing again stops an automatic finish.
     */
    boolean endHandler;
    private float playSpeed=1.0f; //当前播放视频速度 默认1.0
    private VideoSpeedAdapter speedAdapter;
    private BottomSheetDialog speedSelectDialog;
    /**
     * Bound to the main looper so the speed-test result can hand initVideo to the UI thread
     * whatever thread the callback reports on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        windeoflag=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_video_full);
        book_video = findViewById(R.id.book_video);
        String language = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        UserHttpHelper.getInstace(this).getCdnHOST(new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {

            @Override
            public void onStarted() {
                // Turns off the progress indicator for this request before the base callback's own
                // start handling.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonStringArryResponse response) {
                // Only a 200 code leads to a speed test; any other result, or an empty fastest
                // host, leaves the player without a URL, so the user can only skip or go back.
                if (response.getCode() == 200) {
                    Logger.d("test", "cdn=" + response.toString());
                    new DomainSpeedTester(response.getData(),1).getFastestDomain(new DomainSpeedTester.Callback() {
                        @Override
                        public void onResult(String url) {
                            if (url != null && !url.isEmpty()){
                                // The fastest host becomes the global CDN host, and the stream
                                // path is built from it plus the ISO language code: host +
                                // /help/video/4.0/m3u8/<iso>/video.m3u8.
                                AppConstants.setCdnHOST(url);
                                String url_video = AppConstants.getCdnHOST()+"/help/video/4.0/m3u8/" + language + "/video.m3u8";
                                // Posting runs initVideo only after onCreate has returned, so
                                // handler and speedSelectDialog are already set when player
                                // callbacks fire; a failure to start shows a toast instead of
                                // crashing. A screen already destroyed plays nothing on its
                                // released player.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDestroyed()) return;
                                        try { initVideo(url_video); } catch (Exception e) {
                                            ToastUtil.showMessage(getBaseContext(),getString(R.string.can_not_play_the_video_right_now));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current playback progress back in the "time" extra with RESULT_OK, the
                // same result the countdown produces.
                double progress = book_video.getProgress();
                Intent data = new Intent();
                data.putExtra("time", progress);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back finishes without setting a result, unlike skip.
                finish();
            }
        });

        tv_auto_next = findViewById(R.id.tv_auto_next);
        tv_auto_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Shows the initial countdown text from num, which is already 3 here because field
        // initializers run before onCreate.
        String s = getString(R.string.Go_to_the_next_step_after_seconds, num);
        tv_auto_next.setText(s);
        layout_end = findViewById(R.id.layout_end);
        findViewById(R.id.layout_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                book_video.rePlay();
            }
        });

        // Created on the main thread's looper; message 1 is the only one it acts on.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    if (endHandler) {
                        // Each tick shows num and then decrements it. Starting from 3, the ticks
                        // show 3 and then 2. The tick that shows 1 drops num to 0 and finishes at
                        // once, about two seconds after playback ends.
                        String s = getString(R.string.Go_to_the_next_step_after_seconds, num);
                        tv_auto_next.setText(s);
                        num--;
                        if (num == 0) {
                            double progress = book_video.getProgress();
                            Intent data = new Intent();
                            data.putExtra("time", progress);
                            setResult(RESULT_OK, data);
                            finish();
                            return false;
                        }
                        // Reschedules itself one second later; if onPlaying has cleared endHandler
                        // by then, the next tick does nothing and the chain stops.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
                return false;
            }
        });

        // Built here, before any posted initVideo runs, so helpVideoBottomSpeedClick always finds
        // a dialog.
        setSpeedSelectDialog();
    }

    /**
     * Builds the speed sheet once: a four-column grid of twelve presets from 0.25x to 3.00x and a
     * seek bar whose progress is speed times 100. Every control follows the same steps. It updates
     * the label and highlights the matching preset, or none with -1. It then stores playSpeed and
     * passes it to book_video.onSpeedChange. Parse or player failures are only logged.
     */
    private void setSpeedSelectDialog(){
        List<String> speedTexts = Arrays.asList(new String[]{"0.25x", "0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "1.75x", "2.00x", "2.25x", "2.50x", "2.75x", "3.00x"});
        speedSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_video_speed_select, null);
        speedSelectDialog.setContentView(layout);
        SkinManager.getInstance().injectSkin(layout);
        layout.findViewById(R.id.video_speed_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedSelectDialog.dismiss();
            }
        });

        final TextView video_speed_value_tv = layout.findViewById(R.id.video_speed_value_tv);
        final SeekBar video_speed_change_sb = layout.findViewById(R.id.video_speed_change_sb);
        RecyclerView speedRecyclerView = layout.findViewById(R.id.video_speed_rv);
        speedRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));/*设置分割线样式*/
        speedRecyclerView.addItemDecoration(divider);

        // The initial seek position is playSpeed times 100, so the default 1.0 gives 100.
        int progress = Double.valueOf((Double) (Double.valueOf(playSpeed).doubleValue() * 100.0)).intValue();
        video_speed_change_sb.setProgress(progress); //初值设置
        video_speed_value_tv.setText(playSpeed+"x");
        speedAdapter = new VideoSpeedAdapter(this, speedTexts, new VideoSpeedAdapter.OnItemListener() {
            @Override
            public void onClick(int position) {
                speedAdapter.setSelectPosition(position);
                video_speed_value_tv.setText(speedTexts.get(position));
                int progress = Double.valueOf((Double) (Double.valueOf(speedTexts.get(position).substring(0, speedTexts.get(position).length() - 1)).doubleValue() * 100.0)).intValue();
                video_speed_change_sb.setProgress(progress);
                try {
                    // Stripping the x gives the speed, e.g. "1.25x" becomes 1.25f.
                    playSpeed = Float.parseFloat(speedTexts.get(position).replace("x", ""));
                    book_video.onSpeedChange(playSpeed);
                } catch (Exception e) {
                    Log.e("wu", e.toString());
                }
            }
        });
        // Highlights the preset whose text matches the current speed; 1.0 formats to "1.00x",
        // which is index 3.
        speedAdapter.setSelectPosition(speedTexts.indexOf(String.format(Locale.US, "%.2f", playSpeed)+"x"));
        speedRecyclerView.setAdapter(speedAdapter);
        video_speed_change_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//滑动调整视频速度

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the seek position to a two-decimal label. For example, 137 gives
                // "1.37x", which matches no preset, so the grid selection is cleared. 150 gives
                // "1.50x" and highlights index 5.
                double value = (double) seekBar.getProgress() / 100.0;
                Log.e("yoni ~~~~", "onStopTrackingTouch: " + value);
                String speed_temp = String.format(Locale.US, "%.2f", value)+"x";
                video_speed_value_tv.setText(speed_temp);
                if(speedTexts.contains(speed_temp)){
                    int position = speedTexts.indexOf(speed_temp);
                    speedAdapter.setSelectPosition(position);
                }else{
                    speedAdapter.setSelectPosition(-1);
                }
                try {
                    playSpeed = Float.parseFloat(speed_temp.replace("x", ""));
                    book_video.onSpeedChange(playSpeed);
                } catch (Exception e) {
                    Log.e("wu", e.toString());
                }
            }
        });
        layout.findViewById(R.id.video_speed_slow_tv).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int progress = video_speed_change_sb.getProgress();
                // Steps down by 0.01x per tap and does nothing once the seek bar is at 10, so this
                // button never goes below 0.10x.
                if (progress > 10) {
                    progress = progress - 1;
                    video_speed_change_sb.setProgress(progress);
                    String speed_temp = String.format(Locale.US, "%.2f", (double) video_speed_change_sb.getProgress() / 100.0)+"x";
                    video_speed_value_tv.setText(speed_temp);
                    if(speedTexts.contains(speed_temp)){
                        int position = speedTexts.indexOf(speed_temp);
                        speedAdapter.setSelectPosition(position);
                    }else{
                        speedAdapter.setSelectPosition(-1);
                    }
                    try {
                        playSpeed = Float.parseFloat(speed_temp.replace("x", ""));
                        book_video.onSpeedChange(playSpeed);
                    } catch (Exception e) {
                        Log.e("wu", e.toString());
                    }
                }
            }
        });

        layout.findViewById(R.id.video_speed_fast_tv).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int progress = video_speed_change_sb.getProgress();
                // Steps up by 0.01x per tap and stops at 300, i.e. 3.00x, the largest preset.
                if (progress < 300) {
                    progress = progress + 1;
                    video_speed_change_sb.setProgress(progress);
                    String speed_temp = String.format(Locale.US, "%.2f", (double) video_speed_change_sb.getProgress() / 100.0)+"x";
                    video_speed_value_tv.setText(speed_temp);
                    if(speedTexts.contains(speed_temp)){
                        int position = speedTexts.indexOf(speed_temp);
                        speedAdapter.setSelectPosition(position);
                    }else{
                        speedAdapter.setSelectPosition(-1);
                    }
                    try {
                        playSpeed = Float.parseFloat(speed_temp.replace("x", ""));
                        book_video.onSpeedChange(playSpeed);
                    } catch (Exception e) {
                        Log.e("wu", e.toString());
                    }
                }
            }
        });

    }

    /**
     * Countdown value shared by onCreate's initial label, the handler ticks and onPlayEnd's reset.
     */
    int num = 3;
    /**
     * Sets up the player for a short, chrome-free view of the given stream. It registers the
     * callbacks that drive the end overlay and the speed sheet, then starts playback. It is called
     * only from the main-thread runnable posted in onCreate.
     */
    private void initVideo(String url) {
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = "";
        model.url = url;
        model.placeholderImage = R.mipmap.sop_image_video_zn;
        book_video.showSeepView(false);
        book_video.showTopView(false);
        book_video.showFullscreen(false);
        book_video.setShortVideoUI(true);
        model.playAction = 1;
        book_video.playWithModel(model);
        book_video.showOrHideBackBtn(false);
        book_video.hideTV();
        book_video.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {

            }

            @Override
            public void onStopFullScreenPlay() {

            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onClickSmallReturnBtn() {

            }

            @Override
            public void onStartFloatWindowPlay() {
            }

			@Override
			public void onShareToTv() {

			}

            @Override
            public void onMoreVideo() {

            }

            @Override
            public void onPlaying() {
                // Playing again, for example after the replay button, hides the overlay and clears
                // endHandler so any pending countdown tick stops.
                layout_end.setVisibility(View.GONE);
                endHandler = false;
            }

            @Override
            public void helpVideoDiscuss() {
            }

            @Override
            public void helpVideoBottomSpeedClick() {
                // Opens the sheet built in setSpeedSelectDialog, whose controls call
                // book_video.onSpeedChange.
                speedSelectDialog.show();
            }

            @Override
            public void helpVideoShare() {
            }

            @Override
            public void onError(int i) {

            }

            @Override
            public void onPlayEnd() {
                // Shows the overlay and restarts the countdown from 3 with an immediate first
                // tick.
                layout_end.setVisibility(View.VISIBLE);
                endHandler = true;
                num = 3;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onPicInPic() {

            }
        });
        //开始播放
        book_video.play();
    }



    @Override
    protected void onResume() {
        super.onResume();
        book_video.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only outside floating mode, so a floating player keeps playing after the activity
        // stops.
        if (book_video.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            book_video.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Likewise, a floating player is not released or reset when the activity is destroyed.
        if (book_video.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            book_video.release();
            book_video.resetPlayer();
        }
    }
}
