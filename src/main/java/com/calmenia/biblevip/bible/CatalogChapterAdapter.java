/*
 * Lays out a book's chapters, parsed from a JSON array, as a ListView whose rows each hold a strip
 * of chapter cells (seven on a pad, five otherwise), optionally followed by a verse grid. Tapping
 * a chapter toggles a shared selectTag of the form bookId%chapterId and redraws the list. With
 * verses hidden the tap is reported at once through ItemInClick. Otherwise ItemOnClick receives
 * the chapter id divided by columnNum, and the row holding the selected chapter expands a
 * CatalogVerseAdapter grid whose taps report the chapter and a verse. An id of 0 is shown as the
 * introduction, which shifts the mapping between chapter ids and list indices.
 */
package com.calmenia.biblevip.bible;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class CatalogChapterAdapter extends BaseListAdapter<Integer> {
    private LayoutInflater inflater;
    /**
     * Parsed and sorted chapter entries; row r shows entries r*columnNum through
     * r*columnNum+columnNum-1.
     */
    private List<CatalogVerseDto> catalogVerseList = new ArrayList<>();
    private int columnNum;
    private int itemWidth;
    private int bookId;
    /**
     * Empty means nothing is selected; otherwise it uses the same bookId%chapterId format as the
     * cell tags, so a plain equals finds the selected cell.
     */
    private String selectTag = "";
    private boolean isVerseVisible = false;
    private ItemInClick itemInClick;
    private ItemOnClick itemOnClick;
    /**
     * Number of extra cells added to a chapter's verse count; with the default of 1, the grid's
     * last cell is the whole-chapter entry.
     */
    int needAll = 1;

    public CatalogChapterAdapter(Context context,String json, int predictDip, int bookId) {
        Gson gson = new Gson();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.bookId = bookId;
        columnNum = JudgeUtils.isPad(context)?7:5;
        // The horizontal room left after subtracting predictDip is split evenly; for example, a
        // 1080px screen minus 60px, across 5 columns, gives 204px cells.
        itemWidth=(context.getResources().getDisplayMetrics().widthPixels-DensityUtil.dip2px(predictDip))/columnNum;
        // Malformed JSON is only logged, which leaves the list empty so getCount returns 0.
        try {
            catalogVerseList.addAll(Arrays.asList(gson.fromJson(json,CatalogVerseDto[].class)));
        }catch (Exception e){
            e.printStackTrace();
        }
        Collections.sort(catalogVerseList);
        // When the introduction is hidden, the entry with id 0 (first after sorting) is dropped,
        // so list indices then equal chapter id minus 1.
        if(!PersonPre.getIntroVisible()&&!catalogVerseList.isEmpty()&&catalogVerseList.get(0).getId()==0){
            catalogVerseList.remove(0);
        }
        isVerseVisible = PersonPre.getVersesVisible();
    }

    public void setVerseVisible(boolean verseVisible) {
        isVerseVisible = verseVisible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last row is counted; for example, 22 chapters at 5 per row give 5
        // rows.
        return catalogVerseList!=null?(int) Math.ceil((double)catalogVerseList.size()/columnNum):0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_two_catalog_chapter,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.chapterContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        holder.chapterContainer.setDividerDrawable(ContextCompat.getDrawable(mContext,PersonPre.getDark()?R.drawable.catalog_divider_dark :R.drawable.catalog_divider_light));
        int childNum;
        //页面陈留数量，超出最后马上剩余一页，按照剩余数量来
        if(catalogVerseList.size()<(position+1)*columnNum){
            childNum = catalogVerseList.size()%columnNum;
        }else{
            childNum = columnNum;
        }
        int childHeight = DensityUtil.dip2px(45);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,childHeight);

        // Cells are rebuilt only when the recycled row has a different number of children;
        // otherwise the existing cells get this row's text and tags and their selected state is
        // refreshed below.
        if(holder.chapterContainer.getChildCount()!=childNum){
            holder.chapterContainer.removeAllViews();
            for (int i = 0; i < childNum; i++) {
                TextView textView = new
                        TextView(mContext);
                textView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext,"tab_text_color_"+ PersonPre.getStyleColor())));
                textView.setBackgroundResource(PersonPre.getDark()?R.drawable.home_dialog_catalog_item_back: UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));
                textView.setSingleLine(true);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                //自身position，乘以一行item数，加i
                textView.setText(changeChapterName(catalogVerseList.get(position * columnNum + i).getId()));
                // The tag carries both ids so the click handler and selectTag comparisons can
                // recover the chapter id by splitting on %.
                textView.setTag(bookId+"%"+ catalogVerseList.get(position * columnNum + i).getId());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the selected chapter again clears the selection.
                        if(selectTag.equals((String) view.getTag())){
                            selectTag ="";
                        }else{
                            selectTag = (String) view.getTag();
                        }
                        Log.e(CatalogChapterAdapter.this.toString(), "onClick: "+isVerseVisible );
                        // In both branches the listener for that branch must already be set, or
                        // the tap throws.
                        if(!isVerseVisible){
                            itemInClick.onItemInClick(Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                        }else{
                            itemOnClick.onItemOnClick(Integer.parseInt(((String) view.getTag()).split("%")[1])/columnNum);
                        }
                        // Redraws every row so the old selection is cleared and the verse grid
                        // moves to the new row.
                        notifyDataSetChanged();
                    }
                });
                if(selectTag.equals(textView.getTag())){
                    textView.setSelected(true);
                }else{
                    textView.setSelected(false);
                }
                textView.setLayoutParams(layoutParams);
                holder.chapterContainer.addView(textView);
            }
        }else{
            for (int i = 0; i < holder.chapterContainer.getChildCount(); i++) {
                TextView textView = (TextView) holder.chapterContainer.getChildAt(i);
                textView.setText(changeChapterName(catalogVerseList.get(position * columnNum + i).getId()));
                textView.setTag(bookId+"%"+ catalogVerseList.get(position * columnNum + i).getId());
                if(selectTag.equals(textView.getTag())){
                    textView.setSelected(true);
                }else{
                    textView.setSelected(false);
                }

            }
        }
        // Offset from chapter id to list index: 0 when the introduction is present at index 0,
        // otherwise 1.
        int lessonNum = !catalogVerseList.isEmpty() && catalogVerseList.get(0).getId()==0?0:1;
        // Example without introduction: selectTag "3%7" gives index 7-1=6, which is row 6/5=1, so
        // only row 1 shows the grid.
        if(isVerseVisible&&!TextUtils.isEmpty(selectTag)&&position==(Integer.parseInt(selectTag.split("%")[1])-lessonNum)/columnNum){
            holder.verseGrid.setVisibility(View.VISIBLE);
            holder.verseGrid.setNumColumns(JudgeUtils.isPad(mContext)?10:7);
            // The grid gets the chapter's verse count plus needAll cells, with the extra cell at
            // the end.
            CatalogVerseAdapter catalogTwoVerseAdapter  = new CatalogVerseAdapter(mContext,catalogVerseList.get(Integer.parseInt(selectTag.split("%")[1])-lessonNum).getVerses()+needAll);
            holder.verseGrid.setAdapter(catalogTwoVerseAdapter);
            holder.verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    catalogTwoVerseAdapter.setChoosePosition(i);
                    // When needAll adds a cell, the last cell reports -2 in place of a verse, and
                    // other cells report their 1-based verse number i+1.
                    if(needAll>0&&i==catalogTwoVerseAdapter.getCount()-1){
                        itemInClick.onItemInClick(Integer.parseInt(selectTag.split("%")[1]),-2);
                    }else{
                        itemInClick.onItemInClick(Integer.parseInt(selectTag.split("%")[1]),i+1);
                    }
                }
            });
        }else{
            holder.verseGrid.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Id 0 is shown as the localized introduction label, and any other id as its number.
     */
    private String changeChapterName(int id) {
        if(id==0){
            return mContext.getString(R.string.introduce);
        }else{
            return String.valueOf(id);
        }
    }

    private class ViewHolder{
        LinearLayout chapterContainer;
        GridView verseGrid;
        ViewHolder(View convertView){
            chapterContainer = convertView.findViewById(R.id.chapter_item_container);
            verseGrid = convertView.findViewById(R.id.verse_grid);
        }
    }

    public void setItemInClick(ItemInClick itemInClick) {
        this.itemInClick = itemInClick;
    }

    public void setItemOnClick(ItemOnClick itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    /**
     * Changes the verse grid size on the next bind only; this setter does not redraw.
     */
    public void setNeedAll(int needAll) {
        this.needAll = needAll;
    }

    public interface ItemInClick{
        void onItemInClick(int chapterId,int position);
    }
    public interface ItemOnClick{
        void onItemOnClick(int chapterIndex);
    }
}
