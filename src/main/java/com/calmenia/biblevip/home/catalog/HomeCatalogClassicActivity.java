/*
 * Shows a Bible catalogue where the user picks a book, then optionally a chapter and verses, and
 * hands the choice back to the calling screen through setResult and finish. In portrait, a
 * ViewPager holds an old-testament page, a new-testament page and, when enabled, a third fulu
 * page. In landscape, two RecyclerViews with four books per row call the same selection methods.
 * Shared selection state lives in fields: selectBook, selectChapterTag, isMultiple, verseTo and
 * needVerse. Public getters and setters expose this state, and multi-choice picks collect in
 * CatalogMultiChooseAdapter until they are confirmed as JSON. Intent extras must be read before
 * initCommentView and initPop, because both branch on type, isGoneSet, needVerse and bibleNoteDto.
 * An orientation change rebuilds the whole layout through initChangeView followed by
 * initCommentView.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.fragment.CatalogThereflFragment;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoNewFragment;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoOldFragment;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.NoteBibleChoiceActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

/**
 * Every finishing path uses the same result-code rule: 2014 when hasChangeTrans is set, otherwise
 * RESULT_OK. The exceptions are the style switch, which returns 2007, and a few forwarded results.
 * Most clicks arrive through onClick, because each view registers this activity as its listener.
 */
public class HomeCatalogClassicActivity extends BaseBibleActivity implements View.OnClickListener {

    /**
     * Created in initWidget before any view code runs. It answers bible names, catalogue lists,
     * hasSum, page-number maxima and chapter positions for the current bibleId.
     */
    private BibleReadDao bibleReadDao;
    private Gson gson;

    private View newChoose;
    private View oldChoose;
    private TextView oldT;
    private TextView newT;
    TextView fulu_t;
    View fulu_t_choose;
    private ImageView activityBack;
    private ImageView toggleChapter;
    private ImageView chapterVisible;
    private ImageView verseVisible;
    private ImageView memoryFoot;
    private FrameLayout verseVisibleContainer;
    private ImageView iKnow;
    private ImageView guidePic;
    private LinearLayout bibleChoose;
    private TextView bibleName;
    private View moreFunction;
    private ViewPager testamentPager;
    private PopupWindows popupWindows;
    private PopupWindows transPop;
    private LinearLayout verseVisibility;
    private TextView verseVisibilityText;
    private TextView tv_page;// 页码按钮
    private ListView transChooseList;

    private RecyclerView moreChooseList;
    private FrameLayout moreChooseContainer;
    private LinearLayout verseMultiple;
    private TextView verseMultipleText;
    private TextView confirmVerseChoose;
    private View catalogRecord;// 最近阅读
    private View searchNote;// 搜索
    private ScrollView guideShow;
    private TransChooseAdapter transChooseAdapter;
    /**
     * Holds two or three pages and is rebuilt by every changeToPor call. TestamentPagerAdapter
     * reads this array on each request, so it must be assigned before the adapter is set on the
     * pager.
     */
    private Fragment[] fragments;
    FrameLayout layout_bottom;

    //hor
    private TextView activityFinish;

    /**
     * Created only inside changeToPor, so these stay null while the activity has only been in
     * landscape. Most callers guard their notifyData calls with !isHor for that reason.
     */
    private CatalogTwoOldFragment catalogTwoOldFragment;
    private CatalogTwoNewFragment catalogTwoNewFragment;
    private CatalogThereflFragment catalogtherreNewFragment;

    private CatalogMultiChooseAdapter catalogMultiChooseAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * True while the bottom confirm bar is slid in. It makes repeated showVerseChoose and
     * hideVerseChoose calls return early instead of restarting the animation.
     */
    private boolean isConfirmShow = false;
    private TestamentPagerAdapter testamentPagerAdapter;
    /**
     * The translation being browsed. It starts from the intent extra and changes when the user
     * picks another translation in transPop, or when the current one vanishes after resource
     * management.
     */
    private String bibleId;
    /**
     * -1 means no book is open. Ids above 39 belong to the second (new-testament) page, for
     * example 40 selects page 1 and 39 stays on page 0.
     */
    private int selectBook = -1;
    /**
     * Holds "bookId%chapterId", for example "43%3" for book 43 chapter 3. The empty string means
     * no chapter is open.
     */
    private String selectChapterTag = "";
    /**
     * Set when bibleId differs from the stored reading translation. Once true, it is never reset
     * in this class, so later results use code 2014 even if the user switches back.
     */
    private boolean hasChangeTrans = false;
    private boolean isHor;

    /**
     * Multi-choice mode: picks collect in catalogMultiChooseAdapter instead of finishing on the
     * first tap.
     */
    private boolean isMultiple = false;
    /**
     * Only initMemory gives it a real value. It returns to -1 when multi mode is switched on or
     * verse display changes.
     */
    private int verseTo = -1;//跳转到第几个例子，当章节选择模式打开，单选的时候
    private boolean needVerse = false;
    /**
     * Stays -1 for the plain catalogue. Values 2 to 7 change which controls are shown and how
     * setGoalResult and onActivityResult finish; a note without a type is turned into 2 in
     * initCommentView.
     */
    private int type = -1;
    /**
     * When non-null, chapter taps lead to the note flow instead of a plain jump. setGoalResult
     * assigns it for type 7 so that the later 1018 result is accepted.
     */
    private BibleNoteDto bibleNoteDto = null;
    private LinearLayout pBack;
    //横版
    private RecyclerView oldList;
    private RecyclerView newList;
    private CatalogTwoBookAdapter oldAdapter;
    private CatalogTwoBookAdapter newAdapter;
    private FrameLayout hor_guide_show;
    private LinearLayout top_container;
    private ConstraintLayout bottom_container;
    BibleV2TextDBTools dbTools;
    /**
     * When true, the confirm button returns the picked list to the caller directly instead of
     * opening CatalogCheckActivity.
     */
    boolean confirmBackFlag;
    /**
     * Comes from goneSetExtra, which only the note-only start overload sets to true. It hides the
     * more-function button.
     */
    boolean isGoneSet;

    /**
     * Toggles the open book: passing the book that is already open clears it to -1. toggleChapter
     * and tv_page trade visibility, so the collapse button appears only while a book is open. The
     * chapter tag is always cleared, because it belonged to the previous book.
     */
    public void setSelectBook(int selectBook) {
        if (this.selectBook == selectBook) {
            this.selectBook = -1;
            toggleChapter.setVisibility(View.GONE);
            if (tv_page != null) {
                tv_page.setVisibility(View.VISIBLE);
            }
        } else {
            this.selectBook = selectBook;
            toggleChapter.setVisibility(View.VISIBLE);
            if (tv_page != null) {
                tv_page.setVisibility(View.GONE);
            }
        }
        selectChapterTag = "";
    }

