/*
 * Binds a list of VersesDto items to text rows, each showing the verse id and its text separated
 * by two tab characters, for the Bible id given to the constructor. getView reuses a ViewHolder
 * kept as the row's tag and gets the text from getAESText. getAESText asks BibleReadDao whether
 * that Bible id is an isNc one. If so, the content goes through AESCBC128Util.decode before
 * TextChangeUtils.changeGodText. Otherwise only changeGodText is applied.
 */
package com.calmenia.biblevip.exchange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DialogVerseAdapter extends BaseListAdapter<VersesDto> {

    private LayoutInflater inflater;
    private BibleReadDao bibleReadDao;
    private String bibleId;


    public DialogVerseAdapter(Context mContext, String bibleId) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        bibleReadDao = new BibleReadDao();
        this.bibleId = bibleId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated and injected only when no recycled view is offered; recycled rows
        // reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_verse_text,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For example, id 3 with processed text "In the beginning" shows as "3\t\tIn the
        // beginning".
        viewHolder.verseText.setText(String.format("%s\t\t%s",String.valueOf(mDataList.get(position).getId()),getAESText(bibleId,mDataList.get(position).getContent())));

        return convertView;
    }

    private String getAESText(String bibleId, String content) {
        // The isNc check runs again on every bind rather than being cached in the adapter.
        if (bibleReadDao.isNc(bibleId)) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        }else {
            return TextChangeUtils.changeGodText(content);
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.verse_text)
        TextView verseText;

        public ViewHolder(View view) {
            x.view().inject(this,view);
        }
    }

}
