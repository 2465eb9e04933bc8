/*
 * Shows a scrollable list of chosen chapters or verse sets and lets the user select verses to
 * copy, highlight, label, annotate, share, recite or jump back to, with read-aloud playback on
 * top. The chosen entries arrive as a JSON array of CommonChooseDto in the launch intent and
 * become chooseDatas, which PlanReadAdapter renders one entry per row through setVer. Selection
 * lives in chooseList as "entryPosition_verse" strings and the verse being read lives in readingId
 * in the same format; the playback callbacks write readingId, and every rebind colours matching
 * verses and scrollToLocal follows them. Playback uses either per-verse audio through StarrySky or
 * on-device speech through AiSpeakUtil, chosen by whether goalVerseVoice has id "ai". Around the
 * list sit a drag-resizable annotation pager fed by annTransList and a DragLayout panel that shows
 * linked verses or a dictionary entry.
 */
package com.calmenia.biblevip.home.catalog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.OnPlayerEventListener;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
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
import com.calmenia.biblevip.function.plan.activity.StartRecitePlanActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.adapter.AnnotationBookAdapter;
import com.calmenia.biblevip.home.catalog.fragment.AnnotationCatalogCheckFragment;
import com.calmenia.biblevip.home.fragment.AnnotationContentFragment;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.AnnotationDetailActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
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
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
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
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 经文目录
 */
@ContentView(R.layout.activity_check_catalog)
public class CatalogCheckActivity extends BaseBibleActivity {

    /**
     * Intent extra keys. The int stored under openType is read back in initWidget, where the value
     * 1 opens the annotation panel at start.
     */
    private static String chooseExtra = "extraChoose";
    private static String bibleExtra = "extraBible";
    private static String openType = "openType";

    /**
     * Holds this activity so anonymous listeners and helper calls can pass it as a context without
     * qualifying CatalogCheckActivity.this.
     */
    BaseBibleActivity activity;

    @ViewInject(R.id.all_back)
    FrameLayout allBack;

    @ViewInject(R.id.catalog_multi_list)
    RecyclerView catalogMulti;

    @ViewInject(R.id.read_do)
    LinearLayout readDo;

    @ViewInject(R.id.jump_text)
    TextView jumpText;

    @ViewInject(R.id.play_text)
    TextView playText;

    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;

    @ViewInject(R.id.reading_name)
    TextView readingName;

    @ViewInject(R.id.reading_speed)
    TextView readingSpeed;

    @ViewInject(R.id.catalog_read)
    ImageView catalogRead;

    @ViewInject(R.id.catalog_set)
    ImageView catalogSet;

    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;

