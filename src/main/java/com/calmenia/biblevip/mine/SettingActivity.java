/*
 * Settings screen that shows the current account, version, language, cache size and color-style
 * state. It also sends each tap to a sub-screen or an action, and logs analytics events. When
 * setup runs, the shared dataM "type" value decides whether the read-settings row is shown, and
 * the stored user id decides whether the account and logout rows appear. Logout runs in order: the
 * confirm dialog, then updateData uploads reading stats, then logout calls logoutV2 whatever the
 * upload result was. Only a server result of 1 clears local user data and closes the screen.
 * setColor re-applies the style-dependent colors and label after a theme change and after result
 * code 1003.
 */
package com.calmenia.biblevip.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.login.AccountSetsActivity;
import com.calmenia.biblevip.mine.set.AboutUsActivity;
import com.calmenia.biblevip.mine.set.HighSetActivity;
import com.calmenia.biblevip.mine.set.HostSet2Activity;
import com.calmenia.biblevip.mine.set.StyleColorActivity;
import com.calmenia.biblevip.mine.set.VersionActivity;
import com.calmenia.biblevip.start.StartLanguageChooseActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DataCleanManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.LoginOutDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseBibleActivity {

    @ViewInject(R.id.account_safe)
    LinearLayout accountSafe;
    @ViewInject(R.id.cache_num)
    TextView cacheNum;
    @ViewInject(R.id.version_name)
    TextView versionName;
    @ViewInject(R.id.language_choose)
    TextView languageChoose;
    @ViewInject(R.id.scrollview)
    NestedScrollView scrollview;
    @ViewInject(R.id.style_show)
    TextView styleShow;
    @ViewInject(R.id.line_host)
    View line_host;
    @ViewInject(R.id.logout)
    TextView logout;

    /**
     * Kept as a field so that the confirm callback can read the dialog's force flag after it is
     * shown.
     */
    LoginOutDialog dialog;
    @ViewInject(R.id.read_setting)
    TextView read_setting;
    @ViewInject(R.id.host_set)
    LinearLayout host_set;
    private String TAG = toString();

    /**
     * Created in initWidget; logout uses it to delete the user's highlights, labels and notes.
     */
    private HighLightDao highLightDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        highLightDao = new HighLightDao();
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("page_me_set");
        // ReadSetting puts "ReadSetting" under this key before it opens; any other value,
        // including null, keeps the read-settings row visible.
        String type = (String) dataM.getData("type");
        if ("ReadSetting".equals(type)) {
            read_setting.setVisibility(View.GONE);
        } else {
            read_setting.setVisibility(View.VISIBLE);
        }
        // A null or empty user id counts as logged out, so the account and logout rows are hidden.
        if (TextUtils.isEmpty(PersonPre.getUserID())){
            accountSafe.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
        }else {
            accountSafe.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);
        }
        // The version label is the package versionName with ".g" added, e.g. "3.1" shows as
        // "3.1.g".
        versionName.setText(getString(R.string.version_name_now,getPackageInfo().versionName+".g"));
        setColor();
        // A stored -1 is treated as index 0 before the language name lookup.
        int lastSystemLanguage = PersonPre.getSystemLanguage();
        if (lastSystemLanguage == -1) {
            lastSystemLanguage = 0;
        }
        String lastSystemLanguageName = LanguageUtil.getLanguageName(this, lastSystemLanguage);
        languageChoose.setText(lastSystemLanguageName);
        // Shows the current cache size text from DataCleanManager.
        cacheNum.setText(DataCleanManager.getTotalCacheSize(this));
        logout.setTextColor(ContextCompat.getColor(this,PersonPre.getDark() ?
                R.color.white
                : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor())));
        logout.setBackgroundResource(PersonPre.getDark() ?
                R.drawable.button_empty_dark_logout
                : UIUtils.getResId(this, "circle_button_empty_" + PersonPre.getStyleColor()));
    }

    /**
     * If read-easy mode is on when the screen comes back, it closes right away.
     */
    protected void onResume() {
        super.onResume();
        if(PersonPre.isReadEasyMode()){
            finish();
        }
    }

    @Event(value = {R.id.logout, R.id.about_us, R.id.check_update, R.id.high_set, R.id.style_color_choose, R.id.activity_back, R.id.clear_cache, R.id.lock_play, R.id.account_safe, R.id.language_change,R.id.read_setting,R.id.host_set})
    private void onClick(View view) {
        // Taps that Tools.isButtonDubleClick500 reports as repeats are ignored, so quick double
        // taps do not open two screens or dialogs.
        if (Tools.isButtonDubleClick500()){
            return;
        }
        int id = view.getId();
        if (id == R.id.host_set) {
            startActivityClass(HostSet2Activity.class);
        } else if (id == R.id.logout) {
            // Confirming reads the dialog's flag and passes it as isForce through updateData to
            // logoutV2; cancelling does nothing.
            dialog = new LoginOutDialog(this, new LoginOutDialog.DialogDoubleBtnClickListener() {
                @Override
                public void onFinishClick() {
                    boolean isFlag = dialog.isFlag();
                    updateData(isFlag);
                }

                @Override
                public void onCancelClick() {

                }
            });
            dialog.show();
        } else if (id == R.id.account_safe) {
            startActivityClass(AccountSetsActivity.class);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("page_me_set_account");
        } else if (id == R.id.about_us) {
            startActivityClass(AboutUsActivity.class);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("page_me_set_about");
        } else if (id == R.id.check_update) {
            doCheckUpdate();
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("event_me_set_update");
        }else if (id == R.id.high_set) {
            HighSetActivity.start(this);
        } else if (id == R.id.style_color_choose) {
            // Analytics style codes: dark mode always sends "1". Light mode maps red 2, black 3,
            // gold 4, blue 5, green 6, orange 7, and any other value to 1. "from" is always "1",
            // and "follow" is "1" when the main reader needs dark mode, otherwise "2".
            StyleColorActivity.start(this);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            String style = "1";
            firebaseUtils.getBundle().putString("from", "1");
            if (!PersonPre.getDark()) {
                String styleColor = PersonPre.getStyleColor();
                switch (styleColor) {
                    case "red":
                        style = "2";
                        break;
                    case "orange":
                        style = "7";
                        break;
                    case "gold":
                        style = "4";
                        break;
                    case "green":
                        style = "6";
                        break;
                    case "blue":
                        style = "5";
                        break;
                    case "black":
                        style = "3";
                        break;
                    default:
                        style = "1";
                        break;
                }
            }
            firebaseUtils.getBundle().putString("style", style);
            firebaseUtils.getBundle().putString("follow", PersonPre.getMainReadNeedDark() ? "1" : "2");
            firebaseUtils.doLogEvent("page_me_set_color");
        } else if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.clear_cache) {
            // Only after the user confirms, the cache is cleared, version-up state is reset and
            // the label is set to the formatted size of 0 bytes.
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_cache), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DataCleanManager.clearAllCache(SettingActivity.this);
                    PersonPre.onClearVersionUp();
                    dialogInterface.dismiss();
                    cacheNum.setText(DataCleanManager.getFormatSize(0));
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.doLogEvent("event_me_set_clean");
                }
            });
        } else if (id == R.id.lock_play) {
            showTipsText(getString(R.string.coming_soon));
        } else if (id == R.id.language_change) {
            StartLanguageChooseActivity.start(this, false);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            // Records the language label text shown at tap time, before the user picks a new
            // language.
            firebaseUtils.getBundle().putString("style", languageChoose.getText().toString());
            firebaseUtils.doLogEvent("page_me_set_language");
        }else if (id == R.id.read_setting) {
            // Sets the same key that initWidget reads, so a SettingActivity opened while it holds
            // "ReadSetting" hides this row.
            dataM.putData("type", "ReadSetting");
            startActivityClass(ReadSettingActivity.class);
        }
    }

    /**
     * When AppConstants.isNewApp is set, this shows a "latest version" tip and does not open
     * VersionActivity.
     */
    private void doCheckUpdate() {
        if (AppConstants.isNewApp) {
            showTipsId(R.string.version_is_the_latest_version);
            return;
        }
        startActivityClass(VersionActivity.class);
    }

    /**
     * Uploads the stored read time and the count of personal reads before logging out. Only
     * success resets the three read-time counters to 0. Failure and network error skip the reset
     * but still go on to logout with the same isForce.
     */
    private void updateData(boolean isForce) {
        UserHttpHelper.getInstace(this).addReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), PersonalPre.getReadTime(), PersonalPre.getPersonRead().size(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                // Clears the progress flag before the base handler runs, as initShare-style
                // requests do.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tClass, CommonResponse dto) {
                PersonalPre.saveReadTime(0l);
                PersonalPre.saveReadAllTime(0l);
                PersonPre.saveTodayReadTime(0l);
                logout(isForce);
            }

            @Override
            public void onResultFail(Object tClass, CommonResponse dto) {
                logout(isForce);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                logout(isForce);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 triggers a recolor; other results are ignored here.
        if (requestCode == 1003) {
            setColor();
        }
    }

    @Override
    protected void onThemeChangeUpdateUi() {
        super.onThemeChangeUpdateUi();
        setColor();
    }

    /**
     * Dark mode uses white text, the dark logout drawable and the night-mode label. Light mode
     * looks up resources by name from the style color; "blue" gives bible_color_blue and
     * circle_button_empty_blue. A style outside the six known names leaves the style label
     * unchanged.
     */
    private void setColor() {
        logout.setTextColor(ContextCompat.getColor(this,PersonPre.getDark() ?
                R.color.white
                : UIUtils.getColorId(this, "bible_color_" + PersonPre.getStyleColor())));
        logout.setBackgroundResource(PersonPre.getDark() ?
                R.drawable.button_empty_dark_logout
                : UIUtils.getResId(this, "circle_button_empty_" + PersonPre.getStyleColor()));
        if (PersonPre.getDark()) {
            styleShow.setText(getString(R.string.night_mode));
        } else {
            switch (PersonPre.getStyleColor()) {
                case "red":
                    styleShow.setText(getString(R.string.red_main_name));
                    break;
                case "orange":
                    styleShow.setText(getString(R.string.light_orange_name));
                    break;
                case "gold":
                    styleShow.setText(getString(R.string.gold_style_name));
                    break;
                case "green":
                    styleShow.setText(getString(R.string.green_style_name));
                    break;
                case "blue":
                    styleShow.setText(getString(R.string.blue_style_name));
                    break;
                case "black":
                    styleShow.setText(getString(R.string.name_style_name));
                    break;
                default:
                    break;
            }
        }
    }

    private void logout(boolean isForce) {
        // The device UUID and the force flag go with the user id so the server can log out this
        // device.
        String deviceUuid = DeviceUuidFactory.getInstance(this).getDeviceUuid().toString();
        UserHttpHelper.getInstace(this).logoutV2(PersonPre.getUserID(),deviceUuid,isForce,new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
            @Override
            public void onResultSuccess(Object tClass, CommonResponse commonResponse) {
                // Only a result of 1 ends the session here; any other value keeps the user logged
                // in and the screen open.
                if(commonResponse.getData() == 1){
                    // Local highlights, labels and notes are cleared while the user id is still
                    // stored, because the id is reset to "" right after.
                    highLightDao.clearHigh(PersonPre.getUserID());
                    highLightDao.clearLabel(PersonPre.getUserID());
                    highLightDao.clearNote(PersonPre.getUserID());
                    PersonPre.saveUserId("");
                    PersonPre.saveUserToken("");
                    PersonPre.saveUserInfo("");
                    // Sends "log_out" over EventBus to other screens and returns result 2002 to
                    // the caller before closing.
                    EventBus.getDefault().post(new MessageEvent("log_out"));
                    setResult(2002);
                    finish();
                }
            }
        });
    }

    /**
     * Sends a broadcast with action "plan_widget_update" directly to PlanWordWidget so that the
     * widget can refresh.
     */
    private void updatePlanWidget() {
        Intent intent = new Intent(this, PlanWordWidget.class);
        intent.setAction("plan_widget_update");
        sendBroadcast(intent);
    }
}
