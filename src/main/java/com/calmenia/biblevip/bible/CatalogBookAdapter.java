/*
 * Shows the book catalog as a RecyclerView in which every row holds up to four books, each drawn
 * as a selectable cell with a short name and a full name. A single flat selection index covers all
 * rows. setSelectPosition updates it and refreshes only the rows it touches, and fillData compares
 * it with row*4+column to mark the chosen cell. When chapter display is on, the row holding the
 * selection also binds an AllChapterAdapter for that book into its embedded ListView. Chapter and
 * verse taps from that list come back out through CatalogBookItemClick with a 1-based book number.
 */
package com.calmenia.biblevip.bible;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogBookDto;

import java.util.List;

public class CatalogBookAdapter extends BGARecyclerViewAdapter<List<CatalogBookDto>> {
    /**
     * Decides whether the selected row expands its chapter list in fillData.
     */
    private boolean isChapterShow;
    /**
     * Passed through unchanged to AllChapterAdapter, which receives it as its last argument.
     */
    private boolean isVerseShow;
    /**
     * Flat index of the selected book across all rows (row*columNum+column), or -1 when nothing is
     * selected.
     */
    private int selectPosition = -1;
    /**
     * Books per row, used to map flat indices to rows; fillData hard-codes 4 for the same mapping,
     * so both must stay equal.
     */
    private int columNum = 4;
    private CatalogBookItemClick catalogBookItemClick;
    public CatalogBookAdapter(RecyclerView recyclerView,boolean isChapterShow, boolean isVerseShow) {
        super(recyclerView, R.layout.item_bible_catalog);
        this.isChapterShow = isChapterShow;
        this.isVerseShow = isVerseShow;
    }

    /**
     * 关于选择的逻辑，如果本身就是选择状态，证明是取消选择，如果第一个选择的在同一个行内直接切换选择position并刷新，
     * 如果是在不同行，刷新两个行。
     */
    public void setSelectPosition(int position) {
        // Example with columNum 4: selecting 6 while 5 is selected stays in row 1, so only row 1
        // is refreshed. Selecting 9 instead refreshes old row 1 and new row 2, and tapping 5 again
        // clears the selection and refreshes row 1.
        if(selectPosition==position){
            selectPosition=-1;
            notifyItemChanged(position/columNum);
        }else if(position/columNum==selectPosition/columNum){
            selectPosition = position;
            notifyItemChanged(position/columNum);
        }else{
            // With nothing selected, -1/4 is 0 under Java's truncating division, so row 0 is
            // refreshed along with the new row.
            int oldRow = selectPosition/columNum;
            selectPosition=position;
            notifyItemChanged(oldRow);
            notifyItemChanged(selectPosition/columNum);
        }
    }

