/*
 * Paths of the backend API, each appended to BaseApi.getDomain() (the payment paths to
 * BaseApi.getDonateHost(), getVersion to a caller-given host). Grouped by area.
 */
package com.calmenia.httplib.api;

/**
 * Holds only public static final String fields and no methods, so each value is a compile-time
 * constant that javac copies into every class that reads it. After changing a path, rebuild those
 * classes too or they keep the old text. Every value starts with "/" and has no host, query or
 * trailing slash, so the host it is joined to should not end in "/" or the result holds "//".
 */
public class MainApi {
    // Accounts (first version)
    public static final String login = "/user/login";
    /**
     * Together with login, these first-version paths sit under "/user" with no version segment.
     * The "/v2/user" group below is a separate set, and editing one set does not change the other.
     */
    public static final String register = "/user/register";
    /**
     * loginCode, loginThird and tokenLogin each add one segment to login's "/user/login".
     * tokenLogin ends in "/token" and is not checktoken's "/user/token/check".
     */
    public static final String loginCode = "/user/login/code";
    public static final String loginThird = "/user/login/third";
    public static final String tokenLogin = "/user/login/token";
    public static final String logout = "/user/logout";
    /**
     * The path is "/user/code/send". checkCode is its "/check" sibling and getEmailCode its
     * "/email" sibling, all under "/user/code".
     */
    public static final String getCode = "/user/code/send";
    public static final String checkCode = "/user/code/check";
    public static final String getEmailCode = "/user/code/email";
    /**
     * retrievePwd and resetPass are two distinct paths under "/user/password", "/retrieve" and
     * "/reset"; resetPhone uses "/user/phone" instead.
     */
    public static final String retrievePwd = "/user/password/retrieve";
    public static final String resetPass = "/user/password/reset";
    public static final String resetPhone = "/user/phone/reset";
    /**
     * The field named userInfo holds the edit path "/user/info/edit", while getUserInfo holds
     * "/user/info" itself; swapping them sends a read to the edit path.
     */
    public static final String userInfo = "/user/info/edit";
    public static final String getUserInfo = "/user/info";
    /**
     * checktoken is "/user/token/check", which is not a child of tokenLogin's "/user/login/token".
     */
    public static final String checktoken = "/user/token/check";
    /**
     * QQ and WeChat each get the same three paths: "/bind", "/unbind" and the bare provider path,
     * for example "/user/qq" for getQQ.
     */
    public static final String bindQQ = "/user/qq/bind";
    public static final String unbindQQ = "/user/qq/unbind";
    public static final String getQQ = "/user/qq";
    public static final String bindWeChat = "/user/wechat/bind";
    public static final String unbindWeChat = "/user/wechat/unbind";
    public static final String getWeChat = "/user/wechat";

    // Accounts (second version)
    public static final String getPostV2Login = "/v2/user/login";
    /**
     * The second-version logins add the channel after "/v2/user/login": phone, email or third.
     * postDesktopLogin below adds "desktop" the same way.
     */
    public static final String getPostV2PhoneLogin = "/v2/user/login/phone";
    public static final String getPostV2EmailLogin = "/v2/user/login/email";
    public static final String getPostV2ThirdLogin = "/v2/user/login/third";
    /**
     * Sign-up is "/v2/user/signup", while the first version uses "/user/register"; the two are
     * different paths.
     */
    public static final String getPostV2SignUp = "/v2/user/signup";
    /**
     * getV2Info reads "/v2/user/info", the second-version counterpart of getUserInfo's
     * "/user/info".
     */
    public static final String getV2Info = "/v2/user/info";
    /**
     * "/v2/user/account" is the parent of the bind and unbind paths on the next two lines.
     */
    public static final String getV2AccountInfo = "/v2/user/account";
    public static final String getPostV2BindAccount = "/v2/user/account/bind";
    public static final String getPostV2UnbindAccount = "/v2/user/account/unbind";
    /**
     * Email and phone each get a bind and an unbind path, built as "/v2/user/" + channel + "/bind"
     * or "/unbind".
     */
    public static final String getPostV2BindEmail = "/v2/user/email/bind";
    public static final String getPostV2UnbindEmail = "/v2/user/email/unbind";
    public static final String getPostV2BindPhone = "/v2/user/phone/bind";
    public static final String getPostV2UnbindPhone = "/v2/user/phone/unbind";
    /**
     * Third-party binding here is one pair under "/v2/user/third", not one pair per provider as in
     * the first version.
     */
    public static final String getPostThirdBinding = "/v2/user/third/bind";
    public static final String getPostThirdUnBind = "/v2/user/third/unbind";
    public static final String getPostChangePasswordThroughEmail = "/v2/user/password/email";
    /**
     * Account deletion has three paths: the request at "/v2/user/delete", its "/cancel" child and
     * a status read at its "/info" child.
     */
    public static final String getPostAccountDelete = "/v2/user/delete";
    public static final String getPostAccountCancelDelete = "/v2/user/delete/cancel";
    public static final String getAccountDeleteInfo = "/v2/user/delete/info";
    public static final String postDesktopLogin = "/v2/user/login/desktop";
    /**
     * These two start with "/open", not "/v2/user", although they are listed with the accounts.
     */
    public static final String openServiceCheck = "/open/service/check";
    public static final String openServiceUserInfos = "/open/service/userinfos";

