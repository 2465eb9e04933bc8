/*
 * Plays Bible audio as an Android service in two modes: recorded narration through the StarrySky
 * player, and verse-by-verse text-to-speech through AiSpeakUtil. Bound clients drive it through
 * MyBinder. Its changeVoiceId must run first, loading voiceData, the catalog lists and the song
 * list; only then do play, next, previous and mode switches work. Player and speech callbacks then
 * move playBook and playChapter, save progress to VoiceRecordDao, and push state out through
 * setState, EventBus, the VoiceReadListener, widget broadcasts and a notification. The service
 * also runs a countdown timer, a chapter-count limit, queued chapter downloads with a polling
 * progress notification, and a daily listened-chapter record.
 */
package com.calmenia.biblevip.read;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.utils.TimerTaskManager;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerListener;
import com.calmenia.biblevip.home.widget.ReadContentWidget;
import com.calmenia.biblevip.home.widget.ReadSingleLineWidget;
import com.calmenia.biblevip.home.widget.ReadWidget;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.OfflineResource;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceFollowDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceFollowDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VoiceReadService extends Service {

    /**
     * Channel id of the download progress notification built in upDownNotify; that notification is
     * posted under id 1001, separate from the playback notification id 2.
     */
    private static final String NOTIFICATION_ID = "13086";
    /**
     * The one binder instance: onBind hands it to every client, and the service itself calls it
     * from setState, start commands and EventBus events, so binder methods run on whichever thread
     * calls them.
     */
    private MyBinder myBinder = new MyBinder();
    /**
     * Shared speech engine from AiSpeakUtil.getInstance(), assigned in initAiSet during onCreate;
     * playAi uses it without a null check, while the pause paths check it and either return or
     * initialise it again.
     */
    private AiSpeakUtil mSpeechSynthesizer;
    /**
     * Catalog of the loaded voice version, rebuilt by changeVoiceId. Entries are read at index
     * playBook - 1, so book id 3 is looked up in the third entry; most lookups guard or catch the
     * out-of-range case.
     */
    private List<VoiceCatalogBookDto> dataCatalogList = new ArrayList<>();
    /**
     * Flat list of "bookId-chapterId" keys, one per catalog chapter in catalog order, e.g. "1-1",
     * "1-2", "2-0". Next, previous and end-of-chapter moves find the current key with indexOf and
     * step one slot, so this order is the playback order.
     */
    private List<String> cataGoalList = new ArrayList<>();
    /**
     * Current book and chapter for both engines; set by every play path and by onMusicSwitch from
     * the song's genre and albumId, and set to -1 by changToStop.
     */
    private int playBook;
    private int playChapter;
    //0 未播放 2 播放中 3 暂停
    private int playState = 0;
    /**
     * Loaded voice version; null means nothing is loaded. Most callbacks return early on null, and
     * natural stop, quitAllRead and closeNotify clear it, which sends a later widget click through
     * the restore path in onStartCommand.
     */
    private VoiceListItemDto voiceData;
    /**
     * Summary of the text edition matching voiceData.getTid(); getAESText reads its encryption
     * flag.
     */
    private BibleSumDto bibleSumDto;
    private VoiceFollowDao voiceFollowDao;
    private BibleReadDao bibleReadDao;
    private VoiceReadListener voiceReadListener;
    private NotificationManager notificationManager;
    /**
     * Narration playlist, one SongInfo per catalog chapter, built by initBibleSongList. Song ids
     * take the form "voiceId%book%chapter", genre holds the book id and albumId the chapter id,
     * which is how onMusicSwitch and the per-book filters recover the position.
     */
    private List<SongInfo> personVoiceData = new ArrayList<>();
    /**
     * Filled by initBibleSongList with the same "book-chapter" keys as cataGoalList, in the same
     * order.
     */
    private List<String> bibleTagList = new ArrayList<>();
    /**
     * Runs the progress runnable set in onCreate once per second, starting at the first
     * onPlayerStart.
     */
    private TimerTaskManager timerTaskManager;
    /**
     * Speech units for the current chapter. Each utterance id is the verse index as a string, so
     * the listener's onStart parses it straight back into aiReadedPosition, and subList(n, size)
     * resumes from verse n.
     */
    private List<SpeechSynthesizeBag> bags = new ArrayList<>();
    /**
     * True while text-to-speech is the active engine; decides which engine play, pause, timers and
     * stop callbacks act on. changeVoiceId sets it from voiceData.getHasPeo().
     */
    private boolean isAiRead = false;
    OnAudioPlayerListener playerListener;
    /**
     * Pending seek in milliseconds for narration; onPlayerStart seeks to it once and puts it back
     * to -1, so a value above zero applies to the next start only.
     */
    private long goalTime = -1L;
    /**
     * Key "voiceId%book%chapter" of the follow-along data cached in MyBinder, so getPersonRead
     * decrypts and parses again only after the position changes.
     */
    private String followId = "";
    Context context;
    /**
     * Keeps the once-per-second progress task from being started twice; it is never reset.
     */
    private boolean isStart;
    /**
     * Set right before a stopMusic call the service makes itself; onPlayerStop drops exactly one
     * stop while it is true and then clears it.
     */
    private boolean isUserStop;//手动停止  listener无法监听此停止

    /**
     * 定时
     */
    private int surplusChapter = -1;//剩余定章数，-1 表示未定章
    /**
     * Used by unWidget to push partial RemoteViews updates to the widget ids it looks up.
     */
    AppWidgetManager appWidgetManager;
    private Gson gson;

    /**
     * Index in bags of the utterance being spoken, written by the speech listener's onStart. -1
     * means speech was stopped, which getNowAiRead treats as nothing to show.
     */
    private int aiReadedPosition; // 记录已读
    /**
     * Utterance id of the current verse as reported by onStart, handed back to the engine's pause
     * call.
     */
    private String aiReadId;
    /**
     * One-shot flag set by the client: in read-loop settings other than 0 the next onDone restarts
     * batch speaking from the finished utterance instead of running the end-of-chapter logic, then
     * clears the flag.
     */
    private boolean isVerseReturn;
    /**
     * Snapshot of where the chapter count was last taken; surplusChange treats an empty surCacheT
     * as not yet recorded and only records on that switch.
     */
    private int surCacheBook;
    private int surCacheChapter;
    private String surCacheT;

    private boolean hasStopOut = false;//是否被手动退出了,重新播放的时候用来重新设置监听

    /**
     * 下载控制
     */
    Map<String, Map<Integer, String>> loadingAllMap;
    Map<String, Map<Integer, List<Integer>>> loadAllMap;
    /**
     * Cancel handles of downloads started by loadVoice; doDown cancels and clears them all before
     * walking the queue again, so a second doDown restarts requests rather than doubling them.
     */
    List<Cancelable> loadCallback = new ArrayList<>();
    /**
     * 下载相关实体数据
     */
    List<String> downUrlList;
    /**
     * Set by addDownData to downUrlList.size() and compared by the polling handler with the number
     * of chapter files found on disk.
     */
    int allSize;//下载总数
    /**
     * Remaining countdown in milliseconds, lowered by 1000 on each timer tick and zeroed by
     * cancelCutTime.
     */
    long timeNum;
    /**
     * Countdown handler, created on the first setStartTime call and reused afterwards.
     */
    Handler handler;
    /**
     * True when no download poll is running; initNotifyShow() sets it false before starting one,
     * so repeated calls during a batch start only a single poll.
     */
    boolean noTime = true;


    /**
     * Creates the DAO on first use and reuses it for every later call.
     */
    public BibleReadDao getBibleReadDao() {
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    /**
     * Same lazy creation for the follow-along DAO used by getPersonRead.
     */
    public VoiceFollowDao getVoiceFollowDao() {
        if (voiceFollowDao == null) {
            voiceFollowDao = new VoiceFollowDao();
        }
        return voiceFollowDao;
    }

    /**
     * 小组件 数据传输
     */


    private void sendDataToWidget(String data, String title, int choose, boolean read) {
        // Sends playback info to each widget type whose static mode is above -1. data is
        // "tid%book%chapter", title is "book chapter%version", and choose is a verse index or -1.
        // When both strings are present and either exceeds 1000 characters, the call returns
        // without sending anything, state included.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(title)) {
            if (data.length() > 1000 || title.length() > 1000) {//超出广播传输大小就不传输
                return;
            }
        }

        //单纯更新状态
        if (ReadWidget.mode > -1) {
            // This widget type gets only the title and the playing flag, not data or choose.
            Intent intent = new Intent();
            intent.setClass(this, ReadWidget.class);
            intent.setAction("com.zn.bible.DATA.SEND");
            intent.putExtra("com.zn.bible.voice.title", title);
            intent.putExtra("com.zn.bible.voice.read", read);
            sendBroadcast(intent);
        }

        // The content and single-line widgets receive the full payload through explicit broadcasts
        // with the same DATA.SEND action.
        if (ReadContentWidget.mode > -1) {
            sendToContent(data, title, choose, read);
        }

        if (ReadSingleLineWidget.mode > -1) {
            sendDataToSingle(data, title, choose, read);
        }
    }

    /**
     * Explicit broadcast to ReadContentWidget carrying all four extras.
     */
    private void sendToContent(String data, String title, int choose, boolean read) {
        Intent intent = new Intent();
        intent.setClass(this, ReadContentWidget.class);
        intent.setAction("com.zn.bible.DATA.SEND");
        intent.putExtra("com.zn.bible.voice.data", data);
        intent.putExtra("com.zn.bible.voice.title", title);
        intent.putExtra("com.zn.bible.voice.choose", choose);
        intent.putExtra("com.zn.bible.voice.read", read);
        sendBroadcast(intent);
    }

    /**
     * Same payload as sendToContent, aimed at ReadSingleLineWidget.
     */
    private void sendDataToSingle(String data, String title, int choose, boolean read) {
        Intent intent = new Intent();
        intent.setClass(this, ReadSingleLineWidget.class);
        intent.setAction("com.zn.bible.DATA.SEND");
        intent.putExtra("com.zn.bible.voice.title", title);
        intent.putExtra("com.zn.bible.voice.data", data);
        intent.putExtra("com.zn.bible.voice.read", read);
        intent.putExtra("com.zn.bible.voice.choose", choose);
        sendBroadcast(intent);
    }

    /**
     * State-only update: the null strings pass the size check because TextUtils.isEmpty treats
     * null as empty, and choose is -1.
     */
    private void sendDataToWidget(boolean read) {
        sendDataToWidget(null, null, -1, read);
    }

    /**
     * 状态改变一条龙
     *
     * @param state
     */
    public void setState(int state) {
        // Only writer of playState. Entering 0 also ends the countdown and the chapter count, and
        // cancelCutTime pauses the player if it is still playing. Widgets see playing only for
        // state 2; every change is also posted as voice_state_has_change with the state as text.
        playState = state;
        if (state == 0) {
            myBinder.cancelCutTime();
            myBinder.cancelChapter();
        }
        if (state == 2) {
            sendDataToWidget(true);
        } else {
            sendDataToWidget(false);
        }
        EventBus.getDefault().post(new MessageEvent("voice_state_has_change", String.valueOf(state)));
    }

    /**
     * Counts narration chapter switches against surplusChapter. Example: the count is set to 2
     * while chapter A plays, so surCacheT is already filled; the switch to B leaves 1, the switch
     * to C leaves 0, and the switch to D pauses the player and turns the count off.
     */
    private void surplusChange() {

        // -1 means no chapter count is active.
        if (surplusChapter == -1) return;
        if (voiceData == null) return;

        // Count set while nothing was loaded: this switch only records the position and does not
        // use up a chapter.
        if (TextUtils.isEmpty(surCacheT)) {
            surCacheT = voiceData.getAid();
            surCacheChapter = playChapter;
            surCacheBook = playBook;
        } else {
            // Pauses rather than stops, so voiceData and the playlist stay loaded and playPause
            // can resume.
            if (surplusChapter <= 0) {//播完了
                StarrySky.with().pauseMusic();
                surplusChapter = -1;
                if (voiceReadListener != null) {
                    voiceReadListener.onCutTime(-1L);
                }
                return;
            }

            surplusChapter--;
            surCacheT = voiceData.getAid();
            surCacheChapter = playChapter;
            surCacheBook = playBook;
            if (voiceReadListener != null) {
                voiceReadListener.onCutTime(-1L);
            }
        }
    }

    @Override
    public void onCreate() {
        // Builds helpers, registers for EventBus events, defines the narration listener that
        // playPerson attaches to StarrySky, sets the once-per-second progress task, prepares the
        // speech engine and asks every widget to refresh. No playback starts here.
        super.onCreate();

        gson = new Gson();
        context = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        timerTaskManager = new TimerTaskManager();
        appWidgetManager = AppWidgetManager.getInstance(context);


        /**
         * 下载控制
         */
        loadAllMap = new HashMap<>();
        downUrlList = new ArrayList<>();
        loadingAllMap = new HashMap<>();
        // Paired with the unregister in onDestroy; events arrive in Event.
        EventBus.getDefault().register(this);

        // Attached under the key of this class's simple name; playPerson and changePlaySpeed
        // remove that key before adding it again, so only one copy is registered.
        playerListener = new OnAudioPlayerListener() {

            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                // Fires when StarrySky moves to another song, including automatic advance through
                // the list.
                Log.e("wu", "voiceReadService onMusicSwitch");
                if (songInfo == null) return;
                // Genre and albumId must be the book and chapter numbers that initBibleSongList
                // stored. TextUtils.isDigitsOnly returns true for an empty string, so emptiness is
                // checked separately before parsing.
                if (!TextUtils.isDigitsOnly(songInfo.getGenre()) || !TextUtils.isDigitsOnly(songInfo.getAlbumId())
                        || TextUtils.isEmpty(songInfo.getGenre()) || TextUtils.isEmpty(songInfo.getAlbumId())) {
                    return;
                }
                if (voiceData == null) return;
                playBook = Integer.parseInt(songInfo.getGenre());
                playChapter = Integer.parseInt(songInfo.getAlbumId());
                // The position above is already updated even when the catalog is empty; only the
                // notifications below are skipped.
                if (dataCatalogList.isEmpty()) return;
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "start"));
                String bookName = "";
                try {
                    // An out-of-range book leaves the name empty instead of ending the callback.
                    bookName = dataCatalogList.get(playBook - 1).getN();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Widget payload, e.g. tid T, book 2, chapter 5 gives data "T%2%5" and title
                // "<name> <chapter text>%<version name>", with verse choice 0.
                sendDataToWidget(voiceData.getTid() + "%" + playBook + "%" + playChapter, bookName + " " + chapterName(playChapter) + "%" + voiceData.getTnm(), 0, true);
                if (voiceReadListener != null) {
                    voiceReadListener.onPageChange();
                }
                // Runs last, so the widget and listener already show the new chapter even when the
                // count pauses playback here.
                surplusChange();
            }

            @Override
            public void onPlayerStart() {
                // Stray starts with no voice loaded never reach setState(2).
                if (voiceData == null) return;
                setState(2);
                // The progress task starts on the first start only and then keeps running for the
                // service's life; it filters paused and empty states itself.
                if (!isStart) {
                    timerTaskManager.startToUpdateProgress(1000L);
                    isStart = true;
                }
                // Applies a seek queued by playWithTime or changePlaySpeed. Example: goalTime
                // 45000 seeks to 45 s, reports 45 to the listener, then goes back to -1 so later
                // starts play from the beginning.
                if (goalTime > 0) {
                    StarrySky.with().seekTo(goalTime, true);
                    if (voiceReadListener != null) {
                        voiceReadListener.onReadTime((int) (goalTime / 1000));
                    }
                    goalTime = -1L;
                }
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));

                String bookName = "";
                try {
                    bookName = dataCatalogList.get(playBook - 1).getN();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendDataToWidget(voiceData.getTid() + "%" + playBook + "%" + playChapter, bookName + " " + chapterName(playChapter) + "%" + voiceData.getTnm(), 0, true);

                if (voiceReadListener != null) {
                    voiceReadListener.onReadStateChange(playState);
                }
            }

            @Override
            public void onPlayerPause() {
                // Sets state 3, then tells the fragment and listener; timers are left running on
                // pause.
                setState(3);
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
                if (voiceReadListener != null) {
                    voiceReadListener.onReadStateChange(playState);
                }
            }

            @Override
            public void onPlayerStop() {
                //点击停止和自身停止都会执行
                if (isUserStop) {
                    // Stops requested by the service set isUserStop first, so this one callback is
                    // dropped and the flag is cleared for the next natural stop.
                    isUserStop = false;
                    return;
                }
                // playAi and changePlayMode stop the player while switching to speech; returning
                // here keeps the state and voiceData for the speech engine.
                if (isAiRead) return;//不能写在外面这样关掉了  别人就不能Ai了
                setState(0);
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
                if (voiceReadListener != null) {
                    voiceReadListener.onReadStateChange(playState);
                }
                // Clearing voiceData makes a later widget click take the restore path in
                // onStartCommand.
                voiceData = null;
            }

            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                // Read-loop setting 1 repeats one song without a switch callback, so surplusChange
                // does not run; while a chapter count is set the cached book and chapter are
                // zeroed.
                if (PersonPre.getPersonReadLoop() == 1) {
                    //单曲循环不会触发列表切换
                    if (surplusChapter >= 0) {
                        surCacheBook = 0;
                        surCacheChapter = 0;
                    }
                }

                /**
                 * 卡片解析
                 */
                if (playBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                    // Records the finished chapter as listened today when a user is logged in and
                    // both preferences are on; dateListen skips pairs already recorded for the
                    // day.
                    if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                        dateListen(playBook, playChapter);
                    }
                }
            }
        };
        // Every second while a playlist exists, a voice is loaded and the player is not paused:
        // clamps the book, saves a progress record, and for narration also posts the playing
        // second, highlights the follow-along verse on the widgets and tells the listener.
        timerTaskManager.setUpdateProgressTask(new Runnable() {
            @Override
            public void run() {
                if (StarrySky.with().getPlayList().size() > 0) {
                    if (voiceData == null) return;
                    if (dataCatalogList.isEmpty()) return;
                    if (StarrySky.with().isPaused()) return;
                    if (playBook < 1) return;
                    // Guards the playBook - 1 index below; a book past the end is pinned to the
                    // last entry.
                    if (playBook > dataCatalogList.size()) {
                        playBook = dataCatalogList.size();
                    }
                    String bookName = "", bookMark = "";
                    try {
                        bookName = dataCatalogList.get(playBook - 1).getN();
                        bookMark = dataCatalogList.get(playBook - 1).getM();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Narration record: allTime is the track duration and listenTime the position,
                    // both in milliseconds. Speech records store a verse count instead, which
                    // onStartCommand tells apart with its allTime > 1000 test.
                    VoiceRecordSaveDto saveDto = new VoiceRecordSaveDto();
                    saveDto.setAllTime(StarrySky.with().getDuration());
                    saveDto.setListenTime(StarrySky.with().getPlayingPosition());
                    saveDto.setV(voiceData.getId());
                    saveDto.sethId(voiceData.getTid());
                    saveDto.setH(voiceData.getTnm());

                    saveDto.setB(playBook);
                    saveDto.setBn(bookName);
                    saveDto.setBm(bookMark);

                    saveDto.setC(playChapter);
                    saveDto.setRecordTime(System.currentTimeMillis());

                    if (!Tools.isVoiceReadService1000()) {
                        Logger.d("VoiceReadService", "saveOrUpdate");
                        VoiceRecordDao.getInstance(VoiceReadService.this).saveOrUpdate(saveDto);
                    }

                    // Position reporting here is for narration only; speech progress is reported
                    // from the utterance listener.
                    if (!isAiRead) {
                        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "progress", (int) StarrySky.with().getPlayingPosition() / 1000));

                        //广播传输进度
                        int personId = myBinder.getPersonRead((int) (StarrySky.with().getPlayingPosition() / 1000));

                        // getPersonRead gives a verse id, -1 with no follow data or -2 with no
                        // match; one is subtracted for the widget, so verse id 5 highlights choice
                        // 4.
                        sendDataToWidget(null, null, personId - 1, playState == 2);

                        if (voiceReadListener != null) {
                            voiceReadListener.onReadTime((int) StarrySky.with().getPlayingPosition() / 1000);
                        }
                    }
                }
            }
        });
        // initAiSet registers the speech listener before any binder call can use the engine.
        initAiSet();
        upWidget();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Marks the widgets as not playing once the last client unbinds; playback itself keeps
        // running.
        sendDataToWidget(false);
        return super.onUnbind(intent);
    }

    /**
     * Asks each of the three widget providers to refresh with the DATA.update action; called once
     * when the service is created.
     */
    private void upWidget() {
        Intent intent = new Intent();
        intent.setClass(this, ReadWidget.class);
        intent.setAction("com.zn.bible.DATA.update");
        sendBroadcast(intent);

        Intent contentWidgetIntent = new Intent();
        contentWidgetIntent.setClass(this, ReadContentWidget.class);
        contentWidgetIntent.setAction("com.zn.bible.DATA.update");
        sendBroadcast(contentWidgetIntent);

        Intent singleLineWidgetIntent = new Intent();
        singleLineWidgetIntent.setClass(this, ReadSingleLineWidget.class);
        singleLineWidgetIntent.setAction("com.zn.bible.DATA.update");
        sendBroadcast(singleLineWidgetIntent);
    }

    /**
     * On Android 8.0 and later, enters the foreground with a minimal notification (id 4, channel
     * "2") titled in the user's language, then leaves the foreground and removes it one second
     * later. Below 8.0 nothing happens.
     */
    private void initStart() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int personLang = PersonPre.getSystemLanguage();
            String title;
            String channel;
            if (Objects.equals(LanguageType.CHINESE_TRADITIONAL.code(), personLang)) {
                title = "正在啟動中...";
                channel = "主內聖經";
            } else if (Objects.equals(LanguageType.ENGLISH.code(), personLang)) {
                title = "Loading...";
                channel = "BiblePro";
            } else if (Objects.equals(LanguageType.BURMESE.code(), personLang)) {
                title = "တင်နေသည်...";
                channel = "BiblePro";
            } else if (Objects.equals(LanguageType.THAI.code(), personLang)) {
                title = "กำลังเริ่มต้น...";
                channel = "BiblePro";
            } else {
                title = "正在启动中...";
                channel = "主内圣经";
            }
            // IMPORTANCE_NONE means the system does not show notifications posted to this channel.
            NotificationChannel chan = new NotificationChannel("2", channel, NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(chan);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "2");
            builder.setSmallIcon(R.mipmap.logo);
            builder.setContentTitle(title);
            startForeground(4, builder.build());
            // Leaves the foreground and removes the notification one second after the start
            // command.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Stops EventBus delivery before the service goes away, matching the register in onCreate.
        EventBus.getDefault().unregister(this);
        timerTaskManager.removeUpdateProgressTask();
        StarrySky.with().removePlayerEventListener(VoiceReadService.class.getSimpleName());
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client shares the same binder and therefore the same playback state.
        return myBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts a sticky service, is ignored.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Runs on every non-null start command, not only on widget clicks.
        initStart();
        // Widget or notification click while nothing is loaded: the last voice is restored from
        // disk first.
        if (intent.getAction() != null && voiceData == null) {
            // Nothing to restore, so the click is dropped.
            if (!initWidgetStartData()) {
                return super.onStartCommand(intent, flags, startId);
            }
            switch (intent.getAction()) {
                case "com.zn.bible.CLICK.NEXT":
                case "com.zn.bible.content.CLICK.NEXT":
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (voiceData == null) return;
                            VoiceRecordSaveDto saveDto = VoiceRecordDao.getInstance(VoiceReadService.this).findData(voiceData.getId());
                            // Uses the latest saved record for that voice. allTime above 1000
                            // marks a narration record in milliseconds (1); a speech record stores
                            // its verse count, e.g. 30 (2). This runs one second after the click
                            // and moves one chapter forward from the saved position.
                            myBinder.changeVoiceIdLastNext(voiceData, saveDto.getB(), saveDto.getC(), saveDto.getAllTime() > 1000L ? 1 : 2, -1L, false);
                        }
                    }, 1000);
                    break;

                case "com.zn.bible.CLICK.PRE":
                case "com.zn.bible.content.CLICK.PRE":
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (voiceData == null) return;
                            VoiceRecordSaveDto saveDto = VoiceRecordDao.getInstance(VoiceReadService.this).findData(voiceData.getId());
                            myBinder.changeVoiceIdLastNext(voiceData, saveDto.getB(), saveDto.getC(), saveDto.getAllTime() > 1000L ? 1 : 2, -1L, true);
                        }
                    }, 1000);
                    break;

                case "com.zn.bible.CLICK.PLAY":
                case "com.zn.bible.content.CLICK.PLAY":
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (voiceData == null) {
                                Logger.d("test", "小组件没数据");
                                return;
                            }
                            VoiceRecordSaveDto saveDto = VoiceRecordDao.getInstance(VoiceReadService.this).findData(voiceData.getId());
                            myBinder.changeVoiceId(voiceData, saveDto.getB(), saveDto.getC(), saveDto.getAllTime() > 1000L ? 1 : 2, -1L);
                        }
                    }, 1000);
                    break;
            }
            return super.onStartCommand(intent, flags, startId);
        }

        // With a voice already loaded, clicks go straight to the binder.
        if (intent.getAction() != null) {

            switch (intent.getAction()) {
                case "com.zn.bible.CLICK.NEXT":
                case "com.zn.bible.content.CLICK.NEXT":
                    myBinder.playNext();
                    break;

                case "com.zn.bible.CLICK.PRE":
                case "com.zn.bible.content.CLICK.PRE":
                    myBinder.playLast();
                    break;

                case "com.zn.bible.CLICK.PLAY":
                case "com.zn.bible.content.CLICK.PLAY":
                    // Playing or paused toggles; when stopped, the remembered chapter is loaded
                    // again through changeVoiceId and starts from its beginning.
                    if (playState > 0) {
                        myBinder.playPause();
                    } else {
                        if (voiceData != null) {
                            myBinder.changeVoiceId(voiceData, playBook, playChapter, isAiRead ? 2 : 1, -1L);
                        }
                    }
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Control surface handed to bound clients; apart from cached follow-along data it holds no
     * state and works on the outer service's fields.
     */
    public class MyBinder extends Binder {


        /**
         * 卡片解析--------------------
         */

        private List<VoiceFollowDto> followData = new ArrayList<>();

        /**
         * 卡片解析--------------------
         */


        public boolean isAiRead() {
            return isAiRead;
        }

        /**
         * Returns the live bags list, which playAi clears and refills on every chapter change.
         */
        public List<SpeechSynthesizeBag> getPlayBag() {
            return bags;
        }

        public void setVoiceReadListener(VoiceReadListener voiceReadListener) {
            VoiceReadService.this.voiceReadListener = voiceReadListener;
        }

        public void setIsVerseReturn(boolean isR) {
            isVerseReturn = isR;
        }


        /**
         * Live catalog list, cleared and refilled by changeVoiceId.
         */
        public List<VoiceCatalogBookDto> getVoiceAllData() {
            return dataCatalogList;
        }

        public int getVoiceState() {
            return playState;
        }

        public VoiceListItemDto getVoiceData() {
            return voiceData;
        }

        public int getReadingBook() {
            return playBook;
        }

        public int getReadingChapter() {
            return playChapter;
        }

        /**
         * getN() of the current book's catalog entry, or an empty string when no catalog is loaded
         * or the book is below 1.
         */
        public String getNowBn() {
            if (dataCatalogList.isEmpty()) return "";
            if (playBook < 1) return "";
            return dataCatalogList.get(playBook - 1).getN();
        }

        public String getNowBnm() {
            if (dataCatalogList.isEmpty()) return "";
            if (playBook < 1) return "";
            return dataCatalogList.get(playBook - 1).getM();
        }

        //恢复上次的读
        public void initVoiceData() {
            // Rebuilds the catalog and position from the song StarrySky is still holding.
            // voiceData must already be set; any failure, such as a null voiceData or a
            // non-numeric genre, is caught and logged.
            SongInfo songInfo = StarrySky.with().getNowPlayingSongInfo();
            if (songInfo != null) {
                try {
                    dataCatalogList.clear();
                    cataGoalList.clear();
                    dataCatalogList.addAll(VoiceReadManager.voiceCatalog(voiceData.getId()));
                    for (VoiceCatalogBookDto s : dataCatalogList) {
                        List<VoiceCatalogChapterDto> cs = s.getCs();
                        for (VoiceCatalogChapterDto item : cs) {
                            cataGoalList.add(s.getId() + "-" + item.getId());
                        }
                    }
                    bibleSumDto = getBibleReadDao().getBibleSum(voiceData.getTid());
                    playBook = Integer.parseInt(songInfo.getGenre());
                    playChapter = Integer.parseInt(songInfo.getAlbumId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 这个改变是完全替换。就是就算原来在播放也会直接改变的
         *
         * @param voiceData
         * @param bookId
         * @param chapterId
         * @param playState 1 播人 2 AI
         */
        public void changeVoiceId(VoiceListItemDto voiceData, int bookId, int chapterId, int playState, long goalTime) {
            // Full replacement even while playing: sets the position, swaps voiceData, reloads the
            // catalog, keys, text summary and narration playlist, picks the engine from getHasPeo
            // and starts. With a null voice it returns after setting the position and clearing the
            // catalog, without stopping what is playing.
            playBook = bookId;
            playChapter = chapterId;
            VoiceReadService.this.voiceData = voiceData;
            dataCatalogList.clear();
            if (VoiceReadService.this.voiceData == null) return;
            cataGoalList.clear();
            // A null catalog from VoiceReadManager.voiceCatalog leaves both lists empty and
            // nothing plays.
            List<VoiceCatalogBookDto> list = VoiceReadManager.voiceCatalog(VoiceReadService.this.voiceData.getId());
            if (list == null) return;
            dataCatalogList.addAll(list);
            for (VoiceCatalogBookDto item : dataCatalogList) {
                List<VoiceCatalogChapterDto> cs = item.getCs();
                for (VoiceCatalogChapterDto i : cs) {
                    cataGoalList.add(item.getId() + "-" + i.getId());
                }
            }
            bibleSumDto = getBibleReadDao().getBibleSum(VoiceReadService.this.voiceData.getTid());
            initBibleSongList();
            // getHasPeo() == 1 selects narration; with read-loop setting 2 the player list is
            // narrowed to the songs of bookId, otherwise it holds every chapter of the version.
            if (voiceData.getHasPeo() == 1) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> infos = new ArrayList<>();
                    for (SongInfo item : personVoiceData) {
                        if (item.getGenre().equals(String.valueOf(bookId))) {
                            infos.add(item);
                        }
                    }
                    StarrySky.with().updatePlayList(infos);
                } else {
                    StarrySky.with().updatePlayList(personVoiceData);
                }
                isAiRead = false;
            } else {
                isAiRead = true;
            }
            // goalTime above zero resumes inside the chapter through playWithTime; otherwise
            // playback starts at the chapter's beginning.
            intoPlay(bookId, chapterId, goalTime);
            //停止的时候清除 所以这里等待有了数据才更新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms later. After narration starts this reports -1, because
                    // playPerson resets aiReadedPosition when it stops speech.
                    if (voiceReadListener != null) {
                        voiceReadListener.onReadTime(aiReadedPosition);
                    }
                }
            }, 300);
        }

        /**
         * @param voiceData
         * @param bookId
         * @param chapterId
         * @param playState 1 播人 2 AI
         */
        public void changeVoiceIdLastNext(VoiceListItemDto voiceData, int bookId, int chapterId, int playState, long goalTime, boolean last) {
            // Loads a voice like changeVoiceId, then plays the chapter one slot before (last) or
            // after the given one in cataGoalList. Example: with keys "1-1","1-2","2-1" and
            // position 1-2, forward plays 2-1 and backward plays 1-1; at either end the given
            // chapter plays again.
            playBook = bookId;
            playChapter = chapterId;
            VoiceReadService.this.voiceData = voiceData;
            dataCatalogList.clear();
            cataGoalList.clear();
            List<VoiceCatalogBookDto> list = VoiceReadManager.voiceCatalog(VoiceReadService.this.voiceData.getId());
            if (list == null) return;
            dataCatalogList.addAll(list);
            for (VoiceCatalogBookDto item : dataCatalogList) {
                List<VoiceCatalogChapterDto> cs = item.getCs();
                for (VoiceCatalogChapterDto i : cs) {
                    cataGoalList.add(item.getId() + "-" + i.getId());
                }
            }

            if (voiceData == null) return;

            bibleSumDto = getBibleReadDao().getBibleSum(voiceData.getTid());
            initBibleSongList();
            if (voiceData.getHasPeo() == 1) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> infos = new ArrayList<>();
                    for (SongInfo item : personVoiceData) {
                        if (item.getGenre().equals(String.valueOf(bookId))) {
                            infos.add(item);
                        }
                    }
                    StarrySky.with().updatePlayList(infos);
                } else {
                    StarrySky.with().updatePlayList(personVoiceData);
                }
                isAiRead = false;
            } else {
                isAiRead = true;
            }
            // book holds an index into cataGoalList here. A position missing from the list yields
            // -1, which forward steps to 0 and backward clamps to 0, so both start the first
            // chapter.
            int book = cataGoalList.indexOf(bookId + "-" + chapterId);
            if (last) {
                if (book > 0) {
                    book--;
                }
            } else {
                if (book < cataGoalList.size() - 1) {
                    book++;
                }
            }
            if (book < 0) {
                book = 0;
            }
            playBook = Integer.parseInt(cataGoalList.get(book).split("-")[0]);
            playChapter = Integer.parseInt(cataGoalList.get(book).split("-")[1]);
            intoPlay(playBook, playChapter, goalTime);
        }

        /**
         * Callers pass -1 when no resume point is wanted.
         */
        private void intoPlay(int bookId, int chapterId, long goalTime) {
            if (goalTime <= 0) {
                play(bookId, chapterId);
            } else {
                playWithTime(bookId, chapterId, goalTime);
            }
        }

        /**
         * All saved progress records as stored by VoiceRecordDao.
         */
        public List<VoiceRecordSaveDto> getRecordList() {
            return VoiceRecordDao.getInstance(VoiceReadService.this).findAllData();
        }

        /**
         * Text of the verse being spoken, or empty when nothing is queued or speech was stopped
         * (-1).
         */
        public String getNowAiRead() {
            if (bags.isEmpty()) return "";
            if (aiReadedPosition < 0) return "";
            return bags.get(aiReadedPosition).getText();
        }

        /**
         * Plays a chapter with the current engine. In narration with read-loop setting 2 the list
         * is narrowed to this book before playPerson, which then refreshes the list again itself.
         */
        public void play(int book, int chapter) {
            playBook = book;
            playChapter = chapter;
            if (!isAiRead) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> infos = new ArrayList<>();
                    for (SongInfo item : personVoiceData) {
                        if (item.getGenre().equals(String.valueOf(book))) {
                            infos.add(item);
                        }
                    }
                    StarrySky.with().updatePlayList(infos);
                }
                playPerson(book, chapter);
            } else {
                playAi(book, chapter);
            }
        }

        /**
         * 跳转到指定章节播放，AI 朗读时消耗一次定章计数
         *
         * @param book
         * @param chapter
         */
        public void playJudge(int book, int chapter) {
            // Narration counts are left to onMusicSwitch. In speech mode a count of 0 also drops
            // to -1 here, which turns the limit off.
            playBook = book;
            playChapter = chapter;
            if (!isAiRead) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> infos = new ArrayList<>();
                    for (SongInfo item : personVoiceData) {
                        if (item.getGenre().equals(String.valueOf(book))) {
                            infos.add(item);
                        }
                    }
                    StarrySky.with().updatePlayList(infos);
                }
                playPerson(book, chapter);
            } else {
                if (surplusChapter > -1) {
                    surplusChapter--;
                    if (voiceReadListener != null) {
                        voiceReadListener.onCutTime(-1L);
                    }
                }
                playAi(book, chapter);
            }
        }

        /**
         * 上一段
         */
        public void playLast() {
            // Steps back one key in cataGoalList; nothing happens at the first chapter or when the
            // current key is missing (-1).
            if (cataGoalList.isEmpty()) return;
            int currentIndex = cataGoalList.indexOf(playBook + "-" + playChapter);
            if (currentIndex <= 0) return;
            // Manual skips in speech mode use up one chapter of a positive count; a count already
            // at 0 is left for onDone to finish.
            if (isAiRead) {
                if (surplusChapter > 0) {
                    surplusChapter--;
                    if (voiceReadListener != null) {
                        voiceReadListener.onCutTime(-1L);
                    }
                }
            }
            play(Integer.parseInt(cataGoalList.get(currentIndex - 1).split("-")[0]), Integer.parseInt(cataGoalList.get(currentIndex - 1).split("-")[1]));
        }

        /**
         * 下一段
         */
        public void playNext() {
            // Steps forward one key; nothing happens at the last chapter. A current key missing
            // from the list gives -1 and so plays the first chapter.
            Logger.d("test", "下一首");
            if (cataGoalList.isEmpty()) return;
            int currentIndex = cataGoalList.indexOf(playBook + "-" + playChapter);
            if (currentIndex >= (cataGoalList.size() - 1)) return;
            if (isAiRead) {
                if (surplusChapter > 0) {
                    surplusChapter--;
                    if (voiceReadListener != null) {
                        voiceReadListener.onCutTime(-1L);
                    }
                }
            }
            play(Integer.parseInt(cataGoalList.get(currentIndex + 1).split("-")[0]), Integer.parseInt(cataGoalList.get(currentIndex + 1).split("-")[1]));
        }

        /**
         * Only flips the flag; neither engine is started or stopped.
         */
        public void setIsAi(boolean isAi) {
            isAiRead = isAi;
        }

        //跳转播放 考虑播放模式---------------------------------------------------------------
        public void playWithTime(int book, int chapter, long time) {
            // Resumes inside a chapter. For narration, time is a millisecond seek held in goalTime
            // until onPlayerStart. In speech mode a value over 1000 is taken as milliseconds and
            // switches to narration; otherwise it is a verse index.
            playBook = book;
            playChapter = chapter;
            if (time > 1000L && isAiRead) {
                isAiRead = false;
            }
            if (!isAiRead) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> infos = new ArrayList<>();
                    for (SongInfo item : personVoiceData) {
                        if (item.getGenre().equals(String.valueOf(book))) {
                            infos.add(item);
                        }
                    }
                    StarrySky.with().updatePlayList(infos);
                }
                goalTime = time;
                playPerson(book, chapter);
            } else {
                // playAi rebuilds the verses first. A verse index past the last verse falls back
                // to narration with the same value as seek, e.g. 40 with 30 verses; 12 with 30
                // verses speaks verses 12 to 29 and reports 12.
                playAi(book, chapter);
                //下边根据章节记录来播放
                if (time > bags.size() - 1) {
                    isAiRead = false;
                    if (PersonPre.getPersonReadLoop() == 2) {
                        List<SongInfo> infos = new ArrayList<>();
                        for (SongInfo item : personVoiceData) {
                            if (item.getGenre().equals(String.valueOf(book))) {
                                infos.add(item);
                            }
                        }
                        StarrySky.with().updatePlayList(infos);
                    }
                    goalTime = time;
                    playPerson(book, chapter);
                } else {
                    mSpeechSynthesizer.batchSpeak(bags.subList((int) time, bags.size()));
                    if (voiceReadListener != null) {
                        voiceReadListener.onReadTime((int) time);
                    }
                }
            }
        }

        /**
         * Puts every chapter of the version in the player list.
         */
        public void upToAll() {
            StarrySky.with().updatePlayList(personVoiceData);
        }

        /**
         * Narrows the player list to the current book's chapters.
         */
        public void upToBook() {
            StarrySky.with().updatePlayList(getBookSongList(playBook));
        }

        /**
         * Starts or restarts the countdown; time is in milliseconds.
         */
        public void setCutTime(long time) {
            setStartTime(time);
        }

        /**
         * Stops the countdown by removing every pending tick and zeroing timeNum. It also pauses
         * the player when it is playing, and setState(0) reaches this path too.
         */
        public void cancelCutTime() {
            if (StarrySky.with().isPlaying()) {
                StarrySky.with().pauseMusic();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            timeNum = 0;
        }

        /**
         * Turns the chapter limit off and tells the listener with -1.
         */
        public void cancelChapter() {
            surplusChapter = -1;
            if (voiceReadListener != null) {
                voiceReadListener.onCutTime(-1L);
            }
        }

        /**
         * Records the current position along with the count, so the next surplusChange uses up a
         * chapter instead of only recording.
         */
        public void inputSurplusChapter(int surplusNum) {
            surplusChapter = surplusNum;
            if (voiceData != null) {
                surCacheT = voiceData.getAid();
                surCacheBook = playBook;
                surCacheChapter = playChapter;
            }
        }

        public int getSurplusChapter() {
            return surplusChapter;
        }

        public long getSurplusTimeNum() {
            return timeNum;
        }

        /**
         * Rebuilds the narration list from the catalog, picking up newly downloaded files, then
         * sends either the current book's songs (read-loop setting 2) or all of them to the
         * player.
         */
        public void updatePlayList() {
            initBibleSongList();
            if (PersonPre.getPersonReadLoop() == 2) {
                StarrySky.with().updatePlayList(getBookSongList(playBook));
            } else {
                StarrySky.with().updatePlayList(personVoiceData);
            }
        }

        /**
         * Starts narration of one chapter: refreshes the playlist, stops speech and its
         * notification, plays the song with id voiceId%book%chapter, reattaches the listener, sets
         * the repeat mode from the read-loop setting and applies the saved speed. A player
         * exception is logged and the remaining steps are skipped.
         */
        public void playPerson(int book, int chapter) {
            playBook = book;
            playChapter = chapter;
            judgeAndChangeSongInfo(book, chapter);
            // Notification 2 is the speech notification from initNotifyShow(boolean), so it goes
            // away when narration takes over.
            if (mSpeechSynthesizer != null) {
                mSpeechSynthesizer.stop();
                aiReadedPosition = -1;
                notificationManager.cancel(2);
            }

            try {
                StarrySky.with().playMusicById(getSongId(book, chapter));
                // Remove before add, so the listener is registered only once under this key.
                StarrySky.with().removePlayerEventListener(VoiceReadService.class.getSimpleName());
                StarrySky.with().addPlayerEventListener(playerListener, VoiceReadService.class.getSimpleName());
                //处理循环---逻辑上
                if (PersonPre.getPersonReadLoop() == 1) {
                    // Read-loop setting 1 gives repeat mode 200 with true, settings 2 and -1 give
                    // 100 with true, and anything else uses false, with 200 for a one-song list
                    // and 100 otherwise.
                    StarrySky.with().setRepeatMode(200, true);
                } else if (PersonPre.getPersonReadLoop() == 2 || PersonPre.getPersonReadLoop() == -1) {
                    StarrySky.with().setRepeatMode(100, true);
                } else {
                    //当前列表只有一个数据就是播放一周
                    if (StarrySky.with().getPlayList().size() == 1) {
                        StarrySky.with().setRepeatMode(200, false);
                    } else {
                        StarrySky.with().setRepeatMode(100, false);
                    }
                }
                // Applied after the song starts so the stored speed takes effect on it.
                StarrSkyTools.changeSpeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getAiRead() {
            return aiReadedPosition;
        }


        /**
         * Changes narration speed without losing place: saves the position into goalTime, stops
         * the player (flagged so onPlayerStop ignores it), rewrites each song's artist label for
         * the new speed, restarts the same song and applies newS. onPlayerStart then seeks back to
         * the saved position.
         */
        public void changePlaySpeed(float newS, float oldS) {
            goalTime = StarrySky.with().getPlayingPosition();
            String id = StarrySky.with().getNowPlayingSongId();
            isUserStop = true;
            StarrySky.with().stopMusic();
            if (PersonPre.getPersonReadLoop() == 2) {

                List<SongInfo> songInfoList = new ArrayList<>(StarrySky.with().getPlayList());
                for (int i = 0; i < songInfoList.size(); i++) {
                    SongInfo songInfo = songInfoList.get(i);
                    // Plain text replacement, e.g. oldS 1.0 and newS 1.25 turn "1.0x" in the label
                    // into "1.25x".
                    songInfo.setArtist(songInfo.getArtist().replace(oldS + "x", newS + "x"));
                    songInfoList.set(i, songInfo);
                }
                StarrySky.with().updatePlayList(songInfoList);
            } else {
                // In other read-loop settings the whole list is rebuilt instead, with labels taken
                // from the stored speed setting.
                initBibleSongList();
                StarrySky.with().updatePlayList(personVoiceData);
            }
            Log.e(TAG, "changePlaySpeed: " + id + "  " + goalTime);
            StarrySky.with().playMusicById(id);
            StarrySky.with().onDerailleur(false, newS);
            StarrySky.with().removePlayerEventListener(VoiceReadService.class.getSimpleName());
            StarrySky.with().addPlayerEventListener(playerListener, VoiceReadService.class.getSimpleName());
        }


        /**
         * Marks nothing as playing without stopping an engine; book and chapter -1 make the
         * progress task return early.
         */
        public void changToStop() {
            playBook = -1;
            playChapter = -1;
            setState(0);
        }

        /**
         * User exit from both engines: stops the active one, removes every notification of this
         * app including download progress, forgets the voice and sets state 0.
         */
        public void quitAllRead() {
            if (!isAiRead) {
                isUserStop = true;
                StarrySky.with().stopMusic();
            } else if (mSpeechSynthesizer != null) {
                mSpeechSynthesizer.stop();
                aiReadedPosition = -1;
            }
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            // Tells the next playAi to register the speech listener again.
            hasStopOut = true;
            voiceData = null;
            setState(0);
        }

        /**
         * Restarts speech from the current verse, or from verse 0 when it was stopped.
         */
        public void changeAIReadType() {
            if (mSpeechSynthesizer == null) return;
            mSpeechSynthesizer.stop();
            if (aiReadedPosition < 0) {
                aiReadedPosition = 0;
            }
            List<SpeechSynthesizeBag> newBagList = bags.subList(aiReadedPosition, bags.size());
            mSpeechSynthesizer.batchSpeak(newBagList);
        }

        /**
         * Speaks from verse place. If the engine was never set up, it is initialised and the
         * current chapter's verses are appended to bags; otherwise the current speech stops first.
         * place must lie within bags.
         */
        public void playAIGoalPlace(int place) {
            if (voiceData == null) return;
            if (mSpeechSynthesizer == null) {
                initAiSet();
                List<String> textList = new ArrayList<>(getBibleReadDao().getBookChapterContents(voiceData.getTid(), playBook, playChapter));
                for (int i = 0; i < textList.size(); i++) {
                    if (i == 0) {
                        bags.add(getSpeechSynthesizeBag(aiBookStart(dataCatalogList.get(playBook - 1).getN(), playBook, playChapter) + textList.get(i), String.valueOf(i)));
                    } else {
                        bags.add(getSpeechSynthesizeBag(textList.get(i), String.valueOf(i)));
                    }
                }
                aiReadedPosition = 0;
            } else {
                mSpeechSynthesizer.stop();
            }
            // State 2 and the notification follow whichever branch ran.
            mSpeechSynthesizer.batchSpeak(bags.subList(place, bags.size()));
            setState(2);
            initNotifyShow(true);
        }


        //跟读相关---------------------------------------------------------------------------------------

        private String getFollowAes(String json) {
            // Follow-along data is stored encrypted; empty input returns an empty string.
            if (TextUtils.isEmpty(json)) return "";
            // Decode arguments come from voiceData.getAid() hashed twice with Md5Utils: the first
            // 16 characters and the rest are passed separately. Any decode error gives an empty
            // string.
            String voiceMd5 = Md5Utils.stringToMD5(Md5Utils.stringToMD5(voiceData.getAid()));
            String key1 = voiceMd5.substring(0, 16);
            String key2 = voiceMd5.substring(16);
            try {
                return AESCBC128Util.decode(json, key1, key2);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Maps a narration second to a follow-along verse id. Data is loaded once per voice, book
         * and chapter, then scanned; the last entry with getS() < nowTime < getE() wins. Example:
         * an entry with id 3 and bounds 10 and 20 returns 3 at second 15 but -2 at second 10, as
         * both bounds are strict. No data returns -1.
         */
        public int getPersonRead(int nowTime) {
            // A parse failure still stores followId, so that chapter keeps returning -1 until the
            // position changes.
            if (!followId.equals(voiceData.getId() + "%" + playBook + "%" + playChapter)) {
                followData.clear();
                String json = getVoiceFollowDao().getVoiceFollow(voiceData.getAid(), playBook, playChapter);

                try {
                    followData.addAll(Arrays.asList(gson.fromJson(getFollowAes(json), VoiceFollowDto[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                followId = voiceData.getId() + "%" + playBook + "%" + playChapter;
            }
            if (followData.isEmpty()) return -1;
            int value = -2;
            for (int i = 0; i < followData.size(); i++) {
                if (nowTime < followData.get(i).getE() && nowTime > followData.get(i).getS()) {
                    value = followData.get(i).getId();
                }
            }
            return value;
        }


        /**
         * Applies the stored speed to the speech engine and restarts from the current verse, then
         * reports playing state and refreshes the notification.
         */
        public void changeAISpeed() {
            if (mSpeechSynthesizer == null) return;
            mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(PersonPre.getAltoSpeed()));
            mSpeechSynthesizer.stop();
            if (aiReadedPosition < 0) {
                aiReadedPosition = 0;
            }
            mSpeechSynthesizer.batchSpeak(bags.subList(aiReadedPosition, bags.size()));
            setState(2);
            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));

            if (voiceReadListener != null) {
                voiceReadListener.onReadStateChange(playState);
            }
            initNotifyShow(true);
        }

        /**
         * Switches to the other engine and starts the current chapter from its beginning;
         * mSpeechSynthesizer must be set when leaving speech mode.
         */
        public void changePlayMode() {
            surplusChapter = -1;//切换表示 不定时了
            if (isAiRead) {
                isAiRead = false;
                mSpeechSynthesizer.stop();
                aiReadedPosition = -1;
                playPerson(playBook, playChapter);
            } else {
                isAiRead = true;
                isUserStop = true;
                StarrySky.with().stopMusic();
                playAi(playBook, playChapter);
            }
        }

        /**
         * Like changePlayMode but only stops the current engine; nothing starts until a play call.
         */
        public void changeMode() {
            if (isAiRead) {
                isAiRead = false;
                mSpeechSynthesizer.stop();
                aiReadedPosition = -1;
            } else {
                isAiRead = true;
                isUserStop = true;
                StarrySky.with().stopMusic();
            }
        }

        /**
         * Always posts the close event; when something is active and the speech engine exists, it
         * stops speech, sets state 0 (ending the timers), removes notification 2 and unloads the
         * voice. The narration player is not stopped here.
         */
        public void closeNotify() {
            EventBus.getDefault().post(new MessageEvent("voice_notification_click", "close", 0));
            if (playState == 0) return;
            if (mSpeechSynthesizer == null) return;
            mSpeechSynthesizer.stop();
            setState(0);
            if (voiceReadListener != null) {
                voiceReadListener.onReadStateChange(playState);
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
            }
            notificationManager.cancel(2);
            voiceData = null;
        }


        /**
         * Toggles between playing and paused for the active engine and returns true when the
         * result is paused, or when nothing was playing. Speech mode also redraws the notification
         * button and reports the resumed verse.
         */
        public boolean playPause() {
            if (playState == 0) return true;
            if (!isAiRead) {
                if (playState == 2) {
                    StarrySky.with().pauseMusic();
                    setState(3);
                } else {
                    StarrySky.with().restoreMusic();
                    setState(2);
                }
            } else {
                if (playState == 2) {//当前就是播放状态
                    if (mSpeechSynthesizer == null) {
                        initAiSet();
                    }
                    mSpeechSynthesizer.pause(aiReadId);//暂停
                    setState(3);
                } else {
                    mSpeechSynthesizer.resume();//恢复
                    setState(2);
                    if (voiceReadListener != null) {
                        voiceReadListener.onReadTime(aiReadedPosition);
                    }
                }
                initNotifyShow(playState == 2);
            }

            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
            if (voiceReadListener != null) {
                voiceReadListener.onReadStateChange(playState);
            }
            return playState == 3;
        }

        /**
         * Pauses without toggling; does nothing when stopped, and in speech mode returns before
         * any state change if the engine is missing.
         */
        public void pause() {
            if (playState == 0) return;
            if (!isAiRead) {
                StarrySky.with().pauseMusic();
            } else {
                if (mSpeechSynthesizer == null) return;
                mSpeechSynthesizer.pause(aiReadId);//暂停
                initNotifyShow(false);
            }
            setState(3);
            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
            if (voiceReadListener != null) {
                voiceReadListener.onReadStateChange(3);
            }
        }


        /**
         * Points the chapter's song at the local file when one exists. It looks for a song id
         * equal to getChapterData(book, chapter); a match whose URL already equals that value
         * returns without touching the player list, and no match rebuilds the whole list with
         * initBibleSongList. The list then goes to the player, narrowed to the book under
         * read-loop setting 2.
         */
        private void judgeAndChangeSongInfo(int book, int chapter) {
            int position = -1;
            for (int i = 0; i < personVoiceData.size(); i++) {
                if (personVoiceData.get(i).getSongId().equals(getChapterData(book, chapter))) {
                    position = i;
                }
            }
            if (position != -1) {
                String localUrl = getChapterData(book, chapter);
                if (localUrl.equals(personVoiceData.get(position).getSongUrl())) return;
                SongInfo s = personVoiceData.get(position);
                s.setSongUrl(localUrl);
                personVoiceData.set(position, s);
            } else {
                initBibleSongList();
            }
            if (PersonPre.getPersonReadLoop() == 2) {
                List<SongInfo> infos = new ArrayList<>();
                for (SongInfo item : personVoiceData) {
                    if (item.getGenre().equals(String.valueOf(book))) {
                        infos.add(item);
                    }
                }
                StarrySky.with().updatePlayList(infos);
            } else {
                StarrySky.with().updatePlayList(personVoiceData);
            }
        }


        //把所有小组件的播放按钮重置为暂停图标
        public void unWidget() {
            // Ids come from a fresh AppWidgetManager for each provider class; each id gets a
            // RemoteViews carrying only the play button image, and a failure on one widget is
            // logged without stopping the rest.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            int[] widgetIds1 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ReadContentWidget.class));
            int[] widgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ReadSingleLineWidget.class));
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ReadWidget.class));

            //更新所有微件的内容
            for (int appWidgetId : widgetIds1) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_content_widget);
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                try {
                    VoiceReadService.this.appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int appWidgetId : widgetIds2) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                try {
                    VoiceReadService.this.appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int appWidgetId : widgetIds) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_widget);
                remoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                try {
                    VoiceReadService.this.appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * 下载相关
         */
        public void doDown() {
            // Starts the progress poll, cancels running downloads, then walks the
            // "aid&book&chapter" queue and starts a download for each chapter file not yet on
            // disk.
            initNotifyShow();
            if (!loadCallback.isEmpty()) {
                for (Cancelable item : loadCallback) {
                    item.cancel();
                }
                loadCallback.clear();
            }
            for (String item : downUrlList) {
                String[] s = item.split("&");
                String aid = s[0];
                int bookId = Integer.parseInt(s[1]);
                int chapterId = Integer.parseInt(s[2]);
                File file = new File(DownloadUtils.getMusicDownPath(bookId, chapterId, aid));
                // An existing file only nudges the poll, which does nothing once a poll is
                // running.
                if (file.exists()) {
                    initNotifyShow();
                } else {
                    loadVoice(file, aid, bookId, chapterId);
                }
            }
        }

        /**
         * Never returns null: an unknown aid gets a new empty map that is not stored.
         */
        public Map<Integer, String> getLoadingMap(String aid) {
            Map<Integer, String> map = loadingAllMap.get(aid);
            if (map == null) map = new HashMap<>();
            return map;
        }

        /**
         * 把选中卷的所有章节加入下载列表
         *
         * @param aid
         * @param data
         * @param dataSel
         */
        public void addDownData(String aid, List<VoiceCatalogBookDto> data, List<Boolean> dataSel) {
            // Queues every chapter of each book whose dataSel flag is true, dataSel running
            // parallel to data. Entries are "aid&book&chapter" and are added once each; each
            // selected book is marked with the in_list_now text under aid. allSize then equals the
            // whole queue, other voices included.
            Map<Integer, String> eachBookMap = loadingAllMap.get(aid);
            if (eachBookMap == null) {
                eachBookMap = new HashMap<>();
            }
            for (int i = 0; i < data.size(); i++) {
                if (dataSel.get(i)) {
                    VoiceCatalogBookDto bookDto = data.get(i);
                    List<VoiceCatalogChapterDto> chs = bookDto.getCs();
                    for (int c = 0; c < chs.size(); c++) {
                        int bookID = bookDto.getId();
                        String url = aid + "&" + bookID + "&" + chs.get(c).getId();
                        if (!downUrlList.contains(url)) {
                            downUrlList.add(url);
                        }
                        eachBookMap.put(bookID, getString(R.string.in_list_now));
                    }
                }
            }
            allSize = downUrlList.size();
            loadingAllMap.put(aid, eachBookMap);
        }

        /**
         * Live queue list; the poll clears it once all files are present.
         */
        public List<String> getDownUrlList() {
            return downUrlList;
        }
    }

    /**
     * getN() of the catalog entry for book, or empty when the catalog is empty or book is past its
     * end.
     */
    private String getBooKName(int book) {
        if (dataCatalogList.isEmpty()) return "";
        if (book > dataCatalogList.size()) return "";
        return dataCatalogList.get(book - 1).getN();
    }

    //获取特定版本下特定卷的数据,也就是播放列表
    private List<SongInfo> getBookSongList(int book) {
        // Same filter the play paths use inline: genre equals the book id as a string, keeping
        // catalog order.
        List<SongInfo> data = new ArrayList<>();
        for (SongInfo item : personVoiceData) {
            if (item.getGenre().equals(String.valueOf(book))) {
                data.add(item);
            }
        }
        return data;
    }

    //主动传递开始时间--------------------------------------------------------------------------------------------------------------------------------
    public void setStartTime(long startTime) {
        // Counts timeNum down in 1000 ms ticks and pauses playback at the end; zero or negative
        // values are ignored. Example 3000: the ticks report 2000, 1000 and 0, and the fourth tick
        // calls onTimeOver, about four seconds after the call.
        if (startTime > 0) {
            timeNum = startTime;
            if (handler == null) {
                // The handler binds to the thread of the first setStartTime call; later calls
                // reuse it.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 456128:
                                // Once the remaining time reaches zero, no further tick is
                                // scheduled, which ends the loop.
                                if (timeNum <= 0) {
                                    onTimeOver();
                                } else {
                                    timeNum -= 1000L;
                                    handler.sendEmptyMessageDelayed(456128, 1000L);
                                }
                                // Reports after every tick, so after onTimeOver has sent -1 the
                                // listener also receives the final 0.
                                if (voiceReadListener != null) {
                                    voiceReadListener.onCutTime(timeNum);
                                }
                                break;
                        }
                    }
                };
                handler.sendEmptyMessageDelayed(456128, 1000L);
            } else {
                // Drops the pending tick so a new time does not run two chains at once.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(456128, 1000L);
            }
        }
    }

    /**
     * Pauses the active engine when the countdown ends and reports state 3 and -1; speech mode
     * without an engine returns before any change.
     */
    private void onTimeOver() {
        if (!isAiRead) {
            StarrySky.with().pauseMusic();
        } else {
            if (mSpeechSynthesizer == null) return;
            mSpeechSynthesizer.pause(aiReadId);
        }
        setState(3);
        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
        if (voiceReadListener != null) {
            voiceReadListener.onReadStateChange(3);
            voiceReadListener.onCutTime(-1L);
        }
    }
    //-------------------

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void Event(MessageEvent event) {
        // EventBus subscriber run on the posting thread. "notify" events carry the button names
        // used in initNotifyShow(boolean); "read_widget_start" resends the current chapter to the
        // widgets.
        switch (event.getMessage()) {
            case "notify":
                switch (event.getOther()) {
                    case "play":
                        myBinder.playPause();
                        break;

                    case "front":
                        myBinder.playLast();
                        break;

                    case "next":
                        myBinder.playNext();
                        break;
                    case "close":
                        myBinder.closeNotify();
                        break;
                }
                break;

            // Speech mode gets the name through the bounds check of getBooKName; narration indexes
            // the catalog directly.
            case "read_widget_start":
                if (voiceData != null) {
                    if (isAiRead) {
                        sendDataToWidget(voiceData.getTid() + "%" + playBook + "%" + playChapter, getBooKName(playBook) + " " + chapterName(playChapter) + "%" + voiceData.getTnm(), 0, true);
                    } else {
                        sendDataToWidget(voiceData.getTid() + "%" + playBook + "%" + playChapter, dataCatalogList.get(playBook - 1).getN() + " " + chapterName(playChapter) + "%" + voiceData.getTnm(), 0, true);
                    }
                }
                break;

        }
    }

    public void initBibleSongList() {
        // Rebuilds personVoiceData and bibleTagList from the catalog, one SongInfo per chapter.
        // Each URL comes from getChapterData, so a downloaded file takes precedence over the
        // remote address. Both lists stay empty when no voice or catalog is loaded.
        personVoiceData.clear();
        bibleTagList.clear();
        if (voiceData == null) return;
        String bookName = getBibleReadDao().getBibleName(voiceData.getTid()) + " " + voiceData.getAnamem();
        // The artist label is the Bible name, voiceData.getAnamem() and the narration speed text;
        // changePlaySpeed later rewrites the speed part.
        String bookMean = bookName + " " + NumSetUtils.speedText(PersonPre.getPersonSpeed());

        if (dataCatalogList.isEmpty()) return;
        for (VoiceCatalogBookDto item : dataCatalogList) {
            List<VoiceCatalogChapterDto> chapterDtoList = item.getCs();
            for (VoiceCatalogChapterDto c : chapterDtoList) {
                bibleTagList.add(item.getId() + "-" + c.getId());
                SongInfo songInfo = new SongInfo();
                // Same id format getSongId builds, so playMusicById finds this entry.
                songInfo.setSongId(voiceData.getId() + "%" + item.getId() + "%" + c.getId());
                songInfo.setSongUrl(getChapterData(item.getId(), c.getId()));
                songInfo.setSongName(item.getM() + " " + chapterName(c.getId()));
                songInfo.setArtist(bookMean);
                if (voiceData != null) {
                    songInfo.setArtistId(voiceData.getTid());
                    songInfo.setArtistKey(voiceData.getId());
                    songInfo.setSongCover(voiceData.getIcon());
                }
                songInfo.setGenre(String.valueOf(item.getId()));
                songInfo.setAlbumId(String.valueOf(c.getId()));
                personVoiceData.add(songInfo);
            }
        }
    }

    /**
     * Returns null when the resource cannot be read.
     */
    private OfflineResource createOfflineResource(String templateName) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(this, templateName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }

    /**
     * Posts the speech playback notification under id 2 with a custom layout: title, button
     * intents, and text colors and icons matched to a dark or light notification theme. state
     * picks the pause icon while speaking and the play icon when paused.
     */
    private void initNotifyShow(boolean state) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channel "10086" at IMPORTANCE_LOW is created on every call on Android 8.0 and later,
            // and the builder is given its id.
            NotificationChannel notificationChannel = new NotificationChannel("10086", "主内圣经", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("10086");
        }
        RemoteViews remoteViews = new RemoteViews("com.calmenia.biblevip", R.layout.view_notify_play);
        if (voiceData != null) {
            remoteViews.setTextViewText(R.id.txt_notifySongName, bibleReadDao.getBookName(voiceData.getTid(), String.valueOf(playBook)) + " " + chapterName(playChapter));
        }
        remoteViews.setTextViewText(R.id.txt_notifyArtistName, voiceData.getTn());
        remoteViews.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, getPend("play", 3011));
        remoteViews.setOnClickPendingIntent(R.id.img_notifyPre, getPend("front", 3012));
        remoteViews.setOnClickPendingIntent(R.id.img_notifyNext, getPend("next", 3013));
        remoteViews.setOnClickPendingIntent(R.id.img_notifyClose, getPend("close", 3014));
        remoteViews.setOnClickPendingIntent(R.id.in_to_read, getPendActivity("open", 3015));
        builder.setContentTitle("主内圣经").setContentText("主内圣经")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification))
                .setSmallIcon(R.drawable.icon_notification).setCustomContentView(remoteViews)
                .setDefaults(NotificationCompat.DEFAULT_SOUND);

        Notification notification = builder.build();
        // Ongoing, so the user cannot swipe it away while speech runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;


        //获取是否深色的Notification
        boolean isDarkNotificationTheme = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId());
        // White and grey text on dark themes, dark grey and light grey on light ones.
        int nameColor = isDarkNotificationTheme ? 0xffffffff : 0xff333333;
        int albumColor = isDarkNotificationTheme ? 0xffa4a4a4 : 0xff999999;
        remoteViews.setTextColor(R.id.txt_notifySongName, nameColor);
        remoteViews.setTextColor(R.id.txt_notifyArtistName, albumColor);

        //更改图片资源
        remoteViews.setImageViewResource(R.id.img_notifyPre, isDarkNotificationTheme ? R.drawable.notify_btn_dark_prev_pressed : R.drawable.notify_btn_light_prev_pressed);
        remoteViews.setImageViewResource(R.id.img_notifyNext, isDarkNotificationTheme ? R.drawable.notify_btn_dark_next_pressed : R.drawable.notify_btn_light_next_pressed);
        remoteViews.setImageViewResource(R.id.img_notifyPlayOrPause, isDarkNotificationTheme ? R.drawable.notify_btn_dark_prev_pressed : R.drawable.notify_btn_light_prev_pressed);
        remoteViews.setImageViewResource(R.id.img_notifyClose, isDarkNotificationTheme ? R.drawable.bounced_shutdown_white : R.drawable.bounced_shutdown);
        // The play button's final image depends only on state.
        if (state) {
            remoteViews.setImageViewResource(R.id.img_notifyPlayOrPause, isDarkNotificationTheme ? R.drawable.notify_btn_dark_pause_normal : R.drawable.notify_btn_light_pause_normal);
        } else {
            remoteViews.setImageViewResource(R.id.img_notifyPlayOrPause, isDarkNotificationTheme ? R.drawable.notify_btn_dark_play_normal : R.drawable.notify_btn_light_play_normal);
        }
        // Posting again under id 2 replaces the previous notification.
        notificationManager.notify(2, notification);
    }

    /**
     * Builds the intent for a notification button, carrying its name in the "notification" extra.
     * Android 12 and later require an explicit mutability flag, hence FLAG_IMMUTABLE; older
     * releases use FLAG_ONE_SHOT.
     */
    private PendingIntent getPend(String value, int code) {
        Intent tem = new Intent(this, NotificationBroadcastReceiver.class);
        tem.putExtra("notification", value);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, code, tem, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, code, tem, PendingIntent.FLAG_ONE_SHOT);
        }
        return pendingIntent;
    }

    /**
     * Same construction, opening MainActivity with "open" for the notification body.
     */
    private PendingIntent getPendActivity(String value, int code) {
        Intent tem = new Intent(this, MainActivity.class);
        tem.putExtra("notification", value);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, tem, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, tem, PendingIntent.FLAG_ONE_SHOT);
        }
        return pendingIntent;
    }


