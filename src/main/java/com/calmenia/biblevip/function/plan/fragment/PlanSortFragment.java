/*
 * Loads every plan group in one request and gathers the plans by group id into titled sections.
 * Each section is shown as a row holding a horizontal list of plan cards. SortAdapter binds one
 * PlanSortBaseDto per row and builds a fresh SortInAdapter for that row's plans. Tapping a card
 * opens OtherPlanActivity, and tapping "show all" opens PlanSortAfterActivity for the group.
 * Load-more is off, so a pull-to-refresh rebuilds and replaces the whole list.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanSortAfterActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PlanSortBaseDto;
import com.calmenia.httplib.dto.PlanSortDto;
import com.calmenia.httplib.resp.PlanSortResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_sort_plan)
public class PlanSortFragment extends BaseFragment {
    @ViewInject(R.id.sort_list)
    LRecyclerView sortList;
    private SortAdapter sortAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private Gson gson;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        sortAdapter = new SortAdapter();
        gson = new Gson();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(sortAdapter);
        sortList.setLayoutManager(new LinearLayoutManager(getContext()));
        sortList.setAdapter(lRecyclerViewAdapter);
        // The whole grouped list arrives in one response, so only refresh is offered.
        sortList.setLoadMoreEnabled(false);
        sortList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // The first load is requested directly; later loads come from pull-to-refresh.
        getData();
    }

    private void getData() {
        UserHttpHelper.getInstace(getContext()).findPlanGroup(LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), new BaseHttpCallBack<PlanSortResponse>(PlanSortResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, PlanSortResponse object) {
                List<PlanSortBaseDto> showList = new ArrayList<>();
                // Maps each group id to its plans in response order. A group is entered only when
                // a plan carries its id, so no list here is empty and get(0) below always finds an
                // element.
                Map<Integer, List<PlanSortDto>> dataMap = new HashMap<>();
                for (PlanSortDto data : object.getData()) {
                    // Each plan copies its group's current list into a new one and appends itself.
                    // For plans with gid 3, 1, 3 the map ends as 3 → [first, third] and 1 →
                    // [second].
                    List<PlanSortDto> list= new ArrayList<>();
                    if (dataMap.containsKey(data.getGid())) {
                        list.addAll(dataMap.get(data.getGid()));
                    }
                    list.add(data);
                    dataMap.put(data.getGid(), list);
                }
                // HashMap key order is unspecified, so the section order comes only from the sort
                // of showList further down.
                for (int id : dataMap.keySet()) {
                    PlanSortBaseDto planSortBaseDto = new PlanSortBaseDto();
                    planSortBaseDto.setGid(id);
                    // The section's sort key and title come from the group's first plan in
                    // response order, taken before the plans are sorted.
                    planSortBaseDto.setGsort(dataMap.get(id).get(0).getGsorts());
                    planSortBaseDto.setGtitle(dataMap.get(id).get(0).getGtitle());
                    List<PlanSortDto> dataList = new ArrayList<>(dataMap.get(id));
                    // Sorts a copy using PlanSortDto's own ordering. The card positions seen by
                    // the click listener index this sorted list.
                    Collections.sort(dataList);
                    planSortBaseDto.setDataList(dataList);
                    showList.add(planSortBaseDto);
                }
                // Orders the sections by PlanSortBaseDto's own ordering, fixing the row order
                // shown.
                Collections.sort(showList);
                // Replaces all rows, so a refresh never duplicates sections.
                sortAdapter.setDataList(showList);
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh indicator once the new rows are shown.
                sortList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object tag, PlanSortResponse object) {
                super.onResultFail(tag, object);
                // A failed load keeps the rows already shown and ends the indicator as well.
                sortList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                super.onError(e, isOnCallback);
                sortList.refreshComplete(0);
            }
        });
    }

    /**
     * Outer adapter with one row per group. mContext and the inflater come from the fragment's
     * context when initWidget creates it.
     */
    private class SortAdapter extends BaseAdapter<PlanSortBaseDto> {
        private LayoutInflater inflater;

        public SortAdapter() {
            mContext = getContext();
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_plan_sort, parent, false);
            return new SortAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            SortAdapter.ViewHolder viewHolder = (SortAdapter.ViewHolder) holder;
            PlanSortBaseDto model = mDataList.get(position);
            // Colors and backgrounds are set on every bind from the current dark-mode setting, so
            // a reused row follows the theme in force.
            viewHolder.sortName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.showAll.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            viewHolder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            viewHolder.viewBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            viewHolder.sortName.setText(model.getGtitle());
            // A new inner adapter is made on each bind and given only this row's plans, so a
            // recycled row never keeps another group's cards.
            SortInAdapter sortInAdapter = new SortInAdapter(viewHolder.sortList);
            // Keeps the horizontal inner list out of nested scrolling with the outer vertical
            // list.
            viewHolder.sortList.setNestedScrollingEnabled(false);
            viewHolder.sortList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            viewHolder.sortList.setAdapter(sortInAdapter);
            sortInAdapter.setData(model.getDataList());
            sortInAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    // position is the card's index within this group's sorted dataList, read from
                    // the model captured in this bind.
                    OtherPlanActivity.start(mContext, model.getDataList().get(position).getPlanid(), model.getDataList().get(position).getUcount());
                }
            });
            viewHolder.showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full listing of this one group, identified by its id and title.
                    PlanSortAfterActivity.start(getContext(),model.getGid(),model.getGtitle());
                }
            });
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.sort_name)
            TextView sortName;
            @ViewInject(R.id.show_all)
            TextView showAll;
            @ViewInject(R.id.theme_list)
            RecyclerView sortList;
            @ViewInject(R.id.bottom_back)
            View viewBack;
            @ViewInject(R.id.item_back)
            LinearLayout itemBack;

            public ViewHolder(View view) {
                super(view);
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Binds one plan card per PlanSortDto using the item_plan_sort_int layout. Clicks on the
     * sort_in_all child reach the listener set in onBindViewHolderS.
     */
    private class SortInAdapter extends BGARecyclerViewAdapter<PlanSortDto> {

        public SortInAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_sort_int);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PlanSortDto model) {
            TextView title = helper.getTextView(R.id.sort_in_title);
            ImageView img = helper.getImageView(R.id.sort_in_img);
            TextView time = helper.getTextView(R.id.sort_in_time);

            title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            time.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            // The same default image serves as both placeholder and error image, picked by dark
            // mode.
            int img_id = PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light;
            GlideHelper.showCornerImg(model.getCover(), 5, img, img_id, img_id);
            title.setText(model.getName());
            // Formats the plan's day count into the day_num_text string.
            time.setText(getString(R.string.day_num_text, model.getDays()));
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
            // Registers sort_in_all as a clickable child so its taps reach the
            // BGAOnItemChildClickListener.
            helper.setItemChildClickListener(R.id.sort_in_all);
        }

    }


}
