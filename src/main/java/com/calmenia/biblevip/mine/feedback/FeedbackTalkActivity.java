/*
 * Shows one feedback thread as a chat-style list and lets the user post replies to it. The thread
 * arrives whole as a FeedbackDataDto extra: initWidget reads it, resetData flattens it into rows
 * for FeedTalkAdapter, and postFeedRead tells the server the thread has been opened. onClick
 * checks the input and calls sendMsg, which appends the reply locally only after the server
 * accepts it. Every request identifies the caller by user ID, or by device UUID when nobody is
 * logged in.
 */
package com.calmenia.biblevip.mine.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FeedBodyDto;
import com.calmenia.httplib.dto.FeedbackDataDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_feed_talk)
public class FeedbackTalkActivity extends BaseBibleActivity {
    @ViewInject(R.id.feed_talk_list)
    LRecyclerView feedTalkList;
    @ViewInject(R.id.feed_input)
    EditText feedInput;

    /**
     * feedTalkAdapter holds the flat row list; lRecyclerViewAdapter wraps it because LRecyclerView
     * takes its own adapter type.
     */
    private FeedTalkAdapter feedTalkAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Extra key written by start and read back in initWidget; both must use this same field.
     */
    private static String feedbackExtra = "extraFeedback";
    private FeedbackDataDto feedbackDataDto;

    /**
     * Started for result with code 1022, so the calling activity's onActivityResult runs when this
     * screen closes.
     */
    public static void start(Activity activity, FeedbackDataDto feedbackDataDto) {
        Intent intent = new Intent(activity, FeedbackTalkActivity.class);
        intent.putExtra(feedbackExtra, feedbackDataDto);
        activity.startActivityForResult(intent, 1022);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        feedTalkAdapter = new FeedTalkAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(feedTalkAdapter);
        feedTalkList.setLayoutManager(new LinearLayoutManager(this));
        feedTalkList.setAdapter(lRecyclerViewAdapter);
        // Refresh and paging are switched off because the whole thread comes with the DTO and
        // nothing is fetched page by page.
        feedTalkList.setPullRefreshEnabled(false);
        feedTalkList.setLoadMoreEnabled(false);
        // Must be read before resetData and postFeedRead, because both dereference
        // feedbackDataDto.
        feedbackDataDto = (FeedbackDataDto) getIntent().getSerializableExtra(feedbackExtra);
        resetData();
        postFeedRead();
    }

    /**
     * Row order is the original message, then one picture row per image URL (both stamped with the
     * feed time), then the replies in body order; e.g. two images and three replies give six rows.
     */
    private void resetData() {
        List<FeedBodyDto> list = new ArrayList<>();
        // last argument: 0 = text message, 1 = picture
        list.add(new FeedBodyDto(0, feedbackDataDto.getFeedTime(), feedbackDataDto.getContent(), 0));
        for (String picUrl : feedbackDataDto.getImages()) {
            list.add(new FeedBodyDto(0, feedbackDataDto.getFeedTime(), picUrl, 1));
        }
        list.addAll(feedbackDataDto.getBody());
        feedTalkAdapter.setDataList(list);
    }

    private void postFeedRead() {
        // Uses the logged-in user ID when one is stored, otherwise the device UUID, matching
        // sendMsg and MyFeedbackActivity so the server sees one identity.
        UserHttpHelper.getInstace(this).feedRead(!TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(FeedbackTalkActivity.this).getDeviceUuid().toString(), feedbackDataDto.getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted() runs, so the base start handling
                // already sees progress turned off for this background call.
                setShowProgress(false);
                super.onStarted();
            }

            // The outcome is ignored; success, failure and error all leave the screen unchanged.
            @Override
            public void onResultSuccess(Object requestDto, CommonResponse response) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object requestDto, CommonResponse response) {

            }
        });
    }

    @Event(value = {R.id.send_feed, R.id.activity_back}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_feed:
                // An empty input only shows a tip and sends nothing.
                if (TextUtils.isEmpty(feedInput.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                sendMsg();
                break;
            case R.id.activity_back:
                finish();
                break;
        }
    }

    private void sendMsg() {
        final String sentText = feedInput.getText().toString();
        UserHttpHelper.getInstace(this).putFeedBack(!TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(FeedbackTalkActivity.this).getDeviceUuid().toString(), feedbackDataDto.getId(), sentText, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object requestDto, CommonResponse response) {
                // Only data == 1 counts as accepted; on any other value nothing is appended and
                // the typed text stays in the box.
                if(response.getData() == 1){
                    // The row shows the text that was sent; the field is cleared only if it
                    // still holds that text, so a newer draft is kept.
                    feedTalkAdapter.add(new FeedBodyDto(0,System.currentTimeMillis(),sentText,0));
                    if (sentText.equals(feedInput.getText().toString())) {
                        feedInput.setText("");
                    }
                    InputMethodUtils.hide(FeedbackTalkActivity.this);
                    // Scrolls to the last index, size - 1, where the new row was just added.
                    feedTalkList.scrollToPosition(feedTalkAdapter.getDataList().size()-1);
                }
            }
        });
    }

}
