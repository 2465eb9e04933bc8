/*
 * Binds each FeedbackDataDto to one row holding its text, formatted time and reply status. Status
 * 1 rows show the answered label followed by a reply excerpt from getApply, and other rows show
 * the waiting label. Colours and background are re-picked from the dark-mode setting on every
 * bind.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.FeedBodyDto;
import com.calmenia.httplib.dto.FeedbackDataDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyFeedbackAdapter extends BaseAdapter<FeedbackDataDto> {
    private LayoutInflater inflater;

    public MyFeedbackAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_feed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.feedText.setText(mDataList.get(position).getContent());
        viewHolder.feedTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getFeedTime()));
        // Status 1 gets the answered label with the excerpt appended; any other status value gets
        // the waiting label alone.
        viewHolder.feedBack.setText(mDataList.get(position).getStatus() == 1 ? mContext.getString(R.string.already_answer) + getApply(mDataList.get(position).getBody()) : mContext.getString(R.string.ready_to_reply));
        if(mDataList.get(position).getStatus() == 1){
            viewHolder.feedBack.setTextColor(mContext.getResources().getColor(R.color.text_agree));
        }else {
            viewHolder.feedBack.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        }
        // Colours are resolved on every bind, so rows bound after a theme change use the new
        // palette.
        viewHolder.feedText.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.feedTime.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.feedContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
    }

    /**
     * An empty body gives "". Otherwise it returns the message of the first entry whose from value
     * is 1, and falls back to the last entry. For example, from values [0, 1, 1] return the second
     * message, and [0, 0] returns the last.
     */
    private String getApply(List<FeedBodyDto> body) {
        if(body.isEmpty()){
            return "";
        }else {
            for (FeedBodyDto feedBodyDto : body) {
                if(feedBodyDto.getFrom() == 1){
                    return feedBodyDto.getMsg();
                }
            }
        }
        return body.get(body.size()-1).getMsg();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.feed_text)
        TextView feedText;
        @ViewInject(R.id.feed_time)
        TextView feedTime;
        @ViewInject(R.id.feed_back)
        TextView feedBack;
        @ViewInject(R.id.feed_container)
        LinearLayout feedContainer;

        ViewHolder(View itemView) {
            super(itemView);
            // The xUtils injection fills the @ViewInject fields from itemView; the fields stay
            // null until this runs.
            x.view().inject(this, itemView);
        }
    }
}
