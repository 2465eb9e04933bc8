/*
 * Searches the signed-in user's collected items by keyword and lists the matches with
 * pull-to-refresh and paging. A search, a refresh or a load-more all go through search(), which
 * sends the current start and limit. Its callback adds the page to MyCollectAdapter, moves start
 * forward and sets limit to the page size, so the next load-more continues from there. Tapping a
 * row opens it in ExchangeWebActivity. Long-pressing asks for confirmation, then cancelCollect
 * removes the item on the server, in local preferences and in the list.
 */
package com.calmenia.biblevip.mine.collect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.mine.adapter.MyCollectAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyCollectDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_collect_search)
public class CollectSearchActivity extends BaseBibleActivity {
    /**
     * Intent extra key that start() writes and initWidget reads the search type from.
     */
    private static String searchTypeExtra = "extraSearchType";

    @ViewInject(R.id.view_search)
    MySearchEditText view_search;
    @ViewInject(R.id.collect_list)
    LRecyclerView collectList;
    @ViewInject(R.id.no_collect)
    LinearLayout noCollect;
    /**
     * start is the offset of the next page. limit is sent as the page size and is then overwritten
     * with the size of the last page received, or 0 after a failure. searchType stays -1 unless
     * the launching intent carried the extra.
     */
    private int start = 0,limit = 30,searchType = -1;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private MyCollectAdapter myCollectAdapter;
    /**
     * Launches this screen with the given type stored under searchTypeExtra, so initWidget can
     * read it back.
     */
    public static void start(final Context context, final int type) {
        final Intent intent = new Intent(context, CollectSearchActivity.class);
        intent.putExtra(searchTypeExtra, type);
        context.startActivity(intent);
    }
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        // Defaults to -1 when the extra is absent, which is the same value MyCollectActivity
        // passes for its full list.
        searchType = getIntent().getIntExtra(searchTypeExtra, -1);
        myCollectAdapter = new MyCollectAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(myCollectAdapter);
        collectList.setLayoutManager(new LinearLayoutManager(this));
        collectList.setAdapter(lRecyclerViewAdapter);
        collectList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting start to 0 makes the success callback clear the adapter before adding,
                // so a refresh replaces the list instead of appending to it.
                start = 0;
                limit = 30;
                search();
            }
        });
        collectList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // limit is 0 only after a failed request or an empty page, and paging stops then.
                // For example, a 12-item page leaves limit at 12, so one more request is sent at
                // offset 42. If that request returns nothing, limit becomes 0 and the next
                // load-more shows "no more".
                if (limit == 0)
                    collectList.setNoMore(true);
                else
                    search();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Type 0 rows open a thought page built by AppConstants.communityGetThoughtPath.
                // Every other type opens the Q&A details route, with the item id as troubleId.
                if (myCollectAdapter.getItemData(i).getType() == 0) {
                    MyCollectDto data = myCollectAdapter.getItemData(i);
                    String id;
                    if (data != null) {
                        id = Long.toString(data.getId());
                    } else {
                        id = "";
                    }

                    // The row position i is passed along as the last argument.
                    ExchangeWebActivity.start(CollectSearchActivity.this,
                            AppConstants.exchangeHost +
                                    AppConstants.communityGetThoughtPath(
                                            id
                                    ),
                            i);
                } else {
                    ExchangeWebActivity.start(CollectSearchActivity.this,
                            AppConstants.exchangeHost +
                                    "#/community/center/qas/details" +
                                    "?troubleId="+myCollectAdapter.getItemData(i).getId()+"&reback=1",
                            i);
                }
            }
        });
        lRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int i) {
                // Nothing is removed until the user confirms the dialog.
                DialogHelper.showEasyDialog(CollectSearchActivity.this, getString(R.string.are_you_sure_cancel_collect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelCollect(i);
                    }
                });
            }
        });
        view_search.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String key) {
                // Blank input is ignored. A real search restarts from offset 0 with a full page
                // size, which discards the results of the previous keyword.
                if (!TextUtils.isEmpty(key)) {
                    start = 0;
                    limit = 30;
                    collectList.setNoMore(false);
                    search();
                }
            }

            @Override
            public void onTextChanged() {
            }
        });

    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    /**
     * Chooses the call from the row type: collectIdea for type 0, collectQuest otherwise. Both
     * pass 0 as the flag, which is the cancel request. The row is only removed once the server
     * reports success.
     */
    private void cancelCollect(final int i) {
        if (myCollectAdapter.getItemData(i).getType() == 0) {
            UserHttpHelper.getInstace(this).collectIdea(PersonPre.getUserID(), PersonPre.getUserToken(),myCollectAdapter.getItemData(i).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object obj, CommonResponse data) {
                    // The id must be read before remove(i), because afterwards position i refers
                    // to a different row.
                    PersonalPre.updateIdeaCollectList(String.valueOf(myCollectAdapter.getItemData(i).getId()),true);
                    myCollectAdapter.remove(i);
                    if (start > 0)
                        start--;
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    // Shows the empty-state view once the last item has been removed.
                    if (myCollectAdapter.isEmpty())
                        noCollect.setVisibility(View.VISIBLE);
                    else
                        noCollect.setVisibility(View.GONE);
                }
            });
        } else
            UserHttpHelper.getInstace(this).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), myCollectAdapter.getItemData(i).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object obj, CommonResponse data) {
                    PersonalPre.updateTroubleCollectList(String.valueOf(myCollectAdapter.getItemData(i).getId()),true);
                    myCollectAdapter.remove(i);
                    if (start > 0)
                        start--;
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    if (myCollectAdapter.isEmpty())
                        noCollect.setVisibility(View.VISIBLE);
                    else
                        noCollect.setVisibility(View.GONE);
                }
            });
    }
    /**
     * Does nothing while the search box is empty, so refresh and load-more only fetch while a
     * keyword is present. The keyword is trimmed before it is sent.
     */
    private void search() {
        if(TextUtils.isEmpty(view_search.getEditText())) {
            collectList.refreshComplete(0);
            return;
        }
        UserHttpHelper.getInstace(this).getMeAllFavors(PersonPre.getUserID(), PersonPre.getUserToken(), searchType, start, limit, view_search.getEditText().trim(),new BaseHttpCallBack<MyCollectResponse>(MyCollectResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object obj, MyCollectResponse data) {
                        // start is 0 only for a new search or a refresh, so only those replace the
                        // current rows.
                        if (start == 0)
                            myCollectAdapter.clear();
                        myCollectAdapter.addAll(data.getData());
                        // the size of the last page drives the next offset and the load-more check
                        limit = data.getData().size();
                        start += limit;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        // Ends the refresh or load-more indicator that triggered this request.
                        collectList.refreshComplete(0);
                        if (myCollectAdapter.isEmpty())
                            noCollect.setVisibility(View.VISIBLE);
                        else
                            noCollect.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResultFail(Object obj, MyCollectResponse data) {
                        super.onResultFail(obj, data);
                        // Setting limit to 0 makes the next load-more stop instead of retrying.
                        // start is left unchanged, and the rows already loaded are kept.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);
                        if (myCollectAdapter.isEmpty())
                            noCollect.setVisibility(View.VISIBLE);
                        else
                            noCollect.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Same handling as a server-reported failure: paging stops and the empty
                        // view follows whatever is still in the adapter.
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);
                        if (myCollectAdapter.isEmpty())
                            noCollect.setVisibility(View.VISIBLE);
                        else
                            noCollect.setVisibility(View.GONE);
                    }
                });
    }
}
