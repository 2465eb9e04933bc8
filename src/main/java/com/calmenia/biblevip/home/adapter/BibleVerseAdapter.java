/*
 * Feeds a verse-number picker in which each cell shows its 1-based position as the verse number.
 * The number of cells comes from `verseCount`, set through `setVerseCount`, and not from the
 * inherited data list. Colour and outline follow the dark-mode setting on every bind.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BibleVerseAdapter extends BaseListAdapter<String> {
    private LayoutInflater inflater;

    public BibleVerseAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    private int verseCount;

    /**
     * Redraws immediately; passing 0 empties the list.
     */
    public void setVerseCount(int verseCount) {
        this.verseCount = verseCount;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_verse, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 shows "1", so the cell for position p stands for verse p+1.
        viewHolder.verseText.setText(String.valueOf(position + 1));
        viewHolder.verseText.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        viewHolder.verseText.setBackgroundResource(PersonPre.getDark()? R.drawable.text_stroke_dark:R.drawable.text_stroke_light);
        return convertView;
    }

    @Override
    public int getCount() {
        return verseCount;
    }

    public int getVerseCount() {
        return verseCount;
    }

    private class ViewHolder {
        @ViewInject(R.id.verse_text)
        TextView verseText;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
