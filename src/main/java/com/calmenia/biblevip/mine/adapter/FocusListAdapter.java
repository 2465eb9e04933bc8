/*
 * Shows a list of users in a RecyclerView, one row per FocusDto, with avatar, name, optional
 * remark, follow button and badge. The isFocus flag fixed at construction decides which FocusDto
 * fields supply the name and avatar, and whether the edit icon and remark line are shown. Clicks
 * on the name area and on the follow button both go to one OnViewClickListener, which receives the
 * clicked view's id and the row position. Theme colours and backgrounds are read from
 * PersonPre.getDark() on every bind, so a theme switch appears once rows are rebound.
 */
package com.calmenia.biblevip.mine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.FocusDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FocusListAdapter extends BaseAdapter<FocusDto>{
    private OnViewClickListener onViewClickListener;
    private LayoutInflater inflater;
    /**
     * When true, rows use getFollowedName/getFollowedIcon, show the edit icon and may show a
     * remark. When false, they use getNickName/getIcon.
     */
    private boolean isFocus=false;
    private Drawable editDrawable;
    public FocusListAdapter(Context mContext,boolean isFocus){
        this.mContext=mContext;
        inflater=LayoutInflater.from(this.mContext);
        this.isFocus=isFocus;
        // One drawable instance is shared by every row. Its bounds are set once here because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing for a
        // drawable without bounds.
        editDrawable=ContextCompat.getDrawable(mContext,R.drawable.interactive_edit);
        editDrawable.setBounds(0,0,editDrawable.getMinimumWidth(),editDrawable.getMinimumHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_focus_idea,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder=(ViewHolder) holder;
        String nickname="";
        if(isFocus){
            nickname=mDataList.get(position).getFollowedName();
        }else{
            nickname=mDataList.get(position).getNickName();
        }
        viewHolder.allContainer.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        viewHolder.focusName.setText(nickname);
        viewHolder.focusText.setText(mDataList.get(position).getHasAttention()==1?mContext.getString(R.string.already_focus):mContext.getString(R.string.focus));
        GlideHelper.showCircleUserAvatar(isFocus?mDataList.get(position).getFollowedIcon():mDataList.get(position).getIcon(),viewHolder.focusIcon);
        // Only the first row hides its top divider, so no line is drawn above the list. Both
        // branches set visibility because holders are recycled between positions.
        if(position==0){
            viewHolder.topLine.setVisibility(View.GONE);
        }else{
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }
        viewHolder.focusName.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light));
        if(isFocus){
            viewHolder.focusName.setCompoundDrawables(null,null,editDrawable,null);
            // With a remark, the remark becomes the main name and the original name moves to the
            // secondary line. For example, remark "Pastor" with name "Li" shows "Pastor" above
            // "Li".
            if(!TextUtils.isEmpty(mDataList.get(position).getMarkName())){
                viewHolder.focusNick.setText(nickname);
                viewHolder.focusName.setText(mDataList.get(position).getMarkName());
                viewHolder.focusNick.setVisibility(View.VISIBLE);
            }else{
                viewHolder.focusNick.setVisibility(View.GONE);
            }
        }
        // The listener is not null-checked, so setOnViewClickListener has to be called before any
        // row can be clicked. The captured position is the index at bind time.
        viewHolder.focusNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClickListener.onViewClick(v.getId(),position);
            }
        });
        viewHolder.focusNick.setTextColor(ContextCompat.getColor(this.mContext,PersonPre.getDark()? R.color.text_gray_dark : R.color.text_gray_light));
        viewHolder.focusText.setTextColor(ContextCompat.getColorStateList(this.mContext, PersonPre.getDark()? R.color.focus_text_dark : R.color.focus_text_light));
        viewHolder.focusText.setBackgroundResource(PersonPre.getDark()? R.drawable.my_focus_select_dark : R.drawable.my_focus_select_light);
        // A hasAttention of 1 counts as followed and any other value as not followed. The selected
        // state drives the colour state list and background selector set just above, so the
        // followed button gets its own look.
        if(mDataList.get(position).getHasAttention()==1){
            viewHolder.focusText.setSelected(true);
            viewHolder.focusText.setText(mContext.getString(R.string.already_focus));
        }else{
            viewHolder.focusText.setSelected(false);
            viewHolder.focusText.setText(mContext.getString(R.string.focus));
        }
        // Only auths == 1 shows the badge. The GONE branch is needed so a recycled row doesn't
        // keep the previous user's badge.
        if (this.mDataList.get(position).getAuths()==1){
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.vipIcon.setVisibility(View.GONE);
        }
        viewHolder.topLine.setBackgroundResource(PersonPre.getDark()? R.drawable.line_color_dark : R.drawable.line_color_light);
        viewHolder.focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClickListener.onViewClick(view.getId(),position);
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.focus_icon)ImageView focusIcon;
        @ViewInject(R.id.vip_icon)ImageView vipIcon;
        @ViewInject(R.id.top_line)View topLine;
        @ViewInject(R.id.focus_name)TextView focusName;
        @ViewInject(R.id.focus_nick)TextView focusNick;
        @ViewInject(R.id.focus_text) TextView focusText;
        @ViewInject(R.id.all_container)FrameLayout allContainer;
        @ViewInject(R.id.focus_name_container)LinearLayout focusNameContainer;
        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    public OnViewClickListener getOnViewClickListener() {
        return onViewClickListener;
    }

    /**
     * Replaces the single listener shared by all rows. The clicked view id tells the receiver
     * whether the name area or the follow button was pressed.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
}
