/*
 * Tests for searching the bundled translation from the home reader. find opens the search screen
 * from the home button, types the words and runs the search, and the opened screen is kept in
 * search. hits counts result rows without the list's header. The tests then go on to the per-book
 * statistics, the pages for picked hits, the limits to a testament or to chosen books, and the web
 * search engine list reached from a chosen verse.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.activity.SearchCatalogActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.activity.SearchPageActivity;
import com.calmenia.biblevip.home.activity.SearchStaticsActivity;
import com.calmenia.biblevip.home.fragment.SearchNewFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.SearchEngineDto;
import com.calmenia.httplib.dto.bible.BookDto;
import com.google.gson.Gson;

import org.junit.Test;

/** Searching the Bible text from the reader: hits, statistics per book, the hits' pages, the web engine. */
public class SearchTest extends HomeTestBase {
    /**
     * The search screen opened by the last find call; hits reads its list.
     */
    private SearchActivity search;

    private int hits() {
        ListView list = search.findViewById(R.id.search_list);
        // The list has header rows, so they are taken off the adapter count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private void find(String words) throws Exception {
        // The bottom-click-jump setting is stored as false before the reader opens.
        PersonPre.saveBottomClickJump(false);
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_search_simple));
        search = followTo(SearchActivity.class);
        MySearchEditText box = search.findViewById(R.id.view_search);
        box.getEdit_text().setText(words);
        tap(box.findViewById(R.id.layout_do_search));
    }

    @Test
    public void findsVersesWithStatisticsAndPages() throws Exception {
        find("light");
        // In the bundled translation, "light" gives 11 hits.
        assertEquals(11, hits());

        ListView list = search.findViewById(R.id.search_list);
        // Position 0 of the adapter is the header row, which holds the button to the per-book
        // statistics.
        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.more_search));
        SearchStaticsActivity statistics = followTo(SearchStaticsActivity.class);
        ListView books = statistics.findViewById(R.id.statics_list);
        View genesis = books.getAdapter().getView(0, null, books);
        assertEquals("Genesis", ((TextView) genesis.findViewById(R.id.collection_book)).getText().toString());
        // Genesis, the first row, holds 8 of the 11 hits.
        assertEquals("8", ((TextView) genesis.findViewById(R.id.collection_num)).getText().toString());

        // Positions count the header, so 1 is the first hit and 10 the tenth. Two picks give two
        // pages.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 10, 10);
        tap(search.findViewById(R.id.check_search));
        SearchPageActivity pages = followTo(SearchPageActivity.class);
        ViewPager chapters = pages.findViewById(R.id.search_pager);
        assertEquals(2, chapters.getAdapter().getCount());
    }

    @Test
    public void pagesStripLabelsFollowThePagesWhenHitsArePickedOutOfOrder() throws Exception {
        find("light");
        ListView list = search.findViewById(R.id.search_list);
        list.performItemClick(null, 10, 10);   // 1 John 1
        list.performItemClick(null, 1, 1);     // Genesis 1
        tap(search.findViewById(R.id.check_search));
        SearchPageActivity pages = followTo(SearchPageActivity.class);
        RecyclerView strip = pages.findViewById(R.id.recycler_bible);
        // The strip is in Bible order, Genesis before 1 John, even though 1 John was picked first.
        assertEquals("Gen 1", ((TextView) row(strip, 0).findViewById(R.id.text_id)).getText().toString());
        assertEquals("1John 1", ((TextView) row(strip, 1).findViewById(R.id.text_id)).getText().toString());
    }

    @Test
    public void choosesTheWebSearchEngine() throws Exception {
        View r = openHome().getView();
        tapWords(r, "In the beginning God");
        tap(r.findViewById(R.id.bible_text_search));
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_view_show).getVisibility());
        tap(main.findViewById(R.id.search_type));
        SearchEngineActivity engines = followTo(SearchEngineActivity.class);
        // The engine screen's result reaches main only through back, which passes it on as the
        // returned result.
        tap(row(engines.findViewById(R.id.engine_list), 3).findViewById(R.id.item_back));
        back(engines, main);
        assertEquals("Google", ((TextView) main.findViewById(R.id.search_type)).getText().toString());
    }

    @Test
    public void addsAWebSearchEngineByItsWholeAddress() throws Exception {
        View r = openHome().getView();
        tapWords(r, "In the beginning God");
        tap(r.findViewById(R.id.bible_text_search));
        tap(main.findViewById(R.id.search_type));
        SearchEngineActivity engines = followTo(SearchEngineActivity.class);
        tap(engines.findViewById(R.id.new_engine));
        Dialog dialog = frontDialog();
        ((TextView) dialog.findViewById(R.id.first_edit)).setText("DuckDuckGo");
        ((TextView) dialog.findViewById(R.id.second_edit)).setText("https://duckduckgo.com/?q=");
        tap(dialog.findViewById(R.id.confirm_button));
        SearchEngineDto[] added = new Gson().fromJson(PersonPre.getSearchEngineList(), SearchEngineDto[].class);
        // The new engine is first in the stored list, so an added engine goes ahead of the others.
        assertEquals("https://duckduckgo.com/?q=", added[0].getUrl());
    }

    @Test
    public void scopeLimitsTheHitsToTestamentOrBooks() throws Exception {
        find("light");
        tap(search.findViewById(R.id.old_t));
        // The old and new testament counts, 9 and 2, add up to the 11 hits of the whole Bible.
        assertEquals(9, hits());   // with "delight" in Psalm 1
        tap(search.findViewById(R.id.new_t));
        assertEquals(2, hits());

        tap(search.findViewById(R.id.point_book));
        SearchCatalogActivity scope = followTo(SearchCatalogActivity.class);
        GridView nt = fragment(scope, SearchNewFragment.class).getView().findViewById(R.id.search_catalog);
        for (int p = 0; p < nt.getAdapter().getCount(); p++) {
            // Only the catalog entry whose book id is 62 is clicked, whatever its grid position.
            if (((BookDto) nt.getAdapter().getItem(p)).getId() == 62) nt.performItemClick(null, p, p);
        }
        tap(scope.findViewById(R.id.confirm_choose));
        back(scope, search);
        // After the book scope is returned to the search screen, only that book's 2 hits remain.
        // Position 1 is the first hit after the header.
        assertEquals(2, hits());
        TextView first = text(((ListView) search.findViewById(R.id.search_list)).getAdapter().getView(1, null, null), "God is light");
        assertNotNull(first);
    }
}
