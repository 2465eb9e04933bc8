/*
 * Shows an original-language reader that pages through verses one at a time in a ViewPager, where
 * each page is keyed by a "book-chapter-verse" string held in catalogVerseList. initWidget first
 * checks that the selected original's database and index files exist under
 * DownloadUtils.downOriginal and loads the book-name map. It then builds the page keys from either
 * the whole catalog JSON (old testament, then new) or only the verse ids passed in, and fills the
 * header. The pager fragments read shared state back through the public getters: orientation,
 * screen size, saved y, loop count, speed and search result. The activity pushes changes to them
 * by looping over every OriginalPagerFragment in the fragment manager. Results from the search,
 * catalog and resource screens return through onActivityResult and either move the pager or
 * rebuild it.
 */
package com.calmenia.biblevip.function.original;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.function.original.fragment.OriginalPagerFragment;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.OriginalDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.dto.bible.BookDto;
import com.calmenia.httplib.dto.bible.CatalogDto;
import com.calmenia.httplib.dto.bible.ChapterDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Runs in one of two modes, chosen by whether verseIds was passed. In the first it shows a fixed
 * list of verses from one chapter. In the second it shows the full catalog, and the current page
 * index is kept in PersonPre.saveOriginalRead so reading resumes there.
 */
@ContentView(value = R.layout.activity_original)
public class OriginalActivity extends BaseBibleActivity {

    /**
     * Shared Gson used to parse the catalog and index files and to serialize a book's chapter list
     * for the catalog dialog.
     */
    private Gson gson;
    @ViewInject(value = R.id.original_pager)
    ViewPager originalPager;
    @ViewInject(value = R.id.book_name)
    TextView bookName;
    @ViewInject(value = R.id.original_verse_text)
    TextView originalVerseText;

    @ViewInject(value = R.id.to_left)
    ImageView toLeft;
    @ViewInject(value = R.id.top_container)
    LinearLayout topContainer;
    @ViewInject(value = R.id.search_original)
    View searchImg;

    /**
     * Kept after initWidget so showDialog can look up a book's chapters and onActivityResult can
     * compare its bible id with the reading original. It stays null in verse-selection mode.
     */
    private CatalogDto catalogDto;
    /**
     * Page index to key, for example "1-1-1"; its size is the adapter's page count, and indexOf on
     * a built key is how every jump finds its page.
     */
    private List<String> catalogVerseList;

    /**
     * Intent extra keys shared by both start overloads and read back in initWidget.
     */
    private static String chooseIdExtra = "extraChooseId";
    private static String verseIdsExtra = "extraVerseIds";


    /**
     * Opens full-catalog mode; chooseId, when not empty, is a complete "book-chapter-verse" key
     * that initWidget turns into the starting page. Logs the page_original event with from set to
     * "2".
     */
    public static void start(Context context, String chooseId) {
        Intent intent = new Intent(context, OriginalActivity.class);
        intent.putExtra(chooseIdExtra, chooseId);
        context.startActivity(intent);
        FirebaseUtils firebaseUtils = new FirebaseUtils(context);
        firebaseUtils.getBundle().putString("from","2");
        firebaseUtils.doLogEvent("page_original");
    }

    /**
     * Opens verse-selection mode. Here chooseId is only the "book-chapter" prefix and each id in
     * chooseIds is appended as the verse, so "40-5" with [3, 9] gives the pages "40-5-3" and
     * "40-5-9".
     */
    public static void start(Context context, String chooseId, ArrayList<Integer> chooseIds) {
        Intent intent = new Intent(context, OriginalActivity.class);
        intent.putExtra(chooseIdExtra, chooseId);
        intent.putIntegerArrayListExtra(verseIdsExtra, chooseIds);
        context.startActivity(intent);
        FirebaseUtils firebaseUtils = new FirebaseUtils(context);
        firebaseUtils.getBundle().putString("from","2");
        firebaseUtils.doLogEvent("page_original");
    }

