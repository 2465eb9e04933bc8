/*
 * Shows a pull-to-refresh, load-more list of plans from the plan square request, sent with 1 in
 * the same argument where the latest list sends 2. initWidget wires the adapters and listeners and
 * then calls refresh(), which runs onRefresh and thus getData; each load-more also calls getData.
 * The fields start and limit are shared between the listeners and the asynchronous callback. start
 * is the offset of the next page, and limit is both the requested size and the size of the last
 * page received, so a limit below 30 ends paging.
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

@ContentView(R.layout.fragment_suggest_plan)
public class PlanHotGroupFragment extends BaseFragment {
    @ViewInject(R.id.suggest_list)
    LRecyclerView suggestList;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private PlanSquareAdapter planSquareAdapter;
    /**
     * Offset for the next request; reset to 0 on refresh and advanced by each page's size, e.g.
     * pages of 30 then 12 move it 0, 30, 42.
     */
    private int start = 0;
    /**
     * Requested page size, overwritten with the size of the page just received, or 0 after an
     * error; 30 is the full-page mark tested in onLoadMore.
     */
    private int limit = 30;
    /**
     * Set once the divider is added, so a later initWidget call on this same instance skips adding
     * another one.
     */
    private boolean hasAdd = false;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        planSquareAdapter = new PlanSquareAdapter(getContext());
        // The wrapper adapter is what the list shows, so change notifications and item clicks go
        // through it rather than the plan adapter.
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
                // A short last page or an error, which sets limit to 0, means there is nothing
                // more: after a page of 12, limit is 12 and the footer switches to no-more instead
                // of fetching.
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
                // Both values are reset so the response arrives with start 0 and clears the old
                // rows before adding new ones.
                start = 0;
                limit = 30;
                getData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the tapped plan, passing its id, its uCount and the fixed "1".
                OtherPlanActivity.start(getActivity(), planSquareAdapter.getItemData(position).getPlanid(),
                        planSquareAdapter.getItemData(position).getuCount(), "1");
            }
        });
        // Starts the first load through the refresh listener, so the listeners above must be
        // registered before this call.
        suggestList.refresh();
    }

    private void getData() {
        UserHttpHelper.getInstace(getContext())
                .getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 1, null, -1, -1, start, limit, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // Progress is switched off before the base onStarted runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object obj, PlanSquareResponse response) {
                        // start is still 0 only for the first page after a refresh, so only that
                        // response drops the existing rows.
                        if (start == 0)
                            planSquareAdapter.clear();
                        if (response.getData() != null) {
                            planSquareAdapter.addAll(response.getData());
                            // Example: with start 30, a page of 30 gives limit 30 and start 60; a
                            // page of 8 then gives limit 8 and start 68, and the next load-more
                            // stops.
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
                        // With limit at 0, the next load-more marks the list finished instead of
                        // retrying; a pull to refresh resets it to 30.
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
