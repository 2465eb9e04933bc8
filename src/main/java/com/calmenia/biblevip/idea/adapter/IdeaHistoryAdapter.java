/*
 * Turns a list of IdeaAllDto ideas into item_idea_history rows for a RecyclerView. The theme and
 * the like and comment icons are fixed when the adapter is built. Each bind fills the idea text, a
 * book and chapter header, and optionally the verse text read locally through BibleReadDao. It
 * also fills a source label, relative time, the comment and like counts, and the like state from
 * PersonalPre's idea like list. Taps on the like and comment counts go to the OnViewClickListener
 * as (view id, position).
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IdeaHistoryAdapter extends BaseAdapter<IdeaAllDto> {
    private OnViewClickListener onViewClickListener;
    private LayoutInflater inflater;

    /**
     * Captured once in the constructor, so colours do not follow a later theme change until a new
     * adapter is created.
     */
    private boolean isDark;
    private BibleReadDao bibleReadDao;
    private Drawable likedDrawable;
    private Drawable unLikeDrawable;
    private Drawable commentDrawable;


    public IdeaHistoryAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        isDark = PersonPre.getDark();
        bibleReadDao = new BibleReadDao();

        likedDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        unLikeDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        commentDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);

        // Bounds must be set because setCompoundDrawables draws only within bounds already on the
        // drawable.
        likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight());
        unLikeDrawable.setBounds(0, 0, unLikeDrawable.getMinimumWidth(), unLikeDrawable.getMinimumHeight());
        commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_idea_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.allContainer.setBackgroundResource(isDark ? R.drawable.common_light_back_dark : R.drawable.common_light_back_light);
        h.likeNum.setTextColor(ContextCompat.getColorStateList(mContext, isDark ? R.color.gray_red_dark : R.color.gray_red_light));
        h.commentNum.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
        h.ideaBible.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        h.ideaBibleText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        h.centerLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        h.ideaBibleAll.setBackgroundResource(isDark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
        h.ideaTime.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
        h.ideaContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));

        h.ideaContent.setText(mDataList.get(position).getContent());

        // The header is the book name, a space and the chapter name, shown at 14dp (the true flag
        // makes the size dip-based) in the main text colour.
        SpannableString spannableString = new SpannableString(mDataList.get(position).getBookName() + " " + getChapterName(mDataList.get(position).getChapterId()));
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        h.ideaBible.setText(spannableString);
        // Verse text is added only when the bible is stored locally and the idea names at least
        // one verse; otherwise the header stands alone.
        if (bibleReadDao.hasBible(mDataList.get(position).getBibleId()) && mDataList.get(position).getVerses() != null && !mDataList.get(position).getVerses().isEmpty()) {
            // A plain line break, then a second break sized 5dp, leave a small gap between the
            // header and the verse text.
            h.ideaBible.append("\n");
            SpannableString s = new SpannableString("\n");
            s.setSpan(new AbsoluteSizeSpan(5, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.ideaBible.append(s);
            h.ideaBible.append(resetContent(mDataList.get(position).getBibleId(), mDataList.get(position).getBookId(), mDataList.get(position).getChapterId(), mDataList.get(position).getVerses()));
        }
        // A fixed-format source label with the idea's bible name put in.
        h.ideaBibleText.setText(String.format("来源：《%s》 圣经", mDataList.get(position).getBibleName()));
        h.ideaTime.setText(DateStampUtils.getDiffTime(mDataList.get(position).getTime()));
        h.commentNum.setText(String.valueOf(mDataList.get(position).getCommentCount()));
        h.commentNum.setCompoundDrawables(commentDrawable, null, null, null);
        // The like count goes through NumSetUtils.changeLargeNum, while the comment count above is
        // shown as the raw number.
        h.likeNum.setText(NumSetUtils.changeLargeNum(mDataList.get(position).getPraiserCount()));
        // A row is liked only when a user ID is stored and the thinkId string is in the like list.
        // In every other case the selected state is cleared, so recycled rows never stay marked.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            if (PersonalPre.getIdeaLikeList().contains(String.valueOf(mDataList.get(position).getThinkId()))) {
                h.likeNum.setSelected(true);
                h.likeNum.setCompoundDrawables(likedDrawable, null, null, null);
            } else {
                h.likeNum.setSelected(false);
                h.likeNum.setCompoundDrawables(unLikeDrawable, null, null, null);
            }
        } else {
            h.likeNum.setSelected(false);
            h.likeNum.setCompoundDrawables(unLikeDrawable, null, null, null);
        }

        h.likeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(), position);
            }
        });
        h.commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(), position);
            }
        });
    }

    /**
     * Looks up the chosen verses of one chapter and joins them as id, a dot and content, with no
     * separator between verses. Verses 3 and 4 give "3.text3" followed directly by "4.text4". An
     * empty result gives an empty string.
     */
    private String resetContent(String bibleId, int bookId, int chapterId, List<Integer> data) {
        List<VersesDto> versesDtos = bibleReadDao.getNoteVerseData(bibleId, String.valueOf(bookId), String.valueOf(chapterId), data);
        String content = "";
        for (VersesDto dto : versesDtos) {
            content += String.valueOf(dto.getId());
            content += ".";
            content += dto.getContent();
        }
        return content;

    }

    /**
     * Chapter 0 stands for the book introduction and gets the introduce string. Any other number
     * is formatted into chapter_name; for example, 5 is passed in as the argument.
     */
    private String getChapterName(int chapterId) {
        if (chapterId == 0) {
            return mContext.getString(R.string.introduce);
        } else {
            return mContext.getString(R.string.chapter_name, chapterId);
        }
    }


    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.idea_content)
        TextView ideaContent;
        @ViewInject(R.id.like_num)
        TextView likeNum;
        @ViewInject(R.id.idea_bible)
        TextView ideaBible;
        @ViewInject(R.id.idea_bible_text)
        TextView ideaBibleText;
        @ViewInject(R.id.center_line)
        View centerLine;
        @ViewInject(R.id.idea_bible_all)
        LinearLayout ideaBibleAll;
        @ViewInject(R.id.idea_time)
        TextView ideaTime;
        @ViewInject(R.id.comment_num)
        TextView commentNum;
        @ViewInject(R.id.all_container)
        LinearLayout allContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
