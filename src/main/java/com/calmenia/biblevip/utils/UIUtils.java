/*
 * Device and UI helpers. They check for screen cutouts through reflection on vendor system classes
 * or feature flags, look up resource ids by name, convert half-width to full-width characters, and
 * detect the current process. They also guess whether notification text is light by inflating a
 * layout and reading its text color. Most lookups swallow failures and fall back to false, 0 or
 * null, so callers get a usable value on devices lacking the vendor APIs.
 */
package com.calmenia.biblevip.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class UIUtils {
    private static String TAG = UIUtils.class.getSimpleName();

    /**
     * 判断华为手机是否有刘海
     */
    public static boolean hasNotchInHuawei(Context context) {
        // The check class is loaded by name at run time. On devices without it, the exception is
        // caught and false is returned.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // The method is static, so the Class object passed as receiver is ignored by
                // invoke.
                ret = (Boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取华为手机刘海高度 宽度
     */
    public static int[] getNotchSize(Context context) {
        // The default size {0, 0} is returned when the class or method is absent.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            // Returning from finally means the method always returns ret and discards any
            // exception not already caught.
            return ret;
        }
    }



    /**
     * 判断oppo、华为或vivo手机是否有刘海
     */
    public static boolean hasNotch(Context context) {
        // Checks run in order and stop at the first true, so the reflective checks run only when
        // the feature-flag check fails.
        return hasNotchInOppo(context) || hasNotchInHuawei(context) || hasNotchAtVivo(context);
    }

    /**
     * 判断oppo手机是否有刘海
     */
    public static boolean hasNotchInOppo(Context context) {
        // A plain package-manager feature query; no reflection is needed.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name; the result is 0 when the resource does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * MIUI 是否有刘海
     */
    public static boolean hasMiUIBar() {
        int result = 0;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. The
            // property defaults to 0, and only a value of exactly 1 counts as present.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("getInt", String.class, int.class);
            result = (int) method.invoke(systemProperties, "ro.miui.notch", 0);
            if (result == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断vivo手机 是否有刘海
     */
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海

    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * Passes VIVO_NOTCH as the feature bit to a reflectively loaded isFeatureSupport. Any failure
     * is logged, and false is returned through finally.
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }


    /**
     * getIdentifier returns 0 for an unknown name, and a null context also gives 0, so callers
     * must treat 0 as not found.
     */
    public static int getResId(Context context, String type) {
        return context != null ? context.getResources().getIdentifier(type, "drawable", context.getPackageName()) : 0;
    }

    public static int getMipId(Context context, String type) {
        return context != null ? context.getResources().getIdentifier(type, "mipmap", context.getPackageName()) : 0;
    }

    public static int getColorId(Context context, String type) {
        return context != null ? context.getResources().getIdentifier(type, "color", context.getPackageName()) : 0;
    }

    public static int getStyleId(Context context, String type) {
        // The style name is "MyDatePickerDialogTheme" followed by type, so type "2" looks up
        // MyDatePickerDialogTheme2.
        return context != null ? context.getResources().getIdentifier("MyDatePickerDialogTheme" + type, "style", context.getPackageName()) : 0;
    }

    public static int getStyleColor(Context context) {
        // Dark mode uses the fixed dark color. Otherwise the color resource named "bible_color_"
        // plus the stored style color is looked up by name.
        return ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(context, "bible_color_" + PersonPre.getStyleColor()));
    }

    //全角半角转换
    // 全角空格为12288，半角空格为32，其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
    static final char DBC_CHAR_START = 33; // 半角!
    static final char DBC_CHAR_END = 126; // 半角~
    static final char SBC_CHAR_START = 65281; // 全角！
    static final char SBC_CHAR_END = 65374; // 全角~
    /**
     * Adding 65248 maps '!' (33) to '！' (65281) and '~' (126) to 65374, matching the start and end
     * constants above.
     */
    static final int CONVERT_STEP = 65248; // 全角半角转换间隔
    static final char SBC_SPACE = 12288; // 全角空格 12288
    static final char DBC_SPACE = ' '; // 半角空格

    /*
   * 半角转全角
   */
    public static String ToDBC(String input) {
        // Converts half-width ASCII to full-width. A space becomes U+3000, and each character from
        // '!' to '~' gains 65248, so 'A' (65) becomes 65313 'Ａ'. Newlines and all other characters
        // are left as they are.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\n')
                continue;
            if (c[i] == ' ') {
                c[i] = SBC_SPACE;
            } else if (c[i] >= '!' && c[i] <= '~') {
                c[i] = (char) (c[i] + CONVERT_STEP);
            }
        }
        return new String(c);
    }

    /** 判断本进程是否是主进程 */
    public static boolean isMainProcess(Context context) {
        // A process counts as the main one when its name equals the package name, the default name
        // of an app's main process. Processes declared with a name suffix do not match.
        if (context == null) return false;
        return context.getApplicationContext().getPackageName().equals(getProcessName(context));
    }

    /**
     * 先从/proc/[pid]/cmdline读取进程名称, 读取失败时通过ActivityManager获取
     */
    public static String getProcessName(Context context) {
        // The file read is tried first; only a null result, not an empty one, triggers the
        // ActivityManager fallback.
        String processName = getProcessFromFile();
        if (processName == null) {
            processName = getProcessNameByAM(context);
        }

        return processName;
    }

    private static String getProcessNameByAM(Context context) {
        String processName = null;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) return null;

        // Retries every 100 ms until the running-process list holds this pid with a non-empty
        // name, so the call can block the calling thread. It returns null only when the service
        // itself is unavailable.
        do {
            List<ActivityManager.RunningAppProcessInfo> _List = am.getRunningAppProcesses();
            if (_List != null) {
                for (ActivityManager.RunningAppProcessInfo aProcess : _List) {
                    if (aProcess.pid == android.os.Process.myPid()) {
                        processName = aProcess.processName;
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(processName)) break;

            try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); } // 等待100ms
        } while (true);

        return processName;
    }

    private static String getProcessFromFile() {
        String processName = null;

        BufferedReader reader = null;
        try {
            String cmdProcessPath = "/proc/" + android.os.Process.myPid() + "/cmdline";

            // cmdline holds NUL-separated arguments. Reading stops at the first NUL or at end of
            // file, so only the process name is kept. ISO-8859-1 maps each byte to one char.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdProcessPath), "iso-8859-1"));

            int _Value;
            StringBuilder processNameBuilder = new StringBuilder();
            while ((_Value = reader.read()) > 0) {
                processNameBuilder.append((char) _Value);
            }
            // Any earlier read failure skips this line and leaves processName null, which makes
            // getProcessName fall back.
            processName = processNameBuilder.toString();
        }
        catch (Exception ignored) {
        }
        finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) { ignored.printStackTrace(); }
            }
        }

        return processName;
    }

    public static boolean isDarkNotificationTheme(int layout) {
        // Text that is not close to black is taken as light text on a dark background, so the
        // notification theme counts as dark.
        return !isSimilarColor(Color.BLACK, getNotificationColor(layout));
    }

    public static int getNotificationColor(int layout) {
        int color;
        // Inflates the layout with the context from ZBCache. The standard title view's color is
        // used when present; otherwise findColor searches the tree.
        ViewGroup notificationLayout = (ViewGroup) LayoutInflater.from(ZBCache.getContext())
                .inflate(layout, null, false);
        if (notificationLayout.findViewById(android.R.id.title) != null) {
            color = ((TextView) notificationLayout.findViewById(android.R.id.title)).getCurrentTextColor();
        } else {
            color = findColor(notificationLayout);
        }
        return color;
    }

    private static boolean isSimilarColor(int baseColor, int color) {
        // Alpha is forced to opaque so only RGB is compared, and a Euclidean RGB distance below
        // 180 counts as similar. White against black is about 441.7, not similar; 0x404040 against
        // black is about 110.9, similar.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        return value < 180.0;
    }

    private static int findColor(ViewGroup layout) {
        // Breadth-first walk over nested ViewGroups. The result is the color of the last TextView
        // visited whose color is not -1, which is opaque white. It is 0 when none qualifies, and
        // isSimilarColor then treats it as black.
        int color = 0;
        LinkedList<ViewGroup> viewTree = new LinkedList<ViewGroup>();
        viewTree.add(layout);
        while (viewTree.size() > 0) {
            ViewGroup viewGroup = viewTree.getFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                } else if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    viewTree.add((ViewGroup) viewGroup.getChildAt(i));
                }
            }
            // Removing the processed group from the head keeps the queue order; the loop ends when
            // no nested groups remain.
            viewTree.remove(viewGroup);
        }
        return color;
    }

    public static int getResColor(Context context, int dark, int white) {
        // Picks between two resource ids by the app's own dark setting, not by the system night
        // mode.
        return ContextCompat.getColor(context, PersonPre.getDark() ? dark : white);
    }

    public static boolean isDarkMode(Context context) {
        if (context == null) return false;
        // Reads the system night mode from the configuration, independent of PersonPre.getDark().
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    //获取Drawable资源, 并按其最小宽高设置边界
    public static Drawable getInitDrawable(Context ctx, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(ctx, drawableRes);

        // Bounds are set to the drawable's minimum size because drawables placed outside a view
        // background, as in compound drawables or spans, draw nothing until bounds are given.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    public static int getSearchColorId(Context ctx, String posName) {
        // "bible_color_black" is swapped for "bible_color_red" before lookup; every other name is
        // used as given.
        posName = posName.equals("bible_color_black") ? "bible_color_red" : posName;
        return UIUtils.getColorId(ctx, posName);
    }
}
