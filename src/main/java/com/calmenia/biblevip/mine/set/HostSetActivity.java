/*
 * Lets the user choose which server host the app uses and time that host's replies. On start it
 * loads the host list into a RecyclerView. A row is marked selected when its host equals
 * URLPre.getOtherHost(), and tapping a row saves that host. A row's speed button runs a chain of
 * up to four GET requests to the host, one after another. Each request is timed from the end of
 * the one before, and its progress lines are shown in a dialog. The dialog, its views, showTexts,
 * testNum, lastTime and cancelable are shared fields, so showHostDialog must run before any test
 * starts.
 */
package com.calmenia.biblevip.mine.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParseException;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FindHostsDto;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.FindHostsResponse;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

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

@ContentView(R.layout.activity_host_choose_list)
public class HostSetActivity extends BaseBibleActivity {
    @ViewInject(R.id.recycler_view)
    RecyclerView recycler_view;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The host list request returns asynchronously, so showHostDialog below has already built
        // the dialog before any row exists to be tapped.
        UserHttpHelper.getInstace(this).getFindHosts(new BaseHttpCallBack<FindHostsResponse>(FindHostsResponse.class,this){
            @Override
            public void onResultSuccess(Object data, FindHostsResponse t) {
                initList(t.getData());
            }
        });
        // This only builds the dialog; it is shown later, by doTestHost.
        showHostDialog();
    }

    /**
     * Binds each FindHostsDto to a row: theme colours, the divider, the selected mark, a select
     * click and a speed-test click.
     */
    private void initList(List<FindHostsDto> list) {

        recycler_view.setAdapter(new CommonRecyclerAdapter<FindHostsDto>(this,list, R.layout.item_host_set) {
            @Override
            public void convert(ViewHolder holder, final FindHostsDto t, int position) {
                ImageView img_select = (ImageView) holder.getView(R.id.img_select);
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_test_speed = holder.getView(R.id.tv_test_speed);
                View bottomLineView = holder.getView(R.id.bottom_line);
                img_select.setImageResource(PersonPre.getDark() ?  R.drawable.download_select_dark: R.drawable.download_select_red);
                Tools.initTitleColor(mContext,tv_title);
                tv_test_speed.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                Tools.initLineColo2(mContext,bottomLineView);
                tv_test_speed.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red));
                // This hides the divider under the last row only; with 3 hosts, position 2 gets
                // GONE and positions 0 and 1 get VISIBLE. Both branches are needed because
                // recycled views keep their old visibility.
                if(position == list.size() - 1){
                    bottomLineView.setVisibility(View.GONE);
                }else {
                    bottomLineView.setVisibility(View.VISIBLE);
                }

                // The saved host is read again on every bind and compared as an exact string
                // match, so a rebind moves the mark to whichever host was stored last.
                String host = URLPre.getOtherHost();
                final String itemHost = t.getHost();
                if(itemHost.equals(host)){
                    img_select.setSelected(true);
                }else {
                    img_select.setSelected(false);
                }

                // Clicking saves the flag and the host, then rebinds every row so that only the
                // new host shows as selected.
                holder.getView(R.id.china_choose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonPre.saveChangeHost(true);
                        URLPre.saveOtherHost(itemHost);
                        notifyDataSetChanged();
                    }
                });

                tv_title.setText(t.getTitle());
                // The test button measures this row's host without selecting it.
                tv_test_speed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doTestHost(t.getHost());
                    }
                });
            }
        });
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
    }

    private TextView testMessage;
    private TextView cancelButton,confirmButton;
    private AlertDialog dialog;
    /**
     * testNum is the step now running, from 0 (first connection) to 3 (third request); the value 4
     * means all four steps succeeded.
     */
    private int testNum = 0;
    /**
     * Counts the tests that cancel or a back press stopped; a chain drops an answer that comes in
     * after its test was stopped.
     */
    private int stoppedRuns;
    /**
     * Builds the dialog once; every later test reuses it and its views.
     */
    private void showHostDialog(){
        dialog = new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                stoppedRuns++;
                cancelable.cancel();
            }
        });
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        testMessage = ((TextView) v.findViewById(R.id.message_content));
        cancelButton = ((TextView) v.findViewById(R.id.cancel_button));
        confirmButton = ((TextView) v.findViewById(R.id.confirm_button));
        // While a test runs, only cancel is shown; the result callbacks swap in confirm when the
        // chain ends or fails.
        confirmButton.setVisibility(View.GONE);
        v.findViewById(R.id.center_line).setVisibility(View.GONE);
        v.findViewById(R.id.t_line).setVisibility(View.GONE);
        v.findViewById(R.id.layout_main).setBackground(ContextCompat.getDrawable(this, PersonPre.getDark() ?  R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        v.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        ((TextView) v.findViewById(R.id.message_title)).setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        testMessage.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelable holds the latest request in the chain, because testHost reassigns it
                // at each step, so cancelling stops the chain at the step now running.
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
        dialog.setView(v);
    }

    /**
     * xUtils binds this method to clicks on the back view.
     */
    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }
    /**
     * Holds one display line per step, where the line at index k reports step k, so the callbacks
     * can overwrite the line for the current testNum.
     */
    private List<String> showTexts = new ArrayList<>();
    /**
     * Resets the shared state, sends the first request and opens the dialog with a single
     * "connecting" line.
     */
    private void doTestHost(String host){
        showTexts.clear();
        testNum = 0;
        testHost(host);
        // The first request is timed from this moment; the success callback then takes a new start
        // time for each later step.
        lastTime = System.currentTimeMillis();
        showTexts.add(getString(R.string.build_connect) + getString(R.string.connecting));

        testMessage.setText(String.format("%s\n",showTexts.get(0)));
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        dialog.show();
    }
    private long lastTime;
    private Callback.Cancelable cancelable;
    private void testHost(final String host) {
        // Each step sends the same GET request to the appVersion path on the tested host.
        RequestParams requestParams = new RequestParams(host + "/system/get/appVersion");
        requestParams.setMaxRetryCount(1);//设置最大重试次数
        final int run = stoppedRuns;
        cancelable = x.http().get(requestParams, new BaseHttpCallBack<AppVersionResponse>(AppVersionResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, AppVersionResponse t) {
                if (run != stoppedRuns) return;
                switch (testNum) {
                    case 0:
                        showTexts.set(0, getString(R.string.build_connect) + getString(R.string.success) +" " +  (System.currentTimeMillis() - lastTime)  + "ms");
                        showTexts.add(getString(R.string.num_of_request, 1) + getString(R.string.connecting));
                        testNum = 1;
                        break;
                    case 1:
                        showTexts.set(1, getString(R.string.num_of_request, 1) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime)  + "ms");
                        showTexts.add(getString(R.string.num_of_request, 2) + getString(R.string.connecting));
                        testNum = 2;

                        break;
                    case 2:
                        showTexts.set(2, getString(R.string.num_of_request, 2) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime)  + "ms");
                        showTexts.add(getString(R.string.num_of_request, 3) + getString(R.string.connecting));
                        testNum = 3;
                        break;
                    case 3:
                        // Step 3 is the last one: no new line is added, and confirm replaces
                        // cancel so the dialog can be closed normally.
                        showTexts.set(3, getString(R.string.num_of_request, 3) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime)  + "ms");
                        confirmButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        testNum = 4;
                        break;
                }
                // The whole list is redrawn after every step, followed by the timing notice; the
                // failure paths redraw without that notice.
                testMessage.setText("");
                for (String str:
                     showTexts) {
                    testMessage.append(str + "\n");
                }
                testMessage.append("\n" + getString(R.string.time_notice_message));
                // The timer restarts here, so the next step measures only its own request.
                lastTime = System.currentTimeMillis();
                // The chain goes on by calling testHost again from inside the callback, which
                // sends the next request; when testNum reaches 4, it stops.
                if(testNum < 4){
                    testHost(host);
                }
            }

            @Override
            public void onResultFail(Object data, AppVersionResponse t) {
                if (run != stoppedRuns) return;
                // A failure replaces the current step's line with an error and the response
                // message. No further request is sent, so the chain ends at this step.
                if(testNum == 0){
                    showTexts.set(0, getString(R.string.build_connect)+ getString(R.string.network_error) + "\n" + t.getMsg());
                }else {
                    // For steps 1 to 3, the request number in the label equals testNum, which is
                    // also the index of that step's line.
                    showTexts.set(testNum, getString(R.string.num_of_request,testNum)+ getString(R.string.network_error) + "\n" + t.getMsg());
                }
                testMessage.setText("");
                for (String str:
                        showTexts) {
                    testMessage.append(str + "\n");
                }
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (run != stoppedRuns) return;
                // Only these four exception types rewrite the current line. For any other error,
                // the line still reads "connecting" while confirm is shown.
                if (ex instanceof SocketTimeoutException) {
                    if(testNum == 0){
                        showTexts.set(0, getString(R.string.build_connect)+ getString(R.string.network_connection_timeout));
                    }else {
                        showTexts.set(testNum, getString(R.string.num_of_request,testNum)+ getString(R.string.network_connection_timeout));
                    }
                } else if (ex instanceof UnknownHostException) {
                    if(testNum == 0){
                        showTexts.set(0, getString(R.string.build_connect)+ getString(R.string.network_go_out));
                    }else {
                        showTexts.set(testNum, getString(R.string.num_of_request,testNum)+ getString(R.string.network_go_out));
                    }
                } else if (ex instanceof HttpException) { // 网络错误
                    if(testNum == 0){
                        showTexts.set(0, getString(R.string.build_connect)+ getString(R.string.network_error));
                    }else {
                        showTexts.set(testNum, getString(R.string.num_of_request,testNum)+ getString(R.string.network_error));
                    }
                } else if (ex instanceof JsonParseException) {
                    if(testNum == 0){
                        showTexts.set(0, getString(R.string.build_connect)+ getString(R.string.data_error));
                    }else {
                        showTexts.set(testNum, getString(R.string.num_of_request,testNum)+ getString(R.string.data_error));
                    }
                }
                testMessage.setText("");
                for (String str:
                        showTexts) {
                    testMessage.append(str + "\n");
                }
                // Any error ends the chain, so confirm replaces cancel as the only way to close
                // the dialog.
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        });
    }



}