    /**
     * Tapping the same "book%chapter" tag again clears it, but the ids below are parsed from the
     * argument, not the field. That way a toggled-off chapter still reaches the multi-choice
     * adapter; for example "1%5" gives book 1, chapter 5. Any type above 0 stops right after the
     * tag is stored.
     */
    public void setSelectChapterTag(String selectChapterTag) {
        if (this.selectChapterTag.equals(selectChapterTag)) {
            this.selectChapterTag = "";
        } else {
            this.selectChapterTag = selectChapterTag;
        }
        if (type > 0) {
            return;
        }
        int bookId = Integer.parseInt(selectChapterTag.split("%")[0]);
        int chapterId = Integer.parseInt(selectChapterTag.split("%")[1]);
        // With verses hidden, the whole chapter is the unit of choice, so multi mode records it
        // with verse -1.
        if (!PersonPre.getVersesVisible()) {
            if (isMultiple) {
                catalogMultiChooseAdapter.addInDataChapter(bookId, chapterId, -1);
            }
        }
        // The bottom bar follows the adapter: it scrolls to the newest pick and slides in, or
        // hides once the list is empty.
        if (isMultiple) {
            if (catalogMultiChooseAdapter.isEmpty()) {
                hideVerseChoose();
            } else {
                moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
                showVerseChoose();
            }
        }
    }

    /**
     * Picks one of three labels: verse multi-choice, chapter multi-choice (both only in multi
     * mode, depending on verse visibility) or the plain multiple label.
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
     * Requires selectChapterTag to hold a "book%chapter" tag. With the empty tag, the split yields
     * a single empty element and the parse throws. After adding the verse, the bar is shown or
     * hidden depending on whether the adapter still holds picks.
     */
    public void addVerseIds(Integer verseId) {
        //此时已经是选中了某一个chapter的状态
        int bookId = Integer.parseInt(selectChapterTag.split("%")[0]);
        int chapterId = Integer.parseInt(selectChapterTag.split("%")[1]);
        catalogMultiChooseAdapter.addInData(bookId, chapterId, verseId);
        //刷新底部
        if (!catalogMultiChooseAdapter.isEmpty()) {
            moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
            showVerseChoose();
        } else {
            hideVerseChoose();
        }
    }

