/*
 * Feeds IdeaCommentDto comments into a BaseListAdapter, one row per comment with avatar, nickname,
 * time, like count and text. getView inflates item_idea_share only when no recycled view is passed
 * in, and it stores the ViewHolder in the view's tag. Later calls reuse that holder and only
 * rebind the fields from mDataList.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.httplib.dto.IdeaCommentDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaShareAdapter extends BaseListAdapter<IdeaCommentDto>
{
    private LayoutInflater inflater;

    public IdeaShareAdapter(Context mContext)
    {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;
        // A null view means there is nothing to recycle. Otherwise the tag set here at creation
        // already holds the holder.
        if (view == null)
        {
            view = inflater.inflate(R.layout.item_idea_share, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        GlideHelper.showCircleUserAvatar(mDataList.get(i).getAvatar(), holder.commentAvatar);
        holder.commentName.setText(mDataList.get(i).getNickName());
        holder.commentTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(i).getTime(), "MM-dd HH:mm"));
        // The count is turned into a String first, because setText with an int would look it up as
        // a string resource id.
        holder.likeNum.setText(String.valueOf(mDataList.get(i).getPraiserCount()));
        holder.commentContent.setText(mDataList.get(i).getCommentContent());
        // Both branches set the divider, since a recycled view may come from another position.
        // Only row 0 hides it.
        if (i == 0)
        {
            holder.topLine.setVisibility(View.GONE);
        }
        else
        {
            holder.topLine.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * A plain holder cached in the view's tag. Its fields are bound by xUtils injection in the
     * constructor.
     */
    private class ViewHolder
    {

        @ViewInject(R.id.top_line)
        View topLine;
        @ViewInject(R.id.comment_avatar)
        ImageView commentAvatar;
        @ViewInject(R.id.comment_name)
        TextView commentName;
        @ViewInject(R.id.comment_time)
        TextView commentTime;
        @ViewInject(R.id.like_num)
        TextView likeNum;
        @ViewInject(R.id.comment_content)
        TextView commentContent;

        ViewHolder(View view)
        {
            x.view().inject(this, view);
        }
    }
}