    /**
     * Orientation and screen size in pixels, refreshed on every configuration change so the
     * fragments always read the current values through the getters.
     */
    private boolean isHor = false;
    private float h = 0, w = 0;
    /**
     * Set by the fragments. While false, audio completion, page changes and onDestroy leave the
     * player alone.
     */
    private boolean hasReadOriginal = false;
    /**
     * Count of remaining repeats: each playback completion uses one, and the next completion after
     * it reaches zero stops playback.
     */
    private int loopTime;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read after super has applied the new configuration, so h / w is the new height over the
        // new width.
        h = getResources().getDisplayMetrics().heightPixels;
        w = getResources().getDisplayMetrics().widthPixels;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isHor = true;
        } else {
            isHor = false;
        }
        // y of -1 means no position is stored. Otherwise it is rescaled by the new aspect ratio:
        // turning a 1080x1920 portrait screen to landscape gives h / w = 1080 / 1920 = 0.5625, so
        // y = 800 becomes 450.
        if (y != -1) {
            y = y * (h / w);
            // In landscape the value is capped at 120dp above the bottom of the screen.
            if (isHor && y > h - DensityUtil.dip2px(120)) {
                y = h - DensityUtil.dip2px(120);
            }
        }


        // Lets every live verse page relayout for the new orientation.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OriginalPagerFragment) {
                ((OriginalPagerFragment) fragment).changeScape();
            }
        }
    }

    private ReadSpeedPopWindows speedPop;

    /**
     * Default reading speed, stored in the popup's own units; NumSetUtils.speedChange converts it
     * before it reaches the player.
     */
    private int speed = 75;

    /**
     * Builds the speed popup. A change is applied to StarrySky first, then each fragment is told
     * to refresh its speed display, and the popup starts at the current speed.
     */
    private void initSpeedPop() {
        speedPop = new ReadSpeedPopWindows(this);
        speedPop.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int num) {
                speed = num;
                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(speed));
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof OriginalPagerFragment) {
                        ((OriginalPagerFragment) fragment).changeSpeed();
                    }
                }
            }
        });
        speedPop.setSpeed(speed);
    }

    /**
     * Saved vertical position shared with the fragments through getY and setY; -1 means unset, and
     * values of 1 or less are never restored or saved.
     */
    private float y = -1;

    @Override
    public void initWidget(Bundle state) {
        super.initWidget(state);
        // Without the selected original's .db file, the reading choice is cleared and the screen
        // closes before any view is set up.
        File file = new File(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + ".db");
        if (!file.exists()) {
            PersonPre.saveReadingOriginal("");
            finish();
            return;
        }
        // Registered under the tag "OriginalActivity" so onDestroy can remove exactly this listener.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onPlayCompletion(SongInfo songInfo) {
                if (!hasReadOriginal) {
                    return;
                }
                // With loopTime 2, two completions only count down, and the third stops the music
                // and tells the fragments to switch their listen state.
                if (loopTime > 0) {
                    loopTime--;
                } else {
                    StarrySky.with().stopMusic();
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).changePageListen();
                        }
                    }
                }
            }
        }, "OriginalActivity");
        // Initial orientation and size, because onConfigurationChanged only runs on later changes.
        isHor = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        h = getResources().getDisplayMetrics().heightPixels;
        w = getResources().getDisplayMetrics().widthPixels;
        gson = new Gson();
        chooseId = getIntent().getStringExtra(chooseIdExtra);
        verseIds = getIntent().getIntegerArrayListExtra(verseIdsExtra);
        toLeft.setImageResource(PersonPre.getDark() ? R.drawable.home_left_dark : R.drawable.home_left_light);
        // Sorted so the pages, and the left and right buttons, follow ascending verse order
        // whatever order the caller passed.
        if (verseIds != null) {
            Collections.sort(verseIds);
        }

        // Search targets the full catalog, so it is hidden in verse-selection mode.
        if (verseIds != null) {
            searchImg.setVisibility(View.GONE);
        }

        catalogVerseList = new ArrayList<>();
        originalDao = new OriginalDao();
        // Prefers the y saved for the current orientation. Otherwise it takes the other
        // orientation's value scaled by h / w. onDestroy sets the unused one to -1, so at most one
        // of them is above 1.
        if (isHor) {
            if (PersonPre.getHorOriginalSavedY() > 1) {
                y = PersonPre.getHorOriginalSavedY();
            } else if (PersonPre.getOriginalSavedY() > 1) {
                y = PersonPre.getOriginalSavedY() * (h / w);
            }
        } else {
            if (PersonPre.getOriginalSavedY() > 1) {
                y = PersonPre.getOriginalSavedY();
            } else if (PersonPre.getHorOriginalSavedY() > 1) {
                y = PersonPre.getHorOriginalSavedY() * (h / w);
            }
        }

        // getSim leaves originalSim null when the index JSON cannot be read or parsed; the whole
        // downloaded directory is then deleted and the reading choice cleared.
        getSim();
        if (originalSim == null) {
            DownloadUtils.deleteDirectory(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal());
            PersonPre.saveReadingOriginal("");
            finish();
            return;
        }
        originalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only full-catalog mode persists the page, so browsing a verse selection never
                // overwrites the saved reading position.
                if (verseIds == null) {
                    PersonPre.saveOriginalRead(i);
                }

                if (originalSim != null) {
                    // The key's first part is the book id used to look up the name; the second and
                    // third parts are shown as "chapter:verse".
                    bookName.setText(originalSim.get(catalogVerseList.get(i).split("-")[0]));
                }
                originalVerseText.setText(String.format("%s:%s", catalogVerseList.get(i).split("-")[1], catalogVerseList.get(i).split("-")[2]));
                // Stops any verse being listened to when the user moves to another page.
                if (hasReadOriginal) {
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).stopPageListen();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Verse-selection mode: the header uses chooseId's book id and the first page's chapter
        // and verse.
        if (verseIds != null) {
            for (Integer integer : verseIds) {
                catalogVerseList.add(chooseId + "-" + integer);
            }
            homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
            originalPager.setAdapter(homePagerAdapter);
            bookName.setText(originalSim.get(String.valueOf(chooseId.split("-")[0])));
            originalVerseText.setText(String.format("%s:%s", catalogVerseList.get(0).split("-")[1], catalogVerseList.get(0).split("-")[2]));
        }else{
            // Full-catalog mode; a missing or unparsable catalog leaves the list empty and no
            // adapter is set.
            catalogDto = getCatalogData();
            if (catalogDto != null) {
                // Each chapter contributes one key per verse, numbered from 1, so a chapter with
                // getVerses() of 3 adds "b-c-1", "b-c-2" and "b-c-3".
                for (int i = 0; i < catalogDto.getOldt().getBooks().size(); i++) {
                    for (int j = 0; j < catalogDto.getOldt().getBooks().get(i).getChapters().size(); j++) {
                        for (int k = 0; k < catalogDto.getOldt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                            catalogVerseList.add(catalogDto.getOldt().getBooks().get(i).getId() + "-" + catalogDto.getOldt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                        }
                    }
                }
                for (int i = 0; i < catalogDto.getNewt().getBooks().size(); i++) {
                    for (int j = 0; j < catalogDto.getNewt().getBooks().get(i).getChapters().size(); j++) {
                        for (int k = 0; k < catalogDto.getNewt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                            catalogVerseList.add(catalogDto.getNewt().getBooks().get(i).getId() + "-" + catalogDto.getNewt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                        }
                    }
                }

                homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                originalPager.setAdapter(homePagerAdapter);
                if (!TextUtils.isEmpty(chooseId)) {
                    PersonPre.saveOriginalRead(catalogVerseList.indexOf(chooseId));
                }
                originalPager.setCurrentItem(PersonPre.getOriginalRead() < 0 ? 0 : PersonPre.getOriginalRead());
                // Fills the header from the current page, skipping an empty list or a key without
                // separators.
                if (!catalogVerseList.isEmpty() && !(catalogVerseList.get(originalPager.getCurrentItem()).split("-").length <= 1)) {
                    bookName.setText(originalSim.get(catalogVerseList.get(originalPager.getCurrentItem()).split("-")[0]));
                    originalVerseText.setText(String.format("%s:%s", catalogVerseList.get(originalPager.getCurrentItem()).split("-")[1], catalogVerseList.get(originalPager.getCurrentItem()).split("-")[2]));
                }
            }
        }


        // Both popups are built last, only after every early finish has been ruled out.
        initPop();
        initSpeedPop();
    }

    private PopupWindows popupWindows;
    private TextView textSize;
    private SeekBar textBar;

    /**
     * Builds the settings popup: a text-size bar and buttons, plus links to resource management
     * and the introduction page.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View pop = popupWindows.initPopupWindow(R.layout.pop_original_set);
        SkinManager.getInstance().injectSkin(pop);
        textSize = pop.findViewById(R.id.text_size);
        textBar = pop.findViewById(R.id.size_change);
        pop.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        // The old drawable's bounds are copied onto the themed replacement so the bar is drawn at
        // the same size after the swap.
        Rect bounds = textBar.getProgressDrawable().getBounds();
        textBar.setProgressDrawable(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red));
        textBar.getProgressDrawable().setBounds(bounds);

        // Progress equals text size minus 10, so a stored size of 18 shows progress 8.
        textBar.setProgress(PersonPre.getOriginalTextSize() - 10);
        textSize.setText(String.valueOf(PersonPre.getOriginalTextSize()));
        textBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is saved and pushed to the fragments only when the user lifts the
                // finger, not on every step of the drag.
                PersonPre.saveOriginalTextSize(seekBar.getProgress() + 10);
                textSize.setText(String.valueOf(PersonPre.getOriginalTextSize()));
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof OriginalPagerFragment) {
                        ((OriginalPagerFragment) fragment).changeTextSize();
                    }
                }
            }
        });
        pop.findViewById(R.id.minus_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 0, text size 10, is the floor for the minus button.
                if (textBar.getProgress() > 0) {
                    textBar.setProgress(textBar.getProgress() - 1);
                    PersonPre.saveOriginalTextSize(textBar.getProgress() + 10);
                    textSize.setText(String.valueOf(PersonPre.getOriginalTextSize()));
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).changeTextSize();
                        }
                    }
                }
            }
        });
        pop.findViewById(R.id.plus_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 30, text size 40, is the cap for the plus button.
                if (textBar.getProgress() < 30) {
                    textBar.setProgress(textBar.getProgress() + 1);
                    PersonPre.saveOriginalTextSize(textBar.getProgress() + 10);
                    textSize.setText(String.valueOf(PersonPre.getOriginalTextSize()));
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof OriginalPagerFragment) {
                            ((OriginalPagerFragment) fragment).changeTextSize();
                        }
                    }
                }
            }
        });
        pop.findViewById(R.id.original_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened with request code 1028; onActivityResult reloads if a different original
                // is chosen there.
                ResourceManageActivity.startF(mContext, false, 3, 1028);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from","1");
                firebaseUtils.doLogEvent("page_source_original");
                popupWindows.dismiss();
            }
        });
        pop.findViewById(R.id.original_introduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OriginalPlanActivity.start(OriginalActivity.this, "show");
                popupWindows.dismiss();
            }
        });

    }

    /**
     * Public hook that tells every verse fragment to switch its tab.
     */
    public void changePage() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OriginalPagerFragment) {
                ((OriginalPagerFragment) fragment).changeTab();
            }
        }
    }

    /**
     * Chapter 0 is shown as the introduction; any other number is formatted into the chapter name
     * string.
     */
    public String changeChapter(int chapter) {
        if (chapter == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapter);
        }
    }


    /**
     * Book id string to book name, parsed from the _Bible_Indexes.json file; it is null until
     * getSim succeeds.
     */
    private Map<String, String> originalSim;
    /**
     * Generic type needed by Gson to parse the index JSON into a Map of String to String.
     */
    private Type type = new TypeToken<Map<String, String>>() {
    }.getType();

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // y is stored under the current orientation and the other orientation's value is reset to
        // -1. The next initWidget restore then uses only this value.
        if (y > 1) {
            if (isHor) {
                PersonPre.saveHorOriginalSavedY(y);
                PersonPre.saveOriginalSavedY(-1);
            } else {
                PersonPre.saveOriginalSavedY(y);
                PersonPre.saveHorOriginalSavedY(-1);
            }
        }
        // Playback is stopped only when the fragments have marked audio as in use.
        if (hasReadOriginal) {
            StarrySky.with().stopMusic();
        }
        // Same tag as in initWidget, so only this screen's audio listener is removed.
        StarrySky.with().removePlayerEventListener("OriginalActivity");
        super.onDestroy();
    }

    /**
     * Kept as fields because the delayed scroll in showDialog runs after the click callback has
     * returned.
     */
    private CatalogChapterAdapter bibleChapterAdapter;
    private ScrollView outScroll;


    /**
     * Reads the whole <original>_Catalog.json into one buffer sized by the file length and decodes
     * it as UTF-8. Any exception, a missing file included, gives null.
     */
    private CatalogDto getCatalogData() {
        try {
            File file = new File(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + "_Catalog.json");
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
            String res = new String(buffer, "UTF-8");

            return gson.fromJson(res, CatalogDto.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Loads the book-name map from <original>_Bible_Indexes.json the same way as getCatalogData.
     * On an exception originalSim keeps its previous value.
     */
    private void getSim() {
        try {
            File file = new File(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + "_Bible_Indexes.json");
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
            String res = new String(buffer, "UTF-8");
            // The raw JSON is saved to preferences before parsing, so it is stored even if Gson
            // then fails.
            PersonPre.saveOriginalSim(res);
            originalSim = gson.fromJson(res, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private AlertDialog dialog;
    private OriginalDao originalDao;

    /**
     * Shows the chapter and verse picker for the book of the current page, and jumps to the picked
     * verse.
     */
    private void showDialog() {
        // The current page's key supplies the book id, which chooses the testament and the chapter
        // list shown.
        int bookId = Integer.parseInt(catalogVerseList.get(originalPager.getCurrentItem()).split("-")[0]);
        dialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_catalog, null);
        SkinManager.getInstance().injectSkin(view);
        dialog.setView(view);

        TextView cataBookName = view.findViewById(R.id.cata_book_name);
        ListView catalogList = view.findViewById(R.id.catalog_list);
        outScroll = view.findViewById(R.id.out_scroll);
        if (!originalSim.isEmpty() && !catalogVerseList.isEmpty()) {
            cataBookName.setText(originalSim.get(catalogVerseList.get(originalPager.getCurrentItem()).split("-")[0]));
            // Book ids above 39 index the new testament from 40, so 40 is newt index 0, and ids 1
            // to 39 index the old testament from 1.
            String bookList = gson.toJson(bookId > 39 ? catalogDto.getNewt().getBooks().get(bookId - 40).getChapters() : catalogDto.getOldt().getBooks().get(bookId - 1).getChapters());
            bibleChapterAdapter = new CatalogChapterAdapter(this, bookList, 70, bookId);
            bibleChapterAdapter.setVerseVisible(true);

            catalogList.setAdapter(bibleChapterAdapter);

            bibleChapterAdapter.setItemInClick(new CatalogChapterAdapter.ItemInClick() {
                @Override
                public void onItemInClick(int chapter, int verse) {
                    // A verse value of -2 is sent to verse 1 of that chapter.
                    int verseId = (verse == -2) ? 1 : verse;
                    originalPager.setCurrentItem(catalogVerseList.indexOf(((bookId) + "-" + String.valueOf(chapter)) + "-" + verseId));
                    dialog.dismiss();
                }
            });
            bibleChapterAdapter.setItemOnClick(new CatalogChapterAdapter.ItemOnClick() {
                @Override
                public void onItemOnClick(int position) {
                    // Only items below the fifth row scroll. After 300ms, position 6 scrolls to (6
                    // - 2) * 45 = 180dp, bringing the chosen row near the top.
                    if (position > 4) {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        outScroll.scrollTo(0, DensityUtil.dip2px((position - 2) * 45));
                                    }
                                });
                            }
                        }, 300);
                    }
                }
            });
            view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The window is adjusted after show(); it is centered, padded 25dp on each side and
            // made full width.
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.getDecorView().setPadding(DensityUtil.dip2px(25), 0, DensityUtil.dip2px(25), 0);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }


    /**
     * A full "book-chapter-verse" key in catalog mode, or a "book-chapter" prefix in
     * verse-selection mode.
     */
    private String chooseId;
    /**
     * Non-null exactly in verse-selection mode; many branches below switch on that.
     */
    private List<Integer> verseIds;

    /**
     * One click handler for the header, arrow, search and settings views.
     */
    @Event(value = {R.id.activity_back, R.id.to_left, R.id.to_right, R.id.search_original, R.id.book_name, R.id.original_verse_text, R.id.original_set})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back: {
                finish();
                break;
            }
            case R.id.to_left: {
                if (verseIds != null) {
                    if (originalPager.getCurrentItem() > 0) {
                        originalPager.setCurrentItem(originalPager.getCurrentItem() - 1);
                    }
                } else {
                    // In catalog mode the new index is saved first and the pager is moved to the
                    // saved value, so the stored position and the page stay equal.
                    if (originalPager.getCurrentItem() > 0) {
                        PersonPre.saveOriginalRead(originalPager.getCurrentItem() - 1);
                        originalPager.setCurrentItem(PersonPre.getOriginalRead());
                    }
                }
                break;
            }
            case R.id.to_right: {
                if (verseIds != null) {
                    // In selection mode it only steps forward, and nothing is saved.
                    if (originalPager.getCurrentItem() < catalogVerseList.size()) {
                        originalPager.setCurrentItem(originalPager.getCurrentItem() + 1);
                    }
                } else {
                    // Catalog mode stops at the last page of the list.
                    if (originalPager.getCurrentItem() < catalogVerseList.size() - 1) {
                        PersonPre.saveOriginalRead(originalPager.getCurrentItem() + 1);
                        originalPager.setCurrentItem(PersonPre.getOriginalRead());
                    }
                }
                break;
            }
            case R.id.search_original: {
                // Search, the book catalog and the verse dialog exist only in full-catalog mode.
                if (verseIds != null) {

                } else {
                    // The search screen returns through request code 1027.
                    startActivityResult(OriginalSearchActivity.class, 1027);
                }
                break;
            }
            case R.id.book_name: {
                if (verseIds != null) {

                } else {
                    HomeCatalogClassicActivity.start(this, PersonPre.getReadingBibleId(), true,2);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.doLogEvent("page_original_catalog");
                }
                break;
            }
            case R.id.original_verse_text: {
                if (verseIds != null) {

                } else {
                    // The verse dialog needs the key list, so nothing is shown before the catalog
                    // has loaded.
                    if (catalogVerseList.isEmpty()) {
                        return;
                    }
                    showDialog();
                }
                break;
            }
            case R.id.original_set: {
                // Shows the settings popup built in initPop at the bottom of the screen.
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                new FirebaseUtils(mContext).doLogEvent("page_original_set");
                break;
            }

        }
    }

    /**
     * Last search hit and query, kept here so the fragments can read them after the pager moves.
     */
    private OriginalSearchDto searchDto = null;
    private String searchText = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search result: the hit's book, chapter and verse form a key, and indexOf gives -1 when
        // that key is not in the list.
        if (requestCode == 1027 && data != null) {
            searchDto = (OriginalSearchDto) data.getSerializableExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT");
            searchText = data.getStringExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT");
            int currentItem = catalogVerseList.indexOf(searchDto.getBookId() + "-" + searchDto.getChapterId() + "-" + searchDto.getVerseId());
            originalPager.setCurrentItem(currentItem);
        }
        // Catalog pick: jumps to the first returned verse of the returned book and chapter.
        if (requestCode == 1034 && data != null) {
            ArrayList<Integer> versesResult = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            if (versesResult != null && !versesResult.isEmpty()) {
                int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                int currentItem = catalogVerseList.indexOf(bookId + "-" + chapterId + "-" + versesResult.get(0));
                originalPager.setCurrentItem(currentItem);
            }
        }
        // Handled the same way as 1027.
        if (requestCode == 1029 && data != null) {
            searchDto = (OriginalSearchDto) data.getSerializableExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT");
            searchText = data.getStringExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT");
            int currentItem = catalogVerseList.indexOf(searchDto.getBookId() + "-" + searchDto.getChapterId() + "-" + searchDto.getVerseId());
            originalPager.setCurrentItem(currentItem);
        }
        // Return from resource management with request code 1028, checked whether or not data is
        // present.
        if (requestCode == 1028) {
            // An empty reading original means the current one was removed, so the screen closes.
            if(TextUtils.isEmpty(PersonPre.getReadingOriginal())){
                finish();
                return;
            }
            // Selection mode rebuilds the same pages and adapter from chooseId and verseIds.
            if (verseIds != null) {
                catalogVerseList.clear();
                for (Integer integer : verseIds) {
                    catalogVerseList.add(chooseId + "-" + integer);
                }
                homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                originalPager.setAdapter(homePagerAdapter);
                bookName.setText(originalSim.get(String.valueOf(chooseId.split("-")[0])));
                originalVerseText.setText(String.format("%s:%s", catalogVerseList.get(0).split("-")[1], catalogVerseList.get(0).split("-")[2]));
            }else{
                // Reload only when a different original than the loaded catalog is now selected
                if(catalogDto != null && !TextUtils.isEmpty(catalogDto.getBible_id()) && !catalogDto.getBible_id().replace("_Bible","").replace("_Catalog","").equals(PersonPre.getReadingOriginal())){
                    // Order matters: the new book names come first, then a new dao, then the new
                    // catalog, before the list is rebuilt.
                    getSim();
                    originalDao = new OriginalDao();
                    catalogDto = getCatalogData();
                    if (catalogDto != null) {
                        catalogVerseList.clear();
                        for (int i = 0; i < catalogDto.getOldt().getBooks().size(); i++) {
                            for (int j = 0; j < catalogDto.getOldt().getBooks().get(i).getChapters().size(); j++) {
                                for (int k = 0; k < catalogDto.getOldt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                                    catalogVerseList.add(catalogDto.getOldt().getBooks().get(i).getId() + "-" + catalogDto.getOldt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                                }
                            }
                        }
                        for (int i = 0; i < catalogDto.getNewt().getBooks().size(); i++) {
                            for (int j = 0; j < catalogDto.getNewt().getBooks().get(i).getChapters().size(); j++) {
                                for (int k = 0; k < catalogDto.getNewt().getBooks().get(i).getChapters().get(j).getVerses(); k++) {
                                    catalogVerseList.add(catalogDto.getNewt().getBooks().get(i).getId() + "-" + catalogDto.getNewt().getBooks().get(i).getChapters().get(j).getId() + "-" + (k + 1));
                                }
                            }
                        }

                        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                        originalPager.setAdapter(homePagerAdapter);
                        // Restores the saved position in the newly loaded original.
                        originalPager.setCurrentItem(PersonPre.getOriginalRead() < 0 ? 0 : PersonPre.getOriginalRead());
                        bookName.setText(originalSim.get(catalogVerseList.get(originalPager.getCurrentItem()).split("-")[0]));
                        originalVerseText.setText(String.format("%s:%s", catalogVerseList.get(originalPager.getCurrentItem()).split("-")[1], catalogVerseList.get(originalPager.getCurrentItem()).split("-")[2]));
                    }
                }
            }
        }
    }

    /**
     * Orientation and size read by the fragments to lay out their content.
     */
    public boolean isHor() {
        return isHor;
    }

    public float getH() {
        return h;
    }

    public float getW() {
        return w;
    }

    /**
     * Fragments read and update y. onConfigurationChanged rescales it, and onDestroy saves it.
     */
    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Fragments mark when audio is in use, which turns on completion, page-change and destroy
     * handling here.
     */
    public boolean isHasReadOriginal() {
        return hasReadOriginal;
    }

    public void setHasReadOriginal(boolean hasReadOriginal) {
        this.hasReadOriginal = hasReadOriginal;
    }

    /**
     * Replaced with a new instance whenever another original is loaded, so callers should fetch it
     * again rather than cache it.
     */
    public OriginalDao getOriginalDao() {
        return originalDao;
    }

    public OriginalSearchDto getSearchDto() {
        return searchDto;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setSearchDto(OriginalSearchDto searchDto) {
        this.searchDto = searchDto;
    }

    /**
     * Fragments set the repeat count that onPlayCompletion counts down.
     */
    public int getLoopTime() {
        return loopTime;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    /**
     * Current speed in the popup's units.
     */
    public int getSpeed() {
        return speed;
    }

    public ReadSpeedPopWindows getSpeedPop() {
        return speedPop;
    }

    /**
     * Book id to name map shared with the fragments; it holds the newest index after a reload.
     */
    public Map<String, String> getOriginalSim() {
        return originalSim;
    }


    /**
     * Replaced whenever the key list is rebuilt, since it sizes itself from catalogVerseList.
     */
    private HomePagerAdapter homePagerAdapter;

    /**
     * Creates one OriginalPagerFragment per key. Its state-saving base class keeps only nearby
     * pages alive, which is why broadcasts reach only live fragments.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows catalogVerseList directly, so it is rebuilt and reset after
            // every list change.
            return catalogVerseList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Splits the key into three ints: "40-1-1" gives book 40, chapter 1, verse 1.
            OriginalPagerFragment homePagerFragment = new OriginalPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPORIGINAL_BOOK", Integer.parseInt(catalogVerseList.get(position).split("-")[0]));
            bundle.putInt("BIBLE_VIPORIGINAL_CHAPTER", Integer.parseInt(catalogVerseList.get(position).split("-")[1]));
            bundle.putInt("BIBLE_VIPORIGINAL_VERSE", Integer.parseInt(catalogVerseList.get(position).split("-")[2]));
            homePagerFragment.setArguments(bundle);
            return homePagerFragment;
        }
    }

}
