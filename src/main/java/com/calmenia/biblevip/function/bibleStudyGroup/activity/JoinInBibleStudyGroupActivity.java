/*
 * Lets the user search study groups by name or ID, page through the results and open one group's
 * details. initWidget wires the list, search box, pull-to-refresh and load-more callbacks, and all
 * of them funnel into doFindStudyGroup. That method pages with the shared start and limit fields.
 * A tap on a row goes through getGroupDes, which fetches the full group, stores it in
 * MyApp.getDataM() and opens BibleStudyGroupIntroduceActivity. The isHttp flag keeps only one
 * detail request in flight at a time.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleStudyGroupSquareAdapter;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.SearchView;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.bibleStudy.BibleStudyGroupSquareResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_join_in_bible_study_group)
public class JoinInBibleStudyGroupActivity extends BaseBibleActivity {

    @ViewInject(R.id.group_list)
    LRecyclerView dataList;
    /**
     * Wraps bibleStudyGroupSquareAdapter so LRecyclerView can add its refresh header and load-more
     * footer; change notifications go through this wrapper.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BibleStudyGroupSquareAdapter bibleStudyGroupSquareAdapter;

    @ViewInject(R.id.view_search)
    SearchView view_search;

    @ViewInject(R.id.no_group_in)
    LinearLayout no_group_in;

    /**
     * True while no group-detail request is running; getGroupDes clears it before sending and
     * every success, result-error and error path sets it back.
     */
    boolean isHttp = true;

    /**
     * Paging cursor: start is the offset of the next page, and limit is the page size sent, which
     * after each response becomes the number of rows actually returned.
     */
    private int start = 0;
    private int limit = 30;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        bibleStudyGroupSquareAdapter = new BibleStudyGroupSquareAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bibleStudyGroupSquareAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(this));
        dataList.setAdapter(lRecyclerViewAdapter);

        bibleStudyGroupSquareAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int position) {
                // The position from the click listener is used directly as an index into the inner
                // adapter's data.
                BibleStudySquareDto bibleStudySquareDto = bibleStudyGroupSquareAdapter.getItemData(position);
                getGroupDes(bibleStudySquareDto.getGid());
            }
        });

        dataList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page, so the response handler sees start == 0
                // and clears the list before adding rows.
                start = 0;
                limit = 30;
                doFindStudyGroup();
            }
        });
        dataList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // limit holds the size of the last page, so a short page means there is nothing
                // more; for example, a page of 12 rows sets limit to 12 and the next load-more
                // stops here.
                if (limit < 30){
                    dataList.setNoMore(true);
                    return;
                }else{
                    doFindStudyGroup();
                }
            }
        });

        view_search.setHint("请输入读经组名称或ID");
        view_search.setOnSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the double-click check, so even a rejected rapid
                // second tap still hides it.
                Tools.getCloseAndKeyborad(mContext);
                if (!Tools.isButtonDubleClick()) {
                    start = 0;
                    limit = 30;
                    doFindStudyGroup();
                    Tools.getCloseAndKeyborad(mContext);
                }
            }
        });
        //显示并且输入框获取焦点
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after initWidget, so the search field gets focus and the keyboard
                // opens once the screen has been set up.
                view_search.getSearch_edit().setFocusable(true);
                view_search.getSearch_edit().requestFocus();
                InputMethodUtils.show(mContext, view_search.getSearch_edit());
            }
        }, 200);
    }

    /**
     * The scan button opens Capture2Activity; the back button just finishes this screen.
     */
    @Event(value = {R.id.activity_sq, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_sq:
                startActivity(new Intent(this, Capture2Activity.class));
                break;
            case R.id.activity_back:
                this.finish();
                break;
        }
    }

    /**
     * Calls made while a previous detail request is pending are ignored, so double taps on rows
     * start only one request and one introduce screen.
     */
    private void getGroupDes(long gid) {
        if (isHttp) {
            isHttp = false;
            UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, this) {
                @Override
                public void onStarted() {
                    // The flag is set before super.onStarted() so the base callback already sees
                    // it when it starts.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, BibleStudyGroupResponse bibleStudyGroupResponse) {
                    isHttp = true;
                    BibleStudyGroupDto groupDto = bibleStudyGroupResponse.getData();
                    // The group and flag 2 are put into the app-wide data manager before the
                    // introduce screen is started.
                    MyApp.getDataM().putData("BibleStudyGroupDto", groupDto);
                    MyApp.getDataM().putData("flag", 2);
                    startActivityClass(BibleStudyGroupIntroduceActivity.class);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("from","1");
                    firebaseUtils.getBundle().putString("title",groupDto.getTitle());
                    firebaseUtils.doLogEvent("event_study_group_join");

                }

                @Override
                public void onResultError(String msg) {
                    super.onResultError(msg);
                    isHttp = true;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    isHttp = true;
                }
            });
        }
    }

    private void doFindStudyGroup() {
        // With an empty query no request is sent, including on pull-to-refresh and load-more.
        if (TextUtils.isEmpty(view_search.getText())){
            dataList.refreshComplete(0);
            return;
        }
        // The query text and current language ISO go with the fixed arguments (three nulls and 3)
        // and the start/limit paging values.
        UserHttpHelper.getInstace(this).getBibleStudyGroupSquare(view_search.getText(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),null,null,null,3,start,limit,new BaseHttpCallBack<BibleStudyGroupSquareResponse>(BibleStudyGroupSquareResponse.class,this){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleStudyGroupSquareResponse response) {
                List<BibleStudySquareDto> groups = response.getData();
                // The "no group found" tip shows for any empty page, including an empty load-more
                // page after earlier results.
                if (groups == null || groups.isEmpty()) {
                    showTipsText(getString(R.string.can_not_search_group));
                }
                // Only a first-page response replaces the list and decides between the empty
                // placeholder and the list.
                if (start == 0) {
                    bibleStudyGroupSquareAdapter.clear();
                    if (groups ==null|| groups.isEmpty()){
                        no_group_in.setVisibility(View.VISIBLE);
                    }else{
                        no_group_in.setVisibility(View.GONE);
                        dataList.setVisibility(View.VISIBLE);
                    }
                }
                if (null!=response.getData()) {
                    bibleStudyGroupSquareAdapter.addAll(groups);
                    // Example: a first page of 30 rows leaves limit 30 and start 30, so the next
                    // load asks for 30 rows from offset 30.
                    limit = response.getData().size();
                    start += limit;
                } else {
                    // A null data list sets limit to 0, which makes the next load-more mark the
                    // list as having no more.
                    limit=0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                dataList.refreshComplete(0);
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                // On any failure the list is hidden and the empty placeholder shown, whatever rows
                // were loaded before.
                no_group_in.setVisibility(View.VISIBLE);
                dataList.setVisibility(View.GONE);
                dataList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                no_group_in.setVisibility(View.VISIBLE);
                dataList.setVisibility(View.GONE);
                dataList.refreshComplete(0);
            }
        });
    }
}
