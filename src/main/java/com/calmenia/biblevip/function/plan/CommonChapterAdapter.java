/*
 * Fills the chapter grid under a selected book. Each cell shows its chapter id, or the introduce
 * string when the id is 0. Each cell also shows or hides its right and bottom dividers, depending
 * on where it falls in a grid of columnNum columns. Views are reused through the holder stored in
 * the convertView tag, and colours are set again on every call so reused cells follow the
 * dark-mode setting.
 */
package com.calmenia.biblevip.function.plan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.zhy.changeskin.SkinManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonChapterAdapter extends BaseListAdapter<CatalogVerseDto> {
    private int columnNum = 0;
    private LayoutInflater inflater;

    public CommonChapterAdapter(Activity mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // This must equal the column count the GridView is given, or the dividers appear in the
        // wrong cells.
        columnNum = JudgeUtils.isPad(mContext)?7:5;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_note_catalog_verse, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.noteChapter.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
        viewHolder.noteChapter.setText(mDataList.get(position).getId()==0?mContext.getString(R.string.introduce):(mDataList.get(position).getId() + ""));
        viewHolder.noteChapter.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark: R.drawable.catalog_item_select_light);
        viewHolder.endLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark: R.drawable.line_color_light);
        viewHolder.bottomLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark: R.drawable.line_color_light);
        viewHolder.endLine.setVisibility(endVisible(position));
        viewHolder.bottomLine.setVisibility(bottomVisible(position));

        return convertView;
    }

    /**
     * Hides the right divider in the last column and on the final cell. With 5 columns, position 4
     * gives (4+1) % 5 = 0; with 12 cells, position 11 is the last cell.
     */
    private int endVisible(int position) {
        if ((position + 1) % columnNum == 0)
            return View.GONE;
        else if (position + 1 == mDataList.size())
            return View.GONE;
        else
            return View.VISIBLE;
    }

    /**
     * Hides the bottom divider on the last columnNum cells: with 12 cells and 5 columns, that is
     * positions 7 to 11. When there are fewer cells than columns, every bottom line is hidden.
     */
    private int bottomVisible(int position) {
        if (position >= mDataList.size() - columnNum)
            return View.GONE;
        else
            return View.VISIBLE;
    }

    private class ViewHolder {
        @ViewInject(value = R.id.note_chapter)
        public TextView noteChapter;
        @ViewInject(value = R.id.right_line)
        public View endLine;
        @ViewInject(value = R.id.bottom_line)
        public View bottomLine;

        public ViewHolder(View view) {
            x.view().inject(this, view);
            SkinManager.getInstance().injectSkin(view);
        }
    }
}
