package com.calmenia.biblevip;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.view.HomeBannerHolderView;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.biblevip.view.PushDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.resp.BibleShareQrResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.DailyWordResponse;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity {
   private Gson gson;


    ProgressDialog pdownLoad;
    AlertDialog alertDialog;
    private HomeFragment homeFragment;
    private MineFragment mineFragment;
    private MainActivity activity;
    AlertDialog alertUpdateDialog;
    private FrameLayout payView;
    private FrameLayout posterView;
    private ImageView payImg;
    private ImageView paySelected;
    private PayDto payDto;
    ImageView img_poster, img_poster_close;
    @ViewInject(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @ViewInject(R.id.layout_pay)
    ScrollView layout_pay;
    @ViewInject(R.id.layout_poster)
    ScrollView layout_poster;
    private boolean isShowUpdate;
    private boolean isOnBack = true;


    private Handler mHandler = new Handler();


    private void loadByWifi(AppVersionDto appVersionDto) {
        if (ZBCache.isIsInDown()) {
            return;
        }
        isShowUpdate = false;
        mineFragment.upUpdataUi();
        ZBCache.setIsInDown(true);
        RequestParams params = new RequestParams(appVersionDto.getDownUrl());
        params.setSaveFilePath(MyApp.getRootPath() + "/bibleVipUpdate" + appVersionDto.getVersion() + ".apk");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                if (pdownLoad != null && pdownLoad.isShowing()) {
                    pdownLoad.dismiss();
                }
                if (alertUpdateDialog.isShowing()) {
                    alertUpdateDialog.dismiss();
                }

                showInstallDialog(result);
                alertDialog.show();

                ZBCache.setIsInDown(false);

                isShowUpdate = true;
                mineFragment.upUpdataUi();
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
            public void onLoading(long total, long current,
                                  boolean isDownloading) {
                if (pdownLoad != null && pdownLoad.isShowing()) {
                    pdownLoad.setProgress((int) (current * 100 / total));
                }
            }
        });
    }


    public void installApk(File apkFile) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        if (Build.VERSION.SDK_INT >= 24) {
            //判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(this, "com.calmenia.biblevip.provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivityForResult(intent, 10086);

        AppManager.getAppManager().AppExit(activity);
        finish();
    }

    private void showPayPop() {
        try {
        payView = findViewById(R.id.ll_pay);
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        payImg = payView.findViewById(R.id.pay_img);
        payView.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payView.setVisibility(View.GONE);
                layout_pay.setVisibility(View.GONE);
                PersonPre.savePayCloseDate(System.currentTimeMillis());
                if ("YES".equals(paySelected.getTag())) {
                    PersonPre.savePayDismissDay(Tools.getNoeEpochDay());

                } else {
                    PersonPre.savePayDismissDay(-1);
                }
            }
        });
        paySelected = payView.findViewById(R.id.pay_selected);
        payView.findViewById(R.id.layout_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("YES".equals(paySelected.getTag())) {
                    paySelected.setTag("NO");
                    paySelected.setImageResource(R.mipmap.correct_selected_no);
                } else {
                    String msg = getString(R.string.close_play);
                    DialogHelper.showEasyDialog(activity, msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            paySelected.setImageResource(R.mipmap.correct_selected_yes);
                            paySelected.setTag("YES");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            paySelected.setTag("NO");
                            paySelected.setImageResource(R.mipmap.correct_selected_no);
                        }
                    });
                }
            }
        });
        payImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDto != null) {
                    PayActivity.start(MainActivity.this, payDto);
                }
            }
        });

        } catch (Throwable tx) {
            Log.e(TAG, "showPayPop: " , tx);
        }
    }

    private void showPoster() {
        try {

        posterView = findViewById(R.id.ll_poster);
        img_poster = posterView.findViewById(R.id.img_poster);
        img_poster_close = posterView.findViewById(R.id.img_poster_close);

        img_poster_close.setOnClickListener(view -> {
            layout_poster.setVisibility(View.GONE);
        });
        } catch (Throwable tx) {
            Log.e(TAG, "showPoster: " , tx);
        }
    }

    public boolean isNeedPay() {
        if (payDto == null) {
            return false;
        }
        boolean isShow = payDto.getShows() == 1;

        boolean isGT = payDto.getOsgt() < getPackageInfo().versionCode;
        boolean isLT = payDto.getOslt() > getPackageInfo().versionCode;
        boolean isLevel = getLevel() >= payDto.getLevel();
        if (isShow && isGT && isLT && isLevel) {
            return true;
        }
        return false;
    }


    private void getPayInfo() {
        Log.e("testhttp", "getPayInfo()");
        new HttpConnect(this, false)
                .doCall(new UserRequestHelper().getDentrance("znsj_android", NumSetUtils.ticket()), new HttpCallBase() {

                    @Override
                    public void onFailure(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("testhttp", "getPayInfo:onFailure：" + message);

                                checkNotificationEnabled();

                                if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) {
                                    getDailyData();
                                } else {
                                    if (!PersonPre.getHomeFirst() && isOnBack) {
                                        homeFragment.showDaily();
                                    }
                                }


                            }
                        });
                    }


                    @Override
                    public void onHttpBackData(final String statusCode, final String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("testhttp", "getPayInfo:onResultSuccess");
                                String shows = "";
                                try {
                                    shows = JSONObject.parseObject(data).getString("shows");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!"1".equals(shows)) {

                                    checkNotificationEnabled();
                                    if (!PersonPre.getHomeFirst() && isOnBack) {

                                        homeFragment.showDaily();
                                    }

                                    return;
                                }
                                final PayDto model = Tools.jsonToBean(data, PayDto.class);
                                PersonPre.savePayData(gson.toJson(model));
                                payDto = model;
                                mineFragment.upUi();
                                boolean needPay = isNeedPay();
                                boolean isStype = payDto.getStype() != 2;

                                boolean isTime = DateStampUtils.isDiffDay(PersonPre.getPayCloseDate(), System.currentTimeMillis());
                                long payDismissDay = Math.abs(PersonPre.getPayDismissDay());
                                boolean isDay = (Tools.getNoeEpochDay() - payDismissDay) > 7;
                                Log.e("test", "isNeedPay:" + needPay + ",isStype:" + isStype + ",isTime:" + isTime + ",isDay:" + isDay);
                                if (needPay && isStype && isTime && isDay) {
                                    GlideHelper.showFunctionItemImg(model.getImg(), payImg);
                                    payView.setVisibility(View.VISIBLE);
                                    layout_pay.setVisibility(View.VISIBLE);
                                } else {
                                    if (DateStampUtils.absDayTime() != PersonPre.getDailyDate()) {
                                        getDailyData();
                                    } else {
                                        if (!PersonPre.getHomeFirst() && isOnBack) {
                                            homeFragment.showDaily();
                                        }
                                    }
                                    checkNotificationEnabled();
                                }

                            }
                        });
                    }

                });
    }

    private void checkNotificationEnabled() {

        boolean enabled = true;

        try {
            enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!enabled) {
            if (PersonPre.getOpen90Day()) {
                long time = Tools.getNoeEpochDay();
                long spTime = time - PersonPre.getNotiticationShowTime();

                if (!enabled && spTime >= 90) {
                    PersonPre.saveNotiticationShowTime(time);
                } else {
                    return;
                }

            } else {
                long time = Tools.getNoeEpochDay();
                long spTime = time - PersonPre.getNotiticationShowTime();

                if (!enabled && spTime >= 7) {
                    PersonPre.saveNotiticationShowTime(time);
                } else {
                    return;
                }

            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 123214);
            }else{
                PushDialog pushDialog = new PushDialog(activity);
                pushDialog.show();
            }

        }


    }

    private String TAG;
    private List<DailyWordItemDto> itemDtos;
    private ConvenientBanner<DailyWordItemDto> shareBanner;
    private MaxPopupWindows popupWindows;

    private void getQrUrl() {
        try {
        UserHttpHelper.getInstace(this).getShareUrl(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object p1, CommonStringResponse commonStringResponse) {
                Log.e(TAG, "onResultSuccess:  " + commonStringResponse.getData());
                if (TextUtils.isEmpty(commonStringResponse.getData())) {
                    return;
                }
                if (commonStringResponse.getData().equals(PersonPre.getShareQrcode())) {
                    return;
                }
                PersonPre.saveShareQrCode(commonStringResponse.getData());
            }

            @Override
            public void onResultFail(Object p1, CommonStringResponse commonStringResponse) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
        } catch (Throwable tx) {
            Log.e(TAG, "getShareUrl: " , tx);
        }

        try {
        UserHttpHelper.getInstace(this).getShareQrUrl(new BaseHttpCallBack<BibleShareQrResponse>(BibleShareQrResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object p1, BibleShareQrResponse commonStringResponse) {
                if (commonStringResponse.getData() != null) {
                    PersonPre.saveWxShareQrCode(commonStringResponse.getData().getWx());
                    PersonPre.saveCommQrCode(commonStringResponse.getData().getComm());
                }
            }

            @Override
            public void onResultFail(Object p1, BibleShareQrResponse commonStringResponse) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
        } catch (Throwable tx) {
            Log.e(TAG, "getShareQrUrl: " , tx);
        }
    }

    public void getDailyData() {

        UserHttpHelper.getInstace(this).getDailyWord(-1, new BaseHttpCallBack<DailyWordResponse>(DailyWordResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, DailyWordResponse dailyWordResponse) {
                if (dailyWordResponse.getData() != null && dailyWordResponse.getData().getItem() != null && !dailyWordResponse.getData().getItem().isEmpty()) {
                    PersonPre.saveDailyDate(DateStampUtils.absDayTime());

                    itemDtos.clear();
                    for (int i = 0; i < dailyWordResponse.getData().getItem().size(); i++) {
                        if (dailyWordResponse.getData().getItem().get(i).getShow() != 3) {
                            itemDtos.add(dailyWordResponse.getData().getItem().get(i));
                        }
                    }

                    Collections.sort(itemDtos);
                    PersonPre.saveDailyData(gson.toJson(itemDtos));
                    if(itemDtos.isEmpty()) {
                        itemDtos.add(new DailyWordItemDto());
                    }
                    shareBanner.setPages(new CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return new HomeBannerHolderView();
                        }
                    }, itemDtos).setPointViewVisible(true);

                    if (!itemDtos.isEmpty()) {

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initPop();
                                popupWindows.showAtLocation(fragmentContainer, Gravity.CENTER, 0, 0);
                            }
                        }, 500);
                    }

                }

                if (itemDtos == null || itemDtos.isEmpty()) {
                    homeFragment.showDaily();
                }

                if (shareBanner != null) {
                    if (!itemDtos.isEmpty() && itemDtos.size() != 1) {
                        shareBanner.setPageIndicator(new int[]{R.drawable.function_select_nor, R.drawable.function_select});
                        shareBanner.setManualPageable(true);
                    } else {
                        shareBanner.setManualPageable(false);
                    }
                }
            }


            @Override
            public void onResultFail(Object tag, DailyWordResponse dailyWordResponse) {
                homeFragment.showDaily();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                homeFragment.showDaily();
            }
        });
    }

    private void checkUrl() {
        try {
        if (Tools.isNetworkAvailable(this)) {

            UserHttpHelper.getInstace(this).checkUrl(DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/a/" + (PersonPre.isReadEasyMode() ? "j" : "b"), Build.MODEL, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse dailyWordResponse) {
                    Logger.d("test", "有网络");
                    PersonPre.saveNoHttpDay(-1);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Logger.d("test", "没网络");
                    long time = Tools.getNoeEpochDay();
                    long spTime = PersonPre.getNoHttpDay();
                    if (spTime == -1) {
                        PersonPre.saveNoHttpDay(time);
                    } else {
                        if ((time - spTime) > 6) {
                            doGetCHangUrl();
                        }
                    }
                }
            });
        }

        } catch (Throwable tx) {
            Log.e(TAG, "checkUrl: " , tx);
        }
    }

    private void doGetCHangUrl() {
        UserHttpHelper.getInstace(this).getOtherHost2(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, SpareHostResponse resp) {
                if (resp.getData().getType() == 0) {
                    URLPre.saveFailedTime(-1);
                    URLPre.saveFailDateTime(-1);
                    URLPre.saveOtherHost(resp.getData().getAndurl());
                    URLPre.saveSpareHost(resp.getData().getAndurl());
                } else {
                    DialogHelper.showConfirmDialog(MainActivity.this, resp.getData().getIntro(), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(resp.getData().getAndurl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                doGetCHangUrl2();
            }
        });
    }

    private void doGetCHangUrl2() {
        UserHttpHelper.getInstace(this).getOtherHost3(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, SpareHostResponse resp) {
                if (resp.getData().getType() == 0) {
                    URLPre.saveFailedTime(-1);
                    URLPre.saveFailDateTime(-1);
                    URLPre.saveOtherHost(resp.getData().getAndurl());
                    URLPre.saveSpareHost(resp.getData().getAndurl());
                } else {
                    DialogHelper.showConfirmDialog(MainActivity.this, resp.getData().getIntro(), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(resp.getData().getAndurl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }


}
