/*
 * Starts chapter 1 from the catalogue, lets it play for 1.5 s and closes the listening screen,
 * then works the audio tab's buttons against the same binder. The short passTime after each tap
 * gives the player time to reach its new state before the check.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;


import com.calmenia.biblevip.R;

import org.junit.Test;

/** Jobs of the audio tab: play, pause and skip from the tab, and resume the newest record. */
public class VoicePlayTest extends ListenTestBase {

    @Test
    public void tabPlaysPausesSkipsAndResumesTheNewestRecord() throws Exception {
        VoiceReadActivity reader = playFirstChapter(1);
        passTime(1500);
        reader.finish();
        settle();

        VoiceReadService.MyBinder player = main.getReadBinder();
        // The first tap pauses (state 3) and the second resumes (state 2).
        tap(main.findViewById(R.id.play_voice));
        assertEquals(3, player.getVoiceState());
        tap(main.findViewById(R.id.play_voice));
        passTime(100);
        assertEquals(2, player.getVoiceState());
        tap(main.findViewById(R.id.play_next));
        passTime(600);
        assertEquals(2, player.getReadingChapter());
        tap(main.findViewById(R.id.play_last));
        passTime(600);
        assertEquals(1, player.getReadingChapter());
        // Back at chapter 1, the tab shows the full book name.
        assertEquals("Genesis Chapter 1", ((TextView) main.findViewById(R.id.voice_read_name)).getText().toString());

        tap(main.findViewById(R.id.voice_read_container));
        followTo(VoiceReadActivity.class);
    }
}
