/*
 * Shows Bible translations as a row of abbreviations and marks one of them with a bar. In the
 * default simple mode the mark follows the reading Bible id from PersonPre, in the user's Bible
 * text color. After setCatalogData the mark follows the given id, in the theme's main text color.
 * setData also records each translation's language by id for getTransMap.
 */
package com.calmenia.biblevip.bible;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslateAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {
	//是否显示目录 还是简洁版
	private boolean isCatalog = false;
	
	//当前选中的书籍
	private String goalId;
	
	//translate map
	private Map<String,String> transMap = new HashMap<String,String>();
	
	public TranslateAdapter(RecyclerView recyclerView) {
		super(recyclerView, R.layout.item_translate_book);
	}
	
	/**
	 * goalId must be non-null. An unchanged id skips the refresh, and no code here switches the
	 * adapter back to simple mode.
	 */
	public void setCatalogData(String goalId) {
		if(goalId.equals(this.goalId))
			return;
		this.goalId=goalId;
		isCatalog=true;
		notifyDataSetChanged();
	}
	
	@Override
	public void setData(List<BibleV2ItemDto> data) {
		initTransLanguageMap(data);
		super.setData(data);
	}
	
	/**
	 * Scans the current data in order and returns the first match by id, or null when no
	 * translation matches.
	 */
	public BibleV2ItemDto getIdData(String id) {
		for(int i=0;i<getData().size();i++) {
			if(getData().get(i).getId().equals(id)) 
				return getData().get(i);
		}
		return null;
	}
	
	@Override
	protected void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
		TextView bookName = helper.getTextView(R.id.book_name);
		View selectBar = helper.getView(R.id.select_bar);
		bookName.setText(model.getAbbr());
		if(isCatalog) {
			bookName.setTextColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
			selectBar.setBackgroundColor(mContext.getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
			if(model.getId().equals(goalId))
				selectBar.setVisibility(View.VISIBLE);
			else
				selectBar.setVisibility(View.GONE);
		}else {
			//simple
			bookName.setTextColor(PersonPre.getDark()?0xffa4a4a4:PersonPre.getBibleTextColor());
			selectBar.setBackgroundColor(PersonPre.getDark()?0xffa4a4a4:PersonPre.getBibleTextColor());
			if(model.getId().equals(PersonPre.getReadingBibleId()))
				selectBar.setVisibility(View.VISIBLE);
			else
				selectBar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Book-name taps are registered through this hook instead of in fillData and reach the
	 * item-child click listener.
	 */
	@Override
	protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
		helper.setItemChildClickListener(R.id.book_name);
	}
	
	/**
	 * Entries only accumulate. A later setData overwrites the language for a repeated id but keeps
	 * ids that are no longer in the list.
	 */
	private void initTransLanguageMap(List<BibleV2ItemDto> data) {
		//翻译转换文字语言
		if(data==null||data.isEmpty())
			return;
		for(BibleV2ItemDto item:data) {
			transMap.put(item.getId(), item.getLang());
		}
	}
	
	public Map<String,String> getTransMap() {
		return transMap;
	}

}
