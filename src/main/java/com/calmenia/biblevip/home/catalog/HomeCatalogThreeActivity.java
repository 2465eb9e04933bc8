/*
 * Lets the user pick a place in a translation through three sliding layers: the two book grids, a
 * chapter grid and a verse grid. nowStatue selects the layer, and setNowUI slides the chapter and
 * verse panels in from the right edge. Book, chapter and verse clicks store bookId and chapterId,
 * then either open the next layer or end the activity through setGoalResult, depending on the
 * chapter and verse visibility flags in PersonPre. In multiple mode, picks are collected in
 * catalogMultiChooseAdapter and sent as JSON to CatalogCheckActivity. Swipes drag panels back, and
 * the shared isInScrolled flag blocks item clicks until each slide animation ends.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.ChapterTitleDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_home_catalog_three)
public class HomeCatalogThreeActivity extends BaseBibleActivity {


    @ViewInject(R.id.catalog_back)
    ImageView catalogBack;
    @ViewInject(R.id.catalog_record)
    ImageView catalogRecord;
    @ViewInject(R.id.activity_back)
    ImageView activityBack;
    @ViewInject(R.id.bible_name)
    TextView bibleName;
    @ViewInject(R.id.bible_choose)
    LinearLayout bibleChoose;
    @ViewInject(R.id.more_function)
    ImageView moreFunction;
    @ViewInject(R.id.catalog_text)
    TextView catalogText;
    @ViewInject(R.id.book_name)
    TextView bookName;
    @ViewInject(R.id.toggle_chapter)
    ImageView toggleChapter;


    @ViewInject(R.id.choose_book_new_old)
    TextView chooseBookName;
    @ViewInject(R.id.old_back)
    FrameLayout oldBack;
    @ViewInject(R.id.new_show)
    ImageView newShow;
    @ViewInject(R.id.new_back)
    FrameLayout newBack;
    @ViewInject(R.id.old_show)
    ImageView oldShow;
    @ViewInject(R.id.old_grid)
    GridView oldGrid;
    @ViewInject(R.id.new_grid)
    GridView newGrid;


    @ViewInject(R.id.chapter_container)
    FrameLayout chapterContainer;
    @ViewInject(R.id.chapter_grid)
    GridView chapterGrid;
    @ViewInject(R.id.chapter_name)
    TextView chapterName;
    @ViewInject(R.id.chapter_title)
    TextView chapterTitle;
    @ViewInject(R.id.verse_show_container)
    ScrollView verseShowContainer;
    @ViewInject(R.id.verse_grid)
    GridView verseGrid;
    @ViewInject(R.id.chapter_choose)
    View chapterChoose;
    @ViewInject(R.id.verse_choose)
    View verseChoose;
    @ViewInject(R.id.verse_multiple)
    LinearLayout verseMultiple;
    @ViewInject(R.id.verse_multiple_text)
    TextView verseMultipleText;
    @ViewInject(R.id.confirm_verse_choose)
    TextView confirmVerseChoose;
    @ViewInject(R.id.more_choose_list)
    RecyclerView moreChooseList;
    @ViewInject(R.id.more_choose_container)
    FrameLayout moreChooseContainer;
    @ViewInject(R.id.verse_container)
    FrameLayout verseContainer;

    /**
     * Source of the book lists, translation and book names, the language value and whether a
     * translation has an introduction entry. It is created once in initWidget and used by every
     * handler that switches translation.
     */
    private BibleReadDao bibleReadDao;
    //nowStatue：0是书卷列表，1是章列表，2是经文列表
    private int nowStatue = 0, oldNewState = 0, bookId, chapterId, screenWidth, cacheVerseId = -1;
    /**
     * bibleId is the translation shown now. It changes on a pick in the translation popup, or
     * after a resource change removes it, and it goes back to the caller in every result.
     */
    private String bibleId, bibleLanguage;
    /**
     * Separate adapters back the two book grids. initMemory finds a book in them by position, so
     * both lists must hold their books in id order.
     */
    private CatalogBookAdapter oldBookAdapter, newBookAdapter;
    private ChapterAdapter chapterAdapter;
    private VerseAdapter verseAdapter;
    private CatalogMultiChooseAdapter catalogMultiChooseAdapter;
    private Gson gson;
    /**
     * Intent extra key written by start and read in initWidget. initWidget calls equals on the
     * value, so the extra must be present when the activity opens.
     */
    private static String bibleIdExtra = "extraBibleId";
    /**
     * True when the shown translation differs from the one PersonPre marks as being read. It
     * chooses result code 2014 over RESULT_OK, and this class never sets it back to false.
     */
    private boolean hasChangeTrans = false;
    /**
     * isMultiple makes chapter or verse clicks collect entries instead of finishing. isConfirmShow
     * records whether the confirm bar has slid in, so show and hide each animate only once per
     * change.
     */
    private boolean isMultiple = false, isConfirmShow = false;

    //记录章节滑动的值
    private float startChapterX, startChapterY;
    private int chapterScrollMode = 0;//0代表没有滑动模式，1代表横向滑动模式,2代表竖屏全都不响应的模式，不让滑动了
    /**
     * True while a swipe is being released or a panel slide is running. The chapter and verse item
     * listeners ignore clicks while it is set, so lifting a finger after a drag does not count as
     * a pick. Each slide animation clears it when it ends.
     */
    private boolean isInScrolled = false;

    //记录经文滑动前的x,y
    private float startVerseX, startVerseY;
    private int verseScrollMode = 0;//0代表没有滑动模式，1代表横向滑动模式,2代表竖屏全都不响应的模式，不让滑动了


    /**
     * Opens the catalog for a translation id with request code 1034. The caller receives the
     * chosen book, chapter and verses, or one of the other result codes set in this class.
     */
    public static void start(Activity mContext, String bibleGoalId) {
        Intent intent = new Intent(mContext, HomeCatalogThreeActivity.class);
        intent.putExtra(bibleIdExtra, bibleGoalId);
        mContext.startActivityForResult(intent, 1034);
    }

    /**
     * Recomputes screenWidth, because hidden panels are parked at x = screenWidth. A 1080x2340
     * display gives 2340 in landscape and 1080 in portrait. Both panels are parked at once and the
     * view returns to the book list, so any open chapter or verse layer is dropped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横向的屏幕
            screenWidth = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        } else {//竖向的屏幕
            screenWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        }
        // Both panels are placed before setNowUI runs. Its slides then start and end at the same
        // x, and changeChapterLocal and changeVerseLocal skip the animation.
        chapterGrid.setX(screenWidth);
        verseShowContainer.setX(screenWidth);
        nowStatue = 0;
        setNowUI();
    }

    /**
     * Builds the adapters and listeners, loads the book grids for the translation in the extra,
     * restores the last position and shows the resulting layer. Order matters at the end:
     * initMemory fills the chapter and verse adapters and may set nowStatue to 2 before setNowUI
     * applies it. initPop must come after the adapters exist, because its handlers and
     * setMultiText use them and the views bound here.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        if (PersonPre.getCatalogFirstIn()) {
            PersonPre.saveCatalogFirstIn(true);
        }


        // Same measurement as onConfigurationChanged. Parking the panels at screenWidth puts them
        // fully past the right edge, so the book grids show first.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横向的屏幕
            screenWidth = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        } else {//竖向的屏幕
            screenWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        }
        bibleId = getIntent().getStringExtra(bibleIdExtra);
        chapterGrid.setX(screenWidth);
        verseShowContainer.setX(screenWidth);

        // Compared once here against the reading translation. Later translation switches can only
        // set the flag, never clear it.
        hasChangeTrans = !bibleId.equals(PersonPre.getReadingBibleId());
        bibleReadDao = new BibleReadDao();

        oldBookAdapter = new CatalogBookAdapter();
        newBookAdapter = new CatalogBookAdapter();
        chapterAdapter = new ChapterAdapter();
        verseAdapter = new VerseAdapter();
        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
        // One specific language value aligns the book title to the start, and every other value
        // aligns it to the end. The same check repeats wherever bibleId changes.
        if (bibleLanguage.equals("עִבְרִית")) {
            bookName.setGravity(Gravity.START);
        } else {
            bookName.setGravity(Gravity.END);
        }
        moreChooseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        catalogMultiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        moreChooseList.setAdapter(catalogMultiChooseAdapter);
        // Keeps the multi-choose adapter on the shown translation. Every later translation switch
        // repeats this call.
        catalogMultiChooseAdapter.changeBible(bibleId);

        // Tapping a child view of a selected entry removes that entry. The confirm bar slides out
        // when the last entry goes, and both grids redraw so their highlights drop the removed
        // item.
        catalogMultiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                catalogMultiChooseAdapter.removeItem(position);
                if (catalogMultiChooseAdapter.isEmpty()) {
                    hideVerseChoose();
                }
                chapterAdapter.notifyDataSetChanged();
                verseAdapter.notifyDataSetChanged();
            }
        });


        oldGrid.setAdapter(oldBookAdapter);
        newGrid.setAdapter(newBookAdapter);
        chapterGrid.setAdapter(chapterAdapter);
        verseGrid.setAdapter(verseAdapter);
        // true loads the list for the first grid and false the list for the second grid. A
        // translation switch reloads both the same way.
        oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
        newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
        bibleName.setText(bibleReadDao.getBibleName(bibleId));
        // Handles a tap on a book in the first grid. When chapters are hidden, the activity
        // finishes at once with the book's first chapter and verse -1. Otherwise the chapter list
        // opens for that book.
        oldGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookId = oldBookAdapter.getValue(position).getId();
                cacheVerseId = -1;
                if (!PersonPre.getChapterVisible()) {
                    if (oldBookAdapter.getValue(position) != null) {
                        // chapters is a JSON array of CatalogVerseDto, and its first entry decides
                        // the target. For a book listing ids 0, 1, 2 this gives 0, which the next
                        // check raises to 1 when introductions are hidden.
                        chapterId = gson.fromJson(oldBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)[0].getId();
                    } else {
                        chapterId = 1;
                    }
                    if (!PersonPre.getIntroVisible() && chapterId == 0) {
                        chapterId = 1;
                    }
                    setGoalResult(-1);
                    return;
                }
                if (oldBookAdapter.getValue(position) == null) {//失效了
                    return;
                }
                // The array is copied into an ArrayList because Arrays.asList is fixed-size and
                // the introduction entry may have to be removed. With introductions hidden, ids
                // [0, 1, …, 50] become [1, …, 50].
                List<CatalogVerseDto> chapterLists = new ArrayList<>(Arrays.asList(gson.fromJson(oldBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)));
                if (chapterLists.get(0).getId() == 0 && !PersonPre.getIntroVisible()) {
                    chapterLists.remove(0);
                }
                chapterAdapter.setList(chapterLists);
                // Setting nowStatue before setNowUI makes it slide the chapter panel to x = 0.
                nowStatue = 1;
                bookName.setText(oldBookAdapter.getValue(position).getName());
                setNowUI();
            }
        });
        // Handles the second grid exactly as the first-grid handler does, including the immediate
        // finish when chapters are hidden.
        newGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookId = newBookAdapter.getValue(position).getId();
                cacheVerseId = -1;
                if (!PersonPre.getChapterVisible()) {
                    if (newBookAdapter.getValue(position) == null) {
                        chapterId = 1;
                    } else {
                        chapterId = gson.fromJson(newBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)[0].getId();
                    }
                    if (!PersonPre.getIntroVisible() && chapterId == 0) {
                        chapterId = 1;
                    }
                    setGoalResult(-1);
                    return;
                }
                if (newBookAdapter.getValue(position) == null) {//失效了
                    return;
                }
                List<CatalogVerseDto> chapterLists = new ArrayList<>(Arrays.asList(gson.fromJson(newBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)));
                if (chapterLists.get(0).getId() == 0 && !PersonPre.getIntroVisible()) {
                    chapterLists.remove(0);
                }
                chapterAdapter.setList(chapterLists);
                nowStatue = 1;
                bookName.setText(newBookAdapter.getValue(position).getName());
                setNowUI();
            }
        });
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Releasing a swipe on this grid can also fire a click. isInScrolled swallows that
                // click until the slide back ends.
                if (isInScrolled) {
                    return;
                }
                cacheVerseId = -1;
                // Positions beyond the list are ignored, so a tap on a padding cell does nothing.
                if (position >= chapterAdapter.getmDataList().size()) {
                    return;
                }
                chapterId = chapterAdapter.getValue(position).getId();
                // With verses hidden, a chapter is the final pick. In multiple mode it is passed
                // on with verse -1 and the grid redraws its highlights; otherwise the activity
                // finishes with verse -1.
                if (!PersonPre.getVersesVisible()) {//不显示经文的模式了
                    if (isMultiple) {
                        catalogMultiChooseAdapter.addInDataChapter(bookId, chapterId, -1);
                        if (!catalogMultiChooseAdapter.isEmpty()) {
                            showVerseChoose();
                            moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
                        } else {
                            hideVerseChoose();
                        }
                        chapterAdapter.notifyDataSetChanged();
                        return;
                    }
                    setGoalResult(-1);
                    return;
                }
                nowStatue = 2;
                // The chapter's verses value is a count. getVerses expands it into ids 1..count
                // for the verse grid, so 25 gives cells 1 to 25.
                verseAdapter.setList(getVerses(chapterAdapter.getValue(position).getVerses()));
                // ts holds the chapter's headings. Each one becomes a line "i.title" after
                // BibleTextTools.doTitle, and the text is cleared first so headings from a
                // previous chapter do not stay. With no headings the view is hidden.
                if (chapterAdapter.getValue(position).getTs() != null && !chapterAdapter.getValue(position).getTs().isEmpty()) {
                    chapterTitle.setVisibility(View.VISIBLE);
                    chapterTitle.setText("");
                    for (ChapterTitleDto chapterTitleDto : chapterAdapter.getValue(position).getTs()) {
                        String s = BibleTextTools.doTitle(chapterTitleDto.getT());
                        chapterTitle.append(chapterTitleDto.getI() + "." + s + "\n");
                    }
                } else {
                    chapterTitle.setVisibility(View.GONE);
                }
                chapterName.setText(changeChapterId(chapterAdapter.getValue(position).getId()));
                setNowUI();
            }
        });
        // A verse tap in single mode finishes the activity with that verse. In multiple mode the
        // verse is passed with the current book and chapter to the multi-choose adapter. The
        // confirm bar then shows or hides depending on whether the selection is empty after the
        // call.
        verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isInScrolled) {
                    return;
                }
                if (isMultiple) {
                    catalogMultiChooseAdapter.addInData(bookId, chapterId, verseAdapter.getValue(position));
                    if (catalogMultiChooseAdapter.isEmpty()) {
                        hideVerseChoose();
                    } else {
                        moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
                        showVerseChoose();
                    }
                    verseAdapter.notifyDataSetChanged();
                } else {
                    setGoalResult(verseAdapter.getValue(position));
                }
            }
        });

        // Drag handler for the chapter panel. Touch x is relative to the panel, so adding the
        // panel's own x and subtracting the down point gives the panel's new left edge. Example:
        // panel at 0, down at 150, move to 180 gives 30. That is past the 20 px threshold, so
        // horizontal mode starts and the panel follows to x = 30.
        chapterGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float disX = event.getX() + chapterGrid.getX() - startChapterX;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each gesture starts undecided. Any touch here also drops the
                        // remembered-verse highlight.
                        chapterScrollMode = 0;
                        cacheVerseId = -1;
                        startChapterX = event.getX();
                        startChapterY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (chapterScrollMode) {
                            // Undecided gesture: more than 20 px to the right locks horizontal
                            // mode. More than 20 px of vertical movement first locks mode 2, after
                            // which moves are left to the grid's own scrolling.
                            case 0:
                                if (disX > 20) {
                                    // 开始左右滑动
                                    chapterScrollMode = 1;
                                    chapterGrid.setX(disX);
                                } else if (startChapterX != 0 && startChapterY != 0 && chapterScrollMode == 0 && Math.abs(event.getY() - startChapterY) > 20) {
                                    //开始上下滑动
                                    chapterScrollMode = 2;
                                    return false;
                                }
                                break;
                            // Horizontal mode consumes moves so the grid does not scroll
                            // underneath. A drag left of the start point moves the start point
                            // instead of pushing the panel past x = 0.
                            case 1:
                                if (disX < 0) {
                                    startChapterX = event.getX();
                                } else {
                                    chapterGrid.setX(disX);
                                }
                                return true;
                        }
                        break;
                    // On release, a panel beyond 100 px returns to the book list. Between 20 and
                    // 100 px it snaps back to 0 and marks isInScrolled, so the click from the
                    // release is ignored. setNowUI animates from wherever the finger left the
                    // panel.
                    case MotionEvent.ACTION_UP:
                        //滑动模式没有设置，说明没有滑动，就直接返回就行了
                        if (chapterScrollMode == 0) {
                            return false;
                        } else if (chapterScrollMode == 1) {
                            if (chapterGrid.getX() > 100) {
                                isInScrolled = true;
                                nowStatue = 0;
                                setNowUI();
                            } else {
                                if (chapterGrid.getX() > 20) {
                                    isInScrolled = true;
                                }
                                nowStatue = 1;
                                setNowUI();
                            }

                        }
                        break;
                }
                // Returning false lets the GridView still handle the event for its scrolling and
                // item clicks.
                return false;
            }
        });


        // Same gesture rules for the verse layer, using the verse container's x. A release past
        // 100 px goes back to the chapter layer.
        View.OnTouchListener verseScrollListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float diffX = event.getX() + verseShowContainer.getX() - startVerseX;
                float x = event.getX();
                float diffY = verseShowContainer.getY();
                float y = startVerseY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        verseScrollMode = 0;
                        cacheVerseId = -1;
                        startVerseX = event.getX();
                        startVerseY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (verseScrollMode) {
                            case 0:
                                if (diffX > 20) {
                                    verseScrollMode = 1;
                                    Logger.d("test", "x:" + diffX);
                                    verseShowContainer.setX(diffX);
                                } else if (startVerseX != 0 && startVerseY != 0 && verseScrollMode == 0 && Math.abs(event.getY() - startVerseY) > 20) {
                                    verseScrollMode = 2;
                                    return false;
                                }
                                break;
                            case 1:
                                if (diffX < 0) {
                                    startVerseX = event.getX();
                                } else {
                                    Logger.d("test", "x:" + diffX);
                                    verseShowContainer.setX(diffX);
                                }
                                return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (verseScrollMode == 0) {
                            return false;
                        } else if (verseScrollMode == 1) {
                            if (verseShowContainer.getX() > 100) {
                                isInScrolled = true;
                                nowStatue = 1;
                                setNowUI();
                            } else {
                                if (verseShowContainer.getX() > 20) {
                                    isInScrolled = true;
                                }
                                nowStatue = 2;
                                setNowUI();
                            }
                        }
                        break;
                }
                return false;
            }
        };
        // The listener is attached to both the grid and its scroll container, so a drag that
        // starts on either one moves the container.
        verseGrid.setOnTouchListener(verseScrollListener);
        verseShowContainer.setOnTouchListener(verseScrollListener);


        // The multiple-choice toggle is offered only when chapters are shown. The
        // chapter-visibility toggle in the popup hides it again.
        if (!PersonPre.getChapterVisible()) {
            verseMultiple.setVisibility(View.GONE);
        } else {
            verseMultiple.setVisibility(View.VISIBLE);
        }

        initMemory();
        setNowUI();
        setOldNewState();
        initPop();
    }

    /**
     * Restores the last saved position only when memory is enabled and a record exists. For a
     * translation with no introduction entry, a record pointing at chapter 0 is skipped; any other
     * record needs both chapters and verses visible. It fills the chapter and verse adapters
     * directly and sets nowStatue to 2, leaving the call to setNowUI to the caller.
     */
    private void initMemory() {
        if (!PersonPre.getMemoryFoot() || TextUtils.isEmpty(PersonPre.getMemoryFootData())) {
            return;
        }
        MemoryFootDto memoryFootDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
        boolean bible_has_sum = bibleReadDao.hasSum(bibleId);

        if (!bible_has_sum && memoryFootDto.getChapterId() == 0) {
            return;
        } else {
            if (!(PersonPre.getChapterVisible() && PersonPre.getVersesVisible())) {
                return;
            }
        }
        bookId = memoryFootDto.getBookId();
        bookName.setText(bibleReadDao.getBookName(bibleId, String.valueOf(bookId)));
        chapterId = memoryFootDto.getChapterId();
        chapterName.setText(changeChapterId(chapterId));

        CatalogBookDto catalogDataList;
        // Ids above 39 belong to the second grid. Book 40 is position 0 of newBookAdapter, and
        // book 5 is position 4 of oldBookAdapter.
        if (bookId > 39) {
            catalogDataList = newBookAdapter.getValue(bookId - 40);
        } else {
            catalogDataList = oldBookAdapter.getValue(bookId - 1);
        }
        if (catalogDataList != null) {
            // The introduction entry is kept here, unlike in the click handlers. As a result, list
            // position equals chapter id when the translation has an introduction.
            chapterAdapter.setList(Arrays.asList(gson.fromJson(catalogDataList.getChapters(), CatalogVerseDto[].class)));
        } else {
            return;
        }
        // Without an introduction, chapter 1 sits at index 0, so chapter 3 reads index 2. With
        // one, chapter 3 is at index 3.
        verseAdapter.setList(getVerses(chapterAdapter.getValue(!bible_has_sum ? chapterId - 1 : chapterId).getVerses()));
        if (memoryFootDto.getVerseId() != null && !memoryFootDto.getVerseId().isEmpty()) {
            // Only the first saved verse is highlighted. Book and chapter picks save -1, which
            // highlights nothing.
            cacheVerseId = memoryFootDto.getVerseId().get(0);
            verseAdapter.notifyDataSetChanged();
        }
        nowStatue = 2;
    }

    /**
     * Slides the chapter panel from x to y over 300 ms and holds isInScrolled until the slide
     * ends. Equal positions skip the animation and leave the flag unchanged.
     */
    private void changeChapterLocal(float x, float y) {
        if (x == y) {
            return;
        }
        isInScrolled = true;
        ValueAnimator va = ValueAnimator.ofFloat(x, y);
        va.setDuration(300);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                chapterGrid.setX((float) animation.getAnimatedValue());
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isInScrolled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * Same 300 ms slide for the verse container, used by setNowUI together with
     * changeChapterLocal.
     */
    private void changeVerseLocal(float x, float y) {
        Log.e(TAG, "changeVerseLocal: " + x + "  " + y);
        if (x == y) {
            return;
        }
        isInScrolled = true;
        ValueAnimator va = ValueAnimator.ofFloat(x, y);
        va.setDuration(300);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                verseShowContainer.setX((float) animation.getAnimatedValue());
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isInScrolled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * Slides the back button right by a quarter of the screen width while fading the confirm
     * button in. With screenWidth 1080 the value runs from 0 to 270, and alpha reaches 0.5 at 135.
     * Nothing happens if the bar is already shown or the selection is empty.
     */
    private void showVerseChoose() {
        if (isConfirmShow) {
            return;
        }
        if (catalogMultiChooseAdapter.isEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofFloat(0, screenWidth / 4.0f);
        va.setDuration(300);
        va.setRepeatCount(0);
        isConfirmShow = true;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activityBack.setTranslationX((float) animation.getAnimatedValue());
                confirmVerseChoose.setAlpha((float) animation.getAnimatedValue() / (screenWidth / 4));
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isInScrolled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }


    /**
     * In multiple mode the label names verse or chapter selection, following verse visibility.
     * Otherwise it shows the plain multiple label. The verse-visibility toggle calls this again
     * after each change.
     */
    private void setMultiText() {
        if (isMultiple) {
            if (PersonPre.getVersesVisible()) {
                verseMultipleText.setText(getString(R.string.verse_more_choose));
            } else {
                verseMultipleText.setText(getString(R.string.chapter_more_choose));
            }
        } else {
            verseMultipleText.setText(getString(R.string.multiple));
        }
    }

    /**
     * Reverse of showVerseChoose. It runs only when the bar is shown and the selection is empty,
     * so callers can call it after any change without checking.
     */
    private void hideVerseChoose() {
        if (!isConfirmShow) {
            return;
        }
        if (!catalogMultiChooseAdapter.isEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofFloat(screenWidth / 4.0f, 0.0f);
        va.setDuration(300);
        va.setRepeatCount(0);
        isConfirmShow = false;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activityBack.setTranslationX((float) animation.getAnimatedValue());
                confirmVerseChoose.setAlpha((float) animation.getAnimatedValue() / (screenWidth / 4));
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isInScrolled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * Finishes with the pick as a one-element verse list, where -1 means no verse. When memory is
     * enabled, the same book, chapter and list are saved as JSON for initMemory to restore next
     * time. The result code is 2014 if the translation differs from the reading one, else
     * RESULT_OK.
     */
    private void setGoalResult(int verseId) {
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
        intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
        List<Integer> verseIds = new ArrayList<>();
        verseIds.add(verseId);
        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", (ArrayList<Integer>) verseIds);

        if (PersonPre.getMemoryFoot()) {
            MemoryFootDto memoryFootDto = new MemoryFootDto();
            memoryFootDto.setBookId(bookId);
            memoryFootDto.setChapterId(chapterId);
            memoryFootDto.setVerseId((ArrayList<Integer>) verseIds);
            PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
        }
        setResult(hasChangeTrans ? 2014 : Activity.RESULT_OK, intent);
        finish();
    }

    //设置当前的UI状态
    private void setNowUI() {
        // Each layer sets the header views and the panel targets. Layer 0 parks both panels at
        // screenWidth, layer 1 brings chapters to 0 and parks verses, and layer 2 brings both to
        // 0. Layers 0 and 1 also try hideVerseChoose, which only takes effect once the selection
        // is empty.
        switch (nowStatue) {
            case 0:
                catalogText.setVisibility(View.VISIBLE);
                catalogBack.setVisibility(View.GONE);
                toggleChapter.setVisibility(View.GONE);
                bibleChoose.setVisibility(View.VISIBLE);
                catalogRecord.setVisibility(View.VISIBLE);
                moreFunction.setVisibility(View.VISIBLE);
                bookName.setVisibility(View.GONE);
                chapterContainer.setVisibility(View.GONE);
                verseContainer.setVisibility(View.GONE);

                chooseBookName.setVisibility(View.VISIBLE);
                changeChapterLocal(chapterGrid.getX(), screenWidth);
                changeVerseLocal(verseShowContainer.getX(), screenWidth);
                hideVerseChoose();
                break;
            case 1:
                catalogText.setVisibility(View.GONE);
                catalogBack.setVisibility(View.VISIBLE);
                toggleChapter.setVisibility(View.VISIBLE);
                bibleChoose.setVisibility(View.GONE);
                moreFunction.setVisibility(View.GONE);
                catalogRecord.setVisibility(View.GONE);
                bookName.setVisibility(View.VISIBLE);
                chapterContainer.setVisibility(View.VISIBLE);
                // Layer 1 shows the generic chapters label as the selected tab. Layer 2 keeps the
                // chapter number the click handler or initMemory wrote before calling this method.
                chapterName.setText(getString(R.string.chapter_names));
                chapterName.setSelected(true);

                chooseBookName.setVisibility(View.GONE);
                if (!PersonPre.getVersesVisible()) {
                    verseContainer.setVisibility(View.GONE);
                } else {
                    verseContainer.setVisibility(View.VISIBLE);
                }
                verseChoose.setVisibility(View.GONE);
                chapterChoose.setVisibility(View.VISIBLE);


                changeChapterLocal(chapterGrid.getX(), 0);
                changeVerseLocal(verseShowContainer.getX(), screenWidth);
                hideVerseChoose();
                break;
            case 2:
                chapterName.setSelected(false);
                catalogText.setVisibility(View.GONE);
                catalogBack.setVisibility(View.VISIBLE);
                toggleChapter.setVisibility(View.VISIBLE);
                bibleChoose.setVisibility(View.GONE);
                moreFunction.setVisibility(View.GONE);
                catalogRecord.setVisibility(View.GONE);
                bookName.setVisibility(View.VISIBLE);
                chapterContainer.setVisibility(View.VISIBLE);

                chooseBookName.setVisibility(View.GONE);
                if (!PersonPre.getVersesVisible()) {
                    verseContainer.setVisibility(View.GONE);
                } else {
                    verseContainer.setVisibility(View.VISIBLE);
                }
                verseChoose.setVisibility(View.VISIBLE);
                chapterChoose.setVisibility(View.GONE);

                changeChapterLocal(chapterGrid.getX(), 0);
                changeVerseLocal(verseShowContainer.getX(), 0);
                break;
        }
    }

    /**
     * oldNewState has four values: 0 shows both grids, 1 only the first, 2 only the second, and 3
     * neither. A collapsed grid gets its show icon selected and the item background on its header,
     * and the label colour switches to the accent whenever any grid is collapsed.
     */
    private void setOldNewState() {
        switch (oldNewState) {
            case 0:
                chooseBookName.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                chooseBookName.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.VISIBLE);
                oldShow.setSelected(false);
                newShow.setSelected(false);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                newBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                break;
            case 1:
                chooseBookName.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                chooseBookName.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.GONE);
                oldShow.setSelected(false);
                newShow.setSelected(true);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                newBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
            case 2:
                chooseBookName.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                chooseBookName.setText(getString(R.string.choose_old_t));
                oldGrid.setVisibility(View.GONE);
                newGrid.setVisibility(View.VISIBLE);
                oldShow.setSelected(true);
                newShow.setSelected(false);
                newBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
            case 3:
                chooseBookName.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                chooseBookName.setText(getString(R.string.expand_all_catalog));
                oldGrid.setVisibility(View.GONE);
                newGrid.setVisibility(View.GONE);
                oldShow.setSelected(true);
                newShow.setSelected(true);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                newBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
        }
    }

    /**
     * Returns the ids 1..end in order. An end of 0 or less gives an empty list and an empty verse
     * grid.
     */
    private List<Integer> getVerses(int end) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= end; i++) {
            ids.add(i);
        }
        return ids;
    }

    //记录用户上次阅读的是旧约还是新约
    @Override
    protected void onDestroy() {
        // Ids above 39 count as the second grid's books. bookId is still 0 when nothing was
        // picked, which saves false.
        if (bookId > 39) {
            PersonPre.saveLastReadTestament(true);
        } else {
            PersonPre.saveLastReadTestament(false);
        }
        super.onDestroy();
    }

    /**
     * Popups built in initPop. The three ImageViews are the toggles inside the function popup, and
     * they are fields so their listeners can update each other's selected state.
     */
    private PopupWindows popupWindows, transPop;
    private ImageView chapterVisible, verseVisible, memoryFoot;
    private FrameLayout verseVisibleContainer;

    //初始化更多功能的弹出框
    private void initPop() {
        // Builds the function popup (chapter, verse and memory toggles, plus the layout style
        // choice) and the translation popup. The toggles write PersonPre at once, and this class
        // reads those values again on every click and redraw.
        popupWindows = new PopupWindows(this);
        popupWindows.setAnimationStyle(R.style.pop_show_animation);
        View popView = popupWindows.initPopupWindow(R.layout.pop_catalog_function_set);
        SkinManager.getInstance().injectSkin(popView);
        chapterVisible = popView.findViewById(R.id.chapter_visible);
        verseVisible = popView.findViewById(R.id.verse_visible);
        verseVisibleContainer = popView.findViewById(R.id.verse_visible_container);
        memoryFoot = popView.findViewById(R.id.choose_history);

        verseVisible.setSelected(PersonPre.getVersesVisible());
        chapterVisible.setSelected(PersonPre.getChapterVisible());
        setMultiText();
        memoryFoot.setSelected(PersonPre.getMemoryFoot());
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }
        // Hiding chapters also hides verses, leaves multiple mode and clears any selection,
        // because book clicks then finish at once. Turning chapters back on shows the verse toggle
        // row and the multiple toggle again.
        chapterVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheVerseId = -1;
                if (PersonPre.getChapterVisible()) {
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);

                    chapterVisible.setSelected(false);
                    verseVisible.setSelected(false);
                    verseMultiple.setVisibility(View.GONE);
                    verseVisibleContainer.setVisibility(View.GONE);
                    isMultiple = false;
                    verseMultiple.setSelected(false);
                    if (!catalogMultiChooseAdapter.isEmpty()) {
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                    }
                    verseAdapter.notifyDataSetChanged();
                } else {
                    PersonPre.saveChapterVisible(true);
                    verseVisibleContainer.setVisibility(View.VISIBLE);
                    verseMultiple.setVisibility(View.VISIBLE);
                    chapterVisible.setSelected(true);
                }
            }
        });
        // Changing verse visibility clears any selection in both directions, because entries are
        // added per verse or per chapter depending on this flag. Turning verses on is refused
        // while chapters are hidden.
        verseVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheVerseId = -1;
                if (PersonPre.getVersesVisible()) {
                    PersonPre.saveVersesVisible(false);


                    verseVisible.setSelected(false);
                    if (!catalogMultiChooseAdapter.isEmpty()) {
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                    }
                    verseAdapter.notifyDataSetChanged();
                } else {
                    if (!PersonPre.getChapterVisible()) {
                        return;
                    }
                    if (!catalogMultiChooseAdapter.isEmpty()) {
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                    }
                    PersonPre.saveVersesVisible(true);
                    verseVisible.setSelected(true);
                }
                setMultiText();
            }
        });
        // Only the flag changes. An existing saved record stays and is read again once the flag is
        // back on.
        memoryFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getMemoryFoot()) {
                    PersonPre.saveMemoryFoot(false);
                    memoryFoot.setSelected(false);
                } else {
                    PersonPre.saveMemoryFoot(true);
                    memoryFoot.setSelected(true);
                }

            }
        });


        // The current layout is preselected. Choosing either other style saves it and finishes
        // with 2007, adding the translation id only when it differs from the reading one.
        popView.findViewById(R.id.tradition_style_choose).setSelected(true);
        popView.findViewById(R.id.tradition_select).setVisibility(View.VISIBLE);
        popView.findViewById(R.id.hor_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                PersonPre.saveHomeCatalogStyle(0);
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    setResult(2007, intent);
                } else {
                    setResult(2007);
                }
                finish();
            }
        });
        popView.findViewById(R.id.ver_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                PersonPre.saveHomeCatalogStyle(1);
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    setResult(2007, intent);
                } else {
                    setResult(2007);
                }
                finish();
            }
        });
        popView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });


        //版本的弹出框
        transPop = new PopupWindows(this);
        View transPopView = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(transPopView);
        // Opens resource management with request code 1008. onActivityResult reloads the
        // translation list when that screen returns 2009.
        transPopView.findViewById(R.id.add_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.startF(mContext, false, 0, 1008);
            }
        });
        transPopView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPop.dismiss();
            }
        });


        transChooseList = transPopView.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));

        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectId(bibleId);
        // Picking a translation reloads both book grids and the names, drops any selection and
        // closes the popup. nowStatue is left unchanged.
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cacheVerseId = -1;
                bibleId = transChooseAdapter.getValue(position).getId();
                bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                if (bibleLanguage.equals("עִבְרִית")) {
                    bookName.setGravity(Gravity.START);
                } else {
                    bookName.setGravity(Gravity.END);
                }
                catalogMultiChooseAdapter.changeBible(bibleId);
                transChooseAdapter.setSelectId(bibleId);
                bibleName.setText(bibleReadDao.getBibleName(bibleId));
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    hasChangeTrans = true;
                }
                oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
                newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
                if (!catalogMultiChooseAdapter.isEmpty()) {
                    catalogMultiChooseAdapter.clear();
                    hideVerseChoose();
                }
                transPop.dismiss();
            }
        });
        initTransData();
    }


    //获取译本信息
    private ListView transChooseList;
    private TransChooseAdapter transChooseAdapter;


    /**
     * Fills the translation list from BibleTranslateDataTools. More than three entries fix the
     * list at 171 dp so it scrolls; three or fewer wrap their content. An exception is printed and
     * the list keeps its previous entries.
     */
    private void initTransData() {
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> bibleTransList = bibleTranslateDataTools.getTransList();
            transChooseAdapter.setList(bibleTransList);
            LinearLayout.LayoutParams layoutParams;
            if (bibleTransList.size() > 3) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171.0f));
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Click handler bound by the xUtils annotation. book_name and chapter_name act as breadcrumbs:
     * the book name goes back to the book list from either deeper layer, and the chapter name goes
     * from verses back to chapters.
     */
    @Event(value = {R.id.activity_back, R.id.catalog_back, R.id.more_function, R.id.bible_choose, R.id.toggle_chapter, R.id.catalog_record,
            R.id.confirm_verse_choose, R.id.choose_book_new_old, R.id.old_back, R.id.new_back, R.id.verse_multiple, R.id.chapter_name, R.id.book_name})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.catalog_back:
                nowStatue = 0;
                setNowUI();
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.catalog_record:
                ReadRecordLabelActivity.start(this, false);
                break;
            case R.id.more_function:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.bible_choose:
                transPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.toggle_chapter:
                break;
            case R.id.book_name:
                if (nowStatue > 0) {
                    nowStatue = 0;
                    cacheVerseId = -1;
                    setNowUI();
                }
                break;
            case R.id.chapter_name:
                if (nowStatue == 2) {
                    nowStatue = 1;
                    cacheVerseId = -1;
                    setNowUI();
                }
                break;
            // The label alternates between showing one grid at a time. From both open it shows
            // only the second grid, then flips between 2 and 1. From both collapsed it opens both.
            case R.id.choose_book_new_old:
                switch (oldNewState) {
                    case 0:
                        oldNewState = 2;
                        break;
                    case 2:
                        oldNewState = 1;
                        break;
                    case 1:
                        oldNewState = 2;
                        break;
                    case 3:
                        oldNewState = 0;
                        break;
                }
                setOldNewState();
                break;
            // The first grid's header toggles only that grid: 0↔2 and 1↔3.
            case R.id.old_back:
                switch (oldNewState) {
                    case 0:
                        oldNewState = 2;
                        break;
                    case 2:
                        oldNewState = 0;
                        break;
                    case 1:
                        oldNewState = 3;
                        break;
                    case 3:
                        oldNewState = 1;
                        break;
                }
                setOldNewState();
                break;
            // The second grid's header toggles only that grid: 0↔1 and 2↔3.
            case R.id.new_back:
                switch (oldNewState) {
                    case 0:
                        oldNewState = 1;
                        break;
                    case 1:
                        oldNewState = 0;
                        break;
                    case 2:
                        oldNewState = 3;
                        break;
                    case 3:
                        oldNewState = 2;
                        break;
                }
                setOldNewState();
                break;
            // Leaving multiple mode discards the selection and hides the bar. The verse grid
            // redraws either way, because its colours depend on isMultiple.
            case R.id.verse_multiple:
                cacheVerseId = -1;
                if (isMultiple) {
                    isMultiple = false;
                    verseMultiple.setSelected(false);
                    setMultiText();
                    catalogMultiChooseAdapter.clear();
                    hideVerseChoose();
                } else {
                    isMultiple = true;
                    verseMultiple.setSelected(true);
                    setMultiText();
                }
                verseAdapter.notifyDataSetChanged();
                break;

            // Sends the selection to CatalogCheckActivity as JSON of the adapter's data, together
            // with the translation id. An empty selection does nothing.
            case R.id.confirm_verse_choose:
                if (catalogMultiChooseAdapter.isEmpty()) {
                    return;
                }
                CatalogCheckActivity.start(this, gson.toJson(catalogMultiChooseAdapter.getData()), bibleId);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                // On 2009 from resource management the translation list is reloaded and the
                // translation counts as changed.
                if (resultCode == 2009) {
                    hasChangeTrans = true;
                    initTransData();
                    // If the shown translation is gone, the first entry of the reloaded list
                    // becomes current, and its name, language alignment and book grids are loaded.
                    if (!transChooseAdapter.hasId(bibleId)) {
                        bibleId = transChooseAdapter.getValue(0).getId();
                        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                        if (bibleLanguage.equals("עִבְרִית")) {
                            bookName.setGravity(Gravity.START);
                        } else {
                            bookName.setGravity(Gravity.END);
                        }
                        catalogMultiChooseAdapter.changeBible(bibleId);
                        transChooseAdapter.setSelectId(bibleId);
                        bibleName.setText(bibleReadDao.getBibleName(bibleId));
                        oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
                        newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
                        if (!catalogMultiChooseAdapter.isEmpty()) {
                            catalogMultiChooseAdapter.clear();
                            hideVerseChoose();
                        }
                    }
                }
                break;

            // Any returned data is passed straight back to the caller under code 2024.
            case 1015:
                if (data != null) {
                    setResult(2024, data);
                    finish();
                }
                break;
            case 1063:
                if (data != null) {
                    if (resultCode == 1064) {
                        int resultBookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int resultChapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        // An empty verse list becomes [-1], the same no-verse marker that
                        // setGoalResult sends.
                        if (verseIds.isEmpty()) {
                            verseIds.add(-1);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPhome_book_result_id", resultBookId);
                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", resultChapterId);
                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Any other result code passes the returned data through, using 2014 when
                        // the translation changed.
                        setResult(hasChangeTrans ? 2014 : RESULT_OK, data);
                        finish();
                    }
                }
                break;

        }
    }

    /**
     * One cell per chapter entry, with id 0 shown as the introduction label. The last cell shows a
     * bottom spacer. Cells appear selected only in chapter-level multiple mode, meaning multiple
     * mode with verses hidden.
     */
    private class ChapterAdapter extends BaseListAdapter<CatalogVerseDto> {
        private LayoutInflater inflater;

        ChapterAdapter() {
            mContext = HomeCatalogThreeActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemId.setText(changeId(mDataList.get(position).getId()));
            holder.itemId.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
            holder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            if (position == mDataList.size() - 1) {
                holder.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                holder.bottomSpace.setVisibility(View.GONE);
            }
            if (isMultiple && !PersonPre.getVersesVisible()) {
                // Chapter entries are looked up by the key bookId%chapterId, for example "5%3" for
                // book 5, chapter 3.
                if (catalogMultiChooseAdapter.containsKey(bookId + "%" + mDataList.get(position).getId())) {
                    holder.itemId.setSelected(true);
                } else {
                    holder.itemId.setSelected(false);
                }
            } else {
                holder.itemId.setSelected(false);
            }


            return convertView;
        }

        /**
         * Views are injected by xUtils once per inflated cell and kept in the view's tag, so
         * recycled cells skip the lookup.
         */
        private class ViewHolder {
            @ViewInject(R.id.item_id)
            TextView itemId;
            @ViewInject(R.id.bottom_space)
            View bottomSpace;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    private String TAG = this.toString();

    /**
     * Cells are the verse numbers produced by getVerses for the open chapter.
     */
    private class VerseAdapter extends BaseListAdapter<Integer> {

        private LayoutInflater inflater;

        VerseAdapter() {
            mContext = HomeCatalogThreeActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemId.setText(changeId(mDataList.get(position)));
            // Selection colours apply in multiple mode and while a remembered verse is shown.
            // Otherwise the cells use the plain pressed-state colours.
            if (isMultiple || cacheVerseId != -1) {
                holder.itemId.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_dark : R.color.common_select_color_red));
                holder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : R.drawable.catalog_item_select_light);
            } else {
                holder.itemId.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
                holder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            }
            // A verse is marked when the selection for the current book and chapter contains it,
            // or when it equals cacheVerseId from initMemory.
            CommonChooseDto commonChooseDto = catalogMultiChooseAdapter.getGoalData(bookId, chapterId);
            if (commonChooseDto != null && commonChooseDto.getVerses() != null && commonChooseDto.getVerses().contains(mDataList.get(position))) {
                holder.itemId.setSelected(true);
            } else {
                if (cacheVerseId == mDataList.get(position)) {
                    Log.e(TAG, "getView: " + cacheVerseId);
                    holder.itemId.setSelected(true);
                } else {
                    holder.itemId.setSelected(false);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.item_id)
            TextView itemId;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Id 0 shows the introduction label, and any other id shows as its number, for example 12 as
     * "12".
     */
    private String changeId(int id) {
        String showText = String.valueOf(id);
        if (id == 0) {
            showText = getString(R.string.introduce);
        }
        return showText;
    }

    /**
     * Formats a chapter id through chapter_num_text for the header. Id 0 shows the introduction
     * label instead.
     */
    private String changeChapterId(int id) {
        String showText = getString(R.string.chapter_num_text, id);
        if (id == 0) {
            showText = getString(R.string.introduce);
        }
        return showText;
    }

    // 旧约和新约使用同一个适配器
    private class CatalogBookAdapter extends BaseListAdapter<CatalogBookDto> {

        private LayoutInflater inflater;

        CatalogBookAdapter() {
            mContext = HomeCatalogThreeActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Each cell shows the entry's nameMin in the book_name view and its name in the book_min
         * view. Dark or light colours are read from PersonPre on every bind, so a theme change
         * shows on the next redraw.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_trandition_catalog, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookName.setText(mDataList.get(position).getNameMin());
            holder.bookMin.setText(mDataList.get(position).getName());
            holder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            holder.bookName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light2));
            holder.bookMin.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.book_name)
            TextView bookName;
            @ViewInject(R.id.book_min)
            TextView bookMin;
            @ViewInject(R.id.item_back)
            LinearLayout itemBack;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

}
