/*
 * Shows a user's profile page: header details, follow counts, a follow button and four tabs of
 * that user's ideas, questions, prayers and answers, each hosted in its own fragment. onCreate
 * binds views and wires listeners in initView, then initData decides whether the page is the
 * viewer's own, starts the network requests and attaches all four fragments in one transaction.
 * The HTTP callbacks fill the header, counts and follow state as they arrive, while pageMode and
 * tabMap together decide which fragment is visible. Following or unfollowing updates the local
 * follower count and broadcasts a "person_exchange" EventBus message so other screens can react.
 */
package com.calmenia.biblevip.exchange;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.person.AnswerFragment;
import com.calmenia.biblevip.exchange.person.IdeaFragment;
import com.calmenia.biblevip.exchange.person.PrayFragment;
import com.calmenia.biblevip.exchange.person.QuestFragment;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.identification.IdentificationActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PageAllNumResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

/**
 * 个人主页 2
 */

public class PersonPage2Activity extends BaseBibleActivity {

    /**
     * Intent extra key whose value is the id of the profile to show; initData reads it.
     */
    private static String userIdExtra = "extraUserId";
    /**
     * Selected tab: 0 ideas, 1 questions, 2 prayers, 3 answers; changePage maps it to a fragment
     * tag.
     */
    private int pageMode = 0;
    private TextView headIdeaText;
    private TextView headAnswerText;
    private TextView headQuestText;
    private TextView headPrayText;

    private FrameLayout headIdeaPage;
    private FrameLayout headQuestionPage;
    private FrameLayout headPrayPage;
    private FrameLayout headAnswerPage;
    private TextView identifyText;
    LinearLayout identify_bar;
    private TextView userName;
    private ImageView userAvatar;
    private TextView userSign;
    private TextView userLocal;

