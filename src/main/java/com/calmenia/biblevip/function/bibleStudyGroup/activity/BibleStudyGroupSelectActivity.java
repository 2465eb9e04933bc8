/*
 * Lists study groups from the public group square that match a keyword and an optional country,
 * province and city, and opens a group's introduction when a row is tapped. Callers launch it
 * through the static start overloads, which put the search values into the Intent; initWidget
 * reads them back, wires the list, and fetches the first page. Paging state (start, limit) is
 * shared by the pull-to-refresh, load-more and sort-popup handlers. Each handler resets or
 * advances it before getData, and the request callback updates it from the page size returned. A
 * row tap fetches the group's details and passes them to the introduction screen through the
 * global dataM store.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_sort_plan)
public class BibleStudyGroupSelectActivity extends BaseBibleActivity {

    /**
     * Intent extra keys shared by the start overloads, which write them, and initWidget, which
     * reads them.
     */
    private static String keyExtra = "extraKey";
    private static String sortExtra = "extraSort";
    private static String sortNameExtra = "extraSortName";
    private static String fromExtra = "extraFrom";
    private static String toExtra = "extraTo";
    private static String sortModeExtra = "extraSortMode";
    private static String country_f = "country";
    private static String province_f = "province";
    private static String city_f = "city";


    @ViewInject(R.id.sort_container)
    LinearLayout sortContainer;
    @ViewInject(R.id.sort_title)
    TextView sortTitle;
    @ViewInject(R.id.plan_list)
    LRecyclerView dataList;
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;
    @ViewInject(R.id.sort_time)
    TextView sortTime;
    @ViewInject(R.id.sort_use_time)
    TextView sortUserTime;
    private CommonFunctionPop timePop, usePop;
    private BibleStudyGroupSquareAdapter bibleStudyGroupSquareAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private Drawable time, use;

    String country, province, city;

    private String keyWord;
    /**
     * sortId -1 means no category, which is the only case in which getData sends a request.
     */
    private int sortId = -1, from, end;
    private String sortName;
    /**
     * start is the offset of the next page. limit starts at 30 and, after each response, holds the
     * size of the last page received.
     */
    private int start = 0, limit = 30;
    /**
     * timeSort and useSort hold the selected popup positions: 0 is default, 1 and 2 are the two
     * orders.
     */
    private int timeSort = 0, useSort = 0, sortMode = 0;
    private int mode = 1;//1是默认

    /**
     * The plain overload puts no location extras, so country, province and city are read back as
     * null.
     */
    public static void start(Context context, String keyWord, int from, int end, int sortMode) {
        Intent intent = new Intent(context, BibleStudyGroupSelectActivity.class);
        intent.putExtra(keyExtra, keyWord);
        intent.putExtra(toExtra, end);
        intent.putExtra(fromExtra, from);
        intent.putExtra(sortModeExtra, sortMode);
        context.startActivity(intent);
    }

    public static void start(Context context, String keyWord, int from, int end, int sortMode, String country, String province, String city) {
        Intent intent = new Intent(context, BibleStudyGroupSelectActivity.class);
        intent.putExtra(keyExtra, keyWord);
        intent.putExtra(toExtra, end);
        intent.putExtra(fromExtra, from);
        intent.putExtra(sortModeExtra, sortMode);
        intent.putExtra(country_f, country);
        intent.putExtra(province_f, province);
        intent.putExtra(city_f, city);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Neither start overload puts sortExtra or sortNameExtra, so a screen launched through
        // them keeps sortId at -1 and shows the sort_result title.
        sortId = getIntent().getIntExtra(sortExtra, -1);
        from = getIntent().getIntExtra(fromExtra, -1);
        end = getIntent().getIntExtra(toExtra, -1);
        sortMode = getIntent().getIntExtra(sortModeExtra, 0);
        country = getIntent().getStringExtra(country_f);
        province = getIntent().getStringExtra(province_f);
        city = getIntent().getStringExtra(city_f);
        // An incoming sortMode of 1 is stored as 2; other values are kept as they are.
        if (sortMode == 1) {
            sortMode = 2;
        }
        keyWord = getIntent().getStringExtra(keyExtra);
        sortName = getIntent().getStringExtra(sortNameExtra);


        bibleStudyGroupSquareAdapter = new BibleStudyGroupSquareAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bibleStudyGroupSquareAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(this));
        dataList.setAdapter(lRecyclerViewAdapter);
        // The divider colour follows the dark-mode setting read at creation time.
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.line_width)
                .setColorResource(PersonPre.getDark() ? R.color.line_dark : R.color.line_gray)
                .build();
        dataList.addItemDecoration(divider);

        dataList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from offset 0, and the success callback clears the old rows
                // because start is 0.
                start = 0;
                limit = 30;
                getData();
            }
        });
        dataList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than 30 means the server has no more rows. For example, pages of
                // 30 then 12 leave start at 42 and limit at 12, so the next load-more only marks
                // the list as finished.
                if (limit < 30) {
                    dataList.setNoMore(true);
                } else {
                    getData();
                }
            }
        });

        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The position comes from the wrapping LRecyclerViewAdapter and is used directly
                // to index the inner adapter's data.
                BibleStudySquareDto dto = bibleStudyGroupSquareAdapter.getItemData(i);
                long gid = dto.getGid();
                getGroupDes(gid);
            }
        });

        if (sortId == -1) {
            sortTitle.setText(getString(R.string.sort_result));
        } else {
            sortTitle.setText(sortName);
        }

        // Two separate drawable instances are loaded so each label can hold its own arrow with its
        // own bounds and state.
        time = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.open_select_dark : R.drawable.open_select_light);
        use = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.open_select_dark : R.drawable.open_select_light);
        // 这一步必须要做,否则不会显示.
        time.setBounds(0, 0, time.getMinimumWidth(), time.getMinimumHeight());
        use.setBounds(0, 0, use.getMinimumWidth(), use.getMinimumHeight());
        // setCompoundDrawables draws with the bounds already set on the drawable. Both labels
        // start without an arrow; one is attached only after a non-default order is picked.
        sortTime.setCompoundDrawables(null, null, null, null);
        sortUserTime.setCompoundDrawables(null, null, null, null);

        getData();
        initPop();
    }
    /**
     * Fetches the full details of a tapped group. A null payload does nothing, and any exception
     * while handling the result is caught and printed.
     */
    private void getGroupDes(long gid) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, BibleStudyGroupResponse dto) {
                try {
                    BibleStudyGroupDto groupDto = dto.getData();
                    if (groupDto == null) {
                        return;
                    }
                    // The introduction screen receives the group and a flag of 2 through the
                    // global dataM store, so both are put there before it starts.
                    MyApp.getDataM().putData("BibleStudyGroupDto", groupDto);
                    MyApp.getDataM().putData("flag", 2);
                    startActivityClass(BibleStudyGroupIntroduceActivity.class);
                    // Logs a join event with from set to "1" and the group's title.
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("from", "1");
                    firebaseUtils.getBundle().putString("title", groupDto.getTitle());
                    firebaseUtils.doLogEvent("event_study_group_join");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds both sort popups. Picking an entry stores the position, updates the label's arrow,
     * resets paging to the first page, reloads and closes the popup.
     */
    private void initPop() {
        List<String> timeList = new ArrayList<>();
        timeList.add(getString(R.string.default_sort));
        timeList.add(getString(R.string.sort_in_time));
        timeList.add(getString(R.string.reverse_in_time));
        timePop = new CommonFunctionPop(this, timeList);
        timePop.setSelectPosition(timeSort);
        timePop.setItemClickListener(position -> {
            timeSort = position;
            if (timeSort == 0) {
                sortTime.setCompoundDrawables(null, null, null, null);
            } else {
                sortTime.setCompoundDrawables(null, null, time, null);
                // The arrow's selected state is on for position 1 in the time popup, while in the
                // use popup below it is on for position 2.
                sortTime.setSelected(timeSort == 1);
            }
            start = 0;
            limit = 30;
            getData();
            timePop.dismiss();
        });

        List<String> useList = new ArrayList<>();
        useList.add(getString(R.string.default_sort));
        useList.add(getString(R.string.sort_in_use));
        useList.add(getString(R.string.reverse_in_use));
        usePop = new CommonFunctionPop(this, useList);
        usePop.setSelectPosition(useSort);
        usePop.setItemClickListener(position -> {
            useSort = position;
            if (useSort == 0) {
                sortUserTime.setCompoundDrawables(null, null, null, null);
            } else {
                sortUserTime.setCompoundDrawables(null, null, use, null);
                // As with the time popup, position 0 removes the arrow entirely.
                sortUserTime.setSelected(useSort == 2);
            }
            start = 0;
            limit = 30;
            getData();
            usePop.dismiss();
        });
    }

    @Event(value = {R.id.activity_back, R.id.sort_time, R.id.sort_use_time})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.sort_time) {
            // Both popups open anchored to the bottom of the window.
            timePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.sort_use_time) {
            usePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * A request is sent only when sortId is -1; otherwise the sort bar is shown and no data is
     * fetched.
     */
    private void getData() {
        if (sortId == -1) {
            sortContainer.setVisibility(View.GONE);
            sortPlan();
        } else {
            sortContainer.setVisibility(View.VISIBLE);
        }
    }


    //sortId==-1
    private void sortPlan() {
        // Sends the keyword, the current language's ISO code, the location filters, mode and the
        // paging values; start and limit are read when the request is built.
        UserHttpHelper.getInstace(this).getBibleStudyGroupSquare(keyWord, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), country, city, province, mode, start, limit, new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, BibleStudyGroupSquareResponse dto) {
                // When start is 0 (first load, refresh or sort change), the old rows are cleared
                // before the new page is added.
                if (start == 0) {
                    bibleStudyGroupSquareAdapter.clear();
                }
                List<BibleStudySquareDto> list = dto.getData();
                if (list != null) {
                    bibleStudyGroupSquareAdapter.addAll(dto.getData());
                    // limit becomes the size of this page and start moves past it. For example, a
                    // full first page of 30 sets start to 30 and keeps load-more active.
                    limit = dto.getData().size();
                    start = start + limit;
                } else {
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                dataList.refreshComplete(0);
                // The empty view is shown only when no rows are held after this response.
                if (bibleStudyGroupSquareAdapter.isEmpty()) {
                    noPlanIn.setVisibility(View.VISIBLE);
                } else {
                    noPlanIn.setVisibility(View.GONE);
                }

            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                // On a failure, setting limit to 0 makes the next load-more mark the list as
                // finished instead of retrying.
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
