/*
 * Hosts the login and registration screens as two ViewPager pages and handles the WeChat and QQ
 * login buttons. Both third-party flows turn the returned profile into a ThirdRegisterDto and send
 * it to loginThird. loginThird saves the session on success, or passes the dto to
 * ThirdRegisterActivity on code 203. The activity closes itself when LoginFragment calls hasLogin,
 * when a matching EventBus message arrives, or when request 1014 returns 2001. QQ results arriving
 * in onActivityResult are passed on to the Tencent SDK.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_register)
public class LoginRegisterActivity extends BaseBibleActivity {
    private String TAG = toString();
    /**
     * Index 0 is registration and index 1 is login; the adapter, onPageSelected and the tab clicks
     * all depend on this order.
     */
    private Fragment[] fragments;
    private PagerAdapter pagerAdapter;
    @ViewInject(R.id.login_container)
    ViewPager loginPager;
    @ViewInject(R.id.login_icon)
    ImageView loginIcon;

    @ViewInject(R.id.logo_a_name)
    TextView loginAName;

    @ViewInject(R.id.register_button)
    TextView registerButton;
    @ViewInject(R.id.login_button)
    TextView loginButton;
    @ViewInject(R.id.register_select)
    View registerSelect;
    @ViewInject(R.id.login_select)
    View loginSelect;
    @ViewInject(R.id.we_chat_login)
    TextView weChatLogin;
    @ViewInject(R.id.qq_login)
    TextView qqLogin;
    private Gson gson;

    @Override
    public void initWidget(Bundle root) {
        super.initWidget(root);
        gson = new Gson();
        // Paired with the unregister in onDestroy so the Event subscriber never outlives the
        // activity.
        EventBus.getDefault().register(this);
        loginIcon.setImageResource(R.drawable.rect_radius_logo);
        loginAName.setText(getString(R.string.app_name));
        LoginFragment loginFragment = new LoginFragment();

        RegisterFragment registerFragment = new RegisterFragment();
        fragments = new Fragment[]{registerFragment, loginFragment};
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        loginPager.setAdapter(pagerAdapter);
        // Opens on the login page. The listener is added afterward, so this first selection never
        // reaches onPageSelected.
        loginPager.setCurrentItem(1);
        loginPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the register tab, and any other position highlights the
                // login tab.
                if (position == 0) {
                    registerButton.setTypeface(Typeface.DEFAULT_BOLD);
                    loginButton.setTypeface(Typeface.DEFAULT);
                    registerSelect.setVisibility(View.VISIBLE);
                    loginSelect.setVisibility(View.INVISIBLE);
                } else {
                    registerButton.setTypeface(Typeface.DEFAULT);
                    loginButton.setTypeface(Typeface.DEFAULT_BOLD);
                    registerSelect.setVisibility(View.INVISIBLE);
                    loginSelect.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The WeChat button is hidden synchronously, while the QQ check answers through a callback
        // that hides its button.
        if (!JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean hasInstalled) {
                if (!hasInstalled) {
                    qqLogin.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by LoginFragment after a successful password login.
     */
    public void hasLogin() {
        finish();
    }

    @Event(value = {R.id.activity_back, R.id.login_button, R.id.register_button, R.id.fast_login, R.id.we_chat_login, R.id.qq_login})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.login_button) {
            loginPager.setCurrentItem(1);
        } else if (id == R.id.register_button) {
            loginPager.setCurrentItem(0);
        } else if (id == R.id.fast_login) {
            // Replaces this screen with EasyLoginActivity instead of stacking on top of it.
            startActivityClass(EasyLoginActivity.class);
            finish();
        } else if (id == R.id.we_chat_login) {
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsId(R.string.no_we_chat_notice);
                return;
            }
            WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                @Override
                public void onBackData(WxUserDto wxUserDto) {
                    // The WeChat profile is copied into a type 1 ThirdRegisterDto; the QQ branch
                    // below builds the same fields with type 2.
                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                    thirdRegisterDto.setType(1);
                    thirdRegisterDto.setName(wxUserDto.getNickname());
                    thirdRegisterDto.setId(wxUserDto.getOpenid());
                    thirdRegisterDto.setIcon(wxUserDto.getHeadimgurl());
                    thirdRegisterDto.setCountry(wxUserDto.getCountry());
                    thirdRegisterDto.setProvince(wxUserDto.getProvince());
                    thirdRegisterDto.setCity(wxUserDto.getCity());
                    thirdRegisterDto.setSex(wxUserDto.getSex());
                    loginThird(thirdRegisterDto);
                }
            });
        } else if (id == R.id.qq_login) {
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsId(R.string.no_qq_notice);
                return;
            }
            // The progress indicator is dismissed either in onBackData or when a QQ request code
            // reaches onActivityResult, whichever comes first.
            showProgress(getString(R.string.loading));
            WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                @Override
                public void onBackData(WxUserDto wxUserDto) {
                    dismissProgress();
                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                    thirdRegisterDto.setType(2);
                    thirdRegisterDto.setName(wxUserDto.getNickname());
                    thirdRegisterDto.setId(wxUserDto.getOpenid());
                    thirdRegisterDto.setIcon(wxUserDto.getHeadimgurl());
                    thirdRegisterDto.setCountry(wxUserDto.getCountry());
                    thirdRegisterDto.setProvince(wxUserDto.getProvince());
                    thirdRegisterDto.setCity(wxUserDto.getCity());
                    thirdRegisterDto.setSex(wxUserDto.getSex());
                    loginThird(thirdRegisterDto);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void Event(MessageEvent event) {
        // Only these two messages close the screen; the "login" event this class posts itself is
        // ignored here.
        switch (event.getMessage()) {
            case "we_chat_login":
            case "home_has_login":
                finish();
                break;
        }
    }

    /**
     * Returns the prebuilt fragments by position, so getCount is the length of fragments, which is
     * 2.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 2001 result for request 1014 is passed back to this activity's caller before closing;
        // other results for 1014 are ignored.
        if (requestCode == 1014) {
            if (resultCode == 2001) {
                setResult(2001);
                finish();
            }
        } else if (requestCode == 11101 ||
            requestCode == 10102) {
            // QQ login results are handed to the Tencent SDK
            dismissProgress();
            // The data goes to the SDK along with the listener from WeChatLoginTools, so that
            // listener can receive the QQ login outcome.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                WeChatLoginTools.getInstance().getQQLoginListener());
        }
    }

    public void loginThird(ThirdRegisterDto thirdRegisterDto) {
        // The id is placed in one of two slots by type: type 1 sends (id, ""), and any other type,
        // such as QQ's 2, sends ("", id).
        UserHttpHelper.getInstace(this).loginThird(thirdRegisterDto.getType(),
            thirdRegisterDto.getType() == 1 ? thirdRegisterDto.getId() : "",
            thirdRegisterDto.getType() != 1 ? thirdRegisterDto.getId() : "",
            new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, LoginResponse loginResponse) {
                // Nothing happens on a success without data. Unlike the password path, no phone or
                // area is saved here.
                if (loginResponse.getData() != null) {
                    PersonPre.saveUserToken(loginResponse.getData().getToken());
                    PersonPre.saveUserId(loginResponse.getData().getUserId());
                    PersonPre.saveUserInfo(gson.toJson(loginResponse.getData()));
                    EventBus.getDefault().post(new MessageEvent("login"));
                    finish();
                }
            }

            @Override
            public void onResultFail(Object tag, LoginResponse data) {
                // On code 203 the same dto goes to ThirdRegisterActivity.start instead of the
                // default failure handling.
                if (data.getCode() == 203) {
                    ThirdRegisterActivity.start(LoginRegisterActivity.this, thirdRegisterDto);
                } else {
                    super.onResultFail(tag, data);
                }
            }
        });
    }
}
