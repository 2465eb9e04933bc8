/*
 * Shows one day of a group reading topic and lets the user read, select and listen to its
 * passages. The plan body is parsed into chapter entries, each drawn as a RecyclerView row holding
 * one TextView per verse. Tapping verses fills a selection that drives copy, highlight, label,
 * note, share, recite, search and idea actions. Playback uses either recorded verse audio through
 * StarrySky or device text-to-speech through AiSpeakPlanUtil, and both highlight and follow the
 * current verse. Scroll and read progress are saved per plan and day, and a check-in is posted
 * when the day is finished. In initWidget, initSpeaker, initReadSet and initPop must run before
 * anything that speaks, fills the voice popup or changes speed.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.BibleAudioTools;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.audio.SongInfoDataTools;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.bibletools.BibleDataTools;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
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
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.catalog.TransChooseAdapter;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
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
import com.calmenia.biblevip.utils.OfflineResource;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_read_plan)
public class StartReadTodayThemeActivity extends BaseBibleActivity {

    /**
     * Set to this in initWidget so that anonymous listeners and the adapter can pass the activity
     * itself to BibleUiTools and to the catalog screens.
     */
    BaseBibleActivity baseBibleActivity;
    @ViewInject(R.id.read_tri)
    ImageView readTri;
    @ViewInject(R.id.plan_play_list)
    RecyclerView planPlayList;
    @ViewInject(R.id.all_back)
    FrameLayout allBack;
    @ViewInject(R.id.plan_read_do)
    LinearLayout planReadDo;
    @ViewInject(R.id.plan_read_info)
    LinearLayout planReadInfo;
    @ViewInject(R.id.play_plan)
    ImageView playPlan;
    @ViewInject(R.id.reading_info)
    TextView readingInfo;
    @ViewInject(R.id.read_bible)
    TextView readBible;
    @ViewInject(R.id.recite_bible)
    TextView reciteBible;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.complete_container)
    FrameLayout completeContainer;
    @ViewInject(R.id.bible_info)
    TextView bible_info;


    @ViewInject(R.id.search_view_show)
    FrameLayout searchView;
    @ViewInject(R.id.complete_button)
    TextView completeButton;
    @ViewInject(R.id.plan_read)
    ImageView planRead;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;

    @ViewInject(R.id.search_type)
    TextView searchType;


    @ViewInject(R.id.bible_mark)
    TextView bibleMark;
    @ViewInject(R.id.bible_read)
    TextView bibleRead;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    /**
     * The last utterance id reported by the TTS onStart callback. It is handed to pause() whenever
     * speech is paused for a voice switch, a speed change, the settings popup or the play button.
     */
    private String cacheId;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;

    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    private String bibleId;//阅读中圣经id。
    private JudgeUtils judgeUtils;


    /**
     * Set when the drag sheet title opens a catalog screen. onActivityResult handles request 1034
     * only while this is true, and resets it first, so a 1034 result from elsewhere is ignored.
     */
    boolean isDragLayoutClick;

    DictionaryFragment detailFragment;
    /**
     * Recreated each time showDragLayoutBible runs. The "show all" button expands it and reads its
     * title back.
     */
    BibleLinkAdapter drag_adapter;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;
    /**
     * Plays recorded verse audio by song id or playlist and applies speed. Used whenever the
     * selected voice is not the TTS entry.
     */
    BibleAudioTools audioTools;
    /**
     * Built in upAdapterData from the plan body and the current bible id. It turns the body into
     * row entries and supplies both the song list and the TTS bag.
     */
    BibleDataTools bibleDataTools;
    private BibleBeatsDao bibleBeatsDao;
    private HighLightDao highLightDao;
    /**
     * True when checkReadTextD5000 reports the plan text as too large to recite. The whole-plan
     * recite button stays hidden while it is set.
     */
    boolean isMaxNum;
    /**
     * An off-screen TextView sized like verse numbers. The adapter uses its paint only to measure
     * the hanging indent width, so its size and typeface must match the real verse numbers.
     */
    private TextView judgeText;
    /**
     * Height passed to the voice popup. In landscape it is 3/5 of the short screen side and in
     * portrait 3/4 of the long side, with integer division first. For 1080×2340 that gives
     * 1080/5*3 = 648 or 2340/4*3 = 1755.
     */
    private int totalHeight;
    private PopupWindows transPop;
    private List<String> verseChoose;
    private VoiceChangePopupWindows voiceChangePopupWindows;
    private OnPlayerEventListener onPlayerEventListener;

    /**
     * Drops the open voice popup and recomputes the popup height for the new orientation. The
     * speed popup is rebuilt so it is laid out for the new size; its listeners are attached again
     * inside initPop.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        voiceChangePopupWindows.dismiss();
        ori = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        initPop();

    }

    /**
     * Saves the five values that initWidget needs to rebuild the screen. Each is stored as a
     * Serializable boxed value.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bodyExtra", body);
        outState.putSerializable("gid", gid);
        outState.putSerializable("tid", planId);
        outState.putSerializable("day", day);
        outState.putSerializable("Checkin", Checkin);
    }

    /**
     * Puts the restored values back into dataM under the keys initWidget reads. The day goes in as
     * "TopicDay", not "day". Then initWidget runs again. The casts unbox Long and Integer values,
     * so all five keys must have been saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        body = (String) savedInstanceState.getSerializable("bodyExtra");
        gid = (long) savedInstanceState.getSerializable("gid");
        planId = (String) savedInstanceState.getSerializable("tid");
        day = (long) savedInstanceState.getSerializable("day");
        Checkin = (int) savedInstanceState.getSerializable("Checkin");
        dataM.putData("bodyExtra", body);
        dataM.putData("gid", gid);
        dataM.putData("tid", planId);
        dataM.putData("TopicDay", day);
        dataM.putData("Checkin", Checkin);
        initWidget(savedInstanceState);
    }

    /**
     * The group id sent with the check-in. If it is missing from dataM, initWidget stops early.
     */
    private long gid;
    /**
     * planId + "_" + day forms the key for every per-day preference: read position, scroll
     * distance, history offset and history position.
     */
    private String planId;
    private long day;

    private BibleReadDao bibleReadDao;
    private Gson gson;
    /**
     * Short book names for the current bible, indexed by bookId - 1. The TTS
     * onStart callback uses them for the "book chapter:verse" caption.
     */
    List<String> booksNameMin;
    private List<PlanReadDto> planReadDtoList;
    /**
     * Holds the same keys as selectList. It is emptied only by clearChoose and not when
     * setInSelect moves the selection to another row. readPlan and readPlanWord fall back to it
     * for the start verse when selectList is empty.
     */
    private Set<String> selectChoose;
    /**
     * Keys are "position_verse_index", where position is the adapter row, verse is the verse
     * number and index is the verse's slot in the row. Values are the decoded verse text. All keys
     * share one row position, enforced by setInSelect.
     */
    private Map<String, String> selectList;//记录所选数据。
    private Typeface typeface;//记录所选字体。
    /**
     * Read once from preferences. Every verse TextView uses it to choose the bold or normal style.
     */
    private boolean isBold;
    private ReadSpeedPopWindows speedPop;
    private AiSpeakPlanUtil mSpeechSynthesizer = null;
    private BibleSumDto bibleSumDto;
    private PlanSaveDao planSaveDao;
    private String body;
    /**
     * True when nobody is logged in or the day was already checked in. While set, read progress is
     * neither restored nor saved and the complete button does nothing.
     */
    private boolean isComplete = false;
    private boolean isOver = false;
    private UserDto userDto;
    private List<String> bookNames = new ArrayList<>();
    /**
     * "readPosition_verse" of the verse being spoken or played. The adapter colours the verse
     * whose readKey equals it, and scrollToLocal does nothing while it is empty.
     */
    private String readingId = "";

    /**
     * TTS utterances for the current speech run. Ids hold parts separated by "_", and onStart
     * parses the first three as row position, verse and index. onDone compares against the last
     * bag entry to detect the end of a run.
     */
    private List<SpeechSynthesizeBag> readBag = new ArrayList<>();
    private CustomDialogFragment customDialogFragment;
    /**
     * True when no playback session is active. The play button starts a new run from the first
     * visible row when this is set and resumes otherwise. playReadBag clears it.
     */
    private boolean isStop = true;

    private PlanReadAdapter planReadAdapter;
    /**
     * True while the list is being dragged or is settling. Auto-scroll to the current verse is
     * skipped then so it does not fight the user.
     */
    private boolean isMoving = false;
    /**
     * True while only the selected verses are being read. At the end of a TTS run this makes
     * onDone loop or stop instead of moving to the next row, and a settled scroll does not restart
     * playback.
     */
    private boolean isSelectRead = false;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Sum of all vertical scroll deltas. It is saved in onDestroy and reloaded before the first
     * layout.
     */
    private int allScrolled = 0;
    /**
     * The furthest row counted as read, or -1 when none. It is raised to the last visible row
     * minus one while scrolling or playing, and set to the final row when the list hits bottom. It
     * is saved on back.
     */
    private int hasReaded = -1;
    private boolean hasSum = false;
    /**
     * Value 1 marks the day as already checked in, which sets isComplete in initWidget.
     */
    private int Checkin;
    private boolean isNc = false;//是否加密
    /**
     * Set once this screen starts playback. The StarrySky start and pause callbacks update the
     * buttons only then, and onDestroy stops and releases the engines only then.
     */
    private boolean hasPlayedIn = false;
    /**
     * True when recorded audio or TTS was already playing when the screen opened. Player and TTS
     * callbacks then ignore events, and the play buttons first ask to stop the other playback.
     */
    private boolean hasPlayOut = false;


    /**
     * Default speeds, overwritten in initWidget by the saved plan speeds. aiSpeed drives TTS and
     * psSpeed drives recorded audio. NumSetUtils turns them into a rate and a label.
     */
    private int aiSpeed = 75;
    private int psSpeed = 75;//阅读速度
    private boolean isDialogPause = false;//弹窗是否暂停。
    /**
     * Set by the speed popup. When the voice popup is completed or dismissed, it makes the new
     * speed apply instead of simply resuming.
     */
    private boolean hasChangeSpeed = false;
    /**
     * True while the speed popup stands in for the voice popup. The voice popup's dismiss listener
     * then skips its resume logic, and the speed popup's own dismiss reopens the voice popup.
     */
    private boolean isShowSpeed = false;
    /**
     * The index part of the last spoken utterance id. It is reset to -1 when a recorded voice is
     * chosen.
     */
    private int cacheReadP = -1;
    /**
     * readingId saved when recorded audio is paused. Resuming restores it so the same verse is
     * highlighted again.
     */
    private String cacheReadId = "";
    /**
     * Verse numbers of the current selection, toggled by setInSelect. Used to build highlight and
     * label ids and to decide whether the mark button says clear or draw.
     */
    private List<Integer> selectVerse = new ArrayList<>();
    int lastP = 0;

    /**
     * Builds the screen in a fixed order. Helpers and preference values come first. Then the plan
     * extras are read, then the speaker, then the adapter with the parsed plan. After that come
     * the scroll logic, the voice and speed popups, the translation popup, then the voice list,
     * and finally the StarrySky listener and the drag sheet.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        baseBibleActivity = this;
        // Start time for completePlan, which reports the whole seconds since this moment as
        // reading time.
        openTime = System.currentTimeMillis();
        audioTools = new BibleAudioTools();
        completeButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : R.color.read_main_red));
        gson = new Gson();
        planSaveDao = new PlanSaveDao();
        highLightDao = new HighLightDao();
        bibleId = PersonPre.getReadingPlanBibleId();
        judgeUtils = new JudgeUtils(this);
        bibleReadDao = new BibleReadDao();
        bibleBeatsDao = new BibleBeatsDao();
        // These per-bible flags must be refreshed whenever bibleId changes. initBibleList and
        // initTransData repeat these three calls.
        hasSum = bibleReadDao.hasSum(bibleId);
        isNc = bibleReadDao.isNc(bibleId);
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        planReadDtoList = new ArrayList<>();
        songInfoList = new ArrayList<>();
        selectChoose = new HashSet<>();
        isBold = PersonPre.isTextBold();
        aiSpeed = PersonPre.getPlanAiSpeed();
        psSpeed = PersonPre.getPlanPsSpeed();
        songInfoDataTools = new SongInfoDataTools(this);
        verseChoose = new ArrayList<>();
        judgeText = new TextView(this);
        // The measuring TextView gets the verse-number size, easy-mode or normal, so the indent
        // measured in the adapter matches the drawn numbers.
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        initTypeface();
        if (typeface != null) {
            judgeText.setTypeface(typeface);
        }
        // Without a Long gid the cast throws and setup stops here. The adapter, popups and
        // listeners are then never created.
        try {
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        body = (String) dataM.getData("bodyExtra");
        planId = (String) dataM.getData("tid");
        // The day is read under "TopicDay", the key onRestoreInstanceState also writes back.
        day = (long) dataM.getData("TopicDay");
        Checkin = (int) dataM.getData("Checkin");
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        initSpeaker();

        readTri.setImageResource(PersonPre.getDark() ? R.drawable.lower_triangle_dark : R.drawable.lower_triangle_light);
        // 按节号排序
        selectList = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int r = Integer.parseInt(o1.split("_")[0]) - Integer.parseInt(o2.split("_")[0]);
                return r != 0 ? r : Integer.parseInt(o1.split("_")[1]) - Integer.parseInt(o2.split("_")[1]);
            }

        });
        searchType.setText(PersonPre.getSearchEngine());
        // Captured before this screen plays anything, so it reflects outside playback only.
        hasPlayOut = StarrySky.with().isPlaying();
        isOver = false;
        isComplete = false;
        // A logged-out user or an already checked-in day counts as complete. The saved read
        // position is then not loaded.
        if (TextUtils.isEmpty(PersonPre.getUserID()) || Checkin == 1) {
            isComplete = true;
        }
        if (!isComplete) {
            // Restores how far the user had read on this plan day, or the stored default when
            // nothing was saved.
            hasReaded = PersonPre.getPlanReadPosition(planId + "_" + day);
        }
        linearLayoutManager = new LinearLayoutManager(this);
        planPlayList.setLayoutManager(linearLayoutManager);
        planReadAdapter = new PlanReadAdapter(planPlayList);
        planPlayList.setAdapter(planReadAdapter);
        // readBible shows the translation name and opens the translation popup through the
        // read_bible case of onClick.
        readBible.setText(bibleReadDao.getBibleName(bibleId));

        // bookNames is indexed by bookId - 1 when row titles are drawn, so it must list every book
        // of the current bible in order.
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        // A failed parse is only logged, and the list then stays empty.
        try {
            upAdapterData(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            completeContainer.setVisibility(View.GONE);
        }
        // initReadSet must create voiceChangePopupWindows before initTransPop and
        // getAllVerseVoice. Both can reach getThisBibleData, which fills that popup.
        initVer();
        initReadSet();
        initPop();
        initTransPop();
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        // A second check that also catches TTS already speaking, not only StarrySky. Exceptions
        // from either query are logged and ignored.
        try {
            if (StarrySky.with().isPlaying() || AiSpeakUtil.getInstance().isSpeaking()) {
                hasPlayOut = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initIdeaPop();
        getAllVerseVoice();
        // Registered under a tag string so onDestroy can remove exactly this listener.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {

            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                if (hasPlayOut) {
                    return;
                }
                if (songInfo == null) {
                    return;
                }
                // Player callbacks may come from another thread, and everything below touches
                // views or adapter state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (planReadAdapter.getData() == null) {
                            return;
                        }
                        if (planReadAdapter != null && readingPosition == planReadAdapter.getData().size() - 1) {
                            if (planReadAdapter.getItem(readingPosition).getVerseIds() != null && !planReadAdapter.getItem(readingPosition).getVerseIds().isEmpty() && songInfo.getSongId().equals(planReadAdapter.getItem(readingPosition).getReadPosition() + "_" + planReadAdapter.getItem(readingPosition).getVerseIds().get(planReadAdapter.getItem(readingPosition).getVerseIds().size() - 1))) {
                                if (completeContainer.getVisibility() == View.GONE) {
                                    completeContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        readingId = songInfo.getSongId();
                        int verseIndex = songInfo.getPlayCount();
                        int rowPosition = songInfo.getFavorites();
                        scrollToLocal(rowPosition, verseIndex);
                        // When playback moves to a new row, only the row before it and the new row
                        // are refreshed. This clears the old highlight when play advances one row
                        // at a time. Example: 2 → 3 refreshes rows 2 and 3.
                        if (rowPosition == readingPosition) {
                            planReadAdapter.notifyItemChanged(readingPosition);
                        } else {
                            readingPosition = rowPosition;
                            if (readingPosition - 1 >= 0) {
                                planReadAdapter.notifyItemChanged(readingPosition - 1);
                            }
                            planReadAdapter.notifyItemChanged(readingPosition);
                        }
                        Logger.d("OnAudioPlayerListener", "readingId:" + readingId);

                        // Playing counts as reading: the read mark moves up to the last visible
                        // row minus one, and never moves down.
                        if (!isComplete && hasReaded < linearLayoutManager.findLastVisibleItemPosition() - 1) {
                            hasReaded = linearLayoutManager.findLastVisibleItemPosition() - 1;
                        }
                        String bookName = bibleReadDao.getBibleName(bibleId);
                        bible_info.setText(bookName + "  " + songInfo.getSongName());
                    }
                });
            }

            // Buttons show the play state only once this screen has started playback, so outside
            // playback does not toggle them.
            @Override
            public void onPlayerStart() {
                if (hasPlayedIn) {
                    playPlan.setSelected(true);
                    planRead.setSelected(true);
                }
            }

            @Override
            public void onPlayerPause() {
                if (hasPlayedIn) {
                    playPlan.setSelected(false);
                    planRead.setSelected(false);
                }
            }

            @Override
            public void onPlayerStop() {
            }

            // When not looping and the finished song is the last one in StarrySky's playlist,
            // playback stops, the info bar hides and the button shows paused. readingId is cleared
            // first, so no verse stays highlighted.
            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                if (hasPlayOut) {
                    return;
                }
                if (songInfo != null && !TextUtils.isEmpty(songInfo.getSongId())) {
                    readingId = "";
                    if (!voiceChangePopupWindows.isLoop()) {
                        if (songInfo.getSongId().equals(StarrySky.with().getPlayList().get(StarrySky.with().getPlayList().size() - 1).getSongId())) {
                            StarrySky.with().stopMusic();
                            planReadInfo.setVisibility(View.GONE);
                            isStop = true;
                            playPlan.setSelected(false);
                        }
                    }
                }
            }

        }, "StartReadTodayThemeActivity");
        // Notification clicks are turned off while this screen is open and turned back on in
        // onDestroy.
        StarrySky.setNotificationClick(false);

        initDragLayout();
    }

    /**
     * Sets up the bottom drag sheet that shows either linked verses (a RecyclerView) or a
     * dictionary and web fragment. The sheet is hidden 100 ms after setup and opened by
     * showDragLayoutBible or showDragLayoutWords.
     */
    private void initDragLayout() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        // Starting body height of 380dp, used until initLayout sizes it to the window.
        layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int windowHeight) {
                // The body fills the window less a 30dp strip. Example at density 3: a 1600px
                // window gives 1600 - 90 = 1510px.
                int h = windowHeight - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                // While dragging, the body height follows the sheet top. Example: parent 2000px,
                // 30dp = 90px, top at 500 gives a body of 2000 - 90 - 500 = 1410px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onOpened() {

            }
        });

        // Empty click listeners make the handle and body clickable, so taps on them are consumed
        // and do not reach the views behind the sheet.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // In verse mode this expands the adapter to all verses and hides the button. In fragment
        // mode it swaps between the dictionary and the search-engine page, exchanging the title
        // and button texts so the button always names the other view.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    } else {//词典 -》 搜索引擎
                        String dicTitle = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(dicTitle);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }

            }
        });
        FragmentManager fm;
        fm = getSupportFragmentManager();
        detailFragment = new DictionaryFragment();
        // Show code 2 closes and empties the sheet, 1 shows the back arrow, and any other value
        // hides it.
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int show) {
                if (show == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (show == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean isCanBack) {
                if (isCanBack) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = fm.beginTransaction();
        // The fragment is added once here. Later closes only call removeAll on it, so the same
        // instance is reused for every dictionary lookup.
        fragmentTransaction.add(R.id.layout_fragment, detailFragment);
        fragmentTransaction.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap within the double-click window. Otherwise one tap pair
                // would step back twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // Web mode steps back in the page history; dictionary mode returns to the previous
                // dictionary view.
                if (detailFragment.isShowWeb()) {
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }
        });
        // The sheet body is painted with the user's reading background colour.
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);
    }

    /**
     * Animates the sheet closed, hides it and clears the fragment. Tapping a verse calls this, so
     * selecting text always dismisses the sheet.
     */
    private void onDragClose() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        detailFragment.removeAll();
    }

    /**
     * The body is parsed into one PlanReadDto per row. planReadDtoList then refers to the
     * adapter's own list. The recite button is hidden when isMaxNum is set.
     */
    private void upAdapterData(String body) {
        bibleDataTools = new BibleDataTools(mContext, body, bibleId);
        List<PlanReadDto> planList = bibleDataTools.doFbToPlan();
        planReadAdapter.setData(planList);
        planReadDtoList = planReadAdapter.getData();

        isMaxNum = bibleDataTools.checkReadTextD5000(bibleId, planList);
        // The recite check runs here with empty text and again with each verse's text as rows are
        // bound.
        bibleDataTools.checkReadTexts5000(reciteBible, "");

        if (isMaxNum) {
            reciteBible.setVisibility(View.GONE);
        } else {
            reciteBible.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Per-translation font. It may be null, and the adapter then falls back to the default
     * typeface.
     */
    private void initTypeface() {
        typeface = BibleTTfTools.getTextTTf(bibleId);
    }

    /**
     * One second after setup, if the list cannot scroll down (the whole day fits on screen), the
     * complete area is shown. The user could never reach the end by scrolling otherwise.
     * Already-complete days show the checked-in or log-in text on a transparent button.
     */
    private void initVer() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!planPlayList.canScrollVertically(1)) {
                            if (!isComplete) {
                                completeContainer.setVisibility(View.VISIBLE);
                                planReadAdapter.notifyDataSetChanged();
                            } else {
                                if (!isOver) {
                                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                        completeButton.setText(getString(R.string.today_has_card));
                                    } else {
                                        completeButton.setText(getString(R.string.you_can_card_after_login));
                                    }
                                    completeContainer.setVisibility(View.VISIBLE);
                                    completeButton.setBackgroundResource(R.color.transparent);
                                    planReadAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        }, 1000);
        planPlayList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // allScrolled collects dy over the whole session and is what onDestroy saves.
                allScrolled += dy;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int getCount = layoutManager.getItemCount();
                int s = allScrolled;
                int allHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any state except idle counts as moving. The top row and its offset are recorded
                // on every state change for saving later.
                isMoving = !(newState == RecyclerView.SCROLL_STATE_IDLE);
                if (recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }
                // Reaching the bottom marks every row as read. For an open day the complete area
                // is shown only when the day is today or earlier, by comparing the epoch day from
                // Tools.
                if (!planPlayList.canScrollVertically(1)) {
                    hasReaded = planReadAdapter.getData().size() - 1;
                    if (!isComplete) {
                        long nowTime = Tools.getNoeEpochDay();
                        if (day <= nowTime) {
                            completeContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!isOver) {
                            completeContainer.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                completeButton.setText(getString(R.string.today_has_card));
                            } else {
                                completeButton.setText(getString(R.string.you_can_card_after_login));
                            }
                            completeButton.setBackgroundResource(R.color.transparent);
                        }
                    }
                }
                // State 0 is SCROLL_STATE_IDLE. The back-to-top button shows only when the list is
                // not at its top.
                if (newState == 0) {
                    if (!planPlayList.canScrollVertically(-1)) {
                        tv_top.setVisibility(View.GONE);
                    } else {
                        tv_top.setVisibility(View.VISIBLE);
                    }
                    // The read mark advances to the last visible row minus one once scrolling
                    // settles.
                    if (!isComplete && hasReaded < linearLayoutManager.findLastVisibleItemPosition() - 1) {
                        hasReaded = linearLayoutManager.findLastVisibleItemPosition() - 1;
                    }
                    // If scrolling settled on a row other than the playing one, playback restarts
                    // from the first visible row. This happens only when play is on, whole-plan
                    // reading is active and a session exists, and when neither TTS nor StarrySky
                    // is currently producing sound.
                    if (readingPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
                        if (!planRead.isSelected()) {
                            return;
                        }
                        if (isSelectRead) {
                            return;
                        }
                        if (isStop) {
                            return;
                        }
                        if (mSpeechSynthesizer.isSpeaking()) {
                            return;
                        }
                        if (StarrySky.with().getPlayList().isEmpty()) {
                            return;
                        }

                        if (StarrySky.with().isPlaying()) {
                            return;
                        }
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            mSpeechSynthesizer.stop();
                            readingId = "";
                            planReadAdapter.notifyDataSetChanged();
                            // 从当前可见的第一条开始重新朗读
                            readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            if (readingPosition == -1) {
                                return;
                            }
                            readBag.clear();
                            initSongList();
                            playReadBag(readBag);
                        } else {
                            StarrySky.with().stopMusic();
                            readingId = "";
                            planReadAdapter.notifyDataSetChanged();
                            // 从当前可见的第一条开始重新播放
                            readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            if (readingPosition == -1) {
                                return;
                            }
                            // Recorded audio restarts at the row's lowest planned verse, or verse
                            // 1 when the row covers a whole chapter. The song id is
                            // "readPosition_verse".
                            PlanReadDto planReadDto = planReadAdapter.getItem(readingPosition);
                            int v = 1;
                            if (planReadDto.getVerseIds() != null && !planReadDto.getVerseIds().isEmpty()) {
                                // Sorts the row's own verse list in place, which also changes the
                                // order later readers of that list see.
                                Collections.sort(planReadDto.getVerseIds());
                                v = planReadDto.getVerseIds().get(0);
                            }
                            audioTools.playMusicById(planReadDto.getReadPosition() + "_" + v);
                            audioTools.setSpeedChange(psSpeed);
                        }
                    }
                }

            }
        });
        planReadAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
            }
        });
        // Runs once, after the first layout, so the restored scroll has laid-out rows to work on.
        // The listener removes itself so later layouts do not jump back.
        planPlayList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                allScrolled = PersonPre.getReadDy(planId + "_" + day);
                scrollToPosition();
                planPlayList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Top pixel of the first laid-out row, often negative when that row is partly scrolled off.
     * Saved with lastPosition per plan day.
     */
    int lastOffset;
    int lastPosition;

    /**
     * Takes the first attached child, which can be partly above the screen, and records its
     * adapter position and top.
     */
    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) planPlayList.getLayoutManager();
        View topView = layoutManager.getChildAt(0);//获取可视的第一个view
        if (topView != null) {
            lastOffset = topView.getTop();//获取与该view的top
            lastPosition = layoutManager.getPosition(topView);//得到该View的数组位置
        }
    }

    // 滚动到原来的位置
    private void scrollToPosition() {
        // Restores the saved row and pixel offset for this plan day. A negative saved position
        // means there is nothing to restore.
        lastOffset = PersonPre.getReadHistoryOffset(planId + "_" + day);
        lastPosition = PersonPre.getReadHistoryPosition(planId + "_" + day);
        if (planPlayList.getLayoutManager() != null && lastPosition >= 0) {
            ((LinearLayoutManager) planPlayList.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }

    private List<SongInfo> songInfoList;
    private int readingPosition;
    /**
     * The chosen voice entry, or null when this bible has no voice data. The play buttons check
     * for null before use. Its name decides between TTS and recorded audio.
     */
    private VerseVoiceDto playingData;
    SongInfoDataTools songInfoDataTools;

    /**
     * Rebuilds the song and TTS lists right away. The UI update is queued through the app executor
     * and back onto the UI thread, so it runs after the current work ends.
     */
    private void initSongInfoList() {
        songInfoList.clear();
        initSongList();
        MyApp.getEs().execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upSongListView();
                    }
                });
            }
        });
    }

    // 拿到播放的数据
    private void intSongData() {
        songInfoList = bibleDataTools.getSongInfoList(playingData);
        readBag = bibleDataTools.getTTSData(bibleId);
    }

    /**
     * When the chosen voice has no songs for this plan, selection falls back to a TTS entry. The
     * loop keeps updating while aiVoiceId is 0, so it lands on the first match after index 0, or 0
     * when none. Example: matches at 2 and 3 give 2.
     */
    private void initSongList() {
        intSongData();
        if (songInfoList.isEmpty()) {
            int aiVoiceId = 0;
            for (int i = 0; i < voiceChangePopupWindows.getAllData().size(); i++) {
                if (aiVoiceId == 0) {
                    if (getString(R.string.alto_play).equals(voiceChangePopupWindows.getValue(i).getAname())) {
                        aiVoiceId = i;
                    }
                }
            }
            playingData = voiceChangePopupWindows.getValue(aiVoiceId);
            voiceChangePopupWindows.setDataSelect(aiVoiceId);
            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
            } else {
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
            }


        }
    }

    /**
     * Shows the voice name and recorded-audio speed. With no songs, TTS reading starts at once
     * from the prepared bag.
     */
    private void upSongListView() {
        readingInfo.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
        if (songInfoList.isEmpty()) {
            playReadBag(readBag);
        }
    }


    /**
     * Chapter 0 is shown as the introduction; any other number is formatted as a chapter name.
     */
    public String changeChapter(int i) {
        if (i == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, i);
        }
    }

    /**
     * Orientation recorded on the last configuration change.
     */
    int ori;

    /**
     * The voice popup reports a type with each click. 0 chooses the voice at a row. 1 toggles
     * looping. 2 swaps in the speed popup. 3 is the bottom button, which applies a new speed or
     * resumes what the popup paused.
     */
    private void initReadSet() {
        voiceChangePopupWindows = new VoiceChangePopupWindows(this);
        voiceChangePopupWindows.showLoop(true);
        voiceChangePopupWindows.showSpeed(true);
        voiceChangePopupWindows.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int type) {
                switch (type) {
                    case 0:
                        // Rows without a name are ignored. This covers the blank entry
                        // getThisBibleData adds to even out the list.
                        if (TextUtils.isEmpty(voiceChangePopupWindows.getValue(position).getAname())) {
                            return;
                        }
                        // 设备不支持文字转语音时提示去系统设置
                        if (getString(R.string.alto_play).equals(voiceChangePopupWindows.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(StartReadTodayThemeActivity.this,
                                    getString(R.string.tts_wrong_notice),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // This intent action opens the system text-to-speech
                                            // settings.
                                            Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
                                            startActivity(intent);
                                        }
                                    }
                            );
                            return;
                        }
                        // The old engine is stopped before the new voice is chosen so that two
                        // sources never play at once.
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            mSpeechSynthesizer.stop();
                        } else {
                            StarrySky.with().stopMusic();
                        }
                        voiceChangePopupWindows.setDataSelect(position);
                        playingData = voiceChangePopupWindows.getValue(position);
                        // The chosen index is stored per bible. getThisBibleData reads it back as
                        // the starting voice.
                        PersonPre.savePlayingPosition(bibleId, position);
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
                            readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                        } else {
                            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
                            readingInfo.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            // The second TTS entry (hasSummary 1) is not played directly.
                            // Selection moves back one row to the first TTS entry, a tip is shown,
                            // and system TTS settings open with request 1078. onActivityResult
                            // then rebuilds the bag and starts speaking.
                            if (playingData.getHasSummary() == 1) {
                                voiceChangePopupWindows.setDataSelect(position - 1);
                                showTipsText("请在文字转语音的界面自行下载您需要聆听的腔调并使用");
                                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                                return;
                            }
                            playReadBag(readBag);
                            planRead.setSelected(true);
                            playPlan.setSelected(true);
                        } else {
                            // Recorded voices rebuild the playlist and play from readingId, the
                            // verse that was being read. The speed is applied before and after
                            // playMusic.
                            initSongList();
                            cacheReadP = -1;
                            StarrySky.with()
                                    .onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                            audioTools.playMusic(songInfoList, readingId);
                            audioTools.setSpeedChange(psSpeed);
                            planRead.setSelected(true);
                            playPlan.setSelected(true);
                        }
                        // Choosing a voice ends any pending speed change and popup pause, because
                        // playback has just restarted.
                        hasChangeSpeed = false;
                        isDialogPause = false;
                        break;
                    case 1:
                        if (voiceChangePopupWindows.isLoop()) {
                            voiceChangePopupWindows.changeLoop(false);
                            if (!getString(R.string.alto_play).equals(playingData.getAname()) && songInfoList.size() == 1) {
                                StarrySky.with().setRepeatMode(100, false);
                            } else {
                                StarrySky.with().setRepeatMode(100, false);
                            }
                        } else {
                            voiceChangePopupWindows.changeLoop(true);
                            if (!getString(R.string.alto_play).equals(playingData.getAname()) && songInfoList.size() == 1) {
                                StarrySky.with().setRepeatMode(200, true);
                            } else {
                                StarrySky.with().setRepeatMode(100, true);
                            }
                        }
                        break;
                    case 2:
                        // The speed popup opens at the stored speed of the active engine.
                        // isShowSpeed is set before dismissing so the voice popup's dismiss
                        // listener skips its resume logic.
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            speedPop.setSpeed(aiSpeed);
                        } else {
                            speedPop.setSpeed(psSpeed);
                        }
                        isShowSpeed = true;
                        voiceChangePopupWindows.dismiss();
                        speedPop.showAtLocation(planRead, Gravity.BOTTOM, 0, 0);
                        break;
                    case 3:

                        // A changed speed is applied to the active engine. TTS is paused, re-rated
                        // and resumed; recorded audio gets the new rate and resumes only if the
                        // popup had paused it. With no change, paused playback simply resumes.
                        if (hasChangeSpeed) {//改了速度
                            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                changeSpeed();
                                playPlan.setSelected(true);
                                isDialogPause = false;
                                readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                            } else {
                                audioTools.setSpeedChange(psSpeed);
                                if (isDialogPause) {
                                    StarrySky.with().restoreMusic();
                                    isDialogPause = false;
                                }
                                readingInfo.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                            }
                        } else {
                            if (isDialogPause) {
                                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                    mSpeechSynthesizer.resume();
                                } else {
                                    StarrySky.with().restoreMusic();
                                }
                                isDialogPause = false;
                                playPlan.setSelected(true);
                            }
                        }

                        hasChangeSpeed = false;
                        // The bottom button goes back to "cancel". The speed listener had switched
                        // it to "complete".
                        voiceChangePopupWindows.getCancelButton().setText(getString(R.string.cancel));
                        break;
                }
            }
        });

        voiceChangePopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // While the speed popup stands in, this dismiss only hides the popup. Otherwise
                // closing it outside does the same work as the bottom button.
                if (isShowSpeed) {

                } else {
                    if (hasChangeSpeed) {//改了速度
                        if (getString(R.string.alto_play).equals(playingData.getAname())) {
                            changeSpeed();
                            playPlan.setSelected(true);
                            isDialogPause = false;
                            readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                        } else {
                            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                            if (isDialogPause) {
                                StarrySky.with().restoreMusic();
                                playPlan.setSelected(true);
                                isDialogPause = false;
                            }
                            readingInfo.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }
                    } else {
                        if (isDialogPause) {
                            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                                mSpeechSynthesizer.resume();
                            } else {
                                StarrySky.with().restoreMusic();
                            }
                            isDialogPause = false;
                            playPlan.setSelected(true);
                        }
                    }

                    voiceChangePopupWindows.getCancelButton().setText(getString(R.string.cancel));
                    hasChangeSpeed = false;
                }
            }
        });
    }

    /**
     * Creates the speed popup. It is recreated on orientation change. A new speed is saved to the
     * active engine's preference and flagged with hasChangeSpeed; the voice popup applies it when
     * closed.
     */
    private void initPop() {
        speedPop = new ReadSpeedPopWindows(this);
        speedPop.setSpeedChangeListener(
                new ReadSpeedPopWindows.SpeedChangeListener() {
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
                }
        );
        speedPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Leaving the speed popup reopens the voice popup 100 ms later and clears
                // isShowSpeed, so the next voice-popup dismiss runs its full logic.
                if (isShowSpeed) {
                    isShowSpeed = false;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            voiceChangePopupWindows.showAtLocation(planRead, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Builds the translation picker popup. It also holds the back-to-top button that the scroll
     * listener shows and hides.
     */
    private void initTransPop() {
        transPop = new PopupWindows(this);
        View contentView = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(contentView);
        TextView addBible = contentView.findViewById(R.id.add_bible);
        addBible.setText(R.string.add_bible_book);
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResourceManageActivity.startF(mContext, false, 0, 1008);
                transPop.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transPop.dismiss();
            }
        });
        tv_top = contentView.findViewById(R.id.tv_top);
        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_top.setVisibility(View.GONE);
                planPlayList.scrollToPosition(0);
                transPop.dismiss();
            }
        });
        tv_top.setVisibility(View.GONE);
        transChooseList = contentView.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectId(bibleId);
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a translation saves it as the plan's bible and reloads everything that
                // depends on the bible id.
                bibleId = transChooseAdapter.getValue(position).getId();
                PersonPre.saveReadingPlanBibleId(bibleId);
                initBibleList();
                transPop.dismiss();
            }
        });
        initTransData();
    }

    // 更换圣经译本
    private void initBibleList() {
        hasSum = bibleReadDao.hasSum(bibleId);
        isNc = bibleReadDao.isNc(bibleId);
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        initTypeface();
        transChooseAdapter.setSelectId(bibleId);
        readBible.setText(bibleReadDao.getBibleName(bibleId));
        bookNames.clear();
        readingId = "";

        // Playback is stopped only when a session is active. Both engines are stopped because
        // either could be the source.
        if (!isStop) {
            mSpeechSynthesizer.stop();
            StarrySky.with().stopMusic();
            planReadInfo.setVisibility(View.GONE);
            readingPosition = 0;
            playPlan.setSelected(false);
            planRead.setSelected(false);
            isStop = true;
        }
        clearChoose();//清空选择。
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        booksNameMin = bibleReadDao.getAllBookNameMin(bibleId);

        // Voices are reloaded before the rows are rebuilt. intSongData below runs again so the
        // lists match the new rows.
        getThisBibleData();

        try {
            bibleDataTools.setBibleId(bibleId);
            List<PlanReadDto> planList = bibleDataTools.doFbToPlan();

            planReadAdapter.setData(planList);
            planReadDtoList = planReadAdapter.getData();
            intSongData();
            planReadAdapter.notifyDataSetChanged();
            if (isMaxNum) {
                reciteBible.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every voice entry from cache or server, sorted. getVoiceData keeps those for the current
     * bible plus the padding and TTS entries.
     */
    private List<VerseVoiceDto> voiceAllData = new ArrayList<>();
    private List<VerseVoiceDto> getVoiceData = new ArrayList<>();

    /**
     * A saved version of -1 means no usable cache. A cache file that is missing or fails to parse
     * resets the version to -1 and is removed. The server is always asked with the current
     * version, so a fresh install fetches the full list.
     */
    private void getAllVerseVoice() {
        if (PersonPre.getVerseVoiceListVersion() != -1) {
            File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);
            } else {
                String data = FileUtil.readTxtFile(file);
                try {
                    voiceAllData.clear();
                    voiceAllData.addAll(Arrays.asList(gson.fromJson(data, VerseVoiceDto[].class)));
                    getThisBibleData();
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
        UserHttpHelper.getInstace(this).audioVerseItem(PersonPre.getVerseVoiceListVersion(), new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, VerseVoiceResponse t) {
                // The cache file and list are replaced only when the server reports a newer
                // version than the one saved.
                if (t.getData() != null && t.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                    PersonPre.saveVerseVoiceListVersion(t.getData().getVersion());
                    if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(t.getData().getItem()), "/verse_voice_data_save.json");
                    voiceAllData.clear();
                    voiceAllData.addAll(t.getData().getItem());
                    Collections.sort(voiceAllData);
                    getThisBibleData();
                }
            }
        });

    }

    /**
     * When the language passes isInLanguage, the list is padded to an even length with a blank
     * entry and two TTS entries are appended with hasSummary 0 and 1. Example: 3 voices become 4
     * with the blank, then 6, with TTS at indices 4 and 5. The saved voice index must be below the
     * list size.
     */
    private void getThisBibleData() {
        getVoiceData.clear();
        getVoiceData.addAll(getBibleVoice(voiceAllData));
        if (JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
            if (getVoiceData.size() % 2 == 1) {
                getVoiceData.add(new VerseVoiceDto());//设置一个用来进行前置占位
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto dto = new VerseVoiceDto();
                dto.setHasSummary(i);
                dto.setAname(getString(R.string.alto_play));
                getVoiceData.add(dto);
            }
        }
        // With no voice at all, playingData becomes null and the play buttons show a notice
        // instead of playing.
        if (getVoiceData.isEmpty()) {//无声音数据
            playingData = null;
        } else {
            voiceChangePopupWindows.setData(getVoiceData);
            int aiVoiceId = PersonPre.getPlayingPosition(bibleId);
            playingData = getVoiceData.get(aiVoiceId);

            voiceChangePopupWindows.setDataSelect(aiVoiceId);
            if (getString(R.string.alto_play).equals(playingData.getAname())) {
                // A TTS selection only refreshes the engine and label. A recorded voice builds its
                // playlist, which starts TTS when no songs exist.
                changeType();
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
            } else {
                initSongInfoList();
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
            }
        }
    }


    /**
     * Keeps voices whose tid equals the current bible. bible_cuvs_simple also takes the voices of
     * bible_cuv_simple. The result is sorted.
     */
    private List<VerseVoiceDto> getBibleVoice(List<VerseVoiceDto> voiceDtoList) {
        List<VerseVoiceDto> dtos = new ArrayList<>();
        for (VerseVoiceDto dto : voiceDtoList) {
            if (dto.getTid().equals(bibleId)) {
                dtos.add(dto);
            } else if ("bible_cuvs_simple".equals(bibleId) && dto.getTid().equals("bible_cuv_simple")) {
                dtos.add(dto);
            }
        }
        Collections.sort(dtos);
        return dtos;
    }

    private TransChooseAdapter transChooseAdapter;
    private ListView transChooseList;
    private TextView tv_top;


    /**
     * Loads the installed translations. If the current bible is not among them, the first one
     * becomes current and all per-bible state is reset as in initBibleList. An empty list throws
     * at get(0), which the outer catch only logs.
     */
    private void initTransData() {
        try {
            List<BibleV2ItemDto> transList;
            transList = new BibleTranslateDataTools().getTransList();
            transChooseAdapter.setList(transList);
            boolean hasThis = false;
            for (BibleV2ItemDto item : transList) {
                if (item.getId().equals(bibleId)) {
                    hasThis = true;
                }
            }
            if (!hasThis) {
                bibleId = transList.get(0).getId();
                hasSum = bibleReadDao.hasSum(bibleId);
                isNc = bibleReadDao.isNc(bibleId);
                bibleSumDto = bibleReadDao.getBibleSum(bibleId);
                initTypeface();
                transChooseAdapter.setSelectId(bibleId);
                readBible.setText(bibleReadDao.getBibleName(bibleId));
                bookNames.clear();
                readingId = "";
                if (!isStop) {
                    mSpeechSynthesizer.stop();
                    readingPosition = 0;
                    StarrySky.with().stopMusic();
                    planReadInfo.setVisibility(View.GONE);
                    playPlan.setSelected(false);
                    planRead.setSelected(false);
                    isStop = true;
                }
                clearChoose();//清空选择。
                bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
                booksNameMin = bibleReadDao.getAllBookNameMin(bibleId);
                getThisBibleData();
                try {
                    planReadAdapter.notifyDataSetChanged();
                    if (isMaxNum) {
                        reciteBible.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LinearLayout.LayoutParams layoutParams;
            // Up to three rows wrap their content; more are clipped to 57 * 3 = 171dp and scroll.
            if (transList.size() <= 3) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(57 * 3));
            }
            transChooseList.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pause and immediate resume refreshes the TTS engine without moving to another verse, and
     * the label then shows the TTS speed.
     */
    private void changeType() {
        mSpeechSynthesizer.pause(cacheId);
        mSpeechSynthesizer.resume();
        readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));

    }

    /**
     * The new rate is set between pause and resume so that speech continues at the new speed.
     */
    private void changeSpeed() {
        mSpeechSynthesizer.pause(cacheId);
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        mSpeechSynthesizer.resume();
        readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));

    }

    /**
     * Empty text is replaced by something speakable. If the id's first part is numeric, that
     * number plus one is read, so "4_12_3" with no text reads "5". Otherwise the id itself is
     * read. The text is then passed through getAESText.
     */
    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        if (TextUtils.isEmpty(text)) {
            if (TextUtils.isDigitsOnly(utteranceId.split("_")[0])) {
                text = String.valueOf(Integer.parseInt(utteranceId.split("_")[0]) + 1);
            } else {
                text = utteranceId;
            }
        }
        text = getAESText(text);
        bag.setText(text);
        bag.setUtteranceId(utteranceId);
        return bag;
    }

    /**
     * The speech singleton is built from the application context. Its listener maps each utterance
     * back to a row and verse for highlighting, scrolling and moving on to the next row.
     */
    private void initSpeaker() {
        AiSpeakPlanUtil.init(getApplication());
        mSpeechSynthesizer = AiSpeakPlanUtil.getInstance();
        booksNameMin = new ArrayList<>();
        booksNameMin = bibleReadDao.getAllBookNameMin(bibleId);
        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (hasPlayOut) {
                    return;
                }
                // Utterances without "_" in their id are not verse utterances and are ignored.
                if (!utteranceId.contains("_")) {
                    return;
                }
                cacheId = utteranceId;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (planReadAdapter.getData() == null) {
                            return;
                        }
                        if (planReadAdapter != null && readingPosition == planReadAdapter.getData().size() - 1) {
                            if (planReadAdapter.getItem(readingPosition).getVerseIds() != null && !planReadAdapter.getItem(readingPosition).getVerseIds().isEmpty() && utteranceId.split("_")[1].equals(String.valueOf(planReadAdapter.getItem(readingPosition).getVerseIds().get(planReadAdapter.getItem(readingPosition).getVerseIds().size() - 1)))) {
                                if (completeContainer.getVisibility() == View.GONE) {
                                    completeContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Id parts are row position, verse and index. readingId is rebuilt from
                        // the first two and matched against the adapter's "readPosition_verse"
                        // key, so highlighting needs the row position to equal the row's
                        // readPosition.
                        String[] vis = utteranceId.split("_");
                        readingId = vis[0] + "_" + vis[1];
                        cacheReadP = Integer.parseInt(utteranceId.split("_")[2]);
                        int rowPosition = Integer.parseInt(vis[0]);
                        int verseIndex = Integer.parseInt(vis[2]);
                        scrollToLocal(rowPosition, verseIndex);
                        if (rowPosition == readingPosition) {
                            planReadAdapter.notifyItemChanged(readingPosition);
                        } else {
                            readingPosition = rowPosition;
                            if (readingPosition - 1 >= 0) {
                                planReadAdapter.notifyItemChanged(readingPosition - 1);
                            }
                            planReadAdapter.notifyItemChanged(readingPosition);
                        }

                        if (!isComplete && hasReaded < linearLayoutManager.findLastVisibleItemPosition() - 1) {
                            hasReaded = linearLayoutManager.findLastVisibleItemPosition() - 1;
                        }
                        PlanReadDto item = planReadAdapter.getItem(readingPosition);
                        String bookName = bibleReadDao.getBibleName(bibleId);
                        // The caption reads bible name, short book name, chapter and verse. Book
                        // 43, chapter 3, verse 16 gives "<bible>  <name 43> 3:16".
                        bible_info.setText(bookName + "  " + booksNameMin.get(item.getBookId() - 1) + " " + item.getChapterId() + ":" + vis[1]);


                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                if (!utteranceId.contains("_")) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only the last utterance of the bag ends a run. Selection runs loop or
                        // stop. Whole-plan runs move to the next row and speak it. After the last
                        // row they start again from the top when looping, and stop otherwise.
                        if (utteranceId.equals(readBag.get(readBag.size() - 1).getUtteranceId())) {
                            if (isSelectRead) {
                                if (voiceChangePopupWindows.isLoop()) {
                                    // 循环播放。
                                    mSpeechSynthesizer.stop();
                                    playReadBag(readBag);
                                } else {
                                    isSelectRead = false;
                                    mSpeechSynthesizer.stop();
                                    isStop = true;
                                    readingId = "";
                                    planRead.setSelected(false);
                                    playPlan.setSelected(false);
                                    planReadInfo.setVisibility(View.GONE);
                                    planReadAdapter.notifyItemChanged(readingPosition);
                                }
                            } else {
                                if (readingPosition < planReadAdapter.getData().size() - 1) {
                                    readingId = "";
                                    planReadAdapter.notifyItemChanged(readingPosition);
                                    // The old row is refreshed to clear its highlight before
                                    // readingPosition moves. The bag is then rebuilt for the new
                                    // row.
                                    readingPosition = readingPosition + 1;
                                    PlanReadDto item = planReadAdapter.getItem(readingPosition);
                                    readBag.clear();
                                    initSongList();
                                    playReadBag(readBag);
                                    linearLayoutManager.scrollToPosition(readingPosition);


                                } else {
                                    if (voiceChangePopupWindows.isLoop()) {
                                        linearLayoutManager.scrollToPosition(0);
                                        readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                        PlanReadDto item = planReadAdapter.getItem(readingPosition);
                                        readBag.clear();
                                        initSongList();
                                        playReadBag(readBag);
                                    } else {
                                        mSpeechSynthesizer.stop();
                                        isStop = true;
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    private OfflineResource createOfflineResource(String templateName) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(this, templateName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }


    @Override
    protected void onDestroy() {
        // Engines are stopped and released only if this screen played. Outside playback is left
        // running.
        if (hasPlayedIn) {
            StarrySky.with().stopMusic();
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.releaseSpeech();
        }
        // Scroll distance, top offset and top row are saved per plan day. initVer restores them
        // the next time the screen opens.
        PersonPre.saveReadDy(planId + "_" + day, allScrolled);
        PersonPre.saveReadHistoryOffset(planId + "_" + day, lastOffset);
        PersonPre.saveReadHistoryPosition(planId + "_" + day, lastPosition);
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeActivity");
        StarrySky.setNotificationClick(true);
        super.onDestroy();
    }

    /**
     * Refuses the check-in while the saved plan's lastTime is in the future. Reading time is whole
     * seconds since openTime: 95 000 ms gives 95. A non-zero data value in the reply ends the
     * screen with RESULT_OK.
     */
    public void completePlan() {
        if (planSaveDao.findData(planId) != null && planSaveDao.findData(planId).getLastTime() > System.currentTimeMillis()) {
            showTipsText(getString(R.string.plan_card_time_warn));
            return;
        }
        long nowDay = Tools.getNoeEpochDay();
        int readTime = (int) (System.currentTimeMillis() - openTime) / 1000;
        UserHttpHelper.getInstace(this).postCheckinDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid, planId, day, readTime, nowDay, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse t) {
                super.onResultSuccess(tag, t);
                if (t.getData() != 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                // Error bodies are parsed as CommonStringResponse, and their message is shown
                // after a fixed prefix.
                CommonStringResponse response = gson.fromJson(result, CommonStringResponse.class);
                showTipsText("读经打卡" + response.getMsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1008 comes from the resource manager: result 2009 reloads translations and 2028
        // switches to the returned bible. 1016 opens the note that was just written. 1021 restarts
        // the TTS bag. 1034 is a catalog pick for the drag sheet. 1058 with result 2 checks in.
        // 1078 returns from TTS settings.
        switch (requestCode) {
            case 1008:
                if (resultCode == 2009) {
                    initTransData();
                }
                if (resultCode == 2028) {
                    String bookId = data.getStringExtra("extra_book");
                    if (!TextUtils.isEmpty(bookId)) {
                        bibleId = bookId;
                        PersonPre.saveReadingPlanBibleId(bookId);
                        initBibleList();
                    }
                }
                break;
            case 1016:
                if (resultCode == 2017) {
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2018) {
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2023 && data != null) {
                    MyBibleNoteActivity.start(this, data.getStringExtra("note_change_id"));
                }
                break;
            case 1021:
                mSpeechSynthesizer.batchSpeak(readBag);
                break;
            case 1034:
                if (isDragLayoutClick) {
                    isDragLayoutClick = false;
                    try {
                        String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        // The goal id goes to ZBCache: the returned id when it differs from the
                        // reading bible, otherwise the reading bible id.
                        if (!PersonPre.getReadingBibleId().equals(goalId)) {
                            ZBCache.setGoalId(goalId);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String resultList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> contentDtos = new ArrayList<>();
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        // A result list means several picks, each turned into content and appended
                        // to the message. Otherwise one book, chapter and verse list is read from
                        // the extras.
                        if (!TextUtils.isEmpty(resultList)) {
                            List<CommonChooseDto> chooseDtos = Tools.getJson2ArrayList(resultList, new TypeToken<List<CommonChooseDto>>() {
                            }.getType());
                            for (CommonChooseDto chooseDto : chooseDtos) {
                                BibleGetContentDto contentDto = Tools.doChooseDtoToBibleDto(chooseDto);
                                String result = Tools.doChooseDtoToResult(chooseDto);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + chooseDto.getBid());
                                linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), result, bookName, chooseDto));
                                contentDtos.add(contentDto);
                            }
                        } else {
                            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto contentDto = new BibleGetContentDto();
                            contentDto.setB(bookId);
                            contentDto.setC(chapterId);
                            Collections.sort(verseList);
                            // 把连续的节号合并成 "1-3,5" 的形式
                            String range = "";
                            int state = 0;
                            // Trace for [1,2,3,5]. k0: 2 follows 1, so "1-" and state 1. k1: 3
                            // follows 2, so nothing is added. k2: 5 does not follow 3, so "1-3,"
                            // and state 0. k3 is last, so state 2 adds 5, giving "1-3,5". The
                            // last-index check runs first, so get(k+1) is never out of range.
                            for (int k = 0; k < verseList.size(); k++) {
                                if (k == verseList.size() - 1) {
                                    state = 2;
                                }
                                if (state == 0) {
                                    if (verseList.get(k + 1).intValue() == verseList.get(k).intValue() + 1) {
                                        range = range + verseList.get(k).intValue() + "-";
                                        state = 1;
                                    } else {
                                        range = range + verseList.get(k).intValue() + ",";
                                    }
                                } else if (state == 1) {
                                    if (verseList.get(k + 1).intValue() != verseList.get(k).intValue() + 1) {
                                        range = range + verseList.get(k).intValue() + ",";
                                        state = 0;
                                    }
                                } else {
                                    range = range + verseList.get(k).intValue();
                                }
                            }
                            String verseJson = gson.toJson(verseList);
                            // A verse list holding only -1 is stored as "0"; any other list is
                            // stored as its JSON array.
                            contentDto.setV("[-1]".equals(verseJson) ? "0" : verseJson);
                            contentDtos.add(contentDto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + bookId);
                            // The title is "book chapter" with no range, or "book chapter:range".
                            if (TextUtils.isEmpty(range)) {
                                linkEntity.setMsg(bookName + chapterId);
                            } else {
                                linkEntity.setMsg(bookName + chapterId + ":" + range);
                            }
                        }
                        linkEntity.setDtos(contentDtos);
                        showDragLayoutBible(linkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1058:
                if (resultCode == 2) {
                    completePlan();
                }
                break;
            case 1078:
                readBag.clear();
                if (readBag.isEmpty()) {
                    initSongList();
                }
                playReadBag(readBag);
                planRead.setSelected(true);
                playPlan.setSelected(true);
                break;
        }
    }

    // 统计单词数
    private int getWord(String text) {
        // Counts each space plus each run of '.', '!' or '?', while a mark at index 0 is not
        // counted. "In the beginning." gives 2 spaces + 1 = 3, and "Why?!" counts its run once.
        // Empty text gives 0. Only the non-Chinese recite limit uses this.
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                count++;
            }
            if ((c == '.' || c == '!' || c == '?') && i > 0) {
                int prev = i - 1;
                if (text.charAt(prev) != '.' && text.charAt(prev) != '?' && text.charAt(prev) != '!') {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Type 0 submits after the content check and a 30-second gap since the last post. Type 1
     * closes straight away when the editor is empty, and asks for confirmation before discarding
     * typed text.
     */
    private void initIdeaPop() {
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int type) {
                if (type == 0) {
                    if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) {
                        return;
                    }
                    if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                        showTipsText(getString(R.string.submit_time_need_over_30));
                        return;
                    }
                    submitIdea();
                } else if (type == 1) {
                    if (customDialogFragment.isEditEmpty()) {
                        customDialogFragment.dismiss();
                        clearChoose();
                    } else {
                        DialogHelper.showEasyDialog(StartReadTodayThemeActivity.this, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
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
     * The row comes from the last selection key, which is safe because every key shares one row.
     * The verse numbers are sent as a JSON array. The user is loaded from preferences if needed,
     * and a gag value of 1 blocks posting.
     */
    private void submitIdea() {
        if (selectList.isEmpty()) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        int v = -1;
        for (String one : selectList.keySet()) {
            v = Integer.parseInt(one.split("_")[0]);
            list.add(Integer.parseInt(one.split("_")[1]));
        }
        if (userDto == null) {
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit flag from NumSetUtils decides which success tip is shown. Identity status
        // above 2 is sent as 1.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(this).postIdea(bibleId, getGoalDto(v).getBookId(), getGoalDto(v).getChapterId(), gson.toJson(list),
                PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(bibleId),
                bibleReadDao.getBookName(bibleId, String.valueOf(getGoalDto(v).getBookId())),
                customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon(), audit,
                PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse t) {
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

    private String changeToKey(int bookId, int chapterId) {
        return bookId + "-" + chapterId;
    }

    /**
     * The speed is set before batchSpeak so the first utterance already uses it. Both play
     * buttons, the info bar and isStop are updated to show an active session.
     */
    private void playReadBag(List<SpeechSynthesizeBag> bags) {
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        mSpeechSynthesizer.batchSpeak(bags);
        planRead.setSelected(true);
        playPlan.setSelected(true);
        planReadInfo.setVisibility(View.VISIBLE);
        readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
        isStop = false;
    }

    /**
     * Empties all three selection stores, hides the action bar and redraws every row so no verse
     * stays coloured.
     */
    private void clearChoose() {
        selectList.clear();
        selectChoose.clear();
        selectVerse.clear();
        planReadDo.setVisibility(View.GONE);
        planReadAdapter.notifyDataSetChanged();
    }

    /**
     * For an open day the read mark is saved. If none was recorded but the list cannot scroll, 0
     * is saved, since the whole day is on screen.
     */
    @Override
    public void onBackPressed() {
        if (!isComplete) {
            if (hasReaded >= 0) {
                PersonPre.savePlanReadPosition(planId + "_" + day, hasReaded);
            } else if (!planPlayList.canScrollVertically(1)) {
                PersonPre.savePlanReadPosition(planId + "_" + day, 0);
            }
        }
        super.onBackPressed();
    }

    /**
     * Selection keys carry an adapter position, and this returns that row's entry.
     */
    private PlanReadDto getGoalDto(int position) {
        return planReadAdapter.getItem(position);
    }

    private String getChapterName(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapterId);
    }

    /**
     * Sends labels in the background without a progress dialog. Errors and failures are ignored,
     * so the local labels remain either way.
     */
    private void addLabels(List<LabelDto> labelDtos) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultFail(Object tag, CommonResponse t) {
            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse t) {
            }
        });
    }

    /**
     * Highlight ids are "bible&book&chapter&verse". Logged-in ids add "userId&" in front, so the
     * same verse gets different ids online and offline.
     */
    private String getHighId(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    private String getHighIdS(String verseId, String chapterId, String bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    /**
     * The mark button text chooses between clearing and adding. Local highlights change first,
     * then the server call is made, and its failures are ignored. Selected verses are sorted
     * before the ids are built.
     */
    private void changeDrawOnline(int v) {
        String bookName = bibleReadDao.getBookName(bibleId, "" + getGoalDto(v).getBookId());
        String userId = PersonPre.getUserID();
        Collections.sort(selectVerse);
        if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
            List<String> ids = new ArrayList<>();
            for (Integer verseId : selectVerse) {
                ids.add(userId + "&" + getHighId(verseId, getGoalDto(v).getChapterId(), getGoalDto(v).getBookId(), bibleId));
                highLightDao.deleteHigh(userId + "&" + getHighId(verseId, getGoalDto(v).getChapterId(), getGoalDto(v).getBookId(), bibleId));
            }
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onResultFail(Object tag, CommonResponse t) {
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse t) {
                }
            });
        } else {
            List<FavorDto> favorDtos = new ArrayList<>();
            long createTime = DateStampUtils.getUnixTimeByCalendar();
            String bibleName = bibleReadDao.getBibleName(bibleId);
            for (Integer verseId : selectVerse) {
                favorDtos.add(new FavorDto(userId + "&" + getHighId(verseId, getGoalDto(v).getChapterId(), getGoalDto(v).getBookId(), bibleId), bibleId, bibleName, bookName, createTime));
                LabelDto highEntity = new LabelDto(userId + "&" + getHighId(verseId, getGoalDto(v).getChapterId(), getGoalDto(v).getBookId(), bibleId), bibleId, bibleName, getGoalDto(v).getBookId(), bookName, getGoalDto(v).getChapterId(), verseId, System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(highEntity);
            }
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse t) {
                }
            });
        }
    }

    @Event(value = {R.id.activity_back, R.id.play_plan, R.id.plan_read, R.id.plan_info_close, R.id.plan_set
            , R.id.complete_button, R.id.recite_bible, R.id.read_bible
            , R.id.bible_copy, R.id.bible_search, R.id.bible_recite
            , R.id.bible_read, R.id.bible_share,
            R.id.close_choose, R.id.search_dictionary, R.id.search_bai, R.id.close_pop, R.id.bible_original, R.id.bible_annotation
            , R.id.bible_idea, R.id.bible_beats, R.id.bible_note, R.id.bible_label, R.id.bible_mark, R.id.search_type
    })
    private void onClick(View view) {
        // Most selection actions read the row from the last selection key. v staying -1 means
        // nothing is selected and the action stops.
        int id = view.getId();
        if (id == R.id.search_type) {
            SearchEngineActivity.start(this);
        } else if (id == R.id.activity_back) {
            // The back button saves the read mark, offset and top row for an open day before
            // finishing. Unlike onBackPressed it saves hasReaded even at -1.
            if (!isComplete) {
                PersonPre.savePlanReadPosition(planId + "_" + day, hasReaded);
                PersonPre.saveReadHistoryOffset(planId + "_" + day, lastOffset);
                PersonPre.saveReadHistoryPosition(planId + "_" + day, lastPosition);
            }
            finish();
        } else if (id == R.id.bible_label) {
            if (selectList.isEmpty()) {
                return;
            }
            int v = -1;
            for (String one : selectList.keySet()) {//获取选中范围所在的条目。
                v = Integer.parseInt(one.split("_")[0]);
            }
            if (v == -1) {
                return;
            }
            Collections.sort(selectVerse);
            String bookName = bibleReadDao.getBookName(bibleId, "" + getGoalDto(v).getBookId());
            List<LabelDto> labelDtos = new ArrayList<>();
            for (Integer verseId : selectVerse) {
                LabelDto labelDto = new LabelDto();
                // Labels get a generated id. It is seeded with the user id when logged in and with
                // an empty string otherwise.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    labelDto.setId(NumSetUtils.id(""));
                } else {
                    labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                }
                labelDto.setBibleId(bibleId);
                labelDto.setBibleName(bibleSumDto.getBibleName());
                labelDto.setBookId(getGoalDto(v).getBookId());
                labelDto.setBookName(bookName);
                labelDto.setChapterId(getGoalDto(v).getChapterId());
                labelDto.setVerseId(verseId);
                labelDto.setCreateTime(System.currentTimeMillis());
                labelDtos.add(labelDto);
                highLightDao.addLabel(labelDto);
            }
            showTipsText(getString(R.string.label_add_success));
            new FirebaseUtils(mContext).doLogEvent("event_verse_bookmark");
            clearChoose();
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                addLabels(labelDtos);
            }
        } else if (id == R.id.bible_mark) {
            if (selectList.isEmpty()) {
                return;
            }
            int v = -1;
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
            }
            if (v == -1) {
                return;
            }
            Collections.sort(selectVerse);
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                changeDrawOnline(v);
            } else {
                String bookName = bibleReadDao.getBookName(bibleId, "" + getGoalDto(v).getBookId());
                // Logged-out highlights use ids without the user prefix and are kept only in the
                // local database.
                if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
                    for (Integer verseId : selectVerse) {
                        highLightDao.deleteHigh(getHighId(verseId, getGoalDto(v).getChapterId(), getGoalDto(v).getBookId(), bibleId));
                    }
                } else {
                    for (Integer verseId : selectVerse) {
                        LabelDto highEntity = new LabelDto(getHighId(verseId, getGoalDto(v).getChapterId(), getGoalDto(v).getBookId(), bibleId), bibleId, bibleSumDto.getBibleName(), getGoalDto(v).getBookId(), bookName, getGoalDto(v).getChapterId(), verseId, System.currentTimeMillis(), "");
                        highLightDao.addHigh(highEntity);
                        new FirebaseUtils(mContext).doLogEvent("event_verse_highlight");
                    }
                }
            }
            // Other screens are told that highlights changed.
            EventBus.getDefault().post(new MessageEvent("note"));
            clearChoose();
        } else if (id == R.id.bible_beats) {
            if (selectList.isEmpty()) {
                return;
            }
            List<Integer> list = new ArrayList<>();
            int v = -1;
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
                list.add(Integer.parseInt(one.split("_")[1]));
            }
            if (v == -1) {
                return;
            }
            // Only verses that have beats are passed on; when there are none a tip is shown
            // instead.
            ArrayList<Integer> have = bibleBeatsDao.hasTheseBeats(getGoalDto(v).getBookId(), getGoalDto(v).getChapterId(), list);
            if (have.isEmpty() || have == null) {
                showTipsId(R.string.this_verss_no_beats);
                return;
            }
            BibleBeatsActivity.start(this, getGoalDto(v).getBookId(), getGoalDto(v).getChapterId(), have);
            clearChoose();
        } else if (id == R.id.bible_annotation) {
            ArrayList<Integer> list = new ArrayList<>();
            int v = -1;
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
                list.add(Integer.parseInt(one.split("_")[1]));
            }
            if (v == -1) {
                return;
            }
            String select = PersonPre.getAnnotationSelectList();
            // With no annotation source chosen, the user is sent to the resource manager to pick
            // one.
            if (TextUtils.isEmpty(select) || "[]".equals(select)) {
                ResourceManageActivity.start(this, false, 1);
            } else {
                // One selected verse opens annotations for that verse and several open them for
                // the list.
                if (selectList.isEmpty() || selectList.size() == 1) {
                    AnnotationActivity.start(this, getGoalDto(v).getBookId(), getGoalDto(v).getChapterId(), list.get(0));
                } else {
                    AnnotationActivity.start(this, getGoalDto(v).getBookId(), getGoalDto(v).getChapterId(), list);
                }
            }
            clearChoose();
        } else if (id == R.id.bible_original) {
            ArrayList<Integer> list = new ArrayList<>();
            int v = -1;
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
                list.add(Integer.parseInt(one.split("_")[1]));
            }
            if (v == -1) {
                return;
            }
            // With no original-language text chosen, the resource manager opens with a
            // "book-chapter-verse" target so it can continue there.
            if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                ResourceManageActivity.startOriginal(this, true, getGoalDto(v).getBookId() + "-" + getGoalDto(v).getChapterId() + "-" + list.get(0));
            } else {
                if (list.size() > 1) {
                    OriginalActivity.start(this, getGoalDto(v).getBookId() + "-" + getGoalDto(v).getChapterId(), list);
                } else {
                    OriginalActivity.start(this, getGoalDto(v).getBookId() + "-" + getGoalDto(v).getChapterId() + "-" + list.get(0));
                }
            }
            clearChoose();
        } else if (id == R.id.bible_note) {
            ArrayList<Integer> list = new ArrayList<>();
            int v = -1;
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
                list.add(Integer.parseInt(one.split("_")[1]));
            }
            if (v == -1) {
                return;
            }
            MyBibleNoteActivity.start(this, getGoalDto(v).getBookId(), getGoalDto(v).getChapterId(), bibleReadDao.getBookName(bibleId, String.valueOf(getGoalDto(v).getBookId())), list);
            clearChoose();
        } else if (id == R.id.bible_idea) {
            // Posting an idea needs a login. The dialog is filled with the book and chapter
            // heading, then each sorted verse as "n." plus its text.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                showTipsText(getString(R.string.please_use_function_after_login));
                return;
            }
            List<Integer> list = new ArrayList<>();
            int v = -1;
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
                list.add(Integer.parseInt(one.split("_")[1]));
            }
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpannableString spannableString1 = new SpannableString(bibleReadDao.getBookName(bibleId, String.valueOf(getGoalDto(v).getBookId())) + " " + getChapterName(getGoalDto(v).getChapterId()));
            spannableString1.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)),
                    0,
                    spannableString1.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            stringBuilder.append(spannableString1);
            stringBuilder.append("\n");
            Collections.sort(list);
            String key;
            for (Integer verse : list) {
                stringBuilder.append(verse + ".");
                // Verse text is looked up by the key "verse_book_chapter_verse".
                key = "verse_" + getGoalDto(v).getBookId() + "_" + getGoalDto(v).getChapterId() + "_" + verse;
                stringBuilder.append(bibleReadDao.getVerseContent(bibleId, key));
            }
            customDialogFragment.show(getSupportFragmentManager(), "dialog");
            customDialogFragment.setBibleText(stringBuilder);
        } else if (id == R.id.search_dictionary) {
            // Dictionary and web search work on the text highlighted inside searchText, the panel
            // filled by showSearch.
            if (!searchText.hasSelection()) {
                showTipsText(getString(R.string.please_long_press_first));
                return;
            }
            // With no dictionary short name, the resource manager opens on dictionaries with the
            // selected word.
            if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                DictionarySearchActivity.start(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
            } else {//没有词典时去下载页
                ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));

            }
        } else if (id == R.id.search_bai) {
            if (!searchText.hasSelection()) {
                showTipsText(getString(R.string.please_long_press_first));
                return;
            }
            String url = PersonPre.getSearchEngineUrl();
            url = TextChangeUtils.getSearchUrl(url, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
            PublicWebActivity.start(this, url, true);
        } else if (id == R.id.close_pop) {
            searchText.setText("");
            searchView.setVisibility(View.GONE);
        } else if (id == R.id.bible_copy) {
            // Only the chapter's verses that are selected are copied, and the saved template
            // formats them. A template that fails to parse is passed as null.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            List<VersesDto> dtos = new ArrayList<>();
            List<Integer> selectedVerseIds = new ArrayList<>();
            int v = -1;
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
                selectedVerseIds.add(Integer.parseInt(one.split("_")[1]));
            }
            if (v == -1) {
                return;
            }
            Collections.sort(selectedVerseIds);
            List<VersesDto> chapterVerses = bibleReadDao.getVerse(bibleId, planReadAdapter.getItem(v).getBookId(), planReadAdapter.getItem(v).getChapterId());
            for (VersesDto dto : chapterVerses) {
                if (selectedVerseIds.contains(dto.getId())) {
                    dtos.add(dto);
                }
            }
            ScriptureCopyTemplate scriptureCopyTemplate;
            try {
                scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
            } catch (Exception e) {
                e.printStackTrace();
                scriptureCopyTemplate = null;
            }
            cm.setText(ScriptureCopyUtil.renderByMore(dtos, selectedVerseIds, bibleReadDao.getBibleAllName(bibleId), bibleReadDao.getBibleName(bibleId), scriptureCopyTemplate));
            showTipsId(R.string.copy_success);
            new FirebaseUtils(mContext).doLogEvent("event_verse_copy");
            clearChoose();
        } else if (id == R.id.bible_search) {
            showSearch();
        } else if (id == R.id.bible_recite) {
            // Recite needs non-empty text. Chinese bibles count characters and others count words
            // with getWord, and either must stay under 5000 before the recite screen opens.
            PlanReadDto dto = new PlanReadDto();
            ArrayList<Integer> chapterList = new ArrayList<>();
            int v = -1;
            String select = "";
            for (String one : selectList.keySet()) {
                v = Integer.parseInt(one.split("_")[0]);
                chapterList.add(Integer.parseInt(one.split("_")[1]));
                select += selectList.get(one);
            }
            if (TextUtils.isEmpty(select) || "-".equals(select)) {
                return;
            }
            if (v == -1) {
                return;
            }
            dto.setBookId(planReadAdapter.getItem(v).getBookId());
            dto.setChapterId(planReadAdapter.getItem(v).getChapterId());
            dto.setVerseIds(chapterList);
            List<PlanReadDto> dataList = new ArrayList<>();
            dataList.add(dto);
            if (JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage())) {
                if (select.length() < 5000) {
                    StartRecitePlanActivity.start(this, gson.toJson(dataList), false, bibleId);
                    clearChoose();
                } else {
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            } else {
                if (getWord(select) < 5000) {
                    StartRecitePlanActivity.start(this, gson.toJson(dataList), false, bibleId);
                    clearChoose();
                } else {
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            }
        } else if (id == R.id.bible_read) {
            // Plays only the selected verses. If something outside is playing, the user confirms,
            // an event asks it to stop, and reading then starts here.
            if (playingData == null) {
                showTipsText("对不起，该计划没有音频");
                return;
            }
            if (hasPlayOut) {
                DialogHelper.showEasyDialog(this, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                        hasPlayOut = false;
                        readPlanWord();
                    }
                });
            } else {
                readPlanWord();
                clearChoose();
            }

        } else if (id == R.id.bible_share) {
            if (selectList.isEmpty()) {
                return;
            }
            // The row comes from the first key and the verse numbers from every key. The selection
            // is cleared before the share screen opens.
            List<String> listKey = new ArrayList<>(selectList.keySet());
            PlanReadDto readDto = planReadAdapter.getItem(Integer.parseInt(listKey.get(0).split("_")[0]));
            ArrayList<Integer> bookList = new ArrayList<>();
            for (String one : listKey) {
                bookList.add(Integer.parseInt(one.split("_")[1]));
            }
            clearChoose();
            HomeShareActivity.start(this, readDto.getBookId(), readDto.getChapterId(), bibleId, bookList);
        } else if (id == R.id.close_choose) {
            clearChoose();

        } else if (id == R.id.read_bible) {
            // Translations are reloaded each time so that newly installed ones appear in the
            // popup.
            initTransData();
            transPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.recite_bible) {
            // The whole plan is sent to recite, and !isComplete tells that screen whether the day
            // is still open.
            StartRecitePlanActivity.start(this, gson.toJson(planReadAdapter.getData()), !isComplete, bibleId);
        } else if (id == R.id.plan_info_close) {
            planReadInfo.setVisibility(View.GONE);
        } else if (id == R.id.plan_read || id == R.id.play_plan) {
            if (playingData == null) {
                showTipsText("对不起，该计划没有音频");
                return;
            }
            // Same outside-playback check as above, then readPlan toggles whole-plan playback.
            if (hasPlayOut) {
                DialogHelper.showEasyDialog(this, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        hasPlayOut = false;
                        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                        readPlan();
                    }
                });
            } else {
                readPlan();
            }
            clearChoose();
        } else if (id == R.id.plan_set) {
            // Opening voice settings pauses active playback and sets isDialogPause. The popup's
            // bottom button or dismiss then resumes it.
            voiceChangePopupWindows.showVoice(view, Gravity.BOTTOM, 0, 0, totalHeight);
            if (playPlan.isSelected()) {
                playPlan.setSelected(false);
                isDialogPause = true;
                if (getString(R.string.alto_play).equals(playingData.getAname())) {
                    mSpeechSynthesizer.pause(cacheId);
                } else {
                    StarrySky.with().pauseMusic();
                }
            }
        } else if (id == R.id.complete_button) {
            // A completed day ignores the button. Otherwise the check-in is posted.
            if (isComplete) {
                return;
            }
            completePlan();
        }
    }

    /**
     * Fills the search panel with the selected verse texts in verse order, one per line, then
     * clears the selection so the panel stands alone.
     */
    public void showSearch() {
        String text = "";
        for (String one : selectList.keySet()) {
            text = text + selectList.get(one) + "\n";
        }
        searchText.setText(text);
        searchView.setVisibility(View.VISIBLE);
        clearChoose();
    }

    // 只朗读选中的经节
    private void readPlanWord() {
        List<String> keyList = new ArrayList<>(selectList.keySet());
        if (keyList.isEmpty() && !selectChoose.isEmpty()) {
            keyList = new ArrayList<>(selectChoose);
            Collections.sort(keyList);
        }
        String startId;
        if (!keyList.isEmpty() && !TextUtils.isEmpty(keyList.get(0))) {
            String first = keyList.get(0);
            // parseInt normalises both parts. Example: key "2_7_1" gives start id "2_7".
            startId = Integer.parseInt(first.split("_")[0]) + "_" + Integer.parseInt(first.split("_")[1]);
        } else {
            startId = "";
        }
        if (getString(R.string.alto_play).equals(playingData.getAname())) {
            readBag.clear();
            int position = -1;
            for (String one : selectList.keySet()) {
                position = Integer.parseInt(one.split("_")[0]);
                readBag.add(getSpeechSynthesizeBag(selectList.get(one), one));
            }
            if (!isStop) {
                mSpeechSynthesizer.stop();
            }
            // With no selection there is nothing to read, so the play state is cleared and the
            // method returns.
            if (position == -1) {
                planRead.setSelected(false);
                playPlan.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                return;
            }
            readingPosition = position;
            // Every bag entry shares one row, so the comparator returns 0 for all pairs.
            // Collections.sort is stable, so the verse order from the TreeMap is kept.
            Collections.sort(readBag, new Comparator<SpeechSynthesizeBag>() {
                @Override
                public int compare(SpeechSynthesizeBag o1, SpeechSynthesizeBag o2) {
                    return Integer.parseInt(o1.getUtteranceId().split("_")[0]) - Integer.parseInt(o2.getUtteranceId().split("_")[0]);
                }
            });
            // isSelectRead makes onDone loop or stop at the end of the bag instead of moving to
            // the next row.
            isSelectRead = true;
            if (!TextUtils.isEmpty(startId)) {
                mSpeechSynthesizer.setStartID(startId);
            } else {
                mSpeechSynthesizer.setStartID("");
            }
            playReadBag(readBag);
            clearChoose();
            hasPlayedIn = true;
            readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
        } else {
            if (!isStop) {
                StarrySky.with().stopMusic();
            }
            List<String> verseList = new ArrayList<>();
            int position = 0;
            for (String one : selectList.keySet()) {
                position = Integer.parseInt(one.split("_")[0]);
                verseList.add(one.split("_")[1]);
            }
            Collections.sort(verseList);
            // Songs are matched on "readPosition_verse". At least one selected verse must have a
            // song, because get(0) below needs one.
            PlanReadDto item = planReadAdapter.getItem(position);
            List<SongInfo> playList = new ArrayList<>();
            for (SongInfo info : songInfoList) {
                for (String verse : verseList) {
                    if (info.getSongId().equals(item.getReadPosition() + "_" + verse)) {
                        playList.add(info);
                    }
                }
            }
            String songId = playList.get(0).getSongId();
            String playId = TextUtils.isEmpty(startId) ? songId : startId;
            audioTools.playMusic(playList, playId);
            audioTools.setSpeedChange(psSpeed);
            // The loop setting from the voice popup is applied to StarrySky's repeat mode.
            if (voiceChangePopupWindows.isLoop()) {
                StarrySky.with().setRepeatMode(100, true);
            } else {
                StarrySky.with().setRepeatMode(100, false);
            }
            isSelectRead = true;
            clearChoose();
            hasPlayedIn = true;
            planRead.setSelected(true);
            playPlan.setSelected(true);
            planReadInfo.setVisibility(View.VISIBLE);
            isStop = false;
            readingInfo.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
        }
    }

    // 播放/暂停整个计划
    private void readPlan() {
        List<String> keyList = new ArrayList<>(selectList.keySet());
        if (keyList.isEmpty() && !selectChoose.isEmpty()) {
            keyList = new ArrayList<>(selectChoose);
            Collections.sort(keyList);
        }
        String startId;
        if (!keyList.isEmpty() && !TextUtils.isEmpty(keyList.get(0))) {
            String first = keyList.get(0);
            startId = Integer.parseInt(first.split("_")[0]) + "_" + Integer.parseInt(first.split("_")[1]);
        } else {
            startId = "";
        }
        if (getString(R.string.alto_play).equals(playingData.getAname())) {
            if (playPlan.isSelected()) {
                mSpeechSynthesizer.pause(cacheId);
                playPlan.setSelected(false);
                planRead.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                readingId = "";
                planReadAdapter.notifyDataSetChanged();
            } else {
                // Starting playback at the bottom of the list also reveals the complete area, as
                // scrolling there would.
                if (!planPlayList.canScrollVertically(1)) {
                    if (!isComplete) {
                        completeContainer.setVisibility(View.VISIBLE);
                    } else if (!isOver) {
                        completeContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
                if (!TextUtils.isEmpty(startId)) {
                    mSpeechSynthesizer.setStartID(startId);
                } else {
                    mSpeechSynthesizer.setStartID("");
                }
                // A stopped session starts a new TTS run from the first visible row; otherwise the
                // paused run resumes.
                if (isStop) {
                    isSelectRead = false;
                    readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    readBag.clear();
                    initSongList();
                    playReadBag(readBag);
                } else {
                    mSpeechSynthesizer.resume();
                    playPlan.setSelected(true);
                    planReadInfo.setVisibility(View.VISIBLE);
                    planRead.setSelected(true);
                }
            }
            hasPlayedIn = true;
        } else if (playPlan.isSelected()) {
            StarrySky.with().pauseMusic();
            playPlan.setSelected(false);
            planRead.setSelected(false);
            planReadInfo.setVisibility(View.GONE);
            // readingId is stashed so the highlight can come back on resume.
            cacheReadId = readingId;
            readingId = "";
            planReadAdapter.notifyDataSetChanged();
        } else {
            if (!planPlayList.canScrollVertically(1)) {
                if (!isComplete) {
                    completeContainer.setVisibility(View.VISIBLE);
                } else if (!isOver) {
                    completeContainer.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        completeButton.setText(getString(R.string.today_has_card));
                    } else {
                        completeButton.setText(getString(R.string.you_can_card_after_login));
                    }
                    completeButton.setBackgroundResource(R.color.transparent);
                }
            }
            if (isStop) {
                isSelectRead = false;
                readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // The full playlist starts at the start verse if there is one, otherwise at its
                // first song. songInfoList must not be empty here.
                String songId = songInfoList.get(0).getSongId();
                String playId = TextUtils.isEmpty(startId) ? songId : startId;
                audioTools.playMusic(songInfoList, playId);
                audioTools.setSpeedChange(psSpeed);
                if (voiceChangePopupWindows.isLoop()) {
                    StarrySky.with().setRepeatMode(100, true);
                } else {
                    StarrySky.with().setRepeatMode(100, false);
                }
                planRead.setSelected(true);
                playPlan.setSelected(true);
                planReadInfo.setVisibility(View.VISIBLE);
                hasPlayedIn = true;
                isStop = false;
                readingInfo.setText(String.format("%s %s", playingData.getAnamem(), NumSetUtils.speedText(psSpeed)));
            } else {
                // Resuming replays the current song, or jumps to the start verse when one is
                // selected. Then the stashed highlight is restored.
                if (TextUtils.isEmpty(startId)) {
                    StarrySky.with().replayCurrMusic();
                } else {
                    StarrySky.with().playMusicById(startId);
                }
                if (!TextUtils.isEmpty(cacheReadId)) {
                    readingId = cacheReadId;
                    planReadAdapter.notifyDataSetChanged();
                    cacheReadId = "";
                }
                playPlan.setSelected(true);
                planReadInfo.setVisibility(View.VISIBLE);
                planRead.setSelected(true);
            }
        }
    }

    /**
     * Toggles one verse. Selection lives in one row: tapping another row drops the old selection
     * and redraws the old row. The mark button then says clear when highlightDao reports the
     * selected verses as highlighted, and draw otherwise.
     */
    private void setInSelect(int position, Integer verseId, Integer index, String text) {
        if (selectVerse.contains(verseId)) {
            selectVerse.remove(verseId);
        } else {
            selectVerse.add(verseId);
        }
        String key = position + "_" + verseId + "_" + index;
        if (selectList.isEmpty()) {
            selectList.put(key, text);
            selectChoose.add(key);
            planReadAdapter.notifyItemChanged(position);
        } else {
            Iterator<String> iterator = selectList.keySet().iterator();
            // Every key shares one row position, so the first key's position is the selected row.
            int lastPosition = Integer.parseInt((iterator.hasNext() ? iterator.next() : "").split("_")[0]);
            if (lastPosition != position) {
                // 只能在同一条目内多选
                selectList.clear();
                selectVerse.clear();
                selectVerse.add(verseId);
                planReadAdapter.notifyItemChanged(lastPosition);
                selectList.put(key, text);
                selectChoose.add(key);
                planReadAdapter.notifyItemChanged(position);
            } else {
                if (selectList.containsKey(key)) {
                    selectList.remove(key);
                    selectChoose.remove(key);
                } else {
                    selectList.put(key, text);
                    selectChoose.add(key);
                }
                planReadAdapter.notifyItemChanged(position);
            }
        }
        if (highLightDao.hasData(getGoalDto(position).getBookId(), getGoalDto(position).getChapterId(), selectVerse, bibleId)) {
            bibleMark.setText(getString(R.string.clear));
        } else {
            bibleMark.setText(getString(R.string.book_draw));
        }
    }

    /**
     * The action bar shows while any verse is selected. Rows are redrawn so selected verses take
     * the select colour.
     */
    public void showReadDoUi() {
        if (!selectList.isEmpty()) {
            planReadDo.setVisibility(View.VISIBLE);
            planReadAdapter.notifyDataSetChanged();
        } else {
            planReadDo.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the playing verse into view unless nothing is playing or the user is scrolling. A row
     * that is not already first is scrolled to first, and the verse offset is applied 200 ms
     * later, once the row's view holder exists.
     */
    private void scrollToLocal(int position, int index) {
        Logger.d("scrollTo", "p:" + position + ",s:" + index);
        if (TextUtils.isEmpty(readingId)) {
            return;
        }
        if (isMoving) {
            return;
        }
        if (linearLayoutManager.findFirstVisibleItemPosition() != position) {
            planPlayList.scrollToPosition(position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPostionn(position, index);
                }
            }, 200);
        } else {
            scrollToPostionn(position, index);
        }
    }

    // 滚动到条目内的第 index 节
    private void scrollToPostionn(int position, int index) {
        // Child 2 of the row view is the verse container. Slots below 2 use verse 0's y, and slot
        // n uses child n - 1. Example: slot 5 at y = 600 scrolls with offset -600, which puts that
        // child at the top. A row that is not laid out is skipped.
        try {
            if (planPlayList != null && planPlayList.findViewHolderForAdapterPosition(position) != null
                    && planPlayList.findViewHolderForAdapterPosition(position).itemView != null
                    && planPlayList.findViewHolderForAdapterPosition(position).itemView instanceof LinearLayout) {
                LinearLayout itemView = (LinearLayout) planPlayList.findViewHolderForAdapterPosition(position).itemView;
                if (itemView.getChildAt(2) != null) {
                    LinearLayout container = (LinearLayout) itemView.getChildAt(2);
                    int offset = (int) (index < 2 ? container.getChildAt(0).getY() : container.getChildAt(index - 1).getY());
                    linearLayoutManager.scrollToPositionWithOffset(position, -offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getDrawColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    /**
     * Encrypted translations are decoded first. Every text then goes through changeGodText before
     * display or speech.
     */
    private String getAESText(String text) {
        if (isNc) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }
        return TextChangeUtils.changeGodText(text);
    }

    /**
     * Dark mode uses fixed resource colours; light mode uses the user's chosen select and text
     * colours.
     */
    private int getSelectColor() {
        return PersonPre.getDark() ? mContext.getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    private int getTextColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    /**
     * Opens the sheet in dictionary mode for an underlined word. If a dictionary is set but its
     * file is missing, the setting is cleared and the user is sent to download one. The title
     * links to search-engine or dictionary settings.
     */
    private void showDragLayoutWords(UnderlineEntity entity) {
        detailFragment.removeAll();
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
            } else {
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
                detailFragment.setSerMessage(entity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        }
    }

    /**
     * Opens the sheet in verse mode for a link. Links inside it reopen this method. Tapping the
     * title opens the catalog style the user chose and comes back through request 1034.
     */
    public void showDragLayoutBible(BibleLinkEntity entity) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDragLayoutClick = true;
                int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                if (homeCatalogStyle == 0) {
                    HomeCatalogClassicActivity.start(baseBibleActivity, PersonPre.getReadingBibleId(), true);
                } else if (homeCatalogStyle == 1) {
                    HomeCatalogSingleHandActivity.start(baseBibleActivity, PersonPre.getReadingBibleId(), true);
                } else if (homeCatalogStyle == 2) {
                    HomeCatalogTraditionalActivity.start(baseBibleActivity, PersonPre.getReadingBibleId(), true);
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), entity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity linkEntity) {
                showDragLayoutBible(linkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity readEntity, String s) {
            }

            @Override
            public void onBodyLongClick(BibleReadEntity readEntity, String s) {
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // The "{{}}" marker is removed, and long titles are cut to 19 characters plus "...". A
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

    private String verseNumberPadding(int digitCount, int verseCount) {
        if (verseCount > 98) {
            if (digitCount == 1) {
                return "66 ";
            }
            if (digitCount == 2) {
                return "6 ";
            }
            return " ";
        }
        if (digitCount == 1) {
            return "6 ";
        }
        return " ";
    }

    // 节号后补的占位字符，用来对齐
    private String verseId(int verse, int maxVerse) {
        if (maxVerse < 100) {
            if (verse < 10) {
                return "6 ";
            }
            return " ";
        }
        if (verse < 10) {
            return "66 ";
        }
        if (verse < 100) {
            return "6 ";
        }
        return " ";
    }

    /**
     * Each row has a title and a container that is emptied and refilled with one TextView per
     * verse on every bind. Rows with planned verses show only those verses; others show the whole
     * chapter.
     */
    private class PlanReadAdapter extends BGARecyclerViewAdapter<PlanReadDto> {
        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PlanReadDto model) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Title and verse container get the user's side spacing plus 10dp.
            params.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            params.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            params.topMargin = DensityUtil.dip2px(5);
            TextView readTitle = helper.getTextView(R.id.read_title);
            View bottomShow = helper.getView(R.id.bottom_show);
            LinearLayout container = (LinearLayout) helper.getView(R.id.read_main_container);
            readTitle.setLayoutParams(params);
            container.setLayoutParams(params);
            int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            // The full chapter, where verse n is at index n - 1. Planned verse ids index into it.
            List<BibleReadEntity> readEntityList = bibleReadDao.getBibleReadChatEntity(bibleId, model.getBookId(), model.getChapterId());
            // The spacer under the list is shown only on the last row.
            if (position == mData.size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
            } else {
                bottomShow.setVisibility(View.GONE);
            }
            readTitle.setTextSize(textSize + 2);
            readTitle.setTextColor(getTextColor());
            readTitle.setText(String.format("%s %s", bookNames.get(model.getBookId() - 1), String.valueOf(model.getChapterId())));
            LinearLayout.LayoutParams verseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            verseParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
            container.removeAllViews();
            // Built with the reading bible id from preferences, which is not always this plan's
            // bibleId.
            BibleUiTools tools = new BibleUiTools(baseBibleActivity, PersonPre.getReadingBibleId());
            tools.setBibleClick(new BibleUiTools.BibleClickListener() {
                @Override
                public void onBodyClick(BibleReadEntity clickEntity, String s) {
                    ArrayList<Integer> verseIds = model.getVerseIds();
                    String text = "";
                    int verseId = 0;
                    int index = 0;
                    if (verseIds != null && !model.getVerseIds().isEmpty()) {
                        for (int i = 0; i < model.getVerseIds().size(); i++) {
                            BibleReadEntity readEntity = readEntityList.get(model.getVerseIds().get(i) - 1);
                            if (readEntity.getBid().equals(clickEntity.getBid()) && readEntity.getCid().equals(clickEntity.getCid()) && readEntity.getVid().equals(clickEntity.getVid())) {
                                verseId = model.getVerseIds().get(i);
                                text = getAESText(readEntity.getTxt());
                                index = i;
                            }
                        }
                    } else {
                        for (int i = 0; i < readEntityList.size(); i++) {
                            BibleReadEntity readEntity = readEntityList.get(i);
                            if (readEntity.getBid().equals(clickEntity.getBid()) && readEntity.getCid().equals(clickEntity.getCid()) && readEntity.getVid().equals(clickEntity.getVid())) {
                                verseId = i + 1;
                                text = getAESText(readEntity.getTxt());
                                index = i;
                            }
                        }
                    }
                    setInSelect(position, verseId, index, text);
                    showReadDoUi();
                    onDragClose();
                }

                @Override
                public void onLinkClick(BibleLinkEntity linkEntity) {
                    showDragLayoutBible(linkEntity);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                    showDragLayoutWords(underlineEntity);
                }

                @Override
                public void onBodyLongClick(BibleReadEntity readEntity, String s) {
                }
            });
            if (model.getVerseIds() != null && !model.getVerseIds().isEmpty()) {
                // 只显示计划中指定的经节
                for (int i = 0; i < model.getVerseIds().size(); i++) {
                    TextView verseText = new TextView(mContext);
                    verseText.setTextColor(getTextColor());
                    verseText.setLayoutParams(verseParams);
                    verseText.setTextSize(textSize);
                    if (typeface != null && JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
                        verseText.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        verseText.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    verseText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);
                    int verseId = model.getVerseIds().get(i);
                    // A planned verse beyond the chapter's length stops building this row, so
                    // later verses in the list are not drawn.
                    if (readEntityList.size() < verseId) {
                        return;
                    }
                    BibleReadEntity entity = readEntityList.get(verseId - 1);
                    String text = getAESText(entity.getTxt());
                    int index = i;
                    String readKey = model.getReadPosition() + "_" + verseId;
                    bibleDataTools.checkReadTexts5000(reciteBible, text);
                    // A long press selects the verse and opens the search panel, but only when
                    // press-to-search is enabled.
                    verseText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (PersonPre.getPressToSearch()) {
                                setInSelect(position, verseId, index, text);
                                showSearch();
                            }
                            return true;
                        }
                    });
                    List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    // containsKey goes through the TreeMap comparator, which looks only at the
                    // row and verse parts. So "row_verse" finds a selected "row_verse_index" key
                    // with the same row and verse number. A verse also shows the select colour
                    // while it is the one being read.
                    boolean isSelect = selectList.containsKey(position + "_" + verseId) || readKey.equals(readingId);
                    String verseNum = "" + verseId;
                    // The verse number is passed as both arguments. Verse 7 gives head "76 ", and
                    // only "7" is visible.
                    String verseHead = verseNum + verseId(verseId, verseId);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString headSpan = new SpannableString(verseHead);
                    headSpan.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true), 0, headSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Colour 0 is fully transparent, so the padding digits take up width but are
                    // not seen.
                    headSpan.setSpan(new ForegroundColorSpan(0), verseNum.length(), headSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder textBuilder = tools.getTextBuiledrOnlyText(entity, textEntities);
                    if (isSelect) {
                        textBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    builder.append(headSpan);
                    builder.append(textBuilder);
                    // Wrapped lines start at the width of "66 ", or "666 " above verse 99,
                    // measured with the verse-number paint. They line up under the text, not under
                    // the number.
                    builder.setSpan(new LeadingMarginSpan.Standard(0, (int) judgeText.getPaint().measureText(verseId > 99 ? "666 " : "66 ")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    verseText.append(builder);
                    verseText.setMovementMethod(LinkMovementMethod.getInstance());
                    container.addView(verseText);
                }
                return;
            }
            // Whole-chapter rows draw every verse, with verse ids counted from 1.
            for (int i = 0; i < readEntityList.size(); i++) {
                BibleReadEntity entity = readEntityList.get(i);
                String text = getAESText(entity.getTxt());
                TextView verseText = new TextView(mContext);
                verseText.setTextColor(getTextColor());
                verseText.setLayoutParams(verseParams);
                verseText.setTextSize(textSize);
                if (typeface != null && JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
                    verseText.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    verseText.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                verseText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0f);
                int verseId = i + 1;
                bibleDataTools.checkReadTexts5000(reciteBible, text);
                String readKey = model.getReadPosition() + "_" + verseId;
                int index = i;
                verseText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {
                            setInSelect(position, verseId, index, text);
                            showSearch();
                        }
                        return true;
                    }
                });
                List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                boolean isSelect = selectList.containsKey(position + "_" + verseId) || readKey.equals(readingId);
                String verseNum = "" + verseId;
                String verseHead = verseNum + verseId(verseId, verseId);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString headSpan = new SpannableString(verseHead);
                headSpan.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true), 0, headSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                headSpan.setSpan(new ForegroundColorSpan(0), verseNum.length(), headSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder textBuilder = tools.getTextBuiledrOnlyText(entity, textEntities);
                if (isSelect) {
                    textBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append(headSpan);
                builder.append(textBuilder);
                builder.setSpan(new LeadingMarginSpan.Standard(0, (int) judgeText.getPaint().measureText(verseId > 99 ? "666 " : "66 ")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                verseText.append(builder);
                verseText.setMovementMethod(LinkMovementMethod.getInstance());
                container.addView(verseText);
            }
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }
    }

    /**
     * Set at the start of initWidget. completePlan measures reading time from it.
     */
    long openTime;
}
