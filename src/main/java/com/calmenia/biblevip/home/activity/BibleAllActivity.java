/*
 * Shows one Bible chapter, picked by the book and chapter ids given to start, as a read-along list
 * that can be played aloud with downloaded voice recordings through StarrySky or with on-device
 * text-to-speech. onCreate turns the ids into a one-item plan, and BibleDataTools expands it into
 * PlanReadDto rows; those rows feed PlanReadAdapter, the song list and the speech bag. Verse taps
 * fill selectList, whose keys drive copy, highlight, label, note, share, recite and partial
 * playback. Player and speech callbacks set readingId and readingPosition, which the adapter uses
 * to mark the spoken verse and scrollToLocal uses to follow it.
 */
package com.calmenia.biblevip.home.activity;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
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
import com.calmenia.biblevip.MainActivity;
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
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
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
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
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

/**
 * onCreate reads ViewInject fields such as completeButton and searchType right after
 * super.onCreate, so they must already be bound by then.
 */
@ContentView(R.layout.activity_bible_all)
public class BibleAllActivity extends BaseBibleActivity {
    /**
     * Intent extra keys. Both values travel as strings, and onCreate parses them with
     * Integer.parseInt, so a missing or non-numeric extra throws while the screen is being
     * created.
     */
    private static String bid_key ="bid";
    private static String cid_key ="cid";

    @ViewInject(R.id.content)
    RecyclerView content;            //阅读的内容的列表
    @ViewInject(R.id.plan_read)
    ImageView planRead;              //播放音频的按钮
    @ViewInject(R.id.plan_play_list)
    RecyclerView planPlayList;       //阅读的列表
    @ViewInject(R.id.complete_container)
    FrameLayout completeContainer;
    @ViewInject(R.id.complete_button)
    TextView completeButton;
    @ViewInject(R.id.reading_info)
    TextView readingInfo;       //播放的速度，实际是显示 “播放-速度”
    @ViewInject(R.id.bible_info)
    TextView bible_info;        //显示 “书名：书缩写 +章：节”
    @ViewInject(R.id.plan_read_info)
    LinearLayout planReadInfo;  //显示 “播放-速度”
    @ViewInject(R.id.plan_read_do)
    LinearLayout planReadDo;    //选中某几节之后显示下面那农popupwindow
    @ViewInject(R.id.bible_mark)
    TextView bibleMark; //划线的文字 分为：“划线”与“清除”
    @ViewInject(R.id.search_text)
    TextView searchText;    //和选中的内容是同一个
    @ViewInject(R.id.search_view_show)
    FrameLayout searchView; //搜索的框
    @ViewInject(R.id.search_type)
    TextView searchType;    //搜索界面显示的搜索引擎

    @ViewInject(R.id.all_back)
    FrameLayout allBack;
    private BibleBeatsDao bibleBeatsDao;
    private BibleReadDao bibleReadDao;
    BibleAudioTools audioTools;
    SongInfoDataTools songInfoDataTools;
    /**
     * Voice choices for the current translation, rebuilt by getThisBibleData: matching recordings,
     * then an optional blank pad, then two text-to-speech entries. The index saved with
     * PersonPre.savePlayingPosition points into this list.
     */
    private List<VerseVoiceDto> allVoiceData = new ArrayList<>(); //所有的朗读的数据
    private Typeface typeface;    //当前的字库字体

    /**
     * isComplete and isOver only change which text completeButton shows once the list can no
     * longer scroll down.
     */
    private boolean isComplete= false;  //是否完成阅读
    private boolean isOver = false;     //是否超时

    private UserDto userDto;        //用户的信息
    private BibleSumDto bibleSumDto; //书的信息

    //判断start是滑动还是手动点击播放的
    private boolean isSelectRead =false;            //是否使用selectRead的方式在朗读
    /**
     * The text-to-speech speed and the recording speed (psSpeed) are kept apart, and each is saved
     * under its own key, so switching voice type brings back that type's own speed.
     */
    private int aiSpeed =75;                        //ai朗读的时候的速度
    /**
     * Utterance id last reported by the speech engine's onStart; pause(cacheId) passes it back so
     * the engine knows which utterance was interrupted.
     */
    private String cacheId;                         //当前朗读的语音id

    int cid;
    int bid;
    BibleDataTools bibleDataTools;
    /**
     * Keeps readingId while a recording is paused, because the pause clears readingId to remove
     * the highlight; the resume branch of readPlan copies it back and then empties it.
     */
    private String cacheReadId="";
    private ReadSpeedPopWindows speedPop;

    /**
     * Verse numbers of the current selection, toggled in setInSelect and sorted before label,
     * highlight and note writes so they go out in verse order.
     */
    private List<Integer> selectVerse =new ArrayList<>();

    private String bibleId; //书本的id
    /**
     * "row_verse" of the verse being played, for example "0_12" for verse 12 of row 0. The adapter
     * highlights the verse whose key equals it, and an empty value turns off highlighting and
     * auto-scroll.
     */
    private String readingId = "";

    private AiSpeakPlanUtil mSpeechSynthesizer = null;


    private List<PlanReadDto> planReadDtoList;      //处理过的数据信息

    private PlanReadAdapter planReadAdapter;        //计划阅读的List
    private  List<String> bookNames = new ArrayList<>();

    private PlanSaveDao planSaveDao;

    /**
     * Utterances queued for text-to-speech. Its last element marks the end of a run in onDone, so
     * it must hold the bag that was actually handed to batchSpeak.
     */
    private List<SpeechSynthesizeBag> readBag = new ArrayList<>();      //当前已经准备好的id

    private Gson gson;

    private Drawable copyDrawable ;
    private Drawable playDrawable ;
    private Drawable skipDrawable ;

    TextView tv_top;        //回到顶部
    TextView jump_text;     //复制或跳转
    TextView play_text;     //开始朗读
    private PopupWindows transPop;          //选择译本的弹窗
    private TransChooseAdapter transChooseAdapter;      //选择不同的译本的adapter
    private ListView transChooseList;     //选择译本的listView
    private HighLightDao highLightDao;

    private VoiceChangePopupWindows voiceChangePopupWindows;

    /**
     * True when no playback session is running. readPlan uses it to choose between starting a
     * fresh run and resuming the paused one.
     */
    private boolean isStop = true;
    /**
     * True while the reading list is being dragged or flung. scrollToLocal does nothing in that
     * state, so auto-follow never fights the user's own scroll.
     */
    private boolean isMoving =false;
    BaseBibleActivity baseBibleActivity;


    /**
     * Set from BibleReadDao.isNc for the current translation. When true, getAESText decodes verse
     * text before it is shown or spoken.
     */
    private boolean isNc =false;        //是否需要解密文本

    /**
     * Orientation reported by the last configuration change. totalHeight is computed only once in
     * onCreate and is not updated from it.
     */
    int ori;

    /**
     * Set when the drag panel title opens a catalog screen. The 1034 result branch acts only while
     * it is true and resets it right away.
     */
    boolean isDragLayoutClick;
    boolean isMaxNum;

    /**
     * Both ids are passed as strings. onCreate parses them back to ints and builds a plan for just
     * that one chapter.
     */
    public static void start(Context context,String bid,String cid){
        Intent intent =new Intent(context,BibleAllActivity.class);
        intent.putExtra(bid_key,bid);
        intent.putExtra(cid_key,cid);
        context.startActivity(intent);
    }

    /**
     * Only stores the new orientation. The activity is not rebuilt here, so other sizes stay as
     * they were computed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.ori = newConfig.orientation;
    }

    //已经开始读的位置
    private int readingPosition;
    //当前开始阅读的对应当前List的
    private int hasReaded = -1;

    /**
     * Key strings added at the same time as selectList entries. readPlan and readPlanWord fall
     * back to its sorted contents for a start id when selectList is empty.
     */
    private Set<String> selectChoose;
    /**
     * Selected verses keyed "row_verse_index" with the verse text as value. The TreeMap comparator
     * in onCreate orders keys only by the verse segment, so the adapter's two-part lookup
     * "row_verse" finds the three-part key.
     */
    private Map<String, String> selectList; //当前选中的具体内容
    private JudgeUtils judgeUtils;

    /**
     * Dictionary and web view hosted in the drag panel's layout_fragment. It is added once in
     * initDragLayout and reused for every word lookup.
     */
    DictionaryFragment detailFragment;

    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;

    private boolean isBold =false;

    private CustomDialogFragment customDialogFragment;

    private boolean hasSum = false;

    private LinearLayoutManager linearLayoutManager;


    /**
     * Set once playback is started from this screen. Player start and pause events update the play
     * buttons only after that, and onCloseStattySky stops audio only in that case.
     */
    private boolean hasPlayedIn=false;
    /**
     * True when audio or speech was already running when the screen opened. The listeners ignore
     * events while it is set, and the play button first asks before stopping that playback.
     */
    private boolean hasPlayOut =false;
    /**
     * Recording playlist for the current rows, built from playingData. An empty list means the
     * current voice is text-to-speech or has no recordings.
     */
    private List<SongInfo> songInfoList;

    /**
     * Every verse-voice entry from the cached file or the server. getBibleVoice filters it down to
     * the current translation.
     */
    private List<VerseVoiceDto> voiceAllList = new ArrayList<>();

    private int psSpeed =75;


    /**
     * Set when opening the voice settings popup pauses playback. Closing the popup resumes
     * playback only if this is still true.
     */
    private boolean isDialogPause = false;

    /**
     * Set by the speed popup when a new speed is picked. The voice popup's dismiss or complete
     * action then applies the speed and clears the flag.
     */
    private boolean hasChangeSpeed =false;

