/*
 * Shows a compact player panel that slides in from one screen edge at a given height. It offers
 * previous/next, play/pause, close, and an icon that opens the full reader. start() passes the
 * vertical position and side, and initWidget lays the panel out off-screen on that side and binds
 * VoiceReadService. Everything that needs playback state waits for onServiceConnected, which takes
 * the binder, copies the current voice data, fills and slides in the panel through initRead, then
 * registers this activity as the read listener. Progress, state and page callbacks from the
 * service then update the panel until it is unbound in onDestroy.
 */
package com.calmenia.biblevip.read;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.king.view.circleprogressview.CircleProgressView;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.httplib.dto.VoiceListItemDto;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_voice_long)
public class VoiceLongActivity extends BaseTranslateActivity implements VoiceReadListener {

    @ViewInject(value = R.id.start_white)
    View startWhite;

    private MyConnection connection;
    private VoiceReadService.MyBinder myBinder;
    private int startY;
    private VoiceListItemDto voiceListItemDto;
    /**
     * Extra keys shared by start() and initWidget().
     */
    private static String leftExtra = "extraLeft";
    private static String startYExtra = "extraStartY";
    private boolean isLeft = false;

    /**
     * Y is the vertical offset used to place the panel and isLeft the side it slides from. The
     * activity is launched for a result with request code 1233, and the same value goes in the
     * voice_float extra.
     */
    public static void start(Activity activity, int Y,boolean isLeft) {
        Intent intent = new Intent(activity, VoiceLongActivity.class);
        intent.putExtra(startYExtra, Y);
        intent.putExtra(leftExtra, isLeft);
        intent.putExtra("voice_float", "1233");
        activity.startActivityForResult(intent, 1233);
    }

    @ViewInject(value = R.id.content_container)
    LinearLayout contentContainer;

    @ViewInject(value = R.id.float_container)
    FrameLayout floatContainer;

    @ViewInject(value = R.id.play_icon)
    ImageView playIcon;

    @ViewInject(value = R.id.voice_name)
    TextView voiceName;

    @ViewInject(value = R.id.voice_intro)
    TextView voiceIntro;

    @ViewInject(value = R.id.play_voice)
    ImageView playVoice;

