/*
 * Drives the audio Bible listening screen: it binds VoiceReadService, reflects playback in a seek
 * bar, timers and highlighted verses, and sends user actions back through the binder. Chapters
 * live in pageList and the parallel key list voiceGoalList ("book-chapter"), whose index is the
 * page position in both the vertical RecyclerView and the horizontal ViewPager;
 * PersonPre.getReadVoiceMode() chooses which view shows. Verse selections are "book%chapter%verse"
 * strings in selectChoose that feed copy, share, bookmark and search. initWidget loads the cached
 * recording list and binds the service; onServiceConnected then builds the catalog before
 * registering this activity as listener. Settings changes arrive as EventBus messages.
 */
package com.calmenia.biblevip.read;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itheima.wheelpicker.WheelPicker;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.VoiceFollowDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceFollowDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoicePageDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voice_read)
public class VoiceReadActivity extends BaseBibleActivity implements VoiceReadListener {
    /**
     * Intent extra keys shared by start() and initWidget: start writes all five, and initWidget
     * reads them back with -1 as the default for each number.
     */
    private static String voiceExtra = "extraVoice";
    private static String bookIdExtra = "extraBookId";
    private static String chapterIdExtra = "extraChapterId";
    private static String startPlayTimeExtra = "extraStartPlay";
    private static String startModeExtra = "extraStartMode";
    @ViewInject(R.id.activity_back)
    ImageView activityBack;
    @ViewInject(R.id.read_title)
    TextView voiceTitle;
    @ViewInject(R.id.voice_catalog)
    TextView voiceCatalog;
    @ViewInject(R.id.voice_history)
    TextView voiceHistory;
    @ViewInject(R.id.voice_cut)
    TextView voiceCut;
    @ViewInject(R.id.voice_set)
    TextView voiceSet;
    @ViewInject(R.id.voice_end)
    TextView voiceEnd;
    @ViewInject(R.id.voice_time)
    TextView voiceTime;
    @ViewInject(R.id.read_time)
    TextView readTime;
    @ViewInject(R.id.play_last)
    ImageView playLast;
    @ViewInject(R.id.play_next)
    ImageView playNext;
    @ViewInject(R.id.play_voice)
    ImageView playVoice;
    @ViewInject(R.id.play_progress)
    SeekBar playProgress;
    @ViewInject(R.id.voice_hor)
    ViewPager voiceHor;
    @ViewInject(R.id.voice_ver)
    RecyclerView voiceVer;
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.down_container)
    LinearLayout downContainer;
    @ViewInject(R.id.down_voice)
    TextView downVoice;
    @ViewInject(R.id.down_img)
    ImageView downImg;
    /**
     * Reading area drawn over allBack; turnFilter makes it transparent so the picture background
     * set on allBack shows through, and turnNormal gives it a colour again.
     */
    @ViewInject(R.id.content_back)
    FrameLayout contentBack;
    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.search_type)
    TextView searchType;
    /**
     * Whole-screen background; in picture mode it holds one of the filter0..filter9 drawables
     * chosen by chapter number.
     */
    @ViewInject(R.id.all_back)
    FrameLayout allBack;
    @ViewInject(R.id.play_time_container)
    LinearLayout playTimeContainer;
    @ViewInject(R.id.bottom_center_line)
    View bottomCenterLine;
    /**
     * Adapter for cross-reference verses in the drag panel; showDragLayoutBible creates a new one
     * on every call, and the show-all button reads it.
     */
    BibleLinkAdapter drag_adapter;
    /**
     * Dictionary and web fragment hosted in layout_fragment of the drag panel; initDragLayout adds
     * it once and it is reused, with removeAll clearing it on close.
     */
    DictionaryFragment detailFragment;
    private HorReadAdapter horReadAdapter = null;
    /**
     * True while the vertical list is being scrolled (scroll state not idle); scrollToLocal
     * returns early then, so automatic verse tracking does not move the list under the user's
     * finger.
     */
    private boolean isMoving = false;
    /**
     * Chapters of the current recording after sorting; the code indexes it with positions taken
     * from voiceGoalList, so both lists must stay the same length and order.
     */
    private List<VoicePageDto> pageList = new ArrayList<>();
    private MyConnection connection;
    /**
     * Null until onServiceConnected. Several click paths check it, while listener callbacks use it
     * directly because the activity is registered as listener only after it is assigned.
     */
    private VoiceReadService.MyBinder myBinder;
    /**
     * "book-chapter" key for each page; indexOf on these keys gives the adapter and pager
     * position, or -1 when a chapter is not in the recording.
     */
    private List<String> voiceGoalList = new ArrayList<>();
    private PopupWindows popupWindows;
    private WheelPicker startTimePicker;
    private WheelPicker endTimePicker;
    private WheelPicker chapterPicker;
    private HighLightDao highLightDao;
    /**
     * Verse currently marked as being read, as "book%chapter%index" with a zero-based index;
     * fillData compares it to colour that verse, and an empty string means no mark.
     */
    private String selectTag = "";
    /**
     * User-selected verses as "book%chapter%verse" with a one-based verse; addChooseSelect drops
     * old entries when the chapter changes, so all entries belong to one chapter.
     */
    private List<String> selectChoose = new ArrayList<>();
    private int bookId;
    private int chapterId;
    private BibleReadDao bibleReadDao;
    private VoiceVerAdapter voiceVerAdapter;
    /**
     * Set in initReadData from bibleReadDao.isNc for the recording's text; getAESText then decodes
     * text before calling changeGodText.
     */
    private boolean isNeedNes = false;
    private LinearLayoutManager linearLayoutManager;
    private AlertDialog alertDialog;
    //需要传递过来的
    private VoiceListItemDto voiceListItemDto;
    //切换听读的类  为null 代表不切换
    private VoiceListItemDto skipVoiceData;
    /**
     * Book and chapter playing when a recording switch was requested; the restarted screen opens
     * at this place.
     */
    private int cacheBook;
    private int cacheChapter;
    private boolean isBold;
    private ImageView chapterOpen;
    private LinearLayout wheelTimeContainer;
    private RelativeLayout wheelChapterContainer;
    private TextView customText;
    private VoiceFollowDao voiceFollowDao;
    private ProgressDialog pd;
    /**
     * Follow entries for the playing chapter, decoded from VoiceFollowDao. onReadTime maps
     * playback seconds to a verse through them, and playGoalPlace maps a verse to a seek position;
     * when empty, human-voice audio gets no verse tracking or verse jumps.
     */
    private List<VoiceFollowDto> chapterFollowData;
    private PopupWindows recordPop;
    private RecyclerView recordList;
    private RecordListAdapter recordListAdapter;
    private Gson gson;
    /**
     * Every recording from voice_data_save.json keyed by id; the history popup looks up icons and
     * names here, and tapping a record reopens the screen with the entry found here.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private String TAG = "VoiceReadActivity";
    /**
     * Optional resume position from the intent, -1 when absent; onServiceConnected uses it
     * together with startMode once and resets both to -1.
     */
    private long startTime;
    private int startMode;
    /**
     * Set when a plan_to_stop event arrives; onResume then hands the recording back to the binder,
     * and onRestart skips restoring paused music while it is set.
     */
    boolean isNeedInit = false;
    /**
     * Zero-based verse index last matched from chapterFollowData; stays -1 until a match, and
     * scrollTo ignores -1.
     */
    private int personGoal = -1;
    /**
     * Off-screen TextView used only to measure verse-number padding with the reading font and
     * verse-id size, for the hanging indent built in fillData.
     */
    private TextView judgeText;
    private Typeface typeface;
    BaseBibleActivity activity;
    /**
     * Set when the drag-panel title opens a catalog screen, so the 1034 result is processed only
     * for that trip and then cleared.
     */
    boolean isDragLayoutClick;
    int ori;

    /**
     * Opens the screen with no resume position or mode; both go as -1, so onServiceConnected uses
     * plain play for a chapter change.
     */
    public static void start(Context context, VoiceListItemDto dto, int bookId, int chapterId) {
        start(context, dto, bookId, chapterId, -1, -1);
    }

    /**
     * When mode is above 0, onServiceConnected matches mode 2 against isAiRead(), switching modes
     * if needed, and passes startPlay to myBinder.playWithTime; otherwise it calls plain play.
     */
    public static void start(Context context, VoiceListItemDto dto, int bookId, int chapterId, long startPlay, int mode) {
        Intent intent = new Intent(context, VoiceReadActivity.class);
        intent.putExtra(voiceExtra, dto);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterIdExtra, chapterId);
        intent.putExtra(startPlayTimeExtra, startPlay);
        intent.putExtra(startModeExtra, mode);
        context.startActivity(intent);
    }

    /**
     * Creates the dao on first use; initWidget also assigns it directly, so inside this activity
     * it is normally set already.
     */
    public BibleReadDao getBibleReadDao() {
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    // Read by the VoiceHorFragment pages.
    public VoiceListItemDto getVoiceListItemDto() {
        return voiceListItemDto;
    }

    public VoiceReadService.MyBinder getMyBinder() {
        return myBinder;
    }

    public List<String> getSelectChoose() {
        return selectChoose;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ori = newConfig.orientation;
    }

    /**
     * Reads the intent extras, wires the vertical list and seek bar, and closes the screen if no
     * cached recording list exists. Otherwise it binds the service, applies the theme, builds the
     * popups, progress dialog and drag panel, and saves a listening-history record. The binder is
     * not available yet at this point, so all playback setup waits for onServiceConnected.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        Log.e("wu", " VoiceReadActivity initWidget");
        //保存状态
        PersonPre.saveIsInitVoice(true);
        activity = this;
        bibleReadDao = new BibleReadDao();
        voiceFollowDao = new VoiceFollowDao();
        highLightDao = new HighLightDao();
        gson = new Gson();
        chapterFollowData = new ArrayList<>();
        // Registration comes before any early return; finish() inside onCreate still leads to
        // onDestroy, which unregisters.
        EventBus.getDefault().register(this);
        voiceListItemDto = (VoiceListItemDto) getIntent().getSerializableExtra(voiceExtra);
        bookId = getIntent().getIntExtra(bookIdExtra, -1);
        chapterId = getIntent().getIntExtra(chapterIdExtra, -1);
        startTime = getIntent().getLongExtra(startPlayTimeExtra, -1);
        startMode = getIntent().getIntExtra(startModeExtra, -1);
        judgeText = new TextView(this);
        isBold = PersonPre.isTextBold();
        if (voiceListItemDto != null) {
            Log.e(TAG, voiceListItemDto.toString());
            typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
            if (typeface != null) {
                judgeText.setTypeface(typeface);
            }
            //埋点
            FirebaseUtils mFirebaseUtils = new FirebaseUtils(activity);
            Bundle bundle = mFirebaseUtils.getBundle();
            bundle.putString("dataid", voiceListItemDto.getId());
            bundle.putString("title", voiceListItemDto.getAnamem());
            mFirebaseUtils.doLogEvent("event_audio_paly");
        }
        //设置搜索的搜索引擎
        searchType.setText(PersonPre.getSearchEngine());
        // Same size as the AbsoluteSizeSpan that fillData applies to verse numbers, so the
        // measured indent matches the drawn numbers.
        judgeText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());

        linearLayoutManager = new LinearLayoutManager(this);
        voiceVer.setLayoutManager(linearLayoutManager);
        voiceVerAdapter = new VoiceVerAdapter(voiceVer);
        voiceVer.setAdapter(voiceVerAdapter);
        // The adapter encodes clicks as index + row*1000, where index is the zero-based verse;
        // subtracting row*1000 and adding 1 gives the one-based verse. Example: verse 5 on row 3
        // arrives as 4 + 3000 = 3004, and 3004 - 3000 + 1 = 5.
        voiceVerAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int index, int row) {
                addChooseSelect(myBinder.getReadingBook(), myBinder.getReadingChapter(), index - row * 1000 + 1);
                showReadDoUi();
            }
        });
        // Long press decodes the TextView id set in fillData (row*1000 + zero-based verse) the
        // same way. The selection is cleared first so the search panel shows only the pressed
        // verse; returning false leaves the event unconsumed here.
        voiceVerAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
                if (PersonPre.getPressToSearch()) {
                    clearAllChoose();
                    addChooseSelect(myBinder.getReadingBook(), myBinder.getReadingChapter(), childView.getId() - position * 1000 + 1);
                    showSearch();
                }
                return false;
            }
        });

        // The seek bar maximum is set from the page's getFt(), and progress is multiplied by 1000
        // for seekTo, the same scaling used when formatting times; seeking happens only when the
        // drag ends, not on every change.
        playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StarrySky.with().seekTo(seekBar.getProgress() * 1000, true);
            }
        });
        //之前无听读数据
        if (!initAllData()) {
            // Without the cached recording list the history popup cannot resolve records, so the
            // screen closes before binding; connection stays null and onDestroy skips
            // unbindService.
            Log.e(TAG, "initWidget: finish");
            finish();
            return;
        }
        connection = new MyConnection();
        //服务的绑定
        Intent intent = new Intent(this, VoiceReadService.class);
        // BIND_AUTO_CREATE creates the service if needed; setup continues asynchronously in
        // MyConnection.onServiceConnected.
        bindService(intent, connection, BIND_AUTO_CREATE);
        voiceCut.setText(getString(R.string.not_cut_time));
        if (PersonPre.getReadStyleBack()) {
            turnFilter();
        } else {
            turnNormal();
        }
        // Resets the elapsed-time label to zero seconds until the first onReadTime callback.
        String time = DateStampUtils.formatUnixTime1(0, "mm:ss");
        readTime.setText(time);
        // Must run before the voice_cut and voice_history buttons are used, because those show
        // popupWindows and recordPop built here.
        initPop();
        initProgress();
        //需要屏幕常亮 添加
        if (PersonPre.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        initDragLayout();

        // Saves or updates a history entry for the opened recording, book and chapter; nothing is
        // saved when the book has no name in the recording's text.
        if (voiceListItemDto != null) {
            String name = bibleReadDao.getBookName(voiceListItemDto.getTid(), bookId + "");
            if (!TextUtils.isEmpty(name)) {
                String min_name = bibleReadDao.getBookNameMin(voiceListItemDto.getTid(), bookId + "");
                VoiceRecordSaveDto dto = new VoiceRecordSaveDto();
                //总共的音频播放时间
                dto.setAllTime(StarrySky.with().getDuration());
                //已播放的时间
                dto.setListenTime(StarrySky.with().getPlayingPosition());
                dto.setV(voiceListItemDto.getId());
                dto.sethId(voiceListItemDto.getTid());
                dto.setH(voiceListItemDto.getTnm());
                dto.setB(bookId);
                dto.setBn(name);
                dto.setBm(min_name);
                dto.setC(chapterId);
                dto.setRecordTime(System.currentTimeMillis());
                VoiceRecordDao.getInstance(mContext).saveOrUpdate(dto);
            }
        }
    }

    /**
     * Prepares the bottom panel that shows either cross-reference verses (RecyclerView content) or
     * dictionary and web results (detailFragment in layout_fragment). It starts hidden with a
     * 350dp body; DragLayout callbacks resize the body as the handle moves. The fragment is added
     * once here and reused.
     */
    private void initDragLayout() {
        Drawable layout_body_bg_draw = new ColorDrawable(PersonPre.getBibleBackColor());
        layout_body_bg_draw.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(layout_body_bg_draw);
        dragLayout.setVisibility(View.GONE);
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                onCloseDrag();
            }
        });
        // Default body height; onCloseDrag restores the same value.
        int windonHeight = DensityUtil.dip2px(350);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windonHeight);
        layout_drag_body.setLayoutParams(layoutParams);

        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            // Body height follows the drag: parent height minus 30dp minus the handle's top.
            // Example: a 1200px parent at density 3 (30dp = 90px) with top 400 gives 1200 - 90 -
            // 400 = 710px.
            @Override
            public void onDrag(int top) {
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                layout_drag_body.setLayoutParams(layoutParams);
            }

            // Sizes the body from the initial top offset minus 30dp, then animates the panel open.
            @Override
            public void initLayout(int top) {
                int windonHeight = top - DensityUtil.dip2px(30);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windonHeight);
                layout_drag_body.setLayoutParams(layoutParams);
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }
        });
        // An empty click listener makes the handle clickable, so taps on it are consumed instead
        // of reaching views underneath.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Same for the body: taps on empty parts of the panel are consumed.
        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // With the verse list shown, expands it to all verses and retitles; with the fragment
        // shown, swaps title and button texts and flips between the previous dictionary page and
        // the search-engine page.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    // Title and button texts trade places on each press, so the button always
                    // names the other view and two presses return to the start.
                    if (detailFragment.isShowWeb()) {
                        String temp = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(temp);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        String temp = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(temp);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        //创建fragment
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {

            // The reported size chooses the action: 2 hides the panel and clears the fragment, 1
            // shows the back arrow, any other value hides it.
            @Override
            public void onShowBack(int size) {
                if (size == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (size == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean isWeb) {
                if (isWeb) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.layout_fragment, detailFragment);
        transaction.commit();

        // Rapid repeat taps are ignored through Tools.isButtonDubleClick500. Goes back inside the
        // web view when one is showing, otherwise to the previous fragment page.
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

    /**
     * Acts only when the panel is visible: closes and hides it, restores the 350dp default body,
     * and empties the fragment so the next open starts fresh.
     */
    private void onCloseDrag() {
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            int windonHeight = DensityUtil.dip2px(350);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, windonHeight);
            layout_drag_body.setLayoutParams(layoutParams);
            detailFragment.removeAll();
        }
    }

    /**
     * Reloads the reading font for the current Bible id; rows bound afterwards in fillData use it.
     */
    public void changeTextType() {
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
    }


    /**
     * Fills dataMap from the cached voice_data_save.json. A missing file resets the saved list
     * version to -1 and returns false; an empty file also returns false. With duplicate ids the
     * last entry wins.
     */
    private boolean initAllData() {
        //获取所有的对象  没有就返回 false
        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!file.exists()) {
            PersonPre.saveVoiceListVersion(-1);
            return false;
        }
        String jsonData = FileUtil.readTxtFile(file);
        if (!TextUtils.isEmpty(jsonData)) {
            List<VoiceListItemDto> list = Arrays.asList(gson.fromJson(jsonData, VoiceListItemDto[].class));
            dataMap.clear();
            for (VoiceListItemDto entity : list) {
                dataMap.put(entity.getId(), entity);
            }
            return true;
        }
        return false;
    }


    /**
     * Toggles one verse in selectChoose, but only for the chapter now playing; calls for other
     * chapters change nothing. Earlier entries from another chapter are dropped first and, in list
     * mode, that chapter's row is redrawn. Example: selecting verse 3 of book 1 chapter 2 twice
     * first adds, then removes "1%2%3".
     */
    public void addChooseSelect(int book, int chapter, int verse) {
        if (book == myBinder.getReadingBook() && chapter == myBinder.getReadingChapter()) {
            if (!selectChoose.isEmpty()) {
                int charcterT = Integer.parseInt((selectChoose.get(0).split("%")[0]));
                int chapterT = Integer.parseInt((selectChoose.get(0).split("%")[1]));

                if (charcterT != book || chapterT != chapter) {
                    selectChoose.clear();
                    if (PersonPre.getReadVoiceMode()) {
                        voiceVerAdapter.notifyItemChanged(voiceGoalList.indexOf(charcterT + "-" + chapterT));
                    }
                }
            }

            String result = book + "%" + chapter + "%" + verse;
            if (selectChoose.contains(result)) {
                selectChoose.remove(result);
            } else {
                selectChoose.add(result);
            }
            // This is string order; callers that need numeric verse order parse the numbers and
            // sort again, as getSelectVerse does.
            Collections.sort(selectChoose);
            if (PersonPre.getReadVoiceMode()) {
                voiceVerAdapter.notifyItemChanged(voiceGoalList.indexOf(book + "-" + chapter));
            }
        }
    }

    /**
     * Shows the copy, share and bookmark bar while something is selected, hides it otherwise, and
     * closes the drag panel either way.
     */
    public void showReadDoUi() {
        if (!selectChoose.isEmpty()) {
            readDo.setVisibility(View.VISIBLE);
        } else {
            readDo.setVisibility(View.GONE);
        }
        onCloseDrag();
    }

    /**
     * 用完之后恢复样式
     */
    public void clearAllChoose() {

        // Empties the selection and redraws every row (list mode) or every live VoiceHorFragment
        // page, since any of them may show highlighted verses, then hides the action bar.
        selectChoose.clear();
        if (PersonPre.getReadVoiceMode()) {
            voiceVerAdapter.notifyDataSetChanged();
        } else {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof VoiceHorFragment) {
                    VoiceHorFragment horFragment = (VoiceHorFragment) fragment;
                    horFragment.notifyDatas();
                }
            }
        }
        readDo.setVisibility(View.GONE);
    }

    /**
     * Decides whether to prompt about the floating player. Nothing happens below API 23 or when
     * the window already exists. With outside display on, the float is requested at once via
     * EventBus; the notice dialog then appears only if the user has not opted out, was not already
     * asked today, and either outside display is off or overlay permission is missing.
     */
    private void showFloatView() {
        if (Build.VERSION.SDK_INT < 23) {
            //只支持 android6.0 以上使用
            return;
        }
        //已有悬浮框
        if (FloatWindow.get("voice_tag") != null) {
            return;
        }
        if (PersonPre.getVoiceShowOutside()) {
            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
        }

        if (!PersonPre.getVoiceNeedShow()
        ) {
            //不需要显示弹出框的
            return;
        }

        // The not_open button stores absDayTime, so the notice stays away until this value
        // changes.
        if (PersonPre.getVoiceShowDate() == DateStampUtils.absDayTime()) {
            //当天不需要显示
            return;
        }

        //判断是否需要使用外部打开
        if (PersonPre.getVoiceShowOutside()) {
            if (!PermissionUtil.hasPermissionOnActivityResult(this)) {
                initDialog();
            }
        } else {
            //需要显示弹窗提示
            initDialog();
        }
    }

    /**
     * Builds the floating-player notice with three choices: not_warn turns the notice off for
     * good, not_open hides it for today, open enables outside display and either sends the user to
     * the overlay permission screen (request 11, handled in onActivityResult) or shows the float
     * directly. Touches outside the dialog do not dismiss it.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        alertDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_voice_open_notice, null);
        SkinManager.getInstance().injectSkin(view);
        alertDialog.setView(view);
        view.findViewById(R.id.not_warn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceNeedShow(false);
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.not_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceShowDate(DateStampUtils.absDayTime());
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceShowOutside(true);
                //跳转获取权限
                if (!PermissionUtil.hasPermissionOnActivityResult(VoiceReadActivity.this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 11);
                    alertDialog.dismiss();
                } else {
                    // Reuses an existing float window; otherwise asks for one through the
                    // voice_frag_change event.
                    if (FloatWindow.get("voice_tag") != null) {
                        FloatWindow.get("voice_tag").show();
                    } else {
                        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                    }
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Single xUtils click handler for the toolbar, transport controls, selection action bar and
     * search panel, switching on the view id.
     */
    @Event(value = {R.id.activity_back, R.id.voice_set, R.id.voice_cut, R.id.play_last, R.id.play_next, R.id.play_voice, R.id.voice_catalog, R.id.voice_history, R.id.bible_read, R.id.bible_copy, R.id.bible_text_search, R.id.bible_share, R.id.bible_label, R.id.close_choose, R.id.search_bai, R.id.search_dictionary, R.id.close_pop, R.id.down_container, R.id.voice_end, R.id.search_type})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_type:
                SearchEngineActivity.start(this);
                //开启搜索界面
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.voice_end:
                // Stopping needs the binder; before onServiceConnected the tap does nothing.
                if (myBinder == null) {
                    return;
                }
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_stop_play), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // State 0 is ended with changToStop; any other state also destroys the
                        // floating window and calls quitAllRead before the screen closes.
                        if (myBinder.getVoiceState() == 0) {
                            myBinder.changToStop();
                            finish();
                        } else {
                            //直接取消悬浮框的
                            try {
                                if (FloatWindow.get("voice_tag") != null) {
                                    FloatWindow.destroy("voice_tag");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            myBinder.quitAllRead();
                            finish();
                        }
                    }
                });
                //结束
                break;
            case R.id.down_container:
                //下载当前章节音频文件
                if (myBinder == null) {
                    return;
                }
                // Downloads the playing chapter's audio to the same path onReadStateChange checks,
                // so the download button stays hidden once the file exists; on success the binder
                // is asked to updatePlayList.
                String url = DownloadUtils.getMusicUrl(voiceListItemDto.getAid(), myBinder.getReadingBook(), myBinder.getReadingChapter());
                RequestParams params = new RequestParams(url);
                params.setSaveFilePath(DownloadUtils.getMusicDownPath(myBinder.getReadingBook(), myBinder.getReadingChapter(), voiceListItemDto.getAid()));
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        downVoice.setText("");
                        downContainer.setVisibility(View.GONE);
                        myBinder.updatePlayList();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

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
                        // Percent of bytes received; for example 300 of 1200 bytes shows "25%".
                        downVoice.setText(String.format("%s%%", String.valueOf((int) ((current * 100) / total))));
                    }
                });
                break;
            case R.id.voice_set:
                if (myBinder == null) {
                    return;
                }
                //查看是否存在ai 要不就人
                int vMode = 0;
                // vMode is 1 when getHasAi() is 0, 2 when only getHasPeo() is 0, else 0; it goes
                // to the settings screen with the binder's current AI flag.
                if (voiceListItemDto.getHasAi() == 0) {
                    vMode = 1;
                } else if (voiceListItemDto.getHasPeo() == 0) {
                    vMode = 2;
                }
                VoiceReadSetActivity.start(this, myBinder.isAiRead(), vMode, voiceListItemDto);
                FirebaseUtils mFirebaseUtils = new FirebaseUtils(mContext);
                Bundle bundle = mFirebaseUtils.getBundle();
                bundle.putString("dataid", voiceListItemDto.getId());
                bundle.putString("title", voiceListItemDto.getAname());
                mFirebaseUtils.doLogEvent("event_audio_set");
                break;
            case R.id.voice_cut:
                //切换时间选择对话框
                if (myBinder == null) {
                    return;
                }
                // While a chapter count or timer is still active, the tap offers to cancel both
                // instead of opening the picker; in state 2 the cancel also calls playPause.
                if (myBinder.getSurplusChapter() > 0 || myBinder.getSurplusTimeNum() > 0) {
                    //还有时间剩余
                    String readText = getString(R.string.have_surplus_msg);
                    DialogHelper.showEasyDialog(mContext, readText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (myBinder.getVoiceState() == 2) {
                                myBinder.cancelCutTime();
                                myBinder.cancelChapter();
                                myBinder.playPause();
                            } else {
                                myBinder.cancelCutTime();
                                myBinder.cancelChapter();
                            }
                            voiceCut.setText(getString(R.string.not_cut_time));
                        }
                    });
                } else {
                    popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    FirebaseUtils mFirebaseUtils2 = new FirebaseUtils(mContext);
                    Bundle bundle2 = mFirebaseUtils2.getBundle();
                    bundle2.putString("dataid", voiceListItemDto.getId());
                    bundle2.putString("title", voiceListItemDto.getAname());
                    mFirebaseUtils2.doLogEvent("event_audio_time");
                }
                break;
            case R.id.play_last:
                //上一段音频
                if (myBinder == null) {
                    return;
                }
                // getNowPosition returns 0 both for the first chapter and when the playing chapter
                // is not listed, so previous does nothing in either case.
                int now = getNowPosition();
                if (now == 0) {
                    return;
                }
                if (myBinder == null) {
                    return;
                }
                // A chapter counter that has run down to 0 is cleared before a manual skip.
                if (myBinder.getSurplusChapter() == 0) {
                    myBinder.cancelChapter();
                }
                // List mode asks the binder to play the previous page directly; pager mode only
                // moves the pager, and onPageSelected then calls playJudge.
                if (PersonPre.getReadVoiceMode()) {
                    //跳转前一章节
                    int goal = now - 1;
                    if (goal >= 0) {
                        myBinder.playJudge(pageList.get(goal).getBid(), pageList.get(goal).getCid());
                    }
                } else {
                    voiceHor.setCurrentItem(now - 1);
                }
                break;
            case R.id.play_next:
                //下一段音频
                if (myBinder == null) {
                    return;
                }
                int position = getNowPosition();
                // Stops at the last page; the same list-versus-pager split as play_last follows.
                if (position == voiceGoalList.size() - 1) {
                    return;
                }
                if (PersonPre.getReadVoiceMode()) {
                    //跳转后一章节
                    int goal = position + 1;
                    if (myBinder.getSurplusChapter() == 0) {
                        myBinder.cancelChapter();
                    }
                    myBinder.playJudge(pageList.get(goal).getBid(), pageList.get(goal).getCid());
                } else {
                    if (myBinder.getSurplusChapter() == 0) {
                        myBinder.cancelChapter();
                    }
                    voiceHor.setCurrentItem(position + 1);
                }
                break;
            case R.id.play_voice:
                if (myBinder == null) {
                    return;
                }
                Logger.d("StarrySky", "play click");
                // playVoice is selected whenever the state is not 2 (see onReadStateChange). When
                // selected, state 0 starts the book and chapter from the intent and other states
                // go through playPause; when not selected the binder pauses.
                if (playVoice.isSelected()) {
                    //播放
                    if (myBinder.getVoiceState() == 0) {
                        myBinder.play(bookId, chapterId);
                    } else {
                        myBinder.playPause();
                    }
                } else {
                    //暂停
                    myBinder.pause();
                }
                break;
            case R.id.voice_catalog:
                //目录
                VoiceDetailActivity.start(this, voiceListItemDto, 2);
                //打点
                FirebaseUtils mFirebaseUtils3 = new FirebaseUtils(activity);
                Bundle bundle3 = mFirebaseUtils3.getBundle();
                bundle3.putString("from", "3");
                bundle3.putString("dataid", voiceListItemDto.getId());
                bundle3.putString("title", voiceListItemDto.getAname());
                mFirebaseUtils3.doLogEvent("page_audio_details");
                break;
            case R.id.voice_history:
                //听读记录的
                if (myBinder == null) {
                    return;
                }
                // The history list is refreshed from the binder every time, just before recordPop
                // is shown.
                recordListAdapter.setData(myBinder.getRecordList());
                recordPop.showWithoutDarken(view, Gravity.TOP, 0, 0);
                FirebaseUtils mFirebaseUtils4 = new FirebaseUtils(mContext);
                Bundle bundle4 = mFirebaseUtils4.getBundle();
                bundle4.putString("dataid", voiceListItemDto.getId());
                bundle4.putString("title", voiceListItemDto.getAname());
                mFirebaseUtils4.doLogEvent("event_audio_history");
                break;
            case R.id.bible_text_search:
                showSearch();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;
            // Builds database ids of the form 'verse_book_chapter_verse' for the selected verses,
            // fetches and sorts the rows and the numbers, and renders them with the user's saved
            // copy template. A template that fails to parse stays null and is passed on as null.
            case R.id.bible_copy:
                //复制选中的文字到剪切板
                if (selectChoose.isEmpty()) {
                    return;
                }
                if (myBinder == null) {
                    return;
                }
                if (myBinder.getVoiceData() == null) {
                    return;
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> ids = new ArrayList<>();
                List<Integer> nums = new ArrayList<>();
                for (String item : selectChoose) {
                    ids.add("'verse_" + myBinder.getReadingBook() + "_" + myBinder.getReadingChapter() + "_" + item.split("%")[2] + "'");
                    nums.add(Integer.parseInt(item.split("%")[2]));
                }
                List selectedVerses = bibleReadDao.getAllData(myBinder.getVoiceData().getTid(), ids);
                Collections.sort(selectedVerses);
                Collections.sort(nums);
                ScriptureCopyTemplate template = null;
                try {
                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cm.setText(ScriptureCopyUtil.renderByMore(selectedVerses, nums, myBinder.getVoiceData().getTn(), myBinder.getVoiceData().getTnm(), template));
                showTipsId(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");
                clearAllChoose();
                break;
            case R.id.bible_share:
                if (myBinder == null) {
                    return;
                }
                // Shares the numerically sorted one-based verses of the playing chapter.
                ArrayList<Integer> verse = getSelectVerse();
                if (verse.isEmpty()) {
                    return;
                }
                if (myBinder.getVoiceData() == null) {
                    return;
                }
                HomeShareActivity.start(this, myBinder.getReadingBook(), myBinder.getReadingChapter(), myBinder.getVoiceData().getTid(), verse);
                clearAllChoose();
                break;
            case R.id.bible_label:
                if (myBinder == null) {
                    return;
                }
                if (selectChoose.isEmpty()) {
                    return;
                }
                if (myBinder.getVoiceData() == null) {
                    return;
                }
                // Each selected verse is stored locally as a bookmark; only signed-in users also
                // have the list sent to the server by addLabels, which runs after the selection is
                // cleared.
                ArrayList<LabelDto> labelList = new ArrayList<>();
                List<Integer> bracketsList = new ArrayList<>();
                for (String item : selectChoose) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(myBinder.getVoiceData().getTid());
                    labelDto.setBibleName(myBinder.getVoiceData().getTnm());
                    labelDto.setBookId(myBinder.getReadingBook());
                    labelDto.setBookName(myBinder.getNowBn());
                    labelDto.setChapterId(myBinder.getReadingChapter());
                    labelDto.setVerseId(Integer.parseInt(item.split("%")[2]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelList.add(labelDto);
                    bracketsList.add(Integer.parseInt(item.split("%")[2]));
                    highLightDao.addLabel(labelDto);
                }
                showTipsText(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                clearAllChoose();
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    return;
                }
                addLabels(labelList);
                break;
            case R.id.bible_read:
                if (selectChoose.isEmpty()) {
                    return;
                }
                // Starts reading at the first entry in string order; its verse is one-based, while
                // playGoalPlace takes a zero-based index.
                int id = Integer.parseInt(selectChoose.get(0).split("%")[2]);
                playGoalPlace(id - 1);
                clearAllChoose();
                break;
            case R.id.close_choose:
                clearAllChoose();
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.search_bai:
                // Uses only the user's highlighted part of the search panel text; without a
                // highlight it shows a hint instead.
                if (searchText.hasSelection()) {
                    PublicWebActivity.start(this,
                            TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                                    searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                //打开搜索
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    // Without a downloaded book list, or when the chosen dictionary has no short
                    // name, the user goes to the resource manager carrying the selected word;
                    // otherwise the dictionary search opens. Lookup exceptions are caught and
                    // logged.
                    if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                        showTipsText(getString(R.string.please_download_the_dictionary_first));
                        ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        return;
                    }
                    try {
                        if (TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        } else {
                            DictionarySearchActivity.start(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
        }
    }

    /**
     * Fills the search panel with a heading of book, chapter and verse numbers, then each selected
     * verse's text on its own line, and clears the selection. Verse v reads index v-1 (at least 0)
     * of the chapter contents; a verse past the end adds no text. Example: verses 2 and 5 give a
     * heading ending ":2,5" and the texts at indexes 1 and 4.
     */
    public void showSearch() {
        if (selectChoose.isEmpty()) {
            return;
        }
        if (myBinder.getVoiceData() == null) {
            return;
        }
        String chapterTitle = myBinder.getNowBn() + " " + chapterName(myBinder.getReadingChapter()) + ":";
        ArrayList<Integer> verse = getSelectVerse();
        List<String> verses = new ArrayList(bibleReadDao.getBookChapterContents(myBinder.getVoiceData().getTid(), myBinder.getReadingBook(), myBinder.getReadingChapter()));
        String verseContent = "";
        for (int i = 0; i < verse.size(); i++) {
            if (i > 0) {
                chapterTitle = chapterTitle + ",";
                verseContent = verseContent + "\n";
            }
            chapterTitle = chapterTitle + verse.get(i);
            int tv = Math.max((verse.get(i) - 1), 0);
            if (tv < verses.size()) {
                verseContent = verseContent + verses.get(tv);
            }
        }
        chapterTitle = chapterTitle + "\n" + verseContent;
        searchText.setText(chapterTitle);
        searchViewShow.setVisibility(View.VISIBLE);
        clearAllChoose();
    }

    /**
     * Back closes the search panel first; only the next press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Parses the one-based verse numbers out of selectChoose and sorts them numerically, unlike
     * the string order of selectChoose itself.
     */
    private ArrayList<Integer> getSelectVerse() {
        ArrayList<Integer> verse = new ArrayList<>();
        for (String item : selectChoose) {
            verse.add(Integer.parseInt(item.split("%")[2]));
        }
        Collections.sort(verse);
        return verse;
    }

    /**
     * Sends the new bookmarks as JSON to the server without a progress indicator; success and
     * failure are both ignored, so the local bookmarks stay either way.
     */
    private void addLabels(List<LabelDto> labelList) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse ac) {
            }

            @Override
            public void onResultFail(Object result, CommonResponse ac) {
            }
        });
    }

    /**
     * Applies the picture-background look: white texts and filter icons, the dark seek-bar
     * drawable, and a transparent content area. The old progress drawable's bounds are copied to
     * the new one before and after setting it, so its drawn size is kept.
     */
    private void turnFilter() {
        voiceTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
        voiceCatalog.setTextColor(ContextCompat.getColor(this, R.color.white));
        voiceHistory.setTextColor(ContextCompat.getColor(this, R.color.white));
        voiceSet.setTextColor(ContextCompat.getColor(this, R.color.white));
        voiceEnd.setTextColor(ContextCompat.getColor(this, R.color.white));
        voiceCut.setTextColor(ContextCompat.getColor(this, R.color.white));
        voiceTime.setTextColor(ContextCompat.getColor(this, R.color.white));
        readTime.setTextColor(ContextCompat.getColor(this, R.color.white));
        Drawable catalogIcon = ContextCompat.getDrawable(this, R.drawable.voice_play_catalog_filter);
        catalogIcon.setBounds(0, 0, catalogIcon.getIntrinsicWidth(), catalogIcon.getIntrinsicHeight());
        voiceCatalog.setCompoundDrawables(null, catalogIcon, null, null);
        Drawable cutIcon = ContextCompat.getDrawable(this, R.drawable.voice_play_time_filter);
        cutIcon.setBounds(0, 0, cutIcon.getIntrinsicWidth(), cutIcon.getIntrinsicHeight());
        voiceCut.setCompoundDrawables(null, cutIcon, null, null);
        Drawable historyIcon = ContextCompat.getDrawable(this, R.drawable.nav_history_filter);
        historyIcon.setBounds(0, 0, historyIcon.getIntrinsicWidth(), historyIcon.getIntrinsicHeight());
        voiceHistory.setCompoundDrawables(null, historyIcon, null, null);
        Drawable settingsIcon = ContextCompat.getDrawable(this, R.drawable.nav_set_filter);
        settingsIcon.setBounds(0, 0, settingsIcon.getIntrinsicWidth(), settingsIcon.getIntrinsicHeight());
        voiceSet.setCompoundDrawables(null, settingsIcon, null, null);
        Drawable quitIcon = ContextCompat.getDrawable(this, R.drawable.nav_long_quit_filter);
        quitIcon.setBounds(0, 0, quitIcon.getIntrinsicWidth(), quitIcon.getIntrinsicHeight());
        voiceEnd.setCompoundDrawables(null, quitIcon, null, null);
        playNext.setImageResource(R.drawable.thenext_filter);
        playLast.setImageResource(R.drawable.thelast_filter);
        playVoice.setImageResource(R.drawable.play_pause_filter);
        activityBack.setImageResource(R.drawable.idea_page_close_light);
        Drawable progressDrawable = ContextCompat.getDrawable(this, R.drawable.seekbar_under_dark);
        Rect rect = playProgress.getProgressDrawable().getBounds();
        progressDrawable.setBounds(rect);
        playProgress.setProgressDrawable(progressDrawable);
        playProgress.getProgressDrawable().setBounds(rect);
        contentBack.setBackgroundResource(R.color.transparent);
        bottomCenterLine.setVisibility(View.GONE);
    }

    /**
     * Restores the plain look with dark or light resources chosen by PersonPre.getDark(). In light
     * mode the seek-bar drawable is looked up by name from the style colour; the content area gets
     * a drawable in dark mode and the user's Bible background colour otherwise.
     */
    private void turnNormal() {
        bottomCenterLine.setVisibility(View.VISIBLE);
        allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        voiceTitle.setTextColor(UIUtils.getResColor(this, R.color.main_text_dark, R.color.main_text_light));
        voiceCatalog.setTextColor(UIUtils.getResColor(this, R.color.main_text_dark, R.color.main_text_light));
        voiceCut.setTextColor(UIUtils.getResColor(this, R.color.main_text_dark, R.color.main_text_light));
        voiceHistory.setTextColor(UIUtils.getResColor(this, R.color.text_color_not_dark, R.color.text_color_not_light));
        voiceSet.setTextColor(UIUtils.getResColor(this, R.color.text_color_not_dark, R.color.text_color_not_light));
        voiceEnd.setTextColor(UIUtils.getResColor(this, R.color.text_color_not_dark, R.color.text_color_not_light));
        Drawable catalogIcon = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.voice_play_catalog_dark : R.drawable.voice_play_catalog_light);
        catalogIcon.setBounds(0, 0, catalogIcon.getIntrinsicWidth(), catalogIcon.getIntrinsicHeight());
        voiceCatalog.setCompoundDrawables(null, catalogIcon, null, null);
        Drawable cutIcon = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.voice_play_time_dark : R.drawable.voice_play_time_light);
        cutIcon.setBounds(0, 0, cutIcon.getIntrinsicWidth(), cutIcon.getIntrinsicHeight());
        voiceCut.setCompoundDrawables(null, cutIcon, null, null);
        Drawable historyIcon = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_history_dark : R.drawable.nav_history_light);
        historyIcon.setBounds(0, 0, historyIcon.getIntrinsicWidth(), historyIcon.getIntrinsicHeight());
        voiceHistory.setCompoundDrawables(null, historyIcon, null, null);
        Drawable settingsIcon = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_set_dark : R.drawable.nav_set_light);
        settingsIcon.setBounds(0, 0, settingsIcon.getIntrinsicWidth(), settingsIcon.getIntrinsicHeight());
        voiceSet.setCompoundDrawables(null, settingsIcon, null, null);
        Drawable quitIcon = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_long_quit_dark : R.drawable.nav_long_quit_light);
        quitIcon.setBounds(0, 0, quitIcon.getIntrinsicWidth(), quitIcon.getIntrinsicHeight());
        voiceEnd.setCompoundDrawables(null, quitIcon, null, null);
        playNext.setImageResource(PersonPre.getDark() ? R.drawable.thenext_dark : R.drawable.thenext_light);
        playLast.setImageResource(PersonPre.getDark() ? R.drawable.thelast_dark : R.drawable.thelast_light);
        playVoice.setImageResource(PersonPre.getDark() ? R.drawable.play_pause_dark : R.drawable.play_pause_light);
        activityBack.setImageResource(PersonPre.getDark() ? R.drawable.public_dark : R.drawable.public_light);
        Drawable progressDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        Rect rect = playProgress.getProgressDrawable().getBounds();
        progressDrawable.setBounds(rect);
        playProgress.setProgressDrawable(progressDrawable);
        playProgress.getProgressDrawable().setBounds(rect);
        readTime.setTextColor(UIUtils.getResColor(this, R.color.text_color_not_dark, R.color.text_color_not_light));
        voiceTime.setTextColor(UIUtils.getResColor(this, R.color.text_color_not_dark, R.color.text_color_not_light));
        if (PersonPre.getDark()) {
            contentBack.setBackgroundResource(R.drawable.bible_back_dark);
        } else {
            contentBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
    }


    /**
     * First step of switching recordings: reports a download, passing 3, the recording's aid, the
     * user id or device id, the language, a device-class code chosen by JudgeUtils.isPad and the
     * app version; only on success does it go on to initCatalogData.
     */
    private void loadFollow() {
        UserHttpHelper.getInstace(this).getBibleDown(3, voiceListItemDto.getAid(),
                !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse ac) {
                initCatalogData();
            }
        });
    }

    /**
     * Downloads the catalog of skipVoiceData, stores it as "<id>_catalog.json" with its version,
     * then continues with loadTransFollow.
     */
    private void initCatalogData() {
        //下载目录文件
        UserHttpHelper.getInstace(this).getVoiceCatalog(skipVoiceData.getId(), new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, VoiceCatalogResponse ac) {
                FileUtil.saveLargeTxt(gson.toJson(ac.getData().getBody()), "/" + skipVoiceData.getId() + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(skipVoiceData.getId(), ac.getData().getVersions());
                loadTransFollow();
            }
        });
    }

    /**
     * Returning to the screen resumes music that was paused, unless a plan_to_stop event set
     * isNeedInit, in which case onResume reloads instead.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isNeedInit) {
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
            }
        }
    }

    /**
     * Builds the reusable 0–100 horizontal progress dialog for the follow-data download; back and
     * outside touches cannot close it, so it stays until the download callbacks dismiss it.
     */
    private void initProgress() {
        if (PersonPre.getDark()) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);//进度条，在下载的时候实时更新进度
        } else {
            pd = new ProgressDialog(this);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Downloads the 7z follow archive for skipVoiceData, extracts it into downVoiceFollow, saves
     * its version and deletes the archive, then stops playback and reopens the screen with the new
     * recording at the cached book and chapter.
     */
    private void loadTransFollow() {
        final String target = AppConstants.downLoadMain + "/" + skipVoiceData.getAid() + ".7z"; //保存文件路径
        String url = DownloadUtils.getVoiceUrl(skipVoiceData.getAid()) + "?version=" + skipVoiceData.getVersion();
        pd.setMessage(getString(R.string.initialization_word_file));
        pd.show();
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(target);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                try {
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(skipVoiceData.getAid(), skipVoiceData.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(file.getPath());
                    //进行结束操作
                    if (myBinder.getVoiceState() == 0) {
                        // Same stop-then-restart pattern as the other recording switches: the
                        // binder is stopped (changToStop in state 0, quitAllRead otherwise) before
                        // the new activity starts and this one finishes.
                        myBinder.changToStop();
                        start(VoiceReadActivity.this, skipVoiceData, cacheBook, cacheChapter);
                        finish();
                    } else {
                        myBinder.quitAllRead();
                        start(VoiceReadActivity.this, skipVoiceData, cacheBook, cacheChapter);
                        Log.e(TAG, "onSuccess: 1");
                        finish();
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
                pd.dismiss();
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
                // Percent shown in the dialog; for example 512 KB of 2048 KB gives 25.
                pd.setProgress((int) (100 * current / total));
            }
        });
    }


    /**
     * EventBus handler on the main thread. voice_set_change names a setting in getOther() and
     * sometimes a value in getType(); voice_set_over carries the newly chosen recording as JSON;
     * voice_notification_click with close stops everything; plan_to_stop marks the screen for a
     * reload on resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("voice_set_change")) {
            //处理各种事件
            switch (event.getOther()) {
                // Human-voice audio: nothing happens when PersonPre.getPersonReadLoop() already
                // equals the new value in getType(). A new value of 2 calls upToAll, a saved value
                // of 2 calls upToBook, and the current chapter is then restarted.
                case "loop"://循环模式
                    if (!myBinder.isAiRead()) {
                        if (PersonPre.getPersonReadLoop() == event.getType()) {
                            return;
                        }
                        if (event.getType() == 2) {
                            //修改为全部循环
                            myBinder.upToAll();
                        }
                        if (PersonPre.getPersonReadLoop() == 2) {
                            myBinder.upToBook();
                        }
                        myBinder.play(myBinder.getReadingBook(), myBinder.getReadingChapter());
                    } else {
                        // AI voice: only a new value of 0 changes anything here, through
                        // setIsVerseReturn(true).
                        if (event.getType() == PersonPre.getAltoReadLoop()) {
                            return;
                        }
                        if (event.getType() == 0) {
                            myBinder.setIsVerseReturn(true);
                        }
                    }
                    break;
                case "speed"://听读语速
                    if (!myBinder.isAiRead()) {
                        initVoiceSpeed(PersonPre.getPersonSpeed());
                    } else {
                        myBinder.changeAISpeed();
                    }
                    break;
                // Replays the current chapter of human-voice audio from its start, except on the
                // last page.
                case "rePlay":
                    if (!myBinder.isAiRead()) {
                        int position = getNowPosition();
                        if (position == voiceGoalList.size() - 1) {
                            return;
                        }
                        myBinder.play(pageList.get(position).getBid(), pageList.get(position).getCid());
                    }
                    break;
                // Switches between the vertical list and the pager according to the saved mode.
                case "follow"://跟随模式
                    if (PersonPre.getReadVoiceMode()) {
                        showVerRead();
                    } else {
                        showHorRead();
                    }
                    break;
                // Reapplies the theme, then redraws all verse rows or live pages so their colours
                // follow it.
                case "color"://颜色的
                    if (PersonPre.getReadStyleBack()) {
                        turnFilter();
                    } else {
                        turnNormal();
                    }
                    if (PersonPre.getReadVoiceMode()) {
                        voiceVerAdapter.notifyDataSetChanged();
                    } else {
                        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                        for (Fragment fragment : fragmentList) {
                            if (fragment instanceof VoiceHorFragment) {
                                VoiceHorFragment horFragment = (VoiceHorFragment) fragment;
                                horFragment.notifyDatas();
                            }
                        }
                    }
                    break;
                case "voice_mode"://发音人设置
                    startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                    break;
                // With the picture background, one of filter0..filter9 is chosen by chapter modulo
                // 10; chapter 23, for example, uses filter3.
                case "filter"://背景的
                    if (PersonPre.getReadStyleBack()) {
                        allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + myBinder.getReadingChapter() % 10));
                        turnFilter();
                    } else {
                        turnNormal();
                    }
                    if (PersonPre.getReadVoiceMode()) {
                        voiceVerAdapter.notifyDataSetChanged();
                    } else {
                        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                        for (Fragment fragment : fragmentList) {
                            if (fragment instanceof VoiceHorFragment) {
                                VoiceHorFragment horFragment = (VoiceHorFragment) fragment;
                                horFragment.notifyDatas();
                            }
                        }
                    }
                    break;
                // getType() 0 is compared with isAiRead(); when they already match nothing
                // changes. Otherwise the binder switches mode and the time row is hidden for AI
                // reading and shown for human voice.
                case "play_type": //更换音频

                    if ((event.getType() == 0)== myBinder.isAiRead()) {
                        return;
                    }
                    myBinder.changePlayMode();
                    if (myBinder.isAiRead()) {
                        playTimeContainer.setVisibility(View.GONE);
                    } else {
                        playTimeContainer.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else if (event.getMessage().equals("voice_set_over")) {
            //听读选择完成
            if (!TextUtils.isEmpty(event.getOther())) {
                // The chosen id is saved and the current book and chapter are cached first. When
                // the voice has human-voice data (hasPeo 1) that is older than the offered version
                // or whose .db file is missing, the chain loadFollow, initCatalogData, loadTransFollow downloads it and
                // restarts the screen at its end; otherwise the screen restarts now. Parse errors
                // are caught and logged.
                try {
                    skipVoiceData = gson.fromJson(event.getOther(), VoiceListItemDto.class);
                    cacheBook = myBinder.getReadingBook();
                    cacheChapter = myBinder.getReadingChapter();
                    PersonPre.saveReadingVoiceId(skipVoiceData.getId());
                    if (skipVoiceData.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(skipVoiceData.getAid()) < skipVoiceData.getVersion()
                            || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + skipVoiceData.getAid() + ".db"))) {
                        //没有数据
                        loadFollow();
                    } else {
                        //重启界面 传递听读参数
                        if (myBinder.getVoiceState() == 0) {
                            myBinder.changToStop();
                            start(VoiceReadActivity.this, skipVoiceData, cacheBook, cacheChapter);
                            finish();
                        } else {
                            myBinder.quitAllRead();
                            start(VoiceReadActivity.this, skipVoiceData, cacheBook, cacheChapter);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event.getMessage().equals("voice_notification_click")) {
            // Same teardown as the voice_end button, without asking for confirmation.
            switch (event.getOther()) {
                case "close":
                    if (myBinder.getVoiceState() == 0) {
                        myBinder.changToStop();
                        finish();
                    } else {
                        //直接取消悬浮框的
                        try {
                            if (FloatWindow.get("voice_tag") != null) {
                                FloatWindow.destroy("voice_tag");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        myBinder.quitAllRead();
                        finish();
                    }
                    break;
            }
        } else if ("plan_to_stop".equals(event.getMessage())) {
            Logger.d("test","音频界面关闭");
            isNeedInit = true;
        }
    }


    /**
     * After a plan_to_stop, waits one second and hands the opened recording back to the binder,
     * resuming from the listen time of the latest history record, or -1 when none can be read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedInit) {
            isNeedInit = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    long dayTime = -1;
                    try {
                        dayTime = VoiceRecordDao.getInstance(mContext).hasReadingHistory().getListenTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    myBinder.changeVoiceId(voiceListItemDto, bookId, chapterId, startMode, dayTime);
                }
            }, 1000);
        }
    }

    /**
     * Jumps playback to a zero-based verse. AI reading does it through the binder unless the state
     * is 0. Human-voice audio needs a follow entry at that index; it resumes if paused and seeks
     * to that entry's getS() times 1000. Example: goal 4 whose entry has getS() 83 seeks to 83000.
     */
    private void playGoalPlace(int goal) {
        if (myBinder.isAiRead()) {
            if (myBinder.getVoiceState() == 0) {
                return;
            }
            myBinder.playAIGoalPlace(goal);
        } else {
            if (chapterFollowData.isEmpty()) {
                return;
            }
            if (chapterFollowData.size() <= goal) {
                return;
            }
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
            }
            if (goal >= 0) {
                StarrySky.with().seekTo(chapterFollowData.get(goal).getS() * 1000, true);
            }
        }
    }

    /**
     * Applies a speed step to the player, then tells the binder, passing speedChange of the given
     * step and of the saved step.
     */
    public void initVoiceSpeed(int progress) {
        StarrSkyTools.setSpeed(progress);
        myBinder.changePlaySpeed(NumSetUtils.speedChange(progress), NumSetUtils.speedChange(PersonPre.getPersonSpeed()));
    }

    /**
     * Unless getChangeGod() is 1, strips one leading ideographic space (U+3000). When isNeedNes is
     * set, the text is decoded with AESCBC128Util before changeGodText runs.
     */
    public String getAESText(String text) {
        if (PersonPre.getChangeGod() != 1) {
            if (text.startsWith("　")) {
                text = text.substring(1);
            }
        }
        if (isNeedNes) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Chapter 0 is the book's introduction; every other number goes into the chapter_name format.
     */
    private String chapterName(int position) {
        if (position == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, position);
    }

    /**
     * Pads to two digits for the wheel labels, e.g. 7 becomes "07"; 10 and above are unchanged.
     */
    private String changeToTwo(int time) {
        if (time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    /**
     * List-mode verse tracking: marks a zero-based verse of the playing chapter as being read and
     * scrolls to it. -1 or missing voice data does nothing. A mark left on another chapter is
     * cleared and all rows redrawn; a repeat of the current mark returns early, so each verse
     * triggers only one scroll and redraw.
     */
    private void scrollTo(int goal) {
        if (goal == -1) {
            return;
        }
        if (myBinder.getVoiceData() == null) {
            return;
        }
        if (!TextUtils.isEmpty(selectTag) && !selectTag.startsWith(myBinder.getReadingBook() + "%" + myBinder.getReadingChapter() + "%")) {
            if (selectTag.split("%").length > 2) {
                int goalVoice = voiceGoalList.indexOf(selectTag.split("&")[0] + "-" + selectTag.split("%")[1]);
                selectTag = "";
                voiceVerAdapter.notifyDataSetChanged();
            }
        }

        if (selectTag.equals(myBinder.getReadingBook() + "%" + myBinder.getReadingChapter() + "%" + (goal))) {
            return;
        }
        //转换
        selectTag = myBinder.getReadingBook() + "%" + myBinder.getReadingChapter() + "%" + (goal);
        scrollToLocal(goal);
        voiceVerAdapter.notifyItemChanged(voiceGoalList.indexOf(myBinder.getReadingBook() + "-" + myBinder.getReadingChapter()));
    }

    /**
     * If the playing chapter's row is not the first visible one, it jumps to the row's top.
     * Otherwise it scrolls within the row so the verse's view sits at the top. fillData also adds
     * title and comment TextViews to the row, so the child index is goal plus betID from
     * getVerseBefore; e.g. goal 5 with betID 2 uses child 7.
     */
    private void scrollToLocal(int goal) {
        if (isMoving) {
            return;
        }
        int position = voiceGoalList.indexOf(myBinder.getReadingBook() + "-" + myBinder.getReadingChapter());
        int betID = bibleReadDao.getVerseBefore(myBinder.getVoiceData().getTid(), myBinder.getReadingBook(), myBinder.getReadingChapter(), goal);
        if (linearLayoutManager.findFirstVisibleItemPosition() != position) {

            linearLayoutManager.scrollToPositionWithOffset(position, 0);
            voiceVerAdapter.notifyDataSetChanged();
        } else {
            try {
                if (voiceVer == null || voiceVer.findViewHolderForAdapterPosition(position) == null || voiceVer.findViewHolderForAdapterPosition(position).itemView == null
                        || !(voiceVer.findViewHolderForAdapterPosition(position).itemView instanceof LinearLayout)) {
                    return;
                }
                LinearLayout pageBody = (LinearLayout) voiceVer.findViewHolderForAdapterPosition(position).itemView;
                if (pageBody.getChildAt(1) == null) {
                    return;
                }
                LinearLayout body = (LinearLayout) pageBody.getChildAt(1);
                //滑动到当前经文所在的行
                int index = goal + betID;
                // An index below 1 uses the first child. The child's Y inside the row becomes a
                // negative offset, pulling the row up by that amount; errors from missing children
                // are caught.
                int offset = (int) (index < 1 ? body.getChildAt(0).getY() : body.getChildAt(index).getY());
                linearLayoutManager.scrollToPositionWithOffset(position, -offset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds two popups. The sleep-timer popup has hour (0–23), minute (0–59) and chapter-count
     * (0–150) wheels, and chapterOpen toggles between time and chapter mode, saved as VoiceCutMode
     * -1 or 1 and cancelling the other kind of limit. The history popup lists records
     * horizontally; tapping one reopens the screen for that record.
     */
    private void initPop() {
        View childView = null;
        popupWindows = new PopupWindows(this);
        childView = popupWindows.initPopupWindow(R.layout.pop_read_change_time);
        SkinManager.getInstance().injectSkin(childView);
        childView.findViewById(R.id.chapter_cut_container).setVisibility(View.VISIBLE);
        List<String> hourData = new ArrayList<>();
        List<String> minuteData = new ArrayList<>();
        List<String> chapterData = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourData.add(changeToTwo(i));
        }
        for (int i = 0; i < 60; i++) {
            minuteData.add(changeToTwo(i));
        }
        for (int i = 0; i < 151; i++) {
            chapterData.add(String.valueOf(i));
        }
        startTimePicker = childView.findViewById(R.id.start_time_choose);
        endTimePicker = childView.findViewById(R.id.end_time_choose);
        chapterPicker = childView.findViewById(R.id.chapter_wheel);
        chapterOpen = childView.findViewById(R.id.chapter_open);
        wheelTimeContainer = childView.findViewById(R.id.wheel_time_container);
        wheelChapterContainer = childView.findViewById(R.id.wheel_chapter_container);
        customText = childView.findViewById(R.id.custom_text);
        if (PersonPre.getVoiceCutMode() == 1) {
            //打开状态
            wheelChapterContainer.setVisibility(View.VISIBLE);
            wheelTimeContainer.setVisibility(View.GONE);
            chapterOpen.setSelected(true);
            customText.setText(R.string.please_choose_listen);
        } else {
            String target = getString(R.string.custom_time).replace("：", "");
            customText.setText(String.format("%s,%s : %s", target, getString(R.string.hour), getString(R.string.minute)));
            wheelTimeContainer.setVisibility(View.VISIBLE);
            wheelChapterContainer.setVisibility(View.GONE);
            chapterOpen.setSelected(false);
        }
        startTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        chapterPicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        chapterPicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        startTimePicker.setData(hourData);
        endTimePicker.setData(minuteData);
        chapterPicker.setData(chapterData);
        childView.findViewById(R.id.confirm_button).setSelected(true);
        childView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        chapterOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterOpen.isSelected()) {
                    String target = getString(R.string.custom_time).replace("：", "");
                    customText.setText(String.format("%s,%s : %s", target, getString(R.string.hour), getString(R.string.minute)));
                    wheelTimeContainer.setVisibility(View.VISIBLE);
                    wheelChapterContainer.setVisibility(View.GONE);
                    chapterOpen.setSelected(false);
                    PersonPre.saveVoiceCutMode(-1);
                    myBinder.cancelChapter();
                } else {
                    wheelChapterContainer.setVisibility(View.VISIBLE);
                    wheelTimeContainer.setVisibility(View.GONE);
                    chapterOpen.setSelected(true);
                    customText.setText(R.string.please_choose_listen);
                    PersonPre.saveVoiceCutMode(1);
                    myBinder.cancelCutTime();
                }
            }
        });
        childView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getVoiceCutMode() == -1) {
                    // Seconds from the wheels: 1 hour 30 minutes gives 1*3600 + 30*60 = 5400, so
                    // the label shows "90:00" and the binder gets 5,400,000 ms. Zero cancels the
                    // timer.
                    int time = startTimePicker.getCurrentItemPosition() * 3600 + endTimePicker.getCurrentItemPosition() * 60;
                    if (time == 0) {
                        myBinder.cancelCutTime();
                        voiceCut.setText(getString(R.string.not_cut_time));
                    } else {
                        voiceCut.setText(String.format("%s:%s", String.valueOf(time / 60), doubleText(time % 60)));
                        myBinder.setCutTime(time * 1000);
                    }
                } else {
                    //章节的
                    int num = chapterPicker.getCurrentItemPosition();
                    // A timer is always cancelled first. Chapter wheel 0 cancels the count; n is
                    // shown as n chapters but passed as n-1, matching onCutTime, which displays
                    // getSurplusChapter() + 1.
                    myBinder.cancelCutTime();
                    if (num == 0) {
                        //取消
                        myBinder.cancelChapter();
                    } else {
                        myBinder.inputSurplusChapter(num - 1);
                        voiceCut.setText(String.valueOf(num) + getString(R.string.chapter_names));
                    }
                }
                popupWindows.dismiss();
            }
        });

        recordPop = new PopupWindows(this);
        View view = recordPop.initPopupWindow(R.layout.pop_voice_record);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordPop.dismiss();
            }
        });
        recordList = view.findViewById(R.id.record_list);
        recordList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recordListAdapter = new RecordListAdapter(recordList);
        recordList.setAdapter(recordListAdapter);
        recordListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                // vMode is 1 when the record's getAllTime() exceeds 1000 and 2 otherwise. After
                // stopping the binder, the screen restarts with the dataMap entry for the record,
                // at its book, chapter and listen time.
                VoiceRecordSaveDto bibleRecordDto = recordListAdapter.getItem(position);
                //切换到记录的听读 重新打开听读界面
                int vMode = 0;
                if (bibleRecordDto.getAllTime() > 1000) {
                    vMode = 1;
                } else {
                    vMode = 2;
                }
                if (myBinder.getVoiceState() == 0) {
                    myBinder.changToStop();
                    start(VoiceReadActivity.this, dataMap.get(bibleRecordDto.getV()), bibleRecordDto.getB(), bibleRecordDto.getC(), bibleRecordDto.getListenTime(), vMode);
                    finish();
                } else {
                    myBinder.quitAllRead();
                    start(VoiceReadActivity.this, dataMap.get(bibleRecordDto.getV()), bibleRecordDto.getB(), bibleRecordDto.getC(), bibleRecordDto.getListenTime(), vMode);
                    finish();
                }
            }
        });
    }

    /**
     * Same two-digit padding as changeToTwo, used for seconds in the timer labels.
     */
    private String doubleText(int chapter) {
        if (chapter < 10) {
            return "0" + chapter;
        } else {
            return String.valueOf(chapter);
        }
    }


    /**
     * Rebuilds the chapter lists for voiceListItemDto once the binder is known. It syncs the play
     * button, sets isNeedNes, and takes the catalog from the local file through VoiceReadManager
     * or, if that is missing, downloads it, replaces the saved file and version and parses it;
     * both paths end in initCatalogListData.
     */
    private void initReadData() {
        pageList.clear();
        voiceGoalList.clear();
        Log.e("wu", " voiceReadActivity " +voiceGoalList);
        playVoice.setSelected(myBinder.getVoiceState() != 2);
        isNeedNes = bibleReadDao.isNc(voiceListItemDto.getTid());
        List<VoiceCatalogBookDto> catalogBookDtos = VoiceReadManager.voiceCatalog(voiceListItemDto.getId());
        if (catalogBookDtos == null) {
            //本地目录不存在时从网络获取
            UserHttpHelper.getInstace(this).getVoiceCatalog(voiceListItemDto.getId(), new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object result, VoiceCatalogResponse ac) {
                    File file = new File(DownloadUtils.cacheTextSave + "/" + voiceListItemDto.getId() + "_catalog.json");
                    if (file.exists()) {
                        file.delete();
                    }
                    String allData = gson.toJson(ac.getData().getBody());
                    FileUtil.saveLargeTxt(allData, "/" + voiceListItemDto.getId() + "_catalog.json");
                    PersonPre.saveVoiceCatalogVersion(voiceListItemDto.getId(), ac.getData().getVersions());
                    initCatalogListData(Tools.getJson2ArrayList(allData, new TypeToken<List<VoiceCatalogBookDto>>() {
                    }.getType()));
                }
            });
        } else {
            initCatalogListData(catalogBookDtos);
        }
    }

    /**
     * Flattens books and chapters into pageList and voiceGoalList, closing the screen if none
     * exist, loads follow data for the playing chapter and sorts both lists. It then sets the
     * title, seek-bar maximum and duration of the current page, the time row, the active view
     * mode, the picture background and the float prompt.
     */
    private void initCatalogListData(List<VoiceCatalogBookDto> catalogBookDtos) {
        if (voiceListItemDto != null) {
            typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
            if (typeface != null) {
                judgeText.setTypeface(typeface);
            }
        }
        for (VoiceCatalogBookDto bookDto : catalogBookDtos) {
            for (VoiceCatalogChapterDto chapterDto : bookDto.getCs()) {
                pageList.add(new VoicePageDto(bookDto.getN(), bookDto.getM(), bookDto.getId(), chapterDto.getId(), chapterDto.getFs(), chapterDto.getFt()));
                voiceGoalList.add(bookDto.getId() + "-" + chapterDto.getId());
            }
        }
        if (pageList == null || pageList.isEmpty()) {
            finish();
            return;
        }
        // Follow data is stored encrypted; getFollowAes returns an empty string when there is none
        // or decoding fails, and chapterFollowData then stays empty.
        String item = voiceFollowDao.getVoiceFollow(voiceListItemDto.getAid(), myBinder.getReadingBook(), myBinder.getReadingChapter());
        chapterFollowData.clear();
        if (!TextUtils.isEmpty(getFollowAes(item))) {
            try {
                List<VoiceFollowDto> followDtos = Arrays.asList(gson.fromJson(getFollowAes(item), VoiceFollowDto[].class));
                chapterFollowData.addAll(followDtos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // pageList uses VoicePageDto's own ordering; this comparator orders keys by book and,
        // within a book, by chapter, both numerically. Example: "2-1" sorts before "10-1" and
        // "1-2" before "1-10", which plain string order would reverse.
        Collections.sort(pageList);
        Collections.sort(voiceGoalList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int a;
                int b;
                if (o1.split("-")[0].equals(o2.split("-")[0])) {
                    a = Integer.parseInt(o1.split("-")[1]);
                    b = Integer.parseInt(o2.split("-")[1]);
                } else {
                    a = Integer.parseInt(o1.split("-")[0]);
                    b = Integer.parseInt(o2.split("-")[0]);
                }
                return a - b;
            }
        });
        // getNowPosition falls back to 0 if the playing chapter is not in the list.
        voiceTitle.setText(String.format("%s %s", pageList.get(getNowPosition()).getBookName(), chapterName(pageList.get(getNowPosition()).getCid())));
        playProgress.setMax(pageList.get(getNowPosition()).getFt());
        String time = DateStampUtils.formatUnixTime1(pageList.get(getNowPosition()).getFt() * 1000, "mm:ss");
        voiceTime.setText(time);
        if (myBinder.isAiRead()) {
            playTimeContainer.setVisibility(View.GONE);
        } else {
            playTimeContainer.setVisibility(View.VISIBLE);
        }
        if (PersonPre.getReadVoiceMode()) {
            showVerRead();
        } else {
            showHorRead();
        }
        if (PersonPre.getReadStyleBack()) {
            allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + myBinder.getReadingChapter() % 10));
            contentBack.setBackgroundResource(R.color.transparent);
            turnFilter();
        }
        showFloatView();
    }


    /**
     * Shows the vertical list, fills it on first use and scrolls to the playing chapter. The
     * scroll listener keeps the title on the first visible chapter and, on each scroll state
     * change, asks the binder to play that chapter when it differs from the playing one, so
     * scrolling the list changes chapters.
     */
    private void showVerRead() {
        voiceVer.setVisibility(View.VISIBLE);
        voiceHor.setVisibility(View.GONE);
        if (voiceVerAdapter.getData().isEmpty()) {
            voiceVerAdapter.setData(pageList);
        }
        voiceVer.clearOnScrollListeners();
        voiceVer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pos = linearLayoutManager.findFirstVisibleItemPosition();
                voiceTitle.setText(String.format("%s %s", voiceVerAdapter.getItem(pos).getBookName(), chapterName(voiceVerAdapter.getItem(pos).getCid())));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state; any other state sets isMoving, which stops
                // scrollToLocal during user scrolls.
                isMoving = newState != 0;
                VoicePageDto dto = voiceVerAdapter.getItem(linearLayoutManager.findFirstVisibleItemPosition());
                if (dto.getBid() == myBinder.getReadingBook() && dto.getCid() == myBinder.getReadingChapter()) {
                    return;
                }
                myBinder.playJudge(dto.getBid(), dto.getCid());
            }
        });
        Log.e("wu", " voiceReadActivity showVerRead");
        voiceVer.scrollToPosition(voiceGoalList.indexOf(myBinder.getReadingBook() + "-" + myBinder.getReadingChapter()));
    }

    /**
     * Creates the pager adapter only once and places it on the playing chapter; later page
     * selections update the title and call playJudge for a different chapter. Further calls only
     * switch visibility.
     */
    private void showHorRead() {
        voiceVer.setVisibility(View.GONE);
        voiceHor.setVisibility(View.VISIBLE);
        if (horReadAdapter == null) {
            horReadAdapter = new HorReadAdapter(getSupportFragmentManager());
            voiceHor.setAdapter(horReadAdapter);
            voiceHor.setCurrentItem(voiceGoalList.indexOf(myBinder.getReadingBook() + "-" + myBinder.getReadingChapter()));
            voiceHor.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    voiceTitle.setText(String.format("%s %s", pageList.get(position).getBookName(), chapterName(pageList.get(position).getCid())));
                    //是否需要进行切换
                    if (pageList.get(position).getBid() == myBinder.getReadingBook() && pageList.get(position).getCid() == myBinder.getReadingChapter()) {
                        return;
                    }
                    myBinder.playJudge(pageList.get(position).getBid(), pageList.get(position).getCid());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Results are dispatched by request code: 1080 updates the search engine label on result 2030,
     * 11 reacts to the overlay permission, 1078 tells the binder the TTS source may have changed,
     * 1006 jumps to a chosen book and chapter, and 1034 handles a reference picked after the
     * drag-panel title was tapped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1080:
                //搜索引擎选择的
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
            case 11:
                //悬浮框权限设置返回
                if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                    EventBus.getDefault().post(new MessageEvent("voice_frag_change", "show_float"));
                } else {
                    showTipsId(R.string.open_allow_top_fail);
                }
                break;
            case 1078:
                //更换了tts的来源
                myBinder.changeAIReadType();
                break;
            case 1006:
                if (data != null) {
                    int book = data.getIntExtra("BIBLE_VIPBOOK_RESULT", -1);
                    int chapter = data.getIntExtra("BIBLE_VIPCHAPTER_RESULT", -1);
                    // No jump when that chapter is already current; list mode plays it directly,
                    // pager mode moves the pager and lets onPageSelected start it.
                    if (getNowPosition() == voiceGoalList.indexOf(book + "-" + chapter)) {
                        return;
                    }
                    if (PersonPre.getReadVoiceMode()) {
                        myBinder.play(book, chapter);
                    } else {
                        voiceHor.setCurrentItem(voiceGoalList.indexOf(book + "-" + chapter));
                    }
                }
                break;
            case 1034:
                if (isDragLayoutClick) {
                    isDragLayoutClick = false;
                    try {
                        // The result is either a JSON list of choices, each converted and appended
                        // to the message, or a single book, chapter and verse list.
                        String pd_dto = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> listDto = new ArrayList<>();
                        BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                        if (!TextUtils.isEmpty(pd_dto)) {
                            List<CommonChooseDto> list = Tools.getJson2ArrayList(pd_dto, new TypeToken<List<CommonChooseDto>>() {
                            }.getType());
                            for (CommonChooseDto dto : list) {
                                BibleGetContentDto dto2 = Tools.doChooseDtoToBibleDto(dto);
                                String msg = Tools.doChooseDtoToResult(dto);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), dto.getBid() + "");
                                String msgAll = Tools.getChooseMsg(bibleLinkEntity.getMsg(), msg, bookName, dto);
                                bibleLinkEntity.setMsg(msgAll);
                                listDto.add(dto2);
                            }

                        } else {
                            int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto dto = new BibleGetContentDto();
                            dto.setB(book);
                            dto.setC(chapter);
                            Collections.sort(verseList);
                            String verse_id = "";
                            int clear = 0;
                            // Compresses the sorted verses into a label with ranges. Example:
                            // [3,4,5,8] gives "3-" at 3, nothing at 4, "5," at 5 and "8" at the
                            // last, so "3-5,8"; a single [2] gives "2".
                            for (int i = 0; i < verseList.size(); i++) {
                                if (i == verseList.size() - 1) {
                                    clear = 2;
                                }
                                if (clear == 0) {
                                    if (verseList.get(i + 1) == verseList.get(i) + 1) {
                                        //连续
                                        verse_id = verse_id + Integer.toString(verseList.get(i));
                                        verse_id = verse_id + "-";
                                        clear = 1;
                                    } else {
                                        verse_id = verse_id + Integer.toString(verseList.get(i));
                                        verse_id = verse_id + ",";
                                    }
                                } else if (clear == 1) {
                                    if (verseList.get(i + 1) != verseList.get(i) + 1) {
                                        verse_id = verse_id + Integer.toString(verseList.get(i));
                                        verse_id = verse_id + ",";
                                        clear = 0;
                                    }
                                } else {
                                    verse_id = verse_id + Integer.toString(verseList.get(i));
                                }
                            }
                            String js = gson.toJson(verseList);
                            // A list holding only -1 is stored as "0" rather than "[-1]".
                            if ("[-1]".equals(js)) {
                                js = "0";
                            }
                            dto.setV(js);
                            listDto.add(dto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), book + "");
                            if (TextUtils.isEmpty(verse_id)) {
                                bibleLinkEntity.setMsg(bookName + chapter);
                            } else {
                                bibleLinkEntity.setMsg(bookName + chapter + ":" + verse_id);
                            }
                        }
                        bibleLinkEntity.setDtos(listDto);
                        showDragLayoutBible(bibleLinkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
        }
    }

    /**
     * Opens the drag panel with the verses of a cross-reference. The list replaces the fragment,
     * link clicks inside it open another reference here or a dictionary lookup, and the title, cut
     * to 19 characters plus "...", opens the user's catalog style so another passage can be
     * picked, which returns as request 1034.
     */
    public void showDragLayoutBible(BibleLinkEntity entity) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击title切换到书卷目录页面
                isDragLayoutClick = true;
                int catalogStyle = PersonPre.getHomeCatalogStyle();
                switch (catalogStyle) {
                    case 0:
                        HomeCatalogClassicActivity.start(mContext, PersonPre.getReadingBibleId(), true);

                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(mContext, PersonPre.getReadingBibleId(), true);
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
            public void onLinkClick(BibleLinkEntity entity) {
                showDragLayoutBible(entity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity entity) {
                showDragLayoutWords(entity);
            }

            @Override
            public void onBodyClick(BibleReadEntity entity, String link) {
            }

            @Override
            public void onBodyLongClick(BibleReadEntity entity, String link) {
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        String msg = entity.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            tv_drag_title.setText(msg.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(msg);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dictionary lookup for an underlined word. Without a chosen dictionary or its .db
     * file it only offers to go to the resource manager, clearing the choice; otherwise the
     * fragment shows the word under the dictionary's short name. Tapping the title opens
     * search-engine settings when it shows the engine name, else the resource manager, and closes
     * the panel.
     */
    public void showDragLayoutWords(UnderlineEntity entity) {

        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查询引擎
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                //关掉前面的
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");

        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            //需要跳转的 或者下载
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        } else {
            if (!file.exists()) {
                //需要跳转的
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
                String dicName = "";
                try {
                    dicName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(dicName);
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                detailFragment.setSerMessage(entity.getBody());
            }

        }
    }

    /**
     * Unbinds only when binding happened; initWidget returns before creating connection when
     * initAllData fails.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (connection != null) {
            unbindService(connection);
        }
    }

    @Override
    public void onReadStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReadComplete() {

    }

    /**
     * Timer callback; updates go through runOnUiThread, so it may be called from any thread. time
     * -1 shows the remaining chapters plus one in chapter mode (none when the count is -1), else
     * "not cut". Other values are milliseconds shown as minutes:seconds, e.g. 125000 shows "2:05".
     */
    @Override
    public void onCutTime(long time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (time == -1) {
                    if (PersonPre.getVoiceCutMode() == 1) {
                        if (myBinder.getSurplusChapter() == -1) {
                            voiceCut.setText(getString(R.string.not_cut_time));
                        } else {
                            voiceCut.setText(String.valueOf(myBinder.getSurplusChapter() + 1) + getString(R.string.chapter_names));
                        }
                    } else {
                        voiceCut.setText(getString(R.string.not_cut_time));
                    }
                } else {
                    voiceCut.setText(String.format("%s:%s", String.valueOf(time / 60000), doubleText((int) (time % 60000 / 1000))));
                }
            }
        });

    }

    /**
     * Progress callback. For AI reading, time is the zero-based verse index handed to scrollTo or
     * to every live pager fragment. For human voice it is elapsed seconds: the seek bar and label
     * update, then the follow entry whose getS() is at most time and whose getE() exceeds it sets
     * personGoal to its getId() minus 1. Example: getS 40, getE 55, getId 6 at time 47 gives 5.
     */
    @Override
    public void onReadTime(int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playVoice.setSelected(myBinder.getVoiceState() != 2);
                if (PersonPre.getReadStyleBack()) {
                    allBack.setBackgroundResource(UIUtils.getResId(VoiceReadActivity.this, "filter" + myBinder.getReadingChapter() % 10));
                    contentBack.setBackgroundResource(R.color.transparent);
                }
            }
        });
        if (myBinder.isAiRead()) {
            if (PersonPre.getReadVoiceMode()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(time);
                    }
                });
            } else {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof VoiceHorFragment) {
                        VoiceHorFragment horFragment = (VoiceHorFragment) fragment;
                        horFragment.setSelectPosition(time);
                    }
                }

            }
        } else {
            playProgress.setProgress(time);
            String text = DateStampUtils.formatUnixTime1(time * 1000, "mm:ss");
            readTime.setText(text);
            if (chapterFollowData.isEmpty()) {
                return;
            }
            // When no entry matches, personGoal keeps its previous value; when several match, the
            // last one wins.
            for (int i = 0; i < chapterFollowData.size(); i++) {
                if (chapterFollowData.get(i).getS() <= time && chapterFollowData.get(i).getE() > time) {
                    personGoal = chapterFollowData.get(i).getId() - 1;
                }
            }
            if (PersonPre.getReadVoiceMode()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(personGoal);
                    }
                });
            } else {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof VoiceHorFragment) {
                        VoiceHorFragment horFragment = (VoiceHorFragment) fragment;
                        horFragment.setSelectPosition(personGoal);
                    }
                }

            }
        }
    }

    /**
     * The play button follows every state change, selected unless the state is 2. State 0 clears
     * the reading mark and highlights personGoal again. The download button shows only for
     * human-voice audio in a state other than 2 whose chapter file is not on disk. The picture
     * background is refreshed for the chapter.
     */
    @Override
    public void onReadStateChange(int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playVoice.setSelected(state != 2);
                if (state == 0) {
                    selectTag = "";
                    voiceVerAdapter.notifyDataSetChanged();
                    if (PersonPre.getReadVoiceMode()) {
                        scrollTo(personGoal);
                    } else {
                        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                        for (Fragment fragment : fragmentList) {
                            if (fragment instanceof VoiceHorFragment) {
                                VoiceHorFragment horFragment = (VoiceHorFragment) fragment;
                                horFragment.setSelectPosition(personGoal);
                            }
                        }

                    }
                }
                if (state == 2 || myBinder.isAiRead() || voiceListItemDto == null) {
                    downContainer.setVisibility(View.GONE);
                } else {
                    File file = new File(DownloadUtils.getMusicDownPath(myBinder.getReadingBook(), myBinder.getReadingChapter(), voiceListItemDto.getAid()));
                    if (!file.exists()) {
                        downContainer.setVisibility(View.VISIBLE);
                    } else {
                        downContainer.setVisibility(View.GONE);
                    }
                }
                if (PersonPre.getReadStyleBack()) {
                    allBack.setBackgroundResource(UIUtils.getResId(VoiceReadActivity.this, "filter" + myBinder.getReadingChapter() % 10));
                    contentBack.setBackgroundResource(R.color.transparent);
                }
            }
        });

    }

    /**
     * Chapter-change callback: drops selections from another chapter, reloads follow data for the
     * new chapter, updates the duration and seek-bar maximum, moves the list or pager to the new
     * position and, for AI reading, marks verse 0.
     */
    @Override
    public void onPageChange() {
        if (!selectChoose.isEmpty() && !selectChoose.get(0).startsWith(myBinder.getReadingBook() + "%" + myBinder.getReadingChapter())) {
            clearAllChoose();
        }
        String item = voiceFollowDao.getVoiceFollow(voiceListItemDto.getAid(), myBinder.getReadingBook(), myBinder.getReadingChapter());
        chapterFollowData.clear();
        if (!TextUtils.isEmpty(getFollowAes(item))) {
            try {
                List<VoiceFollowDto> followDtos = Arrays.asList(gson.fromJson(getFollowAes(item), VoiceFollowDto[].class));
                chapterFollowData.addAll(followDtos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageList.isEmpty()) {
                    return;
                }
                playProgress.setMax(pageList.get(getNowPosition()).getFt());
                String time = DateStampUtils.formatUnixTime1(pageList.get(getNowPosition()).getFt() * 1000, "mm:ss");
                voiceTime.setText(time);
                if (PersonPre.getReadVoiceMode()) {
                    if (linearLayoutManager.findFirstVisibleItemPosition() != getNowPosition()) {
                        linearLayoutManager.scrollToPositionWithOffset(getNowPosition(), 0);
                    }
                } else {
                    voiceHor.setCurrentItem(getNowPosition());
                }
            }
        });
        //章节改变了
        if (myBinder.isAiRead()) {
            if (PersonPre.getReadVoiceMode()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(0);
                    }
                });
            } else {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof VoiceHorFragment) {
                        VoiceHorFragment horFragment = (VoiceHorFragment) fragment;
                        horFragment.setSelectPosition(0);
                    }
                }
            }
        }
    }


    /**
     * Index of the playing chapter in voiceGoalList; 0 when it is not listed or when an exception
     * is thrown, for example while the binder is still null.
     */
    private int getNowPosition() {
        int now = 0;
        try {
            now = voiceGoalList.indexOf(myBinder.getReadingBook() + "-" + myBinder.getReadingChapter());
            if (now < 0) {
                now = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return now;
    }

    /**
     * Builds a key string by applying stringToMD5 twice to the recording's aid, then passes its
     * first 16 characters and the rest as the two extra arguments of AESCBC128Util.decode. Empty
     * input or a decoding exception gives an empty string.
     */
    private String getFollowAes(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String md5key = Md5Utils.stringToMD5(Md5Utils.stringToMD5(voiceListItemDto.getAid()));
        try {
            return AESCBC128Util.decode(text, md5key.substring(0, 16), md5key.substring(16));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * One row per chapter: a title plus a body of TextViews rebuilt on every bind from the
     * recording's verse list and the reading Bible's entities, paired by index up to the shorter
     * list. Each verse view gets tag "row%index" and id row*1000+index, which the click handlers
     * in initWidget decode.
     */
    private class VoiceVerAdapter extends BGARecyclerViewAdapter<VoicePageDto> {
        private OnViewClickListener onViewClickListener;

        public VoiceVerAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_read_line);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoicePageDto model) {
            LinearLayout body = helper.getView(R.id.read_item_container);
            TextView textView = helper.getTextView(R.id.line_title);
            if (PersonPre.getReadStyleBack()) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
            } else {
                textView.setTextColor(ContextCompat.getColor(VoiceReadActivity.this, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = DensityUtil.dip2px(10);
            layoutParams.setMargins(0, margin, 0, 0);
            // verse comes from the recording's text (getTid), bibleReadEntities from the reading
            // Bible; entry i of one is paired with entry i of the other.
            List<VersesDto> verse = bibleReadDao.getVerse(voiceListItemDto.getTid(), model.getBid(), model.getCid());
            List<BibleReadEntity> bibleReadEntities = bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), model.getBid(), model.getCid());
            textView.setText(chapterName(model.getCid()));
            if (body.getChildCount() > 0) {
                body.removeAllViews();
            }
            BibleUiTools tools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
            tools.setSelectIdList(selectChoose);
            tools.setBibleClick(new BibleUiTools.BibleClickListener() {
                @Override
                public void onLinkClick(BibleLinkEntity entity) {
                    showDragLayoutBible(entity);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity entity) {
                    showDragLayoutWords(entity);
                }

                @Override
                public void onBodyClick(BibleReadEntity entity, String link) {
                    // Reports a body click as zero-based verse plus row*1000, so the listener can
                    // recover both numbers.
                    int index = Integer.parseInt(entity.getVid()) - 1;
                    onViewClickListener.onViewClick(index + position * 1000, position);
                }

                @Override
                public void onBodyLongClick(BibleReadEntity entity, String link2) {
                    PersonPre.getPressToSearch();
                }
            });
            int len = Math.min(verse.size(), bibleReadEntities.size());
            for (int i = 0; i < len; i++) {
                if (i >= verse.size()) {
                    continue;
                }
                if (i >= bibleReadEntities.size()) {
                    continue;
                }
                VersesDto dto = verse.get(i);
                BibleReadEntity bibleReadEntity = bibleReadEntities.get(i);
                // Section titles are 2 points larger than the body text and bold in the reading
                // font.
                if (!TextUtils.isEmpty(dto.getTitle())) {
                    //有标题的情况
                    TextView titleText = new TextView(VoiceReadActivity.this);
                    titleText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                    int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
                    textSize = textSize + 2;
                    titleText.setTextSize(textSize);
                    if (typeface != null) {
                        titleText.setTypeface(typeface, Typeface.BOLD);
                    } else {
                        titleText.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    if (PersonPre.getReadStyleBack()) {
                        titleText.setTextColor(Color.WHITE);
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                    }
                    List<NewBibleTextEntity> entities = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
                    textSize = textSize + 2;
                    tools.setTextSize(textSize);
                    titleText.setText(tools.getTextBuiledrOnlyTitle(bibleReadEntity, entities));
                    body.addView(titleText);
                }
                // Comments are 2 points smaller than the body text and follow the bold setting.
                if (!TextUtils.isEmpty(dto.getComment())) {
                    //有注释的情况
                    TextView titleText = new TextView(VoiceReadActivity.this);
                    titleText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                    int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
                    textSize = textSize - 2;
                    titleText.setTextSize(textSize);
                    if (typeface != null) {
                        titleText.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        titleText.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    if (PersonPre.getReadStyleBack()) {
                        titleText.setTextColor(Color.WHITE);
                    } else {
                        titleText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                    }
                    titleText.setText(dto.getComment());
                    body.addView(titleText);
                }
                TextView textBody = new TextView(VoiceReadActivity.this);
                textBody.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                textBody.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
                if (typeface != null) {
                    textBody.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    textBody.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }

                textBody.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The verse number is followed by padding from verseId, coloured transparent.
                // Example with under 100 verses: verse 7 becomes "76 " and verse 12 "12 ", both
                // three characters, with only the real digits visible.
                SpannableString itemTag = new SpannableString(String.valueOf(i + 1) + verseId(i + 1, verse.size()));
                itemTag.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true), 0, itemTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemTag.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), String.valueOf(i + 1).length(), itemTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                List<NewBibleTextEntity> entities = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
                tools.setTextSize(textSize);
                SpannableStringBuilder builder1 = tools.getTextBuiledrOnlyText(bibleReadEntity, entities);
                builder.append(itemTag);
                builder.append(builder1);
                // Wrapped lines indent by the measured width of "66 " (or "666 " above 99 verses)
                // in judgeText, matching the padded width of the numbers.
                builder.setSpan(new LeadingMarginSpan.Standard(0,
                        (int) judgeText.getPaint().measureText(verse.size() > 99 ? "666 " : "66 ")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textBody.setTag(position + "%" + i);
                textBody.setId(position * 1000 + i);
                // A verse is highlighted when it is the reading mark (selectTag, zero-based index)
                // or selected by the user (selectChoose, one-based verse); both keys are built
                // here to match those formats.
                if (selectTag.equals(model.getBid() + "%" + model.getCid() + "%" + i) || selectChoose.contains(model.getBid() + "%" + model.getCid() + "%" + String.valueOf(i + 1))) {
                    if (PersonPre.getReadStyleBack()) {
                        textBody.setTextColor(Color.WHITE);
                        builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (PersonPre.getDark()) {
                        textBody.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.select_white)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        textBody.setTextColor(PersonPre.getBibleSelectColor());
                        builder.setSpan(new ForegroundColorSpan(PersonPre.getBibleSelectColor()), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    if (PersonPre.getReadStyleBack()) {
                        textBody.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.select_white)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        textBody.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }

                // Reapplied after the whole-text colour span, so the padding stays transparent.
                builder.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), String.valueOf(i + 1).length(), itemTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textBody.setText(builder);
                textBody.setMovementMethod(LinkMovementMethod.getInstance());
                textBody.setLayoutParams(layoutParams);
                // Long press forwards the verse view and row to the long-click listener set in
                // initWidget, and consumes the event.
                textBody.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemChildLongClickListener.onItemChildLongClick(null, v, position);
                        return true;
                    }
                });

                body.addView(textBody);
            }
        }

        public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
            this.onViewClickListener = onViewClickListener;
        }
    }

    /**
     * Pads a verse number to the width of the chapter's largest number: under 100 verses,
     * one-digit numbers get "6 " and others " "; with 100 or more, one-digit numbers get "66 ",
     * two-digit "6 " and three-digit " ".
     */
    private String verseId(int verses, int cou) {
        if (cou < 100) {
            if (verses < 10) {
                return "6 ";
            } else {
                return " ";
            }
        } else {
            if (verses < 10) {
                return "66 ";
            }
            if (verses < 100) {
                return "6 ";
            } else {
                return " ";
            }
        }
    }

    /**
     * Pager adapter with one VoiceHorFragment per page, given that page's book and chapter as
     * arguments. Pages can be destroyed and recreated as the user swipes, so the activity reaches
     * live pages through the FragmentManager.
     */
    private class HorReadAdapter extends FragmentStatePagerAdapter {

        public HorReadAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            VoiceHorFragment horFragment = new VoiceHorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPhor_read_book", pageList.get(position).getBid());
            bundle.putInt("BIBLE_VIPhor_read_chapter", pageList.get(position).getCid());
            horFragment.setArguments(bundle);
            return horFragment;
        }

        @Override
        public int getCount() {
            return pageList.size();
        }
    }

    /**
     * Completes setup once the service is bound; until then myBinder is null.
     */
    private class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // initVoiceData loads what the service already holds. If that exists: adopt it when
            // nothing was passed in; with the same recording, move to the requested chapter if
            // different; with another recording, changeVoiceId swaps to it. If the service holds
            // nothing, the passed recording is loaded, or the screen closes when none was passed.
            myBinder = (VoiceReadService.MyBinder) service;
            myBinder.initVoiceData();
            if (myBinder.getVoiceData() != null) {
                if (voiceListItemDto == null) {
                    voiceListItemDto = myBinder.getVoiceData();
                } else {
                    if (voiceListItemDto.getId().equals(myBinder.getVoiceData().getId())) {
                        if (bookId != myBinder.getReadingBook() || chapterId != myBinder.getReadingChapter()) {
                            // startMode 2 is compared with isAiRead(); changeMode runs only when
                            // they differ, then playback starts at startTime.
                            if (startMode > 0) {
                                if ((startMode == 2) != myBinder.isAiRead()) {
                                    myBinder.changeMode();
                                }
                                myBinder.playWithTime(bookId, chapterId, startTime);
                            } else {
                                myBinder.play(bookId, chapterId);
                            }
                        }
                    } else {
                        myBinder.changeVoiceId(voiceListItemDto, bookId, chapterId, startMode, startTime);
                    }
                }
                if (myBinder.isAiRead()) {
                    selectTag = myBinder.getReadingBook() + "%" + myBinder.getReadingChapter() + "%" + myBinder.getAiRead();
                }
                // 300 ms later, if nothing is playing, playPause is called so opening the screen
                // resumes playback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!StarrySky.with().isPlaying()) {
                            //处在暂停状态
                            Logger.d("StarrySky", "ServiceConnection  playPause");
                            myBinder.playPause();
                        }
                    }
                }, 300);
            } else {
                if (voiceListItemDto == null) {
                    finish();
                    return;
                } else {
                    Logger.d("StarrySky", "ServiceConnection  changeVoiceId");
                    myBinder.changeVoiceId(voiceListItemDto, bookId, chapterId, startMode, startTime);
                    if (myBinder.isAiRead()) {
                        selectTag = myBinder.getReadingBook() + "%" + myBinder.getReadingChapter() + "%0";
                    }
                }
            }
            // Cleared after use so the resume position and mode are not applied again.
            startMode = -1;
            startTime = -1;
            // The listener is registered after initReadData starts building the chapter lists.
            initReadData();
            myBinder.setVoiceReadListener(VoiceReadActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * History popup rows: icon, recording name and book and chapter come from the record and its
     * dataMap entry, all in white; the whole item reports clicks to the listener set in initPop.
     */
    private class RecordListAdapter extends BGARecyclerViewAdapter<VoiceRecordSaveDto> {

        public RecordListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_item_old);
        }


        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceRecordSaveDto model) {
            ImageView imageView = helper.getImageView(R.id.voice_img);
            TextView itemBible = helper.getTextView(R.id.voice_bible);
            TextView itemName = helper.getTextView(R.id.voice_name);
            TextView itemLanguage = helper.getTextView(R.id.voice_language);
            itemLanguage.setVisibility(View.VISIBLE);
            VoiceListItemDto voiceItem = dataMap.get(model.getV());
            if (voiceItem != null) {
                GlideHelper.showUrlImg(voiceItem.getIcon() + "?x-oss-process=image/resize,w_180,h_180", imageView, 0, 0, 0);
            } else {
                imageView.setImageDrawable(null);
            }
            itemBible.setText(model.getH());
            itemName.setText(voiceItem != null ? voiceItem.getAnamem() : "");
            itemLanguage.setText(String.format("%s %s", model.getBm(), chapterName(model.getC())));
            itemBible.setTextColor(Color.WHITE);
            itemName.setTextColor(Color.WHITE);
            itemLanguage.setTextColor(Color.WHITE);
            helper.setItemChildClickListener(R.id.voice_item);
        }
    }

}
