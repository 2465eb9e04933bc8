/*
 * Shares an image or text set beforehand through the setters. The int target scene selects the
 * channel: 0 is a WeChat chat, 1 is the WeChat timeline, 2 is QQ. For QQ the image goes through a
 * saved file and ShareUtils, and text goes through a plain-text Intent. WeChat gets compressed
 * image bytes or a text object through this instance's own IWXAPI.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareWXUtils {
    Bitmap shareBitmap;
    String sharePath;
    String copyText;
    Context context;
    IWXAPI api;
    public ShareWXUtils(Context context){
        this.context=context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }
    /**
     * For QQ, sharePath is reused only if it names an existing file. Otherwise the bitmap is saved
     * again and the new path is kept for later calls. For WeChat, any scene other than 0 goes to
     * the timeline.
     */
    public void shareImage(final int _targetScene){
        if (_targetScene==2){
            if (TextUtils.isEmpty(sharePath)){
                sharePath=Tools.saveBitmap(context,shareBitmap);
            }else if (!new File(sharePath).exists()){
                sharePath=Tools.saveBitmap(context,shareBitmap);
            }
            ShareUtils.getInstance(context).shareQQImg(sharePath);
        }else{
            // The bytes are reduced toward 100 KB by bitmap2Bytes before being attached.
            WXImageObject imageObj = new WXImageObject(bitmap2Bytes(shareBitmap,100));
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            req.message = msg;
            req.scene = _targetScene==0?
                    SendMessageToWX.Req.WXSceneSession:
                    SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }

    }
    /**
     * Starts with a lossless PNG. While the size is over maxKB*1024, it re-encodes as JPEG at
     * quality 100, 90, down to 20, then stops with option at 10. If the result is still over
     * 200000 bytes, it retries qualities 10 down to 2. For example, with maxKB 100 and 250000
     * bytes at quality 20, the second stage runs. The last attempt is returned even if it is still
     * too large.
     */
    public byte[] bitmap2Bytes(Bitmap bm,int maxKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int option = 100;

        while (baos.toByteArray().length > (maxKB * 1024)) {
            if (option != 10) {
                baos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, option, baos);
                option -= 10;
            } else {
                break;
            }
        }
        if (option == 10 && baos.toByteArray().length > 200000) {
            while (baos.toByteArray().length > 200000) {
                if (option != 1) {
                    baos.reset();
                    bm.compress(Bitmap.CompressFormat.JPEG, option, baos);
                    option--;
                } else {
                    break;
                }
            }
        }

        return baos.toByteArray();
    }

    /**
     * Returns without sharing when Tools.isButtonDubleClick5000 reports true. The default case
     * sends the request with no scene assigned.
     */
    public void shareText(final int targetScene){
        if (Tools.isButtonDubleClick5000())
            return;
        WXTextObject textObj = new WXTextObject();
        textObj.text = copyText;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = copyText;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        switch (targetScene) {
            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                break;
            case 2:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,copyText);
                intent.setType("text/plain");
                try {
                    // Pins the send Intent to QQ's component, then wraps it in a chooser. If
                    // anything throws, the catch starts the explicit Intent directly.
                    intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    Intent chooser = Intent.createChooser(intent, "选择分享途径");
                    if(chooser == null)
                        return;
                    context.startActivity(chooser);
                }catch(Exception e){
                    context.startActivity(intent);
                }
                break;
            default:
                api.sendReq(req);
                break;
        }
    }

    public String getSharePath() {
        return sharePath;
    }

    public void setImageBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    public void setText(String text) {
        this.copyText = text;
    }
}
