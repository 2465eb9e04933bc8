/*
 * Starts the app on a later launch and checks that each tab button swaps the fragment shown in the
 * main container, and that the exchange tab is hidden when no user is signed in. shown scans the
 * fragment manager and fails if more than one container fragment is visible, so every check also
 * enforces that a single tab shows at a time.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.fragment.VideoListFragment;
import com.calmenia.biblevip.fragment.VoicePlayFragment;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;

/** A later launch opens the main screen, and each tab button shows its fragment. */
public class MainTabsTest extends AppTestBase {

    /**
     * Returns the class of the one non-hidden fragment in fragment_container, or null if none is
     * visible. A second visible fragment fails the assertion.
     */
    static Class<?> shown(MainActivity main) {
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && !f.isHidden()) {
                assertEquals("one tab shows at a time", null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        PersonPre.saveFirstStatue(true);
        signIn("100001");
        launch();
        MainActivity main = followTo(MainActivity.class);
        assertEquals(HomeFragment.class, shown(main));
        // The two arrays pair by index. Ending on the home tab also checks that the loop can
        // return to the first fragment.
        int[] tabs = {R.id.tab_voice, R.id.tab_video, R.id.tab_function, R.id.tab_exchange, R.id.tab_mine, R.id.tab_home};
        Class<?>[] fragments = {VoicePlayFragment.class, VideoListFragment.class, FunctionFragment.class,
                ExchangeFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            assertEquals(fragments[i], shown(main));
        }
    }

    @Test
    public void exchangeTabHidesWithoutAccount() throws Exception {
        PersonPre.saveFirstStatue(true);
        // An empty user id means no one is signed in.
        PersonPre.saveUserId("");
        launch();
        MainActivity main = followTo(MainActivity.class);
        // With no account, tapping the exchange tab leaves the home fragment shown and the tab
        // itself ends up gone.
        tap(main.findViewById(R.id.tab_exchange));
        assertEquals(View.GONE, main.findViewById(R.id.tab_exchange).getVisibility());
        assertEquals(HomeFragment.class, shown(main));
        assertTrue(main.findViewById(R.id.tab_mine).isShown());
    }
}
