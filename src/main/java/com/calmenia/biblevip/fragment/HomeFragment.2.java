/*
 * Sets up the home reading screen. initWidget builds parsers and DAOs, seeds missing preference
 * defaults, wires the idea-avatar strip, schedules a delayed jump to the catalog, loads the
 * reading position, shows the chapter note count and share buttons, configures the embedded video
 * player and a battery receiver, and finally asks the server for translation versions.
 * positionData is replaced from bibleReadDao partway through initWidget; the avatar click handler
 * and the delayed catalog runnable read it only when they fire, so they see the reloaded position.
 * The server version map feeds upNewBible, which compares it with the downloaded translation's
 * vers to show or hide an update banner. Video sizing depends on the orientation captured once in
 * ori.
 */
package com.calmenia.biblevip.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.Logger;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback  {
    /**
     * Host activity: initWidget calls it for the bridge type check, judge text, layout change
     * callbacks and UI-thread posting, and sendData broadcasts through it.
     */
    private MainActivity activity;

    private HighLightDao highLightDao = null;

    private BibleReadDao bibleReadDao = null;
    //start position
    private VersesDto positionData = new VersesDto();

    private List<VideoInfoDto> videoInfoList;
    private List<String> videoNoList;
    private List<String> imageNoList;
    private List<String> verseChoose;
    private Gson gson;
    private BibleBeatsDao bibleBeatsDao;
    private TextView judgeTextView;
    /**
     * Orientation read once in initWidget; initVideoLayout treats 2
     * (Configuration.ORIENTATION_LANDSCAPE) as landscape and anything else as portrait.
     */
    private int ori;
    private boolean isNeedInvisible = false;
    private JudgeUtils judgeUtils;

    Typeface typeface;


    private IdeaAvatarAdapter ideaAvatarAdapter;

    private UserDto userDto;

    // 屏幕高度
    int windonHeight;

    @ViewInject(R.id.idea_avatar_list)
    RecyclerView ideaAvatarList;
    private LinearLayoutManager linearLayoutManager;
    @ViewInject(R.id.note_num)
    TextView noteNum;

    @ViewInject(R.id.share_to_we_chat)
    ImageView shareToWeChat;
    @ViewInject(R.id.share_to_qq)
    ImageView shareToQQ;
    @ViewInject(R.id.share_to_circle)
    ImageView shareToCircle;

    @ViewInject(R.id.layout_now_bible)
    LinearLayout layout_now_bible;
    @ViewInject(R.id.tv_update)
    TextView tv_update;
    @ViewInject(R.id.img_arrow)
    ImageView img_arrow;

    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;

    /**
     * Translation id to server version, parsed from the getBibleVersion response; it stays null
     * until that succeeds, and upNewBible returns early while it is null.
     */
    Map<String, Integer> versionMaps;
    private List<BibleV2ItemDto> transList;

    private boolean isSave = false;
    /**
     * Key of the form readingBibleId-bid-cid-userId, for example X-1-3-7. The note count is
     * queried again only when the key built for the current position differs from this one.
     */
    private String cacheNoteId = "";
    /**
     * When true at initWidget, SearchActivity is opened with request code 1010 and the flag is
     * cleared so it fires only once.
     */
    private boolean startSearch = false;


    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        ori = getResources().getConfiguration().orientation;
        try {
            // Any parse failure of the stored user JSON falls back to an empty UserDto, so userDto
            // is never null after this block.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        judgeTextView = new TextView(getContext());
        EventBus.getDefault().register(this);
        highLightDao = new HighLightDao();
        bibleBeatsDao = new com.calmenia.biblevip.utils.dao.BibleBeatsDao();
        verseChoose = new ArrayList<>();
        transList = new ArrayList<>();
        imageNoList = new ArrayList<>();

        videoInfoList = new ArrayList<>();
        videoNoList = new ArrayList<>();

        initTypeface();
        // 同步视频数据
        if (PersonPre.getImageVideoVersion() != -1){
            initVideoData();
        }

        // The verse id size is seeded before the bible size gets its default. On a first run both
        // are -1, so the verse id size becomes 18 and the bible size then becomes 28. If the bible
        // size is already set, say 30, the verse id size copies 30.
        if (PersonPre.getSimpleVerseIdSize() == -1) {
            if (PersonPre.getSimpleBibleSize()==-1){
                PersonPre.saveSimpleVerseIdSize(18);
            }else{
                PersonPre.saveSimpleVerseIdSize(PersonPre.getSimpleBibleSize());
            }
        }

        if (PersonPre.getSimpleBibleSize()==-1){
            PersonPre.saveSimpleBibleSize(28);
        }
        ideaAvatarAdapter = new IdeaAvatarAdapter(ideaAvatarList);
        // A horizontal layout with reverseLayout true, so avatars are placed starting from the
        // right edge.
        ideaAvatarList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, true));
        ideaAvatarList.setAdapter(ideaAvatarAdapter);
        ideaAvatarList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every avatar except the one at the last data position gets a -10 px left offset
                // so it overlaps its neighbour. When the adapter has a turn item, the exempt
                // position moves back by one: with 5 items and a turn item, position 3 gets 0 and
                // all others get -10.
                if (parent.getChildLayoutPosition(view) != ideaAvatarAdapter.getData().size() - 1 - (ideaAvatarAdapter.isHasTurn() ? 1 : 0)) {
                    outRect.left = -10;
                } else {
                    outRect.left = 0;
                }
            }
        });
        ideaAvatarAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Any child click opens the idea list for the bid and cid held in positionData at
                // the moment of the click.
                IdeaListActivity.start(getActivity(), positionData.getBid(), positionData.getCid());
            }
        });


        // Runs 200 ms later on the main thread. It does nothing if a double-click guard trips, or
        // unless the bible-choose preference is 1 and the bridge type is -1. Catalog styles 0, 1
        // and 2 open different catalog screens and log style ids 1, 3 and 2. Any other style opens
        // nothing but still logs the event with style 1.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                int testament = positionData.getBid() > 39 ? 1 : 0;
                if (PersonPre.getBibleChoose()!=1||activity.getBridgeType()!=-1){
                    return;
                }
                int styleId = 1;
                switch (PersonPre.getHomeCatalogStyle()){
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);
                        Logger.d("test","启动到目录");
                        styleId = 1;
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);
                        styleId = 3;
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(getActivity(), PersonPre.getReadingBibleId(), testament);
                        styleId = 2;
                        break;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.getBundle().putString("from", "4");
                firebaseUtils.getBundle().putString("style", styleId+"");
                firebaseUtils.doLogEvent("page_catalog");
            }
        }, 200);

        initTopTranslate();

        getCache();
        initVertical();
        initStartShow();

        initData();
        activity.changeJudgeText();
        // The list scrolls to the saved record plus one. isSave is turned on only after that
        // scroll, and runnable is then posted to run after one second.
        linearLayoutManager.scrollToPosition(PersonPre.getReadRecord() + 1);
        isSave = true;
        handler.postDelayed(runnable, 1000);
        getRecordData();
        noteVisible();
        getNoImgChapter();

        // positionData must be reloaded here, before the change map check, the note key and the
        // idea requests, all of which depend on it.
        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
        initCacheChangePosition();


        // The note count is shown only when it is above 0 and the home-note preference is on;
        // otherwise the label is hidden.
        if (!cacheNoteId.equals(PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID())) {
            cacheNoteId = PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID();
            int num = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
            if (num > 0 && PersonPre.getHomeNoteShow()) {
                noteNum.setText(getString(R.string.num_of_notes,num));
                noteNum.setVisibility(View.VISIBLE);
            } else {
                noteNum.setVisibility(View.GONE);
            }
        }

        // Ideas load only outside easy mode and when idea display is enabled. In scrolling mode,
        // full user ideas are fetched unless isNeedInvisible is set; in every other case only the
        // count is fetched.
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()){
            if (PersonPre.isIdeaScroll()&&!isNeedInvisible){
                getUserIdea(PersonPre.getReadRecord());
            }else{
                getIdeaNum(PersonPre.getReadRecord());
            }
        }
        initIdeaPop();

        // The share-to-chat and share-to-circle buttons are shown or hidden together, based on
        // whether that client is installed.
        if (JudgeUtils.isWeixinAvilible(getContext())){
            shareToWeChat.setVisibility(View.VISIBLE);
            shareToCircle.setVisibility(View.VISIBLE);
        }else{
            shareToWeChat.setVisibility(View.GONE);
            shareToCircle.setVisibility(View.GONE);
        }
        // The listener may answer after initWidget has returned; it only toggles the QQ share
        // button.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstall) {
                if (isInstall) {
                    shareToQQ.setVisibility(View.VISIBLE);
                } else {
                    shareToQQ.setVisibility(View.GONE);
                }
            }
        });
        if (startSearch) {
            startActivityResult(1010, SearchActivity.class);
            startSearch = false;
        }

        mSuperPlayerView.setPlayerViewCallback(this);

        mSuperPlayerView.showSeepView(true);
        mSuperPlayerView.showTopView(false);
        mSuperPlayerView.upMoreViewText(getString(R.string.more_video));
        initVideoLayout();
        // On show, the full-screen clock and battery views are stored and handler_voide is started
        // with message 0. On hide, all of its pending callbacks and messages are removed, which
        // stops those updates.
        mSuperPlayerView.setFullPlayerListener(new FullPlayerListener() {
            @Override
            public void show(TextView tvTime, TextView tv_battery, BatteryView view_battery) {
                HomeFragment.this.tv_time = tvTime;
                HomeFragment.this.tv_battery = tv_battery;
                HomeFragment.this.view_battery = view_battery;
                handler_voide.sendEmptyMessage(0);
            }

            @Override
            public void hide() {
                handler_voide.removeCallbacksAndMessages(null);
            }
        });
        //注册广播接收者java代码
        receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter();
        /** 注册接收系统广播消息 */
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        /** 注册广播接受者 */
        getActivity().registerReceiver(receiver, filter);

        getBibleVersion();
    }

    /**
     * Turns battery broadcasts into a whole-number percentage using integer division: level 45 of
     * scale 100 gives 45, and level 2 of scale 3 gives 66 because the fraction is truncated.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           int level = intent.getExtras().getInt("level");//获得当前电量
           int scale = intent.getExtras().getInt("scale");//获得手机总电量
           percent = level * 100 / scale;//把它转成百分比
        }
    }

    /**
     * The OkHttp callbacks run off the main thread. A network failure is ignored, and a
     * non-success status is reported as 500 through onResultFail. After a parse attempt, whether
     * it succeeded or not, upNewBible is posted to the UI thread and relies on versionMaps being
     * non-null.
     */
    private void getBibleVersion() {
        HttpConnect httpConnect = new HttpConnect((HttpBaseActivity) getActivity(),false);
        httpConnect.doCallBase(new UserRequestHelper().getBibleVersion(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    httpConnect.onResultFail(500);
                    return;
                }
                try {
                    JSONObject obj = JSONObject.parseObject(response.body().string());
                    String data = obj.getString("data");
                    // The data field is parsed as a JSON object and cast to a map without checking
                    // its value types.
                    versionMaps = (Map) JSON.parse(data);
                }catch (Exception e){
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upNewBible();
                    }
                });
            }
        });
    }

    /**
     * A translation missing from the server map counts as version 0. With a local vers of 3, a
     * server version of 5 shows the banner, while a server version of 3 or a missing entry hides
     * it. The method also returns early when there is no reading id or the translation is not
     * among the downloaded ones.
     */
    private void upNewBible() {
        String bibleId = PersonPre.getReadingBibleId();
        if (versionMaps==null)
            return;
        if (TextUtils.isEmpty(bibleId))
            return;
        Integer ver = versionMaps.get(bibleId);
        if (ver==null)
            ver = 0;
        BibleV2ItemDto dto = getSelectVersion(bibleId);
        if (dto==null)
            return;
        long localVers = dto.getVers();
        if (ver>localVers){
            layout_now_bible.setVisibility(View.VISIBLE);
            // In dark mode the update label, its background and the arrow switch to their
            // dark-theme resources; otherwise the layout's own styling stays.
            if (PersonPre.getDark()){
                tv_update.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                tv_update.setBackgroundResource(R.drawable.rect_radius_2__update_white);
                img_arrow.setImageResource(R.drawable.arrow_dark);
            }
            layout_now_bible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dto is passed through MyApp's data store under "BibleItemDto" rather
                    // than in the intent; the detail screen is opened with request code 2017.
                    MyApp.getDataM().putData("BibleItemDto",dto);
                    startActivityResult(2017, TranslateDetailActivity.class);
                }
            });
        }else{
            layout_now_bible.setVisibility(View.GONE);
        }

    }

    /**
     * Does a linear search by id over the downloaded translations. It returns null for a null or
     * empty list or when nothing matches. The local transList hides the field of the same name.
     */
    private BibleV2ItemDto getSelectVersion(String versionCode) {
        List<BibleV2ItemDto> transList = new BibleTranslateDataTools().getDownList();
        if (transList==null||transList.isEmpty())
            return null;
        for (BibleV2ItemDto itemDto:transList){
            if (itemDto.getId().equals(versionCode)){
                return itemDto;
            }
        }
        return null;
    }

    private void initVideoLayout(){
        if(ori == 2){
            initVideoH();
            this. windonHeight = DensityUtil.getScreenWidth();
        }else{
            initVideoS();
            this. windonHeight = DensityUtil.getScreenHeight();
        }
    }

    /**
     * Makes the player fill its parent and tells the activity to hide its own chrome with
     * View.GONE.
     */
    private void initVideoF(){
        ViewGroup.LayoutParams lp = mSuperPlayerView.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSuperPlayerView.setLayoutParams(lp);
        }
        activity.onChange(View.GONE);

    }

    private void initVideoS(){
        try {
            android.view.WindowManager wm = getActivity().getWindow().getWindowManager();
            Point outPoint = new Point();
            Display display = wm.getDefaultDisplay();
            display.getRealSize(outPoint);
            int widthPixels = outPoint.x;
            int heightPixels = outPoint.y;
            ViewGroup.LayoutParams lp = mSuperPlayerView.getLayoutParams();
            if (lp != null) {
                // Portrait sizing uses the smaller real screen side as the width, with a 16:9
                // height. For a 1080x2340 display this gives 1080 by 607.
                lp.height = Math.min(widthPixels, heightPixels) * 9 / 16;
                lp.width = Math.min(widthPixels, heightPixels);
                mSuperPlayerView.setLayoutParams(lp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        activity.onChange(View.VISIBLE);

    }

    private void initVideoH(){
        try {

            android.view.WindowManager wm = getActivity().getWindow().getWindowManager();
            Point outPoint = new Point();
            Display display = wm.getDefaultDisplay();
            display.getRealSize(outPoint);
            int widthPixels = outPoint.x;
            int heightPixels = outPoint.y;
            ViewGroup.LayoutParams lp = mSuperPlayerView.getLayoutParams();
            if (lp != null) {

                // Landscape sizing uses half the smaller side at 16:9. For a 1080-pixel side this
                // gives 540 by 303. Unlike portrait sizing, it does not call activity.onChange.
                int width = Math.min(widthPixels, heightPixels)/2;
                int height =width* 9 / 16;
                lp.height = height;
                lp.width = width;
                mSuperPlayerView.setLayoutParams(lp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }






    private void initTypeface() {
        // The font depends on the current reading translation, so it must be reloaded whenever
        // that translation changes.
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
    }


    /**
     * Gson needs this token to rebuild the stored JSON as Map<Integer, Integer> instead of a map
     * of strings to doubles.
     */
    private Type changeType = new TypeToken<Map<Integer, Integer>>() {
    }.getType();
    BatteryView view_battery;
    private Handler handler = new Handler();
    TextView tv_battery;
    TextView tv_time;
    private BatteryReceiver receiver = null;

    /**
     * The chapter map is rebuilt when the preference is empty, parses to an empty map, or fails to
     * parse. A stored "null" also ends up rebuilding it: Gson returns null, the HashMap copy
     * throws, and the catch handles it.
     */
    private void initCacheChangePosition() {
        if (TextUtils.isEmpty(PersonPre.getChangedMap())) {
            saveNoMap();
        } else {
            try {
                Map<Integer, Integer> indexMap = gson.fromJson(PersonPre.getChangedMap(), changeType);
                Map<Integer, Integer> map = new HashMap<>(indexMap);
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
     * Walks the catalog books in order, with allChipter holding the chapters of all earlier books.
     * Each book's index 0 position is added to the intro set. Later indexes map key chapter minus
     * book id to the running position. For example, book 1 with 3 chapters gives set {"0"} and
     * 0→1, 1→2; book 2 with 2 chapters then gives set {"3"} and 2→4. When ids run 1, 2, 3, ...,
     * the keys form a gap-free sequence that skips the intro positions.
     */
    private void saveNoMap() {
        int allChipter = 0;
        Map<Integer, Integer> map = new HashMap<>();
        Set<String> set = new HashSet<>();
        List<CatalogBookDto> data = bibleReadDao.getAllCatalogDataList("bible_cuv_simple");
        for (CatalogBookDto item : data) {
            for (int index = 0; index < item.getChapterCount(); index++) {
                if (index > 0) {
                    int chapter = allChipter + index;
                    map.put(chapter - item.getId(), chapter);
                } else {
                    set.add(String.valueOf(allChipter));
                }
            }
            allChipter += item.getChapterCount();
        }
        PersonPre.saveChangedMap(gson.toJson(map));
        PersonPre.saveIntroNumSet(set);
    }

    // 向指定页面广播数据
    private void sendData(String visable, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        intent.setAction("com.zn.bible.DATA.READ");
        intent.putExtra("data", visable);
        activity.sendBroadcast(intent);
    }

    /**
     * Shows the daily word at most once per day. Today's day stamp is saved before initShareData
     * runs, so any further calls on the same day do nothing; nothing happens at all when the
     * daily-word preference is off.
     */
    public void showDaily() {
        if (PersonPre.getDailyWordShow()&&PersonPre.getDailyWordDate()!= DateStampUtils.absDayTime()){
            PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
            initShareData();
        }

    }



}
