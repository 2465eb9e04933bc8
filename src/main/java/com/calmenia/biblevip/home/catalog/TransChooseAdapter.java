/*
 * Lists translations by abbreviation and shows a check mark next to the one whose id equals
 * selectId. The mark icon and the text colour follow the dark-mode setting on each bind.
 */
package com.calmenia.biblevip.home.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TransChooseAdapter extends BaseListAdapter<BibleV2ItemDto> {
    private LayoutInflater inflater;
    /**
     * getView calls equals on this field, so setSelectId must be called before the list binds its
     * rows.
     */
    private String selectId;

    public TransChooseAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Scans every item and returns true if any id equals the given id, or false for an empty list.
     */
    public boolean hasId(String id) {
        boolean found = false;
        for (BibleV2ItemDto dto : mDataList) {
            if (dto.getId().equals(id)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Redraws all rows so the check mark moves to the new id at once.
     */
    public void setSelectId(String selectId) {
        this.selectId = selectId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_text, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches, because recycled views would otherwise keep a stale
        // check mark.
        if (selectId.equals(mDataList.get(position).getId())) {
            holder.listSelect.setVisibility(View.VISIBLE);
        } else {
            holder.listSelect.setVisibility(View.GONE);
        }
        holder.listSelect.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : R.drawable.hook_red);
        holder.listText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.listText.setText(mDataList.get(position).getAbbr());
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.list_text)
        TextView listText;
        @ViewInject(R.id.list_select)
        ImageView listSelect;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
