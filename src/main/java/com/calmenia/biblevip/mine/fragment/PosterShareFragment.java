/*
 * Builds a share poster: initWidget draws the same QR code for a timestamped download link into
 * two image views, shows only one of them, and hides the WeChat and QQ buttons when those clients
 * are not installed. Every save or share action first captures shareContainer as a bitmap through
 * its drawing cache, so what is shared is whatever the container currently shows. That bitmap then
 * goes to Tools for saving, goes straight to ShareSDK's WeChat platforms, is written to a fixed
 * JPEG file for Moments and the system chooser, or is saved through Tools and passed to ShareUtils
 * for QQ.
 */
package com.calmenia.biblevip.mine.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareUtils;
import com.calmenia.biblevip.utils.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_share_poster)
public class PosterShareFragment extends BaseFragment {
    @ViewInject(R.id.wd_qr_img)
    ImageView wdQrImg;

    @ViewInject(R.id.share_we_chat)
    TextView shareWeChat;
    @ViewInject(R.id.share_circle)
    TextView shareCircle;
    @ViewInject(R.id.share_qq)
    TextView shareQQ;
    @ViewInject(R.id.qr_img)
    ImageView sharePicCode;
    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;

    @ViewInject(R.id.poster_back)
    FrameLayout posterBack;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The time query parameter changes on every call, so the encoded URL differs each time the
        // poster is built; "downapp.html" is appended to the base that PersonPre.getShareQrcode()
        // returns.
        String shareUrl = PersonPre.getShareQrcode() + "downapp.html?time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
        sharePicCode.setImageBitmap(QRCodeUtils.createQRImage(shareUrl, 500, 500, 0x666666));
        // Both views receive an identical 500x500 code, but only sharePicCode stays visible after
        // the next lines.
        wdQrImg.setImageBitmap(QRCodeUtils.createQRImage(shareUrl, 500, 500, 0x666666));
        shareContainer.setBackgroundResource(R.drawable.user_share_back_all);
        wdQrImg.setVisibility(View.GONE);
        sharePicCode.setVisibility(View.VISIBLE);

        // One check covers both buttons, because friends and Moments sharing both go through the
        // WeChat client.
        if (JudgeUtils.isWeixinAvilible(getContext())) {
            shareWeChat.setVisibility(View.VISIBLE);
            shareCircle.setVisibility(View.VISIBLE);
        } else {
            shareWeChat.setVisibility(View.GONE);
            shareCircle.setVisibility(View.GONE);
        }

        // QQ availability is reported through a listener, so the QQ button's visibility is set
        // whenever onInstalled is called and not before this method returns.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstalled) {
                if (isInstalled){
                    shareQQ.setVisibility(View.VISIBLE);
                }else {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The cache is enabled and rebuilt before it is read, so the bitmap matches the container's
     * current layout; it comes from the view's drawing cache.
     */
    private Bitmap getShareBitmap() {
        // 启用绘图缓存
        shareContainer.setDrawingCacheEnabled(true);
        shareContainer.buildDrawingCache();
        // 调用getDrawingCache方法，可以获取bitmap
        return shareContainer.getDrawingCache();
    }

    /**
     * Writes a JPEG at quality 100; on IOException the trace is printed and the File is still
     * returned, so the return value does not show whether the write succeeded.
     */
    private static File saveBitmapFile(Bitmap bitmap, String picPath) {
        File file = new File(picPath);//将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uses the fixed name share.jpg under AppConstants.downLoadMain, so each call overwrites the
     * file from the previous share.
     */
    private static File saveBitmapFile(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain + "/share.jpg");//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Event(value = {R.id.share_save, R.id.share_we_chat, R.id.share_circle, R.id.share_qq, R.id.share_more})
    private void onClick(View v) {
        if (v.getId() == R.id.share_save) {
            // Below Android Q the storage permissions are requested first, and when
            // requestPermissions returns true nothing is saved on this tap.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    return;
                }
            }
            // The name is "bv", then the current millisecond timestamp, then ".jpg", which keeps
            // repeated saves from reusing a name.
            String img_path = "bv" + System.currentTimeMillis() + ".jpg";
            if (Tools.saveImg(getContext(), getShareBitmap(), img_path)) {
                showTips(getString(R.string.photo_save_success));
            } else {
                showTips(getString(R.string.photo_save_failed));
            }
        } else if (v.getId() == R.id.share_we_chat) {
            // WeChat is checked again at click time rather than relying on the button being
            // visible.
            if (!JudgeUtils.isWeixinAvilible(getContext())) {
                showTips(R.string.no_we_chat_notice);
                return;
            }
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_IMAGE);//设置分享类型
            // The bitmap is passed in memory, so no file is written for WeChat friends.
            sp.setImageData(getShareBitmap());//设置分享图片

            wechat.share(sp);
        } else if (v.getId() == R.id.share_circle) {
            if (!JudgeUtils.isWeixinAvilible(getContext())) {
                showTips(R.string.no_we_chat_notice);
                return;
            }
            Platform wxCircle = ShareSDK.getPlatform(WechatMoments.NAME);
            Platform.ShareParams wc = new Platform.ShareParams();
            wc.setShareType(Platform.SHARE_IMAGE);
            // Moments gets both a file path and in-memory data; getShareBitmap is read from the
            // cache twice here.
            wc.setImagePath(saveBitmapFile(getShareBitmap()).getPath());
            wc.setImageData(getShareBitmap());
            wxCircle.share(wc);
        } else if (v.getId() == R.id.share_qq) {
            // The save and the QQ share happen inside the callback, only after the client is
            // confirmed installed.
            JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                @Override
                public void onInstalled(boolean isInstalled) {
                    if (isInstalled){
                        String path = Tools.saveBitmap(getActivity(), getShareBitmap());
                        ShareUtils.getInstance(getContext()).shareQQImg(path);
                    }else {
                        showTips(R.string.no_qq_notice);
                    }
                }
            });

        } else if (v.getId() == R.id.share_more) {
            showTips("正在加载中...");
            try {
                // The poster is written to share.jpg, inserted into the MediaStore, and the
                // returned content Uri string is attached as EXTRA_STREAM; if insertImage throws or
                // fails and returns null, a failure tip shows instead of the chooser.
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), saveBitmapFile(getShareBitmap()).getPath(), "share_poster_download", "share_img"));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            } catch (Exception e) {
                e.printStackTrace();
                showTips(getString(R.string.photo_save_failed));
            }
        }

    }


}
