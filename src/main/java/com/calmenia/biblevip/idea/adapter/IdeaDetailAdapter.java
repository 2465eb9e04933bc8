/*
 * Turns a list of IdeaCommentDto comments into item_idea_detail rows for a RecyclerView, through
 * the onCreateViewHolderS and onBindViewHolderS hooks of BaseAdapter. Each bind restyles every
 * view for the dark or light theme read from PersonPre and picks the section header a row shows
 * from wonderfulComment. It also marks the like count from the locally stored like list and fills
 * in up to three quoted replies. Taps on the reply button, the all-replies link, the like count,
 * the avatar and the name all go to one OnViewClickListener as (view id, position), so
 * setOnViewClickListener must be called before rows are tapped.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.dto.IdeaCommentDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaDetailAdapter extends BaseAdapter<IdeaCommentDto> {
    private OnViewClickListener onViewClickListener;
    private Drawable likedDrawable;
    private Drawable unSelect;
    /**
     * Number of leading rows in the wonderful-comment section; 0 means there is no such section.
     * With wonderfulComment 3 and 10 items, row 0 carries the wonderful header and row 3 carries
     * the latest-comment header.
     */
    private int wonderfulComment = 0;

    private Gson gson;

    private LayoutInflater inflater;

    /**
     * Header placement on every row depends on this value, so the whole list is redrawn rather
     * than one item.
     */
    public void setWonderfulComment(int wonderfulComment) {
        this.wonderfulComment = wonderfulComment;
        notifyDataSetChanged();
    }

    /**
     * The like icons are chosen once, by the theme at construction time, while text colours are
     * read again on every bind. setBounds is required because setCompoundDrawables draws a
     * drawable only within bounds already set on it.
     */
    public IdeaDetailAdapter(Context context) {
        this.mContext = context;
        gson = new Gson();
        likedDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        unSelect = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight());
        unSelect.setBounds(0, 0, unSelect.getMinimumWidth(), unSelect.getMinimumHeight());
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        // Inflating with parent and false takes the RecyclerView's layout params without attaching
        // the row, since RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.item_idea_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        IdeaCommentDto dto = mDataList.get(position);
        // Read on each bind, so colours and backgrounds follow the current theme setting even for
        // recycled rows.
        boolean isDark = PersonPre.getDark();
        GlideHelper.showCircleUserAvatar(dto.getAvatar(), h.commentAvatar);
        h.commentName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        h.commentContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        h.replyOne.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        h.replyTwo.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        h.replyThree.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        h.commentTime.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        h.replyComment.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
        h.commentLikeNum.setTextColor(ContextCompat.getColorStateList(mContext, isDark ? R.color.gray_red_dark : R.color.gray_red_light));
        h.topLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        h.allContainer.setBackgroundResource(isDark ? R.drawable.common_light_back_dark : R.drawable.common_light_back_light);
        h.topTitleLine.setBackgroundResource(isDark ? R.drawable.divider_10_dark : R.drawable.divider_10_light);
        h.bottomLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        h.titleText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        // The first row has no separator above it; every other row sets it back to visible,
        // because holders are reused.
        if (position == 0) {
            h.topLine.setVisibility(View.GONE);
        } else {
            h.topLine.setVisibility(View.VISIBLE);
        }

        // Without a wonderful section, only row 0 gets a header, titled latest comments. Every
        // branch sets both states explicitly so a recycled row never keeps a stale header.
        if (wonderfulComment == 0) {
            if (position == 0) {
                h.topTitleLine.setVisibility(View.VISIBLE);
                h.bottomLine.setVisibility(View.VISIBLE);
                h.titleText.setVisibility(View.VISIBLE);
                h.titleText.setText(mContext.getString(R.string.latest_comment));
            } else {
                h.topTitleLine.setVisibility(View.GONE);
                h.bottomLine.setVisibility(View.GONE);
                h.titleText.setVisibility(View.GONE);
            }
        } else {
            if (position == 0) {
                h.topTitleLine.setVisibility(View.VISIBLE);
                h.bottomLine.setVisibility(View.VISIBLE);
                h.titleText.setVisibility(View.VISIBLE);
                h.titleText.setText(mContext.getString(R.string.wonderful_comment));
            } else if (wonderfulComment == position && wonderfulComment < mDataList.size()) {
                h.topTitleLine.setVisibility(View.VISIBLE);
                h.bottomLine.setVisibility(View.VISIBLE);
                h.titleText.setVisibility(View.VISIBLE);
                h.topLine.setVisibility(View.GONE);
                h.titleText.setText(mContext.getString(R.string.latest_comment));
            } else {
                h.topTitleLine.setVisibility(View.GONE);
                h.bottomLine.setVisibility(View.GONE);
                h.titleText.setVisibility(View.GONE);
            }
        }

        // Like state is shown only when a user ID is stored. A comment counts as liked when its
        // discussId, as a string, is in PersonalPre's comment like list.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            if (PersonalPre.getCommentLikeList().contains(String.valueOf(dto.getDiscussId()))) {
                h.commentLikeNum.setSelected(true);
                h.commentLikeNum.setCompoundDrawables(likedDrawable, null, null, null);
            } else {
                h.commentLikeNum.setSelected(false);
                h.commentLikeNum.setCompoundDrawables(unSelect, null, null, null);
            }
        } else {
            h.commentLikeNum.setCompoundDrawables(unSelect, null, null, null);
        }

        h.commentName.setText(dto.getNickName());
        h.commentTime.setText(DateStampUtils.getDiffTime(dto.getTime()));
        h.commentContent.setText(dto.getCommentContent());
        // The quote block is hidden for a null or empty reply list; otherwise only the first three
        // replies are shown.
        if (dto.getReplyContent() == null || dto.getReplyContent().isEmpty()) {
            h.ideaCommentReply.setVisibility(View.GONE);
        } else {
            h.ideaCommentReply.setVisibility(View.VISIBLE);
            h.ideaCommentReply.setBackgroundResource(isDark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
            // replyCount is the total on the comment and can exceed the replies in the list. For
            // example, replyCount 5 with three replies shown makes the all-replies link appear.
            if (dto.getReplyCount() > 3) {
                h.allReply.setVisibility(View.VISIBLE);
            } else {
                h.allReply.setVisibility(View.GONE);
            }

            // The nickname and a full-width colon are coloured quote_color.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended reply content from taking on that
            // colour.
            SpannableString spannableString = new SpannableString(dto.getReplyContent().get(0).getNickName() + "：");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.quote_color)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.replyOne.setText(spannableString);
            h.replyOne.append(dto.getReplyContent().get(0).getContent());

            // The second and third reply rows are shown only when the list has enough entries, and
            // are hidden otherwise so recycled rows drop old replies.
            if (dto.getReplyContent().size() > 1) {
                h.replyTwo.setVisibility(View.VISIBLE);
                SpannableString spannableString2 = new SpannableString(dto.getReplyContent().get(1).getNickName() + "：");
                spannableString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.quote_color)), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                h.replyTwo.setText(spannableString2);
                h.replyTwo.append(dto.getReplyContent().get(1).getContent());
                if (dto.getReplyContent().size() > 2) {
                    h.replyThree.setVisibility(View.VISIBLE);
                    SpannableString spannableString3 = new SpannableString(dto.getReplyContent().get(2).getNickName() + "：");
                    spannableString3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.quote_color)), 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    h.replyThree.setText(spannableString3);
                    h.replyThree.append(dto.getReplyContent().get(2).getContent());
                } else {
                    h.replyThree.setVisibility(View.GONE);
                }
            } else {
                h.replyTwo.setVisibility(View.GONE);
                h.replyThree.setVisibility(View.GONE);
            }
        }
        h.commentLikeNum.setText(String.valueOf(dto.getPraiserCount()));

        // The listeners are rebuilt on each bind so they capture this row's position. The receiver
        // tells the actions apart by the clicked view's id.
        h.replyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(), position);
            }
        });
        h.allReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(), position);
            }
        });
        h.commentLikeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(), position);
            }
        });
        h.commentAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(), position);
            }
        });
        h.commentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(), position);
            }
        });
    }

    public int getWonderfulComment() {
        return wonderfulComment;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.comment_avatar)
        ImageView commentAvatar;
        @ViewInject(R.id.comment_name)
        TextView commentName;
        @ViewInject(R.id.comment_time)
        TextView commentTime;
        @ViewInject(R.id.comment_like_num)
        TextView commentLikeNum;
        @ViewInject(R.id.comment_content)
        TextView commentContent;
        @ViewInject(R.id.reply_one)
        TextView replyOne;
        @ViewInject(R.id.reply_two)
        TextView replyTwo;
        @ViewInject(R.id.reply_three)
        TextView replyThree;
        @ViewInject(R.id.all_reply)
        TextView allReply;
        @ViewInject(R.id.top_line)
        View topLine;
        @ViewInject(R.id.idea_comment_reply)
        LinearLayout ideaCommentReply;
        @ViewInject(R.id.all_container)
        LinearLayout allContainer;
        @ViewInject(R.id.bottom_line)
        View bottomLine;
        @ViewInject(R.id.title_text)
        TextView titleText;
        @ViewInject(R.id.reply_comment)
        TextView replyComment;
        @ViewInject(R.id.top_title_line)
        View topTitleLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
