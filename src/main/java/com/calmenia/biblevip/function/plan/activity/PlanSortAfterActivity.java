/*
 * Shows a paged list of reading plans in one of two modes, chosen by which start overload launched
 * it. With no category id it runs a keyword search over a from/to range (sortPlan) and hides the
 * sort bar. With a category id it lists that category (getAllSortPlan), ordered by the time and
 * use positions picked in two bottom pops. The start and limit fields are paging state shared by
 * every request path: refresh and any sort change reset them to 0 and 30, each successful page
 * appends rows and advances start, and a failure sets limit to 0 so load-more stops. Tapping a row
 * opens that plan in OtherPlanActivity.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.PlanSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sort_plan)
public class PlanSortAfterActivity extends BaseBibleActivity {

    /**
     * Stays -1 in search mode. Any other value, set only by the category start overload, selects
     * category mode in getData and the title.
     */
    private int sortId = -1;
    private String sortName;

    /**
     * Offset of the next page. Every success callback advances it by the number of rows received,
     * and it is reset to 0 before a first-page reload.
     */
    private int start = 0;
    /**
     * Page size sent with the request, overwritten by the size of the last page received, so a
     * value below 30 marks the end. For example, a category of 70 plans loads 30, 30, then 10;
     * limit becomes 10 and the next load-more calls setNoMore.
     */
    private int limit = 30;

    private PlanSquareAdapter planSquareAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    @ViewInject(R.id.plan_list)
    LRecyclerView planList;
    @ViewInject(R.id.sort_title)
    TextView sortTitle;

    /**
     * Positions picked in the time and use pops, with 0 for the default order. They are sent
     * unchanged, and only in category mode.
     */
    private int timeSort = 0;
    private int useSort = 0;

    private int sortMode = 0;

    private CommonFunctionPop timePop;
    private CommonFunctionPop usePop;
    private Drawable time;
    private Drawable use;

    @ViewInject(R.id.sort_time)
    TextView sortTime;
    @ViewInject(R.id.sort_use_time)
    TextView sortUserTime;

    @ViewInject(R.id.sort_container)
    LinearLayout sortContainer;
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;


    private static String sortExtra = "extraSort";
    private static String sortNameExtra = "extraSortName";

    private static String keyExtra = "extraKey";
    private static String fromExtra = "extraFrom";
    private static String toExtra = "extraTo";
    private static String sortModeExtra = "extraSortMode";

    /**
     * Search-mode launch. No sortId extra is put, so initWidget reads -1 and the request uses the
     * keyword and the from/to range.
     */
    public static void start(Context context, String key, int from,int to,int sortMode) {
        Intent intent = new Intent(context, PlanSortAfterActivity.class);
        intent.putExtra(keyExtra, key);
        intent.putExtra(toExtra, to);
        intent.putExtra(fromExtra, from);
        intent.putExtra(sortModeExtra, sortMode);
        context.startActivity(intent);
    }


    private int from;
    private int end;
    private String keyWord;
    /**
     * Category-mode launch. The keyword and range extras are absent, so keyWord reads null and
     * from and end read -1; only the search request uses them.
     */
    public static void start(Context context, int sortId, String sortName) {
        Intent intent = new Intent(context, PlanSortAfterActivity.class);
        intent.putExtra(sortExtra, sortId);
        intent.putExtra(sortNameExtra, sortName);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);

        // Every extra is read with a default, so one initWidget serves both start overloads.
        sortId = getIntent().getIntExtra(sortExtra, -1);
        from = getIntent().getIntExtra(fromExtra, -1);
        end = getIntent().getIntExtra(toExtra, -1);
        sortMode = getIntent().getIntExtra(sortModeExtra, 0);

        // A mode of 1 from the caller is stored as 2; other values are kept as passed.
        if (sortMode == 1){
            sortMode = 2;
        }
        keyWord = getIntent().getStringExtra(keyExtra);
        sortName = getIntent().getStringExtra(sortNameExtra);
        planSquareAdapter = new PlanSquareAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(planSquareAdapter);
        planList.setLayoutManager(new LinearLayoutManager(this));
        planList.setAdapter(lRecyclerViewAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        planList.addItemDecoration(divider);

        // Resetting start to 0 makes the success callback clear the old rows before adding page
        // one. Restoring limit to 30 also re-enables load-more after a short or failed page.
        planList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                limit = 30;
                getData();
            }
        });
        planList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A limit under 30 means the last page was short or the request failed (limit 0).
                // No request is made until a refresh or a sort change resets limit.
                if (limit < 30) {
                    planList.setNoMore(true);
                } else {
                    getData();
                }
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Position i indexes the adapter's own data; the row's plan id and user count are
                // passed on.
                OtherPlanActivity.start(PlanSortAfterActivity.this, planSquareAdapter.getItemData(i).getPlanid(), planSquareAdapter.getItemData(i).getuCount());

            }
        });

        // Search results get a fixed title, and category listings show the name passed at launch.
        if (sortId == -1) {
            sortTitle.setText(getString(R.string.sort_result));
        } else {
            sortTitle.setText(sortName);
        }

        // Two separate drawables, so each label keeps its own arrow and selected state. Both
        // labels start without an arrow until a non-default sort is picked.
        time = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.open_select_dark : R.drawable.open_select_light);
        use = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.open_select_dark : R.drawable.open_select_light);

        // setCompoundDrawables draws a drawable only within its bounds, so they are sized here to
        // their minimum size.
        time.setBounds(0,0,time.getMinimumWidth(),time.getMinimumHeight());
        use.setBounds(0,0,use.getMinimumWidth(),use.getMinimumHeight());

        sortTime.setCompoundDrawables(null,null,null,null);
        sortUserTime.setCompoundDrawables(null,null,null,null);

        // Loads the first page before the pops exist. The pops are needed only when a sort label
        // is clicked.
        getData();
        initPop();
    }

    /**
     * Builds two three-item pops: default, ascending and descending order by time or by use.
     * Picking an item stores the position, shows or hides the label's arrow, reloads from the
     * first page and closes the pop.
     */
    private void initPop() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.default_sort));
        list.add(getString(R.string.sort_in_time));
        list.add(getString(R.string.reverse_in_time));
        timePop = new CommonFunctionPop(this, list);
        timePop.setSelectPosition(timeSort);
        timePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                timeSort = position;
                if (timeSort == 0) {
                    sortTime.setCompoundDrawables(null, null,null,null);
                } else {
                    sortTime.setCompoundDrawables(null, null,time,null);
                    // The arrow is in its selected state for position 1 here, but for position 2
                    // in the use pop.
                    sortTime.setSelected(timeSort == 1);
                }
                start = 0;
                limit = 30;
                getData();
                timePop.dismiss();
            }
        });
        List<String> list1 = new ArrayList<>();
        list1.add(getString(R.string.default_sort));
        list1.add(getString(R.string.sort_in_use));
        list1.add(getString(R.string.reverse_in_use));
        usePop = new CommonFunctionPop(this, list1);
        usePop.setSelectPosition(useSort);
        usePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                useSort = position;
                if (useSort == 0){
                    sortUserTime.setCompoundDrawables(null, null,null,null);
                }else {
                    sortUserTime.setCompoundDrawables(null, null,use,null);
                    // Selected only for position 2, the reverse of the time label's rule.
                    sortUserTime.setSelected(useSort == 2);
                }
                start = 0;
                limit = 30;
                getData();
                usePop.dismiss();
            }
        });
    }

    /**
     * Bound by the xUtils Event annotation to the back button and the two sort labels.
     */
    @Event({R.id.activity_back, R.id.sort_time, R.id.sort_use_time})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.sort_time:
                timePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.sort_use_time:
                usePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Chooses the request by mode. The sort bar is hidden in search mode because sortPlan does not
     * send timeSort or useSort.
     */
    private void getData() {
        if (sortId == -1) {
            sortContainer.setVisibility(View.GONE);
            sortPlan();
        } else {
            sortContainer.setVisibility(View.VISIBLE);
            getAllSortPlan();
        }
    }

    /**
     * Search request: user id, token, current language, group -1, keyword, from/to range, then the
     * paging offset and size.
     */
    private void sortPlan() {
        UserHttpHelper.getInstace(this).getPlanSquare(
                PersonPre.getUserID(),
                PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                -1, keyWord, from, end, start, limit, new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, PlanSquareResponse planSquareResponse) {
                        // A null data list leaves the rows and the paging unchanged, but still
                        // ends the refresh and updates the empty view.
                        if (planSquareResponse.getData() != null) {
                            // start == 0 means this is the first page of a refresh or a new query,
                            // so the old rows are dropped before adding.
                            if (start == 0) {
                                planSquareAdapter.clear();
                            }
                            planSquareAdapter.addAll(planSquareResponse.getData());
                            // A page of 30 keeps load-more going, and anything smaller stops it.
                            // For example, after 30 rows then 12 rows, start is 42 and limit is
                            // 12.
                            limit = planSquareResponse.getData().size();
                            start += limit;
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        planList.refreshComplete(0);
                        // The empty view depends on the total row count, not on the last page, so
                        // a failed later page keeps the rows already shown.
                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResultFail(Object o, PlanSquareResponse planSquareResponse) {
                        super.onResultFail(o, planSquareResponse);
                        // limit 0 blocks load-more until a refresh resets it. The rows already
                        // loaded stay visible.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        planList.refreshComplete(0);
                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                        // Network errors get the same handling as a failed result.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        planList.refreshComplete(0);
                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Category request: language, category id, the raw time and use pop positions, then the paging
     * offset and size.
     */
    private void getAllSortPlan() {
        UserHttpHelper.getInstace(this).getPlanSquareGroup(LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                sortId, timeSort, useSort, start, limit,
                new BaseHttpCallBack<PlanSquareResponse>(PlanSquareResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, PlanSquareResponse planSquareResponse) {
                        // Same paging rules as sortPlan; only the order of addAll and the limit
                        // update differs, which gives the same result.
                        if (planSquareResponse.getData() != null) {
                            if (start == 0) {
                                planSquareAdapter.clear();
                            }
                            limit = planSquareResponse.getData().size();
                            start += limit;
                            planSquareAdapter.addAll(planSquareResponse.getData());
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        planList.refreshComplete(0);
                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResultFail(Object o, PlanSquareResponse planSquareResponse) {
                        super.onResultFail(o, planSquareResponse);
                        // limit 0 blocks load-more until a refresh or a sort change resets it.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        planList.refreshComplete(0);
                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                        // Network errors get the same handling as a failed result.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        planList.refreshComplete(0);
                        if (planSquareAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }
                });
    }

}
