/*
 * Lists study groups fetched page by page for mode 1 and opens the chosen group's introduction.
 * Refreshing zeroes start, sets limit to 30 and calls getData. Each successful response appends
 * its rows and moves start forward by the number received, and each later load-more reuses that
 * state. A tap on a row goes through getGroupDes, which shows a login prompt when no user id is
 * stored. Otherwise it loads the group's details, stores them in the shared data store and starts
 * BibleStudyGroupIntroduceActivity.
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
public class BibleStudyGroupTab2Fragment extends BaseFragment {

    @ViewInject(value = R.id.data_list)
    LRecyclerView dataList;
    @ViewInject(value = R.id.no_plan_in)
    LinearLayout no_plan_in;
    /**
     * Position in the server's list where the next page begins. A value of 0 marks the next
     * response as a fresh first page.
     */
    private int start = 0;
    /**
     * Page size for the next request, overwritten by the size of each page received. Anything
     * below 30 ends load-more.
     */
    private int limit = 30;
    /**
     * Set once the divider is added, so a repeated initWidget call does not stack a second
     * divider.
     */
    private boolean hasAdd = false;
    private BibleStudyGroupSquareAdapter bibleStudyGroupSquareAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private String keyWord;
    /**
     * Sent as the mode argument of the square request. It is the only setting that differs from
     * BibleStudyGroupTab1Fragment, which sends 0.
     */
    private int mode = 1;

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
                // For example, after a page of 5 rows limit is 5, so this only marks the list
                // finished. After a page of 30 it asks for the next page.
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
                // The reset is needed because the end of the list and request failures both leave
                // limit under 30, which would otherwise block further loading.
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
        // Triggers the refresh listener above, so the first getData runs with start 0 and limit
        // 30.
        dataList.refresh();
    }

    /**
     * Pressing the dialog button asks the host activity to handle login through setLogResult. The
     * host must be BibleStudyGroupActivity for the cast to hold.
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
        // An empty user id means nobody is logged in, so the detail request is skipped.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            judgeLogin();
            return;
        }
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDes(PersonPre.getUserID(), groupId,
                new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // Clears the progress setting before calling the base onStarted, which
                        // reads it.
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
                            // These values must be in the shared store before startActivityClass
                            // runs, since the new screen reads them on start.
                            MyApp.getDataM().putData("BibleStudyGroupDto", bibleStudyGroupDto);
                            MyApp.getDataM().putData("flag", 2);
                            startActivityClass(BibleStudyGroupIntroduceActivity.class);
                            // Records an analytics join event with from set to "3" and the group's
                            // title.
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
     * Asks for groups from offset start, at most limit of them, in the system language. Success
     * and failure callbacks both end the list's refresh state.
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
                        // Only an empty first page swaps the list for the empty view. Later empty
                        // pages leave the shown rows in place.
                        if (start == 0 && (response.getData() == null || response.getData().isEmpty())) {
                            no_plan_in.setVisibility(View.VISIBLE);
                            dataList.setVisibility(View.GONE);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                            dataList.setVisibility(View.VISIBLE);
                        }

                        // Clearing only on the first page lets later pages append rather than
                        // replace.
                        if (start == 0) {
                            bibleStudyGroupSquareAdapter.clear();
                        }

                        if (response.getData() != null) {
                            bibleStudyGroupSquareAdapter.addAll(response.getData());
                            // Example: pages of 30 and then 17 leave start at 47 and limit at 17,
                            // so the following load-more marks no more.
                            limit = response.getData().size();
                            start += limit;
                        } else {
                            // Missing data sets limit to 0, ending load-more.
                            limit = 0;
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String message) {
                        super.onResultError(message);
                        // On a server error, limit becomes 0 so no further pages are requested
                        // until a refresh. The rows already shown remain.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A network or parse error is handled the same way as a server error.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        dataList.refreshComplete(0);
                    }
                });
    }
}
