/*
 * Taps the function tab's banner to open today's word, shares it through the system chooser and
 * checks the text sent. It then browses the word history with its three types and searches it,
 * expecting results and a hidden error view.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.view.MySearchEditText;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import org.junit.Test;
import org.robolectric.Shadows;

public class DailyWordTest extends FunctionTestBase {

    @Test
    public void bannerOpensAndSharesTodaysWordAndHistoryBrowsesAndSearches() throws Exception {
        FunctionFragment tab = functionTab();
        ViewPager banner = tab.getView().findViewById(R.id.function_banner);
        // Waits for the banner to have a page before tapping its image.
        waitUntil(() -> banner.getChildCount() > 0);
        tap(banner.getChildAt(0).findViewById(R.id.show_img));
        HomeShareActivity share = followTo(HomeShareActivity.class);
        tap(share, R.id.bible_share);
        tap(share, R.id.share_more);
        // The share starts a chooser, which wraps the ACTION_SEND intent in its EXTRA_INTENT
        // extra.
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("神爱世人"));

        com.calmenia.biblevip.function.HistoryWordActivity history = open(tab, R.id.bible_daily, HistoryWordActivity.class);
        RecyclerView types = history.findViewById(R.id.word_types);
        // Three word types and at least three history entries come from the seeded data.
        waitUntil(() -> types.getAdapter().getItemCount() == 3);
        LRecyclerView all = history.findViewById(R.id.history_list);
        waitUntil(() -> all.getAdapter() != null && all.getAdapter().getItemCount() >= 3);

        tap(history, R.id.history_search);
        HistoryWordSearchActivity search = followTo(HistoryWordSearchActivity.class);
        MySearchEditText box = search.findViewById(R.id.view_search);
        box.setEditText("安息");
        tap(search.findViewById(R.id.layout_do_search));
        LRecyclerView found = search.findViewById(R.id.search_list);
        waitUntil(() -> found.getAdapter().getItemCount() > 0);
        // With results found, the error layout stays GONE.
        assertEquals(View.GONE, search.findViewById(R.id.layout_error).getVisibility());
    }
}