    private TextView ideaFocusText;
    private TextView hisFocus;
    private TextView hisFocusEn;
    private TextView hisFocusText;
    private TextView focusHe;
    private TextView focusHeEn;
    private TextView focusHeText;
    ImageView activityClose;
    TextView noShowText;
    FrameLayout answerPage;
    LinearLayout topContainer;
    FrameLayout prayPage;
    FrameLayout questPage;
    TextView questText;
    FrameLayout ideaPage;
    TextView focusText;
    LinearLayout noThingShow;
    TextView answerText;
    ImageView topTop;
    private ImageView vipIcon;
    LinearLayout topNumContainer;
    /**
     * Follower count of the shown user, from followCount type 2; focusSb adjusts it by one after
     * each successful follow or unfollow so the label can refresh without another request.
     */
    private int focusNum;
    TextView prayText;
    NestedScrollView nested;
    TextView top_title;
    LRecyclerView pageList;
    TextView ideaText;
    private ImageView personPageBack;
    private String userId;
    /**
     * The viewer's own cached profile, not the shown user's; focusSb sends its nickname and icon
     * with a follow request.
     */
    private UserDto userDto;
    /**
     * Stays empty unless getAttention returns a nonempty mark name; getMarkName exposes it.
     */
    private String markName = "";
    private FragmentManager fragmentMgr;
    /**
     * Shared transaction: initData opens it, addFragment queues into it, commitFragment commits
     * it, and onChangeFragment replaces it with a fresh one for each tab switch.
     */
    private FragmentTransaction ft;
    private final String Tag_idea = "Tag_idea";
    private final String Tag_quest = "Tag_quest";
    private final String Tag_pray = "Tag_pray";
    private final String Tag_answer = "Tag_answer";
    /**
     * Tag to fragment, filled once in initData; onChangeFragment hides every entry except the
     * requested one.
     */
    private Map<String, Fragment> tabMap = new HashMap<>();
    /**
     * Last vertical scroll offset of the NestedScrollView, used for the top bar fade; changePage
     * resets it to 0.
     */
    private int nowHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_page2);
        // initView must run first, because initData and its callbacks change the visibility and
        // text of the views it looks up.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Every request and fragment below is keyed by this id.
        userId = getIntent().getStringExtra(userIdExtra);
        fragmentMgr = getSupportFragmentManager();
        // Opened here so the addFragment calls below can queue into it before commitFragment.
        ft = fragmentMgr.beginTransaction();

        try {
            // The JSON parse and the equals call on userId both sit inside the try, so a missing
            // extra or bad cached JSON is only printed, and the requests and fragments below still
            // run.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            // Three cases: logged in and viewing yourself, logged out, or logged in and viewing
            // someone else; in the last case the follow buttons keep their layout visibility and
            // the count labels get no click handler.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                if (userId.equals(PersonPre.getUserID())) {
                    //自己
                    ideaFocusText.setVisibility(View.GONE);
                    focusText.setVisibility(View.GONE);
                    identify_bar.setVisibility(View.VISIBLE);
                    // Only on your own page do the two count labels open IdeaFocusActivity: extra
                    // 0 opens the following list, extra 1 the followers list, both with request
                    // code 1077.
                    hisFocusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//进入关注列表
                            Intent intent = new Intent();
                            intent.setClass(mContext, IdeaFocusActivity.class);
                            intent.putExtra("BIBLE_VIPfocus_in_page", 0);
                            startActivityForResult(intent, 1077);
                            new FirebaseUtils(mContext).doLogEvent("page_me_following");
                        }
                    });
                    focusHeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, IdeaFocusActivity.class);
                            intent.putExtra("BIBLE_VIPfocus_in_page", 1);
                            startActivityForResult(intent, 1077);
                            new FirebaseUtils(mContext).doLogEvent("page_me_followers");
                        }
                    });
                }
            } else {
                // Logged-out viewers cannot follow, so the follow buttons are hidden, as they are
                // on your own page.
                identify_bar.setVisibility(View.VISIBLE);
                ideaFocusText.setVisibility(View.GONE);
                focusText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These requests run asynchronously and fill the header when they return, independent of
        // the fragment setup below.
        getFocusNum();
        getAllNum();
        //添加fragment
        addFragment(new IdeaFragment(userId), Tag_idea);
        addFragment(new QuestFragment(userId), Tag_quest);
        addFragment(new PrayFragment(userId), Tag_pray);
        addFragment(new AnswerFragment(userId), Tag_answer);
        // Must follow the addFragment calls, because onChangeFragment replaces ft with a new
        // transaction.
        commitFragment();
        // Starts on the ideas tab, matching the initial pageMode of 0.
        onChangeFragment(Tag_idea);
    }

    /**
     * 添加fragment到mgr
     *
     * @param fragment
     * @param Tag
     */
    public void addFragment(Fragment fragment, String Tag) {
        // Recording the fragment in tabMap lets onChangeFragment find it later by tag.
        Fragment restored = fragmentMgr.findFragmentByTag(Tag);
        if (restored != null) {
            tabMap.put(Tag, restored);
            return;
        }
        tabMap.put(Tag, fragment);
        ft.add(R.id.layout_body, fragment, Tag);
    }

    /**
     * 提交事务
     */
    public void commitFragment() {
        // Commits everything queued through addFragment; calling it before those adds would leave
        // them out.
        ft.commit();
    }

    /**
     * 切换fragment
     *
     * @param Tag
     */
    public void onChangeFragment(String Tag) {
        // An empty or null tag leaves the current visibility unchanged.
        if (!TextUtils.isEmpty(Tag)) {
            // A new transaction each time, since the earlier one has already been committed.
            ft = fragmentMgr.beginTransaction();
            for (String tag : tabMap.keySet()) {
                if (!tag.equals(Tag)) {
                    ft.hide(tabMap.get(tag));
                }
            }
            // commitAllowingStateLoss lets the switch commit even after the activity's state has
            // been saved.
            ft.show(tabMap.get(Tag)).commitAllowingStateLoss();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        top_title = findViewById(R.id.top_title);
        pageList = findViewById(R.id.page_list);
        topTop = findViewById(R.id.top_top);
        topContainer = findViewById(R.id.top_container);
        focusText = findViewById(R.id.focus_text);
        // This button and ideaFocusText share one follow state, read from ideaFocusText's selected
        // flag; this one unfollows right away, without the confirmation dialog ideaFocusText
        // shows.
        focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ideaFocusText.isSelected()) {
                    focusSb(0);
                } else {
                    focusSb(1);
                }
            }
        });
        ideaPage = findViewById(R.id.idea_page);
        questPage = findViewById(R.id.quest_page);
        prayPage = findViewById(R.id.pray_page);
        answerPage = findViewById(R.id.answer_page);
        ideaText = findViewById(R.id.idea_text);
        questText = findViewById(R.id.quest_text);
        prayText = findViewById(R.id.pray_text);
        answerText = findViewById(R.id.answer_text);
        noThingShow = findViewById(R.id.no_thing_show);
        noShowText = findViewById(R.id.no_show_text);
        activityClose = findViewById(R.id.activity_close);
        activityClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topNumContainer = findViewById(R.id.top_num_container);
        nested = findViewById(R.id.nested);
        personPageBack = findViewById(R.id.page_head_back);
        userAvatar = findViewById(R.id.user_avatar);
        userName = findViewById(R.id.user_name);
        vipIcon = findViewById(R.id.vip_icon);
        userSign = findViewById(R.id.user_sign);
        userLocal = findViewById(R.id.user_local);

        ideaFocusText = findViewById(R.id.idea_focus_text);
        headIdeaText = findViewById(R.id.head_idea_text);
        headAnswerText = findViewById(R.id.head_answer_text);
        headQuestText = findViewById(R.id.head_quest_text);
        headPrayText = findViewById(R.id.head_pray_text);
        headIdeaPage = findViewById(R.id.head_idea_page);
        headQuestionPage = findViewById(R.id.head_quest_page);
        headPrayPage = findViewById(R.id.head_pray_page);
        headAnswerPage = findViewById(R.id.head_answer_page);
        hisFocus = findViewById(R.id.his_focus);
        hisFocusEn = findViewById(R.id.his_focus_en);
        hisFocusText = findViewById(R.id.his_focus_text);
        focusHe = findViewById(R.id.focus_he);
        focusHeEn = findViewById(R.id.focus_he_en);
        focusHeText = findViewById(R.id.focus_he_text);
        identifyText = findViewById(R.id.identify_text);
        identify_bar = findViewById(R.id.identify_bar);
        identify_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityResult(IdentificationActivity.class, 1040);
            }
        });
        // Shows the cached identification status at once (greater than 2 means identified);
        // getIdentifyStatue below refreshes it from the server.
        if (PersonalPre.getIdentifyStatus() > 2) {
            identifyText.setText(R.string.already_identify);
        } else {
            identifyText.setText(getString(R.string.apply_identification));
        }
        // Queries the logged-in user's own status, whichever profile is being shown.
        getIdentifyStatue();
        // View.setOnScrollChangeListener exists only from API 23, so on older devices the top bar
        // keeps its layout alpha and the count strip stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nested.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Kept in a field so changePage can reset it.
                    nowHeight = scrollY;
                    Logger.d("test", "t:" + scrollY);
                    //顶部栏随滚动渐显
                    if (nowHeight < DensityUtil.dip2px(70)) {
                        // The top bar fades in over the first 70dp of scrolling while the close
                        // button fades out; on a screen where 70dp is 210px, scrollY 105 gives
                        // alpha 0.5 to both.
                        topContainer.setAlpha((float) nowHeight / DensityUtil.dip2px(70));
                        topTop.setAlpha((float) nowHeight / DensityUtil.dip2px(70));
                        activityClose.setAlpha(1 - ((float) nowHeight / DensityUtil.dip2px(70)));
                    } else {
                        topContainer.setAlpha(1);
                        topTop.setAlpha(1);
                        activityClose.setAlpha(0);
                    }
                    // The count strip appears once the scroll passes 152dp less the status bar
                    // height.
                    if (nowHeight < (DensityUtil.dip2px(152) - ImmerseModeUtils.getStatusBarHeight(mContext))) {
                        topNumContainer.setVisibility(View.GONE);
                    } else {
                        topNumContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Hidden at start whatever the API level; on API 23 and up the scroll listener shows it
        // later.
        topNumContainer.setVisibility(View.GONE);
        ideaFocusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ideaFocusText.isSelected()) {
                    // Unfollowing asks for confirmation first; following goes straight to
                    // focusSb(1).
                    DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_cancel_focus), (dialog, which) -> focusSb(0));
                } else {
                    focusSb(1);
                }
            }
        });
        // Each listener returns early when its tab is already selected, so repeated taps do not
        // rebuild the tab state.
        View.OnClickListener headListener = view -> {
            if (pageMode == 0) return;
            pageMode = 0;
            changePage();
        };
        View.OnClickListener questionListener = view -> {
            if (pageMode == 1) return;
            pageMode = 1;
            changePage();
        };
        View.OnClickListener answerListener = view -> {
            if (pageMode == 2) return;
            pageMode = 2;
            changePage();
        };
        View.OnClickListener prayListener = view -> {
            if (pageMode == 3) return;
            pageMode = 3;
            changePage();
        };
        headIdeaPage.setOnClickListener(headListener);
        headQuestionPage.setOnClickListener(questionListener);
        // Listener names do not match the views: the answer tabs get prayListener, which sets mode
        // 3, and the pray tabs get answerListener, which sets mode 2; changePage maps 3 to answers
        // and 2 to prayers, so each tab still opens its own content.
        headAnswerPage.setOnClickListener(prayListener);
        headPrayPage.setOnClickListener(answerListener);
        ideaPage.setOnClickListener(headListener);
        questPage.setOnClickListener(questionListener);
        answerPage.setOnClickListener(prayListener);
        prayPage.setOnClickListener(answerListener);
    }

    //获取是否身份认证
    private void getIdentifyStatue() {
        // The progress indicator is turned off before the base onStarted runs, so this background
        // check does not block the screen.
        UserHttpHelper.getInstace(this).getIdentifyStatue(PersonPre.getUserID(), PersonPre.getUserToken()
                , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object from, CommonResponse result) {
                        // The returned status is saved first, so the check below and later
                        // onActivityResult calls read the new value.
                        PersonalPre.saveIdentifyStatus(result.getData());
                        // Rereads the cached profile and stores the result in authvip: 1 when
                        // identified, else 0, then writes it back.
                        UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                        if (PersonalPre.getIdentifyStatus() > 2) {
                            identifyText.setText(R.string.already_identify);
                            userDto.setAuthvip(1);
                        } else {
                            userDto.setAuthvip(0);
                            identifyText.setText(getString(R.string.apply_identification));
                        }
                        PersonPre.saveUserInfo(gson.toJson(userDto));
                    }

                    // Failures and errors are ignored; the label keeps the cached status set in
                    // initView.
                    @Override
                    public void onResultFail(Object from, CommonResponse result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }
                });

    }

    /**
     * 关注
     *
     * @param focus
     */
    private void focusSb(int focus) {
        // Without a logged-in user nothing is sent, and userDto is never read.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            return;
        }
        // focus 1 follows the shown user and 0 unfollows; the UI changes only in onResultSuccess,
        // so a failed request leaves the buttons as they were.
        UserHttpHelper.getInstace(this).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName()
                , userDto.getIcon(), userId, focus, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object from, CommonResponse result) {
                        // Both buttons switch to the followed state, and the follower count goes
                        // up by one before it is shown again.
                        if (focus == 1) {
                            focusText.setText(getString(R.string.already_focus));
                            ideaFocusText.setSelected(true);
                            ideaFocusText.setText(getString(R.string.already_focus));
                            // Local update only: starting from 10 followers, a follow shows 11 and
                            // an unfollow after it shows 10 again, without asking the server.
                            focusNum += 1;
                            // Only the English layout uses a separate number view, so the code
                            // picks which of the two views to fill and show.
                            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {//英文才有这个
                                focusHeEn.setText(NumSetUtils.changePageNum(focusNum));
                                focusHeEn.setVisibility(View.VISIBLE);
                                focusHe.setVisibility(View.GONE);
                            } else {
                                focusHe.setText(NumSetUtils.changePageNum(focusNum));
                                focusHe.setVisibility(View.VISIBLE);
                                focusHeEn.setVisibility(View.GONE);
                            }
                            PersonalPre.addFollow(userId);
                            // Besides the stored follow list, an EventBus message is posted with
                            // type 3 and class 31 for follow or 32 for unfollow, carrying the
                            // shown user's id.
                            postFunc(3, 31, 0, userId);
                        } else {
                            focusText.setText(getString(R.string.focus_plus_text));
                            ideaFocusText.setSelected(false);
                            ideaFocusText.setText(getString(R.string.focus));
                            // Mirror of the follow branch: the count goes down by one, the id
                            // leaves the stored follow list and class 32 is posted.
                            focusNum -= 1;
                            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {//英文才有这个
                                focusHeEn.setText(NumSetUtils.changePageNum(focusNum));
                                focusHeEn.setVisibility(View.VISIBLE);
                                focusHe.setVisibility(View.GONE);
                            } else {
                                focusHe.setText(NumSetUtils.changePageNum(focusNum));
                                focusHe.setVisibility(View.VISIBLE);
                                focusHeEn.setVisibility(View.GONE);
                            }
                            PersonalPre.removeFollowList(userId);
                            postFunc(3, 32, 0, userId);
                        }
                    }
                });
    }

    /**
     * 切换页面
     */
    private void changePage() {
        // Each tab has a header copy and an in-page copy, and both are updated together so they
        // always match.
        headIdeaPage.setSelected(pageMode == 0);
        ideaPage.setSelected(pageMode == 0);
        headIdeaText.setTypeface(pageMode == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        ideaText.setTypeface(pageMode == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        headQuestionPage.setSelected(pageMode == 1);
        questPage.setSelected(pageMode == 1);
        headQuestText.setTypeface(pageMode == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        questText.setTypeface(pageMode == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Answers match pageMode 3 and prayers pageMode 2, the same values the tab listeners set.
        headAnswerPage.setSelected(pageMode == 3);
        answerPage.setSelected(pageMode == 3);
        headAnswerText.setTypeface(pageMode == 3 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        answerText.setTypeface(pageMode == 3 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);


        headPrayPage.setSelected(pageMode == 2);
        prayPage.setSelected(pageMode == 2);
        headPrayText.setTypeface(pageMode == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        prayText.setTypeface(pageMode == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        nowHeight = 0;
        // Any pageMode other than 0 to 3 matches no case and leaves the visible fragment
        // unchanged.
        switch (pageMode) {
            case 0:
                onChangeFragment(Tag_idea);
                break;
            case 1:
                onChangeFragment(Tag_quest);
                break;
            case 2:
                onChangeFragment(Tag_pray);
                break;
            case 3:
                onChangeFragment(Tag_answer);
                break;
        }
    }

    /**
     * 获取关注数量
     */
    private void getFocusNum() {
        // Type 1 fills hisFocus, the count of users this person follows; only the displayed text
        // is kept.
        UserHttpHelper.getInstace(this).followCount(userId, null, 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object from, CommonResponse result) {
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                    hisFocusEn.setText(NumSetUtils.changePageNum(result.getData()));
                    hisFocusEn.setVisibility(View.VISIBLE);
                    hisFocus.setVisibility(View.GONE);
                } else {
                    hisFocus.setText(NumSetUtils.changePageNum(result.getData()));
                    hisFocus.setVisibility(View.VISIBLE);
                    hisFocusEn.setVisibility(View.GONE);
                }
            }
        });
        // Type 2 fills focusHe, the follower count, and is also stored in focusNum so focusSb can
        // adjust it later.
        UserHttpHelper.getInstace(this).followCount(userId, null, 2, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object from, CommonResponse result) {
                focusNum = result.getData();
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                    focusHeEn.setText(NumSetUtils.changePageNum(focusNum));
                    focusHeEn.setVisibility(View.VISIBLE);
                    focusHe.setVisibility(View.GONE);
                } else {
                    focusHe.setText(NumSetUtils.changePageNum(focusNum));
                    focusHe.setVisibility(View.VISIBLE);
                    focusHeEn.setVisibility(View.GONE);
                }
            }
        });
    }

    private void postFunc(int type, int clz, int num, String id) {
        // Packs the action into an ExchangePostDto and posts it as JSON under the
        // "person_exchange" key; num is always 0 in this class's calls.
        ExchangePostDto msg = new ExchangePostDto();
        msg.setType(type);
        msg.setClz(clz);
        msg.setNum(num);
        msg.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", gson.toJson(msg)));
    }

    private void getAllNum() {
        // Tab label counts: each of the four pairs of header and in-page labels is reset to its
        // title, then the styled number is appended.
        UserHttpHelper.getInstace(this).getPageAllNum(userId, null, new BaseHttpCallBack<PageAllNumResponse>(PageAllNumResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object from, PageAllNumResponse result) {
                headIdeaText.setText(getString(R.string.idea));
                ideaText.setText(getString(R.string.idea));
                // Appending a SpannableString keeps its size, bold and colour spans, so only the
                // number is styled and the title keeps the view's style.
                headIdeaText.append(getNumString(result.getData().getThinkCount()));
                ideaText.append(getNumString(result.getData().getThinkCount()));

                headAnswerText.setText(getString(R.string.answer));
                answerText.setText(getString(R.string.answer));
                headAnswerText.append(getNumString(result.getData().getAnsCount()));
                answerText.append(getNumString(result.getData().getAnsCount()));

                headPrayText.setText(getString(R.string.pray));
                prayText.setText(getString(R.string.pray));
                headPrayText.append(getNumString(result.getData().getPrayCount()));
                prayText.append(getNumString(result.getData().getPrayCount()));

                headQuestText.setText(getString(R.string.question));
                questText.setText(getString(R.string.question));
                headQuestText.append(getNumString(result.getData().getTroubleCount()));
                questText.append(getNumString(result.getData().getTroubleCount()));
            }
        });
        // Sends the viewer's credentials with the shown user's id, so the reply can report whether
        // the viewer already follows this user.
        UserHttpHelper.getInstace(this).getAttention(PersonPre.getUserID(), PersonPre.getUserToken(), userId, new BaseHttpCallBack<AttentionResponse>(AttentionResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object from, AttentionResponse result) {
                // An empty icon falls back to the avatar that NumSetUtils.getUserIcon gives for
                // this user id.
                String icon = result.getData().getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    GlideHelper.showCircleUserAvatar(icon, userAvatar);
                } else {
                    GlideHelper.showCircleUserAvatar(NumSetUtils.getUserIcon(userId), userAvatar);
                }
                // The badge shows for any auths value other than 0.
                if (result.getData().getAuths() == 0) {
                    vipIcon.setVisibility(View.GONE);
                } else {
                    vipIcon.setVisibility(View.VISIBLE);
                }
                // On your own page both labels use the first-person word; otherwise sex 0, 1 and 2
                // pick a neutral, male or female pronoun, and any other value leaves the labels
                // unchanged.
                if (PersonPre.getUserID().equals(userId)) {
                    focusHeText.setText(getString(R.string.focus_him, getString(R.string.i)));
                    hisFocusText.setText(getString(R.string.his_focus, getString(R.string.i)));
                } else {
                    //性别
                    switch (result.getData().getSex()) {
                        case 0:
                            focusHeText.setText(getString(R.string.focus_him, "他(她)"));
                            hisFocusText.setText(getString(R.string.his_focus, "他(她)"));
                            break;
                        case 1:
                            focusHeText.setText(getString(R.string.focus_him, getString(R.string.he)));
                            hisFocusText.setText(getString(R.string.his_focus, getString(R.string.he)));
                            break;
                        case 2:
                            focusHeText.setText(getString(R.string.focus_him, getString(R.string.she)));
                            hisFocusText.setText(getString(R.string.his_focus, getString(R.string.she)));
                            break;
                    }
                }

                // A nonempty mark name wins over the nickname for both the page name and the top
                // bar title, and is kept for getMarkName.
                if (!TextUtils.isEmpty(result.getData().getMarkName())) {
                    markName = result.getData().getMarkName();
                    userName.setText(result.getData().getMarkName());
                    top_title.setText(result.getData().getMarkName());
                } else {
                    userName.setText(result.getData().getNickName());
                    top_title.setText(result.getData().getNickName());
                }
                userSign.setText(result.getData().getSign());
                // Church and serve name are joined with one space; format writes "null" for a
                // missing value.
                userLocal.setText(String.format("%s %s", result.getData().getChurchName(), result.getData().getServeName()));
                GlideHelper.showChapterImg(NumSetUtils.getUserBack(userId), personPageBack, R.drawable.idea_history_show_back);
                // hasAttention 1 means the viewer already follows this user, and it sets the
                // shared selected flag the follow buttons check.
                if (result.getData().getHasAttention() == 1) {
                    focusText.setText(getString(R.string.already_focus));
                    ideaFocusText.setSelected(true);
                    ideaFocusText.setText(getString(R.string.already_focus));
                } else {
                    focusText.setText(getString(R.string.focus_plus_text));
                    ideaFocusText.setSelected(false);
                    ideaFocusText.setText(getString(R.string.focus));
                }
            }
        });
    }

    /**
     * 获取数字
     *
     * @param num
     * @return
     */
    private SpannableString getNumString(int num) {
        // The number text comes from NumSetUtils.changePageNum; the size, weight and colour spans
        // below cover the whole string.
        SpannableString spannableString = new SpannableString(NumSetUtils.changePageNum(num));
        // dip2px turns 11dp into pixels, because this AbsoluteSizeSpan constructor takes a pixel
        // size.
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(11)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体粗体
        // The colour resource depends on the dark-mode setting read when the string is built, so
        // labels already set do not change until the counts load again.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ?
                R.color.text_color_not_dark : R.color.text_color_not_light)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the identification result is handled, and it only rereads the stored status; 1077
        // from the follow lists is not handled.
        if (requestCode == 1040) {
            if (PersonalPre.getIdentifyStatus() > 2) {
                identifyText.setText(R.string.already_identify);
            } else {
                identifyText.setText(getString(R.string.apply_identification));
            }
        }
    }

    /**
     * Empty until getAttention has returned a nonempty mark name.
     */
    public String getMarkName() {
        return markName;
    }
}
