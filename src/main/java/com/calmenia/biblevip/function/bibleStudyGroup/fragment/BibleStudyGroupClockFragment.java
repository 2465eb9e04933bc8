/*
 * Lists the check-in entries for one topic, paged from the server. initWidget wraps a row adapter
 * in an LRecyclerViewAdapter, turns off pull refresh and fetches the first page; later pages come
 * from the load-more listener. The fields start and limit carry the paging state between
 * getIdeasData and onLoadMore. start is the offset of the next request, and limit is both the page
 * size asked for and the size of the page last received. The constructor's mode selects both the
 * request and whether rows show check-in time and cost or the user's remark.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupInformationActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinDto;
import com.calmenia.httplib.dto.BibleStudyGroupRankDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 打卡内容列表
 */
@ContentView(R.layout.fragment_only_lrecyclerview)
public class BibleStudyGroupClockFragment extends BaseFragment {

    @ViewInject(R.id.start_page_select)
    LRecyclerView recyclerView;
    @ViewInject(R.id.layout_error)
    LinearLayout layout_error;
    @ViewInject(R.id.tv_error)
    TextView tv_error;

    CommonRecyclerAdapter adapter;
    LRecyclerViewAdapter lRecyclerViewAdapter;
    private Drawable drawable_2;
    /**
     * start only ever grows, so the start == 0 branch in the response handler runs until a
     * non-empty page arrives. limit begins at the full page size of 30.
     */
    private int start=0;
    private int limit=30;
    /**
     * Topic id and list mode, passed unchanged to every check-in request. They are kept in the
     * arguments, which initWidget reads back, so a fragment that Android re-creates through the
     * no-argument constructor lists the same entries.
     */
    String tid;
    int mode;
    public BibleStudyGroupClockFragment(){
    }
    public BibleStudyGroupClockFragment(String tid,int mode){
        this.tid=tid;
        this.mode=mode;
        Bundle bundle=new Bundle();
        bundle.putString("tid",tid);
        bundle.putInt("mode",mode);
        setArguments(bundle);
    }
    public void onAvatarClick(BibleStudyGroupCheckinDto item) {
        MyApp.getDataM().putData("usreId", item.getUserId());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        tid=getArguments().getString("tid");
        mode=getArguments().getInt("mode");
        adapter = new CommonRecyclerAdapter<BibleStudyGroupCheckinDto>(getContext(), R.layout.item_bible_study_board) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupCheckinDto item, int position) {
                LinearLayout layoutBody=(LinearLayout) holder.getView(R.id.layout_body);
                Tools.initMainWhiteLayout(BibleStudyGroupClockFragment.this.getContext(),layoutBody);
                ImageView img_head = (ImageView) holder.getView(R.id.img_head);
                ImageView img_bk = (ImageView) holder.getView(R.id.img_bk);
                // The background is chosen by the dark-theme flag and is only made visible for
                // entries whose ctype is 1.
                img_bk.setImageResource(PersonPre.getDark()?R.drawable.plan_sup_lost_back_dark:R.drawable.plan_sup_lost_back_light);
                String iconurl = NumSetUtils.getUserIcon(item.getUserId());
                GlideHelper.showCircleUserAvatar(mContext, iconurl, img_head);
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAvatarClick(item);
                    }
                });
                TextView name = (TextView) holder.getView(R.id.tv_name);
                Tools.initLineColor(mContext,holder.getView(R.id.line_bottom));
                // The more icon is set INVISIBLE rather than GONE, so it keeps its space in the
                // row layout.
                holder.setViewVisibility(R.id.img_more, View.INVISIBLE);
                name.setText(item.getNickname());
                if (item.getCtype()==1){
                    img_bk.setVisibility(View.VISIBLE);
                }else{
                    img_bk.setVisibility(View.GONE);
                }
                Tools.initTitleColor(mContext,(TextView)holder.getView(R.id.tv_name));
                // Mode 0 shows the check-in time of day and the time cost. ctime is read as
                // milliseconds and formatted with the leading-space pattern in the default time
                // zone. getCcount holds the cost as text for Tools.secToTime, so it must be a
                // decimal number or Long.parseLong throws NumberFormatException.
                if(BibleStudyGroupClockFragment.this.mode==0){
                    holder.setViewVisibility(R.id.tv_sub,View.VISIBLE);
                    long date = item.getCtime();
                    String timeS=" HH:mm:ss";
                    String time = new SimpleDateFormat(timeS).format(new Date(date));
                    long times=Long.parseLong(item.getCcount());
                    String value=BibleStudyGroupClockFragment.this.getText(R.string.punch_time)+"："+time+ BibleStudyGroupClockFragment.this.getText(R.string.time_cost)+" ："+Tools.secToTime(times);
                    holder.setText(R.id.tv_sub, value);
                }else{
                    String value=BibleStudyGroupClockFragment.this.getText(R.string.add_remark)+"："+(TextUtils.isEmpty(item.getRemarks())?"":item.getRemarks());
                    holder.setText(R.id.tv_sub, value);
                }
            }
        };

        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page shorter than 30 means the server has no more rows, so loading stops
                // without a request. Example: pages of 30 and then 12 leave start at 42 and limit
                // at 12, and the next load-more marks no more.
                if(limit<30){
                    recyclerView.setNoMore(true);
                    return;
                }
                getIdeasData();
            }
        });
        // With pull refresh off, nothing in this fragment resets start, so the list is only ever
        // appended to.
        recyclerView.setPullRefreshEnabled(false);
        getIdeasData();
    }

    private void getIdeasData() {
        String userId = PersonPre.getUserID();
        String token = PersonPre.getUserToken();
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupDailyCheckin(userId, token, tid, mode, start, limit, new BaseHttpCallBack<BibleStudyGroupCheckinResponse>(BibleStudyGroupCheckinResponse.class, getContext()) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleStudyGroupCheckinResponse resp) {
                List<BibleStudyGroupCheckinDto> list = resp.getData();
                // Only the first page clears old rows and chooses between the error layout and the
                // list; mode 1 has its own empty message.
                if(start==0){
                    adapter.cleanData();
                    if(resp.getData()==null||resp.getData().isEmpty()){
                        layout_error.setVisibility(View.VISIBLE);
                        if(mode==1){
                            tv_error.setText(R.string.now_have_no);
                        }else {
                            tv_error.setText(R.string.not_ranked_yet);
                        }
                        recyclerView.setVisibility(View.GONE);
                    }else {
                        layout_error.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                // The size returned becomes the new limit and advances start. Null data sets limit
                // to 0 so the next load-more stops. refreshComplete runs in both cases to finish
                // the current load.
                if(resp.getData()!=null) {
                    adapter.addData(list);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    limit=resp.getData().size();
                    start+=limit;
                }else{
                    limit=0;
                }
                recyclerView.refreshComplete(0);
            }
        });

    }

    private void initRecyclerView(List<BibleStudyGroupRankDto> list) {
        adapter.addData(list);
    }
}
