/*
 * Shows the account-deletion screen, which fetches the user's deletion record on start and
 * switches the layout by that record's state, running a once-a-second elapsed-time label while a
 * record exists. The delete button either submits a new deletion request or cancels the existing
 * one. A new request needs the agreement box ticked and a check that the user leads no study
 * group. Whether a record exists (infoDto null or not) decides the button text, the confirmation
 * message and the endpoint posted to. Every accepted submission refetches the record so the screen
 * re-renders from server state.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyBileStudyGroupDto;
import com.calmenia.httplib.dto.loginV2.AccountDeleteInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注销账户页面
 */
@ContentView(R.layout.activity_account_delete)
public class AccountDeleteActivity extends BaseBibleActivity {

    /**
     * Tracks the agreement box. It gates a new request but is not checked when a record exists,
     * because the button then cancels instead.
     */
    private boolean agree = false;
    @ViewInject(R.id.account_delete_check)
    TextView account_delete_check;
    @ViewInject(R.id.delete_button)
    TextView delete_button;
    @ViewInject(R.id.edit_account)
    EditText edit_account;
    /**
     * Null means the server returned no deletion record; non-null turns the button into a cancel
     * action and selects the cancel endpoint.
     */
    private AccountDeleteInfoDto infoDto;
    @ViewInject(R.id.delete_in_process)
    LinearLayout delete_in_process;
    @ViewInject(R.id.delete_in_pending)
    LinearLayout delete_in_pending;
    @ViewInject(R.id.delete_in_process_time)
    TextView delete_in_process_time;
    @ViewInject(R.id.delete_in_pending_time)
    TextView delete_in_pending_time;
    /**
     * Record creation time in milliseconds, compared against Date().getTime() to drive the
     * elapsed-time label.
     */
    long cTime;
    Context curContext;
    /**
     * Keeps the one-second handler loop alive; clearing it stops the loop at its next tick. It is
     * cleared before a submission and in onDestroy.
     */
    boolean isDoHandler = false;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        curContext = this;
        getData();
    }

    private void getData() {
        RequestParams requestParams = UserHttpHelper.getInstace(AccountDeleteActivity.this).getRequestParams(BaseApi.getDomain() + MainApi.getAccountDeleteInfo);
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        UserHttpHelper.getInstace(AccountDeleteActivity.this).get(requestParams, new BaseHttpCallBack(AccountDeleteActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                // The body is parsed twice: first as a plain BaseResponse to check the code, then
                // with a TypeToken so Gson can fill the generic data field as
                // AccountDeleteInfoDto. Non-200 codes change nothing on screen.
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<AccountDeleteInfoDto>>(){}.getType();
                    VideoCommonResponse<AccountDeleteInfoDto> infoDtoVideoCommonResponse = gson.fromJson(result,type);
                    if (null!=infoDtoVideoCommonResponse.getData()){
                        infoDto = infoDtoVideoCommonResponse.getData();
                        // A positive state removes the submit controls. State 0 is the pending
                        // case, where the button is pre-selected and relabelled to cancel the
                        // application. Negative states change no visibility but still start the
                        // timer.
                        if (infoDto.getState() > 0){
                            delete_button.setVisibility(View.GONE);
                            delete_in_pending.setVisibility(View.GONE);
                            edit_account.setVisibility(View.GONE);
                        }else if (infoDto.getState() == 0){
                            delete_in_pending.setVisibility(View.VISIBLE);
                            account_delete_check.setVisibility(View.GONE);
                            delete_button.setSelected(true);
                            delete_button.setText(getString(R.string.cancel_apply));
                            delete_in_process.setVisibility(View.GONE);
                            edit_account.setVisibility(View.GONE);
                        }
                        initProcessTime(infoDto.getCtime());
                    }else {
                        // With no record the screen resets to the initial form, clearing
                        // agreement, the typed reason and the selected states, so a refetch after
                        // cancelling starts fresh.
                        infoDto = null;
                        agree = false;
                        account_delete_check.setSelected(agree);
                        account_delete_check.setVisibility(View.VISIBLE);
                        delete_button.setSelected(agree);
                        delete_button.setText(getString(R.string.account_delete_button));
                        delete_in_pending.setVisibility(View.GONE);
                        delete_in_process.setVisibility(View.GONE);
                        edit_account.setVisibility(View.GONE);
                        edit_account.setText("");
                    }
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }
        });
    }

    /**
     * Each message recomputes whole seconds since cTime, writes the formatted text to both time
     * labels and posts the next tick one second later. The loop continues until isDoHandler is
     * false.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isDoHandler){
                long now = new Date().getTime();
                Log.e("com.biblevip.tag", "onResultSuccess: now:"+now);
                // Example: cTime 1000 and now 91500 give 90500 / 1000 = 90 seconds; integer
                // division drops the fraction.
                int between = (int) ((now-cTime)/1000);
                String content = DateStampUtils.formatDay(curContext,between);
                Log.e("com.biblevip.tag", "onResultSuccess: between:"+content);
                delete_in_process_time.setText(content);
                delete_in_pending_time.setText(content);
                handler.sendEmptyMessageDelayed(1,1000);
            }
        }
    };

    private void initProcessTime(long cTime){
        this.cTime = cTime;
        isDoHandler = true;
        // Sends the first tick immediately rather than after a delay, so the label is filled at
        // once.
        handler.sendEmptyMessage(1);
    }

    @Event(value = {R.id.activity_back, R.id.delete_button, R.id.account_delete_check})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.account_delete_check:
                // Toggling agreement also selects the delete button and shows the reason field, so
                // the optional reason can only be typed after agreeing.
                agree = !agree;
                account_delete_check.setSelected(agree);
                delete_button.setSelected(agree);
                edit_account.setVisibility(agree?View.VISIBLE:View.GONE);
                break;
            // Without a record the box must be ticked, and otherwise a tip is shown; with a record
            // agreement is not required. The analytics event is logged for both applying and
            // cancelling.
            case R.id.delete_button:
                //删除账户
                if (!agree && null == infoDto){
                    showTips(getString(R.string.agree_delete_account_notice));
                }else {
                    if (null == infoDto){
                        checkUserIsGroupLeader();
                    }else {
                        comfirmToDeleteDialog();
                    }
                    new FirebaseUtils(mContext).doLogEvent("event_me_set_account_destroy");
                }
                break;
        }
    }

    private void comfirmToDeleteDialog() {
        // The message asks to apply when no record exists and to cancel otherwise, matching the
        // endpoint chosen later in applyForAccountDeleteOrCancel.
        DialogHelper.showEasyDialog(AccountDeleteActivity.this, getString(null == infoDto ? R.string.apply_delete_account_text : R.string.cancel_delete_account_text)
                , getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the timer before the request; an accepted response refetches the
                        // record and restarts the timer through initProcessTime.
                        isDoHandler = false;
                        //提交申请账户注销或取消注销
                        applyForAccountDeleteOrCancel();
                    }
                });
    }

    /**
     * 检测用户是否为群组的组长，不是组长才可以删除账户
     */
    private void checkUserIsGroupLeader() {
        // Passes 0, 100 and the current epoch day with the user's credentials, so only the groups
        // in that single response are examined for the leader role.
        long epochDay = Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(AccountDeleteActivity.this)
                .getBibleStudyGroup(PersonPre.getUserID(), PersonPre.getUserToken(), 0,
                        100, epochDay, new BaseHttpCallBack<MyBileStudyGroupResponse>(MyBileStudyGroupResponse.class, AccountDeleteActivity.this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(true);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object result, MyBileStudyGroupResponse myBileStudyGroupResponse) {
                                List<MyBileStudyGroupDto> data = myBileStudyGroupResponse.getData();
                                // A null or empty group list goes straight to confirmation; any
                                // entry with role 2 ends the flow with a toast instead.
                                if (data != null && !data.isEmpty()) {
                                    for (MyBileStudyGroupDto dto : data) {
                                        if (dto.getRoles() == 2) {
                                            //组长
                                            ToastUtil.showMessage(curContext, com.calmenia.httplib.R.string.group_leader_cannot_delete_notice);
                                            return;
                                        }
                                    }
                                }
                                comfirmToDeleteDialog();
                            }
                        });

    }

    private void applyForAccountDeleteOrCancel() {
        // The endpoint follows infoDto: no record posts a deletion request, and an existing record
        // posts a cancellation.
        RequestParams requestParams = UserHttpHelper.getInstace(AccountDeleteActivity.this).getRequestParams(BaseApi.getDomain() + (null == infoDto ? MainApi.getPostAccountDelete : MainApi.getPostAccountCancelDelete));
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        String content = edit_account.getText().toString();
        // The reason text is sent only with a new request and only when non-empty; cancellations
        // never carry it.
        if (!TextUtils.isEmpty(content) && null == infoDto){
            requestParams.addParameter("body",content);
        }
        UserHttpHelper.getInstace(AccountDeleteActivity.this).post(requestParams, new BaseHttpCallBack(AccountDeleteActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                CommonResponse response = gson.fromJson(result, CommonResponse.class);
                if (response.getCode() == 200) {
                    // A data value of 1 triggers getData, which refetches and re-renders the
                    // screen. Any other value shows a generic error, and non-200 codes are
                    // ignored.
                    if (response.getData() == 1){
                        getData();
                    }else {
                        ToastUtil.showMessage(curContext,R.string.request_wrong);
                    }
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }
        });
    }

    private void showTips(String content) {
        ToastUtil.showMessage(AccountDeleteActivity.this, content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the next pending tick do nothing, which ends the once-a-second
        // loop after the activity is gone.
        isDoHandler = false;
    }
}
