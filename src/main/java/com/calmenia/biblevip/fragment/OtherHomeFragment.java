/*
 * Drives a home screen that shows the daily verse image, "last read" and "last listen" shortcuts,
 * a horizontal function menu, a banner carousel and a panel the user drags up to reveal two
 * function grids. initWidget sets things up in a fixed order: it settles the reading translation,
 * loads the daily verse, merges the stored function list with the current defaults, builds the
 * adapters and then measures the layout so the drag handler knows its limits. The isHide flag,
 * maxNeedHeight and bottomHeight are shared by the drag handler, openMune, closeMune and the
 * rotation handler. onResume refreshes the shortcuts and grids. Activity results become reader
 * positions through the activity's BibleReadDao before MainReadActivity is started.
 */
package com.calmenia.biblevip.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.activity.StartPageSet2Activity;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.home.catalog.BiblePageNumActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.mine.CardShowActivity;
import com.calmenia.biblevip.mine.DownloadShareActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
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
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceFollowDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.FindCarouselDto;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.StartPageSetDto;
import com.calmenia.httplib.dto.VoiceFollowDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.resp.FindCarouselResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

@ContentView(R.layout.fragment_other_home)
public class OtherHomeFragment extends BaseFragment {

    /**
     * Horizontal menu built in initData; it holds the merged function list without its first three
     * entries.
     */
    @ViewInject(R.id.recycle_menu)
    RecyclerView recycle_menu;
    @ViewInject(R.id.pay_notice)
    TextView payNotice;
    @ViewInject(R.id.last_read)
    TextView lastRead;
    @ViewInject(R.id.last_listen)
    TextView lastListen;
    @ViewInject(R.id.f_container)
    LinearLayout fContainer;
    @ViewInject(R.id.daily_back)
    ImageView dailyBack;
    @ViewInject(R.id.read_container)
    LinearLayout readContainer;
    @ViewInject(R.id.second_title)
    LinearLayout secondTitle;

    /**
     * Grid over the whole merged function list (TopFucAdapter); a tap goes through doItemClick
     * with the entry's type.
     */
    @ViewInject(R.id.fast_function)
    GridView fastFunction;
    /**
     * Grid of the user's collected links (GridFunctionListAdapter), filled by setInFunction or
     * setInUnLoginFunction.
     */
    @ViewInject(R.id.function_collect)
    GridView functionCollect;
    /**
     * Both banner pagers get the same adapter and page-change listener in initBanner, and the
     * timer handler moves both to the same page.
     */
    @ViewInject(R.id.bottom_banner)
    ViewPager bottom_banner;
    @ViewInject(R.id.bottom_banner2)
    ViewPager bottom_banner2;
    @ViewInject(R.id.img_bottom_banner)
    ImageView img_bottom_banner;

    @ViewInject(R.id.common_bottom)
    LinearLayout commonBottom;
    /**
     * Drag handle; initMove turns its vertical drags into the panel height and the expanded or
     * collapsed state.
     */
    @ViewInject(R.id.move_bar)
    View moveBar;
    /**
     * Content of the expanded panel; openMune gives it an explicit height and closeMune resets it
     * to wrap content.
     */
    @ViewInject(R.id.up_bottom_container)
    ScrollView upBottomContainer;
    /**
     * Collapsed menu; on rotation its height is set to 130 dp in landscape and 254 dp in portrait,
     * and its measured height sets bottomHeight once after the first layout.
     */
    @ViewInject(R.id.s_menu)
    ScrollView s_menu;
    @ViewInject(R.id.top_margin)
    View topMargin;

    @ViewInject(R.id.out_back)
    FrameLayout outBack;
    @ViewInject(R.id.up_back)
    View upBack;
    /**
     * Together with cacheBible, records which read record and translation id positionData was
     * loaded for, so getPositionData knows when to reload.
     */
    private int cachePosition = -1;
    private String cacheBible = "";
    @ViewInject(R.id.layout_move)
    LinearLayout layout_move;
    @ViewInject(R.id.home_other_icon)
    ImageView homeOtherIcon;
    @ViewInject(R.id.home_other_name)
    TextView homeOtherName;
    @ViewInject(R.id.other_last_read)
    TextView otherLastRead;
    @ViewInject(R.id.other_last_listen)
    TextView otherLastListen;
    /**
     * Probe text that setOnJudgeText fills with three lines in the reading font; doItemClick
     * measures its line spacing before opening read mode.
     */
    @ViewInject(R.id.judge_text)
    TextView judgeText;
    @ViewInject(R.id.bottom_y)
    View bottomY;
    @ViewInject(R.id.view_shu)
    View view_shu;
    @ViewInject(R.id.view_heng)
    View view_heng;

    /**
     * Upper limit in pixels for the dragged panel height: the screen height minus the height of
     * the divider view in use (view_shu in portrait, view_heng in landscape).
     */
    private int maxNeedHeight;
    int lastY;
    private MainActivity activity;
    private int or;
    Typeface typeface;
    private VoiceFollowDao voiceFollowDao;
    private AnnotationListDao annotationListDao;
    private AnnotationDao annotationDao;
    private VersesDto positionData;
    private Gson gson;
    private ProgressDialog pd;
    private VoiceListItemDto loadItem;
    /**
     * Gson type for the Map<Integer, Integer> stored through PersonPre.getChangedMap; a TypeToken
     * is needed because generic types are erased at run time.
     */
    private final Type changeType = new TypeToken<Map<Integer, Integer>>() {
    }.getType();
    /**
     * Time of the last accepted tap, shared by the daily image listener and onClick, so that two
     * taps less than 1500 ms apart count once.
     */
    private long clickTime;
    CommonRecyclerAdapter menuAdapter;
    private TopFucAdapter topFucAdapter;
    private GridFunctionListAdapter gridFunctionListAdapter;
    private int barHeight;
    /**
     * Drag height in pixels at or below which the panel is shown collapsed; first set from the
     * measured menu height, later reset to 110 dp after a rotation.
     */
    private float bottomHeight;
    /**
     * Set when showTopNotice is called with null, so a later call with a PayDto can still show the
     * update text when no payment is needed.
     */
    private boolean hasUpdate = false;
    private int screenHeight;
    /**
     * True while the expanded panel is shown: openMune sets it, closeMune clears it, and the
     * up_back tap reloads it from PersonPre.getOtherHomeHide.
     */
    private boolean isHide = true;
    /**
     * True after a rotation to landscape; it selects the landscape panel margins and the landscape
     * release threshold.
     */
    boolean isHp = false;
    /**
     * Most recent listening record, set by getLastListenData on every resume and read by the
     * listen shortcut, listenNow, playGoalVoice and the translation download.
     */
    private VoiceRecordSaveDto recordSaveDto;
    private PayDto payDto;

    /**
     * Returns the verse data for the saved read record. It loads lazily and reloads whenever the
     * saved record or the reading translation differs from the cached pair. Example: the data was
     * cached at record 120 of one translation; after the reader saves 121, the second check fails
     * and the DAO is queried again.
     */
    public VersesDto getPositionData() {
        if (positionData == null) {
            positionData = activity.getBibleReadDao().getPositionData(PersonPre.getReadingBibleId(),
                    PersonPre.getReadRecord());
            cachePosition = PersonPre.getReadRecord();
            cacheBible = PersonPre.getReadingBibleId();
        }
        if (cachePosition != PersonPre.getReadRecord() || !PersonPre.getReadingBibleId().equals(cacheBible)) {
            positionData = activity.getBibleReadDao().getPositionData(PersonPre.getReadingBibleId(),
                    PersonPre.getReadRecord());
            cachePosition = PersonPre.getReadRecord();
            cacheBible = PersonPre.getReadingBibleId();
        }
        return positionData;
    }

    /**
     * Recomputes sizes after a rotation. While the panel is collapsed the collection grid is
     * refreshed. The divider views and the menu height switch with the orientation, and the daily
     * image is resized and reloaded with that orientation's picture.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //适配手机横竖屏
        int width = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (!isHide) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                setInFunction();
            } else {
                setInUnLoginFunction();
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A height read right after a visibility change may still come from the previous
            // layout pass, so the delayed task below recomputes this value.
            maxNeedHeight = screenHeight - view_heng.getHeight();
            view_heng.setVisibility(View.VISIBLE);
            view_shu.setVisibility(View.GONE);
            isHp = true;
            ViewGroup.LayoutParams layoutParams3 = s_menu.getLayoutParams();
            layoutParams3.height = DensityUtil.dip2px((130));
            s_menu.setLayoutParams(layoutParams3);
        } else {
            isHp = false;
            view_heng.setVisibility(View.GONE);
            view_shu.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams3 = s_menu.getLayoutParams();
            layoutParams3.height = DensityUtil.dip2px((254));
            s_menu.setLayoutParams(layoutParams3);
        }
        // Runs 600 ms later so the views have been laid out in the new orientation before their
        // heights are read; only an expanded panel (isHide true) is resized.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fixed at 130 dp minus 20 dp, which is 110 dp; at a density of 3 that is 330 px,
                // and it replaces the value measured in initWidget.
                bottomHeight = DensityUtil.dip2px(130) - (DensityUtil.dip2px(20));
                if (isHp) {
                    maxNeedHeight = screenHeight - view_heng.getHeight();
                } else {
                    maxNeedHeight = screenHeight - view_shu.getHeight();
                }
                // The expanded panel stops 68 dp (32 + 36) below maxNeedHeight in landscape and 35
                // dp (15 + 20) in portrait. Example: a 2000 px screen, a 100 px view_shu and
                // density 3 give a maxNeedHeight of 1900 and a panel of 1900 − 105 = 1795 px.
                if (isHp) {
                    if (isHide) {
                        ViewGroup.LayoutParams layoutParams1 = upBottomContainer.getLayoutParams();
                        layoutParams1.height = maxNeedHeight - (DensityUtil.dip2px(32 + 36));
                        upBottomContainer.setLayoutParams(layoutParams1);
                    }
                } else {
                    if (isHide) {
                        ViewGroup.LayoutParams layoutParams1 = upBottomContainer.getLayoutParams();
                        layoutParams1.height = maxNeedHeight - (DensityUtil.dip2px(15 + 20));
                        upBottomContainer.setLayoutParams(layoutParams1);
                    }
                }
            }
        }, 600);

        // The daily image is 0.46 × screen width high in landscape, using getFimg, and 1.78 ×
        // width in portrait, using getWdimg; on a 1080 px wide portrait screen that is 1922 px.
        // The image is only reloaded when a daily verse is already known.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.46f));
            dailyBack.setLayoutParams(layoutParams3);
            if (dailyData != null){
                GlideHelper.showWdHomeDailyImg(dailyData.getFimg(), dailyBack, PersonPre.getDark() ? R.drawable.wd_default_home_back_dark : R.drawable.wd_default_home_back_light);
            }

        } else {
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * 1.78f));
            dailyBack.setLayoutParams(layoutParams2);
            if (dailyData != null){
                GlideHelper.showWdHomeDailyImg(dailyData.getWdimg(), dailyBack, PersonPre.getDark() ? R.drawable.wd_default_home_back_dark : R.drawable.wd_default_home_back_light);
            }
        }

    }

    /**
     * 初始化banner
     */
    private void initBottomBanner() {
        // Without a network the default banner is shown at once; otherwise the carousel list is
        // fetched, and an error also falls back to the default banner.
        if (!Tools.isNetworkAvailable(getActivity())){
            initBanner(null);
        }else {
        UserHttpHelper.getInstace(getContext()).getfindCarousel(new BaseHttpCallBack<FindCarouselResponse>(FindCarouselResponse.class,getContext()) {
            @Override
            public void onStarted() {
                // Turns the callback's progress flag off before the base onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }
            @Override
            public void onResultSuccess(Object t, FindCarouselResponse data) {
                Logger.d("test", gson.toJson(data));
                initBanner(data.getData());
            }
            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                initBanner(null);
            }
        });
        }

    }

