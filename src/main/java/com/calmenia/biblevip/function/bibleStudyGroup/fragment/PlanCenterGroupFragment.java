/*
 * Shows the user's reading plans in a pull-to-refresh list and lets the user open, restart,
 * archive or delete them. getMyPlans is the hub: it fills PlanCenterAdapter from the local
 * PlanSaveDao, and for a signed-in user it then swaps in the server list, mirrors that list back
 * to the DAO and refreshes the home-screen widget. EventBus messages, activity results and
 * setGoalPlanId either call getMyPlans again or patch the adapter in place. Pending ids
 * (needOpenId, needRestartPlanId, goalPlanId) let a reload open one chosen plan once it appears in
 * the list. initWidget must run first, because it creates the DAO, adapter and Gson and registers
 * with EventBus; onDestroy unregisters.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import com.calmenia.biblevip.function.bibleStudyGroup.activity.PlanToGroupActivity;
import com.calmenia.biblevip.function.plan.activity.AdjustPlanTimeActivity;
import com.calmenia.biblevip.function.plan.activity.HistoryPlanActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.NewPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCollectionActivity;
import com.calmenia.biblevip.home.widget.PlanWordWidget;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.MyPlanResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_center)
public class PlanCenterGroupFragment extends BaseFragment {

    /**
     * Holds the plan rows; every list change goes through it and is then published with
     * lRecyclerViewAdapter.notifyDataSetChanged().
     */
    private PlanCenterAdapter planCenterAdapter;
    @ViewInject(R.id.center_list)
    LRecyclerView centerList;
    /**
     * Wraps planCenterAdapter so LRecyclerView can add its refresh header and item clicks;
     * positions given to its click listener are used directly as data indexes.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;
    @ViewInject(R.id.no_plan_text)
    TextView noPlanText;
    @ViewInject(R.id.layout_bottom)
    LinearLayout layout_bottom;
    @ViewInject(R.id.un_save_num)
    TextView unSaveNum;
    @ViewInject(R.id.un_save_container)
    FrameLayout unSaveContainer;
    /**
     * Built lazily on the first signed-in showDialog call and reused afterwards; view is the
     * popup's content, so its per-plan visibility is reset on every show.
     */
    private PopupWindows popupWindows;
    private View view;
    private PlanSaveDao planSaveDao;
    /**
     * Count of guest plans uploaded in saveLocal since save was last tapped; compared with
     * unLoginNum to detect the end of a batch upload.
     */
    private int savedNum = 0;
    /**
     * Number of guest plans found by getMyPlans while signed in, and again when save is tapped,
     * which is the target savedNum must reach.
     */
    private int unLoginNum = 0;
    /**
     * Timestamp of the last accepted tap, shared by item clicks, the check-in button and onClick;
     * taps within 1500 ms of it are ignored, and -1 lets the first tap through.
     */
    private long cacheTime = -1;
    private UserDto userDto;
    private Gson gson;
    /**
     * Row index of the plan the popup or the 1059 result acts on; showDialog writes it and the
     * later callbacks read it, so it must still point at the same row when they run.
     */
    private int cachePlanPosition = -1;
    /**
     * Plan to open as soon as it is present in the list; cleared to "" once opened, so it opens
     * only once.
     */
    private String goalPlanId;
    /**
     * Id of the plan most recently opened from this screen; a "plan_change_other" event for this
     * id does not trigger a reload.
     */
    private String cacheChangePlan;
    /**
     * Set when setGoalPlanId receives the "read_goal" prefix; passed to MyPlanUpActivity once and
     * then reset.
     */
    private boolean needGoal = false;
    /**
     * Id from a "plan_add" event; the next getMyPlans that finds it opens the plan and clears the
     * id.
     */
    private String needOpenId = "";
    private PlanToGroupActivity activity;
    /**
     * Server id of a plan re-added by restart; the reload it triggers opens that plan and then
     * clears the id.
     */
    private String needRestartPlanId="";

    /**
     * Sets up the list, loads the plans and fills the empty-state text. Everything the other
     * methods use (DAO, Gson, adapter, activity) is created here, so none of them may run before
     * this.
     */
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        planSaveDao = new PlanSaveDao();
        gson = new Gson();
        // Registered here and unregistered in onDestroy, so Event receives plan messages for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
        // The cast assumes the host is PlanToGroupActivity; showUnLog, judgeLogin and Event call
        // back into it.
        activity = ((PlanToGroupActivity) getActivity());
        planCenterAdapter = new PlanCenterAdapter();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(planCenterAdapter);
        centerList.setLayoutManager(new LinearLayoutManager(getContext()));
        centerList.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh reloads through the same path as the first load; each branch of
        // getMyPlans ends with refreshComplete so the header closes.
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyPlans();
            }
        });
        // The whole plan list comes back in one request, so there is no paging.
        centerList.setLoadMoreEnabled(false);

        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a second tap within 1500 ms so the detail screen is not started twice.
                if (System.currentTimeMillis() - cacheTime < 1500) {
                    return;
                }
                cacheTime = System.currentTimeMillis();
                MyPlanDto planDto = planCenterAdapter.getItemData(position);
                MyPlanUpActivity.start(PlanCenterGroupFragment.this.getActivity(), planCenterAdapter.getItemData(position), "1");
            }
        });

        // Loads straight away, before the empty-state text is built; that text only matters when
        // the list turns out empty.
        getMyPlans();

        // Reminds a guest about signing in at most once a day: the reminder must still be enabled
        // and the last saved reminder time must fall on a different day from now.
        if (TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getPlanNoticeEnable() && (DateStampUtils.isDiffDay(PersonPre.getPlanNoticeTime(), System.currentTimeMillis()))) {
            showUnLog();
        }

        // The whole first sentence is bolded, then two blank lines separate it from the notice
        // text.
        SpannableString spanableInfo = new SpannableString(getString(R.string.no_plan_now));
        spanableInfo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(spanableInfo);
        noPlanText.append("\n\n");
        // The fixed character offsets 7–11 and 25–29 fit only the CN string, so other languages
        // get the notice without bold parts.
        String suffix = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        if (suffix.equals("CN")) {
            SpannableString spanableInfo2 = new SpannableString(getString(R.string.no_plan_notice_text));
            spanableInfo2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 25, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noPlanText.append(spanableInfo2);
        } else {
            noPlanText.append(getString(R.string.no_plan_notice_text));
        }


        // The bottom bar of this layout is never shown in this fragment.
        layout_bottom.setVisibility(View.GONE);

    }

    /**
     * Balances the register call in initWidget, so events stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Three-button sign-in reminder: one listener hands off to the activity's sign-in flow, one
     * stores now as the reminder time so the daily check in initWidget skips the rest of today,
     * and one turns the reminder off for good.
     */
    private void showUnLog() {
        DialogHelper.showMoreDialog(getContext(), getString(R.string.plan_un_login_notice), getString(R.string.login), getString(R.string.confirm), getString(R.string.do_not_warn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.setLogResult();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PersonPre.savePlanNoticeTime(System.currentTimeMillis());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PersonPre.savePlanNoticeEnable(false);
            }
        });

    }


    /**
     * Opens the plan with the given id, now if the list already holds it, otherwise when
     * getMyPlans next finds it. A "read_goal" prefix sets needGoal and is removed, e.g.
     * "read_goalabc" becomes "abc"; replace removes every occurrence of the text, not just the
     * leading one.
     */
    public void setGoalPlanId(String planId) {
        if (planId.startsWith("read_goal")) {
            needGoal = true;
            planId = planId.replace("read_goal", "");
        }
        this.goalPlanId = planId;
        // If the adapter is not built yet or is empty, goalPlanId is only stored, and the check at
        // the end of getMyPlans picks it up.
        if (planCenterAdapter != null && !planCenterAdapter.isEmpty() && !TextUtils.isEmpty(this.goalPlanId)) {
            int tempPlanPosition = -1;
            // The loop does not stop at the first hit, so with duplicate ids the last matching row
            // wins.
            for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                if (planCenterAdapter.getItemData(i).getPlanid().equals(this.goalPlanId)) {
                    tempPlanPosition = i;
                }
            }
            if (tempPlanPosition != -1) {
                // Cleared before starting the activity so a later reload does not open the same
                // plan again.
                this.goalPlanId = "";
                cacheChangePlan = planCenterAdapter.getItemData(tempPlanPosition).getPlanid();
                MyPlanUpActivity.start(this.getActivity(), planCenterAdapter.getItemData(tempPlanPosition), needGoal);
                needGoal = false;
            }
        }
    }


    /**
     * Runs on the main thread because every case touches views or the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            // The new plan is opened once the reload finds needOpenId, and the host switches its
            // tab to this list.
            case "plan_add":
                needOpenId = event.getOther();
                getMyPlans();
                activity.selectInTab();
                break;
            case "plan_change":
                getMyPlans();
                break;
            // Skips the reload when the change came from the plan this screen itself opened last.
            case "plan_change_other":
                if (!TextUtils.equals(cacheChangePlan, event.getOther())) {
                    getMyPlans();
                }
                break;
        }
    }


    /**
     * Stores the row in cachePlanPosition for the callbacks. A guest gets a single confirm dialog
     * that deletes the plan only from the local DAO; a signed-in user gets the bottom popup, whose
     * buttons are wired once and read cachePlanPosition when tapped, so they act on the latest
     * row.
     */
    private void showDialog(int position) {
        cachePlanPosition = position;
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            DialogHelper.showEasyDialog(getContext(), getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The id is read before remove, because after remove the index points at the
                    // next plan or past the end.
                    planSaveDao.deleteData(planCenterAdapter.getItemData(cachePlanPosition).getPlanid());
                    planCenterAdapter.remove(cachePlanPosition);
                    if (planCenterAdapter.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
            });
        } else {
            if (popupWindows == null) {
                popupWindows = new PopupWindows(getActivity());
                view = popupWindows.initPopupWindow(R.layout.dialog_plan_center);
                SkinManager.getInstance().injectSkin(view);
                view.findViewById(R.id.reset_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A plan whose start time is still in the future cannot have its dates
                        // changed; the user gets a tip instead.
                        if (planCenterAdapter.getItemData(cachePlanPosition).getStartTime() > System.currentTimeMillis()) {
                            showTips(getString(R.string.plan_set_start_wrong));
                            return;
                        }
                        AdjustPlanTimeActivity.start(getActivity(), planCenterAdapter.getItemData(cachePlanPosition));
                        popupWindows.dismiss();
                    }
                });
                view.findViewById(R.id.restart_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes at once; the restart runs only if the follow-up dialog
                        // is confirmed.
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_restart_plan), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restart(planCenterAdapter.getItemData(cachePlanPosition));
                            }
                        });
                        popupWindows.dismiss();
                    }
                });
                view.findViewById(R.id.move_to_history).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.move_to_history_notice), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveToHistory();
                            }
                        });
                    }
                });
                view.findViewById(R.id.delete_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePlan();
                            }
                        });
                    }
                });
                view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindows.dismiss();
                    }
                });
            }
            // Date changes are hidden for deposit plans (getDeposit() == 1) and for plans not yet
            // started.
            if (planCenterAdapter.getItemData(position).getDeposit() == 1 || planCenterAdapter.getItemData(position).getStartTime() > System.currentTimeMillis()) {
                view.findViewById(R.id.reset_plan).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.reset_plan).setVisibility(View.VISIBLE);
            }
            // Deposit plans can be moved to history only when the record count equals the plan's
            // day count, e.g. 30 records for a 30-day plan; other plans can always be moved.
            if (planCenterAdapter.getItemData(position).getDeposit() == 1) {
                if (planCenterAdapter.getItemData(position).getRecords().size() == planCenterAdapter.getItemData(position).getDays()) {
                    view.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.move_to_history).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);

            }
            // Restart and its divider appear only for finished plans, using the same record-count
            // test.
            if (planCenterAdapter.getItemData(position).getRecords().size() == planCenterAdapter.getItemData(position).getDays()) {
                view.findViewById(R.id.restart_plan).setVisibility(View.VISIBLE);
                view.findViewById(R.id.restart_plan_line).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.restart_plan).setVisibility(View.GONE);
                view.findViewById(R.id.restart_plan_line).setVisibility(View.GONE);
            }
            popupWindows.showAtLocation(centerList, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Moves the selected plan to history on the server, then on success adds a new copy built from
     * myPlanDto. When the server returns the new id, it is kept in needRestartPlanId so the reload
     * opens the restarted plan.
     */
    private void restart(MyPlanDto myPlanDto) {
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), planCenterAdapter.getItemData(cachePlanPosition).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object obj, CommonResponse response) {
                super.onResultSuccess(obj, response);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                // The new start is the start of today.
                Calendar startTime = Calendar.getInstance();
                startTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                startTime.set(Calendar.MILLISECOND, 0);

                UserHttpHelper.getInstace(getContext()).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), 2, myPlanDto.getPlanid(), myPlanDto.getCuid(), myPlanDto.getCuicon(), myPlanDto.getCuname(), myPlanDto.getName(), myPlanDto.getCover(), myPlanDto.getIntro(), myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()), startTime.getTimeInMillis(), 1, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object obj, CommonStringResponse response) {
                        // An empty id means nothing was created, so no reload is made and nothing
                        // opens.
                        if (!TextUtils.isEmpty(response.getData())) {
                            needRestartPlanId = response.getData();
                            getMyPlans();
                        }
                    }
                });

            }
        });
    }

    /**
     * Only when the server answers getData() == 1 is local state cleared: the per-day keys, the
     * DAO row and the adapter row. Any other answer leaves the list unchanged.
     */
    private void moveToHistory() {
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), planCenterAdapter.getItemData(cachePlanPosition).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object obj, CommonResponse response) {
                super.onResultSuccess(obj, response);
                if (response.getData() == 1) {
                    // Per-day keys are "<planid>_<day>" for days 1 to getDays(), e.g. plan "p"
                    // with 3 days clears "p_1", "p_2" and "p_3" from both the read-day and
                    // read-position stores.
                    for (int i = 1; i <= planCenterAdapter.getItemData(cachePlanPosition).getDays(); i++) {
                        PersonPre.removeReadDy(planCenterAdapter.getItemData(cachePlanPosition).getPlanid() + "_" + i);
                        PersonPre.removePlanReadPosition(planCenterAdapter.getItemData(cachePlanPosition).getPlanid() + "_" + i);
                    }
                    planSaveDao.deleteData(planCenterAdapter.getItemData(cachePlanPosition).getPlanid());
                    planCenterAdapter.remove(cachePlanPosition);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    if (planCenterAdapter.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                    if (planCenterAdapter.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Same local clean-up as moveToHistory, but the server call deletes the plan instead of
     * archiving it; again only a getData() == 1 reply changes local state.
     */
    private void deletePlan() {
        UserHttpHelper.getInstace(getContext()).deletePlan(PersonPre.getUserID(), PersonPre.getUserToken(), planCenterAdapter.getItemData(cachePlanPosition).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object obj, CommonResponse response) {
                super.onResultSuccess(obj, response);
                if (response.getData() == 1) {
                    for (int i = 1; i <= planCenterAdapter.getItemData(cachePlanPosition).getDays(); i++) {
                        PersonPre.removeReadDy(planCenterAdapter.getItemData(cachePlanPosition).getPlanid() + "_" + i);
                        PersonPre.removePlanReadPosition(planCenterAdapter.getItemData(cachePlanPosition).getPlanid() + "_" + i);
                    }
                    planSaveDao.deleteData(planCenterAdapter.getItemData(cachePlanPosition).getPlanid());
                    planCenterAdapter.remove(cachePlanPosition);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    if (planCenterAdapter.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Guests load only the local guest plans, synchronously. Signed-in users first see their
     * cached plans from the DAO; then the server list replaces both the DAO rows for that user and
     * the adapter, and on error the cached plans are shown again. Both paths update the empty
     * view, open any pending plan and refresh the widget.
     */
    public void getMyPlans() {

        // A signed-in user who still has plans made as a guest sees a banner with their count;
        // unLoginNum records that count as the target for saveLocal.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && planSaveDao.findAllUnLoginData().size() > 0) {
            unSaveContainer.setVisibility(View.VISIBLE);
            unLoginNum = planSaveDao.findAllUnLoginData().size();
            unSaveNum.setText(getString(R.string.you_have_num_plan_un_save, unLoginNum));
        }

        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // Shows the cached copy at once so the list is not blank while the request runs.
            planCenterAdapter.setDataList(planSaveDao.findAllLoginData(PersonPre.getUserID()));
            UserHttpHelper.getInstace(getContext()).findMyPlan(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getLastGetPlanTime(), new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, getContext()) {
                @Override
                public void onResultSuccess(Object obj, MyPlanResponse response) {
                    // All of this user's local rows are dropped before saving, so plans deleted on
                    // the server also disappear locally.
                    planSaveDao.deleteAllUser(PersonPre.getUserID());
                    planSaveDao.saveOrUpdateToLocal(response.getData());
                    planCenterAdapter.setDataList(response.getData());
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    centerList.refreshComplete(0);
                    if (planCenterAdapter.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(needOpenId)) {
                        // Every match is checked, so a duplicate id would start MyPlanUpActivity
                        // more than once.
                        for (MyPlanDto planDto : planCenterAdapter.getDataList()) {
                            if (planDto.getPlanid().equals(needOpenId)) {
                                cacheChangePlan = needOpenId;
                                MyPlanUpActivity.start(getActivity(), planDto);
                                needOpenId = "";
                            }
                        }
                    }
                    // Opens the copy created by restart, found by the new id the server returned.
                    if (!TextUtils.isEmpty(needRestartPlanId)) {
                        for (MyPlanDto planDto : planCenterAdapter.getDataList()) {
                            if (planDto.getPlanid().equals(needRestartPlanId)) {
                                cacheChangePlan = needRestartPlanId;
                                MyPlanUpActivity.start(getActivity(), planDto);
                                needRestartPlanId = "";
                            }
                        }
                    }
                    sendWidget();

                }

                // On network failure the cached rows are shown again so the list still closes its
                // refresh state and shows the right empty view.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    planCenterAdapter.setDataList(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    centerList.refreshComplete(0);
                    if (planCenterAdapter.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStarted() {
                    // Turns the progress indicator off before the base class starts, because
                    // pull-to-refresh shows its own header.
                    setShowProgress(false);
                    super.onStarted();
                }
            });
        } else {
            List<MyPlanDto> list = planSaveDao.findAllUnLoginData();
            // The null check skips the list update, but sendWidget and the empty-view update still
            // run.
            if (list != null) {
                planCenterAdapter.setDataList(list);
                lRecyclerViewAdapter.notifyDataSetChanged();
                centerList.refreshComplete(0);
                if (!TextUtils.isEmpty(needOpenId)) {
                    for (MyPlanDto planDto : planCenterAdapter.getDataList()) {
                        if (planDto.getPlanid().equals(needOpenId)) {
                            cacheChangePlan = needOpenId;
                            MyPlanUpActivity.start(getActivity(), planDto);
                            needOpenId = "";
                        }
                    }
                }
            }
            sendWidget();
            if (planCenterAdapter.isEmpty()) {
                noPlanIn.setVisibility(View.VISIBLE);
            } else {
                noPlanIn.setVisibility(View.GONE);
            }
        }

        // Runs right after the load is started, so it searches whatever the adapter holds now; on
        // success goalPlanId stays pending for a later load.
        if (!planCenterAdapter.isEmpty() && !TextUtils.isEmpty(goalPlanId)) {
            int tempPlanPosition = -1;
            for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                if (planCenterAdapter.getItemData(i).getPlanid().equals(goalPlanId)) {
                    tempPlanPosition = i;
                }
            }
            if (tempPlanPosition != -1) {
                goalPlanId = "";
                cacheChangePlan = planCenterAdapter.getItemData(tempPlanPosition).getPlanid();
                MyPlanUpActivity.start(this.getActivity(), planCenterAdapter.getItemData(tempPlanPosition), needGoal);
                needGoal = false;
            }
        }

    }

    /**
     * Shared handler for the four bottom buttons, with the same 1500 ms tap guard as the list.
     * History and saved plans need a signed-in user, so guests get the sign-in prompt instead; a
     * new plan can be made signed in or not.
     */
    @Event(value = {R.id.add_new_plan, R.id.collect_plan, R.id.history_plan, R.id.save_local})
    private void onClick(View v) {
        if (System.currentTimeMillis() - cacheTime < 1500) {
            return;
        }
        cacheTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.save_local:
                // Starts one upload per guest plan still stored; saveLocal counts the successes
                // and cleans up once all of them have arrived.
                List<MyPlanDto> localList = planSaveDao.findAllUnLoginData();
                savedNum = 0;
                unLoginNum = localList.size();
                for (MyPlanDto myPlanDto : localList) {
                    saveLocal(myPlanDto);
                }

                break;
            case R.id.add_new_plan:
                // The result comes back through onCommonResult under request code 1057.
                startActivityForResult(new Intent(getActivity(), NewPlanActivity.class), 1057);

                break;
            case R.id.collect_plan:
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    judgeLogin();
                    return;
                }
                startActivityClass(PlanCollectionActivity.class);
                break;
            case R.id.history_plan:
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    judgeLogin();
                    return;
                }
                startActivityClass(HistoryPlanActivity.class);
                break;
        }
    }

    /**
     * Uploads one guest plan to the signed-in account. For a plan with getFroms() == 0 the current
     * user's id, icon and nickname are sent as creator; otherwise the plan's own creator fields
     * are kept. On success the plan is re-keyed to the server id and saved as this user's plan.
     */
    private void saveLocal(MyPlanDto myPlanDto) {
        userDto = new UserDto();
        // If the stored user info cannot be parsed, the empty UserDto made just above is kept and
        // its icon and nickname are sent.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserHttpHelper.getInstace(getContext()).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), myPlanDto.getFroms(), myPlanDto.getFromid(), myPlanDto.getFroms() == 0 ? PersonPre.getUserID() : myPlanDto.getCuid(), myPlanDto.getFroms() == 0 ? userDto.getIcon() : myPlanDto.getCuicon(), myPlanDto.getFroms() == 0 ? userDto.getNickName() : myPlanDto.getCuname(), myPlanDto.getName(), myPlanDto.getCover(), myPlanDto.getIntro(), myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()), myPlanDto.getStartTime(), myPlanDto.getOpens(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object obj, CommonStringResponse response) {
                if (!TextUtils.isEmpty(response.getData())) {
                    planSaveDao.deleteData(myPlanDto.getPlanid());
                    myPlanDto.setUserId(PersonPre.getUserID());
                    myPlanDto.setCuid(PersonPre.getUserID());
                    myPlanDto.setCuicon(userDto.getIcon());
                    myPlanDto.setCuname(userDto.getNickName());
                    myPlanDto.setPlanid(response.getData());
                    planSaveDao.saveOrUpdate(myPlanDto);
                    // A failed upload is never counted, so savedNum stays below unLoginNum, and
                    // that guest row and the banner remain until save is tapped again.
                    savedNum++;
                    if (savedNum == unLoginNum) {
                        // Only when every guest plan has been uploaded are the guest rows deleted
                        // and the list rebuilt from this user's saved plans.
                        planSaveDao.deleteAllLocal();
                        unSaveContainer.setVisibility(View.GONE);
                        planCenterAdapter.setDataList(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                        sendWidget();
                        if (planCenterAdapter.isEmpty()) {
                            noPlanIn.setVisibility(View.VISIBLE);
                        } else {
                            noPlanIn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends an explicit broadcast with action "plan_widget_update" to PlanWordWidget so the
     * home-screen widget redraws. The context check skips it when the fragment is no longer
     * attached, which can happen when a network callback arrives late.
     */
    private void sendWidget() {
        if (getContext() != null && getContext().getPackageName() != null) {
            Intent updateIntent = new Intent(getContext(), PlanWordWidget.class);
            updateIntent.setAction("plan_widget_update");
            getContext().sendBroadcast(updateIntent);
        }
    }

    /**
     * Single-button prompt used when a guest taps a feature that needs an account; confirming
     * hands off to the host activity.
     */
    private void judgeLogin() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.setLogResult();
            }
        });
    }


    /**
     * Binds one MyPlanDto per card. A row has one of three states: guest (sign-in text, no
     * progress), not yet started (start date, no progress) or active (percent, check-in counts,
     * check-in button and progress bar).
     */
    private class PlanCenterAdapter extends BaseAdapter<MyPlanDto> {

        private final Drawable coinDrawable;
        private LayoutInflater inflater;

        PlanCenterAdapter() {
            this.mContext = PlanCenterGroupFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
            // Loaded once and given its own bounds, because setCompoundDrawables draws nothing
            // with zero bounds.
            coinDrawable = ContextCompat.getDrawable(mContext, R.drawable.plan_coin);
            coinDrawable.setBounds(0, 0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_plan_center, parent, false);
            return new PlanCenterAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Theme colors and the card button's look are reset on every bind, so a recycled row
            // does not keep the style-colored look set for the check-in state further down.
            viewHolder.allBack.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.public_white));
            viewHolder.planTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            viewHolder.planPercent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            viewHolder.planCard.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            viewHolder.cardText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            viewHolder.cardText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_select_dark : R.drawable.circle_button_select_light);

            viewHolder.planTitle.setText(mDataList.get(position).getName());
            viewHolder.planCenterMore.setImageResource(PersonPre.getDark() ? R.drawable.plan_more_function_dark : R.drawable.plan_more_function_light);
            viewHolder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

            // Only the last row shows the extra bottom view.
            if (position == mDataList.size() - 1) {
                viewHolder.bottomShow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomShow.setVisibility(View.GONE);
            }
            // Deposit plans get the coin icon after the title; the else branch removes an icon
            // left on a recycled row.
            if (mDataList.get(position).getDeposit() == 1) {
                viewHolder.planTitle.setCompoundDrawables(null, null, coinDrawable, null);
            } else {
                viewHolder.planTitle.setCompoundDrawables(null, null, null, null);
            }

            viewHolder.planCenterMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(position);
                }
            });
            // The more button is hidden on every row, so its listener above is not reached from
            // the list.
            viewHolder.planCenterMore.setVisibility(View.GONE);
            // Opens the plan's detail screen with the third argument true, sharing the 1500 ms
            // guard and marking the plan in cacheChangePlan.
            viewHolder.cardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - cacheTime < 1500) {
                        return;
                    }
                    cacheTime = System.currentTimeMillis();
                    cacheChangePlan = planCenterAdapter.getItemData(position).getPlanid();
                    MyPlanUpActivity.start(getActivity(), planCenterAdapter.getItemData(position), true);
                }
            });

            // Both early returns skip the progress bar setup below; the bar is hidden in those
            // states, so its stale values do not show.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                viewHolder.cardText.setText(getString(R.string.record_after_login));
                viewHolder.cardText.setSelected(false);
                viewHolder.planRateLight.setVisibility(View.GONE);
                viewHolder.planCard.setText(getString(R.string.you_can_have_record_after_login));
                viewHolder.planPercent.setVisibility(View.GONE);
                return;
            } else if (mDataList.get(position).getStartTime() > System.currentTimeMillis()) {
                // Shows the start date as "yyyy-MM-dd" followed by the start label.
                viewHolder.planCard.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(mDataList.get(position).getStartTime(), "yyyy-MM-dd"), getString(R.string.start_plan)));
                viewHolder.planPercent.setVisibility(View.GONE);
                viewHolder.planRateLight.setVisibility(View.GONE);
                viewHolder.cardText.setText(getString(R.string.ready_start));
                viewHolder.cardText.setSelected(false);
                return;
            } else {
                viewHolder.planRateLight.setVisibility(View.VISIBLE);
                viewHolder.planPercent.setVisibility(View.VISIBLE);
                // Progress is the number of distinct record keys against the plan's day count.
                viewHolder.planPercent.setText(getPercent(mDataList.get(position).getDays(), mDataList.get(position).getRecords().keySet().size()));
            }


            // The total number of recorded days, followed by the number of patched records only
            // when there is at least one.
            viewHolder.planCard.setText(getString(R.string.all_plan_card_day, mDataList.get(position).getRecords().keySet().size()));
            if (getPatchCard(mDataList.get(position).getRecords()) > 0) {
                viewHolder.planCard.append(" " + getString(R.string.all_plan_card_patch, getPatchCard(mDataList.get(position).getRecords())));
            }

            // Finished when every day has a record; otherwise the text depends on whether the last
            // check-in was today.
            if (mDataList.get(position).getDays() == mDataList.get(position).getRecords().keySet().size()) {
                viewHolder.cardText.setText(getString(R.string.already_complete));
            } else {
                Log.e(BaseFragment.TAG, "onBindViewHolder: " + mDataList.get(position).getLastTime() + "\n" + mDataList.get(position).getName() + "\n" + gson.toJson(mDataList.get(position).getRecords()) + "\n" + PersonPre.getUserID());
                if (DateStampUtils.isToday(mDataList.get(position).getLastTime())) {
                    viewHolder.cardText.setText(getString(R.string.already_card));
                } else {
                    viewHolder.cardText.setText(getString(R.string.draw_card));
                    // The not-yet-checked-in button takes the user's style color, looked up by
                    // name from getStyleColor(); dark mode uses fixed dark resources.
                    viewHolder.cardText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    viewHolder.cardText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
                }
            }
            // The progress drawable is also looked up by style color name; the old drawable's
            // bounds are copied so the new one draws at the same size.
            Drawable drawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.progress_plan_shape_dark : UIUtils.getResId(mContext, "progress_plan_shape_" + PersonPre.getStyleColor()));
            if (drawable != null) {
                drawable.setBounds(viewHolder.planRateLight.getProgressDrawable().getBounds());
                viewHolder.planRateLight.setProgressDrawable(drawable);
            }

            viewHolder.planRateLight.setMax(mDataList.get(position).getDays());
            viewHolder.planRateLight.setProgress(mDataList.get(position).getRecords().keySet().size());
        }

        /**
         * Row views bound by xUtils injection in the constructor instead of findViewById calls.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.plan_title)
            TextView planTitle;
            @ViewInject(R.id.plan_center_more)
            ImageView planCenterMore;
            @ViewInject(R.id.center_line)
            View centerLine;
            @ViewInject(R.id.plan_percent)
            TextView planPercent;
            @ViewInject(R.id.card_text)
            TextView cardText;
            @ViewInject(R.id.plan_card)
            TextView planCard;
            @ViewInject(R.id.plan_rate_light)
            ProgressBar planRateLight;
            @ViewInject(R.id.all_back)
            CardView allBack;
            @ViewInject(R.id.bottom_show)
            View bottomShow;

            public ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Applies results from screens started with request codes 1057, 1059 and 1060, called by the
     * host. For 1057 and 1060, result 1 or 2 removes the plan named by the "BIBLE_VIPplan_id"
     * extra, and any other result replaces the matching row with the "BIBLE_VIPplan_change_data"
     * object; both update the empty view.
     */
    public void onCommonResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1057:
                if (resultCode == 4) {
                    getMyPlans();
                }
                // falls through to the shared update of 1060
            case 1060:
                // A result can arrive before initWidget has created the adapter; in that case
                // there is nothing to update.
                if (planCenterAdapter == null) {
                    return;
                }
                if (resultCode == 1 || resultCode == 2) {
                    // data is read here without a null check, unlike the else branch.
                    String planId = data.getStringExtra("BIBLE_VIPplan_id");
                    if (TextUtils.isEmpty(planId)) {
                        return;
                    }
                    int removePosition = -1;
                    // Rows are matched by plan id, not by position, because the list may have
                    // changed while the other screen was open.
                    for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                        if (planCenterAdapter.getItemData(i).getPlanid().equals(planId)) {
                            removePosition = i;
                        }
                    }
                    if (removePosition != -1) {
                        planCenterAdapter.remove(removePosition);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }

                } else {
                    if (data != null) {
                        MyPlanDto myPlanDto = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                        int removePosition = -1;
                        for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                            if (planCenterAdapter.getItemData(i).getPlanid().equals(myPlanDto.getPlanid())) {
                                removePosition = i;
                            }
                        }
                        if (removePosition != -1) {
                            planCenterAdapter.set(myPlanDto, removePosition);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                        }

                    }
                }
                if (planCenterAdapter.isEmpty()) {
                    noPlanIn.setVisibility(View.VISIBLE);
                } else {
                    noPlanIn.setVisibility(View.GONE);
                }
                break;
            // Replaces the row at cachePlanPosition instead of searching by id, so it relies on
            // that index still pointing at the same plan as when the other screen was opened.
            case 1059:
                if (data != null) {
                    if (planCenterAdapter == null) {
                        return;
                    }
                    MyPlanDto myPlanDto = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                    planCenterAdapter.set(myPlanDto, cachePlanPosition);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * Counts records whose getF() is 1, e.g. records with f values 0, 1, 1 give 2; the count is
     * shown only when above zero.
     */
    private int getPatchCard(Map<String, DayDto> map) {
        int patchCard = 0;
        for (String key : map.keySet()) {
            if (map.get(key).getF() == 1) {
                patchCard++;
            }
        }
        return patchCard;
    }

    /**
     * Integer division rounds down before the percent sign is added, e.g. 7 of 30 days gives 700 /
     * 30 = 23, so "23%".
     */
    private String getPercent(int all, int process) {
        return String.valueOf(process * 100 / all) + "%";
    }
}
