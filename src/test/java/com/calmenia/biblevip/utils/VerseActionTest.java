/*
 * Drives the verse actions of the Bible reader on a signed-in account: the test taps verses in the
 * opened chapter, picks an action from the reader's bar, and checks where each action lands. Copy
 * goes to the clipboard, highlight and bookmark go to the local HighLightDao store and to the stub
 * server's per-user lists, note and share start activities, and an idea is posted from a dialog.
 * The steps share one reader activity, kept in a field that tapVerse reads, so the reader must be
 * started before any verse is tapped.
 */
package com.calmenia.biblevip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.test.ReadBibleActivity;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Accounts;

/** Act on chosen verses in the reader (BibleVerseClickTools): copy, highlight, bookmark, note, share, idea. */
public class VerseActionTest extends UtilsTestBase {
    /**
     * Set by the test before the first tapVerse call, which reads its verse list.
     */
    ReadBibleActivity read;

    /** Taps the text of verse vid of the chapter shown first (Genesis 1), as a reader does. */
    void tapVerse(int vid) throws Exception {
        // The verse rows sit in a list nested inside the reader's page list, so the outer list is
        // searched first.
        RecyclerView verses = read.findViewById(R.id.recycler_view).findViewById(R.id.recycler_item);
        // Verses are numbered from 1 and children from 0, so verse 2 is child 1; only rows the
        // list has laid out can be reached.
        TextView body = verses.getChildAt(vid - 1).findViewById(R.id.tv_body);
        Spanned text = (Spanned) body.getText();
        // Fires the first clickable span of the verse body, as a finger on the text would; the
        // body must be Spanned and carry at least one ClickableSpan.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
        settle();
    }

    @Test
    public void copyHighlightBookmarkNoteShareIdea() throws Exception {
        Accounts.User user = signIn("100001");
        // The expected clipboard text below shows what this template gives: each verse as its
        // number, a space and its text, one per line, and the suffix adding book, chapter and
        // verse range, here " (Genesis 1:1-2)".
        PersonPre.saveCopySaveTemp("{\"prefix\":\"\",\"body\":\"#fn##v# #s#\",\"suffix\":\" (#b# #c#:#vl#)\"}");
        openMain();
        read = start(new Intent(app, ReadBibleActivity.class));
        HighLightDao store = new HighLightDao();

        tapVerse(2);
        // Verse 2 is chosen before verse 1, yet the copied text lists verse 1 first, so copying
        // follows verse order, not tap order.
        tapVerse(1);
        tap(read.findViewById(R.id.bible_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 In the beginning God created the heaven and the earth.\n2 And the earth was without form, and void;"
                + " and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters. (Genesis 1:1-2)",
                clipboard.getText().toString());

        tapVerse(2);
        tap(read.findViewById(R.id.bible_draw));
        assertTrue(store.hasData("bible_cuv_simple&1&1&2"));
        // The upload to the stub server is not done when the tap returns, hence the wait.
        waitUntil(() -> !user.list("favor").isEmpty());
        assertEquals("100001&bible_cuv_simple&1&1&2", user.list("favor").get(0).get("id").getAsString());
        Spanned verse2 = (Spanned) ((TextView) ((RecyclerView) read.findViewById(R.id.recycler_item)).getChildAt(1)
                .findViewById(R.id.tv_body)).getText();
        // Child 1 is verse 2; exactly one background span means the highlight is drawn once.
        assertEquals(1, verse2.getSpans(0, verse2.length(), BackgroundColorSpan.class).length);

        tapVerse(3);
        tap(read.findViewById(R.id.bible_label));
        waitUntil(() -> !user.list("label").isEmpty());
        JsonObject label = user.list("label").get(0);
        assertEquals(3, label.get("verseId").getAsInt());
        assertTrue(store.getLabelList("100001").stream().anyMatch(l -> l.getId().equals(label.get("id").getAsString())));

        tapVerse(4);
        tap(read.findViewById(R.id.bible_note));
        // getNextStartedActivity takes the intent off the queue, so the share check below sees
        // only the share intent.
        Intent note = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MyBibleNoteActivity.class.getName(), note.getComponent().getClassName());
        tapVerse(4);
        tap(read.findViewById(R.id.bible_share));
        assertEquals(HomeShareActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tapVerse(5);
        tap(read.findViewById(R.id.bible_idea));
        DialogFragment idea = (DialogFragment) read.getSupportFragmentManager().findFragmentByTag("dialog");
        ((TextView) idea.getView().findViewById(R.id.idea_write)).setText("Light out of darkness, the first day.");
        tap(idea.getView().findViewById(R.id.submit_idea));
        // The post is answered asynchronously, so the test waits for the success toast rather than
        // checking once.
        waitUntil(() -> app.getString(R.string.idea_post_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
