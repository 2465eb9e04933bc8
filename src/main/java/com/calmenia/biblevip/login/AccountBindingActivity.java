/*
 * Lets a user who signed in through a third-party provider either link that identity to an
 * existing account or skip linking. One dialog is reused for all three modes: account and
 * password, phone and SMS code, or email and code. Confirming it sends the matching login request,
 * and a successful login passes its user id and token to the binding request, which then fetches
 * and stores the profile before closing the screen. Skipping calls the third-party login endpoint
 * and goes straight to the profile fetch. The mode field, the dialog widgets and the third-party
 * data from the intent are shared by every step.
 */
package com.calmenia.biblevip.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.Md5Utils;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is attached through the annotation, and the ViewInject fields are filled by the
 * xUtils view injection; initWidget already relies on back_img being set.
 */
@ContentView(R.layout.activity_account_binding)
public class AccountBindingActivity extends BaseBibleActivity {

    @ViewInject(R.id.back_img)
    ImageView back_img; //自定义ToolBar 返回图标

    @ViewInject(R.id.test)
    TextView test;


    /**
     * Built once in bindAccountDialog and only reconfigured and shown by onClick, so every mode
     * shares the same dialog and input widgets.
     */
    private AlertDialog alertDialog; //绑定提示弹窗
    private TextView confirmBtn; //确认按钮（dialog）
    private JudgeUtils judgeUtils;
    private EditText account_input; //用户名、手机号、邮箱输入框
    private EditText password_input; //密码，验证码输入框
    private TextView dialog_binding_title; //绑定提示弹窗标题

    /**
     * Row holding the area code picker; it is visible only in phone mode.
     */
    private LinearLayout area_code_select;
    private TextView get_code; //获取验证码
    private TextView country_choose; //国家区号选择
    /**
     * Starts as mainland China "0086" in initWidget and is replaced by the picker result. Its code
     * chooses both the phone validation rule and the phone field length.
     */
    private AreaCodeItemDto areaCodeItemDto;
    private Context curContext; //获取当前Activity
    private TextView account_not_exist_notice; //绑定账号(dialog)，账号不存在提示

    /**
     * Parsed from the launching intent. skipToBinding and thirdBinding read its id, type and
     * profile fields.
     */
    private ThirdRegisterDto thirdRegisterDto; //第三方登录信息对象

    /**
     * Chooses the branch taken by login and receiveCode. onClick sets it before showing the
     * dialog.
     */
    private AccountType accountType = AccountType.Account; //登录类型，默认为账号登录

    /**
     * Seconds left before a new code may be requested; it is restored to 60 once it reaches zero.
     */
    private int count = 60;

    /**
     * Created at field initialisation, so it runs on the thread that builds the activity and can
     * update get_code directly. Message 0 is a one-second countdown tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick lowers the count and shows it. The first tick after a send shows
                    // 59, and the sixtieth reaches 0.
                    count--;
                    get_code.setText(getString(R.string.find_pwd_time, count));
                    // At 0 the button is re-enabled and relabelled instead of scheduling another
                    // tick, so the chain of delayed messages stops.
                    if (count <= 0) {
                        //获取验证码按钮可以再次点击
                        get_code.setEnabled(true);
                        get_code.setText(getString(R.string.get_code_again));
                        // Reset here so the next successful send counts down from 60 again.
                        count = 60;
                    } else {
                        // Each tick schedules only the next one, so exactly one tick is pending
                        // while the countdown runs.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }


        }
    };

    /**
     * Reads the third-party data, sets the default area code and builds the dialog. onClick uses
     * the dialog widgets, so bindAccountDialog must run here before any button can be pressed.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        back_img.setImageResource(R.mipmap.zn_bg);

        //接收传递过来的第三方登录信息
        Type type = new TypeToken<ThirdRegisterDto>() {
        }.getType();
        getIntent().getSerializableExtra("thirdRegisterDto");

        // The extra is read as a String of JSON and converted by Gson into ThirdRegisterDto, so
        // the caller must put a JSON string under this key. If the extra is absent, Gson returns
        // null.
        thirdRegisterDto = new Gson().fromJson((String) getIntent().getSerializableExtra("thirdRegisterDto"), type);

        curContext = this;

        // This default lets phone mode work without opening the picker, and the dialog shows
        // "0086" until another area is chosen.
        areaCodeItemDto = new AreaCodeItemDto();
        areaCodeItemDto.setCode("0086");
        areaCodeItemDto.setForName("China");
        areaCodeItemDto.setZhName("中国大陆");

        judgeUtils = new JudgeUtils(this);

        bindAccountDialog(); //绑定账号dialog
    }

    /**
     * Every bind button reconfigures the shared dialog the same way: it sets the mode, title,
     * confirm label, visible rows, length limits, hints and input types, clears both fields, and
     * shows it. Clearing stops text typed in one mode from being submitted in another.
     */
    @Event(value = {R.id.activity_back, R.id.skip_button, R.id.bind_account_button, R.id.bind_phone_button, R.id.bind_email_button,})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;

