/*
 * Shows the authors of ideas as circular avatars in a RecyclerView. A caller can move an idea to
 * the head of the list. The selection position, selection time and turn flag are only stored here
 * for callers to read and write.
 */
package com.calmenia.biblevip.bible;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.httplib.dto.IdeaAllDto;

public class IdeaAvatarAdapter extends BGARecyclerViewAdapter<IdeaAllDto> {
	
	/**
	 * -1 means no selection until a caller sets one, and the same holds for selectTime.
	 */
	private int selectPosition = -1;

	private long selectTime = -1;

	private boolean hasTurn = false;
	
	public IdeaAvatarAdapter(RecyclerView recyclerView) {
		super(recyclerView, R.layout.item_idea_avatar);

	}
	
	/**
	 * Removes the row at position and inserts newIdea as the first row, so [A,B,C] with position 2
	 * becomes [newIdea,A,B].
	 */
	public void reChangeIdea(int position,IdeaAllDto newIdea) {
		removeItem(position);
		addFirstItem(newIdea);
	}
	

	
	/**
	 * An empty avatar falls back to an icon derived from the user id. Only the view of the last
	 * row gets the tag, and taps on the avatar go to the item-child click listener.
	 */
	@Override
	protected void fillData(BGAViewHolderHelper helper, final int position, IdeaAllDto model) {
		ImageView avatarIdea = helper.getImageView(R.id.idea_avatar);
		String currentHead = model.getAvatar();
		if (TextUtils.isEmpty(currentHead))
			currentHead = NumSetUtils.getUserIcon(model.getUserId());
		GlideHelper.showCircleUserAvatar(mContext, currentHead, avatarIdea);
		if(position==mData.size()-1)
			helper.getConvertView().setTag("1_0_3");
		helper.setItemChildClickListener(R.id.idea_avatar);
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public long getSelectTime() {
		return selectTime;
	}

	public boolean isHasTurn() {
		return hasTurn;
	}

	public void setHasTurn(boolean hasTurn) {
		this.hasTurn = hasTurn;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void setSelectTime(long selectTime) {
		this.selectTime = selectTime;
	}
}
