/*
 * Shows the members of one study group so the user can pick who receives their group role, then
 * asks the server to transfer it. The group id and leader list arrive through the shared dataM
 * store, and state saving writes them back there so initWidget can rebuild the screen. initWidget
 * builds the adapter and starts a member request, whose response flows through initView into the
 * list. Each row is drawn by initHolderView, using getManageStr to look up the member's role in
 * the leaders list. A tap on a row goes through showSureDialog and then onMemberTogl.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.biblevip.view.SearchView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupMembersResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_bible_member_togl)
public class BibleStudyGroupMemberToglActivity extends BaseBibleActivity {

    /**
     * Paging offset and page size sent with every member request; a new search puts them back to 0
     * and 30.
     */
    private int start = 0;
    private int limit = 30;
    @ViewInject(value = R.id.recycler_member)
    RecyclerView recycler_member;
    CommonRecyclerAdapter<BibleStudyGroupMembersDto> adapter;
    /**
     * Group id read from dataM in initWidget; it is sent with both the member request and the
     * transfer request.
     */
    long gid;
    /**
     * Leader list from dataM, used only by getManageStr to label each row with a role.
     */
    List<LeadersDto> leaders;
    @ViewInject(value = R.id.view_search)
    SearchView view_search;
    @ViewInject(value = R.id.search_edit)
    ClearableEditTextWithIcon search_edit;
    /**
     * Stays empty until a search is submitted; it is sent as the keyword argument of the member
     * request.
     */
    String keyword = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", gid);
        //对象
        Gson gson = new Gson();
        // The list is turned into a JSON string so it can go into the Bundle whether or not
        // LeadersDto itself is serializable.
        String data = gson.toJson(leaders);
        outState.putSerializable("leaders", data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gid = (long) savedInstanceState.getSerializable("gid");
        //对象
        String data = (String) savedInstanceState.getSerializable("leaders");
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type, which erasure would otherwise
        // lose, so Gson rebuilds a List of LeadersDto rather than of maps.
        leaders = gson.fromJson(data, new TypeToken<List<LeadersDto>>() {
        }.getType());
        // Puts the restored values back under the keys initWidget reads ("gid" and "Leaders"), so
        // the initWidget call below finds them.
        dataM.putData("gid", gid);
        dataM.putData("Leaders", leaders);
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // If dataM has no gid, unboxing the null into a long throws; the catch then returns before
        // any adapter or search handler is set up.
        try {
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        leaders = (List<LeadersDto>) dataM.getData("Leaders");
        // false means the first load shows no progress indicator; only searches do.
        getData(false);
        adapter = new CommonRecyclerAdapter<BibleStudyGroupMembersDto>(BibleStudyGroupMemberToglActivity.this, R.layout.item_member_team) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupMembersDto item, int position) {
                // The shared item layout has a header and an extra divider that this screen hides
                // on every row.
                holder.setViewVisibility(R.id.layout_heard, View.GONE);
                holder.setViewVisibility(R.id.line1, View.GONE);
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any row tap only opens a confirmation; the transfer request is sent only
                        // after the user confirms.
                        showSureDialog(item.getUserId());
                    }
                });
                initHolderView(holder, item, position);
            }
        };
        recycler_member.setAdapter(adapter);
        recycler_member.setLayoutManager(new LinearLayoutManager(this));
        view_search.setHint(getString(R.string.please_enter_the_keywords_you_want_to_search));
        view_search.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.getCloseAndKeyborad(mContext);
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                keyword = search_edit.getText().toString();
                // Clearing the adapter and resetting paging makes the search results replace the
                // current rows instead of being appended to them.
                adapter.cleanData();
                start = 0;
                limit = 30;
                getData(true);
            }
        });
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View v) {
        if (v.getId() == R.id.activity_back) {
            finish();
        }
    }

    private void getData(boolean isSearch) {
        if (Tools.isButtonDubleClick()) {
            return;
        }
        UserHttpHelper.getInstace(this).getBibleStudyGroupMembers(gid, 0, keyword, start, limit, new BaseHttpCallBack<BibleStudyGroupMembersResponse>(BibleStudyGroupMembersResponse.class, this) {
            @Override
            public void onStarted() {
                // isSearch is captured from the enclosing call, so only searches triggered by the
                // user show the progress indicator.
                this.setShowProgress(isSearch);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, BibleStudyGroupMembersResponse dto) {
                super.onResultSuccess(data, dto);
                initView(dto);
            }
        });
    }

    private void initView(BibleStudyGroupMembersResponse dto) {
        // Builds the row list from leaders whose role is not 2, followed by all plain members.
        // Example: leaders with roles 2 and 1 plus three members give four rows, with the role-1
        // leader first.
        List<BibleStudyGroupMembersDto> list = dto.getData().getLeaders();
        List<BibleStudyGroupMembersDto> newLists = new ArrayList<>();
        for (BibleStudyGroupMembersDto leaderDto : list) {
            if (leaderDto.getRoles() == 2) {
                continue;
            }
            newLists.add(leaderDto);
        }
        if (dto.getData().getMembers() != null) {
            newLists.addAll(dto.getData().getMembers());
        }
        // An empty combined list leaves the adapter untouched.
        if (newLists.isEmpty()) {
            return;
        }
        adapter.addData(newLists);
    }

    private void showSureDialog(final String userId) {
        // Only the confirm button's listener is given, so cancelling sends nothing.
        DialogHelper.showEasyDialog(this, "确定转移身份？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onMemberTogl(userId);
            }
        });
    }

    private void onMemberTogl(String userId) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupMembersTogl(PersonPre.getUserID(), PersonPre.getUserToken(), gid, userId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, CommonResponse dto) {
                // Only a data value of 1 counts as success; it returns RESULT_OK to the caller and
                // closes the screen. Any other value leaves the screen open.
                if (dto.getData() == 1) {
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });
    }

    private void initHolderView(ViewHolder holder, BibleStudyGroupMembersDto lists, int position) {
        ImageView imageView = holder.getView(R.id.person_avatar);
        GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(lists.getUserId()), imageView);
        TextView tv_user_name = holder.getView(R.id.tv_user_name);
        tv_user_name.setText(lists.getNickname());
        tv_user_name.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // Join and last days are whole day counts, multiplied by 86,400,000 ms per day to get
        // epoch milliseconds. For example, a joinday of 2 gives 172,800,000 ms.
        String jiontime = DateStampUtils.formatUnixTime2(lists.getJoinday() * 86400000L);
        String lastTime = DateStampUtils.formatUnixTime2(lists.getLastday() * 86400000L);
        holder.setText(R.id.tv_checkin_count, getString(R.string.all_punches) + lists.getCheckinCount());
        holder.setText(R.id.tv_joinday, getString(R.string.join_time) + jiontime);
        // A lastday of 0 shows the label with no date.
        if (lists.getLastday() == 0) {
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time));
        } else {
            holder.setText(R.id.tv_lastday, getString(R.string.last_checkin_time) + lastTime);
        }
        if (TextUtils.isEmpty(lists.getRemarks())) {
            holder.setText(R.id.tv_remarks, getString(R.string.add_remark) + ":");
        } else {
            holder.setText(R.id.tv_remarks, getString(R.string.add_remark) + ":" + lists.getRemarks());
        }
        holder.getView(R.id.plan_center_more).setVisibility(View.GONE);
        String mean = getManageStr(lists.getUserId());
        TextView tv_user_leave = holder.getView(R.id.tv_user_leave);
        tv_user_leave.setText(mean);
        tv_user_leave.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        Tools.initLineColor(mContext, holder.getView(R.id.line_bottom));
    }

    /**
     * Scans the leader list for the user id. Role 2 returns the first fixed label and role 1 the
     * second; any other role, or no match, returns an empty string.
     */
    private String getManageStr(String uid) {
        for (LeadersDto leadersDto : leaders) {
            if (uid.equals(leadersDto.getUserId())) {
                if (leadersDto.getRoles() == 2) {
                    return "组长";
                } else if (leadersDto.getRoles() == 1) {
                    return "副组长";
                }
            }
        }
        return "";
    }
}
