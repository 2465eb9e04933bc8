/*
 * Binds a list of plan dates to rows that show only the day-of-month number. Rows are recycled
 * through a ViewHolder kept in the view's tag, so each call only resets the text.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.httplib.dto.MyPlanDateDto;

import java.util.Calendar;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyPlanDateAdapter extends BaseListAdapter<MyPlanDateDto> {

    private LayoutInflater inflater;
    private MyPlanDateDto todayDate;

    public MyPlanDateAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        Calendar cd = Calendar.getInstance();
        todayDate = new MyPlanDateDto();
        todayDate.setDate(cd.get(Calendar.DAY_OF_MONTH));
        todayDate.setMonth(cd.get(Calendar.MONTH)+1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when nothing can be recycled and stores the holder in the tag, which the
        // else branch relies on when it casts the tag back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_plan_date, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the day-of-month number is written, for example 7 for the seventh, converted to
        // text so setText treats it as a string and not a resource id.
        viewHolder.dateText.setText(String.valueOf(mDataList.get(position).getDate()));

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.date_text)
        TextView dateText;
        @ViewInject(R.id.date_select_back)
        View dateSelectBack;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }

    }

}
