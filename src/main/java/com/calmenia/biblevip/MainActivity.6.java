package com.calmenia.biblevip;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import com.google.gson.Gson;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.DomainSpeedTester;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.AppUpdateUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.LanguageBackDto;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity {

    private MainActivity activity;
    private int chooseTab = 0;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private TextView weChatLogin;
    private TextView qqLogin;
    private AlertDialog outDialog;

    private boolean isOnBack = true;
    private Gson gson;

    @Override
    protected void onResume() {
        super.onResume();
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            if (getIntent().getAction().equals("only")) {
                start(this);
            }
        }
        if (FloatWindow.get() != null) {
            FloatWindow.get().getView().setOnClickListener(v -> {
                switch (ZBCache.getNowWebType()) {
                    case 1:
                        startActivityClass(FunctionWebActivity.class);
                        break;
                    case 2:
                        startActivityClass(FunctionOtherWebActivity.class);
                        break;
                    default:
                        break;
                }
            });
        }
        if (null != FloatWindow.get("voice_tag")) {
            if (chooseTab == 1) {
                FloatWindow.get("voice_tag").hide();
            } else {
                FloatWindow.get("voice_tag").show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnBack = false;
    }

    public void showFastLogin() {
        if (JudgeUtils.isWeixinAvilible(this)) {
            weChatLogin.setVisibility(View.VISIBLE);
        } else {
            weChatLogin.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    qqLogin.setVisibility(View.VISIBLE);
                } else qqLogin.setVisibility(View.GONE);
            }
        });

        try {
            if (!outDialog.isShowing()) {
                outDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fastLogin(String type) {
        UserHttpHelper.getInstace(this).fastLogin(type,
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, LoginResponse resp) {
                        if (resp.getData() != null) {
                            PersonPre.saveUserToken(resp.getData().getToken());
                            PersonPre.saveUserId(resp.getData().getUserId());
                            PersonPre.saveUserInfo(gson.toJson(resp.getData()));
                            setReadTime();
                            judgeData();
                            initCardData();
                            homeFragment.loginChange();
                            if (mineFragment.isOn()) {
                                mineFragment.onChangeLogin();
                            }
                            EventBus.getDefault().post(new MessageEvent("home_has_login"));
                        }


                    }
                });

    }

    private void getCdnHOST() {
        Log.d("CdnHOST", "default CdnHOST: " + AppConstants.getCdnHOST());
        try {
            UserHttpHelper.getInstace(this).getCdnHOST(new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonStringArryResponse resp) {
                    if (resp.getCode() == 200) {

                        DomainSpeedTester speedTester = new DomainSpeedTester(resp.getData(), 3);

                        speedTester.getFastestDomain(new DomainSpeedTester.Callback() {
                            @Override
                            public void onResult(String fastestDomain) {
                                if (null != fastestDomain && !fastestDomain.isEmpty()) {
                                    AppConstants.setCdnHOST(fastestDomain);
                                }
                            }
                        });
                        Log.d("CdnHOST", "getCdnHOST new: " + AppConstants.getCdnHOST());
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(TAG, "getCdnHOST: ", throwable);
        }

    }

    private void getCdnHOST2() {
        try {
            UserHttpHelper.getInstace(this).getCdnHOST2(new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonStringArryResponse resp) {
                    if (resp.getCode() == 200) {
                        DomainSpeedTester speedTester = new DomainSpeedTester(resp.getData(), 3);

                        speedTester.getFastestDomain(new DomainSpeedTester.Callback() {
                            @Override
                            public void onResult(String fastestDomain) {
                                if (null != fastestDomain && !fastestDomain.isEmpty()) {
                                    AppConstants.setCdnHOST2(fastestDomain);
                                }
                            }
                        });
                        Logger.d("test", "cdn2=" + resp.toString());
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(TAG, "getCdnHOST2: ", throwable);
        }
    }

    private void getCustomerServiceHost() {
        try {
            UserHttpHelper.getInstace(this).getCustomerServiceHost(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonStringResponse resp) {
                    if (resp.getCode() == 200) {
                        String  CUSTOMER_HOST= resp.getData();
                        Logger.d("customer", "get customer host-->" + CUSTOMER_HOST);
                        Logger.d("customer", "init customer before-->" + BaseApi.CUSTOMER_HOST);
                        if (null != CUSTOMER_HOST && !CUSTOMER_HOST.isEmpty()) {
                            BaseApi.CUSTOMER_HOST = CUSTOMER_HOST;
                        }
                        Logger.d("customer", "get customer after-->" + BaseApi.CUSTOMER_HOST);
                    }
                }
            });
        } catch (Throwable throwable) {
            Log.e(TAG, "getCustomerServiceHost: ", throwable);
        }
    }

    private void checkUpdate() {
        new AppUpdateUtils(this, new AppUpdateUtils.OnResultListener() {
            @Override
            public void onResultSuccess(AppVersionResponse appVersionResponse) {
                if (PersonPre.getIgnoreUpdateVersion() == appVersionResponse.getData().getCode()) {
                    AppConstants.isNewApp = true;
                    return;
                }
                int versionCode = getPackageInfo().versionCode;
                if (appVersionResponse.getData().getCode() > versionCode) {
                    AppConstants.isNewApp = false;
                    updateVersionData = appVersionResponse.getData();
                    int target = updateVersionData.getTarget();
                    // installed version is below ltcode: use the lt* fields
                    boolean useLt = false;
                    int type;
                    if (appVersionResponse.getData().getLtcode() > versionCode) {
                        useLt = true;
                        type = updateVersionData.getLttype();
                    } else type = updateVersionData.getType();
                    if (type == 0) return;
                    isShowUpdate = true;
                    String languageString = getString(R.string.Applanguage);
                    String intro = "";
                    try {
                        LanguageBackDto introBean;
                        if (useLt)
                            introBean = updateVersionData.getLtintros();
                        else introBean = updateVersionData.getIntros();
                        if ("en".equals(languageString)) {
                            intro = introBean.getEN();
                        }
                        if ("MM".equals(languageString)) {
                            intro = introBean.getMM();
                        }
                        if ("TW".equals(languageString)) {
                            intro = introBean.getTW();
                        }
                        if ("TH".equals(languageString)) {
                            intro = introBean.getTH();
                        }
                    } catch (Exception e) {

                    }
                    if (TextUtils.isEmpty(intro)) {
                        if (useLt)
                            intro = updateVersionData.getLtintro();
                        else intro = updateVersionData.getIntro();
                    }
                    initUpdateDialog(appVersionResponse, intro);
                    boolean isShowTranslate = false;
                    if (type > 0 && appVersionResponse.getData().getGp() > 0)
                        isShowTranslate = true;
                    url = appVersionResponse.getData().getDownUrl();
                    version = appVersionResponse.getData().getVersion();
                    if (isShowTranslate) {
                        if (target == 0) {
                            File file = new File(MyApp.getRootPath() + "/bibleVipUpdate" + version + ".apk");
                            if (file.exists()) {
                                showInstallDialog(file);
                                alertDialog.show();
                            } else {
                                if (Tools.isWifiConnected(activity)) {
                                    PersonPre.getWifiAutoLoad();
                                }
                                alertUpdateDialog.show();
                            }
                        } else {
                            alertUpdateDialog.show();
                        }
                    }
                }
            }

        }).doCheck();
    }

    AlertDialog alertUpdateDialog;

    private void initUpdateDialog(AppVersionResponse head, String intro) {
        int versionCode = getPackageInfo().versionCode;
        int type;
        if (updateVersionData.getLtcode() > versionCode) {
            type = updateVersionData.getLttype();
        } else type = updateVersionData.getType();
        String introUrl = "";
        if (!TextUtils.isEmpty(head.getData().getIntroUrl())) {
            if (type == 1)
                introUrl = getString(R.string.version_intro);
        }
        alertUpdateDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        alertUpdateDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        TextView confirm = (TextView) view.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_button);
        TextView message_title = (TextView) view.findViewById(R.id.message_title);
        TextView message_content = (TextView) view.findViewById(R.id.message_content);
        TextView TButton = (TextView) view.findViewById(R.id.t_button);
        message_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        message_title.setTypeface(Typeface.DEFAULT_BOLD);
        message_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView bottom = (TextView) view.findViewById(R.id.bottom_item);
        confirm.setText(getString(R.string.go_to_update));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TButton.setText(R.string.ignore_update);
            TButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.t_line).setVisibility(View.VISIBLE);
            TButton.setOnClickListener(v -> {
                PersonPre.saveIgnoreUpdateVersion(head.getData().getCode());
                alertUpdateDialog.dismiss();
            });
        }
        cancel.setText(getString(R.string.cancel));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setText(String.format("%s %s", getString(R.string.app_name), head.getData().getVersion()));
        if (!TextUtils.isEmpty(introUrl)) {
            bottom.setText(introUrl);
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        message_content.setText(intro);

        int finalType = type;
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (head.getData().getTarget() == 0) {
                    doUpdateApk();
                    alertUpdateDialog.dismiss();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(head.getData().getHost()));
                    startActivity(intent);
                }
            }
        });
        cancel.setOnClickListener(v -> {
            if (head.getData().getTarget() == 0) {
                if (finalType == 2) {//用户强制更新
                    AppManager.getAppManager().AppExit(activity);
                }
            }
            alertUpdateDialog.dismiss();
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebActivity.start(MainActivity.this, head.getData().getIntroUrl(), false);
            }
        });
        alertUpdateDialog.setView(view);
    }

    public void doUpdateApk() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));

            if (intent.resolveActivity(getPackageManager()) != null) {
                //可以接收
                this.startActivity(intent);
            } else {
                //没有应用市场，通过浏览器跳转到Google Play
                intent.setData(Uri.parse("https://play.google.com/"
                        + "store/apps/details?id=" + this.getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    //有浏览器
                    this.startActivity(intent);
                }
            }

        } catch (ActivityNotFoundException anfe) {
            anfe.getMessage();
        }
    }

    AlertDialog alertDialog;
    private NotificationManager manager;
    String url;
    String version;
    ProgressDialog pdownLoad;

    private void showDownLoadDialog() {
        if (PersonPre.getDark()) {
            pdownLoad = new ProgressDialog(this, android.app.AlertDialog.THEME_HOLO_DARK);
        } else {
            pdownLoad = new ProgressDialog(this);
        }
        pdownLoad.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdownLoad.setCancelable(false);
        pdownLoad.setCanceledOnTouchOutside(false);
        pdownLoad.setMax(100);
        pdownLoad.setMessage(getString(R.string.loading_now));
        int versionCode = getPackageInfo().versionCode;
        int type;
        if (updateVersionData.getLtcode() > versionCode)
            type = updateVersionData.getLttype();
        else type = updateVersionData.getType();
        if (type != 2) {
            pdownLoad.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pdownLoad.dismiss();
                    dialog.dismiss();
                }
            });
        }
        pdownLoad.show();
    }

    public void showUdateDialog() {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        File file = new File(MyApp.getRootPath() + "/bibleVipUpdate" + updateVersionData.getVersion() + ".apk");
        if (file.exists()) {
            showInstallDialog(file);
            alertDialog.show();
        } else {
            alertUpdateDialog.show();
        }
    }

    private void showNotifyProgress(int progress) {
        NotificationCompat.Builder notificat = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("4",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(mChannel);
            notificat.setChannelId("4");
        }
        notificat.setContentTitle(getString(R.string.app_name));
        notificat.setSmallIcon(R.drawable.icon_notification);
        notificat.setContentText(progress + "/100");
        notificat.setProgress(100, progress, false);
        manager.notify(4, notificat.build());
    }

    private void downLoadApk(String url, String version) {
        ZBCache.setIsInDown(true);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(MyApp.getRootPath() + "/bibleVipUpdate" + version + ".apk");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                pdownLoad.dismiss();
                installApk(result);
                ZBCache.setIsInDown(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ZBCache.setIsInDown(false);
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
                pdownLoad.setProgress((int) (current * 100 / total));
                showNotifyProgress((int) (current * 100 / total));
            }
        });
    }

    private boolean isShowUpdate;
    private AppVersionDto updateVersionData;

    private void showInstallDialog(File file) {
        boolean useLt = false;
        int versionCode = getPackageInfo().versionCode;
        int type;
        if (updateVersionData.getLtcode() > versionCode) {
            useLt = true;
            type = updateVersionData.getLttype();
        } else type = updateVersionData.getType();
        String introUrl = "";
        if (!TextUtils.isEmpty(updateVersionData.getIntroUrl())) {
            if (type == 1)
                introUrl = getString(R.string.version_intro);
        }
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        if (type == 2) {
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(false);
        } else {
            alertDialog.setCanceledOnTouchOutside(false);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        TextView confirm = (TextView) view.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_button);
        TextView message_title = (TextView) view.findViewById(R.id.message_title);
        TextView message_content = (TextView) view.findViewById(R.id.message_content);
        message_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        message_title.setTypeface(Typeface.DEFAULT_BOLD);
        message_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView bottom = (TextView) view.findViewById(R.id.bottom_item);
        confirm.setText(getString(R.string.update_with_out_line));
        cancel.setText(getString(R.string.now_no_download));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_title.setText(getString(R.string.app_name) + " " + updateVersionData.getVersion());
        if (!TextUtils.isEmpty(introUrl)) {
            bottom.setText(introUrl);
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        String language = getString(R.string.Applanguage);
        String intro = "";
        LanguageBackDto introBean;
        if (useLt) {
            introBean = updateVersionData.getLtintros();
        } else {
            introBean = updateVersionData.getIntros();
        }
        if ("en".equals(language)) {
            intro = introBean.getEN();
        }
        if ("MM".equals(language)) {
            intro = introBean.getMM();
        }
        if ("TW".equals(language)) {
            intro = introBean.getTW();
        }
        if (TextUtils.isEmpty(intro)) {
            if (useLt) {
                intro = updateVersionData.getLtintro();
            } else intro = updateVersionData.getIntro();
        }
        message_content.setText(intro);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                installApk(file);
                alertDialog.dismiss();
            }
        });
        int finalType = type;
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalType == 2) {//用户强制更新
                    AppManager.getAppManager().AppExit(activity);
                }
                alertDialog.dismiss();
            }
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicWebActivity.start(MainActivity.this, updateVersionData.getIntroUrl(), false);
            }
        });
        alertDialog.setView(view);
    }

    private String TAG;

}
