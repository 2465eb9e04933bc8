/*
 * Shows one page of a plan's day numbers as a six-column grid of up to 30 days and lets the user
 * pick a day. The page index and total day count come from arguments. The chosen day lives in the
 * hosting OtherPlanActivity, so every page reads the same selection through getSelectPosition, and
 * a tap stores the tapped day number there. The highlight on screen only changes when the adapter
 * redraws, which setSelectDay triggers.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.plan.activity.OtherPlanActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class PlanDateOtherFragment extends BaseFragment {

    private OtherPlanActivity activity;

    @ViewInject(R.id.date_grid)
    GridView dateGrid;

    private DateGridAdapter dateGridAdapter;

    /**
     * Holds the last day passed to setSelectDay; drawing reads the activity's selection instead.
     */
    private int selectDay = -1;

    /**
     * Zero-based page index and the plan's total day count; with both left at 0 the grid is empty.
     */
    private int page = 0;
    private int total = 0;

    /**
     * Cells hold 1-based day numbers rather than positions, so each number is both the label and
     * the selection key.
     */
    private class DateGridAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        DateGridAdapter() {
            mContext = getContext();
            inflater = LayoutInflater.from(mContext);
        }

        private class ViewHolder {
            @ViewInject(R.id.date_text)
            TextView dateText;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.dateText.setText(String.valueOf(mDataList.get(position)));

            mHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            // A cell is highlighted when its day number equals the activity's selection, so only
            // the page holding that day shows a ring; light mode uses the fixed red ring.
            if (activity.getSelectPosition() == mDataList.get(position).intValue()) {
                mHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
            } else {
                mHolder.dateText.setBackgroundResource(R.color.transparent);
            }

            return convertView;
        }

    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);

        if (getArguments() != null) {
            page = getArguments().getInt("pageNum", 0);
            total = getArguments().getInt("totalNum", 0);
        }

        activity = (OtherPlanActivity) getActivity();
        // Six columns of a 30-day page give five full rows.
        dateGrid.setNumColumns(6);

        dateGridAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateGridAdapter);

        dateGridAdapter.setList(initDataList());

        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the day number, not the grid position: on page 1, position 0 stores 31.
                activity.setSelectPosition(dateGridAdapter.getValue(position));
            }
        });

    }

    // Each page holds up to 30 days; the last page stops at total
    private List<Integer> initDataList() {
        List<Integer> list = new ArrayList<>();

        // Page 1 with a total of 45 gives 31–45 because 60 > 45, while page 0 gives the full block
        // 1–30. A page at or past the end, such as page 2 with a total of 45, yields an empty
        // list.
        if ((page + 1) * 30 > total) {

            for (int i = page * 30 + 1; i <= total; i++) {
                list.add(i);
            }

        } else {

            for (int i = page * 30 + 1; i <= (page + 1) * 30; i++) {
                list.add(i);
            }

        }

        return list;
    }

    /**
     * Stores the day and redraws every cell so the highlight follows the activity's current
     * selection.
     */
    public void setSelectDay(int day) {
        this.selectDay = day;
        dateGridAdapter.notifyDataSetChanged();
    }


}
