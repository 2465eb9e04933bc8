/*
 * Shows the "beats" entries for one or more verses of a single chapter, one pager page per verse,
 * each page a BibleBeatsFragment. initWidget reads the book, chapter and verse list from the
 * Intent, sorts the verses and builds the pager, title, expand button and copy button. Fragments
 * call back through clickToShow to open a bottom menu whose actions use the item they passed in.
 * Shared objects such as the DAOs, typeface and current translation item are created once here and
 * exposed through getters. initWidget must run before clickToShow, because the popup is only built
 * inside it.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.fragment.BibleBeatsFragment;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.BottomCommonPopupWindows;
import com.calmenia.httplib.dto.BeatsListDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound through the xUtils ContentView annotation, and views are injected into the
 * ViewInject fields below.
 */
@ContentView(R.layout.activity_bible_beats)
public class BibleBeatsActivity extends BaseBibleActivity {

    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.open_all)
    public TextView openAll;
    @ViewInject(R.id.tv_copy)
    TextView tv_copy;
    @ViewInject(R.id.beats_pager)
    ViewPager beatsPager;

    /**
     * Intent extra keys shared by both start overloads and read back in initWidget.
     */
    private static String bookIdExtra = "extraBookID";
    private static String chapterIdExtra = "extraChapterID";
    private static String verseIdExtra = "extraVerseID";
    private static String isBackMainActivity = "isBackMainActivity";

    private BibleReadDao bibleReadDao;
    private BibleBeatsDao bibleBeatsDao;
    private BibleV2ItemDto bibleItemDto;
    private Typeface typeface;
    private int bookId, chapterId;
    private ArrayList<Integer> verseIds;
    boolean isMainActivity;

    /**
     * Icons for the expand/retract button, loaded in the dark or light variant and swapped onto
     * openAll whenever the current page's open state changes.
     */
    public Drawable open, close;

    private BottomCommonPopupWindows bottomCommonPopupWindows;
    private Gson gson;
    private String TAG = toString();

    /**
     * Without the flag, isMainActivity reads as false, so the jump menu action starts MainActivity
     * instead of returning a result.
     */
    public static void start(Activity activity, int bookId, int chapterId, ArrayList<Integer> verseIds) {
        Intent intent = new Intent(activity, BibleBeatsActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterIdExtra, chapterId);
        intent.putIntegerArrayListExtra(verseIdExtra, verseIds);
        // Started for a result with a fixed request code; a result is only set by the jump action
        // when the flag is true.
        activity.startActivityForResult(intent, 1046);
    }

    public static void start(Activity activity, int bookId, int chapterId, ArrayList<Integer> verseIds, boolean isMainActivity) {
        Intent intent = new Intent(activity, BibleBeatsActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterIdExtra, chapterId);
        intent.putIntegerArrayListExtra(verseIdExtra, verseIds);
        intent.putExtra(isBackMainActivity, isMainActivity);
        activity.startActivityForResult(intent, 1046);
    }

    /**
     * Index of the visible page, updated only in onPageSelected; it starts at 0 to match the
     * pager's first page.
     */
    int nowPosition = 0;

    private BeatPagerAdapter beatPagerAdapter;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        bibleBeatsDao = new BibleBeatsDao();
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());

        // -1 marks a missing extra; together with an empty verse list it makes the activity finish
        // before any view is filled.
        bookId = getIntent().getIntExtra(bookIdExtra, -1);
        chapterId = getIntent().getIntExtra(chapterIdExtra, -1);
        // The extra list is copied, so the sort below does not reorder the list held in the
        // Intent.
        verseIds = new ArrayList<>(getIntent().getIntegerArrayListExtra(verseIdExtra));
        isMainActivity = getIntent().getBooleanExtra(isBackMainActivity, false);
        new FirebaseUtils(this).doLogEvent("page_verse_relation");
        open = ContextCompat.getDrawable(mContext, (PersonPre.getDark() ? R.drawable.nav_unfold_dark : R.drawable.nav_unfold_light));
        open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
        close = ContextCompat.getDrawable(mContext, (PersonPre.getDark() ? R.drawable.nav_put_away_dark : R.drawable.nav_put_away_light));
        close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
        // Sorting fixes page order to ascending verses, so verseIds.get(position) is that page's
        // verse; for example [7,3,5] becomes [3,5,7], and page 0 shows verse 3.
        Collections.sort(verseIds);
        if (bookId == -1 || chapterId == -1 || verseIds.isEmpty()) {
            finish();
            return;
        }
        // The swipe hint is only useful when there is more than one page.
        if (verseIds.size() > 1) {
            showTipsText(getString(R.string.change_beats_left_right));
        }
        // Title is book name, chapter:verse, then the label; chapter 3 with first verse 5 gives
        // "<book> 3:5 <label>".
        titleText.setText(String.format("%s %s:%s %s", bibleReadDao.getBookNameMin(PersonPre.getReadingBibleId(), String.valueOf(bookId)),
                String.valueOf(chapterId), String.valueOf(verseIds.get(0)), getString(R.string.beats)));

        // Runs before the adapter is set, so getBibleItemDto already holds its match, or null,
        // when pages are created.
        getReadItemData();

        beatPagerAdapter = new BeatPagerAdapter(getSupportFragmentManager());
        beatsPager.setAdapter(beatPagerAdapter);
        // The button starts in the retract state; after that it follows the fragment's hasOpen on
        // each page change.
        openAll.setText(getString(R.string.retract));
        openAll.setCompoundDrawables(null, close, null, null);

        beatsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleText.setText(String.format("%s %s:%s %s", bibleReadDao.getBookNameMin(PersonPre.getReadingBibleId(), String.valueOf(bookId)),
                        String.valueOf(chapterId), String.valueOf(verseIds.get(position)), getString(R.string.beats)));
                // The fragment manager can hold fragments for neighbouring pages too, so the one
                // whose verse id equals the selected verse is searched for.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BibleBeatsFragment) {
                        BibleBeatsFragment bibleBeatsFragment = (BibleBeatsFragment) fragment;
                        if (bibleBeatsFragment.getVerseId() == verseIds.get(position)) {
                            if (bibleBeatsFragment.hasOpen()) {
                                openAll.setText(getString(R.string.retract));
                                openAll.setCompoundDrawables(null, close, null, null);
                            } else {
                                openAll.setText(getString(R.string.expand));
                                openAll.setCompoundDrawables(null, open, null, null);
                            }
                        }
                    }
                }
                // Remembered as the index of the visible page.
                nowPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds the bottom popup that clickToShow later displays.
        initCommon();
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_choose_copy_dark : R.drawable.nav_choose_copy_light);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_copy.setCompoundDrawables(null, drawable, null, null);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the fragment cached in the adapter's map for this position, or creates
                // and caches a new one.
                BibleBeatsFragment beatsFragment = beatPagerAdapter.getItem(beatsPager.getCurrentItem());
                List<BeatsListDto> listDtos = new ArrayList<>();
                // Any exception from the fragment leaves the list empty, and the click then does
                // nothing.
                try {
                    listDtos = beatsFragment.getBeatsListDto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listDtos.isEmpty()) {
                    return;
                }
                Map<String, VersesDto> verseSMap = beatsFragment.getVerseS();
                List<BeatsListDto> finalBeatsListDto = listDtos;
                StringBuilder copyText = new StringBuilder();
                for (BeatsListDto beatsListDto : finalBeatsListDto) {
                    List<VersesDto> versesDtos = new ArrayList<>();
                    // Expands the entry's verse string, for example "2-4" into [2,3,4]; each verse
                    // is then looked up under the key book_chapter_verse.
                    List<Integer> verseIds = verseIds(beatsListDto.getVs());
                    for (int i = 0; i < verseIds.size(); i++) {
                        // An absent verse is replaced by an empty VersesDto, so index 0 always
                        // exists for the heading and every listed verse gets a line.
                        if (verseSMap.get(getVerseKey(beatsListDto.getB(), beatsListDto.getC(), verseIds.get(i))) == null) {
                            versesDtos.add(new VersesDto());
                        } else {
                            versesDtos.add(verseSMap.get(getVerseKey(beatsListDto.getB(), beatsListDto.getC(), verseIds.get(i))));
                        }
                    }
                    // Book name comes from the first verse; an entry with chapter 3 and vs "2-4"
                    // gives the heading "<bn> 3:2-4", then one line per verse.
                    copyText.append(getTitle(versesDtos.get(0).getBn(), beatsListDto.getC(), beatsListDto.getVs()));
                    copyText.append(getContent(versesDtos));
                    // Adds a blank line between entries.
                    copyText.append("\n");
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(copyText);
                showTipsId(R.string.copied_all);
            }
        });
    }

    /**
     * Each verse starts on a new line with its id followed directly by its text and no separator;
     * id 2 with text "X" gives "\n2X".
     */
    private String getContent(List<VersesDto> versesDtos) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < versesDtos.size(); i++) {
            sb.append("\n");
            sb.append(versesDtos.get(i).getId());
            sb.append(versesDtos.get(i).getText());
        }
        return sb.toString();
    }

    /**
     * A null book becomes an empty string, so the heading starts with a space instead of "null".
     */
    private String getTitle(String book, int chapterId, String verseIds) {
        if (book == null) {
            book = "";
        }
        return book + " " + chapterId + ":" + verseIds;
    }

    /**
     * Copy lookups only find a verse when the map returned by getVerseS uses this same form, for
     * example "1_3_2".
     */
    private String getVerseKey(int bookId, int chapterId, int verseId) {
        return bookId + "_" + chapterId + "_" + verseId;
    }

    /**
     * Picks the translation whose id equals the reading Bible id; the last match wins, and the
     * field stays null when there is no match or the lookup throws.
     */
    private void getReadItemData() {
        bibleItemDto = null;
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> readyBibleTranslates = bibleTranslateDataTools.getTransList();
            for (BibleV2ItemDto bibleItemDto : readyBibleTranslates) {
                if (bibleItemDto.getId().equals(PersonPre.getReadingBibleId())) {
                    this.bibleItemDto = bibleItemDto;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by clickToShow and read by the popup handler: the entry the menu acts on and the text
     * its copy action puts on the clipboard.
     */
    private BeatsListDto listDto;
    private String copyText;

    /**
     * The order of the menu titles must match the switch cases in itemClick: 0 full text, 1 jump,
     * 2 copy, 3 share.
     */
    private void initCommon() {
        List<String> window_title = new ArrayList<>();
        window_title.add(getString(R.string.view_full_text));
        window_title.add(getString(R.string.jump_to));
        window_title.add(getString(R.string.copy));
        window_title.add(getString(R.string.share));
        bottomCommonPopupWindows = new BottomCommonPopupWindows(this, window_title);
        bottomCommonPopupWindows.setItemClickListener(new BottomCommonPopupWindows.BottomItemClickListener() {
            @Override
            public void itemClick(int click) {
                // The tap is ignored when Tools.isButtonDubleClick500 reports true.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                switch (click) {
                    case 0:
                        BibleAllActivity.start(mContext, listDto.getB() + "", listDto.getC() + "");
                        bottomCommonPopupWindows.dismiss();
                        break;
                    case 1:
                        Intent intent;
                        // When opened with the flag, a bare result Intent goes back to the caller;
                        // otherwise MainActivity is started with bridge_type 5 and the same
                        // extras.
                        if (isMainActivity) {
                            intent = new Intent();
                        } else {
                            intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("bridge_type", 5);
                        }
                        intent.putExtra("BIBLE_VIPhome_book_result_id", listDto.getB());
                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", listDto.getC());
                        // Sends the expanded verse list, so "3-5" arrives as [3,4,5].
                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds(listDto.getVs()));
                        if (isMainActivity) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            startActivity(intent);
                        }

                        bottomCommonPopupWindows.dismiss();
                        // The activity finishes in both branches, so the result is delivered or
                        // the new MainActivity is left on top.
                        finish();
                        break;
                    case 2:
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies only the text passed to clickToShow, not every entry on the page.
                        cm.setText(copyText);
                        showTipsId(R.string.copy_success);
                        bottomCommonPopupWindows.dismiss();
                        break;
                    case 3:
                        HomeShareActivity.start(BibleBeatsActivity.this, listDto.getB(), listDto.getC(), verseIds(listDto.getVs()));
                        bottomCommonPopupWindows.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Stores the entry and its text, then shows the popup at the bottom of the pager; a later call
     * replaces both values.
     */
    public void clickToShow(BeatsListDto listDto, String copyText) {
        this.listDto = listDto;
        this.copyText = copyText;
        bottomCommonPopupWindows.showAtLocation(beatsPager, Gravity.BOTTOM, 0, 0);
    }

    // Expands a verse string such as "1,3-5" into single verse numbers.
    private ArrayList<Integer> verseIds(String verseString) {
        ArrayList<Integer> ids = new ArrayList<>();
        // A string with neither separator is parsed as one number. Otherwise it is split on
        // commas, and each "a-b" part adds a through b inclusive; "1,3-5" gives [1,3,4,5], and a
        // part like "5-3" adds nothing because the loop never runs.
        if (verseString.contains(",") || verseString.contains("-")) {
            String[] verses = verseString.split(",");
            for (int i = 0; i < verses.length; i++) {
                if (verses[i].contains("-")) {
                    int start = Integer.parseInt(verses[i].split("-")[0]);
                    int end = Integer.parseInt(verses[i].split("-")[1]);
                    for (int j = start; j <= end; j++) {
                        ids.add(j);
                    }
                } else {
                    int id = Integer.parseInt(verses[i]);
                    ids.add(id);
                }
            }
        } else {
            int id = Integer.parseInt(verseString);
            ids.add(id);
        }

        return ids;

    }

    /**
     * Wired by the xUtils Event annotation to the back and expand views.
     */
    @Event(value = {R.id.activity_back, R.id.open_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.open_all:
                // Toggles only the fragment for the current verse; openAll returns true when that
                // fragment is now open, which shows the retract label and icon.
                List<Fragment> fragment = getSupportFragmentManager().getFragments();
                for (Fragment fragment1 : fragment) {
                    if (fragment1 instanceof BibleBeatsFragment) {
                        BibleBeatsFragment beatsFragment = (BibleBeatsFragment) fragment1;
                        if (beatsFragment.getVerseId() == verseIds.get(beatsPager.getCurrentItem())) {
                            if (beatsFragment.openAll(verseIds.get(beatsPager.getCurrentItem()))) {
                                openAll.setText(getString(R.string.retract));
                                openAll.setCompoundDrawables(null, close, null, null);
                            } else {
                                openAll.setText(getString(R.string.expand));
                                openAll.setCompoundDrawables(null, open, null, null);
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Caches fragments by position, so the copy button gets the same instance the pager created
     * for that page; the page count equals the number of verses.
     */
    private class BeatPagerAdapter extends FragmentPagerAdapter {
        Map<Integer, BibleBeatsFragment> fragmentMap = new HashMap<>();

        public BeatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BibleBeatsFragment beatsFragment = (BibleBeatsFragment) super.instantiateItem(container, position);
            fragmentMap.put(position, beatsFragment);
            return beatsFragment;
        }

        @Override
        public BibleBeatsFragment getItem(int position) {
            BibleBeatsFragment beatsFragment = fragmentMap.get(position);
            if (beatsFragment == null) {
                beatsFragment = new BibleBeatsFragment();
                Bundle bundle = new Bundle();
                // The value stored under this key is the page's verse id, not the position.
                bundle.putInt("BIBLE_VIPsearch_page_position", verseIds.get(position));
                beatsFragment.setArguments(bundle);
                fragmentMap.put(position, beatsFragment);
            }
            return beatsFragment;
        }

        @Override
        public int getCount() {
            return verseIds.size();
        }
    }

    /**
     * These accessors expose objects created in initWidget, so other classes can share the same
     * instances.
     */
    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public BibleBeatsDao getBibleBeatsDao() {
        return bibleBeatsDao;
    }

    public BibleV2ItemDto getBibleItemDto() {
        return bibleItemDto;
    }


    public Typeface getTypeface() {
        return typeface;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

}
