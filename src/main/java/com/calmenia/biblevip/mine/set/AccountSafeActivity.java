/*
 * Shows the signed-in user's masked phone number and the WeChat and QQ binding state, and lets the
 * user change the password or phone and bind or unbind either third-party account. initWidget
 * loads the cached user JSON through setData, hides rows for clients that are not installed, then
 * asks the server for the current bindings in getThirdBind. Those responses set hasGetWeChat and
 * hasGetQQ, which must be true before a bind button does anything. A bind runs a WeChat login or a
 * ShareSDK QQ authorization, then a confirmation dialog, then the bind request. Every successful
 * bind or unbind updates the button and rewrites the cached user JSON through
 * PersonPre.saveUserInfo.
 */
package com.calmenia.biblevip.mine.set;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.login.ChangePassActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.WxDataDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_safe)
public class AccountSafeActivity extends BaseBibleActivity {

    @ViewInject(R.id.third_all_container)
    LinearLayout thirdAllContainer;

    @ViewInject(R.id.we_chat_container)
    LinearLayout weChatContainer;

    @ViewInject(R.id.qq_container)
    LinearLayout qqContainer;

    @ViewInject(R.id.center_line)
    View centerLine;

    @ViewInject(R.id.phone_num)
    TextView phoneNum;

    /**
     * Bind/unbind toggle for WeChat: its text names the action available, so it reads "bind" when
     * nothing is bound, and its selected state is true while an id is bound.
     */
    @ViewInject(R.id.bind_we_chat_statue)
    TextView weChatNum;

    @ViewInject(R.id.bind_qq_statue)
    TextView qqNum;

    /**
     * Used both to read and write the cached user JSON and to parse WeChat profile responses.
     */
    private Gson gson;

    /**
     * Local copy of the cached user; each successful bind or unbind is saved back from this
     * object.
     */
    private UserDto userDto;

    /**
     * Stay false until the matching getThirdBind response arrives, so taps on the bind buttons
     * before then are ignored.
     */
    private boolean hasGetWeChat = false;
    private boolean hasGetQQ = false;
    private String TAG = toString();

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Gives userDto a non-null value in case setData's parse throws before assigning it.
        userDto = new UserDto();
        setData();

