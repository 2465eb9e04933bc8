/*
 * Opens the catalog from the reader's book name in the style saved by
 * PersonPre.saveHomeCatalogStyle: 0 classic, 1 single hand, 2 traditional. The tests check where
 * the reader lands after a pick, which verses a multi-choice keeps, and reading aloud and
 * dictionary lookups on the check screen. They also cover the appendix and printed-page screens,
 * and whether books open at their first verse in both a bundled and a served translation. Settings
 * are saved before openHome so each screen is created with them. checkVerses is the traditional
 * multi-choice path that four tests share, and lookupOnCheckedVerses adds a dictionary on top of
 * it.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.catalog.AppendixActivity;
import com.calmenia.biblevip.home.catalog.BiblePageNumActivity;
import com.calmenia.biblevip.home.catalog.CatalogCheckActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.catalog.fragment.CatalogThereflFragment;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoOldFragment;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Picking a book, chapter and verses from the reader's catalog, in each of its styles. */
public class CatalogTest extends HomeTestBase {

    @Test
    public void classicPicksBookChapterAndVerse() throws Exception {
        PersonPre.saveHomeCatalogStyle(0);
        PersonPre.saveChapterVisible(true);
        PersonPre.saveVersesVisible(true);
        View r = openHome().getView();
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogClassicActivity catalog = followTo(HomeCatalogClassicActivity.class);
        RecyclerView books = fragment(catalog, CatalogTwoOldFragment.class).getView().findViewById(R.id.catalog_list);
        tap(row(books, 0).findViewById(R.id.first_choose));
        ListView chapters = row(books, 0).findViewById(R.id.chapter_list);
        // Chapter cells are found by a tag of book and chapter number joined by %: "1%2" is book
        // 1, chapter 2, which is why the reader later shows chapter 2.
        tap(chapters.getAdapter().getView(0, null, chapters).findViewWithTag("1%2"));
        GridView verses = chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.verse_grid);
        // Position 3 of the verse grid is verse 3, because position 0 holds a bar cell, as the
        // Esther case below shows.
        verses.performItemClick(null, 3, 3);
        settle();
        back(catalog, main);
        // shownChapter counts a header at position 0, so 2 means Genesis 2, the chapter that was
        // tagged.
        assertEquals(2, shownChapter(r));
    }

    @Test
    public void classicPicksWholeChapterAgainAfterUnpicking() throws Exception {
        PersonPre.saveHomeCatalogStyle(0);
        PersonPre.saveChapterVisible(true);
        PersonPre.saveVersesVisible(true);
        View r = openHome().getView();
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogClassicActivity catalog = followTo(HomeCatalogClassicActivity.class);
        // Multi-choice mode is switched on before picking, so the verse taps collect into the
        // catalog's choose adapter.
        tap(catalog.findViewById(R.id.verse_multiple));
        RecyclerView books = fragment(catalog, CatalogTwoOldFragment.class).getView().findViewById(R.id.catalog_list);
        tap(row(books, 0).findViewById(R.id.first_choose));
        ListView chapters = row(books, 0).findViewById(R.id.chapter_list);
        tap(chapters.getAdapter().getView(0, null, chapters).findViewWithTag("1%1"));
        GridView verses = chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.verse_grid);
        int whole = verses.getCount() - 1;   // the last cell picks every verse, a second tap unpicks
        // The three taps pick, unpick and pick again. The grid holds a bar, the verses and the
        // whole-chapter cell, so whole - 1 equals the verse count. For example, 33 cells give
        // whole = 32 and expect 31 verses.
        for (int i = 0; i < 3; i++) verses.performItemClick(null, whole, whole);
        assertEquals(whole - 1, catalog.getCatalogMultiChooseAdapter().getData().get(0).getVerses().size());
    }

    @Test
    public void singleHandPicksBookChapterAndVerse() throws Exception {
        PersonPre.saveHomeCatalogStyle(1);
        PersonPre.saveChapterVisible(true);
        PersonPre.saveVersesVisible(true);
        View r = openHome().getView();
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogSingleHandActivity catalog = followTo(HomeCatalogSingleHandActivity.class);
        tap(cell(catalog.findViewById(R.id.book_list), 0, R.id.book_name));
        tap(cell(catalog.findViewById(R.id.chapter_list), 1, R.id.chapter_verse_name));
        // All three positions count from 0: book 0 is Genesis, chapter position 1 is chapter 2 and
        // verse position 2 is verse 3, so the reader should show chapter 2.
        tap(cell(catalog.findViewById(R.id.verse_list), 2, R.id.chapter_verse_name));
        back(catalog, main);
        assertEquals(2, shownChapter(r));
    }

    @Test
    public void traditionalPicksVersesToReadAloud() throws Exception {
        // In the traditional grid position 0 is verse 1 and position 2 is verse 3, so the chosen
        // row must show both of them and leave out verse 2.
        CatalogCheckActivity check = checkVerses(0, 2);
        RecyclerView chosen = check.findViewById(R.id.catalog_multi_list);
        assertNotNull(text(row(chosen, 0), "In the beginning God created"));
        assertNotNull(text(row(chosen, 0), "Let there be light"));
        assertNull(text(row(chosen, 0), "And the earth was without form"));

        View play = check.findViewById(R.id.play_text);
        waitUntil(() -> play.getVisibility() == View.VISIBLE);
        tap(play);
        // The last text spoken begins with verse 3, the later of the two verses checked.
        assertTrue(speech(AiSpeakUtil.getInstance()).getLastSpokenText().startsWith("And God said, Let there be light"));
    }

    /** Two quick taps on plus in the speed popup: the voice popup takes the speed the speed popup shows. */
    @Test
    public void quickSpeedTapsReachTheVoicePopup() throws Exception {
        CatalogCheckActivity check = checkVerses(0);
        waitUntil(() -> check.findViewById(R.id.play_text).getVisibility() == View.VISIBLE);
        // This is a real sleep, not simulated time, so work on other threads can finish before the
        // settings popup opens.
        Thread.sleep(500);
        tap(check.findViewById(R.id.catalog_set));
        // Each popup is read as the latest one right after the tap that opens it, and the voice
        // popup's view is kept before the speed popup replaces it.
        View voices = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        tap(voices.findViewById(R.id.speed_container));
        View speeds = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        speeds.findViewById(R.id.plus_speed).performClick();
        Thread.sleep(100);
        // The 100 ms real sleep keeps the two direct clicks close together, which is the quick-tap
        // case under test.
        speeds.findViewById(R.id.plus_speed).performClick();
        String shown = ((TextView) speeds.findViewById(R.id.voice_speed)).getText().toString();
        // The voice popup must show play_speed_c followed by the value the speed popup shows, so
        // both agree after the second tap.
        assertEquals(check.getString(R.string.play_speed_c) + shown, ((TextView) voices.findViewById(R.id.voice_speed)).getText().toString());
    }

    @Test
    public void checkedVersesLookUpWordsInTurnWithTheirWebSearch() throws Exception {
        // One entry's page is shown, then a term with several entries is looked up: its web
        // search page is still there to show.
        DictionaryFragment lookup = lookupOnCheckedVerses();
        lookup.setSerMessage("Abraham");
        lookup.setSerMessage("h");
        // Abraham is a single entry and h matches several; after showBaidu, layout_web must hold
        // exactly one child view.
        lookup.showBaidu();
        assertEquals(1, ((ViewGroup) lookup.getView().findViewById(R.id.layout_web)).getChildCount());
    }

    @Test
    public void checkedVersesListEntriesFoundInOtherCase() throws Exception {
        // "b" finds Bethlehem and Abraham, as the search ignores case.
        DictionaryFragment lookup = lookupOnCheckedVerses();
        lookup.setSerMessage("b");
        View first = row(lookup.getView().findViewById(R.id.recycler_history), 0);
        // With Abraham also matched, row 0 being Bethlehem fixes which of the two the list puts
        // first.
        assertEquals("Bethlehem", ((TextView) first.findViewById(R.id.dic_search_name)).getText().toString());
    }

    @Test
    public void classicOpensAppendixAndPrintedPages() throws Exception {
        PersonPre.saveHomeCatalogStyle(0);
        View r = openHome().getView();
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogClassicActivity catalog = followTo(HomeCatalogClassicActivity.class);
        // Tapping fulu_t brings CatalogThereflFragment's list into use, and that list is read
        // next.
        tap(catalog.findViewById(R.id.fulu_t));
        RecyclerView appendix = fragment(catalog, CatalogThereflFragment.class).getView().findViewById(R.id.catalog_list);
        tap(row(appendix, 0).findViewById(R.id.first_choose));
        AppendixActivity page = followTo(AppendixActivity.class);
        WebView web = page.findViewById(R.id.web_show);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("sample chapters of the King James Version"));

        // The catalog activity is still alive under the appendix page, so its page button can be
        // tapped directly.
        tap(catalog.findViewById(R.id.tv_page));
        BiblePageNumActivity pages = followTo(BiblePageNumActivity.class);
        tap(pages.findViewById(R.id.tv_num2));
        assertNotNull(text(row(pages.findViewById(R.id.recycler_bible), 0), "Thus the heavens and the earth were finished"));
    }

    @Test
    public void everyListedBookOpensItsChapters() throws Exception {
        PersonPre.saveHomeCatalogStyle(0);
        PersonPre.saveChapterVisible(true);
        PersonPre.saveVersesVisible(true);
        View r = openHome().getView();
        // Each book holds at least its first verse: Esther 1 shows verse 1 and opens the reader there.
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogClassicActivity classic = followTo(HomeCatalogClassicActivity.class);
        RecyclerView books = fragment(classic, CatalogTwoOldFragment.class).getView().findViewById(R.id.catalog_list);
        // Row 4 is the book's position in the list, while the tag carries its book number, 17 for
        // Esther.
        tap(row(books, 4).findViewById(R.id.first_choose));
        ListView chapters = row(books, 4).findViewById(R.id.chapter_list);
        tap(chapters.getAdapter().getView(0, null, chapters).findViewWithTag("17%1"));
        GridView verses = chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.verse_grid);
        assertEquals(3, verses.getCount());   // the bar, verse 1 and the whole-chapter cell
        // Position 1 is verse 1, after the bar cell at 0.
        verses.performItemClick(null, 1, 1);
        settle();
        back(classic, main);
        assertNotNull(text(r.findViewById(R.id.ver_show_list), "Now it came to pass in the days of Ahasuerus"));

        // A served translation: Revelation and Esther open at their verse 1 too.
        File archive = new File(AppConstants.downLoadMain, "kjv.7z");
        // The served 7z archive is copied from the test server into the download folder and
        // unpacked; the translation counts as ready once its .db file exists.
        try (InputStream in = new URL(server.url() + "/files/bible/bible_king_james_version.7z").openStream()) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Z7ExtractFile.extractFile(archive.getPath(), DownloadUtils.downBook);
        waitUntil(() -> new File(DownloadUtils.downBook, "bible_king_james_version.db").isFile());
        // The reading id and style 2 are saved before the tap, so the traditional catalog opens
        // over the served translation.
        PersonPre.saveReadingBibleId("bible_king_james_version");
        PersonPre.saveHomeCatalogStyle(2);
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogTraditionalActivity traditional = followTo(HomeCatalogTraditionalActivity.class);
        ((GridView) traditional.findViewById(R.id.new_grid)).performItemClick(null, 26, 26);
        passTime(1000);
        assertEquals("Revelation", ((TextView) traditional.findViewById(R.id.book_name)).getText().toString());
        ((GridView) traditional.findViewById(R.id.chapter_grid)).performItemClick(null, 0, 0);
        passTime(1000);
        // Chapter position 0 is chapter 1, and this traditional grid has no extra cells, so a
        // count of 1 means the served Revelation 1 offers verse 1 alone.
        assertEquals(1, ((GridView) traditional.findViewById(R.id.verse_grid)).getCount());
        back(traditional, main);
        PersonPre.saveHomeCatalogStyle(1);
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogSingleHandActivity single = followTo(HomeCatalogSingleHandActivity.class);
        // Position 16 of the single-hand book list is Esther, the 17th book.
        tap(cell(single.findViewById(R.id.book_list), 16, R.id.book_name));
        tap(cell(single.findViewById(R.id.chapter_list), 0, R.id.chapter_verse_name));
        assertEquals(app.getString(R.string.verse_text, "1"),
                ((TextView) cell(single.findViewById(R.id.verse_list), 0, R.id.chapter_verse_name)).getText().toString());
    }

    /** The traditional catalog's verse choice: these verses of Genesis 1 checked, on the screen that shows them. */
    private CatalogCheckActivity checkVerses(int... positions) throws Exception {
        PersonPre.saveHomeCatalogStyle(2);
        PersonPre.saveChapterVisible(true);
        PersonPre.saveVersesVisible(true);
        View r = openHome().getView();
        tap(r.findViewById(R.id.bible_name));
        HomeCatalogTraditionalActivity catalog = followTo(HomeCatalogTraditionalActivity.class);
        // Multi-choice mode comes before the grids, so the verse taps collect instead of opening
        // the reader.
        tap(catalog.findViewById(R.id.verse_multiple));
        ((GridView) catalog.findViewById(R.id.old_grid)).performItemClick(null, 0, 0);
        // Each grid tap is followed by a second of simulated time, so the next grid is filled
        // before it is used.
        passTime(1000);
        ((GridView) catalog.findViewById(R.id.chapter_grid)).performItemClick(null, 0, 0);
        passTime(1000);
        GridView verses = catalog.findViewById(R.id.verse_grid);
        for (int position : positions) verses.performItemClick(null, position, position);
        tap(catalog.findViewById(R.id.confirm_verse_choose));
        // Confirming carries the collected verses to CatalogCheckActivity, which is returned to
        // the caller.
        return followTo(CatalogCheckActivity.class);
    }

    /** The dictionary panel of verses checked in the catalog, with a dictionary in use. */
    private DictionaryFragment lookupOnCheckedVerses() throws Exception {
        CatalogCheckActivity check = checkVerses(0);
        useDictionary();
        return fragment(check, DictionaryFragment.class);
    }

    /** The chapter the reader shows at its top (list positions count a header first). */
    private static int shownChapter(View reader) {
        RecyclerView list = reader.findViewById(R.id.ver_show_list);
        // The cast requires the reader list to use a LinearLayoutManager; any other kind throws
        // ClassCastException.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** A cell of a list, as the list shows it at that position. */
    private static View cell(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh view for the position, which need not
        // be the one attached on screen.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }
}
