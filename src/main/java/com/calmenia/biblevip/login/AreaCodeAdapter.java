/*
 * Shows area-code entries in a RecyclerView: each row shows the item's code, its two names joined
 * by a tab, and its group key. In normal mode a key header appears on the first row and wherever
 * the key differs from the previous row's key, and the divider line appears only between rows of
 * the same group. In search mode headers are hidden and the divider appears on every row but the
 * first. Clicks on the area_area child are passed on through the base adapter's item-child click
 * mechanism.
 */
package com.calmenia.biblevip.login;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.AreaCodeItemDto;

public class AreaCodeAdapter extends BGARecyclerViewAdapter<AreaCodeItemDto> {

    /**
     * Read on every bind; false gives the grouped layout, true the flat search-result layout.
     */
    private boolean isSearchMode = false;

    public AreaCodeAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_area_code);
    }

    /**
     * Returns true only when the mode really changes, and then rebinds every row; passing the
     * current mode does nothing and returns false.
     */
    public boolean setSearchMode(boolean isSearch) {
        if (isSearchMode != isSearch) {
            isSearchMode = isSearch;
            notifyDataSetChanged();

            return true;
        }

        return false;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, AreaCodeItemDto model) {
        TextView id = helper.getTextView(R.id.area_code);
        TextView title = helper.getTextView(R.id.area_name);
        TextView areaTitle = helper.getTextView(R.id.area_title);
        View centerLine = helper.getView(R.id.center_line);
        id.setText(model.getCode());
        title.setText(String.format("%s\t%s", model.getZhName(), model.getForName()));
        areaTitle.setText(model.getKey());

        if (isSearchMode) {
            areaTitle.setVisibility(View.GONE);
            if (position == 0) {
                centerLine.setVisibility(View.GONE);
            } else {
                centerLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                areaTitle.setVisibility(View.VISIBLE);
                centerLine.setVisibility(View.GONE);
            } else {
                // Headers depend on neighbouring rows, so the list must be ordered by key: keys A,
                // A, B put headers on rows 0 and 2 and a divider on row 1.
                AreaCodeItemDto pre = getItem(position - 1);
                if (!model.getKey().equals(pre.getKey())) {
                    areaTitle.setVisibility(View.VISIBLE);
                    centerLine.setVisibility(View.GONE);
                } else {
                    areaTitle.setVisibility(View.GONE);
                    centerLine.setVisibility(View.VISIBLE);
                }
            }
        }

        helper.setItemChildClickListener(R.id.area_area);
    }
}
