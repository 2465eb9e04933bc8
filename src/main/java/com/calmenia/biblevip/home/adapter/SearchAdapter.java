/*
 * Binds Bible verse search results to list rows, colours every occurrence of the search text in
 * each verse, and tracks which rows the user has ticked. The host must call setSearchText before
 * any row is drawn, because getView reads the query without a null check. The selection methods
 * change the shared index list and then redraw. Selection mode has no flag of its own: tick icons
 * appear on every row once any index is chosen, and disappear when the list is empty again.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleSearchDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchAdapter extends BaseListAdapter<BibleSearchDto> {
    private LayoutInflater inflater;
    private String searchText;

    /**
     * 选中的条目位置
     */
    private List<Integer> selectChoose;

    /**
     * Toggles one row. Because pos is a boxed Integer, remove drops the matching value rather than
     * the element at that index, so tapping position 3 twice first adds the value 3 and then
     * removes it.
     */
    public void selectSearch(Integer pos) {

        if (selectChoose.contains(pos)) {
            selectChoose.remove(pos);
        } else {
            selectChoose.add(pos);
        }
        notifyDataSetChanged();
    }

    /**
     * 全选，已全选时取消全选
     */
    public void selectAllSearch() {
        // Only the counts are compared, so any partial selection becomes a full one by adding the
        // missing indices 0 to size-1 without duplicates. A full selection is cleared instead.
        if(selectChoose.size()!=mDataList.size()){
            for(int i=0;i<mDataList.size();i++){
                if(!selectChoose.contains(i)){
                    selectChoose.add(i);
                }
            }
        }else{
            selectChoose.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the row for the index that was added most recently, not the lowest one. At least one
     * row must be selected, because an empty list makes this ask for element -1.
     */
    public BibleSearchDto getfirstSelect() {
        return mDataList.get(selectChoose.get(selectChoose.size() - 1));
    }

    /**
     * Returns the live list, so a caller that changes it also changes which rows getView ticks.
     */
    public List<Integer> getSelectChoose() {
        return selectChoose;
    }

    public void clearSelect() {
        selectChoose.clear();
        notifyDataSetChanged();
    }


    public SearchAdapter(Context mContext) {
        this.mContext = mContext;
        selectChoose = new ArrayList<>();
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BibleSearchDto dto = mDataList.get(position);
        // Builds a heading such as "John 3:16". Chapter 0 is shown with a fixed label instead of
        // its number.
        String title = String.format("%s %s:%s", dto.getBookName(), dto.getChapterId() == 0 ? "简介" : String.valueOf(dto.getChapterId()), String.valueOf(dto.getVerseId()));
        holder.searchTitle.setText(title);
        String content = TextChangeUtils.changeGodText(dto.getVerseText());
        SpannableString word = new SpannableString(content);
        // A query that contains spaces is split into several terms, each highlighted on its own.
        // Otherwise the whole query is matched as one string.
        if (searchText.contains(" ")) {
            String[] ary = searchText.split(" ");
            for (int i = 0; i < ary.length; i++) {
                // Skips the empty pieces that split leaves behind for leading or repeated spaces;
                // for example "love  God" gives "love", "" and "God".
                if (TextUtils.isEmpty(ary[i])) {
                    continue;
                }
                int idx = 0;
                List<Integer> indexList = new ArrayList<>();
                // Advancing one character past each hit, rather than by the term length, also
                // records overlapping matches: "aa" in "aaa" yields starts 0 and 1.
                while (content.indexOf(ary[i], idx) != -1) {
                    indexList.add(content.indexOf(ary[i], idx));
                    idx = content.indexOf(ary[i], idx) + 1;
                }
                for (int j = 0; j < indexList.size(); j++) {
                    if (indexList.get(j) <= word.length() && indexList.get(j) + ary[i].length() <= word.length()) {
                        // A new span is needed for each match, because setting the same span
                        // object again only moves it and would leave just the last match coloured.
                        // Dark mode uses one fixed colour; otherwise the colour follows the chosen
                        // style.
                        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                        int start = indexList.get(j);
                        int end = start + ary[i].length();
                        word.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } else {
            int i = 0;
            List<Integer> indexList = new ArrayList<>();
            while (content.indexOf(searchText, i) != -1) {
                indexList.add(content.indexOf(searchText, i));
                i = content.indexOf(searchText, i) + 1;
            }
            for (i = 0; i < indexList.size(); i++) {
                ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                int start = indexList.get(i);
                int end = start + searchText.length();
                word.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.searchContent.setText(word);

        holder.searchContent.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.searchContent.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());

        holder.searchTitle.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        holder.searchTitle.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        holder.searchSelect.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : (UIUtils.getResId(mContext, "download_select_" + PersonPre.getStyleColor())));
        // INVISIBLE rather than GONE keeps the icon's space in the row whether or not selection
        // mode is on.
        if (selectChoose.isEmpty()) {
            holder.searchSelect.setVisibility(View.INVISIBLE);
        } else {
            holder.searchSelect.setVisibility(View.VISIBLE);
        }
        // Recycled views keep their old selected state, so both branches must set it.
        if (selectChoose.contains(position)) {
            holder.searchSelect.setSelected(true);
        } else {
            holder.searchSelect.setSelected(false);
        }

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.search_title)
        TextView searchTitle;
        @ViewInject(R.id.search_content)
        TextView searchContent;
        @ViewInject(R.id.search_select)
        ImageView searchSelect;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
