/*
 * Shows a paged, pull-to-refresh list of daily-word history for one type taken from the fragment
 * arguments. For type 0, the first page is cached as JSON in PersonPre and shown immediately on
 * start. initData then quietly reloads page zero and rewrites the cache. getData serves both
 * refresh and load-more, sharing the start offset and limit fields to track paging. Item clicks
 * and scrollToTop only act while the fragment is resumed.
 */
package com.calmenia.biblevip.function;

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
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.DailyWordTypeDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_history_word)
public class HistoryWordFragment extends BaseFragment {

    @ViewInject(R.id.history_list)
    LRecyclerView historyList;
    @ViewInject(R.id.no_signal_show)
    LinearLayout noSignal;
    private Gson gson;
    private HistoryWordAdapter historyWordAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private DailyWordTypeDto dailyWordTypeDto;
    /**
     * Offset of the next page to request; it grows by each page size received.
     */
    private int start = 0;
    /**
     * True only between onResume and onPause, so clicks and scrolling are ignored while the
     * fragment is not in front.
     */
    private boolean isShowF = false;
    /**
     * Requested page size; after each response it holds the size actually returned, so a value
     * below 30 means the last page was reached.
     */
    private int limit = 30;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        gson = new Gson();
        // The argument must be present, because dailyWordTypeDto is dereferenced below and in
        // every request.
        dailyWordTypeDto = (DailyWordTypeDto) getArguments().getSerializable("BIBLE_VIPdaily_word_data");
        historyWordAdapter = new HistoryWordAdapter(getContext());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(historyWordAdapter);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isShowF)
                    HomeShareActivity.start(getContext(), true, historyWordAdapter.getItemData(position), "2");
            }
        });
        historyList.addItemDecoration(divider);
        historyList.setAdapter(lRecyclerViewAdapter);
        historyList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both values makes getData fetch page zero again and clear the list
                // when it succeeds.
                start = 0;
                limit = 30;

                getData();
            }
        });
        historyList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, pages of 30 and then 12 leave limit at 12 and start at 42, so this
                // load marks the list as having no more.
                if (limit < 30) {
                    historyList.setNoMore(true);
                }
                getData();
            }
        });
        // Only type 0 uses the PersonPre cache.
        if (dailyWordTypeDto.getTypeId() == 0L) {
            if (!TextUtils.isEmpty(PersonPre.getDailyHistory())) {
                try {
                    // The cached JSON holds the array saved by getData or initData; a parse
                    // failure is swallowed and leaves the list empty, but initData still runs.
                    List<DailyVerseDto> list = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getDailyHistory(), DailyVerseDto[].class)));
                    historyWordAdapter.setDataList(list);
                    // Load-more continues after the cached items instead of requesting them again.
                    start = list.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Refreshes page zero without touching start or limit.
                initData();
            } else {
                getData();
            }
        } else {
            getData();
        }
    }

    public void scrollToTop() {
        if (isShowF)
            historyList.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowF = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowF = false;
    }

    private void getData() {
        // The request asks for limit items beginning at offset start, with an empty search string.
        UserHttpHelper.getInstace(getContext()).getDailyWordHistory(dailyWordTypeDto.getTypeId(), "", start, limit, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, getContext()) {

            @Override
            public void onResultSuccess(Object obj, DailyWordHistoryResponse managerResp) {
                if (managerResp.getData() != null) {
                    // Only a fresh first page of type 0 replaces the cache, so later pages never
                    // overwrite it.
                    if (start == 0 && dailyWordTypeDto.getTypeId() == 0L) {
                        PersonPre.saveDailyHistory(gson.toJson(managerResp.getData()));
                    }
                    // A zero offset means a refresh, so old rows are dropped before the new page
                    // is added.
                    if (start == 0)
                        historyWordAdapter.clear();
                    // Example: start 30 with 30 items returned gives limit 30 and start 60.
                    limit = managerResp.getData().size();
                    start += limit;
                    historyWordAdapter.addAll(managerResp.getData());
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    noSignal.setVisibility(View.GONE);
                }
                historyList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object obj, DailyWordHistoryResponse managerResp) {
                super.onResultFail(obj, managerResp);
                // A zero limit makes the next load-more mark the list as ending.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                historyList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                historyList.refreshComplete(0);
                // The no-signal view appears only when nothing at all is shown, including cached
                // rows.
                if (historyWordAdapter.isEmpty()) {
                    noSignal.setVisibility(View.VISIBLE);
                } else {
                    noSignal.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        UserHttpHelper.getInstace(getContext()).getDailyWordHistory(dailyWordTypeDto.getTypeId(), "", 0, limit, new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, getContext()) {

            @Override
            public void onStarted() {
                // Hides the progress indicator, because cached rows are already on screen during
                // this background reload.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, DailyWordHistoryResponse managerResp) {
                if (managerResp.getData() != null) {
                    // Replaces the list with page zero but leaves start as the cached count.
                    historyWordAdapter.setDataList(managerResp.getData());
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    PersonPre.saveDailyHistory(gson.toJson(managerResp.getData()));
                }
            }

        });
    }

}
