/*
 * Displays a plain list of strings, one per row, using the single-text item layout. The divider
 * above a row is hidden for the first row, and vertical padding is tightened to 10dp at the outer
 * edges of the list and kept at 15dp elsewhere.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;

import org.xutils.common.util.DensityUtil;

public class EasyListAdapter extends BaseListAdapter<String> {
    private LayoutInflater inflater;
    public EasyListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_only_text,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textId.setText(mDataList.get(position));
        // Hiding the top line on row 0 leaves dividers only between rows.
        holder.topLine.setVisibility(position==0?View.GONE:View.VISIBLE);
        // The first-row branch is checked first, so a one-item list gets 10dp top and 15dp bottom
        // padding.
        if(position==0){
            holder.textId.setPadding(DensityUtil.dip2px(15),DensityUtil.dip2px(10),DensityUtil.dip2px(15),DensityUtil.dip2px(15));
        }else if(position==mDataList.size()-1){
            holder.textId.setPadding(DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(10));
        }else{
            holder.textId.setPadding(DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(15));
        }
        return convertView;
    }

    private class ViewHolder{
        TextView textId;
        View topLine;
        ViewHolder(View convertView){
            textId = convertView.findViewById(R.id.text_id);
            topLine = convertView.findViewById(R.id.top_line);
        }
    }
}
