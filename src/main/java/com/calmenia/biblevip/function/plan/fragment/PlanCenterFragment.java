/*
 * Shows the user's reading plans in a pull-to-refresh list and keeps that list in step with a
 * local PlanSaveDao store and the server. getMyPlans is the central path. For a signed-in user it
 * first shows the stored rows, then fetches from the server, replaces the stored rows and rebinds.
 * Without a user ID it shows only plans saved locally. EventBus messages, activity results, the
 * per-row action popup and the bulk upload of local plans all end either by calling getMyPlans or
 * by editing the adapter directly and then toggling the empty-state view. Several fields carry
 * intent across asynchronous steps: cachePlanPosition names the row a popup or dialog acts on, and
 * needOpenId, needRestartPlanId and goalPlanId name a plan to open once the list is loaded.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.calmenia.biblevip.function.plan.activity.AdjustPlanTimeActivity;
import com.calmenia.biblevip.function.plan.activity.HistoryPlanActivity;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.function.plan.activity.NewPlanActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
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
import com.calmenia.biblevip.view.ArrowRefreshHeader;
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

/**
 * The layout comes from xUtils ContentView, and the fields marked ViewInject are filled from it by
 * injection. Every method below uses those views, so they are only valid from initWidget onward.
 */
@ContentView(R.layout.fragment_plan_center)
public class PlanCenterFragment extends BaseFragment {
    @ViewInject(R.id.center_list)
    LRecyclerView centerList;
    private PlanCenterAdapter planCenterAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private Gson gson;
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;
    @ViewInject(R.id.un_save_container)
    FrameLayout unSaveContainer;
    @ViewInject(R.id.un_save_num)
    TextView unSaveNum;
    /**
     * Counts successful uploads in saveLocal since save was last tapped. It is compared for
     * equality with unLoginNum to detect that the whole batch of local plans has been uploaded.
     */
    private int savedNum=0;
    /**
     * Number of locally saved signed-out plans, recorded by getMyPlans when a signed-in user still
     * has such plans, and again when save is tapped. It is shown in the banner and is the target
     * that savedNum must reach.
     */
    private int unLoginNum=0;
    private PlanSaveDao planSaveDao;
    /**
     * Time in milliseconds of the last accepted tap. Row taps, the card button and the bottom
     * buttons drop any tap within 1500 ms of it. The start value of -1 lets the first tap through.
     */
    private long cacheTime=-1;
    private PlanCenterActivity activity;
    /**
     * Adapter position of the row whose more button was pressed last. The popup listeners, the
     * confirm dialogs, restart, moveToHistory, deletePlan and the 1059 result all read it later,
     * after dialogs or network calls have finished.
     */
    private int cachePlanPosition=-1;
    /**
     * Content view of the popup, which is built once. It is kept so that each showDialog call can
     * reset its buttons' visibility for the chosen row.
     */
    private View view;
    private PopupWindows popupWindows;
    /**
     * Set when setGoalPlanId gets an id with the read_goal prefix. It is passed as the extra flag
     * to MyPlanUpActivity.start and cleared once the plan has been opened.
     */
    private boolean needGoal=false;
    /**
     * Plan to open as soon as it appears in the list. It is cleared after it has been opened.
     */
    private String goalPlanId;
    /**
     * Plan id to open after the next load. It is set by plan_add events and by result code 4, and
     * cleared once a row matches. An empty string means nothing is pending.
     */
    private String needOpenId="";
    /**
     * Server id of the copy created by restart. The next successful server load opens that plan
     * and then clears this field.
     */
    private String needRestartPlanId="";
    @ViewInject(R.id.no_plan_text)
    TextView noPlanText;

