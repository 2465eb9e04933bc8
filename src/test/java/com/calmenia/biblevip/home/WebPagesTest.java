/*
 * Runs the app under Robolectric against a local server to check three flows. The first opens a
 * collected web function from the Discover tab, copies its address, and sends it to the background
 * so a second function opens in the other web screen. The second checks that four web screens
 * answer the page's user-info bridge call only while the loaded page is on the server's site. The
 * third opens a chapter's picture viewer from the reader. The HomeTestBase helpers tap views,
 * follow started activities, and use waitUntil to hold each assertion until the asynchronous work
 * it depends on has finished.
 */
package com.calmenia.biblevip.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.RecommendDto;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import stubserver.StubServer;

/** A web function opened from the Discover tab, what its pages get of the user, and the photos of a chapter opened from the reader. */
public class WebPagesTest extends HomeTestBase {

    @Test
    public void runsAWebFunctionCopiesItsAddressAndKeepsItInTheBackground() throws Exception {
        // The two applink entries go into this account's server-side list before the home screen
        // opens, so the Discover tab gets them on its first fetch.
        signIn("100001");
        // The user collected the map page and a timeline earlier.
        server.accounts.byId("100001").list("applink").add(StubServer.obj("id", 9001, "orid", 11, "type", 0,
                "name", "Bible Map", "icon", "", "links", server.url() + "/common/map.html", "sorts", 0, "remarks", ""));
        // With sorts 0 for the map and 1 for the timeline, the map is row 0 and the timeline is
        // row 1, as the two URL assertions below confirm.
        server.accounts.byId("100001").list("applink").add(StubServer.obj("id", 9002, "orid", 12, "type", 0,
                "name", "Timeline", "icon", "", "links", server.url() + "/common/timeline.html", "sorts", 1, "remarks", ""));
        openHome();
        tap(main.findViewById(R.id.tab_function));
        RecyclerView links = fragment(main, FunctionFragment.class).getView().findViewById(R.id.grid_function_more);
        // The grid fills from a server reply, so tapping has to wait until the adapter holds both
        // links.
        waitUntil(() -> links.getAdapter().getItemCount() == 2);
        tap(row(links, 0));
        FunctionWebActivity page = followTo(FunctionWebActivity.class);
        WebView web = page.findViewById(R.id.web_show);
        // The web view loads the entry's links value unchanged.
        assertEquals(server.url() + "/common/map.html", Shadows.shadowOf(web).getLastLoadedUrl());

        tap(page.findViewById(R.id.web_more));
        // The more button opens a popup window, and its menu is the recycler inside that popup's
        // content view.
        RecyclerView menu = Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        tap(row(menu, 2));   // copy the address
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The check only needs the copied text to start with the address, so anything appended
        // after it still passes.
        assertTrue(copied, copied.startsWith(server.url() + "/common/map.html"));

        // Kept running in the background, the page gives way to a second web function in the other page.
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay drawing allowed just before, row 5 of the same menu moves the page's task
        // to the back, as asserted next.
        tap(page.findViewById(R.id.web_more));
        tap(row(Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view), 5));
        assertTrue(Shadows.shadowOf(page).isTaskMovedToBack());
        // While the first function still runs, tapping the second link opens
        // FunctionOtherWebActivity rather than another FunctionWebActivity.
        tap(row(links, 1));
        FunctionOtherWebActivity other = followTo(FunctionOtherWebActivity.class);
        assertEquals(server.url() + "/common/timeline.html", Shadows.shadowOf((WebView) other.findViewById(R.id.web_show)).getLastLoadedUrl());
    }

    @Test
    public void givesTheUserOnlyToPagesOfTheSiteTheWebPageOpened() throws Exception {
        // The nickname from the signed-in account's info is the value the bridge must return as
        // data.name.
        String nick = signIn("100001").info.get("nickName").getAsString();
        // An id and a link are all these screens are given to start from.
        RecommendDto map = new RecommendDto();
        map.setId(9001);
        map.setLinks(server.url() + "/common/map.html");
        Activity from = openMain();
        FunctionWebActivity.start(from, map);
        FunctionOtherWebActivity.start(from, map);
        FunctionLowWebActivity.start(from, map);
        PublicWebActivity.start(from, server.url() + "/common/map.html", false);
        // Four screens were started in order, and each follow() takes the next one, so the loop
        // runs once per screen.
        for (int i = 0; i < 4; i++) {
            WebView web = follow().findViewById(R.id.web_show);
            assertEquals(nick, JsonParser.parseString(userInfos(web)).getAsJsonObject().getAsJsonObject("data").get("name").getAsString());
            web.loadUrl("https://outside.example/");   // the user follows a link out of the site
            // After the page leaves the server's site, the same call returns null.
            assertNull(userInfos(web));
        }
    }

    /** What the page in the web view gets when it asks the app for the user, for the service the server knows. */
    private String userInfos(WebView web) throws Exception {
        // The object registered under this JavaScript name is looked up and called by reflection,
        // so the test needs only the method's name and parameter types.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("InHimBibleOpenService");
        Method ask = bridge.getClass().getMethod("getUserInfos", String.class, String.class, int.class, int.class, int.class);
        // setAccessible lets invoke succeed even when the bridge's class is not public, as with an
        // inner or anonymous class.
        ask.setAccessible(true);
        // The page asks from the web view's own thread, and waits while the app answers on the main one.
        FutureTask<Object> call = new FutureTask<>(() -> ask.invoke(bridge, "svc_reading_companion_01", "c0ffee00c0ffee00c0ffee00c0ffee00", 1, 0, 1));
        new Thread(call).start();
        // Polling isDone keeps the test thread free to run the main looper; blocking in get here
        // would stop the app's answer on the main thread from ever being processed.
        waitUntil(call::isDone);
        // The task is already done, so get returns at once, and any failure from invoke comes back
        // wrapped in an ExecutionException.
        return (String) call.get();
    }

    @Test
    public void showsTheChapterPictures() throws Exception {
        // Chapter pictures are switched on before the reader opens, so row 1 of the reader list
        // can show its picture container.
        PersonPre.saveChapterImgShow(true);
        View r = openHome().getView();
        RecyclerView reader = r.findViewById(R.id.ver_show_list);
        waitUntil(() -> row(reader, 1).findViewById(R.id.chapter_img_container).getVisibility() == View.VISIBLE);
        tap(row(reader, 1).findViewById(R.id.chapter_img));
        PhotoShowActivity photos = followTo(PhotoShowActivity.class);
        // The viewer is started with exactly one picture URL for this chapter.
        assertEquals(1, photos.getIntent().getStringArrayListExtra("extraPicUrl").size());
    }
}
