/*
 * Shows plan categories as a vertical list, each row holding a horizontal strip of that category's
 * plans. getData fetches all plans for the current language in one request, with no paging, and
 * the callback groups them into one PlanSortBaseDto per gid. Each group's plans are sorted, and
 * then the groups themselves are sorted before being handed to SortAdapter. SortAdapter binds each
 * group row and builds a SortInAdapter for the inner strip, and taps open either a single plan or
 * the full list for that category.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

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

/**
 * 功能：计划分类
 */
@ContentView(R.layout.fragment_sort_plan)
public class PlanSortGroupFragment extends BaseFragment {
    @ViewInject(R.id.sort_list)
    LRecyclerView sortList;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private SortAdapter sortAdapter;
    /**
     * A Gson instance is created here but this class makes no further use of it.
     */
    private Gson gson;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        sortAdapter = new SortAdapter();
        gson = new Gson();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(sortAdapter);
        sortList.setLayoutManager(new LinearLayoutManager(getContext()));
        sortList.setAdapter(lRecyclerViewAdapter);
        // Load-more is disabled because a single request returns every plan.
        sortList.setLoadMoreEnabled(false);
        sortList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // The first load calls getData directly, not refresh(), so the refresh header is not shown
        // on entry.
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
            public void onResultSuccess(Object obj, PlanSortResponse response) {
                List<PlanSortBaseDto> baseDataList = new ArrayList<>();
                // Group the plans by their group id
                Map<Integer, List<PlanSortDto>> map = new HashMap<>();
                // Each pass copies the group's current list, appends dto and stores the copy, e.g.
                // gids 3, 5, 3 end as {3: [a, c], 5: [b]}.
                for (PlanSortDto dto : response.getData()) {
                    List<PlanSortDto> groupPlans = new ArrayList<>();
                    if (map.containsKey(dto.getGid())) {
                        groupPlans.addAll(map.get(dto.getGid()));
                    }
                    groupPlans.add(dto);
                    map.put(dto.getGid(), groupPlans);
                }
                for (Integer gid : map.keySet()) {
                    PlanSortBaseDto group = new PlanSortBaseDto();
                    group.setGid(gid);
                    // Group order key and title come from the first plan seen for that gid, so all
                    // plans of a gid are expected to carry the same values.
                    group.setGsort(map.get(gid).get(0).getGsorts());
                    group.setGtitle(map.get(gid).get(0).getGtitle());
                    // The group's list is copied and sorted by PlanSortDto's own ordering before
                    // being stored.
                    List<PlanSortDto> sortedPlans = new ArrayList<>(map.get(gid));
                    Collections.sort(sortedPlans);
                    group.setDataList(sortedPlans);
                    baseDataList.add(group);
                }
                // HashMap key order is arbitrary, so this sort is what fixes the display order of
                // the groups.
                Collections.sort(baseDataList);
                // The adapter's list is replaced as a whole, so a refresh doesn't duplicate
                // groups.
                sortAdapter.setDataList(baseDataList);
                lRecyclerViewAdapter.notifyDataSetChanged();
                sortList.refreshComplete(0);
            }
        });
    }

    /**
     * Binds one category per row, using the mContext and mDataList it inherits from BaseAdapter.
     */
    private class SortAdapter extends BaseAdapter<PlanSortBaseDto> {
        private LayoutInflater inflater;

        public SortAdapter() {
            // Both the context and the inflater come from the fragment's context at construction
            // time.
            mContext = getContext();
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_plan_sort, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            PlanSortBaseDto model = mDataList.get(position);
            // Colors and backgrounds are set again on every bind, so a recycled row always matches
            // the current dark-mode setting.
            viewHolder.sortName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.showAll.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            viewHolder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            viewHolder.viewBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            viewHolder.sortName.setText(model.getGtitle());
            // A new inner adapter is built on every bind, so a recycled row never keeps the plans
            // of the category it showed before.
            SortInAdapter adapter = new SortInAdapter(viewHolder.sortList);
            // Nested scrolling is turned off so the horizontal strip does not take part in the
            // outer list's nested scrolling.
            viewHolder.sortList.setNestedScrollingEnabled(false);
            viewHolder.sortList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            viewHolder.sortList.setAdapter(adapter);
            adapter.setData(model.getDataList());
            adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    // position here is the index in the inner strip, which is backed by the same
                    // model.getDataList() given to the adapter above.
                    OtherPlanActivity.start(getActivity(), model.getDataList().get(position).getPlanid(), model.getDataList().get(position).getUcount(), "1");
                }
            });
            viewHolder.showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full list for this category by gid and title.
                    PlanSortAfterActivity.start(getContext(), model.getGid(), model.getGtitle());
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
            @ViewInject(R.id.item_back)
            LinearLayout itemBack;
            @ViewInject(R.id.bottom_back)
            View viewBack;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills the annotated fields from the row view, so the ids above must exist
                // in item_plan_sort.
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Fills one plan card in a category strip: cover, name and day count.
     */
    private class SortInAdapter extends BGARecyclerViewAdapter<PlanSortDto> {

        public SortInAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_sort_int);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PlanSortDto model) {
            TextView title = helper.getTextView(R.id.sort_in_title);
            ImageView back = helper.getImageView(R.id.sort_in_img);
            TextView time = helper.getTextView(R.id.sort_in_time);
            title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // The day-count text is always white, whatever the theme, unlike the title.
            time.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            // The cover is loaded with corner radius 5, and the light default image is used for
            // both placeholder and error.
            GlideHelper.showCornerImg(model.getCover(), 5, back,
                    R.mipmap.plan_img_default_light, R.mipmap.plan_img_default_light);
            title.setText(model.getName());
            // The day count is formatted into the day_num_text string resource.
            time.setText(getString(R.string.day_num_text, model.getDays()));
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
            // Registers sort_in_all as a clickable child, which is what makes the onItemChildClick
            // set in onBindViewHolderS fire.
            helper.setItemChildClickListener(R.id.sort_in_all);
        }
    }
}
