/*
 * Confirms the user's current phone number before it can be changed. The stored user profile is
 * read and its number is shown masked. A verification code is requested for that number, and a
 * code the server accepts opens the new-number screen. A Handler-driven countdown keeps the code
 * button disabled between requests, and result code 2011 from the next screen is passed back to
 * the caller.
 */
package com.calmenia.biblevip.mine.set;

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
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseBibleActivity {
    @ViewInject(R.id.phone_show)
    TextView phoneShow;
    @ViewInject(R.id.get_code)
    TextView getCode;
    @ViewInject(R.id.code_input)
    EditText codeInput;
    @ViewInject(R.id.next_step)
    TextView nextStep;

    /**
     * Parsed from the JSON in PersonPre at start-up; its phone number is used both for display and
     * for every code request and check.
     */
    private UserDto userDto;
    private Gson gson;
    /**
     * Seconds left before the code button can be used again; it is reset to 60 when the countdown
     * ends, so the next countdown starts full.
     */
    private int count = 60;//验证码倒计时秒数，60S后恢复

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message with what 0 lowers the count by one and shows it. A new message is
            // queued one second later until the count reaches 0, so one request disables the
            // button for about 60 seconds.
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
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // The empty UserDto is kept only if fromJson throws; if fromJson returns null instead,
        // userDto becomes null.
        userDto = new UserDto();
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //电话隐藏
        phoneShow.setText(resetPhone(userDto.getPhone()));
    }

    private String resetPhone(String phone) {
        String result;
        if (phone.length() < 7) {
            result = phone;
        } else {
            // Replaces the four characters before the last 4 with stars: "13812345678" becomes
            // "138****5678", and "008613812345678" (area code in front) "0086138****5678".
            result = phone.substring(0, Math.max(0, phone.length() - 8)) + "****" + phone.substring(phone.length() - 4);
        }
        return result;
    }

    @Event({R.id.activity_back, R.id.next_step, R.id.get_code})
    private void onClick(View view) {
        int i = view.getId();
        if (i == R.id.activity_back) {
            finish();
        } else if (i == R.id.next_step) {
            if (TextUtils.isEmpty(codeInput.getText())) {
                showTipsText(getString(R.string.code_not_empty));
                return;
            }
            // Type 1 is sent together with the current number and the typed code; only a response
            // whose data is 1 moves on, and any other value leaves the user on this screen.
            UserHttpHelper.getInstace(this).checkCode(userDto.getPhone(), codeInput.getText().toString(), 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object result, CommonResponse dto) {
                    if (dto.getData() == 1) {
                        //跳转新手机获取验证码页面
                        ChangeNewPhoneActivity.start(ChangePhoneActivity.this, ChangePhoneActivity.this.userDto.getPhone(), ChangePhoneActivity.this.codeInput.getText().toString());
                    }
                }
            });

        } else if (i == R.id.get_code) {
            //获取验证码
            getPhoneCode();
        }
    }

    private void getPhoneCode() {
        UserHttpHelper.getInstace(this).getCode(userDto.getPhone(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object loadingVisible, CommonResponse dto) {
                if (dto.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    // The button stays disabled until the countdown message chain re-enables it.
                    getCode.setEnabled(false);
                    // 弹出软键盘
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(ChangePhoneActivity.this, codeInput);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2011 is the code the next screen returns after a successful change; passing it on lets
        // this screen's own caller see the change as well.
        if (resultCode == 2011) {
            //修改完手机号，通知上一页面
            setResult(2011);
            finish();
        }
    }
}
