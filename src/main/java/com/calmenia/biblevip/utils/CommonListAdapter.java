/*
 * List adapter of strings that marks one selected row with a check image. Text colour and check
 * image follow dark mode or the current style colour. Rows are recycled through a ViewHolder
 * stored in the view's tag.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonListAdapter extends BaseListAdapter<String>{
    private LayoutInflater inflater;

    public CommonListAdapter(Context mContext){
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    private class ViewHolder{
        @ViewInject(R.id.list_text)
        TextView listText;
        @ViewInject(R.id.select_show)
        ImageView selectShow;

        ViewHolder(View view) {
            x.view().inject(this,view);
        }
    }

    /**
     * -1 means no row is selected. Setting it does not redraw rows by itself, so rows pick up the
     * new value only the next time getView runs.
     */
    private int selectPosition = -1;

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new view is inflated and injected only when there is no recycled view, and a recycled
        // view reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_dialog_list,viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.listText.setText(mDataList.get(i));
        holder.listText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        // Outside dark mode, the check drawable is looked up by name from the style colour, for
        // example "hook_" followed by that colour value.
        holder.selectShow.setImageResource(PersonPre.getDark()?R.drawable.hook_dark:
                UIUtils.getResId(mContext,"hook_"+PersonPre.getStyleColor()));
        // Visibility is set on every bind because a recycled row may still show the mark from the
        // row it held before.
        if(selectPosition == i){
            holder.selectShow.setVisibility(View.VISIBLE);
        }else {
            holder.selectShow.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
