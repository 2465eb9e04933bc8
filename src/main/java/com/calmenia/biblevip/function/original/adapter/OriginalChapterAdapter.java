/*
 * Lays out a book's chapters as a grid inside a list, one list row per run of columnNum chapters
 * (7 on phones, 10 on tablets). Each row builds its square chapter cells by hand into a horizontal
 * container. Tapping a cell stores its index in choosePosition and refreshes the whole list. The
 * row holding that chapter then shows an expanded panel with the chapter's statistics text and a
 * grid of verse numbers. A verse tap is passed to the ItemInClick listener with the chapter index
 * and the 1-based verse number.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.adapter.BibleVerseAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.bible.ChapterDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OriginalChapterAdapter extends BaseListAdapter<ChapterDto> {

    /**
     * Cells per row, set in the constructor to 10 on a tablet and 7 otherwise; getCount, cell
     * indexing and margins all depend on it.
     */
    private int columnNum = 7;
    private String TAG = OriginalChapterAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private int itemWidth;
    /**
     * Index into mDataList of the selected chapter; its default of 0 means the first row opens
     * with the first chapter's verses before any tap.
     */
    private int choosePosition;
    private int bookId;
    private ItemInClick itemInClick;

    public OriginalChapterAdapter(Context mContext, int bookId, int marginRight) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        columnNum = JudgeUtils.isPad(mContext)?10:7;
        // Splits the screen width into equal squares after taking off marginRight plus the 5dp
        // gaps between cells, e.g. 7 columns with marginRight 20 remove 20+6*5 = 50dp before
        // dividing by 7.
        itemWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(marginRight+(columnNum-1)*5)) / columnNum;
        this.bookId = bookId;
    }

    @Override
    public int getCount() {
        // One list row per group of columnNum chapters, rounded up: 23 chapters at 7 per row give
        // ceil(23/7.0) = 4 rows.
        return mDataList != null ? (int) Math.ceil((double)mDataList.size() / columnNum) : 0;
    }

    /**
     * The whole list is refreshed so the old row collapses and the row holding the new chapter
     * expands.
     */
    private void setChoosePosition(int position) {
        this.choosePosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView( int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_chapter, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // the last row may hold fewer chapters than a full row
        int columnCount = columnNum;
        // Only the last, partial row is smaller: with 23 chapters and 7 columns, row 3 needs 28 >
        // 23, so it holds 23 % 7 = 2 cells.
        if (mDataList.size() < (i + 1) * columnNum) {
            columnCount = mDataList.size() % columnNum;
        }

        // Cells are rebuilt for this row each time, so a recycled row never keeps another row's
        // chapter numbers or click targets.
        holder.chapterContainer.removeAllViews();
        if (holder.chapterContainer.getChildCount() < columnCount) {
            for (int j = 0; j < columnCount; j++) {
                TextView itemView = new TextView(mContext);
                itemView.setSingleLine(true);
                itemView.setEllipsize(TextUtils.TruncateAt.END);
                // A first entry with id 0 is shown as the introduction label in smaller text
                // instead of a number.
                if (i == 0 && j == 0 && mDataList.get(i).getId() == 0) {
                    itemView.setText(mContext.getString(R.string.introduce));
                    itemView.setTextSize(14);
                } else {
                    itemView.setText(String.valueOf(mDataList.get(i * columnNum + j).getId()));
                    itemView.setTextSize(16);
                }
                itemView.setGravity(Gravity.CENTER);
                itemView.setTextColor(mContext.getResources().getColor(textStyleNoColor()));
                itemView.setBackgroundResource(textBack());
                int finalJ = j;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Turns row and column into a list index, e.g. row 2, column 3 with 7
                        // columns selects chapter index 17.
                        setChoosePosition(i*columnNum+finalJ);
                    }
                });
                itemView.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                // Every cell except the last column gets a 5dp right gap, which matches the
                // (columnNum-1)*5 dp taken off in the width calculation.
                if (j < (columnNum-1)) {
                    if (i==0 && j==0 && mDataList.get(i).getId() == 0){
                        params.setMargins(0,DensityUtil.dip2px(-1),DensityUtil.dip2px(5), DensityUtil.dip2px(1));
                    }else {
                        params.setMargins(0, 0, DensityUtil.dip2px(5), 0);
                    }
                }
                holder.chapterContainer.addView(itemView, params);
            }
        }

        // The verse panel opens only in the row that contains the selected index, e.g. index 17 /
        // 7 = row 2.
        if (choosePosition >= 0  && choosePosition / columnNum == i) {
            holder.verseContainer.setVisibility(View.VISIBLE);
            holder.verseContainer.setBackgroundResource(verseColor());
            // The statistics line is hidden when the chapter has no statistics text, so no empty
            // line takes up space.
            if (TextUtils.isEmpty(mDataList.get(choosePosition).getStatistics())){
                holder.verseIntro.setVisibility(View.GONE);
            }else {
                holder.verseIntro.setVisibility(View.VISIBLE);
            }
            holder.verseIntro.setText(mDataList.get(choosePosition).getStatistics());
            holder.verseIntro.setTextColor(mContext.getResources().getColor(textStyleNoColor()));
            // A new verse adapter is built each time the selected row is drawn, filled from the
            // chapter's verse count.
            BibleVerseAdapter adapter = new BibleVerseAdapter(mContext);
            holder.verseList.setNumColumns(JudgeUtils.isPad(mContext)?10:7);
            holder.verseList.setAdapter(adapter);
            adapter.setVerseCount(mDataList.get(choosePosition).getVerses());
            holder.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int item, long l) {
                    // Grid positions start at 0 and verses at 1, so the callback receives item+1;
                    // the listener must be set before a verse is tapped.
                    itemInClick.onItemInClick(choosePosition, item+1);
                }
            });

            // Only the selected chapter's cell takes the theme colour; the row's other cells go
            // back to the grey text colour.
            for (int j = 0; j < columnCount; j++){
                if (choosePosition == i * columnNum + j) {
                    ((TextView) holder.chapterContainer.getChildAt(j)).setTextColor(UIUtils.getStyleColor(mContext));
                }else {
                    ((TextView) holder.chapterContainer.getChildAt(j)).setTextColor(mContext.getResources().getColor(textStyleNoColor()));
                }
            }
        } else {
            holder.verseContainer.setVisibility(View.GONE);

            // Rows without the selection reset every cell to grey, so recycled views do not keep
            // an old highlight.
            for (int child = 0; child < holder.chapterContainer.getChildCount(); child++) {
                ((TextView)holder.chapterContainer.getChildAt(child)).setTextColor(mContext.getResources().getColor(textStyleNoColor()));
            }
        }

        return view;
    }

    private List<String> stringList(int records){
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= records; i++){
            list.add(String.valueOf(i));
        }
        return list;
    }

    private int textStyleNoColor(){
        if (PersonPre.getDark()){
            return R.color.text_gray_dark;
        }
        return R.color.text_gray_light;
    }

    private int textBack(){
        if (PersonPre.getDark()){
            return R.drawable.text_stroke_dark;
        }
        return R.drawable.text_stroke_light;
    }

    private int verseColor(){
        if (PersonPre.getDark()){
            return R.drawable.verse_empty_dark;
        }
        // In light mode the panel background is looked up by name from the user's style colour;
        // getIdentifier returns 0 when no such drawable exists.
        return getDrawId("button_empty_"+ PersonPre.getStyleColor());
    }

    private int getColorId(String mText){
        return mContext.getResources().getIdentifier(mText, "color", mContext.getPackageName());
    }

    private int getDrawId(String mText){
        return mContext.getResources().getIdentifier(mText, "drawable", mContext.getPackageName());
    }

    /**
     * Holds the views of one inflated row, filled by xUtils injection from the given ids.
     */
    private class ViewHolder {

        @ViewInject(value = R.id.chapter_item_container)
        LinearLayout chapterContainer;

        @ViewInject(value = R.id.verse_container)
        LinearLayout verseContainer;

        @ViewInject(value = R.id.verse_intro)
        TextView verseIntro;

        @ViewInject(value = R.id.verse_list)
        GridView verseList;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Receives the selected chapter's list index and the tapped 1-based verse number.
     */
    public interface ItemInClick{
        void onItemInClick(int position, int item);
    }

    public void setItemInClick(ItemInClick itemInClick) {

        this.itemInClick = itemInClick;
    }
}
