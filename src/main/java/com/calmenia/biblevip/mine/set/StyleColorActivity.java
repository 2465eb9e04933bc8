/*
 * Lets the user choose the app's look: a light skin with a color accent, a forced dark skin, or
 * following the system's night setting. Choices are stored as PersonPre flags: dark, follow-system
 * (getMainReadNeedDark) and style color. They are then applied through SkinManager, the status bar
 * helpers, the floating voice window background, MainActivity.changeDark and an EventBus "color"
 * message so other screens repaint. initWidget reads the flags to mark the selected option and to
 * show either the swatches or the tip text. onClick dispatches every tap, and
 * onThemeChangeUpdateUi re-applies the system setting while follow mode is on.
 */
package com.calmenia.biblevip.mine.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Layout and widget fields come from xUtils annotations rather than from setContentView or
 * findViewById calls in this class.
 */
@ContentView(R.layout.activity_style_color)
public class StyleColorActivity extends BaseBibleActivity {

    @ViewInject(R.id.tv_tips)
    TextView tv_tips;
    private String TAG = toString();

    /**
     * Holds the color swatches; it is visible only while a light skin is in effect and is always
     * toggled opposite to tv_tips.
     */
    @ViewInject(R.id.color_container)
    LinearLayout colorContainer;

    @ViewInject(R.id.night_mode_set)
    TextView nightMode;
    @ViewInject(R.id.dark_mode_follow_container)
    FrameLayout darkModeFollowContainer;
    @ViewInject(R.id.night_mode_follow)
    ImageView nightModeFollow;

    /**
     * Selection markers for the three mode options; initWidget, changeTheme and the follow case
     * clear all three and then select exactly one, while the layout_item_* rows below receive the
     * taps.
     */
    @ViewInject(R.id.layout_follow_system)
    LinearLayout layout_follow_system;
    @ViewInject(R.id.layout_dark_mode)
    LinearLayout layout_dark_mode;
    @ViewInject(R.id.layout_light_mode)
    LinearLayout layout_light_mode;

    @ViewInject(R.id.layout_item_follow)
    LinearLayout layout_item_follow;
    @ViewInject(R.id.layout_item_dark)
    LinearLayout layout_item_dark;
    @ViewInject(R.id.layout_item_light)
    LinearLayout layout_item_light;

    public StyleColorActivity() {
    }

    /**
     * Starts this screen for a result under request code 1003; changeSkin answers with RESULT_OK
     * and the chosen color name in the extra BIBLE_VIPCOLOR_NAME.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, StyleColorActivity.class);
        activity.startActivityForResult(intent, 1003);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        // The system-dark flag takes precedence: when it is set, the swatches are hidden and the
        // tip is shown whatever the dark flag holds; otherwise the dark flag decides.
        if (PersonPre.getSystemDark()) {
            nightMode.setSelected(true);
            nightMode.setText(getString(R.string.night_mode_set));
            colorContainer.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
        } else {
            nightMode.setSelected(false);
            nightMode.setText(getString(R.string.night_mode));
            if (PersonPre.getDark()) {
                tv_tips.setVisibility(View.VISIBLE);
                colorContainer.setVisibility(View.GONE);
            } else {
                colorContainer.setVisibility(View.VISIBLE);
                tv_tips.setVisibility(View.GONE);
            }
        }
        // The follow-system toggle is shown only from Android 9 (API 28), where it mirrors the
        // stored follow flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            darkModeFollowContainer.setVisibility(View.VISIBLE);
            nightModeFollow.setSelected(PersonPre.getMainReadNeedDark());

        }



        // Clear all markers, then select one by precedence: follow-system beats dark, and light is
        // the fallback, e.g. follow=false, dark=true selects layout_dark_mode.
        layout_follow_system.setSelected(false);
        layout_dark_mode.setSelected(false);
        layout_light_mode.setSelected(false);

        if(PersonPre.getMainReadNeedDark()) {
            layout_follow_system.setSelected(true);
        }else if(PersonPre.getDark()) {
            layout_dark_mode.setSelected(true);
        }else {
            layout_light_mode.setSelected(true);
        }
    }



    /**
     * xUtils routes clicks on these ids to this handler, so a new clickable id must be added here
     * as well as to the switch.
     */
    @Event(value = {R.id.activity_back, R.id.default_color, R.id.black_color, R.id.gold_color,
            R.id.blue_color, R.id.green_color, R.id.night_mode_set,
            R.id.orange_color, R.id.night_mode_follow, R.id.night_tip,
            R.id.layout_item_follow,R.id.layout_item_dark, R.id.layout_item_light})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.night_mode_follow:
                // Flips the follow flag, then re-skins from the stored dark flag rather than from
                // the system state: dark hides the swatches, while light is applied first and the
                // saved accent is layered on top of it.
                if (PersonPre.getMainReadNeedDark()) {
                    PersonPre.saveMainReadNeedDark(false);
                    nightModeFollow.setSelected(false);
                } else {
                    PersonPre.saveMainReadNeedDark(true);
                    nightModeFollow.setSelected(true);
                }
                if (PersonPre.getDark()) {
                    colorContainer.setVisibility(View.GONE);
                    tv_tips.setVisibility(View.VISIBLE);
                    SkinManager.getInstance().changeSkin("dark");
                    nightMode.setText(getString(R.string.night_mode_set));
                } else {
                    // This light-then-accent pair of calls is the same sequence used everywhere a
                    // non-dark skin is restored.
                    SkinManager.getInstance().changeSkin("light");
                    SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                    colorContainer.setVisibility(View.VISIBLE);
                    tv_tips.setVisibility(View.GONE);
                }
                // The lookup can yield something other than MainActivity, or null; instanceof is
                // false for null, so the call is skipped in both cases.
                Activity goalActivity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
                if (goalActivity instanceof MainActivity) {
                    ((MainActivity) goalActivity).changeDark();
                }
                EventBus.getDefault().post(new MessageEvent("color"));
                break;

