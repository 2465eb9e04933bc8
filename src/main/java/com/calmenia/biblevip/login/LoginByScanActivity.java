/*
 * Shows a confirmation screen for a desktop login started by scanning a QR code. start packs the
 * scanned DesktopLoginDto into the intent, and initWidget reads it back to choose a layout. A
 * state of 2 means the code has expired: the screen shows a retry message and its buttons only
 * close it. Otherwise it names the desktop platform and shows the dto's code; confirm posts the
 * login with target 1, while cancel or back posts target 0.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.loginV2.DesktopLoginDto;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_by_scan)
public class LoginByScanActivity extends BaseBibleActivity {

    @ViewInject(R.id.back_img)
    ImageView back_img;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.subtitle)
    TextView subtitle;
    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.login_icon)
    ImageView login_icon;
    @ViewInject(R.id.confirm_button)
    TextView confirm_button;
    @ViewInject(R.id.cancel_button)
    TextView cancel_button;
    @ViewInject(R.id.qr_code_disable_retry)
    TextView qr_code_disable_retry;
    @ViewInject(R.id.notice_ll)
    LinearLayout notice_ll;

    /**
     * Extra key shared by start and initWidget, so the value written is the one read back.
     */
    private static final String TYPE = "LoginByScanResult";

    DesktopLoginDto dto;

    /**
     * The dto is read back with getSerializableExtra, so it travels through the intent as a
     * Serializable.
     */
    public static void start(Context context, DesktopLoginDto resp) {
        Intent starter = new Intent(context, LoginByScanActivity.class);
        starter.putExtra(TYPE, resp);
        context.startActivity(starter);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        back_img.setImageResource(R.mipmap.zn_bg);
        try {
            dto = (DesktopLoginDto) getIntent().getSerializableExtra(TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a state equal to 2 takes the expired layout; every other value shows the
        // confirmation layout.
        if (dto.getState() == 2f) {
            //二维码失效了
            title.setText(R.string.qr_code_disable);
            subtitle.setText(R.string.qr_code_disable_retry);
            content.setVisibility(View.GONE);
            // In the expired layout the confirm button is relabelled, and onClick makes it simply
            // close the screen.
            confirm_button.setText(R.string.scan_it);
            cancel_button.setVisibility(View.GONE);
            qr_code_disable_retry.setVisibility(View.GONE);
            notice_ll.setVisibility(View.GONE);
            qr_code_disable_retry.setVisibility(View.VISIBLE);
        } else {
            //登录确认页面
            qr_code_disable_retry.setVisibility(View.GONE);
            String platForm;
            // "win" maps to Windows, "mac" or "darwin" to Mac, and any other value, including
            // null, to Linux; comparing from the literal makes a null os safe here.
            if ("win".equals(dto.getOs())) {
                platForm = "Windows";
            } else if ("mac".equals(dto.getOs()) || "darwin".equals(dto.getOs())) {
                platForm = "Mac";
            } else {
                platForm = "Linux";
            }
            title.setText(getString(R.string.login) + " " + platForm);
            content.setText(dto.getCode());
        }
    }

    @Event({R.id.activity_back
            , R.id.confirm_button
            , R.id.cancel_button,})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                //1 确定 请求登陆
                if (dto.getState() == 2f) {
                    //如果是处于二维码过期的情况 ，只是做关闭页面的操作
                    finish();
                } else {
                    // Target 1 asks the server to complete the desktop login.
                    login(1);
                }

                break;
            case R.id.activity_back:
            // Back and cancel share one path, so leaving the screen with a live code always sends
            // a decline.
            case R.id.cancel_button:
                if (dto.getState() == 2f) {
                    //如果是处于二维码过期的情况 ，只是做关闭页面的操作
                    finish();
                } else {
                    //0 取消不登陆
                    login(0);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored user id and token with the dto id; target 1 approves the login and target 0
     * declines it.
     */
    private void login(int target) {
        RequestParams requestParams = UserHttpHelper.getInstace(LoginByScanActivity.this).getRequestParams((BaseApi.getDomain() + MainApi.postDesktopLogin));
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        requestParams.addParameter("id", dto.getId());
        requestParams.addParameter("target", target);
        UserHttpHelper.getInstace(LoginByScanActivity.this).post(requestParams, new BaseHttpCallBack(LoginByScanActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                BaseResponse responseInfo = gson.fromJson(result, BaseResponse.class);
                // The screen closes with a success tip only on code 200; any other code leaves it
                // open with no message.
                if (responseInfo.getCode() == 200) {
                    showTipsText(getString(R.string.login_success));
                    finish();
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse responseInfo = gson.fromJson(result, BaseResponse.class);
                Log.e("Yoni ~~~~~~", "onResultError: " + result);
                // Any error response closes the screen after logging the raw body.
                finish();
            }
        });

    }
}
