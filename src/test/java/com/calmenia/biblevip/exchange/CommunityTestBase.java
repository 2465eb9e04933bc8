package com.calmenia.biblevip.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import org.robolectric.Shadows;

/** What the community and idea tests share: the signed-in app's main screen, the page's links, lists. */
public abstract class CommunityTestBase extends AppTestBase {
    protected MainActivity main;

    /** The installed app started from its launcher, with the given seeded user signed in. */
    protected MainActivity mainAs(String userId) throws Exception {
        PersonPre.saveExchangeNoticeHasShow(true);
        signIn(userId);
        return main = openMain();
    }

    /** The community page asks the phone for something through a bible://service link. */
    protected void link(WebView web, String url) throws InterruptedException {
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
    }

    protected static String lastUrl(WebView web) {
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** The row of an LRecyclerView's own list (past its headers) at a position. */
    protected static View item(RecyclerView list, int position) {
        LRecyclerViewAdapter a = (LRecyclerViewAdapter) list.getAdapter();
        for (int p = 0; p < a.getItemCount(); p++) if (a.innerPosition(p) == position) return row(list, p);
        throw new AssertionError("no item " + position);
    }

    /** How many rows an LRecyclerView's own list has. */
    protected static int items(RecyclerView list) {
        LRecyclerViewAdapter a = (LRecyclerViewAdapter) list.getAdapter();
        int n = 0;
        for (int p = 0; p < a.getItemCount(); p++) if (a.innerPosition(p) >= 0) n++;
        return n;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A started screen has finished: its result goes back to the screen that started it. */
    protected void back(Activity child, Activity parent) throws InterruptedException {
        Shadows.shadowOf(parent).receiveResult(new Intent(parent, child.getClass()),
                Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        settle();
    }

    /** A view of the dialog that the screen in front shows last. */
    protected View inDialog(int id) {
        Dialog d = frontDialog();
        View v = d == null ? null : d.findViewById(id);
        if (v == null) throw new AssertionError("no dialog view " + id);
        return v;
    }

    /** A view of the popup shown last. */
    protected View inPopup(int id) {
        return Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    protected static int resultOf(Activity a) {
        return Shadows.shadowOf(a).getResultCode();
    }
}
