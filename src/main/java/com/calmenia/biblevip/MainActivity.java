/*
 * Main screen activity that other screens open through static launchers, each of which adds one
 * extra that selects how the screen starts. onCreate installs the layout and edge-to-edge inset
 * padding before the base class runs, then tags analytics with the current user.
 * onConfigurationChanged recomputes the screen sizes for the new orientation, moves the floating
 * "voice_tag" window to match, and shortly afterwards closes the voice dialog. A nested
 * ServiceConnection keeps the voice service binder and starts reading as soon as the service is
 * bound. Most other fields are view references bound through the ViewInject annotation or state
 * held for the whole activity.
 *
 * Main screen of the app. initWidget runs once: it stops early unless a saved first-start flag is
 * set, then starts many background fetches, builds six tab fragments and themed tab icons, and
 * reads a "bridge_type" value to open search, the catalog, resumed voice reading or a given verse.
 * initDragLayout prepares a slide-up dictionary panel whose DictionaryView content, title and
 * "show all" controls switch between a link list, earlier pages and a web search;
 * doCloseDragLayout hides and clears that panel. The sizes w, h and totalHeight are computed from
 * the screen orientation inside initWidget. MyConnection receives the voice service binder and
 * then starts reading.
 *
 * Hosts the home screen's two edge drawers and uses them as swipe gestures rather than panels.
 * Swiping in from the left starts audio reading, and swiping in from the right opens the read-mode
 * screen. Before either drawer opens, the slide callbacks animate an indicator that grows with the
 * drag. The activity also loads the list of audio items from a cached JSON file and refreshes it
 * from the server. It shows a one-time exchange notice whose button unlocks after a countdown, and
 * it reacts to intent extras or actions that ask it to open reading, the daily verse or the plan
 * center. The activity can start and bind two foreground services, for easy listening and for
 * reading, and keeps the binder of each so that it starts each service only once.
 *
 * Picks and opens the audio reading screen for the book and chapter shown on the home fragment.
 * The voice list comes from the server (getBaseVoiceData) or from a cached JSON file
 * (initVoiceDataMap). Both paths fill cacheDataMap through setVoiceDataMap. judgeVoicePlay then
 * chooses a voice from the playing read binder, the last listening record, or the voices that
 * match the reading Bible id, and shows a dialog when the user must confirm or choose. Every
 * chosen voice goes through startOut, which may first download and extract follow data
 * (loadTransFollow) or fetch a catalog (initCatalogData) before starting VoiceReadActivity.
 * Punch-clock records are also fetched and stored as a string set.
 *
 * Responds to app-wide EventBus messages on the main thread and routes them to the tab fragments,
 * the two voice service binders, the floating player window and the post-login data sync. It also
 * builds a sign-in dialog that offers WeChat, QQ, phone, email, account and Google One Tap login;
 * each third-party profile is packed into a ThirdRegisterDto and handed to loginThird. The
 * binders, the voice data maps and the isSys flag are shared between the event cases. initOutLogin
 * must run before the dialog's buttons are used, and googleSignInClient must run before
 * getGoogleIntent.
 *
 * Hosts the main tabbed screen and, after a third-party sign-in, syncs the user's highlights,
 * labels and notes with the server. Sign-in runs loginThird, then getUserInfo, which stores the
 * token and user id in PersonPre before judgeData chooses between uploading local data
 * (initLoginData(true)) and downloading server data (initLoginData(false)). Every download writes
 * its records into the shared highLightDao, and note downloads continue page by page through
 * doLoadingMore. chooseTab holds the selected tab index that the click handlers, onBackPressed and
 * onVideoClick all read and write. showSearchView and drawerContainerClose switch a search overlay
 * on and off, locking the drawer while the overlay is shown.
 *
 * Hosts the app's main screen: a tab bar, a drawer and a body layout whose background follows the
 * reading colour preference. It binds to two voice services; when the read service connects it
 * registers a playback listener and builds a draggable 44dp floating voice button under the tag
 * "voice_tag". It fetches invite, system and comment notices and stores them in the local message
 * DAO, counting finished requests in doneQuest before each judgeUnRead call. A feed-count call
 * toggles the kefu_show badge. The install dialog for a downloaded update APK is built lazily.
 * Getters expose binders, the voice data map and flags to other screens.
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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.net.NetworkCallbackImpl;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import org.greenrobot.eventbus.EventBus;
import org.xutils.x;
import android.content.DialogInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.HostResetEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.ExchangeVersionDto;
import com.calmenia.httplib.dto.FindfontsDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.dto.MarkNameDto;
import com.calmenia.httplib.dto.VideoTopDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MarkNameResponse;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import androidx.core.content.ContextCompat;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.resp.VoiceListResponse;
import java.util.Timer;
import java.util.TimerTask;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import android.app.NotificationChannel;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import androidx.core.app.NotificationCompat;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.DomainSpeedTester;
import com.calmenia.biblevip.utils.AppUpdateUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.httplib.dto.LanguageBackDto;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.LoginResponse;
import android.Manifest;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.view.HomeBannerHolderView;
import com.calmenia.biblevip.view.PushDialog;
import com.calmenia.httplib.resp.BibleShareQrResponse;
import com.calmenia.httplib.resp.DailyWordResponse;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.utils.URLPre;
import android.content.IntentSender;
import android.view.WindowManager;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.login.LoginActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.dto.DownEventDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxDataDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.ReadCountResponse;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.login.AccountBindingActivity;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import java.lang.reflect.Type;
import org.xutils.view.annotation.Event;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.SystemNoticeV2Response;
import java.lang.reflect.Field;
import android.os.Message;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.mob.pushsdk.MobPushUtils;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.http.HttpCallBackList;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.IdeaAuditResponse;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.drawable.AnimationDrawable;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.read.VoiceDetailIntroActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceManagerActivity;
import com.calmenia.biblevip.read.VoiceReadSetActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.read.VoiceSearchActivity;
import com.calmenia.biblevip.read.VoiceSearchResultActivity;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;

/**
 * Fields marked with ViewInject are bound to the layout view whose id the annotation names; the
 * rest are plain state owned by this activity instance.
 *
 * The view fields marked with ViewInject are filled by the xUtils annotation injection, so they
 * can be used only after the base class has injected the layout.
 *
 * The service binders stay null until their connections report in, so every path that touches
 * them, including onDestroy and showFloat, checks for null first.
 */
public class MainActivity extends BaseTranslateActivity {

