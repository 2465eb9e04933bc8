/*
 * Opens the idea list from the reader's idea count, signed in as reader 100001, with two ideas on
 * the chapter. The tests check the three tab counts and filters, liking and unliking, and opening
 * an author's page or an idea's web page. They also post a new idea with a verse picked in
 * IdeaChoiceActivity, and check that a row is dropped when its web page reports the thought gone.
 * openFromReader sets the screen and list fields that every test uses, and it returns only after
 * both ideas have loaded.
 */
package com.calmenia.biblevip.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.exchange.CommunityTestBase;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPage2Activity;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.idea.activity.IdeaChoiceActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.PersonalPre;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Ideas on the chapter being read, opened from the reader's idea count. */
public class IdeaListTest extends CommunityTestBase {
    /**
     * Set by openFromReader and read by every test.
     */
    private IdeaListActivity screen;
    private RecyclerView list;

    private void openFromReader() throws Exception {
        mainAs("100001");
        // The idea count in the reader's HomeFragment opens the list for the chapter being read.
        tap(fragment(main, HomeFragment.class).getView().findViewById(R.id.idea_num));
        screen = followTo(IdeaListActivity.class);
        list = screen.findViewById(R.id.idea_list);
        waitUntil(() -> items(list) == 2);
    }

    @Test
    public void chapterIdeasInThreeTabsWithLikesAndAuthors() throws Exception {
        openFromReader();
        // Each tab label ends with its count: all 2, suggested 1, mine 1.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.all_idea).endsWith("2"));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.suggest_idea).endsWith("1"));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.my_idea).endsWith("1"));
        assertEquals("起初，神创造天地。秩序从祂的话语开始。", text(item(list, 0), R.id.idea_content));

        tap(screen.findViewById(R.id.suggest_idea));
        // The suggested tab filters the list to one idea, thought 101 by the checks below.
        waitUntil(() -> items(list) == 1);
        View top = item(list, 0);
        assertEquals("3", text(top, R.id.idea_like));
        tap(top.findViewById(R.id.idea_like));
        // A like raises the count from 3 to 4 and stores "101" in PersonalPre's liked list.
        waitUntil(() -> "4".equals(text(item(list, 0), R.id.idea_like)));
        assertTrue(PersonalPre.getIdeaLikeList().contains("101"));
        // A second tap takes the like back, and the count with it.
        tap(item(list, 0).findViewById(R.id.idea_like));
        waitUntil(() -> "3".equals(text(item(list, 0), R.id.idea_like)));
        // Unliking removes the id from the stored list too, so the list matches the count shown.
        assertFalse(PersonalPre.getIdeaLikeList().contains("101"));

        tap(item(list, 0).findViewById(R.id.idea_avatar));
        Intent author = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonPage2Activity.class.getName(), author.getComponent().getClassName());
        // The avatar opens the author's page with the author's id, 100002, in extraUserId.
        assertEquals("100002", author.getStringExtra("extraUserId"));
        tap(item(list, 0));
        Intent page = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ExchangeWebActivity.class.getName(), page.getComponent().getClassName());
        // Tapping the row opens the exchange web screen at exchangeHost plus the thought's hash
        // route, with thinkId 101 and reback=1.
        assertEquals(AppConstants.exchangeHost + "#/community/center/thought/details?thinkId=101&reback=1",
                page.getStringExtra("extraWeb"));

        tap(screen.findViewById(R.id.my_idea));
        // The my-ideas tab shows only the reader's own idea, identified here by its nickname.
        waitUntil(() -> items(list) == 1 && text(item(list, 0), R.id.idea_nick).equals("晨读者"));
    }

    @Test
    public void pickVersesAndPostAnIdea() throws Exception {
        openFromReader();
        tap(screen.findViewById(R.id.write_idea));
        // add_quote in the write dialog opens the verse picker.
        tap(inDialog(R.id.add_quote));
        IdeaChoiceActivity choice = followTo(IdeaChoiceActivity.class);
        ListView verses = choice.findViewById(R.id.verse_list);
        // The third row (index 2) is built straight from the adapter with no recycled view, which
        // is enough to read and click its text.
        TextView third = verses.getAdapter().getView(2, null, verses).findViewById(R.id.simple_item_text);
        assertTrue(third.getText().toString().contains("Let there be light"));
        Spanned spans = (Spanned) third.getText();
        // A verse is picked through the first ClickableSpan in the row's text, not through a row
        // click.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(third);
        tap(choice.findViewById(R.id.save_note));
        assertTrue(choice.isFinishing());
        // Returning hands the picked verse back to the still-open write dialog, which then lists
        // one quote.
        back(choice, screen);

        RecyclerView quotes = (RecyclerView) inDialog(R.id.quote_list);
        assertEquals(1, quotes.getAdapter().getItemCount());
        ((TextView) inDialog(R.id.quote_write)).setText("Light comes before the sun is made.");
        tap(inDialog(R.id.submit_idea));
        waitUntil(() -> items(list) == 3);
        // The all count goes from 2 to 3 and the my-ideas count from 1 to 2.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.all_idea).endsWith("3"));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.my_idea).endsWith("2"));
        // The community pages now list it, with the verse picked.
        try (InputStream in = new URL(server.url() + "/community/thoughts?start=0&rowSize=1").openStream()) {
            String first = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The first row from the server (start 0, rowSize 1) is the new thought. Its verses
            // are [3] because index 2 in the picker is verse 3.
            assertTrue(first, first.contains("\"verses\":[3]") && first.contains("Light comes before the sun is made."));
        }
    }

    @Test
    public void thoughtPageOfAThoughtGoneLeavesTheList() throws Exception {
        openFromReader();
        // Row 1 of the all tab is thought 101, as the opened URL shows.
        tap(item(list, 1));
        ExchangeWebActivity page = followTo(ExchangeWebActivity.class);
        android.webkit.WebView web = page.findViewById(R.id.exchange_web);
        assertEquals(AppConstants.exchangeHost + "#/community/center/thought/details?thinkId=101&reback=1", lastUrl(web));
        // onPageFinished is called by hand on the page's client, and the app responds by loading a
        // javascript: URL that starts with nativeLoad.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(web));
        assertTrue(lastUrl(web).startsWith("javascript:nativeLoad"));
        link(web, "bible://service/open/user/index?userId=100002");
        assertEquals(PersonPage2Activity.class.getName(),
                Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The page found the thought gone: the list drops the row that opened it.
        link(web, "bible://service/check/exists");
        // The check/exists route sets RESULT_OK, so the list removes thought 101's row when the
        // page returns.
        assertEquals(Activity.RESULT_OK, resultOf(page));
        back(page, screen);
        assertEquals(1, items(list));
        // The remaining row is the other idea.
        assertEquals("起初，神创造天地。秩序从祂的话语开始。", text(item(list, 0), R.id.idea_content));
    }
}