    // System, hosts and catalogues
    public static final String getVersion = "/system/version";
    public static final String checkUrl = "/system/url/check";
    /**
     * getCdnHOST is "/system/cdn/hosts" and getCdnhostDynamic is its "/dynamic" sibling, both
     * under "/system/cdn".
     */
    public static final String getCdnHOST = "/system/cdn/hosts";
    public static final String getCdnhostDynamic = "/system/cdn/dynamic";
    /**
     * getHostReset, getHostWebsite and getShareVideoHOST are all children of "/system/host".
     */
    public static final String getHostReset = "/system/host/reset";
    public static final String getHostWebsite = "/system/host/website";
    /**
     * "/system/hosts" is plural and not under "/system/host/", so code that groups paths by the
     * "/system/host/" prefix misses it.
     */
    public static final String getfindhosts = "/system/hosts";
    public static final String getShareVideoHOST = "/system/host/video/share";
    /**
     * getDonate starts with "/system", so it goes on getDomain() with this group, not on the
     * donate host used by the "/pay" paths.
     */
    public static final String getDonate = "/system/donate";
    public static final String getAliYunV2 = "/system/oss/token";
    /**
     * shareUrl, shareImgUrl, getapplicationsshareUrl and getsharepunch all sit under
     * "/system/share"; shareImgUrl ends in "/qr".
     */
    public static final String shareUrl = "/system/share/url";
    public static final String shareImgUrl = "/system/share/qr";
    public static final String getapplicationsshareUrl = "/system/share/apps";
    public static final String getsharepunch = "/system/share/punch";
    public static final String getCommunityVersion = "/system/community/version";
    public static final String findAudits = "/system/audits";
    /**
     * Fonts have a list path with two children, "/hide" and "/count".
     */
    public static final String getFindfonts = "/system/fonts";
    public static final String hideFonts = "/system/fonts/hide";
    public static final String postfontCount = "/system/fonts/count";
    /**
     * Area lookups are four sibling paths under "/area", not "/system"; none is nested inside
     * another.
     */
    public static final String getCountry = "/area/country";
    public static final String getProvince = "/area/province";
    public static final String getCity = "/area/city";
    public static final String getDistrict = "/area/district";

