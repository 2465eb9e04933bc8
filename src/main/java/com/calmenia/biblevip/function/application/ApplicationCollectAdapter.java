/*
 * Shows one row per RecommendListDto group, each with the group's title, a divider and a nested
 * grid of its RecommendDto items. Every bind builds a new AppGridAdapter for the row, so the
 * grid's theme and selection markers are read again whenever the outer list redraws. Taps inside a
 * nested grid are turned into one three-value callback: the grid's view code, the group's position
 * and the item's position inside the group.
 */
package com.calmenia.biblevip.function.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.RecommendListDto;
import com.calmenia.httplib.intf.OnTribleItemClickListener;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplicationCollectAdapter extends BaseListAdapter<RecommendListDto> {

    private LayoutInflater inflater;
    private OnTribleItemClickListener onTribleItemClickListener;

    public ApplicationCollectAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_function_collect_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The group title is taken from the first item's group name, so each group's item list
        // must be non-empty and hold RecommendDto objects.
        holder.sortName.setText(mDataList.get(position).getItem().get(0).getGname());
        // The dark flag is read on every bind, unlike in the nested grid adapter which reads it
        // once when built.
        holder.sortName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // A new nested adapter is made per bind instead of being kept in the holder, so the grid
        // always starts from this group's data and current state.
        AppGridAdapter adapter = new AppGridAdapter(mContext);
        holder.functionGrid.setAdapter(adapter);
        adapter.setList(mDataList.get(position).getItem());
        // Tablets get six columns and other devices five.
        holder.functionGrid.setNumColumns(JudgeUtils.isPad(mContext)? 6 : 5);
        adapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int position2) {
                // The outer position is captured from getView and the inner one comes from the
                // grid, so the listener receives both without searching; it must be set before any
                // cell is tapped.
                onTribleItemClickListener.onTribleClick(viewId,position,position2);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.sort_name)
        TextView sortName;
        @ViewInject(R.id.function_grid)
        private GridView functionGrid;
        @ViewInject(R.id.top_line)
        private View topLine;
        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    public void setOnTribleItemClickListener(OnTribleItemClickListener onTribleItemClickListener) {
        this.onTribleItemClickListener = onTribleItemClickListener;
    }
}
