/*
 * Routes a tapped MobPush notification to the matching screen of the app, then closes itself.
 * onCreate and onNewIntent both run initData, which pulls the push payload out of the current
 * intent as a JSON array and hands each entry that has a "path" to jumpToPage. jumpToPage starts
 * MainActivity and then switches on the entry's "path" and "id". Some branches open a page at once
 * from values cached in PersonPre; others send an HTTP request whose callback opens the page
 * later. Because finish() runs at the end of jumpToPage, those callbacks start their pages after
 * this activity has begun finishing, so they use the activity field as their context.
 */
package com.calmenia.biblevip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushUtils;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.mine.feedback.MyFeedbackActivity;
import com.calmenia.biblevip.mine.identification.IdentificationActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.mine.resource.AnnotationDetailActivity;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.read.VoiceDetailIntroActivity;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.activity.VideoDetailActivity;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.resp.PayResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * MobPush点击通知启动的Activity
 */
public class MobPushActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous HTTP callbacks can pass it as the context for starting
     * pages and for UserHttpHelper.getInstace.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mob_push);
        activity = this;
        // With the SDK's own launch turned off, the main page comes up only because jumpToPage
        // calls MainActivity.start itself.
        MobPush.setClickNotificationToLaunchMainActivity(false);//点击通知时不默认启动主页面
        // findView has to run before initData, since routing may finish the activity right away.
        findView();
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that initData, which reads getIntent(), sees the new
        // notification's payload rather than the one that first created this activity.
        setIntent(intent);
        initData();
    }

    private TextView tv;
    private TextView tvTitle;

    private void findView() {
        tv = (TextView) findViewById(R.id.tv);
    }

    private void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (intent != null) {
            // The argument 1 is Intent.URI_INTENT_SCHEME, so the whole intent, extras included, is
            // logged as an intent: URI.
            System.out.println("MobPush linkone intent---" + intent.toUri(1));
        }
        String result = "";
        if (uri != null) {
            result += " scheme:" + uri.getScheme() + "\n";
            result += " host:" + uri.getHost() + "\n";
            result += " port:" + uri.getPort() + "\n";
            result += " query:" + uri.getQuery() + "\n";
        }
        // The SDK reads the notification extras into an array of JSON objects, one per payload
        // entry; null means the intent carried no push data.
        JSONArray array = MobPushUtils.parseSchemePluginPushIntent(getIntent());
        // The payload is already held in array, so any later getIntent() call returns an empty
        // intent with nothing to route.
        setIntent(new Intent());//清空已处理的Intent
        // With no entries nothing is routed and MainActivity is not started; the activity just
        // closes.
        if (array == null || array.length() == 0) {
            finish();
            return;
        }
        // Each entry is routed on its own, and each jumpToPage call starts MainActivity and calls
        // finish(). An entry without a "path" key makes org.json's get throw JSONException, which
        // is printed, and the loop moves on to the next entry.
        for (int i = 0; i < array.length(); i++) {
            try {
                String path = (String) array.getJSONObject(i).get("path");
                if (path != null) {
                    jumpToPage(array.getJSONObject(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 统一跳转方法，入参为通知消息的JSON，按其中的 path 与 id 跳转到对应页面
     *
     * @param msg 通知消息JSON
     */
    void jumpToPage(String msg) {
        // MainActivity is started before any destination page, and even for paths that match no
        // case below.
        MainActivity.start(this);
        // fastjson's getString returns null for an absent key, so a payload without "id" leaves id
        // null instead of throwing.
        JSONObject message = JSONObject.parseObject(msg);
        String path = null;
        String id = null;
        try {
            path = message.getString("path");
            id = message.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null path means there is no destination, so the activity closes without reaching the
        // switch.
        if (path == null) {
            finish();
            return;
        }
        // A path that matches no case only leaves MainActivity started before finish() below.
        switch (path) {
            case "update_host":
                // The id field carries the host value that URLPre stores as the other host.
                URLPre.saveOtherHost(id);
                break;
            case "new_version":
                MainActivity.start(this);
                break;
            case "new_audio":
                // id is assigned twice, once in the try block, so it is not effectively final. It
                // is copied into a final local that the anonymous callback can capture, and planId
                // below works the same way.
                String audioId = id;
                UserHttpHelper.getInstace(this).getVoiceList(-1, new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // The flag is set before super.onStarted() so the base class already sees
                        // it when its own start handling runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, VoiceListResponse resp) {
                        if (resp.getData() != null) {
                            // The full voice list is fetched and then scanned on the client for
                            // the pushed id.
                            toAudio(resp.getData().getItem(), audioId);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultFail(Object result, VoiceListResponse resp) {
                    }
                });
                break;
            case "new_video":
                org.xutils.http.RequestParams seriesParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getVideoSeries);
                seriesParams.addParameter("target", "0");
                // id must be a decimal number: a null or non-numeric id makes Long.parseLong throw
                // before the request is sent.
                seriesParams.addParameter("id", Long.parseLong(id));
                UserHttpHelper.getInstace(this).get(seriesParams, new BaseHttpCallBack(this) {
                    @Override
                    public void onResultSuccess(final String responseJson) {
                        super.onResultSuccess(responseJson);
                        // The TypeToken subclass keeps the nested generic type at runtime, so Gson
                        // can build VideoCommonResponse with a List of SeriesDetailDto inside.
                        Type type = new TypeToken<VideoCommonResponse<List<SeriesDetailDto>>>() {
                        }.getType();
                        final VideoCommonResponse<List<SeriesDetailDto>> seriesResponse = new Gson().fromJson(responseJson, type);
                        List<SeriesDetailDto> seriesData = seriesResponse.getData();
                        final List<SeriesDetailDto> seriesList = new ArrayList<>();
                        if (seriesData != null) {
                            seriesList.addAll(seriesData);
                        }
                        // Only the first series in the response is opened. A null or empty data
                        // list opens nothing.
                        if (!seriesList.isEmpty()) {
                            VideoDetailActivity.start(activity, seriesList.get(0));
                        }
                    }

                    @Override
                    public void onResultError(String result) {
                        super.onResultError(result);
                        Log.e("Sam ~~~~~~", "onResultError: "+result);
                    }
                });
                break;
            case "new_bible":
                Type type3 = new TypeToken<List<BibleV2ItemDto>>() {
                }.getType();
                // Translations come from the cached JSON in PersonPre, not from the network; the
                // first item whose id matches is used.
                List<BibleV2ItemDto> allBibleV2List = Tools.getJson2ArrayList(PersonPre.getAllBibleV2ListJson(), type3);
                for (BibleV2ItemDto item : allBibleV2List) {
                    if (id.equals(item.getId())) {
                        // The detail page reads the chosen item from the shared MyApp data map
                        // under this key, so it must be stored before startActivity.
                        MyApp.getDataM().putData("BibleAnnotationDto", item);
                        startActivity(new Intent(this, TranslateDetailActivity.class));
                        break;
                    }
                }
                break;
            case "new_exegesis":
                Type type4 = new TypeToken<List<BibleAnnotationDto>>() {
                }.getType();
                List<BibleAnnotationDto> annotationDtos = Tools.getJson2ArrayList(PersonPre.getllBibleAnnotationList(), type4);
                for (BibleAnnotationDto item : annotationDtos) {
                    if (item.getId().equals(id)) {
                        // The annotation is stored under the same "BibleAnnotationDto" key as the
                        // translation branch uses, and AnnotationDetailActivity reads it from
                        // there.
                        MyApp.getDataM().putData("BibleAnnotationDto", item);
                        startActivity(new Intent(this, AnnotationDetailActivity.class));
                        break;
                    }
                }
                break;
            case "links":
                // The id field is passed as the web page target.
                PublicWebActivity.start(this, id, false);
                break;
            case "home":
                MainActivity.start(this);
                break;
            case "plan":
                // With no id the plan center opens. With an id the user's plans are fetched, but
                // only when a user id is stored; otherwise nothing opens.
                if (TextUtils.isEmpty(id)) {
                    PlanCenterActivity.start(this);
                } else {
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        String planId = id;
                        UserHttpHelper.getInstace(activity).findMyPlan(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getLastGetPlanTime(), new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, activity) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object result, MyPlanResponse resp) {
                                List<MyPlanDto> listData = resp.getData();
                                if (listData == null) {
                                    return;
                                }
                                for (MyPlanDto item : listData) {
                                    // Every plan whose plan id equals the pushed id is opened, not
                                    // only the first one.
                                    if (planId.equals(item.getPlanid())) {
                                        MyPlanUpActivity.start(activity, item);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                            }
                        });
                    }
                }
                break;
            case "tithes":
                // The request sends a fixed channel string along with the value from
                // NumSetUtils.ticket().
                UserHttpHelper.getInstace(this).getDentrance("znsj_android",
                        NumSetUtils.ticket(),
                        new BaseHttpCallBack<PayResponse>(PayResponse.class, this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object result, PayResponse resp) {
                                // The pay page opens only when data is present and getShows()
                                // equals 1. The data is cached as JSON in PersonPre before
                                // PayActivity starts.
                                if (resp.getData() != null && resp.getData().getShows() == 1) {
                                    PersonPre.savePayData(new Gson().toJson(resp.getData()));
                                    PayDto dto = resp.getData();
                                    PayActivity.start(activity, dto);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                            }

                            @Override
                            public void onResultFail(Object result, PayResponse resp) {
                            }
                        });
                break;
            case "daily_bible":
                // The daily verse comes from the JSON cached in PersonPre. A parse failure is
                // caught and printed, and no page opens.
                if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                    try {
                        DailyVerseDto dto = new Gson().fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
                        HomeShareActivity.start(this, false, dto, "3");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "ca_pass":
                // The result for request code 1040 arrives only if this activity is still alive,
                // and finish() follows right after this switch.
                startActivityForResult(new Intent(this, IdentificationActivity.class), 1040);
                break;
            case "study_group":
                // Same pattern as "plan": an empty id opens the group list, while a group id needs
                // a stored user id before the group details are fetched.
                if (TextUtils.isEmpty(id)) {
                    BibleStudyGroupActivity.start(this);
                } else {
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        UserHttpHelper.getInstace(activity).getBibleStudyGroupDes(PersonPre.getUserID(), id, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, activity) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object result, BibleStudyGroupResponse resp) {
                                try {
                                    BibleStudyGroupDto dto = resp.getData();
                                    if (dto == null) {
                                    } else {
                                        // BibleStudyGroupIntroduceActivity reads both the group
                                        // and the flag value 2 from the shared data map.
                                        MyApp.getDataM().putData("BibleStudyGroupDto", dto);
                                        MyApp.getDataM().putData("flag", 2);
                                        Intent intent = new Intent(activity, BibleStudyGroupIntroduceActivity.class);
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                break;
            case "feedback":
                MyFeedbackActivity.start(this);
                break;
            case "notice":
                MessageCenterActivity.start(this, 0);
                break;
        }
        // Reached by every case, including those whose page is opened later by an HTTP callback.
        finish();
    }

    /**
     * Scans the whole list and opens VoiceDetailIntroActivity for every item whose id equals the
     * pushed id; no match opens nothing.
     */
    private void toAudio(List<VoiceListItemDto> dtos, String id) {
        for (VoiceListItemDto item : dtos) {
            if (id.equals(item.getId())) {
                VoiceDetailIntroActivity.start(this, item);
            }
        }
    }

    private void initView() {
    }
}
