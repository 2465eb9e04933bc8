/*
 * Renders one person's question posts as list rows and sends every tap on a row to a single click
 * listener. The constructor picks the light or dark icons once and gives each one its minimum
 * bounds so all rows can share them. Each bind fills name, time, avatar, content and three counts
 * from the QuestionDto at that position. When a user is signed in, it marks the collect and right
 * controls as selected if the post's troubleId appears in that user's saved lists. Taps send an
 * action code from 0 to 3 along with the position, so the click listener must be set before the
 * user can touch a row.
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
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.exchange.QuestionDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonTroubleAdapter extends BaseAdapter<QuestionDto> {


    private LayoutInflater inflater;

    /**
     * Optional source of a display name. A non-empty mark name replaces the post's nickname in
     * every row.
     */
    OnDataListener dataListener;

    private PersonPageActivity personPageActivity;

    private BibleReadDao bibleReadDao;

    /**
     * Captured once in the constructor. All five icons are chosen from it and do not change
     * afterwards.
     */
    private boolean isDark;

    /**
     * Each icon is a single instance shared by every row. rightDrawable marks a selected goodNum
     * and disagreeDrawable an unselected one.
     */
    private Drawable rightDrawable,collectDrawable, collectedDrawable,
            disagreeDrawable,commentDrawable;

    /**
     * Receives every tap. It must be set through setOnViewClickListener before any row can be
     * clicked, because the handlers call it directly.
     */
    private OnViewClickListener onViewClickListener;

    public PersonTroubleAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        bibleReadDao = new BibleReadDao();
        isDark = PersonPre.getDark();
        rightDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_like_select_dark : R.drawable.interactive_like_select_light);
        collectDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_collect_dark : R.drawable.interactive_collect_light);
        collectedDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
        disagreeDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_like_dark : R.drawable.interactive_like_light);
        commentDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);

        // setCompoundDrawables uses each icon's existing bounds, so every icon gets its minimum
        // size here; without bounds the icons would not be drawn.
        rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
        collectDrawable.setBounds(0,0,collectDrawable.getMinimumWidth(),collectDrawable.getMinimumHeight());
        collectedDrawable.setBounds(0,0,collectedDrawable.getMinimumWidth(),collectedDrawable.getMinimumHeight());
        disagreeDrawable.setBounds(0,0,disagreeDrawable.getMinimumWidth(),disagreeDrawable.getMinimumHeight());
        commentDrawable.setBounds(0,0,commentDrawable.getMinimumWidth(),commentDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.item_person_page,
                parent,
                false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        final PageHolder pageHolder=(PageHolder)holder;
        final QuestionDto questionDto=mDataList.get(position);

        // The background and the comment count colour read the dark setting at bind time; the
        // other colours use the value captured in the constructor.
        pageHolder.allBack.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        pageHolder.itemName.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.main_text_dark:R.color.main_text_light));
        pageHolder.itemMainText.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.main_text_dark:R.color.main_text_light));
        pageHolder.itemTime.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.text_gray_dark:R.color.text_gray_light));
        pageHolder.commentNum.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()  ? R.color.text_gray_dark : R.color.text_gray_light));

        // Colour state lists let the selected flags set below change the count text colour.
        pageHolder.goodNum.setTextColor(ContextCompat.getColorStateList(mContext,isDark?R.color.gray_red_dark:R.color.gray_red_light));
        pageHolder.collectNum.setTextColor(ContextCompat.getColorStateList(mContext,isDark?R.color.gray_red_dark:R.color.gray_red_light));

        pageHolder.itemCenterLine.setBackgroundResource(isDark?R.drawable.line_color_dark:R.drawable.line_color_light);

        pageHolder.itemCenterLine.setVisibility(View.VISIBLE);

        // A non-empty mark name from the listener wins. Without a listener, or with an empty name,
        // the post's nickname is shown.
        if (dataListener!=null&&!TextUtils.isEmpty(dataListener.getMarkName())){
            pageHolder.itemName.setText(dataListener.getMarkName());
        }else{
            pageHolder.itemName.setText(questionDto.getNickName());
        }

        // The Unix timestamp is shown as year/month/day followed by hour:minute.
        pageHolder.itemTime.setText(DateStampUtils.formatUnixTime1(questionDto.getTime(),"yyyy/MM/dd HH:mm"));

        GlideHelper.showCircleUserAvatar(mContext,questionDto.getAvatar(),pageHolder.itemAvatar);
        //设置主要内容
        pageHolder.itemMainText.setText(questionDto.getContent());
        pageHolder.centerLine.setBackgroundResource(isDark?R.drawable.line_color_dark:R.drawable.line_color_light);

        // collectNum shows the favour count, commentNum the comment count and goodNum the praiser
        // count, all as stored in the QuestionDto.
        pageHolder.collectNum.setText(String.valueOf(questionDto.getFavorCount()));
        pageHolder.commentNum.setText(String.valueOf(questionDto.getCommentCount()));
        pageHolder.goodNum.setText(String.valueOf(questionDto.getPraiserCount()));
        pageHolder.commentNum.setCompoundDrawables(commentDrawable,null, null, null);
        // Per-user state is looked up only when a user id is present. The saved lists hold ids as
        // strings, so troubleId 12 matches the entry "12".
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            if (PersonalPre.getTroubleCollectList().contains(String.valueOf(questionDto.getTroubleId()))){
                pageHolder.collectNum.setCompoundDrawables(collectedDrawable,null, null, null);
                pageHolder.collectNum.setSelected(true);
            }else{
                pageHolder.collectNum.setCompoundDrawables(collectDrawable,null, null, null);
                pageHolder.collectNum.setSelected(false);
            }
            if (PersonalPre.getTroubleRightList().contains(String.valueOf(questionDto.getTroubleId()))){
                pageHolder.goodNum.setCompoundDrawables(rightDrawable,null, null, null);
                pageHolder.goodNum.setSelected(true);
            }else{
                pageHolder.goodNum.setCompoundDrawables(disagreeDrawable,null, null, null);
                pageHolder.goodNum.setSelected(false);
            }

        }else{
            // With no signed-in user, both controls are reset to their unselected icons, so a
            // recycled row never shows another row's selection.
            pageHolder.goodNum.setCompoundDrawables(disagreeDrawable,null, null, null);
            pageHolder.goodNum.setSelected(false);
            pageHolder.collectNum.setCompoundDrawables(collectDrawable,null, null, null);
            pageHolder.collectNum.setSelected(false);
        }


        // Action codes: 0 collect, 1 comments, 2 goodNum and 3 the whole row. The position passed
        // is the one captured at this bind.
        pageHolder.collectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(0,position);
            }
        });

        pageHolder.commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(1,position);

            }
        });
        pageHolder.goodNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(2,position);

            }
        });

        pageHolder.allBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(3,position);

            }
        });



    }

    /**
     * Set this before rows are bound, so the first rows already use the mark name.
     */
    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Fields are matched to views in the row by xUtils injection through their ViewInject
     * annotations.
     */
    private class PageHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.item_name)
        TextView itemName;
        @ViewInject(R.id.item_time)
        TextView itemTime;
        @ViewInject(R.id.item_avatar)
        ImageView itemAvatar;

        @ViewInject(R.id.center_line)
        View centerLine;

        @ViewInject(R.id.item_main_text)
        TextView itemMainText;

        @ViewInject(R.id.collect_num)
        TextView collectNum;
        @ViewInject(R.id.comment_num)
        TextView commentNum;
        @ViewInject(R.id.good_num)
        TextView goodNum;

        @ViewInject(R.id.item_center_line)
        View itemCenterLine;


        @ViewInject(R.id.all_back)
        LinearLayout allBack;

        @ViewInject(R.id.answer_container)
        LinearLayout answerContainer;
        @ViewInject(R.id.answer_avatar)
        ImageView answerAvatar;
        @ViewInject(R.id.answer_name)
        TextView answerName;

        @ViewInject(R.id.do_it_container)
        LinearLayout doItContainer;
        @ViewInject(R.id.other_container)
        LinearLayout otherContainer;
        @ViewInject(R.id.other_title)
        TextView otherTitle;
        @ViewInject(R.id.other_content)
        TextView otherContent;
        @ViewInject(R.id.other_bible)
        TextView otherBible;

        public PageHolder(View itemView) {
            super(itemView);
            // Injection runs in the constructor so that every field is filled before
            // onBindViewHolderS reads it.
            x.view().inject(PageHolder.this,itemView);
        }
    }
}
