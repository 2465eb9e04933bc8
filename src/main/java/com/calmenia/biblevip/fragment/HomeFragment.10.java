/*
 * Acts as the reading screen's fragment, routing results from other screens by request code and
 * result code. For a jump, it switches the bible, moves bookId/chapterId/verseId to the target,
 * saves a reading record and scrolls there. A multi-verse target is also expanded into
 * jumpVerseIds entries shaped "book%chapter%verse". It also draws a once-a-day card per chapter
 * over HTTP and records it locally, and opens chapter images. Video playback moves between the
 * list's embedded player and the full-screen mSuperPlayerView, with window system-UI flags set to
 * match.
 */
package com.calmenia.biblevip.fragment;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback{

	/**
	 * Host activity; used to hide or show its layout and drawer, and its isDragLayoutClick flag
	 * suppresses request 1034.
	 */
	private MainActivity activity;
	/**
	 * Embedded list player that resumes, at the full-screen player's progress and speed, when full
	 * screen ends with islistFull set.
	 */
	SuperPlayerView adpterSuperPlayerView;
	private int bookId;
	@ViewInject(R.id.card_tick)
	ImageView cardTick;
	private int chapterId;
	@ViewInject(R.id.draw_card)
	TextView drawCard;
	private Gson gson;
	/**
	 * When true, onStopFullScreenPlay hands playback back to adpterSuperPlayerView; it is always
	 * reset to false there.
	 */
	boolean islistFull;
	@ViewInject(R.id.layout_body)
	LinearLayout layout_body;
	private LinearLayoutManager linearLayoutManager;
	@ViewInject(R.id.superVodPlayerView)
	SuperPlayerView mSuperPlayerView;
	String moreId;
	String moreName;
	@ViewInject(R.id.read_do)
	LinearLayout readDo;
	private TreeMap<Long,List<String>>recordSaveMap;//存放数据列表
	String tvUrl;
	private int verseId;
	private VerticalPageAdapter verticalPageAdapter;
	@ViewInject(R.id.view_top)
	View view_top;
	private BibleReadDao bibleReadDao = null;
	private VersesDto positionData = new VersesDto();
	/**
	 * Gson target type used to parse the saved read-record JSON back into a Map<Long,
	 * List<String>>.
	 */
	private Type sType = new TypeToken<Map<Long,List<String>>>(){}.getType();
	/**
	 * Maps "key_<book>_<chapter>" to the number of extra images for that chapter; read by
	 * showPhoto.
	 */
	private Map<String, Integer> imageInfoMap = new HashMap<>();
	/**
	 * Verse keys "book%chapter%verse" for the current multi-verse jump; cleared before each new
	 * jump is stored.
	 */
	private List<String> jumpVerseIds = new ArrayList<>();
	/**
	 * -1 means no idea position is set; request 1044 resets both of these before recomputing.
	 */
	private int ideaScrollPosition = -1;
	private int ideaNumPosition = -1;
	private boolean isNeedInvisible = false;
	private boolean isOn = false;

	/**
	 * 结果回调
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	public void onCommonResult(int requestCode, int resultCode, Intent data) {
		// Placeholder verse id used when a result carries an empty verse list, so the single-verse
		// path runs with verse -1.
		int missId = -1;
		switch (requestCode) {
			case 2017:
				if(resultCode==Activity.RESULT_OK){
					upNewBible();
				}
				break;
			case 1015:
				if(data==null)return;
				if(resultCode == Activity.RESULT_OK) {
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
					chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
					verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
					saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
					scrollToLocal(bookId, chapterId, verseId);
				}
				else if(resultCode == 2012){
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId=data.getIntExtra("BIBLE_VIPBACK_BOOK_ID",-1);
					chapterId=data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID",-1);
					String versesData=data.getStringExtra("BIBLE_VIPBACK_VERSE_ID");
					// && binds tighter than ||, so this is ("-" present and not "-1") or ","
					// present; "-1" falls to the else branch and parses to verse -1.
					if(versesData.contains("-") && !versesData.equals("-1") || versesData.contains(",")) {//经文包含多节 或者 多段
						List<Integer> verseIdS = new ArrayList<>();
						String[] verseArray = versesData.split(",");
						for (int j = 0; j < verseArray.length; j++) {
							if (verseArray[j].contains("-")) {
								//按区间展开经文
								for (int c = Integer.parseInt(verseArray[j].split("-")[0]); c <= Integer.parseInt(verseArray[j].split("-")[1]); c++) {
									verseIdS.add(c);
								}
							} else {
								verseIdS.add(Integer.parseInt(verseArray[j]));
							}
						}
						if (!jumpVerseIds.isEmpty()) jumpVerseIds.clear();
						for (Integer id : verseIdS) {
							jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
						}
						// The first parsed verse becomes the scroll target; this list is not
						// sorted, so input order decides it.
						verseId = verseIdS.get(0);
						saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIdS);
						scrollToLocal(bookId, chapterId, verseId);
					}else {
						verseId=Integer.parseInt(versesData);
						saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
						scrollToLocal(bookId, chapterId, verseId);
					}
				}
				break;
			// Request 1016 only forwards to a note screen, chosen by result code; it never changes
			// the reading position.
			case 1016:
				if(data==null)return;
				if(resultCode==2017) {
					NotePreviewActivity.start(getActivity(),data.getStringExtra("appNoteId"));
				}
				else if(resultCode==2018) {
					String note_id = data.getStringExtra("appNoteId");
					NotePreviewActivity.start(getActivity(),note_id);
				}
				else if(resultCode==2023){
					MyBibleNoteActivity.start(getActivity(),data.getStringExtra("note_change_id"));
				}
				break;
			case 1020:
				if(resultCode==2007)return;
				if(data==null)return;
				changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
				bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
				chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
				verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
				saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
				scrollToLocal(bookId, chapterId, verseId);
				break;
			case 1030:
				// Scrolls to the stored record position plus one, the same +1 shift drawCard uses
				// for its scroll below.
				linearLayoutManager.scrollToPositionWithOffset(PersonPre.getReadRecord() + 1, 0);
				verticalPageAdapter.notifyDataSetChanged();
				if(!TextUtils.isEmpty(PersonPre.getReadRecordList())){
					// Cleared before putAll so entries removed from the saved JSON do not linger
					// in memory.
					recordSaveMap.clear();
					Map<Long,List<String>>tempMap=  gson.fromJson(PersonPre.getReadRecordList(), sType);
					recordSaveMap.putAll(tempMap);
				}
				// Runs after the map is refreshed, so it sees the reloaded records.
				getRecordData();
				break;
			case 1034:
				// Results are ignored while the host reports a drag-layout click.
				if(activity.isDragLayoutClick)return;
				if(resultCode==Activity.RESULT_OK) {
					if (data==null)return;
					bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
					chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
					ArrayList<Integer>verseIds=data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
					if(verseIds==null)verseIds=new ArrayList<>();
					// An empty list becomes [-1], taking the single-verse branch with verseId -1.
					if(verseIds.isEmpty())verseIds.add(missId);
					if(verseIds.size()==1){//只跳到当前经文
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						verseId=verseIds.get(0);
						saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
						scrollToLocal(bookId, chapterId, verseId);
					}else{
						// Sorting makes the smallest verse the scroll target, e.g. [7, 3, 5]
						// scrolls to 3 and stores keys for 3, 5 and 7.
						Collections.sort(verseIds);
						verseId=verseIds.get(0);
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						for(Integer id:verseIds){
							jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
						}
						saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIds);
						scrollToLocal(bookId, chapterId, verseId);
					}
				}
				//切换页面
				else if(resultCode==2014&&data!=null){
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
					chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
					ArrayList<Integer>verseIds=data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
					if(verseIds==null)verseIds=new ArrayList<>();
					if(verseIds.isEmpty())verseIds.add(missId);
					if(verseIds.size()==1){//只跳到当前经文
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						verseId=verseIds.get(0);
						saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
						scrollToLocal(bookId, chapterId, verseId);
					}else{
						Collections.sort(verseIds);
						verseId=verseIds.get(0);
						if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
						for(Integer id:verseIds){
							jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
						}
						saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIds);
						scrollToLocal(bookId, chapterId, verseId);
					}
				}
				//重置页面
				else if(resultCode==2014){
					resetTop();
				}
				else if(resultCode==2024){
					// Result 2024 reads the BACK-prefixed extras rather than the home_*_result_id
					// ones used by RESULT_OK and 2014.
					changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
					bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
					chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
					verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
					saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
					scrollToLocal(bookId, chapterId, verseId);
				}
				break;
			case 1044:
				//判断idea位置
				ideaNumPosition = -1;
				ideaScrollPosition = -1;
				// Ideas are located only outside easy mode with ideas shown; both calls use the
				// first visible position minus one.
				if(!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
					if (PersonPre.isIdeaScroll() && !isNeedInvisible) {//读经文 滚动
						// Scroll mode calls getUserIdea unless isNeedInvisible is set; otherwise
						// getIdeaNum is used.
						getUserIdea(linearLayoutManager.findFirstVisibleItemPosition()-1);
					} else {//读经文
						getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition()-1);
					}
				}
				break;
			case 1046:
				if(data==null)return;
				// Same jump flow as 1034 RESULT_OK, but with no result-code or drag checks.
				bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
				chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
				ArrayList<Integer>verseIds=data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
				if(verseIds.isEmpty())verseIds.add(missId);
				if(verseIds.size()==1){//只跳到当前经文
					if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
					verseId=verseIds.get(0);
					saveRecord(PersonPre.getReadingBibleId(),bookId,chapterId,verseId);
					scrollToLocal(bookId, chapterId, verseId);
				}else{
					Collections.sort(verseIds);
					verseId=verseIds.get(0);
					if(!jumpVerseIds.isEmpty())jumpVerseIds.clear();
					for(Integer id:verseIds){
						jumpVerseIds.add(bookId + "%" + chapterId + "%" + id);
					}
					saveRecords(PersonPre.getReadingBibleId(),bookId,chapterId,verseIds);
					scrollToLocal(bookId, chapterId, verseId);
				}
				break;
			default: break;
		}
	}

	/**
	 * 获取该章已抽卡数量的文字
	 * @param chapterId chapterId
	 * @param bookId bookId
	 */
	private String cardNum(int chapterId,int bookId){
		// Each drawn card is stored as "book%chapter%date", so the prefix count is the number of
		// days this chapter was drawn; e.g. two matching entries give the draw_card_num text with
		// 2.
		int count = 0;
		for(String card:PersonalPre.getBibleCardList()){
			if(card.startsWith(bookId + "%" + chapterId + "%")){
				count++;
			}
		}
		if(count>0){
			return getString(R.string.draw_card_num, count);
		}
		return getString(R.string.draw_card);
	}

	/**
	 * 抽卡，每章每天一次
	 * @param bookId bookId
	 * @param chapterId chapterId
	 */
	private void drawCard(int bookId,int chapterId){
		// The day stamp forms the key "book%chapter%date", so a chapter already drawn today
		// returns before any request is sent.
		long date = DateStampUtils.dayTime();
		if(PersonalPre.getBibleCardList().contains(bookId + "%" + chapterId + "%" + date)){
			return;
		}
		UserHttpHelper.getInstace(getContext())
				.addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + date, date, bookId,
				chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
			@Override
			public void onResultSuccess(Object o, CommonResponse response) {
				// Only a data value of 1 records the card: last-drawn chapter, card key, visible
				// tick and a refreshed label for positionData's chapter.
				if(response.getData() == 1){
					PersonalPre.saveBibleCardLast(bookId + "%" + chapterId);
					PersonalPre.addBibleCard(bookId + "%" + chapterId + "%" + date);
					cardTick.setVisibility(View.VISIBLE);
					drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
				}
				//抽卡后跳到下一章
				if(PersonPre.getCardToNext()){
					int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
					// Stops if the first visible position is beyond the adapter's size.
					if(firstPosition >= verticalPageAdapter.getSize()){
						return;
					}
					// If the item at the first visible position has chapter id 0, the target is
					// one further. The +1 below matches the offset used for request 1030.
					int position = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
							firstPosition).getCid() == 0 ? firstPosition + 1 : firstPosition;
					linearLayoutManager.scrollToPositionWithOffset(position + 1, 0);
				}
			}

			@Override
			public void onResultFail(Object o, CommonResponse response) {
				super.onResultFail(o, response);
			}

			@Override
			public void onError(Throwable e, boolean z) {
				super.onError(e, z);
			}
		});
	}

	/**
	 * 显示章节图片
	 * @param bookId bookId
	 * @param chapterId chapterId
	 */
	private void showPhoto(int bookId,int chapterId){
		// Same key format that imageInfoMap is filled with.
		String key = "key_" + bookId + "_" + chapterId;
		ArrayList<String> list = new ArrayList<>();
		if(imageInfoMap.containsKey(key)){
			int index = 0;
			// index is incremented before use, so a count of 2 adds extra images 1 and 2; the
			// chapter's main image is always appended last.
			while(index < imageInfoMap.get(key)){
				index++;
				list.add(NumSetUtils.getMoreImgUrl(bookId, chapterId, index));
			}
		}
		list.add(NumSetUtils.getImgUrl(bookId, chapterId));
		PhotoShowActivity.start(getContext(), list);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the fragment as not active.
		isOn = false;
		// A visible readDo panel means a selection is open, so it is cleared when the fragment
		// pauses.
		if(readDo!=null&& readDo.getVisibility()==View.VISIBLE){
			clearChoose();
		}
	}

	/**
	 * 设置全屏
	 */
	public void setFullscreen(boolean fullscreen, boolean hasCutout){
		int uiOption;
		// In dark mode, LIGHT_STATUS_BAR is left out so the status bar icons stay light.
		if (PersonPre.getDark()) {
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		// Passing false adds SYSTEM_UI_FLAG_FULLSCREEN, which hides the status bar.
		if (!fullscreen) {
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// Without a cutout, the navigation bar is hidden as well.
		if (!hasCutout) {
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOption);
		// Bars are made transparent so the layout-behind flags above show content under them.
		setNavigationStatusColor(Color.TRANSPARENT);

	}

	public void setNavigationStatusColor(int color) {
		// Android applies the bar colors set below only while this flag is on.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getActivity().getWindow().setNavigationBarColor(color);
		getActivity().getWindow().setStatusBarColor(color);
	}

	@Override
	public void onStartFullScreenPlay() {
		// Hides the host layout and the drawer, then shows only the full-screen player; initVideoF
		// runs 200 ms later.
		activity.goneLayout(true);
		activity.closeDrawerContainer(false);
		mSuperPlayerView.setVisibility(View.VISIBLE);
		layout_body.setVisibility(View.GONE);
		view_top.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initVideoF();
			}
		},200);
	}

	@Override
	public void onStopFullScreenPlay() {
		activity.goneLayout(false);
		activity.closeDrawerContainer(true);
		view_top.setVisibility(View.VISIBLE);
		layout_body.setVisibility(View.VISIBLE);
		// The handback reads progress and speed from the full-screen player before resetPlayer
		// clears it. The list player is switched to window mode and started 400 ms later.
		if(islistFull) {
			mSuperPlayerView.setVisibility(View.GONE);
			mSuperPlayerView.onPause();
			adpterSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
			adpterSuperPlayerView.setStartTime(mSuperPlayerView.getProgress());
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					adpterSuperPlayerView.play2();
				}
			},400);

			adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
			mSuperPlayerView.resetPlayer();
		}
		islistFull = false;
		// System UI is restored 200 ms after the layouts become visible again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setFullscreen(true,false);
			}
		},200);
		initVideoLayout();
	}

	@Override
	public void onClickSmallReturnBtn() {
		// The small return button hides, pauses and resets the full-screen player without handing
		// playback back.
		mSuperPlayerView.setVisibility(View.GONE);
		mSuperPlayerView.onPause();
		mSuperPlayerView.resetPlayer();
	}

	@Override
	public void onShareToTv() {
		// Sharing happens only when tvUrl is non-empty.
		if(!TextUtils.isEmpty(tvUrl)) {
			doShareToTv(tvUrl);
		}
	}

	@Override
	public void onMoreVideo() {
		// Opens the series detail screen for moreName and moreId, with an empty string and 0 as
		// the last two arguments.
		SeriesDetailActivity.start(getContext(),moreName,moreId, "",0);
	}

}
