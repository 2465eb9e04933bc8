/*
 * Feeds the verse grid shown under a selected chapter. Positions 0 to verseNum-2 show verse
 * numbers 1 to verseNum-1, and the final position shows the whole-chapter label. Each cell is
 * themed from the dark-mode and style-color preferences and marked selected when it matches
 * choosePosition. Its bottom line is hidden when it sits in the last row, (verseNum-1)/columnNum.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.TextFilterView;

public class CatalogVerseAdapter extends BaseListAdapter<Integer> {
    private LayoutInflater inflater;
    /**
     * Total cell count, including the trailing whole-chapter cell, as passed in by the caller.
     */
    private int verseNum;
    private int columnNum;
    private int choosePosition = -1;

    public CatalogVerseAdapter(Context context, int verseNum) {
        mContext = context;
        // Matches the 10 or 7 columns that CatalogChapterAdapter sets on the GridView, so the row
        // arithmetic below lines up with what is drawn.
        columnNum = JudgeUtils.isPad(mContext)?10:7;
        inflater = LayoutInflater.from(mContext);
        this.verseNum = verseNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_catalog_home_verse,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The last cell is always the whole-chapter entry, whatever the count.
        if(position==getCount()-1){
            holder.verseText.setText(R.string.whole_chapter);
        }else{
            holder.verseText.setText(String.valueOf(position + 1));
        }
        holder.verseText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext,"tab_text_color_"+ PersonPre.getStyleColor())));
        holder.verseText.setFiltration(2);
        holder.verseText.setBackgroundResource(PersonPre.getDark()?R.drawable.home_dialog_catalog_item_back: UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));
        if(choosePosition==position){
            holder.verseText.setSelected(true);
        }else{
            holder.verseText.setSelected(false);
        }
        holder.bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Example: verseNum 16 with 7 columns gives 15/7=2, so positions 14 and 15 in row 2 hide
        // their line. With verseNum 14, 13/7=1, so positions 7 to 13 in row 1 hide their line.
        if(((verseNum-1)/columnNum)==(position/columnNum)){
            holder.bottomLine.setVisibility(View.GONE);
        }else{
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return verseNum;
    }


    private class ViewHolder{
        TextFilterView verseText;
        View bottomLine;
        ViewHolder(View convertView){
            verseText =convertView.findViewById(R.id.verse_text);
            bottomLine = convertView.findViewById(R.id.bottom_line);
        }
    }

    /**
     * Only stores the index compared in getView; it does not trigger a redraw by itself.
     */
    public void setChoosePosition(int choosePosition) {
        this.choosePosition = choosePosition;
    }
}
