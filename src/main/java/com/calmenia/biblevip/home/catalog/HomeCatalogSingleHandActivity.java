/*
 * Shows a Bible catalog as up to three sliding columns of books, chapters and verses, and returns
 * the picked location to the calling screen. initWidget measures the screen, loads the translation
 * through initBible, wires the adapters in initVer and the popups in initPop, and can reopen the
 * last saved pick. Each list imitates an endless loop: its adapter reports 1000 rounds of rows,
 * maps positions back with a modulo, and starts at round 500. Shared selection fields drive both
 * clicks and rendering. isChapterShow and isVerseShow must match which columns are open, because
 * the slide animations check them. Multiple mode collects choices for the confirm button.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.intf.OnNameClick;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_home_catalog_single_hand)
public class HomeCatalogSingleHandActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by the start overloads and initWidget; they only need to match on
     * both sides.
     */
    private static String bibleIdExtra="extraBible";
    /**
     * Key for the int that picks where the book list opens: 0 opens at row index 0, and any other
     * value opens at index 39.
     */
    private static String odlOrNewType="odlOrNewType";
    /**
     * Key for the flag that makes the confirm button return the multi-choice list to the caller
     * instead of opening CatalogCheckActivity.
     */
    private static String confirmBack="confirmBack";

    /**
     * showVerseChoose and hideVerseChoose slide this back arrow right by up to a quarter of the
     * screen width, making room for the confirm button.
     */
    @ViewInject(R.id.activity_back)
    ImageView activityBack;
    @ViewInject(R.id.chapter_list)
    ListView chapterList;
    @ViewInject(R.id.book_list)
    ListView bookList;
    @ViewInject(R.id.choose_book_new_old)
    TextView chooseBookNewOld;
    @ViewInject(R.id.verse_list)
    ListView verseList;
    @ViewInject(R.id.catalog_text)
    TextView catalogText;
    @ViewInject(R.id.verse_text)
    TextView verseText;
    @ViewInject(R.id.chapter_text)
    TextView chapterText;
    /**
     * The three column containers are moved only through setTranslationX; at rest the chapter and
     * verse ones sit at screenWidth, fully past the right edge.
     */
    @ViewInject(R.id.verse_container)
    FrameLayout verseContainer;
    @ViewInject(R.id.chapter_container)
    FrameLayout chapterContainer;
    @ViewInject(R.id.book_container)
    FrameLayout bookContainer;
    @ViewInject(R.id.more_choose_list)
    RecyclerView moreChooseList;
    @ViewInject(R.id.confirm_verse_choose)
    TextView confirmVerseChoose;
    @ViewInject(R.id.more_choose_container)
    FrameLayout moreChooseContainer;
    @ViewInject(R.id.verse_multiple_text)
    TextView verseMultipleText;
    @ViewInject(R.id.verse_multiple)
    LinearLayout verseMultiple;
    @ViewInject(R.id.bible_name)
    TextView bibleName;
    @ViewInject(R.id.bible_choose)
    LinearLayout bibleChoose;
    /**
     * Opens the reading record screen; it is hidden whenever a chapter or verse column opens and
     * shown again when the catalog returns to books only.
     */
    @ViewInject(R.id.catalog_record)
    View catalogRecord;
    /**
     * Visible only while a book is open; tapping it collapses every column back to the book list.
     */
    @ViewInject(R.id.toggle_chapter)
    ImageView toggleChapter;

    //是否展开章节
    private boolean isChapterShow=false;
    //是否展开经文
    private boolean isVerseShow=false;
    //书名
    private List<String> bookNames=new ArrayList<>();
    //每本书的章节
    private List<Integer> chapterIds=new ArrayList<>();
    //每本书的经文
    private List<List<CatalogVerseDto>> verseDataList=new ArrayList<>();
    //选中的 书位置
    private int selectBookPosition=-1;
    //选中的 章位置
    private int selectChapterPosition=-1;
    //选中的 经文位置
    private int selectVersePosition=-1;

    /**
     * Each adapter is created once in initVer and reused; selection state lives in the activity
     * fields, so notifyDataSetChanged is the only way highlights refresh.
     */
    private OneBookAdapter oneBookAdapter;
    private OneChapterAdapter oneChapterAdapter;
    private OneVerseAdapter oneVerseAdapter;

    /**
     * Source of book names, per-book chapter JSON, the bible name, its language and the hasSum
     * flag for the current bibleId.
     */
    private BibleReadDao bibleReadDao;
    /**
     * Screen size in pixels, with width taken as the shorter display side in portrait and the
     * longer in landscape; every slide animation uses screenWidth as its off-screen position.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Number of 50dp rows that fit below a 135dp header. For example, 2000px tall at 3px per dp
     * gives (2000-405)/150 = 10 after integer division; the chapter and verse loops are padded to
     * at least this many rows per round.
     */
    private int maxScreenNum;
    /**
     * When true and the intro setting is on, row 0 of each book is labelled as the introduction
     * and row index equals chapter id; in every other case chapter id is row index plus one.
     */
    private boolean hasSum=false;
    private String bibleId;
    /**
     * Compared against one fixed literal in every animation; for that value the book column is
     * moved along with the others.
     */
    private String bibleLanguage="";
    /**
     * Row counts of the open book and the open chapter. While zero, a loop round consists of
     * maxScreenNum blank rows.
     */
    private int chapterNums;
    private int verseNums;
    /**
     * Parses chapter JSON and writes and reads the remembered pick.
     */
    private Gson gson;
    /**
     * Set when the book list's top visible row is at index 39 or later within its round of 66. It
     * picks the jump target of chooseBookNewOld and is saved in onDestroy for the next opening.
     */
    private boolean isOnNewT=false;
    /**
     * Set once the shown translation differs from the one being read, or after resources change.
     * Single picks, back and the non-1064 relay then report result code 2014 instead of RESULT_OK.
     */
    private boolean hasChangeTrans=false;

    /**
     * In multiple mode, chapter or verse taps add to catalogMultiChooseAdapter instead of
     * finishing the screen.
     */
    private boolean isMultiple=false;
    /**
     * Holds the collected choices. Its emptiness also decides the book row background and whether
     * hideVerseChoose may run.
     */
    private CatalogMultiChooseAdapter catalogMultiChooseAdapter;
    /**
     * Read once from the intent; see setChooseResult().
     */
    boolean confirmBackFlag;
    /**
     * Read once from the intent; decides the book list's final starting position at the end of
     * initWidget.
     */
    int oldNewType=0;
    private String TAG = toString();

    /**
     * Opens the catalog for result with request code 1034. Only the bible id is passed, so the
     * book list opens at index 0 and the confirm button goes to CatalogCheckActivity.
     */
    public static void start(Activity activity,String bibleId){
        Intent intent=new Intent(activity,HomeCatalogSingleHandActivity.class);
        intent.putExtra(bibleIdExtra,bibleId);
        activity.startActivityForResult(intent,1034);
    }

    /**
     * Same as the first overload plus the section extra; a nonzero value opens the book list at
     * index 39.
     */
    public static void start(Activity activity,String bibleId,int odlOrNewType){
        Intent intent=new Intent(activity,HomeCatalogSingleHandActivity.class);
        intent.putExtra(bibleIdExtra,bibleId);
        intent.putExtra(HomeCatalogSingleHandActivity.odlOrNewType,odlOrNewType);
        activity.startActivityForResult(intent,1034);
    }

    /**
     * Same as the first overload plus confirmBack; true makes the multi-choice confirm button
     * return the list directly to the caller.
     */
    public static void start(Activity activity,String bibleId,boolean confirmBack){
        Intent intent=new Intent(activity,HomeCatalogSingleHandActivity.class);
        intent.putExtra(bibleIdExtra,bibleId);
        intent.putExtra(HomeCatalogSingleHandActivity.confirmBack,confirmBack);
        activity.startActivityForResult(intent,1034);
    }

    /**
     * After a rotation, translations computed for the old width no longer fit. The screen is
     * re-measured and the catalog is reset to the books-only state: selections are cleared, open
     * columns slide away, the confirm bar hides, maxScreenNum is recomputed, and the chapter and
     * verse views are parked at the new screenWidth.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            screenWidth =Math.max(dm.heightPixels,dm.widthPixels);
            screenHeight =Math.min(dm.heightPixels,dm.widthPixels);
        }else {
            screenWidth =Math.min(dm.heightPixels,dm.widthPixels);
            screenHeight =Math.max(dm.heightPixels,dm.widthPixels);
        }
        // Selections are cleared before the hide calls so the adapters redraw without highlights.
        selectBookPosition = -1;
        selectChapterPosition = -1;
        oneBookAdapter.notifyDataSetChanged();
        oneChapterAdapter.notifyDataSetChanged();
        oneVerseAdapter.notifyDataSetChanged();
        // isChapterShow is dropped before hideChapterVerse so that call slides the chapter column
        // out together with the verses. isVerseShow is dropped only afterwards, because
        // hideChapterVerse returns early once it is false.
        if (isVerseShow) {
            isChapterShow = false;
            hideChapterVerse();
            isVerseShow = false;
        } else {
            // hideChapter only runs while isChapterShow is still true, so the flag is cleared
            // after the call.
            hideChapter();
            isChapterShow = false;
        }
        // Has no effect while choices remain in the multi-choice list.
        hideVerseChoose();
        chooseBookNewOld.setVisibility(View.VISIBLE);
        toggleChapter.setVisibility(View.GONE);
        maxScreenNum =(screenHeight - DensityUtil.dip2px(135))/DensityUtil.dip2px(50);
        // The parked offset equals screenWidth, so it must be reapplied whenever screenWidth
        // changes.
        chapterContainer.setTranslationX(screenWidth);
        verseContainer.setTranslationX(screenWidth);

        chapterText.setTranslationX(screenWidth);
        verseText.setTranslationX(screenWidth);
    }

    /**
     * The setup order matters. The adapters from initVer must exist before initBible notifies
     * them. initPop must build the popups before onClick can show them. initShowFootData needs the
     * chapter data that initBible loaded.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson=new Gson();
        if(PersonPre.getCatalogFirstIn()){
            PersonPre.saveCatalogFirstIn(true);
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Orientation decides which display side counts as width, so screenWidth is always the
        // horizontal extent.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            screenWidth =Math.max(dm.heightPixels,dm.widthPixels);
            screenHeight =Math.min(dm.heightPixels,dm.widthPixels);
        }else {
            screenWidth =Math.min(dm.heightPixels,dm.widthPixels);
            screenHeight =Math.max(dm.heightPixels,dm.widthPixels);
        }
        bibleReadDao=new BibleReadDao();
        bibleId=getIntent().getStringExtra(bibleIdExtra);
        confirmBackFlag=getIntent().getBooleanExtra(confirmBack,false);
        oldNewType = getIntent().getIntExtra(odlOrNewType,0);
        // A bible id different from the one being read means the caller must be told through
        // result 2014.
        hasChangeTrans=!bibleId.equals(PersonPre.getReadingBibleId());

        maxScreenNum =(screenHeight - DensityUtil.dip2px(135))/DensityUtil.dip2px(50);
        // Chapter and verse columns and their headers start one full width to the right, out of
        // view.
        chapterContainer.setTranslationX(screenWidth);
        verseContainer.setTranslationX(screenWidth);

        chapterText.setTranslationX(screenWidth);
        verseText.setTranslationX(screenWidth);
        moreChooseList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        catalogMultiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        catalogMultiChooseAdapter.changeBible(bibleId);
        moreChooseList.setAdapter(catalogMultiChooseAdapter);
        // Tapping a child in the horizontal choice strip removes that choice. The bar hides once
        // the strip is empty, and all three lists redraw so their highlights drop the removed
        // entry.
        catalogMultiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                catalogMultiChooseAdapter.removeItem(position);
                if(catalogMultiChooseAdapter.isEmpty()){
                    hideVerseChoose();
                }
                oneVerseAdapter.notifyDataSetChanged();
                oneChapterAdapter.notifyDataSetChanged();
                oneBookAdapter.notifyDataSetChanged();
            }
        });
        // initVer must run before initBible, which calls notifyDataSetChanged on the book adapter.
        initVer();
        initBible();
        //书卷列表循环显示,定位到中间一轮
        if(PersonPre.getLastReadTestament()){
            // 500*66 is the first row of round 500 of the 1000 rounds; adding 39 lands on the row
            // that carries the new_t header.
            bookList.setSelection(500*66 + 39 );
            chooseBookNewOld.setText(getString(R.string.choose_old_t));
        }else {
            bookList.setSelection(500*66 + 0 );
            chooseBookNewOld.setText(getString(R.string.choose_new_t));
        }
        chooseBookNewOld.setVisibility(View.VISIBLE);
        verseMultiple.setSelected(isMultiple);
        setMultiText();
        // The multiple toggle depends on chapters being openable, so its visibility follows the
        // chapter-visibility preference.
        if(!PersonPre.getChapterVisible()){
            verseMultiple.setVisibility(View.GONE);
        }else {
            verseMultiple.setVisibility(View.VISIBLE);
        }
        initPop();
        // Restores the previous pick only when remembering is enabled and setChooseResult has
        // saved something.
        if(PersonPre.getMemoryFoot() && !TextUtils.isEmpty(PersonPre.getMemoryFootData())){
            initShowFootData();
        }
        // Runs after the restore and the saved section, so it sets the final book-list position,
        // label and isOnNewT: 0 goes to index 0, anything else to index 39.
        if(oldNewType==0){
            bookList.setSelection(500*66 +  0 );
            isOnNewT=false;
            chooseBookNewOld.setText(getString(R.string.choose_new_t));
        }else {
            bookList.setSelection(500*66 +  39 );
            isOnNewT=true;
            chooseBookNewOld.setText(getString(R.string.choose_old_t));
        }
    }

    /**
     * When multiple mode is off the label is plain. When it is on, the label names verse or
     * chapter multi-choice, depending on whether the verse column is enabled, because with verses
     * off a chapter tap adds the whole chapter.
     */
    private void setMultiText(){
        if(isMultiple){
            if(PersonPre.getVersesVisible()){
                verseMultipleText.setText(getString(R.string.verse_more_choose));
            }else {
                verseMultipleText.setText(getString(R.string.chapter_more_choose));
            }
        }else {
            verseMultipleText.setText(getString(R.string.multiple));
        }
    }

    /**
     * Rebuilds bookNames, chapterIds and verseDataList for bibleId from bibleReadDao. The three
     * lists stay aligned by book index: chapterIds holds each book's row count and verseDataList
     * each book's chapter entries in row order. It runs at start, after a translation pick and
     * after resources change.
     */
    private void initBible() {
        if(!bookNames.isEmpty()){
            bookNames.clear();
        }
        chapterIds.clear();
        verseDataList.clear();
        List<CatalogBookDto> tempList = new ArrayList<>(bibleReadDao.getHomeCatalogDataList(bibleId));
        bibleName.setText(bibleReadDao.getBibleName(bibleId));
        hasSum=bibleReadDao.hasSum(bibleId);
        bibleLanguage=bibleReadDao.bibleLanguage(bibleId);
        for (CatalogBookDto item:tempList) {
            // When a summary exists but the intro setting is off, the summary entry is dropped.
            // The count loses one, and the entries are sorted by CatalogVerseDto's own ordering;
            // if the first one then has id 0, it is removed. For example, 51 entries with ids
            // 0..50 leave 50 rows, and row i is chapter i+1.
            if((!PersonPre.getIntroVisible())&& hasSum){
                chapterIds.add(item.getChapterCount()-1);
                List<CatalogVerseDto> verseTmp = new ArrayList<>(Arrays.asList(gson.fromJson(item.getChapters(),CatalogVerseDto[].class)));
                Collections.sort(verseTmp);
                if(!verseTmp.isEmpty() && verseTmp.get(0).getId()==0){
                    verseTmp.remove(0);
                }
                verseDataList.add(verseTmp);
            }else {
                chapterIds.add(item.getChapterCount());
                verseDataList.add(Arrays.asList(gson.fromJson(item.getChapters(),CatalogVerseDto[].class)));
            }
        }
        // The book adapter maps row index i to bookNames.get(i).
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        oneBookAdapter.notifyDataSetChanged();

    }

    /**
     * Creates the three adapters and installs the click logic that moves selection between
     * columns. Each listener receives the raw looped position and reduces it with the same modulo
     * its adapter used.
     */
    private void initVer() {
        oneBookAdapter=new OneBookAdapter();
        bookList.setAdapter(oneBookAdapter);
        oneChapterAdapter=new OneChapterAdapter();
        oneVerseAdapter=new OneVerseAdapter();
        chapterList.setAdapter(oneChapterAdapter);

        bookList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));

        verseList.setAdapter(oneVerseAdapter);
        oneBookAdapter.setOnNameClick(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // With chapters disabled, a book tap finishes at once with chapter 1 and verse -1,
                // the value used for a pick with no particular verse.
                if(!PersonPre.getChapterVisible()){
                    setChooseResult(position%66 + 1,1,-1);
                    return;
                }
                // Tapping the open book again closes everything back to the books-only view.
                if(selectBookPosition==position%66){
                    selectBookPosition =-1;
                    selectChapterPosition =-1;
                    if(isVerseShow){
                        isChapterShow=false;
                        hideChapterVerse();
                        isVerseShow=false;
                    }else {
                        hideChapter();
                        isChapterShow=false;
                    }
                    chooseBookNewOld.setVisibility(View.VISIBLE);
                    toggleChapter.setVisibility(View.GONE);
                    oneChapterAdapter.notifyDataSetChanged();
                }else {
                    // For a new book, its row count from chapterIds sets the chapter loop size,
                    // the chapter column slides in, and any open verse column closes.
                    selectBookPosition =position%66;
                    chapterNums=chapterIds.get(selectBookPosition);
                    oneChapterAdapter.notifyDataSetChanged();
                    selectChapterPosition =-1;

                    showChapter();
                    isChapterShow=true;
                    // When switching books with verses open, showChapter has already returned
                    // early, and hideChapterVerse (with isChapterShow true) brings the chapter
                    // column back from a third to half the width.
                    if(isVerseShow){
                        hideChapterVerse();
                        isVerseShow=false;
                    }
                    // Re-setting the adapter and jumping to round 500 starts the new book's
                    // chapters at row 0. For example, 50 chapters with maxScreenNum 10 gives
                    // position 25000, and 25000 % 50 = 0.
                    chapterList.setAdapter(oneChapterAdapter);
                    chapterList.setSelection(500*(chapterNums >= maxScreenNum ? chapterNums :maxScreenNum));
                    toggleChapter.setVisibility(View.VISIBLE);
                    chooseBookNewOld.setVisibility(View.GONE);
                }
                oneBookAdapter.notifyDataSetChanged();
                oneVerseAdapter.notifyDataSetChanged();
            }
        });

        oneChapterAdapter.setOnNameClick(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // Rows beyond the book's real count are blank padding and ignore taps. For
                // example, 3 chapters with maxScreenNum 10 at position 5013 give index 3, which is
                // dropped.
                int index = position % (chapterNums>=maxScreenNum ? chapterNums : maxScreenNum);
                if(index>=chapterNums){
                    return;
                }
                if(selectBookPosition ==-1 || index==-1)return;
                if(isMultiple){
                    // With verses hidden, the whole chapter goes into the choice list with its
                    // verse count, and the strip scrolls to its new last item.
                    if(!PersonPre.getVersesVisible()){
                        catalogMultiChooseAdapter.addInDataChapter(selectBookPosition+1,changeToChapterId(index),verseDataList.get(selectBookPosition).get(index).getVerses());
                        moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size()-1);
                        showVerseChoose();
                    }else {
                        // With verses shown, tapping the open chapter closes the verse column, and
                        // tapping another chapter opens it at verse row 0 of round 500.
                        if(selectChapterPosition==index){
                            selectChapterPosition=-1;
                            selectVersePosition=-1;
                            oneVerseAdapter.notifyDataSetChanged();
                            hideChapterVerse();
                            isVerseShow=false;
                        }else {
                            selectChapterPosition =index;
                            selectVersePosition=-1;
                            verseNums=verseDataList.get(selectBookPosition).get(selectChapterPosition).getVerses();
                            oneVerseAdapter.notifyDataSetChanged();
                            showChapterVerse();
                            isVerseShow=true;
                            verseList.setAdapter(oneVerseAdapter);
                            verseList.setSelection(500*(verseNums>=maxScreenNum?verseNums:maxScreenNum));
                        }
                    }
                }else {
                    // In single mode with verses hidden, the tap finishes at once with this row's
                    // chapter id and verse -1.
                    if(!PersonPre.getVersesVisible()){
                        setChooseResult(selectBookPosition +1,index + ((!hasSum || !PersonPre.getIntroVisible()) ? 1 : 0),-1);
                        return;
                    }
                    // Same open-and-close toggle as in multiple mode, plus a call that hides the
                    // confirm bar only if no choices remain.
                    if(selectChapterPosition==index){
                        selectChapterPosition=-1;
                        selectVersePosition=-1;

                        hideVerseChoose();
                        hideChapterVerse();
                        oneVerseAdapter.notifyDataSetChanged();
                        isVerseShow=false;
                    }else {
                        selectChapterPosition =index;
                        selectVersePosition=-1;
                        verseNums=verseDataList.get(selectBookPosition).get(selectChapterPosition).getVerses();
                        oneVerseAdapter.notifyDataSetChanged();
                        showChapterVerse();
                        isVerseShow=true;
                        verseList.setAdapter(oneVerseAdapter);
                        verseList.setSelection(500*(verseNums>=maxScreenNum?verseNums:maxScreenNum));
                    }
                }
                oneBookAdapter.notifyDataSetChanged();
                oneChapterAdapter.notifyDataSetChanged();
            }
        });
        oneVerseAdapter.setOnNameClick(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // Same modulo-and-padding check as the chapter column, against verseNums.
                int index = position % (verseNums>=maxScreenNum ? verseNums : maxScreenNum);
                if(index>=verseNums){
                    return;
                }
                if(isMultiple){
                    // The verse number is index+1 and the chapter id comes from
                    // selectChapterPosition. Emptiness is checked after adding, so the confirm bar
                    // matches whatever the list now holds.
                    catalogMultiChooseAdapter.addInData(selectBookPosition+1,changeToChapterId(),index+1);
                    moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size()-1);
                    if(catalogMultiChooseAdapter.isEmpty()){
                        hideVerseChoose();
                    }else {
                        showVerseChoose();
                    }
                    oneBookAdapter.notifyDataSetChanged();
                    oneChapterAdapter.notifyDataSetChanged();
                    oneVerseAdapter.notifyDataSetChanged();
                }else {
                    // In single mode the verse highlight is drawn first, then the result is sent
                    // with the chapter id derived from the row as in changeToChapterId.
                    selectVersePosition=index;
                    oneVerseAdapter.notifyDataSetChanged();
                    setChooseResult(selectBookPosition +1, selectChapterPosition + (hasSum && PersonPre.getIntroVisible() ? (0) : (1)),index+1);
                }
            }
        });

        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows 39 to 65 of each round count as the second section. For example, first
                // visible position 33039 gives 33039 % 66 = 39, so isOnNewT becomes true and the
                // button offers choose_old_t.
                if(firstVisibleItem%66 > 38){
                    isOnNewT = true;
                    chooseBookNewOld.setText(getString(R.string.choose_old_t));
                }else{
                    isOnNewT = false;
                    chooseBookNewOld.setText(getString(R.string.choose_new_t));
                }
            }
        });
    }

    /**
     * Chapter id of the currently open chapter row.
     */
    private int changeToChapterId() {
        return changeToChapterId(selectChapterPosition);
    }

    /**
     * Maps a row index to a chapter id. The index is unchanged when a summary exists and the intro
     * setting is on (row 0 is the intro, id 0); otherwise it is shifted by one. For example, row 4
     * is chapter 4 in the first case and chapter 5 in the second.
     */
    private int changeToChapterId(int index) {
        return index + ((!hasSum || !PersonPre.getIntroVisible()) ? 1 : 0);
    }

    /**
     * Reopens the columns at the pick saved by setChooseResult. With verses disabled, only the
     * chapter column opens for the saved book. Otherwise showChapterVerseAll slides in both
     * columns and the saved chapter and first saved verse are selected. Any exception, such as a
     * parse failure or an index outside the current translation's data, is printed and leaves the
     * state as far as it got.
     */
    private void initShowFootData() {
        if(!PersonPre.getChapterVisible()){
            return;
        }
        try {
            MemoryFootDto memoryFootDto= gson.fromJson(PersonPre.getMemoryFootData(),MemoryFootDto.class);
            // Without a summary, a saved chapter id 0 has no row, so nothing is restored.
            if(!bibleReadDao.hasSum(bibleId)){
                if(memoryFootDto.getChapterId()==0){
                    //无简介,章节为零
                    return;
                }
            }
            // Saved ids are 1-based, so the book row index is bookId-1.
            selectBookPosition =memoryFootDto.getBookId()-1;
            chapterNums=chapterIds.get(selectBookPosition);
            toggleChapter.setVisibility(View.VISIBLE);
            chooseBookNewOld.setVisibility(View.GONE);
            if(!PersonPre.getVersesVisible()){
                selectChapterPosition =-1;
                oneChapterAdapter.notifyDataSetChanged();
                chapterList.setAdapter(oneChapterAdapter);
                chapterList.setSelection(500*(chapterNums>=maxScreenNum?chapterNums:maxScreenNum));
                showChapter();
                isChapterShow=true;
                if(isVerseShow){
                    hideChapterVerse();
                    isVerseShow=false;
                }
                return;
            }
            showChapterVerseAll();
            isChapterShow=true;
            isVerseShow=true;
            // Reverse of changeToChapterId. For example, chapter 5 is row 5 when intro rows are
            // shown and row 4 otherwise.
            selectChapterPosition =memoryFootDto.getChapterId()- (hasSum && PersonPre.getIntroVisible()?0:1);
            // Only the first saved verse is used, converted to a 0-based row.
            selectVersePosition=memoryFootDto.getVerseId().get(0)-1;
            verseNums=verseDataList.get(selectBookPosition).get(selectChapterPosition).getVerses();
            oneVerseAdapter.notifyDataSetChanged();
            oneBookAdapter.notifyDataSetChanged();
            oneChapterAdapter.notifyDataSetChanged();
            chapterList.setAdapter(oneChapterAdapter);
            verseList.setAdapter(oneVerseAdapter);
            // Lands on the saved verse inside round 500, at 500*max(verseNums, maxScreenNum) +
            // row. For example, 30 verses and row 7 give 15007.
            verseList.setSelection(verseNums>=maxScreenNum?500*verseNums + selectVersePosition:selectVersePosition + 500*maxScreenNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Slides the chapter column from off-screen to the middle over 300ms, with translation running
     * from screenWidth down to screenWidth/2. The catalog title and bible chooser move left by the
     * same distance, less textWidthChange. Returns early if the column is already open, so callers
     * set isChapterShow to true only after calling.
     */
    private void showChapter() {
        if(isChapterShow){
            return;
        }
        // Book row dividers are removed while columns are open; hideChapter and hideChapterVerse
        // restore them.
        bookList.setDividerHeight(0);
        catalogText.setText(getString(R.string.book));
        catalogRecord.setVisibility(View.GONE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth,screenWidth/2);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                //希伯来文时书卷列表一并移动
                if(bibleLanguage.equals("עִבְרִית")){
                    // For that one language value, the book column is pushed left as the chapters
                    // arrive, from 0 to -screenWidth/2.
                    bookContainer.setTranslationX((Integer) animator.getAnimatedValue()-screenWidth);
                }
                //章节划入
                chapterContainer.setTranslationX((Integer) animator.getAnimatedValue());
                //章节划入时标题移动
                chapterText.setTranslationX((Integer) animator.getAnimatedValue());
                // Example with screenWidth 1080 and a 200px title: at the end value 540 the offset
                // is 540-1080 + 200*0.5 = -440.
                catalogText.setTranslationX((Integer) animator.getAnimatedValue()-screenWidth + textWidthChange((Integer) animator.getAnimatedValue()));
                bibleChoose.setTranslationX((Integer) animator.getAnimatedValue()-screenWidth + textWidthChange((Integer) animator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Opens the verse column beside the open chapter column. One value runs from screenWidth down
     * to 2*screenWidth/3; the verses sit at that value and the chapters at half of it. With
     * 1080px, the chapters go from 540 to 360 and the verses from 1080 to 720, leaving three equal
     * columns. Returns early if verses are already shown.
     */
    private void showChapterVerse() {
        if(isVerseShow){
            return;
        }
        catalogRecord.setVisibility(View.GONE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth,2*screenWidth/3);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                //希伯来文时书卷列表一并移动
                if(bibleLanguage.equals("עִבְרִית")){
                    // Book column goes from -screenWidth/2 to -2*screenWidth/3, e.g. -540 to -720
                    // at 1080px.
                    bookContainer.setTranslationX((Integer) animator.getAnimatedValue()/2-screenWidth);
                }
                //章节划入
                chapterContainer.setTranslationX((Integer) animator.getAnimatedValue()/2);
                chapterText.setTranslationX((Integer) animator.getAnimatedValue()/2);
                //经文划入
                verseContainer.setTranslationX((Integer) animator.getAnimatedValue());
                verseText.setTranslationX((Integer) animator.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * Reveals the multi-choice strip and confirm button. Over 300ms the back arrow slides right by
     * up to a quarter width while the confirm button fades in. isConfirmShow is set before the
     * animation starts, so a second call during it returns at once.
     */
    private void showVerseChoose() {
        if(isConfirmShow){
            return;
        }
        moreChooseContainer.setVisibility(View.VISIBLE);
        catalogRecord.setVisibility(View.GONE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,screenWidth/4f);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        isConfirmShow=true;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                activityBack.setTranslationX((float)animator.getAnimatedValue());
                // Alpha is the animated value divided by the integer quarter width; with a 1080px
                // screen, 0 to 270 over 270 gives 0 to 1.
                confirmVerseChoose.setAlpha((float)animator.getAnimatedValue()/(screenWidth/4));
            }
        });
        valueAnimator.start();
    }

    /**
     * Tracks whether the strip is open, so that showVerseChoose and hideVerseChoose never run
     * twice in a row.
     */
    private boolean isConfirmShow=false;

    /**
     * Reverses showVerseChoose, but only while the strip is open and no choices remain; callers
     * that want the bar gone must clear catalogMultiChooseAdapter first.
     */
    private void hideVerseChoose() {
        if(!isConfirmShow){
            return;
        }
        if(!catalogMultiChooseAdapter.isEmpty()){
            return;
        }
        moreChooseContainer.setVisibility(View.GONE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenWidth/4f,0);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        isConfirmShow=false;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                activityBack.setTranslationX((float)animator.getAnimatedValue());
                confirmVerseChoose.setAlpha((float)animator.getAnimatedValue()/(screenWidth/4));
            }
        });
        valueAnimator.start();
    }

    /**
     * Views from the settings popup, kept as fields so other handlers can update their selected
     * state.
     */
    private ImageView chapterVisible;
    private PopupWindows popupWindows;
    private PopupWindows transPop;
    private ImageView verseVisible;
    private FrameLayout verseVisibleContainer;
    private ImageView memoryFoot;
    /**
     * Builds both bottom popups once. In the settings popup, the switches write straight to
     * PersonPre and update the screen. In the translation popup, picking a list entry reloads the
     * catalog for that bible. onClick only shows them later.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        popupWindows.setAnimationStyle(R.style.pop_show_animation);
        View contentView=popupWindows.initPopupWindow(R.layout.pop_catalog_function_set);
        SkinManager.getInstance().injectSkin(contentView);
        chapterVisible=contentView.findViewById(R.id.chapter_visible);
        verseVisible = contentView.findViewById(R.id.verse_visible);
        memoryFoot = contentView.findViewById(R.id.choose_history);
        verseVisibleContainer = contentView.findViewById(R.id.verse_visible_container);
        verseVisible.setSelected(PersonPre.getVersesVisible());
        chapterVisible.setSelected(PersonPre.getChapterVisible());
        memoryFoot.setSelected(PersonPre.getMemoryFoot());
        // Verse visibility cannot be turned on without chapters, so its row is hidden while
        // chapters are off.
        if(!PersonPre.getChapterVisible()){
            verseVisibleContainer.setVisibility(View.GONE);
        }

        ImageView verse_line=contentView.findViewById(R.id.verse_line);
        verse_line.setSelected(PersonPre.getReadMode());

        // Turning line mode on asks for confirmation first and saves only in the dialog callback,
        // while turning it off saves immediately. The note event is posted right after the click
        // in both cases, before any dialog answer.
        verse_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PersonPre.getReadMode()){
                    verse_line.setSelected(false);
                    PersonPre.saveReadMode(false);
                }else {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.open_line_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verse_line.setSelected(true);
                            PersonPre.saveReadMode(true);
                        }
                    });
                }
                EventBus.getDefault().post(new MessageEvent("note"));
            }
        });

        ImageView img_open=contentView.findViewById(R.id.img_open);
        img_open.setSelected(PersonPre.getBibleChoose()==1);
        // Toggles the stored bible-choose value between 1 and 0.
        img_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PersonPre.getBibleChoose()==1){
                    PersonPre.saveBibleChoose(0);
                    img_open.setSelected(false);
                }else {
                    PersonPre.saveBibleChoose(1);
                    img_open.setSelected(true);
                }
            }
        });

        // Turning chapters off also turns verses off, closes any open column, leaves multiple mode
        // and discards collected choices, since without chapter rows a book tap finishes directly.
        chapterVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PersonPre.getChapterVisible()){
                    //取消 章
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);
                    // If verses are open, both columns go: isChapterShow is cleared first so
                    // hideChapterVerse takes the chapters along.
                    if(isVerseShow){
                        selectBookPosition = -1;
                        selectChapterPosition = -1;
                        oneBookAdapter.notifyDataSetChanged();
                        oneChapterAdapter.notifyDataSetChanged();
                        isChapterShow = false;
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                        hideChapterVerse();
                        isVerseShow=false;
                    }else if(isChapterShow) {
                        selectChapterPosition = -1;
                        oneBookAdapter.notifyDataSetChanged();
                        hideChapter();
                        isChapterShow = false;
                    }
                    // Choices are cleared before hideVerseChoose, which refuses to run while any
                    // remain.
                    isMultiple=false;
                    verseMultiple.setSelected(false);
                    if(!catalogMultiChooseAdapter.isEmpty()){
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                        oneBookAdapter.notifyDataSetChanged();
                        oneChapterAdapter.notifyDataSetChanged();
                        oneVerseAdapter.notifyDataSetChanged();
                    }
                    chapterVisible.setSelected(false);
                    verseVisible.setSelected(false);
                    verseMultiple.setVisibility(View.GONE);
                    verseVisibleContainer.setVisibility(View.GONE);
                }else {
                    //显示 章
                    PersonPre.saveChapterVisible(true);
                    verseVisibleContainer.setVisibility(View.VISIBLE);
                    chapterVisible.setSelected(true);
                    verseMultiple.setVisibility(View.VISIBLE);
                }
            }
        });

        // Turning verses off closes an open verse column. Switching in either direction clears
        // collected choices, because it changes whether taps add whole chapters or single verses;
        // the multiple label is then refreshed.
        verseVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PersonPre.getVersesVisible()){
                    PersonPre.saveVersesVisible(false);
                    if(isVerseShow){
                        selectChapterPosition = -1;
                        oneChapterAdapter.notifyDataSetChanged();
                        hideChapterVerse();
                        isVerseShow=false;
                    }
                    if(!catalogMultiChooseAdapter.isEmpty()){
                        catalogMultiChooseAdapter.clear();
                        oneChapterAdapter.notifyDataSetChanged();
                        hideVerseChoose();
                    }
                    verseVisible.setSelected(false);
                }else {
                    // Verses need chapters: with chapters off, the tap is ignored and the label
                    // refresh below is skipped too.
                    if(!PersonPre.getChapterVisible())return;
                    PersonPre.saveVersesVisible(true);
                    if(!catalogMultiChooseAdapter.isEmpty()){
                        catalogMultiChooseAdapter.clear();
                        oneChapterAdapter.notifyDataSetChanged();
                        hideVerseChoose();
                    }
                    verseVisible.setSelected(true);
                    verseMultiple.setVisibility(View.VISIBLE);
                }
                setMultiText();
            }
        });

        // Only the preference changes here; initWidget reads it at the next opening.
        memoryFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PersonPre.getMemoryFoot()){
                    PersonPre.saveMemoryFoot(false);
                    memoryFoot.setSelected(false);
                }else {
                    PersonPre.saveMemoryFoot(true);
                    memoryFoot.setSelected(true);
                }
            }
        });

        // The current style is shown as chosen; the other two style buttons save their style and
        // close the screen.
        contentView.findViewById(R.id.ver_style_choose).setSelected(true);
        contentView.findViewById(R.id.ver_select).setVisibility(View.VISIBLE);

        // Saves style 0 and finishes with result 2007. The bible id extra is added only when it
        // differs from the bible being read.
        contentView.findViewById(R.id.hor_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                PersonPre.saveHomeCatalogStyle(0);
                if(!bibleId.equals(PersonPre.getReadingBibleId())){
                    Intent intent=new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID",bibleId);
                    setResult(2007,intent);
                }else {
                    setResult(2007);
                }
                finish();
            }
        });
        // Same as the previous button, with style 2.
        contentView.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                PersonPre.saveHomeCatalogStyle(2);
                if(!bibleId.equals(PersonPre.getReadingBibleId())){
                    Intent intent=new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID",bibleId);
                    setResult(2007,intent);
                }else {
                    setResult(2007);
                }
                finish();
            }
        });

        contentView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });

        transPop = new PopupWindows(this);
        View transView = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(transView);
        TextView addBible = transView.findViewById(R.id.add_bible);
        // Opens resource management with request code 1008; onActivityResult handles its return.
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.startF(mContext,false,0,1008);
            }
        });
        addBible.setText(R.string.more_translations_book);
        transView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPop.dismiss();
            }
        });
        transChooseList = transView.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectId(bibleId);
        // Picking a translation rebuilds all catalog data for it and drops collected choices. The
        // analytics event fires, and hasChangeTrans is set, only when the pick differs from the
        // bible being read.
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bibleId = transChooseAdapter.getValue(position).getId();
                catalogMultiChooseAdapter.changeBible(bibleId);
                transChooseAdapter.setSelectId(bibleId);
                if(!bibleId.equals(PersonPre.getReadingBibleId())){
                    hasChangeTrans=true;
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.doLogEvent("event_catalog_bible");
                }
                initBible();
                transPop.dismiss();
                if(!catalogMultiChooseAdapter.isEmpty()){
                    catalogMultiChooseAdapter.clear();
                    hideVerseChoose();
                    oneBookAdapter.notifyDataSetChanged();
                    oneChapterAdapter.notifyDataSetChanged();
                    oneVerseAdapter.notifyDataSetChanged();
                }
            }
        });
        initTransData();
    }

    private TransChooseAdapter transChooseAdapter;
    private ListView transChooseList;


    /**
     * Fills the translation list from BibleTranslateDataTools. More than three entries cap the
     * list at 171dp so it scrolls; otherwise it wraps its content. A failure is printed and the
     * previous list stays.
     */
    private void initTransData() {
        try {
            List<BibleV2ItemDto> bibleV2DTODaoList = new BibleTranslateDataTools().getTransList();
            transChooseAdapter.setList(bibleV2DTODaoList);
            LinearLayout.LayoutParams layoutParams;
            if(bibleV2DTODaoList.size()>3){
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171));
            }else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the verse column out over 700ms and reads isChapterShow on every frame. When it is
     * false, the chapter column leaves too and the catalog title returns; when true, the chapters
     * return to half width. Callers therefore clear isChapterShow before calling to close both,
     * and clear isVerseShow only afterwards, because the method returns early when that flag is
     * false.
     */
    private void hideChapterVerse() {
        if(!isVerseShow){
            return;
        }
        // Title, record button and dividers are restored at the start, and only when the whole
        // catalog is going back to books.
        if(!isChapterShow){
            catalogText.setText(getString(R.string.catalog));
            catalogRecord.setVisibility(View.VISIBLE);
            bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(2*screenWidth/3,screenWidth);
        valueAnimator.setDuration(700);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                //隐藏经文
                verseContainer.setTranslationX((Integer) animator.getAnimatedValue());
                verseText.setTranslationX((Integer) animator.getAnimatedValue());

                if(!isChapterShow){
                    //如果未展开章节,则返回时,章节一并隐藏
                    if(bibleLanguage.equals("עִבְרִית")){
                        // Book column moves from -2*screenWidth/3 back to 0.
                        bookContainer.setTranslationX(((Integer) animator.getAnimatedValue())*2-screenWidth-screenWidth);
                    }
                    // The value runs from 2*screenWidth/3 to screenWidth, so 2*value-screenWidth
                    // takes the chapters from a third of the width to fully off; 720 to 1080 gives
                    // 360 to 1080.
                    chapterContainer.setTranslationX(((Integer) animator.getAnimatedValue())*2-screenWidth);
                    chapterText.setTranslationX(((Integer) animator.getAnimatedValue())*2-screenWidth);
                    // textWidthChangeVerse at 2*screenWidth/3 gives the same title offset that
                    // showChapter leaves at screenWidth/2, so the title returns smoothly from
                    // either open state.
                    catalogText.setTranslationX(textWidthChangeVerse((Integer) animator.getAnimatedValue()));
                    bibleChoose.setTranslationX(textWidthChangeVerse((Integer) animator.getAnimatedValue()));
                }else {
                    if(bibleLanguage.equals("עִבְרִית")){
                        // Book column moves from -2*screenWidth/3 to -screenWidth/2.
                        bookContainer.setTranslationX(((Integer) animator.getAnimatedValue())/2-screenWidth);
                    }
                    //章节移回
                    chapterContainer.setTranslationX(((Integer) animator.getAnimatedValue())/2);
                    //标题随章节移动
                    chapterText.setTranslationX(((Integer) animator.getAnimatedValue())/2);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Opens chapters and verses together from the books-only view, for restoring a saved pick.
     * Unlike showChapter and showChapterVerse it checks no flag, so initShowFootData sets both
     * flags itself. Chapters run at 2*value-screenWidth, from screenWidth to screenWidth/3, while
     * verses go from screenWidth to 2*screenWidth/3.
     */
    private void showChapterVerseAll() {
        bookList.setDividerHeight(0);
        catalogText.setText(getString(R.string.book));
        catalogRecord.setVisibility(View.GONE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth,2*screenWidth/3);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                //经文划入
                verseContainer.setTranslationX((Integer) animator.getAnimatedValue());
                verseText.setTranslationX((Integer) animator.getAnimatedValue());
                //希伯来文时书卷列表一并移动
                if(bibleLanguage.equals("עִבְרִית")){
                    bookContainer.setTranslationX(((Integer) animator.getAnimatedValue())*2-screenWidth*2);
                }
                //章节划入
                chapterContainer.setTranslationX(((Integer) animator.getAnimatedValue())*2-screenWidth);
                //章节划入时标题移动
                chapterText.setTranslationX(((Integer) animator.getAnimatedValue())*2-screenWidth);
                catalogText.setTranslationX(textWidthChangeVerse((Integer) animator.getAnimatedValue()));
                bibleChoose.setTranslationX(textWidthChangeVerse((Integer) animator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Part of the title width by which the title is pulled back as the chapter column moves: 0 at
     * time screenWidth and half the width at screenWidth/2. For example, a 200px title at time 540
     * of 1080 gives 100.
     */
    private float textWidthChange(int time){
        return catalogText.getWidth() * (1-(float)time/(float)screenWidth);
    }

    /**
     * Title offset for the three-column slide, scaled by 3/2 so its end point matches
     * showChapter's. With 1080 and a 200px title, time 720 gives (-360)*1.5 - 200*(-1/3)*1.5 =
     * -540 + 100 = -440, and time 1080 gives 0.
     */
    private float textWidthChangeVerse(int time){
        return (float)(time-screenWidth)*3/2 - catalogText.getWidth() * ((float)time/(float)screenWidth-1)*3/2;
    }

    /**
     * Mirrors showChapter: slides the chapter column from screenWidth/2 back off-screen and
     * restores the title, record button and dividers. Returns early unless isChapterShow is true,
     * so callers clear the flag after calling.
     */
    private void hideChapter() {
        if(!isChapterShow){
            return;
        }
        catalogText.setText(getString(R.string.catalog));
        catalogRecord.setVisibility(View.VISIBLE);
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth/2,screenWidth);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if(bibleLanguage.equals("עִבְרִית")){
                    bookContainer.setTranslationX((Integer) animator.getAnimatedValue()-screenWidth);
                }
                //章节划出
                chapterContainer.setTranslationX((Integer) animator.getAnimatedValue());
                //章节划出时标题移动
                chapterText.setTranslationX((Integer) animator.getAnimatedValue());
                catalogText.setTranslationX((Integer) animator.getAnimatedValue()-screenWidth + textWidthChange((Integer) animator.getAnimatedValue()));
                bibleChoose.setTranslationX((Integer) animator.getAnimatedValue()-screenWidth + textWidthChange((Integer) animator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Stores which section the book list was last scrolled to; initWidget reads it at the next
     * opening.
     */
    @Override
    protected void onDestroy() {
        PersonPre.saveLastReadTestament(isOnNewT);
        super.onDestroy();
    }

    /**
     * Result 2014 tells the caller the translation changed; otherwise no result is set here.
     */
    @Override
    public void onBackPressed() {
        if(hasChangeTrans){
            setResult(2014);
        }
        super.onBackPressed();
    }

    /**
     * xUtils routes taps on the listed ids to this method.
     */
    @Event(value = {R.id.activity_back,R.id.choose_book_new_old,R.id.toggle_chapter,R.id.more_function,R.id.verse_multiple
            ,R.id.confirm_verse_choose,R.id.bible_choose, R.id.catalog_record})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.bible_choose:
                transPop.showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
            case R.id.confirm_verse_choose:
                // Sends the collected multi-choices; see setChooseResult().
                setChooseResult();
                break;
            case R.id.verse_multiple:
                // Leaving multiple mode discards collected choices; the clear comes before
                // hideVerseChoose, which refuses to run while any remain.
                if(isMultiple){
                    isMultiple=false;
                    verseMultiple.setSelected(false);
                    setMultiText();
                    if(!catalogMultiChooseAdapter.isEmpty()){
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                        oneBookAdapter.notifyDataSetChanged();
                        oneChapterAdapter.notifyDataSetChanged();
                        oneVerseAdapter.notifyDataSetChanged();
                    }
                }else {
                    isMultiple=true;
                    verseMultiple.setSelected(true);
                    setMultiText();
                }
                break;
            case R.id.more_function:
                popupWindows.showAtLocation(view, Gravity.BOTTOM,0,0);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("event_catalog_set");
                break;
            // Same books-only reset as in onConfigurationChanged, without re-measuring.
            case R.id.toggle_chapter:
                selectBookPosition = -1;
                selectChapterPosition = -1;
                oneBookAdapter.notifyDataSetChanged();
                oneChapterAdapter.notifyDataSetChanged();
                oneVerseAdapter.notifyDataSetChanged();
                if (isVerseShow) {
                    isChapterShow = false;
                    hideChapterVerse();
                    isVerseShow = false;
                } else {
                    hideChapter();
                    isChapterShow = false;
                }
                hideVerseChoose();
                chooseBookNewOld.setVisibility(View.VISIBLE);
                toggleChapter.setVisibility(View.GONE);
                break;
            case R.id.choose_book_new_old:
                // Jumps within round 500: to index 0 when in the second section, else to index 39.
                // The scroll listener then re-derives isOnNewT from the new top row.
                if(isOnNewT){
                    bookList.setSelection(500*66 +  0 );
                    isOnNewT = false;
                    chooseBookNewOld.setText(getString(R.string.choose_new_t));
                }else {
                    bookList.setSelection(500*66 +  39 );
                    isOnNewT = true;
                    chooseBookNewOld.setText(getString(R.string.choose_old_t));
                }
                break;
            case R.id.activity_back:
                // Mirrors onBackPressed, then finishes.
                if(hasChangeTrans){
                    setResult(2014);
                }
                finish();
                break;
            case R.id.catalog_record:
                ReadRecordLabelActivity.start(this,false);
                FirebaseUtils use = new FirebaseUtils(mContext);
                use.doLogEvent("event_catalog_history");
                break;
        }
    }

    /**
     * Finishes with a single pick: book and chapter ids plus a one-element verse list, where -1
     * means a chapter-level pick. The same values are saved as JSON for initShowFootData. The
     * result code is 2014 after a translation change, RESULT_OK otherwise.
     */
    private void setChooseResult(int book,int chapter,int verse) {
        Intent intent=new Intent();
        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID",bibleId);
        intent.putExtra("BIBLE_VIPhome_book_result_id",book);
        intent.putExtra("BIBLE_VIPhome_chapter_result_id",chapter);
        ArrayList<Integer> verses=new ArrayList<>();
        verses.add(verse);
        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id",verses);

        MemoryFootDto memoryFootDto = new MemoryFootDto();
        memoryFootDto.setBookId(book);
        memoryFootDto.setChapterId(chapter);
        memoryFootDto.setVerseId(verses);
        PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
        setResult(hasChangeTrans ? 2014 : Activity.RESULT_OK,intent);

        // Analytics records style 2 for a chapter-level pick (verse -1) and style 1 for a verse
        // pick.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        if(verse==-1){
            //选二级
            firebaseUtils.getBundle().putString("style","2");
        }else{
            firebaseUtils.getBundle().putString("style","1");
        }
        firebaseUtils.doLogEvent("event_catalog_cs");

        finish();
    }

    /**
     * Serializes all collected choices to JSON. With confirmBackFlag the list goes straight back
     * to the caller; otherwise CatalogCheckActivity shows it and this screen does not finish here.
     */
    private void setChooseResult() {
        List<CommonChooseDto> dataList = catalogMultiChooseAdapter.getData();
        String data = gson.toJson(dataList);
        if(confirmBackFlag){
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID",bibleId);
            intent.putExtra("BIBLE_VIPhome_book_result_list",data);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else {
            CatalogCheckActivity.start(this,data,bibleId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1008:
                // After resources change, the translation list reloads; if the shown bible is no
                // longer in it, the first entry becomes the shown bible and the catalog is
                // rebuilt.
                if(resultCode==2009){
                    hasChangeTrans=true;
                    initTransData();
                    if(!transChooseAdapter.hasId(bibleId)){
                        bibleId = transChooseAdapter.getValue(0).getId();
                        catalogMultiChooseAdapter.changeBible(bibleId);
                        transChooseAdapter.setSelectId(bibleId);
                        initBible();
                        if(!catalogMultiChooseAdapter.isEmpty()){
                            catalogMultiChooseAdapter.clear();
                            hideVerseChoose();
                            oneBookAdapter.notifyDataSetChanged();
                            oneChapterAdapter.notifyDataSetChanged();
                            oneVerseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 1015:
                // Any returned data is passed up with result 2024, and this screen closes.
                if(data!=null){
                    setResult(2024,data);
                    finish();
                }
                break;
            case 1063:
                if(data==null)return;
                // With 1064, the returned pick is relayed as RESULT_OK without the bible id extra.
                // An empty verse list becomes [-1], matching the chapter-level form of
                // setChooseResult.
                if(resultCode==1064){
                    int book=data.getIntExtra("BIBLE_VIPhome_book_result_id",-1);
                    int chapter=data.getIntExtra("BIBLE_VIPhome_chapter_result_id",-1);
                    ArrayList<Integer> verses=data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");

                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    if(verses.isEmpty()){
                        verses.add(-1);
                        //选二级
                        firebaseUtils.getBundle().putString("style","2");
                    }else{
                        firebaseUtils.getBundle().putString("style","1");
                    }
                    firebaseUtils.doLogEvent("event_catalog_cs");

                    Intent intent=new Intent();
                    intent.putExtra("BIBLE_VIPhome_book_result_id",book);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id",chapter);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id",verses);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else {
                    // Any other result code forwards the returned data unchanged, with 2014 if the
                    // translation changed.
                    setResult(hasChangeTrans ? 2014 : Activity.RESULT_OK,data);
                    finish();
                }
                break;

        }
    }

    /**
     * Book column adapter with no data of its own. getCount reports 66000 rows, and each row reads
     * bookNames, selectBookPosition and the multi-choice state from the activity, so
     * notifyDataSetChanged is how any change reaches the screen.
     */
    private class OneBookAdapter extends BaseListAdapter<Integer> {
        private OnNameClick onNameClick;
        private LayoutInflater inflater;

        OneBookAdapter() {
            this.mContext=HomeCatalogSingleHandActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        public void setOnNameClick(OnNameClick onNameClick) {
            this.onNameClick = onNameClick;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_catalog_book, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Indexes 0 and 39 start the two sections and carry a header with old_t or new_t; the
            // header lines are hidden while the chapter column is open.
            int index = position % 66;
            if(index==0 || index==39){
                viewHolder.topTitle.setVisibility(View.VISIBLE);
                if(!isChapterShow){
                    viewHolder.topShowLine.setVisibility(View.VISIBLE);
                    viewHolder.topBottomLine.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.topShowLine.setVisibility(View.GONE);
                    viewHolder.topBottomLine.setVisibility(View.GONE);
                }
                if(index==0){
                    viewHolder.topTitle.setText(getString(R.string.old_t));
                }
                if(index==39){
                    viewHolder.topTitle.setText(getString(R.string.new_t));
                }
            }else {
                viewHolder.topTitle.setVisibility(View.GONE);
                viewHolder.topShowLine.setVisibility(View.GONE);
                viewHolder.topBottomLine.setVisibility(View.GONE);
            }
            String bookName="";
            // If bookNames is shorter than the index, the row shows only its number.
            try {
                bookName=bookNames.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rows are numbered from 1, so index 39 shows 40 followed by its name.
            viewHolder.bookName.setText(String.format("%s %s", String.valueOf(index+1), bookName));
            viewHolder.bookName.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext,"common_select_color_"+ PersonPre.getStyleColor())));
            // While choices are being collected, the selected-style background is swapped for the
            // plain item background.
            if(catalogMultiChooseAdapter.isEmpty()){
                viewHolder.bookName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
            }else {
                viewHolder.bookName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
            }
            viewHolder.topTitle.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.topShowLine.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.dark_more_color : R.color.annotation_line_light));
            viewHolder.topBottomLine.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.dark_more_color : R.color.annotation_line_light));
            viewHolder.topTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
            if(selectBookPosition == index){
                viewHolder.bookName.setSelected(true);
            }else {
                viewHolder.bookName.setSelected(false);
            }



            // The raw looped position is passed on, and the handler reduces it with % 66.
            viewHolder.bookName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNameClick.onNameClick(position);
                }
            });

            return convertView;
        }

        /**
         * 1000 rounds of 66 rows, so the list can scroll a long way in either direction from round
         * 500.
         */
        @Override
        public int getCount() {
            return 1000*66;
        }

        private class ViewHolder {
            @ViewInject(R.id.book_name)
            TextView bookName;
            @ViewInject(R.id.top_title)
            TextView topTitle;
            @ViewInject(R.id.top_show_line)
            View topShowLine;
            @ViewInject(R.id.top_bottom_line)
            View topBottomLine;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }

        }

    }

    /**
     * Chapter column adapter: chapterNums rows padded to maxScreenNum, repeated 1000 times.
     * Padding rows render blank and their taps are ignored.
     */
    private class OneChapterAdapter extends BaseListAdapter<Integer>{
        private OnNameClick onNameClick;
        private LayoutInflater inflater;

        OneChapterAdapter() {
            this.mContext=HomeCatalogSingleHandActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return 1000*(chapterNums >= maxScreenNum ? chapterNums : maxScreenNum);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int index = position % (chapterNums>=maxScreenNum ? chapterNums : maxScreenNum);
            viewHolder.chapterTitle.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.chapterTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
            viewHolder.chapterName.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext,"common_select_color_"+ PersonPre.getStyleColor())));
            // In multiple mode with verses on, the open chapter is selected but switches to the
            // plain background once it is in the choice list. With verses off, chapters already in
            // the list are selected. In single mode only the open chapter is selected.
            if(isMultiple){
                CommonChooseDto commonChooseDto = catalogMultiChooseAdapter.getGoalData(selectBookPosition +1,changeToChapterId(index));
                if(PersonPre.getVersesVisible()){
                    if(selectChapterPosition ==index){
                        viewHolder.chapterName.setSelected(true);
                        if(commonChooseDto==null){
                            viewHolder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                        }else {
                            viewHolder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                        }
                    }else {
                        viewHolder.chapterName.setSelected(false);
                        viewHolder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                    }
                }else {
                    if(commonChooseDto!=null){
                        viewHolder.chapterName.setSelected(true);
                        viewHolder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                    }else {
                        viewHolder.chapterName.setSelected(false);
                        viewHolder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                    }
                }
            }else {
                viewHolder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                if(index== selectChapterPosition){
                    viewHolder.chapterName.setSelected(true);
                }else{
                    viewHolder.chapterName.setSelected(false);
                }
            }
            if(index>=chapterNums){
                viewHolder.chapterName.setText("");
            }else {
                // With the intro shown, row 0 reads introduce and row i reads chapter i; otherwise
                // row i reads chapter i+1.
                if(hasSum && PersonPre.getIntroVisible()){
                    if(index==0){
                        viewHolder.chapterName.setText(getString(R.string.introduce));
                    }else {
                        viewHolder.chapterName.setText(getString(R.string.chapter_num_text,index));
                    }
                }else {
                    viewHolder.chapterName.setText(getString(R.string.chapter_num_text,index+1));
                }
            }
            viewHolder.chapterTitle.setText(getString(R.string.chapter_number));

            // The column heading sits above row 0 of every round.
            if(index==0){
                viewHolder.chapterTitle.setVisibility(View.VISIBLE);
            }else {
                viewHolder.chapterTitle.setVisibility(View.GONE);
            }

            viewHolder.chapterName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNameClick.onNameClick(position);
                }
            });

            return convertView;
        }

        public void setOnNameClick(OnNameClick onNameClick) {
            this.onNameClick = onNameClick;
        }

        private class ViewHolder {
            @ViewInject(R.id.chapter_verse_name)
            TextView chapterName;
            @ViewInject(R.id.chapter_title)
            TextView chapterTitle;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Verse column adapter, built like the chapter one but over verseNums rows; Math.max gives the
     * same padded round size as the ternary used by the click handler.
     */
    private class OneVerseAdapter extends BaseListAdapter<Integer>{
        private OnNameClick onNameClick;
        private LayoutInflater inflater;

        OneVerseAdapter() {
            this.mContext=HomeCatalogSingleHandActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return 1000*(verseNums >= maxScreenNum ? verseNums : maxScreenNum);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int index = position % Math.max(verseNums,maxScreenNum);
            viewHolder.chapterTitle.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.chapterTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
            viewHolder.chapterName.setTextColor(ContextCompat.getColorStateList(mContext,PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext,"common_select_color_"+ PersonPre.getStyleColor())));
            viewHolder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
            if(index>=verseNums){
                viewHolder.chapterName.setText("");
            }else {
                viewHolder.chapterName.setText(getString(R.string.verse_text,String.valueOf(index+1)));
            }
            if(index==0){
                viewHolder.chapterTitle.setVisibility(View.VISIBLE);
                viewHolder.chapterTitle.setText(getString(R.string.verse_name_text));
            }else {
                viewHolder.chapterTitle.setVisibility(View.GONE);
            }
            // In multiple mode a verse is selected when the choice for the open book and chapter
            // lists verse index+1; in single mode only selectVersePosition is selected.
            if(isMultiple){
                if(!catalogMultiChooseAdapter.isEmpty()){
                    CommonChooseDto commonChooseDto = catalogMultiChooseAdapter.getGoalData(selectBookPosition +1,changeToChapterId());
                    if(commonChooseDto==null || commonChooseDto.getVerses()==null || !commonChooseDto.getVerses().contains(index+1)){
                        viewHolder.chapterName.setSelected(false);
                    }else {
                        viewHolder.chapterName.setSelected(true);
                    }
                }else {
                    viewHolder.chapterName.setSelected(false);
                }
            }else {
                if(selectVersePosition ==index){
                    viewHolder.chapterName.setSelected(true);
                }else {
                    viewHolder.chapterName.setSelected(false);
                }
            }

            viewHolder.chapterName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNameClick.onNameClick(position);
                }
            });


            return convertView;
        }

        public void setOnNameClick(OnNameClick onNameClick) {
            this.onNameClick = onNameClick;
        }


        private class ViewHolder {
            @ViewInject(R.id.chapter_verse_name)
            TextView chapterName;
            @ViewInject(R.id.chapter_title)
            TextView chapterTitle;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

    }
}
