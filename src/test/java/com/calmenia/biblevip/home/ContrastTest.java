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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

import stubserver.StubServer;

/** Translations side by side: choosing and downloading one, colouring it, reading them aloud. */
public class ContrastTest extends HomeTestBase {

    @Test
    public void comparesDownloadedTranslationsAndReadsThemAloud() throws Exception {
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_contrast));
        ContrastActivity contrast = followTo(ContrastActivity.class);

        tap(contrast.findViewById(R.id.contrast_more));
        ContrastTranslateChooseActivity choose = followTo(ContrastTranslateChooseActivity.class);
        RecyclerView languages = choose.findViewById(R.id.recycler_top);
        RecyclerView offered = choose.findViewById(R.id.recycle_language);
        waitUntil(() -> offered.getAdapter() != null && languages.getAdapter().getItemCount() > 0);
        for (int p = 0; p < languages.getAdapter().getItemCount(); p++) {
            if (text(row(languages, p), "English") != null) tap(row(languages, p));
        }
        View asv = null;
        for (int p = 0; p < offered.getAdapter().getItemCount(); p++) {
            if (text(row(offered, p), "American Standard Version") != null) asv = row(offered, p);
        }
        tap(asv.findViewById(R.id.download_icon));
        RecyclerView downloaded = choose.findViewById(R.id.recycle_download);
        waitUntil(() -> inList(downloaded, "American Standard Version") != null);
        View row = inList(downloaded, "American Standard Version");
        while (row.getParent() != downloaded) row = (View) row.getParent();
        tap(row.findViewById(R.id.contrast_color));
        ContrastColorSetActivity colours = followTo(ContrastColorSetActivity.class);
        ((GridView) colours.findViewById(R.id.contrast_color_grid)).performItemClick(null, 3, 3);
        colours.onBackPressed();
        back(colours, choose);
        assertTrue(PersonPre.getContrastColorMap().contains("bible_american_standard_version"));
        choose.finish();
        back(choose, contrast);

        RecyclerView page = fragment(contrast, ContrastFragment.class).getView().findViewById(R.id.contrast_list);
        waitUntil(() -> inList(page, "created the heavens and the earth") != null);
        assertNotNull(inList(page, "created the heaven and the earth"));

        ShadowTextToSpeech speech = speech(AiSpeakPlanUtil.getInstance());
        tap(contrast.findViewById(R.id.play_all_contrast));
        assertTrue(speech.getLastSpokenText().contains("behold, it was very good"));   // read to the end of the page
    }

    @Test
    public void aTranslationWhoseUpdateCannotBeUnpackedKeepsItsText() throws Exception {
        View r = openHome().getView();
        tap(r.findViewById(R.id.home_contrast));
        ContrastActivity contrast = followTo(ContrastActivity.class);
        tap(contrast.findViewById(R.id.contrast_more));
        ContrastTranslateChooseActivity choose = followTo(ContrastTranslateChooseActivity.class);
        RecyclerView languages = choose.findViewById(R.id.recycler_top);
        RecyclerView offered = choose.findViewById(R.id.recycle_language);
        waitUntil(() -> offered.getAdapter() != null && languages.getAdapter().getItemCount() > 0);
        for (int p = 0; p < languages.getAdapter().getItemCount(); p++) {
            if (text(row(languages, p), "English") != null) tap(row(languages, p));
        }
        View asv = inList(offered, "American Standard Version");
        while (asv.getParent() != offered) asv = (View) asv.getParent();
        tap(asv.findViewById(R.id.download_icon));
        RecyclerView downloaded = choose.findViewById(R.id.recycle_download);
        waitUntil(() -> inList(downloaded, "American Standard Version") != null);

        // A newer edition, whose download arrives cut short.
        server.onPath("/files/bible/cut.7z", q -> new StubServer.Raw(200, "application/x-7z-compressed", new byte[]{'7', 'z'}));
        JsonObject bibles = server.seed("catalog.json").getAsJsonObject().getAsJsonObject("bibles");
        bibles.addProperty("version", bibles.get("version").getAsInt() + 1);
        for (JsonElement item : bibles.getAsJsonArray("item")) {
            if ("bible_american_standard_version".equals(item.getAsJsonObject().get("id").getAsString())) {
                item.getAsJsonObject().addProperty("vers", 2);
                item.getAsJsonObject().addProperty("downUrl", server.url() + "/files/bible/cut.7z");
            }
        }
        choose.finish();
        back(choose, contrast);
        tap(contrast.findViewById(R.id.contrast_more));
        ContrastTranslateChooseActivity again = followTo(ContrastTranslateChooseActivity.class);
        RecyclerView listed = again.findViewById(R.id.recycle_download);
        waitUntil(() -> listed.getAdapter() != null && inList(listed, "American Standard Version") != null);
        View row = inList(listed, "American Standard Version");
        while (row.getParent() != listed) row = (View) row.getParent();
        tap(row.findViewById(R.id.down_container));
        ContrastBookDetailActivity detail = followTo(ContrastBookDetailActivity.class);
        tap(detail.findViewById(R.id.bible_update));
        waitUntil(() -> server.requested.contains("/files/bible/cut.7z"));
        settle();
        assertTrue(new File(DownloadUtils.downBook, "bible_american_standard_version.db").exists());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bible_update).getVisibility());
    }
}
