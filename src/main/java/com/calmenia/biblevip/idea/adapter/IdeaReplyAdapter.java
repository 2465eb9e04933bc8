/*
 * Shows IdeaReplyDto replies in a RecyclerView, one item_idea_reply row per reply with avatar,
 * nickname, time and text. The overrides onCreateViewHolderS and onBindViewHolderS inflate rows
 * and fill them from mDataList, which BaseAdapter supplies along with mContext. Colors and
 * backgrounds follow PersonPre.getDark() on every bind. Avatar taps go to the listener given to
 * setOnViewClickListener, which must be set before the first tap because the click handler calls
 * it directly.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class IdeaReplyAdapter extends BaseAdapter<IdeaReplyDto>
{
    private LayoutInflater inflater;
    /**
     * Receives avatar taps. It is null until setOnViewClickListener is called.
     */
    private OnViewClickListener onViewClickListener;

    public IdeaReplyAdapter(Context mContext)
    {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(@NonNull ViewGroup viewGroup, int i)
    {
        View view = inflater.inflate(R.layout.item_idea_reply, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(@NonNull RecyclerView.ViewHolder viewHolder, final int position)
    {
        ViewHolder holder = (ViewHolder) viewHolder;
        GlideHelper.showCircleUserAvatar(mDataList.get(position).getAvatar(), holder.replyAvatar);
        holder.replyName.setText(mDataList.get(position).getNickName());
        // The pattern MM-dd HH:mm shows month, day and time but no year.
        holder.replyTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getTime(), "MM-dd HH:mm"));
        holder.replyContent.setText(mDataList.get(position).getContent());

        // Dark mode is read again on each bind, so a recycled row repaints in the current theme.
        // Name and time share a muted color, and the content uses the main text color.
        holder.replyName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.replyTime.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.replyContent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.allContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        // A new listener is made on each bind and captures this row's position. It reports the
        // avatar's view id with that position, so the receiver can tell which reply's avatar was
        // tapped.
        holder.replyAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onViewClickListener.onViewClick(view.getId(), position);
            }
        });
        // Only the first row hides the divider above it, so the list starts without a line. Both
        // branches set visibility because holders are reused across positions.
        if (position == 0)
        {
            holder.topLine.setVisibility(View.GONE);
        }
        else
        {
            holder.topLine.setVisibility(View.VISIBLE);
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder
    {

        @ViewInject(R.id.all_container)
        FrameLayout allContainer;
        @ViewInject(R.id.top_line)
        View topLine;
        @ViewInject(R.id.reply_avatar)
        ImageView replyAvatar;
        @ViewInject(R.id.reply_name)
        TextView replyName;
        @ViewInject(R.id.reply_time)
        TextView replyTime;
        @ViewInject(R.id.reply_content)
        TextView replyContent;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            // Fills the @ViewInject fields from itemView. Until this runs, every field is null.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Replaces any earlier listener, so later taps go to the new one.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener)
    {
        this.onViewClickListener = onViewClickListener;
    }
}
