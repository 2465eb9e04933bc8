/*
 * Walks from the main screen into the reader, then through the translation dialog to the resource
 * and language screens. There it downloads a translation together with the font it names, goes
 * back, and selects the translation in the dialog. The walk starts only once the font list JSON is
 * stored. The download counts as done when the font file reaches the exact size of the bundled
 * resource and the translation database file exists.
 */
package com.calmenia.biblevip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import org.junit.Test;

import java.io.File;

/** Add a translation from the reader's translation dialog, with its font, and switch to it. */
public class ChangeBibleTest extends UtilsTestBase {

    @Test
    public void addTranslationWithItsFontThenSwitch() throws Exception {
        File font = new File(DownloadUtils.textTypeSave, "font_serif_regular.ttf");
        MainActivity main = openMain();
        waitUntil(() -> !TextUtils.isEmpty(PersonPre.getFindfontsListJson()));
        MainReadActivity.start(main, 0);
        MainReadActivity read = (MainReadActivity) follow();
        tap(read.findViewById(R.id.bible_trans_name));
        tap(((ChageBibleDialog) frontDialog()).getAdd_bible());
        Activity resources = follow();
        tap(resources.findViewById(R.id.tv_more_resource));
        Activity languages = follow();

        // The traditional Chinese translation names the serif font: downloading one fetches the other.
        RecyclerView groups = languages.findViewById(R.id.recycler_view);
        // The wanted row sits near the end of the list, so scrolling there lets the adapter bind
        // it before row looks it up.
        groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
        settle();
        tap(row(groups, "和合本（繁體）").findViewById(R.id.download_icon));
        long size = getClass().getResourceAsStream("/stubserver/fonts/font_serif_regular.ttf").readAllBytes().length;
        // Matching the bundled file's byte length rules out a partly written font.
        waitUntil(() -> font.length() == size && new File(DownloadUtils.downBook, "bible_cuv_traditional.db").isFile());
        assertEquals("font_serif_regular", PersonPre.getTypeFaceChoiceBible("bible_cuv_traditional"));
        assertNotNull(BibleTTfTools.getTextTTf("bible_cuv_traditional"));
        languages.onBackPressed();
        resources.onBackPressed();
        settle();

        tap(read.findViewById(R.id.bible_trans_name));
        ListView list = frontDialog().findViewById(R.id.trans_choose_list);
        int position = 0;
        while (!"bible_cuv_traditional".equals(((BibleV2ItemDto) list.getAdapter().getItem(position)).getId())) position++;
        list.performItemClick(null, position, position);
        settle();
        assertEquals("bible_cuv_traditional", PersonPre.getReadingBibleId());
        // The reader's button then shows the short name of the chosen translation.
        assertEquals("和合本繁", ((TextView) read.findViewById(R.id.bible_trans_name)).getText().toString());
    }
}
