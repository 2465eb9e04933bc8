/*
 * Lists stored system notices and tracks which ones the user has read. initData parses the cached
 * JSON list, keeps items whose level does not exceed a read-time threshold, sorts them and hands
 * them to the adapter. A set of read ids lives in PersonPre. A row click or the read-all button
 * updates that set. Once the set's size reaches the list's size, the activity sets result 2001,
 * clears the has-message flag and posts a "has_message" event. Row clicks open either a web page
 * or MessageDetailActivity, depending on the item type.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.SystemNoticeItemDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseBibleActivity {

    @ViewInject(R.id.message_list)
    ListView messageList;

    @ViewInject(R.id.read_all)
    TextView readAll;

    private MessageAdapter messageAdapter;

    @ViewInject(R.id.no_message)
    LinearLayout noMessage;
    private Gson gson;

    /**
     * Started for result with request code 1023, so the caller receives the 2001 result set here
     * once everything is read.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MessageActivity.class);
        activity.startActivityForResult(intent, 1023);
    }

    /**
     * True only between onResume and onPause, so row clicks are ignored while the activity is not
     * in the foreground.
     */
    private boolean isShowOff = false;

    @Override
    protected void onResume() {
        super.onResume();
        isShowOff = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowOff = false;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        initData();
        // Checked after initData, so the empty view reflects the filtered list; a parse failure
        // also leaves it visible.
        if (messageAdapter.isEmpty()) {
            noMessage.setVisibility(View.VISIBLE);
        } else {
            noMessage.setVisibility(View.GONE);
        }
        messageList.setOnItemClickListener((parent, view, position, id) -> {
            if (!isShowOff) {
                return;
            }
            if (Tools.isButtonDubleClick500()) {
                return;
            }
            // The stored read set is copied into a new set before the clicked id is added. A null
            // stored set counts as empty.
            Set<String> readSet = new HashSet<>();
            if (PersonPre.getMessageRead() != null) {
                readSet.addAll(PersonPre.getMessageRead());
            }
            readSet.add(String.valueOf(messageAdapter.getValue(position).getId()));
            PersonPre.saveMessageRead(readSet);
            // Only counts are compared, so stored ids of messages no longer in the list also count
            // toward the total.
            if ((PersonPre.getMessageRead().size() >= messageAdapter.getmDataList().size())) {
                setResult(2001);
                PersonPre.saveHasMessage(false);
                EventBus.getDefault().post(new MessageEvent("has_message"));
            }
            // Redraws the rows so the clicked row's unread marker is hidden straight away.
            messageAdapter.notifyDataSetChanged();
            // Type 1 items open their links in the web view, and every other type opens the detail
            // screen with the whole item.
            if (messageAdapter.getValue(position).getType() == 1) {
                PublicWebActivity.start(this, messageAdapter.getValue(position).getLinks(), false);
            } else {
                MessageDetailActivity.start(MessageActivity.this, messageAdapter.getValue(position));
            }
            // Read-all is hidden once the read count covers the list, using the same count rule as
            // above.
            if ((PersonPre.getMessageRead().size() >= messageAdapter.getmDataList().size())) {
                readAll.setVisibility(View.GONE);
            } else {
                readAll.setVisibility(View.VISIBLE);
            }
        });
    }


    private void initData() {
        long readTime;
        // With a user id, the threshold is the larger of the PersonPre read time and the sum of
        // the two PersonalPre times. Without a user id, only the PersonPre time is used. Both are
        // integer-divided by 10000, so for example a logged-out time of 59999 gives a threshold of
        // 5, and items with level 5 or below are shown.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            readTime = Math.max(PersonPre.getReadTime(), PersonalPre.getReadTime() + PersonalPre.getReadAllTime()) / 10000;
        } else {
            readTime = PersonPre.getReadTime() / 10000;
        }
        try {
            // If the stored list is missing or malformed, the exception is caught below. The
            // adapter then stays empty and the read-all visibility is left unchanged.
            List<SystemNoticeItemDto> list = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getMessageList(), SystemNoticeItemDto[].class)));
            List<SystemNoticeItemDto> showList = new ArrayList<>();
            for (SystemNoticeItemDto itemDto : list) {
                if (itemDto.getLevel() <= readTime) {
                    showList.add(itemDto);
                }
            }
            // The order comes from SystemNoticeItemDto's own natural ordering.
            Collections.sort(showList);
            messageAdapter.setList(showList);
            if ((PersonPre.getMessageRead().size() >= messageAdapter.getmDataList().size())) {
                readAll.setVisibility(View.GONE);
            } else {
                readAll.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MessageAdapter extends BaseListAdapter<SystemNoticeItemDto> {

        private LayoutInflater inflater;

        public MessageAdapter() {
            inflater = LayoutInflater.from(MessageActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_system_message, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.messageSummary.setText(mDataList.get(position).getSummary());
            viewHolder.messageTitle.setText(mDataList.get(position).getTitle());
            viewHolder.messageTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getPubTime()));
            // The unread marker is hidden only when the stored read set exists and contains this
            // item's id as a string.
            if ((PersonPre.getMessageRead() != null) && (PersonPre.getMessageRead().contains(String.valueOf(mDataList.get(position).getId())))) {
                viewHolder.messageNoRead.setVisibility(View.GONE);
            } else {
                viewHolder.messageNoRead.setVisibility(View.VISIBLE);
            }
            // Text colours are picked per bind from the dark-mode flag, so recycled rows follow
            // the current setting.
            viewHolder.messageSummary.setTextColor(PersonPre.getDark() ? 0xFFA4A4A4 : 0xFF666666);
            viewHolder.messageTime.setTextColor(PersonPre.getDark() ? 0xFFA4A4A4 : 0xFF999999);
            viewHolder.messageTitle.setTextColor(PersonPre.getDark() ? 0xFFA4A4A4 : 0xFF333333);
            viewHolder.checkText.setTextColor(UIUtils.getStyleColor(MessageActivity.this));
            viewHolder.messageOut.setCardBackgroundColor(ContextCompat.getColor(MessageActivity.this, PersonPre.getDark()?R.color.dark_default_color:R.color.white));
            return convertView;
        }

        private class ViewHolder {

            @ViewInject(R.id.message_out)
            CardView messageOut;

            @ViewInject(R.id.message_title)
            TextView messageTitle;

            @ViewInject(R.id.message_summary)
            TextView messageSummary;

            @ViewInject(R.id.check_text)
            TextView checkText;

            @ViewInject(R.id.message_no_read)
            ImageView messageNoRead;

            @ViewInject(R.id.message_time)
            TextView messageTime;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }


    @Event(value = {R.id.activity_back, R.id.read_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.read_all:
                // Builds the set only from ids in the current list, so the saved read set is
                // replaced and earlier ids not in the list are dropped.
                Set<String> readSet = new HashSet<>();
                for (int i = 0; i < messageAdapter.getmDataList().size(); i++) {
                    readSet.add(String.valueOf(messageAdapter.getValue(i).getId()));
                }
                PersonPre.saveMessageRead(readSet);
                // After the replacement the set's size equals the number of distinct ids in the
                // list, so this branch runs whenever the ids are unique.
                if ((PersonPre.getMessageRead().size() >= messageAdapter.getmDataList().size())) {
                    setResult(2001);
                    PersonPre.saveHasMessage(false);
                    EventBus.getDefault().post(new MessageEvent("has_message"));
                }
                messageAdapter.notifyDataSetChanged();
                if ((PersonPre.getMessageRead().size() >= messageAdapter.getmDataList().size())) {
                    readAll.setVisibility(View.GONE);
                }
                break;
        }
    }
}
