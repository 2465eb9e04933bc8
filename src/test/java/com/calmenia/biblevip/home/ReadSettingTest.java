/*
 * Tests for the reader's settings screens, driven from the home reader's settings button. They
 * cover the text size and its effect on the reader, the stored colour shown on the sliders, and
 * restoring defaults. They also cover choosing and deleting copy formats through the high-settings
 * and copy-style screens, and turning on combined reading mode. The copy-format tests read the
 * clipboard through copyFirstVerse and compare its text, or the stored template, before and after
 * a change.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.CopyStyleActivity;
import com.calmenia.biblevip.home.activity.HighSettingActivity;
import com.calmenia.biblevip.home.activity.ReadSettingActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;

/** Tuning the reader's display and the format of copied verses. */
public class ReadSettingTest extends HomeTestBase {

    /**
     * Returns what the copy button puts on the clipboard for the first verse of Genesis 1. It taps
     * the verse to choose it, taps copy, and reads the first item of the primary clip.
     */
    private String copyFirstVerse(View r) throws InterruptedException {
        tapWords(r, "In the beginning God");
        tap(r.findViewById(R.id.bible_copy));
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void changesTheTextSizeAndTheCopyFormat() throws Exception {
        // A known size of 18 makes the expected value after one plus tap exactly 19. Copy position
        // 0 with an empty template starts copying from the default format.
        PersonPre.saveBibleSize(18);
        PersonPre.saveCopySavePosition(0);
        PersonPre.saveCopySaveTemp("");
        View r = openHome().getView();
        RecyclerView reader = r.findViewById(R.id.ver_show_list);
        float before = text(reader, "In the beginning God").getTextSize();

        tap(r.findViewById(R.id.home_set));
        ReadSettingActivity settings = followTo(ReadSettingActivity.class);
        tap(settings.findViewById(R.id.plus_size));
        // The size label shows the number after two leading spaces.
        assertEquals("  19", ((TextView) settings.findViewById(R.id.text_size)).getText().toString());
        settings.onBackPressed();
        settle();
        // The shown size scales with the stored size. For example, 36 px at 18 should become 38 px
        // at 19; the 0.5 tolerance allows for rounding.
        assertEquals(before * 19 / 18, text(reader, "In the beginning God").getTextSize(), 0.5f);

        String plain = copyFirstVerse(r);
        tap(r.findViewById(R.id.home_set));
        settings = followTo(ReadSettingActivity.class);
        tap(settings.findViewById(R.id.high_set));
        HighSettingActivity high = followTo(HighSettingActivity.class);
        tap(high.findViewById(R.id.copy_style_choose));
        CopyStyleActivity styles = followTo(CopyStyleActivity.class);
        // Row 3's container selects that format, and complete_set saves the choice as copy
        // position 3.
        tap(row(styles.findViewById(R.id.copy_style_list), 3).findViewById(R.id.all_container));
        tap(styles.findViewById(R.id.complete_set));
        assertEquals(3, PersonPre.getCopySavePosition());
        // After the new format is saved, copying the same verse must give different text.
        assertNotEquals(plain, copyFirstVerse(r));
    }

    @Test
    public void colourSlidersShowTheStoredColour() throws Exception {
        View r = openHome().getView();
        PersonPre.saveTypeChoice(4);   // own colours
        // Each slider takes one byte of the ARGB value 0xFFEDF4FD: red 0xED, green 0xF4, blue
        // 0xFD.
        PersonPre.saveBibleBackColor(0xFFEDF4FD);
        tap(r.findViewById(R.id.home_set));
        ReadSettingActivity settings = followTo(ReadSettingActivity.class);
        tap(settings.findViewById(R.id.back_color_choose));
        assertEquals(0xED, ((SeekBar) settings.findViewById(R.id.red_change)).getProgress());
        assertEquals(0xF4, ((SeekBar) settings.findViewById(R.id.green_change)).getProgress());
        assertEquals(0xFD, ((SeekBar) settings.findViewById(R.id.blue_change)).getProgress());
    }

    /** Restoring the defaults shows and saves the default spacing and size. */
    @Test
    public void restoredDefaultsAreSavedAsShown() throws Exception {
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_set));
        ReadSettingActivity settings = followTo(ReadSettingActivity.class);
        tap(settings.findViewById(R.id.recover_default));
        // Restoring the defaults asks for confirmation first. Nothing changes until it is
        // confirmed.
        confirm();
        assertEquals(0, ((ListView) settings.findViewById(R.id.example_list)).getDividerHeight());
        settings.onBackPressed();
        settle();
        // The defaults are saved only once the settings screen is left, so the stored values are
        // read after onBackPressed.
        assertEquals(2, PersonPre.getLineSpaceTrue());
        assertEquals(0, PersonPre.getVerseSpaceExtra());
        assertEquals(20, PersonPre.getBibleSize());
    }

    @Test
    public void deletingACustomFormatAboveTheTickedOneKeepsTheTickedOne() throws Exception {
        String a = "{\"prefix\":\"A\",\"body\":\"#v#\",\"suffix\":\"\"}";
        // The list holds three custom formats that differ only in the prefix letter, since the
        // capital A appears only in the prefix value.
        PersonPre.saveCopySaveStyleList("[" + a + "," + a.replace("A", "B") + "," + a.replace("A", "C") + "]");
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_set));
        ReadSettingActivity settings = followTo(ReadSettingActivity.class);
        tap(settings.findViewById(R.id.high_set));
        HighSettingActivity high = followTo(HighSettingActivity.class);
        tap(high.findViewById(R.id.copy_style_choose));
        CopyStyleActivity styles = followTo(CopyStyleActivity.class);
        RecyclerView list = styles.findViewById(R.id.copy_style_list);
        // Time moves on 600 ms before each tap, so the two taps are spaced apart.
        passTime(600);
        tap(row(list, 12).findViewById(R.id.all_container)); // B, after the eleven built-in formats and A
        passTime(600);
        // Deleting A at position 11 moves the ticked B up into A's slot. The saved template must
        // still be B's and not switch to a neighbouring format.
        tap(row(list, 11).findViewById(R.id.delete_copy)); // A
        confirm();
        tap(styles.findViewById(R.id.complete_set));
        assertTrue(PersonPre.getCopySaveTemp().contains("\"prefix\":\"B\""));
    }

    /** Turning on the combined reading mode redraws the home reader once the notice is confirmed. */
    @Test
    public void confirmedCombinedModeRedrawsTheReader() throws Exception {
        // With combined mode stored as off, tapping verse_next and confirming turns it on.
        PersonPre.saveReadMode(false);
        View r = openHome().getView();
        RecyclerView reader = r.findViewById(R.id.ver_show_list);
        tap(r.findViewById(R.id.home_set));
        ReadSettingActivity settings = followTo(ReadSettingActivity.class);
        tap(settings.findViewById(R.id.high_set));
        HighSettingActivity high = followTo(HighSettingActivity.class);
        tap(high.findViewById(R.id.verse_next));
        confirm();
        // The home reader is laid out again, so its rows are rebound in the new mode before they
        // are inspected.
        layout(main);
        // From the verse's text view the loop climbs the parents until it reaches the list or a
        // view with id text_ver_book. Reaching that id shows the verse is drawn inside the
        // combined layout.
        View v = text(reader, "In the beginning God");
        while (v != reader && v.getId() != R.id.text_ver_book) v = (View) v.getParent();
        assertEquals(R.id.text_ver_book, v.getId());
    }
}
