/*
 * Holds the app's input checks and its device and environment probes. Instance methods check phone
 * numbers, verification codes, passwords and feedback text against fixed length rules. When a
 * check fails they show a localized toast through the Context given to the constructor and return
 * false; isPhoneValidStr returns the message instead of showing it. Static methods need no
 * instance: they report tablet size, manufacturer, installed WeChat, QQ or Google Play services,
 * and map language display names to short codes. QQ detection is cached in two static flags shared
 * by all callers.
 */
package com.calmenia.biblevip.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JudgeUtils {
    /**
     * 验证码位数
     */
    private final int CODE_COUNT=4;
    /**图形验证码位数*/
    private final int IMG_COUNT=4;
    /**
     * 密码最小位数
     */
    private final int MIN_PWD = 6;
    /**
     * 密码最大位数
     */
    private final int MAX_PWD = 20;

    /**
     * 标识符个数
     */
    private final int MIN_BSY = 5;
    /**
     * MIN_BSY sets the feedback rule in isIdeaWrite: at least MIN_BSY + 2 = 7 characters, with at
     * least 7 of them distinct.
     */
    private final int MAX_BSY = 20;

    /**
     * Every instance check reads its strings from this context and shows its toasts on it, so it
     * must stay valid while the instance is in use.
     */
    private Context context;

    public JudgeUtils(Context context){
        this.context=context;
    }

    /**
     * Checks run in order and stop at the first failure, so the user sees one tip at a time:
     * empty, then non-digits, then length other than 11.
     */
    public boolean isPhoneValid(String phone) {

        if (TextUtils.isEmpty(phone)) {
            showTips(R.string.find_pwd_input_phone_tip);
            return false;
        }

        if (! TextUtils.isDigitsOnly(phone)) {
            showTips(R.string.find_pwd_input_phone_digit_tip);
            return false;
        }

        if (phone.length() != 11) {
            showTips(R.string.find_pwd_input_phone_count_tip);
            return false;
        }

        // Any 11-digit number starting with 1 returns true here, so only numbers with another
        // first digit reach the pattern below.
        if (phone.startsWith("1"))
            return true;


        String telRegex="^(13[0-9]|15[012356789]|16[6]|17[01235678]|18[0-9]|19[89]|14[57])[0-9]{8}$|^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d|705)\\d{7}$|^1((3[0-2]|5[256]|8[56])\\d|709)\\d{7}$|^1((33|53|8[09])\\d|349|700)\\d{7}$";
        Pattern pattern = Pattern.compile(telRegex);
        Matcher matcher = pattern.matcher(phone);
        if(!matcher.matches()){
            showTips(R.string.find_pwd_input_right_phone_tip);
            return false;
        }
        return true;
    }

    /**
     * Runs the same first three checks as isPhoneValid but returns the tip text instead of
     * toasting. It returns null when the input is valid and uses no pattern, so any 11-digit
     * string gives null.
     */
    public String isPhoneValidStr(String phone) {

        if (TextUtils.isEmpty(phone)) {
            return context.getString (R.string.find_pwd_input_phone_tip);
        }

        if (! TextUtils.isDigitsOnly(phone)) {
            return context.getString (R.string.find_pwd_input_phone_digit_tip);
        }

        if (phone.length() != 11) {
            return context.getString (R.string.find_pwd_input_phone_count_tip);
        }

        if (phone.startsWith("1"))
            return null;

        return null;
    }


    /**
     * The code must be exactly CODE_COUNT (4) characters. The count is passed as a format argument
     * so the tip can show it; "123" and "12345" both fail.
     */
    public boolean isCodeValid(String code) {

        if (TextUtils.isEmpty(code)) {
            showTips(R.string.find_pwd_input_code_tip);

            return false;
        }

        if (code.length() != CODE_COUNT) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_code_count_tip, CODE_COUNT));
            return false;
        }
        return true;
    }

    /**
     * 图形验证码
     * @param code
     * @return
     */
    public boolean isCodeImg(String code) {

        if (TextUtils.isEmpty(code)) {
            showTips(R.string.find_pwd_input_code_tip);

            return false;
        }

        if (code.length() != IMG_COUNT) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_code_count_tip, IMG_COUNT));
            return false;
        }
        return true;
    }

    /**
     * The length bounds are inclusive, so 6 to 20 characters pass. For example "abc12" (5) fails,
     * and so does a 21-character string.
     */
    public boolean isPwdValid(String pwd) {

        if (TextUtils.isEmpty(pwd)) {
            showTips(R.string.find_pwd_input_pwd_tip);

            return false;
        }

        // Each passed.
        if (pwd.length() < MIN_PWD || pwd.length() > MAX_PWD) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_pwd_count_tip, MIN_PWD, MAX_PWD));

            return false;
        }
        return true;
    }

    /**
     * 验证安全认证密码
     * @param pwd
     * @return
     */
    public boolean isSecurityPass(String pwd){
        if (TextUtils.isEmpty(pwd)) {
            showTips(R.string.find_pwd_input_pwd_tip);
            return false;
        }

        if (!TextUtils.isDigitsOnly(pwd)) {
            showTips(R.string.please_input_security_number);
            return false;
        }

        // Both bounds are MIN_PWD, so only exactly six digits pass: "12345" and "1234567" both
        // fail here after the digit check.
        if (pwd.length() < MIN_PWD || pwd.length() > MIN_PWD) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_security_pwd_tip, MIN_PWD));

            return false;
        }
        return true;
    }




    /**
     * Resolves the resource id through the held context before toasting; the String overload below
     * skips that lookup.
     */
    private void showTips(@StringRes int res) {

        ToastUtil.showMessage(getContext(), getContext().getResources().getString(res));
    }

    private static void showTipText(String res){
        ToastUtil.showMessage(ZBCache.getContext(), res);
    }


    public void showTips(String text) {

        ToastUtil.showMessage(getContext(), text);
    }


    public Context getContext() {
        return context;
    }

    /**
     * Callback used by isQQClientAvailable. It runs on a background thread for the first check and
     * on the caller's thread after the result is cached.
     */
    public interface QQInstalledListener{ void onInstalled(boolean installed);}


    /**
     * 网络是否可用
     * @param activity
     * @return
     */
    public boolean isNetworkAvailable(Activity activity) {
        // The application context is used for the system service lookup instead of the activity.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            @SuppressLint("MissingPermission") NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            // Returns true as soon as any listed network is CONNECTED. It returns false for a null
            // or empty array, or when none is connected, and prints each entry's state and type on
            // the way.
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    System.out.println(i + "===状态===" + networkInfo[i].getState());
                    System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Static check without toasts. Unlike isPhoneValid it always applies the pattern, and its
     * first alternative accepts only 175 to 178 in the 17x range.
     */
    public static boolean isPhone(String phone){
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        if (! TextUtils.isDigitsOnly(phone)) {
            return false;
        }

        if (phone.length() != 11) {
            return false;
        }

        String telRegex="^(13[0-9]|15[012356789]|16[6]|17[5678]|18[0-9]|19[89]|14[57])[0-9]{8}$|^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d|705)\\d{7}$|^1((3[0-2]|5[256]|8[56])\\d|709)\\d{7}$|^1((33|53|8[09])\\d|349|700)\\d{7}$";
        Pattern pattern = Pattern.compile(telRegex);
        Matcher matcher = pattern.matcher(phone);
        if(!matcher.matches())return false;

        return true;
    }


    /**
     * 是否平板
     * @param context
     * @return
     */
    public static boolean isPad(Context context) {
        // Masks out the size bits of screenLayout. Both LARGE and XLARGE count as a tablet, and
        // NORMAL or SMALL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 是否华为手机
     * @return
     */
    public static boolean isHuawei(){
        // The match is case-sensitive, so only the exact uppercase manufacturer string passes.
        if("HUAWEI".equals(Build.MANUFACTURER)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 是否是MIUI系统(小米)
     * @return
     */
    public static boolean isMIUI(){
        // Compares the manufacturer, ignoring case; the system build itself is not inspected.
        if("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)){
            return true;
        }else{
            return false;
        }
    }

    public boolean isIdeaWrite(String txt){
        if (TextUtils.isEmpty(txt)) {
            showTips(getContext().getString(R.string.idea_empty));
            return false;
        }
        // Requires at least MIN_BSY + 2 = 7 characters before counting distinct ones.
        if(txt.length()<MIN_BSY + 2){
            showTips(getContext().getString(R.string.idea_not_clear));
            return false;
        }
        List list = new ArrayList();
        // An empty separator splits the text into one element per char.
        String array[] = txt.split("");              //获得被截字符串的数组
        for (int count =0;count < array.length;count++){
            if (!list.contains(array[count])){  //判断list中是否有该字符
                list.add(array[count]);         //没有的话将字符加入list
            }
            // Stops once 7 distinct characters are found, since that already satisfies the rule.
            // For example, "aaaaaaab" passes the length check but has 2 distinct characters and
            // fails, while "abcdefg" passes.
            if(list.size()>MIN_BSY  + 1){
                break;
            }
        }
        if(list.size()<MIN_BSY + 2){
            showTips(getContext().getString(R.string.idea_not_clear));
            return false;
        }
        return true;
    }

    /**
     * 判断是否安装微信
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context) {
        // A new IWXAPI is created on every call just to ask whether the app is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled();

    }


    /**
     * isInitQQInstalled is set after the first background check completes, and isIsInitQQInstalled
     * holds its result. Both are shared across all callers.
     */
    static boolean isInitQQInstalled;
    static boolean isIsInitQQInstalled;

    /**
     * 判断是否安装QQ
     * @param context
     */
    public static void isQQClientAvailable(final Context context, final QQInstalledListener listener) {
        // Until the first check finishes, each call schedules another check on the app executor,
        // and each listener gets its own result from that thread.
        if(!isInitQQInstalled){
            MyApp.getEs().execute(new Runnable() {
                @Override
                public void run() {
                    isIsInitQQInstalled = Tencent.createInstance("YOUR_QQ_APP_ID", context, APP_AUTHORITIES).isQQInstalled(context);
                    isInitQQInstalled = true;

                    listener.onInstalled(isIsInitQQInstalled);
                }
            });
        }else{
            listener.onInstalled(isIsInitQQInstalled);
        }
    }


    /**
     * 判断是否支持谷歌
     * @param context
     * @return
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts. Any other status, such as missing, disabled or needing an update,
        // returns false.
        if(ConnectionResult.SUCCESS != status){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 判断在支持的语言范围
     * @param language
     * @return
     */
    public static boolean isInLanguage(String language){
        if(TextUtils.isEmpty(language))return false;
        // Accepts only the two escaped Chinese names or "English", with an exact, case-sensitive
        // match.
        List<String> arrays = Arrays.asList("\u7b80\u4f53\u4e2d\u6587","\u7e41\u9ad4\u4e2d\u6587","English");
        return arrays.contains(language);
    }

    /**
     * 语言转化
     * @param language
     * @return
     */
    public static String languageChangeISO(String language){
        if(TextUtils.isEmpty(language))return "";

        // Both Chinese names map to "CN" and "English" maps to "EN". Anything else, including
        // empty or null, gives "".
        if(language.equals("\u7b80\u4f53\u4e2d\u6587") || language.equals("\u7e41\u9ad4\u4e2d\u6587")){
            return "CN";
        }else if(language.equals("English")){
            return "EN";
        }
        return "";
    }

    /**
     * 判断支持的ISO
     * @param iso
     * @return
     */
    public static boolean isInIso(String iso){
        if(TextUtils.isEmpty(iso))return false;

        // "TW" is accepted here even though languageChangeISO never produces it.
        List<String> arrays = Arrays.asList("CN","TW","EN");
        return arrays.contains(iso);

    }

    /**
     * 是否是中文
     * @param language
     * @return
     */
    public static boolean isChinese(String language){
        // There is no empty check; a null argument is simply not found in the list, so the method
        // returns false.
        List<String> arrays = Arrays.asList("\u7b80\u4f53\u4e2d\u6587","\u7e41\u9ad4\u4e2d\u6587");
        return arrays.contains(language);
    }

    /**
     * Passed as the file provider authority when creating the Tencent instance in
     * isQQClientAvailable.
     */
    public static final String APP_AUTHORITIES = "com.tencent.sample.fileprovider";


}
