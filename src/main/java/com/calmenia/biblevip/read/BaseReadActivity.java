/*
 * Base activity for the reading screens. It binds to VoiceService and holds the state that
 * playback shares: the book id, the chapter position, the selected voice, the voice list and the
 * verse time track. initWidget starts the binding. Once connected, the state is taken either from
 * the service, if it is already reading a downloaded book, or from saved preferences; initReadData
 * then loads everything and the activity registers as the service's listener. Public playback
 * methods reload local data first and then forward to myBinder, so they must not run before
 * onServiceConnected. Service callbacks resync the position, save a resume record, and on chapter
 * completion may upload a daily reading card.
 */
package com.calmenia.biblevip.read;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.inter.VoiceStatueListener;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AudioTimeDto;
import com.calmenia.httplib.dto.AudiosDto;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description:阅读主activity基类 和语音服务进行绑定 与各个数据的管理
 */
public class BaseReadActivity extends BaseBibleActivity implements VoiceStatueListener {

    //音檔的阅读ID
    private String readingId;

    //选中的人声ID
    private String personReadType;
    //阅读区间开始标记
    private long startedTime;
    //正在阅读的位置
    private int readingPosition;
    //播放的阅读类型
    private int playedType;

    //是否是总结 需要动态调整阅读位置
    private boolean isNeedChangePosition;
    //章节总数
    public int allChapterNum;
    //是否是加密书籍
    private boolean encrypted;
    //阅读所在的字体
    private Typeface typeface;

    //服务连接标识
    public VoiceService.MyBinder myBinder;
    /**
     * Created in initWidget and passed to both bindService and unbindService, so the same instance
     * must be kept for the activity's lifetime.
     */
    public MyConnection connection;
    /**
     * Entry of personList whose id equals personReadType; initTrackData reads its track flag to
     * decide whether a verse time track exists.
     */
    private AudiosDto personAudioData = null;
    /**
     * Filled in place from the book summary's audios JSON; getPersonList returns this live list,
     * not a copy.
     */
    private List<AudiosDto> personList = new ArrayList<>();
    /**
     * Verse start times for the current chapter and voice, cleared and refilled in place by
     * initTrackData; playGoalPlace indexes it by verse position.
     */
    private List<AudioTimeDto> timeList = new ArrayList<>();

    //数据
    private BibleSumDto bibleSumDto;
    /**
     * Verse data for readingPosition; its cid decides whether the current section has a voice
     * recording (cid 0 has none).
     */
    private VersesDto positionData;
    private BibleReadDao bibleReadDao;

    //当前阅读章节的总时长（s）
    private int chapterTime;

    //当前章节总时长（s），播放器未取得时长时使用本地记录
    public int getChapterTime() {
        // The player duration is in milliseconds and is converted to whole seconds, e.g. 183500 ms
        // gives 183. A duration of 0 falls back to chapterTime, which initTrackData read from the
        // local database.
        return StarrySky.with().getDuration() == 0 ? chapterTime : (int) (StarrySky.with().getDuration() / 1000);
    }

    //数据转换类
    private Gson gson;

    /**
     * toString includes the instance hash, so log lines from different activity instances can be
     * told apart.
     */
    private String TAG = toString();

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        //设置亮屏
        if (PersonPre.isKeepScreenOn()) {
            // The flag is only added here and never cleared in this class, so it stays set for the
            // life of this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        gson = new Gson();
        // The voice flag set here is reset to false in onDestroy.
        ZBCache.setIsInVoice(true);
        bibleReadDao = new BibleReadDao();
        // myBinder stays null until onServiceConnected runs, so any method that calls myBinder
        // fails if it is used before the binding completes.
        connection = new MyConnection();
        //为服务绑定过程和进程上下文（上下文由活动提供）之间提供一个连接，使应用程序可以与服务通信
        bindService(new Intent(this, VoiceService.class), connection, Service.BIND_AUTO_CREATE);
        // The font comes from the book id saved in preferences, not from the readingId resolved
        // later from the service.
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
    }

