/*
 * Shows a study group's ranking list for one day. initWidget builds a row adapter and requests the
 * ranks for the stored gid and mode, using the day value from Tools.getNoeEpochDay, then hands the
 * response to initRecyclerView. The gid and mode given to the constructor decide both the request
 * and how each row's subtitle reads, so they must be set before initWidget runs. A null or empty
 * result switches to the error layout and asks the host BibleStudyGroupBoardActivity to change
 * tab. Tapping a row stores its uid under "usreId" in MyApp.getDataM() and opens
 * BibleStudyGroupInformationActivity.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupBoardActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupInformationActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupRankDto;
import com.calmenia.httplib.resp.BibleStudyGroupRankResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_only_recycleview)
public class BibleStudyGroupBoardFragment extends BaseFragment {

    @ViewInject(R.id.start_page_select)
    RecyclerView recyclerView;
    @ViewInject(R.id.layout_error)
    LinearLayout layout_error;
    @ViewInject(R.id.tv_error)
    TextView tv_error;

    CommonRecyclerAdapter adapter;
    /**
     * Group id and ranking mode sent with the rank request. They are kept in the arguments, which
     * initWidget reads back, so a fragment that Android re-creates through the no-argument
     * constructor asks for the same group and mode.
     */
    long gid=0;
    int mode=0;
    public BibleStudyGroupBoardFragment(){

    }
    public BibleStudyGroupBoardFragment(long gid ,int mode){
        this.gid=gid;
        this.mode=mode;
        Bundle bundle=new Bundle();
        bundle.putLong("gid",gid);
        bundle.putInt("mode",mode);
        setArguments(bundle);
    }
    public void onAvatarClick(BibleStudyGroupRankDto item) {
        MyApp.getDataM().putData("usreId", item.getUid());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }

    @Override
    public void initWidget(View rootView) {
        super.initWidget(rootView);
        gid=getArguments().getLong("gid");
        mode=getArguments().getInt("mode");

        adapter = new CommonRecyclerAdapter<BibleStudyGroupRankDto>(getContext(), R.layout.item_bible_study_board) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupRankDto item, int position) {
                LinearLayout layoutBody=(LinearLayout) holder.getView(R.id.layout_body);
                Tools.initMainWhiteLayout(BibleStudyGroupBoardFragment.this.getContext(),layoutBody);
                ImageView img_head = (ImageView) holder.getView(R.id.img_head);
                View line_bottom=holder.getView(R.id.line_bottom);
                Tools.initLineColo2(mContext,line_bottom);
                // The divider under the last row is hidden. The else branch is needed because a
                // recycled holder could still carry GONE from an earlier last position.
                if(position==(mDatas.size()-1)){
                    line_bottom.setVisibility(View.GONE);
                }else{
                    line_bottom.setVisibility(View.VISIBLE);
                }
                String iconurl = NumSetUtils.getUserIcon(item.getUid());
                GlideHelper.showCircleUserAvatar(mContext, iconurl, img_head);
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAvatarClick(item);
                    }
                });
                TextView tv_sub = (TextView) holder.getView(R.id.tv_name);
                tv_sub.setText(item.getUname());
                Tools.initTitleColor(mContext,tv_sub);
                // Mode 2 shows totals: the accumulated check-in count, a day span and the summed
                // time. The span is Tools.getNoeEpochDay() minus
                // Tools.getTimeNoeEpochDay(checkinTime). For 19005 − 19000 it prints "5" plus the
                // literal suffix, and a difference of 0 or less prints nothing.
                if(BibleStudyGroupBoardFragment.this.mode==2){
                    String names="";
                    names += getString(R.string.accumulated_punch_card, item.getCheckinCount());
                    long date = item.getCheckinTime();
                    long titleaa = Tools.getNoeEpochDay() - Tools.getTimeNoeEpochDay(date);
                    String titlea = titleaa > 0 ? titleaa + "天" : "";
                    names += " 总用时" + titlea + " " + Tools.secToTime(item.getSumTime());
                    holder.setText(R.id.tv_sub, names);
                }else {
                    // Other modes show only the time of day of the check-in. getCheckinTime is
                    // taken as milliseconds for Date and formatted with the leading-space pattern
                    // in the default time zone, giving e.g. " 08:05:09", followed by the formatted
                    // sum time.
                    long dateLong = item.getCheckinTime();
                    String timeS=" HH:mm:ss";
                    String time = new SimpleDateFormat(timeS).format(new Date(dateLong));
                    String names="打卡时间 "+time  + " 用时 " + Tools.secToTime(item.getSumTime());
                    holder.setText(R.id.tv_sub, names);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The same day value is sent whatever the mode. The request runs once per initWidget and
        // has no paging.
        long date = Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupRanks(gid, mode, date, new BaseHttpCallBack<BibleStudyGroupRankResponse>(BibleStudyGroupRankResponse.class, getContext()) {

            @Override
            public void onStarted() {
                // Turns off the callback's progress display before the base onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleStudyGroupRankResponse resp) {
                List<BibleStudyGroupRankDto> list = resp.getData();
                initRecyclerView(list);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isSlideToBottom(recyclerView);
            }
        });
    }


    /**
     * Reports whether the list is scrolled to its end: visible extent plus scroll offset must
     * reach the full range, e.g. 800 + 1200 ≥ 2000 gives true. A null view gives false.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }

    private void initRecyclerView(List<BibleStudyGroupRankDto> list) {
        // Null or empty data shows the error layout and hides the list; mode 1 gets its own
        // message. The cast means this fragment must be hosted by BibleStudyGroupBoardActivity, or
        // changTab cannot be reached and a ClassCastException is thrown. A page the user has
        // already left has no host, and nothing more is done.
        if(getActivity()==null){
            return;
        }
        if(list==null||list.isEmpty()){
            ((BibleStudyGroupBoardActivity)getActivity()).changTab();
            layout_error.setVisibility(View.VISIBLE);
            if(mode==1){
                tv_error.setText(R.string.no_rankings_for_today);
            }else {
                tv_error.setText(R.string.not_ranked_yet);
            }
            recyclerView.setVisibility(View.GONE);
        }
        // Results are appended, not swapped in. Because the request runs only once, this fills the
        // adapter that started empty.
        adapter.addData(list);
    }

}
