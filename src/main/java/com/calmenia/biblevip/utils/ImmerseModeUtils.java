/*
 * Static helpers that control how an Activity's window draws around the status and navigation
 * bars. They toggle translucent-bar flags, make the status bar transparent with content laid out
 * beneath it, switch status-bar icons between dark and light, and move views clear of the bars by
 * adding bar heights to margins or padding. Dark icons come from the public light-status-bar flag
 * on Android 6.0 and later, and from MIUI and Flyme window fields reached by reflection, which
 * fail quietly elsewhere. No state is kept. Several methods replace the decor view's whole system
 * UI visibility, so calling them after openStatusBarDarkMode drops its dark-icon flag; call order
 * matters.
 */
package com.calmenia.biblevip.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ImmerseModeUtils {

    /**添加全透明沉浸式*/
    public static void open(Activity activity) {
        setImmerseMode(activity, true);
    }

    /**取消全透明沉浸式*/
    public static void close(Activity activity) {
        setImmerseMode(activity, false);
    }

    /**设置全透明沉浸式*/
    private static void setImmerseMode(Activity activity, boolean open) {
        // Opening sets the translucent flag. When the dark theme is off it clears that flag again
        // and instead draws a transparent bar background with layout reaching under the bar, since
        // a status bar color is ignored while the translucent flag is set. Closing only clears the
        // translucent flag and leaves the background and visibility flags from opening in place.
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (open) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(!PersonPre.getDark()){
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                // Replaces the whole visibility value, so a light-status-bar flag set earlier is
                // lost.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setAttributes(winParams);
    }

    /**设置全透明沉浸式*/
    public static void setImmerseModeForVideoPlay(Activity activity, boolean open) {
        // Same steps as setImmerseMode, except the light-theme status bar is painted white instead
        // of transparent.
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (open) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(!PersonPre.getDark()){
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.WHITE);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setAttributes(winParams);
    }

    /**开启状态栏沉浸式*/
    public static void openImmerseStatusBar(Activity activity) {
        // These four helpers only add or clear one window flag and change no colors or views.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**开启导航栏沉浸式*/
    public static void openImmerseNavigationBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**取消状态栏沉浸式*/
    public static void closeImmerseStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**取消导航栏沉浸式*/
    public static void closeImmerseNavigationBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**相应设置view的margin*/
    private static void fitsMargin(Activity activity, boolean resolveStatusBar, boolean resolveNavigationBar,
                                   boolean resetMargin, View... views) {
        // A null or empty view list returns at once; null entries are skipped in the loop.
        if (views == null || views.length < 1) {
            return;
        }
        // Bar heights are read again for every view. Only views whose layout params are
        // MarginLayoutParams change; the rest are left alone with no error.
        for (View view : views) {
            if (view != null) {
                // 需要适配状态栏的高度
                int resolveStatusBarHeight = resolveStatusBar ? getStatusBarHeight(activity) : 0;
                // 需要适配导航栏的高度
                int resolveNavigationHeight = resolveNavigationBar ? getNavigationBarHeight(activity) : 0;

                // 改变view的margin
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // With reset, the margins become exactly the bar heights: a 72 px status bar
                    // gives (0, 72, 0, 0). Without it, heights are added, so a top margin of 16
                    // becomes 88, and a second call makes it 160.
                    if (resetMargin) {
                        marginLayoutParams.setMargins(0,
                                resolveStatusBarHeight,
                                0,
                                resolveNavigationHeight);
                    } else {
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin,
                                marginLayoutParams.topMargin + resolveStatusBarHeight,
                                marginLayoutParams.rightMargin,
                                marginLayoutParams.bottomMargin + resolveNavigationHeight);
                    }
                    // setMargins edits the params object in place, so a layout pass must be
                    // requested before the new margins show.
                    view.requestLayout();
                }
            }
        }
    }

    /**相应设置view的margin(自适应状态栏和导航栏)*/
    public static void fitsAllMargin(Activity activity, View... views) {
        // Overloads without a reset flag always add to the existing margins.
        fitsMargin(activity, true, true, false, views);
    }

    /**相应设置view的margin(自适应状态栏和导航栏)*/
    public static void fitsAllMargin(Activity activity, boolean resetMargin, View... views) {
        fitsMargin(activity, true, true, resetMargin, views);
    }

    /**相应设置view的margin(仅适应状态栏)*/
    public static void fitsStatusBarMargin(Activity activity, View... views) {
        fitsMargin(activity, true, false, false, views);
    }

    /**相应设置view的margin(仅适应状态栏)*/
    public static void fitsStatusBarMargin(Activity activity, boolean resetMargin, View... views) {
        fitsMargin(activity, true, false, resetMargin, views);
    }

    /**相应设置view的margin(仅适应导航栏)*/
    public static void fitsNavigationBarMargin(Activity activity, View... views) {
        fitsMargin(activity, false, true, false, views);
    }

    /**相应设置view的margin(仅适应导航栏)*/
    public static void fitsNavigationBarMargin(Activity activity, boolean resetMargin, View... views) {
        fitsMargin(activity, false, true, resetMargin, views);
    }

    /**
     * 相应设置view的padding
     */
    private static void fitsPadding(Activity activity, boolean resolveStatusBar, boolean resolveNavigationBar, boolean resetPadding, View... views) {
        if (views == null || views.length < 1) {
            return;
        }
        // 需要适配状态栏的高度
        int resolveStatusBarHeight = resolveStatusBar ? getStatusBarHeight(activity) : 0;

        // 需要适配导航栏的高度
        int resolveNavigationHeight = resolveNavigationBar ? getNavigationBarHeight(activity) : 0;

        for (View view : views) {
            if (view != null) {
                // 改变view的padding

                if (resetPadding) {
                    view.setPadding(0,
                            resolveStatusBarHeight,
                            0,
                            resolveNavigationHeight);
                } else {
                    view.setPadding(view.getPaddingLeft(),
                            view.getPaddingTop() + resolveStatusBarHeight,
                            view.getPaddingRight(),
                            view.getPaddingBottom() + resolveNavigationHeight);

                }
            }
        }
    }

    /**相应设置view的padding(自适应状态栏和导航栏)*/
    public static void fitsAllPadding(Activity activity, View... views) {
        // Overloads without a reset flag always add to the existing padding.
        fitsPadding(activity, true, true, false, views);
    }

    /**相应设置view的padding(自适应状态栏和导航栏)*/
    public static void fitsAllPadding(Activity activity, boolean resetPadding, View... views) {
        fitsPadding(activity, true, true, resetPadding, views);
    }

    /**相应设置view的padding(仅适应状态栏)*/
    public static void fitsStatusBarPadding(Activity activity, View... views) {
        fitsPadding(activity, true, false, false, views);
    }

    /**相应设置view的padding(仅适应状态栏)*/
    public static void fitsStatusBarPadding(Activity activity, boolean resetPadding, View... views) {
        fitsPadding(activity, true, false, resetPadding, views);
    }

    /**相应设置view的padding(仅适应导航栏)*/
    public static void fitsNavigationBarPadding(Activity activity, View... views) {
        fitsPadding(activity, false, true, false, views);
    }

    /**相应设置view的padding(仅适应导航栏)*/
    public static void fitsNavigationBarPadding(Activity activity, boolean resetPadding, View... views) {
        fitsPadding(activity, false, true, resetPadding, views);
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Activity activity) {
        // The first source is the top of the decor view's visible display frame, which can be 0,
        // for example before the window is laid out.
        Rect frame = new Rect();
        try {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int statusBarHeight = frame.top;
        // The fallback reads the framework's internal status_bar_height dimen id by reflection and
        // converts it to pixels. If that also fails, the result stays 0.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                // The field is static; this instance only serves as the argument to field.get.
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private static int getNavigationBarHeight(Activity activity) {
        // hasMenuKey ends up true when a navigation bar should be counted. It starts from the
        // framework's config_showNavigationBar flag. The qemu.hw.mainkeys system property, read by
        // reflection, then overrides it: "1" makes it false, "0" makes it true, and any other
        // value leaves it unchanged.
        boolean hasMenuKey = false;
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasMenuKey = resources.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasMenuKey = false;
            } else if ("0".equals(navBarOverride)) {
                hasMenuKey = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = 0;
        // The height is the framework's navigation_bar_height dimen in pixels, or 0 when the flag
        // is false or that dimen is absent.
        if (resourceId > 0 && hasMenuKey) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * 设置状态栏黑色字体图标，
     * 适配MIUI、Flyme和6.0以上版本其他Android
     *
     * @param activity 需要设置的activity
     */
    @SuppressLint("NewApi")
    public static boolean openStatusBarDarkMode(Activity activity) {
        // On 6.0 and later the light-status-bar flag gives dark icons. The navigation bar then
        // gets a fixed light color, the MIUI hook is tried, and the Meizu hook runs only if MIUI
        // fails. The result is true only when a vendor hook worked, so stock Android returns false
        // even though the 6.0 flag was applied.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以后可以对状态栏文字颜色和图标进行修改
            setLightStatusBar(activity.getWindow(), true);
        }
        activity.getWindow().setNavigationBarColor(0xfff2f2f2);
        if (setMiuiStatusBarDarkMode(activity, true) || setMeizuStatusBarDarkMode(activity, true)) {
            result = true;
        }
        return result;
    }
    /**状态栏全透明*/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setStatusBarFullTransparent(Window window) {
        // The translucent flag is cleared and bar backgrounds drawn because setStatusBarColor has
        // no effect otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**取消状态栏黑色字体图标，状态栏全透明*/
    @SuppressLint("NewApi")
    public static boolean closeStatusBarDarkMode(Activity activity) {
        // Undoes openStatusBarDarkMode. It clears the light flag on 6.0 and later, makes the
        // status bar transparent with content under it, gives the navigation bar a fixed dark
        // color, and clears the vendor dark flags. It returns true only when a vendor hook worked.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以后可以对状态栏文字颜色和图标进行修改
            setLightStatusBar(activity.getWindow(), false);
        }
        Window w = activity.getWindow();

            WindowManager.LayoutParams winParams = w.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The translucent flag is added and then cleared at once, so the window ends without
            // it, as setStatusBarColor below requires.
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(0xFF1f1f1f);
            // Replaces the whole visibility value, dropping any bits other code had set.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (setMiuiStatusBarDarkMode(activity, false) || setMeizuStatusBarDarkMode(activity, false)) {

            result = true;
        }
        return result;
    }

    /*
     * 设置MIUI状态栏字体图标为深色
     *
     * @param activity 需要设置的窗口
     * @param darkmode 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Reads the dark-mode bit from MIUI's layout params class, then calls the window's
        // setExtraFlags(value, mask). Passing the bit twice sets it; passing 0 with the bit as
        // mask clears it. Any exception, such as the class being absent on other systems, gives
        // false.
        boolean result = false;
        Class clazz = activity.getWindow().getClass();
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkmode) {
                extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);//黑色字体
            } else {
                extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);//清除黑色字体
            }
            result = true;
        } catch (Exception ignored) {

        }
        return result;
    }

    /*
     * 设置状态栏字体图标为深色，需要 android 6.0 以上
     *
     * @param window   需要设置的窗口
     * @param darkmode 是否把状态栏字体及图标颜色设置为深色
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void setLightStatusBar(final Window window, final boolean darkmode) {
        // Changes only the light-status-bar bit and keeps the other visibility bits. darkmode true
        // sets the bit, which draws status bar icons dark.
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (darkmode) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    private static boolean setStatusBarDarkMode(Activity activity, boolean darkMode) {

        // Tries only the vendor hooks, without the 6.0 flag; Meizu runs only when MIUI fails.
        return setMiuiStatusBarDarkMode(activity, darkMode) || setMeizuStatusBarDarkMode(activity, darkMode);
    }

    /*
     * 设置状态栏字体图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     * @param activity 需要设置的窗口
     * @param darkmode 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     *
     */
    private static boolean setMeizuStatusBarDarkMode(Activity activity, boolean darkmode) {
        // A null activity gives false. By reflection it reads the static bit
        // MEIZU_FLAG_DARK_STATUS_BAR_ICON and the window params' meizuFlags field, then sets or
        // clears that bit. It writes the params back so the window applies them. Missing fields
        // throw and give false.
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

}
