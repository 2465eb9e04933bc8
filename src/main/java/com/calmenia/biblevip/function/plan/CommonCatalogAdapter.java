/*
 * Lays out a book catalog as rows of up to four books each, and expands a chapter grid under the
 * row that holds the selected book. getItemCount turns the flat book list into rows.
 * onBindViewHolderS maps each row and slot back to a list index (row * columnNum + slot). Every
 * book tap goes through setSelectPosition, which owns the one selectPosition shared by all rows,
 * and then reports the result through the CatalogClickListener. A chapter tap reports the book id
 * and chapter number.
 */
package com.calmenia.biblevip.function.plan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.CatalogClickListener;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonCatalogAdapter extends BaseAdapter<CatalogBookDto> {

    @Override
    public int getItemCount() {
        // Rounds up so a partial last row still appears: 66 books at 4 per row give 16.5, so 17
        // rows, and the last row holds two books. A null list gives no rows.
        return mDataList != null ? (int) Math.ceil((double) mDataList.size() / columnNum) : 0;
    }

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The bind code fills exactly four named slots, so this value only works while it stays 4.
     */
    private int columnNum = 4;
    /**
     * When false, a book whose getHasSum() is 1 has its first parsed chapter entry dropped before
     * the grid is filled.
     */
    private boolean needSum;
    /**
     * Flat list index of the selected book, or -1 for none; the row that holds it is
     * selectPosition / columnNum.
     */
    private int selectPosition = -1;
    private Gson gson;

    public CommonCatalogAdapter(Activity activity, boolean needSum) {
        this.activity = activity;
        this.needSum=needSum;
        gson=new Gson();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_note_catalog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Colours and backgrounds are set again on every bind, so recycled rows follow the current
        // dark-mode and style-colour settings.
        viewHolder.firstMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        viewHolder.firstTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        viewHolder.secondMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        viewHolder.secondTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        viewHolder.thirdMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        viewHolder.thirdTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        viewHolder.forthMini.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        viewHolder.forthTitle.setTextColor(activity.getResources().getColorStateList(PersonPre.getDark() ? R.color.feed_select_color_dark : R.color.feed_select_color_light));
        // In light mode, the background id comes from UIUtils.getResId using a name built from the
        // style colour.
        viewHolder.firstChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark: UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));
        viewHolder.secondChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark: UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));
        viewHolder.thirdChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));
        viewHolder.forthChoose.setBackgroundResource(PersonPre.getDark()?R.drawable.two_catalog_back_dark:UIUtils.getResId(activity,"two_catalog_back_"+PersonPre.getStyleColor()));

        // The first slot always holds a book, because getItemCount only makes rows that start
        // inside the list; row 2 shows index 8 here.
        viewHolder.firstMini.setText(mDataList.get(position * columnNum).getNameMin());
        viewHolder.firstTitle.setText(mDataList.get(position * columnNum).getName());
        if (selectPosition == columnNum * position)
            viewHolder.firstChoose.setSelected(true);
        else
            viewHolder.firstChoose.setSelected(false);
        // Slots fill in order, so each later slot is checked only when the one before it exists. A
        // missing slot is made INVISIBLE, not GONE, so it keeps its space in the row. With 66
        // books, row 16 covers indices 64 to 67: 66 > 65 shows the second slot, but 66 > 66 fails,
        // so the third slot becomes invisible.
        if (mDataList.size() > columnNum * position + 1) {
            viewHolder.secondChoose.setVisibility(View.VISIBLE);
            viewHolder.secondMini.setText(mDataList.get(columnNum * position + 1).getNameMin());
            viewHolder.secondTitle.setText(mDataList.get(columnNum * position + 1).getName());
            if (selectPosition == columnNum * position + 1)
                viewHolder.secondChoose.setSelected(true);
            else
                viewHolder.secondChoose.setSelected(false);
            if (mDataList.size() > columnNum * position + 2) {
                viewHolder.thirdChoose.setVisibility(View.VISIBLE);
                viewHolder.thirdMini.setText(mDataList.get(columnNum * position + 2).getNameMin());
                viewHolder.thirdTitle.setText(mDataList.get(columnNum * position + 2).getName());
                if (selectPosition == columnNum * position + 2)
                    viewHolder.thirdChoose.setSelected(true);
                else
                    viewHolder.thirdChoose.setSelected(false);
                if (mDataList.size() > columnNum * position + 3) {
                    viewHolder.forthChoose.setVisibility(View.VISIBLE);
                    viewHolder.forthMini.setText(mDataList.get(columnNum * position + 3).getNameMin());
                    viewHolder.forthTitle.setText(mDataList.get(columnNum * position + 3).getName());
                    if (selectPosition == columnNum * position + 3)
                        viewHolder.forthChoose.setSelected(true);
                    else
                        viewHolder.forthChoose.setSelected(false);
                } else {
                    viewHolder.forthChoose.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.thirdChoose.setVisibility(View.INVISIBLE);
                viewHolder.forthChoose.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.secondChoose.setVisibility(View.INVISIBLE);
            viewHolder.thirdChoose.setVisibility(View.INVISIBLE);
            viewHolder.forthChoose.setVisibility(View.INVISIBLE);
        }

        viewHolder.firstChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setSelectPosition(position * columnNum);
                // This reports selectPosition after the toggle, so tapping the book that is
                // already selected passes -1.
                catalogClickListener.onBookClick(selectPosition);
            }
        });
        viewHolder.secondChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setSelectPosition(position * columnNum + 1);
                catalogClickListener.onBookClick(selectPosition);
            }
        });
        viewHolder.thirdChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectPosition(position * columnNum + 2);
                catalogClickListener.onBookClick(selectPosition);
            }
        });
        viewHolder.forthChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setSelectPosition(position * columnNum + 3);
                catalogClickListener.onBookClick(selectPosition);
            }
        });
        // The >= 0 check is needed because -1 / 4 truncates to 0 in Java; without it, row 0 would
        // expand when nothing is selected. For example, selectPosition 9 expands row 2, under its
        // second slot.
        if (selectPosition >= 0 && selectPosition / columnNum == position) {
            viewHolder.chapterGrid.setVisibility(View.VISIBLE);

            CommonChapterAdapter adapter = new CommonChapterAdapter(activity);
            // This column count must match CommonChapterAdapter's own columnNum, because that
            // adapter places its dividers by column.
            viewHolder.chapterGrid.setNumColumns(JudgeUtils.isPad(activity)?7:5);
            viewHolder.chapterGrid.setAdapter(adapter);
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList so that
            // the remove below works.
            List<CatalogVerseDto> dataList = new ArrayList<>(Arrays.asList(gson.fromJson(mDataList.get(selectPosition).getChapters(), CatalogVerseDto[].class)));
            if(mDataList.get(selectPosition).getHasSum()==1&&!needSum)
                dataList.remove(0);
            adapter.setList(dataList);
            viewHolder.chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // Turns the grid index into a 1-based chapter number: the fifth cell, index 4,
                    // becomes chapter 5.
                    final int selectChapterId = position1 + 1;
                    if (selectChapterId < 0) return;
                    // Here the book is identified by getId(), while onBookClick receives the list
                    // index; the third argument is always null.
                    catalogClickListener.onCatalogClick(mDataList.get(selectPosition).getId(),selectChapterId,null);
                }
            });
        } else {
            viewHolder.chapterGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Every handler calls this listener without a null check, so it must be set before any tap.
     */
    private CatalogClickListener catalogClickListener;

    public void setCatalogClickListener(CatalogClickListener catalogClickListener) {
        this.catalogClickListener = catalogClickListener;
    }

    /**
     * Rebinds only the rows affected by the change. Tapping the selected index clears the
     * selection and rebinds its row. Tapping any other index rebinds the old row, so it drops its
     * highlight and grid, and then the new row. With no earlier selection, -1 / 4 gives 0, so row
     * 0 is rebound as well.
     */
    private void setSelectPosition(int position) {
        if (selectPosition == position) {
            selectPosition = -1;
            notifyItemChanged(position / columnNum);
        } else {
            //前有选中原选中行需要刷新
            notifyItemChanged(selectPosition / columnNum);
            selectPosition = position;
            //更新现有选中行刷新
            notifyItemChanged(position / columnNum);
        }
    }

    /**
     * xUtils injection fills these fields from the view ids named in their annotations.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(value = R.id.first_choose)
        public LinearLayout firstChoose;
        @ViewInject(value = R.id.first_mini)
        public TextView firstMini;
        @ViewInject(value = R.id.first_title)
        public TextView firstTitle;
        @ViewInject(value = R.id.second_choose)
        public LinearLayout secondChoose;
        @ViewInject(value = R.id.second_mini)
        public TextView secondMini;
        @ViewInject(value = R.id.second_title)
        public TextView secondTitle;
        @ViewInject(value = R.id.third_choose)
        public LinearLayout thirdChoose;
        @ViewInject(value = R.id.third_mini)
        public TextView thirdMini;
        @ViewInject(value = R.id.third_title)
        public TextView thirdTitle;
        @ViewInject(value = R.id.forth_choose)
        public LinearLayout forthChoose;
        @ViewInject(value = R.id.forth_mini)
        public TextView forthMini;
        @ViewInject(value = R.id.forth_title)
        public TextView forthTitle;
        @ViewInject(R.id.chapter_grid)
        public GridView chapterGrid;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
