/*
 * Shows the users the signed-in account has blocked and lets each one be unblocked or blocked
 * again in place. initWidget sets up a plain vertical list with no pull-to-refresh or paging, then
 * getShieldMan fetches the whole list once into ShieldAdapter. Tapping a row's button calls
 * cancelIgnore or ignoreMan. On server success, each of these updates cancelIgnoreList, redraws
 * that row and broadcasts the change over EventBus. Rows are never removed, so an unblocked user
 * stays listed, with a button to block them again, until the screen is reopened.
 */
package com.calmenia.biblevip.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IgnoreDto;
import com.calmenia.httplib.dto.IgnorePostDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IgnoreResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_shield_man)
public class ShieldActivity extends BaseBibleActivity {
    @ViewInject(R.id.shield_man)
    LRecyclerView shieldMan;
    @ViewInject(R.id.no_shield)
    TextView noShield;
    private ShieldAdapter shieldAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Adapter positions of users unblocked during this visit. The adapter reads this set to pick
     * each button's label, so it is keyed by position, not by user id, and it is lost when the
     * activity closes.
     */
    private Set<Integer> cancelIgnoreList = new HashSet<>();
    private Gson gson;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        shieldAdapter = new ShieldAdapter();
        gson = new Gson();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(shieldAdapter);
        shieldMan.setLayoutManager(new LinearLayoutManager(this));
        shieldMan.setAdapter(lRecyclerViewAdapter);
        // The whole list comes from one request, so pull-to-refresh and load-more are both
        // switched off.
        shieldMan.setPullRefreshEnabled(false);
        shieldMan.setLoadMoreEnabled(false);
        getShieldMan();
    }

    /**
     * Replaces the adapter's data with the server's block list and shows the empty-state text only
     * when that list has no entries. Nothing happens on failure, so the list stays as it was.
     */
    private void getShieldMan(){
        UserHttpHelper.getInstace(this).getIgnorePerson(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<IgnoreResponse>(IgnoreResponse.class,this) {
            @Override
            public void onResultSuccess(Object o, IgnoreResponse response) {
                shieldAdapter.setDataList(response.getData());
                if (shieldAdapter.isEmpty()){
                    noShield.setVisibility(View.VISIBLE);
                }else {
                    noShield.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Blocks the user at this position again. Only on success is the position dropped from
     * cancelIgnoreList, which returns the row to the unblock label and posts flag 1. On failure
     * the row keeps its state.
     */
    private void ignoreMan(int position){
        UserHttpHelper.getInstace(this).ignoreSb(PersonPre.getUserID(), PersonPre.getUserToken(), shieldAdapter.getItemData(position).getIgnoreId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse response) {
                cancelIgnoreList.remove(position);
                shieldAdapter.notifyItemChanged(position);
                // Screens listening for "ignore" receive the user id, the blocked id and flag 1 as
                // JSON.
                EventBus.getDefault().post(new MessageEvent("ignore",gson.toJson(new IgnorePostDto(PersonPre.getUserID(), shieldAdapter.getItemData(position).getIgnoreId(),1))));
            }
        });
    }

    /**
     * Unblocks the user at this position. On success the position joins cancelIgnoreList, which
     * flips the row's button to the re-block label, and the "ignore" event is posted with flag 0.
     */
    private void cancelIgnore(int position){
        UserHttpHelper.getInstace(this).cancelIgnore(PersonPre.getUserID(), PersonPre.getUserToken(), shieldAdapter.getItemData(position).getIgnoreId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse response) {
                cancelIgnoreList.add(position);
                shieldAdapter.notifyItemChanged(position);
                EventBus.getDefault().post(new MessageEvent("ignore",gson.toJson(new IgnorePostDto(PersonPre.getUserID(), shieldAdapter.getItemData(position).getIgnoreId(),0))));
            }
        });
    }





    /**
     * Binds each IgnoreDto to a row inflated from item_shield_man and restyles every field on each
     * bind for dark or light mode.
     */
    private class ShieldAdapter extends BaseAdapter<IgnoreDto> {
        private LayoutInflater inflater;

        ShieldAdapter() {
            // mContext has to be set before the inflater is created from it.
            mContext = ShieldActivity.this;
            inflater = LayoutInflater.from(mContext);
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_shield_man, parent, false));
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder myHolder = (ViewHolder) viewHolder;
            // Only the first row shows the top spacer; every later row shows a divider line
            // instead. The list therefore starts with a gap, and the rows below it are separated
            // by lines.
            if (position==0){
                myHolder.topSpace.setVisibility(View.VISIBLE);
                myHolder.topLine.setVisibility(View.GONE);
            }else {
                myHolder.topSpace.setVisibility(View.GONE);
                myHolder.topLine.setVisibility(View.VISIBLE);
            }
            // Theme resources are chosen on every bind, so a rebind after a mode change picks up
            // the new colors.
            myHolder.allContainer.setBackgroundResource(PersonPre.getDark()? com.calmenia.biblevip.R.drawable.common_item_back_dark:com.calmenia.biblevip.R.drawable.common_item_back_light);
            myHolder.focusText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark()? com.calmenia.biblevip.R.color.focus_text_dark: com.calmenia.biblevip.R.color.focus_text_light));
            myHolder.focusText.setBackgroundResource(PersonPre.getDark()? R.drawable.my_focus_select_dark:com.calmenia.biblevip.R.drawable.my_focus_select_light);
            myHolder.focusName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()? com.calmenia.biblevip.R.color.main_text_dark: com.calmenia.biblevip.R.color.main_text_light));
            myHolder.focusName.setText(mDataList.get(position).getNickName());
            GlideHelper.showCircleUserAvatar(mDataList.get(position).getIcon(),myHolder.focusIcon);
            // A position in cancelIgnoreList means that user is currently unblocked: the button is
            // selected and offers to block again. Otherwise it offers to unblock.
            if (cancelIgnoreList.contains(position)){
                myHolder.focusText.setSelected(true);
                myHolder.focusText.setText(mContext.getString(R.string.shield));
            }else {
                myHolder.focusText.setSelected(false);
                myHolder.focusText.setText(mContext.getString(R.string.cancel_shield));
            }
            myHolder.vipIcon.setVisibility(View.GONE);
            // The listener captures this bind's position, but the set is checked at click time, so
            // repeated taps alternate between the two server calls.
            myHolder.focusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelIgnoreList.contains(position)){
                        ignoreMan(position);
                    }else {
                        cancelIgnore(position);
                    }
                }
            });
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.focus_icon)
            private ImageView focusIcon;
            @ViewInject(R.id.vip_icon)
            private ImageView vipIcon;
            @ViewInject(R.id.focus_name)
            private TextView focusName;
            @ViewInject(R.id.focus_nick)
            private TextView focusNick;
            @ViewInject(R.id.focus_text)
            private TextView focusText;
            @ViewInject(R.id.top_space)
            private View topSpace;
            @ViewInject(R.id.top_line)
            private View topLine;
            @ViewInject(R.id.all_container)
            private FrameLayout allContainer;
            @ViewInject(R.id.focus_name_container)
            private LinearLayout focusNameContainer;
            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills the annotated fields from itemView; they stay null until this call
                // runs.
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Only the back button is routed here, and it simply closes the screen.
     */
    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }
}
