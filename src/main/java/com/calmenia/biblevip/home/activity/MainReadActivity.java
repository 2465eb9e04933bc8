/*
 * Hosts the Bible reading screen: a verse list, a side drawer, a compare-translation bar, idea
 * avatars, a dictionary and search panel inside a draggable sheet, and an embedded video player.
 * The static start methods put a start position and an optional verse or verse list into the
 * launch intent. initWidget reads them back, falling back to the saved reading record, then builds
 * the DAOs, lists, player and drag panel in a fixed order. A battery broadcast receiver keeps
 * percent current, and a self-repeating handler copies it and the clock into the full-screen
 * player's views each second. Orientation changes are stored in ori and re-apply the video layout.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.Logger;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    /**
     * Intent extra keys shared by the start methods and initWidget, so both sides must use these
     * same constants.
     */
    private static String startPositionExtra = "extraStartPosition";
    private static String startVerseExtra = "extraStartVerse";
    private static String startVersesExtra = "extraStartVerses";

    /**
     * Holds this activity itself, assigned first thing in initWidget, so anonymous listeners can
     * pass it where a BaseBibleActivity or Context is needed.
     */
    BaseBibleActivity mActivity;
    @ViewInject(R.id.view_top)
    View view_top;
    @ViewInject(R.id.img_change)
    ImageView img_change;

    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(R.id.search_type)
    TextView searchType;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.translate_change_cha)
    TextView translate_change_cha;
    @ViewInject(R.id.activity_back)
    TextView backText;
    @ViewInject(R.id.note_num)
    TextView noteNum;
    @ViewInject(R.id.add_new_book)
    ImageView addNewBook;
    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;
    @ViewInject(R.id.translate_bar)
    LinearLayout translateBar;
    @ViewInject(R.id.slide_left_img)
    ImageView slideLeftImg;
    @ViewInject(R.id.slide_left_text)
    TextView slideLeftText;
    @ViewInject(R.id.slide_left_container)
    FrameLayout slideLeftContainer;
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;
    @ViewInject(R.id.slide_text)
    TextView slideText;
    @ViewInject(R.id.slide_container)
    FrameLayout slideContainer;
    @ViewInject(R.id.translate_change)
    TextView translateChange;
    @ViewInject(R.id.slide_img)
    ImageView slidingImg;
    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;
    @ViewInject(R.id.wd_slide_left_text)
    TextView wdSlidLeftText;
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;
    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;
    @ViewInject(R.id.draw_card)
    TextView drawCard;
    @ViewInject(R.id.card_tick)
    ImageView cardTick;
    @ViewInject(R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(R.id.hide_left)
    View hideLeft;
    @ViewInject(R.id.hide_container)
    LinearLayout hideContainer;
    @ViewInject(R.id.hide_book_name)
    TextView hideBookName;
    @ViewInject(R.id.hide_chapter_name)
    TextView hideChapterName;
    @ViewInject(R.id.hide_right)
    View hideRight;
    @ViewInject(R.id.show_book_name)
    TextView showBookName;
    @ViewInject(R.id.judge_text)
    TextView judgeText;
    @ViewInject(R.id.top_show_bar)
    LinearLayout topShowBar;
    @ViewInject(R.id.read_main_list)
    RecyclerView readMainList;
    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;
    @ViewInject(R.id.idea_avatar_list)
    RecyclerView ideaAvatarList;
    @ViewInject(R.id.idea_num)
    TextView ideaNum;
    @ViewInject(R.id.idea_nums)
    TextView ideaNums;
    @ViewInject(R.id.idea_text)
    TextView ideaText;
    @ViewInject(R.id.home_catalog)
    TextView homeCatalog;
    @ViewInject(R.id.home_note)
    TextView homeNote;
    @ViewInject(R.id.home_voice)
    TextView homeVoice;
    @ViewInject(R.id.home_contrast)
    TextView homeContrast;
    @ViewInject(R.id.home_set)
    TextView homeSet;
    @ViewInject(R.id.home_search)
    TextView homeSearch;
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    /**
     * Only declared here; nothing in this class assigns or reads it.
     */
    SuperPlayerView adpterSuperPlayerView;
    private AlertDialog dialog;
    /**
     * Last orientation from onConfigurationChanged; it stays 0
     * (Configuration.ORIENTATION_UNDEFINED) until the first change, so initVideoLayout takes the
     * initVideoS branch at startup.
     */
    private int ori;
    private ProgressDialog pd;
    DictionaryFragment detailFragment;
    /**
     * Reading position record; initWidget reads its book and chapter ids after all the init calls,
     * so it must be filled by then.
     */
    private VersesDto positionData = new VersesDto();
    private int startPosition = 0, bookId, chapterId, cacheB, cacheC, cacheY;
    private MainReadAdapter mainReadAdapter;
    private HighLightDao highLightDao;
    private BibleBeatsDao bibleBeatsDao;
    private Gson gson;
    private boolean isSave = false;
    /**
     * Gson type token for deserializing the saved reading records as a Long-keyed map of string
     * lists, the shape recordSaveMap holds.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    private TreeMap<Long, List<String>> recordSaveMap;
    private RecordAdapter recordAdapter;
    /**
     * Gson type token for a String-to-Integer map, matching imageInfoMap.
     */
    private Type imageType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    private Map<String, Integer> imageInfoMap = new HashMap<>();
    private List<String> imageNoList = new ArrayList<>();
    private List<VideoInfoDto> videoInfoList = new ArrayList<>();
    private List<String> videoNoList = new ArrayList<>();
    private boolean isNeedInvisible = false;
    private CatalogChapterAdapter bibleChapterAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TranslateAdapter translateAdapter;
    private boolean isDark;
    private String bibleName;
    private int ideaScrollPosition = -1, ideaNumPosition = -1;
    private List<BibleV2ItemDto> transList = new ArrayList<>();
    private CustomDialogFragment customDialogFragment;
    BibleLinkAdapter drag_adapter;
    boolean isDragLayoutClick, islistFull;
    private String cacheNoteId = "";
    private boolean isOn = false;
    private BibleReadDao bibleReadDao;
    /**
     * Verse to jump to; -1 means none was given, which is also the intent default.
     */
    private int startVerse = -1;
    /**
     * Verses from the list-based start overload; left empty when the intent carries no such extra.
     */
    private ArrayList<Integer> startVerses = new ArrayList<>();
    private FrameLayout.LayoutParams layoutParams;
    private AlertDialog voiceDialog;
    private VoiceSetDialogAdapter voiceDialogAdapter;
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private JudgeUtils judgeUtils;
    private boolean isInPictureMode = false;
    ChageBibleDialog chageBibledialog;
    private long clickTime;
    private IdeaAvatarAdapter ideaAvatarAdapter;
    private ImageView openVerse;
    private ScrollView outScroll;
    private UserDto userDto;
    TextView tv_time, tv_battery;
    /**
     * Drives the clock and battery readout in the full-screen player: each what==0 message updates
     * the views and re-posts itself after 1000 ms, so one sendEmptyMessage(0) starts a loop that
     * runs until removeCallbacksAndMessages(null). The views come from FullPlayerListener.show, so
     * the loop must not start before that call.
     */
    Handler handler_voide = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tv_time.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                // percent is written by BatteryReceiver on each battery broadcast; until the first
                // broadcast it reads as 0.
                tv_battery.setText(percent + "%");
                view_battery.setPower(percent);
                handler_voide.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    BatteryView view_battery;
    int percent;
    /**
     * Only created here; no other line in this class reads or writes it.
     */
    SuperPlayerModel topModel = new SuperPlayerModel();
    /**
     * Starts at -1 and is not changed in this class.
     */
    private int playPostion = -1;
    private BatteryReceiver receiver = null;
    private String ideaBible = "";
    private List<IdeaAllDto> ideaList = new ArrayList<>();

    /**
     * Opens the reader at a position without a target verse by passing -1, the same value
     * initWidget treats as no verse.
     */
    public static void start(Activity activity, int position) {
        start(activity, position, -1);
    }

    /**
     * Launched for a result with request code 1077, so the caller's onActivityResult must check
     * that code to see this screen closing.
     */
    public static void start(Activity activity, int position, int verse) {
        Intent intent = new Intent(activity, MainReadActivity.class);
        intent.putExtra(startPositionExtra, position);
        intent.putExtra(startVerseExtra, verse);
        activity.startActivityForResult(intent, 1077);
    }

    /**
     * Variant that highlights several verses; it sets no single-verse extra, so startVerse falls
     * back to -1 in initWidget.
     */
    public static void start(Activity activity, int position, ArrayList<Integer> verses) {
        Intent intent = new Intent(activity, MainReadActivity.class);
        intent.putExtra(startPositionExtra, position);
        intent.putIntegerArrayListExtra(startVersesExtra, verses);
        activity.startActivityForResult(intent, 1077);
    }

    /**
     * Handles rotation without recreating the activity: any open dialog is dismissed first, then
     * the new orientation goes to the adapter and the video layout.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        ori = configuration.orientation;
        if (mainReadAdapter != null) {
            mainReadAdapter.setOri(ori);
        }
        initVideoLayout();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mActivity = this;
        new FirebaseUtils(mActivity).doLogEvent("page_read");
        // isInPictureInPictureMode exists only from API 24 (N), so older devices keep the false
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            isInPictureMode = this.isInPictureInPictureMode();
        gson = new Gson();
        // Registers for EventBus events; it needs a matching unregister when the activity is
        // destroyed.
        EventBus.getDefault().register(this);
        isDark = PersonPre.getDark();
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();//高亮
        bibleBeatsDao = new BibleBeatsDao();
        judgeUtils = new JudgeUtils(this);
        // A missing extra yields -1, which the next steps replace with the saved reading record
        // (position) or keep as meaning no verse.
        startPosition = getIntent().getIntExtra(startPositionExtra, -1);
        startVerse = getIntent().getIntExtra(startVerseExtra, -1);
        // The list extra is checked for null first because the single-position start overloads
        // never set it.
        if (getIntent().getIntegerArrayListExtra(startVersesExtra) != null)
            startVerses.addAll(getIntent().getIntegerArrayListExtra(startVersesExtra));
        if (startPosition == -1) startPosition = PersonPre.getReadRecord();
        // Bottom-anchored layout params 74 dp tall, built once and kept in a field for later
        // views.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(74));
        layoutParams.gravity = Gravity.BOTTOM;
        initDrawer();//抽屉
        initImageText();//插图
        initVoiceData();//语音
        initList();
        initVideoData();
        getNoImgChapter();
        initTopTranslate();//初始化对照版本适配器
        setInTransData();
        bibleTransName.setText(bibleReadDao.getBibleName(PersonPre.getReadingBibleId()));
        initStartIdea();//初始化idea
        initStartCache();//缓存
        // Records the current Bible id, book and chapter read from positionData, with -1 as the
        // last argument; it runs after the cache setup so it stores the position that setup
        // produced.
        saveRecord(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), -1);
        getRecordData();
        initStartShow();
        initIdeaPop();
        judgeTextLineHeight();
        // Both edge shades use the same dark or light drawable so they match the theme read from
        // PersonPre.
        hideLeft.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
        hideRight.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
        searchType.setText(PersonPre.getSearchEngine());
        mSuperPlayerView.setPlayerViewCallback(this);
        mSuperPlayerView.showSeepView(true);
        mSuperPlayerView.showTopView(false);
        mSuperPlayerView.upMoreViewText(mActivity.getString(R.string.more_video));
        initVideoLayout();
        // Full-screen player hooks: show hands over the time and battery views and starts the
        // one-second refresh loop; hide clears every pending message so the loop stops and stale
        // views are not touched.
        mSuperPlayerView.setFullPlayerListener(new FullPlayerListener() {
            @Override
            public void show(TextView tv_time_, TextView tv_battery_, BatteryView view_battery_) {
                tv_time = tv_time_;
                tv_battery = tv_battery_;
                view_battery = view_battery_;
                handler_voide.sendEmptyMessage(0);
            }

            @Override
            public void hide() {
                handler_voide.removeCallbacksAndMessages(null);
            }
        });
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is normally called right
        // after registering and percent is set before full screen opens.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        receiver = new BatteryReceiver();
        registerReceiver(receiver, filter);
        initDragLayout();
    }

    /**
     * Sets up the bottom sheet holding DictionaryFragment: its background, sizing while dragging,
     * the title and label toggle, back navigation, and closing.
     */
    private void initDragLayout() {
        ColorDrawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);
        // Hides the sheet 100 ms after setup instead of at once, so it starts hidden without
        // blocking initLayout from running first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                onDragClose();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int windowHeight) {
                // The sheet body is 30 dp shorter than the window; for example a 2000 px window at
                // density 3 (30 dp = 90 px) gives a 1910 px body.
                int height = windowHeight - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                int windowHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                // Body height follows the drag: with the parent at 2000 px and 30 dp = 90 px, a
                // top of 500 gives 1910 - 500 = 1410 px.
                int h = windowHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windowHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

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
        // Three-way toggle: with the verse list visible it expands the link adapter and hides the
        // button. Otherwise the title and this label swap text, with the search engine name going
        // to whichever side is not showing the previous title, so pressing again restores the
        // earlier view.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else if (detailFragment.isShowWeb()) {
                    String s = tv_drag_show_all.getText().toString();
                    tv_drag_title.setText(s);
                    tv_drag_show_all.setText(PersonPre.getSearchEngine());
                    detailFragment.showPrevious();
                } else {
                    String s = tv_drag_title.getText().toString();
                    tv_drag_show_all.setText(s);
                    tv_drag_title.setText(PersonPre.getSearchEngine());
                    img_drag_back.setVisibility(View.GONE);
                    detailFragment.showBaidu();
                }
            }
        });
        // The fragment is created after the show-all listener above is set, which is fine because
        // that listener only reads detailFragment when clicked.
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int scrollY) {
                // Codes from the fragment: 2 hides the sheet and clears the fragment, 1 shows the
                // back arrow, and any other value hides it.
                if (scrollY == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (scrollY == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else img_drag_back.setVisibility(View.GONE);
            }

            @Override
            public void onWebBack(boolean isBack) {
                if (isBack) img_drag_back.setVisibility(View.VISIBLE);
                else img_drag_back.setVisibility(View.GONE);
            }
        });
        // Attaches the fragment to layout_fragment once, here; removeAll clears its content rather
        // than removing the fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.layout_fragment, detailFragment);
        fragmentTransaction.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when Tools.isButtonDubleClick500() reports true, so a rapid repeat
                // tap does not step back twice.
                if (Tools.isButtonDubleClick500()) return;
                // Web pages get their own history navigation first; otherwise the fragment returns
                // to its previous view.
                if (detailFragment.isShowWeb()) detailFragment.onWebViewBack();
                else detailFragment.showPrevious();
            }
        });
    }


    private void onDragClose() {
        // Only acts while visible, so repeated close taps or a close on a hidden sheet do nothing.
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            detailFragment.removeAll();
        }
    }

    /**
     * Chooses the landscape or portrait video layout from the stored ori, so it must run after ori
     * is updated.
     */
    private void initVideoLayout() {
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            initVideoH();
        } else {
            initVideoS();
        }
    }

    /**
     * Makes the player fill its parent; when the view has no layout params yet it leaves the view
     * unchanged.
     */
    private void initVideoF() {
        ViewGroup.LayoutParams layoutParams = mSuperPlayerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSuperPlayerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Turns the battery broadcast into a whole-number percent for the full-screen readout.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer math truncates: level 2 with scale 3 gives 200 / 3 = 66, and level 45 with
            // scale 100 gives 45.
            percent = level * 100 / scale;

        }
    }
}
