/*
 * Drives touch input on the main screen's reader: horizontal swipes from either edge of the drawer
 * container, and clicks on spans in the verse text that open the dictionary panel and the
 * linked-verse list. Each test starts the main activity from an intent, lets 1.5 s pass and drains
 * the launches queued during start-up. After that, opened sees only what the gesture itself
 * started. span walks the view tree breadth first and returns the shortest clickable span over the
 * given words.
 */
package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.PersonPre;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.httplib.dto.BibleItemDto;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Swipes on the reader and its dictionary and linked-verse panel. */
public class ReaderGesturesTest extends AppTestBase {
    /**
     * Set by mainScreen and read by swipe and span, so each test must call mainScreen first.
     */
    private MainActivity main;

    @Before
    public void laterLaunch() throws Exception {
        freshStorage();
        PersonPre.saveFirstStatue(true);
        hostServices(VoiceReadService.class, VoiceService.class);
    }

    /**
     * The empty loop body drains every activity started while the screen settles.
     */
    private void mainScreen(Intent intent) throws Exception {
        main = start(intent);
        passTime(1500);
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Drags a finger across the screen, from x0 to x1 at mid height. */
    private void swipe(float x0, float x1) throws InterruptedException {
        View drawer = main.findViewById(R.id.drawer_container);
        // Events run along mid height. x moves from x0 to x1 in ten equal steps; with x0=2 and
        // x1=900 the moves land at 91.8, 181.6 and so on up to 900.
        float y = drawer.getHeight() / 2f;
        // All events share one down time, which makes them a single gesture. Each move gets a
        // later event time because passTime advances the clock 16 ms between moves.
        long down = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            passTime(16);
            drawer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
        // A second after lifting the finger gives any delayed reaction to the gesture time to run.
        passTime(1000);
    }

    private Intent opened() throws InterruptedException {
        // The poll uses peek, which leaves the queue intact, and the intent is taken only once it
        // is there.
        waitUntil(() -> MainStartWorkTest.tick() && Shadows.shadowOf(app).peekNextStartedActivity() != null);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void leftEdgeSwipeStartsListening() throws Exception {
        mainScreen(new Intent(app, MainActivity.class));
        int width = main.findViewById(R.id.drawer_container).getWidth();
        // Starts 2 px from the left edge and ends at 90% of the width: a swipe rightward from the
        // left edge.
        swipe(2, width * 0.9f);
        assertEquals(VoiceReadActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void rightEdgeSwipeOpensPageReading() throws Exception {
        mainScreen(new Intent(app, MainActivity.class));
        int width = main.findViewById(R.id.drawer_container).getWidth();
        // The mirror image, from 2 px inside the right edge to 10% of the width.
        swipe(width - 2, width * 0.1f);
        assertEquals(NReadModeActivity.class.getName(), opened().getComponent().getClassName());
    }

    /**
     * Flattens a view tree into text. A TextView gives its text, a group gives each child's text
     * followed by a newline, and any other view gives an empty string.
     */
    private static String shownText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(shownText(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    /** The reader's innermost span over the given words, found in what the home tab shows. */
    private ClickableSpan span(String words, TextView[] in) {
        // Breadth-first search: the list acts as a queue, taking from the front and appending
        // children at the back.
        List<View> views = new ArrayList<>();
        views.add(main.findViewById(R.id.fragment_container));
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            } else if (v instanceof TextView && v.isShown() && ((TextView) v).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) v).getText();
                int at = text.toString().indexOf(words);
                // getSpans returns every clickable span overlapping that range, including longer
                // spans that wrap it.
                ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : text.getSpans(at, at + words.length(), ClickableSpan.class);
                // Keeps the shortest span, so a one-word span beats a longer one containing it. On
                // equal lengths the earlier span stays.
                ClickableSpan closest = null;
                for (ClickableSpan c : spans) {
                    if (closest == null || text.getSpanEnd(c) - text.getSpanStart(c) < text.getSpanEnd(closest) - text.getSpanStart(closest)) closest = c;
                }
                if (closest != null) {
                    // The TextView goes back through the one-element array, since the return value
                    // carries the span.
                    in[0] = (TextView) v;
                    return closest;
                }
            }
        }
        // Null when no shown text holds the words under a clickable span.
        return null;
    }

    @Test
    public void underlinedWordOpensDictionaryAndLinkShowsVerses() throws Exception {
        // A dictionary is installed, as the first launch or the resource screen installs it.
        useDictionary();
        // Entry 1 of the catalog's dictionaries is stored as a downloaded dictionary. Its nameMin
        // is later expected as the panel title.
        JsonObject seed = server.seed("catalog.json").getAsJsonObject().getAsJsonObject("dictionaries")
                .getAsJsonArray("item").get(1).getAsJsonObject();
        new DictionaryDataTools().addDownLoadData(new Gson().fromJson(seed, BibleItemDto.class));
        // The reader opens at 1 John 1:1, whose text underlines "Word" and whose title links verses.
        mainScreen(new Intent(app, MainActivity.class).putExtra("bridge_type", 5)
                .putExtra("BIBLE_VIPBIBLE_GOAL_ID", "bible_cuv_simple").putExtra("BIBLE_VIPhome_book_result_id", 62)
                .putExtra("BIBLE_VIPhome_chapter_result_id", 1)
                .putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", new ArrayList<>(Collections.singletonList(1))));
        TextView[] verse = new TextView[1];
        // Reader text appears after a delay, so the poll ticks until the span exists. span is then
        // called again to get the span and fill the array.
        waitUntil(() -> MainStartWorkTest.tick() && span("Word", verse) != null);
        span("Word", verse).onClick(verse[0]);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dragLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_fragment).getVisibility());
        assertEquals(seed.get("nameMin").getAsString(), ((TextView) main.findViewById(R.id.tv_drag_title)).getText().toString());

        // Clicking the reference span switches the panel from the dictionary fragment to the
        // linked-verse list.
        span("Genesis 1:1-3", verse).onClick(verse[0]);
        settle();
        RecyclerView linked = main.findViewById(R.id.content);
        assertEquals(View.VISIBLE, linked.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_fragment).getVisibility());
        assertEquals("Genesis 1:1-3", ((TextView) main.findViewById(R.id.tv_drag_title)).getText().toString());
        // The list is measured and laid out at 1080 by 2000 by hand so its rows are bound before
        // their text is read.
        linked.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        linked.layout(0, 0, 1080, 2000);
        assertTrue(shownText(linked).contains("In the beginning God created the heaven and the earth."));
        assertTrue(shownText(linked).contains("And God said, Let there be light"));
    }
}
