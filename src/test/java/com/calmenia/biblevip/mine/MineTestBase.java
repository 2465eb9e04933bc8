package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.Tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the Me tab's tests share: the installed app opened on its Me tab, typing and reading. The
 * screen is a tall phone's, so that a list shows its rows without scrolling.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class MineTestBase extends AppTestBase {

    /** Each test on a phone of its own: what an earlier test stored on this one is not there. */
    @Before
    public void ownPhone() throws Exception {
        freshStorage();
    }

    /** Starts the app past its first-launch flow and opens the Me tab. */
    protected MainActivity openMine() throws Exception {
        MainActivity main = openMain();
        tap(main.findViewById(R.id.tab_mine));
        return main;
    }

    /**
     * Taps as a user does, a moment after the last tap or message (see pause).
     */
    @Override
    protected void tap(View v) throws InterruptedException {
        pause();
        super.tap(v);
        // What the tap set moving (a list's change animation) comes to rest.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static long lastTap;

    /**
     * A user's moment between two taps: screens drop a tap within 1.5 s of the last one they took
     * (MessageCenterActivity), and toasts within a second of the last (ToastUtil).
     */
    private static void pause() throws InterruptedException {
        long last = 0;
        try {
            for (Field f : Tools.class.getDeclaredFields()) {
                if (f.getName().startsWith("lastClickTime")) {
                    f.setAccessible(true);
                    last = Math.max(last, f.getLong(null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        long until = Math.max(lastTap + 1500, Math.min(last, System.currentTimeMillis()) + 1000);
        Thread.sleep(Math.max(0, until - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
    }

    /** As AppTestBase's, with the app's clock running on meanwhile, as on a phone. */
    @Override
    protected void waitUntil(BooleanSupplier done) throws InterruptedException {
        super.waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** The row of a list (any with that id) whose text shows the given text, laid out as a phone lays it out. */
    protected static View row(Activity a, int listId, String text) {
        return row(a.getWindow().getDecorView(), listId, text);
    }

    /** The same in a dialog's or a popup's views. */
    protected static View row(View root, int listId, String text) {
        View row = rowIn(layout(root), listId, text);
        if (row == null) row = scrolledTo(root, root, listId, text);
        if (row == null) throw new AssertionError("no row shows " + text);
        return row;
    }

    /** Scrolls the lists with that id through their rows, as a finger does, until one shows the text. */
    private static View scrolledTo(View root, View v, int listId, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == listId && (v instanceof RecyclerView || v instanceof AbsListView)) {
            int count = v instanceof RecyclerView ? ((RecyclerView) v).getAdapter().getItemCount() : ((AbsListView) v).getCount();
            for (int i = 0; i < count; i++) {
                if (v instanceof RecyclerView) ((RecyclerView) v).scrollToPosition(i);
                else ((AbsListView) v).setSelection(i);
                View row = rowIn(layout(root), listId, text);
                if (row != null) return row;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = scrolledTo(root, ((ViewGroup) v).getChildAt(i), listId, text);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text, as a finger does: the list hears of it. */
    protected void tapRow(Activity a, int listId, String text) throws InterruptedException {
        tapRow(a.getWindow().getDecorView(), listId, text);
    }

    protected void tapRow(View root, int listId, String text) throws InterruptedException {
        View row = row(root, listId, text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            pause();
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            settle();
        } else {
            tap(row);
        }
    }

    protected static boolean rowShown(Activity a, int listId, String text) {
        View root = a.getWindow().getDecorView();
        return rowIn(layout(root), listId, text) != null || scrolledTo(root, root, listId, text) != null;
    }

    private static View rowIn(View v, int listId, String text) {
        if (!(v instanceof ViewGroup) || v.getVisibility() != View.VISIBLE) return null;
        ViewGroup group = (ViewGroup) v;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (v.getId() == listId && shows(child, text)) return child;
            View found = rowIn(child, listId, text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Types the text into the text field, as a user does. */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String str(int id) {
        return app.getString(id);
    }

    /** Hands the result the finished activity set to the activity that started it for a result. */
    protected void result(Activity caller, Activity finished) throws InterruptedException {
        ShadowActivity done = Shadows.shadowOf(finished);
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
        settle();
    }

    /** What another client (a desktop, a second phone) gets from the server: the reply's envelope. */
    protected JsonObject call(String mainApiOrPath, String... keyValues) {
        try {
            StringBuilder url = new StringBuilder(server.url())
                    .append(mainApiOrPath.startsWith("/") ? mainApiOrPath : StubServer.path(mainApiOrPath)).append('?');
            for (int i = 0; i < keyValues.length; i += 2) {
                url.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
            }
            try (InputStreamReader in = new InputStreamReader(new URL(url.toString()).openStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first view with the id that shows on the screen laid out. */
    protected static View shown(Activity a, int id) {
        View v = shownIn(layout(a), id);
        if (v == null) throw new AssertionError("nothing shown with id " + a.getResources().getResourceEntryName(id));
        return v;
    }

    private static View shownIn(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownIn(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the screen shows, for a failing check's message. */
    protected static String dump(Activity a) {
        StringBuilder sb = new StringBuilder();
        dump(layout(a), sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
