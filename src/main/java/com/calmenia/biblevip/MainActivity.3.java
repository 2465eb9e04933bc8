package com.calmenia.biblevip;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.HostResetEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpCallBase;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryView;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.ExchangeVersionDto;
import com.calmenia.httplib.dto.FindfontsDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.dto.MarkNameDto;
import com.calmenia.httplib.dto.VideoTopDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MarkNameResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseTranslateActivity {

    private MainActivity activity;//通用activity
    private String TAG;
    @ViewInject(R.id.layout_fragment)
    DictionaryView layout_fragment;
    @ViewInject(R.id.tab_exchange)
    LinearLayout tabExchange;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    public boolean isDragLayoutClick;
    @ViewInject(R.id.content)
    RecyclerView content;
    BibleLinkAdapter drag_adapter;
    private Gson gson;

    String underlineBody;
    public void onLinWordsClick(UnderlineEntity underlineEntity) {
        layout_fragment.removeAll();
        dragLayout.setShow(true);

        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine()))
                    SearchEngineActivity.start(activity);//搜索引擎设置
                else
                    ResourceManageActivity.start(activity, false, 2);//字典设置

                dragLayout.setVisibility(View.GONE);
                layout_fragment.removeAll();
            }
        });

        File dictionaryDb = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {//如果没有字典,选词就弹框提示
            DialogHelper.showEasyDialog(activity, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.start(activity, false, 2);//字典设置
                }
            });
            return;
        }

        if (!dictionaryDb.exists()) {//如果字典还没有下下
            DialogHelper.showEasyDialog(activity, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");//清除使用状态
                    ResourceManageActivity.start(activity, false, 2);//字典设置
                }
            });
            return;
        }

        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        layout_fragment.setVisibility(View.VISIBLE);
        tv_drag_show_all.setVisibility(View.VISIBLE);
        underlineBody = underlineEntity.getBody();
        initBarText();
    }

    private void initBarText() {

        tv_drag_show_all.setText(PersonPre.getSearchEngine());
        tv_drag_show_all.setVisibility(View.VISIBLE);
        String nameMin = "";
        try {
            nameMin = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_drag_title.setText(nameMin);
        layout_fragment.setSerMessage(underlineBody);
    }

    public void doLickClick(BibleLinkEntity data) {
        dragLayout.setShow(true);

        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                int style = 1;
                switch (homeCatalogStyle) {
                    case 0:
                        ZBCache.setShowFulu(false);
                        //经典目录
                        style = 2;
                        HomeCatalogClassicActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        //单手目录
                        style = 3;
                        HomeCatalogSingleHandActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        //传统目录
                        style = 1;
                        HomeCatalogTraditionalActivity.start(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    default:
                        break;
                }
                //目录风格埋点
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.getBundle().putString("from","3");
                firebaseUtils.getBundle().putString("style",""+style);
                firebaseUtils.doLogEvent("page_catalog");
            }
        });

        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(activity, PersonPre.getReadingBibleId(), data.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                onLinWordsClick(underlineEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity data, String bibleId) {
            }

            @Override
            public void onBodyLongClick(BibleReadEntity data, String bibleId) {
            }

            @Override
            public void onLinkClick(BibleLinkEntity data) {

                doLickClick(data);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(activity));

        String msg = data.getMsg().replace("{{}}", "");
        if (msg.length() > 19)
            tv_drag_title.setText(msg.substring(0, 19) + "...");
        else
            tv_drag_title.setText(msg);
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
        if (drag_adapter.getItemCount() == 0)
            doCloseDragLayout();
    }

    private void getVideoTopsDate() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getVideoTops(PersonPre.getViedoTopVersion()), new HttpCallBackBean<VideoTopDto>(VideoTopDto.class) {
                @Override
                public void onResponse(String url, VideoTopDto data) {
                    if (data.getVersion() > PersonPre.getViedoTopVersion()) {
                        PersonPre.saveVideoTopVersion((int) data.getVersion());
                        PersonPre.saveVideoTopData(gson.toJson(data.getItem()));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getVideoTopsDate: ", e);
        }
    }

    /**
     * 获取捐赠信息
     */
    private void initDonate() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getDonate(), new HttpCallBase() {
                @Override
                public void onHttpBackData(String url, String data) {
                    Log.d(TAG, "getDonate: " + data);
                    if (!TextUtils.isEmpty(data)) {
                        BaseApi.donateHost = data;
                        Log.d(TAG, "getDonate: 2" + BaseApi.getPayAgreement());
                        Log.d(TAG, "getDonate: 3" + BaseApi.getDonateHost());
                        getPayInfo();//捐赠信息
                    }
                }


                @Override
                public void onFailure(String strMsg) {
                    getPayInfo();//捐赠信息
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getDonate: ", e);
            getPayInfo();//捐赠信息
        }
    }



    private void initV2Data() {
        HttpConnect httpConnect = new HttpConnect(this, false);
        UserRequestHelper userRequestHelper = new UserRequestHelper();

        //获取所有圣经版本
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            if (bibleTranslateDataTools.getAllData().isEmpty()) {
                PersonPre.saveAllBibleV2Version(-1);
            }
            httpConnect.doCall(userRequestHelper.getfindV2Bible(PersonPre.getAllBibleV2Version()), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
                @Override
                public void onResponse(String url, BibleBookV2Dto data) {
                    if (data.getVersion() > PersonPre.getAllBibleV2Version()) {
                        List<BibleV2ItemDto> item = data.getItem();
                        PersonPre.saveAllBibleV2List(gson.toJson(item));
                        PersonPre.saveAllBibleV2Version(data.getVersion());
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getfindV2Bible: ", e);
        }
        //获取字体地址信息
        try {
            httpConnect.doCall(userRequestHelper.getFindfonts(PersonPre.getFindfontsVersion()), new HttpCallBackBean<FindfontsDto>(FindfontsDto.class) {
                @Override
                public void onResponse(String url, FindfontsDto data) {
                    if (data.getVersion() > PersonPre.getFindfontsVersion()) {
                        List<FindfontsItemDto> item = data.getItem();
                        PersonPre.saveFindfontsVersion(data.getVersion());
                        PersonPre.saveFindfontsList(gson.toJson(item));
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getFindfonts: ", e);
        }

        //获取未读数量
        try {
            String userId = TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID();
            UserHttpHelper.getInstace(this).feedUnRead(userId, 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }
                @Override
                public void onResultSuccess(Object o, CommonResponse resp) {
                    int data = resp.getData();
                    EventBus.getDefault().post(new MessageEvent("feed_in_read", String.valueOf(data)));
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object o, CommonResponse resp) {

                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "feedUnRead: ", e);
        }

        //获取字典
        try {
            int dictionaryVersion = PersonPre.getDictionaryVersion();
            UserHttpHelper.getInstace(this).getDictionary(dictionaryVersion, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, BibleBookResponse resp) {
                    if (resp.getData()==null)
                        return;
                    if (resp.getData().getVersion() > PersonPre.getDictionaryVersion()) {
                        PersonPre.saveDictionaryVersion(resp.getData().getVersion());
                        DictionaryListDao.getInstance().deleteAll();
                        DictionaryListDao.getInstance().saveAllData(resp.getData().getItem());
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getDictionary: ", e);
        }
    }

    /**
     * 获取社区版本号和社区版本id
     */
    private void initCommunity() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getCommunityVersion(), new HttpCallBackBean<ExchangeVersionDto>(ExchangeVersionDto.class) {
                @Override
                public void onResponse(String url, ExchangeVersionDto data) {
                    try {
                        if (TextUtils.isEmpty(PersonPre.getExchangeVersionData())) {//第一次加载社区，去asset下读取压缩包
                            PersonPre.saveExchangeVersionData(gson.toJson(data));
                            //把asset下community.7z 压缩包解压
                            Z7ExtractFile.extractAsset(activity, "community.7z", AppConstants.downloadHomeHtml);
                            if (data.getNativeCode() < data.getCode()) {//如果服务器的版本大于asset下的版本也要下载到本地覆盖
                                insideHtml();
                            }
                        } else {//之后使用本地保存的版本数据
                            ExchangeVersionDto cacheData = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
                            int nativeCode = cacheData.getNativeCode();
                            int appVersion = getPackageInfo().versionCode;
                            if (nativeCode < cacheData.getCode()) {
                                if (appVersion >= cacheData.getGte() && appVersion <= cacheData.getLte()) {
                                    PersonPre.saveExchangeVersionData(gson.toJson(data));//设置服务器版本号 ，保持和服务器一致
                                    insideHtml();//下载到本地
                                }
                            }
                        }
                    }catch (Throwable e){
                        Log.e(TAG, "initCommunity->response: ", e);
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    super.onFailure(strMsg);
                    Log.e(TAG, "getCommunityVersion->onFailure: " + strMsg);
                    insideHtml();
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getCommunityVersion: ", e);
            insideHtml();
        }
    }

    private void getHostReset() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getHostReset(), new HttpCallBackBean<HostResetEntity>(HostResetEntity.class) {
                @Override
                public void onResponse(String url, HostResetEntity data) {
                    int version = getPackageInfo().versionCode;
                    //当从服务器获取的主机修改字段为1，并且服务器的版本号大于当前包的版本号时，记录这条主机修改内容
                    if (data != null && data.getReset() == 1 && data.getCode() > version) {
                        try {
                            PersonPre.saveHostResetJson(gson.toJson(data));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getHostReset: ", e);
        }
    }

    private void getWebsite() {
        try {
            HttpConnect httpConnect = new HttpConnect(this, false);
            UserRequestHelper userRequestHelper = new UserRequestHelper();
            httpConnect.doCall(userRequestHelper.getHostWebsite("0"), new HttpCallBase() {
                @Override
                public void onHttpBackData(String url, String data) {
                    if (data != null && !data.isEmpty())
                        AppConstants.appBaseHost = data;
                }

                @Override
                public void onFailure(String strMsg) {
                    Log.e(TAG, "getWebsite() onFailure: " + strMsg);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "getWebsite: ", e);
        }
    }

    private void getBibleAnnotationData() {
        UserHttpHelper.getInstace(this).findBibleComment(-1, new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleAnnotationResponse resp) {
                PersonPre.saveBibleAnnotation(resp.getData().getVersion());
                PersonPre.saveAllBibleAnnotationList(gson.toJson(resp.getData().getItem()));
            }
        });
    }

    private void initMobPush() {
        //mob推送
        try {
            MobSDK.submitPolicyGrantResult(true);
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String s) {
                    Log.i(TAG, "RegistrationId: " + s);//for test
                }
            });
            MobPush.setClickNotificationToLaunchMainActivity(false);

            //给设备设置别名（将userid作为别名）
            MobPush.setAlias(TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid() : PersonPre.getUserID());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("test", "mob奔溃：" + ex.toString());//for test
        }
        //处理消息推送的反馈事件
        dealPushResponse();
    }

    public void hideExchange() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            tabExchange.setVisibility(View.GONE);
        }
    }

    /**
     * 获取社区html包
     */
    private void insideHtml() {

        if (!TextUtils.isEmpty(PersonPre.getExchangeVersionData())) {
            ExchangeVersionDto data = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
            RequestParams requestParams = new RequestParams(data.getZ7());
            requestParams.setHeader("Referer", "http://appvendor.example");
            requestParams.setSaveFilePath(AppConstants.downloadHome + "/Exchange.7z");
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    Tools.deleteAllFiles(new File(AppConstants.downloadHomeHtml));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {//延迟2秒解压
                            Z7ExtractFile.extractFile(activity, result.getPath(), AppConstants.downloadHomeHtml);
                        }
                    }, 2000);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {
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
                }
            });
        } else {
            checkAndGenCommunity();
        }
    }

    private void checkAndGenCommunity() {
        try {
            String communityPath = AppConstants.downloadHomeHtml + "/community/index.html";
            File checkFile = new File(communityPath + ".22");
            if (!checkFile.exists()) {
                File communityFolder = new File(AppConstants.downloadHomeHtml + "/community/");
                FileUtil.deleteFolder(communityFolder);
                //把asset下community.7z 压缩包解压
                Z7ExtractFile.extractAsset(activity, "community.7z", AppConstants.downloadHomeHtml);
            }
        }catch (Throwable e){
            Log.e(TAG, "checkAndGenCommunity: ", e);
        }
    }

    /**
     * 获取备注表
     */
    private void getAllMarkName() {
        try {
            if (TextUtils.isEmpty(PersonPre.getUserID())) {//没登陆不查备注表
                return;
            }
            UserHttpHelper.getInstace(this).getAllFollowMark(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MarkNameResponse>(MarkNameResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, MarkNameResponse resp) {

                    MyApp.getEs().execute(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> markMap = new HashMap<>();
                            for (MarkNameDto dto : resp.getData()) {
                                markMap.put(dto.getUserId(), dto.getMarkName());
                            }
                            PersonalPre.saveMarkNameList(gson.toJson(markMap));
                        }
                    });

                }
            });
        }catch (Throwable e){
            Log.e(TAG, "getAllMarkName: ", e);
        }
    }

}
