/*
 * Starts QQ or WeChat sign-in through the Tencent SDKs and returns the user profile through
 * OnBackDataListener. On the QQ path, doQQLogin starts login, loginListener stores the token and
 * openid on the shared Tencent instance and asks for the profile, and qqlistener packs the profile
 * into a WxUserDto for the listener. The WeChat path only sends the authorization request. Because
 * the object is a process-wide singleton, the listener and activity fields belong to whichever
 * login call ran last.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calmenia.httplib.dto.WxUserDto;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginTools {


    public static final String APP_AUTHORITIES = "com.tencent.sample.fileprovider";

    private static volatile WeChatLoginTools loginTools;

    private WeChatLoginTools() {
    }

    /**
     * Double-checked locking on the volatile field creates one instance lazily, and the volatile
     * write keeps other threads from seeing a partly built object.
     */
    public static WeChatLoginTools getInstance() {
        if (loginTools == null) {
            synchronized (WeChatLoginTools.class) {
                if (loginTools == null) {
                    loginTools = new WeChatLoginTools();
                }
            }
        }
        return loginTools;
    }

    OnBackDataListener listener;
    AppCompatActivity mContext;
    /**
     * Stores the listener and activity before login starts, because the callbacks read these
     * fields later. The Tencent instance is built on the first call and reused afterward.
     */
    public void doQQLogin(AppCompatActivity mContext, OnBackDataListener listener) {
        this.listener = listener;
        this.mContext = mContext;
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext, APP_AUTHORITIES);
        }
        //all表示获取所有权限
        HashMap<String, Object> resourceMap = new HashMap<>();
        resourceMap.put(Constants.KEY_SCOPE, "all");
        resourceMap.put(Constants.KEY_QRCODE, false);
        resourceMap.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
        mTencent.login(mContext, loginListener, resourceMap);
    }

    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            try {
                String accessToken = values.getString("access_token");
                String expires = values.getString("expires_in");
                String openId = values.getString("openid");

                // The token, expiry and openid are applied only when all three are non-empty. A
                // missing key throws inside the try and leaves any earlier token in place, and the
                // profile request below still runs.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                        && !TextUtils.isEmpty(openId)){
                    mTencent.setAccessToken(accessToken, expires);
                    mTencent.setOpenId(openId);
                }
            }catch(Exception e) {
            }
            UserInfo userInfo = new UserInfo(mContext, mTencent.getQQToken());
            userInfo.getUserInfo(qqlistener);
        }
    };
    Tencent mTencent;
    IUiListener qqlistener = new DefaultUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object object) {
            // Copies the QQ profile fields into WxUserDto. A missing nickname or avatar throws
            // JSONException, and the partly filled object is not sent to the listener; a missing
            // province, city or gender is left empty.
            JSONObject response = (JSONObject) object;
            WxUserDto wechat_userInfo = new WxUserDto();
            try {
                wechat_userInfo.setNickname(response.getString("nickname"));// 昵称
                wechat_userInfo.setOpenid(mTencent.getOpenId());// openId
                wechat_userInfo.setHeadimgurl(response.getString("figureurl_qq"));// 头像
                wechat_userInfo.setCountry("");
                wechat_userInfo.setProvince(response.optString("province"));
                wechat_userInfo.setCity(response.optString("city"));
                // The first gender string gives 1, the second gives 2, and any other value gives
                // 0.
                switch (response.optString("gender")) {// 性别
                    case "男":
                        wechat_userInfo.setSex(1);
                        break;
                    case "女":
                        wechat_userInfo.setSex(2);
                        break;
                    default:
                        wechat_userInfo.setSex(0);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Posting with a 1 ms delay runs the listener on the looper of the thread that created
            // the Handler, after this callback has returned.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    listener.onBackData(wechat_userInfo);

                }
            }, 1);

        }

        @Override
        public void onError(UiError uiError) {

        }
    };
    private class BaseUiListener extends DefaultUiListener  {

        @Override
        public void onComplete(Object response) {
            // Drops a null or empty JSON reply, so doComplete only sees a populated object. A
            // reply that is not a JSONObject fails the cast.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }


        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError uiError) {

        }

    }
    /**
     * Only stores the listener and sends the authorization request with scope snsapi_userinfo. No
     * profile is fetched here; the stored listener stays reachable through getListener for code
     * that handles the reply.
     */
    public void doWeChatLogin(Context context, OnBackDataListener listener) {
        this.listener = listener;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; // 用于授权作用域
        req.state = "wechat_sdk_login";
        wxapi.sendReq(req);// 调用微信的授权页面
    }

    public OnBackDataListener getListener() {
        return listener;
    }

    /**
     * Exposes the QQ login callback so code outside this class can route SDK results to the same
     * listener.
     */
    public IUiListener getQQLoginListener() {
        return loginListener;
    }

    public interface OnBackDataListener {
        void onBackData(WxUserDto weChatUserInfo);
    }
}