//listen的逻辑

    private void resetInListener() {
        // Speech listener: onStart records progress per verse, onDone handles verse repeat and
        // end-of-chapter moves according to the read-loop setting, and onError only logs.
        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                Log.d("wu", " VoiceReadService tts UtteranceProgressListener onStart " + id);
                setState(2);
                aiReadId = id;
                // Utterance ids are verse indexes, so "7" makes verse 7 current.
                aiReadedPosition = Integer.parseInt(id);
                if (voiceData == null) return;
                VoiceRecordSaveDto saveDto = new VoiceRecordSaveDto();
                // Speech record: allTime holds the number of verses and listenTime the verse
                // index, e.g. 30 and 7, which playWithTime later reads back as a verse index.
                saveDto.setAllTime(bags.size());
                saveDto.setListenTime(aiReadedPosition);
                saveDto.setV(voiceData.getId());
                saveDto.sethId(voiceData.getTid());
                saveDto.setH(voiceData.getTnm());

                saveDto.setB(playBook);
                saveDto.setBn(dataCatalogList.get(playBook - 1).getN());
                saveDto.setBm(dataCatalogList.get(playBook - 1).getM());

                saveDto.setC(playChapter);
                saveDto.setRecordTime(System.currentTimeMillis());
                VoiceRecordDao.getInstance(VoiceReadService.this).saveOrUpdate(saveDto);
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "progress", aiReadedPosition));
                sendDataToWidget(null, null, aiReadedPosition, true);
                if (voiceReadListener != null) {
                    voiceReadListener.onReadTime(aiReadedPosition);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                // Read-loop setting 0 repeats the verse, 1 repeats the chapter, 2 cycles through
                // the current book, and any other value continues through the whole catalog.
                // Outside setting 0, only the last verse (id bags.size() - 1) triggers the chapter
                // logic.
                switch (PersonPre.getAltoReadLoop()) {
                    // Repeats the verse just finished by speaking it again on its own.
                    case 0:
                        mSpeechSynthesizer.stop();
                        mSpeechSynthesizer.speakSingle(bags.get(Integer.parseInt(utteranceId)));
                        break;

                    case 1:
                        // A verse chosen by the client resumes the chapter from that verse, once.
                        if (isVerseReturn) {
                            isVerseReturn = false;
                            mSpeechSynthesizer.batchSpeak(bags.subList(Integer.parseInt(utteranceId), bags.size()));
                            break;
                        }
                        if (utteranceId.equals(String.valueOf(bags.size() - 1))) {
                            if (playBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                                if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                                    dateListen(playBook, playChapter);
                                }
                            }
                            mSpeechSynthesizer.stop();
                            // Chapter limit: a count of 0 ends here in paused state with the limit
                            // off; a positive count uses up one chapter and the same chapter
                            // starts again.
                            if (surplusChapter > -1) {//有定时
                                if (surplusChapter == 0) {
                                    surplusChapter = -1;
                                    setState(3);
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onReadStateChange(playState);
                                        voiceReadListener.onCutTime(-1L);
                                    }
                                } else {
                                    surplusChapter--;
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onCutTime(-1L);
                                    }
                                    mSpeechSynthesizer.batchSpeak(bags);
                                }
                            } else {//没有定时 后续的逻辑继续
                                mSpeechSynthesizer.batchSpeak(bags);
                            }
                        }
                        break;

                    // Loop within the book: after the book's last listed chapter it wraps to the
                    // first, otherwise playChapter rises by one.
                    case 2:
                        if (isVerseReturn) {
                            isVerseReturn = false;
                            mSpeechSynthesizer.batchSpeak(bags.subList(Integer.parseInt(utteranceId), bags.size()));
                            break;
                        }
                        if (utteranceId.equals(String.valueOf(bags.size() - 1))) {
                            if (playBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                                if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                                    dateListen(playBook, playChapter);
                                }
                            }
                            if (surplusChapter > -1) {//有定时
                                if (surplusChapter == 0) {
                                    surplusChapter = -1;
                                    setState(3);
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onReadStateChange(playState);
                                        voiceReadListener.onCutTime(-1L);
                                    }
                                } else {
                                    surplusChapter--;
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onCutTime(-1L);
                                    }
                                    // Example: a book listing chapters 1 to 5 goes from 5 to 1 and
                                    // from 3 to 4.
                                    if (playChapter == dataCatalogList.get(playBook - 1).getCs().get(dataCatalogList.get(playBook - 1).getCs().size() - 1).getId()) {
                                        playChapter = dataCatalogList.get(playBook - 1).getCs().get(0).getId();
                                    } else {
                                        playChapter++;
                                    }
                                    playAi(playBook, playChapter);
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onComplete();
                                    }
                                }
                            } else {
                                if (playChapter == dataCatalogList.get(playBook - 1).getCs().get(dataCatalogList.get(playBook - 1).getCs().size() - 1).getId()) {
                                    playChapter = dataCatalogList.get(playBook - 1).getCs().get(0).getId();
                                } else {
                                    playChapter++;
                                }
                                playAi(playBook, playChapter);
                                if (voiceReadListener != null) {
                                    voiceReadListener.onComplete();
                                }
                            }
                        }
                        break;
                    // Whole-catalog advance through cataGoalList, wrapping from the last key to
                    // the first.
                    default:
                        if (isVerseReturn) {
                            isVerseReturn = false;
                            mSpeechSynthesizer.batchSpeak(bags.subList(Integer.parseInt(utteranceId), bags.size()));
                            break;
                        }
                        if (utteranceId.equals(String.valueOf(bags.size() - 1))) {
                            if (playBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                                if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                                    dateListen(playBook, playChapter);
                                }
                            }
                            //播完最后一章后回到第一章
                            int currentIndex = cataGoalList.indexOf(playBook + "-" + playChapter);
                            int nextIndex;
                            // Example: with keys "1-1","1-2","2-1", finishing 2-1 starts 1-1 and
                            // finishing 1-2 starts 2-1.
                            if (currentIndex == cataGoalList.size() - 1) {
                                nextIndex = 0;
                            } else {
                                nextIndex = currentIndex + 1;
                            }
                            // Same chapter-limit rule as above: a count of 0 stops in paused
                            // state, a positive count is lowered and the next chapter plays.
                            if (surplusChapter > -1) {
                                if (surplusChapter == 0) {//代表了倒计时完成 --此时代表播完了
                                    surplusChapter = -1;
                                    setState(3);
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onReadStateChange(playState);
                                        voiceReadListener.onCutTime(-1L);
                                    }
                                } else {
                                    surplusChapter--;
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onCutTime(-1L);
                                    }
                                    playAi(Integer.parseInt(cataGoalList.get(nextIndex).split("-")[0]), Integer.parseInt(cataGoalList.get(nextIndex).split("-")[1]));
                                    if (voiceReadListener != null) {
                                        voiceReadListener.onComplete();
                                    }
                                }
                            } else {
                                playAi(Integer.parseInt(cataGoalList.get(nextIndex).split("-")[0]), Integer.parseInt(cataGoalList.get(nextIndex).split("-")[1]));
                                if (voiceReadListener != null) {
                                    voiceReadListener.onComplete();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "onError: " + error);
            }
        };
        // Replaces the engine's listener; initAiSet calls this, and so does playAi after
        // quitAllRead.
        mSpeechSynthesizer.setSpeakListener(listener);
    }

    private String TAG = "VoiceReadService";

    /**
     * Gets the shared engine, applies the stored speed converted by NumSetUtils.speedChange and
     * registers the listener. Called from onCreate and again when a pause or jump finds the engine
     * missing.
     */
    private void initAiSet() {
        Log.d("wu", "voiceReadService initAiSet");
        mSpeechSynthesizer = AiSpeakUtil.getInstance();
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(PersonPre.getAltoSpeed()));
        resetInListener();
    }


    /**
     * Speaks one chapter from its first verse: stops both engines, rebuilds bags from the chapter
     * text with the book and chapter heading before verse 0, sends them, then reports state 2 to
     * the fragment, listener, notification and widgets.
     */
    private void playAi(int book, int chapter) {
        if (hasStopOut) {
            resetInListener();
            hasStopOut = false;
        }

        bags.clear();
        playBook = book;
        playChapter = chapter;
        // aiReadedPosition -1 marks nothing as spoken until the first onStart.
        mSpeechSynthesizer.stop();
        aiReadedPosition = -1;
        // If the player reports this stop, onPlayerStop returns early because isAiRead is already
        // true on the speech paths.
        if (StarrySky.with().getPlayList().size() > 0) {
            StarrySky.with().stopMusic();
        }
        if (voiceData == null) {
            return;
        }
        // Chapter text comes from the DAO for voiceData.getTid(); with no catalog loaded, bags
        // stays empty and nothing is spoken.
        List<String> textList = new ArrayList<>(getBibleReadDao().getBookChapterContents(voiceData.getTid(), book, chapter));
        if (dataCatalogList.isEmpty()) return;
        for (int i = 0; i < textList.size(); i++) {
            if (i == 0) {
                bags.add(getSpeechSynthesizeBag(aiBookStart(getBooKName(book), book, chapter) + textList.get(i), String.valueOf(i)));
            } else {
                bags.add(getSpeechSynthesizeBag(textList.get(i), String.valueOf(i)));
            }
        }

        // The whole chapter goes in one batch, so onDone reaches the last verse id and moves on.
        mSpeechSynthesizer.batchSpeak(bags);
        setState(2);
        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "start"));
        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
        if (voiceReadListener != null) {
            voiceReadListener.onReadStateChange(2);
            voiceReadListener.onPageChange();
        }
        initNotifyShow(true);
        sendDataToWidget(voiceData.getTid() + "%" + playBook + "%" + playChapter, getBooKName(book) + " " + chapterName(playChapter) + "%" + voiceData.getTnm(), 0, true);
    }

    /**
     * Decodes the text when bibleSumDto marks the edition as encrypted (1), then passes it through
     * TextChangeUtils.changeReadGod either way.
     */
    private String getAESText(String str) {
        if (bibleSumDto.getEncrypt() == 1) {
            return TextChangeUtils.changeReadGod(AESCBC128Util.decode(str));
        }
        return TextChangeUtils.changeReadGod(str);
    }

    /**
     * Spoken heading before the first verse. For getIso() "EN", chapter 3 gives bookName + "
     * chapter3 " and chapter 0 an introduction heading; otherwise chapter 3 gives bookName + "第3章
     * ", with a different counter word for book id 19. A null voice returns the name alone.
     */
    private String aiBookStart(String bookName, int book, int chapter) {
        if (voiceData == null) return bookName;
        String bookChapter;
        if (voiceData.getIso().equals("EN")) {
            bookChapter = chapter == 0 ? " introduction " : (" chapter" + String.valueOf(chapter) + " ");
        } else {
            if (book == 19) {
                bookChapter = chapter == 0 ? "简介" : ("第" + String.valueOf(chapter) + "篇  ");
            } else {
                bookChapter = chapter == 0 ? "简介" : ("第" + String.valueOf(chapter) + "章  ");
            }
        }
        return bookName + bookChapter;
    }

    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String id) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        // Empty verse text is replaced by its one-based number, so id "4" speaks "5".
        bag.setText(TextUtils.isEmpty(text) ? String.valueOf(Integer.parseInt(id) + 1) : text);
        bag.setUtteranceId(id);
        return bag;
    }

    /**
     * Local file path when the chapter is downloaded, otherwise the remote URL from DownloadUtils;
     * empty when no voice is loaded.
     */
    private String getChapterData(int book, int chapter) {
        if (voiceData == null) return "";
        File file = new File(DownloadUtils.getMusicDownPath(book, chapter, voiceData.getAid()));
        if (file.exists()) return file.getPath();
        return DownloadUtils.getMusicUrl(voiceData.getAid(), book, chapter);
    }

    /**
     * Chapter 0 is the introduction; others use the formatted chapter_name string.
     */
    private String chapterName(int chapter) {
        return chapter == 0 ? getString(R.string.introduce) : getString(R.string.chapter_name, chapter);
    }

    /**
     * Must match the ids set in initBibleSongList; requires voiceData.
     */
    private String getSongId(int book, int chapter) {
        return voiceData.getId() + "%" + book + "%" + chapter;
    }




    //下载相关逻辑-------------



    private void loadVoice(File file, String aid, int bookId, int chapterId) {
        // File already present: only the progress poll and the download screen are refreshed.
        if (file.exists()) {
            initNotifyShow();
            EventBus.getDefault().post(new MessageEvent("down_voice_detail", "upUi"));
        } else {
            // Downloads straight to the chapter's final path with a fixed Referer header; success
            // and error both refresh the progress poll and post down_voice_detail.
            String url = DownloadUtils.getMusicUrl(aid, bookId, chapterId);
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(file.getPath());
            params.setHeader("Referer", "http://audio-host.example");
            Cancelable cancelable = x.http().get(params, new ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    initNotifyShow();
                    EventBus.getDefault().post(new MessageEvent("down_voice_detail", "upUi"));
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    allSize--;
                    initNotifyShow();
                    EventBus.getDefault().post(new MessageEvent("down_voice_detail", "upUi"));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Marks the book as downloading; this needs addDownData to have created the
                    // map for aid.
                    loadingAllMap.get(aid).put(bookId, getString(R.string.downloading));
                }
            });
            // Kept so doDown can cancel it.
            loadCallback.add(cancelable);
        }
    }

    /**
     * Starts the download poll unless one already runs; the first message is handled without
     * delay.
     */
    private void initNotifyShow() {
        if (noTime) {
            noTime = false;
            handlerDown.sendEmptyMessage(1);
        }
    }

    /**
     * Shows or updates notification 1001 with the done/total count, e.g. 7 of 10 files present
     * gives ":7/10" after the loading text.
     */
    private void upDownNotify(int allC) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//不设置 设置的图标显占位图标
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_ID, "主内圣经", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_ID);
        }
        String title = getString(R.string.now_loading) + ":" + allC + "/" + allSize;//已下载数/总数
        builder.setSmallIcon(R.drawable.img_notification).setContentTitle(title).setContentText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_ID);
        }
        Notification notification = builder.build();
        notificationManager.notify(1001, notification);
    }


    /**
     * Download poll on the thread that created the service: every 500 ms it counts chapter files
     * on disk; once the count reaches allSize, the notification goes and the queue, status map and
     * counters reset, letting the next initNotifyShow() start a new poll.
     */
    Handler handlerDown = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<Integer> list = checkDownFile();
                    if (list.size() < allSize) {
                        upDownNotify(list.size());
                        handlerDown.sendEmptyMessageDelayed(1, 500);
                    } else {
                        notificationManager.cancel(1001);
                        noTime = true;
                        allSize = 0;
                        loadingAllMap = new HashMap<>();
                        downUrlList.clear();
                    }
                    break;
            }
        }
    };

    //通过存储的数据计算进度。因为下载是一个个的，只要文件存在了且大概率没下载失败
    private List<Integer> checkDownFile() {
        // Counts chapter files under the download folder of each queued voice and book: names
        // starting with "c" with the mp3 extension add the number after the "c". Files from
        // earlier batches in the same folder count too.
        List<Integer> downloadedChapters = new ArrayList<>();
        for (String aid : loadingAllMap.keySet()) {
            Map<Integer, String> bookMap = loadingAllMap.get(aid);
            for (Integer book : bookMap.keySet()) {
                File[] listFiles = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(aid) + "/" + book).listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        if (DownloadUtils.getFileNameNoEx(file.getName()).startsWith("c") && DownloadUtils.getExtensionName(file.getName()).equals("mp3")) {
                            downloadedChapters.add(Integer.valueOf(DownloadUtils.getFileNameNoEx(file.getName()).substring(1)));
                        }
                    }
                }
            }
        }
        return downloadedChapters;
    }

    /**
     * Maps a speed step to a rate: 0 gives 0.5, 2 gives 1.0, 4 gives 1.5.
     */
    private float getPersonSpeed(int speed) {
        return speed * 0.25F + 0.5F;
    }


    /**
     * 卡片解析：记录今天听过的章节
     */
    private void dateListen(int book, int chapter) {
        // Records a finished chapter for the user's daily card once per day: a stored
        // "book%chapter%day" key ends here; otherwise the server call is made, and the key is
        // stored only when the reply's data is 1.
        long daySpot = DateStampUtils.dayTime();

        java.util.Set<String> cardData = PersonalPre.getBibleCardList();
        if (cardData.contains(book + "%" + chapter + "%" + daySpot)) {
            return;
        }
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(),
                PersonPre.getUserID() + String.valueOf(daySpot), daySpot, book, chapter,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onStarted() {
                        // No progress dialog for this background call.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        if (commonResponse.getData() == 1) {
                            //这个记录目的就是判断今天是否有了记录  防止一直反复写
                            PersonalPre.saveBibleCardLast(book + "%" + chapter);
                            //记录解析章节+时间戳
                            PersonalPre.addBibleCard(book + "%" + chapter + "%" + daySpot);
                            EventBus.getDefault().post(new MessageEvent("note"));
                        }
                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse commonResponse) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }
                });
    }

    /**
     * 从数据库和本地文件读取之前的数据恢复操作
     */
    private boolean initWidgetStartData() {
        // Restores voiceData for a widget click from the cached voice list and the latest
        // listening record. Returns true only when the list file, a record, the matching voice,
        // its text database and its catalog file are all present; voiceData stays or becomes null
        // otherwise.
        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!file.exists()) {
            // Without the cached list, the saved list version is reset to -1.
            PersonPre.saveVoiceListVersion(-1L);
            return false;
        }
        List<VoiceRecordSaveDto> saveList = VoiceRecordDao.getInstance(this).findAllData();
        if (saveList == null || saveList.isEmpty()) return false;
        // Reversed so the record stored last comes first.
        Collections.reverse(saveList);
        VoiceRecordSaveDto saveDto = saveList.get(0);
        Logger.d("test", "记录音频：" + gson.toJson(saveDto));
        // A fixed default id is used when the record is null.
        String lastVoice = saveDto != null ? saveDto.getV() : "ucv_audio_of_panshi_simple";
        String json = FileUtil.readTxtFile(file);
        VoiceListItemDto[] datas = gson.fromJson(json, VoiceListItemDto[].class);
        Map<String, VoiceListItemDto> map = new HashMap<>();
        for (VoiceListItemDto item : datas) {
            Logger.d("test", gson.toJson(item));
            map.put(item.getId(), item);
        }
        if (map.get(lastVoice) == null) {
            return false;
        } else {
            // initDbNo must accept the voice's text edition id.
            if (!getBibleReadDao().initDbNo(map.get(lastVoice).getTid())) {
                return false;
            } else {
                voiceData = map.get(lastVoice);
                if (voiceData == null) return false;
                // Without a cached catalog file the restore fails and voiceData is cleared again.
                File catalogFile = new File(DownloadUtils.cacheTextSave + "/" + voiceData.getId() + "_catalog.json");
                if (!catalogFile.exists()) {
                    voiceData = null;
                    return false;
                } else {
                    return true;
                }
            }
        }
    }
}
