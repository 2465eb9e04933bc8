/*
 * Main screen activity that other screens open through static launchers, each of which adds one
 * extra that selects how the screen starts. onCreate installs the layout and edge-to-edge inset
 * padding before the base class runs, then tags analytics with the current user.
 * onConfigurationChanged recomputes the screen sizes for the new orientation, moves the floating
 * "voice_tag" window to match, and shortly afterwards closes the voice dialog. A nested
 * ServiceConnection keeps the voice service binder and starts reading as soon as the service is
 * bound. Most other fields are view references bound through the ViewInject annotation or state
 * held for the whole activity.
 */
package com.calmenia.biblevip;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.VideoListFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryView;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * Fields marked with ViewInject are bound to the layout view whose id the annotation names; the
 * rest are plain state owned by this activity instance.
 */
public class MainActivity extends BaseTranslateActivity {

    /**
     * Receives the bind callbacks for the voice service; onServiceDisconnected does nothing, so
     * myBinder keeps the last binder it received.
     */
    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is stored before initStartRead is called, so myBinder is already set when
            // that call begins; a binder of another type would throw ClassCastException here.
            myBinder = (VoiceService.MyBinder) binder;
            initStartRead();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private static final int SIGN_LOGIN = 901;
    private TextView accountLogin;
    private MainActivity activity;
    AlertDialog alertDialog;
    AlertDialog alertUpdateDialog;
    private BibleReadDao bibleReadDao;
    private int cacheB;
    private int cacheC;
    private MyConnection connection;
    @ViewInject("R.id.content")
    RecyclerView content;
    @ViewInject("R.id.dragLayout")
    DragLayout dragLayout;
    BibleLinkAdapter drag_adapter;
    @ViewInject("R.id.drawer_container")
    XDrawerLayout drawerContainer;
    private TextView emailLogin;
    private ExchangeFragment exchangeFragment;
    @ViewInject("R.id.exchange_icon")
    ImageView exchangeIcon;
    @ViewInject("R.id.fragment_container")
    FrameLayout fragmentContainer;
    private FragmentManager fragmentManager;
    private Fragment[] fragments;
    private FunctionFragment functionFragment;
    @ViewInject("R.id.function_icon")
    ImageView functionIcon;
    private BeginSignInRequest googleSignInRequest;
    private LinearLayout google_login;
    private Gson gson;
    /**
     * Vertical screen size for the current orientation, set with w in onConfigurationChanged and
     * used to place the floating voice window from the bottom edge.
     */
    private int h;
    @ViewInject("R.id.handle")
    RelativeLayout handle;
    @ViewInject("R.id.hide_left")
    View hideLeft;
    @ViewInject("R.id.hide_right")
    View hideRight;
    private HighLightDao highLightDao;
    private HomeFragment homeFragment;
    @ViewInject("R.id.home_icon")
    ImageView homeIcon;
    @ViewInject("R.id.img_drag_back")
    ImageView img_drag_back;
    ImageView img_poster;
    ImageView img_poster_close;
    public boolean isDragLayoutClick;
    private boolean isShowUpdate;
    private List<DailyWordItemDto> itemDtos;
    @ViewInject("R.id.judge_text")
    TextView judgeText;
    @ViewInject("R.id.kefu_show")
    ImageView kefu_show;
    @ViewInject("R.id.layout_body_bg")
    LinearLayout layout_body_bg;
    @ViewInject("R.id.layout_drag_body")
    LinearLayout layout_drag_body;
    @ViewInject("R.id.layout_fragment")
    DictionaryView layout_fragment;
    @ViewInject("R.id.layout_pay")
    ScrollView layout_pay;
    @ViewInject("R.id.layout_poster")
    ScrollView layout_poster;
    private NotificationManager manager;
    private MineFragment mineFragment;
    private TextView moreLogin;
    private VoiceService.MyBinder myBinder;
    private View no_google_gap;
    private AlertDialog noticeDialog;
    private TextView noticeKnow;
    @ViewInject("R.id.notice_show")
    ImageView noticeShow;
    private SignInClient oneTapClient;
    int ori;
    private AlertDialog outDialog;
    private PayDto payDto;
    private ImageView payImg;
    private MaxPopupWindows payPop;
    private ImageView paySelected;
    private FrameLayout payView;
    private ProgressDialog pd;
    ProgressDialog pdownLoad;
    @ViewInject("R.id.person_icon")
    ImageView personIcon;
    private TextView phoneLogin;
    private MaxPopupWindows popupWindows;
    private FrameLayout posterView;
    private TextView qqLogin;
    private VoiceReadService.MyBinder readBinder;
    @ViewInject("R.id.search_text")
    TextView searchText;
    @ViewInject("R.id.search_type")
    TextView searchType;
    @ViewInject("R.id.search_view_show")
    FrameLayout searchViewShow;
    private ConvenientBanner<DailyWordItemDto> shareBanner;
    List<SystemNoticeItemV2Dto> showGGList;
    @ViewInject("R.id.slide_container")
    FrameLayout slideContainer;
    @ViewInject("R.id.slide_left_container")
    FrameLayout slideLeftContainer;
    @ViewInject("R.id.slide_left_img")
    ImageView slideLeftImg;
    @ViewInject("R.id.slide_left_text")
    TextView slideLeftText;
    @ViewInject("R.id.slide_text")
    TextView slideText;
    @ViewInject("R.id.slide_img")
    ImageView slidingImg;
    @ViewInject("R.id.tab_container")
    LinearLayout tabContainer;
    @ViewInject("R.id.tab_container1")
    LinearLayout tabContainer1;
    @ViewInject("R.id.tab_exchange")
    LinearLayout tabExchange;
    @ViewInject("R.id.tab_function")
    LinearLayout tabFunction;
    @ViewInject("R.id.tab_home")
    LinearLayout tabHome;
    @ViewInject("R.id.tab_home_text")
    TextView tabHomeText;
    @ViewInject("R.id.tab_mine")
    LinearLayout tabMine;
    @ViewInject("R.id.tab_video")
    LinearLayout tabVideo;
    @ViewInject("R.id.tab_voice")
    LinearLayout tabVoice;
    /**
     * Reference height derived in onConfigurationChanged: three fifths of the short screen side in
     * landscape, three quarters of the long side in portrait.
     */
    private int totalHeight;
    @ViewInject("R.id.tv_drag_close")
    TextView tv_drag_close;
    @ViewInject("R.id.tv_drag_show_all")
    TextView tv_drag_show_all;
    @ViewInject("R.id.tv_drag_title")
    TextView tv_drag_title;
    String underlineBody;
    private AppVersionDto updateVersionData;
    String url;
    String version;
    @ViewInject("R.id.video_icon")
    ImageView videoIcon;
    private VideoListFragment videoListFragment;
    private VoiceConnection voiceConnection;
    private AlertDialog voiceDialog;
    private VoiceSetDialogAdapter voiceDialogAdapter;
    @ViewInject("R.id.voice_icon")
    ImageView voiceIcon;
    private VoicePlayFragment voicePlayFragment;
    /**
     * Horizontal screen size for the current orientation; the floating voice window is placed a
     * fixed dp offset in from this right edge.
     */
    private int w;
    private TextView weChatLogin;
    private boolean isChange = false;
    private int chooseTab = 0;
    private Handler mHandler = new Handler();
    private boolean isOnBack = true;
    private boolean isCheckUpdate = false;
    private long time = 0L;
    private boolean isFirstStart = false;
    private long startTestTime = 0L;
    /**
     * Starts as an empty map created with the instance, unlike cacheDataMap, which starts as null.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private boolean isInPictureMode = false;
    private boolean isLand = false;
    private Handler handler = new Handler();
    /**
     * Defaults to -1 until something sets it; startBridgeType passes its int under the bridge_type
     * extra.
     */
    private int bridgeType = -1;
    /**
     * Preference key read by getUserFavoriteFood; being final, it must be assigned in the
     * constructor, which it is.
     */
    final String KEY_FAVORITE_FOOD;
    private boolean canClose;
    int timeNum;
    private Map<String, VoiceListItemDto> cacheDataMap;
    boolean isSys;
    int pageFlag;
    private String TAG;
    public boolean isNeedLogin;
    private long cacheTime;
    private int doneQuest;
    private int unReadNum;