    /**
     * Builds the DAO, Gson, adapter and list, registers for EventBus, wires the row taps and then
     * loads the plans. It must run before any other method here, since they all use planSaveDao,
     * planCenterAdapter and activity.
     */
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        planSaveDao=new PlanSaveDao();
        gson=new Gson();
        // Registration is paired with unregister in onDestroy. Messages then arrive in Event on
        // the main thread.
        EventBus.getDefault().register(this);
        // The cast requires the host to be a PlanCenterActivity, because setLogResult and
        // selectInTab are called on it later.
        activity= (PlanCenterActivity) getActivity();
        planCenterAdapter=new PlanCenterAdapter();
        // The wrapper adds the refresh header around the adapter, so every refresh of the list
        // after a data change is sent through lRecyclerViewAdapter, not the inner adapter.
        lRecyclerViewAdapter=new LRecyclerViewAdapter(planCenterAdapter);
        centerList.setLayoutManager(new LinearLayoutManager(getContext()));
        ArrowRefreshHeader arrowRefreshHeader=new ArrowRefreshHeader(getContext(),"", "",getString(R.string.loading),"");
        centerList.setRefreshHeader(arrowRefreshHeader);
        centerList.setAdapter(lRecyclerViewAdapter);
        // Pull to refresh reloads through the same path as the first load.
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyPlans();
            }
        });
        // Only pull-to-refresh is enabled, because getMyPlans always replaces the full list.
        centerList.setLoadMoreEnabled(false);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Debounce. For example, taps at t=1000 and t=2200 are 1200 ms apart, which is
                // under 1500, so the second tap is ignored.
                if (System.currentTimeMillis()-cacheTime<1500)return;
                cacheTime=System.currentTimeMillis();
                // Remembering the opened plan id lets Event skip the plan_change_other reload when
                // the change concerns this same plan.
                cacheChangePlan=(planCenterAdapter.getItemData(position).getPlanid());
                MyPlanDto myPlanDto=planCenterAdapter.getItemData(position);
                MyPlanUpActivity.start(getActivity(),myPlanDto);
            }
        });
        // First load. It also opens goalPlanId if setGoalPlanId ran before the list had data.
        getMyPlans();
        // The guest prompt shows only when all three hold: there is no user ID, the notice is
        // enabled, and the last dismissal fell on a different day from now.
        if (TextUtils.isEmpty(PersonPre.getUserID()) &&PersonPre.getPlanNoticeEnable()&& DateStampUtils.isDiffDay(PersonPre.getPlanNoticeTime(),System.currentTimeMillis())){
            showUnLog();
        }

        // The empty-state text is built as a bold heading, then a blank line, then the notice.
        SpannableString s=SpannableString.valueOf(getString(R.string.no_plan_now));
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(s);
        noPlanText.append("\n\n");
        // For the CN language, two fixed character ranges of the notice are bolded. These offsets
        // are tied to the exact localized wording. setSpan throws if the string is shorter than 29
        // characters.
        if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")){
            SpannableString s1=SpannableString.valueOf(getString(R.string.no_plan_notice_text));
            s1.setSpan(new StyleSpan(Typeface.BOLD), 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s1.setSpan(new StyleSpan(Typeface.BOLD), 25, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            noPlanText.append(s1);
        }else {
            noPlanText.append(getString(R.string.no_plan_notice_text));
        }

    }

    /**
     * Unregisters from EventBus before the fragment is torn down, so no more messages reach a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Three-button notice for guests. The first button asks the host activity to start sign-in.
     * The second stores now as the notice time, so the prompt waits until another day. The third
     * stores the notice as disabled, so initWidget never shows it again.
     */
    private void showUnLog() {
        DialogHelper.showMoreDialog(getContext(), getString(R.string.plan_un_login_notice),
                getString(R.string.login)
        , getString(R.string.confirm),
                getString(R.string.do_not_warn), new DialogInterface.OnClickListener() {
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
     * Records a plan to open, first stripping an optional read_goal prefix that turns needGoal on.
     * For example, read_goal123 sets needGoal and makes goalPlanId 123. If the list already has
     * rows, the plan opens now; otherwise getMyPlans opens it after loading. planId must not be
     * null.
     */
    public void setGoalPlanId(String planId) {
        if (planId.startsWith("read_goal")){
            needGoal=true;
            planId=planId.replace("read_goal","");
        }
        this.goalPlanId=planId;
        // Before initWidget, or while the list is empty, the id is only kept, and getMyPlans opens
        // it later.
        if (planCenterAdapter==null||planCenterAdapter.isEmpty())return;
        if (!TextUtils.isEmpty(this.goalPlanId)){
            int cpd=-1;
            // The scan keeps the last matching index, so duplicate ids resolve to the last row.
            for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                if (planCenterAdapter.getItemData(i).getPlanid().equals(this.goalPlanId)){
                    cpd=i;
                }
            }
            if (cpd!=-1){
                // Clearing the id first stops the later check in getMyPlans from opening the same
                // plan a second time.
                this.goalPlanId="";
                cacheChangePlan=(planCenterAdapter.getItemData(cpd).getPlanid());
                MyPlanUpActivity.start(getActivity(),planCenterAdapter.getItemData(cpd),needGoal);
                needGoal=false;
            }
        }

    }

    /**
     * Id of the plan last opened in MyPlanUpActivity from this list. It is used to filter
     * plan_change_other messages.
     */
    private String cacheChangePlan;
    /**
     * Reacts to plan messages. plan_change_other reloads only when its id differs from
     * cacheChangePlan. plan_change always reloads. plan_add stores the new id for opening after
     * the reload and asks the host to switch tab. Any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event){
        switch (event.getMessage()) {
            case "plan_change_other":
                if (!TextUtils.equals(cacheChangePlan, event.getOther())){
                    getMyPlans();
                }
                break;
            case "plan_change":
                getMyPlans();
                break;
            case "plan_add":
                needOpenId=event.getOther();
                getMyPlans();
                activity.selectInTab();
                break;
        }
    }

    /**
     * Opens the actions for the row at position. Guests get a delete confirmation that touches
     * only local data. Signed-in users get a bottom popup with reset, restart, move to history,
     * delete and cancel. The popup and its listeners are built once, and the listeners read
     * cachePlanPosition when clicked, so they always act on the row of the latest call.
     */
    private void showDialog(final int position){
        cachePlanPosition=position;
        if (TextUtils.isEmpty(PersonPre.getUserID())){
            DialogHelper.showEasyDialog(getContext(), getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guest delete is local only: the DAO row and the adapter row are removed
                    // without any server call.
                    planSaveDao.deleteData(planCenterAdapter.getItemData(cachePlanPosition).getPlanid());
                    planCenterAdapter.remove(cachePlanPosition);
                    if (planCenterAdapter.isEmpty()){
                        noPlanIn.setVisibility(View.VISIBLE);
                    }else {
                        noPlanIn.setVisibility(View.GONE);
                    }
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
            });
        }else {
            if (popupWindows==null){
                popupWindows = new PopupWindows(getActivity());
                view=popupWindows.initPopupWindow(R.layout.dialog_plan_center);
                SkinManager.getInstance().injectSkin(view);
                view.findViewById(R.id.reset_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adjusting the schedule is refused while the plan's start time is still
                        // in the future. In that case the popup stays open.
                        if (planCenterAdapter.getItemData(cachePlanPosition).getStartTime()>System.currentTimeMillis()){
                            showTips(getString(R.string.plan_set_start_wrong));
                            return;
                        }
                        AdjustPlanTimeActivity.start(getActivity(),planCenterAdapter.getItemData(cachePlanPosition));
                        popupWindows.dismiss();
                    }
                });
                view.findViewById(R.id.restart_plan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restart asks for confirmation. The popup is dismissed right away, while
                        // the dialog stays open.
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
                    public void onClick(View view) {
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
                    public void onClick(View view) {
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
                    public void onClick(View view) {
                        popupWindows.dismiss();
                    }
                });
            }
            // Visibility is recomputed on every show because the same popup view is reused for all
            // rows. Reset shows only when deposit is not 1 and the plan has already started.
            if (planCenterAdapter.getItemData(cachePlanPosition).getDeposit()!=1 && planCenterAdapter.getItemData(cachePlanPosition).getStartTime()<=System.currentTimeMillis()){
                view.findViewById(R.id.reset_plan).setVisibility(View.VISIBLE);
            }else {
                view.findViewById(R.id.reset_plan).setVisibility(View.GONE);

            }
            // A deposit plan (deposit 1) can be moved to history only when every day has a record;
            // any other plan always can. For example, 28 records out of 30 days hides the option
            // for a deposit plan.
            if (planCenterAdapter.getItemData(cachePlanPosition).getDeposit()==1){
                if (planCenterAdapter.getItemData(cachePlanPosition).getRecords().size()==planCenterAdapter.getItemData(cachePlanPosition).getDays()){
                    view.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);
                }else {
                    view.findViewById(R.id.move_to_history).setVisibility(View.GONE);
                }
            }else {
                view.findViewById(R.id.move_to_history).setVisibility(View.VISIBLE);
            }
            // Restart and its divider line show only when the record count equals days, that is,
            // when the plan is finished.
            if (planCenterAdapter.getItemData(cachePlanPosition).getRecords().size()==planCenterAdapter.getItemData(cachePlanPosition).getDays()){
                view.findViewById(R.id.restart_plan).setVisibility(View.VISIBLE);
                view.findViewById(R.id.restart_plan_line).setVisibility(View.VISIBLE);
            }else {
                view.findViewById(R.id.restart_plan).setVisibility(View.GONE);
                view.findViewById(R.id.restart_plan_line).setVisibility(View.GONE);
            }
            popupWindows.showAtLocation(centerList, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Restarts a finished plan in two server steps. It moves the current plan to history, then
     * adds a copy with the same body, author fields and length, starting today. The returned id
     * goes into needRestartPlanId so that the reload opens the copy. The history call reads the
     * row at cachePlanPosition, while the copy uses planDto; when called from the popup, both come
     * from that same row.
     */
    private void restart(MyPlanDto planDto) {
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken()
                , planCenterAdapter.getItemData(cachePlanPosition).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        super.onResultSuccess(o, commonResponse);
                        // The start time sent is the start of today.
                        Calendar calendar=Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        Calendar nowStartCalendar=Calendar.getInstance();
                        nowStartCalendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),0,0,0);
                        nowStartCalendar.set(Calendar.MILLISECOND,0);
                        // The literals 2 and 1 sit in the froms and opens positions of addPlan,
                        // which saveLocal fills from getFroms and getOpens. The old plan's id goes
                        // in the fromid position.
                        UserHttpHelper.getInstace(getContext()).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                                2, planDto.getPlanid(), planDto.getCuid(), planDto.getCuicon(),
                                planDto.getCuname(), planDto.getName(), planDto.getCover(),
                                planDto.getIntro(), planDto.getDays(), gson.toJson(planDto.getBody()),
                                nowStartCalendar.getTimeInMillis(), 1, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getContext()) {
                                    @Override
                                    public void onResultSuccess(Object o, CommonStringResponse commonStringResponse) {
                                        // An empty data string means no id came back, and then
                                        // nothing reloads.
                                        if (!TextUtils.isEmpty(commonStringResponse.getData())){
                                            needRestartPlanId=commonStringResponse.getData();
                                            getMyPlans();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Moves the row at cachePlanPosition to history on the server. When data is 1, it clears the
     * stored reading progress for each day, the local DAO row and the adapter row, then updates
     * the empty view. Any other value leaves everything unchanged.
     */
    private void moveToHistory() {
        UserHttpHelper.getInstace(getContext()).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken()
                , planCenterAdapter.getItemData(cachePlanPosition).getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        super.onResultSuccess(o, commonResponse);
                        if (commonResponse.getData()==1){
                            // Per-day keys run from planid_1 to planid_days. For example, a 3-day
                            // plan p clears p_1, p_2 and p_3. The clearing has to come before
                            // remove, because remove shifts the row that cachePlanPosition points
                            // at.
                            for (int i = 1; i <=planCenterAdapter.getItemData(cachePlanPosition).getDays(); i++) {
                                PersonPre.removeReadDy(planCenterAdapter.getItemData(cachePlanPosition).getPlanid()+"_"+i);
                                PersonPre.removePlanReadPosition(planCenterAdapter.getItemData(cachePlanPosition).getPlanid()+"_"+i);
                            }
                            planSaveDao.deleteData(planCenterAdapter.getItemData(cachePlanPosition).getPlanid());
                            planCenterAdapter.remove(cachePlanPosition);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            if (planCenterAdapter.isEmpty()) {
                                noPlanIn.setVisibility(View.VISIBLE);
                            } else {
                                noPlanIn.setVisibility(View.GONE);
                            }
                            if (planCenterAdapter.isEmpty()){
                                noPlanIn.setVisibility(View.VISIBLE);
                            }else {
                                noPlanIn.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Deletes the row at cachePlanPosition on the server. When data is 1, it clears the same
     * per-day keys, the DAO row and the adapter row, then updates the empty view.
     */
    private void deletePlan() {
        final MyPlanDto planDto=planCenterAdapter.getItemData(cachePlanPosition);
        UserHttpHelper.getInstace(getContext()).deletePlan(PersonPre.getUserID(), PersonPre.getUserToken()
                , planDto.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        super.onResultSuccess(o, commonResponse);
                        if (commonResponse.getData()==1){
                            for (int i = 1; i <=planDto.getDays(); i++) {
                                PersonPre.removeReadDy(planDto.getPlanid()+"_"+i);
                                PersonPre.removePlanReadPosition(planDto.getPlanid()+"_"+i);
                            }
                            planSaveDao.deleteData(planDto.getPlanid());
                            for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                                if (planCenterAdapter.getItemData(i).getPlanid().equals(planDto.getPlanid())){
                                    planCenterAdapter.remove(i);
                                    break;
                                }
                            }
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
     * Reloads the plan list. For a signed-in user it shows the cached rows first, then replaces
     * them with the server list, or keeps the cached rows if the request fails. For a guest it
     * shows only local rows. Pending ids are opened once their row is present.
     */
    public void getMyPlans(){
        // A signed-in user who still has plans saved while signed out sees the unsaved banner with
        // their count. The save_local button uploads those plans.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) &&planSaveDao.findAllUnLoginData().size()>0){
            unSaveContainer.setVisibility(View.VISIBLE);
            unLoginNum=planSaveDao.findAllUnLoginData().size();
            unSaveNum.setText(getString(R.string.you_have_num_plan_un_save,unLoginNum));
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            // isFlag is true when this user has no cached rows. It is passed to setShowProgress
            // when the request starts, so the progress indicator shows only when the list would
            // otherwise be blank.
            final boolean isFlag=planSaveDao.findAllLoginData(PersonPre.getUserID()).isEmpty();
            // The cached rows are bound at once, so the list has content while the request runs.
            planCenterAdapter.setDataList(planSaveDao.findAllLoginData(PersonPre.getUserID()));
            UserHttpHelper.getInstace(getContext()).findMyPlan(PersonPre.getUserID(), PersonPre.getUserToken()
                    , PersonPre.getLastGetPlanTime(),
                    new BaseHttpCallBack<MyPlanResponse>(MyPlanResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(isFlag);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object o, MyPlanResponse myPlanResponse) {
                            // The server list replaces all stored rows for this user. Deleting
                            // before saving makes plans removed on the server disappear locally as
                            // well.
                            planSaveDao.deleteAllUser(PersonPre.getUserID());
                            planSaveDao.saveOrUpdateToLocal(myPlanResponse.getData());
                            planCenterAdapter.setDataList(myPlanResponse.getData());
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            centerList.refreshComplete(0);
                            if (planCenterAdapter.isEmpty()){
                                noPlanIn.setVisibility(View.VISIBLE);
                            }else {
                                noPlanIn.setVisibility(View.GONE);
                            }
                            // Pending plans are opened here, after the server data is bound,
                            // because a new plan's id may exist only in the server list.
                            if (!TextUtils.isEmpty(needOpenId)){
                                for (MyPlanDto myPlanDto:planCenterAdapter.getDataList()){
                                    if (myPlanDto.getPlanid().equals(needOpenId)){
                                        cacheChangePlan=(needOpenId);
                                        MyPlanUpActivity.start(getActivity(),myPlanDto);
                                        needOpenId="";
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(needRestartPlanId)){
                                for (MyPlanDto myPlanDto:planCenterAdapter.getDataList()){
                                    if (myPlanDto.getPlanid().equals(needRestartPlanId)){
                                        cacheChangePlan=(needRestartPlanId);
                                        MyPlanUpActivity.start(getActivity(),myPlanDto);
                                        needRestartPlanId="";
                                    }
                                }
                            }
                            // The home-screen widget is told to redraw after every successful
                            // load.
                            sendWidget();
                        }

                        @Override
                        public void onError(Throwable e, boolean isOnCallback) {
                            super.onError(e, isOnCallback);
                            planCenterAdapter.setDataList(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            centerList.refreshComplete(0);
                            if (planCenterAdapter.isEmpty()){
                                noPlanIn.setVisibility(View.VISIBLE);
                            }else {
                                noPlanIn.setVisibility(View.GONE);
                            }
                        }
                    });
        }else {
            // Guest path: only local rows are shown. If the DAO returns null, the adapter keeps
            // its previous data.
            List<MyPlanDto> localList=planSaveDao.findAllUnLoginData();
            if (localList!=null){
                planCenterAdapter.setDataList(localList);
                lRecyclerViewAdapter.notifyDataSetChanged();
                centerList.refreshComplete(0);
                if (!TextUtils.isEmpty(needOpenId)){
                    for (MyPlanDto myPlanDto:planCenterAdapter.getDataList()){
                        if (myPlanDto.getPlanid().equals(needOpenId)){
                            cacheChangePlan=(needOpenId);
                            MyPlanUpActivity.start(getActivity(),myPlanDto);
                            needOpenId="";
                        }
                    }
                }
            }
            sendWidget();

            if (planCenterAdapter.isEmpty()){
                noPlanIn.setVisibility(View.VISIBLE);
            }else {
                noPlanIn.setVisibility(View.GONE);
            }
        }
        // This goal check runs right away, not in the server callback. For a signed-in user it
        // therefore sees only the cached rows, and a goal plan that is not cached yet stays
        // pending until a later call.
        if (planCenterAdapter==null||planCenterAdapter.isEmpty())return;
        if (!TextUtils.isEmpty(goalPlanId)){
            int cpd=-1;
            for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                if (planCenterAdapter.getItemData(i).getPlanid().equals(goalPlanId)){
                    cpd=i;
                }
            }
            if (cpd!=-1){
                goalPlanId="";
                cacheChangePlan=(planCenterAdapter.getItemData(cpd).getPlanid());
                MyPlanUpActivity.start(getActivity(),planCenterAdapter.getItemData(cpd),needGoal);
                needGoal=false;
            }
        }
    }

    /**
     * Binds each MyPlanDto to a card. It resets colors and backgrounds on every bind, so dark mode
     * or a style color change takes effect on reused holders.
     */
    private class PlanCenterAdapter extends BaseAdapter<MyPlanDto> {
        private LayoutInflater inflater;
        private Drawable coinDrawable;

        /**
         * mContext is set before anything else uses it. The coin drawable gets explicit bounds
         * here because setCompoundDrawables draws only drawables that already have bounds.
         */
        PlanCenterAdapter() {
            mContext = PlanCenterFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
            coinDrawable=ContextCompat.getDrawable(mContext,R.drawable.plan_coin);
            coinDrawable.setBounds(0,0,coinDrawable.getIntrinsicWidth(),coinDrawable.getIntrinsicHeight());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_plan_center, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder vh= (ViewHolder) holder;
            vh.allBack.setCardBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.dark_default_color:R.color.white));
            vh.planTitle.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            vh.planPercent.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
            vh.planCard.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
            vh.cardText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
            vh.cardText.setBackgroundResource(PersonPre.getDark()?R.drawable.circle_button_select_dark:R.drawable.circle_button_select_light);

            vh.planTitle.setText(mDataList.get(position).getName());
            vh.planCenterMore.setImageResource(PersonPre.getDark()?R.drawable.plan_more_function_dark:R.drawable.plan_more_function_light);
            vh.centerLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
            // Only the last row shows the bottomShow spacer.
            if (position==mDataList.size()-1){
                vh.bottomShow.setVisibility(View.VISIBLE);
            }else {
                vh.bottomShow.setVisibility(View.GONE);
            }
            // Deposit plans show the coin icon after the title. The else branch clears the icon,
            // because a reused holder may still carry it from another row.
            if (mDataList.get(position).getDeposit()==1){
                vh.planTitle.setCompoundDrawables(null,null,coinDrawable,null);
            }else {
                vh.planTitle.setCompoundDrawables(null,null,null,null);
            }
            // The listeners capture position at bind time. Every list change here is followed by
            // notifyDataSetChanged, which rebinds the rows and keeps the captured positions
            // current.
            vh.planCenterMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(position);
                }
            });

            // The card button opens the plan with the extra flag set to true, unlike a row tap. It
            // shares the same 1500 ms debounce.
            vh.cardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis()-cacheTime<1500)return;
                    cacheTime=System.currentTimeMillis();
                    cacheChangePlan=(planCenterAdapter.getItemData(position).getPlanid());
                    MyPlanDto myPlanDto=planCenterAdapter.getItemData(position);
                    MyPlanUpActivity.start(getActivity(),myPlanDto,true);
                }
            });
            // Guests see a sign-in prompt instead of progress, with the percent text and the bar
            // hidden.
            if (TextUtils.isEmpty(PersonPre.getUserID())){
                vh.cardText.setText(getString(R.string.record_after_login));
                vh.cardText.setSelected(false);
                vh.planRateLight.setVisibility(View.GONE);
                vh.planCard.setText(getString(R.string.you_can_have_record_after_login));
                vh.planPercent.setVisibility(View.GONE);
            }else {
                // A plan that starts in the future shows its start date and the ready_start label
                // instead of progress.
                if (mDataList.get(position).getStartTime()>System.currentTimeMillis()){
                    vh.planCard.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(mDataList.get(position).getStartTime(),"yyyy-MM-dd"),getString(R.string.start_plan)));
                    vh.planPercent.setVisibility(View.GONE);
                    vh.planRateLight.setVisibility(View.GONE);
                    vh.cardText.setText(getString(R.string.ready_start));
                    vh.cardText.setSelected(false);
                }else {
                    vh.planRateLight.setVisibility(View.VISIBLE);
                    vh.planPercent.setVisibility(View.VISIBLE);
                    // Progress counts distinct record keys. For example, 7 records out of 30 days
                    // gives 700/30, which is 23%.
                    vh.planPercent.setText(getPercent(mDataList.get(position).getDays(),mDataList.get(position).getRecords().keySet().size()));
                    vh.planCard.setText(getString(R.string.all_plan_card_day,mDataList.get(position).getRecords().keySet().size()));
                    // Records with f equal to 1 are counted, and their total is appended to the
                    // text only when it is at least one.
                    if (getPatchCard(mDataList.get(position).getRecords())>0){
                        vh.planCard.append(" "+getString(R.string.all_plan_card_patch,getPatchCard(mDataList.get(position).getRecords())));
                    }
                    // A plan is complete when its record count equals days. Otherwise the label is
                    // already_card if lastTime is today, or draw_card with accent colors if not.
                    if (mDataList.get(position).getDays()==mDataList.get(position).getRecords().keySet().size()){
                        vh.cardText.setText(getString(R.string.already_complete));
                    }else {
                        Log.e(TAG, "onBindViewHolder: "+mDataList.get(position).getLastTime()+"\n"+mDataList.get(position).getName()+"\n"+gson.toJson(mDataList.get(position).getRecords())+"\n"+PersonPre.getUserID() );
                        if (DateStampUtils.isToday(mDataList.get(position).getLastTime())){
                            vh.cardText.setText(getString(R.string.already_card));
                        }else {
                            vh.cardText.setText(getString(R.string.draw_card));
                            // The accent color and background are looked up by name from the style
                            // suffix, for example bible_color_ plus getStyleColor(). The neutral
                            // colors set at the top of bind undo this when the holder is reused.
                            vh.cardText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.bible_color_dark: UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                            vh.cardText.setBackgroundResource(PersonPre.getDark()?R.drawable.circle_button_empty_dark: UIUtils.getResId(mContext,"circle_button_empty_"+PersonPre.getStyleColor()));

                        }
                    }
                    // The progress drawable is themed the same way. The old drawable's bounds are
                    // copied so that the bar keeps its size after the swap.
                    Drawable drawables=ContextCompat.getDrawable(mContext, PersonPre.getDark()?R.drawable.progress_plan_shape_dark: UIUtils.getResId(mContext,"progress_plan_shape_"+PersonPre.getStyleColor()));
                    if (drawables!=null){
                        drawables.setBounds(vh.planRateLight.getProgressDrawable().getBounds());
                        vh.planRateLight.setProgressDrawable(drawables);
                    }
                    // The bar's max is days and its progress is the record count, matching the
                    // percent text.
                    vh.planRateLight.setMax(mDataList.get(position).getDays());
                    vh.planRateLight.setProgress(mDataList.get(position).getRecords().keySet().size());

                }
            }
        }


        /**
         * Its view fields are filled by xUtils injection from the inflated item view in the
         * constructor.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.plan_title)
            TextView planTitle;
            @ViewInject(R.id.plan_card)
            TextView planCard;
            @ViewInject(R.id.card_text)
            TextView cardText;
            @ViewInject(R.id.center_line)
            View centerLine;
            @ViewInject(R.id.bottom_show)
            View bottomShow;
            @ViewInject(R.id.plan_center_more)
            ImageView planCenterMore;
            @ViewInject(R.id.plan_percent)
            TextView planPercent;
            @ViewInject(R.id.plan_rate_light)
            ProgressBar planRateLight;
            @ViewInject(R.id.all_back)
            CardView allBack;

            public ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Handles the four bottom buttons, which xUtils Event wires up, under the shared 1500 ms
     * debounce. New plan starts an activity for request 1057. Collection and history require a
     * user ID; without one, a sign-in prompt shows instead. save_local uploads every local plan,
     * one request per plan.
     */
    @Event(value = {R.id.add_new_plan,R.id.collect_plan,R.id.history_plan,R.id.save_local})
    private void onClick(View view){
        if (System.currentTimeMillis()-cacheTime<1500)return;
        cacheTime=System.currentTimeMillis();
        int id=view.getId();
        if (id==R.id.add_new_plan){
            startActivityForResult(new Intent(getActivity(),NewPlanActivity.class),1057);
        }else if (id==R.id.collect_plan){
            if (TextUtils.isEmpty(PersonPre.getUserID())){
                judgeLogin();
            }else {
                startActivityClass(PlanCollectionActivity.class);
            }
        }else if (id==R.id.history_plan){
            if (TextUtils.isEmpty(PersonPre.getUserID())){
                judgeLogin();
            }else {
                startActivityClass(HistoryPlanActivity.class);
            }
        }else if (id==R.id.save_local){
            List<MyPlanDto> localList=planSaveDao.findAllUnLoginData();
            savedNum=0;
            unLoginNum=localList.size();
            // Each upload runs on its own. Completion is detected in saveLocal by counting
            // successful replies.
            for (MyPlanDto myPlanDto:localList){
                saveLocal(myPlanDto);
            }
        }
    }

    /**
     * User profile parsed from stored JSON by the latest saveLocal call. Its icon and nickname are
     * read both when a request is built and when a reply arrives.
     */
    private UserDto userDto;
    /**
     * Uploads one plan saved while signed out. When froms is 0, the author fields come from the
     * signed-in user; otherwise the plan's own author fields are sent. When a server id comes
     * back, its signed-out row is dropped and the plan is saved as owned by the user under that
     * id. Once savedNum reaches unLoginNum, all local rows are deleted, the banner hides and the
     * adapter is reloaded from the DAO.
     */
    private void saveLocal(final MyPlanDto myPlanDto){
        userDto=new UserDto();
        // A parse failure is logged, and userDto keeps the empty UserDto created just above.
        try{
            userDto=gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        UserHttpHelper.getInstace(getContext()).addPlan(PersonPre.getUserID(), PersonPre.getUserToken(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                myPlanDto.getFroms(),myPlanDto.getFromid(),myPlanDto.getFroms()==0?PersonPre.getUserID():myPlanDto.getCuid(),myPlanDto.getFroms()==0?userDto.getIcon():myPlanDto.getCuicon(),myPlanDto.getFroms()==0?userDto.getNickName():myPlanDto.getCuname(),myPlanDto.getName(),myPlanDto.getCover(),myPlanDto.getIntro(),
                myPlanDto.getDays(),gson.toJson(myPlanDto.getBody()),
                myPlanDto.getStartTime(),myPlanDto.getOpens(),
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object o, CommonStringResponse commonStringResponse) {
                        // An empty data string means no server id came back. The plan is then
                        // neither saved nor counted, so savedNum cannot reach unLoginNum in that
                        // batch.
                        if (!TextUtils.isEmpty(commonStringResponse.getData())){
                            planSaveDao.deleteData(myPlanDto.getPlanid());
                            myPlanDto.setUserId(PersonPre.getUserID());
                            myPlanDto.setCuid(PersonPre.getUserID());
                            myPlanDto.setCuicon(userDto.getIcon());
                            myPlanDto.setCuname(userDto.getNickName());
                            myPlanDto.setPlanid(commonStringResponse.getData());
                            planSaveDao.saveOrUpdate(myPlanDto);
                            savedNum++;
                            // For example, with 3 local plans, the third successful reply makes
                            // savedNum 3 and triggers the cleanup.
                            if (savedNum==unLoginNum){
                                planSaveDao.deleteAllLocal();
                                unSaveContainer.setVisibility(View.GONE);
                                planCenterAdapter.setDataList(planSaveDao.findAllLoginData(PersonPre.getUserID()));
                                sendWidget();
                                if (planCenterAdapter.isEmpty()){
                                    noPlanIn.setVisibility(View.VISIBLE);
                                }else {
                                    noPlanIn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Broadcasts plan_widget_update to PlanWordWidget so that it redraws. It is skipped when the
     * fragment has no context.
     */
    private void sendWidget() {
        if (getContext()!=null&&getContext().getPackageName()!=null){
            Intent refreshIntent=new Intent(getContext(),PlanWordWidget.class);
            refreshIntent.setAction("plan_widget_update");
            getContext().sendBroadcast(refreshIntent);
        }
    }

    /**
     * Asks a guest to sign in; confirming hands over to the host activity's setLogResult.
     */
    private void judgeLogin() {
        DialogHelper.showEasyDialog(getContext(), getString(R.string.plan_un_login_notice),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.setLogResult();
            }
        });


    }

    /**
     * Applies results forwarded from the host. 1059 replaces the row at cachePlanPosition with the
     * adjusted plan and returns. 1057 with result 4 reloads, then continues into the 1060
     * handling, since that case has no break. 1060 removes the plan for results 1 or 2, sets
     * needOpenId and reloads for 4, or otherwise replaces the matching row. Other request codes
     * return early. The 1057 and 1060 paths end by updating the empty view.
     */
    public void onCommonResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1059://计划调整
                if (data!=null){
                    if (planCenterAdapter==null)return;
                    MyPlanDto myPlanDto= (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                    // The replacement relies on cachePlanPosition still naming the row whose reset
                    // button opened AdjustPlanTimeActivity.
                    planCenterAdapter.set(myPlanDto,cachePlanPosition);
                    lRecyclerViewAdapter.notifyDataSetChanged();

                }
                return;
            case 1057:
                if (resultCode==4){//新建计划
                    getMyPlans();
                }
            case 1060:
                if (planCenterAdapter==null)return;
                // Results 1 and 2 remove the row with the returned id. If no row matches, the list
                // stays as it is.
                if (resultCode==1||resultCode==2){
                    String planId=data.getStringExtra("BIBLE_VIPplan_id");
                    if (TextUtils.isEmpty(planId))return;
                    int cp=-1;
                    for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                        if (planCenterAdapter.getItemData(i).getPlanid().equals(planId)){
                            cp=i;
                        }
                    }
                    if (cp!=-1){
                        planCenterAdapter.remove(cp);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }else if (resultCode==4){
                    // Result 4 from 1057 also reaches this branch, so needOpenId is set here and
                    // getMyPlans runs a second time.
                    needOpenId=data.getStringExtra("BIBLE_VIPplan_id");
                    getMyPlans();
                }else {
                    // Any other result code carries a changed plan, and its id picks the row to
                    // replace. The last matching row wins.
                    if (data!=null){
                        MyPlanDto myPlanDto= (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                        int cpd=-1;
                        for (int i = 0; i < planCenterAdapter.getDataList().size(); i++) {
                            if (planCenterAdapter.getItemData(i).getPlanid().equals(myPlanDto.getPlanid())){
                                cpd=i;
                            }
                        }
                        if (cpd!=-1){
                            planCenterAdapter.set(myPlanDto,cpd);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                        }

                    }
                }
                break;
            default:
                return;
        }

        if (planCenterAdapter.isEmpty()){
            noPlanIn.setVisibility(View.VISIBLE);
        }else {
            noPlanIn.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the records whose DayDto has f equal to 1. An empty map gives 0.
     */
    private int getPatchCard(Map<String,DayDto> records){
        int i=0;
        for (String o: records.keySet()){
            DayDto dto=records.get(o);
            if (dto.getF()==1){
                i++;
            }
        }
        return i;
    }

    /**
     * Returns b as a whole-number percent of a, truncated by integer division. When a is 0 it
     * returns 0% instead of dividing by zero. For example, a=30 and b=7 give 700/30, which is 23%.
     */
    private String getPercent(int a,int b){
        if (a==0)return "0%";
        int result=b*100/a;
        return result+"%";
    }
}
