/*
 * A list adapter that lays out a book's chapters as rows of square buttons, 10 per row on a pad
 * and 7 otherwise. The chapters come from a JSON array of CatalogVerseDto, which is sorted, and an
 * id‑0 introduction entry is dropped when the intro preference is off. A tap either reports the
 * chapter at once through ItemInClick with verse -1, or, when verses are shown, toggles a chosen
 * index. The row holding that index then expands a verse grid whose taps report the chapter and a
 * verse number starting at 1. setItemInClick must be called before any click reaches the callback.
 */
package com.calmenia.biblevip.bible;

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

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.adapter.BibleVerseAdapter;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class AllChapterAdapter extends BaseListAdapter<Integer> {

    private int bookId;

    private LayoutInflater inflater;

    /**
     * This default is always overwritten in the constructor.
     */
    private int columnNum = 7;//列数

    private List<CatalogVerseDto> verseDetails;

    /**
     * An index into verseDetails, not a chapter number; the row that holds it is choosePosition /
     * columnNum.
     */
    private int choosePosition = -1;//选中的章节位置，-1 表示未选中

    private ItemInClick itemInClick;

    /**
     * Selects between jumping straight to a chapter and expanding its verse grid first.
     */
    private boolean isVerseShow;

    private Gson gson;

    private int itemWidth;


    private String TAG = "AllChapterAdapter";

    public interface ItemInClick {
        void onItemInClick(int chapter, int verse);//verse 从1 开始
    }

    public AllChapterAdapter(Context context, int bookId, String detail, int margin, boolean isVerseShow) {
        mContext = context;
        gson = new Gson();
        this.isVerseShow = isVerseShow;
        inflater = LayoutInflater.from(context);
        columnNum = JudgeUtils.isPad(context) ? 10 : 7;
        // Example: a 1080 px screen, margin 20 and 7 columns gives dip2px(20 + 6 × 5) =
        // dip2px(50), which is 150 px at density 3, so each square is (1080 − 150) / 7 = 132 px.
        itemWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(margin + (columnNum - 1) * 5)) / columnNum;
        this.bookId = bookId;
        verseDetails = new ArrayList<>();
        try {
            // A parse failure only prints the stack trace and leaves the list empty, which gives
            // zero rows.
            verseDetails.addAll(Arrays.asList(gson.fromJson(detail, CatalogVerseDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sort follows CatalogVerseDto's own ordering; only the first element after it is
        // checked for the id‑0 intro.
        Collections.sort(verseDetails);
        //不显示简介时，去掉 id 为 0 的简介项
        if(!PersonPre.getIntroVisible())
        {
            if (!verseDetails.isEmpty()&&verseDetails.get(0).getId()==0)
            {
                verseDetails.remove(0);
            }
        }
    }

    @Override
    public int getCount() {
        // Example: 50 chapters in 7 columns gives ceil(50 / 7.0) = 8 rows.
        return verseDetails != null ? (int) Math.ceil(verseDetails.size() / (double) columnNum) : 0;
    }

    private void setChoosePosition(int verseIndex) {
        // Tapping the chosen chapter again clears the choice, which collapses its verse grid.
        if (choosePosition == verseIndex) {
            choosePosition = -1;
        } else {
            choosePosition = verseIndex;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Full rows get columnNum buttons and the last partial row gets the remainder: with 50
        // chapters and 7 columns, row 6 has 7 buttons and row 7 has 50 % 7 = 1.
        int textCount = verseDetails.size() >= (position + 1) * columnNum ? columnNum : verseDetails.size() % columnNum;
        // Buttons left from a recycled row are removed first, so this row's buttons are always
        // built for this position.
        viewHolder.chapterContainer.removeAllViews();
        if (viewHolder.chapterContainer.getChildCount() < textCount) {//章节按钮不足时补建
            for (int i = 0; i < textCount; i++) {
                final int index = i;
                TextView textView = new TextView(mContext);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                // The row and column map to list index i + columnNum × position; an id of 0 shows
                // the introduction label in smaller text.
                if(verseDetails.get(i+columnNum*position).getId()==0){
                    textView.setText(mContext.getString(R.string.introduce));
                    textView.setTextSize(14);
                }else {
                    textView.setText(String.valueOf(verseDetails.get(i+columnNum*position).getId()));
                    textView.setTextSize(16);
                }
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(mContext.getResources().getColor(textStyleNoColor()));
                textView.setBackgroundResource(textBack());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isVerseShow) {
                            // The tapped button's list index is passed on, so toggling and row
                            // matching both work on list indexes.
                            setChoosePosition(index + position * columnNum);
                        } else {
                            // Without verse display the chapter id is reported at once, with -1
                            // meaning no verse.
                            itemInClick.onItemInClick(verseDetails.get(index + position * columnNum).getId(), -1);
                        }
                    }
                });
                textView.setSelected(true);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        itemWidth, itemWidth);

                // The last button in a row gets no right gap; the intro button is also moved up by
                // 1 dp and given a 1 dp bottom margin.
                if (i < columnNum - 1) {//非最后一个
                    if(verseDetails.get(i+columnNum*position).getId()==0){
                        params.setMargins(0,DensityUtil.dip2px(-1),DensityUtil.dip2px(5), DensityUtil.dip2px(1));
                    }else {
                        params.setMargins(0, 0, DensityUtil.dip2px(5), 0);
                    }
                }

                viewHolder.chapterContainer.addView(textView, params);
            }
        }

        //for verse
        if (choosePosition >= 0 && choosePosition / columnNum == position &&PersonPre.getVersesVisible()) {
            viewHolder.verseContainer.setVisibility(View.VISIBLE);
            viewHolder.verseContainer.setBackgroundResource(verseColor());
            viewHolder.verseIntro.setVisibility(View.GONE);
            // A fresh verse adapter is built on every bind of the expanded row, sized from the
            // chosen chapter's verse count.
            BibleVerseAdapter bibleVerseAdapter = new BibleVerseAdapter(mContext);
            viewHolder.verseList.setNumColumns(JudgeUtils.isPad(mContext) ? 10 : 7);
            viewHolder.verseList.setAdapter(bibleVerseAdapter);
            if (!verseDetails.isEmpty()) {
                // The intro line was hidden above and is shown again only when the chosen chapter
                // has statistics text.
                if (!TextUtils.isEmpty(verseDetails.get(choosePosition).getStatistics())) {
                    viewHolder.verseIntro.setVisibility(View.VISIBLE);
                    viewHolder.verseIntro.setText(verseDetails.get(choosePosition).getStatistics());
                }
                bibleVerseAdapter.setVerseCount(verseDetails.get(choosePosition).getVerses());
            }
            viewHolder.verseIntro.setTextColor(mContext.getResources().getColor(textStyleNoColor()));
            viewHolder.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int positionClick, long id) {
                    // The grid position starts at 0, so one is added to give the 1-based verse
                    // number.
                    itemInClick.onItemInClick(verseDetails.get(choosePosition).getId(), positionClick + 1);
                }
            });
            // Only the chosen button in this row takes the style colour; the rest go back to gray.
            for (int i = 0; i < textCount; i++) {
                if (choosePosition == i + position * columnNum) {
                    ((TextView) viewHolder.chapterContainer.getChildAt(i)).setTextColor(UIUtils.getStyleColor(mContext));
                } else {
                    ((TextView) viewHolder.chapterContainer.getChildAt(i)).setTextColor(mContext.getResources().getColor(textStyleNoColor()));
                }
            }
        } else {
            // Collapsed rows hide the verse panel and reset every existing button to gray,
            // clearing any earlier highlight.
            viewHolder.verseContainer.setVisibility(View.GONE);
            for (int i = 0; i < viewHolder.chapterContainer.getChildCount(); i++) {
                ((TextView) viewHolder.chapterContainer.getChildAt(i)).setTextColor(mContext.getResources().getColor(textStyleNoColor()));
            }
        }
        return convertView;
    }

    /**
     * Builds "1" through count as strings; a count of 0 or less gives an empty list.
     */
    private List<String> stringList(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private int textStyleNoColor() {
        return PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light;
    }

    private int textBack() {
        return PersonPre.getDark() ? R.drawable.text_stroke_dark : R.drawable.text_stroke_light;
    }

    private int verseColor() {
        // In light mode the drawable is looked up by the name "button_empty_" plus the stored
        // style colour; getIdentifier returns 0 when no such resource exists.
        return PersonPre.getDark() ? R.drawable.verse_empty_dark : getDrawId("button_empty_" + PersonPre.getStyleColor());
    }

    private class ViewHolder {
        LinearLayout chapterContainer;
        LinearLayout verseContainer;
        TextView verseIntro;
        GridView verseList;

        ViewHolder(View convertView) {
            chapterContainer = (LinearLayout) convertView.findViewById(R.id.chapter_item_container);
            verseContainer = (LinearLayout) convertView.findViewById(R.id.verse_container);
            verseIntro = (TextView) convertView.findViewById(R.id.verse_intro);
            verseList = (GridView) convertView.findViewById(R.id.verse_list);
        }
    }

    private int getColorId(String colorName) {
        // Resolves a colour resource id by name in the app package, or 0 when none matches.
        return mContext.getResources().getIdentifier(colorName, "color", mContext.getPackageName());
    }


    private int getDrawId(String drawName) {
        return mContext.getResources().getIdentifier(drawName, "drawable", mContext.getPackageName());
    }


    public void setItemInClick(ItemInClick itemInClick) {
        this.itemInClick = itemInClick;
    }
}
