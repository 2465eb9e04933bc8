/*
 * Shows one day of a reading plan as a scrollable verse list, interleaving several translations
 * row by row when more than one is chosen, and lets the user play verses aloud, select verses for
 * actions and mark the day done. Verse-voice data is loaded first; initVoice then runs
 * initBibleBookData and initPageData, which build the rows. Playback uses StarrySky audio or the
 * AiSpeakPlanUtil speech engine, and their completion callbacks advance allPlayingPosition and
 * call readPlan again. Shared flags (isPlaySingle, isPlayLoop, isPalySelect, isPause, hasPlayedIn,
 * rePlay) decide each next step, and selected verses live in selectChoose as
 * bibleId&book&chapter&verse keys.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.ClipboardManager;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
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
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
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
 * Relies on BaseBibleActivity for gson, mContext, showTipsText and showTipsId, which every handler
 * below uses without declaring them here.
 */
public class StartReadPlanActivity extends BaseBibleActivity {


    /**
     * Plan content for the day as a string, either passed through as given or a Gson JSON list
     * built by the second start overload; BibleDataTools turns it into readDtoList in
     * initPageData.
     */
    private String body;
    /**
     * Read back with getIntExtra and default -1; it forms the planId_day key for saved scroll and
     * read positions, and it is compared with Tools.getNoeEpochDay() before the completion bar is
     * offered.
     */
    private long day;
    private String planId;

    /**
     * Intent extra keys shared by both start overloads and initData; a key changed in one place
     * must be changed in the other or the extra reads back as null or its default.
     */
    private static String bodyExtra = "extraBody";
    private static String dayExtra = "extraDay";
    private static String planIdExtra = "extraPlanId";
    private static String overExtra = "extraOver";
    private static String completeExtra = "extraComplete";
    BaseBibleActivity activity;
    FrameLayout allBack;
    LinearLayout layout_body_bg;

    /**
     * Opens the plan reader with an already serialized body; returns at once when
     * Tools.isButtonDubleClick() reports a repeated tap, so a fast double tap opens only one
     * screen.
     */
    public static void start(Activity activity, String body, String planId, int day, boolean isOver, boolean isComplete){
        if (Tools.isButtonDubleClick()){
            return;
        }
        Intent intent = new Intent(activity, StartReadPlanActivity.class);
        intent.putExtra(bodyExtra, body);
        intent.putExtra(planIdExtra, planId);
        intent.putExtra(dayExtra, day);
        intent.putExtra(overExtra, isOver);
        intent.putExtra(completeExtra, isComplete);
        // Started for a result with request code 1061; completePlan answers it with RESULT_OK and
        // the completed day and DayDto extras.
        activity.startActivityForResult(intent, 1061);
    }
    /**
     * Serializes the list with Gson into the same body extra, so the activity always receives a
     * string whichever overload the caller used.
     */
    public static void start(Activity activity, List<PlanReadDto> body, String planId, int day, boolean isOver, boolean isComplete){
        if (Tools.isButtonDubleClick()){
            return;
        }
        Intent intent = new Intent(activity, StartReadPlanActivity.class);
        intent.putExtra(bodyExtra, new Gson().toJson(body));
        intent.putExtra(planIdExtra, planId);
        intent.putExtra(dayExtra, day);
        intent.putExtra(overExtra, isOver);
        intent.putExtra(completeExtra, isComplete);
        activity.startActivityForResult(intent, 1061);
    }

    /**
     * Translation id used for book names, the bible title and the single-translation adapter;
     * initBibleBookData sets it to the first chosen translation in download-list order.
     */
    String bibleId;
    /**
     * Plan entries for the day; each holds a book, a chapter and verse ids, and index i here is
     * the value posiTposi stores for every row built from entry i.
     */
    List<PlanReadDto> readDtoList;
    TextView recite_bible;
    BibleSumDto bibleSumDto;
    private BibleReadDao bibleReadDao;
    BibleAudioTools audioTools;
    BibleDataTools bibleDataTools;
    TextView readingInfo;
    TextView tv_drag_title;
    TextView tv_drag_close;
    TextView tv_drag_show_all;
    FrameLayout layout_fragment;
    ImageView img_drag_back;
    TextView search_text;
    String readingName;

    private JudgeUtils judgeUtils;
    private CustomDialogFragment customDialogFragment;
    private UserDto userDto;
    private TextView judgeText;
    Typeface typeface;
    private HighLightDao highLightDao;
    private BibleBeatsDao bibleBeatsDao;
    private PlanSaveDao planSaveDao;
    FrameLayout completeContainer;
    /*笔记与想法条数*/
    private TextView cacheNoteText, cacheIdeaText;

    boolean hasPlayOut;
    private boolean isComplete = false;
    /**
     * Per-translation colour settings from PersonPre; a value with an underscore holds the text
     * colour before it and the selected colour after it, otherwise it is an index into the
     * NumSetUtils colour arrays.
     */
    Map<String, String> contrastColor;
    BibleLinkAdapter drag_adapter;

    private boolean hasShowSpeed = false;
    boolean isSpeedChange = false;
    boolean isBibleChange = false;
    private PlanReadAdapter contrastAdapter;
    private PlanReadSingleAdapter singleAdapter;
    /**
     * Row index that readPlan plays next; completion callbacks increment it or, in selection
     * playback, set it from selectPosiList. Reaching the row count makes readPlan wrap to 0.
     */
    private int allPlayingPosition = 0;


    /**
     * Speed value stored after the % in contrastVoice entries; -1 until a speed is read from
     * contrastVoice or chosen in the speed popup.
     */
    private int nowSpeed = -1;
    private boolean isDialogPause = false;
    private boolean isAllLoop = false;
    boolean isPause = false;
    boolean isPlaySingle;
    boolean isPlayLoop;
    private boolean isBold;

    /**
     * Row drawn as currently playing; both adapters compare their position with it to colour the
     * text, and every stop path resets it to -1 before refreshing.
     */
    int playingPosition = -1;
    private List<BibleV2ItemDto> loadedList = new ArrayList<>();
    /**
     * Maps a translation id to "voiceId%speed". A voice id made only of digits selects
     * text-to-speech, anything else is an aid looked up in contrastVoiceData; for example "3%75"
     * means speech engine voice 3 at speed 75.
     */
    private Map<String, String> contrastVoice;
    /**
     * Ids of the translations shown side by side; one entry gives the single-column adapter, more
     * give the interleaved contrast adapter.
     */
    Set<String> contrasts = new HashSet<>();
    /**
     * Recorded voice descriptors keyed by aid, filled in initVoice; readPlan and judgeVoiceCanPlay
     * look up the part of a contrastVoice entry before the % here.
     */
    private Map<String, VerseVoiceDto> contrastVoiceData;
    private List<String> bookNames = new ArrayList<>();
    private boolean isOver = false;
    /**
     * Verse data keyed bibleId&book&chapter&verse, the same format as selectChoose entries, so
     * copy and search can turn a selection straight back into VersesDto objects.
     */
    private Map<String, VersesDto> dataMap = new HashMap<>();
    /**
     * Bible summaries for the chosen translations, used for language checks, encryption flags and
     * short names; ids with no summary are left out, so callers test containsKey first.
     */
    private Map<String, BibleSumDto> contrastSum = new HashMap<>();
    /**
     * Text of every built row appended together; once it is longer than 5000 characters the recite
     * button for the whole day is hidden.
     */
    String context = "";
    private List<Integer> selectVerse = new ArrayList<>();
    /**
     * Adapter positions of the selected rows in tap order; during selection playback it is the
     * queue walked by selectPlayPost, which is why clearChoose keeps it while isPalySelect is set.
     */
    private List<Integer> selectPosiList = new ArrayList<>();
    /**
     * Selected verse keys bibleId&book&chapter&verse; setDataBase keeps them all in one book and
     * chapter, so handlers read book and chapter from the first entry only.
     */
    private List<String> selectChoose;
    /**
     * Index into selectPosiList of the row now playing in selection mode; reaching the list size
     * ends playback and resets it to 0.
     */
    int selectPlayPost = 0;
    /**
     * Row whose single-play button is shown selected; -1 means none, and loopPosition does the
     * same for the loop button.
     */
    private int singlePosition = -1;
    private int loopPosition = -1;

    LinearLayout contrastReadDo;
    TextView bibleMark;
    EditionThemeSelectAdapter editionSelectAdapter;

    /**
     * Set once this screen has started or resumed playback; player and speech callbacks change the
     * play buttons only while it is true, and onDestroy stops audio only then.
     */
    private boolean hasPlayedIn = false;
    private int allPlayPosition = -1;
    /**
     * Every recorded voice descriptor, sorted, from the cache file or the network; getBibleVoice
     * filters it by translation and getAname reads display names from it.
     */
    private List<VerseVoiceDto> voiceAllList = new ArrayList<>();

    FrameLayout search_view_show;
    TextView searchType;

    BibleSumDto singleSumDto;

    private List<SongInfo> songInfoList;
    /**
     * Rows in display order, one VersesDto per translation per verse; its size is the wrap point
     * readPlan checks.
     */
    List<VersesDto> versesDtos;
    private PopupWindows transPop;
    private AiSpeakPlanUtil mSpeechSynthesizer = null;
    private ReadSpeedPopWindows popupWindows;
    RecyclerView popRecycler;
    private VoiceChangePopupWindows voiceChoosePop;
    TextView bible_info;
    LinearLayout planReadInfo;
    ImageView planRead;
    ImageView plan_read;
    ImageView playPlan;
    private TextView readBible;
    LinearLayoutManager linearLayoutManager;

    RecyclerView plan_play_list;
    /**
     * Height handed to the voice popup: three fifths of the shorter screen side in landscape,
     * three quarters of the longer side in portrait.
     */
    private int totalHeight;
    /**
     * First visible row and its top offset, refreshed on each scroll state change and saved in
     * onDestroy under planId_day so the next visit reopens at the same place.
     */
    int lastOffset;
    int lastPosition;
    /**
     * Maps a row index to the index of the plan entry it came from; onBackPressed stores that
     * entry index as the read position.
     */
    Map<Integer, Integer> posiTposi;
    /**
     * When true, closing the voice or translation popup does not resume playback, because a voice
     * choice or speed change already restarted it or stopped it on purpose.
     */
    boolean rePlay;
    /**
     * Translation id whose voice settings the voice and speed popups are editing; the speed
     * listener writes the new value under this key.
     */
    private String insideId;
    /**
     * Row last tapped for selection, or -1; showSearchView needs it to name the book and chapter,
     * and imgPlay plays from it when exactly one verse is selected.
     */
    int selectPosition =-1;

    TextView completeButton;
    long openTime;
    int ori;
    DictionaryFragment detailFragment;
    DragLayout dragLayout;
    LinearLayout layout_drag_body;
    RecyclerView content;
    RelativeLayout handle;
    /**
     * Selection playback mode: completion callbacks play only the rows in selectPosiList instead
     * of moving to the next row.
     */
    boolean isPalySelect;
    boolean isDragLayoutClick;
    int playSelectPosition;
    LinearLayout planReadDo;

