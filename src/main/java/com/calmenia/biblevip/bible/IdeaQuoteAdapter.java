/*
 * Lists the verse passages quoted in an idea as "book chapter:verses" labels, each with a delete
 * icon that is tinted for the theme. Taps on the delete icon go to the item-child click listener.
 */
package com.calmenia.biblevip.bible;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.NoteBibleDto;

import java.util.Collections;
import java.util.List;

public class IdeaQuoteAdapter extends BGARecyclerViewAdapter<NoteBibleDto> {
	public IdeaQuoteAdapter(RecyclerView recyclerView) {
		super(recyclerView, R.layout.item_idea_quote);
	}

	@Override
	protected void fillData(BGAViewHolderHelper helper, int position, NoteBibleDto model) {
		helper.getTextView(R.id.quote_name).setText(String.format("%s %s:%s",model.getbName(),getCName(model.getCid()),getVerse(model.getVids())));
		helper.setItemChildClickListener(R.id.delete_quote);
		helper.getImageView(R.id.delete_quote).setImageResource(PersonPre.getDark()?R.mipmap.idea_closure_dark:R.mipmap.idea_closure_light);
	}
	
	/**
	 * A chapter id of 0 shows the introduction string instead of a number.
	 */
	private String getCName(int cid) {
		if(cid==0)
			return mContext.getString(R.string.introduce);
		else return String.valueOf(cid);
	}
	
	/**
	 * Expects at least one verse id. It sorts the list in place and joins the lowest and highest
	 * ids, so [18,16,17] gives 16-18, while a single id prints alone.
	 */
	private String getVerse(List<Integer> vids) {
		if(vids.size()>1) {
			Collections.sort(vids);
			return String.valueOf(vids.get(0))+"-"+String.valueOf(vids.get(vids.size()-1));
		}
		else return String.valueOf(vids.get(0));
	}
}
