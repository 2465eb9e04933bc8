/*
 * Runs a timed prayer session over a list of prayer cards fetched from the server, with one
 * ViewPager page per card. On each page the user can record audio to a per-page file, play it
 * back, and submit it. Submitting uploads the file through ImageUpLoadUtils, and the upload
 * callback then posts the record with postSinglePray. A page can also be skipped, or submitted
 * without audio, through a notice dialog. recordTimeMap (keyed by prayId) marks pages already
 * submitted and decides whether swiping is allowed, while showMode picks which bottom controls
 * bottomShow displays. A one-second Timer drives the elapsed-time display, the recording counter,
 * the reminder tone and playback progress. Finishing the last page or quitting sends the collected
 * entries as JSON to PrayEndActivity.
 */
package com.calmenia.biblevip.exchange;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.inter.PrayScrollListener;
import com.calmenia.biblevip.view.PrayViewPager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PrayBaseDto;
import com.calmenia.httplib.dto.PrayContentDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PrayDataResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pray_room)
public class PrayRoomActivity extends BaseBibleActivity {

    /**
     * Created only once the server data arrives in getPrayRoom, so it stays null until then.
     */
    private PrayPagerAdapter prayPagerAdapter;
    /**
     * Page index in the pager equals the index in this list, and stayList runs parallel to it.
     */
    private List<PrayBaseDto> pageData=new ArrayList<>();  //保存数据
    private AlertDialog noticeDialog;
    /**
     * -1 means playback has not been started on the current page; it is set by a play tap and
     * reset on page change, stop and completion, which makes the next tap start the file afresh
     * instead of toggling pause.
     */
    private int playingPage=-1;
    private boolean isRecording=false;
    private int toLast=0;
    private boolean thisPageCanSkip=false;  //该页祷告是否能跳过
    /**
     * Reminder interval in minutes: the timer plays the ringtone when elapsed seconds divide
     * evenly by noticeTime*60, so 5 rings at 300 s, 600 s and so on.
     */
    private int noticeTime;   //从隔多久小提示

    private MediaRecorder mRecorder;  //录音对象

    private boolean isPagerDialogShow=false;
    /**
     * Page that was showing before the latest selection; onPageSelected uses it to auto-submit a
     * recording left on the page being left.
     */
    private int cacheThisPage=-1;
    /**
     * Compared against elapsed seconds in the timer; once exceeded, the session clock turns red.
     */
    private int allTime;//总祷告时间
    /**
     * Also read by the player listener and the timer to decide which play button and progress bar
     * to update.
     */
    private int showMode=0;  //0没有录音  1有播放按钮  2 录音中  3无录音的祷告  4录音完成
    /**
     * Intent extra keys shared by start and initWidget.
     */
    private static String noticeExtra="extraNotice";
    private static String allTimeExtra ="extraAllTime";
    /**
     * Seconds counted while recording; reset to 0 on each new recording and used as the progress
     * maximum in mode 4.
     */
    private long recordTime;//录音时间
    /**
     * Elapsed session seconds, incremented by the timer; passed to PrayEndActivity when the
     * session ends.
     */
    private long allScheduleTime;//总祷告时间
    private TimerTask mIncrementTimerTask;//计时器
    private Timer timer;


    @ViewInject(R.id.pray_pager)
    PrayViewPager prayPager;  //盒子中的页码
    @ViewInject(R.id.pray_play_time)
    TextView prayPlayTime;  //自定义录制播放条开始时间
    @ViewInject(R.id.pray_time)
    TextView prayTime;   //前端显示时间

    @ViewInject(R.id.play_progress)  //播放进度条
    ProgressBar playProgress;
    @ViewInject(R.id.play_pause)
    ImageView playPause;
    @ViewInject(R.id.pray_all_time)
    TextView prayAllTime;   //总结束时间
    @ViewInject(R.id.only_other)
    TextView onlyOther;  //只让别人听

    @ViewInject(R.id.last_play_pause)
    ImageView lastPlayPause;
    @ViewInject(R.id.last_play_progress)  //播放进度条
    SeekBar lastPlayProgress;
    @ViewInject(R.id.last_pray_play_time)
    TextView lastPrayPlayTime;
    @ViewInject(R.id.last_pray_all_time)
    TextView lastPrayAllTime;   //总结束时间
    @ViewInject(R.id.last_pray_container)
    LinearLayout lastPrayContainer;

    @ViewInject(R.id.last_pray)
    TextView lastPray;
    @ViewInject(R.id.pray_text)
    TextView prayText;  //开始祷告
    @ViewInject(R.id.submit_pray)
    TextView submitPray;  //提交祷告
    @ViewInject(R.id.last_pray_no_audio)
    TextView lastPrayNoAudio;   //无录音的祷告提示
    @ViewInject(R.id.record_set)
    LinearLayout recordSet;

