/*
 * Runs a phone-number login screen. The user picks an area code, asks for a verification code and
 * logs in with it, or logs in through WeChat or QQ instead. initWidget restores the last phone,
 * the saved area and any resend countdown still running from PersonPre. onClick checks the input
 * and hands off to receiveCode, loginCode or loginThird, which call UserHttpHelper. The shared
 * handler ticks the resend countdown held in count, and onActivityResult brings back both the
 * chosen area code and the QQ SDK result. Every successful login stores the token, user id, user
 * info, phone and area, posts a "login" MessageEvent and closes the screen.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_easy_login)
public class EasyLoginActivity extends BaseBibleActivity {

    @ViewInject(R.id.phone_input)
    EditText phoneInput;
    @ViewInject(R.id.code_input)
    EditText codeInput;
    @ViewInject(R.id.get_code)
    TextView getCode;
    @ViewInject(R.id.we_chat_login)
    TextView weChatLogin;
    @ViewInject(R.id.qq_login)
    TextView qqLogin;
    @ViewInject(R.id.local_text)
    TextView localText;
    @ViewInject(R.id.fast_login_agree)
    TextView fastLoginAgree;
    @ViewInject(R.id.login_icon)
    ImageView loginIcon;
    @ViewInject(R.id.login_name)
    TextView loginName;

    /**
     * The selected area. Its getCode() is prefixed to the phone number in every request and
     * decides whether the "0086" phone format check runs.
     */
    private AreaCodeItemDto areaCodeItemDto;
    /**
     * Snapshot of the phone text taken when a code is requested. receiveCode reads this, not the
     * live input, so later edits do not change the request.
     */
    private String judgePhone;
    /**
     * Seconds left before the code can be requested again. The handler lowers it once per second
     * and puts it back to 60 when it reaches zero.
     */
    private int count = 60;
    private Gson gson;
    private JudgeUtils judgeUtils;
    // Counts failed code logins (server code 309)
    private int failTime = 0;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The privacy-policy agreement starts ticked, so fast login is allowed unless the user
        // unticks it.
        fastLoginAgree.setSelected(true);
        gson = new Gson();
        judgeUtils = new JudgeUtils(this);
        if (!TextUtils.isEmpty(PersonPre.getPrePhone())) {
            phoneInput.setText(PersonPre.getPrePhone());
        }
        loginIcon.setImageResource(R.drawable.rect_radius_logo);
        loginName.setText(getString(R.string.app_name));
        if (!TextUtils.isEmpty(PersonPre.getArea())) {
            // If the stored area JSON is corrupt, the parse error is swallowed and the null check
            // below falls back to the default area.
            try {
                areaCodeItemDto = gson.fromJson(PersonPre.getArea(), AreaCodeItemDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (areaCodeItemDto == null) {
            areaCodeItemDto = new AreaCodeItemDto();
            areaCodeItemDto.setCode("0086");
            areaCodeItemDto.setForName("China");
            areaCodeItemDto.setZhName("中国大陆");
        }
        localText.setText(areaCodeItemDto.getCode());
        // Resumes a countdown that was still running when the screen was last closed. For example,
        // if the code was sent 15.7 s ago, integer division gives 15 s elapsed, so count becomes
        // 45 and the button stays disabled.
        if (System.currentTimeMillis() - PersonPre.getCodeGetTime() < 60 * 1000) {
            count = 60 - (int) ((System.currentTimeMillis() - PersonPre.getCodeGetTime()) / 1000);
            getCode.setEnabled(false);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        if (JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.VISIBLE);
        } else {
            weChatLogin.setVisibility(View.GONE);
        }
        // The QQ check reports through a listener, so the QQ button's visibility is set when the
        // callback fires, not right here.
        JudgeUtils.isQQClientAvailable(EasyLoginActivity.this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstal) {
                if (isInstal) {
                    qqLogin.setVisibility(View.VISIBLE);
                } else {
                    qqLogin.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.account_login, R.id.we_chat_login, R.id.qq_login, R.id.get_code, R.id.fast_login,
            R.id.local_text, R.id.fast_login_agree, R.id.fast_login_user_agreement})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.local_text:
                // The chosen area comes back in onActivityResult under request code 1001.
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.account_login:
                startActivityClass(LoginRegisterActivity.class);
                // Closing this screen after opening account login keeps Back from returning to it.
                finish();
                break;
            case R.id.we_chat_login:
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                // WeChat profile data is copied into a type 1 ThirdRegisterDto. loginThird then
                // sends the openid in the WeChat id slot.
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
                break;
            case R.id.qq_login:
                // QQ installation is checked again at tap time. The progress dialog shown here is
                // dismissed in onActivityResult when the QQ request codes come back.
                JudgeUtils.isQQClientAvailable(EasyLoginActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstal) {
                        if (isInstal) {
                            showProgress(getString(R.string.loading));
                            WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                                @Override
                                public void onBackData(WxUserDto wxUserDto) {
                                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                                    // Type 2 makes loginThird send the openid in the second id
                                    // slot, not the WeChat one.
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
                break;
            case R.id.get_code:
                if (areaCodeItemDto == null) {
                    showTipsId(R.string.please_choose_your_area_code);
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsText(getString(R.string.phone_not_null));
                    return;
                }
                // Only the "0086" area gets a format check on the phone number. Any other area
                // code sends whatever non-empty text was typed.
                if (areaCodeItemDto.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                        return;
                    }
                }
                // Captured only after the checks pass, so receiveCode never sees a number that
                // failed validation.
                judgePhone = phoneInput.getText().toString();
                receiveCode();
                break;
            case R.id.fast_login:
                // Login is refused while the agreement toggle is unticked. Requesting a code has
                // no such check.
                if (!fastLoginAgree.isSelected()) {
                    showTipsText("请勾选隐私政策");
                    return;
                }
                if (areaCodeItemDto == null) {
                    showTipsText(getString(R.string.please_choose_your_area_code));
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsId(R.string.phone_not_null);
                    return;
                }
                if (areaCodeItemDto.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                        return;
                    }
                }
                // The code must pass isCodeValid before any request is sent. On failure the method
                // returns without a message of its own.
                if (!judgeUtils.isCodeValid(codeInput.getText().toString())) {
                    return;
                }
                loginCode();
                break;
            case R.id.fast_login_agree:
                // The agreement TextView uses its selected state as a checkbox, and each tap flips
                // it.
                if (fastLoginAgree.isSelected()) {
                    fastLoginAgree.setSelected(false);
                } else {
                    fastLoginAgree.setSelected(true);
                }
                break;
            case R.id.fast_login_user_agreement:
                // The policy page URL is built from the app host plus the ISO code of the current
                // system language. A Firebase event marks the source as "2".
                PublicWebActivity.start(this, AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_privacy_policy");
                break;
        }
    }

    private void loginCode() {
        // The account is the area code joined to the typed phone, for example "0086" followed by
        // the digits. The area code is also passed on its own as the third argument.
        UserHttpHelper.getInstace(this).loginCode(areaCodeItemDto.getCode() + phoneInput.getText().toString(), codeInput.getText().toString(),
                areaCodeItemDto.getCode(), new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, LoginResponse loginResponse) {
                        PersonPre.saveUserToken(loginResponse.getData().getToken());
                        PersonPre.saveUserId(loginResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(loginResponse.getData()));
                        // Saving the phone and area here is what lets initWidget prefill them on
                        // the next visit.
                        PersonPre.savePrePhone(phoneInput.getText().toString());
                        PersonPre.saveArea(gson.toJson(areaCodeItemDto));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        finish();
                    }

                    @Override
                    public void onResultFail(Object tag, LoginResponse loginResponse) {
                        super.onResultFail(tag, loginResponse);
                        // Counted only on code 309. The base class's onResultFail runs first for
                        // every failure.
                        if (loginResponse.getCode() == 309) {
                            failTime++;
                        }
                    }
                });
    }

    private void receiveCode() {
        UserHttpHelper.getInstace(this).getCode(areaCodeItemDto.getCode() + judgePhone, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse commonResponse) {
                // The countdown starts only when the server returns data equal to 1. Any other
                // value leaves the get-code button enabled and the send time unrecorded.
                if (commonResponse.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCode.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    // The send time is stored so that a newly opened screen can resume the
                    // countdown in initWidget.
                    PersonPre.saveCodeGetTime(System.currentTimeMillis());
                    InputMethodUtils.show(EasyLoginActivity.this, codeInput);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });

    }

    /**
     * Each message 0 lowers count and shows it, then schedules itself again one second later. From
     * 60 the label goes 59, 58 and so on. When it reaches 0 the button is re-enabled, shows the
     * get-again text and count resets to 60.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                count--;
                getCode.setText(getString(R.string.find_pwd_time, count));
                if (count <= 0) {
                    getCode.setEnabled(true);
                    getCode.setText(getString(R.string.get_code_again));
                    count = 60;
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops the countdown from updating getCode after the activity has
        // been destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void loginThird(final ThirdRegisterDto thirdRegisterDto) {
        // The id goes in the second argument for type 1 (WeChat) and in the third for any other
        // type. With type 2 the call becomes (2, "", openid).
        UserHttpHelper.getInstace(this).loginThird(thirdRegisterDto.getType(),
                thirdRegisterDto.getType() == 1 ? thirdRegisterDto.getId() : "", thirdRegisterDto.getType() != 1 ? thirdRegisterDto.getId() : ""
                , new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, LoginResponse loginResponse) {
                        // A success response without data is ignored, so the screen stays open.
                        if (loginResponse.getData() != null) {
                            PersonPre.saveUserToken(loginResponse.getData().getToken());
                            PersonPre.saveUserId(loginResponse.getData().getUserId());
                            PersonPre.saveUserInfo(gson.toJson(loginResponse.getData()));
                            // The phone and area saved here are whatever the input and selection
                            // currently hold, even though this login did not use them.
                            PersonPre.savePrePhone(phoneInput.getText().toString());
                            PersonPre.saveArea(gson.toJson(areaCodeItemDto));
                            EventBus.getDefault().post(new MessageEvent("login"));
                            finish();
                        }
                    }

                    @Override
                    public void onResultFail(Object tag, LoginResponse loginResponse) {
                        // Code 203 opens ThirdRegisterActivity with the same DTO and skips the
                        // base failure handling. All other codes fall through to it.
                        if (loginResponse.getCode() == 203) {
                            ThirdRegisterActivity.start(EasyLoginActivity.this, thirdRegisterDto);
                        } else
                            super.onResultFail(tag, loginResponse);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            dismissProgress();
            // The Tencent SDK passes the QQ result to WeChatLoginTools's listener, whose
            // onBackData then leads to loginThird.
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        }
        // The data check skips results that return no Intent. In that case the current area and
        // label stay as they were.
        if (requestCode == 1001 && data != null) {
            areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            localText.setText(areaCodeItemDto.getCode());
        }
    }
}
