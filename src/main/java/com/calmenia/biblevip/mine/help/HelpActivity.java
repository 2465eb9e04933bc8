package com.calmenia.biblevip.mine.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.feedback.MyFeedbackActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.video.activity.VideoBaseActivity;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.help.HelpVideoInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HelpActivity extends VideoBaseActivity implements View.OnClickListener {
    private static String unReadExtra = "extraUnRead";
    private Context context;
    private RecyclerView help_middle_rv;
    private HelpVideoAdapter adapter;
    private List<HelpVideoInfoDto> list;
    private HelpVideoInfoDto topData;
    private ImageView notice_show;
    private int unRead = 0;

    public static void startNo(Context context, int unRead) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(unReadExtra, unRead);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        unRead = getIntent().getIntExtra(unReadExtra, 0);
        setContentView(R.layout.activity_help);

        new FirebaseUtils(context).doLogEvent("page_me_help");

        setData();
        notice_show = findViewById(R.id.notice_show);
        if (unRead > 0) {
            notice_show.setVisibility(View.VISIBLE);
        } else {
            notice_show.setVisibility(View.GONE);
        }
        ImageView help_top_iv = findViewById(R.id.help_top_iv);
        help_top_iv.setImageResource(UIUtils.getMipId(context, topData.icon));
        TextView help_middle_title_tv = findViewById(R.id.help_middle_title_tv);
        help_middle_title_tv.setText(topData.title);
        TextView help_top_tv = findViewById(R.id.help_top_tv);
        help_top_tv.setText(topData.time);

        help_middle_rv = findViewById(R.id.help_middle_rv);
        adapter = new HelpVideoAdapter(this, list, new HelpVideoAdapter.OnItemListener() {
            @Override
            public void onItemClick(int position, HelpVideoInfoDto data) {
                HelpVideoPlayActivity.start(context, data.url, data.title, data.html);
                FirebaseUtils firebaseUtils = new FirebaseUtils(context);
                Bundle bundle = firebaseUtils.getBundle();
                bundle.putString("title", data.title);
                firebaseUtils.doLogEvent("event_me_help_video");
            }
        });
        help_middle_rv.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        help_middle_rv.setLayoutManager(linearLayoutManager);

        findViewById(R.id.help_feedback_ll).setOnClickListener(this);
        findViewById(R.id.video_detail_navi_right_ll).setOnClickListener(this);
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.help_service_ll).setOnClickListener(this);
        findViewById(R.id.help_top_rl).setOnClickListener(this);
        findViewById(R.id.help_middle_title).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_middle_title:
            case R.id.help_top_rl:
                HelpVideoPlayActivity.start(context, topData.url, topData.title, topData.html);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.video_detail_navi_right_ll:
                startActivityResult(MyFeedbackActivity.class, 10118);
                new FirebaseUtils(context).doLogEvent("page_me_help_history");
                break;
            case R.id.help_feedback_ll:
                FeedbackActivity.startNo(this, unRead);
                new FirebaseUtils(context).doLogEvent("page_me_help_new");
                break;
            case R.id.help_service_ll:
                new FirebaseUtils(context).doLogEvent("page_me_help_service");

                Map<String, Object> params = new HashMap<>();
                String icon = "";
                String nickname = "未登录用户";
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    UserDto user = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
                    icon = user.getIcon();
                    nickname = user.getNickName();
                }
                String locale = "";
                switch (PersonPre.getSystemLanguage()) {
                    case 2:
                        locale = "zh-Hant";
                        break;
                    case 3:
                        locale = "en";
                        break;
                    case 4:
                        locale = "my";
                        break;
                    case 1:
                    default:
                        locale = "zh-Hans";
                        break;
                }
                params.put("cuid", TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID());
                params.put("os", Build.MODEL + "/" + Build.VERSION.SDK_INT + "/" + getPackageInfo().versionName);
                params.put("icon", icon);
                params.put("nickname", nickname);
                params.put("isNightMode", PersonPre.getDark() ? 1 : 0);
                params.put("app", 0);
                params.put("title", getString(R.string.customer_service));
                params.put("locale", locale);
                params.put("host", BaseApi.CUSTOMER_HOST);
                FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder().pageName("chat").requestCode(1111).arguments(params).build();
                FlutterBoost.instance().open(options);
                break;
        }
    }

    public void startActivityResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    private void setData() {
        String nowIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        String zhIso = "zn_ch";
        String sopIso = "sop_chinese";
        if (nowIso.equals("EN") ||
                nowIso.equals("MM")) {
            zhIso = "zn_en";
            sopIso = "sop_english";
        }
        String version = "4.0";

        topData = new HelpVideoInfoDto("1", getString(R.string.help_feedback_content1),
                sopIso, "12:39", "2022-07-01", version,
                AppConstants.getCdnHOST()+"/help/video/"+version+"/m3u8/" + nowIso + "/video.m3u8",
                AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + ".html"
        );
        list = new ArrayList<>();
        list.addAll(Arrays.asList(
                new HelpVideoInfoDto("2", getString(R.string.help_feedback_content2),
                        zhIso, "02:28", "2022-07-01", version,
                        AppConstants.getCdnHOST() + "/help/video/"+version+"/" + nowIso + "/m3u8/reading_font_setting/video.m3u8",
                        AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + "/reading_font_setting.html"
                ),

                new HelpVideoInfoDto("3", getString(R.string.help_feedback_content3),
                        zhIso, "05:19", "2022-07-01", version,
                        AppConstants.getCdnHOST() + "/help/video/"+version+"/" + nowIso + "/m3u8/usr_skills_in_reading/video.m3u8",
                        AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + "/usr_skills_in_reading.html"
                ),

                new HelpVideoInfoDto("4", getString(R.string.help_feedback_content4),
                        zhIso, "01:41", "2022-07-01", version,
                        AppConstants.getCdnHOST() + "/help/video/"+version+"/" + nowIso + "/m3u8/resource_management/video.m3u8",
                        AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + "/resource_management.html"
                ),
                new HelpVideoInfoDto("5", getString(R.string.help_feedback_content5),
                        zhIso, "02:43", "2022-07-01", version,
                        AppConstants.getCdnHOST() + "/help/video/"+version+"/" + nowIso + "/m3u8/audio_usage_help/video.m3u8",
                        AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + "/audio_usage_help.html"
                ),

                new HelpVideoInfoDto("6", getString(R.string.help_feedback_content6),
                        zhIso, "01:38", "2022-07-01", version,
                        AppConstants.getCdnHOST() + "/help/video/"+version+"/" + nowIso + "/m3u8/video_usage_help/video.m3u8",
                        AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + "/video_usage_help.html"
                ),
                new HelpVideoInfoDto("7", getString(R.string.help_feedback_content7),
                        zhIso, "05:36", "2022-07-01", version,
                        AppConstants.getCdnHOST() + "/help/video/"+version+"/" + nowIso + "/m3u8/plan_and_groups/video.m3u8",
                        AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + "/plan_and_groups.html"
                ),
                new HelpVideoInfoDto("8", getString(R.string.help_feedback_content8),
                        zhIso, "03:22", "2022-07-01", version,
                        AppConstants.getCdnHOST() + "/help/video/"+version+"/" + nowIso + "/m3u8/notes_usage_help/video.m3u8",
                        AppConstants.appBaseHost + "/biblehelp/"+version+"/" + nowIso + "/notes_usage_help.html"
                )
        ));
    }

    private void getUnReadFeed() {
        UserHttpHelper.getInstace(this).feedUnRead(TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(), 0,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        unRead = commonResponse.getData();
                        if (unRead > 0) {
                            notice_show.setVisibility(View.VISIBLE);
                        } else {
                            notice_show.setVisibility(View.GONE);
                        }
                        EventBus.getDefault().post(new MessageEvent("feed_in_read", String.valueOf(unRead)));
                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse commonResponse) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10118) {
            getUnReadFeed();
        }

        if (requestCode == 1611 && resultCode == 2021) {
            finish();
        }
    }

}
