package com.calmenia.biblevip;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.mob.pushsdk.MobPushUtils;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.HttpCallBackList;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.IdeaAuditResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {
    private MainActivity activity;
    private int doneQuest;//执行完成的任务数
    private FunctionFragment functionFragment;
    private MineFragment mineFragment;
    @ViewInject(R.id.notice_show)
    ImageView noticeShow;
    private int unReadNum;
    private HighLightDao highLightDao;
    private VoiceReadService.MyBinder readBinder;
    private int chooseTab = 0;
    private Handler handler = new Handler();

    void jumpToPage(String string) {
        JSONObject jsonObject = JSONObject.parseObject(string);
        String path = null, id = null;
        try {
            path = jsonObject.getString("path");
            id = jsonObject.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null) {
            switch (path) {
                case "notice": {
                    MessageCenterActivity.start(this, 0);
                    break;
                }
                case "links": {
                    PublicWebActivity.start(MainActivity.this, id, false);
                    break;
                }
            }
        }

    }

    private long cacheTime;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        initData();
        if (intent.getBooleanExtra("open_in_data", false)) {
            chooseTab = 0;
            selectTab();
        } else if ("com.lzx.starrysky.EXTRY_NOTIFICATION_TO_MAINACTIVITY".equals(intent.getStringExtra("notification_entry"))) {
            toVoice();
        } else if (intent.getStringExtra("notification") != null && "open".equals(intent.getStringExtra("notification"))) {
            if (PersonPre.isReadEasyMode()) {
                if (PersonPre.getReadVoiceMode()) {
                    Intent intent1 = new Intent(this, VerReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);

                } else {
                    Intent intent1 = new Intent(this, HorReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);
                }
            } else {
                if (readBinder != null && readBinder.getVoiceData() != null) {
                    Intent intent1 = new Intent(this, VoiceReadActivity.class);
                    intent1.putExtra("read_activity", "1233");
                    startActivity(intent1);
                }
            }
        } else if (intent.getStringExtra("daily") != null && "open".equals(intent.getStringExtra("daily"))) {
            if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                try {
                    HomeShareActivity.start(MainActivity.this, false, gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class), "3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!TextUtils.isEmpty(intent.getStringExtra("plan_open"))) {
            //3500毫秒内不再多次启动
            if (System.currentTimeMillis() - cacheTime < 3500) {
                return;
            }
            cacheTime = System.currentTimeMillis();
            String id = intent.getStringExtra("plan_open");
            if (id.equals("only")) {
                PlanCenterActivity.start(MainActivity.this);
            } else {
                PlanCenterActivity.start(MainActivity.this, id);
            }
        } else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().startsWith("open_plan")) {
            //3500毫秒内不再多次启动
            if (System.currentTimeMillis() - cacheTime < 3500) {
                return;
            }
            cacheTime = System.currentTimeMillis();
            String id = intent.getAction().replace("open_plan", "");
            if (id.equals("only")) {
                PlanCenterActivity.start(MainActivity.this);
            } else {
                PlanCenterActivity.start(MainActivity.this, id);
            }
        }

    }

    private void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (intent != null) {
            MobPush.setClickNotificationToLaunchMainActivity(false);
        }

        if (uri != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(" scheme:").append(uri.getScheme()).append("\n");
            sb.append(" host:").append(uri.getHost()).append("\n");
            sb.append(" port:").append(uri.getPort()).append("\n");
            sb.append(" query:").append(uri.getQuery()).append("\n");
        }

        JSONArray jsonResult = MobPushUtils.parseSchemePluginPushIntent(getIntent());
        setIntent(new Intent());
        for (int i = 0; i < jsonResult.length(); i++) {
            try {
                String path = (String) jsonResult.getJSONObject(i).get("path");
                if (path != null) {
                    jumpToPage(jsonResult.getJSONObject(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    //主要是监听响应监听
    private void dealPushResponse() {
        String currentProcessName = UIUtils.getProcessName(this);
        if (getPackageName().equals(currentProcessName)) {
            MobPush.addPushReceiver(new MobPushReceiver() {//监听响应
                @Override
                public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {//自定义消息的监听
                    System.out.println("onCustomMessageReceive:" + mobPushCustomMessage.toString());

                }

                @Override
                public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {//通知消息的监听
                    System.out.println("MobPush onNotifyMessageReceive:" + mobPushNotifyMessage.toString());

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "Message Receive:" + mobPushNotifyMessage.toString();
                }

                @Override
                public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {//通知被点击时的监听
                    System.out.println("MobPush onNotifyMessageOpenedReceive:" + mobPushNotifyMessage.toString());

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mobPushNotifyMessage.getExtrasMap().get("pushData");
                    System.out.println("wu==" + mobPushNotifyMessage.getExtrasMap());

                    //自定义业务逻辑处理
                    handler.sendMessage(msg);
                }

                @Override
                public void onTagsCallback(Context context, String[] strings, int i, int i1) {//标签相关操作的回调
                    System.out.println("onTagsCallback:" + i + "  " + i1);
                }

                @Override
                public void onAliasCallback(Context context, String theBack, int i, int i1) {//别名相关操作的回调
                    System.out.println("onAliasCallback:" + theBack + "  " + i + "  " + i1);
                }
            });


            handler = new Handler(new Handler.Callback() { //接收到通知信息，并且通知信息被打开时，消息处理
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        System.out.println("Callback Data:" + msg.obj);
                        jumpToPage(msg.obj.toString());
                    }
                    return false;
                }
            });

        }
    }

    private void toVoice() {
        if (PersonPre.isReadEasyMode()) {
            if (PersonPre.getReadVoiceMode()) {
                Intent intent = new Intent(this, VerReadActivity.class);
                intent.putExtra("read_activity", "1233");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, HorReadActivity.class);
                intent.putExtra("read_activity", "1233");
                startActivity(intent);
            }
        } else {
            if (readBinder == null || readBinder.getVoiceData() == null) {
                return;
            }
            Intent intent = new Intent(this, VoiceReadActivity.class);
            intent.putExtra("read_activity", "1233");
            startActivity(intent);
        }
        enterPendingLeftAnim();
    }

    @Override
    public long getLevel() {
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            return Math.max(PersonPre.getReadTime(),
                    PersonalPre.getReadTime() + PersonalPre.getReadAllTime()) / 10000;
        } else {
            return PersonPre.getReadTime() / 10000;
        }
    }

    private void judgeUnRead() {
        if (doneQuest == 5) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                unReadNum = ExchangeMessageDao.getInstance(this).getAllUnReadNum(PersonPre.getUserID()).getUnRead();
            } else {
                unReadNum = 0;
            }
            doneQuest = 0;
            mineFragment.initUnRead();
            if (unReadNum > 0) {
                noticeShow.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
        if (unReadNum > 0) {
            noticeShow.setVisibility(View.VISIBLE);
        } else {
            noticeShow.setVisibility(View.GONE);
        }
    }


    private void doShowGGDialog(int doCount) {
        if (showGGList == null || showGGList.isEmpty() || doCount >= showGGList.size()) {
            return;
        }
        SystemNoticeItemV2Dto gg = showGGList.get(doCount);
        long time = System.currentTimeMillis();
        long endTime = gg.getEndtime() == null ? 0L : gg.getEndtime();
        if (endTime == 0 || endTime < time) {
            String poster = gg.getPoster();
            if (TextUtils.isEmpty(poster)) {
                DialogHelper.showTitleDialog(activity, gg.getTitle(),
                        gg.getSummary(), getString(R.string.check_detail),
                        getString(R.string.i_know_that), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (gg.getType() == 0) {
                                    GGWebActivity.start(MainActivity.this, gg.getBody(), gg.getTitle());
                                } else if (gg.getType() == 1) {
                                    PublicWebActivity.start(MainActivity.this, gg.getLinks(), false);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(gg.getLinks()));
                                    startActivity(intent);
                                }
                                doShowGGDialog(doCount + 1);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doShowGGDialog(doCount + 1);
                            }
                        }, false);
            } else {
                layout_poster.setVisibility(View.VISIBLE);
                GlideHelper.showImg(activity, poster, img_poster);
            }
        }
    }

    ImageView img_poster;
    @ViewInject(R.id.layout_poster)
    ScrollView layout_poster;
    List<SystemNoticeItemV2Dto> showGGList;

    private boolean showGGType(SystemNoticeItemV2Dto item) {
        switch (item.getPopup()) {
            case 1:
                return PersonPre.isHomeShowPopupType(item.getId()).equals("");
            case 2: {
                if (Tools.getNoeEpochDay() > PersonPre.getPopupNpochDay()) {
                    return true;
                }
                break;
            }
            case 3:
                return true;
        }
        return false;
    }

    private boolean showGG(int epochDay, int noticeType, SystemNoticeItemV2Dto item) {
        if (noticeType == 0) {
            return false;
        }
        //等级判断
        long level;
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            level = Math.max(PersonPre.getReadTime(),
                    PersonalPre.getReadTime() + PersonalPre.getReadAllTime()) / 10000;
        } else {
            level = PersonPre.getReadTime() / 10000;
        }
        if (item.getLevel() != 0 && item.getLevel() > level) {
            return false;
        }
        if (item.getOs() > 1) {
            return false;
        }
        if (item.getAosgt() != 0 && epochDay <= item.getAosgt()) {
            return false;
        }
        if (item.getAoslt() != 0 && epochDay >= item.getAoslt()) {
            return false;
        }
        return true;
    }

    private String TAG;

    private void getIdeaNoWord() {
        try {
            /*存储idea的不进行pr的关键字列表*/
            UserHttpHelper.getInstace(this).findAudits(PersonPre.getAuditVersion(),
                    new BaseHttpCallBack<IdeaAuditResponse>(IdeaAuditResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, IdeaAuditResponse response) {
                            if (response.getData() != null && !response.getData().getItem().isEmpty()) {
                                PersonPre.saveAuditVersion(response.getData().getVersion());
                                PersonPre.saveAuditList(new HashSet<>(response.getData().getItem()));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
        } catch (Throwable throwable) {
            Log.e(TAG, "getIdeaNoWord: ", throwable);
        }
    }

    private Gson gson;

    public void getAllMessageDetail() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyApp.isFs()) {
                        initMessage();
                        MyApp.setIsFs(false);
                    }

                }
            }, 1000);

            getCarouselItems();
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                return;
            }
            UserHttpHelper.getInstace(this).checktoken(PersonPre.getUserID(), PersonPre.getUserToken(),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object tag, CommonResponse response) {
                            super.onResultSuccess(tag, response);
                            if (response.getData() == 1) {
                                getFollowIds();
                                getExchange();
                                getCommentNotice();
                                getInviteMessage();
                                getSystemMessage();
                            } else {
                                highLightDao.clearHigh(PersonPre.getUserID());
                                highLightDao.clearLabel(PersonPre.getUserID());
                                highLightDao.clearNote(PersonPre.getUserID());
                                PersonPre.saveUserId("");
                                PersonPre.saveUserToken("");
                                PersonPre.saveUserInfo("");
                                EventBus.getDefault().post(new MessageEvent("log_out"));
                            }
                        }

                        @Override
                        public void onResultFail(Object tag, CommonResponse response) {
                            super.onResultFail(tag, response);
                            if (response.getData() == 1) {
                                getFollowIds();
                                getExchange();
                                getCommentNotice();
                                getInviteMessage();
                                getSystemMessage();
                            } else {
                                highLightDao.clearHigh(PersonPre.getUserID());
                                highLightDao.clearLabel(PersonPre.getUserID());
                                highLightDao.clearNote(PersonPre.getUserID());
                                PersonPre.saveUserId("");
                                PersonPre.saveUserToken("");
                                PersonPre.saveUserInfo("");
                                EventBus.getDefault().post(new MessageEvent("log_out"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.e(TAG, "logoutV2: ");
                        }
                    });
        } catch (Throwable throwable) {
            Log.e(TAG, "getAllMessageDetail: ", throwable);
        }

    }

    private void getCarouselItems() {
        HttpConnect httpConnect = new HttpConnect(this, false);
        httpConnect.doCall(new UserRequestHelper().getCarouselItems(), new HttpCallBackList<CarouselItemsDto>(CarouselItemsDto.class) {
            @Override
            public void onResponse(String tag, List<CarouselItemsDto> data) {
                functionFragment.upCarouseData(data);
            }
        });
    }

    private void getFollowIds() {
        UserHttpHelper.getInstace(this).getFollowList(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonStringArryResponse response) {
                        PersonalPre.saveFollowList(new HashSet<>(response.getData()));
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonStringArryResponse response) {

                    }
                });
    }


    private void getExchange() {
        UserHttpHelper.getInstace(this).findExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, ExchangeMessageResponse response) {
                        long maxIdx = 0;
                        for (ExchangeMessageDto dto : response.getData()) {
                            dto.setType(0);
                            ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(dto);
                            if (dto.getIdx() > maxIdx) {
                                maxIdx = dto.getIdx();
                            }
                        }
                        deleteExchange(maxIdx, response.getData().size() >= 50);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, ExchangeMessageResponse response) {

                    }
                });
    }

    private void deleteExchange(long maxIdx, boolean isGet) {
        if (!isGet) {
            doneQuest = doneQuest + 1;
            judgeUnRead();
        }
        UserHttpHelper.getInstace(this).deleteExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), maxIdx,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        if (isGet) {
                            getExchange();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse response) {

                    }
                });

    }

    private void getCommentNotice() {
        UserHttpHelper.getInstace(this).findCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, ExchangeMessageResponse response) {
                        long maxIdx = 0;
                        for (ExchangeMessageDto dto : response.getData()) {
                            dto.setType(1);
                            ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(dto);
                            if (dto.getIdx() > maxIdx) {
                                maxIdx = dto.getIdx();
                            }
                        }
                        deleteCommentNotice(maxIdx, response.getData().size() >= 50);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object tag, ExchangeMessageResponse response) {

                    }
                });
    }

}
