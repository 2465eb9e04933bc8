/*
 * Lists the signed-in user's study groups in a pull-to-refresh list, and shows an empty-state
 * message with a tutorial link, or a login panel when no user ID is stored. onResume picks the
 * path: with no user ID it shows the login panel, otherwise it calls getMyBileStudyGroups, whose
 * success callback either fills BileStudyGroupAdapter or shows the empty view. Pull-to-refresh and
 * a "plan_add" MessageEvent run the same fetch again. The two header buttons are debounced and
 * open the join or create screens, or a login dialog when signed out, and tapping a row opens the
 * detail screen with the row's gid placed in MyApp's shared data holder.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.JoinInBibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.NewBibleStudyGroupActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.biblevip.view.ArrowRefreshHeader;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyBileStudyGroupDto;
import com.calmenia.httplib.resp.MyBileStudyGroupResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_bible_study_group)
public class BibleStudyGroupFragment extends BaseFragment {
    @ViewInject(value = R.id.center_list)
    LRecyclerView centerList;

    @ViewInject(value = R.id.no_plan_in)
    LinearLayout noPlanIn;

    @ViewInject(value = R.id.no_plan_text)
    TextView noPlanText;

    @ViewInject(value = R.id.no_login)
    LinearLayout no_login;
    @ViewInject(value = R.id.tv_apply)
    TextView tv_apply;
    @ViewInject(value = R.id.layout_main)
    LinearLayout layout_main;
    @ViewInject(value = R.id.un_save_container)
    FrameLayout unSaveContainer;
    @ViewInject(value = R.id.un_save_num)
    TextView unSaveNum;

    private PlanSaveDao planSaveDao;

    /**
     * Rows live in this adapter, but the list is given the LRecyclerViewAdapter wrapper created in
     * initWidget, which LRecyclerView needs in order to draw its refresh header.
     */
    private BileStudyGroupAdapter bileStudyGroupAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * start and limit are never changed in the shown code, so every fetch asks for offset 0 with
     * 30 items and replaces the whole list.
     */
    private int start = 0;
    private int limit = 30;
    private int savedNum = 0;
    private int unLoginNum = 0;

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        // Clearing isFarst here means the onStarted hook below leaves the callback's default
        // progress behaviour alone for any fetch started after this point.
        isFarst = false;
        bileStudyGroupAdapter = new BileStudyGroupAdapter();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bileStudyGroupAdapter);
        centerList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only the loading label is given text; the other header state labels are passed as empty
        // strings.
        ArrowRefreshHeader arrowRefreshHeader = new ArrowRefreshHeader(getContext(),
                "", "", getString(R.string.loading), "");
        centerList.setRefreshHeader(arrowRefreshHeader);
        centerList.setAdapter(lRecyclerViewAdapter);
        // A pull re-runs the same first-page request; its success, failure and error callbacks
        // call refreshComplete to stop the header.
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyBileStudyGroups();
            }
        });
        // The empty-state text is built in steps: the bold heading, two line breaks, then the
        // notice text.
        SpannableString ss1 = new SpannableString(getString(R.string.no_bible_group_now));
        ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(ss1);
        noPlanText.append("\n"+"\n");
        // 展示 点击教程的方法
        if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")) {
            ss1 = new SpannableString(getString(R.string.no_bible_group_notice_text));
            ss1.setSpan(new TextClick(), 21, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noPlanText.append(ss1);
        } else {
            noPlanText.append(getString(R.string.no_bible_group_notice_text));
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        noPlanText.setMovementMethod(LinkMovementMethod.getInstance());
        Tools.initMainLayout(getContext() , layout_main);
    }

    /**
     * Opens the help page for the current language ISO: "CN", "EN", "TW" and "MM" get their own
     * page, and any other code falls back to the CN page. updateDrawState does not call super, so
     * the default link styling is skipped and only the blue_5f colour is applied.
     */
    private class TextClick extends ClickableSpan {

        @Override
        public void onClick(@NonNull View view) {
            String url;
            String setNetType = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
            String appBaseHost = AppConstants.appBaseHost;
            if ("CN".equals(setNetType)) {
                url = appBaseHost + "/biblehelp/3.0.0/CN.html";
            } else if ("EN".equals(setNetType)) {
                url = appBaseHost + "/biblehelp/3.0.0/EN.html";
            } else if ("TW".equals(setNetType)) {
                url = appBaseHost + "/biblehelp/3.0.0/TW.html";
            } else if ("MM".equals(setNetType)) {
                url = appBaseHost + "/biblehelp/3.0.0/MM.html";
            } else {
                url = appBaseHost + "/biblehelp/3.0.0/CN.html";
            }
            PublicWebActivity.start(getContext(), url, false);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.blue_5f));
        }
    }

    public void onCommonResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This runs on every resume, so coming back from the create, join or detail screens reloads
     * the list. When signed out, tv_apply sets result code 2022 on the host and finishes it; the
     * cast assumes the host is BibleStudyGroupActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 如果登陆了拉去计划
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            no_login.setVisibility(View.VISIBLE);
            tv_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BibleStudyGroupActivity)getActivity()).setResult(2022);
                    getActivity().finish();
                }
            });
        } else {
            no_login.setVisibility(View.GONE);
            getMyBileStudyGroups();
        }
    }

    /**
     * Starts true but is cleared in initWidget and after each successful response; while it is
     * true, onStarted turns the progress display off.
     */
    boolean isFarst = true;

    /**
     * 获取读书会数据的接口
     */
    private void getMyBileStudyGroups() {
        // The request carries the user ID, the token, start, limit and today's epoch day from
        // Tools.getNoeEpochDay.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            long epoch = Tools.getNoeEpochDay();
            UserHttpHelper.getInstace(getContext()).getBibleStudyGroup(
                    PersonPre.getUserID(),
                    PersonPre.getUserToken(),
                    start,
                    limit,
                    epoch,
                    new BaseHttpCallBack<MyBileStudyGroupResponse>(MyBileStudyGroupResponse.class ,getContext()) {
                        @Override
                        public void onStarted() {
                            // setShowProgress must run before super.onStarted, which presumably
                            // acts on that flag when the request begins.
                            if (isFarst) {
                                setShowProgress(false);
                            }
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object object, MyBileStudyGroupResponse myBileStudyGroupResponse) {
                            isFarst = false;
                            // The refresh header is stopped before the data is checked, so it also
                            // stops when the list comes back empty.
                            centerList.refreshComplete(0);
                            List<MyBileStudyGroupDto> bileStudyGroupDtoList = myBileStudyGroupResponse.getData();
                            // A null or empty list switches to the empty view and keeps the old
                            // adapter rows hidden behind it; a non-empty list replaces the adapter
                            // contents in full.
                            if (bileStudyGroupDtoList != null && !bileStudyGroupDtoList.isEmpty()) {
                                centerList.setVisibility(View.VISIBLE);
                                noPlanIn.setVisibility(View.GONE);
                                bileStudyGroupAdapter.setDataList(bileStudyGroupDtoList);
                            } else {
                                noPlanIn.setVisibility(View.VISIBLE);
                                centerList.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onResultFail(Object object, MyBileStudyGroupResponse myBileStudyGroupResponse) {
                            super.onResultFail(object, myBileStudyGroupResponse);
                            centerList.refreshComplete(0);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            centerList.refreshComplete(0);
                        }

                    });
        } else {
            // When signed out there is no request; the empty view's visibility simply follows
            // whatever the adapter already holds.
            if (bileStudyGroupAdapter.isEmpty()) {
                noPlanIn.setVisibility(View.VISIBLE);
            } else {
                noPlanIn.setVisibility(View.GONE);
            }

        }


    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 发送广播更新小部件
     */

    private void sendWidget() {
        // getContext is null once the fragment is detached, so the broadcast is skipped then.
        if (getContext() == null || getContext().getPackageName() == null) {
            return;
        }
        Intent updateIntent = new Intent(getContext(), PlanWordWidget.class);
        //将Action设置为自定义的常量字符串，用来区别其他的Action
        updateIntent.setAction("plan_widget_update");
        getContext().sendBroadcast(updateIntent);
    }

    /**
     * Shows a prompt whose confirm button calls setLogResult on the host; the cast requires
     * BibleStudyGroupActivity as the host.
     */
    private void judgeLogin() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转到登录页面
                ((BibleStudyGroupActivity) getActivity()).setLogResult();
            }
        });
    }

    public void setGoalPlanId(String goal) {
    }

    // 按钮点击
    private long cacheTime = -1;

    @Event(value = {R.id.history_plan, R.id.add_new_group})
    private void onClick(View view) {
        // Taps within 1500 ms of the last accepted tap are dropped. For example, if a tap is
        // accepted at t=10000, a tap at 11200 is ignored and one at 11600 is accepted. cacheTime
        // is updated before the login check, so taps that only open the login dialog also restart
        // the window.
        if (System.currentTimeMillis() - cacheTime < 1500) {
            return;
        }
        cacheTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            judgeLogin();
        } else {
            switch (view.getId()) {
                case R.id.history_plan:
                    startActivityClass(JoinInBibleStudyGroupActivity.class);
                    break;
                case R.id.add_new_group:
                    // Null is stored under "dto" so that whatever an earlier screen left in that
                    // shared slot is replaced before the creation screen opens with request code
                    // 2031.
                    MyApp.getDataM().putData("dto", null);
                    startActivityForResult(new Intent(getActivity(), NewBibleStudyGroupActivity.class), 2031);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * 通過event處理,對於跨頁麵,更新數據
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Only the "plan_add" message triggers a reload and all others are ignored; MAIN thread
        // mode is needed because the fetch path changes views.
        String message = event.getMessage();
        switch (message) {
            case "plan_add":
                getMyBileStudyGroups();
                break;
        }
    }

    /**
     * Rows come from BaseAdapter's mDataList, which setDataList replaces as a whole on each
     * successful fetch.
     */
    private class BileStudyGroupAdapter extends BaseAdapter<MyBileStudyGroupDto> {
        private LayoutInflater inflater;

        public BileStudyGroupAdapter() {
            // The context is taken when the adapter is built in initWidget, while the fragment is
            // attached.
            this.mContext = getContext();
            this.inflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_bible_study_group, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            MyBileStudyGroupDto myBileStudyGroupDto = mDataList.get(position);
            // The card colour and the placeholder icons both follow PersonPre.getDark; both icon
            // arguments resolve to the same drawable for a given mode.
            viewHolder.allBack.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            // 获取icon
            int normal = PersonPre.getDark() ? R.mipmap.check_cover_default :  R.mipmap.check_img_default;
            int isDark = PersonPre.getDark() ? R.mipmap.check_cover_default :  R.mipmap.check_img_default;
            GlideHelper.showCornerImg(myBileStudyGroupDto.getIcon(), 5, viewHolder.bibleStudyIcon, normal , isDark);
            String title = myBileStudyGroupDto.getTitle();
            viewHolder.bibleStudyTitleText.setText(title);
            long currentMembers = myBileStudyGroupDto.getUserCount();
            long clockedInToday = myBileStudyGroupDto.getCheckinCount();
            // The subtitle is the label followed by today's count; the message line joins the
            // member and clocked-in texts, each filled in by a format resource, with a full-width
            // comma.
            String subTitle = getString(R.string.todays_reading_theme) + myBileStudyGroupDto.getTodayCount();
            viewHolder.bibleStudySubText.setText(subTitle);
            String isJoin = getString(R.string.member, currentMembers);
            String isClock = getString(R.string.clocked_in_today, clockedInToday);

            String everyText = isJoin + "，" + isClock;
            viewHolder.bibleStudyMessageText.setText(everyText);
            Tools.initTitleColor(mContext, viewHolder.bibleStudyTitleText);
            Tools.initSubColor(mContext, viewHolder.bibleStudySubText);
            Tools.initMessageColor(mContext, viewHolder.bibleStudyMessageText);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The group's gid is passed through the shared data holder under "gid" rather
                    // than through the Intent, and is written before the activity starts.
                    MyApp.getDataM().putData("gid", myBileStudyGroupDto.getGid());
                    startActivityClass(BibleStudyGroupDesActivity.class);
                }
            });

        }


        class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(value = R.id.bible_study_icon)
            ImageView bibleStudyIcon;

            @ViewInject(value = R.id.bible_study_title_text)
            TextView bibleStudyTitleText;

            @ViewInject(value = R.id.bible_study_sub_text)
            TextView bibleStudySubText;

            @ViewInject(value = R.id.bible_study_message_text)
            TextView bibleStudyMessageText;

            @ViewInject(value = R.id.all_back)
            CardView allBack;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // xUtils fills the annotated fields from itemView here, so the fields are set
                // before onBindViewHolderS uses them.
                x.view().inject(this, itemView);
            }
        }
    }
}
