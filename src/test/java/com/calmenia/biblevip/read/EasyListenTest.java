/*
 * Checks chapter listening on the two reading screens: VerReadActivity opens when read-voice mode
 * is saved as true, and HorReadActivity opens otherwise. Recorded audio is checked through
 * StarrySky's now-playing song ID, and spoken audio through the paced speech engine, where each
 * speak() call ends one utterance. Time is advanced with passTime, and the media behind every
 * source lasts ten seconds, so chapters end and loop under test control. The tests cover chapter,
 * book and verse loops, the sleep timer, speed buttons, the theme bar, downloads and switching
 * between recording and speech.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.lzx.starrysky.StarrySky;

import org.junit.Test;

import java.io.File;

/** Job: listen chapter by chapter to the reading translation (VerReadActivity, HorReadActivity). */
public class EasyListenTest extends ListenTestBase {

    @Test
    public void recordedChaptersWithVoiceSpeedLoopTimerThemeAndDownloads() throws Exception {
        reading("bible_king_james_version");
        // With read-voice mode saved as true, the read icon leads to VerReadActivity; without it,
        // HorReadActivity opens.
        PersonPre.saveReadVoiceMode(true);
        openMain();
        tap(main.findViewById(R.id.read_icon));
        // The screen is laid out at phone size before any tap, so its views have real bounds.
        VerReadActivity ver = shown(followTo(VerReadActivity.class));
        tap(ver.findViewById(R.id.play_pause));
        // The song ID is the voice type, then %, then the chapter index from 0, so
        // voice_kjv_female%0 is chapter 1 and %1 is chapter 2.
        assertEquals("voice_kjv_female%0", StarrySky.with().getNowPlayingSongId());
        tap(shown(ver).findViewById(R.id.play_to_next));
        assertEquals("voice_kjv_female%1", StarrySky.with().getNowPlayingSongId());

        tap(row(ver.findViewById(R.id.voice_list), 0).findViewById(R.id.voice_item));
        assertEquals("voice_kjv_female", PersonPre.getPersonReadVoiceType());
        int speed = PersonPre.getPersonSpeed();
        tap(ver.findViewById(R.id.plus_size));
        // Here, with the recording playing, one tap on plus raises the stored recorded speed by
        // 25.
        assertEquals(speed + 25, PersonPre.getPersonSpeed());
        tap(ver.findViewById(R.id.filter_theme));
        assertTrue(PersonPre.getReadStyleBack());

        // Chapter 2 over and over, until the sleep timer ends it half an hour on.
        tap(ver.findViewById(R.id.chapter_loop));
        // With the chapter loop on and the thirty-minute timer set, chapter 2 (index 1) must still
        // be playing at 29 minutes, after many ten-second repeats.
        tap(ver.findViewById(R.id.thirty_end));
        passTime(29 * 60_000);
        assertEquals("voice_kjv_female%1", StarrySky.with().getNowPlayingSongId());
        assertTrue(StarrySky.with().isPlaying());
        passTime(60_000);
        // One more minute reaches 30, so the timer fires: the binder reports voice state 3 and the
        // player is paused.
        assertEquals(3, ver.myBinder.getVoiceState());
        assertTrue(StarrySky.with().isPaused());

        // The path is for book 1, chapter 2 of this voice, the chapter that was playing when
        // download was tapped.
        File mp3 = new File(DownloadUtils.getMusicDownPath(1, 2, "voice_kjv_female"));
        tap(ver.findViewById(R.id.down_container));
        waitUntil(mp3::exists);
        tap(ver.findViewById(R.id.download_manager));
        ReadDataDownActivity downloads = followTo(ReadDataDownActivity.class);
        RecyclerView chapters = downloads.findViewById(R.id.chapter_list);
        // The second row's icon deletes that chapter after confirmation, so the file must be gone.
        tap(row(chapters, 1).findViewById(R.id.download_img));
        confirm();
        assertFalse(mp3.exists());
    }

    @Test
    public void aSleepTimerChosenBeforePlayingLetsTheChapterPlayOn() throws Exception {
        reading("bible_king_james_version");
        PersonPre.saveReadVoiceMode(true);
        openMain();
        tap(main.findViewById(R.id.read_icon));
        VerReadActivity ver = shown(followTo(VerReadActivity.class));
        tap(ver.findViewById(R.id.thirty_end));
        tap(shown(ver).findViewById(R.id.play_pause));
        // Five seconds is shorter than the ten-second media, so the chapter must still be playing:
        // a timer chosen before play does not stop it.
        passTime(5_000);
        assertTrue(StarrySky.with().isPlaying());
    }

