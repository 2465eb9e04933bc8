/*
 * Shows the signed-in user's collected plans in a paged pull-to-refresh list and lets the user
 * remove them. The fields start and limit drive paging: getCollect asks the server for limit items
 * from start, then sets limit to the size of the page received and advances start by it. A short
 * page therefore tells onLoadMore to stop, and a refresh resets both before fetching again. Rows
 * are removed in two ways: through a confirm dialog that calls the server and drops the row, or,
 * on return with request code 1060, by dropping a row no longer found in PersonPre's saved
 * collection set. The empty view is shown whenever the adapter has no rows.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.adapter.PlanSquareAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_plan_collect)
public class PlanCollectionActivity extends BaseBibleActivity {

    //列表
    @ViewInject(value = R.id.collect_list)
    LRecyclerView collectList;
    @ViewInject(value = R.id.no_plan_in)
    LinearLayout noPlanIn;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    //适配器
    private PlanSquareAdapter planSquareAdapter;
    /**
     * Offset of the next page; it grows by the size of each page received and goes back to 0 on
     * refresh.
     */
    private int start = 0; //起始位置
    /**
     * Page size to request, replaced after each response by the size actually received, and set to
     * 0 after a failure or error.
     */
    private int limit = 30;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);

        planSquareAdapter = new PlanSquareAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(planSquareAdapter);

        collectList.setLayoutManager(new LinearLayoutManager(this));
        collectList.setAdapter(lRecyclerViewAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        collectList.addItemDecoration(divider);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("page_plan_favorite");

        // Puts the shared adapter in collection mode; its view clicks are then handled by the
        // listener below as removal requests.
        planSquareAdapter.setCollect(true);
        planSquareAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int position) {
                // The user must confirm before anything is sent; position is the row index the
                // adapter reported at click time.
                DialogHelper.showEasyDialog(PlanCollectionActivity.this, getString(R.string.cancel_collect_plan_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlanCollectionActivity.this.cancelCollect(position);
                    }
                });
            }
        });

        collectList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both values are reset so that the next response clears the list before adding
                // rows.
                start = 0;//起始
                limit = 30;//数量
                getCollect();
            }
        });

        collectList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A previous page smaller than 30 means the server has no more. For example, a
                // page of 12 sets limit to 12, so the list is marked as having no more; a failure
                // sets limit to 0 with the same effect.
                if (limit < 30) {
                    collectList.setNoMore(true);
                } else {
                    getCollect();
                }
            }
        });

        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the plan using the id and user count of the clicked row.
                OtherPlanActivity.start(PlanCollectionActivity.this, planSquareAdapter.getItemData(position).getPlanid(), planSquareAdapter.getItemData(position).getuCount());
            }
        });

        getCollect();
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scans every row and keeps the last index whose plan id is missing from the saved
        // collection set; only that one row is removed.
        if (requestCode == 1060) {
            int position = -1;
            for (int i = 0; i < planSquareAdapter.getDataList().size(); i++) {
                if (!PersonPre.getPlanCollectList().contains(planSquareAdapter.getDataList().get(i).getPlanid())) {
                    position = i;
                }
            }

            // Nothing is removed when every row is still in the collection set.
            if (position == -1) {
                return;
            }

            planSquareAdapter.remove(position);
            if (planSquareAdapter.isEmpty()) {
                noPlanIn.setVisibility(View.VISIBLE);
            }
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void cancelCollect(int position) {

        // The plan id is read from the row at position when the request is sent.
        UserHttpHelper.getInstace(this).deleteCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), planSquareAdapter.getItemData(position).getPlanid(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        // Uses position again once the request succeeds, reading the id before
                        // remove so the local collection set and the list change for the same row.
                        PersonPre.addOrDeletePlanCollect(planSquareAdapter.getItemData(position).getPlanid());
                        planSquareAdapter.remove(position);

                        // Shows the empty view once the last row is gone; it is not hidden here,
                        // since removing a row cannot make the list non-empty.
                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        }

                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void getCollect() {

        UserHttpHelper.getInstace(this).getCollectPlan(PersonPre.getUserID(), PersonPre.getUserToken(), start, limit,
                new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, PlanSquareResponse planSquareResponse) {

                        if (planSquareResponse.getData() != null) {
                            // A start of 0 means a first page or a refresh, so old rows are
                            // cleared before the new ones are added.
                            if (start == 0) {
                                planSquareAdapter.clear();
                            }

                            planSquareAdapter.addAll(planSquareResponse.getData());
                            // Example: a first page of 30 gives limit 30 and start 30; a second
                            // page of 12 gives limit 12 and start 42, and the next load-more
                            // stops.
                            limit = planSquareResponse.getData().size();
                            start += limit;
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            // Ends the refresh or load-more indicator after the new rows are
                            // added.
                            collectList.refreshComplete(0);
                        } else {
                            limit = 0;
                            collectList.refreshComplete(0);
                        }

                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResultFail(Object o, PlanSquareResponse planSquareResponse) {
                        super.onResultFail(o, planSquareResponse);
                        // Setting limit to 0 makes the next load-more mark the list as having no
                        // more instead of retrying; a pull to refresh restores it to 30.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);

                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // A network or parse error is handled the same way as a failed result:
                        // paging stops, the indicator ends, and the empty view reflects the rows
                        // already shown.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);

                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
