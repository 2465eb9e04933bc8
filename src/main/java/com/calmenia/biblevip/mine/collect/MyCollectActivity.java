/*
 * Shows the signed-in user's collected thoughts and Q&A items as one paged list. A header offers
 * links to per-type lists in SingleCollectActivity, and a search button opens
 * CollectSearchActivity. initData() fetches a page with the current start and limit and appends
 * it. Refresh resets the paging, and load-more continues while the last page was full. Tapping a
 * row opens it in ExchangeWebActivity. A confirmed long press cancels the collection on the
 * server, updates local preferences and removes the row.
 */
package com.calmenia.biblevip.mine.collect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyCollectDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_my_collect_page)
public class MyCollectActivity extends BaseBibleActivity {
    @ViewInject(R.id.collect_list)
    LRecyclerView collectList;
    @ViewInject(R.id.no_collect)
    LinearLayout noCollect;
    /**
     * start is the offset of the next request. limit is sent as the page size and then replaced
     * with the size of the page received, or set to 0 on failure. The load-more check depends on
     * that.
     */
    private int start = 0,limit = 30;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private MyCollectAdapter myCollectAdapter;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        myCollectAdapter = new MyCollectAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(myCollectAdapter);
        collectList.setLayoutManager(new LinearLayoutManager(this));
        collectList.setAdapter(lRecyclerViewAdapter);
        // The header holds two entries that open SingleCollectActivity with type 0 (thoughts) or
        // type 1 (Q&A) and log a Firebase event for each. It is added to the wrapping adapter, not
        // to MyCollectAdapter, so it is not one of the collected items.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_my_collect, null);
        headerView.findViewById(R.id.idea_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleCollectActivity.start(MyCollectActivity.this, 0);
                new FirebaseUtils(MyCollectActivity.this).doLogEvent("page_me_notes_favorite_through");
            }
        });
        headerView.findViewById(R.id.q_and_a).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleCollectActivity.start(MyCollectActivity.this, 1);
                new FirebaseUtils(MyCollectActivity.this).doLogEvent("page_me_notes_favorite_qa");
            }
        });
        lRecyclerViewAdapter.addHeaderView(headerView);
        collectList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to offset 0 with the full page size makes the next success callback
                // clear the old rows first.
                start = 0;
                limit = 30;
                initData();
            }
        });
        collectList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than 30 means the server has no more items. For example, after
                // pages of 30 and 18, limit is 18 and load-more shows "no more". A failure sets
                // limit to 0, which also stops paging.
                if (limit < 30)
                    collectList.setNoMore(true);
                else
                    initData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Log.e("com.biblevip.tag", "wu5");
                // Skips the tap when Tools.isButtonDubleClick1000() reports true, so a quick
                // repeat does not open a second web page.
                if(Tools.isButtonDubleClick1000())return;
                // Type 0 rows open the thought page from AppConstants.communityGetThoughtPath. Any
                // other type opens the Q&A details route, with troubleId set to the item id.
                if (myCollectAdapter.getItemData(i).getType() == 0) {
                    MyCollectDto data = myCollectAdapter.getItemData(i);
                    String id;
                    if (data != null) {
                        id = Long.toString(data.getId());
                    } else {
                        id = "";
                    }

                    ExchangeWebActivity.start(MyCollectActivity.this,
                            AppConstants.exchangeHost +
                                    AppConstants.communityGetThoughtPath(
                                            id
                                    ),
                            i);
                } else {
                    ExchangeWebActivity.start(MyCollectActivity.this,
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
                Log.e("com.biblevip.tag", "wu5 long press");
                DialogHelper.showEasyDialog(MyCollectActivity.this, getString(R.string.are_you_sure_cancel_collect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelCollect(i);
                    }
                });
            }
        });
        // Runs after every listener is attached, so the first page arrives with click and paging
        // handling already in place.
        initData();
    }

    @Event(value = {R.id.activity_back, R.id.search_collect})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.search_collect) {
            startActivityClass(CollectSearchActivity.class);
        }
    }

    /**
     * Sends collectIdea for type 0 and collectQuest otherwise, with 0 as the cancel flag. The
     * local preference list and the adapter change only after the server reports success.
     */
    private void cancelCollect(final int i) {
        if (myCollectAdapter.getItemData(i).getType() == 0) {
            UserHttpHelper.getInstace(this).collectIdea(PersonPre.getUserID(), PersonPre.getUserToken(),myCollectAdapter.getItemData(i).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    // Set before super.onStarted() so the flag is already in place when the base
                    // callback runs its start handling.
                    setShowProgress(false);
                    super.onStarted();
                }
                @Override
                public void onResultSuccess(Object obj, CommonResponse data) {
                    // Reads the id while position i still points at the cancelled row. After
                    // remove(i), that position holds the next item.
                    PersonalPre.updateIdeaCollectList(String.valueOf(myCollectAdapter.getItemData(i).getId()),true);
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
        } else
            UserHttpHelper.getInstace(this).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), myCollectAdapter.getItemData(i).getId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }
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
     * Requests type -1 with no keyword, which is the unfiltered list, using the shared start and
     * limit fields.
     */
    private void initData() {
        UserHttpHelper.getInstace(this).getMeAllFavors(PersonPre.getUserID(), PersonPre.getUserToken(),-1, start, limit, null,new BaseHttpCallBack<MyCollectResponse>(MyCollectResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }
                    @Override
                    public void onResultSuccess(Object obj, MyCollectResponse data) {
                        // Only the first page, or a refresh, clears existing rows. Later pages
                        // append.
                        if (start == 0)
                            myCollectAdapter.clear();
                        myCollectAdapter.addAll(data.getData());
                        // the size of the last page drives the next offset and the load-more check
                        limit = data.getData().size();
                        // Advances the offset by the number of rows actually received. For
                        // example, 30 then 18 rows leave start at 48.
                        start += limit;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);
                        if (myCollectAdapter.isEmpty())
                            noCollect.setVisibility(View.VISIBLE);
                        else
                            noCollect.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResultFail(Object obj, MyCollectResponse data) {
                        super.onResultFail(obj, data);
                        // A limit of 0 makes the next load-more report "no more" instead of
                        // repeating the failed request. The rows already loaded stay visible.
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
                        // Network errors are handled like server failures: paging stops, the
                        // indicator closes and the empty view reflects the current adapter.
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
