/*
 * Responds to app-wide EventBus messages on the main thread and routes them to the tab fragments,
 * the two voice service binders, the floating player window and the post-login data sync. It also
 * builds a sign-in dialog that offers WeChat, QQ, phone, email, account and Google One Tap login;
 * each third-party profile is packed into a ThirdRegisterDto and handed to loginThird. The
 * binders, the voice data maps and the isSys flag are shared between the event cases. initOutLogin
 * must run before the dialog's buttons are used, and googleSignInClient must run before
 * getGoogleIntent.
 */
package com.calmenia.biblevip;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.login.LoginActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DownEventDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.WxDataDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {
    /**
     * Used as the tag for Log.e and LogUtils output in the Google and WeChat login callbacks.
     */
    private String TAG;

    /**
     * Shown or hidden by the "feed_in_read" event, depending on the count carried in its payload.
     */
    @ViewInject(R.id.kefu_show)
    ImageView kefu_show;
    @ViewInject(R.id.person_icon)
    ImageView personIcon;
    @ViewInject(R.id.exchange_icon)
    ImageView exchangeIcon;
    /**
     * Hidden on "log_out"; nothing in this class makes it visible again.
     */
    @ViewInject(R.id.tab_exchange)
    LinearLayout tabExchange;

    //首页
    @ViewInject(R.id.home_icon)
    ImageView homeIcon;
    //职能
    @ViewInject(R.id.function_icon)
    ImageView functionIcon;
    //读经
    @ViewInject(R.id.voice_icon)
    ImageView voiceIcon;
    //视频课
    @ViewInject(R.id.video_icon)
    ImageView videoIcon;

    /**
     * The event handler calls these fragments directly in the "login", "log_out", "clear"/"color"
     * and "plan_to_stop" cases, so they must be created before those events arrive.
     */
    private HomeFragment homeFragment;
    private FunctionFragment functionFragment;
    private ExchangeFragment exchangeFragment;
    private VoicePlayFragment voicePlayFragment;


    /**
     * Both backgrounds switch between hide_dark and hide_light whenever a "clear" or "color" event
     * arrives.
     */
    @ViewInject(R.id.hide_left)
    View hideLeft;
    @ViewInject(R.id.hide_right)
    View hideRight;
    /**
     * Parses the JSON payload of "we_chat_login" and the profile JSON in getUserData, so it must
     * be set before either runs.
     */
    private Gson gson;

    /**
     * Built by initOutLogin but not shown there; every login button dismisses it before or after
     * starting its flow.
     */
    private AlertDialog outDialog;

    /**
     * Both binders stay null until their services are bound; most event cases check for null
     * before using them.
     */
    private VoiceService.MyBinder myBinder;

    private VoiceReadService.MyBinder readBinder;

    /**
     * Tab index read by selectTab; "card_read" resets it to 0 before reselecting.
     */
    private int chooseTab = 0;

    /**
     * Voice items held in memory; when it is non-empty, "main_need_read" plays straight away
     * without touching the cache file or the network.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();

    /**
     * Used as the Context for WeChatLoginTools, LoginActivity intents and DialogHelper inside the
     * anonymous listeners, so it must be assigned before the dialog is used.
     */
    private MainActivity activity;

    /**
     * Filled by initVoiceDataMap from the cached JSON file; an empty result stops a
     * "main_need_read" request.
     */
    private Map<String, VoiceListItemDto> cacheDataMap;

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
                myBinder.changToStop();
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
        Intent intentI = new Intent(this, PlanWordWidget.class);
        intentI.setAction("plan_widget_update");
        sendBroadcast(intentI);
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
     * Package-private guard for the two-second login sync window described in the "login" case.
     */
    boolean isSys;
    /**
     * These views are assigned only by initOutLogin and stay null until it runs.
     */
    private LinearLayout google_login;
    private View no_google_gap;
    private TextView weChatLogin;
    private TextView qqLogin;
    private TextView phoneLogin;
    private TextView emailLogin;
    private TextView accountLogin;

    //google登录
    private SignInClient oneTapClient;
    /**
     * Built once by googleSignInClient and reused for every One Tap attempt.
     */
    private BeginSignInRequest googleSignInRequest;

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

}
