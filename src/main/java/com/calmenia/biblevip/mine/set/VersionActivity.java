/*
 * Shows the installed and latest app versions and offers an update. On start it runs a version
 * check through AppUpdateUtils, then fills the version name, a localized release note and the
 * update button from the response, keeping downloadUrl and versionCName for later. The update
 * button installs hasFile when that file exists, and otherwise opens the store listing. A
 * permission result that the permission manager does not handle either installs cacheFile or,
 * after a confirmation, downloads the APK under the app root with a progress dialog or
 * notification and then installs it.
 */
package com.calmenia.biblevip.mine.set;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppUpdateUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.LanguageBackDto;
import com.calmenia.httplib.resp.AppVersionResponse;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates this layout and binds each ViewInject field before initWidget runs.
 */
@ContentView(R.layout.activity_app_version)
public class VersionActivity extends BaseBibleActivity {

    @ViewInject(R.id.version_name)
    TextView versionName;
    @ViewInject(R.id.update_version)
    TextView updateVersion;
    @ViewInject(R.id.center_logo)
    ImageView centerLogo;
    @ViewInject(R.id.version_detail)
    TextView versionDetail;
    @ViewInject(R.id.about_under)
    TextView aboutUnder;
    /**
     * Taken from the version response and passed unchanged to downLoadApk, so it stays null if the
     * check has not succeeded.
     */
    private String downloadUrl;
    /**
     * Built on the first download and then reused by later downloads.
     */
    private ProgressDialog pd;
    private NotificationManager manager;
    /**
     * Set by a successful download, so a later permission result installs this file instead of
     * downloading again.
     */
    private File cacheFile=null;
    /**
     * Only the dialog's positive button sets this to true, and nothing shown resets it, so
     * progress then goes to the notification for the rest of this activity's life.
     */
    private boolean isBack=false;
    /**
     * Becomes part of the saved APK's file name and stays empty until the check returns a version.
     */
    private String versionCName="";

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Shows the app name and the installed version name, for example "Name v1.2.0".
        aboutUnder.setText(String.format("%s v%s",getString(R.string.app_name),getPackageInfo().versionName));
        centerLogo.setImageResource(R.drawable.rect_radius_logo);
        versionDetail.setVisibility(View.VISIBLE);
        // The selected state of versionName tracks whether the details are visible, so it starts
        // selected to match the visible versionDetail.
        versionName.setSelected(true);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        getVersionData();
    }

    /**
     * Starts the check, and the callback fills the views; if the response data is null, nothing on
     * screen changes.
     */
    private void getVersionData() {
        new AppUpdateUtils(VersionActivity.this, new AppUpdateUtils.OnResultListener() {
            @Override
            public void onResultSuccess(AppVersionResponse appVersionResponse) {
                if(appVersionResponse.getData()!=null){
                    versionCName=appVersionResponse.getData().getVersion();
                    // An empty version string is replaced by a full-width colon and the localized
                    // "no" text.
                    versionName.setText(getString(R.string.latest_version,TextUtils.isEmpty(
                            appVersionResponse.getData().getVersion())?"："+getString(R.string.no):appVersionResponse.getData().getVersion()));
                    int localCode=getPackageInfo().versionCode;
                    // When the server's ltcode is above the local versionCode (for example 25
                    // against 20), the lt intros are used instead of the regular intros.
                    boolean isShowUp = appVersionResponse.getData().getLtcode() > localCode;
                    String lan=getString(R.string.Applanguage);
                    String intro="";
                    // A null LanguageBackDto throws here, and the catch leaves intro empty so the
                    // plain-text fallback below applies.
                    try{
                        LanguageBackDto lt = isShowUp ?
                                appVersionResponse.getData().getLtintros() : appVersionResponse.getData().getIntros();
                        // Only four language codes are matched, and any other code leaves intro
                        // empty.
                        if("en".equals(lan)){
                            intro=lt.getEN();
                        }
                        if("MM".equals(lan)){
                            intro=lt.getMM();
                        }
                        if("TW".equals(lan)){
                            intro=lt.getTW();
                        }
                        if("TH".equals(lan)){
                            intro=lt.getTH();
                        }
                    }catch (Exception e) {}

                    // Falls back to the single intro string for the same branch when no localized
                    // text was found.
                    if (TextUtils.isEmpty(intro)) {
                        AppVersionDto dto=appVersionResponse.getData();
                        intro=isShowUp ? dto .getLtintro(): dto.getIntro();
                    }
                    versionDetail.setText(intro);
                    downloadUrl = appVersionResponse.getData().getDownUrl();
                    // The button depends on code, not ltcode, and also on gp. For example, local
                    // 20 with code 21 and gp 1 shows it, gp 0 hides it, and code 20 shows the
                    // "already latest" tip.
                    if (localCode < appVersionResponse.getData().getCode()) {
                        if(appVersionResponse.getData().getGp()>0){
                            updateVersion.setVisibility(View.VISIBLE);
                        }else {
                            updateVersion.setVisibility(View.GONE);
                        }
                    } else {
                        showTipsText(getString(R.string.almost_latest_version));
                        updateVersion.setVisibility(View.GONE);
                    }
                }
            }
        }).doCheck();
    }

    /**
     * Hashes the first signing certificate and returns an empty string if any step throws.
     */
    private String getSignMd5Str() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            return encryptionMD5(signature.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the MD5 as lowercase hex, 32 characters, or an empty string if MD5 is unavailable.
     */
    public static String encryptionMD5(byte[] paramArrayOfByte) {
        StringBuffer hexValue = new StringBuffer();
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.reset();
            localMessageDigest.update(paramArrayOfByte);
            byte[] md5Byte = localMessageDigest.digest();
            for (int i = 0; i < md5Byte.length; i++) {
                // Masking turns a negative byte into 0 to 255: -1 becomes 255, which is written
                // "ff".
                int val = ((int) md5Byte[i]) & 0xff;
                // Pads one-digit values, so byte 0x0A becomes "0a" rather than "a" and the length
                // stays fixed.
                if (Integer.toHexString(val).length() == 1) {
                    hexValue.append("0").append(Integer.toHexString(val));
                } else {
                    hexValue.append(Integer.toHexString(val));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexValue.toString();
    }
    /**
     * Tap-sequence state for the hidden signature dialog on the logo.
     */
    private long cacheTime=0;
    private int cachePrint=0;
    @Event({R.id.activity_back,R.id.version_introduce,R.id.version_name,R.id.update_version,R.id.center_logo})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.center_logo:{
                // cacheTime marks only the first tap of a sequence. Taps at 0, 400, 800, 1200 and
                // 1600 ms reach 5 and show the dialog, and each further tap inside the 2000 ms
                // window shows it again.
                if(System.currentTimeMillis()-cacheTime>2000){
                    cacheTime= System.currentTimeMillis();
                    cachePrint=1;
                }else {
                    cachePrint++;
                    if(cachePrint>=5){
                        DialogHelper.showEasyDialog(VersionActivity.this, getSignMd5Str(), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
            }
            case R.id.version_introduce:{
                // Builds the page address from appBaseHost, "/common/Version_", the ISO code of
                // the saved language and ".html".
                PublicWebActivity.start(VersionActivity.this, AppConstants.appBaseHost
                        + "/common/Version_"
                        + LanguageUtil.getNowIso(PersonPre.getSystemLanguage())
                        + ".html",false);
                break;
            }
            case R.id.version_name:{
                // Toggles the release note and keeps the selected state in step with its
                // visibility.
                if(versionName.isSelected()){
                    versionName.setSelected(false);
                    versionDetail.setVisibility(View.GONE);
                }else {
                    versionName.setSelected(true);
                    versionDetail.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.update_version:{
                // An existing downloaded file is installed directly, and otherwise the store is
                // opened.
                if (hasFile != null && hasFile.exists()) {
                    installApk(hasFile);
                }else {
                    try {
                        // Tries the market scheme first and falls back to the store's web page. If
                        // neither resolves, the tap does nothing.
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://details?id=" + getPackageName()));
                        if (marketIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(marketIntent);
                        }else {
                            final Intent webIntent = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            if (webIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(webIntent);
                            }
                        }
                    } catch (ActivityNotFoundException ex) {
                        ex.getMessage();
                    }
                   }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission manager gets the result first, and if it reports it handled, nothing else
        // runs.
        if (getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        if (cacheFile!=null) {
            installApk(cacheFile);
        } else {
            DialogHelper.showEasyDialog(VersionActivity.this, getString(R.string.confirm_update_to_new), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downLoadApk(downloadUrl);
                }
            });
        }
    }

    private void downLoadApk(String uUrl) {
        // For version "2.1" this gives the root path followed by "/bibleVipUpdate2.1.apk".
        String savePath = MyApp.getRootPath() + "/bibleVipUpdate"+versionCName+".apk";
        // versionCName comes from the server, so a name with parent-directory segments could
        // resolve outside the root, and then the download is skipped without any message.
        if (!isInRootPath(savePath)) {
            return;
        }
        // The dialog cannot be cancelled, and its positive button is the only way to move progress
        // to the notification.
        if (pd == null) {
            if(PersonPre.getDark()){
                pd = new ProgressDialog(VersionActivity.this, AlertDialog.THEME_HOLO_DARK);
            }else {
                pd = new ProgressDialog(VersionActivity.this);
            }
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.setMessage(getString(R.string.loading_now));
            pd.setButton(DialogInterface.BUTTON_POSITIVE, "\u540e\u53f0\u4e0b\u8f7d", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isBack=true;
                    pd.dismiss();
                    dialog.dismiss();
                }
            });
        }
        pd.show();
        // The in-download flag is cleared again in onSuccess, onError and onCancelled.
        ZBCache.setIsInDown(true);
        RequestParams params = new RequestParams(uUrl);
        params.setSaveFilePath(savePath);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                updateVersion.setText(getString(R.string.update_file_already_load));
                ZBCache.setIsInDown(false);
                pd.dismiss();
                // Stored so that a later permission result installs this file without downloading
                // again.
                cacheFile=result;
                // ID 4 matches showNotifyProgress, so this removes the background progress
                // notification.
                manager.cancel(4);
                // Installation is posted 500 ms after the dialog is dismissed instead of starting
                // in the callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        installApk(result);
                    }
                }, 500);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ZBCache.setIsInDown(false);
                pd.dismiss();
                manager.cancel(4);
                // Only a non-empty exception message is shown, so other failures just close the
                // dialog.
                if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                    showTipsText(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if(isBack){
                    // The percentage uses long arithmetic before the cast: 3,000,000 of 12,000,000
                    // bytes gives 25.
                    showNotifyProgress((int)(current*100/total));
                }else {
                    pd.setProgress((int)(current*100/total));
                }
            }
        });
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first, and returns false if
     * resolution fails.
     */
    private static boolean isInRootPath(String path) {
        try {
            String root = new File(String.valueOf(MyApp.getRootPath())).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The root must be followed by a separator, so with root "/data/app" the target
            // "/data/appx/f" is rejected because the prefix checked is "/data/app/".
            return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each call posts a notification under ID 4, replacing the previous one, with text such as
     * "40/100" and a bar out of 100.
     */
    private void showNotifyProgress(int jindu) {
        NotificationCompat.Builder nb=new NotificationCompat.Builder(this);
        // Notification channels exist only from Android O, so the channel "4" is created and
        // attached only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("4", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            nb.setChannelId("4");
        }
        nb.setContentTitle(getString(R.string.app_name));
        nb.setSmallIcon(R.drawable.icon_notification);
        nb.setContentText(jindu+"/100");
        nb.setProgress(100,jindu,false);
        manager.notify(4,nb.build());
    }

    private File hasFile;

    /**
     * From Android N a file URI cannot be shared with the installer, so a FileProvider content URI
     * with a read grant is used. Older versions take a plain file URI.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.calmenia.biblevip.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Request code 10086 comes back to onActivityResult, which only calls super.
        startActivityForResult(intent, 10086);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