            case R.id.night_tip:
                DialogHelper.showConfirmDialog(this, getString(R.string.night_follow_notice), getString(R.string.i_know_that));
                break;

            case R.id.default_color:  //红色 主题
                changeSkin("red");
                break;
            case R.id.black_color:  //黑色 主题
                changeSkin("black");
                break;
            case R.id.orange_color:  //橙色 主题
                changeSkin("orange");
                break;
            case R.id.gold_color:  //金色 主题
                changeSkin("gold");
                break;
            case R.id.blue_color:  //蓝色 主题
                changeSkin("blue");
                break;
            case R.id.green_color:  //绿色 主题
                changeSkin("green");
                break;
            case R.id.night_mode_set:  //夜间模式
                // While following the system, only the dark flag and the label flip, inverted from
                // the system-dark flag; the skin, panels and broadcasts are left untouched because
                // of the early return.
                if (PersonPre.getMainReadNeedDark()) {
                    if (PersonPre.getSystemDark()) {
                        nightMode.setSelected(false);
                        PersonPre.saveDark(false);
                        nightMode.setText(getString(R.string.night_mode));
                    } else {
                        nightMode.setSelected(true);
                        PersonPre.saveDark(true);
                        nightMode.setText(getString(R.string.night_mode_set));
                    }
                    return;
                }

                // Manual toggle whose direction comes from the system-dark flag: true switches to
                // the light skin with the saved accent and shows the swatches; false switches to
                // the dark skin and shows the tip.
                if (PersonPre.getSystemDark()) {
                    nightMode.setSelected(false);
                    colorContainer.setVisibility(View.VISIBLE);
                    tv_tips.setVisibility(View.GONE);
                    PersonPre.saveDark(false);
                    nightMode.setText(getString(R.string.night_mode));
                    SkinManager.getInstance().changeSkin("light");
                    SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                    ImmerseModeUtils.openStatusBarDarkMode(StyleColorActivity.this);
                } else {
                    nightMode.setSelected(true);
                    PersonPre.saveDark(true);
                    nightMode.setText(getString(R.string.night_mode_set));
                    colorContainer.setVisibility(View.GONE);
                    tv_tips.setVisibility(View.VISIBLE);
                    SkinManager.getInstance().changeSkin("dark");
                    ImmerseModeUtils.closeStatusBarDarkMode(StyleColorActivity.this);
                }

