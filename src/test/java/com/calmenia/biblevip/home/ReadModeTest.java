/*
 * Tests for the full-screen page reader, which opens when the home screen's drawer is opened at
 * its end edge. Both tests first store false as the first-read-mode flag, open the reader at
 * Genesis 1, open the drawer without animation and follow the started NReadModeActivity. One test
 * moves the pager directly and checks the chapter title and the stored reading record. The other
 * sends left-half and right-half taps through tapSide: backward at the first chapter, and forward
 * across the end of Genesis.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;

/** Reading page by page, full screen, opened by the swipe from the reader's right edge. */
public class ReadModeTest extends HomeTestBase {

    @Test
    public void readsChapterByChapterFullScreen() throws Exception {
        PersonPre.saveFirstReadMode(false);
        openHome();
        ((DrawerLayout) main.findViewById(R.id.drawer_container)).openDrawer(Gravity.END, false);
        settle();
        NReadModeActivity read = followTo(NReadModeActivity.class);
        ViewPager pager = read.findViewById(R.id.read_pager);
        // The chapter text can arrive after the screen starts, so this polls until a visible text
        // view under the pager holds the first verse of Genesis 1.
        waitUntil(() -> text(pager, "In the beginning God created") != null);

        // Pager item 1 is the second chapter. Both the title and the stored record follow it.
        pager.setCurrentItem(1);
        settle();
        assertEquals("Genesis 2", ((TextView) read.findViewById(R.id.page_chapter)).getText().toString());
        assertNotNull(text(pager, "Thus the heavens and the earth were finished"));
        // openHome stored record 0 for Genesis 1, so 1 here means the move to Genesis 2 was saved.
        assertEquals(1, PersonPre.getReadRecord());
    }

    @Test
    public void pageTapsStopAtTheFirstChapterAndCrossIntoTheNextBook() throws Exception {
        PersonPre.saveFirstReadMode(false);
        openHome();
        ((DrawerLayout) main.findViewById(R.id.drawer_container)).openDrawer(Gravity.END, false);
        settle();
        NReadModeActivity read = followTo(NReadModeActivity.class);
        ViewPager chapters = read.findViewById(R.id.read_pager);
        TextView title = read.findViewById(R.id.page_chapter);

        // An x of 10 falls in the left half, so this is a backward tap; on item 0 there is no
        // earlier page and the pager stays put.
        tapSide(read, 10);   // before Genesis 1 there is nothing
        assertEquals(0, chapters.getCurrentItem());
        chapters.setCurrentItem(1);
        settle();
        // The loop allows at most ten taps, so page turns that never leave Genesis fail at the
        // assertion instead of looping forever.
        for (int i = 0; i < 10 && title.getText().toString().startsWith("Genesis"); i++) tapSide(read, 300);
        assertEquals("Exodus 1", title.getText().toString());   // the next book's first chapter, after Genesis 2
        // The record keeps counting across books: 0 is Genesis 1, 1 is Genesis 2, so Exodus 1 is
        // 2.
        assertEquals(2, PersonPre.getReadRecord());
    }

    /** A tap at x on the page shown (left half: back, right half: on). */
    private void tapSide(NReadModeActivity read, float x) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Down and up use the same point 50 ms apart, so the screen gets a short tap rather than a
        // drag.
        read.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        read.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 200, 0));
        settle();
    }
}
