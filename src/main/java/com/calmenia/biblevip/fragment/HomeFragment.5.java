/*
 * Shows a Bible text as one vertically scrolling list and keeps the on-screen labels, the check-in
 * card, the note count, the video player and the saved reading history in step with the row at the
 * top. One raw scroll listener adds up scroll distance in a single direction to toggle the page
 * state and the share panel. A second listener looks up the verse data for the first visible row
 * on every scroll and drives the rest of the screen from it. Reading history lives in
 * recordSaveMap, keyed by day stamp. Every change rewrites the whole map to preferences as JSON,
 * so the map must be loaded before any record method runs.
 */
package com.calmenia.biblevip.fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment  implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(R.id.ver_show_list)
    LRecyclerView verShow;   //竖版页数
    private LRecyclerViewAdapter verRecyclerAdapter;  //上下翻页布局
    private boolean isSave = false;  //是否要进行数据更新
    private VerticalPageAdapter verticalPageAdapter; //竖版内容

    private LinearLayoutManager linearLayoutManager; //竖版layout manager;

    private HighLightDao highLightDao=null; //重点标记

    /**
     * Running scroll distance in the current direction; it is reset to zero whenever the direction
     * flips, and ±300 is the threshold checked in onScrolled.
     */
    private int cacheY;  //记录初始Y

    private BibleReadDao bibleReadDao=null;  //圣经记录

    /**
     * Starts as an empty dto so the label code has an object to read. It is replaced on every
     * scroll by the dao lookup for the first visible row.
     */
    private VersesDto positionData=new VersesDto();  //竖版滚动记录位置
    @ViewInject(R.id.book_name)
    TextView bookName;  //中间显示书名/介绍
    @ViewInject(R.id.bible_name)
    TextView bibleName; // 顶部圣经名字

    @ViewInject(R.id.note_num)
    TextView noteNum;


    private Gson gson;
    /************************分享**********************/
    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;  //分享页

    @ViewInject(R.id.card_tick)
    ImageView cardTick;  //打卡显示

    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;

    @ViewInject(R.id.draw_card)
    TextView drawCard;

    @ViewInject(R.id.chapter_num)
    TextView chapterNum; //封面章节

    @ViewInject(R.id.chapter_name)
    TextView chapterName;  //分享上显示章节

    @ViewInject(R.id.add_new_book)
    ImageView addNewBook;



    private boolean isNeedInvisible=false; //是否可以取消显示
    private boolean isScrollHide=false;   //是否滑动隐藏了
    /**
     * Reset to 5 together with canAltoClose when the first scroll of the list starts; hasScrolled
     * keeps that from happening again.
     */
    private int time=5;     //隐藏
    private boolean canAltoClose=false; //滑动计时

    private boolean hasScrolled=false;   //下翻取消显示
    /**
     * Key of the last chapter whose note count was queried, built as
     * bibleId-bookId-chapterId-userId; the count is only requested again when this key changes.
     */
    private String cacheNoteId="";   //防止重复查询
    /**
     * Compared with the current row position to decide which of the two players should carry
     * playback; starts at -1.
     */
    private int playPostion=-1;
    /**
     * An empty url in this model means no video, so the player handoff in onScrolled is skipped.
     */
    SuperPlayerModel topModel=new SuperPlayerModel();

    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;

    /**
     * Player held by a list row. It can be null, and the second handoff branch checks for that
     * before reading its state.
     */
    SuperPlayerView adpterSuperPlayerView;

    /**
     * Maps a day stamp from DateStampUtils.dayTime() to that day's records, newest first. It is
     * never created here, so it must be set before saveRecord, saveRecords or removeRecord run.
     */
    private TreeMap<Long,List<String>> recordSaveMap;

    /**
     * Wires the adapter and layout manager to the list, turns off pull refresh and load-more, and
     * installs both scroll listeners. linearLayoutManager must exist before any listener fires
     * because every position lookup goes through it.
     */
    private void initVertical() {
        verticalPageAdapter = new VerticalPageAdapter();
        verRecyclerAdapter = new LRecyclerViewAdapter(verticalPageAdapter);
        linearLayoutManager=new LinearLayoutManager(getContext());

        // With no item animator, row changes appear at once without animating.
        verShow.setItemAnimator(null);
        verShow.setLayoutManager(linearLayoutManager);
        verShow.setAdapter(verRecyclerAdapter);
        verShow.setLoadMoreEnabled(false);
        verShow.setPullRefreshEnabled(false);
        verShow.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A change of direction discards the distance gathered the other way. For example,
                // cacheY -120 followed by dy +40 becomes 0 and then 40, so the ±300 checks measure
                // one continuous swipe.
                if(dy>0&&cacheY<0){
                    cacheY=0;

                }
                if(dy<0&&cacheY>0){
                    cacheY=0;

                }
                cacheY += dy;
                // cacheY is not reset after passing the threshold, so every further scroll event
                // the same way calls onMaxPage(true) again.
                if(cacheY> 300){
                    onMaxPage(true);
                    // The share panel is only hidden when it exists and the scroll-max preference
                    // is on. isScrollHide records that this code hid it, so scrolling back only
                    // restores a panel that scrolling removed.
                    if(shareContainer!=null)
                    if(PersonPre.getScrollMax()){
                        if(shareContainer.getVisibility()== View.VISIBLE) {
                            shareContainer.setVisibility(View.GONE);
                            isScrollHide=true;
                        }
                    }

                }else if(cacheY < -300){
                    onMaxPage(false);
                    if(isScrollHide){
                        shareContainer.setVisibility(View.VISIBLE);
                        isScrollHide=false;
                    }
                }
            }
        });
        verShow.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int i, int i1) {
                // The row position minus one is the index the dao is queried with. The first
                // visible row decides which chapter counts as current.
                int position=linearLayoutManager.findFirstVisibleItemPosition()-1; //获取当前position
                positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),position);

                // If the lookup lands on an introduction (chapter 0) while introductions are
                // hidden, the unshifted position is used instead. This reads the next row so the
                // labels show a real chapter.
                if(positionData.getCid()==0&&!PersonPre.getIntroVisible()){
                    position=linearLayoutManager.findFirstVisibleItemPosition(); //获取当前position
                    positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),position);

                }

                //查看是否需要加载播放器
                if (positionData.getCid() == 0&&!TextUtils.isEmpty(topModel.url)) {
                    if(position==playPostion){
                        mSuperPlayerView.setVisibility(View.GONE);
                        if(mSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                            mSuperPlayerView.onPause();
                            double progress=mSuperPlayerView.getProgress();
                            adpterSuperPlayerView.setStartTime(progress);
                            adpterSuperPlayerView.play();
                            adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
                        }

                    }
                }else{
                    // Anywhere else, a playing row player hands its progress and speed back to the
                    // now visible top player. This does not happen when the position equals
                    // playPostion - 1.
                    if(adpterSuperPlayerView!=null&&adpterSuperPlayerView .getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                        if(position!=playPostion-1) {
                            mSuperPlayerView.setVisibility(View.VISIBLE);
                            initVideoLayout();
                            adpterSuperPlayerView.onPause();
                            double progress=adpterSuperPlayerView.getProgress();
                            mSuperPlayerView.setStartTime(progress);
                            mSuperPlayerView.play();
                            mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());
                        }
                    }
                }

                chapterNum.setText(changeChapterName(positionData.getCid())); //封面章节数
                chapterName.setText(changeChapterName(positionData.getCid()));
                // In easy-read mode the catalog prefix is put in front of the book name, otherwise
                // only the name is shown.
                bookName.setText(String.format("%s%s",PersonPre.isReadEasyMode()?getString(R.string.catalog_is):"",positionData.getBn())); //设置中间
                bibleName.setText(positionData.getBn());

                // Records are only written while isSave is set. The saved index uses the same
                // minus-one offset as the lookup.
                if(isSave){
                    PersonPre.saveReadRecord(linearLayoutManager.findFirstVisibleItemPosition()-1);  //保存到本地
                    // A verseId of -1 makes saveRecord store a chapter-level entry without a verse
                    // part.
                    saveRecord(PersonPre.getReadingBibleId(),positionData.getBid(),positionData.getCid(),-1);

                    // currentTimeMillis / 86400000 counts whole UTC days since the epoch, for
                    // example 172800000 ms gives day 2. The stored entry is
                    // bibleId&bookId&chapterId&day.
                    if(!TextUtils.isEmpty(PersonPre.getUserID()))
                        PersonalPre.addPersonRead(PersonPre.getReadingBibleId()+"&"+positionData.getBid()+"&"+positionData.getCid()+"&"+System.currentTimeMillis()/86400000); //本地阅读统计
                }


                //查看是否需要显示打卡


                if(!TextUtils.isEmpty(PersonPre.getUserID())&&PersonPre.getCardMode()&& !PersonPre.isReadEasyMode()) {
                // The card is only offered when more than one row is visible and the current row
                // is not an introduction.
                if (linearLayoutManager.findFirstVisibleItemPosition() < linearLayoutManager.findLastVisibleItemPosition() && positionData.getCid()!=0) {

                    //查看是否需要显示整本圣经
                    if(positionData.getCid()==1&&!PersonPre.getIntroVisible()){
                        int readPosi=linearLayoutManager.findLastVisibleItemPosition()-1; //最后显示的position获取
                        VersesDto lastDto=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),readPosi);
                        int readChapterId=lastDto.getCid();
                        if(bibleReadDao.hasSum(PersonPre.getReadingBibleId())&&readChapterId==1){
                            cardDraw.setVisibility(View.GONE);
                        }else{
                            cardDraw.setVisibility(View.VISIBLE);
                        }
                    }else{
                        cardDraw.setVisibility(View.VISIBLE);
                    }

                    // %% in the format gives a literal %, so book 40, chapter 5 produces "40%5%"
                    // followed by the day stamp. This must match the entries in the check-in list
                    // for the tick to show.
                    String cacheChapter=String.format("%s%%%s%%%s", String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()), String.valueOf(DateStampUtils.dayTime()));
                    if(PersonalPre.getBibleCardList().contains(cacheChapter)){
                        cardTick.setVisibility(View.VISIBLE);
                    }else{
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                }else if(linearLayoutManager.findFirstVisibleItemPosition()==verticalPageAdapter.getSize()){
                    cardDraw.setVisibility(View.VISIBLE);
                    //判断是否被打卡了
                        String    cacheChapter=String.format("%s%%%s%%%s", String.valueOf(positionData.getBid()), String.valueOf(positionData.getCid()), String.valueOf(DateStampUtils.dayTime()));
                    if(PersonalPre.getBibleCardList().contains(cacheChapter)){
                            cardTick.setVisibility(View.VISIBLE);
                        }else{
                            cardTick.setVisibility(View.GONE);
                        }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                }else{
                    cardDraw.setVisibility(View.GONE);
                }
                }else{
                    // No logged-in user, card mode off, or easy-read mode hides the card entirely.
                    cardDraw.setVisibility(View.GONE);
                }

                //查看是否需要显示笔记数量
                if (!cacheNoteId.equals(PersonPre.getReadingBibleId()+"-"+positionData.getBid()+"-"+positionData.getCid()+"-"+PersonPre.getUserID())) {
                    cacheNoteId=PersonPre.getReadingBibleId()+"-"+positionData.getBid()+"-"+positionData.getCid()+"-"+PersonPre.getUserID();
                    int noteSize = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                    // The count is shown only when it is positive and the home note preference is
                    // on; otherwise the label is hidden.
                    if (noteSize > 0&&PersonPre.getHomeNoteShow()) {
                        noteNum.setText(getString(R.string.num_of_notes,noteSize));
                        noteNum.setVisibility(View.VISIBLE);
                    } else{
                        noteNum.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollStateChanged(int i) {
                // Runs only on the first non-idle state after hasScrolled was false, which starts
                // the close countdown once.
                if(i!=RecyclerView.SCROLL_STATE_IDLE&&!hasScrolled){
                    hasScrolled=true;
                    canAltoClose=true;
                    time=5;
                }
                // Only when scrolling stops are records reloaded and the idea data requested,
                // which keeps this work off every scroll frame.
                if(i==RecyclerView.SCROLL_STATE_IDLE){
                    getRecordData();

                    if(!PersonPre.isReadEasyMode()&&PersonPre.isIdeaShow()) { //判断是否想法滑动
                        // With idea scrolling on and hiding not requested, the user's ideas are
                        // loaded; otherwise only their count is fetched. Both use the same
                        // minus-one row index.
                        if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition()-1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition()-1);
                        }
                    }
                }
            }
        });


    }

    /**
     * Moves an entry to the front of today's list. remove then add(0) means a repeat save reorders
     * instead of duplicating, so [A, B] becomes [B, A] when B is saved again.
     */
    private void saveRecord(String id, int bookId, int chapterId, int verseId){
        // With introductions hidden, chapter 0 is never recorded.
        if(!PersonPre.getIntroVisible()){
            if(chapterId==0) {
                return;
            }
        }
        List<String> recordMap=null;
        if(!recordSaveMap.isEmpty()){
            if(recordSaveMap.containsKey(DateStampUtils.dayTime())){
                recordMap=recordSaveMap.get(DateStampUtils.dayTime());
            }
        }
        // A day with no list yet gets a new one, which put then stores under today's stamp.
        if(recordMap==null){
            recordMap=new ArrayList<>();
        }
        if(verseId==-1) {
            recordMap.remove(id + "#" + bookId + "#" + chapterId);
            recordMap.add(0, id + "#" + bookId + "#" + chapterId);
        }else{
            recordMap.remove(id + "#" + bookId + "#" + chapterId +"#"+verseId);
            recordMap.add(0,id + "#" + bookId + "#" + chapterId+"#"+verseId );
        }
        recordSaveMap.put(DateStampUtils.dayTime(),recordMap);

        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
    }

    //保存一连串的
    private void saveRecords(String id, int bookId, int chapterId, List<Integer> verseList){
        // Collapses a list of verses into runs and saves them as a single entry for the chapter.
        List<String> recordMap=null;
        if(!recordSaveMap.isEmpty()){
            if(recordSaveMap.containsKey(DateStampUtils.dayTime())){
                recordMap=recordSaveMap.get(DateStampUtils.dayTime());
            }
        }
        if(recordMap==null){
            recordMap=new ArrayList<>();
        }
        String records="";
        // Runs of consecutive verses are merged. For example, [3,4,5,8,10,11] gives "3-5", "8" and
        // "10-11", joined as "3-5,8,10-11". The list is expected in ascending order, and
        // startVerse of 0 means "no run open", so verse 0 cannot start a run.
        if(verseList.size()>1){
            List<String> verses=new ArrayList<>();
            int startVerse=0;
            int endVerse=0;
            for(int i=0;i<verseList.size();i++){
                if(startVerse==0){
                    startVerse=verseList.get(i);
                    endVerse=verseList.get(i);
                }else{
                    // A gap larger than one closes the current run. A repeated verse, difference
                    // 0, just extends it.
                    if(verseList.get(i)-endVerse>1){
                        if(endVerse<=startVerse){
                            verses.add(String.valueOf(startVerse));
                        }else{
                            verses.add(startVerse+"-"+endVerse);
                        }
                        startVerse=verseList.get(i);
                        endVerse=verseList.get(i);
                    }else{
                        endVerse=verseList.get(i);
                    }
                }
            }
            // Adds the last open run, which the loop never closes itself.
            if(startVerse>0){
                if(endVerse<=startVerse){
                    verses.add(String.valueOf(startVerse));
                }else{
                    verses.add(startVerse+"-"+endVerse);
                }
            }

            for(int i=0;i<verses.size();i++){
                if(i==0){
                    records+=verses.get(i);
                }else{
                    records+=",";
                    records+=verses.get(i);
                }
            }
        }else{
            // verseList must hold at least one verse, because get(0) on an empty list throws.
            records=String.valueOf(verseList.get(0));
        }
        // Deduplicates only on the exact string, so the same verses in a different grouping count
        // as a new entry.
        recordMap.remove(id + "#" + bookId + "#" + chapterId +"#"+ records );
        recordMap.add(0,id + "#" + bookId + "#" + chapterId+"#"+records );

        recordSaveMap.put(DateStampUtils.dayTime(),recordMap);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
    }

    /**
     * key is "dayStamp%record". For example, "19000%b#1#2" removes "b#1#2" from day 19000's list.
     * Long.parseLong throws if the part before % is not a number. A missing day ends up stored
     * with an empty list. The list view is then reloaded through getRecordData.
     */
    private void removeRecord(String key){

        List<String> recordMap=null;
        if(!recordSaveMap.isEmpty()){
            if(recordSaveMap.containsKey(Long.parseLong(key.split("%")[0]))){
                recordMap=recordSaveMap.get(Long.parseLong(key.split("%")[0]));
            }
        }
        if(recordMap==null){
            recordMap=new ArrayList<>();
        }
        recordMap.remove(key.split("%")[1]);

        recordSaveMap.put(Long.parseLong(key.split("%")[0]),recordMap);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
        getRecordData();
    }

    //章节名，0为介绍
    private String changeChapterName(int chapterId){
        if(chapterId==0){
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapterId);
    }

    /**
     * Home show mode picks the add-to icons, otherwise the extend icons. Each has a dark and a
     * light version chosen by the theme preference.
     */
    private void changeAddIcon(){
        if(PersonPre.getHomeShowMode()){
            addNewBook.setImageResource(PersonPre.getDark()?R.drawable.home_addto_dark:R.drawable.home_addto_light);
        }else{
            addNewBook.setImageResource(PersonPre.getDark()?R.drawable.extend_dark:R.drawable.extend_light);
        }
    }

}
