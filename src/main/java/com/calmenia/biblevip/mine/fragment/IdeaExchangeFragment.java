/*
 * Shows the viewer's interaction records (nickname, content, reply, time, and a like marker) and
 * opens the idea or discussion a row points to. The list is cached as JSON in PersonalPre. Each
 * load first fills the adapter from that cache, then fetches new records from the server, adds
 * them, saves the whole list back, and calls interactionRemove with the current time. A tapped row
 * is checked with checkExist first: deleted targets are dropped from both the list and the cache,
 * and live ones open their detail screen. clearExchange and isExchangeClear let the host wipe the
 * list or test whether it is empty.
 */
package com.calmenia.biblevip.mine.fragment;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.idea.activity.IdeaDetailActivity;
import com.calmenia.biblevip.idea.activity.IdeaReplyActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaCommunicateDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaCommunicateResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_idea_exchange)
public class IdeaExchangeFragment extends BaseFragment {
  private String TAG = "IdeaExchangeFragment";

  @ViewInject(R.id.interact_list)
  LRecyclerView interactList;
  @ViewInject(R.id.no_idea_message)
  LinearLayout noIdeaMessage;

  private LRecyclerViewAdapter lRecyclerViewAdapter;
  private Gson gson;
  private InteractAdapter interactAdapter;

  /**
   * Like marker drawn to the right of the nickname. Its bounds are set once in initWidget because
   * setCompoundDrawables uses a drawable's existing bounds and draws nothing without them.
   */
  private Drawable drawable_2;

  @Override
  public void initWidget(View view) {
    super.initWidget(view);
    gson = new Gson();
    // The dark or light variant is chosen once here, so a theme change needs the fragment to be
    // recreated before this drawable updates.
    drawable_2 = ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
    drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());

    interactAdapter = new InteractAdapter();
    lRecyclerViewAdapter = new LRecyclerViewAdapter(interactAdapter);
    interactList.setLayoutManager(new LinearLayoutManager(getContext()));
    interactList.setAdapter(lRecyclerViewAdapter);
    // The whole list comes back in one request, so there is no paging.
    interactList.setLoadMoreEnabled(false);