    @ViewInject(value = R.id.play_time)
    CircleProgressView playTime;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // A missing extra gives -1, which is still used as the base for the Y placement below.
        startY = getIntent().getIntExtra(startYExtra, -1);
        isLeft = getIntent().getBooleanExtra(leftExtra, false);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(54));
        FrameLayout.LayoutParams startParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(50), DensityUtil.dip2px(54));
        FrameLayout.LayoutParams floatParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(54));
        startWhite.setVisibility(View.VISIBLE);
        // The panel starts a full screen width beyond the chosen edge, and initRead animates
        // translationX back to 0. The 10dp margin and the 50x54dp startWhite view sit on that same
        // side.
        if (isLeft) {
            startParams.gravity = Gravity.START;
            floatParams.gravity = Gravity.START;
            containerParams.setMargins(DensityUtil.dip2px(10), 0, 0, 0);
            floatContainer.setTranslationX(-DensityUtil.getScreenWidth());
        } else {
            startParams.gravity = Gravity.END;
            floatParams.gravity = Gravity.END;
            containerParams.setMargins(0, 0, DensityUtil.dip2px(10), 0);
            floatContainer.setTranslationX(DensityUtil.getScreenWidth());
        }
        startWhite.setLayoutParams(startParams);
        contentContainer.setLayoutParams(containerParams);
        // Y is moved down by the status bar height and up by 5dp. For example, startY 300px with a
        // 72px status bar and 5dp = 15px at 3x density gives 357px.
        floatContainer.setY(startY + ImmerseModeUtils.getStatusBarHeight(this) - DensityUtil.dip2px(5));
        floatContainer.setLayoutParams(floatParams);
        connection = new MyConnection();
        Intent intent = new Intent(this, VoiceReadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the panel is filled only once
        // onServiceConnected fires.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Track and progress colours follow dark mode. In light mode the progress colour is looked
        // up by name from the user's style colour.
        playTime.setNormalColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.dark_default_color : R.color.annotation_line_light));
        playTime.setProgressColorResource(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor()));
    }

    @Event(value = {R.id.all_container, R.id.play_last, R.id.play_next, R.id.play_voice, R.id.close_voice, R.id.play_icon})
    private void onClick(View view) {
        // Every playback branch calls through myBinder, which is assigned only in
        // onServiceConnected.
        switch (view.getId()) {
            case R.id.all_container: {
                finish();
            }
            break;
            case R.id.play_last: {
                myBinder.playLast();
            }
            break;
            case R.id.play_next: {
                myBinder.playNext();
            }
            break;
            case R.id.play_voice: {
                // The selected state mirrors the service state: selected when it is not 2, as set
                // in initRead and onReadStateChange. When selected this calls playPause, otherwise
                // pause.
                if (playVoice.isSelected()) {
                    myBinder.playPause();
                } else {
                    myBinder.pause();
                }
            }
            break;
            case R.id.close_voice: {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_stop_play), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A confirmed stop removes the floating window tagged voice_tag, ends all
                        // reading in the service, then closes this panel.
                        FloatWindow.destroy("voice_tag");
                        myBinder.quitAllRead();
                        finish();
                    }
                });
            }
            break;
            case R.id.play_icon: {
                VoiceLongActivity.this.startActivityClass(VoiceReadActivity.class);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in initWidget.
        unbindService(connection);
        super.onDestroy();
    }

    private void initRead() {
        // Without voice data from the service there is nothing to show, so the panel closes
        // without animating.
        if (voiceListItemDto == null) {
            finish();
            return;
        }
        // The intro line is anamem followed by the speed factor, e.g. Name 1.5x. Which stored
        // speed is used depends on whether the service is in AI reading.
        voiceIntro.setText(String.format("%s %sx", voiceListItemDto.getAnamem(), getSpeed(myBinder.isAiRead())));
        voiceName.setText(String.format("%s %s", myBinder.getNowBnm(), getChapterName(myBinder.getReadingChapter())));
        GlideHelper.showCircleImg(voiceListItemDto.getIcon(), playIcon);
        playVoice.setSelected(myBinder.getVoiceState() != 2);
        // Animates the offset from screen width down to 0 over 400ms. For a left panel the value
        // is negated, so it slides in from the left; a right panel slides in from the right.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(DensityUtil.getScreenWidth(), 0);
        valueAnimator.setDuration(400);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isLeft) {
                    floatContainer.setTranslationX((Integer) animation.getAnimatedValue());
                } else {
                    floatContainer.setTranslationX(-(Integer) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Chapter 0 shows the introduction label; any other number fills the chapter_name format.
     */
    private String getChapterName(int chapter) {
        if (chapter == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapter);
    }

    /**
     * AI reading and recorded reading keep separate stored speeds, and both are converted by
     * NumSetUtils.speedChange for display.
     */
    private float getSpeed(boolean isAi) {
        if (isAi) {
            return NumSetUtils.speedChange(PersonPre.getAltoSpeed());
        }
        return NumSetUtils.speedChange(PersonPre.getPersonSpeed());
    }

    @Override
    public void onReadTime(int time) {
        // Posted to the UI thread because the progress view is changed inside.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In AI reading the ring's max is the play bag size, so time counts bag items.
                // Otherwise the max is the StarrySky duration in seconds, e.g. 185000 ms gives
                // 185.
                if (myBinder.isAiRead()) {
                    playTime.setMax(myBinder.getPlayBag().size());
                    playTime.setProgress(time);
                } else {
                    playTime.setMax((int) (StarrySky.with().getDuration() / 1000));
                    playTime.setProgress(time);
                }
            }
        });
    }

    @Override
    public void onReadStart() {

    }

    @Override
    public void onReadComplete() {

    }

    @Override
    public void onReadStateChange(int state) {
        playVoice.setSelected(state != 2);
    }

    @Override
    public void onPageChange() {
        // Ignored until voice data has been taken from the service.
        if (voiceListItemDto == null) {
            return;
        }
        voiceName.setText(String.format("%s %s", myBinder.getNowBnm(), getChapterName(myBinder.getReadingChapter())));
        // A new page restarts the ring at 0, and the next onReadTime refills it.
        playTime.setProgress(0);
    }

    @Override
    public void onCutTime(long time) {

    }

    @Override
    public void onComplete() {

    }

    private class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (VoiceReadService.MyBinder) service;
            // An earlier value is kept if the binder has none; initRead finishes if it is still
            // null.
            if (myBinder.getVoiceData() != null) {
                voiceListItemDto = myBinder.getVoiceData();
            }
            initRead();
            // Registered after initRead, so callbacks reach a panel that is already filled.
            myBinder.setVoiceReadListener(VoiceLongActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
