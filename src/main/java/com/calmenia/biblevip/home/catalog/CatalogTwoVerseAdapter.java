/*
 * Binds one row per entry of a chapter's verse picker: a bold header at position 0, verse numbers
 * in the middle, and a "whole chapter" row at the last position. Colours and selection only apply
 * when the context is a HomeCatalogClassicActivity, which is read on every bind. In multiple mode
 * the adapter looks up that activity's chosen verses for this bid and cid. In single mode it
 * compares each row with the activity's getVerseTo value.
 */
package com.calmenia.biblevip.home.catalog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CommonChooseDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * getCount returns verseNum, so verseNum includes the header and the whole-chapter row. Real
 * verses are positions 1 to verseNum-2.
 */
public class CatalogTwoVerseAdapter extends BaseListAdapter<Integer> {
    private LayoutInflater inflater;

    private int verseNum;
    /**
     * bid and cid pick this chapter's entry from the activity's multi-choose data; they are only
     * read in getView.
     */
    private int bid;
    private int cid;

    public CatalogTwoVerseAdapter(Context mContext,int verseNum,int bid,int cid) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.verseNum = verseNum;
        this.bid = bid;
        this.cid = cid;
    }

    @Override
    public int getCount() {
        return verseNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_catalog_two_verse, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Typeface is set in both branches because a recycled view may still be bold from an
        // earlier header bind.
        if(position == 0){
            holder.verseText.setText(R.string.verse_choose);
            holder.verseText.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            // For verseNum 12, position 11 shows the whole-chapter text, and positions 1 to 10
            // show "1" to "10".
            if(position == verseNum-1) {
                holder.verseText.setText(R.string.whole_chapter);
            }else{
                holder.verseText.setText(String.valueOf(position));
            }
            holder.verseText.setTypeface(Typeface.DEFAULT);
        }
        // Reset on every bind, since a recycled row may have been set to GONE by the whole-chapter
        // check below.
        holder.layout_body.setVisibility(View.VISIBLE);
        if(mContext instanceof HomeCatalogClassicActivity){
            // Fetched once per bind and may be null when nothing is chosen in this chapter. Both
            // uses below check for null.
            CommonChooseDto bibleData = ((HomeCatalogClassicActivity)
                    mContext).getCatalogMultiChooseAdapter().getGoalData(bid, cid);
            if(position == 0){
                holder.verseText.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));
                holder.verseText.setTextColor( ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
            }else{
                if(((HomeCatalogClassicActivity)mContext).isMultiple()){
                    holder.verseText.setTextColor( ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                    // A chosen verse gets a solid light colour, while others get the selector
                    // drawable, so recycled rows never keep an old highlight.
                    if(bibleData != null && bibleData.getVerses().contains(position)){
                        holder.verseText.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_light : UIUtils.getColorId(mContext,"bible_light_color_"+PersonPre.getStyleColor())));
                    }else{
                        holder.verseText.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));
                    }
                    // Hides the whole-chapter row once every real verse is chosen. For verseNum
                    // 12, that happens when the chosen set holds 10 verses.
                    if(position == verseNum-1 && (bibleData != null && bibleData.getVerses().size() == verseNum-2)){
                        holder.layout_body.setVisibility(View.GONE);
                    }
                }else{
                    holder.verseText.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));
                    // The colour state list follows the selected state set below. It is replaced
                    // by a plain colour when getVerseTo is -1.
                    holder.verseText.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark()?R.color.tab_text_color_dark:UIUtils.getColorId(mContext,"tab_text_color_"+PersonPre.getStyleColor())));
                    // In single mode, -1 means no end verse is chosen yet, so no row is selected
                    // and all rows use the plain theme colour.
                    if(((HomeCatalogClassicActivity)
                            mContext).getVerseTo() == -1){
                        holder.verseText.setTextColor( ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                        holder.verseText.setSelected(false);
                    }else if( ((HomeCatalogClassicActivity)
                            mContext).getVerseTo() == position){
                        holder.verseText.setSelected(true);
                    }else{
                        holder.verseText.setSelected(false);
                    }
                }
            }

        }
        holder.bottomLine.setBackgroundResource(  R.color.transparent);
        return convertView;
    }


    private class ViewHolder {
        @ViewInject(R.id.verse_text)
        TextView verseText;
        @ViewInject(R.id.layout_body)
        FrameLayout layout_body;
        @ViewInject(R.id.bottom_line)
        View bottomLine;
        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