            //暂时跳过绑定账号
            case R.id.skip_button:
                skipToBinding(); //跳过绑定账号，直接第三方登录
                break;

            //账号登录
            case R.id.bind_account_button:
                // Account mode has no area code row and no code button, and only this mode shows
                // the hint that the account does not exist.
                accountType = AccountType.Account;
                dialog_binding_title.setText(getString(R.string.account_binding));
                confirmBtn.setText(getString(R.string.associate));
                area_code_select.setVisibility(View.GONE);
                get_code.setVisibility(View.GONE);
                account_not_exist_notice.setVisibility(View.VISIBLE);

                //设置输入框最大文本数
                account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                // setFilters replaces the whole filter array, so switching modes swaps the length
                // limits instead of stacking them.
                password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                account_input.setText("");
                password_input.setText("");

                account_input.setHint(getString(R.string.please_input_account));
                account_input.setInputType(InputType.TYPE_CLASS_TEXT);

                password_input.setHint(getString(R.string.please_input_password));
                // The password variation masks the typed characters.
                password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                alertDialog.show();
                break;

            //手机号登录
            case R.id.bind_phone_button:
                // Phone mode shows the current area code and the code button. The phone limit is
                // set to 11 here, and onActivityResult changes it when a new area is picked.
                accountType = AccountType.Phone;
                dialog_binding_title.setText(getString(R.string.phone_binding));
                confirmBtn.setText(getString(R.string.confirm));
                area_code_select.setVisibility(View.VISIBLE);
                country_choose.setText(areaCodeItemDto.getCode());
                account_not_exist_notice.setVisibility(View.GONE);
                get_code.setVisibility(View.VISIBLE);

                //设置输入框最大文本数
                account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                // Codes are capped at four characters and entered with the numeric keyboard, in
                // both phone and email mode.
                password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                account_input.setText("");
                password_input.setText("");

                account_input.setHint(getString(R.string.please_input_phone));
                account_input.setInputType(InputType.TYPE_CLASS_PHONE);

                password_input.setHint(getString(R.string.please_input_code));
                password_input.setInputType(InputType.TYPE_CLASS_NUMBER);

                alertDialog.show();
                break;

            //邮箱登录
            case R.id.bind_email_button:
                // Email mode hides the area row but keeps the code button. An address may be up to
                // 125 characters long.
                accountType = AccountType.Email;
                dialog_binding_title.setText(getString(R.string.email_binding));
                confirmBtn.setText(getString(R.string.confirm));
                area_code_select.setVisibility(View.GONE);
                get_code.setVisibility(View.VISIBLE);
                account_not_exist_notice.setVisibility(View.GONE);

                //设置输入框最大文本数
                account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
                password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                account_input.setText("");
                password_input.setText("");

                account_input.setHint(getString(R.string.please_input_email_address));
                account_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//输入类型为邮箱

                password_input.setHint(getString(R.string.please_input_code));
                password_input.setInputType(InputType.TYPE_CLASS_NUMBER);

