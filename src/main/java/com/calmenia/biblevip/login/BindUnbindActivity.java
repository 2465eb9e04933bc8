/*
 * Binds or unbinds one of three credential kinds: an account name with password, a phone number
 * with a code, or an email address with a code. The "type" intent extra picks the kind, and
 * "bindingOrNot" picks bind or unbind. initWidget sets hints, input types, length limits and
 * visibility for that kind. get_code validates the address and calls receiveCode, which requests a
 * code and starts a countdown on the handler. bind_button calls the matching bindUnbind method; on
 * success it returns result 2101 with "success"=1 and finishes.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Md5Utils;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.regex.Pattern;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_bind_unbind)
public class BindUnbindActivity extends BaseBibleActivity {
    @ViewInject(value = R.id.clear)
    ImageView clear;
    @ViewInject(value = R.id.clear2)
    ImageView clear2;
    @ViewInject(value = R.id.account_unbind_check)
    TextView account_unbind_check;

    @ViewInject(value = R.id.account_input)
    EditText account_input;
    @ViewInject(value = R.id.account_input_ll)
    LinearLayout account_input_ll;

    @ViewInject(value = R.id.password_input)
    EditText password_input;
    @ViewInject(value = R.id.get_code)
    TextView get_code;
    @ViewInject(value = R.id.bind_button)
    TextView bind_button;
    @ViewInject(value = R.id.password_input_ll)
    LinearLayout password_input_ll;

    @ViewInject(value = R.id.bind_unbind_title)
    TextView bind_unbind_title;
    @ViewInject(value = R.id.country_choose)
    TextView country_choose;
    @ViewInject(value = R.id.area_code_select)
    LinearLayout area_code_select;
    @ViewInject(value = R.id.pass_can_see)
    ImageView pass_can_see;

    /**
     * Read once from the intent; when unbinding, the account field is disabled and the agreement
     * toggle must be on before the request is sent.
     */
    boolean bindingOrNot = false;//绑定还是解绑
    /**
     * Set in initWidget from the "type" extra: 0 gives Account, 1 gives Phone, and any other value
     * gives Email.
     */
    AccountType type = AccountType.Account;
    /**
     * Holds only the area code; starts from the "area" extra and is replaced by the country
     * picker's result in onActivityResult.
     */
    private AreaCodeItemDto areaCodeItemDto;
    /**
     * Seconds left on the resend countdown; the handler decrements it and puts it back to 60 when
     * it reaches zero.
     */
    private int count = 60;
    private Context curContext;
    /**
     * Flipped by account_unbind_check; the bind button checks it only when unbinding.
     */
    private boolean agree = false;
    private boolean showPassword = false;//是否显示密码
    /**
     * When unbinding, this comes from the intent and is the value sent, while the field shows
     * displayAccount; when binding, it is overwritten from the field before a request.
     */
    private String account;
    /**
     * Text placed in the locked account field when unbinding, so the user sees which credential is
     * being removed.
     */
    private String displayAccount;
    private JudgeUtils judgeUtils;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        curContext = this;
        bindingOrNot = getIntent().getBooleanExtra("bindingOrNot",false);
        judgeUtils = new JudgeUtils(this);
        account = getIntent().getStringExtra("account");

        displayAccount = getIntent().getStringExtra("displayAccount");
        Log.e("com.biblevip.tag", "initWidget: "+account );

        String area = getIntent().getStringExtra("area");
        // A missing area extra falls back to 0086, which also selects the mainland-number check in
        // onClick.
        if (area==null)area="0086";
        areaCodeItemDto = new AreaCodeItemDto();
        areaCodeItemDto.setCode(area);
        country_choose.setText(areaCodeItemDto.getCode());
        if (bindingOrNot){//绑定
            account_unbind_check.setVisibility(View.GONE);
            bind_button.setText(getString(R.string.bind));
        }else {//解绑
            account_unbind_check.setVisibility(View.VISIBLE);
            bind_button.setText(getString(R.string.unbind2));
            // Unbinding acts on the value already bound, so the field is locked and filled with
            // displayAccount in each branch below.
            account_input.setEnabled(false);
        }
        // Type 0 is an account with a password: the eye icon toggles visibility, and there is no
        // code button or area picker.
        if (getIntent().getIntExtra("type",0)==0){
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            type = AccountType.Account;
            account_input.setHint(getString(R.string.please_input_account));
            account_input.setInputType(InputType.TYPE_CLASS_TEXT);
            password_input.setHint(getString(R.string.please_input_password));
            password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            get_code.setVisibility(View.GONE);
            pass_can_see.setVisibility(View.VISIBLE);
            area_code_select.setVisibility(View.GONE);
            if (bindingOrNot){
                bind_unbind_title.setText(getString(R.string.account_add));
            }else {
                bind_unbind_title.setText(getString(R.string.account_unbind));
                account_input.setText(displayAccount);
            }
        }else if (getIntent().getIntExtra("type",0)==1){//手机号绑定和解绑
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            // For phone and email, the second field holds a 4-digit numeric code instead of a
            // password.
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            type = AccountType.Phone;
            account_input.setHint(getString(R.string.please_input_phone));
            account_input.setInputType(InputType.TYPE_CLASS_PHONE);
            password_input.setHint(getString(R.string.please_input_code));
            password_input.setInputType(InputType.TYPE_CLASS_NUMBER);
            get_code.setVisibility(View.VISIBLE);
            pass_can_see.setVisibility(View.GONE);
            area_code_select.setVisibility(View.VISIBLE);
            if (bindingOrNot){
                bind_unbind_title.setText(getString(R.string.phone_bind));
            }else {
                bind_unbind_title.setText(getString(R.string.phone_unbind));
                 account_input.setText(displayAccount);
            }
        }else {//邮箱绑定和解绑
            // Everything other than types 0 and 1 is handled as email, with an address of up to
            // 125 characters.
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            type = AccountType.Email;
            account_input.setHint(getString(R.string.please_input_account));
            account_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            password_input.setHint(getString(R.string.please_input_code));
            password_input.setInputType(InputType.TYPE_CLASS_NUMBER);
            get_code.setVisibility(View.VISIBLE);
            pass_can_see.setVisibility(View.GONE);
            area_code_select.setVisibility(View.GONE);
            if (bindingOrNot){
                bind_unbind_title.setText(getString(R.string.email_bind));
            }else {
                bind_unbind_title.setText(getString(R.string.email_unbind));
                account_input.setText(displayAccount);
            }
        }
        // The account container is highlighted only while binding, because the field is disabled
        // when unbinding.
        account_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b&&bindingOrNot){
                    account_input_ll.setSelected(true);
                }else {
                    account_input_ll.setSelected(false);
                }
            }
        });
        password_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    password_input_ll.setSelected(true);
                }else {
                    password_input_ll.setSelected(false);
                }
            }
        });
        // This watcher and the next select the button only when both fields hold text, and
        // clearing either field deselects it. The state is only visual: the click handler runs its
        // own checks.
        account_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()!=0){
                    clear.setVisibility(View.VISIBLE);
                    if (!password_input.getText().toString().equals("")){
                        bind_button.setSelected(true);
                    }
                }else {
                    clear.setVisibility(View.GONE);
                    bind_button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        password_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()!=0){
                    clear2.setVisibility(View.VISIBLE);
                    if (!account_input.getText().toString().equals("")){
                        bind_button.setSelected(true);
                    }
                }else {
                    clear2.setVisibility(View.GONE);
                    bind_button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Event(value = {R.id.activity_back,R.id.clear,R.id.clear2,R.id.country_choose,R.id.get_code,R.id.pass_can_see,R.id.bind_button,R.id.account_unbind_check})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.pass_can_see:
                // Each tap flips between the visible and hidden password input types and swaps the
                // eye icon to match.
                showPassword = !showPassword;
                if (showPassword){
                    pass_can_see.setImageResource(R.mipmap.password_show);
                    password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    pass_can_see.setImageResource(R.mipmap.password_conceal);
                    password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.clear:
                account_input.getText().clear();
                break;
            case R.id.clear2:
                password_input.getText().clear();
                break;
            // Format checks run only when binding; when unbinding, only the emptiness check
            // applies, because the field shows displayAccount rather than the value that is sent.
            case R.id.get_code:
                Log.e("com.biblevip.tag", "onClick: "+account_input.getText().toString() );
                if (type == AccountType.Phone){
                    if (TextUtils.isEmpty(account_input.getText())){
                        showTipsText(getString(R.string.phone_not_null));
                        return;
                    }
                    // Numbers with code 0086 go through judgeUtils.isPhoneValid, and any other
                    // code needs 7 to 30 digits: "1234567" passes, "12345" fails.
                    if (areaCodeItemDto.getCode().equals("0086")){
                        if (bindingOrNot){
                            if (!judgeUtils.isPhoneValid(account_input.getText().toString())){
                                return;
                            }
                        }
                    }else {//国际手机号
                        if (bindingOrNot) {// the number unbound is the bound one, shown masked
                            if (!Pattern.matches("[0-9]{7,30}$",account_input.getText().toString())) {
                                showTipsText(getString(R.string.find_pwd_input_phone_digit_tip));
                                return;
                            }
                        }
                    }
                }else {
                    // Any type other than Phone reaches this branch; the code button is hidden for
                    // Account type, so in practice this serves Email.
                    if (TextUtils.isEmpty(account_input.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    }
                    if (bindingOrNot) {
                        if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", account_input.getText().toString())) {
                            showTipsText(getString(R.string.please_input_correct_email_address));
                            return;
                        }
                    }
                }
                receiveCode();
                break;
            case R.id.country_choose:
                // The chosen entry comes back through onActivityResult with request code 1001.
                startActivityResult(CountryCodeActivity.class,1001);
                break;
            case R.id.account_unbind_check:
                agree = !agree;
                account_unbind_check.setSelected(agree);
                break;
            case R.id.bind_button:
                // Binding goes ahead directly; unbinding needs agree to be true.
                if (bindingOrNot||agree){
                    if (type==AccountType.Account){//账号
                        bindUnbindAccount();
                    }else if (type==AccountType.Phone){//手机号
                        bindUnbindPhone();
                    }else {//邮箱
                        bindUnbindEmail();
                    }
                }else {
                    showTipsText(getString(R.string.agree_unbind_account_notice));
                }
                break;
        }
    }

    //Handler处理60s倒计时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {// 处理验证码
                count--;
                // find_pwd_time is formatted with the seconds left, so the first tick shows 59.
                get_code.setText(getString(R.string.find_pwd_time, count));
                if (count <= 0) {// 计时完毕后改变当前UI
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.get_code_again));
                    count = 60;
                } else {// 事件处理
                    handler.sendEmptyMessageDelayed(3, 1000);
                }
            }else if (msg.what==4){
                count--;
                get_code.setText(getString(R.string.find_pwd_time, count));
                if (count <= 0) {// 计时完毕后改变当前UI
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.get_code_again));
                    count = 60;
                } else  {// 事件处理
                    if (type==AccountType.Email){
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }else {
                        get_code.setEnabled(true);
                        get_code.setText(getString(R.string.get_code));
                        count = 60;
                    }
                }
            }
        }
    };

    /**
     * 获取验证码(邮箱和手机号)
     * */

    private void receiveCode() {
        // For email, the address comes from the field when binding; when unbinding, the account
        // from the intent is used.
        if (type==AccountType.Email){
            if (bindingOrNot){
                account = account_input.getText().toString();
            }
            RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getEmailCode);
            // ticket is a double MD5 over the address followed by a fixed suffix, sent together
            // with the address.
            String encryptedParameters = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%s%s",account, "cn.com.zny.bible")));
            params.addParameter("email",account);
            params.addParameter("ticket",encryptedParameters);
            UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object o, CommonResponse resp) {
                    // Only data 1 starts the countdown and disables the button; any other value
                    // leaves the button ready for another try.
                    if (resp.getData() == 1) {
                        showTipsText(getString(R.string.send_success));
                        (get_code).setEnabled(false);
                        password_input.setFocusable(true);
                        password_input.setFocusableInTouchMode(true);
                        password_input.requestFocus();
                        // Email and phone store their send times under separate PersonPre entries.
                        PersonPre.saveEmailCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(curContext,password_input);
                        // The first tick comes one second later, so count moves from 60 to 59 on
                        // the first update.
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }
                }
            });
        }else {
            if (bindingOrNot){
                account = account_input.getText().toString();
            }
            // The number is sent as the area code followed by the digits, so 0086 plus 123456789
            // becomes 0086123456789.
            UserHttpHelper.getInstace(this).getCode(areaCodeItemDto.getCode()+account, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object o, CommonResponse resp) {
                    if (resp.getData() == 1) {
                        showTipsText(getString(R.string.send_success));
                        (get_code).setEnabled(false);
                        password_input.setFocusable(true);
                        password_input.setFocusableInTouchMode(true);
                        password_input.requestFocus();
                        PersonPre.saveCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(curContext,password_input);
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                }
            });
        }
    }

    /**
     * 绑定解绑手机号
     */
    private void bindUnbindPhone() {
        // account is read from the field only if it is still null; if receiveCode or the intent
        // already set it, the number sent is that one and not a later edit of the field.
        if (TextUtils.isEmpty(account_input.getText().toString())){
            showTipsText(getString(R.string.please_input_phone));
            return;
        }
        if (TextUtils.isEmpty(password_input.getText().toString())) {
            showTipsText(getString(R.string.please_input_4_number_code));
            return;
        }
        if (account==null){
            account = account_input.getText().toString();
        }
        // Bind and unbind send the same parameters and differ only in the endpoint.
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + (
                        bindingOrNot?MainApi.getPostV2BindPhone:MainApi.getPostV2UnbindPhone));
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());
        // Here the area code is a separate parameter, unlike getCode, which prefixes it to the
        // number.
        params.addParameter("area",areaCodeItemDto.getCode());
        params.addParameter("phone",account);
        params.addParameter("code",password_input.getText().toString());
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                // The raw body is parsed into CommonResponse; any code other than 200 shows the
                // server message with its first "type" replaced by the localized word for phone.
                CommonResponse response = gson.fromJson(result, CommonResponse.class);
                if (response.getCode() == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("success",1);
                    // Result code 2101 with success=1 tells the caller the change went through.
                    setResult(2101,intent);
                    finish();
                } else {
                    showTipsText(response.getMsg().replaceFirst("type",getString(R.string.phone)));
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }
        });
    }

    /**
     * 绑定解绑账号
     */
    private void bindUnbindAccount() {
        // When binding, the typed account replaces the intent value; when unbinding, the account
        // from the intent is validated and sent.
        if (bindingOrNot){
            account = account_input.getText().toString();
        }
        if (TextUtils.isEmpty(account)){
            showTipsText(getString(R.string.please_input_account));
            return;
        }
        if (TextUtils.isEmpty(password_input.getText().toString())){
            showTipsText(getString(R.string.please_input_password));
            return;
        }
        // The account must be 5 to 32 characters from letters, digits and ~!@#$%&*_+=-. : "abc12"
        // passes, "ab c1" fails on the space.
        if (!Pattern.matches("^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$",account)){
            showTipsText(getString(R.string.please_input_account_notice));
            return;
        }
        // The password may be any 6 to 32 characters.
        if (!Pattern.matches("^.{6,32}$",password_input.getText().toString())){
            showTipsText(getString(R.string.please_input_password_notice));
            return;
        }
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + (
                bindingOrNot?MainApi.getPostV2BindAccount:MainApi.getPostV2UnbindAccount));
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());
        params.addParameter("uid",account);
        // The password is sent as its MD5 digest, not as the typed text.
        params.addParameter("pwd", Md5Utils.stringToMD5(password_input.getText().toString()));
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                CommonResponse response = gson.fromJson(result, CommonResponse.class);
                if (response.getCode() == 200) {
                    // Here success also needs data 1; code 200 with any other data neither
                    // finishes the activity nor shows a message.
                    if (response.getData()==1) {
                        Intent intent = new Intent();
                        intent.putExtra("success",1);
                        setResult(2101,intent);
                        finish();
                    }
                } else {
                    showTipsText(response.getMsg().replaceFirst("type",getString(R.string.account)));
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }
        });
    }

    /**
     * 绑定解绑邮箱
     */
    private void bindUnbindEmail() {
        // account is taken from the field only when null, but the emptiness check below looks at
        // the field itself.
        if (account==null){
            account = account_input.getText().toString();
        }
        if (TextUtils.isEmpty(account_input.getText().toString())){
            showTipsText(getString(R.string.please_input_email_address));
            return;
        }
        if (TextUtils.isEmpty(password_input.getText().toString())) {
            showTipsText(getString(R.string.please_input_4_number_code));
            return;
        }
        if (!Pattern.matches("^.{1,70}@.{1,30}\\..{1,30}$",account)){
            showTipsText(getString(R.string.please_input_correct_email_address));
            return;
        }
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + (
               bindingOrNot?MainApi.getPostV2BindEmail:MainApi.getPostV2UnbindEmail));
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());
        params.addParameter("email",account);
        params.addParameter("code",password_input.getText().toString());
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                CommonResponse response = gson.fromJson(result, CommonResponse.class);
                if (response.getCode() == 200) {
                    if (response.getData()==1) {
                        Intent intent = new Intent();
                        intent.putExtra("success",1);
                        setResult(2101,intent);
                        finish();
                    }
                } else {
                    showTipsText(response.getMsg().replaceFirst("type",getString(R.string.email)));
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler does not update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {//区号选择
            // A null intent, as when the picker is left without a choice, keeps the current area
            // code.
            if (data != null) {
                areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                country_choose.setText(areaCodeItemDto.getCode());
                // 0086 limits the number to 11 characters and other codes to 30; the new filter
                // applies to edits made from now on.
                if ("0086".equals(areaCodeItemDto.getCode())) {
                    account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }else {
                    account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                }
            }
        }
    }
}
