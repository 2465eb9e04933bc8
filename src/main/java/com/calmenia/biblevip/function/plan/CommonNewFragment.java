/*
 * Shows a Bible catalog for the current reading Bible in a CommonCatalogAdapter and passes taps to
 * the hosting CommonCatalogActivity. It differs from CommonOldFragment only in passing false to
 * getCatalogDataList. When the host asks for a verse, a chapter tap opens CommonChoiceActivity;
 * otherwise the book and chapter go straight back through setResult.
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
import com.calmenia.httplib.dto.BibleNoteDto;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_catalog_testament)
public class CommonNewFragment extends BaseFragment {
    @ViewInject(value = R.id.bible_catalog)
    LRecyclerView bibleCatalog;
    private CommonCatalogActivity activity;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private CommonCatalogAdapter noteCatalogAdapter;
    private BibleNoteDto bibleNoteDto;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The host must be a CommonCatalogActivity; any other activity makes this cast throw.
        activity = (CommonCatalogActivity) getActivity();
        noteCatalogAdapter = new CommonCatalogAdapter(getActivity(), false);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(noteCatalogAdapter);
        bibleCatalog.setLayoutManager(new LinearLayoutManager(getContext()));
        bibleCatalog.setAdapter(lRecyclerViewAdapter);
        // The list is loaded once from the DAO, so pull-to-refresh and load-more are turned off.
        bibleCatalog.setPullRefreshEnabled(false);
        bibleCatalog.setLoadMoreEnabled(false);

        noteCatalogAdapter.setDataList(activity.getBibleReadDao().getCatalogDataList(PersonPre.getReadingBibleId(), false));
        noteCatalogAdapter.setCatalogClickListener(new CatalogClickListener() {
            @Override
            public void onCatalogClick(int selectBook, int selectChapterId, List<Integer> ids) {
                // The book name for the verse picker is looked up from the book id and the current
                // reading Bible id.
                if(activity.isNeedVerse()) {
                    CommonChoiceActivity.start(getActivity(), true, selectBook, selectChapterId, activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(selectBook)),"");
                }else {
                    activity.setResult(selectBook,selectChapterId);
                }
            }

            @Override
            public void onBookClick(int position) {
                // Passes the adapter's list index, not a book id, or -1 after a deselecting tap,
                // with -1 as the chapter.
                activity.setResult(position,-1);
            }
        });
    }
}
