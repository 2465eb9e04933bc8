/*
 * Shows the user's past reading plans from the server in pages of up to 30 rows, with
 * pull-to-refresh, load-more, delete and restart. The paging pair start/rowSize is shared by the
 * refresh and load-more listeners, onActivityResult and the fetch callbacks. rowSize is both the
 * size sent with each request and the count the last response returned, so a short page ends
 * paging. The inner adapter binds each plan row and passes its delete and restart taps back to the
 * activity. The activity then calls the server and, for a restart, also updates the local plan
 * store and posts an event.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_plan_history)
public class HistoryPlanActivity extends BaseBibleActivity {


    @ViewInject(R.id.history_list)
    LRecyclerView historyList;
    /**
     * Empty-state view, shown whenever the adapter holds no rows after a fetch or delete.
     */
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;
    private PlanHistoryAdapter planHistoryAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Offset of the next page, advanced by the number of rows each successful response returns.
     */
    private int start = 0;
    /**
     * Sent as the page size and then overwritten with the returned count. A value below 30 tells
     * load-more that the last page was reached, and 0 is set after any failure.
     */
    private int rowSize = 30;
    /**
     * Used only to serialize a plan body when restarting it.
     */
    private Gson gson;
    /**
     * Local store of plans, checked before a restart and updated after a successful one.
     */
    private PlanSaveDao planSaveDao;

    @Override
    public void initWidget(Bundle arguments) {
        super.initWidget(arguments);
        gson = new Gson();
        planSaveDao = new PlanSaveDao();
        // The adapter is created before the click listeners below are attached, and before the
        // first fetch, so rows never bind without a listener.
        planHistoryAdapter = new PlanHistoryAdapter();
        historyList.setLayoutManager(new LinearLayoutManager(this));
        new FirebaseUtils(mContext).doLogEvent("page_plan_history");
        // The LRecyclerView wrapper holds the plain adapter, so notify calls go to the wrapper and
        // item clicks are registered on it.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(planHistoryAdapter);
        historyList.setAdapter(lRecyclerViewAdapter);
        historyList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a full page of 30 leaves rowSize at 30 and start at 30, so another page
                // is fetched; a page of 12 sets rowSize to 12 and the next load-more only marks
                // the list as finished.
                if(rowSize < 30){
                    historyList.setNoMore(true);
                }else{
                    getHistoryData();
                }
            }
        });
        historyList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both values are reset because a short or failed previous page leaves rowSize
                // below 30, which would shrink the request and stop paging.
                start = 0;
                rowSize = 30;
                getHistoryData();
            }
        });
        planHistoryAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int position) {
                if(viewId == R.id.delete_history){
                    DialogHelper.showEasyDialog(HistoryPlanActivity.this, getString(R.string.are_you_sure_delete_this_history_plan), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteData(position);
                        }
                    });
                } else if (viewId == R.id.card_text) {
                    // Either lookup finding the plan id locally means the same plan is already
                    // present, so a different warning is shown; both paths still restart on
                    // confirm.
                    if(planSaveDao.findData(planHistoryAdapter.getItemData(position).getPlanid()) == null && !planSaveDao.hasThisPlan(planHistoryAdapter.getItemData(position).getPlanid())){
                        DialogHelper.showEasyDialog(HistoryPlanActivity.this, getString(R.string.are_you_sure_restart_this_history_plan), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restart(position);
                            }
                        });
                    }else{
                        DialogHelper.showEasyDialog(HistoryPlanActivity.this, getString(R.string.you_have_same_plan_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restart(position);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the row body, rather than its buttons, opens the plan detail screen with
                // the row's plan object.
                MyPlanUpActivity.start(HistoryPlanActivity.this, true, planHistoryAdapter.getItemData(position));
            }
        });
        getHistoryData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When that request code comes back with result 2, the list is reloaded from the first
        // page.
        if(requestCode == 1060 && resultCode == 2){
            start = 0;
            rowSize = 30;
            getHistoryData();
        }
    }

    private void getHistoryData(){
        UserHttpHelper.getInstace(this).findHistoryPlan(PersonPre.getUserID(),
                PersonPre.getUserToken(), start, rowSize,
                new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object TAG, MyPlanResponse tResult) {
                        // Only a first-page response clears the list, so a refresh replaces rows
                        // while load-more appends them.
                        if(start == 0){
                            planHistoryAdapter.clear();
                        }
                        planHistoryAdapter.addAll(tResult.getData());
                        // Example: start 0 and 30 rows returned gives start 30; a following 30
                        // gives 60.
                        rowSize = tResult.getData().size();
                        start = start + rowSize;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        // Ends whichever refresh or load-more indicator is showing.
                        historyList.refreshComplete(0);
                        if(planHistoryAdapter.isEmpty()){
                            noPlanIn.setVisibility(View.VISIBLE);
                        }else{
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Zeroing rowSize makes the next load-more mark the list finished; start
                        // is left as is, so a refresh is needed to try again.
                        rowSize = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        historyList.refreshComplete(0);
                        if(planHistoryAdapter.isEmpty()){
                            noPlanIn.setVisibility(View.VISIBLE);
                        }else{
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResultFail(Object TAG, MyPlanResponse tResult) {
                        super.onResultFail(TAG, tResult);
                        rowSize = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        historyList.refreshComplete(0);
                        if(planHistoryAdapter.isEmpty()){
                            noPlanIn.setVisibility(View.VISIBLE);
                        }else{
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Binds MyPlanDto rows and forwards button taps as view id and position through
     * onViewClickListener.
     */
    private class PlanHistoryAdapter extends BaseAdapter<MyPlanDto>{

        private Drawable coinDrawable;
        private LayoutInflater inflater;

        public PlanHistoryAdapter() {
            mContext = HistoryPlanActivity.this;
            inflater = LayoutInflater.from(mContext);
            // setCompoundDrawables draws only within the drawable's bounds, so the bounds are set
            // once here to its intrinsic size.
            coinDrawable = ContextCompat.getDrawable(mContext, R.drawable.plan_coin);
            coinDrawable.setBounds(0,0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_plan_history, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // mDataList is the list kept by BaseAdapter, filled by addAll and cleared on a
            // first-page load.
            MyPlanDto itemData = mDataList.get(position);
            viewHolder.planTitle.setText(changeTitle(itemData.getName()));
            // Rows with deposit equal to 1 show the coin icon and hide the delete button, so they
            // cannot be deleted from this screen.
            if(mDataList.get(position).getDeposit() == 1){
                viewHolder.planTitle.setCompoundDrawables(null, null, coinDrawable, null);
                viewHolder.deleteHistory.setVisibility(View.GONE);
            }else{
                viewHolder.planTitle.setCompoundDrawables(null, null, null, null);
                viewHolder.deleteHistory.setVisibility(View.VISIBLE);
            }
            // End date is start plus days minus one whole days in milliseconds; the long cast
            // keeps the product from overflowing int. Example: 7 days gives start + 6 * 86400000 =
            // start + 518400000.
            viewHolder.planHistoryTime.setText(String.format("%s%s-%s", getString(R.string.time_day), DateStampUtils.formatUnixTime2(itemData.getStartTime()), DateStampUtils.formatUnixTime2(itemData.getStartTime() + (long)(itemData.getDays() - 1) * 24 * 60 * 60 * 1000)));
            // Progress uses the number of recorded days against the plan length, through
            // getPercent.
            viewHolder.planPercent.setText(getPercent(itemData.getDays(), itemData.getRecords().keySet().size()));
            viewHolder.planCard.setText(getString(R.string.all_plan_card_day, itemData.getRecords().keySet().size()));
            // Patch cards are appended to the card text only when at least one record is flagged.
            int patchCard = getPatchCard(itemData.getRecords());
            if(patchCard > 0){
                viewHolder.planCard.append(" " + getString(R.string.all_plan_card_patch, getPatchCard(itemData.getRecords())));
            }
            viewHolder.cardText.setText(getString(R.string.restart));
            viewHolder.planTitle.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ?
                            R.color.main_text_dark : R.color.main_text_light));
            viewHolder.planHistoryTime.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ?
                            R.color.text_gray_dark : R.color.text_gray_light));
            viewHolder.planPercent.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ?
                            R.color.text_color_not_dark : R.color.text_color_not_light));
            viewHolder.planCard.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ?
                            R.color.text_color_not_dark : R.color.text_color_not_light));
            // In light mode the color and button background are looked up by name from the current
            // style color, so a resource must exist for every style color value.
            viewHolder.cardText.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ?
                            R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            viewHolder.cardText.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.circle_button_empty_dark :  UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
            viewHolder.centerLine.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.line_color_dark :  R.drawable.line_color_light);
            // The listener captures the position at bind time and calls onViewClickListener
            // directly, so that listener must be set before any row binds.
            viewHolder.deleteHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClickListener.onViewClick(R.id.delete_history, position);
                }
            });
            viewHolder.cardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClickListener.onViewClick(R.id.card_text, position);
                }
            });
            viewHolder.allBack.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?
                    R.color.dark_default_color : R.color.white));
            viewHolder.deleteHistory.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ?
                            R.color.text_gray_dark : R.color.text_gray_light));
        }

        /**
         * Set by the activity in initWidget; receives R.id.delete_history or R.id.card_text with
         * the row position.
         */
        private OnViewClickListener onViewClickListener;

        public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
            this.onViewClickListener = onViewClickListener;
        }


        private class ViewHolder extends RecyclerView.ViewHolder{
            @ViewInject(R.id.center_line)
            View centerLine;
            @ViewInject(R.id.all_back)
            CardView allBack;
            @ViewInject(R.id.card_text)
            TextView cardText;
            @ViewInject(R.id.plan_percent)
            TextView planPercent;
            @ViewInject(R.id.plan_card)
            TextView planCard;
            @ViewInject(R.id.delete_history)
            TextView deleteHistory;
            @ViewInject(R.id.plan_history_time)
            TextView planHistoryTime;
            @ViewInject(R.id.plan_title)
            TextView planTitle;
            /**
             * xUtils fills the annotated fields from itemView; without this call they stay null.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * The row at position is removed only after the server reports success, so a failed delete
     * leaves the list unchanged.
     */
    private void deleteData(int position){
        UserHttpHelper.getInstace(HistoryPlanActivity.this).deletePlan(PersonPre.getUserID(),
                PersonPre.getUserToken(), planHistoryAdapter.getItemData(position).getPlanid(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object TAG, CommonResponse tResult) {
                        // The empty view is re-checked because removing the last row leaves
                        // nothing to show.
                        planHistoryAdapter.remove(position);
                        if(planHistoryAdapter.isEmpty()){
                            noPlanIn.setVisibility(View.VISIBLE);
                        }else{
                            noPlanIn.setVisibility(View.GONE);
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * xUtils routes clicks on the back view here; the switch only reacts to that id.
     */
    @Event(R.id.activity_back)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void restart(int position){
        // This is the same object held by the adapter, so the changes made on success also change
        // what this row shows when it is bound again.
        MyPlanDto restart = planHistoryAdapter.getItemData(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar toDayCalendar = Calendar.getInstance();
        // Today's year, month and day are copied onto a new Calendar, and its time is sent as the
        // new plan's start time.
        toDayCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        toDayCalendar.set(Calendar.MILLISECOND, 0);
        UserHttpHelper.getInstace(this).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2, restart.getPlanid(), restart.getCuid(),
                restart.getCuicon(), restart.getCuname(), restart.getName(), restart.getCover(), restart.getIntro(),
                restart.getDays(), gson.toJson(restart.getBody()), toDayCalendar.getTimeInMillis(), 1,
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object TAG, CommonStringResponse tResult) {
                        // A non-empty data string is taken as the id of the newly created plan; an
                        // empty one leaves everything unchanged.
                        if(!TextUtils.isEmpty(tResult.getData())){
                            if(planHistoryAdapter.isEmpty()){
                                noPlanIn.setVisibility(View.VISIBLE);
                            }else{
                                noPlanIn.setVisibility(View.GONE);
                            }
                            // The old id is kept as fromid before planid is overwritten with the
                            // new id; the order matters because both read the same object.
                            restart.setFromid(restart.getPlanid());
                            restart.setPlanid(tResult.getData());
                            restart.setFroms(2);
                            restart.setStartTime(System.currentTimeMillis());
                            // Records are emptied so the restarted plan begins with no recorded
                            // days.
                            restart.setRecords(new HashMap<>());
                            planSaveDao.saveOrUpdate(restart);
                            // Other screens learn of the new plan through this event, which
                            // carries the new id.
                            EventBus.getDefault().post(new MessageEvent("plan_add", tResult.getData()));
                        }
                    }
                });
    }

    /**
     * Counts the records whose getF() equals 1. Example: three records with F values 1, 0 and 1
     * give 2.
     */
    private int getPatchCard(Map<String, DayDto> records){
        int all = 0;
        for (String time: records.keySet()) {
            if(records.get(time).getF() == 1){
                all ++;
            }
        }
        return all;
    }

    /**
     * Titles longer than 12 characters keep their first 11 and gain "..."; a 15-character title
     * becomes 14 characters. The title must not be null.
     */
    private String changeTitle(String title){
        if(title.length() > 12){
            return title.substring(0, 11) + "...";
        }
        return title;
    }

    /**
     * Integer division rounds down, and total must be nonzero. Example: 3 of 7 days gives 300 / 7
     * = 42, shown as "42%".
     */
    private String getPercent(int total, int now){
        return now * 100 / total + "%";
    }
}
