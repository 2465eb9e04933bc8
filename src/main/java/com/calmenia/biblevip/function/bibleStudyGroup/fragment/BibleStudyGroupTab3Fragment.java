/*
 * Shows a paged, pull-to-refresh list of study groups from the group square request, always with
 * mode 2, and opens a group's introduction page when an item is tapped. initWidget wires the
 * adapters and listeners and then starts a refresh. Refresh and load-more both go through getData,
 * which shares the start/limit paging state with them. A tap first checks that a user ID is
 * stored, then fetches the group details in getGroupDes and hands them to the next activity
 * through MyApp's data store. If no user ID is stored, a login dialog is shown instead.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_bible_study_group_tab)
public class BibleStudyGroupTab3Fragment extends BaseFragment {

    @ViewInject(value = R.id.data_list)
    LRecyclerView dataList;
    @ViewInject(value = R.id.no_plan_in)
    LinearLayout no_plan_in;
    private BibleStudyGroupSquareAdapter bibleStudyGroupSquareAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * start is the offset of the next page. limit is sent as the page size, and after each
     * response it holds the number of items that page returned, which the load-more check reads.
     */
    private int start = 0;
    private int limit = 30;
    /**
     * Keeps the divider from being added a second time if initWidget runs again on the same
     * instance.
     */
    private boolean hasAdd = false;
    /**
     * mode stays 2 in this class, and keyWord is never assigned here, so every request passes it
     * as null.
     */
    private int mode = 2;
    private String keyWord;

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        bibleStudyGroupSquareAdapter = new BibleStudyGroupSquareAdapter(getContext());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bibleStudyGroupSquareAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(lRecyclerViewAdapter);

        // The divider colour is chosen from the dark-mode setting as it stands when initWidget
        // runs.
        if (!hasAdd) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                    .build();
            dataList.addItemDecoration(divider);
            hasAdd = true;
        }
        dataList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a page shorter than 30 means there is nothing more to load
                if (limit < 30) {
                    dataList.setNoMore(true);
                    return;
                }
                // Fetches the next page from the current start offset with the last page's size as
                // the limit.
                getData();
            }
        });
        dataList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to offset 0 makes getData clear the adapter before adding, so a
                // refresh replaces the list instead of appending. Resetting limit to 30 re-enables
                // load-more after a short or failed page.
                start = 0;
                limit = 30;
                getData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The tapped item's gid is all that is passed on, and the group details are
                // fetched by that ID.
                BibleStudySquareDto dto = bibleStudyGroupSquareAdapter.getItemData(pos);
                long id = dto.getGid();
                //到组详情页面
                getGroupDes(id);
            }
        });
        // Starting a refresh here loads the first page through the refresh listener above.
        dataList.refresh();
    }

    /**
     * Shows the not-logged-in notice. Its confirm button calls setLogResult on the host, so this
     * fragment must be hosted by BibleStudyGroupActivity or the cast fails.
     */
    private void judgeLogin() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((BibleStudyGroupActivity) getActivity()).setLogResult();
                    }
                });
    }

    //根据这一组的ID和用户的ID到下一个页面
    private void getGroupDes(final long gid) {
        // A missing or empty stored user ID counts as logged out, and no request is sent.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {//如果用户没有登录
            judgeLogin();
            return;
        }
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDes(PersonPre.getUserID(),
                gid, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, BibleStudyGroupResponse response) {
                        //请求成功并跳到预览的页面
                        try {
                            BibleStudyGroupDto bibleStudyGroupDto = response.getData();
                            // If the response carries no group, nothing is stored and no page is
                            // opened.
                            if (bibleStudyGroupDto == null) return;
                            // The group and flag 2 are put in the shared data store before the
                            // activity is started.
                            MyApp.getDataM().putData("BibleStudyGroupDto", bibleStudyGroupDto);
                            MyApp.getDataM().putData("flag", 2);
                            startActivityClass(BibleStudyGroupIntroduceActivity.class);
                            // The analytics event is logged after navigation. An exception
                            // anywhere in this block is caught and printed, so a logging failure
                            // does not undo the navigation.
                            FirebaseUtils f = new FirebaseUtils(getContext());
                            f.getBundle().putString("from", "3");
                            f.getBundle().putString("title", bibleStudyGroupDto.getTitle());
                            f.doLogEvent("event_study_group_join");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private void getData() {
        UserHttpHelper.getInstace(getContext())
                .getBibleStudyGroupSquare(keyWord, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), null, null, null, mode, start, limit,
                        new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, getContext()) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object result, BibleStudyGroupSquareResponse response) {
                                // The empty-state view replaces the list only when the first page
                                // comes back empty. An empty later page keeps the existing items
                                // visible.
                                if (start == 0 && (response.getData() == null || response.getData().isEmpty())) {

                                    no_plan_in.setVisibility(View.VISIBLE);
                                    dataList.setVisibility(View.GONE);
                                } else {

                                    no_plan_in.setVisibility(View.GONE);
                                    dataList.setVisibility(View.VISIBLE);
                                }
                                // Only the first page clears the adapter. Later pages are appended
                                // to it.
                                if (start == 0)
                                    bibleStudyGroupSquareAdapter.clear();
                                if (response.getData() != null) {

                                    bibleStudyGroupSquareAdapter.addAll(response.getData());
                                    // For example, a first page of 30 items gives start 30 and
                                    // limit 30. A second page of 12 gives start 42 and limit 12,
                                    // so the next load-more call marks the list as having no more
                                    // items.
                                    limit = response.getData().size();
                                    start += limit;
                                } else
                                    limit = 0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                dataList.refreshComplete(0);


                            }

                            @Override
                            public void onResultError(String message) {
                                super.onResultError(message);
                                // Setting limit to 0 after a failure makes the next load-more mark
                                // the end of the list. refreshComplete still ends the loading
                                // indicator.
                                limit = 0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                dataList.refreshComplete(0);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                limit = 0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                dataList.refreshComplete(0);
                            }
                        });
    }
}
