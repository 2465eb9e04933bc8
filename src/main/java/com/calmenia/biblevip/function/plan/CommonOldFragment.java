/*
 * Same catalog screen as CommonNewFragment, but it loads the list with true passed to
 * getCatalogDataList. Taps go to the hosting CommonCatalogActivity, which either opens
 * CommonChoiceActivity to pick a verse or receives the book and chapter through setResult.
 */
package com.calmenia.biblevip.function.plan;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.inter.CatalogClickListener;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_catalog_testament)
public class CommonOldFragment extends BaseFragment {
    @ViewInject(value = R.id.bible_catalog)
    LRecyclerView bibleCatalog;
    private CommonCatalogActivity activity;

    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private CommonCatalogAdapter noteCatalogAdapter;


    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The host must be a CommonCatalogActivity, or this cast throws.
        activity = (CommonCatalogActivity) getActivity();

        // Passing false for needSum makes the adapter drop the first chapter entry of any book
        // whose getHasSum() is 1.
        noteCatalogAdapter = new CommonCatalogAdapter(getActivity(), false);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(noteCatalogAdapter);
        bibleCatalog.setLayoutManager(new LinearLayoutManager(getContext()));
        bibleCatalog.setAdapter(lRecyclerViewAdapter);
        bibleCatalog.setPullRefreshEnabled(false);
        bibleCatalog.setLoadMoreEnabled(false);
        noteCatalogAdapter.setDataList(activity.getBibleReadDao().getCatalogDataList(PersonPre.getReadingBibleId(), true));
        noteCatalogAdapter.setCatalogClickListener(new CatalogClickListener() {
            @Override
            public void onCatalogClick(int selectBook, int selectChapterId, List<Integer> ids) {
                if(activity.isNeedVerse()) {
                    // When a verse is needed, the chosen book and chapter are handed to
                    // CommonChoiceActivity instead of being returned at once.
                    CommonChoiceActivity.start(getActivity(), true, selectBook, selectChapterId, activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(selectBook)),"");
                }else {
                    activity.setResult(selectBook,selectChapterId);
                }
            }

            @Override
            public void onBookClick(int position) {
                // Receives the book's list index rather than its id, or -1 after a deselecting
                // tap.
                activity.setResult(position,-1);
            }
        });
    }

}