    // Bibles, annotations, dictionaries
    public static final String getFindV2Bible = "/bible/v2/list";
    /**
     * getFindV2Bible above puts "/v2" after "/bible", not first as the account paths do. This path
     * and the rest of the group carry no version segment.
     */
    public static final String findBibletVersion = "/bible/version";
    public static final String getBibleDown = "/bible/down";
    /**
     * Annotations have a list path and a version path under "/bible/comment", matching
     * findBibletVersion's "/bible/version" for Bibles.
     */
    public static final String findBibleComment = "/bible/comment/list";
    public static final String findBibleCommentVersion = "/bible/comment/version";
    public static final String findDictionaryV27z = "/bible/dictionary/list";
    public static final String segmentation = "/bible/segmentation";
    /**
     * referencesByName is findReference's path plus "/name".
     */
    public static final String findReference = "/bible/reference";
    public static final String referencesByName = "/bible/reference/name";
    /**
     * getHotSearch and getPageAllNum also sit under "/bible", at "/search/hot" and "/page/num".
     */
    public static final String getHotSearch = "/bible/search/hot";
    public static final String getPageAllNum = "/bible/page/num";

    // Notices, messages and feedback
    public static final String findNotice = "/notice/system";
    /**
     * findNoticeV2 puts "/v2" after "/notice", as getFindV2Bible does after "/bible".
     */
    public static final String findNoticeV2 = "/notice/v2/system";
    /**
     * Exchange and comment notices each pair a read path with a "/delete" child.
     * noticeCommonDelete at "/notice/delete" carries no kind segment.
     */
    public static final String findExchangeNotice = "/notice/exchange";
    public static final String deleteExchangeNotice = "/notice/exchange/delete";
    public static final String findCommentNotice = "/notice/comment";
    public static final String deleteCommentNotice = "/notice/comment/delete";
    /**
     * Authentication notices have three paths: read, "/edit" and "/apply". Import notices below
     * have read and "/edit" only.
     */
    public static final String findAuthenticationNotice = "/notice/authentication";
    public static final String editAuthenticationNotice = "/notice/authentication/edit";
    public static final String noticeAuthentication = "/notice/authentication/apply";
    public static final String findImportNotice = "/notice/import";
    public static final String editImportNotice = "/notice/import/edit";
    public static final String noticeCommonDelete = "/notice/delete";
    /**
     * Feedback has six paths under "/feedback": add, list, reply, read, unread and clear.
     */
    public static final String postFeedback = "/feedback/add";
    public static final String findFeedback = "/feedback/list";
    /**
     * putFeedback is the reply path "/feedback/reply", not an edit path.
     */
    public static final String putFeedback = "/feedback/reply";
    public static final String postFeedbackRead = "/feedback/read";
    public static final String getFeedbackUnread = "/feedback/unread";
    public static final String clearFeedback = "/feedback/clear";

    // Favourites, labels (bookmarks), notes, marks
    public static final String addFavor = "/favor/add";
    /**
     * addFavorMore is addFavor's path plus "/more". getMeAllFavors is "/favor/all", which differs
     * from getFavor's "/favor/list".
     */
    public static final String addFavorMore = "/favor/add/more";
    public static final String getFavor = "/favor/list";
    public static final String getMeAllFavors = "/favor/all";
    /**
     * deleteBible and clearBible act on favourites: their paths are "/favor/delete" and
     * "/favor/clear", not anything under "/bible".
     */
    public static final String deleteBible = "/favor/delete";
    public static final String clearBible = "/favor/clear";
    /**
     * Bookmarks use "/bookmark". addLabelList is the "/bookmark/add/list" path beside the single
     * add.
     */
    public static final String addBookMark = "/bookmark/add";
    public static final String addLabelList = "/bookmark/add/list";
    public static final String getBookMark = "/bookmark/list";
    public static final String deleteBookMark = "/bookmark/delete";
    public static final String clearBookMark = "/bookmark/clear";
    public static final String addNote = "/note/add";
    /**
     * addNoteList is the list form of addNote. resetNote is the "/note/edit" path and
     * deleteBibleNote is the "/note/delete" path.
     */
    public static final String addNoteList = "/note/add/list";
    public static final String getNote = "/note/list";
    public static final String resetNote = "/note/edit";
    public static final String deleteBibleNote = "/note/delete";
    public static final String clearNote = "/note/clear";
    /**
     * Marks have only an add path and a list path under "/mark".
     */
    public static final String postMarks = "/mark/add";
    public static final String getAllFollowMark = "/mark/list";