    @ViewInject(R.id.pray_page)
    TextView prayPage;
    @ViewInject(R.id.pray_container)
    LinearLayout prayContainer;
    @ViewInject(R.id.record_time)
    TextView recordTimeText;
    @ViewInject(R.id.recording_container)
    FrameLayout recordingContainer;

    /**
     * Tells the postSinglePray success handler where to go next: 1 moves back one page, 2 stays
     * put (the submission belongs to a page already left), 0 advances or ends the session on the
     * last page.
     */
    private int cacheLeft=0;//1左边 2右边

    private Gson gson;

    private boolean isPause=false;
    /**
     * Shared by submit, start, complete and re-record, so a tap on any of them blocks the others
     * for 1500 ms.
     */
    private long cacheClickTime;
    //用来存储已经录好的祷告
    private Map<Long, PrayContentDto> recordTimeMap = new HashMap<>();
    /**
     * When it holds the page's prayId, submitPagePray uploads under that stored key with mode 6
     * instead of the user id with mode 5.
     */
    private Map<Long, String> keyMap = new HashMap<>();
    private ImageUpLoadUtils imageUpLoadUtils;
    /**
     * One value per page, initialised to 1 in getPrayRoom, replaced through setPageStay and sent
     * as tostay.
     */
    private List<Integer> stayList=new ArrayList<>();
    /**
     * Prefilled entry for a page left by swiping; the upload callback uses it instead of the
     * current page's data and then clears it.
     */
    private PrayContentDto cachePrayData;
    private int cachePrayPage=-1;

    private UserDto userDto;
    private Ringtone ringtone;
    //mav存储每一个recordID
    private Map<Long,Long> recordIds=new HashMap<>();

    /**
     * pos must index an existing entry, and stayList is only filled after the room data loads, so
     * earlier calls throw IndexOutOfBoundsException.
     */
    public void setPageStay(int pos,int stay){
        stayList.set(pos,stay);
    }

    /**
     * Launches with request code 1066; a missing extra is read back as -1 in initWidget.
     */
    public static void start(Activity context, int allTime, int noticeTime){
        Intent intent=new Intent(context,PrayRoomActivity.class);
        intent.putExtra(allTimeExtra,allTime);
        intent.putExtra(noticeExtra,noticeTime);
        context.startActivityForResult(intent, 1066);
    }

