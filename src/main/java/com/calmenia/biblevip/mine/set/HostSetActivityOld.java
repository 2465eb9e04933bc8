/*
 * Shows a screen for choosing which API host the app talks to and for measuring how fast each host
 * answers. The three row buttons mark one host as selected and save it through URLPre and
 * PersonPre. The three test buttons each start a chain of four timed GET requests to one host.
 * Each step of that chain writes a line into the shared showTexts list, and that list is redrawn
 * into a single reusable dialog built once at startup. testNum tracks which step of the chain is
 * running, and lastTime is the start time of that step.
 */
package com.calmenia.biblevip.mine.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonParseException;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.utils.URLPre;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Activity whose layout and views are injected by xUtils; the three ImageViews are mutually
 * exclusive selection marks for the three hosts.
 */
@ContentView(R.layout.activity_host_choose)
public class HostSetActivityOld extends BaseBibleActivity {
    @ViewInject(R.id.c_select)
    ImageView cSelect;
    @ViewInject(R.id.c_sz_select)
    ImageView cSzSelect;
    @ViewInject(R.id.s_select)
    ImageView sSelect;
    @ViewInject(R.id.test_china_speed)
    TextView testChinaSpeed;
    @ViewInject(R.id.test_s_speed)
    TextView testSSpeed;
    @ViewInject(R.id.test_china_sz_speed)
    TextView textCSZSpeed;
    /**
     * Start time of the request currently in flight; reset after every response so each reported
     * duration covers one round trip only.
     */
    private long lastTime;
    /**
     * Step counter for the speed test, running 0 to 4: step 0 is the connection, steps 1 to 3 are
     * the numbered requests, and 4 means the chain is finished.
     */
    private  int testNum = 0;
    /**
     * Handle of the latest request, used by the dialog's cancel button; it is always assigned
     * before the dialog is first shown.
     */
    private Callback.Cancelable cancelable;
    /**
     * Built once in showHostDialog and reused by every test run.
     */
    private AlertDialog dialog;
    private TextView testMessage;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * One display line per step; index i holds the status of step i, so the list always has
     * testNum + 1 entries while a chain runs.
     */
    private List<String> showTexts = new ArrayList<>();
    /**
     * Counts the runs that cancel or a back press stopped; a chain drops an answer that comes in
     * after its run was stopped.
     */
    private int stoppedRuns;

    /**
     * Marks the saved host as selected and then builds the dialog; the dialog must exist before
     * any test button can be pressed.
     */
    @Override
    public void initWidget(Bundle args) {
        super.initWidget(args);
        testChinaSpeed.setSelected(true);
        testSSpeed.setSelected(true);
        textCSZSpeed.setSelected(true);
        // The first host is chosen if the saved host equals BaseApi's domain or the stored spare
        // host, and the second if it equals the sz URL; any other saved value falls through to the
        // third host.
        if (BaseApi.getDomain().equals(URLPre.getOtherHost())
                || (!TextUtils.isEmpty(URLPre.getSpareHost()) && URLPre.getSpareHost().equals(URLPre.getOtherHost()))) {
            cSelect.setSelected(true);
            sSelect.setSelected(false);
            cSzSelect.setSelected(false);
        } else if ("https://api-sz.example".equals(URLPre.getOtherHost())){
            cSelect.setSelected(false);
            sSelect.setSelected(false);
            cSzSelect.setSelected(true);
        } else {
            cSelect.setSelected(false);
            sSelect.setSelected(true);
            cSzSelect.setSelected(false);
        }
        // Creates dialog, testMessage and the two buttons, which onClick and testHost dereference
        // without null checks.
        showHostDialog();
    }