                alertDialog.show();
                break;
        }
    }

    //绑定账号dialog
    private void bindAccountDialog() {
        //创建dialog
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        //给dialog加载布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_binding_account, null);
        //找到控件+点击事件
        dialog_binding_title = view.findViewById(R.id.dialog_binding_title); //绑定界面标题
        // The layout was inflated with no parent, so every widget lookup goes through the inflated
        // view rather than the activity.
        confirmBtn = view.findViewById(R.id.associate); //确认按钮
        account_input = view.findViewById(R.id.account_input);
        password_input = view.findViewById(R.id.password_input);
        area_code_select = view.findViewById(R.id.area_code_select);//区号选择父布局
        country_choose = view.findViewById(R.id.country_choose);
        account_not_exist_notice = view.findViewById(R.id.account_not_exist_notice);//账号不存在时提示文字

        // The picker is started with request code 1001, which onActivityResult matches to read the
        // chosen area.
        country_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击国家后跳转
                startActivityResult(CountryCodeActivity.class, 1001);
            }
        });

        //获取验证码按钮
        get_code = view.findViewById(R.id.get_code);
        // The number or address is checked before any code is requested, and any failed check
        // returns without calling receiveCode.
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountType == AccountType.Phone) {
                    // areaCodeItemDto starts as a default object, so this check fires only if the
                    // picker hands back a null item.
                    if (areaCodeItemDto == null) {
                        showTipsText(getString(R.string.please_choose_your_area_code));
                        return;

                    } else if (TextUtils.isEmpty(account_input.getText())) {
                        showTipsText(getString(R.string.phone_not_null));
                        return;

                    } else if (areaCodeItemDto.getCode().equals("0086")) {
                        // For "0086" the check is delegated to JudgeUtils.isPhoneValid. No tip is
                        // shown here on failure.
                        if (!judgeUtils.isPhoneValid(account_input.getText().toString())) {
                            return;
                        }
                    } else if (!areaCodeItemDto.getCode().equals("0086")) {
                        // Pattern.matches needs the whole text to match, so the number must be 7
                        // to 30 ASCII digits. For example, "07912345678" passes, while "+44 791"
                        // fails on the plus sign and the space.
                        if (!Pattern.matches("[0-9]{7,30}$", account_input.getText().toString())) {
                            showTipsText(getString(R.string.find_pwd_input_phone_digit_tip));
                            return;
                        }
                    }
                } else {
                    // The code button is hidden in account mode, so this branch serves email mode.
                    if (TextUtils.isEmpty(account_input.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    } else if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", account_input.getText().toString())) {
                        showTipsText(getString(R.string.please_input_correct_email_address));
                        return;
                    }
                }
                // Reached only after validation passes for the current mode.
                receiveCode();
            }
        });

        //确认按钮监听
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming always goes through login, which branches on accountType.
                login();
            }
        });

        //关闭弹窗
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The view is attached but not shown; onClick calls show after setting the mode.
        alertDialog.setView(view);
    }

    //绑定账号
    private void login() {
        // All three branches post to different login endpoints with the same device fields (app 0,
        // target 1, device uuid, model, os and version). On success each passes the returned user
        // id and token to thirdBinding with a label for the mode.
        if (accountType == AccountType.Account) {
            // The account must be 5 to 32 characters, using letters, digits and the listed
            // symbols. "john_doe" passes, "abc" is too short, and "jo doe" fails on the space.
            if (!Pattern.matches("^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$", account_input.getText().toString())) {
                showTipsText(getString(R.string.please_input_account_notice));
                return;
            } else if (!Pattern.matches("^.{6,32}$", password_input.getText().toString())) {
                showTipsText(getString(R.string.please_input_password_notice));
                return;
            }

            String pwd = account_input.getText().toString();//用户名
            String pwdStr = password_input.getText().toString();

            RequestParams requestParams = UserHttpHelper.getInstace(curContext).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2Login);
            requestParams.addParameter("app", 0);
            requestParams.addParameter("uid", pwd);
            // Only the MD5 digest from Md5Utils is sent, not the typed password.
            requestParams.addParameter("pwd", Md5Utils.stringToMD5(pwdStr));

            requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(curContext).getDeviceUuid().toString());
            requestParams.addParameter("model", Build.MODEL);
            // "a200" marks a tablet and "a100" any other device, as decided by JudgeUtils.isPad.
            requestParams.addParameter("os", JudgeUtils.isPad(curContext) ? "a200" : "a100");
            requestParams.addParameter("version", getPackageInfo().versionName);

            requestParams.addParameter("target", 1);
            UserHttpHelper.getInstace(curContext).post(requestParams, new BaseHttpCallBack(curContext) {
                @Override
                public void onResultSuccess(String result) {
                    super.onResultSuccess(result);
                    Log.e("com.biblevip.tag", "onResultSuccess");
                    BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);

                    // Both 200 and 10000 count as success for login. skipToBinding and getUserInfo
                    // accept only 200.
                    if (baseResponse.getCode() == 200 || baseResponse.getCode() == 10000) {
                        Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                        }.getType();
                        VideoCommonResponse<UserIdTokenDto> videoCommonResponse = gson.fromJson(result, type);
                        // A success with no data does nothing, and the dialog stays open.
                        if (videoCommonResponse.getData() != null) {

                            //调用绑定接口
                            thirdBinding(videoCommonResponse.getData().getUserId(), videoCommonResponse.getData().getToken(), getString(R.string.account));
                        }
                    } else {
                        showTipsText(baseResponse.getMsg());
                    }
                }

                @Override
                public void onResultError(String ex) {
                    // Besides the base callback's handling, a failed request is only logged, so
                    // the dialog stays open for another try.
                    super.onResultError(ex);
                    BaseResponse baseResponse = gson.fromJson(ex, BaseResponse.class);
                    Log.e("Kiro ~~~~~~", "onResultError: " + ex);
                }
            });

        } else if (accountType == AccountType.Phone) {
            // Phone login sends the area code shown in country_choose (for example "0086")
            // separately from the number and the typed code.
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2PhoneLogin);

            requestParams.addParameter("target", 1);
            requestParams.addParameter("area", country_choose.getText().toString());
            requestParams.addParameter("phone", account_input.getText().toString());
            requestParams.addParameter("code", password_input.getText().toString());

            requestParams.addParameter("app", 0);
            requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
            requestParams.addParameter("model", Build.MODEL);
            requestParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
            requestParams.addParameter("version", getPackageInfo().versionName);

            UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
                @Override
                public void onResultSuccess(String result) {
                    super.onResultSuccess(result);
                    Log.e("com.biblevip.tag", "onResultSuccess");
                    BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);

                    if (baseResponse.getCode() == 200 || baseResponse.getCode() == 10000) {
                        Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                        }.getType();
                        VideoCommonResponse<UserIdTokenDto> videoCommonResponse = gson.fromJson(result, type);
                        if (videoCommonResponse.getData() != null) {

                            //调用绑定接口
                            thirdBinding(videoCommonResponse.getData().getUserId(), videoCommonResponse.getData().getToken(), getString(R.string.phone));
                        }
                    } else {
                        showTipsText(baseResponse.getMsg());
                    }
                }

                @Override
                public void onResultError(String ex) {
                    super.onResultError(ex);
                    BaseResponse baseResponse = gson.fromJson(ex, BaseResponse.class);
                    Log.e("Kiro ~~~~~~", "onResultError: " + ex);
                }
            });
        } else {
            // This branch handles email mode, and any mode other than Account or Phone.
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2EmailLogin);
            requestParams.addParameter("email", account_input.getText().toString());
            requestParams.addParameter("code", password_input.getText().toString());

            requestParams.addParameter("target", 1);
            requestParams.addParameter("app", 0);
            requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
            requestParams.addParameter("model", Build.MODEL);
            requestParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
            requestParams.addParameter("version", getPackageInfo().versionName);

            UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {

                @Override
                public void onResultSuccess(String result) {
                    super.onResultSuccess(result);
                    Log.e("com.biblevip.tag", "onResultSuccess");
                    BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);

                    if (baseResponse.getCode() == 200 || baseResponse.getCode() == 10000) {
                        Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                        }.getType();
                        VideoCommonResponse<UserIdTokenDto> videoCommonResponse = gson.fromJson(result, type);
                        if (videoCommonResponse.getData() != null) {

                            //调用绑定接口
                            thirdBinding(videoCommonResponse.getData().getUserId(), videoCommonResponse.getData().getToken(), getString(R.string.email));

                        }
                    } else {
                        showTipsText(baseResponse.getMsg());
                    }
                }

                @Override
                public void onResultError(String ex) {
                    super.onResultError(ex);
                    BaseResponse baseResponse = gson.fromJson(ex, BaseResponse.class);
                    Log.e("Kiro ~~~~~~", "onResultError: " + ex);

                }
            });
        }
    }

    //跳过绑定账号
    private void skipToBinding() {
        //调用后台接口，实现第三方登录
        RequestParams requestParams = UserHttpHelper.getInstace(curContext).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        // Skipping sends the third-party id as token, along with the provider type and profile
        // fields. A 200 response goes straight to getUserInfo, with no binding step.
        requestParams.addParameter("target", 1);
        requestParams.addParameter("type", thirdRegisterDto.getType());
        requestParams.addParameter("token", thirdRegisterDto.getId()); //绑定Id token
        requestParams.addParameter("app", 0);

        requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        requestParams.addParameter("model", Build.MODEL);
        requestParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
        requestParams.addParameter("version", getPackageInfo().versionName);

        requestParams.addParameter("nickName", thirdRegisterDto.getName());
        requestParams.addParameter("sex", thirdRegisterDto.getSex());
        requestParams.addParameter("country", thirdRegisterDto.getCountry());
        requestParams.addParameter("province", thirdRegisterDto.getProvince());
        requestParams.addParameter("city", thirdRegisterDto.getCity());
        requestParams.addParameter("icon", thirdRegisterDto.getIcon());  //userIcon
        requestParams.addParameter("sign", thirdRegisterDto.getSign()); //签名

        UserHttpHelper.getInstace(curContext).post(requestParams, new BaseHttpCallBack(curContext) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);

                // Only 200 is treated as success; any other code shows the server message.
                if (baseResponse.getCode() == 200) {

                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> videoCommonResponse = gson.fromJson(result, type);

                    if (videoCommonResponse.getData() != null) {
                        //获取userInfo
                        getUserInfo(videoCommonResponse.getData().getUserId(), videoCommonResponse.getData().getToken());
                    }

                } else {
                    showTipsText(baseResponse.getMsg());
                }
            }

            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
                BaseResponse baseResponse = gson.fromJson(ex, BaseResponse.class);
                Log.e("Kiro ~~~~~~", "onResultError: " + ex);
            }
        });
    }

    /**
     * Links the third-party identity, sent as bindid together with its profile fields, to the
     * account whose userId and token came from login. Success needs code 200 and data equal to 1,
     * and then the profile is fetched. Otherwise the server message is shown with its first
     * literal "type" replaced by typeStr, so a message such as "this type is already bound" names
     * the phone, email or account label instead.
     */
    private void thirdBinding(String userId, String token, String typeStr) {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostThirdBinding);

        requestParams.addParameter("userId", userId);
        requestParams.addParameter("token", token);

        requestParams.addParameter("target", 1);
        requestParams.addParameter("type", thirdRegisterDto.getType());
        requestParams.addParameter("bindid", thirdRegisterDto.getId());

        requestParams.addParameter("nickName", thirdRegisterDto.getName());
        requestParams.addParameter("sex", thirdRegisterDto.getSex());
        requestParams.addParameter("country", thirdRegisterDto.getCountry());
        requestParams.addParameter("province", thirdRegisterDto.getProvince());
        requestParams.addParameter("city", thirdRegisterDto.getCity());
        requestParams.addParameter("icon", thirdRegisterDto.getIcon());

        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                CommonResponse commonResponse = gson.fromJson(result, CommonResponse.class);

                if (commonResponse.getCode() == 200 && commonResponse.getData() == 1) {
                    //获取userInfo
                    getUserInfo(userId, token);
                } else {
                    // replaceFirst takes a regex, but "type" has no special characters, so it
                    // matches the literal word once.
                    showTipsText(commonResponse.getMsg().replaceFirst("type", typeStr));
                }
            }

            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
                BaseResponse baseResponse = gson.fromJson(ex, BaseResponse.class);
                Log.e("Kiro ~~~~~~", "onResultError: " + ex);
            }
        });
    }

    /**
     * Fetches the profile with a GET request. On code 200 with data, it saves the session,
     * announces the login and closes this screen with RESULT_OK. The stored token and user id come
     * from this response, not from the parameters.
     */
    private void getUserInfo(String userId, String token) {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);

        requestParams.addParameter("userId", userId);
        requestParams.addParameter("token", token);

        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> videoCommonResponse = gson.fromJson(result, type);
                    if (videoCommonResponse.getData() != null) {
                        // The token, user id and the full profile as JSON are saved through
                        // PersonPre before the "login" event is posted, so subscribers can read
                        // the new session.
                        PersonPre.saveUserToken(videoCommonResponse.getData().getToken());
                        PersonPre.saveUserId(videoCommonResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(videoCommonResponse.getData()));
                        EventBus.getDefault().post(new MessageEvent("login"));

                        alertDialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        // Static flags on the two login screens are raised so those screens can
                        // close as well; this screen only sets them.
                        PreLoginActivity.flagToCloseActivity = true;
                        LoginActivity.flagToCloseActivity = true;
                        finish();
                    }
                } else {
                    showTipsText(baseResponse.getMsg());
                }
            }

            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
                BaseResponse baseResponse = gson.fromJson(ex, BaseResponse.class);
                Log.e("Kiro ~~~~~~", "onResultError: " + ex);
            }
        });

    }

    //接收验证码
    private void receiveCode() {
        // Requests a verification code. Email mode uses a GET with a ticket, and phone mode uses
        // UserHttpHelper.getCode with the area code and number joined. Only a response with data
        // equal to 1 disables the button, moves focus to the code field, records the send time,
        // opens the keyboard and starts the countdown. Otherwise the button stays enabled.
        if (accountType == AccountType.Email) {//发送邮箱验证码
            //请求服务器,发送验证码到邮箱
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getEmailCode);
            // The ticket is the MD5 of the MD5 of the address with a fixed suffix appended by
            // String.format.
            String ticket = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%scn.com.zny.bible", account_input.getText().toString())));
            requestParams.addParameter("email", account_input.getText().toString());
            requestParams.addParameter("ticket", ticket);
            UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, AccountBindingActivity.this) {
                @Override
                public void onResultSuccess(Object object, CommonResponse results) {
                    if (results.getData() == 1) {
                        showTipsText(getString(R.string.send_success));

                        // The button stays disabled until the handler's countdown reaches 0 and
                        // re-enables it.
                        get_code.setEnabled(false);
                        password_input.setFocusable(true);
                        password_input.setFocusableInTouchMode(true);
                        password_input.requestFocus();

                        // Email send times are saved under their own PersonPre entry, separate
                        // from phone sends.
                        PersonPre.saveEmailCodeGetTime(System.currentTimeMillis());

                        InputMethodUtils.show(curContext, password_input);

                        // The first tick comes one second after a successful send, and each tick
                        // schedules the next.
                        handler.sendEmptyMessageDelayed(0, 1000);

                    }
                }
            });
        } else {
            // The number is sent as area code plus digits, so "0086" and "13800000000" become
            // "008613800000000".
            UserHttpHelper.getInstace(curContext)
                    .getCode(country_choose.getText().toString() + account_input.getText().toString(),
                            new BaseHttpCallBack<CommonResponse>(CommonResponse.class, curContext) {
                                @Override
                                public void onResultSuccess(Object object, CommonResponse results) {
                                    if (results.getData() == 1) {
                                        showTipsText(getString(R.string.send_success));

                                        get_code.setEnabled(false);
                                        password_input.setFocusable(true);
                                        password_input.setFocusableInTouchMode(true);
                                        password_input.requestFocus();

                                        PersonPre.saveCodeGetTime(System.currentTimeMillis());
                                        InputMethodUtils.show(curContext, password_input);

                                        handler.sendEmptyMessageDelayed(0, 1000);
                                    }
                                }
                            });
        }
    }

    @Override
    public void onDestroy() {
        // Pending countdown ticks are removed so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled. A result without data, such as after pressing
        // back, leaves the current area unchanged.
        if (requestCode == 1001 && data != null) { //接收区号选择页面返回的数据
            // The picker returns the chosen area as a serializable AreaCodeItemDto under this key.
            areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            country_choose.setText(areaCodeItemDto.getCode());
            //设置手机号输入框长度
            if ("0086".equals(areaCodeItemDto.getCode())) {
                account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
        }
    }
}