    /**
     * Order matters: old recordings are deleted before any page checks for a file, the session
     * clock starts at once, and the room data loads asynchronously while the pager listeners are
     * wired.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        allTime=getIntent().getIntExtra(allTimeExtra,-1);
        noticeTime=getIntent().getIntExtra(noticeExtra,-1);
        gson=new Gson();
        try {
            // If the stored user info cannot be parsed, the exception is printed and userDto stays
            // null.
            userDto=gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        setSwipeBackEnable(false);
        imageUpLoadUtils=new ImageUpLoadUtils(this);
        // The success callback turns a finished upload into a record entry and posts it; the
        // failure callback drops the cached entry.
        imageUpLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String path,String key) {
                PrayContentDto contentDto=new PrayContentDto();
                // The MediaPlayer is prepared on the uploaded page's file only to read its length;
                // getDuration is in milliseconds, so 12500 becomes a plinkLen of 12.
                MediaPlayer mp=new MediaPlayer();
                try {
                    mp.setDataSource(getRecordFilePath(cachePrayData!=null?cachePrayPage:prayPager.getCurrentItem()));
                    mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();

                }
                // A cached entry from a page left by swiping keeps its own ids and flags; only the
                // uploaded path and length are filled in.
                if (cachePrayData!=null){
                    contentDto=cachePrayData;
                    contentDto.setPath(path);
                    contentDto.setPlinkLen(mp.getDuration()/1000);
                }else {
                    // Without a cached entry, the ids, stay value and listen flag come from the
                    // page now showing.
                    contentDto.setPrayId(pageData.get(prayPager.getCurrentItem()).getPrayId());
                    contentDto.setAvatar(pageData.get(prayPager.getCurrentItem()).getAvatar());
                    contentDto.setUserId(pageData.get(prayPager.getCurrentItem()).getUserId());
                    contentDto.setTostay(stayList.get(prayPager.getCurrentItem()));
                    contentDto.setListento(onlyOther.isSelected()?1:0);
                    contentDto.setPath(path);
                    contentDto.setPlinkLen(mp.getDuration()/1000);
                }
                mp.release();
                postSinglePray(contentDto);
                // Cleared so the next upload is built from the current page again.
                cachePrayData=null;
            }

            @Override
            public void uploadFail(ClientException clientExcepion, ServiceException serviceException) {
                cachePrayData=null;
                cacheLeft=0;
            }
        });
        // Clears files from earlier sessions so that pageHasRecord reflects only recordings made
        // in this one.
        deleteAllRecordFile();
        // Reminder tone bundled with the app, played from the timer at each noticeTime interval.
        ringtone=RingtoneManager.getRingtone(this, Uri.parse("android.resource://com.calmenia.biblevip/" + R.raw.parytips));

        startTime();
        getPrayRoom();
        // Posts a plan_to_stop MessageEvent on EventBus as the room opens.
        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
        // Swiping stays locked until the page has a submitted entry or is the last page.
        prayPager.setScroll(false);
        prayPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When leaving a page that has a recording file but no submitted entry, its entry
                // is cached and uploaded in the background; cacheLeft 2 keeps the success handler
                // from moving the pager again.
                if (cacheThisPage!=position){
                    if (pageHasRecord(cacheThisPage)&&!recordTimeMap.containsKey(pageData.get(cacheThisPage).getPrayId())){
                        cacheLeft=2;
                        cachePrayData= new PrayContentDto();
                        cachePrayData.setPrayId(pageData.get(cacheThisPage).getPrayId());
                        cachePrayData.setAvatar(pageData.get(cacheThisPage).getAvatar());
                        cachePrayData.setUserId(pageData.get(cacheThisPage).getUserId());
                        cachePrayData.setTostay(stayList.get(cacheThisPage));
                        cachePrayData.setListento(onlyOther.isSelected()?1:0);
                        cachePrayPage=cacheThisPage;
                        submitPagePray(cacheThisPage);
                    }else {
                        cacheLeft=0;
                    }
                }else {
                    cacheLeft=0;
                }
                // Per-page state is reset: the skip flag, the playing page, the player, the play
                // button and the only-other toggle.
                cacheThisPage=position;
                thisPageCanSkip=false;
                playingPage=-1;
                StarrySky.with().stopMusic();
                lastPlayPause.setSelected(false);
                onlyOther.setSelected(false);
                // Shows the one-based page counter, so position 2 of 5 pages reads "3/5".
                prayPage.setText(String.format("%s/%s",String.valueOf(position+1),String.valueOf(pageData.size())));
                // A submitted page may be swiped, with setScrollRight(false), and shows the
                // playback controls if its file still exists, otherwise the no-audio notice.
                if (recordTimeMap.containsKey(pageData.get(position).getPrayId())){
                    prayPager.setScroll(true);
                    prayPager.setScrollRight(false);
                    if (pageHasRecord(position)){
                        showMode=1;
                    }else {
                        showMode=3;
                    }
                }else {
                    // An unsubmitted last page may scroll with setScrollRight(true); every other
                    // unsubmitted page is locked.
                    if (position==pageData.size()-1){
                        prayPager.setScroll(true);
                        prayPager.setScrollRight(true);
                    }else {
                        prayPager.setScroll(false);
                        prayPager.setScrollRight(false);
                    }
                    showMode=0;
                }
                bottomShow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager reports a blocked swipe with its direction; listening is switched off and the
        // notice dialog is shown. A leftward swipe is ignored on the first page, and both
        // rightward branches behave the same.
        prayPager.setPrayScrollListener(new PrayScrollListener() {
            @Override
            public void pray(boolean left) {
                if (left){
                    if (prayPager.getCurrentItem()>0){
                        prayPager.setNeedListen(false);
                        showNoticeDialog(true);
                    }
                }else {
                    if (prayPager.getCurrentItem()<pageData.size()-1){
                        prayPager.setNeedListen(false);
                        showNoticeDialog(false);
                    }
                    else {
                        prayPager.setNeedListen(false);
                        showNoticeDialog(false);
                    }

                }
            }
        });
        // Initial state for page 0, set before any onPageSelected call; cacheThisPage must be
        // valid before the first page change.
        cacheThisPage=0;
        if (pageHasRecord(0)){
            showMode=1;
            prayPager.setScroll(true);
        }else {
            showMode=0;
            prayPager.setScroll(false);
        }
        bottomShow();
        StarrySky.with().stopMusic();
        //创建一个事件监听器
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener(){

            @Override
            public void onPlayerStart() {
                // showMode decides which button reflects the player state: the submitted-recording
                // button in mode 1, the fresh-recording button in mode 4.
                if (showMode==1) {
                    lastPlayPause.setSelected(true);
                }else if (showMode==4){
                    playPause.setSelected(true);
                }
            }

            @Override
            public void onPlayerPause() {
                if (showMode==1){
                    lastPlayPause.setSelected(false);
                }else if (showMode==4){
                    playPause.setSelected(false);
                }
            }

            @Override
            public void onPlayerStop() {
                //音频播放停止，请更新你的界面信息
                if (showMode==1){
                    lastPlayPause.setSelected(false);
                }else if (showMode==4){
                    playPause.setSelected(false);
                }
                playingPage=-1;
            }

            // Fills the matching progress bar, stops the player and clears playingPage, so the
            // next tap reloads the file from the start.
            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                //音频播放完成
                if (showMode==1){
                    lastPlayPause.setSelected(false);
                    lastPlayProgress.setProgress(lastPlayProgress.getMax());
                }else if (showMode==4){
                    playPause.setSelected(false);
                    playProgress.setProgress(playProgress.getMax());
                }
                StarrySky.with().stopMusic();
                playingPage=-1;
            }
        },"PrayRoomActivity");

    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause=false;
    }

    /**
     * isPause halts the session clock while the screen is hidden, unless a recording is running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause=true;
    }

    /**
     * Posts one record with the user's icon and nickname; the identity flag is 1 when the status
     * is above 2. On success the server id and the entry are stored, then the pager moves
     * according to cacheLeft, or on the last page the session ends.
     */
    private void postSinglePray(PrayContentDto dto){
        UserHttpHelper.getInstace(this).postRecord(PersonPre.getUserID(),PersonPre.getUserToken(),userDto.getIcon(),userDto.getNickName(), String.valueOf(dto.getPrayId()),dto.getPath(), dto.getAnony(),
                dto.getListento(), dto.getPlinkLen(), dto.getTostay(), PersonalPre.getIdentifyStatus()>2?1:0, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object o, CommonLongResponse data) {
                        recordIds.put(dto.getPrayId(),data.getData());
                        recordTimeMap.put(dto.getPrayId(), dto);
                        if (cacheLeft==1){
                            prayPager.setCurrentItem(prayPager.getCurrentItem()-1);
                        }else if (cacheLeft==2){

                        }else if (prayPager.getCurrentItem()==pageData.size()-1){
                            // Collects submitted entries in page order, skipping pages that have
                            // none, and hands them to PrayEndActivity together with the elapsed
                            // seconds.
                            List<PrayContentDto> contentDtos=new ArrayList<PrayContentDto>();
                            for (int i=0;i<pageData.size();i++){
                                if (recordTimeMap.get(pageData.get(i).getPrayId())!=null){
                                    contentDtos.add(recordTimeMap.get(pageData.get(i).getPrayId()));
                                }
                            }
                            PrayEndActivity.start(PrayRoomActivity.this,gson.toJson(contentDtos),allScheduleTime);
                        }else {
                            prayPager.setCurrentItem(prayPager.getCurrentItem()+1);
                        }
                        // Reset so that later submissions default to moving forward.
                        cacheLeft=0;
                    }
                });
    }

    /**
     * 删除当前页已提交的祷告记录，成功后删除本地录音文件并恢复未录音状态
     */
    private void deleteSinglePray(){
        // A page that was never posted has no server id, so nothing is sent.
        if (!recordIds.containsKey(pageData.get(prayPager.getCurrentItem()).getPrayId())){
            return;
        }
        UserHttpHelper.getInstace(this).postRecordDel(PersonPre.getUserID(), PersonPre.getUserToken(), recordIds.get(pageData.get(prayPager.getCurrentItem()).getPrayId()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                // Once the server confirms, the local file is removed and the page returns to the
                // unrecorded, locked state.
                deleteGoalRecord(prayPager.getCurrentItem());
                showMode=0;
                prayPager.setScroll(false);
                recordTimeMap.remove(pageData.get(prayPager.getCurrentItem()).getPrayId());
                bottomShow();
            }
        });


    }

    /**
     * Builds a new dialog on every call. isLeft sets cacheLeft up front, and the message text
     * depends on whether this is the last page or a recording is running.
     */
    private void showNoticeDialog(boolean isLeft){
        cacheLeft=isLeft?1:0;
        noticeDialog=new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_pray_room_notice,null);
        SkinManager.getInstance().injectSkin(view);
        // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
        // first.
        Drawable right = ContextCompat.getDrawable(this,PersonPre.getDark()? R.drawable.pray_set_tick_dark:R.drawable.pray_set_tick_light);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        TextView noNamePray=view.findViewById(R.id.no_name_pray);
        TextView noticeText=view.findViewById(R.id.dialog_notice);
        noNamePray.setCompoundDrawables(right, null, null, null);
        TextView skipButton=view.findViewById(R.id.skip_button);
        TextView confirmButton=view.findViewById(R.id.confirm_button);
        if (pageData.size()-1==prayPager.getCurrentItem()){
            noticeText.setText(R.string.are_you_sure_skip_and_submit);
            skipButton.setText(R.string.end_and_skip);
        }else {
            if (isRecording){
                noticeText.setText(R.string.now_recording_you_end);
                skipButton.setText(R.string.end_and_skip);
            }else {
                noticeText.setText(getString( R.string.this_pray_no_audio));
                skipButton.setText(getString(R.string.skip_this_thing));
            }
        }
        noticeDialog.setView(view);
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
            }
        });
        noNamePray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noNamePray.isSelected()){
                    noNamePray.setSelected(false);
                }else {
                    noNamePray.setSelected(true);
                }
            }
        });
        // Skip stops and deletes any running recording, so onPageSelected finds no file to
        // auto-submit. It then either ends the session on the last page or moves one page in the
        // swipe direction.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording){
                    stopRecording();
                    deleteGoalRecord(prayPager.getCurrentItem());
                }
                if (pageData.size()-1==prayPager.getCurrentItem()){
                    List<PrayContentDto> contentDtos=new ArrayList<PrayContentDto>();
                    for (int i=0;i<pageData.size();i++){
                        if (recordTimeMap.get(pageData.get(i).getPrayId())!=null){
                            contentDtos.add(recordTimeMap.get(pageData.get(i).getPrayId()));
                        }
                    }
                    PrayEndActivity.start(PrayRoomActivity.this,gson.toJson(contentDtos),allScheduleTime);
                }else {
                    if (isLeft){
                        prayPager.setCurrentItem(prayPager.getCurrentItem()-1);
                    }else {
                        prayPager.setCurrentItem(prayPager.getCurrentItem()+1);
                    }
                }
                noticeDialog.dismiss();
            }
        });
        // Confirm submits the page without audio: an empty path and length 0. The entry goes into
        // recordTimeMap before posting, and cacheLeft decides where the success handler moves.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrayContentDto contentDto=new PrayContentDto();
                contentDto.setPrayId(pageData.get(prayPager.getCurrentItem()).getPrayId());
                contentDto.setAvatar(pageData.get(prayPager.getCurrentItem()).getAvatar());
                contentDto.setUserId(pageData.get(prayPager.getCurrentItem()).getUserId());
                contentDto.setTostay(stayList.get(prayPager.getCurrentItem()));
                contentDto.setListento(onlyOther.isSelected()?1:0);
                contentDto.setAnony(noNamePray.isSelected()?1:0);
                contentDto.setPath("");
                contentDto.setPlinkLen(0);
                recordTimeMap.put(contentDto.getPrayId(),contentDto);
                if (isRecording){
                    stopRecording();
                    deleteGoalRecord(prayPager.getCurrentItem());
                }
                if (isLeft){
                    cacheLeft=1;
                }else {
                    cacheLeft=0;
                }
                postSinglePray(contentDto);
                noticeDialog.dismiss();
            }
        });
        noticeDialog.show();
    }

    /**
     * Maps showMode to the visibility of the bottom controls. Mode 1 reads the current page's
     * recordTimeMap entry, so that entry must exist.
     */
    private void bottomShow(){
        switch (showMode){
            case 0:// 0没有录音  1有播放按钮  2 录音中
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                prayText.setVisibility(View.VISIBLE);
                prayText.setText(R.string.start_pray);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.GONE);
                submitPray.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.GONE);
                break;
            case 1:
                prayText.setVisibility(View.VISIBLE);
                lastPray.setVisibility(View.VISIBLE);
                prayText.setText(getString(R.string.restart_pray));
                lastPrayContainer.setVisibility(View.VISIBLE);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.GONE);
                // plinkLen is in seconds; it becomes the seek bar maximum, and is scaled to
                // milliseconds for the mm:ss label.
                lastPlayProgress.setMax(recordTimeMap.get(pageData.get(prayPager.getCurrentItem()).getPrayId()).getPlinkLen());
                lastPrayAllTime.setText(DateStampUtils.formatUnixTime1(recordTimeMap.get(pageData.get(prayPager.getCurrentItem()).getPrayId()).getPlinkLen()* 1000L, "mm:ss"));
                lastPlayProgress.setProgress(0);
                submitPray.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.GONE);
                break;
            case 2:
                prayText.setVisibility(View.GONE);
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                recordingContainer.setVisibility(View.VISIBLE);
                prayContainer.setVisibility(View.GONE);
                submitPray.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.GONE);
                break;
            case 3:
                prayText.setVisibility(View.VISIBLE);
                prayText.setText(getString(R.string.restart_pray));
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.GONE);
                submitPray.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.VISIBLE);
                break;
            case 4:
                prayText.setVisibility(View.GONE);
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.VISIBLE);
                submitPray.setVisibility(View.VISIBLE);
                recordSet.setVisibility(View.VISIBLE);
                lastPrayNoAudio.setVisibility(View.GONE);
                // In mode 4 the bar maximum is the recorded seconds, until the timer replaces it
                // with the player's duration.
                playProgress.setMax((int) recordTime);
                playProgress.setProgress(0);
                prayAllTime.setText(DateStampUtils.formatUnixTime1(recordTime* 1000L, "mm:ss"));
                break;
        }

    }

    /**
     * A Timer thread fires every 1000 ms starting at once, and each tick is posted to the UI
     * thread because it updates views.
     */
    private void startTime(){
        timer = new Timer();
        mIncrementTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the screen is paused the clock stops, but an active recording
                        // keeps both counters running.
                        if (!isRecording&&isPause){
                            return;
                        }
                        allScheduleTime++;

                        if (isRecording){
                            recordTime++;
                            recordTimeText.setText(DateStampUtils.formatUnixTime1(recordTime*1000L,"mm:ss"));
                        }
                        // Once elapsed seconds pass allTime, the session clock switches to the
                        // warning color for the current theme.
                        if (allScheduleTime>allTime){
                            prayTime.setTextColor(ContextCompat.getColor(PrayRoomActivity.this,PersonPre.getDark()?R.color.bible_color_dark:R.color.bible_color_red));
                        }
                        if (isRecording){
                            recordTimeText.setText(DateStampUtils.formatUnixTime1(recordTime*1000L,"mm:ss"));
                        }
                        prayTime.setText(DateStampUtils.formatUnixTime1(allScheduleTime*1000L,"mm:ss"));
                        // Elapsed time is incremented before this check, so with noticeTime 3 the
                        // tone first plays at 180 s, not at 0.
                        if (allScheduleTime%(noticeTime*60)==0){
                            ringtone.play();
                        }
                        // Player position and duration are in milliseconds: they are used directly
                        // for the mm:ss labels and divided by 1000 for the progress bars, which
                        // count seconds. Nothing is updated while the play list is empty.
                        if (showMode==1){
                            if (StarrySky.with().getPlayList().size()>0){
                                lastPrayPlayTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getPlayingPosition(), "mm:ss"));
                                lastPrayAllTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getDuration(),"mm:ss"));
                                lastPlayProgress.setProgress((int) (StarrySky.with().getPlayingPosition()/1000));
                                lastPlayProgress.setMax((int) (StarrySky.with().getDuration()/1000));
                            }
                        }else if (showMode==4){
                            if (StarrySky.with().getPlayList().size()>0){
                                prayPlayTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getPlayingPosition(), "mm:ss"));
                                prayAllTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getDuration(),"mm:ss"));
                                playProgress.setProgress((int) (StarrySky.with().getPlayingPosition()/1000));
                                playProgress.setMax((int) (StarrySky.with().getDuration()/1000));
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(mIncrementTimerTask, 0, 1000);
    }

    /**
     * Same flow as the quit button. With at least one submitted entry, confirming ends the session
     * through PrayEndActivity; otherwise confirming just closes the screen, with a different
     * prompt while recording.
     */
    @Override
    public void onBackPressed() {
        if (!recordTimeMap.isEmpty()){
            DialogHelper.showEasyDialog(PrayRoomActivity.this, getString(R.string.are_you_sure_end_this_pray), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (isRecording){
                        stopRecording();
                    }
                    List<PrayContentDto> contentDtos=new ArrayList<PrayContentDto>();
                    for (int i1 =0; i1 <pageData.size(); i1++){
                        if (recordTimeMap.get(pageData.get(i1).getPrayId())!=null){
                            contentDtos.add(recordTimeMap.get(pageData.get(i1).getPrayId()));
                        }
                    }
                    PrayEndActivity.start(PrayRoomActivity.this,gson.toJson(contentDtos),allScheduleTime);
                }
            });
        }else {
            if (isRecording){
                DialogHelper.showEasyDialog(PrayRoomActivity.this, getString(R.string.are_you_sure_to_quit_with_stop_the_recording), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }else {
                DialogHelper.showEasyDialog(PrayRoomActivity.this, getString(R.string.are_you_sure_to_quit_pray_room), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Bound by xUtils to the listed view ids. A 500 ms double-click guard applies to all of them,
     * and some cases add the shared 1500 ms throttle.
     */
    @Event(value = {R.id.quit_pray_room,R.id.pray_text,R.id.last_play_pause,R.id.cancel_pray_listen,R.id.complete_record,R.id.play_pause,R.id.re_record,R.id.only_other,R.id.submit_pray})
    private void onClick(View view){
        if (Tools.isButtonDubleClick500()){
            return;
        }
        switch (view.getId()){
            case R.id.submit_pray:
                if (System.currentTimeMillis()-cacheClickTime<1500){
                    return;
                }
                cacheClickTime=System.currentTimeMillis();
                submitPagePray(prayPager.getCurrentItem());
                break;
            case R.id.quit_pray_room:
                if (!recordTimeMap.isEmpty()){
                    DialogHelper.showEasyDialog(PrayRoomActivity.this, getString(R.string.are_you_sure_end_this_pray), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (isRecording){
                                stopRecording();
                            }
                            List<PrayContentDto> contentDtos=new ArrayList<PrayContentDto>();
                            for (int i1 =0; i1 <pageData.size(); i1++){
                                if (recordTimeMap.get(pageData.get(i1).getPrayId())!=null){
                                    contentDtos.add(recordTimeMap.get(pageData.get(i1).getPrayId()));
                                }
                            }
                            PrayEndActivity.start(PrayRoomActivity.this,gson.toJson(contentDtos),allScheduleTime);
                        }
                    });
                }else {
                    if (isRecording){
                        DialogHelper.showEasyDialog(PrayRoomActivity.this, getString(R.string.are_you_sure_to_quit_with_stop_the_recording), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    }else {
                        DialogHelper.showEasyDialog(PrayRoomActivity.this, getString(R.string.are_you_sure_to_quit_pray_room), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    }
                }
                break;
            case R.id.pray_text:   //录音 开始
                // A true result from the permission request aborts this tap, so recording starts
                // only on a later tap.
                if (getPermissionManager().requestPermissions(Manifest.permission.RECORD_AUDIO)){
                    return;
                }
                if (System.currentTimeMillis()-cacheClickTime<1500){
                    return;
                }
                cacheClickTime=System.currentTimeMillis();
                startRecording();
                if (mRecorder==null){
                    return;
                }
                // showMode 2 shows the recording container; recordTime restarts from 0 for the
                // timer to count.
                showMode=2;
                isRecording=true;
                recordTime=0;
                bottomShow();
                break;
            case R.id.last_play_pause:
                if (playingPage==-1){//第一次播放
                    // The song id is "record_" plus the page index. If that id is already loaded
                    // it is replayed by id; otherwise a SongInfo pointing at the page's local file
                    // is played.
                    if (StarrySky.with().getNowPlayingSongId().equals("record_"+prayPager.getCurrentItem())){
                        StarrySky.with().playMusicById("record_"+prayPager.getCurrentItem());
                    }else {
                        final SongInfo info = new SongInfo();
                        info.setSongId("record_"+prayPager.getCurrentItem());    //会唯一标识一首歌Id
                        info.setSongUrl(getRecordFilePath(prayPager.getCurrentItem()));//会去加载这个Url文件
                        StarrySky.with().playMusicByInfo(info);
                    }
                    playingPage=prayPager.getCurrentItem();
                }else {
                    // After the first play on this page, taps toggle pause and resume.
                    if (StarrySky.with().isPlaying()){
                        StarrySky.with().pauseMusic();
                        lastPlayPause.setSelected(false);
                    }else {
                        StarrySky.with().restoreMusic();
                        lastPlayPause.setSelected(true);
                    }
                }
                /**
                 * 1.判断当前页是否开始播放了
                 * 2 开始播放未开始播放
                 * 3 如果识别当前面是不是开始播放了，显示不同的 图标
                 */
                break;
            case R.id.play_pause:
                if (playingPage==-1){//第一次播放
                    if (StarrySky.with().getNowPlayingSongId().equals("record_"+prayPager.getCurrentItem())){
                        StarrySky.with().playMusicById("record_"+prayPager.getCurrentItem());
                    }else {
                        final SongInfo info = new SongInfo();
                        info.setSongId("record_"+prayPager.getCurrentItem());    //会唯一标识一首歌Id
                        info.setSongUrl(getRecordFilePath(prayPager.getCurrentItem()));//会去加载这个Url文件
                        StarrySky.with().playMusicByInfo(info);
                    }
                    playingPage=prayPager.getCurrentItem();
                }else {
                    if (StarrySky.with().isPlaying()){
                        Log.e("com.biblevip.tag", "onClick: 1" );
                        StarrySky.with().pauseMusic();
                        playPause.setSelected(false);
                    }else {
                        Log.e("com.biblevip.tag", "onClick: 2" );
                        StarrySky.with().restoreMusic();
                        playPause.setSelected(true);
                    }
                }
                break;
            // Deletion goes through a confirmation dialog and then deleteSinglePray.
            case R.id.cancel_pray_listen:  //删除该条祷告
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_delete_this_pray), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteSinglePray();
                    }
                });
                break;
            // Stops the recorder and switches to mode 4, showing playback, submit and re-record
            // controls; swiping is allowed from here.
            case R.id.complete_record:
                if (System.currentTimeMillis()-cacheClickTime<1500){
                    return;
                }
                cacheClickTime=System.currentTimeMillis();
                stopRecording();
                prayAllTime.setText(DateStampUtils.formatUnixTime1(recordTime* 1000L, "mm:ss"));
                prayPlayTime.setText("00:00");
                showMode=4;
                prayPager.setScroll(true);
                bottomShow();
                break;
            // The old file is removed first because the new recorder writes to the same page path.
            case R.id.re_record:
                if (System.currentTimeMillis()-cacheClickTime<1500){
                    return;
                }
                cacheClickTime=System.currentTimeMillis();
                if (getPermissionManager().requestPermissions(Manifest.permission.RECORD_AUDIO)){
                    return;
                }
                deleteGoalRecord(prayPager.getCurrentItem());
                startRecording();
                if (mRecorder==null){
                    return;
                }
                showMode=2;
                isRecording=true;
                recordTime=0;
                bottomShow();
                break;
            // Toggles the only-other flag, which is sent as listento when the page is submitted
            // and cleared on every page change.
            case R.id.only_other:
                if (onlyOther.isSelected()){
                    onlyOther.setSelected(false);
                }else {
                    onlyOther.setSelected(true);
                }
                break;
        }
    }

    /**
     * 删除指定的位置的祷告文件
     * @param page
     */
    private void deleteGoalRecord(int page){
        File goalFile=new File(AppConstants.downloadHome+"/recorder/"+PersonPre.getUserID()+"_"+page+".mp3");
        if (goalFile.exists()){
            goalFile.delete();
        }
    }

    /**
     * The upload result arrives through the listener set in initWidget, which posts the record.
     */
    private void submitPagePray(int pageI){
        if (keyMap.containsKey(pageData.get(pageI).getPrayId())){
            imageUpLoadUtils.judgeUpLoad(getRecordFilePath(pageI),keyMap.get(pageData.get(pageI).getPrayId()),6);
        }else {
            imageUpLoadUtils.judgeUpLoad(getRecordFilePath(pageI),PersonPre.getUserID(),5);
        }
    }

    /**
     * A positive result for request code 1070 is passed on to this screen's caller and the screen
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1070&&resultCode>0){
            setResult(resultCode);
            finish();
        }
    }

    /**
     * The timer is cancelled so no further ticks touch views, and a recorder still running is
     * stopped and released.
     */
    @Override
    public void onDestroy() {
        if (timer!=null){
            timer.cancel();
            timer=null;
            mIncrementTimerTask.cancel();
            mIncrementTimerTask=null;
        }
        if (mRecorder!=null){
            stopRecording();
        }
        StarrySky.with().removePlayerEventListener("PrayRoomActivity");
        super.onDestroy();
    }

    //开始录音
    private void startRecording(){
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(getRecordFilePath(prayPager.getCurrentItem()));
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);
        try {
            mRecorder.prepare();
            mRecorder.start();
            isRecording=true;
        } catch (IOException e) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Checks only that the page's file exists, not whether it was submitted.
     */
    private boolean pageHasRecord(int page){
        return new File(AppConstants.downloadHome+"/recorder/"+PersonPre.getUserID()+"_"+page+".mp3").exists();
    }

    //结束录制，不管什么时候结束，
    private void stopRecording(){
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        recordTimeText.setText("00:00");
        isRecording=false;
    }


    /**
     * Creates the recorder directory when missing. Files are named by user id and page index, not
     * prayId, so page 2 maps to "<userId>_2.mp3".
     */
    private String getRecordFilePath(int page){
        File goalFile=new File(AppConstants.downloadHome+"/recorder");
        if (!goalFile.exists()){
            goalFile.mkdirs();
        }
        return AppConstants.downloadHome+"/recorder/"+PersonPre.getUserID()+"_"+page+".mp3";
    }

    /**
     * Removes the whole recorder directory, together with every page file in it.
     */
    private void deleteAllRecordFile(){
        File goalFile=new File(AppConstants.downloadHome+"/recorder");
        if (goalFile.exists()){
            DownloadUtils.deleteDirectory(AppConstants.downloadHome+"/recorder");
        }
    }

    /**
     * Creates one PrayRoomFragment per page with its index under "pray_page", and the page count
     * follows pageData.
     */
    private class PrayPagerAdapter extends FragmentStatePagerAdapter{

        public PrayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PrayRoomFragment fragment=new PrayRoomFragment();
            Bundle bundle=new Bundle();
            bundle.putInt("pray_page",position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageData.size();
        }

    }

    /**
     * Sets the pager's layout: it fills the width, has margins of one tenth of the screen width on
     * each side and 35 dp on top, keeps three pages cached on each side, and leaves 20 dp between
     * pages. It then fetches the room data.
     */
    private void getPrayRoom(){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight=1;
        params.setMargins(DensityUtil.getScreenWidth()/10, DensityUtil.dip2px(35),DensityUtil.getScreenWidth()/10,0);
        prayPager.setLayoutParams(params);
        prayPager.setOffscreenPageLimit(3); //左右各缓存三页
        prayPager.setPageMargin(DensityUtil.dip2px(20));
        UserHttpHelper.getInstace(this).getPrayRoomData(PersonPre.getUserID(),PersonPre.getUserToken(), new BaseHttpCallBack<PrayDataResponse>(PrayDataResponse.class,this) {
            @Override
            public void onResultSuccess(Object o, PrayDataResponse data) {
                // Both lists are cleared before refilling, so stayList keeps one entry per page,
                // each starting at 1.
                PrayRoomActivity.this.pageData.clear();
                PrayRoomActivity.this.stayList.clear();
                PrayRoomActivity.this.pageData.addAll(data.getData());

                for (int i=0;i<pageData.size();i++){
                    stayList.add(1);
                }
                // A new adapter is attached only after the data is in place, since getCount reads
                // pageData.
                prayPagerAdapter=new PrayPagerAdapter(getSupportFragmentManager());
                prayPager.setAdapter(prayPagerAdapter);
                prayPage.setText(String.format("1/%s",String.valueOf(pageData.size())));
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PrayBaseDto> getPageData() {
        return pageData;
    }

    /**
     * Returns the live list, not a copy, so changes show up in what is submitted.
     */
    public List<Integer> getStayList() {
        return stayList;
    }
}
