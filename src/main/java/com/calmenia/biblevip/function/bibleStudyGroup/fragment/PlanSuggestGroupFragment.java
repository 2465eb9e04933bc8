/*
 * Shows a pull-to-refresh, load-more list of plan-square entries fetched page by page through
 * UserHttpHelper.getPlanSquare. initWidget wires the adapter, divider, listeners and item clicks,
 * then calls refresh() to start the first load. The refresh and load-more listeners both go
 * through getData, and the fields start and limit carry the paging state between calls. The
 * callback updates start and limit after each response, and that decides whether the next
 * load-more asks for another page or marks the list as finished.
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
public class PlanSuggestGroupFragment extends BaseFragment {
    @ViewInject(R.id.suggest_list)
    LRecyclerView suggestList;

    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private PlanSquareAdapter planSquareAdapter;

    /**
     * start is the offset of the next page. limit is sent as the page size, and afterwards it
     * holds the size of the last page received, or 0 after an error or an empty response.
     */
    private int start =0;
    private int limit = 30;
    /**
     * Keeps the divider from being added a second time if initWidget runs again on this same
     * instance.
     */
    private boolean hasAdd = false;

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);

        planSquareAdapter = new PlanSquareAdapter(getContext());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(planSquareAdapter);
        suggestList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestList.setAdapter(lRecyclerViewAdapter);
        if(!hasAdd) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                    .build();
            suggestList.addItemDecoration(divider);
            hasAdd = true;
        }
        // A page shorter than 30 means the server ran out. For example, 30 items give start=30 and
        // limit=30, so loading continues; then 12 items give start=42 and limit=12, so the next
        // scroll calls setNoMore instead of requesting again.
        suggestList.setOnLoadMoreListener(() -> {
            if (limit < 30) {
                suggestList.setNoMore(true);
            } else {
                getData();
            }
        });
        // Refresh resets the offset to 0 so that onResultSuccess clears the old items before
        // adding the first page.
        suggestList.setOnRefreshListener(() -> {
            start = 0;
            limit = 30;
            getData();
        });
        lRecyclerViewAdapter.setOnItemClickListener((view, pos) -> {
            OtherPlanActivity.start(getActivity(), planSquareAdapter.getItemData(pos).getPlanid(), planSquareAdapter.getItemData(pos).getuCount(), "1");
        });
        // Runs only after the listeners are set, so the triggered refresh reaches getData.
        suggestList.refresh();
    }


    private void getData(){
        UserHttpHelper.getInstace(getContext()).getPlanSquare(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 0, null, -1, -1, start, limit, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, getContext()) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, PlanSquareResponse data) {
                if (start == 0) {
                    planSquareAdapter.clear();
                }
                if (data.getData() != null) {
                    planSquareAdapter.addAll(data.getData());
                    // The size of the received page becomes the next page size, and it also
                    // advances the offset.
                    limit = data.getData().size();
                    start += limit;

                } else {
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                // Setting limit to 0 stops load-more until a refresh resets it. refreshComplete
                // runs in every branch so the list's loading state always ends.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                suggestList.refreshComplete(0);
            }
        });
    }
}
