/*
 * Registration screen that collects an area code, phone number, password and SMS code, then
 * registers the account and logs in with the same credentials. Pressing get-code records the phone
 * number and requests a code. Register is allowed only if that same number is still entered, and a
 * successful register chains straight into login, which stores the session and posts a "login"
 * event. A Handler drives a 60-second resend countdown. Because the request time is saved in
 * PersonPre, initWidget can resume the countdown when the fragment is recreated.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_register)
public class RegisterFragment extends BaseFragment {

    @ViewInject(value = R.id.phone_input)
    EditText phoneInput;
    @ViewInject(value = R.id.pass_input)
    EditText passInput;

    @ViewInject(value = R.id.country_choose)
    TextView countryChoose;

    @ViewInject(value = R.id.get_code)
    TextView getCode;

    @ViewInject(value = R.id.code_input)
    EditText codeInput;

    /**
     * Starts as the "0086" default and is replaced by the country picker's result. Its code is
     * prefixed to the phone number in every request.
     */
    private AreaCodeItemDto areaCodeItemDto;

    /**
     * Seconds left before the code can be requested again. The handler counts it down and resets
     * it to 60 at the end.
     */
    private int count = 60;

    private Gson gson;

    @ViewInject(value = R.id.register_agree)
    TextView registerAgree;

    /**
     * Number that was entered when get-code was last pressed. It stays null until then, so
     * pressing register first fails the equality check and shows please_not_change_phone.
     */
    private String judgePhone;

    private JudgeUtils judgeUtils;

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        areaCodeItemDto = new AreaCodeItemDto();
        areaCodeItemDto.setCode("0086");
        areaCodeItemDto.setForName("China");
        areaCodeItemDto.setZhName("中国大陆");
        countryChoose.setText(areaCodeItemDto.getCode());
        registerAgree.setSelected(true);
        // Resume the resend countdown if a code was requested less than a minute ago
        long now = System.currentTimeMillis() - PersonPre.getCodeGetTime();
        // Example: if the code was requested 15,400 ms ago, 15400 / 1000 = 15, so count = 45, and
        // the first tick one second later shows 44.
        if (now < 60 * 1000) {
            count = 60 - (int) (now / 1000);
            getCode.setEnabled(false);
            // Starts the same one-second tick loop that a fresh code request starts.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Event(value = {R.id.country_choose, R.id.get_code, R.id.register_button, R.id.user_agreement,R.id.register_agree})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.country_choose:
                startActivityResult(1001, CountryCodeActivity.class);
                break;
            case R.id.get_code:
                if (areaCodeItemDto == null) {
                    showTips(R.string.please_choose_your_area_code);
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTips(getString(R.string.phone_not_null));
                    return;
                }
                // Only numbers under the "0086" area code get the format check. Other areas only
                // need to be non-empty.
                if (areaCodeItemDto.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                        return;
                    }
                }
                // Captured before the request is sent, so it is set even if sending the code then
                // fails.
                judgePhone = phoneInput.getText().toString();
                receiveCode();
                break;
            case R.id.register_button:
                // The agreement toggle starts selected in initWidget, and the register_agree case
                // flips it.
                if(!registerAgree.isSelected()){
                    showTips("请勾选隐私政策");
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    showTips(R.string.phone_not_null);
                    return;
                }
                if (areaCodeItemDto.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                        return;
                    }
                }
                // Blocks registering a number other than the one the code was requested for.
                if (!phoneInput.getText().toString().equals(judgePhone)) {
                    showTips(getString(R.string.please_not_change_phone));
                    return;
                }
                if (!judgeUtils.isPwdValid(passInput.getText().toString())) {
                    return;
                }
                if (!judgeUtils.isCodeValid(codeInput.getText().toString())) {
                    return;
                }
                // The keyboard is hidden before the network call.
                Tools.getCloseAndKeyborad(getActivity());
                register();
                break;
            case R.id.register_agree:
                if(registerAgree.isSelected()){
                    registerAgree.setSelected(false);
                }else {
                    registerAgree.setSelected(true);
                }
                break;
            case R.id.user_agreement:
                // The policy page URL is the base host plus "/common/Policy_", the ISO code of the
                // saved system language, and ".html".
                PublicWebActivity.start(getContext(),AppConstants.appBaseHost+"/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage())+".html",false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                Bundle bundle = firebaseUtils.getBundle();
                bundle.putString("from","2");
                firebaseUtils.doLogEvent("page_privacy_policy");
                break;
        }
    }

    private void receiveCode() {
        // The full number is the area code followed directly by the digits, e.g. "0086" +
        // "13800000000".
        UserHttpHelper.getInstace(getContext())
                .getCode(areaCodeItemDto.getCode() + judgePhone, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse bean) {
                        // Only data == 1 counts as sent. Any other value leaves the button enabled
                        // and starts no countdown.
                        if (bean.getData() == 1) {
                            showTips(getString(R.string.send_success));
                            getCode.setEnabled(false);
                            codeInput.setFocusable(true);
                            codeInput.setFocusableInTouchMode(true);
                            codeInput.requestFocus();
                            // The saved timestamp is what lets initWidget restore the countdown
                            // after the fragment is recreated.
                            PersonPre.saveCodeGetTime(System.currentTimeMillis());
                            InputMethodUtils.show(getContext(), codeInput);
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                });
    }

    /**
     * Each what = 0 message is one tick. It decrements count, shows it, and reposts itself one
     * second later until count reaches 0. From 60 that is 60 ticks showing 59 down to 0, after
     * which the button is re-enabled and count is reset to 60.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                count--;
                getCode.setText(getString(R.string.find_pwd_time, count));
                // The "<=" check also ends the loop if a resumed count was already 0 or below
                // before the tick.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code passed to startActivityResult in onClick. A null Intent leaves
        // the current area code unchanged.
        if (requestCode == 1001 && data != null) {
            areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            countryChoose.setText(areaCodeItemDto.getCode());
        }
    }

    /**
     * The password is sent only as its MD5 string. The full number and the bare area code are
     * passed as separate arguments, and the remaining arguments are fixed null, "" or -1 values.
     */
    private void register() {
        // Reads the inputs again at call time rather than using judgePhone. The equality check in
        // onClick makes these the same value.
        UserHttpHelper.getInstace(getContext())
                .register(0, areaCodeItemDto.getCode()+ phoneInput.getText().toString(), areaCodeItemDto.getCode(),
                        codeInput.getText().toString(), null, null
                        , Md5Utils.stringToMD5(passInput.getText().toString()), "",
                        null, -1, null,
                        null, null, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                            @Override
                            public void onResultSuccess(Object tag, CommonResponse bean) {
                                // Login runs only when data == 1. Any other result shows nothing
                                // from this callback.
                                if (bean.getData() == 1) {
                                    showTips(getString(R.string.register_success));
                                    login();
                                }

                            }
                        });
    }

    /**
     * Reuses the same full number and MD5-hashed password, so the user is logged in without typing
     * anything again.
     */
    private void login() {
        UserHttpHelper.getInstace(getContext())
                .login(areaCodeItemDto.getCode() + phoneInput.getText().toString(), Md5Utils.stringToMD5(passInput.getText().toString()),
                        new BaseHttpCallBack<LoginResponse>(LoginResponse.class, getContext()) {
                            @Override
                            public void onResultSuccess(Object tag, LoginResponse bean) {
                                // A null data field is treated as failure, and nothing is stored.
                                if (bean.getData() != null) {
                                    PersonPre.saveUserId(bean.getData().getUserId());
                                    PersonPre.saveUserToken(bean.getData().getToken());
                                    PersonPre.saveUserInfo(gson.toJson(bean.getData()));
                                    // The phone number is saved without the area prefix. The area
                                    // itself is saved separately as JSON.
                                    PersonPre.savePrePhone(phoneInput.getText().toString());
                                    PersonPre.saveArea(gson.toJson(areaCodeItemDto));
                                    PersonPre.saveArea(gson.toJson(areaCodeItemDto));
                                    // Other subscribers receive a "login" MessageEvent whatever
                                    // activity hosts this fragment.
                                    EventBus.getDefault().post(new MessageEvent("login"));
                                    // hasLogin is called only when the host is a
                                    // LoginRegisterActivity.
                                    if(getActivity() instanceof LoginRegisterActivity) {
                                        ((LoginRegisterActivity)(getActivity())).hasLogin();
                                    }
                                }
                            }
                        });
    }

    @Override
    public void onDestroy() {
        // Drops pending ticks so the handler does not update getCode after the fragment is
        // destroyed. The saved request time still lets a new instance resume the countdown.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
