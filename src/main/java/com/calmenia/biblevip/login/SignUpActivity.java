/*
 * Runs the username-and-password sign-up screen. Text watchers mark the sign-up button selected
 * only while both fields hold text, and any edit hides the error banner. Focus listeners and the
 * keyboard bar help the user move between the two fields. Tapping sign-up checks that neither
 * field is empty and that the agree control is on, showing the agreement dialog if it is off.
 * signUp then checks both formats and posts the account; on code 200 it passes the returned userId
 * and token to getUserInfo. getUserInfo stores the profile in PersonPre, posts a "login"
 * MessageEvent and finishes, and every failure goes through showErrorNotice.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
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

@ContentView(R.layout.activity_sign_up)
public class SignUpActivity extends BaseBibleActivity {

    /**
     * Shows whether the user agrees to the terms, swapping between protocol_select and
     * protocol_unselect as onClick flips agree.
     */
    @ViewInject(R.id.radio_button)
    ImageView agreeRadioButton;

    @ViewInject(R.id.account_input_ll)
    LinearLayout account_input_ll;

    @ViewInject(R.id.account_input)
    EditText account_input;

    @ViewInject(R.id.password_input)
    EditText password_input;

    @ViewInject(R.id.password_input_ll)
    LinearLayout password_input_ll;

    @ViewInject(R.id.root_layout)
    ViewGroup root_layout;

    @ViewInject(R.id.keyboard_notice_ll)
    LinearLayout keyboard_notice_ll;

    /**
     * The text of this view also acts as state: onClick compares it to next_plan_choose to decide
     * which field gets focus next.
     */
    @ViewInject(R.id.jump_to_another_input)
    TextView jump_to_another_input;

    @ViewInject(R.id.jump_to_another_input_notice)
    TextView jump_to_another_input_notice;

    @ViewInject(R.id.sign_up_tv)
    TextView sign_up_tv;

    @ViewInject(R.id.back_img)
    ImageView back_img;

    @ViewInject(R.id.clear)
    ImageView clear;

    @ViewInject(R.id.clear2)
    ImageView clear2;

    @ViewInject(R.id.pass_can_see)
    ImageView pass_can_see;

    @ViewInject(R.id.error_notice)
    TextView error_notice;

    /**
     * Banner filled by showErrorNotice. Any text change in either field hides it, and so does the
     * close icon.
     */
    @ViewInject(R.id.error_notice_rl)
    RelativeLayout error_notice_rl;

    @ViewInject(R.id.error_notice_close)
    ImageView error_notice_close;

    /**
     * Set to this in initWidget so the anonymous dialog listeners can pass the activity to
     * PublicWebActivity.start.
     */
    Context curContext;

    /**
     * Starts true, so the agreement dialog only appears after the user turns the agree control
     * off.
     */
    boolean agree = true;
    /**
     * Built once in initWidget and shown only from the sign_up_tv branch, after both fields were
     * found non-empty. Confirming it calls signUp but leaves agree false, so the next tap on
     * sign-up shows the dialog again.
     */
    private AlertDialog alertDialog;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        curContext = this;
        back_img.setImageResource(R.mipmap.zn_bg);

        // Shows keyboard_notice_ll, which holds the jump-to-other-field control, only while the
        // soft keyboard is open.
        SoftKeyBroadManager softKeyBroadManager = new SoftKeyBroadManager(root_layout);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                keyboard_notice_ll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                keyboard_notice_ll.setVisibility(View.GONE);
            }
        });
        // On gaining focus this listener sets the jump control to point at the password field. On
        // losing focus it only clears the highlight and leaves the text for the other field's
        // listener to set.
        account_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    account_input_ll.setSelected(true);
                    jump_to_another_input.setText(getString(R.string.next_plan_choose));
                    jump_to_another_input_notice.setText(getString(R.string.please_input_account_notice));
                } else {
                    account_input_ll.setSelected(false);
                }
            }
        });

        password_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    password_input_ll.setSelected(true);
                    jump_to_another_input.setText(getString(R.string.last_plan_choose));
                    jump_to_another_input_notice.setText(getString(R.string.please_input_password_notice));
                } else {
                    password_input_ll.setSelected(false);
                }
            }
        });

        // Keeps sign_up_tv selected only while both fields are non-empty. For example, typing "a"
        // here while the password is empty leaves it unselected, and emptying either field
        // deselects it. The selected state only changes the button's look, since onClick checks
        // for empty fields itself.
        account_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_notice_rl.setVisibility(View.GONE);
                if (s.length() != 0) {
                    clear.setVisibility(View.VISIBLE);
                    if (!password_input.getText().toString().equals("")) {
                        sign_up_tv.setSelected(true);
                    }
                } else {
                    clear.setVisibility(View.GONE);
                    sign_up_tv.setSelected(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirrors the account watcher: it shows or hides clear2 and selects sign_up_tv only when
        // the account field also has text.
        password_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_notice_rl.setVisibility(View.GONE);
                if (s.length() != 0) {
                    clear2.setVisibility(View.VISIBLE);
                    if (!account_input.getText().toString().equals("")) {
                        sign_up_tv.setSelected(true);
                    }
                } else {
                    clear2.setVisibility(View.GONE);
                    sign_up_tv.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog uses the pay_success_dialog style and a custom view. Its buttons are wired
        // here because the view is inflated only once.
        alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_agree_protocol, null);
        alertDialog.setView(v);
        v.findViewById(R.id.agree_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                signUp();
            }
        });
        v.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        v.findViewById(R.id.terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the language-specific agreement page, for example appBaseHost +
                // "/common/Agreement_en.html" when getNowIso returns "en".
                PublicWebActivity.start(curContext, AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                // Logs the same page_privacy_service event with from = "2" as the service_protocol
                // case in onClick, so taps from the dialog and from the screen are counted the
                // same way.
                FirebaseUtils utils = new FirebaseUtils(mContext);
                utils.getBundle().putString("from", "2");
                utils.doLogEvent("page_privacy_service");
            }
        });
        v.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebActivity.start(curContext, AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                FirebaseUtils utils = new FirebaseUtils(mContext);
                utils.getBundle().putString("from", "2");
                utils.doLogEvent("page_privacy_policy");
            }
        });
    }

    /**
     * Tracks whether the password is shown in plain text. It starts hidden and pass_can_see
     * toggles it.
     */
    boolean showPassword = false;

    /**
     * xUtils sends clicks on these ids to this method. Ids with no case in the switch, such as the
     * phone, email, social-login and sign_up ids, fall through and do nothing.
     */
    @Event(value = {R.id.activity_back, R.id.account_login, R.id.phone_login, R.id.email_login, R.id.sign_up,
            R.id.wechat_login, R.id.qq_login, R.id.agree, R.id.service_protocol, R.id.privacy_policy,
            R.id.clear, R.id.clear2, R.id.jump_to_another_input, R.id.have_account, R.id.pass_can_see,
            R.id.sign_up_tv, R.id.error_notice_close})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            // Flips agree and its icon together, so the image always matches the flag that the
            // sign_up_tv branch checks.
            case R.id.agree:
                if (agree) {
                    agreeRadioButton.setImageResource(R.mipmap.protocol_unselect);
                    agree = false;
                } else {
                    agreeRadioButton.setImageResource(R.mipmap.protocol_select);
                    agree = true;
                }
                break;
            case R.id.service_protocol:
                PublicWebActivity.start(this, AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                FirebaseUtils utils = new FirebaseUtils(mContext);
                utils.getBundle().putString("from", "2");
                utils.doLogEvent("page_privacy_service");
                break;
            case R.id.privacy_policy:
                PublicWebActivity.start(this, AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                FirebaseUtils utils2 = new FirebaseUtils(mContext);
                utils2.getBundle().putString("from", "2");
                utils2.doLogEvent("page_privacy_policy");
                break;
            case R.id.clear:
                account_input.getText().clear();
                break;

            case R.id.clear2:
                password_input.getText().clear();
                break;
            // Changing the input type switches between masked and visible text without touching
            // the field's contents.
            case R.id.pass_can_see:
                showPassword = !showPassword;
                if (showPassword) {
                    pass_can_see.setImageResource(R.mipmap.password_show);
                    password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pass_can_see.setImageResource(R.mipmap.password_conceal);
                    password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            // Opens LoginActivity with type 0 and finishes this screen, so pressing back from the
            // login screen does not come back here.
            case R.id.have_account:
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.jump_to_another_input:
                // Uses the label text to decide the direction: "next" moves focus to the password
                // field, anything else moves it back to the account field. The focus listeners
                // then set the same text again.
                if (jump_to_another_input.getText().equals(getString(R.string.next_plan_choose))) {
                    jump_to_another_input.setText(getString(R.string.last_plan_choose));
                    jump_to_another_input_notice.setText(getString(R.string.please_input_password_notice));
                    password_input.requestFocus();
                } else {
                    jump_to_another_input.setText(getString(R.string.next_plan_choose));
                    jump_to_another_input_notice.setText(getString(R.string.please_input_account_notice));
                    account_input.requestFocus();
                }
                break;
            // Both fields must be non-empty, or the tap is ignored with no message. After that,
            // agreement is required before signUp runs.
            case R.id.sign_up_tv:
                String pass = password_input.getText().toString();
                String account = account_input.getText().toString();
                if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(account))
                    return;
                if (!agree) {
                    alertDialog.show();
                    return;
                }
                signUp();
                break;
            case R.id.error_notice_close:
                error_notice_rl.setVisibility(View.GONE);
                break;
        }
    }

    private void signUp() {
        String pass = password_input.getText().toString();
        String account = account_input.getText().toString();
        // The account must be 5 to 32 characters long, using only letters, digits and the listed
        // symbols. For example, "abcd" fails on length and "john doe" fails on the space, while
        // "john_doe" passes.
        if (!Pattern.matches("^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$", account)) {
            showErrorNotice(getString(R.string.please_input_account_notice));
            return;
        } else if (!Pattern.matches("^.{6,32}$", pass)) {
            showErrorNotice(getString(R.string.please_input_password_notice));
            return;
        }

        // The sign-up request always sends app = 0, the account as uid, and the password only
        // after it has gone through Md5Utils.stringToMD5.
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2SignUp);
        requestParams.addParameter("app", 0);
        requestParams.addParameter("uid", account_input.getText());
        requestParams.addParameter("pwd", Md5Utils.stringToMD5(pass));
        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                // The reply is parsed twice: first as a plain BaseResponse to read the code, and
                // then with a TypeToken so Gson can fill the generic UserIdTokenDto payload.
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type signType = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> signResponse = gson.fromJson(result, signType);
                    // A 200 reply with null data ends the flow here, with no error shown and the
                    // screen left open.
                    if (signResponse.getData() != null) {
                        getUserInfo(signResponse.getData().getUserId(), signResponse.getData().getToken());
                    }
                } else {
                    showErrorNotice(response.getMsg());
                }
            }

            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
            }
        });
    }

    /**
     * Second step of sign-up: it fetches the profile with the userId and token returned by the
     * sign-up call, and on success turns it into a stored login.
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
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type signType = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> infoResponse = gson.fromJson(result, signType);
                    if (infoResponse.getData() != null) {
                        // The token and userId are taken from the info payload rather than the
                        // sign-up payload, and the whole UserInfoDto is kept as JSON in PersonPre.
                        PersonPre.saveUserToken(infoResponse.getData().getToken());
                        PersonPre.saveUserId(infoResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(infoResponse.getData()));
                        // Other screens subscribed to EventBus receive "login" before this
                        // activity finishes.
                        EventBus.getDefault().post(new MessageEvent("login"));
                        // Static flag set on PreLoginActivity just before this screen finishes.
                        PreLoginActivity.flagToCloseActivity = true;
                        finish();
                    }
                } else {
                    showErrorNotice(response.getMsg());
                }
            }

            @Override
            public void onResultError(String ex) {
                // The error text is parsed as a BaseResponse, and its msg is shown in the error
                // banner.
                super.onResultError(ex);
                BaseResponse response = gson.fromJson(ex, BaseResponse.class);
                Log.e("Sam ~~~~~~", "onResultError: " + ex);
                showErrorNotice(response.getMsg());
            }
        });
    }

    /**
     * Shows the banner with the given text. It stays visible until the next edit in either field
     * or a tap on error_notice_close.
     */
    private void showErrorNotice(String content) {
        error_notice_rl.setVisibility(View.VISIBLE);
        error_notice.setText(content);
    }
}