    // Reading statistics, check-in cards, listening records
    public static final String addReadCount = "/read/count/add";
    /**
     * Reading counts have an add path and a read path, "/read/count/add" and "/read/count".
     */
    public static final String getReadCount = "/read/count";
    /**
     * Punch paths follow add, list, edit, delete and clear under "/punch", the same five actions
     * as notes.
     */
    public static final String addPunchClock = "/punch/add";
    public static final String getPunchClock = "/punch/list";
    public static final String resetPunchClock = "/punch/edit";
    public static final String deletePunchClock = "/punch/delete";
    public static final String clearPunchClock = "/punch/clear";
    /**
     * Records have a single add, a list add "/record/add/list" and a delete; this group has no
     * read path for them.
     */
    public static final String postRecord = "/record/add";
    public static final String postRecords = "/record/add/list";
    public static final String postRecordDel = "/record/delete";

    // Study books and study notes
    public static final String findStudyBook = "/study/book/list";
    /**
     * Study collections use add, list, delete and clear under "/study/collect". findStudyBook is
     * "/study/book/list", outside that prefix.
     */
    public static final String addStudy = "/study/collect/add";
    public static final String getStudy = "/study/collect/list";
    public static final String deleteStudy = "/study/collect/delete";
    public static final String clearStudy = "/study/collect/clear";
    /**
     * Study notes repeat that set under "/study/note", with resetStudyNote as the "/edit" path.
     */
    public static final String addStudyNote = "/study/note/add";
    public static final String getStudyNote = "/study/note/list";
    public static final String resetStudyNote = "/study/note/edit";
    public static final String deleteStudyNote = "/study/note/delete";
    public static final String clearStudyNote = "/study/note/clear";

    // Reading plans
    public static final String addPlan = "/plan/add";
    /**
     * findPlan reads "/plan/mine" and findHistoryPlan reads "/plan/history"; movePlanToHistory is
     * the "/move" child of the latter.
     */
    public static final String findPlan = "/plan/mine";
    public static final String findHistoryPlan = "/plan/history";
    public static final String movePlanToHistory = "/plan/history/move";
    /**
     * deleteSchdule holds the plan delete path "/plan/delete".
     */
    public static final String deleteSchdule = "/plan/delete";
    /**
     * changePlan, resetPlan, openPlan and planEdit are four different paths; "/plan/reset" and
     * "/plan/edit" are separate endpoints.
     */
    public static final String changePlan = "/plan/change";
    public static final String resetPlan = "/plan/reset";
    public static final String openPlan = "/plan/open";
    public static final String planEdit = "/plan/edit";
    public static final String planUcount = "/plan/ucount";
    public static final String addPlanRecord = "/plan/record/add";
    public static final String getPlanById = "/plan/get";
    /**
     * getPlanSquareGroup is the "/group" child of getPlanSquare, while findPlanGroup is
     * "/plan/group" directly.
     */
    public static final String getPlanSquare = "/plan/square";
    public static final String getPlanSquareGroup = "/plan/square/group";
    public static final String findPlanGroup = "/plan/group";
    /**
     * findScheduleSquare is under "/plan/schedule/square", not under getPlanSquare's
     * "/plan/square".
     */
    public static final String findScheduleSquare = "/plan/schedule/square";
    /**
     * Plan collecting has add, delete, list and ids paths under "/plan/collect".
     */
    public static final String addPlanCollect = "/plan/collect/add";
    public static final String deletePlanCollect = "/plan/collect/delete";
    public static final String getCollectPlan = "/plan/collect/list";
    public static final String getCollectPlanId = "/plan/collect/ids";

