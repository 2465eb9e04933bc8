/*
 * Lists the newest plans from the plan square request, passing 2 where the hot list passes 1, with
 * pull-to-refresh and paged loading. initWidget builds the plan adapter inside an
 * LRecyclerViewAdapter, adds a divider, registers refresh, load-more and item-click listeners, and
 * finally calls refresh() so the first page comes through onRefresh. getData sends the current
 * start and limit, and its callback appends the rows, advances start and stores the page size in
 * limit. That size is what onLoadMore checks to decide whether another page may exist.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.adapter.PlanSquareAdapter;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：最新
 */
@ContentView(R.layout.fragment_suggest_plan)
public class PlanLatestGroupFragment extends BaseFragment {
    @ViewInject(R.id.suggest_list)
    LRecyclerView suggestList;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private PlanSquareAdapter planSquareAdapter;
    /**
     * Offset of the next page; 0 means the coming response replaces the list rather than extending
     * it.
     */
    private int start = 0;
    /**
     * Holds the requested size before a fetch and the received size after it; any value under 30
     * means the last page has been reached.
     */
    private int limit = 30;
    /**
     * Keeps the divider from being added twice if initWidget runs again on this instance.
     */
    private boolean hasAdd = false;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        planSquareAdapter = new PlanSquareAdapter(getContext());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(planSquareAdapter);
        suggestList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestList.setAdapter(lRecyclerViewAdapter);
        if (!hasAdd) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                    .build();
            suggestList.addItemDecoration(divider);
            hasAdd = true;
        }
        suggestList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a response of 17 rows leaves limit at 17, so the next scroll to the end
                // shows no-more and sends no request.
                if (limit < 30) {
                    suggestList.setNoMore(true);
                    return;
                }
                getData();
            }
        });
        suggestList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both values restarts paging from the first page at full size.
                start = 0;
                limit = 30;
                getData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's plan id and uCount, plus the fixed "1", are handed to
                // OtherPlanActivity.
                OtherPlanActivity.start(getActivity(), planSquareAdapter.getItemData(position).getPlanid(),
                        planSquareAdapter.getItemData(position).getuCount(), "1");
            }
        });
        // Triggers onRefresh for the first load, which is why it comes after the listeners are
        // set.
        suggestList.refresh();
    }

    private void getData() {
        UserHttpHelper.getInstace(getContext())
                .getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2, null, -1, -1, start, limit, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // The progress setting is changed before super.onStarted so it is in place
                        // when the base start handling runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object obj, PlanSquareResponse response) {
                        // Only a response for start 0 clears old rows; later pages are appended.
                        if (start == 0)
                            planSquareAdapter.clear();
                        if (response.getData() != null) {
                            planSquareAdapter.addAll(response.getData());
                            // limit takes the received count before start is advanced by it, e.g.
                            // start 60 plus 30 rows gives start 90 and limit 30.
                            limit = response.getData().size();
                            start += limit;
                        } else
                            limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        suggestList.refreshComplete(0);
                    }

                    @Override
                    public void onResultError(String errStr) {
                        super.onResultError(errStr);
                        // A failed request stops further load-more calls until the user pulls to
                        // refresh.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        // refreshComplete closes the refresh or load-more indicator so the list
                        // does not stay in a loading state.
                        suggestList.refreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        suggestList.refreshComplete(0);
                    }
                });

    }
}
