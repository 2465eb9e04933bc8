/*
 * Shows one user's answered questions as a paged vertical list, and shows an empty-state message
 * instead when nothing has loaded. onCreateView binds the views and calls initData, which wires up
 * the adapter, click handling and a scroll listener, then requests the first page. getAllAnswer
 * fetches pages using the shared start, limit and isHaveFoot fields. Each response appends to the
 * adapter, moves the counters forward and ends in initLayout, which chooses between the list and
 * the error layout.
 */
package com.calmenia.biblevip.exchange.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.adapter.PersonAnswerAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.AnswerResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

public class AnswerFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    LinearLayout layout_error;
    ImageView img_error;
    TextView tv_error;
    private PersonAnswerAdapter personAnswerAdapter;

    /**
     * start is the offset of the next page. limit is sent as the page size and is then overwritten
     * with the size of the page just received, so together they drive the paging.
     */
    private int start = 0;
    private int limit = 30;
    /**
     * True only when the last page came back with 30 or more items. It gates both the
     * scroll-triggered fetch and the adapter's "has more" footer.
     */
    boolean isHaveFoot =false;
    /**
     * True while a page request is out, so the scroll listener asks for no second copy of it.
     */
    boolean isLoading = false;
    String userId="";

    /**
     * Used when the system re-creates the fragment; userId then comes back from the arguments.
     */
    public AnswerFragment() {
    }

    /**
     * The user whose answers are listed, passed unchanged to findAnswer on every page request.
     */
    public AnswerFragment(String userId) {
        this.userId=userId;
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        userId = getArguments().getString("userId");
        View view = View.inflate(getContext(), R.layout.fragment_only_recycleview, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.start_page_select);
        layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
        img_error =(ImageView) view.findViewById(R.id.img_error);
        tv_error =(TextView) view.findViewById(R.id.tv_error);
        initData();
        return view;
    }

    private void initData() {
        personAnswerAdapter = new PersonAnswerAdapter(getContext());
                personAnswerAdapter.setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(int viewType, int position) {
                        // With no stored user ID, every click type stops here and only shows a
                        // login prompt.
                        if (TextUtils.isEmpty(PersonPre.getUserID())) {
                            showTips("请登录后体验该功能");
                            return;
                        }
                        switch (viewType) {
                            case 1:
                                // View type 1 opens the question's details page in the web
                                // activity, with the URL built from the clicked item's troubleId
                                // plus reback=1. The position is also passed along. Other view
                                // types fall through and do nothing.
                                ExchangeWebActivity.start(getActivity(),AppConstants.exchangeHost+"#/community/center/qas/details?troubleId="+String.valueOf(personAnswerAdapter.getItemData(position).getTroubleId())+"&reback=1",position);
                                break;
                        }
                    }
                });

                // Adds a 10dp transparent divider, so items are separated by blank space rather
                // than a visible line.
                mRecyclerView.addItemDecoration(new RecycleViewDivider(
                        getContext(), LinearLayoutManager.VERTICAL, Utils.dp2px(getContext(), 10), ContextCompat.getColor(getContext(), R.color.transparent)));
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                mRecyclerView.setAdapter(personAnswerAdapter);
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // A new page is requested every time scrolling settles while isHaveFoot is
                        // true and no page request is out. The scroll position is not checked.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (isHaveFoot && !isLoading) {
                                getAllAnswer();
                            }

                        }
                    }
                });
        start = 0;
        limit = 30;
        getAllAnswer();
    }

    /**
     * @Description 获取已回答的问题
     */
    private void getAllAnswer() {
        isLoading = true;
        UserHttpHelper.getInstace(getContext()).findAnswer(userId, null,start,limit, new BaseHttpCallBack<AnswerResponse>(AnswerResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object code, AnswerResponse data) {
                // A null data list leaves the counters and items unchanged, but the footer and
                // layout are still refreshed below.
                if (data.getData() != null) {
                    // start of 0 marks the first page, so any earlier items are cleared before the
                    // new ones are added.
                    if (start == 0) {
                        personAnswerAdapter.clear();
                    }
                    personAnswerAdapter.addAll(data.getData());
                    // Example: the first page returns 30 items, so limit becomes 30, start becomes
                    // 30 and isHaveFoot is true. The next page returns 12, so limit becomes 12,
                    // start becomes 42 and isHaveFoot is false, which stops scroll fetching.
                    limit = data.getData().size();
                    start = start + limit;
                    if (limit < 30) {
                        isHaveFoot = false;
                    } else {
                        isHaveFoot = true;
                    }

                }
                personAnswerAdapter.setHaseMore(isHaveFoot);
                initLayout();
            }

            @Override
            public void onResultFail(Object code, AnswerResponse data) {
                super.onResultFail(code, data);
                // On failure, limit goes back to the page size of 30 while start and isHaveFoot
                // keep their values, so the next scroll asks for the same page again.
                // initLayout still runs, so the empty state appears if nothing has loaded yet.
                limit=30;
                initLayout();
            }

            @Override
            public void onResultError(String error) {
                super.onResultError(error);
                limit=30;
                initLayout();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                isLoading = false;
            }
        });

    }

    /**
     * Shows the error image and the "no answer" text and hides the list when the adapter holds no
     * items. Otherwise it hides the error views and shows the list.
     */
    private void initLayout() {
        if (personAnswerAdapter.isEmpty()) {
            layout_error.setVisibility(View.VISIBLE);
            img_error.setVisibility(View.VISIBLE);
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText(getString(R.string.this_user_has_no_answer));
            mRecyclerView.setVisibility(View.GONE);
        } else {
            layout_error.setVisibility(View.GONE);
            img_error.setVisibility(View.GONE);
            tv_error.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

}