    /**
     * Receives the bind callbacks for the voice service; onServiceDisconnected does nothing, so
     * myBinder keeps the last binder it received.
     * Stores the binder from the voice service and starts reading once it arrives; the cast fails
     * if the bound service returns another binder type. Disconnects are ignored and myBinder keeps
     * its last value.
     * Stores the VoiceService binder and then calls initStartRead. A disconnect does nothing, so
     * myBinder keeps its last reference.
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
    /**
     * Context handed to Z7ExtractFile and to the voice dialog adapter. It is not assigned anywhere
     * in the code shown here.
     * Used as the Context for WeChatLoginTools, LoginActivity intents and DialogHelper inside the
     * anonymous listeners, so it must be assigned before the dialog is used.
     */
    private MainActivity activity;
    AlertDialog alertDialog;
    AlertDialog alertUpdateDialog;
    /**
     * Used to look up the display name of the reading Bible in the single-voice switch prompt.
     */
    private BibleReadDao bibleReadDao;
    /**
     * Book kept from the dialog before the system TTS settings are opened with request code 1078,
     * so it can be used after that screen returns.
     */
    private int cacheB;
    /**
     * Chapter kept alongside cacheB. It has already been corrected by getCorrectChapter for the
     * selected voice's summary flag.
     */
    private int cacheC;
    private MyConnection connection;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    /**
     * Adapter for the link list in content; the show-all handler calls it whenever content is
     * visible, so it has to be set before that list is shown.
     */
    BibleLinkAdapter drag_adapter;
    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;
    private TextView emailLogin;
    private ExchangeFragment exchangeFragment;
    @ViewInject(R.id.exchange_icon)
    ImageView exchangeIcon;
    @ViewInject(R.id.fragment_container)
    FrameLayout fragmentContainer;
    private FragmentManager fragmentManager;
    private Fragment[] fragments;
    private FunctionFragment functionFragment;
    //职能
    @ViewInject(R.id.function_icon)
    ImageView functionIcon;
    /**
     * Built once by googleSignInClient and reused for every One Tap attempt.
     */
    private BeginSignInRequest googleSignInRequest;
    /**
     * These views are assigned only by initOutLogin and stay null until it runs.
     */
    private LinearLayout google_login;
    /**
     * Serializes the voice list and catalogs to files and parses the cached list back. It must be
     * set before any callback or initVoiceDataMap runs.
     * Parses the JSON payload of "we_chat_login" and the profile JSON in getUserData, so it must
     * be set before either runs.
     */
    private Gson gson;
    /**
     * Vertical screen size for the current orientation, set with w in onConfigurationChanged and
     * used to place the floating voice window from the bottom edge.
     */
    private int h;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    /**
     * Both backgrounds switch between hide_dark and hide_light whenever a "clear" or "color" event
     * arrives.
     */
    @ViewInject(R.id.hide_left)
    View hideLeft;
    @ViewInject(R.id.hide_right)
    View hideRight;
    private HighLightDao highLightDao;
    /**
     * Source of the current book and chapter (getPositionData) used by the no-argument
     * judgeVoicePlay and in the prompt texts.
     * The event handler calls these fragments directly in the "login", "log_out", "clear"/"color"
     * and "plan_to_stop" cases, so they must be created before those events arrive.
     */
    private HomeFragment homeFragment;
    //首页
    @ViewInject(R.id.home_icon)
    ImageView homeIcon;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;
    ImageView img_poster;
    ImageView img_poster_close;
    public boolean isDragLayoutClick;
    private boolean isShowUpdate;
    private List<DailyWordItemDto> itemDtos = new ArrayList<>();
    @ViewInject(R.id.judge_text)
    TextView judgeText;
    /**
     * Shown or hidden by the "feed_in_read" event, depending on the count carried in its payload.
     */
    @ViewInject(R.id.kefu_show)
    ImageView kefu_show;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.layout_fragment)
    DictionaryView layout_fragment;
    @ViewInject(R.id.layout_pay)
    ScrollView layout_pay;
    @ViewInject(R.id.layout_poster)
    ScrollView layout_poster;
    private NotificationManager manager;
    private MineFragment mineFragment;
    private TextView moreLogin;
    /**
     * Both binders stay null until their services are bound; most event cases check for null
     * before using them.
     */
    private VoiceService.MyBinder myBinder;
    private View no_google_gap;
    private AlertDialog noticeDialog;
    /**
     * Set only when the exchange notice is built; the timer task and the click listener both reach
     * the button through this field.
     */
    private TextView noticeKnow;
    @ViewInject(R.id.notice_show)
    ImageView noticeShow;
    //google登录
    private SignInClient oneTapClient;
    int ori;
    /**
     * Built by initOutLogin but not shown there; every login button dismisses it before or after
     * starting its flow.
     */
    private AlertDialog outDialog;
    private PayDto payDto;
    private ImageView payImg;
    private MaxPopupWindows payPop;
    private ImageView paySelected;
    private FrameLayout payView;
    /**
     * Horizontal progress dialog used by loadTransFollow. It is built in initProgress, which must
     * run before any download, because loadTransFollow calls pd.show() without a null check.
     */
    private ProgressDialog pd;
    ProgressDialog pdownLoad;
    @ViewInject(R.id.person_icon)
    ImageView personIcon;
    private TextView phoneLogin;
    private MaxPopupWindows popupWindows;
    private FrameLayout posterView;
    private TextView qqLogin;
    private VoiceReadService.MyBinder readBinder;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.search_type)
    TextView searchType;
    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;
    private ConvenientBanner<DailyWordItemDto> shareBanner;
    List<SystemNoticeItemV2Dto> showGGList;
    @ViewInject(R.id.slide_container)
    FrameLayout slideContainer;
    @ViewInject(R.id.slide_left_container)
    FrameLayout slideLeftContainer;
    @ViewInject(R.id.slide_left_img)
    ImageView slideLeftImg;
    @ViewInject(R.id.slide_left_text)
    TextView slideLeftText;
    @ViewInject(R.id.slide_text)
    TextView slideText;
    @ViewInject(R.id.slide_img)
    ImageView slidingImg;
    @ViewInject(R.id.tab_container)
    LinearLayout tabContainer;
    @ViewInject(R.id.tab_container1)
    LinearLayout tabContainer1;
    /**
     * Hidden on "log_out"; nothing in this class makes it visible again.
     */
    @ViewInject(R.id.tab_exchange)
    LinearLayout tabExchange;
    @ViewInject(R.id.tab_function)
    LinearLayout tabFunction;
    @ViewInject(R.id.tab_home)
    LinearLayout tabHome;
    @ViewInject(R.id.tab_home_text)
    TextView tabHomeText;
    @ViewInject(R.id.tab_mine)
    LinearLayout tabMine;
    @ViewInject(R.id.tab_video)
    LinearLayout tabVideo;
    @ViewInject(R.id.tab_voice)
    LinearLayout tabVoice;
    /**
     * Reference height derived in onConfigurationChanged: three fifths of the short screen side in
     * landscape, three quarters of the long side in portrait.
     * Upper limit, in pixels, for the voice grid height in showPlayVoiceDialog.
     */
    private int totalHeight;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    String underlineBody;
    private AppVersionDto updateVersionData;
    String url;
    String version;
    //视频课
    @ViewInject(R.id.video_icon)
    ImageView videoIcon;
    private VideoListFragment videoListFragment;
    private VoiceConnection voiceConnection;
    /**
     * A new dialog is created on each showPlayVoiceDialog call. The item click and cancel handlers
     * dismiss it.
     */
    private AlertDialog voiceDialog;
    /**
     * Created once and reused by every voice dialog. Each call replaces its list through setList.
     */
    private VoiceSetDialogAdapter voiceDialogAdapter;
    //读经
    @ViewInject(R.id.voice_icon)
    ImageView voiceIcon;
    private VoicePlayFragment voicePlayFragment;
    /**
     * Horizontal screen size for the current orientation; the floating voice window is placed a
     * fixed dp offset in from this right edge.
     * w and h are the width and height that the floating voice button is placed against: it sits
     * 44dp (14dp in landscape) in from w and 95dp (125dp in landscape) up from h.
     */
    private int w;
    private TextView weChatLogin;
    private boolean isChange = false;
    /**
     * Index of the selected tab within fragments; initWidget sets it to 0 before calling
     * selectTab().
     * Tab index read by selectTab; "card_read" resets it to 0 before reselecting.
     * Selected tab index as the click handlers set it: 0 home, 1 voice, 2 video, 3 function, 4
     * mine, 5 exchange.
     */
    private int chooseTab = 0;
    private Handler mHandler = new Handler();
    /**
     * Set to true whenever back moves the task to the background.
     */
    private boolean isOnBack = true;
    private boolean isCheckUpdate = false;
    /**
     * Time of the last catalog launch from the home tab, used for the 1500 ms repeat-tap guard.
     */
    private long time = 0L;
    private boolean isFirstStart = false;
    private long startTestTime = 0L;
    /**
     * Starts as an empty map created with the instance, unlike cacheDataMap, which starts as null.
     * Voice list items keyed by string; the bridge type 4 path looks up the saved record's getV()
     * here, and an empty map means voice data still has to be loaded.
     * Audio items keyed by id, holding only entries whose shows value is 0; filled from the cached
     * file and replaced whenever the server returns a newer list version.
     * Checked first by getVoiceAllData, but only when it has entries. Otherwise cacheDataMap is
     * used.
     * Voice items held in memory; when it is non-empty, "main_need_read" plays straight away
     * without touching the cache file or the network.
     * Mutable map handed out by reference through getDataMap, so callers' changes show up here.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private boolean isInPictureMode = false;
    /**
     * Chooses the landscape offsets for the floating button's starting position.
     */
    private boolean isLand = false;
    private Handler handler = new Handler();
    /**
     * Defaults to -1 until something sets it; startBridgeType passes its int under the bridge_type
     * extra.
     * -1 means no bridge request; it is filled from the launching intent in initWidget.
     */
    private int bridgeType = -1;
    /**
     * Preference key read by getUserFavoriteFood; being final, it must be assigned in the
     * constructor, which it is.
     */
    final String KEY_FAVORITE_FOOD;
    /**
     * Stays false until the notice countdown ends; while it is false, tapping the button does
     * nothing.
     */
    private boolean canClose;
    /**
     * Seconds left on the notice countdown, decremented on the main thread once per second.
     */
    int timeNum;
    /**
     * Checked after initVoiceDataMap() on the bridge type 4 path; if it is empty, the resume
     * attempt stops without playing anything.
     * Read by the left-drawer handler after initVoiceDataMap(); when it is empty, the handler
     * stops without starting playback.
     * Voices keyed by id, holding only entries whose shows value is 0. It is filled from the
     * server response or from voice_data_save.json.
     * Filled by initVoiceDataMap from the cached JSON file; an empty result stops a
     * "main_need_read" request.
     */
    private Map<String, VoiceListItemDto> cacheDataMap;
    /**
     * Package-private guard for the two-second login sync window described in the "login" case.
     */
    boolean isSys;
    /**
     * Page counter for doLoadingMore. It is incremented on every call and reset by getAllNote.
     */
    int pageFlag;
    /**
     * Used as the tag for Log.e and LogUtils output in the Google and WeChat login callbacks.
     * Used as the log tag by the success handlers and the search_type click.
     */
    private String TAG;
    public boolean isNeedLogin;
    /**
     * Time in milliseconds of the last plan-center launch; intoDaily ignores another plan request
     * that comes within 3500 ms of it.
     */
    private long cacheTime;
    /**
     * Counts notice requests that have finished; it is raised before every judgeUnRead call.
     */
    private int doneQuest;
    private int unReadNum;
    private NetworkCallbackImpl networkCallbackimp;
    private MobPushReceiver pushReceiver;
    private boolean isEasyBound;
    private boolean isReadBound;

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
            PersonPre.saveNotFirstOpen(true);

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
            networkCallbackimp = new NetworkCallbackImpl();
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
    public void onLinWordsClick(UnderlineEntity underlineEntity) {
        layout_fragment.removeAll();
        dragLayout.setShow(true);

        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine()))
                    SearchEngineActivity.start(activity);//搜索引擎设置
                else
                    ResourceManageActivity.start(activity, false, 2);//字典设置

                dragLayout.setVisibility(View.GONE);
                layout_fragment.removeAll();
            }
        });

        File dictionaryDb = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {//如果没有字典,选词就弹框提示
            DialogHelper.showEasyDialog(activity, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.start(activity, false, 2);//字典设置
                }
            });
            return;
        }

        if (!dictionaryDb.exists()) {//如果字典还没有下下
            DialogHelper.showEasyDialog(activity, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");//清除使用状态
                    ResourceManageActivity.start(activity, false, 2);//字典设置
                }
            });
            return;
        }

        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        layout_fragment.setVisibility(View.VISIBLE);
        tv_drag_show_all.setVisibility(View.VISIBLE);
        underlineBody = underlineEntity.getBody();
        initBarText();
    }

    private void initBarText() {

        tv_drag_show_all.setText(PersonPre.getSearchEngine());
        tv_drag_show_all.setVisibility(View.VISIBLE);
        String nameMin = "";
        try {
            nameMin = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_drag_title.setText(nameMin);
        layout_fragment.setSerMessage(underlineBody);
    }

    public void doLickClick(BibleLinkEntity data) {
        dragLayout.setShow(true);

        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                int style = 1;
                switch (homeCatalogStyle) {
                    case 0:
                        ZBCache.setShowFulu(false);
                        //经典目录
                        style = 2;
                        HomeCatalogClassicActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        //单手目录
                        style = 3;
                        HomeCatalogSingleHandActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        //传统目录
                        style = 1;
                        HomeCatalogTraditionalActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    default:
                        break;
                }
                //目录风格埋点
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.getBundle().putString("from","3");
                firebaseUtils.getBundle().putString("style",""+style);
                firebaseUtils.doLogEvent("page_catalog");
            }
        });

        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(activity, PersonPre.getReadingBibleId(), data.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                onLinWordsClick(underlineEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity data, String bibleId) {
            }

            @Override
            public void onBodyLongClick(BibleReadEntity data, String bibleId) {
            }

            @Override
            public void onLinkClick(BibleLinkEntity data) {

                doLickClick(data);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(activity));

        String msg = data.getMsg().replace("{{}}", "");
        if (msg.length() > 19)
            tv_drag_title.setText(msg.substring(0, 19) + "...");
        else
            tv_drag_title.setText(msg);
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
        if (drag_adapter.getItemCount() == 0)
            doCloseDragLayout();
    }

    private void getVideoTopsDate() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getVideoTops(PersonPre.getViedoTopVersion()), new HttpCallBackBean<VideoTopDto>(VideoTopDto.class) {
                @Override
                public void onResponse(String url, VideoTopDto data) {
                    if (data.getVersion() > PersonPre.getViedoTopVersion()) {
                        PersonPre.saveVideoTopVersion((int) data.getVersion());
                        PersonPre.saveVideoTopData(gson.toJson(data.getItem()));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getVideoTopsDate: ", e);
        }
    }

    /**
     * 获取捐赠信息
     */
    private void initDonate() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getDonate(), new HttpCallBase() {
                @Override
                public void onHttpBackData(String url, String data) {
                    Log.d(TAG, "getDonate: " + data);
                    if (!TextUtils.isEmpty(data)) {
                        BaseApi.donateHost = data;
                        Log.d(TAG, "getDonate: 2" + BaseApi.getPayAgreement());
                        Log.d(TAG, "getDonate: 3" + BaseApi.getDonateHost());
                        getPayInfo();//捐赠信息
                    }
                }


                @Override
                public void onFailure(String strMsg) {
                    getPayInfo();//捐赠信息
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getDonate: ", e);
            getPayInfo();//捐赠信息
        }
    }



    private void initV2Data() {
        HttpConnect httpConnect = new HttpConnect(this, false);
        UserRequestHelper userRequestHelper = new UserRequestHelper();

        //获取所有圣经版本
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            if (bibleTranslateDataTools.getAllData().isEmpty()) {
                PersonPre.saveAllBibleV2Version(-1);
            }
            httpConnect.doCall(userRequestHelper.getfindV2Bible(PersonPre.getAllBibleV2Version()), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
                @Override
                public void onResponse(String url, BibleBookV2Dto data) {
                    if (data.getVersion() > PersonPre.getAllBibleV2Version()) {
                        List<BibleV2ItemDto> item = data.getItem();
                        PersonPre.saveAllBibleV2List(gson.toJson(item));
                        PersonPre.saveAllBibleV2Version(data.getVersion());
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getfindV2Bible: ", e);
        }
        //获取字体地址信息
        try {
            httpConnect.doCall(userRequestHelper.getFindfonts(PersonPre.getFindfontsVersion()), new HttpCallBackBean<FindfontsDto>(FindfontsDto.class) {
                @Override
                public void onResponse(String url, FindfontsDto data) {
                    if (data.getVersion() > PersonPre.getFindfontsVersion()) {
                        List<FindfontsItemDto> item = data.getItem();
                        PersonPre.saveFindfontsVersion(data.getVersion());
                        PersonPre.saveFindfontsList(gson.toJson(item));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getFindfonts: ", e);
        }

        //获取未读数量
        try {
            String userId = TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID();
            UserHttpHelper.getInstace(this).feedUnRead(userId, 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }
                @Override
                public void onResultSuccess(Object o, CommonResponse resp) {
                    int data = resp.getData();
                    EventBus.getDefault().post(new MessageEvent("feed_in_read", String.valueOf(data)));
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object o, CommonResponse resp) {

                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "feedUnRead: ", e);
        }

        //获取字典
        try {
            int dictionaryVersion = PersonPre.getDictionaryVersion();
            UserHttpHelper.getInstace(this).getDictionary(dictionaryVersion, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, BibleBookResponse resp) {
                    if (resp.getData()==null)
                        return;
                    if (resp.getData().getVersion() > PersonPre.getDictionaryVersion()) {
                        PersonPre.saveDictionaryVersion(resp.getData().getVersion());
                        DictionaryListDao.getInstance().deleteAll();
                        DictionaryListDao.getInstance().saveAllData(resp.getData().getItem());
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getDictionary: ", e);
        }
    }

    /**
     * 获取社区版本号和社区版本id
     */
    private void initCommunity() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getCommunityVersion(), new HttpCallBackBean<ExchangeVersionDto>(ExchangeVersionDto.class) {
                @Override
                public void onResponse(String url, ExchangeVersionDto data) {
                    try {
                        if (TextUtils.isEmpty(PersonPre.getExchangeVersionData())) {//第一次加载社区，去asset下读取压缩包
                            PersonPre.saveExchangeVersionData(gson.toJson(data));
                            //把asset下community.7z 压缩包解压
                            Z7ExtractFile.extractAsset(activity, "community.7z", AppConstants.downloadHomeHtml);
                            if (data.getNativeCode() < data.getCode()) {//如果服务器的版本大于asset下的版本也要下载到本地覆盖
                                insideHtml();
                            }
                        } else {//之后使用本地保存的版本数据
                            ExchangeVersionDto cacheData = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
                            int nativeCode = cacheData.getNativeCode();
                            int appVersion = getPackageInfo().versionCode;
                            if (nativeCode < cacheData.getCode()) {
                                if (appVersion >= cacheData.getGte() && appVersion <= cacheData.getLte()) {
                                    PersonPre.saveExchangeVersionData(gson.toJson(data));//设置服务器版本号 ，保持和服务器一致
                                    insideHtml();//下载到本地
                                }
                            }
                        }
                    }catch (Throwable e){
                        Log.e(TAG, "initCommunity->response: ", e);
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    super.onFailure(strMsg);
                    Log.e(TAG, "getCommunityVersion->onFailure: " + strMsg);
                    insideHtml();
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getCommunityVersion: ", e);
            insideHtml();
        }
    }

    private void getHostReset() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getHostReset(), new HttpCallBackBean<HostResetEntity>(HostResetEntity.class) {
                @Override
                public void onResponse(String url, HostResetEntity data) {
                    int version = getPackageInfo().versionCode;
                    //当从服务器获取的主机修改字段为1，并且服务器的版本号大于当前包的版本号时，记录这条主机修改内容
                    if (data != null && data.getReset() == 1 && data.getCode() > version) {
                        try {
                            PersonPre.saveHostResetJson(gson.toJson(data));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getHostReset: ", e);
        }
    }

    private void getWebsite() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getHostWebsite("0"), new HttpCallBase() {
                @Override
                public void onHttpBackData(String url, String data) {
                    if (data != null && !data.isEmpty())
                        AppConstants.appBaseHost = data;
                }

                @Override
                public void onFailure(String strMsg) {
                    Log.e(TAG, "getWebsite() onFailure: " + strMsg);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getWebsite: ", e);
        }
    }

    private void getBibleAnnotationData() {
        UserHttpHelper.getInstace(this).findBibleComment(-1, new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleAnnotationResponse resp) {
                PersonPre.saveBibleAnnotation(resp.getData().getVersion());
                PersonPre.saveAllBibleAnnotationList(gson.toJson(resp.getData().getItem()));
            }
        });
    }

    private void initMobPush() {
        //mob推送
        try {
            MobSDK.submitPolicyGrantResult(true);
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String s) {
                    Log.i(TAG, "RegistrationId: " + s);//for test
                }
            });
            MobPush.setClickNotificationToLaunchMainActivity(false);

            //给设备设置别名（将userid作为别名）
            MobPush.setAlias(TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid() : PersonPre.getUserID());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("test", "mob奔溃：" + ex.toString());//for test
        }
        //处理消息推送的反馈事件
        dealPushResponse();
    }

    public void hideExchange() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            tabExchange.setVisibility(View.GONE);
        }
    }

    /**
     * 获取社区html包
     */
    private void insideHtml() {

        if (!TextUtils.isEmpty(PersonPre.getExchangeVersionData())) {
            ExchangeVersionDto data = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
            RequestParams requestParams = new RequestParams(data.getZ7());
            requestParams.setHeader("Referer", "http://appvendor.example");
            requestParams.setSaveFilePath(AppConstants.downloadHome + "/Exchange.7z");
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    Tools.deleteAllFiles(new File(AppConstants.downloadHomeHtml));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {//延迟2秒解压
                            Z7ExtractFile.extractFile(activity, result.getPath(), AppConstants.downloadHomeHtml);
                        }
                    }, 2000);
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
                }
            });
        } else {
            checkAndGenCommunity();
        }
    }

    private void checkAndGenCommunity() {
        try {
            String communityPath = AppConstants.downloadHomeHtml + "/community/index.html";
            File checkFile = new File(communityPath + ".22");
            if (!checkFile.exists()) {
                File communityFolder = new File(AppConstants.downloadHomeHtml + "/community/");
                FileUtil.deleteFolder(communityFolder);
                //把asset下community.7z 压缩包解压
                Z7ExtractFile.extractAsset(activity, "community.7z", AppConstants.downloadHomeHtml);
            }
        }catch (Throwable e){
            Log.e(TAG, "checkAndGenCommunity: ", e);
        }
    }

    /**
     * 获取备注表
     */
    private void getAllMarkName() {
        try {
            if (TextUtils.isEmpty(PersonPre.getUserID())) {//没登陆不查备注表
                return;
            }
            UserHttpHelper.getInstace(this).getAllFollowMark(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MarkNameResponse>(MarkNameResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, MarkNameResponse resp) {

                    MyApp.getEs().execute(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> markMap = new HashMap<>();
                            for (MarkNameDto dto : resp.getData()) {
                                markMap.put(dto.getUserId(), dto.getMarkName());
                            }
                            PersonalPre.saveMarkNameList(gson.toJson(markMap));
                        }
                    });

                }
            });
        }catch (Throwable e){
            Log.e(TAG, "getAllMarkName: ", e);
        }
    }
    /**
     * 展示交换须知弹窗
     */
    private void showExchangeNotice(){
        // The notice appears only for a logged-in user whose identify status is below 3 and who
        // has not yet confirmed it.
        if(!TextUtils.isEmpty(PersonPre.getUserID())&& PersonalPre.getIdentifyStatus()<3&&
                !PersonPre.isExchangeNoticeHasShow()){
            // The flag is reset before the dialog shows, so the button stays inert until the
            // countdown below finishes.
            canClose=false;
            noticeDialog=new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
            // Both outside touches and back presses are blocked, so the only way to close the
            // dialog is the timed button.
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setCancelable(false);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_notice, null);
            SkinManager.getInstance().injectSkin(dialogView);
            noticeKnow=dialogView.findViewById(R.id.i_know_notice);
            noticeKnow.setOnClickListener(v -> {
                // A tap before the countdown ends is ignored; a tap after it ends stores the shown
                // flag, so the notice never returns.
                if(canClose){
                    PersonPre.saveExchangeNoticeHasShow(true);
                    noticeDialog.dismiss();
                }
            });
            noticeDialog.setView(dialogView);
            noticeDialog.show();
            // The countdown runs from 5 down to -1. The first tick at 0 ms shows "(5s)" and leaves
            // 4. The tick at 5000 ms shows "(0s)" and leaves -1, and that branch then clears the
            // suffix and enables the button, for six ticks in all.
            timeNum=5;
            Timer timer=new Timer();
            // Fixed-rate scheduling with no initial delay; the Timer's own thread ticks every
            // 1000 ms and each label update is posted to the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                    if(timeNum<0) return;
                    noticeKnow.setText(String.format("%s(%ss)",getString(R.string.i_know_that),timeNum));
                    timeNum--;
                    if(timeNum==-1){
                        noticeKnow.setText(getString(R.string.i_know_that));
                        // The enabled color is the dark-theme bible color in dark mode; otherwise
                        // it is the color resource named "bible_color_" plus the saved style
                        // color.
                        noticeKnow.setTextColor(ContextCompat.getColor(MainActivity.this,PersonPre.getDark()?R.color.bible_color_dark: UIUtils.getColorId(MainActivity.this,"bible_color_"+PersonPre.getStyleColor())));
                        canClose=true;
                        // Cancelling stops the timer thread once the button is enabled, so the
                        // label is not updated after that.
                        timer.cancel();
                    }
                    });
                }
            },0,1000);
        }
    }



    /**
     * Acts only when the launching intent carries main_bridge equal to "open". It then either
     * opens a reading screen in easy mode or runs the audio check.
     */
    private void initStartRead(){
        String openBridge=getIntent().getStringExtra("main_bridge");
        if(!TextUtils.isEmpty(openBridge)&&openBridge.equals("open")){
            if(PersonPre.isReadEasyMode()){
                BibleSumDto dto=bibleReadDao.getBibleSum(PersonPre.getReadingBibleId());
                // A Bible with no audio counts as playable only when JudgeUtils.isInLanguage
                // accepts its language; otherwise a tip is shown and nothing opens.
                if(dto.getHasAudio()==0&&!JudgeUtils.isInLanguage(dto.getLanguage())){
                    showTipsText(getString(R.string.no_audio_can_play));
                    return;
                }
                // Any existing "voice_tag" floating window is removed and all reading on the read
                // service is stopped before the new reading screen opens.
                if(FloatWindow.get("voice_tag")!=null){
                    FloatWindow.destroy("voice_tag");
                }
                if(getReadBinder()!=null)
                    getReadBinder().quitAllRead();
                // The saved voice mode picks VerReadActivity over HorReadActivity; both get the
                // same read_activity extra.
                if(PersonPre.getReadVoiceMode()){
                    Intent startHome=new Intent(MainActivity.this, VerReadActivity.class);
                    startHome.putExtra("read_activity", "1233");
                    startActivity(startHome);
                }else{
                    Intent startHome=new Intent(MainActivity.this, HorReadActivity.class);
                    startHome.putExtra("read_activity", "1233");
                    startActivity(startHome);
                }
            }else{
                judgeVoicePlay();
            }
        }
    }
    /**
     * 创建启动开启轻听服务
     */
    private void startEasyRead() {
        // Returns while a binder is already held, so the service is not started and bound a second
        // time.
        if (myBinder!=null)
            return;
        Intent intent = new Intent(this, VoiceService.class);
        // From Android O on, a service started from the app must be started as a foreground
        // service, and the service has to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainActivity.this.startForegroundService(intent);
        } else {
            MainActivity.this.startService(intent);
        }
        // Binding through connection is how myBinder is obtained; BIND_AUTO_CREATE creates the
        // service if it is not already running.
        isEasyBound = bindService(intent, connection, BIND_AUTO_CREATE);
    }
    /**
     * 创建启动开启阅读服务
     */
    private void startRead() {
        if (readBinder!=null)
            return;
        // The read service is started only while the app is in the foreground; otherwise the call
        // returns without doing anything.
        if(!Tools.isOnForground(this))
            return;
        Intent intent = new Intent(activity, VoiceReadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainActivity.this.startForegroundService(intent);
        } else {
            MainActivity.this.startService(intent);
        }
        isReadBound = bindService(intent, voiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Routes launch intents. An extra of daily equal to "open" shows the saved daily verse. A
     * plan_open extra, or an action beginning with "open_plan", opens the plan center.
     */
    private void intoDaily(){
        if(getIntent().getStringExtra("daily")!=null&&"open".equals(getIntent().getStringExtra("daily"))
                &&!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())){
            try {
                // The daily verse is stored as JSON; a parse failure is only logged, so a bad
                // value does not stop the plan handling below.
                HomeShareActivity.start(this,false,gson.fromJson(PersonPre.getFunctionDailyWord(),DailyVerseDto.class),"3");

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("plan_open"))){
            // Throttle: a second plan request within 3500 ms of the last one returns early, so the
            // plan center is not opened twice.
            if(System.currentTimeMillis()-cacheTime<3500){
                return;
            }
            cacheTime=System.currentTimeMillis();
            String planType=getIntent().getStringExtra("plan_open");
            // "only" opens the plan center with no argument; any other value is passed on as the
            // plan type.
            if(planType.equals("only")){
                PlanCenterActivity.start(this);
            }else{
                PlanCenterActivity.start(this,planType);
            }
        }else if(!TextUtils.isEmpty(getIntent().getAction())&&getIntent().getAction().startsWith("open_plan")){
            if(System.currentTimeMillis()-cacheTime<3500){
                return;
            }
            cacheTime=System.currentTimeMillis();
            String planType=getIntent().getAction().replace("open_plan","");
            if(planType.equals("only")){
                PlanCenterActivity.start(this);
            }else{
                PlanCenterActivity.start(this,planType);
            }

        }
    }


    private void initDrawer(){

        // Widens the edge area that starts a drawer drag, using 0.6 as the size factor.
        setCustomLeftEdgeSize(drawerContainer,0.6f);
        drawerContainer.setDrawerElevation(1);
        drawerContainer.setHomePage(true);
        drawerContainer.addDrawerListener(new XDrawerLayout.DrawerListener() {//设置抽屉状态监听

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if(drawerView.getId()==R.id.right_show){
                    // The indicator width is 200 dp times the slide offset. With an offset of 0.2,
                    // dragWidth is 40, which falls in the first band: the rotation is 30 - 150*0.1
                    // = 15 and the scale and alpha are 0.5 + 2.5*0.1 = 0.75.
                    float dragWidth = 200 * slideOffset;
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(dragWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
                    frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    slideContainer.setLayoutParams(frameLayoutParams);
                    // The bands line up at 60. With an offset of 0.3, the first band's formulas
                    // already give rotation 0 and scale 1, which is exactly what the middle band
                    // sets, so the icon does not jump.
                    if (dragWidth > 20 && dragWidth <= 60) {
                        slidingImg.setVisibility(View.VISIBLE);
                        slidingImg.setRotation(30 - 150 * (slideOffset - 0.1f));
                        slidingImg.setScaleX(0.5f + 2.5f * (slideOffset - 0.1f));
                        slidingImg.setScaleY(0.5f + 2.5f * (slideOffset - 0.1f));
                        slidingImg.setAlpha(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideText.setVisibility(View.GONE);
                    } else if (dragWidth > 60 && dragWidth < 100) {
                        slidingImg.setVisibility(View.VISIBLE);
                        slidingImg.setScaleY(1);
                        slidingImg.setAlpha(1);
                        slidingImg.setScaleX(1);
                        slidingImg.setRotation(0);
                        slideText.setVisibility(View.GONE);
                    } else if (dragWidth >= 100) {
                        slideText.setVisibility(View.VISIBLE);
                        slidingImg.setVisibility(View.GONE);
                    } else {
                        slidingImg.setVisibility(View.GONE);
                        slideText.setVisibility(View.GONE);
                    }
                }else if(drawerView.getId()==R.id.left_show_in){
                    float dragWidth = 200 * slideOffset;
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(dragWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
                    // END gravity keeps the left indicator pinned to its right edge as it grows;
                    // otherwise it follows the same bands as the right indicator.
                    frameLayoutParams.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
                    slideLeftContainer.setLayoutParams(frameLayoutParams);
                    if (dragWidth > 20 && dragWidth <= 60) {
                        slideLeftImg.setVisibility(View.VISIBLE);
                        // The mirror of the right icon's rotation: at an offset of 0.2 it turns to
                        // -15, reaching 0 at an offset of 0.3.
                        slideLeftImg.setRotation(150 * (slideOffset - 0.1f)-30);
                        slideLeftImg.setScaleX(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideLeftImg.setScaleY(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideLeftImg.setAlpha(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideLeftText.setVisibility(View.GONE);
                    } else if (dragWidth > 60 && dragWidth < 100) {
                        slideLeftImg.setVisibility(View.VISIBLE);
                        slideLeftImg.setScaleY(1);
                        slideLeftImg.setAlpha(1);
                        slideLeftImg.setScaleX(1);
                        slideLeftImg.setRotation(0);
                        slideLeftText.setVisibility(View.GONE);
                    } else if (dragWidth >= 100) {
                        slideLeftText.setVisibility(View.VISIBLE);
                        slideLeftImg.setVisibility(View.GONE);
                    } else {
                        slideLeftImg.setVisibility(View.GONE);
                        slideLeftText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the left drawer starts audio in the same way initStartRead does in easy
                // mode. Outside easy mode, it uses dataMap if that is filled, then the cached
                // file, and otherwise fetches the base voice data.
                if(drawerView.getId()==R.id.left_show_in){
                    if(PersonPre.isReadEasyMode()){
                        String bibleId=PersonPre.getReadingBibleId();
                        BibleSumDto dto=bibleReadDao.getBibleSum(bibleId);
                        if(dto.getHasAudio()==0&&!JudgeUtils.isInLanguage(dto.getLanguage())){
                            showTipsText(getString(R.string.no_audio_can_play));
                            return;
                        }

                        if(FloatWindow.get("voice_tag")!=null){
                            FloatWindow.destroy("voice_tag");
                        }
                        if(getReadBinder()!=null)
                            getReadBinder().quitAllRead();
                        if(PersonPre.getReadVoiceMode()){
                            Intent startHome=new Intent(MainActivity.this, VerReadActivity.class);
                            startHome.putExtra("read_activity", "1233");
                            startActivity(startHome);
                        }else{
                            Intent startHome=new Intent(MainActivity.this, HorReadActivity.class);
                            startHome.putExtra("read_activity", "1233");
                            startActivity(startHome);
                        }
                    }else{
                        // With no cached file, getBaseVoiceData is called and judgeVoicePlay is
                        // not reached on this path.
                        if(dataMap!=null&& !dataMap.isEmpty()){
                            judgeVoicePlay();
                        }else{
                            String filePath=DownloadUtils.cacheTextSave+"/voice_data_save.json";
                            File file = new File(filePath);
                            if(!file.exists()){
                                getBaseVoiceData();
                            }else{
                                initVoiceDataMap();
                                if(cacheDataMap.isEmpty()){
                                    return;
                                }
                                judgeVoicePlay();
                            }
                        }
                    }
                    // The drawer is closed at once, so the swipe acts as a trigger and the panel
                    // never stays open.
                    drawerContainer.closeDrawer(Gravity.START);
                    new FirebaseUtils(activity).doLogEvent("event_home_slide_left");
                }else if(drawerView.getId()==R.id.right_show){
                    if(judgeText.getLayout()!=null){
                        int savePhoneSum=judgeText.getLayout().getLineTop(2)-judgeText.getLayout().getLineTop(1);
                        PersonPre.savePhoneTextHeight(savePhoneSum);
                    }else{
                        // Before layout has run, the line height minus the font's leading is
                        // stored instead.
                        int savePhoneSum=judgeText.getLineHeight()- judgeText.getPaint().getFontMetricsInt().leading;
                        PersonPre.savePhoneTextHeight(savePhoneSum);
                    }
                    // Starts the read-mode screen for a result with request code 1030, then closes
                    // the right drawer.
                    startActivityResult(NReadModeActivity.class,1030);
                    drawerContainer.closeDrawer(Gravity.END);
                    new FirebaseUtils(activity).doLogEvent("event_home_slide_right");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Only the right drawer's indicator is reset here; the left indicator keeps
                // whatever state the last slide left it in.
                slidingImg.setVisibility(View.GONE);
                slideText.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Collects the items whose tid equals dto's tid. The hasPeo test reads dto rather than item,
     * so if dto's hasPeo is 0 the list is always empty. The result is sorted by VoiceListItemDto's
     * natural ordering.
     */
    private List<VoiceListItemDto> getBibleVoice(VoiceListItemDto dto,List<VoiceListItemDto> data){
        List<VoiceListItemDto> items=new ArrayList<>();
        for (VoiceListItemDto item:data){
            if(dto.getTid().equals(item.getTid())&& dto.getHasPeo()!=0){
                items.add(item);
            }
        }
        Log.e(TAG, "getBibleVoice: "+gson.toJson(items) );
        Collections.sort(items);
        return items;
    }
    /**
     * 改变TextSize
     */
    public void changeJudgeText() {
        // Easy mode uses its own simple text size; both paths take the saved line spacing in dp.
        judgeText.setTextSize(PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize(): PersonPre.getBibleSize());
        judgeText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()),1);
        String result = JudgeUtils.languageChangeISO(bibleReadDao.bibleLanguage(PersonPre.getReadingBibleId()));
        // Chinese, or no reading Bible at all, uses three lines of a single CJK character. English
        // uses "j", and any other language repeats verse 1:1 of the current Bible. The sample text
        // feeds the line-height measurement done when the right drawer opens.
        if (result.equals("CN") || TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            judgeText.setText(String.format("%s\n%s\n%s", "你", "你", "你"));
            // The home fragment's typeface is used when it has one; without it, the default face
            // in bold or normal is used.
            if (homeFragment.getTypefaceMap() != null) {
                judgeText.setTypeface(homeFragment.getTypefaceMap(), PersonPre.isTextBold()?Typeface.BOLD:Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            }
        } else if (result.equals("EN")) {
            judgeText.setText(String.format("%s\n%s\n%s", "j", "j", "j"));
            if (homeFragment.getTypefaceMap() != null) {
                judgeText.setTypeface(homeFragment.getTypefaceMap(),PersonPre.isTextBold()?Typeface.BOLD:Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            }
        } else {
            String verse = bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), 1, 1);
            judgeText.setText(String.format("%s\n%s\n%s", verse, verse, verse));
            // This branch always uses the default typeface, even when the home fragment has a
            // custom one.
            judgeText.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        }
    }

    /**
     * 初始化有声列表数据
     */
    private void initStartVoiceData() {
        // A version of -1 means nothing is cached. When the version is set but the file is
        // missing, the version is reset to -1, so the request below asks for the full list.
        if(PersonPre.getVoiceListVersion()!=-1){
            File file=new File(DownloadUtils.cacheTextSave+"/voice_data_save.json");
            if(!file.exists()){
                PersonPre.saveVoiceListVersion(-1);
            }else{
                String data = FileUtil.readTxtFile(file);
                try {
                    VoiceListItemDto[] list = gson.fromJson(data, VoiceListItemDto[].class);
                    for (VoiceListItemDto dto:list){
                        // Only items with a shows value of 0 go into dataMap; others are parsed
                        // but dropped.
                        if(dto.getShows()==0){
                            dataMap.put(dto.getId(),dto);
                        }
                    }
                }catch (Exception e){
                    // On a parse failure, the version is reset and the file deleted, so the next
                    // request replaces the cache.
                    PersonPre.saveVoiceListVersion(-1);
                    DownloadUtils.deleteFile(file.getPath());
                    e.printStackTrace();
                }
            }

        }
        // Sends the saved version; the callback changes state only when the server returns a
        // higher version.
        UserHttpHelper.getInstace(this).getVoiceList(PersonPre.getVoiceListVersion(), new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class,this) {
            @Override
            public void onStarted() {
                // Turns off the progress indicator before the base class starts the request, so
                // the refresh stays silent.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, VoiceListResponse dto) {
                // A newer list replaces the file, saves the new version, then rebuilds dataMap
                // from scratch with the same shows == 0 filter.
                if(dto.getData()!=null&&dto.getData().getVersion()>PersonPre.getVoiceListVersion()){
                    if(new File(DownloadUtils.cacheTextSave+"/voice_data_save.json").exists()){
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave+"/voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(dto.getData().getItem()),"/voice_data_save.json");
                    PersonPre.saveVoiceListVersion(dto.getData().getVersion());
                    dataMap.clear();
                    for (VoiceListItemDto vodto:dto.getData().getItem()){
                        if(vodto.getShows()==0){
                            dataMap.put(vodto.getId(),vodto);
                        }
                    }
                }
            }

            @Override
            public void onResultFail(Object result, VoiceListResponse dto) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
        // Issues the same request a second time. Each response is compared with the version saved
        // at the moment it arrives, so if the first one already saved a newer version, the second
        // only rewrites when its version is higher still.
        UserHttpHelper.getInstace(this).getVoiceList(PersonPre.getVoiceListVersion(), new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, VoiceListResponse dto) {
                if(dto.getData()!=null&&dto.getData().getVersion()>PersonPre.getVoiceListVersion()){
                    if(new File(DownloadUtils.cacheTextSave+"/voice_data_save.json").exists()){
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave+"/voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(dto.getData().getItem()),"/voice_data_save.json");
                    PersonPre.saveVoiceListVersion(dto.getData().getVersion());
                    dataMap.clear();
                    for (VoiceListItemDto vodto : dto.getData().getItem()) {
                        if (vodto.getShows() == 0) {
                            dataMap.put(vodto.getId(), vodto);
                        }
                    }
                }
            }

            @Override
            public void onResultFail(Object result, VoiceListResponse dto) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * 获取基础音频列表
     */
    private void getBaseVoiceData(){
        UserHttpHelper.getInstace(this).getVoiceList(-1, new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class,this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, VoiceListResponse resp) {
                if (resp.getData()!=null){
                    // Any old cache file is deleted before the fresh list is written, so the file
                    // always reflects the latest server response.
                    if (new File(DownloadUtils.cacheTextSave + "/voice_data_save.json").exists()) {
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(resp.getData().getItem()),"/voice_data_save.json");
                    // Refreshes the in-memory map from the same list that was just saved, and only
                    // then resolves playback, so judgeVoicePlay sees current data.
                    setVoiceDataMap(resp.getData().getItem());
                    judgeVoicePlay();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object data, VoiceListResponse resp) {

            }
        });
    }

    /**
     * Returns dataMap when it has entries, otherwise cacheDataMap. The result can be null when
     * neither has been filled, and callers at the last-record step return early in that case.
     */
    private Map<String, VoiceListItemDto> getVoiceAllData(){
        if (dataMap!=null && !dataMap.isEmpty()){
            return dataMap;
        }
        return cacheDataMap;
    }

    private void judgeVoicePlay() {
        // Uses the home fragment's current book id and chapter id. homeFragment and its position
        // data must therefore be set before the voice list callback runs.
        judgeVoicePlay(homeFragment.getPositionData().getBid(), homeFragment.getPositionData().getCid());
    }

    /**
     * Resolves which voice to play for book b and chapter c. With a playing voice on the same
     * Bible id, it plays directly or asks before switching when the reading book or chapter
     * differs. With a different Bible id, it prefers the last record for that id, then the voices
     * matching the id. With no playing voice, it uses the last listening history, then the
     * matching voices. A null binder only shows an error tip.
     */
    private void judgeVoicePlay(int b, int c) {
        if (getReadBinder() != null) {
            //存在在读音频
            if (getReadBinder().getVoiceData()!=null) {
                // Compares the playing voice's tid with the reading Bible id to decide whether the
                // current voice can keep being used.
                if (getReadBinder().getVoiceData().getTid().equals(PersonPre.getReadingBibleId())) {
                    //阅读版本一致，出现提示框
                    if (getReadBinder().getReadingBook() != 0 && (getReadBinder().getReadingBook() != b || getReadBinder().getReadingChapter() != getCorrectChapter(getReadBinder().getVoiceData().getHasSummary() == 1,c))) {
                            //出现切换语音
                        DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(),
                                    getString(R.string.right_slide_notice
                                            ,  getReadBinder().getNowBnm() +  getChapterName( getReadBinder().getReadingChapter())
                                            , homeFragment.getPositionData().getBnm() +  getChapterName(getCorrectChapter(getReadBinder().getVoiceData().getHasSummary()==1,c))
                                    ),
                                    (dialog, which) -> startOut( getReadBinder().getVoiceData(), b, getCorrectChapter(getReadBinder().getVoiceData().getHasSummary()==1,c)));
                    } else {
                            //阅读经文一致,直接启动
                            startOut(getReadBinder().getVoiceData(), b, getCorrectChapter(getReadBinder().getVoiceData().getHasSummary() == 1,  getCorrectChapter(getReadBinder().getVoiceData().getHasSummary()==1,c)));
                    }
                } else {
                    //阅读版本不一致，查询最后收听音频与版本是否一致
                    String tid = PersonPre.getReadingBibleId();
                    // A record for the current reading Bible id means the user has listened to a
                    // voice of this version before, so that voice is reused without asking.
                    VoiceRecordSaveDto voiceRecordSaveDto = VoiceRecordDao.getInstance(this).hasTidRecord(tid);
                    if (voiceRecordSaveDto != null) {
                        //最后收听音频与版本一致
                        if (getVoiceAllData() == null) {
                            return;
                        }
                        VoiceListItemDto voiceListItemDto = getVoiceAllData().get(voiceRecordSaveDto.getV());
                        if (voiceListItemDto == null) return;
                        startOut(voiceListItemDto, b, getCorrectChapter(voiceListItemDto.getHasSummary() == 1,c));
                    } else {
                        //最后收听音频与版本不一致
                        List<VoiceListItemDto> voiceList = new ArrayList<>();
                        //在当前所有列表中寻找配置版本的音频
                        String readingBibleId = PersonPre.getReadingBibleId();
                        // The id bible_cuvs_simple is matched against voices listed under
                        // bible_cuv_simple, so both readings share one set of voices.
                        if ("bible_cuvs_simple".equals(readingBibleId)) {
                            readingBibleId = "bible_cuv_simple";
                        }
                        for (String key : getVoiceAllData().keySet()) {
                            if (getVoiceAllData().get(key).getTid().equals(readingBibleId)) {
                                voiceList.add(getVoiceAllData().get(key));
                            }
                        }
                        // Sorts by the VoiceListItemDto natural ordering before choosing, so the
                        // single match or the dialog order is stable.
                        Collections.sort(voiceList);
                        if (!voiceList.isEmpty()) {
                            if (voiceList.size() == 1) {
                                VoiceListItemDto dto = voiceList.get(0);
                                // Exactly one voice matches. The user is asked to switch from the
                                // playing voice and position to this voice at the current
                                // position, and startOut runs only on confirm.
                                DialogHelper.showEasyDialog(AppManager.getAppManager().currentActivity(), getString(R.string.right_slide_notice,
                                        getReadBinder().getVoiceData().getTnm()+" "+ getReadBinder().getNowBnm() + getChapterName( getReadBinder().getReadingChapter()), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()) +" "+ homeFragment.getPositionData().getBnm()+getChapterName(getCorrectChapter(dto.getHasSummary()==1,c))), (dialog, which) -> {
                                    startOut(dto, b, getCorrectChapter(dto.getHasSummary()==1,c));
                                });
                            } else {
                                //多本弹出选择框
                                showPlayVoiceDialog(voiceList,b,c);
                            }
                        } else {
                            //当前无音频
                            showTipsText(getString(R.string.can_not_find_goal_voice));
                        }

                    }
                }
            }else{
                //查询最后收听记录
                VoiceRecordSaveDto voiceRecordSaveDto = VoiceRecordDao.getInstance(this).hasReadingHistory();
                // The record holds the voice id (getV), book, chapter, total time and listen time
                // used to resume.
                if (voiceRecordSaveDto != null) {
                    if (getVoiceAllData() == null) {
                        return;
                    }
                    VoiceListItemDto voiceListItemDto = getVoiceAllData().get(voiceRecordSaveDto.getV());
                    if (voiceListItemDto == null) return;
                    // Mode is 1 when the record's total time is above 1000 and 2 otherwise. For
                    // example, an all time of 1500 gives mode 1 and 800 gives mode 2.
                    int mode = 2;
                    if (voiceRecordSaveDto.getAllTime() > 1000){
                        mode = 1;
                    }
                    long time = -1;
                    // The saved position is resumed only when the record's book and chapter equal
                    // the requested ones. Otherwise time stays -1, and startOut then takes its
                    // default start path.
                    if (voiceRecordSaveDto.getB()==b && voiceRecordSaveDto.getC()==getCorrectChapter(voiceListItemDto.getHasSummary() == 1,c)){
                        time = voiceRecordSaveDto.getListenTime();
                    }
                    startOut(voiceListItemDto, b, getCorrectChapter(voiceListItemDto.getHasSummary() == 1,c),time,mode);
                } else {
                    //无收听记录
                    List<VoiceListItemDto> voiceList = new ArrayList<>();
                    //在当前所有列表中寻找配置版本的音频
                    String readingBibleId = PersonPre.getReadingBibleId();
                    if ("bible_cuvs_simple".equals(readingBibleId)) {
                        readingBibleId = "bible_cuv_simple";
                    }
                    for (String key : getVoiceAllData().keySet()) {
                        if (getVoiceAllData().get(key).getTid().equals(readingBibleId)) {
                            voiceList.add(getVoiceAllData().get(key));
                        }
                    }
                    Collections.sort(voiceList);
                    if (!voiceList.isEmpty()) {
                        // With no playing voice and no history there is no prompt. A single match
                        // starts at once, and several matches open the choice dialog.
                        if (voiceList.size() == 1) {
                            VoiceListItemDto dto = voiceList.get(0);
                            startOut(dto, b, getCorrectChapter(dto.getHasSummary()==1,c));
                        } else {
                            //多本弹出选择框
                            showPlayVoiceDialog(voiceList,b,c);
                        }
                    } else {
                        //当前无音频
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                    }
                }
            }
        } else {
            showTipsText("音频配置错误，请重试");
        }
    }

    /**
     * 初始化进度条
     */
    private void initProgress() {
        // Uses the dark holo theme when the dark setting is on, so the dialog matches the app
        // theme.
        if (PersonPre.getDark()) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            pd = new ProgressDialog(this);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable and not dismissed by outside touches, so the download progress stays
        // visible until the success or error callback dismisses it.
        pd.setCancelable(false);
        // A maximum of 100 matches the percentage computed in loadTransFollow's onLoading.
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化目录
     */
    private void initCatalogData(VoiceListItemDto voiceListItemDto,int b,int c) {
        String voiceId = voiceListItemDto.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceId, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class,MainActivity.this) {

            @Override
            public void onResultSuccess(Object data, VoiceCatalogResponse resp) {
                FileUtil.saveLargeTxt(gson.toJson(resp.getData().getBody()),"/" + voiceId + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(voiceListItemDto.getId(), resp.getData().getVersions());
                // Voices named with the alto_play string start with time 0 and mode 2. Other
                // voices use the plain start.
                if (voiceListItemDto.getAname().equals(getString(R.string.alto_play))){
                    VoiceReadActivity.start(MainActivity.this,voiceListItemDto,b,c,0,2);
                }else{
                    VoiceReadActivity.start(MainActivity.this,voiceListItemDto,b,c);
                }
                enterPendingLeftAnim();
            }

        });
    }

    /**
     * The id is saved as the reading voice before delegating with time -1 and mode -1, which
     * selects the default start inside the five-argument overload.
     */
    public void startOut(VoiceListItemDto dto, int b, int c) {
        PersonPre.saveReadingVoiceId(dto.getId());
        startOut(dto,b,c,-1, -1);
    }


    /**
     * Checks preconditions in order before opening the reading screen. A voice with hasPeo 1 needs
     * its follow database, and it is downloaded again when the stored version is older than
     * dto.getVersion() or the .db file is missing. A voice with hasPeo above 0 also needs its
     * catalog file. Only when both are present does it start VoiceReadActivity, resuming at time
     * with mode when time is not -1.
     */
    public void startOut(VoiceListItemDto dto, int b, int c, long time, int mode) {
        if (dto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(dto.getAid()) < dto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + dto.getAid() + ".db"))) {
            loadTransFollow(dto,b,c);
            // Returns here because loadTransFollow continues the flow on its own once extraction
            // succeeds.
            return;
        }
        if (!new File(DownloadUtils.cacheTextSave + "/" + dto.getId() + "_catalog.json").exists() && dto.getHasPeo()>0) {
            initCatalogData(dto,b,c);
        } else {
            if (time==-1){
                if (dto.getAname().equals(getString(R.string.alto_play))){
                    VoiceReadActivity.start(MainActivity.this,dto,b,c,0,2);
                }else{
                    VoiceReadActivity.start(MainActivity.this,dto,b,c);
                }
            }else{
                VoiceReadActivity.start(MainActivity.this,dto,b,c,time, mode);
            }
            enterPendingLeftAnim();
        }
    }


    /**
     * Downloads the follow archive as <aid>.7z with the version as a query parameter, then
     * extracts it into downVoiceFollow. After that it saves the new version, deletes the archive,
     * and continues with the catalog fetch or a direct start. Saving the version only after
     * extraction means a failed extraction leaves the old version, so the next startOut tries the
     * download again.
     */
    private void loadTransFollow(VoiceListItemDto dto, int b, int c) {
        String end = DownloadUtils.getVoiceUrl(dto.getAid()) + "?version=" + dto.getVersion();
        String savePath = AppConstants.downLoadMain + "/" + dto.getAid() + ".7z";
        pd.show();
        RequestParams params = new RequestParams(end);
        params.setHeader("Referer", "http://vendor.example");
        params.setSaveFilePath(savePath);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(activity, result.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(dto.getAid(), dto.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    // Mirrors startOut's catalog check. It returns early so that initCatalogData's
                    // own callback applies the transition animation.
                    if (!new File(DownloadUtils.cacheTextSave+ "/" + dto.getId() + "_catalog.json").exists()) {
                        initCatalogData(dto,b,c);
                        return;
                    } else {
                        if (dto.getAname().equals(getString(R.string.alto_play))){
                            VoiceReadActivity.start(MainActivity.this,dto,b,c,0,2);
                        }else{
                            VoiceReadActivity.start(MainActivity.this,dto,b,c);
                        }
                    }
                } catch (Exception e) {
                    // When extraction throws, the version is not saved, the reading screen is not
                    // started, and the progress dialog is closed.
                    e.printStackTrace();
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
                enterPendingLeftAnim();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a tip and closes the progress dialog. No version is
                // saved, so the next attempt downloads again.
                showTipsText(getString(R.string.network_error));
                if (pd.isShowing()) {
                    pd.dismiss();
                }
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
                // The multiplication happens in long before the division, so precision is kept.
                // For example, current 512 of total 2048 gives 51200 / 2048 = 25.
                int percent = (int) (current * 100 / total);
                pd.setProgress(percent);
            }
        });
    }


    /**
     * Builds a bottom dialog listing the candidate voices. It mutates the caller's list by putting
     * the playing voice first, possibly adding a blank padding item, and appending two alto_play
     * copies of the first entry. A tap starts that voice at book b and the corrected chapter c.
     */
    private void showPlayVoiceDialog(List<VoiceListItemDto> voiceList,int b,int c) {
        if (getReadBinder().getVoiceData()!=null){
            voiceList.add(0, getReadBinder().getVoiceData());
        }
        if (voiceDialogAdapter==null){
            voiceDialogAdapter = new VoiceSetDialogAdapter(activity);
        }
        voiceDialog = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(), R.style.voice_bottom_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.getInstance().injectSkin(view);
        StickyGridHeadersGridView voiceGrid = view.findViewById(R.id.voice_list);
        view.findViewById(R.id.confirm_button).setVisibility(View.GONE);
        voiceGrid.setAdapter(voiceDialogAdapter);
        voiceGrid.setOnItemClickListener((parent, view12, position, id) -> {
            // Blank entries added as padding have no aname, so taps on them are ignored.
            if (TextUtils.isEmpty(voiceDialogAdapter.getValue(position).getAname())){
                return;
            }
            if (voiceDialogAdapter.getValue(position).getAname().equals(getString(R.string.alto_play))){
                // The alto_play copy with sorts 1 selects the copy just before it (position-1),
                // stores the book and chapter, and opens the system TTS settings instead of
                // playing.
                if (voiceDialogAdapter.getValue(position).getSorts()==1){
                    voiceDialogAdapter.setSelect(position-1);
                    cacheB = b;
                    try {
                        cacheC = getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary()==1,c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"),1078);
                    voiceDialog.dismiss();
                    return;
                }else{
                    voiceDialogAdapter.setSelect(position);
                    // The alto_play copy with sorts 0 plays at once with time 0 and mode 2,
                    // matching the alto_play start used in startOut.
                    startOut(voiceDialogAdapter.getSelectData(), b, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary()==1,c),0,2);
                }

            }else{
                voiceDialogAdapter.setSelect(position);
                startOut(voiceDialogAdapter.getSelectData(), b, getCorrectChapter(voiceDialogAdapter.getSelectData().getHasSummary()==1,c));
            }
            voiceDialog.dismiss();
        });
        // The alto_play entries are added only when the first voice's iso passes
        // JudgeUtils.isInIso. An odd count is first padded with a blank item so the two new
        // entries start together on one row of pairs.
        if (JudgeUtils.isInIso(voiceList.get(0).getIso())){
            if (voiceList.size()%2==1){
                voiceList.add(new VoiceListItemDto());
            }
            VoiceListItemDto voiceListItemDto =null;
            if (!voiceList.isEmpty()){
                voiceListItemDto = voiceList.get(0);
            }
            for (int i =0;i<2;i++){
                if (voiceListItemDto!=null){
                    VoiceListItemDto dto = new VoiceListItemDto(voiceListItemDto);
                    dto.setSorts(i);
                    dto.setAname(getString(R.string.alto_play));
                    voiceList.add(dto);
                }
            }
        }
        voiceDialogAdapter.setList(voiceList);
        if (voiceList.size()>2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))) {
            // The height allows 70dp for each pair of items plus 60dp, capped at totalHeight. For
            // example, 3 voices padded to 4 plus 2 alto_play copies gives 6 items, so 3 × 70 + 60
            // = 270dp in pixels.
            int height = voiceList.size() / 2 * DensityUtil.dip2px(70) +DensityUtil.dip2px(60);
            height = Math.min(height, totalHeight);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.setMargins( DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceGrid.setLayoutParams(params);
        }else if (voiceList.size()==2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170));
            params.setMargins( DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceGrid.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120));
            params.setMargins( DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceGrid.setLayoutParams(params);
        }
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> voiceDialog.dismiss());
        voiceDialog.setView(view);
        voiceDialog.show();
    }

    /**
     * Loads the cached list only once: a non-null cacheDataMap means it was already filled. A
     * missing file or a parse failure leaves an empty map, not null.
     */
    private void initVoiceDataMap(){
        if (cacheDataMap!=null){
            return;
        }
        cacheDataMap = new HashMap<>();
        File file = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (file.exists()) {
            String json = FileUtil.readTxtFile(file);
            try {
                // The file holds a JSON array, as written by getBaseVoiceData. The parse goes
                // through an array type and Arrays.asList.
                List<VoiceListItemDto> voiceList = Arrays.asList(gson.fromJson(json, VoiceListItemDto[].class));
                setVoiceDataMap(voiceList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将当前音频歌单数据填入map
     */
    private void setVoiceDataMap(List<VoiceListItemDto> itemList){
        if (cacheDataMap==null){
            cacheDataMap = new HashMap<>();
        }
        for (VoiceListItemDto voiceListItemDto : itemList) {
            //只保留需要显示的音频
            if (voiceListItemDto.getShows()==0){
                cacheDataMap.put(voiceListItemDto.getId(), voiceListItemDto);
            }
        }

    }

    private String getChapterName(int c){
        // Chapter 0 shows the introduction label, and other values fill the chapter_name format
        // with the number.
        if (c == 0){
            return getString(R.string.introduce);
        }else{
            return getString(R.string.chapter_name,c);
        }
    }

    /**
     * 下载打卡数据
     */
    private void initCardData() {
        // The three -1 arguments are passed as they are. The progress display is turned off, so
        // this request runs without showing progress.
        UserHttpHelper.getInstace(this).getPunchClock(PersonPre.getUserID(), PersonPre.getUserToken(),-1,-1,-1, new BaseHttpCallBack<CardDataResponse>(CardDataResponse.class,MainActivity.this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, CardDataResponse resp) {
                if (resp.getData()!=null){
                    // Each checked chapter becomes "bid%cid%punchDate". For example, bid 40, cid 5
                    // and punch date D give "40%5%D". The set removes repeats, and the whole set
                    // is saved through PersonalPre.
                    Set<String> stringSet = new HashSet<>();
                    for (CardDataDto cardDataDto:resp.getData()){
                        for (CardBodyDto cardBodyDto:cardDataDto.getBody()){
                            String text = cardBodyDto.getBid() + "%" + cardBodyDto.getCid() + "%" + cardDataDto.getPunchDate();
                            stringSet.add(text);
                        }
                    }
                    PersonalPre.saveBibleCardList(stringSet);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object data, CardDataResponse resp) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            if (getIntent().getAction().equals("only")) {
                start(this);
            }
        }
        if (FloatWindow.get() != null) {
            FloatWindow.get().getView().setOnClickListener(v -> {
                switch (ZBCache.getNowWebType()) {
                    case 1:
                        startActivityClass(FunctionWebActivity.class);
                        break;
                    case 2:
                        startActivityClass(FunctionOtherWebActivity.class);
                        break;
                    default:
                        break;
                }
            });
        }
        if (null != FloatWindow.get("voice_tag")) {
            if (chooseTab == 1) {
                FloatWindow.get("voice_tag").hide();
            } else {
                FloatWindow.get("voice_tag").show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnBack = false;
    }

    public void showFastLogin() {
        if (JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.VISIBLE);
        } else {
            weChatLogin.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    qqLogin.setVisibility(View.VISIBLE);
                } else qqLogin.setVisibility(View.GONE);
            }
        });

        try {
            if (!outDialog.isShowing()) {
                outDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fastLogin(String type) {
        UserHttpHelper.getInstace(this).fastLogin(type,
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, LoginResponse resp) {
                        if (resp.getData() != null) {
                            PersonPre.saveUserToken(resp.getData().getToken());
                            PersonPre.saveUserId(resp.getData().getUserId());
                            PersonPre.saveUserInfo(gson.toJson(resp.getData()));
                            setReadTime();
                            judgeData();
                            initCardData();
                            homeFragment.loginChange();
                            if (mineFragment.isOn()) {
                                mineFragment.onChangeLogin();
                            }
                            EventBus.getDefault().post(new MessageEvent("home_has_login"));
                        }


                    }
                });

    }

    private void getCdnHOST() {
        Log.d("CdnHOST", "default CdnHOST: " + AppConstants.getCdnHOST());
        try {
            UserHttpHelper.getInstace(this).getCdnHOST(new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonStringArryResponse resp) {
                    if (resp.getCode() == 200) {

                        DomainSpeedTester speedTester = new DomainSpeedTester(resp.getData(), 3);

                        speedTester.getFastestDomain(new DomainSpeedTester.Callback() {
                            @Override
                            public void onResult(String fastestDomain) {
                                if (null != fastestDomain && !fastestDomain.isEmpty()) {
                                    AppConstants.setCdnHOST(fastestDomain);
                                }
                            }
                        });
                        Log.d("CdnHOST", "getCdnHOST new: " + AppConstants.getCdnHOST());
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(TAG, "getCdnHOST: ", throwable);
        }

    }

    private void getCdnHOST2() {
        try {
            UserHttpHelper.getInstace(this).getCdnHOST2(new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonStringArryResponse resp) {
                    if (resp.getCode() == 200) {
                        DomainSpeedTester speedTester = new DomainSpeedTester(resp.getData(), 3);

                        speedTester.getFastestDomain(new DomainSpeedTester.Callback() {
                            @Override
                            public void onResult(String fastestDomain) {
                                if (null != fastestDomain && !fastestDomain.isEmpty()) {
                                    AppConstants.setCdnHOST2(fastestDomain);
                                }
                            }
                        });
                        Logger.d("test", "cdn2=" + resp.toString());
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(TAG, "getCdnHOST2: ", throwable);
        }
    }

    private void getCustomerServiceHost() {
        try {
            UserHttpHelper.getInstace(this).getCustomerServiceHost(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonStringResponse resp) {
                    if (resp.getCode() == 200) {
                        String  CUSTOMER_HOST= resp.getData();
                        Logger.d("customer", "get customer host-->" + CUSTOMER_HOST);
                        Logger.d("customer", "init customer before-->" + BaseApi.CUSTOMER_HOST);
                        if (null != CUSTOMER_HOST && !CUSTOMER_HOST.isEmpty()) {
                            BaseApi.CUSTOMER_HOST = CUSTOMER_HOST;
                        }
                        Logger.d("customer", "get customer after-->" + BaseApi.CUSTOMER_HOST);
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(TAG, "getCustomerServiceHost: ", throwable);
        }
    }

    private void checkUpdate() {
        new AppUpdateUtils(this, new AppUpdateUtils.OnResultListener() {
            @Override
            public void onResultSuccess(AppVersionResponse appVersionResponse) {
                if (PersonPre.getIgnoreUpdateVersion() == appVersionResponse.getData().getCode()) {
                    AppConstants.isNewApp = true;
                    return;
                }
                int versionCode = getPackageInfo().versionCode;
                if (appVersionResponse.getData().getCode() > versionCode) {
                    AppConstants.isNewApp = false;
                    updateVersionData = appVersionResponse.getData();
                    int target = updateVersionData.getTarget();
                    // installed version is below ltcode: use the lt* fields
                    boolean useLt = false;
                    int type;
                    if (appVersionResponse.getData().getLtcode() > versionCode) {
                        useLt = true;
                        type = updateVersionData.getLttype();
                    } else type = updateVersionData.getType();
                    if (type == 0) return;
                    isShowUpdate = true;
                    String languageString = getString(R.string.Applanguage);
                    String intro = "";
                    try {
                        LanguageBackDto introBean;
                        if (useLt)
                            introBean = updateVersionData.getLtintros();
                        else introBean = updateVersionData.getIntros();
                        if ("en".equals(languageString)) {
                            intro = introBean.getEN();
                        }
                        if ("MM".equals(languageString)) {
                            intro = introBean.getMM();
                        }
                        if ("TW".equals(languageString)) {
                            intro = introBean.getTW();
                        }
                        if ("TH".equals(languageString)) {
                            intro = introBean.getTH();
                        }
                    } catch (Exception e) {

                    }
                    if (TextUtils.isEmpty(intro)) {
                        if (useLt)
                            intro = updateVersionData.getLtintro();
                        else intro = updateVersionData.getIntro();
                    }
                    initUpdateDialog(appVersionResponse, intro);
                    boolean isShowTranslate = false;
                    if (type > 0 && appVersionResponse.getData().getGp() > 0)
                        isShowTranslate = true;
                    url = appVersionResponse.getData().getDownUrl();
                    version = appVersionResponse.getData().getVersion();
                    if (isShowTranslate) {
                        if (target == 0) {
                            File file = new File(MyApp.getRootPath() + "/bibleVipUpdate" + version + ".apk");
                            if (file.exists()) {
                                showInstallDialog(file);
                                alertDialog.show();
                            } else {
                                if (Tools.isWifiConnected(activity)) {
                                    PersonPre.getWifiAutoLoad();
                                }
                                alertUpdateDialog.show();
                            }
                        } else {
                            alertUpdateDialog.show();
                        }
                    }
                }
            }

        }).doCheck();
    }

    private void initUpdateDialog(AppVersionResponse head, String intro) {
        int versionCode = getPackageInfo().versionCode;
        int type;
        if (updateVersionData.getLtcode() > versionCode) {
            type = updateVersionData.getLttype();
        } else type = updateVersionData.getType();
        String introUrl = "";
        if (!TextUtils.isEmpty(head.getData().getIntroUrl())) {
            if (type == 1)
                introUrl = getString(R.string.version_intro);
        }
        alertUpdateDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        alertUpdateDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        TextView confirm = (TextView) view.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_button);
        TextView message_title = (TextView) view.findViewById(R.id.message_title);
        TextView message_content = (TextView) view.findViewById(R.id.message_content);
        TextView TButton = (TextView) view.findViewById(R.id.t_button);
        message_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        message_title.setTypeface(Typeface.DEFAULT_BOLD);
        message_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView bottom = (TextView) view.findViewById(R.id.bottom_item);
        confirm.setText(getString(R.string.go_to_update));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TButton.setText(R.string.ignore_update);
            TButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.t_line).setVisibility(View.VISIBLE);
            TButton.setOnClickListener(v -> {
                PersonPre.saveIgnoreUpdateVersion(head.getData().getCode());
                alertUpdateDialog.dismiss();
            });
        }
        cancel.setText(getString(R.string.cancel));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setText(String.format("%s %s", getString(R.string.app_name), head.getData().getVersion()));
        if (!TextUtils.isEmpty(introUrl)) {
            bottom.setText(introUrl);
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        message_content.setText(intro);

        int finalType = type;
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (head.getData().getTarget() == 0) {
                    doUpdateApk();
                    alertUpdateDialog.dismiss();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(head.getData().getHost()));
                    startActivity(intent);
                }
            }
        });
        cancel.setOnClickListener(v -> {
            if (head.getData().getTarget() == 0) {
                if (finalType == 2) {//用户强制更新
                    AppManager.getAppManager().AppExit(activity);
                }
            }
            alertUpdateDialog.dismiss();
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebActivity.start(MainActivity.this, head.getData().getIntroUrl(), false);
            }
        });
        alertUpdateDialog.setView(view);
    }

    public void doUpdateApk() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));

            if (intent.resolveActivity(getPackageManager()) != null) {
                //可以接收
                this.startActivity(intent);
            } else {
                //没有应用市场，通过浏览器跳转到Google Play
                intent.setData(Uri.parse("https://play.google.com/"
                        + "store/apps/details?id=" + this.getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    //有浏览器
                    this.startActivity(intent);
                }
            }

        } catch (ActivityNotFoundException anfe) {
            anfe.getMessage();
        }
    }

    private void showDownLoadDialog() {
        if (PersonPre.getDark()) {
            pdownLoad = new ProgressDialog(this, android.app.AlertDialog.THEME_HOLO_DARK);
        } else {
            pdownLoad = new ProgressDialog(this);
        }
        pdownLoad.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdownLoad.setCancelable(false);
        pdownLoad.setCanceledOnTouchOutside(false);
        pdownLoad.setMax(100);
        pdownLoad.setMessage(getString(R.string.loading_now));
        int versionCode = getPackageInfo().versionCode;
        int type;
        if (updateVersionData.getLtcode() > versionCode)
            type = updateVersionData.getLttype();
        else type = updateVersionData.getType();
        if (type != 2) {
            pdownLoad.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pdownLoad.dismiss();
                    dialog.dismiss();
                }
            });
        }
        pdownLoad.show();
    }

    public void showUdateDialog() {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        File file = new File(MyApp.getRootPath() + "/bibleVipUpdate" + updateVersionData.getVersion() + ".apk");
        if (file.exists()) {
            showInstallDialog(file);
            alertDialog.show();
        } else {
            alertUpdateDialog.show();
        }
    }

    private void showNotifyProgress(int progress) {
        NotificationCompat.Builder notificat = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("4",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(mChannel);
            notificat.setChannelId("4");
        }
        notificat.setContentTitle(getString(R.string.app_name));
        notificat.setSmallIcon(R.drawable.icon_notification);
        notificat.setContentText(progress + "/100");
        notificat.setProgress(100, progress, false);
        manager.notify(4, notificat.build());
    }

    private void downLoadApk(String url, String version) {
        ZBCache.setIsInDown(true);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(MyApp.getRootPath() + "/bibleVipUpdate" + version + ".apk");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                pdownLoad.dismiss();
                installApk(result);
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ZBCache.setIsInDown(false);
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
                pdownLoad.setProgress((int) (current * 100 / total));
                showNotifyProgress((int) (current * 100 / total));
            }
        });
    }

    private void showInstallDialog(File file) {
        boolean useLt = false;
        int versionCode = getPackageInfo().versionCode;
        int type;
        if (updateVersionData.getLtcode() > versionCode) {
            useLt = true;
            type = updateVersionData.getLttype();
        } else type = updateVersionData.getType();
        String introUrl = "";
        if (!TextUtils.isEmpty(updateVersionData.getIntroUrl())) {
            if (type == 1)
                introUrl = getString(R.string.version_intro);
        }
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        if (type == 2) {
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(false);
        } else {
            alertDialog.setCanceledOnTouchOutside(false);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        TextView confirm = (TextView) view.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_button);
        TextView message_title = (TextView) view.findViewById(R.id.message_title);
        TextView message_content = (TextView) view.findViewById(R.id.message_content);
        message_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        message_title.setTypeface(Typeface.DEFAULT_BOLD);
        message_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView bottom = (TextView) view.findViewById(R.id.bottom_item);
        confirm.setText(getString(R.string.update_with_out_line));
        cancel.setText(getString(R.string.now_no_download));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setText(getString(R.string.app_name) + " " + updateVersionData.getVersion());
        if (!TextUtils.isEmpty(introUrl)) {
            bottom.setText(introUrl);
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        String language = getString(R.string.Applanguage);
        String intro = "";
        LanguageBackDto introBean;
        if (useLt) {
            introBean = updateVersionData.getLtintros();
        } else {
            introBean = updateVersionData.getIntros();
        }
        if ("en".equals(language)) {
            intro = introBean.getEN();
        }
        if ("MM".equals(language)) {
            intro = introBean.getMM();
        }
        if ("TW".equals(language)) {
            intro = introBean.getTW();
        }
        if (TextUtils.isEmpty(intro)) {
            if (useLt) {
                intro = updateVersionData.getLtintro();
            } else intro = updateVersionData.getIntro();
        }
        message_content.setText(intro);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                installApk(file);
                alertDialog.dismiss();
            }
        });
        int finalType = type;
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalType == 2) {//用户强制更新
                    AppManager.getAppManager().AppExit(activity);
                }
                alertDialog.dismiss();
            }
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicWebActivity.start(MainActivity.this, updateVersionData.getIntroUrl(), false);
            }
        });
        alertDialog.setView(view);
    }


    private void loadByWifi(AppVersionDto appVersionDto) {
        if (ZBCache.isIsInDown()) {
            return;
        }
        isShowUpdate = false;
        mineFragment.upUpdataUi();
        ZBCache.setIsInDown(true);
        RequestParams params = new RequestParams(appVersionDto.getDownUrl());
        params.setSaveFilePath(MyApp.getRootPath() + "/bibleVipUpdate" + appVersionDto.getVersion() + ".apk");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                if (pdownLoad != null && pdownLoad.isShowing()) {
                    pdownLoad.dismiss();
                }
                if (alertUpdateDialog.isShowing()) {
                    alertUpdateDialog.dismiss();
                }

                showInstallDialog(result);
                alertDialog.show();

                ZBCache.setIsInDown(false);

                isShowUpdate = true;
                mineFragment.upUpdataUi();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ZBCache.setIsInDown(false);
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
            public void onLoading(long total, long current,
                                  boolean isDownloading) {
                if (pdownLoad != null && pdownLoad.isShowing()) {
                    pdownLoad.setProgress((int) (current * 100 / total));
                }
            }
        });
    }


    public void installApk(File apkFile) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        if (Build.VERSION.SDK_INT >= 24) {
            //判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(this, "com.calmenia.biblevip.provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivityForResult(intent, 10086);

        AppManager.getAppManager().AppExit(activity);
        finish();
    }

    private void showPayPop() {
        try {
        payView = findViewById(R.id.ll_pay);
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        payImg = payView.findViewById(R.id.pay_img);
        payView.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payView.setVisibility(View.GONE);
                layout_pay.setVisibility(View.GONE);
                PersonPre.savePayCloseDate(System.currentTimeMillis());
                if ("YES".equals(paySelected.getTag())) {
                    PersonPre.savePayDismissDay(Tools.getNoeEpochDay());

                } else {
                    PersonPre.savePayDismissDay(-1);
                }
            }
        });
        paySelected = payView.findViewById(R.id.pay_selected);
        payView.findViewById(R.id.layout_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("YES".equals(paySelected.getTag())) {
                    paySelected.setTag("NO");
                    paySelected.setImageResource(R.mipmap.correct_selected_no);
                } else {
                    String msg = getString(R.string.close_play);
                    DialogHelper.showEasyDialog(activity, msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            paySelected.setImageResource(R.mipmap.correct_selected_yes);
                            paySelected.setTag("YES");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            paySelected.setTag("NO");
                            paySelected.setImageResource(R.mipmap.correct_selected_no);
                        }
                    });
                }
            }
        });
        payImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDto != null) {
                    PayActivity.start(MainActivity.this, payDto);
                }
            }
        });

        } catch (Throwable tx) {
            Log.e(TAG, "showPayPop: " , tx);
        }
    }

    private void showPoster() {
        try {

        posterView = findViewById(R.id.ll_poster);
        img_poster = posterView.findViewById(R.id.img_poster);
        img_poster_close = posterView.findViewById(R.id.img_poster_close);

        img_poster_close.setOnClickListener(view -> {
            layout_poster.setVisibility(View.GONE);
        });
        } catch (Throwable tx) {
            Log.e(TAG, "showPoster: " , tx);
        }
    }

    public boolean isNeedPay() {
        if (payDto == null) {
            return false;
        }
        boolean isShow = payDto.getShows() == 1;

        boolean isGT = payDto.getOsgt() < getPackageInfo().versionCode;
        boolean isLT = payDto.getOslt() > getPackageInfo().versionCode;
        boolean isLevel = getLevel() >= payDto.getLevel();
        if (isShow && isGT && isLT && isLevel) {
            return true;
        }
        return false;
    }


    private void getPayInfo() {
        Log.e("testhttp", "getPayInfo()");
        new HttpConnect(this, false)
                .doCall(new UserRequestHelper().getDentrance("znsj_android", NumSetUtils.ticket()), new HttpCallBase() {

                    @Override
                    public void onFailure(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("testhttp", "getPayInfo:onFailure：" + message);

                                checkNotificationEnabled();

                                if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) {
                                    getDailyData();
                                } else {
                                    if (!PersonPre.getHomeFirst() && isOnBack) {
                                        homeFragment.showDaily();
                                    }
                                }


                            }
                        });
                    }


                    @Override
                    public void onHttpBackData(final String statusCode, final String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("testhttp", "getPayInfo:onResultSuccess");
                                String shows = "";
                                try {
                                    shows = JSONObject.parseObject(data).getString("shows");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!"1".equals(shows)) {

                                    checkNotificationEnabled();
                                    if (!PersonPre.getHomeFirst() && isOnBack) {

                                        homeFragment.showDaily();
                                    }

                                    return;
                                }
                                final PayDto model = Tools.jsonToBean(data, PayDto.class);
                                PersonPre.savePayData(gson.toJson(model));
                                payDto = model;
                                mineFragment.upUi();
                                boolean needPay = isNeedPay();
                                boolean isStype = payDto.getStype() != 2;

                                boolean isTime = DateStampUtils.isDiffDay(PersonPre.getPayCloseDate(), System.currentTimeMillis());
                                long payDismissDay = Math.abs(PersonPre.getPayDismissDay());
                                boolean isDay = (Tools.getNoeEpochDay() - payDismissDay) > 7;
                                Log.e("test", "isNeedPay:" + needPay + ",isStype:" + isStype + ",isTime:" + isTime + ",isDay:" + isDay);
                                if (needPay && isStype && isTime && isDay) {
                                    GlideHelper.showFunctionItemImg(model.getImg(), payImg);
                                    payView.setVisibility(View.VISIBLE);
                                    layout_pay.setVisibility(View.VISIBLE);
                                } else {
                                    if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) {
                                        getDailyData();
                                    } else {
                                        if (!PersonPre.getHomeFirst() && isOnBack) {
                                            homeFragment.showDaily();
                                        }
                                    }
                                    checkNotificationEnabled();
                                }

                            }
                        });
                    }

                });
    }

    private void checkNotificationEnabled() {

        boolean enabled = true;

        try {
            enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!enabled) {
            if (PersonPre.getOpen90Day()) {
                long time = Tools.getNoeEpochDay();
                long spTime = time - PersonPre.getNotiticationShowTime();

                if (!enabled && spTime >= 90) {
                    PersonPre.saveNotiticationShowTime(time);
                } else {
                    return;
                }

            } else {
                long time = Tools.getNoeEpochDay();
                long spTime = time - PersonPre.getNotiticationShowTime();

                if (!enabled && spTime >= 7) {
                    PersonPre.saveNotiticationShowTime(time);
                } else {
                    return;
                }

            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 123214);
            }else{
                PushDialog pushDialog = new PushDialog(activity);
                pushDialog.show();
            }

        }


    }

    private void getQrUrl() {
        try {
        UserHttpHelper.getInstace(this).getShareUrl(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object p1, CommonStringResponse commonStringResponse) {
                Log.e(TAG, "onResultSuccess:  " + commonStringResponse.getData());
                if (TextUtils.isEmpty(commonStringResponse.getData())) {
                    return;
                }
                if (commonStringResponse.getData().equals(PersonPre.getShareQrcode())) {
                    return;
                }
                PersonPre.saveShareQrCode(commonStringResponse.getData());
            }

            @Override
            public void onResultFail(Object p1, CommonStringResponse commonStringResponse) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
        } catch (Throwable tx) {
            Log.e(TAG, "getShareUrl: " , tx);
        }

        try {
        UserHttpHelper.getInstace(this).getShareQrUrl(new BaseHttpCallBack<BibleShareQrResponse>(BibleShareQrResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object p1, BibleShareQrResponse commonStringResponse) {
                if (commonStringResponse.getData() != null) {
                    PersonPre.saveWxShareQrCode(commonStringResponse.getData().getWx());
                    PersonPre.saveCommQrCode(commonStringResponse.getData().getComm());
                }
            }

            @Override
            public void onResultFail(Object p1, BibleShareQrResponse commonStringResponse) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
        } catch (Throwable tx) {
            Log.e(TAG, "getShareQrUrl: " , tx);
        }
    }

    public void getDailyData() {

        UserHttpHelper.getInstace(this).getDailyWord(-1, new BaseHttpCallBack<DailyWordResponse>(DailyWordResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, DailyWordResponse dailyWordResponse) {
                if (dailyWordResponse.getData() != null && dailyWordResponse.getData().getItem() != null && !dailyWordResponse.getData().getItem().isEmpty()) {
                    PersonPre.saveDailyDate(DateStampUtils.absDayTime());

                    itemDtos.clear();
                    for (int i = 0; i < dailyWordResponse.getData().getItem().size(); i++) {
                        if (dailyWordResponse.getData().getItem().get(i).getShow() != 3) {
                            itemDtos.add(dailyWordResponse.getData().getItem().get(i));
                        }
                    }

                    Collections.sort(itemDtos);
                    PersonPre.saveDailyData(gson.toJson(itemDtos));
                    if(itemDtos.isEmpty()) {
                        itemDtos.add(new DailyWordItemDto());
                    }
                    initPop();
                    shareBanner.setPages(new CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return new HomeBannerHolderView();
                        }
                    }, itemDtos).setPointViewVisible(true);

                    if (!itemDtos.isEmpty()) {

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupWindows.showAtLocation(fragmentContainer, Gravity.CENTER, 0, 0);
                            }
                        }, 500);
                    }

                }

                if (itemDtos == null || itemDtos.isEmpty()) {
                    homeFragment.showDaily();
                }

                if (shareBanner != null) {
                    if (!itemDtos.isEmpty() && itemDtos.size() != 1) {
                        shareBanner.setPageIndicator(new int[]{R.drawable.function_select_nor, R.drawable.function_select});
                        shareBanner.setManualPageable(true);
                    } else {
                        shareBanner.setManualPageable(false);
                    }
                }
            }


            @Override
            public void onResultFail(Object tag, DailyWordResponse dailyWordResponse) {
                homeFragment.showDaily();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                homeFragment.showDaily();
            }
        });
    }

    private void checkUrl() {
        try {
        if (Tools.isNetworkAvailable(this)) {

            UserHttpHelper.getInstace(this).checkUrl(DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/a/" + (PersonPre.isReadEasyMode() ? "j" : "b"), Build.MODEL, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse dailyWordResponse) {
                    Logger.d("test", "有网络");
                    PersonPre.saveNoHttpDay(-1);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Logger.d("test", "没网络");
                    long time = Tools.getNoeEpochDay();
                    long spTime = PersonPre.getNoHttpDay();
                    if (spTime == -1) {
                        PersonPre.saveNoHttpDay(time);
                    } else {
                        if ((time - spTime) > 6) {
                            doGetCHangUrl();
                        }
                    }
                }
            });
        }

        } catch (Throwable tx) {
            Log.e(TAG, "checkUrl: " , tx);
        }
    }

    private void doGetCHangUrl() {
        UserHttpHelper.getInstace(this).getOtherHost2(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, SpareHostResponse resp) {
                if (resp.getData().getType() == 0) {
                    URLPre.saveFailedTime(-1);
                    URLPre.saveFailDateTime(-1);
                    URLPre.saveOtherHost(resp.getData().getAndurl());
                    URLPre.saveSpareHost(resp.getData().getAndurl());
                } else {
                    DialogHelper.showConfirmDialog(MainActivity.this, resp.getData().getIntro(), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(resp.getData().getAndurl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                doGetCHangUrl2();
            }
        });
    }

    private void doGetCHangUrl2() {
        UserHttpHelper.getInstace(this).getOtherHost3(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, SpareHostResponse resp) {
                if (resp.getData().getType() == 0) {
                    URLPre.saveFailedTime(-1);
                    URLPre.saveFailDateTime(-1);
                    URLPre.saveOtherHost(resp.getData().getAndurl());
                    URLPre.saveSpareHost(resp.getData().getAndurl());
                } else {
                    DialogHelper.showConfirmDialog(MainActivity.this, resp.getData().getIntro(), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(resp.getData().getAndurl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * When a download reports completion, its id is removed from both the loading and the
     * cancelled sets in ZBCache, so the id is no longer tracked in either state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(DownEventDto dto) {
        if (dto.isHasDone()) {
            ZBCache.removeLoad(dto.getId());
            ZBCache.removeCancel(dto.getId());
        }
    }

    /**
     * Dispatches on the message key; the meaning and format of getOther() depend on the key, for
     * example a translation id, a count, "chapter_verse"-style pairs, a state code or a JSON
     * string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "delete_bible":
                // The return leaves the whole handler, not only the switch, when no voice is
                // loaded.
                if (readBinder == null || readBinder.getVoiceData() == null) {
                    return;
                }
                // Reading stops only when the deleted translation's id equals the tid of the voice
                // data currently playing; a tip is shown first.
                if (event.getOther().equals(readBinder.getVoiceData().getTid())) {
                    showTipsText("在读译本已被删除");
                    readBinder.changToStop();
                }
                break;
            case "feed_in_read":
                // The payload must parse as an integer, otherwise NumberFormatException escapes
                // the handler; any positive value shows kefu_show, while zero or a negative value
                // hides it.
                if (Integer.parseInt(event.getOther()) > 0) {
                    kefu_show.setVisibility(View.VISIBLE);
                } else {
                    kefu_show.setVisibility(View.GONE);
                }
                break;
            case "card_read":
                // The payload holds two integers joined by an underscore, so "3_12" calls
                // judgeVoicePlay(3, 12); the first tab is then reselected.
                judgeVoicePlay(Integer.parseInt(event.getOther().split("_")[0]), Integer.parseInt(event.getOther().split("_")[1]));
                chooseTab = 0;
                selectTab();
                break;
            case "read_stop:":
                if (myBinder != null) {
                    myBinder.changToStop();
                }
                if (readBinder != null) {
                    readBinder.changToStop();
                }
                break;
            // Stops both services, resets the voice fragment to state 0 if it has been shown, and
            // removes the floating window tagged "voice_tag" if it exists.
            case "plan_to_stop":
                if (myBinder != null) {
                    myBinder.stopAll();
                }
                if (readBinder != null) {
                    readBinder.quitAllRead();
                }
                if (voicePlayFragment.isHasShowed()) {
                    voicePlayFragment.changeState(0);
                }
                if (FloatWindow.get("voice_tag") != null) {
                    FloatWindow.destroy("voice_tag");
                }
                break;
            case "close_main":
                // The app language is switched back to the saved system language before the
                // activity closes.
                LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
                finish();
                break;
            case "main_need_read":
                // Three sources are tried in order: the in-memory map, then the cached
                // voice_data_save.json file, then the network through getBaseVoiceData.
                if (dataMap != null && !dataMap.isEmpty()) {
                    judgeVoicePlay();
                } else {
                    File jsonCache = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                    // If the cached file exists but loads no items, the handler returns without
                    // falling back to the network.
                    if (jsonCache.exists()) {
                        initVoiceDataMap();
                        if (cacheDataMap.isEmpty()) {
                            return;
                        }
                        judgeVoicePlay();
                        return;
                    }
                    getBaseVoiceData();
                }
                break;
            case "main_read_show_float":
                // The chained lookups on the floating window view can throw; any failure is
                // printed and otherwise ignored.
                try {
                    if (FloatWindow.get("voice_tag") != null) {
                        if (FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext() != null) {
                            GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "login":
                // isSys blocks repeated "login" events: the first one sets it and runs the sync
                // steps (read time, data, cards, fragment refresh, widget, messages), and it is
                // cleared only when the 2000 ms delay ends, so further "login" events within those
                // two seconds are ignored.
                if (!isSys) {
                    isSys = true;
                    showProgress(getString(R.string.syncing_data));
                    setReadTime();
                    judgeData();
                    initCardData();
                    homeFragment.loginChange();
                    functionFragment.loginDo();
                    updatePlanWidget();
                    getAllMessageDetail();
                    // new Handler() binds to the current thread's looper; because this subscriber
                    // runs on the main thread, the delayed runnable also runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            isSys = false;
                        }
                    }, 2000);
                }
                break;
            case "START_GET_HOST_ERROR":
                showTipsId(R.string.error_nohost);
                break;
            case "clear":
            case "color":
                // In dark mode a fixed dark drawable is used; otherwise the resource is looked up
                // by name from a prefix plus the style colour, so a style colour of 2 gives
                // "homepage_img_2", resolved through UIUtils.getResId.
                homeIcon.setImageResource(PersonPre.getDark() ? R.drawable.homepage_img_dark : UIUtils.getResId(this, "homepage_img_" + PersonPre.getStyleColor()));
                functionIcon.setImageResource(PersonPre.getDark() ? R.drawable.function_img_dark : UIUtils.getResId(this, "function_img_" + PersonPre.getStyleColor()));
                voiceIcon.setImageResource(PersonPre.getDark() ? R.drawable.voice_img_dark : UIUtils.getResId(this, "voice_img_" + PersonPre.getStyleColor()));
                videoIcon.setImageResource(PersonPre.getDark() ? R.drawable.video_img_dark : UIUtils.getResId(this, "video_img_" + PersonPre.getStyleColor()));
                personIcon.setImageResource(PersonPre.getDark() ? R.drawable.mine_img_dark : UIUtils.getResId(this, "mine_img_" + PersonPre.getStyleColor()));
                exchangeIcon.setImageResource(PersonPre.getDark() ? R.drawable.exchange_img_dark : UIUtils.getResId(this, "exchange_img_" + PersonPre.getStyleColor()));
                hideRight.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
                hideLeft.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
                voicePlayFragment.upUi();
                exchangeFragment.changeColor();
                break;
            case "log_out":
                // Logout hides the exchange tab and refreshes every view that depends on login
                // state, including the plan widget.
                tabExchange.setVisibility(View.GONE);
                homeFragment.loginChange();
                updatePlanWidget();
                functionFragment.loginDo();
                break;
            case "voice_frag_change":
                // Only the "show_float" sub-key has an effect; any other payload is ignored.
                switch (event.getOther()) {
                    case "show_float":
                        showFloat();
                        break;
                }
                break;
            case "voice_state_has_change":
                String state = event.getOther();
                // An empty state returns early, leaving the floating window unchanged.
                if (TextUtils.isEmpty(state)) {
                    return;
                }
                // Because this subscriber already runs on the main thread, runOnUiThread executes
                // the runnable immediately rather than posting it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FloatWindow.get("voice_tag") != null) {
                            // While StarrySky reports playback, the service icon and play_statue
                            // are shown; otherwise state "2" shows play_statue, "0" destroys the
                            // window if it is showing, and any other value shows stop_statue.
                            if (StarrySky.with().isPlaying()) {
                                if (readBinder != null && readBinder.getVoiceData() != null) {
                                    GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                                }
                                // The dark circle background is applied only here, in the playing
                                // branch; no line in this handler restores the light background.
                                if (PersonPre.getDark())
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                                FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                            } else {
                                if (state.equals("2")) {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                } else if (state.equals("0")) {
                                    if (FloatWindow.get("voice_tag").isShowing())
                                        FloatWindow.destroy("voice_tag");
                                } else {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
                break;
            case "screen":
                // The keep-screen-on window flag follows the saved preference whenever a "screen"
                // event arrives.
                if (PersonPre.isKeepScreenOn())
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case "we_chat_login":
                try {
                    // Parsing errors in the JSON payload are caught and printed, so a malformed
                    // message leaves the login flow unstarted.
                    getUserData(gson.fromJson(event.getOther(), WxDataDto.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "extra_book_change":
                // The main screen is restarted through start(this) and the current instance then
                // finishes.
                start(this);
                finish();
                break;
            case "easy_change":
                // The reading screen that opens depends on whether easy mode is set in PersonPre.
                if (PersonPre.isReadEasyMode())
                    startEasyRead();
                else
                    startRead();
                break;
        }
    }

    /**
     * Sends an explicit broadcast with action "plan_widget_update" to PlanWordWidget, which makes
     * it refresh after login or logout.
     */
    private void updatePlanWidget() {
        Intent intent = new Intent(this, PlanWordWidget.class);
        intent.setAction("plan_widget_update");
        sendBroadcast(intent);
    }

    /**
     * Fetches the user's read totals; onStarted turns progress off before calling super, so the
     * request runs without its own progress indicator. On success the read time and chapter count
     * are saved and getAllMarkName follows; a null data body skips all three.
     */
    private void setReadTime() {
        UserHttpHelper.getInstace(this).getReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ReadCountResponse>(ReadCountResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, ReadCountResponse response) {
                if (response.getData() != null) {
                    PersonalPre.saveReadAllTime(response.getData().getReadTime());
                    PersonalPre.saveReadCount(response.getData().getChapter());
                    getAllMarkName();
                }
            }
        });
    }

    /**
     * Builds the sign-in dialog and keeps its buttons in fields. With WeChat installed, WeChat and
     * QQ are shown and phone and email are hidden; without it, the reverse. When Google Play
     * services are present, the One Tap client is set up and the gap view hidden; otherwise the
     * Google button is hidden and the gap shown.
     */
    private void initOutLogin() {
        outDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_out, null);
        google_login = view.findViewById(R.id.google_login);
        no_google_gap = view.findViewById(R.id.no_google_gap);
        weChatLogin = view.findViewById(R.id.we_chat_login);
        qqLogin = view.findViewById(R.id.qq_login);
        phoneLogin = view.findViewById(R.id.phone_login);
        emailLogin = view.findViewById(R.id.email_login);
        accountLogin = view.findViewById(R.id.account_login);
        if (!JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.GONE);
            qqLogin.setVisibility(View.GONE);
            phoneLogin.setVisibility(View.VISIBLE);
            emailLogin.setVisibility(View.VISIBLE);
        } else {
            phoneLogin.setVisibility(View.GONE);
            emailLogin.setVisibility(View.GONE);
            weChatLogin.setVisibility(View.VISIBLE);
            qqLogin.setVisibility(View.VISIBLE);
        }
        if (JudgeUtils.isGooglePlayServicesAvailable(this)) {
            // Only this branch initializes oneTapClient; in the other branch the Google button is
            // hidden, so getGoogleIntent is not reached from this dialog without a client.
            googleSignInClient();
            no_google_gap.setVisibility(View.GONE);
        } else {
            google_login.setVisibility(View.GONE);
            no_google_gap.setVisibility(View.VISIBLE);
        }
        google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGoogleIntent();
            }
        });
        view.findViewById(R.id.more_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outDialog.dismiss();
                startActivityClass(PreLoginActivity.class);
            }
        });
        weChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outDialog.dismiss();
                if (!JudgeUtils.isWeixinAvilible(MainActivity.this)) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                // The WeChat profile becomes a ThirdRegisterDto of type 1, with name, open id,
                // avatar, location and sex copied over before loginThird runs.
                WeChatLoginTools.getInstance().doWeChatLogin(activity, new WeChatLoginTools.OnBackDataListener() {
                    @Override
                    public void onBackData(WxUserDto dto) {
                        ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                        thirdRegisterDto.setType(1);
                        thirdRegisterDto.setName(dto.getNickname());
                        thirdRegisterDto.setId(dto.getOpenid());
                        thirdRegisterDto.setIcon(dto.getHeadimgurl());
                        thirdRegisterDto.setCountry(dto.getCountry());
                        thirdRegisterDto.setProvince(dto.getProvince());
                        thirdRegisterDto.setCity(dto.getCity());
                        thirdRegisterDto.setSex(dto.getSex());
                        loginThird(thirdRegisterDto);
                    }
                });
            }
        });
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outDialog.dismiss();
                // The QQ install check answers through a listener; the loading progress appears
                // only after installation is confirmed, and the profile is registered as type 2.
                JudgeUtils.isQQClientAvailable(MainActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (!installed) {
                            showTipsId(R.string.no_qq_notice);
                            return;
                        }
                        showProgress(getString(R.string.loading));
                        WeChatLoginTools.getInstance().doQQLogin(activity, new WeChatLoginTools.OnBackDataListener() {
                            @Override
                            public void onBackData(WxUserDto dto) {
                                ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                                thirdRegisterDto.setType(2);
                                thirdRegisterDto.setName(dto.getNickname());
                                thirdRegisterDto.setId(dto.getOpenid());
                                thirdRegisterDto.setIcon(dto.getHeadimgurl());
                                thirdRegisterDto.setCountry(dto.getCountry());
                                thirdRegisterDto.setProvince(dto.getProvince());
                                thirdRegisterDto.setCity(dto.getCity());
                                thirdRegisterDto.setSex(dto.getSex());
                                loginThird(thirdRegisterDto);
                            }
                        });
                    }
                });
            }
        });
        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(activity, LoginActivity.class);
                // Phone, email and account all use request code 2101; only the "type" extra (1, 2
                // or 0) tells LoginActivity which form to show.
                startActivityForResult(intent, 2101);
                outDialog.dismiss();
            }
        });
        emailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 2);
                intent.setClass(activity, LoginActivity.class);
                startActivityForResult(intent, 2101);
                outDialog.dismiss();
            }
        });
        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(activity, LoginActivity.class);
                startActivityForResult(intent, 2101);
                outDialog.dismiss();
            }
        });
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outDialog.dismiss();
            }
        });
        // The view is attached after every listener is set; showing the dialog is left to the
        // caller.
        outDialog.setView(view);
    }

    /**
     * signOut is called on the fresh client so the next beginSignIn does not silently reuse an
     * earlier session. The request asks for a Google ID token, offers all accounts on the device
     * rather than only previously authorized ones, and allows automatic selection when exactly one
     * credential matches.
     */
    private void googleSignInClient() {
        // Initialize sign in client
        oneTapClient = Identity.getSignInClient(this);
        oneTapClient.signOut();

        googleSignInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        // Show all accounts, not only those previously used to sign in.
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                // Automatically sign in when exactly one credential is retrieved.
                .setAutoSelectEnabled(true)
                .build();
    }

    /**
     * Request code under which the One Tap result is delivered to onActivityResult.
     */
    private static final int REQ_GOOGLE_LOGIN = 901;

    /**
     * beginSignIn runs asynchronously; on success the returned PendingIntent's sender launches the
     * account picker, and a SendIntentException is only logged. On failure a confirm dialog with
     * the google_24error text is shown and the error is logged. Both listeners are scoped to this
     * activity, so the Tasks API drops them when it stops.
     */
    public void getGoogleIntent() {
        oneTapClient.beginSignIn(googleSignInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), REQ_GOOGLE_LOGIN, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // One Tap could not be started; show an error dialog.
                        DialogHelper.showConfirmDialog(activity, getString(R.string.google_24error));
                        Log.e(TAG, "onFailure:" + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Exchanges the WeChat access token and open id for the user's profile JSON, parses it with
     * gson and registers a type 1 ThirdRegisterDto. Unlike the dialog path, country, province and
     * city are not copied. Errors and cancellations are only logged, so the user receives no
     * message when this request fails.
     */
    private void getUserData(WxDataDto dataDto) {
        UserHttpHelper.getInstace(this).loginWeChatDat(dataDto.getAccess_token(), dataDto.getOpenid(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLog(TAG, "getUserData_onSuccess", result);
                WxUserDto wechatResponse = gson.fromJson(result, WxUserDto.class);
                ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                thirdRegisterDto.setType(1);
                thirdRegisterDto.setName(wechatResponse.getNickname());
                thirdRegisterDto.setId(wechatResponse.getOpenid());
                thirdRegisterDto.setIcon(wechatResponse.getHeadimgurl());
                thirdRegisterDto.setSex(wechatResponse.getSex());
                loginThird(thirdRegisterDto);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLog(TAG, "getUserData_onError", ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.showLog(TAG, "getUserData_onCancelled", cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Sends the third-party login request and continues to getUserInfo on success. The os value
     * depends on JudgeUtils.isPad, and uuid comes from DeviceUuidFactory.
     */
    private void loginThird(ThirdRegisterDto thirdRegisterDto){
        RequestParams requestParams = UserHttpHelper.getInstace(MainActivity.this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        requestParams.addParameter("type", thirdRegisterDto.getType());
        requestParams.addParameter("token", thirdRegisterDto.getId());
        requestParams.addParameter("app", 0);
        requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(MainActivity.this).getDeviceUuid().toString());
        requestParams.addParameter("model", android.os.Build.MODEL);
        requestParams.addParameter("os", JudgeUtils.isPad(MainActivity.this) ? "a200" : "a100");
        requestParams.addParameter("version", getPackageInfo().versionName);
        requestParams.addParameter("target", 0);
        UserHttpHelper.getInstace(MainActivity.this).post(requestParams, new BaseHttpCallBack(MainActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                // the response carries the user token, so it is not logged
                Log.e(TAG, "onResultSuccess");
                // The body is parsed twice: first as a BaseResponse to read the code, then with
                // the typed TypeToken once the payload shape is known.
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> videoCommonResponse = gson.fromJson(result, type);
                    if (videoCommonResponse.getData() != null) {
                        // Only the user id and token from this response are kept. The full profile
                        // and the persisted credentials come from getUserInfo.
                        getUserInfo(videoCommonResponse.getData().getUserId(), videoCommonResponse.getData().getToken());
                    }

                } else if (response.getCode() == 203){
                    Intent intent = new Intent();
                    intent.putExtra("thirdRegisterDto", new Gson().toJson(thirdRegisterDto));
                    intent.setClass(MainActivity.this , AccountBindingActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                Log.e("Sam ~~~~~~", "onResultError: " + result);

            }
        });
    }

    /**
     * Fetches the profile for the id and token returned by loginThird, persists it, and then
     * refreshes every part of the screen that depends on login state.
     */
    private void getUserInfo(String userId, String mtoken) {
        RequestParams requestParams2 = UserHttpHelper.getInstace(MainActivity.this).getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);
        requestParams2.addParameter("userId", userId);
        requestParams2.addParameter("token", mtoken);
        UserHttpHelper.getInstace(MainActivity.this).get(requestParams2, new BaseHttpCallBack(MainActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                // the response carries the user token, so it is not logged
                Log.e(TAG, "onResultSuccess");
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                if(response.getCode()==200){
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> commonResponse = gson.fromJson(result, type);
                    if (commonResponse.getData() != null) {
                        // Token and user id must be saved before judgeData runs, because
                        // initLoginData and every sync request read them back through
                        // PersonPre.getUserID and getUserToken.
                        PersonPre.saveUserToken(commonResponse.getData().getToken());
                        PersonPre.saveUserId(commonResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(commonResponse.getData()));
                        setReadTime();
                        judgeData();
                        initCardData();
                        homeFragment.loginChange();
                        // The mine page is refreshed only while MineFragment reports itself as on;
                        // otherwise it is left as it is.
                        if (mineFragment.isOn()) {
                            mineFragment.onChangeLogin();
                        }
                        showTipsText(getString(R.string.login_success));
                        // Other EventBus subscribers learn of the login through the "login"
                        // message. The dialog is dismissed last, after all refreshes have been
                        // started.
                        EventBus.getDefault().post(new MessageEvent("login"));

                        outDialog.dismiss();
                    }


                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                Log.e("Sam ~~~~~~", "onResultError: " + result);

            }
        });
    }

    /**
     * With isUpload true, local favors, labels and notes are pushed to the server, and local
     * copies are cleared only after the server accepts them. With false, the server data is simply
     * downloaded. The three uploads run as independent requests, with no order between them.
     */
    private void initLoginData(boolean isUpload) {
        if (isUpload) {
            UserHttpHelper.getInstace(MainActivity.this).addFavorMore(PersonPre.getUserID()
                    , PersonPre.getUserToken(), gson.toJson(highLightDao.getHighFavor()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                        @Override
                        public void onStarted() {
                            // Each sync callback calls setShowProgress(false) before the base
                            // onStarted.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object obj, CommonResponse response) {
                            // A data value of 1 means the upload was accepted. Only then are local
                            // highlights cleared and replaced with the server's copy through
                            // getFavorData.
                            if (response.getData() == 1) {
                                highLightDao.clearHigh();
                                getFavorData();
                            }
                        }

                        @Override
                        public void onError(Throwable t, boolean showToast) {
                        }
                    });
            // Before upload, each local label is given an id from NumSetUtils.id built from the
            // user id and its createTime. The list is changed in place.
            List<LabelDto> list = highLightDao.getLabelList("");
            for (int i=0;i<list.size();i++) {
                LabelDto l = list.get(i);
                l.setId(NumSetUtils.id(PersonPre.getUserID(), l.getCreateTime()));
                list.set(i, l);
            }
            UserHttpHelper.getInstace(MainActivity.this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, CommonResponse response) {
                    // Local labels are cleared only when data is 1, like the note and favor
                    // uploads; the server's labels are then loaded through getAllLabel.
                    if (response.getData() == 1) {
                        highLightDao.clearLabel("");
                    }
                    getAllLabel();
                }

                @Override
                public void onError(Throwable t, boolean showToast) {
                    Log.e(toString(), "onError: 1");
                }
            });
            // Notes are copied into a new list. Each one is given an id from the user id and its
            // lastTime, and is written back through addNote so that the local record carries the
            // new id.
            List<BibleNoteDto> lBibleNote = new ArrayList<>(highLightDao.getNoteList(""));
            for (int i=0;i<lBibleNote.size();i++) {
                BibleNoteDto b = lBibleNote.get(i);
                b.setId(NumSetUtils.id(PersonPre.getUserID(), b.getLastTime()));
                lBibleNote.set(i, b);
                highLightDao.addNote(b);
            }
            UserHttpHelper.getInstace(MainActivity.this).addBibleNoteList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(lBibleNote), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, CommonResponse response) {
                    // Local notes are cleared only when the server returns 1. No download follows
                    // here.
                    if (response.getData() == 1) {
                        highLightDao.clearNote("");
                    }
                }

                @Override
                public void onError(Throwable t, boolean showToast) {
                    Log.e(toString(), "onError: 2");
                }
            });
        } else {
            // In download mode the three fetches are fired together, and each fills highLightDao
            // as it returns.
            getFavorData();
            getAllNote();
            getAllLabel();
        }
    }

    /**
     * Downloads all favors (the -1 argument) and stores each one with book, chapter and verse
     * parsed from its "&"-separated id.
     */
    private void getFavorData() {
        UserHttpHelper.getInstace(MainActivity.this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(), -1, new BaseHttpCallBack<LabelResponse>(LabelResponse.class,MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, LabelResponse response) {
                if (response.getData() != null) {
                    for (LabelDto l : response.getData()) {
                        l.setUserId(PersonPre.getUserID());
                        // For a five-part id such as "a&b&1&2&3", parts 2, 3 and 4 give book 1,
                        // chapter 2 and verse 3.
                        if (l.getId().split("&").length != 5) {
                            // other id layouts: book, chapter and verse are the first numeric part and the two after it
                            int index = -1;
                            for (int i = 0; i < l.getId().split("&").length; i++) {
                                if (TextUtils.isDigitsOnly(l.getId().split("&")[i])) {
                                    index = i;
                                    break;
                                }
                            }
                            // The parsed fields are set only when exactly two parts follow the
                            // first numeric part. For example, in "x&43&3&16" the numeric part is
                            // at index 1 and the length is 4, which equals 1 + 3, giving book 43,
                            // chapter 3 and verse 16. Otherwise the ids are left unset but the
                            // record is still stored.
                            if (index != -1 && l.getId().split("&").length == (index + 3)) {
                                l.setBookId(Integer.parseInt(l.getId().split("&")[index]));
                                l.setChapterId(Integer.parseInt(l.getId().split("&")[index + 1]));
                                l.setVerseId(Integer.parseInt(l.getId().split("&")[index + 2]));
                            }

                        } else {
                            l.setBookId(Integer.parseInt(l.getId().split("&")[2]));
                            l.setChapterId(Integer.parseInt(l.getId().split("&")[3]));
                            l.setVerseId(Integer.parseInt(l.getId().split("&")[4]));
                        }
                        // Every favor is stored, whether or not its id could be parsed.
                        highLightDao.addHigh(l);
                    }
                }
            }
        });

    }

    /**
     * Downloads the first page of notes. A full page of 30 or more means there may be more, so
     * loading continues through doLoadingMore.
     */
    private void getAllNote() {
        pageFlag = 0;
        UserHttpHelper.getInstace(MainActivity.this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken(), -1, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, BibleNoteResponse response) {
                if (response.getData() != null) {
                    for (BibleNoteDto l : response.getData())
                        highLightDao.addNote(l);
                    if (response.getData().size() >= 30) {
                        doLoadingMore(response.getData().size());
                    }

                }
            }
        });
    }

    /**
     * Requests the next 30 notes with offset size + (pageFlag - 1) * 30. For example, after a
     * first page of 30, pageFlag becomes 1 and the offset is 30. The next call makes pageFlag 2
     * and the offset 30 + 30 = 60. The chain stops when a page holds fewer than 30 notes.
     */
    private void doLoadingMore(int size) {
        pageFlag++;
        UserHttpHelper.getInstace(MainActivity.this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken()
                , -1, size + (pageFlag - 1) * 30, 30, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class, MainActivity.this) {
            @Override
            public void onResultSuccess(Object obj, BibleNoteResponse response) {
                if (response.getData() != null) {
                    for (BibleNoteDto l : response.getData())
                        highLightDao.addNote(l);
                    if (response.getData().size() >= 30) {
                        doLoadingMore(response.getData().size());
                    }

                }
            }
        });
    }

    /**
     * Downloads all labels (the -1 argument) into highLightDao in one request. No paging is done.
     */
    private void getAllLabel() {
        UserHttpHelper.getInstace(MainActivity.this).getLabel(PersonPre.getUserID(), PersonPre.getUserToken(), -1
                , new BaseHttpCallBack<LabelResponse>(LabelResponse.class, MainActivity.this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object obj, LabelResponse response) {
                        if (response.getData() != null) {
                            for (LabelDto l : response.getData())
                                highLightDao.addLabel(l);
                        }
                    }
                });
    }

    /**
     * Runs right after login. If nothing is stored locally, server data is downloaded straight
     * away. Otherwise the user is asked: the first listener, shown with the s_data text, uploads
     * local data, and the second downloads instead.
     */
    public void judgeData() {
        if (!highLightDao.hasLabel() && !highLightDao.hasNote() && !highLightDao.hasHigh()) {
            initLoginData(false);
        } else {
            DialogHelper.showDialog(MainActivity.this, getString(R.string.you_have_high_set), getString(R.string.s_data),
                    getString(R.string.n_s_data), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            initLoginData(true);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            initLoginData(false);
                            dialog.dismiss();
                        }
                    });
        }
    }
    /**
     * Back is handled in priority order: the home fragment first, then the search overlay, then
     * the enlarged home page. Only when none of these takes it is the task moved to the
     * background. The activity is not finished, so its state and chooseTab survive.
     */
    @Override
    public void onBackPressed() {
        if(homeFragment.onBackPressed()){
            return;
        }
        if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
            drawerContainerClose();
            return;
        }
        if (chooseTab == 0 && homeFragment.isMaxSize()) {
            homeFragment.onMaxPage(false);
            return;
        }
        isOnBack = true;
        moveTaskToBack(true);
    }

    /**
     * Undoes showSearchView: marks the drawer as on the home page again and unlocks it.
     */
    public void drawerContainerClose() {
        drawerContainer.setHomePage(true);
        drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void changeDark() {
        if (homeFragment != null) {
            homeFragment.changeDark();
        }
    }

    /**
     * Locks the drawer closed while the search overlay shows s, so a swipe cannot open the drawer
     * over the selected text.
     */
    public void showSearchView(String s) {
        drawerContainer.setHomePage(false);
        drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        searchText.setText(s);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    @Event(value = {R.id.tab_home, R.id.tab_mine,
            R.id.tab_function, R.id.close_pop,
            R.id.search_bai, R.id.search_dictionary,
            R.id.search_view_show, R.id.tab_voice,
            R.id.tab_exchange, R.id.search_type, R.id.tab_video})
    private void onClick(View view) {
        // The overlay's own id is registered so that it takes taps, which keeps touches from
        // reaching the views beneath. Its case then returns without doing anything.
        switch (view.getId()) {
            case R.id.search_view_show:
                return;
            case R.id.tab_home:
                // Tab switches are ignored while the tab bar is hidden.
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                // Tapping home while already on home opens the catalog screen chosen by the home
                // catalog style, instead of reselecting the tab.
                if (chooseTab == 0) {
                    if (System.currentTimeMillis() - time < 1500) {
                        return;
                    }
                    time = System.currentTimeMillis();
                    // Maps the style setting to the logged style: 0 logs 2, 1 logs 3, and 2 logs
                    // 1. Any other setting opens nothing and logs the default of 1.
                    int style = 1;
                    switch (PersonPre.getHomeCatalogStyle()) {
                        case 0:
                            ZBCache.setShowFulu(true);
                            HomeCatalogClassicActivity.start(MainActivity.this, PersonPre.getReadingBibleId());
                            style = 2;
                            break;
                        case 1:
                            HomeCatalogSingleHandActivity.start(MainActivity.this, PersonPre.getReadingBibleId());
                            style = 3;
                            break;
                        case 2:
                            HomeCatalogTraditionalActivity.start(MainActivity.this, PersonPre.getReadingBibleId());
                            style = 1;
                            break;
                    }
                    FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                    firebaseUtils.getBundle().putString("from", "2");
                    firebaseUtils.getBundle().putString("style", style + "");
                    firebaseUtils.doLogEvent("page_catalog");
                    break;
                }
                // Every tab except home also calls homeFragment.closeData before the switch.
                hideExchange();
                chooseTab = 0;
                selectTab();
                break;
            case R.id.tab_mine:
                if (chooseTab == 4) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                hideExchange();
                homeFragment.closeData();
                chooseTab = 4;
                selectTab();
                break;
            case R.id.tab_function://功能
                if (chooseTab == 3) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                hideExchange();
                homeFragment.closeData();
                chooseTab = 3;
                selectTab();
                break;
            case R.id.tab_voice://音频
                if (chooseTab == 1) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                hideExchange();
                homeFragment.closeData();
                chooseTab = 1;
                selectTab();
                break;
            case R.id.tab_video://视频
                onVideoClick();
                break;
            case R.id.tab_exchange:
                if (chooseTab == 5) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                // Without a signed-in user, the exchange tab only hides the exchange view and the
                // selected tab stays as it was.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    hideExchange();
                    break;
                }
                showExchangeNotice();
                homeFragment.closeData();
                chooseTab = 5;
                selectTab();
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                drawerContainer.setHomePage(true);
                drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            case R.id.search_bai:
                // Selection start can come after the end when text is selected backwards. Taking
                // min and max keeps substring valid; for example, start 7 and end 3 give
                // substring(3, 7).
                if (searchText.hasSelection()) {
                    String content = searchText.getText().toString();
                    int start = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    int end = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    PublicWebActivity.start(MainActivity.this
                            , TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), content.substring(start, end)), true);
                } else showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    // When the stored book JSON is empty, the selected word is sent to the
                    // resource manager so that a dictionary can be downloaded first.
                    if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                        showTipsText(getString(R.string.please_download_the_dictionary_first));
                        String content = searchText.getText().toString();
                        int start = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        int end = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        ResourceManageActivity.startDictionary(MainActivity.this, content.substring(start, end));
                        return;
                    }
                    try {
                        // A non-empty short name for the current dictionary means a usable
                        // dictionary is installed, so the word goes to the search screen.
                        // Otherwise it goes to the resource manager.
                        String shortName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                        String content = searchText.getText().toString();
                        int start = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        int end = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        if (!TextUtils.isEmpty(shortName))
                            DictionarySearchActivity.start(MainActivity.this, content.substring(start, end));
                        else {
                            ResourceManageActivity.startDictionary(MainActivity.this, content.substring(start, end));
                        }
                    } catch (Exception e) {
                        // Any exception from the dictionary lookup or the substring is printed,
                        // and the click ends without opening a screen.
                        e.printStackTrace();
                    }
                } else showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_type:
                Log.e(TAG, "search11==");
                SearchEngineActivity.start(MainActivity.this);
                break;
        }
    }

    /**
     * Public entry to the video tab, reached from the tab click and callable from elsewhere. It
     * follows the same guards as the other tabs.
     */
    public void onVideoClick() {
        if (chooseTab == 2) return;
        if(tabContainer.getVisibility() == View.GONE){
            return;
        }
        hideExchange();
        homeFragment.closeData();
        chooseTab = 2;
        selectTab();
    }

    /**
     * Builds the daily share popup and keeps its banner in shareBanner. Closing it tells the home
     * fragment to show the daily content again before the popup is dismissed.
     */
    private void initPop(){
        popupWindows = new MaxPopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_daily_share);
        shareBanner = view.findViewById(R.id.share_show);
        view.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.showDaily();
                popupWindows.dismiss();
            }
        });

    }

    public void changeMode(){
        if (PersonPre.isReadEasyMode()) {
            tabContainer.setVisibility(View.GONE);
            tabContainer1.setVisibility(View.GONE);
            chooseTab = 0;
            selectTab();
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            tabContainer1.setVisibility(View.VISIBLE);
        }
    }

    public void onChange(int visibility) {
        if (PersonPre.isReadEasyMode()) {
            tabContainer.setVisibility(View.GONE);
            tabContainer1.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(visibility);
            tabContainer1.setVisibility(visibility);
        }
    }
    public int getTabContainerVisibility() {
        return tabContainer.getVisibility();
    }
    private void selectTab() {
        try {
            if (chooseTab == 0) {
                drawerContainer.setHomePage(true);
                drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                if (dragLayout.getVisibility() == View.VISIBLE) {
                    closeDrawerContainer(false);
                    doCloseDragLayout();
                }
                drawerContainer.setHomePage(false);
                drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            if(chooseTab == 1){
                //语音
                new FirebaseUtils(activity).doLogEvent("page_audio");
            }
            if(chooseTab == 2){
                //视频
                new FirebaseUtils(activity).doLogEvent("page_video");
            }
            if(chooseTab == 3){
                //发现
                new FirebaseUtils(activity).doLogEvent("page_discover");
            }
            if(chooseTab == 4){
                //我
                new FirebaseUtils(activity).doLogEvent("page_me");
            }
            tabHome.setSelected(chooseTab == 0);
            tabVoice.setSelected(chooseTab == 1);
            tabVideo.setSelected(chooseTab == 2);
            tabFunction.setSelected(chooseTab == 3);
            tabMine.setSelected(chooseTab == 4);
            if (chooseTab == 0) {
                tabHomeText.setText(getString(R.string.homepage_catalog));
            } else {
                tabHomeText.setText(getString(R.string.homepage));
            }

            if(fragmentManager == null){
                fragmentManager =getSupportFragmentManager();
            }
            List<Fragment> fragmentList = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if(fragmentList != null){
                for (Fragment fragment : fragmentList) {
                    if(fragment.equals(fragments[chooseTab])){
                        transaction.show(fragment);
                    }else{
                        transaction.hide(fragment);
                    }
                }
            }

            if(fragmentList==null|| !fragmentList.contains(fragments[chooseTab])){
                transaction.add(R.id.fragment_container, fragments[chooseTab]);
            }
            transaction.commitAllowingStateLoss();

            if(FloatWindow.get("voice_tag") != null){
                if(chooseTab == 1){
                    FloatWindow.get("voice_tag").hide();
                }else {
                    FloatWindow.get("voice_tag").show();
                }
            }
        }catch (Throwable throwable){
            Log.e(TAG, "selectTab: ",throwable);
        }
    }

    public void closeDrawerContainer(boolean homePage){
        if(homePage){
            drawerContainer.setHomePage(true);
            drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
            if(PersonPre.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }else{
            drawerContainer.setHomePage(false);
            drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if(PersonPre.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public static void setCustomLeftEdgeSize(XDrawerLayout drawerLayout, float dp) {
        try {
            //找到 ViewDragHelper 并设置 Accessible 为true
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            if (leftDraggerField == null) return;
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);

            //找到 edgeSizeField 并设置 Accessible 为true
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(leftDragger);

            //设置新的边缘大小
            int max = Math.max(edgeSize, DensityUtil.dip2px(200));
            edgeSizeField.setInt(leftDragger, max);

            Field rightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");
            if (rightDraggerField == null) return;
            rightDraggerField.setAccessible(true);
            ViewDragHelper rightDragger = (ViewDragHelper) rightDraggerField.get(drawerLayout);

            //找到 edgeSizeField 并设置 Accessible 为true
            Field rightEdgeSizeField = rightDragger.getClass().getDeclaredField("mEdgeSize");
            rightEdgeSizeField.setAccessible(true);
            int rightEdgeSize = rightEdgeSizeField.getInt(rightDragger);

            //设置新的边缘大小
            int rightMax = Math.max(rightEdgeSize, DensityUtil.dip2px(200));
            rightEdgeSizeField.setInt(rightDragger, rightMax);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void setLoginStatue() {
        homeFragment.loginChange();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(123214 == requestCode){
            if (grantResults.length <1  || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PushDialog(activity).show();
            }
        }
    }
    @Override
    protected void onActivityResult(int code, int state, Intent data) {
        super.onActivityResult(code, state, data);
        if(code ==11101 || code ==10102){
            dismissProgress();
            Tencent.onActivityResultData(code, state, data, WeChatLoginTools.getInstance().getQQLoginListener());
        }else {
            if(state == 2025){
                exchangeFragment.onCommonResult(code, state, data);
                return;
            }
            homeFragment.onCommonResult(code,state,data);
            switch (code){

                case 1078:
                    //确认选择
                    try {
                        startOut(voiceDialogAdapter.getSelectData(), cacheB, cacheC, 0, 2);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                    break;
                case 1044:
                    if(state == 2001){
                        showFastLogin();
                    }
                    break;
                case 11:
                    if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                        showFloat();
                    } else {
                        showTipsId(R.string.open_allow_top_fail);
                    }
                    break;
                case REQ_GOOGLE_LOGIN:
                    try {
                        SignInCredential authResult = oneTapClient.getSignInCredentialFromIntent(data);
                        String idToken = authResult.getGoogleIdToken();
                        if(idToken != null){
                            // The ID token is a JWT: header.payload.signature
                            String[] split = idToken.split("\\.");
                            if(split.length != 3){
                                ToastUtil.showMessage(this,getString(R.string.request_wrong));
                            }else{
                                String body = split[1];
                                String doBase64 = Tools.doBase64(body);
                                String bodyTwo = new String(doBase64);
                                try {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(bodyTwo);
                                    String sub = jsonObject.optString("sub");
                                    String name = jsonObject.optString("name");
                                    String picture = jsonObject.optString("picture");
                                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                                    thirdRegisterDto.setType(4);
                                    thirdRegisterDto.setName(name);
                                    thirdRegisterDto.setId(sub);
                                    thirdRegisterDto.setIcon(picture);
                                    loginThird(thirdRegisterDto);
                                } catch (Exception e) {
                                    ToastUtil.showMessage(this,getString(R.string.request_wrong));
                                }
                            }
                        }
                    } catch (ApiException e) {
                        // Google Sign In failed, update UI appropriately
                        Log.e(TAG, "ApiException:" + e.getMessage());
                        if(e.getStatusCode() == 16){
                            DialogHelper.showConfirmDialog(activity,getString(R.string.google_more_canceled));
                        }
                    }
                    break;
                case 1034:
                    if (isDragLayoutClick) {
                        isDragLayoutClick = false;
                        try {
                            String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                            if (!PersonPre.getReadingBibleId().equals(goalId)) {
                                // 不是当前阅读版本
                                ZBCache.setGoalId(goalId);
                            } else {
                                ZBCache.setGoalId(PersonPre.getReadingBibleId());
                            }
                            String jsonList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                            List<BibleGetContentDto> list = new ArrayList<>();
                            BibleLinkEntity linkEntity = new BibleLinkEntity();
                            if (!TextUtils.isEmpty(jsonList)) {
                                Type typeToken = new TypeToken<List<CommonChooseDto>>() {
                                }.getType();
                                List<CommonChooseDto> chooseDtos = Tools.getJson2ArrayList(jsonList, typeToken);
                                for (CommonChooseDto chooseDto : chooseDtos) {
                                    BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(chooseDto);
                                    String s = Tools.doChooseDtoToResult(chooseDto);
                                    String nameAdapter = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), chooseDto.getBid() + "");
                                    linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), s, nameAdapter, chooseDto));
                                    list.add(dto);
                                }
                            }else{
                                int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                                int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                                BibleGetContentDto com = new BibleGetContentDto();
                                com.setB(bookId);
                                com.setC(chapterId);
                                ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                                Collections.sort(verseIds);
                                StringBuilder builderVerseId = new StringBuilder();
                                int type = 0;
                                for (int i = 0; i < verseIds.size(); i++) {
                                    if (i == verseIds.size() - 1) {
                                        type = 2;
                                    }
                                    if (verseIds.get(i) > 0) {
                                        if (type == 0) {
                                            if (verseIds.get(i + 1) == verseIds.get(i) + 1) {
//                                        连续
                                                builderVerseId.append(verseIds.get(i)).append("-");
                                                type = 1;
                                            } else {
                                                builderVerseId.append(verseIds.get(i)).append(",");
                                                type = 0;
                                                continue;
                                            }
                                        } else if (type == 1) {
//                                            处于连续
                                            if (verseIds.get(i + 1) == verseIds.get(i) + 1) {
                                                continue;
                                            } else {
                                                builderVerseId.append(verseIds.get(i)).append(",");
                                                type = 0;
                                            }
                                        } else {
                                            builderVerseId.append(verseIds.get(i));
                                            continue;
                                        }

                                    }

                                }
                                String string = gson.toJson(verseIds);
                                com.setV("[-1]".equals(string) ? "0" : string);
                                list.add(com);
                                String name = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookId + "");
                                if (TextUtils.isEmpty(builderVerseId.toString())) {
                                    linkEntity.setMsg(name + chapterId);
                                } else {
                                    linkEntity.setMsg(name + chapterId + ":" + builderVerseId.toString());
                                }
                            }
                            linkEntity.setDtos(list);
                            doLickClick(linkEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (state == 2007) {
                            String goalId = PersonPre.getReadingBibleId();
                            if (data != null) {
                                goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                                homeFragment.resetTop();
                            }
                            int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                            switch (homeCatalogStyle) {
                                case 0: {
                                    ZBCache.setShowFulu(true);
                                    HomeCatalogClassicActivity.start(this, goalId);
                                    break;
                                }
                                case 1: {
                                    HomeCatalogSingleHandActivity.start(this, goalId);
                                    break;
                                }
                                case 2: {
                                    HomeCatalogTraditionalActivity.start(this, goalId);
                                    break;
                                }
                                default:
                                    break;
                            }
                            return;
                        }
                    }
                    break;

                case 1080:
                    if(state == 2030){
                        searchType.setText(PersonPre.getSearchEngine());
                    }
                    break;
                default:

                    break;
                case 1030:
                case 1033:
                case 1077:
                    if (state == 2022) {
                        showFastLogin();
                    }
                    break;
                case 1015:
                case 1020:
                    if (null != data) {
                        switch (state) {
                            default:
                                break;
                            case 2012:
                            case -1:
                                chooseTab = 0;
                                selectTab();
                                break;
                            case 2007:
                                chooseTab = 0;
                                selectTab();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        judgeVoicePlay(data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1), data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1));
                                    }
                                }, 600);
                                break;

                        }
                    }
                    break;
            }





        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (homeFragment!=null && !homeFragment.isHidden()&& PersonPre.getPagingVolume()&&!PersonPre.isReadEasyMode())  {
            homeFragment.onKeyDown(keyCode,event);
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP ||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initMessage() {
        int messageVersion = PersonPre.getMessageVersion();
        UserHttpHelper.getInstace(this).getSystemNoticeV2(messageVersion, new BaseHttpCallBack<SystemNoticeV2Response>(SystemNoticeV2Response.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, SystemNoticeV2Response response) {
                ExchangeMessageDao.getInstance(MainActivity.this).deleteAllSystem();
                showGGList = new ArrayList<>();
                if (response.getData() != null) {
                    List<SystemNoticeItemV2Dto> body = response.getData().getBody();
                    for (SystemNoticeItemV2Dto itemV2Dto : body) {
                        if(itemV2Dto.getOs() == 2){
                            continue;
                        }
                        ExchangeMessageDto exchangeMessageDto = new ExchangeMessageDto();
                        exchangeMessageDto.setId(itemV2Dto.getId() + "");
                        exchangeMessageDto.setType(5);
                        exchangeMessageDto.setContent(itemV2Dto.getSummary());
                        exchangeMessageDto.setBody(itemV2Dto.getBody());
                        exchangeMessageDto.setFsum(itemV2Dto.getTitle());
                        exchangeMessageDto.setClz(itemV2Dto.getLevel());
                        exchangeMessageDto.setUid(DeviceUuidFactory.getInstance(getApplicationContext()).getDeviceUuid());
                        exchangeMessageDto.setFuname(itemV2Dto.getLinks());
                        exchangeMessageDto.setCtime(itemV2Dto.getPubTime());
                        boolean showGG;
                        int os = itemV2Dto.getOs();
                        int popup = itemV2Dto.getPopup();
                        int aosgt = itemV2Dto.getAosgt();
                        int aoslt = itemV2Dto.getAoslt();
                        int type = itemV2Dto.getType();
                        exchangeMessageDto.setOs(os);
                        exchangeMessageDto.setPopup(popup);
                        exchangeMessageDto.setAosgt(aosgt);
                        exchangeMessageDto.setAoslt(aoslt);
                        exchangeMessageDto.setMessagetype(type);
                        int versionCode = Tools.getVersionCode(activity);
                        showGG = showGG(versionCode, response.getData().getVersion(), itemV2Dto);
                        if (showGG) {
                            ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(exchangeMessageDto);
                            ExchangeMessageDao.getInstance(MainActivity.this).findData(exchangeMessageDto.getId());
                            if (showGGType(itemV2Dto)) {
                                PersonPre.saveHomeShowPopupType(itemV2Dto.getId(), "1");
                                PersonPre.savePopupNpochDay(Tools.getNoeEpochDay());
                                showGGList.add(itemV2Dto);
                            }
                        }
                    }
                    doneQuest++;
                    judgeUnRead();
                }

                if(!Tools.isButtonDubleClick()){
                    doShowGGDialog(0);
                }
            }
        });
    }

    void jumpToPage(String string) {
        JSONObject jsonObject = JSONObject.parseObject(string);
        String path = null, id = null;
        try {
            path = jsonObject.getString("path");
            id = jsonObject.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            switch (path) {
                case "notice": {
                    MessageCenterActivity.start(this, 0);
                    break;
                }
                case "links": {
                    PublicWebActivity.start(MainActivity.this, id, false);
                    break;
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        initData();
        if (intent.getBooleanExtra("open_in_data", false)) {
            chooseTab = 0;
            selectTab();
        } else if ("com.lzx.starrysky.EXTRY_NOTIFICATION_TO_MAINACTIVITY".equals(intent.getStringExtra("notification_entry"))) {
            toVoice();
        } else if (intent.getStringExtra("notification") != null && "open".equals(intent.getStringExtra("notification"))) {
            if (PersonPre.isReadEasyMode()) {
                if (PersonPre.getReadVoiceMode()) {
                    Intent intent1 = new Intent(this, VerReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);

                } else {
                    Intent intent1 = new Intent(this, HorReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);
                }
            } else {
                if (readBinder != null && readBinder.getVoiceData() != null) {
                    Intent intent1 = new Intent(this, VoiceReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);
                }
            }
        } else if (intent.getStringExtra("daily") != null && "open".equals(intent.getStringExtra("daily"))) {
            if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                try {
                    HomeShareActivity.start(MainActivity.this, false, gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class), "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("plan_open"))) {
            //3500毫秒内不再多次启动
            if (System.currentTimeMillis() - cacheTime < 3500) {
                return;
            }
            cacheTime = System.currentTimeMillis();
            String id = intent.getStringExtra("plan_open");
            if (id.equals("only")) {
                PlanCenterActivity.start(MainActivity.this);
            } else {
                PlanCenterActivity.start(MainActivity.this, id);
            }
        } else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().startsWith("open_plan")) {
            //3500毫秒内不再多次启动
            if (System.currentTimeMillis() - cacheTime < 3500) {
                return;
            }
            cacheTime = System.currentTimeMillis();
            String id = intent.getAction().replace("open_plan", "");
            if (id.equals("only")) {
                PlanCenterActivity.start(MainActivity.this);
            } else {
                PlanCenterActivity.start(MainActivity.this, id);
            }
        }

    }

    private void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (intent != null) {
            MobPush.setClickNotificationToLaunchMainActivity(false);
        }

        if (uri != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(" scheme:").append(uri.getScheme()).append("\n");
            sb.append(" host:").append(uri.getHost()).append("\n");
            sb.append(" port:").append(uri.getPort()).append("\n");
            sb.append(" query:").append(uri.getQuery()).append("\n");
        }

        JSONArray jsonResult = MobPushUtils.parseSchemePluginPushIntent(getIntent());
        setIntent(new Intent());
        for (int i = 0; i < jsonResult.length(); i++) {
            try {
                String path = (String) jsonResult.getJSONObject(i).get("path");
                if (path != null) {
                    jumpToPage(jsonResult.getJSONObject(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    //主要是监听响应监听
    private void dealPushResponse() {
        String currentProcessName = UIUtils.getProcessName(this);
        if (getPackageName().equals(currentProcessName)) {
            pushReceiver = new MobPushReceiver() {//监听响应
                @Override
                public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {//自定义消息的监听
                    System.out.println("onCustomMessageReceive:" + mobPushCustomMessage.toString());

                }

                @Override
                public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {//通知消息的监听
                    System.out.println("MobPush onNotifyMessageReceive:" + mobPushNotifyMessage.toString());

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "Message Receive:" + mobPushNotifyMessage.toString();
                }

                @Override
                public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {//通知被点击时的监听
                    System.out.println("MobPush onNotifyMessageOpenedReceive:" + mobPushNotifyMessage.toString());

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mobPushNotifyMessage.getExtrasMap().get("pushData");
                    System.out.println("wu==" + mobPushNotifyMessage.getExtrasMap());

                    //自定义业务逻辑处理
                    handler.sendMessage(msg);
                }

                @Override
                public void onTagsCallback(Context context, String[] strings, int i, int i1) {//标签相关操作的回调
                    System.out.println("onTagsCallback:" + i + "  " + i1);
                }

                @Override
                public void onAliasCallback(Context context, String theBack, int i, int i1) {//别名相关操作的回调
                    System.out.println("onAliasCallback:" + theBack + "  " + i + "  " + i1);
                }
            };
            MobPush.addPushReceiver(pushReceiver);


            handler = new Handler(new Handler.Callback() { //接收到通知信息，并且通知信息被打开时，消息处理
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        System.out.println("Callback Data:" + msg.obj);
                        jumpToPage(msg.obj.toString());
                    }
                    return false;
                }
            });

        }
    }

    private void toVoice() {
        if (PersonPre.isReadEasyMode()) {
            if (PersonPre.getReadVoiceMode()) {
                Intent intent = new Intent(this, VerReadActivity.class);
                intent.putExtra("read_activity", "1233");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, HorReadActivity.class);
                intent.putExtra("read_activity", "1233");
                startActivity(intent);
            }
        } else {
            if (readBinder == null || readBinder.getVoiceData() == null) {
                return;
            }
            Intent intent = new Intent(this, VoiceReadActivity.class);
            intent.putExtra("read_activity", "1233");
            startActivity(intent);
        }
        enterPendingLeftAnim();
    }

    @Override
    public long getLevel() {
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            return Math.max(PersonPre.getReadTime(),
                    PersonalPre.getReadTime() + PersonalPre.getReadAllTime()) / 10000;
        } else {
            return PersonPre.getReadTime() / 10000;
        }
    }

    private void judgeUnRead() {
        if (doneQuest == 5) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                unReadNum = ExchangeMessageDao.getInstance(this).getAllUnReadNum(PersonPre.getUserID()).getUnRead();
            } else {
                unReadNum = 0;
            }
            doneQuest = 0;
            mineFragment.initUnRead();
            if (unReadNum > 0) {
                noticeShow.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
        if (unReadNum > 0) {
            noticeShow.setVisibility(View.VISIBLE);
        } else {
            noticeShow.setVisibility(View.GONE);
        }
    }


    private void doShowGGDialog(int doCount) {
        if (showGGList == null || showGGList.isEmpty() || doCount >= showGGList.size()) {
            return;
        }
        SystemNoticeItemV2Dto gg = showGGList.get(doCount);
        long time = System.currentTimeMillis();
        long endTime = gg.getEndtime() == null ? 0L : gg.getEndtime();
        if (endTime == 0 || endTime > time) {
            String poster = gg.getPoster();
            if (TextUtils.isEmpty(poster)) {
                DialogHelper.showTitleDialog(activity, gg.getTitle(),
                        gg.getSummary(), getString(R.string.check_detail),
                        getString(R.string.i_know_that), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (gg.getType() == 0) {
                                    GGWebActivity.start(MainActivity.this, gg.getBody(), gg.getTitle());
                                } else if (gg.getType() == 1) {
                                    PublicWebActivity.start(MainActivity.this, gg.getLinks(), false);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(gg.getLinks()));
                                    startActivity(intent);
                                }
                                doShowGGDialog(doCount + 1);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doShowGGDialog(doCount + 1);
                            }
                        }, false);
            } else {
                layout_poster.setVisibility(View.VISIBLE);
                GlideHelper.showImg(activity, poster, img_poster);
            }
        }
    }

    private boolean showGGType(SystemNoticeItemV2Dto item) {
        switch (item.getPopup()) {
            case 1:
                return PersonPre.isHomeShowPopupType(item.getId()).equals("");
            case 2: {
                if (Tools.getNoeEpochDay() > PersonPre.getPopupNpochDay()) {
                    return true;
                }
                break;
            }
            case 3:
                return true;
        }
        return false;
    }

    private boolean showGG(int epochDay, int noticeType, SystemNoticeItemV2Dto item) {
        if (noticeType == 0) {
            return false;
        }
        //等级判断
        long level;
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            level = Math.max(PersonPre.getReadTime(),
                    PersonalPre.getReadTime() + PersonalPre.getReadAllTime()) / 10000;
        } else {
            level = PersonPre.getReadTime() / 10000;
        }
        if (item.getLevel() != 0 && item.getLevel() > level) {
            return false;
        }
        if (item.getOs() > 1) {
            return false;
        }
        if (item.getAosgt() != 0 && epochDay <= item.getAosgt()) {
            return false;
        }
        if (item.getAoslt() != 0 && epochDay >= item.getAoslt()) {
            return false;
        }
        return true;
    }

    private void getIdeaNoWord() {
        try {
            /*存储idea的不进行pr的关键字列表*/
            UserHttpHelper.getInstace(this).findAudits(PersonPre.getAuditVersion(),
                    new BaseHttpCallBack<IdeaAuditResponse>(IdeaAuditResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, IdeaAuditResponse response) {
                            if (response.getData() != null && !response.getData().getItem().isEmpty()) {
                                PersonPre.saveAuditVersion(response.getData().getVersion());
                                PersonPre.saveAuditList(new HashSet<>(response.getData().getItem()));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
        } catch (Throwable throwable) {
            Log.e(TAG, "getIdeaNoWord: ", throwable);
        }
    }

    public void getAllMessageDetail() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyApp.isFs()) {
                        initMessage();
                        MyApp.setIsFs(false);
                    }

                }
            }, 1000);

            getCarouselItems();
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                return;
            }
            UserHttpHelper.getInstace(this).checktoken(PersonPre.getUserID(), PersonPre.getUserToken(),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse response) {
                            super.onResultSuccess(tag, response);
                            if (response.getData() == 1) {
                                getFollowIds();
                                getExchange();
                                getCommentNotice();
                                getInviteMessage();
                                getSystemMessage();
                            } else {
                                highLightDao.clearHigh(PersonPre.getUserID());
                                highLightDao.clearLabel(PersonPre.getUserID());
                                highLightDao.clearNote(PersonPre.getUserID());
                                PersonPre.saveUserId("");
                                PersonPre.saveUserToken("");
                                PersonPre.saveUserInfo("");
                                EventBus.getDefault().post(new MessageEvent("log_out"));
                            }
                        }

                        @Override
                        public void onResultFail(Object tag, CommonResponse response) {
                            super.onResultFail(tag, response);
                            if (response.getData() == 1) {
                                getFollowIds();
                                getExchange();
                                getCommentNotice();
                                getInviteMessage();
                                getSystemMessage();
                            } else {
                                highLightDao.clearHigh(PersonPre.getUserID());
                                highLightDao.clearLabel(PersonPre.getUserID());
                                highLightDao.clearNote(PersonPre.getUserID());
                                PersonPre.saveUserId("");
                                PersonPre.saveUserToken("");
                                PersonPre.saveUserInfo("");
                                EventBus.getDefault().post(new MessageEvent("log_out"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.e(TAG, "logoutV2: ");
                        }
                    });
        } catch (Throwable throwable) {
            Log.e(TAG, "getAllMessageDetail: ", throwable);
        }

    }

    private void getCarouselItems() {
        HttpConnect httpConnect = new HttpConnect(this, false);
        httpConnect.doCall(new UserRequestHelper().getCarouselItems(), new HttpCallBackList<CarouselItemsDto>(CarouselItemsDto.class) {
            @Override
            public void onResponse(String tag, List<CarouselItemsDto> data) {
                functionFragment.upCarouseData(data);
            }
        });
    }

    private void getFollowIds() {
        UserHttpHelper.getInstace(this).getFollowList(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonStringArryResponse response) {
                        PersonalPre.saveFollowList(new HashSet<>(response.getData()));
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonStringArryResponse response) {

                    }
                });
    }


    private void getExchange() {
        UserHttpHelper.getInstace(this).findExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, ExchangeMessageResponse response) {
                        long maxIdx = 0;
                        for (ExchangeMessageDto dto : response.getData()) {
                            dto.setType(0);
                            ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(dto);
                            if (dto.getIdx() > maxIdx) {
                                maxIdx = dto.getIdx();
                            }
                        }
                        deleteExchange(maxIdx, response.getData().size() >= 50);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, ExchangeMessageResponse response) {

                    }
                });
    }

    private void deleteExchange(long maxIdx, boolean isGet) {
        if (!isGet) {
            doneQuest = doneQuest + 1;
            judgeUnRead();
        }
        UserHttpHelper.getInstace(this).deleteExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), maxIdx,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        if (isGet) {
                            getExchange();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse response) {

                    }
                });

    }

    private void getCommentNotice() {
        UserHttpHelper.getInstace(this).findCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, ExchangeMessageResponse response) {
                        long maxIdx = 0;
                        for (ExchangeMessageDto dto : response.getData()) {
                            dto.setType(1);
                            ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(dto);
                            if (dto.getIdx() > maxIdx) {
                                maxIdx = dto.getIdx();
                            }
                        }
                        deleteCommentNotice(maxIdx, response.getData().size() >= 50);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, ExchangeMessageResponse response) {

                    }
                });
    }

    /**
     * With needGet false, the request is counted in doneQuest and judgeUnRead runs at once, before
     * the delete is even sent, whatever its outcome. With needGet true, nothing is counted here;
     * getCommentNotice runs only after the server reports success. Errors and failures are ignored
     * in both cases.
     */
    private void deleteCommentNotice(long id,boolean needGet)
    {
        if(!needGet)
        {
            doneQuest++;
            judgeUnRead();
        }
        UserHttpHelper.getInstace(this).deleteCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(), id, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this)
        {
            @Override
            public void onStarted()
            {
                // Turns off the progress indicator for this background request before the base
                // callback starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse dto)
            {
                if (needGet)
                {
                    getCommentNotice();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onResultFail(Object tag, CommonResponse dto)
            {
            }
        });
    }

    /**
     * Each returned notice is tagged type 2 before it is saved, which keeps invite notices apart
     * from the type 3 system notices in the same DAO. Only a successful response raises doneQuest;
     * an error or failure leaves the count where it was.
     */
    private void getInviteMessage()
    {
        UserHttpHelper.getInstace(this).findAuthenticationNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this)
        {
            @Override
            public void onStarted()
            {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse dto)
            {
                for (ExchangeMessageDto item : dto.getData())
                {
                    // saveOrUpdate lets a notice fetched again replace its stored copy instead of
                    // adding a duplicate.
                    item.setType(2);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(item);
                }
                doneQuest++;
                judgeUnRead();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse dto)
            {

            }
        });
    }

    /**
     * Mirrors getInviteMessage but stores items as type 3; it likewise counts toward doneQuest
     * only on success.
     */
    private void getSystemMessage()
    {
        UserHttpHelper.getInstace(this).findImportNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this)
        {
            @Override
            public void onStarted()
            {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse dto)
            {
                for (ExchangeMessageDto item : dto.getData())
                {
                    item.setType(3);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(item);
                }
                doneQuest++;
                judgeUnRead();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse dto)
            {
            }
        });
    }

    /**
     * Teardown order: dismiss any shared dialog, stop EventBus delivery, then unbind each service
     * only if it was bound, because unbindService is only valid for a connection that was
     * bound.
     */
    @Override
    protected void onDestroy()
    {
        DialogHelper.dismiss();
        EventBus.getDefault().unregister(this);
        if (pushReceiver != null)
            MobPush.removePushReceiver(pushReceiver);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && networkCallbackimp != null) {
            try {
                cm.unregisterNetworkCallback(networkCallbackimp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(isEasyBound)
            unbindService(connection);
        if(isReadBound && readBinder==null)
            unbindService(voiceConnection);
        if(readBinder!=null)
        {
            // The read binder is told to unWidget before the connection is dropped, and the
            // floating window is destroyed only when a read binder existed.
            readBinder.unWidget();
            unbindService(voiceConnection);
            // The destroy is wrapped so that an exception from the float library cannot stop
            // super.onDestroy from running.
            try
            {
                FloatWindow.destroy("voice_tag");
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds the floating voice button only when the overlay permission check passes, the read
     * service is bound and no window tagged "voice_tag" exists yet, so repeated calls never stack
     * windows. Afterwards the first-start flag is cleared.
     */
    public void showFloat()
    {
        if (!PermissionUtil.hasPermissionOnActivityResult(this))
        {
            return;
        }
        if (readBinder == null)
        {
            return;
        }
        if (FloatWindow.get("voice_tag") == null)
        {
            View voiceView = LayoutInflater.from(this).inflate(R.layout.float_voice, null);
            if (readBinder != null && readBinder.getVoiceData() != null)
            {
                GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), voiceView.findViewById(R.id.float_voice_icon));
            }
            if(PersonPre.getDark())
            {
                voiceView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
            }
            voiceView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Inside the two web function screens, a click is posted as a "voice_log_open"
                    // event instead of opening a screen. Elsewhere VoiceLongActivity gets the
                    // button's Y and whether it sits in the left half; for example, X 300 on a
                    // 1080px-wide screen gives 300 < 540, so true.
                    if (AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity || AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity)
                    {
                        EventBus.getDefault().post(new MessageEvent("voice_log_open"));
                    } else
                    {
                        VoiceLongActivity.start(MainActivity.this,FloatWindow.get("voice_tag").getY(),(FloatWindow.get("voice_tag").getX()<DensityUtil.getScreenWidth()/2));
                    }
                }
            });
            ((AnimationDrawable) ((ImageView) voiceView.findViewById(R.id.play_statue)).getDrawable()).start();
            // Indicator choice: if the player is playing, or the binder reports voice state 2, the
            // animated play_statue shows; any other state shows stop_statue.
            if (StarrySky.with().isPlaying())
            {
                if (readBinder != null && readBinder.getVoiceData() != null)
                {
                    GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), voiceView.findViewById(R.id.float_voice_icon));
                }
                if(PersonPre.getDark())
                {
                    voiceView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                }
                voiceView.findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                voiceView.findViewById(R.id.stop_statue).setVisibility(View.GONE);
            } else if (readBinder.getVoiceState() == 2)
            {
                voiceView.findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                voiceView.findViewById(R.id.stop_statue).setVisibility(View.GONE);
            } else
            {
                voiceView.findViewById(R.id.play_statue).setVisibility(View.GONE);
                voiceView.findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
            }
            // Starting position example: with w 1080 at density 3 in portrait, X = 1080 - 132 =
            // 948; with h 1920, Y = 1920 - 285 = 1635. desktop display is enabled, and the voice
            // and search screens are passed to setFilter with a false flag.
            FloatWindow.with(getApplicationContext()).setView(voiceView).setWidth(DensityUtil.dip2px(44)).setHeight(DensityUtil.dip2px(44)).setDesktopShow(true).setTag("voice_tag")
            .setX(w - DensityUtil.dip2px(isLand?14:44)).setY(h - DensityUtil.dip2px(isLand?125:95))
            .setFilter(false, VoiceReadActivity.class, VoiceLongActivity.class, VoiceReadSetActivity.class, VoiceSearchActivity.class, VoiceManagerActivity.class, VoiceDetailActivity.class, VoiceDetailIntroActivity.class,VoiceRecordActivity.class, VoiceSearchResultActivity.class,SearchActivity.class)
            .setPermissionListener(new PermissionListener()
            {
                @Override
                public void onSuccess()
                {

                }

                @Override
                public void onFail()
                {

                }
            }).setViewStateListener(new ViewStateListener()
            {
                @Override
                public void onPositionUpdate(int x, int y)
                {

                }

                @Override
                public void onShow()
                {
                    // If the button appears while the service holds no voice data, it is removed
                    // at once so an empty player icon does not stay on screen.
                    if (readBinder != null && readBinder.getVoiceData() == null)
                    {
                        if (FloatWindow.get("voice_tag") != null)
                            FloatWindow.destroy("voice_tag");
                    }
                }

                @Override
                public void onHide()
                {

                }

                @Override
                public void onDismiss()
                {

                }

                @Override
                public void onMoveAnimStart()
                {

                }

                @Override
                public void onMoveAnimEnd()
                {
                    // After a drag settles, Y is clamped to at least 20px and at most screen
                    // height minus 60dp; for example, on a 2340px screen at density 3 the upper
                    // limit is 2340 - 180 = 2160.
                    if(FloatWindow.get("voice_tag").getY()<20)
                    {
                        FloatWindow.get("voice_tag").updateY(20);
                    }
                    else if(FloatWindow.get("voice_tag").getY()>DensityUtil.getScreenHeight()-DensityUtil.dip2px(60))
                    {
                        FloatWindow.get("voice_tag").updateY(DensityUtil.getScreenHeight()-DensityUtil.dip2px(60));
                    }
                }

                @Override
                public void onBackToDesktop()
                {

                }
            }).build();
            setFirstStart(false);
        }
    }

    /**
     * true closes the drawer and hides the tab bar; false shows the tabs again, clears the
     * drawer's home-page flag and sets its lock mode to 1.
     */
    public void goneLayout(boolean goneLayout)
    {
        if (goneLayout)
        {
            drawerContainerClose();
            {
                tabContainer.setVisibility(View.GONE);
            }
        } else
        {
            tabContainer.setVisibility(View.VISIBLE);
            drawerContainer.setHomePage(false);
            drawerContainer.setDrawerLockMode(1);
        }
    }


    /**
     * The dialog is built once and then reused. On the first call it looks for the APK named from
     * version, for example version "5.2" gives root path + "/bibleVipUpdate5.2.apk".
     * showInstallDialog must assign alertDialog before the show that follows. If the file is
     * missing, the call only logs and alertDialog stays null, so the next call checks the disk
     * again.
     */
    public void showWdInstallDialog()
    {
        if(alertDialog==null)
        {
            Log.d("wu","alertDialog == null");
            File file=new File(MyApp.getRootPath()+"/bibleVipUpdate"+version+".apk");
            if(file.exists())
            {
                Log.d("wu","file.exists() == true");
                showInstallDialog(file);
                alertDialog.show();
            }
            else
            {
                Log.d("wu","file.exists() == false + "+file.getPath());
            }
        }
        else
        {
            alertDialog.show();
        }
    }

    /**
     * Repaints the body layout with the user's reading background colour. The view sizes its
     * background to its own bounds when it draws, so the 20,20,20,20 rectangle, which has no area,
     * does not limit the fill.
     */
    public void changDialogBackgroundColor()
    {
        Drawable drawable=new ColorDrawable(PersonPre.getBibleBackColor());
        Rect rect=new Rect(20,20,20,20);
        drawable.setBounds(rect);
        layout_body_bg.setBackground(drawable);
    }

    /**
     * Asks for the unread feed count under the user ID, or under the device UUID when no user is
     * logged in, so anonymous users still get a count. The badge shows only when the count is
     * above zero, so a count of 0 hides it. Errors and failures leave the badge unchanged.
     */
    private void getUnReadFeed()
    {
        try {
            UserHttpHelper.getInstace(this).feedUnRead(!TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted () {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse dto) {
                    if (dto.getData()>0)
                    {
                        kefu_show.setVisibility(View.VISIBLE);
                    } else {
                        kefu_show.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onResultFail(Object tag, CommonResponse dto) {

                }
            });
        }
        catch (Throwable e)
        {
            Log.e(TAG, "getUnReadFeed: ",e);
        }
    }

    /**
     * When isChange is true the chapter passes through as is, even 0. Otherwise 0 becomes 1 and
     * any other value is kept. For example (false, 0) gives 1, (false, 5) gives 5 and (true, 0)
     * gives 0.
     */
    private int getCorrectChapter(boolean isChange,int chapter)
    {
        int result = 1;
        if(isChange)
            result = chapter;
        else
        {
            if(chapter==0)
                result = 1;
            else
                result = chapter;
        }
        return result;
    }

    /**
     * On connect: store the binder, run toVoice if bridgeType was set to 3 beforehand, attach the
     * read listener, call initStartRead, then rebuild the floating button. Below Android M it
     * returns before any float work.
     */
    private class VoiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            readBinder = (VoiceReadService.MyBinder) iBinder;
            // bridgeType must be set before the bind completes for the pending voice launch to
            // take effect; it is not reset here, so a later reconnect with it still at 3 launches
            // again.
            if(bridgeType==3)
            {
                toVoice();
            }
            readBinder.setVoiceReadListener(new VoiceReadListener()
            {
                @Override
                public void onReadStart() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onCutTime(long time) {

                }

                @Override
                public void onReadTime(int time) {

                }

                @Override
                public void onPageChange() {
                }

                @Override
                public void onReadComplete() {
                }

                // This callback may arrive off the main thread: the icon reload is done directly,
                // while all visibility changes go through runOnUiThread. Everything is inside a
                // try so that a missing view or missing voice data only prints a stack trace.
                @Override
                public void onReadStateChange(int code) {
                    try
                    {
                        if(FloatWindow.get("voice_tag")!=null&&FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext()!=null)
                        {
                            GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                        }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The window may have been destroyed between posting and running,
                                // so the runnable checks again before touching its views.
                                if(FloatWindow.get("voice_tag")==null)
                                    return;
                                // A playing player, or code 2, shows the animated play indicator;
                                // code 0 and every other code show the stop indicator.
                                if (StarrySky.with().isPlaying())
                                {
                                    if (readBinder != null && readBinder.getVoiceData() != null)
                                    {
                                        GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                                    }
                                    if(PersonPre.getDark())
                                    {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                                    }
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);

                                }
                                else if (code == 2)
                                {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                }
                                else if (code == 0)
                                {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }catch (Exception e){e.printStackTrace();}
                }
            });
            initStartRead();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return;
            }
            // Any existing button is destroyed first so it is recreated with the current voice
            // data and theme. The exception guard lets the rebuild go on if the destroy throws.
            try
            {
                FloatWindow.destroy("voice_tag");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // The button is rebuilt only when there is voice data, the overlay permission is
            // granted and no window with the tag exists after the destroy.
            if (readBinder.getVoiceData() != null)
            {
                if (!PermissionUtil.hasPermissionOnActivityResult(MainActivity.this))
                {
                    return;
                }
                if(FloatWindow.get("voice_tag")!=null)
                    return;
                View voiceView = LayoutInflater.from(MainActivity.this).inflate(R.layout.float_voice, null);
                GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), voiceView.findViewById(R.id.float_voice_icon));
                ((AnimationDrawable) ((ImageView) voiceView.findViewById(R.id.play_statue)).getDrawable()).start();
                if(PersonPre.getDark())
                {
                    voiceView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                }
                voiceView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity || AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity)
                        {
                            Log.e(TAG, "onClick: 1");
                            EventBus.getDefault().post(new MessageEvent("voice_log_open"));
                        } else
                        {
                            VoiceLongActivity.start(MainActivity.this,FloatWindow.get("voice_tag").getY(),(FloatWindow.get("voice_tag").getX()<DensityUtil.getScreenWidth()/2));
                        }
                    }
                });
                // Same size, position offsets, desktop display and setFilter arguments as in
                // showFloat, so both paths produce matching buttons.
                FloatWindow.with(getApplicationContext()).setView(voiceView).setWidth(DensityUtil.dip2px(44)).setHeight(DensityUtil.dip2px(44)).setDesktopShow(true).setTag("voice_tag")
                .setX(w - DensityUtil.dip2px(isLand?14:44)).setY(h - DensityUtil.dip2px(isLand?125:95))
                .setFilter(false, VoiceReadActivity.class, VoiceLongActivity.class, VoiceReadSetActivity.class, VoiceSearchActivity.class, VoiceManagerActivity.class, VoiceDetailActivity.class, VoiceDetailIntroActivity.class, VoiceRecordActivity.class,VoiceSearchResultActivity.class,SearchActivity.class)
                .setPermissionListener(new PermissionListener()
                {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail()
                    {
                        // If the library reports that the permission request failed, the
                        // half-created window is removed.
                        FloatWindow.destroy("voice_tag");
                    }
                })
                .setViewStateListener(new ViewStateListener()
                {
                    @Override
                    public void onPositionUpdate(int x, int y)
                    {

                    }

                    @Override
                    public void onShow()
                    {

                    }

                    @Override
                    public void onHide()
                    {

                    }

                    @Override
                    public void onDismiss()
                    {

                    }

                    @Override
                    public void onMoveAnimStart()
                    {

                    }

                    @Override
                    public void onMoveAnimEnd()
                    {
                        // Same drag clamp as in showFloat: Y is kept between 20px and screen
                        // height minus 60dp.
                        if(FloatWindow.get("voice_tag").getY()<20)
                        {
                            FloatWindow.get("voice_tag").updateY(20);
                        }
                        else if(FloatWindow.get("voice_tag").getY()>DensityUtil.getScreenHeight()-DensityUtil.dip2px(60))
                        {
                            FloatWindow.get("voice_tag").updateY(DensityUtil.getScreenHeight()-DensityUtil.dip2px(60));
                        }
                    }

                    @Override
                    public void onBackToDesktop() {

                    }
                }).build();
                // This path shows the window explicitly right after building it; showFloat only
                // builds it.
                FloatWindow.get("voice_tag").show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    }


    /**
     * Cleared by showFloat once a button has been built; set by callers through setFirstStart.
     */
    public boolean isFirstStart()
    {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart)
    {
        isFirstStart = firstStart;
    }

    /**
     * May return null until the read service has connected; callers must check.
     */
    public VoiceReadService.MyBinder getReadBinder()
    {
        return readBinder;
    }

    public boolean isInPictureMode()
    {
        return isInPictureMode;
    }

    public Map<String, VoiceListItemDto> getDataMap() {
        return dataMap;
    }

    /**
     * May return null until VoiceService has connected.
     */
    public VoiceService.MyBinder getMyBinder()
    {
        return myBinder;
    }

    /**
     * Stays -1 until a caller sets it; a value of 3 makes the read-service connection call
     * toVoice.
     */
    public int getBridgeType() {
        return bridgeType;
    }

    public void setBridgeType(int bridgeType) {
        this.bridgeType = bridgeType;
    }

    public AppVersionDto getUpdateVersionData() {
        return updateVersionData;
    }

    public PayDto getPayDto()
    {
        return payDto;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }

    public boolean isShowUpdate() {
        return isShowUpdate;
    }
    public int getUnReadNum() {
        return unReadNum;
    }

}
