/*
 * Writes a new feedback entry. The type comes from the caller (8 and 9 from the translation and
 * annotation notices, 0 from the help and language screens) and is posted with the text, an
 * optional contact and the device description. The sender is the user ID, or the device UUID when
 * nobody is logged in, the same identity MyFeedbackActivity lists by. A red dot on the "my
 * feedback" entry shows the unread count handed in by startNo.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseBibleActivity {
    @ViewInject(R.id.feed_input)
    EditText feedInput;
    @ViewInject(R.id.feed_contact)
    EditText feedContact;
    @ViewInject(R.id.notice_show)
    View noticeShow;

    private static String typeExtra = "extraType";
    private static String unReadExtra = "extraUnRead";
    private int type;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(typeExtra, type);
        context.startActivity(intent);
    }

    public static void startNo(Context context, int unRead) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(unReadExtra, unRead);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        type = getIntent().getIntExtra(typeExtra, 0);
        noticeShow.setVisibility(getIntent().getIntExtra(unReadExtra, 0) > 0 ? View.VISIBLE : View.GONE);
    }

    @Event(value = {R.id.activity_back, R.id.send_feed, R.id.my_feedback}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.my_feedback:
                noticeShow.setVisibility(View.GONE);
                MyFeedbackActivity.start(this);
                break;
            case R.id.send_feed:
                if (TextUtils.isEmpty(feedInput.getText().toString().trim())) {
                    showTipsId(R.string.feedback_empty);
                    return;
                }
                sendFeed();
                break;
        }
    }

    private void sendFeed() {
        String userId = !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString();
        String os = Build.MODEL + "/" + Build.VERSION.SDK_INT + "/" + getPackageInfo().versionName;
        UserHttpHelper.getInstace(this).feedback(type, feedInput.getText().toString().trim(), userId, "", os,
                feedContact.getText().toString().trim(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object requestDto, CommonResponse response) {
                        if (response.getData() == 1) {
                            showTipsId(R.string.send_success);
                            finish();
                        } else {
                            showTipsId(R.string.data_error);
                        }
                    }
                });
    }
}
