/*
 * Collects a new phone number and an SMS code, then submits them together with the old phone and
 * code passed in through start() to rebind the account's phone. The area code starts at a built-in
 * default and can be replaced from CountryCodeActivity; it is prefixed to the typed number both
 * when requesting a code and when rebinding. After a code is sent, a Handler counts down 60
 * seconds while the send button stays disabled. On success the new full number is written into the
 * cached user JSON and result 2011 is returned before finishing.
 */
package com.calmenia.biblevip.mine.set;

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
import com.calmenia.biblevip.login.CountryCodeActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_new_phone)
public class ChangeNewPhoneActivity extends BaseBibleActivity {

    @ViewInject(R.id.phone_show)
    EditText newPhone;

    @ViewInject(R.id.code_input)
    EditText codeInput;

    @ViewInject(R.id.get_code)
    TextView getCode;

    @ViewInject(R.id.complete_change)
    TextView completeChange;

    @ViewInject(R.id.phone_con)
    TextView phoneCon;

    private AreaCodeItemDto areaCodeItemDto;

    private Gson gson;

    private UserDto userDto;
    private String oldCode;
    private String oldPhone;

    /**
     * Extra keys shared by start() and initWidget, so both must use the same constants.
     */
    private static String oldCodeExtra = "extraOldCode";

    private static String oldPhoneExtra = "extraOldPhone";


    /**
     * Launches for a result with request code 1021; the caller supplies the old phone and its
     * verification code.
     */
    public static void start(Activity activity,String oldPhone, String oldCode){
        Intent intent = new Intent(activity,ChangeNewPhoneActivity.class);
        intent.putExtra(oldPhoneExtra,oldPhone);
        intent.putExtra(oldCodeExtra,oldCode);
        activity.startActivityForResult(intent,1021);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        oldCode = getIntent().getStringExtra(oldCodeExtra);
        oldPhone = getIntent().getStringExtra(oldPhoneExtra);
        // areaCodeItemDto is null on first setup, so the default area code is installed and the
        // label shows its display name.
        if (areaCodeItemDto == null){
            areaCodeItemDto = new AreaCodeItemDto();
            areaCodeItemDto.setCode("0086");
            areaCodeItemDto.setForName("China");
            areaCodeItemDto.setZhName("中国大陆");
            phoneCon.setText("中国大陆");
        }
        // Fallback object used if the cached user JSON fails to parse.
        userDto = new UserDto();
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.activity_back,R.id.complete_change, R.id.get_code, R.id.phone_con})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.complete_change:
                if (TextUtils.isEmpty(newPhone.getText())) {
                    showTipsText(getString(R.string.please_input_new_phone));
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText())) {
                    showTipsText(getString(R.string.please_input_code));
                    return;
                }
                changePhone();
                break;
            case R.id.get_code:
                if (TextUtils.isEmpty(newPhone.getText())) {
                    showTipsText(getString(R.string.please_input_new_phone));
                    return;
                }
                // A code is requested only when an area code exists, because it forms the prefix
                // of the number sent.
                if (TextUtils.isEmpty(areaCodeItemDto.getCode()))return;
                getPhoneCode();
                break;
            case R.id.phone_con:
                startActivityResult(CountryCodeActivity.class,1001);
                break;
        }
    }

    /**
     * The number sent is the area code followed by the digits, e.g. "0086" + "13812345678" gives
     * "008613812345678". Only a data value of 1 disables the button, focuses the code field, opens
     * the keyboard and starts the countdown.
     */
    private void getPhoneCode(){
        UserHttpHelper.getInstace(this).getCode(areaCodeItemDto.getCode()+ newPhone.getText().toString(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object url, CommonResponse o) {
                if (o.getData() == 1){
                    showTipsText(getString(R.string.send_success));
                    getCode.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(ChangeNewPhoneActivity.this, codeInput);
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }
        });
    }

    /**
     * Seconds remaining; it is reset to 60 when the countdown ends so the next send starts from
     * the full value.
     */
    private int count = 60;

    // Counts down once per second until the code can be requested again
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each message decrements the count and re-posts itself one second later. The first
            // tick shows 59; when the count reaches 0 the button is re-enabled and nothing is
            // re-posted, so the loop stops.
            if (msg.what == 0){
                count --;
                getCode.setText(getString(R.string.find_pwd_time,count));
                if (count <=0){
                    getCode.setEnabled(true);
                    getCode.setText(getString(R.string.get_code_again));
                    count = 60;
                }else handler.sendEmptyMessageDelayed(0,1000);
            }
        }
    };

    /**
     * Sends the old phone and code along with the full new number, the new code and, separately,
     * the bare area code.
     */
    private void changePhone(){
        UserHttpHelper.getInstace(this).rebindPhone(PersonPre.getUserID(), PersonPre.getUserToken(),
                oldPhone, oldCode,
                areaCodeItemDto.getCode() + newPhone.getText().toString(),
                codeInput.getText().toString(), areaCodeItemDto.getCode(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object url, CommonResponse o) {
                if (o.getData() == 1){
                    // Stores the number with its area-code prefix, the same form
                    // AccountSafeActivity masks with resetPhone.
                    userDto.setPhone(areaCodeItemDto.getCode() + newPhone.getText().toString());
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                    // 2011 is the result AccountSafeActivity checks before reloading the phone.
                    setResult(2011);
                    finish();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The intent is null when the picker closes without a choice, so the current area code is
        // kept; after a pick the label shows the code rather than the name.
        if (requestCode == 1001 && intent != null){
            areaCodeItemDto = (AreaCodeItemDto) intent.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            phoneCon.setText(areaCodeItemDto.getCode());
        }
    }
}
