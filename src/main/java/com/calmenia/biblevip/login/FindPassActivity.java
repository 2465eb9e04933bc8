/*
 * Lets a user reset a forgotten password with a verification code sent either to a phone number
 * (prefixed by an area code) or to an email address. The launching intent picks the starting mode,
 * and a toggle button can switch it. initWidget reads the intent extras and calls
 * changeSelectionFind to set up the shared input field. onClick validates the input, then either
 * requests a code (receiveCode or receiveEmailCode) or submits the reset (findBackPass). A
 * successful code request disables the get-code button and starts a one-second Handler countdown
 * driven by the count field; a successful reset closes the screen.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.regex.Pattern;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_find_pass)
public class FindPassActivity extends BaseBibleActivity {
    @ViewInject(value = R.id.code_input)
    EditText codeInput;
    @ViewInject(value = R.id.new_pass)
    EditText newPass;
    @ViewInject(value = R.id.get_code)
    TextView getCode;
    @ViewInject(value = R.id.find_back)
    TextView findBack;
    @ViewInject(R.id.phone_input)
    EditText phoneInput;
    @ViewInject(R.id.country_choose)
    TextView countryChoose;
    /**
     * Selected area code. It starts as an empty instance filled from the "area" extra in
     * changeSelectionFind, and is replaced by whatever the country picker returns under request
     * code 1001.
     */
    private AreaCodeItemDto areaCodeItemDto;
    private JudgeUtils judgeUtils;
    @ViewInject(R.id.change_password_method)
    TextView change_password_method;
    /**
     * 是否通过手机修改密码
     */
    private boolean throughPhone;
    /**
     * Prefilled into the shared input field whenever the screen is in email mode.
     */
    private String email;
    /**
     * Prefilled into the shared input field whenever the screen is in phone mode.
     */
    private String phone;
    /**
     * When false the mode toggle is hidden, so the user stays in the mode the intent chose.
     */
    private boolean showTheOtherOption;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        judgeUtils = new JudgeUtils(FindPassActivity.this);
        // With no extras the screen opens in phone mode and the toggle is shown.
        throughPhone = getIntent().getBooleanExtra("throughPhone", true);
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        showTheOtherOption = getIntent().getBooleanExtra("showTheOtherOption", true);
        areaCodeItemDto = new AreaCodeItemDto();
        // Verification codes are limited to 4 characters and new passwords to 20.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        newPass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Must run after areaCodeItemDto is created, because the phone branch writes the area code
        // into it.
        changeSelectionFind();
        if (!showTheOtherOption) {
            change_password_method.setVisibility(View.GONE);
        }
    }

    @Event(value = {
            R.id.activity_back,
            R.id.country_choose,
            R.id.get_code,
            R.id.find_back,
            R.id.change_password_method

    })
    private void onClick(View v) {
        // The get_code and find_back branches each return at the first failed check, so the
        // network is reached only when every check passes.
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.country_choose:
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.get_code:
                if (throughPhone) {
                    // Null only if a country-picker result carried no area code extra.
                    if (areaCodeItemDto == null) {
                        showTipsId(R.string.please_choose_your_area_code);
                        return;
                    } else if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.phone_not_null));
                        return;
                    } else if (areaCodeItemDto.getCode().equals("0086")) {
                        if (judgeUtils.isPhoneValid(phoneInput.getText().toString())) {

                        } else {
                            return;
                        }
                    } else if (!areaCodeItemDto.getCode().equals("0086")) {
                        // Other area codes need only 7 to 30 digits, and matches requires the
                        // whole string to fit: "1234567" passes, while "12345" or "12-3456" is
                        // rejected.
                        if (!Pattern.matches("[0-9]{7,30}$", phoneInput.getText().toString())) {
                            showTipsText(getString(R.string.find_pwd_input_phone_digit_tip));
                            return;
                        }
                    }
                    //开始向后台发送消息
                    receiveCode();
                } else {
                    if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    }
                    // This local shadows the email field, which keeps the value from the intent.
                    String email = phoneInput.getText().toString();
                    //开始向后台发送消息
                    if (Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", email)) {
                        receiveEmailCode();
                    } else {
                        showTipsText(getString(R.string.please_input_correct_email_address));
                    }
                }
                break;
            case R.id.find_back:
                // Same checks as get_code, but a code must also be entered, and the new password
                // must pass isPwdValid, which returns here without a tip of its own.
                if (throughPhone) {
                    if (areaCodeItemDto == null) {
                        showTipsText(getString(R.string.please_choose_your_area_code));
                        return;
                    } else if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.phone_not_null));
                        return;
                    } else if (TextUtils.isEmpty(codeInput.getText())) {
                        showTipsId(R.string.code_not_empty);
                        return;
                    } else if (judgeUtils.isPwdValid(newPass.getText().toString())) {

                    } else {
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    }
                    String email = phoneInput.getText().toString();
                    if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", email)) {
                        showTipsText(getString(R.string.please_input_correct_email_address));
                        return;
                    }
                    if (TextUtils.isEmpty(codeInput.getText())) {
                        showTipsId(R.string.code_not_empty);
                        return;
                    }
                    if (!judgeUtils.isPwdValid(newPass.getText().toString())) {
                        return;
                    }
                }
                // Reached only when every check in the active mode has passed.
                findBackPass();
                break;
            case R.id.change_password_method:
                // Flips the mode and rebuilds the field; a countdown already running is left as it
                // is.
                throughPhone = !throughPhone;
                changeSelectionFind();
                break;
        }
    }

    /**
     * 切换手机号/邮箱两种找回方式的界面
     */
    void changeSelectionFind() {
        // Reuses phoneInput for both modes by swapping its input type, hint, prefilled text and
        // length limit (125 characters for email, 11 for phone).
        if (!throughPhone) {
            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            countryChoose.setVisibility(View.GONE);
            phoneInput.setHint(getString(R.string.please_input_email_address));
            phoneInput.setText(email);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
            change_password_method.setText(R.string.change_password_through_phone);
        } else {
            // Switching back to phone mode resets the area code to the "area" extra or "0086",
            // replacing any country picked earlier, and resets the length limit to 11.
            String area = getIntent().getStringExtra("area");
            if (area == null) {
                area = "0086";
            }
            countryChoose.setVisibility(View.VISIBLE);
            // Writes into the existing instance, so areaCodeItemDto must be non-null here.
            areaCodeItemDto.setCode(area);
            countryChoose.setText(areaCodeItemDto.getCode());
            phoneInput.setHint(getString(R.string.please_input_phone));
            phoneInput.setText(phone);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            change_password_method.setText(R.string.change_password_through_email);
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * 邮箱获取验证码
     */
    private void receiveEmailCode() {
        // Sends the email plus a "ticket" that is MD5 applied twice to the email followed by a
        // fixed suffix.
        RequestParams mRequestParams = UserHttpHelper.getInstace(FindPassActivity.this).getRequestParams((BaseApi.getDomain() + MainApi.getEmailCode));
        String mdstr = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%scn.com.zny.bible", phoneInput.getText().toString())));
        mRequestParams.addParameter("email", phoneInput.getText().toString());
        mRequestParams.addParameter("ticket", mdstr);
        UserHttpHelper.getInstace(FindPassActivity.this).get(mRequestParams, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object bean, CommonResponse result) {
                // Only data == 1 counts as sent; any other result shows nothing. On success the
                // button is disabled, the code field is focused, the keyboard is opened and the
                // first countdown tick is scheduled one second later.
                if (result.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCode.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(FindPassActivity.this, codeInput);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    private void receiveCode() {
        // The area code and the digits are joined with no separator, e.g. "0086" + "12345678"
        // gives "008612345678".
        UserHttpHelper.getInstace(FindPassActivity.this).getCode(areaCodeItemDto.getCode() + phoneInput.getText().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
                        public void onResultSuccess(Object bean, CommonResponse result) {
                if (result.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCode.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(FindPassActivity.this, codeInput);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    /**
     * 找回密码
     */
    private void findBackPass() {
        if (throughPhone) {
            // Builds the number the same way as receiveCode and sends the new password as a single
            // MD5 hash.
            UserHttpHelper.getInstace(FindPassActivity.this).findPass(areaCodeItemDto.getCode() + phoneInput.getText().toString(), codeInput.getText().toString(), Md5Utils.stringToMD5(newPass.getText().toString()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object bean, CommonResponse result) {
                    // Both code 200 and data 1 are needed; otherwise the server's message is shown
                    // and the screen stays open.
                    if (result.getCode() == 200 && result.getData() == 1) {
                        showTipsText(getString(R.string.find_back_success));
                        finish();
                    } else {
                        showTipsText(result.getMsg());
                    }
                }
            });
        } else {
            // The email reset builds its own POST and parses the raw JSON string itself with the
            // callback's gson.
            RequestParams mRequestParams = UserHttpHelper.getInstace(FindPassActivity.this).getRequestParams((BaseApi.getDomain() + MainApi.getPostChangePasswordThroughEmail));
            mRequestParams.addParameter("code", codeInput.getText().toString());
            mRequestParams.addParameter("pwd", Md5Utils.stringToMD5(newPass.getText().toString()));
            mRequestParams.addParameter("email", phoneInput.getText());
            UserHttpHelper.getInstace(FindPassActivity.this).post(mRequestParams, new BaseHttpCallBack(this) {
                @Override
                public void onResultSuccess(String result) {
                    super.onResultSuccess(result);
                    Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                    CommonResponse responseInfo = gson.fromJson(result, CommonResponse.class);
                    // Success rule matches the phone branch: code 200 and data 1 close the screen,
                    // anything else shows the server message.
                    if (responseInfo.getCode() == 200 && responseInfo.getData() == 1) {
                        showTipsText(getString(R.string.find_back_success));
                        finish();
                    }else {
                        showTipsText(responseInfo.getMsg());
                    }
                }

                @Override
                public void onResultError(String result) {
                    // On error the raw body is logged and the screen stays open.
                    super.onResultError(result);
                    BaseResponse responseInfo = gson.fromJson(result, BaseResponse.class);
                    Log.e("Yoni ~~~~~~", "onResultError: " + result);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent intent) {
        super.onActivityResult(arg0, arg1, intent);
        // 1001 matches the request made by country_choose; a cancelled pick with a null intent
        // keeps the current code.
        if (arg0 == 1001 && intent != null) {
            areaCodeItemDto = (AreaCodeItemDto) intent.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            countryChoose.setText(areaCodeItemDto.getCode());
            // "0086" numbers are capped at 11 characters and others at 30, in line with the 7 to
            // 30 digit rule in onClick.
            if ("0086".equals(areaCodeItemDto.getCode())) {
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler does not update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*********************
     * 验证码
     *************************/
    private int count = 60;
    /**
     * Each message 0 decrements count and shows the remaining seconds. At zero it re-enables the
     * button and resets count to 60; otherwise it schedules the next tick. Starting at 60, the
     * first tick shows 59 and the sixtieth tick, about a minute later, reaches 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    count--;
                    getCode.setText(getString(R.string.find_pwd_time, count));
                    if (count <= 0) {
                        getCode.setEnabled(true);
                        getCode.setText(getString(R.string.get_code_again));
                        count = 60;
                    } else {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };
}
