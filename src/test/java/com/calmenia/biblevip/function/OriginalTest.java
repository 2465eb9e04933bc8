/*
 * Covers the original-text reader opened from the function tab. While no edition is set, the tab
 * leads to the resource manager, where an edition is downloaded and chosen; the manager then
 * finishes once the plan screen's success result reaches it. Once an edition is set, the same tab
 * opens the reader. The reader follows a parsed word of Genesis 1:1 to its entry and its related
 * books, then runs a text search and a dictionary search by number. The second test unloads and
 * reloads an edition from the resource list, which leads straight into the reader.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.original.OriginalPointActivity;
import com.calmenia.biblevip.function.original.OriginalSearchActivity;
import com.calmenia.biblevip.function.original.RelevantActivity;
import com.calmenia.biblevip.function.original.fragment.OriginalPagerFragment;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.biblevip.function.original.OriginalPlanActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;

public class OriginalTest extends FunctionTestBase {

    @Test
    public void downloadSelectReadSearchAndFollowAStrongsNumber() throws Exception {
        FunctionFragment tab = functionTab();
        ResourceManageActivity resources = open(tab, R.id.bible_original, ResourceManageActivity.class);
        tap(resources, R.id.simple_container);
        // The request is captured before followTo so the plan screen's success can be delivered to
        // resources later with receiveResult.
        Intent planIntent = Shadows.shadowOf(resources).peekNextStartedActivityForResult().intent;
        OriginalPlanActivity plan = followTo(OriginalPlanActivity.class);
        tap(plan, R.id.down_word);
        // Both waits are needed before use_it: the button showing, and the database file existing
        // on disk.
        waitUntil(() -> plan.findViewById(R.id.use_it_container).getVisibility() == View.VISIBLE);
        waitUntil(() -> new File(DownloadUtils.downOriginal + "/CBOL_Simplified/CBOL_Simplified.db").exists());
        tap(plan, R.id.use_it_container);
        // Choosing the edition stores its name as the reading choice.
        assertEquals("CBOL_Simplified", PersonPre.getReadingOriginal());
        Shadows.shadowOf(resources).receiveResult(planIntent, Activity.RESULT_OK, null);
        settle();
        // The resource manager finishes itself once it receives RESULT_OK.
        assertTrue(resources.isFinishing());
        OriginalActivity reader = open(tab, R.id.bible_original, OriginalActivity.class);
        // The first page: Genesis 1:1 with its words parsed.
        ListView words = null;
        // The reader holds pager fragments; the word list is taken from the one whose book id is
        // 1.
        for (Fragment page : reader.getSupportFragmentManager().getFragments()) {
            if (page instanceof OriginalPagerFragment && ((OriginalPagerFragment) page).getBookId() == 1) {
                words = page.getView().findViewById(R.id.original_word_list);
            }
        }
        // The list is copied into an effectively final local so the lambda below can use it.
        ListView parsed = words;
        waitUntil(() -> parsed.getAdapter() != null && parsed.getAdapter().getCount() == 3);
        // Measuring and laying the list out by hand gives it child views, so getChildAt(0) returns
        // the first word's row.
        parsed.measure(0, 0);
        parsed.layout(0, 0, 1000, 3000);
        tap(parsed.getChildAt(0).findViewById(R.id.original_num));
        OriginalPointActivity entry = followTo(OriginalPointActivity.class);
        assertTrue(((TextView) entry.findViewById(R.id.original_word_text)).getText().toString().contains("起头"));
        tap(entry, R.id.relevant_word);
        RelevantActivity where = followTo(RelevantActivity.class);
        ListView books = where.findViewById(R.id.relevant_list);
        // The related-word screen lists two books for this word.
        waitUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);

        tap(reader, R.id.search_original);
        OriginalSearchActivity search = followTo(OriginalSearchActivity.class);
        MySearchEditText box = search.findViewById(R.id.view_search);
        box.setEditText("起初");
        tap(search.findViewById(R.id.layout_do_search));
        ListView found = search.findViewById(R.id.search_list);
        // The hits adapter is unwrapped once and reused after the second search, so that search
        // must update the same adapter.
        ListAdapter hits = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
        assertEquals(1, hits.getCount());
        tap(search, R.id.dictionary_search);
        // dictionary_search together with new_t switch the search to the New Testament dictionary;
        // the number 3056 must give one entry, whose unicode is λόγος.
        tap(search, R.id.new_t);
        box.setEditText("3056");
        tap(search.findViewById(R.id.layout_do_search));
        assertEquals(1, hits.getCount());
        assertEquals("λόγος", ((OriginalSearchDto) hits.getItem(0)).getUnicode());
    }

    @Test
    public void anEditionTakenOnTheWayInOpensTheOriginalText() throws Exception {
        FunctionFragment tab = functionTab();
        ResourceManageActivity resources = open(tab, R.id.bible_original, ResourceManageActivity.class);
        tap(resources, R.id.s_unload);
        // After the unload, the row shows s_load again before it can be tapped.
        waitUntil(() -> resources.findViewById(R.id.s_load).getVisibility() == View.VISIBLE);
        Thread.sleep(600); // the row takes one tap in half a second
        tap(resources, R.id.s_load);
        followTo(OriginalActivity.class);
    }
}
