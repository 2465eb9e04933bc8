/*
 * Runs the sign-in screen, which serves account-and-password login, phone or email login with a
 * verification code, and third-party login, all from one pair of input fields. The AccountType
 * held in type decides three things: how changeSelectionLogin configures those fields, which
 * checks onClick runs, and which of login, phoneLogin or emailLogin the login button calls. Every
 * login path posts to the server, and on success hands the returned user id and token to
 * getUserInfo. That path includes loginThird, which the wechat_login, qq_login and Google Identity
 * callbacks feed. getUserInfo stores the user in PersonPre, posts a "login" EventBus event and
 * finishes the screen. A verification-code request starts a one-second countdown on handler, and
 * the phone and email flows share the count field for it.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.Md5Utils;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseBibleActivity {
    /**
     * Holds the account name, phone number or email, depending on type. changeSelectionLogin sets
     * its maximum length for each type, and onActivityResult changes it for each area code.
     */
    @ViewInject(R.id.account_input)
    EditText account_input;
    @ViewInject(R.id.account_input_ll)
    LinearLayout account_input_ll;
    @ViewInject(R.id.keyboard_notice_ll)
    LinearLayout keyboard_notice_ll;
    @ViewInject(R.id.password_input_ll)
    LinearLayout password_input_ll;
    /**
     * Holds the password in Account mode and the verification code in the other modes, where its
     * length filter is 4.
     */
    @ViewInject(R.id.password_input)
    EditText password_input;
    @ViewInject(R.id.first_login_select)
    TextView first_login_select;
    @ViewInject(R.id.second_login_select)
    TextView second_login_select;
    @ViewInject(R.id.back_img)
    ImageView back_img;
    @ViewInject(R.id.clear)
    ImageView clear;
    @ViewInject(R.id.clear2)
    ImageView clear2;
    @ViewInject(R.id.forget_password_tv)
    TextView forget_password_tv;
    /**
     * Its label also serves as state. When it reads last_plan_choose, the password field is the
     * active step, and onClick and changeSelectionLogin both compare against that string to pick
     * the next field.
     */
    @ViewInject(R.id.jump_to_another_input)
    TextView jump_to_another_input;
    @ViewInject(R.id.jump_to_another_input_notice)
    TextView jump_to_another_input_notice;
    @ViewInject(R.id.root_layout)
    ViewGroup root_layout;
    @ViewInject(R.id.pass_can_see)
    ImageView pass_can_see;
    /**
     * get_code and get_code2 are always disabled, re-enabled and relabelled together, so both show
     * the same countdown.
     */
    @ViewInject(R.id.get_code)
    TextView get_code;
    @ViewInject(R.id.get_code2)
    TextView get_code2;
    /**
     * Its selected state only marks that both fields hold text. The click handler checks for empty
     * fields again before any request is sent.
     */
    @ViewInject(R.id.login_button)
    TextView login_button;
    /**
     * A blank block whose height pushes the content down. initWidget and the soft-keyboard
     * listener resize it.
     */
    @ViewInject(R.id.login_spacer)
    LinearLayout login_spacer;
    @ViewInject(R.id.country_choose)
    TextView country_choose;
    @ViewInject(R.id.area_code_select)
    LinearLayout area_code_select;

    @ViewInject(R.id.google_login)
    TextView google_login;

    /**
     * Stays visible until the user edits either field, taps error_notice_close or switches login
     * type.
     */
    @ViewInject(R.id.error_notice_rl)
    RelativeLayout error_notice_rl;
    @ViewInject(R.id.error_notice)
    TextView error_notice;
    @ViewInject(R.id.error_notice_close)
    ImageView error_notice_close;
    /**
     * Request code for the Google sign-in intent. onActivityResult tells it apart from 1001 and
     * from the two codes it hands to Tencent.
     */
    private static final int SIGN_LOGIN = 901;

    /**
     * Stays null when Google Play services are unavailable. initWidget then hides google_login, so
     * getGoogleIntent is not reached from that button.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest googleSignInRequest;

    /**
     * Current login mode. initWidget sets it from the intent, and the two select buttons change
     * it, each change followed by changeSelectionLogin.
     */
    AccountType type = null;
    boolean showPassword = false;//是否显示密码
    /**
     * Seconds left in the resend countdown. The phone (what 2) and email (what 1) countdowns share
     * it, and every ending path resets it to 60.
     */
    private int count = 60;
    private Context curContext;
    /**
     * Defaults to code "0086" and is replaced by the CountryCodeActivity result. Phone validation
     * and phoneLogin read its code.
     */
    private AreaCodeItemDto areaCodeItemDto;
    /**
     * Public and static, so any code can set it. The next onResume then clears it and finishes
     * this activity.
     */
    public static boolean flagToCloseActivity = false;
    private JudgeUtils judgeUtils;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resetting the flag here stops a value left over from an earlier instance from closing
        // this new one on its first onResume.
        super.onCreate(savedInstanceState);
        flagToCloseActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finish, so it acts once and does not affect a later instance.
        if (flagToCloseActivity){
            flagToCloseActivity = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks, so none fires after the activity is gone and updates its
        // views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initWidget(Bundle state) {
        super.initWidget(state);
        back_img.setImageResource(R.mipmap.zn_bg);
        // A missing "type" extra reads as 0 and selects Account mode. 1 selects Phone, and any
        // other value selects Email. Only Account mode shows the forgot-password link.
        if (getIntent().getIntExtra("type", 0) == 0) {
            type = AccountType.Account;
            forget_password_tv.setVisibility(View.VISIBLE);
        }else if(getIntent().getIntExtra("type", 0) == 1){
            type = AccountType.Phone;
            forget_password_tv.setVisibility(View.GONE);
        }else{
            type = AccountType.Email;
            forget_password_tv.setVisibility(View.GONE);
        }
        changeSelectionLogin();
        curContext = this;
        judgeUtils = new JudgeUtils(this);
        // The spacer gets the screen height minus 480dp. For example, a 2000px screen where 480dp
        // is 1440px leaves a 560px spacer.
        int height = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = login_spacer.getLayoutParams();
        params.height = height - DensityUtil.dip2px(480);
        login_spacer.setLayoutParams(params);
        areaCodeItemDto = new AreaCodeItemDto();
        areaCodeItemDto.setCode("0086");
        areaCodeItemDto.setForName("China");
        areaCodeItemDto.setZhName("中国大陆");
        country_choose.setText(areaCodeItemDto.getCode());

        // Watches root_layout for the soft keyboard, shrinking the spacer while the keyboard is
        // open and restoring it when the keyboard closes.
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(root_layout);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                keyboard_notice_ll.setVisibility(View.VISIBLE);
                Log.e("Kestrel", "initWidget: "+ keyboardHeightInPx);
                // This params is the spacer's own layout params taken in initWidget. The keyboard
                // listener reuses it to set the height to 65dp, so the inputs stay above the
                // keyboard.
                params.height = DensityUtil.dip2px(65);
                login_spacer.setLayoutParams(params);
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                keyboard_notice_ll.setVisibility(View.GONE);
                Log.e("Kestrel", "initWidget: "+ keyboardHeightInPx);
                // Recomputes the height from the same screen height captured when the listener was
                // built, so the closed-keyboard spacer matches the initial one.
                params.height = height - DensityUtil.dip2px(480);
                login_spacer.setLayoutParams(params);
            }
        });
        // On focus the account row is highlighted and the hint line is reworded. In Account mode
        // the jump button offers the next step. In Phone and Email mode get_code2 is shown
        // instead.
        account_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    account_input_ll.setSelected(true);
                    if (type == AccountType.Account) {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_account_notice));
                        jump_to_another_input.setText(getString(R.string.next_plan_choose));
                        jump_to_another_input.setVisibility(View.VISIBLE);
                        get_code2.setVisibility(View.GONE);
                    }else if(type == AccountType.Email){
                        jump_to_another_input_notice.setText(getString(R.string.please_input_email_address));
                        jump_to_another_input.setVisibility(View.GONE);
                        get_code2.setVisibility(View.VISIBLE);
                    }
                    else {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_phone));
                        jump_to_another_input.setVisibility(View.GONE);
                        get_code2.setVisibility(View.VISIBLE);
                    }
                } else {
                    account_input_ll.setSelected(false);
                }
            }
        });

        // Focusing the password field always turns the jump button into a back step
        // (last_plan_choose) and hides get_code2. Only the hint text differs between password and
        // code.
        password_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    password_input_ll.setSelected(true);
                    jump_to_another_input.setText(getString(R.string.last_plan_choose));
                    get_code2.setVisibility(View.GONE);
                    jump_to_another_input.setVisibility(View.VISIBLE);
                    if (type == AccountType.Account) {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_password_notice));
                    }else {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_4_number_code));
                    }
                } else {
                    password_input_ll.setSelected(false);
                }
            }
        });
        account_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a shown error message.
                error_notice_rl.setVisibility(View.GONE);
                if (s.length() != 0) {
                    clear.setVisibility(View.VISIBLE);
                    // The button is marked selected only when the other field is also non-empty.
                    // Clearing this field unmarks it whatever the other holds.
                    if (!password_input.getText().toString().equals("")) {
                        login_button.setSelected(true);
                    }
                }else {
                    clear.setVisibility(View.GONE);
                    login_button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        password_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the account watcher: the button is marked only when both fields have
                // text.
                error_notice_rl.setVisibility(View.GONE);
                if (s.length() != 0) {
                    clear2.setVisibility(View.VISIBLE);
                    if (!account_input.getText().toString().equals("")) {
                        login_button.setSelected(true);
                    }
                }else {
                    clear2.setVisibility(View.GONE);
                    login_button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Google sign-in is prepared only on devices with Play services. Otherwise the button is
        // hidden, which leaves oneTapClient null.
        if (JudgeUtils.isGooglePlayServicesAvailable(this)) {
            googleSignInClient();
        }else {
            google_login.setVisibility(View.GONE);
        }
    }
    /**
     * One xUtils click handler serves every listed view. It branches on the view id and does
     * nothing for ids it has no branch for.
     */
    @Event(value = {R.id.activity_back, R.id.account_login, R.id.phone_login,R.id.email_login, R.id.sign_up,
            R.id.wechat_login, R.id.qq_login, R.id.pass_can_see, R.id.first_login_select, R.id.second_login_select,
            R.id.clear,R.id.clear2, R.id.jump_to_another_input, R.id.no_account, R.id.login_button,R.id.country_choose,
            R.id.get_code,R.id.get_code2,R.id.error_notice_close,R.id.google_login,R.id.forget_password_tv})
    private void onClick(View view) {
        int i = view.getId();
        if (i == R.id.activity_back) {
            finish();
        }
         else if (i == R.id.clear) {
            account_input.getText().clear();
        } else if (i == R.id.clear2) {
            password_input.getText().clear();
        } else if (i == R.id.no_account) {
            // Opens SignUpActivity with type 0 and finishes this screen, so back does not return
            // here.
            Intent intent = new Intent();
            intent.putExtra("type", 0);
            intent.setClass(this, SignUpActivity.class);
            startActivity(intent);
            finish();
        } else if (i == R.id.get_code||i == R.id.get_code2) {
            // Email mode checks that the address is non-empty and well formed before any code is
            // requested. Each failure shows its own message and stops.
            if (type == AccountType.Email){
                if (TextUtils.isEmpty(account_input.getText())) {
                    showErrorNotice(getString(R.string.please_input_email_address));
                    return;
                } else if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", account_input.getText().toString())) {
                    showErrorNotice(getString(R.string.please_input_correct_email_address));
                    return;
                }
            }else {
                if (areaCodeItemDto == null){
                    showErrorNotice(getString(R.string.please_choose_your_area_code));
                    return;
                }
                if (TextUtils.isEmpty(account_input.getText())) {
                    showErrorNotice(getString(R.string.phone_not_null));
                    return;
                }else if (areaCodeItemDto.getCode().equals("0086")){
                    // isPhoneValidStr returns an error message for a bad number and null for a
                    // valid one, so a non-null result is shown and stops the request.
                    String resultStr = judgeUtils.isPhoneValidStr(account_input.getText().toString());
                    if (resultStr!=null){
                        showErrorNotice(resultStr);
                        return;
                    }
                } else if (!areaCodeItemDto.getCode().equals("0086")){
                    //7-30字位的手机号
                    if (!Pattern.matches("[0-9]{7,30}$", account_input.getText().toString())) {
                        showErrorNotice(getString(R.string.find_pwd_input_phone_digit_tip));
                        return;
                    }
                }
            }
            // Reached only after the checks for the current type have passed.
            receiveCode();
        } else if (i == R.id.pass_can_see) {
            // Changing the input type switches the password between visible and masked. The icon
            // tracks the same flag.
            showPassword = !showPassword;
            if (showPassword) {
                pass_can_see.setImageResource(R.mipmap.password_show);
                password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                pass_can_see.setImageResource(R.mipmap.password_conceal);
                password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (i == R.id.jump_to_another_input) {
            // The label text decides direction. From the password step it goes back to the account
            // field, and from any other label it moves forward to the password field.
            if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                if (type == AccountType.Account) {
                    jump_to_another_input.setText(getString(R.string.next_plan_choose));
                }else {
                    jump_to_another_input.setText(getString(R.string.get_code));
                }
                jump_to_another_input_notice.setText("请输入6-20字的账号(数字或字母)");
                account_input.requestFocus();
            } else {
                jump_to_another_input.setText(getString(R.string.last_plan_choose));
                jump_to_another_input_notice.setText("请输入7-30字的密码");
                password_input.requestFocus();
            }
        } else if (i == R.id.wechat_login) {
            // Stops with a tip when the app is not installed, before WeChatLoginTools is asked to
            // log in.
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsId(R.string.no_we_chat_notice);
                return;
            }
            WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                @Override
                public void onBackData(WxUserDto wxUserDto) {
                    ThirdRegisterDto dto = new ThirdRegisterDto();
                    // The type value 1 tags a wechat_login result and goes to the server as the
                    // third-party "type" parameter. The openid is sent as the token.
                    dto.setType(1);
                    dto.setName(wxUserDto.getNickname());
                    dto.setId(wxUserDto.getOpenid());
                    dto.setIcon(wxUserDto.getHeadimgurl());
                    dto.setCountry(wxUserDto.getCountry());
                    dto.setProvince(wxUserDto.getProvince());
                    dto.setCity(wxUserDto.getCity());
                    dto.setSex(wxUserDto.getSex());
                    loginThird(dto);
                }
            });
        } else if (i == R.id.qq_login) {
            // The install check answers through a listener. The login starts only when installed
            // is true.
            JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                @Override
                public void onInstalled(boolean installed) {
                    if (installed) {
                        // This progress is dismissed in onActivityResult when one of the two
                        // Tencent request codes returns.
                        showProgress(getString(R.string.loading));
                        WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                            @Override
                            public void onBackData(WxUserDto wxUserDto) {
                                ThirdRegisterDto dto = new ThirdRegisterDto();
                                // The type value 2 tags a qq_login result for loginThird.
                                dto.setType(2);
                                dto.setName(wxUserDto.getNickname());
                                dto.setId(wxUserDto.getOpenid());
                                dto.setIcon(wxUserDto.getHeadimgurl());
                                dto.setCountry(wxUserDto.getCountry());
                                dto.setProvince(wxUserDto.getProvince());
                                dto.setCity(wxUserDto.getCity());
                                dto.setSex(wxUserDto.getSex());
                                loginThird(dto);
                            }
                        });
                    } else {
                        showTipsId(R.string.no_qq_notice);
                    }
                }
            });
        } else if (i == R.id.first_login_select) {
            error_notice_rl.setVisibility(View.GONE);
            // Toggles between Account and Phone. From Email it goes to Account, which matches the
            // label changeSelectionLogin puts on this button in Email mode.
            if (type == AccountType.Account) {
                type = AccountType.Phone;
            }else {
                type = AccountType.Account;
            }
            changeSelectionLogin();
        } else if (i == R.id.second_login_select) {
            error_notice_rl.setVisibility(View.GONE);
            // Toggles between Email and Phone. From Account it goes to Email, which matches the
            // email_login label shown in Account mode.
            if (type == AccountType.Email){
                type = AccountType.Phone;
            }else {
                type = AccountType.Email;
            }
             changeSelectionLogin();
        } else if (i == R.id.login_button) {
            String password = password_input.getText().toString();
            String account = account_input.getText().toString();
            // An empty field makes the tap do nothing, with no message shown.
            if (TextUtils.isEmpty(password)||TextUtils.isEmpty(account)) {
                return;
            }
            if (type == AccountType.Account) {
                login();
            }else if (type == AccountType.Phone){
                phoneLogin();
            }else {
                emailLogin();
            }
        } else if (i == R.id.error_notice_close) {
            error_notice_rl.setVisibility(View.GONE);
        } else if (i == R.id.country_choose) {
            // Opens the country picker. Its result arrives in onActivityResult under request code
            // 1001.
            startActivityResult(CountryCodeActivity.class, 1001);
        } else if (i == R.id.google_login) {
            getGoogleIntent();
        } else if (i == R.id.forget_password_tv) {
            startActivityClass(FindPassActivity.class);
        }
    }


    /**
     * 邮箱登录
     */
    private void emailLogin(){
        // The code is sent exactly as typed, and only the email format is checked locally.
        String emailString = account_input.getText().toString();
        String codeString = password_input.getText().toString();
        if (!Pattern.matches("^.{1,70}@.{1,30}\\..{1,30}$", emailString)) {
            showErrorNotice(getString(R.string.please_input_email_address));
            return;
        }
        // Sends the email, the code and device details (uuid, model, os, app version), with app 0
        // and target 1.
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2EmailLogin);
        params.addParameter("email", emailString);
        params.addParameter("code", codeString);
        params.addParameter("app", 0);
        params.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        params.addParameter("model", android.os.Build.MODEL);
        params.addParameter("os", JudgeUtils.isPad(this)?"a200":"a100");//设备 a100手机 a200平板
        params.addParameter("version" , getPackageInfo().versionName);
        params.addParameter("target" , 1);
        //确定请求方式
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this){

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                // Email and phone login accept both 200 and 10000 as success, while login and
                // loginThird accept only 200.
                if (baseResponse.getCode()==200||baseResponse.getCode()==10000){
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> userIdTokenDto = gson.fromJson(result, type);
                    // If the success body has no data, nothing further happens and the screen
                    // stays open.
                    if (userIdTokenDto.getData() != null) {
                        //根据userId和token获取用户信息
                        getUserInfo(userIdTokenDto.getData().getUserId() , userIdTokenDto.getData().getToken());
                    }
                }else {
                    // The server message is shown in the error row under the inputs.
                    showErrorNotice(baseResponse.getMsg());
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                // Errors are only logged here. The parsed response is not used further.
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                Log.e("Kestrel ~~~~~~", "onResultError: "+result );
            }
        });
    }
    /**
     * 登录
     */
    private void phoneLogin() {
        // Sends the selected area code and the number as separate parameters. The only local check
        // is that both fields are non-empty, done in onClick.
        String phoneString = account_input.getText().toString();
        String codeString = password_input.getText().toString();
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2PhoneLogin);
        params.addParameter("area", areaCodeItemDto.getCode());
        params.addParameter("phone", phoneString);
        params.addParameter("code", codeString);
        params.addParameter("app", 0);
        params.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        params.addParameter("model", android.os.Build.MODEL);
        params.addParameter("os", JudgeUtils.isPad(this)?"a200":"a100");//设备 a100手机 a200平板
        params.addParameter("version" , getPackageInfo().versionName);
        params.addParameter("target" , 1);
        //确定请求方式
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this){

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode()==200||baseResponse.getCode()==10000){
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> userIdTokenDto = gson.fromJson(result, type);
                    if (userIdTokenDto.getData() != null) {
                        //根据userId和token获取用户信息
                        getUserInfo(userIdTokenDto.getData().getUserId() , userIdTokenDto.getData().getToken());
                    }
                }else {
                    showErrorNotice(baseResponse.getMsg());
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                Log.e("Kestrel ~~~~~~", "onResultError: "+result );
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        String password = password_input.getText().toString();
        // The account must be 5 to 32 characters from letters, digits and ~!@#$%&*_+=-. and the
        // password 6 to 32 characters of any kind. Either failure shows its message and sends
        // nothing.
        if (!Pattern.matches("^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$", account_input.getText().toString())) {
            showErrorNotice(getString(R.string.please_input_account_notice));
            return;
        }
        if (!Pattern.matches("^.{6,32}$", password)) {
            showErrorNotice(getString(R.string.please_input_password_notice));
            return;
        }
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2Login);
        params.addParameter("app", 0);
        params.addParameter("uid", account_input.getText());
        // The password is sent as its MD5 digest from Md5Utils, not as typed.
        params.addParameter("pwd", Md5Utils.stringToMD5(password));
        params.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        params.addParameter("model", android.os.Build.MODEL);
        params.addParameter("os", JudgeUtils.isPad(this)?"a200":"a100");//设备 a100手机 a200平板
        params.addParameter("version" , getPackageInfo().versionName);
        //确定请求方式
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this){

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                // Only code 200 leads on to getUserInfo. Any other code shows the server message.
                if (baseResponse.getCode()==200){
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> userIdTokenDto = gson.fromJson(result, type);
                    if (userIdTokenDto.getData() != null) {
                        //根据userId和token获取用户信息
                        getUserInfo(userIdTokenDto.getData().getUserId() , userIdTokenDto.getData().getToken());
                    }
                }else {
                    showErrorNotice(baseResponse.getMsg());
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                Log.e("Kestrel ~~~~~~", "onResultError: "+result );
            }
        });
    }


    /**
     * 第三方登录
     *
     * @param thirdRegisterDto
     */
    public void loginThird(ThirdRegisterDto thirdRegisterDto) {
        // Sends the provider's type, with the provider's user id as "token", and target 0.
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        params.addParameter("type", thirdRegisterDto.getType());
        params.addParameter("token", thirdRegisterDto.getId());
        params.addParameter("app", 0);
        params.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        params.addParameter("model", android.os.Build.MODEL);
        params.addParameter("os", JudgeUtils.isPad(this)?"a200":"a100");//设备 a100手机 a200平板
        params.addParameter("version" , getPackageInfo().versionName);
        params.addParameter("target" , 0);
        //确定请求方式
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this){

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode()==200){
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> userIdTokenDto = gson.fromJson(result, type);
                    if (userIdTokenDto.getData() != null) {
                        //根据userId和token获取用户信息
                        getUserInfo(userIdTokenDto.getData().getUserId() , userIdTokenDto.getData().getToken());
                    }
                }else if (baseResponse.getCode()==203){
                    Intent intent = new Intent();
                    intent.putExtra("thirdRegisterDto", new Gson().toJson(thirdRegisterDto));
                    intent.setClass(curContext, AccountBindingActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                Log.e("Kestrel ~~~~~~", "onResultError: "+result );
            }
        });

    }

    /**
     * 切换登录方式
     */
    void changeSelectionLogin() {
        // Clearing both fields runs their text watchers, which hides the error row and the clear
        // icons and unselects the login button before the new mode is set up.
        account_input.setText("");
        password_input.setText("");
        if (type == AccountType.Account) {
            // Account mode allows 20 characters for the account and 30 for the password. It shows
            // the password eye and hides the code buttons and the area code picker.
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            first_login_select.setText(getString(R.string.phone_login));
            second_login_select.setText(getString(R.string.email_login));
            account_input.setHint(getString(R.string.please_input_account));
            account_input.setInputType(InputType.TYPE_CLASS_TEXT);
            password_input.setHint(getString(R.string.please_input_password));
            password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            get_code.setVisibility(View.GONE);
            pass_can_see.setVisibility(View.VISIBLE);
            area_code_select.setVisibility(View.GONE);
            get_code2.setVisibility(View.GONE);
            // If the password step was active, only the hint changes. Otherwise the jump button is
            // reset to next_plan_choose and shown.
            if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                jump_to_another_input_notice.setText("请输入7-30字的密码");
            } else {
                jump_to_another_input_notice.setText("请输入6-20字的账号(数字或字母)");
                jump_to_another_input.setText(getString(R.string.next_plan_choose));
                jump_to_another_input.setVisibility(View.VISIBLE);
            }
        } else if (type == AccountType.Phone){
            // Phone mode allows 11 digits for the number and 4 for the code, whatever area code is
            // selected. Only a new pick in onActivityResult changes the number's limit.
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            first_login_select.setText(getString(R.string.account_password_login));
            second_login_select.setText(getString(R.string.email_login));
            account_input.setHint(getString(R.string.please_input_phone));
            account_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
            password_input.setHint(getString(R.string.please_input_code));
            password_input.setInputType(InputType.TYPE_CLASS_NUMBER);
            get_code.setVisibility(View.VISIBLE);
            pass_can_see.setVisibility(View.GONE);
            area_code_select.setVisibility(View.VISIBLE);
            get_code2.setVisibility(View.VISIBLE);
            if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                jump_to_another_input_notice.setText(getString(R.string.please_input_4_number_code));
            } else {
                jump_to_another_input_notice.setText(getString(R.string.please_input_phone));
                jump_to_another_input.setVisibility(View.GONE);
            }
        }else {
            // Email mode allows 125 characters for the address and 4 for the code, and hides the
            // area code picker.
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            // Also covers a null type, which this else branch turns into Email.
            type = AccountType.Email;
            first_login_select.setText(getString(R.string.account_password_login));
            second_login_select.setText(getString(R.string.phone_login));
            account_input.setHint(getString(R.string.please_input_email_address));
            account_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            password_input.setHint(getString(R.string.please_input_code));
            password_input.setInputType(InputType.TYPE_CLASS_NUMBER);
            get_code.setVisibility(View.VISIBLE);
            pass_can_see.setVisibility(View.GONE);
            area_code_select.setVisibility(View.GONE);
            get_code2.setVisibility(View.VISIBLE);
            if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                jump_to_another_input_notice.setText(getString(R.string.please_input_4_number_code));
            } else {
                jump_to_another_input_notice.setText(getString(R.string.please_input_email_address));
                jump_to_another_input.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取用户的信息
     */
    private void getUserInfo(String id, String token){
        // A GET with the user id and token from a login response, which every login path reaches
        // on success.
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);
        params.addParameter("userId", id);
        params.addParameter("token", token);
        //确定请求方式
        UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack(this){

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse userInfo = gson.fromJson(result, BaseResponse.class);
                // A non-200 code shows the server message and keeps the screen open. Nothing is
                // saved.
                if (userInfo.getCode()==200) {
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> userInfoDto = gson.fromJson(result, type);
                    if (userInfoDto.getData() != null) {
                        //保存用户信息
                        PersonPre.saveUserToken(userInfoDto.getData().getToken());
                        PersonPre.saveUserId(userInfoDto.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(userInfoDto.getData()));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        //退出
                        PreLoginActivity.flagToCloseActivity = true;
                        finish();
                    }
                }else {
                    showErrorNotice(userInfo.getMsg());
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }
        });
    }

    /**
     * 当出现输入框位置的错误提示
     * @param notice
     */
    private void showErrorNotice(String notice){
        // Shows the message in the row under the inputs. The row hides again on the next edit, on
        // the close tap or on a type switch.
        error_notice_rl.setVisibility(View.VISIBLE);
        error_notice.setText(notice);
    }
    /**
     * 获取验证码
     */
    private void receiveCode() {
        // The email and phone paths differ in request and in saved timestamp, but on success both
        // disable the code buttons, focus the code field, open the keyboard and start a countdown.
        if (type == AccountType.Email){
            RequestParams params = UserHttpHelper.getInstace(this)
                    .getRequestParams(BaseApi.getDomain() + MainApi.getEmailCode);
            // The ticket is the entered email with a fixed suffix appended, run through MD5 twice.
            // The email is sent alongside it.
            String ticket = String.format("%scn.com.zny.bible", account_input.getText().toString());
            ticket = Md5Utils.stringToMD5(ticket);
            ticket = Md5Utils.stringToMD5(ticket);
            params.addParameter("email", account_input.getText().toString());
            params.addParameter("ticket", ticket);
            UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object source, CommonResponse obj) {
                    // Only a data value of 1 counts as sent. Any other value leaves the buttons
                    // enabled, with no message.
                    if (obj.getData() == 1) {
                        get_code.setEnabled(false);
                        get_code2.setEnabled(false);
                        password_input.setFocusable(true);
                        password_input.setFocusableInTouchMode(true);
                        password_input.requestFocus();
                        // Records when the email code was sent, kept apart from the phone code
                        // time saved in the other branch.
                        PersonPre.saveEmailCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(curContext,password_input);
                        // The first tick, message 1, runs after one second and continues the email
                        // countdown.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            });
        }else {
            // The area code and number are joined with no separator, so "0086" and "12345678"
            // become "008612345678".
            UserHttpHelper.getInstace(this).getCode(areaCodeItemDto.getCode()+account_input.getText().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object source, CommonResponse obj) {
                    if (obj.getData() == 1) {
                        get_code.setEnabled(false);
                        get_code2.setEnabled(false);
                        password_input.setFocusable(true);
                        password_input.setFocusableInTouchMode(true);
                        password_input.requestFocus();
                        PersonPre.saveCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(curContext,password_input);
                        // The first tick, message 2, runs after one second and continues the phone
                        // countdown.
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
            });
        }
    }

    /**
     * Drives both resend countdowns, one message per second. Message 2 is the phone countdown and
     * message 1 the email countdown, and both share count.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Starting from count 60, the first tick shows 59. Ticks repeat while the mode is
            // still Phone. At 0 the buttons are re-enabled as get_code_again and count goes back
            // to 60.
            if (msg.what == 2) {
                count--;
                get_code.setText(getString(R.string.find_pwd_time, count));
                get_code2.setText(getString(R.string.find_pwd_time, count));
                if (count <= 0) {
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.get_code_again));
                    get_code2.setEnabled(true);
                    get_code2.setText(getString(R.string.get_code_again));
                    count = 60;
                } else {
                    // If the user left Phone mode during the countdown, the next tick ends it
                    // early. The buttons are re-enabled with the get_code label and count is
                    // reset, so the other mode starts fresh.
                    if (type == AccountType.Phone){
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        get_code.setEnabled(true);
                        get_code.setText(getString(R.string.get_code));
                        get_code2.setEnabled(true);
                        get_code2.setText(getString(R.string.get_code));
                        count = 60;
                    }
                }
            } else if (msg.what == 1) {
                // Same logic as the phone branch, keyed to Email mode: leaving Email mode ends
                // this countdown on its next tick.
                count--;
                get_code.setText(getString(R.string.find_pwd_time, count));
                get_code2.setText(getString(R.string.find_pwd_time, count));
                if (count <= 0) {
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.get_code_again));
                    get_code2.setEnabled(true);
                    get_code2.setText(getString(R.string.get_code_again));
                    count = 60;
                } else {
                    if (type == AccountType.Email){
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        get_code.setEnabled(true);
                        get_code.setText(getString(R.string.get_code));
                        get_code2.setEnabled(true);
                        get_code2.setText(getString(R.string.get_code));
                        count = 60;
                    }
                }
            }
        }
    };
    /**
     * Builds the Identity sign-in client and a request for a Google ID token. signOut is called on
     * the new client before the request is built.
     */
    private void googleSignInClient() {
        oneTapClient = Identity.getSignInClient(this);
        oneTapClient.signOut();

        googleSignInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(
                        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                // Your server's client ID, not your Android client ID.
                                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                                // Show all accounts, not only ones previously used to sign in.
                                .setFilterByAuthorizedAccounts(false)
                                .build())
                // Automatically sign in when exactly one credential is retrieved.
                .setAutoSelectEnabled(true)
                .build();
    }

    /**
     * Needs googleSignInClient to have run first. The sign-in UI is launched with SIGN_LOGIN, so
     * its result comes back through onActivityResult.
     */
    public void getGoogleIntent(){
        oneTapClient.beginSignIn(googleSignInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            // Failure to launch the pending intent is only logged, with no message
                            // shown to the user.
                            startIntentSenderForResult(result.getPendingIntent().getIntentSender(), SIGN_LOGIN, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("com.biblevip.tag", "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // When beginSignIn fails, for example when no account can be offered, a
                        // confirm dialog with google_24error is shown and the error is logged.
                        DialogHelper.showConfirmDialog(mContext,getString(R.string.google_24error));
                        Log.e("com.biblevip.tag", "onFailure" + e.getLocalizedMessage());
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two request codes come back from the qq_login flow. The progress shown there is
        // dismissed, and the result goes to the Tencent SDK with the listener WeChatLoginTools
        // provides.
        if (requestCode == 11101||requestCode == 10102) {
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        } else if (requestCode == 1001) {
            // A cancelled country pick returns null data and keeps the current area code.
            if (data != null) {
                areaCodeItemDto = (AreaCodeItemDto)data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                country_choose.setText(areaCodeItemDto.getCode());
                // Code 0086 limits the number to 11 characters and any other code to 30. This
                // lines up with the 7 to 30 digit rule checked for foreign numbers in onClick.
                if ("0086".equals(areaCodeItemDto.getCode())){
                    account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }else {
                    account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                }
            }
        } else if (requestCode == SIGN_LOGIN){
            try {
                // Throws ApiException when the sign-in result holds no credential, which the outer
                // catch handles. A null ID token skips login with no message.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                if (idToken !=  null) {
                    String[] split = idToken.split("\\.");
                    // A JWT has three dot-separated parts, header.payload.signature. Any other
                    // count shows request_wrong and stops.
                    if(split.length != 3){
                        ToastUtil.showMessage(curContext,getString(R.string.request_wrong));
                        return;
                    }
                    // 解析JWT的payload部分
                    String body = Tools.doBase64(split[1]);
                    // The payload is read here without checking its signature. sub becomes the
                    // third-party id, and name and picture fill the profile, with type 4 marking
                    // Google.
                    try{
                        JSONObject jsonObject = new JSONObject(body);
                        String userId = jsonObject.optString("sub");
                        String name = jsonObject.optString("name");
                        String headImg = jsonObject.optString("picture");
                        ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                        thirdRegisterDto.setType(4);
                        thirdRegisterDto.setName(name);
                        thirdRegisterDto.setId(userId);
                        thirdRegisterDto.setIcon(headImg);
                        loginThird(thirdRegisterDto);
                    }catch (Exception e){
                        // Invalid JSON in the decoded payload shows request_wrong, and no login is
                        // attempted.
                        ToastUtil.showMessage(curContext,getString(R.string.request_wrong));
                    }
                }
            } catch (ApiException e) {
                Log.e("com.biblevip.tag", "ApiException:"+e.getMessage());
                // Only a cancelled sign-in gets a dialog. Other ApiException status codes are just
                // logged.
                if (e.getStatusCode() == CommonStatusCodes.CANCELED) {
                    DialogHelper.showConfirmDialog(mContext,getString(R.string.google_more_canceled));
                }
            }
        }

    }
}
