/*
 * Sets up the main Bible reading list: a RecyclerView driven by MainReadAdapter, with callbacks
 * for link taps, verse selection and long press, and for video players embedded in list items.
 * Playback moves between the item's player (adpterSuperPlayerView, handed over by the adapter) and
 * the activity's own mSuperPlayerView, copying progress and speed each time so playback resumes
 * where it stopped. Scroll events drive most of the screen: the chapter under the first visible
 * row is looked up, the bars hide or return after 100 px of one-way scrolling, and the card-draw
 * and note-count views refresh. initList needs ori, startPosition, startVerse or startVerses and
 * both DAOs set before it runs, and layoutParams set before the first scroll.
 */
package com.calmenia.biblevip.home.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.inter.HomeChooseListener;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.ArrayList;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(R.id.read_main_list)
    RecyclerView readMainList;
    private MainReadAdapter mainReadAdapter;
    private LinearLayoutManager linearLayoutManager;
    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;

    /**
     * Player inside the list item, received only through the adapter's initData callback;
     * onScrolled checks it for null before use.
     */
    SuperPlayerView adpterSuperPlayerView;
    /**
     * Activity-level player that takes over playback for full screen and for the floating window
     * shown once the playing item leaves the top of the list.
     */
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    /**
     * True from onStartFullScreenPlay until onStopFullScreenPlay.
     */
    boolean islistFull;
    private FrameLayout.LayoutParams layoutParams;

    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;
    @ViewInject(R.id.bottom_container)
    LinearLayout bottomContainer;
    @ViewInject(R.id.translate_bar)
    LinearLayout translateBar;
    @ViewInject(R.id.translate_change)
    TextView translateChange;
    @ViewInject(R.id.translate_change_cha)
    TextView translate_change_cha;
    @ViewInject(R.id.hide_book_name)
    TextView hideBookName;
    @ViewInject(R.id.hide_chapter_name)
    TextView hideChapterName;
    @ViewInject(R.id.draw_card)
    TextView drawCard;
    @ViewInject(R.id.card_draw)
    LinearLayout cardDraw;
    @ViewInject(R.id.card_tick)
    ImageView cardTick;
    @ViewInject(R.id.hide_container)
    LinearLayout hideContainer;
    @ViewInject(R.id.search_text)
    TextView searchText;
    @ViewInject(R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(R.id.note_num)
    TextView noteNum;
    @ViewInject(R.id.top_show_bar)
    LinearLayout topShowBar;
    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;

    /**
     * Scroll distance summed in one direction only; it resets to 0 when the direction flips. For
     * example, dy values of 40, 40 and 40 give 120, which is over 100 and hides the bars; a
     * following dy of -10 resets it to 0 and then makes it -10.
     */
    private int cacheY;

    /**
     * List position the reader opens at; it is also saved as the read record.
     */
    private int startPosition=0;
    private boolean isSave = false;
    /**
     * When true, scrolling loads only idea counts, even if idea scrolling is switched on.
     */
    private boolean isNeedInvisible = false;
    /**
     * Key "bible-book-chapter-user" of the last chapter whose note count was queried, so the count
     * is not queried again while the reader stays in the same chapter.
     */
    private String cacheNoteId = "";
    /**
     * Single verse to jump to after opening; -1 means none, and startVerses is checked instead.
     */
    private int startVerse = -1;
    private ArrayList<Integer> startVerses = new ArrayList<>();
    /**
     * Model last reported by onPlaying; an empty url means nothing has played, so the player
     * handoff at the top of onScrolled is skipped.
     */
    SuperPlayerModel topModel = new SuperPlayerModel();
    /**
     * Adapter position of the item that started playing; -1 until onPlaying runs.
     */
    private int playPostion = -1;
    /**
     * Chapter data for the first visible row, refreshed on every scroll.
     */
    private VersesDto positionData=new VersesDto();
    private int ori;
    private void initList() {
        linearLayoutManager =new LinearLayoutManager(this);
        readMainList.setLayoutManager(linearLayoutManager);
        // Item animations are turned off, so item changes are redrawn without animating.
        readMainList.setItemAnimator(null);
        mainReadAdapter = new MainReadAdapter(this);
        mainReadAdapter.setOri(ori);
        // Link and word taps open drag layouts; plain body taps and long presses are left empty
        // here.
        mainReadAdapter.settBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showDragLayoutBible(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity,String verseTxt) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity bibleReadEntity,String verseTxt) {

            }
        });
        mainReadAdapter.setVideoDataListener(new MainReadAdapter.VideoDataListener() {

            @Override
            public void initData(SuperPlayerView mPlayerView) {
                adpterSuperPlayerView = mPlayerView;
            }

            @Override
            public void onStartFullScreenPlay() {
                islistFull = true;
                mSuperPlayerView.setVisibility(View.VISIBLE);
                drawerContainer.setVisibility(View.GONE);
                adpterSuperPlayerView.onPause();
                double progress =  adpterSuperPlayerView.getProgress();
                mSuperPlayerView.setStartTime(progress );
                mSuperPlayerView.play();
                mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());
                mSuperPlayerView.startFull();
                initVideoF();
            }

            @Override
            public void onStopFullScreenPlay() {
                islistFull = false;
                mSuperPlayerView.setVisibility(View.GONE);
                drawerContainer.setVisibility(View.VISIBLE);
                initVideoLayout();
            }

            @Override
            public void onPlaying(int position, SuperPlayerModel superPlayerModel) {
                playPostion = position;
                topModel = superPlayerModel;
                mSuperPlayerView.setVisibility(View.GONE);
                mSuperPlayerView.playWithModel(topModel);
                mSuperPlayerView.showOrHideBackBtn(true);
            }

            @Override
            public void doShareToTv(String name) {
                doShareToTvA(name);
            }

            @Override
            public void resetPlayer() {

            }
        });
        readMainList.setAdapter(mainReadAdapter);
        hideContainer.setVisibility(View.GONE);
        mainReadAdapter.setHomeChooseListener(new HomeChooseListener() {
            // "show_photo" only opens the photo. Any other type closes the drag layout, clears
            // jump marks and updates the selection. The boolean from setSelectData decides whether
            // the action bar shows, and its button reads "clear" when any chosen verse already has
            // a highlight.
            @Override
            public void onChoose(String type,int book, int chapter, int verse, int position) {
                if (type.equals("show_photo")) {
                    showPhoto(book,chapter);
                }else {
                    onDragClose();
                    mainReadAdapter.clearJumps();
                    if (mainReadAdapter.setSelectData(position, book, chapter, verse)) {
                        if (highLightDao.hasData(mainReadAdapter.getVerseChoose())) {
                            bibleDraw.setText(getString(R.string.clear));
                        } else {
                            bibleDraw.setText(getString(R.string.book_draw));
                        }
                        readDo.setVisibility(View.VISIBLE);
                    } else {
                        readDo.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPress(String type, int book, int chapter, int verse, int position) {
                clearChoose();
                mainReadAdapter.clearJumps();
                mainReadAdapter.setSelectData(position, book, chapter, verse);

                // The press selected nothing, so there is nothing to show.
                if (mainReadAdapter.getVerseChoose().isEmpty()){
                    return;
                }
                String versesTitle = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getChooseBook()))+" "+(mainReadAdapter.getChooseChapter() ==0? getString(R.string.introduce) : String.valueOf(mainReadAdapter.getChooseChapter()))+":";
                String versesalls = "";
                for (int j = 0; j < mainReadAdapter.getChooseVerse().size(); j++) {
                    if (j > 0) {
                        versesTitle+=",";
                        versesalls+="\n";
                    }
                    versesTitle+=mainReadAdapter.getChooseVerse().get(j);
                    // Verse text is looked up by the key "verse_book_chapter_verse" in the current
                    // reading Bible.
                    versesalls += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_"+mainReadAdapter.getChooseBook()+"_"+mainReadAdapter.getChooseChapter()+"_"+mainReadAdapter.getChooseVerse().get(j));
                }
                searchText.setText(String.format("%s\n%s",versesTitle,versesalls));
                searchViewShow.setVisibility(View.VISIBLE);
                clearChoose();
            }

        });
        readMainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reading records and ideas are updated only when scrolling stops, not on every
                // scrolled pixel.
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    getRecordData();
                    if (PersonPre.isIdeaShow()){
                        if (PersonPre.isIdeaScroll()&&!isNeedInvisible){
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition());
                        }else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition());
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int positon=linearLayoutManager.findFirstVisibleItemPosition();
                positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),positon);
                if (positionData.getCid()==0&&!PersonPre.getIntroVisible()){
                    positon=linearLayoutManager.findFirstVisibleItemPosition();
                    positionData=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),positon);
                }
                //判断播放器是否应该显示隐藏
                if (positionData.getCid()==0 && !TextUtils.isEmpty(topModel.url)){
                    // The playing item is back at the top of the list, so the floating player is
                    // hidden, and if it is playing, its progress and speed move back to the list
                    // player.
                    if (positon == playPostion){
                        mSuperPlayerView.setVisibility(View.GONE);
                        if (mSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                            //暂停并继续列表播放
                            mSuperPlayerView.onPause();
                            double progress = mSuperPlayerView.getProgress();
                            adpterSuperPlayerView.setStartTime(progress );
                            adpterSuperPlayerView.play();
                            adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
                        }
                    }
                }else if (adpterSuperPlayerView!=null&&adpterSuperPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                    // When the list player is playing and the first visible row is not the one
                    // just above playPostion, playback moves into the floating player with the
                    // same progress and speed.
                    if (positon != playPostion - 1) {
                        //继续小窗播放并隐藏列表播放
                        mSuperPlayerView.setVisibility(View.VISIBLE);
                        initVideoLayout();
                        adpterSuperPlayerView.onPause();
                        double progress = adpterSuperPlayerView.getProgress();
                        mSuperPlayerView.setStartTime(progress);
                        mSuperPlayerView.play();
                        mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());
                    }
                }
                // With this setting on, 100 px of downward scrolling hides the bars and shows the
                // compact header, and 100 px upward brings them back. readDo's bottom margin
                // switches between 60 dp and 90 dp to match.
                if (PersonPre.getScrollMax()){
                    if (dy>0&&cacheY<0){
                        cacheY=0;
                    }
                    if (dy<0&&cacheY>0){
                        cacheY=0;
                    }
                    cacheY=cacheY+dy;
                    if (cacheY>100){
                        translateBar.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        hideContainer.setVisibility(View.VISIBLE);
                        topShowBar.setVisibility(View.GONE);
                        layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),DensityUtil.dip2px(60));
                        readDo.setLayoutParams(layoutParams);
                    }else if (cacheY<-100){
                        bottomContainer.setVisibility(View.VISIBLE);
                        topShowBar.setVisibility(View.VISIBLE);
                        hideContainer.setVisibility(View.GONE);
                        // The translate bar comes back only if the user has it enabled.
                        if (PersonPre.getShowTranslate()){
                            translateBar.setVisibility(View.VISIBLE);
                        }else {
                            translateBar.setVisibility(View.GONE);
                        }
                        layoutParams.setMargins(DensityUtil.dip2px(10),0,DensityUtil.dip2px(10),DensityUtil.dip2px(90));
                        readDo.setLayoutParams(layoutParams);
                    }
                }
                initPositionData();
                // The card-draw button needs a logged-in user and card mode; otherwise it stays
                // hidden whatever the position.
                if (TextUtils.isEmpty(PersonPre.getUserID())||!PersonPre.getCardMode()){
                    cardDraw.setVisibility(View.GONE);
                }else if (linearLayoutManager.findFirstVisibleItemPosition()<linearLayoutManager.findLastVisibleItemPosition()&&positionData.getCid()!=0){//列表中间
                    // For chapter 1 with the introduction visible, the button is hidden when
                    // hasSum is true and the row before the last visible one is also chapter 1.
                    if (positionData.getCid()==1&&PersonPre.getIntroVisible()){
                        VersesDto positionData2=bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),linearLayoutManager.findLastVisibleItemPosition()-1);
                        int upcid = positionData2.getCid();
                        boolean isHasone =bibleReadDao.hasSum(PersonPre.getReadingBibleId());
                        if (isHasone&&upcid==1){
                            cardDraw.setVisibility(View.GONE);
                        }else {
                            cardDraw.setVisibility(View.VISIBLE);
                        }
                    }else {
                        cardDraw.setVisibility(View.VISIBLE);
                    }
                    // "%%" prints a literal "%", so book 1 chapter 3 gives "1%3%" followed by
                    // dayTime(). The tick shows when that key is already in the stored card list.
                    String shareLastPre = String.format("%s%%%s%%%s",positionData.getBid(),positionData.getCid(), DateStampUtils.dayTime());
                    if (PersonalPre.getBibleCardList().contains(shareLastPre)){
                        cardTick.setVisibility(View.VISIBLE);
                    }else {
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                    //列表结尾
                }else if (linearLayoutManager.findFirstVisibleItemPosition()==mainReadAdapter.getDataList().size()-1){
                    cardDraw.setVisibility(View.VISIBLE);
                    String shareLastPre = String.format("%s%%%s%%%s",positionData.getBid(),positionData.getCid(), DateStampUtils.dayTime());
                    if (PersonalPre.getBibleCardList().contains(shareLastPre)){
                        cardTick.setVisibility(View.VISIBLE);
                    }else {
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(cardNum(positionData.getCid(),positionData.getBid()));
                } else {
                    cardDraw.setVisibility(View.GONE);
                }

                // The note count is queried again only when the Bible, book, chapter or user
                // changes.
                if (!cacheNoteId.equals(PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID())) {
                    cacheNoteId =PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID();
                    int count =  highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
                    if (count > 0&&PersonPre.getHomeNoteShow()) {
                        // The count appears only if it is above 0 and home note display is on.
                        noteNum.setText(getString(R.string.num_of_notes,count));
                        noteNum.setVisibility(View.VISIBLE);
                    } else {
                        noteNum.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Listeners are attached first, then the data is reset and the list is scrolled to the
        // start chapter.
        mainReadAdapter.resetData();
        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), startPosition);
        linearLayoutManager.scrollToPosition(startPosition);
        if (PersonPre.isIdeaShow()){
            if (PersonPre.isIdeaScroll()&&!isNeedInvisible){
                getUserIdea(startPosition);
            }else {
                getIdeaNum(startPosition);
            }
        }
        PersonPre.saveReadRecord(startPosition);
        // Jump marks use the key "book%chapter%verse". getGoalXY runs 100 ms later, after the
        // scrollToPosition request, to locate the verse.
        if (startVerse >= 1) {
            mainReadAdapter.setJumps( positionData.getBid()+"%"+  positionData.getCid()+"%"+startVerse);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(startPosition, startVerse, getHighId(startVerse,positionData.getCid(),positionData.getBid(),PersonPre.getReadingBibleId()));
                }
            }, 100);
        }else if (!startVerses.isEmpty()){
            // Several verses are marked at once, and the view then goes to the first one.
            mainReadAdapter.setAllJumps( positionData.getBid(),positionData.getCid(),startVerses);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(startPosition, startVerses.get(0), getHighId(startVerse,positionData.getCid(),positionData.getBid(),PersonPre.getReadingBibleId()));
                }
            }, 100);
        }
        // Both the full header and the compact header show the start chapter.
        translateChange.setText(positionData.getBn());
        translate_change_cha.setText(changeChapterName(positionData.getCid()));
        hideBookName.setText(positionData.getBn());
        hideChapterName.setText(changeChapterName(positionData.getCid()));
        // From here on, reading progress is allowed to be saved.
        isSave = true;          //记录是否要保存
        //刷新笔记
        if (!cacheNoteId.equals(PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID())) {
            cacheNoteId =PersonPre.getReadingBibleId() + "-" + positionData.getBid() + "-" + positionData.getCid() + "-" + PersonPre.getUserID();
            int count =  highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), PersonPre.getUserID());
            if (count > 0&&PersonPre.getHomeNoteShow()) {
                noteNum.setText(getString(R.string.num_of_notes,count));
                noteNum.setVisibility(View.VISIBLE);
            } else {
                noteNum.setVisibility(View.GONE);
            }
        }
    }

}
