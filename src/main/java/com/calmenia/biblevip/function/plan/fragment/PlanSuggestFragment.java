/*
 * Shows a paged plan list from getPlanSquare, requested with 0 as the fourth argument, with
 * pull-to-refresh, load-more, and a tap that opens OtherPlanActivity. The refresh listener, the
 * load-more listener and the request callback share start and limit. Refresh resets them, each
 * page moves start forward by its size, and a page shorter than 30 ends paging.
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

/**
 * 计划推荐
 */
@ContentView(R.layout.fragment_suggest_plan)
public class PlanSuggestFragment extends BaseFragment {
    @ViewInject(R.id.suggest_list)
    LRecyclerView suggestList;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private PlanSquareAdapter planSquareAdapter;
    /**
     * Offset for the next request, equal to the number of rows loaded so far.
     */
    private int start = 0;
    /**
     * Serves as both the page size requested and the size of the last page received.
     */
    private int limit = 30;
    /**
     * Lives on the fragment, so only the first initWidget of this instance adds the divider. Its
     * color follows dark mode at that time.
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
                    .setHeight(R.dimen.line_width).setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray).build();
            suggestList.addItemDecoration(divider);
            hasAdd = true;
        }
        suggestList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a first page of 30 sets start to 30, so another request follows. A page
                // of 7 then sets limit to 7 and start to 37, so the next call only marks the list
                // finished.
                if (limit < 30) {
                    suggestList.setNoMore(true);
                } else {
                    getData();
                }
            }
        });
        // Resetting start and limit before getData makes the request fetch the first page at full
        // size.
        suggestList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                limit = 30;
                getData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OtherPlanActivity.start(getContext(), planSquareAdapter.getItemData(position).getPlanid(),planSquareAdapter.getItemData(position).getuCount());
            }
        });
        // The first load goes through refresh, whose listener resets start and limit.
        suggestList.refresh();
    }

    private void getData() {
        UserHttpHelper.getInstace(getContext()).getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 0, null, -1, -1, start, limit, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // Cleared before super.onStarted, so the base callback starts without its progress
                // display.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, PlanSquareResponse object) {
                // start is 0 only for the first page after a refresh, so only then are the old
                // rows cleared.
                if (start == 0) {
                    planSquareAdapter.clear();
                }
                if (object.getData() != null) {
                    planSquareAdapter.addAll(object.getData());
                    // The next request asks for as many rows as this page held.
                    limit = object.getData().size();
                    start += limit;
                } else {
                    // A null data list leaves the current rows in place and sets limit to 0,
                    // ending paging.
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }

            @Override
            public void onResultError(String error) {
                super.onResultError(error);
                // Setting limit to 0 turns the next load-more into setNoMore instead of a retry.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                super.onError(e, isOnCallback);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }
        });

    }
}
