/*
 * Shows a paged list of check-in statistics for one group (gid) and one type, built on
 * StudyGroupStatisticsAdapter. The host calls initCheckinCount with an epoch day, which resets
 * paging, clears the rows and loads the first page through getMoreData. Later pages load when
 * scrolling comes to rest while isHaveFoot is set, and each response to the current day and offset
 * decides whether more pages remain and advances the offset. Taps on rows are forwarded to the
 * host's showInformation.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupStatisticsActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.StudyGroupStatisticsAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckin;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinCountResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_only_recycleview)
public class BibleStudyGroupStatisticsFragment extends BaseFragment {

    @ViewInject(value = R.id.start_page_select)
    RecyclerView recyclerView;

    StudyGroupStatisticsAdapter countAdapter;

    long gid;
    int type;

    /**
     * Used by Android when it re-creates the fragment; initWidget reads gid and type from the kept
     * arguments.
     */
    public BibleStudyGroupStatisticsFragment() {
    }

    /**
     * gid and type are fixed for this instance, kept in the arguments, and sent with every request.
     */
    public BibleStudyGroupStatisticsFragment(long gid, int type) {
        this.gid = gid;
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putLong("gid", gid);
        bundle.putInt("type", type);
        setArguments(bundle);
    }

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        gid = getArguments().getLong("gid");
        type = getArguments().getInt("type");
        // The row click casts the host to BibleStudyGroupStatisticsActivity.
        countAdapter = new StudyGroupStatisticsAdapter(getContext(), R.layout.item_bible_study_board, new StudyGroupStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onClick(BibleStudyGroupCheckin bibleStudyGroupCheckin) {
                ((BibleStudyGroupStatisticsActivity)getActivity()).showInformation(bibleStudyGroupCheckin);
            }
        });
        recyclerView.setAdapter(countAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Whenever scrolling settles while isHaveFoot is true and no page request is out, the
        // next page is requested, wherever the list stands.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 开启了下一页的开关,那么
                    if (isHaveFoot && !isLoading){
                        getMoreData();
                    }
                }
            }
        });

    }


    /**
     * start is the offset of the next request, limit is the page size sent, and epochday is the
     * day set by initCheckinCount. isLoading is true while a page request is out.
     */
    boolean isHaveFoot = false;
    boolean isLoading = false;
    private int start = 0;
    private int limit = 30;
    long epochday;
    private void getMoreData() {
        isLoading = true;
        // The day and offset asked for; an answer is dropped once initCheckinCount has moved on
        // from them (another day, or the same day asked again from offset 0).
        final long day = epochday;
        final int offset = start;
        UserHttpHelper.getInstace(getContext()).getBibleStudyGroupCheckinCount(
                PersonPre.getUserID() ,
                PersonPre.getUserToken() ,
                gid ,
                epochday,
                type,
                start ,
                limit ,
                new BaseHttpCallBack<BibleStudyGroupCheckinCountResponse>(BibleStudyGroupCheckinCountResponse.class , getContext()){
                    @Override
                    public void onStarted() {
                        // The progress display is turned off for every page, the first one
                        // included.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object object, BibleStudyGroupCheckinCountResponse response) {
                        if (day != epochday || offset != start) {
                            return;
                        }
                        List<BibleStudyGroupCheckin> dtoList = response.getData() != null ? response.getData().getItems() : null;
                        // Only a page of at least 30 items marks more data; null or fewer items
                        // ends paging. For example, 30 items sets isHaveFoot true, while 12 sets
                        // it false.
                        if (dtoList == null || dtoList.size() < 30) {
                            isHaveFoot = false;
                        } else {
                            isHaveFoot = true;
                        }
                        countAdapter.setHaseMore(isHaveFoot);
                        if (response.getData() != null && dtoList != null) {
                            // limit becomes the count just received and start moves past it. For
                            // example, a first page of 30 gives start 30 and limit 30, and a next
                            // page of 12 gives start 42 and limit 12.
                            limit = dtoList.size();
                            start += limit;
                        } else {
                            limit = 0;
                        }
                        // The adapter is told twice, by setHaseMore and by isHaveFoot, using the
                        // same flag.
                        countAdapter.isHaveFoot(isHaveFoot);
                        if (dtoList != null) {
                            // Pages are appended; clearing happens only in initCheckinCount or
                            // clieanData.
                            countAdapter.addData(dtoList);
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        isLoading = false;
                    }
        });
    }

    /**
     * Paging is always reset, but an epochday of 0 returns before clearing, so the old rows stay
     * and no request is made. Any other day clears the rows and loads from offset 0. The null
     * check covers calls made before initWidget has built the adapter.
     */
    public void initCheckinCount(long epochday){
        this.start = 0;
        this.limit = 30;
        this.epochday = epochday;
        if (epochday == 0) {
            return;
        }
        //每次调用的时候先把数据清空
        if (countAdapter != null){
            countAdapter.cleanData();
        }
        getMoreData();

    }

    /**
     * Empties the rows without resetting start, limit or isHaveFoot.
     */
    public void clieanData(){
        if (countAdapter != null){
            countAdapter.cleanData();
        }

    }

}
