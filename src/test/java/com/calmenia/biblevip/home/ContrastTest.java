/*
 * Covers the side-by-side translation screen. downloadAsv opens the translation chooser from
 * ContrastActivity, picks English and downloads the American Standard Version, and both tests
 * build on it. The first test colours that translation, then checks that the comparison list shows
 * both translations' wording of Genesis 1 and reads the page aloud. The second offers a newer
 * edition whose archive is cut short, and checks that the old database remains and the update
 * button still shows.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.home.contrast.ContrastBookDetailActivity;
import com.calmenia.biblevip.home.contrast.ContrastColorSetActivity;
import com.calmenia.biblevip.home.contrast.ContrastFragment;
import com.calmenia.biblevip.home.contrast.ContrastTranslateChooseActivity;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

/** Translations side by side: choosing and downloading one, colouring it, reading them aloud. */
public class ContrastTest extends HomeTestBase {

    @Test
    public void comparesDownloadedTranslationsAndReadsThemAloud() throws Exception {
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_contrast));
        ContrastActivity contrast = followTo(ContrastActivity.class);

        ContrastTranslateChooseActivity choose = downloadAsv(contrast);
        tap(listRow(choose.findViewById(R.id.recycle_download), "American Standard Version").findViewById(R.id.contrast_color));
        ContrastColorSetActivity colours = followTo(ContrastColorSetActivity.class);
        ((GridView) colours.findViewById(R.id.contrast_color_grid)).performItemClick(null, 3, 3);
        // The colour is looked for in the saved colour map only after the colour screen has been
        // closed with back.
        colours.onBackPressed();
        back(colours, choose);
        assertTrue(PersonPre.getContrastColorMap().contains("bible_american_standard_version"));
        choose.finish();
        back(choose, contrast);

        RecyclerView page = fragment(contrast, ContrastFragment.class).getView().findViewById(R.id.contrast_list);
        // heavens and heaven are the two translations' wordings of Genesis 1:1, so finding both
        // shows that both translations are on the page.
        waitUntil(() -> inList(page, "created the heavens and the earth") != null);
        assertNotNull(inList(page, "created the heaven and the earth"));

        // The speech shadow is taken before the tap, so it records what the play-all button
        // speaks.
        ShadowTextToSpeech speech = speech(AiSpeakPlanUtil.getInstance());
        tap(contrast.findViewById(R.id.play_all_contrast));
        assertTrue(speech.getLastSpokenText().contains("behold, it was very good"));   // read to the end of the page
    }

    @Test
    public void aTranslationWhoseUpdateCannotBeUnpackedKeepsItsText() throws Exception {
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_contrast));
        ContrastActivity contrast = followTo(ContrastActivity.class);
        ContrastTranslateChooseActivity choose = downloadAsv(contrast);

        // A newer edition, whose download arrives cut short.
        offerNewerEdition("id", "bible_american_standard_version");
        // The returned path is the one served for the broken archive; seeing it in
        // server.requested confirms that the update tried to fetch it.
        String cut = cutShortArchive("bibles", "id", "bible_american_standard_version");
        choose.finish();
        back(choose, contrast);
        tap(contrast.findViewById(R.id.contrast_more));
        ContrastTranslateChooseActivity again = followTo(ContrastTranslateChooseActivity.class);
        RecyclerView listed = again.findViewById(R.id.recycle_download);
        // The chooser is a new activity, so its list has to be waited on afresh.
        waitUntil(() -> listed.getAdapter() != null && inList(listed, "American Standard Version") != null);
        tap(listRow(listed, "American Standard Version").findViewById(R.id.down_container));
        ContrastBookDetailActivity detail = followTo(ContrastBookDetailActivity.class);
        tap(detail.findViewById(R.id.bible_update));
        waitUntil(() -> server.requested.contains(cut));
        // settle lets the failed unpack finish before the file and the button are checked.
        settle();
        assertTrue(new File(DownloadUtils.downBook, "bible_american_standard_version.db").exists());
        // The old database still exists and the update button stays visible, so a failed update
        // leaves the translation as it was.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bible_update).getVisibility());
    }

    /** From the side-by-side screen, English chosen and the American Standard Version downloaded to compare. */
    private ContrastTranslateChooseActivity downloadAsv(ContrastActivity contrast) throws Exception {
        tap(contrast.findViewById(R.id.contrast_more));
        ContrastTranslateChooseActivity choose = followTo(ContrastTranslateChooseActivity.class);
        RecyclerView languages = choose.findViewById(R.id.recycler_top);
        RecyclerView offered = choose.findViewById(R.id.recycle_language);
        waitUntil(() -> offered.getAdapter() != null && languages.getAdapter().getItemCount() > 0);
        for (int p = 0; p < languages.getAdapter().getItemCount(); p++) {
            // Any row showing English is tapped, not only the first.
            if (text(row(languages, p), "English") != null) tap(row(languages, p));
        }
        View asv = null;
        for (int p = 0; p < offered.getAdapter().getItemCount(); p++) {
            // asv ends as the last offered row that shows the name.
            if (text(row(offered, p), "American Standard Version") != null) asv = row(offered, p);
        }
        tap(asv.findViewById(R.id.download_icon));
        RecyclerView downloaded = choose.findViewById(R.id.recycle_download);
        // The download is treated as done once the name appears in the downloaded list.
        waitUntil(() -> inList(downloaded, "American Standard Version") != null);
        return choose;
    }

    /** The row of the list that shows the words. */
    private static View listRow(RecyclerView list, String words) {
        View row = inList(list, words);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }
}
