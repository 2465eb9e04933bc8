/*
 * Shows a list of CatalogBookDto entries as a RecyclerView grid with four books per row, one
 * adapter item per row. Each row reads its books straight from mData at indices position*4 to
 * position*4+3, styles them from the PersonPre dark-mode and style-colour settings, and marks the
 * book whose id equals the host activity's selected book. Under the row that holds the selected
 * book, an inline ListView shows that book's chapters through CatalogTwoChapterAdapter. setHor
 * switches a horizontal mode that adds testament headings and changes the number passed to the
 * chapter adapter. Cell taps are only registered here and handled by whatever listens for
 * item-child clicks.
 */
package com.calmenia.biblevip.home.catalog;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogBookDto;

import org.xutils.common.util.DensityUtil;

public class CatalogTwoBookAdapter extends BGARecyclerViewAdapter<CatalogBookDto>{
    /**
     * Every row inflates item_catalog_two_book, which holds the four cells, the heading, the
     * chapter list and the bottom spacer.
     */
    public CatalogTwoBookAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_catalog_two_book);
    }
    /**
     * Host activity; its getSelectBook() drives the selected cell and which row opens its chapter
     * list.
     */
    private HomeCatalogClassicActivity activity;
    /**
     * Only getItemCount uses this; fillData indexes with a literal 4, so the two must stay equal.
     */
    private int column=4;
    /**
     * Size of the short book name, in dp because the AbsoluteSizeSpan is built with dip=true.
     */
    private int largeSize=17;
    private boolean isHor=false;
    /**
     * Redraws every row, because the headings and the chapter adapter argument both depend on this
     * flag.
     */
    public void setHor(boolean hor) {
        isHor = hor;
        notifyDataSetChanged();
    }

    {
        // An instance initializer runs right after super(...) returns, so it sees the mContext
        // left by the superclass constructor; a context that is not a HomeCatalogClassicActivity
        // makes this cast throw ClassCastException.
        activity=(HomeCatalogClassicActivity)mContext;
    }
    @Override
    public int getItemCount() {
        // A null list gives no rows, so fillData is never reached with missing data.
        if (mData==null)
            return 0;
        // Rounds up so a partial last row still appears, e.g. 66 books give ceil(16.5) = 17 rows
        // and 39 books give ceil(9.75) = 10.
        return (int) Math.ceil((double)mData.size() /column);
    }

    /**
     * 说明: 每一项的子控件赋值操作
     *
     * @param helper   操作子控件的辅助类
     * @param position 条目位置
     * @param model    类型
     */
    @Override
    protected void fillData(final BGAViewHolderHelper helper, final int position, CatalogBookDto model) {
        // The model argument is ignored; because one item is a whole row, every book is fetched
        // from mData by position*4 plus its slot.
        TextView tvContent = helper.getTextView(R.id.first_choose);
        TextView tvContent2 = helper.getTextView(R.id.second_choose);
        TextView tvContent3 = helper.getTextView(R.id.third_choose);
        TextView tvContent4 = helper.getTextView(R.id.four_choose);
        ListView chapterList=helper.getView(R.id.chapter_list);
        View view=helper.getView(R.id.bottom_space);
        TextView itemTitle=helper.getTextView(R.id.bible_name);
        // A heading appears only in horizontal mode and only on the row whose first book has id 1
        // (old_t) or 40 (new_t); every other row hides it with GONE.
        if (isHor&&mData.get(position*4).getId()==1){
            itemTitle.setVisibility(View.VISIBLE);
            itemTitle.setText(mContext.getString(R.string.old_t));
        }else if (isHor&&mData.get(position*4).getId()==40) {
            itemTitle.setVisibility(View.VISIBLE);
            itemTitle.setText(mContext.getString(R.string.new_t));
        }else
            itemTitle.setVisibility(View.GONE);

        // First cell text is the short name at largeSize followed by the full name on a new line;
        // the bounds-checked block below rebuilds it with colour spans.
        String simple=mData.get(position*4).getNameMin();
        SpannableString spannableString = new SpannableString(simple);
        spannableString.setSpan(new AbsoluteSizeSpan(largeSize, true), 0,spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString);
        tvContent.append("\n"+mData.get(position*4).getName());

        // Reused below as the colour for the short name of unselected cells.
        int textColor=0;
        // These are colour state lists, so the text colour follows each cell's selected state set
        // further down.
        tvContent.setTextColor(ContextCompat.getColorStateList(mContext,
                PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
        itemTitle.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
        tvContent2.setTextColor(ContextCompat.getColorStateList(mContext,
                PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
        tvContent3.setTextColor(ContextCompat.getColorStateList(mContext,
                PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
        tvContent4.setTextColor(ContextCompat.getColorStateList(mContext,
                PersonPre.getDark()?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
        // In light mode the background drawable is looked up by name, "two_catalog_back_" plus the
        // current style colour, through UIUtils.getResId.
        tvContent.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark
                : UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()));
        tvContent2.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark
                : UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()));
        tvContent3.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark
                : UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()));
        tvContent4.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark
                : UIUtils.getResId(mContext,"two_catalog_back_"+PersonPre.getStyleColor()));
        tvContent.setSelected(mData.get(position*4).getId()==activity.getSelectBook());
        if (PersonPre.getDark()) {
            chapterList.setDivider(ContextCompat.getDrawable(mContext,R.drawable.back_gray_dark));
        }else {
            chapterList.setDivider(ContextCompat.getDrawable(mContext,R.drawable.line_color_light));
        }
        chapterList.setDividerHeight(DensityUtil.dip2px(0.4f));
        // 1 when the selected book belongs to the testament shown by this list
        int currentTestament=0;
        // The list's testament is inferred from its first book: above 39 means it starts in the
        // 40+ range, id 1 means it starts at 1.
        if ((mData.get(0).getId()>39&&activity.getSelectBook()>39)||
                (mData.get(0).getId()==1&&activity.getSelectBook()<40))
            currentTestament=1;
        // Turns the selected id into an index within this list, e.g. id 43 gives 3 (row 0) and id
        // 10 gives 9 (row 2).
        int book=activity.getSelectBook()>39?activity.getSelectBook()-40:activity.getSelectBook()-1;
        // The chapter list opens only when the chapter preference is on, a book is selected (id
        // above 0), this row is book/4, and the selected book is in this list's range.
        if (PersonPre.getChapterVisible()&&activity.getSelectBook()>0&&book/4==position&& currentTestament==1) {
            chapterList.setVisibility(View.VISIBLE);
            // Recomputes the same index as book; the chapter adapter gets that book's chapters, 33
            // in horizontal mode or 24 otherwise, and the selected id.
            chapterList.setAdapter(new CatalogTwoChapterAdapter(mContext, mData.get(activity.getSelectBook()>39? activity.getSelectBook()-40:activity.getSelectBook()-1).getChapters(),isHor?33:24,activity.getSelectBook()));
        }else {
            chapterList.setVisibility(View.GONE);

        }
        // Slots past the end of mData are made INVISIBLE rather than GONE, so the remaining cells
        // keep their places in the row.
        if (position*4<mData.size()) {
            tvContent.setSelected(mData.get(position*4).getId()==activity.getSelectBook());
            tvContent.setVisibility(View.VISIBLE);
            String White=mData.get(position*4).getNameMin();
            SpannableString White_spannb = new SpannableString(White);
            White_spannb.setSpan(new AbsoluteSizeSpan(largeSize, true), 0,White_spannb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A selected cell's short name is forced white; otherwise it takes the theme's gray or
            // main text colour. The appended full name has no span, so it uses the state-list
            // colour.
            if ( tvContent.isSelected()){
                White_spannb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            else{
                textColor = mContext.getResources()
                       .getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.main_text_light);
                White_spannb.setSpan(new ForegroundColorSpan(textColor), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvContent.setText(White_spannb);
            tvContent.append("\n"+mData.get(position * 4).getName());
        }else{
            tvContent.setVisibility(View.INVISIBLE);
        }
        // Same steps as the first cell, for the second slot.
        if (position*4+1<mData.size()) {
            tvContent2.setSelected(mData.get(position*4+1).getId()==activity.getSelectBook());
            tvContent2.setVisibility(View.VISIBLE);
            String White=mData.get(position*4+1).getNameMin();
            SpannableString White_spannb = new SpannableString(White);
            White_spannb.setSpan(new AbsoluteSizeSpan(largeSize, true), 0,White_spannb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if ( tvContent2.isSelected()){
                White_spannb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            else{
                textColor = mContext.getResources()
                        .getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.main_text_light);
                White_spannb.setSpan(new ForegroundColorSpan(textColor), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvContent2.setText(White_spannb);
            tvContent2.append("\n"+mData.get(position * 4+1).getName());
        }else{
            tvContent2.setVisibility(View.INVISIBLE);
        }
        // Same steps for the third slot.
        if (position*4+2<mData.size()) {
            tvContent3.setSelected(mData.get(position*4+2).getId()==activity.getSelectBook());
            tvContent3.setVisibility(View.VISIBLE);
            String White=mData.get(position*4+2).getNameMin();
            SpannableString White_spannb = new SpannableString(White);
            White_spannb.setSpan(new AbsoluteSizeSpan(largeSize, true), 0,White_spannb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if ( tvContent3.isSelected()){
                White_spannb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            else{
                textColor = mContext.getResources()
                        .getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.main_text_light);
                White_spannb.setSpan(new ForegroundColorSpan(textColor), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvContent3.setText(White_spannb);
            tvContent3.append("\n"+mData.get(position * 4+2).getName());
        }else {
            tvContent3.setVisibility(View.INVISIBLE);
        }
        // Same steps for the fourth slot, which also decides the bottom spacer.
        if (position*4+3<mData.size()) {
            tvContent4.setSelected(mData.get(position*4+3).getId()==activity.getSelectBook());
            tvContent4.setVisibility(View.VISIBLE);
            String White=mData.get(position*4+3).getNameMin();
            SpannableString White_spannb = new SpannableString(White);
            White_spannb.setSpan(new AbsoluteSizeSpan(largeSize, true), 0,White_spannb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if ( tvContent4.isSelected()){
                White_spannb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else{
                textColor = mContext.getResources()
                        .getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.main_text_light);
                White_spannb.setSpan(new ForegroundColorSpan(textColor), 0, White_spannb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvContent4.setText(White_spannb);
            tvContent4.append("\n"+mData.get(position * 4+3).getName());
            // A full row hides the spacer.
            view.setVisibility(View.GONE);
        }else{
            // The spacer shows only when the fourth slot is empty, i.e. on a short last row; with
            // 66 books, row 16 holds indices 64 and 65 and shows it.
            view.setVisibility(View.VISIBLE);
            tvContent4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the four book cells report clicks; the heading, chapter list and spacer register none
     * here.
     */
    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        helper.setItemChildClickListener(R.id.first_choose);
        helper.setItemChildClickListener(R.id.second_choose);
        helper.setItemChildClickListener(R.id.third_choose);
        helper.setItemChildClickListener(R.id.four_choose);
    }

}
