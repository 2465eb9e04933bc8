package com.calmenia.biblevip.home;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.PersonPre;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * What the reader's tests share: the installed app (first launch done, reading the bundled
 * translation from Genesis 1) opened from its launcher on the home tab, and taps on verse text.
 */
public abstract class HomeTestBase extends AppTestBase {
    protected MainActivity main;
    protected HomeFragment home;

    /** The app past its first launch, opened from the launcher on the reader at Genesis 1. */
    protected HomeFragment openHome() throws Exception {
        PersonPre.saveReadingBibleId("bible_cuv_simple");
        PersonPre.saveReadRecord(0);
        main = openMain();
        home = fragment(main, HomeFragment.class);
        return home;
    }

    /** The shown text view that holds the words, searched under root. */
    protected static TextView text(View root, String words) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = g.getChildAt(i).getVisibility() == View.VISIBLE ? text(g.getChildAt(i), words) : null;
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The speech engine of a reader, come up as Android brings it up once bound. */
    protected static ShadowTextToSpeech speech(AiSpeakUtil reader) throws Exception {
        Field f = AiSpeakUtil.class.getDeclaredField("tts");
        f.setAccessible(true);
        TextToSpeech tts = (TextToSpeech) f.get(reader);
        ShadowTextToSpeech shadow = Shadows.shadowOf(tts);
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadow;
    }

    /** Taps the words in a text as a user does: the clickable span under them answers. */
    protected void tapWords(View root, String words) throws InterruptedException {
        TextView t = text(root, words);
        if (t == null) throw new AssertionError("no text '" + words + "'");
        CharSequence s = t.getText();
        int at = s.toString().indexOf(words);
        ClickableSpan[] spans = s instanceof Spanned ? ((Spanned) s).getSpans(at, at + words.length(), ClickableSpan.class) : new ClickableSpan[0];
        if (spans.length == 0) {
            tap(t);
            return;
        }
        spans[spans.length - 1].onClick(t);
        settle();
    }

    /** The row of a list at an adapter position, scrolled to and laid out as on screen. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return AppTestBase.row(list, position);
    }

    /** The text holding the words in one of the list's rows, or null. */
    protected static TextView inList(RecyclerView list, String words) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            TextView t = text(row(list, p), words);
            if (t != null) return t;
        }
        return null;
    }

    /** A started screen has finished: its result goes back to the screen that started it. */
    protected void back(Activity child, Activity parent) throws InterruptedException {
        Shadows.shadowOf(parent).receiveResult(new Intent(parent, child.getClass()),
                Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