    /**
     * Builds the carousel list and starts the timer. An item is dropped when the app's version
     * code lies inside its inclusive range from getAoslt to getAosgt. With version code 120, an
     * item covering 100..130 is skipped and one covering 130..200 is kept.
     */
    private void initBanner(List<FindCarouselDto> list) {
        List<FindCarouselDto> sList = new ArrayList<>();
        if (list != null && !list.isEmpty()){
            int versionCode = Tools.getVersionCode(getActivity());
            for (FindCarouselDto data : list) {
                if (versionCode >= data.getAoslt() && versionCode <= data.getAosgt()){
                    continue;
                }else {
                    sList.add(data);
                }
            }
        }
        //如果网络获取为空  显示默认的banner
        if (sList.isEmpty()) {
            // A FindCarouselDto of type 999 marks the built-in banner image, which BannerAdapter
            // shows without a click action.
            FindCarouselDto found = new FindCarouselDto();
            found.setTypes(999);
            sList.add(found);
        }
        PagerAdapter bannerAdapter = getBanner(sList);
        bottom_banner.setAdapter(bannerAdapter);
        bottom_banner2.setAdapter(bannerAdapter);
        ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll callback posts the current page, so the timer continues from a page
                // the user swiped to rather than from its own count.
                handlerImage.sendMessage(Message.obtain(handlerImage, MSG_PAGE_CHANGED, position, 0));

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The idle state schedules the next advance after MSG_DELAY. Dragging posts
                // MSG_KEEP_SILENT, which cancels an advance already queued.
                switch (state) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handlerImage.sendEmptyMessage(MSG_KEEP_SILENT);
                        break;
                }
            }
        };
        bottom_banner.addOnPageChangeListener(changeListener);
        bottom_banner2.addOnPageChangeListener(changeListener);
        // Auto-advance starts only with two or more items, the same case in which BannerAdapter
        // reports an endless page count.
        if (sList.size() > 1) {
            handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
        }
    }

    private PagerAdapter getBanner(List<FindCarouselDto> list) {
        return new BannerAdapter(list);
    }

    //轮播图
    public static final int MSG_UPDATE_IMAGE = 1;
    public static final int MSG_KEEP_SILENT = 2;
    public static final int MSG_BREAK_SILENT = 3;
    public static final int MSG_PAGE_CHANGED = 4;
    /**
     * Interval in milliseconds between automatic banner advances.
     */
    private final long MSG_DELAY = 2000;
    /**
     * Handles the banner timer on the looper of the thread that creates the fragment.
     * MSG_UPDATE_IMAGE moves both pagers one page on and reschedules itself, and MSG_BREAK_SILENT
     * only reschedules. MSG_PAGE_CHANGED copies the page index from arg1, and MSG_KEEP_SILENT drops
     * queued advances.
     */
    Handler handlerImage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:

                    currentItem++;
                    bottom_banner.setCurrentItem(currentItem);
                    bottom_banner2.setCurrentItem(currentItem);
                    // Dropping queued advances before rescheduling keeps a single timer chain
                    // alive, even when the idle state has queued one as well.
                    if (handlerImage.hasMessages(MSG_UPDATE_IMAGE)) {
                        handlerImage.removeMessages(MSG_UPDATE_IMAGE);
                    }
                    handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);

                    break;
                case MSG_KEEP_SILENT:  //停止滚动
                    handlerImage.removeMessages(MSG_UPDATE_IMAGE);
                    break;
                case MSG_BREAK_SILENT:  //开始滚动
                    handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    currentItem = msg.arg1;
                    break;
            }
        }
    };
    /**
     * Virtual page index that only grows; BannerAdapter maps it onto the list with a modulo, so
     * page 8 with 3 items shows item 2.
     */
    private int currentItem = 0;

    /**
     * Order matters here. activity and gson are used by nearly every later call. initStartData
     * settles the reading translation id that initData and setStartPage query. initData creates
     * menuAdapter before initHideGrid's initMuneData calls setList on it.
     */
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (MainActivity) getActivity();
        gson = new Gson();
        voiceFollowDao = new VoiceFollowDao();
        annotationListDao = new AnnotationListDao();
        annotationDao = new AnnotationDao();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Registration is paired with the unregister in onDestroy; Event receives the "recover"
        // and "clear" messages.
        EventBus.getDefault().register(this);
        // When the stored state is expanded, openMune is deferred. It sizes the panel from
        // maxNeedHeight, which only the global-layout listener registered below sets; run inline,
        // it would see 0.
        isHide = PersonPre.getOtherHomeHide();
        if (isHide) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMune();
                }
            }, 500);
        }
        // Logs a "page_home" event through FirebaseUtils each time the widget is set up.
        new FirebaseUtils(activity).doLogEvent("page_home");
        initProgress();
        initStartData();
        showDailyData();
        initCacheChangePosition();


        setStartPage();
        // Debounce example: a tap at 1000 ms is taken, and a tap at 2200 ms is ignored because
        // 1200 < 1500.
        dailyBack.setOnClickListener(v -> {
            if (System.currentTimeMillis() - clickTime < 1500) {
                return;
            }
            clickTime = System.currentTimeMillis();
            HomeShareActivity.start(getContext(), false, dailyData, "3");
        });
        // Returning true consumes the long press, so it does not also fire the click listener
        // above.
        dailyBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        initData();
        initHideGrid();
        // startSearch may be called before the view exists. The flag is consumed here once,
        // opening search with request code 1010, whose result onActivityResult handles.
        if (startSearch) {
            startActivityResult(1010, SearchActivity.class);
            startSearch = false;
        }
        bottomY.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Runs once after the first layout, then removes itself. Example: a 254 dp
                        // menu at density 3 is 762 px, giving a bottomHeight of 702 px; barHeight
                        // and maxNeedHeight come from the same pass.
                        bottomHeight = s_menu.getHeight() - (DensityUtil.dip2px(20));
                        barHeight = (int) (bottomHeight + DensityUtil.dip2px(368) - screenHeight);
                        maxNeedHeight = screenHeight - view_shu.getHeight();
                        bottomY.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        initMove();
        initBottomBanner();
    }

    public void startSearch() {
        startSearch = true;
    }

    private boolean startSearch = false;

    /**
     * Builds the horizontal menu from the function list stored in PersonPre. The first run saves
     * the current defaults. A stored list whose third entry has no string resource, or carries its
     * own name, is replaced by the defaults and saved. Otherwise missing defaults are merged in
     * without saving. initMuneData and setStartPage repeat this merge and must be kept in step
     * with it.
     */
    private void initData() {
        List<StartPageSetDto> dataSave = new ArrayList<>();
        String date = PersonPre.getOtherPageDate();
        if (TextUtils.isEmpty(date)) {
            dataSave = NumSetUtils.homeFuncData(activity);
            PersonPre.saveOtherPageDate(gson.toJson(dataSave));
        } else {
            List<StartPageSetDto> dataPre = (List<StartPageSetDto>) gson.fromJson(date, new TypeToken<List<StartPageSetDto>>() {
            }.getType());
            // nowFunction is the current default set from NumSetUtils.homeFuncData, which is what
            // the stored list is checked and merged against.
            List<StartPageSetDto> nowFunction = NumSetUtils.homeFuncData(activity);
            //老版本的缓存里有首页小功能数据
            if (dataPre.get(2).getNameResId() == 0 || !TextUtils.isEmpty(dataPre.get(2).getName())) {
                Log.d("wu", "老版本的缓存里有首页小功能数据");
                dataSave.addAll(nowFunction);
                PersonPre.saveOtherPageDate(gson.toJson(dataSave));
            } else {
                // Only a size difference triggers the merge. Defaults are matched to stored
                // entries by nameResId, the type −3 entry is never appended, and missing entries
                // go to the end. Stored [a, b, p, c] with defaults [a, b, p, c, d] gives [a, b, p,
                // c, d].
                if (dataPre.size() != nowFunction.size()) {
                    //收集缓存中缺少的功能
                    List<StartPageSetDto> removeDto = new ArrayList<>();
                    for (StartPageSetDto data : nowFunction) {
                        if (data.getType() == -3) {
                            continue;
                        }
                        boolean isHasThis = false;
                        for (StartPageSetDto dataa : dataPre) {
                            if (data.getNameResId() == dataa.getNameResId()) {
                                isHasThis = true;
                            }
                        }
                        if (!isHasThis) {
                            removeDto.add(data);
                        }
                    }
                    // Index 2 is reserved for the page-number entry. If it is saved nowhere, the
                    // default third entry is inserted there and the rest shift right by one.
                    boolean hasPageNumber = false;
                    for (StartPageSetDto saved : dataPre) {
                        if (saved.getNameResId() == R.string.bible_page_number) {
                            hasPageNumber = true;
                        }
                    }
                    if (!hasPageNumber) {
                        dataPre.add(2, nowFunction.get(2));
                    }
                    if (!removeDto.isEmpty()) {
                        dataPre.addAll(removeDto);
                    }
                }
                dataSave.addAll(dataPre);
            }
        }
        // A maximum page number of 0 for the reading translation means it has no page numbers, so
        // every page-number entry is removed before the menu is built.
        int no = new BibleReadDao().getBiblePageNumMax(PersonPre.getReadingBibleId(), 0);
        if (no == 0) {
            List<StartPageSetDto> newData = new ArrayList<>();
            for (StartPageSetDto data : dataSave) {
                if (R.string.bible_page_number != data.getNameResId()) {
                    newData.add(data);
                }
            }
            dataSave.clear();
            dataSave.addAll(newData);
        }
        // The first three entries are left out of the horizontal menu; the featured entry, which
        // setStartPage takes from index 2, is one of them.
        dataSave.remove(0);
        dataSave.remove(0);
        dataSave.remove(0);
        menuAdapter = new CommonRecyclerAdapter<StartPageSetDto>(getContext(), dataSave, R.layout.item_home_menu) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final StartPageSetDto item, int position) {
                // Icons are drawable names formed from getOutIcon plus "_dark" or "_light",
                // resolved at bind time, so a theme change shows on the next rebind.
                String different = PersonPre.getDark() ? "_dark" : "_light";
                holder.setImageResourse(R.id.img_icon, UIUtils.getResId(getActivity(), item.getOutIcon() + different));
                // getPageName fixes the label for known types. Other types use the string
                // resource, or the stored name when nameResId is 0.
                String text = getPageName(item.getType(), item.getNameResId() == 0 ? item.getName() : getString(item.getNameResId()));
                holder.setText(R.id.tv_name, text);
                holder.setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doItemClick(item.getType());
                    }
                });
            }
        };
        recycle_menu.setAdapter(menuAdapter);
        recycle_menu.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * initMuneData fills both adapters, so it needs menuAdapter from initData to exist already.
     */
    private void initHideGrid() {
        gridFunctionListAdapter = new GridFunctionListAdapter();
        topFucAdapter = new TopFucAdapter();
        initMuneData();
        fastFunction.setAdapter(topFucAdapter);
        functionCollect.setAdapter(gridFunctionListAdapter);

        fastFunction.setOnItemClickListener((parent, view, position, id) -> {
            StartPageSetDto dto = topFucAdapter.getmDataList().get(position);
            doItemClick(dto.getType());
        });

        // Collected links open by type: 0 in an in-app web page, 1 as a WeChat mini program, and 2
        // in another app through ACTION_VIEW; other types do nothing.
        functionCollect.setOnItemClickListener((parent, view, position, id) -> {
            String link = gridFunctionListAdapter.getValue(position).getLinks();
            int type = gridFunctionListAdapter.getValue(position).getType();
            switch (type) {
                case 0:
                    MyRecommendDto dtoA = gridFunctionListAdapter.getValue(position);
                    RecommendDto recommendDto = new RecommendDto();
                    recommendDto.setLinks(dtoA.getLinks());
                    recommendDto.setIcon(dtoA.getIcon());
                    recommendDto.setId(dtoA.getId());
                    recommendDto.setName(dtoA.getName());
                    recommendDto.setType(dtoA.getType());
                    // Below API 23, FunctionLowWebActivity is used. Otherwise ZBCache holds the
                    // item last opened on the web screens and which screen shows it (1 means
                    // FunctionWebActivity). The same item brings that screen back without new
                    // data; a different item starts the other screen with it.
                    if (Build.VERSION.SDK_INT < 23) {
                        FunctionLowWebActivity.start(getContext(), recommendDto);
                    } else {
                        if (ZBCache.getRecommendDto() == null) {
                            FunctionWebActivity.start(getContext(), recommendDto);
                        } else if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                            if (ZBCache.getNowWebType() == 1) {
                                startActivityClass(FunctionWebActivity.class);
                            } else {
                                startActivityClass(FunctionOtherWebActivity.class);
                            }
                        } else {
                            if (ZBCache.getNowWebType() == 1) {
                                FunctionOtherWebActivity.start(getContext(), recommendDto);
                            } else {
                                FunctionWebActivity.start(getContext(), recommendDto);
                            }
                        }
                    }
                    break;
                case 1:
                    // The link must hold the mini program id and the path joined by "&":
                    // "abc&pages/index" gives id "abc" and path "pages/index".
                    openLittle(link.split("&")[0], link.split("&")[1]);
                    break;
                case 2:
                    // 创建意图对象;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Opens the function behind a menu type code. Codes −1 and −2 open the catalog in the style
     * saved in PersonPre (0 classic, 1 single-hand, 2 traditional), passing 0 or 1 as the last
     * argument. Code −3 starts the page-number screen through the activity with request 2105,
     * whose result returns through onCommonResult.
     */
    private void doItemClick(int type) {
        switch (type) {
            case -2:
                int style = PersonPre.getHomeCatalogStyle();
                switch (style) {
                    case 0:
                        // Only the classic catalog is preceded by ZBCache.setShowFulu(true).
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), 1);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(getActivity(), PersonPre.getReadingBibleId(), 1);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(getActivity(), PersonPre.getReadingBibleId(), 1);
                        break;
                }
                break;
            case -1:
                int style1 = PersonPre.getHomeCatalogStyle();
                switch (style1) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), 0);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(getActivity(), PersonPre.getReadingBibleId(), 0);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(getActivity(), PersonPre.getReadingBibleId(), 0);
                        break;
                }
                break;
            case -3:
                activity.startActivityResult(BiblePageNumActivity.class, 2105);
                break;
            case 0:
                positionData = activity.getBibleReadDao().getPositionData(PersonPre.getReadingBibleId(),
                        PersonPre.getReadRecord());
                // Without a saved annotation selection (empty or "[]"), the resource manager opens
                // on tab 1. Otherwise annotations open at the book and chapter of the current read
                // record.
                String selectList = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(selectList) || "[]".equals(selectList)) {
                    ResourceManageActivity.start(getContext(), false, 1);
                } else {
                    AnnotationActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), -1);
                }
                break;
            case 1:
                //计算行间距
                if (judgeText.getLayout() != null) {
                    PersonPre.savePhoneTextHeight(judgeText.getLayout().getLineTop(2) -
                            judgeText.getLayout().getLineTop(1));
                } else {
                    PersonPre.savePhoneTextHeight(judgeText.getLineHeight() -
                            judgeText.getPaint().getFontMetricsInt().leading);
                }
                startActivityResult(1030, NReadModeActivity.class);
                break;
            case 2:
                PlanCenterActivity.start(getActivity());
                break;
            case 3:
                // A saved dictionary whose .db file no longer exists under downDictionary is
                // cleared from PersonPre. The resource manager then opens on tab 2, as when no
                // dictionary is saved.
                File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
                if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
                    ResourceManageActivity.start(getActivity(), false, 2);
                } else {
                    if (!file.exists()) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(getActivity(), false, 2);
                    } else {
                        startActivityClass(DictionarySearchActivity.class);
                    }
                }
                break;
            case 4:
                if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    ResourceManageActivity.startOriginal(getContext(), true);
                } else {
                    startActivityClass(OriginalActivity.class);
                }
                break;
            case 5:
                // The card screen needs a user ID; without one the activity's fast login is shown
                // instead.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    activity.showFastLogin();
                } else {
                    CardShowActivity.start(getActivity());
                }
                break;
            case 13:
                startActivityClass(MyNoteActivity.class);
                break;
            case 12:
                BibleStudyGroupActivity.start(getActivity());
                break;
            case 10:
                ReadRecordLabelActivity.start(getActivity(), false);
                // History (10) and labels (11) open the same screen with false or true, and log
                // "page_me_bookmark" with target "2" or "1".
                FirebaseUtils firebaseUtils3 = new FirebaseUtils(activity);
                firebaseUtils3.getBundle().putString("from", "1");
                firebaseUtils3.getBundle().putString("target", "2");
                firebaseUtils3.doLogEvent("page_me_bookmark");
                break;
            case 11:
                ReadRecordLabelActivity.start(getActivity(), true);
                FirebaseUtils firebaseUtils4 = new FirebaseUtils(activity);
                firebaseUtils4.getBundle().putString("from", "1");
                firebaseUtils4.getBundle().putString("target", "1");
                firebaseUtils4.doLogEvent("page_me_bookmark");
                break;
        }
    }

    /**
     * Rebuilds both function grids from the stored list on every resume and after the start-page
     * settings return. It merges like initData but never saves, and null or empty stored data
     * falls back to the defaults. The full list feeds the top grid, index 2 becomes the featured
     * entry, and the list minus its first three entries goes to the horizontal menu.
     */
    private void initMuneData() {
        final List<StartPageSetDto> setDatas = new ArrayList<>();
        String date = PersonPre.getOtherPageDate();
        List<StartPageSetDto> dataPre = (List<StartPageSetDto>) gson.fromJson(date, new TypeToken<List<StartPageSetDto>>() {
        }.getType());
        List<StartPageSetDto> nowFunction = NumSetUtils.homeFuncData(getActivity());
        if (dataPre == null || dataPre.isEmpty() || dataPre.get(2).getNameResId() == 0 || !TextUtils.isEmpty(dataPre.get(2).getName())) {
            setDatas.addAll(nowFunction);
        } else {
            if (dataPre.size() != nowFunction.size()) {

                List<StartPageSetDto> removeDto = new ArrayList<>();
                for (StartPageSetDto data : nowFunction) {
                    if (data.getType() == -3) {
                        continue;
                    }
                    boolean isHasThis = false;
                    for (StartPageSetDto dataa : dataPre) {
                        if (data.getNameResId() == dataa.getNameResId()) {
                            isHasThis = true;
                        }
                    }
                    if (!isHasThis) {
                        removeDto.add(data);
                    }
                }
                boolean hasPageNumber = false;
                for (StartPageSetDto saved : dataPre) {
                    if (saved.getNameResId() == R.string.bible_page_number) {
                        hasPageNumber = true;
                    }
                }
                if (!hasPageNumber) {
                    dataPre.add(2, nowFunction.get(2));
                }
                if (!removeDto.isEmpty()) {
                    dataPre.addAll(removeDto);
                }
            }
            setDatas.addAll(dataPre);
        }
        int no = new BibleReadDao().getBiblePageNumMax(PersonPre.getReadingBibleId(), 0);
        if (no == 0) {

            List<StartPageSetDto> newData = new ArrayList<>();
            for (StartPageSetDto data : setDatas) {
                if (R.string.bible_page_number != data.getNameResId()) {
                    newData.add(data);
                }
            }
            setDatas.clear();
            setDatas.addAll(newData);
        }
        topFucAdapter.setList(setDatas);
        // The featured entry is read after page-number entries are filtered out, so in a
        // translation without page numbers the next entry moves into this slot.
        startPageSetDto = setDatas.get(2);
        int type = startPageSetDto.getType();
        String text = getPageName(type, startPageSetDto.getNameResId() == 0 ? startPageSetDto.getName() : getString(startPageSetDto.getNameResId()));
        homeOtherName.setText(text);
        String different = PersonPre.getDark() ? "_dark" : "_light";
        homeOtherIcon.setImageResource(UIUtils.getResId(getActivity(), startPageSetDto.getOutIcon() + different));

        setDatas.remove(0);
        setDatas.remove(0);
        setDatas.remove(0);
        menuAdapter.setList(setDatas);
    }

    /**
     * Drives the panel from drags on moveBar. While the finger moves, its distance from the bottom
     * of the screen becomes the panel height; on release the panel snaps fully open or closed. The
     * listener returns true for every event, so it receives the whole gesture.
     */
    private void initMove() {
        moveBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // The bar's own y plus the touch offset gives the finger's y in the
                        // parent, and its distance from the screen bottom is the wanted height.
                        // Example: on a 2000 px screen a finger at 1500 gives 500, which with
                        // bottomHeight 330 and maxNeedHeight 1900 expands the panel to 500 px.
                        float y1 = v.getY() + event.getY();
                        int upy = (int) y1;
                        int upMove = screenHeight - upy;
                        float nowPostion = upMove;
                        if (nowPostion > bottomHeight && upMove < maxNeedHeight) {
                            ViewGroup.LayoutParams layoutParams3 = layout_move.getLayoutParams();
                            layoutParams3.height = upMove;
                            layout_move.setLayoutParams(layoutParams3);
                            commonBottom.setVisibility(View.GONE);
                            s_menu.setVisibility(View.GONE);
                            upBottomContainer.setVisibility(View.VISIBLE);
                            upBack.setVisibility(View.VISIBLE);
                        } else if (nowPostion <= bottomHeight) {
                            upBottomContainer.setVisibility(View.GONE);
                            s_menu.setVisibility(View.VISIBLE);
                            upBack.setVisibility(View.GONE);
                            commonBottom.setVisibility(View.VISIBLE);
                        }
                        break;
                    // On release, the bar's top y is compared with a threshold. In portrait it is
                    // bottomHeight plus a fifth of the range: 330 + (1900 − 330) / 5 = 644, so a
                    // bar above y 644 opens the panel and a lower one closes it. In landscape it
                    // is bottomHeight plus a third of the range minus half of bottomHeight: 330 +
                    // 670 / 3 − 165 ≈ 388 for maxNeedHeight 1000.
                    case MotionEvent.ACTION_UP:
                        float upMove2 = 0;
                        if (isHp) {
                            upMove2 = bottomHeight + (maxNeedHeight - bottomHeight) / 3;
                            upMove2 = upMove2 - bottomHeight / 2;
                        } else {
                            upMove2 = bottomHeight + (maxNeedHeight - bottomHeight) / 5;
                        }
                        float upy2 = v.getY();
                        Logger.d("test", "upy:" + upy2 + ",upMove:" + upMove2);
                        if (upy2 < upMove2) {
                            openMune();
                        } else {
                            Logger.d("test", "isHide:false");
                            closeMune();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Collapsed state: the menu and bottom bar return, the panel and its back view hide, and both
     * dragged heights go back to wrap content.
     */
    private void closeMune() {
        ViewGroup.LayoutParams layoutParams3 = layout_move.getLayoutParams();
        layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layout_move.setLayoutParams(layoutParams3);
        upBottomContainer.setVisibility(View.GONE);
        s_menu.setVisibility(View.VISIBLE);
        upBack.setVisibility(View.GONE);
        commonBottom.setVisibility(View.VISIBLE);
        isHide = false;
        ViewGroup.LayoutParams layoutParams4 = upBottomContainer.getLayoutParams();
        layoutParams4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        upBottomContainer.setLayoutParams(layoutParams4);
    }

    /**
     * Expanded state. The panel height uses the same 68 dp and 35 dp margins as the rotation
     * handler, so maxNeedHeight must already be measured.
     */
    private void openMune() {
        ViewGroup.LayoutParams layoutParams3 = layout_move.getLayoutParams();
        layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layout_move.setLayoutParams(layoutParams3);
        commonBottom.setVisibility(View.GONE);
        s_menu.setVisibility(View.GONE);
        upBottomContainer.setVisibility(View.VISIBLE);
        upBack.setVisibility(View.VISIBLE);
        isHide = true;
        if (isHp) {
            ViewGroup.LayoutParams layoutParams2 = upBottomContainer.getLayoutParams();
            layoutParams2.height = maxNeedHeight - (DensityUtil.dip2px(32 + 36));
            upBottomContainer.setLayoutParams(layoutParams2);
        } else {
            ViewGroup.LayoutParams layoutParams2 = upBottomContainer.getLayoutParams();
            layoutParams2.height = maxNeedHeight - (DensityUtil.dip2px(15 + 20));
            upBottomContainer.setLayoutParams(layoutParams2);
        }
    }

    private StartPageSetDto startPageSetDto;

    /**
     * Picks the featured entry once at start-up; it is shown in home_other_name and
     * home_other_icon and opened by the home_plan tap. Unlike initData and initMuneData, it keeps
     * a stored list even when its third entry has its own name or no string resource.
     */
    private void setStartPage() {
        final List<StartPageSetDto> setDatas = new ArrayList<>();
        String date = PersonPre.getOtherPageDate();
        List<StartPageSetDto> dataPre = (List<StartPageSetDto>) gson.fromJson(date, new TypeToken<List<StartPageSetDto>>() {
        }.getType());
        List<StartPageSetDto> nowFunction = NumSetUtils.homeFuncData(getActivity());
        if (dataPre == null || dataPre.isEmpty()) {
            setDatas.addAll(nowFunction);
        } else {
            if (dataPre.size() != nowFunction.size()) {

                List<StartPageSetDto> removeDto = new ArrayList<>();
                for (StartPageSetDto data : nowFunction) {
                    if (data.getType() == -3) {
                        continue;
                    }
                    boolean isHasThis = false;
                    for (StartPageSetDto data2 : dataPre) {
                        if (data.getNameResId() == data2.getNameResId()) {
                            isHasThis = true;
                        }
                    }
                    if (!isHasThis) {
                        removeDto.add(data);
                    }
                }
                boolean hasPageNumber = false;
                for (StartPageSetDto saved : dataPre) {
                    if (saved.getNameResId() == R.string.bible_page_number) {
                        hasPageNumber = true;
                    }
                }
                if (!hasPageNumber) {
                    dataPre.add(2, nowFunction.get(2));
                }
                if (!removeDto.isEmpty()) {
                    dataPre.addAll(removeDto);
                }
            }
            setDatas.addAll(dataPre);
        }
        int no = new BibleReadDao().getBiblePageNumMax(PersonPre.getReadingBibleId(), 0);
        if (no == 0) {

            List<StartPageSetDto> newData = new ArrayList<>();
            for (StartPageSetDto data : setDatas) {
                if (R.string.bible_page_number != data.getNameResId()) {
                    newData.add(data);
                }
            }
            setDatas.clear();
            setDatas.addAll(newData);
        }
        // Example: [a, b, page number, c] in a translation without page numbers becomes [a, b, c],
        // so c is featured.
        startPageSetDto = setDatas.get(2);
        int type = startPageSetDto.getType();
        String text = getPageName(type, startPageSetDto.getNameResId() == 0 ? startPageSetDto.getName() : getString(startPageSetDto.getNameResId()));
        homeOtherName.setText(text);
        String different = PersonPre.getDark() ? "_dark" : "_light";
        homeOtherIcon.setImageResource(UIUtils.getResId(getActivity(), startPageSetDto.getOutIcon() + different));
    }

    /**
     * Fixed labels for the built-in types. The default branch sits before case 13, but a Java
     * switch matches case labels regardless of their order, so 13 still returns its own label.
     */
    private String getPageName(int type, String def) {
        switch (type) {
            case -1:
                return getString(R.string.old_testament_list);
            case -2:
                return getString(R.string.new_testament_list);
            case -3:
                return getString(R.string.bible_page_number);
            case 0:
                return getString(R.string.bible_annotation);
            case 1:
                return getString(R.string.read_mode);
            case 2:
                return getString(R.string.plan_center);
            case 3:
                return getString(R.string.bible_dictionary);
            case 4:
                return getString(R.string.bible_original);
            case 5:
                return getString(R.string.my_write_card);
            case 10:
                return getString(R.string.history_record);
            case 11:
                return getString(R.string.my_label);
            case 12:
                return getString(R.string.bible_group);
            default:
                return def;
            case 13:
                return getString(R.string.my_note);
        }
    }

    /**
     * Loads the reading translation's font, which may be null, and publishes the id in
     * AppConstants.AllBibleId.
     */
    private void initTypeface() {
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
        AppConstants.AllBibleId = PersonPre.getReadingBibleId();
        Logger.d("test", AppConstants.AllBibleId);
    }

    /**
     * Opens the reader at the chapter position, looked up in the reading translation from
     * PersonPre with verse "1" for the given book and chapter. It then jumps to no verse, one
     * verse or a verse list, depending on the size of verseArray; onCommonResult repeats the same
     * three-way choice.
     */
    public void initBibleBeasts(String bid, int bookId, int chapterId, ArrayList<Integer> verseArray) {
        int position = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(), bookId + "",
                chapterId + "", "1");
        if (verseArray == null || verseArray.isEmpty()) {
            MainReadActivity.start(activity, position);
        } else {
            if (verseArray.size() == 1) {
                MainReadActivity.start(activity, position, verseArray.get(0).intValue());
            } else {
                MainReadActivity.start(activity, position, verseArray);
            }
        }
    }

    /**
     * Runs on the main thread for EventBus posts. "recover" repeats the reading-translation
     * checks; "clear" reloads the font and has the activity update its probe text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        String type = event.getMessage();
        switch (type) {
            case "recover":
                initStartData();
                break;
            case "clear":
                initTypeface();
                activity.changeJudgeText();
                break;
        }
    }

    /**
     * Decides the text of the top notice, and payment takes priority. With a PayDto and a payment
     * due, the title is shown. A null call records a pending update and shows the update text
     * unless payment is due. A later PayDto call with no payment due shows the update text again.
     * The pay_notice tap follows the same isNeedPay choice.
     */
    public void showTopNotice(PayDto data) {
        if (data != null) {
            payDto = data;
            if (activity.isNeedPay()) {
                payNotice.setVisibility(View.VISIBLE);
                payNotice.setText(data.getTitle());
            } else {
                if (hasUpdate) {
                    payNotice.setVisibility(View.VISIBLE);
                    payNotice.setText("有新版本安装包");
                }
            }
        } else {
            hasUpdate = true;
            if (!activity.isNeedPay()) {
                payNotice.setVisibility(View.VISIBLE);
                payNotice.setText("有新版本安装包");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerImage.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Makes sure the reading translation points at a usable database; each step may override the
     * last. With no id, the bundled default is chosen, along with a contrast set holding it. A
     * missing .db resets to the default. The bundled databases are copied from assets when the
     * default file is absent. An id the DAO cannot open is cleared and replaced. Finally, an id
     * missing from the translation list becomes the list's first id.
     */
    private void initStartData() {
        List<BibleV2ItemDto> bibleArray = new ArrayList<>();
        if (TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            PersonPre.saveReadingBibleId("bible_cuv_simple");
            Set<String> alreadySet = new LinkedHashSet<>();
            alreadySet.add("bible_cuv_simple");
            PersonPre.saveContrastList(alreadySet);
        } else {
            File file = new File(DownloadUtils.downBook + "/" + PersonPre.getReadingBibleId() + ".db");
            if (!file.exists()) {
                PersonPre.saveReadingBibleId("bible_cuv_simple");
            }
        }
        File file = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
        if (!file.exists()) {
            File file1 = new File(DownloadUtils.downBook);
            // The three folders are only created when the book folder itself is missing.
            if (!file1.exists()) {
                file1.mkdirs();
                new File(DownloadUtils.downBeats).mkdirs();
                new File(DownloadUtils.cacheSave).mkdirs();
            }
            try {
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db",
                        DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db",
                        DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            boolean has = activity.getBibleReadDao().initDbNo(PersonPre.getReadingBibleId());
            if (!has) {
                PersonPre.saveReadingBibleId("");
            }
        }
        if (TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            PersonPre.saveReadingBibleId("bible_cuv_simple");
        }
        BibleTranslateDataTools tranDataTools = new BibleTranslateDataTools();
        bibleArray = tranDataTools.getTransList();
        if (bibleArray == null) {
            bibleArray = new ArrayList<>();
        }
        // An empty translation list is seeded from the bundled biblejson.txt and saved as the
        // translation, downloaded and full lists, so the check below has at least one entry.
        if (bibleArray.isEmpty()) {
            PersonPre.saveReadingBibleId("bible_cuv_simple");
            BibleV2ItemDto needBlockDto = Tools.jsonToBean(Tools.readAssets(activity, "biblejson.txt"),
                    BibleV2ItemDto.class);
            bibleArray.add(needBlockDto);
            PersonPre.saveTransList(gson.toJson(bibleArray));
            PersonPre.saveAlreadyDown(gson.toJson(bibleArray));
            PersonPre.saveAllBibleV2List(gson.toJson(bibleArray));
        }
        boolean isHas = false;
        for (BibleV2ItemDto dto2 : bibleArray) {
            if (dto2.getId().equals(PersonPre.getReadingBibleId())) {
                isHas = true;
            }
        }
        if (!isHas) {
            PersonPre.saveReadingBibleId(bibleArray.get(0).getId());
        }
    }

    /**
     * Today's verse, shared by the image tap, the share button and the rotation handler; null
     * until a cached or fetched verse arrives.
     */
    private DailyVerseDto dailyData;

    /**
     * Shows the cached verse when it is for the current date, and fetches a new one otherwise. The
     * cached image URL is broadcast to both home-screen widgets even when it is stale.
     */
    private void showDailyData() {
        if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
            dailyData = gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
            sendData(dailyData.getFimg(), DailyWordWidget.class);
            sendData(dailyData.getFimg(), DailyWordShowWidget.class);
        }
        if (dailyData != null && !DateStampUtils.isDiffDate(dailyData.getPubTime(), System.currentTimeMillis())) {
            int width = getResources().getDisplayMetrics().widthPixels;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.46f));
                dailyBack.setLayoutParams(layoutParams);
                if (dailyData != null){
                    GlideHelper.showWdHomeDailyImg(dailyData.getFimg(), dailyBack, PersonPre.getDark() ? R.drawable.wd_default_home_back_dark : R.drawable.wd_default_home_back_light);
                }

            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * 1.78f));
                dailyBack.setLayoutParams(layoutParams);
                if (dailyData != null){
                    GlideHelper.showWdHomeDailyImg(dailyData.getWdimg(), dailyBack, PersonPre.getDark() ? R.drawable.wd_default_home_back_dark : R.drawable.wd_default_home_back_light);
                }
            }
        } else {
            initShareData();
        }
    }

    /**
     * Called on every resume, so a verse from a previous day, or no verse at all, triggers a new
     * fetch.
     */
    private void updateDailyByResume() {
        if (dailyData == null || DateStampUtils.isDiffDate(dailyData.getPubTime(), System.currentTimeMillis())) {
            initShareData();
        }
    }

    /**
     * setOnJudgeText runs first because it reloads the font. getLastListenData sets recordSaveDto,
     * which the listen shortcut needs. The grids are rebuilt last.
     */
    @Override
    public void onResume() {
        super.onResume();
        setOnJudgeText();
        getLastListenData();
        getLastReadData();
        updateDailyByResume();
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            setInFunction();
        } else {
            setInUnLoginFunction();
        }
        topFucAdapter.notifyDataSetChanged();
        initMuneData();
    }

    /**
     * Without a login, the collected links come from PersonPre.getAppMyCollect. Mini program
     * entries (type 1) are dropped when WeChat is not installed, and the rest are sorted; a parse
     * error keeps what was read so far. With nothing collected, the grid and its title are hidden.
     */
    private void setInUnLoginFunction() {
        if (!TextUtils.isEmpty(PersonPre.getAppMyCollect()) && !PersonPre.getAppMyCollect().equals("[]")) {
            boolean isInstalledWeixin = JudgeUtils.isWeixinAvilible(getContext());
            List<MyRecommendDto> filterData = new ArrayList<>();
            try {
                for (MyRecommendDto dto : gson.fromJson(PersonPre.getAppMyCollect(), MyRecommendDto[].class)) {
                    if (dto.getType() == 1 && !isInstalledWeixin) {
                    } else {
                        filterData.add(dto);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Collections.sort(filterData);
            gridFunctionListAdapter.setList(filterData);
            // A collapsed panel gets its height reset to wrap content, so the changed grid is
            // measured again.
            if (!isHide) {
                ViewGroup.LayoutParams layoutParams3 = layout_move.getLayoutParams();
                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layout_move.setLayoutParams(layoutParams3);
            }
        } else {
            functionCollect.setVisibility(View.GONE);
            secondTitle.setVisibility(View.GONE);
            if (!isHide) {
                ViewGroup.LayoutParams layoutParams3 = layout_move.getLayoutParams();
                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layout_move.setLayoutParams(layoutParams3);
            }
        }
    }

    /**
     * With a login, the list comes from PersonalPre, and is fetched only when that store is empty;
     * the full server list is cached there before filtering. Once cached, later calls read the
     * cache and do not contact the server. Failures leave the grid unchanged.
     */
    private void setInFunction() {
        boolean isInstalledWeixin = JudgeUtils.isWeixinAvilible(getContext());
        if (TextUtils.isEmpty(PersonalPre.getAppMyCollect())) {
            UserHttpHelper.getInstace(getContext()).findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(),
                    new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class,getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object t, MyRecommendResponse data) {
                            List<MyRecommendDto> filterData = new ArrayList<>();
                            PersonalPre.saveAppMyCollect(gson.toJson(data.getData()));
                            for (MyRecommendDto dto : data.getData()) {
                                if (dto.getType() == 1 && !isInstalledWeixin) {
                                } else {
                                    filterData.add(dto);
                                }
                            }
                            Collections.sort(filterData);
                            gridFunctionListAdapter.setList(filterData);
                            if (!isHide) {
                                ViewGroup.LayoutParams layoutParams3 = layout_move.getLayoutParams();
                                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layout_move.setLayoutParams(layoutParams3);
                            }
                        }

                        @Override
                        public void onResultFail(Object t, MyRecommendResponse data) {

                        }

                        @Override
                        public void onError(Throwable cause, boolean isOnCallback) {

                        }

                    });
        } else {
            List<MyRecommendDto> filterData = new ArrayList<>();
            try{

                for (MyRecommendDto dto : gson.fromJson(PersonalPre.getAppMyCollect(), MyRecommendDto[].class)) {
                    if (dto.getType() == 1 && !isInstalledWeixin) {

                    } else {
                        filterData.add(dto);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Collections.sort(filterData);
            gridFunctionListAdapter.setList(filterData);
            if (!isHide) {
                ViewGroup.LayoutParams layoutParams3 = upBottomContainer.getLayoutParams();
                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                upBottomContainer.setLayoutParams(layoutParams3);
            }
            //1 是微信
        }
    }

    /**
     * Fills the probe text used for line-height measurement with the reader's font size, extra
     * line spacing and font; three lines are needed so that getLineTop(2) exists. Chinese or unset
     * translations use a fixed Chinese character, and English uses "j", both in the custom font
     * when one is loaded. Other languages repeat verse 1 of chapter 1 in the default font.
     */
    private void setOnJudgeText() {
        initTypeface();
        int fontSize = PersonPre.getBibleSize();
        judgeText.setTextSize(fontSize);
        int line = PersonPre.getLineSpaceSave();
        // The saved spacing is in dp and is converted to px: 8 dp at density 3 adds 24 px per line
        // with a multiplier of 1.
        line = DensityUtil.dip2px(line);
        judgeText.setLineSpacing(line, 1f);
        BibleReadDao bibleReadDao = activity.getBibleReadDao();
        String bibleLan = JudgeUtils.languageChangeISO(bibleReadDao.bibleLanguage(PersonPre.getReadingBibleId()));
        if (bibleLan.equals("CN") || TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            judgeText.setText("你\n你\n你");
            if (typeface != null) {
                judgeText.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else if (bibleLan.equals("EN")) {
            judgeText.setText("j\nj\nj");
            if (typeface != null) {
                judgeText.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else {
            String contentone = activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(),
                    1, 1);
            judgeText.setText(contentone + "\n" + contentone + "\n" + contentone);
            judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

    }

    /**
     * Builds the "listen" shortcut text from the newest listening record, or from a default record
     * for chapter 1 of book 1 of the reading translation. Below the label, a grey span shows the
     * book and chapter, plus a verse when a listening position and an album are known.
     */
    private void getLastListenData() {
        List<VoiceRecordSaveDto> recordSaveDtos = VoiceRecordDao.getInstance(getContext()).findAllData();
        if (recordSaveDtos == null || recordSaveDtos.isEmpty()) {
            recordSaveDto = new VoiceRecordSaveDto();
            recordSaveDto.sethId(PersonPre.getReadingBibleId());
            recordSaveDto.setBn("创世纪");
            recordSaveDto.setC(1);
            recordSaveDto.setB(1);
        } else {
            // The last element of findAllData is taken as the newest record.
            Collections.reverse(recordSaveDtos);
            recordSaveDto = recordSaveDtos.get(0);
        }
        lastListen.setText(R.string.listen);
        otherLastListen.setText(R.string.listen);
        lastListen.append("\n");
        otherLastListen.append("\n");

        String verseText = "";
        String text = recordSaveDto.getBn() + getChapterName(recordSaveDto.getC());
        if (recordSaveDto.getListenTime() > 0 && !TextUtils.isEmpty(recordSaveDto.getV())) {
            // For a recording whose getAllTime is 300 or less, the listening time itself is shown
            // as the verse number.
            if (recordSaveDto.getAllTime() <= 300) {
                text += recordSaveDto.getListenTime() + getString(R.string.verse_text_show);
            } else {
                // Longer recordings map the position through the decrypted follow table. A
                // position of 95000 ms is 95 s, so a segment with s 90, e 100 and id 7 gives verse
                // 7. The loop does not stop early, so the last matching segment wins, and ids of 0
                // or less show no verse.
                VoiceListItemDto itemDto = activity.getDataMap().get(recordSaveDto.getV());
                String followAes = "";
                if (itemDto != null) {
                    followAes = voiceFollowDao.getVoiceFollow(itemDto.getAid(),
                            recordSaveDto.getB(), recordSaveDto.getC());
                }
                if (!TextUtils.isEmpty(followAes)) {
                    try {
                        String followString = getFollowAes(followAes, itemDto.getAid());
                        List<VoiceFollowDto> voiceFollows = new ArrayList<>(
                                Arrays.asList(gson.fromJson(followString, VoiceFollowDto[].class)));
                        int fIndex = -1;
                        for (int j = 0; j < voiceFollows.size(); j++) {
                            if (voiceFollows.get(j).getS() <= recordSaveDto.getListenTime() / 1000 &&
                                    voiceFollows.get(j).getE() > recordSaveDto.getListenTime() / 1000) {
                                fIndex = voiceFollows.get(j).getId();
                            }
                        }
                        if (fIndex > 0) {
                            verseText = fIndex + getString(R.string.verse_text_show);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                text += verseText;
            }
        }
        // The same span is appended to the shortcut views of both layouts.
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lastListen.append(spannableString);
        otherLastListen.append(spannableString);
    }

    /**
     * Decrypts follow data with a key derived from the album id. The id is hashed with MD5 twice,
     * and the digest is split at character 16 into the two arguments of AESCBC128Util.decode.
     * Empty input or any failure returns an empty string.
     */
    private String getFollowAes(String followAes, String playKey) {
        if (TextUtils.isEmpty(followAes)) {
            return "";
        }
        String key = Md5Utils.stringToMD5(playKey);
        key = Md5Utils.stringToMD5(key);
        try {
            return AESCBC128Util.decode(followAes, key.substring(0, 16), key.substring(16));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the "read" shortcut from the saved read record. Chapter 0 is shown with the
     * introduction label, except when introductions are hidden; then chapter 1 is shown instead.
     */
    private void getLastReadData() {
        VersesDto versesDto = activity.getBibleReadDao().getPositionData(PersonPre.getReadingBibleId(),
                PersonPre.getReadRecord());
        if (versesDto.getCid() == 0 && !PersonPre.getIntroVisible()) {
            versesDto.setCid(1);
        }
        lastRead.setText(R.string.read_action);
        otherLastRead.setText(R.string.read_action);
        lastRead.append("\n");
        otherLastRead.append("\n");
        String text = String.format("%s%s", versesDto.getBn(), getChapterName(versesDto.getCid()));
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lastRead.append(spannableString);
        otherLastRead.append(spannableString);
    }

    /**
     * Example: 0 gives the introduction label, and 3 gives chapter_name formatted with 3.
     */
    private String getChapterName(int id) {
        return id == 0 ? getString(R.string.introduce) : getString(R.string.chapter_name, id);
    }

    /**
     * The intent names the widget class explicitly, so only that receiver gets the action and the
     * image URL in "data".
     */
    private void sendData(String url, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        intent.setAction("com.zn.bible.DATA.READ");
        intent.putExtra("data", url);
        activity.sendBroadcast(intent);
    }

    /**
     * Fetches today's verse. A response without data is ignored. A valid one is cached in
     * PersonPre, broadcast to the widgets and shown with the orientation's size and image.
     * Failures keep the previous state.
     */
    private void initShareData() {
        UserHttpHelper.getInstace(getContext()).getDailyWord(new BaseHttpCallBack<DailyVerseResponse>(DailyVerseResponse.class,getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, DailyVerseResponse data) {
                if (data.getData() == null) {
                    return;
                }
                dailyData = data.getData();
                PersonPre.saveFunctionDailyWord(gson.toJson(data.getData()));
                sendData(data.getData().getFimg(), DailyWordWidget.class);
                sendData(data.getData().getFimg(), DailyWordShowWidget.class);
                int width = getResources().getDisplayMetrics().widthPixels;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.46f));
                    dailyBack.setLayoutParams(layoutParams);
                    if (dailyData != null){
                        GlideHelper.showWdHomeDailyImg(dailyData.getFimg(), dailyBack, PersonPre.getDark() ? R.drawable.wd_default_home_back_dark : R.drawable.wd_default_home_back_light);
                    }
                } else {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, (int) (width * 1.78f));
                    dailyBack.setLayoutParams(layoutParams);
                    if (dailyData != null){
                        GlideHelper.showWdHomeDailyImg(dailyData.getWdimg(), dailyBack, PersonPre.getDark() ? R.drawable.wd_default_home_back_dark : R.drawable.wd_default_home_back_light);
                    }
                }
            }

            @Override
            public void onResultFail(Object t, DailyVerseResponse data) {

            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {

            }

        });
    }

    //播放
    public void listenNow(int bId, int cid) {
        // Starts playback for a given book and chapter. The album comes from the last listening
        // record; when none is recorded, the first of the sorted albums whose translation matches
        // the reading translation is used. recordSaveDto must already be set by getLastListenData.
        loadItem = activity.getDataMap().get(recordSaveDto.getV());
        if (TextUtils.isEmpty(recordSaveDto.getV())) {//如果albumId不存在  查询出来一个 作为默认
            List<VoiceListItemDto> findItems = new ArrayList<>();
            for (String key : activity.getDataMap().keySet()) {
                if (activity.getDataMap().get(key).getTid().equals(PersonPre.getReadingBibleId())) {
                    findItems.add(activity.getDataMap().get(key));
                }
            }
            Collections.sort(findItems);
            loadItem = findItems.get(0);
        }
        activity.startOut(loadItem, bId, cid);
    }


    /**
     * Handles taps on the listed views. All of them share the 1500 ms debounce with the daily
     * image, so a second tap on any of them within that time is ignored.
     */
    @Event(value = {R.id.last_read, R.id.last_listen, R.id.invite_text, R.id.home_catalog, R.id.home_search, R.id.home_plan, R.id.home_share, R.id.other_home_set,
            R.id.pay_notice, R.id.daily_back, R.id.other_last_read, R.id.other_last_listen, R.id.other_invite_text, R.id.online_notice, R.id.up_back, R.id.other_home_search, R.id.new_directory})
    private void onClick(View view) {
        if (System.currentTimeMillis() - clickTime < 1500) {
            return;
        }
        clickTime = System.currentTimeMillis();
        switch (view.getId()) {
            // up_back collapses the panel like closeMune, but isHide is reloaded from PersonPre
            // instead of cleared, and the panel height is left as it was.
            case R.id.up_back:
                ViewGroup.LayoutParams layoutParams3 = layout_move.getLayoutParams();
                layoutParams3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layout_move.setLayoutParams(layoutParams3);
                upBottomContainer.setVisibility(View.GONE);
                s_menu.setVisibility(View.VISIBLE);
                upBack.setVisibility(View.GONE);
                commonBottom.setVisibility(View.VISIBLE);
                isHide = PersonPre.getOtherHomeHide();
                break;
            case R.id.online_notice:
                DialogHelper.showConfirmDialog(getContext(),
                        getString(R.string.application_notice),
                        getString(R.string.i_know_that));
                break;
            case R.id.last_read:
            case R.id.other_last_read:
                MainReadActivity.start(activity, PersonPre.getReadRecord());
                break;
            case R.id.last_listen:
            case R.id.other_last_listen:
                // If the record's translation database cannot be opened, it is downloaded first
                // and playback starts after extraction; otherwise playback starts now.
                boolean isHasDb = activity.getBibleReadDao().initDbNo(recordSaveDto.gethId());
                if (!isHasDb) {
                    uploadTranslate();
                } else {
                    loadItem = activity.getDataMap().get(recordSaveDto.getV());
                    playGoalVoice();
                }
                break;
            case R.id.invite_text:
            case R.id.other_invite_text:
                startActivityClass(DownloadShareActivity.class);
                break;
            case R.id.home_plan:
                // Opens the featured entry picked by setStartPage or initMuneData.
                doItemClick(startPageSetDto.getType());
                break;
            case R.id.home_catalog:
                doItemClick(-1);
                break;
            case R.id.new_directory:
                doItemClick(-2);
                break;
            case R.id.home_search:
            case R.id.other_home_search:
                startActivityResult(1010, SearchActivity.class);
                break;
            case R.id.home_share:
                HomeShareActivity.start(getContext(), false, dailyData, "3");
                break;
            case R.id.other_home_set:
                startActivityResult(1075, StartPageSet2Activity.class);
                break;
            case R.id.pay_notice:
                if (activity.isNeedPay()) {
                    PayActivity.start(getContext(), payDto);
                } else {
                    activity.showWdInstallDialog();
                }
                break;
        }
    }

    /**
     * Launches a released WeChat mini program with the given id and path; when WeChat is not
     * installed, a tip is shown instead.
     */
    private void openLittle(String id, String path) {
        if (!JudgeUtils.isWeixinAvilible(getContext())) {
            showTips(getString(R.string.no_we_chat_notice));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = id; // 填小程序原始id
        request.path = path;
        request.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(request);
    }

    /**
     * Plays the last listening record. A record without an album gets the first matching album of
     * the reading translation, which is remembered on the record; with no match, nothing plays. A
     * record without a listening time starts at its book and chapter. Otherwise playback resumes
     * at that time, passing 1 as the last argument when getAllTime exceeds 1000 and 2 otherwise.
     */
    private void playGoalVoice() {
        if (TextUtils.isEmpty(recordSaveDto.getV())) {//如果albumId不存在  查询出来一个 作为默认
            List<VoiceListItemDto> findItems = new ArrayList<>();
            for (String key : activity.getDataMap().keySet()) {
                if (activity.getDataMap().get(key).getTid().equals(PersonPre.getReadingBibleId())) {
                    findItems.add(activity.getDataMap().get(key));
                }
            }
            if (findItems.isEmpty()) {
                return;
            }
            Collections.sort(findItems);
            loadItem = findItems.get(0);
            recordSaveDto.setV(loadItem.getId());
        }
        if (recordSaveDto.getListenTime() == 0) {
            activity.startOut(loadItem, recordSaveDto.getB(), recordSaveDto.getC());
        } else {
            int preNum = 2;
            if (recordSaveDto.getAllTime() > 1000) {
                preNum = 1;
            }
            activity.startOut(loadItem, recordSaveDto.getB(), recordSaveDto.getC(), recordSaveDto.getListenTime(),
                    preNum);
        }
    }

    /**
     * Reports the translation download, sending the user ID or the device UUID, the system
     * language's ISO code, "a200" on tablets or "a100" otherwise, and the version name with "/b".
     * It ignores the response and starts the download at once without waiting.
     */
    private void uploadTranslate() {
        UserHttpHelper.getInstace(getContext()).getBibleDown(1, recordSaveDto.gethId(),
                !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() :
                        DeviceUuidFactory.getInstance(getContext()).getDeviceUuid(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(getContext()) ?
                        "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()) {
                    @Override
                    public void onResultSuccess(Object t, CommonResponse data) {

                    }
                    @Override
                    public void onResultFail(Object t, CommonResponse data) {

                    }
                    @Override
                    public void onError(Throwable cause, boolean isOnCallback) {

                    }
                });
        loadTranslate();
    }

    /**
     * Horizontal 0–100 progress dialog for translation downloads, dark-themed in dark mode; the
     * user cannot dismiss it.
     */
    private void initProgress() {
        if (PersonPre.getDark()) {
            pd = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_DARK);
        } else {
            pd = new ProgressDialog(getContext());
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Downloads the album's translation as a .7z archive into AppConstants.downLoadMain, extracts
     * it into the book folder, closes the dialog and plays. The translation's font is fetched
     * separately when it has one. A network error shows a tip and closes the dialog.
     */
    private void loadTranslate() {
        loadItem = activity.getDataMap().get(recordSaveDto.getV());
        if (loadItem == null) {
            return;
        }
        BibleV2ItemDto needBlockDto = new BibleReadDao().getBibleV2ItemDto(loadItem.getTid());
        if (!TextUtils.isEmpty(needBlockDto.getTtf())) {
            BibleTTfTools.doDownTtf(needBlockDto);
        }
        RequestParams params = new RequestParams(needBlockDto.getDownUrl());
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + loadItem.getTid() + ".7z");
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.show();
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(activity, result.getPath(), DownloadUtils.downBook);
                    pd.setProgress(0);
                    pd.dismiss();//销毁此对话框
                    playGoalVoice();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    pd.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTips(getString(R.string.network_error));
                pd.dismiss();//销毁此对话框
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
                // Progress in percent: 3,000,000 of 12,000,000 bytes gives 25.
                pd.setProgress((int) ((current * 100) / total));
            }
        });
    }

    /**
     * Always false. The public hooks from here through showDaily, and onMaxPage, have empty bodies
     * or fixed results in this fragment.
     */
    public boolean isMaxSize() {
        return false;
    }

    public void closeData() {

    }

    public void changeDark() {

    }

    public void loginChange() {

    }

    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    /**
     * Always false, so this fragment never handles the back press itself.
     */
    public boolean onBackPressed() {

        return false;
    }

    public void resetTop() {
    }

    public void showDaily() {

    }

    /**
     * Rebuilds the saved chapter map when nothing is saved, when the saved map parses to an empty
     * map, or when parsing fails.
     */
    private void initCacheChangePosition() {
        if (TextUtils.isEmpty(PersonPre.getChangedMap())) {
            saveNoMap();
        } else {
            try {
                Map<Integer, Integer> map = new HashMap<>(gson.fromJson(PersonPre.getChangedMap(), changeType));
                if (map.isEmpty()) {
                    saveNoMap();
                }
            } catch (Exception e) {
                saveNoMap();
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the chapter map and the set of book starts from the catalog of bible_cuv_simple. sum
     * counts the chapters of earlier books. Index 0 of each book adds sum to numSet, and each
     * later index i maps sum + i − book id to sum + i. Example: book 1 with 50 chapters maps 0..48
     * to 1..49 and adds "0"; book 2 with 40 maps 49..87 to 51..89 and adds "50".
     */
    private void saveNoMap() {
        Map<Integer, Integer> changedMap = new HashMap<>();
        Set<String> numSet = new HashSet<>();
        int sum = 0;
        for (CatalogBookDto dto : activity.getBibleReadDao().getAllCatalogDataList("bible_cuv_simple")) {
            for (int i = 0; i < dto.getChapterCount(); i++) {
                if (i > 0) {
                    changedMap.put(sum + i - dto.getId(), sum + i);
                } else {
                    numSet.add(String.valueOf(sum));
                }
            }
            sum += dto.getChapterCount();
        }
        PersonPre.saveChangedMap(gson.toJson(changedMap));
        PersonPre.saveIntroNumSet(numSet);
    }

    /**
     * Handles the fragment's own requests. A 1010 result from search carries translation, book,
     * chapter and verse and opens the reader there, with −1 for any missing extra; a null result
     * is ignored. A 1075 result from the start-page settings rebuilds the grids.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010) {
            if (data != null) {
                PersonPre.saveReadingBibleId(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                int position = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                        data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1) + "",
                        data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1) + "", "1");
                MainReadActivity.start(activity, position, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
            }
        }else if (requestCode == 1075) {
            initMuneData();
        }
    }

    /**
     * Handles results of requests started through the activity, which passes them here; −1 is
     * Activity.RESULT_OK. Results for 2105 (page numbers) and 1034 open the reader at the returned
     * book, chapter and verses, switching translation first when another one was chosen.
     */
    public void onCommonResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2105:
                if (resultCode == Activity.RESULT_OK) {
                    String chooseBibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!TextUtils.isEmpty(chooseBibleId) && !PersonPre.getReadingBibleId().equals(chooseBibleId)) {
                        PersonPre.saveReadingBibleId(chooseBibleId);
                    }
                    int positionA = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                            data.getIntExtra("BIBLE_VIPhome_book_result_id", -1) + "",
                            data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1) + "", "1");
                    ArrayList<Integer> verseArray = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (verseArray == null || verseArray.isEmpty()) {
                        MainReadActivity.start(activity, positionA);
                    } else {
                        if (verseArray.size() == 1) {
                            MainReadActivity.start(activity, positionA, verseArray.get(0).intValue());
                        } else {
                            MainReadActivity.start(activity, positionA, verseArray);
                        }
                    }
                }
                break;
            // A 1034 request with result 2014 and no data only rechecks that the reading
            // translation is still in the translation list, falling back to the first entry, then
            // refreshes the read shortcut.
            case 1034:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String chooseBibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!TextUtils.isEmpty(chooseBibleId) && !PersonPre.getReadingBibleId().equals(chooseBibleId)) {
                            PersonPre.saveReadingBibleId(chooseBibleId);
                        }
                        int positionA = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                                data.getIntExtra("BIBLE_VIPhome_book_result_id", -1) + "",
                                data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1) + "", "1");
                        ArrayList<Integer> verseArray = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        if (verseArray == null || verseArray.isEmpty()) {
                            MainReadActivity.start(activity, positionA);
                        } else {
                            if (verseArray.size() == 1) {
                                MainReadActivity.start(activity, positionA, verseArray.get(0).intValue());
                            } else {
                                MainReadActivity.start(activity, positionA, verseArray);
                            }

                        }
                    }
                } else if (resultCode == 2014) {
                    if (data != null) {
                        String chooseBibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!TextUtils.isEmpty(chooseBibleId) && !PersonPre.getReadingBibleId().equals(chooseBibleId)) {
                            PersonPre.saveReadingBibleId(chooseBibleId);
                        }
                        int positionA = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                                data.getIntExtra("BIBLE_VIPhome_book_result_id", -1) + "",
                                data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1) + "", "1");
                        ArrayList<Integer> verseArray = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        if (verseArray == null || verseArray.isEmpty()) {
                            MainReadActivity.start(activity, positionA);
                        } else {
                            if (verseArray.size() == 1) {
                                MainReadActivity.start(activity, positionA, verseArray.get(0).intValue());
                            } else {
                                MainReadActivity.start(activity, positionA, verseArray);
                            }
                        }
                    } else {
                        List<BibleV2ItemDto> bibleArray = new ArrayList<>();
                        BibleTranslateDataTools tranDataTools = new BibleTranslateDataTools();
                        bibleArray = tranDataTools.getTransList();
                        boolean isHas = false;
                        for (int i = 0; i < bibleArray.size(); i++) {
                            BibleV2ItemDto transItem = bibleArray.get(i);
                            if (transItem.getId().equals(PersonPre.getReadingBibleId())) {
                                isHas = true;
                            }
                        }
                        if (!isHas) {
                            PersonPre.saveReadingBibleId(bibleArray.get(0).getId());
                        }
                        getLastReadData();
                    }
                }
                break;
            // A 1020 request ignores result 2007; any other result with data opens the returned
            // chapter.
            case 1020:
                if (data != null) {
                    if (resultCode == 2007) {
                        return;
                    }
                    int position = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                            data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1) + "",
                            data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1) + "", "1");
                    MainReadActivity.start(activity, position);
                }
                break;
            // A 1015 request with RESULT_OK opens the one verse given as an int extra; result 2012
            // gives the verses as text instead.
            case 1015:
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (!PersonPre.getReadingBibleId().equals(data.
                                getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"))) {
                            PersonPre.saveReadingBibleId(data.
                                    getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                        }
                        int position = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                                data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1) + "",
                                data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1) + "", "1");
                        MainReadActivity.start(activity, position, data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1));
                    } else if (resultCode == 2012) {

                        if (!PersonPre.getReadingBibleId().equals(data.
                                getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"))) {
                            PersonPre.saveReadingBibleId(data.
                                    getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                        }
                        int position = activity.getBibleReadDao().getPosition(PersonPre.getReadingBibleId(),
                                data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1) + "",
                                data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1) + "", "1");
                        // 1,2  1-2   1,2,3-5
                        String numS = data.getStringExtra("BIBLE_VIPBACK_VERSE_ID");
                        // Lists and ranges become a sorted verse list: "3-5,1" splits into "3-5"
                        // and "1", gives 3, 4, 5, 1 and, after sorting, 1, 3, 4, 5. A plain
                        // number, including "-1", opens that single verse.
                        if ((numS.contains("-") && !numS.equals("-1")) || numS.contains(",")) {
                            ArrayList<Integer> goalListData = new ArrayList<>();
                            for (String ss : numS.split(",")) {
                                if (ss.contains("-")) {
                                    int rangeStart = Integer.parseInt(ss.split("-")[0]);
                                    int rangeEnd = Integer.parseInt(ss.split("-")[1]);
                                    for (int i = rangeStart; i <= rangeEnd; i++) {
                                        goalListData.add(i);
                                    }
                                } else {
                                    goalListData.add(Integer.parseInt(ss));
                                }
                            }
                            Collections.sort(goalListData);
                            MainReadActivity.start(activity, position, goalListData);
                        } else {
                            MainReadActivity.start(activity, position, Integer.parseInt
                                    (numS));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns the font loaded by initTypeface, or null when the translation has none.
     */
    public Typeface getTypefaceMap() {
        return typeface;
    }

    public void onMaxPage(boolean show) {

    }

    /**
     * Binds collected links into the grid, reusing rows through the view tag. An item without an
     * icon gets a text badge showing its remarks, or its name when the remarks are empty; the
     * label below makes the same choice. Colours follow dark mode at bind time.
     */
    private class GridFunctionListAdapter extends BaseListAdapter<MyRecommendDto> {
        /**
         * The inflater takes the fragment's context at construction, so the adapter must be
         * created after the fragment is attached, as initHideGrid does.
         */
        private final LayoutInflater inflater = LayoutInflater.from(OtherHomeFragment.this.getContext());

        public GridFunctionListAdapter() {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_function_more, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyRecommendDto dto = mDataList.get(position);
            if (TextUtils.isEmpty(dto.getIcon())) {
                holder.functionTextIcon.setVisibility(View.VISIBLE);
                holder.functionGridImg.setVisibility(View.GONE);
                holder.functionTextIcon.setBackgroundResource(PersonPre.getDark() ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
                holder.functionTextIcon.setTextColor(ContextCompat.getColor(OtherHomeFragment.this.getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.functionTextIcon.setText(TextUtils.isEmpty(dto.getRemarks()) ? dto.getName() : dto.getRemarks());
            } else {
                holder.functionGridImg.setVisibility(View.VISIBLE);
                holder.functionTextIcon.setVisibility(View.GONE);
                GlideHelper.showFunctionItemImg(dto.getIcon(), holder.functionGridImg, PersonPre.getDark() ? R.drawable.function_default_icon_dark : R.drawable.function_default_icon_light);
            }
            holder.functionGridText.setText(!TextUtils.isEmpty(dto.getRemarks()) ? dto.getRemarks() : dto.getName());
            holder.functionGridText.setTextColor(ContextCompat.getColor(OtherHomeFragment.this.getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.function_grid_img)
            ImageView functionGridImg;
            @ViewInject(R.id.function_grid_text)
            TextView functionGridText;
            @ViewInject(R.id.function_text_icon)
            TextView functionTextIcon;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Binds the full function list into the three-column top grid and hides the divider under the
     * items of a partial last row.
     */
    private class TopFucAdapter extends BaseListAdapter<StartPageSetDto> {
        private final LayoutInflater inflater;

        TopFucAdapter() {
            // mContext, inherited from BaseListAdapter, is set here because the colour lookup in
            // getView reads it.
            mContext = OtherHomeFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_top, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StartPageSetDto dto = mDataList.get(position);
            String different = PersonPre.getDark() ? "_dark" : "_light";
            holder.topImg.setImageResource(UIUtils.getResId(getActivity(), dto.getOutIcon() + different));
            String text = getPageName(dto.getType(), dto.getNameResId() == 0 ? dto.getName() : getString(dto.getNameResId()));
            holder.topName.setText(text);
            holder.topName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            //最后一行不显示分割线
            int lastRowCount = mDataList.size() % 3;
            // Example: 8 items leave 2 in the last row, so positions 6 and 7 hide their line; when
            // the count is a multiple of 3, every line is shown.
            if (lastRowCount > 0) {
                if (position >= mDataList.size() - lastRowCount) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.bottom_line)
            View bottomLine;
            @ViewInject(R.id.top_img)
            ImageView topImg;
            @ViewInject(R.id.top_name)
            TextView topName;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Pages the carousel. With two or more items the count is Integer.MAX_VALUE and pages wrap
     * with a modulo, so the timer can keep moving forward; a single item gives one page.
     */
    private class BannerAdapter extends PagerAdapter {
        private List<FindCarouselDto> list;
        private LayoutInflater inflater;

        public BannerAdapter(List<FindCarouselDto> list) {
            this.list = list;
            inflater = LayoutInflater.from(OtherHomeFragment.this.getContext());
        }

        @Override
        public int getCount() {
            return list.size() < 2 ? list.size() : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_home_bottom_banner, container, false);
            view.setTag(position);
            ViewHolder holder = new ViewHolder(view);
            // Example: with 3 items, page 10 shows item 1.
            final FindCarouselDto dto = list.get(position % list.size());
            holder.img_view.setImageResource(R.drawable.hp_invite_back);
            // Building any page hides the fallback image beside the pagers.
            img_bottom_banner.setVisibility(View.GONE);
            if (dto.getTypes() == 999) {
                holder.img_view.setImageResource(R.drawable.hp_invite_back);
                Logger.d("test", "默认图片");
            } else {
                Logger.d("test", "网络图片");
                GlideHelper.showCornerImg2(dto.getUrl(), 0, holder.img_view,
                        R.drawable.hp_invite_back, R.drawable.hp_invite_back);
                holder.img_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Carousel types differ from those of the collection grid. Here 0 opens an
                        // in-app web page, 1 opens the link through ACTION_VIEW, and 2 opens a
                        // WeChat mini program whose id is the app_name string and whose path is
                        // the link.
                        if (dto.getTypes() == 0) {
                            PublicWebActivity.start(getActivity(), dto.getLinks(), false);
                        }
                        if (dto.getTypes() == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(dto.getLinks()));
                            startActivity(intent);
                        }
                        if (dto.getTypes() == 2) {
                            String appName = getString(R.string.app_name);
                            openLittle(appName, dto.getLinks());
                        }
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the plain views returned from instantiateItem, so removal here and the
            // identity check in isViewFromObject work on the view itself.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private class ViewHolder {
            @ViewInject(R.id.img_view)
            ImageView img_view;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
