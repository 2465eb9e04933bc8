/*
 * Shows one user's questions in a paged list and lets a logged-in viewer collect, praise or open
 * each one. onCreateView binds the views, initData sets up the adapter callbacks and scroll
 * listener and requests the first page through getAllQuestion. The fields start, limit and
 * isHaveFoot carry paging state between the scroll listener and the fetch callback. Collect and
 * praise actions go to the server first; on success the local preference list, the row's count and
 * an EventBus "person_exchange" message are updated through postFunc. initLayout decides whether
 * the list or the empty-state views are shown.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPage2Activity;
import com.calmenia.biblevip.exchange.adapter.OnDataListener;
import com.calmenia.biblevip.exchange.adapter.PersonTroubleAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.exchange.QuestionDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.QuestionResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;

public class QuestFragment extends BaseFragment {
    RecyclerView mRecyclerView;
    LinearLayout layout_error;
    ImageView img_error;
    TextView tv_error;
    private PersonTroubleAdapter personTroubleAdapter;
    /**
     * Paging offset and page size; limit is replaced by the size of each page received, and start
     * advances by it.
     */
    private int start = 0;
    private int limit = 30;
    /**
     * Set only when the last page had 30 items; it gates further loads from the scroll listener.
     */
    boolean isHaveFoot = false;
    /**
     * True while a page request is out, so the scroll listener asks for no second copy of it.
     */
    boolean isLoading = false;
    /**
     * Id of the user whose questions are fetched with findTrouble.
     */
    String userId;

    /**
     * Used when the system re-creates the fragment; userId then comes back from the arguments.
     */
    public QuestFragment() {
    }

    public QuestFragment(String userId) {
        this.userId = userId;
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = getArguments().getString("userId");
        View view = View.inflate(getContext(), R.layout.fragment_only_recycleview, null);
        mRecyclerView = view.findViewById(R.id.start_page_select);
        layout_error = view.findViewById(R.id.layout_error);
        img_error = view.findViewById(R.id.img_error);
        tv_error = view.findViewById(R.id.tv_error);
        initData();
        return view;
    }

    private void initData() {
        personTroubleAdapter = new PersonTroubleAdapter(getContext());
        personTroubleAdapter.setDataListener(new OnDataListener() {
            @Override
            public String getMarkName() {
                // Requires the fragment to be hosted by PersonPage2Activity, or the cast throws.
                return ((PersonPage2Activity)getActivity()).getMarkName();
            }
        });
        personTroubleAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int postion) {
                // Without a stored user id the action is refused with a login tip and no request
                // is made.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips("请登录后体验该功能");
                    return;
                }
                // Type 0 collects or uncollects the question, 1 and 3 open its details page with
                // reback=1, and 2 praises it; other types are ignored.
                switch (type) {
                    case 0:
                        collectQuestion(postion);
                        break;
                    case 1:
                    case 3:
                        ExchangeWebActivity.start(getActivity(), AppConstants.exchangeHost + "#/community/center/qas/details?troubleId=" + personTroubleAdapter.getItemData(postion).getTroubleId() + "&reback=1", postion);
                        break;
                    case 2:
                        praiseTrouble(postion);
                        break;
                    default:
                        break;
                }
            }
        });
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, Utils.dp2px(getContext(), 10), ContextCompat.getColor(getContext(), R.color.transparent)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(personTroubleAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each time scrolling settles while isHaveFoot is true and no page request is out,
                // the next page from start is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isHaveFoot && !isLoading) {
                    getAllQuestion();
                }
            }
        });

        start = 0;
        limit = 30;
        getAllQuestion();
    }

    private void collectQuestion(int postion) {
        // state is 0 when the trouble id is already in the local collected list and 1 when it is
        // not.
        int state = PersonalPre.getTroubleCollectList().contains(String.valueOf(personTroubleAdapter.getItemData(postion).getTroubleId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).collectQuest(PersonPre.getUserID(), PersonPre.getUserToken(), personTroubleAdapter.getItemData(postion).getTroubleId(), state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                // The local list changes only after the server confirms the request.
                PersonalPre.updateTroubleCollectList(String.valueOf(personTroubleAdapter.getItemData(postion).getTroubleId()));
                QuestionDto questionDto = personTroubleAdapter.getItemData(postion);
                // The response data is the new favor count, copied into the row before it is
                // redrawn.
                questionDto.setFavorCount(response.getData());
                personTroubleAdapter.set(questionDto,postion);
                // type 2 marks a question event; clz is 22 - state, so 21 when collecting (state
                // 1) and 22 when the question was already collected (state 0).
                postFunc(2,22-state,response.getData(),String.valueOf(personTroubleAdapter.getItemData(postion).getTroubleId()));
            }
        });
    }

    private void praiseTrouble(int postion) {
        // Decides state from the local praised list: 0 when the id is already there, 1 otherwise.
        int state = PersonalPre.getTroubleRightList().contains(String.valueOf(personTroubleAdapter.getItemData(postion).getTroubleId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).praiseQuest(PersonPre.getUserID(), PersonPre.getUserToken(), personTroubleAdapter.getItemData(postion).getTroubleId(), state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                PersonalPre.updateTroubleRightList(String.valueOf(personTroubleAdapter.getItemData(postion).getTroubleId()));
                QuestionDto questionDto = personTroubleAdapter.getItemData(postion);
                // The returned number replaces the question's praiser count.
                questionDto.setPraiserCount(response.getData());
                personTroubleAdapter.set(questionDto,postion);
                // clz is 25 - state: 24 when praising anew, 25 when the question was already
                // praised.
                postFunc(2,25-state,response.getData(),String.valueOf(personTroubleAdapter.getItemData(postion).getTroubleId()));
            }
        });
    }

    /**
     * Packs the event fields into an ExchangePostDto and posts its JSON on the default EventBus.
     */
    private void postFunc(int type,int clz,int num,String id) {
        ExchangePostDto dto = new ExchangePostDto();
        dto.setType(type);
        dto.setClz(clz);
        dto.setNum(num);
        dto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", new Gson().toJson(dto)));
    }
    private void getAllQuestion() {
        // Requests up to limit questions of userId starting at offset start; the null argument is
        // passed through unchanged.
        isLoading = true;
        UserHttpHelper.getInstace(getContext()).findTrouble(userId, null, start, limit, new BaseHttpCallBack<QuestionResponse>(QuestionResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, QuestionResponse response) {
                if (response.getData() != null) {
                    // A request at offset 0 replaces all rows instead of appending.
                    if (start == 0) {
                        personTroubleAdapter.clear();
                    }
                    personTroubleAdapter.addAll(response.getData());
                    // Example: a full page of 30 keeps limit at 30, moves start from 0 to 30 and
                    // keeps loading; a page of 5 gives start 35 and limit 5 and clears isHaveFoot.
                    limit = response.getData().size();
                    start += limit;
                    if (limit < 30) {
                        isHaveFoot = false;
                    } else {
                        isHaveFoot = true;
                    }
                }
                // Runs even when the data is null, passing on the unchanged isHaveFoot value.
                personTroubleAdapter.setHaseMore(isHaveFoot);
                initLayout();
            }

            @Override
            public void onResultFail(Object tag, QuestionResponse response) {
                super.onResultFail(tag, response);
                // After a failure or error limit goes back to 30; the offset and isHaveFoot flag are
                // not touched.
                limit = 30;
                initLayout();
            }

            @Override
            public void onResultError(String message) {
                super.onResultError(message);
                limit = 30;
                initLayout();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                isLoading = false;
            }
        });
    }

    private void initLayout() {
        // Shows the "no question" message and hides the list only when the adapter is empty;
        // otherwise it hides the empty-state views.
        if (personTroubleAdapter.isEmpty()) {
            layout_error.setVisibility(View.VISIBLE);
            img_error.setVisibility(View.VISIBLE);
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText(getString(R.string.this_user_has_no_question));
            mRecyclerView.setVisibility(View.GONE);
        } else {
            layout_error.setVisibility(View.GONE);
            img_error.setVisibility(View.GONE);
            tv_error.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

}
