package com.calmenia.biblevip.function.original.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows each string in the list as one row of item_verse_text. The row reuses its tagged
 * ViewHolder, and the text color is reset on every bind from the dark-mode preference, so recycled
 * rows pick up a theme change the next time they are bound.
 */
public class VerseOriginalAdapter extends BaseListAdapter<String> {

    private LayoutInflater inflater;

    public VerseOriginalAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        String cur = mDataList.get(position);
        vh.verseText.setText(cur);
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.verse_text)
        TextView verseText;
        /**
         * Binds verseText through xUtils injection, so the layout must contain the verse_text id.
         */
        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
