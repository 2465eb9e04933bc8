/*
 * Turns on the voice mode flag, plays chapter 1 of the recorded voice and checks the listening
 * screen. It covers which verse view is drawn in the select colour, what the settings screen's
 * loop and theme grids save, and the floating mini player opened from settings. Verse views are
 * found by tags of the form "0%n", with n counting verses from 0.
 */
package com.calmenia.biblevip.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;


import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

/** Job: listen with synced text, its settings, and the mini player of the floating window. */
public class SyncedListenTest extends ListenTestBase {

    /** Plays chapter 1 of the recorded voice, and shows the listening screen. */
    private VoiceReadActivity listen() throws Exception {
        PersonPre.saveReadVoiceMode(true);
        return shown(playFirstChapter(1));
    }

    @Test
    public void theHeardVerseIsMarked() throws Exception {
        VoiceReadActivity reader = listen();
        // Three seconds into Genesis 1, the second verse (tag "0%1") is the one drawn in the
        // select colour and the first is not.
        passTime(3000);
        TextView first = shown(reader).getWindow().getDecorView().findViewWithTag("0%0");
        TextView second = reader.getWindow().getDecorView().findViewWithTag("0%1");
        assertTrue(first.getText().toString().contains("In the beginning God created"));
        assertEquals(PersonPre.getBibleSelectColor(), second.getCurrentTextColor());
        assertNotEquals(PersonPre.getBibleSelectColor(), first.getCurrentTextColor());
    }

    @Test
    public void settingsLoopTheChapterAndOpenTheMiniPlayer() throws Exception {
        VoiceReadActivity reader = listen();
        tap(reader.findViewById(R.id.voice_set));
        VoiceReadSetActivity settings = followTo(VoiceReadSetActivity.class);
        GridView loops = settings.findViewById(R.id.loop_grid), themes = settings.findViewById(R.id.them_grid);
        // Item 0 of the loop grid saves loop mode 1, and item 1 of the theme grid sets the back
        // style. In mode 1, after 12 s the ten-second chapter 1 has ended and is still the chapter
        // playing.
        loops.performItemClick(null, 0, 0);
        themes.performItemClick(null, 1, 1);
        settle();
        assertEquals(1, PersonPre.getPersonReadLoop());
        assertTrue(PersonPre.getReadStyleBack());
        passTime(12_000);
        assertEquals(1, main.getReadBinder().getReadingChapter());

        // Lets the app draw overlays before show_set asks for the floating window tagged
        // voice_tag.
        ShadowSettings.setCanDrawOverlays(true);
        tap(settings.findViewById(R.id.show_set));
        tap(FloatWindow.get("voice_tag").getView());
        VoiceLongActivity mini = followTo(VoiceLongActivity.class);
        // The mini player names the chapter with the short book name, "Gen Chapter 1". Its next
        // button moves to chapter 2, and closing it, once confirmed, leaves state 0.
        assertEquals("Gen Chapter 1", ((TextView) mini.findViewById(R.id.voice_name)).getText().toString());
        tap(mini.findViewById(R.id.play_next));
        assertEquals(2, main.getReadBinder().getReadingChapter());
        tap(mini.findViewById(R.id.close_voice));
        confirm();
        assertEquals(0, main.getReadBinder().getVoiceState());
    }
}
