/*
 * Binds ideas into rows that show the avatar, display name, content, comment and like counts, and
 * the top and VIP markers, tinted for the light or dark theme. The constructor loads the user's
 * remark names and builds the themed like and comment icons once. Each bind reads the dark flag
 * again for text colors and backgrounds. Taps on the like button or the avatar go to the
 * registered OnViewClickListener with the tapped view's id and the row position, so
 * setOnViewClickListener has to be called before rows can be tapped.
 */
package com.calmenia.biblevip.bible;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class IdeaListAdapter extends BaseAdapter<IdeaAllDto> {

	private LayoutInflater inflater;
	
	//备注名字列表 主要在这边所有idea换成备注名字
	private Map<String,String> markMap = new HashMap<String, String>();

	/**
	 * Gson needs the full generic type, which erasure hides from Map.class, to deserialize into
	 * Map<String,String>.
	 */
	private Type changeType =  new TypeToken<Map<String,String>>(){}.getType();

	private boolean dark;

	private Drawable like,unLike,commentIcon;

	private Gson gson;

	private OnViewClickListener onViewClickListener;
		
	public IdeaListAdapter(Context context){
		mContext=context;
		inflater= LayoutInflater.from(context);
		// Read only once, so the icons built below keep the theme that was active at construction
		// even if the dark flag changes later, while onBindViewHolderS reads it again for colors.
		dark = PersonPre.getDark();
		gson =new Gson();
		//获取备注姓名
        if(!TextUtils.isEmpty(PersonPre.getUserID())) {
			// A parse failure is only logged and the map stays empty. fromJson returns null for
			// empty input, and the null check in the bind step allows for that.
			try {
				markMap = gson.fromJson(PersonalPre.getMarkNameList(),changeType);
			}catch (Exception e){
				e.printStackTrace();
			}
        }
		like = ContextCompat.getDrawable(mContext,dark?R.drawable.idea_like_select_dark:R.drawable.idea_like_select_light);
		unLike = ContextCompat.getDrawable(mContext,dark?R.drawable.idea_like_dark:R.drawable.idea_like_light);
		commentIcon = ContextCompat.getDrawable(mContext,dark?R.drawable.idea_comment_dark:R.drawable.idea_comment_light);
		// setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets its
		// minimum size here once and is reused on every row.
		like.setBounds(0, 0,like.getMinimumWidth(), like.getMinimumHeight());
		commentIcon.setBounds(0, 0,commentIcon.getMinimumWidth(), commentIcon.getMinimumHeight());
		unLike.setBounds(0, 0,unLike.getMinimumWidth(), unLike.getMinimumHeight());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.item_idea_content,parent,false));
	}

	@Override
	public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		IdeaAllDto ideadata = mDataList.get(position);
		boolean isDark = PersonPre.getDark();
		
		//主题色
		viewHolder.ideaComment.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.text_gray_dark:R.color.text_gray_light));
		viewHolder.ideaLike.setTextColor(ContextCompat.getColorStateList(mContext,isDark?R.color.gray_red_dark:R.color.gray_red_light));
		viewHolder.ideaNick.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.text_not_dark:R.color.text_not_light));
		viewHolder.ideaContent.setTextColor(ContextCompat.getColor(mContext,isDark?R.color.main_text_dark:R.color.main_text_light));
		String currentHead = ideadata.getAvatar();
		if (TextUtils.isEmpty(currentHead))
			currentHead = NumSetUtils.getUserIcon(ideadata.getUserId());
		GlideHelper.showCircleUserAvatar(currentHead, viewHolder.ideaAvatar);
		// The remark name is shown only when the map holds this author's user id. Otherwise the
		// author's nickname is shown.
		if(markMap!=null&&!markMap.isEmpty()&&markMap.containsKey(ideadata.getUserId()))
			viewHolder.ideaNick.setText(markMap.get(ideadata.getUserId()));
		else
			viewHolder.ideaNick.setText(ideadata.getNickName());
		viewHolder.ideaComment.setText(String.valueOf(ideadata.getCommentCount()));
		viewHolder.ideaLike.setText(NumSetUtils.changeLargeNum(ideadata.getPraiserCount()));
        viewHolder.ideaContent.setText(ideadata.getContent());
        //更改idea点赞
		viewHolder.ideaComment.setCompoundDrawables(commentIcon, null, null, null);
		// The liked state comes from the locally stored like list, matched against the thought id
		// as a string, and applies only when a user id is stored. The selected flag drives the
		// gray_red color state list, while the icon is swapped by hand.
		if(!TextUtils.isEmpty(PersonPre.getUserID())&&PersonalPre.getIdeaLikeList().contains(String.valueOf(mDataList.get(position).getThinkId()))){
			viewHolder.ideaLike.setSelected(true);
			viewHolder.ideaLike.setCompoundDrawables(like, null, null, null);
		}else{
			viewHolder.ideaLike.setSelected(false);
			viewHolder.ideaLike.setCompoundDrawables(unLike, null, null, null);
		}
		// Only an auths value of 1 shows the VIP badge. Every other value hides it, which also
		// clears the badge on recycled rows.
		if(mDataList.get(position).getAuths()==1)
			viewHolder.vipIcon.setVisibility(View.VISIBLE);
		else
			viewHolder.vipIcon.setVisibility(View.GONE);
		viewHolder.centerLine.setBackgroundResource(isDark?R.drawable.line_color_dark:R.drawable.line_color_light);
		viewHolder.ideaContainer.setBackgroundResource(isDark?R.drawable.idea_text_back_dark:R.drawable.idea_text_back_light);

		// Both branches set visibility so that a recycled row never keeps the top marker of a
		// previous idea.
		if(ideadata.isTop()){
			viewHolder.hotTop.setVisibility(View.VISIBLE);
		}else
			viewHolder.hotTop.setVisibility(View.GONE);

		// Both listeners pass the position captured at bind time, and the receiver tells the like
		// button from the avatar by the view id.
		viewHolder.ideaLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onViewClickListener.onViewClick(view.getId(),position);
			}
		});

		viewHolder.ideaAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onViewClickListener.onViewClick(view.getId(),position);
			}
		});

	}

	/**
	 * Looks up every row view once per inflated layout, so binds skip findViewById.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ideaAvatar;
		TextView ideaNick,hotTop,ideaContent,ideaLike,ideaComment;
		View centerLine;
		LinearLayout ideaContainer;
		ImageView vipIcon;

		public ViewHolder(View view){
			super(view);
			ideaAvatar = view.findViewById(R.id.idea_avatar);
			ideaNick = view.findViewById(R.id.idea_nick);
			hotTop = view.findViewById(R.id.hot_top);
			ideaContent = view.findViewById(R.id.idea_content);
			centerLine=view.findViewById(R.id.center_line);
			ideaLike = view.findViewById(R.id.idea_like);
			ideaComment = view.findViewById(R.id.idea_comment);
			ideaContainer = view.findViewById(R.id.idea_container);
			vipIcon = view.findViewById(R.id.vip_icon);
		}
	}

	public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
		this.onViewClickListener = onViewClickListener;
	}
}