    /**
     * Every start overload launches with request code 1034 and differs only in the extras written.
     * initWidget reads missing extras back as false, 0 or -1.
     */
    public static void start(Activity activity, String bibleId) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        activity.startActivityForResult(intent, 1034);
    }

    public static void start(Activity activity, String bibleId, boolean confirmBackFlag) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(needVerseExtra, confirmBack);
        intent.putExtra(confirmBack, confirmBackFlag);
        activity.startActivityForResult(intent, 1034);
    }

    public static void start(Activity activity, String bibleId, int type) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(needVerseExtra, confirmBack);
        intent.putExtra(odlOrNewType, type);
        activity.startActivityForResult(intent, 1034);
    }

    public static void start(Activity activity, String bibleId, boolean needVerse, int type) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(needVerseExtra, needVerse);
        intent.putExtra(typeExtra, type);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * Sets goneSetExtra but no type, so initCommentView turns the missing type into 2 and shows
     * the search button.
     */
    public static void start(Activity activity, String bibleId, BibleNoteDto bibleNoteDto) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(noteExtra, bibleNoteDto);
        intent.putExtra(goneSetExtra, true);
        activity.startActivityForResult(intent, 1034);
    }

    public static void start(Activity activity, String bibleId, BibleNoteDto bibleNoteDto, int type) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(noteExtra, bibleNoteDto);
        intent.putExtra(typeExtra, type);
        activity.startActivityForResult(intent, 1034);
    }

    public static void start(Activity activity, String bibleId, BibleNoteDto bibleNoteDto, boolean needVerse, int type) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(needVerseExtra, needVerse);
        intent.putExtra(noteExtra, bibleNoteDto);
        intent.putExtra(typeExtra, type);
        activity.startActivityForResult(intent, 1034);
    }


    /**
     * initChangeView calls setContentView, which replaces every view found earlier.
     * initCommentView must therefore run right after it to rebind the controls shared by both
     * layouts. changeToHor or changeToPor then rebuilds the lists or pager. initPop is not run
     * again, so both popups keep the views they were built with.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initChangeView();
        initCommentView();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isHor = true;
            changeToHor();
        } else {
            isHor = false;
            changeToPor();
        }
        bibleName.setText(bibleReadDao.getBibleName(bibleId));
    }

    /**
     * Intent extra keys shared by the start overloads and initWidget; both sides must use the same
     * constant.
     */
    private static String bibleIdExtra = "extraBibleId";
    private static String needVerseExtra = "extraNeedVerse";
    private static String confirmBack = "confirmBack";
    private static String odlOrNewType = "odlOrNewType";
    private static String typeExtra = "extraType";
    private static String noteExtra = "extraNote";
    private static String goneSetExtra = "goneSetExtra";

    /**
     * The value 3 means "open the page-number picker first". It is reset to 0 in initWidget, so
     * the old-testament page shows underneath.
     */
    int oldNewType = 0;//0，默认是老，1是 新

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // All extras are read before any view code, because initCommentView and initPop branch on
        // needVerse, isGoneSet, type and bibleNoteDto.
        bibleId = getIntent().getStringExtra(bibleIdExtra);
        needVerse = getIntent().getBooleanExtra(needVerseExtra, false);
        confirmBackFlag = getIntent().getBooleanExtra(confirmBack, false);
        oldNewType = getIntent().getIntExtra(odlOrNewType, 0);
        isGoneSet = getIntent().getBooleanExtra(goneSetExtra, false);
        PersonPre.saveChapterVisibleTmp(isGoneSet);
        // dbTools is tied to bibleId. Its getAddi() value of 1 is what allows the third fulu page
        // in changeToPor.
        dbTools = new BibleV2TextDBTools(this, bibleId);
        // In this mode, the stored preference replaces the needVerse extra.
        if (AppConstants.isContras) {
            needVerse = PersonPre.getIsNeedVerse();
        }
        type = getIntent().getIntExtra(typeExtra, -1);
        bibleNoteDto = (BibleNoteDto) getIntent().getSerializableExtra(noteExtra);
        hasChangeTrans = !bibleId.equals(PersonPre.getReadingBibleId());
        // Order matters. changeToPor uses verseMultiple, guidePic and iKnow, which initCommentView
        // binds, and the pager and lists bound by initChangeView.
        initChangeView();
        initCommentView();
        bibleName.setText(bibleReadDao.getBibleName(bibleId));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isHor = true;
            changeToHor();
        } else {
            isHor = false;
            changeToPor();
        }
        // Built after the views, because it reads type and relabels verseMultiple through
        // setMultiText.
        initPop();
        // 开关显示页码按钮
        if (ZBCache.isShowFulu()) {
            if (tv_page != null) {
                int maxPageNum = bibleReadDao.getBiblePageNumMax(bibleId, 0);
                if (maxPageNum == 0) {
                    tv_page.setVisibility(View.GONE);
                } else {
                    tv_page.setVisibility(View.VISIBLE);
                }
            }
        }
        // May restore the last position and page. In portrait, the oldNewType block below runs
        // afterwards and sets the pager page again.
        initMemory();

        // 3：直接打开页码选择，之后按旧约显示
        if (oldNewType == 3) {
            oldNewType = 0;
            startActivityResult(BiblePageNumActivity.class, 2105);
        }
        // Portrait only: oldNewType 0 shows page 0 and anything else shows page 1, overriding the
        // page initMemory picked. The matching fragment is then refreshed.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (oldNewType == 0) {
                if (testamentPager != null) {
                    testamentPager.setCurrentItem(0);
                }
                catalogTwoOldFragment.notifyData();
            } else {
                if (testamentPager != null) {
                    testamentPager.setCurrentItem(1);
                }
                catalogTwoNewFragment.notifyData();
            }
        }
    }

    /**
     * Binds the controls present in both layouts, so it has to run after every setContentView. It
     * also sets visibilities from isGoneSet, type, bibleNoteDto and confirmBackFlag, and creates
     * the multi-choice adapter.
     */
    private void initCommentView() {
        verseMultiple = findViewById(R.id.verse_multiple);
        verseMultipleText = findViewById(R.id.verse_multiple_text);

        confirmVerseChoose = findViewById(R.id.confirm_verse_choose);
        moreChooseContainer = findViewById(R.id.more_choose_container);
        moreChooseList = findViewById(R.id.more_choose_list);
        guidePic = findViewById(R.id.guide_pic);
        bibleChoose = findViewById(R.id.bible_choose);
        bibleName = findViewById(R.id.bible_name);
        verseVisibility = findViewById(R.id.verse_visibility);
        verseVisibilityText = findViewById(R.id.verse_visibility_text);
        iKnow = findViewById(R.id.i_know);
        moreFunction = findViewById(R.id.more_function);
        catalogRecord = findViewById(R.id.catalog_record);

        moreFunction.setOnClickListener(this);
        // This is the first visibility decision for the button; the type checks below can still
        // hide it or show it again.
        moreFunction.setVisibility(isGoneSet ? View.GONE : View.VISIBLE);
        confirmVerseChoose.setOnClickListener(this);
        catalogRecord.setOnClickListener(this);
        bibleChoose.setOnClickListener(this);
        iKnow.setOnClickListener(this);
        verseVisibility.setOnClickListener(this);
        verseVisibility.setSelected(needVerse);
        if (confirmBackFlag) {
            confirmVerseChoose.setText(R.string.confirm);
        }
        verseMultiple.setOnClickListener(this);
        if (!PersonPre.getChapterVisible()) {
            verseMultiple.setVisibility(View.GONE);
        } else {
            verseMultiple.setVisibility(View.VISIBLE);
        }
        // The recent-reading button is shown only for the plain catalogue: no note and type -1.
        if (bibleNoteDto == null) {
            if (type == -1) {
                catalogRecord.setVisibility(View.VISIBLE);
            }
        }
        // Any explicit type hides the multi-choice and more-function buttons. Types 2 and 7 also
        // hide the translation picker, while type 3 keeps more-function but hides the translation
        // picker.
        if (type != -1) {
            verseMultiple.setVisibility(View.GONE);
            moreFunction.setVisibility(View.GONE);
            if (type == 2 || type == 7) {
                bibleChoose.setVisibility(View.GONE);
            } else if (type == 3) {
                moreFunction.setVisibility(View.VISIBLE);
                bibleChoose.setVisibility(View.GONE);
            }
        }
        // Horizontal strip of current picks. changeBible ties the adapter to the translation being
        // browsed, and this is repeated whenever bibleId changes.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        catalogMultiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        catalogMultiChooseAdapter.changeBible(bibleId);
        moreChooseList.setLayoutManager(linearLayoutManager);
        moreChooseList.setAdapter(catalogMultiChooseAdapter);
        // Tapping a child view of a pick removes it. In portrait, both fragments are refreshed so
        // their marks match the remaining picks.
        catalogMultiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                catalogMultiChooseAdapter.removeItem(position);
                if (catalogMultiChooseAdapter.isEmpty()) {
                    hideVerseChoose();
                }
                if (!isHor) {
                    catalogTwoOldFragment.notifyData();
                    catalogTwoNewFragment.notifyData();
                }
            }
        });
        setMultiText();

        // A note with type -1 becomes type 2 here. This happens after the type checks above
        // already ran with -1, so the record button stays as set for -1. Note mode always clears
        // needVerse.
        if (bibleNoteDto != null) {
            if (type == -1) {
                type = 2;
                if (searchNote != null) {
                    searchNote.setVisibility(View.VISIBLE);
                }
            } else {
                verseVisibility.setVisibility(View.VISIBLE);
            }
            needVerse = false;
        }
        // Types 6 and 7 also expose the verse toggle that setGoalResult reads for type 7.
        if (type == 6 || type == 7) {
            verseVisibility.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the layout from the current orientation and binds only the views that exist in it. The
     * landscape branch binds the two book lists and the finish button; the portrait branch binds
     * the pager, tabs, page button, search and fulu tab. SkinManager is registered again after
     * each setContentView.
     */
    private void initChangeView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_home_catalog_two_land);
            SkinManager.getInstance().register(this);

            oldList = findViewById(R.id.old_list);
            newList = findViewById(R.id.new_list);
            activityFinish = findViewById(R.id.activity_finish);
            hor_guide_show = findViewById(R.id.hor_guide_show);
            top_container = findViewById(R.id.top_container);
            bottom_container = findViewById(R.id.bottom_container);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.public_dark : R.drawable.public_light);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            activityFinish.setCompoundDrawables(drawable, null, null, null);
            activityFinish.setOnClickListener(this);
        } else {
            setContentView(R.layout.activity_home_catalog_two);
            SkinManager.getInstance().register(this);

            testamentPager = findViewById(R.id.testament_pager);
            oldChoose = findViewById(R.id.old_choose);
            pBack = findViewById(R.id.p_back);
            newChoose = findViewById(R.id.new_choose);
            oldT = findViewById(R.id.old_t);
            newT = findViewById(R.id.new_t);
            activityBack = findViewById(R.id.activity_back);
            toggleChapter = findViewById(R.id.toggle_chapter);
            tv_page = findViewById(R.id.tv_page);
            searchNote = findViewById(R.id.search_note);
            guideShow = findViewById(R.id.guide_show);

            activityBack.setOnClickListener(this);
            oldT.setOnClickListener(this);
            newT.setOnClickListener(this);
            toggleChapter.setOnClickListener(this);
            // Opens the page-number picker with the current bible id under "BIBLEID". Its result
            // comes back with request code 2105 in onActivityResult.
            tv_page.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, BiblePageNumActivity.class);
                intent.putExtra("BIBLEID", bibleId);
                startActivityForResult(intent, 2105);
            });
            searchNote.setOnClickListener(this);
            guideShow.setOnClickListener(this);
            fulu_t = findViewById(R.id.fulu_t);
            fulu_t_choose = findViewById(R.id.fulu_t_choose);
            fulu_t.setOnClickListener(this);
            layout_bottom = findViewById(R.id.layout_bottom);
        }
    }

    /**
     * Fills the landscape lists: the old list from getCatalogDataList(bibleId, true) and the new
     * list from the false variant. Each adapter row shows four books, and its four child views map
     * to consecutive book ids.
     */
    private void changeToHor() {
        oldList.setLayoutManager(new LinearLayoutManager(this));
        newList.setLayoutManager(new LinearLayoutManager(this));
        oldAdapter = new CatalogTwoBookAdapter(oldList);
        newAdapter = new CatalogTwoBookAdapter(newList);
        oldAdapter.setHor(true);
        newAdapter.setHor(true);
        oldList.setAdapter(oldAdapter);
        newList.setAdapter(newAdapter);
        verseMultiple.setSelected(isMultiple);
        newAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, false));
        oldAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, true));
        // Old-list book id = position * 4 + cell (1 to 4), so row 2, third cell gives 2*4+3 = 11.
        // With chapters visible, the tap only toggles the selection. Otherwise it jumps straight
        // to the book: chapter 1 when the bible has no sum, chapter 0 when it has, and verse -1.
        oldAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                int id = childView.getId();
                if (id == R.id.first_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 1);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 1, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                } else if (id == R.id.second_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 2);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 2, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                } else if (id == R.id.third_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 3);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 3, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                } else if (id == R.id.four_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 4);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 4, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                }
                newAdapter.notifyDataSetChanged();
            }
        });
        // New-list ids start at 40: row 0, first cell gives 40, and row 1, fourth cell gives
        // 1*4+43 = 47. After each tap both adapters are refreshed, because a selection can move
        // from one list to the other.
        newAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                int id = childView.getId();
                if (id == R.id.first_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 40);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 40, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                } else if (id == R.id.second_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 41);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 41, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                } else if (id == R.id.third_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 42);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 42, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                } else if (id == R.id.four_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(position * 4 + 43);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(position * 4 + 43, !bibleReadDao.hasSum(bibleId) ? 1 : 0, -1);
                    }
                }
                newAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Colours the tabs and underlines from dark mode or the style colour. It then creates fresh
     * fragment instances and a new pager adapter, so calling it again after a translation change
     * rebuilds the pager with two or three pages.
     */
    private void changeToPor() {
        oldChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        newChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        if (fulu_t_choose != null) {
            fulu_t_choose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        }
        oldT.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        newT.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        if (fulu_t != null) {
            fulu_t.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        }
        catalogTwoOldFragment = new CatalogTwoOldFragment();
        catalogTwoNewFragment = new CatalogTwoNewFragment();
        catalogtherreNewFragment = new CatalogThereflFragment();
        // The third page exists only when fulu display is on and the translation reports getAddi()
        // == 1.
        if (ZBCache.isShowFulu() && dbTools.getAddi() == 1) {// 开关可以显示
            fragments = new Fragment[]{catalogTwoOldFragment, catalogTwoNewFragment, catalogtherreNewFragment};
        } else {
            fragments = new Fragment[]{catalogTwoOldFragment, catalogTwoNewFragment};
            fulu_t.setVisibility(View.GONE);
            fulu_t_choose.setVisibility(View.GONE);
        }
        testamentPagerAdapter = new TestamentPagerAdapter(getSupportFragmentManager());
        testamentPager.setAdapter(testamentPagerAdapter);

        verseMultiple.setSelected(isMultiple);
        // The initial page follows selectBook: for example, 40 opens the new-testament page and -1
        // or 5 opens the old one.
        if (selectBook > 39) {
            newT.setSelected(true);
            newChoose.setVisibility(View.VISIBLE);
            testamentPager.setCurrentItem(1);
        } else {
            oldT.setSelected(true);
            oldChoose.setVisibility(View.VISIBLE);
            testamentPager.setCurrentItem(0);
        }
        // Keeps tab selection and underlines in step with swipes. Page 2 hides the multi-choice
        // button. Pages 0 and 1 restore it only while the verse toggle is hidden, so the two
        // controls do not appear together.
        testamentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                oldT.setSelected(i == 0);
                newT.setSelected(i == 1);
                oldChoose.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                newChoose.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
                if (fulu_t_choose != null) {
                    fulu_t_choose.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
                }
                if (i == 2) {
                    // 第三个页面不显示多选按钮
                    verseMultiple.setVisibility(View.GONE);
                } else {
                    layout_bottom.setVisibility(View.VISIBLE);
                    if (verseVisibility.getVisibility() == View.GONE) {
                        verseMultiple.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // On a first visit to the plain catalogue, the guide images are chosen by language code;
        // only TW, EN and MM have their own images.
        if (PersonPre.getCatalogFirstIn() && type == -1) {
            switch (LanguageUtil.getNowIso(PersonPre.getSystemLanguage())) {
                case "TW":
                    guidePic.setImageResource(R.drawable.catalog_notice_one_tw);
                    iKnow.setImageResource(R.drawable.catalog_notice_two_tw);
                    break;
                case "EN":
                    iKnow.setImageResource(R.drawable.catalog_notice_two_en);
                    guidePic.setImageResource(R.drawable.catalog_notice_one_en);
                    break;
                case "MM":
                    guidePic.setImageResource(R.drawable.catalog_notice_one_mm);
                    iKnow.setImageResource(R.drawable.catalog_notice_two_mm);
                    break;
            }
            guideShow.setVisibility(View.VISIBLE);
        } else {
            guideShow.setVisibility(View.GONE);
        }
    }

    /**
     * Portrait only. The stored memory is used only when the feature is on, data exists and type
     * is not above 0. A bible without sum whose stored chapter is 0 returns without any change.
     * Otherwise it restores the book, the chapter tag when chapters are visible, verseTo when
     * verses are visible, and the matching page. A parse failure is printed and also returns,
     * which skips the last-testament fallback.
     */
    private void initMemory() {
        if (isHor) {
            return;
        }
        //初始化跳转位置
        if (PersonPre.getMemoryFoot()) {
            if (TextUtils.isEmpty(PersonPre.getMemoryFootData()) || type > 0) {
            } else {
                try {
                    MemoryFootDto memoryFootDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
                    if (bibleReadDao.hasSum(bibleId)) {
                    } else {
                        if (memoryFootDto.getChapterId() != 0) {
                        } else {
                            return;
                        }
                    }
                    selectBook = memoryFootDto.getBookId();
                    if (PersonPre.getChapterVisible()) {
                        selectChapterTag = memoryFootDto.getBookId() + "%" + memoryFootDto.getChapterId();
                        toggleChapter.setVisibility(View.VISIBLE);
                        if (tv_page != null) {
                            tv_page.setVisibility(View.GONE);
                        }
                    }
                    if (PersonPre.getVersesVisible()) {
                        // Multi mode takes the first stored verse. Single mode uses a verse only
                        // when exactly one was stored, so a stored range such as [3,4,5] leaves
                        // verseTo at -1.
                        if (isMultiple) {
                            if (memoryFootDto.getVerseId().size() > 0) {
                                verseTo = memoryFootDto.getVerseId().get(0);
                            }
                        } else {
                            if (memoryFootDto.getVerseId().size() == 1) {
                                verseTo = memoryFootDto.getVerseId().get(0);
                            }
                        }
                    }
                    //回到对应的新约和旧约
                    if (selectBook > 39) {
                        testamentPager.setCurrentItem(1);
                        catalogTwoNewFragment.notifyData();
                    } else {
                        testamentPager.setCurrentItem(0);
                        catalogTwoOldFragment.notifyData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Fallback when no memory was applied: open the new-testament page if that was the last
        // page shown when this activity was destroyed.
        if (PersonPre.getLastReadTestament()) {
            testamentPager.setCurrentItem(1);
        }
    }


    /**
     * In landscape it only reveals the container and sets isConfirmShow. In portrait
     * it animates over 300 ms, sliding the back button right while fading in the confirm button.
     */
    private void showVerseChoose() {
        if (isConfirmShow) {
            return;
        }
        moreChooseContainer.setVisibility(View.VISIBLE);
        if (isHor) {
            isConfirmShow = true;
            return;
        }
        // The slide distance is a quarter of the screen width. On a 1080 px wide screen the value
        // runs 0 to 270, and the alpha runs 270ths of that, so from 0 to 1.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, DensityUtil.getScreenWidth() / 4.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        isConfirmShow = true;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activityBack.setTranslationX((float) animation.getAnimatedValue());
                confirmVerseChoose.setAlpha((float) animation.getAnimatedValue() / (DensityUtil.getScreenWidth() / 4));
            }
        });
        valueAnimator.start();
    }

    /**
     * Hides only when the bar is showing and no picks remain, so a removal that leaves other picks
     * keeps the bar. It then plays the reverse of showVerseChoose's animation, from 270 back to 0
     * on a 1080 px screen.
     */
    private void hideVerseChoose() {
        if (!isConfirmShow) {
            return;
        }
        if (!catalogMultiChooseAdapter.isEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.GONE);
        if (isHor) {
            isConfirmShow = false;
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(DensityUtil.getScreenWidth() / 4.0f, 0);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        isConfirmShow = false;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activityBack.setTranslationX((float) animation.getAnimatedValue());
                confirmVerseChoose.setAlpha((float) animation.getAnimatedValue() / (DensityUtil.getScreenWidth() / 4));
            }
        });
        valueAnimator.start();
    }

    /**
     * Refreshes just the fragment for the given testament; both fragments must already exist, so
     * this is for portrait use.
     */
    public void notifyBookChoose(boolean isNew) {
        if (isNew) {
            catalogTwoNewFragment.notifyData();
        } else {
            catalogTwoOldFragment.notifyData();
        }
    }

    /**
     * Selects every verse of a chapter. The loop stops before allVerse, so allVerse 5 yields [1,
     * 2, 3, 4].
     */
    public void setGoalResultAll(int bookId, int chapterId2, int allVerse) {
        //先定位该章，已存在则更新其经节，否则添加
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 1; i < allVerse; i++) {
            list.add(i);
        }

        List<CommonChooseDto> data = catalogMultiChooseAdapter.getData();
        CommonChooseDto add = new CommonChooseDto();
        add.setBid(bookId);
        add.setCid(chapterId2);
        add.setVerses(list);
        // The position comes from the DAO for this bible, book and chapter, and is stored with the
        // pick.
        add.setPosition(bibleReadDao.getPosition(bibleId, bookId, chapterId2));

        // If there are no picks, this becomes the first one. Otherwise an existing entry for the
        // same book and chapter toggles: when its verse count already equals the full list's size
        // it is cleared to null, else it is replaced. Only a chapter not yet present is appended.
        if (data == null || data.isEmpty()) {
            data = new ArrayList<>();
            data.add(add);
        } else {
            boolean hasExist = false;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getBid() == bookId && data.get(i).getCid() == chapterId2) {
                    hasExist = true;
                    //如果已经选中了全部经节，此时要取消
                    if (data.get(i).getVerses() != null && data.get(i).getVerses().size() == list.size()) {
                        data.get(i).setVerses(null);
                    } else {
                        data.get(i).setVerses(list);
                    }
                }
            }
            if (!hasExist) {
                data.add(add);
            }
        }

        // Multi mode keeps the activity open and shows the bar. Single mode returns the full verse
        // list at once and stores it as the memory when that feature is on.
        if (isMultiple()) {
            //底部多选确认更新
            catalogMultiChooseAdapter.setData(data);
            moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
            showVerseChoose();
        } else {
            //直接跳转
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
            intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
            intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId2);
            intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", list);

            if (PersonPre.getMemoryFoot()) {
                MemoryFootDto memoryFootDto = new MemoryFootDto();
                memoryFootDto.setBookId(bookId);
                memoryFootDto.setChapterId(chapterId2);
                memoryFootDto.setVerseId(list);
                PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
            }
            // finish does not stop the method, so the analytics event below still runs after the
            // result is set.
            setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
            finish();

            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("style", "2");
            firebaseUtils.doLogEvent("event_catalog_cs");
        }
    }


    /**
     * Ends a single tap. A repeat within the double-click guard is ignored. Note mode either
     * returns a position (type 4) or opens NoteBibleChoiceActivity; otherwise the book, chapter
     * and one-element verse list are returned. A verseId of -1 stands for the whole chapter and is
     * logged as style "1", any real verse as style "2".
     */
    public void setGoalResult(int bookId, int chapterId2, int verseId) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        if (bibleNoteDto != null) {
            //笔记跳转
            if (type == 4) {
                if (verseVisibility.isSelected()) {
                    //方便跳转到第几节
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(verseId);
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId2);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", list);
                    setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);

                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    if (verseId == -1) {
                        firebaseUtils.getBundle().putString("style", "1");
                    } else {
                        firebaseUtils.getBundle().putString("style", "2");
                    }
                    firebaseUtils.doLogEvent("event_catalog_cs");

                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId2);
                    setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("style", "2");
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    finish();
                }
            } else {
                // The note is stamped with the translation being browsed before the note chooser
                // opens.
                bibleNoteDto.setBibleId(bibleId);
                NoteBibleChoiceActivity.start(this, bibleNoteDto, bookId, chapterId2);
            }
        } else {
            if (type == 7) {
                if (verseVisibility.isSelected()) {
                    // Assigning the field here is what lets the type 7 branch for request 1018 in
                    // onActivityResult pass its null check later.
                    bibleNoteDto = new BibleNoteDto();
                    bibleNoteDto.setBibleId(bibleId);
                    NoteBibleChoiceActivity.start(this, bibleNoteDto, bookId, chapterId2);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId2);
                    ArrayList<Integer> verseIds = new ArrayList<>();
                    verseIds.add(verseId);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds);
                    // The memory stores the same single verse list that is returned, so the next
                    // visit reopens this book and chapter.
                    if (PersonPre.getMemoryFoot()) {
                        MemoryFootDto memoryFootDto = new MemoryFootDto();
                        memoryFootDto.setBookId(bookId);
                        memoryFootDto.setChapterId(chapterId2);
                        memoryFootDto.setVerseId(verseIds);
                        PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
                    }
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    if (verseId == -1) {
                        firebaseUtils.getBundle().putString("style", "1");
                    } else {
                        firebaseUtils.getBundle().putString("style", "2");
                    }
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
                    finish();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId2);
                ArrayList<Integer> verseIds = new ArrayList<>();
                verseIds.add(verseId);
                intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds);
                if (PersonPre.getMemoryFoot()) {
                    MemoryFootDto memoryFootDto = new MemoryFootDto();
                    memoryFootDto.setBookId(bookId);
                    memoryFootDto.setChapterId(chapterId2);
                    memoryFootDto.setVerseId(verseIds);
                    PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                if (verseId == -1) {
                    firebaseUtils.getBundle().putString("style", "1");
                } else {
                    firebaseUtils.getBundle().putString("style", "2");
                }
                firebaseUtils.doLogEvent("event_catalog_cs");
                setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * The 2014 result is set before super finishes the activity, so the caller learns about the
     * translation change even on back.
     */
    @Override
    public void onBackPressed() {
        if (hasChangeTrans) {
            setResult(2014);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Taps inside the double-click window, and null views, are dropped.
        if (Tools.isButtonDubleClick500() || v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bible_choose) {
            transPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.search_note) {
            SearchActivity.start(this, bibleId);
        } else if (id == R.id.verse_visibility) {
            // Flips the verse toggle and needVerse together. In the contras mode the choice is
            // also persisted, which initWidget reads back next time.
            if (verseVisibility.isSelected()) {
                verseVisibility.setSelected(false);
                needVerse = false;
            } else {
                verseVisibility.setSelected(true);
                needVerse = true;
            }
            if (AppConstants.isContras) {
                PersonPre.saveIsNeedVerse(needVerse);
            }
        } else if (id == R.id.guide_show) {
        } else if (id == R.id.i_know) {
            PersonPre.saveCatalogFirstIn(false);
            guideShow.setVisibility(View.GONE);
        } else if (id == R.id.catalog_record) {
            ReadRecordLabelActivity.start(this, false);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("event_catalog_history");
        } else if (id == R.id.activity_back || id == R.id.activity_finish) {
            if (hasChangeTrans) {
                if (type == 4) {
                    if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                        PersonPre.saveReadingBibleId(bibleId);
                    }
                }
                setResult(2014);
            }
            finish();
        } else if (id == R.id.old_t) {
            // Both testament tabs show the bottom bar again, which the fulu page leaves alone. The
            // multi button comes back only when the verse toggle is hidden.
            testamentPager.setCurrentItem(0);
            layout_bottom.setVisibility(View.VISIBLE);
            if (verseVisibility.getVisibility() == View.GONE) {
                verseMultiple.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.new_t) {
            testamentPager.setCurrentItem(1);
            layout_bottom.setVisibility(View.VISIBLE);
            if (verseVisibility.getVisibility() == View.GONE) {
                verseMultiple.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.fulu_t) {
            // 底部那些按钮只有两个老、新约界面有显示，第三个符录界面都不显示。
            testamentPager.setCurrentItem(2);
            verseMultiple.setVisibility(View.GONE);
        } else if (id == R.id.verse_multiple) {
            //搞一下开关
            //先判断有没有打开，如果没打开，那打开，如果已经打开
            if (isMultiple) {
                isMultiple = false;
                verseMultiple.setSelected(false);
                setMultiText();
                if (!catalogMultiChooseAdapter.isEmpty()) {
                    catalogMultiChooseAdapter.clear();
                    hideVerseChoose();
                }
                if (!isHor) {
                    catalogTwoOldFragment.notifyData();
                    catalogTwoNewFragment.notifyData();
                }
            } else {
                verseTo = -1;
                isMultiple = true;
                verseMultiple.setSelected(true);
                setMultiText();
                if (!isHor) {
                    catalogTwoOldFragment.notifyData();
                    catalogTwoNewFragment.notifyData();
                }
            }
        } else if (id == R.id.toggle_chapter) {
            // Collapses back to the plain book list: book and chapter selections are cleared and
            // both fragments redraw.
            selectBook = -1;
            selectChapterTag = "";
            catalogTwoOldFragment.notifyData();
            catalogTwoNewFragment.notifyData();
            toggleChapter.setVisibility(View.GONE);
            if (tv_page != null) {
                tv_page.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.more_function) {
            popupWindows.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.doLogEvent("event_catalog_set");
        } else if (id == R.id.confirm_verse_choose) {
            // The picks are serialised as a JSON array. With confirmBackFlag they go straight back
            // under BIBLE_VIPhome_book_result_list with RESULT_OK; otherwise CatalogCheckActivity
            // receives them with the bible id.
            List<CommonChooseDto> data = catalogMultiChooseAdapter.getData();
            String json = gson.toJson(data);
            if (confirmBackFlag) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_list", json);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                CatalogCheckActivity.start(this, json, bibleId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // In portrait, records whether page 1 was showing, which initMemory's fallback reads. The
        // fulu flag is reset so the next opening shows the page only if something sets it again.
        // The catch still calls super.onDestroy.
        try {
            if (!isHor) {
                if (testamentPager.getCurrentItem() == 1) {
                    PersonPre.saveLastReadTestament(true);
                } else {
                    PersonPre.saveLastReadTestament(false);
                }
            }
            ZBCache.setShowFulu(false);// 重置为false
            super.onDestroy();
        } catch (Exception e) {
            super.onDestroy();
        }
    }

    /**
     * Builds the settings popup and the translation popup once. Its toggles write straight to
     * PersonPre and reset any in-memory selection that no longer fits the new settings.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        popupWindows.setAnimationStyle(R.style.pop_show_animation);
        View popupView = popupWindows.initPopupWindow(R.layout.pop_catalog_function_set);
        SkinManager.getInstance().injectSkin(popupView);
        chapterVisible = popupView.findViewById(R.id.chapter_visible);
        verseVisible = popupView.findViewById(R.id.verse_visible);
        memoryFoot = popupView.findViewById(R.id.choose_history);
        verseVisibleContainer = popupView.findViewById(R.id.verse_visible_container);
        // Type 3 hides the style and top sections of the settings popup.
        if (type == 3) {
            popupView.findViewById(R.id.catalog_style).setVisibility(View.GONE);
            popupView.findViewById(R.id.catalog_top).setVisibility(View.GONE);
        }

        verseVisible.setSelected(PersonPre.getVersesVisible());
        chapterVisible.setSelected(PersonPre.getChapterVisible());
        setMultiText();
        memoryFoot.setSelected(PersonPre.getMemoryFoot());

        // The verse toggle is reachable only while chapters are visible.
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }

        ImageView verse_line = popupView.findViewById(R.id.verse_line);
        verse_line.setSelected(PersonPre.getReadMode());
        // Switching the line mode off is immediate. Switching it on waits for the user to confirm
        // the dialog. The "note" event is posted on every tap, before any dialog answer.
        verse_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getReadMode()) {
                    verse_line.setSelected(false);
                    PersonPre.saveReadMode(false);
                } else {
                    String message = getString(R.string.open_line_notice);
                    DialogHelper.showEasyDialog(mContext, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            verse_line.setSelected(true);
                            PersonPre.saveReadMode(true);
                        }
                    });
                }
                EventBus.getDefault().post(new MessageEvent("note"));
            }
        });

        ImageView img_open = popupView.findViewById(R.id.img_open);
        // Stores 1 for selected and 0 for not selected.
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

        // Turning chapters off also turns verses and multi mode off, because verse display depends
        // on chapter display. It then clears picks, verseTo, the book and the chapter tag, so
        // nothing refers to a hidden level.
        chapterVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getChapterVisible()) {
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);
                    chapterVisible.setSelected(false);
                    verseVisible.setSelected(false);
                    verseMultiple.setVisibility(View.GONE);
                    verseVisibleContainer.setVisibility(View.GONE);
                    if (!catalogMultiChooseAdapter.isEmpty()) {
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                    }
                    isMultiple = false;
                    verseMultiple.setSelected(false);
                    verseTo = -1;
                    selectBook = -1;
                    selectChapterTag = "";
                    if (!isHor) {
                        catalogTwoOldFragment.notifyData();
                        catalogTwoNewFragment.notifyData();
                    }
                } else {
                    PersonPre.saveChapterVisible(true);
                    chapterVisible.setSelected(true);
                    verseVisibleContainer.setVisibility(View.VISIBLE);
                    if (type == -1) {
                        verseMultiple.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Turning verses off drops picks and the open chapter. Turning them on is refused while
        // chapters are hidden, and any chapter-level picks are cleared, since picks would
        // otherwise mix chapter units with verse units.
        verseVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getVersesVisible()) {
                    PersonPre.saveVersesVisible(false);
                    if (!catalogMultiChooseAdapter.isEmpty()) {
                        catalogMultiChooseAdapter.clear();
                        hideVerseChoose();
                    }
                    verseTo = -1;
                    selectChapterTag = "";
                    verseVisible.setSelected(false);
                    if (!isHor) {
                        catalogTwoOldFragment.notifyData();
                        catalogTwoNewFragment.notifyData();
                    }
                } else {
                    if (!PersonPre.getChapterVisible()) return;  // 防止在没有开启章节条件下开启经文
                    if (!catalogMultiChooseAdapter.isEmpty()) {
                        catalogMultiChooseAdapter.clear();
                        if (!isHor) {
                            catalogTwoOldFragment.notifyData();
                            catalogTwoNewFragment.notifyData();
                        }
                        hideVerseChoose();
                    }
                    PersonPre.saveVersesVisible(true);
                    verseVisible.setSelected(true);
                    if (type == -1) {
                        verseMultiple.setVisibility(View.VISIBLE);
                    }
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

        // The current classic style is always shown as selected.
        popupView.findViewById(R.id.hor_style_choose).setSelected(true);
        popupView.findViewById(R.id.hor_select).setVisibility(View.VISIBLE);

        // Saves catalogue style 2 and returns 2007. The bible id is attached only when it differs
        // from the reading translation, so the caller sees a translation switch only when there is
        // one.
        popupView.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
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
        // Same as the style above but saves style 1.
        popupView.findViewById(R.id.ver_style_choose).setOnClickListener(new View.OnClickListener() {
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

        popupView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });

        //选择章节译文
        transPop = new PopupWindows(this);
        View transChoosePopView = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(transChoosePopView);
        TextView addBible = transChoosePopView.findViewById(R.id.add_bible);
        // Opens resource management with request code 1008; a 2009 result reloads the translation
        // list in onActivityResult.
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.startF(mContext, false, 0, 1008);
            }
        });
        addBible.setText(R.string.more_translations_book);
        transChoosePopView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPop.dismiss();
            }
        });
        transChooseList = transChoosePopView.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectId(bibleId);
        // Switches the translation in place. The fulu tab visibility is recomputed and changeToPor
        // runs only when fulu_t exists, that is in portrait. Picks are cleared because they belong
        // to the previous translation. A 2014 result is set without finishing, so the user keeps
        // browsing.
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                bibleId = transChooseAdapter.getValue(i).getId();
                dbTools = new BibleV2TextDBTools(mContext, bibleId);
                if (fulu_t != null) {
                    if (dbTools.getAddi() == 1 && ZBCache.isShowFulu()) {
                        fulu_t.setVisibility(View.VISIBLE);
                        fulu_t_choose.setVisibility(View.GONE);
                    } else {
                        fulu_t.setVisibility(View.GONE);
                        fulu_t_choose.setVisibility(View.GONE);
                    }
                    changeToPor();
                }
                catalogMultiChooseAdapter.changeBible(bibleId);
                transChooseAdapter.setSelectId(bibleId);
                bibleName.setText(bibleReadDao.getBibleName(bibleId));
                if (tv_page != null) {
                    if (ZBCache.isShowFulu()) {
                        int maxPageNum = bibleReadDao.getBiblePageNumMax(bibleId, 0);
                        if (maxPageNum == 0) {
                            tv_page.setVisibility(View.GONE);
                        } else {
                            tv_page.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    hasChangeTrans = true;
                }
                if (!isHor) {
                    catalogTwoOldFragment.changeBible();
                    catalogTwoNewFragment.changeBible();
                } else {
                    newAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, false));
                    oldAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, true));
                }
                transPop.dismiss();
                if (!catalogMultiChooseAdapter.isEmpty()) {
                    catalogMultiChooseAdapter.clear();
                    hideVerseChoose();
                }
                if (hasChangeTrans) {
                    if (type == 4) {
                        if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                            PersonPre.saveReadingBibleId(bibleId);
                        }
                    }
                    setResult(2014);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.doLogEvent("event_catalog_bible");
                }
            }
        });
        initTransData();
    }

    /**
     * Loads the translation list. More than three entries caps the list at three 57 dp rows (171
     * dp), and it scrolls; three or fewer wrap their content. Any exception is printed and the
     * list keeps its previous data.
     */
    private void initTransData() {
        try {
            BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> list = dataTools.getTransList();
            transChooseAdapter.setList(list);
            LinearLayout.LayoutParams layoutParams1;
            if (list.size() > 3) {
                layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(57 * 3));
            } else {
                layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(layoutParams1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 页码选择的返回
        if (requestCode == 2105 && resultCode == RESULT_OK) {
            int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
            int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
            ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("style", "1");
            if (verseList.isEmpty()) {
                verseList.add(-1);
                firebaseUtils.getBundle().putString("style", "2");
            }
            firebaseUtils.doLogEvent("event_catalog_cs");
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
            intent.putExtra("BIBLE_VIPhome_book_result_id", book);
            intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
            intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseList);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // After resource management reports 2009, the list is reloaded. If the browsed translation
        // is gone, the first remaining one replaces it and every dependent view, adapter and
        // fragment is reset to it.
        if (requestCode == 1008 && resultCode == 2009) {
            hasChangeTrans = true;
            initTransData();
            if (!transChooseAdapter.hasId(bibleId)) {
                bibleId = transChooseAdapter.getValue(0).getId();
                catalogMultiChooseAdapter.changeBible(bibleId);
                transChooseAdapter.setSelectId(bibleId);
                bibleName.setText(bibleReadDao.getBibleName(bibleId));
                if (!isHor) {
                    catalogTwoNewFragment.changeBible();
                    catalogTwoOldFragment.changeBible();
                } else {
                    newAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, false));
                    oldAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, true));
                }
                if (!catalogMultiChooseAdapter.isEmpty()) {
                    catalogMultiChooseAdapter.clear();
                    hideVerseChoose();
                }

                if (tv_page != null) {
                    if (ZBCache.isShowFulu()) {
                        int maxPageNum = bibleReadDao.getBiblePageNumMax(bibleId, 0);
                        if (maxPageNum == 0) {
                            tv_page.setVisibility(View.GONE);
                        } else {
                            tv_page.setVisibility(View.VISIBLE);
                        }
                    }
                }

                dbTools = new BibleV2TextDBTools(mContext, bibleId);
                if (fulu_t != null) {
                    if (dbTools.getAddi() == 1) {
                        fulu_t.setVisibility(View.VISIBLE);
                        fulu_t_choose.setVisibility(View.GONE);
                    } else {
                        fulu_t.setVisibility(View.GONE);
                        fulu_t_choose.setVisibility(View.GONE);
                    }
                    changeToPor();
                }
            }
            return;
        }

        // Request 1015 forwards the book and chapter from the BIBLE_VIPBACK extras; without data,
        // the activity stays open.
        if (requestCode == 1015) {
            if (data != null) {
                int book = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                int chapter = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                setResult(RESULT_OK, intent);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("style", "2");
                firebaseUtils.doLogEvent("event_catalog_cs");
                finish();
            }
        } else if (requestCode == 1063) {
            if (data != null) {
                // Result 1064 forwards book, chapter and verses (empty becomes [-1]) without the
                // bible id. Any other result code passes data through unchanged.
                if (resultCode == 1064) {
                    int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    if (verseIds.isEmpty()) {
                        verseIds.add(-1);
                        firebaseUtils.getBundle().putString("style", "2");
                    } else {
                        firebaseUtils.getBundle().putString("style", "1");
                    }
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(hasChangeTrans ? 2014 : RESULT_OK, data);
                    finish();
                }
            }
        } else if (requestCode == 1018) {
            if (data != null) {
                if (type == 7) {
                    // The note result is a JSON array. Book and chapter come from its first entry,
                    // and the verse ids of every entry are joined in order, so entries with [3,4]
                    // and [7] give [3,4,7]. Without a note, the method returns and the activity
                    // stays open.
                    NoteBibleDto[] noteVerses = gson.fromJson(data.getStringExtra("BIBLE_VIPNOTE_VERSE"), NoteBibleDto[].class);
                    if (bibleNoteDto == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", noteVerses[0].getBid());
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", noteVerses[0].getCid());
                    //单独添加vids的所有数据到最后
                    ArrayList<Integer> allList = new ArrayList<>();
                    for (NoteBibleDto dto : noteVerses) {
                        allList.addAll(dto.getVids());
                    }
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("style", "1");
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", allList);

                    setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
                } else if (type == 4) {
                    // Type 4 returns only the first entry's verse ids, copied into a new list.
                    NoteBibleDto[] noteVerses = gson.fromJson(data.getStringExtra("BIBLE_VIPNOTE_VERSE"), NoteBibleDto[].class);
                    if (bibleNoteDto == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", noteVerses[0].getBid());
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", noteVerses[0].getCid());
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", new ArrayList<>(noteVerses[0].getVids()));
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("style", "1");
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
                } else if (type == 5) {
                    // Type 5 forwards the data with result code 2025; any other type forwards it
                    // with RESULT_OK.
                    setResult(2025, data);
                } else {
                    setResult(RESULT_OK, data);
                }

                finish();
            }
        }
    }

    /**
     * Serves the fragments field on each call, so changeToPor must assign a new array before
     * creating this adapter. The count is 2 or 3.
     */
    private class TestamentPagerAdapter extends FragmentStatePagerAdapter {
        public TestamentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * Accessors that expose the activity's selection state and helpers to other classes.
     */
    public String getBibleId() {
        return bibleId;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public CatalogMultiChooseAdapter getCatalogMultiChooseAdapter() {
        return catalogMultiChooseAdapter;
    }

    public int getSelectBook() {
        return selectBook;
    }

    public String getSelectChapterTag() {
        return selectChapterTag;
    }

    public int getType() {
        return type;
    }

    /**
     * -1 means there is no verse to scroll to.
     */
    public int getVerseTo() {
        return verseTo;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public boolean isNeedVerse() {
        return needVerse;
    }

    /**
     * Landscape counterpart of setSelectBook with the same toggle and tag reset. It leaves
     * toggleChapter and tv_page alone, which initChangeView binds only in the portrait layout.
     */
    public void setSelectBookHor(int selectBook) {
        if (this.selectBook == selectBook) {
            this.selectBook = -1;
        } else {
            this.selectBook = selectBook;
        }
        selectChapterTag = "";
    }
}
