/*
 * Plays the episodes of one series as video or as audio in a SuperPlayerView, lists them beside
 * the player, and offers bottom sheets for speed, definition, sections, downloads, sharing and a
 * combined "more" menu. start() launches the activity with a series or a saved record, and
 * onCreate resolves the series and builds the views and sheets. getData then loads the episode
 * list, or a downloaded file when offline, picks the episode to resume, and hands it to setPlayer.
 * Player events save progress through savePlayRecord and drive a one-second countdown timer that
 * moves on to the next episode. Audio playback is handed to StarrySky in onStop and pulled back in
 * onRestart/onResume, and picture-in-picture controls come back as broadcasts to
 * PiPBroadcastReceiver.
 */
package com.calmenia.biblevip.video.activity;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Rational;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.model.ISuperPlayerListener;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.tencent.liteav.demo.superplayer.utils.IntentUtils;
import com.tencent.rtmp.TXVodPlayer;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DataMessenger;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Util;
import com.calmenia.biblevip.video.adapter.VideoDefinitionAdapter;
import com.calmenia.biblevip.video.adapter.VideoDetailAdapter;
import com.calmenia.biblevip.video.adapter.VideoDownloadAdapter;
import com.calmenia.biblevip.video.adapter.VideoSectionAdapter;
import com.calmenia.biblevip.video.adapter.VideoSpeedAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.biblevip.video.model.VideoDownloadSelectModel;
import com.calmenia.biblevip.view.ImageFilterView;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One onClick dispatcher handles every clickable view and sheet row. The SuperPlayerView callback
 * interface delivers fullscreen, float-window, picture-in-picture and share-to-TV events. The
 * fields, which are spread through the class body, are shared by lifecycle methods, network
 * callbacks, the countdown timer and the broadcast receivers, and all of them run on the main
 * thread.
 */
