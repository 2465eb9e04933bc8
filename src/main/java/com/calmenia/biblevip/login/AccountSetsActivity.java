/*
 * Shows the signed-in user's account settings and manages which identifiers and third-party logins
 * are attached to the account. initWidget wires the rows and calls getAccountData, which fetches
 * the account into userAccountDto and renders a masked phone, a masked email and bind/unbind
 * labels. onClick reads that stored record to open the bind, password or delete screens, or to
 * start a WeChat, QQ or Google login whose result goes to thirdBinding. Bound platforms go to
 * thirdUnbinding after a confirm dialog. Successful bind or unbind calls, and a bind screen
 * reporting success, each trigger a refetch of the account.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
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
import com.calmenia.httplib.dto.loginV2.UserAccountDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;

import org.xutils.http.RequestParams;

public class AccountSetsActivity extends BaseBibleActivity {
    /**
     * Value labels and bind-state toggles; they are filled in by getAccountData once the account
     * response arrives.
     */
    TextView account_value_tv,phone_value_tv,email_value_tv,bind_wechat_state,bind_qq_state,bind_google_state;
    LinearLayout change_password_ll,bind_google;
    LinearLayout thick_cutting_line,thin_cutting_line;

    /**
     * Created only when Google Play services are available; otherwise the Google row is hidden, so
     * getGoogleIntent cannot be reached from a click.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest googleSignInRequest;
    /**
     * Request code for the One Tap intent; onActivityResult matches on it to read the Google
     * credential.
     */
    private static final int SIGN_LOGIN = 901;

    /**
     * Stays null until the first successful account fetch, and onClick ignores every tap while it
     * is null.
     */
    private UserAccountDto userAccountDto;
    /**
     * Masked forms built in getAccountData and passed to BindUnbindActivity as displayAccount, so
     * the full value is not shown there.
     */
    private String displayEmail,displayPhone;
    private Context curContext;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        setContentView(R.layout.activity_account_sets);

        account_value_tv = findViewById(R.id.account_value_tv);
        phone_value_tv = findViewById(R.id.phone_value_tv);
        email_value_tv = findViewById(R.id.email_value_tv);
        bind_wechat_state = findViewById(R.id.bind_wechat_state);
        bind_qq_state = findViewById(R.id.bind_qq_state);
        change_password_ll = findViewById(R.id.change_password_ll);
        bind_google = findViewById(R.id.bind_google);
        bind_google_state = findViewById(R.id.bind_google_state);
        thick_cutting_line = findViewById(R.id.thick_cutting_line);
        thin_cutting_line = findViewById(R.id.thin_cutting_line);
        findViewById(R.id.account_ll).setOnClickListener(this::onClick);
        findViewById(R.id.phone_ll).setOnClickListener(this::onClick);
        findViewById(R.id.email_ll).setOnClickListener(this::onClick);
        findViewById(R.id.change_password_ll).setOnClickListener(this::onClick);
        findViewById(R.id.delete_account_ll).setOnClickListener(this::onClick);
        findViewById(R.id.bind_qq_state).setOnClickListener(this::onClick);
        findViewById(R.id.bind_wechat_state).setOnClickListener(this::onClick);
        findViewById(R.id.bind_google).setOnClickListener(this::onClick);
        // Runs asynchronously; the rows are clickable before the data arrives, but onClick returns
        // early until userAccountDto is set.
        getAccountData();

        curContext = this;
        // With Play services the Google row is built and a thin divider is shown; without them the
        // Google row is removed and the thick divider is shown instead.
        boolean hasServer = JudgeUtils.isGooglePlayServicesAvailable(this);
        if(hasServer) {
            googleSignInClient();
            thick_cutting_line.setVisibility(View.GONE);
            thin_cutting_line.setVisibility(View.VISIBLE);
        }else{
            bind_google.setVisibility(View.GONE);
            thick_cutting_line.setVisibility(View.VISIBLE);
            thin_cutting_line.setVisibility(View.GONE);
        }

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends userId and token to the account-info endpoint, then renders the result; it is called
     * again after every successful bind or unbind to refresh the screen.
     */
    private void getAccountData() {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getV2AccountInfo);
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                // Parses once as a plain BaseResponse just to read the code, then parses the same
                // text again with a generic type to get the typed UserAccountDto.
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserAccountDto>>() {}.getType();
                    VideoCommonResponse<UserAccountDto> resp = gson.fromJson(result, type);
                    if (resp.getData() != null) {
                        userAccountDto = resp.getData();
                        account_value_tv.setText(userAccountDto.getUid());

                        if(!TextUtils.isEmpty(userAccountDto.getPhone())) {
                            // Strips the first match of the area code and writes it back into the
                            // DTO, so the phone later passed to the bind and password screens has
                            // no area code; it is sent separately as "area". Example: phone
                            // 8613812345678 with code 86 becomes 13812345678.
                            userAccountDto.setPhone(userAccountDto.getPhone().replaceFirst(userAccountDto.getPhone_code(), ""));
                            StringBuffer phoneSB= new StringBuffer(userAccountDto.getPhone().toString());
                            // Masks characters 3 to 6 of the stripped number, e.g. 13812345678
                            // becomes 138****5678.
                            displayPhone = phoneSB.replace(3, 7,"****").toString();
                            phone_value_tv.setText(displayPhone);
                        }else{
                            phone_value_tv.setText("");
                        }

                        if(!TextUtils.isEmpty(userAccountDto.getEmail())) {
                            String []emails = userAccountDto.getEmail().split("@");
                            String firstStr = emails[0];
                            // keep the first and last characters of the local part visible
                            int start = 2, end = 0;
                            if(firstStr.length()>4){
                                start = 2;
                                end = firstStr.length() - 2;
                            }else{
                                start = 1;
                                // For short local parts one character stays at each end: "abcd"
                                // gives start 1 and end 3, so it shows "a**d". A two-character
                                // part gets end 1, the empty range [1,1) and an empty mask, so it
                                // is shown unchanged.
                                end = Math.max(firstStr.length() - 1, start);
                            }

                            String repStr="";
                            // The mask has one star per hidden character (length minus 2 times
                            // start), which equals end minus start, so the string keeps its
                            // length. For lengths of two or less the loop does not run.
                            for (int i = 0; i < firstStr.length() - (start*2); i++) {
                                repStr += "*";
                            }
                            StringBuffer emailSB= new StringBuffer(userAccountDto.getEmail().toString());
                            displayEmail = emailSB.replace(start, end, repStr).toString();
                            email_value_tv.setText(displayEmail);
                        }else{
                            email_value_tv.setText("");
                        }

                        // The password row is shown only when the account has a uid.
                        if(TextUtils.isEmpty(userAccountDto.getUid())) {
                            change_password_ll.setVisibility(View.GONE);
                        } else {
                            change_password_ll.setVisibility(View.VISIBLE);
                        }

                        // Each platform label reads "bind" when no id is stored and "unbind" when
                        // one is. The selected state is true exactly when the platform is bound,
                        // and the click handlers use the same empty check to choose between
                        // binding and unbinding.
                        bind_wechat_state.setText(TextUtils.isEmpty(userAccountDto.getWxid()) ? getString(R.string.bind) : getString(R.string.unbind));
                        bind_wechat_state.setSelected(!TextUtils.isEmpty(userAccountDto.getWxid()));

                        bind_qq_state.setText(TextUtils.isEmpty(userAccountDto.getQqid()) ? getString(R.string.bind) : getString(R.string.unbind));
                        bind_qq_state.setSelected(!TextUtils.isEmpty(userAccountDto.getQqid()));

                        bind_google_state.setText(TextUtils.isEmpty(userAccountDto.getGoogleid()) ? getString(R.string.bind) : getString(R.string.unbind));
                        bind_google_state.setSelected(!TextUtils.isEmpty(userAccountDto.getGoogleid()));
                    }
                }
            }
            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
            }
        });
    }


    private void onClick(View view) {
        // Drops rapid repeated taps before any screen or login flow starts.
        if(Tools.isButtonDubleClick()) return;
        if(userAccountDto==null) return;

        int id = view.getId();
        if(id == R.id.account_ll) {

        }else if(id == R.id.account_ll){
            Intent intent = new Intent(this,BindUnbindActivity.class);
            if(TextUtils.isEmpty(userAccountDto.getUid())){
                intent.putExtra("bindingOrNot",true);
            }
            intent.putExtra("type",0);
            intent.putExtra("account",userAccountDto.getUid());
            intent.putExtra("displayAccount",userAccountDto.getUid());
            startActivityForResult(intent,2101);
        }else if(id == R.id.phone_ll){
            // Passes the stripped number as the account, the masked number for display and the
            // area code separately. bindingOrNot is set only when no phone is bound.
            Intent intent = new Intent(this,BindUnbindActivity.class);
            if(TextUtils.isEmpty(userAccountDto.getPhone())){
                intent.putExtra("bindingOrNot",true);
            }
            intent.putExtra("type",1);
            intent.putExtra("account",userAccountDto.getPhone());
            intent.putExtra("displayAccount",displayPhone);
            intent.putExtra("area",userAccountDto.getPhone_code());
            startActivityForResult(intent,2101);
        }else if(id == R.id.email_ll){
            // Same as the phone branch, but with type 2 and no area code; the masked email is
            // shown on the next screen.
            Intent intent = new Intent(this,BindUnbindActivity.class);
            if(TextUtils.isEmpty(userAccountDto.getEmail())){
                intent.putExtra("bindingOrNot",true);
            }
            intent.putExtra("type",2);
            intent.putExtra("account",userAccountDto.getEmail());
            intent.putExtra("displayAccount",displayEmail);
            startActivityForResult(intent,2101);
        }else if(id == R.id.change_password_ll){
            // The password screen receives the userId plus the current email, stripped phone and
            // area code.
            Intent intent = new Intent(this,ChangePassActivity.class);
            intent.putExtra("account",userAccountDto.getUserId());
            intent.putExtra("email",userAccountDto.getEmail());
            intent.putExtra("phone",userAccountDto.getPhone());
            intent.putExtra("area",userAccountDto.getPhone_code());
            startActivity(intent);
        }else if(id == R.id.delete_account_ll){
            Intent intent = new Intent(this,AccountDeleteActivity.class);
            intent.putExtra("account",userAccountDto.getUserId());
            startActivity(intent);
        }else if(id == R.id.bind_qq_state){
            // If QQ is unbound, checks through a callback that the QQ client is installed, runs
            // the QQ login and binds with type 2, using the returned openid as the bind id. If QQ
            // is already bound, confirmation unbinds type 2.
            if(TextUtils.isEmpty(userAccountDto.getQqid())) {
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (isInstalled) {
                            WeChatLoginTools.getInstance().doQQLogin(mContext,new WeChatLoginTools.OnBackDataListener() {
                                @Override
                                public void onBackData(WxUserDto wxUserDto) {
                                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                                    thirdRegisterDto.setType(2);
                                    thirdRegisterDto.setName(wxUserDto.getNickname());
                                    thirdRegisterDto.setId(wxUserDto.getOpenid());
                                    thirdRegisterDto.setIcon(wxUserDto.getHeadimgurl());
                                    thirdRegisterDto.setCountry(wxUserDto.getCountry());
                                    thirdRegisterDto.setProvince(wxUserDto.getProvince());
                                    thirdRegisterDto.setCity(wxUserDto.getCity());
                                    thirdRegisterDto.setSex(wxUserDto.getSex());
                                    thirdBinding(thirdRegisterDto);
                                }
                            });
                        } else {
                            showTipsId(R.string.no_qq_notice);
                        }
                    }
                });
            } else {
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_unbind_qq), getString(R.string.unbind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                thirdUnbinding(2);
                                dialog.dismiss();
                            }
                        });
            }
        }else if(id == R.id.bind_wechat_state){
            // WeChat works like QQ, except that the install check returns synchronously and the
            // bind type is 1.
            if(TextUtils.isEmpty(userAccountDto.getWxid())) {
                if (JudgeUtils.isWeixinAvilible(this)) {
                    WeChatLoginTools.getInstance().doWeChatLogin(mContext,new WeChatLoginTools.OnBackDataListener() {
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
                            thirdBinding(thirdRegisterDto);
                        }
                    });
                } else {
                    showTipsId(R.string.no_we_chat_notice);
                }
            } else {
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_unbind_wechat), getString(R.string.unbind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                thirdUnbinding(1);
                                dialog.dismiss();
                            }
                        });
            }
        }else if(id == R.id.bind_google){
            // Google uses type 4. An unbound account starts One Tap, whose credential returns
            // through onActivityResult under SIGN_LOGIN.
            if(TextUtils.isEmpty(userAccountDto.getGoogleid())) {
                getGoogleIntent();
            } else {
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_unbind_google), getString(R.string.unbind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                thirdUnbinding(4);
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Reports an analytics event before the request, so it is logged whatever the server replies.
     * The screen is refreshed only when the server returns code 200 with data 1. Any other code
     * shows the server message.
     */
    public void thirdUnbinding(int type) {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain()+MainApi.getPostThirdUnBind);
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        requestParams.addParameter("type",type);

        // analytics source id for the bind type
        String typeStr = "1";
        // Example: WeChat (type 1) is logged as "3", QQ (2) as "4" and Google (4) as "2". Any
        // other type keeps the default "1". thirdBinding uses the same mapping.
        switch (type) {
            case 1:
                typeStr = "3";
                break;
            case 2:
                typeStr = "4";
                break;
            case 4:
                typeStr = "2";
                break;
        }

        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from",typeStr);
        // Target "2" marks an unbind in this event; thirdBinding logs "1" under the same event
        // name.
        firebaseUtils.getBundle().putString("target","2");
        firebaseUtils.doLogEvent("event_me_set_account_bind");

        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                CommonResponse baseResp = gson.fromJson(result, CommonResponse.class);
                if (baseResp.getCode() == 200) {
                    if (baseResp.getData() == 1) {
                        getAccountData();
                    }
                } else {
                    showTipsText(baseResp.getMsg());
                }
            }
            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
            }
        });
    }

    /**
     * Sends the platform type and its id (openid, or the token's sub claim for Google) as bindid,
     * after logging the analytics event.
     */
    public void thirdBinding(ThirdRegisterDto thirdRegisterDto) {
        // analytics source id for the bind type
        String typeStr = "1";
        switch (thirdRegisterDto.getType()) {
            case 1:
                typeStr = "3";
                break;
            case 2:
                typeStr = "4";
                break;
            case 4:
                typeStr = "2";
                break;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from",typeStr);
        firebaseUtils.getBundle().putString("target","1");
        firebaseUtils.doLogEvent("event_me_set_account_bind");


        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain()+MainApi.getPostThirdBinding);
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        requestParams.addParameter("target", 0);
        requestParams.addParameter("type", thirdRegisterDto.getType());
        requestParams.addParameter("bindid", thirdRegisterDto.getId());

        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onStarted() {
                // Calls setShowProgress(false) before super.onStarted(), so the flag is already
                // set when the base callback handles the start.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(String result) {
                Log.e("http", "onResultSuccess: " + result);
                // Reads the raw response with fastjson and compares code and data as strings: only
                // code "200" with data "1" triggers a refresh.
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                String msg = jsonObject.getString("msg");
                String code = jsonObject.getString("code");
                String list = jsonObject.getString("data");

                if (code.equals("200")) {
                    if(list.equals("1")) {
                        getAccountData();
                    }
                } else {
                    // On an error, the first "type" in the server message is replaced with the
                    // platform name: the WeChat string for type 1, "Google" for 4, otherwise "QQ".
                    showTipsText(msg.replaceFirst("type",thirdRegisterDto.getType()==1?getString(R.string.we_chat):(thirdRegisterDto.getType()==4?"Google":"QQ")));
                }
            }

            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
            }
        });
    }

    private void googleSignInClient() {
        // Signs the One Tap client out first. The request then asks for a Google ID token from any
        // device account, not only previously authorized ones, with auto-select enabled.
        oneTapClient = Identity.getSignInClient(this);
        oneTapClient.signOut();
        googleSignInRequest= BeginSignInRequest.builder().setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .setFilterByAuthorizedAccounts(false)
                .build()).setAutoSelectEnabled(true).build();
    }

    public void getGoogleIntent() {
        // beginSignIn runs asynchronously. On success its pending intent is launched under
        // SIGN_LOGIN, so the chosen credential returns to onActivityResult; on failure an error
        // dialog is shown.
        oneTapClient.beginSignIn(googleSignInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), SIGN_LOGIN,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("com.biblevip.tag", "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DialogHelper.showConfirmDialog(mContext,getString(R.string.google_24error));
                        Log.e("com.biblevip.tag", "onFailure" + e.getLocalizedMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login request codes
        if((requestCode == 11101||
                requestCode == 10102)) {
            // Hides the progress indicator, then hands the result to the Tencent SDK with the
            // shared QQ listener from WeChatLoginTools; that listener's data reaches the
            // onBackData callback set in onClick.
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        } else {
            switch (requestCode){
                case SIGN_LOGIN:
                    try {
                        // Throws ApiException when the user cancels or the sign-in fails, so that
                        // path skips binding.
                        SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                        String idToken = credential.getGoogleIdToken();
                        credential.getId();

                        if (idToken != null) {
                            // An ID token is a JWT with header, payload and signature separated by
                            // dots. split takes a regex, so the dot is escaped. Anything other
                            // than three parts is rejected with a toast.
                            String  []tokeninfos =  idToken.split("\\.");
                            if(tokeninfos.length!=3)
                            {
                                ToastUtil.showMessage(curContext,getString(R.string.request_wrong));
                                return;
                            }
                            // decode the JWT payload
                            String tokeninfo=Tools.doBase64(tokeninfos[1]);
                            try{
                                org.json.JSONObject tokenObject= new org.json.JSONObject(tokeninfo);
                                // optString returns an empty string for a missing claim, so a
                                // payload without "sub" still reaches thirdBinding with an empty
                                // id.
                                String userId = tokenObject.optString("sub");
                                String userName = tokenObject.optString("name");
                                String userIcon = tokenObject.optString("picture");

                                ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                                thirdRegisterDto.setType(4);
                                thirdRegisterDto.setName(userName);
                                thirdRegisterDto.setId(userId);
                                thirdRegisterDto.setIcon(userIcon);
                                thirdBinding(thirdRegisterDto);
                            }catch (Exception e){
                                ToastUtil.showMessage(curContext,getString(R.string.request_wrong));
                            }
                        }
                    } catch (ApiException e) {
                        Log.e("com.biblevip.tag", "ApiException:"+e.getMessage());
                        // 16 is the cancel status in the Google APIs CommonStatusCodes, so only a
                        // cancelled sign-in shows a dialog; other errors are only logged.
                        if(e.getStatusCode()==16) {
                            DialogHelper.showConfirmDialog(mContext,getString(R.string.google_more_canceled));
                        }
                    }
                    break;
                case 2101:
                    // data is null when the bind screen closes without setting a result. A refresh
                    // happens only when it returns "success" equal to 1.
                    if(data!=null) {
                        int changeData = data.getIntExtra("success", 0);
                        if (changeData == 1) {
                            getAccountData();
                        }
                    }
                    break;
            }
        }
    }
}
