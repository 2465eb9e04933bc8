/*
 * Shows the reading translation as a swipeable series of screen-sized text pages, with a pull-down
 * gesture to leave, a bottom menu for chapter notes, ideas and check-in cards, chapter pictures
 * and intro videos, and a search bar for selected text. Each chapter's rendered text is measured
 * with StaticLayout and cut into pages, and every page is stored in verseTextList as a key
 * "chapterPosition#startOffset#endOffset" that ReadPageAdapter hands to a ReadModeFragment.
 * initWidget prepares shared state and calls initAllData. initAllData either reuses a page list
 * cached in PersonPre under a settings id, or builds a small window of chapters with initData and
 * starts a background runnable that paginates the whole book. When a page is selected, the
 * listener saves the position, updates the header and menu counts, and widens the window with
 * addVerseDataNext/Pre until the full list arrives.
 */
package com.calmenia.biblevip.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.fragment.ReadModeFragment;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.MyCardActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.view.DragFloatActionButton;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ReadModePopupWindows;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_read_mode)
public class ReadModeActivity extends BaseBibleActivity {

    /**
     * Number of text lines that fit on one page. initAllData sets it from the usable screen height
     * divided by the saved line height, and getLineText closes a page once the measured line count
     * passes it.
     */
    private int max = 1;
    @ViewInject(R.id.read_pager)
    ViewPager readPager;
    @ViewInject(R.id.read_more_data)
    ImageView readMoreData;
    @ViewInject(R.id.card_button)
    DragFloatActionButton cardButton;
    @ViewInject(R.id.out_closer)
    SmartRefreshLayout outCloser;
    @ViewInject(R.id.page_chapter)
    TextView pageChapter;
    @ViewInject(R.id.read_last_record)
    TextView readLastRecord;
    @ViewInject(R.id.reading_pic)
    ImageView readingPic;
    @ViewInject(R.id.video_container)
    FrameLayout videoContainer;
    @ViewInject(R.id.intro_video)
    SuperPlayerView introVideo;
    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.search_type)
    TextView searchType;
    /**
     * Built with the reading translation id. getTextSSB uses it to render each stored verse entity
     * into the plain text that gets measured.
     */
    BibleUiTools bibleUiTools;
    /**
     * Set by initVideoLayout to the screen height in portrait and to the screen width in
     * landscape.
     */
    int windonHeight;
    private ReadPageAdapter readPageAdapter;
    private BibleReadDao bibleReadDao;
    /**
     * Cleared whenever the page changes, either by swiping or by turnLeft/turnRight. The public
     * getter and setter let other code read and set it.
     */
    private boolean onChooseMode = false;
    private PopupWindows popupWindows;
    private BibleBeatsDao bibleBeatsDao;
    /**
     * Upper bound of the window of chapter positions paginated so far. initData sets it,
     * addVerseDataNext raises it, and onPageSelected compares it with bigNum to decide whether
     * more chapters must be loaded.
     */
    private int positionMax = 0;
    /**
     * Lower bound of the same window. addVerseDataPre lowers it when the reader nears the start of
     * the loaded chapters.
     */
    private int positionMin = 0;
    /**
     * Count of chapter positions to paginate, set in initAllData. Both background runnables loop
     * from 0 up to this value.
     */
    private int bigNum = 0;
    /**
     * Maps "key_<book>_<chapter>" to the number of extra images for that chapter. It is read from
     * PersonPre in initWidget and used by showPhoto to build the URL list.
     */
    private Map<String, Integer> imageInfoMap = new HashMap<>();
    private Gson gson;
    /**
     * Becomes true once verseTextList holds every page of the book, either from the cache or from
     * a finished runnable. It stops incremental loading, and the jump to the last reading record
     * waits for it.
     */
    private boolean hasGetAll = false;
    private HighLightDao highLightDao;
    private JudgeUtils judgeUtils;
    private String TAG = toString();
    private ReadModePopupWindows maxPopupWindows;
    private ImageView chapterImg;
    /**
     * Orientation from the last configuration change. initVideoLayout uses it to choose the player
     * size, and it stays 0 until the first change.
     */
    private int ori;
    private TextView noteNum, ideaNum, dateNum;
    private BibleV2ItemDto bibleItemDto;
    /**
     * Key of the page last selected. onPageSelected compares the new key with it so that
     * onChooseMode is cleared only when the page really changes.
     */
    private String fragmentTag = "";
    /**
     * Set by initNote from the chapter's note count. The note entry in the menu shows a tip
     * instead of opening when it is false.
     */
    private boolean noteCanOpen = true;
    /**
     * Reading history keyed by day stamp, each day holding "translation#bid#cid" entries with the
     * newest first. It is persisted as JSON through PersonPre by saveRecord.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    private boolean isVideoShow = false;
    String moreName, moreId;
    private Typeface typeface = null;
    /**
     * True when chapter positions have to go through changePosition. initHasChange decides it, and
     * it also changes bigNum and the start position in initAllData.
     */
    private boolean isNeedChangePosition = false;
    /**
     * Maps a sequential pager chapter index to the stored chapter position. It is loaded from
     * PersonPre by initHasChange.
     */
    private Map<Integer, Integer> changePosition = new HashMap<>();
    private Type changeType = new TypeToken<Map<Integer, Integer>>() {
    }.getType();
    private Type imageType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    /**
     * Copy template parsed from PersonPre. It stays null if parsing fails and is exposed through
     * getTemplate.
     */
    private ScriptureCopyTemplate template = null;
    /**
     * lrSpace is the horizontal padding in pixels taken off the page width before measuring.
     * screenHeight and screenWidth are refreshed on every configuration change.
     */
    private int lrSpace, screenHeight, screenWidth;
    /**
     * Measures page text with the reading font size and typeface. initWidget must configure it
     * before initAllData, because getLineText builds every StaticLayout with it.
     */
    private TextPaint textPaint; // 设置画笔
    private boolean isLandScape = false;
    /**
     * "bid-cid" keys of chapters that have no picture (imageNoList) or no intro video
     * (videoNoList). They control whether readingPic is shown and whether a tap on it does
     * anything.
     */
    private List<String> imageNoList, videoNoList;

    /**
     * Filled from PersonPre in initPop. The verseTextList declared below holds one
     * "chapter#start#end" key per page and is the single source for the adapter count and for
     * every lookup of the current chapter.
     */
    private List<VideoInfoDto> videoInfoList;
    //全部list
    private List<String> verseTextList;

    /**
     * Make sure each background pagination runnable is not started again while its earlier run is
     * still valid, even though initAllData runs again on every rotation. The portrait flag is
     * cleared when a rotation stops that job, so it can start again.
     */
    private boolean hasStartRun = false, hasStartLand = false;
    private long time;

    /**
     * Remapping is turned on only when intros are hidden and the DAO reports hasSum for the
     * reading translation. If the stored map cannot be parsed, the exception is printed and
     * changePosition keeps its previous (initially empty) contents.
     */
    private void initHasChange() {
        isNeedChangePosition = !PersonPre.getIntroVisible() && bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        try {
            changePosition = new HashMap<>(gson.fromJson(PersonPre.getChangedMap(), changeType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a sequential chapter index into the position the DAO expects. Without remapping it
     * returns the index unchanged; with remapping it expects every index it looks up to be present
     * in changePosition.
     */
    private int changeToNow(int position) {
        return isNeedChangePosition ? changePosition.get(position) : position;
    }


    /**
     * Background job that paginates every chapter for portrait layout. It then swaps the result
     * into verseTextList, caches it, and rebuilds the pager on the UI thread while keeping the
     * reader on the same page.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            List<String> changeTop = new ArrayList<>();
            int realHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            for (int i = 0; i <bigNum; i++) {
                List<VersesDto> data = new ArrayList<>(bibleReadDao.getVerse(PersonPre.getReadingBibleId(), changeToNow(i)));
                String bid = String.valueOf(changeToNow(i));
                List<BibleReadEntity> entityList = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), changeToNow(i));
                try {
                    // One rendered string per verse entity. getLineText then groups these strings
                    // into pages using the current max and textPaint.
                    List<String> textSSBList = getTextSSB(entityList);
                    List<String> splitList = getLineText(textSSBList, entityList.get(0).getCid());
                    // Running character offset inside the chapter. Each page key records where the
                    // page starts and ends in the chapter's joined text.
                    int pageStart = 0;
                    for (int j = 0; j < splitList.size(); j++) {
                        // Example: pages of 120, 95 and 40 characters in chapter 5 give "5#0#120",
                        // "5#120#215" and "5#215#999999". The last page gets a large end value, so
                        // any offset beyond the start of that page falls inside it.
                        int pageEnd = splitList.get(j).length() + pageStart;
                        if (j == splitList.size() - 1) {
                            pageEnd = 999999;
                        }
                        changeTop.add(bid + "#" + pageStart + "#" + pageEnd);
                        pageStart += splitList.get(j).length();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d("error", gson.toJson(entityList));
                }
                // A rotation to landscape stops this job, so no pages measured for the other shape
                // are cached. initAllData starts it again once portrait returns.
                if (isLandScape) {
                    hasStartRun = false;
                    return;
                }
            }
            // The job can outlive the activity once it has started, because removeCallbacks in
            // onDestroy only drops queued work. This check avoids caching and touching views after
            // destruction.
            if (isDestroyed()) {
                return;
            }
            // The list is cached under the current settings id. The next portrait open with
            // identical settings reuses it in initAllData instead of paginating again.
            PersonPre.saveReadModeId(changeToReadId());
            PersonPre.saveReadModeList(gson.toJson(changeTop));
            // If the device rotated to landscape after the loop, the portrait list is still
            // cached, but the pager is not rebuilt from here.
            if (isLandScape) {
                return;
            }
            // Adapter changes must happen on the main thread, so they are posted there from the
            // background task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Captures the key of the page on screen before the list is replaced, so the
                    // reader can be returned to the same page in the new list.
                    String text = verseTextList.isEmpty() ? "" : verseTextList.get(readPager.getCurrentItem());
                    // Set before the swap, so any onPageSelected that runs after this point stops
                    // calling addVerseDataNext/Pre on the list being replaced.
                    hasGetAll = true;
                    verseTextList.clear();
                    verseTextList.addAll(changeTop);
                    readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                    readPager.setAdapter(readPageAdapter);
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            // indexOf returns -1 if the old key is no longer in the new list, and
                            // the exception catch keeps a failed lookup from crashing the
                            // activity.
                            scrollPager(verseTextList.indexOf(text));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };
    /**
     * Landscape counterpart of runnable: same page-key building, but cached under the landscape
     * keys and applied only while in landscape. A chapter whose pagination throws is skipped, as
     * in runnable.
     */
    private Runnable landRunnable = new Runnable() {
        @Override
        public void run() {
            List<String> changeTop = new ArrayList<>();
            int realHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            for (int i = 0; i <bigNum; i++) {
                String bid = String.valueOf(changeToNow(i));
                List<BibleReadEntity> entityList = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), changeToNow(i));
                try {
                    List<String> textSSBList = getTextSSB(entityList);
                    List<String> splitList = getLineText(textSSBList, entityList.get(0).getCid());
                    int pageStart = 0;
                    for (int j = 0; j < splitList.size(); j++) {
                        int pageEnd = splitList.get(j).length() + pageStart;
                        if (j == splitList.size() - 1) {
                            pageEnd = 999999;
                        }
                        changeTop.add(bid + "#" + pageStart + "#" + pageEnd);
                        pageStart += splitList.get(j).length();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d("error", gson.toJson(entityList));
                }
            }
            if (isDestroyed()) {
                return;
            }
            PersonPre.saveLandReadModeId(changeToReadId());
            PersonPre.saveLandReadModeList(gson.toJson(changeTop));
            if (!isLandScape) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = verseTextList.isEmpty() ? "" : verseTextList.get(readPager.getCurrentItem());
                    hasGetAll = true;
                    verseTextList.clear();
                    verseTextList.addAll(changeTop);
                    readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                    readPager.setAdapter(readPageAdapter);
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            scrollPager(verseTextList.indexOf(text));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Re-reads the screen size and orientation, then repeats initAllData and initVideoLayout, so
     * pages are re-cut or re-read from the cache for the new shape and the player is resized.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //初始高度
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        ori = newConfig.orientation;
        // Because max and the cache keys depend on orientation, this picks the landscape or
        // portrait cache, or starts that orientation's runnable if it has not run yet.
        initAllData();
        initVideoLayout();
    }

    /**
     * Initialization order matters here. gson and bibleReadDao must exist before initHasChange.
     * initPop must run before noteNum and dateNum are hidden, because those views live in the
     * popup. textPaint must be configured before initAllData measures pages. initAllData must fill
     * verseTextList before the current page is read.
     */
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        setSwipeBackEnable(false);
        // Timestamp stored at start-up and stored again a few lines below. It is not read anywhere
        // else in this class.
        time = System.currentTimeMillis();
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        judgeUtils = new JudgeUtils(this);
        bibleUiTools = new BibleUiTools(this, PersonPre.getReadingBibleId());
        // Total horizontal padding removed from the page width: twice the saved side spacing plus
        // 30, converted to pixels. Example: a side spacing of 10 gives dip2px(50).
        lrSpace = (DensityUtil.dip2px(PersonPre.getLeftRightSpace() * 2 + 30));
        readMoreData.setImageResource(PersonPre.getDark() ? R.drawable.home_open_dark : R.drawable.home_open_light);
        // May return null. In that case textPaint keeps its default typeface.
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
        try {
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始状态
        isLandScape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;

        //初始高度
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // First-use help dialog. The first listener clears the first-use flag so the dialog is not
        // shown again; the second listener only closes it.
        if (PersonPre.isFirstReadMode()) {
            DialogHelper.showTitleDialog(this, getString(R.string.use_help), getString(R.string.read_mode_helper), getString(R.string.do_not_warn), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveFirstReadMode(false);
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Must run before initAllData, because bigNum, the start position and changeToNow all
        // depend on the remapping state it sets.
        initHasChange();
        imageNoList = new ArrayList<>();
        videoNoList = new ArrayList<>();
        videoInfoList = new ArrayList<>();
        verseTextList = new ArrayList<>();
        bibleBeatsDao = new BibleBeatsDao();
        highLightDao = new HighLightDao();
        textPaint = new TextPaint();
        time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
            imageInfoMap.putAll(gson.fromJson(PersonPre.getImageInfo(), imageType));
        }
        initCloser();
        initPop();
        searchType.setText(PersonPre.getSearchEngine());
        try {
            // Looks up the item for the reading translation so getAESText knows whether its text
            // is encrypted. If no item matches, or the list fails to load, bibleItemDto stays null
            // and text is used as stored.
            List<BibleV2ItemDto> transList = new BibleTranslateDataTools().getTransList();
            for (BibleV2ItemDto itemDto : transList) {
                if (itemDto.getId().equals(PersonPre.getReadingBibleId())) {
                    bibleItemDto = itemDto;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Easy mode uses its own font size. Any change here changes how many characters fit per
        // page, and that is why line spacing and related settings are part of changeToReadId.
        textPaint.setTextSize(DensityUtil.dip2px(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()));
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        // Hides menu entries the user has turned off. The card entry also needs a logged-in user.
        if (!PersonPre.getHomeNoteShow()) {
            noteNum.setVisibility(View.GONE);
        }
        if (!PersonPre.getCardMode() || TextUtils.isEmpty(PersonPre.getUserID())) {
            dateNum.setVisibility(View.GONE);
        }
        if (PersonPre.isReadEasyMode()) {
            readMoreData.setVisibility(View.GONE);
        }
        initAllData();
        // No pages means the translation data could not be paginated. The activity closes right
        // away, and the return keeps the code below from indexing an empty list.
        if (verseTextList.isEmpty()) {
            showTipsText("译本数据出错，请删除该译本后重新加载");
            finish();
            return;
        }
        // The first field of a page key is the chapter position. The DAO resolves it to book name
        // and chapter number for the header.
        VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(readPager.getCurrentItem()).split("#")[0]));
        pageChapter.setText(String.format("%s %s", data.getBn(), getCName(data.getCid())));
        // The last reading record is stored as "translationId%position". The jump link appears
        // only when it differs from the current record and belongs to the translation being read.
        if (!TextUtils.isEmpty(PersonPre.getLastReadModeRecord())) {
            if (!PersonPre.getLastReadModeRecord().equals(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord())) {
                if (PersonPre.getReadingBibleId().equals(PersonPre.getLastReadModeRecord().split("%")[0])) {
                    readLastRecord.setVisibility(View.VISIBLE);
                    VersesDto positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1]));
                    readLastRecord.setText(String.format("%s %s %s", getString(R.string.last_read_to), positionData.getBn(), getCName(positionData.getCid())));
                }
            }
        }
        // Orders day stamps so that newer days come first when iterating the history map.
        recordSaveMap = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return (int) (o2 - o1);
            }
        });
        // Earlier history is merged in from PersonPre. If parsing fails, the map simply starts
        // empty.
        try {
            if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                Map<Long, List<String>> beforeMap = gson.fromJson(PersonPre.getReadRecordList(), sType);
                recordSaveMap.putAll(beforeMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets up the intro video player and its callbacks. Full-screen play switches the player
        // to match-parent after a short delay, and leaving full screen restores system bars and
        // the sized layout.
        introVideo.showSeepView(true);
        introVideo.showTopView(false);
        introVideo.upMoreViewText(getString(R.string.more_video));
        introVideo.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
                // Waits 200 ms before resizing to full screen, giving the player time to finish
                // its own full-screen switch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideoF();
                    }
                }, 200);
            }

            @Override
            public void onStopFullScreenPlay() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFullscreen(true, false);
                    }
                }, 200);
                // Runs at once, while the system-bar change waits 200 ms. The player therefore
                // gets its sized layout back before the bars are restored.
                initVideoLayout();
            }


            @Override
            public void onShareToTv() {
                // Hands the URL of the video now playing to the TV sharing page.
                doShareToTv(introVideo.getmCurrentSuperPlayerModel().url);
            }

            @Override
            public void onClickFloatCloseBtn() {
            }

            @Override
            public void onClickSmallReturnBtn() {
            }

            @Override
            public void onStartFloatWindowPlay() {
            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onPlayEnd() {

            }

            @Override
            public void onError(int i) {
            }

            @Override
            public void onPicInPic() {
            }

            @Override
            public void helpVideoDiscuss() {
            }

            @Override
            public void helpVideoBottomSpeedClick() {
            }

            @Override
            public void helpVideoShare() {
            }

            @Override
            public void onMoreVideo() {
                // moreName and moreId are set when an intro video is started from readingPic. This
                // opens that book's series page.
                SeriesDetailActivity.start(mContext, moreName, moreId, "", 0);
            }
        });
    }

    /**
     * Builds the system UI flags from the two arguments. As coded, the status bar is hidden only
     * when fullscreen is false, and the navigation bar only when hideNavigation is false. Light
     * status-bar icons are requested outside dark mode.
     */
    public void setFullscreen(boolean fullscreen, boolean hideNavigation) {
        int floag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        //状态栏
        if (!PersonPre.getDark()) {
            floag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (!fullscreen) {
            floag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        //导航栏
        if (!hideNavigation) {
            floag |= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        getWindow().getDecorView().setSystemUiVisibility(floag);
        // Makes the bars transparent, so content drawn under them stays visible.
        setNavigationStatusColor(0);
    }

    public void setNavigationStatusColor(int color) {
        // Bar colors take effect only while the window draws its own system bar backgrounds, so
        // this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setNavigationBarColor(color);
        this.getWindow().setStatusBarColor(color);
    }


    /**
     * Opens the Flutter page "shareToTvPage" through FlutterBoost, passing a title and the video
     * URL as route arguments.
     */
    private void doShareToTv(String url) {
        Map<String, Object> context = new HashMap<>();
        context.put("title", getString(R.string.share_to_tv));
        context.put("url", url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(context)
                .build();
        FlutterBoost.instance().open(options);
    }

    /**
     * Fills verseTextList for the current orientation. It reuses the cached list when the settings
     * id matches. Otherwise it paginates a few chapters around the saved position for a fast first
     * screen and starts the full-book job once. It always ends by rebuilding the pager.
     */
    private void initAllData() {
        hasGetAll = false;
        // With remapping on, 66 is subtracted from the chapter count the DAO reports.
        bigNum = bibleReadDao.getChapterNum(PersonPre.getReadingBibleId()) - (isNeedChangePosition ? 66 : 0);
        if (isLandScape) {
            // Lines per page is the usable height divided by the saved line height. Example: 2000
            // px height, 30 dp = 90 px and a bar height of 0, with a line height of 60, gives
            // (2000 - 90) / 60 = 31 lines.
            int realHeight = (int) ((screenHeight - DensityUtil.dip2px(30) - barHeight()) / PersonPre.getPhoneTextHeight());
            max = realHeight;
            // A cached list is valid only if it was built with exactly the same translation, line
            // height, spacing, mode, verse-number and title settings.
            if (!TextUtils.isEmpty(PersonPre.getLandReadModeId()) && PersonPre.getLandReadModeId().equals(changeToReadId())) {
                verseTextList.clear();
                verseTextList.addAll(Arrays.asList(gson.fromJson(PersonPre.getLandReadModeList(), String[].class)));
                // With remapping, pages whose chapter position is in the intro set are dropped
                // from the cached list. Iterating over a copy lets entries be removed from the
                // original safely.
                if (isNeedChangePosition) {
                    for (String data : new ArrayList<>(verseTextList)) {
                        if (PersonPre.getIntroNumSet().contains(data.split("#")[0])) {
                            verseTextList.remove(data);
                        }
                    }
                }
                hasGetAll = true;
            } else {
                // The saved record is a raw chapter position. With remapping, an intro position
                // moves forward by one and the book id is subtracted. Example: record 40 with cid
                // 0 and bid 2 gives 41 - 2 = 39 as the window center.
                int postionRecord = PersonPre.getReadRecord();
                VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), postionRecord);
                verseTextList.clear();
                initData((data.getCid() == 0 && isNeedChangePosition ? postionRecord + 1 : postionRecord) - (isNeedChangePosition ? data.getBid() : 0));
                // initData has already given a usable window. The background job is started only
                // once, and later calls rebuild that window until the job finishes.
                if (!hasStartLand) {
                    x.task().run(landRunnable);
                    hasStartLand = true;
                }
            }
        } else {
            // Portrait uses the same line-capacity formula as landscape, with the portrait cache
            // keys and runnable.
            int realHeight = (int) ((screenHeight - DensityUtil.dip2px(30) - barHeight()) / PersonPre.getPhoneTextHeight());
            max = realHeight;
            if (!TextUtils.isEmpty(PersonPre.getReadModeId()) && PersonPre.getReadModeId().equals(changeToReadId())) {
                verseTextList.clear();
                verseTextList.addAll(Arrays.asList(gson.fromJson(PersonPre.getReadModeList(), String[].class)));
                if (isNeedChangePosition) {
                    for (String data : new ArrayList<>(verseTextList)) {
                        if (PersonPre.getIntroNumSet().contains(data.split("#")[0])) {
                            verseTextList.remove(data);
                        }
                    }
                }
                hasGetAll = true;
            } else {
                int postionRecord = PersonPre.getReadRecord();
                VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), postionRecord);
                verseTextList.clear();
                initData((data.getCid() == 0 && isNeedChangePosition ? postionRecord + 1 : postionRecord) - (isNeedChangePosition ? data.getBid() : 0));
                if (!hasStartRun) {
                    x.task().run(runnable);
                    hasStartRun = true;
                }
            }
        }
        // Runs after either branch, so the pager always reflects the current verseTextList.
        initPager();
    }

    /**
     * Cache key joining every setting that affects how text is cut into pages. Changing any one of
     * them makes the stored page list stale, so it is rebuilt.
     */
    private String changeToReadId() {
        return PersonPre.getReadingBibleId() + "#" + PersonPre.getPhoneTextHeight() + "#" + PersonPre.getLineSpaceSave() + "#" + PersonPre.getReadMode() + "#" + PersonPre.getIsVerseNumShow() + "#" + PersonPre.getShowVerseTitle() + "#" + PersonPre.getLeftRightSpace();
    }

    /**
     * Extra top inset taken off the page height: the notch height or status bar height that
     * UIUtils reports for the device types it checks. It is 0 otherwise.
     */
    private int barHeight() {
        int result = 0;
        if (UIUtils.hasNotchInHuawei(this) && UIUtils.getNotchSize(this) != null && UIUtils.getNotchSize(this).length > 1) {
            result += UIUtils.getNotchSize(this)[1];
        }
        if (UIUtils.hasNotchInOppo(this) && UIUtils.getStatusBarHeight(this) > 0) {
            result += UIUtils.getStatusBarHeight(this);
        }
        return result;
    }


    private void initPop() {
        try {
            // The three lists are parsed in sequence inside one try. A failure in an earlier list
            // leaves the later ones empty.
            imageNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopImageNoList(), String[].class)));
            videoNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopVideoNoList(), String[].class)));
            videoInfoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        maxPopupWindows = new ReadModePopupWindows(this);
        // Picture popup whose chapter_img view is shown or hidden when a chapter image is opened.
        View view = maxPopupWindows.initPopupWindow(R.layout.pop_read_mode_pic);
        chapterImg = view.findViewById(R.id.chapter_img);
        maxPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toMax();
            }
        });
        popupWindows = new PopupWindows(this);
        view = popupWindows.initPopupWindow(R.layout.pop_read_mode);
        // Applies the current skin to the menu popup before its views are looked up.
        SkinManager.getInstance().injectSkin(view);
        noteNum = view.findViewById(R.id.note_num);
        ideaNum = view.findViewById(R.id.idea_num);
        dateNum = view.findViewById(R.id.date_num);
        view.findViewById(R.id.check_all_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全章
                ArrayList<String> list = new ArrayList<>();
                // Opens the full chapter in the search page: the current chapter position followed
                // by "%-1".
                list.add(verseTextList.get(readPager.getCurrentItem()).split("#")[0] + "%-1");
                SearchPageActivity.start(ReadModeActivity.this, PersonPre.getReadingBibleId(), list);
                popupWindows.dismiss();
            }
        });
        noteNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!noteCanOpen) {
                    showTipsText(getString(R.string.this_chapter_has_no_note));
                    return;
                }
                // Resolves the chapter of the page on screen, so the note list opens for the
                // chapter the reader is looking at.
                VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(readPager.getCurrentItem()).split("#")[0]));
                MyNoteActivity.start(ReadModeActivity.this, data.getBid(), data.getCid(), data.getBn());
                popupWindows.dismiss();
            }
        });
        ideaNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(readPager.getCurrentItem()).split("#")[0]));
                IdeaListActivity.start(ReadModeActivity.this, data.getBid(), data.getCid());
                popupWindows.dismiss();
            }
        });
        // Default label. getIdeaNum replaces it with a count when the menu is opened.
        ideaNum.setText(getString(R.string.idea));
        dateNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityClass(MyCardActivity.class);
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindows.dismiss();
            }
        });


    }

    /**
     * Builds the image URL list for a chapter: numbered extra images 1..n from imageInfoMap,
     * followed by the main image. Example: key_1_3 mapped to 2 gives three URLs.
     */
    private void showPhoto(int book, int chapter) {
        String key = "key_" + book + "_" + chapter;
        ArrayList<String> more = new ArrayList<>();
        if (imageInfoMap.containsKey(key)) {
            for (int i = 0; i < imageInfoMap.get(key); i++) {
                more.add(NumSetUtils.getMoreImgUrl(book, chapter, (i + 1)));
            }
        }
        more.add(NumSetUtils.getImgUrl(book, chapter));

        PhotoShowActivity.start(this, more);

    }


    /**
     * Turns the pull-to-refresh layout into a pull-down-to-quit gesture. The header labels are
     * static fields on ClassicsHeader, so these texts also apply to any other ClassicsHeader
     * created afterwards.
     */
    private void initCloser() {
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.quit_read_for_pull);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.quit_read);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.quit_read);
        // The header moves 0.4 px for every pixel the finger drags, so leaving takes a deliberate
        // pull.
        outCloser.setDragRate(.4f);//显示下拉高度/手指真实下拉高度=阻尼效果
        outCloser.setHeaderHeight(80);
        outCloser.setHeaderMaxDragRate(2.5f);
        outCloser.setHeaderTriggerRate(1);
        outCloser.setRefreshHeader(new ClassicsHeader(this).setDrawableArrowSize(0).setEnableLastTime(false).setProgressDrawable(null));
        outCloser.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A completed pull ends the activity instead of refreshing.
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        toMax();
    }

    /**
     * Refreshes the picture button and the menu counts for a chapter. An intro (cid 0) offers the
     * intro video (unselected state), and a normal chapter offers its picture (selected state).
     * onClick reads that selected state to decide which one to open.
     */
    private void initNote(VersesDto data) {
        if (data.getCid() == 0) {
            if (PersonPre.getIntroVideoShow()) {
                if (videoNoList.contains(data.getBid() + "-" + data.getCid())) {
                    readingPic.setVisibility(View.GONE);
                } else {
                    readingPic.setVisibility(View.VISIBLE);
                }
            } else {
                readingPic.setVisibility(View.GONE);
            }
            readingPic.setSelected(false);
        } else {
            if (PersonPre.getChapterImgShow()) {
                if (imageNoList.contains(data.getBid() + "-" + data.getCid())) {
                    readingPic.setVisibility(View.GONE);
                } else {
                    readingPic.setVisibility(View.VISIBLE);
                }
            } else {
                readingPic.setVisibility(View.GONE);
            }
            readingPic.setSelected(true);
        }
        // The note count also decides noteCanOpen, so a chapter without notes shows a tip instead
        // of an empty list.
        int chapterNoteNum = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), data.getBid(), data.getCid(), PersonPre.getUserID());
        if (chapterNoteNum == 0) {
            noteCanOpen = false;
        } else {
            noteCanOpen = true;
        }
        noteNum.setText(chapterNoteNum == 0 ? getString(R.string.note) : String.format("%s(%s)", getString(R.string.note), changeNum(chapterNoteNum)));
        // Counts this chapter's check-ins on any day, not only today.
        int drawCard = cardNum(data.getCid(), data.getBid());
        dateNum.setText(drawCard == 0 ? getString(R.string.draw_card) : String.format("%s(%s)", getString(R.string.draw_card), changeNum(drawCard)));
    }

    /**
     * Fetches the idea count for a chapter asynchronously without a progress dialog. The menu
     * label shows the plain word for 0 and a capped count otherwise.
     */
    private void getIdeaNum(int book, int chapter) {
        UserHttpHelper.getInstace(this).ideaNum(PersonPre.getReadingBibleId(), book, chapter, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object url, CommonResponse dto) {
                if (dto.getData() == 0) {
                    ideaNum.setText(getString(R.string.idea));
                } else {
                    ideaNum.setText(String.format("%s(%s)", getString(R.string.idea), changeNum(dto.getData())));
                }
            }
        });
    }

    /**
     * A cid of 0 is shown as the intro label; other chapters are shown as their number.
     */
    private String getCName(int cid) {
        return cid == 0 ? getString(R.string.introduce) : String.valueOf(cid);
    }


    /**
     * Decrypts verse text only when the translation item is marked as encrypted (getNcrypted() ==
     * 1). Either way the text then goes through TextChangeUtils.changeGodText.
     */
    public String getAESText(String text) {
        if (bibleItemDto != null && bibleItemDto.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Caps counts for labels. Example: 150 becomes "99+" and 42 stays "42".
     */
    private String changeNum(int num) {
        return num > 99 ? "99+" : String.valueOf(num);
    }

    /**
     * Card entries are stored as "bid%cid%day". Matching the "bid%cid%" prefix counts every day's
     * card for this chapter.
     */
    private int cardNum(int cid, int bid) {
        int num = 0;
        for (String card : PersonalPre.getBibleCardList()) {
            if (card.startsWith(bid + "%" + cid + "%")) {
                num++;
            }
        }
        return num;
    }

    /**
     * The card button appears only on the last page of a chapter: the last page overall, or a page
     * whose next key has a different chapter. Example: for "5#0#120", "5#120#999999", "6#0#80",
     * only position 1 shows it.
     */
    private void setButtonVisible(int position) {
        if (TextUtils.isEmpty(PersonPre.getUserID()) || !PersonPre.getCardMode() || PersonPre.isReadEasyMode()) {
            cardButton.setVisibility(View.GONE);
        } else {
            if (position == verseTextList.size() - 1) {
                cardButton.setVisibility(View.VISIBLE);
            } else if (!verseTextList.get(position).split("#")[0].equals(verseTextList.get(position + 1).split("#")[0])) {
                cardButton.setVisibility(View.VISIBLE);
            } else {
                cardButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the chapter to the front of today's history list, removing an earlier copy of it, then
     * saves the whole map. Each chapter therefore appears at most once per day.
     */
    private void saveRecord(String id, int bid, int cid) {
        List<String> oneList = null;
        if(!recordSaveMap.isEmpty() && recordSaveMap.containsKey(DateStampUtils.dayTime())){
            oneList = recordSaveMap.get(DateStampUtils.dayTime());
        }
        if (oneList == null) {
            oneList = new ArrayList<>();
        }
        if (oneList.contains(id + "#" + bid + "#" + cid)) {
            oneList.remove(id + "#" + bid + "#" + cid);
        }
        oneList.add(0, id + "#" + bid + "#" + cid);
        recordSaveMap.put(DateStampUtils.dayTime(), oneList);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
    }

    /**
     * Rebuilds the adapter and jumps to the first page of the saved chapter. It then sets the
     * header-side controls for that page and registers the page listener.
     */
    private void initPager() {
        if (!PersonPre.getDark()) {
            readPager.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPageAdapter);
        // getPointPosition returns 0 when the saved chapter is not among the loaded pages.
        scrollPager(getPointPosition(PersonPre.getReadRecord()));
        setButtonVisible(readPager.getCurrentItem());
        VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(readPager.getCurrentItem()).split("#")[0]));
        if (data.getCid() == 0) {
            if (PersonPre.getIntroVideoShow()) {
                if (videoNoList.contains(data.getBid() + "-" + data.getCid())) {
                    readingPic.setVisibility(View.GONE);
                } else {
                    readingPic.setVisibility(View.VISIBLE);
                }
            } else {
                readingPic.setVisibility(View.GONE);
            }
            readingPic.setSelected(false);
        } else {
            if (PersonPre.getChapterImgShow()) {
                if (imageNoList.contains(data.getBid() + "-" + data.getCid())) {
                    readingPic.setVisibility(View.GONE);
                } else {
                    readingPic.setVisibility(View.VISIBLE);
                }
            } else {
                readingPic.setVisibility(View.GONE);
            }
            readingPic.setSelected(true);
        }
        // Today's card for this chapter already exists, so the button is hidden even on a
        // chapter's last page.
        if (PersonalPre.getBibleCardList().contains(data.getBid() + "%" + data.getCid() + "%" + DateStampUtils.dayTime())) {
            cardButton.setVisibility(View.GONE);
        }
        if (!verseTextList.isEmpty()) {
            fragmentTag = verseTextList.get(readPager.getCurrentItem());
        }
        readPager.clearOnPageChangeListeners();
        readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any manual page change makes the last-record jump pointless, so it is hidden.
                readLastRecord.setVisibility(View.GONE);
                VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(position).split("#")[0]));
                // Only the chapter position is saved, not the page inside it, so reopening starts
                // at the chapter's first page.
                PersonPre.saveReadRecord(Integer.parseInt(verseTextList.get(position).split("#")[0]));
                pageChapter.setText(String.format("%s %s", data.getBn(), getCName(data.getCid())));
                setButtonVisible(position);
                initNote(data);
                saveRecord(PersonPre.getReadingBibleId(), data.getBid(), data.getCid());
                if (!fragmentTag.equals(verseTextList.get(position))) {
                    fragmentTag = verseTextList.get(position);
                    onChooseMode = false;
                }
                // Lets every live fragment update its selection state for the new page key.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ReadModeFragment) {
                        ((ReadModeFragment) fragment).changeChoose(verseTextList.get(position));
                    }
                }
                // Keeps the last-record link in step with every page change, not only when the
                // activity is destroyed.
                PersonPre.saveLastReadModeRecord(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord());
                if (PersonalPre.getBibleCardList().contains(data.getBid() + "%" + data.getCid() + "%" + DateStampUtils.dayTime())) {
                    cardButton.setVisibility(View.GONE);
                }
                // Incremental loading happens toward each side whose window bound does not yet sit
                // at a book edge, while the full list is still missing. Example: with window
                // 7..12, reaching chapter 11 (greater than 12 - 2) loads the next chapter.
                if (positionMax != bigNum - 1 || positionMin != 0) {
                    if (hasGetAll) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (positionMax != bigNum - 1 && Integer.parseInt(verseTextList.get(position).split("#")[0]) > positionMax - 2) {
                                addVerseDataNext();
                            } else if (positionMin != 0 && Integer.parseInt(verseTextList.get(position).split("#")[0]) < positionMin + 2) {
                                addVerseDataPre();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the portrait page cache so the next open paginates again, then closes with an error
     * tip.
     */
    public void finishAndClear() {
        PersonPre.saveReadModeId("");
        PersonPre.saveReadModeList("");
        showTipsText(getString(R.string.read_data_get_wrong));
        finish();
    }

    /**
     * An index above the page count is clamped to the last page.
     */
    private void scrollPager(int position) {
        if (readPageAdapter.getCount() < position) {
            readPager.setCurrentItem(readPageAdapter.getCount() - 1, false);
        } else {
            readPager.setCurrentItem(position, false);
        }
    }

    private long clickTime = 0;

    /**
     * Handles every tap bound through xUtils. Taps within 500 ms of the previous one are ignored,
     * which stops double-opening activities or double-sending card requests.
     */
    @Event(value = {R.id.quit_read_mode, R.id.page_chapter, R.id.card_button, R.id.reading_pic, R.id.video_container, R.id.read_last_record, R.id.search_bai, R.id.search_dictionary, R.id.close_pop, R.id.search_view_show, R.id.read_more_data, R.id.search_type})
    private void onClick(View view) {
        if (System.currentTimeMillis() - clickTime < 500) {
            return;
        }
        clickTime = System.currentTimeMillis();
        int id = view.getId();
        if (id == R.id.search_type) {
            SearchEngineActivity.start(this);
        } else if (id == R.id.read_more_data) {
            // Refreshes note and card counts locally and starts the idea count request before the
            // menu popup is shown.
            VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(readPager.getCurrentItem()).split("#")[0]));
            initNote(data);
            getIdeaNum(data.getBid(), data.getCid());
            popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.search_view_show) {
            // 搜索栏本身的点击不做处理
        } else if (id == R.id.quit_read_mode) {
            finish();
        } else if (id == R.id.read_last_record) {
            // The recorded chapter may lie outside the loaded window, so the jump waits until
            // every page is known.
            if (!hasGetAll) {
                showTipsText(getString(R.string.date_has_not_already));
                return;
            }
            scrollPager(getPointPosition(Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1])));
            readLastRecord.setVisibility(View.GONE);
        } else if (id == R.id.page_chapter) {
            HomeCatalogClassicActivity.start(this, PersonPre.getReadingBibleId(), false, 3);
        } else if (id == R.id.card_button) {
            // Checks in for the chapter of the page on screen.
            VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(readPager.getCurrentItem()).split("#")[0]));
            drawCard(data.getBid(), data.getCid());
        } else if (id == R.id.reading_pic) {
            VersesDto data = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(verseTextList.get(readPager.getCurrentItem()).split("#")[0]));
            // Selected means a normal chapter, which opens its pictures. Otherwise it is an intro,
            // which opens the video player inside the page.
            if (readingPic.isSelected()) {
                if (imageNoList.contains(data.getBid() + "-" + data.getCid())) {
                    showTipsText(getString(R.string.chapter_has_no_img));
                    return;
                }
                showPhoto(data.getBid(), data.getCid());
                introVideo.setVisibility(View.GONE);
                chapterImg.setVisibility(View.VISIBLE);
            } else {
                if (videoNoList.contains(data.getBid() + "-" + data.getCid())) {
                    return;
                }
                introVideo.setVisibility(View.VISIBLE);
                chapterImg.setVisibility(View.GONE);
                introVideo.resetPlayer();
                // The intro video URL depends only on the book id. The title reuses the header
                // text.
                String introVideoUrl = NumSetUtils.getVideoUrl(data.getBid());
                String title = pageChapter.getText().toString();
                moreName = data.getBn();
                moreId = data.getBid() + "";
                SuperPlayerModel model = new SuperPlayerModel();
                model.title = title;
                model.url = introVideoUrl;
                model.placeholderImage = PersonPre.getDark() ? R.drawable.loading_pictures1_dark : R.drawable.loading_pictures1_light;
                model.playAction = 1;
                introVideo.playWithModel(model);
                introVideo.showOrHideBackBtn(false);
                videoContainer.setVisibility(View.VISIBLE);
                isVideoShow = true;
            }
        } else if (id == R.id.video_container) {
            // Tapping the video area asks for confirmation before it hides the player and resets
            // it.
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_quit_video), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    videoContainer.setVisibility(View.GONE);
                    isVideoShow = false;
                    toMax();
                    introVideo.resetPlayer();
                }
            });
        } else if (id == R.id.search_bai) {
            // Looks up only the selected part of the search bar text, using the URL of the chosen
            // search engine.
            if (searchText.hasSelection()) {
                String searchUrl = TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                PublicWebActivity.start(this, searchUrl, true);
            } else {
                showTipsText(getString(R.string.please_long_press_first));
            }
        } else if (id == R.id.search_dictionary) {
            if (searchText.hasSelection()) {
                try {
                    // If the chosen dictionary has a name, it is searched directly; otherwise the
                    // resource manager opens to obtain a dictionary. Any lookup error is only
                    // printed.
                    if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                        DictionarySearchActivity.start(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    } else {
                        ResourceManageActivity.startDictionary(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showTipsText(getString(R.string.please_long_press_first));
            }
        } else if (id == R.id.close_pop) {
            searchViewShow.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the given text in the search bar. Search actions need a selection inside it.
     */
    public void searchPageText(String content) {
        searchText.setText(content);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the video area is visible, Back asks for confirmation before hiding it, instead of
        // leaving the activity.
        if (videoContainer.getVisibility() == View.VISIBLE) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_quit_video), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    videoContainer.setVisibility(View.GONE);
                    isVideoShow = false;
                    toMax();
                }
            });
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Sends at most one card per chapter per day, keyed by the day stamp and using the user id
     * plus the date as the record id. When the server returns 1, the card is saved locally, a
     * "note" event is posted, and the pager optionally moves to the next page.
     */
    private void drawCard(int bid, int cid) {
        long date = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bid + "%" + cid + "%" + date)) {
            return;
        }
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(date), date, bid, cid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object url, CommonResponse dto) {
                if (dto.getData() == 1) {
                    PersonalPre.addBibleCard(bid + "%" + cid + "%" + date);
                    PersonalPre.saveBibleCardLast(bid + "%" + cid);
                    EventBus.getDefault().post(new MessageEvent("note"));
                    // Advancing is guarded so the pager never moves past its last page.
                    if (PersonPre.getCardToNext()&& readPager.getCurrentItem()<readPageAdapter.getCount()-1) {
                        readPager.setCurrentItem(readPager.getCurrentItem() + 1);
                    }
                    cardButton.setVisibility(View.GONE);
                    showTipsText("打卡成功");
                }
                toMax();
            }

            @Override
            public void onResultFail(Object url, CommonResponse dto) {
                super.onResultFail(url, dto);
                toMax();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                toMax();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Jump from the catalogue to a chosen verse. The text of the verses before it is built to
        // get a character offset, and the page whose start/end range contains that offset is
        // found. If no page matches, the window is rebuilt around that chapter.
        if (requestCode == 1046 && data != null) {
            int postionBook = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
            int postionChapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
            List<Integer> postionVerse = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            // A result without a verse list is ignored.
            if (postionVerse == null || postionVerse.isEmpty()) {
                return;
            }
            int qid = postionVerse.get(0);
            // Fetches the chapter's verses up to one past the chosen index. The final verse is
            // removed below, so only the verses that come before the target remain.
            List<VersesDto> chapterText = bibleReadDao.getChapterText(PersonPre.getReadingBibleId(), String.valueOf(postionBook), String.valueOf(postionChapter), String.valueOf(qid + 1));
            if (chapterText.isEmpty()) {
                return;
            }
            int bookNum = Integer.parseInt(bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), postionBook, postionChapter, (qid + 1)).get(0).getKey_index());
            // Mirrors the intro adjustment in initAllData, so an intro chosen under remapping
            // centers the rebuilt window on the right index.
            if (postionChapter == 0 && isNeedChangePosition) {
                bookNum++;
            }
            int textPositionLength = 0;
            SpannableStringBuilder data2 = null;
            // With a single verse nothing comes before the target. The offset stays 0, so the
            // chapter's first page matches.
            if (chapterText.size() == 1) {
                //全不包含则position为0

            } else {
                chapterText.remove(chapterText.size() - 1);
                if (PersonPre.getReadMode()) {
                    data2 = setPagePaperText(chapterText);
                } else {
                    data2 = setPageListText(chapterText);
                }
                // The preceding text must be built the same way as page text for the offset to
                // fall on the right page. Example: 250 characters before the target, with pages
                // "9#0#120", "9#120#230", "9#230#999999", select the third page.
                textPositionLength = data2.length();
            }
            String key = "";
            for (int i = 0; i < verseTextList.size(); i++) {
                if (chapterText.isEmpty()) {
                    if (verseTextList.get(i).startsWith(bookNum + "#0")) {
                        key = verseTextList.get(i);
                    }
                } else {
                    if (verseTextList.get(i).split("#")[0].equals(String.valueOf(bookNum)) && Integer.parseInt(verseTextList.get(i).split("#")[1]) <= textPositionLength && Integer.parseInt(verseTextList.get(i).split("#")[2]) >= textPositionLength) {
                        key = verseTextList.get(i);
                    }
                }
            }
            if (!TextUtils.isEmpty(key)) {
                scrollPager(verseTextList.indexOf(key));
            } else {
                if (chapterText.isEmpty()) {
                    return;
                }
                // The target chapter was not loaded. The list is replaced with a fresh window
                // centered on it, searched again, and the pager rebuilt.
                verseTextList.clear();
                initData(bookNum - (isNeedChangePosition ? chapterText.get(0).getBid() : 0));
                for (int i = 0; i < verseTextList.size(); i++) {
                    if (chapterText.isEmpty() || chapterText.size() == 1) {
                        if (verseTextList.get(i).startsWith(bookNum + "#0")) {
                            key = verseTextList.get(i);
                        }
                    } else {
                        if (verseTextList.get(i).split("#")[0].equals(String.valueOf(bookNum)) && Integer.parseInt(verseTextList.get(i).split("#")[1]) <= textPositionLength && Integer.parseInt(verseTextList.get(i).split("#")[2]) >= textPositionLength) {
                            key = verseTextList.get(i);
                        }
                    }
                }
                readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                readPager.setAdapter(readPageAdapter);
                scrollPager(verseTextList.indexOf(key));
            }
        }
        // Same page-locating logic for another jump request. Missing verse or chapter values
        // default to 1, and the chapter's key_index from the read entity is used as the chapter
        // position string.
        if (requestCode == 1034) {
            if (data != null) {
                int postionBook = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int postionChapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                List<Integer> postionVerse = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                int qid = 0;
                if (postionVerse != null && !postionVerse.isEmpty()) {
                    qid = postionVerse.get(0);
                }
                qid = qid < 1 ? 1 : qid;
                if (postionChapter < 0) {
                    postionChapter = 1;
                }
                List<VersesDto> chapterText = bibleReadDao.getChapterText(PersonPre.getReadingBibleId(), String.valueOf(postionBook), String.valueOf(postionChapter), String.valueOf(qid + 1));
                List<BibleReadEntity> dataList = bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), postionBook, postionChapter, (qid + 1));
                if (chapterText.isEmpty()) {
                    return;
                }
                String bookNum = dataList.get(0).getKey_index();
                int bid = chapterText.get(0).getBid();
                int textPositionLength = 0;
                SpannableStringBuilder data2 = null;
                if (chapterText.size() == 1) {
                    //全不包含则position为0

                } else {
                    chapterText.remove(chapterText.size() - 1);
                    if (PersonPre.getReadMode()) {
                        data2 = setPagePaperText(chapterText);
                    } else {
                        data2 = setPageListText(chapterText);
                    }
                    textPositionLength = data2.length();
                }
                String key = "";
                for (int i = 0; i < verseTextList.size(); i++) {
                    if (chapterText.isEmpty()) {
                        if (verseTextList.get(i).startsWith(bookNum + "#0")) {
                            key = verseTextList.get(i);
                        }
                    } else {
                        if (verseTextList.get(i).split("#")[0].equals(bookNum) && Integer.parseInt(verseTextList.get(i).split("#")[1]) <= textPositionLength && Integer.parseInt(verseTextList.get(i).split("#")[2]) >= textPositionLength) {
                            key = verseTextList.get(i);
                        }
                    }
                }
                if (!TextUtils.isEmpty(key)) {
                    scrollPager(verseTextList.indexOf(key));
                } else {
                    if (chapterText.isEmpty()) {
                        return;
                    }
                    verseTextList.clear();
                    initData(Integer.parseInt(bookNum));
                    for (int i = 0; i < verseTextList.size(); i++) {
                        if (chapterText.isEmpty() || chapterText.size() == 1) {
                            if (verseTextList.get(i).startsWith(bookNum + "#0")) {
                                key = verseTextList.get(i);
                            }
                        } else {
                            if (verseTextList.get(i).split("#")[0].equals(bookNum) && Integer.parseInt(verseTextList.get(i).split("#")[1]) <= textPositionLength && Integer.parseInt(verseTextList.get(i).split("#")[2]) >= textPositionLength) {
                                key = verseTextList.get(i);
                            }
                        }
                    }
                    readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                    readPager.setAdapter(readPageAdapter);
                    scrollPager(verseTextList.indexOf(key));
                }
            }
        } else if (requestCode == 1044) {
            if (resultCode == 2001) {
                setResult(2022);
                finish();
            }

        } else if (requestCode == 1010) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReadModeFragment) {
                    ((ReadModeFragment) fragment).notifyData();
                }
            }
        } else if (requestCode == 1016) {
            if (resultCode == 2017) {
                if (data != null) {
                    NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                }
            } else if (resultCode == 2018) {
                if (data != null) {
                    NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                }
            } else if (resultCode == 2023) {
                if (data != null) {
                    MyBibleNoteActivity.start(this, data.getStringExtra("note_change_id"));
                }
            }
        }else if(requestCode==1080){
            // The search engine may have changed, so its label is refreshed.
            if (resultCode == 2030) {
                searchType.setText(PersonPre.getSearchEngine());
            }
        }
    }

    /**
     * Saves the last-record link, drops any still-queued pagination jobs and stops the player. A
     * job already running relies on its own isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PersonPre.saveLastReadModeRecord(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord());
        x.task().removeCallbacks(runnable);
        x.task().removeCallbacks(landRunnable);
        introVideo.resetPlayer();
    }

    /**
     * Sizes the intro player for the orientation stored in ori. The landscape player is half the
     * portrait size.
     */
    private void initVideoLayout() {
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            initVideoH();
            windonHeight = DensityUtil.getScreenWidth();
        } else {
            initVideoS();
            windonHeight = DensityUtil.getScreenHeight();
        }
    }

    /**
     * Portrait player: width equals the shorter real screen side, at a 16:9 ratio. Example:
     * 1080x2340 gives 1080x607.
     */
    private void initVideoS() {
        try{
            WindowManager wm = this.getWindow().getWindowManager();
            Point point = new Point();
            //获取实际尺寸（包括状态栏、导航栏）
            wm.getDefaultDisplay().getRealSize(point);
            int width = point.x;
            int height = point.y;
            ViewGroup.LayoutParams playerLayoutParams = introVideo.getLayoutParams();
            if (playerLayoutParams != null) {
                playerLayoutParams.height = Math.min(width, height) * 9 / 16;
                playerLayoutParams.width = Math.min(width, height);
                introVideo.setLayoutParams(playerLayoutParams);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Full-screen play lets the player fill its parent in both directions.
     */
    private void initVideoF() {
        ViewGroup.LayoutParams playerLayoutParams = introVideo.getLayoutParams();
        if (playerLayoutParams != null) {
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            introVideo.setLayoutParams(playerLayoutParams);
        }
    }

    /**
     * Landscape player: half the shorter real screen side, at 16:9. Example: 1080x2340 gives
     * 540x303.
     */
    private void initVideoH() {
        try{
            WindowManager wm = this.getWindow().getWindowManager();
            Point point = new Point();
            //获取实际尺寸（包括状态栏、导航栏）
            wm.getDefaultDisplay().getRealSize(point);
            int width = point.x;
            int height = point.y;
            int realWidth = Math.min(width, height) / 2;
            int realHeight = realWidth * 9 / 16;
            ViewGroup.LayoutParams playerLayoutParams = introVideo.getLayoutParams();
            if (playerLayoutParams != null) {
                playerLayoutParams.height = realHeight;
                playerLayoutParams.width = realWidth;
                introVideo.setLayoutParams(playerLayoutParams);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the paper-mode text of a run of verses for offset calculations. The optional title,
     * links and comment come first; a newline goes before a title unless the builder is empty;
     * then the optional verse number and the content (intro) or text (chapter), each followed by a
     * space.
     */
    private SpannableStringBuilder setPagePaperText(List<VersesDto> data) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (VersesDto verse : data) {
            if (PersonPre.getShowVerseTitle()) {
                if (!TextUtils.isEmpty(verse.getTitle())) {
                    if (!TextUtils.isEmpty(spannableStringBuilder)) {
                        spannableStringBuilder.append("\n");
                    }
                    spannableStringBuilder.append(verse.getTitle());
                    spannableStringBuilder.append("\n");
                }
                if (!TextUtils.isEmpty(verse.getLinks())) {
                    spannableStringBuilder.append(verse.getLinks());
                    spannableStringBuilder.append("\n");
                }
                if (!TextUtils.isEmpty(verse.getComment())) {
                    spannableStringBuilder.append(verse.getComment());
                    spannableStringBuilder.append("\n");
                }
            }
            if (PersonPre.getIsVerseNumShow()) {
                spannableStringBuilder.append(String.valueOf(verse.getId())).append(" ");
            }
            if (verse.getCid() == 0) {
                spannableStringBuilder.append(getAESText(verse.getContent())).append(" ");
            } else {
                spannableStringBuilder.append(getAESText(verse.getText())).append(" ");
            }
        }
        return spannableStringBuilder;
    }

    /**
     * List-mode counterpart of setPagePaperText. It builds the same parts in the same order but
     * adds no newline before a title.
     */
    private SpannableStringBuilder setPageListText(List<VersesDto> data) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (VersesDto verse : data) {
            if (PersonPre.getShowVerseTitle()) {
                if (!TextUtils.isEmpty(verse.getTitle())) {
                    spannableStringBuilder.append(verse.getTitle());
                    spannableStringBuilder.append("\n");
                }
                if (PersonPre.getShowVerseTitle()) {
                    if (!TextUtils.isEmpty(verse.getLinks())) {
                        spannableStringBuilder.append(verse.getLinks());
                        spannableStringBuilder.append("\n");
                    }
                    if (!TextUtils.isEmpty(verse.getComment())) {
                        spannableStringBuilder.append(verse.getComment());
                        spannableStringBuilder.append("\n");
                    }
                }
            }

            if (PersonPre.getIsVerseNumShow()) {
                spannableStringBuilder.append(String.valueOf(verse.getId())).append(" ");
            }


            if (verse.getCid() == 0) {
                spannableStringBuilder.append(getAESText(verse.getContent())).append(" ");
            } else {
                spannableStringBuilder.append(getAESText(verse.getText())).append(" ");
            }
        }
        return spannableStringBuilder;
    }


    /**
     * Moves one page back without animation when not already on the first page. Volume-up calls
     * it.
     */
    public void turnLeft() {
        if (readPager.getCurrentItem() > 0) {
            readPager.setCurrentItem(readPager.getCurrentItem() - 1, false);
            onChooseMode = false;
        }
    }

    /**
     * Moves one page forward without animation when not on the last loaded page. Volume-down calls
     * it.
     */
    public void turnRight() {
        if (readPager.getCurrentItem() < verseTextList.size() - 1) {
            readPager.setCurrentItem(readPager.getCurrentItem() + 1, false);
            onChooseMode = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when that setting is on and no video is visible. Returning
        // true consumes the key, so the volume does not change.
        if (PersonPre.getPagingVolume() && videoContainer.getVisibility() != View.VISIBLE) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    turnRight();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    turnLeft();
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Creates one ReadModeFragment per page key. Because getItemPosition returns POSITION_NONE,
     * every existing fragment is recreated whenever the adapter changes, so fragments never show a
     * stale key after the list is rebuilt.
     */
    private class ReadPageAdapter extends FragmentStatePagerAdapter {

        public ReadPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ReadModeFragment readModeFragment = new ReadModeFragment();
            Bundle bundle = new Bundle();
            // The fragment receives only the page key and rebuilds its text from that.
            bundle.putString("BIBLE_VIPread_mode_text", verseTextList.get(position));
            readModeFragment.setArguments(bundle);
            return readModeFragment;
        }

        @Override
        public int getCount() {
            return verseTextList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Finds a chapter's first page, the key starting with "position#0#". It returns 0 when the
     * chapter is not loaded.
     */
    private int getPointPosition(int postionRecord) {
        int position = 0;
        for (int i = 0; i < verseTextList.size(); i++) {
            if (verseTextList.get(i).startsWith(postionRecord + "#0#")) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Forces every live page fragment to reload its data.
     */
    public void changeAll() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReadModeFragment) {
                ((ReadModeFragment) fragment).notifyData();
            }
        }
    }

    /**
     * Widens the window by one at the far end, appends the new chapter's page keys, and resets the
     * adapter so the count grows.
     */
    private void addVerseDataNext() {
        positionMax++;
        List<BibleReadEntity> bibleReadChatEntity = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), changeToNow(positionMax));
        List<String> splitList = getLineText(getTextSSB(bibleReadChatEntity), bibleReadChatEntity.get(0).getCid());
        int pageStart = 0;
        for (int j = 0; j < splitList.size(); j++) {
            int pageEnd = splitList.get(j).length() + pageStart;
            if (j == splitList.size() - 1) {
                pageEnd = 999999;
            }
            String newIndex = changeToNow(positionMax) + "#" + pageStart + "#" + pageEnd;
            verseTextList.add(newIndex);
            pageStart += splitList.get(j).length();
        }

        readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPageAdapter);
    }

    /**
     * Widens the window by one at the near end and builds that chapter's page keys. The new keys
     * go in front only while the full list has not yet arrived, which avoids duplicates. The
     * reader is kept on the same page by looking up its key again after the insert.
     */
    private void addVerseDataPre() {
        String nowIndex = verseTextList.get(readPager.getCurrentItem());
        positionMin--;
        List<String> changeTop = new ArrayList<>();
        List<BibleReadEntity> bibleReadChatEntity = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), changeToNow(positionMin));
        List<String> splitList = getLineText(getTextSSB(bibleReadChatEntity), bibleReadChatEntity.get(0).getCid());
        int pageStart = 0;
        for (int j = 0; j < splitList.size(); j++) {
            int pageEnd = splitList.get(j).length() + pageStart;
            if (j == splitList.size() - 1) {
                pageEnd = 999999;
            }
            String newIndex = changeToNow(positionMin) + "#" + pageStart + "#" + pageEnd;
            changeTop.add(newIndex);
            pageStart += splitList.get(j).length();
        }
        if (hasGetAll) {
            return;
        }
        verseTextList.addAll(0, changeTop);
        readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPageAdapter);
        scrollPager(verseTextList.indexOf(nowIndex));
    }

    /**
     * Chooses a window of chapter positions around a start index and appends their page keys.
     * Example: 10 gives min 7 and max 12, so chapters 7 to 12 are loaded. Values under 3 give 0 to
     * 5. With bigNum 100, a start of 98 gives 94 to 99.
     */
    private void initData(int postionRecord) {
        if (postionRecord < 3) {
            positionMin = 0;
            positionMax = 5;
        } else {
            if (postionRecord > bigNum - 3) {
                positionMax = bigNum - 1;
                positionMin = bigNum - 6;
            } else {
                positionMin = postionRecord - 3;
                positionMax = postionRecord + 2;
            }
        }
        for (int i = positionMin; i <= positionMax; i++) {
            String bid = String.valueOf(changeToNow(i));
            List<BibleReadEntity> bibleReadChatEntity = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), changeToNow(i));
            List<String> textSSBList = getTextSSB(bibleReadChatEntity);
            List<String> splitList = getLineText(textSSBList, bibleReadChatEntity.get(0).getCid());
            int pageStart = 0;
            for (int j = 0; j < splitList.size(); j++) {
                int pageEnd = splitList.get(j).length() + pageStart;
                if (j == splitList.size() - 1) {
                    pageEnd = 999999;
                }
                String newIndex = bid + "#" + pageStart + "#" + pageEnd;
                verseTextList.add(newIndex);
                pageStart += splitList.get(j).length();
            }
        }
    }

    /**
     * Groups rendered verses into pages. For chapters, verses are added until the measured line
     * count plus explicit newlines exceeds max; that page is then emitted, including the verse
     * that overflowed. Example: with max 20 and running totals of 12, 19 and 23 lines, a page ends
     * after the third verse. Intro text is measured piece by piece and a new page starts when the
     * running total reaches max.
     */
    private List<String> getLineText(List<String> text,String cid) {
        List<String> lineText = new ArrayList<>();
        String onePageText = "";
        if(!"0".equals(cid)){
            for(String data:text){
                onePageText = onePageText+data;

                StaticLayout tempLayout = new StaticLayout(onePageText, textPaint, (screenWidth-lrSpace), Layout.Alignment.ALIGN_NORMAL, 1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
                if(tempLayout.getLineCount()+getAutoLine(onePageText)>max){
                    lineText.add(onePageText);
                    onePageText = "";
                }
            }
        }else{
            String[] szSplit = TextUtils.join("", text).split("\n");
            int tempSum= 0;
            for(String data:szSplit){
                StaticLayout tempLayout = new StaticLayout(data, textPaint, (screenWidth-lrSpace), Layout.Alignment.ALIGN_NORMAL, 1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
                int lineSum = tempLayout.getLineCount();
                tempSum +=lineSum;
                if(tempSum<max){
                    onePageText = onePageText +data + "\n";
                }else {
                    lineText.add(onePageText);
                    tempSum = lineSum;
                    onePageText = data + "\n";
                }
            }
        }
        // Whatever is left after the loop becomes the last page, so a chapter always produces at
        // least one page when it has text.
        if(!TextUtils.isEmpty(onePageText)){
            lineText.add(onePageText);
        }
        Logger.d("test",gson.toJson(lineText));
        return lineText;
    }

    /**
     * Counts explicit line breaks. Example: "a\nb\n" gives 2, which getLineText adds to the layout
     * line count.
     */
    public int getAutoLine(String byAnalysis) {
        Pattern pattern = Pattern.compile("\n");
        Matcher matcher = pattern.matcher(byAnalysis);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Parses each entity's JSON content into text parts and renders them with bibleUiTools into
     * one plain string per verse. These strings are what getLineText measures.
     */
    private List<String> getTextSSB(List<BibleReadEntity> entityList) {
        List<String> textans = new ArrayList<>();
        for (BibleReadEntity data : entityList) {
            List<NewBibleTextEntity> textData = Tools.getJson2ArrayList(data.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            textans.add(bibleUiTools.getTextBuiledr(data, textData, true, false).toString());
        }
        return textans;
    }

    /**
     * Adds up entity content lengths and returns the running total as soon as it passes maxReal.
     * If it never does, maxReal is returned.
     */
    private int getTextMaxSize(List<BibleReadEntity> entityList, int maxText, int maxReal) {
        int real = 0;
        for (BibleReadEntity data : entityList) {
            real = real + data.getContent().length();
            if(maxReal<real){
                return real;
            }
        }
        return maxReal;
    }


    @Override
    protected void onStop() {
        // Pauses the intro video when the activity is no longer visible.
        super.onStop();
        introVideo.onPause();
    }


    private void toMax() {
    }


    public BibleBeatsDao getBibleBeatsDao() {
        return bibleBeatsDao;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    /**
     * Horizontal padding in pixels, the same value subtracted from the width when pages are
     * measured.
     */
    public int getLrSpace() {
        return lrSpace;
    }

    public ScriptureCopyTemplate getTemplate() {
        return template;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Current screen width in pixels, refreshed on rotation.
     */
    public int getW() {
        return screenWidth;
    }

    /**
     * Reports whether the full page list is loaded.
     */
    public boolean isHasGetAll() {
        return hasGetAll;
    }

    public boolean isOnChooseMode() {
        return onChooseMode;
    }

    public void setOnChooseMode(boolean onChooseMode) {
        this.onChooseMode = onChooseMode;
    }
}