public class VideoDetailActivity extends VideoBaseActivity implements View.OnClickListener, SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * The extra key and action string of the broadcasts that the picture-in-picture RemoteActions
     * send back to PiPBroadcastReceiver, which registers for this action only while the activity
     * is in picture-in-picture mode.
     */
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    private static final String ACTION_MEDIA_CONTROL = "media_control";
    /**
     * Values carried under EXTRA_CONTROL_TYPE. PREVIOUS (4) and NEXT (3) also serve as the request
     * codes of their PendingIntents, so they do not collide with REQUEST_PLAY (1) and
     * REQUEST_PAUSE (2).
     */
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    private static final int CONTROL_TYPE_NEXT = 3;
    private static final int CONTROL_TYPE_PREVIOUS = 4;
    /**
     * Request codes for the middle play/pause PendingIntent. The system treats PendingIntents with
     * the same request code and an equal intent as one, so each button needs its own code.
     */
    private static final int REQUEST_PLAY = 1;
    private static final int REQUEST_PAUSE = 2;
    private static Locale burmeseLocale = new Locale("my", "");
    /**
     * The single player view. It is reused for every episode and for audio mode, and it is
     * released in onDestroy unless it is in float mode.
     */
    private SuperPlayerView mSuperPlayerView;

    //更多选择菜单
    private BottomSheetDialog moreSelectDialog;
    /**
     * Controls inside the "more" sheet. Speed, definition and audio-switch changes write into them
     * as well as into the main labels, so the sheet has to be built before those paths run.
     */
    private ImageView video_more_audio_switch_img;
    private TextView video_more_audio_switch_text;
    private TextView video_more_speed_tv;
    private TextView video_more_definition_tv;

    //倍速选项菜单
    private BottomSheetDialog speedSelectDialog;
    /**
     * Speed label on the main control row. It is kept in step with the speed sheet and the "more"
     * sheet.
     */
    private TextView video_speed_tv;

    //清晰度选项菜单
    private BottomSheetDialog definitionSelectDialog;
    private TextView video_definition_tv;
    /**
     * Its data list starts empty and is filled by switchAudio with the definition labels of the
     * current audio or video mode.
     */
    private VideoDefinitionAdapter definitionAdapter;

    private BottomSheetDialog sectionSelectDialog;
    /**
     * Shows the sections (getFms) of the current episode. setFmsList refills it each time the
     * episode changes.
     */
    private VideoSectionAdapter sectionAdapter;

    private BottomSheetDialog shareSelectDialog;

    private BottomSheetDialog downloadSelectDialog;

    /**
     * Picture-in-picture buttons in a fixed order: 0 previous, 1 play/pause, 2 next. The list is
     * built on the first update, and after that only slot 1 is replaced.
     */
    ArrayList<RemoteAction> actions;

    /**
     * Set to this in onCreate. Anonymous callbacks and HTTP helpers use it as their Context.
     */
    public VideoDetailActivity mContext;
    private FrameLayout history_top;
    private LinearLayout ll_video_audio_switch;
    private ImageView video_audio_switch_img;
    private TextView video_audio_switch_text;
    TextView series_title_tv;
    private TextView next_delay_time_text;
    private TextView text_delay_time;
    private LinearLayout ll_next_page;
    private RelativeLayout rl_windows_play_replay_share;
    private RelativeLayout rl_fullscreen_play_replay_share;
    private TextView fullscreen_replay_current_video;
    private TextView fullscreen_share_current_video_to_we_chat;
    private TextView fullscreen_share_current_video_to_circle;
    private ImageView current_video_img;
    private TextView current_video_title;
    private RelativeLayout rl_player_page;
    LinearLayout layout_body;
    LinearLayout layout_c1;
    LinearLayout layout_c2;
    View view_list_top;
    /**
     * StarrySky playlist that mirrors list. Each song id is the episode's index as a string, which
     * is how onStarrskyToVideo maps the playing song back to an episode.
     */
    List<SongInfo> infos;
    /**
     * Last observed TXVodPlayer playing state. The listener compares against it to update the
     * picture-in-picture play/pause button only on transitions.
     */
    boolean isPlay;
    /**
     * Created only on API 26 and above. onPicInPic and updatePictureInPictureActions use it only
     * under the same version check.
     */
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;

    /**
     * Finishes the instance registered in MyApp so one detail screen exists at a time, then opens
     * a new one with the series as an extra. If a picture-in-picture session of a different series
     * is active, its flag is cleared, so the new instance does not adopt that session's record in
     * initIntentData.
     */
    public static void start(Context context, SeriesDetailDto dto) {
        VideoDetailActivity activity = MyApp.getVideoDetailActivity();
        if (activity != null) {
            activity.finish();
        }
        Intent starter = new Intent(context, VideoDetailActivity.class);
        starter.putExtra("seriesDetailDto", dto);
        context.startActivity(starter);

        // startActivity returns before the new activity is created, so clearing the flag here
        // still happens before the new instance reads it.
        MediaRecordModel mediaRecordModel = MyApp.getPictureMode();
        if (mediaRecordModel != null && MyApp.isIsPIPPlay()) {
            SeriesDetailDto seriesDetailDto = mediaRecordModel.seriesInfo;
            if (dto.getId() != seriesDetailDto.getId()) {
                MyApp.setIsPIPPlay(false);
            }
        }
    }

    /**
     * History entry point. It passes a saved record instead of a series; initIntentData then finds
     * no series extra and falls back to loadSeriesDetailDto. model.seriesInfo must be non-null for
     * the picture-in-picture comparison.
     */
    public static void start(Context context, MediaRecordModel model) {
        VideoDetailActivity activity = MyApp.getVideoDetailActivity();
        if (activity != null) {
            activity.finish();
        }
        Intent starter = new Intent(context, VideoDetailActivity.class);
        starter.putExtra("mediaRecordModel", model);
        context.startActivity(starter);

        MediaRecordModel mediaRecordModel = MyApp.getPictureMode();
        if (mediaRecordModel != null && MyApp.isIsPIPPlay()) {
            SeriesDetailDto seriesDetailDto = mediaRecordModel.seriesInfo;
            if (model.seriesInfo.getId() != seriesDetailDto.getId()) {
                MyApp.setIsPIPPlay(false);
            }
        }
    }

    /**
     * Reuses the running instance for a new series or record. The order is needed: setIntent so
     * the init methods read the new extras, initMyData empties the episode list because getData
     * appends with addAll, then views and data are rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getExtras() != null) {
            initStatusBar();
            initMyData();
            initIntentData();
            initDataView();
            getData(seriesDetailDto.getId());
        }
    }

    /**
     * Stops the current playback and drops the previous series' episodes, so the next getData
     * starts from an empty list and index 0.
     */
    private void initMyData() {
        mSuperPlayerView.resetPlayer();
        list.clear();
        videoListNextIndex = 0;
    }

    /**
     * Resolves the series from the "seriesDetailDto" extra; tag 2 marks an audio-only series. When
     * that extra is missing, the series comes from the saved record. When a picture-in-picture
     * session is active and its record has the same title, nickname and id, the session's record
     * is adopted so playback continues where it was. Any mismatch returns early and keeps the
     * intent's series.
     */
    private void initIntentData() {
        try {
            seriesDetailDto = (SeriesDetailDto) getIntent().getSerializableExtra("seriesDetailDto");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("tomo", "seriesDetailDto=" + seriesDetailDto);
        // seriesDetailDto is null on the history path, so the exception is caught and isAudio
        // keeps its current value. loadSeriesDetailDto then sets it from the record.
        try {
            isAudio = seriesDetailDto.getTag() == 2 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (seriesDetailDto == null) {
            loadSeriesDetailDto();
        } else {
            MediaRecordModel mediaRecordModel = MyApp.getPictureMode();
            if (mediaRecordModel != null && MyApp.isIsPIPPlay()) {
                SeriesDetailDto seriesDetailDto = mediaRecordModel.seriesInfo;
                if (!Objects.equals(this.seriesDetailDto.getTitle(), seriesDetailDto.getTitle()))
                    return;
                if (!Objects.equals(this.seriesDetailDto.getNickname(), seriesDetailDto.getNickname()))
                    return;
                if (this.seriesDetailDto.getId() != seriesDetailDto.getId())
                    return;
                initInPictureData();
            }
        }
    }

    /**
     * History path. isFromHistory makes getData select the record's episode instead of the most
     * recent play record, and the record also supplies the size index and the audio/video mode.
     */
    private void loadSeriesDetailDto() {
        isFromHistory = true;
        mediaRecordModel = (MediaRecordModel) getIntent().getSerializableExtra("mediaRecordModel");
        if (mediaRecordModel != null) {
            seriesDetailDto = mediaRecordModel.seriesInfo;
            sizeTypeIndex = mediaRecordModel.sizeType;
            isAudio = mediaRecordModel.isAudio;
            Log.d("tomo", "mediaRecordModel=" + mediaRecordModel.isAudio);
            Log.d("tomo", "mediaRecordModel=" + mediaRecordModel.seriesInfo.getTag());
        }
    }

    /**
     * Pushes the audio mode to the player and fills the header from the series. The audio/video
     * switch is visible only for tag 0, the one tag for which setVideoDownloadSelectModelList
     * builds both video and audio entries.
     */
    private void initDataView() {
        mSuperPlayerView.isAudio(isAudio);
        // A second fallback for a series still unresolved. This method requires the series to come
        // from one of the two intent extras.
        if (seriesDetailDto == null) {
            loadSeriesDetailDto();
        }

        if (seriesDetailDto.getTag() == 0)
            Tools.doViewVisibility(ll_video_audio_switch, View.VISIBLE);
        else
            Tools.doViewVisibility(ll_video_audio_switch, View.GONE);

        video_detail_tv.setText(seriesDetailDto.getTitle());
        series_title_tv.setText(seriesDetailDto.getTitle());
        video_detail_speaker_tv.setText(seriesDetailDto.getNickname());
        // The speaker avatar is loaded from the series cover, and only when a nickname is present.
        if (seriesDetailDto.getNickname() != null && seriesDetailDto.getNickname() != "") {
            GlideHelper.showCircleUserAvatar(seriesDetailDto.getCover(), video_detail_speaker_iv);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. In landscape the player container wraps its
        // height; in portrait it fills the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = rl_player_page.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = -1;
                layoutParams.height = -2;

                rl_player_page.setLayoutParams(layoutParams);
            }
        } else {
            try {
                ViewGroup.LayoutParams layoutParams = rl_player_page.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = -1;
                    layoutParams.height = -1;

                    rl_player_page.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The body layout is rearranged after the container is resized, because the two
        // orientations split layout_c1 and layout_c2 differently.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initLayoutLan();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initLayoutPor();
        }
    }

    /**
     * Side by side: weightSum 2 with weight 1 on each column gives the player column and the list
     * column half the width each, both at full height. The spacer above the list is hidden.
     */
    private void initLayoutLan() {
        layout_body.setOrientation(LinearLayout.HORIZONTAL);
        // Because the weights are equal, changing one without the other skews the split.
        layout_body.setWeightSum(2);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layout_c1.getLayoutParams();
        lp1.weight = 1;
        lp1.height = -1;
        layout_c1.setLayoutParams(lp1);
        layout_c1.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) layout_c2.getLayoutParams();
        lp2.weight = 1;
        lp2.height = -1;
        layout_c2.setLayoutParams(lp2);
        Tools.doViewVisibility(view_list_top, View.GONE);
    }

    /**
     * Stacked layout: weights are cleared so both columns size to their content at full width, and
     * the list spacer is shown again.
     */
    private void initLayoutPor() {
        layout_body.setOrientation(LinearLayout.VERTICAL);
        layout_body.setWeightSum(0);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layout_c1.getLayoutParams();
        lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp1.weight = 0;
        layout_c1.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) layout_c2.getLayoutParams();
        lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp2.weight = 0;
        layout_c2.setLayoutParams(lp2);
        Tools.doViewVisibility(view_list_top, View.VISIBLE);
    }

    public void changeLanguage() {
    }

    /**
     * Set when state is adopted from a picture-in-picture record. Outside picture-in-picture,
     * startTime then sets timeLeft to 0 so the first timer tick restarts playback of the selected
     * episode at once.
     */
    boolean isPlayPip = false;

    /**
     * The order matters here. Views must be bound before initIntentData, the series must be known
     * before the sheets are built (they read its tag and labels), and getData runs last because
     * its callback touches the adapters, sheets and labels created here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        windeoflag = false;
        super.onCreate(savedInstanceState);
        changeLanguage();
        // Registers this instance with MyApp; onDestroy clears it to null.
        MyApp.setPictureActivity(this);
        Logger.d("videoTest", "onCreate");
        // Countdown length in seconds before auto-advancing. The END handler resets it to 3 each
        // time a new countdown starts.
        timeLeft = 3;
        // Needed for the Event subscriber; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initStatusBar();
        setContentView(R.layout.activity_video_detail);

        list = new ArrayList<>();
        gson = new Gson();
        layout_body = findViewById(R.id.layout_body);
        layout_c1 = findViewById(R.id.layout_c1);
        layout_c2 = findViewById(R.id.layout_c2);
        mContext = this;

        // Picture-in-picture parameters exist only on API 26 and above. Below that, onPicInPic
        // falls back to the float window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
        }
        mPlay = getString(R.string.play);
        mPause = getString(R.string.pause);

        // Keeps the screen on while the detail screen is shown. finish and onDestroy clear the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before the other views are bound. It attaches the player listeners and registers
        // the battery receiver, which onDestroy unregisters. The stored speed is applied later
        // through onSpeedChange in onResume.
        initPlayer();
        RelativeLayout series_info_ll = (RelativeLayout) findViewById(R.id.series_info_ll);
        series_title_tv = (TextView) findViewById(R.id.series_title_tv);
        video_detail_speaker_tv = (TextView) findViewById(R.id.video_detail_speaker_tv);
        video_detail_speaker_iv = (ImageView) findViewById(R.id.video_detail_speaker_iv);
        LinearLayout video_detail_navi_rl = (LinearLayout) findViewById(R.id.video_detail_navi_right_ll);
        history_top = findViewById(R.id.history_top);
        video_detail_tv = (TextView) findViewById(R.id.video_detail_tv);
        text_delay_time = (TextView) findViewById(R.id.text_delay_time);
        LinearLayout video_speed_ll = findViewById(R.id.video_speed_ll);
        ll_video_audio_switch = findViewById(R.id.ll_video_audio_switch);
        video_audio_switch_img = findViewById(R.id.video_audio_switch_img);
        video_audio_switch_text = findViewById(R.id.video_audio_switch_text);
        next_video_img = findViewById(R.id.next_video_img);
        next_video_title = findViewById(R.id.next_video_title);
        next_delay_time_text = findViewById(R.id.next_delay_time_text);
        ll_next_page = findViewById(R.id.ll_next_page);
        rl_player_page = findViewById(R.id.rl_player_page);
        divide_line = findViewById(R.id.divide_line);

        rl_windows_play_replay_share = findViewById(R.id.rl_windows_play_replay_share);
        rl_fullscreen_play_replay_share = findViewById(R.id.rl_fullscreen_play_replay_share);
        current_video_img = findViewById(R.id.current_video_img);
        current_video_title = findViewById(R.id.current_video_title);
        fullscreen_replay_current_video = findViewById(R.id.fullscreen_replay_current_video);
        fullscreen_share_current_video_to_we_chat = findViewById(R.id.fullscreen_share_current_video_to_we_chat);
        fullscreen_share_current_video_to_circle = findViewById(R.id.fullscreen_share_current_video_to_circle);

        fullscreen_replay_current_video.setOnClickListener(this);
        fullscreen_share_current_video_to_we_chat.setOnClickListener(this);
        fullscreen_share_current_video_to_circle.setOnClickListener(this);

        video_speed_ll.setOnClickListener(this);
        ll_video_audio_switch.setOnClickListener(this);
        video_detail_speaker_tv.setOnClickListener(this);
        video_detail_speaker_iv.setOnClickListener(this);

        video_section_ll = findViewById(R.id.video_section_ll);
        video_section_ll.setOnClickListener(this);

        video_detail_control_list = (LinearLayout) findViewById(R.id.video_detail_control_list);
        LinearLayout video_definition_ll = findViewById(R.id.video_definition_ll);
        TextView play_next_video_now = findViewById(R.id.play_next_video_now);
        TextView replay_current_video = findViewById(R.id.replay_current_video);
        ImageView share_current_video_to_we_chat = findViewById(R.id.share_current_video_to_we_chat);
        ImageView share_current_video_to_circle = findViewById(R.id.share_current_video_to_circle);

        video_definition_ll.setOnClickListener(this);
        play_next_video_now.setOnClickListener(this);
        replay_current_video.setOnClickListener(this);
        share_current_video_to_we_chat.setOnClickListener(this);
        share_current_video_to_circle.setOnClickListener(this);

        LinearLayout video_download_select_ll = findViewById(R.id.video_download_select_ll);
        video_download_select_ll.setOnClickListener(this);

        LinearLayout video_share_ll = findViewById(R.id.video_share_ll);
        video_share_ll.setOnClickListener(this);

        LinearLayout video_more_ll = findViewById(R.id.video_more_ll);
        video_more_ll.setOnClickListener(this);

        view_list_top = findViewById(R.id.view_list_top);

        video_definition_tv = findViewById(R.id.video_definition_tv);

        // The "more" button is hidden in this layout, so its sheet is reached only through code
        // paths that call show() on it.
        Tools.doViewVisibility(video_definition_ll, View.VISIBLE);
        Tools.doViewVisibility(video_download_select_ll, View.VISIBLE);
        Tools.doViewVisibility(video_more_ll, View.GONE);


        activity_back = (ImageFilterView) findViewById(R.id.activity_back);
        activity_back.setOnClickListener(this);

        series_info_ll.setOnClickListener(this);
        video_detail_navi_rl.setOnClickListener(this);
        // The adapter gets the same list instance that getData appends to, so
        // setData/notifyDataSetChanged shows the loaded episodes without copying.
        videoDetailAdapter = new VideoDetailAdapter(this, list, selectVideoIndex);
        video_detail_lv = (ListView) findViewById(R.id.video_detail_lv);
        video_detail_lv.setAdapter(videoDetailAdapter);
        // Setting videoListNextIndex before playing keeps the next-episode countdown counting from
        // the tapped row.
        video_detail_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("tomo", "click videoList=" + position);
                videoListNextIndex = position;
                playVideoByIndex(videoListNextIndex, true);
            }
        });

        // When the system recreates the activity while it is in picture-in-picture mode, state
        // comes from MyApp's record instead of the intent extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode()) {
                initInPictureData();
            } else {
                initIntentData();
            }
        } else {
            initIntentData();
        }

        // Without a series the screen has nothing to show, so the activity closes itself.
        if (seriesDetailDto == null) {
            finish();
        }

        // Built before initDataView and the other sheets, because their callbacks and switchAudio
        // write into this sheet's text views.
        setMoreSelectDialog();

        // The speed is stored per series id. Any failure, such as a missing series, leaves 1x.
        try {
            playSpeed = PersonPre.getVideoPlayerSpeed(seriesDetailDto.getId());
        } catch (Exception e) {
            playSpeed = 1;
        }

        // The other sheets are built after the speed is loaded, so the speed sheet preselects the
        // stored value in its grid and seek bar.
        initDataView();
        setDefinitionSelectDialog();
        setSectionSelectDialog();
        setSpeedSelectDialog();
        setDownloadSelectDialog();
        setShareSelectDialog();

        // Requests transient focus on the music stream. While the player is PLAYING, every focus
        // change delivered to this listener pauses it.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
                if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
                    switch (i) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            mSuperPlayerView.onPause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            mSuperPlayerView.onPause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            mSuperPlayerView.onPause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            mSuperPlayerView.onPause();
                            break;
                    }
                }
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // onConfigurationChanged runs only on later rotations, so the layout for the starting
        // orientation is applied here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initLayoutLan();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initLayoutPor();
        }

        // Registered under the tag "VideoDetailActivity". onDestroy removes it by the same tag,
        // except when it is destroyed in picture-in-picture mode.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                super.onMusicSwitch(songInfo);
            }
        }, "VideoDetailActivity");
        // Loads the episodes last, once every adapter and sheet the callback updates exists.
        getData(seriesDetailDto.getId());
    }

    /**
     * Dark theme: dark bar color and no light-status flag, so the status icons stay light. Light
     * theme: white bar with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the icons are drawn dark and stay
     * readable.
     */
    private void initStatusBar() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (PersonPre.getDark()) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.layout_11_bg_dark));
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
        if (PersonPre.getDark()) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Reads the record that savePIPData keeps in MyApp. isFromHistory makes getData select that
     * record's episode and size, and isPlayPip makes startTime resume without a countdown.
     */
    private void initInPictureData() {
        isFromHistory = true;
        isPlayPip = true;
        mediaRecordModel = MyApp.getPictureMode();
        if (mediaRecordModel != null) {
            seriesDetailDto = mediaRecordModel.seriesInfo;
            sizeTypeIndex = mediaRecordModel.sizeType;
            isAudio = mediaRecordModel.isAudio;
        }
    }


    /**
     * Back from the background. If audio was handed to StarrySky in onStop, its position is pulled
     * back into the player first. Views hidden by fullscreen or picture-in-picture are restored,
     * and the player container is reset to 16:9 of the shorter screen side.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d("videoTest", "onRestart");
        if (isAudio) {
            onStarrskyToVideo();
        }
        initStatusBar();
        Tools.doViewVisibility(history_top, View.VISIBLE);
        Tools.doViewVisibility(divide_line, View.VISIBLE);
        Tools.doViewVisibility(video_detail_control_list, View.VISIBLE);
        try {
            // For example, on a 1080x2340 display min is 1080, so the container height becomes
            // (int)(1080 × 9/16) = 607.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            int min = Math.min(width, height);

            ViewGroup.LayoutParams layoutParams = rl_player_page.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = -1;
                layoutParams.height = (int) (min * sPlayerViewDisplayRatio);

                rl_player_page.setLayoutParams(layoutParams);
            }
            adjustSuperPlayerViewAndMaskHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mIsClickWeChat suppresses this automatic resume once. share() sets it so returning from
        // a share target does not restart playback, and onStarrskyToVideo sets it while its
        // delayed runnable performs the resume itself. It is cleared on every restart.
        if (!mIsClickWeChat) {
            if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT)
                mSuperPlayerView.onResume();
            else
                mSuperPlayerView.resetPlayer();
        }
        mIsClickWeChat = false;
    }

    /**
     * Pulls StarrySky's playback back into the video player. StarrySky's position is divided by
     * 1000 before onSeekTo; for example 125400 gives 125. The song id is the list index written by
     * initSongList, so a numeric id selects an episode.
     */
    private void onStarrskyToVideo() {
        int playingSeconds = (int) StarrySky.with().getPlayingPosition() / 1000;
        String playingSongId = StarrySky.with().getNowPlayingSongId();
        boolean isNumber = false;
        try {
            Integer.parseInt(playingSongId);
            isNumber = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or non-numeric id cannot be mapped to an episode, so the player just seeks to
        // the position and StarrySky is stopped 200 ms later.
        if (TextUtils.isEmpty(playingSongId) || !isNumber) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StarrySky.with().stopMusic();
                }
            }, 200);
            mSuperPlayerView.onSeekTo(playingSeconds);
            return;
        }
        int playingIndex = Integer.parseInt(playingSongId);
        // Same episode already loaded: only the position is transferred.
        if (videoListNextIndex == playingIndex) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StarrySky.with().stopMusic();
                }
            }, 200);
            mSuperPlayerView.onSeekTo(playingSeconds);
        } else {
            videoListNextIndex = playingIndex;
            playVideoByIndex(videoListNextIndex, true);
            mSuperPlayerView.onPause();
            mIsClickWeChat = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StarrySky.with().stopMusic();
                    mSuperPlayerView.onSeekTo(playingSeconds + 1);
                    if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT)
                        mSuperPlayerView.onResume();
                    else
                        mSuperPlayerView.resetPlayer();
                    mIsClickWeChat = false;
                }
            }, 500);
        }
    }

    /**
     * Leaving the foreground. In audio mode, while playing, the audio continues in StarrySky: the
     * notification is opened, the player is paused unless floating, the song list is loaded, and
     * the current episode starts at the player's getProgressMM position with the same speed. The
     * isisInPictureInPictureDestroy flag, set by onDestroy in picture-in-picture mode, skips this
     * handover. In video mode the player is only paused, unless floating.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("videoTest", "onStop");
        if (isAudio && !isisInPictureInPictureDestroy) {
            if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
                StarrySky.openNotification();
                if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT)
                    mSuperPlayerView.onPause();
                // infos is built by initSongList once episodes load. Before that the handover is
                // skipped and the audio simply pauses.
                long progressMM = mSuperPlayerView.getProgressMM();
                if (infos != null && !infos.isEmpty()) {
                    StarrySky.with().clearPlayList();
                    StarrySky.with().updatePlayList(infos);
                    StarrySky.with().playMusicById(videoListNextIndex + "");
                    StarrySky.with().setRepeatMode(100, true);
                    StarrySky.with().seekTo(progressMM, true);
                    StarrySky.with().onDerailleur(false, playSpeed);
                }
            }
        } else {
            if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT)
                mSuperPlayerView.onPause();
        }
    }

    /**
     * Battery percent and the fullscreen overlay's clock and battery views.
     * FullPlayerListener.show supplies the views and BatteryReceiver updates percent.
     */
    int percent;
    TextView time;
    TextView tv_battery;
    BatteryView view_battery;
    /**
     * Message 0 redraws the clock and battery, then re-posts itself one second later, so it ticks
     * every second until hide() removes all its messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                time.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                tv_battery.setText(percent + "%");
                view_battery.setPower(percent);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    /**
     * Three inputs set the speed. A 4-column grid of preset speeds, a seek bar whose progress is
     * speed × 100, and −/+ buttons that step by 0.01x. Each path formats the speed as "%.2f" plus
     * "x", updates the three labels, highlights the matching preset or none (-1), parses playSpeed
     * back from the text, stores it for the series and applies it to the player.
     */
    private void setSpeedSelectDialog() {
        video_speed_tv = findViewById(R.id.video_speed_tv);
        video_speed_tv.setText(String.format(Locale.US, "%.2f", playSpeed) + "x");
        // Preset labels. Matching against them is by exact text, so a speed is highlighted only if
        // it formats to one of these strings.
        List<String> speeds = Arrays.asList("0.25x", "0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "1.75x", "2.00x", "2.25x", "2.50x", "2.75x", "3.00x");
        speedSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View root_view = LayoutInflater.from(this).inflate(R.layout.dialog_video_speed_select, null);
        speedSelectDialog.setContentView(root_view);
        SkinManager.getInstance().injectSkin(root_view);
        View video_speed_close_tv = root_view.findViewById(R.id.video_speed_close_tv);
        video_speed_close_tv.setOnClickListener(this);

        TextView video_speed_value_tv = (TextView) root_view.findViewById(R.id.video_speed_value_tv);
        SeekBar video_speed_change_sb = (SeekBar) root_view.findViewById(R.id.video_speed_change_sb);
        RecyclerView speedRView = (RecyclerView) root_view.findViewById(R.id.video_speed_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        speedRView.setLayoutManager(layoutManager);
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        speedRView.addItemDecoration(mDivider);
        // Progress is the speed in hundredths; for example 1.25 gives 125.
        video_speed_change_sb.setProgress((int) Double.valueOf(Double.valueOf(playSpeed) * 100).doubleValue());
        video_speed_value_tv.setText(playSpeed + "x");
        speedAdapter = new VideoSpeedAdapter(this, speeds, new VideoSpeedAdapter.OnItemListener() {
            @Override
            public void onClick(int position) {
                speedAdapter.setSelectPosition(position);
                video_speed_tv.setText(speeds.get(position));
                video_more_speed_tv.setText(speeds.get(position));
                video_speed_value_tv.setText(speeds.get(position));
                // Drops the trailing "x" before parsing; for example "1.75x" gives 1.75, stored as
                // progress 175.
                int speedProgress = (int) Double.valueOf(Double.valueOf(speeds.get(position).substring(
                        0,
                        speeds.get(position).length() - 1)
                ) * 100).doubleValue();
                video_speed_change_sb.setProgress(speedProgress);
                try {
                    playSpeed = Float.parseFloat(speeds.get(position).replace("x", ""));
                } catch (Exception e) {
                    Log.e("tomo", e.toString());
                }
                PersonPre.saveVideoPlayerSpeed(seriesDetailDto.getId(), playSpeed);
                mSuperPlayerView.onSpeedChange(playSpeed);
            }
        });
        // indexOf returns -1 when the stored speed is not a preset (for example 1.10x), so no grid
        // item is highlighted.
        speedAdapter.setSelectPosition(speeds.indexOf(String.format(Locale.US, "%.2f", playSpeed) + "x"));
        speedRView.setAdapter(speedAdapter);
        video_speed_change_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applied when the drag ends. For example, progress 137 gives "1.37x", which is
                // not a preset, so the grid selection is cleared.
                double speed = (double) seekBar.getProgress() / 100D;
                Log.e("remi ~~~~", "onStopTrackingTouch: " + speed);
                String text = String.format(Locale.US, "%.2f", speed) + "x";
                video_speed_value_tv.setText(text);
                video_speed_tv.setText(text);
                video_more_speed_tv.setText(text);
                if (speeds.contains(text)) {
                    int selectPosition = speeds.indexOf(text);
                    speedAdapter.setSelectPosition(selectPosition);
                } else {
                    speedAdapter.setSelectPosition(-1);
                }
                try {
                    playSpeed = Float.parseFloat(text.replace("x", ""));
                } catch (Exception e) {
                    Log.e("tomo", e.toString());
                }
                PersonPre.saveVideoPlayerSpeed(seriesDetailDto.getId(), playSpeed);
                mSuperPlayerView.onSpeedChange(playSpeed);
            }
        });
        root_view.findViewById(R.id.video_speed_slow_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = video_speed_change_sb.getProgress();
                // The minus button steps 1 (0.01x) at a time and stops once progress reaches 10,
                // which is 0.10x.
                if (progress > 10) {
                    video_speed_change_sb.setProgress(progress - 1);
                    double speed = (double) video_speed_change_sb.getProgress() / 100D;
                    String text = String.format(Locale.US, "%.2f", speed) + "x";
                    video_speed_value_tv.setText(text);
                    video_speed_tv.setText(text);
                    video_more_speed_tv.setText(text);
                    if (speeds.contains(text)) {
                        int selectPosition = speeds.indexOf(text);
                        speedAdapter.setSelectPosition(selectPosition);
                    } else {
                        speedAdapter.setSelectPosition(-1);
                    }
                    try {
                        playSpeed = Float.parseFloat(text.replace("x", ""));
                    } catch (Exception e) {
                        Log.e("tomo", e.toString());
                    }
                    PersonPre.saveVideoPlayerSpeed(seriesDetailDto.getId(), playSpeed);
                    mSuperPlayerView.onSpeedChange(playSpeed);
                }
            }
        });
        root_view.findViewById(R.id.video_speed_fast_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = video_speed_change_sb.getProgress();
                // The plus button stops at progress 300, which is 3.00x, the largest preset.
                if (progress < 300) {
                    video_speed_change_sb.setProgress(progress + 1);
                    double speed = (double) video_speed_change_sb.getProgress() / 100D;
                    String text = String.format(Locale.US, "%.2f", speed) + "x";
                    video_speed_value_tv.setText(text);
                    video_speed_tv.setText(text);
                    video_more_speed_tv.setText(text);
                    if (speeds.contains(text)) {
                        int selectPosition = speeds.indexOf(text);
                        speedAdapter.setSelectPosition(selectPosition);
                    } else {
                        speedAdapter.setSelectPosition(-1);
                    }
                    try {
                        playSpeed = Float.parseFloat(text.replace("x", ""));
                    } catch (Exception e) {
                        Log.e("tomo", e.toString());
                    }
                    PersonPre.saveVideoPlayerSpeed(seriesDetailDto.getId(), playSpeed);
                    mSuperPlayerView.onSpeedChange(playSpeed);
                }
            }
        });
    }

    /**
     * Section list of the current episode. fmsList is still null when this runs; setFmsList
     * creates it and pushes the data once episodes load. Item clicks do nothing here.
     */
    private void setSectionSelectDialog() {
        sectionSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View root_view = LayoutInflater.from(this).inflate(R.layout.dialog_video_section_select, null);
        sectionSelectDialog.setContentView(root_view);
        SkinManager.getInstance().injectSkin(root_view);
        View video_speed_close_tv = root_view.findViewById(R.id.video_section_close_iv);
        video_speed_close_tv.setOnClickListener(this);

        RecyclerView sectionRView = (RecyclerView) root_view.findViewById(R.id.video_section_select_rv);
        sectionAdapter = new VideoSectionAdapter(this, fmsList, new VideoSectionAdapter.OnItemListener() {
            @Override
            public void onClick(int position) {
            }
        });
        sectionRView.setAdapter(sectionAdapter);
        sectionRView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        sectionRView.addItemDecoration(mDivider);
    }

    /**
     * Definition labels in small, medium, large order. The u-prefixed fields are used in audio
     * mode or for the "more" sheet, and the plain fields for video. Empty labels are skipped,
     * which shifts later labels down, so an index into this list matches sizeTypeIndex only when
     * no label was skipped.
     */
    private List<String> getDefinitionData(boolean forMore) {
        List<String> definitionList = new ArrayList<>();
        if (seriesDetailDto != null) {
            // The non-short-circuit | gives the same result as || for these two booleans.
            if (isAudio | forMore) {
                if (seriesDetailDto.getUst() != "") {
                    definitionList.add(seriesDetailDto.getUst());
                }
                if (seriesDetailDto.getUmt() != "") {
                    definitionList.add(seriesDetailDto.getUmt());
                }
                if (seriesDetailDto.getUlt() != "") {
                    definitionList.add(seriesDetailDto.getUlt());
                }
            } else {
                if (seriesDetailDto.getSt() != "") {
                    definitionList.add(seriesDetailDto.getSt());
                }
                if (seriesDetailDto.getMt() != "") {
                    definitionList.add(seriesDetailDto.getMt());
                }
                if (seriesDetailDto.getLt() != "") {
                    definitionList.add(seriesDetailDto.getLt());
                }
            }
        }
        return definitionList;
    }

    /**
     * Clicking a definition updates both labels. A new size replays the current episode with
     * keepProgress true, so playback continues from the current position at the new size. Clicking
     * the size already in use only refreshes the labels.
     */
    private void setDefinitionSelectDialog() {
        definitionSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View root_view = LayoutInflater.from(this).inflate(R.layout.dialog_video_definition_select, null);
        definitionSelectDialog.setContentView(root_view);
        SkinManager.getInstance().injectSkin(root_view);
        root_view.findViewById(R.id.video_definition_close_tv).setOnClickListener(this);
        RecyclerView definitionRView = root_view.findViewById(R.id.video_definition_select_rv);
        definitionAdapter = new VideoDefinitionAdapter(this, new ArrayList<>(), new VideoDefinitionAdapter.OnItemListener() {
            @Override
            public void onClick(int position, String definition) {
                definitionAdapter.setSelectPosition(position);
                video_definition_tv.setText(definition);
                video_more_definition_tv.setText(definition);
                // The click position is used as the size index, which presumes the adapter's list
                // holds all three labels in order.
                if (position != sizeTypeIndex) {
                    sizeTypeIndex = position;
                    videoDetailAdapter.setSizeTypeIndex(sizeTypeIndex);
                    VideoDetailDto model = list.get(selectVideoIndex);
                    setPlayer(model, true, true);
                }
            }
        }, false);
        definitionRView.setAdapter(definitionAdapter);
        definitionRView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        definitionRView.addItemDecoration(mDivider);
    }

    /**
     * Download choices for the current episode: two columns for tag 0, so video and audio of one
     * size sit side by side, and one column otherwise. A click on an entry with content either
     * starts a download and records it, or, if already downloaded, deletes the record and the
     * file. The list is then rebuilt to refresh the downloaded flags.
     */
    private void setDownloadSelectDialog() {
        setVideoDownloadSelectModelList();
        downloadSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View root_view = LayoutInflater.from(this).inflate(R.layout.dialog_video_download_select, null);
        downloadSelectDialog.setContentView(root_view);
        SkinManager.getInstance().injectSkin(root_view);
        root_view.findViewById(R.id.video_download_close_tv).setOnClickListener(this);
        RecyclerView downLoadRv = root_view.findViewById(R.id.video_download_select_rv);
        TextView video_download_title_status = root_view.findViewById(R.id.video_download_title_status);
        GridLayoutManager layoutManager = new GridLayoutManager(this, (seriesDetailDto.getTag() == 0) ? 2 : 1);
        downLoadRv.setLayoutManager(layoutManager);
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light));
        downLoadRv.addItemDecoration(mDivider);
        downloadAdapter = new VideoDownloadAdapter(this, videoDownloadSelectModelList, new VideoDownloadAdapter.OnItemListener() {
            @Override
            public void onClick(int position) {
                VideoDownloadSelectModel item = videoDownloadSelectModelList.get(position);
                // Entries built from an empty label report no content and only show the
                // no-resource message.
                if (item.getHasContent()) {
                    if (!item.getIsDownload()) {
                        MediaRecordModel downloadRecord = new MediaRecordModel();
                        downloadRecord.seriesInfo = seriesDetailDto;
                        for (VideoDetailDto dto : list) {
                            if (Objects.equals(dto.getId(), item.getId())) {
                                downloadRecord.detail = dto;
                                downloadRecord.sizeType = item.getSizeType();
                                downloadRecord.isAudio = item.getIsAudio();
                                downloadRecord.progress = 0;
                                // Checked per matching episode before the URL is built, so a full
                                // disk aborts the whole click without touching the records.
                                if (!DownloadUtils.hasEnoughSpace()) {
                                    ToastUtil.showMessage(VideoDetailActivity.this, getResources().getString(R.string.your_space_full));
                                    return;
                                }
                                downloadRecord.id = item.getId();
                                String type = "m";
                                // Same mapping as sizeTypeList: 0 → "s", 1 → "m", anything else →
                                // "l".
                                if (downloadRecord.sizeType == 0) {
                                    type = "s";
                                } else if (downloadRecord.sizeType == 1) {
                                    type = "m";
                                } else {
                                    type = "l";
                                }
                                downloadRecord.url = Util.getMediaUrl(dto.getId(), dto.getVpath(), dto.getIndex(), type, downloadRecord.isAudio, false);
                                downLoadMedia(downloadRecord, video_download_title_status);
                                break;
                            }
                        }
                        // Keeps one stored size per episode and mode. The records, and files, of
                        // the other two sizes are removed.
                        List<Integer> sizeTypeList = Arrays.asList(0, 1, 2);
                        for (int type : sizeTypeList) {
                            if (type != item.getSizeType()) {
                                removeDownloadRecords(item.getId(), type, item.getIsAudio());
                            }
                        }
                        // The record is stored before the download finishes, so setPlayer and
                        // getDownloadRecord see it as local at once.
                        saveDownloadRecords(downloadRecord);
                    } else {
                        removeDownloadRecords(item.getId(), item.getSizeType(), item.getIsAudio());
                    }
                    setVideoDownloadSelectModelList();
                } else {
                    ToastUtil.showMessage(mContext, getString(R.string.no_resource));
                    return;
                }
            }
        });
        downLoadRv.setAdapter(downloadAdapter);

    }

    /**
     * Returns the first download record whose episode id, size and audio flag all match, or null
     * when none does.
     */
    private MediaRecordModel getDownloadRecord(String id, int sizeType, boolean isAudio) {
        List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
        for (MediaRecordModel recordModel : records) {
            if (Objects.equals(id, recordModel.getDetail().getId())
                    && recordModel.sizeType == sizeType
                    && recordModel.isAudio == isAudio) {
                return recordModel;
            }
        }
        return null;
    }

    /**
     * Removes the first matching record and deletes its file under
     * DownloadUtils.videoSave/<sizeType>/<id>.mp3 or .mp4, then writes the list back. Leaving the
     * loop right after removing is what keeps the for-each from failing with a
     * ConcurrentModificationException.
     */
    private void removeDownloadRecords(String id, int sizeType, boolean isAudio) {
        List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
        for (MediaRecordModel recordModel : records) {
            if (Objects.equals(id, recordModel.getDetail().getId())
                    && recordModel.sizeType == sizeType
                    && recordModel.isAudio == isAudio) {
                records.remove(recordModel);
                DownloadUtils.deleteFile(DownloadUtils.videoSave + "/" + recordModel.sizeType + "/" + recordModel.id + (recordModel.isAudio ? ".mp3" : ".mp4"));
                break;
            }
        }
        PersonPre.saveVideoDownloadRecords(records);
    }

    /**
     * Newest record first, the same order that savePlayRecord keeps for play records.
     */
    private void saveDownloadRecords(MediaRecordModel item) {
        List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
        records.add(0, item);
        PersonPre.saveVideoDownloadRecords(records);
    }

    /**
     * Share sheet. Icons follow the theme, and the five rows map to share() codes 0–4: Wechat,
     * Moments, QQ, copy link and the system chooser.
     */
    private void setShareSelectDialog() {
        shareSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View root_view = LayoutInflater.from(this).inflate(R.layout.dialog_video_share_select, null);
        shareSelectDialog.setContentView(root_view);
        SkinManager.getInstance().injectSkin(root_view);
        ImageView img_share_we_chat = (ImageView) root_view.findViewById(R.id.img_share_we_chat);
        ImageView img_share_circle = (ImageView) root_view.findViewById(R.id.img_share_circle);
        ImageView img_share_qq = (ImageView) root_view.findViewById(R.id.img_share_qq);
        ImageView img_share_copy = (ImageView) root_view.findViewById(R.id.img_share_copy);
        ImageView img_share_more = (ImageView) root_view.findViewById(R.id.img_share_more);

        img_share_we_chat.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_weixin_dark : R.mipmap.mine_share_weixin_light);
        img_share_circle.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_circle_dark : R.mipmap.mine_share_circle_light);
        img_share_qq.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_qq_dark : R.mipmap.mine_share_qq_light);
        img_share_copy.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_link_dark : R.mipmap.mine_share_link_light);
        img_share_more.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_more_dark : R.mipmap.mine_share_more_light);

        root_view.findViewById(R.id.share_we_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(0);
            }
        });

        root_view.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(1);
            }
        });

        root_view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(2);
            }
        });

        root_view.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(3);
            }
        });

        root_view.findViewById(R.id.share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(4);
            }
        });
    }

    /**
     * "More" sheet. It repeats the audio switch, speed, definition, section and download entries
     * and the share row, and its buttons route through onClick to dismiss it and open the matching
     * sheet.
     */
    private void setMoreSelectDialog() {
        moreSelectDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogVideo);
        View root_view = LayoutInflater.from(this).inflate(R.layout.dialog_video_more_select, null);
        moreSelectDialog.setContentView(root_view);
        SkinManager.getInstance().injectSkin(root_view);
        video_more_audio_switch_img = root_view.findViewById(R.id.video_more_audio_switch_img);
        video_more_audio_switch_text = root_view.findViewById(R.id.video_more_audio_switch_text);
        video_more_definition_tv = root_view.findViewById(R.id.video_more_definition_tv);

        // The first audio-definition label. The try covers a series that is missing or has no
        // labels, which would leave the text unset.
        try {
            List<String> definitionData = getDefinitionData(true);
            video_more_definition_tv.setText(definitionData.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An audio-only session hides the switch and the section row.
        if (isAudio) {
            Tools.doViewVisibility(root_view.findViewById(R.id.video_more_audio_switch), View.GONE);
            Tools.doViewVisibility(root_view.findViewById(R.id.video_more_section_ll), View.GONE);
        }
        root_view.findViewById(R.id.video_more_close_tv).setOnClickListener(this);
        root_view.findViewById(R.id.video_more_audio_switch).setOnClickListener(this);
        root_view.findViewById(R.id.video_more_speed_ll).setOnClickListener(this);
        root_view.findViewById(R.id.video_more_section_ll).setOnClickListener(this);
        root_view.findViewById(R.id.video_more_definition_ll).setOnClickListener(this);
        root_view.findViewById(R.id.video_more_download_select_ll).setOnClickListener(this);
        video_more_speed_tv = root_view.findViewById(R.id.video_more_speed_tv);
        video_more_speed_tv.setText(String.format(Locale.US, "%.2f", playSpeed) + "x");

        ImageView img_share_we_chat = (ImageView) root_view.findViewById(R.id.img_share_we_chat);
        ImageView img_share_circle = (ImageView) root_view.findViewById(R.id.img_share_circle);
        ImageView img_share_qq = (ImageView) root_view.findViewById(R.id.img_share_qq);
        ImageView img_share_copy = (ImageView) root_view.findViewById(R.id.img_share_copy);
        ImageView img_share_more = (ImageView) root_view.findViewById(R.id.img_share_more);

        img_share_we_chat.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_weixin_dark : R.mipmap.mine_share_weixin_light);
        img_share_circle.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_circle_dark : R.mipmap.mine_share_circle_light);
        img_share_qq.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_qq_dark : R.mipmap.mine_share_qq_light);
        img_share_copy.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_link_dark : R.mipmap.mine_share_link_light);
        img_share_more.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_more_dark : R.mipmap.mine_share_more_light);

        root_view.findViewById(R.id.share_we_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(0);
            }
        });

        root_view.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(1);
            }
        });

        root_view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(2);
            }
        });

        root_view.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(3);
            }
        });

        root_view.findViewById(R.id.share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(4);
            }
        });
    }

    /**
     * A field rather than a local because the asynchronous QQ check assigns it from its callback.
     */
    Platform share = null;

    /**
     * Shares the current episode. A Wechat target needs the client installed, otherwise it shows a
     * message and stops. For the link targets (copy, more) no platform is needed. An analytics
     * event is logged with target typePos + 1, then a payload describing the episode is encoded,
     * and the share host is requested from the server; the success callback builds the link and
     * hands it to the chosen target.
     */
    private void share(int typePos) { // 0:wechat,1:circle,2:qq，3:copy,4:more
        // Tells onRestart not to resume playback automatically when the user comes back from the
        // share target.
        mIsClickWeChat = true;
        share = null;
        switch (typePos) {
            case 0:
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                } else {
                    share = ShareSDK.getPlatform(Wechat.NAME);
                }
                break;
            case 1:
                if (!JudgeUtils.isWeixinAvilible(getBaseContext())) {
                    ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_we_chat_notice));
                    return;
                } else {
                    share = ShareSDK.getPlatform(WechatMoments.NAME);
                }
                break;
            case 2:
                // The QQ check reports through a listener, so the QQ branch below reads share only
                // when the share host answers.
                JudgeUtils.isQQClientAvailable(this.getBaseContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            share = ShareSDK.getPlatform(QQ.NAME);
                        } else {
                            ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.no_qq_notice));
                        }
                    }
                });
                break;
            case 3:
                break;
            case 4:
                break;
        }
        // The analytics target is 1-based: typePos 0 (Wechat) is logged as "1".
        int stype = typePos + 1;
        FirebaseUtils firebaseUtils = new FirebaseUtils(VideoDetailActivity.this);
        firebaseUtils.getBundle().putString("dataid", seriesDetailDto.getId() + "");
        firebaseUtils.getBundle().putString("title", seriesDetailDto.getTitle() + "");
        firebaseUtils.getBundle().putString("target", stype + "");
        firebaseUtils.doLogEvent("event_video_share");

        final Platform.ShareParams shar = new Platform.ShareParams();

        // Only the two Wechat targets (0 and 1) set a share type; QQ keeps the default.
        if (typePos < 2)
            shar.setShareType(4);
        shar.setTitle(list.get(selectVideoIndex).getTitle());
        shar.setText(seriesDetailDto.getTitle());

        // The episode icon is used when valid. Otherwise the bundled banner is decoded and sent as
        // image data.
        if (Tools.isValid(list.get(selectVideoIndex).getIcon()))
            shar.setImageUrl(list.get(selectVideoIndex).getIcon());
        else
            shar.setImageData(BitmapFactory.decodeResource(this.getResources(), R.mipmap.zn_tv_default_banner_light));

        VideoDetailDto _item = list.get(selectVideoIndex);

        // Compact payload with keys f (fixed 0), t (episode title), i (icon) and l (media URL at
        // the small size).
        com.alibaba.fastjson.JSONObject jsonData = new JSONObject();
        jsonData.put("f", 0);
        jsonData.put("t", _item.getTitle());
        jsonData.put("i", _item.getIcon());
        jsonData.put("l", Util.getMediaUrl(_item.getId(), _item.getVpath(), _item.getIndex(), "s", isAudio, true));
        String msg = "";
        byte[] output;
        try {
            Log.d("tomo", "params=" + jsonData);
            output = jsonData.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // URL-safe Base64 without line wrapping, so the payload can be placed directly in a query
        // parameter.
        msg = Base64.encodeToString(output, Base64.URL_SAFE | Base64.NO_WRAP);
        Log.d("tomo", "msg=" + msg);

        String finalMsg = msg;
        // Final copies are captured for the callback. finalShar holds whatever share held when the
        // request was sent.
        Platform finalShar = share;
        UserHttpHelper.getInstace(VideoDetailActivity.this).getShareVideoHOST(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(true);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonStringResponse entity) {
                if (entity.getCode() == 200) {
                    Log.d("tomo", "shareVideoHost=" + entity.toString());
                    // Link = server-provided host + "/ShareVideo.html?msg=" + payload + "&time=" +
                    // current time formatted by DateStampUtils.
                    String tmpShareUrl = entity.getData() + "/ShareVideo.html?msg=" + finalMsg + "&time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
                    Log.d("tomo", "shareVideoUrl=" + tmpShareUrl);
                    // Wechat targets take the link as their URL, and QQ takes it as the title URL.
                    // Copy puts it on the clipboard, and more opens the system chooser with the
                    // link as plain text.
                    if (typePos < 2) {
                        shar.setUrl(tmpShareUrl);
                        finalShar.share(shar);
                    } else if (typePos == 2) {
                        shar.setTitleUrl(tmpShareUrl);
                        if (share != null) {
                            share.share(shar);
                        }
                    } else if (typePos == 3) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(tmpShareUrl);
                        ToastUtil.showMessage(getBaseContext(), getResources().getString(R.string.copy_link_success));
                    } else if (typePos == 4) {
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        share_intent.setType("text/plain");
                        share_intent.putExtra(Intent.EXTRA_TEXT, tmpShareUrl);
                        share_intent = Intent.createChooser(share_intent, _item.getTitle());
                        startActivity(share_intent);
                    }
                    // Closed only after a 200 response. On other codes the sheet stays open.
                    shareSelectDialog.dismiss();
                }
            }

        });
        // Reports the share against lastId, the last episode that setPlayer started. setPlayer
        // sends "0" for plays and this sends "1".
        UserHttpHelper.getInstace(mContext).postVideoItemDocount(lastId, "1", new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, mContext) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonStringResponse entity) {
                if (entity.getCode() == 200) {
                    Logger.d("test", entity.toString());
                }
            }
        });
    }

    /**
     * Binds the player, routes its mode callbacks to this activity, sizes it and attaches the
     * event, fullscreen-overlay and battery listeners.
     */
    private void initPlayer() {
        mSuperPlayerView = findViewById(R.id.superVodPlayerView);
        // 小屏的时候，是否显示返回按钮
        mSuperPlayerView.showOrHideBackBtn(false);
        // 设置竖屏和横屏切换的回调
        mSuperPlayerView.setPlayerViewCallback(this);
        // playSpeed is still 1 here; onResume reapplies the stored speed.
        mSuperPlayerView.onSpeedChange(playSpeed);
        adjustSuperPlayerViewAndMaskHeight();
        initPlayerListener();
    }

    /**
     * 16:9 player height: height = shorter screen side × 9/16.
     */
    private static final float sPlayerViewDisplayRatio = 9f / 16f;

    /**
     * For example, a 1080x2340 screen gives min 1080 and a player height of 607 px; width fills
     * the parent.
     */
    private void adjustSuperPlayerViewAndMaskHeight() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int min = Math.min(width, height);
        final ViewGroup.LayoutParams layoutParams = mSuperPlayerView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = (int) (min * sPlayerViewDisplayRatio);
        mSuperPlayerView.setLayoutParams(layoutParams);
    }

    /**
     * Central playback event handler. It saves progress, runs the end-of-episode flow that starts
     * the countdown overlay, keeps the list's playing indicator in step and swaps the
     * picture-in-picture play/pause button on state changes.
     */
    private void initPlayerListener() {
        // Seeded from the current state so the first event does not fire a false transition.
        isPlay = SuperPlayerDef.PlayerState.PLAYING.equals(mSuperPlayerView.getPlayerState());
        // 处理播放事件
        mSuperPlayerView.setSuperPlayerListener(new ISuperPlayerListener() {
            @Override
            public void onVodPlayEvent(TXVodPlayer player, int playEvent, Bundle param) {
                // End of an episode. In picture-in-picture mode there is no overlay, so the
                // progress is saved and the next episode starts at once.
                if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.END) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && VideoDetailActivity.this.isInPictureInPictureMode()) {
                        if (currentPostion != mSuperPlayerView.getProgress()) {
                            currentPostion = mSuperPlayerView.getProgress();
                            savePlayRecord((float) currentPostion);
                        }
                        playNext();
                        return;
                    }
                    // After a replay, the next index is pulled back to the current one so the
                    // countdown again advances from the replayed episode.
                    if (replay) {
                        videoListNextIndex = selectVideoIndex;
                    }
                    // The countdown starts only when the next index still equals the current one.
                    // After it is advanced, further END events skip this block and do not restart
                    // the count.
                    if (videoListNextIndex < list.size() && videoListNextIndex == selectVideoIndex) {
                        timeLeft = 3;
                        videoListNextIndex++;
                        // Past the last episode the target wraps to 0 with loop set. For example,
                        // with 5 episodes, index 4 ending gives 5 == size, so the next episode is
                        // index 0.
                        if (videoListNextIndex == list.size()) {
                            loop = true;
                            videoListNextIndex = 0;
                        } else {
                            loop = false;
                        }
                        if (videoListNextIndex > 0 || loop) {
                            Tools.doViewVisibility(ll_next_page, View.VISIBLE);
                            Tools.doViewVisibility(next_delay_time_text, View.VISIBLE);
                            pauseTimer = false;
                            // Uses the real display size including system bars where available
                            // (API 19 and above), so the overlay matches the player's 16:9 area.
                            Display display = getWindow().getWindowManager().getDefaultDisplay();
                            Point outPoint = new Point();
                            if (Build.VERSION.SDK_INT >= 19) {
                                display.getRealSize(outPoint);
                            } else {
                                display.getSize(outPoint);
                            }
                            int width = outPoint.x;
                            int height = outPoint.y;
                            ViewGroup.LayoutParams layoutParams = ll_next_page.getLayoutParams();
                            Log.d("tomo", "width=" + width);
                            float dp = getResources().getDisplayMetrics().density;
                            // In window mode the overlay covers the 16:9 player area with a small
                            // 110×62 dp thumbnail and the compact replay/share row.
                            if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.WINDOW) {
                                if (layoutParams != null) {
                                    layoutParams.height = Math.min(width, height) * 9 / 16;
                                    layoutParams.width = -1;

                                    ll_next_page.setLayoutParams(layoutParams);
                                }
                                Tools.doViewVisibility(rl_fullscreen_play_replay_share, View.GONE);
                                Tools.doViewVisibility(rl_windows_play_replay_share, View.VISIBLE);
                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (110 * dp), (int) (62 * dp));
                                next_video_img.setLayoutParams(lp1);
                            } else {
                                // In fullscreen mode the overlay fills the screen, with a larger
                                // 165×93 dp thumbnail and the fullscreen replay/share row.
                                if (layoutParams != null) {
                                    layoutParams.height = -1;
                                    layoutParams.width = -1;

                                    ll_next_page.setLayoutParams(layoutParams);
                                }
                                Tools.doViewVisibility(rl_fullscreen_play_replay_share, View.VISIBLE);
                                Tools.doViewVisibility(rl_windows_play_replay_share, View.GONE);
                                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (165 * dp), (int) (93 * dp));
                                next_video_img.setLayoutParams(lp1);
                            }
                            // The overlay shows the target episode and the finished one, with
                            // themed placeholder banners while the images load.
                            next_video_title.setText(list.get(videoListNextIndex).getTitle());
                            current_video_title.setText(list.get(selectVideoIndex).getTitle());
                            GlideHelper.showCornerImg(list.get(videoListNextIndex).getIcon(), 2, next_video_img, PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light, PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light);
                            GlideHelper.showCornerImg(list.get(selectVideoIndex).getIcon(), 2, current_video_img, PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light, PersonPre.getDark() ? R.mipmap.zn_tv_default_banner_dark : R.mipmap.zn_tv_default_banner_light);
                        }
                    }
                    // The progress at the end is saved once per change of value; savePlayRecord
                    // decides whether it is persisted.
                    if (currentPostion != mSuperPlayerView.getProgress()) {
                        currentPostion = mSuperPlayerView.getProgress();
                        savePlayRecord((float) currentPostion);
                    }
                } else if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                    if (currentPostion != mSuperPlayerView.getProgress()) {
                        currentPostion = mSuperPlayerView.getProgress();
                        savePlayRecord((float) currentPostion);
                    }
                }
                // Runs for every event. currentPostion filters out repeated equal values, and
                // savePlayRecord persists only at 10-unit boundaries.
                if (currentPostion != mSuperPlayerView.getProgress()) {
                    currentPostion = mSuperPlayerView.getProgress();
                    savePlayRecord((float) currentPostion);
                }
                // PLAYING or LOADING cancels any countdown (timeLeft -1) and hides both overlays.
                // Every other state only marks the list as not playing.
                switch (mSuperPlayerView.getPlayerState()) {
                    case PLAYING:
                    case LOADING:
                        timeLeft = -1;
                        pauseTimer = false;
                        videoDetailAdapter.setPlaying(true);
                        ll_next_page.setVisibility(View.INVISIBLE);
                        text_delay_time.setVisibility(View.INVISIBLE);
                        break;
                    case PAUSE:
                    case END:
                    default:
                        videoDetailAdapter.setPlaying(false);
                        break;
                }
                videoDetailAdapter.notifyDataSetChanged();
                // Swaps the middle picture-in-picture button only when TXVodPlayer's playing state
                // actually changes.
                if (isPlay != player.isPlaying()) {
                    if (player.isPlaying()) {
                        onMovieStarted();
                    } else {
                        onMovieStopped();
                    }
                    isPlay = player.isPlaying();
                }
            }
            @Override
            public void onLiveNetStatus(Bundle status) {

            }
            @Override
            public void onLivePlayEvent(int event, Bundle param) {

            }
            @Override
            public void onVodNetStatus(TXVodPlayer player, Bundle netStatus) {

            }
        });
        // The fullscreen overlay shows a clock and a battery meter; show starts the one-second
        // ticker and hide cancels it.
        mSuperPlayerView.setFullPlayerListener(new FullPlayerListener() {
            @Override
            public void show(TextView tv_time, TextView tv_battery, BatteryView batteryView) {
                time = tv_time;
                VideoDetailActivity.this.tv_battery = tv_battery;
                VideoDetailActivity.this.view_battery = batteryView;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void hide() {
                handler.removeCallbacksAndMessages(null);
            }
        });
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering. onDestroy unregisters it.
        receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
    }

    /**
     * Copies the playback progress into every download record of the current episode in the same
     * audio/video mode, so the downloads screen can show how far each file was played.
     */
    private void syncDownloadRecordProgress(String id, float progress) {
        List<MediaRecordModel> mediaRecordModels = PersonPre.getVideoDownloadRecords();
        for (MediaRecordModel model : mediaRecordModels) {
            String idTmp = TextUtils.isEmpty(model.getId()) ? "" : model.getId();
            if (Objects.equals(idTmp, list.get(selectVideoIndex).getId())
                    && model.isAudio == isAudio) {
                model.progress = progress;
                continue;
            }
        }
        PersonPre.saveVideoDownloadRecords(mediaRecordModels);
    }

    static volatile long startTime = 0;

    /**
     * Persists the play position of the current episode. The picture-in-picture record is
     * refreshed on every call. The stored history is rewritten only when the screen is ending, or
     * when progress is a non-zero multiple of 10: for example, 40.0 is saved while 41.0 or 40.5 is
     * not. The old record of the same episode and mode is replaced by a new one at the head, which
     * keeps the list newest-first.
     */
    private void savePlayRecord(float progress) {
        if (System.currentTimeMillis() - startTime < 2000) {
            return;
        }
        // Nothing to record before episodes load, or if the index is out of range.
        if (list.size() == 0 || selectVideoIndex >= list.size()) {
            return;
        }
        // Runs before the 10-unit filter, so the picture-in-picture record stays current even when
        // history is not written.
        savePIPData(progress);
        // isEnd is set in onDestroy, so the final save there bypasses the 10-unit filter.
        if (!(isEnd || (progress != 0 && progress % 10 == 0))) {
            return;
        }

        Log.d("tomo savePlayRecord", "tmpDuration==" + progress);
        List<MediaRecordModel> mediaRecordModels = PersonPre.getVideoPlayRecords();
        MediaRecordModel select = null;
        for (MediaRecordModel model : mediaRecordModels) {
            if (Objects.equals(model.id, list.get(selectVideoIndex).getId()) && model.isAudio == isAudio) {
                select = model;
                break;
            }
        }
        // Removing the previous record keeps at most one entry per episode and mode.
        if (select != null) {
            mediaRecordModels.remove(select);
        }

        VideoDetailDto vDto = list.get(selectVideoIndex);
        MediaRecordModel mediaRecordModel = new MediaRecordModel();
        String type = "m";
        // Same s/m/l mapping as sizeTypeList; the URL is stored with the final flag false.
        if (sizeTypeIndex == 0) {
            type = "s";
        } else if (sizeTypeIndex == 1) {
            type = "m";
        } else {
            type = "l";
        }
        mediaRecordModel.url = Util.getMediaUrl(vDto.getId(), vDto.getVpath(), vDto.getIndex(), type, isAudio, false);

        mediaRecordModel.seriesInfo = seriesDetailDto;
        mediaRecordModel.detail = list.get(selectVideoIndex);
        mediaRecordModel.id = list.get(selectVideoIndex).getId();
        mediaRecordModel.sizeType = sizeTypeIndex;
        Log.d("tomo", "save record sizeTypeIndex=" + sizeTypeIndex);
        mediaRecordModel.progress = progress;
        mediaRecordModel.isAudio = isAudio;
        mediaRecordModels.add(0, mediaRecordModel);
        // Download records of the same episode get the same progress.
        syncDownloadRecordProgress(mediaRecordModel.id, mediaRecordModel.progress);
        PersonPre.saveVideoPlayRecords(mediaRecordModels);
        videoDetailAdapter.setRecordModels(mediaRecordModels);
    }

    /**
     * One reusable picture-in-picture record that savePIPData fills and publishes through
     * MyApp.setMediaRecordModel.
     */
    MediaRecordModel pipdata;

    /**
     * Keeps MyApp's picture-in-picture record describing exactly what is playing: URL, series,
     * episode, size, position and mode. initInPictureData and the start() checks read it back to
     * resume the session.
     */
    private void savePIPData(float progress) {
        if (selectVideoIndex < list.size()) {
            VideoDetailDto vDto = list.get(selectVideoIndex);
            if (pipdata == null) {
                pipdata = new MediaRecordModel();
            }
            String type = "m";
            if (sizeTypeIndex == 0) {
                type = "s";
            } else if (sizeTypeIndex == 1) {
                type = "m";
            } else {
                type = "l";
            }
            pipdata.url = Util.getMediaUrl(vDto.getId(), vDto.getVpath(), vDto.getIndex(), type, isAudio, false);

            pipdata.seriesInfo = seriesDetailDto;
            pipdata.detail = list.get(selectVideoIndex);
            pipdata.id = list.get(selectVideoIndex).getId();
            pipdata.sizeType = sizeTypeIndex;
            pipdata.progress = progress;
            pipdata.isAudio = isAudio;
            MyApp.setMediaRecordModel(pipdata);
        }
    }

    /**
     * Rebuilds the section list for the current episode and hides the section button when the
     * episode has none. sectionAdapter must exist, which holds because onCreate builds the sheet
     * before the episodes load.
     */
    private void setFmsList() {
        if (fmsList == null) {
            fmsList = new ArrayList<>();
        }
        if (list.size() > 0) {
            fmsList.clear();
            VideoDetailDto vDto = list.get(selectVideoIndex);
            fmsList.addAll(vDto.getFms());
            if (fmsList.size() == 0) {
                Tools.doViewVisibility(video_section_ll, View.GONE);
            } else {
                Tools.doViewVisibility(video_section_ll, View.VISIBLE);
            }
            sectionAdapter.setDataList(fmsList);
        }
    }

    /**
     * Builds the download choices once per activity, interleaved by size: tag 0 gives six entries
     * (video s, audio s, video m, audio m, video l, audio l), tag 1 three video entries and tag 2
     * three audio entries. A missing label yields an empty placeholder entry. Each call then fills
     * in, for the current episode, its id, its size text from the matching field, and whether a
     * download record exists.
     */
    private void setVideoDownloadSelectModelList() {
        if (videoDownloadSelectModelList == null) {
            videoDownloadSelectModelList = new ArrayList<>();
            // Tags 0 and 1 have video entries and tags 0 and 2 have audio entries, following the
            // same tag split used elsewhere in this class.
            if (seriesDetailDto.getTag() == 0 || seriesDetailDto.getTag() == 1) {
                if (!"".equals(seriesDetailDto.getSt()) && seriesDetailDto.getSt() != null) {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel(seriesDetailDto.getSt(), 0, false, false, true));
                } else {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel("", 0, false, false, false));
                }
            }
            if (seriesDetailDto.getTag() == 0 || seriesDetailDto.getTag() == 2) {
                if (!"".equals(seriesDetailDto.getUst()) && seriesDetailDto.getUst() != null) {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel(seriesDetailDto.getUst(), 0, true, false, true));
                } else {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel("", 0, true, false, false));
                }
            }

            if (seriesDetailDto.getTag() == 0 || seriesDetailDto.getTag() == 1) {
                if (!"".equals(seriesDetailDto.getMt()) && seriesDetailDto.getMt() != null) {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel(seriesDetailDto.getMt(), 1, false, false, true));
                } else {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel("", 1, false, false, false));
                }
            }
            if (seriesDetailDto.getTag() == 0 || seriesDetailDto.getTag() == 2) {
                if (!"".equals(seriesDetailDto.getUmt()) && seriesDetailDto.getUmt() != null) {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel(seriesDetailDto.getUmt(), 1, true, false, true));
                } else {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel("", 1, true, false, false));
                }
            }

            if (seriesDetailDto.getTag() == 0 || seriesDetailDto.getTag() == 1) {
                if (!"".equals(seriesDetailDto.getLt()) && seriesDetailDto.getLt() != null) {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel(seriesDetailDto.getLt(), 2, false, false, true));
                } else {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel("", 2, false, false, false));
                }
            }
            if (seriesDetailDto.getTag() == 0 || seriesDetailDto.getTag() == 2) {
                if (!"".equals(seriesDetailDto.getUlt()) && seriesDetailDto.getUlt() != null) {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel(seriesDetailDto.getUlt(), 2, true, false, true));
                } else {
                    videoDownloadSelectModelList.add(new VideoDownloadSelectModel("", 2, true, false, false));
                }
            }
        }
        // For tag 0, even indices are video (sizes from getSw, getMw, getLw) and odd indices are
        // audio (getUsw, getUmw, getUlw). For example, index 3 is medium audio and shows getUmw()
        // + "M".
        if (seriesDetailDto.getTag() == 0 && videoDownloadSelectModelList.size() == 6 && list.size() > 0) {
            VideoDetailDto vDto = list.get(selectVideoIndex);
            if (videoDownloadSelectModelList.get(0).getHasContent()) {
                videoDownloadSelectModelList.get(0).setId(vDto.getId());
                videoDownloadSelectModelList.get(0).setSize(vDto.getSw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(0).getSizeType(), videoDownloadSelectModelList.get(0).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(0).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(0).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(2).getHasContent()) {
                videoDownloadSelectModelList.get(2).setId(vDto.getId());
                videoDownloadSelectModelList.get(2).setSize(vDto.getMw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(2).getSizeType(), videoDownloadSelectModelList.get(2).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(2).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(2).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(4).getHasContent()) {
                videoDownloadSelectModelList.get(4).setId(vDto.getId());
                videoDownloadSelectModelList.get(4).setSize(vDto.getLw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(4).getSizeType(), videoDownloadSelectModelList.get(4).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(4).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(4).setIsDownload(false);
                }
            }

            if (videoDownloadSelectModelList.get(1).getHasContent()) {
                videoDownloadSelectModelList.get(1).setId(vDto.getId());
                videoDownloadSelectModelList.get(1).setSize(vDto.getUsw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(1).getSizeType(), videoDownloadSelectModelList.get(1).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(1).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(1).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(3).getHasContent()) {
                videoDownloadSelectModelList.get(3).setId(vDto.getId());
                videoDownloadSelectModelList.get(3).setSize(vDto.getUmw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(3).getSizeType(), videoDownloadSelectModelList.get(3).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(3).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(3).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(5).getHasContent()) {
                videoDownloadSelectModelList.get(5).setId(vDto.getId());
                videoDownloadSelectModelList.get(5).setSize(vDto.getUlw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(5).getSizeType(), videoDownloadSelectModelList.get(5).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(5).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(5).setIsDownload(false);
                }
            }
        }
        // Video-only series: indices 0–2 are small, medium and large video.
        if (seriesDetailDto.getTag() == 1 && videoDownloadSelectModelList.size() == 3 && list.size() > 0) {
            VideoDetailDto vDto = list.get(selectVideoIndex);
            if (videoDownloadSelectModelList.get(0).getHasContent()) {
                videoDownloadSelectModelList.get(0).setId(vDto.getId());
                videoDownloadSelectModelList.get(0).setSize(vDto.getSw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(0).getSizeType(), videoDownloadSelectModelList.get(0).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(0).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(0).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(1).getHasContent()) {
                videoDownloadSelectModelList.get(1).setId(vDto.getId());
                videoDownloadSelectModelList.get(1).setSize(vDto.getMw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(1).getSizeType(), videoDownloadSelectModelList.get(1).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(1).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(1).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(2).getHasContent()) {
                videoDownloadSelectModelList.get(2).setId(vDto.getId());
                videoDownloadSelectModelList.get(2).setSize(vDto.getLw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(2).getSizeType(), videoDownloadSelectModelList.get(2).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(2).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(2).setIsDownload(false);
                }
            }
        }
        // Audio-only series: indices 0–2 are small, medium and large audio, sized from the
        // u-prefixed fields.
        if (seriesDetailDto.getTag() == 2 && videoDownloadSelectModelList.size() == 3 && list.size() > 0) {
            VideoDetailDto vDto = list.get(selectVideoIndex);
            if (videoDownloadSelectModelList.get(0).getHasContent()) {
                videoDownloadSelectModelList.get(0).setId(vDto.getId());
                videoDownloadSelectModelList.get(0).setSize(vDto.getUsw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(0).getSizeType(), videoDownloadSelectModelList.get(0).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(0).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(0).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(1).getHasContent()) {
                videoDownloadSelectModelList.get(1).setId(vDto.getId());
                videoDownloadSelectModelList.get(1).setSize(vDto.getUmw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(1).getSizeType(), videoDownloadSelectModelList.get(1).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(1).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(1).setIsDownload(false);
                }
            }
            if (videoDownloadSelectModelList.get(2).getHasContent()) {
                videoDownloadSelectModelList.get(2).setId(vDto.getId());
                videoDownloadSelectModelList.get(2).setSize(vDto.getUlw() + "M");
                MediaRecordModel record = getDownloadRecord(vDto.getId(), videoDownloadSelectModelList.get(2).getSizeType(), videoDownloadSelectModelList.get(2).getIsAudio());
                if (record != null) {
                    videoDownloadSelectModelList.get(2).setIsDownload(true);
                } else {
                    videoDownloadSelectModelList.get(2).setIsDownload(false);
                }
            }
        }
        // Null on the first call from setDownloadSelectDialog, because the adapter is created
        // afterwards with this same list.
        if (downloadAdapter != null) {
            downloadAdapter.setDataList(videoDownloadSelectModelList);
        }
    }

    /**
     * Switches playback to another episode. The outgoing episode's position is saved first,
     * because savePlayRecord reads selectVideoIndex. Then the list highlight is moved, the episode
     * is started, the list scrolls to it and the download entries are refreshed for it.
     */
    private void playVideoByIndex(int position, boolean autoPlay) {
        try {
            savePlayRecord((float) mSuperPlayerView.getProgress());
            selectVideoIndex = position;
            videoDetailAdapter.setCurrentIndex(selectVideoIndex);
            video_detail_lv.setSelection(selectVideoIndex);
            // An out-of-range index only moves the highlight; nothing is played.
            if (list.size() > position) {
                setPlayer(list.get(position), autoPlay, false);
                video_detail_lv.smoothScrollToPosition(position);
                videoDetailAdapter.notifyDataSetChanged();

                setVideoDownloadSelectModelList();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the episodes and picks the one to start. Offline from history, it uses only the
     * matching downloaded record. Online, it fetches the series' episodes and chooses the record's
     * episode, or the most recent play record, or the first episode. After loading, both paths run
     * the same steps: audio mode, countdown timer, definition labels, downloads and sections.
     */
    private void getData(int id) {
        // offline and opened from history: play the downloaded file
        if (!Tools.isNetworkAvailable(this) && isFromHistory) {
            // A missing record list is treated as empty, so the loop finds nothing and the screen
            // stays empty.
            List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
            if (records == null) {
                records = new ArrayList<>();
            }
            Log.d("tomo", "record file len==" + records.size());
            for (MediaRecordModel record : records) {
                // Only the download matching the opened record's id and audio/video mode is used;
                // the list then holds that single episode.
                if (!Objects.equals(record.id, mediaRecordModel.id) || isAudio != record.isAudio) {
                    continue;
                }
                model.url = "file://" + DownloadUtils.videoSave + "/" + record.sizeType + "/" + record.id + (record.isAudio ? ".mp3" : ".mp4");
                Log.d("tomo", "local file==" + model.url);
                // The single episode is loaded into the list.
                list.add(record.getDetail());
                initSongList();
                videoDetailAdapter.setData(list);
                if (list.size() <= 0) {
                    continue;
                }
                if (isFromHistory) {
                    for (int i = 0; i < list.size(); i++) {
                        if (Objects.equals(list.get(i).getId(), mediaRecordModel.id)) {
                            sizeTypeIndex = mediaRecordModel.sizeType;
                            selectVideoIndex = i;
                            videoListNextIndex = i;
                            videoDetailAdapter.setCurrentIndex(i);
                            setPlayer(list.get(i), false, false);
                            break;
                        }
                    }
                } else {
                    setPlayer(list.get(0), false, false);
                }
                switchAudio(isAudio);
                startTime();
                videoDetailAdapter.setSizeTypeIndex(sizeTypeIndex);
                definitionAdapter.setSelectPosition(sizeTypeIndex);
                List<String> definitionData = getDefinitionData(false);
                video_definition_tv.setText(definitionData.get(sizeTypeIndex));
                video_more_definition_tv.setText(definitionData.get(sizeTypeIndex));
                setVideoDownloadSelectModelList();
                setFmsList();
                break;
            }
            return;
        }
        // GET request with the series id; the response body is parsed manually below.
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getVideoDetail);
        params.addParameter("id", id);
        UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Type type = new TypeToken<VideoCommonResponse<List<VideoDetailDto>>>() {
                }.getType();
                VideoCommonResponse<List<VideoDetailDto>> response = gson.fromJson(result, type);
                // Gson materializes JSON arrays as ArrayList, so this accepts any well-formed
                // list. An error response leaves the list empty.
                if (response.getData() != null && response.getData() instanceof ArrayList) {
                    Log.e("Remi ~~~~~~", "onResultSuccess: " + String.valueOf(list));
                    list.addAll(response.getData());
                    initSongList();
                    videoDetailAdapter.setData(list);
                    if (list.size() > 0) {
                        // History entry: the record's episode and size are selected and prepared
                        // without autoplay.
                        if (isFromHistory) {
                            for (int i = 0; i < list.size(); i++) {
                                if (Objects.equals(list.get(i).getId(), mediaRecordModel.id)) {
                                    selectVideoIndex = i;
                                    sizeTypeIndex = mediaRecordModel.sizeType;
                                    videoListNextIndex = i;
                                    videoDetailAdapter.setCurrentIndex(selectVideoIndex);
                                    setPlayer(list.get(i), false, false);
                                    break;
                                }
                            }
                        } else {
                            // resume the most recently played video of this series
                            boolean notFound = true;
                            // Play records are stored newest-first, so the first record that
                            // matches any episode of this series is the most recent one. Its mode
                            // and size are adopted as well. The inner break leaves the episode
                            // loop, and the notFound check leaves the record loop.
                            for (MediaRecordModel record : PersonPre.getVideoPlayRecords()) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (Objects.equals(record.id, list.get(i).getId())) {
                                        selectVideoIndex = i;
                                        videoListNextIndex = i;
                                        videoDetailAdapter.setCurrentIndex(selectVideoIndex);
                                        isAudio = record.isAudio;
                                        sizeTypeIndex = record.sizeType;
                                        setPlayer(list.get(i), false, false);
                                        notFound = false;
                                        break;
                                    }
                                }
                                if (!notFound) {
                                    break;
                                }
                            }
                            if (notFound) {
                                setPlayer(list.get(0), false, false);
                            }
                        }
                        // switchAudio restarts the player only when timeLeft is 0 or less; here it
                        // mainly syncs the icons and the definition labels for the chosen mode.
                        switchAudio(isAudio);
                        // Starts the one-second countdown timer; in picture-in-picture mode it
                        // starts playback directly instead.
                        startTime();
                        videoDetailAdapter.setSizeTypeIndex(sizeTypeIndex);
                        Log.d("tomo", "record sizeTypeIndex==" + sizeTypeIndex);
                        // Highlights the chosen size and shows its label. This assumes the label
                        // list for the current mode has an entry at sizeTypeIndex.
                        definitionAdapter.setSelectPosition(sizeTypeIndex);
                        List<String> definitionData = getDefinitionData(false);
                        video_definition_tv.setText(definitionData.get(sizeTypeIndex));
                        video_more_definition_tv.setText(definitionData.get(sizeTypeIndex));
                        setVideoDownloadSelectModelList();
                        setFmsList();
                    }
                }
            }

            @Override
            public void onResultError(String error) {
                super.onResultError(error);
            }
        });
    }

    /**
     * Rebuilds the StarrySky playlist from list with audio URLs at the current size. The song id
     * is the list index, which onStarrskyToVideo parses back with Integer.parseInt.
     */
    private void initSongList() {
        infos = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            VideoDetailDto vDto = list.get(i);
            String type = "m";
            if (sizeTypeIndex == 0) {
                type = "s";
            } else if (sizeTypeIndex == 1) {
                type = "m";
            } else {
                type = "l";
            }
            // The audio flag is passed as true whatever the current mode, because StarrySky plays
            // sound only.
            String mediaUrl = Util.getMediaUrl(vDto.getId(), vDto.getVpath(), vDto.getIndex(), type, true, false);
            SongInfo songInfo = new SongInfo();
            songInfo.setSongId(i + "");
            songInfo.setSongUrl(mediaUrl);
            songInfo.setSongName(vDto.getTitle());
            infos.add(songInfo);
        }
    }

    /**
     * Loads one episode into the player. It prefers a local download, otherwise it streams at the
     * selected size. It logs analytics, picks the start position, starts playback and reports a
     * play once per new episode id.
     */
    private void setPlayer(VideoDetailDto dto, boolean autoPlay, boolean keepProgress) {
        initSongList();
        // prefer a downloaded file, otherwise stream it
        List<MediaRecordModel> records = PersonPre.getVideoDownloadRecords();
        Log.d("tomo", "record file len==" + records.size());
        boolean isLocal = false;
        // A matching download (same id and mode) plays from
        // DownloadUtils.videoSave/<sizeType>/<id>.mp3 or .mp4. The record's own size is used, not
        // the current selection.
        for (MediaRecordModel record : records) {
            Log.d("tomo", "record file id==" + record.id);
            if (Objects.equals(record.id, dto.getId()) && isAudio == record.isAudio) {
                model.url = "file://" + DownloadUtils.videoSave + "/" + record.sizeType + "/" + record.id + (record.isAudio ? ".mp3" : ".mp4");
                Log.d("tomo", "local file==" + model.url);
                isLocal = true;
                break;
            }
        }
        if (!isLocal) {
            // Streaming URL at sizeTypeList[sizeTypeIndex] with the final flag true, as in the
            // share-to-TV path.
            model.url = Util.getMediaUrl(dto.getId(), dto.getVpath(), dto.getIndex(), sizeTypeList.get(sizeTypeIndex), isAudio, true);
            Log.d("tomo", "network file==" + model.url + " " + dto.getIcon());
        }
        model.coverPictureUrl = dto.getIcon();
        model.title = dto.getTitle();
        // The "size" value comes from getDefinitionData(false) at sizeTypeIndex, the label of the
        // current mode.
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.getBundle().putString("dataid", dto.getId() + "");
        firebaseUtils.getBundle().putString("title", dto.getTitle() + "");
        firebaseUtils.getBundle().putString("size", getDefinitionData(false).get(sizeTypeIndex) + "");
        firebaseUtils.doLogEvent("event_video_play");
        model.placeholderImage = PersonPre.getDark() ? R.drawable.bible_logo_dark : R.drawable.bible_logo;
        if (!autoPlay) {
            model.playAction = 1;
        } else {
            model.playAction = 0;
        }
        double startPosition;
        if (!keepProgress) {
            // resume from the saved record unless it is within 10 seconds of the end
            startPosition = 0;
            for (MediaRecordModel record : PersonPre.getVideoPlayRecords()) {
                if (Objects.equals(record.id, dto.getId()) && isAudio == record.isAudio) {
                    // For example, with getLenss() 600 and a saved progress of 595, only 5 remain,
                    // so playback starts at 0; a saved progress of 300 resumes at 300.
                    if (record.getDetail().getLenss() - record.progress > 10) {
                        startPosition = record.progress;
                    }
                    break;
                }
            }
        } else {
            // keepProgress is used by definition changes, so the new size continues from the
            // current position.
            startPosition = mSuperPlayerView.getProgress();
        }
        // Overrides the episode title set above; the player shows the series title.
        model.title = seriesDetailDto.getTitle();
        mSuperPlayerView.setStartTime(startPosition);
        mSuperPlayerView.playWithModel(model);
        // lastId prevents repeated play reports when the same episode is reloaded, for example
        // after a size change or a replay.
        if (!Objects.equals(dto.getId(), lastId)) {
            lastId = dto.getId();
            UserHttpHelper.getInstace(mContext).postVideoItemDocount(lastId, "0", new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, mContext) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonStringResponse entity) {
                    if (entity.getCode() == 200) {
                        Logger.d("test", entity.toString());
                    }
                }
            });
        }
    }

    /**
     * In fullscreen, back returns to window mode instead of leaving the screen; false marks the
     * key as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when the screen was opened from a saved record or picture-in-picture session; getData
     * then selects that record's episode.
     */
    private boolean isFromHistory = false;
    private boolean isDownload = false;
    /**
     * Episodes of the series, in server order. The list adapter holds the same instance.
     */
    private List<VideoDetailDto> list;
    private List<VideoDetailDto.Fms> fmsList;
    /**
     * Built lazily by setVideoDownloadSelectModelList; its size (6 or 3) tells the fill-in code
     * which layout applies.
     */
    private List<VideoDownloadSelectModel> videoDownloadSelectModelList;
    private ListView video_detail_lv;
    private VideoDetailAdapter videoDetailAdapter;
    private VideoSpeedAdapter speedAdapter;
    ImageView video_detail_speaker_iv;
    TextView video_detail_speaker_tv;
    LinearLayout video_detail_control_list;
    private LinearLayout video_section_ll;
    private VideoDownloadAdapter downloadAdapter;
    private TextView video_detail_tv;
    private View divide_line;

    private float playSpeed = 1;
    /**
     * Index of the episode loaded in the player. savePlayRecord, share and the download entries
     * all read it.
     */
    private int selectVideoIndex = 0;
    /**
     * Target of the countdown and of picture-in-picture next/previous. It equals selectVideoIndex
     * until an episode ends, then it moves one ahead (wrapping to 0).
     */
    private int videoListNextIndex = 0;
    /**
     * Countdown timer and its task; finish, the back button and onDestroy cancel them.
     */
    private Timer timer;
    private TimerTask mIncrementTimerTask;
    /**
     * Countdown state read by the timer tick: above 0 means counting down, 0 means play the next
     * episode on the next tick, below 0 means idle.
     */
    private int timeLeft = 3;

    private ImageView next_video_img;
    private TextView next_video_title;
    private SeriesDetailDto seriesDetailDto;
    private MediaRecordModel mediaRecordModel;
    /**
     * One player model reused for every episode; setPlayer overwrites its URL, cover, title and
     * start action each time.
     */
    SuperPlayerModel model = new SuperPlayerModel();
    /**
     * Selected size: 0, 1 and 2 index sizeTypeList ("s", "m", "l") and the definition labels.
     */
    private int sizeTypeIndex = 0;
    private static final List<String> sizeTypeList = Arrays.asList("s", "m", "l");
    private ImageFilterView activity_back;

    /**
     * Current mode: true plays the audio track, false the video. Play and download records are
     * keyed by it as well as by episode id.
     */
    private boolean isAudio = true;
    /**
     * Blocks the automatic resume in onResume. onPause sets it when the player was already paused,
     * and the timer sets it when the countdown is paused for sharing.
     */
    private boolean mIsManualPause = false;
    private boolean mIsClickWeChat = false;
    private PiPBroadcastReceiver mReceiver;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private Gson gson;
    /**
     * Last progress handed to savePlayRecord, so unchanged positions are not saved again.
     */
    private double currentPostion = 0;
    /**
     * Set when sharing from the end-of-episode overlay. The next timer tick pauses the player and
     * hides the countdown until a play-now or state change clears it.
     */
    private boolean pauseTimer = false;
    /**
     * Set by replay; the END handler uses it once to restart the countdown from the replayed
     * episode, and the next countdown tick clears it.
     */
    private boolean replay = false;
    private boolean loop = false;
    /**
     * Set by onDestroy when the activity is destroyed in picture-in-picture mode, so onStop does
     * not hand the audio to StarrySky. onResume clears it.
     */
    boolean isisInPictureInPictureDestroy = false;

    protected DataMessenger dataM;
    /**
     * Shows the picture-in-picture error dialog 200 ms after onPicInPic asks for the mode.
     * Entering picture-in-picture calls onPause, which removes the message first, so the dialog
     * appears only when the mode was not entered in time.
     */
    Handler handlerToPicinPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String message = getString(R.string.picinpic_error);
                DialogHelper.showConfirmDialog(mContext, message, getString(R.string.i_know_that));
            }
        }
    };

    /**
     * Single click dispatcher for the screen's controls, the sheets' rows and the end-of-episode
     * overlay.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back stops playback and cancels the countdown before finishing, so no tick runs against
        // a closing screen.
        if (id == R.id.activity_back) {
            mSuperPlayerView.resetPlayer();
            if (timer != null) {
                timer.cancel();
                timer = null;
                mIncrementTimerTask.cancel();
                mIncrementTimerTask = null;
            }
            finish();
        } else if (id == R.id.video_definition_ll) {
            definitionSelectDialog.show();
        } else if (id == R.id.video_speed_ll) {
            speedSelectDialog.show();
        } else if (id == R.id.video_detail_navi_right_ll) {
            // Opens the downloads screen with the whole episode list and current mode, then logs
            // the page event.
            VideoDownloadActivity.start(VideoDetailActivity.this, (ArrayList<VideoDetailDto>) list, seriesDetailDto, isAudio);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("dataid", seriesDetailDto.getId() + "");
            firebaseUtils.getBundle().putString("title", seriesDetailDto.getTitle() + "");
            firebaseUtils.doLogEvent("page_video_down");
        } else if (id == R.id.series_info_ll) {
            PublicWebActivity.start(VideoDetailActivity.this, seriesDetailDto.getInfos(), 0);
        } else if (id == R.id.video_download_select_ll) {
            downloadSelectDialog.show();
        } else if (id == R.id.video_section_ll) {
            sectionSelectDialog.show();
        } else if (id == R.id.video_share_ll) {
            shareSelectDialog.show();
        } else if (id == R.id.video_more_ll) {
            moreSelectDialog.show();
        } else if (id == R.id.video_speed_close_tv) {
            speedSelectDialog.dismiss();
        } else if (id == R.id.video_section_close_iv) {
            sectionSelectDialog.dismiss();
        } else if (id == R.id.video_definition_close_tv) {
            definitionSelectDialog.dismiss();
        } else if (id == R.id.video_more_close_tv) {
            moreSelectDialog.dismiss();
        } else if (id == R.id.ll_video_audio_switch) {
            // The dialog text depends on the direction of the switch.
            String title = getString(isAudio ? R.string.are_you_sure_to_switch_to_video : R.string.are_you_sure_to_switch_to_audio);
            String message = getString(isAudio ? R.string.current_audio_not_complete : R.string.current_video_not_complete);
            DialogHelper.showTitleDialog(VideoDetailActivity.this, title, message, getString(R.string.confirm), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Progress is saved under the old mode before the flip, because
                            // records are keyed by mode.
                            savePlayRecord((float) mSuperPlayerView.getProgress());
                            isAudio = !isAudio;
                            switchAudio(isAudio);
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
        } else if (id == R.id.video_download_close_tv) {
            downloadSelectDialog.dismiss();
        } else if (id == R.id.play_next_video_now) {
            // Setting timeLeft to 0 makes the next timer tick play the target episode without
            // waiting out the countdown.
            timeLeft = 0;
            pauseTimer = false;
        } else if (id == R.id.fullscreen_replay_current_video || id == R.id.replay_current_video) {
            Tools.doViewVisibility(ll_next_page, View.GONE);
            // The replay flag lets the END handler count from this episode again once the replay
            // finishes.
            replay = true;
            mSuperPlayerView.rePlay();
        } else if (id == R.id.fullscreen_share_current_video_to_we_chat || id == R.id.share_current_video_to_we_chat) {
            // Sharing from the overlay pauses the countdown so the next episode does not start
            // while the share target is open.
            pauseTimer = true;
            share(0);
        } else if (id == R.id.fullscreen_share_current_video_to_circle || id == R.id.share_current_video_to_circle) {
            pauseTimer = true;
            share(1);
        } else if (id == R.id.video_more_audio_switch) {
            // Same switch as the confirm dialog, without asking, from inside the "more" sheet.
            savePlayRecord((float) mSuperPlayerView.getProgress());
            moreSelectDialog.dismiss();
            isAudio = !isAudio;
            switchAudio(isAudio);
        } else if (id == R.id.video_more_definition_ll) {
            moreSelectDialog.dismiss();
            definitionSelectDialog.show();
        } else if (id == R.id.video_more_speed_ll) {
            moreSelectDialog.dismiss();
            speedSelectDialog.show();
        } else if (id == R.id.video_more_section_ll) {
            moreSelectDialog.dismiss();
            sectionSelectDialog.show();
        } else if (id == R.id.video_more_download_select_ll) {
            moreSelectDialog.dismiss();
            downloadSelectDialog.show();
        } else if (id == R.id.video_detail_speaker_tv || id == R.id.video_detail_speaker_iv) {
            // Opens the speaker's series list, only when the series has a nickname.
            if (seriesDetailDto.getNickname() == null || seriesDetailDto.getNickname() == "") {

            } else {
                SeriesDetailActivity.start(this, seriesDetailDto.getNickname(), "", seriesDetailDto.getNickname(), 1);
            }
        }
    }

    /**
     * Applies a mode change to the player, the list and both switch icons; each icon shows the
     * other mode you can switch to. The current episode reloads only when no countdown is running.
     * The definition sheet is refilled with the labels of the new mode, and both labels show its
     * entry at sizeTypeIndex.
     */
    private void switchAudio(boolean isA) {
        mSuperPlayerView.isAudio(isA);
        videoDetailAdapter.setAudio(isA);
        // Audio mode shows the watch icon with no padding; video mode shows the audio icon shifted
        // 6 px and the switch text.
        if (isA) {
            if (video_audio_switch_img != null) {
                video_audio_switch_img.setPadding(0, 0, 0, 0);
                video_audio_switch_img.setImageResource(R.mipmap.video_watch);
            }
            if (video_more_audio_switch_img != null) {
                video_more_audio_switch_img.setPadding(0, 0, 0, 0);
                video_more_audio_switch_img.setImageResource(R.mipmap.video_watch);
            }
            Tools.doViewVisibility(video_audio_switch_text, View.GONE);
            Tools.doViewVisibility(video_more_audio_switch_text, View.GONE);
        } else {
            if (video_audio_switch_img != null) {
                video_audio_switch_img.setPadding(6, 0, 0, 0);
                video_audio_switch_img.setImageResource(R.mipmap.video_audio);
            }
            if (video_more_audio_switch_img != null) {
                video_more_audio_switch_img.setPadding(6, 0, 0, 0);
                video_more_audio_switch_img.setImageResource(R.mipmap.video_audio);
            }
            Tools.doViewVisibility(video_audio_switch_text, View.VISIBLE);
            Tools.doViewVisibility(video_more_audio_switch_text, View.VISIBLE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With timeLeft at 0 or below the episode reloads immediately in the new mode, starting
        // from its saved record for that mode.
        if (timeLeft <= 0) {
            setPlayer(list.get(selectVideoIndex), true, false);
        }
        // Refills the definition sheet from the labels of the new mode.
        List<String> definitionData = getDefinitionData(false);
        video_definition_tv.setText(definitionData.get(sizeTypeIndex));
        video_more_definition_tv.setText(definitionData.get(sizeTypeIndex));
        definitionAdapter.setDataList(definitionData);
    }

    /**
     * Starts the one-second countdown that drives auto-advance. Each tick runs on the UI thread.
     * For example, after END sets timeLeft to 3, the ticks show 3, 2, 1, then the fourth tick sees
     * 0, plays the target episode and drops to -1. In picture-in-picture mode no timer is
     * scheduled; playback of the target starts at once.
     */
    private void startTime() {
        timer = new Timer();
        mIncrementTimerTask = new TimerTask() {
            @Override
            public void run() {
                VideoDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("tomo", mSuperPlayerView.getPlayerState() + " timeLeft=" + timeLeft);
                        // A paused countdown holds the player paused on each tick and keeps the
                        // count hidden.
                        if (pauseTimer) {
                            mIsManualPause = true;
                            mSuperPlayerView.onPause();
                            Tools.doViewVisibility(next_delay_time_text, View.INVISIBLE);
                            return;
                        }
                        // The count reached 0: the overlay is hidden, the top bar returns and the
                        // target episode starts unless something is already playing. The value
                        // then drops to -1 so this fires once.
                        if (timeLeft == 0) {
                            Tools.doViewVisibility(ll_next_page, View.INVISIBLE);
                            Tools.doViewVisibility(text_delay_time, View.GONE);
                            mSuperPlayerView.showTopView(true);
                            if (mSuperPlayerView.getPlayerState() != SuperPlayerDef.PlayerState.PLAYING) {
                                playVideoByIndex(videoListNextIndex, true);
                            }
                            timeLeft--;
                        } else if (timeLeft <= 0) {
                            Tools.doViewVisibility(text_delay_time, View.GONE);
                            if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE && mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT)
                                mSuperPlayerView.onResume();
                            return;
                        } else {
                            // The inline count is shown only when the target is episode 0, which
                            // is the wrap-around case. The overlay text counts on every tick.
                            if (videoListNextIndex == 0) {
                                Tools.doViewVisibility(text_delay_time, View.VISIBLE);
                            }
                            text_delay_time.setText(timeLeft + getString(R.string.play_after_seconds));
                            next_delay_time_text.setText(timeLeft + getString(R.string.play_after_seconds));
                            timeLeft--;
                            replay = false;
                            mSuperPlayerView.showTopView(false);
                        }
                    }
                });
            }
        };
        // Picture-in-picture cannot show the overlay, so the countdown is skipped and the target
        // plays directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("videoTest", " isInPictureInPictureMode=" + isInPictureInPictureMode());
            if (isInPictureInPictureMode()) {
                Log.d("videoTest", isPlayPip + " in pip mode2 *** " + timeLeft);
                if (mSuperPlayerView.getPlayerState() != SuperPlayerDef.PlayerState.PLAYING) {
                    playVideoByIndex(videoListNextIndex, true);
                }

                timeLeft = -1;
            } else {
                Log.d("videoTest", isPlayPip + " not pip mode3 ***" + timeLeft);
                // After returning from a picture-in-picture session, a count of 0 makes the first
                // tick resume playback immediately.
                if (isPlayPip) {
                    timeLeft = 0;
                }
                timer.schedule(mIncrementTimerTask, 0, 1000);
            }
        } else {
            timer.schedule(mIncrementTimerTask, 0, 1000);
        }
    }

    /**
     * Fullscreen: hides the header, divider, list column and control row, and lets the player
     * container fill the window.
     */
    @Override
    public void onStartFullScreenPlay() {
        Tools.doViewVisibility(history_top, View.GONE);
        Tools.doViewVisibility(divide_line, View.GONE);
        Tools.doViewVisibility(layout_c2, View.GONE);
        Tools.doViewVisibility(video_detail_control_list, View.GONE);
        mSuperPlayerView.showOrHideBackBtn(false);
        try {
            ViewGroup.LayoutParams layoutParams = rl_player_page.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = -1;
                layoutParams.width = -1;

                rl_player_page.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back to window mode. It restores the hidden views and the theme's status bar, resets the
     * container to 16:9 of the shorter side, and releases any orientation lock.
     */
    @Override
    public void onStopFullScreenPlay() {
        history_top.setVisibility(View.VISIBLE);
        divide_line.setVisibility(View.VISIBLE);
        layout_c2.setVisibility(View.VISIBLE);
        video_detail_control_list.setVisibility(View.VISIBLE);

        Tools.doViewVisibility(history_top, View.VISIBLE);
        Tools.doViewVisibility(divide_line, View.VISIBLE);
        Tools.doViewVisibility(layout_c2, View.VISIBLE);
        Tools.doViewVisibility(video_detail_control_list, View.VISIBLE);

        // Status bar colors follow the same dark/light rule as initStatusBar.
        if (!PersonPre.getDark()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.layout_11_bg_dark));
            }
        }

        try {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            int min = Math.min(width, height);

            ViewGroup.LayoutParams layoutParams = rl_player_page.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = -1;
                layoutParams.height = (int) (min * sPlayerViewDisplayRatio);

                rl_player_page.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Closing the float window stops playback and closes the detail screen.
     */
    @Override
    public void onClickFloatCloseBtn() {
        mSuperPlayerView.resetPlayer();
        finish();
    }

    /**
     * The small-screen return button moves playback into the float window instead of leaving.
     */
    @Override
    public void onClickSmallReturnBtn() {
        showFloatWindow();
    }

    /**
     * Sends the user to the home screen so the float window remains visible over the launcher.
     */
    @Override
    public void onStartFloatWindowPlay() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        IntentUtils.safeStartActivity(this, intent);
    }

    @Override
    public void onPlaying() {
        mSuperPlayerView.showTopView(true);
    }

    /**
     * Opens the Flutter page "shareToTvPage" with a title and the streaming URL of the current
     * episode at the selected size and mode.
     */
    @Override
    public void onShareToTv() {
        Log.d("tomo", "videoDetailActivity share to tv");
        Map<String, Object> param = new HashMap<>();
        VideoDetailDto vDto = list.get(selectVideoIndex);
        param.put("title", getString(R.string.share_to_tv));
        param.put("url", Util.getMediaUrl(vDto.getId(), vDto.getVpath(), vDto.getIndex(), sizeTypeList.get(sizeTypeIndex), isAudio, true));
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder().pageName("shareToTvPage").arguments(param).build();
        FlutterBoost.instance().open(options);
    }

    @Override
    public void onMoreVideo() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void helpVideoBottomSpeedClick() {
    }

    @Override
    public void helpVideoDiscuss() {
    }

    @Override
    public void helpVideoShare() {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onPlayEnd() {
    }

    /**
     * Enters picture-in-picture using the player view's current width and height as the aspect
     * ratio. Failures are caught and printed, and the delayed handler message shows the error
     * dialog if onPause does not run first. Below API 26 the float window is used instead.
     */
    @Override
    public void onPicInPic() {
        Log.d("tomo", "videoDetailActivity pic in pic");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Rational aspectRatio = new Rational(mSuperPlayerView.getWidth(), mSuperPlayerView.getHeight());
            mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio).build();
            try {
                enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            handlerToPicinPic.sendEmptyMessageDelayed(0, 200);
        } else {
            showFloatWindow();
        }
    }

    /**
     * Titles of the play and pause actions; onCreate replaces them with string resources.
     */
    private String mPlay = "1";
    private String mPause = "2";

    /**
     * While playing, the middle picture-in-picture button becomes pause.
     */
    public void onMovieStarted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updatePictureInPictureActions(R.drawable.ic_pause_24dp, mPause, CONTROL_TYPE_PAUSE,
                    REQUEST_PAUSE);
        }
    }

    /**
     * When stopped, the middle button becomes play.
     */
    public void onMovieStopped() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updatePictureInPictureActions(R.drawable.ic_play_arrow_24dp, mPlay, CONTROL_TYPE_PLAY,
                    REQUEST_PLAY);
        }
    }

    /**
     * Builds or updates the picture-in-picture action row and pushes it to the system. The first
     * call creates previous, play/pause and next. Later calls replace only the middle action with
     * a new icon, title and control type.
     */
    private void updatePictureInPictureActions(int iconId, String title, int controlType,
                                               int requestCode) {
        if (actions == null) actions = new ArrayList<>();
        // First call: all three actions are created, each broadcasting ACTION_MEDIA_CONTROL with
        // its control type.
        if (actions.isEmpty()) {
            //上一首
            Intent actionIntent = new Intent();
            actionIntent.setAction(ACTION_MEDIA_CONTROL);
            actionIntent.putExtra(EXTRA_CONTROL_TYPE, CONTROL_TYPE_PREVIOUS);
            PendingIntent pendingIntent = null;
            // API 31 and above require an explicit mutability flag on PendingIntents, so those
            // builds use FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, CONTROL_TYPE_PREVIOUS, actionIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, CONTROL_TYPE_PREVIOUS, actionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Icon icon = Icon.createWithResource(mContext, R.drawable.ic_fast_rewind_64dp);

            actions.add(new RemoteAction(icon, "上一首", "上一首", pendingIntent));
            //播放或暂停
            actionIntent = new Intent();
            actionIntent.setAction(ACTION_MEDIA_CONTROL);
            actionIntent.putExtra(EXTRA_CONTROL_TYPE, controlType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, actionIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, actionIntent,
                        PendingIntent.FLAG_ONE_SHOT);
            }
            icon = Icon.createWithResource(mContext, iconId);
            actions.add(new RemoteAction(icon, title, title, pendingIntent));
            //下一首
            actionIntent = new Intent();
            actionIntent.setAction(ACTION_MEDIA_CONTROL);
            actionIntent.putExtra(EXTRA_CONTROL_TYPE, CONTROL_TYPE_NEXT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, CONTROL_TYPE_NEXT, actionIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, CONTROL_TYPE_NEXT, actionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            icon = Icon.createWithResource(mContext, R.drawable.ic_fast_forward_64dp);
            actions.add(new RemoteAction(icon, "下一首", "下一首", pendingIntent));
        } else {
            // Later calls rebuild only the middle PendingIntent with the request code for play or
            // pause and keep previous and next as they are.
            Intent actionIntent = new Intent();
            actionIntent.setAction(ACTION_MEDIA_CONTROL);
            actionIntent.putExtra(EXTRA_CONTROL_TYPE, controlType);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, actionIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, requestCode, actionIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
            Icon icon = Icon.createWithResource(mContext, iconId);
            RemoteAction action = new RemoteAction(icon, title, title, pendingIntent);
            actions.set(1, action);
        }
        // The same builder carries the aspect ratio set in onPicInPic, so updating the actions
        // keeps it.
        mPictureInPictureParamsBuilder.setActions(actions);
        setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }

    /**
     * The float window is opened only when the player is PLAYING or paused, so an idle or ended
     * player stays where it is.
     */
    private void showFloatWindow() {
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING ||
                mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.FLOAT);
            Log.i("tomo", "floatWindow state :" + mSuperPlayerView.getPlayerState());
        }
    }

    /**
     * Returning to the foreground. In picture-in-picture mode, if StarrySky is still playing, its
     * position is pulled back after 500 ms. Outside it, StarrySky is cleared and stopped. The
     * player then resumes unless a VIP view is showing or the user had paused, a float window is
     * brought back into the page, and the theme's status bar and the stored speed are reapplied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isisInPictureInPictureDestroy = false;
        Logger.d("videoTest", "onResume");

        // Picture-in-picture can resume the activity while StarrySky still holds the audio, so the
        // handover is delayed instead of stopping the music.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("videoTest", "onResume1");
                        if (StarrySky.with().isPlaying()) {
                            onStarrskyToVideo();
                        }
                    }
                }, 500);
            } else {
                Logger.d("videoTest", "onResume4");
                StarrySky.with().clearPlayList();
                StarrySky.with().stopMusic();
            }
        } else {
            Logger.d("videoTest", "onResume3");
            if (StarrySky.with().isPlaying()) {
                StarrySky.with().clearPlayList();
                StarrySky.with().stopMusic();
            }
        }
        // Music is also stopped when Tools.isButtonDubleClick1000() returns true.
        if (Tools.isButtonDubleClick1000()) {
            StarrySky.with().stopMusic();
            Logger.d("videoTest", "onResume2");
        }

        // Paused and playing states both resume here unless the user paused manually; onPause
        // records that choice in mIsManualPause.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING ||
                mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            Log.i("tomo", "onResume state :" + mSuperPlayerView.getPlayerState());
            if (!mSuperPlayerView.isShowingVipView() && !mIsManualPause)
                mSuperPlayerView.onResume();

            if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                // 从悬浮窗回来
                mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            }
        }
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING ||
                mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
            if (!mSuperPlayerView.isShowingVipView() && !mIsManualPause)
                mSuperPlayerView.onResume();

            if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                // 从悬浮窗回来
                mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            }
        }
        if (!PersonPre.getDark()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.layout_11_bg_dark));
            }
        }
        // Undoes the setNeedToPause(true) from onPause.
        mSuperPlayerView.setNeedToPause(false);
        videoDetailAdapter.notifyDataSetChanged();
        mSuperPlayerView.onSpeedChange(playSpeed);
    }

    /**
     * Entering picture-in-picture also calls onPause. In that case the page chrome is hidden, the
     * player fills the small window and the action receiver is registered. Otherwise sizes are
     * reset, the user's paused state is remembered, and video is paused while audio keeps playing
     * so onStop can hand it to StarrySky.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("tomo", "onPause state :" + mSuperPlayerView.getPlayerState());

        // Views are made visible first, then hidden again if picture-in-picture is active, so a
        // normal pause restores any fullscreen hiding.
        Tools.doViewVisibility(history_top, View.VISIBLE);
        Tools.doViewVisibility(divide_line, View.VISIBLE);
        Tools.doViewVisibility(layout_c2, View.VISIBLE);
        Tools.doViewVisibility(video_detail_control_list, View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode()) {
                Tools.doViewVisibility(history_top, View.GONE);
                Tools.doViewVisibility(divide_line, View.GONE);
                Tools.doViewVisibility(layout_c2, View.GONE);
                Tools.doViewVisibility(video_detail_control_list, View.GONE);
                try {
                    ViewGroup.LayoutParams layoutParams = rl_player_page.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = -2;
                        layoutParams.height = -2;

                        rl_player_page.setLayoutParams(layoutParams);
                    }

                    ViewGroup.LayoutParams lp = mSuperPlayerView.getLayoutParams();
                    lp.width = -1;
                    lp.height = -1;
                    mSuperPlayerView.setLayoutParams(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The receiver lives only while in picture-in-picture mode; the
                // non-picture-in-picture branch unregisters it.
                mReceiver = new PiPBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(ACTION_MEDIA_CONTROL);
                registerReceiver(mReceiver, intentFilter);
                MyApp.setIsPIPPlay(true);
            } else {
                // Not in picture-in-picture: restores the 16:9 player and container heights that
                // picture-in-picture or fullscreen may have changed.
                adjustSuperPlayerViewAndMaskHeight();
                try {
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    int height = getWindowManager().getDefaultDisplay().getHeight();
                    int min = Math.min(width, height);
                    ViewGroup.LayoutParams layoutParams = rl_player_page.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = -1;
                        layoutParams.height = (int) (min * sPlayerViewDisplayRatio);

                        rl_player_page.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A player already paused when leaving counts as a manual pause, so onResume will
                // not restart it.
                if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                    if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE)
                        mIsManualPause = true;
                    else
                        mIsManualPause = false;
                    // Only video is paused here; audio continues so onStop can pass it to
                    // StarrySky.
                    if (isAudio == false) {
                        mSuperPlayerView.onPause();
                        mSuperPlayerView.setNeedToPause(true);
                    }
                }

                // Cleanup when leaving picture-in-picture back to a normal pause.
                if (mReceiver != null) {
                    unregisterReceiver(mReceiver);
                    mReceiver = null;
                }
                MyApp.setIsPIPPlay(false);
            }
        } else {
            if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
                if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PAUSE) {
                    mIsManualPause = true;
                } else {
                    mIsManualPause = false;
                }

                if (isAudio == false) {
                    mSuperPlayerView.onPause();
                    mSuperPlayerView.setNeedToPause(true);
                }
            }
        }
        // Cancels the pending picture-in-picture error, because reaching onPause means the mode
        // change (or a normal pause) happened.
        handlerToPicinPic.removeMessages(0);
        Log.i("tomo", "after onPause state :" + mSuperPlayerView.getPlayerState());
    }

    // 处理广播接收到的Action
    class PiPBroadcastReceiver extends BroadcastReceiver {
        /**
         * Receives the picture-in-picture action broadcasts. Anything that is not
         * ACTION_MEDIA_CONTROL is ignored, and a missing control type (0) matches no case.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                return;
            }
            // Play and pause act on the player directly; next and previous move videoListNextIndex
            // with wrap-around.
            switch (intent.getIntExtra(EXTRA_CONTROL_TYPE, 0)) {
                case CONTROL_TYPE_PLAY:
                    mSuperPlayerView.play();
                    break;
                case CONTROL_TYPE_PAUSE:
                    mSuperPlayerView.onPause();
                    break;
                case CONTROL_TYPE_NEXT:
                    playNext();
                    break;
                case CONTROL_TYPE_PREVIOUS:
                    playPrevious();
                    break;
            }
        }
    }

    /**
     * Moves forward with wrap-around; for example, with 4 episodes, index 3 goes to 0. With an
     * empty list the index becomes 0 and playVideoByIndex plays nothing.
     */
    private void playNext() {
        if (videoListNextIndex < list.size() - 1) {
            videoListNextIndex++;
        } else {
            videoListNextIndex = 0;
        }
        playVideoByIndex(videoListNextIndex, true);
    }

    /**
     * Moves backward with wrap-around: index 0 goes to the last episode.
     */
    private void playPrevious() {
        if (videoListNextIndex > 0) {
            videoListNextIndex--;
        } else {
            videoListNextIndex = list.size() - 1;
        }
        playVideoByIndex(videoListNextIndex, true);
    }

    /**
     * Cancels the countdown together with the activity so no tick runs after finishing, and
     * releases the keep-screen-on flag.
     */
    @Override
    public void finish() {
        super.finish();
        if (timer != null) {
            timer.cancel();
            timer = null;
            mIncrementTimerTask.cancel();
            mIncrementTimerTask = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Set in onDestroy so the final savePlayRecord writes regardless of the 10-unit rule.
     */
    boolean isEnd = false;
    /**
     * Id of the last episode started in setPlayer. Play and share reports are sent against it.
     */
    String lastId = "";

    /**
     * Final teardown. Outside picture-in-picture, StarrySky is stopped and its listener removed.
     * The last position is saved and the player released unless floating. The receivers and the
     * EventBus subscription are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When destroyed in picture-in-picture mode, StarrySky is left running and onStop is told
        // to skip the handover.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode()) {
                isisInPictureInPictureDestroy = true;
            } else {
                StarrySky.with().clearPlayList();
                StarrySky.with().stopMusic();
                StarrySky.with().removePlayerEventListener("VideoDetailActivity");
            }
        } else {
            StarrySky.with().clearPlayList();
            StarrySky.with().stopMusic();
            StarrySky.with().removePlayerEventListener("VideoDetailActivity");
        }

        Logger.d("videoTest", "onDestroy");
        MyApp.setPictureActivity(null);
        // Must precede the save below so the final position is persisted unconditionally.
        isEnd = true;
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);

        if (timer != null) {
            timer.cancel();
        }

        // A floating player outlives the page, so it is neither saved nor released here.
        if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            savePlayRecord((float) mSuperPlayerView.getProgress());
            mSuperPlayerView.release();
            mSuperPlayerView.resetPlayer();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
        // Matches the registration in initPlayerListener.
        unregisterReceiver(receiver);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mAudioFocusChangeListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Downloads a media file with xUtils to DownloadUtils.videoSave/<sizeType>/<id>.mp3 or .mp4,
     * the same path setPlayer and removeDownloadRecords use. Progress goes to the sheet's title
     * and, through EventBus, to listeners under "down_percent" + id; "done" is posted on success.
     */
    private void downLoadMedia(MediaRecordModel item, TextView downLoadstatus) {
        RequestParams params = new RequestParams(item.url);
        params.setHeader("Referer", "http://videohost.example");
        // The save path must match the local-file path in setPlayer, or a finished download is not
        // found for playback.
        params.setSaveFilePath(DownloadUtils.videoSave + "/" + item.sizeType + "/" + item.id + (item.isAudio ? ".mp3" : ".mp4"));
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                EventBus.getDefault().post(new MessageEvent("down_percent" + item.id, "done"));
                downLoadstatus.setText(getString(R.string.download));
                downLoadstatus.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_333_color_dark) : getResources().getColor(R.color.text_333_color_light));
                Log.d("tomo download file==", DownloadUtils.videoSave + "/" + item.sizeType + "/" + item.id + (item.isAudio ? ".mp3" : ".mp4"));
                setVideoDownloadSelectModelList();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                removeDownloadRecords(item.id, item.sizeType, item.isAudio);
                setVideoDownloadSelectModelList();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
                Log.e("tomo", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("tomo", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Whole percent; for example, 3,000,000 of 12,000,000 bytes gives 25.
                long currentP = current * 100 / total;
                EventBus.getDefault().post(new MessageEvent("down_percent" + item.id, String.valueOf(currentP)));
                downLoadstatus.setText(getString(R.string.downloading) + currentP + "%");
                downLoadstatus.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.select_dark) : getResources().getColor(R.color.select_light));
            }
        });
    }

    /**
     * Registered in initPlayerListener and unregistered in onDestroy.
     */
    private BatteryReceiver receiver = null;

    /**
     * Turns the battery broadcast into a whole percent for the fullscreen overlay.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");// 获得当前电量
            int scale = intent.getExtras().getInt("scale");// 获得总电量
            // For example, level 45 on scale 100 gives 45; the clock handler shows it on its next
            // tick.
            int percent = level * 100 / scale;
            VideoDetailActivity.this.percent = percent;
        }
    }

    /**
     * EventBus handler on the main thread. A "voice_notification_click" event whose other field is
     * "close" closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent message) {
        if (Objects.equals(message.getMessage(), "voice_notification_click")) {
            String other = message.getOther();
            switch (other) {
                case "close":
                    finish();
                    break;
            }
        }
    }
}
