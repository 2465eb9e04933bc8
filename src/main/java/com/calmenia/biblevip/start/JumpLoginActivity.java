/*
 * Logs a user in with a phone number and an SMS code, then hands the new user id and token back to
 * the activity that started it. The area code defaults to 0086, can be replaced through
 * CountryCodeActivity, and is put in front of the phone number for both the code request and the
 * login. Requesting a code disables the get-code button and starts a handler countdown that
 * enables it again. Logging in is refused until a code has been requested. A successful login
 * stores the session in PersonPre and finishes with RESULT_OK.
 */
package com.calmenia.biblevip.start;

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
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.login.CountryCodeActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jump_login)
public class JumpLoginActivity extends BaseBibleActivity {
    @ViewInject(R.id.country_choose)
    TextView countryChoose;
    @ViewInject(R.id.get_code)
    TextView getCode;
    @ViewInject(R.id.phone_input)
    EditText phoneInput;
    @ViewInject(R.id.code_input)
    EditText codeInput;

    private JudgeUtils judgeUtils;
    /**
     * Phone number captured when a code was last requested; only get_code sets it, after
     * validation, and fast_login treats a non-empty value as proof that a code was asked for.
     */
    private String judgePhone;
    private AreaCodeItemDto areaCodeItemDto;
    private Gson gson;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        judgeUtils = new JudgeUtils(this);
        // Preset area, so both buttons work without a visit to the country picker.
        areaCodeItemDto = new AreaCodeItemDto();
        areaCodeItemDto.setCode("0086");
        areaCodeItemDto.setForName("China");
        areaCodeItemDto.setZhName("中国大陆");
        countryChoose.setText(areaCodeItemDto.getCode());


    }

    @Event({R.id.activity_back, R.id.country_choose, R.id.get_code, R.id.fast_login})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.country_choose:
                startActivityResult(CountryCodeActivity.class, 1001);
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
                // The phone format is checked only for the 0086 area code; numbers under other
                // codes are sent as typed, and nothing more is shown here when the check fails.
                if (areaCodeItemDto.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                        return;
                    }
                }
                judgePhone = phoneInput.getText().toString();
                receiveCode();
                break;
            case R.id.fast_login:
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
                if (!judgeUtils.isCodeValid(codeInput.getText().toString())) {
                    return;
                }
                // judgePhone is set only by get_code, so a login attempt before any code request
                // stops here.
                if (TextUtils.isEmpty(judgePhone)) {
                    showTipsId(R.string.please_get_code_before_login);
                    return;
                }
                loginCode();

                break;
            default:
                break;
        }
    }

    private void receiveCode() {
        // The full number is the area code followed by the phone, e.g. 0086 and 1234 give
        // 00861234.
        UserHttpHelper.getInstace(this).getCode(areaCodeItemDto.getCode() + judgePhone, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse commonResponse) {
                // Only a data value of 1 counts as sent; the button is then disabled and the first
                // countdown tick is posted one second later.
                if (commonResponse.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCode.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(JumpLoginActivity.this, codeInput);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    private void loginCode() {
        // Reads the current phone field rather than judgePhone, and sends the area code on its own
        // as well as in the prefix.
        UserHttpHelper.getInstace(this).loginCode(areaCodeItemDto.getCode() + phoneInput.getText().toString(), codeInput.getText().toString(), areaCodeItemDto.getCode(), new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, LoginResponse loginResponse) {
                // The session is saved before returning, so JumpActivity can also find the user id
                // through PersonPre on later calls.
                PersonPre.saveUserToken(loginResponse.getData().getToken());
                PersonPre.saveUserId(loginResponse.getData().getUserId());
                PersonPre.saveUserInfo(gson.toJson(loginResponse.getData()));
                PersonPre.savePrePhone(phoneInput.getText().toString());
                PersonPre.saveArea(gson.toJson(areaCodeItemDto));
                PersonPre.saveHasOutLogin(true);
                Intent intent=new Intent();
                // These extra keys must match the ones JumpActivity reads for request code 1036.
                intent.putExtra("BIBLE_VIPlogin_user_id",loginResponse.getData().getUserId());
                intent.putExtra("BIBLE_VIPlogin_user_token",loginResponse.getData().getToken());
                setResult(RESULT_OK,intent);
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so that no tick touches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used for the country picker; a null Intent keeps the current
        // area.
        if (requestCode == 1001) {
            if (data != null) {
                areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                countryChoose.setText(areaCodeItemDto.getCode());
            }
        }

    }

    /**
     * Seconds left. Each tick decrements before it updates the label, so the first label shows 59;
     * after 60 ticks the button is enabled again and the count resets to 60 for the next request.
     */
    private int count = 60;
    // Counts down the resend delay once per second
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                count--;
                getCode.setText(getString(R.string.find_pwd_time, count));
                // Reaching 0 ends the chain, because no further message is posted.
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
}
