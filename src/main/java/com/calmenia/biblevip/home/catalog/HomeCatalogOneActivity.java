/*
 * Lets the user pick a Bible book, chapter and verse from up to three side-by-side columns, then
 * returns that choice as the activity result. The book list and the other two lists are circular:
 * each adapter reports a large count and reduces every position modulo the real number of items.
 * Clicks move shared selection state (selectBookPosition, selectChapterPosition,
 * selectVersePosition and the item counts), and ValueAnimators slide the chapter and verse columns
 * in from the right edge. In multiple mode, picks go into catalogMultiChooseAdapter instead of
 * closing the screen. Visibility, style and last-choice settings are read from and saved to
 * PersonPre.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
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

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_home_catalog_one)
public class HomeCatalogOneActivity extends BaseBibleActivity {

    /**
     * Intent extra key that start() uses to pass the translation id, which initWidget reads back.
     */
    private static String bibleIdExtra = "extraBible";
    @ViewInject(value = R.id.activity_back)
    ImageView activityBack;
    @ViewInject(value = R.id.catalog_record)
    ImageView catalogRecord;
    @ViewInject(value = R.id.bible_choose)
    LinearLayout bibleChoose;
    @ViewInject(value = R.id.bible_name)
    TextView bibleName;
    @ViewInject(value = R.id.book_container)
    FrameLayout bookContainer;
    @ViewInject(value = R.id.catalog_text)
    TextView catalogText;
    @ViewInject(value = R.id.book_list)
    ListView bookList;
    @ViewInject(value = R.id.chapter_container)
    FrameLayout chapterContainer;
    @ViewInject(value = R.id.chapter_text)
    TextView chapterText;
    @ViewInject(value = R.id.chapter_list)
    ListView chapterList;
    private ImageView chapterVisible;
    private ImageView verseVisible;
    private ImageView memoryFoot;
    private FrameLayout verseVisibleContainer;
    @ViewInject(value = R.id.verse_container)
    FrameLayout verseContainer;
    @ViewInject(value = R.id.verse_text)
    TextView verseText;
    @ViewInject(value = R.id.verse_list)
    ListView verseList;
    @ViewInject(value = R.id.toggle_chapter)
    ImageView toggleChapter;
    @ViewInject(value = R.id.choose_book_new_old)
    TextView chooseBookNewOld;

    @ViewInject(value = R.id.more_choose_container)
    FrameLayout moreChooseContainer;
    @ViewInject(value = R.id.more_choose_list)
    RecyclerView moreChooseList;
    @ViewInject(value = R.id.confirm_verse_choose)
    TextView confirmVerseChoose;

    @ViewInject(value = R.id.verse_multiple)
    LinearLayout verseMultiple;
    @ViewInject(value = R.id.verse_multiple_text)
    TextView verseMultipleText;


    /**
     * isChapterShow and isVerseShow track which columns are slid in. The show and hide helpers
     * return early based on them, so each flag must change together with its animation.
     */
    private boolean isChapterShow = false;
    private boolean isVerseShow = false;
    private CatalogMultiChooseAdapter catalogMultiChooseAdapter;
    /**
     * These three lists are filled in parallel by initBible and are indexed by book position
     * 0..65. chapterIds holds the number of chapters shown per book, and verseDataList holds that
     * book's chapter entries, whose getVerses() gives the verse count.
     */
    private List<String> bookNames = new ArrayList<>();
    private List<Integer> chapterIds = new ArrayList<>();
    private List<List<CatalogVerseDto>> verseDataList = new ArrayList<>();
    /**
     * -1 means nothing is selected. Book and chapter positions are zero-based list indexes, not
     * the book or chapter numbers sent in the result.
     */
    private int selectBookPosition = -1;
    private int selectChapterPosition = -1;
    private int selectVersePosition = -1;
    /**
     * Number of 50dp rows that fit below a 135dp header. Short chapter and verse lists are padded
     * with blank rows up to this count so the circular lists still fill the screen.
     */
    private int maxScreenNum;
    private int screenWidth;
    private int screenHeight;
    /**
     * Whether the current translation has an introduction entry (chapter id 0). This decides,
     * together with the intro-visible setting, whether list index 0 is the introduction or chapter
     * 1.
     */
    private boolean hasSum = false;
    private int chapterNums;
    private int verseNums;
    private OneBookAdapter oneBookAdapter;
    private OneChapterAdapter oneChapterAdapter;
    private OneVerseAdapter oneVerseAdapter;
    private String bibleLanguage = "";
    /**
     * Whether the first visible book row is in books 40-66. It drives the testament jump button
     * and is saved in onDestroy for the next launch.
     */
    private boolean isOnNewT = false;
    private BibleReadDao bibleReadDao;
    /**
     * Set when the shown translation differs from the reading one, or when the resource screen
     * reports a change. It makes back and single-choice results use code 2014 instead of
     * RESULT_OK.
     */
    private boolean hasChangeTrans = false;
    private String bibleId;
    private TransChooseAdapter transChooseAdapter;
    private PopupWindows popupWindows;
    /**
     * In multiple mode, chapter or verse clicks add entries to catalogMultiChooseAdapter and the
     * activity stays open. isConfirmShow mirrors whether the selection strip and confirm button
     * are animated in.
     */
    private boolean isMultiple = false;
    private boolean isConfirmShow = false;
    private PopupWindows transPop;
    private ListView transChooseList;
    private Gson gson;
    private String TAG = toString();

    /**
     * Starts the catalog for a translation id with request code 1034, so the caller receives this
     * activity's result codes in its onActivityResult.
     */
    public static void start(Activity context, String bibleId) {
        Intent intent = new Intent(context, HomeCatalogOneActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        context.startActivityForResult(intent, 1034);
    }

    /**
     * Rotation is handled here rather than by recreating the activity. Width and height are
     * reassigned from the larger or smaller display side according to the new orientation, every
     * open column is collapsed, and then the chapter and verse views are parked off-screen at the
     * new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = null;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.min(dm.heightPixels, dm.widthPixels);
        } else {
            screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        }
        // Selections are cleared before the adapters refresh, so no highlighted row survives into
        // the collapsed layout.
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

        // Example: a 2000px tall screen at density 3 gives (2000 - 405) / 150 = 10 rows.
        maxScreenNum = (screenHeight - DensityUtil.dip2px(135)) / DensityUtil.dip2px(50);

        // Translation equal to the screen width puts these views just past the right edge. The
        // show animations start from that value, so it must be refreshed whenever screenWidth
        // changes.
        chapterContainer.setTranslationX(screenWidth);
        verseContainer.setTranslationX(screenWidth);
        chapterText.setTranslationX(screenWidth);
        verseText.setTranslationX(screenWidth);
    }


    /**
     * Order matters here. initVer creates the adapters that initBible notifies. initBible fills
     * the lists that the adapters and initShowFootData read. initPop must run after
     * catalogMultiChooseAdapter exists, because its listeners clear it.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        if (PersonPre.getCatalogFirstIn()) {
            PersonPre.saveCatalogFirstIn(true);
        }
        // Width is always the side that runs horizontally in the current orientation, so the
        // column offsets below hold whichever way the display reports its metrics.
        DisplayMetrics dm = null;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int rotate = getResources().getConfiguration().orientation;
        if (rotate == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.min(dm.heightPixels, dm.widthPixels);
        } else {
            screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        }

        bibleReadDao = new BibleReadDao();
        // The translation id comes only from the start() extra. A missing extra would make the
        // equals call below throw.
        bibleId = getIntent().getStringExtra(bibleIdExtra);
        hasChangeTrans = !bibleId.equals(PersonPre.getReadingBibleId());

        maxScreenNum = (screenHeight - DensityUtil.dip2px(135)) / DensityUtil.dip2px(50);

        chapterContainer.setTranslationX(screenWidth);
        verseContainer.setTranslationX(screenWidth);
        chapterText.setTranslationX(screenWidth);
        verseText.setTranslationX(screenWidth);

        // The multi-selection strip scrolls horizontally. Tapping a child view in an entry removes
        // that entry, collapses the strip once it is empty, and redraws all three lists so their
        // highlights drop the removed entry.
        moreChooseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        catalogMultiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        catalogMultiChooseAdapter.changeBible(bibleId);
        moreChooseList.setAdapter(catalogMultiChooseAdapter);
        catalogMultiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                catalogMultiChooseAdapter.removeItem(position);
                if (catalogMultiChooseAdapter.isEmpty()) {
                    hideVerseChoose();
                }
                oneVerseAdapter.notifyDataSetChanged();
                oneChapterAdapter.notifyDataSetChanged();
                oneBookAdapter.notifyDataSetChanged();
            }
        });

        initVer();
        initBible();
        // Position 66 * 500 is the first book in the middle block of the circular list, leaving
        // room to scroll both ways. Adding 39 lands on the first New Testament book of that block.
        if (PersonPre.getLastReadTestament()) {
            bookList.setSelection(66 * 500 + 39);
            chooseBookNewOld.setText(getString(R.string.choose_old_t));
        } else {
            bookList.setSelection(66 * 500);
            chooseBookNewOld.setText(getString(R.string.choose_new_t));
        }
        chooseBookNewOld.setVisibility(View.VISIBLE);

        // The multiple-choice toggle is only offered when chapters are shown instead of jumping
        // straight to chapter 1.
        verseMultiple.setSelected(isMultiple);
        setMultiText();
        if (!PersonPre.getChapterVisible()) {
            verseMultiple.setVisibility(View.GONE);
        } else {
            verseMultiple.setVisibility(View.VISIBLE);
        }
        initPop();
        // The saved last choice is restored only when that setting is on and some data was stored
        // by setChooseResult.
        if (PersonPre.getMemoryFoot() && !TextUtils.isEmpty(PersonPre.getMemoryFootData())) {
            initShowFootData();
        }
    }

    /**
     * Label for the multiple toggle. When off it reads as plain multiple. When on, it names what
     * is collected, which is verses if the verse column is enabled and chapters otherwise.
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
     * Rebuilds the per-book lists for bibleId. It is called on start and whenever the translation
     * changes, so the lists are cleared first instead of being appended to.
     */
    private void initBible() {
        if (!bookNames.isEmpty()) {
            bookNames.clear();
        }
        chapterIds.clear();
        verseDataList.clear();
        List<CatalogBookDto> catalogBookDtoList = new ArrayList<>(bibleReadDao.getHomeCatalogDataList(bibleId));
        bibleName.setText(bibleReadDao.getBibleName(bibleId));
        hasSum = bibleReadDao.hasSum(bibleId);
        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);

        // When the introduction is shown, or the translation has none, the chapter list is kept as
        // stored. Otherwise the count is reduced by one and the id-0 entry is dropped, so that
        // index 0 means chapter 1.
        for (CatalogBookDto catalogBookDto : catalogBookDtoList) {
            if (PersonPre.getIntroVisible() || !hasSum) {
                chapterIds.add(catalogBookDto.getChapterCount());
                verseDataList.add(Arrays.asList(gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class)));
            } else {
                chapterIds.add(catalogBookDto.getChapterCount() - 1);
                List<CatalogVerseDto> catalogDataList = new ArrayList<>(Arrays.asList(gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class)));
                // The list is sorted before checking for the id-0 entry, and only the first
                // element is checked. A copy is made because Arrays.asList gives a fixed-size list
                // that remove would reject.
                Collections.sort(catalogDataList);
                if (!catalogDataList.isEmpty()) {
                    if (catalogDataList.get(0).getId() == 0) {
                        catalogDataList.remove(0);
                    }
                }
                verseDataList.add(catalogDataList);
            }
        }
        // Book names are indexed by position % 66 in OneBookAdapter.getView, so the list is
        // expected to hold at least 66 names.
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        oneBookAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the three adapters and wires their row clicks. Each listener receives the raw
     * circular position and reduces it before using the shared selection fields.
     */
    private void initVer() {
        oneBookAdapter = new OneBookAdapter();
        bookList.setAdapter(oneBookAdapter);
        oneChapterAdapter = new OneChapterAdapter();
        oneVerseAdapter = new OneVerseAdapter();
        chapterList.setAdapter(oneChapterAdapter);
        // The divider is later set to 0 when the chapter column opens and restored by the hide
        // helpers. 0.6dp is the value those helpers restore.
        bookList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        verseList.setAdapter(oneVerseAdapter);
        oneBookAdapter.setOnNameClick(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // With chapters hidden, a book tap returns at once with chapter 1 and verse -1.
                // Example: position 33040 gives 33040 % 66 = 40, so book 41.
                if (!PersonPre.getChapterVisible()) {
                    setChooseResult(position % 66 + 1, 1, -1);
                } else {
                    // Tapping the already selected book collapses the columns. If verses are open,
                    // isChapterShow is cleared before hideChapterVerse so that the chapter column
                    // slides out together with the verse column.
                    if (selectBookPosition == position % 66) {
                        selectBookPosition = -1;
                        selectChapterPosition = -1;
                        if (isVerseShow) {
                            isChapterShow = false;
                            hideChapterVerse();
                            isVerseShow = false;
                        } else {
                            hideChapter();
                            isChapterShow = false;
                        }
                        chooseBookNewOld.setVisibility(View.VISIBLE);
                        toggleChapter.setVisibility(View.GONE);
                        oneChapterAdapter.notifyDataSetChanged();
                    } else {
                        // Selecting a new book closes any open verse column and resets the chapter
                        // selection. The chapter adapter is re-set and scrolled to the middle
                        // block, which restarts it at chapter index 0.
                        selectBookPosition = position % 66;
                        chapterNums = chapterIds.get(selectBookPosition);
                        oneChapterAdapter.notifyDataSetChanged();
                        selectChapterPosition = -1;
                        showChapter();
                        isChapterShow = true;
                        if (isVerseShow) {
                            hideChapterVerse();
                            isVerseShow = false;
                        }
                        chapterList.setAdapter(oneChapterAdapter);
                        // Example: 5 chapters and maxScreenNum 10 use a period of 10, so the
                        // selection goes to position 5000, which is index 0.
                        chapterList.setSelection(500 * (chapterNums >= maxScreenNum ? chapterNums : maxScreenNum));
                        toggleChapter.setVisibility(View.VISIBLE);
                        chooseBookNewOld.setVisibility(View.GONE);
                    }
                    oneBookAdapter.notifyDataSetChanged();
                    oneVerseAdapter.notifyDataSetChanged();
                }
            }
        });
        // Chapter row clicks are ignored on blank filler rows and when no book is selected. In
        // multiple mode without verses they add a whole chapter. Otherwise they toggle the verse
        // column or return a single chapter.
        oneChapterAdapter.setOnNameClick(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // Example: 4 chapters with maxScreenNum 10 give a period of 10, so position 5006
                // gives 6. Because 6 >= 4, that is a filler row and the click does nothing.
                int nums = position % (chapterNums >= maxScreenNum ? chapterNums : maxScreenNum);
                if (nums >= chapterNums) {
                    return;
                }
                if (selectBookPosition != -1 && nums != -1) {
                    if (isMultiple) {
                        if (!PersonPre.getVersesVisible()) {
                            // The selection entry is keyed by book number and chapter id (list
                            // index adjusted by changeToChapterId) and carries that chapter's
                            // verse count. The strip then scrolls to its last entry.
                            catalogMultiChooseAdapter.addInDataChapter(selectBookPosition + 1, changeToChapterId(nums), verseDataList.get(selectBookPosition).get(nums).getVerses());
                            moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
                            showVerseChoose();
                        } else {
                            // Tapping the open chapter again closes the verse column. Tapping
                            // another chapter loads its verse count and reopens the verse list at
                            // its middle block.
                            if (selectChapterPosition == nums) {
                                selectChapterPosition = -1;
                                selectVersePosition = -1;
                                oneVerseAdapter.notifyDataSetChanged();
                                hideChapterVerse();
                                isVerseShow = false;
                            } else {
                                selectChapterPosition = nums;
                                selectVersePosition = -1;
                                verseNums = verseDataList.get(selectBookPosition).get(selectChapterPosition).getVerses();
                                oneVerseAdapter.notifyDataSetChanged();
                                showChapterVerse();
                                isVerseShow = true;
                                verseList.setAdapter(oneVerseAdapter);
                                verseList.setSelection(500 * (verseNums >= maxScreenNum ? verseNums : maxScreenNum));
                            }
                        }
                    } else {
                        if (!PersonPre.getVersesVisible()) {
                            // Book number is position + 1. The chapter passed is a list index,
                            // with 1 added when index 0 is not the introduction, so with the intro
                            // shown index 0 is sent as chapter 0.
                            setChooseResult(selectBookPosition + 1, nums + (!hasSum || !PersonPre.getIntroVisible() ? 1 : 0), -1);
                            return;
                        } else {
                            if (selectChapterPosition == nums) {
                                selectChapterPosition = -1;
                                selectVersePosition = -1;
                                hideVerseChoose();
                                hideChapterVerse();
                                oneVerseAdapter.notifyDataSetChanged();
                                isVerseShow = false;
                            } else {
                                selectChapterPosition = nums;
                                selectVersePosition = -1;
                                verseNums = verseDataList.get(selectBookPosition).get(selectChapterPosition).getVerses();
                                oneVerseAdapter.notifyDataSetChanged();
                                showChapterVerse();
                                isVerseShow = true;
                                verseList.setAdapter(oneVerseAdapter);
                                verseList.setSelection(500 * (verseNums >= maxScreenNum ? verseNums : maxScreenNum));
                            }
                        }
                    }
                    oneBookAdapter.notifyDataSetChanged();
                    oneChapterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Verse row clicks work like chapter clicks: filler rows are ignored. Multiple mode
        // toggles the verse in the selection strip, and single mode returns the verse at once.
        oneVerseAdapter.setOnNameClick(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                int nums = position % (verseNums >= maxScreenNum ? verseNums : maxScreenNum);
                if (nums >= verseNums) {
                    return;
                }
                if (isMultiple) {
                    // addInData is given the current book, chapter id and 1-based verse. The
                    // emptiness check afterwards means the adapter can end up empty after this
                    // call, and the strip is collapsed in that case.
                    catalogMultiChooseAdapter.addInData(selectBookPosition + 1, changeToChapterId(), nums + 1);
                    moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
                    if (catalogMultiChooseAdapter.isEmpty()) {
                        hideVerseChoose();
                    } else {
                        showVerseChoose();
                    }
                    oneBookAdapter.notifyDataSetChanged();
                    oneChapterAdapter.notifyDataSetChanged();
                    oneVerseAdapter.notifyDataSetChanged();
                } else {
                    selectVersePosition = nums;
                    oneVerseAdapter.notifyDataSetChanged();
                    // Verses are sent 1-based, so list index 0 becomes verse 1. The chapter
                    // follows the same adjustment as changeToChapterId.
                    setChooseResult(selectBookPosition + 1, selectChapterPosition + (!hasSum || !PersonPre.getIntroVisible() ? 1 : 0), nums + 1);
                }
            }
        });
        // Only onScroll matters here. It receives the first visible position, which keeps the
        // testament button and isOnNewT in step with the list as the user scrolls.
        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // books 40-66 of each repeated block belong to the New Testament
                if (i % 66 > 38) {
                    isOnNewT = true;
                    chooseBookNewOld.setText(getString(R.string.choose_old_t));
                } else {
                    isOnNewT = false;
                    chooseBookNewOld.setText(getString(R.string.choose_new_t));
                }
            }
        });
    }

    /**
     * Converts the selected chapter list index to the chapter id used in selections and results.
     */
    private int changeToChapterId() {
        return changeToChapterId(selectChapterPosition);
    }

    /**
     * Adds 1 unless the translation has an introduction and it is shown. Example: hasSum true with
     * the intro hidden turns index 0 into 1. With the intro shown, index 0 stays 0, the
     * introduction.
     */
    private int changeToChapterId(int nums) {
        return nums + (!hasSum || !PersonPre.getIntroVisible() ? 1 : 0);
    }

    /**
     * Restores the last stored book, chapter and verse into the columns. If chapters are hidden,
     * nothing is restored. If verses are hidden, only the chapter column opens, with no chapter
     * selected.
     */
    private void initShowFootData() {
        if (!PersonPre.getChapterVisible()) {
            return;
        }
        try {
            MemoryFootDto memoryFootDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
            // A stored chapter id of 0 means an introduction, which cannot be shown when this
            // translation has none.
            if (!bibleReadDao.hasSum(bibleId) && memoryFootDto.getChapterId() == 0) {
                return;
            }
            // Any exception while restoring, such as unparsable data or an index outside the
            // lists, is printed and the remaining steps are skipped. Fields already set stay as
            // they are.
            selectBookPosition = memoryFootDto.getBookId() - 1;
            chapterNums = chapterIds.get(selectBookPosition);
            toggleChapter.setVisibility(View.VISIBLE);
            chooseBookNewOld.setVisibility(View.GONE);
            if (!PersonPre.getVersesVisible()) {
                selectChapterPosition = -1;
                oneChapterAdapter.notifyDataSetChanged();
                chapterList.setAdapter(oneChapterAdapter);
                chapterList.setSelection(500 * (chapterNums >= maxScreenNum ? chapterNums : maxScreenNum));
                showChapter();
                isChapterShow = true;
                if (isVerseShow) {
                    hideChapterVerse();
                    isVerseShow = false;
                }
            } else {
                //会显示经文的动画
                showChapterVerseAll();
                // Both flags are set here because showChapterVerseAll, unlike the other show
                // helpers, does not check or depend on them.
                isChapterShow = true;
                isVerseShow = true;
                // Converts the stored chapter id back to a list index. Example: chapter id 5
                // without an intro gives index 4, and with one it stays 5.
                selectChapterPosition = memoryFootDto.getChapterId() - (hasSum && PersonPre.getIntroVisible() ? 0 : 1);
                selectVersePosition = memoryFootDto.getVerseId().get(0) - 1;
                verseNums = verseDataList.get(selectBookPosition).get(selectChapterPosition).getVerses();
                oneVerseAdapter.notifyDataSetChanged();
                oneBookAdapter.notifyDataSetChanged();
                oneChapterAdapter.notifyDataSetChanged();
                chapterList.setAdapter(oneChapterAdapter);
                verseList.setAdapter(oneVerseAdapter);
                // Scrolls so that the restored verse sits at its offset within the middle block of
                // the verse list.
                verseList.setSelection(500 * (verseNums >= maxScreenNum ? verseNums : maxScreenNum) + selectVersePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the chapter column from the right edge to half the width over 300ms. The header title
     * and the translation chooser move left by the same animated offset, corrected by
     * textWidthChange.
     */
    private void showChapter() {
        if (isChapterShow) {
            return;
        }
        // While a column is open, the book list has no dividers. hideChapter and hideChapterVerse
        // restore the 0.6dp divider.
        bookList.setDividerHeight(0);
        catalogText.setText(getString(R.string.book));
        catalogRecord.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofInt(screenWidth, screenWidth / 2);
        va.setDuration(300);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For this one language value, the book column is also moved left by the same
                // distance, from 0 to minus half the width.
                if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
                    bookContainer.setTranslationX((int) animation.getAnimatedValue() - screenWidth);
                }
                chapterContainer.setTranslationX((int) animation.getAnimatedValue());
                chapterText.setTranslationX((int) animation.getAnimatedValue());
                // Example: width 1080 and a 200px title. At the end, value 540 gives 540 - 1080 +
                // 100 = -440.
                catalogText.setTranslationX((int) animation.getAnimatedValue() - screenWidth + textWidthChange((int) animation.getAnimatedValue()));
                bibleChoose.setTranslationX((int) animation.getAnimatedValue() - screenWidth + textWidthChange((int) animation.getAnimatedValue()));
            }
        });
        va.start();
    }

    /**
     * Opens the verse column as the third column. The verse views go from the right edge to two
     * thirds of the width, while the chapter column follows at half that value, moving from one
     * half to one third.
     */
    private void showChapterVerse() {
        if (isVerseShow) {
            return;
        }
        catalogRecord.setVisibility(View.GONE);
        // The integer product is computed before dividing. Example: width 1080 gives an end value
        // of 720, so chapters end at 360 and verses at 720.
        ValueAnimator va = ValueAnimator.ofInt(screenWidth, screenWidth * 2 / 3);
        va.setDuration(300);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
                    bookContainer.setTranslationX((int) animation.getAnimatedValue() / 2 - screenWidth);
                }
                chapterContainer.setTranslationX((int) animation.getAnimatedValue() / 2);
                chapterText.setTranslationX((int) animation.getAnimatedValue() / 2);
                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                verseText.setTranslationX((int) animation.getAnimatedValue());
            }
        });
        va.start();
    }

    /**
     * Shows the multi-selection strip and fades in the confirm button. The back arrow is shifted
     * right by up to a quarter of the width. The flag is set before the animation starts, so
     * repeated calls during it return early.
     */
    private void showVerseChoose() {
        if (isConfirmShow) {
            return;
        }
        moreChooseContainer.setVisibility(View.VISIBLE);
        catalogRecord.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofFloat(0, screenWidth / 4.0f);
        va.setDuration(300);
        va.setRepeatCount(0);
        isConfirmShow = true;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activityBack.setTranslationX((float) animation.getAnimatedValue());
                // Alpha goes from 0 to about 1, because the divisor is the integer quarter width
                // and the animated value ends at the exact float quarter.
                confirmVerseChoose.setAlpha((float) animation.getAnimatedValue() / (screenWidth / 4));
            }
        });
        va.start();
    }

    /**
     * Reverses showVerseChoose, but only when the strip is shown and the selection adapter is
     * empty. Callers must therefore clear or empty the adapter first, or the strip stays up.
     */
    private void hideVerseChoose() {
        if (!isConfirmShow) {
            return;
        }
        if (!catalogMultiChooseAdapter.isEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofFloat(screenWidth / 4.0f, 0);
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
        va.start();
    }

    /**
     * Builds the settings popup, whose toggles are backed by PersonPre, and the translation
     * chooser popup. The toggles also close columns and clear multi-selection so that no state is
     * left that the new setting cannot show.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        popupWindows.setAnimationStyle(R.style.pop_show_animation);
        View view = popupWindows.initPopupWindow(R.layout.pop_catalog_function_set);
        SkinManager.getInstance().injectSkin(view);
        chapterVisible = view.findViewById(R.id.chapter_visible);
        verseVisible = view.findViewById(R.id.verse_visible);
        memoryFoot = view.findViewById(R.id.choose_history);
        verseVisibleContainer = view.findViewById(R.id.verse_visible_container);
        // Each toggle's selected state starts from its stored value. The verse toggle row is only
        // visible while chapters are enabled.
        verseVisible.setSelected(PersonPre.getVersesVisible());
        chapterVisible.setSelected(PersonPre.getChapterVisible());
        memoryFoot.setSelected(PersonPre.getMemoryFoot());
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }
        chapterVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning chapters off also turns verses off, collapses whichever columns are
                // open, leaves multiple mode, and empties the selection strip.
                if (PersonPre.getChapterVisible()) {
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);
                    //如果显示经文，直接取消经文
                    if (isVerseShow) {
                        // With verses open, both columns are collapsed together. isChapterShow is
                        // cleared before hideChapterVerse so that the chapter column slides out in
                        // the same animation.
                        selectBookPosition = -1;
                        selectChapterPosition = -1;
                        oneBookAdapter.notifyDataSetChanged();
                        oneChapterAdapter.notifyDataSetChanged();
                        isChapterShow = false;
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                        hideChapterVerse();
                        isVerseShow = false;
                    } else if (isChapterShow) {
                        selectChapterPosition = -1;
                        oneBookAdapter.notifyDataSetChanged();
                        hideChapter();
                        isChapterShow = false;
                    }
                    //多选模式取消
                    isMultiple = false;
                    // Leaving multiple mode here does not refresh the toggle label; setMultiText
                    // only runs when the verse toggle or the multiple toggle is used.
                    verseMultiple.setSelected(false);
                    //清空多选内容
                    if (!catalogMultiChooseAdapter.isEmpty()) {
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
                } else {
                    PersonPre.saveChapterVisible(true);
                    verseVisibleContainer.setVisibility(View.VISIBLE);
                    chapterVisible.setSelected(true);
                    verseMultiple.setVisibility(View.VISIBLE);
                }
            }
        });
        // Verse column toggle. Turning it off closes an open verse column. Either direction clears
        // any multi-selection, because a selection collected in one mode is cleared rather than
        // carried into the other.
        verseVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getVersesVisible()) {
                    PersonPre.saveVersesVisible(false);
                    if (isVerseShow) {
                        selectChapterPosition = -1;
                        oneChapterAdapter.notifyDataSetChanged();
                        hideChapterVerse();
                        isVerseShow = false;
                    }
                    if (!catalogMultiChooseAdapter.isEmpty()) {
                        catalogMultiChooseAdapter.clear();
                        oneChapterAdapter.notifyDataSetChanged();
                        hideVerseChoose();
                    }
                    verseVisible.setSelected(false);
                } else {
                    // Verses can only be enabled while chapters are shown.
                    if (!PersonPre.getChapterVisible()) {
                        return;
                    }
                    PersonPre.saveVersesVisible(true);
                    if (!catalogMultiChooseAdapter.isEmpty()) {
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
        // Toggles whether the last choice is reopened on the next launch. The stored choice itself
        // is always saved by setChooseResult.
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
        // This screen is the style that starts marked. Choosing another style stores it, returns
        // result 2007 (with the bible id when it differs from the reading one) and closes this
        // screen.
        view.findViewById(R.id.ver_style_choose).setSelected(true);
        view.findViewById(R.id.ver_select).setVisibility(View.VISIBLE);
        view.findViewById(R.id.hor_style_choose).setOnClickListener(new View.OnClickListener() {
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
        view.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                PersonPre.saveHomeCatalogStyle(2);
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
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        // Translation chooser popup. Its add button opens the resource screen with request code
        // 1008, whose result is handled in onActivityResult.
        transPop = new PopupWindows(this);
        View transView = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(transView);
        transView.findViewById(R.id.add_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.startF(mContext, false, 0, 1008);
            }
        });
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
        // Picking a translation switches bibleId, rebuilds the lists, and clears the
        // multi-selection, since its entries were made under the previous translation.
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                bibleId = transChooseAdapter.getValue(i).getId();
                catalogMultiChooseAdapter.changeBible(bibleId);
                transChooseAdapter.setSelectId(bibleId);
                // hasChangeTrans is never reset to false here, so once set it stays set even if
                // the user picks the reading translation again.
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    hasChangeTrans = true;
                }
                initBible();
                transPop.dismiss();
                if (!catalogMultiChooseAdapter.isEmpty()) {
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

    /**
     * Loads the installed translations into the chooser. With more than three entries, the list is
     * capped at 171dp tall and scrolls. Load failures are printed and leave the previous list.
     */
    private void initTransData() {
        try {
            List<BibleV2ItemDto> listDtos = new BibleTranslateDataTools().getTransList();
            transChooseAdapter.setList(listDtos);
            LinearLayout.LayoutParams layoutParams;
            if (listDtos.size() > 3) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171));
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the verse column over 700ms. If isChapterShow is already false, the chapter column,
     * the title and the chooser slide out along with it. Otherwise only the chapter column returns
     * from one third to half the width.
     */
    private void hideChapterVerse() {
        if (!isVerseShow) {
            return;
        }
        // The book header, record icon and divider are only restored when the whole catalog
        // returns to books only.
        if (!isChapterShow) {
            catalogText.setText(getString(R.string.catalog));
            catalogRecord.setVisibility(View.VISIBLE);
            bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        }
        ValueAnimator va = ValueAnimator.ofInt(screenWidth * 2 / 3, screenWidth);
        va.setDuration(700);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                verseText.setTranslationX((int) animation.getAnimatedValue());
                if (!isChapterShow) {
                    if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
                        bookContainer.setTranslationX((int) animation.getAnimatedValue() * 2 - screenWidth - screenWidth);
                    }
                    // value * 2 - width takes the chapter column from one third of the width
                    // (value at two thirds) to fully off-screen (value at the full width).
                    chapterContainer.setTranslationX((int) animation.getAnimatedValue() * 2 - screenWidth);
                    chapterText.setTranslationX((int) animation.getAnimatedValue() * 2 - screenWidth);
                    // textWidthChangeVerse is used here because the animated range runs from two
                    // thirds to the full width instead of from one half.
                    catalogText.setTranslationX(textWidthChangeVerse((int) animation.getAnimatedValue()));
                    bibleChoose.setTranslationX(textWidthChangeVerse((int) animation.getAnimatedValue()));
                } else {
                    if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
                        bookContainer.setTranslationX((int) animation.getAnimatedValue() / 2 - screenWidth);
                    }
                    chapterContainer.setTranslationX((int) animation.getAnimatedValue() / 2);
                    chapterText.setTranslationX((int) animation.getAnimatedValue() / 2);
                }
            }
        });
        va.start();
    }

    /**
     * Opens the chapter and verse columns in a single animation, starting with both off-screen.
     * Used when restoring a stored verse, and it ignores the show flags.
     */
    private void showChapterVerseAll() {
        bookList.setDividerHeight(0);
        catalogText.setText(getString(R.string.book));
        catalogRecord.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofInt(screenWidth, screenWidth * 2 / 3);
        va.setDuration(300);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                verseText.setTranslationX((int) animation.getAnimatedValue());
                if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
                    bookContainer.setTranslationX((int) animation.getAnimatedValue() * 2 - screenWidth - screenWidth);
                }
                // Same mapping as the collapse path in hideChapterVerse, run forward: at value 720
                // of 1080 the chapter column sits at 360.
                chapterContainer.setTranslationX((int) animation.getAnimatedValue() * 2 - screenWidth);
                chapterText.setTranslationX((int) animation.getAnimatedValue() * 2 - screenWidth);
                catalogText.setTranslationX(textWidthChangeVerse((int) animation.getAnimatedValue()));
                bibleChoose.setTranslationX(textWidthChangeVerse((int) animation.getAnimatedValue()));
            }
        });
        va.start();
    }

    /**
     * Offset that keeps the header title aligned while the chapter column moves. It is 0 at the
     * full width and half the title width at half the width.
     */
    private float textWidthChange(int value) {
        return catalogText.getWidth() * (1 - (float) value / (float) screenWidth);
    }

    /**
     * Equals (value - width) * 1.5 * (1 - titleWidth / width). Example: width 1080, title 200,
     * value 720 gives -440, the same end offset that showChapter reaches.
     */
    private float textWidthChangeVerse(int value) {
        return (value - screenWidth) * 3 / 2.0f - catalogText.getWidth() * ((float) value / (float) screenWidth - 1) * 3.0f / 2.0f;
    }

    /**
     * Reverses showChapter, sliding the chapter column from half the width back past the right
     * edge and restoring the books-only header and dividers.
     */
    private void hideChapter() {
        if (!isChapterShow) {
            return;
        }
        catalogText.setText(getString(R.string.catalog));
        catalogRecord.setVisibility(View.VISIBLE);
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        ValueAnimator va = ValueAnimator.ofInt(screenWidth / 2, screenWidth);
        va.setDuration(300);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (bibleLanguage.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")) {
                    bookContainer.setTranslationX((int) animation.getAnimatedValue() - screenWidth);
                }
                chapterContainer.setTranslationX((int) animation.getAnimatedValue());
                chapterText.setTranslationX((int) animation.getAnimatedValue());
                catalogText.setTranslationX((int) animation.getAnimatedValue() - screenWidth + textWidthChange((int) animation.getAnimatedValue()));
                bibleChoose.setTranslationX((int) animation.getAnimatedValue() - screenWidth + textWidthChange((int) animation.getAnimatedValue()));
            }
        });
        va.start();
    }

    @Override
    protected void onDestroy() {
        // Stored so that the next launch scrolls to the same testament in initWidget.
        PersonPre.saveLastReadTestament(isOnNewT);
        super.onDestroy();
    }

    /**
     * Back sends result 2014 only when the translation changed. Otherwise the default result is
     * left.
     */
    @Override
    public void onBackPressed() {
        if (hasChangeTrans) {
            setResult(2014);
        }
        super.onBackPressed();
    }

    /**
     * Single xUtils click handler for the header and toolbar views listed in the annotation.
     */
    @Event(value = {R.id.activity_back, R.id.choose_book_new_old, R.id.toggle_chapter, R.id.more_function, R.id.verse_multiple, R.id.confirm_verse_choose, R.id.bible_choose, R.id.catalog_record})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bible_choose) {
            transPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.catalog_record) {
            ReadRecordLabelActivity.start(this, false);
        } else if (id == R.id.activity_back) {
            if (hasChangeTrans) {
                setResult(2014);
            }
            finish();
        } else if (id == R.id.choose_book_new_old) {
            // The jump button always lands in the middle block, at the first book of the chosen
            // testament. It flips isOnNewT directly, and the scroll listener then keeps it in
            // step.
            if (isOnNewT) {
                bookList.setSelection(66 * 500);
                isOnNewT = false;
                chooseBookNewOld.setText(getString(R.string.choose_new_t));
            } else {
                bookList.setSelection(66 * 500 + 39);
                isOnNewT = true;
                chooseBookNewOld.setText(getString(R.string.choose_old_t));
            }
        } else if (id == R.id.toggle_chapter) {
            // Collapses everything back to the book list, like tapping the selected book again. It
            // also hides the selection strip, which only works when the strip is already empty.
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
        } else if (id == R.id.more_function) {
            popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.verse_multiple) {
            // Turning multiple mode off throws away any collected selection.
            if (!isMultiple) {
                isMultiple = true;
                verseMultiple.setSelected(true);
                setMultiText();
            } else {
                isMultiple = false;
                verseMultiple.setSelected(false);
                setMultiText();
                if (!catalogMultiChooseAdapter.isEmpty()) {
                    catalogMultiChooseAdapter.clear();
                    hideVerseChoose();
                    oneBookAdapter.notifyDataSetChanged();
                    oneChapterAdapter.notifyDataSetChanged();
                    oneVerseAdapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.confirm_verse_choose) {
            // Sends the collected selection as JSON, with the translation id, to
            // CatalogCheckActivity.
            setChooseResult();
        }
    }

    /**
     * Circular book list: 66000 rows where each row shows book position % 66. A testament title
     * row is shown above indexes 0 and 39.
     */
    private class OneBookAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;
        private OnNameClick onNameClick;

        OneBookAdapter() {
            mContext = HomeCatalogOneActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return 66 * 1000;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_catalog_book, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int nums = position % 66;
            // The title's divider lines are hidden while the chapter column is open, matching the
            // book list dividers being set to 0.
            if (nums == 0 || nums == 39) {
                holder.topTitle.setVisibility(View.VISIBLE);
                if (!isChapterShow) {
                    holder.topShowLine.setVisibility(View.VISIBLE);
                    holder.topBottomLine.setVisibility(View.VISIBLE);
                } else {
                    holder.topShowLine.setVisibility(View.GONE);
                    holder.topBottomLine.setVisibility(View.GONE);
                }
                if (nums == 0) {
                    holder.topTitle.setText(getString(R.string.old_t));
                }
                if (nums == 39) {
                    holder.topTitle.setText(getString(R.string.new_t));
                }
            } else {
                holder.topTitle.setVisibility(View.GONE);
                holder.topShowLine.setVisibility(View.GONE);
                holder.topBottomLine.setVisibility(View.GONE);
            }
            holder.bookName.setText(String.format("%s %s", String.valueOf(nums + 1), bookNames.get(nums)));
            holder.bookName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor())));
            // The selectable highlight background is only used while no multi-selection exists.
            // Otherwise rows use the plain background.
            if (catalogMultiChooseAdapter.isEmpty()) {
                holder.bookName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
            } else {
                holder.bookName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
            }

            holder.topTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.topShowLine.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_more_color : R.color.annotation_line_light));
            holder.topBottomLine.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_more_color : R.color.annotation_line_light));
            holder.topTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);

            if (selectBookPosition == nums) {
                holder.bookName.setSelected(true);
            } else {
                holder.bookName.setSelected(false);
            }

            // The raw position, not position % 66, is passed to the listener, which does the
            // reduction itself.
            holder.bookName.setOnClickListener(new View.OnClickListener() {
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
            @ViewInject(value = R.id.top_title)
            TextView topTitle;
            @ViewInject(value = R.id.top_show_line)
            View topShowLine;
            @ViewInject(value = R.id.book_name)
            TextView bookName;
            @ViewInject(value = R.id.top_bottom_line)
            View topBottomLine;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Circular chapter list whose period is the larger of the chapter count and maxScreenNum.
     * Indexes at or beyond the chapter count are blank filler rows.
     */
    private class OneChapterAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;
        private OnNameClick onNameClick;

        OneChapterAdapter() {
            mContext = HomeCatalogOneActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return 1000 * (chapterNums >= maxScreenNum ? chapterNums : maxScreenNum);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int nums = position % (chapterNums >= maxScreenNum ? chapterNums : maxScreenNum);
            holder.chapterTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.chapterTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);

            holder.chapterName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor())));
            // In multiple mode the highlight depends on the mode. With verses enabled, only the
            // open chapter is marked, and it uses a plain background if it already has a selection
            // entry. Without verses, every chapter that has an entry is marked.
            if (isMultiple) {
                CommonChooseDto commonChooseDto = catalogMultiChooseAdapter.getGoalData(selectBookPosition + 1, changeToChapterId(nums));
                if (PersonPre.getVersesVisible()) {
                    if (selectChapterPosition == nums) {
                        holder.chapterName.setSelected(true);
                        if (commonChooseDto == null) {
                            holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                        } else {
                            holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                        }
                    } else {
                        holder.chapterName.setSelected(false);
                        holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                    }
                } else {
                    if (commonChooseDto != null) {
                        holder.chapterName.setSelected(true);
                        holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                    } else {
                        holder.chapterName.setSelected(false);
                        holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                    }
                }
            } else {
                holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                if (nums == selectChapterPosition) {
                    holder.chapterName.setSelected(true);
                } else {
                    holder.chapterName.setSelected(false);
                }
            }

            if (nums >= chapterNums) {
                holder.chapterName.setText("");
            } else {
                // With an introduction shown, index 0 reads as the introduction and index n as
                // chapter n. Otherwise index n reads as chapter n + 1.
                if (hasSum && PersonPre.getIntroVisible()) {
                    if (nums == 0) {
                        holder.chapterName.setText(getString(R.string.introduce));
                    } else {
                        holder.chapterName.setText(getString(R.string.chapter_num_text, nums));
                    }
                } else {
                    holder.chapterName.setText(getString(R.string.chapter_num_text, nums + 1));
                }
            }
            holder.chapterTitle.setText(getString(R.string.chapter_number));
            // The column heading appears only on index-0 rows, once per repeated block.
            if (nums == 0) {
                holder.chapterTitle.setVisibility(View.VISIBLE);
            } else {
                holder.chapterTitle.setVisibility(View.GONE);
            }
            holder.chapterName.setOnClickListener(new View.OnClickListener() {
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
            @ViewInject(value = R.id.chapter_title)
            TextView chapterTitle;
            @ViewInject(value = R.id.chapter_verse_name)
            TextView chapterName;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Circular verse list that uses the same padding rule as the chapter list, based on verseNums
     * for the open chapter.
     */
    private class OneVerseAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;
        private OnNameClick onNameClick;

        OneVerseAdapter() {
            mContext = HomeCatalogOneActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return 1000 * (verseNums >= maxScreenNum ? verseNums : maxScreenNum);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int nums = position % Math.max(verseNums, maxScreenNum);
            holder.chapterTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.chapterTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);

            holder.chapterName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor())));
            holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
            if (nums >= verseNums) {
                holder.chapterName.setText("");
            } else {
                holder.chapterName.setText(getString(R.string.verse_text, String.valueOf(nums + 1)));
            }
            if (nums == 0) {
                holder.chapterTitle.setVisibility(View.VISIBLE);
                holder.chapterTitle.setText(getString(R.string.verse_name_text));
            } else {
                holder.chapterTitle.setVisibility(View.GONE);
            }
            // In multiple mode a verse is marked when the selection entry for the current book and
            // chapter contains its 1-based number. In single mode only selectVersePosition is
            // marked.
            if (isMultiple) {
                if (!catalogMultiChooseAdapter.isEmpty()) {
                    CommonChooseDto commonChooseDto = catalogMultiChooseAdapter.getGoalData(selectBookPosition + 1, changeToChapterId());
                    if (commonChooseDto != null && commonChooseDto.getVerses() != null && commonChooseDto.getVerses().contains(nums + 1)) {
                        holder.chapterName.setSelected(true);
                    } else {
                        holder.chapterName.setSelected(false);
                    }
                } else {
                    holder.chapterName.setSelected(false);
                }
            } else {
                if (selectVersePosition == nums) {
                    holder.chapterName.setSelected(true);
                } else {
                    holder.chapterName.setSelected(false);
                }
            }
            holder.chapterName.setOnClickListener(new View.OnClickListener() {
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
            @ViewInject(value = R.id.chapter_title)
            TextView chapterTitle;
            @ViewInject(value = R.id.chapter_verse_name)
            TextView chapterName;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Returns a single choice and closes the screen. The verse list always has exactly one
     * element, and -1 means no verse was chosen. The same values are stored as JSON for
     * initShowFootData to restore on the next launch.
     */
    private void setChooseResult(int bookPoint, int chapterPoint, int versePoint) {
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
        intent.putExtra("BIBLE_VIPhome_book_result_id", bookPoint);
        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterPoint);
        ArrayList<Integer> versePointList = new ArrayList<>();
        versePointList.add(versePoint);
        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", versePointList);
        MemoryFootDto memoryFootDto = new MemoryFootDto();
        memoryFootDto.setBookId(bookPoint);
        memoryFootDto.setChapterId(chapterPoint);
        memoryFootDto.setVerseId(versePointList);
        PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
        // 2014 instead of RESULT_OK tells the caller that the translation changed. The chosen
        // bible id is put in the intent either way.
        setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
        finish();
    }


    private void setChooseResult() {
        CatalogCheckActivity.start(this, gson.toJson(catalogMultiChooseAdapter.getData()), bibleId);
    }

    /**
     * Handles returns from the resource screen (1008) and forwards results from other screens
     * opened with 1015 and 1063 to this activity's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                if (resultCode == 2009) {
                    hasChangeTrans = true;
                    initTransData();
                    // After translations were managed, the list is reloaded. If the current
                    // translation is no longer present, the first one is used instead and the
                    // catalog is rebuilt for it.
                    if (!transChooseAdapter.hasId(bibleId)) {
                        bibleId = transChooseAdapter.getValue(0).getId();
                        catalogMultiChooseAdapter.changeBible(bibleId);
                        transChooseAdapter.setSelectId(bibleId);
                        initBible();
                        if (!catalogMultiChooseAdapter.isEmpty()) {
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
                if (data != null) {
                    setResult(2024, data);
                    finish();
                }
                break;
            case 1063:
                if (data != null) {
                    // Result 1064 is re-packed with book, chapter and verses. An empty verse list
                    // gets -1, matching the convention of setChooseResult. Other results are
                    // forwarded unchanged with the usual translation-change code.
                    if (resultCode == 1064) {
                        int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verse = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        if (verse.isEmpty()) {
                            verse.add(-1);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verse);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(hasChangeTrans ? 2014 : RESULT_OK, data);
                        finish();
                    }
                }
                break;
        }
    }
}
