/*
 * Lets the user pick a Bible book, a chapter and optionally verses from a catalog screen, then
 * returns the pick to the caller as an activity result. In portrait, old and new books sit on a
 * two-page ViewPager of fragments. In landscape, two side-by-side lists are built here with
 * CatalogTwoBookAdapter, and most fragment calls are skipped because the fragments exist only
 * after changeToPor. Selection state (selectBook, selectChapterTag, verseTo, isMultiple) lives on
 * this activity and is read back through public getters, while a function popup stores visibility
 * switches in PersonPre. Setup must run initChangeView, initCommentView, the orientation builder,
 * initPop, then initMemory, since each uses views or objects the earlier steps create.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.app.Activity;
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

import androidx.annotation.NonNull;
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
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoNewFragment;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoOldFragment;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.NoteBibleChoiceActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class HomeCatalogTwoActivity extends BaseBibleActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by the start overloads and read back in initWidget. Every overload
     * launches with request code 1034, so the caller sees the same request code whichever extras
     * were passed.
     */
    private static String bibleIdExtra = "extraBibleId";
    private static String needVerseExtra = "extraNeedVerse";
    private static String noteExtra = "extraNote";
    private static String typeExtra = "extraType";

    private TextView activityFinish;
    private ImageView activityBack;
    /**
     * Mode taken from the typeExtra extra, -1 when absent. Values 2, 3, 4 and 5 change which
     * controls show and which result code is returned, and initCommentView rewrites -1 to 2 when a
     * note DTO was passed.
     */
    private int type = -1;
    private TextView oldT;
    private TextView newT;
    /**
     * Set only by the note overloads of start. When non-null, setGoalResult continues to
     * NoteBibleChoiceActivity instead of returning the pick, except in type 4 with the verse
     * toggle off.
     */
    private BibleNoteDto bibleNoteDto = null;
    private LinearLayout verseVisibility;
    private TextView verseVisibilityText;
    private ImageView iKnow;
    private ScrollView guideShow;
    private FrameLayout verseVisibleContainer;
    private FrameLayout horGuideShow;

    /**
     * Toggles the chosen book: tapping the same book clears it to -1 and hides the toggle-chapter
     * button, while any other book selects it and shows the button. The chapter tag is always
     * cleared, so a chapter never stays selected under a different book. Portrait only, because
     * toggleChapter is found only in that layout.
     */
    public void setSelectBook(int selectBook) {
        if (this.selectBook == selectBook) {
            this.selectBook = -1;
            toggleChapter.setVisibility(View.GONE);
        } else {
            this.selectBook = selectBook;
            toggleChapter.setVisibility(View.VISIBLE);
        }
        selectChapterTag = "";
    }

    /**
     * Tags have the form "book%chapter"; for "43%3" bookId becomes 43 and chapterId 3. Tapping the
     * same tag twice clears the field to "", but the parse below reads the parameter, not the
     * field, so it still gets the tapped book and chapter. Modes with type above 0 stop after the
     * toggle and never touch the tray. The argument must hold a "%" followed by a number, or the
     * parse throws.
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


        // With verses hidden, multi-select collects whole chapters, so the chapter is added with
        // -1 in place of a verse number.
        if (!PersonPre.getVersesVisible() && isMultiple) {
            catalogMultiChooseAdapter.addInDataChapter(bookId, chapterId, -1);
        }

        // After the change, the tray is scrolled to its newest item and shown, or collapsed once
        // the adapter is empty.
        if (isMultiple) {
            if (catalogMultiChooseAdapter.isEmpty()) {
                //隐藏
                hideVerseChoose();
            } else {
                moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
                //显示
                showVerseChoose();
            }
        }
    }


    /**
     * The button label follows two states: the plain "multiple" text when off, otherwise verse or
     * chapter wording depending on whether verses are visible.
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
     * Adds the verse under the current chapter tag, so a chapter must already be selected; with an
     * empty tag the split yields one empty part and parseInt throws. The tray then scrolls to its
     * last item so the new verse is in view.
     */
    public void addVerseIds(Integer verseId) {
        int bookId = Integer.parseInt(selectChapterTag.split("%")[0]);
        int chapterId = Integer.parseInt(selectChapterTag.split("%")[1]);
        catalogMultiChooseAdapter.addInData(bookId, chapterId, verseId);
        if (!catalogMultiChooseAdapter.isEmpty()) {
            moreChooseList.scrollToPosition(catalogMultiChooseAdapter.getData().size() - 1);
            showVerseChoose();
        } else {
            hideVerseChoose();
        }
    }


    /**
     * True while the confirm button is slid into view. It guards showVerseChoose and
     * hideVerseChoose so each animation runs once per state change, and it is flipped only on the
     * portrait path where the animation runs.
     */
    private boolean isConfirmShow = false;

    public static void start(Activity mContext, String reBibleId) {
        Intent intent = new Intent(mContext, HomeCatalogTwoActivity.class);
        intent.putExtra(bibleIdExtra, reBibleId);
        mContext.startActivityForResult(intent, 1034);
    }

    public static void start(Activity mContext, String reBibleId, boolean needVerse, int type) {
        Intent intent = new Intent(mContext, HomeCatalogTwoActivity.class);
        intent.putExtra(bibleIdExtra, reBibleId);
        intent.putExtra(needVerseExtra, needVerse);
        intent.putExtra(typeExtra, type);
        mContext.startActivityForResult(intent, 1034);
    }

    /**
     * The note overloads carry a BibleNoteDto as a Serializable extra, which initWidget casts
     * back.
     */
    public static void start(Activity mContext, String reBibleId, BibleNoteDto dto) {
        Intent intent = new Intent(mContext, HomeCatalogTwoActivity.class);
        intent.putExtra(bibleIdExtra, reBibleId);
        intent.putExtra(noteExtra, dto);
        mContext.startActivityForResult(intent, 1034);
    }

    public static void start(Activity mContext, String reBibleId, BibleNoteDto dto, int type) {
        Intent intent = new Intent(mContext, HomeCatalogTwoActivity.class);
        intent.putExtra(bibleIdExtra, reBibleId);
        intent.putExtra(noteExtra, dto);
        intent.putExtra(typeExtra, type);
        mContext.startActivityForResult(intent, 1034);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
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


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        bibleId = getIntent().getStringExtra(bibleIdExtra);
        // bibleId must be present in the intent, since the equals call below runs on it.
        // hasChangeTrans starts true when the caller's bible differs from the saved reading bible,
        // so even backing out reports result 2014.
        needVerse = getIntent().getBooleanExtra(needVerseExtra, false);
        type = getIntent().getIntExtra(typeExtra, -1);
        bibleNoteDto = (BibleNoteDto) getIntent().getSerializableExtra(noteExtra);
        hasChangeTrans = !bibleId.equals(PersonPre.getReadingBibleId());

        // Order matters. initChangeView calls setContentView, which the findViewById calls in
        // initCommentView need. changeToPor creates the pager and fragments that the initPop
        // listeners and initMemory use.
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
        initPop();
        initMemory();
    }

    private ImageView guidePic;
    private ImageView searchNote;

    /**
     * Finds the views both layouts share, sends their clicks to onClick, and sets visibility by
     * mode and preferences. Multi-select shows only when chapters are visible and type is -1. The
     * catalog record shows only with no note and type -1. Type 2 hides the translation chooser;
     * type 3 hides it too but keeps the function menu.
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
        confirmVerseChoose.setOnClickListener(this);
        catalogRecord.setOnClickListener(this);
        bibleChoose.setOnClickListener(this);
        iKnow.setOnClickListener(this);
        verseVisibility.setOnClickListener(this);
        verseMultiple.setOnClickListener(this);

        if (!PersonPre.getChapterVisible()) {
            verseMultiple.setVisibility(View.GONE);
        } else {
            verseMultiple.setVisibility(View.VISIBLE);
        }

        if (bibleNoteDto == null && type == -1) {
            catalogRecord.setVisibility(View.VISIBLE);
        }

        if (type != -1) {
            verseMultiple.setVisibility(View.GONE);
            moreFunction.setVisibility(View.GONE);
            if (type == 2) {
                bibleChoose.setVisibility(View.GONE);
            } else if (type == 3) {
                moreFunction.setVisibility(View.VISIBLE);
                bibleChoose.setVisibility(View.GONE);
            }
        }


        // The tray is a horizontal strip of picked items. Tapping a child view of an item removes
        // that item, collapses the tray once it is empty and, in portrait, refreshes both
        // fragments so their highlights drop the removed entry.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        catalogMultiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        catalogMultiChooseAdapter.changeBible(bibleId);
        moreChooseList.setLayoutManager(linearLayoutManager);
        moreChooseList.setAdapter(catalogMultiChooseAdapter);

        catalogMultiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                catalogMultiChooseAdapter.removeItem(i);
                if (catalogMultiChooseAdapter.isEmpty()) {
                    //隐藏
                    hideVerseChoose();
                }
                if (!isHor) {
                    catalogTwoOldFragment.notifyData();
                    catalogTwoNewFragment.notifyData();
                }
            }
        });

        setMultiText();

        // With a note and no explicit type, the screen switches to type 2 and shows the note
        // search button. With an explicit type, it shows the verse toggle that setGoalResult
        // checks in type 4. needVerse is forced false either way, overriding the extra.
        if (bibleNoteDto != null) {
            if (type == -1 || !getIntent().hasExtra(typeExtra)) {
                type = 2;
                if (searchNote != null) {
                    searchNote.setVisibility(View.VISIBLE);
                }
            } else {
                verseVisibility.setVisibility(View.VISIBLE);
            }
            needVerse = false;

        }
    }

    //显示确认按钮
    private void showVerseChoose() {
        // Slides the back button right by a quarter of the screen width over 300 ms while fading
        // the confirm button in. Alpha is the animated offset divided by that quarter: on a 1080
        // px screen the quarter is 270, so offset 135 gives alpha 0.5 and the end gives 1. In
        // landscape only the tray container is shown, with no animation and no change to
        // isConfirmShow.
        if (isConfirmShow) {
            return;
        } else {
            moreChooseContainer.setVisibility(View.VISIBLE);
            if (isHor) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0f, DensityUtil.getScreenWidth() / 4f);
            animator.setDuration(300);//动画时间
            animator.setRepeatCount(0);
            //动画重复次数0为一次，1为两次，以此类推
            isConfirmShow = true;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    activityBack.setTranslationX((Float) animation.getAnimatedValue());
                    confirmVerseChoose.setAlpha((Float) animation.getAnimatedValue() / (DensityUtil.getScreenWidth() / 4));
                }
            });
            animator.start();
        }
    }


    //隐藏确认按钮
    private void hideVerseChoose() {
        // Reverse of showVerseChoose. It acts only when the confirm button is showing and the tray
        // is empty, so removing one of several items keeps everything open. It then slides the
        // back button from a quarter screen width back to 0 while fading the confirm button out.
        if (!isConfirmShow && !isHor) {
            return;
        } else {
            if (!catalogMultiChooseAdapter.isEmpty()) {
                return;
            }
            moreChooseContainer.setVisibility(View.GONE);
            if (isHor) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(DensityUtil.getScreenWidth() / 4f, 0f);
            animator.setDuration(300);//动画时间
            animator.setRepeatCount(0);
            //动画重复次数0为一次，1为两次，以此类推
            isConfirmShow = false;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    activityBack.setTranslationX((Float) animation.getAnimatedValue());
                    confirmVerseChoose.setAlpha((Float) animation.getAnimatedValue() / (DensityUtil.getScreenWidth() / 4));
                }
            });
            animator.start();
        }
    }


    /**
     * 根据选择的图书类型通知各自的fragment
     */
    public void notifyBookChoose(boolean isNew) {
        // Refreshes only the fragment for the testament whose book was chosen; needs portrait,
        // where changeToPor has created both fragments.
        if (isNew) {
            catalogTwoNewFragment.notifyData();
        } else {
            catalogTwoOldFragment.notifyData();
        }
    }

    private String bibleId;
    private boolean isHor;

    /**
     * 设置结果并返回
     *
     * @param book
     * @param chapter
     */
    public void setGoalResult(int book, int chapter, int verse) {
        // Three outcomes. With a note in type 4, the verse toggle chooses between going on to
        // NoteBibleChoiceActivity and returning book and chapter now. With a note in any other
        // type, it always goes on. Without a note, it returns book, chapter and a one-item verse
        // list, saving that pick as JSON for initMemory when the memory option is on. Returns use
        // 2014 if the translation changed, otherwise RESULT_OK.
        if (bibleNoteDto != null) {
            if (type == 4) {
                if (verseVisibility.isSelected()) {
                    bibleNoteDto.setBibleId(bibleId);
                    bibleNoteDto.setLastTime(12L);
                    NoteBibleChoiceActivity.start(this, bibleNoteDto, book, chapter);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                    setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
                    finish();
                }
            } else {
                bibleNoteDto.setBibleId(bibleId);
                NoteBibleChoiceActivity.start(this, bibleNoteDto, book, chapter);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
            intent.putExtra("BIBLE_VIPhome_book_result_id", book);
            intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
            ArrayList<Integer> verses = new ArrayList<>();
            // A verse of -1 passes through unchanged; landscape taps with chapters hidden send -1,
            // so the caller receives the list [-1].
            verses.add(verse);
            intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);

            if (PersonPre.getMemoryFoot()) {
                MemoryFootDto dto = new MemoryFootDto();
                dto.setBookId(book);
                dto.setChapterId(chapter);
                dto.setVerseId(verses);
                PersonPre.saveMemoryFootData(gson.toJson(dto));
            }
            setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
            finish();
        }
    }

    private boolean hasChangeTrans = false;

    @Override
    public void onBackPressed() {
        // Sets 2014 before the default handling finishes the activity, so a translation switch is
        // reported even when nothing was picked.
        if (hasChangeTrans) {
            setResult(2014);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for the views registered in initChangeView and initCommentView. The
        // guide_show and activity_back branches are empty.
        int id = v.getId();
        if (id == R.id.bible_choose) {
            transPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.guide_show) {

        } else if (id == R.id.i_know) {
            // Clearing the first-in flag means changeToPor will not show the guide on later
            // visits.
            PersonPre.saveCatalogFirstIn(false);
            guideShow.setVisibility(View.GONE);
        } else if (id == R.id.catalog_record) {
            ReadRecordLabelActivity.start(this, false);
        } else if (id == R.id.search_note) {
            SearchActivity.start(this, bibleId);
        } else if (id == R.id.verse_visibility) {
            // The selected state of this toggle is the only place the choice is kept;
            // setGoalResult reads it in type 4.
            if (verseVisibility.isSelected()) {
                verseVisibility.setSelected(false);
            } else {
                verseVisibility.setSelected(true);
            }
        } else if (id == R.id.activity_back) {

        } else if (id == R.id.activity_finish) {
            if (hasChangeTrans) {
                // In type 4, the chosen bible also becomes the saved reading bible before
                // finishing.
                if (type == 4) {
                    if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                        PersonPre.saveReadingBibleId(bibleId);
                    }
                }
                setResult(2014);
            }
            finish();
        } else if (id == R.id.old_t) {
            testamentPager.setCurrentItem(0);
        } else if (id == R.id.new_t) {
            testamentPager.setCurrentItem(1);
        } else if (id == R.id.verse_multiple) {
            // Leaving multi-select clears the tray. Entering it resets verseTo, so a verse
            // restored by initMemory no longer applies. Both paths refresh the portrait fragments
            // so their item states follow the new mode.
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
            // Clears book and chapter together and hides this button. Portrait only, since the
            // button is found only in the portrait layout.
            selectBook = -1;
            selectChapterTag = "";
            catalogTwoOldFragment.notifyData();
            catalogTwoNewFragment.notifyData();
            toggleChapter.setVisibility(View.GONE);
        } else if (id == R.id.more_function) {
            popupWindows.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.confirm_verse_choose) {
            // Hands the whole tray, serialized to JSON, and the current bible to
            // CatalogCheckActivity.
            CatalogCheckActivity.start(this, gson.toJson(catalogMultiChooseAdapter.getData()), bibleId);
        }
    }

    private ImageView chapterVisible;
    private ImageView verseVisible;
    private ImageView memoryFoot;
    /**
     * popupWindows holds the function settings and transPop the translation chooser. Both are
     * built once in initPop and are not rebuilt when the orientation changes.
     */
    private PopupWindows popupWindows;
    private PopupWindows transPop;
    private TransChooseAdapter transChooseAdapter;
    private ListView transChooseList;

    private Gson gson;

    private LinearLayout verseMultiple;
    private TextView verseMultipleText;
    private TextView confirmVerseChoose;

    private FrameLayout moreChooseContainer;
    private RecyclerView moreChooseList;
    private CatalogMultiChooseAdapter catalogMultiChooseAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onDestroy() {
        // The pager exists only in the portrait layout, so the last testament page is saved only
        // there: page 1 saves true and page 0 saves false, and initMemory reads it back.
        if (!isHor) {
            if (testamentPager.getCurrentItem() == 1) {
                PersonPre.saveLastReadTestament(true);
            } else {
                PersonPre.saveLastReadTestament(false);
            }
        }
        super.onDestroy();
    }

    /**
     * 章节界面项
     */
    private int selectBook = -1;
    private String selectChapterTag = "";

    private View moreFunction;
    private View catalogRecord;

    public int getSelectBook() {
        return selectBook;
    }

    public String getSelectChapterTag() {
        return selectChapterTag;
    }

    /**
     * Builds the two bottom popups. Setting switches write straight to PersonPre and reset the
     * dependent selection state at once, while the style buttons end the activity with result
     * 2007.
     */
    private void initPop() {
        //功能设置
        popupWindows = new PopupWindows(this);
        popupWindows.setAnimationStyle(R.style.pop_show_animation);
        View popView = popupWindows.initPopupWindow(R.layout.pop_catalog_function_set);
        SkinManager.getInstance().injectSkin(popView);
        chapterVisible = popView.findViewById(R.id.chapter_visible);
        verseVisible = popView.findViewById(R.id.verse_visible);
        memoryFoot = popView.findViewById(R.id.choose_history);
        verseVisibleContainer = popView.findViewById(R.id.verse_visible_container);
        // Type 3 hides the style and top sections of the function popup.
        if (type == 3) {
            popView.findViewById(R.id.catalog_style).setVisibility(View.GONE);
            popView.findViewById(R.id.catalog_top).setVisibility(View.GONE);
        }
        verseVisible.setSelected(PersonPre.getVersesVisible());
        chapterVisible.setSelected(PersonPre.getChapterVisible());
        setMultiText();
        memoryFoot.setSelected(PersonPre.getMemoryFoot());
        // The verse switch depends on the chapter switch, so it is hidden while chapters are off.
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }

        chapterVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning chapters off cascades: verses go off too, multi-select is hidden and
                // disabled, the tray is cleared, and book, chapter and verse selections reset.
                // Turning chapters back on does not bring verses back.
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

        verseVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning verses off drops any verse picks and the chapter tag. Turning them on is
                // ignored while chapters are hidden, and it first clears whole-chapter picks made
                // while verses were off. The button label is refreshed on both paths.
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
                    if (!PersonPre.getChapterVisible()) {
                        return;
                    }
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
            public void onClick(View view) {
                if (PersonPre.getMemoryFoot()) {
                    PersonPre.saveMemoryFoot(false);
                    memoryFoot.setSelected(false);
                } else {
                    PersonPre.saveMemoryFoot(true);
                    memoryFoot.setSelected(true);
                }
            }
        });

        // The horizontal style entry is always drawn as the current choice in this popup.
        popView.findViewById(R.id.hor_style_choose).setSelected(true);
        popView.findViewById(R.id.hor_select).setVisibility(View.VISIBLE);

        // Both style buttons save a catalog style (2 here, 1 below) and finish with 2007. The
        // bible id is attached only when it differs from the saved reading bible.
        popView.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        popView.findViewById(R.id.ver_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                popupWindows.dismiss();
            }
        });

        //版本选择
        transPop = new PopupWindows(this);
        View transView = transPop.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(transView);

        transView.findViewById(R.id.add_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens resource management with request code 1008; onActivityResult reloads the
                // translation list when it returns 2009.
                ResourceManageActivity.startF(mContext, false, 0, 1008);
            }
        });

        transView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transPop.dismiss();
            }
        });

        transChooseList = transView.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectId(bibleId);
        // Switching translation updates every holder of bibleId: the tray adapter, the list
        // highlight, the name label and, in portrait, both fragments, and it clears any tray
        // items. hasChangeTrans is only ever set true here, so choosing the reading bible again
        // later still reports 2014. Type 4 also saves the new bible as the reading bible.
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bibleId = transChooseAdapter.getValue(position).getId();
                catalogMultiChooseAdapter.changeBible(bibleId);
                transChooseAdapter.setSelectId(bibleId);
                bibleName.setText(bibleReadDao.getBibleName(bibleId));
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
                }
            }
        });
        initTransData();
    }

    /**
     * Loads the translation list into the chooser. With more than three entries the list is capped
     * at 171 dp and scrolls; otherwise it wraps its content. Any exception is only printed.
     */
    private void initTransData() {
        try {
            List<BibleV2ItemDto> bibleDtos = new BibleTranslateDataTools().getTransList();
            transChooseAdapter.setList(bibleDtos);
            if (bibleDtos.size() > 3) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171));
                transChooseList.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                transChooseList.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores the last pick saved by setGoalResult when the memory option is on and type is -1 or
     * 0. It runs in portrait only, since it drives the pager and fragments. A saved chapter 0 is
     * skipped when hasSum is false for this bible. The chapter tag is restored only if chapters
     * are visible, and a verse only if verses are visible. With nothing saved, the page from the
     * last session is reopened.
     */
    private void initMemory() {
        //读取记忆脚
        if (isHor) {
            return;
        }
        if (PersonPre.getMemoryFoot() && !TextUtils.isEmpty(PersonPre.getMemoryFootData()) && type <= 0) {
            try {
                MemoryFootDto dto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
                if (!bibleReadDao.hasSum(bibleId) && dto.getChapterId() == 0) {
                    return;
                }
                selectBook = dto.getBookId();
                if (PersonPre.getChapterVisible()) {
                    selectChapterTag = dto.getBookId() + "%" + dto.getChapterId();
                    toggleChapter.setVisibility(View.VISIBLE);
                }
                if (PersonPre.getVersesVisible()) {
                    // In multi-select the first saved verse is used; otherwise a verse is restored
                    // only when exactly one was saved.
                    if (isMultiple) {
                        if (dto.getVerseId().size() > 0) {
                            verseTo = dto.getVerseId().get(0);
                        }
                    } else {
                        if (dto.getVerseId().size() == 1) {
                            verseTo = dto.getVerseId().get(0);
                        }
                    }
                }
                // Book 40 or above opens the second page: a saved book 43 selects page 1 and
                // refreshes the new-testament fragment.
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
        } else {
            if (PersonPre.getLastReadTestament()) {
                testamentPager.setCurrentItem(1);
            }
        }
    }


    private BibleReadDao bibleReadDao;

    private ConstraintLayout bottomContainer;

    private RecyclerView oldList;

    private RecyclerView newList;

    private LinearLayout topContainer;
    private LinearLayout pBack;

    private CatalogTwoBookAdapter oldAdapter;

    private CatalogTwoBookAdapter newAdapter;


    private LinearLayout bibleChoose;
    private TextView bibleName;


    private Fragment[] fragments;

    private boolean isMultiple = false;

    /**
     * Verse to highlight, -1 for none; set by initMemory and reset whenever multi-select or verse
     * visibility changes.
     */
    private int verseTo = -1;
    private boolean needVerse = false;

    /**
     * Accessors exposing the selection state and shared helpers held by this activity.
     */
    public boolean isMultiple() {
        return isMultiple;
    }

    public boolean isNeedVerse() {
        return needVerse;
    }

    public int getVerseTo() {
        return verseTo;
    }

    public String getBibleId() {
        return bibleId;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public CatalogMultiChooseAdapter getCatalogMultiChooseAdapter() {
        return catalogMultiChooseAdapter;
    }

    public int getType() {
        return type;
    }

    /**
     * Inflates the layout for the current orientation and looks up only the views that layout
     * contains. Fields belonging to the other layout keep older references or stay null, which is
     * why later code checks isHor before using the pager, the fragments or toggleChapter.
     */
    private void initChangeView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_home_catalog_two_land);
            SkinManager.getInstance().register(this);
            oldList = findViewById(R.id.old_list);
            newList = findViewById(R.id.new_list);
            activityFinish = findViewById(R.id.activity_finish);
            horGuideShow = findViewById(R.id.hor_guide_show);
            topContainer = findViewById(R.id.top_container);
            bottomContainer = findViewById(R.id.bottom_container);
            // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
            // its minimum width and height.
            Drawable drawableLeft = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.public_dark : R.drawable.public_light);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            activityFinish.setCompoundDrawables(drawableLeft, null, null, null);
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
            searchNote = findViewById(R.id.search_note);
            guideShow = findViewById(R.id.guide_show);
            activityBack.setOnClickListener(this);
            oldT.setOnClickListener(this);
            newT.setOnClickListener(this);
            toggleChapter.setOnClickListener(this);
            searchNote.setOnClickListener(this);
            guideShow.setOnClickListener(this);
        }
    }

    /**
     * Landscape catalog: each list row holds four books, and a tapped cell's book number comes
     * from its row index and column. Old rows map to 4*i+1 through 4*i+4, so row 2's third cell is
     * book 11. New rows start at 40, so row 0's first cell is 40 and row 1's fourth cell is 47.
     */
    private void changeToHor() {
        //横向
        oldList.setLayoutManager(new LinearLayoutManager(this));
        newList.setLayoutManager(new LinearLayoutManager(this));
        oldAdapter = new CatalogTwoBookAdapter(oldList);
        newAdapter = new CatalogTwoBookAdapter(newList);
        oldAdapter.setHor(true);
        newAdapter.setHor(true);
        oldList.setAdapter(oldAdapter);
        newList.setAdapter(newAdapter);

        verseMultiple.setSelected(isMultiple);

        // getCatalogDataList is called with false for the new list and true for the old one.
        newAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, false));
        oldAdapter.setData(bibleReadDao.getCatalogDataList(bibleId, true));

        oldAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                int viewId = view.getId();
                if (viewId == R.id.first_choose) {
                    // With chapters visible, a tap only selects the book. Otherwise the pick is
                    // returned at once, with chapter 0 when hasSum is true for this bible, else
                    // chapter 1, and verse -1.
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 1);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 1, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (viewId == R.id.second_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 2);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 2, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (viewId == R.id.third_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 3);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 3, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (viewId == R.id.four_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 4);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 4, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                }
                // Both lists are refreshed after every tap, so a book highlighted in the other
                // list is redrawn against the new selection.
                newAdapter.notifyDataSetChanged();
            }
        });

        newAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                int viewId = view.getId();
                if (viewId == R.id.first_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 40);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 40, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (viewId == R.id.second_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 41);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 41, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (viewId == R.id.third_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 42);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 42, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (viewId == R.id.four_choose) {
                    if (PersonPre.getChapterVisible()) {
                        setSelectBookHor(4 * i + 43);
                        oldAdapter.notifyDataSetChanged();
                    } else {
                        setGoalResult(4 * i + 43, bibleReadDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                }
                newAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Landscape version of setSelectBook, with the same toggle and chapter reset but no
     * toggleChapter, which the landscape layout does not contain.
     */
    public void setSelectBookHor(int selectBook) {
        if (this.selectBook == selectBook) {
            this.selectBook = -1;
        } else {
            this.selectBook = selectBook;
        }
        selectChapterTag = "";
    }

    private ImageView toggleChapter;
    private ViewPager testamentPager;
    private View oldChoose, newChoose;
    private TestamentPagerAdapter testamentPagerAdapter;
    private CatalogTwoOldFragment catalogTwoOldFragment;
    private CatalogTwoNewFragment catalogTwoNewFragment;

    /**
     * Portrait catalog: tints the tab underlines and labels from the dark flag or the style
     * colour, creates both fragments and the pager, and opens the page that matches selectBook.
     * The page listener keeps tab labels and underline views in step with swipes. The first-run
     * guide shows only for type -1 while the first-in flag is set.
     */
    private void changeToPor() {
        // Resource ids are looked up by name built from the saved style colour, such as
        // "button_main_" followed by that colour.
        oldChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        newChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        oldT.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        newT.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        catalogTwoOldFragment = new CatalogTwoOldFragment();
        catalogTwoNewFragment = new CatalogTwoNewFragment();
        // The pager adapter reads from this array, so it must be filled before setAdapter.
        fragments = new Fragment[]{catalogTwoOldFragment, catalogTwoNewFragment};
        testamentPagerAdapter = new TestamentPagerAdapter(getSupportFragmentManager());
        testamentPager.setAdapter(testamentPagerAdapter);
        verseMultiple.setSelected(isMultiple);
        if (selectBook > 39) {
            newT.setSelected(true);
            newChoose.setVisibility(View.VISIBLE);
            testamentPager.setCurrentItem(1);
        } else {
            oldT.setSelected(true);
            oldChoose.setVisibility(View.VISIBLE);
            testamentPager.setCurrentItem(0);
        }
        testamentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                oldT.setSelected(position == 0);
                newT.setSelected(position == 1);
                oldChoose.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                newChoose.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (PersonPre.getCatalogFirstIn() && type == -1) {
            // Only three language codes get their own guide images; any other keeps the images set
            // in the layout.
            switch (LanguageUtil.getNowIso(PersonPre.getSystemLanguage())) {
                case "TW": {
                    guidePic.setImageResource(R.drawable.catalog_notice_one_tw);
                    iKnow.setImageResource(R.drawable.catalog_notice_two_tw);
                    break;
                }
                case "EN": {
                    iKnow.setImageResource(R.drawable.catalog_notice_two_en);
                    guidePic.setImageResource(R.drawable.catalog_notice_one_en);
                    break;
                }
                case "MM": {
                    guidePic.setImageResource(R.drawable.catalog_notice_one_mm);
                    iKnow.setImageResource(R.drawable.catalog_notice_two_mm);
                    break;
                }
            }
            guideShow.setVisibility(View.VISIBLE);
        } else {
            guideShow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                // After resources change, the translation list is reloaded and hasChangeTrans is
                // set. If the current bible is no longer listed, the first entry is used and the
                // tray adapter, label and fragments reload for it.
                if (resultCode == 2009) {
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
                    }
                }
                break;
            case 1015: {
                // Forwards book and chapter as RESULT_OK, using -1 for a missing extra, then
                // finishes.
                if (data != null) {
                    int book = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                    int chapter = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);

                    Intent i = new Intent();
                    i.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    i.putExtra("BIBLE_VIPhome_book_result_id", book);
                    i.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
            }
            case 1018:
                if (data != null) {
                    // Type 4 builds a result from the returned note verses: book and chapter come
                    // from the first entry, and the verses of all entries are joined in order, so
                    // vids [1,2] and [5] give [1,2,5]. At least one entry is required. Without a
                    // note it breaks before finish, so the screen stays open. Type 5 forwards the
                    // data with 2025, and any other type with RESULT_OK.
                    if (type == 4) {
                        NoteBibleDto[] dtos = gson.fromJson(data.getStringExtra("BIBLE_VIPNOTE_VERSE"), NoteBibleDto[].class);
                        if (bibleNoteDto == null) {
                            break;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                        intent.putExtra("BIBLE_VIPhome_book_result_id", dtos[0].getBid());
                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", dtos[0].getCid());
                        ArrayList<Integer> verses = new ArrayList<>();
                        for (NoteBibleDto dto : dtos) {
                            verses.addAll(dto.getVids());
                        }
                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);
                        setResult(hasChangeTrans ? 2014 : RESULT_OK, intent);
                    } else if (type == 5) {
                        setResult(2025, data);
                    } else {
                        setResult(RESULT_OK, data);
                    }
                    finish();
                }
                break;
            case 1063:
                if (data != null) {
                    // Result 1064 forwards book, chapter and verses as RESULT_OK, turning an empty
                    // verse list into [-1]; the verse extra must be present. Any other result
                    // passes the data through, using 2014 if the translation changed.
                    if (resultCode == 1064) {
                        int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        if (verses.isEmpty()) {
                            verses.add(-1);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(hasChangeTrans ? 2014 : RESULT_OK, data);
                        finish();
                    }
                }
            default:
                break;
        }
    }

    /**
     * Fixed two-page adapter for the testament pager: page 0 is the old fragment and page 1 the
     * new, both served from the fragments array built in changeToPor.
     */
    private class TestamentPagerAdapter extends FragmentStatePagerAdapter {


        public TestamentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
