/*
 * Shows the members of one study group as two stacked lists, leader rows and member rows, filled
 * from paged server requests inside a scroll view. initWidget builds both adapters, starts the
 * first load through upData, and wires up search, scroll-to-bottom paging and pull-to-refresh;
 * every load goes through getMembers, which pages with start and limit and hands each response to
 * initView. The type given at construction is sent with each request and also picks the member row
 * layout, with review rows for types 2 and 3. The leaders list from the constructor decides each
 * row's role label and whether its more button shows. Row actions call into
 * BibleStudyGroupMemberActivity, so the fragment must be hosted by that activity.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupMemberActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.SearchView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupMembersResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_bible_team_member)
public class BibleStudyGroupTeamMemberFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    @ViewInject(value = R.id.main_refresh)
    SwipeRefreshLayout mMainRefresh;
    @ViewInject(value = R.id.view_search)
    SearchView view_search;
    @ViewInject(value = R.id.scroll_view)
    NestedScrollView scroll_view;

    @ViewInject(value = R.id.layout_foot)
    LinearLayout layout_foot;

    @ViewInject(value = R.id.no_plan_text)
    TextView no_plan_text;

    @ViewInject(value = R.id.layout_error)
    LinearLayout layout_error;
    @ViewInject(value = R.id.line_item)
    View line_item;

    @ViewInject(value = R.id.recycler_leader)
    RecyclerView recycler_leader;
    @ViewInject(value = R.id.recycler_member)
    RecyclerView recycler_member;

    /**
     * Group id and list mode; both are sent with every member request, and type also steers the
     * row layout and the menus.
     */
    long gid;
    int type;

    CommonRecyclerAdapter leaderAdapter;
    CommonRecyclerAdapter memberAdapter;

    /**
     * Role records used only for lookups in getManageStr and checkUserMore; the leader rows on
     * screen come from each response instead. It must be non-null before any row is bound, because
     * both lookups loop over it.
     */
    List<LeadersDto> leaders;

    /**
     * Paging cursor: start is the offset of the next request, and limit is both the page size
     * asked for and, after a reply, the number of members that reply returned.
     */
    private int start = 0;
    private int limit = 30;
    /**
     * True while a non-empty keyword is active; initView then uses a different empty-state text
     * and shows the error view when no members match.
     */
    boolean isSe = false;

    private boolean isRefresh = false;
    String keyword = "";
    /**
     * Guard that allows one member request at a time; it is cleared before a request and set again
     * when that request finishes, whether it succeeded or not.
     */
    boolean isHttp = true;
    /**
     * Counts list reloads; a reply from a request started before the latest reload is ignored.
     */
    private int requestSeq = 0;

    public BibleStudyGroupTeamMemberFragment(){

    }

    /**
     * The constructor used with real data. gid, type and leaders (as JSON) are kept in the
     * arguments, which initWidget reads back, so a fragment that Android re-creates through the
     * no-argument constructor lists the same group and mode with the same leaders.
     */
    public BibleStudyGroupTeamMemberFragment(long gid, int type, List<LeadersDto> leaders){
        this.gid = gid;
        this.type = type;
        this.leaders = leaders;
        Bundle bundle = new Bundle();
        bundle.putLong("gid", gid);
        bundle.putInt("type", type);
        bundle.putString("leaders", new Gson().toJson(leaders));
        setArguments(bundle);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        gid = getArguments().getLong("gid");
        type = getArguments().getInt("type");
        leaders = new Gson().fromJson(getArguments().getString("leaders"), new TypeToken<List<LeadersDto>>() {
        }.getType());
        line_item.setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_4c_color : R.color.line_dark_f2));

        // Adapters must exist before upData runs, because upData calls cleanData on both of them.
        initAdapter();

        upData();

        view_search.setHint(getString(R.string.please_enter_the_keywords_you_want_to_search));
        view_search.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty keyword brings back the leader list and ends search mode; any other
                // text hides the leaders and closes the keyboard. Either way the list reloads from
                // offset 0 with the new keyword.
                keyword = view_search.getText();
                if (TextUtils.isEmpty(keyword)){
                    recycler_leader.setVisibility(View.VISIBLE);
                    isSe = false;
                    no_plan_text.setText(R.string.no_date);
                }else {
                    recycler_leader.setVisibility(View.GONE);
                    isSe = true;
                    Tools.getCloseAndKeyborad(getActivity());
                }
                upData();
            }
        });

        // load the next page once scrolled to the bottom
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The child's height minus the viewport height is the greatest possible scroll,
                // so equality means the bottom was reached. Example: content 2400 px tall in a
                // 1600 px view fires at scrollY 800.
                if (scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight())) {
                    getMembers();
                }
            }
        });

        mMainRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // isRefresh drops repeated pulls while one is active. The spinner is hidden on a fixed
        // 2000 ms timer, not when the reply arrives, so it can close before or after the data
        // lands.
        if (!isRefresh){
            isRefresh = true;
            upData();

            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMainRefresh.setRefreshing(false);
                    isRefresh = false;
                }
            }, 2000);
        }
    }

    private void initAdapter() {
        leaderAdapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(getContext(), R.layout.item_member_team) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupMembersDto bibleStudyGroupMembersDto, int position) {
                // Rows are recycled, so the header is hidden first and shown again only on the row
                // at position 0, which carries the administrator title and the top divider.
                holder.setViewVisibility(R.id.layout_heard, View.GONE);

                if (position == 0){
                    holder.setViewVisibility(R.id.layout_heard, View.VISIBLE);
                    TextView tv_name = holder.getView(R.id.tv_name);
                    tv_name.setText(getString(R.string.administrator));
                    tv_name.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    holder.getView(R.id.line1).setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_4c_color : R.color.line_dark_f2));
                    holder.setViewVisibility(R.id.line1, View.VISIBLE);
                }else {
                    holder.setViewVisibility(R.id.line1, View.INVISIBLE);
                }


                View line_bottom = holder.getView(R.id.line_bottom);
                // The bottom divider is hidden on the last row only, so no line sits under the end
                // of the list.
                if (position == mDatas.size() - 1){
                    line_bottom.setVisibility(View.GONE);
                }else {
                    line_bottom.setVisibility(View.VISIBLE);
                }
                line_bottom.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));

                initHolderView(holder, bibleStudyGroupMembersDto, position);
            }
        };

        recycler_leader.setAdapter(leaderAdapter);
        recycler_leader.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_leader.setVisibility(View.VISIBLE);


        // Types 2 and 3 hide the leader list and use a review row with two buttons; every other
        // type uses the same team row layout as the leaders, titled as ordinary members.
        if (type == 2 || type == 3){
            recycler_leader.setVisibility(View.GONE);

            memberAdapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(getContext(), R.layout.item_member_review) {
                @Override
                public void convert(ViewHolder holder, BibleStudyGroupMembersDto item, int position) {

                    ImageView person_avatar = holder.getView(R.id.person_avatar);
                    GlideHelper.showCircleUserAvatar(getContext(), NumSetUtils.getUserIcon(item.getUserId()), person_avatar);

                    TextView tv_user_name = holder.getView(R.id.tv_user_name);
                    tv_user_name.setText(item.getNickname());
                    Tools.initTitleColor(mContext, tv_user_name);

                    View line_bottom = holder.getView(R.id.line_bottom);
                    if (position == mDatas.size() - 1){
                        line_bottom.setVisibility(View.GONE);
                    }else {
                        line_bottom.setVisibility(View.VISIBLE);
                    }
                    line_bottom.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));

                    TextView tv_yes = holder.getView(R.id.tv_yes);
                    tv_yes.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.review_stroke_2525_dark : R.drawable.review_stroke_2525_light));
                    tv_yes.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));

                    TextView tv_no = holder.getView(R.id.tv_no);
                    tv_no.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.review_stroke_999_dark : R.drawable.review_stroke_999_light));
                    tv_no.setTextColor(ContextCompat.getColor(mContext, (PersonPre.getDark() ? R.color.stroke_999_color_dark : R.color.stroke_999_color_light)));

                    // Apply time goes to the formatter as is, while join and last day in
                    // initHolderView are first scaled from days to milliseconds.
                    long apply_time = item.getApplytime();
                    String show_time = DateStampUtils.formatUnixTime2(apply_time);
                    holder.setText(R.id.tv_checkin_count, getString(R.string.revuew_time) + ":" + show_time);
                    holder.setText(R.id.tv_joinday, getString(R.string.revuew_information) + ":" + item.getApplybody());

                    ImageView plan_center_more = holder.getView(R.id.plan_center_more);
                    plan_center_more.setVisibility(View.GONE);

                    // The second button reads "delete" for type 3 and "reject" for type 2.
                    if (type == 3){
                        holder.setText(R.id.tv_no, "删除");
                    }else {
                        holder.setText(R.id.tv_no, "拒绝");
                    }

                    // Both buttons open the same dialog with the same item; the activity gets the
                    // type and decides what the action means.
                    tv_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showReviewDialong(item);
                        }
                    });

                    tv_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showReviewDialong(item);
                        }
                    });
                }
            };
        }else {
            memberAdapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(getContext(), R.layout.item_member_team) {
                @Override
                public void convert(ViewHolder holder, BibleStudyGroupMembersDto bibleStudyGroupMembersDto, int position) {
                    // Same header logic as the leader rows: only position 0 shows the
                    // ordinary-member title and the top divider.
                    holder.setViewVisibility(R.id.layout_heard, View.GONE);
                    if (position == 0){
                        holder.setViewVisibility(R.id.layout_heard, View.VISIBLE);
                        String name = getString(R.string.ordinary_member);
                        TextView tv_name = holder.getView(R.id.tv_name);
                        tv_name.setText(name);
                        tv_name.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

                        holder.getView(R.id.line1).setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.line_4c_color : R.color.line_dark_f2));
                        holder.setViewVisibility(R.id.line1, View.VISIBLE);
                    }else {
                        holder.setViewVisibility(R.id.line1, View.INVISIBLE);
                    }

                    View line_bottom = holder.getView(R.id.line_bottom);
                    if (position == mDatas.size() - 1){
                        line_bottom.setVisibility(View.GONE);
                    }else {
                        line_bottom.setVisibility(View.VISIBLE);
                    }
                    line_bottom.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
                    initHolderView(holder, bibleStudyGroupMembersDto, position);
                }
            };
        }
        recycler_member.setAdapter(memberAdapter);
        recycler_member.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * If a request is already in flight, this call is dropped without queuing, so a scroll during
     * a load does nothing.
     */
    private void getMembers() {
        if (!isHttp){
            return;
        }
        isHttp = false;
        final int seq = requestSeq;
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupMembers(gid, type, keyword, start, limit, new BaseHttpCallBack<BibleStudyGroupMembersResponse>(BibleStudyGroupMembersResponse.class, getContext()){
            @Override
            public void onFinished() {
                super.onFinished();
                if (seq == requestSeq){
                    isHttp = true;
                }
            }
            @Override
            public void onStarted() {
                // The progress indicator is turned off before the base callback's onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, BibleStudyGroupMembersResponse result) {
                super.onResultSuccess(tag, result);
                if (seq != requestSeq){
                    return;
                }
                isHttp = true;

                if (result.getData() != null){
                    // The first page replaces what both adapters hold; later pages are appended
                    // only when they carry members, and any leaders in those later replies are
                    // appended along with them.
                    if (start == 0){
                        leaderAdapter.cleanData();
                        memberAdapter.cleanData();
                        initView(result);
                    }else {
                        List<BibleStudyGroupMembersDto> members = result.getData().getMembers();
                        if (members != null && !members.isEmpty()){
                            initView(result);
                        }
                    }

                    // The returned member count becomes the next page size and moves the cursor.
                    // Example: a first page of 30 sets limit 30, shows the footer and moves start
                    // to 30; a next page of 12 sets limit 12, hides the footer, and start becomes
                    // 42.
                    limit = result.getData().getMembers() != null ? result.getData().getMembers().size() : 0;
                    if (limit > 20){
                        layout_foot.setVisibility(View.VISIBLE);
                    }else {
                        layout_foot.setVisibility(View.GONE);
                    }
                    start = start + limit;

                }else {
                    // A reply without data sets limit to 0, so later requests ask for zero members
                    // at the same offset.
                    limit = 0;
                    layout_foot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets paging to offset 0 with a page size of 30, empties both lists and hides the error
     * view. Any load still running is superseded, and its reply is ignored.
     */
    public void upData(){
        requestSeq++;
        isHttp = true;
        start = 0;
        limit = 30;
        leaderAdapter.cleanData();
        memberAdapter.cleanData();
        getMembers();
        layout_error.setVisibility(View.GONE);
    }

    private void initView(BibleStudyGroupMembersResponse result) {
        boolean isLeaderEm = true;
        boolean isMemberEm = true;
        List<BibleStudyGroupMembersDto> leaders = result.getData().getLeaders();
        if (leaders != null && !leaders.isEmpty()){
            isLeaderEm = false;
            leaderAdapter.addData(leaders);
        }

        List<BibleStudyGroupMembersDto> members = result.getData().getMembers();
        if (members != null && !members.isEmpty()){
            isMemberEm = false;
            memberAdapter.addData(members);
        }

        // The error view is shown when the page has neither leaders nor members, or when a search
        // returned no members even though leaders exist. It is never hidden here; only upData
        // hides it.
        if (isLeaderEm && isMemberEm){
            layout_error.setVisibility(View.VISIBLE);
        }

        if (isMemberEm){
            if (isSe){
                layout_error.setVisibility(View.VISIBLE);
            }
        }

        // The empty-state text follows the search mode at the time the reply is handled.
        if (isSe){
            no_plan_text.setText(R.string.no_group_member);
        }else {
            no_plan_text.setText(R.string.no_date);
        }
    }

    /**
     * Casts the host activity, which holds the dialog and the request that follows a review
     * choice.
     */
    private void showReviewDialong(BibleStudyGroupMembersDto item) {
        ((BibleStudyGroupMemberActivity)getActivity()).showReviewDialog(type, item);
    }


    /**
     * Shared binding for leader rows and team-layout member rows: avatar, name, check-in stats,
     * remark, role label and the more button.
     */
    private void initHolderView(ViewHolder holder, BibleStudyGroupMembersDto item, int position) {
        ImageView person_avatar = holder.getView(R.id.person_avatar);
        GlideHelper.showCircleUserAvatar(getContext(), NumSetUtils.getUserIcon(item.getUserId()), person_avatar);

        TextView tv_user_name = holder.getView(R.id.tv_user_name);
        tv_user_name.setText(item.getNickname());
        tv_user_name.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        // days are converted to milliseconds
        String joinday = DateStampUtils.formatUnixTime2(item.getJoinday() * 86400000L);
        // Join and last day come in whole days and are multiplied by 86400000 ms per day; the L
        // suffix keeps the product in long arithmetic. Example: day 19000 becomes
        // 1,641,600,000,000 ms.
        String lastday = DateStampUtils.formatUnixTime2(item.getLastday() * 86400000L);
        holder.setText(R.id.tv_checkin_count, getString(R.string.all_punches) + item.getCheckinCount());
        holder.setText(R.id.tv_joinday, getString(R.string.join_time) + joinday);
        // A last day of 0 leaves only the label, with no date after it.
        if (item.getLastday() != 0){
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time) + lastday);
        }else {
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time));
        }

        if (TextUtils.isEmpty(item.getRemarks())){
            holder.setText(R.id.tv_remarks, getString(R.string.add_remark) + ":");
        }else {
            holder.setText(R.id.tv_remarks, getString(R.string.add_remark) + ":" + item.getRemarks());
        }

        ImageView plan_center_more = holder.getView(R.id.plan_center_more);
        // The more button's visibility depends on the viewer's rights over this user; see
        // checkUserMore.
        if (checkUserMore(item.getUserId())){
            plan_center_more.setVisibility(View.VISIBLE);
        }else {
            plan_center_more.setVisibility(View.GONE);
        }


        // Blank for users not found in leaders with role 1 or 2.
        String manage = getManageStr(item.getUserId());

        TextView tv_user_leave = holder.getView(R.id.tv_user_leave);
        tv_user_leave.setText(manage);
        tv_user_leave.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));

        plan_center_more.setImageResource(PersonPre.getDark() ? R.drawable.plan_more_function_dark : R.drawable.plan_more_function_light);
        plan_center_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 lists get the history menu, every other type the normal member menu.
                if (type == 1){
                    ((BibleStudyGroupMemberActivity)getActivity()).showHistoryMoreMenu(item);
                }else {
                    ((BibleStudyGroupMemberActivity)getActivity()).showMoreMenu(item);
                }
            }
        });
    }

    /**
     * Returns the label for the first leaders entry with a matching user id and role 2 ("group
     * leader") or role 1 ("deputy group leader"). A match with any other role keeps searching, and
     * no match gives an empty string.
     */
    private String getManageStr(String userid) {
        for (LeadersDto item : leaders){
            if (userid.equals(item.getUserId())){
                if (item.getRoles() == 2){
                    return "组长";
                }else if (item.getRoles() == 1){
                    return "副组长";
                }
            }
        }

        return "";
    }

    private boolean checkUserMore(String userId) {
        // In the history list, type 1, no row gets the more button.
        if (type == 1){//历史成员
            return false;
        }

        // When the stored value is 1, every user gets the button except anyone holding role 2 in
        // leaders.
        if (PersonPre.getGroupLeaders() == 1){
            for (LeadersDto item : leaders){
                if (item.getRoles() == 2){
                    if (userId.equals(item.getUserId())){
                        return false;
                    }
                }
            }

            return true;
        }

        // When the stored value is 2, every user gets the button; for any other value it appears
        // only on the current user's own row.
        if (PersonPre.getGroupLeaders() == 2){
            return true;
        }

        if (PersonPre.getUserID().equals(userId)){
            return true;
        }

        return false;
    }
}
