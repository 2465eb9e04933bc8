/*
 * Binds a list of AnswerDto replies into RecyclerView rows built from the item_person_page layout.
 * Each row shows a nickname, a time and the comment text, the answered content in a quote box, and
 * a discussion nickname followed by its own time. onCreateViewHolderS inflates the row and
 * PageHolder resolves its views through xUtils injection. onBindViewHolderS then fills text,
 * visibility and theme colors for each position. Most colors follow the dark-theme flag read once
 * in the constructor, while the row background re-reads PersonPre.getDark() on every bind. A tap
 * on a row sends action code 1 and the row position to the listener set through
 * setOnViewClickListener.
 */
package com.calmenia.biblevip.exchange.adapter;

import android.content.Context;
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
import com.calmenia.httplib.dto.exchange.AnswerDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonAnswerAdapter extends BaseAdapter<AnswerDto> {

    private LayoutInflater inflater;
    private boolean isDark;
    private OnViewClickListener onViewClickListener;

    /**
     * Takes a snapshot of the dark-theme setting, so rows keep the colors chosen here until a new
     * adapter is built, even if the setting changes later.
     */
    public PersonAnswerAdapter(Context mContext) {
        this.mContext = mContext;
        isDark = PersonPre.getDark();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_person_page, viewGroup, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder viewHolder, final int position) {
        // Text and visibility are set on every bind because a recycled holder keeps whatever state
        // a previous row left in it.
        PageHolder holder = (PageHolder) viewHolder;
        final AnswerDto dto = mDataList.get(position);
        holder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        holder.otherContainer.setVisibility(View.VISIBLE);
        holder.itemName.setText(dto.getNickName());
        // getDiscussTime() dates the main comment, while getTime() is appended to the answer name
        // further down; both use the same yyyy/MM/dd HH:mm pattern.
        holder.itemTime.setText(DateStampUtils.formatUnixTime1(dto.getDiscussTime(), "yyyy/MM/dd HH:mm"));
        holder.itemMainText.setText(dto.getCommentContent());
        holder.otherContent.setText(dto.getContent());
        // The do-it container is hidden and the answer container shown on each bind, so a recycled
        // row always gets the answer arrangement of the shared layout.
        holder.doItContainer.setVisibility(View.GONE);
        holder.answerContainer.setVisibility(View.VISIBLE);
        GlideHelper.showCircleUserAvatar(dto.getAvatar(), holder.itemAvatar);
        holder.answerName.setText(dto.getDiscussNickName());

        //颜色
        holder.centerLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Appending is correct only because setText above reset answerName. Without that reset,
        // each bind of a recycled row would add another timestamp. For example, a name X becomes
        // "X" plus a space plus getTime() formatted as yyyy/MM/dd HH:mm.
        holder.answerName.append(" " + DateStampUtils.formatUnixTime1(dto.getTime(), "yyyy/MM/dd HH:mm"));
        holder.itemName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        holder.itemMainText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        holder.itemTime.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));

        holder.otherContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.otherContainer.setBackgroundResource(isDark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);

        // The position is the one captured at this bind. The listener must be set through
        // setOnViewClickListener before any tap, because the handler calls it without a null
        // check.
        holder.allBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(1, position);
            }
        });
    }
    /**
     * Resolves the annotated views by xUtils injection in its constructor; the ids belong to the
     * item_person_page layout that both person adapters inflate.
     */
    private class PageHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.all_back)
        LinearLayout allBack;

        @ViewInject(R.id.answer_avatar)
        ImageView answerAvatar;

        @ViewInject(R.id.answer_name)
        TextView answerName;

        @ViewInject(R.id.center_line)
        View centerLine;

        @ViewInject(R.id.collect_num)
        TextView collectNum;

        @ViewInject(R.id.answer_container)
        LinearLayout answerContainer;

        @ViewInject(R.id.comment_num)
        TextView commentNum;

        @ViewInject(R.id.do_it_container)
        LinearLayout doItContainer;

        @ViewInject(R.id.good_num)
        TextView goodNum;

        @ViewInject(R.id.item_avatar)
        ImageView itemAvatar;

        @ViewInject(R.id.item_center_line)
        View itemCenterLine;

        @ViewInject(R.id.item_main_text)
        TextView itemMainText;

        @ViewInject(R.id.item_name)
        TextView itemName;

        @ViewInject(R.id.item_time)
        TextView itemTime;

        @ViewInject(R.id.other_bible)
        TextView otherBible;

        @ViewInject(R.id.other_container)
        LinearLayout otherContainer;

        @ViewInject(R.id.other_content)
        TextView otherContent;

        @ViewInject(R.id.other_title)
        TextView otherTitle;

        public PageHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Receives row taps; a tap anywhere on a row reports action 1 with that row's position.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
}
