/*
 * Runs Bible reading playback as a bound service with two engines: recorded chapter audio through
 * StarrySky, and text-to-speech through AiSpeakUtil, picked per chapter by judgeReadMode. Bound
 * screens drive it through MyBinder, home screen widgets arrive as start commands, and
 * notification buttons arrive as EventBus "notify" messages; all of these end in playVoice,
 * playPause, playFront or playNext. The shared fields readingId, readPosition, personReadType and
 * state describe what is being read. Every state change is broadcast to three widget classes and,
 * for speech, to a custom notification. getBibleSongList builds playlists whose song ids
 * "type%index" tie audio back to chapter positions.
 */
package com.calmenia.biblevip.read;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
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
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.inter.VoiceStatueListener;
import com.calmenia.httplib.dto.AudioTimeDto;
import com.calmenia.httplib.dto.AudiosDto;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class VoiceService extends Service {
    private BibleReadDao bibleReadDao;
    /**
     * Zero-based chapter position across the whole reading, counting book intros when they exist.
     * -1 means nothing is selected. Song ids are built from it, so it must stay in step with
     * StarrySky's now-playing index.
     */
    private int readPosition;
    private String readingId;
    /**
     * Id of the chosen recorded voice. It is the prefix of every song id and the artist key on
     * each SongInfo, so changing it requires rebuilding the song list.
     */
    private String personReadType;
    private VoiceStatueListener readStatueListener;
    private List<SongInfo> bibleSongList;
    private VersesDto positionData;
    private BibleSumDto bibleSumDto;
    /**
     * Playback state as used throughout: 0 is idle, 2 is playing, 3 is paused. Always change it
     * through setState so that the widgets and saved widget data follow.
     */
    private int state;
    /**
     * Cache key "type%position" for audioTimeDtos. The verse timing JSON is parsed again only when
     * the voice or chapter changes.
     */
    private String voiceFollowId;
    private TimerTaskManager timerTaskManager;
    private TimerTaskManager sleepTaskManager = new TimerTaskManager();
    private Gson gson;
    private AudioTimeDto[] audioTimeDtos;
    private PowerManager.WakeLock wakeLock;
    private MyBinder myBinder = new MyBinder();
    private AiSpeakUtil mSpeechSynthesizer = null;
    /**
     * Index of the speech bag currently being spoken. It is set from the utterance id in onStart
     * and used to pause, resume and restart at the same verse.
     */
    private int aiReadedPosition;
    private String voiceType;
    /**
     * Indexed by PersonPre.getAltoReadType(), so that setting must stay within 0..3.
     */
    private String[] autoTypes = {"3", "1", "0", "4"};
    private NotificationManager notificationManager;

    /**
     * One-shot flag set by a client after jumping to a verse. The next finished utterance then
     * continues the queue from that bag instead of applying the loop rule.
     */
    private boolean isVerseReturn;
    /**
     * Speech queue for the current chapter. Each bag's utterance id is its own list index as a
     * string, which the listener parses back to an index.
     */
    private List<SpeechSynthesizeBag> bags = new ArrayList<>();
    private long startPlayTime;
    /**
     * Pending start point, -1 when none. Audio mode passes it to seekTo on the next player start.
     * Speech mode uses it as the first bag index in playVoice. In both cases it is cleared after
     * one use.
     */
    private int cachePlayTime;
    /**
     * Set just before a deliberate stopMusic so that onPlayerStop swallows that one stop instead
     * of reporting the chapter as completed.
     */
    private boolean isUserStop;
    /**
     * Makes sure the one-second widget progress timer is started only once, on the first player
     * start.
     */
    private boolean isStart;

    @Override
    public void onCreate() {
        super.onCreate();
        voiceFollowId = "";
        readingId = "";
        readPosition = -1;
        bibleReadDao = new BibleReadDao();
        bibleSongList = new ArrayList<>();
        isUserStop = false;
        isStart = false;
        cachePlayTime = -1;
        gson = new Gson();

        // The partial wake lock is taken with a 600000 ms (ten minute) timeout, so it expires on
        // its own even if onDestroy never releases it.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(600000);
        }

        EventBus.getDefault().register(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        timerTaskManager = new TimerTaskManager();
        // The listener is registered under the key "VoiceService", which onDestroy uses to remove
        // it. StarrySky callbacks are the only way audio mode learns about track changes, starts
        // and stops.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerListener() {
            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                Log.e("wu", "voiceService onMusicSwitch");
                if (songInfo == null) {
                    return;
                }
                // StarrySky may move to another track on its own, for example by repeat or
                // next-track logic, so readPosition is resynced from the player here and not kept
                // by this class alone.
                readPosition = songInfo.getTrackNumber();
                if (readStatueListener != null) {
                    readStatueListener.onPageChange();
                }
                // Sends readers the song's artist label, book id (genre) and chapter number
                // (albumId), joined with "%", so open reading screens can follow the audio.
                EventBus.getDefault().post(new MessageEvent("read_position_post", songInfo.getArtist() + "%" + songInfo.getGenre() + "%" + songInfo.getAlbumId()));
            }

            @Override
            public void onPlayerStart() {
                setState(2);
                if (!isStart) {
                    timerTaskManager.startToUpdateProgress(1000);
                    isStart = true;
                }
                sendDataToWidget(readingId + "%" + readPosition, StarrySky.with().getNowPlayingSongInfo().getSongName() + "%" + StarrySky.with().getNowPlayingSongInfo().getArtist(), -1, true);
                // A pending resume point is applied once, after playback has really started, then
                // cleared so later starts do not seek again.
                if (cachePlayTime > 0) {
                    StarrySky.with().seekTo(cachePlayTime, true);
                    cachePlayTime = -1;
                }
                if (readStatueListener != null) {
                    readStatueListener.onPrepared();
                    readStatueListener.onReadStateChange(2);
                }
            }

            @Override
            public void onPlayerPause() {
                sendDataToWidget(false);

                setState(3);
                if (readStatueListener != null) {
                    readStatueListener.onReadStateChange(3);
                }
            }

            @Override
            public void onPlayerStop() {
                // An outside close, flagged through ZBCache, resets the reading position
                // completely. Any other stop only updates the widgets.
                if (ZBCache.isIsOutClose()) {
                    ZBCache.setIsOutClose(false);
                    readPosition = -1;
                    setState(0);
                    if (readStatueListener != null) {
                        readStatueListener.onReadStateChange(0);
                    }
                } else {
                    sendDataToWidget(false);
                    // A stop caused by this service (track switch, type change, speech taking
                    // over) consumes isUserStop. Any other stop is treated as the natural end of
                    // reading, so the listener gets onReadComplete and the state goes idle.
                    if (isUserStop) {
                        isUserStop = false;
                    } else {
                        if (readStatueListener != null) {
                            readStatueListener.onReadComplete();
                        }
                        setState(0);
                    }
                }
            }

            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                if (readStatueListener != null) {
                    readStatueListener.onComplete();
                }
            }
        }, "VoiceService");

        // Every second while a playlist exists, the playing position in whole seconds is turned
        // into a highlighted verse index for the widgets and sent to the bound listener. Example:
        // 12500 ms becomes second 12.
        timerTaskManager.setUpdateProgressTask(new Runnable() {
            @Override
            public void run() {
                if (StarrySky.with().getPlayList().size() > 0) {
                    int follow = getWidgetFollow((int) StarrySky.with().getPlayingPosition() / 1000);
                    sendDataToWidget(null, null, follow, state == 2);
                    if (readStatueListener != null) {
                        readStatueListener.onReadTime((int) StarrySky.with().getPlayingPosition() / 1000);
                    }
                }
            }
        });
    }

    /**
     * Handles the play, next and previous buttons of the home screen widgets.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command briefly promotes the service to the foreground before anything else,
        // because widgets start it from the background.
        initStart();
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent.getAction() != null) {
            if (TextUtils.isEmpty(readingId)) {
                // Nothing loaded yet: restore the last widget reading and play after a delay
                initWidgetStartData();
                switch (intent.getAction()) {
                    case "com.zn.bible.CLICK.NEXT":
                    case "com.zn.bible.content.CLICK.NEXT":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("StarrySky", "小组件播放");
                                // With no reading loaded, "next" advances only when a later
                                // chapter exists. With chapterNum 50, position 49 stays at 49, and
                                // position 10 becomes 11.
                                playVoice(readPosition < bibleSumDto.getChapterNum() - 1 ? readPosition + 1 : readPosition);
                            }
                        }, 2000);
                        break;
                    case "com.zn.bible.CLICK.PLAY":
                    case "com.zn.bible.content.CLICK.PLAY":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("StarrySky", "小组件播放");
                                playVoice(readPosition);
                            }
                        }, 2000);
                        break;
                    case "com.zn.bible.CLICK.PRE":
                    case "com.zn.bible.content.CLICK.PRE":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("StarrySky", "小组件播放");
                                playVoice(readPosition > 0 ? readPosition - 1 : readPosition);
                            }
                        }, 2000);
                        break;
                }
            } else {
                switch (intent.getAction()) {
                    case "com.zn.bible.CLICK.NEXT":
                    case "com.zn.bible.content.CLICK.NEXT":
                        playNext();
                        break;
                    case "com.zn.bible.CLICK.PLAY":
                    case "com.zn.bible.content.CLICK.PLAY":
                        // Any active state (playing or paused) toggles. From idle, the remembered
                        // position starts reading.
                        if (state > 0) {
                            playPause();
                        } else {
                            playVoice(readPosition);
                        }
                        break;
                    case "com.zn.bible.CLICK.PRE":
                    case "com.zn.bible.content.CLICK.PRE":
                        playFront();
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only a playing state saves the reading id, position and voice type as the widget's last
     * play, which initWidgetStartData restores after the app has been away.
     */
    public void setState(int state) {
        this.state = state;
        if (state == 2) {
            PersonPre.saveLastPlayWidgetId(readingId);
            PersonPre.saveLastPlayWidgetPosition(readPosition);
            PersonPre.saveLastPlayWidgetType(personReadType);
            sendDataToWidget(true);
        } else {
            sendDataToWidget(false);
        }
    }

    private void initStartVoiceGet() {
        if (StarrySky.with().getPlayList().size() > 0) {
            SongInfo songInfo = StarrySky.with().getNowPlayingSongInfo();
            readingId = songInfo.getSongId();
            readPosition = StarrySky.with().getNowPlayingIndex();
            personReadType = songInfo.getArtist();
        }
    }

    /**
     * Falls back to the first listed voice when the Bible has audio. It returns null otherwise,
     * and initWidgetStartData then skips building a song list.
     */
    private String getWidgetReadType() {
        if (bibleSumDto.getHasAudio() > 0) {
            AudiosDto[] audiosDto = gson.fromJson(bibleSumDto.getAudios(), AudiosDto[].class);
            return audiosDto[0].getId();
        }
        return null;
    }

    /**
     * Null content or title updates only the play flag and highlight. The whole update is dropped
     * when both strings are non-empty and either one is longer than 1000 characters. The same data
     * goes to ReadWidget (title and play flag only), ReadContentWidget and ReadSingleLineWidget.
     */
    private void sendDataToWidget(String content, String title, int follow, boolean isPlay) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title) && (content.length() > 1000 || title.length() > 1000)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ReadWidget.class);
        intent.setAction("com.zn.bible.DATA");
        intent.putExtra("BIBLE_VIPwidget_title", title);
        intent.putExtra("BIBLE_VIPwidget_read", isPlay);
        sendBroadcast(intent);
        Intent contentWidgetIntent = new Intent();
        contentWidgetIntent.setClass(this, ReadContentWidget.class);
        contentWidgetIntent.setAction("com.zn.bible.content.DATA");
        contentWidgetIntent.putExtra("BIBLE_VIPwidget_content", content);
        contentWidgetIntent.putExtra("BIBLE_VIPwidget_title", title);
        contentWidgetIntent.putExtra("BIBLE_VIPwidget_choose", follow);
        contentWidgetIntent.putExtra("BIBLE_VIPwidget_read", isPlay);
        sendBroadcast(contentWidgetIntent);
        sendDataToSingle(content, title, follow, isPlay);
    }

    private void sendDataToSingle(String content, String title, int follow, boolean isPlay) {
        Intent intent = new Intent();
        intent.setClass(this, ReadSingleLineWidget.class);
        intent.setAction("com.zn.bible.content.DATA");
        intent.putExtra("BIBLE_VIPwidget_title", title);
        intent.putExtra("BIBLE_VIPwidget_content", content);
        intent.putExtra("BIBLE_VIPwidget_read", isPlay);
        intent.putExtra("BIBLE_VIPwidget_choose", follow);
        sendBroadcast(intent);

    }

    private void sendDataToWidget(boolean isPlay) {
        sendDataToWidget(null, null, -1, isPlay);
    }

    /**
     * Prefers the Bible last played from a widget, but only if its downloaded .db file exists.
     * Otherwise it falls back to the current reading Bible, its read record and its first voice. A
     * saved widget position of -1 means none, and the read record is used instead.
     */
    private void initWidgetStartData() {
        String readBibleId = !TextUtils.isEmpty(PersonPre.getLastPlayWidgetId()) ? PersonPre.getLastPlayWidgetId() : PersonPre.getReadingBibleId();
        if (new File(DownloadUtils.downBook + "/" + readBibleId + ".db").exists()) {
            readingId = readBibleId;
            bibleSumDto = bibleReadDao.getBibleSum(readingId);
            readPosition = PersonPre.getLastPlayWidgetPosition() != -1 ? PersonPre.getLastPlayWidgetPosition() : PersonPre.getReadRecord();
            personReadType = !TextUtils.isEmpty(PersonPre.getLastPlayWidgetType()) ? PersonPre.getLastPlayWidgetType() : PersonPre.getPersonReadVoiceType();
            if (TextUtils.isEmpty(personReadType)) {
                personReadType = getWidgetReadType();
            }
        } else {

            readingId = PersonPre.getReadingBibleId();
            bibleSumDto = bibleReadDao.getBibleSum(readingId);
            readPosition = PersonPre.getReadRecord();
            personReadType = getWidgetReadType();
        }
        if (!TextUtils.isEmpty(personReadType)) {
            getBibleSongList();
        }
    }

    /**
     * Returns the zero-based verse being heard at the given second, or -1. Each timing entry
     * covers [start, end), and ids are one-based. Example: second 12 with an entry {id 3, start
     * 10, end 15} gives 2. A missing timing JSON becomes an empty array, so the result is -1.
     */
    private int getWidgetFollow(int second) {
        if (!voiceFollowId.equals(personReadType + "%" + readPosition)) {
            voiceFollowId = personReadType + "%" + readPosition;
            audioTimeDtos = gson.fromJson(bibleReadDao.getReadVerse(readingId, personReadType, readPosition), AudioTimeDto[].class);
        }
        if (audioTimeDtos == null) {
            audioTimeDtos = new AudioTimeDto[0];
        }
        int follow = -1;
        for (AudioTimeDto dto : audioTimeDtos) {
            if (dto.getStart() <= second && dto.getEnd() > second) {
                follow = dto.getId() - 1;
            }
        }
        return follow;
    }

    /**
     * For a song whose URL is not on the CDN host, a missing local file means the download has
     * gone. The song is removed and re-added with getChapterData, which returns the local path
     * when the file exists and the remote URL otherwise. Genre holds the book id and albumId the
     * chapter number.
     */
    private void judgeAndChangePlay(String songId) {
        List<SongInfo> songInfos = StarrySky.with().getPlayList();
        for (SongInfo info : songInfos) {
            if (songId.equals(info.getSongId())) {
                if (info != null && !info.getSongUrl().startsWith(AppConstants.getCdnHOST() + "")) {
                    File file = new File(info.getSongUrl());
                    if (!file.exists()) {
                        getBibleSongList();
                        StarrySky.with().removeSongInfo(songId);
                        info.setSongUrl(getChapterData(Integer.parseInt(info.getGenre()), Integer.parseInt(info.getAlbumId())));
                        StarrySky.with().addSongInfo(info);
                    }
                }
            }
        }
    }

    /**
     * Ignored while idle or already at position 0. If stepping back lands on an intro (cid 0)
     * while intros are hidden, it steps back once more, or stays on the playing chapter when that
     * would go below 0.
     */
    public void playFront() {
        if (state == 0) {
            return;
        }
        if (readPosition == 0) {
            return;
        }
        readPosition--;
        positionData = bibleReadDao.getPositionData(readingId, readPosition);
        if (positionData.getCid() == 0 && !PersonPre.getIntroVisible()) {
            if (readPosition == 0) {
                positionData = bibleReadDao.getPositionData(readingId, ++readPosition);
                return;
            }
            readPosition--;
        }
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
        }
        // playVoice returns early when the state is active and the position has not changed.
        // readPosition already equals the target here, so the state must drop to 0 first or
        // nothing would play.
        setState(0);
        playVoice(readPosition);
    }

    /**
     * Does nothing while idle or on the last chapter (chapterNum - 1). setState(0) is set before
     * playVoice for the same reason as in playFront.
     */
    public void playNext() {
        if (state == 0) {
            return;
        }
        if (readPosition == bibleSumDto.getChapterNum() - 1) {
            return;
        }
        readPosition++;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
        }
        setState(0);
        playVoice(readPosition);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void Event(MessageEvent messageEvent) {
        // The other-field values play, front, next and close match the action names given to
        // getPend for the notification buttons.
        if (messageEvent.getMessage().equals("notify")) {
            switch (messageEvent.getOther()) {
                case "play":
                    playPause();
                    break;
                case "close":
                    myBinder.closeNotify();
                    EventBus.getDefault().post(new MessageEvent("voice_notification_click", "close", 0));
                    break;
                case "front":
                    playFront();
                    break;
                case "next":
                    playNext();
                    break;
            }
        }
    }

    // Toggles play and pause; returns true unless reading is now playing
    private boolean playPause() {
        // Idle counts as "not playing", so it returns true without doing anything.
        if (state == 0) {
            return true;
        }
        if (judgeReadMode()) {
            if (state == 2) {
                StarrySky.with().pauseMusic();
                setState(3);
            } else {
                StarrySky.with().restoreMusic();
                setState(2);
                setStartTime();
            }
        } else {
            if (state == 2) {
                if (mSpeechSynthesizer == null) {
                    initAltoData();
                }
                mSpeechSynthesizer.pause(String.valueOf(aiReadedPosition));
                setState(3);
            } else {
                mSpeechSynthesizer.resume();
                setState(2);
                setStartTime();
            }
            // Only speech mode redraws the notification here, because audio mode's notification is
            // not built by this class.
            initNotifyShow(state == 2);
        }
        if (readStatueListener != null) {
            readStatueListener.onReadStateChange(state);
        }
        return state == 3;
    }


    private void playVoice(int pos) {
        // Re-requesting the chapter that is already active is a no-op. Callers that really want a
        // restart set the state to 0 first.
        if (state > 0 && readPosition == pos) {
            return;
        }
        if (state > 0 && !judgeReadMode()) {
            try {
                if (mSpeechSynthesizer != null) {
                    mSpeechSynthesizer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        setStartTime();
        readPosition = pos;
        positionData = bibleReadDao.getPositionData(readingId, pos);
        // A hidden intro is skipped by moving forward one position. This assumes an intro is
        // always followed by its chapter 1.
        if (positionData.getCid() == 0 && !PersonPre.getIntroVisible()) {
            positionData = bibleReadDao.getPositionData(readingId, ++readPosition);
        }
        // Saved as "id%position%0", so the last read record points at the start of the chapter.
        PersonPre.saveLastReadRecord(readingId + "%" + readPosition + "%" + 0);
        if (judgeReadMode()) {
            // Loop mode 2 plays only the current book. The playlist is replaced when it is empty
            // or when its first song belongs to another book, which is found by comparing the
            // genre with the book id.
            if (PersonPre.getPersonReadLoop() == 2) {
                List<SongInfo> songInfos = StarrySky.with().getPlayList();
                if (songInfos.isEmpty() || !songInfos.get(0).getGenre().equals(String.valueOf(positionData.getBid()))) {
                    StarrySky.with().updatePlayList(getBookSongList(positionData.getBid()));
                }

            } else {
                List<SongInfo> songInfos = StarrySky.with().getPlayList();
                if (songInfos.isEmpty()) {
                    StarrySky.with().updatePlayList(bibleSongList);
                }
            }
            // The order matters: the playlist must match the current voice (judgeReadStatue) and
            // the chapter's file must still exist (judgeAndChangePlay) before playMusicById looks
            // up "type%position".
            judgeReadStatue();

            judgeAndChangePlay(personReadType + "%" + readPosition);

            try {
                StarrySky.with().playMusicById(personReadType + "%" + readPosition);
                // Loop mode 1 gets one repeat mode and every other mode gets the other. Playback
                // speed is applied again on every chapter start from the saved speed setting.
                if (PersonPre.getPersonReadLoop() == 1) {
                    StarrySky.with().setRepeatMode(200, true);
                } else {
                    StarrySky.with().setRepeatMode(100, false);
                }
                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(PersonPre.getPersonSpeed()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mSpeechSynthesizer == null) {
                initAltoData();
            }
            // Audio left loaded would fight with speech, so it is stopped. isUserStop keeps that
            // stop from being reported as completion.
            if (StarrySky.with().getPlayList().size() > 0) {
                isUserStop = true;
                StarrySky.with().stopMusic();
            }
            List<String> cidString = bibleReadDao.getPositionContents(readingId, readPosition);
            bags.clear();
            // Bag 0 is prefixed with the spoken book and chapter name. Every bag's utterance id is
            // its index, so "5" is the sixth verse.
            for (int i = 0; i < cidString.size(); i++) {
                if (i == 0) {
                    if (positionData != null) {
                        bags.add(getSpeechSynthesizeBag(aiBookStart(positionData.getBn(), positionData.getBid(), positionData.getCid()) + getAESText(cidString.get(i)), String.valueOf(i)));
                    }
                } else {
                    bags.add(getSpeechSynthesizeBag(getAESText(cidString.get(i)), String.valueOf(i)));
                }
            }
            EventBus.getDefault().post(new MessageEvent("read_position_post", readingId + "%" + positionData.getBid() + "%" + positionData.getCid()));
            aiReadedPosition = 0;
            // A cached value is read as a bag index here. With 30 bags and cachePlayTime 12,
            // speech starts at bag 12. Values of 0 or less, or 30 and above, read the whole
            // chapter.
            if (cachePlayTime > 0 && cachePlayTime < bags.size()) {
                mSpeechSynthesizer.batchSpeak(bags.subList(cachePlayTime, bags.size()));
                cachePlayTime = -1;
            } else {
                mSpeechSynthesizer.batchSpeak(bags);
            }
            sendDataToWidget(readingId + "%" + readPosition, positionData.getBn() + " " + chapterName(positionData.getCid()) + "%" + null, -1, true);
            if (readStatueListener != null) {
                readStatueListener.onPageChange();
            }
            initNotifyShow(true);
            setState(2);
        }
    }

    /**
     * Keeps the full-list order and returns only the chapters whose genre equals the book id. The
     * result is empty when the book has no songs under the current voice.
     */
    private List<SongInfo> getBookSongList(int bookId) {
        List<SongInfo> songInfos = new ArrayList<>();
        for (SongInfo songInfo : bibleSongList) {
            if (songInfo.getGenre().equals(String.valueOf(bookId))) {
                songInfos.add(songInfo);
            }
        }
        return songInfos;
    }

    /**
     * Sleep timer: it replaces the previous sleep task manager, and when getNextTime() is
     * positive (in minutes) it installs a task that pauses either engine. Example: 30 minutes
     * gives 1800000 ms. Every fresh play or resume calls it, so the countdown starts over.
     */
    public void setStartTime() {
        startPlayTime = System.currentTimeMillis();
        sleepTaskManager.removeUpdateProgressTask();
        sleepTaskManager = new TimerTaskManager();
        if (PersonPre.getNextTime() > 0) {
            sleepTaskManager.setUpdateProgressTask(new Runnable() {
                @Override
                public void run() {
                    if (judgeReadMode()) {
                        StarrySky.with().pauseMusic();
                    } else {
                        if (mSpeechSynthesizer == null) {
                            return;
                        }
                        mSpeechSynthesizer.pause(String.valueOf(aiReadedPosition));
                    }
                    setState(3);
                    if (readStatueListener != null) {
                        readStatueListener.onReadStateChange(3);
                    }
                }
            });
            sleepTaskManager.startToUpdateProgress(PersonPre.getNextTime() * 60000L);
        } else {
            sleepTaskManager.removeUpdateProgressTask();
        }

    }

    private void initAltoData() {
        Log.e("wu", "initDb: init tts");
        // autoTypes is indexed directly by the saved setting, so a value outside 0..3 would throw
        // here.
        voiceType = autoTypes[PersonPre.getAltoReadType()];
        mSpeechSynthesizer = AiSpeakUtil.getInstance();
        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.e("wu", "initDb: init tts start");
                setState(2);
                // Utterance ids are bag indexes, so the verse being spoken is known without extra
                // state and is shown as the widget highlight.
                aiReadedPosition = Integer.parseInt(utteranceId);
                sendDataToWidget(null, null, aiReadedPosition, state == 2);
                if (readStatueListener != null) {
                    readStatueListener.onReadTime(aiReadedPosition);
                }
            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                // End-of-queue handling for speech runs here, driven by the speech loop setting.
                // Mode 0 stops and re-speaks the same bag. Modes 1, 2 and the default first honour
                // isVerseReturn, then go on from bag 100 when bag 99 reports and more than 99 bags
                // exist.
                switch (PersonPre.getAltoReadLoop()) {
                    case 0:
                        mSpeechSynthesizer.stop();
                        mSpeechSynthesizer.speakSingle(bags.get(Integer.parseInt(utteranceId)));
                        break;
                    case 1:
                        if (isVerseReturn) {
                            isVerseReturn = false;
                            mSpeechSynthesizer.batchSpeak(bags.subList(Integer.parseInt(utteranceId), bags.size()));
                            return;
                        }
                        if (utteranceId.equals("99") && bags.size() > 99) {
                            mSpeechSynthesizer.stop();
                            mSpeechSynthesizer.batchSpeak(bags.subList(100, bags.size()));
                            return;
                        }
                        // Loop mode 1 restarts the whole chapter once its last bag has reported.
                        if (utteranceId.equals(String.valueOf(bags.size() - 1))) {
                            mSpeechSynthesizer.stop();
                            mSpeechSynthesizer.batchSpeak(bags);
                        }
                        break;
                    case 2:
                        if (isVerseReturn) {
                            isVerseReturn = false;
                            mSpeechSynthesizer.batchSpeak(bags.subList(Integer.parseInt(utteranceId), bags.size()));
                            return;
                        }
                        if (utteranceId.equals("99") && bags.size() > 99) {
                            mSpeechSynthesizer.stop();
                            mSpeechSynthesizer.batchSpeak(bags.subList(100, bags.size()));
                            return;
                        }
                        if (utteranceId.equals(String.valueOf(bags.size() - 1))) {
                            // Loop mode 2 asks the database for the next chapter within the same
                            // book. The state is reset so that playVoice does not reject the
                            // position.
                            readPosition = bibleReadDao.getSameBookNext(readingId, positionData.getBid(), readPosition);
                            setState(0);
                            playVoice(readPosition);
                            if (readStatueListener != null) {
                                readStatueListener.onComplete();
                            }
                        }
                        break;
                    default:
                        if (isVerseReturn) {
                            isVerseReturn = false;
                            mSpeechSynthesizer.batchSpeak(bags.subList(Integer.parseInt(utteranceId), bags.size()));
                            return;
                        }
                        if (utteranceId.equals("99") && bags.size() > 99) {
                            mSpeechSynthesizer.stop();
                            mSpeechSynthesizer.batchSpeak(bags.subList(100, bags.size()));
                            return;
                        }
                        if (utteranceId.equals(String.valueOf(bags.size() - 1))) {
                            // The default mode moves through the whole reading and wraps from the
                            // last chapter (chapterNum - 1) back to position 0.
                            if (readPosition ==bibleSumDto.getChapterNum()-1){
                                readPosition=0;
                            }else {
                                readPosition++;
                            }
                            setState(0);
                            playVoice(readPosition);
                            if (readStatueListener != null) {
                                readStatueListener.onComplete();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * The first song's artist key records which voice the playlist was built for. If the voice has
     * changed, the full list is rebuilt only when it is stale too, and the player gets either the
     * book subset or the full list.
     */
    private void judgeReadStatue() {
        List<SongInfo> songInfos = StarrySky.with().getPlayList();
        if (songInfos.isEmpty()) {
            return;
        }
        if (!songInfos.get(0).getArtistKey().equals(personReadType)) {
            if (!bibleSongList.get(0).getArtistKey().equals(personReadType)) {
                //朗读类型已更换，重建列表
                getBibleSongList();
            }
            if (PersonPre.getPersonReadLoop() == 2) {
                StarrySky.with().updatePlayList(getBookSongList(positionData.getBid()));
            } else {
                StarrySky.with().updatePlayList(bibleSongList);
            }
        }
    }

    /**
     * True means recorded audio, false means speech. Speech is used when reading mode is off, when
     * the data is not loaded, when the Bible has no audio, or when the chapter is an intro (cid
     * 0).
     */
    private boolean judgeReadMode() {
        if (!PersonPre.getReadingMode()) {
            return false;
        }
        if (bibleSumDto == null || positionData == null) {
            return false;
        }
        if (bibleSumDto.getHasAudio() == 0) {
            return false;
        }
        return positionData.getCid() != 0;
    }

    public String chapterName(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, cid);
    }

    /**
     * 生成朗读开头的书卷与章节名
     */
    private String aiBookStart(String bn, int bid, int cid) {
        String end;
        // English gives, for example, "Genesis chapter3 " or "Genesis introduction ". Other
        // languages use the "第N章" form, with book 19 using a different counter character, and
        // intros use 简介.
        if (bibleSumDto.getLanguage().equals("English")) {
            end = (cid == 0) ? " introduction " : " chapter" + String.valueOf(cid) + " ";
        } else {
            if (bid == 19) {
                end = cid != 0 ? "第" + String.valueOf(cid) + "篇  " : "简介";
            } else {
                end = cid != 0 ? "第" + String.valueOf(cid) + "章  " : "简介";
            }
        }
        return bn + end;
    }


    /**
     * Control surface for bound screens. Most methods change the shared fields directly and then
     * reuse the service's own play and state methods, so they follow the same state rules.
     */
    public class MyBinder extends Binder {

        public void setReadStatueListener(VoiceStatueListener readStatueListener) {
            VoiceService.this.readStatueListener = readStatueListener;
        }

        public String getReadingId() {
            return readingId;
        }

        /**
         * Switches the Bible without starting playback. The song list is rebuilt only when the
         * Bible has audio.
         */
        public void changeReadId(String readingId, String readType) {
            VoiceService.this.readingId = readingId;
            bibleSumDto = bibleReadDao.getBibleSum(readingId);
            personReadType = readType;
            if (bibleSumDto.getHasAudio() > 0) {
                getBibleSongList();
            }
        }

        public int getReadPosition() {
            return readPosition;
        }

        public void setReadPosition(int readPosition) {
            VoiceService.this.readPosition = readPosition;
        }

        public String getPersonReadType() {
            return personReadType;
        }

        /**
         * A full restart under the new voice: the player is emptied so that playVoice refills it,
         * the state is reset to pass the same-position guard, and the current position plays
         * again.
         */
        public void setPersonReadType(String personReadType) {
            VoiceService.this.personReadType = personReadType;
            getBibleSongList();
            isUserStop = true;
            StarrySky.with().stopMusic();
            StarrySky.with().updatePlayList(new ArrayList<>());
            setState(0);
            play(readPosition);
        }

        public void setLoop(boolean isAll) {
        }

        /**
         * The song list is rebuilt only when the voice really changes. This will throw if
         * personReadType is still null.
         */
        public void setPersonType(String type) {
            if (!personReadType.equals(type)) {
                personReadType = type;
                getBibleSongList();
            }

        }

        public void setIsVerseReturn(boolean isVerseReturn) {
            VoiceService.this.isVerseReturn = isVerseReturn;
        }

        void initStartData() {
            readingId = PersonPre.getReadingBibleId();
            readPosition = PersonPre.getReadRecord();
            personReadType = PersonPre.getPersonReadVoiceType();
            bibleSumDto = bibleReadDao.getBibleSum(readingId);
            getBibleSongList();
        }


        public void upToAll() {
            StarrySky.with().updatePlayList(bibleSongList);
        }

        /**
         * Loads positionData lazily, because a client can call this before anything has played.
         */
        public void upToBook() {
            if (positionData == null) {
                positionData = bibleReadDao.getPositionData(readingId, readPosition);
            }
            StarrySky.with().updatePlayList(getBookSongList(positionData.getBid()));
        }

        public void updatePlayList() {
            getBibleSongList();
            if (PersonPre.getPersonReadLoop() == 2) {
                StarrySky.with().updatePlayList(getBookSongList(positionData.getBid()));
            } else {
                StarrySky.with().updatePlayList(bibleSongList);
            }
        }

        /**
         * Speed is part of each song's artist label, for example "... 1.0x", so the old label text
         * is swapped for the new one. The songs in bibleSongList are changed in place. Replaying
         * the current id afterwards makes the player pick up the new list.
         */
        public void changePlaySpeed(float newSpeed, float oldSpeed) {
            List<SongInfo> songInfos = new ArrayList<>();
            for (int i = 0; i < bibleSongList.size(); i++) {
                SongInfo songInfo = bibleSongList.get(i);
                String oldArticl = songInfo.getArtist();
                String nArt = oldArticl.replace(oldSpeed + "x", newSpeed + "x");
                songInfo.setArtist(nArt);
                songInfos.add(songInfo);
            }
            if (PersonPre.getPersonReadLoop() == 2) {
                List<SongInfo> songInfos2 = new ArrayList<>(StarrySky.with().getPlayList());
                for (int i = 0; i < songInfos2.size(); i++) {
                    SongInfo songInfo = songInfos2.get(i);
                    String oldArticl = songInfo.getArtist();
                    String nArt = oldArticl.replace(oldSpeed + "x", newSpeed + "x");
                    songInfo.setArtist(nArt);
                    songInfos2.set(i, songInfo);
                }

                StarrySky.with().updatePlayList(songInfos2);
            } else {
                StarrySky.with().updatePlayList(songInfos);
            }

            StarrySky.with().pauseMusic();
            StarrySky.with().playMusicById(StarrySky.with().getNowPlayingSongId());
        }

        private String chapterName(int cid) {
            String chapter = getString(R.string.introduce);
            if (cid == 0) {
                chapter = getString(R.string.introduce);
            } else {
                chapter = getString(R.string.chapter_name, cid);
            }
            return chapter;
        }

        public void changeAIReadType() {
            if (mSpeechSynthesizer == null) {
                return;
            }
            voiceType = autoTypes[PersonPre.getAltoReadType()];
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.batchSpeak(bags);
            setStartTime();
        }

        /**
         * Returns true when reading is now paused or idle, and false when it is playing.
         */
        public boolean playPause() {
            return VoiceService.this.playPause();
        }

        public void changeReadType(String readType) {
            personReadType = readType;
            getBibleSongList();
            if (PersonPre.getPersonReadLoop() == 2) {
                StarrySky.with().updatePlayList(getBookSongList(positionData.getBid()));
            } else {
                StarrySky.with().updatePlayList(bibleSongList);
            }
            setStartTime();
            StarrySky.with().playMusicById(personReadType + "%" + readPosition);
        }

        void setStartTime() {
            VoiceService.this.setStartTime();
        }

        /**
         * Stops whichever engine is active, clears every notification, and forgets the reading so
         * that the next widget press restores saved data.
         */
        public void quitAllRead() {
            if (judgeReadMode()) {
                isUserStop = true;
                StarrySky.with().stopMusic();
            } else {
                if (mSpeechSynthesizer != null) {
                    mSpeechSynthesizer.stop();
                }
            }
            notificationManager.cancelAll();
            readPosition = -1;
            readingId = "";
            personReadType = "";
            setState(0);
        }

        /**
         * Resets the reading fields without touching either engine, for callers that have already
         * stopped playback.
         */
        public void changToStop() {
            readPosition = -1;
            readingId = "";
            personReadType = "";
            setState(0);
        }

        /**
         * Audio mode passes the value to seekTo on the next start. Speech mode reads it as the bag
         * index to begin from.
         */
        public void setCachePlayTime(int time) {
            cachePlayTime = time;
        }

        public int getVoiceState() {
            return state;
        }

        public void setVoiceState(int state) {
            setState(state);
        }

        public void play(int pos) {
            playVoice(pos);
        }

        public void closeNotify() {
            if (state == 0) {
                return;
            }
            if (mSpeechSynthesizer == null) {
                return;
            }
            mSpeechSynthesizer.stop();
            setState(0);
            if (readStatueListener != null) {
                readStatueListener.onReadStateChange(state);
            }
            notificationManager.cancel(1);
        }

        public void pause() {
            if (state == 0) {
                return;
            }
            if (judgeReadMode()) {
                StarrySky.with().pauseMusic();
            } else {
                if (mSpeechSynthesizer == null) {
                    return;
                }
                mSpeechSynthesizer.pause(String.valueOf(aiReadedPosition));
                initNotifyShow(false);
            }
            setState(3);
            readStatueListener.onReadStateChange(state);
        }

        /**
         * When speech has never started, the engine is created and the chapter's bags are built,
         * the same way playVoice builds them. Otherwise the current queue is stopped. Speech then
         * restarts at verse index follow, which must lie within the bag list.
         */
        public void playAIGoalPlace(int follow) {
            if (mSpeechSynthesizer == null) {
                initAltoData();
                List<String> cidString = bibleReadDao.getPositionContents(readingId, readPosition);
                positionData = bibleReadDao.getPositionData(readingId, readPosition);
                bags.clear();
                for (int i = 0; i < cidString.size(); i++) {
                    if (i == 0) {
                        if (positionData != null) {
                            bags.add(getSpeechSynthesizeBag(aiBookStart(positionData.getBn(), positionData.getBid(), positionData.getCid()) + getAESText(cidString.get(i)), String.valueOf(i)));
                        }
                    } else {
                        bags.add(getSpeechSynthesizeBag(getAESText(cidString.get(i)), String.valueOf(i)));
                    }
                }
                aiReadedPosition = 0;
            } else {
                mSpeechSynthesizer.stop();
            }
            mSpeechSynthesizer.batchSpeak(bags.subList(follow, bags.size()));
            setStartTime();
            setState(2);
            initNotifyShow(true);
        }

        public int getAiReadPosition() {
            return aiReadedPosition;
        }

        /**
         * A speed change restarts the queue at the bag being spoken, so the new rate applies from
         * that verse on.
         */
        public void changeAISpeed() {
            if (mSpeechSynthesizer == null) {
                return;
            }
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.batchSpeak(bags.subList(aiReadedPosition, bags.size()));
            setState(2);
            readStatueListener.onReadStateChange(state);
            setStartTime();
            initNotifyShow(true);
        }

        public void stopAi() {
            if (mSpeechSynthesizer == null) {
                setState(0);
            } else {
                mSpeechSynthesizer.stop();
                setState(0);
                notificationManager.cancel(1);
            }
        }

        /**
         * If speech was requested but the engine does not exist yet, the engine is only created
         * and the state is left unchanged.
         */
        public void stop(boolean isAi) {
            if (state == 0) {
                return;
            }
            if (isAi) {
                if (mSpeechSynthesizer == null) {
                    initAltoData();
                    aiReadedPosition = 0;
                    return;
                } else {
                    mSpeechSynthesizer.stop();
                }
            } else {
                isUserStop = true;
                StarrySky.with().stopMusic();
            }
            setState(0);
            notificationManager.cancel(1);
        }

        /**
         * Like stop, but the engine to stop comes from judgeReadMode instead of from the caller.
         */
        public void stopAll() {
            if (state == 0) {
                return;
            }
            if (!judgeReadMode()) {
                if (mSpeechSynthesizer == null) {
                    initAltoData();
                    aiReadedPosition = 0;
                    return;
                } else {
                    mSpeechSynthesizer.stop();
                }
            } else {
                isUserStop = true;
                StarrySky.with().stopMusic();
            }
            setState(0);
            notificationManager.cancel(1);
        }

        private float getPersonSpeed(int personSpeed) {
            // Maps the saved speed step to a multiplier: step 0 gives 0.5, step 2 gives 1.0, step
            // 4 gives 1.5.
            return ((float) personSpeed) * 0.25f + 0.5f;
        }
    }

    /**
     * Builds and posts notification id 1, the id that the close paths cancel. Each button gets its
     * own request code (3011 to 3015), because PendingIntents that differ only in extras would
     * otherwise be treated as the same one.
     */
    private void initNotifyShow(boolean isPlay) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//适配8.0的时候的通知栏
            String channel = "10086";
            NotificationChannel notificationChannel = new NotificationChannel(channel, "主内圣经", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channel);
        }

        RemoteViews bigV = new RemoteViews("com.calmenia.biblevip", R.layout.view_notify_play);
        if (positionData != null) {
            bigV.setTextViewText(R.id.txt_notifySongName, positionData.getBn() + " " + chapterName(positionData.getCid()));
        }
        bigV.setTextViewText(R.id.txt_notifyArtistName, bibleReadDao.getBibleName(readingId));

        //为通知栏布局图标设置点击监听
        bigV.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, getPend("play", 3011));
        bigV.setOnClickPendingIntent(R.id.img_notifyPre, getPend("front", 3012));
        bigV.setOnClickPendingIntent(R.id.img_notifyNext, getPend("next", 3013));
        bigV.setOnClickPendingIntent(R.id.img_notifyClose, getPend("close", 3014));
        bigV.setOnClickPendingIntent(R.id.in_to_read, getPendActivity("open", 3015));
        String songName = "主内圣经";
        builder.setContentTitle(songName)
                .setContentText(songName)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification))
                .setSmallIcon(R.drawable.icon_notification)
                .setCustomContentView(bigV)
                .setDefaults(Notification.DEFAULT_SOUND);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Text and icon colours follow whether the system notification template is dark, so the
        // custom view stays readable on both themes.
        boolean darkNotiStyle = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId());
        int titleColor = darkNotiStyle ? 0xFFFFFFFF : 0xFF333333;
        int textColor = darkNotiStyle ? 0xFFA4A4A4 : 0xFF999999;
        bigV.setTextColor(R.id.txt_notifySongName, titleColor);
        bigV.setTextColor(R.id.txt_notifyArtistName, textColor);
        bigV.setImageViewResource(R.id.img_notifyPre, darkNotiStyle ? R.drawable.notify_btn_dark_prev_pressed : R.drawable.notify_btn_light_prev_pressed);
        bigV.setImageViewResource(R.id.img_notifyNext, darkNotiStyle ? R.drawable.notify_btn_dark_next_pressed : R.drawable.notify_btn_light_next_pressed);
        bigV.setImageViewResource(R.id.img_notifyPlayOrPause, darkNotiStyle ? R.drawable.notify_btn_dark_prev_pressed : R.drawable.notify_btn_light_prev_pressed);
        bigV.setImageViewResource(R.id.img_notifyClose, darkNotiStyle ? R.drawable.bounced_shutdown_white : R.drawable.bounced_shutdown);
        if (isPlay) {
            bigV.setImageViewResource(R.id.img_notifyPlayOrPause, darkNotiStyle ? R.drawable.notify_btn_dark_pause_normal : R.drawable.notify_btn_light_pause_normal);
        } else {
            bigV.setImageViewResource(R.id.img_notifyPlayOrPause, darkNotiStyle ? R.drawable.notify_btn_dark_play_normal : R.drawable.notify_btn_light_play_normal);
        }
        notificationManager.notify(1, notification);
    }

    /**
     * 服务初始化后需要开启前台服务
     */
    private void initStart() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//适配8.0的时候的通知栏
            NotificationChannel notificationChannel = new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Foreground notification id 3 is on its own low-importance channel and is removed
            // after 2500 ms, so the brief promotion leaves no lasting notification.
            startForeground(3, (new Notification.Builder(VoiceService.this, "1").build()));
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            }, 2500);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        /**
         * 释放锁
         */
        if (wakeLock != null) {
            // Released only if a wake lock was created. The field is set to null so that the
            // release happens once.
            wakeLock.release();
            wakeLock = null;
        }
        EventBus.getDefault().unregister(this);
        notificationManager.cancel(1);
        StarrySky.with().removePlayerEventListener("VoiceService");
        timerTaskManager.removeUpdateProgressTask();
        sleepTaskManager.removeUpdateProgressTask();
    }

    private PendingIntent getPend(String action, int code) {
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.putExtra("notification", action);
        PendingIntent pendingIntent;
        // Android 12 and later require a mutability flag. Older versions use a one-shot intent
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, code, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, code, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        return pendingIntent;
    }

    /**
     * Opens MainActivity with the "notification" extra when the notification body is tapped. The
     * flags are chosen by API level, as in getPend.
     */
    private PendingIntent getPendActivity(String action, int code) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notification", action);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, code, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, code, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        return pendingIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }


    /**
     * Rebuilds the full playlist for readingId and personReadType. The artist label is "Bible name
     * voice name speed" and is the same for every song. A bad audios JSON only leaves the voice
     * name out. An empty catalog leaves the list empty.
     */
    private void getBibleSongList() {
        if (!bibleSongList.isEmpty()) {
            bibleSongList.clear();
        }
        List<CatalogBookDto> catalogBookDtos = bibleReadDao.getAllBibleData(readingId);
        StringBuilder artist = new StringBuilder(String.valueOf(bibleReadDao.getBibleName(readingId)));
        try {
            AudiosDto[] audiosDto = gson.fromJson(bibleSumDto.getAudios(), AudiosDto[].class);
            String artistType = "";
            for (AudiosDto dto : audiosDto) {
                if (dto.getId().equals(personReadType)) {
                    artistType = dto.getName();
                }
            }
            artist.append(" ").append(artistType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        artist.append(" ").append(NumSetUtils.speedText(PersonPre.getPersonSpeed()));
        if (catalogBookDtos.isEmpty()) {
            return;
        }
        // The first book's hasSum is treated as an offset for every book. When it is 1, index 0 of
        // each book (its intro slot) gets no song, so song indexes still match reading positions.
        int sum = 0;
        if (!catalogBookDtos.isEmpty()) {
            sum = catalogBookDtos.get(0).getHasSum();
        }
        int totalSum = 0;
        for (int i = 0; i < catalogBookDtos.size(); i++) {
            // Example with sum 1: a book at totalSum 10 with chapterCount 3 yields j = 1 and 2,
            // chapters 1 and 2, and ids "type%11" and "type%12". totalSum then becomes 13.
            for (int j = sum; j < catalogBookDtos.get(i).getChapterCount(); j++) {
                SongInfo songInfo = new SongInfo();
                String songId = personReadType + "%" + (j + totalSum);
                songInfo.setSongId(songId);
                songInfo.setSongUrl(getChapterData(catalogBookDtos.get(i).getId(), j + 1 - sum));
                songInfo.setSongName(catalogBookDtos.get(i).getName() + " " + chapterName(j + 1 - sum));
                songInfo.setArtist(artist.toString());
                songInfo.setArtistId(readingId);
                songInfo.setArtistKey(personReadType);
                songInfo.setGenre(String.valueOf(catalogBookDtos.get(i).getId()));
                songInfo.setAlbumId(String.valueOf(j + 1 - sum));
                songInfo.setTrackNumber(j + totalSum);
                bibleSongList.add(songInfo);
            }
            totalSum += catalogBookDtos.get(i).getChapterCount();
        }
    }


    /**
     * Prefers a downloaded file for this book, chapter and voice. Otherwise it returns the
     * streaming URL, so a missing download never leaves a song without a source.
     */
    private String getChapterData(int bookId, int chapter) {
        File file = new File(DownloadUtils.getMusicDownPath(bookId, chapter, personReadType));
        if (file.exists()) {
            return file.getPath();
        } else {
            return DownloadUtils.getMusicUrl(personReadType, bookId, chapter);
        }
    }

    private SpeechSynthesizeBag getSpeechSynthesizeBag(String synthesisText, String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        // 文本为空时朗读序号
        speechSynthesizeBag.setText(TextUtils.isEmpty(synthesisText) ? (Integer.parseInt(utteranceId) + 1) + "" : synthesisText);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }

    /**
     * Text is decrypted only when the Bible is marked as encrypted (encrypt == 1). Both paths then
     * go through TextChangeUtils.changeReadGod before being spoken.
     */
    private String getAESText(String encryptText){
        if (bibleSumDto.getEncrypt()==1){
            return TextChangeUtils.changeReadGod(AESCBC128Util.decode(encryptText));
        }else {
            return TextChangeUtils.changeReadGod(encryptText);
        }
    }
}
