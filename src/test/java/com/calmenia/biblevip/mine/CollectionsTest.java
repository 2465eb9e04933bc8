/*
 * Saves one idea and one question for account 100001 through the server's community calls, then
 * checks them on the Me tab's saved-items screens. It covers the full list, the ideas-only list, a
 * text search, and removal by long press. Rows are found by their texts, IDEA and QUESTION.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.collect.CollectSearchActivity;
import com.calmenia.biblevip.mine.collect.MyCollectActivity;
import com.calmenia.biblevip.mine.collect.SingleCollectActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;

/** The community items a reader saved, all, by type, and searched. */
public class CollectionsTest extends MineTestBase {
    /**
     * Only QUESTION contains "Genesis", which is why the search below matches it and not IDEA.
     */
    private static final String IDEA = "God speaks first", QUESTION = "Were the days of Genesis 1";

    @Test
    public void savedItemsByTypeAndSearched() throws Exception {
        signIn("100001");
        // Saved on the community pages, which post as the app does.
        call("collectIdea", "userId", "100001", "token", PersonPre.getUserToken(), "thinkId", "101", "action", "1");
        // Action 1 saves: thinkId 101 and troubleId 401 are the items whose rows show the IDEA and
        // QUESTION texts.
        call("collectQuest", "userId", "100001", "token", PersonPre.getUserToken(), "troubleId", "401", "action", "1");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.my_idea));
        MyCollectActivity all = followTo(MyCollectActivity.class);
        waitUntil(() -> rowShown(all, R.id.collect_list, IDEA) && rowShown(all, R.id.collect_list, QUESTION));

        tap(all.findViewById(R.id.idea_collect));
        SingleCollectActivity ideas = followTo(SingleCollectActivity.class);
        waitUntil(() -> rowShown(ideas, R.id.collect_list, IDEA));
        assertFalse(rowShown(ideas, R.id.collect_list, QUESTION));

        tap(all.findViewById(R.id.search_collect));
        CollectSearchActivity search = followTo(CollectSearchActivity.class);
        View box = search.findViewById(R.id.view_search);
        ((TextView) box.findViewById(R.id.edit_text)).setText("Genesis");
        tap(box.findViewById(R.id.layout_do_search));
        waitUntil(() -> rowShown(search, R.id.collect_list, QUESTION));
        assertFalse(rowShown(search, R.id.collect_list, IDEA));

        // A long press gives an item up, on the server too.
        row(all, R.id.collect_list, IDEA).performLongClick();
        // Confirms the removal asked for by the long press on the first saved-items screen, which
        // is still alive behind the search screen.
        confirm();
        waitUntil(() -> !rowShown(all, R.id.collect_list, IDEA));
        // Two items were saved, so one left on the server shows the removal was posted.
        assertTrue(call("getMeAllFavors", "userId", "100001", "token", PersonPre.getUserToken())
                .getAsJsonArray("data").size() == 1);
    }
}