    // Daily verses and pictures
    public static final String dailyScriptures = "/daily/scriptures";
    /**
     * dailyScriptures is "/daily/scriptures", and the next five paths are its children: 7day,
     * history, type, size and small.
     */
    public static final String dailyScriptures7day = "/daily/scriptures/7day";
    public static final String dailyScripturesHistory = "/daily/scriptures/history";
    public static final String dailyScripturesType = "/daily/scriptures/type";
    public static final String dailyScripturesSize = "/daily/scriptures/size";
    public static final String dailyScripturesSmall = "/daily/scriptures/small";
    /**
     * dailyLarge is "/daily/large", beside "/daily/scriptures" rather than under it as
     * dailyScripturesSmall is.
     */
    public static final String dailyLarge = "/daily/large";
    public static final String findDailySentences = "/daily/sentences";
    /**
     * The picture library and its tags share "/daily/picture"; movieAndImage is
     * "/daily/movie/image".
     */
    public static final String pictureLibrary = "/daily/picture/library";
    public static final String pictureLibraryTag = "/daily/picture/tag";
    public static final String movieAndImage = "/daily/movie/image";

    // Audio Bibles and carousels
    public static final String getVoiceList = "/audio/list";
    /**
     * The voice list, catalog and verse item paths all sit under "/audio".
     */
    public static final String getVoiceCatalog = "/audio/catalog";
    public static final String audioVerseItem = "/audio/verse/item";
    /**
     * There are two carousel paths: getaudioCarousel under "/audio" and getfindCarousel under
     * "/find". getCarouselItems is the "/items" child of getfindCarousel.
     */
    public static final String getaudioCarousel = "/audio/carousel";
    public static final String getfindCarousel = "/find/carousel";
    public static final String getCarouselItems = "/find/carousel/items";

    // Videos
    public static final String getVideoTops = "/video/tops";
    /**
     * Video paths sit under "/video"; postVideoItemDocount ends in "/video/item/count".
     */
    public static final String getVideoSeries = "/video/series";
    public static final String getVideoDetail = "/video/detail";
    public static final String getSpeakers = "/video/speakers";
    public static final String postVideoItemDocount = "/video/item/count";

    // Collected app links
    public static final String recommendAppLink = "/applink/recommend";
    /**
     * App links use seven paths under "/applink": recommend, mine, join, add, edit, delete and
     * sort.
     */
    public static final String getMyAppLink = "/applink/mine";
    public static final String joinAppLink = "/applink/join";
    public static final String addMyAppLink = "/applink/add";
    public static final String editAppLink = "/applink/edit";
    public static final String deleteAppLink = "/applink/delete";
    public static final String sortAppLink = "/applink/sort";

    // Ideas (thoughts on verses), comments and replies
    public static final String postIdea = "/idea/add";
    /**
     * editIdea, deleteIdea and clearIdea are three separate paths beside postIdea's "/idea/add".
     */
    public static final String editIdea = "/idea/edit";
    public static final String deleteIdea = "/idea/delete";
    public static final String clearIdea = "/idea/clear";
    public static final String ideaDetail = "/idea/detail";
    public static final String ideaHistory = "/idea/history";
    /**
     * Three count paths differ: ideaNum is "/idea/num", chapterIdeaNum is "/idea/chapter/num" and
     * getIdeaCount is "/idea/count".
     */
    public static final String ideaNum = "/idea/num";
    public static final String chapterIdea = "/idea/chapter";
    public static final String chapterIdeaNum = "/idea/chapter/num";
    /**
     * myIdea is "/idea/mine" and myIdeaList is its "/list" child.
     */
    public static final String myIdea = "/idea/mine";
    public static final String myIdeaList = "/idea/mine/list";
    public static final String getIdeaCount = "/idea/count";
    public static final String praiseIdea = "/idea/praise";
    public static final String collectIdea = "/idea/collect";
    public static final String reportIdea = "/idea/report";
    /**
     * getWonderComment is "/idea/wonder", outside the "/idea/discuss" paths that follow.
     */
    public static final String getWonderComment = "/idea/wonder";
    /**
     * Discussions have four paths; deleteDiscuss ("/delete") and removeDiscuss ("/remove") are
     * different paths.
     */
    public static final String discussIdea = "/idea/discuss/add";
    public static final String praiseDiscuss = "/idea/discuss/praise";
    public static final String deleteDiscuss = "/idea/discuss/delete";
    public static final String removeDiscuss = "/idea/discuss/remove";
    /**
     * Replies have add and save as two paths, "/idea/reply/add" and "/idea/reply/save", plus
     * delete and list.
     */
    public static final String postReply = "/idea/reply/add";
    public static final String saveReply = "/idea/reply/save";
    public static final String deleteReply = "/idea/reply/delete";
    public static final String getReplys = "/idea/reply/list";
    /**
     * Interactions have a list path and a remove path under "/idea/interaction".
     */
    public static final String interactionList = "/idea/interaction/list";
    public static final String interactionRemove = "/idea/interaction/remove";

