package com.calmenia.biblevip.utils;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.data.entity.DialogDataEntity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;

import org.junit.Test;
import org.robolectric.Shadows;

/** A web page's link to Bible passages opens their verses, and copies them with the copy template. */
public class WebBibleLinkTest extends UtilsTestBase {

    @Test
    public void passageLinkPreviewsAndCopies() throws Exception {
        // Judged by the expected clipboard text: the prefix heads each passage with book and
        // chapter, each verse is its number, a space and its text, and passages are parted by a
        // blank line.
        PersonPre.saveCopySaveTemp("{\"prefix\":\"#b# #c#\",\"body\":\"#n##v# #s#\",\"suffix\":\"\"}");
        MainActivity main = openMain();
        PublicWebActivity.start(main, server.url() + "/static/notes.html", false);
        PublicWebActivity web = (PublicWebActivity) follow();

        // The reader taps a link naming Genesis 1:2-3 and Psalm 1:1.
        WebView page = web.findViewById(R.id.web_show);
        // Two passages: book 1 chapter 1 as the range fv 2 to tv 3, and book 19 chapter 1 as the
        // single verse v, given as a string.
        String passages = "[{\"b\":1,\"c\":1,\"fv\":2,\"tv\":3},{\"b\":19,\"c\":1,\"v\":\"1\"}]";
        // The JSON is URI-encoded to fit the bs query parameter; calling shouldOverrideUrlLoading
        // is what the WebView does when the link is followed.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bible://v2/openBible?bs=" + Uri.encode(passages));
        settle();
        Alert_Dialog_WebBible dialog = (Alert_Dialog_WebBible) frontDialog();
        ListView rows = dialog.findViewById(R.id.verse_show_list);
        StringBuilder shown = new StringBuilder();
        // Each row's body is joined with '|', so heading rows such as "Genesis 1" show up between
        // the verse rows, which read number, two tabs, text.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.append(((DialogDataEntity) rows.getAdapter().getItem(i)).getBody()).append('|');
        }
        assertEquals("Genesis 1|2\t\tAnd the earth was without form, and void; and darkness was upon the face of the deep."
                + " And the Spirit of God moved upon the face of the waters.|3\t\tAnd God said, Let there be light: and there was light."
                + "|Psalms 1|1\t\tBlessed is the man that walketh not in the counsel of the ungodly, nor standeth in the way of sinners,"
                + " nor sitteth in the seat of the scornful.|", shown.toString());

        tap(dialog.findViewById(R.id.copy_dialog));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Genesis 1\n2 And the earth was without form, and void; and darkness was upon the face of the deep."
                + " And the Spirit of God moved upon the face of the waters.\n3 And God said, Let there be light: and there was light."
                + "\n\nPsalms 1\n1 Blessed is the man that walketh not in the counsel of the ungodly, nor standeth in the way of sinners,"
                + " nor sitteth in the seat of the scornful.", clipboard.getText().toString());
    }
}
