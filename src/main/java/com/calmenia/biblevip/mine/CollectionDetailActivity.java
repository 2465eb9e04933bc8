/*
 * Lists the highlights saved for one book, read through HighLightDao, and hands a tapped verse
 * back to the caller as an activity result. initWidget reads the book id, loads the ids of
 * downloaded Bibles, fills baseDataList and builds the adapter. It calls initPop last, which calls
 * setSortSelect to sort the data and push it into the adapter; a later choice in the sort popup is
 * saved in PersonPre and re-runs the same method. A long press deletes the entry locally, then on
 * the server when a user is logged in. Each row shows verse text only for Bibles in the downloaded
 * list, decrypting it when that Bible is flagged as encrypted.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_collection_detail)
public class CollectionDetailActivity extends BaseBibleActivity {

	@ViewInject(R.id.collection_title)
	TextView title;
	@ViewInject(R.id.sort_text)
	TextView sortText;
	@ViewInject(R.id.collection_list)
	RecyclerView collectionList;
	private DetailAdapter detailAdapter;
	private BibleReadDao bibleReadDao;
	private HighLightDao highLightDao;
	/**
	 * Intent key written by start and read back in initWidget, so both sides must use this field.
	 */
	private static String bookIdExtra = "extraBookId";
	private int bookId;
	private Gson gson;
	private CommonFunctionPop commonFunctionPop;
	/**
	 * Ids of downloaded Bibles; fillData checks it to decide whether a row shows verse text.
	 */
	private List<String> downloadedList = new ArrayList<>();
	private List<String> translateList = new ArrayList<>();
	/**
	 * Full entries for the downloaded Bibles; getAESText reads their encryption flag.
	 */
	private List<BibleV2ItemDto> downloadList = new ArrayList<>();
	/**
	 * Unmerged highlights for this book, sorted in place by setSortSelect each time the sort mode
	 * changes.
	 */
	private List<LabelDto> baseDataList = new ArrayList<>();

	/**
	 * The caller receives the tapped verse, or the delete codes 2004/2005, under request code
	 * 1020.
	 */
	public static void start(Activity activity,int bookId) {
		Intent intent = new Intent(activity, CollectionDetailActivity.class);
		intent.putExtra(bookIdExtra, bookId);
		activity.startActivityForResult(intent, 1020);
	}

	@Override
	public void initWidget(Bundle args) {
		super.initWidget(args);
		gson = new Gson();
		// Falls back to book 1 when the extra is missing.
		bookId = getIntent().getIntExtra(bookIdExtra,1);
		bibleReadDao = new BibleReadDao();
		highLightDao = new HighLightDao();
		// Both lists are filled before the adapter exists, because fillData reads downloadedList
		// on the first bind.
		getDownload();
		initTransList();
		title.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),String.valueOf(bookId)));
		// Filled before initPop, whose call to setSortSelect sorts this list and hands it to the
		// adapter.
		baseDataList.addAll(highLightDao.getBookHigh(bookId));
		detailAdapter = new DetailAdapter(collectionList);
	    collectionList.setLayoutManager(new LinearLayoutManager(this));
		collectionList.setAdapter(detailAdapter);
		detailAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
			@Override
			public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
				Intent intent = new Intent();
				// The item comes from the adapter's current list, so in merge mode the returned
				// verse id is the last verse of the merged run.
				intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID",detailAdapter.getItem(i).getBibleId());
				intent.putExtra("BIBLE_VIPBACK_BOOK_ID", detailAdapter.getItem(i).getBookId());
				intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID",detailAdapter.getItem(i).getChapterId());
				intent.putExtra("BIBLE_VIPBACK_VERSE_ID", detailAdapter.getItem(i).getVerseId());
				setResult(RESULT_OK, intent);
			    finish();
			}
		});

		detailAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
			@Override
			public boolean onItemChildLongClick(ViewGroup viewGroup, View view, int position) {
				// The delete runs only when the confirm button of the dialog is pressed.
				DialogHelper.showEasyDialog(CollectionDetailActivity.this,getString(R.string.confirm_delete_this_draw), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDraw(position);
					}
				});
				return true;
			}
		});
		// Runs last because setSortSelect writes into detailAdapter, which must already exist.
		initPop();
	}

	private void initPop() {
		List<String> stringList = new ArrayList<>();
		stringList.add(getString(R.string.latest_add));
		stringList.add(getString(R.string.earlist_add));
		stringList.add(getString(R.string.chapter_sort));
		stringList.add(getString(R.string.chapter_reverse));
		stringList.add(getString(R.string.chapter_sort_verse_merge));
		commonFunctionPop = new CommonFunctionPop(this,stringList);
		// Restores the saved sort mode so the popup highlights the mode in use.
		commonFunctionPop.setSelectPosition(PersonPre.getCollectionSort());
		commonFunctionPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
			@Override
			public void itemClick(int position) {
				// Saved first, because setSortSelect reads the mode back from PersonPre rather
				// than taking it as an argument.
				PersonPre.saveCollectionSort(position);
				setSortSelect();
				commonFunctionPop.dismiss();
			}
		});
		setSortSelect();
	}

	/**
	 * Sorts baseDataList by the saved mode (0 newest, 1 oldest, 2 chapter/verse ascending, 3
	 * descending, 4 ascending with adjacent verses merged) and sets the adapter data.
	 */
	private void setSortSelect(){
		switch (PersonPre.getCollectionSort()){
			case 0:
				sortText.setText(getString(R.string.latest_add));
				Collections.sort(baseDataList, new Comparator<LabelDto>() {
					@Override
					public int compare(LabelDto labelDto, LabelDto t1) {
						// Newest first; entries with equal times compare as equal.
						return Long.compare(t1.getCreateTime(), labelDto.getCreateTime());
					}
				});
				break;
			case 1:
				sortText.setText(getString(R.string.earlist_add));
				Collections.sort(baseDataList, new Comparator<LabelDto>() {
					@Override
					public int compare(LabelDto labelDto, LabelDto t1) {
						return Long.compare(labelDto.getCreateTime(), t1.getCreateTime());
					}
				});
				break;
			case 2:
				sortText.setText(getString(R.string.chapter_sort));
				Collections.sort(baseDataList, new Comparator<LabelDto>() {
					@Override
					public int compare(LabelDto labelDto, LabelDto t1) {
						// Orders by chapter, and by verse within the same chapter.
						return labelDto.getChapterId() - t1.getChapterId() == 0?labelDto.getVerseId() - t1.getVerseId():labelDto.getChapterId() - t1.getChapterId();
					}
				});
				break;
			case 3:
				sortText.setText(getString(R.string.chapter_reverse));
				Collections.sort(baseDataList, new Comparator<LabelDto>() {
					@Override
					public int compare(LabelDto labelDto, LabelDto t1) {
						// Same keys as mode 2 with the operands swapped, giving the last chapter
						// and verse first.
						return t1.getChapterId() - labelDto.getChapterId() == 0?t1.getVerseId() - labelDto.getVerseId():t1.getChapterId() - labelDto.getChapterId();
					}
				});
				break;
			case 4:
				sortText.setText(getString(R.string.chapter_sort_verse_merge));
				Collections.sort(baseDataList, new Comparator<LabelDto>() {
					@Override
					public int compare(LabelDto labelDto, LabelDto t1) {
						return labelDto.getChapterId() - t1.getChapterId() == 0?labelDto.getVerseId() - t1.getVerseId():labelDto.getChapterId() - t1.getChapterId();
					}
				});
				// Mode 4 groups the sorted entries by Bible so runs are merged only within one
				// translation.
				List<List<LabelDto>> bibleList = new ArrayList<>();
				List<String> bibleIds = new ArrayList<>();
				// Collects the distinct Bible ids in the order they first appear.
				for(LabelDto bean : baseDataList){
					if(!bibleIds.contains(bean.getBibleId())){
						bibleIds.add(bean.getBibleId());
					}
				}
				// Each bucket keeps the chapter/verse order of the sorted list.
				for(String bibleId:bibleIds){
					 List<LabelDto> labelDtoList = new ArrayList<>();
					for(LabelDto bean : baseDataList){
						if(bean.getBibleId().equals(bibleId)){
							labelDtoList.add(bean);
						}
					}
					bibleList.add(labelDtoList);
				}

				// Appends each entry, or folds it into the previous one when it is the next verse
				// of the same book and chapter. Example: verses 3, 4, 5 and 7 of chapter 2 give
				// one entry with verses [3,4,5] and a second entry for 7.
				List<LabelDto> data = new ArrayList<>();
				for(int i = 0;i < bibleList.size();i++){
					for(int j = 0;j < bibleList.get(i).size();j++){
						if(data.isEmpty()){
							data.add(bibleList.get(i).get(j));
						}else{
							LabelDto lastBean = data.get(data.size() - 1);
							if(lastBean.getBibleId().equals(bibleList.get(i).get(j).getBibleId())){
								if(lastBean.getBookId() == bibleList.get(i).get(j).getBookId()
										&& lastBean.getChapterId() == bibleList.get(i).get(j).getChapterId()
										&& lastBean.getVerseId() == bibleList.get(i).get(j).getVerseId() - 1){
									// Copies any existing run; on the first merge the run is
									// seeded with the starting verse.
									lastBean = gson.fromJson(gson.toJson(lastBean), LabelDto.class);
									List<Integer> integerList = lastBean.getVerses() == null?new ArrayList<>():new ArrayList<>(lastBean.getVerses());
									if(lastBean.getVerses() == null){
										integerList.add(lastBean.getVerseId());
									}
									integerList.add(bibleList.get(i).get(j).getVerseId());
									lastBean.setVerses(integerList);
									// verseId moves to the run's end so the next comparison checks
									// continuity against the last merged verse (5, not 3).
									lastBean.setVerseId(bibleList.get(i).get(j).getVerseId());
									data.set(data.size() - 1,lastBean);
								}else{
//									不相连不可合成
									data.add(bibleList.get(i).get(j));
								}
							}else{
								data.add(bibleList.get(i).get(j));
							}
						}
					}
				}
				// Only the merged list goes to the adapter; baseDataList keeps the unmerged order.
				detailAdapter.setData(data);
				break;
		}
		// Every mode except merge displays baseDataList directly.
		if(PersonPre.getCollectionSort() != 4){
			detailAdapter.setData(baseDataList);
		}

	}

	/**
	 * The id is read before removeItem, since the position points at another row afterwards. An
	 * emptied list finishes with result 2004; otherwise 2005 is set and the screen stays open,
	 * both carrying bookId.
	 */
	private void deleteDraw(int position) {
		LabelDto item = detailAdapter.getItem(position);
		highLightDao.deleteHigh(item.getId());
		List<String> ids = new ArrayList<>();
		ids.add(item.getId());
		detailAdapter.removeItem(position);
		for(LabelDto bean : new ArrayList<>(baseDataList)){
			if(TextUtils.equals(bean.getId(), item.getId())){
				baseDataList.remove(bean);
			}else if(item.getVerses() != null && TextUtils.equals(bean.getBibleId(), item.getBibleId())
					&& bean.getBookId() == item.getBookId() && bean.getChapterId() == item.getChapterId()
					&& item.getVerses().contains(bean.getVerseId())){
				highLightDao.deleteHigh(bean.getId());
				ids.add(bean.getId());
				baseDataList.remove(bean);
			}
		}
		if(detailAdapter.getData().isEmpty()){
			showTipsText(getString(R.string.all_draw_has_delete));
			Intent intent = new Intent();
			intent.putExtra("BIBLE_VIPcleared_collection_book",bookId);
			setResult(2004, intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.putExtra("BIBLE_VIPcleared_collection_book",bookId);
			setResult(2005,intent);
		}
		// Remote removal runs only for a logged-in user; the ids go as a JSON array and the
		// response is ignored.
		if(!TextUtils.isEmpty(PersonPre.getUserID())) {
			UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(),gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
				@Override
				public void onResultSuccess(Object o, CommonResponse t) {

				}
			});
		}
	}

	@Event(value = {R.id.activity_back,R.id.sort_text})
	private void onClick(View v){
		int id = v.getId();
		if (id == R.id.activity_back) {
			finish();
		} else if (id == R.id.sort_text) {
			commonFunctionPop.showAtLocation(v,Gravity.BOTTOM,0,0);
		}
	}


	/**
	 * Chapter 0 is shown as the introduction label instead of a number.
	 */
	private String changeChapter(int chapter){
		if(chapter == 0){
			return getString(R.string.introduce);
		}else{
			return String.valueOf(chapter);
		}
	}

	/**
	 * Finds the Bible in downloadList (the last match wins) and decodes the text only when its
	 * encryption flag is 1; changeGodText is applied either way.
	 */
	private String getAESText(String text,String bibleId){
		BibleV2ItemDto bibleBean = null;
		for(int i = 0;i < downloadList.size();i++){
			if(bibleId.equals(downloadList.get(i).getId())){
				bibleBean = downloadList.get(i);
			}
		}
		if(bibleBean != null && bibleBean.getNcrypted() == 1){
			return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
		}
		return TextChangeUtils.changeGodText(text);
	}

	/**
	 * A failure is only printed, leaving the list with whatever was added before it.
	 */
	private void initTransList() {
		try {
			List<BibleV2ItemDto> dbTransVersions = (new BibleTranslateDataTools()).getTransList();
			for (BibleV2ItemDto transVersion : dbTransVersions) {
				translateList.add(transVersion.getId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDownload() {
		try {
			BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
			// If getDownList throws, downloadList keeps its initial empty list and no row shows
			// text.
			this.downloadList = bibleTranslateDataTools.getDownList();
			for (BibleV2ItemDto downloadVersion : downloadList) {
				downloadedList.add(downloadVersion.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Binds each LabelDto to the item_label layout, using the activity's lists and DAO for titles
	 * and verse text.
	 */
	private class DetailAdapter extends BGARecyclerViewAdapter<LabelDto>{


		public DetailAdapter(RecyclerView recyclerView) {
			super(recyclerView, R.layout.item_label);
		}

		@Override
		protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int i, LabelDto labelDto) {
			CardView labelCard = bgaViewHolderHelper.getView(R.id.label_card);
			TextView labelTitle = bgaViewHolderHelper.getTextView(R.id.label_title);
			TextView labelTime = bgaViewHolderHelper.getTextView(R.id.label_time);
			View centerLine = bgaViewHolderHelper.getView(R.id.center_line);
			TextView labelContent = bgaViewHolderHelper.getTextView(R.id.label_content);
			labelCard.setCardBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.dark_default_color:R.color.white));
			// A single verse shows as "Book 2:3"; a merged entry shows its range, such as "Book
			// 2:3-5".
			if(labelDto.getVerses() == null || labelDto.getVerses().isEmpty()){
				labelTitle.setText(String.format("%s %s:%s", labelDto.getBookName(),changeChapter(labelDto.getChapterId()), String.valueOf(labelDto.getVerseId())));
			}else{
				labelTitle.setText(String.format("%s %s:%s", labelDto.getBookName(),changeChapter(labelDto.getChapterId()),getVerseListText(labelDto.getVerses())));
			}


			labelTime.setText(String.format("《%s》 %s",labelDto.getBibleName(), DateStampUtils.formatUnixTime1(labelDto.getCreateTime())));
			// The verse key takes the form verse_<book>_<chapter>_<verse>, for example
			// verse_1_2_3.
			if(downloadedList.contains(labelDto.getBibleId())){
				labelContent.setVisibility(View.VISIBLE);
				if(labelDto.getVerses() == null || labelDto.getVerses().isEmpty()){
					labelContent.setText(getAESText(bibleReadDao.getVerseContent(labelDto.getBibleId(),"verse_"+labelDto.getBookId()+"_"+labelDto.getChapterId()+"_"+labelDto.getVerseId()),labelDto.getBibleId()));
				}else{
					labelContent.setText(getListContent(labelDto.getBibleId(),labelDto.getBookId(),labelDto.getChapterId(),labelDto.getVerses()));
				}
				centerLine.setVisibility(View.VISIBLE);
			}else{
				labelContent.setVisibility(View.GONE);
				centerLine.setVisibility(View.GONE);
			}
			// Theme colors are applied on every bind so recycled rows follow the current dark
			// setting.
			centerLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
			labelTitle.setTextColor(getResources().getColor(PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
			labelTime.setTextColor(getResources().getColor(PersonPre.getDark()?R.color.text_gray_dark:R.color.text_gray_light));
			labelContent.setTextColor(getResources().getColor(PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
		}

		@Override
		protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
			super.setItemChildListener(helper, viewType);
			// Registering the card for both click types is what lets the listeners set in
			// initWidget fire.
			helper.setItemChildClickListener(R.id.label_card);
			helper.setItemChildLongClickListener(R.id.label_card);
		}
	}

	/**
	 * Sorts the list in place and joins the first and last values, so [5,3,4] gives "3-5".
	 */
	private String getVerseListText(List<Integer> integerList){
//		将整数排序
		Collections.sort(integerList);
		if(integerList.size() == 1){
			return String.valueOf(integerList.get(0));
		}else{
			return String.valueOf(integerList.get(0)) + "-" + String.valueOf(integerList.get(integerList.size() - 1));
		}

	}
	private String getListContent(String bibleId,int bookId,int chapterId,List<Integer> integerList){
		List<String> stringList = bibleReadDao.getBookChapterContents(bibleId,bookId,chapterId);
		String text = "";
		for(int i = 0;i < integerList.size();i++){
			if(i > 0){
				text += "\n";
			}
			try {
				text += stringList.get(integerList.get(i) - 1);
			}catch (Exception e){

			}

		}
		return text;

	}

}