    /**
     * Handles the back button, the three speed tests and the three host choices; the three test
     * branches differ only in the URL they pass to testHost.
     */
    @Event(value = {R.id.activity_back, R.id.test_s_speed,R.id.test_china_speed, R.id.test_china_sz_speed, R.id.china_choose, R.id.s_choose,R.id.china_sz_choose})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.test_s_speed:
                // Starts a new run: clearing the list and zeroing testNum makes the callbacks
                // write from index 0 again.
                showTexts.clear();
                testNum = 0;
                testHost("https://api-s.example:3927");
                // The request is asynchronous, so its callback runs later and the timer set here
                // still covers it.
                lastTime = System.currentTimeMillis();
                showTexts.add(getString(R.string.build_connect) + getString(R.string.connecting));
                testMessage.setText(String.format("%s\n",showTexts.get(0)));
                // While a run is in progress only cancel is offered; the callbacks swap to confirm
                // when the chain ends or fails.
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                dialog.show();
                break;
            case R.id.test_china_sz_speed:
                showTexts.clear();
                testNum = 0;
                testHost("https://api-sz.example");
                lastTime = System.currentTimeMillis();
                showTexts.add(getString(R.string.build_connect) + getString(R.string.connecting));
                testMessage.setText(String.format("%s\n",showTexts.get(0)));
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                dialog.show();
                break;
            case R.id.test_china_speed:
                showTexts.clear();
                testNum = 0;
                testHost(BaseApi.getDomain());
                lastTime = System.currentTimeMillis();
                showTexts.add(getString(R.string.build_connect) + getString(R.string.connecting));
                testMessage.setText(String.format("%s\n",showTexts.get(0)));
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                dialog.show();
                break;
            case R.id.china_choose:
                cSelect.setSelected(true);
                sSelect.setSelected(false);
                cSzSelect.setSelected(false);
                // Every host choice stores the picked URL and also records through PersonPre that
                // the host was changed by hand.
                PersonPre.saveChangeHost(true);
                // Prefers the spare host when one is stored and falls back to BaseApi's domain
                // otherwise.
                if(!TextUtils.isEmpty(URLPre.getSpareHost())){
                    URLPre.saveOtherHost(URLPre.getSpareHost());
                } else {
                    URLPre.saveOtherHost(BaseApi.getDomain());
                }
                break;
            case R.id.s_choose:
                sSelect.setSelected(true);
                cSelect.setSelected(false);
                cSzSelect.setSelected(false);
                PersonPre.saveChangeHost(true);
                URLPre.saveOtherHost("https://api-s.example:3927");
                break;
            case R.id.china_sz_choose:
                sSelect.setSelected(false);
                cSelect.setSelected(false);
                cSzSelect.setSelected(true);
                PersonPre.saveChangeHost(true);
                URLPre.saveOtherHost("https://api-sz.example");
                break;
            default:
                break;
        }
    }

    /**
     * Sends one GET to url + "/system/get/appVersion"; on success the callback calls testHost
     * again with the same url until four requests have answered, so one tap produces a chain of
     * four requests.
     */
    private void testHost(String url){
        RequestParams request = new RequestParams(url + "/system/get/appVersion");
        // Allows one retry per request; a retried request's time is included in the duration
        // reported for that step.
        request.setMaxRetryCount(1);
        final int run = stoppedRuns;
        cancelable = x.http().get(request, new BaseHttpCallBack<AppVersionResponse>(AppVersionResponse.class, this) {
            @Override
            public void onStarted() {
                // Hides the base callback's progress indicator, since the dialog shows progress
                // instead.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, AppVersionResponse data) {
                if (run != stoppedRuns) return;
                // Each case overwrites the "connecting" line at index testNum with a success line
                // and the elapsed ms, then appends the next step's "connecting" line. Example:
                // with testNum 1 it sets index 1 to request 1's result, adds a line for request 2,
                // and moves testNum to 2.
                switch (testNum){
                    case 0:
                        showTexts.set(0,getString(R.string.build_connect) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                        showTexts.add(getString(R.string.num_of_request,1) + getString(R.string.connecting));
                        testNum = 1;
                        break;
                    case 1:
                        showTexts.set(1,getString(R.string.num_of_request,1) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                        showTexts.add(getString(R.string.num_of_request,2) + getString(R.string.connecting));
                        testNum = 2;
                        break;
                    case 2:
                        showTexts.set(2,getString(R.string.num_of_request,2) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                        showTexts.add(getString(R.string.num_of_request,3) + getString(R.string.connecting));
                        testNum = 3;
                        break;
                    // The last step adds no new line and shows confirm instead of cancel, ending
                    // the chain.
                    case 3:
                        showTexts.set(3,getString(R.string.num_of_request,3) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                        confirmButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        testNum = 4;
                        break;
                }
                // Redraws the whole list each time because earlier lines change in place, then
                // adds the timing note at the end.
                testMessage.setText("");
                for(String content : showTexts){
                    testMessage.append(content + "\n");
                }
                testMessage.append("\n" + getString(R.string.time_notice_message));
                // Restarts the timer just before the next request is sent.
                lastTime = System.currentTimeMillis();
                // Recursion stops at testNum 4, so at most four requests are made per tap.
                if(testNum < 4){testHost(url);}
            }

            @Override
            public void onResultFail(Object result, AppVersionResponse data) {
                if (run != stoppedRuns) return;
                // Replaces the line of the step that failed, which is always index testNum, with
                // the error text and the server's message; no further request is sent.
                if(testNum == 0) {
                    showTexts.set(0,getString(R.string.build_connect) + getString(R.string.network_error) + "\n" + data.getMsg());
                } else {
                    // Requests are numbered from 1, which lines up with testNum, so the label and
                    // the index match.
                    showTexts.set(testNum,getString(R.string.num_of_request,testNum) + getString(R.string.network_error) + "\n" + data.getMsg());
                }
                testMessage.setText("");
                for(String content : showTexts){
                    testMessage.append(content + "\n");
                }
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (run != stoppedRuns) return;
                // Maps the exception type to a message for the failing step; exceptions of any
                // other type leave that step's "connecting" line as it was, but the chain still
                // stops and confirm is shown.
                if (ex instanceof SocketTimeoutException) {
                    if(testNum == 0) {
                        showTexts.set(0,getString(R.string.build_connect) + getString(R.string.network_connection_timeout));
                    } else {
                        showTexts.set(testNum,getString(R.string.num_of_request,testNum) + getString(R.string.network_connection_timeout));
                    }
                } else if (ex instanceof UnknownHostException) {
                    if(testNum == 0) {
                        showTexts.set(0,getString(R.string.build_connect) + getString(R.string.network_go_out));
                    } else {
                        showTexts.set(testNum,getString(R.string.num_of_request,testNum) + getString(R.string.network_go_out));
                    }
                } else if (ex instanceof HttpException) {
                    if(testNum == 0) {
                        showTexts.set(0,getString(R.string.build_connect) + getString(R.string.network_error));
                    } else {
                        showTexts.set(testNum,getString(R.string.num_of_request,testNum) + getString(R.string.network_error));
                    }
                } else if (ex instanceof JsonParseException) {
                    if(testNum == 0) {
                        showTexts.set(0,getString(R.string.build_connect) + getString(R.string.data_error));
                    } else {
                        showTexts.set(testNum,getString(R.string.num_of_request,testNum) + getString(R.string.data_error));
                    }
                }
                // Redraws the list; unlike the success path, no timing note is appended here.
                testMessage.setText("");
                for(String content : showTexts){
                    testMessage.append(content + "\n");
                }
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Inflates a dialog that shows one message and uses only the cancel and confirm buttons;
     * colours follow PersonPre's dark-mode flag when the dialog is built.
     */
    private void showHostDialog(){
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        // Outside taps are ignored; a back press ends the run as cancel does, stopping the request.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                stoppedRuns++;
                cancelable.cancel();
            }
        });
        View rank_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        testMessage = rank_dialog.findViewById(R.id.message_content);
        cancelButton = rank_dialog.findViewById(R.id.cancel_button);
        confirmButton = rank_dialog.findViewById(R.id.confirm_button);
        // Confirm starts hidden because a run opens with only cancel available.
        confirmButton.setVisibility(View.GONE);
        rank_dialog.findViewById(R.id.center_line).setVisibility(View.GONE);
        rank_dialog.findViewById(R.id.t_line).setVisibility(View.GONE);
        rank_dialog.findViewById(R.id.layout_main).setBackground(ContextCompat.getDrawable(this,PersonPre.getDark() ? R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        rank_dialog.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(this,PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        ((TextView)rank_dialog.findViewById(R.id.message_title)).setTextColor(ContextCompat.getColor(this,PersonPre.getDark() ? R.color.main_text_dark: R.color.main_text_light));
        testMessage.setTextColor(ContextCompat.getColor(this,PersonPre.getDark() ? R.color.main_text_dark: R.color.main_text_light));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aborts the request in flight and clears the text, so the next run starts from an
                // empty list.
                stoppedRuns++;
                cancelable.cancel();
                testMessage.setText("");
                showTexts.clear();
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testMessage.setText("");
                showTexts.clear();
                dialog.dismiss();
            }
        });
        // The custom view replaces the standard AlertDialog content; the dialog is shown later by
        // onClick.
        dialog.setView(rank_dialog);
    }

}
