/*
 * Tests the verse text path under Robolectric against the app's own classes. BibleTextTools turns
 * marked-up verse strings into typed parts and links. BibleUiTools draws a verse's JSON parts into
 * a spannable with heading, number, clickable words, highlight spans and note markers. The DAO and
 * database tools read verses back from SQLite files, including AES-encrypted content. Preferences
 * saved through PersonPre are in effect when a build runs, so each test saves them before it calls
 * getTextBuiledr.
 */
package com.calmenia.biblevip.bibletools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.TextView;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.LabelDto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The verse text rules the readers rest on: the parts of a verse, its markup, how it is drawn, and encrypted text. */
public class VerseTextRulesTest extends AppTestBase {
    /**
     * Three parts: the first, with f 2 and b 1, is drawn as the heading; the other two have f 0
     * and form the body, and the first of those holds a <u> word.
     */
    static final String VERSE = "[{\"f\":2,\"t\":0,\"b\":1,\"d\":\"The Word of Life\"},"
            + "{\"f\":0,\"t\":0,\"b\":0,\"d\":\"of the <u>Word</u> of life;\"},{\"f\":0,\"t\":0,\"b\":0,\"d\":\" declare we\"}]";

    /**
     * Runs before every test, so each one starts from what freshStorage sets up rather than from
     * preferences, highlights or book files an earlier test left.
     */
    @Before
    public void ownStorage() throws Exception {
        freshStorage();
    }

