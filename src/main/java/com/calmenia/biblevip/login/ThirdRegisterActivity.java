/*
 * Registers a third-party account against a phone number, then logs in with it. The caller passes
 * a ThirdRegisterDto through start, and its type picks which id slot and title are used. The user
 * requests an SMS code, which starts a 60-second countdown kept in PersonPre so that it survives
 * reopening the screen. Completing the form calls register, whose success chains into login. login
 * stores the session, posts a "login" event and returns result 2001.
 */
package com.calmenia.biblevip.login;

import android.app.Activity;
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
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_third)
public class ThirdRegisterActivity extends BaseBibleActivity {

    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.third_notice)
    TextView thirdNotice;
    @ViewInject(R.id.phone_con)
    TextView phoneCon;
    @ViewInject(R.id.phone_input)
    EditText phoneInput;
    @ViewInject(R.id.code_input)
    EditText codeInput;
    @ViewInject(R.id.get_code)
    TextView getCode;
    private AreaCodeItemDto areaCodeItemDto;
    /**
     * Seconds left before the code can be requested again; the handler resets it to 60 once it
     * reaches zero.
     */
    private int count = 60;
    // Counts down once per second until the code can be requested again
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Decrements before display, so a fresh countdown from 60 first shows 59.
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
                default:
                    break;
            }
        }
    };
    private String judgePhone;
    private JudgeUtils judgeUtils;
    private static String thirdDataExtra = "extraThirdData";
    private ThirdRegisterDto thirdRegisterDto;
    private boolean isWeChat;
    private Gson gson;


    /**
     * The caller receives result 2001 for request code 1014 only after a successful login.
     */
    public static void start(Activity activity, ThirdRegisterDto thirdRegisterDto) {
        Intent intent = new Intent(activity, ThirdRegisterActivity.class);
        intent.putExtra(thirdDataExtra, thirdRegisterDto);
        activity.startActivityForResult(intent, 1014);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // The extra must be present, because getType is called on it at once.
        thirdRegisterDto = (ThirdRegisterDto) getIntent().getSerializableExtra(thirdDataExtra);
        // Type 1 sets isWeChat, which later decides whether the third-party id goes in the first
        // or second id argument of register and loginThird.
        if (thirdRegisterDto.getType() == 1) {
            isWeChat = true;
            thirdNotice.setText(R.string.please_input_your_phone_code);
            topTitle.setText(getString(R.string.we_chat_login));
        } else {
            isWeChat = false;
            thirdNotice.setText(R.string.please_input_your_phone_code);
            topTitle.setText(getString(R.string.qq_login));
        }
        judgeUtils = new JudgeUtils(this);
        // Defaults the area to "0086" so both buttons work before a country is picked.
        if (areaCodeItemDto == null) {
            areaCodeItemDto = new AreaCodeItemDto();
            areaCodeItemDto.setCode("0086");
            areaCodeItemDto.setForName("China");
            areaCodeItemDto.setZhName("\u4e2d\u56fd\u5927\u9646");
            phoneCon.setText("0086");
        }
        // Resumes a countdown begun earlier: a code fetched 15 s ago gives 15000 / 1000 = 15, so
        // count becomes 45 and the button stays disabled.
        if (System.currentTimeMillis() - PersonPre.getCodeGetTime() < 1 * 60 * 1000) {
            count = 60 - (int) (((System.currentTimeMillis() - PersonPre.getCodeGetTime()) / 1000));
            getCode.setEnabled(false);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }


    /**
     * Each button checks the area code and a non-empty phone before any network call; the code
     * itself is only validated on completion.
     */
    @Event({R.id.activity_back, R.id.get_code, R.id.phone_con, R.id.complete_register})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.get_code:
                if (areaCodeItemDto == null) {
                    showTipsId(R.string.please_choose_your_area_code);
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsId(R.string.phone_not_null);
                    break;
                }
                // Captured at click time, so receiveCode sends the number as typed when the button
                // was pressed.
                judgePhone = phoneInput.getText().toString();
                receiveCode();
                break;
            case R.id.phone_con:
                // The picked country comes back through onActivityResult under request code 1001.
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.complete_register:
                if (areaCodeItemDto == null) {
                    showTipsText(getString(R.string.please_choose_your_area_code));
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsId(R.string.phone_not_null);
                    return;
                }
                // isCodeValid returns false on a bad code, and that ends the handler here.
                if (!judgeUtils.isCodeValid(codeInput.getText().toString())) {
                    return;
                }
                register();
                break;
            default:
                break;
        }
    }


    private void register() {
        // The phone argument joins the area code and number, for example "0086" + "13800000000".
        // The password is a random 20-character string hashed with Md5Utils, so it is never shown
        // to the user.
        UserHttpHelper.getInstace(this).register(thirdRegisterDto.getType(), areaCodeItemDto.getCode() + phoneInput.getText().toString(),
                areaCodeItemDto.getCode(), codeInput.getText().toString(), isWeChat ? thirdRegisterDto.getId() : "",
                !isWeChat ? thirdRegisterDto.getId() : "", Md5Utils.stringToMD5(NumSetUtils.getRandomString(20)), thirdRegisterDto.getName(),
                thirdRegisterDto.getIcon(), thirdRegisterDto.getSex(), "", thirdRegisterDto.getProvince(), thirdRegisterDto.getCity(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object sender, CommonResponse resp) {
                        // Only a data value of 1 counts as success; any other value leaves the
                        // screen as it is, with no message.
                        if (resp.getData() == 1) {
                            login();
                        }
                    }
                });
    }


    private void login() {
        // Logs in with the same type and id slot arrangement as register, so the new account is
        // found by its third-party id.
        UserHttpHelper.getInstace(this).loginThird(thirdRegisterDto.getType(), isWeChat ? thirdRegisterDto.getId() : "", !isWeChat ? thirdRegisterDto.getId() : "", new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
            @Override
            public void onResultSuccess(Object sender, LoginResponse resp) {
                // A null payload ends nothing, and the user stays on the screen.
                if (resp.getData() != null) {
                    PersonPre.saveUserId(resp.getData().getUserId());
                    PersonPre.saveUserToken(resp.getData().getToken());
                    PersonPre.saveUserInfo(gson.toJson(resp.getData()));
                    // The phone is stored without its area code; the area is stored separately as
                    // JSON.
                    PersonPre.savePrePhone(phoneInput.getText().toString());
                    PersonPre.saveArea(gson.toJson(areaCodeItemDto));
                    // Other screens listening for the "login" event refresh before this activity
                    // closes with 2001.
                    EventBus.getDefault().post(new MessageEvent("login"));
                    setResult(2001);
                    finish();
                }

            }
        });
    }


    private void receiveCode() {
        UserHttpHelper.getInstace(this).getCode(areaCodeItemDto.getCode() + judgePhone, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse resp) {
                // The button is disabled and the countdown started only after the server confirms
                // the send. A failed request leaves the button usable.
                if (resp.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCode.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    // The send time is saved so that initWidget can resume the countdown if the
                    // screen is reopened within a minute.
                    PersonPre.saveCodeGetTime(System.currentTimeMillis());
                    InputMethodUtils.show(ThirdRegisterActivity.this, codeInput);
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
        if (requestCode == 1001) {
            // Backing out of the picker returns null data, which keeps the previous area code.
            if (data != null) {
                areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                phoneCon.setText(areaCodeItemDto.getCode());
            }
        }
    }
}