    //对服务进行操作
    /**
     * 语音服务连接 做一些初始化信息的操作
     */
    private class MyConnection implements ServiceConnection {
        /**
         * Decides whose state wins. An idle service, with state at most 0 and no read position,
         * gets the saved preferences and initStartData. A busy service keeps its state only if its
         * book's db file exists under DownloadUtils.downBook; otherwise the preferences are used
         * again.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //这个是调用服务的的方法拿到对象
            myBinder = (VoiceService.MyBinder) service;
            if (myBinder.getVoiceState() <= 0 && myBinder.getReadPosition() <= -1) {
                readingId = PersonPre.getReadingBibleId();
                readingPosition = PersonPre.getReadRecord();
                personReadType = PersonPre.getPersonReadVoiceType();
                myBinder.initStartData();
            } else {
                readingId = myBinder.getReadingId();
                if (!TextUtils.isEmpty(readingId) && new File(DownloadUtils.downBook + "/" + readingId + ".db").exists()) {
                    readingPosition = myBinder.getReadPosition();
                    personReadType = myBinder.getPersonReadType();
                    // The service reports state 0 while the player is actually playing, so its
                    // state is corrected to 2 to match the player.
                    if (myBinder.getVoiceState() == 0 && StarrySky.with().isPlaying()) {
                        myBinder.setVoiceState(2);
                    }
                } else {
                    readingId = PersonPre.getReadingBibleId();
                    readingPosition = PersonPre.getReadRecord();
                    personReadType = PersonPre.getPersonReadVoiceType();
                    myBinder.initStartData();
                }
            }
            // Data is loaded before the listener is registered so that the first callbacks already
            // find bibleSumDto, positionData and the voice list set.
            initReadData();
            myBinder.setReadStatueListener(BaseReadActivity.this);
        }

        /**
         * Empty: myBinder keeps its old reference after a disconnect.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * 速度改变
     */
    public void initVoiceSpeed(int progress) {
        // Passes the new speed and the saved speed, both converted by NumSetUtils.speedChange, to
        // the service, then updates the StarrSkyTools speed.
        myBinder.changePlaySpeed(NumSetUtils.speedChange(progress), NumSetUtils.speedChange(PersonPre.getPersonSpeed()));
        StarrSkyTools.setSpeed(progress);
        StarrSkyTools.changeSpeed();
    }


