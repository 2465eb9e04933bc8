/*
 * Embeds a Flutter page (route "appRecomendPage") in this activity through a FlutterBoost fragment
 * and adds a native share button on top of it. Apart from the page, initShare fetches share
 * metadata from the server. The response decides whether the share button shows and fills the url,
 * title, icon, summary and moments fields. The button stays hidden until that request succeeds
 * with a non-zero shows value, so the share popup only opens once those fields are set. The popup
 * shows a QR code of the url and five share rows. All five rows use one click listener, which
 * picks WeChat, Moments, QQ, the clipboard or the system chooser by view id.
 */
package com.calmenia.biblevip.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.idlefish.flutterboost.containers.FlutterBoostFragment;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.RecommendedAppsDto;
import com.calmenia.httplib.resp.RecommendedAppsResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_recommended_apps)
public class RecommendedAppsActivity extends BaseBibleActivity {

    /**
     * Set to this activity in initWidget; the anonymous listeners use it for availability checks
     * and tips.
     */
    BaseBibleActivity mActivity;
    /**
     * These five share fields stay null until initShare succeeds; the share popup and every share
     * target read them.
     */
    String icon;
    String summary;
    String title;
    String url;
    String moments;

    /**
     * Button that opens the share popup; the server response controls whether it is visible.
     */
    @ViewInject(R.id.pay_function)
    View pay_function;
    /**
     * Replaced with a new popup each time showShareDialog runs.
     */
    PopupWindows popupWindows;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mActivity = this;
        // Hidden from the start so the popup cannot open before the share fields are loaded.
        pay_function.setVisibility(View.GONE);
        Map<String, Object> argument = new HashMap<>();
        argument.put("packageName","com.calmenia.biblevip");
        // The night flag goes to the Flutter side as an int, 1 for dark and 0 for light.
        int tint = PersonPre.getDark() ? 1 : 0;
        argument.put("isNightMode", tint);
        argument.put("isGoogle", 1);
        // Builds the fragment on FlutterBoost's cached engine; the route name and the argument map
        // are passed to the Flutter page.
        Fragment fragment = new FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment.class)
                //跳转的flutter页面路由名称
                .url("appRecomendPage")
                //传递给flutter端的参数
                .urlParams(argument)
                .build();
        // The transaction is committed asynchronously, so the Flutter page appears after this
        // method returns.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.flutter_main, fragment, null)
                .commit();
        // The share request runs in parallel with the Flutter page and does not wait for it.
        initShare();
    }

    private void initShare() {
        UserHttpHelper.getInstace(this).getRecommendedAppsShareUrl(new BaseHttpCallBack<RecommendedAppsResponse>(RecommendedAppsResponse.class,this) {
            @Override
            public void onStarted() {
                // Clears the progress flag before delegating to the base handler, so the base sees
                // it already off.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tClass, RecommendedAppsResponse dto) {
                RecommendedAppsDto data = dto.getData();
                // Only shows == 0 keeps the button hidden; any other value, such as 1 or 2, makes
                // it visible.
                if (data.getShows() == 0){
                    pay_function.setVisibility(View.GONE);
                }else {
                    pay_function.setVisibility(View.VISIBLE);
                }
                // The links value becomes the url that is used for the QR code, all share targets
                // and the copied text.
                url = data.getLinks();
                title = data.getTitle();
                icon = data.getIcon();
                summary = data.getSummary();
                moments = data.getMoments();
            }
        });
    }

    /**
     * In light mode only, this sets a light status bar with fullscreen layout after an 80 ms delay
     * on the xUtils task handler; dark mode leaves the window flags unchanged.
     */
    protected void onResume() {
        super.onResume();
        if (!PersonPre.getDark()) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older
                    // devices skip the call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            },80);
        }
    }

    /**
     * Five ids are registered, but only back and the share button lead to an action; the other ids
     * fall through and do nothing.
     */
    @Event(value = {R.id.activity_back,R.id.record_text,R.id.label_text,R.id.clear_record,R.id.pay_function})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        }else if (id == R.id.pay_function) {
            showShareDialog();
        }
    }



    /**
     * Builds the share popup again on every call, themed by the dark-mode preference at that
     * moment, then shows it at the bottom of the screen.
     */
    private void showShareDialog() {
        popupWindows = new PopupWindows(this);
        View parentView = popupWindows.initPopupWindow(R.layout.pop_recommend_share);
        LinearLayout layout_share = parentView.findViewById(R.id.layout_body);
        layout_share.setBackgroundResource(PersonPre.getDark() ?R.drawable.top_radius_rect_dark:R.drawable.top_radius_rect_light);
        TextView tv_title = parentView.findViewById(R.id.tv_title);
        Tools.initTitleColor(mContext,tv_title);
        View view_line1 = parentView.findViewById(R.id.view_line1);
        View view_line2 = parentView.findViewById(R.id.view_line2);
        Tools.initLineColo2(mContext,view_line1);
        Tools.initLineColo2(mContext,view_line2);
        TextView tv_label = parentView.findViewById(R.id.tv_label);
        Tools.initTitleColor(mContext,tv_label);
        ImageView scan_qr = parentView.findViewById(R.id.scan_qr);
        // The image view and the QR bitmap use the same 145 dp square, so the bitmap maps one to
        // one onto the view; at density 2 both are 290 px.
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(DensityUtil.dip2px(145),DensityUtil.dip2px(145));
        scan_qr.setLayoutParams(layoutParams);
        Bitmap qrImage = QRCodeUtils.createQRImage(url, DensityUtil.dip2px(145), DensityUtil.dip2px(145));
        scan_qr.setImageBitmap(qrImage);

        TextView tv_share_we_chat = parentView.findViewById(R.id.tv_share_we_chat);
        TextView tv_share_circle = parentView.findViewById(R.id.tv_share_circle);
        TextView tv_share_qq = parentView.findViewById(R.id.tv_share_qq);
        TextView tv_share_copy = parentView.findViewById(R.id.tv_share_copy);
        TextView tv_share_more = parentView.findViewById(R.id.tv_share_more);

        ImageView img_share_we_chat = parentView.findViewById(R.id.img_share_we_chat);
        ImageView img_share_circle = parentView.findViewById(R.id.img_share_circle);
        ImageView img_share_qq = parentView.findViewById(R.id.img_share_qq);
        ImageView img_share_copy = parentView.findViewById(R.id.img_share_copy);
        ImageView img_share_more = parentView.findViewById(R.id.img_share_more);

        // Each icon has a dark and a light drawable, chosen by the same dark-mode preference as
        // the background.
        img_share_we_chat.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_weixin_dark : R.mipmap.mine_share_weixin_light);
        img_share_circle.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_circle_dark : R.mipmap.mine_share_circle_light);
        img_share_qq.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_qq_dark : R.mipmap.mine_share_qq_light);
        img_share_copy.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_link_dark : R.mipmap.mine_share_link_light);
        img_share_more.setImageResource(PersonPre.getDark() ? R.mipmap.mine_share_more_dark : R.mipmap.mine_share_more_light);
        //lable字体颜色
        Tools.initLableText(mContext,tv_share_we_chat);
        Tools.initLableText(mContext,tv_share_circle);
        Tools.initLableText(mContext,tv_share_qq);
        Tools.initLableText(mContext,tv_share_copy);
        Tools.initLableText(mContext,tv_share_more);
        // All five rows share one listener, which tells them apart by the clicked view's id.
        parentView.findViewById(R.id.layout_share_we_chat).setOnClickListener(getPopupClick());
        parentView.findViewById(R.id.layout_share_circle).setOnClickListener(getPopupClick());
        parentView.findViewById(R.id.layout_share_qq).setOnClickListener(getPopupClick());
        parentView.findViewById(R.id.layout_share_copy).setOnClickListener(getPopupClick());
        parentView.findViewById(R.id.layout_share_more).setOnClickListener(getPopupClick());
        //弹出pop
        popupWindows.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener getPopupClick() {
        return clickListener;
    }

    /**
     * Dispatches popup clicks. WeChat and Moments check the installed client synchronously, while
     * QQ checks through a callback.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.layout_share_we_chat) {
                if (JudgeUtils.isWeixinAvilible(mActivity)) {
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    Platform.ShareParams wechat_params = new Platform.ShareParams();
                    // SHARE_WEBPAGE sends a link card built from the title, text, icon image URL
                    // and url.
                    wechat_params.setShareType(Platform.SHARE_WEBPAGE);
                    wechat_params.setTitle(title);
                    wechat_params.setText(summary);
                    wechat_params.setImageUrl(icon);
                    wechat_params.setUrl(url);
                    wechat.share(wechat_params);
                } else {
                    mActivity.showTipsId(R.string.no_we_chat_notice);
                }

            } else if (id == R.id.layout_share_circle) {
                if (JudgeUtils.isWeixinAvilible(mActivity)) {
                    Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                    Platform.ShareParams wechat_params = new Platform.ShareParams();
                    wechat_params.setShareType(Platform.SHARE_WEBPAGE);
                    wechat_params.setTitle(title);
                    // Moments uses the separate moments text instead of the summary used for
                    // WeChat friends.
                    wechat_params.setText(moments);
                    wechat_params.setImageUrl(icon);
                    wechat_params.setUrl(url);
                    wechat.share(wechat_params);
                } else {
                    mActivity.showTipsId(R.string.no_we_chat_notice);
                }
            } else if (id == R.id.layout_share_qq) {
                // The QQ check reports through a listener, so sharing or the tip happens inside
                // the callback. The QQ share sets no share type and passes the link with
                // setTitleUrl instead of setUrl.
                JudgeUtils.isQQClientAvailable(mActivity, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if(installed) {
                            Platform wechat = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams wechat_params = new Platform.ShareParams();
                            wechat_params.setTitle(title);
                            wechat_params.setImageUrl(icon);
                            wechat_params.setText(summary);
                            wechat_params.setTitleUrl(url);
                            wechat.share(wechat_params);
                        }else {
                            mActivity.showTipsId(R.string.no_qq_notice);
                        }
                    }
                });
            } else if (id == R.id.layout_share_copy) {
                ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE );
                // The copied text is the title and url joined by a colon; title "Title" and url
                // "u" give "Title:u".
                clipboardManager.setText(title +":"+ url);
                mActivity.showTipsId(R.string.copy_link_success);
            } else if (id == R.id.layout_share_more) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Sends only the url as plain text; the chooser is also titled with the url.
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, url));
            }
        }
    };
}