    /**
     * Binds one row, where dataList holds up to four books, and position is the row index used to
     * rebuild flat indices.
     */
    @Override
    protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int position, List<CatalogBookDto> dataList) {
        LinearLayout firstChoose = bgaViewHolderHelper.getView(R.id.first_choose);
        LinearLayout secondChoose = bgaViewHolderHelper.getView(R.id.second_choose);
        LinearLayout forthChoose = bgaViewHolderHelper.getView(R.id.forth_choose);
        LinearLayout thirdChoose = bgaViewHolderHelper.getView(R.id.third_choose);
        TextView firstMin = bgaViewHolderHelper.getTextView(R.id.first_mini);
        TextView secondMin = bgaViewHolderHelper.getTextView(R.id.second_mini);
        TextView thirdMin = bgaViewHolderHelper.getTextView(R.id.third_mini);
        TextView forthMin = bgaViewHolderHelper.getTextView(R.id.forth_mini);
        TextView firstTitle = bgaViewHolderHelper.getTextView(R.id.first_title);
        TextView secondTitle = bgaViewHolderHelper.getTextView(R.id.second_title);
        TextView thirdTitle = bgaViewHolderHelper.getTextView(R.id.third_title);
        TextView forthTitle = bgaViewHolderHelper.getTextView(R.id.forth_title);
        ListView chapterListView = bgaViewHolderHelper.getView(R.id.chapter_list);
        // Colors and backgrounds are reapplied on every bind, so a row picks up a dark-mode or
        // style-color change the next time it is refreshed.
        firstMin.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        firstTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        secondMin.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        secondTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        thirdMin.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        thirdTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        forthMin.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        forthTitle.setTextColor(mContext.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        // In light mode the background drawable is looked up by a name built from the current
        // style color.
        firstChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_"+PersonPre.getStyleColor()));
        secondChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_"+PersonPre.getStyleColor()));
        thirdChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_"+PersonPre.getStyleColor()));
        forthChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_dark : UIUtils.getResId(mContext,"grid_text_back_"+PersonPre.getStyleColor()));
        // The first cell is always filled, so every row list must hold at least one book.
        firstMin.setText(dataList.get(0).getNameMin());
        firstTitle.setText(dataList.get(0).getName());
        // Flat index of column 0 in this row; for example, row 2 covers flat indices 8 to 11.
        if(selectPosition==position*4){
            firstChoose.setSelected(true);
        }else{
            firstChoose.setSelected(false);
        }
        // Missing trailing cells are set INVISIBLE rather than GONE, so they keep their space and
        // the cells that are shown keep a fixed width.
        if(dataList.size()>1){
            secondChoose.setVisibility(View.VISIBLE);
            secondTitle.setText(dataList.get(1).getName());
            secondMin.setText(dataList.get(1).getNameMin());
            if(selectPosition==position*4+1){
                secondChoose.setSelected(true);
            }else{
                secondChoose.setSelected(false);
            }
            if(dataList.size()>2){
                thirdChoose.setVisibility(View.VISIBLE);
                thirdTitle.setText(dataList.get(2).getName());
                thirdMin.setText(dataList.get(2).getNameMin());
                if(selectPosition==position*4+2){
                    thirdChoose.setSelected(true);
                }else{
                    thirdChoose.setSelected(false);
                }
                if(dataList.size()>3){
                    forthChoose.setVisibility(View.VISIBLE);
                    forthTitle.setText(dataList.get(3).getName());
                    forthMin.setText(dataList.get(3).getNameMin());
                    if(selectPosition==position*4+3){
                        forthChoose.setSelected(true);
                    }else{
                        forthChoose.setSelected(false);
                    }
                }else{
                    forthChoose.setVisibility(View.INVISIBLE);
                }
            }else{
                thirdChoose.setVisibility(View.INVISIBLE);
                forthChoose.setVisibility(View.INVISIBLE);
            }
        }else{
            secondChoose.setVisibility(View.INVISIBLE);
            thirdChoose.setVisibility(View.INVISIBLE);
            forthChoose.setVisibility(View.INVISIBLE);
        }
        // Taps on the four cells are delivered through the BGA item-child click listener
        // registered on this adapter, not handled here.
        bgaViewHolderHelper.setItemChildClickListener(R.id.first_choose);
        bgaViewHolderHelper.setItemChildClickListener(R.id.second_choose);
        bgaViewHolderHelper.setItemChildClickListener(R.id.third_choose);
        bgaViewHolderHelper.setItemChildClickListener(R.id.forth_choose);
        // Only the row that contains the selection gets a chapter list. For example,
        // selectPosition 5 is row 1, column 5%4=1, so dataList.get(1) supplies the book id and
        // chapters, with 60 passed on as AllChapterAdapter's fourth argument.
        if(selectPosition!=-1&&isChapterShow&&selectPosition/columNum ==position){
            AllChapterAdapter allChapterAdapter = new AllChapterAdapter(mContext,dataList.get(selectPosition%4).getId(),dataList.get(selectPosition%4).getChapters(),60,isVerseShow);
            chapterListView.setAdapter(allChapterAdapter);
            allChapterAdapter.setItemInClick(new AllChapterAdapter.ItemInClick() {
                @Override
                public void onItemInClick( int chapterId, int verseId) {
                    // Reports selectPosition+1 as a 1-based book number, so flat index 5 becomes
                    // book 6. A listener must be set before a chapter is tapped.
                    catalogBookItemClick.onBookItemClick(selectPosition + 1, chapterId, verseId);
                }
            });
        }else{
            chapterListView.setAdapter(null);
        }
    }

    public void setCatalogBookItemClick(CatalogBookItemClick catalogBookItemClick) {
        this.catalogBookItemClick = catalogBookItemClick;
    }

    /**
     * Receives the 1-based book number together with the chapter and verse values that
     * AllChapterAdapter passes on.
     */
    public interface CatalogBookItemClick{
        void onBookItemClick(int position, int chapterId,int verseId);
    }

}
