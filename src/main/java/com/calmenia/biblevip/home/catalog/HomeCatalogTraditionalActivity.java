/*
 * Presents a three-level Bible catalog picker (books, then chapters, then verses) and hands the
 * chosen location back to the calling activity through setResult. The two book grids are filled
 * from BibleReadDao. A book tap parses that book's chapter JSON into chapterGrid, and a chapter
 * tap fills verseGrid with the numbers 1..n. The field nowStatue records the current level, and
 * setNowUI turns it into visibility changes and into slide animations that move chapterGrid and
 * verseShowContainer between x = 0 and x = screenWidth; touch listeners let a rightward drag go
 * back one level. In multi-select mode, picks build up in catalogMultiChooseAdapter and are
 * confirmed as one JSON list, while PersonPre preferences decide whether the chapter and verse
 * levels appear at all.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.ChapterTitleDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_home_catalog_traditional)
public class HomeCatalogTraditionalActivity extends BaseBibleActivity {

    @ViewInject(R.id.bible_name)
    TextView bibleName;

    @ViewInject(R.id.new_grid)
    GridView newGrid;
    @ViewInject(R.id.old_grid)
    GridView oldGrid;

    @ViewInject(R.id.chapter_grid)
    GridView chapterGrid;
    @ViewInject(R.id.verse_grid)
    GridView verseGrid;

    @ViewInject(R.id.chapter_name)
    TextView chapterName;


    @ViewInject(R.id.toggle_chapter)
    ImageView toggleChapter;

    @ViewInject(R.id.catalog_back)
    ImageView catalogBack;

    @ViewInject(R.id.confirm_verse_choose)
    TextView confirmVerseChoose;

    @ViewInject(R.id.catalog_text)
    TextView catalogText;


    @ViewInject(R.id.book_name)
    TextView bookName;

    /**
     * chapterChoose and verseChoose are level indicators; setNowUI shows exactly one of them at
     * level 1 and level 2.
     */
    @ViewInject(R.id.chapter_choose)
    View chapterChoose;

    @ViewInject(R.id.choose_book_new_old)
    TextView chooseBookName;

    @ViewInject(R.id.old_show)
    ImageView oldShow;
    @ViewInject(R.id.new_show)
    ImageView newShow;

    @ViewInject(R.id.chapter_title)
    TextView chapterTitle;

    @ViewInject(R.id.old_back)
    FrameLayout oldBack;
    @ViewInject(R.id.new_back)
    FrameLayout newBack;


    /**
     * Horizontal strip listing the current multi-select picks; each item has a child view whose
     * click removes that pick.
     */
    @ViewInject(R.id.more_choose_list)
    RecyclerView moreChooseList;

    @ViewInject(R.id.verse_choose)
    View verseChoose;

    @ViewInject(R.id.verse_multiple_text)
    TextView verseMultipleText;

    @ViewInject(R.id.verse_multiple)
    LinearLayout verseMultiple;

    /**
     * The verse level slides as this whole container, not as verseGrid, so every x read or write
     * for verses goes through verseShowContainer.
     */
    @ViewInject(R.id.verse_show_container)
    ScrollView verseShowContainer;

    @ViewInject(R.id.bible_choose)
    LinearLayout bibleChoose;

    @ViewInject(R.id.catalog_record)
    View catalogRecord;

    @ViewInject(R.id.more_function)
    View moreFunction;

    @ViewInject(R.id.activity_back)
    ImageView activityBack;

    @ViewInject(R.id.verse_container)
    FrameLayout verseContainer;

    @ViewInject(R.id.chapter_container)
    FrameLayout chapterContainer;

    @ViewInject(R.id.more_choose_container)
    FrameLayout moreChooseContainer;

    /**
     * Holds the multi-select picks and is also read by ChapterAdapter and VerseAdapter to decide
     * selected state, so both grids must be notified after it changes.
     */
    private CatalogMultiChooseAdapter catalogMultiChooseAdapter;

    /**
     * All catalog, book-name and language lookups go through this DAO, keyed by the current
     * bibleId.
     */
    private BibleReadDao bibleReadDao;
    private Gson gson;

    private CatalogBookAdapter newBookAdapter;
    private CatalogBookAdapter oldBookAdapter;

    private VerseAdapter verseAdapter;
    private ChapterAdapter chapterAdapter;

    /**
     * popupWindows is the settings popup and transPop the translation list. Both are built once in
     * initPop, and the fields below stay null until that has run.
     */
    private PopupWindows popupWindows;
    private PopupWindows transPop;
    private ListView transChooseList;
    private TransChooseAdapter transChooseAdapter;

    // 1 选择chapter 2选择verse
    private int nowStatue = 0;

    /**
     * These point at views inside the settings popup and are assigned only in initPop.
     */
    private ImageView chapterVisible;
    private ImageView verseVisible;
    private FrameLayout verseVisibleContainer;
    private ImageView memoryFoot;


    //当前传进来的
    private static String bibleIdExtra = "extraBibleId";
    /**
     * Intent extra keys shared by the start overloads, which write them, and initWidget, which
     * reads them back.
     */
    private static String confirmBack = "confirmBack";
    private static String odlOrNewType = "odlOrNewType";
    //bible
    private String bibleId;
    //选中的bookId
    private int bookId;
    //选中的章节ID
    private int chapterId;
    /**
     * -1 means no remembered verse. Any other value is a verse number restored from the saved
     * footprint, which VerseAdapter highlights; almost every navigation or setting change resets
     * it to -1.
     */
    private int cacheVerseId = -1;

    /**
     * When true, confirming a multi-select returns the JSON list straight to the caller instead of
     * opening CatalogCheckActivity.
     */
    boolean confirmBackFlag;
    /**
     * True once the shown bible differs from the reading bible; single picks then finish with
     * result code 2014 instead of RESULT_OK.
     */
    private boolean hasChangeTrans = false;


    // 0 全部显示 1旧约 2新约 3全收缩
    private int oldNewState = 0;
    /**
     * Multi-select mode. It changes a chapter or verse tap from finishing the activity into adding
     * a pick.
     */
    private boolean isMultiple = false;
    private String bibleLanguage;
    /**
     * Tracks whether the confirm reveal has run, so showVerseChoose and hideVerseChoose each
     * animate only once per change of state.
     */
    private boolean isConfirmShow = false;

    /**
     * Per-gesture drag state: 0 means not yet decided, 1 means a horizontal drag has been claimed,
     * 2 means vertical scrolling is left to the grid. Each ACTION_DOWN resets it.
     */
    private int chapterScrollMode = 0;
    private int verseScrollMode = 0;

    /**
     * Down coordinates in the panel's own local space. The X value is moved to the current finger
     * position when a drag reverses past its start.
     */
    private float startChapterX;
    private float startVerseX;
    private float startChapterY;
    private float startVerseY;

    /**
     * The larger display dimension in landscape and the smaller one in portrait. It is the resting
     * off-screen x of both sliding panels and the basis of the confirm reveal distance.
     */
    private int screenWidth;

    /**
     * Makes grid item clicks be ignored while a slide animation runs, or right after a drag
     * released more than 20 px; it is cleared when an animation ends.
     */
    private boolean isInScrolled = false;

    /**
     * Read from the intent; 0 opens with oldNewState 1, and any other value opens with oldNewState
     * 2.
     */
    int oldNewType = 0;

    /**
     * Log tag built from Object.toString, so it carries the class name plus an identity hash.
     */
    private String TAG = toString();

    /**
     * Every start overload uses request code 1034. This one passes only the bible id, so
     * confirmBackFlag reads false and oldNewType reads 0.
     */
    public static void start(Activity activity, String bibleId) {
        Intent intent = new Intent(activity, HomeCatalogTraditionalActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * oldOrNewType only chooses which book grid is visible at first (see the end of initWidget).
     */
    public static void start(Activity activity, String bibleId,int oldOrNewType) {
        Intent intent = new Intent(activity, HomeCatalogTraditionalActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(odlOrNewType, oldOrNewType);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * Passing true makes a confirmed multi-select return its list to the caller rather than
     * opening CatalogCheckActivity.
     */
    public static void start(Activity activity, String bibleId, boolean confirmBack1) {
        Intent intent = new Intent(activity, HomeCatalogTraditionalActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(confirmBack, confirmBack1);
        activity.startActivityForResult(intent, 1034);
    }


    /**
     * Recomputes screenWidth for the new orientation. On a 1080x2340 display, landscape gives max
     * = 2340 and portrait gives min = 1080. Both panels are parked at the new width, and the view
     * drops back to the book level because any earlier offset was based on the old width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //这里得到现在的横竖屏状态
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth =  Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
        } else {
            screenWidth = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
        }
        chapterGrid.setX(screenWidth);
        verseShowContainer.setX(screenWidth);
        // The panels were just placed at screenWidth, so the slide animations that setNowUI starts
        // see now == goal and return without animating.
        nowStatue = 0;
        setNowUI();
    }

    /**
     * Builds adapters, loads data, wires the grid and drag listeners, and then applies the first
     * UI state. The adapters must exist before initMemory, which reads them. initMemory must run
     * before setNowUI so a restored level 2 is what gets shown. initPop calls setMultiText and
     * wires the popups, so it needs the injected views.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        if (PersonPre.getCatalogFirstIn()) {
            PersonPre.saveCatalogFirstIn(true);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Same orientation rule as onConfigurationChanged: the width along the current horizontal
        // axis.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth =  Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
        } else {
            screenWidth = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
        }

        bibleId = getIntent().getStringExtra(bibleIdExtra);
        confirmBackFlag = getIntent().getBooleanExtra(confirmBack, false);
        oldNewType = getIntent().getIntExtra(odlOrNewType,0);
        // Both panels start off-screen to the right, so only the book grids are visible at level
        // 0.
        chapterGrid.setX(screenWidth);
        verseShowContainer.setX(screenWidth);
        // Marks the translation as changed from the start when the caller opened a bible other
        // than the one being read.
        hasChangeTrans = !bibleId.equals(PersonPre.getReadingBibleId());
        bibleReadDao = new BibleReadDao();
        oldBookAdapter = new CatalogBookAdapter();
        newBookAdapter = new CatalogBookAdapter();
        chapterAdapter = new ChapterAdapter();
        verseAdapter = new VerseAdapter();
        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
        // bookName is aligned START for one specific language value and END for all others; the
        // same check is repeated wherever bibleId changes.
        if ("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea".equals(bibleLanguage)) {
            bookName.setGravity(Gravity.START);
        } else {
            bookName.setGravity(Gravity.END);
        }
        // Picks scroll horizontally so the newest one can be brought into view with
        // scrollToPosition.
        moreChooseList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        catalogMultiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        moreChooseList.setAdapter(catalogMultiChooseAdapter);
        // Tells the multi-select adapter which bible its picks belong to; this is called again on
        // every bible switch.
        catalogMultiChooseAdapter.changeBible(bibleId);
        catalogMultiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                catalogMultiChooseAdapter.removeItem(i);
                if (catalogMultiChooseAdapter.isEmpty()) {
                    hideVerseChoose();
                }
                chapterAdapter.notifyDataSetChanged();
                verseAdapter.notifyDataSetChanged();
            }
        });

        // Adapters are attached before their lists are set, so the setList calls below show up
        // directly in the grids.
        oldGrid.setAdapter(oldBookAdapter);
        newGrid.setAdapter(newBookAdapter);
        chapterGrid.setAdapter(chapterAdapter);
        verseGrid.setAdapter(verseAdapter);

        // The boolean selects the list for oldBookAdapter (true) or newBookAdapter (false) from
        // the same bible.
        oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
        newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));

        bibleName.setText(bibleReadDao.getBibleName(bibleId));

        oldGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookId = oldBookAdapter.getValue(position).getId();
                cacheVerseId = -1;

                if (!PersonPre.getChapterVisible()) {
                    if (oldBookAdapter.getValue(position) != null) {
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
                if (oldBookAdapter.getValue(position) == null) {
                    return;
                }
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to
                // allow the remove(0) below.
                List<CatalogVerseDto> catalogVerseDtos = new ArrayList<>(Arrays.asList(gson.fromJson(oldBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)));
                // Drops the intro entry (id 0) when intros are hidden; for example, ids [0,1,2]
                // become [1,2], so grid position 0 means chapter 1.
                if (catalogVerseDtos.get(0).getId() == 0 && !PersonPre.getIntroVisible()) {
                    catalogVerseDtos.remove(0);
                }
                chapterAdapter.setList(catalogVerseDtos);
                // Setting level 1 before setNowUI slides the chapter panel from screenWidth to 0.
                nowStatue = 1;
                bookName.setText(oldBookAdapter.getValue(position).getName());
                setNowUI();
            }
        });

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
                if (newBookAdapter.getValue(position) == null) {
                    return;
                }
                List<CatalogVerseDto> catalogVerseDtos = new ArrayList<>(Arrays.asList(gson.fromJson(newBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)));
                if (catalogVerseDtos.get(0).getId() == 0 && !PersonPre.getIntroVisible()) {
                    catalogVerseDtos.remove(0);
                }
                chapterAdapter.setList(catalogVerseDtos);
                nowStatue = 1;
                bookName.setText(newBookAdapter.getValue(position).getName());
                setNowUI();
            }
        });

        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isInScrolled) {
                    return;
                }
                cacheVerseId = -1;
                if (position >= chapterAdapter.getmDataList().size()) {
                    return;
                }
                chapterId = chapterAdapter.getValue(position).getId();
                if (!PersonPre.getVersesVisible()) {
                    if (isMultiple) {
                        // Adds the whole chapter with verse -1. Emptiness is checked after the add
                        // rather than assumed, and the confirm strip is shown or hidden to match.
                        catalogMultiChooseAdapter.addInDataChapter(bookId, chapterId, -1);
                        if (!catalogMultiChooseAdapter.isEmpty()) {
                            showVerseChoose();
                            moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
                        } else {
                            hideVerseChoose();
                        }
                        chapterAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(-1);
                    }
                } else {
                    nowStatue = 2;
                    verseAdapter.setList(getVerses(chapterAdapter.getValue(position).getVerses()));
                    // Each title entry becomes one line written as its index, a dot, and the
                    // processed title text; for example, index 2 gives "2.<title>".
                    if (chapterAdapter.getValue(position).getTs() != null && !chapterAdapter.getValue(position).getTs().isEmpty()) {
                        chapterTitle.setVisibility(View.VISIBLE);
                        chapterTitle.setText("");
                        for (ChapterTitleDto chapterTitleDto : chapterAdapter.getValue(position).getTs()) {
                            String chapterTitleStr = BibleTextTools.doTitle(chapterTitleDto.getT());
                            chapterTitle.append(chapterTitleDto.getI() + "." + chapterTitleStr + "\n");
                        }
                    } else {
                        chapterTitle.setVisibility(View.GONE);
                    }
                    // A chapter id of 0 shows the intro label instead of a chapter number.
                    chapterName.setText(changeChapterId(chapterAdapter.getValue(position).getId()));
                    setNowUI();
                }
            }
        });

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

        chapterGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float moveVal = event.getX() + chapterGrid.getX() - startChapterX;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chapterScrollMode = 0;
                        cacheVerseId = -1;
                        startChapterX = event.getX();
                        startChapterY = event.getY();
                        // Returning false on DOWN leaves the grid free to scroll and to register
                        // clicks.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // A shift of more than 20 px to the right claims the gesture as a
                        // horizontal drag. A vertical shift of more than 20 px before that hands
                        // the rest of the gesture to the grid's own scrolling.
                        if (chapterScrollMode == 0) {
                            if (moveVal > 20f) {
                                chapterScrollMode = 1;
                                chapterGrid.setX(moveVal);
                            }
                            //判断X Y轴 防止拖拽静止干扰上下拖动。
                            if (startChapterX != 0 && startChapterY != 0) {
                                if (chapterScrollMode == 0 && Math.abs(event.getY() - startChapterY) > 20f) {
                                    chapterScrollMode = 2;
                                    return false;
                                }
                            }
                        } else if (chapterScrollMode == 1) {
                            // The panel keeps its last position. Moving the start point to here
                            // means a later rightward move resumes dragging from this point
                            // instead of jumping.
                            if (moveVal < 0) {
                                //反方向了
                                startChapterX = event.getX();
                            } else {
                                chapterGrid.setX(moveVal);
                            }
                            // Consuming MOVE events during a horizontal drag stops the grid from
                            // scrolling at the same time.
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (chapterScrollMode == 0) {
                            return false;
                        } else if (chapterScrollMode == 1) {
                            // On release, an offset above 100 px returns to the book level. A
                            // smaller offset snaps back to 0, and above 20 px it also sets
                            // isInScrolled so the click fired by this release is ignored; for
                            // example, release at 60 snaps back, and release at 150 goes to books.
                            // The slide animation's end clears the flag.
                            if (chapterGrid.getX() > 100) {
                                isInScrolled = true;
                                nowStatue = 0;
                                setNowUI();
                            } else {
                                if (chapterGrid.getX() > 20f) {
                                    //标记不能打开一个新的拖拽
                                    isInScrolled = true;
                                }
                                nowStatue = 1;
                                setNowUI();
                            }
                        }
                }
                return false;
            }
        });

        verseShowContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float moveVal = event.getX() + verseShowContainer.getX() - startVerseX;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        verseScrollMode = 0;
                        cacheVerseId = -1;
                        startVerseX = event.getX();
                        startVerseY = event.getY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (verseScrollMode == 0) {
                            if (moveVal > 20f) {
                                verseScrollMode = 1;
                                verseShowContainer.setX(moveVal);
                            }
                            //判断X Y轴 防止拖拽静止干扰上下拖动。
                            if (startVerseX != 0 && startVerseY != 0) {
                                if (verseScrollMode == 0 && Math.abs(event.getY() - startVerseY) > 20f) {
                                    verseScrollMode = 2;
                                    return false;
                                }
                            }
                        } else if (verseScrollMode == 1) {
                            if (moveVal < 0) {
                                //反方向了
                                startVerseX = event.getX();
                            } else {
                                verseShowContainer.setX(moveVal);
                            }
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (verseScrollMode == 0) {
                            return false;
                        } else if (verseScrollMode == 1) {
                            // A release past 100 px returns to level 1; anything less snaps back
                            // to level 2.
                            if (verseShowContainer.getX() > 100) {
                                isInScrolled = true;
                                nowStatue = 1;
                                setNowUI();
                            } else {
                                //等同于点击事件
                                if (verseShowContainer.getX() > 20f) {
                                    //标记不能打开一个新的拖拽
                                    isInScrolled = true;
                                }
                                nowStatue = 2;
                                setNowUI();
                            }
                        }
                }
                return false;
            }
        });


        // The multi-select toggle is only offered while the chapter level is shown.
        if (!PersonPre.getChapterVisible()) {
            verseMultiple.setVisibility(View.GONE);
        } else {
            verseMultiple.setVisibility(View.VISIBLE);
        }
        //初始化选项一打开判定
        initMemory();
        // initMemory may have set nowStatue to 2 and filled both grids; setNowUI then slides the
        // panels into place for that level.
        setNowUI();
        initPop();
        // oldNewType 0 starts with the new grid hidden (state 1); any other value hides the old
        // grid (state 2).
        if(oldNewType==0){
            oldNewState = 1;
        }else{
            oldNewState = 2;
        }
        setOldNewState();
    }

    private void initMemory() {
        // Restores the last saved pick only when the footprint preference is on, saved data
        // exists, and both the chapter and verse levels are enabled. A saved chapter 0 (intro) is
        // restored only if this bible has an intro chapter.
        if (!PersonPre.getMemoryFoot()) {
            return;
        }
        if (TextUtils.isEmpty(PersonPre.getMemoryFootData())) {
            return;
        } else {
            MemoryFootDto memoryFootDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
            //判断是不是有简介章
            boolean hasSum = bibleReadDao.hasSum(bibleId);
            if (hasSum || memoryFootDto.getChapterId() != 0) {
                //有简介章 或者 记录里没有简介章
                if (!PersonPre.getChapterVisible() || !PersonPre.getVersesVisible()) {
                    return;
                }
                bookId = memoryFootDto.getBookId();
                bookName.setText(bibleReadDao.getBookName(bibleId, String.valueOf(bookId)));
                chapterId = memoryFootDto.getChapterId();
                chapterName.setText(changeChapterId(chapterId));
                CatalogBookDto catalogBookDto;
                // Book ids above 39 index the new list from 40, and others index the old list from
                // 1; for example, bookId 40 maps to new position 0, and bookId 5 maps to old
                // position 4.
                if (bookId > 39) {
                    catalogBookDto = newBookAdapter.getValue(bookId-40);
                } else {
                    catalogBookDto = oldBookAdapter.getValue(bookId-1);
                }
                if (catalogBookDto != null) {
                    // Unlike the tap path, the intro entry is kept here, and that is why the index
                    // below is offset.
                    chapterAdapter.setList(Arrays.asList(gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class)));
                }
                // With an intro chapter, list position equals chapterId. Without one, chapter 1 is
                // at position 0; for example, chapterId 3 without an intro reads position 2.
                verseAdapter.setList(getVerses(chapterAdapter.getValue(chapterId-(hasSum? 0:1)).getVerses()));
                // Only the first saved verse is highlighted. A saved chapter-level pick holds -1,
                // which is the "none" marker, so nothing lights up.
                if (memoryFootDto.getVerseId() != null && !memoryFootDto.getVerseId().isEmpty()) {
                    cacheVerseId = memoryFootDto.getVerseId().get(0);
                    verseAdapter.notifyDataSetChanged();
                }
                // Opens directly at the verse level; setNowUI, called after this method, performs
                // the slide.
                nowStatue = 2;
            }
        }
    }

    /**
     * Animates chapterGrid's x over 300 ms. It does nothing when already at the goal; otherwise it
     * sets isInScrolled for the duration so taps on the moving grid are ignored.
     */
    private void changeChapterLocal(float now, float goal) {
        if (now == goal) {
            return;
        }
        isInScrolled = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(now,goal);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                chapterGrid.setX((float) animation.getAnimatedValue());

            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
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
        valueAnimator.start();
    }

    /**
     * Verse-panel twin of changeChapterLocal, which also logs both end points.
     */
    private void changeVerseLocal(float now, float goal) {
        Log.e(TAG, "changeVerseLocal: "+now+"  "+goal );
        if (now == goal) {
            return;
        }
        isInScrolled = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(now,goal);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                verseShowContainer.setX((float) animation.getAnimatedValue());

            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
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
        valueAnimator.start();
    }

    /**
     * Reveals the confirm control by sliding activityBack right by a quarter of screenWidth while
     * fading confirmVerseChoose in. It runs only when not already shown and when at least one pick
     * exists.
     */
    private void showVerseChoose() {
        if (isConfirmShow) {
            return;
        }
        if (catalogMultiChooseAdapter.isEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, screenWidth / 4.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        isConfirmShow = true;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activityBack.setTranslationX((float) animation.getAnimatedValue());
                // The alpha is the animated offset divided by the full distance; for example, with
                // screenWidth 1080 the distance is 270, so an offset of 135 gives 0.5. The divisor
                // uses integer division.
                confirmVerseChoose.setAlpha((float) animation.getAnimatedValue() / (screenWidth / 4));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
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
        valueAnimator.start();
    }

    private void setMultiText() {
        // The label shows one multi-select caption for verses, another for chapters (when verses
        // are hidden), or the plain multi label when the mode is off.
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

    private void hideVerseChoose() {
        // Reverses showVerseChoose, and only once the last pick is gone. The pick strip disappears
        // immediately while the back button slides back.
        if (!isConfirmShow) {
            return;
        }
        if (!catalogMultiChooseAdapter.isEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.GONE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenWidth / 4.0f, 0f);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        isConfirmShow = false;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activityBack.setTranslationX((float) animation.getAnimatedValue());
                confirmVerseChoose.setAlpha((float) animation.getAnimatedValue() / (screenWidth / 4));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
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
        valueAnimator.start();
    }

    private void setGoalResult(int verseId) {
        // Packs bible, book, chapter and a one-element verse list into the result; -1 as the verse
        // means a chapter-level pick. When the footprint preference is on, the same pick is saved
        // as JSON for initMemory to restore. An analytics event records style "2" for chapter
        // picks and "1" for verse picks, and then the activity finishes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
        resultIntent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
        resultIntent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
        ArrayList<Integer> verseList = new ArrayList<>();
        verseList.add(verseId);
        resultIntent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseList);
        if (PersonPre.getMemoryFoot()) {
            MemoryFootDto memoryFootDto = new MemoryFootDto();
            memoryFootDto.setBookId(bookId);
            memoryFootDto.setChapterId(chapterId);
            memoryFootDto.setVerseId(verseList);
            PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
        }
        // Result code 2014 marks that the translation was changed here; otherwise RESULT_OK.
        setResult(hasChangeTrans ? 2014 : Activity.RESULT_OK, resultIntent);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        if (verseId == -1) {
            firebaseUtils.getBundle().putString("style", "2");
        } else {
            firebaseUtils.getBundle().putString("style", "1");
        }
        firebaseUtils.doLogEvent("event_catalog_cs");
        finish();
    }


    private void setNowUI() {
        // Level 0 shows the book header and slides both panels to screenWidth. Level 1 shows the
        // chapter panel at 0 with the verse panel off-screen. Level 2 brings both panels to 0. The
        // confirm strip is re-checked only at levels 0 and 1, and hideVerseChoose still keeps it
        // while picks remain.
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
                changeChapterLocal(chapterGrid.getX(),screenWidth);
                changeVerseLocal(verseShowContainer.getX(),screenWidth);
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
                // Level 1 replaces any chapter text with the generic label and marks it selected;
                // level 2 clears that selection.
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
                changeVerseLocal(verseShowContainer.getX(),screenWidth);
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
                changeVerseLocal(verseShowContainer.getX(),0);
                break;
        }
    }

    private void setOldNewState() {
        // oldNewState 0 shows both book grids, 1 shows only the old grid, 2 shows only the new
        // grid, and 3 hides both. A selected arrow and the highlighted background mark whichever
        // grid is hidden, and the header text and color change to match.
        switch (oldNewState) {
            case 0:
                chooseBookName.setTextColor(ContextCompat.getColor(this,
                        PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                chooseBookName.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.VISIBLE);
                oldShow.setSelected(false);
                newShow.setSelected(false);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                newBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                break;
            case 1:
                chooseBookName.setTextColor(ContextCompat.getColor(this,
                        PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                chooseBookName.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.GONE);
                oldShow.setSelected(false);
                newShow.setSelected(true);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                newBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
            case 2:
                chooseBookName.setTextColor(ContextCompat.getColor(this,
                        PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                chooseBookName.setText(getString(R.string.choose_old_t));
                oldGrid.setVisibility(View.GONE);
                newGrid.setVisibility(View.VISIBLE);
                oldShow.setSelected(true);
                newShow.setSelected(false);
                newBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
            case 3:
                chooseBookName.setTextColor(ContextCompat.getColor(this,
                        PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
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
     * Returns 1..verseSum, for example 3 → [1, 2, 3]. Zero or a negative count gives an empty
     * list.
     */
    private List<Integer> getVerses(int verseSum) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= verseSum; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Cell label rule: 0 shows the intro text, and any other number shows as plain digits.
     */
    private String changeId(int id) {
        if (id == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(id);
        }
    }

    /**
     * Header label rule: 0 shows the intro text, and other ids go through a formatted chapter
     * string with the id as its argument.
     */
    private String changeChapterId(int id) {
        if (id == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_num_text, id);
        }
    }


    /**
     * Each book cell shows getNameMin as the main text and getName underneath. Colors and
     * backgrounds are reapplied on every bind, so recycled views follow the current dark-mode
     * setting.
     */
    private class CatalogBookAdapter extends BaseListAdapter<CatalogBookDto> {
        private LayoutInflater inflater;

        CatalogBookAdapter() {
            // mContext is a BaseListAdapter field and has to be set before the inflater is created
            // from it.
            mContext = HomeCatalogTraditionalActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogBookAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_trandition_catalog, parent, false);
                viewHolder = new CatalogBookAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CatalogBookAdapter.ViewHolder) convertView.getTag();

            }
            viewHolder.bookName.setText(mDataList.get(position).getNameMin());
            viewHolder.bookMin.setText(mDataList.get(position).getName());

            viewHolder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            viewHolder.bookName.setTextColor(ContextCompat.getColorStateList(mContext,
                    PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light2));
            viewHolder.bookMin.setTextColor(ContextCompat.getColorStateList(mContext,
                    PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));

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


    private class ChapterAdapter extends BaseListAdapter<CatalogVerseDto> {
        private LayoutInflater inflater;

        ChapterAdapter() {
            mContext = HomeCatalogTraditionalActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                viewHolder = new HomeCatalogTraditionalActivity.ChapterAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HomeCatalogTraditionalActivity.ChapterAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.itemId.setText(changeId(mDataList.get(position).getId()));
            viewHolder.itemId.setTextColor(ContextCompat.getColorStateList(mContext,
                    PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
            viewHolder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);

            if (position == mDataList.size() - 1) {
                viewHolder.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomSpace.setVisibility(View.GONE);
            }
            if (isMultiple && !PersonPre.getVersesVisible()) {
                // A pick is looked up by a "bookId%chapterId" key; for example, book 43, chapter 3
                // gives "43%3".
                if (catalogMultiChooseAdapter.containsKey(bookId + "%" + mDataList.get(position).getId())) {
                    viewHolder.itemId.setSelected(true);
                } else {
                    viewHolder.itemId.setSelected(false);
                }
            } else {
                viewHolder.itemId.setSelected(false);
            }
            return convertView;
        }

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

    private class VerseAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        VerseAdapter() {
            mContext = HomeCatalogTraditionalActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                viewHolder = new HomeCatalogTraditionalActivity.VerseAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HomeCatalogTraditionalActivity.VerseAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.itemId.setText(changeId(mDataList.get(position)));

            if (isMultiple || cacheVerseId !=-1)  {
                viewHolder.itemId.setTextColor(ContextCompat.getColorStateList(mContext,
                        PersonPre.getDark() ? R.color.common_select_color_dark : R.color.common_select_color_red));
                viewHolder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : R.drawable.catalog_item_select_light);
            } else {
                viewHolder.itemId.setTextColor(ContextCompat.getColorStateList(mContext,
                        PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
                viewHolder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);

            }
            // May return null when this chapter has no picks, and that is why the checks below
            // guard it.
            CommonChooseDto commonChooseDto = catalogMultiChooseAdapter.getGoalData(bookId, chapterId);
            if (commonChooseDto != null && commonChooseDto.getVerses() != null && commonChooseDto.getVerses().contains(mDataList.get(position))) {
                viewHolder.itemId.setSelected(true);
            }else if (cacheVerseId == mDataList.get(position)){
                Log.e(TAG, "getView: "+cacheVerseId);
                viewHolder.itemId.setSelected(true);
            } else {
                viewHolder.itemId.setSelected(false);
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


    @Event(value = {R.id.activity_back, R.id.catalog_back, R.id.more_function, R.id.bible_choose,
            R.id.toggle_chapter, R.id.catalog_record,
            R.id.confirm_verse_choose, R.id.choose_book_new_old, R.id.old_back, R.id.new_back, R.id.verse_multiple
            ,R.id.chapter_name,R.id.book_name},
            type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.catalog_back:
                nowStatue = 0;
                setNowUI();
                break;
            case R.id.catalog_record:
                ReadRecordLabelActivity.start(this, false);
                new FirebaseUtils(mContext).doLogEvent("event_catalog_history");
                break;
            case R.id.chapter_name:
                // Tapping the chapter header from the verse level goes back one level.
                if (nowStatue ==2) {
                    nowStatue = 1;
                    cacheVerseId = -1;
                    setNowUI();
                }
                break;
            case R.id.book_name:
                // Tapping the book name from either deeper level returns straight to the book
                // grids.
                if (nowStatue >0) {
                    nowStatue = 0;
                    cacheVerseId = -1;
                    setNowUI();
                }
                break;
            case R.id.verse_multiple:
                // Leaving multi-select discards every pick and hides the confirm strip; entering
                // it only changes the label. The verse grid is refreshed because its color scheme
                // depends on isMultiple.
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
            case R.id.activity_back:
                finish();
                break;
            case R.id.more_function:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                new FirebaseUtils(mContext).doLogEvent("event_catalog_set");
                break;
            case R.id.bible_choose:
                transPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.confirm_verse_choose:
                // Picks are serialized to JSON. With confirmBackFlag set they go back to the
                // caller under the list extra; otherwise CatalogCheckActivity is opened with them.
                if (catalogMultiChooseAdapter.isEmpty()) {
                    return;
                }
                List<CommonChooseDto> commonChooseDtos = catalogMultiChooseAdapter.getData();

                String listString = gson.toJson(commonChooseDtos);
                if (confirmBackFlag) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    resultIntent.putExtra("BIBLE_VIPhome_book_result_list", listString);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    CatalogCheckActivity.start(this, listString, bibleId);
                }
                break;
            case R.id.choose_book_new_old:
                // Header tap: 0→2, 1→2, 2→1, 3→0, so from a single-grid state it swaps to the
                // other grid.
                switch (oldNewState) {
                    case 0:
                        oldNewState = 2;
                        break;
                    case 1:
                        oldNewState = 2;
                        break;
                    case 2:
                        oldNewState = 1;
                        break;
                    case 3:
                        oldNewState = 0;
                        break;
                }
                setOldNewState();
                break;
            case R.id.old_back:
                // Old-grid arrow toggles only the old grid's visibility: 0↔2 and 1↔3.
                switch (oldNewState) {
                    case 0:
                        oldNewState = 2;
                        break;
                    case 1:
                        oldNewState = 3;
                        break;
                    case 2:
                        oldNewState = 0;
                        break;
                    case 3:
                        oldNewState = 1;
                        break;
                }
                setOldNewState();
                break;
            case R.id.new_back:
                // New-grid arrow toggles only the new grid's visibility: 0↔1 and 2↔3.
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
        }
    }

    @Override
    protected void onDestroy() {
        if (bookId > 39) {
            PersonPre.saveLastReadTestament(true);
        } else {
            PersonPre.saveLastReadTestament(false);
        }
        super.onDestroy();
    }

    private void initPop() {
        // Builds the settings popup and the translation popup. Every toggle writes its PersonPre
        // preference immediately and keeps the matching selected state in sync.
        popupWindows = new PopupWindows(this);
        //设置ShowAni
        popupWindows.setAnimationStyle(R.style.pop_show_animation);
        View view = popupWindows.initPopupWindow(R.layout.pop_catalog_function_set);
        SkinManager.getInstance().injectSkin(view);
        chapterVisible = view.findViewById(R.id.chapter_visible);
        verseVisible = view.findViewById(R.id.verse_visible);
        verseVisibleContainer = view.findViewById(R.id.verse_visible_container);

        memoryFoot = view.findViewById(R.id.choose_history);
        verseVisible.setSelected(PersonPre.getVersesVisible());
        chapterVisible.setSelected(PersonPre.getChapterVisible());
        setMultiText();
        memoryFoot.setSelected(PersonPre.getMemoryFoot());
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }

        final ImageView verse_line = view.findViewById(R.id.verse_line);
        verse_line.setSelected(PersonPre.getReadMode());
        verse_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getReadMode()) {
                    verse_line.setSelected(false);
                    PersonPre.saveReadMode(false);
                } else {
                    //弹出弹窗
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

        //打开
        final ImageView img_open = view.findViewById(R.id.img_open);
        img_open.setSelected(PersonPre.getBibleChoose() == 1);
        img_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getBibleChoose() == 1) {
                    PersonPre.saveBibleChoose(0);
                    img_open.setSelected(false);
                } else {
                    PersonPre.saveBibleChoose(1);
                    img_open.setSelected(true);
                }
            }
        });

        //章节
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
        //分节
        verseVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheVerseId = -1;
                // Verses cannot be turned on while chapters are hidden. Either direction clears
                // existing picks, because a pick made at chapter level and one made at verse level
                // use different shapes.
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

        // Marks the traditional style as current in the style chooser.
        view.findViewById(R.id.tradition_style_choose).setSelected(true);
        view.findViewById(R.id.tradition_select).setVisibility(View.VISIBLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // Switching catalog style saves 0 or 1 and finishes with result code 2007. The bible
            // id extra is added only when it differs from the reading bible.
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                PersonPre.saveHomeCatalogStyle(0);
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    setResult(2007, resultIntent);
                } else {
                    setResult(2007);
                }
                finish();
            }
        };

        view.findViewById(R.id.hor_style_choose).setOnClickListener(onClickListener);

        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                PersonPre.saveHomeCatalogStyle(1);
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    setResult(2007, resultIntent);
                } else {
                    setResult(2007);
                }
                finish();
            }
        };
        view.findViewById(R.id.ver_style_choose).setOnClickListener(onClickListener1);
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });

        // Second popup listing installed translations, with an entry that opens resource
        // management under request code 1008.
        transPop = new PopupWindows(this);
        View transView = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(transView);
        TextView addBible = transView.findViewById(R.id.add_bible);
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.startF(mContext, false, 0, 1008);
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
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cacheVerseId = -1;
                bibleId = transChooseAdapter.getValue(position).getId();
                bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
                    bookName.setGravity(Gravity.START);
                } else {
                    bookName.setGravity(Gravity.END);
                }
                catalogMultiChooseAdapter.changeBible(bibleId);
                transChooseAdapter.setSelectId(bibleId);
                bibleName.setText(bibleReadDao.getBibleName(bibleId));
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    hasChangeTrans = true;
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.doLogEvent("event_catalog_bible");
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

    private void initTransData() {
        // Caps the list at three 57 dp rows (171 dp) once there are more than three translations;
        // otherwise it wraps content. Any exception is printed and leaves the list as it was.
        try {
            List<BibleV2ItemDto> bibleV2ItemDtos = new BibleTranslateDataTools().getTransList();
            transChooseAdapter.setList(bibleV2ItemDtos);
            LinearLayout.LayoutParams params;
            if (bibleV2ItemDtos.size() > 3) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(57 * 3));
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                if (resultCode == 2009) {
                    hasChangeTrans = true;
                    initTransData();
                    if (!transChooseAdapter.hasId(bibleId)) {
                        if (transChooseAdapter.getValue(0) != null) {
                            bibleId = transChooseAdapter.getValue(0).getId();
                        }
                        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                        if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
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
            case 1063:
                if (data != null) {
                    if (resultCode == 1064) {
                        // These locals shadow the fields; the chosen location is forwarded as
                        // received instead of being stored in the activity.
                        int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verseId = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        // An empty verse list gets -1 appended, so callers always see one entry,
                        // and -1 marks a chapter-level pick.
                        if (verseId.isEmpty()) {
                            verseId.add(-1);
                            firebaseUtils.getBundle().putString("style", "2");
                        } else {
                            firebaseUtils.getBundle().putString("style", "1");
                        }
                        firebaseUtils.doLogEvent("event_catalog_cs");
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                        resultIntent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                        resultIntent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseId);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        // Any other result passes the returned data through, with 2014 when the
                        // translation was changed here.
                        setResult(hasChangeTrans ? 2014 : Activity.RESULT_OK, data);
                        finish();
                    }
                }
                break;
            case 1015:
                if (data != null) {
                    // Passes the data on under result code 2024 and finishes; a null result leaves
                    // the activity open.
                    setResult(2024, data);
                    finish();
                }
                break;
        }
    }


}
