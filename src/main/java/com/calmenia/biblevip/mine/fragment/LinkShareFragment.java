/*
 * Presents an app-download link as a QR code plus share buttons for WeChat, WeChat Moments and QQ,
 * along with copy-to-clipboard and a system share sheet. `shareUrl` is built once per instance
 * from a stored prefix, "downapp.html?time=" and the formatted creation time. The header text, QR
 * image and bottom text are placed with margins that depend on orientation, both at setup and on
 * every configuration change. Buttons for clients that are not installed are hidden at setup, and
 * each click checks availability again before sharing through ShareSDK.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 链接分享
 */
@ContentView(R.layout.fragment_link_share)
public class LinkShareFragment extends BaseFragment {
    /**
     * Repeats the placement from `initWidget` using the new orientation, so the margins here must
     * stay in step with those in `initWidget`.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout.LayoutParams textFl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The QR view is a fixed 200dp square. Its top margin plus 200dp sets where the bottom
        // text can begin.
        FrameLayout.LayoutParams imageFl = new FrameLayout.LayoutParams(DensityUtil.dip2px(200), DensityUtil.dip2px(200));
        FrameLayout.LayoutParams textDownFl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textFl.gravity = Gravity.CENTER_HORIZONTAL;
        imageFl.gravity = Gravity.CENTER_HORIZONTAL;
        textDownFl.gravity = Gravity.CENTER_HORIZONTAL;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textFl.setMargins(0, DensityUtil.dip2px(30), 0, 0);
            imageFl.setMargins(0, DensityUtil.dip2px(60), 0, 0);
            // In landscape the QR image spans 60dp to 260dp, so the bottom text starts right at
            // the image's lower edge.
            textDownFl.setMargins(0, DensityUtil.dip2px(260), 0, DensityUtil.dip2px(30));
            linkTop.setLayoutParams(textFl);
            scanQr.setLayoutParams(imageFl);
            shareDownText.setLayoutParams(textDownFl);
        } else {
            textFl.setMargins(0, DensityUtil.dip2px(40), 0, 0);
            imageFl.setMargins(0, DensityUtil.dip2px(90), 0, 0);
            // In portrait the QR image spans 90dp to 290dp, so the bottom text at 310dp leaves a
            // 20dp gap.
            textDownFl.setMargins(0, DensityUtil.dip2px(310), 0, DensityUtil.dip2px(40));
            linkTop.setLayoutParams(textFl);
            scanQr.setLayoutParams(imageFl);
            shareDownText.setLayoutParams(textDownFl);
        }
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        FrameLayout.LayoutParams textFl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams imageFl = new FrameLayout.LayoutParams(DensityUtil.dip2px(200), DensityUtil.dip2px(200));
        FrameLayout.LayoutParams textDownFl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textFl.gravity = Gravity.CENTER_HORIZONTAL;
        imageFl.gravity = Gravity.CENTER_HORIZONTAL;
        textDownFl.gravity = Gravity.CENTER_HORIZONTAL;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textFl.setMargins(0, DensityUtil.dip2px(30), 0, 0);
            imageFl.setMargins(0, DensityUtil.dip2px(60), 0, 0);
            textDownFl.setMargins(0, DensityUtil.dip2px(260), 0, DensityUtil.dip2px(30));
            linkTop.setLayoutParams(textFl);
            scanQr.setLayoutParams(imageFl);
            shareDownText.setLayoutParams(textDownFl);
        } else {
            textFl.setMargins(0, DensityUtil.dip2px(40), 0, 0);
            imageFl.setMargins(0, DensityUtil.dip2px(90), 0, 0);
            textDownFl.setMargins(0, DensityUtil.dip2px(310), 0, DensityUtil.dip2px(40));
            linkTop.setLayoutParams(textFl);
            scanQr.setLayoutParams(imageFl);
            shareDownText.setLayoutParams(textDownFl);
        }
        // The QR image encodes the full `shareUrl`, with 500 and 500 passed as the size arguments.
        scanQr.setImageBitmap(QRCodeUtils.createQRImage(shareUrl, 500, 500));
        // The QQ check reports back through a listener, and the button is hidden only when the
        // result is false.
        JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (!installed) {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
        // A missing WeChat client hides both the friends and the Moments buttons.
        if (!JudgeUtils.isWeixinAvilible(getContext())) {
            shareWeChat.setVisibility(View.GONE);
            shareCircle.setVisibility(View.GONE);
        }
        // The copy button is hidden only when both the QR image and the WeChat button are gone.
        if (scanQr.getVisibility() == View.GONE && shareWeChat.getVisibility() == View.GONE) {
            share_copy.setVisibility(View.GONE);
        }
        shareDownText.setText(getString(R.string.down_share_text));
    }

    /**
     * A field initializer runs at construction, before `initWidget`, so the time in the link is
     * fixed when the fragment is created.
     */
    String shareUrl = PersonPre.getShareQrcode() + "downapp.html?time=" + DateStampUtils.formatUnixTime0(System.currentTimeMillis());

