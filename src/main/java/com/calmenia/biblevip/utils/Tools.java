/*
 * Collects static helpers used across the app: theme-dependent colors for text views and layouts,
 * readable Bible passage labels built from reading-plan items through BibleReadDao, soft keyboard
 * control, time and date formatting, URL query parsing, click throttling, network checks, MD5
 * hashing, bitmap rendering and saving, JSON conversion, file listing and deletion, and APK
 * installation. The class is never instantiated. Its only shared state is the static click
 * timestamps, one lazily created Gson and the public isLike flag. Most I/O helpers print and
 * swallow exceptions, then signal failure with a false, null or empty return.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

    /**
     * Public mutable flag starting as true; callers may overwrite it directly, and isLike() just
     * returns its current value.
     */
    public static boolean isLike = true;

    public static boolean isLike() {
        return isLike;
    }

    /**
     * Each init* helper reads PersonPre.getDark() at call time and applies the dark or light
     * resource of a pair. A view styled once keeps its colors until the helper is called again
     * after a theme switch.
     */
    public static void initTitleColor(Context context, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark :
                R.color.main_text_light));
    }

    /**
     * Uses the same dark/light color pair as initMessageColor, so the two give identical results.
     */
    public static void initSubColor(Context context, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark :
                R.color.text_color_not_light));
    }

    public static void initGrayColor(Context context, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_dark :
                R.color.text_gray_light));
    }

    /**
     * The dark branch uses text_not_light, while the light branch reuses the same secondary-text
     * color as initSubColor.
     */
    public static void initLableText(Context context, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_not_light :
                R.color.text_color_not_light));
    }

    public static void initMessageColor(Context context, TextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark :
                R.color.text_color_not_light));
    }

    public static void initMainLayout(Context context, LinearLayout layout) {
        layout.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.dark_more_color :
                R.color.back_gray_light));
    }

    /**
     * Sets a drawable background rather than a plain color, replacing whatever background the
     * layout had before.
     */
    public static void initMainWhiteLayout(Context context, LinearLayout layout) {
        layout.setBackground(ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.common_bg_dark :
                R.drawable.common_bg_light));
    }

    public static void initLineColor(Context context, View view) {
        view.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_gray_dark :
                R.color.line_gray_light));
    }

    public static void initLineColo2(Context context, View view) {
        view.setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_gray_4c_dark :
                R.color.line_gray_4c_light));
    }

    /**
     * Builds one label per plan item, in list order, for the Bible currently being read, and an
     * empty list yields an empty string. Each item's from and to book/chapter pairs become
     * positions through BibleReadDao. These are adjusted with NumSetUtils.getBeforeNum using the
     * hasSum result and handed to getBileString.
     */
    public static String getBiblePlan(BaseBibleActivity activity, List<PlanItemDto> dtos) {
        String msg = "";
        // One DAO and one hasSum lookup serve every item, so that lookup runs once per call rather
        // than once per item.
        BibleReadDao bibleReadDao = new BibleReadDao();
        boolean isSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        for (PlanItemDto dto : dtos) {
            int before = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), dto.getFb(), dto.getFc());
            int after = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), dto.getTb(), dto.getTc());
            int beforeL = NumSetUtils.getBeforeNum(isSum, before);
            int afterL = NumSetUtils.getBeforeNum(isSum, after);
            String mr = getBileString(bibleReadDao, isSum, dto, beforeL, afterL);
            // The first label is taken as is and later ones are prefixed with a comma, e.g. three
            // items give 'A,B,C' with no spaces.
            if (TextUtils.isEmpty(msg)) {
                msg = mr;
            } else {
                msg += "," + mr;
            }
        }
        return msg;
    }

    /**
     * Chooses the label format from which ends of the range coincide. A verse number below 1 on
     * either end means the range is shown at chapter level. Book name and chapter number come from
     * the DAO rows at the converted positions, not from the item's own numbers, while verse
     * numbers are taken straight from the item.
     */
    private static String getBileString(BibleReadDao bibleReadDao, boolean isSum, PlanItemDto dto,
                                        int beforeL, int afterL) {
        String cptr = "";
        // Single verse: same book, chapter and verse, with a positive verse, gives 'Name C:V'.
        if (dto.getFb() == dto.getTb() && dto.getFc() == dto.getTc() && dto.getFv() == dto.getTv()
                && dto.getFv() > 0) {
            VersesDto content = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                    NumSetUtils.getLastNum(isSum, beforeL));
            cptr = content.getBnm() + " " + content.getCid() + ":" + dto.getFv();
        } else {
            // Same chapter: verses 2 and 7 give 'Name C:2-7'. A zero or negative verse on either
            // end drops the verses and gives 'Name C'.
            if (dto.getFb() == dto.getTb() && dto.getFc() == dto.getTc()) {
                if (dto.getTv() < 1 || dto.getFv() < 1) {
                    VersesDto content = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                            NumSetUtils.getLastNum(isSum, beforeL));
                    cptr = content.getBnm() + " " + content.getCid();
                } else {
                    VersesDto content = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                            NumSetUtils.getLastNum(isSum, beforeL));
                    cptr = content.getBnm() + " " + content.getCid() + ":" + dto.getFv() + "-" + dto.getTv();
                }
            } else {
                // Same book, different chapters: only the end row's chapter is appended after the
                // dash. Chapters 3 to 5 with verses 2 and 7 give 'Name 3:2-5:7', or 'Name 3-5'
                // when a verse is below 1.
                if (dto.getFb() == dto.getTb()) {
                    if (dto.getTv() < 1 || dto.getFv() < 1) {
                        VersesDto contentB = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum, beforeL));
                        VersesDto contentE = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum, afterL));
                        cptr = contentB.getBnm() + " " + contentB.getCid() + "-" + contentE.getCid();
                    } else {
                        VersesDto contentB = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum, beforeL));
                        VersesDto contentE = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum, afterL));
                        cptr = contentB.getBnm() + " " + contentB.getCid() + ":" + dto.getFv() + "-" + contentE.getCid() +
                                ":" + dto.getTv();
                    }
                } else {
                    // Different books: both book names are written, e.g. 'NameA 3-NameB 1', or
                    // with verses 'NameA 3:2-NameB 1:4'.
                    if (dto.getTv() < 1 || dto.getFv() < 1) {
                        VersesDto contentB = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum, beforeL));
                        VersesDto contentE = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum, afterL));
                        cptr = contentB.getBnm() + " " + contentB.getCid() + "-" + contentE.getBnm() + " " + contentE.getCid();
                    } else {
                        VersesDto contentB = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum,beforeL));
                        VersesDto contentE = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                                NumSetUtils.getLastNum(isSum, afterL));
                        cptr = contentB.getBnm() + " " + contentB.getCid() + ":" + dto.getFv() + "-" + contentE.getBnm() + " " +
                                contentE.getCid() + ":" + dto.getTv();
                    }
                }
            }
        }
        return cptr;
    }

    /**
     * 获取焦点并且弹出软键盘
     *
     * @param editText 获取软键盘和焦点
     */
    public static void getFocusAndKeyborad(EditText editText) {
        // Focusable-in-touch-mode is set before requestFocus because in touch mode a view that is
        // not focusable in touch mode refuses focus, and the keyboard would then open with no
        // focused field.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    /**
     * 隐藏键盘
     */
    public static void getCloseAndKeyborad(Activity activity) {
        // 获取当前窗口的DecorView
        View v = activity.getWindow().peekDecorView();
        // peekDecorView returns null while the window has no decor yet, and then there is nothing
        // to hide. Peeking avoids creating the decor as a side effect.
        if (null != v) {
            // 获取输入法管理器实例对象
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // When the input method is not active, the call is skipped. Otherwise the keyboard is
            // hidden using the decor view's window token.
            boolean isA = imm.isActive();
            if (!isA) {
            } else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }


    public static int getResColor(BaseBibleActivity activity, int id) {
        return ContextCompat.getColor(activity, id);
    }

    /**
     * 获取格式化时间
     */
    public static String secToTime(long second) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long s = 0;
        // Zero or negative input returns the short form '00:00'. Every other result has an hours
        // field, and 100 hours or more is clamped to '99:59:59'.
        if (second <= 0) {
            return "00:00";
        } else {
            // Under an hour: 125 seconds gives minute 2 and s 5, so '00:02:05'.
            minute = second / 60;
            if (minute < 60) {
                s = second % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(s);
            } else {
                // An hour or more: 3725 seconds gives minute 62, hour 1, then minute 2 and s =
                // 3725 - 3600 - 120 = 5, so '01:02:05'. Hour passes 99 from 360000 seconds on.
                hour = minute / 60;
                if (hour > 99) return "99:59:59";
                minute = minute % 60;
                s = second - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(s);
            }
        }

        return timeStr;
    }

    /**
     * Pads 0 to 9 with one leading zero, so 7 becomes '07'. Values of 10 and up, and negative
     * values, print unchanged, so -3 stays '-3'.
     */
    public static String unitFormat(long time) {
        String retStr = null;
        if (time >= 0 && time < 10) {
            retStr = "0" + Long.toString(time);
        } else {
            retStr = "" + time;
        }
        return retStr;
    }

    /**
     * Each throttle keeps its own last-accepted timestamp, except isButtonDubleClick1000_Theme and
     * isButtonDubleClick1000_showToast, which both use lastClickTime4. An accepted call to either
     * blocks the other for 1000 ms. All start at 0, so a first call is accepted.
     */
    private static long lastClickTime;
    private static long lastClickTime2;
    private static long lastClickTime3;
    private static long lastClickTime4;
    private static long lastClickTime5;
    private static long lastClickTime6;

    /**
     * Calendar months are zero-based, hence the +1 before the current local year, month and day
     * are handed to EpochDayUtil.
     */
    public static long getNoeEpochDay() {
        Calendar calendar = Calendar.getInstance();
        return EpochDayUtil.toEpochDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Same as getNoeEpochDay, but for the local calendar date of the given millisecond timestamp
     * in the default time zone.
     */
    public static long getTimeNoeEpochDay(long timeLong) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeLong);
        return EpochDayUtil.toEpochDay(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1,
                instance.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Multiplies a day count by 86,400,000 ms, e.g. 2 gives 172800000. No time zone offset is
     * applied.
     */
    public static long getNoeEpochDayToTime(long epochDay) {
        return epochDay * 24 * 60 * 60 * 1000;
    }

    /**
     * 根据url获取参数
     */
    public static String getParamByUrlNum(String url, String key) {
        // Appending '&' lets the last parameter end with the '&' the pattern requires. For
        // 'a?x=1&id=42' and key 'id', the match is '&id=42&'. Splitting at '=' gives '42&', and
        // stripping '&' returns '42'. Values containing anything but letters and digits do not
        // match, so null is returned.
        url += "&";
        // The key is placed into the pattern unquoted, so regex metacharacters in it act as
        // pattern syntax. An optional '#' may sit between the separator and the key.
        Pattern p = Pattern.compile("(\\?|&){1}#{0,1}" + key + "=[a-zA-Z0-9]*(&{1})");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group(0).split("=")[1].replace("&", "");
        }
        return null;
    }

    public static String getParamByUrlStr(String url, String key) {
        // Everything after the first '?' is split on '&'. With no '?', indexOf gives -1, so the
        // whole string is parsed. The first pair whose name equals key wins, e.g. 'p?a=1&b=2' with
        // key 'b' returns '2'; with no matching name, null is returned.
        String[] urlArr = url.substring(url.indexOf("?") + 1).split("&");
        String targetQueryString = null;
        for (int i = 0; i < urlArr.length; i++) {
            String[] queryStr = urlArr[i].split("=", -1);
            if (queryStr[0].equals(key)) {
                targetQueryString = queryStr[1];
                break;
            }
        }
        return targetQueryString;
    }

    /**
     * 避免按钮快速处理
     */
    public static boolean isButtonDubleClick500() {
        // Returns true, meaning a repeat to ignore, when less than 500 ms passed since the last
        // accepted call. The timestamp moves only when a call is accepted, so the window runs from
        // the last accepted click, not the last attempt. A zero or negative interval, as after a
        // clock change, counts as accepted.
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        if (0 < timeInterval && timeInterval < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 避免按钮快速处理
     */
    public static boolean isButtonDubleClick5000() {
        // Same rule with a 5000 ms window on its own timestamp, so it never interferes with the
        // 500 ms throttle.
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime2;
        if (0 < timeInterval && timeInterval < 5000) {
            return true;
        }
        lastClickTime2 = currentTime;
        return false;
    }

    /**
     * 避免按钮快速处理
     */
    public static boolean isButtonDubleClick1000() {
        // Same rule with a 1000 ms window: calls at 0, 400 and 1100 ms after a first accepted one
        // are accepted, rejected and accepted.
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime3;
        if (0 < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastClickTime3 = currentTime;
        return false;
    }

    /**
     * Same 1000 ms rule on lastClickTime6, independent of the button throttles.
     */
    public static boolean isVoiceReadService1000() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime6;
        if (0 < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastClickTime6 = currentTime;
        return false;
    }

    public static boolean isButtonDubleClick1000_Theme() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime4;
        if (0 < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastClickTime4 = currentTime;
        return false;
    }

    public static boolean isButtonDubleClick1000_showToast() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime4;
        if (0 < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastClickTime4 = currentTime;
        return false;
    }

    /**
     * Same 1000 ms rule on lastClickTime5.
     */
    public static boolean isButtonDubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime5;
        if (0 < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastClickTime5 = currentTime;
        return false;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo[] netWorkInfos;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is logged and treated as offline.
        if (connectivityManager == null) {
            Log.d("Tools", "isNetworkAvailable -> connectivityManager -- is null");
            return false;
        }
        // Two stages. Any NetworkInfo in CONNECTED state returns true at once. Failing that, on
        // API 23 and above, the active network must carry a Wi-Fi or cellular transport. Below API
        // 23 with no connected entry, and on any exception, the result is false.
        try {
            netWorkInfos = connectivityManager.getAllNetworkInfo();

            if (netWorkInfos != null) {
                if (netWorkInfos.length > 0) {
                    for (int i = 0; i < netWorkInfos.length; i++) {
                        if (netWorkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No active network gives null capabilities and so false. A network with neither
                // transport, for example Ethernet only, also counts as unavailable.
                NetworkCapabilities capa = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capa != null) {
                    return capa.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capa.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
                return false;
            }
        } catch (Exception exception) {
            return false;
        }

        return false;
    }

    /**
     * 根据字符串生成MD5
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // Hashes the platform-default-charset bytes of the string. A null string throws
            // NullPointerException to the caller, since only NoSuchAlgorithmException is caught.
            hash = MessageDigest.getInstance("md5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }

        // Signum 1 reads the digest as a positive number, so the hex never has a minus sign but
        // drops leading zero digits. A digest whose first byte is 0x0a prints 31 characters and
        // gets one '0' prepended to reach 32.
        String md5 = new BigInteger(1, hash).toString(16);
        //BigInteger会把0省略掉，需补全至32位
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * 生成录音文件地址
     */
    public static String getRecordFilePath(int cid) {
        // The recorder folder is created on demand. The mkdirs result is not checked, so a failed
        // creation only surfaces when the file is written.
        File file = new File(AppConstants.downloadHome + "/recorder");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name depends only on the user ID and cid, so recording the same cid again for the
        // same user reuses, and overwrites, the same path.
        return AppConstants.downloadHome + "/recorder/" + PersonPre.getUserID() + "_" + cid + ".mp3";
    }

    /**
     * 计算两个日期之间相差的天数
     *
     * @param smdate 较小的时间
     * @param bdate  较大的时间
     * @return 相差天数
     */
    public static int daysBetween(Date smdate, Date bdate) {
        int result = 0;
        try {
            // Both dates are formatted to 'yyyy-MM-dd' and parsed back to drop the time of day, so
            // late evening of one day and early morning of the next are 1 day apart. The
            // millisecond difference is divided by 86,400,000 and rounded to whole days, and a bdate
            // before smdate gives a negative count. A parse failure is printed and 0 is returned.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            smdate = sdf.parse(sdf.format(smdate));
            bdate = sdf.parse(sdf.format(bdate));
            Calendar cal = Calendar.getInstance();
            cal.setTime(smdate);
            long time1 = cal.getTimeInMillis();
            cal.setTime(bdate);
            long time2 = cal.getTimeInMillis();
            long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));

            result = Integer.parseInt(String.valueOf(between_days));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 将带透明度的图片混合到白色背景上
     */
    public static Bitmap changeColor(Bitmap bitmap) {
        // Composites every pixel over opaque white and returns a new ARGB_8888 bitmap of the same
        // size. The input is only read, and null input returns null.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are stored row by row, so index equals row * width + col. This matches the stride
        // createBitmap assumes for the array.
        int[] pixels = new int[width * height];
        int index = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++, ++index) {
                pixels[index] = getMixtureWhite(bitmap.getPixel(col, row));
            }
        }
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    private static int getMixtureWhite(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        // Color.rgb sets alpha to 255, so every output pixel is fully opaque.
        return Color.rgb(getSingleMixtureWhite(red, alpha), getSingleMixtureWhite(green, alpha), getSingleMixtureWhite(blue, alpha));
    }

    private static int getSingleMixtureWhite(int color, int alpha) {
        // Per channel: 255 + c*a/255 - a, that is the channel weighted by alpha plus a white share
        // of 255 - a. A half-transparent black channel (c 0, a 128) gives 127. An alpha of 255
        // keeps c, and an alpha of 0 gives 255. Integer division floors the product.
        int value = 255 + color * alpha / 255 - alpha;
        return value <= 255 ? value : 255;
    }

    // view 生成 bitmap
    public static Bitmap layoutToBitmap(View addview, int width, int height) {
        // Measures the view at exactly width by height pixels and lays it out at the origin. This
        // lets a view that was never attached to a window still be drawn.
        addview.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        addview.layout(0, 0, addview.getMeasuredWidth(), addview.getMeasuredHeight());
        // The drawing cache is enabled before it is read, and the bitmap is taken from it before
        // the cache is switched off again.
        addview.setDrawingCacheEnabled(true);
        Bitmap cachebmp = Bitmap.createBitmap(addview.getDrawingCache());
        addview.setDrawingCacheEnabled(false);

        return cachebmp;
    }

    // bitmap 保存为文件
    public static File saveBitmapFile(Bitmap bitmap) {
        // Always writes to the same share.jpg under AppConstants.downLoadMain, so each call
        // replaces the previous image. It uses JPEG at quality 100. Write errors are printed and
        // the File is returned anyway, so callers should check that it exists.
        File file = new File(AppConstants.downLoadMain + "/share.jpg");//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // bitmap 保存为文件
    public static File saveBitmapFile(Bitmap bitmap, String url) {
        // Writes PNG to the given path. PNG is lossless, so the quality value has no effect.
        // Errors are printed and the File is still returned.
        File file = new File(url);//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String getDiqu(String chinese, String english, String hebrew) {
        // Joins the non-empty parts among chinese, english and hebrew, in that order, with '-'.
        // ('A', '', 'C') gives 'A-C', and all empty or null gives ''.
        if (TextUtils.isEmpty(chinese) && TextUtils.isEmpty(english) && TextUtils.isEmpty(hebrew)) {
            return "";
        } else if (!TextUtils.isEmpty(chinese) && TextUtils.isEmpty(english) && TextUtils.isEmpty(hebrew)) {
            return chinese;
        } else if (TextUtils.isEmpty(chinese) && !TextUtils.isEmpty(english) && TextUtils.isEmpty(hebrew)) {
            return english;
        } else if (TextUtils.isEmpty(chinese) && TextUtils.isEmpty(english) && !TextUtils.isEmpty(hebrew)) {
            return hebrew;
        } else if (!TextUtils.isEmpty(chinese) && !TextUtils.isEmpty(english) && TextUtils.isEmpty(hebrew)) {
            return chinese + "-" + english;
        } else if (!TextUtils.isEmpty(chinese) && TextUtils.isEmpty(english) && !TextUtils.isEmpty(hebrew)) {
            return chinese + "-" + hebrew;
        } else if (TextUtils.isEmpty(chinese) && !TextUtils.isEmpty(english) && !TextUtils.isEmpty(hebrew)) {
            return english + "-" + hebrew;
        } else if (!TextUtils.isEmpty(chinese) && !TextUtils.isEmpty(english) && !TextUtils.isEmpty(hebrew)) {
            return chinese + "-" + english + "-" + hebrew;
        }
        return "";
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getDayWeek(Context context, int th) {
        String day = "";
        // Numbers follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 Saturday. 0 also maps to
        // Saturday, and any other value returns an empty string.
        switch (th) {
            case 1:
                day += context.getString(R.string.sunday);
                break;
            case 2:
                day += context.getString(R.string.monday);
                break;
            case 3:
                day += context.getString(R.string.tuesday);
                break;
            case 4:
                day += context.getString(R.string.wednesday);
                break;
            case 5:
                day += context.getString(R.string.thursday);
                break;
            case 6:
                day += context.getString(R.string.friday);
                break;
            case 7:
            case 0:
                day += context.getString(R.string.saturday);
                break;
        }

        return day;
    }

    /**
     * Created on first use by whichever JSON helper runs first, then reused by getJson2ArrayList,
     * jsonToBean, jsonToList and doChooseDtoToBibleDto.
     */
    static Gson gson;

    public static <T> List<T> getJson2ArrayList(String json, Type type) {
        if (gson == null) gson = new Gson();
        try {
            // Any parse failure is printed and an empty ArrayList is returned instead. The Type
            // passed in should describe a List, because the result is handed back as List<T>
            // without a check.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /**
     * 0 - yyyy-MM-dd
     * 1 - yyyyMMddHHmmss
     * 2 - yyyy年MM月dd日
     * 3 - yyyy年MM月dd日 hh时mm分
     * 4 - HHmmss
     * 10 - yyMMdd
     * 11 - yyyyMM
     * 其他 - yyyyMMdd
     */
    public static String getNowTime(int i) {
        // Formats the current moment in the default locale and time zone. A new formatter is built
        // per call, so calls share no formatter state.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat formatter;
        if (i == 1) {
            formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        } else if (i == 0) {
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        } else if (i == 2) {
            formatter = new SimpleDateFormat("yyyy年MM月dd日");
        } else if (i == 3) {
            formatter = new SimpleDateFormat("yyyy年MM月dd日 hh时mm分");
        } else if (i == 4) {
            formatter = new SimpleDateFormat("HHmmss");
        } else if (i == 10) {
            formatter = new SimpleDateFormat("yyMMdd");
        } else if (i == 11) {
            formatter = new SimpleDateFormat("yyyyMM");
        } else {
            formatter = new SimpleDateFormat("yyyyMMdd");
        }
        return formatter.format(calendar.getTime());
    }


    public static String saveBitmap(Context context, Bitmap bitmap) {
        // The name embeds the current millisecond time so repeated saves do not collide. saveImg
        // chooses where the image is written, and a failed save returns an empty string.
        String name = "bv" + System.currentTimeMillis() + ".jpg";
        boolean isS = saveImg(context, bitmap, name);
        if (isS) {
            if (Build.VERSION.SDK_INT < 26)
                return Environment.getExternalStorageDirectory().getPath() + "/Share/" + name;
            else
                return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/" + name;
        }
        return "";
    }

    public static boolean saveImgtoAlbum(Context context, Bitmap bp, String picName) {
        boolean result = false;
        // Writes a PNG into the app-specific external Pictures folder, then registers it through
        // MediaStore.Images.Media.insertImage. The result is true only when that insertion does
        // not throw. A write failure returns false before any insertion.
        File outputFile = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(outputFile.getPath() + "/" + picName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            bp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        //更新相册
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), picName, null);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        //通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        // The scan broadcast is sent whatever the insertion result was.
        context.sendBroadcast(scannerIntent);
        return result;
    }

    public static boolean saveImgtoAlbum2(Context context, Bitmap sourceBitmap, String name) {
        boolean result = false;
        // Targets a 'Share' folder at the external storage root, creating it with mkdir when
        // missing. A failed write is only printed and the insertion is still attempted, so the
        // result reflects just the MediaStore step.
        File appDir = new File(Environment.getExternalStorageDirectory(), "Share");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File file = new File(appDir, name);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        // Asks the media scanner to index the file, with no MIME type and no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return result;
    }

    public static boolean saveImg(Context context, Bitmap sourceBitmap, String name) {
        // API level 26 is the split. Below it the image goes as JPEG to the 'Share' folder, and
        // from 26 on it goes as PNG to the app-specific Pictures folder.
        if (Build.VERSION.SDK_INT < 26)
            return Tools.saveImgtoAlbum2(context, sourceBitmap, name);
        else
            return Tools.saveImgtoAlbum(context, sourceBitmap, name);
    }


    public static String trim(String line) {
        if (line != null) {
            // The pattern matches any whitespace run, including empty matches, so all whitespace
            // anywhere in the string is removed, not just at the ends: ' a b' followed by a
            // newline becomes 'ab'. Null input gives ''.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(line);
            return m.replaceAll("");
        }
        return "";
    }

    public static <T> T jsonToBean(String jsonString, Class<T> cls) {
        if (gson == null) gson = new Gson();
        // Unlike getJson2ArrayList, parse errors are not caught and reach the caller.
        return gson.fromJson(jsonString, cls);
    }

    public static <T> List<T> jsonToList(String jsonString, Type type) {
        if (gson == null) gson = new Gson();
        // Same conversion as getJson2ArrayList, but parse errors propagate instead of yielding an
        // empty list.
        return gson.fromJson(jsonString, type);
    }

    /**
     * 判断网络是否可用
     */
    public static boolean checkNetworkEnable(Activity mContext) {
        ConnectivityManager manger = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked, and none gives false. isAvailable tells whether a
        // connection is possible, which is weaker than CONNECTED in isNetworkAvailable.
        NetworkInfo info = manger.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isAvailable();
    }


    public static void installApk(Context applicationContext, File file) {
        // Does nothing when the APK file is missing.
        if (!file.exists()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the file is shared through FileProvider with authority '<package
            // name>.provider', which must match a provider declared for the app. Read access to
            // the content URI is granted to the installer.
            Uri apkUri = FileProvider.getUriForFile(applicationContext, applicationContext.getPackageName() + ".provider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addCategory(Intent.CATEGORY_DEFAULT);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
            // context. setFlags replaces all flags, so the grant flag must come afterwards through
            // addFlags.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            applicationContext.startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Below API 24 a plain file URI is passed straight to the installer.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo;
        int code = 0;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Reads the int versionCode. If the app's own package cannot be found, 0 is returned.
            code = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }


    public static String strReplace(String title) {

        // Replaces '.', '·', the full-width comma, '、' and apostrophes with '_', so 'A.B、C'
        // becomes 'A_B_C'. A null title throws.
        return title.replace(".", "_")
                .replace(".", "_")
                .replace("·", "_")
                .replace("，", "_")
                .replace("、", "_")
                .replace("'", "_");
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the Wi-Fi NetworkInfo, so a connected cellular network alone gives false.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.isConnected()) {
            return true;
        }
        return false;
    }

    public static String readAssets(Context context, String str) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        String resutl = null;
        try {
            is = context.getAssets().open(str);
            if (is != null) {
                // Reads the asset into memory in 1024-byte chunks and decodes it all with the
                // platform default charset. A missing asset or read error is printed and null is
                // returned.
                byte[] by = new byte[1024];
                int len = -1;
                bos = new ByteArrayOutputStream();
                while ((len = is.read(by)) != -1) {
                    bos.write(by, 0, len);
                }
                is.close();
                bos.close();
                resutl = new String(bos.toByteArray());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again when an exception stopped the read before the normal close.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
        }

        return resutl;
    }

    public static BibleGetContentDto doChooseDtoToBibleDto(CommonChooseDto dto) {
        if (gson == null) gson = new Gson();
        // Copies the book and chapter ids. A vNum of -1 stores '0' as the verse field. Otherwise
        // the verse list is sorted ascending in place and stored as a JSON array such as
        // '[2,3,7]'.
        int bid = dto.getBid();
        int cid = dto.getCid();
        BibleGetContentDto bibleGetContentDto = new BibleGetContentDto();
        bibleGetContentDto.setB(bid);
        bibleGetContentDto.setC(cid);
        if (dto.getvNum() == -1) {
            bibleGetContentDto.setV("0");
        } else {
            ArrayList<Integer> verses = dto.getVerses();
            Collections.sort(verses);
            bibleGetContentDto.setV(gson.toJson(verses));
        }
        return bibleGetContentDto;
    }

    /**
     * Turns an ascending verse list into a compact string: runs of consecutive numbers collapse to
     * 'first-last', and groups are joined by commas. isS is 0 outside a run, 1 inside a run whose
     * start is written, and 2 at the last element. For [1,2,3,5]: 1 writes '1-', 2 continues, 3
     * ends the run as '1-3,', and 5 gives '1-3,5'. [4] gives '4', and a vNum of 0 or less gives
     * ''.
     */
    public static String doChooseDtoToResult(CommonChooseDto dto) {
        String result = "";
        if (dto.getvNum() > 0) {
            ArrayList<Integer> verses = dto.getVerses();
            int isS = 0;
            for (int i = 0; i < verses.size(); i++) {
                // Forcing isS to 2 on the last element writes it bare, whether it ends a run or
                // stands alone. It also keeps get(i + 1) from reading past the end.
                if (i == verses.size() - 1) isS = 2;
                if (isS == 0) {
                    // Comparing the boxed Integer with an int unboxes it, so values are compared,
                    // not references.
                    if (verses.get(i + 1) == verses.get(i) + 1) {
                        result += Integer.toString(verses.get(i));
                        result += "-";
                        isS = 1;
                    } else {
                        result += Integer.toString(verses.get(i));
                        result += ",";
                    }
                } else if (isS == 1) {
                    if (verses.get(i + 1) == verses.get(i) + 1) {

                    } else {
                        result += Integer.toString(verses.get(i));
                        result += ",";
                        isS = 0;
                    }
                } else {
                    result += Integer.toString(verses.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Builds title plus chapter, adding ':' and des when des is non-empty: title 'T', chapter 3
     * and des '1-3,5' give 'T3:1-3,5'. A non-empty msg gets this appended after a comma, so
     * repeated calls grow a comma-separated list.
     */
    public static String getChooseMsg(String msg, String des, String bibleTitle, CommonChooseDto dto) {
        String s = "";
        if (TextUtils.isEmpty(des)) {
            s = bibleTitle + dto.getCid();
        } else {
            s = bibleTitle + dto.getCid() + ":" + des;
        }
        if (!TextUtils.isEmpty(msg)) {
            return msg + "," + s;
        }
        return s;
    }

    /**
     * Walks the tree depth-first and appends bare file names, without paths, to the given list,
     * which is also returned. Names from different folders can repeat, and folders that cannot be
     * listed are skipped.
     */
    public static List<String> getFileNames(File file, List<String> names) {
        File[] flist = file.listFiles();
        if (flist != null) {
            for (File f : flist) {
                if (f.isDirectory()) {
                    getFileNames(f, names);
                } else {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    public static void doDeletePath(File file) {
        // Deletes only the files directly inside the folder; subfolders, their contents and the
        // folder itself stay. If listFiles returns null, as for a plain file, requireNonNull
        // throws NullPointerException.
        if (file.exists()) {
            for (File childf : Objects.requireNonNull(file.listFiles())) {
                if (childf.isDirectory()) {
                } else {
                    childf.delete();
                }
            }
        }
    }

    public static void doViewVisibility(View view, int visibility) {
        // Null check lets callers pass views that may not be bound.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isValid(String url) {
        try {
            // A URL passes only if java.net.URL accepts it, which needs a known protocol,
            // URLUtil.isValidUrl agrees, and the whole string matches Patterns.WEB_URL. An
            // exception from the constructor is printed and gives false.
            new URL(url);
            return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String doBase64(String s) {
        // Base64.DEFAULT is 0, so the flags equal URL_SAFE, where '-' and '_' stand in place of
        // '+' and '/'. Malformed input makes decode throw IllegalArgumentException, which sits
        // outside the try and reaches the caller.
        byte[] result = Base64.decode(s, Base64.URL_SAFE | Base64.DEFAULT);
        try {
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void doWechatLogin() {
    }


    public static String getPhoneR() {
        // Scans Build's declared static fields by reflection and returns the string value of the
        // one named BRAND. Any exception while reading a field stops the scan, and the fixed
        // fallback string is returned.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String name = field.getName();
                String resString = field.get(null).toString();
                if (name != null && resString != null) {
                    if (name.equals("BRAND")) {
                        return resString;
                    }
                }
            } catch (Exception e) {
                break;
            }
        }

        return "未知品牌";
    }

    public static boolean isOnForground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process whose name equals the package name is considered, and only
        // IMPORTANCE_FOREGROUND counts. A null process list gives false.
        List<ActivityManager.RunningAppProcessInfo> info = manager.getRunningAppProcesses();
        if (info == null) {
            return false;
        }
        String name = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo infos : info) {
            if (infos.processName.equals(name) && infos.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static void deleteAllFiles(File root) {
        // Deletes everything below root depth-first, emptying each folder before deleting it, but
        // never deletes root itself. Delete results are ignored, so entries that cannot be deleted
        // stay without notice.
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {
                        // For a plain file the recursive call does nothing, since listFiles
                        // returns null for it, and the file is then deleted.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public static int getStrInStrinNum(String b, String a) {
        int count = 0;
        // Counts non-overlapping occurrences of b in a; the needle comes first in the argument
        // order. Each search resumes after the previous match, so 'aa' in 'aaaa' is found at 0 and
        // 2, giving 2.
        int index = a.indexOf(b);
        while (index != -1) {
            count++;
            index = a.indexOf(b, index + b.length());
        }
        return count;
    }

    public static boolean hasNum(String str) {
        // Only the full-width digits U+FF10 to U+FF19 are checked. ASCII digits do not count, so
        // 'abc3' gives false.
        if (str.contains("０") ||
                str.contains("１") ||
                str.contains("２") ||
                str.contains("３") ||
                str.contains("４") ||
                str.contains("５") ||
                str.contains("６") ||
                str.contains("７") ||
                str.contains("８") ||
                str.contains("９")) {
            return true;
        } else {
            return false;
        }
    }
}
