/*
 * Shows one day of a group reading topic as a list of verses in one or more downloaded Bible
 * versions. Users can select verses to copy, share, note, highlight or annotate, can hear the
 * verses read aloud, and can check the day in. Startup loads the voice catalogue from a cache file
 * or the server; initVoice then calls initBibleBookData to choose versions and voices, and
 * initPageData to build versesDtos and the right adapter. Playback keeps its place in
 * allPlayingPosition. readPlan plays one row through StarrySky (recorded voice) or AiSpeakPlanUtil
 * (text-to-speech), and each completion callback advances the index and calls readPlan again.
 * Selection is a list of 'version&book&chapter&verse' keys shared by the adapters, the action
 * buttons and selected-verse playback.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.Activity;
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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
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
import com.calmenia.biblevip.bibletools.BibleDataTools;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.bibletools.OnSSBClick;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.StartRecitePlanActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.adapter.EditionThemeSelectAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.AppConstants;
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
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * Relies on gson, mContext, dataM and the showTips helpers inherited from BaseBibleActivity.
 * Intent data (gid, bodyExtra, tid, TopicDay, Checkin) is read once in initData before any view
 * work.
 */
public class StartReadTodayThemeDZActivity extends BaseBibleActivity {

    TextView reading_info, readingInfo;
    ImageView plan_read;
    ImageView playPlan;

    ImageView planRead;
    TextView readBible;
    private PopupWindows transPop;
    private List<BibleV2ItemDto> loadedList = new ArrayList<>();
    /**
     * Ids of the versions shown side by side. More than one entry switches the list to
     * PlanReadAdapter, one entry to PlanReadSingleAdapter. Because this is a HashSet, its
     * iteration order fixes the order of versions inside each verse group of the list.
     */
    Set<String> contrasts = new HashSet<>();
    private TextView judgeText;
    LinearLayout planReadInfo;
    /**
     * Topic day sent with the check-in. Joined with planId as 'planId_day', it is also the
     * preference key for the saved read position and scroll offset, so each day of a topic keeps
     * its own place.
     */
    private long day;
    private String planId;
    /**
     * Maps an adapter position to the index of its PlanReadDto in readDtoList. onBackPressed saves
     * this group index rather than the raw row position, because the row count changes with the
     * number of versions shown.
     */
    Map<Integer, Integer> posiTposi;
    List<PlanReadDto> readDtoList;
    private PlanReadSingleAdapter singleAdapter;
    //对比版本的颜色
    private Map<String, String> contrastColor;

    List<String> booksNameMin;
    BibleDataTools bibleDataTools;
    BibleSumDto singleSumDto;
    private UserDto userDto;
    private PlanReadAdapter contrastAdapter;

    long openTime;

    TextView completeButton;
    FrameLayout completeContainer;
    private boolean isComplete = false;
    /**
     * Playback mode flags. isPalySelect walks the selected rows in order, isPlayLoop repeats one
     * row, and isPlaySingle plays one row and stops. isPause marks a pause made by btnPlay, so the
     * next press resumes instead of restarting.
     */
    boolean isPalySelect, isPlayLoop, isPlaySingle, isPause = false;
    TextView search_text, bible_info;
    FrameLayout search_view_show;
    BibleAudioTools audioTools;
    private JudgeUtils judgeUtils;
    private TextView cacheIdeaText;
    TextView searchType;

    /**
     * Height given to the voice popup. It is three quarters of the long screen side in portrait
     * and three fifths of the short side in landscape, recomputed on every orientation change.
     */
    private int totalHeight;
    String bibleId;
    TextView recite_bible;
    /**
     * Per version id, the chosen voice and speed stored as 'aid%speed'. An all-digit aid means
     * text-to-speech; any other aid is a recorded voice looked up in contrastVoiceData. Every
     * change is persisted to PersonPre at once.
     */
    private Map<String, String> contrastVoice;
    private List<SongInfo> songInfoList;
    private CustomDialogFragment customDialogFragment;
    private List<String> bookNames = new ArrayList<>();
    List<VersesDto> versesDtos = new ArrayList<>();
    private AiSpeakPlanUtil mSpeechSynthesizer = null;
    private int nowSpeed = -1;
    private boolean isDialogPause = false;
    /**
     * selectPosition is the row last tapped for selection (-1 when none). playingPosition is the
     * row drawn in the playing colour (-1 when nothing plays); both adapters compare it with the
     * bound position.
     */
    int selectPosition = -1, playingPosition = -1;
    /**
     * VersesDto of every shown version, keyed 'version&book&chapter&verse'. This is the same
     * format as selectChoose, so doCopy and showSearchView turn a selection key into its verse
     * with one lookup.
     */
    private Map<String, VersesDto> dataMap = new HashMap<>();
    /**
     * Summary of each shown version, rebuilt in initPageData. It supplies the language (for the
     * TTS rules), the encrypt flag used by getAESText, and the short name shown on each row.
     */
    private Map<String, BibleSumDto> contrastSum = new HashMap<>();
    TextView bibleMark;
    BaseBibleActivity activity;
    /**
     * Selected verse keys built by getHighId. setDataBase keeps them inside one book and chapter,
     * so actions may read book and chapter from any key.
     */
    private List<String> selectChoose;
    FrameLayout allBack;
    LinearLayout contrastReadDo;
    private TextView cacheNoteText;
    private ReadSpeedPopWindows popupWindows;
    /**
     * Parallel views of the selection: selectVerse holds verse numbers and selectPosiList holds
     * adapter positions. selectPosiList also drives select-mode playback, which is why clearChoose
     * keeps it while isPalySelect is set.
     */
    private List<Integer> selectVerse = new ArrayList<>(), selectPosiList = new ArrayList<>();
    private String body;
    String context = "";
    /**
     * Full voice catalogue from the cache file or the server, kept sorted. Per-version voice lists
     * and voice names are filtered from it by tid and aid.
     */
    private List<VerseVoiceDto> voiceAllList = new ArrayList<>();
    /**
     * Index into selectPosiList of the selected row now playing in select mode; it resets to 0
     * when the walk ends.
     */
    int selectPlayPost = 0;
    int playSelectPosition;
    private PlanSaveDao planSaveDao;
    Typeface typeface;
    /**
     * singlePosition and loopPosition mark the row whose single-play or loop button is lit (-1
     * when none). allPlayingPosition is the versesDtos index that readPlan will play next.
     */
    private int singlePosition = -1, loopPosition = -1, allPlayingPosition = 0, allPlayPosition = -1;

    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;
    private BibleBeatsDao bibleBeatsDao;

    LinearLayoutManager linearLayoutManager;
    private BibleSumDto bibleSumDto;
    /**
     * Last visible position minus one. It is refreshed on scroll and after each automatic scroll.
     */
    private int hasReaded = -1;
    int Checkin;
    private VoiceChangePopupWindows voiceChoosePop;
    RecyclerView content, plan_play_list, popRecycler;
    DragLayout dragLayout;
    BibleLinkAdapter drag_adapter;
    DictionaryFragment detailFragment;
    RelativeLayout handle;
    FrameLayout layout_fragment;
    TextView tv_drag_show_all, tv_drag_title, tv_drag_close;
    ImageView img_drag_back;
    LinearLayout layout_drag_body;
    LinearLayout layout_body_bg;
    int ori;
    /**
     * hasPlayOut is true when audio was already playing a second after start; the player callbacks
     * then ignore events until the user confirms playback here. isBibleChange means the version
     * set changed while the version popup was open, so closing it stops audio. isSpeedChange makes
     * closing the voice popup restart the row with the new speed.
     */
    boolean isSpeedChange = false, hasPlayOut,
            isBibleChange = false,
            isDragLayoutClick;
    EditionThemeSelectAdapter editionSelectAdapter;
    String readingName;
    long gid;
    /**
     * hasPlayedIn turns true once this screen starts or resumes playback. It gates the button
     * updates in the player callbacks and the engine shutdown in onDestroy. isAllLoop makes
     * readPlan wrap back to row 0 after the last row instead of stopping.
     */
    private boolean hasPlayedIn = false, isAllLoop = false;
    /**
     * First visible position and its top offset, captured when scrolling settles. They are saved
     * in onDestroy and restored after the next first layout.
     */
    int lastOffset, lastPosition;
    private boolean isBold;
    /**
     * When true, closing the voice or version popup does not resume the paused audio. This is
     * needed because a newly chosen voice or speed starts playback by itself.
     */
    boolean rePlay;

