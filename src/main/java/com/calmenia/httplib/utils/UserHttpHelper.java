/*
 * Builds and sends the app's HTTP requests. Each public method fills an xUtils RequestParams for
 * one endpoint with its form fields, then passes it to the inherited get or post along with the
 * caller's callback, whose type parameter names the response class the caller expects. Almost
 * every URL is BaseApi.getDomain() followed by a path constant from MainApi. Donation and payment
 * calls use BaseApi.getDonateHost() instead, a few calls take a host argument or a fixed address,
 * and the two WeChat login calls go straight to the WeChat OAuth API. One shared instance comes
 * from getInstace and holds the Context, which is used here only to pick the os code for login and
 * registration. Optional arguments follow sentinel rules: a string is left out when
 * TextUtils.isEmpty is true, and most integers are left out at -1, with the few methods that use a
 * different cutoff noted where they occur.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHelper;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CountryCityResponse;
import com.calmenia.httplib.dto.LocationDto;
import com.calmenia.httplib.dto.NewBileStudyGroupParams;
import com.calmenia.httplib.dto.ReciteArrayResponse;
import com.calmenia.httplib.resp.AliPayResponse;
import com.calmenia.httplib.resp.AnswerResponse;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.AudioCarouselResponse;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.BibleShareQrResponse;
import com.calmenia.httplib.resp.BibleStudyGroupAppleIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinCountResponse;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDailyTopicResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDatacountResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyGroupMembersResponse;
import com.calmenia.httplib.resp.BibleStudyGroupRankResponse;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.BibleStudyGroupTodayTopicResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.resp.BileStudyCalendarResponse;
import com.calmenia.httplib.resp.BileStudyFindDailyTopicResponse;
import com.calmenia.httplib.resp.BookResponse;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.DailyVerseResponse;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.resp.DailyWordResponse;
import com.calmenia.httplib.resp.DailyWordTypesResponse;
import com.calmenia.httplib.resp.ExchangeIndexResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.ExchangeVersionResponse;
import com.calmenia.httplib.resp.FeedbackResponse;
import com.calmenia.httplib.resp.FindCarouselResponse;
import com.calmenia.httplib.resp.FindHostsResponse;
import com.calmenia.httplib.resp.FocusResponse;
import com.calmenia.httplib.resp.GalleryResponse;
import com.calmenia.httplib.resp.GalleryTagResponse;
import com.calmenia.httplib.resp.IdeaAuditResponse;
import com.calmenia.httplib.resp.IdeaCommunicateResponse;
import com.calmenia.httplib.resp.IdeaDetailResponse;
import com.calmenia.httplib.resp.IdeaNumResponse;
import com.calmenia.httplib.resp.IdeaReplyResponse;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.resp.IdeaWonderResponse;
import com.calmenia.httplib.resp.IdentifyResponse;
import com.calmenia.httplib.resp.IgnoreResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.resp.MarkNameResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupFindUserjoinResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupResponse;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.resp.MyIdeaResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.resp.OssResponse;
import com.calmenia.httplib.resp.PageAllNumResponse;
import com.calmenia.httplib.resp.PayBackResponse;
import com.calmenia.httplib.resp.PayLinkResponse;
import com.calmenia.httplib.resp.PayResponse;
import com.calmenia.httplib.resp.PayVipResponse;
import com.calmenia.httplib.resp.PlanCollectResponse;
import com.calmenia.httplib.resp.PlanDataResponse;
import com.calmenia.httplib.resp.PlanSortResponse;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.resp.PrayDataResponse;
import com.calmenia.httplib.resp.PrayDiscussResponse;
import com.calmenia.httplib.resp.PrayReplyResponse;
import com.calmenia.httplib.resp.PrayResponse;
import com.calmenia.httplib.resp.QuestionDiscussResponse;
import com.calmenia.httplib.resp.QuestionResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.resp.RecommendResponse;
import com.calmenia.httplib.resp.RecommendedAppsResponse;
import com.calmenia.httplib.resp.ReferenceResponse;
import com.calmenia.httplib.resp.ScheduleSpuareResponse;
import com.calmenia.httplib.resp.SearchHotResponse;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.resp.StudyBookResponse;
import com.calmenia.httplib.resp.StudyNoteResponse;
import com.calmenia.httplib.resp.SystemNoticeResponse;
import com.calmenia.httplib.resp.SystemNoticeV2Response;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.resp.WeChatPayResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * UserHttpHelper
 * 用户的https请求（登录相关）
 */

public class UserHttpHelper extends BaseHelper {
    /**
     * Context kept from the first getInstace call. getOs reads it to tell a pad from a phone, and
     * getContext returns it. A different Context passed to a later getInstace call never replaces
     * it.
     */
    private Context context = null;
    /**
     * The one shared helper. It stays null until the first getInstace call creates it, and after
     * that every caller gets the same object back.
     */
    private static UserHttpHelper INSTANCE;

    /**
     * Private, so instances come only from getInstace. It only stores the Context and sends no
     * request.
     */
    private UserHttpHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared helper and creates it on the first call with that call's Context. On any
     * later call INSTANCE is no longer null, so the Context passed then is ignored. Every call,
     * including the ones that only reuse the instance, also runs ToastUtil.setIsCanShow(true), so
     * getting the helper turns that flag back on each time.
     */
    public static UserHttpHelper getInstace(Context context) {
        if (INSTANCE == null) {
            synchronized (UserHttpHelper.class) {
                INSTANCE = new UserHttpHelper(context);
            }
        }
        ToastUtil.setIsCanShow(true);
        return INSTANCE;
    }

