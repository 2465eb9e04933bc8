/*
 * Binds IdeaReplyDto replies into RecyclerView rows inflated from item_message_reply. Each row
 * gets an avatar, nickname, relative time and content, and is tinted for the dark or light theme
 * read from PersonPre. The data list and context are the inherited mDataList and mContext.
 * onCreateViewHolderS inflates and injects a row, and onBindViewHolderS fills it for one position.
 * Taps on the avatar, delete and reply views are not handled here: they go, with the view id and
 * row position, to the single listener given through setOnViewClickListener, which must be set
 * before any row is tapped.
 */
package com.calmenia.biblevip.mine.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.IdeaReplyDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageReplyAdapter extends BaseAdapter<IdeaReplyDto> {
    private LayoutInflater inflater;
    public MessageReplyAdapter(Context mContext) {
        this.mContext = mContext;
        // The inflater is built once from the constructor's context and reused for every row
        // creation.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the layout's root params apply while leaving
        // the attaching to RecyclerView.
        View view = inflater.inflate(R.layout.item_message_reply, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Every field below is read from the same mDataList entry, so the list must not change
        // between notify calls and binding.
        GlideHelper.showCircleUserAvatar(mDataList.get(position).getAvatar(),viewHolder.replyAvatar);
        viewHolder.replyName.setText(mDataList.get(position).getNickName());
        viewHolder.replyTime.setText(DateStampUtils.getDiffTime(mDataList.get(position).getTime()));
        // With no target name the content is shown as is. Otherwise it is prefixed: name "Ann" and
        // content "hi" render as "@Ann hi" with only "@Ann" coloured.
        if(TextUtils.isEmpty(mDataList.get(position).getName())){
            viewHolder.replyContent.setText(mDataList.get(position).getContent());
        }else{
            SpannableString spName = new SpannableString("@"+mDataList.get(position).getName());
            // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to the space and content
            // appended after the span.
            spName.setSpan(new ForegroundColorSpan(0xffffa00b), 0, spName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.replyContent.setText(spName);
            viewHolder.replyContent.append(" ");
            viewHolder.replyContent.append(mDataList.get(position).getContent());
        }

        // The tag marks replies written by the signed-in user. Both branches set visibility
        // because a recycled holder may still show the tag from an earlier row.
        if(mDataList.get(position).getUserId().equals(PersonPre.getUserID()))
            viewHolder.replyTag.setVisibility(View.VISIBLE);
        else
            viewHolder.replyTag.setVisibility(View.GONE);

        // Colours and backgrounds are reapplied on every bind, so a theme switch shows on rows as
        // they are rebound.
        viewHolder.replyName.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()? R.color.text_color_not_dark :R.color.text_color_not_light));
        viewHolder.replyTime.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()? R.color.text_gray_dark :R.color.text_gray_light));
        viewHolder.deleteReply.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()? R.color.text_color_not_dark :R.color.text_color_not_light));
        viewHolder.replyContent.setTextColor(ContextCompat.getColor(mContext,
                PersonPre.getDark()? R.color.main_text_dark :R.color.main_text_light));
        viewHolder.topLine.setBackgroundResource(PersonPre.getDark()?
                R.drawable.line_color_dark:R.drawable.line_color_light);
        viewHolder.allContainer.setBackgroundResource(PersonPre.getDark()?
                R.drawable.common_item_back_dark:R.drawable.common_item_back_light);


        // The listeners capture the position at bind time. Each rebind replaces them, so a tap
        // reports the position of the row's latest bind.
        viewHolder.replyAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClickListener.onViewClick(view.getId(),position);
            }
        });

        viewHolder.deleteReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClickListener.onViewClick(view.getId(),position);
            }
        });

        viewHolder.replyReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClickListener.onViewClick(view.getId(),position);
            }
        });
        // The divider is hidden on the first row only, and is shown again explicitly because
        // holders are reused across positions.
        if(position == 0){
            viewHolder.topLine.setVisibility(View.GONE);
        }else{
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.reply_tag)
        TextView replyTag;
        @ViewInject(R.id.reply_avatar)
        ImageView replyAvatar;
        @ViewInject(R.id.reply_name)
        TextView replyName;
        @ViewInject(R.id.delete_reply)
        TextView deleteReply;
        @ViewInject(R.id.reply_time)
        TextView replyTime;
        @ViewInject(R.id.reply_content)
        TextView replyContent;
        @ViewInject(R.id.reply_reply)
        TextView replyReply;
        @ViewInject(R.id.top_line)
        View topLine;
        @ViewInject(R.id.all_container)
        LinearLayout allContainer;
        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
    /**
     * This is left null until setOnViewClickListener is called, and the click handlers call it
     * without a check.
     */
    private OnViewClickListener onViewClickListener;

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
}
