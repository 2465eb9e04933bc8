/*
 * Displays a list of strings with the same dividers and edge padding as EasyListAdapter, and
 * additionally shows a check image on every row whose text equals the select string fixed at
 * construction. Rows are bound through an xUtils-injected ViewHolder.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EasySelectListAdapter extends BaseListAdapter<String> {
    private LayoutInflater inflater;
    private boolean isDark = false;
    /**
     * Compared with each row's text in getView, so it must be non-null; it cannot be changed after
     * construction.
     */
    private String select;
    public EasySelectListAdapter(Context context,String select) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        isDark = PersonPre.getDark();
        this.select = select;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_only_text_select,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textId.setText(mDataList.get(position));
        holder.topLine.setVisibility(position==0?View.GONE:View.VISIBLE);
        // The first-row branch wins for a single-item list, giving 10dp top and 15dp bottom
        // padding.
        if(position==0){
            holder.textId.setPadding(DensityUtil.dip2px(15),DensityUtil.dip2px(10),DensityUtil.dip2px(15),DensityUtil.dip2px(15));
        }else if(position==mDataList.size()-1){
            holder.textId.setPadding(DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(10));
        }else{
            holder.textId.setPadding(DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(15),DensityUtil.dip2px(15));
        }
        // Matching is by string equality, so duplicate entries equal to select all show the check
        // image.
        if(select.equals(mDataList.get(position))){
            holder.textSelect.setVisibility(View.VISIBLE);
        }else{
            holder.textSelect.setVisibility(View.GONE);
        }
        return convertView;
    }
    private class ViewHolder{
        @ViewInject(value = R.id.text_id)
        TextView textId;
        @ViewInject(value = R.id.top_line)
        View topLine;
        @ViewInject(value = R.id.text_select)
        ImageView textSelect;
        @ViewInject(value = R.id.all_back)
        FrameLayout allBack;
        ViewHolder(View convertView){
            x.view().inject(this,convertView);
        }
    }
}
