/*
 * Handles WeChat SDK callbacks for a login request. The SDK passes the launching intent to this
 * activity, and a SendAuth response carries a one-time code. The code is exchanged over HTTP for
 * an access token and openid, and those are then used to fetch the user's profile. The profile is
 * parsed with Gson and handed to the listener held by WeChatLoginTools. The activity finishes as
 * soon as a callback is dispatched, so both network replies arrive after it has closed.
 */
package com.soldatix.biblealone.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.dto.WxDataDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.common.Callback;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;
    Gson gson;
    private MyHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // The api object has to exist before handleIntent is called in both onCreate and
        // onNewIntent. The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handler = new MyHandler(this);

        // If parsing the intent throws, the exception is printed and swallowed. Neither callback
        // then runs, so finish is never called and the activity stays open.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the new intent means a later getIntent returns the latest delivery when this
        // activity instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        req.getType();
        // Requests coming from WeChat get no handling here; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only SendAuth responses start the login chain. Any other response type goes straight to
        // finish.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                    break;
                }
                String code = ((SendAuth.Resp) resp).code;
                // Exchange the auth code for an access token, then fetch the user profile
                UserHttpHelper.getInstace(this).loginWeChat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        WxDataDto wxDataDto = gson.fromJson(result, WxDataDto.class);
                        if (wxDataDto == null || wxDataDto.getAccess_token() == null || wxDataDto.getOpenid() == null) {
                            return;
                        }
                        getUserData(wxDataDto);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.showLog(TAG, "getUserData_onError", ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogUtils.showLog(TAG, "getUserData_onCancelled", cex.getMessage());
                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            default:
                break;
        }
        // This runs before the asynchronous token request returns, while the callbacks still use
        // this activity's gson and context.
        finish();
    }

    private void getUserData(WxDataDto wxDataDto) {
        // The second request needs both the access token and the openid from the first response.
        UserHttpHelper.getInstace(this).loginWeChatDat(wxDataDto.getAccess_token(), wxDataDto.getOpenid(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                WxUserDto wxUserDto = gson.fromJson(result, WxUserDto.class);
                // The listener is used without a null check, so it must be registered before login
                // begins.
                WeChatLoginTools.getInstance().getListener().onBackData(wxUserDto);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, and the listener is never told about them.
                LogUtils.showLog(TAG, "getUserData_onError", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.showLog(TAG, "getUserData_onCancelled", cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }


    private static class MyHandler extends Handler {

        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            int type = msg.what;
        }
    }
}