    interactList.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Refresh clears the rows, and getIdeaExchange then reloads the cache and fetches again,
        // so cached rows are not duplicated.
        interactAdapter.clear();
        lRecyclerViewAdapter.notifyDataSetChanged();
        getIdeaExchange();
      }
    });
    lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        judgeIsExist(position);
      }
    });

    getIdeaExchange();
  }

  private void getIdeaExchange() {
    // Malformed cached JSON is caught here, and the screen continues with only the server data.
    try {
      if (!TextUtils.isEmpty(PersonalPre.getCommunicateList())) {
        ArrayList<IdeaCommunicateDto> dtos = new ArrayList<IdeaCommunicateDto>(Arrays.asList(gson.fromJson(PersonalPre.getCommunicateList(), IdeaCommunicateDto[].class)));
        // Uses the natural ordering of IdeaCommunicateDto as a Comparable.
        Collections.sort(dtos); //排序
        interactAdapter.addAll(dtos);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    UserHttpHelper.getInstace(getContext()).interactionList(PersonPre.getUserID(), PersonPre.getUserToken(),
        new BaseHttpCallBack<IdeaCommunicateResponse>(IdeaCommunicateResponse.class, getContext()) {
          @Override
          public void onResultSuccess(Object object, IdeaCommunicateResponse response) {
            if (response.getData() != null) {
              ArrayList<IdeaCommunicateDto> dtos = new ArrayList<IdeaCommunicateDto>(response.getData());
              Collections.sort(dtos); //排序
              // The fresh records are sorted among themselves only; the combined list is not
              // sorted again as a whole.
              interactAdapter.addAllStart(dtos);
              // The cache now holds both the earlier cached rows and the fresh ones, so records
              // stay on this device.
              PersonalPre.saveCommunicateList(gson.toJson(interactAdapter.getDataList()));
              // The timestamp is taken after the cache is saved and is passed on in milliseconds.
              final long firstTime = System.currentTimeMillis();
              removeRecord(firstTime);
            }
            if (interactAdapter.isEmpty()) {
              noIdeaMessage.setVisibility(View.VISIBLE);
              interactList.setVisibility(View.GONE);
            } else {
              noIdeaMessage.setVisibility(View.GONE);
              interactList.setVisibility(View.VISIBLE);
            }
            lRecyclerViewAdapter.notifyDataSetChanged();
            interactList.refreshComplete(0);
          }

          @Override
          public void onResultFail(Object object, IdeaCommunicateResponse response) {
            super.onResultFail(object, response);
            if (interactAdapter.isEmpty()) {
              noIdeaMessage.setVisibility(View.VISIBLE);
              interactList.setVisibility(View.GONE);
            } else {
              noIdeaMessage.setVisibility(View.GONE);
              interactList.setVisibility(View.VISIBLE);
            }
            lRecyclerViewAdapter.notifyDataSetChanged();
            interactList.refreshComplete(0);
          }

          @Override
          public void onError(Throwable th, boolean isOnCallback) {
            super.onError(th, isOnCallback);
            if (interactAdapter.isEmpty()) {
              noIdeaMessage.setVisibility(View.VISIBLE);
              interactList.setVisibility(View.GONE);
            } else {
              noIdeaMessage.setVisibility(View.GONE);
              interactList.setVisibility(View.VISIBLE);
            }
            lRecyclerViewAdapter.notifyDataSetChanged();
            interactList.refreshComplete(0);
          }
        });
  }

  private void judgeIsExist(final int position) {
    // A thinkId above 0 marks the row as an idea. Otherwise it is treated as a discussion and
    // discussId is used.
    final boolean isThink = interactAdapter.getItemData(position).getThinkId() > 0;
    long id = 0;
    if (isThink) {
      id = interactAdapter.getItemData(position).getThinkId();
    } else {
      id = interactAdapter.getItemData(position).getDiscussId();
    }
    // The type argument is 0 for an idea and 1 for a discussion.
    UserHttpHelper.getInstace(getContext()).checkExist(id, isThink ? 0 : 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
      @Override
      public void onResultSuccess(Object object, CommonResponse response) {
        // A data value of 0 means the target no longer exists. Any other value opens it.
        if (response.getData() == 0) {
          if (isThink) {
            showTips(getString(R.string.idea_has_been_delete));
          } else {
            showTips(R.string.comment_already_delete);
          }
          // Removes by the position captured at click time, then saves the shortened list so the
          // row does not return from the cache.
          interactAdapter.remove(position);
          lRecyclerViewAdapter.notifyDataSetChanged();
          if (interactAdapter.isEmpty()) {
            noIdeaMessage.setVisibility(View.VISIBLE);
            interactList.setVisibility(View.GONE);
          } else {
            noIdeaMessage.setVisibility(View.GONE);
            interactList.setVisibility(View.VISIBLE);
          }
          PersonalPre.saveCommunicateList(gson.toJson(interactAdapter.getDataList()));
        } else {
          if (interactAdapter.getItemData(position).getThinkId() > 0) {
            IdeaDetailActivity.start(getActivity(), interactAdapter.getItemData(position).getThinkId());
          } else {
            IdeaReplyActivity.start(getActivity(), interactAdapter.getItemData(position).getDiscussId());
          }
        }
      }
    });
  }

  /**
   * Called by the host. It empties the adapter, stores an empty string so the next load finds no
   * cache, and shows the empty page.
   */
  public void clearExchange() {
    interactAdapter.clear();
    lRecyclerViewAdapter.notifyDataSetChanged();
    PersonalPre.saveCommunicateList("");
    interactList.setVisibility(View.GONE);
    noIdeaMessage.setVisibility(View.VISIBLE);
  }

  public boolean isExchangeClear() {
    return interactAdapter.isEmpty();
  }

  /**
   * Runs without a progress dialog, and a success changes nothing here. Failures go only to the
   * base callback.
   */
  private void removeRecord(long timeStamp) {
    UserHttpHelper.getInstace(getContext()).interactionRemove(PersonPre.getUserID(), PersonPre.getUserToken(), timeStamp, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
      @Override
      public void onStarted() {
        super.setShowProgress(false);
        super.onStarted();
      }

      @Override
      public void onResultSuccess(Object object, CommonResponse response) {

      }
    });
  }

  /**
   * An inner class, so it can use the fragment's context, drawable_2 and getActivity.
   */
  private class InteractAdapter extends BaseAdapter<IdeaCommunicateDto> {
    private LayoutInflater inflater;

    /**
     * mContext is the BaseAdapter field the bind code reads colours from.
     */
    public InteractAdapter() {
      mContext = getContext();
      inflater = LayoutInflater.from(getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
      View itemView = inflater.inflate(R.layout.item_idea_interact, parent, false);
      return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
      ViewHolder viewHolder = (ViewHolder) holder;
      viewHolder.itemNick.setText(mDataList.get(position).getNickName());
      viewHolder.itemContent.setText(mDataList.get(position).getContent());
      viewHolder.itemReply.setText(mDataList.get(position).getReplyContent());

      GlideHelper.showCircleUserAvatar(mDataList.get(position).getAvatar(), viewHolder.itemAvatar);
      viewHolder.itemTime.setText(DateStampUtils.getDiffTime(mDataList.get(position).getTime()));

      viewHolder.itemNick.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
      viewHolder.itemContent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
      viewHolder.itemContent.setBackgroundResource(PersonPre.getDark() ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
      viewHolder.itemTime.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
      viewHolder.itemReply.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
      viewHolder.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

      // The first row has no divider line above it.
      if (position == 0) {
        viewHolder.topLine.setVisibility(View.GONE);
      } else {
        viewHolder.topLine.setVisibility(View.VISIBLE);
      }

      // A praised record shows the like marker beside the nickname and hides the reply text.
      // Otherwise the reply is shown and the marker is cleared, which matters because views are
      // recycled.
      if (mDataList.get(position).getHasPraise() == 1) {
        viewHolder.itemReply.setVisibility(View.GONE);
        viewHolder.itemNick.setCompoundDrawables(null, null, drawable_2, null);
      } else {
        viewHolder.itemReply.setVisibility(View.VISIBLE);
        viewHolder.itemNick.setCompoundDrawables(null, null, null, null);
      }

      viewHolder.itemAvatar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Ignores a second tap that follows within the 500 ms guard.
          if (Tools.isButtonDubleClick500()) {
            return;
          }
          // Opens the user returned by getrUserId for this record.
          PersonPageActivity.start(getActivity(), mDataList.get(position).getrUserId());
        }
      });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
      @ViewInject(R.id.item_avatar)
      ImageView itemAvatar;
      @ViewInject(R.id.item_nick)
      TextView itemNick;
      @ViewInject(R.id.item_time)
      TextView itemTime;
      @ViewInject(R.id.item_content)
      TextView itemContent;
      @ViewInject(R.id.item_reply)
      TextView itemReply;
      @ViewInject(R.id.top_line)
      View topLine;

      public ViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
      }
    }
  }
}
