/*
 * Lets a signed-in user change their password in one of two ways: by typing the old and new
 * password, or by handing off to FindPassActivity through phone or email. The email, phone and
 * area extras read at startup decide which handoff links are shown, and they are forwarded to
 * FindPassActivity. The typed passwords go through Md5Utils.stringToMD5 before
 * UserHttpHelper.resetPass sends them with the stored user ID and token. On success a Firebase
 * event is logged, a tip is shown and the screen closes.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_change_pass)
public class ChangePassActivity extends BaseBibleActivity {

    @ViewInject(value = R.id.old_pass)
    EditText oldPass;

    @ViewInject(value = R.id.new_pass)
    EditText newPass;

    @ViewInject(value = R.id.confirm_change)
    TextView confirmChange;

    /**
     * 手机
     */
    @ViewInject(value = R.id.change_password_through_phone)
    TextView change_password_through_phone;

    /**
     * 邮箱
     */
    @ViewInject(value = R.id.change_password_through_email)
    TextView change_password_through_email;

    /**
     * 说明
     */
    @ViewInject(value = R.id.change_password_notice)
    TextView change_password_notice;

    private JudgeUtils judgeUtils;

    /**
     * 手机号
     */
    private String phone;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 区号
     */
    private String area;
    /**
     * 账号
     */
    private String account;

    @Override
    public void initWidget(Bundle mSavedInstanceState) {
        super.initWidget(mSavedInstanceState);
        judgeUtils = new JudgeUtils(this);

        account = getIntent().getStringExtra("account");
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        area = getIntent().getStringExtra("area");
        // Any of these extras may be null or empty. An empty phone or email hides its matching
        // link.
        if (TextUtils.isEmpty(phone)) {
            change_password_through_phone.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(email)) {
            change_password_through_email.setVisibility(View.GONE);
        }

        // The notice is hidden only when both links are hidden, so it stays visible while at least
        // one route remains.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            change_password_notice.setVisibility(View.GONE);
        }

    }

    @Event({R.id.activity_back, R.id.confirm_change, R.id.change_password_through_phone, R.id.change_password_through_email})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            // The old password is not checked here beyond being non-empty.
            case R.id.confirm_change:
                //修改密码
                if (TextUtils.isEmpty(oldPass.getText())) {
                    showTipsId(R.string.old_pass_empty);
                    return;
                }
                // The rules for the new password belong to JudgeUtils.isPwdValid. When it returns
                // false, no request is sent.
                if (!judgeUtils.isPwdValid(newPass.getText().toString())) {
                    return;
                }
                changePass();
                break;

            case R.id.change_password_through_phone:
                //通过手机修改密码
                Intent intentPhone = new Intent(ChangePassActivity.this, FindPassActivity.class);
                intentPhone.putExtra("throughPhone", true);
                intentPhone.putExtra("phone", phone);
                intentPhone.putExtra("area", area);
                // showTheOtherOption is true only when an email was also passed in, so
                // FindPassActivity knows whether the email route exists.
                intentPhone.putExtra("showTheOtherOption", !TextUtils.isEmpty(email));
                startActivity(intentPhone);
                // Finishing here replaces this screen with FindPassActivity instead of leaving it
                // behind on the back stack.
                finish();
                break;

            case R.id.change_password_through_email:
                //通过邮箱修改密码
                Intent intentEmail = new Intent(ChangePassActivity.this, FindPassActivity.class);
                intentEmail.putExtra("throughPhone", false);
                intentEmail.putExtra("email", email);
                // Mirrors the phone branch: the other option is offered only when a phone number
                // was passed in.
                intentEmail.putExtra("showTheOtherOption", !TextUtils.isEmpty(phone));
                startActivity(intentEmail);
                finish();
                break;

        }
    }


    private void changePass() {
        // Both fields are passed through Md5Utils.stringToMD5, so the typed text itself is not an
        // argument to resetPass.
        UserHttpHelper.getInstace(this).resetPass(PersonPre.getUserID(), PersonPre.getUserToken(), Md5Utils.stringToMD5(oldPass.getText().toString()), Md5Utils.stringToMD5(newPass.getText().toString()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tClass, CommonResponse respons) {
                // Only onResultSuccess is overridden here; it logs the event, shows the success
                // tip and closes the screen.
                new FirebaseUtils(ChangePassActivity.this.mContext).doLogEvent("event_me_set_account_pwd");
                showTipsText(getString(R.string.edit_success));
                finish();
            }
        });

    }

}