    /**
     * 设置阅读的人声的列表信息
     */
    private void initBiblePersonData() {
        if (!personList.isEmpty()) {
            personList.clear();
        }
        // If the JSON fails to parse, the exception is printed and personList stays empty, which
        // leaves personReadType and personAudioData unchanged below.
        try {
            personList.addAll(Arrays.asList(gson.fromJson(bibleSumDto.getAudios(), AudiosDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //当前阅读人声不存在 切换
        if (!personList.isEmpty() && (TextUtils.isEmpty(personReadType) || !bibleSumDto.getAudios().contains("\"" + personReadType + "\""))) {
            // Falls back to the first voice when none is saved or the saved id is not found quoted
            // in the audios JSON. For example, audios with id "a1" and a saved "b2" switch to
            // "a1", which is persisted and sent to the service.
            personReadType = personList.get(0).getId();
            PersonPre.savePersonReadType(personReadType);
            myBinder.setPersonType(personReadType);
        }
        //设置当前的人声
        getPersonAudioInfo();
    }

    /**
     * 设置当前人声信息
     */
    private void getPersonAudioInfo() {
        // The last entry whose id matches wins. If the list is not empty but nothing matches,
        // personAudioData keeps its previous value.
        if (personList.isEmpty()) {
            personAudioData = null;
        }
        for (int i = 0; i < personList.size(); i++) {
            if (personList.get(i).getId().equals(personReadType)) {
                personAudioData = personList.get(i);
            }
        }
    }

    /**
     * 上一章
     *
     * @param readingPosition
     * @return
     */
    public int getLastNum(int readingPosition) {
        // Position mapping only applies when summaries shift positions (isNeedChangePosition);
        // otherwise the position is returned unchanged. getBeforeNum follows the same rule.
        return isNeedChangePosition ? NumSetUtils.getLastNum(readingPosition) : readingPosition;
    }

    /**
     * 下一章
     *
     * @param readingPosition
     * @return
     */
    public int getBeforeNum(int readingPosition) {
        return isNeedChangePosition ? NumSetUtils.getBeforeNum(readingPosition) : readingPosition;
    }

    /**
     * 是否是人声播放
     *
     * @return
     */
    public boolean judgeReadMode() {
        // With the saved mode set to AI, the result is the negation of JudgeUtils.isInLanguage for
        // the book's language. In voice mode it is true only when the book has audio and the
        // current section's cid is non-zero.
        if (!PersonPre.getReadingMode()) {
            return !JudgeUtils.isInLanguage(bibleSumDto.getLanguage());
        } else {
            if (bibleSumDto.getHasAudio() == 0) {
                //此书籍没有人声
                return false;
            }
            //判断此段落是否有人声
            return positionData.getCid() != 0;
        }
    }

    /**
     * 是否有人声播放
     *
     * @return
     */
    public boolean judgeHasReadMode() {
        // Same test as the voice-mode branch of judgeReadMode, but applied regardless of the saved
        // reading mode.
        if (bibleSumDto.getHasAudio() == 0) {
            //此书籍没有人声
            return false;
        }
        //判断此段落是否有人声
        return positionData.getCid() != 0;
    }

    /**
     * 开始阅读
     */
    public void play(int position) {
        // Asking for the position that is already active while the service state is above 0 does
        // nothing, so a tap on the current chapter does not restart it.
        if (this.readingPosition == position && myBinder.getVoiceState() > 0) {
            return;
        }
        // Checked against positionData of the position being left, because positionData is
        // replaced only a few lines below.
        if (positionData.getCid() == 0 && PersonPre.getReadingMode()) {
            myBinder.stopAi();
        }
        // Clears the resume record; onReadTime writes a new one once the service reports progress.
        PersonPre.saveLastReadRecord("");
        readingPosition = position;
        // Position data and the track are reloaded before myBinder.play so that timeList and
        // personAudioData match the new chapter when playback callbacks arrive.
        positionData = bibleReadDao.getPositionData(readingId, position);
        initTrackData();
        //调用service 服务的开始playMusic
        myBinder.play(readingPosition);
        if (judgeReadMode()) {

            // The dialog is closed by onPrepared or onReadTime; cancelling it only closes the
            // dialog and does not stop playback.
            showProgress(getString(R.string.loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * 开始阅读
     */
    public void play(int position, int time) {
        // Same flow as play(int), plus a start time handed to the service before playback begins.
        if (this.readingPosition == position && myBinder.getVoiceState() > 0) {
            return;
        }
        if (positionData.getCid() == 0 && PersonPre.getReadingMode()) {
            myBinder.stopAi();
        }
        PersonPre.saveLastReadRecord("");
        readingPosition = position;
        positionData = bibleReadDao.getPositionData(readingId, position);
        initTrackData();
        // Must be set before myBinder.play so that the service can use the cached time for this
        // start.
        myBinder.setCachePlayTime(time);
        //调用service 服务的开始playMusic
        myBinder.play(readingPosition);
        if (judgeReadMode()) {
            showProgress(getString(R.string.loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
    }


    /**
     * 转换到AI阅读
     */
    public void goToAIRead() {
        // The mode is saved first so that judgeReadMode and the service see AI mode when the same
        // position is replayed.
        Log.e("ReadDebug"," BaseReadActivity goToAIRead");
        PersonPre.saveReadingMode(false);
        myBinder.stop(false);
        myBinder.play(readingPosition);
    }

    /**
     * 转换到真人阅读
     */
    public void goToPersonRead() {
        // If no voice has been chosen yet, one is picked from the book's list and sent through
        // changeReadType; otherwise the current position is simply replayed in voice mode.
        PersonPre.saveReadingMode(true);
        myBinder.stopAi();
        if (TextUtils.isEmpty(personReadType)) {
            initBiblePersonData();
            myBinder.changeReadType(personReadType);
        } else {
            myBinder.play(readingPosition);
        }
    }

    /**
     * 判断当前阅读的模式和对阅读的书不是同一本书的切换设置
     * 设置听经的名称信息以及阅读内容的游标信息
     *
     * @param bibleId 阅读书籍的ID
     * @param position   阅读的章节位置
     */
    public void changeVoiceBible(String bibleId, int position) {
        // Repeats the loading sequence of initReadData for the given book and position, then tells
        // the service about the new book and voice.
        readingId = bibleId;
        readingPosition = position;
        bibleSumDto = bibleReadDao.getBibleSum(readingId);
        isNeedChangePosition = !PersonPre.getIntroVisible() && bibleSumDto.getHasSum() > 0;
        // With isNeedChangePosition set, 66 is subtracted from the summary's chapter count, e.g.
        // 1255 becomes 1189; otherwise 1255 is used as is.
        allChapterNum = bibleSumDto.getChapterNum() - (isNeedChangePosition ? 66 : 0);
        positionData = bibleReadDao.getPositionData(readingId, readingPosition);
        initBiblePersonData();
        initTrackData();
        myBinder.changeReadId(readingId, personReadType);
    }

    //切换人声
    public void changeReadType(String personType) {
        // The new id must belong to personList for personAudioData to change; otherwise the
        // previous voice entry stays and the track is loaded for that entry's flag.
        personReadType = personType;
        getPersonAudioInfo();
        initTrackData();
        myBinder.setPersonReadType(personReadType);
    }

    /**
     * 设置同步读view的数据源
     */
    private void initTrackData() {
        // The list is always cleared first, so a voice without a track (has_track not 1) leaves it
        // empty. chapterTime is only updated when a track exists and otherwise keeps its last
        // value.
        if (!timeList.isEmpty()) {
            timeList.clear();
        }
        if (personAudioData != null && personAudioData.getHas_track() == 1) {
            try {
                // Depends on personAudioData and personReadType being set first, which is why
                // callers run initBiblePersonData or getPersonAudioInfo before this.
                timeList.addAll(Arrays.asList(gson.fromJson(bibleReadDao.getReadVerse(readingId, personReadType, readingPosition), AudioTimeDto[].class)));
                chapterTime = bibleReadDao.getReadTime(readingId, personReadType, readingPosition);
            } catch (Exception e) {
                Log.e(TAG, "initTrackData: "+e.getMessage() );
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始阅读 设置初始化信息
     */
    public void initReadData() {
        // isNeedChangePosition is true only when the intro is hidden in preferences and the book
        // has summaries (getHasSum above 0).
        bibleSumDto = bibleReadDao.getBibleSum(readingId);
        isNeedChangePosition = !PersonPre.getIntroVisible() && bibleSumDto.getHasSum() > 0;
        allChapterNum = bibleSumDto.getChapterNum() - (isNeedChangePosition ? 66 : 0);
        positionData = bibleReadDao.getPositionData(readingId, readingPosition);
        initBiblePersonData();
        initTrackData();
    }

    /**
     * 对阅读题目的设置
     *
     * @param position
     * @return
     */
    public String chapterName(int position) {
        // Position 0 is labelled as the introduction; any other position is formatted into the
        // chapter-name string, e.g. 3.
        if (position == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, position);
    }

    /**
     * 设置循环模式
     *
     * @param pos
     */
    public void changeLoop(int pos) {

        //是否人声
        if (judgeReadMode()) {
            //循环模式未变化时不处理
            if (PersonPre.getPersonReadLoop() == pos) {
                return;
            }

            // The old mode is read before it is overwritten. Leaving mode 2 calls upToAll and
            // entering mode 2 calls upToBook; then the current track is replayed by its id, e.g.
            // voice "v1" at position 12 gives "v1%12".
            int beforePlayMode = PersonPre.getPersonReadLoop();
            PersonPre.savePersonReadLoop(pos);
            if (beforePlayMode == 2) {
                myBinder.upToAll();
            }
            if (pos == 2) {
                myBinder.upToBook();
            }
            StarrySky.with().playMusicById(personReadType + "%" + readingPosition);

            // Mode 1 sets repeat mode 200; every other mode sets 100.
            if (pos == 1) {
                StarrySky.with().setRepeatMode(200, true);
            } else {
                StarrySky.with().setRepeatMode(100, true);
            }


        } else {
            //循环模式未变化时不处理
            if (pos == PersonPre.getAltoReadLoop()) {
                // In AI mode, only a change away from a saved value of 0 calls
                // setIsVerseReturn(true) before the new value is saved.
                return;
            }
            if (PersonPre.getAltoReadLoop() == 0) {
                myBinder.setIsVerseReturn(true);
            }
            PersonPre.saveAltoReadLoop(pos);
        }
    }

    /**
     * 跳转到指定节  人声：按时间轴跳转 AI：交给服务处理
     *
     * @param pos
     */
    public void playGoalPlace(int pos) {
        // Voice mode seeks to the verse's start time in seconds times 1000, e.g. a start of 42
        // gives 42000 ms. An empty track or an index at or past its size returns without seeking.
        if (judgeReadMode()) {
            if (timeList.isEmpty()) {
                return;
            }
            if (timeList.size() <= pos) {
                return;
            }
            //跳转到该节开始的位置，第一个参数是毫秒值，第二个参数
            //代表是否使也支持本地，true为播放本地或url,false只有设置为播放url才会跳转成功
            StarrySky.with().seekTo(timeList.get(pos).getStart() * 1000, true);
        } else {
            // AI mode leaves the verse jump entirely to the service.
            myBinder.playAIGoalPlace(pos);
        }
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    /**
     * Returns the live list that initBiblePersonData refills in place. setPersonList replaces the
     * reference that later refills use.
     */
    public List<AudiosDto> getPersonList() {
        return personList;
    }

    public void setPersonList(List<AudiosDto> personList) {
        this.personList = personList;
    }

    public int getPlayedType() {
        return playedType;
    }

    public String getReadingId() {
        return readingId;
    }

    public void setReadingId(String readingId) {
        this.readingId = readingId;
    }

    public void setReadingPosition(int readingPosition) {
        this.readingPosition = readingPosition;
    }

    public BibleSumDto getBibleSumDto() {
        return bibleSumDto;
    }

    public VersesDto getPositionData() {
        return positionData;
    }


    public int getReadingPosition() {
        return readingPosition;
    }

    public AudiosDto getPersonAudioData() {
        return personAudioData;
    }

    public String getPersonReadType() {
        return personReadType;
    }


    /**
     * Live list; its contents change whenever initTrackData runs.
     */
    public List<AudioTimeDto> getTimeList() {
        return timeList;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Only stored and returned here; nothing in this class sets or reads it otherwise.
     */
    public long getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(long setTime) {
        startedTime = setTime;
    }

    @Override
    protected void onDestroy() {
        // Unbinds with the same connection instance that was bound in initWidget and resets the
        // voice flag before the base class is torn down.
        unbindService(connection);
        ZBCache.setIsInVoice(false);
        super.onDestroy();
    }

    /**
     * No action here for state, buffer or read-complete callbacks.
     */
    @Override
    public void onReadStateChange(int state) {
    }

    @Override
    public void onReadBuffer(int percent) {
    }

    @Override
    public void onReadComplete() {
    }

    /**
     * 播放完成
     */
    @Override
    public void onComplete() {
        //同步服务中当前的阅读位置
        readingPosition = myBinder.getReadPosition();
        // Resyncs with the service first, because playback may have moved on to another chapter on
        // its own.
        positionData = bibleReadDao.getPositionData(readingId, readingPosition);

        //判断用户有没有登录以及是否开启打卡
        if (TextUtils.isEmpty(PersonPre.getUserID()) || !PersonPre.getCardMode() || !PersonPre.getVoiceToNext()) {
            return;
        }
        //判断是不是引言
        if (positionData.getCid() == 0) {
            // Sections with cid 0 never produce a reading card.
            return;
        }
        dateListen(positionData.getBid(), positionData.getCid());
    }

    /**
     * 阅读时长
     *
     * @param time
     */
    @Override
    public void onReadTime(final int time) {
        // Nothing is saved while the service state is 3 or the time is 0. Voice mode stores
        // milliseconds, e.g. 95 becomes "id%12%95000"; AI mode stores the value unchanged.
        if (myBinder.getVoiceState() != 3 && time != 0) {
            if (judgeReadMode()) {
                PersonPre.saveLastReadRecord(readingId + "%" + readingPosition + "%" + time * 1000);
            } else {
                PersonPre.saveLastReadRecord(readingId + "%" + readingPosition + "%" + time);
            }
        }
        // Posted to the UI thread so the dialog is closed safely whatever thread the service calls
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    @Override
    public void onPageChange() {
        // The service has moved to another position, so position data and the verse track are
        // reloaded to match it.
        readingPosition = myBinder.getReadPosition();
        positionData = bibleReadDao.getPositionData(readingId, readingPosition);
        initTrackData();
    }

    @Override
    public void onPrepared() {
        dismissProgress();
    }

    /**
     * 阅读经文后上传阅读卡
     *
     * @param bid 书卷ID
     * @param cid 章节Id
     */
    private void dateListen(int bid, int cid) {
        // Uploads at most one card per chapter per day, using the key bid%cid%day kept in
        // PersonalPre. The key is added only after the server returns data 1, so a failed request
        // is tried again on a later completion.
        long createdAt = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bid + "%" + cid + "%" + createdAt)) {
            //已上传不在上传
            return;
        }
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(),
                PersonPre.getUserID() + String.valueOf(createdAt), createdAt, positionData.getBid(), positionData.getCid(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object mark, CommonResponse o) {
                        // On success the last card is recorded, the day key is stored and a "note"
                        // event is posted through EventBus.
                        if (o.getData() == 1) {
                            PersonalPre.saveBibleCardLast(bid + "%" + cid);
                            PersonalPre.addBibleCard(bid + "%" + cid + "%" + createdAt);
                            EventBus.getDefault().post(new MessageEvent("note"));
                        }
                    }

                    @Override
                    public void onResultFail(Object mark, CommonResponse o) {

                    }

                    @Override
                    public void onError(Throwable e, boolean isFail) {

                    }
                });
    }
}
