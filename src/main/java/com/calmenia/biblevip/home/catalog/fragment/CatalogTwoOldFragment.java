/*
 * Lists the books returned by getCatalogDataList with the flag true, four to a row, and numbers
 * them from 1 as row times four plus 1 to 4. A tap either marks the book as selected on the host
 * activity or navigates straight to it at startChapter, depending on PersonPre.getChapterVisible.
 * The selected book lives on the activity: clearSelect resets it to -1, and a layout listener
 * reads it to scroll the list. changeBible swallows DAO errors and falls back to an empty list.
 */
package com.calmenia.biblevip.home.catalog.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.catalog.CatalogTwoBookAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.CatalogBookDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_two_catalog)
public class CatalogTwoOldFragment extends BaseFragment {

    private HomeCatalogClassicActivity activity;
    private CatalogTwoBookAdapter catalogTwoBookAdapter;
    @ViewInject(value = R.id.catalog_list)
    RecyclerView catalogList;
    /**
     * Set in changeBible to 1 minus the first book's getHasSum; the value is kept when the list is
     * empty.
     */
    private int startChapter=1;
    private boolean scrolledToSelect;
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        scrolledToSelect=false;
        activity = (HomeCatalogClassicActivity) getActivity();
        catalogList.setLayoutManager(new LinearLayoutManager(getContext()));
        catalogTwoBookAdapter=new CatalogTwoBookAdapter(catalogList);
        catalogList.setAdapter(catalogTwoBookAdapter);
        changeBible();
        // Runs on every layout change, but because scrollBy is relative, only the first pass moves
        // the list down 400 pixels, when the selected book is above 32.
        catalogList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(activity.getSelectBook()>32 && !scrolledToSelect){
                    catalogList.scrollBy(0,400);
                }
                scrolledToSelect=true;
            }
        });
        catalogTwoBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View view, int position) {
                // Passes true here, where CatalogTwoNewFragment passes false.
                activity.notifyBookChoose(true);
                int id=view.getId();
                if (id==R.id.first_choose){
                    if(PersonPre.getChapterVisible()) {
                        // Row 0's first cell gives book 1, and row 3's fourth cell gives 3*4+4 =
                        // 16.
                        activity.setSelectBook(position * 4 + 1);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 1,startChapter,-1);
                    }
                }else if(id==R.id.second_choose){
                    if(PersonPre.getChapterVisible()) {
                        activity.setSelectBook(position * 4 + 2);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 2,startChapter,-1);
                    }
                }else if(id==R.id.third_choose){
                    if(PersonPre.getChapterVisible()) {
                        activity.setSelectBook(position * 4 + 3);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 3,startChapter,-1);
                    }
                }else if(id==R.id.four_choose){
                    if(PersonPre.getChapterVisible()) {
                        activity.setSelectBook(position * 4 + 4);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 4,startChapter,-1);
                    }
                }

            }
        });
    }

    /**
     * -1 means that no book is selected, so the list is only redrawn when there was a selection to
     * clear.
     */
    public void clearSelect() {
        if(activity.getSelectBook()!=-1) {
            activity.setSelectBook(-1);
            catalogTwoBookAdapter.notifyDataSetChanged();
        }
    }

    public void changeBible() {
        // Starts as an empty list so that a failing DAO call leaves the adapter with no rows
        // instead of null data.
        List<CatalogBookDto>  bookDtos=new ArrayList<>();
        try {
            bookDtos = activity.getBibleReadDao().getCatalogDataList(activity.getBibleId(), true);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!bookDtos.isEmpty()){
            startChapter=1- bookDtos.get(0).getHasSum();
        }
        catalogTwoBookAdapter.setData(bookDtos);
    }

    public void notifyData() {
        if(catalogTwoBookAdapter==null) return;
        catalogTwoBookAdapter.notifyDataSetChanged();
    }

}
