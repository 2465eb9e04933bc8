/*
 * Shows one user's prayer posts in a paged list and lets a logged-in viewer open, praise or add
 * each one to an intercession box. onCreateView reads the stored user profile, then initData wires
 * the adapter callbacks and scroll listener and loads the first page through getAllPray.
 * Paging state (start, limit, isHaveFoot) is shared between the scroll listener and the fetch
 * callback. Each praise or box action is sent to the server first, then local preferences and the
 * row are updated, and postFunc broadcasts the change on EventBus under "person_exchange".
 * initLayout swaps between the list and the empty-state views after every fetch.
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
import com.calmenia.biblevip.exchange.adapter.PersonPrayAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.RecycleViewDivider;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangePostDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.exchange.PrayDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PrayResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;

public class PrayFragment extends BaseFragment {
    /**
     * View references found in fragment_only_recycleview during onCreateView; they stay null until
     * then.
     */
    RecyclerView mRecyclerView;
    LinearLayout layout_error;
    ImageView img_error;
    TextView tv_error;
    private PersonPrayAdapter personPrayAdapter;
    /**
     * Offset of the next page to request; it grows by the size of each page received.
     */
    private int start = 0;
    /**
     * Page size for the next request; it is overwritten with the size of the last page received.
     */
    private int limit = 30;
    /**
     * True when the last page was full (30 items), so an idle scroll fetches another page.
     */
    boolean isHaveFoot = false;
    /**
     * True while a page request is out, so the scroll listener asks for no second copy of it.
     */
    boolean isLoading = false;
    /**
     * Id of the user whose prayers are listed, passed to findPray.
     */
    String userId;
    /**
     * Viewer's own profile; addPrayBox sends its nickname and icon with the request.
     */
    private UserDto userDto;

    /**
     * Used when the system re-creates the fragment; userId then comes back from the arguments.
     */
    public PrayFragment() {
    }

    public PrayFragment(String userId) {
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
        // Parsing failure is only printed, so userDto keeps its previous value, which on a new
        // fragment is null.
        try {
            userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData();
        return view;
    }

    private void initData() {
        personPrayAdapter = new PersonPrayAdapter(getContext());
        personPrayAdapter.setDataListener(new OnDataListener() {
            @Override
            public String getMarkName() {
                // Assumes the host activity is a PersonPage2Activity; any other host makes this
                // cast throw ClassCastException.
                return ((PersonPage2Activity)getActivity()).getMarkName();
            }
        });
        personPrayAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int type, int postion) {
                // Every row action needs a logged-in user; without a user id a tip is shown and
                // nothing is sent.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips("请登录后体验该功能");
                    return;
                }
                // Types 0, 1 and 4 open the prayer details page (0 with active=1, 1 and 4 with
                // active=0); 2 praises the prayer; 3 adds it to or removes it from the box.
                switch (type) {
                    case 0:
                        ExchangeWebActivity.start(getActivity(), AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + personPrayAdapter.getItemData(postion).getPrayId() + "&active=1" + "&reback=1", postion);
                        break;
                    case 1:
                    case 4:
                        ExchangeWebActivity.start(getActivity(), AppConstants.exchangeHost + "#/community/center/pray/details?prayId=" + personPrayAdapter.getItemData(postion).getPrayId() + "&active=0" + "&reback=1", postion);
                        break;
                    case 2:
                        praisePray(postion);
                        break;
                    case 3:
                        addPrayBox(postion);
                        break;
                    default:
                        break;
                }
            }
        });
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, Utils.dp2px(getContext(), 10), ContextCompat.getColor(getContext(), R.color.transparent)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(personPrayAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page is loaded each time scrolling comes to rest while isHaveFoot is true and
                // no page request is out, whatever the scroll position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isHaveFoot && !isLoading) {
                    getAllPray();
                }
            }
        });
        // Loads the first page with start 0 and limit 30.
        start = 0;
        limit = 30;
        getAllPray();
    }

    private void praisePray(int postion) {
        // state is 0 when the prayer id is already in the local praised set and 1 when it is not;
        // the server gets this value to choose the action.
        int state = PersonalPre.getUserHasPray().contains(String.valueOf(personPrayAdapter.getItemData(postion).getPrayId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).prayPraise(PersonPre.getUserID(), PersonPre.getUserToken(), personPrayAdapter.getItemData(postion).getPrayId(), state, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                // Local state is changed only after the server confirms, so a failed request
                // leaves the stored set as it was.
                PersonalPre.updateUserHasPray(String.valueOf(personPrayAdapter.getItemData(postion).getPrayId()));
                PrayDto prayDto = personPrayAdapter.getItemData(postion);
                // The response data is the prayer's new praise count, which replaces the old one
                // before the row is redrawn.
                prayDto.setPraiserCount(response.getData());
                personPrayAdapter.set(prayDto,postion);
                // clz is 15 - state: 14 when the prayer was not praised yet (state 1) and 15 when
                // it was (state 0).
                postFunc(1,15-state,response.getData(),String.valueOf(personPrayAdapter.getItemData(postion).getPrayId()));
            }
        });
    }

    private void addPrayBox(int postion) {
        // Same rule as praisePray: 0 when the id is already in the local intercession box, 1
        // otherwise.
        int state = PersonalPre.getIntercedeBox().contains(String.valueOf(personPrayAdapter.getItemData(postion).getPrayId())) ? 0 : 1;
        UserHttpHelper.getInstace(getContext()).addOrRemovePrayBox(PersonPre.getUserID(), PersonPre.getUserToken(), personPrayAdapter.getItemData(postion).getPrayId(), state, userDto.getNickName(), userDto.getIcon(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                PersonalPre.updateIntercedeBox(String.valueOf(personPrayAdapter.getItemData(postion).getPrayId()));
                // No count is stored here, so the row is only redrawn to reflect the updated box
                // membership.
                personPrayAdapter.notifyItemChanged(postion);
                // clz is 12 - state: 11 when adding (state 1) and 12 when removing (state 0).
                postFunc(1,12-state,response.getData(),String.valueOf(personPrayAdapter.getItemData(postion).getPrayId()));
            }
        });
    }

    /**
     * Serializes type, clz, count and id to JSON and posts it as a "person_exchange" MessageEvent;
     * type 1 is used for prayers here.
     */
    private void postFunc(int type,int clz,int num,String id) {
        ExchangePostDto dto = new ExchangePostDto();
        dto.setType(type);
        dto.setClz(clz);
        dto.setNum(num);
        dto.setId(id);
        EventBus.getDefault().post(new MessageEvent("person_exchange", new Gson().toJson(dto)));
    }
    private void getAllPray() {
        // Fetches prayers: findPray for userId from offset start, at most
        // limit items, with -1 as the third filter.
        isLoading = true;
        UserHttpHelper.getInstace(getContext()).findPray(userId, null, -1, start, limit, new BaseHttpCallBack<PrayResponse>(PrayResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, PrayResponse response) {
                if (response.getData() != null) {
                    // Offset 0 means a first load, so old rows are dropped before the new page is
                    // appended.
                    if (start == 0) {
                        personPrayAdapter.clear();
                    }
                    personPrayAdapter.addAll(response.getData());
                    // Example: a first page of 30 sets start to 30 and isHaveFoot to true; a next
                    // page of 12 sets start to 42, limit to 12 and isHaveFoot to false, so
                    // scrolling stops loading.
                    limit = response.getData().size();
                    start += limit;
                    if (limit < 30) {
                        isHaveFoot = false;
                    } else {
                        isHaveFoot = true;
                    }
                }
                // When the data is null, the adapter keeps its rows and isHaveFoot keeps its
                // previous value.
                personPrayAdapter.setHaseMore(isHaveFoot);
                initLayout();
            }

            @Override
            public void onResultFail(Object tag, PrayResponse response) {
                super.onResultFail(tag, response);
                // On a failed or errored request limit goes back to 30 while start and isHaveFoot
                // stay unchanged.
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
        // The empty-state image and "no prayer" text show only when the adapter holds no rows
        // after a fetch; otherwise the list is visible.
        if (personPrayAdapter.isEmpty()) {
            layout_error.setVisibility(View.VISIBLE);
            img_error.setVisibility(View.VISIBLE);
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText(getString(R.string.this_user_have_no_pray));
            mRecyclerView.setVisibility(View.GONE);
        } else {
            layout_error.setVisibility(View.GONE);
            img_error.setVisibility(View.GONE);
            tv_error.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