    @ViewInject(R.id.read_info)
    LinearLayout readInfo;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.search_type)
    TextView searchType;

    @ViewInject(R.id.annotation_bar)
    FrameLayout annotationBar;
    @ViewInject(R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.annotation_content_pager)
    ViewPager annotationContentPager;
    @ViewInject(R.id.trans_list)
    RecyclerView transList;
    @ViewInject(R.id.tv_annotation)
    TextView tv_annotation;
    @ViewInject(R.id.move_ann_bar)
    View moveAnnBar;
    @ViewInject(R.id.point_t)
    View pointT;

    @ViewInject(R.id.handle)//拖动界面的handle
            RelativeLayout handle;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.content)
    RecyclerView content;
    /**
     * Orientation last reported to onConfigurationChanged, copied from the new Configuration.
     */
    int ori;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;
    /**
     * Created by doLickClick for the linked-verse list; the show-all button calls setShowAll and
     * getTitle on it, so that button must only act after a link has been opened.
     */
    BibleLinkAdapter drag_adapter;
    /**
     * Set when the link panel's title is tapped to open a catalog picker; onActivityResult for
     * request 1034 acts only while it is true and clears it, so results from other launches are
     * ignored.
     */
    boolean isDragLayoutClick;
    @ViewInject(R.id.layout_now_bible)
    LinearLayout layout_now_bible;
    @ViewInject(R.id.tv_update)
    TextView tv_update;
    @ViewInject(R.id.img_arrow)
    ImageView img_arrow;
    /**
     * Shared Gson for every JSON round trip in this screen: the intent payload, the copy template,
     * saved voices, labels and highlight ids.
     */
    private Gson gson;

    private Drawable copyDrawable;
    private Drawable playDrawable;
    private Drawable annotationDrawable;


    /**
     * Copy layout parsed from preferences in initWidget; stays null when the saved JSON is missing
     * or unreadable, and is passed as-is to ScriptureCopyUtil through getTemplate.
     */
    private ScriptureCopyTemplate template = null;

    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;

    private Drawable skipDrawable;
    private CustomDialogFragment customDialogFragment;
    private boolean hasSum = false;

    /**
     * Short book names indexed by book id minus one, used when labels are created; nameAllList
     * holds full names with the same indexing, used for row titles, highlights and notes.
     */
    private List<String> nameList = new ArrayList<>();

    private List<String> nameAllList = new ArrayList<>();
    private String language;
    private String bibleId;
    private String bibleName;

    //所有选中的信息
    private List<String> chooseList = new ArrayList<>();
    /**
     * Holds just the verse numbers of chooseList, in the same order, for highLightDao.hasData. The
     * remove call receives an Integer, so it removes by value, not by index. Every chooseList
     * entry shares one entry position, because setInSelect clears the selection whenever another
     * row is tapped.
     */
    private List<Integer> chooseSelectList = new ArrayList<>();
    /**
     * Loaded from preferences the first time submitIdea needs it, then reused for every later
     * post.
     */
    private UserDto userDto;

    private JudgeUtils judgeUtils;
    //目录页
    private PlanReadAdapter planReadAdapter;

    private LinearLayoutManager linearLayoutManager;

    private List<VerseVoiceDto> voiceAllList = new ArrayList<>();
    private List<VoiceListItemDto> voiceListItemDtoList = new ArrayList<>();

    /**
     * Voice used for playback. An id of "ai" means on-device speech, and any other id means
     * recorded audio; it is persisted per bible through saveCatalogReadData, and its sorts value
     * carries the playback speed.
     */
    private VerseVoiceDto goalVerseVoice = null;


    private VoiceChangePopupWindows voiceChoosePop;

    /**
     * True when the first chosen entry has no verse list, meaning the entries are whole chapters;
     * initPlayList then queues every verse, and scrollToLocal derives the row index from the verse
     * number.
     */
    private boolean isChapter = false;
    private BibleReadDao bibleReadDao;

    private HighLightDao highLightDao;
    private BibleBeatsDao bibleBeatsDao;

    private AiSpeakUtil mSpeechSynthesizer = null;
    private OnPlayerEventListener onPlayerEventListener;
    /**
     * True once initPlayList has started a queue, so the play button pauses or resumes instead of
     * rebuilding the list; it is cleared by a voice change and by the player's stop callback.
     */
    private boolean isPlay = false;

    //获取经文语音
    private List<VerseVoiceDto> bibleVoiceList = new ArrayList<>();
    //当前阅读的位置
    private String readingId = "";

    /**
     * Height passed to the voice popup. In landscape it is the short screen side divided by 5,
     * times 3; in portrait it is the long side divided by 4, times 3. For a 1080x2340 screen that
     * gives 648 and 1755 pixels; the divisions are integer divisions.
     */
    private int totalHeight;
    //判断是否滑动效果
    private boolean hasMove = false;
    /**
     * Set when the last recorded verse finishes, so the next onMusicSwitch arriving with an empty
     * readingId is swallowed once and does not re-highlight a verse after playback ended. hasMove,
     * just above, is true while the list is scrolling and stops scrollToLocal from fighting the
     * user.
     */
    private boolean hasStop = false;
    private boolean isHor = false;
    /**
     * Top offset of the annotation bar in pixels; doLayoutHor and the drag handler write it, and
     * the list height is always derived from it.
     */
    private float y = -1;//distance

    private boolean isBold;
    private List<String> annTransList = new ArrayList<>();
    DictionaryFragment detailFragment;
    private WebPagerAdapter webPagerAdapter;
    private AnnotationBookAdapter annotationBookAdapter;
    String selectId = "";
    private Typeface typeface;

    /**
     * Server map from annotation id to its latest version, filled asynchronously by
     * getBibleAnnotationVersion; upNewBible does nothing until it arrives.
     */
    Map<String, Integer> versionMaps;
    /**
     * Id of the last utterance the speech engine started, used as the argument when speech is
     * paused.
     */
    private String cacheId = "";

    /**
     * getAESText decodes verse content only while this is true.
     */
    private boolean isNc = false;

    private CommonChooseDto selectData;

    /**
     * Speech queue. Each bag's utterance id is "entryIndex#verseId"; personReadList holds the
     * matching audio songs with ids "entryIndex_verseId". initPlayList clears and refills both.
     */
    private List<SpeechSynthesizeBag> aiReadList = new ArrayList<>();

    private List<SongInfo> personReadList = new ArrayList<>();

    //本次记录的位置
    private CommonChooseDto cachePlayDto;

    private int cachePlayRow = 0;

    //记录状态的问题
    private boolean isDialogPause;

    /**
     * True while the speed popup is showing in place of the voice popup. The voice popup's dismiss
     * handler then returns early, and the speed popup's dismiss handler reopens the voice popup.
     */
    private boolean hasShowSpeed = false;

    /**
     * Speed value edited in the speed popup; hasChangeSpeed marks that it was changed, so closing
     * the voice popup applies and persists it.
     */
    private int nowSpeed;

    private boolean hasChangeSpeed = false;

    private ReadSpeedPopWindows popupWindows;

    private boolean meClose = false;

    // 横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the voice popup and the split between list and annotation bar for the new
        // orientation. The old popup is dismissed before showVoiceDialog replaces it with a fresh
        // instance, so catalog_set refills the new one's list when its data is empty.
        super.onConfigurationChanged(newConfig);

        ori = newConfig.orientation;

        voiceChoosePop.dismiss();

        // Same totalHeight rule as in initWidget, recomputed because the short and long sides may
        // swap roles.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            //竖屏
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;

        }
        showVoiceDialog();
        // h and w must be read before doLayoutHor, which computes the bar position from them.
        h = getResources().getDisplayMetrics().heightPixels;
        w = getResources().getDisplayMetrics().widthPixels;
        doLayoutHor(isHor = isCurOriLand(mContext));
    }

    private float h;
    private float w;

    /**
     * Reports whether the current configuration is landscape; any failure while reading resources
     * is printed and counted as portrait.
     */
    public boolean isCurOriLand(Context mContext) {
        boolean isLand = false;
        try {
            isLand=mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLand;
    }

    private void doLayoutHor(boolean isHor) {
        // Puts the annotation bar at half of the current screen height, minus 10dp. On a 1080x2340
        // portrait screen at density 3 this gives 2340/2 - 30 = 1140 pixels. The list is made y
        // plus 78dp tall, so it reaches under the 78dp bar, and the bottom container fills
        // whatever remains.
        y = (isHor ? Math.min(h, w) : Math.max(h, w)) / 2 - DensityUtil.dip2px(10);
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(78));
        catalogMulti.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) y + DensityUtil.dip2px(78)));
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        annotationBar.setLayoutParams(llp);
        annotationBar.setY(y);
    }

    /**
     * Launches the screen for result with request code 1063. chooseJson must be a JSON array of
     * CommonChooseDto; an empty or unparsable value makes the screen finish at once.
     */
    public static void start(Activity activity, String chooseJson, String bibleId) {
        Intent intent = new Intent(activity, CatalogCheckActivity.class);
        intent.putExtra(chooseExtra, chooseJson);
        intent.putExtra(bibleExtra, bibleId);
        activity.startActivityForResult(intent, 1063);

    }

    /**
     * Same launch with an open mode; passing 1 opens the annotation panel immediately when at
     * least one annotation is selected.
     */
    public static void start(Activity activity, String chooseJson, String bibleId, int openType) {
        Intent intent = new Intent(activity, CatalogCheckActivity.class);
        intent.putExtra(chooseExtra, chooseJson);
        intent.putExtra(bibleExtra, bibleId);
        intent.putExtra(CatalogCheckActivity.openType, openType);
        activity.startActivityForResult(intent, 1063);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        // Setup order matters: chooseDatas and language must exist before getAllVerseVoiceData,
        // which reads both, and the speech engine must exist before the stop call further down.
        super.initWidget(savedInstanceState);
        activity = this;
        String chooseJson = getIntent().getStringExtra(chooseExtra);
        bibleId = getIntent().getStringExtra(bibleExtra);
        int opennType = getIntent().getIntExtra(openType, -1);
        gson = new Gson();

        // Without a payload there is nothing to show, so the screen closes before any view or DAO
        // work starts.
        if (TextUtils.isEmpty(chooseJson)) {
            finish();
            return;
        }
        searchType.setText(PersonPre.getSearchEngine());
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            //竖屏
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;

        }
        new FirebaseUtils(activity).doLogEvent("page_catalog_select");
        judgeUtils = new JudgeUtils(this);
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        bibleBeatsDao = new BibleBeatsDao();
        isBold = PersonPre.isTextBold();
        // Icons follow the dark-mode preference. setBounds is required because
        // setCompoundDrawables draws with the drawable's own bounds and would show nothing with
        // empty bounds.
        this.copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_choose_copy_dark : R.drawable.nav_choose_copy_light);
        this.skipDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.multi_choose_skip_dark : R.drawable.multi_choose_skip_light);
        this.playDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.contrast_read_play_dark : R.drawable.contrast_read_play_light);
        this.annotationDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_notes_dark : R.drawable.nav_notes_light);
        copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
        skipDrawable.setBounds(0, 0, skipDrawable.getMinimumWidth(), skipDrawable.getMinimumHeight());
        playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
        annotationDrawable.setBounds(0, 0, annotationDrawable.getMinimumWidth(), annotationDrawable.getMinimumHeight());
        jumpText.setCompoundDrawables(null, copyDrawable, null, null);
        playText.setCompoundDrawables(null, playDrawable, null, null);
        tv_annotation.setCompoundDrawables(null, annotationDrawable, null, null);
        // Language of this bible decides whether the two speech entries are appended to the voice
        // list.
        language = bibleReadDao.bibleLanguage(bibleId);
        ((SimpleItemAnimator) catalogMulti.getItemAnimator()).setSupportsChangeAnimations(false);

        try {
            // A broken saved template is only logged; template stays null and the copy helper
            // receives null.
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        try {
            // A payload that fails to parse closes the screen, as does an empty array just below.
            chooseDatas = new ArrayList<>(Arrays.asList(gson.fromJson(chooseJson, CommonChooseDto[].class)));
        } catch (Exception e) {
            finish();
            return;
        }
        if (chooseDatas.isEmpty()) {
            finish();
            return;
        }
        // Chapter mode is decided from the first entry only; later entries are assumed to follow
        // the same shape.
        if (chooseDatas.get(0).getVerses() == null || chooseDatas.get(0).getVerses().isEmpty()) {
            isChapter = true;
        } else {
            isChapter = false;
        }
        jumpText.setVisibility(View.VISIBLE);
        // Bible-specific typeface, may be null; each text builder applies it only when it is
        // non-null.
        typeface = BibleTTfTools.getTextTTf(bibleId);

        initMove();
        nameList = bibleReadDao.getAllBookNameMin(bibleId);
        nameAllList = bibleReadDao.getAllBookName(bibleId);
        bibleName = bibleReadDao.getBibleName(bibleId);

        planReadAdapter = new PlanReadAdapter(catalogMulti);
        linearLayoutManager = new LinearLayoutManager(this);
        catalogMulti.setLayoutManager(linearLayoutManager);
        catalogMulti.setAdapter(planReadAdapter);
        planReadAdapter.setData(chooseDatas);
        initIdeaPop();
        // Loads cached voices synchronously and then asks the server for a newer list; it also
        // decides whether the play button is visible.
        getAllVerseVoiceData();
        initAiSpeaker();
        // hasMove stays true for any scroll state other than idle, so automatic scrolling during
        // playback pauses while the user drags or flings.
        catalogMulti.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hasMove = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });

        // Follows recorded-audio playback. Song ids have the form "entryIndex_verseId"; any other
        // id is ignored.
        onPlayerEventListener = new OnAudioPlayerPlanListener() {
            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                if (songInfo == null || !songInfo.getSongId().contains("_")) return;

                if (songInfo.getSongId().split("_").length != 2) return;
                // The same verse reported twice needs no redraw.
                if (readingId.equals(songInfo.getSongId())) {
                    return;
                }
                // First switch after playback starts: there is no previous row to clear, so only
                // the new row is redrawn. If playback has just been finished by onPlayCompletion,
                // this one event is consumed instead.
                if (TextUtils.isEmpty(readingId)) {
                    if (hasStop) {
                        hasStop = false;
                        return;
                    }
                    readingId = songInfo.getSongId();
                    planReadAdapter.notifyItemChanged(Integer.parseInt(readingId.split("_")[0]));
                    scrollToLocal();
                    return;
                }
                // Later switches move the highlight on the UI thread. The old row is redrawn only
                // when the entry changes; for example, going from "0_5" to "1_1" refreshes rows 0
                // and 1, while "0_5" to "0_6" refreshes row 0 once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int before = Integer.parseInt(readingId.split("_")[0]);
                        readingId = songInfo.getSongId();
                        if (!String.valueOf(before).equals(readingId.split("_")[0])) {
                            planReadAdapter.notifyItemChanged(before);
                        }
                        planReadAdapter.notifyItemChanged(Integer.parseInt(readingId.split("_")[0]));
                        scrollToLocal();
                    }
                });
            }

            @Override
            public void onPlayerStop() {
                isPlay = false;
            }

            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                if (songInfo == null) return;

                // In loop mode the queue restarts by itself, so the UI is not reset.
                if (voiceChoosePop.isLoop()) return;

                // Resets the UI only when the finished song is the last one in personReadList;
                // hasStop then blocks the next switch event from re-highlighting a verse.
                if (songInfo.getSongId().contains("_") && songInfo.getSongId().split("_").length == 2 && songInfo.getSongId().equals(personReadList.get(personReadList.size() - 1).getSongId())) {
                    StarrySky.with().stopMusic();
                    readInfo.setVisibility(View.GONE);
                    hasStop = true;
                    readingId = "";
                    isPlay = false;
                    planReadAdapter.notifyDataSetChanged();
                    playText.setSelected(false);
                    playText.setText(getString(R.string.play));
                    catalogRead.setSelected(false);
                }
            }
        };
        // Registered under a fixed tag; onDestroy removes the listener by the same tag.
        StarrySky.with().addPlayerEventListener(onPlayerEventListener, "CatalogCheckActivity");

        // Stops any speech or audio still running when this screen opens, before a queue of its
        // own exists.
        mSpeechSynthesizer.stop();
        StarrySky.with().stopMusic();

        // The voice popup must exist before initPop, because the speed popup's callbacks write
        // into voiceChoosePop.
        showVoiceDialog();

        initPop();

        initDragLayout();
        // Asynchronous; upNewBible runs again when the server answer arrives, because selectId may
        // already be set by then.
        getBibleAnnotationVersion();

        // The annotation panel starts hidden; it opens from tv_annotation or from open mode 1.
        annotationBar.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        transList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        annotationBookAdapter = new AnnotationBookAdapter(transList);
        transList.setAdapter(annotationBookAdapter);
        initTransData();
        // Tapping an annotation tab stores it as the reading annotation, refreshes the update
        // banner and moves the pager to the same index, since tabs and pages share annTransList
        // order.
        annotationBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) return;
                selectId = annotationBookAdapter.getItem(position);
                upNewBible();
                PersonPre.saveAnntaationReadId(selectId);
                webPagerAdapter.notifyDataSetChanged();
                annotationContentPager.setCurrentItem(position);
            }
        });
        // Restores the previously read annotation; a saved id missing from the list makes indexOf
        // return -1.
        selectId = PersonPre.getAnnotationReadId();
        upNewBible();
        transList.scrollToPosition(annTransList.indexOf(selectId));
        // Opens resource management with request 1033; its result reloads the annotation list in
        // onActivityResult.
        findViewById(R.id.add_translate).setOnClickListener(l -> {
            ResourceManageActivity.startF(this, false, 1, 1033);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "1");
            firebaseUtils.doLogEvent("page_source_comm");
        });
        initWebData();

        if (opennType == 1 && !annTransList.isEmpty()) {
            annotationBar.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the selected annotation ids saved as a JSON string array. The result of Arrays.asList
     * is fixed-size and replaces the list outright. With no ids, the annotation button is hidden.
     */
    private void initTransData() {
        try {
            if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                annTransList = Arrays.asList(gson.fromJson(PersonPre.getAnnotationSelectList(), String[].class));
                annotationBookAdapter.setData(annTransList);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (annTransList.isEmpty()) {
            tv_annotation.setVisibility(View.GONE);
        }
    }

    /**
     * The pager shows one AnnotationCatalogCheckFragment per id in annTransList; selecting a page
     * saves that id, scrolls the tab strip to match and stops audio in every attached
     * AnnotationContentFragment.
     */
    private void initWebData() {
        webPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
        annotationContentPager.setAdapter(webPagerAdapter);
        annotationContentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                PersonPre.saveAnntaationReadId(annTransList.get(position));
                transList.scrollToPosition(position);
                annotationBookAdapter.notifyDataSetChanged();
                List<Fragment> fs = getSupportFragmentManager().getFragments();
                for (Fragment f : fs) {
                    if (f instanceof AnnotationContentFragment) {
                        AnnotationContentFragment contentFragment = (AnnotationContentFragment) f;
                        contentFragment.stopMusic();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        annotationContentPager.setCurrentItem(annTransList.indexOf(PersonPre.getAnnotationReadId()));
    }


    /**
     * Fetches the latest version of every annotation. A non-success HTTP status goes to
     * onResultFail(500), while network failures are ignored and leave versionMaps null, so no
     * update banner appears.
     */
    private void getBibleAnnotationVersion() {
        HttpConnect httpConnect = new HttpConnect(this, false);
        httpConnect.doCallBase(new UserRequestHelper().getBibleAnnotationVersion(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    httpConnect.onResultFail(500);
                    return;
                }
                String json = response.body().string();
                // fastjson parses the body into a map from annotation id to version; the cast
                // assumes the body is a JSON object.
                versionMaps = (Map<String, Integer>) JSON.parse(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upNewBible();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Shows the update banner when the server version of the selected annotation is greater than
     * the downloaded one. Example: server 3 and local 2 shows it; an id missing from the server
     * map counts as 0, so it never shows. It returns early, leaving the banner as it was, until
     * both versionMaps and selectId are set, or when the annotation was never downloaded.
     */
    private void upNewBible() {
        if (versionMaps == null) return;
        if (TextUtils.isEmpty(selectId)) return;
        Integer version = versionMaps.get(selectId);
        if (version == null) {
            version = 0;
        }
        BibleAnnotationDto dto = getSelectVersion(selectId);
        if (dto == null) return;
        if (version > dto.getVersion()) {
            layout_now_bible.setVisibility(View.VISIBLE);
            if (PersonPre.getDark()) {
                tv_update.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                tv_update.setBackgroundResource(R.drawable.rect_radius_2__update_white);
                img_arrow.setImageResource(R.drawable.arrow_dark);
            }
            BibleAnnotationDto finalDto = dto;
            layout_now_bible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The annotation is handed over through the app-wide data store under a fixed
                    // key; request 2017 makes onActivityResult reload the annotation list.
                    MyApp.getDataM().putData("BibleAnnotationDto", finalDto);
                    startActivityResult(AnnotationDetailActivity.class, 2017);
                }
            });
        } else {
            layout_now_bible.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search of the downloaded-annotation list kept in preferences; returns null when the
     * list is empty, unparsable or lacks the id.
     */
    private BibleAnnotationDto getSelectVersion(String id) {
        if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList2())) {
            List<BibleAnnotationDto> datas = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(), new TypeToken<List<BibleAnnotationDto>>() {
            }.getType());
            if (datas == null) {
                datas = new ArrayList<>();
            }
            for (BibleAnnotationDto dto : datas) {
                if (dto.getId().equals(id)) {
                    return dto;
                }
            }
        }
        return null;
    }

    /**
     * Drag handle for the annotation bar. The new top is the bar's Y plus the touch Y inside the
     * handle; while moving it is applied only strictly between 0 and the Y of pointT, and on
     * release or cancel it is clamped into that range and applied.
     */
    private void initMove() {
        moveAnnBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                y = annotationBar.getY() + event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (y > 0 && y < pointT.getY()) {
                            // The list is sized to the bar's top plus 74dp so it ends under the
                            // bar; the bottom container fills the remaining space.
                            catalogMulti.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) y + DensityUtil.dip2px(74)));
                            bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            annotationBar.setY(y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        y = Math.max(0, y);
                        y = Math.min(pointT.getY(), y);
                        initBarHeight(y);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Applies a bar position: list height is y plus 74dp and the bar is moved to y. Example: y =
     * 600 at density 3 gives a 822-pixel list.
     */
    private void initBarHeight(float y) {
        catalogMulti.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) y + DensityUtil.dip2px(74)));
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        annotationBar.setY(y);
    }

    /**
     * 初始化右部拖动界面的视图
     */
    private void initDragLayout() {
        // Panel background uses the reader's background colour. The side panel is hidden 100 ms
        // after setup through a delayed post rather than at once.
        Drawable drawableBack = new ColorDrawable(PersonPre.getBibleBackColor());
        drawableBack.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawableBack);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        // Close hides the back arrow, animates the panel shut and empties the dictionary fragment.
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int windonHeight) {
                // On first layout the panel body is the window height minus 30dp, and the panel
                // animates open.
                int h = windonHeight - DensityUtil.dip2px(30);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                layout_drag_body.setLayoutParams(lp);
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                // While dragging, the body height is the parent height minus 30dp minus the drag
                // top. Example: parent 2000, 30dp = 90, top 500 gives 1410 pixels.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                layout_drag_body.setLayoutParams(lp);
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onOpened() {

            }
        });
        // Empty click listeners make the handle and body clickable, so taps on them stay in the
        // panel and do not reach the views underneath.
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
        // One button with three roles. While the link list is visible it expands the list and
        // hides itself. Otherwise, if the fragment shows a web page, the titles swap back and the
        // previous dictionary view returns. In the remaining case the dictionary title moves onto
        // the button and the search-engine page opens.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {
                        String oldTitle = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(oldTitle);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();

                    } else {
                        String title = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(title);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        // Fragment callbacks: type 2 closes the panel and clears the fragment, type 1 shows the
        // back arrow, any other type hides it; onWebBack shows the arrow only while web history
        // exists.
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int type) {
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
            public void onWebBack(boolean s) {
                if (s) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        // The dictionary fragment is added once into layout_fragment and reused by every
        // dictionary lookup.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, detailFragment);
        transaction.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come within 500 ms of the previous one, then goes back in the
                // web view or to the previous dictionary view.
                if (Tools.isButtonDubleClick500()) return;

                if (detailFragment.isShowWeb()) {
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }
        });
    }

    // 获取服务器所有的声音
    private void getAllVerseVoiceData() {
        // Builds bibleVoiceList for this bible in two passes: first from the cached file, then
        // from the server when it reports a newer list version. A version of -1 means nothing is
        // cached.
        bibleVoiceList.clear();
        // The voice saved for this bible, if any, wins over the default first voice.
        if (!TextUtils.isEmpty(PersonPre.getCatalogReadData(bibleId))) {
            goalVerseVoice = gson.fromJson(PersonPre.getCatalogReadData(bibleId), VerseVoiceDto.class);
        }
        if (PersonPre.getVerseVoiceListVersion() != -1) {
            File saveFile = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save" + ".json");
            // A version without its file is reset to -1, so the server request asks for
            // everything.
            if (!saveFile.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);
            } else {
                String savedJson = FileUtil.readTxtFile(saveFile);
                // A corrupt cache resets the version and deletes the file; the list stays empty
                // and only the server pass can fill it.
                try {
                    voiceAllList.clear();
                    voiceAllList.addAll(Arrays.asList(gson.fromJson(savedJson, VerseVoiceDto[].class)));
                    Collections.sort(voiceAllList);
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save" + ".json");
                    e.printStackTrace();
                }
                if (!voiceAllList.isEmpty()) {
                    Collections.sort(voiceAllList);
                    for (int i = 0; i < voiceAllList.size(); i++) {
                        // Keeps voices whose tid equals this bible; bible_cuvs_simple also borrows
                        // the voices recorded for bible_cuv_simple.
                        if (voiceAllList.get(i).getTid().equals(bibleId)) {
                            bibleVoiceList.add(voiceAllList.get(i));
                        } else if ("bible_cuvs_simple".equals(bibleId) && voiceAllList.get(i).getTid().equals("bible_cuv_simple")) {
                            bibleVoiceList.add(voiceAllList.get(i));
                        }
                    }
                    // For supported languages, pads the list to an even count with a blank entry
                    // and then appends two speech entries with hasSummary 0 and 1. Example: 3
                    // recorded voices become 3 + 1 blank + 2 speech = 6 entries, so the first
                    // speech entry sits at size minus 2, the index catalog_set selects.
                    if (JudgeUtils.isInLanguage(language)) {
                        if (bibleVoiceList.size() % 2 == 1) {
                            bibleVoiceList.add(new VerseVoiceDto());
                        }
                        for (int i = 0; i < 2; i++) {
                            VerseVoiceDto d = new VerseVoiceDto();
                            d.setHasSummary(i);
                            d.setAname(getString(R.string.alto_play));
                            d.setId("ai");
                            bibleVoiceList.add(d);
                        }
                    }
                    // With no saved choice, the first voice becomes the default with sorts 75 and
                    // is persisted at once.
                    if (goalVerseVoice == null && !bibleVoiceList.isEmpty()) {
                        goalVerseVoice = bibleVoiceList.get(0);
                        goalVerseVoice.setSorts(75);
                        PersonPre.saveCatalogReadData(bibleId, gson.toJson(goalVerseVoice));
                    }
                    if (goalVerseVoice != null) {
                        Log.e("com.biblevip.tag", goalVerseVoice.getId());
                        // For a recorded voice, play is offered only if some entry's book is not
                        // in the voice's getNbooks list and either the voice has hasSummary 1 or
                        // the entry's cid is above 0. Example: one entry with cid 0 and hasSummary
                        // 0 hides the play button. Speech voices always show it.
                        if (!goalVerseVoice.getId().equals("ai")) {
                            boolean showPlay = false;
                            for (CommonChooseDto dto : chooseDatas) {
                                if (goalVerseVoice.getNbooks().contains(dto.getBid())) {
                                    continue;
                                }
                                if (goalVerseVoice.getHasSummary() == 1 || dto.getCid() > 0) {
                                    showPlay = true;
                                }
                            }
                            if (!showPlay) {
                                playText.setVisibility(View.GONE);
                            } else {
                                playText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            playText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        playText.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Sends the current list version; the progress indicator is suppressed, and only a
        // response with a newer version changes anything.
        UserHttpHelper.getInstace(this).audioVerseItem(PersonPre.getVerseVoiceListVersion(), new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, VerseVoiceResponse verseVoiceResponse) {
                // Saves the new version, replaces the cache file and rebuilds bibleVoiceList with
                // the same filter and speech entries as the cached pass.
                if (verseVoiceResponse.getData() != null && verseVoiceResponse.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                    PersonPre.saveVerseVoiceListVersion(verseVoiceResponse.getData().getVersion());
                    File saveFile = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save" + ".json");
                    if (saveFile.exists()) {
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save" + ".json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(verseVoiceResponse.getData().getItem()), "/verse_voice_data_save" + ".json");
                    voiceAllList.clear();
                    voiceAllList.addAll(verseVoiceResponse.getData().getItem());
                    Collections.sort(voiceAllList);
                    if (!voiceAllList.isEmpty()) {
                        bibleVoiceList.clear();
                        for (int i = 0; i < voiceAllList.size(); i++) {
                            if (voiceAllList.get(i).getTid().equals(bibleId)) {
                                bibleVoiceList.add(voiceAllList.get(i));
                            } else if ("bible_cuvs_simple".equals(bibleId) && voiceAllList.get(i).getTid().equals("bible_cuv_simple")) {
                                bibleVoiceList.add(voiceAllList.get(i));
                            }
                        }
                        if (JudgeUtils.isInLanguage(language)) {
                            if (bibleVoiceList.size() % 2 == 1) {
                                bibleVoiceList.add(new VerseVoiceDto());
                            }
                            for (int i = 0; i < 2; i++) {
                                VerseVoiceDto d = new VerseVoiceDto();
                                d.setHasSummary(i);
                                d.setAname(getString(R.string.alto_play));
                                d.setId("ai");
                                bibleVoiceList.add(d);
                            }
                        }
                    }
                    if (goalVerseVoice == null && !bibleVoiceList.isEmpty()) {
                        goalVerseVoice = bibleVoiceList.get(0);
                        goalVerseVoice.setSorts(75);
                        PersonPre.saveCatalogReadData(bibleId, gson.toJson(goalVerseVoice));
                    }
                    if (goalVerseVoice != null) {
                        // This pass runs the book check unless the voice id is "ai", which always
                        // shows the button; otherwise the button is shown only when the check finds
                        // a playable entry, and is hidden otherwise.
                        if (!goalVerseVoice.getId().equals("ai")) {
                            boolean showPlay = false;
                            for (CommonChooseDto dto : chooseDatas) {
                                if (goalVerseVoice.getNbooks().contains(dto.getBid())) {
                                    continue;
                                }
                                if (goalVerseVoice.getHasSummary() == 1 || dto.getCid() > 0) {
                                    showPlay = true;
                                }
                            }
                            if (showPlay) {
                                playText.setVisibility(View.VISIBLE);
                                return;
                            }
                        } else {
                            playText.setVisibility(View.VISIBLE);
                            return;
                        }
                        playText.setVisibility(View.GONE);
                    } else {
                        playText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // 初始化投稿界面
    private void initIdeaPop() {
        // Posting dialog for a thought on the selected verses. Button 0 publishes and button 1
        // closes.
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int type) {
                switch (type) {
                    // 点击发布
                    case 0:
                        // Text must pass validation, and 30 seconds must have passed since the
                        // last successful post; a post 20 s after the previous one only shows a
                        // tip.
                        if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) return;
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30 * 1000) {
                            showTipsText(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                        break;
                    // 点击关闭
                    case 1:
                        // An empty draft closes at once; a non-empty draft asks for confirmation,
                        // then clears the text and the verse preview before closing. Both paths
                        // clear the selection.
                        if (customDialogFragment.isEditEmpty()) {
                            customDialogFragment.dismiss();
                            clearChoose();
                        } else {
                            DialogHelper.showEasyDialog(activity, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialogFragment.clearEdit();
                                    customDialogFragment.setBibleText("");
                                    customDialogFragment.dismiss();
                                    clearChoose();
                                }
                            });
                            return;
                        }
                        break;
                }
            }
        });
    }

    private void submitIdea() {
        // Posts the current selection; with nothing selected it does nothing. User info is read
        // from preferences once and cached in userDto.
        selectData = getSelectData();
        if (selectData == null) return;

        if (userDto == null) {
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A user with gag flag 1 may not post; the selection is cleared and nothing is sent.
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit flag comes from the text and is sent with the post; on success it also picks
        // which confirmation text is shown.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        // Book and bible names come from this bible, and the identify flag is sent as 1 only when
        // the status is above 2.
        UserHttpHelper.getInstace(this).postIdea(bibleId, selectData.getBid(), selectData.getCid(), gson.toJson(selectData.getVerses()), PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(bibleId),
                bibleReadDao.getBookName(bibleId, String.valueOf(selectData.getBid())), customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object t, CommonResponse commonResponse) {
                        // 发布成功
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
     * 设置被选中的数据
     */
    private void setInSelect(int position, Integer verseId, int bid, int cid) {
        // Toggles a verse in the selection of one list entry. Tapping a verse in another row first
        // clears the selection and redraws the old row; for example, with ["0_3"] selected,
        // tapping verse 2 of row 1 leaves ["1_2"].
        if (!chooseList.isEmpty()) {
            int mark = Integer.parseInt(chooseList.get(0).split("_")[0]);
            if (mark != position) {
                chooseList.clear();
                chooseSelectList.clear();
                planReadAdapter.notifyItemChanged(mark);
            }
        }
        if (chooseList.contains(position + "_" + verseId)) {
            chooseList.remove(position + "_" + verseId);
            chooseSelectList.remove(verseId);
        } else {
            chooseList.add(position + "_" + verseId);
            chooseSelectList.add(verseId);
        }
        // The highlight button reads clear when any selected verse already has a highlight, which
        // later makes the highlight action remove instead of add.
        if (highLightDao.hasData(bid, cid, chooseSelectList, bibleId)) {
            bibleDraw.setText(getString(R.string.clear));
        } else {
            bibleDraw.setText(getString(R.string.book_draw));
        }

        // With no selection the action bar hides and the jump button copies everything; with a
        // selection it jumps to the chosen verses.
        if (chooseList.isEmpty()) {
            readDo.setVisibility(View.GONE);
            jumpText.setCompoundDrawables(null, copyDrawable, null, null);
            jumpText.setText(getString(R.string.copy));
        } else {
            jumpText.setVisibility(View.VISIBLE);
            readDo.setVisibility(View.VISIBLE);
            jumpText.setCompoundDrawables(null, skipDrawable, null, null);
            jumpText.setText(getString(R.string.jump_to));
        }
        planReadAdapter.notifyItemChanged(position);
    }

    /**
     * 清除所有的选中
     */
    private void clearChoose() {
        // Drops the whole selection, restores the copy button and redraws every row, since
        // selected verses may be in any row.
        chooseList.clear();
        chooseSelectList.clear();
        readDo.setVisibility(View.GONE);
        jumpText.setCompoundDrawables(null, copyDrawable, null, null);
        jumpText.setText(getString(R.string.copy));
        planReadAdapter.notifyDataSetChanged();
    }

    /**
     * 获取选择的数据
     */
    private CommonChooseDto getSelectData() {
        // Builds one CommonChooseDto from the selection, taking book, chapter and position from
        // the entry named in the first key. Verses are sorted, so ["2_7","2_3"] gives verses [3,
        // 7] of entry 2. Returns null when nothing is selected.
        if (chooseList.isEmpty()) return null;

        CommonChooseDto result = new CommonChooseDto();
        int mark = Integer.parseInt(chooseList.get(0).split("_")[0]);

        ArrayList<Integer> verseLists = new ArrayList<>();
        for (String each : chooseList) {
            verseLists.add(Integer.valueOf(each.split("_")[1]));
        }
        Collections.sort(verseLists);

        result.setBid(planReadAdapter.getItem(mark).getBid());
        result.setCid(planReadAdapter.getItem(mark).getCid());
        result.setVerses(verseLists);
        result.setPosition(planReadAdapter.getItem(mark).getPosition());
        return result;
    }

    /**
     * Returns null when the resource cannot be opened; the IOException is only printed.
     */
    private OfflineResource createOfflineResource(String backSource) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(this, backSource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }

    private void initAiSetStart() {
        // Applies the saved speed of the current voice to the speech engine.
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(goalVerseVoice.getSorts()));
    }

    private void initAiSpeaker() {
        // Speech callbacks follow utterance ids of the form "entryIndex#verseId". Starting ones
        // are converted to the "entryIndex_verseId" form, so they share readingId with recorded
        // playback and the adapter.
        mSpeechSynthesizer = AiSpeakUtil.getInstance();
        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (TextUtils.isEmpty(utteranceId)) return;

                if (!utteranceId.contains("#")) return;
                cacheId = utteranceId;
                if (utteranceId.split("#").length == 2) {
                    String finalS = utteranceId.replace("#", "_");
                    // A repeated start of the same verse changes nothing; otherwise the highlight
                    // moves on the UI thread, redrawing the old row only when the entry changes.
                    if (readingId.equals(finalS)) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(readingId)) {
                                readingId = finalS;
                                planReadAdapter.notifyItemChanged(Integer.parseInt(readingId.split("_")[0]));
                                return;
                            }
                            int before = Integer.parseInt(readingId.split("_")[0]);
                            readingId = finalS;
                            if (!String.valueOf(before).equals(readingId.split("_")[0])) {
                                planReadAdapter.notifyItemChanged(before);
                            }
                            planReadAdapter.notifyItemChanged(Integer.parseInt(readingId.split("_")[0]));
                            scrollToLocal();
                        }
                    });
                }

            }

            @Override
            public void onDone(String utteranceId) {
                // 判断是否播放完成
                if (TextUtils.isEmpty(utteranceId)) return;

                if (!utteranceId.contains("#")) return;

                // When the last bag of the queue finishes, loop mode speaks the whole queue again;
                // otherwise the player UI is reset on the UI thread and all rows are redrawn
                // without highlight.
                if (utteranceId.equals(aiReadList.get(aiReadList.size() - 1).getUtteranceId())) {
                    if (voiceChoosePop.isLoop()) {
                        mSpeechSynthesizer.batchSpeak(aiReadList);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                readInfo.setVisibility(View.GONE);
                                // ui上面回归
                                playText.setSelected(false);
                                playText.setText(getString(R.string.play));
                                catalogRead.setSelected(false);
                                readingId = "";
                                planReadAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    /**
     * Wraps a verse text and its utterance id into a speech bag.
     */
    private SpeechSynthesizeBag setInBagData(String utteranceId, String text) {
        SpeechSynthesizeBag temp = new SpeechSynthesizeBag();
        temp.setText(text);
        temp.setUtteranceId(utteranceId);
        return temp;
    }

    /**
     * Chapter 0 is labelled as the introduction; any other number uses the numbered chapter
     * string.
     */
    private String changeChapter(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }


    /**
     * 初始化播放列表
     */
    private void initPlayList(CommonChooseDto selectData) {
        // Builds both queues. A null selection queues every chosen entry and a selection queues
        // only that one, and the first part of each id is that entry's row in the list. The
        // scope is remembered in cachePlayDto, so a voice change replays the same scope.
        cachePlayDto = selectData;
        List<CommonChooseDto> selectList = new ArrayList<>();
        List<List<VersesDto>> dataLists = new ArrayList<>();
        if (selectData == null) {
            selectList.addAll(chooseDatas);
        } else {
            selectList.add(selectData);
        }
        aiReadList.clear();
        personReadList.clear();
        for (int i = 0; i < selectList.size(); i++) {
            // Loads every entry's verses once; verse number n is read at index n minus 1.
            dataLists.add(bibleReadDao.getVerse(bibleId, selectList.get(i).getBid(), selectList.get(i).getCid()));
        }
        for (int h = 0; h < selectList.size(); h++) {
            // Whole-chapter entries, played without a selection, queue every verse; otherwise only
            // the listed verse numbers are queued, in list order.
            if (isChapter && selectData == null) {
                for (int i = 0; i < dataLists.get(h).size(); i++) {
                    setInReadData(h, dataLists.get(h).get(i));
                }
            } else {
                for (int i = 0; i < selectList.get(h).getVerses().size(); i++) {
                    setInReadData(selectData == null ? h : cachePlayRow, dataLists.get(h).get(selectList.get(h).getVerses().get(i) - 1));
                }
            }
        }
        // The speech voice with hasSummary other than 0 first opens the system speech settings
        // with request 1078 and returns; speaking starts in onActivityResult. The other speech
        // voice starts speaking at once.
        if (goalVerseVoice.getId().equals("ai")) {
            initAiSetStart();
            // 语音选择
            if (goalVerseVoice.getHasSummary() != 0) {
                startActivityForResult(new Intent(new Intent("com.android.settings.TTS_SETTINGS")), 1078);
                mSpeechSynthesizer.changeAiVoice();
                return;
            } else {
                mSpeechSynthesizer.batchSpeak(aiReadList);
            }
        } else {
            // Recorded audio replaces the player's list, starts at the first song, applies the
            // voice speed and sets the repeat mode from the loop switch.
            if (personReadList.isEmpty()) return;
            StarrySky.with().updatePlayList(personReadList);
            StarrySky.with().playMusicById(personReadList.get(0).getSongId());
            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(goalVerseVoice.getSorts()));
            if (voiceChoosePop.isLoop()) {
                StarrySky.with().setRepeatMode(100, true);
            } else {
                StarrySky.with().setRepeatMode(100, false);
            }
        }
        // Shared UI update for both engines: play shows pause, the reading bar appears with the
        // voice name and speed, and isPlay is set so later taps toggle instead of rebuilding.
        hasStop = false;
        playText.setSelected(true);
        catalogRead.setSelected(true);
        playText.setText(getString(R.string.pause));
        readInfo.setVisibility(View.VISIBLE);
        if (goalVerseVoice.getId().equals("ai")) {
            readingName.setText(getString(R.string.tts_read));
        } else {
            readingName.setText(goalVerseVoice.getAname());
        }
        readingSpeed.setText(NumSetUtils.speedText(goalVerseVoice.getSorts()));
        playText.setSelected(true);
        playText.setText(getString(R.string.pause));
        catalogRead.setSelected(true);
        isPlay = true;
    }

    /**
     * Adds one verse to the queue matching the voice. Recorded audio skips verses of chapter 0,
     * and its song URL is built from the voice's aid and index plus book, chapter and verse.
     */
    private void setInReadData(int sum, VersesDto dto1) {
        Log.e("com.biblevip.tag", "设置音频...");
        if (goalVerseVoice.getId().equals("ai")) {
            aiReadList.add(setInBagData(sum + "#" + dto1.getId(), dto1.getContent()));
        } else {
            if (dto1.getCid() == 0) return;

            SongInfo songInfo = new SongInfo();
            Log.e("com.biblevip.tag", goalVerseVoice.getAname() + " " + goalVerseVoice.getAid() + " " + goalVerseVoice.getIndex() + " " + dto1.getId());
            songInfo.setSongId(sum + "_" + dto1.getId());
            songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(goalVerseVoice.getAid(), goalVerseVoice.getIndex(), dto1.getBid(), dto1.getCid(), dto1.getId()));
            songInfo.setSongName(dto1.getBnm() + " " + changeChapter(dto1.getCid()));
            songInfo.setArtist(goalVerseVoice.getAname());
            personReadList.add(songInfo);
        }
    }

    /**
     * Scrolls so the verse being read stays visible, unless the user is scrolling. readingId "1_4"
     * in chapter mode gives index 5; otherwise the index is the verse's position in that entry's
     * verse list.
     */
    private void scrollToLocal() {
        if (hasMove) return;

        int mark = Integer.parseInt(readingId.split("_")[0]);
        int index = 0;
        if (isChapter) {
            index = Integer.parseInt(readingId.split("_")[1]) + 1;
        } else {
            index = chooseDatas.get(mark).getVerses().indexOf(Integer.parseInt(readingId.split("_")[1]));
        }
        try {
            // When the row is on screen, the row's third child must be a LinearLayout of verse
            // views. The list scrolls so that the child at index minus 2 (or the first child when
            // the index is below 2) sits at the top; example: index 5 uses child 3. Off-screen
            // rows are scrolled to the top instead. Any exception, such as a cast or an index out
            // of range, is printed and ignored.
            if (catalogMulti != null && catalogMulti.findViewHolderForAdapterPosition(mark) != null && catalogMulti.findViewHolderForAdapterPosition(mark).itemView != null
                    && catalogMulti.findViewHolderForAdapterPosition(mark).itemView instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) catalogMulti.findViewHolderForAdapterPosition(mark).itemView;
                if (linearLayout.getChildAt(2) != null) {
                    float y = 0;
                    LinearLayout child = (LinearLayout) linearLayout.getChildAt(2);
                    if (index < 2) {
                        y = child.getChildAt(0).getY();
                    } else {
                        y = child.getChildAt(index - 2).getY();
                    }
                    linearLayoutManager.scrollToPositionWithOffset(mark, -(int) y);
                }
            } else {
                linearLayoutManager.scrollToPosition(mark);
                linearLayoutManager.scrollToPositionWithOffset(mark, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 展示对话框播放器
     */
    private void showVoiceDialog() {
        // Creates the voice popup and wires its four actions: 0 picks a voice, 1 toggles loop, 2
        // opens the speed popup, 3 is the closing button.
        voiceChoosePop = new VoiceChangePopupWindows(this);
        voiceChoosePop.showLoop(true);
        voiceChoosePop.showSpeed(true);
        voiceChoosePop.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int state) {
                switch (state) {
                    case 0:
                        // Picking a speech entry while on-device speech is unusable shows a dialog
                        // that can open the system speech settings, and keeps the old voice.
                        if (getString(R.string.alto_play).equals(voiceChoosePop.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(CatalogCheckActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }
                        // A new voice keeps the speed being edited, is persisted, stops both
                        // engines and replays the last scope with the new voice.
                        voiceChoosePop.setDataSelect(position);
                        goalVerseVoice = voiceChoosePop.getSelectValue();
                        goalVerseVoice.setSorts(nowSpeed);
                        PersonPre.saveCatalogReadData(bibleId, gson.toJson(goalVerseVoice));
                        StarrySky.with().stopMusic();
                        mSpeechSynthesizer.stop();
                        playText.setSelected(false);
                        playText.setText(getString(R.string.play));
                        catalogRead.setSelected(false);
                        isDialogPause = false;
                        isPlay = false;
                        initPlayList(cachePlayDto);
                        break;
                    case 1:
                        // Loop switch; the repeat mode sent to the player depends on whether the
                        // recorded queue holds exactly one song. Speech loop is handled in onDone
                        // by re-speaking the queue.
                        if (voiceChoosePop.isLoop()) {
                            voiceChoosePop.changeLoop(false);
                            if (!goalVerseVoice.getId().equals("ai") && personReadList.size() == 1) {
                                StarrySky.with().setRepeatMode(100, false);
                            }
                        } else {
                            voiceChoosePop.changeLoop(true);
                            if (!goalVerseVoice.getId().equals("ai") && personReadList.size() == 1) {
                                StarrySky.with().setRepeatMode(200, true);
                            } else {
                                StarrySky.with().setRepeatMode(100, true);
                            }
                        }
                        break;
                    case 2:
                        // Marks the hand-off so the voice popup's dismiss handler does not resume
                        // playback, then shows the speed popup at the bottom.
                        hasShowSpeed = true;
                        popupWindows.setSpeed(nowSpeed);
                        voiceChoosePop.dismiss();
                        popupWindows.showAtLocation(searchViewShow, Gravity.BOTTOM, 0, 0);
                        break;
                    case 3:
                        // Closing button: an edited speed is persisted and applied to the active
                        // engine, which resumes; without an edit, playback resumes only if opening
                        // the popup paused it.
                        if (hasChangeSpeed) {
                            goalVerseVoice.setSorts(nowSpeed);
                            PersonPre.saveCatalogReadData(bibleId, gson.toJson(goalVerseVoice));
                            if (goalVerseVoice.getId().equals("ai")) {
                                mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(goalVerseVoice.getSorts()));
                                mSpeechSynthesizer.resume();
                            } else {
                                StarrySky.with().restoreMusic();
                                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(goalVerseVoice.getSorts()));
                            }
                            readingSpeed.setText(NumSetUtils.speedText(goalVerseVoice.getSorts()));
                        } else {
                            if (isDialogPause) {
                                isDialogPause = false;
                                playText.setSelected(true);
                                playText.setText(getString(R.string.pause));
                                catalogRead.setSelected(true);
                                if (goalVerseVoice.getId().equals("ai")) {
                                    mSpeechSynthesizer.resume();
                                } else {
                                    StarrySky.with().restoreMusic();
                                }
                            }
                        }
                        break;
                }
            }
        });
        voiceChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal caused by switching to the speed popup changes nothing.
                if (hasShowSpeed) {
                    return;
                }
                // Otherwise dismissal does what the closing button does, after resetting its label
                // to cancel.
                voiceChoosePop.getCancelButton().setText(getString(R.string.cancel));
                if (hasChangeSpeed) {
                    hasChangeSpeed = false;
                    isDialogPause = false;
                    goalVerseVoice.setSorts(nowSpeed);
                    PersonPre.saveCatalogReadData(bibleId, gson.toJson(goalVerseVoice));

                    playText.setSelected(true);
                    catalogRead.setSelected(true);
                    playText.setText(getString(R.string.pause));
                    if (goalVerseVoice.getId().equals("ai")) {
                        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(goalVerseVoice.getSorts()));
                        mSpeechSynthesizer.resume();
                    } else {
                        StarrySky.with().restoreMusic();
                        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(goalVerseVoice.getSorts()));
                    }
                    readingSpeed.setText(NumSetUtils.speedText(goalVerseVoice.getSorts()));
                } else {
                    if (isDialogPause) {
                        isDialogPause = false;
                        playText.setSelected(true);
                        catalogRead.setSelected(true);
                        playText.setText(getString(R.string.pause));
                        if (goalVerseVoice.getId().equals("ai")) {
                            mSpeechSynthesizer.resume();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化阅读速度
     */
    private void initPop() {
        // Speed popup. Every change is written at once into nowSpeed and goalVerseVoice, and the
        // voice popup's button becomes "complete" to signal a pending apply.
        popupWindows = new ReadSpeedPopWindows(this);
        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                nowSpeed = speed;
                voiceChoosePop.setSpeed(String.format("%s%s", getString(R.string.play_speed_c), NumSetUtils.speedText(nowSpeed)));
                goalVerseVoice.setSorts(nowSpeed);
                hasChangeSpeed = true;
                voiceChoosePop.getCancelButton().setText(getString(R.string.complete));
            }
        });
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When this popup was opened from the voice popup, the voice popup is shown again
                // 100 ms after dismissal, and the hand-off flag is cleared first.
                if (hasShowSpeed) {
                    hasShowSpeed = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceChoosePop.showAtLocation(searchViewShow, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }
            }
        });

    }

    /**
     * Estimates a word count: every space counts, and so does a '.', '!' or '?' not preceded by
     * another of those three. Example: "Jesus wept." gives 1 space plus 1 period = 2; "Wait..."
     * counts only the first period, giving 1. A mark at index 0 never counts.
     */
    private int getWord(String result) {
        int number = 0;
        for (int i = 0; i < result.length(); i++) {
            char sequence = result.charAt(i);
            if (sequence == ' ') {
                number++;
            }
            if (sequence == '.' || sequence == '!' || sequence == '?') {
                if (i > 0) {
                    if (result.charAt(i - 1) != '.' && result.charAt(i - 1) != '?' && result.charAt(i - 1) != '!') {
                        number++;
                    }
                }
            }
        }
        return number;
    }


    @Override
    public void onBackPressed() {
        // Stops both engines so playback does not outlive the screen.
        mSpeechSynthesizer.stop();
        StarrySky.with().stopMusic();
        super.onBackPressed();
    }

    /**
     * Handles every button of the screen, ignoring taps that come within 500 ms of the previous
     * one.
     */
    @Event({R.id.activity_back, R.id.jump_text, R.id.close_pop, R.id.search_bai, R.id.search_dictionary, R.id.bible_label, R.id.bible_draw, R.id.bible_note, R.id.bible_copy, R.id.bible_share, R.id.close_choose, R.id.bible_text_search, R.id.bible_original, R.id.bible_beats, R.id.bible_annotation, R.id.bible_idea, R.id.play_text, R.id.catalog_set, R.id.catalog_read, R.id.catalog_info_close, R.id.bible_read, R.id.bible_recite, R.id.search_type, R.id.tv_annotation})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) return;

        switch (view.getId()) {
            case R.id.search_type:
                SearchEngineActivity.start(this);
                break;
            case R.id.activity_back:
                mSpeechSynthesizer.stop();
                StarrySky.with().stopMusic();
                finish();
                break;
            case R.id.bible_read:
                if (goalVerseVoice == null) return;

                // Plays only the current selection, then clears it; the played scope stays in
                // cachePlayDto.
                cachePlayRow = chooseList.isEmpty() ? 0 : Integer.parseInt(chooseList.get(0).split("_")[0]);
                initPlayList(getSelectData());
                clearChoose();
                break;
            case R.id.bible_recite:
                // Concatenates the selected verses' texts, with verse n at index n minus 1. Empty
                // text or a lone "-" aborts. Chinese bibles allow under 5000 characters and other
                // bibles under 5000 words as counted by getWord.
                String verseStr = "";

                selectData = getSelectData();
                List<String> contents = bibleReadDao.getBookChapterContents(bibleId, selectData.getBid(), selectData.getCid());
                for (int i = 0; i < selectData.getVerses().size(); i++) {
                    verseStr += contents.get(selectData.getVerses().get(i) - 1);
                }
                if (TextUtils.isEmpty(verseStr) || "-".equals(verseStr)) return;
                PlanReadDto planReadDto = new PlanReadDto();
                planReadDto.setBookId(selectData.getBid());
                planReadDto.setChapterId(selectData.getCid());
                planReadDto.setVerseIds(selectData.getVerses());
                List<PlanReadDto> data = new ArrayList<>();
                data.add(planReadDto);

                if (JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage()) ? verseStr.length() < 5000 : getWord(verseStr) < 5000) {
                    StartRecitePlanActivity.start(this, gson.toJson(data), false, bibleId);
                    clearChoose();
                } else showTipsText(getString(R.string.recite_text_so_long));
                break;
            case R.id.play_text:
                // The play button always closes the annotation panel. After a queue exists it
                // pauses or resumes; pausing also hides the reading bar and clears the highlight.
                // Without a queue it starts reading every entry.
                annotationBar.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                if (isPlay) {
                    // 切换成暂停的状态
                    if (playText.isSelected()) {
                        playText.setSelected(false);
                        catalogRead.setSelected(false);
                        playText.setText(getString(R.string.play));
                        if (goalVerseVoice.getId().equals("ai")) {
                            mSpeechSynthesizer.pause(cacheId);
                        } else {
                            StarrySky.with().pauseMusic();
                        }
                        readInfo.setVisibility(View.GONE);
                        readingId = "";
                        planReadAdapter.notifyDataSetChanged();
                    } else {
                        playText.setSelected(true);
                        catalogRead.setSelected(true);
                        playText.setText(getString(R.string.pause));
                        if (goalVerseVoice.getId().equals("ai")) {
                            mSpeechSynthesizer.resume();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                        readInfo.setVisibility(View.VISIBLE);
                        new FirebaseUtils(activity).doLogEvent("event_catalog_select_play");
                    }
                } else {
                    if (goalVerseVoice == null) return;

                    initPlayList(null);
                }
                break;
            case R.id.catalog_set:
                // Fills the popup the first time it opens. A speech voice selects index size minus
                // 2, the first speech entry; a recorded voice is selected by its aid.
                if (voiceChoosePop.getAllData().isEmpty()) {
                    voiceChoosePop.setData(bibleVoiceList);
                    if (goalVerseVoice.getAname().equals(getString(R.string.alto_play))) {
                        voiceChoosePop.setDataSelect(bibleVoiceList.size() - 2);
                    } else {
                        voiceChoosePop.setIdSelect(goalVerseVoice.getAid());
                    }
                }
                voiceChoosePop.showVoice(view, Gravity.BOTTOM, 0, 0, totalHeight);
                // Opening the popup pauses active playback and remembers that it did, so the
                // dismiss handler can resume.
                if (playText.isSelected()) {
                    playText.setSelected(false);
                    playText.setText(getString(R.string.play));
                    catalogRead.setSelected(false);
                    if (goalVerseVoice.getId().equals("ai")) {
                        mSpeechSynthesizer.pause(cacheId);
                    } else {
                        StarrySky.with().pauseMusic();
                    }
                    isDialogPause = true;

                }
                // Speed editing starts from the current voice speed.
                nowSpeed = goalVerseVoice.getSorts();
                voiceChoosePop.setSpeed(String.format("%s%s", getString(R.string.play_speed_c), NumSetUtils.speedText(goalVerseVoice.getSorts())));
                break;
            case R.id.catalog_read:
                // Toggles pause and resume without touching the reading bar or the highlight.
                if (playText.isSelected()) {
                    playText.setSelected(false);
                    catalogRead.setSelected(false);
                    playText.setText(getString(R.string.play));
                    if (goalVerseVoice.getId().equals("ai")) {
                        mSpeechSynthesizer.pause(cacheId);
                    } else {
                        StarrySky.with().pauseMusic();
                    }
                } else {
                    playText.setSelected(true);
                    catalogRead.setSelected(true);
                    playText.setText(getString(R.string.pause));
                    if (goalVerseVoice.getId().equals("ai")) {
                        mSpeechSynthesizer.resume();
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                }
                break;
            case R.id.catalog_info_close:
                // Closing the reading bar pauses playback and clears the highlight but keeps the
                // queue, so play resumes it.
                readInfo.setVisibility(View.GONE);
                // 回归默认的播放状态
                readingId = "";
                planReadAdapter.notifyDataSetChanged();
                playText.setSelected(false);
                catalogRead.setSelected(false);
                playText.setText(getString(R.string.play));
                if (goalVerseVoice.getId().equals("ai")) {
                    mSpeechSynthesizer.pause(cacheId);
                } else {
                    StarrySky.with().pauseMusic();
                }
                break;
            case R.id.jump_text:
                // With no selection the whole content is copied: each entry is rendered with the
                // copy template, all verses when its list is null or empty, or only the listed ones
                // otherwise, and entries end with a newline. Names come from the reading bible id
                // in preferences.
                if (chooseList.isEmpty()) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String readData = "";
                    for (int s = 0; s < chooseDatas.size(); s++) {
                        List<VersesDto> dataList = new ArrayList<>(bibleReadDao.getVerse(bibleId, chooseDatas.get(s).getBid(), chooseDatas.get(s).getCid()));
                        if (chooseDatas.get(s).getVerses() == null || chooseDatas.get(s).getVerses().isEmpty()) {
                            List<Integer> verses = new ArrayList<>();
                            for (int i = 1; i <= dataList.size(); i++) {
                                verses.add(i);
                            }
                            readData = readData + ScriptureCopyUtil.renderByMore(dataList, verses, bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), getTemplate()) + "\n";
                        } else {
                            List<VersesDto> getList = new ArrayList<>();
                            for (VersesDto dto2 : dataList) {
                                if (chooseDatas.get(s).getVerses().contains(dto2.getId())) {
                                    getList.add(dto2);
                                }
                            }
                            readData = readData + ScriptureCopyUtil.renderByMore(getList, chooseDatas.get(s).getVerses(), bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), getTemplate()) + "\n";
                        }
                    }
                    cmb.setText(readData);
                    showTipsId(R.string.copy_success);
                    new FirebaseUtils(activity).doLogEvent("event_catalog_select_copy");
                } else {
                    // With a selection, playback stops and the chosen book, chapter and sorted
                    // verses are returned to the caller under the BIBLE_VIP result keys before the
                    // screen closes.
                    StarrySky.with().stopMusic();
                    mSpeechSynthesizer.stop();
                    if (getSelectData() == null) {
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                        intent.putExtra("BIBLE_VIPhome_book_result_id", chooseDatas.get(0).getBid());
                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chooseDatas.get(0).getCid());
                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", chooseDatas.get(0).getVerses());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return;
                    }
                    selectData = getSelectData();
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", selectData.getBid());
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", selectData.getCid());
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", selectData.getVerses());
                    setResult(Activity.RESULT_OK, intent);
                    new FirebaseUtils(activity).doLogEvent("event_catalog_select_skip");
                    finish();
                }
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.search_bai:
                // Web and dictionary lookups act only on text the user has selected inside the
                // search view; the selected substring is what gets searched.
                if (!searchText.hasSelection()) {
                    showTipsText(getString(R.string.please_long_press_first));
                } else {
                    PublicWebActivity.start(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                }
                break;
            case R.id.search_dictionary:
                if (!searchText.hasSelection()) {
                    showTipsText(getString(R.string.please_long_press_first));
                } else {
                    try {
                        // With a usable dictionary the word opens in the dictionary search;
                        // otherwise resource management opens with the word. Any exception from
                        // the lookup is printed and nothing opens.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.start(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.bible_label:
                // One label per selected verse with a fresh id, stored locally first and sent to
                // the server only for a logged-in user. Book names come from nameList at book id
                // minus 1.
                selectData = getSelectData();
                List<LabelDto> dataList = new ArrayList<>();
                for (Integer id : getSelectData().getVerses()) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(bibleId);
                    labelDto.setBibleName(bibleName);
                    labelDto.setBookId(selectData.getBid());
                    labelDto.setBookName(nameList.get(selectData.getBid() - 1));
                    labelDto.setChapterId(selectData.getCid());
                    labelDto.setVerseId(id);
                    labelDto.setCreateTime(System.currentTimeMillis());
                    dataList.add(labelDto);
                    highLightDao.addLabel(labelDto);
                }
                showTipsText(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                clearChoose();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    addLabels(dataList);
                }
                break;
            case R.id.bible_draw:
                // Logged-in users go through changeDrawOnline with user-prefixed ids; guests
                // toggle local highlights by the button label, removing them when it reads clear.
                // Either way a "note" event tells other screens to refresh.
                selectData = getSelectData();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                        for (Integer id : selectData.getVerses()) {
                            highLightDao.deleteHigh(getHighId(id, selectData.getCid(), selectData.getBid(), bibleId));
                        }
                    } else {
                        for (Integer id : selectData.getVerses()) {
                            LabelDto dto = new LabelDto(getHighId(id, selectData.getCid(), selectData.getBid(), bibleId), bibleId, bibleName, selectData.getBid(), nameAllList.get(selectData.getBid() - 1), selectData.getCid(), id, System.currentTimeMillis(), "");
                            highLightDao.addHigh(dto);
                            new FirebaseUtils(mContext).doLogEvent("event_verse_highlight");
                        }
                    }
                }
                EventBus.getDefault().post(new MessageEvent("note"));
                clearChoose();
                break;
            case R.id.bible_note:
                selectData = getSelectData();
                // Opens the note editor for the selection, with the book's full name.
                MyBibleNoteActivity.start(this, selectData.getBid(), selectData.getCid(), nameAllList.get(selectData.getBid() - 1), selectData.getVerses());
                clearChoose();
                break;
            case R.id.bible_idea:
                selectData = getSelectData();
                // Posting a thought requires a login. The dialog preview is the coloured book
                // name, a newline, then each verse as "n." followed by its text.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText(getString(R.string.please_use_function_after_login));
                    return;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString bookNameStr = new SpannableString(bibleReadDao.getBookName(bibleId, selectData.getBid() + ""));
                bookNameStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, bookNameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(bookNameStr);
                builder.append("\n");
                for (Integer ve : selectData.getVerses()) {
                    builder.append(ve + ".");
                    builder.append(bibleReadDao.getVerseContent(bibleId, "verse_" + selectData.getBid() + "_" + selectData.getCid() + "_" + ve));
                }
                customDialogFragment.show(getSupportFragmentManager(), "dialog");
                customDialogFragment.setBibleText(builder);
                break;
            case R.id.bible_copy:
                // Copies only the selected verses, rendered with the copy template and the reading
                // bible's names.
                selectData = getSelectData();
                if (selectData == null) return;

                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                List<VersesDto> dataList2 = new ArrayList<>(bibleReadDao.getVerse(bibleId, selectData.getBid(), selectData.getCid()));
                List<VersesDto> getList = new ArrayList<>();
                for (VersesDto dto : dataList2) {
                    if (selectData.getVerses().contains(dto.getId())) {
                        getList.add(dto);
                    }
                }
                cmb.setText(ScriptureCopyUtil.renderByMore(getList, selectData.getVerses(), bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), getTemplate()));
                showTipsId(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");
                clearChoose();
                break;
            case R.id.bible_share:
                selectData = getSelectData();
                HomeShareActivity.start(this, selectData.getBid(), selectData.getCid(), selectData.getVerses());
                clearChoose();
                break;
            case R.id.close_choose:
                clearChoose();
                break;
            case R.id.bible_beats:
                selectData = getSelectData();
                // Opens beats only for selected verses that have any; the returned list holds
                // those verses.
                ArrayList<Integer> holder = bibleBeatsDao.hasTheseBeats(selectData.getBid(), selectData.getCid(), selectData.getVerses());
                if (holder.isEmpty() || holder == null) {
                    showTipsId(R.string.this_verss_no_beats);
                    return;
                }
                BibleBeatsActivity.start(this, selectData.getBid(), selectData.getCid(), holder, true);
                clearChoose();
                break;
            case R.id.bible_annotation:
                selectData = getSelectData();
                String annotationSelectList = PersonPre.getAnnotationSelectList();
                // With no annotation selected (empty or "[]") the user is sent to resource
                // management; otherwise one verse opens by number and several open as a list.
                if (TextUtils.isEmpty(annotationSelectList) || "[]".equals(annotationSelectList)) {
                    ResourceManageActivity.start(this, false, 1);
                } else {
                    if (selectData.getVerses().size() > 1) {
                        AnnotationActivity.start(CatalogCheckActivity.this, selectData.getBid(), selectData.getCid(), selectData.getVerses());
                    } else {
                        AnnotationActivity.start(CatalogCheckActivity.this, selectData.getBid(), selectData.getCid(), selectData.getVerses().get(0));
                    }
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("event_catalog_select_comm");
                clearChoose();
                break;
            case R.id.bible_original:
                selectData = getSelectData();
                // Without an original-language text chosen, resource management opens with the
                // first selected verse as "book-chapter-verse"; otherwise one verse or the whole
                // list opens.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (selectData.getVerses().size() > 1) {
                        OriginalActivity.start(CatalogCheckActivity.this, selectData.getBid() + "-" + selectData.getCid(), selectData.getVerses());
                    } else {
                        OriginalActivity.start(CatalogCheckActivity.this, selectData.getBid() + "-" + selectData.getCid() + "-" + String.valueOf(selectData.getVerses().get(0)));
                    }
                } else {
                    ResourceManageActivity.startOriginal(CatalogCheckActivity.this, true, selectData.getBid() + "-" + selectData.getCid() + "-" + String.valueOf(selectData.getVerses().get(0)));
                }
                clearChoose();
                break;
            case R.id.bible_text_search:
                selectData = getSelectData();
                // Builds the search view text: a header of book name plus comma-separated verse
                // numbers, then each verse's text on its own line. Example: verses 3 and 5 give
                // "Name3,5" followed by two lines.
                String verseSearchSvvStr = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), selectData.getBid() + "");
                String verseSearchText = "";
                for (int s = 0; s < selectData.getVerses().size(); s++) {
                    if (s > 0) {
                        verseSearchSvvStr += ",";
                        verseSearchText += "\n";
                    }
                    verseSearchSvvStr += String.valueOf(selectData.getVerses().get(s));
                    verseSearchText += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + selectData.getBid() + "_" + selectData.getCid() + "_" + String.valueOf(selectData.getVerses().get(s)));
                }
                showSearchView(verseSearchSvvStr + "\n" + verseSearchText);
                clearChoose();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;
            case R.id.tv_annotation:
                // Opening or closing the annotation panel first pauses active playback and clears
                // the highlight, then toggles the panel and the bottom container together.
                if (isPlay) {
                    if (playText.isSelected()) {
                        playText.setSelected(false);
                        catalogRead.setSelected(false);
                        playText.setText(getString(R.string.play));
                        if (goalVerseVoice.getId().equals("ai")) {
                            mSpeechSynthesizer.pause(cacheId);
                        } else {
                            StarrySky.with().pauseMusic();
                        }
                        readInfo.setVisibility(View.GONE);
                        readingId = "";
                        planReadAdapter.notifyDataSetChanged();
                    }
                }

                if (annotationBar.getVisibility() == View.VISIBLE) {
                    annotationBar.setVisibility(View.GONE);
                    bottomContainer.setVisibility(View.GONE);
                } else {
                    annotationBar.setVisibility(View.VISIBLE);
                    bottomContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Online highlight toggle. Ids are "userId&" plus getHighId; local rows change first and the
     * server call follows, with its results ignored, so local and server state may differ after a
     * failed call.
     */
    private void changeDrawOnline() {
        selectData = getSelectData();
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> highIds = new ArrayList<>();
            for (Integer verToDr : selectData.getVerses()) {
                highIds.add(PersonPre.getUserID() + "&" + getHighId(verToDr, selectData.getCid(), selectData.getBid(), bibleId));
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + getHighId(verToDr, selectData.getCid(), selectData.getBid(), bibleId));
            }
            clearChoose();
            EventBus.getDefault().post(new MessageEvent("note"));
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(highIds), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object t, CommonResponse commonResponse) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onResultFail(Object t, CommonResponse response) {

                }
            });

        } else {
            // Adding sends one FavorDto per verse, all with the same unix time, and writes
            // matching local rows tagged with the user id.
            List<FavorDto> favors = new ArrayList<>();
            long holderTime = DateStampUtils.getUnixTimeByCalendar();
            String bibleName = bibleReadDao.getBibleName(bibleId);
            for (Integer verToAdd : selectData.getVerses()) {
                favors.add(new FavorDto(PersonPre.getUserID() + "&" + getHighId(verToAdd, selectData.getCid(), selectData.getBid(), bibleId), bibleId, bibleName, nameAllList.get(selectData.getBid() - 1), holderTime));
                LabelDto dto = new LabelDto(PersonPre.getUserID() + "&" + getHighId(verToAdd, selectData.getCid(), selectData.getBid(), bibleId), bibleId, bibleName, selectData.getBid(), nameAllList.get(selectData.getBid() - 1), selectData.getCid(), verToAdd, System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(dto);
            }
            clearChoose();
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favors), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object t, CommonResponse commonResponse) {

                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Dispatches results by request code; codes not listed are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // 接收其他页面返回的数据
        switch (requestCode) {
            case 1016:
                // Result codes 2017 and 2018 from the note flow open the note preview, and 2023
                // opens the changed note in the editor.
                if (resultCode == 2017 || resultCode == 2018) {
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2023 && data != null) {
                    MyBibleNoteActivity.start(this, data.getStringExtra("note_change_id"));
                }
                break;
            case 1046: {
                if (data == null) return;

                // A catalog pick is passed up to the caller with result code 1064 and closes the
                // screen; an empty verse list becomes [-1].
                int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                if (verses.isEmpty()) {
                    verses.add(-1);
                }
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);
                setResult(1064, intent);
                finish();
            }
            break;
            case 1078:
                // 刷新语音播放
                mSpeechSynthesizer.batchSpeak(aiReadList);
                hasStop = false;
                playText.setSelected(true);
                catalogRead.setSelected(true);
                playText.setText(getString(R.string.pause));
                readInfo.setVisibility(View.VISIBLE);
                if (goalVerseVoice.getId().equals("ai")) {
                    readingName.setText(getString(R.string.tts_read));
                } else {
                    readingName.setText(goalVerseVoice.getAname());
                }
                readingSpeed.setText(NumSetUtils.speedText(goalVerseVoice.getSorts()));
                playText.setSelected(true);
                playText.setText(getString(R.string.pause));
                catalogRead.setSelected(true);
                isPlay = true;
                break;
            case 1080:
                // Only result code 2030 from the search-engine chooser refreshes the engine label.
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
            case 2017:
            case 1033:
                // Back from the annotation detail or resource management: reloads the selected
                // annotation ids.
                initTransData();
                webPagerAdapter.notifyDataSetChanged();
                break;
            case 1034: {
                // Catalog pick launched from the link panel's title. A list result is converted
                // entry by entry; a single result is turned into a compact message and shown in
                // the panel through doLickClick. Any exception is printed and the panel stays as
                // it was.
                if (!isDragLayoutClick) return;
                isDragLayoutClick = false;
                try {
                    String newBibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    // Records the bible the picker returned; when it matches the reading bible,
                    // that id is stored instead.
                    if (!PersonPre.getReadingBibleId().equals(newBibleId)) {
                        ZBCache.setGoalId(newBibleId);
                    } else {
                        ZBCache.setGoalId(PersonPre.getReadingBibleId());
                    }

                    String resultData = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                    List<BibleGetContentDto> dtoList = new ArrayList<>();
                    BibleLinkEntity linkEntity = new BibleLinkEntity();
                    if (!TextUtils.isEmpty(resultData)) {
                        List<CommonChooseDto> chooseList = Tools.getJson2ArrayList(resultData, new TypeToken<List<CommonChooseDto>>() {
                        }.getType());
                        for (CommonChooseDto dto : chooseList) {
                            BibleGetContentDto dto1 = Tools.doChooseDtoToBibleDto(dto);
                            String str = Tools.doChooseDtoToResult(dto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), dto.getBid() + "");
                            linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), str, bookName, dto));
                            dtoList.add(dto1);
                        }
                    } else {
                        int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        BibleGetContentDto dto = new BibleGetContentDto();
                        dto.setB(book);
                        dto.setC(chapter);
                        String showV = "";
                        int type = 0;

                        // Compresses sorted verses into ranges. Example [1,2,3,5]: 1 starts a
                        // range ("1-"), 2 continues it, 3 ends it ("1-3,") because 5 is not 4, and
                        // 5 is last ("1-3,5"). Lone verses are followed by a comma.
                        Collections.sort(verses);
                        for (int i = 0; i < verses.size(); i++) {
                            if (i == verses.size() - 1) {
                                type = 2;
                            }
                            if (type == 0) {
                                if (verses.get(i + 1) == (verses.get(i) + 1)) {
                                    showV += Integer.toString(verses.get(i));
                                    showV += "-";
                                    type = 1;
                                } else {
                                    showV += Integer.toString(verses.get(i));
                                    showV += ",";

                                }
                            } else if (type == 1) {
                                if (verses.get(i + 1) != (verses.get(i) + 1)) {
                                    showV += Integer.toString(verses.get(i));
                                    showV += ",";
                                    type = 0;
                                }
                            } else {
                                showV += Integer.toString(verses.get(i));
                            }
                        }
                        String versesJson = gson.toJson(verses);
                        // A verse list of exactly [-1] is sent as "0"; otherwise the JSON array is
                        // kept.
                        dto.setV("[-1]".equals(versesJson) ? "0" : versesJson);
                        dtoList.add(dto);
                        String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), book + "");
                        // The message is book name plus chapter, with ":" and the range text added
                        // when verses exist.
                        if (TextUtils.isEmpty(showV)) {
                            linkEntity.setMsg(bookName + chapter);
                        } else {
                            linkEntity.setMsg(bookName + chapter + ":" + showV);
                        }
                    }
                    linkEntity.setDtos(dtoList);
                    doLickClick(linkEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Sends new labels to the server; progress is hidden and every outcome is ignored, since the
     * labels are already stored locally.
     */
    private void addLabels(List<LabelDto> dataList) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(dataList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, CommonResponse commonResponse) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultFail(Object t, CommonResponse response) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the player listener by the tag used when it was added, so callbacks stop after
        // the screen is gone.
        StarrySky.with().removePlayerEventListener("CatalogCheckActivity");
    }

    /**
     * Fills the search panel with the given text and shows it.
     */
    public void showSearchView(String text) {
        searchText.setText(text);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a highlight key in bible, book, chapter, verse order joined by "&". Example: bible X,
     * book 43, chapter 3, verse 16 gives "X&43&3&16"; callers pass verse first.
     */
    private String getHighId(int verse, int chapter, int book, String bible) {
        return bible + "&" + book + "&" + chapter + "&" + verse;
    }

    /**
     * Chapter 0 is labelled as the introduction; other numbers use the numbered chapter string.
     */
    private String getChapterName(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }


    //处理word words
    private void onLinWordsClick(UnderlineEntity entity) {
        // The title opens the search-engine chooser while the search page is shown, and the
        // dictionary list otherwise; either way the panel closes.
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
        // A dictionary is usable only if one is chosen and its file exists at
        // downDictionary/<id>.db; otherwise a dialog offers to pick one, clearing the saved choice
        // first.
        File dianfile = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            //前往选择下载
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        } else {
            if (!dianfile.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
            } else {
                // Shows the fragment instead of the link list, titles it with the dictionary's
                // short name (empty if the lookup fails) and looks up the tapped word.
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String dic_title = "";
                try {
                    dic_title = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(dic_title);
                content.setVisibility(View.GONE);

                layout_fragment.setVisibility(View.VISIBLE);
                detailFragment.setSerMessage(entity.getBody());
            }
        }
    }

    /**
     * Shows a linked-verse list in the side panel. Links inside that list call back into this
     * method, so the panel can be followed link after link.
     */
    private void doLickClick(BibleLinkEntity linkEntity) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the catalog picker was opened from here, so onActivityResult for 1034
                // accepts its result; the saved catalog style picks one of three catalog screens.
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
        drag_adapter = new BibleLinkAdapter(activity, PersonPre.getReadingBibleId(), linkEntity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                doLickClick(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                onLinWordsClick(underlineEntity);
            }

            @Override
            public void onBodyLongClick(BibleReadEntity readEntity, String sumStriing) {

            }

            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity, String sumStriing) {

            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(activity));
        // The title drops "{{}}" markers and is cut to 19 characters plus "..." when longer; a
        // 25-character title shows its first 19.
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
     * Lays out verse text as a mix of views: each entity with f == 1 becomes its own SgTextView
     * heading, and the text collected before it is flushed into a plain TextView. Introduction
     * text, where cid is "0", is left out while intro visibility is off.
     */
    private void textBookSet(LinearLayout containerLayout, List<BibleReadEntity> dataList, BibleUiTools tools, List<Integer> chooseV, Typeface typeface, int cid) {
        LinearLayout.LayoutParams textIdViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textIdViewParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
        LinearLayout.LayoutParams verseText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textIdViewParams.setMargins(0, 0, 0, 0);

        int textBookSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpace = PersonPre.getLineSpaceSave();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int index = 0; index < chooseV.size(); index++) {
            int position = chooseV.get(index);
            BibleReadEntity dto = dataList.get(position - 1);
            List<NewBibleTextEntity> holderList = Tools.getJson2ArrayList(dto.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());

            tools.setTextSize(textBookSize);
            boolean lastTextWrap = true;
            String vidtext = dto.getVid();
            String _vidtext = "";
            for (int i = 0; i < holderList.size(); i++) {
                NewBibleTextEntity textEntity = holderList.get(i);
                NewBibleTextEntity nextEntity = null;
                if (i < holderList.size() - 1) {
                    nextEntity = holderList.get(i + 1);
                }
                // The wrap flag passed to the builder is false only when the next entity is a
                // heading.
                if (nextEntity != null && nextEntity.getF() == 1) {
                    lastTextWrap = false;
                } else {
                    lastTextWrap = true;
                }

                List<NewBibleTextEntity> holder1 = new ArrayList<>();
                holder1.add(textEntity);
                boolean isDraw = false;
                // Marks a verse for colouring when it is selected or being read, matching keys of
                // the form "cid_position".
                if (chooseList.contains(cid + "_" + position) || readingId.equals(cid + "_" + position)) {
                    isDraw = true;
                }
                SpannableStringBuilder holder;
                if (lastTextWrap) {
                    holder = tools.getTextBuiledrHome(dto, holder1, true, isDraw, false);
                } else {
                    holder = tools.getTextBuiledrHome(dto, holder1, false, isDraw, false);
                }
                if (textEntity.getF() == 1) {
                    if (!TextUtils.isEmpty(builder)) {
                        TextView textView = new TextView(activity);
                        textView.setGravity(Gravity.TOP);
                        textView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                        textView.setLayoutParams(verseText);
                        textView.setTextColor(getTextColor());
                        if (typeface != null) {
                            textView.setTypeface(typeface);
                        }

                        textView.setText(builder);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        containerLayout.addView(textView);
                        builder.clear();
                    }
                    SgTextView titltTextView = new SgTextView(activity);
                    titltTextView.setGravity(Gravity.TOP);
                    titltTextView.setLayoutParams(textIdViewParams);
                    titltTextView.setLayoutMargin(DensityUtil.dip2px(textBookSize));
                    titltTextView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                    titltTextView.setTextColor(getTextColor());
                    titltTextView.setTextSize(textBookSize);
                    if (typeface != null) {
                        titltTextView.setTypeface(typeface);
                    }
                    titltTextView.setText(holder);
                    // Passes the current and the previous heading's verse id, so consecutive
                    // headings of one verse can be told apart; _vidtext is updated after each
                    // heading.
                    titltTextView.setVidText(vidtext, _vidtext);
                    containerLayout.addView(titltTextView);
                    _vidtext = vidtext;

                } else {
                    if (!PersonPre.getIntroVisible()) {
                        if (!dto.getCid().equals("0")) {
                            builder.append(holder);
                        }

                    } else {
                        builder.append(holder);
                    }
                }

            }
        }
        // Flushes whatever text remains after the last entity into a final view.
        if (!TextUtils.isEmpty(builder)) {
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.TOP);
            textView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
            textView.setLayoutParams(textIdViewParams);
            textView.setTextColor(getTextColor());
            if (typeface != null) {
                textView.setTypeface(typeface);
            }

            textView.setText(builder);
            containerLayout.addView(textView);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            builder.clear();
        }
    }

    /**
     * Renders the chosen verses into a single TextView. With verse titles on, each title is bold
     * at id size plus 2 with its links italic at id size minus 2, and comments also use id size
     * minus 2.
     */
    private void setHor(TextView textView, List<VersesDto> dataList, List<Integer> chooseV, int cid, CommonChooseDto dto) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int verseContent = 0;
        verseContent = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        int bibleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();

        int lineSpace = PersonPre.getLineSpaceSave();
        textView.setTextSize(bibleSize);
        textView.setLineSpacing(lineSpace, 1);
        for (int s = 0; s < chooseV.size(); s++) {
            int b = chooseV.get(s);
            if (PersonPre.getShowVerseTitle()) {
                if (!TextUtils.isEmpty(dataList.get(b - 1).getTitle())) {
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append("\n");
                    }
                    SpannableString titleSpannableStr = new SpannableString(dataList.get(b - 1).getTitle() + "\t" + dataList.get(b - 1).getLinks());
                    //标题的
                    titleSpannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, dataList.get(b - 1).getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleSpannableStr.setSpan(new AbsoluteSizeSpan(verseContent + 2, true), 0, dataList.get(b - 1).getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleSpannableStr.setSpan(new StyleSpan(Typeface.ITALIC), titleSpannableStr.length() - dataList.get(b - 1).getLinks().length(), titleSpannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleSpannableStr.setSpan(new AbsoluteSizeSpan(verseContent - 2, true), titleSpannableStr.length() - dataList.get(b - 1).getLinks().length(), titleSpannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(titleSpannableStr);
                    builder.append("\n");
                }

                if (!TextUtils.isEmpty(dataList.get(b - 1).getComment())) {
                    SpannableString commentStr = new SpannableString(dataList.get(b - 1).getComment());
                    commentStr.setSpan(new AbsoluteSizeSpan(verseContent - 2, true), 0, commentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(commentStr);
                    builder.append("\n");
                }
            }

            if (PersonPre.getIsVerseNumShow()) {
                SpannableString ver = new SpannableString(String.valueOf(dataList.get(b - 1).getId()) + " ");
                // Verse numbers use the id size minus 8 but never below 10: size 20 gives 12, and
                // size 16 gives 10.
                ver.setSpan(new AbsoluteSizeSpan(verseContent - 8 > 10 ? verseContent - 8 : 10, true), 0, ver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(ver);
            } else {
                builder.append(" ");
            }

            SpannableString contentStr = new SpannableString(getAESText(dataList.get(b - 1).getContent()));
            // Tapping a verse's text selects it, using the entry position passed as cid.
            contentStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getTextColor());
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    setInSelect(cid, b, dto.getBid(), dto.getCid());
                }
            }, 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Selected or playing verses get the selection colour; a stored highlight adds the
            // highlight background.
            if (chooseList.contains(cid + "_" + b) || readingId.equals(cid + "_" + b)) {
                contentStr.setSpan(new ForegroundColorSpan(getSelectColor()), 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (highLightDao.hasData(getHighId(b, dto.getCid(), dto.getBid(), bibleId))) {
                contentStr.setSpan(new BackgroundColorSpan(getDrawColor()), 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(contentStr);
            builder.append(" ");
        }

        textView.setText(builder);
        textView.setTextColor(getTextColor());
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Builds one inflated row per chosen verse. Rows are tagged "content_position_verse" and verse
     * text views "position%verse%book%chapter"; existing children are removed first, since rows
     * are reused.
     */
    private void setVer(Context context, LinearLayout containerLayout, List<VersesDto> dataList, List<Integer> chooseV, int cid, CommonChooseDto chooseChapter, List<BibleReadEntity> dataByGobColor, BibleUiTools tools) {

        LinearLayout.LayoutParams textIdViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textIdViewParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
        LinearLayout.LayoutParams verseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verseParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

        int verseId = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        int textBookSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpace = PersonPre.getLineSpaceSave();
        containerLayout.removeAllViews();
        for (int s = 0; s < chooseV.size(); s++) {
            int b = chooseV.get(s);
            BibleReadEntity dto = dataByGobColor.get(b - 1);
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_verse_in, null);
            rootView.setTag("content_" + cid + "_" + b);
            TextView titleText = rootView.findViewById(R.id.title_text);
            TextView commentText = rootView.findViewById(R.id.comment_text);
            TextView verseIdText = rootView.findViewById(R.id.verse_id_text);
            TextView verseContentText = rootView.findViewById(R.id.verse_text);
            // Titles appear only when the verse has one; they are built from the rich content at
            // body size plus 2.
            if (!TextUtils.isEmpty(dataList.get(b - 1).getTitle())) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setTextSize(textBookSize + 2);
                if (typeface != null) {
                    titleText.setTypeface(typeface);
                }
                titleText.setTextColor(getTextColor());
                titleText.setLayoutParams(textIdViewParams);
                titleText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                List<NewBibleTextEntity> holder = Tools.getJson2ArrayList(dto.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                tools.setTextSize(textBookSize);
                titleText.setText(tools.getTextBuiledrOnlyTitleNoLine(dto, holder));
                titleText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                titleText.setVisibility(View.GONE);
            }
            // Comments are italic at body size minus 2 and hidden when absent.
            if (!TextUtils.isEmpty(dataList.get(b - 1).getComment())) {
                commentText.setVisibility(View.VISIBLE);
                commentText.setTextSize(textBookSize - 2);
                if (typeface != null) {
                    commentText.setTypeface(typeface);
                }
                commentText.setTextColor(getTextColor());
                commentText.setLayoutParams(textIdViewParams);
                commentText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                SpannableString str = new SpannableString(dataList.get(b - 1).getComment());
                str.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentText.setText(str);
            } else {
                commentText.setVisibility(View.GONE);
            }
            if (PersonPre.getIsVerseNumShow()) {
                verseIdText.setVisibility(View.VISIBLE);
                verseIdText.setTextSize(verseId);
                verseIdText.setTextColor(getTextColor());
                verseIdText.setLayoutParams(verseParams);
                if (typeface != null) {
                    verseIdText.setTypeface(typeface);
                }
                // The number is padded with characters painted in colour 0, which is transparent,
                // so the text keeps width. Verse 5 becomes "5" plus a hidden "6 "; verse 120 gets
                // only a space.
                SpannableString ver = new SpannableString(String.format("%s%s", String.valueOf(b), verseNumberPadding(String.valueOf(b).length(), b)));
                ver.setSpan(new ForegroundColorSpan(0), String.valueOf(b).length(), ver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                verseIdText.setText(ver);
            } else {
                verseIdText.setVisibility(View.GONE);
            }
            verseContentText.setTextColor(getTextColor());
            verseContentText.setTextSize(textBookSize);
            verseContentText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            verseContentText.setLayoutParams(textIdViewParams);

            if (typeface != null) {
                // The bold preference is applied to the body, with or without the bible's
                // typeface.
                verseContentText.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                verseContentText.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            List<NewBibleTextEntity> bodyList = Tools.getJson2ArrayList(dto.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            tools.setTextSize(textBookSize);
            SpannableStringBuilder builder = tools.getTextBuiledrOnlyText(dto, bodyList);
            // Selected and playing verses get the same colour, so they are indistinguishable while
            // both are set.
            if (chooseList.contains(cid + "_" + b)) {
                builder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (readingId.equals(cid + "_" + b)) {
                builder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            verseContentText.setText(builder);
            verseContentText.setTag(cid + "%" + b + "%" + chooseChapter.getBid() + "%" + chooseChapter.getCid());
            verseContentText.setMovementMethod(LinkMovementMethod.getInstance());

            containerLayout.addView(rootView);
        }

    }


    /**
     * Dark mode uses fixed resource colours; light mode uses the colours the user saved.
     */
    private int getDrawColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    private int getTextColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    private int getSelectColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Content is decoded first when isNc is set, then passed through changeGodText.
     */
    private String getAESText(String content) {
        return TextChangeUtils.changeGodText(isNc ? AESCBC128Util.decode(content) : content);
    }

    /**
     * Padding after a verse number, sized by its digit count. Up to 98, one digit gets "6 " and
     * two digits get " ". Above 98, one digit gets "66 ", two digits get "6 ", and three get " ".
     * setVer paints the padding transparent.
     */
    private String verseNumberPadding(int digitCount, int verseId) {

        if (verseId > 98) {
            switch (digitCount) {
                case 1:
                    return "66 ";
                case 2:
                    return "6 ";
            }
        } else {
            switch (digitCount) {
                case 1:
                    return "6 ";
            }
        }
        return " ";
    }

    /*===========经文目录====================*/
    //点击选中后的信息
    private List<CommonChooseDto> chooseDatas;

    /**
     * Exposes chooseDatas, the entries parsed from the launch payload; it is null only if read
     * before initWidget parses them.
     */
    public List<CommonChooseDto> getChooseData() {
        return chooseDatas;
    }

    /**
     * Copy template used for every copy action; may be null.
     */
    public ScriptureCopyTemplate getTemplate() {
        return template;
    }

    /**
     * 目录页
     */
    private class PlanReadAdapter extends BGARecyclerViewAdapter<CommonChooseDto> {
        /**
         * Shadows the activity's readingId inside the adapter; setVer is an activity method and
         * reads the activity's field.
         */
        private String readingId = "";

        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        /**
         * Binds one chosen entry: the title "Book Chapter", then all verses when the entry has no
         * list or the listed ones sorted. Verse data is read from the database on every bind.
         */
        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, CommonChooseDto model) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            LinearLayout.LayoutParams layoutParams_below = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams_below.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams_below.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams_below.topMargin = DensityUtil.dip2px(PersonPre.getVerseSpaceExtra());
            layoutParams_below.gravity = Gravity.CENTER_HORIZONTAL;
            TextView allReadTitle = helper.getTextView(R.id.read_title);
            View bottomView = helper.getView(R.id.bottom_show);
            LinearLayout mainContainer = (LinearLayout) helper.getView(R.id.read_main_container);
            TextView textView = (TextView) helper.getView(R.id.read_main_text);
            allReadTitle.setLayoutParams(layoutParams_below);
            mainContainer.setTag(String.valueOf(position));
            mainContainer.setLayoutParams(layoutParams);
            textView.setLayoutParams(layoutParams);
            int verseTextSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            List<VersesDto> dataList = bibleReadDao.getVerse(bibleId, model.getBid(), model.getCid());
            List<BibleReadEntity> dataByGobColor = bibleReadDao.getBibleReadChatEntity(bibleId, model.getBid(), model.getCid());

            BibleUiTools tools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
            // Links and underlined words in the rendered text open the side panel; body taps
            // toggle selection in this row, using the verse ids parsed from the entity.
            tools.setBibleClick(new BibleUiTools.BibleClickListener() {
                @Override
                public void onLinkClick(BibleLinkEntity linkEntity) {
                    doLickClick(linkEntity);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                    onLinWordsClick(underlineEntity);
                }

                @Override
                public void onBodyClick(BibleReadEntity readEntity, String sumStriing) {
                    int book = Integer.parseInt(readEntity.getBid());
                    int chapter = Integer.parseInt(readEntity.getCid());
                    int verse = Integer.parseInt(readEntity.getVid());
                    setInSelect(position, verse, book, chapter);
                }

                @Override
                public void onBodyLongClick(BibleReadEntity readEntity, String sumStriing) {

                }
            });
            // The bottom spacer shows only under the last row.
            if (position == mData.size() - 1) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
            allReadTitle.setTextSize(verseTextSize + 2);
            allReadTitle.setTextColor(getTextColor());
            allReadTitle.setText(String.format("%s %s", nameAllList.get(model.getBid() - 1), getChapterName(model.getCid())));
            LinearLayout.LayoutParams textIdViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textIdViewParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

            List<Integer> chooseV = new ArrayList<>();
            if (model.getVerses() == null || model.getVerses().isEmpty()) {
                for (int i = 0; i < dataList.size(); i++) {
                    chooseV.add(i + 1);
                }
            } else {
                chooseV.addAll(model.getVerses());
            }
            Collections.sort(chooseV);

            setVer(mContext, mainContainer, dataList, chooseV, position, model, dataByGobColor, tools);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);

        }
    }

    /**
     * One annotation fragment per id in annTransList, each receiving its id as an argument; the
     * page count follows the list, so the adapter must be notified when the list changes.
     */
    private class WebPagerAdapter extends FragmentStatePagerAdapter {
        public WebPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            AnnotationCatalogCheckFragment fragment = new AnnotationCatalogCheckFragment();
            Bundle bundle = new Bundle();
            bundle.putString("BIBLE_VIPannotation_id", annTransList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public int getCount() {
            return annTransList.size();
        }
    }


}