    // People: follow, ignore, identity
    public static final String focusPerson = "/person/focus";
    /**
     * getAttention is "/person/attention", separate from focusPerson's "/person/focus" and that
     * path's "/me" and "/mine" children.
     */
    public static final String getAttention = "/person/attention";
    public static final String getFocusMe = "/person/focus/me";
    public static final String getMyFocus = "/person/focus/mine";
    /**
     * The follow list and count sit under "/person/follow", not under "/person/focus".
     */
    public static final String getFollowList = "/person/follow/list";
    public static final String followCount = "/person/follow/count";
    /**
     * ignoreSb holds "/person/ignore"; ignorePerson is its "/list" child and cancelIgnore its
     * "/cancel" child.
     */
    public static final String ignoreSb = "/person/ignore";
    public static final String ignorePerson = "/person/ignore/list";
    public static final String cancelIgnore = "/person/ignore/cancel";
    /**
     * Identify has a read path, a "/status" child and an "/apply" child.
     */
    public static final String getIdentify = "/person/identify";
    public static final String getIdentifyStatue = "/person/identify/status";
    public static final String identifyPost = "/person/identify/apply";

    // Community: questions, answers, prayers
    public static final String exchangeIndex = "/exchange/index";
    /**
     * Questions use two segments under "/exchange": "trouble" for lists, replies, adopt and
     * discuss, and "quest" for praise and collect.
     */
    public static final String findTrouble = "/exchange/trouble/list";
    public static final String findTroubleReplyPage = "/exchange/trouble/reply/list";
    /**
     * Trouble replies are removed through "/remove", while pray replies below use "/delete".
     */
    public static final String postTroubleReply = "/exchange/trouble/reply/add";
    public static final String removeTroubleReply = "/exchange/trouble/reply/remove";
    public static final String adoptTrouble = "/exchange/trouble/adopt";
    public static final String getTroubleDiscuss = "/exchange/trouble/discuss";
    public static final String praiseQuest = "/exchange/quest/praise";
    public static final String praiseQuestDiscuss = "/exchange/quest/discuss/praise";
    public static final String collectQuest = "/exchange/quest/collect";
    public static final String findAnswer = "/exchange/answer/list";
    /**
     * Every prayer path starts with "/exchange/pray"; addOrRemovePrayBox has a single path,
     * "/exchange/pray/box".
     */
    public static final String findPray = "/exchange/pray/list";
    public static final String findPrayReplyPage = "/exchange/pray/reply/list";
    public static final String postPrayReply = "/exchange/pray/reply/add";
    public static final String deletePrayReply = "/exchange/pray/reply/delete";
    public static final String getPrayDiscuss = "/exchange/pray/discuss";
    public static final String deletePrayDiscuss = "/exchange/pray/discuss/delete";
    public static final String prayPraise = "/exchange/pray/praise";
    public static final String prayDiscussPraise = "/exchange/pray/discuss/praise";
    public static final String addOrRemovePrayBox = "/exchange/pray/box";
    public static final String getPrayRoomData = "/exchange/pray/room";
    public static final String postPrayRecords = "/exchange/pray/records";

    // Donation and payment (on BaseApi.getDonateHost())
    public static final String getDentrance = "/pay/entrance";
    /**
     * WeChat and Alipay each get a create path and a payment path, under "/pay/wechat" and
     * "/pay/alipay".
     */
    public static final String createWeChat = "/pay/wechat/create";
    public static final String createAliPay = "/pay/alipay/create";
    public static final String paymentWeChat = "/pay/wechat/payment";
    public static final String paymentAli = "/pay/alipay/payment";
    /**
     * deLinks and postPayInfo also start with "/pay", so they go on the donate host with the rest
     * of this group.
     */
    public static final String deLinks = "/pay/links";
    public static final String postPayInfo = "/pay/info";

