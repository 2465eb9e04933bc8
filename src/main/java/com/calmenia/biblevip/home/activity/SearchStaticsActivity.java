/*
 * Shows a per-book breakdown for one search, loaded from BibleReadDao, and returns the tapped
 * row's getBid() to the caller. start() passes the search text, bible and mode as extras and opens
 * the screen with request code 1065. initWidget reads them back, runs the query once and fills a
 * ListView adapter. Tapping a row sets RESULT_OK with that id under BIBLE_VIPBOOK_RESULT and
 * closes the screen.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.SearchStaticDto;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_statics)
public class SearchStaticsActivity extends BaseBibleActivity {
    @ViewInject(R.id.statics_list)
    ListView staticsList;

    private StaticsAdapter staticsAdapter;
    private BibleReadDao bibleReadDao;
    private Gson gson;
    private String searchText;
    private String searchBible;

    /**
     * These extra keys are shared by start() and initWidget, so both sides must use the same
     * strings.
     */
    private static String searchExtra = "extraSearch";
    private static String bibleExtra = "extraBible";
    private static String modeExtra = "extraMode";
    /**
     * Stays -1 when the caller sent no mode extra, because getIntExtra falls back to that default.
     */
    private int searchInMode = -1;

    public static void start(Activity activity, String search, String bible, int mode) {
        Intent intent = new Intent(activity, SearchStaticsActivity.class);
        intent.putExtra(searchExtra, search);
        intent.putExtra(bibleExtra, bible);
        intent.putExtra(modeExtra, mode);
        activity.startActivityForResult(intent, 1065);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        searchText = getIntent().getStringExtra(searchExtra);
        searchBible = getIntent().getStringExtra(bibleExtra);
        searchInMode = getIntent().getIntExtra(modeExtra, -1);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // The query runs synchronously, before the adapter exists, and its result is handed to the
        // adapter at the end of initWidget.
        List<SearchStaticDto> dtoList = bibleReadDao.getSearchStaticList(searchBible, searchText, searchInMode);

        // The divider colour follows dark mode, and its height converts 0.6 dp to pixels for the
        // device density.
        staticsList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        staticsList.setDividerHeight(DensityUtil.dip2px(0.6f));
        staticsAdapter = new StaticsAdapter();
        staticsList.setAdapter(staticsAdapter);
        staticsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Only the row's getBid() is returned; the caller gets it through its activity
                // result together with RESULT_OK.
                intent.putExtra("BIBLE_VIPBOOK_RESULT", staticsAdapter.getValue(position).getBid());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        staticsAdapter.setList(dtoList);
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * Adapter over SearchStaticDto rows, using the mContext and mDataList fields inherited from
     * BaseListAdapter.
     */
    private class StaticsAdapter extends BaseListAdapter<SearchStaticDto> {

        private LayoutInflater inflater;

        StaticsAdapter() {
            // mContext must be set before the inflater is created from it.
            mContext = SearchStaticsActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder viewHolder;
            // Each row is inflated once and its ViewHolder is stored as the view tag, so recycled
            // views skip both inflation and view lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_collection, container, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bookName.setText(mDataList.get(position).getBn());
            // getCound() is numeric, so it is turned into a string; passing an int to setText
            // would be read as a resource id.
            viewHolder.bookNum.setText(String.valueOf(mDataList.get(position).getCound()));
            // Colours are applied on every bind from the current dark-mode setting.
            viewHolder.bookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.bookNum.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return convertView;
        }

        private class ViewHolder {

            @ViewInject(R.id.collection_book)
            TextView bookName;
            @ViewInject(R.id.collection_num)
            TextView bookNum;

            ViewHolder(View view) {
                // xUtils fills the @ViewInject fields from the inflated row view.
                x.view().inject(this, view);
            }
        }
    }
}