                // Repaint the floating voice window only if one is registered under voice_tag,
                // picking the background that matches the dark flag just saved.
                if (FloatWindow.get("voice_tag") != null) {
                    if (PersonPre.getDark()) {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                    } else {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_light);
                    }
                }
                Activity activity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).changeDark();
                }
                EventBus.getDefault().post(new MessageEvent("color"));
                break;

            // The follow flag is saved before onFollowSystem runs, so the resulting skin comes
            // from the system's night setting and later theme changes keep syncing it.
            case R.id.layout_item_follow:
                PersonPre.saveMainReadNeedDark(true);
                layout_follow_system.setSelected(false);
                layout_dark_mode.setSelected(false);
                layout_light_mode.setSelected(false);
                layout_follow_system.setSelected(true);
                onFollowSystem();
                break;
            case R.id.layout_item_dark:
                changeTheme(true);
                break;
            case R.id.layout_item_light:
                changeTheme(false);
                break;

        }
    }

    /**
     * Copies the system's current night setting from UIUtils.isDarkMode into the dark flag, then
     * applies the matching skin, panel visibility and status bar call. It logs event_me_set_color
     * with target "1" for dark or "0" for light, and finally notifies MainActivity and EventBus
     * subscribers.
     */
    private void onFollowSystem() {
        PersonPre.saveDark(UIUtils.isDarkMode(this));
        if (PersonPre.getDark()) {
            SkinManager.getInstance().changeSkin("dark");

            colorContainer.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
            FirebaseUtils utils = new FirebaseUtils(mContext);
            utils.getBundle().putString("target","1");
            utils.doLogEvent("event_me_set_color");
            ImmerseModeUtils.closeStatusBarDarkMode(this);
        }else{
            SkinManager.getInstance().changeSkin("light");
            SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
            colorContainer.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.GONE);
            FirebaseUtils utils = new FirebaseUtils(mContext);
            utils.getBundle().putString("target","0");
            utils.doLogEvent("event_me_set_color");
            ImmerseModeUtils.openStatusBarDarkMode(this);
        }

        Activity goalActivity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
        if (goalActivity instanceof MainActivity) {
            ((MainActivity) goalActivity).changeDark();
        }
        EventBus.getDefault().post(new MessageEvent("color"));
    }

    @Override
    protected void onThemeChangeUpdateUi() {
        super.onThemeChangeUpdateUi();
        if(PersonPre.getMainReadNeedDark()) {
            onFollowSystem();
        }
    }

    /**
     * Applies an explicit dark or light choice and always clears follow mode, so later system
     * changes no longer override it. It saves isDark as the dark flag and applies the skin and
     * status bar. It logs target "1" or "0" and repaints the voice window, then notifies
     * MainActivity and EventBus.
     */
    private void changeTheme(boolean isDark) {
        layout_follow_system.setSelected(false);
        layout_dark_mode.setSelected(false);
        layout_light_mode.setSelected(false);
        if(isDark) {
            colorContainer.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
            layout_dark_mode.setSelected(true);
            PersonPre.saveMainReadNeedDark(false);
            PersonPre.saveDark(true);
            SkinManager.getInstance().changeSkin("dark");
            ImmerseModeUtils.closeStatusBarDarkMode(this);
            FirebaseUtils utils = new FirebaseUtils(mContext);
            utils.getBundle().putString("target","1");
            utils.doLogEvent("event_me_set_color");
        }else{
            colorContainer.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.GONE);
            layout_light_mode.setSelected(true);
            PersonPre.saveMainReadNeedDark(false);
            PersonPre.saveDark(false);
            SkinManager.getInstance().changeSkin("light");
            SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
            ImmerseModeUtils.openStatusBarDarkMode(this);
            FirebaseUtils utils = new FirebaseUtils(mContext);
            utils.getBundle().putString("target","0");
            utils.doLogEvent("event_me_set_color");
        }

        if (FloatWindow.get("voice_tag") != null) {
            if (PersonPre.getDark()) {
                FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
            } else {
                FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_light);
            }
        }

        Activity goalActivity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
        if (goalActivity instanceof MainActivity) {
            ((MainActivity) goalActivity).changeDark();
        }
        EventBus.getDefault().post(new MessageEvent("color"));
    }
    /**
     * 改变皮肤颜色，比如主题色
     *
     * @param color 皮肤名称，例如 red
     */
    private void changeSkin(String color) {
        // Accents apply only in light mode: in dark mode a swatch tap does nothing and the screen
        // stays open.
        if(PersonPre.getDark()) {
            return;
        }
        FirebaseUtils utils = new FirebaseUtils(mContext);
        String name = "";
        // Maps the skin name to the analytics target code, e.g. "blue" is logged as target "5".
        switch (color) {
            case "red":
                name = "2";
                break;
            case "black":
                name = "3";
                break;
            case "gold":
                name = "4";
                break;
            case "blue":
                name = "5";
                break;
            case "green":
                name = "6";
                break;
            case "orange":
                name = "7";
                break;
        }
        utils.getBundle().putString("target",name);
        utils.doLogEvent("event_me_set_color");

        // Light is applied first and then the accent. The color is returned to the caller and
        // saved, so later light restores reuse it. The screen broadcasts the change and closes.
        SkinManager.getInstance().changeSkin("light");
        SkinManager.getInstance().changeSkin(color);
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPCOLOR_NAME", color);
        setResult(Activity.RESULT_OK, intent);
        PersonPre.saveStyleColor(color);
        EventBus.getDefault().post(new MessageEvent("color"));
        finish();
    }

}
