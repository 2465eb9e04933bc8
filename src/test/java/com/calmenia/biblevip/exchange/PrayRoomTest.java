package com.calmenia.biblevip.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.view.PrayViewPager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The timed prayer room, entered from the community's prayers, and the summary at its end. */
public class PrayRoomTest extends CommunityTestBase {

    /** The reader swipes the card to the left, towards the next one (or to the right, back). */
    private void swipe(PrayViewPager pager, int dx) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() * 0.5f, y = pager.getHeight() * 0.8f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
    }

    private void swipe(PrayViewPager pager) throws InterruptedException {
        swipe(pager, -100);
    }

    /** Runs the main thread's clock on until the pager shows the card. */
    private void waitForCard(PrayViewPager pager, int card) throws InterruptedException {
        waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pager.getCurrentItem() == card;
        });
    }

    private PrayRoomActivity room() throws Exception {
        mainAs("100001");
        tap(main.findViewById(R.id.tab_function));
        tap(fragment(main, FunctionFragment.class).getView().findViewById(R.id.layout_exchange));
        community = followTo(ExchangeMainActivity.class);
        link(community.findViewById(R.id.exchange_web), "bible://service/open/pray/room?ctime=600&ttime=5");
        PrayRoomActivity room = followTo(PrayRoomActivity.class);
        // The room holds the latest prayers of others: two cards.
        waitUntil(() -> "1/2".equals(text(room.getWindow().getDecorView(), R.id.pray_page)));
        return room;
    }

    private ExchangeMainActivity community;

    @Test
    public void prayForEachCardAndPostTheSummary() throws Exception {
        PrayRoomActivity room = room();
        WebView web = community.findViewById(R.id.exchange_web);
        PrayViewPager pager = room.findViewById(R.id.pray_pager);

        // Moving on without a recording asks first; confirming records the prayer without audio.
        swipe(pager);
        tap(inDialog(R.id.confirm_button));
        waitForCard(pager, 1);
        assertEquals("2/2", text(room.getWindow().getDecorView(), R.id.pray_page));
        swipe(pager);
        tap(inDialog(R.id.confirm_button));
        PrayEndActivity end = followTo(PrayEndActivity.class);
        assertEquals(room.getString(R.string.pray_num_text, 1, 2), text(end.getWindow().getDecorView(), R.id.pray_num));

        tap(end.findViewById(R.id.end_pray));
        waitUntil(end::isFinishing);
        assertEquals(2026, resultOf(end));
        List<JsonObject> sessions = server.accounts.byId("100001").list("praySession");
        assertEquals(1, sessions.size());
        assertEquals(2, sessions.get(0).getAsJsonArray("prayContent").size());
        // The room closes with the same result, and the community page shows the prayer records.
        back(end, room);
        assertEquals(2026, resultOf(room));
        back(room, community);
        assertEquals("javascript:nativeRouterToPrayRecords(1)", lastUrl(web));
    }

    @Test
    public void aPrayerMarkedNamelessIsPostedWithoutName() throws Exception {
        PrayRoomActivity room = room();
        PrayViewPager pager = room.findViewById(R.id.pray_pager);
        swipe(pager);
        tap(inDialog(R.id.no_name_pray));
        tap(inDialog(R.id.confirm_button));
        waitForCard(pager, 1);
        List<JsonObject> records = server.accounts.byId("100001").list("prayRecord");
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).get("anony").getAsInt());
    }

    /** Taps past the room's guard against taps less than 1.5 s apart. */
    private void tapLater(PrayRoomActivity room, int id) throws InterruptedException {
        Thread.sleep(1600);
        tap(room.findViewById(id));
    }

    @Test
    public void recordAPrayerSubmitItAndTakeItBack() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        PrayRoomActivity room = room();
        PrayViewPager pager = room.findViewById(R.id.pray_pager);
        tapLater(room, R.id.pray_text);
        // The microphone fills the page's recording while the reader prays.
        File recording = new File(AppConstants.downloadHome + "/recorder/100001_0.mp3");
        Files.write(recording.toPath(), new byte[2048]);
        tapLater(room, R.id.complete_record);
        assertEquals(View.VISIBLE, room.findViewById(R.id.submit_pray).getVisibility());
        tapLater(room, R.id.submit_pray);
        // Uploaded, then recorded on the server with its address and length; the next card shows.
        waitForCard(pager, 1);
        List<JsonObject> records = server.accounts.byId("100001").list("prayRecord");
        assertEquals(1, records.size());
        assertTrue(records.get(0).get("path").getAsString().contains("/pray/audios/"));
        assertEquals(12, records.get(0).get("plinkLen").getAsInt());

        // Back on the first card, the reader takes the recorded prayer back.
        swipe(pager, pager.getWidth() / 2);
        waitForCard(pager, 0);
        tap(room.findViewById(R.id.cancel_pray_listen));
        confirm();
        waitUntil(records::isEmpty);
        assertFalse(recording.exists());
    }
}
