/*
 * Shows Bible verses by printed page number. Keypad digits (input, onPageUp, onPageDown) set
 * pageNum, which is queried together with the testament flag bibleType into bibleReadEntities.
 * initListData then splits that page into left and right columns and renders it either as column
 * text (initBibleBook) or as PlanReadSingleAdapter rows. Tapped verses toggle
 * "bibleId&book&chapter&verse" keys in verseChoose through setDataBase, and those keys feed the
 * copy, note, label, highlight, share and thought actions. doPlay reads the page with TTS,
 * stepping through readBag in its callbacks, or with StarrySky recordings whose favorites field
 * carries the row index; the voice and speed popups share hasChangeSpeed, isShowSpeed and
 * isDialogPause to pause and resume the right engine.
 */
package com.calmenia.biblevip.home.catalog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.BibleAudioTools;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.SgTextView;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

/**
 * The annotation names the layout whose views initWidget looks up by id, so every findViewById
 * there depends on ids in that layout.
 */
@ContentView(R.layout.activity_bible_page_num)
public class BiblePageNumActivity extends BaseBibleActivity {

    RecyclerView recycler_bible_book;
    TextView tv_change_bible;
    String bibleId;
    RecyclerView recycler_bible;
    TextView tv_show_all, searchText;
    LinearLayout layout_kb;
    LinearLayout read_do, layout_left, layout_right;
    ScrollView layout_bible_book;
    /**
     * Passed as the testament argument to every page query. It also decides which bound, maxOld or
     * maxNew, input checks typed page numbers against; the two testament toggles flip it and
     * requery the current page.
     */
    int bibleType = 0; //0 旧约， 1 新约

    /**
     * Holds the verses of the current page and is replaced whole by each page query or by the
     * show-all expansion. The adapter rows, the column split, copyAllList and readBag are all
     * built from it in the same order, so a row index names the same verse in each.
     */
    List<BibleReadEntity> bibleReadEntities = new ArrayList<>();
    TextView tv_edit;
    TextView tv_layout_next;
    TextView tv_layout_previous;
    FrameLayout allBack;
    /**
     * Index in the adapter list where the right column's verses start. initListData sets it to
     * bibleLeft.size() when any right-column verse exists and to 0 otherwise, so it matches the
     * first right row only when left verses come first in bibleReadEntities. For example, 12 left
     * and 8 right verses give 12.
     */
    int rightPos;
    private ReadSpeedPopWindows speedPop;
    ImageView img_clean;
    FrameLayout searchView;
    boolean isDragLayoutClick;
    private Drawable copyDrawable, skipDrawable, playDrawable;
    private String cacheId;

