/*
 * Lists plan-square entries in an LRecyclerView with pull-to-refresh and paged load-more, and
 * opens OtherPlanActivity when an item is tapped. The paging state lives in start and limit. A
 * refresh resets them before getData calls UserHttpHelper.getPlanSquare. Each response appends its
 * items to PlanSquareAdapter, moves start forward by the page size and stores that size in limit.
 * The load-more listener reads limit to decide whether another page can exist.
 */
package com.calmenia.biblevip.function.plan.fragment;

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

@ContentView(R.layout.fragment_suggest_plan)
public class PlanHotFragment extends BaseFragment {
    @ViewInject(R.id.suggest_list)
    LRecyclerView suggestList;

    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private PlanSquareAdapter planSquareAdapter;
    /**
     * start is the offset of the next request; limit is the page size sent and, after a response,
     * the number of items that page returned.
     */
    private int start = 0;
    private int limit = 30;
    /**
     * Keeps the divider from being added twice if initWidget runs again on this instance.
     */
    private boolean hasAdd = false;

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);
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
                // A page shorter than 30 means the list is used up: pages of 30 then 12 leave
                // start at 42 and limit at 12, so the next load-more stops here instead of
                // requesting again.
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
                // Resets paging so the next successful response clears the adapter before adding
                // items.
                start = 0;
                limit = 30;
                getData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener's position is looked up directly in planSquareAdapter to read the
                // plan id and getuCount for the started activity.
                OtherPlanActivity.start(getContext(), planSquareAdapter.getItemData(position).getPlanid(), planSquareAdapter.getItemData(position).getuCount());
            }
        });
        // Triggers the refresh path, which performs the first load.
        suggestList.refresh();
    }

    private void getData() {
        UserHttpHelper.getInstace(getContext()).getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 1, null, -1, -1, start, limit, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // Turns off the callback's progress display before the base onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object context, PlanSquareResponse entity) {
                // Clearing only on the first page lets load-more append to the pages already
                // shown.
                if (start == 0) {
                    planSquareAdapter.clear();
                }
                if (entity.getData() != null) {
                    planSquareAdapter.addAll(entity.getData());
                    limit = entity.getData().size();
                    start += limit;
                } else {
                    // A null data field counts as an empty page, so later load-more calls stop.
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the refresh or load-more indicator; every outcome below does the same.
                suggestList.refreshComplete(0);
            }

            @Override
            public void onResultError(String tipString) {
                super.onResultError(tipString);
                // A zero limit blocks further load-more until a pull-to-refresh sets it back to
                // 30.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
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
