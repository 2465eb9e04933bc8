/*
 * Renders one person's prayer posts as list rows and sends every tap on a row to a single click
 * listener. The constructor picks the light or dark icon set once and gives each icon its minimum
 * size, so all rows can share the same icons. Each bind fills the row from the PrayDto at that
 * position. It then marks the amen and prayer-box controls as selected when the signed-in user's
 * saved id lists contain the post's id. Taps send an action code from 0 to 4 along with the
 * position, so the click listener has to be set before the user can touch a row.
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
import com.calmenia.httplib.dto.exchange.PrayDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonPrayAdapter extends BaseAdapter<PrayDto> {


    private LayoutInflater inflater;

    /**
     * Optional source of a display name. When getMarkName returns a non-empty value, every row
     * shows that name in place of the post's own nickname.
     */
    OnDataListener dataListener;

    private PersonPageActivity personPageActivity;

    private BibleReadDao bibleReadDao;

    /**
     * Read once in the constructor. The icons chosen from it stay fixed for the life of the
     * adapter, even if the dark setting changes later.
     */
    private boolean isDark;

    /**
     * One instance of each icon is shared by every bound row, so the bounds set in the constructor
     * apply everywhere.
     */
    private Drawable prayDrawable, prayedDrawable,
            kneeDrawable,commentDrawable,prayBoxDrawable,prayBoxInDrawable;

    /**
     * Receives every tap in the list. It must be set through setOnViewClickListener before any row
     * is clicked, because the handlers call it directly.
     */
    private OnViewClickListener onViewClickListener;

    public PersonPrayAdapter(Context mContext) {
        this.mContext = mContext;
        // The activity is kept only when the context is a PersonPageActivity; for any other
        // context the field stays null.
        if (mContext instanceof PersonPageActivity){
            personPageActivity=(PersonPageActivity)mContext;
        }
        inflater = LayoutInflater.from(mContext);
        bibleReadDao = new BibleReadDao();
        isDark = PersonPre.getDark();
        prayDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_amen_dark : R.drawable.interactive_amen_light);
        prayedDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_amen_select_dark : R.drawable.interactive_amen_select_light);
        kneeDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_prayer_dark : R.drawable.interactive_prayer_light);
        commentDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
        prayBoxDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_box_dark : R.drawable.interactive_box_light);
        prayBoxInDrawable = ContextCompat.getDrawable(mContext,
                isDark ? R.drawable.interactive_box_select_dark : R.drawable.interactive_box_select_light);

        // setCompoundDrawables draws each icon within its existing bounds. That is why every icon
        // gets bounds of its minimum width and height here; without them the icons next to the
        // counts would not show.
        prayDrawable.setBounds(0,0,prayDrawable.getMinimumWidth(),prayDrawable.getMinimumHeight());
        prayedDrawable.setBounds(0,0,prayedDrawable.getMinimumWidth(),prayedDrawable.getMinimumHeight());
        kneeDrawable.setBounds(0,0,kneeDrawable.getMinimumWidth(),kneeDrawable.getMinimumHeight());
        commentDrawable.setBounds(0,0,commentDrawable.getMinimumWidth(),commentDrawable.getMinimumHeight());
        prayBoxDrawable.setBounds(0,0,prayBoxDrawable.getMinimumWidth(),prayBoxDrawable.getMinimumHeight());
        prayBoxInDrawable.setBounds(0,0,prayBoxInDrawable.getMinimumWidth(),prayBoxInDrawable.getMinimumHeight());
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
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
        final PageHolder pageHolder=(PageHolder)holder;
        final PrayDto prayDto=mDataList.get(position);
        // The row background and the comment count colour read the dark setting at bind time. The
        // other colours use the value captured in the constructor.
        pageHolder.allBack.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        pageHolder.itemName.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.main_text_dark:R.color.main_text_light));
        pageHolder.itemMainText.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.main_text_dark:R.color.main_text_light));
        pageHolder.itemTime.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.text_gray_dark:R.color.text_gray_light));
        pageHolder.commentNum.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));

        // These are colour state lists, so the setSelected calls below switch each count between
        // its normal and selected colours.
        pageHolder.goodNum.setTextColor(ContextCompat.getColorStateList(mContext,isDark?R.color.gray_red_dark:R.color.gray_red_light));
        pageHolder.collectNum.setTextColor(ContextCompat.getColorStateList(mContext,isDark?R.color.gray_red_dark:R.color.gray_red_light));
        pageHolder.addToPrayBox.setTextColor(ContextCompat.getColorStateList(mContext,isDark?R.color.gray_red_dark:R.color.gray_red_light));

        pageHolder.itemCenterLine.setBackgroundResource(isDark?R.drawable.line_color_dark:R.drawable.line_color_light);

        pageHolder.itemCenterLine.setVisibility(View.VISIBLE);

        // A non-empty mark name from the listener takes priority. An absent listener or an empty
        // name falls back to the post's nickname.
        if (dataListener!=null&&!TextUtils.isEmpty(dataListener.getMarkName())){
            pageHolder.itemName.setText(dataListener.getMarkName());
        }else{
            pageHolder.itemName.setText(prayDto.getNickName());
        }

        // The post time is a Unix timestamp, shown as year/month/day followed by hour:minute.
        pageHolder.itemTime.setText(DateStampUtils.formatUnixTime1(prayDto.getTime(),"yyyy/MM/dd HH:mm"));


        GlideHelper.showCircleUserAvatar(mContext,prayDto.getAvatar(),pageHolder.itemAvatar);
        //设置主要内容
        pageHolder.itemMainText.setText(prayDto.getContent());
        pageHolder.centerLine.setBackgroundResource(isDark?R.drawable.line_color_dark:R.drawable.line_color_light);


        // Counts are shown exactly as stored in the PrayDto. A tap does not change them here; only
        // a new bind after the data changes updates them.
        pageHolder.collectNum.setText(String.valueOf(prayDto.getPrayCount()));
        pageHolder.commentNum.setText(String.valueOf(prayDto.getCommentCount()));
        pageHolder.goodNum.setText(String.valueOf(prayDto.getPraiserCount()));
        pageHolder.commentNum.setCompoundDrawables(commentDrawable,null, null, null);
        pageHolder.collectNum.setCompoundDrawables(kneeDrawable,null, null, null);
        // An empty user id means no one is signed in. In that case the prayer-box action is hidden
        // and amen is forced to its unselected icon, because there are no per-user lists to check.
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            pageHolder.addToPrayBox.setVisibility(View.VISIBLE);
            // The saved lists hold ids as strings, so the numeric prayId is turned into a string
            // first. For example, prayId 57 matches the entry "57".
            if (PersonalPre.getUserHasPray().contains(String.valueOf(prayDto.getPrayId()))){
                pageHolder.goodNum.setCompoundDrawables(prayedDrawable,null, null, null);
                pageHolder.goodNum.setSelected(true);
            }else{
                pageHolder.goodNum.setCompoundDrawables(prayDrawable,null, null, null);
                pageHolder.goodNum.setSelected(false);
            }

            // Membership in the intercede box switches the icon, the selected state and the label
            // together, so one control reads as either remove or add.
            if (PersonalPre.getIntercedeBox().contains(String.valueOf(prayDto.getPrayId()))){
                pageHolder.addToPrayBox.setCompoundDrawables(prayBoxInDrawable,null, null, null);
                pageHolder.addToPrayBox.setSelected(true);
                pageHolder.addToPrayBox.setText(R.string.remove_pray_box);
            }else{
                pageHolder.addToPrayBox.setCompoundDrawables(prayBoxDrawable,null, null, null);
                pageHolder.addToPrayBox.setSelected(false);
                pageHolder.addToPrayBox.setText(R.string.add_to_pray_box);
            }

        }else{
            pageHolder.addToPrayBox.setVisibility(View.GONE);
            pageHolder.goodNum.setCompoundDrawables(prayDrawable,null, null, null);
            pageHolder.goodNum.setSelected(false);
        }



        // Action codes: 0 is the prayer count, 1 comments, 2 amen, 3 prayer box and 4 the whole
        // row. The position passed is the one captured at this bind.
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
        pageHolder.addToPrayBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(3,position);

            }
        });
        pageHolder.allBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(4,position);

            }
        });



    }

    /**
     * Set this before the list binds rows, so the first rows already show the mark name.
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

        @ViewInject(R.id.add_to_pray_box)
        TextView addToPrayBox;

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
