/*
 * Fills a grid with the books returned by getCatalogBooks for the host activity's current Bible id
 * with false as the flag. A tap hands the book's id to SearchCatalogActivity.addSelect and redraws
 * the grid so the adapter can reflect the new selection.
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
public class SearchNewFragment extends BaseFragment {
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
                // The grid position maps directly to the adapter item, whose BookDto id is what
                // the activity records.
                activity.addSelect(searchCatalogAdapter.getValue(position).getId());
                searchCatalogAdapter.notifyDataSetChanged();
            }
        });
        // Data is loaded only after the adapter is attached, so setList fills the grid shown on
        // screen.
        initData();
    }

    private void initData(){
        searchCatalogAdapter.setList( activity.getBibleReadDao().getCatalogBooks( activity.getBibleId(),false));
    }
}
