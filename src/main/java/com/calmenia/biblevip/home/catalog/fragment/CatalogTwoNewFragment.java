/*
 * Lists the books returned by getCatalogDataList with the flag false, four to a row, through
 * CatalogTwoBookAdapter. A tapped cell becomes a book number by computing row times four plus 40
 * to 43. When chapters are visible (PersonPre.getChapterVisible), the book is only marked as
 * selected on the activity and the list is redrawn; otherwise the activity navigates at once to
 * that book at startChapter. changeBible needs the adapter to exist, which is why initWidget
 * creates the adapter before calling it.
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

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_two_catalog)
public class CatalogTwoNewFragment extends BaseFragment {

    private HomeCatalogClassicActivity activity;
    private CatalogTwoBookAdapter catalogTwoBookAdapter;
    @ViewInject(value = R.id.catalog_list)
    RecyclerView catalogList;
    /**
     * Recomputed in changeBible as 1 minus the first book's getHasSum, so a value of 1 gives 0 and
     * a value of 0 gives 1.
     */
    private int startChapter=1;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        activity = (HomeCatalogClassicActivity) getActivity();
        catalogList.setLayoutManager(new LinearLayoutManager(getContext()));
        catalogTwoBookAdapter=new CatalogTwoBookAdapter(catalogList);
        catalogList.setAdapter(catalogTwoBookAdapter);
        // This call must come after the adapter is created, because changeBible hands the data to
        // it.
        changeBible();
        catalogTwoBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View view, int position) {
                // Called with false on every child click, before the view id is checked.
                activity.notifyBookChoose(false);
                int id=view.getId();
                if (id==R.id.first_choose){
                    if(PersonPre.getChapterVisible()) {
                        // Row 0's first cell gives 40, and row 2's third cell gives 2*4+42 = 50.
                        activity.setSelectBook(position * 4 + 40);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 40,startChapter,-1);
                    }
                }else if(id==R.id.second_choose){
                    if(PersonPre.getChapterVisible()) {
                        activity.setSelectBook(position * 4 + 41);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 41,startChapter,-1);
                    }
                }else if(id==R.id.third_choose){
                    if(PersonPre.getChapterVisible()) {
                        activity.setSelectBook(position * 4 + 42);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 42,startChapter,-1);
                    }
                }else if(id==R.id.four_choose){
                    if(PersonPre.getChapterVisible()) {
                        activity.setSelectBook(position * 4 + 43);
                        catalogTwoBookAdapter.notifyDataSetChanged();
                    }else{
                        activity.setGoalResult(position * 4 + 43,startChapter,-1);
                    }
                }
            }
        });
    }


    /**
     * If the list comes back empty, startChapter keeps its previous value; any exception from the
     * DAO call is not caught here.
     */
    public void changeBible() {
        List<CatalogBookDto> bookDtos = activity.getBibleReadDao().getCatalogDataList(activity.getBibleId(),false);
        if(!bookDtos.isEmpty()){
            startChapter=1- bookDtos.get(0).getHasSum();
        }
        catalogTwoBookAdapter.setData(bookDtos);
    }

    public void notifyData() {
        // The adapter is null until initWidget has run.
        if(catalogTwoBookAdapter==null) return;
        catalogTwoBookAdapter.notifyDataSetChanged();
    }

}