    /**
     * Marks that the voice popup was dismissed only to show the speed popup. Its dismiss listener
     * returns early, and the speed popup's dismiss brings it back.
     */
    private boolean isShowSpeed = false;
    /**
     * Chosen voice entry. Its Aname equal to the alto_play string means text-to-speech; any other
     * value means recordings. Null when the translation has no voices, which the play button
     * checks first.
     */
    private VerseVoiceDto playingData;      //当前播放的语音的头部信息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icons follow the dark or light theme saved in PersonPre at creation time. A theme change
        // made while the screen is open does not reload them.
        copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark()?R.drawable.nav_choose_copy_dark:R.drawable.nav_choose_copy_light);
        // 通过 ContextCompat 获取 Drawable 对象
        skipDrawable = ContextCompat.getDrawable(this, PersonPre.getDark()?R.drawable.multi_choose_skip_dark:R.drawable.multi_choose_skip_light);
        playDrawable = ContextCompat.getDrawable(this, PersonPre.getDark()?R.drawable.contrast_read_play_dark:R.drawable.contrast_read_play_light);
        // 计算 Drawable 的大小
        copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
        // setCompoundDrawables draws with each drawable's existing bounds, so all three get bounds
        // from their minimum size here; without bounds the icons would not appear.
        skipDrawable.setBounds(0, 0, skipDrawable.getMinimumWidth(), skipDrawable.getMinimumHeight());
        playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        play_text = findViewById(R.id.play_text);
        // 设置 Drawable 到 TextView 的顶部
        play_text.setCompoundDrawables(null, playDrawable, null, null);

        jump_text = findViewById(R.id.jump_text);
        // 设置 Drawable 到 TextView 的顶部
        jump_text.setCompoundDrawables(null, copyDrawable, null, null);

        // With nothing selected this copies every verse of row 0 using the saved copy template.
        // With a selection it saves a read record for the current book and chapter and goes to the
        // main screen.
        jump_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectList.isEmpty()){
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    List<VersesDto> bodies = new ArrayList<>();
                    ArrayList<Integer> selectIds = new ArrayList<>();
                    // Copies the whole first row: selectIds stays empty, so the rendered text is
                    // built from all verses of that chapter.
                    for (VersesDto body : bibleReadDao.getVerse(bibleId, planReadAdapter.getItem(0).getBookId(), planReadAdapter.getItem(0).getChapterId())) {
                        bodies.add(body);
                    }
                    ScriptureCopyTemplate scriptureCopyTemplate=null;
                    try{
                        // A missing or malformed saved template leaves scriptureCopyTemplate null;
                        // renderByMore then receives null.
                        scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    cmb.setText(ScriptureCopyUtil.renderByMore(bodies, selectIds,bibleReadDao.getBibleAllName(bibleId),bibleReadDao.getBibleName(bibleId), scriptureCopyTemplate));
                    showTipsId(R.string.copy_success);
                }else{
                    // getPosition turns readingId plus the launched book and chapter into a saved
                    // reading position. AppManager then closes every activity, leaving the newly
                    // started MainActivity.
                    PersonPre.saveReadRecord( bibleReadDao.getPosition(readingId,String.valueOf(bid),String.valueOf(cid)));
                    startActivityClass(MainActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                }
            }
        });
        allBack = findViewById(R.id.all_back);
        // Parsing throws NumberFormatException for a missing or non-numeric extra, which ends
        // onCreate before any view is set up.
        bid =Integer.parseInt(getIntent().getStringExtra(bid_key));
        cid =Integer.parseInt(getIntent().getStringExtra(cid_key));

        // The list always opens on AppConstants.AllBibleId. initTransData may later replace it
        // with the first installed translation if that id is not in the list.
        bibleId = AppConstants.AllBibleId;
        readingId = PersonPre.getReadingId();
        audioTools = new BibleAudioTools();



        baseBibleActivity = this;
        completeButton.setTextColor(ContextCompat.getColor(this,PersonPre.getDark()? R.color.read_main_dark:R.color.read_main_red));
        gson =new Gson();
        planSaveDao = new PlanSaveDao();
        highLightDao= new HighLightDao();
        judgeUtils = new JudgeUtils(this);

        bibleReadDao = new BibleReadDao();
        bibleBeatsDao = new BibleBeatsDao();
        // hasSum, isNc and bibleSumDto all belong to bibleId and must be reloaded together
        // whenever the translation changes, as the translation picker does.
        hasSum = bibleReadDao.hasSum(bibleId);
        isNc = bibleReadDao.isNc(bibleId);
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        planReadDtoList = new ArrayList<>();
        songInfoList = new ArrayList<>();

        selectChoose= new HashSet<>();
        isBold = PersonPre.isTextBold();

        // Speeds come from PersonPre so the last speeds chosen on this kind of screen are used
        // again.
        aiSpeed = PersonPre.getPlanAiSpeed();
        psSpeed = PersonPre.getPlanPsSpeed();

        // 手机的屏幕属性

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            totalHeight=Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth())/5*3;
        } else {
            //竖屏
            totalHeight=Math.max(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth())/4*3;
        }

        // initTypeface reads bibleSumDto, so it must run after getBibleSum above.
        initTypeface();

        // Must run before any playback call or getThisBibleData, since those use
        // mSpeechSynthesizer, and before bookNames is used for the speech status line.
        initSpeaker();

        // Compares keys by their second "_" segment only. For "2_15_3" and "2_7_6" the values 15
        // and 7 give a positive result, so verse 7 comes first; two keys with the same verse
        // number count as one key.
        selectList = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                String key1 = s1.split("_")[1];
                String key2 = s2.split("_")[1];
                int value1 = Integer.parseInt(key1);
                int value2 = Integer.parseInt(key2);
                return value1-value2;
            }
        });

        searchType.setText(PersonPre.getSearchEngine());
        linearLayoutManager = new LinearLayoutManager(this);
        planPlayList.setLayoutManager(linearLayoutManager);

        // The adapter is made before the plan rows exist; setData below fills it once
        // BibleDataTools has expanded the plan.
        planReadAdapter = new PlanReadAdapter(planPlayList);
        planPlayList.setAdapter(planReadAdapter);
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));

        List<PlanItemDto> itemDtoList = new ArrayList<>();

        // One plan range from and to the launched book and chapter, with both verse fields 0. It
        // is serialized to JSON because BibleDataTools takes the plan as a string.
        PlanItemDto itemDto = new PlanItemDto();
        itemDto.setFb(bid);
        itemDto.setFc(cid);
        itemDto.setFv(0);

        itemDto.setTb(bid);
        itemDto.setTc(cid);
        itemDto.setTv(0);

        itemDtoList.add(itemDto);
        String s = gson.toJson(itemDtoList);
        try {
            // If BibleDataTools or doFbToPlan throws, the adapter stays empty and intSongData is
            // skipped. The rest of onCreate still runs.
            bibleDataTools = new BibleDataTools(mContext,s,bibleId);
            List<PlanReadDto> plans = bibleDataTools.doFbToPlan();
            planReadDtoList = plans;
            planReadAdapter.setData(plans);
            // Runs while playingData is still null; getThisBibleData rebuilds the song list later
            // once a voice has been chosen.
            intSongData();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The check-in area is only for logged-in users, so it is hidden when there is no user id.
        if(TextUtils.isEmpty(PersonPre.getUserID())){
            completeContainer.setVisibility(View.GONE);
        }
        initVer();
        // initReadSet must come before initTransPop and getAllVerseVoice, because both can reach
        // getThisBibleData, which fills voiceChangePopupWindows.
        initReadSet();

        initTransPop();
        initPop(); //初始化朗读速度的弹窗


        // In dark mode the layout's own background stays; otherwise the user's chosen Bible
        // background color is used.
        if(!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        try {
            // Any playback already running belongs to another screen. hasPlayOut makes this
            // screen's listeners ignore it until the user agrees to take over.
            if (StarrySky.with().isPlaying() || AiSpeakUtil.getInstance().isSpeaking()) {
                hasPlayOut = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        initIdeaPop();


        getAllVerseVoice();
        // Removes any listener still registered under the same tag before the new one is added
        // below, so two callbacks never handle the same event.
        onCloseStattySky();

        // The listener is registered under the tag "StartReadTodayThemeActivity"; onCloseStattySky
        // removes it under that same tag.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onMusicSwitch(SongInfo songInfo) {
                if(hasPlayOut) return;
                if (songInfo == null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( planReadAdapter.getData()==null) return;
                        if(planReadAdapter!=null
                                && planReadAdapter.getItem(readingPosition).getVerseIds() !=null
                                && readingPosition == planReadAdapter.getData().size()-1
                                &&planReadAdapter.getItem(readingPosition).getVerseIds() !=null
                                &&!planReadAdapter.getItem(readingPosition).getVerseIds().isEmpty()
                                && songInfo.getSongId().equals(planReadAdapter.getItem(readingPosition).getReadPosition()+"_"+planReadAdapter.getItem(readingPosition).getVerseIds().get(planReadAdapter.getItem(readingPosition).getVerseIds().size()-1))
                        ){
                            if(completeContainer.getVisibility() ==View.GONE){
                                completeContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        // The song's play-count field holds the verse's zero-based place in the
                        // row and its favorites field the row position, so each switch tells the
                        // list which row and verse to follow.
                        readingId = songInfo.getSongId();
                        int cid = songInfo.getPlayCount() + 1;
                        int position = songInfo.getFavorites();
                        scrollToLocal(position,cid);
                        //把上一个还原
                        if(position == readingPosition){
                            planReadAdapter.notifyItemChanged(readingPosition);
                        }else{
                            readingPosition =position;
                            if(readingPosition-1>=0) {
                                planReadAdapter.notifyItemChanged(readingPosition - 1);
                            }
                            planReadAdapter.notifyItemChanged(readingPosition);
                        }
                        Logger.d("OnAudioPlayerListener","readingId:"+ readingId);
                        // hasReaded follows the furthest row seen, one less than the last visible
                        // row, and never goes back while reading is not complete.
                        if (!isComplete &&hasReaded <   linearLayoutManager.findLastVisibleItemPosition()-1 )// 留当前的为初始化
                            hasReaded = linearLayoutManager.findLastVisibleItemPosition()-1;
                        // The song name is shown after the translation name, for example "NAME
                        // John 3:16" if the song name holds the reference.
                        String bibleName=bibleReadDao.getBibleName(bibleId);
                        bible_info.setText(bibleName +"  "+songInfo.getSongName()  );
                    }
                });
            }

            // Play buttons follow the player only after playback was started here, so audio from
            // elsewhere does not light them.
            @Override
            public void onPlayerStart() {
                if(hasPlayedIn) {
                    play_text.setSelected(true);
                    planRead.setSelected(true);
                }
            }

            @Override
            public void onPlayerPause() {
                if(hasPlayedIn) {
                    play_text.setSelected(false);
                    planRead.setSelected(false);
                }
            }

            @Override
            public void onPlayerStop() {
                if(hasPlayOut) return;
            }

            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                if(hasPlayOut) return;
                // When loop is off and the song that ended has the same id as the last playlist
                // entry, playback stops and the play UI resets.
                if( songInfo!=null && !TextUtils.isEmpty(songInfo.getSongId())){
                    readingId = "";
                    if(!voiceChangePopupWindows.isLoop() && songInfo.getSongId().equals(StarrySky.with().getPlayList().get(StarrySky.with().getPlayList().size()-1).getSongId())){
                        StarrySky.with().stopMusic();
                        planReadInfo.setVisibility(View.GONE);
                        isStop = true;
                        play_text.setSelected(false);
                    }
                }
            }
        }, "StartReadTodayThemeActivity");
        // Notification taps stay off while this screen controls playback; onCloseStattySky turns
        // them back on.
        StarrySky.setNotificationClick(false);
        initDragLayout();

    }
    /**
     * Height passed to the voice popup. Landscape uses three fifths of the shorter screen side,
     * portrait three quarters of the longer. With 1080 by 2340, landscape gives 1080/5*3 = 648 and
     * portrait 2340/4*3 = 1755; integer division happens before the multiply.
     */
    private int totalHeight;

    /**
     * Sets up the bottom drag panel that shows linked verses in content or dictionary and web
     * results in detailFragment. It also wires the panel's title, back and close controls.
     */
    private void initDragLayout(){


        // The panel body takes the Bible background color so it matches the reading list.
        Drawable mDrawable = new ColorDrawable(PersonPre.getBibleBackColor());// 自定义颜色
        mDrawable.setBounds(new Rect(20,20,20,20));// 对应左，上，右，下需要描的距离
        layout_body_bg.setBackground(mDrawable);

        // The panel starts visible and is hidden 100 ms later on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);

        // Closing hides the back arrow, animates the panel shut, hides it and empties the
        // fragment, so the next lookup starts with nothing left over.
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
            public void initLayout(int height) {
                // The body fills the height DragLayout reports minus 30 dp for the handle, and
                // then the panel animates open.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height-DensityUtil.dip2px(30));
                layout_drag_body.setLayoutParams(params);

                dragLayout.animateOpen();
                Logger.d("test","initLayout");
            }

            @Override
            public void onDrag(int top) {
                // Body height is the parent height minus 30 dp minus the new top. With a 2000 px
                // parent, 30 dp at 3x density (90 px) and top 500, h = 1410.
                int windowHeight = dragLayout.getParentHeight()- DensityUtil.dip2px(30);
                int h = windowHeight - top;

                Logger.d("test","h:"+ h +",windonHeight:"+windowHeight+",top:"+top);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h);
                layout_drag_body.setLayoutParams(params);
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }
        });

        // Setting a listener makes the handle and body clickable, so taps on them are used up
        // there instead of reaching the reading list behind.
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
        // In verse mode "show all" expands the linked passage and hides itself. In dictionary mode
        // the title and this button swap texts, switching between the dictionary view and a web
        // search.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()){
                        String text=tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(text);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    }else {
                        String text=tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(text);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        // Created once and reused. Its onShowBack codes are 2 to close the panel, 1 to show the
        // back arrow, and any other value to hide it.
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int content) {
                if (content == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (content == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else
                    img_drag_back.setVisibility(View.GONE);
            }

            @Override
            public void onWebBack(boolean isGo) {
                if (isGo) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else
                    img_drag_back.setVisibility(View.GONE);
            }
        });
        // The fragment is added to layout_fragment a single time; later lookups only call
        // removeAll and setSerMessage on it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_fragment, detailFragment);
        ft.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the previous one are ignored, so one double tap cannot
                // step back twice.
                if (Tools.isButtonDubleClick500()) return;
                if (detailFragment.isShowWeb()) {
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }

        });
    }

    /**
     * The custom font comes from the current translation's id, and null means there is none. The
     * adapter uses it only when the font is non-null and the language passes
     * JudgeUtils.isInLanguage.
     */
    private void initTypeface(){  //初始化话定制的字库
        typeface = null;
        typeface = BibleTTfTools.getTextTTf(bibleSumDto.getBibleId());
    }


    /**
     * Handles the reading list's scroll behavior: one delayed bottom check, saving the scroll
     * position, keeping the back-to-top button in step, and restarting playback where the user
     * scrolled to.
     */
    private void initVer(){

        // One second after start, once rows are laid out, a list that already cannot scroll down
        // counts as reached bottom and the check-in area is shown.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {        //控制完成打卡区域的显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!planPlayList.canScrollVertically(1))
                        {
                            if(!isComplete){
                                completeContainer.setVisibility(View.VISIBLE);
                                planReadAdapter.notifyDataSetChanged();
                            }else if(!isOver){
                                if(!TextUtils.isEmpty(PersonPre.getUserID())) {
                                    completeButton.setText(getString(R.string.today_has_card));
                                }else{
                                    completeButton.setText(getString(R.string.you_can_card_after_login));
                                }
                                completeContainer.setVisibility(View.VISIBLE);
                                completeButton.setBackgroundResource(R.color.transparent);
                                planReadAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        },1000);
        planPlayList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any state other than 0 (idle) counts as moving; scrollToLocal checks this before
                // auto-scrolling.
                isMoving=newState!=0;
                //如果超过当前内容的初始话
                if(recyclerView.getLayoutManager()!=null){
                    getPositionAndOffset();
                }
                // Reaching the bottom marks every row as read by setting hasReaded to the last
                // index.
                if(!planPlayList.canScrollVertically(1))
                {
                    //当滑到底部的时候
                    hasReaded = planReadAdapter.getData().size()-1;
                    if (isComplete && !isOver){//判断阅读完成的时候是否完成
                        completeContainer.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        }else{
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
                // When scrolling stops, the back-to-top button is hidden at the very top and shown
                // anywhere else.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时进行相关操作
                    //判断是否已经到顶部
                    if (!planPlayList.canScrollVertically(-1)) {
                        tv_top.setVisibility(View.GONE);
                    } else {
                        tv_top.setVisibility(View.VISIBLE);
                    }
                    if (!isComplete && hasReaded <   linearLayoutManager.findLastVisibleItemPosition()-1 )// 留当前的为初始化
                        hasReaded = linearLayoutManager.findLastVisibleItemPosition()-1;
                    //判断当前的阅读位置是否和播放的肖一致
                    if(readingPosition!=linearLayoutManager.findFirstVisibleItemPosition()) {
                        // Playback moves to the scrolled position only if the play button is on,
                        // this is not a selection-only read, a session exists, speech is not
                        // speaking, the playlist is not empty and the player is not playing.
                        if (!planRead.isSelected()) return;
                        if (isSelectRead) return;
                        if(isStop) return;
                        if(mSpeechSynthesizer.isSpeaking())  return;
                        if(StarrySky.with().getPlayList().isEmpty()) return;
                        if( StarrySky.with().isPlaying()) return;
                        //重新计算当前的位置
                        if(getString(R.string.alto_play).equals(playingData.getAname())){
                            // For text-to-speech the queue restarts from the first visible row.
                            // initSongList refills readBag before it is played.
                            mSpeechSynthesizer.stop();
                            readingId = "";
                            planReadAdapter.notifyDataSetChanged();
                            readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            if(readingPosition ==-1) return;
                            readBag.clear();
                            initSongList();
                            playReadBag(readBag);
                        }else{
                            // For recordings the player is stopped and restarted at the first
                            // visible row's lowest verse, or verse 1 when the row has no verse
                            // list.
                            StarrySky.with().stopMusic();
                            readingId = "";
                            planReadAdapter.notifyDataSetChanged();
                            readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            if(readingPosition ==-1) return;
                            PlanReadDto goalDto = getGoalDto(readingPosition);
                            int cid =1;
                            ArrayList<Integer> verseIds = goalDto.getVerseIds();
                            if(null!=verseIds &&!verseIds.isEmpty()){
                                Collections.sort(goalDto.getVerseIds());
                                 cid =goalDto.getVerseIds().get(0);
                            }
                            // Song ids are "readPosition_verse", so row 2 starting at verse 5
                            // plays "2_5".
                            audioTools.playMusicById(goalDto.getReadPosition()+"_"+cid);
                            audioTools.setSpeedChange(psSpeed);

                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                allScrolled += dy;
                //向下滑动是大于0
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();//拿到当前显示的第一个Item的位置
                final int totalItemCount = layoutManager.getItemCount();//拿到总Item的个数
                int sy = allScrolled;
                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;//拿到手机的高度

            }
        });



        planReadAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {

            }


        });
        // Runs once after the first layout, restoring the saved top row and offset, and then
        // removes itself so later layouts do not snap the list back.
        planPlayList.getViewTreeObserver().addOnGlobalLayoutListener(new  ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 确保在布局完成之后再执行滚动
                scrollToPosition();
                planPlayList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


    }

    /**
     * Top visible row and its pixel offset, saved when scrolling stops and restored by
     * scrollToPosition. lastPosition starts at 0.
     */
    int lastPosition;
    int lastOffset;

    /**
     * getChildAt(0) is the first attached child, which is the top visible row. An empty list
     * leaves the saved values as they were.
     */
    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) planPlayList.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        if(topView != null) {
            //获取与该view的top
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }



    /**
     * Reapplies the saved row and offset, so a row that was half off screen comes back at the same
     * offset.
     */
    private void scrollToPosition() {
        if(planPlayList.getLayoutManager()!=null
                &&lastPosition>=0){
            ((LinearLayoutManager) planPlayList.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }


    /**
     * Rebuilds the song list on the UI thread, then goes through the shared executor and back to
     * the UI thread to refresh the status text and maybe start speech.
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




    /**
     * Both lists come from BibleDataTools's current rows: the recording playlist for playingData
     * and the speech bag for bibleId. Callers must set the translation on bibleDataTools first.
     */
    private void intSongData() {
        songInfoList = bibleDataTools.getSongInfoList(playingData);
        readBag = bibleDataTools.getTTSData(bibleId);
    }

    /**
     * When there are no recordings the voice selection moves to the first alto_play entry, and its
     * speed label is set from aiSpeed or psSpeed to match.
     */
    private void initSongList(){
        intSongData();
        if(songInfoList.isEmpty()){
            int position = -1;
            // Keeps the first index whose name equals the alto_play string; later matches are
            // skipped because position is no longer -1.
            for (int i = 0; i < voiceChangePopupWindows.getAllData().size(); i++) {
                if(position==-1 && getString(R.string.alto_play).equals(voiceChangePopupWindows.getValue(i).getAname())){
                    position = i;
                }
            }
            playingData = voiceChangePopupWindows.getValue(position);
            voiceChangePopupWindows.setDataSelect(position);
            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));

            if(getString(R.string.alto_play).equals(playingData.getAname())){
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
            }else{
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
            }
        }
    }
    /**
     * With no recordings for the chosen voice the speech bag is played at once, so choosing a
     * speech voice also starts reading.
     */
    private void upSongListView(){
        readingInfo.setText(String.format("%s %s", playingData.getAnamem(),NumSetUtils.speedText(psSpeed)));
        if(songInfoList.isEmpty())
        {
            playReadBag(readBag);
        }
    }


    /**
     * Adds up vertical scroll deltas in onScrolled; positive values mean the list moved down.
     */
    private int allScrolled=0;




    /**
     * 章节转化
     * @param position
     * @return
     */
    public String changeChapter(int position){
        // Row 0 is the introduction; any other number is formatted with the chapter_name string.
        return  position==0?getString(R.string.introduce) :getString(R.string.chapter_name,position);
    }

    /*
    初始化朗读设置的弹窗
     */
    private void initReadSet() {
        // Voice popup with loop and speed controls. Its callback type selects the action: 0 picks
        // a voice, 1 toggles loop, 2 opens speed, 3 is the cancel or complete button.
        voiceChangePopupWindows = new VoiceChangePopupWindows(this);
        voiceChangePopupWindows.showLoop(true);
        voiceChangePopupWindows.showSpeed(true);

        voiceChangePopupWindows.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int type) {
                switch (type){
                    case 3:
                        ////改变完成并且退出之后
                        if(hasChangeSpeed) {    //改变了速度并且退出了
                            if(getString(R.string.alto_play).equals(playingData.getAname())){
                                changeSpeed();
                                play_text.setSelected(true);
                                isDialogPause=false;
                                readingInfo.setText(String.format("%s %s",  getString(R.string.tts_read) ,NumSetUtils.speedText(aiSpeed)));
                            }else {
                                audioTools.setSpeedChange(psSpeed);

                                if (isDialogPause) {
                                    StarrySky.with().restoreMusic();
                                    isDialogPause = false;
                                }
                                readingInfo.setText(String.format("%s %s", playingData.getAnamem(),NumSetUtils.speedText(psSpeed)));

                            }
                        }else{
                            // Without a speed change, only playback that opening the popup paused
                            // is resumed.
                            if(isDialogPause) { //暂停了并且退出了
                                if(getString(R.string.alto_play).equals(playingData.getAname())){
                                    mSpeechSynthesizer.resume();
                                }else {
                                    StarrySky.with().restoreMusic();
                                }
                                isDialogPause = false;
                                play_text.setSelected(true);
                            }
                        }
                        hasChangeSpeed = false;
                        // Resets the button text, which the speed popup had changed to "complete".
                        voiceChangePopupWindows.getCancelButton().setText(getString(R.string.cancel));

                        break;
                    case 2: //速度的情况
                        // The speed popup opens with the active engine's speed. isShowSpeed makes
                        // the voice popup's dismiss handler skip its resume logic.
                        if(getString(R.string.alto_play).equals(playingData.getAname())){
                            speedPop.setSpeed(aiSpeed);
                        }else{
                            speedPop.setSpeed(psSpeed);
                        }
                        isShowSpeed = true;
                        voiceChangePopupWindows.dismiss();
                        speedPop.showAtLocation(planRead, Gravity.BOTTOM, 0, 0);
                        break;
                    case 1:     //循环
                        // Loop toggles each time. When turning on, a single-song recording list
                        // and other cases call setRepeatMode with different arguments.
                        if(voiceChangePopupWindows.isLoop()){
                            voiceChangePopupWindows.changeLoop(false);
                            if(!getString(R.string.alto_play).equals(playingData.getAname()) && songInfoList.size()==1){
                                StarrySky.with().setRepeatMode(100, false);
                            }else{
                                StarrySky.with().setRepeatMode(100, false);
                            }
                        }
                        else{
                            voiceChangePopupWindows.changeLoop(true);
                            if(!getString(R.string.alto_play).equals(playingData.getAname()) && songInfoList.size()==1){
                                StarrySky.with().setRepeatMode(200, true);
                            }else{
                                StarrySky.with().setRepeatMode(100, true);
                            }
                        }
                        break;
                    case 0: //选择语音
                        // Blank entries, such as the pad added in getThisBibleData, have no name
                        // and cannot be chosen.
                        if(TextUtils.isEmpty(voiceChangePopupWindows.getValue(position).getAname())) return;//如果没有资源，返回
                        // A speech voice on a device where speech cannot be used shows a notice
                        // that opens the system text-to-speech settings, and nothing else changes.
                        if(getString(R.string.alto_play).equals(voiceChangePopupWindows.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()){
                            DialogHelper.showEasyDialog(baseBibleActivity, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent  = new Intent("com.android.settings.TTS_SETTINGS");
                                    startActivity(intent);
                                }
                            });
                            return;
                        }
                        // The old engine stops before the new voice is chosen, so two voices never
                        // play together.
                        if(getString(R.string.alto_play).equals(playingData.getAname())){
                            mSpeechSynthesizer.stop();
                        }else {
                            StarrySky.with().stopMusic();
                        }
                        voiceChangePopupWindows.setDataSelect(position);
                        playingData = voiceChangePopupWindows.getValue(position);
                        // The chosen index is saved per translation, and getThisBibleData reads it
                        // back next time.
                        PersonPre.savePlayingPosition(bibleId,position);
                        if(getString(R.string.alto_play).equals(playingData.getAname())){
                            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
                            readingInfo.setText(String.format("%s %s",  getString(R.string.tts_read) , NumSetUtils.speedText(aiSpeed)));
                        }else{
                            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
                            readingInfo.setText(String.format("%s %s", playingData.getAnamem() ,  NumSetUtils.speedText(psSpeed)));
                        }
                        if(getString(R.string.alto_play).equals(playingData.getAname())){
                            // The second speech entry (hasSummary 1) moves the selection to the
                            // entry before it and opens system speech settings with request 1078;
                            // onActivityResult then starts speech.
                            if(playingData.getHasSummary() ==1 ){
                                //首先跳出选择箱子
                                voiceChangePopupWindows.setDataSelect(position-1);
                                showTipsText("请在文字转语音的界面自行下载您需要聆听的腔调并使用");
                                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"),1078);
                                return;
                            }else{
                                //播放
                                playReadBag(readBag);
                            }
                            planRead.setSelected(true);
                            play_text.setSelected(true);
                        }else{
                            // Switching to recordings rebuilds the playlist for the new voice and
                            // resumes at readingId at the saved recording speed.
                            initSongList();
                            StarrySky.with().onDerailleur(false,NumSetUtils.speedChange(psSpeed));
                            audioTools.playMusic(songInfoList,readingId);
                            audioTools.setSpeedChange(psSpeed);
                            planRead.setSelected(true);
                            play_text.setSelected(true);
                        }
                        hasChangeSpeed = false;
                        isDialogPause = false;
                        break;
                }
            }
        });

        // Handles closing the voice popup: it applies a pending speed change or resumes a pause it
        // caused. The isShowSpeed check skips this when the popup closed only to show the speed
        // popup.
        voiceChangePopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(isShowSpeed) {
                    return;
                }
                if(hasChangeSpeed) {    //改变了速度并且退出了
                    if(getString(R.string.alto_play).equals(playingData.getAname())){
                        changeSpeed();
                        play_text.setSelected(true);
                        isDialogPause=false;
                        readingInfo.setText(String.format("%s %s",  getString(R.string.tts_read) ,NumSetUtils.speedText(aiSpeed)));
                    }else {
                        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                        if (isDialogPause) {
                            StarrySky.with().restoreMusic();
                            play_text.setSelected(true);
                            isDialogPause = false;
                        }
                        readingInfo.setText(String.format("%s %s", playingData.getAnamem(),NumSetUtils.speedText(psSpeed)));
                    }
                }else{
                    if(isDialogPause) { //暂停了并且退出了
                        if(getString(R.string.alto_play).equals(playingData.getAname())){
                            mSpeechSynthesizer.resume();
                        }else {
                            StarrySky.with().restoreMusic();
                        }
                        isDialogPause = false;
                        play_text.setSelected(true);

                    }
                }
                voiceChangePopupWindows.getCancelButton().setText(getString(R.string.cancel));

                hasChangeSpeed=false;
            }
        });

    }

    /**
     * Speed popup shared by both engines. A change is saved for the active engine only; it takes
     * effect when the voice popup closes or its complete button is pressed.
     */
    private void initPop() {    //初始化朗读速度的弹窗

        speedPop= new ReadSpeedPopWindows(this);

        speedPop.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                // A speech voice stores into aiSpeed and its preference, and a recording voice
                // into psSpeed, so each engine keeps its own speed.
                if(getString(R.string.alto_play).equals(playingData.getAname())){
                    aiSpeed = speed;
                    PersonPre.savePlanAiSpeed(aiSpeed);
                }else{
                    psSpeed = speed;
                    PersonPre.savePlanPsSpeed(psSpeed);
                }
                //记住速度
                hasChangeSpeed = true;
                voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(speed));
                voiceChangePopupWindows.getCancelButton().setText(getString(R.string.complete));
            }
        });

        // Closing the speed popup brings the voice popup back after 100 ms, so the user returns to
        // the settings they came from.
        speedPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(isShowSpeed){
                    isShowSpeed = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voiceChangePopupWindows.showAtLocation(planRead,Gravity.BOTTOM, 0, 0);
                        }
                    },100);
                }

            }
        });
    }

    /**
     * Translation picker popup. It also holds the add-translation link and the tv_top back-to-top
     * button.
     */
    private void initTransPop() {    //初始化译本选择的弹窗

        transPop= new PopupWindows(this);
        View pop = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(pop);
        TextView addBible =(TextView) pop.findViewById(R.id.add_bible);
        addBible.setText(R.string.add_bible_book);
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens resource management with request 1008; a result of 2009 reloads the
                // translation list in onActivityResult.
                ResourceManageActivity.startF(mContext,false,0,1008);
                transPop.dismiss();
            }
        });
        View cancel = pop.findViewById(R.id.cancel_pop);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPop.dismiss();
            }
        });
        // tv_top lives in this popup's layout, and the reading list's scroll listener shows or
        // hides it.
        tv_top =  pop.findViewById(R.id.tv_top);
        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_top.setVisibility(View.GONE);
                planPlayList.scrollToPosition(0);
                transPop.dismiss();
            }
        });

        tv_top.setVisibility(View.GONE);

        transChooseList = (ListView) pop.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(this,PersonPre.getDark()? R.drawable.line_color_dark:R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));

        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectId(bibleId);
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a translation reloads every per-translation value, stops playback,
                // clears the selection and rebuilds the rows and voice list for the new id.
                bibleId = transChooseAdapter.getValue(position).getId();
                PersonPre.saveReadingPlanBibleId( bibleId);
                hasSum = bibleReadDao.hasSum(bibleId);
                isNc = bibleReadDao.isNc(bibleId);
                bibleSumDto = bibleReadDao.getBibleSum(bibleId);
                initTypeface();
                transChooseAdapter.setSelectId(bibleId);
                bookNames.clear();

                readingId = "";
                if(!isStop ){
                    mSpeechSynthesizer.stop();
                    StarrySky.with().stopMusic();
                    planReadInfo.setVisibility(View.GONE);
                    readingPosition = 0;
                    play_text.setSelected(false);
                    planRead.setSelected(false);
                    isStop = true;
                }
                clearChoose();
                bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
                booksNameMin = bibleReadDao.getAllBookNameMin(bibleId);
                // The voice list is rebuilt for the new translation before the rows are recreated.
                getThisBibleData();
                try{
                    // bibleDataTools is told the new id before doFbToPlan, so the rows and the
                    // speech text come from the chosen translation.
                    bibleDataTools.setBibleId(bibleId);
                    List<PlanReadDto> plans = bibleDataTools.doFbToPlan();
                    planReadAdapter.setData(plans);
                    planReadDtoList =planReadAdapter.getData();
                    intSongData();
                    planReadAdapter.notifyDataSetChanged();

                }catch (Exception e){
                    e.printStackTrace();
                }
                transPop.dismiss();

            }
        });
        initTransData();
    }

    /**
     * Loads the verse-voice catalogue from the cached JSON file, then asks the server with the
     * cached version. A newer server version replaces the cache and rebuilds the voices.
     */
    private void getAllVerseVoice(){

        // Version -1 means no usable cache. A missing file resets the version to -1, and a file
        // that fails to parse is deleted and resets it too, so the server sends the full list
        // again.
        if(PersonPre.getVerseVoiceListVersion() !=-1){
            File file = new File(DownloadUtils.cacheTextSave  +"/verse_voice_data_save.json" );
            if(!file.exists()){
                PersonPre.saveVerseVoiceListVersion(-1L);
            }else{
                String s = FileUtil.readTxtFile(file);
                try{
                    voiceAllList.clear();
                    voiceAllList.addAll(Arrays.asList(gson.fromJson(s, VerseVoiceDto[].class)));
                    getThisBibleData();
                }catch (Exception e){
                    PersonPre.saveVerseVoiceListVersion(-1L);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave  +"/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
        // Sends the current cached version. The progress dialog is turned off so this background
        // fetch does not block the screen.
        UserHttpHelper.getInstace(this).audioVerseItem(PersonPre.getVerseVoiceListVersion(),new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class,this){

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, VerseVoiceResponse obj) {
                // Only a strictly higher version replaces the cache, so an equal or older answer
                // changes nothing.
                if(null!=obj.getData() && obj.getData().getVersion() >PersonPre.getVerseVoiceListVersion() ) {
                    PersonPre.saveVerseVoiceListVersion(obj.getData().getVersion());
                    if(new File(DownloadUtils.cacheTextSave  +"/verse_voice_data_save.json").exists()){
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave  +"/verse_voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(obj.getData().getItem()),"/verse_voice_data_save.json");
                    voiceAllList.clear();
                    voiceAllList.addAll(obj.getData().getItem());
                    Collections.sort(voiceAllList);
                    getThisBibleData();
                }

            }

        });

    }

    /**
     * Builds the voice list for the current translation and picks the saved entry. A speech entry
     * updates the speech status; a recording entry rebuilds the playlist.
     */
    private void getThisBibleData() {
        allVoiceData.clear();
        allVoiceData.addAll(getBibleVoice(voiceAllList));
        if(JudgeUtils.isInLanguage(bibleSumDto.getLanguage())){
            // For languages passing isInLanguage the recordings are padded to an even count, then
            // two speech entries with hasSummary 0 and 1 are added. Three recordings give 3, then
            // 4 with a blank, then 6, with speech at indices 4 and 5.
            if(allVoiceData.size()%2==1){
                allVoiceData.add(new VerseVoiceDto());
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto verseVoiceDto = new VerseVoiceDto();
                verseVoiceDto.setHasSummary(i);
                verseVoiceDto.setAname(getString(R.string.alto_play));
                allVoiceData.add(verseVoiceDto);
            }
        }
        // With no voices playingData is null, and the play button then shows a message instead of
        // playing.
        if(allVoiceData.isEmpty()){
            playingData = null;
            return ;
        }
        voiceChangePopupWindows.setData(allVoiceData);
        // The saved position is used as a direct index, so it must still be in range for the
        // rebuilt list.
        int playingPosition = PersonPre.getPlayingPosition(bibleId);
        playingData = allVoiceData.get(playingPosition);
        voiceChangePopupWindows.setDataSelect(playingPosition);

        if(getString(R.string.alto_play).equals(playingData.getAname())){
            changeType();
            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(aiSpeed));
        }else{
            initSongInfoList();
            voiceChangePopupWindows.setSpeed(NumSetUtils.speedText(psSpeed));
        }
    }

    /**
     * Keeps entries whose tid equals bibleId. The simplified translation id "bible_cuvs_simple"
     * also accepts entries tagged "bible_cuv_simple". The result is sorted with the entries'
     * natural order.
     */
    private List<VerseVoiceDto> getBibleVoice(List<VerseVoiceDto> voiceAllList) {
        List<VerseVoiceDto> data = new ArrayList<>();
        for (VerseVoiceDto dto : voiceAllList) {
            if (dto.getTid().equals(bibleId)) {
                data.add(dto);
                continue;
            }
            if ("bible_cuvs_simple".equals(bibleId) && dto.getTid().equals("bible_cuv_simple")) {
                data.add(dto);
            }
        }
        Collections.sort(data);
        return data;
    }


    /**
     * Loads the installed translations into the picker. If bibleId is not among them, the first
     * one is used. An empty list throws on get(0), and the outer catch ends the method.
     */
    private void initTransData() {
        try{
            List<BibleV2ItemDto> datas = new BibleTranslateDataTools().getTransList();
            transChooseAdapter.setList(datas);
            boolean hasData =false;
            for (BibleV2ItemDto transDto : datas) {
                if(transDto.getId().equals(bibleId)){
                    hasData = true;
                }
            }
            if(!hasData){
                bibleId = datas.get(0).getId();
                hasSum = bibleReadDao.hasSum(bibleId);
                isNc = bibleReadDao.isNc(bibleId);
                bibleSumDto = bibleReadDao.getBibleSum(bibleId);
                initTypeface();
                transChooseAdapter.setSelectId(bibleId);
                bookNames.clear();

                readingId = "";
                if(!isStop ){
                    mSpeechSynthesizer.stop();
                    readingPosition = 0;
                    StarrySky.with().stopMusic();
                    planReadInfo.setVisibility(View.GONE);
                    play_text.setSelected(false);
                    planRead.setSelected(false);
                    isStop = true;
                }
                clearChoose();

                bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
                booksNameMin = bibleReadDao.getAllBookNameMin(bibleId);
                getThisBibleData();
                try{
                    bibleDataTools.setBibleId(bibleId);
                    List<PlanReadDto> plans = bibleDataTools.doFbToPlan();
                    planReadAdapter.setData(plans);
                    planReadDtoList =planReadAdapter.getData();
                    intSongData();
                    planReadAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            ViewGroup.LayoutParams layoutParams;
            // More than three translations cap the list at 171 dp so it scrolls; three or fewer
            // make it wrap its content.
            if(datas.size()>3) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171));
            }else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(layoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pausing and resuming the speech engine restarts the current utterance with the current
     * settings, then the status shows the speech speed.
     */
    private void changeType(){
        mSpeechSynthesizer.pause(cacheId);
        mSpeechSynthesizer.resume();
        readingInfo.setText(String.format("%s %s",  getString(R.string.tts_read) , NumSetUtils.speedText(aiSpeed)));
    }

    /**
     * The new rate is set between pause and resume, so reading picks up again at the new speed.
     */
    private void changeSpeed(){
        mSpeechSynthesizer.pause(cacheId);
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        mSpeechSynthesizer.resume();
        readingInfo.setText(String.format("%s %s",  getString(R.string.tts_read) , NumSetUtils.speedText(aiSpeed)));
    }



    /**
     * Builds one speech item with the verse text as the spoken text and the key as utterance id.
     * Empty text speaks a number instead: for "3_5_2" the first segment 3 is digits, so "4" is
     * spoken; otherwise the key itself.
     */
    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String microseconds) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        if(TextUtils.isEmpty(text)){
            if(TextUtils.isDigitsOnly( microseconds.split("_")[0])){
                int aInt = Integer.parseInt(microseconds.split("_")[0]);
                text = String.valueOf(aInt+1);
            }else{
                text = microseconds;
            }
        }
        speechSynthesizeBag.setText(getAESText(text));
        speechSynthesizeBag.setUtteranceId(microseconds);
        return speechSynthesizeBag;
    }

    /**
     * Short book names in book-id order; the speech status line uses bookId - 1 as the index.
     */
    List<String> booksNameMin;

    /**
     * Sets up the shared speech engine and its progress listener. onStart moves the highlight and
     * scroll, and onDone moves to the next row or loops when the last queued utterance ends.
     */
    private void initSpeaker() {
        AiSpeakPlanUtil.init(getApplication());
        mSpeechSynthesizer = AiSpeakPlanUtil.getInstance();
        booksNameMin = new ArrayList<>();
        booksNameMin = bibleReadDao.getAllBookNameMin(bibleId);

        mSpeechSynthesizer.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if(hasPlayOut) return;
                // Utterance ids with no "_" are not verse items, so they are ignored.
                if(!utteranceId.contains("_")) return;
                cacheId = utteranceId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( planReadAdapter.getData()==null) return;
                        if(planReadAdapter!=null
                                && planReadAdapter.getItem(readingPosition).getVerseIds() !=null
                                && readingPosition == planReadAdapter.getData().size()-1
                                &&planReadAdapter.getItem(readingPosition).getVerseIds() !=null
                                && !planReadAdapter.getItem(readingPosition).getVerseIds().isEmpty()
                                && utteranceId.startsWith(planReadAdapter.getItem(readingPosition).getReadPosition()+"_"+planReadAdapter.getItem(readingPosition).getVerseIds().get(planReadAdapter.getItem(readingPosition).getVerseIds().size()-1)+"_")
                         ){
                            if(completeContainer.getVisibility() ==View.GONE){
                                completeContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        // An id "row_verse_index" such as "2_16_15" sets readingId "2_16", row 2
                        // and scroll target 16, the 16th verse view of the row.
                        readingId = utteranceId.split("_")[0]+"_"+utteranceId.split("_")[1];
                        int position = Integer.parseInt(utteranceId.split("_")[0]);
                        int cid = Integer.parseInt(utteranceId.split("_")[2]) + 1;
                        scrollToLocal(position,cid);
                        //把上一个还原
                        if(position == readingPosition){
                            planReadAdapter.notifyItemChanged(readingPosition);
                        }else{
                            readingPosition =position;
                            if(readingPosition-1>=0) {
                                planReadAdapter.notifyItemChanged(readingPosition - 1);
                            }
                            planReadAdapter.notifyItemChanged(readingPosition);
                        }
                        // hasReaded moves forward with the visible rows, as in the recording
                        // listener.
                        if (!isComplete &&hasReaded <   linearLayoutManager.findLastVisibleItemPosition()-1 )// 留当前的为初始化
                            hasReaded = linearLayoutManager.findLastVisibleItemPosition()-1;
                        PlanReadDto goalDto = getGoalDto(readingPosition);
                        String bibleName=bibleReadDao.getBibleName(bibleId);
                        // Status shows the translation name, short book name, chapter and verse,
                        // for example "NAME  Jn 3:16".
                        bible_info.setText(bibleName +"  "  +booksNameMin.get(goalDto.getBookId()-1)+" "+goalDto.getChapterId()+":" +utteranceId.split("_")[1]);
                    }
                });

            }
            @Override
            public void onDone(String utteranceId) {    //自动翻页设定
                if(!utteranceId.contains("_")) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(utteranceId.equals(readBag.get(readBag.size()-1).getUtteranceId())){
                            // A selection read either loops the same bag or stops and resets the
                            // play UI; it never moves to the next row.
                            if(isSelectRead){   //当时一次选择朗读的时候不再读下一章的内容,并且判断是否需要循环y
                               if(voiceChangePopupWindows.isLoop()){
                                   //还原数据
                                   mSpeechSynthesizer.stop();
                                   playReadBag(readBag);
                               }else{
                                   isSelectRead = false;
                                   mSpeechSynthesizer.stop();
                                   isStop = true;
                                   readingId = "";
                                   planRead.setSelected(false);
                                   play_text.setSelected(false);
                                   planReadInfo.setVisibility(View.GONE);
                                   planReadAdapter.notifyItemChanged(readingPosition);

                               }
                            }else {
                                //判断下一条是否可以播放
                                if (readingPosition < planReadAdapter.getData().size() - 1) {
                                    //直接点继续播放
                                    readingId = "";
                                    // The finished row is redrawn to clear its highlight, then the
                                    // next row's speech is built and played, and the list scrolls
                                    // to that row.
                                    planReadAdapter.notifyItemChanged(readingPosition);
                                    readingPosition++;
                                    PlanReadDto goalDto = getGoalDto(readingPosition);
                                    readBag.clear();
                                    initSongList();
                                    playReadBag(readBag);
                                    linearLayoutManager.scrollToPosition(readingPosition);
                                } else {
                                    //判断当前循环
                                    if (voiceChangePopupWindows.isLoop()) {
                                        // With loop on after the last row, the list scrolls to the
                                        // top and reading starts again from the first visible row.
                                        linearLayoutManager.scrollToPosition(0);
                                        readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                        PlanReadDto goalDto = getGoalDto(readingPosition);
                                        readBag.clear();
                                        initSongList();
                                        playReadBag(readBag);
                                    } else {
                                        //关闭imagebutton,更改数据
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


    /**
     * Releases playback and the player listener before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        onCloseStattySky();
        super.onDestroy();
    }
    //在界面关闭的时候关闭音乐播放
    private void onCloseStattySky(){
        // Audio and speech are stopped and the speech engine is released only if playback started
        // here; audio from another screen keeps playing.
        if(hasPlayedIn) {
            StarrySky.with().stopMusic();
            //进行ai的退出操作
            if(mSpeechSynthesizer.isSpeaking()) {
                mSpeechSynthesizer.stop();
                mSpeechSynthesizer.releaseSpeech();
            }
        }
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeActivity");
        StarrySky.setNotificationClick(true);
    }


    /**
     * Routes results by request code: 1078 speech settings, 1008 resource management, 1016 notes,
     * 1021 replay the speech bag, 1034 catalog picks for the drag panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Back from speech settings: the bag is cleared and rebuilt by initSongList, then
            // played.
            case 1078://语音包下载并且有需要刷新界面的情况过来的
                readBag.clear();
                if(readBag.isEmpty()) {
                    initSongList();
                }
                playReadBag(readBag);
                planRead.setSelected(true);
                play_text.setSelected(true);
                break;

            case 1008:  //资源管理过来的对应的操作
                // Only result 2009 reloads the translation list; any other result leaves it as it
                // was.
                if(resultCode== 2009){
                    initTransData();
                }
                break;
            case 1016:  //笔记记录过来的要查看的内容
                switch (resultCode){
                    // Results 2017 and 2018 open a note preview, and 2023 opens the note editor,
                    // each with the id from the result intent.
                    case 2017:
                    case 2018:
                        if(data!=null) {
                            String id = data.getStringExtra("appNoteId");
                            NotePreviewActivity.start(this,id);
                        }
                        break;
                    case 2023: //显示这个返回值的时候创建一个笔记
                        if(data!=null) {
                            String id = data.getStringExtra("note_change_id");
                            MyBibleNoteActivity.start(this,id);
                        }
                        break;
                }
                break;
            case 1021:
                mSpeechSynthesizer.batchSpeak(readBag);
                break;
            // Only catalog picks started from the drag panel title are handled. The verses chosen
            // become a BibleLinkEntity shown in the panel.
            case 1034://目录界面返回
                if (isDragLayoutClick){
                    isDragLayoutClick=false;
                    try {
                        String s = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> bibleBody = new ArrayList<>();
                        BibleLinkEntity bibleLinkEntity=new BibleLinkEntity();
                        if (!TextUtils.isEmpty(s)) {
                            // A multi-pick list is turned into one content item per pick, and the
                            // picks' text is added to the panel message.
                            List<CommonChooseDto> dtos = Tools.getJson2ArrayList(s, new TypeToken<List<CommonChooseDto>>() {
                            }.getType());
                            for (CommonChooseDto dto : dtos) {
                                BibleGetContentDto bcd = Tools.doChooseDtoToBibleDto(dto);
                                String result = Tools.doChooseDtoToResult(dto);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(),dto.getBid()+"");
                                bibleLinkEntity.setMsg(Tools.getChooseMsg(bibleLinkEntity.getMsg(), result, bookName, dto));

                                bibleBody.add(bcd);
                            }
                        } else { //没有从选择左侧来的数据 则直接把数据传递给翻译界面
                            // A single pick arrives as separate book, chapter and verse extras;
                            // the verse list is sorted before formatting.
                            int bid = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int cid = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> vid = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto bibleBodyDto = new BibleGetContentDto();
                            bibleBodyDto.setB(bid);
                            bibleBodyDto.setC(cid);
                            Collections.sort(vid);
                            String verseNum = "";
                            // Builds a verse label from the sorted ids. For [1,2,3,5]: 1 is
                            // followed by 2, giving "1-" and stage 1; 3 is not followed by 4,
                            // giving "3," and stage 0; 5 is last, giving "1-3,5". A single [4]
                            // gives "4".
                            int stage = 0;//0断开 1连接 2最后一个
                            for (int i = 0; i < vid.size(); i++) {
                                if (i == vid.size() - 1)
                                    stage = 2;
                                if (stage == 0) {
                                    if (vid.get(i + 1) == vid.get(i) + 1) {
                                        verseNum += Integer.toString(vid.get(i));
                                        verseNum += "-";
                                        stage = 1;
                                    } else {
                                        verseNum += Integer.toString(vid.get(i));
                                        verseNum += ",";
                                    }
                                } else if (stage == 1) {
                                    if (vid.get(i + 1) != vid.get(i) + 1) {
                                        verseNum += Integer.toString(vid.get(i));
                                        verseNum += ",";
                                        stage = 0;
                                    }
                                } else {
                                    verseNum += Integer.toString(vid.get(i));
                                }
                            }
                            // The verse list is sent as JSON. "[-1]" becomes "0".
                            String vids = gson.toJson(vid);
                            if ("[-1]".equals(vids)) vids = "0";
                            bibleBodyDto.setV(vids);
                            bibleBody.add(bibleBodyDto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(),bid + "");
                            if (TextUtils.isEmpty(verseNum)) {
                                bibleLinkEntity.setMsg(bookName + "" + cid);
                            } else {
                                bibleLinkEntity.setMsg(bookName + "" + cid + ":" + verseNum);
                            }
                        }
                        bibleLinkEntity.setDtos(bibleBody);
                        showDragLayoutBible(bibleLinkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }


    }

    /**
     * Counts words for non-Chinese recitation: every space counts, and every '.', '!' or '?' not
     * following another of those marks counts. "Jesus wept." gives 2, and "Wait..." gives 1.
     */
    private int getWord(String s){
        int wordNum = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                wordNum ++;
            }
            if ((c == '.' || c == '!' || c == '?') && i > 0) {
                if (s.charAt(i - 1) != '.' && s.charAt(i - 1) != '?' && s.charAt(i - 1) != '!') {
                    wordNum ++;
                }
            }
        }
        return wordNum;
    }

    /**
     * 位自定义弹出框初始化赋值
     */
    private void initIdeaPop() {
        // Dialog for posting a thought on the selected verses. Flag 1 closes it, asking first if
        // text was typed; flag 0 checks the text and the wait time and then submits.
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int flag) {
                switch (flag) {
                    case 1:
                        // An empty editor closes at once; typed text needs confirmation, and then
                        // the editor is cleared with the selection.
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
                        break;
                    case 0:
                        //判断内容是是否合格
                        if(!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())){
                            return;
                        }
                        // A new post needs 30 seconds since the last successful one. A post 20 s
                        // after the previous one only shows a wait message.
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30 * 1000) {
                            showTipsText(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                    submitIdea();
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts the thought for the selected verses of one row. The row comes from the last key in
     * selectList, and the verse numbers from every key.
     */
    private void submitIdea() {
        if(selectList.isEmpty()) return;
        int position =-1;
        List<Integer> selectVerses = new ArrayList<>();
        for (String keyString : selectList.keySet()) {
            position = Integer.parseInt(keyString.split("_")[0]);
            selectVerses.add(Integer.parseInt(keyString.split("_")[1]));
        }

        // The user profile is read from saved JSON once and kept in userDto.
        if(null==userDto){
            try{
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Muted users (gag 1) get a notice and lose their selection, and nothing is posted.
        if(userDto.getGag() ==1) {
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }


        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from","1");
        firebaseUtils.doLogEvent("event_verse_thought_create");

        // The audit value is worked out from the text and checked again in the success message to
        // choose which notice to show.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(this).postIdea(bibleId, getGoalDto(position).getBookId(), getGoalDto(position).getChapterId(), gson.toJson(selectVerses),
                PersonPre.getUserID(), PersonPre.getUserToken(),bibleReadDao.getBibleName(bibleId),bibleReadDao.getBookName(bibleId,String.valueOf(getGoalDto(position).getBookId()))
                , customDialogFragment.getIdeaText(), userDto.getNickName(),userDto.getIcon(), audit,PersonalPre.getIdentifyStatus()>2?1:0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){

                    @Override
                    public void onResultSuccess(Object t, CommonResponse obj) {
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        customDialogFragment.clearEdit();
                        customDialogFragment.dismiss();
                        if (audit==1)
                            showTipsText(getString(R.string.idea_post_success));
                        else
                            showTipsText(getString(R.string.idea_post_success_no_audit));
                        clearChoose();
                    }

                });
    }

    /**
     * 开始播放
     * @param readBag
     */
    private void playReadBag(List<SpeechSynthesizeBag> readBag) {
        // The speed is applied before batchSpeak so the first utterance already uses aiSpeed. The
        // play UI turns on and isStop becomes false.
        mSpeechSynthesizer.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        mSpeechSynthesizer.batchSpeak(readBag);
        planRead.setSelected(true);
        play_text.setSelected(true);
        planReadInfo.setVisibility(View.VISIBLE);
        readingInfo.setText( String.format("%s %s",  getString(R.string.tts_read) , NumSetUtils.speedText(aiSpeed)));
        isStop = false;
    }

    /**
     * Empties all three selection collections, hides the selection toolbar and redraws every row
     * to remove selection marks.
     */
    private void clearChoose() {
        selectList.clear();
        selectChoose.clear();
        selectVerse.clear();
        planReadDo.setVisibility(View.GONE);
        planReadAdapter.notifyDataSetChanged();
        showReadDoUi();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /*
    拿取当前位置的数据
     *@param position *@return
     */
    private PlanReadDto getGoalDto(int position) {
        // Returns the row at that adapter position. A position of -1 or past the end is not
        // checked here, so callers check for -1 first.
        return planReadAdapter.getItem(position);
    }

    /**
     * Row 0 is the introduction; any other chapter uses the chapter_name format string.
     */
    private String getChapterName(int chapter) {
        if(chapter==0){
            return    getString(R.string.introduce);
        }else {
            return    getString(R.string.chapter_name,chapter);
        }
    }

    /**
     * Uploads labels already saved on the device. Failures are silent and the progress dialog is
     * off, so the local labels stay whatever the server does.
     */
    private void addLabels(List<LabelDto> labels) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labels), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse resultDto) {

            }

            @Override
            public void onResultFail(Object t, CommonResponse obj) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

        });
    }



    /**
     * Highlight key bibleId&book&chapter&verse. Bible "b", book 43, chapter 3, verse 16 give
     * "b&43&3&16". Logged-in users get their user id and "&" put in front.
     */
    private String getHighId(int chapterId, int verseId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    /**
     * For logged-in users: if the button reads "clear" the highlights are deleted on the device
     * and then on the server; otherwise they are saved on the device and as favorites on the
     * server.
     */
    private void changeDrawOnline(int position) {
        String bookName = bibleReadDao.getBookName(bibleId,String.valueOf(getGoalDto(position).getBookId()));
        String userId = PersonPre.getUserID();
        Collections.sort(selectVerse);
        if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
            List<String> list = new ArrayList();
            for (Integer i : selectVerse) {
                list.add(userId + "&" + getHighId(getGoalDto(position).getChapterId(), i, getGoalDto(position).getBookId(), bibleId));
                highLightDao.deleteHigh(userId + "&" + getHighId(getGoalDto(position).getChapterId(), i, getGoalDto(position).getBookId(), bibleId));
            }
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse resultDto) {

                }

                @Override
                public void onResultFail(Object t, CommonResponse obj) {

                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }
            });
        } else {
            //修改线上的内容如果有
            List<FavorDto> list = new ArrayList<>();
            // One timestamp is shared by all favorites in this batch.
            long time = DateStampUtils.getUnixTimeByCalendar();
            String bibleName=bibleReadDao.getBibleName(bibleId);
            for (Integer i : selectVerse) {
                list.add(new FavorDto(userId + "&" + getHighId( getGoalDto(position).getChapterId(), i, getGoalDto(position).getBookId(), bibleId),
                        bibleId, bibleName, bookName, time));
                LabelDto labelDto = new LabelDto(userId + "&" + getHighId( getGoalDto(position).getChapterId(), i, getGoalDto(position).getBookId(), bibleId),
                        bibleId,
                        bibleName,
                        getGoalDto(position).getBookId(),
                        bookName,
                        getGoalDto(position).getChapterId(),
                        i,
                        System.currentTimeMillis(),
                        PersonPre.getUserID());

                highLightDao.addHigh(labelDto);
            }
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse resultDto) {

                }

            });
        }
    }
    /**
     * xUtils sends clicks on all listed views to onClick. activity_back is listed here and also
     * has its own listener in onCreate.
     */
    @Event(
                    value = {
            R.id.activity_back,
                            R.id.play_text,
                            R.id.plan_read,
                            R.id.plan_info_close,
                            R.id.plan_set,
                            R.id.complete_button,
                            R.id.bible_copy,
                            R.id.bible_search,
                            R.id.bible_recite,
                            R.id.bible_share,
                            R.id.close_choose,
                            R.id.search_dictionary,
                            R.id.search_bai,
                            R.id.close_pop,
                            R.id.bible_original,
                            R.id.bible_annotation,
                            R.id.bible_idea,
                            R.id.bible_beats,
                            R.id.bible_note,
                            R.id.bible_label,
                            R.id.bible_mark,
                            R.id.search_type

    }
    )
    private void onClick(View v){
        // Taps within 500 ms of the last handled tap are ignored for every button below.
        if(Tools.isButtonDubleClick500()) return;
        String selected="";
        int position =-1;
        int viewId = v.getId();
        if (viewId == R.id.search_type) {
            SearchEngineActivity.start(this);
        } else if (viewId == R.id.activity_back) {
            finish();
        } else if (viewId == R.id.bible_label) {
            // Labels each selected verse. The row is taken from the last key; labels are saved on
            // the device and uploaded if the user is logged in.
            if(selectList.isEmpty()) return;
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
            }
            if(position==-1) return;
            Collections.sort(selectVerse);
            String bookName = bibleReadDao.getBookName(bibleId, String.valueOf(getGoalDto(position).getBookId()));
            ArrayList<LabelDto> labels = new ArrayList<>();
            for (Integer i : selectVerse) {
                LabelDto labelDto = new LabelDto();
                if(!TextUtils.isEmpty(PersonPre.getUserID())){
                    //如果用户登录的生成一个id
                    labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                }else {
                    labelDto.setId(NumSetUtils.id(""));
                }
                labelDto.setBibleId(bibleId);
                labelDto.setBibleName(bibleSumDto.getBibleName());
                labelDto.setBookId(getGoalDto(position).getBookId());
                labelDto.setBookName(bookName);
                labelDto.setChapterId(getGoalDto(position).getChapterId());
                labelDto.setVerseId(i);
                labelDto.setCreateTime(System.currentTimeMillis());
                labels.add(labelDto);
                highLightDao.addLabel(labelDto);
            }
            showTipsText(getString(R.string.label_add_success));
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("event_verse_bookmark");
            clearChoose();
            if(!TextUtils.isEmpty(PersonPre.getUserID())){
                addLabels(labels);
            }
        } else if (viewId == R.id.bible_mark) {
            // Highlights or clears the selected verses on the device, or through changeDrawOnline
            // when logged in. A "note" event is then posted on EventBus.
            if(selectList.isEmpty()) return;
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
            }
            if(position==-1) return;
            Collections.sort(selectVerse);
            if(!TextUtils.isEmpty(PersonPre.getUserID())){
                changeDrawOnline(position);
            }else {
                String bookName1 = bibleReadDao.getBookName(bibleId, String.valueOf(getGoalDto(position).getBookId()));
                if (bibleMark.getText().toString().equals(getString(R.string.clear))) {
                    for (Integer i : selectVerse) {
                      highLightDao.deleteHigh(getHighId( getGoalDto(position).getChapterId(), i, getGoalDto(position).getBookId(), bibleId));
                    }
                } else {
                    for (Integer i : selectVerse) {
                        LabelDto labelDto = new LabelDto(getHighId( getGoalDto(position).getChapterId(), i, getGoalDto(position).getBookId(), bibleId),
                                bibleId,
                                bibleSumDto.getBibleName(),
                                getGoalDto(position).getBookId(),
                                bookName1,
                                getGoalDto(position).getChapterId(),
                                i,
                                System.currentTimeMillis(),
                                "");
                        highLightDao.addHigh(labelDto);
                        FirebaseUtils firebaseUtils1 = new FirebaseUtils(mContext);
                        firebaseUtils1.doLogEvent("event_verse_highlight");
                    }
                }
            }
            EventBus.getDefault().post(new MessageEvent("note"));
            clearChoose();

        } else if (viewId == R.id.bible_beats) {  //选中的是否有节奏
            // Opens the beats screen only when the beats lookup returns matches for the selected
            // verses; otherwise a notice is shown.
            if(selectList.isEmpty()) return;
            List<Integer> goalVerseId = new ArrayList<>();
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                goalVerseId.add(Integer.parseInt(s.split("_")[1]));
            }
            if(position==-1) return;
            ArrayList<Integer> beats = bibleBeatsDao.hasTheseBeats(getGoalDto(position).getBookId(), getGoalDto(position).getChapterId(), goalVerseId);
            if(beats.isEmpty() ||beats==null){
                showTipsId(R.string.this_verss_no_beats);
                return;
            }
            BibleBeatsActivity.start(this,getGoalDto(position).getBookId(), getGoalDto(position).getChapterId(),beats);
            clearChoose();
        } else if (viewId == R.id.bible_annotation) { //选中可能有注解，需要判断
            // With no annotation set chosen, resource management opens instead. More than one
            // selected verse opens the list form, one verse the single form.
            ArrayList<Integer> annotationId = new ArrayList<>();
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                annotationId.add(Integer.valueOf(s.split("_")[1]));
            }
            if(position==-1) return;
            String annotationSelectList = PersonPre.getAnnotationSelectList();
            if(TextUtils.isEmpty(annotationSelectList) ||"[]".equals(annotationSelectList)){ //没有注解的时候
                ResourceManageActivity.start(this,false,1);
            }else { //有选中的注解
                if(!selectList.isEmpty() && selectList.size() > 1){
                    AnnotationActivity.start(this,getGoalDto(position).getBookId(), getGoalDto(position).getChapterId(),annotationId);
                }else {
                    AnnotationActivity.start(this,getGoalDto(position).getBookId(), getGoalDto(position).getChapterId(),annotationId.get(0));
                }
            }
            clearChoose();
        } else if (viewId == R.id.bible_original) {   //可能为原文
            // With no original-language text chosen, resource management opens with
            // "book-chapter-verse" of the first verse; otherwise the original text opens for one
            // or several verses.
            ArrayList<Integer> originId = new ArrayList<>();
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                originId.add(Integer.parseInt(s.split("_")[1]));
            }
            if(position==-1) return;

            String readingOriginal = PersonPre.getReadingOriginal();

            if(TextUtils.isEmpty(readingOriginal)){ //没有选择原文
                ResourceManageActivity.startOriginal(this ,true, getGoalDto(position).getBookId() + "-" + getGoalDto(position).getChapterId() + "-" + originId.get(0));
            }else{
                if(originId.size()>1){
                    OriginalActivity.start(this,getGoalDto(position).getBookId() + "-" + getGoalDto(position).getChapterId(),originId);
                }else{
                    OriginalActivity.start(this,getGoalDto(position).getBookId() + "-" + getGoalDto(position).getChapterId() + "-" + originId.get(0));
                }
            }
            clearChoose();
        } else if (viewId == R.id.bible_note) {
            // Opens the note editor for the selected verses of the row, passing its book name.
            ArrayList<Integer> ids = new ArrayList<>();
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                ids.add(Integer.parseInt(s.split("_")[1]));
            }
            if(position==-1) return;
            MyBibleNoteActivity.start(this, getGoalDto(position).getBookId(), getGoalDto(position).getChapterId(),bibleReadDao.getBookName(bibleId, String.valueOf(getGoalDto(position).getBookId())),ids);
            clearChoose();
        } else if (viewId == R.id.bible_idea) {
            // Posting thoughts needs a login. The dialog title is the book and chapter, then each
            // sorted verse as "n." with its text.
            if(TextUtils.isEmpty(PersonPre.getUserID())){ //如果用户没登陆，显示需要登录
                showTipsText(getString(R.string.please_use_function_after_login));
                return;
            }
            List<Integer> verseId = new ArrayList<>();
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                verseId.add(Integer.parseInt(s.split("_")[1]));
            }
            SpannableStringBuilder titleSStr =new SpannableStringBuilder();
            SpannableString bookNameChapter = new SpannableString(bibleReadDao.getBookName(bibleId, String.valueOf(getGoalDto(position).getBookId()))+ " " + getChapterName(getGoalDto(position).getChapterId()));

            bookNameChapter.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light)),0, bookNameChapter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSStr.append(bookNameChapter);
            titleSStr.append("\n");
            Collections.sort(verseId);
            for (Integer i : verseId) {
                titleSStr.append(i+".");
                titleSStr.append(bibleReadDao.getVerseContent(bibleId,"verse"+"_"+ getGoalDto(position).getBookId()+"_"+ getGoalDto(position).getChapterId()+"_"+i
                ));
            }
            customDialogFragment.show(getSupportFragmentManager(),"dialog");
            customDialogFragment.setBibleText(titleSStr);
        } else if (viewId == R.id.search_dictionary) { //查字典
            // Looks up the highlighted part of searchText. Without a usable dictionary it goes to
            // resource management with the same text, and with no highlight it asks for a long
            // press.
            if(searchText.hasSelection()){
                if(!TextUtils.isEmpty( DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())){
                    DictionarySearchActivity.start(this, searchText.getText().toString().substring(searchText.getSelectionStart(),searchText.getSelectionEnd()));
                }else{
                    ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(),searchText.getSelectionEnd()));
                }
            }else{
                showTipsText(getString(R.string.please_long_press_first));
            }
        } else if (viewId == R.id.search_bai) { //进入浏览器查找

            if(searchText.hasSelection()){
                PublicWebActivity.start(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), searchText.getText().toString().substring(searchText.getSelectionStart(),searchText.getSelectionEnd())),true);
            }else{
                showTipsText(getString(R.string.please_long_press_first));
            }
        } else if (viewId == R.id.close_pop) {    // 直接取消
            // Closing the search card empties it and drops the selection.
            searchText.setText("");
            searchView.setVisibility(View.GONE);
            clearChoose();

        } else if (viewId == R.id.bible_copy) { //复制
            // Copies only the selected verses of the row with the saved template, logs an
            // analytics event and clears the selection.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            List<VersesDto> bodies = new ArrayList<>();
            List<Integer> selectIds = new ArrayList<>();
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                selectIds.add(Integer.parseInt(s.split("_")[1]));
            }
            if(position==-1) return;
            Collections.sort(selectIds);
            for (VersesDto body : bibleReadDao.getVerse(bibleId, planReadAdapter.getItem(position).getBookId(), planReadAdapter.getItem(position).getChapterId())) {
                if(selectIds.contains(body.getId())){
                    bodies.add(body);
                }
            }
            ScriptureCopyTemplate scriptureCopyTemplate=null;
            try{
                scriptureCopyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            cmb.setText(ScriptureCopyUtil.renderByMore(bodies, selectIds,bibleReadDao.getBibleAllName(bibleId),bibleReadDao.getBibleName(bibleId), scriptureCopyTemplate));
            showTipsId(R.string.copy_success);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("event_verse_copy");
            clearChoose();

        } else if (viewId == R.id.bible_search) {// 进入搜索
            showSearch();
        } else if (viewId == R.id.bible_recite) { //进入背诵

            // Builds a one-row plan from the selected verses for the recite screen. Selections
            // whose text is empty or just "-" are ignored.
            PlanReadDto planReadDto =new PlanReadDto();
            ArrayList<Integer> verses = new ArrayList<>();

            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                verses.add(Integer.parseInt(s.split("_")[1]));
                selected = selected + selectList.get(s) ;
            }
            if(TextUtils.isEmpty(selected) || ("-").equals(selected)) return;

            if(position==-1) return;
            planReadDto.setBookId(planReadAdapter.getItem(position).getBookId());
            planReadDto.setChapterId(planReadAdapter.getItem(position).getChapterId());
            planReadDto.setVerseIds(verses);
            List<PlanReadDto> datas = new ArrayList<>();
            datas.add(planReadDto);
            // The limit is 5000 characters for Chinese translations and 5000 words by getWord for
            // others.
            if(JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage())) {
                if (selected.length() < 5000) {
                    StartRecitePlanActivity.start(this, gson.toJson(datas), false, bibleId);
                    clearChoose();
                } else {
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            }
            else {
                if (getWord(selected) < 5000) {
                    StartRecitePlanActivity.start(this, gson.toJson(datas), false, bibleId);
                    clearChoose();
                } else {
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            }
        } else if (viewId == R.id.bible_share) {  //进入分享
            // Shares the row of the first selected key, with the verse numbers of every key.
            if(selectList.isEmpty()) return;
            List<String> poss = new ArrayList<>(selectList.keySet());
            PlanReadDto planRead = planReadAdapter.getItem(Integer.parseInt(poss.get(0).split("_")[0]));
            ArrayList<Integer> verseIds = new ArrayList<>();
            for (String s : poss) {
                verseIds.add(Integer.parseInt(s.split("_")[1]));
            }
            clearChoose();
            HomeShareActivity.start(this,planRead.getBookId(),planRead.getChapterId(),bibleId,verseIds);
        } else if (viewId == R.id.close_choose) { //取消选中
            clearChoose();

        } else if (viewId == R.id.play_text) {
            // With no voice entry there is nothing to play, so only a message is shown.
            if(null==playingData){
                showTipsText("对不起，该计划没有音频");
                return;
            }
            // If playback from another screen is running, the user confirms first; a
            // "plan_to_stop" event is posted before this screen starts playing.
            if(hasPlayOut){
                DialogHelper.showEasyDialog(this, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //先退出当前的音频播放
                        hasPlayOut = false;
                        //先暂停退出的音频,关闭界面，关闭音频
                        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                        //播放读经计划
                        readPlan();
                        clearChoose();
                    }
                });
            }else{
                readPlan();
                clearChoose();

            }
        } else if (viewId == R.id.plan_info_close) {  //隐藏播放信息
            planReadInfo.setVisibility(View.GONE);
        } else if (viewId == R.id.plan_set) { //播放的设置
            // Opening settings pauses the active engine and sets isDialogPause, so closing the
            // popup can resume.
            voiceChangePopupWindows.showVoice(v,Gravity.BOTTOM,0,0,totalHeight);
            isDialogPause = true;
            if(getString(R.string.alto_play).equals(playingData.getAname())){
                mSpeechSynthesizer.pause(cacheId);
            }else {
                StarrySky.with().pauseMusic();
            }
        }
    }


    /**
     * Puts the selected verse texts, one per line in key order, into the search card and shows it,
     * then clears the selection.
     */
    public  void showSearch(){
        String selected="";
        for (String s : selectList.keySet()) {
            selected = selected + selectList.get(s)+"\n";
        }
        searchText.setText(selected);
        searchView.setVisibility(View.VISIBLE);
        clearChoose();
    }


    /**
     * Plays only the selected verses, starting at the first selected key. Text-to-speech builds a
     * bag from the selection; recordings keep the songs of the row whose ids match.
     */
    private void readPlanWord() {

        //首先获取 选中的话，判断是否需要修改
        List<String> selectCache = new ArrayList<>(selectList.keySet());

        if(selectCache.isEmpty() && !selectChoose.isEmpty()){
            selectCache = new ArrayList<>(selectChoose);
            Collections.sort(selectCache);
        }

        String startId ="";
        if(!selectCache.isEmpty() && !TextUtils.isEmpty(selectCache.get(0))){
            // A key "0_5_4" gives the start id "0_5", the row and verse.
            startId = Integer.parseInt(selectCache.get(0).split("_")[0])+"_"+Integer.parseInt(selectCache.get(0).split("_")[1]);
        }

        if(getString(R.string.alto_play).equals(playingData.getAname())) {
            readBag.clear();
            int position =-1;
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                readBag.add(getSpeechSynthesizeBag(selectList.get(s), s));
            }
            if(!isStop){
                mSpeechSynthesizer.stop();
            }
            // With nothing selected there is nothing to read, so the info bar is hidden and
            // playback does not start.
            if(position==-1) {
                planRead.setSelected(false);
                planRead.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                return;
            }
            readingPosition = position;
            // Queue items are ordered by their row segment, the first part of the utterance id.
            Collections.sort(readBag, new Comparator<SpeechSynthesizeBag>() {
                @Override
                public int compare(SpeechSynthesizeBag speechSynthesizeBag1, SpeechSynthesizeBag speechSynthesizeBag2) {
                    int key1 = Integer.parseInt(speechSynthesizeBag1.getUtteranceId().split("_")[0]) ;
                    int key2 = Integer.parseInt(speechSynthesizeBag2.getUtteranceId().split("_")[0]);
                    return key1-key2;
                }
            });
            isSelectRead =true;
            if(!TextUtils.isEmpty(startId)){
                mSpeechSynthesizer.setStartID(startId);
            }else{
                mSpeechSynthesizer.setStartID("");
            }
            playReadBag(readBag);
            clearChoose();
            hasPlayedIn = true;
            readingInfo.setText(String.format("%s %s",  getString(R.string.tts_read) , NumSetUtils.speedText(aiSpeed)));
        }else{
            if(!isStop){
                StarrySky.with().stopMusic();
            }
            List<String> strings = new ArrayList<>();
            int position =0;
            for (String s : selectList.keySet()) {
                position = Integer.parseInt(s.split("_")[0]);
                strings.add(s.split("_")[1]);
            }
            Collections.sort(strings);
            PlanReadDto goalDto = getGoalDto(position);
            List<SongInfo> datas = new ArrayList<>();
            for (SongInfo songInfo : songInfoList) {
                for (String s : strings) {
                    // A song is kept when its id equals "readPosition_verse" for one of the
                    // selected verse numbers.
                    if(songInfo.getSongId().equals(goalDto.getReadPosition()+"_"+s))
                        datas.add(songInfo);
                }
            }
            // Playback starts at the first matching song unless a start id from the selection
            // overrides it. No matching song makes get(0) throw.
            String startRead = datas.get(0).getSongId();
            if(!TextUtils.isEmpty(startId)){
                startRead = startId;
            }

            audioTools.playMusic(datas,startRead);
            audioTools.setSpeedChange(psSpeed);
            if(voiceChangePopupWindows.isLoop()){
                StarrySky.with().setRepeatMode(100,true);
            }else{
                StarrySky.with().setRepeatMode(100,false);
            }
            isSelectRead =true;
            clearChoose();
            hasPlayedIn = true;
            planRead.setSelected(true);
            play_text.setSelected(true);
            planReadInfo.setVisibility(View.VISIBLE);
            isStop = false;
            readingInfo.setText( String.format("%s %s",  playingData.getAnamem() , NumSetUtils.speedText(psSpeed)));
        }
    }

    /**
     * Play and pause for the whole chapter. A playing engine is paused; otherwise a stopped
     * session starts at the first visible row or the selected verse, and a paused one resumes.
     */
    private void readPlan() {
        List<String> selectCache = new ArrayList<>(selectList.keySet());

        if(selectCache.isEmpty() && !selectChoose.isEmpty()){
            selectCache = new ArrayList<>(selectChoose);
            Collections.sort(selectCache);
        }
        String startId ="";
        if(!selectCache.isEmpty()&&!TextUtils.isEmpty(selectCache.get(0))){
            startId = Integer.parseInt(selectCache.get(0).split("_")[0])+"_"+Integer.parseInt(selectCache.get(0).split("_")[1]);
        }


        if(getString(R.string.alto_play).equals(playingData.getAname())) {
            if (play_text.isSelected()) {
                mSpeechSynthesizer.pause(cacheId);
                play_text.setSelected(false);
                planRead.setSelected(false);
                planReadInfo.setVisibility(View.GONE);

                // Clearing readingId and redrawing removes the reading highlight while speech is
                // paused.
                readingId="";
                planReadAdapter.notifyDataSetChanged();
            }else{
                if(!planPlayList.canScrollVertically(1))
                {
                    //当滑到底部的时候
                    if (!isComplete){//判断阅读完成的时候是否完成
                        completeContainer.setVisibility(View.VISIBLE);
                    }else if (!isOver){
                        completeContainer.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));

                        }else{
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
                if(!TextUtils.isEmpty(startId)){
                    mSpeechSynthesizer.setStartID(startId);
                }else{
                    mSpeechSynthesizer.setStartID("");
                }
                // A stopped session reads from the first visible row with a newly built bag. A
                // paused one resumes where it stopped.
                if(isStop){
                    readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    readBag.clear();
                    initSongList();
                    playReadBag(readBag);
                }else{
                    mSpeechSynthesizer.resume();
                    play_text.setSelected(true);
                    planReadInfo.setVisibility(View.VISIBLE);
                    planRead.setSelected(true);
                }
            }
            hasPlayedIn = true;
        }else{
            if(play_text.isSelected()){
                StarrySky.with().pauseMusic();
                play_text.setSelected(false);
                planRead.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                cacheReadId = readingId;
                readingId="";
                planReadAdapter.notifyDataSetChanged();
            }else{
                if(!planPlayList.canScrollVertically(1))
                {
                    //当滑到底部的时候
                    if (!isComplete){//判断阅读完成的时候是否完成
                        completeContainer.setVisibility(View.VISIBLE);
                    }else if (!isOver){
                        completeContainer.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        }else{
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
                // A stopped recording session plays the whole list from the first song, or from
                // the selected verse's id, with the saved loop setting.
                if(isStop){
                    readingPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    String startRead = songInfoList.get(0).getSongId();
                    if(!TextUtils.isEmpty(startId)){
                        startRead = startId;
                    }
                    audioTools.playMusic(songInfoList,startRead);
                    audioTools.setSpeedChange(psSpeed);
                    if(voiceChangePopupWindows.isLoop()){
                        StarrySky.with().setRepeatMode(100,true);
                    }else{
                        StarrySky.with().setRepeatMode(100,false);
                    }
                    planRead.setSelected(true);
                    play_text.setSelected(true);
                    planReadInfo.setVisibility(View.VISIBLE);
                    hasPlayedIn = true;
                    isStop = false;
                    readingInfo.setText( String.format("%s %s",  playingData.getAnamem() , NumSetUtils.speedText(psSpeed)));
                }else{
                    // A paused session replays the current song, or jumps to the selected verse.
                    // The highlight saved in cacheReadId is then restored.
                    if(TextUtils.isEmpty(startId)){
                        StarrySky.with().replayCurrMusic();
                    }else{
                       StarrySky.with().playMusicById(startId);
                    }
                    if(!TextUtils.isEmpty(cacheReadId)){
                        readingId = cacheReadId;
                        planReadAdapter.notifyDataSetChanged();
                        cacheReadId="";
                    }
                    play_text.setSelected(true);
                    planReadInfo.setVisibility(View.VISIBLE);
                    planRead.setSelected(true);
                }
            }
        }
    }

    /*
    体机是否被选中 显示是否高亮
     *@param position *@param verseId
     */
    private void setInSelect(int position, Integer verseId,int verseIndex,String content) {
        // Toggles the verse in selectVerse, then updates selectList. A tap on a different row
        // clears the old row's keys so a selection never spans two rows.
        if(selectVerse.contains(verseId)){
            selectVerse.remove(verseId);
        }else{
            selectVerse.add(verseId);
        }
        if(selectList.isEmpty()){
            selectList.put(position+"_"+verseId+"_"+verseIndex,content);
            selectChoose.add(position+"_"+verseId+"_"+verseIndex);
            planReadAdapter.notifyItemChanged(position);
        }else{
            String oldPosition="";
            for (String s : selectList.keySet()) {
                oldPosition =s;
                break;
            }
            int last =Integer.parseInt( oldPosition.split("_")[0]);
            if(last !=position){
                selectList.clear();
                planReadAdapter.notifyItemChanged(last);
                selectList.put(position+"_"+verseId+"_"+verseIndex,content);
                selectChoose.add(position+"_"+verseId+"_"+verseIndex);
                planReadAdapter.notifyItemChanged(position);
            }else{
                if(selectList.containsKey(position+"_"+verseId+"_"+verseIndex)){
                    selectList.remove(position+"_"+verseId+"_"+verseIndex);
                    selectChoose.remove(position+"_"+verseId+"_"+verseIndex);
                }else{
                    selectList.put(position+"_"+verseId+"_"+verseIndex,content);
                    selectChoose.add(position+"_"+verseId+"_"+verseIndex);
                }
                planReadAdapter.notifyItemChanged(position);
            }
        }
        // The highlight button reads "clear" when the selected verses already have highlights, and
        // "draw" otherwise.
        if (highLightDao.hasData(getGoalDto(position).getBookId(),getGoalDto(position).getChapterId(), selectVerse,bibleId)) {
            bibleMark.setText(getString(R.string.clear));
        } else {
            bibleMark.setText(getString(R.string.book_draw));
        }
    }
    /**
     * A selection shows the toolbar and turns jump_text into "jump to"; no selection hides it and
     * turns it back into "copy".
     */
    public void showReadDoUi() {
        if (!selectList.isEmpty()) {
            planReadDo.setVisibility(View.VISIBLE);
            planReadAdapter.notifyDataSetChanged();
            jump_text.setCompoundDrawables(null, skipDrawable, null, null);
            jump_text.setText(R.string.jump_to);
        } else {
            planReadDo.setVisibility(View.GONE);
            jump_text.setCompoundDrawables(null, copyDrawable, null, null);
            jump_text.setText(R.string.copy);
        }

    }


    /**
     * Follows the verse being played. If the row is off screen the list jumps there first and
     * waits 100 ms for it to be laid out before the finer verse scroll.
     */
    private void scrollToLocal(int position,int cid) {
        Logger.d("scrollTo","p:"+position+",s:"+cid);
        if(TextUtils.isEmpty(readingId)) return;
        if(isMoving) return;
        //那些是不在当前显示的
        //快速移动到当前的位置
        if (linearLayoutManager.findFirstVisibleItemPosition() != position) {
            planPlayList.scrollToPosition(position);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    scrollToPostionn(position,cid);
                }
            }, 100);

        }else{
            scrollToPostionn(position,cid);
        }

    }

    /**
     * Scrolls so the verse sits at the top of the row. It uses the y of the verse view in the
     * item's third child: index 0 when cid is below 2, otherwise cid - 1. Unbound rows are skipped,
     * and any exception is caught.
     */
    private void scrollToPostionn(int position, int cid) {
        //获取当前item布局，
        try{
            if(null != planPlayList && planPlayList.findViewHolderForAdapterPosition(position)!=null
                    &&planPlayList.findViewHolderForAdapterPosition(position).itemView!=null
                    && planPlayList.findViewHolderForAdapterPosition(position).itemView instanceof LinearLayout
                    &&((LinearLayout)planPlayList.findViewHolderForAdapterPosition(position).itemView).getChildAt(2)!=null){
                LinearLayout childAt = (LinearLayout) ((LinearLayout) planPlayList.findViewHolderForAdapterPosition(position).itemView).getChildAt(2);
                int distance = (int) (cid <2?  childAt.getChildAt(0).getY():childAt.getChildAt(cid-1).getY());
                linearLayoutManager.scrollToPositionWithOffset(position,-distance);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Encrypted translations are decoded before the name replacement in changeGodText; plain ones
     * get only the replacement.
     */
    private String getAESText(String text) {
        if (isNc) {
            String decodeText = AESCBC128Util.decode(text);
            return TextChangeUtils.changeGodText(decodeText);
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Shows a tapped word in the dictionary panel. If no dictionary is chosen or its .db file is
     * missing, a dialog leads to resource management instead.
     */
    private void showDragLayoutWords(UnderlineEntity entity) {
        detailFragment.removeAll();
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine()))
                    SearchEngineActivity.start(mContext);
                else
                    ResourceManageActivity.start(mContext, false, 2);
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });

        // The dictionary file is named after the chosen dictionary id under downDictionary.
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A chosen dictionary whose file is missing is cleared from preferences
                        // before resource management opens.
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String dictionaryName;
                try {
                    dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                    dictionaryName = "";
                }
                tv_drag_title.setText(dictionaryName);
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                detailFragment.setSerMessage(entity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        }
    }

    /**
     * Adapter for linked verses in the drag panel. It is replaced every time showDragLayoutBible
     * runs.
     */
    BibleLinkAdapter drag_adapter;

    /**
     * Shows a linked passage in the drag panel. Links inside it open another passage or a
     * dictionary lookup, and the title opens the catalog style chosen in preferences.
     */
    public void showDragLayoutBible(BibleLinkEntity entity) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick=true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.start(baseBibleActivity, PersonPre.getReadingBibleId(),true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(baseBibleActivity, PersonPre.getReadingBibleId(),true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(baseBibleActivity, PersonPre.getReadingBibleId(),true);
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
            public void onBodyClick(BibleReadEntity entity, String content) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity entity, String content) {

            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showDragLayoutBible(entity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity entity) {
                showDragLayoutWords(entity);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // "{{}}" markers are removed and the title is cut to 19 characters plus "...", so a
        // 25-character message shows its first 19.
        String text =entity.getMsg().replace("{{}}","");
        if(text.length()>19){
            text =text.substring(0,19)+"...";
        }
        tv_drag_title.setText(text);
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }


    /**
     * Dark mode uses a fixed light text color; otherwise the user's saved Bible text color.
     */
    private int getTextColor() {
        if(PersonPre.getDark()){
            return getResources().getColor(R.color.low_white);
        }else{
            return PersonPre.getBibleTextColor();
        }
    }

    /**
     * Builds each chapter row: a title plus one TextView per verse, holding styled text with
     * links, selection and reading highlight, and taps that select verses.
     */
    private class PlanReadAdapter extends BGARecyclerViewAdapter<PlanReadDto> {
        /**
         * Made once with the bibleId current when the adapter is created.
         */
        BibleUiTools bibleUiTools = new BibleUiTools(baseBibleActivity, bibleId);
        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, PlanReadDto model) {
            bibleUiTools.setBibleClick(new BibleUiTools.BibleClickListener() {
                @Override
                public void onBodyClick(BibleReadEntity entity, String content) {

                }

                @Override
                public void onBodyLongClick(BibleReadEntity entity, String content) {

                }

                @Override
                public void onLinkClick(BibleLinkEntity entity) {
                    showDragLayoutBible(entity);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity entity) {
                    showDragLayoutWords(entity);
                }
            });
            LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // Side margins are the user's spacing plus 10 dp on each side.
            params.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10);//轻读模式 左右加10
            params.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10);
            params.topMargin = DensityUtil.dip2px(5);

            TextView read_title = viewHolderHelper.getTextView(R.id.read_title);
            View bottom_show =viewHolderHelper.getView(R.id.bottom_show);
            LinearLayout read_main_container =(LinearLayout) viewHolderHelper.getView(R.id.read_main_container);

            read_title.setLayoutParams(params);
            read_main_container.setLayoutParams(params);

            // Easy-read mode uses its own font size. Titles are two sizes larger than verses.
            int bibleTextSize =PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize();

            // The chapter's verses are read from the database on every bind.
            List<BibleReadEntity> bodies = bibleReadDao.getBibleReadChatEntity(bibleId, model.getBookId(), model.getChapterId());

            // Only the last row shows the bottom area.
            if(position ==getData().size()-1){
                bottom_show.setVisibility(View.VISIBLE);
            }else{
                bottom_show.setVisibility(View.GONE);
            }
            read_title.setTextSize(bibleTextSize+2);
            read_title.setTextColor(getTextColor());
            // The title is the book name at index bookId - 1 plus the chapter number.
            read_title.setText(String.format("%s %s",  bookNames.get(model.getBookId()-1),String.valueOf ( model.getChapterId())));

            LinearLayout.LayoutParams params1 =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()),0,0);
            // Verse views from the last bind are removed first, since rows are recycled.
            read_main_container.removeAllViews();
            //只显示计划中的节
            if(model.getVerseIds() !=null && !model.getVerseIds().isEmpty()){
               for (int i=0;i<model.getVerseIds().size();i++){
                   TextView textView = new TextView(mContext);
                   textView.setTextColor(getTextColor());
                   textView.setLayoutParams(params1);
                   textView.setTextSize(bibleTextSize);
                   if(typeface!=null && JudgeUtils.isInLanguage(bibleSumDto.getLanguage())){
                       textView.setTypeface(typeface, isBold ? 1 : 0);
                   }else{
                       textView.setTypeface(isBold?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
                   }
                   textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()),1);
                   int verseId = model.getVerseIds().get(i);
                   // A planned verse number larger than the chapter's verse count ends the bind at
                   // that point, so later planned verses are not added.
                   if (bodies.size()<model.getVerseIds().get(i)) return;
                   BibleReadEntity entity = bodies.get(model.getVerseIds().get(i) - 1);
                   String content = getAESText(entity.getTxt());
                   // The key matches the "row_verse" form of readingId, so the verse being read
                   // gets the highlight.
                   String key = model.getReadPosition()+"_"+verseId;
                   int fi = i;
                   textView.setOnLongClickListener(new View.OnLongClickListener() {
                       @Override
                       public boolean onLongClick(View v) {
                           //是否打开长按搜索
                           if(PersonPre.getPressToSearch()){
                               setInSelect(position, verseId,fi,content);
                               showSearch();
                           }
                           return true;
                       }
                   });
                   List<NewBibleTextEntity> bodybVersions = Tools.getJson2ArrayList(entity.getContent() , new TypeToken<List<NewBibleTextEntity>>() {}.getType());
                   // The highlight flag is true when the verse is selected or is being read.
                   // Tapping toggles the selection and updates the toolbar.
                   SpannableStringBuilder bodyBuilder = bibleUiTools.getTextBuiledr(
                           entity,
                           bodybVersions,
                           false,
                           selectList.containsKey(position+"_"+verseId) || key.equals(readingId),
                           new BibleUiTools.BibleClickListener() {
                       @Override
                       public void onBodyClick(BibleReadEntity entity1, String s) {
                           setInSelect(position, verseId,fi,content);
                           showReadDoUi();
                       }

                       @Override
                       public void onBodyLongClick(BibleReadEntity entity1, String s) {
                           //是否打开长按搜索
                           if(PersonPre.getPressToSearch()){
                               setInSelect(position, verseId,fi,content);
                               showSearch();
                           }
                       }

                       @Override
                       public void onLinkClick(BibleLinkEntity entity) {
                           showDragLayoutBible(entity);
                       }

                       @Override
                       public void onLinkWordsClick(UnderlineEntity entity) {
                           showDragLayoutWords(entity);
                       }
                   });
                   textView.append(bodyBuilder);
                   textView.setMovementMethod(LinkMovementMethod.getInstance());
                   read_main_container.addView(textView);
               }
            }else{
                // With no verse list in the plan the whole chapter is shown, and verse numbers
                // count up from 1 by list index.
                for (int i=0;i<bodies.size();i++){
                    BibleReadEntity entity = bodies.get(i);
                    TextView textView = new TextView(mContext);
                    textView.setTextColor(getTextColor());
                    textView.setLayoutParams(params1);
                    textView.setTextSize(bibleTextSize);
                    if(typeface!=null && JudgeUtils.isInLanguage(bibleSumDto.getLanguage())){
                        textView.setTypeface(typeface, isBold ? 1 : 0);
                    }else{
                        textView.setTypeface(isBold?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
                    }
                    textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()),1);
                    int verseId = i+1;
                    String content = getAESText(entity.getTxt());
                    String key = model.getReadPosition()+"_"+verseId;
                    int fi = i;

                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //是否打开长按搜索
                            if(PersonPre.getPressToSearch()){
                                setInSelect(position, verseId,fi,content);
                                showSearch();
                            }

                            return true;
                        }
                    });
                    List<NewBibleTextEntity> bodybVersions = Tools.getJson2ArrayList(entity.getContent() , new TypeToken<List<NewBibleTextEntity>>() {}.getType());
                    SpannableStringBuilder bodyBuilder = bibleUiTools.getTextBuiledr(
                            entity,
                            bodybVersions,
                            false,
                            selectList.containsKey(position+"_"+verseId)  || key.equals(readingId),
                            new BibleUiTools.BibleClickListener() {
                        @Override
                        public void onBodyClick(BibleReadEntity entity1, String s) {
                            setInSelect(position, verseId,fi,content);
                            showReadDoUi();
                        }

                        @Override
                        public void onBodyLongClick(BibleReadEntity entity1, String s) {
                            //是否打开长按搜索
                            if(PersonPre.getPressToSearch()){
                                setInSelect(position, verseId,fi,content);
                                showSearch();
                            }
                        }

                        @Override
                        public void onLinkClick(BibleLinkEntity entity) {
                            showDragLayoutBible(entity);
                        }

                        @Override
                        public void onLinkWordsClick(UnderlineEntity entity) {
                            showDragLayoutWords(entity);
                        }
                    });
                    textView.append(bodyBuilder);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    read_main_container.addView(textView);
                }
            }

        }
        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }


    }
}
