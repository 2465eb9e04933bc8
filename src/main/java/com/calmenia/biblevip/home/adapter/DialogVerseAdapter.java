/*
 * Lists verses in a dialog, one row per `VersesDto`, showing the verse id, two tabs and the verse
 * text. When the adapter is built with `aes` true, every verse text is decrypted through
 * `AESCBC128Util.decode` before display. All text then passes through
 * `TextChangeUtils.changeGodText`. Text colour follows the dark-mode setting on each bind.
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
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

    private LayoutInflater inflater;
    /**
     * Set once in the constructor and applied to every row, so one adapter serves either encrypted
     * or plain data, never a mix.
     */
    private boolean aes;

    public DialogVerseAdapter(Context mContext, boolean aes) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.aes=aes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_verse_text, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String text = getAESText(mDataList.get(position).getContent());
        // For example id 16 with text "For God..." shows "16" followed by two tab characters and
        // the text.
        viewHolder.verseText.setText(String.format("%s\t\t%s",String.valueOf(mDataList.get(position).getId()),text));
        viewHolder.verseText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        return convertView;
    }

    private String getAESText(String text) {
        if (aes) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.verse_text)
        TextView verseText;
        public ViewHolder(View itemView) {
            x.view().inject(this,itemView);
        }
    }

}
