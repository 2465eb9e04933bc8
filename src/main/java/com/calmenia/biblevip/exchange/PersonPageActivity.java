/*
 * Shows one community user's profile: a header with avatar, name or remark name, church, follow
 * counts and a follow button, above a list that switches between four tabs (posts, questions,
 * prayer cards and answers). initWidget reads the target user id from the intent, builds the four
 * adapters, inflates the shared header, then starts requests for tab counts, profile data, the
 * first page of the current tab and the follow counts. Every tab switch goes through changePage,
 * which resets paging, wraps the chosen adapter in a fresh LRecyclerViewAdapter carrying the same
 * header view, and loads that list. Item actions such as collect, praise, follow and prayer box
 * call the server, update local PersonalPre lists and adapter rows, then broadcast the change
 * through postFunc on EventBus.
 */
package com.calmenia.biblevip.exchange;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.adapter.OnDataListener;
import com.calmenia.biblevip.exchange.adapter.PersonAnswerAdapter;
import com.calmenia.biblevip.exchange.adapter.PersonIdeaPageAdapter;
import com.calmenia.biblevip.exchange.adapter.PersonPrayAdapter;
import com.calmenia.biblevip.exchange.adapter.PersonTroubleAdapter;
import com.calmenia.biblevip.utils.AppConstants;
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
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.exchange.PrayDto;
import com.calmenia.httplib.dto.exchange.QuestionDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.AnswerResponse;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ExchangeIndexResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.resp.PageAllNumResponse;
import com.calmenia.httplib.resp.PrayResponse;
import com.calmenia.httplib.resp.QuestionResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_person_page)
public class PersonPageActivity extends BaseBibleActivity {

    /**
     * Title of the top bar that fades in on scroll; getAllNum sets it to the remark name when
     * there is one, otherwise to the nickname.
     */
    @ViewInject(value = R.id.top_title)
    TextView top_title;
    /**
     * Intent extra key: start() stores the target user id under it and initWidget reads it back.
     */
    private static String userIdExtra = "extraUserId";

    /**
     * Puts the user id under userIdExtra and starts the activity class given to the Intent from
     * the caller's context.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, PersonPage2Activity.class);
        intent.putExtra(userIdExtra, userId);
        context.startActivity(intent);
    }

    /**
     * Remark name the current user gave this profile. It starts empty and is filled only when the
     * attention response has a non-empty one; the idea adapter reads it through its
     * OnDataListener.
     */
    private String markName = "";

    /**
     * Shared Gson instance. It parses the stored user info in initWidget and serializes
     * ExchangePostDto payloads in postFunc.
     */
    private Gson gson;
    private TextView userName;
    private ImageView vipIcon;
    private TextView userLocal;
    private TextView userSign;
    /**
     * Always the wrapper currently set on pageList. changePage and onConfigurationChanged replace
     * it, so list callbacks notify whichever wrapper is live at that moment.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private TextView ideaFocusText;
    /**
     * Single header view, inflated once in addHeader and added to every new wrapper. All header
     * widget fields point into it, so they stay valid across tab switches.
     */
    private View head;
    private TextView headIdeaText;
    private TextView headQuestText;
    private TextView headPrayText;
    private TextView headAnswerText;
    private TextView hisFocusText;
    private TextView focusHeText;
    /**
     * Each count has a plain and an En variant. Only one is made visible, chosen by whether the
     * system language ISO is "En".
     */
    private TextView hisFocus;
    private TextView hisFocusEn;
    private TextView focusHe;
    private TextView focusHeEn;
    private ImageView userAvatar;
    private ImageView personPageBack;

    /**
     * Count shown in focusHe. getFocusNum loads it with type 2, and focusSb moves it up or down by
     * one after a follow or unfollow succeeds, so the header updates without refetching.
     */
    private int focusNum;
    /**
     * Header tab containers. changePage keeps them in step with the sticky tab row (ideaPage,
     * questPage, prayPage, answerPage) of the same mode.
     */
    private FrameLayout headIdeaPage;
    private FrameLayout headQuestionPage;
    private FrameLayout headPrayPage;
    private FrameLayout headAnswerPage;


