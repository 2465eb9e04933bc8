/*
 * Shows a paged list of the users returned by getFocusMe, with the total from followCount above
 * it, and lets the viewer follow or unfollow each one from its row. Paging state lives in start
 * and limit, which both refresh and load-more read, and getMyFocus advances them after each reply.
 * A toggle goes to the server first and changes the row only on success, then reports the change
 * to the host IdeaFocusActivity. The host can push changes made elsewhere back in through
 * changeFocusType.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.DialogInterface;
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
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.adapter.FocusListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FocusDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.FocusResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is injected through xUtils, and initWidget casts the host activity, so this fragment
 * can only live inside IdeaFocusActivity.
 */
@ContentView(R.layout.fragment_focus_list)
public class FocusMeFragment extends BaseFragment {
  @ViewInject(R.id.focus_list)
  LRecyclerView focusList;
  @ViewInject(R.id.list_container)
  LinearLayout listContainer;
  @ViewInject(R.id.no_focus_page)
  LinearLayout noFocusPage;
  @ViewInject(R.id.focus_num)
  TextView focusNum;
  @ViewInject(R.id.shield_man)
  TextView shieldMan;

  private LRecyclerViewAdapter lRecyclerViewAdapter;
  private FocusListAdapter focusListAdapter;
  private IdeaFocusActivity ideaFocusActivity;

  /**
   * Offset of the next page to request. It advances by the number of rows each response returns.
   */
  private int start = 0;
  /**
   * Page size to request. After each response it holds the size of the page just received, so a
   * value below 30 means the last page was reached. For example, pages of 30 and then 12 leave
   * start at 42 and limit at 12, and the next load-more stops.
   */
  private int limit = 30;

