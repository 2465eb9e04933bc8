/*
 * Sends shares to WeChat through its open SDK and to QQ through ShareSDK. One lazily created
 * instance keeps the WeChat API and Tencent objects, which are built from the Context given on the
 * first getInstance call.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;

public class ShareUtils {
    private Context mContext;
    private static ShareUtils INSTANCE;
    private IWXAPI api;
    private Tencent mTencent;

    private ShareUtils(Context context) {
        mContext = context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    /**
     * The null check sits outside the lock and is not repeated inside it. After the first call,
     * the Context argument is ignored and the first Context stays held.
     */
    public static ShareUtils getInstance(Context _Context) {
        if (INSTANCE == null) {
            synchronized (ShareUtils.class) {
                INSTANCE = new ShareUtils(_Context);
            }
        }
        return INSTANCE;
    }

    /**
     * The text is used both as the message body and its description. timelineCb true targets the
     * timeline scene, and false targets a chat session.
     */
    public void shareWeChatText(String text, boolean timelineCb) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf("text");
        req.scene = timelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * The image is sent by file path. The 1/0 flag is compared with WXSceneTimeline, so timeline
     * is picked only when that constant equals 1.
     */
    public void shareWeChatImg(File img, boolean timelineCb) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = img.getPath(); //设置文件路径
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf("img");
        int mTargetScene = timelineCb ?  1 : 0;
        req.scene = mTargetScene == SendMessageToWX.Req.WXSceneTimeline ?
                SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Looks up the platform by index 2 of NumSetUtils.getShareName() and shares the local image
     * path given. All three callbacks are empty, so success, error and cancel are ignored.
     */
    public void shareQQImg(final String img) {
        Platform platform = ShareSDK.getPlatform(NumSetUtils.getShareName()[2]);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(img);//要设置成路径
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        platform.share(sp);
    }
}
