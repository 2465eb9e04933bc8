/*
 * Turns a language code into a Locale and applies it to app resources, either by rewriting the
 * existing Resources configuration in place or, from Android N on, by building a new Context that
 * carries that locale. Both paths share getLocaleByLanguage.
 */
package com.calmenia.biblevip.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;
import java.util.Objects;

public class LanguageMyUtil {

    private static final String TAG = "LanguageMyUtil";

    // 切换语言
    public static void changeAppLanguage(Context context, String language) {
        // An empty or null code leaves the configuration untouched instead of defaulting to
        // simplified Chinese.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Resources resources = context.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        config.setLocale(getLocaleByLanguage(language));
        resources.updateConfiguration(config, dm);
    }

    public static Locale getLocaleByLanguage(String language) {
        // Any code matching no branch, including null and "CN", falls back to simplified Chinese:
        // "TH" gives th_TH, while "XX" gives zh_CN.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (Objects.equals(language, LanguageType.CHINESE_TRADITIONAL.language())) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (Objects.equals(language, LanguageType.ENGLISH.language())) {
            locale = Locale.ENGLISH;
        } else if (Objects.equals(language, LanguageType.BURMESE.language())) {
            locale = new Locale("my", "MM");
        } else if (Objects.equals(language, LanguageType.THAI.language())) {
            locale = new Locale("th", "TH");
        }
        return locale;
    }

    // 按APP语言生成Context，7.0以下直接返回原Context
    public static Context attachBaseContext(Context context, String language) {
        Log.d(TAG, "attachBaseContext: " + language + ":" + Build.VERSION.SDK_INT);
        // Below Android N the same context comes back and this method applies no locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return context;
    }

    // 更新APP语言
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Resources resources = context.getResources();
        Locale locale = getLocaleByLanguage(language);

        Configuration configuration = resources.getConfiguration();
        // Pinning fontScale to 1.0 keeps the system font-size setting from scaling the app's text.
        configuration.fontScale = 1.0f; //固定字体缩放比例
        configuration.setLocale(locale);
        // The one-entry LocaleList leaves the chosen locale as the only preferred one.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