        // The QQ check reports through a callback; when QQ is absent its row and the divider are
        // hidden.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (!installed){
                    qqContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
            }
        });

        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (!installed){
                    qqContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
            }
        });

        // The WeChat check returns directly, so the row is hidden before the combined check below.
        if (!JudgeUtils.isWeixinAvilible(this)){
            weChatContainer.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }

        // The whole third-party section is hidden only when both rows are gone.
        if (qqContainer.getVisibility() == View.GONE && weChatContainer.getVisibility() == View.GONE){
            thirdAllContainer.setVisibility(View.GONE);
        }

        getThirdBind();

    }

    /**
     * Exchanges a WeChat access token and openid for the profile, then offers the bind
     * confirmation with the nickname; errors and cancellation are ignored.
     */
    private void getUserData(WxDataDto wxDataDto){
        UserHttpHelper.getInstace(this).loginWeChatDat(wxDataDto.getAccess_token(),
                wxDataDto.getOpenid(),
                new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                WxUserDto wxUserDto = gson.fromJson(result, WxUserDto.class);
                showBindDia(wxUserDto.getNickname(),wxUserDto.getOpenid());
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    /**
     * Sends two independent requests, one per platform. Empty data means unbound, so the button
     * shows the bind action and is not selected; data "abc" shows the unbind action with the
     * button selected.
     */
    private void getThirdBind(){
        UserHttpHelper.getInstace(this).getWechat(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class,this) {
            @Override
            public void onResultSuccess(Object url, CommonStringResponse o) {
                hasGetWeChat = true;
                weChatNum.setText(TextUtils.isEmpty(o.getData())?getString(R.string.bind):getString(R.string.unbind));
                weChatNum.setSelected(!TextUtils.isEmpty(o.getData()));
                wechatId = o.getData();
            }
        });

        UserHttpHelper.getInstace(this).getQQ(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object url, CommonStringResponse o) {
                        hasGetQQ = true;
                        qqNum.setText(TextUtils.isEmpty(o.getData())?getString(R.string.bind):getString(R.string.unbind));
                        qqNum.setSelected(!TextUtils.isEmpty(o.getData()));
                        qqId = o.getData();
                    }
                });
    }

    private String wechatId;
    private String qqId;

    @Event(value = {R.id.activity_back, R.id.change_pass, R.id.change_phone,
            R.id.bind_we_chat_statue, R.id.bind_qq_statue})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.change_pass:
                startActivityClass(ChangePassActivity.class);
                break;
            case R.id.change_phone:
                // The phone-change flow is started with request code 1005 so onActivityResult can
                // reload the phone afterwards.
                startActivityResult(ChangePhoneActivity.class,1005);
                break;
            case R.id.bind_we_chat_statue:
                // Ignore the tap until the server has reported the WeChat binding.
                if (!hasGetWeChat)return;
                if (!JudgeUtils.isWeixinAvilible(this)){
                    showTipsText(getString(R.string.no_we_chat_notice));
                    return;
                }
                // A non-empty server-reported WeChat id means WeChat is already bound, so the tap
                // only asks to unbind; otherwise it runs the WeChat login and confirms with the
                // returned nickname and openid.
                if (! TextUtils.isEmpty(wechatId)){
                    DialogHelper.showEasyDialog(this, getString(R.string.confirm_unbind_wechat), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            unbindWechat();
                            dialogInterface.dismiss();
                        }
                    });
                    return;
                }
                WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                    @Override
                    public void onBackData(WxUserDto wxUserDto) {
                        showBindDia(wxUserDto.getNickname(),wxUserDto.getOpenid());
                    }
                });
                break;
            case R.id.bind_qq_statue:
                if (!hasGetQQ)return;
                // QQ installation is checked again at tap time, and the rest of the flow runs
                // inside the callback.
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (!installed){
                            showTipsText(getString(R.string.no_qq_notice));
                        }else {
                            if (! TextUtils.isEmpty(qqId)){
                                DialogHelper.showEasyDialog(mContext, getString(R.string.confirm_to_unbind_qq), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        unBindQQ();
                                        dialogInterface.dismiss();
                                    }
                                });
                                return;
                            }
                            final Platform qq = ShareSDK.getPlatform(QQ.NAME);
                            if (qq != null){
                                // removeAccount(true) drops any stored QQ authorization, so
                                // showUser authorizes again and returns the account the user picks
                                // now.
                                qq.removeAccount(true);
                                qq.SSOSetting(false);
                                qq.setPlatformActionListener(new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                        // The dialog is built on the UI thread regardless of which
                                        // thread delivers onComplete.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showBindQQDia(platform.getDb().getUserName(),platform.getDb().getUserId());
                                            }
                                        });
                                    }
                                    @Override
                                    public void onError(Platform platform, int i, Throwable throwable) {}
                                    @Override
                                    public void onCancel(Platform platform, int i) {}
                                });
                                // showUser(null) starts authorization; on completion the name and
                                // id are read from the platform's stored data and passed to the
                                // confirmation dialog.
                                qq.showUser(null);
                            }else showTipsText("绑定失败");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Binding happens only on the dialog's confirm click; the openid, not the nickname, is sent to
     * the server.
     */
    private void showBindDia(String name,final String id){
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_add_we_chat,name), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bindWeChat(id);
            }
        });
    }

    private void showBindQQDia(String name,final String id){
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_add_qq,name), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bindQQ(id);
            }
        });
    }

    /**
     * A data value of 1 means success: the button returns to the bind action, wxid is cleared and
     * the user JSON is saved. Any other value leaves the state unchanged.
     */
    private void unbindWechat(){
        UserHttpHelper.getInstace(this).unbindWeChat(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object url, CommonResponse o) {
                if (o.getData() == 1){
                    showTipsText(getString(R.string.we_chat_unbind_success));
                    weChatNum.setText(getString(R.string.bind));
                    weChatNum.setSelected(false);
                    userDto.setWxid("");
                    wechatId = "";
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                }
            }
        });
    }

    /**
     * On success the wxid is stored and saved, so the next tap offers to unbind; any other value
     * shows the failure tip.
     */
    private void bindWeChat(final String wxid){
        UserHttpHelper.getInstace(this).bindWeChat(PersonPre.getUserID(), PersonPre.getUserToken(),wxid,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object url, CommonResponse o) {
                if (o.getData() == 1){
                    showTipsText(getString(R.string.we_chat_bind_success));
                    weChatNum.setText(getString(R.string.unbind));
                    userDto.setWxid(wxid);
                    wechatId = wxid;
                    weChatNum.setSelected(true);
                    PersonPre.saveUserInfo(gson.toJson(userDto));
                }else {
                    showTipsText(getString(R.string.we_chat_bind_fail));
                }
            }
        });
    }

    /**
     * Same flow as bindWeChat but for qqid; values other than 1 change nothing and show no
     * message.
     */
    private void bindQQ(final String id){
        UserHttpHelper.getInstace(this).bindQQ(PersonPre.getUserID(), PersonPre.getUserToken(),id,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object url, CommonResponse o) {
                        if (o.getData() == 1){
                            showTipsText(getString(R.string.qq_bind_success));
                            qqNum.setText(getString(R.string.unbind));
                            qqNum.setSelected(true);
                            userDto.setQqid(id);
                            qqId = id;
                            PersonPre.saveUserInfo(gson.toJson(userDto));
                        }
                    }
                });
    }

    private void unBindQQ(){
        UserHttpHelper.getInstace(this).unbindQQ(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object url, CommonResponse o) {
                        if (o.getData() == 1){
                            showTipsText(getString(R.string.qq_unbind_success));
                            qqNum.setText(getString(R.string.bind));
                            userDto.setQqid("");
                            qqId = "";
                            qqNum.setSelected(false);
                            PersonPre.saveUserInfo(gson.toJson(userDto));
                        }
                    }
                });
    }

    /**
     * Replaces userDto with the cached JSON and shows the masked phone. Any exception, such as
     * malformed JSON or a missing phone, is caught and printed, and the previous text stays.
     */
    private void setData() {
        try {
            UserDto cached = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            if (cached != null) userDto = cached;
            phoneNum.setText(resetPhone(userDto.getPhone()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Replaces the four characters before the last four with stars
    private String resetPhone(String phone) {
        // Example: "008613812345678" becomes "0086138****5678" and "13812345678" "138****5678". A
        // phone shorter than four characters makes substring throw, which setData catches.
        String back;
        back = phone.substring(0, Math.max(0, phone.length() - 8));
        back += "****";
        back += phone.substring(phone.length() - 4, phone.length());
        return back;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 2011 is the code ChangeNewPhoneActivity sets after a successful rebind; the phone
        // is then re-read from the cached JSON it saved.
        if (requestCode == 1005 && resultCode == 2011){
            try {
                setData();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
