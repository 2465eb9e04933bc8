/*
 * Drives the reading service's binder through chapters played from a voice's catalogue and checks
 * where it lands, using assertAt to compare book and chapter together. The listen helper is the
 * shared entry point: it opens voice 1's detail screen, waits for the two Genesis chapters, taps a
 * row and returns the binder the main screen holds. Time moves on through passTime against the
 * ten-second chapters, so each wait of 10 500 ms is just past one chapter's end.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.lzx.starrysky.StarrySky;

import org.junit.Test;

/**
 * Rules the listening jobs rest on: moving to the next and previous chapter across books, what
 * follows a chapter in each loop mode, and the sleep timers. The recorded voice reads Genesis 1-2
 * and John 1, ten seconds a chapter.
 */
public class ListeningRulesTest extends ListenTestBase {

    /** Plays the catalogue's chapter of Genesis at row from the audio tab, and returns the player. */
    private VoiceReadService.MyBinder listen(int row) throws Exception {
        VoiceDetailActivity detail = openVoice(1);
        RecyclerView chapters = detail.findViewById(R.id.chapter_list);
        // The catalogue loads after the screen opens. Row 0 is Genesis 1 and row 1 is Genesis 2,
        // as the next and previous test shows.
        waitUntil(() -> chapters.getAdapter().getItemCount() == 2);
        tap(row(chapters, row).findViewById(R.id.item_back));
        await(VoiceReadActivity.class);
        return main.getReadBinder();
    }

    private static void assertAt(int book, int chapter, VoiceReadService.MyBinder player) {
        // Both sides are joined as "book:chapter", so a failure shows the whole position in one
        // message, for example expected 43:1 but was 1:2.
        assertEquals(book + ":" + chapter, player.getReadingBook() + ":" + player.getReadingChapter());
    }

    @Test
    public void nextAndPreviousChapterCrossBooksAndStopAtTheEnds() throws Exception {
        // Row 1 is Genesis 2, the last recorded Genesis chapter, so the next chapter is John 1
        // (book 43). A second playNext stays there, and three steps back from John 1 stop at
        // Genesis 1.
        VoiceReadService.MyBinder player = listen(1);
        player.playNext();
        assertAt(43, 1, player);
        player.playNext();
        assertAt(43, 1, player);
        player.playLast();
        assertAt(1, 2, player);
        player.playLast();
        player.playLast();
        assertAt(1, 1, player);
        // The now-playing id is the voice's id followed by "%book%chapter", here "%1%1" for
        // Genesis 1.
        assertEquals(player.getVoiceData().getId() + "%1%1", StarrySky.with().getNowPlayingSongId());
    }

    @Test
    public void loopModesDecideWhatFollowsAChapter() throws Exception {
        // Loop mode 1 repeats the chapter: when Genesis 2 ends it plays again, so the player is
        // still at 1:2 and still playing.
        PersonPre.savePersonReadLoop(1);
        VoiceReadService.MyBinder player = listen(1);
        passTime(10_500);
        assertAt(1, 2, player);
        assertTrue(StarrySky.with().isPlaying());

        // Loop mode 2 with upToBook wraps within the book: after Genesis 2 comes Genesis 1.
        PersonPre.savePersonReadLoop(2);
        player.upToBook();
        player.play(1, 2);
        passTime(10_500);
        assertAt(1, 1, player);

        // Loop mode -1 with upToAll wraps over everything recorded: after John 1, the last
        // chapter, comes Genesis 1.
        PersonPre.savePersonReadLoop(-1);
        player.upToAll();
        player.play(43, 1);
        passTime(10_500);
        assertAt(1, 1, player);
        assertTrue(StarrySky.with().isPlaying());
    }

    @Test
    public void sleepTimersPauseAfterTheirTimeOrTheirChapters() throws Exception {
        VoiceReadService.MyBinder player = listen(0);
        // With a 15 s timer, the state is still 2 at 14 s and has turned to 3 by 17 s.
        player.setCutTime(15_000);
        passTime(14_000);
        assertEquals(2, player.getVoiceState());
        passTime(3_000);
        assertEquals(3, player.getVoiceState());

        player.play(1, 1);
        // With one chapter left to play, Genesis 1 ends and Genesis 2 plays on. When Genesis 2
        // ends, the player moves to John 1 and changes to state 3.
        player.inputSurplusChapter(1);
        passTime(10_500);
        assertAt(1, 2, player);
        assertEquals(2, player.getVoiceState());
        passTime(10_000);
        assertAt(43, 1, player);
        assertEquals(3, player.getVoiceState());
    }

    /** Read aloud by the speech engine, a chapter of more than 100 verses goes on to the next chapter after its last verse. */
    @Test
    public void speechGoesOnAfterTheLastVerseOfALongChapter() throws Exception {
        openMain();
        speechReady();
        playFirstChapter(0);
        VoiceReadService.MyBinder player = main.getReadBinder();
        // Opens the translation's own database, named by the voice's tid, so that extra verses can
        // be written into Genesis 1.
        SQLiteDatabase bible = SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook + "/" + player.getVoiceData().getTid() + ".db");
        for (int v = 1; v <= 100; v++) {
            // Each pass copies verse 1 of Genesis 1 as one of verses 1001 to 1100, which gives the
            // chapter more than 100 verses.
            bible.execSQL("insert into bible (content, bid, cid, vid) select content, bid, cid, ? from bible where bid = 1 and cid = 1 and vid = 1", new Object[]{1000 + v});
        }
        player.play(1, 1);
        int verses = player.getPlayBag().size();
        assertTrue(verses > 100);
        // One PacedSpeech.next per verse in the play bag speaks the whole chapter, and settle then
        // lets the move to the next chapter run.
        for (int i = 0; i < verses; i++) PacedSpeech.next();
        settle();
        assertAt(1, 2, player);
    }
}
