/*
 * Shows the Bible books as tiles, each with a short name and a full name. Which books are chosen
 * is not stored here. On every bind, the adapter asks the hosting SearchCatalogActivity for its
 * collection of selected book ids and marks the tile to match. The activity must therefore redraw
 * this adapter after it changes that collection.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.SearchCatalogActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.bible.BookDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchCatalogAdapter extends BaseListAdapter<BookDto> {

    private LayoutInflater inflater;

    public SearchCatalogAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_catalog_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.miniText.setText(mDataList.get(position).getName_min());
        holder.titleText.setText(mDataList.get(position).getName());

        // The background drawable is looked up by name from the style colour, as
        // "two_catalog_back_" plus that colour. The text colours are state lists, so they switch
        // along with the selected flag set below.
        holder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext, "two_catalog_back_" + PersonPre.getStyleColor()));
        holder.miniText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        holder.titleText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));

        // Selection is applied only when the context is that activity. In any other host, the
        // tiles keep whatever selected state the view already had.
        if (mContext instanceof SearchCatalogActivity) {
            // Matches on book id rather than position, so the marking stays correct if the list
            // order changes.
            if (((SearchCatalogActivity) mContext).getBookSelect().contains(mDataList.get(position).getId())) {
                holder.itemBack.setSelected(true);
                holder.miniText.setSelected(true);
                holder.titleText.setSelected(true);
            } else {
                holder.itemBack.setSelected(false);
                holder.miniText.setSelected(false);
                holder.titleText.setSelected(false);
            }

        }

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.mini_text)
        TextView miniText;
        @ViewInject(R.id.title_text)
        TextView titleText;
        @ViewInject(R.id.item_back)
        LinearLayout itemBack;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