    /**
     * Rebuilds the voice popup because its height depends on orientation. Example: on a 1080×2340
     * screen, landscape gives 1080 / 5 * 3 = 648 and portrait gives 2340 / 4 * 3 = 1755. The
     * integer division runs before the multiplication.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old popup is dismissed before showVoiceDialog replaces voiceChoosePop with a new
        // instance, so no stale window stays attached.
        voiceChoosePop.dismiss();
        ori = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(org.xutils.common.util.DensityUtil.getScreenHeight(), org.xutils.common.util.DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(org.xutils.common.util.DensityUtil.getScreenHeight(), org.xutils.common.util.DensityUtil.getScreenWidth()) / 4 * 3;
        }
        showVoiceDialog();
    }

    /**
     * Call order matters. contrastVoiceData must exist before getAllVerseVoice fills it. initView
     * and initTransPop must run before the voice data trigger initBibleBookData, which needs
     * readBible and popRecycler. initData must run before isComplete reads Checkin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_read_plan);
        bibleReadDao = new BibleReadDao();
        activity = this;
        openTime = System.currentTimeMillis();
        planSaveDao = new PlanSaveDao();
        // ori takes the current orientation here, so the matching formula applies on creation.
        ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(org.xutils.common.util.DensityUtil.getScreenHeight(), org.xutils.common.util.DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(org.xutils.common.util.DensityUtil.getScreenHeight(), org.xutils.common.util.DensityUtil.getScreenWidth()) / 4 * 3;
        }
        // Clears a paused queue left by another screen, so this screen starts with an empty
        // player. Otherwise btnPlay and readPlan would find it paused.
        if (StarrySky.with().isPaused()) {
            StarrySky.with().clearPlayList();
            StarrySky.with().stopMusic();
        }
        contrastVoiceData = new HashMap<>();
        bibleBeatsDao = new BibleBeatsDao();
        initData();
        isComplete = false;
        // Logged-out users and days already checked in (Checkin == 1) count as complete. The
        // complete button then shows a status text, and completePlan is never sent.
        if (TextUtils.isEmpty(PersonPre.getUserID()) || Checkin == 1) {
            isComplete = true;
        }
        contrastColor = new HashMap<>();
        selectChoose = new ArrayList<>();
        // Custom per-version colours are stored as a JSON map; getContrastTextColor and
        // getContrastSelectColor read them.
        if (!TextUtils.isEmpty(PersonPre.getContrastColorMap())) {
            Type type1 = new TypeToken<Map<String, String>>() {
            }.getType();
            contrastColor.putAll(gson.fromJson(PersonPre.getContrastColorMap(), type1));
        }
        highLightDao = new HighLightDao();
        audioTools = new BibleAudioTools();
        initView();
        initPop();
        initTransPop();
        initSpeaker();
        initIdeaPop();
        // Removing by the same tag first leaves exactly one listener, even when the activity is
        // recreated.
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeDZActivity");
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onMusicSwitch(SongInfo songInfo) {//播放切换回调
                // hasPlayOut is decided in initSpeaker one second after start, and is cleared only
                // when the user confirms playback in imgPlay.
                if (hasPlayOut) {//如果不是在当前页面播放，那么不生效
                    return;
                }
                if (songInfo == null) {
                    return;
                }
                // canScrollVertically(1) is false at the end of the list. When audio reaches the
                // end, the check-in area appears just as it does for manual scrolling.
                if (!plan_play_list.canScrollVertically(1)) {//判断一下列表是否到了底部，如果到了底部，那么表示读经结束展示打卡
                    completeContainer.setVisibility(View.VISIBLE);
                    if (isComplete) {
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
            }

            @Override
            public void onPlayerStart() {//开始播放回调
                // Reacts only after this screen has started playback, so audio started elsewhere
                // does not toggle these controls.
                if (hasPlayedIn) {
                    playPlan.setSelected(true);
                    planRead.setSelected(true);
                    planReadInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerPause() {//播放暂停回调
                if (hasPlayedIn) {
                    playPlan.setSelected(false);
                    planRead.setSelected(false);
                    planReadInfo.setVisibility(View.GONE);
                    // Clearing playingPosition removes the playing colour on the next bind of both
                    // adapters.
                    playingPosition = -1;
                    if (singleAdapter != null)
                        singleAdapter.notifyDataSetChanged();
                    if (contrastAdapter != null)
                        contrastAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPlayerStop() {//播放停止回调
                if (hasPlayOut) {

                }
            }

            @Override
            public void onPlayCompletion(SongInfo songInfo) {//播放完成回调
                if (hasPlayOut) {//如果不是在当前页面播放，那么不生效
                    return;
                }
                if (songInfo == null || TextUtils.isEmpty(songInfo.getSongId())) {
                    return;
                }
                // Single mode ends after one verse. Both engines stop and every index resets, so
                // the next press starts fresh.
                if (isPlaySingle) {//单句播放，播放完成后不继续，把相关的数据都清空
                    selectPlayPost = 0;
                    selectPosiList.clear();
                    allPlayingPosition = 0;
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    playPlan.setSelected(false);
                    planRead.setSelected(false);
                    planReadInfo.setVisibility(View.GONE);
                    playingPosition = -1;
                    singlePosition = -1;
                    if (singleAdapter != null)
                        singleAdapter.notifyDataSetChanged();
                    if (contrastAdapter != null) {
                        contrastAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // In loop mode StarrySky repeats the same song, because readPlan passes isPlayLoop
                // to setRepeatMode. No advance is needed here.
                if (!isPlayLoop) {//循环播放的时候不生效
                    if (isPalySelect) {//选择播放。播放完当前，如果还有要播放的，那么继续播放。到了最后一个就不播放了
                        // Example: the selection holds positions [4, 7] and position 4 is playing
                        // with selectPlayPost 0. On completion selectPlayPost becomes 1 and row 7
                        // plays. At the next completion it becomes 2, which is not below size 2,
                        // so playback stops and the indices reset.
                        selectPlayPost++;
                        if (selectPlayPost >= selectPosiList.size()) {
                            selectPlayPost = 0;
                            selectPosiList.clear();
                            allPlayingPosition = 0;
                            StarrySky.with().stopMusic();
                            mSpeechSynthesizer.stop();
                            playPlan.setSelected(false);
                            planRead.setSelected(false);
                            planReadInfo.setVisibility(View.GONE);
                            playingPosition = -1;
                            if (singleAdapter != null)
                                singleAdapter.notifyDataSetChanged();
                            if (contrastAdapter != null) {
                                contrastAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        allPlayingPosition = selectPosiList.get(selectPlayPost);
                    } else {
                        // Plain playback moves to the next row. readPlan wraps to the start or
                        // stops when the index passes the end.
                        allPlayingPosition++;
                    }

                    readPlan();
                    // Keeps the newly playing row in view, two rows below the top of the list.
                    smoothMoveToPosition(plan_play_list, playingPosition);
                }
            }
        }, "StartReadTodayThemeDZActivity");
        StarrySky.setNotificationClick(false);

        //列表布局完成后，恢复上次记录的阅读位置
        plan_play_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The key 'planId_day' matches what onDestroy saves, so each topic day restores
                // its own place. A negative stored position skips the restore.
                lastOffset = PersonPre.getReadHistoryOffset(planId + "_" + day);
                lastPosition = PersonPre.getReadHistoryPosition(planId + "_" + day);
                if (plan_play_list.getLayoutManager() != null && lastPosition >= 0) {  //有历史行数，就滚动到对应位置
                    ((LinearLayoutManager) plan_play_list.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
                }
                // Removed after the first pass, so later layouts such as adapter refreshes do not
                // jump back to the saved place.
                plan_play_list.getViewTreeObserver().removeOnGlobalLayoutListener(this); //只调整一次
            }
        });
        // Starts the voice catalogue load. Through initVoice, that load also builds the page for
        // the first time.
        getAllVerseVoice();
    }

    /**
     * Brings the row at position - 2 to the top, so the target keeps two rows of context above it.
     * If that row is above the visible range or below it, smoothScrollToPosition brings it in. If
     * it is visible, the list scrolls by that child's top. Example: first visible 5, last 12,
     * position 10 gives target 8 and child index 3, so the list scrolls by child 3's top. Targets
     * below 3 do not move the list.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position >= 3) {
            if (position - 2 >= 0 && position - 2 < versesDtos.size()) {
                if (position - 2 < firstItem) {
                    mRecyclerView.smoothScrollToPosition(position - 2);
                } else if (position - 2 <= lastItem) {
                    int movePosition = (position - 2) - firstItem;
                    if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                        int top = mRecyclerView.getChildAt(movePosition).getTop();
                        mRecyclerView.smoothScrollBy(0, top);
                    }
                } else {
                    mRecyclerView.smoothScrollToPosition(position - 2);
                }
            }
            // hasReaded is refreshed only when a move was attempted.
            hasReaded = linearLayoutManager.findLastVisibleItemPosition() - 1;
        }
    }

    /**
     * Speed popup. A new speed is saved for the version in insideId, together with the voice
     * currently chosen in voiceChoosePop, and persisted at once. The voice popup then shows the
     * new speed text.
     */
    private void initPop() {
        popupWindows = new ReadSpeedPopWindows(this);
        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                nowSpeed = speed;
                contrastVoice.put(insideId, voiceChoosePop.getSelectValue().getAid() + "%" + nowSpeed);
                PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
                voiceChoosePop.setSpeed(String.format("%s%s", getString(R.string.p_voice_speed), NumSetUtils.speedText(nowSpeed)));
                voiceChoosePop.getCancelButton().setText(getString(R.string.complete));
                // Makes the voice popup's dismiss handler restart the row with readPlan instead of
                // resuming, so the new speed takes effect.
                isSpeedChange = true;
            }
        });

        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // hasShowSpeed is set when the speed popup was opened from the voice popup (case
                // 2). On close, that popup reopens after 100 ms instead of the audio resuming.
                // rePlay is cleared so the next close of the voice popup resumes or restarts
                // playback.
                if (hasShowSpeed) {
                    hasShowSpeed = false;
                    rePlay = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceChoosePop.showAtLocation(planRead, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }
            }
        });
    }


    /**
     * Set when the speed popup opens from the voice popup; its dismiss handler uses it to reopen
     * the voice popup.
     */
    private boolean hasShowSpeed = false;

    /**
     * Saves how far the day was read before leaving. If the check-in area is visible, the end was
     * reached and Integer.MAX_VALUE is stored, which is above any group index. Otherwise the group
     * index of the first visible row is stored through posiTposi. Exceptions are only printed, so
     * leaving is never blocked.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (completeContainer.getVisibility() == View.VISIBLE) {//到底了
                //存一个比最后数据大的数据
                PersonPre.savePlanReadPosition(planId + "_" + day, Integer.MAX_VALUE);
            } else {
                //按下返回键，存上位置
                if (isComplete) {//如果已经完成了，那么不保存数据
                    // A completed day keeps whatever position was stored earlier.
                    return;
                }
                if (posiTposi != null && posiTposi.get(lastPosition) != null) {
                    if (lastPosition >= 0) {
                        int adapter = posiTposi.get(lastPosition);
                        PersonPre.savePlanReadPosition(planId + "_" + day, adapter);
                    } else if (!plan_play_list.canScrollVertically(1)) {
                        PersonPre.savePlanReadPosition(planId + "_" + day, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops and releases the speech engines only if this screen played, so audio started from
     * elsewhere keeps going.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (hasPlayedIn) {
            StarrySky.with().stopMusic();
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.releaseSpeech();
        }
        // Read back by the global layout listener in onCreate on the next visit to the same plan
        // and day.
        PersonPre.saveReadHistoryOffset(planId + "_" + day, lastOffset);
        PersonPre.saveReadHistoryPosition(planId + "_" + day, lastPosition);
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeDZActivity");
        // Resets the global reading version id, which the adapters overwrite with row versions
        // while this screen is open.
        AppConstants.AllBibleId = PersonPre.getReadingBibleId();

    }


    /**
     * Sets up the text-to-speech engine and its callbacks. The one-second delay lets audio that
     * was already running be detected: if either engine is busy then, hasPlayOut is set and this
     * screen's callbacks stay idle.
     */
    private void initSpeaker() {
        AiSpeakPlanUtil.init(getApplication());
        mSpeechSynthesizer = AiSpeakPlanUtil.getInstance();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bitwise | on booleans evaluates both sides; the result is the same as with
                // ||.
                hasPlayOut = StarrySky.with().isPlaying() | mSpeechSynthesizer.isSpeaking();
            }
        }, 1000);
        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
                                                @Override
                                                public void onStart(String s) {//开始播放回调
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (hasPlayedIn) {
                                                                playPlan.setSelected(true);
                                                                planRead.setSelected(true);
                                                                planReadInfo.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onDone(String s) {//播放完成回调

                                                    // UtteranceProgressListener callbacks arrive off the
                                                    // main thread, so the list and view work is posted
                                                    // to the UI thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Same single, loop and select handling as
                                                            // onPlayCompletion. In plain mode the next
                                                            // row is played.
                                                            if (isPlaySingle) {
                                                                selectPlayPost = 0;
                                                                selectPosiList.clear();
                                                                allPlayingPosition = 0;
                                                                StarrySky.with().stopMusic();
                                                                mSpeechSynthesizer.stop();
                                                                playPlan.setSelected(false);
                                                                planRead.setSelected(false);
                                                                planReadInfo.setVisibility(View.GONE);
                                                                playingPosition = -1;
                                                                singlePosition = -1;
                                                                if (singleAdapter != null)
                                                                    singleAdapter.notifyDataSetChanged();
                                                                if (contrastAdapter != null) {
                                                                    contrastAdapter.notifyDataSetChanged();
                                                                }
                                                                return;
                                                            }
                                                            if (!isPlayLoop) {
                                                                if (isPalySelect) {
                                                                    selectPlayPost++;
                                                                    if (selectPlayPost >= selectPosiList.size()) {
                                                                        selectPlayPost = 0;
                                                                        selectPosiList.clear();
                                                                        allPlayingPosition = 0;
                                                                        StarrySky.with().stopMusic();
                                                                        mSpeechSynthesizer.stop();
                                                                        playPlan.setSelected(false);
                                                                        planRead.setSelected(false);
                                                                        planReadInfo.setVisibility(View.GONE);
                                                                        playingPosition = -1;
                                                                        if (singleAdapter != null)
                                                                            singleAdapter.notifyDataSetChanged();
                                                                        if (contrastAdapter != null) {
                                                                            contrastAdapter.notifyDataSetChanged();
                                                                        }

                                                                        return;
                                                                    }
                                                                    allPlayingPosition = selectPosiList.get(selectPlayPost);
                                                                } else {
                                                                    allPlayingPosition++;
                                                                }
                                                            }
                                                            readPlan();
                                                            smoothMoveToPosition(plan_play_list, playingPosition);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String s) {
                                                }
                                            }

        );

    }

    /**
     * 初始化想法弹窗
     */
    private void initIdeaPop() {
        // Idea dialog. Button 0 submits and button 1 closes. Submitting needs text accepted by
        // JudgeUtils and at least 30 000 ms since the last successful post, whose time is saved in
        // submitIdea's success callback.
        judgeUtils = new JudgeUtils(this);
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int position) {
                if (position == 0) {
                    if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) return;
                    if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                        showTipsText(getString(R.string.submit_time_need_over_30));
                        return;
                    }
                    submitIdea();
                } else if (position == 1) {
                    // An empty editor closes at once. A non-empty one asks for confirmation, then
                    // clears the text and the verse preview before closing.
                    if (customDialogFragment.isEditEmpty()) {
                        customDialogFragment.dismiss();
                        clearChoose();
                    } else {
                        DialogHelper.showEasyDialog(mContext, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialogFragment.clearEdit();
                                customDialogFragment.setBibleText("");
                                customDialogFragment.dismiss();
                                clearChoose();
                            }
                        });
                    }
                }

            }
        });
    }


    /**
     * 提交想法
     */
    private void submitIdea() {
        // Book and chapter come from the first key; every key shares them because setDataBase
        // keeps one chapter. Example: key 'ver&43&3&16' gives book 43, chapter 3 and verse 16, and
        // all verse numbers go out as a JSON array.
        if (selectChoose.isEmpty()) return;
        int book = Integer.parseInt(selectChoose.get(0).split("&")[1]);
        int chapter = Integer.parseInt(selectChoose.get(0).split("&")[2]);
        List<Integer> verseIds = new ArrayList<>();
        for (String select : selectChoose) {
            verseIds.add(Integer.parseInt(select.split("&")[3]));
        }
        try {
            // The stored user info is parsed fresh on each submit, so nickname, icon and gag state
            // are current.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Accounts with gag == 1 cannot post; the selection is dropped and a notice is shown.
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit value from NumSetUtils is sent with the post, and it also decides which
        // success message is shown.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        // An identify status above 2 is sent as 1, otherwise 0. Bible and book names are looked up
        // for the current reading version.
        UserHttpHelper.getInstace(mContext).postIdea(PersonPre.getReadingBibleId(), book, chapter,
                gson.toJson(verseIds), PersonPre.getUserID(), PersonPre.getUserToken(),
                bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(book)),
                customDialogFragment.getIdeaText(), userDto.getNickName(),
                userDto.getIcon(), audit,
                PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object obj, CommonResponse commonResponse) {//提交成功
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        customDialogFragment.clearEdit();
                        customDialogFragment.dismiss();
                        if (audit == 1) {
                            showTipsText(getString(R.string.idea_post_success));
                        } else {
                            showTipsText(getString(R.string.idea_post_success_no_audit));
                        }
                        clearChoose();
                    }
                });
    }

    /**
     * Keeps the drag panel's body exactly as tall as the space left under its top edge, so the
     * content never runs past the screen bottom.
     */
    private DragLayout.OnDragLayoutListener OnDragLayoutListener = new DragLayout.OnDragLayoutListener() {
        @Override
        public void onClosed() {
        }

        @Override
        public void initLayout(int parentHeight) {
            // Example: parent 1600 px and 30 dp = 90 px at density 3 give a body of 1510 px;
            // animateOpen then slides the panel in.
            int windonHeight = parentHeight - DensityUtil.dip2px(30);
            layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(-1, windonHeight));

            dragLayout.animateOpen();
            Logger.d("test", "initLayout");
        }

        @Override
        public void onOpened() {
        }

        @Override
        public void onDrag(int top) {
            int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
            // Example: with a window height of 1510 and the top dragged to 400, the body becomes
            // 1110 px.
            int h = windonHeight - top;    //底部在向上滑动时、要使自身的高度减小，不然会超出范围
            Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
            layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(-1, h));
        }
    };


    /**
     * Binds the views and wires every button. Buttons that act on a selection return early when
     * selectChoose is empty, and call clearChoose after acting so the toolbar closes.
     */
    private void initView() {
        layout_body_bg = findViewById(R.id.layout_body_bg);
        allBack = findViewById(R.id.all_back);
        // In dark mode the theme background stays; otherwise the reader's chosen background colour
        // is applied.
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        recite_bible = findViewById(R.id.recite_bible);
        // Recite hands over the whole day's reading list as JSON, !isComplete and the current
        // bibleId.
        recite_bible.setOnClickListener(v -> StartRecitePlanActivity.start(this, gson.toJson(readDtoList), !isComplete, bibleId));
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same position saving as the system back key before closing.
                onBackPressed();
                finish();
            }
        });
        completeContainer = findViewById(R.id.complete_container);
        readBible = findViewById(R.id.read_bible);
        readBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses audio while the version list is open. Clearing rePlay, hasPlayedIn and
                // isBibleChange lets the popup's dismiss handler resume the audio unless a version
                // is toggled in between.
                if (StarrySky.with().isPlaying() || mSpeechSynthesizer.isSpeaking()) {
                    rePlay = false;
                    hasPlayedIn = false;
                    isBibleChange = false;
                    mSpeechSynthesizer.pauseText();
                    StarrySky.with().pauseMusic();
                }
                // Reloads the downloaded versions, so the popup shows resources added since it was
                // last opened.
                initBibleBookData();
                transPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
        completeButton = findViewById(R.id.complete_button);
        completeButton.setOnClickListener(v -> {
            // Completed or logged-out days never send a check-in.
            if (isComplete) {
                return;
            }
            completePlan();
        });
        plan_play_list = findViewById(R.id.plan_play_list);
        // Handles short lists that fit on screen; they never scroll, so the scroll listener would
        // not show the check-in area.
        doCheckEnd();
        plan_play_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) plan_play_list.getLayoutManager();
                //获取第一个可见view的偏移量
                View view = layoutManager.getChildAt(0);
                if (view != null) {
                    // Offset and position of the first visible row, kept for saving in onDestroy
                    // and onBackPressed.
                    lastOffset = view.getTop();
                    lastPosition = layoutManager.findFirstVisibleItemPosition();
                }
                if (!plan_play_list.canScrollVertically(1)) { //到了底部
                    if (isComplete) {
                        completeContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    } else {//如果还没完成，并且不是以后的日期
                        // Future topic days, whose epoch day is above today's, never show the
                        // check-in area while incomplete.
                        if (day <= Tools.getNoeEpochDay()) {
                            completeContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
                hasReaded = linearLayoutManager.findLastVisibleItemPosition() - 1;
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        plan_play_list.setLayoutManager(linearLayoutManager);
        // Off-screen TextView used only to measure verse-number indents in PlanReadSingleAdapter.
        // It takes the verse-number size and the font of the reading version.
        judgeText = new TextView(this);
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
        if (typeface != null) {
            judgeText.setTypeface(typeface);
        }
        readingInfo = findViewById(R.id.reading_info);
        //去播放
        plan_read = findViewById(R.id.plan_read);
        playPlan = findViewById(R.id.play_plan);
        // The three play controls share one action: clear select, single and loop markers, then
        // toggle plain playback via imgPlay. isPlayLoop and isPlaySingle are cleared only after
        // imgPlay. This way btnPlay still sees a running loop or single play and stops it instead
        // of pausing it.
        playPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPalySelect = false;
                singlePosition = -1;
                loopPosition = -1;
                imgPlay();
                isPlayLoop = false;
                isPlaySingle = false;
            }
        });
        plan_read.setOnClickListener(v -> {
            isPalySelect = false;
            singlePosition = -1;
            loopPosition = -1;
            imgPlay();
            isPlayLoop = false;
            isPlaySingle = false;
        });
        findViewById(R.id.plan_info_close).setOnClickListener(v -> {
            isPalySelect = false;
            singlePosition = -1;
            loopPosition = -1;
            imgPlay();
            isPlayLoop = false;
            isPlaySingle = false;
        });
        planRead = findViewById(R.id.plan_read);
        // planReadDo is the toolbar for a single-version selection and contrastReadDo the one for
        // selections across versions; showReadDoUi picks which one shows.
        planReadDo = findViewById(R.id.plan_read_do);
        contrastReadDo = findViewById(R.id.contrast_read_do);
        bibleMark = findViewById(R.id.bible_mark);
        findViewById(R.id.close_choose).setOnClickListener(v -> clearChoose());
        findViewById(R.id.bible_copy).setOnClickListener(v -> doCopy());
        findViewById(R.id.contrast_copy).setOnClickListener(v -> doCopy());
        search_text = findViewById(R.id.search_text);
        search_view_show = findViewById(R.id.search_view_show);
        findViewById(R.id.contrast_search).setOnClickListener(view -> showSearchView());
        findViewById(R.id.close_pop).setOnClickListener(view -> {
            search_view_show.setVisibility(View.GONE);
            clearChoose();
        });
        findViewById(R.id.close_contrast_select).setOnClickListener(view -> {
            clearChoose();
            contrastReadDo.setVisibility(View.GONE);
        });
        findViewById(R.id.search_dictionary).setOnClickListener(view -> doSearch());
        findViewById(R.id.bible_search).setOnClickListener(view -> showSearchView());
        // Web search needs a text selection inside search_text. The selected substring is put into
        // the saved search engine's URL.
        findViewById(R.id.search_bai).setOnClickListener(view -> {
            if (search_text.hasSelection()) {
                PublicWebActivity.start(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), search_text.getText().toString().substring(search_text.getSelectionStart(), search_text.getSelectionEnd())), true);
            } else {
                showTipsText(getString(R.string.please_long_press_first));
            }
        });
        findViewById(R.id.contrast_share).setOnClickListener(view -> {
            doShare();
            clearChoose();
        });
        findViewById(R.id.bible_note).setOnClickListener(v -> {
            if (Tools.isButtonDubleClick()) return;
            if (selectChoose.isEmpty()) return;
            int book = -1, chapter = -1;
            ArrayList<Integer> verseId = new ArrayList<>();
            // Book and chapter are read from each key; they are equal across the selection because
            // setDataBase clears it on a chapter change.
            for (String string : selectChoose) {
                book = Integer.parseInt(string.split("&")[1]);
                chapter = Integer.parseInt(string.split("&")[2]);
                verseId.add(Integer.parseInt(string.split("&")[3]));
            }
            MyBibleNoteActivity.start(this, book, chapter, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(book)), verseId);
            clearChoose();
        });
        // Writing an idea needs a login. The dialog preview is a coloured 'Book Chapter' line,
        // then each selected verse as 'n.' followed by its text from the reading version.
        findViewById(R.id.bible_idea).setOnClickListener(view -> {
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                showTipsText(getString(R.string.please_use_function_after_login));
                return;
            }
            if (selectChoose.isEmpty()) return;
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpannableString bookName = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), selectChoose.get(0).split("&")[1]) + " " + changeChapter(Integer.parseInt(selectChoose.get(0).split("&")[2])));
            bookName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, bookName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(bookName);
            stringBuilder.append("\n");
            List<Integer> sort = new ArrayList<>();
            for (int i = 0; i < selectChoose.size(); i++) {
                sort.add(Integer.parseInt(selectChoose.get(i).split("&")[3]));
            }
            // Sorting puts the preview in verse order even when verses were tapped out of order;
            // taps on 5 then 2 give '2.…5.…'.
            Collections.sort(sort);
            for (int id : sort) {
                stringBuilder.append(id + ".");
                stringBuilder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + selectChoose.get(0).split("&")[1] + "_" + selectChoose.get(0).split("&")[2] + "_" + id));
            }
            customDialogFragment.show(getSupportFragmentManager(), "dialog");
            customDialogFragment.setBibleText(stringBuilder);
            clearChoose();
        });
        // A label is stored locally for every selected verse, and all labels are uploaded in one
        // call when logged in. The version id and book come from the first key.
        findViewById(R.id.bible_label).setOnClickListener(view -> {
            if (selectChoose.isEmpty()) return;
            ArrayList<LabelDto> labelDtos = new ArrayList<>();
            String bibleId = selectChoose.get(0).split("&")[0];
            int book = Integer.parseInt(selectChoose.get(0).split("&")[1]);
            int chapter = Integer.parseInt(selectChoose.get(0).split("&")[2]);
            String bookName = bibleReadDao.getBookName(bibleId, String.valueOf(book));
            List<Integer> verseIds = new ArrayList<>();
            for (String select : selectChoose) {
                LabelDto labelDto = new LabelDto();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                } else {
                    labelDto.setId(NumSetUtils.id(""));
                }
                labelDto.setBibleId(bibleId);
                labelDto.setBibleName(readingName);
                labelDto.setBookId(book);
                labelDto.setBookName(bookName);
                labelDto.setChapterId(chapter);
                labelDto.setVerseId(Integer.parseInt(select.split("&")[3]));
                labelDto.setCreateTime(System.currentTimeMillis());
                labelDtos.add(labelDto);
                verseIds.add(Integer.parseInt(select.split("&")[3]));
                highLightDao.addLabel(labelDto);
            }
            clearChoose();
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                addLabels(labelDtos);
            }

            clearChoose();
        });
        // Annotations need at least one annotation resource; an empty value or '[]' opens the
        // resource manager instead. Several verses are passed as a list, a single verse as one id.
        findViewById(R.id.bible_annotation).setOnClickListener(v -> {
            if (selectChoose.isEmpty()) return;
            if (Tools.isButtonDubleClick()) return;
            String ids = PersonPre.getAnnotationSelectList();

            if (TextUtils.isEmpty(ids) || "[]".equals(ids)) {
                //去下载资源
                ResourceManageActivity.start(mContext, false, 1);
            } else {
                if (!selectChoose.isEmpty() && selectChoose.size() > 1) {

                    ArrayList<Integer> verseIds = new ArrayList<>();
                    for (String select : selectChoose) {
                        verseIds.add(Integer.valueOf(select.split("&")[3]));
                    }
                    AnnotationActivity.start(mContext, Integer.parseInt(selectChoose.get(0).split("&")[1]), Integer.parseInt(selectChoose.get(0).split("&")[2]), verseIds);
                } else {
                    AnnotationActivity.start(mContext, Integer.parseInt(selectChoose.get(0).split("&")[1]), Integer.parseInt(selectChoose.get(0).split("&")[2]), Integer.parseInt(selectChoose.get(0).split("&")[3]));
                }

            }
            clearChoose();
        });
        findViewById(R.id.bible_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark button's text, set in setDataBase, decides the action: 'clear' removes
                // the highlights of all selected verses, anything else adds them.
                if (selectChoose.isEmpty()) return;
                // Logged-in users go through changeDrawOnline, so the server copy is updated too.
                // Logged-out highlights use the bare selection key as their id.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
                        for (String select : selectChoose) {
                            highLightDao.deleteHigh(select);
                        }
                    } else {
                        for (String select : selectChoose) {
                            LabelDto labelDto = new LabelDto(
                                    //ID
                                    select,
                                    //Bibleid
                                    select.split("&")[0],
                                    //bibleName
                                    readingName,
                                    //bookid
                                    Integer.parseInt(select.split("&")[1]),
                                    //bookName
                                    bibleReadDao.getBookName(PersonPre.getReadingBibleId(), select.split("&")[1]),
                                    //chapterId
                                    Integer.parseInt(select.split("&")[2]),
                                    //verseId
                                    Integer.parseInt(select.split("&")[3]),
                                    //createTime
                                    System.currentTimeMillis(),
                                    "");
                            highLightDao.addHigh(labelDto);
                            FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                            firebaseUtils.doLogEvent("event_verse_highlight");
                        }

                    }
                }
                clearChoose();
            }
        });
        findViewById(R.id.bible_beats).setOnClickListener(view -> {
            if (Tools.isButtonDubleClick()) return;
            if (selectChoose.isEmpty()) return;
            int book = Integer.parseInt(selectChoose.get(0).split("&")[1]);
            int chapter = Integer.parseInt(selectChoose.get(0).split("&")[2]);
            List<Integer> verseIds = new ArrayList<>();
            for (String string : selectChoose) {
                verseIds.add(Integer.parseInt(string.split("&")[3]));
            }
            // hasTheseBeats returns the verse ids that have beats in this chapter; only those are
            // passed on.
            ArrayList<Integer> ids = bibleBeatsDao.hasTheseBeats(book, chapter, verseIds);
            if (ids.isEmpty() || ids == null) {
                showTipsId(R.string.this_verss_no_beats);
                return;
            }
            BibleBeatsActivity.start(this, book, chapter, ids);
            clearChoose();
        });
        findViewById(R.id.bible_share).setOnClickListener(view -> {
            doShare();
        });
        // The original-language view needs a chosen original resource. Without one, the resource
        // manager opens aimed at the first selected verse. Ids are 'book-chapter' with a verse
        // list, or 'book-chapter-verse' for one verse.
        findViewById(R.id.bible_original).setOnClickListener(v -> {
            if (selectChoose.isEmpty()) return;
            if (Tools.isButtonDubleClick()) return;
            if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                if (selectChoose.size() > 1) {
                    ArrayList<Integer> verseIds = new ArrayList<>();
                    for (String select : selectChoose) {
                        verseIds.add(Integer.parseInt(select.split("&")[3]));
                    }
                    OriginalActivity.start(mContext, selectChoose.get(0).split("&")[1] + "-" + selectChoose.get(0).split("&")[2], verseIds);
                } else {
                    OriginalActivity.start(mContext, selectChoose.get(0).split("&")[1] + "-" + selectChoose.get(0).split("&")[2] + "-" + selectChoose.get(0).split("&")[3]);
                }
            } else {
                ResourceManageActivity.startOriginal(mContext, true,
                        selectChoose.get(0).split("&")[1] + "-" +
                                selectChoose.get(0).split("&")[2] + "-" +
                                selectChoose.get(0).split("&")[3]);
            }
            clearChoose();
        });
        // Plays only the selected rows. Select mode is set before imgPlay, which starts from the
        // first selected position and keeps the position list.
        findViewById(R.id.bible_read).setOnClickListener(v -> {
            playSelectPosition = 0;
            isPalySelect = true;
            isPlayLoop = false;
            isPlaySingle = false;
            singlePosition = -1;
            loopPosition = -1;
            imgPlay();
        });
        // Recites the selection when it has text and is under the size limit. The text is read
        // from bibleReadDao for the current bibleId.
        findViewById(R.id.bible_recite).setOnClickListener(view -> {
            PlanReadDto dto = new PlanReadDto();
            ArrayList<Integer> verseIds = new ArrayList<>();
            String text = "";
            int bookId = 0, chapterId = 0;
            for (String select : selectChoose) {
                bookId = Integer.parseInt(select.split("&")[1]);
                chapterId = Integer.parseInt(select.split("&")[2]);
                int verseId = Integer.parseInt(select.split("&")[3]);
                verseIds.add(verseId);
                List<String> content = bibleReadDao.getBookChapterContents(bibleId, bookId, chapterId, verseId);
                for (String s : content) {
                    text = text + s;
                }
            }
            // An empty result or a lone '&' means no verse text was found.
            if (TextUtils.isEmpty(text) || "&".equals(text)) {//没有文字内容的时候,不进行跳转
                return;
            }
            dto.setBookId(bookId);
            dto.setChapterId(chapterId);
            dto.setVerseIds(verseIds);
            List<PlanReadDto> dtoArrayList = new ArrayList<>();
            dtoArrayList.add(dto);
            BibleSumDto sumDto = bibleReadDao.getBibleSum(bibleId);
            boolean isChinese = JudgeUtils.isChinese(sumDto.getLanguage());
            // For a language judged Chinese, the character count must be below 5000; otherwise the
            // approximate word count from getWord must be below 5000.
            if (isChinese) {//是中文，按字数计算
                if (text.length() < 5000) {
                    StartRecitePlanActivity.start(this, gson.toJson(dtoArrayList), false, bibleId);
                    clearChoose();
                } else {
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            } else {//不是中文，按单词数计算
                int word = getWord(text);
                if (word < 5000) {
                    StartRecitePlanActivity.start(this, gson.toJson(dtoArrayList), false, bibleId);
                    clearChoose();
                } else {
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            }
            clearChoose();
        });
        bible_info = findViewById(R.id.bible_info);
        planReadInfo = findViewById(R.id.plan_read_info);
        reading_info = findViewById(R.id.reading_info);
        // Opens the voice picker for the version of the row at allPlayingPosition. Playback is
        // paused first. Clearing hasPlayedIn, rePlay and isSpeedChange lets the picker's dismiss
        // handler resume it unchanged.
        findViewById(R.id.plan_set).setOnClickListener(v -> {
            rePlay = false;
            hasPlayedIn = false;
            isSpeedChange = false;
            mSpeechSynthesizer.pauseText();
            StarrySky.with().pauseMusic();
            VersesDto versesDto;
            if (contrastAdapter == null) {
                versesDto = singleAdapter.getItem(allPlayingPosition);
            } else {
                versesDto = contrastAdapter.getItem(allPlayingPosition);
            }
            // Voices for that version come first. If its language allows text-to-speech, two AI
            // entries are added; choosing the second one (hasSummary 1) opens the system TTS
            // settings.
            List<VerseVoiceDto> itemList = getBibleVoice(versesDto.getHid());
            if (JudgeUtils.isInLanguage(contrastSum.get(versesDto.getHid()).getLanguage())) {
                // An odd count gets a blank entry first, so the AI pair starts at an even index; 3
                // voices become 4, plus 2 AI entries, for 6 in all.
                if (itemList.size() % 2 == 1) {
                    itemList.add(new VerseVoiceDto());
                }
                for (int i = 0; i < 2; i++) {
                    VerseVoiceDto verseVoiceDto = new VerseVoiceDto();
                    verseVoiceDto.setHasSummary(i);
                    verseVoiceDto.setAname(getString(R.string.alto_play));
                    itemList.add(verseVoiceDto);
                }
            }
            if (itemList.isEmpty()) {
                showTipsText(getString(R.string.this_bible_has_no_audio));
                return;
            }

            // The stored value is 'aid%speed'. Example: 'x%75' gives speed 75 and selects entry x.
            // An all-digit aid selects the AI entry instead.
            nowSpeed = Integer.parseInt(contrastVoice.get(versesDto.getHid()).split("%")[1]);
            voiceChoosePop.setSpeed(NumSetUtils.speedText(nowSpeed));
            voiceChoosePop.setData(itemList);
            if (TextUtils.isDigitsOnly(contrastVoice.get(versesDto.getHid()).split("%")[0])) {
                voiceChoosePop.setAiSelect();
            } else {
                voiceChoosePop.setIdSelect(contrastVoice.get(versesDto.getHid()).split("%")[0]);
            }
            // insideId tells the selection and speed listeners which version to save the new
            // choice under.
            insideId = versesDto.getHid();
            voiceChoosePop.showVoice(planRead, Gravity.BOTTOM, 0, 0, totalHeight);
        });

        // Builds the voice popup now, so voiceChoosePop exists before any click or dismiss handler
        // uses it.
        showVoiceDialog();

        //drag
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
    }

    /**
     * Sets up the bottom drag panel used for cross references and dictionary lookups. It is hidden
     * 500 ms later, after it has laid out once. The dictionary fragment is added a single time
     * here and reused by every lookup.
     */
    private void initDragLayout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 500);

        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));

        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(OnDragLayoutListener);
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
        // This label has two roles. In reference mode it expands the verse list. In dictionary
        // mode it switches between the dictionary entry and the web search, swapping the title and
        // the label text each time.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {
                        String title = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(title);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        String text = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(text);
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
            public void onShowBack(int type) {
                // type 2 closes the panel and clears the fragment, type 1 shows the back arrow,
                // and any other type hides it.
                if (type == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (type == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean canGoBack) {
                if (canGoBack) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction2 = fragmentManager.beginTransaction();
        transaction2.add(R.id.layout_fragment, detailFragment);
        transaction2.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the previous one are ignored, so one tap does not go back
                // twice.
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
        // The panel body takes the reader's background colour.
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);
    }

    /**
     * Runs once, one second after setup, on the UI thread. A list that fits on screen is already
     * at its end, so the check-in area is shown without any scroll.
     */
    private void doCheckEnd() {
        //检测是否到了最底部
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!plan_play_list.canScrollVertically(1)) {
                            completeContainer.setVisibility(View.VISIBLE);
                            if (isComplete) {
                                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                    completeButton.setText(getString(R.string.today_has_card));
                                } else {
                                    completeButton.setText(getString(R.string.you_can_card_after_login));
                                }
                                completeButton.setBackgroundResource(R.color.transparent);
                            }
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * 完成阅读计划
     */
    private void completePlan() {
        // Check-in is refused while the saved plan record has a lastTime later than now.
        if (planSaveDao.findData(planId) != null && planSaveDao.findData(planId).getLastTime() > System.currentTimeMillis()) {
            showTipsText(getString(R.string.plan_card_time_warn));
            return;
        }
        long day = Tools.getNoeEpochDay();
        // The cast applies to the millisecond difference before the division; 95 400 ms gives 95
        // seconds. this.day is the topic day, while the local day is today's epoch day.
        int timeScend = (int) (System.currentTimeMillis() - openTime) / 1000;//阅读时长，单位秒
        UserHttpHelper.getInstace(this).postCheckinDailyTopic(
                PersonPre.getUserID(),
                PersonPre.getUserToken(),
                gid,
                planId,
                this.day,
                timeScend,
                day,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object obj, CommonResponse commonResponse) {
                        super.onResultSuccess(obj, commonResponse);
                        // Non-zero data counts as a successful check-in: the caller gets RESULT_OK
                        // and the screen closes.
                        if (commonResponse.getData() != 0) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onResultError(String errorData) {
                        super.onResultError(errorData);
                        // The error body is parsed again to show the server's message after a
                        // fixed prefix.
                        CommonStringResponse errorResponse = gson.fromJson(errorData, CommonStringResponse.class);
                        showTipsText("读经打卡" + errorResponse.getMsg());
                    }
                });
    }


    /**
     * Version id whose voice or speed is being edited in the popups.
     */
    private String insideId;

    /**
     * Creates a new voice popup on each call, also after rotation, and wires it. In changeClick,
     * index 0 picks a voice, 1 toggles looping of the whole day, and 2 opens the speed popup.
     */
    private void showVoiceDialog() {
        voiceChoosePop = new VoiceChangePopupWindows(this);
        voiceChoosePop.showSpeed(true);
        voiceChoosePop.showLoop(true);
        isAllLoop = voiceChoosePop.isLoop();
        voiceChoosePop.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int index) {
                switch (index) {
                    case 0://使用
                        // rePlay is set before any early return, so closing the popup after this
                        // tap never resumes the stopped audio.
                        rePlay = true;
                        StarrySky.with().stopMusic();
                        mSpeechSynthesizer.stop();
                        // Blank padding entries have no name and are ignored.
                        if (TextUtils.isEmpty(voiceChoosePop.getValue(position).getAname())) {
                            return;
                        }
                        if (voiceChoosePop.getSelect() == position) {//选择的是当前选中的，不做处理
                            return;
                        }
                        // Choosing AI while the system TTS cannot be used offers the TTS settings
                        // instead of selecting it.
                        if (getString(R.string.alto_play).equals(voiceChoosePop.getValue(position).getAname()) && !AiSpeakPlanUtil.aiCanUse()) {//选择了ai发音，但是用不了。去提示
                            //弹窗提示
                            DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                                    startActivity(intent);
                                }
                            });
                            return;
                        }
                        // The second AI entry only opens the TTS settings; the first AI entry is
                        // marked as selected instead.
                        if (voiceChoosePop.getValue(position).getAname().equals(getString(R.string.alto_play)) && voiceChoosePop.getValue(position).getHasSummary() == 1) {//选择了第二个ai发音条目，跳转去设置界面
                            voiceChoosePop.setDataSelect(position - 1);
                            Intent installIntent = new Intent("com.android.settings.TTS_SETTINGS");
                            startActivityForResult(new Intent(installIntent), 1078);
                            return;
                        }
                        // Saves the voice with the current speed for insideId, then restarts the
                        // current row with it.
                        voiceChoosePop.setDataSelect(position);
                        contrastVoice.put(insideId, voiceChoosePop.getSelectValue().getAid() + "%" + nowSpeed);
                        PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
                        isDialogPause = false;
                        readPlan();
                        break;
                    case 1://切换循环播放
                        // This loop is the whole-day loop that readPlan reads through isAllLoop,
                        // not the single-verse loop.
                        if (voiceChoosePop.isLoop()) {//如果是循环，那么就替换成不循环
                            voiceChoosePop.changeLoop(false);
                            isAllLoop = false;
                        } else {
                            voiceChoosePop.changeLoop(true);
                            isAllLoop = true;
                        }
                        break;
                    case 2:
                        rePlay = true;
                        // The voice popup is dismissed with rePlay set so it does not resume; the
                        // speed popup's dismiss handler reopens it.
                        hasShowSpeed = true;
                        popupWindows.setSpeed(nowSpeed);
                        voiceChoosePop.dismiss();
                        popupWindows.showAtLocation(planRead, Gravity.BOTTOM, 0, 0);
                        break;
                }
            }
        });
        voiceChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the picker resumes in place when nothing changed: an all-digit aid
                // resumes TTS, any other aid resumes StarrySky. A changed speed restarts the row
                // through readPlan instead.
                hasPlayedIn = true;
                if (!rePlay) {
                    if (!isSpeedChange) {
                        VersesDto versesDto;
                        if (contrastAdapter == null) {
                            versesDto = singleAdapter.getItem(allPlayingPosition);
                        } else {
                            versesDto = contrastAdapter.getItem(allPlayingPosition);
                        }
                        if (TextUtils.isDigitsOnly(contrastVoice.get(versesDto.getHid()).split("%")[0])) {
                            mSpeechSynthesizer.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                    } else {
                        readPlan();
                    }
                }
                voiceChoosePop.getCancelButton().setText(getString(R.string.cancel));
            }
        });

    }

    //播放按钮按下,循环、选择播放，播放完计划播放
    private void imgPlay() {
        // Entry point for every play button. If audio from elsewhere was running, it asks first,
        // then posts EventBus messages so the other player stops. After starting, the list scrolls
        // to the row and the selection toolbar closes.
        if (hasPlayOut) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hasPlayOut = false;
                    EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                    EventBus.getDefault().post(new MessageEvent("notify", "play"));
                    StarrySky.with().clearPlayList();
                    // One selected verse makes playback start at that row; several start at the
                    // first entry of selectPosiList.
                    if (!selectChoose.isEmpty() && selectPosition >= 0) {//不为空的情况下，把播放的位置置为选择的位置
                        if (selectChoose.size() == 1) {//选择了一个，那么就从本句开始读
                            allPlayingPosition = selectPosition;
                        } else {//选择了多个，那么从第一个开始读起
                            selectPlayPost = 0;
                            allPlayingPosition = selectPosiList.get(selectPlayPost);
                        }
                        // Clearing isPause and stopping both engines makes btnPlay start fresh
                        // with readPlan instead of resuming the old audio.
                        isPause = false;
                        StarrySky.with().stopMusic();
                        mSpeechSynthesizer.stop();
                    }
                    btnPlay();
                }
            });
        } else {
            // With no foreign audio the same start logic runs at once, without a dialog.
            StarrySky.with().clearPlayList();
            if (!selectChoose.isEmpty() && selectPosition >= 0) {//不为空的情况下，把播放的位置置为选择的位置
                if (selectChoose.size() == 1) {//选择了一个，那么就从本句开始读
                    allPlayingPosition = selectPosition;
                } else {//选择了多个，那么从第一个开始读起
                    selectPlayPost = 0;
                    allPlayingPosition = selectPosiList.get(selectPlayPost);
                }
                isPause = false;
                StarrySky.with().stopMusic();
                mSpeechSynthesizer.stop();
            }
            btnPlay();
        }
        smoothMoveToPosition(plan_play_list, allPlayingPosition);
        // In select mode clearChoose keeps selectPosiList, so the completion callbacks can still
        // walk it.
        clearChoose();
    }


    /**
     * Handles three cases: resume after a pause made here, stop or pause when audio is running, or
     * start with readPlan otherwise. Single and loop plays are stopped rather than paused, so
     * their row markers reset.
     */
    private void btnPlay() {
        if (isPause) {//点击暂停按钮，那么需要恢复播放
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
            } else {
                mSpeechSynthesizer.resumeText();
            }
            isPause = false;
            playingPosition = allPlayingPosition;
            if (singleAdapter != null)
                singleAdapter.notifyDataSetChanged();
            if (contrastAdapter != null)
                contrastAdapter.notifyDataSetChanged();
        } else {
            if (StarrySky.with().isPlaying() || StarrySky.with().isPaused() || mSpeechSynthesizer.isSpeaking()) {
                if (isPlayLoop || isPlaySingle) {//停止 循环、单句播放
                    singlePosition = -1;
                    loopPosition = -1;
                    isPlayLoop = false;
                    isPlaySingle = false;
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    if (contrastAdapter != null)
                        contrastAdapter.notifyDataSetChanged();
                } else {
                    mSpeechSynthesizer.pauseText();
                    StarrySky.with().pauseMusic();
                    isPause = true;
                }
                playPlan.setSelected(false);
                planRead.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                playingPosition = -1;
            } else {//播放状态不是播放也没有暂停  那么就开始播放
                isPause = false;
                readPlan();
            }
        }
    }

    /**
     * Plays versesDtos[allPlayingPosition] and marks it as playingPosition. Past the last row it
     * wraps to 0, and stops unless isAllLoop is set. Rows whose version cannot play are skipped by
     * calling itself again. Example: with version A voiced and version B unvoiced, rows alternate
     * A, B and every B row is passed over.
     */
    private void readPlan() {
        hasPlayedIn = true;
        // Stops any current sound first, so a new row never overlaps the previous one.
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused() || mSpeechSynthesizer.isSpeaking()) {
            StarrySky.with().stopMusic();
            mSpeechSynthesizer.stop();
        }
        // With no verses there is nothing to play or show, so the screen closes.
        if (versesDtos == null || versesDtos.isEmpty()) {//没有数据
            finish();
            return;
        }
        if (allPlayingPosition >= versesDtos.size()) {//到了最后一位
            allPlayingPosition = 0;//重置回第一位
            if (!isAllLoop) {
                StarrySky.with().stopMusic();
                mSpeechSynthesizer.stop();
                playPlan.setSelected(false);
                planRead.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                playingPosition = -1;
                if (singleAdapter != null)
                    singleAdapter.notifyDataSetChanged();
                if (contrastAdapter != null) {
                    contrastAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        playingPosition = allPlayingPosition;
        VersesDto dto;
        if (contrastAdapter == null) {//单版本播放
            dto = singleAdapter.getItem(allPlayingPosition);
        } else {//对比播放
            dto = contrastAdapter.getItem(allPlayingPosition);
        }

        //无论单版本还是对比，都让adapter刷新
        if (singleAdapter != null)
            singleAdapter.notifyDataSetChanged();
        if (contrastAdapter != null)
            contrastAdapter.notifyDataSetChanged();

        String bibleId = dto.getHid();
        String verseContent = dto.getContent();

        // Skips this row and tries the next one.
        if (!judgeVoiceCanPlay(bibleId, dto.getCid(), dto.getBid())) {//表示选中的这个版本不能播放音频
            allPlayingPosition++;
            if (isAllLoop && allPlayingPosition >= versesDtos.size() && !hasPlayableRow()) {
                allPlayingPosition = 0;
                playPlan.setSelected(false);
                planRead.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                playingPosition = -1;
                if (singleAdapter != null)
                    singleAdapter.notifyDataSetChanged();
                if (contrastAdapter != null)
                    contrastAdapter.notifyDataSetChanged();
                return;
            }
            readPlan();
            smoothMoveToPosition(plan_play_list, playingPosition);
            return;
        }
        BibleTextTools textTools = new BibleTextTools();
        List<UnderlineEntity> bibleEntities = textTools.getUnderline(getAESText(verseContent, dto.getHid()));
        // The click factories return null because only the plain text of the spans is needed for
        // speech.
        SpannableStringBuilder title = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {
                return null;
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity entity) {
                return null;
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                return null;
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity entity) {
                return null;
            }
        }).getBodySSB(bibleEntities, "", PersonPre.getBibleSize() + 2, getSelectColor());
        // Text was decrypted for encrypted versions before parsing, and 'Image' markers are
        // removed before it is spoken.
        String strChange = title.toString().replaceAll("Image", "");
        String speed = contrastVoice.get(bibleId);
        Logger.d("test", gson.toJson(dto));
        // An all-digit aid means TTS. For both engines the stored speed is converted by
        // NumSetUtils.speedChange, and the label uses speedText.
        if (TextUtils.isDigitsOnly(speed.split("%")[0])) {//表示是ai播放
            playAiSingle(strChange, speed.split("%")[0], NumSetUtils.speedChange(Integer.parseInt(speed.split("%")[1])));//向讲述人发出说话命令。
            bible_info.setText(getString(R.string.tts_read));
            reading_info.setText(String.format("%s %s", dto.getHnm(), NumSetUtils.speedText(Integer.parseInt(speed.split("%")[1]))));
        } else {//真人版
            // A recorded voice id missing from the catalogue stops here without playing.
            VerseVoiceDto data = contrastVoiceData.get(speed.split("%")[0]);
            if (data == null) {
                return;
            }
            int bid = dto.getBid();//书的id
            int chapter = dto.getCid();//获取章节
            int verseId = dto.getId();

            String voiceName;
            // Recorded voice names for bible_cuvs_simple are looked up under bible_cuv_simple, the
            // same sharing that getBibleVoice applies.
            if ("bible_cuvs_simple".equals(bibleId)) {//文理和合本与和合本共用一份音色
                voiceName = getAname("bible_cuv_simple", speed.split("%")[0]);
            } else {
                voiceName = getAname(bibleId, speed.split("%")[0]);
            }

            SongInfo info = new SongInfo();
            // The song id 'version_book_chapter_verse' is unique per row; it is what the switch
            // and completion callbacks receive.
            info.setSongId(dto.getHid() + "_" + dto.getBid() + "_" + dto.getCid() + "_" + dto.getId());
            info.setSongUrl(NumSetUtils.getContrastVoiceUrl(data.getAid(), data.getIndex(), bid, chapter, verseId));
            info.setSongName(dto.getBnm() + " " + changeChapter(dto.getCid()));
            info.setArtist(voiceName);
            List<SongInfo> infos = new ArrayList<>();
            infos.add(info);
            StarrySky.with().updatePlayList(infos);
            StarrySky.with().playMusicById(info.getSongId());
            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(Integer.parseInt(speed.split("%")[1])));
            // The repeat mode follows isPlayLoop, so a single-verse loop replays inside StarrySky
            // without calling readPlan.
            StarrySky.with().setRepeatMode(100, isPlayLoop);
            bible_info.setText(voiceName);
            reading_info.setText(String.format("%s %s", dto.getHnm(), NumSetUtils.speedText(Integer.parseInt(speed.split("%")[1]))));
        }
    }

    /**
     * Linear scan of the catalogue: the last match wins, and an empty name is returned when
     * nothing matches.
     */
    private String getAname(String voiceId, String readId) {//根据真人语音的版本id 和 音色id 获取音色名称
        String voice = "";
        for (VerseVoiceDto itemDto : voiceAllList) {
            if (itemDto.getTid().equals(voiceId) && itemDto.getAid().equals(readId)) {
                voice = itemDto.getAnamem();
            }
        }
        return voice;
    }

    private boolean hasPlayableRow() {
        for (VersesDto item : versesDtos) {
            if (judgeVoiceCanPlay(item.getHid(), item.getCid(), item.getBid())) return true;
        }
        return false;
    }

    //播放Ai语音
    private void playAiSingle(String verseText, String voiceMale, float speed) {
        // Stops recorded audio so only one engine speaks, then sets the rate and speaks the single
        // verse.
        if (StarrySky.with().isPlaying()) {
            StarrySky.with().stopMusic();
        }
        mSpeechSynthesizer.changeAiSpeed(speed);
        mSpeechSynthesizer.speakSingleOnlyText(verseText);
    }

    //计算句子中单词数量
    private int getWord(String content) {
        // Approximates a word count. Each space counts one, and each '.', '!' or '?' counts one
        // unless it follows another of those marks. Example: 'God is love. Amen!' has 3 spaces,
        // one '.' and one '!', giving 5; 'Wait...' gives 1.
        int word = 0;
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            if (ch == ' ') {
                word++;
            }
            if ((ch == '.' || ch == '!' || ch == '?') && i > 0) {
                char last = content.charAt(i - 1);
                if (last != '.' && last != '?' && last != '!') {//连着两个符号的，不进行计数
                    word++;
                }
            }
        }
        return word;
    }

    /**
     * Logged-in highlighting. Ids are the selection key prefixed with 'userId&'. Clearing deletes
     * locally, then on the server. Adding stores local LabelDtos and uploads FavorDtos that share
     * one Unix time. The list updates before the request, and server results are not shown.
     */
    private void changeDrawOnline() {//登录状态下画线或清除画线
        if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
            List<String> labelDtoList = new ArrayList<>();
            for (String select : selectChoose) {
                labelDtoList.add(PersonPre.getUserID() + "&" + select);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + select);
            }
            clearChoose();
            UserHttpHelper.getInstace(mContext).deleteFavor(PersonPre.getUserID(),
                    PersonPre.getUserToken(), gson.toJson(labelDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                        @Override
                        public void onStarted() {
                            // No progress dialog is shown for this background sync.
                            super.setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object obj, CommonResponse commonResponse) {

                        }

                        @Override
                        public void onResultFail(Object obj, CommonResponse commonResponse) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }
                    });

        } else {
            List<FavorDto> favorDtoList = new ArrayList<>();
            // One timestamp is used for the whole batch, so every verse of one mark action gets
            // the same creation time.
            long createTime = DateStampUtils.getUnixTimeByCalendar();
            for (String select : selectChoose) {
                favorDtoList.add(
                        new FavorDto(
                                PersonPre.getUserID() + "&" + select,
                                select.split("&")[0],
                                readingName,//名称
                                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), select.split("&")[1]),
                                createTime
                        )
                );


                LabelDto labelDto = new LabelDto(
                        //ID
                        PersonPre.getUserID() + "&" + select,
                        //Bibleid
                        select.split("&")[0],
                        //bibleName
                        readingName,
                        //bookid
                        Integer.parseInt(select.split("&")[1]),
                        //bookName
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), select.split("&")[1]),
                        //chapterId
                        Integer.parseInt(select.split("&")[2]),
                        //verseId
                        Integer.parseInt(select.split("&")[3]),
                        //createTime
                        System.currentTimeMillis(),
                        PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearChoose();
            UserHttpHelper.getInstace(mContext).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                @Override
                public void onStarted() {
                    super.setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, CommonResponse commonResponse) {

                }

            });
        }
    }

    /**
     * Uploads labels as JSON without a progress dialog. The labels were already stored locally, so
     * the result does not change the screen.
     */
    private void addLabels(List<LabelDto> labelDto) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDto), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, CommonResponse commonResponse) {

            }

            @Override
            public void onResultFail(Object obj, CommonResponse commonResponse) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Passes the keys with '&' turned into '%', plus the book and chapter of the last key.
     * Example: 'v&1&2&3' becomes 'v%1%2%3'.
     */
    private void doShare() {
        ArrayList<String> selectList = new ArrayList<>();
        int book = 0, chapter = 0;
        for (String string : selectChoose) {
            String[] values = string.split("&");
            book = Integer.parseInt(values[1]);
            chapter = Integer.parseInt(values[2]);
            selectList.add(string.replace("&", "%"));
        }
        HomeShareActivity.start(this, book, selectList, chapter);
        clearChoose();
    }

    /**
     * Dictionary lookup on the selected text. Without the book JSON, or without a chosen
     * dictionary that has a short name, it opens the dictionary resource page with the text.
     * Lookup errors are only printed.
     */
    private void doSearch() {
        if (search_text.hasSelection()) {
            if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                showTipsText(getString(R.string.please_download_the_dictionary_first));
                ResourceManageActivity.startDictionary(StartReadTodayThemeDZActivity.this, search_text.getText().toString().substring(search_text.getSelectionStart(), search_text.getSelectionEnd()));
                return;
            }
            try {
                if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                    DictionarySearchActivity.start(StartReadTodayThemeDZActivity.this, search_text.getText().toString().substring(search_text.getSelectionStart(), search_text.getSelectionEnd()));
                } else {
                    ResourceManageActivity.startDictionary(StartReadTodayThemeDZActivity.this, search_text.getText().toString().substring(search_text.getSelectionStart(), search_text.getSelectionEnd()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTipsText(getString(R.string.please_long_press_first));
        }
    }

    /**
     * Fills search_text with a 'Book Chapter' header from the tapped row, then one line per
     * selected verse as 'n.text(version name)', and drops the selection. If selectPosition is -1,
     * the thrown error is caught and the view keeps its old text.
     */
    private void showSearchView() {
        planReadDo.setVisibility(View.GONE);
        contrastReadDo.setVisibility(View.GONE);
        search_view_show.setVisibility(View.VISIBLE);
        searchType = findViewById(R.id.search_type);
        searchType.setText(PersonPre.getSearchEngine());
        searchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEngineActivity.start(activity);
            }
        });
        String searchData = "";
        try {
            if (contrastAdapter != null) {
                searchData = contrastAdapter.getData().get(selectPosition).getBn() + " " + changeChapter(contrastAdapter.getData().get(selectPosition).getCid()) + "\n";
            } else {
                searchData = singleAdapter.getData().get(selectPosition).getBn() + " " + changeChapter(singleAdapter.getData().get(selectPosition).getCid()) + "\n";
            }
            for (String select : selectChoose) {
                VersesDto dto = dataMap.get(select);
                searchData += dto.getId() + "." + dto.getText() + "(" + dto.getHnm() + ")\n";
            }
            search_text.setText(searchData);
            clearChoose();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups the selected verses by version id, the first key part, and sorts each group. Each
     * group is rendered with the saved template, and groups are joined with a newline. Example:
     * selecting A1, B1 and A2 gives an A block with verses 1 and 2, then a B block. A template
     * that fails to parse is passed on as null.
     */
    private void doCopy() {
        if (selectChoose.isEmpty()) return;
        ScriptureCopyTemplate template;
        try {
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
            template = null;
        }
        List<List<VersesDto>> data = new ArrayList<>();
        List<String> bookIds = new ArrayList<>();
        for (String select : selectChoose) {
            if (!bookIds.contains(select.split("&")[0])) {
                bookIds.add(select.split("&")[0]);
            }
        }
        for (String bookId : bookIds) {
            List<VersesDto> versesDtos1 = new ArrayList<>();
            for (String select : selectChoose) {
                Log.e("com.biblevip.tag", "onClick: " + select);
                if (select.split("&")[0].equals(bookId)) {
                    versesDtos1.add(dataMap.get(select));
                }
            }
            Log.e("com.biblevip.tag", "onClick: " + bookId + " " + versesDtos1.size());
            Collections.sort(versesDtos1);
            data.add(versesDtos1);
        }
        String clips = "";

        //按版本分组拼接复制文本
        for (List<VersesDto> versesDtos : data) {
            Collections.sort(versesDtos);
            List<Integer> sort = new ArrayList<>();
            for (VersesDto dto : versesDtos) {
                sort.add(dto.getId());
            }
            String bibleName = bibleReadDao.getBibleName(versesDtos.get(0).getHid());
            clips = clips + ScriptureCopyUtil.renderByMore(versesDtos, sort, versesDtos.get(0).getHnm(), bibleName, template) + "\n";//加上分组换行符
        }

        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(clips);//设置剪贴板内容
        showTipsId(R.string.copy_success);//弹出复制成功提示
        clearChoose();
        FirebaseUtils utils = new FirebaseUtils(activity);
        utils.doLogEvent("event_verse_copy");
    }

    /**
     * Clears the selection and both toolbars, then redraws the list. In select-play mode
     * selectPosiList is kept, because the completion callbacks still walk it.
     */
    private void clearChoose() {
        selectChoose.clear();
        if (!isPalySelect) {
            selectPosiList.clear();
        }
        planReadDo.setVisibility(View.GONE);
        contrastReadDo.setVisibility(View.GONE);
        if (singleAdapter != null)
            singleAdapter.notifyDataSetChanged();
        if (contrastAdapter != null)
            contrastAdapter.notifyDataSetChanged();
        selectPosition = -1;
    }


    /**
     * Shows cross-reference verses in the drag panel; nested links reuse the same panel. Tapping
     * the title opens the catalogue style chosen in settings.
     */
    public void showDragLayoutBible(BibleLinkEntity linkEntity) {
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        // 经典样式
                        HomeCatalogClassicActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        //单手样式
                        HomeCatalogSingleHandActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        //传统样式
                        HomeCatalogTraditionalActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;

                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), linkEntity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity data, String image) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity data, String image) {

            }

            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                showDragLayoutBible(linkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity linkEntity) {
                showDragLayoutWords(linkEntity);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // '{{}}' markers are removed first. A title longer than 19 characters is cut, so a
        // 25-character title shows its first 19 plus '...'.
        String title = linkEntity.getMsg().replace("{{}}", "");
        if (title.length() > 19) {
            tv_drag_title.setText(title.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(title);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);

    }

    /**
     * Dictionary lookup in the drag panel. If the chosen dictionary's .db file is gone, the user
     * is asked to download and the choice is forgotten; with no chosen dictionary, the user is
     * also asked to download. Otherwise the fragment shows the entry, titled with the dictionary's
     * short name, or an empty title if the lookup fails.
     */
    private void showDragLayoutWords(UnderlineEntity linkEntity) {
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
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {//字典文件不存在，提示去下载
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
                return;
            }
        } else {//没有选择字典，提示跳转下载中心去下载
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
            return;
        }

        dragLayout.setVisibility(View.VISIBLE);
        tv_drag_show_all.setText(PersonPre.getSearchEngine());
        String nameMin;
        try {
            nameMin = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
            nameMin = "";
        }
        tv_drag_title.setText(nameMin);
        content.setVisibility(View.GONE);
        layout_fragment.setVisibility(View.VISIBLE);
        detailFragment.setSerMessage(linkEntity.getBody()); //展示正文
    }

    /**
     * Opens a footnote or image entry. If its text holds exactly one underline, a word (type 1)
     * goes straight to the dictionary panel, and a type 4 entry with one verse link goes to the
     * reference panel. Otherwise a dialog shows the text with clickable words and links in the
     * secondary text colour.
     */
    public void showBibleDialog(UnderlineEntity imageEntity) {
        Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(activity);
        dialog.setBtnStr(activity.getString(R.string.close));
        dialog.setTitleStr(imageEntity.getFrom());
        String mStr = imageEntity.getmStr();
        List<UnderlineEntity> underlineEntityList = new BibleTextTools().getUnderline(mStr);
        //判断是否只有一个下划线，且点击的是这个下划线需要跳转的
        if (underlineEntityList.size() == 1) {//表示，如果只有一条数据
            UnderlineEntity underlineEntity = underlineEntityList.get(0);
            if (underlineEntity.getType() == 1) {
                showDragLayoutWords(underlineEntity);
                return;
            } else if (underlineEntity.getType() == 4) {
                List<BibleLinkEntity> linkEntities = new BibleTextTools().getLink(underlineEntity.getmStr());
                if (linkEntities.size() == 1) {//只有一条数据，并且是经文，那么直接出拖动条目
                    showDragLayoutBible(linkEntities.get(0));
                    return;
                }
            }
        }
        int txColor = ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        BibleTextSSBClick ssbClick = new BibleTextSSBClick();

        SpannableStringBuilder title = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {
                return ssbClick.getWordText(txColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        showDragLayoutWords(entity);
                    }
                });
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity entity) {
                return ssbClick.getLickClick(txColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        showDragLayoutBible(entity);
                    }
                });
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                return null;
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity entity) {
                return null;
            }
        }).getImageDialogSSB(underlineEntityList, PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(), txColor);
        dialog.setMessageStr(title);
        dialog.show();
    }

    /**
     * Version picker popup; initBibleBookData fills its horizontal list. On close it stops
     * playback when versions changed, or resumes it otherwise, unless rePlay is set.
     */
    private void initTransPop() {
        transPop = new PopupWindows(this);
        View view = transPop.initPopupWindow(R.layout.pop_trans_choose_recycler);
        SkinManager.getInstance().injectSkin(view);
        TextView addBible = view.findViewById(R.id.add_bible);
        addBible.setText(R.string.add_bible_book);
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.startF(mContext, false, 0, 1008);
                transPop.dismiss();
            }
        });
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPop.dismiss();
            }
        });
        view.findViewById(R.id.tv_back_top).setOnClickListener(v -> {
            plan_play_list.smoothScrollToPosition(0);
            transPop.dismiss();
        });
        popRecycler = view.findViewById(R.id.trans_choose_list);
        popRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        transPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!rePlay) {
                    if (isBibleChange) {//切换了版本，停止播放
                        StarrySky.with().stopMusic();
                        mSpeechSynthesizer.stop();
                        playPlan.setSelected(false);
                        planRead.setSelected(false);
                        planReadInfo.setVisibility(View.GONE);
                        playingPosition = -1;
                        if (singleAdapter != null)
                            singleAdapter.notifyDataSetChanged();
                        if (contrastAdapter != null)
                            contrastAdapter.notifyDataSetChanged();
                    } else {//没有切换版本，继续播放
                        hasPlayedIn = true;
                        VersesDto versesDto;
                        if (contrastAdapter == null) {
                            versesDto = singleAdapter.getItem(allPlayingPosition);
                        } else {
                            versesDto = contrastAdapter.getItem(allPlayingPosition);
                        }
                        // Resumes whichever engine matches the row's saved voice: TTS for an
                        // all-digit aid, StarrySky otherwise.
                        if (TextUtils.isDigitsOnly(contrastVoice.get(versesDto.getHid()).split("%")[0])) {
                            mSpeechSynthesizer.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                    }
                }
            }
        });
    }

    /**
     * Row renderer used when more than one version is shown. Each row is one verse of one version,
     * and rows of the same verse are adjacent. So a rule is drawn between verse groups, and a
     * chapter title appears when the book or chapter changes.
     */
    private class PlanReadAdapter extends BGARecyclerViewAdapter<VersesDto> {

        BibleTextTools bibleTextTools = new BibleTextTools();

        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_contrast);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // These child clicks are handled by the listener set in initPageData: contrast_read
            // plays one verse and contrast_loop loops it.
            helper.setItemChildClickListener(R.id.contrast_read);
            helper.setItemChildClickListener(R.id.contrast_loop);
            helper.setItemChildClickListener(R.id.note_num);
            helper.setItemChildClickListener(R.id.idea_num);
            helper.setItemChildClickListener(R.id.card_draw);
        }

        /**
         * Binds one row: chapter title, version label, play controls, font, colours, clickable
         * spans, playing colour and highlight background, in that order.
         */
        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VersesDto model) {
            TextView topTitle = helper.getTextView(R.id.top_title);
            TextView contrastBible = helper.getTextView(R.id.contrast_bible);
            ImageView contrastRead = helper.getImageView(R.id.contrast_read);
            ImageView contrastLoop = helper.getImageView(R.id.contrast_loop);
            TextView contrastTitle = helper.getTextView(R.id.contrast_title);
            TextView contrastComment = helper.getTextView(R.id.contrast_comment);
            TextView text = helper.getTextView(R.id.contrast_text);
            LinearLayout allBack = helper.getView(R.id.all_back);//所有条目区域
            FrameLayout bottomShow = helper.getView(R.id.bottom_show);//底部笔记区域
            TextView noteNum = helper.getTextView(R.id.note_num);
            TextView ideaNum = helper.getTextView(R.id.idea_num);
            LinearLayout cardDrawUi = helper.getView(R.id.card_draw);
            ImageView tick = helper.getImageView(R.id.card_tick);
            TextView drawCard = helper.getTextView(R.id.draw_card);
            View readNotice = helper.getView(R.id.read_notice);
            // The last row carries the plan footer and keeps its note and idea count views in the
            // cache fields.
            if (position == getData().size() - 1) {//最后一个条目，显示计划相关数据
                bottomShow.setVisibility(View.VISIBLE);
                cacheIdeaText = ideaNum;
                cacheNoteText = noteNum;
            } else {
                bottomShow.setVisibility(View.GONE);
            }
            topTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            topTitle.setTextSize(PersonPre.getBibleSize() + 2);
            View topLine = helper.getView(R.id.top_line);
            if (position == 0) {
                topTitle.setVisibility(View.VISIBLE);
                // bookNames is indexed from 0 while book ids start at 1.
                topTitle.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
            } else {
                VersesDto dto = getItem(position - 1);
                if (dto.getBid() == model.getBid() && dto.getCid() == model.getCid()) {
                    topTitle.setVisibility(View.GONE);
                } else {
                    topTitle.setVisibility(View.VISIBLE);
                    topTitle.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
                }
            }
            readNotice.setBackgroundResource(PersonPre.getDark() ? R.drawable.button_main_dark : UIUtils.getResId(mContext, "button_main_" + PersonPre.getStyleColor()));
            if (contrastSum.containsKey(model.getHid())) {
                // The label reads 'short name chapter:verse', with chapter 0 shown as the
                // introduction text.
                contrastBible.setText(String.format("%s %s:%s", contrastSum.get(model.getHid()).getBibleMin(),
                        getChapter(model.getCid()),
                        String.valueOf(model.getId())));
            }
            // Draws a rule above the first row of each new verse. Rows [A1, B1, A2, B2] show it at
            // A2 (2 > 1) but not at B2 (2 is not greater than 2), and never for verse 1.
            if (model.getId() > 1 && position > 0 && model.getId() > getData().get(position - 1).getId()) {
                topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            //放批注
            if (!TextUtils.isEmpty(model.getComment())) {
                contrastComment.setText(model.getComment());
                contrastComment.setTextSize(PersonPre.getBibleSize());
                contrastComment.setVisibility(View.VISIBLE);
            } else {
                contrastComment.setVisibility(View.GONE);
            }
            // No text, or '-', means this version lacks the verse, so the play controls and guide
            // line are hidden.
            if (TextUtils.isEmpty(model.getContent()) || model.getContent().equals("-")) {//没有文字
                //没有内容的时候，隐藏播放 以及下边的引导线
                contrastLoop.setVisibility(View.GONE);
                contrastRead.setVisibility(View.GONE);
                readNotice.setVisibility(View.INVISIBLE);
            } else {
                if (!judgeVoiceCanPlay(model.getHid(), model.getCid(), model.getBid())) {//如果返回false，那么就把音频播放数据隐藏掉
                    contrastLoop.setVisibility(View.GONE);
                    contrastRead.setVisibility(View.GONE);
                    readNotice.setVisibility(View.INVISIBLE);
                } else {
                    contrastRead.setVisibility(View.VISIBLE);
                    contrastLoop.setVisibility(View.VISIBLE);
                    // The lit buttons and the guide line follow singlePosition, allPlayPosition
                    // and loopPosition.
                    if (singlePosition == position || allPlayPosition == position) {
                        contrastRead.setSelected(true);
                    } else {
                        contrastRead.setSelected(false);
                    }
                    if (loopPosition == position) {
                        contrastLoop.setSelected(true);
                    } else {
                        contrastLoop.setSelected(false);
                    }
                    if (singlePosition == position || allPlayPosition == position || loopPosition == position) {
                        readNotice.setVisibility(View.VISIBLE);
                    } else {
                        readNotice.setVisibility(View.INVISIBLE);
                    }
                    //设置播放图标
                    contrastRead.setImageResource(PersonPre.getDark() ? R.drawable.contrast_single_play_dark : R.drawable.contrast_single_play_light);
                    contrastLoop.setImageResource(PersonPre.getDark() ? R.drawable.contrast_loop_play_dark : R.drawable.contrast_loop_play_light);
                }
            }
            Typeface typeface = BibleTTfTools.getTextTTf(model.getHid());//该版本的字体
            if (typeface != null) {
                text.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                contrastComment.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                contrastTitle.setTypeface(typeface, Typeface.BOLD);
            } else {
                text.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                contrastComment.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                contrastTitle.setTypeface(Typeface.DEFAULT_BOLD);
            }
            text.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            int textColor, commentColor, titleColor;//正文颜色 批注颜色 标题颜色
            // Versions with a custom colour use it; the others use the reader's normal or selected
            // colour. When selected, the text, comment and title all take the select colour.
            if (contrastColor.containsKey(model.getHid())) {
                if (selectChoose.contains(getVerseGoalId(model))) {
                    textColor = getContrastSelectColor(model.getHid());
                    commentColor = getContrastSelectColor(model.getHid());
                    titleColor = getContrastSelectColor(model.getHid());
                } else {
                    textColor = getContrastTextColor(model.getHid());
                    commentColor = getContrastTextColor(model.getHid());
                    titleColor = getContrastTextColor(model.getHid());
                }
            } else {
                if (selectChoose.contains(getVerseGoalId(model))) {
                    textColor = getSelectColor();//设置选中颜色
                    commentColor = getSelectColor();
                    titleColor = getSelectColor();
                } else {
                    textColor = getTextColor();//设置普通颜色
                    commentColor = getTextColor();
                    titleColor = getTextColor();
                }
            }

            BibleTextSSBClick ssbClick = new BibleTextSSBClick();
            // Span actions: a word opens the dictionary panel, a link opens the reference panel, a
            // body tap selects the row through doItemTextClick, and an image opens
            // showBibleDialog. AllBibleId is set to the row's version first, so those screens read
            // the right text.
            BibleTextSSBTools tools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {
                    return ssbClick.getWordText(textColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            AppConstants.AllBibleId = model.getHid();
                            showDragLayoutWords(entity);
                        }
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(titleColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            showDragLayoutBible(entity);
                        }
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(textColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            onDragClose();
                            doItemTextClick(position);
                        }
                    });
                }

                @Override
                public ClickableSpan getImageClick(UnderlineEntity entity) {
                    return ssbClick.getTextImage(textColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            AppConstants.AllBibleId = model.getHid();
                            onDragClose();
                            showBibleDialog(entity);
                        }
                    });
                }
            });
            //标题和链接
            if (TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getLinks())) {
                contrastTitle.setVisibility(View.GONE);
            } else {
                contrastTitle.setText("");
                if (!TextUtils.isEmpty(model.getTitle())) {
                    List<UnderlineEntity> underlineEntityList = bibleTextTools.getUnderline(model.getTitle());
                    SpannableStringBuilder bodyTitle = tools.getBodySSB(underlineEntityList, model.getBn() + " " + model.getCid() + ":" + model.getId(), PersonPre.getBibleSize() + 2, textColor);
                    bodyTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contrastTitle.setText(bodyTitle);//设置标题
                }
                contrastTitle.setTextSize(PersonPre.getBibleSize() + 2);
                if (!TextUtils.isEmpty(model.getLinks())) {
                    List<BibleLinkEntity> linkEntityList = bibleTextTools.getLink(model.getLinks());
                    SpannableStringBuilder textLink = tools.getTitleLink(linkEntityList, PersonPre.getBibleSize());
                    if (linkEntityList.isEmpty()) {
                        contrastTitle.append(model.getLinks());
                    } else {
                        contrastTitle.append(textLink);
                    }
                }
                contrastTitle.setVisibility(View.VISIBLE);
                contrastTitle.setMovementMethod(LinkMovementMethod.getInstance());
            }
            text.setTextSize(PersonPre.getBibleSize());
            text.setTextColor(textColor);
            contrastComment.setTextColor(commentColor);
            contrastTitle.setTextColor(titleColor);
            // The verse markup is decrypted for encrypted versions, parsed into underline entities
            // and built into spans.
            String json = getAESText(model.getContent(), model.getHid());
            List<UnderlineEntity> bibleEntities = bibleTextTools.getUnderline(json);
            int bodySize = PersonPre.getBibleSize();
            SpannableStringBuilder title = tools.getBodySSB(bibleEntities, model.getBn() + " " + model.getCid() + ":" + model.getId(), bodySize, textColor);
            // The playing row is recoloured on top of the built spans.
            if (playingPosition == position) {//正在播放这一句
                int playingColor = getSelectColor();//获取正在播放的颜色
                title.setSpan(new ForegroundColorSpan(playingColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String highId = getHighId(model.getId(), model.getCid(), model.getBid(), model.getHid());
            // Highlighted verses, found by their 'version&book&chapter&verse' key, get the
            // highlight background.
            if (highLightDao.hasData(highId)) {//判断是否有这个id的数据，有，改成选中的背景-》画笔颜色
                int drawColor = getDrawColor();
                title.setSpan(new BackgroundColorSpan(drawColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(title);
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * Fixed colour in dark mode, otherwise the reader's highlight colour.
     */
    private int getDrawColor() {
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    /**
     * 章节名称
     *
     * @param chapterId
     * @return
     */
    public String changeChapter(int chapterId) {
        // Chapter 0 is an introduction; any other id uses the formatted chapter name.
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapterId);
        }
    }

    /**
     * Same rule as changeChapter, but returns the bare number.
     */
    private String getChapter(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(cid);
        }
    }

    /**
     * 判断当前书籍或者章节是否具有音频
     *
     * @param bibleId   tid
     * @param chapterId cid
     */
    public boolean judgeVoiceCanPlay(String bibleId, int chapterId, int bookId) {
        //没有保存该版本的音色
        if (!contrastVoice.containsKey(bibleId)) {
            return false;
        }
        // Decides whether a row can play. No saved voice means false. For TTS (all-digit aid), TTS
        // must be usable, and chapter 0 plays only in supported languages. For a recorded voice,
        // it must be in the catalogue, a voice without summaries cannot play chapter 0, and books
        // listed in getNbooks are excluded. Example: hasSummary 0, chapter 3, book not listed
        // gives true.
        String spanned = contrastVoice.get(bibleId);
        if (TextUtils.isDigitsOnly(spanned.split("%")[0])) {  //判断播放的是ai的数据
            if (!AiSpeakPlanUtil.aiCanUse()) {
                return false;
            } else {
                boolean isInLanguage = JudgeUtils.isInLanguage(contrastSum.get(bibleId).getLanguage());
                return isInLanguage || chapterId != 0;
            }
        } else { //播放的是接口数据
            VerseVoiceDto verseVoiceDto = contrastVoiceData.get(spanned.split("%")[0]);
            if (verseVoiceDto == null) {//表示获取不到音频数据
                return false;
            }
            if (verseVoiceDto.getHasSummary() == 0 && chapterId == 0) {//没有摘要，不让播放章介绍
                return false;
            } else {
                return !verseVoiceDto.getNbooks().contains(bookId);//返回判断结果
            }
        }
    }


    /**
     * Decides decryption by the activity's bibleId instead of a row's version.
     */
    private String getAESText(String str) {
        if (bibleReadDao.isNc(bibleId)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(str));
        } else {
            return TextChangeUtils.changeGodText(str);
        }
    }

    /**
     * Decrypts only versions whose summary has encrypt == 1; unknown versions pass through. Both
     * paths apply changeGodText.
     */
    private String getAESText(String str, String bibleId) {
        BibleSumDto dto;
        if (contrastSum.containsKey(bibleId)) {
            dto = contrastSum.get(bibleId);
            if (dto.getEncrypt() == 1) {
                return TextChangeUtils.changeGodText(AESCBC128Util.decode(str));
            } else {
                return TextChangeUtils.changeGodText(str);
            }
        }
        return TextChangeUtils.changeGodText(str);
    }

    /**
     * Same key format as getHighId and selectChoose.
     */
    public String getVerseGoalId(VersesDto model) {
        return model.getHid() + "&" + model.getBid() + "&" + model.getCid() + "&" + model.getId();
    }

    /**
     * The stored value either contains '_', a custom pair of colour ints whose second part is used
     * here, or is an index into the preset select palette.
     */
    private int getContrastSelectColor(String bibleId) {
        String colorStr = contrastColor.get(bibleId);
        if (colorStr.contains("_")) {//如果是自定义的类型
            return Integer.parseInt(colorStr.split("_")[1]);
        } else {
            return NumSetUtils.contrastSelectTextColor()[Integer.parseInt(colorStr)];
        }
    }


    /**
     * First part of a custom pair, or the entry of the preset text palette.
     */
    private int getContrastTextColor(String bibleId) {
        String colorStr = contrastColor.get(bibleId);
        if (colorStr.contains("_")) {//如果是自定义的类型
            return Integer.parseInt(colorStr.split("_")[0]);
        } else {
            return NumSetUtils.contrastTextColor()[Integer.parseInt(colorStr)];
        }
    }

    /**
     * Fixed colour in dark mode, otherwise the reader's select colour; it is also used for the
     * playing row.
     */
    private int getSelectColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Fixed colour in dark mode, otherwise the reader's text colour.
     */
    private int getTextColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.low_white) : PersonPre.getBibleTextColor();
    }


    /**
     * Default voice for a version: the first of its sorted voices. Without voices, it returns the
     * all-digit id '3' when the language supports TTS, so playback goes to TTS; otherwise null.
     */
    public String getTopVerseVoice(String tid) {//获取该版本第一个可用的音色
        List<VerseVoiceDto> itemDto = getBibleVoice(tid);
        if (itemDto.isEmpty()) {//不存在，判断是否使用ai发音
            if (!contrastSum.containsKey(tid)) {//表示这个版本不存在。
                return null;
            }
            BibleSumDto sumDto = contrastSum.get(tid);
            if (!JudgeUtils.isInLanguage(sumDto.getLanguage())) {//表示不是支持的语言，不会ai发音
                return null;
            }
            return "3";//返回纯数字的id，这样后续会播放ai语音
        } else {
            return itemDto.get(0).getAid();
        }

    }

    /**
     * bible_cuvs_simple also gets the bible_cuv_simple voices. The result is sorted, so index 0 is
     * the default used by getTopVerseVoice.
     */
    public List<VerseVoiceDto> getBibleVoice(String bibleId) {//根据版本tid 获取支持的音色
        List<VerseVoiceDto> verseVoiceDtos = new ArrayList<>();
        for (VerseVoiceDto voiceDto : voiceAllList) {
            if (voiceDto.getTid().equals(bibleId)) {
                verseVoiceDtos.add(voiceDto);
            } else if ("bible_cuvs_simple".equals(bibleId) && voiceDto.getTid().equals("bible_cuv_simple")) {//如果是和合本文理的版本。
                verseVoiceDtos.add(voiceDto);
            }
        }
        Collections.sort(verseVoiceDtos);
        return verseVoiceDtos;
    }

    //获取真人语音数据
    private Map<String, VerseVoiceDto> contrastVoiceData;


    /**
     * Loads the voice catalogue. A saved version other than -1 means a cache file should exist; a
     * missing or unreadable file resets the version to -1, and a broken file is deleted. A request
     * is made only when the list is still empty and the network is up. With neither cache nor
     * network, or when the request fails, the page is built without voices.
     */
    private void getAllVerseVoice() {
        //读取本地文件夹下是否存在该文件，存在，那么直接拿存在的，不存在再去请求
        if (PersonPre.getVerseVoiceListVersion() != -1) {//已经保存过音频列表
            File fileData = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!fileData.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1L);//不存在这个文件，但是有版本。重置版本
            } else {
                String json = FileUtil.readTxtFile(fileData);
                try {
                    voiceAllList.clear();
                    voiceAllList.addAll(Arrays.asList(gson.fromJson(json, VerseVoiceDto[].class)));
                    Collections.sort(voiceAllList);
                    initVoice(voiceAllList);
                } catch (Exception e) {//数据出问题
                    PersonPre.saveVerseVoiceListVersion(-1L);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
        if (Tools.isNetworkAvailable(activity) && voiceAllList.isEmpty()) {//有网络，但是本地没有数据，那么请求并保存一份
            UserHttpHelper.getInstace(this).audioVerseItem(-1, new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {
                @Override
                public void onStarted() {
                    super.setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, VerseVoiceResponse response) {
                    // Compares with the saved version; after a reset to -1 any server version
                    // counts as newer. Only a newer catalogue is saved and applied.
                    if (response.getData() != null && response.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {// 存在更新的版本
                        PersonPre.saveVerseVoiceListVersion(response.getData().getVersion());//保存最新的版本
                        if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {//旧文件存在，先删除
                            DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                        }
                        FileUtil.saveLargeTxt(gson.toJson(response.getData().getItem()), "/verse_voice_data_save.json");
                        voiceAllList.clear();
                        voiceAllList.addAll(response.getData().getItem());
                        Collections.sort(voiceAllList);
                        initVoice(voiceAllList);
                    }
                }

                @Override
                public void onResultFail(Object obj, VerseVoiceResponse response) {
                    super.onResultFail(obj, response);
                    initVoice(voiceAllList);
                }

                @Override
                public void onError(Throwable ex, boolean isCallbackError) {
                    super.onError(ex, isCallbackError);
                    initVoice(voiceAllList);
                }
            });
        } else {
            initVoice(voiceAllList);
        }
    }


    /**
     * Indexes the voices by aid, then chooses versions and voices and builds the list. The page
     * waits for voice data because initBibleBookData fills missing voice choices from it.
     */
    private void initVoice(List<VerseVoiceDto> voiceAllList) {
        contrastVoiceData.clear();
        for (VerseVoiceDto dto : voiceAllList) {
            contrastVoiceData.put(dto.getAid(), dto);
        }
        initBibleBookData();
        initPageData();
    }


    /**
     * Builds the list rows from body via doFbToPlan. For each plan group, every version's chapter
     * is loaded and verses are taken at index vid - 1. Rows are then emitted verse by verse, one
     * per version. Example: versions {A, B} and group 0 with verses 1 and 2 give rows A1, B1, A2,
     * B2 and posiTposi {0:0, 1:0, 2:0, 3:0}.
     */
    public void initPageData() {
        bookNames.clear();
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));//获取到书籍名字
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);//传入Id 获取里面的基础数据

        readBible.setText(bibleReadDao.getBibleName(bibleId));
        bibleDataTools = new BibleDataTools(mContext, body, bibleId);
        readDtoList = bibleDataTools.doFbToPlan();
        posiTposi = new HashMap<>();
        dataMap.clear();
        versesDtos = new ArrayList<>();
        context = "";
        // Playback restarts from row 0 on every rebuild.
        allPlayingPosition = 0;
        int position2 = 0;
        List<String> verseIdsInfo = new ArrayList<>();
        songInfoList = new ArrayList<>();
        for (int i = 0; i < readDtoList.size(); i++) {
            verseIdsInfo.clear();
            PlanReadDto dto = readDtoList.get(i);
            int bookid = dto.getBookId();//根据返回数据获取书ID
            int chapterId = dto.getChapterId();//根据返回数据获取章ID
            for (String contrast : contrasts) {//获取每一版本的文字 放入字典
                //先根据书和章，获取版本的经文
                List<VersesDto> versesDtos1 = bibleReadDao.getVerseAndH(contrast, bookid, chapterId);
                Collections.sort(versesDtos1);
                for (int vid : dto.getVerseIds()) {//拿到从数据库查询出来的数据与返回数据比较，把查询到的经文数据放进去
                    // Verse ids below 1, or beyond this version's chapter length, are dropped for
                    // this version only.
                    if (vid - 1 < 0) {//过滤，不可能存在小于0的数据
                        continue;
                    }
                    if (vid - 1 >= versesDtos1.size()) {//这个版本不存在这个条目
                        continue;
                    }
                    VersesDto verseDto = versesDtos1.get(vid - 1);
                    String goalId = verseDto.getBid() + "&" + verseDto.getCid() + "&" + verseDto.getId();//格式为  bookId & chapterId & VerseId
                    String verseFullId = contrast + "&" + goalId;
                    // verseIdsInfo keeps each verse once across versions, so each verse becomes
                    // one group of rows.
                    if (!verseIdsInfo.contains(goalId)) {
                        verseIdsInfo.add(verseDto.getBid() + "&" + verseDto.getCid() + "&" + verseDto.getId());
                    }
                    dataMap.put(verseFullId, verseDto);//多版本的放入同一个对象
                }
            }

            //开始给adapter设置数据
            for (String verse : verseIdsInfo) {
                for (String contrast : contrasts) {
                    //生成一个完整的id
                    String realKey = contrast + "&" + verse;
                    VersesDto versesDto = dataMap.get(realKey);
                    if (versesDto == null) {
                        continue;
                    }
                    versesDtos.add(versesDto);//给列表设置的数据
                    context += versesDto.getText();

                    Logger.d("test", gson.toJson(versesDto));
                    //key为列表中的位置   value表示 这个位置在第几组
                    posiTposi.put(position2, i);
                    position2++;
                }

            }

        }

        // Recite is hidden when the day's combined text is over 5000 characters.
        if (context.length() > 5000) {//超过五千，不让背诵
            recite_bible.setVisibility(View.GONE);
        } else {//小于五千可以背诵
            recite_bible.setVisibility(View.VISIBLE);
        }

        // Summaries are rebuilt before the adapters bind, because rows read the language, encrypt
        // flag and short name from them.
        contrastSum.clear();
        for (String contrast : contrasts) {
            if (bibleReadDao.getBibleSum(contrast) != null) {
                contrastSum.put(contrast, bibleReadDao.getBibleSum(contrast));//放入对比版本的信息
            }
        }
        // When switching adapters, the unused one is set to null. Playback, selection and drawing
        // all check which adapter is non-null.
        if (contrasts.size() > 1) {//多版本
            if (contrastAdapter == null) {
                contrastAdapter = new PlanReadAdapter(plan_play_list);
                singleAdapter = null;
            }
            // The listener is set on every rebuild; single play and loop set their markers before
            // calling imgPlay.
            contrastAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    int viewId = childView.getId();
                    if (viewId == R.id.contrast_read) {//单句播放
                        isPlayLoop = false;
                        isPlaySingle = true;
                        allPlayingPosition = position;
                        singlePosition = position;
                        imgPlay();
                    } else if (viewId == R.id.contrast_loop) {//单句循环
                        isPlayLoop = true;
                        isPlaySingle = false;
                        allPlayingPosition = position;
                        loopPosition = position;
                        imgPlay();
                    }
                }
            });

            plan_play_list.setAdapter(contrastAdapter);
            contrastAdapter.setData(versesDtos);
            contrastAdapter.notifyDataSetChanged();
        } else {
            // With one version the loop runs once; its summary and font feed the single adapter.
            for (String contrast : contrasts) {//只会循环一次。获取单版本的数据
                singleSumDto = bibleReadDao.getBibleSum(contrast);
                typeface = BibleTTfTools.getTextTTf(contrast);//根据版本id获取字体
            }
            if (singleAdapter == null) {
                singleAdapter = new PlanReadSingleAdapter(plan_play_list);
                contrastAdapter = null;
            }
            plan_play_list.setAdapter(singleAdapter);
            bibleDataTools = new BibleDataTools(mContext, body, bibleId);
            singleAdapter.setData(versesDtos);
            singleAdapter.notifyDataSetChanged();
            // The global reading id follows the single version shown.
            AppConstants.AllBibleId = bibleId;
        }
    }

    /*经文点击选择
     *@param bibleId  版本Id
     *@param bookId 选中经文的书id
     *@param chapterId  选中经文的章id
     *@param verseId  点击的那句经文的id
     */
    private void setDataBase(String bibleId, int bookId, int chapterId, int verseId, int position) {
        // Toggles one verse in the selection, limited to one book and chapter: a tap in another
        // chapter clears the old selection first. Example: with 'A&1&2&5' selected, tapping book 1
        // chapter 3 verse 1 leaves only 'A&1&3&1'.
        if (selectChoose.size() > 0) {//如果已经选择了数据，判断新选中的经文和已选的是否在同一章
            String choose = selectChoose.get(0);
            String[] split = choose.split("&");
            int tBookId = Integer.parseInt(split[1]);
            int tChapterId = Integer.parseInt(split[2]);
            //证明确实从一章跳到了另一章，那么清空所有选择
            if (tBookId != bookId || tChapterId != chapterId) {
                selectChoose.clear();
                selectVerse.clear();
                selectPosiList.clear();
            }
        }
        if (!selectChoose.contains(getHighId(verseId, chapterId, bookId, bibleId))) {//包含，移除，不包含，添加
            selectChoose.add(getHighId(verseId, chapterId, bookId, bibleId));
            selectVerse.add(verseId);
            selectPosiList.add(position);
        } else {
            // A removal also drops the position and verse number from the parallel lists, which
            // are rebuilt without the matching values.
            selectChoose.remove(getHighId(verseId, chapterId, bookId, bibleId));
            List<Integer> tempList = new ArrayList<>();
            for (int tItem : selectPosiList) {
                if (position != tItem) tempList.add(tItem);
            }
            selectPosiList.clear();
            selectPosiList = tempList;
            List<Integer> tListVerse = new ArrayList<>();
            for (int tItem : selectVerse) {
                if (tItem != verseId) tListVerse.add(tItem);
            }
            selectVerse = tListVerse;
        }
        // The mark button reads 'clear' when highLightDao reports highlight data for the
        // selection, otherwise it offers drawing.
        if (highLightDao.hasData(selectChoose)) {
            bibleMark.setText(getString(R.string.clear));
        } else {
            bibleMark.setText(getString(R.string.book_draw));
        }
        // Only the tapped row redraws.
        if (singleAdapter != null) singleAdapter.notifyItemChanged(position);
        if (contrastAdapter != null) contrastAdapter.notifyItemChanged(position);
    }

    /**
     * Arguments run verse first, but the key starts with the version:
     * 'version&book&chapter&verse'.
     */
    private String getHighId(String verseId, String chapterId, String bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    private String getHighId(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    /**
     * Counts the distinct version ids in the selection. Keys from A and B show the contrast
     * toolbar; keys from A only show the plan toolbar and set readingName to A's name, which
     * labels and highlights use.
     */
    public void showReadDoUi() {
        if (!selectChoose.isEmpty()) {
            List<String> tempList = new ArrayList<>();
            for (String select : selectChoose) {
                if (!tempList.contains(select.split("&")[0])) {
                    tempList.add(select.split("&")[0]);
                }
            }
            if (tempList.size() > 1) {//选择了多个版本，对比UI
                planReadDo.setVisibility(View.GONE);
                contrastReadDo.setVisibility(View.VISIBLE);
            } else {
                contrastReadDo.setVisibility(View.GONE);
                planReadDo.setVisibility(View.VISIBLE);
                readingName = bibleReadDao.getBibleName(tempList.get(0));
            }
            if (singleAdapter != null) singleAdapter.notifyDataSetChanged();
            if (contrastAdapter != null) contrastAdapter.notifyDataSetChanged();
        } else {
            planReadDo.setVisibility(View.GONE);
            contrastReadDo.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the drag panel and empties the dictionary fragment.
     */
    private void onDragClose() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        detailFragment.removeAll();
    }

    /**
     * Body tap in the multi-version list: selects the row's verse in that row's own version, then
     * shows the matching toolbar.
     */
    private void doItemTextClick(int position) {
        selectPosition = position;
        VersesDto model = contrastAdapter.getItem(position);
        int bookId = model.getBid();
        int chapterId = model.getCid();
        int verseId = model.getId();
        setDataBase(model.getHid(), bookId, chapterId, verseId, position);
        showReadDoUi();
        onDragClose();
    }


    /**
     * Row renderer for a single version. The verse text comes from the chapter entities of
     * bibleId, not from the row DTO's content.
     */
    private class PlanReadSingleAdapter extends BGARecyclerViewAdapter<VersesDto> {
        public PlanReadSingleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }

        //单版本样式
        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VersesDto model) {
            // Binds one row: title margins and visibility, click handling, font, selection or
            // playing colour, then the verse number with a hanging indent.
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bodyParams.leftMargin = DensityUtil.dip2px((PersonPre.getLeftRightSpace() + 10));
            bodyParams.rightMargin = DensityUtil.dip2px((PersonPre.getLeftRightSpace() + 10));
            bodyParams.topMargin = DensityUtil.dip2px(5);
            TextView topTitle = helper.getTextView(R.id.read_title);
            TextView title = helper.getTextView(R.id.read_main_text);
            View readNotice = helper.getView(R.id.bottom_show);
            topTitle.setLayoutParams(bodyParams);
            int bodySize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            // The chapter's entities are fetched on every bind, and the verse entity is taken at
            // index verseId - 1.
            List<BibleReadEntity> dtos = bibleReadDao.getBibleReadChatEntity(bibleId, model.getBid(), model.getCid());
            if (position == mData.size() - 1) { //最后一个显示底部引导提示
                readNotice.setVisibility(View.VISIBLE);
            } else {
                readNotice.setVisibility(View.GONE);
            }

            topTitle.setTextSize(bodySize + 2);
            topTitle.setTextColor(getTextColor());
            topTitle.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
            //如果上一条和这一条不是同一章，展示章标题

            TextView voiceText = helper.getTextView(R.id.voice_text);
            if (position == 0) {
                topTitle.setVisibility(View.VISIBLE);
            } else {
                VersesDto dto = getItem(position - 1);
                if (dto.getBid() == model.getBid() && dto.getCid() == model.getCid()) {
                    topTitle.setVisibility(View.GONE);
                } else {
                    topTitle.setVisibility(View.VISIBLE);
                }
            }

            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsLayout.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

            BibleUiTools bibleUiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
            bibleUiTools.setBibleClick(new BibleUiTools.BibleClickListener() {
                @Override
                public void onBodyClick(BibleReadEntity data, String image) {//正文点击
                    selectPosition = position;
                    int bookId = Integer.parseInt(data.getBid());
                    int chapterId = Integer.parseInt(data.getCid());
                    int verseId = Integer.parseInt(data.getVid());
                    setDataBase(bibleId, bookId, chapterId, verseId, position);
                    showReadDoUi();
                    onDragClose();
                }

                @Override
                public void onBodyLongClick(BibleReadEntity data, String image) {//正文长按
                    if (PersonPre.getPressToSearch()) {//开启了长按搜索功能
                        selectPosition = position;
                        int bookId = Integer.parseInt(data.getBid());
                        int chapterId = Integer.parseInt(data.getCid());
                        int verseId = Integer.parseInt(data.getVid());
                        setDataBase(bibleId, bookId, chapterId, verseId, position);
                        showSearchView();//显示搜索弹窗
                    }
                }

                @Override
                public void onLinkClick(BibleLinkEntity linkEntity) {
                    showDragLayoutBible(linkEntity);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity linkEntity) {
                    showDragLayoutWords(linkEntity);
                }
            });

            voiceText.setTextColor(getTextColor());
            voiceText.setTextSize(bodySize);
            //正文
            if (typeface != null && JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {//如果有字体，同时是那几个语言 则传入 typeface
                voiceText.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                voiceText.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            voiceText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            int verseId = model.getId();
            BibleReadEntity readEntity = dtos.get(verseId - 1);
            voiceText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (PersonPre.getPressToSearch()) {//开启了长按搜索功能
                        return true;
                    }
                    return true;
                }
            });

            List<NewBibleTextEntity> textList = Tools.getJson2ArrayList(readEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // Selected or playing rows get the select colour.
            boolean hasSelect = selectChoose.contains(getHighId(verseId + "", readEntity.getCid() + "", readEntity.getBid() + "", bibleId)); // 如果包含这个文字，那么设置点击色
            if (playingPosition == position) {//渲染播放高亮色
                hasSelect = true;
            }
            //节号和经文之间的占位
            String verseIdStr = verseId + "";
            // Pads the verse number so every number takes the same width, with the padding drawn
            // transparent. Example: verse 7 becomes '7' plus an invisible '6 ', as wide as two
            // digits and a space; verse 42 becomes '42 '.
            String textHeader = verseIdStr + verseId(verseId, verseIdStr.length());

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpannableString idSS = new SpannableString(textHeader);
            idSS.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true), 0, idSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fontIdS = new ForegroundColorSpan(Color.TRANSPARENT);
            idSS.setSpan(fontIdS, verseIdStr.length(), idSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//占位的字符用透明色
            bibleUiTools.setReadId(bibleId);
            SpannableStringBuilder titleTemp = bibleUiTools.getTextBuiledrOnlyText(readEntity, textList);
            SpannableStringBuilder titleBuilder;
            if (TextUtils.isEmpty(model.getTitle())) {
                title.setText("");
                title.setVisibility(View.GONE);
            } else {
                titleBuilder = bibleUiTools.getTextBuiledrOnlyTitle(readEntity, textList);
                title.setVisibility(View.VISIBLE);
                title.setText(titleBuilder);
                title.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (hasSelect) {
                titleTemp.setSpan(new ForegroundColorSpan(getSelectColor()), 0, titleTemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置选中颜色
            }

            stringBuilder.append(idSS);
            stringBuilder.append(titleTemp);
            // Hanging indent: the first line starts at 0, and wrapped lines start after the number
            // width measured on judgeText ('66 ' up to verse 99, '666 ' above). Wrapped text then
            // lines up under the first word.
            int leadWidth = 0;
            if (verseId > 99) {
                leadWidth = (int) judgeText.getPaint().measureText("666 ");//测量长度
            } else {
                leadWidth = (int) judgeText.getPaint().measureText("66 ");//测量长度
            }

            LeadingMarginSpan.Standard paragraphFormatting = new LeadingMarginSpan.Standard(0, leadWidth);
            stringBuilder.setSpan(paragraphFormatting, 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            voiceText.setText(stringBuilder);
            voiceText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * Returns the padding placed after a verse number: one extra hidden digit plus a space for
     * verses under 10, and just a space for 10 and above.
     */
    private String verseId(int verseId, int verseLen) {
        if (verseLen < 3) {
            //verseId小于10 ，那么多占一位数字
            if (verseId < 10) {
                return "6 ";
            } else {
                return " ";
            }
        } else if (verseLen == 3) {
            if (verseId < 100) {
                if (verseId < 10) {
                    return "66 ";
                } else if (verseId < 100) {
                    return "6 ";
                }
            } else {
                return " ";
            }

        } else {
            return " ";
        }
        return " ";
    }

    /**
     * Reads the intent data through dataM. If gid is missing, the remaining values are left unset.
     */
    private void initData() {
        try {
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        body = (String) dataM.getData("bodyExtra");

        planId = (String) dataM.getData("tid");
        day = (long) dataM.getData("TopicDay");

        // Checkin 1 marks the day as already checked in; onCreate turns that into isComplete.
        Checkin = (int) dataM.getData("Checkin");
        isBold = PersonPre.isTextBold();
    }

    /**
     * Toolbar shown when the selection is in one version.
     */
    LinearLayout planReadDo;

    /**
     * Chooses the shown versions and the voice defaults. With nothing saved, the list falls back
     * to bible_cuv_simple, or the first translation when that is absent. Each downloaded version
     * without a voice gets 'aid%75'. Example: downloaded [A, B] and saved {A, B, C} give 3 > 2, so
     * contrasts becomes {A, B} and bibleId A.
     */
    private void initBibleBookData() {
        loadedList.clear();
        BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
        loadedList = translateDataTools.getDownList();
        contrasts = PersonPre.getReadThemeList();
        if (contrasts.size() == 0) {//没有保存的版本，默认使用和合本，没有和合本则用第一个
            List<BibleV2ItemDto> bibles = translateDataTools.getTransList();
            String bibleId = bibles.get(0).getId();
            for (BibleV2ItemDto dto : bibles) {
                if ("bible_cuv_simple".equals(dto.getId())) {
                    bibleId = "bible_cuv_simple";
                }
            }
            contrasts.add(bibleId);
            PersonPre.savReadThemeList(contrasts);
        }
        contrastVoice = new HashMap<>();
        String voiceMap = PersonPre.getContrastVoiceMap();
        if (!TextUtils.isEmpty(voiceMap)) {//有保存的数据 则进行赋值操作
            Type type1 = new TypeToken<Map<String, String>>() {
            }.getType();
            contrastVoice = gson.fromJson(voiceMap, type1);
        }
        //保存的音色数量和已下载的版本数量不同时，需要补全音色
        boolean voiceSizeChanged = contrastVoice.size() != loadedList.size();
        // 如果保存的版本数量大于已下载的版本数量，那么需要修复一份
        boolean contrastsLength = contrasts.size() > loadedList.size();
        Set<String> fixedContrasts = new HashSet<>();
        //拿下载好的版本对比保存的tid，存在对应的，存入新表
        String bibleId = "";
        for (BibleV2ItemDto item : loadedList) {
            for (String contrast : contrasts) {
                if (item.getId().equals(contrast)) {
                    // bibleId becomes the first downloaded version, in loadedList order, that is
                    // also shown.
                    if (TextUtils.isEmpty(bibleId)) {
                        bibleId = contrast;
                    }
                    fixedContrasts.add(contrast);
                }
            }
            if (voiceSizeChanged) {
                Set<String> setList = contrastVoice.keySet();//已保存音色的 tid集合
                String fixVoice = getTopVerseVoice(item.getId());//根据item的id获取第一个可用音色
                // When the version has no voice and no TTS, the first catalogue entry's aid fills
                // the gap.
                if (TextUtils.isEmpty(fixVoice) && !voiceAllList.isEmpty()) {//没有可用音色，使用list第一个补上
                    fixVoice = voiceAllList.get(0).getAid();
                }
                if (!setList.contains(item.getId())) {//没有保存该tid的音色，补上
                    contrastVoice.put(item.getId(), fixVoice + "%" + 75);//默认语速75
                }

            }
        }
        if (contrastsLength) {//表示需要修复版本库，
            contrasts.clear();
            contrasts = fixedContrasts;
        }
        // If no shown version is downloaded, the reading version is used alone and saved.
        if (TextUtils.isEmpty(bibleId)) {//没有了数据，直接用默认的数据
            contrasts.clear();
            bibleId = PersonPre.getReadingBibleId();
            contrasts.add(bibleId);
            PersonPre.savReadThemeList(contrasts);
        }
        this.bibleId = bibleId;
        // The adapter and its listener are created once; later calls only refresh the data.
        if (editionSelectAdapter == null) {
            editionSelectAdapter = new EditionThemeSelectAdapter(popRecycler);
            editionSelectAdapter.setReadThemeList(contrasts);
            editionSelectAdapter.setContrastSelect(true);
            popRecycler.setAdapter(editionSelectAdapter);
            editionSelectAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {//翻译版本选择
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    // Toggles a version in the shown set, but the last one cannot be removed. An
                    // added version becomes bibleId; after a removal, bibleId is the first
                    // downloaded version still shown. The list is rebuilt at once, and
                    // isBibleChange makes the popup stop playback when it closes.
                    isBibleChange = true;

                    String bibleId2 = "";
                    if (contrasts.contains(editionSelectAdapter.getItem(position).getId())) {
                        if (contrasts.size() == 1) {
                            return;
                        }
                        //如果已经存在了，那么移除去掉。
                        contrasts.remove(editionSelectAdapter.getItem(position).getId());
                    } else {
                        contrasts.add(editionSelectAdapter.getItem(position).getId());
                        bibleId2 = editionSelectAdapter.getItem(position).getId();
                    }
                    PersonPre.savReadThemeList(contrasts);
                    editionSelectAdapter.setReadThemeList(contrasts);
                    editionSelectAdapter.notifyItemChanged(position);
                    for (BibleV2ItemDto item : loadedList) {
                        for (String contrast : contrasts) {
                            if (item.getId().equals(contrast)) {
                                if (TextUtils.isEmpty(bibleId2)) {
                                    bibleId2 = contrast;
                                }
                            }
                        }
                    }
                    StartReadTodayThemeDZActivity.this.bibleId = bibleId2;
                    initPageData();
                }
            });
        }
        editionSelectAdapter.setData(loadedList);
    }


    /**
     * Request 1080 with result 2030 refreshes the search engine label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1008 == requestCode) {
            if (resultCode == 2028) {
                TextUtils.isEmpty(data.getStringExtra("extra_book"));
            }
        } else if (1080 == requestCode && 2030 == resultCode) {
            searchType.setText(PersonPre.getSearchEngine());
        }
    }


}