  @Override
  public void initWidget(View view) {
    super.initWidget(view);

    // Throws ClassCastException if the host is not an IdeaFocusActivity.
    ideaFocusActivity = (IdeaFocusActivity) getActivity();

    focusListAdapter = new FocusListAdapter(getContext(), false);
    lRecyclerViewAdapter = new LRecyclerViewAdapter(focusListAdapter);
    focusList.setLayoutManager(new LinearLayoutManager(getContext()));
    focusList.setAdapter(lRecyclerViewAdapter);

    // The footer's third colour follows dark mode. The first two stay transparent.
    int colorSelect = PersonPre.getDark() ? R.color.dark_normal_color : R.color.back_gray_light;
    focusList.setFooterViewColor(R.color.transparent, R.color.transparent, colorSelect);

    shieldMan.setVisibility(View.GONE);

    focusList.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Resetting start to 0 also makes the success handler clear the old rows before adding the
        // first page.
        start = 0;
        limit = 30;
        getMyFocus();
      }
    });
    focusList.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // A short or failed last page (limit below 30) ends paging until the next refresh.
        if (limit < 30) {
          focusList.setNoMore(true);
          return;
        }
        getMyFocus();
      }
    });
    lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        PersonPageActivity.start(getActivity(), focusListAdapter.getItemData(position).getUserId());
      }
    });
    focusListAdapter.setOnViewClickListener(new OnViewClickListener() {
      @Override
      public void onViewClick(int viewId, final int position) {
        // A confirmation is asked only when unfollowing. Following goes straight to the request.
        if (focusListAdapter.getItemData(position).getHasAttention() == 1) {
          DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_cancel_focus), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              focusPerson(position);
            }
          });
        }else{
          focusPerson(position);
        }
      }
    });

    getFocusNum();
    getMyFocus();
  }

  /**
   * Sends 1 minus the row's current hasAttention as the new state, so 1 becomes 0 (unfollow) and 0
   * becomes 1 (follow).
   */
  private void focusPerson(final int position) {
    UserHttpHelper.getInstace(getContext()).focusPerson(
        PersonPre.getUserID(), PersonPre.getUserToken(), ideaFocusActivity.getUserDto().getNickName(),
        ideaFocusActivity.getUserDto().getIcon(), focusListAdapter.getItemData(position).getUserId(),
        1 - focusListAdapter.getItemData(position).getHasAttention(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
      @Override
      public void onResultSuccess(Object object, CommonResponse response) {
        // Flips the local state only after the server accepts the change.
        FocusDto focusDto = focusListAdapter.getItemData(position);
        focusDto.setHasAttention(1 - focusDto.getHasAttention());
        if (focusDto.getHasAttention() == 1) {
          PersonalPre.addFollow(focusListAdapter.getItemData(position).getUserId());
          ideaFocusActivity.addFoucs();
        } else {
          ideaFocusActivity.deleteFocus(focusDto.getUserId());
          PersonalPre.removeFollowList(focusListAdapter.getItemData(position).getUserId());
        }
        // Tells the host the new state so other lists showing the same user can match it.
        ideaFocusActivity.changeMy(focusDto.getUserId(), focusDto.getHasAttention());
        focusListAdapter.set(focusDto, position);
      }
    });
  }

  private void getMyFocus() {
    UserHttpHelper.getInstace(getContext()).getFocusMe(PersonPre.getUserID(), PersonPre.getUserToken(), start, limit, new BaseHttpCallBack<FocusResponse>(FocusResponse.class, getContext()) {
      @Override
      public void onStarted() {
        super.setShowProgress(false);
        super.onStarted();
      }

      @Override
      public void onResultSuccess(Object object, FocusResponse response) {
        // A start of 0 means a first load or a refresh, so the old rows are dropped.
        if (start == 0) {
          focusListAdapter.clear();
        }
        if (response.getData() != null) {
          focusListAdapter.addAll(response.getData());
          // The page size becomes the new limit and moves the offset. A null data list sets limit
          // to 0, which ends load-more.
          limit = response.getData().size();
          start += limit;
        } else {
          limit = 0;
        }

        if (focusListAdapter.isEmpty()) {
          noFocusPage.setVisibility(View.VISIBLE);
          listContainer.setVisibility(View.GONE);
        } else {
          noFocusPage.setVisibility(View.GONE);
          listContainer.setVisibility(View.VISIBLE);
        }
        lRecyclerViewAdapter.notifyDataSetChanged();
        focusList.refreshComplete(0);
      }

      @Override
      public void onResultFail(Object object, FocusResponse response) {
        super.onResultFail(object, response);
        // After a failure, limit 0 blocks further load-more until a refresh resets it to 30.
        limit = 0;
        lRecyclerViewAdapter.notifyDataSetChanged();
        focusList.refreshComplete(0);
      }

      @Override
      public void onError(Throwable th, boolean isOnCallback) {
        super.onError(th, isOnCallback);
        limit = 0;
        lRecyclerViewAdapter.notifyDataSetChanged();
        focusList.refreshComplete(0);
      }
    });
  }

  private void getFocusNum() {
    UserHttpHelper.getInstace(getContext()).followCount(PersonPre.getUserID(), PersonPre.getUserToken(), 2, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
      @Override
      public void onStarted() {
        super.setShowProgress(false);
        super.onStarted();
      }

      @Override
      public void onResultSuccess(Object object, CommonResponse response) {
        // Fills the count text from the returned data with the focus_me_num format string.
        focusNum.setText(getString(R.string.focus_me_num, response.getData()));
      }
    });
  }

  /**
   * Called by the host to match a row to a change made elsewhere. -1 means no change and is
   * ignored. The first row whose userId matches is updated; if none matches, nothing happens.
   */
  public void changeFocusType(String userId, int hasAttention) {
    if (hasAttention == -1) return;
    int hasFoucsMan = -1;
    for (int i = 0; i < focusListAdapter.getDataList().size(); i++) {
      if (focusListAdapter.getItemData(i).getUserId().equals(userId)) {
        hasFoucsMan = i;
        break;
      }
    }
    if (hasFoucsMan != -1) {
      FocusDto dto = focusListAdapter.getItemData(hasFoucsMan);
      dto.setHasAttention(hasAttention);
      focusListAdapter.set(dto, hasFoucsMan);
    }
  }
}