    @ViewInject(R.id.scan_qr)
    ImageView scanQr;
    @ViewInject(R.id.link_top)
    TextView linkTop;
    @ViewInject(R.id.share_down_text)
    TextView shareDownText;
    @ViewInject(R.id.share_we_chat)
    TextView shareWeChat;
    @ViewInject(R.id.share_circle)
    TextView shareCircle;
    @ViewInject(R.id.share_qq)
    TextView shareQQ;
    @ViewInject(R.id.share_copy)
    TextView share_copy;

    /**
     * xUtils routes clicks from all five ids here. `share_more` is bound only through this
     * annotation and has no field.
     */
    @Event({R.id.share_we_chat, R.id.share_circle, R.id.share_qq, R.id.share_copy, R.id.share_more})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.share_we_chat) {
            if (JudgeUtils.isWeixinAvilible(getContext())) {
                Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams shareParams = new Platform.ShareParams();
                // WeChat friends get a webpage share with title, text, URL and a logo passed
                // through `Tools.changeColor`. Moments and QQ get the raw logo.
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setTitle("又一大作！主内圣经APP");
                shareParams.setImageData(Tools.changeColor(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo)));
                shareParams.setText("我发现一款新的圣经工具，功能强大、实用美观，强烈推荐给大家");
                shareParams.setUrl(shareUrl);
                weChat.share(shareParams);
            } else {
                showTips(R.string.no_we_chat_notice);
            }
        } else if (id == R.id.share_circle) {
            if (JudgeUtils.isWeixinAvilible(getContext())) {
                Platform weChatCircle = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams weChatShareParams = new Platform.ShareParams();
                weChatShareParams.setShareType(Platform.SHARE_WEBPAGE);
                // The Moments share sets only a title, image and URL, with no body text.
                weChatShareParams.setTitle("我发现一款功能强大、实用美观的圣经工具，推荐大家下载体验...");
                weChatShareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
                weChatShareParams.setUrl(shareUrl);
                weChatCircle.share(weChatShareParams);
            } else {
                showTips(R.string.no_we_chat_notice);
            }
        } else if (id == R.id.share_qq) {
            // The QQ share runs inside the availability callback, so nothing is sent until the
            // check answers.
            JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                @Override
                public void onInstalled(boolean installed) {
                    if (installed) {
                        Platform qq = ShareSDK.getPlatform(QQ.NAME);
                        Platform.ShareParams qqShareParams = new Platform.ShareParams();
                        qqShareParams.setTitle("又一大作！主内圣经APP");
                        qqShareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo));
                        qqShareParams.setText("我发现一款新的圣经工具，功能强大、实用美观，强烈推荐给大家");
                        // QQ receives the link through `setTitleUrl` and has no share type set,
                        // unlike the WeChat shares.
                        qqShareParams.setTitleUrl(shareUrl);
                        qq.share(qqShareParams);
                    } else {
                        showTips(R.string.no_qq_notice);
                    }
                }
            });
        } else if (id == R.id.share_copy) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is a fixed line, a newline, and then the URL.
            cmb.setText("下载主内圣经App\n" + shareUrl);
            showTips(R.string.copy_link_success);
        } else if (id == R.id.share_more) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            // The system chooser uses the URL itself as its title, and the URL is the only text
            // sent.
            startActivity(Intent.createChooser(intent, shareUrl));
        }
    }
}
