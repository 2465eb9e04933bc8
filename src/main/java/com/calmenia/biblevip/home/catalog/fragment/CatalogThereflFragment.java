/*
 * Loads the current Bible's appendix entries from the host activity's DAO, splits them into rows
 * of up to four, and shows each row as four title buttons with a nested chapter grid beneath.
 * Tapping an entry routes through doClick. If the entry carries a chapters JSON, that JSON is
 * expanded into a three-column grid under the same row. Otherwise, and also after a chapter cell
 * is tapped, doGetAppendData looks up the stored page by the key "entryId_chapterId" and opens
 * AppendixActivity with it. The fragment relies on its host being HomeCatalogClassicActivity,
 * which supplies both the DAO and the Bible id.
 */
package com.calmenia.biblevip.home.catalog.fragment;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.AppendixEntity;
import com.calmenia.biblevip.data.entity.AppendixWebEntity;
import com.calmenia.biblevip.data.entity.ChaptersEntity;
import com.calmenia.biblevip.home.catalog.AppendixActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_two_catalog)
public class CatalogThereflFragment extends BaseFragment {

    /**
     * Set in initWidget and used later by doGetAppendData, so clicks must not arrive before
     * initWidget has run.
     */
    private HomeCatalogClassicActivity activity;
    CommonRecyclerAdapter adapter;
    /**
     * Index of the highlighted cell in whichever chapter grid was opened last; doClick resets it
     * to -1, so a freshly expanded grid shows no highlight.
     */
    int selectPosition;
    @ViewInject(value = R.id.catalog_list)
    RecyclerView catalogList;
    private int startChapter=1;
    /**
     * Treated as dip, because every AbsoluteSizeSpan below is built with dip set to true.
     */
    private int largeSize=17;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        activity = (HomeCatalogClassicActivity) getActivity();
        catalogList.setLayoutManager(new LinearLayoutManager(getContext()));
        List<AppendixEntity> appendixData = activity.getBibleReadDao().getAppendixList(activity.getBibleId());
        // The rows are built once here; notifyData redraws these same rows and never reloads them
        // from the DAO.
        List<List<AppendixEntity>> appendixList = getAppendixList(appendixData);
        // Each adapter item is one row holding one to four entries, so 10 entries give rows of 4,
        // 4 and 2.
        adapter = new CommonRecyclerAdapter<List<AppendixEntity>>(getContext(), appendixList, R.layout.item_catalog_two_fl) {
            @Override
            public void convert(ViewHolder holder, final List<AppendixEntity> item, int position) {
                final TextView firstName = holder.getView(R.id.first_choose);
                final TextView secondName = holder.getView(R.id.second_choose);
                final TextView thirdName = holder.getView(R.id.third_choose);
                final TextView fourName  = holder.getView(R.id.four_choose);
                final RecyclerView chapterList = holder.getView(R.id.chapter_list);
                // A colour state list is used so that the setSelected calls in the click listeners
                // change the text colour.
                firstName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
                secondName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
                thirdName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
                fourName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?R.color.feed_select_color_dark:R.color.feed_select_color_light2));
                // In light mode the drawable is found by name from the style colour, so a drawable
                // named "two_catalog_back_" plus that value must exist.
                firstName.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext,"two_catalog_back_"+ PersonPre.getStyleColor()));
                secondName.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext,"two_catalog_back_"+ PersonPre.getStyleColor()));
                thirdName.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext,"two_catalog_back_"+ PersonPre.getStyleColor()));
                fourName.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext,"two_catalog_back_"+ PersonPre.getStyleColor()));
                firstName.setSelected(false);
                secondName.setSelected(false);
                thirdName.setSelected(false);
                fourName.setSelected(false);
                chapterList.setVisibility(View.GONE);
                // Index 0 is always present, because getAppendixList never adds an empty row.
                final SpannableString firstTitle = new SpannableString(item.get(0).getTitle());
                AbsoluteSizeSpan firstSizeSpan = new AbsoluteSizeSpan(largeSize, true);
                firstTitle.setSpan(firstSizeSpan, 0, firstTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                firstName.setText(firstTitle);
                // Missing slots are hidden with INVISIBLE rather than GONE, so the remaining
                // buttons keep their column positions; a row of 2 hides the third and fourth
                // buttons.
                if(item.size()>1) {
                    final SpannableString secondTitle = new SpannableString(item.get(1).getTitle());
                    AbsoluteSizeSpan secondSizeSpan = new AbsoluteSizeSpan(largeSize, true);
                    secondTitle.setSpan(secondSizeSpan, 0, secondTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    secondName.setText(secondTitle);
                    secondName.setVisibility(View.VISIBLE);
                }else{
                    secondName.setVisibility(View.INVISIBLE);
                }
                if(item.size()>2) {
                    final SpannableString thirdTitle = new SpannableString(item.get(2).getTitle());
                    AbsoluteSizeSpan thirdSizeSpan = new AbsoluteSizeSpan(largeSize, true);
                    thirdTitle.setSpan(thirdSizeSpan, 0, thirdTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    thirdName.setText(thirdTitle);
                    thirdName.setVisibility(View.VISIBLE);
                }else{
                    thirdName.setVisibility(View.INVISIBLE);
                }
                if(item.size()>3) {
                    final SpannableString fourTitle = new SpannableString(item.get(3).getTitle());
                    AbsoluteSizeSpan fourSizeSpan = new AbsoluteSizeSpan(largeSize, true);
                    fourTitle.setSpan(fourSizeSpan, 0, fourTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fourName.setText(fourTitle);
                    fourName.setVisibility(View.VISIBLE);
                }else {
                    fourName.setVisibility(View.INVISIBLE);
                }
                // Every listener first deselects all four buttons in the row, so at most one stays
                // selected, and doClick reselects the tapped one only when it has chapters.
                firstName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstName.setSelected(false);
                        secondName.setSelected(false);
                        thirdName.setSelected(false);
                        fourName.setSelected(false);
                        // chapterList belongs to this row's view holder, so the grid expands under
                        // the row that was tapped.
                        doClick(item.get(0), firstName, chapterList);
                    }
                });
                secondName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstName.setSelected(false);
                        secondName.setSelected(false);
                        thirdName.setSelected(false);
                        fourName.setSelected(false);
                        doClick(item.get(1),secondName,chapterList);
                    }
                });
                thirdName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstName.setSelected(false);
                        secondName.setSelected(false);
                        thirdName.setSelected(false);
                        fourName.setSelected(false);
                        doClick(item.get(2),thirdName,chapterList);
                    }
                });
                fourName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstName.setSelected(false);
                        secondName.setSelected(false);
                        thirdName.setSelected(false);
                        fourName.setSelected(false);
                        doClick(item.get(3),fourName,chapterList);
                    }
                });
            }
        };
        catalogList.setAdapter(adapter);

    }

    /**
     * Hides the grid first, so an entry without chapters also collapses any grid already open in
     * that row.
     */
    private void doClick(AppendixEntity appendixEntity,TextView view,RecyclerView recyclerView){
        String chapters=appendixEntity.getChapters();
        recyclerView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(chapters)){
            view.setSelected(true);
            // The chapters string is parsed as a JSON array of ChaptersEntity through the Gson
            // TypeToken type.
            List<ChaptersEntity> entityList= Tools.getJson2ArrayList(chapters,new TypeToken<List<ChaptersEntity>>(){}.getType());
            selectPosition=-1;
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new CommonRecyclerAdapter<ChaptersEntity>(getContext(),entityList,R.layout.item_catalog_two_fl_item) {
                @Override
                public void convert(ViewHolder holder, final ChaptersEntity item, final int position) {
                    TextView textView=holder.getView(R.id.verse_text);
                    textView.setText(item.getT());
                    // A cell gets the red date colour only when its position equals
                    // selectPosition; otherwise it gets the same background as the row buttons.
                    if (selectPosition==position){
                        textView.setBackgroundColor(ContextCompat.getColor(CatalogThereflFragment.this.getContext(),PersonPre.getDark()?R.color.date_red_dark:R.color.date_red_light));
                    }else{
                        textView.setBackgroundResource(PersonPre.getDark() ? R.drawable.two_catalog_back_dark : UIUtils.getResId(mContext,"two_catalog_back_"+ PersonPre.getStyleColor()));
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the tapped cell and redraws the grid before opening the page.
                            selectPosition=position;
                            notifyDataSetChanged();
                            // The page title is the cell text, a space, then the entry title, so
                            // cell text "3" with title "Notes" gives "3 Notes".
                            doGetAppendData(appendixEntity.getId(),item.getId(),item.getT()+" "+appendixEntity.getTitle());
                        }
                    });
                }
            });

            // Three columns, so for example seven chapters fill rows of 3, 3 and 1.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        }else{
            // With no chapters, chapter id 1 is used, so the lookup key becomes for example "12_1"
            // for entry 12.
            doGetAppendData(appendixEntity.getId(),1,appendixEntity.getTitle());
        }
    }

    /**
     * Builds the key as entryId + "_" + id (entry 12, chapter 3 gives "12_3"), reads the record
     * for the current Bible, and passes it to AppendixActivity serialised with Gson under
     * "dataJson", together with the title.
     */
    private void doGetAppendData(int entityId,int id,String title){

        AppendixWebEntity appendixWebEntity =activity.getBibleReadDao().getAppendixWebData(activity.getBibleId(),entityId+"_"+id);
            Intent intent=new Intent(activity, AppendixActivity.class);
            intent.putExtra("dataJson",new Gson().toJson(appendixWebEntity));
            intent.putExtra("title",title);
            startActivity(intent);
    }

    // Groups the entries into rows of up to four.
    private List<List<AppendixEntity>> getAppendixList(List<AppendixEntity> dataList){
        // Walks the list once and keeps insertion order, so for example 9 entries become rows of
        // 4, 4 and 1.
        List<List<AppendixEntity>> appendixList=new ArrayList<>();
        List<AppendixEntity> items= new ArrayList<>();
        for (AppendixEntity entity:dataList) {
            items.add(entity);
            // Once four entries are collected, the row is closed and a new list is started, so no
            // two rows share a list.
            if(items.size()==4){
                appendixList.add(items);
                items= new ArrayList<>();
            }
        }
        // Adds the leftover partial row, if there is one; an empty input therefore gives an empty
        // list and no rows.
        if(items.size()>0){
            appendixList.add(items);
        }
        return appendixList;
    }


    public void changeBible() {
    }

    /**
     * adapter is only created in initWidget, hence the null check; redrawing reruns convert, which
     * rereads the dark-mode and style-colour preferences.
     */
    public void notifyData() {
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

}
