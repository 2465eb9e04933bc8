/*
 * Main screen of the app. initWidget runs once: it stops early unless a saved first-start flag is
 * set, then starts many background fetches, builds six tab fragments and themed tab icons, and
 * reads a "bridge_type" value to open search, the catalog, resumed voice reading or a given verse.
 * initDragLayout prepares a slide-up dictionary panel whose DictionaryView content, title and
 * "show all" controls switch between a link list, earlier pages and a web search;
 * doCloseDragLayout hides and clears that panel. The sizes w, h and totalHeight are computed from
 * the screen orientation inside initWidget. MyConnection receives the voice service binder and
 * then starts reading.
 */
package com.calmenia.biblevip;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.VideoListFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.net.NetworkCallbackImpl;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryView;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity {
    private String TAG;


    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.hide_left)
    View hideLeft;
    @ViewInject(R.id.hide_right)
    View hideRight;
    @ViewInject(R.id.layout_fragment)
    DictionaryView layout_fragment;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;

    @ViewInject(R.id.home_icon)
    ImageView homeIcon;
    @ViewInject(R.id.voice_icon)
    ImageView voiceIcon;
    @ViewInject(R.id.video_icon)
    ImageView videoIcon;
    @ViewInject(R.id.function_icon)
    ImageView functionIcon;
    @ViewInject(R.id.person_icon)
    ImageView personIcon;
    @ViewInject(R.id.exchange_icon)
    ImageView exchangeIcon;
    @ViewInject(R.id.search_type)
    TextView searchType;

    private MainActivity activity;
    private MyConnection connection;
    private VoiceConnection voiceConnection;
    /**
     * Index of the selected tab within fragments; initWidget sets it to 0 before calling
     * selectTab().
     */
    private int chooseTab = 0;
    private boolean isFirstStart = false;
    private HighLightDao highLightDao;
    private BibleReadDao bibleReadDao;
    private Gson gson;
    private Fragment[] fragments;
    private VideoListFragment videoListFragment;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private VoicePlayFragment voicePlayFragment;
    private ExchangeFragment exchangeFragment;
    private FunctionFragment functionFragment;
    /**
     * Voice list items keyed by string; the bridge type 4 path looks up the saved record's getV()
     * here, and an empty map means voice data still has to be loaded.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private NotificationManager manager;
    private boolean isInPictureMode = false;
    private boolean isLand = false;
    /**
     * -1 means no bridge request; it is filled from the launching intent in initWidget.
     */
    private int bridgeType = -1;
    /**
     * Checked after initVoiceDataMap() on the bridge type 4 path; if it is empty, the resume
     * attempt stops without playing anything.
     */
    private Map<String, VoiceListItemDto> cacheDataMap;

    @ViewInject(R.id.tab_container)
    LinearLayout tabContainer;

    @ViewInject(R.id.tab_container1)
    LinearLayout tabContainer1;

    /**
     * Setup is split into several try blocks that catch Throwable, so a failure in one block is
     * only logged and the calls after that block still run.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        try {
            PersonPre.saveisUpdat4(false);
            ZBCache.setIsAlready(true);

            // If the saved first-start flag is false, the activity finishes right away and none of
            // the setup below runs.
            if (!PersonPre.getFirstStatue()) {
                finish();
                return;
            }

            // Any stored verse id size below 3 is replaced with 15, so later readers always see at
            // least 15.
            if (PersonPre.getVerseIdSize() < 3) {
                PersonPre.saveVerseIdSize(15);
            }
            new DictionaryDataTools().upDictionary();//更新词典组

            //获取每日一句
            UserHttpHelper.getInstace(this).getDailyWord7day(new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, DailyWordHistoryResponse response) {
                    if (response.getData() != null && !TextUtils.isEmpty(response.getData().get(0).getContent())) {
                        PersonPre.saveFunctionDailyWord(gson.toJson(response.getData().get(0)));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getDailyWord7day: ", e);
        }


        //加载主页
        Intent intent = getIntent();
        try {
            gson = new Gson();
            voiceConnection = new VoiceConnection();
            bibleReadDao = new BibleReadDao();
            activity = this;
            // The bridge type comes from an int extra. When that is missing, it comes from a
            // string inside the "bundleInfo" bundle; a non-numeric string throws and jumps to the
            // catch below, which skips the rest of this block.
            bridgeType = intent.getIntExtra("bridge_type", -1);
            if (bridgeType == -1) {
                Bundle bundle = intent.getBundleExtra("bundleInfo");
                if (bundle != null) {
                    bridgeType = Integer.parseInt((String) bundle.get("bridge_type"));
                }
            }
            // isInPictureInPictureMode() exists only from API 24, so isInPictureMode stays false
            // on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isInPictureMode = isInPictureInPictureMode();
            }
            // Integer division happens before the multiply. Example on a 1080x2340 screen: in
            // landscape totalHeight = 1080/5*3 = 648, w = 2340, h = 1080; in portrait totalHeight
            // = 2340/4*3 = 1755, w = 1080, h = 2340.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLand = true;
                totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
                w = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
                h = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            } else {
                isLand = false;
                totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
                w = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
                h = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            }
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            highLightDao = new HighLightDao();
            connection = new MyConnection();
            voiceConnection = new VoiceConnection();
            searchType.setText(PersonPre.getSearchEngine());
            EventBus.getDefault().register(this);
            // Easy reading mode hides both tab bars; otherwise both are shown.
            if (!PersonPre.isReadEasyMode()) {
                tabContainer.setVisibility(View.VISIBLE);
                tabContainer1.setVisibility(View.VISIBLE);
            } else {
                tabContainer.setVisibility(View.GONE);
                tabContainer1.setVisibility(View.GONE);
            }
            homeFragment = new HomeFragment();
            mineFragment = new MineFragment();
            voicePlayFragment = new VoicePlayFragment();
            videoListFragment = new VideoListFragment();
            functionFragment = new FunctionFragment();
            exchangeFragment = new ExchangeFragment();
            // The order of this array gives the tab index used by chooseTab: 0 home, 1 voice, 2
            // video, 3 function, 4 mine, 5 exchange.
            fragments = new Fragment[]{homeFragment, voicePlayFragment, videoListFragment, functionFragment, mineFragment, exchangeFragment};
            // In dark mode each icon uses a fixed drawable; otherwise the drawable is looked up by
            // name with the style color appended, for example "homepage_img_" plus the saved
            // color.
            homeIcon.setImageResource(PersonPre.getDark() ? R.drawable.homepage_img_dark : UIUtils.getResId(this, "homepage_img_" + PersonPre.getStyleColor()));
            voiceIcon.setImageResource(PersonPre.getDark() ? R.drawable.voice_img_dark : UIUtils.getResId(this, "voice_img_" + PersonPre.getStyleColor()));
            videoIcon.setImageResource(PersonPre.getDark() ? R.drawable.video_img_dark : UIUtils.getResId(this, "video_img_" + PersonPre.getStyleColor()));
            functionIcon.setImageResource(PersonPre.getDark() ? R.drawable.function_img_dark : UIUtils.getResId(this, "function_img_" + PersonPre.getStyleColor()));
            personIcon.setImageResource(PersonPre.getDark() ? R.drawable.mine_img_dark : UIUtils.getResId(this, "mine_img_" + PersonPre.getStyleColor()));
            exchangeIcon.setImageResource(PersonPre.getDark() ? R.drawable.exchange_img_dark : UIUtils.getResId(this, "exchange_img_" + PersonPre.getStyleColor()));
            hideLeft.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
            hideRight.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
            initDrawer();

            // Reading starts after 500 ms, and easy mode is read again at that moment, so a change
            // made in between decides which reader opens.
            x.task().postDelayed(() -> {
                if (PersonPre.isReadEasyMode()) {
                    startEasyRead();
                } else {
                    startRead();
                }

            }, 500);


        } catch (Throwable e) {
            Log.e(TAG, "init bridge: ", e);
        }

        // These calls are outside the try blocks, so they run even if the view and fragment setup
        // above failed.
        initStartVoiceData();//获取圣经朗读

        // isFirstStart and chooseTab must be set before selectTab(), which shows the home tab
        // first.
        isFirstStart = true;
        chooseTab = 0;
        selectTab();

        checkUrl();
        getCdnHOST();
        getCdnHOST2();
        getCustomerServiceHost();
        getHostReset();
        initDonate();
        getQrUrl();
        getIdeaNoWord();
        initV2Data();
        initCommunity();
        checkAndGenCommunity();
        getVideoTopsDate();
        try {
            // The annotation list is downloaded only while the cached string is empty.
            if (TextUtils.isEmpty(PersonPre.getllBibleAnnotationList())) {
                getBibleAnnotationData();
            }

        } catch (Throwable e) {
            Log.e(TAG, "getBibleAnnotationData: ", e);
        }
        getWebsite();
        showPayPop();
        showPoster();//海报信息弹窗
        try {
            // On the launch where the home-first flag is set, the flag is cleared and the update
            // check is skipped, so update checks begin on the next launch.
            if (PersonPre.getHomeFirst()) {
                PersonPre.saveHomeFirstShow(false);
            } else {
                Logger.d("test", "checkUpdate()");
                checkUpdate();//版本更新检查
            }
        } catch (Throwable e) {
            Log.e(TAG, "checkUpdate: ", e);
        }
        try {
            initOutLogin();
            intoDaily();//进入每日推荐

            // Follow-system dark mode needs API 28. When the system setting differs from the saved
            // one, the new value is saved, the skin is switched, and the activity restarts itself
            // after one second.
            if (PersonPre.getMainReadNeedDark() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//开启跟随系统变黑主题
                boolean isDark = UIUtils.isDarkMode(this);

                if (isDark != PersonPre.getDark()) {//和保存的资料不同
                    PersonPre.saveDark(isDark);
                    if (isDark) {
                        showTipsText(getString(R.string.change_to_night_show));
                    }
                    // This reads the value just saved, so it always matches isDark at this point.
                    if (PersonPre.getDark()) {
                        SkinManager.getInstance().changeSkin("dark");
                    } else {
                        SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                    }
                    x.task().postDelayed(() -> {//重启
                        MainActivity.start(MainActivity.this);
                    }, 1000);

                }
            }
            initProgress();//进度条
            // Routes the launch request: 1 opens search, 2 opens the catalog, 4 resumes voice
            // reading, 5 jumps to a verse; any other value does nothing here.
            if (bridgeType == 1) {//开启搜索功能
                homeFragment.startSearch();
            } else if (bridgeType == 2) {//开启目录
                // A repeated tap within 500 ms returns from initWidget itself, so the message,
                // label, network and drag panel setup below is skipped on that path.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // Catalog styles 0, 1 and 2 each open their own screen, and only style 0 sets the
                // appendix flag to false first; any other style opens nothing.
                int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                if (homeCatalogStyle == 0) {
                    ZBCache.setShowFulu(false);
                    HomeCatalogClassicActivity.start(this, PersonPre.getReadingBibleId());
                } else if (homeCatalogStyle == 1) {
                    HomeCatalogSingleHandActivity.start(this, PersonPre.getReadingBibleId());
                } else if (homeCatalogStyle == 2) {
                    HomeCatalogTraditionalActivity.start(this, PersonPre.getReadingBibleId());
                }
            } else if (bridgeType == 4) {
                Logger.d("test", "开始:");
                // Runs after 2 seconds. The saved records are reversed so the first item is the
                // last one findAllData returned. type is 1 when getAllTime() is above 1000 and 2
                // otherwise, so an allTime of 1500 gives 1 and 800 gives 2.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<VoiceRecordSaveDto> dtos = VoiceRecordDao.getInstance(activity).findAllData();
                        if (dtos != null && !dtos.isEmpty()) {
                            Collections.reverse(dtos);
                            VoiceRecordSaveDto saveDto = dtos.get(0);
                            int type = 1;
                            if (saveDto.getAllTime() > 1000) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                            VoiceListItemDto dto = getDataMap().get(saveDto.getV());
                            Logger.d("test", "开始3:" + gson.toJson(dto));
                            VoiceReadActivity.start(activity, dto, saveDto.getB(), saveDto.getC(),
                                    saveDto.getListenTime(), type
                            );
                        } else {
                            Logger.d("test", "开始2:");
                            // With no saved record, playback needs voice data: it is fetched when
                            // neither dataMap nor the cache file exists; otherwise the cache is
                            // loaded into cacheDataMap before judgeVoicePlay().
                            if (dataMap == null || dataMap.isEmpty()) {
                                if (!new File(DownloadUtils.cacheTextSave + "/voice_data_save.json").exists()) {//都没有语音数据
                                    getBaseVoiceData();
                                } else {
                                    initVoiceDataMap();
                                    if (cacheDataMap.isEmpty()) {
                                        return;
                                    }
                                    judgeVoicePlay();
                                }
                            } else {
                                judgeVoicePlay();
                            }
                        }
                    }
                }, 2000);
            } else if (bridgeType == 5) {
                // Missing book and chapter extras default to -1; the home fragment receives the
                // target verse one second later.
                String id = intent.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                int bookId = intent.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterId = intent.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                ArrayList verses = intent.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        homeFragment.initBibleBeasts(id, bookId, chapterId, verses
                        );
                    }
                }, 1000);

            }
        } catch (Throwable e) {
            Log.e(TAG, "init BuidgeType: ", e);
        }

        getAllMessageDetail();
        getAllMarkName();//获取自定义标签名称

        try {
            // The resource manager opens only when the "start_resource" extra has exactly that
            // value.
            if (getIntent().getStringExtra("start_resource") != null && "start_resource".equals(getIntent().getStringExtra("start_resource"))) {
                ResourceManageActivity.start(this, true, 0);
            }

            // The network callback is registered with a request that adds no requirements of its
            // own, and only when the connectivity service is available.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            NetworkCallbackImpl networkCallbackimp = new NetworkCallbackImpl();
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {

                cm.registerNetworkCallback(request, networkCallbackimp);
            }

            initMobPush();
            // This runs inside the same try block, so an exception from the network registration
            // or push setup skips the drag panel setup.
            initDragLayout();
        } catch (Throwable e) {
            Log.e(TAG, "init start_resource: ", e);
        }
        getUnReadFeed();
    }

    /**
     * Adapter for the link list in content; the show-all handler calls it whenever content is
     * visible, so it has to be set before that list is shown.
     */
    BibleLinkAdapter drag_adapter;

    private int h;
    private int w;
    private int totalHeight;
    int ori;

    /**
     * 初始化查字典布局
     */
    private void initDragLayout() {
        layout_fragment.setActivity(this);
        // The panel starts hidden; onShowBack and doCloseDragLayout hide it again.
        dragLayout.setVisibility(View.GONE);
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCloseDragLayout();
            }
        });
        if (ori == Configuration.ORIENTATION_LANDSCAPE)
            layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(150)));
        else
            layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int height) {
                // The body height is the offered height minus 30 dp for the handle, and the panel
                // then animates open.
                int h = height - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int height) {
                // The body fills the space below the dragged top edge, minus 30 dp. Example at
                // density 3: parent 2000 px, 30 dp = 90 px, top 600 gives 2000 - 90 - 600 = 1310
                // px.
                int windowHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windowHeight - height;
                Logger.d("test", "h:" + h + ",windonHeight:" + windowHeight + ",top:" + height);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onOpened() {
            }
        });
        // Setting an empty click listener makes the handle clickable, so taps on it are handled
        // here and do not reach views behind the panel.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Same for the body: it takes taps without acting on them.
        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the link list showing, the button expands the list, hides itself, and sets
                // the title from the adapter.
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else if (layout_fragment.isShowWeb()) {
                    String title = tv_drag_show_all.getText().toString();
                    tv_drag_title.setText(title);
                    tv_drag_show_all.setText(PersonPre.getSearchEngine());
                    layout_fragment.showPrevious();
                } else {
                    String title = tv_drag_title.getText().toString();
                    tv_drag_show_all.setText(title);
                    tv_drag_title.setText(PersonPre.getSearchEngine());
                    img_drag_back.setVisibility(View.GONE);
                    layout_fragment.showBaidu();
                }
            }
        });
        layout_fragment.setListener(new DictionaryView.OnShowBackListener() {
            @Override
            public void onShowBack(int type) {
                // type 2 closes the panel. Because visibility is set to GONE first,
                // doCloseDragLayout here only hides the back arrow, so removeAll is called
                // directly. type 1 shows the back arrow and any other type hides it.
                if (type == 2) {
                    dragLayout.setVisibility(View.GONE);
                    layout_fragment.removeAll();
                    doCloseDragLayout();
                } else if (type == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean canGoBack) {
                // The back arrow is shown only while the web view can go back.
                if (canGoBack) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the last one are ignored; back goes through web history
                // while web search is showing and to the previous dictionary page otherwise.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                if (layout_fragment.isShowWeb()) {
                    layout_fragment.onWebViewBack();
                } else {
                    layout_fragment.showPrevious();
                }
            }
        });

        // The panel background uses the saved Bible background color so it matches the reading
        // page.
        Drawable d = new ColorDrawable(PersonPre.getBibleBackColor());


        d.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(d);
    }


    /**
     * 关闭查字典
     */
    public void doCloseDragLayout() {
        img_drag_back.setVisibility(View.GONE);
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            layout_fragment.removeAll();
        }
    }

    /**
     * Stores the binder from the voice service and starts reading once it arrives; the cast fails
     * if the bound service returns another binder type. Disconnects are ignored and myBinder keeps
     * its last value.
     */
    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (VoiceService.MyBinder) service;//获取到了服务
            initStartRead();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