    private VoiceChangePopupWindows voiceChangePopupWindows;
    private List<SongInfo> songInfoList;
    /**
     * The selected voice entry from the voice popup list, or null when initVoice found none.
     * Comparing its name with the alto_play string decides everywhere whether TTS or StarrySky
     * recorded audio is in use, and its aid and index go into the song URLs built in initSongInfo.
     */
    VerseVoiceDto playingData;
    /**
     * Height given to the voice popup when plan_set opens it; it is recomputed from the screen
     * size on every orientation change.
     */
    private int totalHeight;
    /**
     * Set only by doPlay. onDestroy stops both engines and releases TTS only when this screen has
     * started playback itself.
     */
    private boolean hasPlayedIn = false;
    BibleAudioTools audioTools;
    private BibleSumDto bibleSumDto;
    BibleReadDao bibleReadDao;
    private TextView judgeTextView;
    List<BibleReadEntity> bibleLeft;
    List<BibleReadEntity> bibleRight;
    List<String> booksNameMin;
    /**
     * Singleton TTS wrapper obtained in initSpeaker; its listener advances through readBag one
     * utterance at a time.
     */
    private AiSpeakPlanUtil mSpeechSynthesizer = null;
    /**
     * TTS speed (aiSpeed) and recorded speed (psSpeed) are kept apart, and the speed popup writes
     * whichever one matches playingData. NumSetUtils.speedText turns a speed into the label and
     * NumSetUtils.speedChange turns it into the value passed to the players.
     */
    private int aiSpeed = 75;
    private int psSpeed = 75;
    /**
     * Index of the verse being read, shared by readBag, the row highlight and the list scroll. TTS
     * sets it from the fifth field of the utterance id and StarrySky from the song's favorites
     * value; -1 means nothing has played yet.
     */
    int playingPosition = -1;
    /**
     * Captured in initWidget before this screen starts anything, so it is true only when other
     * audio was already playing. In that case play_text asks for confirmation and posts
     * "plan_to_stop" before starting its own playback.
     */
    boolean hasPlayOut;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The open voice popup is dismissed and then rebuilt by initReadSet, so it is not left
        // showing at its old size after rotation.
        super.onConfigurationChanged(newConfig);
        voiceChangePopupWindows.dismiss();
        boolean loop = voiceChangePopupWindows.isLoop();
        ori = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The integer division runs before the multiply. On a 1080 by 2340 screen, landscape
            // gives 1080 / 5 * 3 = 648 and portrait gives 2340 / 4 * 3 = 1755.
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        initReadSet();
        voiceChangePopupWindows.changeLoop(loop);
        if (voiceList != null && playingData != null) {
            voiceChangePopupWindows.setData(voiceList);
            voiceChangePopupWindows.setDataSelect(voiceList.indexOf(playingData));
            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
            } else {
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
            }
        }
    }

    int ori;

    /**
     * Builds the voice popup and routes its clicks by type: 0 picks a voice, 1 toggles looping, 2
     * opens the speed popup and 3 is the bottom button, labelled cancel or complete. The dismiss
     * listener resumes whatever plan_set paused. This must run before getAllVerseVoice, because
     * initVoice fills this popup with data.
     */
    private void initReadSet() {
        voiceChangePopupWindows = new VoiceChangePopupWindows(this);
        voiceChangePopupWindows.showLoop(true);
        voiceChangePopupWindows.showSpeed(true);
        //语音选择
        voiceChangePopupWindows.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int type) {
                switch (type) {
                    case 0:
                        // initVoice pads an odd-length voice list with a blank VerseVoiceDto so
                        // the entries pair up; that blank entry has no name, so tapping it is
                        // ignored.
                        if (TextUtils.isEmpty(voiceChangePopupWindows.getValue(position).getAname())) {
                            return;
                        }
                        // Choosing the TTS voice while AiSpeakUtil reports it unusable shows a
                        // dialog that opens the system text-to-speech settings, and the voice is
                        // not switched.
                        if (getString(R.string.alto_play).equals(voiceChangePopupWindows.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(activity, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.android.settings.TTS_SETTINGS");
                                    startActivity(intent);
                                }
                            });
                            return;
                        }
                        // The engine matching the old playingData is stopped before playingData is
                        // replaced, so the old voice does not keep sounding after the switch.
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            mSpeechSynthesizer.stop();
                        } else {
                            StarrySky.with().stopMusic();
                        }
                        voiceChangePopupWindows.setDataSelect(position);
                        playingData = voiceChangePopupWindows.getValue(position);
                        // The choice is stored per bible so initVoice can reselect the same voice
                        // the next time this bible's voice list loads.
                        PersonPre.savePlayingPosition(bibleId, position);
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
                            reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                        } else {
                            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
                            reading_info.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            //AI朗读
                            if (playingData.getHasSummary() == 1) {
                                voiceChangePopupWindows.setDataSelect(position - 1);
                                showTipsText("请在文字转语音的界面自行下载您需要聆听的腔调并使用");
                                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                                return;
                            } else {
                                // Uses readBag from an earlier initSongList and playingPosition,
                                // so the new voice restarts at the verse that was playing; nothing
                                // starts before a verse has played.
                                if (playingPosition >= 0 && playingPosition < readBag.size()) {
                                    playReadBag(readBag.get(playingPosition));
                                }
                            }
                        } else {
                            // Song URLs embed the chosen voice's aid and index, so the song list
                            // is rebuilt for the new voice before StarrySky receives it.
                            initSongList();
                            //录播
                            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                            String currentSongId = null;
                            // With no verse selected, playback resumes from the song at
                            // playingPosition once a verse has played; otherwise it starts from
                            // the first key in verseChoose.
                            if (verseChoose.isEmpty()) {
                                if (playingPosition >= 0 && playingPosition < songInfoList.size()) {
                                    currentSongId = songInfoList.get(playingPosition).getSongId();
                                }
                            } else {
                                currentSongId = verseChoose.get(0);
                            }
                            if (currentSongId != null) {
                                audioTools.playMusic(songInfoList, currentSongId);
                                audioTools.setSpeedChange(psSpeed);
                            }
                        }
                        // Both flags are cleared because the new voice already starts at the
                        // current speed and is no longer held by the popup.
                        hasChangeSpeed = false;
                        isDialogPause = false;
                        break;
                    case 1:
                        // Flips the loop flag kept by the popup and mirrors it into StarrySky's
                        // repeat mode; for TTS, onDone reads the same flag to wrap back to the
                        // first bag. A recorded list with one song passes mode 200 when looping is
                        // switched on; every other case passes 100.
                        if (voiceChangePopupWindows.isLoop()) {
                            voiceChangePopupWindows.changeLoop(false);
                            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                StarrySky.with().setRepeatMode(100, false);
                            } else {
                                if (songInfoList.size() == 1) {
                                    StarrySky.with().setRepeatMode(100, false);
                                } else {
                                    StarrySky.with().setRepeatMode(100, false);
                                }
                            }
                        } else {
                            voiceChangePopupWindows.changeLoop(true);
                            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                StarrySky.with().setRepeatMode(100, true);
                            } else {
                                if (songInfoList.size() == 1) {
                                    StarrySky.with().setRepeatMode(200, true);
                                } else {
                                    StarrySky.with().setRepeatMode(100, true);
                                }
                            }
                        }
                        break;
                    case 2:
                        // The speed popup opens preset to the speed of the engine in use.
                        // isShowSpeed is set before dismissing, so the voice popup's dismiss
                        // listener returns early instead of resuming; the speed popup's own
                        // dismiss listener later reopens the voice popup.
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            speedPop.setSpeed(aiSpeed);
                        } else {
                            speedPop.setSpeed(psSpeed);
                        }
                        isShowSpeed = true;
                        voiceChangePopupWindows.dismiss();
                        speedPop.showAtLocation(layout_bible, Gravity.BOTTOM, 0, 0);
                        break;
                    case 3:
                        //如果更改了语速
                        if (hasChangeSpeed) {
                            // If a new speed was picked, TTS gets it through changeSpeed, while
                            // recorded audio gets it through audioTools and is restored only if
                            // the popup had paused it. With no change, anything the popup paused
                            // simply resumes.
                            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                changeSpeed();
                                isDialogPause = false;
                                reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                            } else {
                                audioTools.setSpeedChange(psSpeed);
                                if (isDialogPause) {
                                    StarrySky.with().restoreMusic();
                                    isDialogPause = false;
                                }
                                reading_info.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                            }
                        } else {
                            if (isDialogPause) {
                                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                    mSpeechSynthesizer.resumeText();
                                } else {
                                    StarrySky.with().restoreMusic();
                                }

                                isDialogPause = false;
                            }
                        }
                        // The pending-speed flag and the complete label are reset here, so the
                        // next time the popup opens it starts clean.
                        hasChangeSpeed = false;
                        voiceChangePopupWindows.getCancelButton().setText(getString(R.string.cancel));
                        break;
                }
            }
        });
        voiceChangePopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Returns while hopping to the speed popup, so playback stays paused until the
                // user comes back and closes the voice popup.
                if (isShowSpeed) {
                    return;
                }
                //如果更改了语速
                if (hasChangeSpeed) {
                    // After a speed change, TTS gets the new rate and recorded audio gets it
                    // through onDerailleur, resuming only if the dialog had paused it. Without a
                    // change, the matching engine is resumed unconditionally, undoing the pause
                    // that plan_set applied.
                    if (getString(R.string.alto_play).equals(playingData.getAname())) {
                        changeSpeed();
                        isDialogPause = false;
                        reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                    } else {
                        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                        if (isDialogPause) {
                            StarrySky.with().restoreMusic();
                            isDialogPause = false;
                        }
                        reading_info.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                    }
                } else {
                    if (getString(R.string.alto_play).equals(playingData.getAname())) {
                        mSpeechSynthesizer.resumeText();
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                }
                voiceChangePopupWindows.getCancelButton().setText(getString(R.string.cancel));
                hasChangeSpeed = false;

            }
        });
    }

    /**
     * When true, applying a speed restores paused recorded audio. Choosing a voice or applying a
     * speed clears it.
     */
    private boolean isDialogPause = false;
    /**
     * Rebuilds songInfoList and readBag together from bibleReadEntities. readBag gets one bag per
     * entity, so its index equals the row index, while songInfoList skips entities whose raw
     * content is "-". Each song's favorites field still holds the row index. Must run after
     * playingData is set, because song URLs and artist come from it.
     */
    private void initSongList() {
        songInfoList=null;
        songInfoList = new ArrayList<>();
        readBag.clear();
        for (int i = 0; i < bibleReadEntities.size(); i++) {
            initSongInfo(bibleReadEntities.get(i),i);
        }
    }

    /**
     * Pushes aiSpeed to the TTS engine and refreshes the footer label; playReadBag also reapplies
     * the speed before each utterance.
     */
    private void changeSpeed() {
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
    }

    /**
     * The speed popup only records the chosen value. It updates and persists aiSpeed or psSpeed
     * according to playingData, marks hasChangeSpeed and relabels the voice popup's button to
     * complete. The speed is applied later, when that button is pressed or the voice popup closes.
     */
    private void initPop() {
        speedPop = new ReadSpeedPopWindows(this);
        speedPop.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                    aiSpeed = speed;
                    PersonPre.savePlanAiSpeed(aiSpeed);
                } else {
                    psSpeed = speed;
                    PersonPre.savePlanPsSpeed(psSpeed);
                }
                hasChangeSpeed = true;

                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(speed));
                voiceChangePopupWindows.getCancelButton().setText(getString(R.string.complete));
            }
        });
        speedPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing reopens the voice popup only when it was opened from that popup, 100 ms
                // later and anchored to layout_main_kb. isShowSpeed is cleared first so the next
                // voice-popup dismissal behaves normally.
                if (isShowSpeed) {
                    isShowSpeed = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceChangePopupWindows.showAtLocation(layout_main_kb, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * hasChangeSpeed marks a speed that was picked but not yet applied; isShowSpeed marks the hop
     * from the voice popup to the speed popup.
     */
    private boolean hasChangeSpeed = false;
    private boolean isShowSpeed = false;
    BaseBibleActivity activity;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        FirebaseUtils utils = new FirebaseUtils(mContext);
        utils.doLogEvent("page_catalog_page");
        judgeTextView = new TextView(mContext);
        // The bible comes from the "BIBLEID" extra and falls back to the bible currently being
        // read when the extra is missing or empty.
        bibleId = getIntent().getStringExtra("BIBLEID");
        if (TextUtils.isEmpty(bibleId)) {
            bibleId = PersonPre.getReadingBibleId();
        }
        bibleReadDao = new BibleReadDao();
        audioTools = new BibleAudioTools();
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        typeface = BibleTTfTools.getTextTTf(bibleId);
        activity = this;
        highLightDao = new HighLightDao();
        bibleBeatsDao = new BibleBeatsDao();
        hasPlayOut = StarrySky.with().isPlaying();
        judgeText = new TextView(this);
        // judgeText is never added to a layout. It carries the verse-number size and the bible
        // typeface so the adapter can measure "66 " or "666 " with it for the hanging indent.
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        typeface = BibleTTfTools.getTextTTf(bibleId);
        if (typeface != null) {
            judgeText.setTypeface(typeface);
        }
        layout_main_kb = (LinearLayout) findViewById(R.id.layout_main_kb);
        planReadInfo = (LinearLayout) findViewById(R.id.plan_read_info);
        plan_info_close = (ImageView) findViewById(R.id.plan_info_close);
        // Closing the player bar hides it, brings back the keypad area, clears the highlighted row
        // and pauses both engines.
        plan_info_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planReadInfo.setVisibility(View.GONE);
                layout_main_kb.setVisibility(View.VISIBLE);
                adapterPosition = -1;
                if (lineAdapter != null) {
                    lineAdapter.notifyDataSetChanged();
                }
                StarrySky.with().pauseMusic();
                mSpeechSynthesizer.stop();
            }
        });
        plan_read = (ImageView) findViewById(R.id.plan_read);
        // Toggles only StarrySky's pause state; TTS playback is not touched here.
        plan_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StarrySky.with().isPaused()) {
                    StarrySky.with().restoreMusic();
                } else {
                    StarrySky.with().pauseMusic();
                }
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_body_bg = (LinearLayout) findViewById(R.id.layout_body_bg);
        allBack = (FrameLayout) findViewById(R.id.all_back);
        // In dark mode the layout's own background is kept; otherwise the user's Bible background
        // colour is applied.
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        tv_xuan = (TextView) findViewById(R.id.tv_xuan);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        layout_bible = (LinearLayout) findViewById(R.id.layout_bible);
        img_clean = (ImageView) findViewById(R.id.img_clean);
        // Clearing the field and then calling input(-1) on empty text takes input's empty branch,
        // which shows the no-data view, hides play and jump, and sets pageNum to 0.
        img_clean.setOnClickListener(view1 -> {
            tv_edit.setText("");
            input(-1);
            initHaveKBLayout();
        });
        tv_layout_previous = (TextView) findViewById(R.id.tv_layout_previous);
        tv_layout_next = (TextView) findViewById(R.id.tv_layout_next);
        tv_show_all = (TextView) findViewById(R.id.tv_show_all);
        // Expands the page to every verse from the first entity's book and chapter through the
        // last entity's, then redraws. initListData makes tv_show_all visible for any non-empty
        // page, so it is hidden again afterwards.
        tv_show_all.setOnClickListener((view) -> {
            if (bibleReadEntities.isEmpty()) {
                return;
            }
            BibleReadEntity first = bibleReadEntities.get(0);
            BibleReadEntity end = bibleReadEntities.get(bibleReadEntities.size() - 1);
            bibleReadEntities = bibleReadDao.getBibleReadChatEntityforPlan(bibleId, first.getBid(), end.getBid(), first.getCid(), end.getCid());
            initListData();
            initNoKBLayout();
            tv_show_all.setVisibility(View.GONE);
        });
        img_kb = (ImageView) findViewById(R.id.img_kb);
        layout_kb = (LinearLayout) findViewById(R.id.layout_kb);
        tv_change_bible = (TextView) findViewById(R.id.tv_change_bible);
        read_do = (LinearLayout) findViewById(R.id.read_do);
        layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
        recycler_bible = findViewById(R.id.recycler_bible);
        // Hidden until initBibleUI picks between this list and the column view according to the
        // read mode.
        recycler_bible.setVisibility(View.GONE);
        lineAdapter = new PlanReadSingleAdapter(recycler_bible);
        recycler_bible.setAdapter(lineAdapter);
        recycler_bible.setLayoutManager(new LinearLayoutManager(this));
        recycler_bible_book = findViewById(R.id.recycler_bible);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        layout_right = (LinearLayout) findViewById(R.id.layout_right);
        layout_bible_book = findViewById(R.id.layout_bible_book);
        layout_bible_book.setVisibility(View.GONE);
        initHaveKBLayout();
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHaveKBLayout();
            }
        });
        img_kb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowKB) {
                    initNoKBLayout();
                } else {
                    initHaveKBLayout();
                }
            }
        });
        copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.multi_choose_copy_dark : R.drawable.multi_choose_copy_light);
        copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_choose_copy_dark : R.drawable.nav_choose_copy_light);
        // setCompoundDrawables draws each icon inside its own bounds, so each drawable is given
        // its minimum size here. clearChoose and setDataBase swap copyDrawable and skipDrawable on
        // jump_text.
        copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
        skipDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.multi_choose_skip_dark : R.drawable.multi_choose_skip_light);
        skipDrawable.setBounds(0, 0, skipDrawable.getMinimumWidth(), skipDrawable.getMinimumHeight());
        playDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.contrast_read_play_dark : R.drawable.contrast_read_play_light);
        playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
        jump_text = (TextView) findViewById(R.id.jump_text);
        play_text = (TextView) findViewById(R.id.play_text);
        jump_text.setVisibility(View.GONE);
        play_text.setVisibility(View.GONE);
        // jump_text has two roles, kept in step by setDataBase and clearChoose. With nothing
        // selected it is labelled copy and copies every verse on the page; with a selection it is
        // labelled jump to and returns the selection to the caller.
        jump_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verseChoose.isEmpty()) {
                    doCopyAll();
                } else {
                    doJump();
                }
            }
        });
        play_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When other audio was playing on entry, playback starts only after confirmation.
                // Confirming posts "plan_to_stop", clears StarrySky's list and stops both engines
                // first.
                if (hasPlayOut) {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                            StarrySky.with().clearPlayList();
                            StarrySky.with().stopMusic();
                            mSpeechSynthesizer.stop();
                            doPlay();
                        }
                    });
                } else {
                    doPlay();
                }
            }
        });
        // Order matters here. initReadSet creates the voice popup that getAllVerseVoice fills
        // through initVoice, and the voice popup's listener uses the speed popup made by initPop.
        // initVoice also fills bookNames, which initListData needs before any page can render.
        initKbView();
        initSpeaker();
        initReadSet();
        initPop();
        getAllVerseVoice();
        initIdeaPop();
        bible_info = (TextView) findViewById(R.id.bible_info);
        reading_info = (TextView) findViewById(R.id.reading_info);
        plan_set = (ImageView) findViewById(R.id.plan_set);
        // Shows the voice popup at totalHeight and pauses playback while it is open; the popup's
        // dismiss listener or its bottom button resumes it.
        plan_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceChangePopupWindows.showVoice(layout_bible, Gravity.BOTTOM, 0, 0, totalHeight);
                if (play_text.isSelected()) {
                    StarrySky.with().pauseMusic();
                    mSpeechSynthesizer.pauseText();
                }
            }
        });

        findViewById(R.id.bible_text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearch();
                //FIRE BASE
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
            }
        });
        searchView = (FrameLayout) findViewById(R.id.search_view_show);
        searchText = (TextView) findViewById(R.id.search_text);
        findViewById(R.id.search_dictionary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dictionary lookup works on the long-press selection inside searchText. If the
                // configured dictionary has a short name, the search screen opens; otherwise the
                // resource manager opens so one can be obtained. Without a selection only a tip
                // appears.
                if (searchText.hasSelection()) {
                    if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                        DictionarySearchActivity.start(activity, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    } else {
                        ResourceManageActivity.startDictionary(activity, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
            }
        });
        findViewById(R.id.search_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEngineActivity.start(activity);
            }
        });
        findViewById(R.id.search_bai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchText.hasSelection()) {
                    // The selected text is put into the user's search-engine URL, which opens in
                    // the in-app web screen.
                    PublicWebActivity.start(activity, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                            searchText.getText().toString().substring(searchText.getSelectionStart(),
                                    searchText.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
            }
        });
        findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                searchView.setVisibility(View.GONE);
            }
        });
        // Thoughts need a login and a selection. The title uses the book and chapter of the first
        // key, which holds for all keys because setDataBase clears the selection whenever a verse
        // from another chapter is tapped.
        findViewById(R.id.bible_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText(getString(R.string.please_use_function_after_login));
                    return;
                }
                if (verseChoose.isEmpty()) {
                    return;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString title;
                title = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1])
                        + " " + getChapterName(Integer.parseInt(verseChoose.get(0).split("&")[2])));
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)),
                        0, title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(title);
                builder.append("\n");

                List<Integer> allVerseId = new ArrayList<>();
                for (int i = 0; i < verseChoose.size(); i++) {
                    int verseId = Integer.parseInt(verseChoose.get(i).split("&")[3]);
                    allVerseId.add(verseId);
                }
                // Verse ids are sorted so the quoted text runs in verse order whatever the tap
                // order; taps on 5, 2 and 3 show 2., 3. and then 5., each followed by its text.
                Collections.sort(allVerseId);
                //来这里拼接经文
                for (Integer integer : allVerseId) {
                    builder.append(integer + ".");
                    builder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + verseChoose.get(0).split("&")[1]
                            + "_" + verseChoose.get(0).split("&")[2] + "_" + integer));
                }
                customDialogFragment.show(getSupportFragmentManager(), "dialog");
                customDialogFragment.setBibleText(builder);
            }
        });
        // One LabelDto per selected verse is written to the local database at once. The list is
        // uploaded through addLabels only for logged-in users.
        findViewById(R.id.bible_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verseChoose.isEmpty()) {
                    return;
                }
                List<LabelDto> highDtoList = new ArrayList<>();
                int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chapterId = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                String bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
                List<Integer> allVerseId = new ArrayList<>();
                for (String s : verseChoose) {
                    LabelDto dto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        dto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        dto.setId(NumSetUtils.id(""));
                    }
                    dto.setBibleId(bibleId);
                    dto.setBibleName(bibleSumDto.getBibleName());
                    dto.setBookId(bookId);
                    dto.setBookName(bookName);
                    dto.setChapterId(chapterId);
                    int verseId = Integer.parseInt(s.split("&")[3]);
                    dto.setVerseId(verseId);
                    dto.setCreateTime(System.currentTimeMillis());
                    highDtoList.add(dto);
                    allVerseId.add(verseId);
                    highLightDao.addLabel(dto);
                }
                showTipsText(getString(R.string.label_add_success));
                //FIRE BASE
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                clearChoose();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    addLabels(highDtoList);
                }
            }
        });
        findViewById(R.id.bible_annotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verseChoose.isEmpty()) {
                    return;
                }
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                String annotationSelectList = PersonPre.getAnnotationSelectList();
                // An empty list or "[]" means no annotation source is chosen, so the resource
                // manager opens on tab 1 instead.
                if (TextUtils.isEmpty(annotationSelectList) || "[]".equals(annotationSelectList)) {
                    ResourceManageActivity.start(mContext, false, 1);
                    return;
                }
                // Several verses are passed as a list of verse ids and a single verse as one id;
                // book and chapter come from the first key in both cases.
                if (!verseChoose.isEmpty() && verseChoose.size() > 1) {
                    ArrayList<Integer> allVerseId = new ArrayList<>();
                    for (String s : verseChoose) {
                        int verseId = Integer.parseInt(s.split("&")[3]);
                        allVerseId.add(verseId);
                    }
                    AnnotationActivity.start(mContext, Integer.parseInt(verseChoose.get(0).split("&")[1]),
                            Integer.parseInt(verseChoose.get(0).split("&")[2]), allVerseId);
                } else {
                    AnnotationActivity.start(mContext, Integer.parseInt(verseChoose.get(0).split("&")[1]),
                            Integer.parseInt(verseChoose.get(0).split("&")[2]), Integer.parseInt(verseChoose.get(0).split("&")[3]));
                }
            }
        });
        bibleMark = (TextView) findViewById(R.id.bible_draw);
        bibleMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verseChoose.isEmpty()) {
                    return;
                }
                //判断是否登录了 未登录走本地数据库
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    // bibleMark reads clear when setDataBase found existing highlights for the
                    // selection; in that case every selected key is deleted. Otherwise each key is
                    // added as a LabelDto keyed by the plain verse key. Logged-in users go through
                    // changeDrawOnline, which prefixes the keys with the user id.
                    if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
                        for (String s : verseChoose) {
                            highLightDao.deleteHigh(s);
                        }
                    } else {
                        String bibleName = bibleReadDao.getBibleName(bibleId);
                        for (String s : verseChoose) {
                            LabelDto dto = new LabelDto(s,
                                    s.split("&")[0], bibleName,
                                    Integer.parseInt(s.split("&")[1]), bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                                    Integer.parseInt(s.split("&")[2]), Integer.parseInt(s.split("&")[3])
                                    , System.currentTimeMillis(), "");
                            highLightDao.addHigh(dto);
                        }

                    }
                    clearChoose();
                }
            }
        });
        findViewById(R.id.bible_beats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                if (verseChoose.isEmpty()) {
                    return;
                }

                int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chapterId = Integer.parseInt(verseChoose.get(0).split("&")[2]);

                List<Integer> allVerseId = new ArrayList<>();
                for (String s : verseChoose) {
                    allVerseId.add(Integer.parseInt(s.split("&")[3]));
                }
                // The DAO returns which of the selected verses in this chapter have beats, and
                // only those are passed to BibleBeatsActivity.
                ArrayList<Integer> verseIds = bibleBeatsDao.hasTheseBeats(bookId, chapterId, allVerseId);
                if (verseIds.isEmpty() || verseIds == null) {
                    showTipsId(R.string.this_verss_no_beats);
                } else {
                    BibleBeatsActivity.start(mContext, bookId, chapterId, verseIds, true);
                }
            }
        });
        findViewById(R.id.bible_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                if (verseChoose.isEmpty()) {
                    return;
                }
                int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int chapterId = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                ArrayList<Integer> allVerseId = new ArrayList<>();
                for (String s : verseChoose) {
                    int verseId = Integer.parseInt(s.split("&")[3]);
                    allVerseId.add(verseId);
                }
                // The ids are collected before clearChoose empties verseChoose, so the share
                // screen still receives them.
                clearChoose();
                HomeShareActivity.start(mContext, bookId, chapterId, allVerseId);
            }
        });
        findViewById(R.id.bible_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verseChoose.isEmpty()) {
                    return;
                }
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                // With an original text chosen, the reference is "book-chapter" plus a verse list,
                // or "book-chapter-verse" for one verse. Without one, the resource manager opens
                // carrying the first verse's single reference.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (verseChoose.size() > 1) {
                        ArrayList<Integer> allVerseId = new ArrayList<>();
                        for (String s : verseChoose) {
                            int verseId = Integer.parseInt(s.split("&")[3]);
                            allVerseId.add(verseId);
                        }
                        OriginalActivity.start(mContext, verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2], allVerseId);
                    } else {
                        OriginalActivity.start(mContext, verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2] + "-" + verseChoose.get(0).split("&")[3]);
                    }
                } else {
                    ResourceManageActivity.startOriginal(mContext, true, verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2] + "-" + verseChoose.get(0).split("&")[3]);
                }
            }
        });
        // Registered under the tag "BiblePageNumActivity", which onDestroy uses to remove it. Stop
        // and pause return to the column view when read mode is on, because the list is shown only
        // to follow playback.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onPlayerStop() {
                super.onPlayerStop();
                play_text.setSelected(false);
                plan_read.setSelected(false);
                if (PersonPre.getReadMode()) {
                    recycler_bible.setVisibility(View.GONE);
                    layout_bible_book.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerPause() {
                super.onPlayerPause();
                play_text.setSelected(false);
                plan_read.setSelected(false);
                if (PersonPre.getReadMode()) {
                    recycler_bible.setVisibility(View.GONE);
                    layout_bible_book.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                play_text.setSelected(true);
                plan_read.setSelected(true);
                recycler_bible.setVisibility(View.VISIBLE);
                layout_bible_book.setVisibility(View.GONE);
                planReadInfo.setVisibility(View.VISIBLE);
                layout_main_kb.setVisibility(View.GONE);
                // initSongInfo stored the row index in favorites, so this maps the new song back
                // to its adapter row for the highlight and the scroll.
                playingPosition = songInfo.getFavorites();
                adapterPosition = playingPosition;
                lineAdapter.notifyDataSetChanged();
                smoothMoveToPosition(playingPosition);
                String bibleName = bibleReadDao.getBibleName(bibleId);
                bible_info.setText(bibleName + "  " + songInfo.getSongName());
                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                    voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
                    reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                } else {
                    voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
                    reading_info.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                }
            }
        }, "BiblePageNumActivity");
        // Notification clicks are switched off while this screen is open and switched back on in
        // onDestroy.
        StarrySky.setNotificationClick(false);
        bibleUiTools = new BibleUiTools(this, PersonPre.getReadingBibleId());
        // Tapping a verse in the column view toggles it through setDataBase and rebuilds the
        // columns so the selection colour shows. The activity's own bibleId is used, not the one
        // passed in; link and word taps open the drag sheet.
        bibleUiTools.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity read, String bibleId) {
                initNoKBLayout();
                int bookId = Integer.parseInt(read.getBid());
                int chapterId = Integer.parseInt(read.getCid());
                int verseId = Integer.parseInt(read.getVid());
                setDataBase(BiblePageNumActivity.this.bibleId, bookId, chapterId, verseId);
                initBibleUI();
            }

            @Override
            public void onBodyLongClick(BibleReadEntity read, String bibleId) {
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                initNoKBLayout();
                showDragLayoutBible(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                initNoKBLayout();
                showDragLayoutWords(underlineEntity);
            }
        });
    }

    /**
     * Highlight toggle for logged-in users, with keys prefixed by "userId&". The local database
     * and the selection change first and the server request follows. Its callbacks do nothing, so
     * the local change stands whatever the server answers.
     */
    private void changeDrawOnline() {
        String bibleName = bibleReadDao.getBibleName(bibleId);
        if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
            //删除
            List<String> deleteIds = new ArrayList<>();
            for (String s : verseChoose) {
                deleteIds.add(PersonPre.getUserID() + "&" + s);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + s);
            }

            clearChoose();
            UserHttpHelper.getInstace(mContext).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(deleteIds), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse dto) {

                }

                @Override
                public void onResultFail(Object o, CommonResponse dto) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });
        } else {
            List<FavorDto> favorDtoList = new ArrayList<>();
            // The FavorDto list sent to the server uses DateStampUtils' Unix time, while the local
            // LabelDto gets System.currentTimeMillis.
            long timeNow = DateStampUtils.getUnixTimeByCalendar();
            for (String s : verseChoose) {
                favorDtoList.add(new FavorDto(PersonPre.getUserID() + "&" + s,
                        s.split("&")[0], bibleName, bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                        s.split("&")[1]), timeNow));
                LabelDto dto = new LabelDto(PersonPre.getUserID() + "&" + s,
                        s.split("&")[0], bibleName,
                        Integer.parseInt(s.split("&")[1]), bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                        Integer.parseInt(s.split("&")[2]), Integer.parseInt(s.split("&")[3])
                        , System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(dto);
            }
            clearChoose();
            UserHttpHelper.getInstace(mContext).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse dto) {

                }
            });
        }
    }

    /**
     * Uploads labels that are already stored locally. The progress indicator is turned off and
     * every outcome is ignored.
     */
    private void addLabels(List<LabelDto> dto) {

        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(dto), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {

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
     * Dialog button 0 submits a thought and button 1 closes the dialog. A submission needs text
     * that JudgeUtils accepts and at least 30000 ms since the last successful post, which
     * submitIdea stores. A post 12 s ago gives 12000 < 30000, so only a tip appears.
     */
    private void initIdeaPop() {
        judgeUtils = new JudgeUtils(this);
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case 0:
                        if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) {
                            return;
                        }
                        //判断间隔时间
                        long last = PersonPre.getLastTime();
                        long between = System.currentTimeMillis() - last;
                        if (between < 30000) {
                            showTipsText(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                        break;
                    case 1:
                        // An empty draft closes at once; a non-empty one asks for confirmation
                        // before discarding the draft, the quoted verses and the selection.
                        if (customDialogFragment.isEditEmpty()) {
                            customDialogFragment.dismiss();
                            clearChoose();
                        } else {
                            DialogHelper.showEasyDialog(mContext, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    customDialogFragment.clearEdit();
                                    customDialogFragment.setBibleText("");
                                    customDialogFragment.dismiss();
                                    clearChoose();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends a thought on the selected verses in the first key's book and chapter. The stored user
     * info supplies the gag flag, nickname and icon, and a gagged user gets only a tip.
     * NumSetUtils.getAudit sets a request field and picks the success tip; the identity flag is 1
     * only above status 2. Success stores the time checked in initIdeaPop.
     */
    private void submitIdea() {
        if (verseChoose.isEmpty()) {
            return;
        }
        int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
        int chapterId = Integer.parseInt(verseChoose.get(0).split("&")[2]);
        List<Integer> allVerseId = new ArrayList<>();
        for (String s : verseChoose) {
            int verseId = Integer.parseInt(s.split("&")[3]);
            allVerseId.add(verseId);
        }
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils utils = new FirebaseUtils(activity);
        utils.getBundle().putString("from", "1");
        utils.doLogEvent("event_verse_thought_create");
        int adultAudit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(mContext).postIdea(PersonPre.getReadingBibleId(), bookId, chapterId, gson.toJson(
                allVerseId), PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)), customDialogFragment.getIdeaText(),
                userDto.getNickName(), userDto.getIcon(), adultAudit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse dto) {
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        customDialogFragment.clearEdit();
                        customDialogFragment.dismiss();
                        if (adultAudit == 1) {
                            showTipsText(getString(R.string.idea_post_success));
                        } else {
                            showTipsText(getString(R.string.idea_post_success_no_audit));
                        }
                        clearChoose();

                    }
                });
    }

    /**
     * Chapter 0 is a book's introduction, so it gets the introduce label instead of a number.
     */
    private String getChapterName(int chapter) {
        if (chapter == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapter);
    }

    /**
     * Builds a quoted id such as 'verse_43_3_16' for each selected key, fetches those verses, and
     * shows them in searchText. The first line holds the first verse's book name and chapter, then
     * each verse follows on its own line as 16.text(bible name). An empty result shows a data
     * error, and the selection is cleared either way.
     */
    private void showSearch() {
        List<String> sql = new ArrayList<>();
        List<Integer> allVerseId = new ArrayList<>();
        for (String s : verseChoose) {
            sql.add("'verse_" + s.split("&")[1] + "_" + s.split("&")[2] + "_" + s.split("&")[3] + "'");
            int verseId = Integer.parseInt(s.split("&")[3]);
            allVerseId.add(verseId);
        }
        List<VersesDto> data = bibleReadDao.getAllData(bibleId, sql);
        if (data == null || data.isEmpty()) {
            showTipsId(R.string.data_error);
            clearChoose();
            return;
        }
        String dataSave =
                data.get(0).getBn() + " " + data.get(0).getCid() + "\n";
        for (VersesDto dto : data) {
            dataSave = dataSave + dto.getId() + "." + dto.getContent() + "(" + bibleReadDao.getBibleName(bibleId) + ")\n";
        }
        searchText.setText(dataSave);
        searchView.setVisibility(View.VISIBLE);
        clearChoose();
    }

    /**
     * Scrolls the list toward row n. If rows 3 to 9 are visible and n is 5, movePosition is 2 and
     * the list scrolls by that child's top, bringing it to the top. For n of 2 or 12,
     * smoothScrollToPosition only brings the row into view.
     */
    private void smoothMoveToPosition(int n) {
        int firstItem = recycler_bible.getChildLayoutPosition(recycler_bible.getChildAt(0));
        int lastItem = recycler_bible.getChildLayoutPosition(recycler_bible.getChildAt(recycler_bible.getChildCount() - 1));
        if (n < 0 || bibleReadEntities.size() <= n) { // 数据源为空或list超出范围
            return;
        }
        if (n < firstItem) { // 如果目标项在第一个可见项之前，则滚动到该项
            recycler_bible.smoothScrollToPosition(n);
        } else if (n <= lastItem) { // 如果目标项已经显示，则计算其离顶部的距离，并进行滚动
            int movePosition = n - firstItem;
            if (movePosition >= 0 && movePosition < recycler_bible.getChildCount()) {
                int top = recycler_bible.getChildAt(movePosition).getTop();
                recycler_bible.smoothScrollBy(0, top);
            }
        } else { // 如果目标项在最后一个可见项之后，则先滚动到该项
            recycler_bible.smoothScrollToPosition(n);
        }
    }

    /**
     * Sets up the TTS engine and its progress listener, which drives the reading loop. onStart
     * updates the highlight and labels through runOnUiThread, and onDone starts the next bag in
     * readBag.
     */
    private void initSpeaker() {
        // 初始化 AiSpeakPlanUtil 单例
        AiSpeakPlanUtil.init(getApplication());
        // 获取AiSpeakPlanUtil单例对象
        mSpeechSynthesizer = AiSpeakPlanUtil.getInstance();
        booksNameMin = new ArrayList<>();
        // Short book names, indexed by book id minus 1, are used for the playing label in onStart.
        booksNameMin = bibleReadDao.getAllBookNameMin(bibleId);

        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                // The utterance id is the verse key plus "&" and the row index, so "B&43&3&16&7"
                // gives book 43, chapter 3, verse 16 and row 7. It is read from the bag at
                // playingPosition, not from the callback argument.
                String[] split = readBag.get(playingPosition).getUtteranceId().split("&");
                final int bid = Integer.parseInt(split[1]);
                final int cid = Integer.parseInt(split[2]);
                final String vid = split[3];
                final int pos = Integer.parseInt(split[4]);
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                play_text.setSelected(true);
                                plan_read.setSelected(true);
                                recycler_bible.setVisibility(View.VISIBLE);
                                layout_bible_book.setVisibility(View.GONE);
                                playingPosition = pos;
                                adapterPosition = playingPosition;
                                lineAdapter.notifyDataSetChanged();
                                String bibleName = bibleReadDao.getBibleName(bibleId);
                                bible_info.setText(bibleName + "  " + booksNameMin.get(bid - 1)
                                        + " " + cid + ":" + split[1]);
                                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                    voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
                                    reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                                } else {
                                    voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
                                    reading_info.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                                }
                                smoothMoveToPosition(playingPosition);

                                //修改聆听圣经的文案
                                bible_info.setText(getString(R.string.tts_read));
                                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                    voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
                                    reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                                } else {
                                    voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
                                    reading_info.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                                }
                            }
                        }
                );
            }

            @Override
            public void onDone(String s) {
                // Moves to the next bag. With looping on, finishing the last of 10 bags gives 10,
                // which wraps to 0; without looping, 10 is past the end and nothing more is
                // spoken.
                playingPosition++;
                if (voiceChangePopupWindows.isLoop()) {
                    if (playingPosition == readBag.size()) {
                        playingPosition = 0;
                    }
                }
                if (playingPosition < readBag.size()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playReadBag(readBag.get(playingPosition));
                        }
                    });
                }
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    private List<VerseVoiceDto> voiceAllList = new ArrayList<>();
    private List<VerseVoiceDto> voiceList;

    /**
     * Returns the voices whose tid equals the bible id, sorted; "bible_cuvs_simple" also accepts
     * entries recorded for "bible_cuv_simple".
     */
    public List<VerseVoiceDto> getBibleVoice(String bibleId) {
        List<VerseVoiceDto> list = new ArrayList<>();
        for (VerseVoiceDto dto : voiceAllList) {
            if (dto.getTid().equals(bibleId)) {
                list.add(dto);
            } else if ("bible_cuvs_simple".equals(bibleId)) {
                if (dto.getTid().equals("bible_cuv_simple")) {
                    list.add(dto);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Loads voices in two stages. A stored version other than -1 means a cached JSON file should
     * exist; it is read and shown at once. A missing file resets the version to -1, and an
     * unreadable one is also deleted. The server is then asked with the current version, and only
     * a newer version replaces the file and the list.
     */
    private void getAllVerseVoice() {
        if (PersonPre.getVerseVoiceListVersion() != -1) {
            File save = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!save.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);
            } else {
                String local = FileUtil.readTxtFile(save);
                try {
                    VerseVoiceDto[] dtos = gson.fromJson(local, VerseVoiceDto[].class);
                    voiceAllList.clear();
                    voiceAllList.addAll(Arrays.asList(dtos));
                    Collections.sort(voiceAllList);
                    initVoice(voiceAllList);
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }


        UserHttpHelper.getInstace(this).audioVerseItem(PersonPre.getVerseVoiceListVersion(), new
                BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, VerseVoiceResponse verseVoiceResponse) {
                        if (verseVoiceResponse.getData() != null
                                && verseVoiceResponse.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                            PersonPre.saveVerseVoiceListVersion(verseVoiceResponse.getData().getVersion());
                            if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {
                                DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                            }
                            FileUtil.saveLargeTxt(gson.toJson(verseVoiceResponse.getData().getItem()), "/verse_voice_data_save.json");
                            voiceAllList.clear();
                            voiceAllList.addAll(verseVoiceResponse.getData().getItem());
                            Collections.sort(voiceAllList);
                            initVoice(voiceAllList);
                        }
                    }

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }
                });

    }

    /**
     * Keeps the voices recorded for this bible and appends this bible's book names to bookNames.
     * For languages JudgeUtils.isInLanguage accepts, an odd list gets a blank entry, then two TTS
     * entries with hasSummary 0 and 1 follow. Three recorded voices become 4 and then 6, with TTS
     * at positions 4 and 5. The saved position selects playingData.
     */
    private void initVoice(List<VerseVoiceDto> dtos) {
        List<VerseVoiceDto> list = new ArrayList<>();
        for (VerseVoiceDto dto : dtos) {
            if (dto.getTid().equals(bibleId)) {
                list.add(dto);
            }
            Collections.sort(list);
        }
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        if (JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
            if (list.size() % 2 == 1) {
                list.add(new VerseVoiceDto());
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto dto = new VerseVoiceDto();
                dto.setHasSummary(i);
                dto.setAname(getString(R.string.alto_play));
                list.add(dto);
            }
        }
        int position = PersonPre.getPlayingPosition(bibleId);
        if (list.isEmpty()) {
            playingData = null;
        } else {
            if (position < 0 || position >= list.size()) {
                position = 0;
            }
            playingData = list.get(position);
            voiceList = list;
            voiceChangePopupWindows.setData(list);
            voiceChangePopupWindows.setDataSelect(position);
            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
            } else {
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
            }
        }
    }


    /**
     * A three-state toggle on isPause and isPlaying. When paused it resumes the paused engine;
     * when playing it pauses both engines and shows the keypad area again; otherwise it starts
     * from the first verse. verseChoose is cleared beforehand, so a fresh start always takes the
     * first song's id.
     */
    private void doPlay() {
        if (playingData == null) {
            return;
        }
        if (songInfoList == null || songInfoList.isEmpty()) {
            initSongList();
        }
        hasPlayedIn = true;
        verseChoose.clear();
        if (isPause) {
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
            } else {
                mSpeechSynthesizer.resumeText();
            }
            // On resume the player bar replaces the keypad area and the playing row is highlighted
            // again.
            adapterPosition = playingPosition;
            lineAdapter.notifyDataSetChanged();
            planReadInfo.setVisibility(View.VISIBLE);
            layout_main_kb.setVisibility(View.GONE);
            play_text.setSelected(true);
            plan_read.setSelected(true);
            recycler_bible.setVisibility(View.VISIBLE);
            layout_bible_book.setVisibility(View.GONE);
            isPause = false;
            isPlaying = true;
        } else {
            if (isPlaying) {
                StarrySky.with().pauseMusic();
                mSpeechSynthesizer.pauseText();
                planReadInfo.setVisibility(View.GONE);
                layout_main_kb.setVisibility(View.VISIBLE);
                adapterPosition = -1;
                lineAdapter.notifyDataSetChanged();
                isPlaying = false;
                isPause = true;
                play_text.setSelected(false);
                plan_read.setSelected(false);
                if (PersonPre.getReadMode()) {
                    recycler_bible.setVisibility(View.GONE);
                    layout_bible_book.setVisibility(View.VISIBLE);
                }
            } else {
                // A fresh start clears StarrySky's list so songs queued elsewhere are not mixed
                // into this page.
                StarrySky.with().clearPlayList();
                isPlaying = true;
                String currentSongId;
                if (verseChoose.isEmpty()) {
                    currentSongId = songInfoList.get(0).getSongId();
                } else {
                    currentSongId = verseChoose.get(0);
                }
                // TTS starts from readBag[0] and sets the labels itself. Recorded audio only
                // starts StarrySky, and the labels follow in onMusicSwitch.
                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                    playingPosition = 0;
                    playReadBag(readBag.get(playingPosition));
                    planReadInfo.setVisibility(View.VISIBLE);
                    layout_main_kb.setVisibility(View.GONE);
                    play_text.setSelected(true);
                    plan_read.setSelected(true);
                    if (PersonPre.getReadMode()) {
                        recycler_bible.setVisibility(View.VISIBLE);
                        layout_bible_book.setVisibility(View.GONE);
                    }
                    bible_info.setText(getString(R.string.tts_read));
                    reading_info.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                } else {
                    audioTools.playMusic(songInfoList, currentSongId);
                    audioTools.setSpeedChange(psSpeed);

                    // The loop setting chosen in the voice popup is applied to the fresh StarrySky
                    // list.
                    if (voiceChangePopupWindows.isLoop()) {
                        StarrySky.with().setRepeatMode(100, true);
                    } else {
                        //不循环
                        StarrySky.with().setRepeatMode(100, false);
                    }

                }

            }
        }
    }

    /**
     * The current aiSpeed is applied before every utterance, so a speed change takes effect from
     * the next verse.
     */
    private void playReadBag(SpeechSynthesizeBag bag) {
        //播放
        String text = bag.getText();
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        mSpeechSynthesizer.speakSingleOnlyText(text);
    }

    /**
     * Returns the selection to the caller and closes the screen. Book and chapter come from the
     * last key, which matches the others because setDataBase keeps the selection within one
     * chapter.
     */
    private void doJump() {

        ArrayList<Integer> allVerseId = new ArrayList<>();
        int bookId = -1;
        int chapterId = -1;
        for (String s : verseChoose) {
            bookId = Integer.parseInt(s.split("&")[1]);
            chapterId = Integer.parseInt(s.split("&")[2]);
            int verseId = Integer.parseInt(s.split("&")[3]);
            allVerseId.add(verseId);
        }

        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", allVerseId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Copies every verse on the page, using copyAllList, which initListData fills with each
     * entity's key. Verses and ids are sorted, and an unreadable copy template reaches
     * ScriptureCopyUtil as null.
     */
    private void doCopyAll() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        List<String> sql = new ArrayList<>();
        List<Integer> allVerseId = new ArrayList<>();
        for (String s : copyAllList) {
            sql.add("'verse_" + s.split("&")[1] + "_" + s.split("&")[2] + "_" + s.split("&")[3] + "'");
            int verseId = Integer.parseInt(s.split("&")[3]);
            allVerseId.add(verseId);
        }
        List<VersesDto> data = bibleReadDao.getAllData(bibleId, sql);
        Collections.sort(data);
        Collections.sort(allVerseId);

        ScriptureCopyTemplate scriptureCopyTemplate = null;
        try {
            scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clipboardManager.setText(ScriptureCopyUtil.renderByMore(data, allVerseId, bibleReadDao.getBibleAllName(bibleId),
                bibleReadDao.getBibleName(bibleId), scriptureCopyTemplate));
        showTipsId(R.string.copy_success);
        clearChoose();

        //FIRE BASE
        new FirebaseUtils(activity).doLogEvent("event_verse_copy");
    }

    /**
     * State for doPlay's toggle. isPlaying is set after a start or resume, and isPause after
     * doPlay pauses; both are false before the first start.
     */
    boolean isPause = false;
    boolean isPlaying = false;

    /**
     * Digit keys append to the page number through input, and the delete key removes the last
     * digit. Up and down step through pages, and left and right jump to each column. The prev and
     * next labels, shown when the keypad is hidden, reuse the same page handlers.
     */
    private void initKbView() {
        findViewById(R.id.tv_num1).setOnClickListener((view) -> {
            input(1);
        });
        findViewById(R.id.tv_num2).setOnClickListener((view) -> {
            input(2);
        });
        findViewById(R.id.tv_num3).setOnClickListener((view) -> {
            input(3);
        });
        findViewById(R.id.tv_num4).setOnClickListener((view) -> {
            input(4);
        });
        findViewById(R.id.tv_num5).setOnClickListener((view) -> {
            input(5);
        });
        findViewById(R.id.tv_num6).setOnClickListener((view) -> {
            input(6);
        });
        findViewById(R.id.tv_num7).setOnClickListener((view) -> {
            input(7);
        });
        findViewById(R.id.tv_num8).setOnClickListener((view) -> {
            input(8);
        });
        findViewById(R.id.tv_num9).setOnClickListener((view) -> {
            input(9);
        });
        findViewById(R.id.tv_num0).setOnClickListener((view) -> {
            input(0);
        });
        findViewById(R.id.layout_delete).setOnClickListener((view) -> {
            input(-1);
        });
        findViewById(R.id.tv_page_up).setOnClickListener((view) -> {
            onPageUp();
        });
        tv_layout_previous.setOnClickListener((view) -> {
            onPageUp();
        });
        findViewById(R.id.tv_page_down).setOnClickListener((view) -> {
            onPageDown();
        });
        findViewById(R.id.tv_layout_next).setOnClickListener((view) -> {
            onPageDown();
        });
        findViewById(R.id.tv_page_left).setOnClickListener((view) -> {
            if (bibleReadEntities.isEmpty()) {
                return;
            }
            smoothMoveToPosition(recycler_bible, 0);
            layout_bible_book.smoothScrollTo(0, 0);
        });
        // The list is scrolled to rightPos twice, the second time 200 ms later, and the column
        // view scrolls to the top of layout_right.
        findViewById(R.id.tv_page_right).setOnClickListener((view) -> {
            if (bibleReadEntities.isEmpty()) {
                return;
            }
            smoothMoveToPosition(recycler_bible, rightPos);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothMoveToPosition(recycler_bible, rightPos);
                }
            },200);
            int top = layout_right.getTop();
            layout_bible_book.smoothScrollTo(0, top);
        });
        // Copies the selected verses the same way doCopyAll copies the page, but from verseChoose;
        // sorting both lists keeps text and ids in verse order.
        findViewById(R.id.bible_copy).setOnClickListener((view -> {
            if (verseChoose.isEmpty()) {
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            List<String> sql = new ArrayList<>();
            List<Integer> allVerseId = new ArrayList<>();
            for (String s : verseChoose) {
                sql.add("'verse_" + s.split("&")[1] + "_" + s.split("&")[2] + "_" + s.split("&")[3] + "'");
                int verseId = Integer.parseInt(s.split("&")[3]);
                allVerseId.add(verseId);
            }
            List<VersesDto> data = bibleReadDao.getAllData(bibleId, sql);
            Collections.sort(data);
            Collections.sort(allVerseId);

            ScriptureCopyTemplate scriptureCopyTemplate = null;
            try {
                scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            clipboardManager.setText(ScriptureCopyUtil.renderByMore(data, allVerseId, bibleReadDao.getBibleAllName(bibleId),
                    bibleReadDao.getBibleName(bibleId), scriptureCopyTemplate));
            showTipsId(R.string.copy_success);
            clearChoose();

            //FIRE BASE
            new FirebaseUtils(activity).doLogEvent("event_verse_copy");
        }));
        findViewById(R.id.bible_note).setOnClickListener(view -> {
            if (Tools.isButtonDubleClick()) {
                return;
            }
            if (verseChoose.isEmpty()) {
                return;
            }
            ArrayList<Integer> allVerseId = new ArrayList<>();
            int bookId = -1;
            int chapterId = -1;
            for (String s : verseChoose) {
                // Book and chapter come from the last selected key; all keys share them because
                // setDataBase keeps the selection in one chapter.
                bookId = Integer.parseInt(s.split("&")[1]);
                chapterId = Integer.parseInt(s.split("&")[2]);
                int verseId = Integer.parseInt(s.split("&")[3]);
                allVerseId.add(verseId);
            }
            MyBibleNoteActivity.start(mContext, bookId, chapterId, bibleReadDao.getBookName(bibleId, String.valueOf(bookId)), allVerseId);
            clearChoose();
        });
        findViewById(R.id.close_choose).setOnClickListener(view -> {
            clearChoose();
        });

        tv_change_bible.setOnClickListener(view -> {
            // Switches testament, updates both labels and requeries the typed page number in the
            // other testament. With an empty field only the labels change.
            if (bibleType == 1) {
                tv_xuan.setText(R.string.old_test);
                bibleType = 0;
                tv_change_bible.setText(R.string.choose_new_t);
            } else {
                tv_xuan.setText(R.string.new_test);
                bibleType = 1;
                tv_change_bible.setText(R.string.choose_old_t);
            }
            String text = tv_edit.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            pageNum = Integer.parseInt(text);
            bibleReadEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + pageNum, bibleType);
            initListData();
        });
        tv_xuan.setOnClickListener(view -> {
            if (bibleType == 1) {
                tv_xuan.setText(R.string.old_test);
                bibleType = 0;
                tv_change_bible.setText(R.string.choose_new_t);
            } else {
                tv_xuan.setText(R.string.new_test);
                bibleType = 1;
                tv_change_bible.setText(R.string.choose_old_t);
            }
            String text = tv_edit.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            pageNum = Integer.parseInt(text);
            bibleReadEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + pageNum, bibleType);
            initListData();
        });
        // The screen always starts on the old testament.
        tv_xuan.setText(R.string.old_test);
        bibleType = 0;
        tv_change_bible.setText(R.string.choose_new_t);

        //拖动控件
        dragLayout = (DragLayout) findViewById(R.id.dragLayout);
        content = (RecyclerView) findViewById(R.id.content);
        handle = (RelativeLayout) findViewById(R.id.handle);
        tv_drag_title = (TextView) findViewById(R.id.tv_drag_title);
        tv_drag_close = (TextView) findViewById(R.id.tv_drag_close);
        tv_drag_show_all = (TextView) findViewById(R.id.tv_drag_show_all);
        layout_drag_body = (LinearLayout) findViewById(R.id.layout_drag_body);
        layout_fragment = (FrameLayout) findViewById(R.id.layout_fragment);
        img_drag_back = (ImageView) findViewById(R.id.img_drag_back);
        initDragLayout();


        // Highest page number of each testament; input rejects any digit that would go past the
        // one matching bibleType.
        maxOld = bibleReadDao.getBiblePageNumMax(bibleId, 0);
        maxNew = bibleReadDao.getBiblePageNumMax(bibleId, 1);
    }

    /**
     * Same as the one-argument version but for a given list; the range check still uses
     * bibleReadEntities.
     */
    private void smoothMoveToPosition(RecyclerView recyclerView, int n) {
        int firstItem =  recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem =  recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (n < 0 || bibleReadEntities.size() <= n) { // 数据源为空或list超出范围
            return;
        }
        if (n < firstItem) { // 如果目标项在第一个可见项之前，则滚动到该项
            recyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) { // 如果目标项已经显示，则计算其离顶部的距离，并进行滚动
            int movePosition = n - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else { // 如果目标项在最后一个可见项之后，则先滚动到该项
            recyclerView.smoothScrollToPosition(n);
        }
    }

    /**
     * Sets up the drag sheet, which is hidden 100 ms after setup. When DragLayout reports its
     * height, the body is sized to that height minus 30 dp and the sheet opens. While dragging,
     * the body height is parent height minus 30 dp minus top, e.g. 1500 - 90 - 400 = 1010 px at
     * density 3.
     */
    private void initDragLayout() {
        ColorDrawable bkDrawable = new ColorDrawable(PersonPre.getBibleBackColor());
        bkDrawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(bkDrawable);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);

        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int height) {
                int h = height - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onDrag(int top) {
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
        });
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In link mode the button expands the linked-verse list. In dictionary mode it
                // toggles between the dictionary and a web search, swapping the title text with
                // the button text so the button always names the other view.
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {
                        String netTitle = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(netTitle);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        String netTitle = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(netTitle);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }

            }
        });
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {

            @Override
            public void onShowBack(int line) {
                // A value of 2 closes the sheet and clears the fragment, 1 shows the back arrow,
                // and any other value hides it.
                if (line == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (line == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean isHasBack) {
                if (isHasBack) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

        });
        // The dictionary fragment is added once here, and later word lookups reuse it through
        // setSerMessage and removeAll.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_fragment, detailFragment);
        ft.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                if (detailFragment.isShowWeb()) {
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }
        });

    }

    private void onDragClose() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        detailFragment.removeAll();
    }

    /**
     * Empties the selection, redraws the list, hides the action bar and puts jump_text back to
     * copy. Callers that need the selected keys read them before calling this.
     */
    private void clearChoose() {
        verseChoose.clear();
        lineAdapter.notifyDataSetChanged();
        read_do.setVisibility(View.GONE);
        jump_text.setText(R.string.copy);
        jump_text.setCompoundDrawables(null, copyDrawable, null, null);
    }

    /**
     * Starts the next page from the top. A pageNum of -1 becomes 0; otherwise 5 becomes 6, which
     * is queried in the current testament and written back to the field.
     */
    private void onPageDown() {
        smoothMoveToPosition(recycler_bible, 0);
        layout_bible_book.smoothScrollTo(0, 0);
        if (pageNum == -1) {
            pageNum = 0;
        } else {
            pageNum++;
        }
        bibleReadEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + pageNum, bibleType);
        initListData();
        tv_edit.setText(pageNum + "");
    }

    int maxOld, maxNew;
    /**
     * Never goes below 1: 5 becomes 4, while 2, 1 and 0 all become 1.
     */
    private void onPageUp() {
        smoothMoveToPosition(recycler_bible, 0);
        layout_bible_book.smoothScrollTo(0, 0);
        if (pageNum > 2) {
            pageNum--;
        } else {
            pageNum = 1;
        }
        bibleReadEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + pageNum, bibleType);
        initListData();
        tv_edit.setText(pageNum + "");
    }

    /**
     * Keypad editing. Key -1 removes the last digit ("123" becomes "12"), and other keys append
     * ("12" and 3 give "123"). A result above maxOld or maxNew is rejected and the field keeps its
     * old text. Page 0 hides play and jump. An empty field or empty query shows the no-data view,
     * sets pageNum to 0 and empties bibleReadEntities.
     */
    private void input(int key) {
        String text = tv_edit.getText().toString();
        if (key == -1) {
            if (!TextUtils.isEmpty(text)) {
                text = text.substring(0, text.length() - 1);
            } else {
                text = "";
            }
        } else {
            text += key;
        }
        if (!TextUtils.isEmpty(text)) {
            int textNum = Integer.parseInt(text);
            if (bibleType == 0) {
                if (textNum > maxOld) {
                    return;
                }
            } else {
                if (textNum > maxNew) {
                    return;
                }
            }
        }
        tv_show_all.setVisibility(View.GONE);
        tv_edit.setText(text);
        if (TextUtils.isEmpty(text)) {
            img_clean.setVisibility(View.GONE);
        } else {
            img_clean.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(text)) {
            pageNum = Integer.parseInt(tv_edit.getText().toString());
            if (pageNum == 0) {
                play_text.setVisibility(View.GONE);
                jump_text.setVisibility(View.GONE);
            } else {
                play_text.setVisibility(View.VISIBLE);
                jump_text.setVisibility(View.VISIBLE);
            }
            layout_nodata.setVisibility(View.GONE);
            bibleReadEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + pageNum, bibleType);
            if (!bibleReadEntities.isEmpty()) {
                initListData();
            } else {
                layout_nodata.setVisibility(View.VISIBLE);
                recycler_bible.setVisibility(View.GONE);
                layout_bible_book.setVisibility(View.GONE);
                pageNum = 0;
                jump_text.setVisibility(View.GONE);
                play_text.setVisibility(View.GONE);
                bibleReadEntities.clear();
            }
        } else {
            layout_nodata.setVisibility(View.VISIBLE);
            recycler_bible.setVisibility(View.GONE);
            layout_bible_book.setVisibility(View.GONE);
            pageNum = 0;
            jump_text.setVisibility(View.GONE);
            play_text.setVisibility(View.GONE);
            bibleReadEntities.clear();
        }
    }

    TextView tv_xuan;
    TextView play_text, jump_text, bibleMark;
    private JudgeUtils judgeUtils;
    private CustomDialogFragment customDialogFragment;
    private List<String> verseChoose;
    private List<String> copyAllList;
    private UserDto userDto;
    private BibleBeatsDao bibleBeatsDao;
    private HighLightDao highLightDao;
    LinearLayout layout_bible;
    TextView bible_info;

    ImageView img_kb;
    LinearLayout layout_nodata;
    /**
     * Prepares a new page. The selection, copy and song lists and the play state are reset, each
     * entity's key goes into copyAllList, and entities of chapter 0 or with page_lr "0" go to the
     * left column, all others to the right. Rendering needs bookNames, loaded here when initVoice
     * has not filled it; if it stays empty, a data error is shown and the screen closes.
     */
    private void initListData() {
        verseChoose = new ArrayList<>();
        copyAllList = new ArrayList<>();
        songInfoList = null;
        isPause = false;
        isPlaying = false;
        tv_show_all.setVisibility(View.GONE);
        if (!bibleReadEntities.isEmpty()) {
            tv_show_all.setVisibility(View.VISIBLE);
            layout_nodata.setVisibility(View.GONE);
            bibleRight = new ArrayList<>();
            bibleLeft = new ArrayList<>();
            for (int i = 0; i < bibleReadEntities.size(); i++) {
                BibleReadEntity bre = bibleReadEntities.get(i);
                String highId = getHighId(bre.getVid(), bre.getCid(), bre.getBid(), bibleId);
                copyAllList.add(highId);
                if ("0".equals(bre.getCid())) {
                    bibleLeft.add(bre);
                } else if ("0".equals(bre.getPage_lr())) {
                    bibleLeft.add(bre);
                } else {
                    bibleRight.add(bre);
                }
            }
            if (bibleRight.isEmpty()) {
                rightPos = 0;
            } else {
                rightPos = bibleLeft.size();
            }
            if (bookNames.isEmpty()) {
                bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
            }
            if (!bookNames.isEmpty()) {
                Logger.d("test", gson.toJson(bibleReadEntities));
                lineAdapter.setData(bibleReadEntities);
                initBibleUI();
            } else {
                showTipsId(R.string.data_error);
                finish();
            }
        } else {
            layout_nodata.setVisibility(View.VISIBLE);
            recycler_bible.setVisibility(View.GONE);
            jump_text.setVisibility(View.GONE);
            play_text.setVisibility(View.GONE);
            layout_bible_book.setVisibility(View.GONE);
        }
    }

    BibleUiTools bibleUiTools;
    LinearLayout layout_body_bg;
    FrameLayout layout_fragment;

    /**
     * Hands the current selection to bibleUiTools so selected verses are coloured, then empties
     * both columns before they are rebuilt. With read mode on the columns are filled; otherwise
     * only the list, whose rows come from lineAdapter, becomes visible.
     */
    private void initBibleUI() {
        bibleUiTools.setSelectIdList(verseChoose);
        layout_left.removeAllViews();
        layout_right.removeAllViews();
        if (PersonPre.getReadMode()) {
            layout_bible_book.setVisibility(View.VISIBLE);
            initBibleBook(layout_left, bibleLeft);
            initBibleBook(layout_right, bibleRight);
        } else {
            recycler_bible.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders one column. A column whose first entity is chapter 0 is shown as an introduction
     * through textLineJJ, when intro display is on. Otherwise each segment with f == 1 gets an
     * SgTextView carrying the verse number. All other segments collect in builder, which is
     * flushed as one TextView before the next f == 1 segment, before each chapter title and at the
     * end.
     */
    private void initBibleBook(LinearLayout layout, List<BibleReadEntity> debt) {
        int lineSpace = PersonPre.getLineSpaceSave();
        int textSizeId = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int bottomPadding = DensityUtil.dip2px(lineSpace);
        judgeTextView.setTextSize(textSizeId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, bottomPadding);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, DensityUtil.dip2px(20), 0, DensityUtil.dip2px(5));
        if (debt.isEmpty()) {
            return;
        }

        if (debt.get(0).getCid().equals("0")) {
            LinearLayout.LayoutParams jJLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            jJLayoutParams.setMargins(DensityUtil.dip2px(textSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, bottomPadding);
            if (PersonPre.getIntroVisible()) {
                textLineJJ(layout, debt, bibleUiTools, jJLayoutParams);
            }

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // 上一行是否为引言，跨经节保留
            boolean isNo02 = false;
            for (int i = 0; i < debt.size(); i++) {
                BibleReadEntity bre = debt.get(i);
                List<NewBibleTextEntity> nbt = Tools.getJson2ArrayList
                        (bre.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                bibleUiTools.setTextSize(textSize);
                bibleUiTools.setVerseSize(textSize);
                boolean lineIsNoL = "1".equals(bre.getVid());
                // Verse 1 starts a chapter, so pending text is flushed first to keep it above the
                // centered chapter title.
                if (lineIsNoL) {
                    if (!TextUtils.isEmpty(builder)) {
                        TextView text = new TextView(mContext);
                        if (typeface != null) {
                            text.setTypeface(typeface);
                        } else {
                            text.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        text.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                        text.setLayoutParams(layoutParams);
                        text.setTextColor(getTextColor());
                        text.setText(builder);
                        text.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // With press-to-search on, a long press fires the first
                                // ClickableSpan found in this view's text over the current selection range.
                                if (PersonPre.getPressToSearch()) {
                                    bibleUiTools.setLongClick(true);
                                    int start = text.getSelectionStart();
                                    int bend = text.getSelectionEnd();
                                    Spannable word = new SpannableString(text.getText());
                                    // 取到包括选择部分在内的所有包含该范围内的ClickableSpan对象
                                    ClickableSpan[] url = word.getSpans(start,
                                            bend, ClickableSpan.class);
                                    if (url != null && url.length > 0)
                                        url[0].onClick(text);
                                }
                                return true;
                            }
                        });
                        text.setMovementMethod(LinkMovementMethod.getInstance());
                        layout.addView(text);
                        builder.clear();
                    }
                    TextView title = new TextView(mContext);
                    title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    title.setGravity(Gravity.CENTER);
                    int size = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
                    title.setTextSize(size + 2);
                    title.setTextColor(getTextColor());
                    title.setText(chapterTitle(bre.getBn(), Integer.parseInt(bre.getCid())));
                    layout.addView(title);
                }
                if (!bre.getCid().equals("0")) {
                    List<NewBibleTextEntity> nbtNext = null;
                    if (i < debt.size() - 1) {
                        BibleReadEntity breNext = debt.get(i + 1);
                        nbtNext = Tools.getJson2ArrayList
                                (breNext.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                                }.getType());
                    }
                    String lastIsNo = "";
                    // For each segment, isNo01 is true when the following segment is absent or has
                    // f other than 1; at a verse's last segment, the following one is the next
                    // verse's first. isNo01 picks the boolean given to getTextBuiledrHome. When
                    // the following segment has f == 1, isNo02 is recomputed here from whether the
                    // previous segment had f == 2.
                    for (int j = 0; j < nbt.size(); j++) {

                        NewBibleTextEntity newBibleTextEntity = nbt.get(j);
                        // Segments with an empty d are skipped entirely.
                        if (TextUtils.isEmpty(newBibleTextEntity.getD())) {
                            continue;
                        }
                        NewBibleTextEntity nextLine = null;
                        if (j < nbt.size() - 1) {
                            nextLine = nbt.get(j + 1);
                        }
                        NewBibleTextEntity lastLine = null;
                        if (j > 0) {
                            lastLine = nbt.get(j - 1);
                        }
                        boolean isIntro = newBibleTextEntity.getB() > 0;
                        boolean isNo01;
                        if (nextLine != null) {
                            if (nextLine.getF() != 1) {
                                isNo01 = true;
                            } else {
                                if (lastLine != null && lastLine.getF() == 2) {
                                    isNo02 = true;
                                } else {
                                    isNo02 = false;
                                }
                                isNo01 = false;
                            }
                        } else if (nbtNext == null || nbtNext.size() <= 0 || nbtNext.get(0).getF() != 1) {
                            isNo01 = true;
                        } else {
                            isNo02 = false;
                            isNo01 = false;
                        }
                        List<NewBibleTextEntity> bibleTextEntities = new ArrayList<>();
                        bibleTextEntities.add(newBibleTextEntity);
                        SpannableStringBuilder text;
                        if (isNo01) {
                            text = bibleUiTools.getTextBuiledrHome(bre, bibleTextEntities, true, false, isNo02);
                        } else {
                            text = bibleUiTools.getTextBuiledrHome(bre, bibleTextEntities, false, false, isNo02);
                        }
                        String finalLastIsNo = lastIsNo;
                        switch (newBibleTextEntity.getF()) {
                            case 1:
                                if (!TextUtils.isEmpty(builder)) {
                                    TextView text1 = new TextView(mContext);
                                    if (typeface != null) {
                                        text1.setTypeface(typeface);
                                    } else {
                                        text1.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                                    }
                                    text1.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                                    text1.setLayoutParams(layoutParams);
                                    text1.setTextColor(getTextColor());
                                    text1.setText(builder);
                                    text1.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (PersonPre.getPressToSearch()) {
                                                bibleUiTools.setLongClick(true);
                                                int start = text1.getSelectionStart();
                                                int bend = text1.getSelectionEnd();
                                                Spannable word = new SpannableString(text1.getText());
                                                // 取到包括选择部分在内的所有包含该范围内的ClickableSpan对象
                                                ClickableSpan[] url = word.getSpans(start,
                                                        bend, ClickableSpan.class);
                                                if (url != null && url.length > 0)
                                                    url[0].onClick(text1);
                                            }
                                            return true;
                                        }
                                    });
                                    text1.setMovementMethod(LinkMovementMethod.getInstance());
                                    layout.addView(text1);
                                    builder.clear();
                                }
                                SgTextView sgTextView = new SgTextView(mContext);
                                sgTextView.setGravity(Gravity.TOP);
                                sgTextView.setLayoutParams(layoutParams);
                                sgTextView.setLayoutMargin(DensityUtil.dip2px(textSize) * 2);
                                sgTextView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                                sgTextView.setTextColor(getTextColor());
                                sgTextView.setTextSize(textSize);
                                sgTextView.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        if (PersonPre.getPressToSearch()) {
                                            bibleUiTools.setLongClick(true);
                                            int start = sgTextView.getTv_body().getSelectionStart();
                                            int bend = sgTextView.getTv_body().getSelectionEnd();
                                            Spannable word = new SpannableString(sgTextView.getTv_body().getText());
                                            // 取到包括选择部分在内的所有包含该范围内的ClickableSpan对象
                                            ClickableSpan[] url = word.getSpans(start,
                                                    bend, ClickableSpan.class);
                                            if (url != null && url.length > 0)
                                                url[0].onClick(sgTextView.getTv_body());
                                        }
                                        return true;
                                    }
                                });
                                sgTextView.setText(text);
                                if (typeface != null) {
                                    sgTextView.setTypeface(typeface);
                                } else {
                                    sgTextView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                                }
                                // finalLastIsNo is the verse id of the previous body segment,
                                // passed to SgTextView together with the current verse id.
                                sgTextView.setVidText(bre.getVid(), finalLastIsNo);
                                if (bre.getCid().equals("0")) {
                                    sgTextView.setVidTextColor(ContextCompat.getColor(activity, R.color.transparent));
                                }
                                layout.addView(sgTextView);
                                lastIsNo = bre.getVid();
                                break;
                            case 2:
                            case 4:
                            case 3:
                            // Types 2, 3 and 4, and any other value except 1, join builder. When
                            // intro display is off, chapter 0 segments are left out. Only types
                            // outside 2, 3 and 4 update lastIsNo.
                            default:
                                if (!PersonPre.getIntroVisible()) {
                                    if (!bre.getCid().equals("0")) {
                                        builder.append(text);
                                    }
                                } else {
                                    builder.append(text);
                                }
                                if (newBibleTextEntity.getF() != 2 && newBibleTextEntity.getF() != 4 && newBibleTextEntity.getF() != 3) {
                                    lastIsNo = bre.getVid();
                                }
                                break;
                        }
                        // Carries whether this segment had b > 0 into the next segment's call.
                        isNo02 = isIntro;
                    }
                }

            }
            // Flushes any text still collected after the last verse.
            if (!TextUtils.isEmpty(builder)) {
                TextView text2 = new TextView(mContext);
                if (typeface != null) {
                    text2.setTypeface(typeface);
                } else {
                    text2.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                text2.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                text2.setLayoutParams(layoutParams);
                text2.setTextColor(getTextColor());
                text2.setText(builder);
                text2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {
                            bibleUiTools.setLongClick(true);
                            int start = text2.getSelectionStart();
                            int bend = text2.getSelectionEnd();
                            Spannable word = new SpannableString(text2.getText());
                            // 取到包括选择部分在内的所有包含该范围内的ClickableSpan对象
                            ClickableSpan[] url = word.getSpans(start,
                                    bend, ClickableSpan.class);
                            if (url != null && url.length > 0)
                                url[0].onClick(text2);
                        }
                        return true;
                    }
                });
                text2.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(text2);
                builder.clear();
            }
        }
    }

    /**
     * Chapter 0 shows the book name alone, and chapter 1 of a bible without a summary prefixes the
     * book name; other chapters show only the chapter label.
     */
    private String chapterTitle(String bookName, int ChapterId) {
        if (ChapterId == 0) {
            return bookName;
        } else if (ChapterId == 1 && !bibleReadDao.hasSum(PersonPre.getReadingBibleId())) {
            return bookName + " " + getString(R.string.chapter_name, ChapterId);
        }
        return getString(R.string.chapter_name, ChapterId);
    }

    /**
     * Renders introduction entities. Each entity's title text gets its own TextView, with an empty
     * TextView as a spacer before every title after the first. Each segment with text then gets
     * its own TextView; segments with t > 0 use jjLayoutParams, indented left by the text size in
     * dp.
     */
    private void textLineJJ(LinearLayout layout, List<BibleReadEntity> list, BibleUiTools bibleUiTools, LinearLayout.LayoutParams jjLayoutParams) {
        int lineSpace = PersonPre.getLineSpaceSave();
        int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int bottomPadding = DensityUtil.dip2px(lineSpace);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, bottomPadding);
        for (int i = 0; i < list.size(); i++) {
            BibleReadEntity bre = list.get(i);
            List<NewBibleTextEntity> nbt = Tools.getJson2ArrayList
                    (bre.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
            bibleUiTools.setTextSize(textSize);
            bibleUiTools.setVerseSize(textSize);

            SpannableStringBuilder jjBuiledr = bibleUiTools.getTextBuiledrOnlyTitleNoLine(bre, nbt);
            if (!TextUtils.isEmpty(jjBuiledr)) {
                if (i > 0) {
                    TextView line = new TextView(mContext);
                    layout.addView(line);
                }
                TextView JJtext = new TextView(mContext);
                if (typeface != null) {
                    JJtext.setTypeface(typeface);
                } else {
                    JJtext.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                JJtext.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                JJtext.setLayoutParams(layoutParams);

                JJtext.setTextColor(getTextColor());
                JJtext.setTextSize(textSize);
                JJtext.setText(jjBuiledr);
                JJtext.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(JJtext);
            }
            for (NewBibleTextEntity be : nbt) {
                boolean isIntro = be.getT() > 0;
                List<NewBibleTextEntity> bibleTextEntities = new ArrayList<>();
                bibleTextEntities.add(be);
                SpannableStringBuilder builder = bibleUiTools.getTextBuiledrOnlyText(bre, bibleTextEntities);
                if (TextUtils.isEmpty(builder)) {
                    continue;
                }
                TextView text = new TextView(mContext);
                if (typeface != null) {
                    text.setTypeface(typeface);
                } else {
                    text.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                text.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                if (isIntro) {
                    text.setLayoutParams(jjLayoutParams);
                } else {
                    text.setLayoutParams(layoutParams);
                }

                text.setTextSize(textSize);
                text.setTextColor(getTextColor());
                text.setText(builder);
                text.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(text);
            }
        }
    }

    List<SpeechSynthesizeBag> readBag = new ArrayList<>();

    private String getAESText(String text) {
        // Encrypted bibles (encrypt == 1) are decrypted with AESCBC128Util before
        // TextChangeUtils.changeGodText; plain ones only pass through changeGodText.
        if (bibleSumDto.getEncrypt() == 1) {
            text = TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            text = TextChangeUtils.changeGodText(text);
        }
        return text;
    }


    /**
     * Builds one StarrySky song and one TTS bag per entity. The song id is the verse key, and its
     * URL comes from the voice's aid and index plus book, chapter and verse. favorites holds the
     * row index for onMusicSwitch. The bag text is the verse's plain text, decrypted if needed and
     * stripped of "Image", and its utterance id is the key plus "&" and the row index.
     */
    private void initSongInfo(BibleReadEntity bre, int favorite) {
        SongInfo songInfo = new SongInfo();
        String highId = getHighId(bre.getVid(), bre.getCid(), bre.getBid(), bibleId);
        songInfo.setSongId(highId);
        songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(playingData.getAid(), playingData.getIndex(), "" +
                bre.getBid(), "" + bre.getCid(), "" + bre.getVid()));
        songInfo.setSongName(bre.getBnm() + " " + changeChapter(Integer.parseInt(bre.getCid())));
        songInfo.setArtist(playingData.getAname());
        songInfo.setFavorites(favorite);


        String textContent = bre.getContent();
        List<NewBibleTextEntity> nbt = Tools.getJson2ArrayList
                (textContent, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
        BibleUiTools bibleUiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
        SpannableStringBuilder sAll = bibleUiTools.getTextBuiledrOnlyText(bre, nbt);
        String sre = sAll.toString();

        sre = getAESText(sre);
        //隐藏图片使用
        sre = sre.replaceAll("Image", "");
        // Entities whose raw content is "-" get no song but still get a bag, so readBag stays
        // aligned with the rows.
        if (!"-".equals(textContent)) {
            songInfoList.add(songInfo);
        }

        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        String utterId = highId + "&" + favorite;
        bag.setText(sre);
        bag.setUtteranceId(utterId);
        readBag.add(bag);
    }

    //播放列表中的章节名称
    public String changeChapter(int id) {
        // Chapter 0 is the introduction; for any other id, such as 3, the chapter_name string is
        // formatted with it.
        if (id == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, id);
        }
    }

    //切换经文选中状态 1 BibleId 2 bookId 3 chapterId 4 verseId

    private void setDataBase(String bibleId, int bookId, int chapterId, int verseId) {
        //更换数据先检查 章节和书ID是不是选择的同一章
        if (!verseChoose.isEmpty()) {
            // Keys hold bibleId, book, chapter and verse at indexes 0 to 3. A tap in another book
            // or chapter discards the old selection, so the action handlers can take book and
            // chapter from any single key.
            if (Integer.parseInt(verseChoose.get(0).split("&")[2]) != chapterId ||
                    Integer.parseInt(verseChoose.get(0).split("&")[1]) != bookId) {
                verseChoose.clear();
            }
        }
        // A tap toggles the key, so tapping verse 16 twice adds it and then removes it.
        if (!verseChoose.contains(getHighId(verseId, chapterId, bookId, bibleId))) {
            verseChoose.add(getHighId(verseId, chapterId, bookId, bibleId));
        } else {
            verseChoose.remove(getHighId(verseId, chapterId, bookId, bibleId));
        }
        lineAdapter.notifyDataSetChanged();
        if (verseChoose.isEmpty()) {
            read_do.setVisibility(View.GONE);
            jump_text.setCompoundDrawables(null, copyDrawable, null, null);
            jump_text.setText(R.string.copy);
        } else {
            read_do.setVisibility(View.VISIBLE);
            jump_text.setCompoundDrawables(null, skipDrawable, null, null);
            jump_text.setText(R.string.jump_to);
        }
        // The highlight button reads clear when highLightDao finds data for the selection, so the
        // next press removes highlights rather than adding them.
        if (highLightDao.hasData(verseChoose)) {
            bibleMark.setText(getString(R.string.clear));
        } else {
            bibleMark.setText(getString(R.string.book_draw));
        }
    }


    /**
     * Builds the verse key: bible "B", book 43, chapter 3 and verse 16 give "B&43&3&16". Every
     * split("&") in this class reads fields back by these indexes.
     */
    private String getHighId(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    /**
     * String overload producing the same key, used where the ids come straight from a
     * BibleReadEntity.
     */
    private String getHighId(String verseId, String chapterId, String bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    BibleLinkAdapter drag_adapter;
    DictionaryFragment detailFragment;
    DragLayout dragLayout;
    RecyclerView content;
    RelativeLayout handle;
    TextView tv_drag_title, tv_drag_close, tv_drag_show_all;
    LinearLayout layout_drag_body;
    ImageView img_drag_back;

    /**
     * Opens the sheet with the linked verses, and links inside that list reopen it with their own
     * links. Tapping the title opens the catalog in the style set by getHomeCatalogStyle. The
     * title drops "{{}}" and is cut to 19 characters plus "..." when longer, so a 25-character
     * title shows only its first 19.
     */
    public void showDragLayoutBible(BibleLinkEntity bibleLinkEntity) {
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), bibleLinkEntity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity bre, String bibleId) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity bre, String bibleId) {

            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showDragLayoutBible(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        String title = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (title.length() > 19) {
            tv_drag_title.setText(title.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(title);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the sheet with a dictionary lookup of the tapped word. It needs a chosen dictionary
     * whose .db file exists in the download folder; otherwise a dialog clears the saved choice and
     * opens the resource manager on tab 2. A failed name lookup leaves the title empty.
     */
    private void showDragLayoutWords(UnderlineEntity wordsEntity) {
        detailFragment.removeAll();
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));

        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        File dicDowm = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!dicDowm.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
                return;
            }
            dragLayout.setVisibility(View.VISIBLE);
            tv_drag_show_all.setText(PersonPre.getSearchEngine());
            String title = "";
            try {
                title = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();

            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_drag_title.setText(title);
            content.setVisibility(View.GONE);
            layout_fragment.setVisibility(View.VISIBLE);
            detailFragment.setSerMessage(wordsEntity.getBody());

        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });

        }
    }

    private int getSelectColor() {
        // Dark mode uses a fixed select colour; otherwise the user's Bible select colour is used.
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    private int getTextColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.low_white) :
                PersonPre.getBibleTextColor();
    }

    LinearLayout layout_main_kb, planReadInfo;
    ImageView plan_info_close;
    ImageView plan_set, plan_read;
    TextView reading_info;

    private void initHaveKBLayout() {
        // With the keypad shown, the prev and next labels are hidden because the keypad has its
        // own page keys. isShowKB lets img_kb toggle between the two layouts.
        isShowKB = true;
        layout_kb.setVisibility(View.VISIBLE);
        tv_layout_previous.setVisibility(View.GONE);
        tv_layout_next.setVisibility(View.GONE);
        img_kb.setImageResource(PersonPre.getDark() ? R.mipmap.keyboard_receive_dark : R.mipmap.keyboard_receive_light);
    }

    private void initNoKBLayout() {
        isShowKB = false;
        layout_kb.setVisibility(View.GONE);
        tv_layout_previous.setVisibility(View.VISIBLE);
        tv_layout_next.setVisibility(View.VISIBLE);
        img_kb.setImageResource(PersonPre.getDark() ? R.mipmap.keyboard_closure_dark : R.mipmap.keyboard_closure_light);

    }

    boolean isShowKB;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * List rows, used when read mode is off and during playback. Each row shows one verse, with a
     * book-and-chapter heading whenever the row starts a new chapter, and is highlighted when
     * selected or being played.
     */
    private class PlanReadSingleAdapter extends BGARecyclerViewAdapter<BibleReadEntity> {

        public PlanReadSingleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, BibleReadEntity model) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtil.dip2px( 10 + PersonPre.getLeftRightSpace());
            layoutParams.rightMargin = DensityUtil.dip2px( 10 + PersonPre.getLeftRightSpace());
            layoutParams.topMargin = DensityUtil.dip2px(5);


            TextView tv_read_title = helper.getTextView(R.id.read_title);
            TextView main_text = helper.getTextView(R.id.read_main_text);
            View bottom_show = helper.getView(R.id.bottom_show);
            tv_read_title.setLayoutParams(layoutParams);


            int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            // The whole chapter is loaded for each row and the verse is taken from it by vid - 1,
            // so vid 7 reads index 6; the chapter list must therefore start at verse 1 with no
            // gaps.
            List<BibleReadEntity> readAll = bibleReadDao.getBibleReadChatEntity(bibleId, Integer.parseInt(model.getBid()), Integer.parseInt(model.getCid()));
            // Only the last row shows bottom_show.
            if (position == mData.size() - 1) {
                bottom_show.setVisibility(View.VISIBLE);
            } else {
                bottom_show.setVisibility(View.GONE);
            }
            tv_read_title.setTextSize(textSize + 2);
            tv_read_title.setTextColor(getTextColor());
            // bookNames is indexed by book id minus 1, so book 43 reads index 42.
            tv_read_title.setText(String.format("%s %s", bookNames.get(Integer.parseInt(model.getBid()) - 1), String.valueOf(model.getCid())));
            TextView text = helper.getTextView(R.id.voice_text);
            if (position == 0) {
                tv_read_title.setVisibility(View.VISIBLE);
            } else {
                BibleReadEntity lastModel = getItem(position - 1);
                if (lastModel.getBid().equals(model.getBid()) && lastModel.getCid().equals(model.getCid())) {
                    tv_read_title.setVisibility(View.GONE);
                } else {
                    tv_read_title.setVisibility(View.VISIBLE);
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
            text.setTextColor(getTextColor());
            text.setTextSize(textSize);
            // The bible's own typeface is used only for languages JudgeUtils.isInLanguage accepts;
            // other bibles use the default typeface with the bold setting.
            if (typeface != null && JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
                text.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                main_text.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                text.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                main_text.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            text.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            int verseId = Integer.parseInt(model.getVid());
            BibleReadEntity bre = readAll.get(verseId - 1);
            // A long press selects the verse through setDataBase and opens the search panel
            // through showSearch, which clears the selection again.
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (PersonPre.getPressToSearch()) {
                        int bookId = Integer.parseInt(bre.getBid());
                        int chapterId = Integer.parseInt(bre.getCid());
                        int verseId = Integer.parseInt(bre.getVid());
                        setDataBase(bibleId, bookId, chapterId, verseId);
                        showSearch();
                    }
                    return true;
                }
            });
            List<NewBibleTextEntity> nbt = Tools.getJson2ArrayList
                    (bre.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
            boolean isSelect = verseChoose.contains(getHighId(verseId + "", bre.getCid() + "", bre.getBid() + "", bibleId));
            // adapterPosition forces the playing row to be drawn as selected.
            if (adapterPosition == position) {
                isSelect = true;
            }
        String verseIdText = "" + model.getVid();


        // Pads the verse number with placeholder digits, which the span below makes transparent.
        // Verse 5 becomes "56 " with "6 " invisible, and verse 12 becomes "12 ".
        verseIdText += verseId(verseId, verseIdText.length());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString idText = new SpannableString(verseIdText);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true);
        idText.setSpan(sizeSpan, 0, idText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        idText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), verseIdText.length() - verseId(verseId, verseIdText.length()).length(), idText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bibleUiTools.setReadId(bibleId);
        SpannableStringBuilder textSpan = bibleUiTools.getTextBuiledrOnlyText(bre, nbt);
        SpannableStringBuilder titleSpan = bibleUiTools.getTextBuiledrOnlyTitle(bre, nbt);
            if (TextUtils.isEmpty(titleSpan)) {
                main_text.setText("");
                main_text.setVisibility(View.GONE);
            } else {
                main_text.setVisibility(View.VISIBLE);
                main_text.setText(titleSpan);
                main_text.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (isSelect) {
                textSpan.setSpan(new ForegroundColorSpan(getSelectColor()), 0, textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(idText);
            builder.append(textSpan);
            // LeadingMarginSpan.Standard(0, rest) leaves the first line unindented and indents
            // wrapped lines by the width of "66 ", or of "666 " past verse 99. The width is
            // measured with judgeText's size and typeface, so wrapped lines line up after the
            // number.
            builder.setSpan(new LeadingMarginSpan.Standard(0, (int) judgeText.getPaint().measureText(verseId > 99 ? "666 " : "66 ")), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(builder);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    Typeface typeface;
    private TextView judgeText;
    /**
     * Returns the padding placed after a verse number. fillData passes the digit count of the
     * number as length, so the first branch applies: verse 5 gets "6 " and verse 42 a single
     * space.
     */
    private String verseId(int verseId, int length) {
        if (length < 100) {
            if (verseId < 10) {
                return "6 ";
            }
            return " ";
        } else {
            if (verseId < 10) {
                return "66 ";
            } else if (verseId < 100) {
                return "6 ";
            }
            return " ";
        }
    }

    /**
     * Returns placeholder digits by digit count and verse count. Above 98, digit count 1 gives "66"
     * and 2 gives "6"; otherwise 1 gives "6". Any other case gives an empty string.
     */
    private String verseNumberPadding(int digitCount, int verseCount) {
        String text = "";
        if (verseCount > 98) {
            switch (digitCount) {
                case 1:
                    text = "66";
                    break;
                case 2:
                    text = "6";
                    break;
            }
        } else {
            switch (digitCount) {
                case 1:
                    text = "6";
                    break;
            }

        }
        return text;
    }

    /**
     * Current page number; it is 0 when the field is empty or the query found nothing. onPageDown
     * treats -1 as the step before page 0.
     */
    int pageNum;
    private List<String> bookNames = new ArrayList<>();
    PlanReadSingleAdapter lineAdapter;
    /**
     * Row that fillData draws as selected during playback; -1 means none.
     */
    int adapterPosition = -1;
    private boolean isNeedInvisible = false;

    @Override
    protected void onDestroy() {
        // Playback is stopped and TTS released only if this screen started playing, so audio
        // started elsewhere keeps running. The listener tag and the notification-click setting are
        // restored in every case.
        super.onDestroy();
        if (hasPlayedIn) {
            StarrySky.with().stopMusic();
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.releaseSpeech();

        }
        StarrySky.with().removePlayerEventListener("BiblePageNumActivity");
        StarrySky.setNotificationClick(true);
    }

    private int ideaScrollPosition = -1;
    private int ideaNumPosition = -1;
}
