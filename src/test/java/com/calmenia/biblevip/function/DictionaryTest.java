/*
 * Installs a dictionary archive, registers it as downloaded and picks it for reading. It then
 * searches it, switches between results and search history, and opens an entry. The entry's page
 * is checked for a verse link, and links are fed to the page's WebViewClient as a tap would. A
 * plain link shows its verse in a dialog; one naming the King James Version, once that is
 * installed, copies that verse with its reference.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.function.dictionary.DictionaryDetailActivity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.BibleItemDto;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class DictionaryTest extends FunctionTestBase {

    @Test
    public void searchWithHistoryAndCatalogueThenFollowAVerseLink() throws Exception {
        // addDownLoadData and saveDictionaryRead then mark the installed dictionary as downloaded
        // and as the one to read, before the search screen opens.
        install("/files/dictionary/CDROM_zh_simple.7z", DownloadUtils.downDictionary);
        BibleItemDto item = new BibleItemDto();
        item.setId("CDROM_zh_simple");
        item.setNameMin("百科辞典");
        new DictionaryDataTools().addDownLoadData(item);
        PersonPre.saveDictionaryRead("CDROM_zh_simple");

        DictionarySearchActivity search = open(functionTab(), R.id.bible_dictionary, DictionarySearchActivity.class);
        RecyclerView results = search.findViewById(R.id.dictionary_list);
        assertEquals(3, items(results)); // the catalogue
        MySearchEditText box = search.findViewById(R.id.view_search);
        box.setEditText("道");
        tap(search.findViewById(R.id.layout_do_search));
        // The term matches a single entry.
        waitUntil(() -> items(results) == 1);
        // The term went to the history, which the catalogue button switches to.
        tap(box.getTv_left());
        RecyclerView history = search.findViewById(R.id.recycler_history);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_history).getVisibility());
        // One search made, so one history entry.
        assertEquals(1, history.getAdapter().getItemCount());

        // The second tap leaves the history; the list's second row is then the entry for the term.
        tap(box.getTv_left());
        // measure(0, 0) passes UNSPECIFIED specs; the layout then gives the rows positions so
        // getChildAt(1) finds one.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 1000);
        tap(results.getChildAt(1).findViewById(R.id.title_container));
        DictionaryDetailActivity entry = followTo(DictionaryDetailActivity.class);
        assertEquals("道", ((TextView) entry.findViewById(R.id.top_title)).getText().toString());
        WebView page = entry.findViewById(R.id.web_show);
        // The entry's HTML, loaded with a base URL, holds a link to 1 John 1:1, book 62.
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("bible://openBible?b=62&c=1&v=1"));
        // The reader taps the verse link: the verse shows in a dialog.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bible://openBible?b=62&c=1&v=1");
        // settle lets the dialog that the link opens appear.
        settle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.verse_show_list);
        // The link names one verse, so the dialog lists one row.
        assertTrue(((ListView) dialog).getAdapter().getCount() == 1);

        // A link naming the KJV shows and copies the KJV's verse.
        install("/files/bible/bible_king_james_version.7z", DownloadUtils.downBook);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bible://openBible?t=bible_king_james_version&b=62&c=1&v=1");
        settle();
        // Copying puts the verse text on the clipboard, followed by its reference and version in
        // parentheses.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.copy_dialog));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("That which was from the beginning, which we have heard, which we have seen with our eyes, which we have looked upon,"
                + " and our hands have handled, of the Word of life; (1 John 1:1 KJV)", clipboard.getText().toString());
    }
}
