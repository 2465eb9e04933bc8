/*
 * Shows the first-run agreement screen: a checkbox image, a start button, a video entry and a
 * message whose Terms of Service and Privacy Policy parts are clickable links. Going on needs
 * isSelect, which starts true. Otherwise the dialog built by showHostDialog asks for agreement,
 * and its confirm button goes on as well. The start button, that confirm button and an OK result
 * from the video screen (request code 15613) all end in doAgreen, which marks agreement in ZBCache
 * and picks the next screen. Link clicks look up the web host once and remember the success in
 * isUpdateUrl.
 */
package com.calmenia.biblevip.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.mob.MobSDK;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_first_video)
public class FirstPrivateActivity extends BaseBibleActivity {
    @ViewInject(R.id.img_icon)
    ImageView img_icon;
    @ViewInject(R.id.layout_body)
    RelativeLayout layout_body;
    @ViewInject(R.id.btn_start)
    AppCompatButton btn_start;

    @ViewInject(R.id.img_select)
    ImageView img_select;
    @ViewInject(R.id.tv_message)
    TextView tv_message;
    /**
     * Tracks the checkbox image. Its initial true means agreement is preselected, and the start
     * button and video result both test it before going on.
     */
    boolean isSelect = true;
    /**
     * Built by showHostDialog during initWidget and only shown later from click or result
     * handlers, so it is already set when those read it.
     */
    private AlertDialog dialog;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView testMessage;
    /**
     * Becomes true after the first successful host lookup, so later link clicks open the page
     * without another network call.
     */
    boolean isUpdateUrl;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layout_body.setBackgroundResource(R.mipmap.sop_image_zn_bg);
        img_icon.setImageResource(R.mipmap.sop_image_zn);
        // Tapping the icon does the same as btn_start_video: it logs target "1" and opens the
        // video screen for a result.
        img_icon.setOnClickListener(v -> {
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("target", "1");
            firebaseUtils.doLogEvent("page_guide_video");
            startActivityResult(StartVideoFullActivity.class, 15613);
        });
        String string = getString(R.string.get_started);
        // A literal "App" is appended to the localized start text.
        btn_start.setText(string + "App");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.understand_and_agree));
        builder.append(getTermsClick());
        builder.append(getString(R.string.and));
        builder.append(getPrivacyClick());
        tv_message.setText(builder);
        // Without LinkMovementMethod the ClickableSpans would be drawn but their onClick would
        // never fire on touch.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        // isSelect still holds its initial true here, so the selected image is what shows first.
        if (isSelect) {
            img_select.setImageResource(R.mipmap.protocol_select);
        } else {
            img_select.setImageResource(R.mipmap.protocol_unselect);
        }
        img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelect = !isSelect;
                if (isSelect) {
                    img_select.setImageResource(R.mipmap.protocol_select);
                } else {
                    img_select.setImageResource(R.mipmap.protocol_unselect);
                }
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Target "2" is logged for agreement by this button, and the dialog's confirm
                // button logs the same value.
                if (isSelect) {
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("target", "2");
                    firebaseUtils.doLogEvent("page_guide_video");
                    doAgreen();
                } else {
                    dialog.show();
                }
            }
        });
        findViewById(R.id.btn_start_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("target", "1");
                firebaseUtils.doLogEvent("page_guide_video");
                startActivityResult(StartVideoFullActivity.class, 15613);
            }
        });
        // Building the dialog here ensures dialog.show() has a ready instance whenever the
        // checkbox is unselected.
        showHostDialog();
        new FirebaseUtils(this).doLogEvent("page_guide");

        // The permission request is posted 200 ms after setup rather than run inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Notification permission is requested at runtime from Android 13 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 123214);
                }
            }
        }, 200);
        // Registration happens once setup is done and is matched by the unregister in onDestroy,
        // so Event is not delivered to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the "START_GET_HOST_ERROR" message is acted on. It runs on the main thread because it
     * shows a tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if ("START_GET_HOST_ERROR".equals(event.getMessage())) {
            showTipsId(R.string.error_nohost);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 15613:
                // Any result other than RESULT_OK leaves the screen unchanged.
                if (resultCode == RESULT_OK) {
                    if (isSelect) {
                        // A missing "time" extra gives 0.0, which is logged as the string "0.0".
                        double time = data.getDoubleExtra("time", 0.0);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("time", time + "");
                        firebaseUtils.doLogEvent("page_guide_video_skip");
                        doAgreen();
                    } else {
                        dialog.show();
                    }
                }
                break;
        }
    }

    private void doAgreen() {
        // The flag is set before any branch, so every route out of this screen records agreement.
        ZBCache.setIsAlready(true);

        // With isUpdat4 true, a non-empty alreadyDown or any file under downBook leads to
        // Update4Activity. For example, alreadyDown "" with no files deletes both download folders
        // and goes to StartBibleDownActivity instead.
        if (PersonPre.isUpdat4()) {
            String alreadyDown = PersonPre.getAlreadyDown();
            // The directory path is turned into a string and a fresh list is passed for the file
            // names to be collected into.
            List<String> bibles = Tools.getFileNames(new File("" + DownloadUtils.downBook), new ArrayList<>());
            if (!TextUtils.isEmpty(alreadyDown) || !bibles.isEmpty()) {
                Log.e("test", "升级");
                startActivityClass(Update4Activity.class);
            } else {
                Tools.doDeletePath(new File(DownloadUtils.downBook));
                Tools.doDeletePath(new File(AppConstants.downLoadMain));
                startActivityClass(StartBibleDownActivity.class);
            }
        } else {
            Log.e("test", "推荐下载");
            // The policy grant is submitted before MobSDK.init, and only this branch runs either
            // call.
            MobSDK.submitPolicyGrantResult(true);
            MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
            startActivityClass(StartBibleDownActivity.class);
        }
    }

    private void showHostDialog() {
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        // Touching outside cannot dismiss the dialog. Only its buttons close it from inside.
        dialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        testMessage = v.findViewById(R.id.message_content);
        cancelButton = v.findViewById(R.id.cancel_button);
        confirmButton = v.findViewById(R.id.confirm_button);

        confirmButton.setText(getString(R.string.agree_and_use));

        // Unlike the on-screen message, the dialog puts a line break before the links, and each
        // call creates new link spans.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.have_read_and_understand));
        builder.append("\n");
        builder.append(getTermsClick());
        builder.append(getString(R.string.and));
        builder.append(getPrivacyClick());

        // Dark or light styling is chosen once, when the dialog is built, from
        // PersonPre.getDark().
        v.findViewById(R.id.layout_main).setBackground(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        v.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        TextView messageTip = v.findViewById(R.id.message_title);
        messageTip.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        messageTip.setText(builder);
        messageTip.setMovementMethod(LinkMovementMethod.getInstance());
        messageTip.setGravity(Gravity.CENTER);
        testMessage.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // The lower text view is hidden, so the agreement text with links in message_title is the
        // only message.
        testMessage.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. The checkbox stays unselected and the user
                // remains on this screen.
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("target", "2");
                firebaseUtils.doLogEvent("page_guide_video");
                // Confirming counts as agreement even though isSelect stays false.
                doAgreen();
            }
        });
        dialog.setView(v);
    }

    private CharSequence getPrivacyClick() {
        SpannableString privacy = new SpannableString(getString(R.string.privacy_policy));
        privacy.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setUnderlineText(false);
                // Both links share this colour value and drop the default underline.
                tp.setColor(-0xd57d1c);
            }

            @Override
            public void onClick(View widget) {
                toPrivacyURl();
            }
        }, 0, privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return privacy;
    }

    private void toPrivacyURl() {
        if (isUpdateUrl) {
            // The page address is built as appBaseHost + "/common/Policy_" + the ISO code +
            // ".html", for example ".../common/Policy_en.html" when getNowIso returns "en".
            PublicWebActivity.start(this, AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_privacy_policy");
            return;
        }
        new HttpConnect(this, true).doCall(new UserRequestHelper().getHostWebsite("0"),
                new HttpCallBase() {
                    @Override
                    public void onHttpBackData(String data, String id) {
                        // The cache flag is set even when id is empty. In that case the existing
                        // appBaseHost is kept and reused.
                        isUpdateUrl = true;
                        if (id != null && !id.isEmpty()) {
                            AppConstants.appBaseHost = id;
                        }
                        PublicWebActivity.start(mContext, AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("from", "3");
                        firebaseUtils.doLogEvent("page_privacy_policy");
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    private CharSequence getTermsClick() {
        SpannableString terms = new SpannableString(getString(R.string.terms_of_service));
        terms.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setUnderlineText(false);
                tp.setColor(-0xd57d1c);
            }

            @Override
            public void onClick(View widget) {
                toTermsURl();
            }
        }, 0, terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return terms;
    }

    private void toTermsURl() {
        if (isUpdateUrl) {
            // The terms link uses the Agreement_ page and logs page_privacy_service, and its
            // "from" value matches the privacy link.
            PublicWebActivity.start(mContext, AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_privacy_service");
            return;
        }
        new HttpConnect(this, true).doCall(new UserRequestHelper().getHostWebsite("0"),
                new HttpCallBase() {
                    @Override
                    public void onHttpBackData(String data, String id) {
                        // The same host update as the privacy link applies: a non-empty id
                        // replaces the shared appBaseHost for every later caller.
                        isUpdateUrl = true;
                        if (id != null && !id.isEmpty()) {
                            AppConstants.appBaseHost = id;
                        }
                        PublicWebActivity.start(mContext, AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html", false);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("from", "3");
                        firebaseUtils.doLogEvent("page_privacy_service");
                    }

                    // A failed lookup opens nothing, and the next terms click retries it.
                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }
}
