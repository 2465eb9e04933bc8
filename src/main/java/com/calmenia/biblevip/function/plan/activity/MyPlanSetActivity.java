/*
 * Settings screen for a plan the user already has: it toggles sharing to the square, opens time
 * and base-info editors, and moves the plan to history or deletes it. initWidget shows or hides
 * each option based on the plan's froms, deposit and opens values, whether a user ID is stored and
 * the history flag. Server calls act only on a reply of data 1, and then mirror the change in
 * PlanSaveDao before finishing. Result codes tell the caller what happened: RESULT_OK with the
 * changed plan, 2 for deleted, 1 for moved to history, and 4 passed through from request 1079.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_plan_set)
public class MyPlanSetActivity extends BaseBibleActivity {

    @ViewInject(R.id.set_plan_time)
    TextView setPlanTime;

    @ViewInject(R.id.set_time_line)
    View setTimeLine;

    @ViewInject(R.id.set_plan_base)
    TextView setPlanBase;

    @ViewInject(R.id.share_to_square)
    ImageView shareToSquare;

    @ViewInject(R.id.share_line)
    View shareLine;

    @ViewInject(R.id.share_to_square_container)
    FrameLayout shareToSquareContaienr;

    @ViewInject(R.id.login_back)
    LinearLayout loginBack;

    @ViewInject(R.id.unlogin_back)
    LinearLayout unLoginBack;

    /**
     * Intent extra keys shared by start() and initWidget.
     */
    private static String planExtra = "extraPlan";
    private static String historyExtra = "extraHistory";

    private PlanSaveDao planSaveDao;

    private MyPlanDto myPlanDto;
    /**
     * Set once the plan changed here or in a child screen; leaving then returns RESULT_OK with the
     * updated plan.
     */
    private boolean hasSet = false;
    private boolean isHistory = false;//是否是历史

    /**
     * Opens the screen with request code 1059 for the caller's onActivityResult.
     */
    public static void start(Activity activity, MyPlanDto planDto, boolean isHistory) {
        Intent intent = new Intent(activity, MyPlanSetActivity.class);
        intent.putExtra(planExtra, planDto);
        intent.putExtra(historyExtra, isHistory);
        activity.startActivityForResult(intent, 1059);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        myPlanDto = (MyPlanDto) getIntent().getSerializableExtra(planExtra);
        isHistory = getIntent().getBooleanExtra(historyExtra, false);
        planSaveDao = new PlanSaveDao();
        // The share switch is drawn selected while opens is 0.
        shareToSquare.setSelected(myPlanDto.getOpens() == 0);
        // Plans with froms above 1, such as the froms 2 that JoinPlanStartActivity writes, cannot
        // be shared to the square.
        if (myPlanDto.getFroms() > 1) {
            shareToSquareContaienr.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
        }
        // Signed-out users and history plans get the panel whose delete button is
        // delete_unlogin_plan; others get the full panel.
        if (TextUtils.isEmpty(PersonPre.getUserID()) || isHistory) {
            loginBack.setVisibility(View.GONE);
            unLoginBack.setVisibility(View.VISIBLE);
        } else {
            loginBack.setVisibility(View.VISIBLE);
            unLoginBack.setVisibility(View.GONE);
        }
        // Plans with deposit 1 hide the start-time and base-info options.
        if (myPlanDto.getDeposit() == 1) {
            setPlanTime.setVisibility(View.GONE);
            setTimeLine.setVisibility(View.GONE);
            setPlanBase.setVisibility(View.GONE);
        }
    }

    /**
     * The system back button returns the same result as activity_back, so changes are not lost
     * either way.
     */
    @Override
    public void onBackPressed() {
        if (hasSet) {
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPplan_change_data", myPlanDto);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Event(value = {R.id.activity_back, R.id.share_to_square, R.id.set_judge_money
            , R.id.set_plan_time, R.id.move_to_history, R.id.delete_plan, R.id.delete_unlogin_plan, R.id.set_plan_base_info, R.id.set_plan_base})
    private void onClick(View view) {
        // Clicks are dropped whenever Tools.isButtonDubleClick500() returns true.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.activity_back) {
            if (hasSet) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPplan_change_data", myPlanDto);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (id == R.id.share_to_square) {
            showInSquare();
        } else if (id == R.id.set_judge_money) {
            startActivityClass(AddPlanMoneyActivity.class);
        } else if (id == R.id.set_plan_time) {
            // The time can only be adjusted once the plan has started.
            if (myPlanDto.getStartTime() > System.currentTimeMillis()) {
                showTipsText(getString(R.string.plan_set_start_wrong));
                return;
            }
            AdjustPlanTimeActivity.start(this, myPlanDto);
        } else if (id == R.id.move_to_history) {
            DialogHelper.showEasyDialog(this, getString(R.string.move_to_history_notice), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moveToHistory();
                }
            });
        } else if (id == R.id.delete_plan) {
            DialogHelper.showEasyDialog(this, getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePlan();
                }
            });

        } else if (id == R.id.delete_unlogin_plan) {
            DialogHelper.showEasyDialog(this, getString(R.string.delete_plan_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // History plans are deleted on the server. Other plans on this panel are only
                    // removed from local storage, still returning result 2.
                    if (isHistory) {
                        deletePlan();
                    } else {
                        planSaveDao.deleteData(myPlanDto.getPlanid());
                        setResult(2);
                        finish();
                    }
                }
            });
        } else if (id == R.id.set_plan_base_info) {
            ResetPlanBaseActivity.start(this, myPlanDto);
        } else if (id == R.id.set_plan_base) {
            ResetPlanAllActivity.start(this, myPlanDto);
        }
    }

    private void showInSquare() {
        // Sends the flipped value: opens 0 requests 1. On data 1, opens becomes 1 and the switch
        // is deselected.
        UserHttpHelper.getInstace(this).openPlan(PersonPre.getUserID(), PersonPre.getUserToken(), 1 - myPlanDto.getOpens(), myPlanDto.getPlanid()
                , new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse commonResponse) {
                        super.onResultSuccess(o, commonResponse);
                        if (commonResponse.getData() == 1) {
                            myPlanDto.setOpens(1 - myPlanDto.getOpens());
                            shareToSquare.setSelected(myPlanDto.getOpens() == 0);
                            hasSet = true;
                        }
                    }
                });
    }

    //删除计划
    private void deletePlan() {
        // Removes the plan on the server, then locally, and returns result 2.
        UserHttpHelper.getInstace(this).deletePlan(PersonPre.getUserID(), PersonPre.getUserToken(), myPlanDto.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                super.onResultSuccess(o, commonResponse);
                if (commonResponse.getData() == 1) {
                    planSaveDao.deleteData(myPlanDto.getPlanid());
                    setResult(2);
                    finish();
                }
            }
        });
    }

    //移动计划到历史
    private void moveToHistory() {
        // On success, the plan is dropped from local storage and result 1 is returned.
        UserHttpHelper.getInstace(this).movePlanToHistory(PersonPre.getUserID(), PersonPre.getUserToken(), myPlanDto.getPlanid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                super.onResultSuccess(o, commonResponse);
                if (commonResponse.getData() == 1) {
                    planSaveDao.deleteData(myPlanDto.getPlanid());
                    setResult(1);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for 1057 and 1059 replace the plan with the returned copy whenever data is
        // present, whatever the result code.
        if (requestCode == 1057 || requestCode == 1059) {
            if (data != null) {
                myPlanDto = (MyPlanDto) data.getSerializableExtra("BIBLE_VIPplan_change_data");
                hasSet = true;
            }
        } else if (requestCode == 1079) {
            // Result 4 from request 1079 is passed on, and this screen closes too.
            if (resultCode == 4) {
                setResult(4);
                finish();
            }
        }
    }
}
