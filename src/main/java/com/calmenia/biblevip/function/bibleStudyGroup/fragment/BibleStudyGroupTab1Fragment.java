/*
 * Shows study groups from the server as a paged, pull-to-refresh list and opens a group's
 * introduction screen when a row is tapped. The refresh listener resets start and limit and calls
 * getData. Load-more calls getData again, and its callback appends each page and advances start by
 * the page size, so these two fields carry the paging state between requests. Tapping a row calls
 * getGroupDes, which first requires a stored user id, then fetches the group and passes it to
 * BibleStudyGroupIntroduceActivity through the app's shared data store. Every list request sends
 * mode 0.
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
public class BibleStudyGroupTab1Fragment extends BaseFragment {

    @ViewInject(value = R.id.data_list)
    LRecyclerView dataList;
    @ViewInject(value = R.id.no_plan_in)
    LinearLayout no_plan_in;
    /**
     * Offset of the next page to request. While it is 0, the next response is treated as the first
     * page: it clears the list and decides whether the empty view shows.
     */
    private int start = 0;
    /**
     * Holds the page size to request and, after each response, the size of the page just received.
     * A value under 30 tells load-more that the list has ended.
     */
    private int limit = 30;
    /**
     * Keeps the divider from being added twice if initWidget runs again on the same instance.
     */
    private boolean hasAdd = false;
    private BibleStudyGroupSquareAdapter bibleStudyGroupSquareAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private String keyWord;
    /**
     * Sent as the mode argument of the square request. BibleStudyGroupTab2Fragment is built the
     * same way but sends 1.
     */
    private int mode = 0;

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        bibleStudyGroupSquareAdapter = new BibleStudyGroupSquareAdapter(getContext());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bibleStudyGroupSquareAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(lRecyclerViewAdapter);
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
                // A short page means the list has ended. For example, a page of 12 leaves limit at
                // 12, so this marks no more instead of requesting again, while a full page of 30
                // keeps loading.
                if (limit < 30) {
                    dataList.setNoMore(true);
                } else {
                    getData();
                }
            }
        });
        dataList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to offset 0 and a full page size clears an earlier end-of-list or
                // error state, since both leave limit below 30.
                start = 0;
                limit = 30;
                getData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BibleStudySquareDto bibleStudySquareDto = bibleStudyGroupSquareAdapter.getItemData(position);
                long gid = bibleStudySquareDto.getGid();
                getGroupDes(gid);
            }
        });
        // Starts the first load through the refresh listener set above, so the paging fields are
        // reset before getData runs.
        dataList.refresh();
    }

    /**
     * Confirming the dialog calls setLogResult on the host, so the cast requires this fragment to
     * sit inside BibleStudyGroupActivity.
     */
    private void judgeLogin() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BibleStudyGroupActivity) getActivity()).setLogResult();
            }
        });
    }

    private void getGroupDes(long groupId) {
        // With no stored user id, no request is made and the login prompt shows instead.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            judgeLogin();
            return;
        }
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDes(PersonPre.getUserID(), groupId,
                new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // Switches the progress option off before the base onStarted runs, so the
                        // base sees the new setting.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, BibleStudyGroupResponse response) {
                        try {
                            BibleStudyGroupDto bibleStudyGroupDto = response.getData();
                            if (bibleStudyGroupDto == null) {
                                return;
                            }
                            // The group and flag 2 are stored before the activity starts, so
                            // BibleStudyGroupIntroduceActivity can read them when it launches.
                            MyApp.getDataM().putData("BibleStudyGroupDto", bibleStudyGroupDto);
                            MyApp.getDataM().putData("flag", 2);
                            startActivityClass(BibleStudyGroupIntroduceActivity.class);
                            // Logs a join event with from set to "3" and the group title.
                            FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                            firebaseUtils.getBundle().putString("from", "3");
                            firebaseUtils.getBundle().putString("title", bibleStudyGroupDto.getTitle());
                            firebaseUtils.doLogEvent("event_study_group_join");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests one page at offset start with size limit, in the current system language. The
     * callbacks update the rows and the paging fields.
     */
    private void getData() {
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupSquare(keyWord, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                null, null, null, mode, start, limit,
                new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, BibleStudyGroupSquareResponse response) {
                        // The empty view shows only when the first page is empty. An empty later
                        // page keeps the rows already listed.
                        if (start == 0 && (response.getData() == null || response.getData().isEmpty())) {
                            no_plan_in.setVisibility(View.VISIBLE);
                            dataList.setVisibility(View.GONE);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                            dataList.setVisibility(View.VISIBLE);
                        }

                        // The first page replaces the old rows, so a refresh does not duplicate
                        // them.
                        if (start == 0) {
                            bibleStudyGroupSquareAdapter.clear();
                        }

                        if (response.getData() != null) {
                            bibleStudyGroupSquareAdapter.addAll(response.getData());
                            // Both fields follow the page actually returned. A first page of 30
                            // gives start 30 and limit 30; a second page of 8 gives start 38 and
                            // limit 8, and the next load-more then stops.
                            limit = response.getData().size();
                            start += limit;
                        } else {
                            // Null data is treated like an empty page, which stops load-more.
                            limit = 0;
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String message) {
                        super.onResultError(message);
                        // A failure sets limit to 0, so load-more stops until a refresh restores
                        // 30. Start and the listed rows are left unchanged.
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