    /**
     * Recomputes the popup height for the new orientation and rebuilds the voice popup, which is
     * dismissed first so the old window does not stay attached.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        voiceChoosePop.dismiss();
        ori = newConfig.orientation ;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Integer division runs before the multiply: a 1080 by 2340 screen gives 1080 / 5 * 3
            // = 648 in landscape and 2340 / 4 * 3 = 1755 in portrait.
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        // showVoiceDialog creates a new VoiceChangePopupWindows with fresh listeners, replacing
        // the instance dismissed above.
        showVoiceDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_read_plan);
        bibleReadDao= new BibleReadDao();
        activity = this;
        openTime = System.currentTimeMillis();
        planSaveDao = new PlanSaveDao();
        // ori takes the current orientation here, so the matching formula applies on creation.
        ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        // A paused StarrySky queue left by another screen is cleared and stopped, so restoreMusic
        // later cannot resume someone else's track.
        if (StarrySky.with().isPaused()) {
            StarrySky.with().clearPlayList();
            StarrySky.with().stopMusic();
        }
        contrastVoiceData = new HashMap<>();
        bibleBeatsDao = new BibleBeatsDao();
        // initData reads isComplete from the Intent; the next lines then force it to true for
        // users without an id, so the completion button cannot be used without logging in.
        initData();
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            isComplete = true;
        }
        contrastColor = new HashMap<>();
        selectChoose = new ArrayList<>();
        // Saved colours are stored as a JSON object; a TypeToken gives Gson the generic Map type
        // so the values come back as strings.
        if(!TextUtils.isEmpty(PersonPre.getContrastColorMap())){
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            contrastColor.putAll(gson.fromJson(PersonPre.getContrastColorMap(), type));
        }
        highLightDao= new HighLightDao();
        audioTools = new BibleAudioTools();
        initView();
        initSpeaker();
        initIdeaPop();
        // The listener is registered under a fixed tag; removing that tag first means a recreated
        // activity never ends up with two listeners acting on every track.
        StarrySky.with().removePlayerEventListener("StartReadPlanActivity");
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener(){

            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                // While playback that started elsewhere is running, track events belong to it and
                // must not change this screen.
                if (hasPlayOut){
                    return;
                }
                if (songInfo==null){
                    return;
                }
                // canScrollVertically(1) is false once the list is at its bottom, so reaching the
                // end while audio plays also reveals the completion bar.
                if (!plan_play_list.canScrollVertically(1)){
                    completeContainer.setVisibility(View.VISIBLE);
                    if(isComplete){

                        if (!TextUtils.isEmpty(PersonPre.getUserID())){
                            completeButton.setText(getString(R.string.today_has_card));
                        }else{
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);

                    }
                }
            }

            @Override
            public void onPlayerStart() {
                // Only playback started here may light the play buttons and the info strip.
                if (hasPlayedIn){
                    playPlan.setSelected(true);
                    plan_read.setSelected(true);
                    planReadInfo.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPlayerPause() {

                // Pausing clears the playing row so both adapters redraw it in normal colours.
                if (hasPlayedIn){
                    playPlan.setSelected(false);
                    plan_read.setSelected(false);
                    planReadInfo.setVisibility(View.GONE);
                    playingPosition = -1;
                    if (singleAdapter!=null){
                        singleAdapter.notifyDataSetChanged();
                    }
                    if (contrastAdapter!=null){
                        contrastAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPlayerStop() {

            }


            // Chooses the next step after a recorded verse ends; ignored when playback came from
            // elsewhere or the finished song has no id.
            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                if (hasPlayOut){
                    return;
                }
                if (songInfo==null){
                    return;
                }
                if (TextUtils.isEmpty(songInfo.getSongId())){
                    return;
                }
                // Single-row play plays one verse and then resets every position and mode,
                // stopping both engines and redrawing the lists.
                if (isPlaySingle){

                    selectPlayPost = 0;
                    selectPosiList.clear();

                    allPlayingPosition = 0;
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    playPlan.setSelected(false);
                    plan_read.setSelected(false);
                    planReadInfo.setVisibility(View.GONE);
                    playingPosition = -1;

                    singlePosition = -1;

                    if (singleAdapter!=null){
                        singleAdapter.notifyDataSetChanged();
                    }
                    if (contrastAdapter!=null){
                        contrastAdapter.notifyDataSetChanged();
                    }

                    return;
                }
                // Loop mode relies on the repeat mode set in readPlan to replay the same song, so
                // nothing advances here.
                if (isPlayLoop){
                    return;
                }

                // Selection playback steps through selectPosiList; with selected rows [4, 9],
                // finishing row 4 sets selectPlayPost to 1 and plays row 9, and finishing row 9
                // makes it 2, which ends playback.
                if (isPalySelect){
                    selectPlayPost++;
                    if (selectPlayPost>=selectPosiList.size()){
                        selectPlayPost = 0;
                        selectPosiList.clear();

                        allPlayingPosition = 0;
                        StarrySky.with().stopMusic();
                        mSpeechSynthesizer.stop();
                        playPlan.setSelected(false);
                        plan_read.setSelected(false);
                        planReadInfo.setVisibility(View.GONE);
                        playingPosition = -1;
                        if (singleAdapter!=null){
                            singleAdapter.notifyDataSetChanged();
                        }
                        if (contrastAdapter!=null){
                            contrastAdapter.notifyDataSetChanged();
                        }
                        return;
                    }

                    allPlayingPosition = selectPosiList.get(selectPlayPost);
                }else{
                    allPlayingPosition++;
                }
                // readPlan sets playingPosition to the new row, and the scroll call follows so the
                // list moves to the verse now playing.
                readPlan();
                smoothMoveToPosition(plan_play_list, playingPosition);
            }
        }, "StartReadPlanActivity");
        // Tapping the StarrySky notification is turned off while this screen plays.
        StarrySky.setNotificationClick(false);
        initPop();
        initTransPop();
        // Restores the saved scroll only after the list has its first layout, when
        // scrollToPositionWithOffset can place the row; the listener removes itself so later
        // layouts do not jump back.
        plan_play_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lastOffset = PersonPre.getReadHistoryOffset(planId + "_"+day);
                lastPosition = PersonPre.getReadHistoryPosition(planId + "_"+day);
                if (plan_play_list.getLayoutManager() != null && lastPosition >= 0) {
                    ((LinearLayoutManager) plan_play_list.getLayoutManager())
                            .scrollToPositionWithOffset(
                                    lastPosition, lastOffset);
                }
                plan_play_list.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

            }
        });

        // Verse-voice data decides which rows are built, so this call comes last; the page content
        // is filled only when initVoice runs, once the voice data is loaded or cannot be.
        getAllVerseVoice();

    }


    /**
     * Scrolls so the target row sits about two rows below the top. For position 10 the target p is
     * 8; with rows 5 to 12 visible it scrolls by the top of child 3, otherwise
     * smoothScrollToPosition brings p into view.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Rows 0 to 2 are already near the top, so they cause no scroll.
        if (position >= 3) {
            int p=position-2;
            // p is checked against versesDtos so a position from a list built for another
            // translation set cannot pass the end of the data.
            if (p >= 0 && versesDtos.size() > p) {
                if (p < firstItem) {
                    // 如果跳转位置在第一个可见位置之前，就smoothScrollToPosition可以直接跳转
                    mRecyclerView.smoothScrollToPosition(p);
                } else if (p <= lastItem) {
                    // 跳转位置在第一个可见项之后，最后一个可见项之前
                    // smoothScrollToPosition根本不会动，此时调用smoothScrollBy来滑动到指定位置
                    int movePosition = p - firstItem;
                    // getChildAt takes a visible-child index, not an adapter position, so the
                    // offset from firstItem is bounds-checked before use.
                    if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                        int top = mRecyclerView.getChildAt(movePosition).getTop();
                        mRecyclerView.smoothScrollBy(0, top);
                    }
                } else {
                    // 如果要跳转的位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
                    mRecyclerView.smoothScrollToPosition(p);
                }
            }
        }
    }

    /**
     * Builds the speed popup; each speed change is saved straight into contrastVoice for the
     * translation being edited, keeping its current voice id.
     */
    private void initPop() {
        popupWindows = new ReadSpeedPopWindows(this);

        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                nowSpeed = speed;
                // Stored as "aid%speed"; a voice with aid 3 and speed 100 gives "3%100", which
                // readPlan parses back into voice and speed.
                contrastVoice.put(insideId,voiceChoosePop.getSelectValue().getAid() + "%" + nowSpeed);
                PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
                voiceChoosePop.setSpeed(String.format("%s%s", getString(R.string.p_voice_speed), NumSetUtils.speedText(nowSpeed)));
                voiceChoosePop.getCancelButton().setText(getString(R.string.complete));
                isSpeedChange = true;
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When the speed popup was opened from the voice popup, closing it reopens the
                // voice popup 100 ms later with rePlay false, so that popup's dismiss either
                // replays at the new speed or resumes.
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
     * Saves how far the plan was read under planId_day: Integer.MAX_VALUE once the completion bar
     * is visible, otherwise the plan entry under the first visible row.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if(completeContainer.getVisibility()== View.VISIBLE){
                PersonPre.savePlanReadPosition(planId + "_"+day, Integer.MAX_VALUE);
            }else if(!isComplete){
                if(posiTposi!=null && posiTposi.get(lastPosition) !=null){
                    if(lastPosition>=0){
                        // posiTposi turns a row into its plan entry; with two translations and
                        // entry 0 having three verses, rows 0 to 5 all map to entry 0 and row 6
                        // maps to entry 1.
                        int po = posiTposi.get(lastPosition);
                        PersonPre.savePlanReadPosition(planId + "_"+day, po);
                    }else if(!plan_play_list.canScrollVertically(1)){
                        PersonPre.savePlanReadPosition(planId + "_"+day, 0);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Shuts down playback and saves the scroll position, then sets AppConstants.AllBibleId back to
     * the reading bible, which initPageData may have replaced with a translation chosen here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both engines are stopped and the speech engine released only if this screen played, so
        // audio started elsewhere keeps running.
        if (hasPlayedIn) {
            StarrySky.with().stopMusic();
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.releaseSpeech();
        }
        PersonPre.saveReadHistoryOffset(planId + "_"+day, lastOffset);
        PersonPre.saveReadHistoryPosition(planId + "_"+day, lastPosition);
        StarrySky.with().removePlayerEventListener("StartReadPlanActivity");
        AppConstants.AllBibleId = PersonPre.getReadingBibleId();

    }

    /**
     * Initialises the shared speech engine and installs its progress listener; the listener
     * mirrors the StarrySky completion logic for speech playback.
     */
    private void initSpeaker() {
        AiSpeakPlanUtil.init(getApplication());
        mSpeechSynthesizer = AiSpeakPlanUtil.getInstance();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // One second later, notes whether audio or speech from elsewhere is still running;
                // while true, imgPlay asks before taking over and the completion handlers stay
                // idle.
                hasPlayOut = StarrySky.with().isPlaying() | mSpeechSynthesizer.isSpeaking();
            }
        },1000);
        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasPlayedIn){
                            playPlan.setSelected(true);
                            plan_read.setSelected(true);
                            planReadInfo.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Same rules as onPlayCompletion: single play stops after one verse, loop play repeats
            // the row, and selection and sequential playback advance.
            @Override
            public void onDone(String s) {
                // Every step touches views, so it is posted to the UI thread; the callback's own
                // thread is not assumed to be the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaySingle){
                            selectPlayPost = 0;
                            selectPosiList.clear();

                            allPlayingPosition = 0;
                            StarrySky.with().stopMusic();
                            mSpeechSynthesizer.stop();
                            playPlan.setSelected(false);
                            plan_read.setSelected(false);
                            planReadInfo.setVisibility(View.GONE);
                            playingPosition = -1;

                            singlePosition = -1;

                            if (singleAdapter!=null){
                                singleAdapter.notifyDataSetChanged();
                            }
                            if (contrastAdapter!=null){
                                contrastAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        if (isPlayLoop){
                            readPlan();
                            return;
                        }
                        if(isPalySelect){
                            selectPlayPost++;
                            if (selectPlayPost>=selectPosiList.size()){
                                selectPlayPost = 0;
                                selectPosiList.clear();

                                allPlayingPosition = 0;
                                StarrySky.with().stopMusic();
                                mSpeechSynthesizer.stop();
                                playPlan.setSelected(false);
                                plan_read.setSelected(false);
                                planReadInfo.setVisibility(View.GONE);
                                playingPosition = -1;
                                if (singleAdapter!=null){
                                    singleAdapter.notifyDataSetChanged();
                                }
                                if (contrastAdapter!=null){
                                    contrastAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                            allPlayingPosition = selectPosiList.get(selectPlayPost);
                        }else{
                            allPlayingPosition++;
                        }
                        readPlan();
                        smoothMoveToPosition(plan_play_list, playingPosition);
                    }
                });

            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Builds the idea dialog; button 0 submits and button 1 closes, asking for confirmation first
     * when the text box is not empty.
     */
    private void initIdeaPop() {
        judgeUtils = new JudgeUtils(this);
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int position) {
                switch (position){
                    case 0:{
                        if(!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())){
                            return;
                        }
                        // A new idea is refused until 30000 ms have passed since the last
                        // successful post, whose time submitIdea stores.
                        if ( (System.currentTimeMillis()- PersonPre.getLastTime()) <  30000){
                            showTipsText(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                    }break;
                    case 1:{
                        if(customDialogFragment.isEditEmpty()){
                            customDialogFragment.dismiss();
                            clearChoose();
                        }else{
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
                    }break;
                }

            }
        });
    }

    /**
     * Posts the dialog text as an idea on the selected verses, using book and chapter from the
     * first selection and every selected verse id as a JSON list.
     */
    private void submitIdea() {
        if(selectChoose.isEmpty()){
            return;
        }
        // Each selection splits on & into bibleId, book, chapter and verse, so index 1 is the book
        // and index 2 the chapter.
        int book =   Integer.parseInt(selectChoose.get(0).split("&")[1]);
        int chapter = Integer.parseInt(selectChoose.get(0).split("&")[2]);
        List<Integer> selectNumList = new ArrayList<>();
        for (String select : selectChoose){
            int verseId = Integer.parseInt(select.split("&")[3]);
            selectNumList.add(verseId);
        }
        try {

            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Users flagged with gag equal to 1 get a notice and their selection is cleared instead of
        // a post.
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils firebaseUtils  =new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from","1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        // The audit flag from NumSetUtils.getAudit is sent with the post and also chooses which
        // success message is shown; identify status above 2 is sent as 1, otherwise 0.
        UserHttpHelper.getInstace(mContext)
                .postIdea(PersonPre.getReadingBibleId(),book,chapter,gson.toJson(selectNumList),PersonPre.getUserID(),PersonPre.getUserToken(),bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),bibleReadDao.getBookName(PersonPre.getReadingBibleId(),String.valueOf(book)),customDialogFragment.getIdeaText(),userDto.getNickName(),userDto.getIcon(),audit,
                        PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,new BaseHttpCallBack<CommonResponse>(CommonResponse.class,mContext) {
                    @Override
                    public void onResultSuccess(Object message, CommonResponse response) {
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
     * Binds every view and action button; each button handler reads the current selection from
     * selectChoose and most end with clearChoose.
     */
    private void initView() {

        layout_body_bg = findViewById(R.id.layout_body_bg);
        allBack = findViewById(R.id.all_back);
        // In dark mode the layout keeps its own background; otherwise the user's reading
        // background colour is applied.
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        recite_bible =(TextView) findViewById(R.id.recite_bible);
        // Opens recitation for the whole day's entries in the current translation, passing
        // !isComplete.
        recite_bible.setOnClickListener(v ->{
            StartRecitePlanActivity.start(this,gson.toJson(readDtoList),!isComplete,bibleId);
        });
        findViewById(R.id.activity_back).setOnClickListener(v -> {

            onBackPressed();
            finish();

        });
        completeContainer =(FrameLayout) findViewById(R.id.complete_container);
        readBible = (TextView) findViewById(R.id.read_bible);
        // Pauses any playback and clears hasPlayedIn and isBibleChange before the translation
        // picker opens, so its dismiss listener can decide between resuming and stopping.
        readBible.setOnClickListener(view -> {
            if (StarrySky.with().isPlaying() || mSpeechSynthesizer.isSpeaking()) {
                rePlay = false;
                hasPlayedIn = false;
                isBibleChange = false;
                mSpeechSynthesizer.pauseText();
                StarrySky.with().pauseMusic();
            }
            initBibleBookData();
            transPop.showAtLocation(view, Gravity.BOTTOM,0,0);
        });
        completeButton=(TextView) findViewById(R.id.complete_button);
        // Ignored once the day is complete, so a second tap cannot record it twice.
        completeButton.setOnClickListener(v->{
            if(isComplete){
                return;
            }
            completePlan();
        });
        plan_play_list =(RecyclerView) findViewById(R.id.plan_play_list);
        // Checks one second later whether the list is short enough to fit without scrolling, in
        // which case no scroll event would ever reveal the completion bar.
        doCheckEnd();
        plan_play_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change records the first visible row and its top so onDestroy
                // and onBackPressed save the latest place.
                LinearLayoutManager layoutManager = (LinearLayoutManager) plan_play_list.getLayoutManager();
                View c = layoutManager.getChildAt(0);
                if (c != null) {
                    lastOffset = c.getTop();
                    lastPosition = layoutManager.findFirstVisibleItemPosition();
                }
                if (!plan_play_list.canScrollVertically(1)){
                    if(!isComplete){
                        // An unfinished day shows the completion bar at the bottom only when day
                        // is not after Tools.getNoeEpochDay(), so future days cannot be completed
                        // early.
                        if(day<= Tools.getNoeEpochDay()){
                            completeContainer.setVisibility(View.VISIBLE);
                        }
                    }else{
                        completeContainer.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(PersonPre.getUserID())){
                            completeButton.setText(getString(R.string.today_has_card));
                        }else{
                            completeButton.setText(getString(R.string.you_can_card_after_login));

                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        linearLayoutManager=   new LinearLayoutManager(this);
        plan_play_list.setLayoutManager(linearLayoutManager);
        judgeText = new TextView(this);
        // judgeText is never shown; the verse list measures its paint to size the hanging indent
        // after verse numbers.
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize(): PersonPre.getVerseIdSize());
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());

        if (typeface != null) {
            judgeText.setTypeface(typeface);
        }
        readingInfo = (TextView) findViewById(R.id.reading_info);
        planRead = (ImageView) findViewById(R.id.plan_read);
        playPlan =(ImageView) findViewById(R.id.play_plan);
        playPlan.setOnClickListener(view -> {
            // Each play control resets selection and row modes before imgPlay but clears
            // isPlayLoop and isPlaySingle only after it, so btnPlay still sees a running single or
            // loop play and stops it instead of pausing.
            isPalySelect = false;
            singlePosition =-1;
            loopPosition = -1;
            imgPlay();
            isPlayLoop = false;
            isPlaySingle = false;
        });
        plan_read = (ImageView) findViewById(R.id.plan_read);
        plan_read.setOnClickListener(view -> {
            isPalySelect = false;
            singlePosition =-1;
            loopPosition = -1;
            imgPlay();
            isPlayLoop = false;
            isPlaySingle = false;
        });
        findViewById(R.id.plan_info_close).setOnClickListener(view -> {
            isPalySelect = false;
            singlePosition =-1;
            loopPosition = -1;
            imgPlay();
            isPlayLoop = false;
            isPlaySingle = false;
        });
        planReadDo = findViewById(R.id.plan_read_do);
        contrastReadDo =(LinearLayout) findViewById(R.id.contrast_read_do);
        bibleMark =(TextView) findViewById(R.id.bible_mark);
        // Closing the action bar drops the selection and hides both action bars.
        findViewById(R.id.close_choose).setOnClickListener(view -> {
            clearChoose();
        });
        findViewById(R.id.bible_copy).setOnClickListener(view -> {
            doCopy();

        });
        findViewById(R.id.contrast_copy).setOnClickListener(view -> {
            doCopy();

        });
        search_text = (TextView) findViewById(R.id.search_text);
        search_view_show = (FrameLayout) findViewById(R.id.search_view_show);
        findViewById(R.id.contrast_search).setOnClickListener(v -> {
            showSearchView();
        });
        findViewById(R.id.close_pop).setOnClickListener(v -> {
            search_view_show.setVisibility(View.GONE);
            clearChoose();
        });
        findViewById(R.id.close_contrast_select).setOnClickListener(view -> {
            clearChoose();
            contrastReadDo.setVisibility(View.GONE);
        });
        findViewById(R.id.search_dictionary).setOnClickListener(v -> doSearch());
        findViewById(R.id.bible_search).setOnClickListener(view -> {
            showSearchView();
        });
        findViewById(R.id.search_bai).setOnClickListener(v -> {
            // Web search works on the text the user selected in search_text, cut out with its
            // selection start and end.
            if (search_text.hasSelection()){
                PublicWebActivity.start(StartReadPlanActivity.this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),search_text.getText().toString()
                        .substring(search_text.getSelectionStart(), search_text.getSelectionEnd())), true);
                return;

            }else{
                showTipsText(getString(R.string.please_long_press_first));
            }
        });
        findViewById(R.id.contrast_share).setOnClickListener(view -> {
            doShare();
            clearChoose();
        });
        // Opens notes for the selected verses; every selection shares one book and chapter, so
        // keeping the last entry's values is the same as the first.
        findViewById(R.id.bible_note).setOnClickListener(view -> {
            if (Tools.isButtonDubleClick()){
                return;
            }
            if(selectChoose.isEmpty()){
                return;
            }
            int _book = -1;
            ArrayList<Integer> selectNum = new ArrayList<>();
            int _chapter = -1;
            for (String selectValue : selectChoose) {
                _book = Integer.parseInt(selectValue.split("&")[1]);
                _chapter = Integer.parseInt(selectValue.split("&")[2]);
                int _verseId = Integer.parseInt(selectValue.split("&")[3]);
                selectNum.add(_verseId);
            }
            MyBibleNoteActivity.start(this,_book,_chapter,bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(_book)),selectNum);
            clearChoose();
        });
        // Builds a preview of the selected verses for the idea dialog: a coloured book and chapter
        // header, then each verse id in ascending order followed by its text.
        findViewById(R.id.bible_idea).setOnClickListener(v -> {
            if (TextUtils.isEmpty(PersonPre.getUserID())){
                showTipsText(getString(R.string.please_use_function_after_login));
                return;
            }
            if(selectChoose.isEmpty()){
                return;
            }
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpannableString chapter = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), selectChoose.get(0).split("&")[1])+" "+changeChapter(Integer.parseInt(selectChoose.get(0).split("&")[2])));
            chapter.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark)),0,chapter.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(chapter);
            stringBuilder.append("\n");
            List<Integer> _ids = new ArrayList<>();
            for(int i=0;i<selectChoose.size();i++){
                int _verseId = Integer.parseInt(selectChoose.get(i).split("&")[3]);
                _ids.add(_verseId);
            }
            Collections.sort(_ids);
            for(Integer _verse : _ids){
                stringBuilder.append(_verse+".");
                // Verse text is read with the key verse_book_chapter_verse, taking book and
                // chapter from the first selection.
                stringBuilder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),"verse_"+selectChoose.get(0).split("&")[1]+"_"+selectChoose.get(0).split("&")[2]+"_"+_verse));
            }
            customDialogFragment.show(getSupportFragmentManager(), "dialog");
            customDialogFragment.setBibleText(stringBuilder);
            clearChoose();

        });


        // Adds a bookmark label for each selected verse to the local store, then uploads the whole
        // batch when a user id exists.
        findViewById(R.id.bible_label).setOnClickListener(v -> {
            if(selectChoose.isEmpty()){
                return;
            }
            List<LabelDto> labels = new ArrayList<>();
            int _book = Integer.parseInt(selectChoose.get(0).split("&")[1]);
            int _chapter = Integer.parseInt(selectChoose.get(0).split("&")[2]);
            // The translation id comes from the selection itself, so a label made on a contrast
            // row records that translation and not the reading bible.
            final  String bibleId = selectChoose.get(0).split("&")[0];
            final    String bookName = bibleReadDao.getBookName(bibleId,String.valueOf(_book));
            List<Integer> selectIds = new ArrayList<>();
            for (String b : selectChoose){
                LabelDto labelDto = new LabelDto();
                // Label ids come from NumSetUtils.id, seeded with the user id when logged in and
                // an empty string otherwise.
                if(!TextUtils.isEmpty(PersonPre.getUserID())){
                    labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                }else{
                    labelDto.setId(NumSetUtils.id(""));
                }
                labelDto.setBibleId(bibleId);
                labelDto.setBibleName(readingName);
                labelDto.setBookId(_book);
                labelDto.setBookName(bookName);
                labelDto.setChapterId(_chapter);
                labelDto.setVerseId(Integer.parseInt(b.split("&")[3]));
                labelDto.setCreateTime(System.currentTimeMillis());
                labels.add(labelDto);

                selectIds.add(Integer.parseInt(b.split("&")[3]));
                highLightDao.addLabel(labelDto);


            }
            showTipsText(getString(R.string.label_add_success));
            FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
            firebaseUtils.doLogEvent("event_verse_bookmark");
            clearChoose();
            if(!TextUtils.isEmpty(PersonPre.getUserID())){
                addLabels(labels);
            }
            clearChoose();

        });
        // Without any selected annotation resources (an empty value or "[]") it opens the resource
        // manager; otherwise it shows annotations for one verse or for the list of selected
        // verses.
        findViewById(R.id.bible_annotation).setOnClickListener(v -> {
            if(selectChoose.isEmpty()){
                return;
            }
            if (Tools.isButtonDubleClick()){
                return;
            }
            String annotation = PersonPre.getAnnotationSelectList();
            if (TextUtils.isEmpty(annotation) || "[]".equals(annotation)) {
                ResourceManageActivity.start(mContext,false,1);
            }else{
                if (!selectChoose.isEmpty()&&selectChoose.size()>1){
                    ArrayList<Integer> verserIds=new ArrayList<>();
                    for (String select:selectChoose){
                        verserIds.add(Integer.valueOf(select.split("&")[3]));
                    }
                    AnnotationActivity.start(mContext,Integer.parseInt(selectChoose.get(0).split("&")[1]),Integer.parseInt(selectChoose.get(0).split("&")[2]),verserIds);
                }else{
                    AnnotationActivity.start(mContext,Integer.parseInt(selectChoose.get(0).split("&")[1]),Integer.parseInt(selectChoose.get(0).split("&")[2]),Integer.parseInt(selectChoose.get(0).split("&")[3]));
                }
            }
            clearChoose();
        });
        // The mark button toggles: when its label reads the clear string, set by setDataBase, the
        // selected highlights are removed, otherwise they are added. Logged-in users go through
        // changeDrawOnline so the server is updated too.
        findViewById(R.id.bible_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectChoose.isEmpty()){
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                }else{
                    if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
                        for (String select : selectChoose) {
                            highLightDao.deleteHigh(select);

                        }
                    } else {
                        for (String select : selectChoose) {

                            // Offline highlights are stored under the bare selection key with an
                            // empty user id; changeDrawOnline prefixes keys with the user id.
                            LabelDto labelDto = new LabelDto(select,select.split("&")[0],readingName,
                                    Integer.parseInt(select.split("&")[1]),bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                                    select.split("&")[1]),Integer.parseInt(select.split("&")[2]),
                                    Integer.parseInt(select.split("&")[3]), System.currentTimeMillis(),"");
                            highLightDao.addHigh(labelDto);

                            FirebaseUtils mFirebaseAnalytics = new FirebaseUtils(activity);
                            mFirebaseAnalytics.doLogEvent("event_verse_highlight");

                        }
                    }

                }


                clearChoose();
            }
        });
        // Opens beats only for the selected verses that bibleBeatsDao reports as having them; with
        // none it shows a notice and keeps the selection.
        findViewById(R.id.bible_beats).setOnClickListener(v -> {
            if (Tools.isButtonDubleClick()){
                return;
            }
            if(selectChoose.isEmpty()){
                return;
            }
            int nb = Integer.parseInt(selectChoose.get(0).split("&")[1]);
            int nc = Integer.parseInt(selectChoose.get(0).split("&")[2]);
            List<Integer> selectNumList = new ArrayList<>();
            for (String select : selectChoose){
                int verseId = Integer.parseInt(select.split("&")[3]);
                selectNumList.add(verseId);
            }
            ArrayList<Integer> has =       bibleBeatsDao.hasTheseBeats(nb,nc,selectNumList);
            if(has.isEmpty() || has==null){
                showTipsId(R.string.this_verss_no_beats);
            }else{
                BibleBeatsActivity.start(this,nb,nc,has);
                clearChoose();
            }
        });
        findViewById(R.id.bible_share).setOnClickListener(v -> {
            doShare();
        });
        // Builds the reference as book-chapter plus the verse list for several verses, or
        // book-chapter-verse for one; without a chosen original-text resource it opens the
        // resource manager with that reference instead.
        findViewById(R.id.bible_original).setOnClickListener(v -> {
            if(selectChoose.isEmpty()){
                return;
            }
            if (Tools.isButtonDubleClick()){
                return;
            }
            if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())){
                if (selectChoose.size()>1){
                    ArrayList<Integer> verseIds = new ArrayList<>();
                    for (String select:selectChoose){
                        verseIds.add(Integer.valueOf(select.split("&")[3]));
                    }
                    OriginalActivity.start(mContext,selectChoose.get(0).split("&")[1]+"-"+
                            selectChoose.get(0).split("&")[2],verseIds);
                }else{
                    OriginalActivity.start(mContext,selectChoose.get(0).split("&")[1]+"-"+
                            selectChoose.get(0).split("&")[2]+"-"+selectChoose.get(0).split("&")[3]);
                }
            }else{
                ResourceManageActivity.startOriginal(mContext,true,
                        selectChoose.get(0).split("&")[1]+"-"+selectChoose.get(0).split("&")[2]+"-"+selectChoose.get(0).split("&")[3]);
            }
            clearChoose();
        });
        // Starts selection playback: imgPlay plays selectPosiList from its first entry and
        // clearChoose keeps that list because isPalySelect is already true.
        findViewById(R.id.bible_read).setOnClickListener(v -> {
            playSelectPosition = 0;
            isPalySelect = true;
            isPlayLoop = false;
            isPlaySingle = false;
            singlePosition = -1;
            loopPosition = -1;
            imgPlay();

        });
        // Collects the selected verses' text to check its length before opening recitation; every
        // selection sets bookId and chapterId, and all share one chapter.
        findViewById(R.id.bible_recite).setOnClickListener(v -> {
            PlanReadDto planReadDto = new PlanReadDto();
            int bookId = 0;
            int chapterId = 0;
            ArrayList<Integer> verseIds = new ArrayList<>();
            String allString = "";
            for (String select : selectChoose) {
                String[] ids = select.split("&");
                bookId = Integer.parseInt(ids[1]);
                chapterId = Integer.parseInt(ids[2]);
                int verseId = Integer.parseInt(ids[3]);
                verseIds.add(verseId);
                List<String> lineList = bibleReadDao.getBookChapterContents(bibleId, bookId, chapterId,verseId);
                for(String line : lineList){
                    allString+=line;
                }
            }
            // Nothing to recite when no text came back or the only text is a lone &.
            if(TextUtils.isEmpty(allString) || "&".equals(allString)){
                return;
            }
            planReadDto.setBookId(bookId);
            planReadDto.setChapterId(chapterId);
            planReadDto.setVerseIds(verseIds);
            List<PlanReadDto> dtoList = new ArrayList<>();
            dtoList.add(planReadDto);
            BibleSumDto bibleSumDto = bibleReadDao.getBibleSum(bibleId);
            // Chinese text is limited to 4999 characters and other languages to 4999 counted words
            // (getWord); longer selections get a too-long notice.
            if(JudgeUtils.isChinese(bibleSumDto.getLanguage())){
                if(allString.length()<5000){
                    StartRecitePlanActivity.start(this,gson.toJson(dtoList),false,bibleId);
                    clearChoose();
                }else{
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            }else{
                if(getWord(allString) < 5000){
                    StartRecitePlanActivity.start(this,gson.toJson(dtoList),false,bibleId);
                    clearChoose();
                }else{
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            }
            clearChoose();

        });
        bible_info = (TextView) findViewById(R.id.bible_info);
        planReadInfo = (LinearLayout) findViewById(R.id.plan_read_info);
        reading_info =(TextView) findViewById(R.id.reading_info);
        // Opens the voice settings for the translation of the current row: pauses playback, lists
        // its recorded voices and marks the saved voice and speed as selected.
        findViewById(R.id.plan_set).setOnClickListener(v -> {
            rePlay = false;
            hasPlayedIn = false;
            isSpeedChange = false;
            mSpeechSynthesizer.pauseText();
            StarrySky.with().pauseMusic();
            VersesDto dto;
            if (contrastAdapter == null) {
                dto = singleAdapter.getItem(allPlayingPosition);
            } else {
                dto = contrastAdapter.getItem(allPlayingPosition);
            }
            List<VerseVoiceDto> versesDtos = getBibleVoice(dto.getHid());
            // For languages the speech engine supports, the list is padded to even length and two
            // built-in entries with hasSummary 0 and 1 are appended; three recorded voices give
            // entries 0 to 2, a blank at 3, and built-ins at 4 and 5.
            if (JudgeUtils.isInLanguage(contrastSum.get(dto.getHid()).getLanguage())) {
                if (versesDtos.size() % 2 == 1) {
                    versesDtos.add(new VerseVoiceDto());
                }
                for (int i = 0; i < 2; i++) {
                    VerseVoiceDto buildInDto = new VerseVoiceDto();
                    buildInDto.setHasSummary(i);
                    buildInDto.setAname(getString(R.string.alto_play));
                    versesDtos.add(buildInDto);
                }
            }
            if (versesDtos.isEmpty()) {
                showTipsText(getString(R.string.this_bible_has_no_audio));
                return;
            }
            // The saved entry is "voice%speed"; "3%75" sets nowSpeed to 75 and, because "3" is all
            // digits, selects the speech engine entry.
            nowSpeed = Integer.parseInt(contrastVoice.get(dto.getHid()).split("%")[1]);
            voiceChoosePop.setSpeed(NumSetUtils.speedText(nowSpeed));
            voiceChoosePop.setData(versesDtos);
            if (TextUtils.isDigitsOnly(contrastVoice.get(dto.getHid()).split("%")[0])) {
                voiceChoosePop.setAiSelect();
            } else {
                voiceChoosePop.setIdSelect(contrastVoice.get(dto.getHid()).split("%")[0]);
            }
            // insideId tells the speed listener and changeClick which translation's contrastVoice
            // entry to rewrite.
            insideId = dto.getHid();
            voiceChoosePop.showVoice(planRead, Gravity.BOTTOM, 0, 0, totalHeight);

        });
        // Creates the voice popup once during setup; onConfigurationChanged creates it again.
        showVoiceDialog();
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
     * Prepares the bottom sheet used for cross references and dictionary lookups, hidden until a
     * link or word is tapped.
     */
    private void initDragLayout() {

        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);

        // The drag layout is hidden only after 400 ms, leaving it visible long enough for its
        // initLayout callback to size the body.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 400);
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onClosed() {

            }

            @Override
            public void onDrag(int h) {
                // The body fills the space below the dragged top edge minus a 30 dp header: a 2000
                // px parent, 90 px for 30 dp and a top of 800 give 1110 px.
                int windowHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int dragHeight = windowHeight - h;
                Logger.d("test", "h:" + dragHeight + ",windonHeight:" + windowHeight + ",top:" + h);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dragHeight));
            }

            @Override
            public void initLayout(int h) {
                int contentHeight = h - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onOpened() {

            }
        });
        // Empty click listeners stop taps on the handle and body from reaching the list
        // underneath.
        handle.setOnClickListener(v -> {
            /*防误触处理*/
        });
        layout_drag_body.setOnClickListener(view -> {
            /*防误触处理*/
        });
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In list mode this expands the reference list and hides itself; in dictionary
                // mode it swaps between the dictionary and the search-engine web view, exchanging
                // the title and button texts.
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    ((TextView) v).setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if(detailFragment.isShowWeb()){
                        String showTitle = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(showTitle);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    }
                    else{
                        String showTitle = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(showTitle);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        // Dictionary fragment for word lookups; callback value 2 closes the sheet, 1 shows the
        // back arrow, and anything else hides it.
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int show) {
                if(show==2){
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                }else if(show==1){
                    img_drag_back.setVisibility(View.VISIBLE);
                }else{
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean canGoBack) {
                if(canGoBack){
                    img_drag_back.setVisibility(View.VISIBLE);
                }else{
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        // The fragment is added once here and reused; showDragLayoutWords only sends it new search
        // text.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, detailFragment);
        transaction.commit();
        // Back steps through web history when the web view shows, otherwise through earlier
        // dictionary entries; taps within Tools.isButtonDubleClick500() are ignored.
        img_drag_back.setOnClickListener(view -> {
            if(Tools.isButtonDubleClick500()){
                return;
            }
            if(detailFragment.isShowWeb()){
                detailFragment.onWebViewBack();
            }else{
                detailFragment.showPrevious();
            }
        });

    }

    /**
     * After one second, back on the UI thread, shows the completion bar if the list cannot scroll
     * further, and for a completed day changes the button to a status text with no background.
     */
    private void doCheckEnd() {
         x.task().postDelayed(new Runnable() {
             @Override
             public void run() {
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if (!plan_play_list.canScrollVertically(1)){
                             completeContainer.setVisibility(View.VISIBLE);
                             if(isComplete){

                                 if (!TextUtils.isEmpty(PersonPre.getUserID())){
                                     completeButton.setText(getString(R.string.today_has_card));
                                 }else{
                                     completeButton.setText(getString(R.string.you_can_card_after_login));
                                 }
                                 completeButton.setBackgroundResource(R.color.transparent);

                             }
                         }
                     }

                 });

             }
         },1000);
    }

    /**
     * Records the day as done on the server, unless planSaveDao holds a lastTime later than now,
     * in which case only a warning is shown.
     */
    private void completePlan() {
        if(planSaveDao.findData(planId)!=null){
            if(planSaveDao.findData(planId).getLastTime()>System.currentTimeMillis()){
                showTipsText(getString(R.string.plan_card_time_warn));
                return;
            }
        }
        UserHttpHelper.getInstace(this).addPlanRecord(PersonPre.getUserID(), PersonPre.getUserToken(), planId,
                day, isOver ?1:0, System.currentTimeMillis(),new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class,this) {
            @Override
            public void onResultSuccess(Object message, CommonLongResponse response) {
                // A non-zero id in the response means the record was saved; the day and a DayDto
                // with the over flag and that id are returned to the caller, and the screen
                // closes.
                if (response.getData() != 0) {
                    Intent intent = getIntent();
                    intent.putExtra("BIBLE_VIPplan_complete_day",day);
                    DayDto dayDto =new DayDto();
                    dayDto.setF(isOver?1:0);
                    dayDto.setTime(response.getData());
                    intent.putExtra("BIBLE_VIPplan_complete_info",dayDto);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });

    }

    /**
     * Builds the voice popup; changeClick gets code 0 for choosing a voice at a position, 2 for
     * opening the speed popup and 1 for toggling whole-list looping.
     */
    private void showVoiceDialog() {
        voiceChoosePop = new VoiceChangePopupWindows(this);
        voiceChoosePop.showSpeed(true);
        voiceChoosePop.showLoop(true);
        isAllLoop = voiceChoosePop.isLoop();

        voiceChoosePop.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int code) {
                if (code == 0) {
                    // Choosing a voice stops both engines at once and sets rePlay so the dismiss
                    // listener does not resume the old voice.
                    rePlay = true;
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    if (TextUtils.isEmpty(voiceChoosePop.getValue(position).getAname())) {
                        return;
                    }
                    // Re-choosing the voice already selected, or a blank padding entry, only stops
                    // playback.
                    if (voiceChoosePop.getSelect() == position) {
                        return;
                    }
                    // Built-in entries need a working speech engine; without one the user is
                    // offered the system text-to-speech settings.
                    if (getString(R.string.alto_play).equals(voiceChoosePop.getValue(position).getAname())) {
                        if (!AiSpeakPlanUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }
                    }
                    // The built-in entry with hasSummary 1 opens the text-to-speech settings for a
                    // result, while the selection moves to the entry before it, the speech engine
                    // voice.
                    if (voiceChoosePop.getValue(position).getAname().equals(getString(R.string.alto_play)) && voiceChoosePop.getValue(position).getHasSummary() == 1) {
                        voiceChoosePop.setDataSelect(position - 1);
                        Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                        startActivityForResult(intent, 1078);
                        return;
                    }
                    voiceChoosePop.setDataSelect(position);
                    // Saves the new voice with the current speed for insideId, then readPlan plays
                    // the current row with it.
                    contrastVoice.put(insideId,voiceChoosePop.getSelectValue().getAid() + "%" + nowSpeed);
                    PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
                    isDialogPause = false;
                    readPlan();
                } else if (code == 2) {
                    // Opening the speed popup sets hasShowSpeed so its dismiss reopens this popup,
                    // and rePlay so this popup's own dismiss does not resume meanwhile.
                    rePlay = true;
                    hasShowSpeed = true;
                    popupWindows.setSpeed(nowSpeed);
                    voiceChoosePop.dismiss();
                    popupWindows.showAtLocation(planRead, Gravity.BOTTOM, 0, 0);

                } else if (code == 1) {
                    if (voiceChoosePop.isLoop()) {
                        voiceChoosePop.changeLoop(false);
                        isAllLoop = false;

                    } else {
                        voiceChoosePop.changeLoop(true);
                        isAllLoop = true;
                    }
                }
            }
        });
        voiceChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Unless a voice choice already handled playback, dismissing replays the current
                // row when the speed changed, or resumes the engine that matches the saved voice:
                // an all-digit voice id means speech, anything else StarrySky.
                hasPlayedIn = true;
                if (!rePlay) {
                    if (isSpeedChange) {
                        readPlan();
                    } else {
                        VersesDto dto;
                        if (contrastAdapter == null) {
                            dto = singleAdapter.getItem(allPlayingPosition);
                        } else {
                            dto = contrastAdapter.getItem(allPlayingPosition);
                        }
                        if (TextUtils.isDigitsOnly(contrastVoice.get(dto.getHid()).split("%")[0])) {
                            mSpeechSynthesizer.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }

                    }
                }
                voiceChoosePop.getCancelButton().setText(getString(R.string.cancel));
            }
        });

    }

    /**
     * Entry point for every play control. When audio from elsewhere is running, it asks first and
     * posts the stop and notify events before playing; otherwise it plays at once.
     */
    private void imgPlay() {

        if (hasPlayOut) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hasPlayOut = false;
                    EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                    EventBus.getDefault().post(new MessageEvent("notify","play"));
                    // With a selection, playback starts at the tapped row for one verse or at the
                    // first entry of selectPosiList for several, after stopping both engines and
                    // clearing isPause so btnPlay starts fresh.
                    if (!selectChoose.isEmpty() && selectPosition>=0){
                        if (selectChoose.size()==1){
                            allPlayingPosition =(selectPosition);
                        }else{
                            selectPlayPost = 0;
                            allPlayingPosition =(selectPosiList.get(selectPlayPost));
                        }

                        isPause = false;
                        StarrySky.with().stopMusic();
                        mSpeechSynthesizer.stop();
                    }
                    btnPlay();
                    smoothMoveToPosition(plan_play_list, allPlayingPosition);
                    clearChoose();

                }
            });

        } else {
            if (!selectChoose.isEmpty() && selectPosition>=0){
                if (selectChoose.size()==1){
                    allPlayingPosition =(selectPosition);
                }else{
                    selectPlayPost = 0;
                    allPlayingPosition =(selectPosiList.get(0));
                }

                isPause = false;
                StarrySky.with().stopMusic();
                mSpeechSynthesizer.stop();
            }
            btnPlay();
            // Scrolls to the starting row, then clears the selection; selectPosiList survives when
            // isPalySelect is set, so selection playback still has its queue.
            smoothMoveToPosition(plan_play_list, allPlayingPosition);
            clearChoose();
        }

    }

    /**
     * Play/pause toggle: resumes a paused engine, pauses a running one, fully stops a single or
     * loop play, or starts readPlan when nothing is playing.
     */
    private void btnPlay() {

        if (isPause) {
            // Resumes StarrySky when it reports paused, otherwise the speech engine, and marks
            // allPlayingPosition as the playing row again.
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
            } else {
                mSpeechSynthesizer.resumeText();
            }
            isPause = false;
            playingPosition = allPlayingPosition;
            if (singleAdapter != null) {
                singleAdapter.notifyDataSetChanged();
            }
            if (contrastAdapter != null) {
                contrastAdapter.notifyDataSetChanged();
            }
        } else {
            if (StarrySky.with().isPlaying() || StarrySky.with().isPaused() || mSpeechSynthesizer.isSpeaking()) {
                // Single and loop plays are stopped with their positions cleared rather than
                // paused, so the next tap starts a normal play.
                if( isPlayLoop || isPlaySingle) {
                    singlePosition = -1;
                    loopPosition = -1;
                    isPlayLoop =false;
                    isPlaySingle = false;
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    if (contrastAdapter!=null){
                        contrastAdapter.notifyDataSetChanged();
                    }


                }else{
                    mSpeechSynthesizer.pauseText();
                    StarrySky.with().pauseMusic();
                    isPause = true;
                }
                playPlan.setSelected(false);
                plan_read.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                playingPosition = -1;
            } else {
                isPause = false;
                readPlan();
            }
        }
    }

    /**
     * Plays the row at allPlayingPosition: stops whatever is playing, wraps or stops at the list
     * end, skips rows without a usable voice, then speaks the verse text or queues its recorded
     * audio.
     */
    private void readPlan() {
        hasPlayedIn = true;
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused() || mSpeechSynthesizer.isSpeaking()) {
            StarrySky.with().stopMusic();
            mSpeechSynthesizer.stop();
        }
        if (versesDtos == null) {
            versesDtos = new ArrayList<>();
        }
        // At the end of the list the position wraps to 0; without whole-list looping everything
        // stops and the lists are redrawn.
        if (allPlayingPosition == versesDtos.size()) {
            allPlayingPosition = 0;
            if (!isAllLoop) {
                StarrySky.with().stopMusic();
                mSpeechSynthesizer.stop();
                playPlan.setSelected(false);
                plan_read.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                playingPosition = -1;
                if (singleAdapter != null) {
                    singleAdapter.notifyDataSetChanged();
                }
                if (contrastAdapter != null) {
                    contrastAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        VersesDto dto;
        // playingPosition is set and both adapters refreshed before the voice check, so the
        // highlight moves even to a row about to be skipped.
        playingPosition = allPlayingPosition;
        if (contrastAdapter == null) {
            dto = singleAdapter.getItem(allPlayingPosition);

        } else {
            dto = contrastAdapter.getItem(allPlayingPosition);
        }
        if (singleAdapter != null) {
            singleAdapter.notifyDataSetChanged();
        }
        if (contrastAdapter != null) {
            contrastAdapter.notifyDataSetChanged();
        }
        final String bibleId = dto.getHid();
        String content = dto.getContent();
        // A row with no usable voice is skipped by moving one row on and calling readPlan again,
        // once per such row, until a playable row or the end-of-list check stops it.
        // When no row at all has a usable voice, playback stops instead of skipping forever.
        if (!judgeVoiceCanPlay(bibleId, dto.getCid(), dto.getBid())) {
            if (!hasPlayableRow()) {
                allPlayingPosition = 0;
                playPlan.setSelected(false);
                plan_read.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                playingPosition = -1;
                if (singleAdapter != null) {
                    singleAdapter.notifyDataSetChanged();
                }
                if (contrastAdapter != null) {
                    contrastAdapter.notifyDataSetChanged();
                }
                return;
            }
            allPlayingPosition++;
            readPlan();
            smoothMoveToPosition(plan_play_list, playingPosition);
            return;
        }
        // The span builder gets a factory that returns no click spans, because only its plain text
        // is used for speech.
        content = getAESText(content,bibleId);
        List<UnderlineEntity> underlineEntityList = new BibleTextTools().getUnderline(content);
        BibleTextSSBTools mSBTool = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {

                return null;
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity entity) {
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
        });
        SpannableStringBuilder spannableString = mSBTool.getBodySSB(underlineEntityList, "",
                PersonPre.getBibleSize() + 2, getSelectColor());
        content = spannableString.toString();
        // Text was decrypted before parsing when the translation is marked encrypted, and every
        // occurrence of "Image" is removed so it is not spoken.
        content = content.replaceAll("Image", "");
        String spell = contrastVoice.get(bibleId);
        if (TextUtils.isEmpty(spell)) {
            return;
        }
        Logger.d("test", gson.toJson(dto));
        // An all-digit voice id goes to the speech engine with the saved speed converted by
        // NumSetUtils.speedChange; the info strip shows the speech label and the translation with
        // its speed text.
        if (TextUtils.isDigitsOnly(spell.split("%")[0])) {
            playAiSingle(content, spell.split("%")[0], NumSetUtils.speedChange(Integer.parseInt(spell.split("%")[1])));
            bible_info.setText(getString(R.string.tts_read));
            reading_info.setText(String.format("%s %s", dto.getHnm(),NumSetUtils.speedText(Integer.parseInt(spell.split("%")[1]))));
        } else {
            // Recorded audio needs the voice's descriptor; without one nothing plays and the
            // position does not move.
            VerseVoiceDto versesDto = contrastVoiceData.get(spell.split("%")[0]);
            if (versesDto == null) {
                return;
            }
            // Voices for bible_cuvs_simple are looked up under bible_cuv_simple, matching
            // getBibleVoice.
            String audioName = getAname("bible_cuvs_simple".equals(bibleId) ?"bible_cuv_simple":bibleId, spell.split("%")[0]);

            SongInfo songInfo = new SongInfo();
            // Song ids are bibleId_book_chapter_verse, for example bible_x_43_3_16, and the
            // completion handlers ignore songs whose id is empty.
            String songId = bibleId + "_" + dto.getBid() + "_"
                    + dto.getCid() + "_" + dto.getId();
            songInfo.setSongId(songId);
            String url = NumSetUtils.getContrastVoiceUrl(versesDto.getAid(), versesDto.getIndex(),
                    dto.getBid(), dto.getCid(), dto.getId());
            songInfo.setSongUrl(url);
            songInfo.setSongName(dto.getBnm()+" "+changeChapter(dto.getCid()));
            songInfo.setArtist(audioName);
            List<SongInfo> songs = new ArrayList<>();
            songs.add(songInfo);

            StarrySky.with().updatePlayList(songs);
            StarrySky.with().playMusicById(songId);
            StarrySky.with().onDerailleur(false,NumSetUtils.speedChange(Integer.parseInt(spell.split("%")[1])));
            // Repeat mode is set from isPlayLoop, so a loop play repeats this one song and
            // onPlayCompletion returns without advancing.
            StarrySky.with().setRepeatMode(100,isPlayLoop);
            bible_info.setText(audioName);
            reading_info.setText(String.format("%s %s", dto.getHnm(),NumSetUtils.speedText(Integer.parseInt(spell.split("%")[1]))));
        }
    }

    private boolean hasPlayableRow() {
        for (VersesDto row : versesDtos) {
            if (judgeVoiceCanPlay(row.getHid(), row.getCid(), row.getBid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the display name of the last voice in voiceAllList whose translation id and aid both
     * match, or an empty string when none does.
     */
    private String getAname(String id,String spell){
        String text = "";
        for (VerseVoiceDto dto : voiceAllList){
            if (dto.getTid().equals(id) && dto.getAid().equals(spell)){
                text = dto.getAnamem();
            }
        }
        return text;
    }

    /**
     * Stops StarrySky only if it is playing, then speaks the text once at the given speed.
     */
    private void playAiSingle(String content, String spell, float speed) {
        if (StarrySky.with().isPlaying()) {
            StarrySky.with().stopMusic();
        }
        mSpeechSynthesizer.changeAiSpeed(speed);
        mSpeechSynthesizer.speakSingleOnlyText(content);

    }


    /**
     * Estimates words as spaces plus sentence ends, counting a run of . ! ? once; "Go now. Run!!"
     * has two spaces, the full stop and the first ! for a total of 4.
     */
    private int getWord(String content) {
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
            char temp = content.charAt(i);
            if (temp == ' ') {
                count += 1;
            }
            if ((temp == '.' || temp == '!' || temp == '?')) {
                if (i > 0) {
                    if (!(content.charAt(i - 1) == '.' || content.charAt(i - 1) == '?' || content.charAt(i - 1) == '!')) {
                        count += 1;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Logged-in version of the mark toggle: the local highlights change at once under
     * userId&selection keys, then the same keys go to the server with no progress dialog and no
     * handling of the reply.
     */
    private void changeDrawOnline() {
        if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
            List<String> keys = new ArrayList<>();
            for (String select : selectChoose) {
                keys.add(PersonPre.getUserID() + "&" +select);
                highLightDao.deleteHigh( PersonPre.getUserID() + "&" +select);
            }
            clearChoose();
            UserHttpHelper.getInstace(mContext)
                    .deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(),gson.toJson(keys), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,mContext) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultFail(Object message, CommonResponse response) {

                        }

                        @Override
                        public void onResultSuccess(Object message, CommonResponse response) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isCallbackError) {

                        }

                    });

        } else {
            List<FavorDto> more = new ArrayList<>();
            // All highlights in one batch share a single timestamp from DateStampUtils.
            long timestamp = DateStampUtils.getUnixTimeByCalendar();
            for (String select : selectChoose) {
                more.add(new FavorDto(PersonPre.getUserID() + "&" + select, select.split("&")[0],
                        readingName,bibleReadDao.getBookName(PersonPre.getReadingBibleId(),   select.split("&")[1]), timestamp));

                LabelDto labelDto = new LabelDto(PersonPre.getUserID()+"&"+select,select.split("&")[0],readingName,
                        Integer.parseInt(select.split("&")[1]),bibleReadDao.getBookName(PersonPre.getReadingBibleId(),select.split("&")[1]),
                        Integer.parseInt(select.split("&")[2]),
                        Integer.parseInt(select.split("&")[3]), System.currentTimeMillis(),PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }

            clearChoose();
            UserHttpHelper.getInstace(mContext)
                    .addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(),gson.toJson(more), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,mContext) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object message, CommonResponse response) {
                        }

                    });
        }
    }



    /**
     * Uploads new labels in one request without a progress dialog; the local copies are already
     * saved, so failures are left silent.
     */
    private void addLabels(List<LabelDto> labels) {
        UserHttpHelper.getInstace(this)
                .addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(),gson.toJson(labels), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,StartReadPlanActivity.this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isCallbackError) {

                    }

                    @Override
                    public void onResultFail(Object message, CommonResponse response) {

                    }

                    @Override
                    public void onResultSuccess(Object message, CommonResponse response) {

                    }
                });
    }

    /**
     * Shares the selected verses, replacing & with % in each key; book and chapter come from the
     * last selection, the same for every entry.
     */
    private void doShare() {
        int bookId = 0;
        int chapterId = 0;
        ArrayList<String> goalIds = new ArrayList<>();
        for (String select : selectChoose) {
            bookId = Integer.parseInt(select.split("&")[1]);
            chapterId = Integer.parseInt(select.split("&")[2]);
            String back = select.replace("&", "%");
            goalIds.add(back);
        }
        HomeShareActivity.start(this, bookId, goalIds, chapterId);
        clearChoose();
    }

    /**
     * Looks up the text selected in the search box: without bible book data it sends the user to
     * download a dictionary, with a named dictionary it opens search, and otherwise opens the
     * resource manager.
     */
    private void doSearch() {
        if (search_text.hasSelection()) {
            if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                showTipsText(getString(R.string.please_download_the_dictionary_first));
                ResourceManageActivity.startDictionary(this, search_text.getText().toString()
                        .substring(search_text.getSelectionStart(), search_text.getSelectionEnd()));
                return;
            }
            try {
                DictionaryListDao dictionaryListDao = DictionaryListDao.getInstance();
                if(!TextUtils.isEmpty(dictionaryListDao.findData(PersonPre.getDictionaryRead()).getNameMin())){
                    DictionarySearchActivity.start(this, search_text.getText().toString()
                            .substring(search_text.getSelectionStart(), search_text.getSelectionEnd()));
                }else{
                    ResourceManageActivity.startDictionary(this, search_text.getText().toString()
                            .substring(search_text.getSelectionStart(), search_text.getSelectionEnd()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showTipsText(getString(R.string.please_long_press_first));
        }
    }

    /**
     * Fills the search box with the selected verses, headed by the book and chapter of the tapped
     * row; each verse line reads id.text followed by "(" and the translation name.
     */
    private void showSearchView() {
        if (selectPosition == -1) {
            return;
        }
        planReadDo.setVisibility(View.GONE);
        contrastReadDo.setVisibility(View.GONE);
        search_view_show.setVisibility(View.VISIBLE);


        searchType = (TextView) findViewById(R.id.search_type);
        searchType.setText(PersonPre.getSearchEngine());
        searchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEngineActivity.start(activity);
            }
        });
        String core ;
        if (contrastAdapter!=null){
            core = contrastAdapter.getData().get(selectPosition).getBn()+" "+changeChapter(contrastAdapter.getData().get(selectPosition).getCid());
            core = core +"\n";
        }else{

            core = singleAdapter.getData().get(selectPosition).getBn()+" "+changeChapter(singleAdapter.getData().get(selectPosition).getCid());
            core = core +"\n";
        }
        for (String select : selectChoose){
            // dataMap is keyed by the same bibleId&book&chapter&verse form as the selection, so
            // each key resolves to its VersesDto.
            VersesDto dto = dataMap.get(select);
            core = core +dto.getId()+"."+dto.getText()+"("+dto.getHnm()+"\n";
        }

        search_text.setText(core);
        clearChoose();
        }

    /**
     * Copies the selected verses grouped by translation, each group sorted and rendered through
     * ScriptureCopyUtil with the saved template, groups separated by newlines.
     */
    private void doCopy() {
        if (selectChoose.isEmpty()) {
            return;
        }

        ScriptureCopyTemplate temp = null;
        try {
            // A missing or unreadable template leaves temp null, which is passed on to
            // ScriptureCopyUtil as is.
            temp = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<List<VersesDto>> versesDtoLists = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // Collects the distinct translation ids in the order first selected, so a contrast
        // selection copies one block per translation.
        for (String select : selectChoose){
            if (!keys.contains(select.split("&")[0])){
                keys.add(select.split("&")[0]);
            }

        }
        for (String key : keys){
            List<VersesDto> versesDtos = new ArrayList<>();
            for (String select : selectChoose) {
                Log.e("com.biblevip.tag","onClick: "+select);
                    if (select.split("&")[0].equals(key)){
                        versesDtos.add(dataMap.get(select));
                    }
            }
            Log.e("com.biblevip.tag","onClick: "+key +" "+versesDtos.size());
            Collections.sort(versesDtos);
            versesDtoLists.add(versesDtos);
        }
        String text = "";
        for (List<VersesDto> versesDtos : versesDtoLists){
            Collections.sort(versesDtos);
            List<Integer> ids = new ArrayList<>();
            for (VersesDto dto : versesDtos){
                ids.add(dto.getId());
            }
            String bibleName = bibleReadDao.getBibleName(versesDtos.get(0).getHid());
            text +=  ScriptureCopyUtil.renderByMore(versesDtos, ids, versesDtos.get(0).getHnm(), bibleName,temp);
            text +="\n";
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(text);
        showTipsId(R.string.copy_success);
        clearChoose();
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.doLogEvent("event_verse_copy");
    }



    /**
     * Drops the selection, hides both action bars and redraws; selectPosiList is kept during
     * selection playback because the completion handlers walk it.
     */
    private void clearChoose() {
        selectChoose.clear();
        if (!isPalySelect){
            selectPosiList.clear();
        }
        planReadDo.setVisibility(View.GONE);
        contrastReadDo.setVisibility(View.GONE);
        if (singleAdapter != null) {
            singleAdapter.notifyDataSetChanged();
        }

        if (contrastAdapter != null) {
            contrastAdapter.notifyDataSetChanged();
        }
        selectPosition = -1;

    }

    /**
     * Opens the bottom sheet with the verses of a cross-reference link; links inside the sheet
     * call this method again and word links open the dictionary.
     */
    public void showDragLayoutBible(BibleLinkEntity entity) {
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                int style = PersonPre.getHomeCatalogStyle();
                // Tapping the title opens the catalogue in the style saved in PersonPre, values 0,
                // 1 and 2 choosing the three catalogue screens.
                switch (style) {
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
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), entity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity body, String verseId) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity body, String verseId) {

            }

            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                showDragLayoutBible(linkEntity);

            }

            @Override
            public void onLinkWordsClick(UnderlineEntity un) {
                showDragLayoutWords(un);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // The title drops "{{}}" markers and is cut to 19 characters plus "..." when longer, so a
        // 25-character title shows its first 19.
        String title = entity.getMsg().replace("{{}}", "");
        if (title.length() > 19) {
            tv_drag_title.setText(title.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(title);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }



    /**
     * Shows a dictionary lookup for the tapped word when a dictionary is chosen and its file
     * exists; otherwise a dialog sends the user to the resource manager.
     */
    private void showDragLayoutWords(UnderlineEntity entity) {
        detailFragment.removeAll();
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        tv_drag_title.setOnClickListener(v -> {
            if(tv_drag_title.getText().equals(PersonPre.getSearchEngine())){
                SearchEngineActivity.start(mContext);
            }else{

                ResourceManageActivity.start(mContext,false,2);
            }
            dragLayout.setVisibility(View.GONE);
            detailFragment.removeAll();
        });
        File file = new File(DownloadUtils.downDictionary + "/" +PersonPre.getDictionaryRead() + ".db");
        if(!TextUtils.isEmpty(PersonPre.getDictionaryRead())){

            // A chosen dictionary whose .db file is missing also has its choice cleared when the
            // user confirms, so the next tap starts from no dictionary.
            if(!file.exists()){
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext,false,2);
                    }
                });
            }else{
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String nameMin = "";
                try {

                    DictionaryListDao dictionaryListDao = DictionaryListDao.getInstance();
                    // A lookup failure is caught and leaves the title empty rather than stopping
                    // the sheet from opening.
                    nameMin = dictionaryListDao.findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(nameMin);
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                detailFragment.setSerMessage(entity.getBody());
            }

        }
        else{
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.start(mContext,false,2);
                }
            });
        }
    }

    /**
     * Shows an annotation; text that is exactly one dictionary word (type 1) or exactly one cross
     * reference (type 4 with one link) opens the bottom sheet directly, anything else opens a
     * dialog with clickable spans.
     */
    public void showBibleDialog(UnderlineEntity entity) {
        Alert_Dialog_SingleBtn dialogDoubleBtn = new Alert_Dialog_SingleBtn(activity);
        dialogDoubleBtn.setBtnStr(activity.getString(R.string.close));
        dialogDoubleBtn.setTitleStr(entity.getFrom());
        String mStr = entity.getmStr();

        List<UnderlineEntity> underlineEntityList = new BibleTextTools().getUnderline(mStr);
        if (underlineEntityList.size() == 1) {
            UnderlineEntity mEntity = underlineEntityList.get(0);
            if (mEntity.getType() == 1) {
                showDragLayoutWords(mEntity);
                return;
            } else if (mEntity.getType() == 4) {
                List<BibleLinkEntity> links = new BibleTextTools().getLink(mEntity.getmStr());
                if (links.size() == 1) {
                    showDragLayoutBible(links.get(0));
                    return;
                }
            }
        }
        int messageTextColor = ContextCompat.getColor(activity, !PersonPre.getDark() ? R.color.text_666_color_light : R.color.text_666_color_dark);
        BibleTextSSBClick mClick = new BibleTextSSBClick();
        BibleTextSSBTools mBack = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {
                return mClick.getWordText(messageTextColor, dialogDoubleBtn, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        showDragLayoutWords(entity);
                    }
                });
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity entity) {
                return null;
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity text) {
                return mClick.getLickClick(messageTextColor, dialogDoubleBtn, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        showDragLayoutBible(text);
                    }
                });
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                return null;
            }
        });
        SpannableStringBuilder builder = mBack.getImageDialogSSB(underlineEntityList, PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize(): PersonPre.getBibleSize(), messageTextColor);

        dialogDoubleBtn.setMessageStr(builder);

        dialogDoubleBtn.show();
    }

    /**
     * Builds the translation picker with buttons to add bibles, close, and return to the top, and
     * a horizontal list of downloaded translations.
     */
    private void initTransPop() {
        transPop = new PopupWindows(this);
        View transView = transPop.initPopupWindow(R.layout.pop_trans_choose_recycler);

        SkinManager.getInstance().injectSkin(transView);
        ((TextView)transView.findViewById(R.id.add_bible)).setText(R.string.add_bible_book);
        transView.findViewById(R.id.add_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the resource manager for result with request code 1008.
                ResourceManageActivity.startF(mContext, false, 0,1008);
                transPop.dismiss();
            }
        });
        transView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPop.dismiss();
            }
        });
        transView.findViewById(R.id.tv_back_top).setOnClickListener(v -> {
            plan_play_list.smoothScrollToPosition(0);
            transPop.dismiss();
        });
        popRecycler = transView.findViewById(R.id.trans_choose_list);
        popRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        transPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the picker after a translation change stops playback, since the rows
                // were rebuilt; with no change it resumes the engine matching the current row's
                // saved voice.
                if (!rePlay) {
                    if (isBibleChange) {
                        StarrySky.with().stopMusic();
                        mSpeechSynthesizer.stop();
                        playPlan.setSelected(false);
                        plan_read.setSelected(false);
                        planReadInfo.setVisibility(View.GONE);
                        playingPosition = -1;
                        if (singleAdapter != null) {
                            singleAdapter.notifyDataSetChanged();
                        }
                        if (contrastAdapter != null) {
                            contrastAdapter.notifyDataSetChanged();
                        }
                    }else{
                        hasPlayedIn = true;
                        VersesDto dto;
                        if (contrastAdapter == null) {
                            dto = singleAdapter.getItem(allPlayingPosition);
                        } else {
                            dto = contrastAdapter.getItem(allPlayingPosition);
                        }
                        if (TextUtils.isDigitsOnly(contrastVoice.get(dto.getHid()).split("%")[0])) {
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
     * Works out the chosen translations and their voices, keeping only downloaded ones, sets
     * bibleId to the first chosen one in download-list order, and sets up the picker adapter once.
     */
    private void initBibleBookData() {
        loadedList.clear();
        BibleTranslateDataTools  bibleTranslateDataTools = new BibleTranslateDataTools();
        loadedList = bibleTranslateDataTools.getDownList();
        contrasts = PersonPre.getReadThemeList2();
        // With nothing chosen it picks bible_cuv_simple when that is in the translation list, else
        // the first translation, or bible_cuv_simple when the list is empty, and saves that
        // choice.
        if (contrasts.size() == 0) {
            String bibleId = "bible_cuv_simple";
            List<BibleV2ItemDto> bibleV2ItemDtos = bibleTranslateDataTools.getTransList();
            if (bibleV2ItemDtos != null && !bibleV2ItemDtos.isEmpty()) {
                bibleId = bibleV2ItemDtos.get(0).getId();
                for (BibleV2ItemDto translation : bibleV2ItemDtos) {
                    if ("bible_cuv_simple".equals(translation.getId())) {
                        bibleId = "bible_cuv_simple";
                    }
                }
            }
            contrasts.add(bibleId);
            PersonPre.savReadThemeList2(contrasts);
        }
        contrastVoice = new HashMap<>();
        String contrastVoiceSpell = PersonPre.getContrastVoiceMap();
        if (!TextUtils.isEmpty(contrastVoiceSpell)) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            contrastVoice = gson.fromJson(contrastVoiceSpell, type);
        }
        boolean canDoText = false;
        boolean lineIsOver = false;
        // When the voice map and the download list differ in size, each downloaded translation
        // without an entry gets getTopVerseVoice plus "%75"; a translation with no voice gives
        // "null%75", which judgeVoiceCanPlay treats as unplayable.
        if (contrastVoice.size() != loadedList.size()) {
            lineIsOver = true;
        }
        // Only when more translations are chosen than downloaded is the choice reduced to the
        // downloaded ones found in the loop.
        if (contrasts.size() > loadedList.size()) {
            canDoText = true;
        }
        String newBibleId = "";
        Set<String> selectBible = new HashSet<>();
        for (BibleV2ItemDto bibleV2ItemDto : loadedList) {
            for (String contrast : contrasts) {
                if (bibleV2ItemDto.getId().equals(contrast)) {
                    if (TextUtils.isEmpty(newBibleId)) {
                        newBibleId = contrast;
                    }
                    selectBible.add(contrast);
                }
            }
            if (lineIsOver) {
                if (!contrastVoice.keySet().contains(bibleV2ItemDto.getId())) {
                    contrastVoice.put(bibleV2ItemDto.getId(), getTopVerseVoice(bibleV2ItemDto.getId()) + "%" + 75);
                }
            }

        }
        if (canDoText){
            contrasts.clear();
            contrasts = selectBible;
        }
        // If no chosen translation is downloaded, the reading bible becomes the only choice.
        if(TextUtils.isEmpty(newBibleId)){
            contrasts.clear();
            newBibleId = PersonPre.getReadingBibleId();
            contrasts.add(newBibleId);
            PersonPre.savReadThemeList(contrasts);
        }
        this.bibleId =newBibleId;
        // The adapter and its click listener are created once; later calls only refresh its data.
        if (editionSelectAdapter == null) {
            editionSelectAdapter = new EditionThemeSelectAdapter(popRecycler);
            editionSelectAdapter.setReadThemeList(contrasts);
            editionSelectAdapter.setContrastSelect(true);
            popRecycler.setAdapter(editionSelectAdapter);
            editionSelectAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    isBibleChange = true;
                    String newBibleId = "";
                    // Tapping a chosen translation removes it unless it is the last one; tapping
                    // another adds it. The new choice is saved, bibleId recomputed from
                    // download-list order and the rows rebuilt.
                    if (contrasts.contains(editionSelectAdapter.getItem(position).getId())) {
                        if (contrasts.size() == 1) {
                            return;
                        }
                        contrasts.remove(editionSelectAdapter.getItem(position).getId());
                    } else {
                        contrasts.add(editionSelectAdapter.getItem(position).getId());
                        newBibleId = editionSelectAdapter.getItem(position).getId();
                    }
                    PersonPre.savReadThemeList2(contrasts);
                    editionSelectAdapter.setReadThemeList(contrasts);
                    editionSelectAdapter.notifyItemChanged(position);

                    for (BibleV2ItemDto bibleV2ItemDto : loadedList) {
                        for (String contrast : contrasts) {
                            if (bibleV2ItemDto.getId().equals(contrast)) {
                                if (TextUtils.isEmpty(newBibleId)) {
                                    newBibleId = contrast;
                                }
                            }
                        }
                    }
                    bibleId = newBibleId;
                    initPageData();
                }
            });

        }
        editionSelectAdapter.setData(loadedList);
    }

    /**
     * Reads the Intent extras; day uses getIntExtra with default -1, matching the int both start
     * overloads put in.
     */
    private void initData() {
        body = getIntent().getStringExtra(bodyExtra);
        day = getIntent().getIntExtra(dayExtra,-1);
        planId = getIntent().getStringExtra(planIdExtra);
        isOver = getIntent().getBooleanExtra(overExtra,false);
        isComplete = getIntent().getBooleanExtra(completeExtra,false);
        isBold = PersonPre.isTextBold();
    }

    /**
     * Loads verse-voice descriptors from the cache file when a saved version exists; a missing
     * file or a parse failure resets the version to -1 and a bad file is deleted.
     */
    private void getAllVerseVoice() {
        if (PersonPre.getVerseVoiceListVersion() != -1) {
            File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);
            } else {
                String en = FileUtil.readTxtFile(file);
                try {
                    voiceAllList.clear();
                    voiceAllList.addAll(Arrays.asList(gson.fromJson(en, VerseVoiceDto[].class)));
                    Collections.sort(voiceAllList);
                    initVoice(voiceAllList);

                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }

            }
        }

        // Only an empty list triggers the network request; the reply is used and cached only when
        // its version is newer than the saved one.
        if (Tools.isNetworkAvailable(activity) && voiceAllList.isEmpty()) {
            UserHttpHelper.getInstace(this).audioVerseItem(-1, new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class,this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object message, VerseVoiceResponse response) {
                    if (response.getData() != null) {
                        if (response.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                            PersonPre.saveVerseVoiceListVersion(response.getData().getVersion());
                            if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {
                                DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                            }
                            FileUtil.saveLargeTxt(gson.toJson(response.getData().getItem()), "/verse_voice_data_save.json");
                            voiceAllList.clear();
                            voiceAllList.addAll(response.getData().getItem());
                            Collections.sort(voiceAllList);
                            initVoice(voiceAllList);
                        }
                    }

                }

                @Override
                public void onResultFail(Object message, VerseVoiceResponse response) {
                    super.onResultFail(message, response);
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
     * Indexes voices by aid, then builds the translation choice and the rows; this is the only
     * path in this class that builds the page on first load.
     */
    private void initVoice(List<VerseVoiceDto> data) {
        contrastVoiceData.clear();
        for (VerseVoiceDto versesDto : data) {
            contrastVoiceData.put(versesDto.getAid(),versesDto);
        }
        initBibleBookData();
        initPageData();
    }


    /**
     * Rebuilds all rows for the chosen translations: one row per translation per verse, grouped by
     * verse, with posiTposi and dataMap filled along the way, and picks the adapter by translation
     * count.
     */
    public void initPageData() {
        bookNames.clear();
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        readBible.setText(bibleReadDao.getBibleName(bibleId));
        bibleDataTools = new BibleDataTools(mContext,body,bibleId);
        readDtoList = bibleDataTools.doFbToPlan();
        posiTposi = new HashMap<>();
        dataMap.clear();
        context = "";
        versesDtos = new ArrayList<>();
        allPlayingPosition = 0;
        List<String> lines  = new ArrayList<>();
        songInfoList = new ArrayList<>();
        int indexB = 0;
        int indexV = 0;
        // With two translations and an entry for verses 1 and 2, rows run A1, B1, A2, B2 and
        // posiTposi maps rows 0 to 3 to entry 0; the next entry's rows map to 1.
        for(PlanReadDto dto: readDtoList){
            lines.clear();

            int bookId = dto.getBookId();
            int chapterId = dto.getChapterId();
            for (String contrast : contrasts){
                List<VersesDto> versesDtos = bibleReadDao.getVerseAndH(contrast,bookId,chapterId);
                Collections.sort(versesDtos);
                for(Integer verseId : dto.getVerseIds()){
                    // Verse ids count from 1 and index the sorted chapter list; ids outside the
                    // chapter are skipped for that translation.
                    if((verseId-1)>=0 && (verseId-1)< versesDtos.size() ){
                        VersesDto versesDto = versesDtos.get(verseId-1);
                        String key = versesDto.getBid()+"&"+versesDto.getCid()+"&"+versesDto.getId();
                        String goalKey = contrast+"&"+key;
                        // lines keeps each verse once, in the order first seen, so every verse
                        // makes one group however many translations contain it.
                        if(!lines.contains(key)){
                            lines.add(versesDto.getBid()+"&"+versesDto.getCid()+"&"+versesDto.getId());
                        }
                        dataMap.put(goalKey,versesDto);
                    }

                }

            }
            for (String line : lines){
                for (String contrast : contrasts){
                    String key = contrast+"&"+line;
                    VersesDto versesDto = dataMap.get(key);
                    if (versesDto == null) {
                        continue;
                    }
                    versesDtos.add(versesDto);
                    context += versesDto.getText();
                    Logger.d("test",gson.toJson(versesDto));
                    posiTposi.put(indexV,indexB);
                    indexV++;
                }
            }
            indexB++;
        }
        if (context.length()>5000){
            recite_bible.setVisibility(View.GONE);
        }else{
            recite_bible.setVisibility(View.VISIBLE);
        }

        contrastSum.clear();
        for (String bibleId : contrasts){
            if (bibleReadDao.getBibleSum(bibleId)==null){
                    continue;
            }
            contrastSum.put(bibleId,bibleReadDao.getBibleSum(bibleId));
        }
        // Several translations use the interleaved adapter and one uses the single adapter;
        // whichever is created sets the other to null, and the rest of the class tests
        // contrastAdapter for null to decide which list holds the rows.
        if (contrasts.size() >1) {

            if (contrastAdapter == null) {
                contrastAdapter = new PlanReadAdapter(plan_play_list);
                singleAdapter = null;
            }
            contrastAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    int viewId = childView.getId();
                    if (viewId == R.id.contrast_read) {
                        isPlayLoop = false;
                        isPlaySingle = true;
                        allPlayingPosition = position;
                        singlePosition = position;
                        imgPlay();
                    } else if (viewId == R.id.contrast_loop) {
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
            // In single mode the summary and font come from the chosen translation, which also
            // becomes the global AppConstants.AllBibleId until onDestroy puts the reading bible
            // back.
            for (String bibleId : contrasts){
                singleSumDto = bibleReadDao.getBibleSum(bibleId);
                typeface = BibleTTfTools.getTextTTf(bibleId);
            }
            if (singleAdapter == null) {
                singleAdapter = new PlanReadSingleAdapter(plan_play_list);
                contrastAdapter = null;
            }
            plan_play_list.setAdapter(singleAdapter);
            bibleDataTools = new BibleDataTools(mContext,body,bibleId);

            singleAdapter.setData(versesDtos);
            singleAdapter.notifyDataSetChanged();
            AppConstants.AllBibleId = bibleId;
        }

    }

    /**
     * Toggles one verse in the selection; a verse from another book or chapter first clears the
     * selection, so every entry shares one book and chapter.
     */
    private void setDataBase(String bibleId, int bookId, int chapterId, int verseId,int position) {
        if(selectChoose.size()>0){
            int oldBook = Integer.parseInt(selectChoose.get(0).split("&")[1]);
            int oldChapter =Integer.parseInt(selectChoose.get(0).split("&")[2]);
            if (oldBook!=bookId || oldChapter !=chapterId){
                selectChoose.clear();

                selectVerse.clear();
                selectPosiList.clear();
            }
        }
        if (!selectChoose.contains(getHighId(verseId, chapterId, bookId,bibleId))) {
            selectChoose.add(getHighId(verseId, chapterId, bookId,bibleId));
            selectVerse.add(verseId);
            selectPosiList.add(position);
        } else {
            selectChoose.remove(getHighId(verseId, chapterId, bookId,bibleId));
            // Deselecting rebuilds both lists without the position and the verse id; selectVerse
            // loses every equal verse id, including other translations' rows of that verse.
            List<Integer> cache = new ArrayList<>();
            for (Integer posi : selectPosiList){
                if (position!=posi){
                    cache.add(posi);
                }
            }
            selectPosiList.clear();
            selectPosiList = cache;
            List<Integer> cacheA = new ArrayList<>();

            for (Integer posi : selectVerse){
                if (posi!=verseId){
                    cacheA.add(posi);
                }
            }
            selectVerse = cacheA;

        }
        // The mark button reads clear when highLightDao reports the current selection as
        // highlighted, so the next tap removes highlights instead of adding them.
        if (highLightDao.hasData(selectChoose)){
            bibleMark.setText(getString(R.string.clear));
        }else{
            bibleMark.setText(getString(R.string.book_draw));
        }
        if (singleAdapter != null) {
            // Only the toggled row is redrawn here; showReadDoUi then refreshes the whole list.
            singleAdapter.notifyItemChanged(position);
        }
        if (contrastAdapter != null) {
            contrastAdapter.notifyItemChanged(position);
        }
    }

    private String getHighId(String verseId, String chapterId, String bookId,String bibleId) {
        return bibleId+"&"+bookId + "&" + chapterId + "&" + verseId;
    }
    /**
     * Builds the selection key bibleId&book&chapter&verse, for example bible_x&43&3&16; the string
     * overload gives the same form.
     */
    private String getHighId(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId+"&"+bookId + "&" + chapterId + "&" + verseId;
    }
    TextView reading_info;
    /**
     * Shows the contrast action bar when the selection spans several translations, otherwise the
     * full bar, and records that translation's name as readingName for labels and highlights.
     */
    public void showReadDoUi(){
        if(!selectChoose.isEmpty()){
            List<String> keys = new ArrayList<>();
            for (String select : selectChoose){
                if(!keys.contains(select.split("&")[0])){
                    keys.add(select.split("&")[0]);
                }
            }
            if(keys.size()>1){
                planReadDo.setVisibility(View.GONE);
                contrastReadDo.setVisibility(View.VISIBLE);
            }else{
                contrastReadDo.setVisibility(View.GONE);
                planReadDo.setVisibility(View.VISIBLE);
                readingName = bibleReadDao.getBibleName(keys.get(0));

            }
            if (singleAdapter!=null){
                singleAdapter.notifyDataSetChanged();
            }
            if (contrastAdapter!=null){
                contrastAdapter.notifyDataSetChanged();
            }
        }else{
            planReadDo.setVisibility(View.GONE);
            contrastReadDo.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the bottom sheet, hides it and clears the dictionary fragment.
     */
    private void onDragClose() {

        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        detailFragment.removeAll();

    }

    /**
     * Interleaved row for one translation's verse: book header at the start of each chapter, short
     * reference, play and loop buttons when a voice can play, and text with colours, links,
     * playing and highlight spans.
     */
    private class PlanReadAdapter extends BGARecyclerViewAdapter<VersesDto> {
        BibleTextTools bibleTextTools = new BibleTextTools();

        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_contrast);

        }

        /**
         * Only the read and loop buttons are handled by the listener set in initPageData; the
         * other child clicks are registered but ignored there.
         */
        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.setItemChildClickListener(R.id.contrast_read);
            helper.setItemChildClickListener(R.id.contrast_loop);
            helper.setItemChildClickListener(R.id.note_num);
            helper.setItemChildClickListener(R.id.idea_num);
            helper.setItemChildClickListener(R.id.card_draw);

        }
        BibleTextSSBTools mSBTool;
        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VersesDto model) {
            TextView top_title = helper.getTextView(R.id.top_title);
            TextView contrast_bible = helper.getTextView(R.id.contrast_bible);
            ImageView contrast_read = helper.getImageView(R.id.contrast_read);
            ImageView contrast_loop = helper.getImageView(R.id.contrast_loop);
            TextView contrast_title = helper.getTextView(R.id.contrast_title);
            TextView contrast_comment = helper.getTextView(R.id.contrast_comment);
            TextView contrast_text = helper.getTextView(R.id.contrast_text);
            LinearLayout all_back = (LinearLayout) helper.getView(R.id.all_back);
            FrameLayout bottom_show = (FrameLayout) helper.getView(R.id.bottom_show);
            TextView note_num = helper.getTextView(R.id.note_num);
            TextView idea_num = helper.getTextView(R.id.idea_num);
            LinearLayout cardDraw = helper.getView(R.id.card_draw);
            helper.getImageView(R.id.card_tick);
            helper.getTextView(R.id.draw_card);
            View read_notice =helper.getView(R.id.read_notice);
            // The last row shows the bottom block and keeps its note and idea views in
            // cacheNoteText and cacheIdeaText.
            if (position == getData().size() - 1) {
                bottom_show.setVisibility(View.VISIBLE);
                cacheIdeaText = idea_num;
                cacheNoteText = note_num;

            } else {
                bottom_show.setVisibility(View.GONE);
            }

            top_title.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ?
                    R.color.main_text_light : R.color.main_text_dark));
            top_title.setTextSize(PersonPre.getBibleSize() + 2);

            View top_line = helper.getView(R.id.top_line);
            // A header shows at row 0 and wherever book or chapter differs from the row above;
            // bookNames is indexed by book id minus 1.
            if (position == 0) {
                top_title.setVisibility(View.VISIBLE);
                top_title.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
            } else {
                VersesDto before = getItem(position - 1);
                if(before.getBid() == model.getBid() && before.getCid() == model.getCid()){
                    top_title.setVisibility(View.GONE);
                }else{
                    top_title.setVisibility(View.VISIBLE);
                    top_title.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
                }


            }
            read_notice.setBackgroundResource(!PersonPre.getDark() ? UIUtils.getResId(mContext,"button_main_"+PersonPre.getStyleColor()):
                    R.drawable.button_main_dark);
            if(contrastSum.containsKey(model.getHid())){
                String info = contrastSum.get(model.getHid()).getBibleMin() + " " + getChapter(model.getCid()) + ":" + model.getId();
                contrast_bible.setText(info);
            }
            // A divider marks the first row of each new verse group: in rows A1, B1, A2, B2 only
            // A2 has an id above 1 and above the previous row's id.
            final boolean hasLastVerse = (model.getId() > 1 && position > 0 && (model.getId() > getData().get(position - 1).getId()));
            if (hasLastVerse) {
                top_line.setBackgroundResource(!PersonPre.getDark() ? R.drawable.line_color_light : R.drawable.line_color_dark);
                top_line.setVisibility(View.VISIBLE);
            } else {
                top_line.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getComment())) {
                contrast_comment.setText(model.getComment());
                contrast_comment.setTextSize(PersonPre.getBibleSize());
                contrast_comment.setVisibility(View.VISIBLE);
            }else{
                contrast_comment.setVisibility(View.GONE);
            }
            // Empty text, text equal to "-" or no usable voice hides both play buttons and the
            // marker.
            if(TextUtils.isEmpty(model.getContent()) || model.getContent().equals("-")){
                contrast_loop.setVisibility(View.GONE);
                contrast_read .setVisibility(View.GONE);
                read_notice.setVisibility(View.INVISIBLE);
            }else if(!judgeVoiceCanPlay(model.getHid(),model.getCid(),model.getBid())){
                contrast_loop.setVisibility(View.GONE);
                contrast_read .setVisibility(View.GONE);
                read_notice.setVisibility(View.INVISIBLE);
                
            }else{
                contrast_read .setVisibility(View.VISIBLE);
                contrast_loop.setVisibility(View.VISIBLE);
                // The read and loop buttons and the marker reflect singlePosition, allPlayPosition
                // and loopPosition, so setting those and redrawing updates the icons.
                if(singlePosition == position || allPlayPosition == position){
                    contrast_read.setSelected(true);
                }else{
                    contrast_read.setSelected(false);
                }
                if(loopPosition == position){
                    contrast_loop.setSelected(true);
                }else{
                    contrast_loop.setSelected(false);
                }
                if(singlePosition == position || allPlayPosition == position || loopPosition == position){
                    read_notice.setVisibility(View.VISIBLE);
                }else{
                    read_notice.setVisibility(View.INVISIBLE);
                }
                contrast_read.setImageResource(!PersonPre.getDark() ? R.drawable.contrast_single_play_light: R.drawable.contrast_single_play_dark);
                contrast_loop.setImageResource(!PersonPre.getDark() ? R.drawable.contrast_loop_play_light: R.drawable.contrast_loop_play_dark);
            }

            Typeface typeface = BibleTTfTools.getTextTTf(model.getHid());

            if (typeface != null) {
                contrast_text.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                contrast_comment.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                contrast_title.setTypeface(typeface, Typeface.BOLD);
            } else {
                contrast_text.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                contrast_comment.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                contrast_title.setTypeface(Typeface.DEFAULT_BOLD);
            }
            contrast_text.setLineSpacing((float) DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);
            int textColor;
            int titleColor;
            int comment;
            // Translations with their own colour setting use it, others the global colours; a
            // selected row uses the selected variant for text, comment and title.
            if(contrastColor.containsKey(model.getHid())){
                if(selectChoose.contains(getVerseGoalId(model))){
                    textColor = getContrastSelectColor(model.getHid());
                    comment = getContrastSelectColor(model.getHid());
                    titleColor = getContrastSelectColor(model.getHid());
                }else{
                    textColor = getContrastTextColor(model.getHid());
                    comment = getContrastTextColor(model.getHid());
                    titleColor =  getContrastTextColor(model.getHid());
                }

            }else{
                if(selectChoose.contains(getVerseGoalId(model))){
                    textColor = getSelectColor() ;
                    comment=getSelectColor();
                    titleColor=getSelectColor();
                }else{
                    textColor = getTextColor() ;
                    comment = getTextColor();
                    titleColor =getTextColor();
                }
            }

            BibleTextSSBClick mSSBClick = new BibleTextSSBClick();

            BaseBibleActivity baseBibleActivity = activity;
            // Each click span closes the bottom sheet or sets AppConstants.AllBibleId to this
            // row's translation before opening a dialog or lookup; a body tap selects the row
            // through doItemTextClick.
            BibleTextSSBTools.TextClickFactory factory = new BibleTextSSBTools.TextClickFactory() {

                @Override
                public ClickableSpan getImageClick(UnderlineEntity entity) {
                    return mSSBClick.getTextImage(textColor, new OnSSBClick() {
                        @Override
                        public void onClick() {

                            AppConstants.AllBibleId = model.getHid();
                            onDragClose();
                            showBibleDialog(entity);
                        }
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity text) {

                    return mSSBClick.getLickClick(titleColor, new OnSSBClick() {
                        @Override
                        public void onClick() {

                            showDragLayoutBible(text);
                        }
                    });

                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return mSSBClick.getBodyText(textColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            onDragClose();
                            doItemTextClick(position);
                        }
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {
                    return mSSBClick.getWordText(textColor, new OnSSBClick() {
                        @Override
                        public void onClick() {

                            AppConstants.AllBibleId = model.getHid();
                            showDragLayoutWords(entity);
                        }
                    });
                }
            };
            mSBTool = new BibleTextSSBTools(baseBibleActivity, factory);
            // The title line holds the verse title and any cross-reference links; raw link text is
            // appended when it parses into no links.
            if (TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getLinks())) {
                contrast_title.setVisibility(View.GONE);
            } else {
                contrast_title.setText("");
                if (!TextUtils.isEmpty(model.getTitle())) {
                    String numS = model.getBn() + " " + model.getCid() + ":" + model.getId();
                    List<UnderlineEntity> underlines = bibleTextTools.getUnderline(model.getTitle());
                    SpannableStringBuilder titleString = mSBTool.getBodySSB(underlines,
                            numS, PersonPre.getBibleSize() + 2, textColor);
                    titleString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contrast_title.setText(titleString);
                }
                contrast_title.setTextSize(PersonPre.getBibleSize() + 2);

                if (!TextUtils.isEmpty(model.getLinks())) {
                    List<BibleLinkEntity> entities = bibleTextTools.getLink(model.getLinks());
                    SpannableStringBuilder titleString = mSBTool.getTitleLink(entities, PersonPre.getBibleSize());
                    if (entities.isEmpty()) {
                        contrast_title.append(model.getLinks());
                    } else {
                        contrast_title.append(titleString);
                    }
                }
                contrast_title.setVisibility(View.VISIBLE);
                contrast_title.setMovementMethod(LinkMovementMethod.getInstance());
            }
            contrast_text.setTextSize(PersonPre.getBibleSize() );
            contrast_text.setTextColor(textColor);
            contrast_comment.setTextColor(comment);
            contrast_title.setTextColor(titleColor);
            String text =getAESText(model.getContent(), model.getHid());
            List<UnderlineEntity> underlineEntityList = bibleTextTools.getUnderline(text);

            int textSize = (PersonPre.getBibleSize() );

            String numS = model.getBn() + " " + model.getCid() + ":" + model.getId();

            SpannableStringBuilder spannableString = mSBTool.getBodySSB(underlineEntityList, numS, textSize, textColor);
            // The playing row gets the selected colour over all its text.
            if (playingPosition == position) {
                int setColor = getSelectColor();
                spannableString.setSpan(new ForegroundColorSpan(setColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String goalKey = getHighId(model.getId(), model.getCid(), model.getBid(), model.getHid());
            // Highlights are looked up by the key without a user prefix and drawn as a background
            // colour over the whole verse.
            if (highLightDao.hasData(goalKey)) {
                int color = getDrawColor();
                spannableString.setSpan(new BackgroundColorSpan(color), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contrast_text.setText(spannableString);
            contrast_text.setMovementMethod(LinkMovementMethod.getInstance());


        }
    }

    /**
     * Dark mode uses a fixed highlight colour; light mode uses the user's chosen one.
     */
    private int getDrawColor() {
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    /**
     * Chapter 0 shows the introduction label; other chapters use the chapter_name format.
     * getChapter below returns the bare number instead.
     */
    public String changeChapter(int chapterId) {
        String chapter;
        if(chapterId==0){
            chapter = getString(R.string.introduce);
        }else{
            chapter = getString(R.string.chapter_name, chapterId);
        }
        return chapter;
    }
    private String getChapter(int chapterId) {
        String chapter;
        if(chapterId==0){
            chapter = getString(R.string.introduce);
        }else{
            chapter = String.valueOf(chapterId);
        }
        return chapter;
    }

    /**
     * Single-translation row; the verse comes from bibleReadDao with its title, links and word
     * spans, drawn with a verse number and a hanging indent.
     */
    private class PlanReadSingleAdapter extends BGARecyclerViewAdapter<VersesDto> {
        public PlanReadSingleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VersesDto dto) {
            LinearLayout.LayoutParams itemTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemTitle.leftMargin = DensityUtil.dip2px((PersonPre.getLeftRightSpace() + 10));
            itemTitle.rightMargin = DensityUtil.dip2px((PersonPre.getLeftRightSpace() + 10));
            itemTitle.topMargin =DensityUtil.dip2px(5);
            TextView read_title = helper.getTextView(R.id.read_title);
            TextView read_main_text = helper.getTextView(R.id.read_main_text);
            View bottom_show = helper.getView(R.id.bottom_show);
            read_title.setLayoutParams(itemTitle);
            int bibleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize():PersonPre.getBibleSize();
            // Loads the whole chapter for every bound row and reads entry verse id minus 1, so the
            // row's verse id must lie inside that chapter.
            final List<BibleReadEntity> dataS = bibleReadDao.getBibleReadChatEntity(bibleId, dto.getBid(), dto.getCid());
            if(position==getData().size()-1){
                bottom_show.setVisibility(View.VISIBLE);
            }else{
                bottom_show.setVisibility(View.GONE);
            }
            read_title.setTextSize(bibleSize + 2);
            read_title.setTextColor(getTextColor());
            read_title.setText(String.format("%s %s", bookNames.get(dto.getBid() - 1), String.valueOf(dto.getCid())));
            TextView voice_text = helper.getTextView(R.id.voice_text);
            if (position == 0) {
                read_title.setVisibility(View.VISIBLE);
            } else {
                VersesDto before = getItem(position - 1);
                if (before.getBid() == dto.getBid() && before.getCid() == dto.getCid()) {
                    read_title.setVisibility(View.GONE);
                } else {
                    read_title.setVisibility(View.VISIBLE);
                }
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
            BibleUiTools mBibleUitools = new BibleUiTools(activity,PersonPre.getReadingBibleId());
            // A tap toggles the verse in the selection and shows the action bar; a long press does
            // so and opens the search view only when press-to-search is on.
            mBibleUitools.setBibleClick(new BibleUiTools.BibleClickListener() {
                @Override
                public void onBodyClick(BibleReadEntity entity, String verseId) {
                    selectPosition = position;
                    int bookId = Integer.parseInt(entity.getBid());
                    int chapterId = Integer.parseInt(entity.getCid());
                    int verseId1 = Integer.parseInt(entity.getVid());
                    setDataBase(bibleId, bookId, chapterId, verseId1,position);
                    showReadDoUi();
                    onDragClose();
                }

                @Override
                public void onBodyLongClick(BibleReadEntity entity, String verseId) {
                    if (PersonPre.getPressToSearch()) {
                        selectPosition = position;
                        int bookId = Integer.parseInt(entity.getBid());
                        int chapterId = Integer.parseInt(entity.getCid());
                        int verseId1 = Integer.parseInt(entity.getVid());
                        setDataBase(bibleId,bookId, chapterId, verseId1,position);
                        showSearchView();
                    }
                }

                @Override
                public void onLinkClick(BibleLinkEntity linkEntity) {
                    showDragLayoutBible(linkEntity);

                }

                @Override
                public void onLinkWordsClick(UnderlineEntity un) {
                    showDragLayoutWords(un);

                }
            });

            voice_text.setTextColor(getTextColor());
            voice_text.setTextSize(bibleSize );
            // The translation's font is applied only for languages JudgeUtils.isInLanguage
            // accepts; otherwise the default face is used, bold when the user chose bold text.
            if (typeface != null&&JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
                voice_text.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);

            } else {
                voice_text.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            voice_text.setLineSpacing((float) DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);
            int verseId = dto.getId();
            BibleReadEntity readBean = dataS.get(verseId - 1);

            voice_text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (PersonPre.getPressToSearch()) {


                    }
                    return true;

                }
            });
            List<NewBibleTextEntity> mBean = Tools.getJson2ArrayList(readBean.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // The verse reads as taken when selected or playing; both give it the selected colour.
            boolean hasTake = selectChoose.contains(getHighId(""+verseId, ""+readBean.getCid(), ""+readBean.getBid(), bibleId));

            if (playingPosition == position) {
                hasTake = true;
            }
            String idText = dto.getId() + "";
            // The number is followed by padding from verseId() that is painted transparent, so
            // verse 7 becomes "7" plus "6 " and occupies the width of two digits.
            String text = idText + verseId(dto.getId(),idText.length());

            SpannableStringBuilder mBuilder = new SpannableStringBuilder();
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize(): PersonPre.getVerseIdSize(), true),
                    0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), idText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBibleUitools.setReadId(bibleId);
            SpannableStringBuilder mBuilderB = mBibleUitools.getTextBuiledrOnlyText(readBean, mBean);
            if (TextUtils.isEmpty(dto.getTitle())) {
                read_main_text.setText("");
                read_main_text.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder mBuilderA = mBibleUitools.getTextBuiledrOnlyTitle(readBean, mBean);
                read_main_text.setVisibility(View.VISIBLE);
                read_main_text.setText(mBuilderA);
                read_main_text.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (hasTake) {
                mBuilderB.setSpan(new ForegroundColorSpan(getSelectColor()), 0,
                        mBuilderB.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            mBuilder.append(spannableString);
            mBuilder.append(mBuilderB);
            // The hanging indent is the width of "66 ", or "666 " for verses above 99, measured
            // with judgeText's size and font so wrapped lines start after the number.
            mBuilder.setSpan(new LeadingMarginSpan.Standard(0, (int) judgeText.getPaint().measureText(verseId > 99 ? "666 ":"66 ")), 0, mBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);



            voice_text.setText(mBuilder);
            voice_text.setMovementMethod(LinkMovementMethod.getInstance());


        }
    }
    /**
     * With length under 100, verse ids below 10 get "6 " and larger ids a single space; the caller
     * makes the padding transparent.
     */
    private String verseId(int verseId, int length) {
        String text = " ";
        if(length<100){
            if (verseId < 10) {
                text = "6 ";
            }
        }else{
            if (verseId < 10) {
                text = "66 ";
            } else if (verseId < 100) {
                text = "6 ";
            }
        }
        return text;
    }
    /**
     * Selects the contrast row at position using its own translation id, then shows the action bar
     * and closes the bottom sheet.
     */
    private void doItemTextClick(int position) {
        selectPosition  =position;
        int bookId = contrastAdapter.getItem(position).getBid();
        int chapterId = contrastAdapter.getItem(position).getCid();
        int verseId = contrastAdapter.getItem(position).getId();
        setDataBase(contrastAdapter.getItem(position).getHid(),bookId, chapterId, verseId,position);
        showReadDoUi();
        onDragClose();
    }

    /**
     * Whether a row can be played: a translation without a contrastVoice entry cannot; a speech
     * engine voice needs a working engine and, outside supported languages, a chapter other than
     * 0; a recorded voice needs its descriptor, summary support for chapter 0, and a book outside
     * getNbooks.
     */
    public boolean judgeVoiceCanPlay(String bibleId, int chapter, int bid) {
        if (!contrastVoice.containsKey(bibleId)) {
            return false;
        } else {
            String spell = contrastVoice.get(bibleId);
            if (TextUtils.isDigitsOnly(spell.split("%")[0])) {

                if(!AiSpeakPlanUtil.aiCanUse()){
                    return false;
                }else{
                    if (JudgeUtils.isInLanguage(contrastSum.get(bibleId).getLanguage())) {

                        return true;
                    }else{
                        return chapter != 0;
                    }
                }
            } else {
                VerseVoiceDto dto = contrastVoiceData.get(spell.split("%")[0]);
                if (dto == null) {
                    return false;
                }

                if (dto.getHasSummary() == 0 && chapter == 0) {
                    return false;
                }

                return !dto.getNbooks().contains(bid);
            }
        }
    }
    /**
     * Decrypts text when bibleReadDao marks the class-level bibleId as encrypted; both overloads
     * finish with TextChangeUtils.changeGodText.
     */
    private String getAESText(String text) {

        if(bibleReadDao.isNc(bibleId)){
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }
        return  TextChangeUtils.changeGodText(text);
    }

    /**
     * Decrypts only when this translation's summary has encrypt equal to 1; ids without a summary
     * are treated as plain text.
     */
    private String getAESText(String text,String id) {

        return  contrastSum.containsKey(id)? (contrastSum.get(id).getEncrypt()==1 ? TextChangeUtils.changeGodText(AESCBC128Util.decode(text)):TextChangeUtils.changeGodText(text)):TextChangeUtils.changeGodText(text);
    }


    /**
     * Same key form as getHighId and dataMap, so a row can be checked against selectChoose
     * directly.
     */
    public String getVerseGoalId(VersesDto dto){
        return dto.getHid()+"&"+dto.getBid()+"&"+dto.getCid()+"&"+dto.getId();
    }

    /**
     * A setting like "12_34" gives 34 as the selected colour and getContrastTextColor gives 12; a
     * plain index like "2" reads entry 2 of the NumSetUtils arrays.
     */
    private int getContrastSelectColor(String hid) {
        String textColor = contrastColor.get(hid);
        if(textColor.contains("_")){
            return Integer.parseInt(textColor.split("_")[1]);
        }else{
            return NumSetUtils.contrastSelectTextColor()[Integer.parseInt(textColor)];
        }

    }

    private int getContrastTextColor(String hid) {
        String textColor = contrastColor.get(hid);
        if(textColor.contains("_")){
            return Integer.parseInt(textColor.split("_")[0]);
        }else{
            return NumSetUtils.contrastTextColor()[Integer.parseInt(textColor)];
        }

    }

    /**
     * Dark mode uses fixed resource colours; light mode uses the user's saved selected and text
     * colours.
     */
    private int getSelectColor() {
        return PersonPre.getDark()?ContextCompat.getColor(this,R.color.select_white):PersonPre.getBibleSelectColor();
    }

    private int getTextColor() {
        return  PersonPre.getDark()?ContextCompat.getColor(this,R.color.low_white):PersonPre.getBibleTextColor();
    }
    /**
     * Default voice for a translation: its first recorded voice, or "3" for the speech engine when
     * it has none and its language is supported, or null, which the caller turns into an
     * unplayable "null%75" entry.
     */
    public String getTopVerseVoice(String bibleId) {
        List<VerseVoiceDto> versesDtos = getBibleVoice(bibleId);
        if (versesDtos.isEmpty()) {
            if(!contrastSum.containsKey(bibleId)){
                return null;
            }else if(!JudgeUtils.isInLanguage(contrastSum.get(bibleId).getLanguage())){
                return null;
            }else{
                return "3";
            }

        } else {
            return versesDtos.get(0).getAid();
        }
    }
    /**
     * Voices for one translation, sorted; bible_cuvs_simple also receives the voices filed under
     * bible_cuv_simple.
     */
    public List<VerseVoiceDto> getBibleVoice(String id) {
        List<VerseVoiceDto> data = new ArrayList<>();
        for (VerseVoiceDto dto : voiceAllList) {
            if (dto.getTid().equals(id)) {
                data.add(dto);
            }else if("bible_cuvs_simple".equals(id)){
                if (dto.getTid().equals("bible_cuv_simple")) {
                    data.add(dto);
                }
            }
        }
        Collections.sort(data);
        return data;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1008 ==requestCode){
            if (resultCode== 2028){
                TextUtils.isEmpty(data.getStringExtra("extra_book"));
            }
        }
    }
}
