/*
 * Searches daily-word history across all types by keyword and lists the matches. A search fetches
 * from offset zero and replaces the list; refresh and load-more call loadMore with the current
 * keyword and offsets. A search or refresh overwrites the adapter's data and load-more appends to it;
 * limit becomes the page's size and start the list's size. A size below 30 stops further loading.
 * Each search is logged as an analytics event
 * carrying the search term.
 */
package com.calmenia.biblevip.function;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_history_word_search)
public class HistoryWordSearchActivity extends BaseBibleActivity {
    @ViewInject(R.id.view_search)
    MySearchEditText view_search;
    @ViewInject(R.id.search_list)
    LRecyclerView searchList;
    @ViewInject(R.id.layout_error)
    LinearLayout layout_error;
    private HistoryWordAdapter historyWordAdapter;
    private String searchWord;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Offset passed to the next loadMore request; it is set to the number of items shown.
     */
    private int start = 0;
    /**
     * Page size sent with the next request; it also acts as the end marker when below 30.
     */
    private int limit = 30;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        historyWordAdapter = new HistoryWordAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(historyWordAdapter);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        searchList.addItemDecoration(divider);
        searchList.setAdapter(lRecyclerViewAdapter);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the share screen for the tapped entry, with the same flag and mode
                // argument the history fragment uses.
                HomeShareActivity.start(HistoryWordSearchActivity.this, true, historyWordAdapter.getItemData(position), "2");

            }
        });
        view_search.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String search) {
                // An empty query only shows a tip and keeps the current results.
                if (TextUtils.isEmpty(search)) {
                    showTipsId(R.string.search_text_empty);
                    return;
                }
                // A new search starts over from the first page of 30.
                start = 0;
                limit = 30;
                searchWord = search;
                searchHistory();
            }

            @Override
            public void onTextChanged() {

            }
        });
        searchList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a search returning 18 items sets limit to 18, so the next load-more
                // marks the end instead of requesting more.
                if (limit < 30) {
                    searchList.setNoMore(true);
                } else {
                    loadMore();
                }
            }
        });
        searchList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh re-runs loadMore from offset zero with the last searched keyword.
                start = 0;
                limit = 30;
                loadMore();
            }
        });
    }

    private void searchHistory() {
        // Records the search term as the data parameter of the page_discover_daily_search event.
        FirebaseUtils mfirebaseUtils = new FirebaseUtils(mContext);
        mfirebaseUtils.getBundle().putString("data", searchWord);
        mfirebaseUtils.doLogEvent("page_discover_daily_search");
        // Type 0 with a keyword requests matches from offset zero.
        UserHttpHelper.getInstace(this).getDailyWordHistory(0L, searchWord, 0, limit, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, HistoryWordSearchActivity.this) {

            @Override
            public void onResultSuccess(Object obj, DailyWordHistoryResponse managerResp) {
                // An empty result shows the error layout and leaves the previous list in place.
                if (managerResp.getData().isEmpty()) {
                    layout_error.setVisibility(View.VISIBLE);
                } else {
                    layout_error.setVisibility(View.GONE);
                    historyWordAdapter.setDataList(managerResp.getData());
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    // Example: 30 items give limit 30 and start 30, so load-more stays enabled.
                    limit = historyWordAdapter.getDataList().size();
                    start = limit;
                }
            }

        });
    }

    private void loadMore() {
        // Requests limit items beginning at start for the same keyword.
        UserHttpHelper.getInstace(this).getDailyWordHistory(0L, searchWord, start, limit, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, HistoryWordSearchActivity.this) {

            @Override
            public void onResultSuccess(Object obj, DailyWordHistoryResponse managerResp) {
                // From offset zero the response replaces the list; otherwise it is appended to it.
                List<DailyVerseDto> list = new ArrayList<>();
                if (start > 0) {
                    list.addAll(historyWordAdapter.getDataList());
                }
                list.addAll(managerResp.getData());
                historyWordAdapter.setDataList(list);
                lRecyclerViewAdapter.notifyDataSetChanged();
                searchList.refreshComplete(0);
                // Limit follows the size of the page just received, so a short page ends
                // further loading; start follows the number of items shown.
                limit = managerResp.getData().size();
                start = historyWordAdapter.getDataList().size();
            }

        });
    }

    /**
     * xUtils binds this private method to the back button's click; the button closes the screen.
     */
    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }
}
