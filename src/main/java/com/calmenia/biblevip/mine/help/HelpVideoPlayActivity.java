/*
 * Plays one help video from the URL in the launching intent in a short-video styled player, shows
 * the supplied title on the back text, and lets the user open the related HTML page or change
 * playback speed. onCreate builds the player model, wires the views and builds the speed bottom
 * sheet once. In that sheet, the preset grid, the seek bar and the slow and fast buttons all write
 * the shared playSpeed field. Each keeps the label, seek bar and grid selection in step before
 * passing the speed to the player. onStop pauses the player and onDestroy releases it, except when
 * the player is in floating mode.
 */
package com.calmenia.biblevip.mine.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.video.activity.VideoBaseActivity;
import com.calmenia.biblevip.video.adapter.VideoSpeedAdapter;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HelpVideoPlayActivity extends VideoBaseActivity implements View.OnClickListener, SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Read by the lifecycle methods, by the web-page click and by every speed control, so it must
     * be assigned in onCreate before any of them can run.
     */
    public SuperPlayerView help_video_play_view;
    private SuperPlayerModel model;
    /**
     * 视频倍速选择弹窗
     */
    private BottomSheetDialog speedSelectDialog;
    /**
     * 播放速度
     */
    private float playSpeed = 1f;
    /**
     * Created in setSpeedSelectDialog; a selected position of -1 means the current speed matches
     * none of the preset strings.
     */
    private VideoSpeedAdapter speedAdapter;
    /**
     * html is handed to PublicWebActivity when the right-side text is tapped; title is shown on
     * the back text and attached to the analytics event.
     */
    public String html,title;

    /**
     * The extra keys "url", "title" and "html" must match the ones onCreate reads back.
     */
    public static void start(Context context,String videoUrl,String title,String html){
        Intent intent = new Intent(context, HelpVideoPlayActivity.class);
        intent.putExtra("url",videoUrl);
        intent.putExtra("title", title);
        intent.putExtra("html", html);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class's own
        // onCreate runs.
        windeoflag = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_video_play);
        html = getIntent().getStringExtra("html");
        title = getIntent().getStringExtra("title");
        model = new SuperPlayerModel();
        model.url = getIntent().getStringExtra("url");
        help_video_play_view = findViewById(R.id.help_video_play_view);
        TextView activity_back = findViewById(R.id.help_video_bottom_back);
        activity_back.setText(title);
        activity_back.setOnClickListener(this);
        findViewById(R.id.help_video_bottom_right_text).setOnClickListener(this);
        help_video_play_view.showOrHideBackBtn(false);
        help_video_play_view.setPlayerViewCallback(this);
        help_video_play_view.setShortVideoUI(true);
        // The model carries only the URL, so playback starts from the intent's "url" extra as soon
        // as the view is set up.
        help_video_play_view.playWithModel(model);
        help_video_play_view.updateRightDiscussCount("999+");
        help_video_play_view.updateRightShareCount("99+");
        // The dialog is built once here, so helpVideoBottomSpeedClick only has to show it and the
        // chosen speed survives between openings.
        setSpeedSelectDialog();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the player is floating, release and reset are skipped and the player is left as it
        // is.
        if(help_video_play_view.getPlayerMode()!= SuperPlayerDef.PlayerMode.FLOAT){
            help_video_play_view.release();
            help_video_play_view.resetPlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing is skipped in floating mode for the same reason as in onDestroy.
        if(help_video_play_view.getPlayerMode()!= SuperPlayerDef.PlayerMode.FLOAT){
            help_video_play_view.onPause();
        }
    }

    /**
     * These player callbacks are empty: full screen, float close, small return, picture-in-picture
     * and share-to-TV events have no effect here.
     */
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
    public void onPicInPic() {

    }

    @Override
    public void onShareToTv() {

    }
    /**
     * Discuss and share taps only write a log line.
     */
    @Override
    public void helpVideoDiscuss() {
        Log.d("wu","helpVideoDiscuss");
    }

    @Override
    public void helpVideoShare() {
        Log.d("wu","helpVideoShare");
    }

    @Override
    public void helpVideoBottomSpeedClick() {
        Log.d("wu","helpVideoBottomSpeedClick");
        //点击速度选择回调
        speedSelectDialog.show();
    }
    private void setSpeedSelectDialog() {
        // Twelve presets in steps of 0.25 from 0.25x to 3.00x. Lookups elsewhere build strings
        // with "%.2f" plus "x", so they match only when they produce exactly these texts.
        List<String> speedTexts = Arrays.asList("0.25x", "0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "1.75x", "2.00x", "2.25x", "2.50x", "2.75x", "3.00x");
        speedSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_video_speed_select, null);
        speedSelectDialog.setContentView(view);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.video_speed_close_tv).setOnClickListener(this);
        RecyclerView speedRv = view.findViewById(R.id.video_speed_rv);
        TextView video_speed_value_tv = view.findViewById(R.id.video_speed_value_tv);
        SeekBar video_speed_change_sb = view.findViewById(R.id.video_speed_change_sb);
        // Four columns lay the twelve presets out in three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        speedRv.setLayoutManager(gridLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable follows the dark or light setting from PersonPre.getDark().
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light);
        dividerItemDecoration.setDrawable(drawable);
        speedRv.addItemDecoration(dividerItemDecoration);
        // The seek bar counts hundredths of a speed unit: the starting 1f becomes progress 100.
        video_speed_change_sb.setProgress((int) (Double.valueOf(playSpeed) * 100.0));
        video_speed_value_tv.setText(playSpeed+"x");
        speedAdapter = new VideoSpeedAdapter(this, speedTexts, new VideoSpeedAdapter.OnItemListener() {
            @Override
            public void onClick(int position) {
                speedAdapter.setSelectPosition(position);
                video_speed_value_tv.setText(speedTexts.get(position));
                // Drops the trailing "x", so "1.25x" gives 1.25 and progress 125.
                Double speed = Double.valueOf(speedTexts.get(position).substring(0, speedTexts.get(position).length() - 1));
                int progress = (int) (speed * 100);
                video_speed_change_sb.setProgress(progress);
                try {
                    // If parsing or the player call throws, the error is only logged and the label
                    // and seek bar keep their new values.
                    playSpeed = Float.parseFloat(speedTexts.get(position).replace("x", ""));
                    help_video_play_view.onSpeedChange(playSpeed);
                } catch (Exception e) {
                    Log.e("wu", e.toString());
                }
            }
        });
        // With playSpeed 1f the format gives "1.00x", which is index 3; a speed absent from the
        // list yields -1 and nothing is highlighted.
        speedAdapter.setSelectPosition(speedTexts.indexOf(String.format(Locale.US, "%.2f", playSpeed) + "x"));
        speedRv.setAdapter(speedAdapter);
        video_speed_change_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // onProgressChanged is empty, so dragging changes nothing until the finger lifts;
                // only the release applies the new speed.
                double current_speed = seekBar.getProgress() / 100.0;
                Log.e("yoni ~~~~", "onStopTrackingTouch: "+current_speed );
                // For example, progress 137 gives "1.37x", which is not a preset, so the grid
                // selection is cleared with -1.
                String current_speed_str = String.format(Locale.US, "%.2f", current_speed) + "x";
                video_speed_value_tv.setText(current_speed_str);
                if (speedTexts.contains(current_speed_str)) {
                    int current_position = speedTexts.indexOf(current_speed_str);
                    speedAdapter.setSelectPosition(current_position);
                } else {
                    speedAdapter.setSelectPosition(-1);
                }
                try {
                    playSpeed = Float.parseFloat(current_speed_str.replace("x", ""));
                    help_video_play_view.onSpeedChange(playSpeed);
                } catch (Exception e) {
                    Log.e("wu", e.toString());
                }
            }
        });
        view.findViewById(R.id.video_speed_slow_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = video_speed_change_sb.getProgress();
                // Each tap lowers the speed by 0.01; the progress > 10 check means this button
                // stops at 0.10x.
                if(progress>10){
                    video_speed_change_sb.setProgress(progress-1);
                    String current_speed_str = String.format(Locale.US, "%.2f", video_speed_change_sb.getProgress()/100.0) + "x";
                    video_speed_value_tv.setText(current_speed_str);
                    if (speedTexts.contains(current_speed_str)) {
                        int current_position = speedTexts.indexOf(current_speed_str);
                        speedAdapter.setSelectPosition(current_position);
                    } else {
                        speedAdapter.setSelectPosition(-1);
                    }
                    try {
                        playSpeed = Float.parseFloat(current_speed_str.replace("x", ""));
                        help_video_play_view.onSpeedChange(playSpeed);
                    } catch (Exception e) {
                        Log.e("wu", e.toString());
                    }
                }
            }
        });
        view.findViewById(R.id.video_speed_fast_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = video_speed_change_sb.getProgress();
                // Each tap raises the speed by 0.01 and stops at progress 300, which is 3.00x.
                if(progress<300){
                    video_speed_change_sb.setProgress(progress+1);
                    String current_speed_str = String.format(Locale.US, "%.2f", video_speed_change_sb.getProgress()/100.0) + "x";
                    video_speed_value_tv.setText(current_speed_str);
                    if (speedTexts.contains(current_speed_str)) {
                        int current_position = speedTexts.indexOf(current_speed_str);
                        speedAdapter.setSelectPosition(current_position);
                    } else {
                        speedAdapter.setSelectPosition(-1);
                    }
                    try {
                        playSpeed = Float.parseFloat(current_speed_str.replace("x", ""));
                        help_video_play_view.onSpeedChange(playSpeed);
                    } catch (Exception e) {
                        Log.e("wu", e.toString());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One handler serves the dialog's close text and the activity's back and right-side texts,
        // told apart by view id.
        int id = view.getId();
        if ((id == R.id.video_speed_close_tv)) {
            speedSelectDialog.dismiss();
        }else if(id == R.id.help_video_bottom_back){
            finish();
        }else if(id == R.id.help_video_bottom_right_text){
            //跳转到web ,参数 html
            //停止播放
            help_video_play_view.stopPlay();
            // Playback is stopped before the web page opens, so the video does not keep playing
            // behind it.
            PublicWebActivity.start(this,html,true,false);
            // The title is put into the utility's bundle before doLogEvent, so it is sent with the
            // event.
            FirebaseUtils utils = new FirebaseUtils(this);
            utils.getBundle().putString("title",title);
            utils.doLogEvent("event_me_help_video_html");
        }
    }

    /**
     * Play-state, error and more-video callbacks are also left empty.
     */
    @Override
    public void onPlaying() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onMoreVideo() {

    }
}
