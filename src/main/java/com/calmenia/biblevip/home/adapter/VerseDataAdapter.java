/*
 * Renders each verse as one line of text, the chapter and verse numbers followed by the verse
 * content, colored for dark or light mode; rows are recycled through a ViewHolder kept in the view
 * tag, whose field xUtils injects.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.bible.VersesDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VerseDataAdapter extends BaseListAdapter<VersesDto> {
    private LayoutInflater inflater;

    public VerseDataAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The color is set on every bind, not only on inflate, so a recycled row also follows the
        // current dark-mode setting.
        holder.verseText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // getCid and getId are joined by a colon before the content; e.g. cid 3, id 16 and content
        // "Text" give "3:16 Text".
        holder.verseText.setText(String.format("%s:%s %s", String.valueOf(mDataList.get(position).getCid()), String.valueOf(mDataList.get(position).getId()), mDataList.get(position).getContent()));
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(value = R.id.verse_text)
        TextView verseText;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