    // Bible study groups
    public static final String addStudyGroup = "/group/add";
    /**
     * Group create and edit are "/group/add" and "/group/edit"; getBibleStudyGroup reads
     * "/group/mine" and getBibleStudyGroupSquare reads "/group/square".
     */
    public static final String putStudyGroup = "/group/edit";
    public static final String getBibleStudyGroup = "/group/mine";
    public static final String getBibleStudyGroupSquare = "/group/square";
    public static final String getBibleStudyFindUserjoin = "/group/userjoin";
    public static final String getBibleStudyMember = "/group/member";
    public static final String getBibleStudyCalendar = "/group/calendar";
    /**
     * checkGet is "/group/check/exist", a child of getCheck's "/group/check", while getGet is
     * "/group/get".
     */
    public static final String getGet = "/group/get";
    public static final String checkGet = "/group/check/exist";
    public static final String getCheck = "/group/check";
    /**
     * "/group/members" (plural) differs from getBibleStudyMember's "/group/member" and from the
     * "/group/member/..." action paths below.
     */
    public static final String getFindMembers = "/group/members";
    public static final String getRanks = "/group/ranks";
    /**
     * Topic paths sit under "/group/topic", but postGroupDailyNotice is "/group/notice", outside
     * it.
     */
    public static final String getFindDailyTopic = "/group/topic/daily";
    public static final String getTodayTopic = "/group/topic/today";
    public static final String postDailyTopic = "/group/topic/add";
    public static final String putDailyTopic = "/group/topic/edit";
    public static final String postGroupDailyTopic = "/group/topic/group";
    public static final String postGroupDailyNotice = "/group/notice";
    public static final String postcheckinDailyTopic = "/group/topic/checkin";
    /**
     * postBibleStudyGroupCheckin and its "/count" child are separate from postcheckinDailyTopic's
     * "/group/topic/checkin".
     */
    public static final String postBibleStudyGroupCheckin = "/group/checkin";
    public static final String getGroupCheckinCount = "/group/checkin/count";
    /**
     * getGroupDatacount is "/group/datacount", not a child of "/group/checkin".
     */
    public static final String getGroupDatacount = "/group/datacount";
    /**
     * Ideas have a list path plus "/likes" and "/delete" children; comments have list, add and
     * delete under "/group/comment".
     */
    public static final String getCheckinIdeas = "/group/ideas";
    public static final String getLikesCheckinIdeas = "/group/ideas/likes";
    public static final String postdeleteIdeas = "/group/ideas/delete";
    public static final String getComment = "/group/comment/list";
    public static final String postIdeasComment = "/group/comment/add";
    public static final String postdeleteComment = "/group/comment/delete";
    /**
     * Applications have five paths under "/group/apply": the bare apply plus ideas, pass, nopass
     * and delete.
     */
    public static final String postApply = "/group/apply";
    public static final String postApplyIdeas = "/group/apply/ideas";
    public static final String postGroupMemberApplypass = "/group/apply/pass";
    public static final String postGroupMemberApplyNopass = "/group/apply/nopass";
    public static final String postGroupMemberApplydelete = "/group/apply/delete";
    /**
     * Member actions share the "/group/member/" prefix: togl, todgl, name, remarks and remove.
     */
    public static final String postGroupstogl = "/group/member/togl";
    public static final String postmembertodgl = "/group/member/todgl";
    public static final String postMemberName = "/group/member/name";
    public static final String postMemberRemarks = "/group/member/remarks";
    public static final String postMemberRemove = "/group/member/remove";
    /**
     * postGroupsDelete, postGroupsQuit and postBibleStudyGroupDelete map to three distinct paths:
     * "/group/delete", "/group/quit" and "/group/remove".
     */
    public static final String postGroupsDelete = "/group/delete";
    public static final String postGroupsQuit = "/group/quit";
    public static final String postBibleStudyGroupDelete = "/group/remove";
}