    /**
     * Renders each part as type:body, adds =note only when mStr is not null, and ends each with
     * '|'; for example "2:God=Elohim|". An empty list gives "".
     */
    static String parts(List<UnderlineEntity> list) {
        StringBuilder sb = new StringBuilder();
        for (UnderlineEntity e : list) {
            sb.append(e.getType()).append(':').append(e.getBody()).append(e.getmStr() == null ? "" : "=" + e.getmStr()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void markupSplitsIntoTypedParts() {
        BibleTextTools tools = new BibleTextTools();
        // Untagged text comes back as type 0, <u> as 1 and <i> as 3, and the trailing "; " is kept
        // as its own type 0 part.
        assertEquals("0:of the |1:Word|0: of |3:life|0:; |", parts(tools.getUnderline("of the <u>Word</u> of <i>life</i>; ")));
        // An Old Testament bracket hangs its note on the text before it.
        assertEquals("2:God=Elohim|0: said|", parts(tools.getUnderline("God<m>Elohim</m> said")));
        // replace drops the tags but keeps their text, while doTitle drops the <u> text too, so
        // "A<u>B</u>C" becomes "AC".
        assertEquals("the Word of life", tools.replace("the <u>Word</u> of life"));
        assertEquals("AC", BibleTextTools.doTitle("A<u>B</u>C"));

        // The JSON between {{ }} is parsed into the link's dtos and cut from the message, leaving
        // "{{}}". The verse list stays the string "[1,2]".
        List<BibleLinkEntity> links = tools.getLink("<l>John 1:1{{[{\"b\":43,\"c\":1,\"v\":\"[1,2]\"}]}}</l>");
        assertEquals("John 1:1{{}}", links.get(0).getMsg());
        assertEquals(43, links.get(0).getDtos().get(0).getB());
        assertEquals("[1,2]", links.get(0).getDtos().get(0).getV());
    }

    @Test
    public void verseIsDrawnFromItsParts() throws Exception {
        BaseBibleActivity activity = Robolectric.buildActivity(BaseBibleActivity.class).setup().get();
        // A TypeToken is needed because Gson cannot see a List's element type from a plain class.
        List<NewBibleTextEntity> parts = new Gson().fromJson(VERSE, new TypeToken<List<NewBibleTextEntity>>() {
        }.getType());
        BibleReadEntity verse = new BibleReadEntity();
        verse.setBid("62");
        verse.setCid("1");
        verse.setVid("1");
        verse.setBn("1 John");
        // Collects the words the clickable spans hand to the listener, so the click can be checked
        // after it happens.
        List<UnderlineEntity> tapped = new ArrayList<>();
        BibleUiTools ui = new BibleUiTools(activity, "bible_cuv_simple");
        // Only onLinkWordsClick records anything; the other callbacks are left empty because this
        // test does not reach them.
        ui.setBibleClick(new BibleUiTools.BibleClickListener() {
            public void onBodyClick(BibleReadEntity entity, String id) {
            }

            public void onBodyLongClick(BibleReadEntity entity, String id) {
            }

            public void onLinkWordsClick(UnderlineEntity word) {
                tapped.add(word);
            }

            public void onLinkClick(BibleLinkEntity link) {
            }
        });

        // These three settings are read while the spannable is built, so they must be saved before
        // getTextBuiledr runs.
        PersonPre.saveShowVerseTitle(true);
        PersonPre.saveIsVerseNumShow(true);
        PersonPre.saveVerseUnderlinkClick(true);
        SpannableStringBuilder text = ui.getTextBuiledr(verse, parts, false, false);
        // The heading and its line break, the number once for the verse's two body parts, then the body.
        assertEquals("The Word of Life\n1of the Word of life; declare we", text.toString());
        // Nothing is highlighted yet, so no background spans are expected.
        assertEquals(0, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
        // The heading has "Word of Life" with a capital L, so this search finds the body's
        // underlined word, not the heading.
        int word = text.toString().indexOf("Word of life");
        // Takes the first clickable span at that character. Clicking it passes the <u> part, of
        // type 1, to the listener.
        text.getSpans(word, word + 1, ClickableSpan.class)[0].onClick(new TextView(activity));
        assertEquals("Word", tapped.get(0).getBody());
        assertEquals(1, tapped.get(0).getType());

        // Headings hidden, the same verse built again and highlighted: no heading, no second number, a highlight.
        PersonPre.saveShowVerseTitle(false);
        // The label key joins translation, book, chapter and verse with '&', matching the verse
        // built above, so the next build finds it highlighted.
        new HighLightDao().addHigh(new LabelDto("bible_cuv_simple&62&1&1", "bible_cuv_simple", "KJV", 62, "1 John", 1, 1, 0L, ""));
        text = ui.getTextBuiledr(verse, parts, false, false);
        assertEquals("of the Word of life; declare we", text.toString());
        assertEquals(2, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);

        // A book's introduction (chapter 0) has no verse numbers.
        verse.setCid("0");
        // A fresh BibleUiTools is built for chapter 0. The check is only that the text does not
        // begin with the verse number 1.
        assertFalse(new BibleUiTools(activity, "bible_cuv_simple").getTextBuiledr(verse, parts, false, false).toString().startsWith("1"));
    }

    @Test
    public void aNoteOpensUnderItsOwnVerse() throws Exception {
        BaseBibleActivity activity = Robolectric.buildActivity(BaseBibleActivity.class).setup().get();
        // The note inside <m> holds an <i> word, which the dialog must show as plain text.
        List<NewBibleTextEntity> parts = new Gson().fromJson("[{\"f\":0,\"t\":0,\"b\":0,\"d\":\"have seen<m>that is, <i>with</i> our eyes</m> and heard\"}]",
                new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
        BibleReadEntity verse = new BibleReadEntity();
        verse.setBid("62");
        verse.setCid("1");
        verse.setVid("3");
        verse.setBn("1 John");
        // With this setting on, the note is drawn as a marker whose text contains "IMG", which the
        // search below relies on.
        PersonPre.saveVerseImg(true);
        SpannableStringBuilder text = new BibleUiTools(activity, "bible_cuv_simple").getTextBuiledr(verse, parts, false, false);
        // The note's marker opens it: titled with its own verse, its italic word shown once.
        int marker = text.toString().indexOf("IMG");
        text.getSpans(marker, marker + 1, ClickableSpan.class)[0].onClick(new TextView(activity));
        Dialog note = ShadowDialog.getLatestDialog();
        // The title is the book name with chapter and verse taken from the verse entity: "1 John"
        // with 1 and 3.
        assertEquals("1 John 1:3", ((TextView) note.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("that is, with our eyes", ((TextView) note.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aBookIsReadWithItsLayoutTag() throws Exception {
        BaseBibleActivity activity = Robolectric.buildActivity(BaseBibleActivity.class).setup().get();
        // The download folder is created first, so the copy below has a folder to write into.
        new File(DownloadUtils.downBook).mkdirs();
        FileUtil.copyFromAssets(activity.getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
        // 1 John: ten verses in the bundled Bible, all in the layout tagged 1.
        List<BibleReadEntity> book = new BibleV2TextDBTools(activity, "bible_cuv_simple").getBibleReadChatEntity(62);
        assertEquals(10, book.size());
        assertEquals(1, book.get(0).getTag());
    }

    @Test
    public void encryptedTranslationIsReadAsPlainText() throws Exception {
        // A 16-byte key and IV from UTF-8 strings give AES-128 in CBC mode, and PKCS5 padding
        // fills out the last block.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("calmeniaBibleKey".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("calmeniaVerseIv0".getBytes(StandardCharsets.UTF_8)));
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the stored value.
        String sealed = Base64.encodeToString(cipher.doFinal(VERSE.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        new File(DownloadUtils.downBook).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(DownloadUtils.downBook, "sealed.db"), null);
        // The table holds only the columns the read path queries for this verse.
        db.execSQL("create table bible (verse_key text, bn text, content text, bid integer, cid integer, vid integer, bnm text)");
        db.execSQL("insert into bible values ('62_1_1', '1 John', ?, 62, 1, 1, '1John')", new Object[]{sealed});
        db.close();
        // Lists the "sealed" translation with ncrypted set to 1. The test relies on this entry for
        // the DAO to decrypt content before parsing it.
        PersonPre.saveAllBibleV2List("[{\"id\":\"sealed\",\"ncrypted\":1}]");
        // Only body parts are read: the heading goes, the markup is taken out.
        assertEquals("of the Word of life; declare we",
                new BibleReadDao().getAllData("sealed", Collections.singletonList("'verse_62_1_1'")).get(0).getContent());
    }

    @Test
    public void encryptedChapterIsReadAsPlainText() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("calmeniaBibleKey".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("calmeniaVerseIv0".getBytes(StandardCharsets.UTF_8)));
        new File(DownloadUtils.downBook).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(DownloadUtils.downBook, "sealed.db"), null);
        // A chapter read needs only content, bid and cid, so the table holds just those three.
        db.execSQL("create table bible (content text, bid integer, cid integer)");
        db.execSQL("insert into bible values (?, 62, 1)", new Object[]{Base64.encodeToString(cipher.doFinal(VERSE.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP)});
        db.close();
        // The same encrypted entry is needed here, or the content would be read as the Base64
        // text.
        PersonPre.saveAllBibleV2List("[{\"id\":\"sealed\",\"ncrypted\":1}]");
        // A chapter's verse texts, as recital, widgets and reading aloud take them.
        assertEquals(Collections.singletonList("of the Word of life; declare we"),
                new BibleReadDao().getBookChapterContents("sealed", 62, 1));
    }
}
