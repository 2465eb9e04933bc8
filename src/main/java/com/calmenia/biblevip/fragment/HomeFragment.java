/*
 * Home screen of the Bible reader. It holds the views that xUtils injects, the reading position,
 * the data-access objects, the list adapters and an embedded video player. Two one-second loops
 * run beside the UI. handler_voide redraws the clock and battery on the player overlay from
 * percent, which BatteryReceiver keeps up to date. runnable adds to the reading-time counters,
 * rotates the idea avatars and counts down the daily-verse share panel. A configuration change
 * records the new orientation and re-lays out the players, and onCreate caches the host activity
 * before anything else can use it.
 */
package com.calmenia.biblevip.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback{

    /**
     * 电量广播接收，更新电量百分比
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are read as plain ints, so getInt yields 0 for a missing key.
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer arithmetic truncates the result, e.g. level 37 with scale 50 gives 37 * 100
            // / 50 = 74, and level 1 with scale 3 gives 33.
            HomeFragment.this.percent = level * 100 / scale;
        }
    }

    /**
     * json编解码
     */
    private Gson gson;
    /**
     * 主Activity对象
     */
    private MainActivity activity;
    /**
     * 用户
     */
    private UserDto userDto;
    private boolean isSave = false;
    private boolean isMaxSize = false;

    private HighLightDao highLightDao = null;

    private BibleReadDao bibleReadDao = null;

    /**
     * Starts as an empty object rather than null, so code that reads the current position before a
     * real verse is loaded still has an instance to work with.
     */
    private VersesDto positionData = new VersesDto();


    private Map<String,Integer> imageInfoMap = new HashMap<>();

    Map<String,Integer> versionMaps;


    @ViewInject(R.id.contrast_read_do)
    LinearLayout contrastReadDo;

    @ViewInject(R.id.read_do)
    LinearLayout readDo;

    @ViewInject(R.id.view_top)
    View view_top;


    @ViewInject(R.id.all_container)
    FrameLayout allContainer;

    @ViewInject(R.id.top_container)
    LinearLayout topContainer;

    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;

    @ViewInject(R.id.full_container)
    FrameLayout fullContainer;

    @ViewInject(R.id.no_easy_container)
    LinearLayout noEasyContainer;

    @ViewInject(R.id.common_function_container)
    LinearLayout commonFunctionContainer;

    @ViewInject(R.id.layout_body)
    LinearLayout layout_body;

    @ViewInject(R.id.layout_now_bible)
    LinearLayout layout_now_bible;

    @ViewInject(R.id.daily_img)
    ImageView dailyImg;

    @ViewInject(R.id.no_easy_line)
    View noEasyLine;

    @ViewInject(R.id.img_arrow)
    ImageView img_arrow;

    @ViewInject(R.id.idea_avatar_list)
    RecyclerView ideaAvatarList;

    /**
     * 灵想头像适配器
     */
    private IdeaAvatarAdapter ideaAvatarAdapter;

    boolean islistFull;

    private ImageView openVerse;

    private LinearLayout.LayoutParams horParam, verParam;

    /**
     * 扫码分享按钮
     */
    @ViewInject(R.id.qr_show)
    ImageView qrShow;

    @ViewInject(R.id.tv_update)
    TextView tv_update;

    // 圣经名字
    @ViewInject(R.id.bible_name)
    TextView bibleName;

    @ViewInject(R.id.bible_trans_name)
    TextView bibleTransName;

    // 书名
    @ViewInject(R.id.book_name)
    TextView bookName;

    // 章节名
    @ViewInject(R.id.chapter_name)
    TextView chapterName;

    @ViewInject(R.id.chapter_num)
    TextView chapterNum;

    @ViewInject(R.id.need_change_1)
    ImageView needChange1;

    @ViewInject(R.id.need_change_2)
    ImageView needChange2;

    @ViewInject(R.id.need_change_3)
    ImageView needChange3;

    @ViewInject(R.id.need_change_4)
    ImageView needChange4;

    @ViewInject(R.id.need_change_5)
    ImageView needChange5;

    @ViewInject(R.id.need_change_6)
    ImageView needChange6;

    @ViewInject(R.id.need_change_7)
    ImageView needChange7;

    @ViewInject(R.id.bible_text_search)
    TextView bibleTextSearch;

    @ViewInject(R.id.bible_idea)
    TextView bibleIdea;


    @ViewInject(R.id.translate_change)
    TextView translateChange;


    @ViewInject(R.id.bible_note)
    TextView bibleNote;

    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;

    @ViewInject(R.id.idea_text)
    TextView ideaText;

    @ViewInject(R.id.bible_beats)
    TextView bibleBeats;

    @ViewInject(R.id.note_num)
    TextView noteNum;

    @ViewInject(R.id.idea_num)
    TextView ideaNum;

    @ViewInject(R.id.idea_nums)
    TextView ideaNums;

    @ViewInject(R.id.bible_original)
    TextView bibleOriginal;

    @ViewInject(R.id.bible_annotation)
    TextView bibleAnnotation;

    @ViewInject(R.id.normal_set)
    LinearLayout normalSet;

    @ViewInject(R.id.simple_set)
    LinearLayout simpleSet;

    @ViewInject(R.id.translate_bar)
    RelativeLayout translateBar;

    @ViewInject(R.id.ver_show_list)
    LRecyclerView verShow;

    private LRecyclerViewAdapter verRecyclerAdapter;
    private VerticalPageAdapter verticalPageAdapter;
    private RecordAdapter recordAdapter;
    private CatalogChapterAdapter bibleChapterAdapter;

    private List<String> imageNoList;
    private List<VideoInfoDto> videoInfoList;
    private List<String> videoNoList;
    private List<String> verseChoose;
    private TreeMap<Long,List<String>> recordSaveMap;
    /**
     * Gson cannot see generic parameters at runtime because of erasure, so these anonymous
     * TypeToken subclasses capture the full map types for fromJson. sType matches the
     * Long-to-string-list shape of recordSaveMap, and imageType matches imageInfoMap.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    private Type imageType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    private Type changeType = new TypeToken<Map<Integer, Integer>>() {
    }.getType();

    String tvUrl;
    String moreId;
    String moreName;

    // 翻译更改界面
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;

    int windonHeight;
    /**
     * 翻译界面适配器
     */
    private TranslateAdapter translateAdapter;

    /**
     * 翻译列表
     */
    private List<BibleV2ItemDto> transList;

    private LinearLayoutManager linearLayoutManager;

    @ViewInject(R.id.add_new_book)
    ImageView addNewBook;

    private int bookId;
    private int chapterId;
    private int verseId;
    private int cacheY;
    private int textNumLine;
    private String readingName;

    @ViewInject(R.id.share_title)
    TextView shareTitle;
    @ViewInject(R.id.share_content)
    TextView shareContent;
    @ViewInject(R.id.share_close)
    TextView shareClose;

    @ViewInject(R.id.share_to_we_chat)
    ImageView shareToWeChat;
    @ViewInject(R.id.share_to_circle)
    ImageView shareToCircle;
    @ViewInject(R.id.share_to_qq)
    ImageView shareToQQ;

    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;
    @ViewInject(R.id.share_daily_img)
    ImageView shareDailyImg;
    @ViewInject(R.id.share_all_img)
    ScrollView shareAllImg;

    @ViewInject(R.id.card_tick)
    ImageView cardTick;

    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;

    @ViewInject(R.id.draw_card)
    TextView drawCard;
    /**
     * Written only in onConfigurationChanged within the code shown, so it holds the orientation of
     * the most recent change.
     */
    private int ori;
    private BibleBeatsDao bibleBeatsDao;
    private ScrollView outScroll;
    private DailyVerseDto dailyVerseDto;
    private CustomDialogFragment customDialogFragment;
    private AlertDialog dialog;
    private TextView judgeTextView;
    private JudgeUtils judgeUtils;
    Typeface typeface;

    @ViewInject(R.id.home_note)
    LinearLayout homeNote;

    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    SuperPlayerView adpterSuperPlayerView;

    TextView tv_battery;
    TextView tv_time;
    BatteryView view_battery;
    /**
     * Shared between BatteryReceiver, which writes it, and handler_voide, which displays it. It
     * stays 0 until the first battery broadcast arrives.
     */
    int percent;

    private String jumpVerseId = "";
    private List<String> jumpVerseIds = new ArrayList<>();
    private int ideaScrollPosition = -1;
    private int ideaNumPosition = -1;
    private boolean isNeedInvisible = false;
    private boolean isScrollHide = false;

    // 每秒刷新播放器上的时间和电量
    Handler handler_voide = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 0 drives the loop. tv_time, tv_battery and view_battery must be
            // assigned before the first message 0 is sent, or these calls dereference null.
            if (message.what == 0) {
                tv_time.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                tv_battery.setText(percent + "%");
                view_battery.setPower(percent);
                // The handler re-posts itself, giving a self-sustaining one-second refresh that
                // runs until message 0 is removed from the queue.
                handler_voide.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };

    /**
     * Seconds left on the share-panel countdown. runnable decrements it only while canAltoClose is
     * true, and it keeps going below zero after the panel closes.
     */
    private int time = 5;
    private boolean canAltoClose = false;
    private boolean isOn = false;
    private boolean isVerseChange = false;
    private boolean hasScrolled = false;
    private String cacheNoteId = "";
    private int playPostion = -1;
    private String ideaBible = "";
    private List<IdeaAllDto> ideaList = new ArrayList<>();
    /**
     * A Handler built without an explicit looper attaches to the creating thread, so runnable runs
     * on that thread's queue.
     */
    private Handler handler = new Handler();

    // 每秒执行：累计阅读时长、轮换灵想头像、每日金句倒计时关闭
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Total reading time goes to the per-user store when a user ID exists and to the
            // general store otherwise. The daily counter below is incremented in both cases, so
            // each one-second tick adds 1 to two counters.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                PersonalPre.saveReadTime(PersonalPre.getReadTime() + 1L);
            } else {
                PersonPre.saveReadTime(PersonPre.getReadTime() + 1L);
            }
            PersonPre.saveTodayReadTime(PersonPre.getTodayReadTime() + 1L);
            // The share panel is hidden on every tick while the daily-word preference is off,
            // whatever the countdown says.
            if (shareContainer != null && shareContainer.getVisibility() == View.VISIBLE
                    && !PersonPre.getDailyWordShow()) {
                shareContainer.setVisibility(View.GONE);
            }
            // Rotation needs at least two avatars and at least 3000 ms since the last selection.
            // Without the time check the avatar would change on every one-second tick.
            if (ideaAvatarAdapter.getData().size() > 1
                    && System.currentTimeMillis() - ideaAvatarAdapter.getSelectTime() > 3000L) {
                ideaAvatarAdapter.setHasTurn(true);
                if (ideaList.size() > 4) {
                    // The slot four ahead of the selection wraps by subtracting the list size.
                    // With 6 ideas and selection 3, 3 + 4 = 7 exceeds the last index 5, so the
                    // result is 7 - 6 = 1. With selection 1 it stays 5. The wrap only yields a
                    // valid index while the selection is below the list size.
                    int nextIdeaIndex = ideaAvatarAdapter.getSelectPosition() + 4 > ideaList.size() - 1
                            ? ideaAvatarAdapter.getSelectPosition() + 4 - ideaList.size()
                            : ideaAvatarAdapter.getSelectPosition() + 4;
                    // The last adapter slot is overwritten with the idea four ahead, so the
                    // visible row slides forward through the full list one idea at a time.
                    ideaAvatarAdapter.reChangeIdea(ideaAvatarAdapter.getItemCount() - 1,
                            (IdeaAllDto) ideaList.get(nextIdeaIndex));
                    int selectPosition = ideaAvatarAdapter.getSelectPosition();
                    // The selection advances by one and returns to 0 after the last index, e.g.
                    // with 6 ideas, 5 becomes 0.
                    int newSelectPosition = selectPosition != ideaList.size() - 1 ? selectPosition + 1 : 0;
                    ideaAvatarAdapter.setSelectPosition(newSelectPosition);
                } else {
                    // With four or fewer ideas there is nothing further to pull in. The current
                    // last item is written back into its own slot, presumably so the adapter
                    // redraws it, and only the selection moves, wrapping the same way, e.g. with 3
                    // ideas, 2 becomes 0.
                    IdeaAllDto lastItem = (IdeaAllDto) ideaAvatarAdapter.getLastItem();
                    ideaAvatarAdapter.reChangeIdea(ideaAvatarAdapter.getItemCount() - 1, lastItem);
                    int selectPosition = ideaAvatarAdapter.getSelectPosition();
                    if (selectPosition == ideaList.size() - 1) {
                        ideaAvatarAdapter.setSelectPosition(0);
                    } else {
                        ideaAvatarAdapter.setSelectPosition(selectPosition + 1);
                    }
                }
                // The caption always shows the idea now in the adapter's last slot, not the
                // selected one. The timestamp is reset below so that the next rotation waits
                // another 3 s.
                ideaText.setText(((IdeaAllDto) ideaAvatarAdapter.getLastItem()).getContent());
                ideaAvatarAdapter.setSelectTime(System.currentTimeMillis());
            }
            // Starting from 5, the button reads 4s, 3s, 2s and 1s on successive ticks. When time
            // reaches 0 and the panel is still visible, the panel closes and today's date is
            // stored as the date the daily word was shown.
            if (canAltoClose) {
                time--;
                if (time > 0) {
                    // requireActivity throws IllegalStateException when the fragment is not
                    // attached, so this branch depends on the loop running only while attached.
                    requireActivity().runOnUiThread(() -> shareClose.setText(getString(R.string.share_close, time + "s")));
                } else if (shareContainer != null && shareContainer.getVisibility() == View.VISIBLE) {
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareClose.setText(getString(R.string.close));
                            shareContainer.setVisibility(View.GONE);
                            PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
                        }
                    });
                }
            }
            // Re-posting keeps the loop alive indefinitely. It stops only when the callback is
            // removed from handler.
            handler.postDelayed(runnable, 1000L);
        }
    };

    private BatteryReceiver receiver = null;
    /**
     * Object.toString includes the identity hash, so the tag differs between instances of this
     * fragment.
     */
    private String TAG = toString();
    private long clickTime = 0L;
    private boolean startSearch = false;

    SuperPlayerModel topModel = new SuperPlayerModel();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delay below gives the new configuration 100 ms to lay out before verticalPageAdapter
        // recomputes its parameters and the adapter's player is given verParam.
        // verticalPageAdapter must already exist at that point, while adpterSuperPlayerView may be
        // null and is skipped.
        ori = newConfig.orientation;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verticalPageAdapter.initParam();
                if (adpterSuperPlayerView!=null){
                    adpterSuperPlayerView.setLayoutParams(verParam);
                }
            }
        },100);
        // This runs at once, before the delayed block above.
        initVideoLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException if the host is not MainActivity. It runs in
        // onCreate so that activity is set before view setup and the timers use it.
        activity = (MainActivity) getActivity();
    }
}