    /**
     * Fetches a list of host strings from a MainApi path under the current domain. It sends no
     * parameters, so the result depends only on BaseApi.getDomain() at the moment of the call.
     */
    public void getCdnHOST(BaseHttpCallBack<CommonStringArryResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getCdnHOST), back);
    }

    /**
     * Same shape as getCdnHOST but reads the MainApi.getCdnhostDynamic path. The two can return
     * different host lists even though both use CommonStringArryResponse.
     */
    public void getCdnHOST2(BaseHttpCallBack<CommonStringArryResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getCdnhostDynamic), back);
    }

    /**
     * The path here is a literal string rather than a MainApi constant, so a change to this
     * endpoint has to be made in this line instead of in MainApi.
     */
    public void getCustomerServiceHost(BaseHttpCallBack<CommonStringResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + "/system/get/host/customer/service"), back);
    }


    /**
     * GET with no parameters. Its single string result comes back through a CommonStringResponse
     * callback.
     */
    public void getShareVideoHOST(BaseHttpCallBack<CommonStringResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getShareVideoHOST), back);
    }

    /**
     * Asks the server to send a verification code to userPhone, over GET, with the phone and a
     * derived ticket as the only fields.
     */
    public void getCode(String userPhone, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCode);
        // The ticket is stringToMD5 applied twice. For a phone of 123, String.format builds the
        // text 123 followed by the fixed suffix, that text is hashed, and the resulting digest is
        // hashed again. The phone and the suffix must both go into the formatted text in this
        // order, because the ticket depends on the exact input string.
        String ticket = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%scn.com.zny.bible", userPhone)));
        params.addParameter("userPhone", userPhone);
        params.addParameter("ticket", ticket);
        get(params, back);
    }

    /**
     * Posts the phone and the code the user typed. The four-argument overload below builds the
     * same request plus one extra field.
     */
    public void checkCode(String userPhone, String code, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkCode);
        params.addParameter("userPhone", userPhone);
        params.addParameter("code", code);
        post(params, back);
    }

    /**
     * Variant of checkCode for the same endpoint that also sends rm as an integer. The extra rm
     * field is the only difference between the two requests.
     */
    public void checkCode(String userPhone, String code, int rm, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkCode);
        params.addParameter("userPhone", userPhone);
        params.addParameter("code", code);
        params.addParameter("rm", rm);
        Log.e("ContentValues", "checkCode: " + params);
        post(params, back);
    }

    /**
     * Downloads the dictionary data. A version of -1 leaves the version key out entirely. Any
     * other value, including 0, is sent unchanged.
     */
    public void getDictionary(int version, BaseHttpCallBack<BibleBookResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findDictionaryV27z);
        if (version != -1)
            params.addParameter("version", version);
        // A connect timeout of 3000 ms replaces the library default, so an unreachable domain
        // fails after about three seconds. findBibleComment uses the same limit.
        params.setConnectTimeout(3000);
        get(params, back);
    }


    /**
     * Unlike the version-based fetches that skip -1, this one always sends version, so passing -1
     * puts the literal -1 in the query.
     */
    public void getScheduleSquare(int version, BaseHttpCallBack<ScheduleSpuareResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findScheduleSquare);
        params.addParameter("version", version);
        get(params, back);
    }

    /**
     * Like getScheduleSquare, version is sent unconditionally, including when it is -1 or 0.
     */
    public void getStudyBook(int version, BaseHttpCallBack<StudyBookResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findStudyBook);
        params.addParameter("version", version);
        get(params, back);
    }

    /**
     * Fetches the daily sentences for this app. The cutoff here is version > 0, so both 0 and -1
     * leave version out. For example, version 5 is sent and version 0 is not. The app id is always
     * added first.
     */
    public void getDailyWord(int version, BaseHttpCallBack<DailyWordResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findDailySentences);
        params.addParameter("app", BaseApi.appId);
        if (version > 0)
            params.addParameter("version", version);
        get(params, back);
    }

    /**
     * version - 版本号，为 -1 时不传
     *
     * @param version
     * @param back
     */
    public void getSystemNotice(int version, BaseHttpCallBack<SystemNoticeResponse> back) {
        // The version key is added only when version is not -1. The app id is always added, so
        // even an unversioned request names BaseApi.appId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findNotice);
        if (version != -1)
            params.addParameter("version", version);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * Builds the same request as getSystemNotice against the V2 path, with the same -1 rule and
     * the same always-present app id, but expects SystemNoticeV2Response.
     */
    public void getSystemNoticeV2(int version, BaseHttpCallBack<SystemNoticeV2Response> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findNoticeV2);
        if (version != -1)
            params.addParameter("version", version);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * 获取应用版本
     *
     * @param back
     */
    public void getAppVersion(BaseHttpCallBack<AppVersionResponse> back) {
        // Sends only the app id, to the current domain. The overload below sends the same query to
        // a host the caller picks.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getVersion);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * Puts the given host in front of MainApi.getVersion instead of BaseApi.getDomain(), so the
     * same version query can reach a server other than the active one. host must be a complete
     * prefix, because nothing is added between it and the path.
     */
    public void getAppVersion(String host, BaseHttpCallBack<AppVersionResponse> back) {
        RequestParams params = getRequestParams(host + MainApi.getVersion);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * Sends a bare GET to host exactly as given, with no path or parameters added, and types the
     * callback as AppVersionResponse. setCancelFast lets xUtils cancel this request quickly, which
     * suits a probe whose answer may no longer be needed.
     */
    public void testHost(String host, BaseHttpCallBack<AppVersionResponse> back) {
        RequestParams params = getRequestParams(host);
        params.setCancelFast(true);
        get(params, back);
    }

    /**
     * 图库-pictures
     *
     * @param back
     */
    public void getPictureLibrary(int version, BaseHttpCallBack<GalleryResponse> back) {
        // A version of -1 leaves the version filter out. Any other value, including 0, is sent
        // unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.pictureLibrary);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    /**
     * 取oss
     *
     * @param back
     */
    public void getAliOss(BaseHttpCallBack<OssResponse> back) {
        // The ticket is a fixed string hashed twice with stringToMD5All and then cut to its first
        // 22 characters by substring(0, 22). No per-call input goes into it, so every call sends
        // the same ticket. The double hash must return at least 22 characters, or substring throws
        // before any request is made.
        String ticket = Md5Utils.stringToMD5All(Md5Utils.stringToMD5All("com.zhuneiyun.bible.aliyunOss.get")).substring(0, 22);
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getAliYunV2);
        params.addParameter("ticket", ticket);
        get(params, back);
    }

    /**
     * 反馈
     *
     * @param type    反馈类型
     * @param content 反馈内容
     * @param userId  用户唯一ID，可空
     * @param images  上传过的图片链接
     * @param os
     * @param contact 联系方式，可空
     * @param back
     */
    public void feedback(int type, String content, String userId, String images, String os, String contact, BaseHttpCallBack<CommonResponse> back) {
        // type, content, images, os and app are always added. userId and contact are added only
        // when non-empty, so feedback can be sent without an account or contact details. images is
        // passed through as one string without an emptiness check.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postFeedback);
        params.addParameter("type", type);
        params.addParameter("content", content);
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);
        params.addParameter("images", images);
        params.addParameter("os", os);
        params.addParameter("app", BaseApi.appId);
        if (!TextUtils.isEmpty(contact))
            params.addParameter("contact", contact);
        Log.e("ContentValues", "feedback: " + params);
        post(params, back);
    }

    /**
     * 反馈已读
     *
     * @param id
     * @param back
     */
    public void feedRead(String userId, long id, BaseHttpCallBack<CommonResponse> back) {
        // Marks the feedback entry with this long id as read for userId. No token or app id is
        // sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postFeedbackRead);
        params.addParameter("userId", userId);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * GET for the unread feedback state. Here the caller supplies app, while the other feedback
     * calls read BaseApi.appId themselves, so the caller must pass the intended app code.
     */
    public void feedUnRead(String userId, int app, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFeedbackUnread);
        params.addParameter("userId", userId);
        params.addParameter("app", app);
        get(params, back);
    }


    /**
     * 反馈回复
     *
     * @param userId
     * @param id
     * @param content
     * @param back
     */
    public void putFeedBack(String userId, long id, String content, BaseHttpCallBack<CommonResponse> back) {
        // Posts a follow-up message to the existing feedback thread id. Unlike findFeedBack, it
        // sends no token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.putFeedback);
        params.addParameter("userId", userId);
        params.addParameter("id", id);
        params.addParameter("content", content);
        post(params, back);
    }

    /**
     * 查询反馈
     *
     * @param userId
     * @param token
     * @param start
     * @param rowSize
     * @param back
     */
    public void findFeedBack(String userId, String token, int start, int rowSize, BaseHttpCallBack<FeedbackResponse> back) {
        // Paged query. start and rowSize are passed through unchanged, so the caller does the
        // paging arithmetic, for example start 0 with rowSize 20 for the first window. token and
        // the app id are also sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findFeedback);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    public void clearFeedback(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        String url = BaseApi.getDomain() + MainApi.clearFeedback;
        RequestParams params = getRequestParams(url);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * Returns one of two fixed os codes, chosen by JudgeUtils.isPad on the stored Context. register,
     * login, fastLogin, loginCode and loginThird all send it, so pads and phones report different
     * codes.
     */
    private String getOs() {
        return JudgeUtils.isPad(context) ? "a200" : "a100";
    }

    /**
     * 用户注册
     *
     * @param type      注册类型
     * @param phone     用户手机号
     * @param phoneArea 用户手机号区号
     * @param phoneCode
     * @param wxid      微信id
     * @param qqid      qqid
     * @param pwd       密码
     * @param nickName  昵称
     * @param icon      头像地址
     * @param sex       性别，为 -1 时不传
     * @param country   国家
     * @param province  省份
     * @param city      城市
     * @param back
     */
    public void register(int type, String phone, String phoneArea, String phoneCode,
                         String wxid, String qqid, String pwd, String nickName, String icon,
                         int sex, String country, String province, String city, BaseHttpCallBack<CommonResponse> back) {
        // type, phone, phoneCode, phoneArea, app and os are always sent. Each remaining string is
        // added only when non-empty, so a phone sign-up can leave out wxid and qqid, and a
        // third-party sign-up can leave out pwd. An empty string therefore never reaches the
        // server for those keys.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.register);
        params.addParameter("type", type);
        params.addParameter("phone", phone);
        params.addParameter("phoneCode", phoneCode);
        params.addParameter("phoneArea", phoneArea);
        params.addParameter("app", BaseApi.appId);
        params.addParameter("os", getOs());
        if (!TextUtils.isEmpty(wxid))
            params.addParameter("wxid", wxid);
        if (!TextUtils.isEmpty(qqid))
            params.addParameter("qqid", qqid);
        if (!TextUtils.isEmpty(pwd))
            params.addParameter("pwd", pwd);
        if (!TextUtils.isEmpty(nickName))
            params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        // -1 is the only value that leaves sex out. 0 and every other number is sent as given.
        if (sex != -1)
            params.addParameter("sex", sex);
        if (!TextUtils.isEmpty(country))
            params.addParameter("country", country);
        if (!TextUtils.isEmpty(province))
            params.addParameter("province", province);
        if (!TextUtils.isEmpty(city))
            params.addParameter("city", city);
        post(params, back);
    }

    /**
     * 登录
     *
     * @param phone
     * @param pwd
     * @param back
     */
    public void login(String phone, String pwd, BaseHttpCallBack<LoginResponse> back) {
        // Password login by phone. The os code is added so the server learns the device class.
        // Unlike fastLogin and loginThird, no app id is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.login);
        params.addParameter("phone", phone);
        params.addParameter("pwd", pwd);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 快速登录
     *
     * @param token
     * @param back
     */
    public void fastLogin(String token, BaseHttpCallBack<LoginResponse> back) {
        // Logs in with a token issued earlier instead of credentials. The token goes under the
        // accessToken key, together with app and os.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.tokenLogin);
        params.addParameter("accessToken", token);
        params.addParameter("app", BaseApi.appId);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 大尺寸
     *
     * @param start
     * @param rowSize
     * @param id
     * @param back
     */
    public void dailyLarge(int start, int rowSize, int id, BaseHttpCallBack<CommonStringArryResponse> back) {
        // One page of large images. An id of -1 leaves id out; any other id is added alongside
        // start and rowSize. dailyScripturesSmall follows the same rule for the small size.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyLarge);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        if (id != -1)
            params.addParameter("id", id);
        get(params, back);
    }

    /**
     * 验证码登录
     *
     * @param back
     */
    public void loginCode(String phone, String code, String area, BaseHttpCallBack<LoginResponse> back) {
        // Code login sends the phone, the code the user received, and the area prefix under the
        // key area. register and rebindPhone send the prefix under phoneArea instead, so the key
        // differs by endpoint.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.loginCode);
        params.addParameter("phone", phone);
        params.addParameter("code", code);
        params.addParameter("area", area);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 第三方直接登录（微信，QQ）
     *
     * @param back
     */
    public void loginThird(int type, String wxid, String qqid, BaseHttpCallBack<LoginResponse> back) {
        // Both wxid and qqid are always sent, without the emptiness checks used in register. The
        // caller passes whichever id matches type, and the other goes out exactly as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.loginThird);
        params.addParameter("type", type);
        params.addParameter("app", BaseApi.appId);
        params.addParameter("wxid", wxid);
        params.addParameter("qqid", qqid);
        params.addParameter("os", getOs());
        post(params, back);
    }

    /**
     * 找回密码
     *
     * @param back
     */
    public void findPass(String phone, String code, String pwd, BaseHttpCallBack<CommonResponse> back) {
        // Sets a new password from phone and code. No userId or token is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.retrievePwd);
        params.addParameter("phone", phone);
        params.addParameter("code", code);
        params.addParameter("pwd", pwd);
        post(params, back);
    }

    /**
     * 退出
     *
     * @param back
     */
    public void logout(String userId, BaseHttpCallBack<CommonResponse> back) {
        // Posts only the userId. logoutV2 uses the same path but adds uuid, target and a ticket.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.logout);
        params.addParameter("userId", userId);
        post(params, back);
    }

    /**
     * Logs out through the same path as logout, adding registrationId under uuid, a target digit,
     * and a ticket that is the MD5 of userId, that digit and registrationId joined in that order.
     */
    public void logoutV2(String userId, String registrationId, boolean isLogin, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.logout);
        params.addParameter("userId", userId);
        params.addParameter("uuid", registrationId);
        String ticket = "";
        // isLogin picks the digit for both target and the ticket inside one branch, so the two
        // always agree. For userId u7 and registrationId r9, the hashed text is u71r9 when isLogin
        // is true and u70r9 when it is false.
        if (isLogin) {
            params.addParameter("target", "1");
            ticket = userId + "1" + registrationId;
        } else {
            params.addParameter("target", "0");
            ticket = userId + "0" + registrationId;
        }
        ticket = Md5Utils.stringToMD5(ticket);
        params.addParameter("ticket", ticket);
        Log.e("ContentValues", "logoutV2: " + userId+":"+registrationId+":"+ticket);
        post(params, back);
    }
    /**
     * 校验token
     *
     * @param userId
     * @param token
     * @param back
     */
    public void checktoken(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Posts userId and token to the token-check path. The verdict comes back as a
        // CommonResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checktoken);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        Log.e("ContentValues", "logoutV2: " + userId);
        post(params, back);
    }

    /**
     * 修改信息
     *
     * @param userId     用户唯一ID
     * @param token      令牌
     * @param nickName   昵称
     * @param icon       图标
     * @param socialicon 第三方图标
     * @param sex        性别
     * @param sign       个人签名
     * @param country    国家
     * @param province   省份
     * @param city       城市
     * @param back
     */
    public void changeInfo(String userId, String token, String nickName, String icon, String socialicon, int sex,
                           String sign, String country, String province, String city, BaseHttpCallBack<CommonResponse> back) {
        // userId and token are always sent. Every profile field is optional: strings are dropped
        // when empty and sex is dropped at -1, so a call that changes only the nickname sends
        // nothing else. An empty string therefore cannot clear a field through this method.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.userInfo);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (!TextUtils.isEmpty(nickName))
            params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        if (!TextUtils.isEmpty(socialicon))
            params.addParameter("socialicon", socialicon);
        if (!TextUtils.isEmpty(sign))
            params.addParameter("sign", sign);
        if (sex != -1)
            params.addParameter("sex", sex);
        if (!TextUtils.isEmpty(country))
            params.addParameter("country", country);
        if (!TextUtils.isEmpty(province))
            params.addParameter("province", province);
        if (!TextUtils.isEmpty(city))
            params.addParameter("city", city);
        post(params, back);
    }

    /**
     * 获取用户信息
     *
     * @param back
     */
    public void getUserInfo(String userId, String token, BaseHttpCallBack<LoginResponse> back) {
        // userId is always sent. token is added only when non-empty, so the same call works with
        // or without a session token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getUserInfo);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 重置密码
     *
     * @param back
     */
    public void resetPass(String userId, String token, String oldPwd, String pwd, BaseHttpCallBack<CommonResponse> back) {
        // Changes the password for a signed-in user. The old and new passwords are sent side by
        // side with the session token, all unconditionally.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPass);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("oldPwd", oldPwd);
        params.addParameter("pwd", pwd);
        post(params, back);
    }

    /**
     * 重绑手机
     *
     * @param back
     */
    public void rebindPhone(String userId, String token, String oldPhone, String oldCode, String phone, String code, String phoneArea, BaseHttpCallBack<CommonResponse> back) {
        // The old number and the new one each carry their own verification code. phoneArea is the
        // area prefix for the new number. All seven fields are sent without checks.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPhone);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("oldPhone", oldPhone);
        params.addParameter("oldCode", oldCode);
        params.addParameter("phone", phone);
        params.addParameter("code", code);
        params.addParameter("phoneArea", phoneArea);
        post(params, back);
    }

    /**
     * 绑定微信
     *
     * @param userId
     * @param token
     * @param wxId
     * @param back
     */
    public void bindWeChat(String userId, String token, String wxId, BaseHttpCallBack<CommonResponse> back) {
        // Links a WeChat id to the signed-in account. The form key is wxid, the same key register
        // and loginThird use, and the app id goes with it.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.bindWeChat);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("wxid", wxId);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 解绑微信
     *
     * @param userId
     * @param token
     * @param back
     */
    public void unbindWeChat(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Sends only identity fields and app. No WeChat id is needed to remove the link.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.unbindWeChat);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 绑定qq
     *
     * @param userId
     * @param token
     * @param qqid
     * @param back
     */
    public void bindQQ(String userId, String token, String qqid, BaseHttpCallBack<CommonResponse> back) {
        // Mirror of bindWeChat for QQ. The id goes under qqid, the same key register and
        // loginThird use.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.bindQQ);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("qqid", qqid);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 解绑QQ
     *
     * @param userId
     * @param token
     * @param back
     */
    public void unbindQQ(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Mirror of unbindWeChat for QQ. No QQ id is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.unbindQQ);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        post(params, back);
    }

    /**
     * 获取阅读数据
     *
     * @param userId
     * @param token
     * @param back
     */
    public void getReadCount(String userId, String token, BaseHttpCallBack<ReadCountResponse> back) {
        // Reads the user's stored reading statistics. addReadCount below is the matching write.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getReadCount);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /**
     * 增加阅读数据
     *
     * @param userId
     * @param token
     * @param readTime
     * @param chapter
     * @param back
     */
    public void addReadCount(String userId, String token, long readTime, long chapter, BaseHttpCallBack<CommonResponse> back) {
        // readTime and chapter are longs sent as given. The method does no range checks, so zero
        // or negative amounts reach the server unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addReadCount);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("readTime", readTime);
        params.addParameter("chapter", chapter);
        post(params, back);
    }

    /**
     * 获取书签
     *
     * @param userId
     * @param token
     * @param back
     */
    public void getLabel(String userId, String token, long startTime, BaseHttpCallBack<LabelResponse> back) {
        // Reads bookmarks. startTime is always sent, with no -1 check, unlike getBilbeNote.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);
    }

    /**
     * 添加书签
     *
     * @param userId
     * @param token
     * @param id
     * @param bibleId
     * @param bookId
     * @param chapterId
     * @param verseId
     * @param createTime
     * @param back
     */
    public void addLabel(String userId, String token, String id, String bibleId, int bookId,
                         int chapterId, int verseId, long createTime, BaseHttpCallBack<CommonResponse> back) {
        // Adds one bookmark. id is the caller's string key for the entry, which deleteLabel later
        // uses. bookId, chapterId and verseId place it within bible version bibleId. All fields
        // are sent without checks.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        params.addParameter("verseId", verseId);
        params.addParameter("createTime", createTime);
        post(params, back);
    }

    /**
     * Batch form of addLabel. item carries many bookmarks in one caller-built string.
     */
    public void addLabelList(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addLabelList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        post(params, back);
    }

    /**
     * Removes one bookmark by the same string id that addLabel sent.
     */
    public void deleteLabel(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * Deletes all of the user's bookmarks in one call. No id is sent.
     */
    public void clearLabel(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearBookMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    //收藏经文

    /**
     * 获取我的收藏经文
     *
     * @param userId
     * @param token
     * @param back
     */
    public void getMyFavor(String userId, String token, long startTime, BaseHttpCallBack<LabelResponse> back) {
        // Same query shape as getLabel but on the favourites path. It also returns LabelResponse,
        // so bookmarks and favourites share one response type.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFavor);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);
    }

    /**
     * 添加收藏经文
     *
     * @param userId
     * @param token
     * @param id
     * @param bibleId
     * @param bibleName 版本名字
     * @param bookName  章节名字
     * @param createTime
     * @param back
     */
    public void addMyFavor(String userId, String token, String id, String bibleId, String bibleName, String bookName, long createTime, BaseHttpCallBack<CommonResponse> back) {
        // Unlike addLabel, no numeric verse position is sent. bibleName and bookName travel as
        // text alongside bibleId and the entry id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addFavor);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bibleName", bibleName);
        params.addParameter("bookName", bookName);
        params.addParameter("createTime", createTime);
        post(params, back);
    }

    /**
     * Batch add. item is a single string holding several favourites.
     */
    public void addFavorMore(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addFavorMore);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        post(params, back);
    }

    /**
     * Takes an item string rather than a single id and posts it to MainApi.deleteBible.
     */
    public void deleteFavor(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteBible);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        Log.e(this.toString(), "deleteFavor: " + params.toString());
        post(params, back);
    }

    /**
     * Clears all favourite verses through MainApi.clearBible. No item is sent.
     */
    public void clearFavor(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearBible);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    //系列专著
    public void getCollectBook(String userId, String token, long startTime, BaseHttpCallBack<BookResponse> back) {
        // Study-book collection read. It uses the same userId, token and startTime shape as the
        // bookmark and favourite reads, with startTime always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);
    }

    /**
     * A collected entry is keyed by the string id and points into a book through bookId and
     * catalog. createTime is a long sent as given.
     */
    public void addCollectBook(String userId, String token, String id, int bookId, int catalog, long createTime, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bookId", bookId);
        params.addParameter("catalog", catalog);
        params.addParameter("createTime", createTime);
        post(params, back);
    }

    /**
     * Removes one collected study book by the id used in addCollectBook.
     */
    public void deleteCollectBook(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * Removes all collected study books for the user.
     */
    public void clearCollectBook(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearStudy);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    //自然笔记经文 bilble note
    public void getBilbeNote(String userId, String token, long startTime, BaseHttpCallBack<BibleNoteResponse> back) {
        // Default page: startRow 0 and rowSize 30. startTime passes through, so a -1 here is
        // dropped by the full overload and gives an unfiltered first page.
        getBilbeNote(userId, token, startTime, 0, 30, back);
    }

    /**
     * Full note query. startRow and rowSize are always sent, while startTime is added only when it
     * is not -1.
     */
    public void getBilbeNote(String userId, String token, long startTime, int startRow, int rowSize, BaseHttpCallBack<BibleNoteResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startRow", startRow);
        params.addParameter("rowSize", rowSize);
        if (startTime != -1)
            params.addParameter("startTime", startTime);
        get(params, back);
    }

    public void addBibleNote(String userId, String token, String id, String bibleId, String bibleName,
                             String title, String content, int bookId, int chapterId, String verses,
                             String bookName, String bible, long lastTime, BaseHttpCallBack<CommonResponse> back) {
        // userId, token, id, bibleId and bibleName are always sent. bookId and chapterId are
        // dropped at -1, and bookName, verses and bible are dropped when empty, so a note tied to
        // no verse can be stored with only title and content. title, content and lastTime are
        // always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bibleName", bibleName);
        if (bookId != -1)
            params.addParameter("bookId", bookId);
        if (!TextUtils.isEmpty(bookName))
            params.addParameter("bookName", bookName);
        if (chapterId != -1)
            params.addParameter("chapterId", chapterId);
        if (!TextUtils.isEmpty(verses))
            params.addParameter("verses", verses);
        if (!TextUtils.isEmpty(bible))
            params.addParameter("bible", bible);
        params.addParameter("title", title);
        params.addParameter("content", content);
        params.addParameter("lastTime", lastTime);
        Log.e(this.toString(), "addBibleNote: " + params);
        post(params, back);
    }

    /**
     * Uploads several notes at once in one caller-built item string.
     */
    public void addBibleNoteList(String userId, String token, String item, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addNoteList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("item", item);
        Log.e(this.toString(), "addBibleNoteList: " + params);
        post(params, back);
    }

    /**
     * Updates the note with this id. Every field is sent unconditionally, so the caller must pass
     * the full current title, content and bible text, not just the parts that changed.
     */
    public void resetBibleNote(String userId, String token, String id,
                               long lastTime, String title, String content,
                               String bible, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("lastTime", lastTime);
        params.addParameter("title", title);
        params.addParameter("content", content);
        params.addParameter("bible", bible);
        post(params, back);
    }

    /**
     * Deletes one note by its string id.
     */
    public void deleteBibleNote(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteBibleNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * Deletes every note of the user. No id is sent.
     */
    public void clearBibleNote(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    //系列专著笔记
    public void getStudyNote(String userId, String token, long startTime, BaseHttpCallBack<StudyNoteResponse> back) {
        // Reads study-book notes. startTime is always sent here, unlike getBilbeNote.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("startTime", startTime);
        get(params, back);
    }

    /**
     * Notes on study books are placed by bookId and catalog rather than by chapter and verse.
     * Every field is sent as given.
     */
    public void addStudyNote(String userId, String token, String id, int bookId, int catalog, String title, String content, long lastTime, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("bookId", bookId);
        params.addParameter("catalog", catalog);
        params.addParameter("title", title);
        params.addParameter("content", content);
        params.addParameter("lastTime", lastTime);
        post(params, back);
    }

    /**
     * Sends all fields on every update, like resetBibleNote, so partial edits still need the
     * unchanged values.
     */
    public void resetStudyNote(String userId, String token, String id, long lastTime, String title, String content, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("lastTime", lastTime);
        params.addParameter("title", title);
        params.addParameter("content", content);
        post(params, back);
    }

    /**
     * Deletes one study-book note by id.
     */
    public void deleteStudyNote(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    /**
     * Deletes every study-book note of the user.
     */
    public void clearStudyNote(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearStudyNote);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    //打卡
    public void getPunchClock(String userId, String token, long startTime, int start, int rowSize, BaseHttpCallBack<CardDataResponse> back) {
        // startTime, start and rowSize are each dropped at -1 on their own. Passing all three as
        // -1 sends only userId and token, and passing only startTime as -1 keeps the paging
        // fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (startTime != -1)
            params.addParameter("startTime", startTime);
        if (start != -1)
            params.addParameter("start", start);
        if (rowSize != -1)
            params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void addCard(String userId, String token, String id, long punchDate,
                        int bookId, int chapterId, BaseHttpCallBack<CommonResponse> back) {
        // Records one check-in. punchDate is a long and bookId with chapterId give the book and
        // chapter. Every field is sent without checks.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("punchDate", punchDate);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        post(params, back);
    }

    public void editCard(String userId, String token, String id, String body, BaseHttpCallBack<CommonResponse> back) {
        // Replaces the body text of the existing card with this id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("body", body);
        post(params, back);
    }

    public void deleteDateCard(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        // Removes one card by id. deleteDateAllCard below removes all of them.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    public void deleteDateAllCard(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Clears every card of the user. No id is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearPunchClock);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    public void getBibleDown(int type, String tid, String uid, String iso, String os, String version, BaseHttpCallBack<CommonResponse> back) {
        // Sent as a POST. Every argument goes out without checks, and version is a String here
        // while most version arguments in this class are numbers.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleDown);
        params.addParameter("type", type);
        params.addParameter("tid", tid);
        params.addParameter("uid", uid);
        params.addParameter("iso", iso);
        params.addParameter("os", os);
        params.addParameter("version", version);
        post(params, back);
    }

    public void cancelIgnore(String userId, String token, String ignoreId, BaseHttpCallBack<CommonResponse> back) {
        // Reverses ignoreSb for the same ignoreId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.cancelIgnore);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("ignoreId", ignoreId);
        post(params, back);
    }

    public void ignoreSb(String userId, String token, String ignoreId, BaseHttpCallBack<CommonResponse> back) {
        // Adds ignoreId to the user's ignore entries. getIgnorePerson is the matching read.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ignoreSb);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("ignoreId", ignoreId);
        post(params, back);
    }

    public void getShareUrl(BaseHttpCallBack<CommonStringResponse> back) {
        // Sends only the app id and gets back a single string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.shareUrl);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    public void getShareQrUrl(BaseHttpCallBack<BibleShareQrResponse> back) {
        // Same request as getShareUrl but against the share image path, with the reply typed as
        // BibleShareQrResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.shareImgUrl);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    public void getMovieAndImg(int version, BaseHttpCallBack<VideoImgResponse> back) {
        // A version of -1 leaves version out. Any other value is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.movieAndImage);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    public void checkUrl(String uuid, String os, String versions, String extra, BaseHttpCallBack<CommonResponse> back) {
        // BaseApi.appId goes under both the mo key and the app key. uuid, os and versions come
        // from the caller as strings.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkUrl);
        params.addParameter("uuid", uuid);
        params.addParameter("os", os);
        params.addParameter("versions", versions);
        params.addParameter("mo", BaseApi.appId);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /**
     * Overload of getDailyWord with no version. It targets a different path and returns
     * DailyVerseResponse rather than DailyWordResponse, so the two overloads are not
     * interchangeable.
     */
    public void getDailyWord(BaseHttpCallBack<DailyVerseResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.dailyScriptures), back);
    }

    /**
     * Parameterless fetch. Its reply type, DailyWordHistoryResponse, is the same one
     * getDailyWordHistory uses.
     */
    public void getDailyWord7day(BaseHttpCallBack<DailyWordHistoryResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.dailyScriptures7day), back);
    }

    /**
     * Parameterless fetch of the daily verse types.
     */
    public void getDailyTypeWord(BaseHttpCallBack<DailyWordTypesResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesType), back);
    }

    public void getDailyWordHistory(long typeId, String link, int start, int rowSize, BaseHttpCallBack<DailyWordHistoryResponse> back) {
        // typeId, start and rowSize are always sent. link is added only when non-empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesHistory);
        params.addParameter("typeId", typeId);
        if (!TextUtils.isEmpty(link))
            params.addParameter("link", link);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void findBibleComment(int version, BaseHttpCallBack<BibleAnnotationResponse> back) {
        // Same -1 rule and 3000 ms connect timeout as getDictionary.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findBibleComment);
        if (version != -1)
            params.addParameter("version", version);
        params.setConnectTimeout(3000);
        get(params, back);
    }

    public void findAppLink(int version, BaseHttpCallBack<RecommendResponse> back) {
        // A version of -1 leaves version out. Any other value is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.recommendAppLink);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    public void findMyAppLink(String userId, String token, BaseHttpCallBack<MyRecommendResponse> back) {
        // Reads the user's own app links by userId and token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getMyAppLink);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void addMyAppLink(String userId, String token, String name, String icon, String links, int recomm, BaseHttpCallBack<CommonLongResponse> back) {
        // name, links and recomm are required, and icon is added only when non-empty. The callback
        // receives a CommonLongResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addMyAppLink);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("name", name);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        params.addParameter("links", links);
        params.addParameter("recomm", recomm);
        Log.e("ContentValues", "addMyAppLink: " + params);
        post(params, back);
    }

    public void editAppLink(String userId, String token, long id, String remarks, BaseHttpCallBack<CommonResponse> back) {
        // Changes only the remarks of the entry with this id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editAppLink);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("remarks", remarks);
        post(params, back);
    }

    public void deleteAppLink(String userId, String token, long id, BaseHttpCallBack<CommonResponse> back) {
        // Removes the app-link entry with this id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteAppLink);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    public void joinAppLink(String userId, String token, long id, int flag, int type, String name, String icon, String links, BaseHttpCallBack<CommonLongResponse> back) {
        // id and flag are always sent. type is dropped at -1, and name, icon and links are dropped
        // when empty, so a request can range from id and flag alone to a full entry. The reply is
        // a long-valued CommonLongResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.joinAppLink);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("flag", flag);
        if (type != -1)
            params.addParameter("type", type);
        if (!TextUtils.isEmpty(name))
            params.addParameter("name", name);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        if (!TextUtils.isEmpty(links))
            params.addParameter("links", links);
        post(params, back);
    }

    public void sortAppLink(String userId, String token, String items, BaseHttpCallBack<CommonResponse> back) {
        // items holds the whole ordering in one caller-built string and is sent as is.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.sortAppLink);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("items", items);
        post(params, back);
    }

    //第三方服务接口
    public void checkService(String openId, String token, BaseHttpCallBack<ServiceCheckResponse> back) {
        // Checks a third-party service by openId and token instead of userId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.openServiceCheck);
        params.addParameter("openId", openId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void openServiceUserInfos(String userId, String token, int phone, BaseHttpCallBack<ServiceCheckResponse> back) {
        // phone is passed as an int and always sent along with userId and token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.openServiceUserInfos);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("phone", phone);
        get(params, back);
    }

    //分享想法
    public void getChapterIdea(String bibleId, int bookId, int chapterId, int start, int rowSize, int target, String uid, BaseHttpCallBack<IdeaResponse> back) {
        // Ideas for one chapter of one bible version, paged by start and rowSize. target is always
        // sent, and uid is added only when non-empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.chapterIdea);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("target", target);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        get(params, back);
    }

    /**
     * Shorthand that passes target 0 and uid null. TextUtils.isEmpty(null) is true, so uid is left
     * out of the request.
     */
    public void getChapterIdea(String bibleId, int bookId, int chapterId, int start, int rowSize, BaseHttpCallBack<IdeaResponse> back) {
        getChapterIdea(bibleId, bookId, chapterId, start, rowSize, 0, null, back);
    }

    public void getChapterCountNum(String bibleId, int bookId, int chapterId, String uid, BaseHttpCallBack<IdeaNumResponse> back) {
        // Uses the same chapter key as getChapterIdea, plus an optional uid, and returns the
        // counts as IdeaNumResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.chapterIdeaNum);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        get(params, back);
    }

    public void postIdea(String bibleId, int bookId, int chapterId, String verses, String userId, String token, String bibleName,
                         String bookName, String content, String nickName, String avatar, int auditState, int auths, BaseHttpCallBack<CommonResponse> back) {
        // Every field except avatar is sent unconditionally, including auditState and auths as
        // ints. avatar is dropped when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postIdea);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        params.addParameter("verses", verses);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("bibleName", bibleName);
        params.addParameter("bookName", bookName);
        params.addParameter("content", content);
        params.addParameter("nickName", nickName);
        params.addParameter("auditState", auditState);
        params.addParameter("auths", auths);
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);
        post(params, back);
    }

    public void praiseIdea(long thinkId, int action, String userId, String nickName, String avatar, String token, BaseHttpCallBack<CommonResponse> back) {
        // action is sent as given; this method does not branch on it. avatar is optional, and all
        // other fields are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseIdea);
        params.addParameter("thinkId", thinkId);
        params.addParameter("action", action);
        params.addParameter("userId", userId);
        params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);
        params.addParameter("token", token);
        post(params, back);
    }

    /**
     * Reads a host list from a fixed absolute address that does not depend on BaseApi.getDomain().
     * No parameters are sent.
     */
    public void getOtherHost(BaseHttpCallBack<SpareHostResponse> back) {
        get(getRequestParams("https://spare-host-one.example/bible/appversion.json"), back);
    }

    /**
     * Same shape as getOtherHost, against a second fixed address.
     */
    public void getOtherHost2(BaseHttpCallBack<SpareHostResponse> back) {
        get(getRequestParams("https://spare-host-two.example/bible/appversion.json"), back);
    }

    /**
     * Same shape as getOtherHost, with its own fixed address and no parameters.
     */
    public void getOtherHost3(BaseHttpCallBack<SpareHostResponse> back) {
        get(getRequestParams("https://spare-host-one.example/bible/appversion.json"), back);
    }


    public void deleteIdea(long thinkId, String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one idea by thinkId for the signed-in user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteIdea);
        params.addParameter("thinkId", thinkId);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    public void clearIdea(String userId, String token, String bibleId, BaseHttpCallBack<CommonResponse> back) {
        // Posts userId, token and bibleId to the clear path. bibleId is sent unconditionally.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.clearIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("bibleId", bibleId);
        post(params, back);
    }

    public void ideaDetail(long thinkId, int start, int rowSize, BaseHttpCallBack<IdeaDetailResponse> back) {
        // Loads idea detail for thinkId, with start and rowSize passed through for paging.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ideaDetail);
        params.addParameter("thinkId", thinkId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void wonderIdea(long thinkId, BaseHttpCallBack<IdeaWonderResponse> back) {
        // Fetches the selected comments for one idea by thinkId. No user identity is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getWonderComment);
        params.addParameter("thinkId", thinkId);
        get(params, back);
    }

    public void reportIdea(long thinkId, String content, String userId, BaseHttpCallBack<CommonResponse> back) {
        // Sends a report with the reason in content. Only userId identifies the reporter; no token
        // is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.reportIdea);
        params.addParameter("thinkId", thinkId);
        params.addParameter("content", content);
        params.addParameter("userId", userId);
        post(params, back);
    }

    public void discussIdea(long thinkId, String userId, String commentContent, String token, String nickName, String avatar, BaseHttpCallBack<CommonResponse> back) {
        // Adds a comment to an idea. avatar is optional and the other fields are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.discussIdea);
        params.addParameter("thinkId", thinkId);
        params.addParameter("userId", userId);
        params.addParameter("commentContent", commentContent);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);
        post(params, back);
    }

    public void deleteDiscuss(long discussId, String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one comment by discussId for the signed-in user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteDiscuss);
        params.addParameter("discussId", discussId);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    public void likeComment(long discussId, int action, String userId, String nickName, String avatar, String token, BaseHttpCallBack<CommonResponse> back) {
        // Same shape as praiseIdea but keyed by discussId and posted to the discussion praise
        // path. avatar is optional.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseDiscuss);
        params.addParameter("discussId", discussId);
        params.addParameter("action", action);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);
        post(params, back);
    }

    public void replyComment(long discussId, String nickName, String avatar, String content, String userId, String token, long rid, BaseHttpCallBack<CommonResponse> back) {
        // avatar is optional. A rid of -1 leaves rid out; any other value, for example 88, is sent
        // as rid 88 with the reply.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postReply);
        params.addParameter("discussId", discussId);
        params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(avatar))
            params.addParameter("avatar", avatar);
        params.addParameter("content", content);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (rid != -1)
            params.addParameter("rid", rid);
        post(params, back);
    }

    public void getReplys(long discussId, int start, int rowSize, BaseHttpCallBack<IdeaReplyResponse> back) {
        // Pages the replies of one comment with start and rowSize. No identity is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getReplys);
        params.addParameter("discussId", discussId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void deleteReply(String userId, String token, long replyId, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one reply by replyId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("replyId", replyId);
        post(params, back);
    }

    public void myIdea(String userId, String token, BaseHttpCallBack<MyIdeaResponse> back) {
        // Reads the user's own idea summary.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.myIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void ideaNum(String bibleId, int bookId, int chapterId, BaseHttpCallBack<CommonResponse> back) {
        // Uses the chapter key only, without uid, and returns a plain CommonResponse, unlike
        // getChapterCountNum.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ideaNum);
        params.addParameter("bibleId", bibleId);
        params.addParameter("bookId", bookId);
        params.addParameter("chapterId", chapterId);
        get(params, back);
    }


    public void interactionList(String userId, String token, BaseHttpCallBack<IdeaCommunicateResponse> back) {
        //查看互动过
        Log.e("ContentValues", "interactionList: " + userId);
        // Reads the interaction list for userId with the token.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.interactionList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void interactionRemove(String userId, String token, long time, BaseHttpCallBack<CommonResponse> back) {
        // Removes interactions identified by time, a long, rather than by an id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.interactionRemove);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("time", time);
        post(params, back);
    }

    public void myIdeaList(String userId, String token, int start, int rowSize, String bibleId, BaseHttpCallBack<MyIdeaListResponse> back) {
        // bibleId is always sent, with no emptiness check, alongside the paging fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.myIdeaList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("bibleId", bibleId);
        get(params, back);
    }

    public void ideaHistory(String userId, int start, int rowSize, BaseHttpCallBack<MyIdeaListResponse> back) {
        // Sends no token, only userId and paging fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ideaHistory);
        params.addParameter("userId", userId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getAttention(String userId, String token, String followedId, BaseHttpCallBack<AttentionResponse> back) {
        // userId and token are sent together or not at all, and only userId decides which. An
        // empty userId drops both even when a token is given. followedId is always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getAttention);
        if (!TextUtils.isEmpty(userId)) {
            params.addParameter("userId", userId);
            params.addParameter("token", token);
        }
        params.addParameter("followedId", followedId);
        get(params, back);
    }

    public void getMyFocus(String userId, String token, int start, int rowSize, BaseHttpCallBack<FocusResponse> back) {
        // Pages the users this user follows.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getMyFocus);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getFocusMe(String userId, String token, int start, int rowSize, BaseHttpCallBack<FocusResponse> back) {
        // Pages the users who follow this user. The reply type matches getMyFocus.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFocusMe);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void focusPerson(String userId, String token, String nickName, String icon, String followedId, int action, BaseHttpCallBack<CommonResponse> back) {
        // icon is optional, and action is sent as given together with the target followedId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.focusPerson);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        if (!TextUtils.isEmpty(icon))
            params.addParameter("icon", icon);
        params.addParameter("followedId", followedId);
        params.addParameter("action", action);
        post(params, back);
    }

    public void getIgnorePerson(String userId, String token, BaseHttpCallBack<IgnoreResponse> back) {
        // Reads the user's ignore list.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.ignorePerson);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void editIdea(String userId, String token, long thinkId, String content, int auditState, BaseHttpCallBack<CommonResponse> back) {
        // Replaces the content of idea thinkId and sends a new auditState with it in the same
        // request.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("thinkId", thinkId);
        params.addParameter("content", content);
        params.addParameter("auditState", auditState);
        post(params, back);
    }

    public void checkExist(long id, int type, BaseHttpCallBack<CommonResponse> back) {
        // Checks an item by id and type and sends no user identity.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.checkGet);
        params.addParameter("id", id);
        params.addParameter("type", type);
        get(params, back);
    }

    public void getIdeaCount(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Reads the user's idea count.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getIdeaCount);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void findAudits(int version, BaseHttpCallBack<IdeaAuditResponse> back) {
        // version is always sent here, even at -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findAudits);
        params.addParameter("version", version);
        get(params, back);
    }

    public void followCount(String userId, String token, int action, BaseHttpCallBack<CommonResponse> back) {
        // userId is always sent and token only when non-empty. action is an int sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.followCount);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        params.addParameter("action", action);
        get(params, back);
    }

    //捐赠
    public void getDentrance(String appId, String ticket, BaseHttpCallBack<PayResponse> back) {
        // Donation entrance lookup on BaseApi.getDonateHost(). appId and ticket come from the
        // caller rather than from BaseApi.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.getDentrance);
        params.addParameter("appId", appId);
        params.addParameter("ticket", ticket);
        get(params, back);
    }

    public void createWeChat(String projectid, String appid, String idntity, String apptoken, String uid, String uuid,
                             String phone, int os, int price, String attach, BaseHttpCallBack<WeChatPayResponse> back) {
        // Creates a WeChat Pay order on the donation host. uid, uuid and phone are dropped when
        // empty. projectid, appid, idntity, apptoken, os, price and attach are always sent, and
        // price is an int passed through unchanged.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.createWeChat);
        params.addParameter("projectid", projectid);
        params.addParameter("appid", appid);
        params.addParameter("idntity", idntity);
        params.addParameter("apptoken", apptoken);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        if (!TextUtils.isEmpty(uuid))
            params.addParameter("uuid", uuid);
        if (!TextUtils.isEmpty(phone))
            params.addParameter("phone", phone);
        params.addParameter("os", os);
        params.addParameter("price", price);
        params.addParameter("attach", attach);
        Log.e("ContentValues", "createWeChat: " + params);
        post(params, back);
    }

    public void createAliPay(String projectid, String appid, String idntity, String apptoken, String uid, String uuid,
                             String phone, int os, int price, String attach, BaseHttpCallBack<AliPayResponse> back) {
        // Builds the same fields as createWeChat, with the same optional uid, uuid and phone, but
        // posts to the Alipay path and expects AliPayResponse.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.createAliPay);
        params.addParameter("projectid", projectid);
        params.addParameter("appid", appid);
        params.addParameter("idntity", idntity);
        params.addParameter("apptoken", apptoken);
        if (!TextUtils.isEmpty(uid))
            params.addParameter("uid", uid);
        if (!TextUtils.isEmpty(uuid))
            params.addParameter("uuid", uuid);
        if (!TextUtils.isEmpty(phone))
            params.addParameter("phone", phone);
        params.addParameter("os", os);
        params.addParameter("price", price);
        params.addParameter("attach", attach);
        Log.e("ContentValues", "createWeChat: " + params);
        post(params, back);
    }

    public void paymentWeChat(String appid, String apptoken, String orderId, BaseHttpCallBack<PayBackResponse> back) {
        // Posts an existing orderId with appid and apptoken to the WeChat payment path on the
        // donation host. paymentAli below does the same for Alipay.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.paymentWeChat);
        params.addParameter("appid", appid);
        params.addParameter("apptoken", apptoken);
        params.addParameter("orderId", orderId);
        post(params, back);
    }

    public void paymentAli(String appid, String apptoken, String orderId, BaseHttpCallBack<PayBackResponse> back) {
        // Alipay counterpart of paymentWeChat, with the same three fields.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.paymentAli);
        params.addParameter("appid", appid);
        params.addParameter("apptoken", apptoken);
        params.addParameter("orderId", orderId);
        post(params, back);
    }

    //开通vip
    public void postPayInfo(String userId, String token, String orderId, String ticket, String activity, BaseHttpCallBack<PayVipResponse> back) {
        // activity is sent under the key host, not under a key named activity. orderId and ticket
        // are passed through unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postPayInfo);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("ticket", ticket);
        params.addParameter("host", activity);
        post(params, back);
    }

    //上报字体数量
    public void postfontCount(String id, String userId, BaseHttpCallBack<CommonResponse> back) {
        // id is always sent. userId is added only when non-empty, so a count can be reported
        // without an account.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postfontCount);
        params.addParameter("id", id);
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);
        post(params, back);
    }

    public void hideFonts(String userId, BaseHttpCallBack<CommonStringArryResponse> back) {
        // userId is optional. Without it the request has no parameters at all.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.hideFonts);
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);
        get(params, back);
    }

    public void deLinks(String appid, String apptoken, BaseHttpCallBack<PayLinkResponse> back) {
        // Reads the donation links from the donation host using appid and apptoken.
        RequestParams params = getRequestParams(BaseApi.getDonateHost() + MainApi.deLinks);
        params.addParameter("appid", appid);
        params.addParameter("apptoken", apptoken);
        get(params, back);
    }

    //计划相关

    public void findMyPlan(String userId, String token, long lastTime, BaseHttpCallBack<MyPlanResponse> back) {
        // lastTime is dropped at -1, which gives an unfiltered read. Any other value is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPlan);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (lastTime != -1)
            params.addParameter("lastTime", lastTime);
        get(params, back);
    }

    public void findHistoryPlan(String userId, String token, int start, int rowSize, BaseHttpCallBack<MyPlanResponse> back) {
        // Pages the user's finished plans with start and rowSize.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findHistoryPlan);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void addPlan(String userId, String token, String iso, int froms, String fromPlanid,
                        String cuid, String cuicon, String cuname, String name, String cover, String intro, int days,
                        String body, long startTime, int opens, BaseHttpCallBack<CommonStringResponse> back) {
        // fromPlanid is the only optional field and is dropped when empty. Every other field is
        // always sent, including cuid, cuicon and cuname. The reply is a CommonStringResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPlan);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("iso", iso);
        params.addParameter("froms", froms);
        if (!TextUtils.isEmpty(fromPlanid))
            params.addParameter("fromPlanid", fromPlanid);
        params.addParameter("cuid", cuid);
        params.addParameter("cuicon", cuicon);
        params.addParameter("cuname", cuname);
        params.addParameter("name", name);
        params.addParameter("cover", cover);
        params.addParameter("intro", intro);
        params.addParameter("days", days);
        params.addParameter("body", body);
        params.addParameter("startTime", startTime);
        params.addParameter("opens", opens);
        Log.e("ContentValues", "addPlan: " + fromPlanid);
        post(params, back);
    }

    public void planEdit(String userId, String token, String planid, int days, String body, BaseHttpCallBack<CommonResponse> back) {
        // Replaces days and body of plan planid together in one request.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.planEdit);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        params.addParameter("days", days);
        params.addParameter("body", body);
        post(params, back);
    }

    public void addPlanRecord(String userId, String token, String planid, long day, int f, long time, BaseHttpCallBack<CommonLongResponse> back) {
        // Posts one record for a plan. day and time are longs and f is an int, all passed as
        // given. The reply carries a long.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPlanRecord);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        params.addParameter("day", day);
        params.addParameter("f", f);
        params.addParameter("time", time);
        Log.e("ContentValues", "addPlanRecord: " + params);
        post(params, back);
    }

    /** 共同学习圣经小组 */
    public void getBibleStudyGroupSquare(String keyword, String iso, String country, String city, String province, int mode, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupSquareResponse> back) {
        // keyword, country, city and province are each dropped when empty, and mode is dropped at
        // -1. iso, start and rowSize are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyGroupSquare);
        if(keyword != null && !TextUtils.isEmpty(keyword))
            params.addParameter("keyword", keyword);
        params.addParameter("iso", iso);
        if (mode != -1)
            params.addParameter("mode", mode);
        if(!TextUtils.isEmpty(country))
        params.addParameter("country", country);
        if(!TextUtils.isEmpty(city))
        params.addParameter("city", city);
        if(!TextUtils.isEmpty(province))
        params.addParameter("province", province);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getPlanSquare(String userId, String token, String iso, int mode, String name, int fromDay, int toDay, int start, int rowSize, BaseHttpCallBack<PlanSquareResponse> back) {
        // userId and token are each dropped when empty, so the square can be read without an
        // account. fromDay and toDay use a cutoff of above zero rather than -1: fromDay 7 with
        // toDay 0 sends only fromDay.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPlanSquare);
        if (!TextUtils.isEmpty(userId))
            params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        params.addParameter("iso", iso);
        if (mode != -1)
            params.addParameter("mode", mode);
        if (!TextUtils.isEmpty(name))
            params.addParameter("name", name);
        if(fromDay > 0)
            params.addParameter("fromDay", fromDay);
        if(toDay > 0)
            params.addParameter("toDay", toDay);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void findPlanGroup(String iso, BaseHttpCallBack<PlanSortResponse> back) {
        // Reads plan groups for the iso code.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPlanGroup);
        params.addParameter("iso", iso);
        get(params, back);
    }

    public void getPlanById(String planid, BaseHttpCallBack<PlanDataResponse> back) {
        // Fetches a single plan by planid, with no user identity.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPlanById);
        params.addParameter("planid", planid);
        get(params, back);
    }

    public void getPlanSquareGroup(String iso, int id, int ot, int oc, int start, int rowSize, BaseHttpCallBack<PlanSquareResponse> back) {
        // id, ot, oc, start and rowSize are all sent unchanged alongside iso.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPlanSquareGroup);
        params.addParameter("iso", iso);
        params.addParameter("id", id);
        params.addParameter("ot", ot);
        params.addParameter("oc", oc);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getPlanCollectId(String userId, String token, BaseHttpCallBack<PlanCollectResponse> back) {
        // Reads the ids of the plans the user has collected.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCollectPlanId);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void getCollectPlan(String userId, String token, int start, int rowSize, BaseHttpCallBack<PlanSquareResponse> back) {
        // Pages the full collected plans. The reply uses the same PlanSquareResponse type as the
        // square.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCollectPlan);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void addCollectPlan(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {
        // Adds planid to the user's collected plans.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addPlanCollect);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        post(params, back);
    }

    public void deleteCollectPlan(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {
        // Removes planid from the user's collected plans.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePlanCollect);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        post(params, back);
    }

    public void segmentation(String txt, BaseHttpCallBack<ReciteArrayResponse> back) {
        // Posts txt unchanged and expects a ReciteArrayResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.segmentation);
        params.addParameter("txt", txt);
        post(params, back);
    }

    public void planUcount(String planid, BaseHttpCallBack<CommonLongResponse> back) {
        // Reads a long count for planid. No user identity is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.planUcount);
        params.addParameter("planid", planid);
        Log.e("ContentValues", "planUcount: " + params);
        get(params, back);
    }

    public void openPlan(String userId, String token, int opens, String planid, BaseHttpCallBack<CommonResponse> back) {
        // opens is an int sent as given for plan planid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.openPlan);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("opens", opens);
        params.addParameter("planid", planid);
        post(params, back);
    }

    public void deletePlan(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {
        // Deletes plan planid through MainApi.deleteSchdule.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteSchdule);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        post(params, back);
    }

    public void movePlanToHistory(String userId, String token, String planid, BaseHttpCallBack<CommonResponse> back) {
        // Moves plan planid to history. findHistoryPlan is the matching read.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.movePlanToHistory);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        post(params, back);
    }

    public void resetPlan(String userId, String token, String planid, String records, long startTime, BaseHttpCallBack<CommonResponse> back) {
        // records is a caller-built string and startTime a long. Both are sent with planid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.resetPlan);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        params.addParameter("records", records);
        params.addParameter("startTime", startTime);
        Log.e("ContentValues", "resetPlan: " + params);
        post(params, back);
    }

    public void changePlan(String userId, String token, String planid, String name, String cover, String intro, BaseHttpCallBack<CommonStringResponse> back) {
        // name is always sent. cover and intro are dropped when empty, so they cannot be cleared
        // through this call.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.changePlan);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("planid", planid);
        params.addParameter("name", name);
        if (!TextUtils.isEmpty(cover))
            params.addParameter("cover", cover);
        if (!TextUtils.isEmpty(intro))
            params.addParameter("intro", intro);
        post(params, back);
    }

    public void pictureLibraryTag(long version, BaseHttpCallBack<GalleryTagResponse> back) {
        // version is a long here but still uses -1 to mean absent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.pictureLibraryTag);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    //每日一文
    public void dailyScripturesSize(BaseHttpCallBack<CommonLongResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesSize), back);
    }

    public void dailyScripturesSmall(int start, int rowSize, int id, BaseHttpCallBack<CommonStringArryResponse> back) {
        // Same rule as dailyLarge: an id of -1 leaves id out, and start and rowSize always go.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.dailyScripturesSmall);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        if (id != -1)
            params.addParameter("id", id);
        get(params, back);
    }

    public void getVoiceList(long version, BaseHttpCallBack<VoiceListResponse> back) {
        // A version of -1 leaves version out. version is a long.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getVoiceList);
        if (version != -1)
            params.addParameter("version", version);
        get(params, back);
    }

    public void getHotList(String iso, BaseHttpCallBack<SearchHotResponse> back) {
        // Reads hot search terms for the iso code.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getHotSearch);
        params.addParameter("iso", iso);
        get(params, back);
    }

    public void getVoiceCatalog(String id, BaseHttpCallBack<VoiceCatalogResponse> back) {
        // Reads a voice catalog by its string id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getVoiceCatalog);
        params.addParameter("id", id);
        get(params, back);
    }

    /** 祈祷室 */
    public void getPrayRoomData(String userId, String token, BaseHttpCallBack<PrayDataResponse> back) {
        // Reads prayer-room data for the signed-in user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPrayRoomData);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        Log.e("ContentValues", "getPrayRoomData: " + params);
        get(params, back);
    }

    public void postPrayRecords(String userId, String token, String nickName, String avatar, String prayContent, int prayTime, BaseHttpCallBack<CommonResponse> back) {
        // Every field is sent unconditionally, avatar included, unlike the idea calls where avatar
        // is optional. prayTime is an int.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postPrayRecords);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("prayContent", prayContent);
        params.addParameter("prayTime", prayTime);
        post(params, back);
    }

    /** 登录微信 */
    public void loginWeChat(String appId, String secret, String code, Callback.CommonCallback<String> back) {
        // First step of WeChat sign-in. It exchanges an authorization code for an access token
        // using the standard OAuth2 authorization_code grant. The callback takes the raw String
        // reply, so the caller parses it and passes the returned access_token and openid to
        // loginWeChatDat.
        RequestParams params = getRequestParams("https://api.weixin.qq.com/sns/oauth2/access_token");
        params.addParameter("appid", appId);
        params.addParameter("secret", secret);
        params.addParameter("code", code);
        params.addParameter("grant_type", "authorization_code");
        get(params, back);
    }

    public void loginWeChatDat(String access_token, String openid, Callback.CommonCallback<String> back) {
        // Second step of WeChat sign-in. It fetches the user profile with the access_token and
        // openid from loginWeChat, so it can only run after that call has returned them. The reply
        // is again a raw String.
        RequestParams params = getRequestParams("https://api.weixin.qq.com/sns/userinfo");
        params.addParameter("access_token", access_token);
        params.addParameter("openid", openid);
        get(params, back);
    }

    /** 点赞收藏 */
    public void collectIdea(String userId, String token, long thinkId, int action, BaseHttpCallBack<CommonResponse> back) {
        // Collects or uncollects idea thinkId. action is sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.collectIdea);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("thinkId", thinkId);
        params.addParameter("action", action);
        post(params, back);
    }

    public void collectQuest(String userId, String token, long troubleId, int action, BaseHttpCallBack<CommonResponse> back) {
        // Same shape as collectIdea, keyed by troubleId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.collectQuest);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("troubleId", troubleId);
        params.addParameter("action", action);
        post(params, back);
    }

    public void praiseQuest(String userId, String token, long troubleId, int action, BaseHttpCallBack<CommonResponse> back) {
        // Praise for question troubleId. action is sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseQuest);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("troubleId", troubleId);
        params.addParameter("action", action);
        post(params, back);
    }

    public void praiseQuestDiscuss(String userId, String token, String nickName, String avatar, long discussId, int action, BaseHttpCallBack<CommonResponse> back) {
        // Praise on a question discussion. nickName and avatar are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.praiseQuestDiscuss);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("discussId", discussId);
        params.addParameter("action", action);
        post(params, back);
    }

    /** 问事 */
    public void findTrouble(String userId, String token, int start, int rowSize, BaseHttpCallBack<QuestionResponse> back) {
        // userId is always sent and token only when non-empty, followed by the paging fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findTrouble);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void findAnswer(String userId, String token, int start, int rowSize, BaseHttpCallBack<AnswerResponse> back) {
        // Same optional-token rule as findTrouble, against the answer path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findAnswer);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /** 祈祷墙 */
    public void findPray(String userId, String token, int statue, int start, int rowSize, BaseHttpCallBack<PrayResponse> back) {
        // token is optional, and statue is dropped at -1. start and rowSize are always sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPray);
        params.addParameter("userId", userId);
        if (!TextUtils.isEmpty(token))
            params.addParameter("token", token);
        if (statue != -1)
            params.addParameter("statue", statue);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getPageAllNum(String userId, String token, BaseHttpCallBack<PageAllNumResponse> back) {
        // Reads the user's page totals.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPageAllNum);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void prayPraise(String userId, String token, long prayId, int action, BaseHttpCallBack<CommonResponse> back) {
        // Praise for prayer prayId. action is sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.prayPraise);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("prayId", prayId);
        params.addParameter("action", action);
        Log.e("ContentValues", "prayPraise: " + params);
        post(params, back);
    }

    public void addOrRemovePrayBox(String userId, String token, long prayId, int action, String nickName, String avatar, BaseHttpCallBack<CommonResponse> back) {
        // One endpoint, addOrRemovePrayBox, with action sent as given. nickName and avatar are
        // sent in every case.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addOrRemovePrayBox);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("prayId", prayId);
        params.addParameter("action", action);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        post(params, back);
    }

    public void prayDiscussPraise(String userId, String token, String nickName, String avatar, long discussId, int action, BaseHttpCallBack<CommonResponse> back) {
        // Praise on a prayer discussion. Same field set as praiseQuestDiscuss.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.prayDiscussPraise);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("discussId", discussId);
        params.addParameter("action", action);
        post(params, back);
    }

    /** 通知 */
    public void findExchangeNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        // Reads exchange notices. The next three methods have the same shape on their own paths.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findExchangeNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void findCommentNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        // Reads comment notices for the user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findCommentNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void findAuthenticationNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        // Reads authentication notices for the user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findAuthenticationNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void findImportNotice(String userId, String token, BaseHttpCallBack<ExchangeMessageResponse> back) {
        // Reads important notices for the user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findImportNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void deleteExchangeNotice(String userId, String token, long idx, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one exchange notice, addressed by the long idx.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteExchangeNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("idx", idx);
        post(params, back);
    }

    public void deleteCommentNotice(String userId, String token, long idx, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one comment notice by idx.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deleteCommentNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("idx", idx);
        post(params, back);
    }

    public void editAuthenticationNotice(String userId, String token, String id, String res, BaseHttpCallBack<CommonResponse> back) {
        // Sends the caller's answer string res for notice id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editAuthenticationNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("res", res);
        post(params, back);
    }

    public void editImportNotice(String userId, String token, String id, BaseHttpCallBack<CommonResponse> back) {
        // Updates the important notice id. Only identity and id are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.editImportNotice);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        Log.e("ContentValues", "editImportNotice: " + params);
        post(params, back);
    }

    public void getFollowList(String userId, String token, BaseHttpCallBack<CommonStringArryResponse> back) {
        // Reads the follow list as an array of strings.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFollowList);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void getMeAllFavors(String userId, String token, int type, int start, int rowSize, String title, BaseHttpCallBack<MyCollectResponse> back) {
        // type uses a cutoff of > -1, so 0 and above are sent and any negative value is dropped.
        // title is added only when non-empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getMeAllFavors);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (type > -1)
            params.addParameter("type", type);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        if (!TextUtils.isEmpty(title))
            params.addParameter("title", title);
        get(params, back);
    }

    public void identifyPost(String userId, String token, long cerId, String nickName, String avatar, String userName, String phone,
                             long baptismTime, String beliefProcess, String churchName, String serveName, String address, String shepherdName,
                             String shepherdPhone, String churchBgDesc, String references, BaseHttpCallBack<CommonResponse> back) {
        // cerId is dropped at -1. Every other field is always sent, including baptismTime as a
        // long and references as a caller-built string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.identifyPost);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        if (cerId != -1)
            params.addParameter("cerId", cerId);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("userName", userName);
        params.addParameter("phone", phone);
        params.addParameter("baptismTime", baptismTime);
        params.addParameter("beliefProcess", beliefProcess);
        params.addParameter("churchName", churchName);
        params.addParameter("serveName", serveName);
        params.addParameter("address", address);
        params.addParameter("shepherdName", shepherdName);
        params.addParameter("shepherdPhone", shepherdPhone);
        params.addParameter("churchBgDesc", churchBgDesc);
        params.addParameter("references", references);
        post(params, back);
    }

    public void findReference(String userId, String token, BaseHttpCallBack<ReferenceResponse> back) {
        // Reads references for the user.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findReference);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void exchangeIndex(long id, int type, BaseHttpCallBack<ExchangeIndexResponse> back) {
        // Fetches an exchange item by id and type, with no user identity.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.exchangeIndex);
        params.addParameter("id", id);
        params.addParameter("type", type);
        get(params, back);
    }

    public void noticeAuthentication(String userId, String token, String id, String res, BaseHttpCallBack<CommonResponse> back) {
        // Posts the answer res for notice id to the authentication path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.noticeAuthentication);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        params.addParameter("res", res);
        Log.e("ContentValues", "noticeAuthentication: " + params);
        post(params, back);
    }

    public void getIdentify(String userId, String token, BaseHttpCallBack<IdentifyResponse> back) {
        // Reads the user's identification details.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getIdentify);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void getIdentifyStatue(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        // Reads only the identification status.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getIdentifyStatue);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    public void referencesByName(String userId, String token, String name, int start, int rowSize, BaseHttpCallBack<ReferenceResponse> back) {
        // Searches references by name, paged with start and rowSize.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.referencesByName);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("name", name);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        Log.e("ContentValues", "referencesByName: " + params);
        get(params, back);
    }

    public void postRecords(String userId, String token, String nickName, String avatar, String prayContent, int prayTime, BaseHttpCallBack<CommonResponse> back) {
        // Same fields as postPrayRecords, but posted to MainApi.postRecords.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postRecords);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("prayContent", prayContent);
        params.addParameter("prayTime", prayTime);
        Log.e("ContentValues", "postRecords: " + params);
        post(params, back);
    }

    public void postMarks(String userId, String token, String attentionId, String markName, BaseHttpCallBack<CommonResponse> back) {
        // Sets markName for attentionId. getAllFollowMark reads the marks back.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMarks);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("attentionId", attentionId);
        params.addParameter("markName", markName);
        post(params, back);
    }

    public void postRecord(String userId, String token, String avatar, String nickName, String prayId, String path, int anony,
                           int listento, int plinkLen, int tostay, int auths, BaseHttpCallBack<CommonLongResponse> back) {
        // path and plinkLen go together: both are added only when path is non-empty, so a record
        // without a path sends no plinkLen even when it is non-zero. The reply carries a long.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postRecord);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("avatar", avatar);
        params.addParameter("nickName", nickName);
        params.addParameter("prayId", prayId);
        if (!TextUtils.isEmpty(path)) {
            params.addParameter("path", path);
            params.addParameter("plinkLen", plinkLen);
        }
        params.addParameter("anony", anony);
        params.addParameter("listento", listento);
        params.addParameter("tostay", tostay);
        params.addParameter("auths", auths);
        post(params, back);
    }

    public void postRecordDel(String userId, String token, long id, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one record by its long id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postRecordDel);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("id", id);
        post(params, back);
    }

    public void getPrayDiscuss(long discussId, BaseHttpCallBack<PrayDiscussResponse> back) {
        // Fetches one prayer discussion by discussId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getPrayDiscuss);
        params.addParameter("discussId", discussId);
        get(params, back);
    }

    public void findPrayReplyPage(String userId, String token, long discussId, int start, int rowSize, BaseHttpCallBack<PrayReplyResponse> back) {
        // Pages the replies to one prayer discussion.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findPrayReplyPage);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getTroubleDiscuss(long discussId, BaseHttpCallBack<QuestionDiscussResponse> back) {
        // Fetches one question discussion by discussId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getTroubleDiscuss);
        params.addParameter("discussId", discussId);
        get(params, back);
    }

    public void findTroubleReplyPage(String userId, String token, long discussId, int start, int rowSize, BaseHttpCallBack<PrayReplyResponse> back) {
        // Pages the replies to a question discussion. It uses PrayReplyResponse, the same type as
        // findPrayReplyPage.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.findTroubleReplyPage);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void postTroubleReply(String userId, String token, long discussId, String nickName, String avatar, String replyContent, long rid, BaseHttpCallBack<CommonResponse> back) {
        // A rid of -1 leaves rid out. Any other value is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postTroubleReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("replyContent", replyContent);
        params.addParameter("discussId", discussId);
        if (rid != -1)
            params.addParameter("rid", rid);
        post(params, back);
    }

    public void removeDiscuss(String userId, String token, long discussId, BaseHttpCallBack<CommonResponse> back) {
        // Removes a question discussion by discussId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.removeDiscuss);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        post(params, back);
    }

    public void saveReply(String userId, String token, String nickName, String avatar, long discussId, String replyContent, long rid, BaseHttpCallBack<CommonResponse> back) {
        // Unlike postTroubleReply and postPrayReply, rid is always sent here, so a -1 reaches the
        // server as a value.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.saveReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("discussId", discussId);
        params.addParameter("replyContent", replyContent);
        params.addParameter("rid", rid);
        post(params, back);
    }

    public void adoptTrouble(String userId, String token, long discussId, int action, BaseHttpCallBack<CommonResponse> back) {
        // Adopts a discussion as the answer, with action sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.adoptTrouble);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        params.addParameter("action", action);
        post(params, back);
    }

    public void removeTroubleReply(String userId, String token, long replyId, BaseHttpCallBack<CommonResponse> back) {
        // Removes one question reply by replyId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.removeTroubleReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("replyId", replyId);
        post(params, back);
    }

    public void deletePrayDiscuss(String userId, String token, long discussId, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one prayer discussion by discussId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePrayDiscuss);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("discussId", discussId);
        post(params, back);
    }

    public void deletePrayReply(String userId, String token, long replyId, BaseHttpCallBack<CommonResponse> back) {
        // Deletes one prayer reply by replyId.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.deletePrayReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("replyId", replyId);
        post(params, back);
    }

    public void postPrayReply(String userId, String token, String nickName, String avatar, long discussId, String replyContent, long rid, BaseHttpCallBack<CommonResponse> back) {
        // Same rid rule as postTroubleReply: -1 leaves rid out.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postPrayReply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("nickName", nickName);
        params.addParameter("avatar", avatar);
        params.addParameter("discussId", discussId);
        params.addParameter("replyContent", replyContent);
        if (rid != -1)
            params.addParameter("rid", rid);
        post(params, back);
    }

    /** 声音教圣经（每节经文） */
    public void audioVerseItem(long version, BaseHttpCallBack<VerseVoiceResponse> back) {
        // version is a long and is always sent, even at -1.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.audioVerseItem);
        params.addParameter("version", version);
        get(params, back);
    }

    public void getCommunityVersion(BaseHttpCallBack<ExchangeVersionResponse> back) {
        // Sends only the app id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCommunityVersion);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    public void noticeCommonDelete(String userId, String token, BaseHttpCallBack<CommonResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.noticeCommonDelete);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        post(params, back);
    }

    /** 社区备注 */
    public void getAllFollowMark(String userId, String token, BaseHttpCallBack<MarkNameResponse> back) {
        // Reads every follow mark set by postMarks.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getAllFollowMark);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        get(params, back);
    }

    /** 绑定二维码地址 */
    public void getWechat(String userId, String token, BaseHttpCallBack<CommonStringResponse> back) {
        // Returns a single string for the WeChat binding. The app id is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getWeChat);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    public void getQQ(String userId, String token, BaseHttpCallBack<CommonStringResponse> back) {
        // QQ counterpart of getWechat.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getQQ);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("app", BaseApi.appId);
        get(params, back);
    }

    /** 获取用户加入的小组数据 */
    public void getBibleStudyGroup(String userId, String token, int start, int rowSize, long today, BaseHttpCallBack<MyBileStudyGroupResponse> back) {
        // today is a long, sent unchanged together with the paging fields.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyGroup);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("today", today);
        get(params, back);
    }
    /** 获取用户加入的所有小组数据 */
    public void getBibleStudyGroupFindUserjoin(String uid,int start,int rowSize,BaseHttpCallBack<MyBileStudyGroupFindUserjoinResponse> back){
        // Identifies the user by uid alone. No token is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyFindUserjoin);
        params.addParameter("uid",uid);
        params.addParameter("start",start);
        params.addParameter("rowSize",rowSize);
        get(params,back);
    }

    /** 获取国家 */
    public void getCountry(String iso, BaseHttpCallBack<CountryCityResponse> back) {
        // iso is sent under the key appid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCountry);
        params.addParameter("appid", iso);
        get(params, back);
    }

    /** 获取省 */
    public void getProvince(String iso, long id, BaseHttpCallBack<CountryCityResponse> back) {
        // Same iso-under-appid rule as getCountry, plus an id.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getProvince);
        params.addParameter("appid", iso);
        params.addParameter("id", id);
        get(params, back);
    }

    /** 获取城市 */
    public void getCity(String iso, long id, BaseHttpCallBack<CountryCityResponse> back) {
        // Same shape as getProvince, against the city path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCity);
        params.addParameter("appid", iso);
        params.addParameter("id", id);
        get(params, back);
    }

    /** 获取地区 */
    public void getDistrict(String iso, long id, BaseHttpCallBack<CountryCityResponse> back) {
        // Same shape as getProvince, against the district path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getDistrict);
        params.addParameter("appid", iso);
        params.addParameter("id", id);
        get(params, back);
    }

    /** 创建小组 */
    public void addStudyGroup(NewBileStudyGroupParams p, BaseHttpCallBack<CommonResponse> back) {
        // Copies each getter of p into the request without checks, so every field of p should be
        // set before the call. No gid is sent, unlike putStudyGroup.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.addStudyGroup);
        params.addParameter("userId", p.getUserId());
        params.addParameter("token", p.getToken());
        params.addParameter("iso", p.getIso());
        params.addParameter("icon", p.getIcon());
        params.addParameter("title", p.getTitle());
        params.addParameter("summary", p.getSummary());
        params.addParameter("country", p.getCountry());
        params.addParameter("province", p.getProvince());
        params.addParameter("city", p.getCity());
        params.addParameter("opens", p.getOpens());
        params.addParameter("opened",p.getOpened());
        params.addParameter("nickname", p.getNickname());
        params.addParameter("avatar", p.getAvatar());
        post(params, back);
    }

    /** 修改小组 */
    public void putStudyGroup(NewBileStudyGroupParams p, BaseHttpCallBack<CommonLongResponse> back){
        // Same fields as addStudyGroup plus gid, which names the group being changed. The reply
        // carries a long.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.putStudyGroup);
        params.addParameter("userId", p.getUserId());
        params.addParameter("token", p.getToken());
        params.addParameter("gid",p.getGid());
        params.addParameter("iso", p.getIso());
        params.addParameter("icon", p.getIcon());
        params.addParameter("title", p.getTitle());
        params.addParameter("summary", p.getSummary());
        params.addParameter("country", p.getCountry());
        params.addParameter("province", p.getProvince());
        params.addParameter("city", p.getCity());
        params.addParameter("opens", p.getOpens());
        params.addParameter("opened",p.getOpened());
        params.addParameter("nickname", p.getNickname());
        params.addParameter("avatar", p.getAvatar());
        post(params, back);
    }

    /** 获取单个小组内容 */
    public void getBibleStudyGroupDes(String userId, String gid, BaseHttpCallBack<BibleStudyGroupResponse> back) {
        // Fetches one group by gid for userId. No token is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getGet);
        params.addParameter("userId", userId);
        params.addParameter("gid", gid);
        get(params, back);
    }

    /** 获取单个小组内容 */
    public void getBibleStudyGroupDes(String userId, long gid, BaseHttpCallBack<BibleStudyGroupResponse> back) {
        // Turns gid into its decimal text and delegates, so 42 becomes 42 as a string.
        getBibleStudyGroupDes(userId, gid + "", back);
    }

    /** 获取小组排行榜 */
    public void getBibleStudyGroupRanks(long gid, int mode, long today, BaseHttpCallBack<BibleStudyGroupRankResponse> back) {
        // gid, mode and today are all sent unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getRanks);
        params.addParameter("gid", gid);
        params.addParameter("mode", mode);
        params.addParameter("today", today);
        get(params, back);
    }

    /** 获取小组每日打卡题目 */
    public void getBibleStudyGroupTodayTopic(String userId, String token, long gid, long epochday, BaseHttpCallBack<BibleStudyGroupTodayTopicResponse> back) {
        // epochday is a long sent as given, with identity and gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getTodayTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("epochday", epochday);
        get(params, back);
    }

    /** 获取小组打卡想法数据 */
    public void getBibleStudyGroupCheckinIdeas(String userId, String token, long gid, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // The four checkin-ideas methods all use the same path and differ only in their filters:
        // gid; gid and uid; uid alone; gid and tid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getBibleStudyGroupCheckinIdeas(String userId, String token, long gid, String uid, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // Adds uid to the gid filter.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    public void getBibleStudyGroupCheckinIdeasUserId(String userId, String token, String uid, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // Filters by uid without any gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("uid", uid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }


    public void getBibleStudyGroupCheckinIdeasTid(String userId, String token, long gid, String tid, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse> back) {
        // Filters by gid and the topic id tid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("tid", tid);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /** 点赞/取消 */
    public void getBibleStudyGroupLikesCheckinIdeas(String userId, String token, long cid, String target, BaseHttpCallBack<CommonStringResponse> back) {
        // cid is a long and target a string. Both are sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getLikesCheckinIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("target", target);
        post(params, back);
    }

    /** 小组成员搜索 */
    public void getBibleStudyGroupMembers(long gid, int flag, String keyword, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupMembersResponse> back) {
        // keyword is always sent, even when empty.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFindMembers);
        params.addParameter("gid", gid);
        params.addParameter("flag", flag);
        params.addParameter("keyword", keyword);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /** 根据用户id及小组id判断用户是否属于该小组 */
    public void getBibleStudyGroupCheck(String userId, String token, long gid, BaseHttpCallBack<CommonResponse> back) {
        // Checks whether the user belongs to group gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getCheck);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        get(params, back);
    }

    /** 加入小组 */
    public void postBibleStudyGroupApply(String userId, String token, long gid, String nickname, String body, BaseHttpCallBack<CommonStringResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postApply);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        // nickname is always present: null or empty becomes an empty string, so the key appears in
        // every request.
        if(TextUtils.isEmpty(nickname))
            params.addParameter("nickname", "");
        else
            params.addParameter("nickname", nickname);
        params.addParameter("body", body);
        post(params, back);
    }

    /** 评论信息获取(想法) */
    public void getBibleStudyGroupIdeasComment(String userId, String token, long cid, BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse> back) {
        // Reads the comments of checkin idea cid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getComment);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        get(params, back);
    }

    /** 评论(回复)发布接口  */
    public void getBibleStudyGroupReplyComment(String userId, String token, String funame, long cid, String ruid, String runame, String rrid, String content, BaseHttpCallBack<CommonResponse> back) {
        // Every field is sent unconditionally, including ruid, runame and rrid even for a reply
        // with no target.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postIdeasComment);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("content", content);
        params.addParameter("ruid", ruid);
        params.addParameter("runame", runame);
        params.addParameter("rrid", rrid);
        params.addParameter("funame", funame);
        post(params, back);
    }

    /** 想法评论删除 */
    public void getBibleStudyGroupdeleteComment(String userId, String token, long cid, String rid, int flag, BaseHttpCallBack<CommonResponse> back) {
        // Deletes comment rid on idea cid, with flag sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postdeleteComment);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("rid", rid);
        params.addParameter("flag", flag);
        post(params, back);
    }

    /** 想法删除 */
    public void getBibleStudyGroupdeleteIdeas(String userId, String token, long cid, int flag, BaseHttpCallBack<CommonResponse> back) {
        // Deletes idea cid, with flag sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postdeleteIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("cid", cid);
        params.addParameter("flag", flag);
        post(params, back);
    }

    /**  添加想法 */
    public void postBibleStudyGroupApplyIdeas(String userId, String token, long gid, String nickname, String body, String tid, String title, LocationDto dto, BaseHttpCallBack<BibleStudyGroupAppleIdeasResponse> back) {
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postApplyIdeas);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("nickname", nickname);
        params.addParameter("body", body);
        params.addParameter("tid", tid);
        params.addParameter("title", title);
        // dto becomes JSON through Gson and is sent under the key location. A null dto becomes the
        // text null.
        params.addParameter("location", new Gson().toJson(dto));
        post(params, back);
    }

    /** 创建/修改小组每日主题 */
    public void putDailyTopic(String userId, String token, String tid, String title, String body, long topicDay, String bibles, BaseHttpCallBack<CommonResponse> back) {
        // Creates or edits topic tid. bibles is a caller-built string and topicDay a long. The
        // parameters are logged through Logger.d before the post.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.putDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("tid", tid);
        params.addParameter("title", title);
        params.addParameter("body", body);
        params.addParameter("bibles", bibles);
        params.addParameter("topicDay", topicDay);
        Logger.d("http", params.toString());
        post(params, back);
    }
    /** 小组添加题目接口 */
    public void postDailyTopic(String userId,String token,long gid,String items,BaseHttpCallBack<CommonResponse> back){
        // items holds several topics for group gid in one string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid",gid);
        params.addParameter("items",items);
        post(params,back);
    }

    /** 签到主题接口 */
    public void postCheckinDailyTopic(String userId, String token, long gid, String tid, long topicDay, long time, long today, BaseHttpCallBack<CommonResponse> back) {
        // topicDay, time and today are three separate longs, and all are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postcheckinDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("tid", tid);
        params.addParameter("topicDay", topicDay);
        params.addParameter("time", time);
        params.addParameter("today", today);
        post(params, back);
    }
    /** 主题搜索接口 */
    public void getBibleStudyFindDailyTopic(String userId, String token, long gid, int mode, int order, int start, int rowSize, long today, BaseHttpCallBack<BileStudyFindDailyTopicResponse> back) {
        // mode, order, start, rowSize and today are all sent unchanged.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getFindDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("mode", mode);
        params.addParameter("order", order);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        params.addParameter("today", today);
        get(params, back);
    }
    /** 小组成员信息接口 */
    public void getBibleStudyMember(String userId,long gid,BaseHttpCallBack<BibleStudyMemberResponse> back){
        // Reads the member info of userId in group gid. No token is sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyMember);
        params.addParameter("userId", userId);
        params.addParameter("gid", gid);
        get(params, back);
    }
    /** 获取小组日历 */
    public void getBibleStudyCalendar(String userId, String token, long gid, int years, int months, BaseHttpCallBack<BileStudyCalendarResponse> back) {
        // years and months together choose the calendar month.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getBibleStudyCalendar);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("years", years);
        params.addParameter("months", months);
        get(params, back);
    }

    /** 添加备注 */
    public void postMemberName(String userId, String token, long gid, String uid, String nickname, int flag, BaseHttpCallBack<CommonResponse> back) {
        // Sets nickname for member uid in group gid, with flag sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMemberName);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("uid", uid);
        params.addParameter("nickname", nickname);
        params.addParameter("flag", flag);
        post(params, back);
    }
    /** 退出小组 */
    public void postGropQuit(String userId, String token,long gid,BaseHttpCallBack<CommonResponse> back){
        // The signed-in user leaves group gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupsQuit);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        post(params, back);
    }
    /** 删除小组*/
    public void postGropDelete(String userId, String token,long gid,BaseHttpCallBack<CommonResponse> back){
        // Deletes group gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupsDelete);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        post(params, back);
    }


    /** 关注 */
    public void getBibleStudyGroupMembersTogl(String userId,String token,long gid,String uid,BaseHttpCallBack<CommonResponse> back){
        // Posts uid within group gid to the togl path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupstogl);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("gid",gid);
        params.addParameter("uid",uid);
        post(params, back);
    }

    /** 成员接口设置具体实现接口 */
    public void postmembertodgl(String userId,String token,long gid,String uid,int target,BaseHttpCallBack<CommonResponse>back){
        // target is an int sent as given for member uid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postmembertodgl);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("gid",gid);
        params.addParameter("uid",uid);
        params.addParameter("target",target);
        post(params, back);
    }

    /** 小组成员设置备注 */
    public void postMemberRemarks(String userId,String token,long gid,String uid,String remarks,BaseHttpCallBack<CommonResponse> back){
        // Sets remarks on member uid within group gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMemberRemarks);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("gid",gid);
        params.addParameter("uid",uid);
        params.addParameter("remarks",remarks);
        post(params, back);
    }

    /** 小组踢出接口 */
    public void  postMemberRemove(String userId, String token,long gid,String uid,BaseHttpCallBack<CommonStringResponse> back){
        // Removes member uid from group gid. The reply is a CommonStringResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postMemberRemove);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("gid",gid);
        params.addParameter("uid",uid);
        post(params, back);
    }

    /** 小组每日主题 */
    public void getBibleStudyGroupDailyTopic(String userId, String token, String tid, int flag, BaseHttpCallBack<BibleStudyGroupDailyTopicResponse> back) {
        // Reads topic tid, with flag sent as given.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupDailyTopic);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("tid", tid);
        params.addParameter("flag", flag);
        get(params, back);
    }
    /** 筛选时间内每个人的签到数量接口 */
    public void getBibleStudyGroupDatacount(String userId,String token,long gid,long start,long end,BaseHttpCallBack<BibleStudyGroupDatacountResponse> back){
        // start and end are longs that set the range being counted.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getGroupDatacount);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("gid",gid);
        params.addParameter("start",start);
        params.addParameter("end",end);
        get(params,back);
    }

    /** 获取某天用户像签到情况接口 */
    public void getBibleStudyGroupCheckinCount(String userId,String token,long gid,long epochday,long mode,long start,int rowSize,BaseHttpCallBack<BibleStudyGroupCheckinCountResponse> back){
        // mode and start are longs here while rowSize is an int. All are sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.getGroupCheckinCount);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("gid",gid);
        params.addParameter("epochday",epochday);
        params.addParameter("mode",mode);
        params.addParameter("start",start);
        params.addParameter("rowSize",rowSize);
        get(params,back);
    }

    public void postMemberNotice(String userId, String token, long gid, String notice, BaseHttpCallBack<CommonStringResponse> back){
        // Posts notice text for group gid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupDailyNotice);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("gid",gid);
        params.addParameter("notice",notice);
        post(params, back);
    }
    /** 申请列表删除 */
    public void getBibleStudyGroupMemberapplyDelete(String userId, String token, String rid, BaseHttpCallBack<CommonStringResponse> back){
        // The three application handlers use rid. Delete and nopass reply with
        // CommonStringResponse, while pass replies with CommonResponse.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupMemberApplydelete);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("rid",rid);
        post(params, back);
    }
    public void getBibleStudyGroupMemberapplynopass(String userId, String token, String rid, BaseHttpCallBack<CommonStringResponse> back){
        // Rejects application rid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupMemberApplyNopass);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("rid",rid);
        post(params, back);
    }
    public void getBibleStudyGroupMemberapplypass(String userId, String token, String rid, BaseHttpCallBack<CommonResponse> back){
        // Accepts application rid.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postGroupMemberApplypass);
        params.addParameter("userId",userId);
        params.addParameter("token",token);
        params.addParameter("rid",rid);
        post(params, back);
    }

    /** 小组每日签到接口 */
    public void getBibleStudyGroupDailyCheckin(String userId, String token, String tid, int mode, int start, int rowSize, BaseHttpCallBack<BibleStudyGroupCheckinResponse> back) {
        // Sent as a GET despite the path constant's name. tid, mode and paging are all sent.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postBibleStudyGroupCheckin);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("tid", tid);
        params.addParameter("mode", mode);
        params.addParameter("start", start);
        params.addParameter("rowSize", rowSize);
        get(params, back);
    }

    /** 小组删除id接口 */
    public void getBibleStudyGroupDelete(String userId, String token, long gid, String tid, BaseHttpCallBack<CommonResponse> back) {
        // Posts gid and tid to the delete path.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postBibleStudyGroupDelete);
        params.addParameter("userId", userId);
        params.addParameter("token", token);
        params.addParameter("gid", gid);
        params.addParameter("tid", tid);
        post(params, back);
    }

    /** 获取推荐应用分享地址 */
    public void getRecommendedAppsShareUrl(BaseHttpCallBack<RecommendedAppsResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getapplicationsshareUrl), back);
    }

    /**  查找域名新版接口*/
    public void getFindHosts(BaseHttpCallBack<FindHostsResponse> back){
        get(getRequestParams(BaseApi.getDomain()+ MainApi.getfindhosts),back);
    }

    /** 分享手打接口*/
    public void getSharePunch(BaseHttpCallBack<CommonStringResponse> back){
        get(getRequestParams(BaseApi.getDomain()+ MainApi.getsharepunch),back);
    }

    /**查找版本接口*/
    public void findBibleAnnotationVersion(BaseHttpCallBack<CommonStringResponse> back){
        get(getRequestParams(BaseApi.getDomain()+MainApi.findBibleCommentVersion),back);
    }

    /** 轮播图接口 */
    public void getfindCarousel(BaseHttpCallBack<FindCarouselResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getfindCarousel), back);
    }

    /** 音频轮播图接口 */
    public void getaudioCarousel(BaseHttpCallBack<AudioCarouselResponse> back) {
        get(getRequestParams(BaseApi.getDomain() + MainApi.getaudioCarousel), back);
    }

    /** 添加播放次数接口 */
    public void postVideoItemDocount(String id, String target, BaseHttpCallBack<CommonStringResponse> back) {
        // id + "" turns id into the text sent. target is sent as a string.
        RequestParams params = getRequestParams(BaseApi.getDomain() + MainApi.postVideoItemDocount);
        params.addParameter("id", id + "");
        params.addParameter("target", target);
        post(params, back);
    }

    public void findBible(int version, BaseHttpCallBack<BibleBookResponse> back){}
    /**
     * Returns the Context kept from the first getInstace call.
     */
    public Context getContext(){return context;}

}