    /**
     * Runs only when the activity handles a configuration change itself instead of being
     * recreated, so adapters and their loaded rows survive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置变化后稍后重新绑定当前列表的适配器和头部
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The rebinding uses the adapter of the current pageMode and is delayed 100 ms
                // through a new Handler on the main thread.
                RecyclerView.Adapter adapter = personIdeaPageAdapter;
                if (pageMode == 1) {
                    adapter = personTroubleAdapter;
                } else if (pageMode == 2) {
                    adapter = personPrayAdapter;
                } else if (pageMode == 3) {
                    adapter = personAnswerAdapter;
                }
                lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
                pageList.setAdapter(lRecyclerViewAdapter);
                // The header has to be re-added because a new LRecyclerViewAdapter starts with no
                // header views.
                lRecyclerViewAdapter.addHeaderView(head);
            }
        },100);

    }

    /**
     * Setup order matters: the adapters and the first wrapper must exist before addHeader and
     * changePage, and the header widgets must exist before any network callback writes to them.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Gives the top strip at least the status bar's height, so the fading top bar clears the
        // status bar in immersive mode.
        topTop.setMinimumHeight(ImmerseModeUtils.getStatusBarHeight(this));
        gson = new Gson();
        // Target profile id. It feeds every request and the own-profile check below.
        userId = getIntent().getStringExtra(userIdExtra);
        personTroubleAdapter = new PersonTroubleAdapter(this);
        personAnswerAdapter = new PersonAnswerAdapter(this);
        personIdeaPageAdapter = new PersonIdeaPageAdapter(this);
        personPrayAdapter = new PersonPrayAdapter(this);
        // Starting wrapper around the idea adapter, matching the default pageMode 0. changePage
        // replaces it almost at once with a fresh one that carries the header.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(personIdeaPageAdapter);
        // A transparent divider with height image_padding gives spacing between rows without
        // drawing a line.
        DividerDecoration divider2 = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        pageList.addItemDecoration(divider2);
        pageList.setLayoutManager(new LinearLayoutManager(this));
        pageList.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh is turned off; data reloads only through tab changes, activity results
        // and the calls in initWidget.
        pageList.setPullRefreshEnabled(false);
        // The sticky tab row starts hidden and appears only after the header tabs have scrolled
        // out of view.
        topNumContainer.setVisibility(View.GONE);
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // nowHeight is a running sum of dy rather than an absolute offset. That is why
                // changePage resets it to 0 when a new wrapper starts at the top.
                nowHeight = nowHeight + dy;
                // Fades the bar in linearly over the first 70 dp. For example, with dip2px(70) =
                // 210 px and nowHeight = 105, topContainer and topTop get alpha 0.5 and
                // activityClose gets 1 − 0.5 = 0.5.
                if (nowHeight < DensityUtil.dip2px(70)) {
                    topContainer.setAlpha(((float) nowHeight) / DensityUtil.dip2px(70));
                    topTop.setAlpha(((float) nowHeight) / DensityUtil.dip2px(70));
                    activityClose.setAlpha(1 - (((float) nowHeight) / DensityUtil.dip2px(70)));
                } else {
                    topContainer.setAlpha(1f);
                    topTop.setAlpha(1f);
                    activityClose.setAlpha(0f);
                }
                // The sticky tabs show once the scroll reaches 152 dp minus the status bar height.
                // With 456 px and an 72 px status bar, they appear from nowHeight 384 onward.
                if (nowHeight < DensityUtil.dip2px(152) - ImmerseModeUtils.getStatusBarHeight(PersonPageActivity.this)) {
                    topNumContainer.setVisibility(View.GONE);
                } else {
                    topNumContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // View.setOnScrollChangeListener exists only from API 23. On older devices only the
        // RecyclerView listener drives the fade.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            nested.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Here nowHeight takes the absolute scrollY of the NestedScrollView instead of
                    // adding up deltas; the thresholds are the same as in the RecyclerView
                    // listener.
                    nowHeight = scrollY;
                    Logger.d("test","t:" + scrollY);
                    if (nowHeight < DensityUtil.dip2px(70)) {
                        topContainer.setAlpha(((float) nowHeight) / DensityUtil.dip2px(70));
                        topTop.setAlpha(((float) nowHeight) / DensityUtil.dip2px(70));
                        activityClose.setAlpha(1 - (((float) nowHeight) / DensityUtil.dip2px(70)));
                    } else {
                        topContainer.setAlpha(1f);
                        topTop.setAlpha(1f);
                        activityClose.setAlpha(0f);
                    }
                    if (nowHeight < DensityUtil.dip2px(152) - ImmerseModeUtils.getStatusBarHeight(PersonPageActivity.this)) {
                        topNumContainer.setVisibility(View.GONE);
                    } else {
                        topNumContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // addHeader must run before changePage, because changePage styles the header tabs and adds
        // head to the wrapper. getAllNum also writes into header widgets.
        addHeader();
        changePage();
        initList();
        getAllNum();
        // A logged-in user's cached profile JSON is parsed into userDto. focusSb, praiseIdea and
        // addPrayBox send its nickname and icon to the server.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            try {
                // A parse failure is only printed, and userDto keeps its previous value, null on
                // first entry.
                userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            // On your own profile, both follow controls are hidden so you cannot follow yourself;
            // logged-out users also lose them in the else branch.
            if (userId.equals(PersonPre.getUserID())){
                ideaFocusText.setVisibility(View.GONE);
                focusText.setVisibility(View.GONE);
            }
        }else {
            ideaFocusText.setVisibility(View.GONE);
            focusText.setVisibility(View.GONE);
        }
        // Loads the two follow counts separately from getAllNum; the counts fill hisFocus/focusHe
        // and their En variants.
        getFocusNum();
    }

    /**
     * Wires item actions for all four adapters. Every listener first requires a logged-in user and
     * otherwise shows a login tip, and the type codes come from each adapter's click sources.
     */
    private void initList() {
        personIdeaPageAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int pos) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                // Post actions: type 0 toggles collect, types 1 and 3 open the post detail page,
                // type 2 toggles praise, and other codes are ignored.
                switch (type) {
                    case 0:
                        collectIdea(pos);
                        break;
                    case 1:
                    case 3:
                        IdeaAllDto dto = personIdeaPageAdapter.getItemData(pos);
                        // If the row data is missing, index stays empty and the detail path is
                        // built with an empty id.
                        String index = "";
                        if (dto != null) {
                            index = Long.toString(dto.getThinkId());
                        }
                        // The row position is passed along, so the detail screen's result can name
                        // the row to refresh or remove in onActivityResult.
                        ExchangeWebActivity.start(PersonPageActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(index), pos);
                        break;
                    case 2:
                        praiseIdea(pos);
                        break;
                    default:
                        break;
                }
            }
        });
        personTroubleAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int pos) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                switch (type) {
                    case 0:
                        collectQuestion(pos);
                        break;
                    case 1:
                    case 3:
                        // Question detail URL is built inline with the troubleId and reback=1;
                        // both 1 and 3 open the same page.
                        ExchangeWebActivity.start(PersonPageActivity.this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + personTroubleAdapter.getItemData(pos).getTroubleId() + "&reback=1", pos);
                        break;
                    case 2:
                        praiseTrouble(pos);
                        break;
                    default:
                        break;
                }
            }
        });
        personAnswerAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int pos) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                switch (type) {
                    // Answers react only to type 1, which opens the parent question by troubleId.
                    // Every other code does nothing.
                    case 1:
                        ExchangeWebActivity.start(PersonPageActivity.this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + personAnswerAdapter.getItemData(pos).getTroubleId() + "&reback=1", pos);
                        break;
                }
            }
        });
        personPrayAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int pos) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText("请登录后体验该功能");
                    return;
                }
                // Prayer actions: 0 opens the detail with active=1, 1 and 4 open it with active=0,
                // 2 toggles praise and 3 toggles the prayer box.
                switch (type) {
                    case 0:
                        ExchangeWebActivity.start(PersonPageActivity.this, AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + personPrayAdapter.getItemData(pos).getPrayId() + "&active=1&reback=1", pos);
                        break;
                    case 1:
                    case 4:
                        ExchangeWebActivity.start(PersonPageActivity.this, AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + personPrayAdapter.getItemData(pos).getPrayId() + "&active=0&reback=1", pos);
                        break;
                    case 2:
                        praisePray(pos);
                        break;
                    case 3:
                        addPrayBox(pos);
                        break;
                }
            }
        });
    }

    private void addHeader() {
        // Inflated with a null parent because the wrapper owns where it goes. injectSkin applies
        // the current skin to the fresh header views before they are shown.
        head = LayoutInflater.from(this).inflate(R.layout.header_person_page, null);
        SkinManager.getInstance().injectSkin(head);

        personPageBack = head.findViewById(R.id.page_head_back);
        userAvatar = head.findViewById(R.id.user_avatar);
        userName = head.findViewById(R.id.user_name);
        vipIcon = head.findViewById(R.id.vip_icon);
        userSign = head.findViewById(R.id.user_sign);
        userLocal = head.findViewById(R.id.user_local);
        ideaFocusText = head.findViewById(R.id.idea_focus_text);
        headIdeaText = head.findViewById(R.id.head_idea_text);
        headAnswerText = head.findViewById(R.id.head_answer_text);
        headQuestText = head.findViewById(R.id.head_quest_text);
        headPrayText = head.findViewById(R.id.head_pray_text);
        headIdeaPage = head.findViewById(R.id.head_idea_page);
        headQuestionPage = head.findViewById(R.id.head_quest_page);
        headPrayPage = head.findViewById(R.id.head_pray_page);
        headAnswerPage = head.findViewById(R.id.head_answer_page);
        hisFocus = head.findViewById(R.id.his_focus);
        hisFocusEn = head.findViewById(R.id.his_focus_en);
        hisFocusText = head.findViewById(R.id.his_focus_text);
        focusHe = head.findViewById(R.id.focus_he);
        focusHeEn = head.findViewById(R.id.focus_he_en);
        focusHeText = head.findViewById(R.id.focus_he_text);
        // The selected state means "already following". Unfollowing asks for confirmation first,
        // following runs at once; the top-bar focusText in onClick skips the dialog.
        ideaFocusText.setOnClickListener(view -> {
            if (PersonPageActivity.this.ideaFocusText.isSelected()) {
                DialogHelper.showEasyDialog(PersonPageActivity.this, getString(R.string.are_you_sure_cancel_focus), (dialogInterface, i) -> focusSb(0));
            } else {
                focusSb(1);
            }
        });

        // Each header tab ignores a tap on the tab already shown, so the list is not cleared and
        // reloaded for nothing. It then sets pageMode and calls changePage, just like the sticky
        // row in onClick.
        headIdeaPage.setOnClickListener(view -> {
            if (pageMode == 0) {
                return;
            }
            pageMode = 0;
            changePage();
        });

        headQuestionPage.setOnClickListener(view -> {
            if (pageMode == 1) {
                return;
            }
            pageMode = 1;
            changePage();
        });

        headAnswerPage.setOnClickListener(view -> {
            if (pageMode == 3) {
                return;
            }
            pageMode = 3;
            changePage();
        });

        headPrayPage.setOnClickListener(view -> {
            if (pageMode == 2) {
                return;
            }
            pageMode = 2;
            changePage();
        });
    }


    /**
     * Paging cursor: start is the offset of the next request. After a response, limit holds the
     * size of the page just received, or 0 after a failure.
     */
    private int start = 0;
    private int limit = 30;

    private void changePage() {
        // Each tab loads from offset 0 with a 30-row page, so the start == 0 check in the loaders
        // clears the previous rows of that adapter.
        start = 0;
        limit = 30;
        // Header and sticky tabs are styled together: the active one is selected and bold, the
        // rest are normal. Both rows stay consistent no matter which one was tapped.
        headIdeaPage.setSelected(pageMode == 0);
        ideaPage.setSelected(pageMode == 0);
        headIdeaText.setTypeface(pageMode == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        ideaText.setTypeface(pageMode == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        headQuestionPage.setSelected(pageMode == 1);
        questPage.setSelected(pageMode == 1);
        headQuestText.setTypeface(pageMode == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        questText.setTypeface(pageMode == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        headAnswerPage.setSelected(pageMode == 3);
        answerPage.setSelected(pageMode == 3);
        headAnswerText.setTypeface(pageMode == 3 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        answerText.setTypeface(pageMode == 3 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        headPrayPage.setSelected(pageMode == 2);
        prayPage.setSelected(pageMode == 2);
        headPrayText.setTypeface(pageMode == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        prayText.setTypeface(pageMode == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The new wrapper starts scrolled to the top, so the accumulated scroll height restarts at
        // 0.
        nowHeight = 0;
        // A new wrapper per tab keeps each inner adapter's data intact; only the wrapper and its
        // header are rebuilt before the list is fetched.
        switch (pageMode) {
            case 0:
                lRecyclerViewAdapter = new LRecyclerViewAdapter(personIdeaPageAdapter);
                pageList.setAdapter(lRecyclerViewAdapter);
                lRecyclerViewAdapter.addHeaderView(head);
                getAllIdea();
                break;
            case 1:
                lRecyclerViewAdapter = new LRecyclerViewAdapter(personTroubleAdapter);
                pageList.setAdapter(lRecyclerViewAdapter);
                lRecyclerViewAdapter.addHeaderView(head);
                getAllQuestion();
                break;
            case 2:
                lRecyclerViewAdapter = new LRecyclerViewAdapter(personPrayAdapter);
                pageList.setAdapter(lRecyclerViewAdapter);
                lRecyclerViewAdapter.addHeaderView(head);
                getAllPray();
                break;
            case 3:
                lRecyclerViewAdapter = new LRecyclerViewAdapter(personAnswerAdapter);
                pageList.setAdapter(lRecyclerViewAdapter);
                lRecyclerViewAdapter.addHeaderView(head);
                getAllAnswer();
            default:
                break;
        }
    }

    /**
     * Two independent requests: one for the four tab counts, and one for the profile and follow
     * state as seen by the current user.
     */
    private void getAllNum() {
        UserHttpHelper.getInstace(this).getPageAllNum(userId, null, new BaseHttpCallBack<PageAllNumResponse>(PageAllNumResponse.class, this) {
            @Override
            public void onStarted() {
                // setShowProgress(false) is set before super.onStarted so the base callback
                // already sees it when the request starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, PageAllNumResponse pageAllNumResponse) {
                // Each label is reset to its plain string, then the styled count span is appended,
                // so repeated calls do not stack counts. Both the header tabs and the sticky tabs
                // are filled.
                headIdeaText.setText(getString(R.string.idea));
                ideaText.setText(getString(R.string.idea));
                headIdeaText.append(getNumString(pageAllNumResponse.getData().getThinkCount()));
                ideaText.append(getNumString(pageAllNumResponse.getData().getThinkCount()));
                headAnswerText.setText(getString(R.string.answer));
                answerText.setText(getString(R.string.answer));
                headAnswerText.append(getNumString(pageAllNumResponse.getData().getAnsCount()));
                answerText.append(getNumString(pageAllNumResponse.getData().getAnsCount()));
                headPrayText.setText(getString(R.string.pray));
                prayText.setText(getString(R.string.pray));
                headPrayText.append(getNumString(pageAllNumResponse.getData().getPrayCount()));
                prayText.append(getNumString(pageAllNumResponse.getData().getPrayCount()));
                headQuestText.setText(getString(R.string.question));
                questText.setText(getString(R.string.question));
                headQuestText.append(getNumString(pageAllNumResponse.getData().getTroubleCount()));
                questText.append(getNumString(pageAllNumResponse.getData().getTroubleCount()));
            }
        });
        // Sends the current user's id and token with the target id, so the response can say
        // whether the current user already follows this profile.
        UserHttpHelper.getInstace(this).getAttention(PersonPre.getUserID(), PersonPre.getUserToken(), userId, new BaseHttpCallBack<AttentionResponse>(AttentionResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, AttentionResponse attentionResponse) {
                GlideHelper.showCircleUserAvatar(attentionResponse.getData().getIcon(), userAvatar);
                // auths 0 hides the VIP badge; any other value shows it.
                if (attentionResponse.getData().getAuths() == 0) {
                    vipIcon.setVisibility(View.GONE);
                } else {
                    vipIcon.setVisibility(View.VISIBLE);
                }
                // On your own profile both labels use the "I" string; otherwise the pronoun
                // follows sex 0, 1 or 2, and any other value leaves the labels as they were.
                if (PersonPre.getUserID().equals(userId)) {
                    focusHeText.setText(getString(R.string.focus_him,getString(R.string.i)));
                    hisFocusText.setText(getString(R.string.his_focus,getString(R.string.i)));
                } else {
                    switch (attentionResponse.getData().getSex()) {
                        case 0:
                            focusHeText.setText(getString(R.string.focus_him,"他(她)"));
                            hisFocusText.setText(getString(R.string.his_focus,"他(她)"));
                            break;
                        case 1:
                            focusHeText.setText(getString(R.string.focus_him,getString(R.string.he)));
                            hisFocusText.setText(getString(R.string.his_focus,getString(R.string.he)));
                            break;
                        case 2:
                            focusHeText.setText(getString(R.string.focus_him,getString(R.string.she)));
                            hisFocusText.setText(getString(R.string.his_focus,getString(R.string.she)));
                            break;
                        default:
                            break;
                    }
                }
                // A non-empty remark name wins over the nickname in both the header and the top
                // bar, and it is handed to the idea adapter through a listener that reads the
                // markName field.
                if (!TextUtils.isEmpty(attentionResponse.getData().getMarkName())) {
                    markName = attentionResponse.getData().getMarkName();
                    personIdeaPageAdapter.setDataListener(new OnDataListener() {
                        @Override
                        public String getMarkName() {
                            return markName;
                        }
                    });
                    userName.setText(attentionResponse.getData().getMarkName());
                    top_title.setText(attentionResponse.getData().getMarkName());
                } else {
                    userName.setText(attentionResponse.getData().getNickName());
                    top_title.setText(attentionResponse.getData().getNickName());
                }
                // Refreshes only the adapter of the current tab, so its rows pick up the remark
                // name or other profile data.
                switch (pageMode) {
                    case 0:
                        personIdeaPageAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        personTroubleAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        personPrayAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        personAnswerAdapter.notifyDataSetChanged();
                    default:
                        break;
                }
                userSign.setText(attentionResponse.getData().getSign());
                // Church name and serve name are joined with one space.
                userLocal.setText(String.format("%s %s", attentionResponse.getData().getChurchName(), attentionResponse.getData().getServeName()));
                // Background image comes from NumSetUtils.getUserBack(userId), with
                // idea_history_show_back as the fallback drawable.
                GlideHelper.showChapterImg(NumSetUtils.getUserBack(userId), personPageBack, R.drawable.idea_history_show_back);
                // hasAttention 1 marks the profile as followed. Both follow controls change text,
                // and ideaFocusText's selected flag is what the click handlers later read to
                // choose between unfollow and follow.
                if (attentionResponse.getData().getHasAttention() == 1) {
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
     * Builds the styled count that goes after each tab label: the text from
     * NumSetUtils.changePageNum(n), set to 11 dp converted to pixels, bold, and colored by the
     * dark-mode flag. All three spans cover the whole string, from 0 to its length.
     */
    private SpannableString getNumString(int n) {
        SpannableString spannableString = new SpannableString(NumSetUtils.changePageNum(n));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(11));
        spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(PersonPageActivity.this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Loads one page of posts for userId. For example, the first call sends start 0, limit 30; if
     * 30 rows come back, start becomes 30 and limit 30; if 12 come back, start becomes 12 and
     * limit 12.
     */
    private void getAllIdea() {
        UserHttpHelper.getInstace(this).ideaHistory(userId, start, limit, new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class, this) {
            @Override
            public void onStarted() {
                // Progress display is turned off before the base onStarted runs, as in getAllNum.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, MyIdeaListResponse myIdeaListResponse) {
                if (myIdeaListResponse.getData() != null) {
                    // Only the first page replaces existing rows; later offsets append. That keeps
                    // a tab switch from showing another load's stale rows.
                    if (start == 0) {
                        personIdeaPageAdapter.clear();
                    }
                    personIdeaPageAdapter.addAll(myIdeaListResponse.getData());
                    // limit records how many rows arrived, so a short page shows up later as a
                    // limit below 30.
                    limit = myIdeaListResponse.getData().size();
                    start += limit;
                }
                // The wrapper is notified rather than the inner adapter because the wrapper maps
                // positions around the header.
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                // The empty-state view follows the adapter's content, so a failed load still shows
                // rows loaded earlier.
                if (personIdeaPageAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(getString(R.string.this_user_has_no_idea));
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object ext, MyIdeaListResponse myIdeaListResponse) {
                super.onResultFail(ext, myIdeaListResponse);
                // A failed or errored request sets limit to 0 and leaves start and existing rows
                // unchanged.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personIdeaPageAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(getString(R.string.this_user_has_no_idea));
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String responseInfo) {
                super.onResultError(responseInfo);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personIdeaPageAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(getString(R.string.this_user_has_no_idea));
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getAllPray() {
        // Same paging and empty-state pattern as getAllIdea, passing null and -1 before the paging
        // values. No onStarted override, so the base callback's default start behaviour applies.
        UserHttpHelper.getInstace(this).findPray(userId, null, -1, start, limit, new BaseHttpCallBack<PrayResponse>(PrayResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, PrayResponse prayResponse) {
                if (prayResponse.getData() != null) {
                    if (start == 0) {
                        personPrayAdapter.clear();
                    }
                    personPrayAdapter.addAll(prayResponse.getData());
                    limit = prayResponse.getData().size();
                    start += limit;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personPrayAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_have_no_pray);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object ext, PrayResponse prayResponse) {
                super.onResultFail(ext, prayResponse);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personPrayAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_have_no_pray);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String responseInfo) {
                super.onResultError(responseInfo);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personPrayAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_have_no_pray);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getAllQuestion() {
        // Question list for userId with the same start/limit bookkeeping: clear on offset 0,
        // append otherwise, and set limit to 0 on failure.
        UserHttpHelper.getInstace(this).findTrouble(userId, null, start, limit, new BaseHttpCallBack<QuestionResponse>(QuestionResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, QuestionResponse questionResponse) {
                if (questionResponse.getData() != null) {
                    if (start == 0) {
                        personTroubleAdapter.clear();
                    }
                    personTroubleAdapter.addAll(questionResponse.getData());
                    limit = questionResponse.getData().size();
                    start += limit;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personTroubleAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_question);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object ext, QuestionResponse questionResponse) {
                super.onResultFail(ext, questionResponse);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personTroubleAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_question);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String responseInfo) {
                super.onResultError(responseInfo);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personTroubleAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_question);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getAllAnswer() {
        // Answer list for userId, again with the paging and empty-state handling of getAllIdea.
        UserHttpHelper.getInstace(this).findAnswer(userId, null, start, limit, new BaseHttpCallBack<AnswerResponse>(AnswerResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, AnswerResponse answerResponse) {
                if (answerResponse.getData() != null) {
                    if (start == 0) {
                        personAnswerAdapter.clear();
                    }
                    personAnswerAdapter.addAll(answerResponse.getData());
                    limit = answerResponse.getData().size();
                    start += limit;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personAnswerAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_answer);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object ext, AnswerResponse answerResponse) {
                super.onResultFail(ext, answerResponse);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personAnswerAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_answer);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String responseInfo) {
                super.onResultError(responseInfo);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                pageList.refreshComplete(0);
                if (personAnswerAdapter.isEmpty()) {
                    noThingShow.setVisibility(View.VISIBLE);
                    noShowText.setText(R.string.this_user_has_no_answer);
                } else {
                    noThingShow.setVisibility(View.GONE);
                }
            }
        });
    }

    // 页面 0帖子，1问题，2代祷卡，3 回复
    private int pageMode = 0;
    /**
     * Id of the profile being shown, read once from the intent in initWidget.
     */
    private String userId;
    /**
     * Current user's parsed profile. It stays null when logged out or when parsing fails.
     */
    private UserDto userDto;

    /**
     * Sticky tab row in the activity layout. It mirrors the header tabs and is styled by
     * changePage and filled with counts by getAllNum.
     */
    @ViewInject(value = R.id.idea_page)
    FrameLayout ideaPage;
    @ViewInject(value = R.id.idea_text)
    TextView ideaText;
    @ViewInject(value = R.id.quest_page)
    FrameLayout questPage;
    @ViewInject(value = R.id.quest_text)
    TextView questText;
    @ViewInject(value = R.id.pray_page)
    FrameLayout prayPage;
    @ViewInject(value = R.id.pray_text)
    TextView prayText;
    @ViewInject(value = R.id.answer_page)
    FrameLayout answerPage;
    @ViewInject(value = R.id.answer_text)
    TextView answerText;
    /**
     * Close button that fades out while the top bar fades in: its alpha is 1 minus the bar's
     * alpha.
     */
    @ViewInject(value = R.id.activity_close)
    ImageView activityClose;
    /**
     * Follow control in the top bar. It mirrors ideaFocusText's text, but its click path reads
     * ideaFocusText's selected state.
     */
    @ViewInject(value = R.id.focus_text)
    TextView focusText;

    @ViewInject(value = R.id.page_list)
    LRecyclerView pageList;

    /**
     * Empty-state container and its text. The loaders show it whenever the current adapter is
     * empty.
     */
    @ViewInject(value = R.id.no_thing_show)
    LinearLayout noThingShow;
    @ViewInject(value = R.id.no_show_text)
    TextView noShowText;
    /**
     * Scroll container whose scroll position also drives the top bar fade on API 23 and above.
     */
    @ViewInject(value = R.id.nested)
    NestedScrollView nested;

    /**
     * Back and close both finish the activity. The four sticky tabs behave like the header tabs,
     * ignoring a tap on the current mode. focus_text toggles follow from ideaFocusText's selected
     * state without a confirmation dialog.
     */
    @Event(value = {R.id.activity_back, R.id.activity_close, R.id.idea_page, R.id.quest_page,
            R.id.answer_page, R.id.pray_page, R.id.focus_text}
    )
    private void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.activity_back || viewId == R.id.activity_close) {
            finish();
        } else if (viewId == R.id.idea_page) {
            if (pageMode == 0) {
                return;
            }
            pageMode = 0;
            changePage();
        } else if (viewId == R.id.quest_page) {
            if (pageMode == 1) {
                return;
            }
            pageMode = 1;
            changePage();
        } else if (viewId == R.id.answer_page) {
            if (pageMode == 3) {
                return;
            }
            pageMode = 3;
            changePage();
        } else if (viewId == R.id.pray_page) {
            if (pageMode == 2) {
                return;
            }
            pageMode = 2;
            changePage();
        } else if (viewId == R.id.focus_text) {
            if (ideaFocusText.isSelected()) {
                focusSb(0);
            } else {
                focusSb(1);
            }
        }
    }

    /**
     * The four list adapters live for the whole activity and keep their rows across tab switches;
     * only the wrapper around them is recreated.
     */
    private PersonIdeaPageAdapter personIdeaPageAdapter;
    private PersonTroubleAdapter personTroubleAdapter;
    private PersonAnswerAdapter personAnswerAdapter;
    private PersonPrayAdapter personPrayAdapter;

    /**
     * Top bar views faded by the scroll listeners: topContainer and topTop go 0→1 over 70 dp, and
     * topNumContainer holds the sticky tabs.
     */
    @ViewInject(value = R.id.top_container)
    LinearLayout topContainer;
    @ViewInject(value = R.id.top_top)
    ImageView topTop;
    @ViewInject(value = R.id.top_num_container)
    LinearLayout topNumContainer;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from the detail pages opened with request code 1067. The meaning of
        // resultCode depends on whether an Intent came back.
        if (requestCode == 1067) {
            // With no data, resultCode −1 (Activity.RESULT_OK) just redraws the current list. Any
            // other code is used as a row position and refreshed through getItemData, or through
            // notifyItemChanged for answers.
            if (data == null) {
                switch (pageMode) {
                    case 0:
                        if (resultCode == RESULT_OK) {
                            personIdeaPageAdapter.notifyDataSetChanged();
                        } else {
                            getItemData(resultCode);
                        }
                        break;
                    case 1:
                        if (resultCode == RESULT_OK) {
                            personTroubleAdapter.notifyDataSetChanged();
                        } else {
                            getItemData(resultCode);
                        }
                        break;
                    case 2:
                        if (resultCode == RESULT_OK) {
                            personPrayAdapter.notifyDataSetChanged();
                        } else {
                            getItemData(resultCode);
                        }
                        break;
                    case 3:
                        if (resultCode == RESULT_OK) {
                            personAnswerAdapter.notifyDataSetChanged();
                        } else {
                            personAnswerAdapter.notifyItemChanged(resultCode);
                        }
                    default:
                        break;
                }
            } else {
                // With data, the int extra is the position of a row to remove from the current
                // tab's adapter. The default −1 means no position was sent, and nothing changes.
                int position = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (position == -1) {
                    return;
                }
                switch (pageMode) {
                    case 0:
                        personIdeaPageAdapter.remove(position);
                        break;
                    case 1:
                        personTroubleAdapter.remove(position);
                        break;
                    case 2:
                        personPrayAdapter.remove(position);
                        break;
                    case 3:
                        personAnswerAdapter.remove(position);
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Refetches live counts for one row and patches it in place. pageMode picks the id and request
     * type: posts use type 0, questions type 2, prayers type 1. The callback reads pageMode again,
     * so the tab should not change before the response arrives.
     */
    private void getItemData(int position) {
        long id = 0;
        int type = 0;
        switch (pageMode) {
            case 0:
                // Each case reads the row at the given position; position must be a valid index
                // into the current adapter.
                id = personIdeaPageAdapter.getItemData(position).getThinkId();
                break;
            case 1:
                id = personTroubleAdapter.getItemData(position).getTroubleId();
                type = 2;
                break;
            case 2:
                id = personPrayAdapter.getItemData(position).getPrayId();
                type = 1;
                break;
            default:
                break;
        }
        UserHttpHelper.getInstace(this).exchangeIndex(id, type, new BaseHttpCallBack<ExchangeIndexResponse>(ExchangeIndexResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, ExchangeIndexResponse exchangeIndexResponse) {
                // Each tab copies the new counts into the cached row, broadcasts them with
                // postFunc, then writes the row back with set so it redraws.
                switch (pageMode) {
                    case 0:
                        IdeaAllDto ideaAllDto = personIdeaPageAdapter.getItemData(position);
                        ideaAllDto.setFavourCount(exchangeIndexResponse.getData().getFavorCount());
                        // The clz for the favourite event is 1 when the post id is in the local
                        // collect list and 2 otherwise. The like event that follows uses 4 or 5 in
                        // the same way.
                        postFunc(0, PersonalPre.getIdeaCollectList().contains(String.valueOf(ideaAllDto.getThinkId())) ? 1 : 2, exchangeIndexResponse.getData().getFavorCount(), String.valueOf(ideaAllDto.getThinkId()));
                        ideaAllDto.setPraiserCount(exchangeIndexResponse.getData().getPraiseCount());
                        postFunc(0, PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaAllDto.getThinkId())) ? 4 : 5, exchangeIndexResponse.getData().getPraiseCount(), String.valueOf(ideaAllDto.getThinkId()));
                        // The comment-count event is sent only when the count actually changed,
                        // which avoids a needless broadcast.
                        if (ideaAllDto.getCommentCount() != exchangeIndexResponse.getData().getCommentCount()) {
                            ideaAllDto.setCommentCount(exchangeIndexResponse.getData().getCommentCount());
                            postFunc(0, 3, exchangeIndexResponse.getData().getCommentCount(), String.valueOf(ideaAllDto.getThinkId()));
                        }
                        personIdeaPageAdapter.set(ideaAllDto, position);
                        break;
                    case 1:
                        QuestionDto questionDto = personTroubleAdapter.getItemData(position);
                        questionDto.setFavorCount(exchangeIndexResponse.getData().getFavorCount());
                        // Question events use type 2: clz 21 or 22 for collect, 24 or 25 for the
                        // "right" list, and 23 for comments.
                        postFunc(2, PersonalPre.getTroubleCollectList().contains(String.valueOf(questionDto.getTroubleId())) ? 21 : 22, exchangeIndexResponse.getData().getFavorCount(), String.valueOf(questionDto.getTroubleId()));
                        questionDto.setPraiserCount(exchangeIndexResponse.getData().getPraiseCount());
                        postFunc(2, PersonalPre.getTroubleRightList().contains(String.valueOf(questionDto.getTroubleId())) ? 24 : 25, exchangeIndexResponse.getData().getPraiseCount(), String.valueOf(questionDto.getTroubleId()));
                        if (questionDto.getCommentCount() != exchangeIndexResponse.getData().getCommentCount()) {
                            questionDto.setCommentCount(exchangeIndexResponse.getData().getCommentCount());
                            postFunc(2, 23, exchangeIndexResponse.getData().getCommentCount(), String.valueOf(questionDto.getTroubleId()));
                        }
                        personTroubleAdapter.set(questionDto, position);
                        break;
                    case 2:
                        PrayDto prayDto = personPrayAdapter.getItemData(position);
                        // For prayers, the favor count goes into prayCount. The praise event uses
                        // clz 14 or 15 from the local has-prayed list, and the comment event
                        // always uses 13.
                        prayDto.setPrayCount(exchangeIndexResponse.getData().getFavorCount());
                        prayDto.setPraiserCount(exchangeIndexResponse.getData().getPraiseCount());
                        postFunc(1, PersonalPre.getUserHasPray().contains(String.valueOf(prayDto.getPrayId())) ? 14 : 15, exchangeIndexResponse.getData().getPraiseCount(), String.valueOf(prayDto.getPrayId()));
                        prayDto.setCommentCount(exchangeIndexResponse.getData().getCommentCount());
                        postFunc(1, 13, exchangeIndexResponse.getData().getCommentCount(), String.valueOf(prayDto.getPrayId()));
                        personPrayAdapter.set(prayDto, position);
                        break;
                }
            }

            // Both failure callbacks are empty overrides, so super's handling never runs and a
            // failed refresh leaves the row as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultFail(Object ext, ExchangeIndexResponse exchangeIndexResponse) {
            }
        });
    }

    /**
     * state 1 follows and state 0 unfollows the profile. It returns silently when no user is
     * logged in, so the click does nothing.
     */
    private void focusSb(int state) {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            return;
        }
        // Logs the analytics event with target "1" for follow and "2" for unfollow before the
        // request is sent.
        FirebaseUtils utils = new FirebaseUtils(mContext);
        if (state == 0) {
            utils.getBundle().putString("target", "2");
        } else {
            utils.getBundle().putString("target", "1");
        }
        utils.doLogEvent("page_community_profile_follow");
        // The request sends the current user's nickname and icon from userDto along with the
        // target id and state.
        UserHttpHelper.getInstace(this).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(), userDto.getIcon(), userId, state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                if (state == 1) {
                    focusText.setText(getString(R.string.already_focus));
                    ideaFocusText.setSelected(true);
                    ideaFocusText.setText(getString(R.string.already_focus));
                    // focusNum is adjusted locally rather than refetched. For example, 10
                    // followers become 11 after a follow, then go back to 10 after an unfollow.
                    focusNum++;
                    if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                        focusHeEn.setText(NumSetUtils.changePageNum(focusNum));
                        focusHeEn.setVisibility(View.VISIBLE);
                        focusHe.setVisibility(View.GONE);
                    } else {
                        focusHe.setText(NumSetUtils.changePageNum(focusNum));
                        focusHe.setVisibility(View.VISIBLE);
                        focusHeEn.setVisibility(View.GONE);
                    }
                    // The local follow list is updated with the same state, and an event is
                    // broadcast with type 3: clz 31 for follow, 32 for unfollow.
                    PersonalPre.addFollow(userId);
                    postFunc(3, 31, 0, userId);
                } else {
                    focusText.setText(getString(R.string.focus_plus_text));
                    ideaFocusText.setSelected(false);
                    ideaFocusText.setText(getString(R.string.focus));
                    focusNum--;
                    if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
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
     * Toggles collect on a post. state is 0 (remove) if the id is already in the local collect
     * list, otherwise 1 (add).
     */
    private void collectIdea(int pos) {
        int state = PersonalPre.getIdeaCollectList().contains(String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId())) ? 0 : 1;
        UserHttpHelper.getInstace(this).collectIdea(PersonPre.getUserID(), PersonPre.getUserToken(), personIdeaPageAdapter.getItemData(pos).getThinkId(), state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                // On success, updateIdeaCollectList is called with the post id, and the response
                // data becomes the new favourite count of the row.
                PersonalPre.updateIdeaCollectList(String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId()));
                IdeaAllDto dto = personIdeaPageAdapter.getItemData(pos);
                dto.setFavourCount(commonResponse.getData());
                personIdeaPageAdapter.set(dto, pos);
                // clz is 2 − state: adding (state 1) sends 1, removing (state 0) sends 2.
                postFunc(0, 2 - state, commonResponse.getData(), String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId()));
            }
        });
    }

    /**
     * Toggles praise on a post, based on whether its id is in the local like list. The request
     * also carries the current user's nickname and icon from userDto.
     */
    private void praiseIdea(int pos) {
        boolean hasPraise = PersonalPre.getIdeaLikeList().contains(String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId()));
        int state = hasPraise ? 0 : 1;
        UserHttpHelper.getInstace(this).praiseIdea(personIdeaPageAdapter.getItemData(pos).getThinkId(), state, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                // Adds or removes the id in the local like list to match state, then broadcasts
                // clz 4 for praise and 5 for unpraise with the new count from the response.
                if (state == 1) {
                    PersonalPre.addIdeaLike(String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId()));
                    postFunc(0, 4, commonResponse.getData(), String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId()));
                } else {
                    PersonalPre.removeIdeaLike(String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId()));
                    postFunc(0, 5, commonResponse.getData(), String.valueOf(personIdeaPageAdapter.getItemData(pos).getThinkId()));
                }
                IdeaAllDto dto = personIdeaPageAdapter.getItemData(pos);
                dto.setPraiserCount(commonResponse.getData());
                personIdeaPageAdapter.set(dto, pos);
            }
        });
    }

    /**
     * Toggles collect on a question; state is 0 if its id is already in the local collect list,
     * otherwise 1.
     */
    private void collectQuestion(int pos) {
        int state = PersonalPre.getTroubleCollectList().contains(String.valueOf(personTroubleAdapter.getItemData(pos).getTroubleId()))
                ? 0 : 1;
        UserHttpHelper.getInstace(this).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), personTroubleAdapter.getItemData(pos).getTroubleId(), state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                PersonalPre.updateTroubleCollectList(String.valueOf(personTroubleAdapter.getItemData(pos).getTroubleId()));
                QuestionDto dto = personTroubleAdapter.getItemData(pos);
                dto.setFavorCount(commonResponse.getData());
                personTroubleAdapter.set(dto, pos);
                // clz is 22 − state, so adding sends 21 and removing sends 22. These match the
                // codes getItemData uses for questions.
                postFunc(2, 22 - state, commonResponse.getData(), String.valueOf(personTroubleAdapter.getItemData(pos).getTroubleId()));
            }
        });
    }

    /**
     * Toggles the "right" mark on a question from the local right list. On success the list is
     * updated and the response count is stored as the praise count.
     */
    private void praiseTrouble(int pos) {
        boolean hasPraise = PersonalPre.getTroubleRightList().contains(String.valueOf(personTroubleAdapter.getItemData(pos).getTroubleId()));
        int state = hasPraise ? 0 : 1;
        UserHttpHelper.getInstace(this).praiseQuest(PersonPre.getUserID(), PersonPre.getUserToken(), personTroubleAdapter.getItemData(pos).getTroubleId(), state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                PersonalPre.updateTroubleRightList(String.valueOf(personTroubleAdapter.getItemData(pos).getTroubleId()));
                QuestionDto dto = personTroubleAdapter.getItemData(pos);
                dto.setPraiserCount(commonResponse.getData());
                personTroubleAdapter.set(dto, pos);
                // clz is 25 − state: marking sends 24, unmarking sends 25.
                postFunc(2, 25 - state, commonResponse.getData(), String.valueOf(personTroubleAdapter.getItemData(pos).getTroubleId()));
            }
        });
    }

    /**
     * Toggles praise on a prayer card, deciding from the local has-prayed list. The response count
     * becomes the row's praiser count.
     */
    private void praisePray(int pos) {
        boolean hasP = PersonalPre.getUserHasPray().contains(String.valueOf(personPrayAdapter.getItemData(pos).getPrayId()));
        int state = hasP ? 0 : 1;
        UserHttpHelper.getInstace(this).prayPraise(PersonPre.getUserID(), PersonPre.getUserToken(), personPrayAdapter.getItemData(pos).getPrayId(), state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                PersonalPre.updateUserHasPray(String.valueOf(personPrayAdapter.getItemData(pos).getPrayId()));
                PrayDto dto = personPrayAdapter.getItemData(pos);
                dto.setPraiserCount(commonResponse.getData());
                personPrayAdapter.set(dto, pos);
                // clz is 15 − state: praying sends 14, undoing sends 15, the same pair getItemData
                // sends.
                postFunc(1, 15 - state, commonResponse.getData(), String.valueOf(personPrayAdapter.getItemData(pos).getPrayId()));
            }
        });
    }

    /**
     * Adds the prayer card to the prayer box or removes it, depending on whether its id is in the
     * local box list. The request carries the current user's nickname and icon.
     */
    private void addPrayBox(int pos) {
        boolean hasP = PersonalPre.getIntercedeBox().contains(String.valueOf(personPrayAdapter.getItemData(pos).getPrayId()));
        int state = hasP ? 0 : 1;
        UserHttpHelper.getInstace(this).addOrRemovePrayBox(PersonPre.getUserID(), PersonPre.getUserToken(), personPrayAdapter.getItemData(pos).getPrayId(), state, userDto.getNickName(), userDto.getIcon(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                PersonalPre.updateIntercedeBox(String.valueOf(personPrayAdapter.getItemData(pos).getPrayId()));
                // Only the row is redrawn: no count is written back, and the updated local box
                // list is what changes its look.
                personPrayAdapter.notifyItemChanged(pos);
                // clz is 12 − state: adding sends 11, removing sends 12.
                postFunc(1, 12 - state, commonResponse.getData(), String.valueOf(personPrayAdapter.getItemData(pos).getPrayId()));
            }
        });
    }

    /**
     * Packs type, clz, count and id into an ExchangePostDto, turns it into JSON with gson, and
     * posts it as a "person_exchange" MessageEvent on the default EventBus for any subscriber.
     */
    private void postFunc(int type, int clz, int num, String id) {
        ExchangePostDto exchangePostDto = new ExchangePostDto();
        exchangePostDto.setType(type);
        exchangePostDto.setClz(clz);
        exchangePostDto.setNum(num);
        exchangePostDto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", gson.toJson(exchangePostDto)));
    }

    private void getFocusNum() {
        // followCount with type 1 fills the hisFocus pair of views. This count is not stored, so
        // focusSb never changes it.
        UserHttpHelper.getInstace(this).followCount(userId, null, 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("En")) {
                    hisFocusEn.setText(NumSetUtils.changePageNum(commonResponse.getData()));
                    hisFocusEn.setVisibility(View.VISIBLE);
                    hisFocus.setVisibility(View.GONE);
                } else {
                    hisFocus.setText(NumSetUtils.changePageNum(commonResponse.getData()));
                    hisFocus.setVisibility(View.VISIBLE);
                    hisFocusEn.setVisibility(View.GONE);
                }
            }
        });
        // followCount with type 2 sets focusNum and fills the focusHe pair. focusSb later adjusts
        // focusNum by one after a follow or unfollow.
        UserHttpHelper.getInstace(this).followCount(userId, null, 2, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse commonResponse) {
                focusNum = commonResponse.getData();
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

    // 这里的数字主要是监听recyclerView的滑动高，以此为根据动态修改标题的透明度
    private int nowHeight = 0;

    /**
     * Exposes the remark name loaded by getAllNum; it stays an empty string until a non-empty one
     * arrives.
     */
    public String getMarkName() {
        return markName;
    }

}