    /**
     * Declaration initializers such as isChange, chooseTab and both Handlers run before this body,
     * which then sets the remaining defaults.
     */
    public MainActivity() {
        KEY_FAVORITE_FOOD = "favorite_food";
        canClose = false;
        timeNum = 5;
        cacheDataMap = null;
        isSys = false;
        pageFlag = 0;
        // Stores this instance's toString() result once, at construction time.
        TAG = toString();
        isNeedLogin = false;
        cacheTime = 0L;
        doneQuest = 0;
        unReadNum = 0;
    }

    /**
     * Every launcher adds the same null_anim extra; they differ only in the extra that chooses how
     * the screen opens.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    /**
     * Marks the launch with the boolean extra open_in_data set to true.
     */
    public static void startIn(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("open_in_data", true);
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    /**
     * Always adds the daily extra with the value "open", whatever the boolean argument holds.
     */
    public static void start(Context context, boolean daily) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("daily", "open");
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    /**
     * Marks the launch with the main_bridge extra set to "open".
     */
    public static void startBridge(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("main_bridge", "open");
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    /**
     * Passes the caller's type unchanged as the int extra bridge_type.
     */
    public static void startBridgeType(Context context, int type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bridge_type", type);
        intent.putExtra("null_anim", "1233");
        context.startActivity(intent);
    }

    /**
     * Creates the DAO on the first call and hands back the same instance on every later call.
     */
    public BibleReadDao getBibleReadDao() {
        if (bibleReadDao == null) {
            bibleReadDao = new BibleReadDao();
        }
        return bibleReadDao;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Saves the new orientation constant for use elsewhere in the activity.
        ori = newConfig.orientation;
        // This local Handler hides the handler field; the dismiss runs 800 ms after the change,
        // not at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception thrown while checking or dismissing the dialog is only printed, so
                // the delayed task cannot crash the activity.
                try {
                    if (voiceDialog != null && voiceDialog.isShowing()) {
                        voiceDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800);
        // Any orientation other than landscape, including undefined, takes the portrait branch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
            isLand = true;
            // w and h take the long and short sides, so they are correct whichever way DensityUtil
            // reports width and height.
            w = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            h = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());

            try {
                // The window is looked up again for each call and only moved if it exists;
                // landscape puts it 14 dp from the right and 125 dp from the bottom.
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.get("voice_tag").updateX(w - DensityUtil.dip2px(14));
                    FloatWindow.get("voice_tag").updateY(h - DensityUtil.dip2px(125));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //竖屏
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
            isLand = false;
            w = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            h = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            try {
                // Portrait puts the floating window 44 dp from the right edge and 95 dp from the
                // bottom edge.
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.get("voice_tag").updateX(w - DensityUtil.dip2px(44));
                    FloatWindow.get("voice_tag").updateY(h - DensityUtil.dip2px(95));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and inset handling are set before super.onCreate, so the content view already
        // exists when the base class's onCreate runs.
        setContentView(R.layout.activity_main_zn);
        //覆盖系统默认的 fitsSystemWindows 属性
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // With the decor no longer fitting system windows, the root view is padded at the bottom
        // by the system bar inset so content is not drawn under the navigation bar; the insets are
        // returned so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, 0, 0, systemBars.bottom);
            return insets;
        });
        super.onCreate(savedInstanceState);
        // TextUtils.isEmpty is true for both null and "", so the analytics user id falls back to
        // the stored UUid whenever no user ID is stored.
        FirebaseAnalytics.getInstance(this).setUserId(TextUtils.isEmpty(PersonPre.getUserID())?
                PersonPre.getUUid() : PersonPre.getUserID()
        );
    }

    /**
     * Reads the default shared preferences and returns null when the favorite_food key has never
     * been written.
     */
    private String getUserFavoriteFood() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString(KEY_FAVORITE_FOOD, null); // 第二个参数是默认值（如果找不到该键）
    }

}
