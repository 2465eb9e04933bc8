/*
 * Shows one kind of the user's saved items in a paged, pull-to-refresh list and opens the chosen
 * item in the exchange web page. The launch extra picks the kind: 0 means ideas, and any other
 * value means questions and answers. Every load goes through initData, which requests the current
 * window from getMeAllFavors. Its callbacks read and update the shared fields start and limit, so
 * that refresh, load-more and the no-more check all follow from the size of the last page. The
 * empty-state view is updated after every response, including failures.
 */
package com.calmenia.biblevip.mine.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.mine.adapter.MyCollectAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyCollectDto;
import com.calmenia.httplib.resp.MyCollectResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_single_collect)
public class SingleCollectActivity extends BaseBibleActivity {
    /**
     * Intent key written by start and read in initWidget.
     */
    private static String typeExtra="extraType";

    @ViewInject(R.id.collect_list)
    LRecyclerView collectList;
    @ViewInject(R.id.collect_title)
    TextView collectTitle;
    @ViewInject(R.id.no_collect)
    LinearLayout noCollect;

    private MyCollectAdapter myCollectAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Offset of the next page. It grows by the size of each page received and drops back to 0 on
     * refresh.
     */
    private int start=0;
    /**
     * Page size sent with each request, then overwritten with the size of the page that came back.
     * Failures set it to 0.
     */
    private int limit=30;
    /**
     * Defaults to -1 when the extra is missing. Since that is not 0, the title then falls to the
     * Q&A text, and the same -1 is still sent to the server and to the search screen.
     */
    private int type=-1;

    public static void start(Context context,int type){
        Intent intent=new Intent(context,SingleCollectActivity.class);
        intent.putExtra(typeExtra,type);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The type must be read before initData runs at the end of this method, because it is part
        // of the request.
        type=getIntent().getIntExtra(typeExtra,-1);
        collectTitle.setText(getString(type==0?R.string.idea_collect:R.string.q_and_a_collect));
        myCollectAdapter=new MyCollectAdapter(this);
        lRecyclerViewAdapter=new LRecyclerViewAdapter(myCollectAdapter);
        collectList.setLayoutManager(new LinearLayoutManager(this));
        collectList.setAdapter(lRecyclerViewAdapter);
        collectList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both fields makes the next success clear the adapter and ask for a
                // full page of 30 again.
                start=0;
                limit=30;
                initData();
            }
        });
        collectList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a page shorter than the request size means everything is loaded
                if(limit<30){
                    collectList.setNoMore(true);
                }else{
                    initData();
                }
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyCollectDto myCollectDto = myCollectAdapter.getItemData(position);
                // Each item's own type picks the page: 0 opens the thought page built from the id,
                // and anything else opens the Q&A details page with troubleId and reback=1. The
                // position is passed on in both cases.
                if(myCollectDto.getType()==0){
                    MyCollectDto collectDto = myCollectAdapter.getItemData(position);
                    String thoughtId="";
                    if(null!=collectDto){
                        thoughtId= Long.toString(collectDto.getId());
                    }
                    ExchangeWebActivity.start(SingleCollectActivity.this,
                            AppConstants.exchangeHost+AppConstants.communityGetThoughtPath(thoughtId),position);
                }else{
                    ExchangeWebActivity.start(SingleCollectActivity.this,
                            AppConstants.exchangeHost+"#/community/center/qas/details?troubleId="+ myCollectAdapter.getItemData(position).getId()+"&reback=1",position);
                }
            }
        });
        initData();

    }

    @Event(value = {R.id.activity_back,R.id.search_collect})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:finish();
            break;
            // Search is opened with the same type, so it covers the same kind of saved item.
            case R.id.search_collect:  CollectSearchActivity.start(this,type);
            break;
        }
    }

    private void initData(){
        UserHttpHelper.getInstace(this).getMeAllFavors(PersonPre.getUserID(), PersonPre.getUserToken(),
                type, start, limit, null, new BaseHttpCallBack<MyCollectResponse>(MyCollectResponse.class,this) {
                    @Override
                    public void onStarted() {
                        // The flag is set before the base start handling runs, so it is already in
                        // place when that handling runs.
                        setShowProgress(false);
                        super.onStarted();
                    }
                    @Override
                    public void onResultSuccess(Object req, MyCollectResponse response) {
                        // start is still 0 only on the first load or right after a refresh, so
                        // only then are the old rows replaced rather than appended.
                        if(start==0){
                            myCollectAdapter.clear();
                        }
                        myCollectAdapter.addAll(response.getData());
                        // Example: a first page of 30 gives limit 30 and start 30. A second page
                        // of 12 gives limit 12 and start 42. The next load-more then sees 12 < 30
                        // and marks the list as having no more.
                        limit=response.getData().size();
                        start=start+limit;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);
                        if(myCollectAdapter.isEmpty()){
                            noCollect.setVisibility(View.VISIBLE);
                        }else{
                            noCollect.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResultFail(Object req, MyCollectResponse response) {
                        super.onResultFail(req, response);
                        // A limit of 0 makes any later load-more report no more, until a refresh
                        // resets it to 30.
                        limit=0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);
                        if(myCollectAdapter.isEmpty()){
                            noCollect.setVisibility(View.VISIBLE);
                        }else{
                            noCollect.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        limit=0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        collectList.refreshComplete(0);
                        if(myCollectAdapter.isEmpty()){
                            noCollect.setVisibility(View.VISIBLE);
                        }else{
                            noCollect.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
