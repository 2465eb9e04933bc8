/*
 * Shows one user's thoughts ("ideas") as a paged list, and lets the signed-in viewer like or
 * collect each one or open it in the web activity. onCreateView binds the views, runs initData to
 * wire the adapter and request the first page, then reads the viewer's profile into userDto for
 * later praise requests. getAllIdea pages with the shared start, limit and isHaveFoot fields.
 * praiseIdea and collectIdea each toggle a state on the server, write the returned count into the
 * item and record the change locally. postFunc then broadcasts the new count over EventBus.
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

import com.google.gson.Gson;
import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPage2Activity;
import com.calmenia.biblevip.exchange.adapter.OnDataListener;
import com.calmenia.biblevip.exchange.adapter.PersonIdeaPageAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;

public class IdeaFragment extends BaseFragment {

    RecyclerView mRecyclerView;
    LinearLayout layout_error;
    ImageView img_error;
    TextView tv_error;
    private PersonIdeaPageAdapter personIdeaPageAdapter;
    /**
     * The viewer's profile, parsed from stored user info. Its nickname and icon are sent with
     * praise requests.
     */
    private UserDto userDto;
    /**
     * Same paging state as the answer list: the offset of the next page, the last page size, and
     * whether a full page (30) suggests more items exist.
     */
    private int start = 0;
    private int limit = 30;
    boolean isHaveFoot = false;
    /**
     * True while a page request is out, so the scroll listener asks for no second copy of it.
     */
    boolean isLoading = false;
    String userId = "";
    /**
     * Used when the system re-creates the fragment; userId then comes back from the arguments.
     */
    public IdeaFragment() {
    }

    public IdeaFragment(String userId) {
        this.userId = userId;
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
        // The list starts hidden. initLayout reveals it once a response shows there are items.
        mRecyclerView.setVisibility(View.GONE);
        layout_error = (LinearLayout) view.findViewById(R.id.layout_error);
        img_error =(ImageView) view.findViewById(R.id.img_error);
        tv_error =(TextView) view.findViewById(R.id.tv_error);
        initData();
        try {
            // A parse failure is only printed, which leaves userDto null.
            userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void initData() {
        personIdeaPageAdapter = new PersonIdeaPageAdapter(getContext());
        personIdeaPageAdapter.setDataListener(new OnDataListener() {
            @Override
            public String getMarkName() {
                // The adapter's mark name is read from the host activity through a cast, so this
                // fragment must sit inside PersonPage2Activity.
                return ((PersonPage2Activity)getActivity()).getMarkName();
            }
        });
        personIdeaPageAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewType, int position) {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips("请登录后体验该功能");
                    return;
                }
                // View type 0 toggles collect, 1 and 3 open the thought page, and 2 toggles
                // praise.
                switch (viewType) {
                    case 0:
                        collectIdea(position);
                        break;
                    case 1:
                    case 3:
                        IdeaAllDto ideaAllDto = personIdeaPageAdapter.getItemData(position);
                        // If the item is missing, ideaId stays empty and the page URL is still
                        // built with it.
                        String ideaId ="";
                        if(ideaAllDto!=null){
                            ideaId= Long.toString(ideaAllDto.getThinkId());
                        }
                        ExchangeWebActivity.start(getActivity(),AppConstants.exchangeHost+AppConstants.communityGetThoughtPath(ideaId),position);
                        break;
                    case 2:
                        praiseIdea(position);
                        break;
                }
            }
        });
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                getContext(), LinearLayoutManager.VERTICAL, Utils.dp2px(getContext(), 10), ContextCompat.getColor(getContext(), R.color.transparent)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(personIdeaPageAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isHaveFoot && !isLoading) {
                        getAllIdea();
                    }

                }
            }
        });
        start = 0;
        limit = 30;
        getAllIdea();
    }

    private void praiseIdea(int position) {
        // praiser is 0 (remove the like) when the thinkId is already in the local like list, and 1
        // (add a like) otherwise. The request carries the viewer's ID, nickname, icon and token.
        final int praiser = PersonalPre.getIdeaLikeList().contains(String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).praiseIdea(personIdeaPageAdapter.getItemData(position).getThinkId(), praiser, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object code, CommonResponse data) {
                // Keeps the local like list in step with the server. Adding a like posts event
                // class 4 and removing one posts class 5, each with the count the server returned.
                if (praiser == 1) {
                    PersonalPre.addIdeaLike(String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId()));
                    postFunc(0, 4, data.getData(), String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId()));
                } else {
                    PersonalPre.removeIdeaLike(String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId()));
                    postFunc(0, 5, data.getData(), String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId()));
                }
                IdeaAllDto allDto = personIdeaPageAdapter.getItemData(position);
                // The server's returned number replaces the item's praise count, and the row is
                // updated in place through set.
                allDto.setPraiserCount(data.getData());
                personIdeaPageAdapter.set(allDto, position);
            }
        });
    }

    private void collectIdea(int position) {
        // toFavour is 0 when the thinkId is already in the local collect list (uncollect), and 1
        // otherwise.
        final int toFavour = PersonalPre.getIdeaCollectList().contains(String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).collectIdea(PersonPre.getUserID(), PersonPre.getUserToken(), personIdeaPageAdapter.getItemData(position).getThinkId(), toFavour, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object code, CommonResponse data) {
                PersonalPre.updateIdeaCollectList(String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId()));
                IdeaAllDto allDto = personIdeaPageAdapter.getItemData(position);
                allDto.setFavourCount(data.getData());
                personIdeaPageAdapter.set(allDto, position);
                // The class is 2 - toFavour, so collecting (1) posts class 1 and uncollecting (0)
                // posts class 2. The number posted is the favour count the server returned.
                postFunc(0, 2 - toFavour, data.getData(), String.valueOf(personIdeaPageAdapter.getItemData(position).getThinkId()));
            }
        });
    }

    /**
     * Packs type, class, count and item id into an ExchangePostDto, serializes it with Gson and
     * posts it on the default EventBus under "person_exchange", so subscribers can sync their own
     * counts. Every call in this file passes type 0.
     */
    private void postFunc(int type, int clz, int num, String id) {
        ExchangePostDto exchangePostDto = new ExchangePostDto();
        exchangePostDto.setType(type);
        exchangePostDto.setClz(clz);
        exchangePostDto.setNum(num);
        exchangePostDto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", new Gson().toJson(exchangePostDto)));
    }

    /**
     * @Description 获取感悟列表
     */
    private void getAllIdea() {
        isLoading = true;
        UserHttpHelper.getInstace(getContext()).ideaHistory(userId,start,limit, new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class, getContext()) {

            @Override
            public void onStarted() {
                // The progress flag is cleared before the base onStarted runs, so the base class
                // sees the new setting when the page request starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object code, MyIdeaListResponse data) {
                if (data.getData() != null) {
                    // start of 0 marks the first page, so earlier items are cleared first. A null
                    // data list skips all of this and leaves the counters unchanged.
                    if (start == 0) {
                        personIdeaPageAdapter.clear();
                    }
                    personIdeaPageAdapter.addAll(data.getData());
                    // Example: 30 items returned means start becomes 30 and isHaveFoot is true. A
                    // later page of 7 means start becomes 37 and isHaveFoot is false, so idle
                    // scrolls stop fetching.
                    limit = data.getData().size();
                    start = start + limit;
                    if (limit < 30) {
                        isHaveFoot = false;
                    } else {
                        isHaveFoot = true;
                    }
                }
                personIdeaPageAdapter.setHaseMore(isHaveFoot);
                initLayout();
            }

            @Override
            public void onResultFail(Object code, MyIdeaListResponse data) {
                super.onResultFail(code, data);
                // On failure, limit goes back to the page size of 30 and the other counters stay as
                // they were. The layout is still refreshed so an empty list shows the message.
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
     * With no items, shows the error image and the "no idea" text and hides the list. Otherwise it
     * hides the error views and shows the list.
     */
    private void initLayout() {
        if (personIdeaPageAdapter.isEmpty()) {
            layout_error.setVisibility(View.VISIBLE);
            img_error.setVisibility(View.VISIBLE);
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText(getString(R.string.this_user_has_no_idea));
            mRecyclerView.setVisibility(View.GONE);
        } else {
            layout_error.setVisibility(View.GONE);
            img_error.setVisibility(View.GONE);
            tv_error.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

}
