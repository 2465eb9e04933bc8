/*
 * Lists the user's past feedback one page at a time and opens a tapped item in
 * FeedbackTalkActivity. initData fetches a page at the offset in start, and its callbacks append
 * the page, advance the offset and switch the empty label. Pull-to-refresh, returning from a
 * thread, and first launch all reset the paging and call initData, so offset 0 always means
 * "replace the list". Load-more only calls initData while the last page was full.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.ArrowRefreshHeader;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FeedbackDataDto;
import com.calmenia.httplib.resp.FeedbackResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_my_feedback)
public class MyFeedbackActivity extends BaseBibleActivity {
    @ViewInject(R.id.my_feed_list)
    LRecyclerView myFeedList;
    @ViewInject(R.id.no_feed_show)
    TextView noFeedShow;

    private MyFeedbackAdapter myFeedbackAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Offset of the next page; it grows by the number of items actually received.
     */
    private int start = 0;
    /**
     * Starts as the requested page size, but each response overwrites it with that page's real
     * size. With pages of 20, 20 and 7 items, start goes 0, 20, 40, 47 and limit ends at 7, which
     * stops load-more.
     */
    private int limit = 20;

    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, MyFeedbackActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Stays hidden until the first response that carries data.
        myFeedList.setVisibility(View.GONE);
        myFeedList.setRefreshHeader(new ArrowRefreshHeader(this));
        myFeedbackAdapter = new MyFeedbackAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(myFeedbackAdapter);
        myFeedList.setLayoutManager(new LinearLayoutManager(this));
        myFeedList.setAdapter(lRecyclerViewAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        myFeedList.addItemDecoration(divider);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Started for result, so closing the thread triggers onActivityResult and a
                // reload.
                FeedbackTalkActivity.start(MyFeedbackActivity.this, myFeedbackAdapter.getItemData(position));
            }
        });
        myFeedList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both values makes the next response clear the adapter rather than
                // append to it.
                start = 0;
                limit = 20;
                initData();
            }
        });
        myFeedList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a page shorter than the requested size means there is nothing more to load
                if (limit < 20) {
                    myFeedList.setNoMore(true);
                } else {
                    initData();
                }
            }
        });
        initData();
    }

    private void initData() {
        // Same identity rule as the thread screen (user ID, else device UUID), plus the stored
        // token.
        UserHttpHelper.getInstace(this).findFeedBack(!TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(), PersonPre.getUserToken(), start, limit, new BaseHttpCallBack<FeedbackResponse>(FeedbackResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object requestDto, FeedbackResponse response) {
                if (response.getData() != null) {
                    // At offset 0 the list is cleared first, so a refresh replaces the old items
                    // instead of duplicating them.
                    if (start == 0) {
                        myFeedbackAdapter.clear();
                    }
                    limit = response.getData().size();
                    start = start + limit;
                    myFeedbackAdapter.addAll(response.getData());
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    myFeedList.refreshComplete(0);
                    myFeedList.setVisibility(View.VISIBLE);
                } else {
                    myFeedList.refreshComplete(0);
                }
                // This runs even when the data is null, so a response without data still shows the
                // empty label if nothing was loaded before.
                if (myFeedbackAdapter.isEmpty()) {
                    noFeedShow.setVisibility(View.VISIBLE);
                } else {
                    noFeedShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the current items are kept and the refresh indicator is stopped; only
                // the empty label is re-evaluated.
                super.onError(ex, isOnCallback);
                lRecyclerViewAdapter.notifyDataSetChanged();
                myFeedList.refreshComplete(0);
                if (myFeedbackAdapter.isEmpty()) {
                    noFeedShow.setVisibility(View.VISIBLE);
                } else {
                    noFeedShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object requestDto, FeedbackResponse response) {
                // This handles a rejected response the same way as the error path.
                super.onResultFail(requestDto, response);
                lRecyclerViewAdapter.notifyDataSetChanged();
                myFeedList.refreshComplete(0);
                if (myFeedbackAdapter.isEmpty()) {
                    noFeedShow.setVisibility(View.VISIBLE);
                } else {
                    noFeedShow.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event(value = {R.id.activity_back}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page whatever the request code or result, so replies made in the
        // thread show up in the status line.
        start = 0;
        limit = 20;
        initData();
    }
}
