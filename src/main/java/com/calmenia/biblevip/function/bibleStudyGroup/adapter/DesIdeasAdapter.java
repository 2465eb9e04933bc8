/*
 * Shows the check-in ideas of a Bible study group as a RecyclerView list, one row per
 * BibleStudyGroupCheckinIdeasDto held in the inherited mDataList. onBindViewHolderS fills each
 * row, including the avatar, the name, the relative time with the day streak, an optional title,
 * the body, the comment count, the likes, the location and the delete button. Every user action is
 * passed to the DesIdeasClickListener given to the constructor, which also answers isManager. Like
 * state is read from and written to PersonalPre per cid, and the delete mode and title hiding come
 * from setDeleteFlag and setGoneYY. Long bodies are shortened, and the TextClick span switches
 * them between the short and full text in place.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.LocationDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DesIdeasAdapter extends BaseAdapter<BibleStudyGroupCheckinIdeasDto> {

    /**
     * Like icons are built once in the constructor; like always uses the light resource, while
     * unLike follows the dark-mode setting read at that moment.
     */
    Drawable like;
    Drawable unLike;
    BaseBibleActivity activity;
    /**
     * Set through setDeleteFlag: when true, every row hides its separator and layout_zhan, and
     * only the current user's own ideas show the delete button.
     */
    boolean isDeleteFlag;
    /**
     * Set through setGoneYY: when true, the title view stays hidden even for items that have a
     * title.
     */
    boolean isGoneYY = false;
    private LayoutInflater inflater;
    DesIdeasClickListener clickListener;

    /**
     * The activity is stored twice, as activity for string and color lookups and as the inherited
     * mContext used by the rest of the adapter.
     */
    public DesIdeasAdapter(BaseBibleActivity context, DesIdeasClickListener desIdeasClickListener) {
        this.activity = context;
        this.clickListener = desIdeasClickListener;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        PersonPre.getDark();
        like = ContextCompat.getDrawable(activity, R.drawable.idea_like_select_light);
        unLike = ContextCompat.getDrawable(activity, PersonPre.getDark()?R.drawable.idea_like_dark:R.drawable.idea_like_light);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View mView = inflater.inflate(R.layout.item_chneckin_ideas, parent, false);
        return new IdeasViewHolder(mView);
    }

    /**
     * Replaces the item at position and redraws the whole list, so the edited DTO becomes the
     * source for the next bind of that row.
     */
    public void upItem(int position, BibleStudyGroupCheckinIdeasDto dto) {
        mDataList.set(position, dto);
        notifyDataSetChanged();
    }

    /**
     * Every listener is set again on each bind and captures this bind's dto, cid and position, so
     * a recycled holder never keeps handlers from an earlier item.
     */
    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        IdeasViewHolder viewHolder = (IdeasViewHolder) holder;
        BibleStudyGroupCheckinIdeasDto dto = mDataList.get(position);
        long cid = dto.getCid();
        // The last row has no separator, and in delete mode no row has one.
        if (position == mDataList.size() - 1 || isDeleteFlag)
            viewHolder.line_item.setVisibility(View.GONE);
        else
            viewHolder.line_item.setVisibility(View.VISIBLE);
        GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(dto.getUserId()), viewHolder.person_avatar);
        viewHolder.person_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onAvatarClick(dto);
            }
        });
        viewHolder.tv_user_name.setText(dto.getNickname());
        long time = dto.getRtime();
        int day = dto.getCcount();
        String userID = dto.getUserId();
        if (isDeleteFlag) {
            viewHolder.layout_zhan.setVisibility(View.GONE);
            if (PersonPre.getUserID().equals(userID))
                viewHolder.tv_delete.setVisibility(View.VISIBLE);
            else
                viewHolder.tv_delete.setVisibility(View.GONE);
        } else {
            // Outside delete mode, the owner of the idea and any manager reported by the listener
            // can both delete it.
            if(PersonPre.getUserID().equals(userID)||clickListener.isManager(PersonPre.getUserID())) {
                viewHolder.tv_delete.setVisibility(View.VISIBLE);
            }else {
                viewHolder.tv_delete.setVisibility(View.GONE);
            }
        }
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type tells the listener who deletes: 0 when the current user owns the idea,
                // 2 when a manager deletes someone else's, and 0 in any other case.
                int type=0;
                if(!PersonPre.getUserID().equals(userID)) {
                    if(clickListener.isManager(PersonPre.getUserID())){
                        type=2;
                    }
                }
                clickListener.doDeleteIdeas(cid,type);
            }
        });
        String yy = dto.getTitle();
        // An empty or null title, or the isGoneYY flag, hides the title view, and no click
        // listener is attached in that case.
        if (TextUtils.isEmpty(yy) || isGoneYY)
            viewHolder.tv_yy.setVisibility(View.GONE);
        else {
            viewHolder.tv_yy.setVisibility(View.VISIBLE);
            viewHolder.tv_yy.setText(yy);
            viewHolder.tv_yy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onYYClick(dto);
                }
            });
        }
        String spliteStr = DateStampUtils.getDiffTime(time);
        String dayStr = mContext.getString(R.string.continuous_punch_day,day);
        // The relative time and the streak string share one line, separated by a tab.
        viewHolder.tv_user_message.setText(spliteStr + "\t" + dayStr);
        String body = dto.getBody();
        String[] bodys = body.split("\n");
        viewHolder.tv_click_off.setVisibility(View.GONE);
        String openUp = mContext.getString(R.string.open_up);
        int openUpLength = openUp.length();
        // Bodies over 66 characters keep their first 64 characters plus the open_up text. For a
        // 100-character body, characters 0 to 63 are kept, and the clickable span covers indexes
        // 64 to 64 plus the open_up length.
        if (body.length() > 66) {
            String more = body.substring(0, 64) + openUp;
            SpannableStringBuilder spannable_more = new SpannableStringBuilder(more);//这个类可以给部分TextView上不同的样式
            spannable_more.setSpan(new TextClick(viewHolder.tv_body, body), 64, 64 + openUpLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_body.setMovementMethod(LinkMovementMethod.getInstance());//这句话必须要，不然点击无效
            viewHolder.tv_body.setText(spannable_more);
        } else if (bodys.length > 3) {
            String openUpStr = "";
            if (!TextUtils.isEmpty(bodys[2]) && bodys[2].length() >= 2)
                openUpStr = bodys[0] + "\n" + bodys[1] + "\n" + bodys[2].substring(0, Math.max(0, bodys[2].length() - openUpLength));
            else
                openUpStr = bodys[0] + "\n" + bodys[1] + "\n";
            openUpStr = openUpStr + openUp;
            SpannableStringBuilder spannable_more = new SpannableStringBuilder(openUpStr);//这个类可以给部分TextView上不同的样式
            // The span starts where open_up was appended, so it covers exactly that suffix
            // whichever way the prefix was built.
            spannable_more.setSpan(new TextClick(viewHolder.tv_body, body), openUpStr.length() - openUpLength, openUpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_body.setMovementMethod(LinkMovementMethod.getInstance());//这句话必须要，不然点击无效
            viewHolder.tv_body.setText(spannable_more);
        } else
            viewHolder.tv_body.setText(body);
        int rcount = dto.getRcount();
        // A zero comment count hides the link entirely; otherwise the count is put into the
        // see_all_comments string.
        if (rcount > 0) {
            viewHolder.tv_comment.setVisibility(View.VISIBLE);
            viewHolder.tv_comment.setText(activity.getString(R.string.see_all_comments, rcount));
        } else
            viewHolder.tv_comment.setVisibility(View.GONE);
        viewHolder.tv_like.setText(dto.getLikes());
        // The location object is turned into a string and parsed again as JSON into a LocationDto,
        // and an empty region hides the whole location row.
        String location = dto.getLocation().toString();
        LocationDto locationDto = new Gson().fromJson(location, LocationDto.class);
        if (TextUtils.isEmpty(locationDto.getRegion()))
            viewHolder.layout_location.setVisibility(View.GONE);
        else {
            viewHolder.layout_location.setVisibility(View.VISIBLE);
            viewHolder.tv_location.setText(locationDto.getRegion());
        }
        // The like icon and color are set only when Tools.isLike() is true; otherwise the view
        // keeps whatever it showed before.
        if (Tools.isLike()) {
            if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(cid)) {
                viewHolder.tv_like.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null);
                viewHolder.tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
            } else {
                viewHolder.tv_like.setCompoundDrawablesWithIntrinsicBounds(unLike, null, null, null);
                viewHolder.tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
            }
        }
        viewHolder.tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new count comes from the number currently shown, not from the DTO, so
                // repeated taps build on each other; text that fails to parse counts as 0.
                String likeStr = viewHolder.tv_like.getText().toString();
                int likeNum = 0;
                try {
                    likeNum = Integer.parseInt(likeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Tools.isLike()) {
                    // When the cid is already liked, the like is removed: the count drops by one,
                    // onLike receives "1", and the stored flag becomes false. Otherwise onLike
                    // receives "0", the count rises by one, and the flag becomes true.
                    if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(cid)) {
                        likeNum--;
                        clickListener.onLike(viewHolder.tv_like, cid, "1");
                        viewHolder.tv_like.setCompoundDrawablesWithIntrinsicBounds(unLike, null, null, null);
                        viewHolder.tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                        PersonalPre.setBibleStudyGroupIdeaLikeListFlag(cid, false);
                    } else {
                        clickListener.onLike(viewHolder.tv_like, cid, "0");
                        viewHolder.tv_like.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null);
                        viewHolder.tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                        PersonalPre.setBibleStudyGroupIdeaLikeListFlag(cid, true);
                        likeNum++;
                    }
                }
                // The count is written back even when Tools.isLike() is false, so unparseable text
                // is replaced by "0".
                viewHolder.tv_like.setText("" + likeNum);
            }
        });
        viewHolder.tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleStudyGroupDesActivity.DialogEditListener editListener = new BibleStudyGroupDesActivity.DialogEditListener() {
                    @Override
                    public void onEdit(String editText) {
                        // The displayed like count is copied into the DTO so that the redraw done
                        // by upItem after a reply does not bring back an older count.
                        BibleStudyGroupCheckinIdeasDto dto = getItemData(position);
                        dto.setLikes(viewHolder.tv_like.getText().toString());
                        // The empty userId, name and pCid mean a top-level reply to the idea
                        // itself rather than to another comment.
                        clickListener.doReplyComment(position, dto, "", "", "", editText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Runs only when the listener calls it back after a reply; it
                                // raises rcount by one and redraws, which shows the comment link
                                // if the count was 0.
                                int rcount = dto.getRcount();
                                rcount = rcount + 1;
                                dto.setRcount(rcount);
                                upItem(position, dto);
                            }
                        });
                    }
                };
                clickListener.showEditDialog(editListener);
            }
        });
        viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DTO is given the like count shown on screen before being passed on, for the
                // same reason as in the reply path.
                dto.setLikes(viewHolder.tv_like.getText().toString());
                clickListener.doGetComment(position, dto, viewHolder.tv_like);
            }
        });
    }
    /**
     * Keeps every item whose cid differs and hands the new list to setDataList, so all items
     * sharing that cid are removed and an unknown cid leaves the contents unchanged.
     */
    public void delete(long cid){
        List<BibleStudyGroupCheckinIdeasDto> newDto = new ArrayList<>();
        for(BibleStudyGroupCheckinIdeasDto checkinIdeasDto:mDataList){
            if(checkinIdeasDto.getCid()!=cid)
                newDto.add(checkinIdeasDto);
        }
        setDataList(newDto);
    }


    private class IdeasViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.line_item)
        public View line_item;
        @ViewInject(R.id.person_avatar)
        public ImageView person_avatar;
        @ViewInject(R.id.tv_user_name)
        TextView tv_user_name;
        @ViewInject(R.id.tv_user_message)
        TextView tv_user_message;
        @ViewInject(R.id.tv_yy)
        TextView tv_yy;
        @ViewInject(R.id.tv_body)
        TextView tv_body;
        @ViewInject(R.id.tv_click_off)
        TextView tv_click_off;
        @ViewInject(R.id.tv_comment)
        TextView tv_comment;
        @ViewInject(R.id.tv_like)
        TextView tv_like;
        @ViewInject(R.id.tv_send)
        TextView tv_send;
        @ViewInject(R.id.layout_zhan)
        LinearLayout layout_zhan;
        @ViewInject(R.id.tv_delete)
        TextView tv_delete;
        @ViewInject(R.id.layout_location)
        LinearLayout layout_location;
        @ViewInject(R.id.tv_location)
        TextView tv_location;
        @ViewInject(R.id.layout_body)
        LinearLayout layout_body;
        @ViewInject(R.id.img_location)
        ImageView img_location;

        public IdeasViewHolder(View itemView) {
            super(itemView);
            // The theming below reads the annotated view fields, so it has to stay after the
            // inject call.
            x.view().inject(this, itemView);
            // Colors and backgrounds are picked from the dark-mode setting once, when the holder
            // is created, so holders already built keep their theme until the list is recreated.
            tv_user_name.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            tv_user_message.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
            tv_location.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
            tv_body.setTextColor(ContextCompat.getColor(activity, PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
            Tools.initGrayColor(activity,tv_delete);
            layout_body.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.layout_color_dark: R.color.layout_color_light));
            img_location.setImageResource(PersonPre.getDark()?R.drawable.check_local_select_dark:R.drawable.check_local_select_light);
            tv_yy.setTextColor(ContextCompat.getColor(activity,PersonPre.getDark()?R.color.text_gray_light : R.color.text_color_not_light));
            tv_yy.setBackground(ContextCompat.getDrawable(mContext,PersonPre.getDark()? R.drawable.bg_gray_radius3_dark: R.drawable.bg_gray_radius3_light));
            Tools.initLineColo2(activity,line_item);
        }

    }

    /**
     * Everything the rows cannot handle themselves is passed to the hosting screen through these
     * callbacks.
     */
    public interface DesIdeasClickListener {
        void doGetComment(int position, BibleStudyGroupCheckinIdeasDto dto, TextView tv_like);

        void doReplyComment(int position, BibleStudyGroupCheckinIdeasDto dto, String userId, String name, String pCid, String content, View.OnClickListener listener);

        void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener editListener);

        /**
         * s is "0" when a like is being added and "1" when it is being removed.
         */
        void onLike(TextView tv_like, long cid, String s);

        /**
         * updateType is 2 for a manager deleting someone else's idea, otherwise 0.
         */
        void doDeleteIdeas(long cid,int updateType);

        void onYYClick(BibleStudyGroupCheckinIdeasDto dto);

        void onAvatarClick(BibleStudyGroupCheckinIdeasDto dto);
        /**
         * Called on every bind outside delete mode and on every delete tap, always with the
         * current user's id.
         */
        boolean isManager(String userID);
    }

    public void setDeleteFlag(boolean isDeleteFlag) {
        this.isDeleteFlag = isDeleteFlag;
    }

    public void setGoneYY(boolean goneYY) {
        isGoneYY = goneYY;
    }

    /**
     * Clickable span that switches the body TextView between the short form and the full body plus
     * show_less, using the full body it keeps.
     */
    private class TextClick extends ClickableSpan {
        TextView textView;
        String body;

        public TextClick(TextView textView, String body) {
            this.textView = textView;
            this.body = body;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // The current state is worked out from the text itself: text ending in open_up is the
            // short form.
            String txt = textView.getText().toString();
            String openUp = mContext.getString(R.string.open_up);
            int openUpLength = openUp.length();
            SpannableStringBuilder spannable_more;
            // Expands to the whole body and puts a new span over the appended show_less text, so
            // the next tap shortens it again.
            if (txt.endsWith(openUp)) {
                String hBio = mContext.getString(R.string.show_less);
                txt = body + hBio;
                spannable_more = new SpannableStringBuilder(txt);//这个类可以给部分TextView上不同的样式
                spannable_more.setSpan(new TextClick(textView, body), txt.length() - hBio.length(), txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());//这句话必须要，不然点击无效
                textView.setText(spannable_more);
            } else {
                // Shortens again using the same two rules as onBindViewHolderS, so both forms stay
                // in step; any change there must be mirrored here.
                String[] bodys = body.split("\n");
                if (body.length() > 66) {
                    String more = body.substring(0, 64) + openUp;
                    spannable_more = new SpannableStringBuilder(more);//这个类可以给部分TextView上不同的样式
                    spannable_more.setSpan(new TextClick(textView, body), 64, 64 + openUpLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());//这句话必须要，不然点击无效
                    textView.setText(spannable_more);
                } else if (bodys.length > 3) {
                    String openUpStr = "";
                    if (!TextUtils.isEmpty(bodys[2]) && bodys[2].length() >= 2)
                        openUpStr = bodys[0] + "\n" + bodys[1] + "\n" + bodys[2].substring(0, Math.max(0, bodys[2].length() - openUp.length()));
                    else
                        openUpStr = bodys[0] + "\n" + bodys[1] + "\n";
                    openUpStr = openUpStr + openUp;
                    spannable_more = new SpannableStringBuilder(openUpStr);//这个类可以给部分TextView上不同的样式
                    spannable_more.setSpan(new TextClick(textView, body), openUpStr.length() - openUpLength, openUpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());//这句话必须要，不然点击无效
                    textView.setText(spannable_more);
                }
            }
        }

        /**
         * Gives the link a fixed color without an underline, whatever the TextView's own text
         * color is.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#5F7CB6"));
            ds.setUnderlineText(false);
        }
    }
}
