package com.calmenia.biblevip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.test.DictionaryView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A tapped word is looked up in the dictionary in use, or else on the web. */
public class WordLookupTest extends UtilsTestBase {

    @Test
    public void tappedWordShowsEntryOrWebSearch() throws Exception {
        MainActivity main = openMain();
        // The English dictionary, downloaded from the server and in use.
        File archive = new File(AppConstants.downLoadMain, "free_bible_dictionarys.7z");
        try (InputStream in = new URL(server.url() + "/files/dictionary/free_bible_dictionarys.7z").openStream()) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        boolean[] done = new boolean[1];
        Z7ExtractFile.extractFile(main, archive.getPath(), DownloadUtils.downDictionary, new Z7ExtractFile.ExtractFileListener() {
            @Override
            public void onSucceed() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        waitUntil(() -> done[0]);
        PersonPre.saveDictionaryRead("free_bible_dictionarys");

        main.onLinWordsClick(new UnderlineEntity("Word", 1));
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dragLayout).getVisibility());
        ViewFlipper pages = main.findViewById(R.id.view_pages);
        WebView entry = pages.getCurrentView().findViewById(R.id.web_show);
        Object page = Shadows.shadowOf(entry).getLastLoadDataWithBaseURL();
        assertTrue(((String) page.getClass().getField("data").get(page)).contains("Greek logos"));

        // A word the dictionary lacks: no entry, and the web search looks it up instead.
        main.onLinWordsClick(new UnderlineEntity("firmament", 1));
        settle();
        assertEquals(View.VISIBLE, pages.getCurrentView().findViewById(R.id.layout_error).getVisibility());
        tap(main.findViewById(R.id.tv_drag_show_all));
        WebView search = first(pages.getCurrentView().findViewById(R.id.layout_web), WebView.class);
        assertEquals("https://m.baidu.com/s?word=firmament", Shadows.shadowOf(search).getLastLoadedUrl());
    }

    @Test
    public void lookupWhilePagesShowKeepsItsWebSearch() throws Exception {
        // One entry's page is shown, then a term with several entries is looked up.
        DictionaryView panel = panelWithDictionary();
        panel.setSerMessage("Abraham");
        panel.setSerMessage("h");
        panel.showBaidu();
        WebView search = first(panel.findViewById(R.id.layout_web), WebView.class);
        assertEquals("https://m.baidu.com/s?word=h", Shadows.shadowOf(search).getLastLoadedUrl());
    }

    @Test
    public void entriesFoundInOtherCaseShowTheirTitles() throws Exception {
        // "b" finds Bethlehem and Abraham, as the search ignores case.
        DictionaryView panel = panelWithDictionary();
        panel.setSerMessage("b");
        View first = row(panel.findViewById(R.id.recycler_history), 0);
        assertEquals("Bethlehem", ((TextView) first.findViewById(R.id.dic_search_name)).getText().toString());
    }

    /** The main screen's dictionary panel, with a dictionary in use. */
    private DictionaryView panelWithDictionary() throws Exception {
        MainActivity main = openMain();
        useDictionary();
        return main.findViewById(R.id.layout_fragment);
    }
}
