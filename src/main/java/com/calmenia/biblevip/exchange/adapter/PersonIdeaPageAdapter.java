/*
 * Binds a list of IdeaAllDto entries into item_person_page rows. Each row shows the author's
 * avatar and name, a time and text, and a quote box with book, chapter, verse range, source Bible
 * and the verse text read from a local database. It also shows collect, comment and like counters.
 * The constructor prepares the theme-dependent icons once. onBindViewHolderS fills each row: it
 * checks the PersonPre user id and the PersonalPre like and collect lists to choose selected
 * states, and calls resetContent, which queries BibleReadDao, for the verse text. An optional
 * OnDataListener replaces every author name, and four tap targets report separate action codes to
 * the listener set through setOnViewClickListener.
 */
package com.calmenia.biblevip.exchange.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonIdeaPageAdapter extends BaseAdapter<IdeaAllDto> {

    private LayoutInflater inflater;
    private boolean isDark;
    private OnViewClickListener onViewClickListener;
    /**
     * Local verse store, queried synchronously during every bind whose entry has verses.
     */
    private BibleReadDao bibleReadDao;
    /**
     * Icons for the collect and like counters in both states, plus the comment icon, built once
     * per adapter in the theme fixed at construction.
     */
    private Drawable collectDrawable;
    private Drawable collectedDrawable;
    private Drawable likeDrawable;
    private Drawable unlikeDrawable;
    private Drawable commentDrawable;
    /**
     * Reads the dark-theme flag once; the icons and several colors below stay in that theme for
     * the adapter's lifetime.
     */
    public PersonIdeaPageAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        bibleReadDao = new BibleReadDao();
        isDark = PersonPre.getDark();
        likeDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        collectDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.interactive_collect_dark : R.drawable.interactive_collect_light);
        collectedDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
        unlikeDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        commentDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
        // setCompoundDrawables draws with a drawable's existing bounds, so each icon gets its
        // minimum size here; without bounds the icons would draw at zero size and not appear.
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        collectDrawable.setBounds(0, 0, collectDrawable.getMinimumWidth(), collectDrawable.getMinimumHeight());
        collectedDrawable.setBounds(0, 0, collectedDrawable.getMinimumWidth(), collectedDrawable.getMinimumHeight());
        unlikeDrawable.setBounds(0, 0, unlikeDrawable.getMinimumWidth(), unlikeDrawable.getMinimumHeight());
        commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_person_page, viewGroup, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder viewHolder, final int position) {
        PageHolder holder = (PageHolder) viewHolder;
        IdeaAllDto dto = mDataList.get(position);
        // The background and most text colors re-read PersonPre.getDark() on each bind, while the
        // counters, quote box and icons follow the isDark value taken in the constructor.
        holder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);

        // 颜色
        holder.itemName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?   R.color.main_text_dark : R.color.main_text_light));
        holder.itemTime.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?  R.color.text_gray_dark : R.color.text_gray_light));
        holder.itemMainText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.otherTitle.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ?   R.color.main_text_dark : R.color.main_text_light));
        holder.otherBible.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?   R.color.main_text_dark : R.color.main_text_light));

        holder.commentNum.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?    R.color.text_gray_dark : R.color.text_gray_light));

        // Color state lists let the like and collect counters change color when setSelected is
        // called on them further down.
        holder.goodNum.setTextColor(ContextCompat.getColorStateList(mContext, isDark ? R.color.gray_red_dark : R.color.gray_red_light));
        holder.collectNum.setTextColor(ContextCompat.getColorStateList(mContext, isDark ? R.color.gray_red_dark : R.color.gray_red_light));

        // This color is replaced at the verse step whenever verse text is shown.
        holder.otherContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.other_text_color_dark : R.color.other_text_color_light));

        //评论小图标
        holder.commentNum.setCompoundDrawables(commentDrawable, null, null, null);

        //头像显示
        String avatarStr = dto.getAvatar();
        // A null or empty avatar falls back to an icon that NumSetUtils.getUserIcon derives from
        // the user id.
        GlideHelper.showCircleUserAvatar(TextUtils.isEmpty(avatarStr) ? NumSetUtils.getUserIcon(dto.getUserId()) : avatarStr, holder.itemAvatar);

        //用户名
        if (dataListener != null && !TextUtils.isEmpty(dataListener.getMarkName())) {
            // A non-empty mark name from the listener is shown on every row in place of each
            // entry's nickname; otherwise the entry's own nickname is used.
            holder.itemName.setText(dataListener.getMarkName());
        } else {
            holder.itemName.setText(dto.getNickName());
        }
        holder.otherTitle.setVisibility(View.VISIBLE);
        holder.otherBible.setVisibility(View.VISIBLE);
        holder.otherContainer.setVisibility(View.VISIBLE);
        holder.otherContainer.setBackgroundResource(isDark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);

        holder.itemTime.setText(DateStampUtils.formatUnixTime1(dto.getTime(), "yyyy/MM/dd HH:mm"));
        holder.itemMainText.setText(dto.getContent());
        // The title starts as the book name plus a chapter label, or the introduction string for
        // chapter 0. The verse range is appended later, which works only because this setText
        // clears the text left by a previous bind.
        holder.otherTitle.setText(String.format("%s %s", dto.getBookName(), getChapterName(dto.getChapterId())));

        holder.centerLine.setVisibility(View.VISIBLE);
        holder.centerLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.otherBible.setText(String.format("来源：《%s》 圣经", dto.getBibleName()));

        //收藏、评论、点赞
        holder.collectNum.setText(String.valueOf(dto.getFavourCount()));
        // Counts pass through String.valueOf so TextView receives text; an int passed to setText
        // would be taken as a string resource id.
        holder.commentNum.setText(String.valueOf(dto.getCommentCount()));
        holder.goodNum.setText(String.valueOf(dto.getPraiserCount()));

        // Like and collect states are shown only when a user id is stored; otherwise both counters
        // appear unselected with the plain icons. Both lists hold ids as strings, so the thinkId
        // is converted with String.valueOf before the lookup.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {

            //点赞
            if (PersonalPre.getIdeaLikeList().contains(String.valueOf(dto.getThinkId()))) {
                holder.goodNum.setSelected(true);
                holder.goodNum.setCompoundDrawables(likeDrawable, null, null, null);
            } else {
                holder.goodNum.setSelected(false);
                holder.goodNum.setCompoundDrawables(unlikeDrawable, null, null, null);
            }
            //收藏
            if (PersonalPre.getIdeaCollectList().contains(String.valueOf(dto.getThinkId()))) {
                holder.collectNum.setSelected(true);
                holder.collectNum.setCompoundDrawables(collectedDrawable, null, null, null);
            } else {
                holder.collectNum.setSelected(false);
                holder.collectNum.setCompoundDrawables(collectDrawable, null, null, null);
            }

        } else {
            holder.goodNum.setSelected(false);
            holder.goodNum.setCompoundDrawables(unlikeDrawable, null, null, null);
            holder.collectNum.setSelected(false);
            holder.collectNum.setCompoundDrawables(collectDrawable, null, null, null);
        }

        //经文内容
        if (dto.getVerses() != null && !dto.getVerses().isEmpty()) {
            // This block runs only when the verse list is non-null and non-empty. The range text
            // from TextChangeUtils.resetVerse is appended to the title, and the verse text is then
            // read from the local store.
            holder.otherTitle.append(" "+TextChangeUtils.resetVerse(dto.getVerses()));
            String verseStr = resetContent(mDataList.get(position).getBibleId(), mDataList.get(position).getBookId(),
                    mDataList.get(position).getChapterId(), mDataList.get(position).getVerses());
            // An empty result hides the text line, so it never shows verses left from an earlier
            // row.
            if (TextUtils.isEmpty(verseStr)) {
                holder.otherContent.setVisibility(View.GONE);
            } else {
                holder.otherContent.setVisibility(View.VISIBLE);
                holder.otherContent.setText(verseStr);
                holder.otherContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
            }
        } else {
            holder.otherContent.setVisibility(View.GONE);
        }

        // Action codes sent to the listener: 0 for the collect counter, 1 for the comment counter,
        // 2 for the like counter, 3 for the rest of the row. Each handler calls the listener
        // without a null check, so it must be set before any tap.
        holder.collectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(0, position);
            }
        });
        holder.commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(1, position);
            }
        });
        holder.goodNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(2, position);
            }
        });
        holder.allBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(3, position);
            }
        });
    }

    /**
     * Asks BibleReadDao for the requested verses and joins each as its id, a dot and its content,
     * with no separator between verses. For example, verses 3 and 4 with texts A and B give
     * "3.A4.B". It returns an empty string when no verses come back, which the bind treats as a
     * signal to hide the text line.
     */
    private String resetContent(String bibleId, int bookId, int chapterId, List<Integer> verseList) {
        String totalStr = "";
        List<VersesDto> resultList = bibleReadDao.getNoteVerseData(bibleId, String.valueOf(bookId), String.valueOf(chapterId), verseList);
        for (VersesDto dto : resultList) {
            totalStr = totalStr + String.valueOf(dto.getId()) + "." + dto.getContent();
        }
        return totalStr;

    }

    /**
     * Holds the same injected view set as the answer adapter's holder, since both inflate
     * item_person_page; xUtils fills the annotated fields in the constructor.
     */
    public class PageHolder extends RecyclerView.ViewHolder {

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

        PageHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Chapter 0 maps to the introduction string; any other number fills the chapter_name resource
     * pattern, so 5 gives that pattern formatted with 5.
     */
    private String getChapterName(int chapterNumber) {
        if (chapterNumber == 0) {
            return mContext.getString(R.string.introduce);
        }
        return mContext.getString(R.string.chapter_name, chapterNumber);
    }

    /**
     * Optional; while it is null, rows show each entry's own nickname.
     */
    OnDataListener dataListener;

    /**
     * Affects only rows bound after this call, because the mark name is read only in
     * onBindViewHolderS.
     */
    public void setDataListener(OnDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Receives the four tap action codes sent from onBindViewHolderS, each with the tapped row's
     * position.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
}