    @Test
    public void inTheBookLoopNextGoesOnFromTheBookPlaying() throws Exception {
        reading("bible_king_james_version");
        openMain();
        tap(main.findViewById(R.id.read_icon));
        HorReadActivity hor = shown(followTo(HorReadActivity.class));
        tap(hor.findViewById(R.id.book_loop));
        tap(hor.findViewById(R.id.play_pause));
        tap(hor.findViewById(R.id.play_to_next));
        // Playing starts at chapter 1, and two taps on next reach index 2; a third tap must go on
        // to index 3 within the book loop.
        tap(hor.findViewById(R.id.play_to_next));
        assertEquals("voice_kjv_female%2", StarrySky.with().getNowPlayingSongId());
        tap(hor.findViewById(R.id.play_to_next));
        assertEquals("voice_kjv_female%3", StarrySky.with().getNowPlayingSongId());
    }

    @Test
    public void spokenChaptersFollowOnAndAVerseLoops() throws Exception {
        openMain();
        tap(main.findViewById(R.id.read_icon));
        HorReadActivity hor = shown(followTo(HorReadActivity.class));
        // Speech is reported ready before play, because the app speaks only once the engine has
        // started.
        speechReady();
        // The player's controls show, and play/pause shows which state it is in.
        for (int control : new int[]{R.id.play_to_front, R.id.play_to_next, R.id.hide_voice}) assertNotNull(hor.findViewById(control).getBackground());
        // The current frame of the play/pause drawable is kept, so a change after the tap shows
        // that the state is drawn.
        Drawable playPause = ((ImageView) hor.findViewById(R.id.play_pause)).getDrawable(), paused = playPause.getCurrent();
        tap(hor.findViewById(R.id.play_pause));
        assertEquals(2, hor.myBinder.getVoiceState());
        assertNotSame(paused, playPause.getCurrent());
        // The first utterance opens with the book name.
        assertTrue(speak().startsWith("Genesis"));
        // The rest of chapter 1, then chapter 2 follows.
        while (hor.myBinder.getReadPosition() == 0) speak();
        assertEquals(1, hor.myBinder.getReadPosition());
        tap(hor.findViewById(R.id.single_loop));
        String verse = speak();
        // Under the single loop, the verse just spoken comes again.
        assertEquals(verse, speak());
    }

    @Test
    public void switchesFromRecordingToSpeechAndToTheOtherScreen() throws Exception {
        reading("bible_king_james_version");
        PersonPre.saveReadVoiceMode(true);
        openMain();
        tap(main.findViewById(R.id.read_icon));
        VerReadActivity ver = shown(followTo(VerReadActivity.class));
        speechReady();
        tap(ver.findViewById(R.id.play_pause));
        assertTrue(StarrySky.with().isPlaying());
        // Switching to speech clears the reading mode and stops the recording, and speech starts
        // at the chapter heading.
        tap(ver.findViewById(R.id.ai_read));
        assertFalse(PersonPre.getReadingMode());
        assertFalse(StarrySky.with().isPlaying());
        assertTrue(speak().startsWith("Genesis chapter1"));
        // Switching screens clears read-voice mode and opens HorReadActivity.
        tap(ver.findViewById(R.id.hor_read_type));
        assertFalse(PersonPre.getReadVoiceMode());
        followTo(HorReadActivity.class);
    }

    @Test
    public void filterThemeBarFollowsTheRecordingAndSpeedButtonsSetTheSpokenSpeed() throws Exception {
        reading("bible_king_james_version");
        PersonPre.saveReadVoiceMode(true);
        openMain();
        tap(main.findViewById(R.id.read_icon));
        VerReadActivity ver = shown(followTo(VerReadActivity.class));
        speechReady();
        tap(ver.findViewById(R.id.play_pause));
        tap(ver.findViewById(R.id.filter_theme));
        // Three seconds of playback let the theme bar, which has a maximum of 10, move above zero.
        passTime(3000);
        SeekBar bar = ver.findViewById(R.id.filter_progress);
        assertEquals(10, bar.getMax());
        assertTrue(bar.getProgress() > 0);

        tap(ver.findViewById(R.id.ai_read));
        int recorded = PersonPre.getPersonSpeed();
        tap(ver.findViewById(R.id.plus_size));
        // In speech mode, plus sets the spoken speed to 100 and leaves the recorded speed alone,
        // while the label reads 1.25x.
        assertEquals(100, PersonPre.getAltoSpeed());
        assertEquals(recorded, PersonPre.getPersonSpeed());
        assertEquals(ver.getString(R.string.speed_text, "1.25x"), ((TextView) ver.findViewById(R.id.speed_text)).getText().toString());
    }
}
