/*
 * Drives the reader's idea screens as account 100001: the Bible list on the ideas fragment, the
 * per-Bible idea list that a row opens, and the web screen that an idea opens. Clearing then
 * finishes the list screen with a result code, and the reopened ideas fragment shows its empty
 * state.
 */
package com.calmenia.biblevip.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.exchange.CommunityTestBase;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.idea.activity.MyIdeaListActivity;
import com.calmenia.biblevip.mine.MyIdeaActivity;
import com.calmenia.biblevip.mine.fragment.MyIdeaFragment;

import org.junit.Test;
import org.robolectric.Shadows;

/** The reader's own ideas, per Bible, from their ideas screen; opening one and clearing them all. */
public class MyIdeaListTest extends CommunityTestBase {

    @Test
    public void myIdeasForOneBibleOpenAndClear() throws Exception {
        mainAs("100001");
        MyIdeaActivity.start(main, 0);
        MyIdeaActivity mine = followTo(MyIdeaActivity.class);
        RecyclerView bibles = fragment(mine, MyIdeaFragment.class).getView().findViewById(R.id.idea_list);
        // This reader has ideas in exactly one Bible, so the list holds one row before it is
        // tapped.
        waitUntil(() -> items(bibles) == 1);
        tap(item(bibles, 0));
        MyIdeaListActivity screen = followTo(MyIdeaListActivity.class);
        RecyclerView list = screen.findViewById(R.id.idea_list);
        waitUntil(() -> items(list) == 1);
        assertEquals("起初，神创造天地。秩序从祂的话语开始。", text(item(list, 0), R.id.idea_content));

        tap(item(list, 0));
        // The web screen is only checked as the next started activity and is not followed, so the
        // list screen stays in front for clearing.
        assertEquals(ExchangeWebActivity.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Clearing asks twice, then the Bible has no ideas of the reader left.
        tap(screen.findViewById(R.id.clear));
        confirm();
        confirm();
        waitUntil(screen::isFinishing);
        // 2021 is the result code the list screen must finish with after clearing.
        assertEquals(2021, resultOf(screen));
        // The old ideas screen is finished before a fresh one starts, and the fresh fragment
        // should load the empty-state container.
        mine.finish();
        MyIdeaActivity.start(main, 0);
        MyIdeaActivity again = followTo(MyIdeaActivity.class);
        settle();
        assertTrue(fragment(again, MyIdeaFragment.class).getView().findViewById(R.id.no_idea_container).isShown());
    }
}
