/*
 * Lists study groups from the group square request for a search keyword and mode, both given to
 * the constructor, with pull-to-refresh and paging. initWidget sets up the adapters, the divider
 * and the listeners, then triggers a refresh. Refresh and load-more both call getData, which reads
 * and updates the shared start/limit fields. There is no empty-state view, and tapping an item
 * does nothing.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_bible_study_group_tab)
public class BibleStudyGroupTabFragment extends BaseFragment {

    @ViewInject(value = R.id.data_list)
    LRecyclerView dataList;
    private BibleStudyGroupSquareAdapter bibleStudyGroupSquareAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * start is the next page offset. limit is the requested page size, replaced after each
     * response by the number of items received, and the load-more listener compares it against 30.
     */
    private int start = 0;
    private int limit = 30;
    /**
     * Stops a second divider from being added if initWidget runs again on this instance.
     */
    private boolean hasAdd = false;
    private int mode;
    private String keyWord;

    /**
     * Used by Android when it re-creates the fragment; initWidget reads keyWord and mode from the
     * kept arguments.
     */
    public BibleStudyGroupTabFragment() {
    }

    /**
     * keyWord and mode are stored once, kept in the arguments, and sent unchanged with every page
     * request.
     */
    public BibleStudyGroupTabFragment(String keyWord, int mode) {
        this.keyWord = keyWord;
        this.mode = mode;
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWord);
        bundle.putInt("mode", mode);
        setArguments(bundle);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        keyWord = getArguments().getString("keyWord");
        mode = getArguments().getInt("mode");
        bibleStudyGroupSquareAdapter = new BibleStudyGroupSquareAdapter(getContext());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bibleStudyGroupSquareAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(getContext()));
        dataList.setAdapter(lRecyclerViewAdapter);

        // The divider colour follows the dark-mode setting at the time the widget is set up.
        if (!hasAdd) {
            DividerDecoration divider = new DividerDecoration.Builder(getContext())
                    .setHeight(R.dimen.line_width)
                    .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                    .build();
            dataList.addItemDecoration(divider);
            hasAdd = true;
        }
        dataList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a page shorter than 30 means there is nothing more to load
                if (limit < 30) {
                    dataList.setNoMore(true);
                    return;
                }
                getData();
            }
        });
        dataList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting start to 0 makes the next response clear the list, and restoring limit
                // to 30 lets load-more work again after a short page or an error.
                start = 0;
                limit = 30;
                getData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
            }
        });
        // This refresh loads the first page through the refresh listener.
        dataList.refresh();
    }


    private void getData() {
        UserHttpHelper.getInstace(getContext())
                .getBibleStudyGroupSquare(keyWord, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), null, null, null, mode, start, limit,
                        new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, getContext()) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object result, BibleStudyGroupSquareResponse response) {
                                // The first page clears the adapter, while later pages are
                                // appended. An empty first page simply leaves the list blank.
                                if (start == 0)
                                    bibleStudyGroupSquareAdapter.clear();
                                if (response.getData() != null) {

                                    bibleStudyGroupSquareAdapter.addAll(response.getData());
                                    // For example, pages of 30 and then 7 items leave start at 37
                                    // and limit at 7, so the following load-more call marks the
                                    // list as finished.
                                    limit = response.getData().size();
                                    start += limit;
                                } else
                                    limit = 0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                dataList.refreshComplete(0);


                            }

                            @Override
                            public void onResultError(String message) {
                                super.onResultError(message);
                                // A failed request sets limit to 0 so that load-more stops.
                                // refreshComplete still closes the refresh or load indicator.
                                limit = 0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                dataList.refreshComplete(0);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                limit = 0;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                dataList.refreshComplete(0);
                            }
                        });
    }
}
