/*
 * Presents the sign-in entry screen: account, phone and email login open LoginActivity, sign-up
 * opens SignUpActivity, and WeChat, QQ and Google One Tap log in through third-party providers.
 * Each third-party route fills a ThirdRegisterDto and hands it to loginThird, which posts it to
 * the server. On code 200, getUserInfo exchanges the returned userId and token for a profile,
 * saves it through PersonPre, posts a "login" MessageEvent and finishes. On code 203, the DTO goes
 * as JSON to AccountBindingActivity. WeChat and QQ are gated by the agree flag, and other code can
 * set the static flagToCloseActivity to close this screen on its next resume.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pre_login)
public class PreLoginActivity extends BaseBibleActivity {
    /**
     * Static so it can be set while another screen is in front; onResume reads and resets it, and
     * onCreate clears it so a value left from an earlier instance cannot close a fresh screen.
     */
    public static boolean flagToCloseActivity = false;
    @ViewInject(R.id.radio_button)
    ImageView agreeRadioButton;
    @ViewInject(R.id.wechat_login)
    LinearLayout weChatLogin;
    @ViewInject(R.id.qq_login)
    TextView qqLogin;
    @ViewInject(R.id.back_img)
    ImageView back_img;
    @ViewInject(R.id.google_login)
    LinearLayout google_login;
    @ViewInject(R.id.test)
    TextView test;
    @ViewInject(R.id.login_icon)
    ImageView login_icon;

    /**
     * Starts true, so WeChat and QQ go straight to login until the user toggles the agree control
     * off.
     */
    boolean agree = true;
    /**
     * Read only by the protocol dialog's confirm button; it is set just before the dialog is shown
     * so that confirming resumes the route the user actually tapped.
     */
    boolean isWechatLogin = true;
    private AlertDialog alertDialog;
    private Context curContext;
    static PreLoginActivity loginActivity;
    /**
     * Request code given to startIntentSenderForResult for the One Tap UI and matched again in
     * onActivityResult.
     */
    private static final int SIGN_LOGIN = 901;
    private SignInClient oneTapClient;
    private BeginSignInRequest googleSignInRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by each new instance, so the static reference points at the most recently
        // created screen.
        loginActivity = this;
        flagToCloseActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a close request made while another activity was on top takes
        // effect as soon as the user returns here.
        if (flagToCloseActivity) {
            flagToCloseActivity = false;
            finish();
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Called during setup, ahead of any QQ login started from this screen.
        Tencent.setIsPermissionGranted(true);
        curContext = this;
        back_img.setImageResource(R.mipmap.zn_bg);

        // The protocol dialog is built once and reused. Its confirm button sets agree and
        // continues the pending login, so the user does not need to tap the login button a second
        // time.
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_agree_protocol, null);
        alertDialog.setView(view);
        view.findViewById(R.id.agree_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree = true;
                agreeRadioButton.setImageResource(R.mipmap.protocol_select);
                alertDialog.dismiss();
                // Same branching as the WeChat and QQ buttons in onClick: the WeChat route checks
                // the network first, and the QQ route goes straight to loginQQ.
                if (isWechatLogin) {
                    if (Tools.isNetworkAvailable(curContext)) {
                        loginWechat();
                    } else {
                        showTipsId(R.string.no_signal);
                    }
                } else {
                    loginQQ();
                }
            }
        });
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page URL is appBaseHost plus a language code, e.g. an ISO code of "en" gives
                // appBaseHost + "/common/Agreement_en.html".
                PublicWebActivity.start(curContext, AppConstants.appBaseHost +
                        "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                // Logs the same analytics event, with from set to "2", as the service_protocol
                // button in onClick.
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_privacy_service");
            }
        });
        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebActivity.start(curContext, AppConstants.appBaseHost +
                        "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_privacy_policy");
            }
        });
        // When Play services are unavailable, the Google button is hidden and oneTapClient is
        // never created, so getGoogleIntent cannot be reached from the UI.
        if (JudgeUtils.isGooglePlayServicesAvailable(this)) {
            googleSignInClient();
        } else {
            google_login.setVisibility(View.GONE);
        }
    }

    /**
     * xUtils binds every listed view id to this single handler, and the branches below dispatch on
     * the clicked view's id.
     */
    @Event({R.id.activity_back, R.id.account_login, R.id.phone_login, R.id.email_login, R.id.sign_up,
            R.id.wechat_login, R.id.qq_login, R.id.agree, R.id.service_protocol, R.id.privacy_policy,
        R.id.google_login,})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.agree) {
            // Flips the flag and its icon together so the image always matches the state; only the
            // WeChat and QQ branches consult this flag.
            if (agree) {
                agreeRadioButton.setImageResource(R.mipmap.protocol_unselect);
                agree = false;
            } else {
                agreeRadioButton.setImageResource(R.mipmap.protocol_select);
                agree = true;
            }
        } else if (id == R.id.service_protocol) {
            PublicWebActivity.start(this, AppConstants.appBaseHost +
                    "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "2");
            firebaseUtils.doLogEvent("page_privacy_service");
        } else if (id == R.id.privacy_policy) {
            Log.e("com.biblevip.tag", "onClick: " + (AppConstants.appBaseHost + "/" + "common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html"));
            PublicWebActivity.start(this, AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "2");
            firebaseUtils.doLogEvent("page_privacy_policy");
        } else if (id == R.id.account_login) {
            // The three login buttons open the same LoginActivity, differing only in the "type"
            // extra (0, 1 or 2), and all use request code 2101.
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 2101);
        } else if (id == R.id.phone_login) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 2101);
        } else if (id == R.id.email_login) {
            Intent intent = new Intent();
            intent.putExtra("type", 2);
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 2101);
        } else if (id == R.id.sign_up) {
            startActivityResult(SignUpActivity.class, 2101);
        } else if (id == R.id.wechat_login) {
            // Without agreement, WeChat is remembered as the pending route and the dialog is shown
            // instead of logging in.
            if (!agree) {
                isWechatLogin = true;
                alertDialog.show();
            } else {
                if (Tools.isNetworkAvailable(this)) {
                    loginWechat();
                } else {
                    showTipsId(R.string.no_signal);
                }
            }
        } else if (id == R.id.qq_login) {
            // Same gating as WeChat, but records QQ as the pending route by setting isWechatLogin
            // to false.
            if (!agree) {
                isWechatLogin = false;
                alertDialog.show();
            } else {
                loginQQ();
            }
        } else if (id == R.id.google_login) {
            getGoogleIntent();
        }
    }


    private void loginQQ() {
        // The installed check reports through a listener; when b is false, only the notice is
        // shown and no login starts.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean b) {
                if (b) {
                    // This progress indicator is dismissed in onActivityResult once the result for
                    // the QQ request codes arrives.
                    showProgress(getString(R.string.loading));
                    WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                        @Override
                        public void onBackData(WxUserDto wxUserDto) {
                            // QQ profile fields are copied with type 2. WeChat uses type 1 and
                            // Google uses type 4 for the same DTO.
                            ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                            thirdRegisterDto.setType(2);
                            thirdRegisterDto.setName(wxUserDto.getNickname());
                            thirdRegisterDto.setId(wxUserDto.getOpenid());
                            thirdRegisterDto.setIcon(wxUserDto.getHeadimgurl());
                            thirdRegisterDto.setCountry(wxUserDto.getCountry());
                            thirdRegisterDto.setProvince(wxUserDto.getProvince());
                            thirdRegisterDto.setCity(wxUserDto.getCity());
                            thirdRegisterDto.setSex(wxUserDto.getSex());
                            loginThird(thirdRegisterDto);
                        }
                    });
                } else {
                    showTipsId(R.string.no_qq_notice);
                }
            }
        });
    }

    private void loginWechat() {
        // Shows a notice instead of calling the WeChat SDK when WeChat is not installed on the
        // device.
        if (!JudgeUtils.isWeixinAvilible(this)) {
            showTipsId(R.string.no_we_chat_notice);
        } else {
            WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                @Override
                public void onBackData(WxUserDto wxUserDto) {
                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                    thirdRegisterDto.setType(1);
                    thirdRegisterDto.setName(wxUserDto.getNickname());
                    thirdRegisterDto.setId(wxUserDto.getOpenid());
                    thirdRegisterDto.setIcon(wxUserDto.getHeadimgurl());
                    thirdRegisterDto.setCountry(wxUserDto.getCountry());
                    thirdRegisterDto.setProvince(wxUserDto.getProvince());
                    thirdRegisterDto.setCity(wxUserDto.getCity());
                    thirdRegisterDto.setSex(wxUserDto.getSex());
                    loginThird(thirdRegisterDto);
                }
            });
        }
    }


    public void loginThird(ThirdRegisterDto thirdRegisterDto) {
        // The request carries the provider type and the provider user id, sent under "token", plus
        // the device uuid, model, app version name, and os "a200" on tablets or "a100" otherwise.
        RequestParams parma = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        parma.addParameter("type", thirdRegisterDto.getType());
        parma.addParameter("token", thirdRegisterDto.getId());
        parma.addParameter("app", 0);
        parma.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        parma.addParameter("model", Build.MODEL);
        parma.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
        parma.addParameter("version", getPackageInfo().versionName);
        parma.addParameter("target", 0);

        UserHttpHelper.getInstace(this).post(parma, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                // The body is first parsed as a plain BaseResponse only to read the code, then
                // parsed again with the full generic type to reach the typed data.
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                // Code 200 continues to the profile fetch and 203 opens account binding; any other
                // code leads to no action here.
                if (response.getCode() == 200) {
                    // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson
                    // can build VideoCommonResponse<UserIdTokenDto> rather than an untyped map.
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(result, type);
                    if (response1.getData() != null) {
                        getUserInfo(response1.getData().getUserId(), response1.getData().getToken());
                    }
                } else if (response.getCode() == 203) {
                    Intent intent = new Intent();
                    // The DTO travels as a JSON string under the "thirdRegisterDto" extra, so the
                    // binding screen receives the same fields collected here.
                    intent.putExtra("thirdRegisterDto", new Gson().toJson(thirdRegisterDto));
                    intent.setClass(curContext, AccountBindingActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                Log.e("Alex ~~~~~~", "onResultError: " + result);
            }
        });
    }

    private void getUserInfo(String userId, String token) {
        // Uses the userId and token returned by the third-party login; this call is reached only
        // after a 200 response with non-null data.
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);
        requestParams.addParameter("userId", userId);
        requestParams.addParameter("token", token);
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(PreLoginActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> response = gson.fromJson(result, type);
                    if (response.getData() != null) {
                        // Token, userId and the full profile JSON are saved before the "login"
                        // event is posted, so anything reacting to that event can already read the
                        // new user from PersonPre.
                        PersonPre.saveUserToken(response.getData().getToken());
                        PersonPre.saveUserId(response.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(response.getData()));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        // Finishes only when profile data is present; otherwise the screen stays
                        // open and the user can try again.
                        finish();
                    }
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                Log.e("Alex ~~~~~~", "onResultError: " + result);
            }
        });
    }

    private void googleSignInClient() {
        // signOut is called on setup, before the request is built, so the client starts without a
        // prior One Tap sign-in state.
        oneTapClient = Identity.getSignInClient(this);
        oneTapClient.signOut();
        // The filter is set to false so any Google account on the device is offered, not only ones
        // that authorized this app earlier. Auto-select lets a single eligible credential be used
        // without showing a chooser.
        googleSignInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com") //您的Web应用程序OAuth 2.0客户端ID
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    public void getGoogleIntent() {
        // beginSignIn is asynchronous. The listeners are scoped to this activity, and on success
        // the returned pending intent is launched with SIGN_LOGIN, so the credential arrives in
        // onActivityResult.
        oneTapClient.beginSignIn(googleSignInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(result.getPendingIntent().getIntentSender(), SIGN_LOGIN, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("com.biblevip.tag", "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Any failure to begin sign-in shows a confirm dialog to the user; the
                        // exception message is only logged.
                        DialogHelper.showConfirmDialog(mContext, getString(R.string.google_24error));
                        Log.e("com.biblevip.tag", "onFailure" + e.getLocalizedMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two request codes are routed to the Tencent SDK with the QQ listener held by
        // WeChatLoginTools; that listener is what delivers onBackData back in loginQQ.
        if (requestCode == 11101 || requestCode == 10102) {
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    WeChatLoginTools.getInstance().getQQLoginListener());
        } else if (requestCode == SIGN_LOGIN) {
            try {
                // Throws ApiException when the credential cannot be read from the result intent,
                // which is handled in the outer catch below.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                // A null ID token ends handling silently, with no message shown.
                if (idToken != null) {
                    // An ID token is a JWT of the form header.payload.signature. The dot is
                    // escaped because split takes a regex, so "aaa.bbb.ccc" yields exactly three
                    // parts.
                    String[] split = idToken.split("\\.");
                    if (split.length != 3) {
                        //返回的IDToken格式不对
                        ToastUtil.showMessage(curContext, getString(R.string.request_wrong));
                    } else {
                        String body = split[1];//获取中间的。base64格式的数据
                        // The middle part is decoded by Tools.doBase64 into JSON text, and the
                        // claims sub, name and picture are then read with optString, which does
                        // not throw when a claim is absent.
                        idToken = Tools.doBase64(body);
                        try {
                            JSONObject jsonObject = new JSONObject(idToken);
                            String id = jsonObject.optString("sub");
                            String name = jsonObject.optString("name");
                            String picture = jsonObject.optString("picture");
                            ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                            // Google logins send type 4 and fill only the id, name and icon;
                            // location and sex stay unset on this route.
                            thirdRegisterDto.setType(4);
                            thirdRegisterDto.setName(name);
                            thirdRegisterDto.setId(id);
                            thirdRegisterDto.setIcon(picture);
                            loginThird(thirdRegisterDto);
                        } catch (Exception e) {
                            // Any failure while decoding or parsing the payload ends in the same
                            // toast as a malformed token.
                            ToastUtil.showMessage(curContext, getString(R.string.request_wrong));
                        }
                    }
                }
            } catch (ApiException e) {
                Log.e("com.biblevip.tag", "ApiException:" + e.getMessage());
                // Only this status code shows a dialog; every other ApiException is only logged.
                if(e.getStatusCode() == 16){//16：登录已取消
                    DialogHelper.showConfirmDialog(mContext, getString(R.string.google_more_canceled));
                }
            }

        }
    }

}
