package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.utils.PersonPre;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

/** A web function opened from the Discover tab, and the photos of a chapter opened from the reader. */
public class WebPagesTest extends HomeTestBase {

    @Test
    public void runsAWebFunctionCopiesItsAddressAndKeepsItInTheBackground() throws Exception {
        signIn("100001");
        // The user collected the map page and a timeline earlier.
        server.accounts.byId("100001").list("applink").add(StubServer.obj("id", 9001, "orid", 11, "type", 0,
                "name", "Bible Map", "icon", "", "links", server.url() + "/common/map.html", "sorts", 0, "remarks", ""));
        server.accounts.byId("100001").list("applink").add(StubServer.obj("id", 9002, "orid", 12, "type", 0,
                "name", "Timeline", "icon", "", "links", server.url() + "/common/timeline.html", "sorts", 1, "remarks", ""));
        openHome();
        tap(main.findViewById(R.id.tab_function));
        RecyclerView links = fragment(main, FunctionFragment.class).getView().findViewById(R.id.grid_function_more);
        waitUntil(() -> links.getAdapter().getItemCount() == 2);
        tap(row(links, 0));
        FunctionWebActivity page = followTo(FunctionWebActivity.class);
        WebView web = page.findViewById(R.id.web_show);
        assertEquals(server.url() + "/common/map.html", Shadows.shadowOf(web).getLastLoadedUrl());

        tap(page.findViewById(R.id.web_more));
        RecyclerView menu = Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        tap(row(menu, 2));   // copy the address
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(server.url() + "/common/map.html"));

        // Kept running in the background, the page gives way to a second web function in the other page.
        ShadowSettings.setCanDrawOverlays(true);
        tap(page.findViewById(R.id.web_more));
        tap(row(Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view), 5));
        assertTrue(Shadows.shadowOf(page).isTaskMovedToBack());
        tap(row(links, 1));
        FunctionOtherWebActivity other = followTo(FunctionOtherWebActivity.class);
        assertEquals(server.url() + "/common/timeline.html", Shadows.shadowOf((WebView) other.findViewById(R.id.web_show)).getLastLoadedUrl());
    }

    @Test
    public void showsTheChapterPictures() throws Exception {
        PersonPre.saveChapterImgShow(true);
        View r = openHome().getView();
        RecyclerView reader = r.findViewById(R.id.ver_show_list);
        waitUntil(() -> row(reader, 1).findViewById(R.id.chapter_img_container).getVisibility() == View.VISIBLE);
        tap(row(reader, 1).findViewById(R.id.chapter_img));
        PhotoShowActivity photos = followTo(PhotoShowActivity.class);
        assertEquals(1, photos.getIntent().getStringArrayListExtra("extraPicUrl").size());
    }
}
