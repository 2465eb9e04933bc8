/*
 * Runs the phone-and-password login screen inside LoginRegisterActivity. initWidget fills in the
 * phone and area code saved by the last successful login, or uses "0086" if none is saved, and
 * builds the slider captcha dialog ahead of time. onClick checks the input, then calls login
 * directly or, once failTime passes 2, only after the captcha is solved. login sends the area code
 * plus phone and an MD5 of the password. On success it saves the session, posts a "login" event
 * and closes the host activity; on a 304 failure it counts the attempt in failTime.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.luozm.captcha.Captcha;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_login)
public class LoginFragment extends BaseFragment {

    /**
     * Built once in showImageDia and reused for every captcha attempt; onClick assumes initWidget
     * has already created both.
     */
    private AlertDialog dialog;
    private Captcha captcha;
    /**
     * Seven slider backgrounds; (int)(Math.random() * 6.9) truncates to 0..6, so any entry can be
     * chosen and the index never runs past the end.
     */
    private int[] drawables = {
        R.drawable.signin_slidingphoto,
        R.drawable.signin_slidingphoto_beach,
        R.drawable.signin_slidingphoto_look,
        R.drawable.signin_slidingphoto_bible,
        R.drawable.signin_slidingphoto_children,
        R.drawable.signin_slidingphoto_car,
        R.drawable.signin_slidingphoto_book
    };

    @ViewInject(R.id.phone_input)
    TextView phoneInput;

    @ViewInject(R.id.pass_input)
    EditText passInput;

    @ViewInject(R.id.pass_can_see)
    ImageView passCanSee;

    @ViewInject(R.id.country_choose)
    TextView countryChoose;

    private Gson gson;
    private JudgeUtils judgeUtils;
    private String judgePhone;
    private AreaCodeItemDto areaCodeItemDto;
    /**
     * Number of 304 rejections in this fragment instance; it is only ever incremented, so once it
     * passes 2 every later login goes through the captcha.
     */
    private int failTime = 0;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        if (!TextUtils.isEmpty(PersonPre.getPrePhone())) {
            phoneInput.setText(PersonPre.getPrePhone());
        }
        if (!TextUtils.isEmpty(PersonPre.getArea())) {
            // The saved area is the JSON written on login success; unreadable JSON is swallowed
            // here so the default below takes over.
            try {
                areaCodeItemDto = gson.fromJson(PersonPre.getArea(), AreaCodeItemDto.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The default "0086" also turns on the mainland phone-format check in onClick.
        if (areaCodeItemDto == null) {
            areaCodeItemDto = new AreaCodeItemDto();
            areaCodeItemDto.setCode("0086");
            areaCodeItemDto.setForName("China");
            areaCodeItemDto.setZhName("中国大陆");
        }
        countryChoose.setText(areaCodeItemDto.getCode());
        // Built now so that dialog and captcha are non-null before the first click can use them.
        showImageDia();
    }

    @Event(value = {R.id.country_choose, R.id.login_button, R.id.pass_can_see, R.id.forget_pass})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.country_choose) {
            // The chosen area returns through onActivityResult under the same request code, 1001.
            startActivityResult(1001, CountryCodeActivity.class);
        } else if (id == R.id.login_button) {
            if (areaCodeItemDto == null) {
                showTips(getString(R.string.please_choose_your_area_code));
                return;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                showTips(R.string.phone_not_null);
                return;
            }
            // Only "0086" numbers go through isPhoneValid; for other area codes any non-empty
            // phone text passes.
            if (areaCodeItemDto.getCode().equals("0086")) {
                if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                    return;
                }
            }
            if (!judgeUtils.isPwdValid(passInput.getText().toString())) {
                return;
            }
            // failTime goes up only after a 304, so the captcha first appears after three
            // rejections: the counts are 0, 1 and 2 for the first three tries, then 3 > 2.
            if (failTime > 2) {
                // A new random image and a reset give each try a fresh puzzle; login then runs
                // from onAccess rather than here.
                captcha.setBitmap(drawables[(int) (Math.random() * 6.9)]);
                captcha.reset(false);
                dialog.show();
            } else {
                Tools.getCloseAndKeyborad(getActivity());
                login();
            }
        } else if (id == R.id.pass_can_see) {
            // The selected state records whether the password is shown, and each tap switches the
            // input type between hidden and visible password.
            if (passCanSee.isSelected()) {
                passCanSee.setSelected(false);
                passInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                passCanSee.setSelected(true);
                passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        } else if(id == R.id.forget_pass){
            startActivityClass(FindPassActivity.class);
        }
    }

    private void showImageDia() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image_code, null);
        captcha = root.findViewById(R.id.pic_code);
        // Three failed slides are allowed, which matches the 3 - failedCount remaining count shown
        // in onFailed.
        captcha.setMaxFailedCount(3);
        captcha.setSeekBarStyle(R.drawable.signin_verifyingtext, R.drawable.signin_slidingbutton);
        captcha.setBitmap(drawables[(int) (Math.random() * 6.9)]);
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                // The captcha path dismisses the dialog and logs in without the keyboard-closing
                // call used by the direct path.
                dialog.dismiss();
                login();
                return "验证通过,耗时" + (time / 1000f) +"毫秒";
            }

            @Override
            public String onFailed(int failedCount) {
                captcha.reset(false);
                captcha.setBitmap(drawables[(int) (Math.random() * 6.9)]);
                showTips("验证失败,已失败" + String.valueOf(failedCount) + "次,还剩" + (3 - failedCount) + "次");
                return null;
            }

            @Override
            public String onMaxFailed() {

                return "失败次数过多，无法通过验证";
            }
        });
        dialog.setView(root);
    }

    private void login() {
        // The account is the area code joined to the phone text, such as "0086" followed by the
        // digits, and the password is sent as its MD5 hash.
        UserHttpHelper.getInstace(getContext()).login(areaCodeItemDto.getCode() + phoneInput.getText().toString(),
            Md5Utils.stringToMD5(passInput.getText().toString()), new BaseHttpCallBack<LoginResponse>(LoginResponse.class, getContext()) {
                @Override
                public void onResultSuccess(Object tag, LoginResponse loginResponse) {
                    PersonPre.saveUserToken(loginResponse.getData().getToken());
                    PersonPre.saveUserId(loginResponse.getData().getUserId());
                    PersonPre.saveUserInfo(gson.toJson(loginResponse.getData()));
                    // The phone and area are saved here so the next initWidget can fill them back
                    // in.
                    PersonPre.savePrePhone(phoneInput.getText().toString());
                    PersonPre.saveArea(gson.toJson(areaCodeItemDto));
                    EventBus.getDefault().post(new MessageEvent("login"));
                    // Closes the host only when it is LoginRegisterActivity; in any other host the
                    // fragment stays on screen after the event.
                    if (getActivity() instanceof LoginRegisterActivity) {
                        ((LoginRegisterActivity) getActivity()).hasLogin();
                    }
                }

                @Override
                public void onResultFail(Object tag, LoginResponse data) {
                    if (data.getCode() == 304) {// 用户名密码不对
                        // The check runs before the increment, so the first six rejections
                        // (failTime 0..5) show a short tip and the seventh onward (failTime 6+)
                        // shows a confirm dialog.
                        if (failTime > 5) {
                            DialogHelper.showConfirmDialog(getContext(), getString(R.string.error_phone_and_pass));
                        } else {
                            showTips(R.string.error_phone_and_pass);
                        }
                        failTime++;
                    } else {
                        // Any code other than 304 gets the base callback's handling and does not
                        // count toward failTime.
                        super.onResultFail(tag, data);
                    }
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves the previous area in place.
        if (requestCode == 1001 && data != null) {
            areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            countryChoose.setText(areaCodeItemDto.getCode());
        }
    }
}
