/*
 * Fills a grid with the books returned by getCatalogBooks for the host activity's Bible id with
 * true as the flag. A tap passes the tapped book's id to SearchCatalogActivity.addSelect and
 * redraws the grid so the adapter can show the change.
 */
package com.calmenia.biblevip.home.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.SearchCatalogActivity;
import com.calmenia.biblevip.home.adapter.SearchCatalogAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_search_catalog)
public class SearchOldFragment extends BaseFragment {
    @ViewInject(value = R.id.search_catalog)
    GridView searchCatalog;

    private SearchCatalogActivity activity;
    private SearchCatalogAdapter searchCatalogAdapter;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // The host must be a SearchCatalogActivity, or this cast throws.
        activity = (SearchCatalogActivity) getActivity();
        searchCatalogAdapter = new SearchCatalogAdapter(getContext());
        searchCatalog.setAdapter(searchCatalogAdapter);

        searchCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the adapter directly, and the BookDto id is what the
                // activity stores.
                activity.addSelect(searchCatalogAdapter.getValue(position).getId());
                searchCatalogAdapter.notifyDataSetChanged();
            }
        });
        initData();
    }

    private void initData(){
        // The only difference from the sibling grid is the true flag passed to getCatalogBooks.
        searchCatalogAdapter.setList(  activity.getBibleReadDao().getCatalogBooks( activity.getBibleId(),true));
    }
}
