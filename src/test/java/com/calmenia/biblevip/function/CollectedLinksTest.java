/*
 * Signs in and opens the link collection screen from the function tab. There it adds, renames,
 * deletes and reorders links, checking each change in the account's applink records on the stub
 * server. The stored list is fetched once and checked again after each change, so the waits rely
 * on the server updating that same list. At the end the collection screen's result is handed to
 * the main screen by hand. The tab's grid must then list two links, the custom one first, and open
 * it.
 */
package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.function.application.ApplicationCollectActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CollectedLinksTest extends FunctionTestBase {

    @Test
    public void addCustomRenameDeleteThenOpenFromTheTab() throws Exception {
        signIn("100001");
        FunctionFragment tab = functionTab();
        ApplicationCollectActivity collect = open(tab, R.id.add_application, ApplicationCollectActivity.class);
        ListView catalogue = collect.findViewById(R.id.collect_list);
        // The catalogue lists two sections, each with a grid of links.
        waitUntil(() -> catalogue.getChildCount() == 2);
        RecyclerView mine = collect.findViewById(R.id.added_collect);
        // Add the catalogue's first two links, then a custom one.
        GridView links = catalogue.getChildAt(0).findViewById(R.id.function_grid);
        tap(links.getChildAt(0).findViewById(R.id.function_select));
        tap(links.getChildAt(1).findViewById(R.id.function_select));
        waitUntil(() -> mine.getAdapter().getItemCount() == 2);
        tap(collect, R.id.add_app);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.add_input_name)).setText("Psalms");
        ((EditText) dialog.findViewById(R.id.add_input_website)).setText(server.url() + "/common/psalms.html");
        tap(dialog.findViewById(R.id.confirm));
        waitUntil(() -> mine.getAdapter().getItemCount() == 3);
        List<JsonObject> stored = server.accounts.byId("100001").list("applink");
        assertEquals(3, stored.size());
        // Rename the first: a long press enters edit mode with it selected.
        lay(mine);
        // The list was laid out just before, so its rows exist to be pressed.
        mine.getChildAt(0).findViewById(R.id.item_back).performLongClick();
        settle();
        ((EditText) collect.findViewById(R.id.function_edit_name)).setText("Maps");
        tap(collect, R.id.complete_edit);
        // The new name lands in the first record's remarks field.
        waitUntil(() -> "Maps".equals(stored.get(0).get("remarks").getAsString()));
        // Delete the second, then drag the custom link to the front by its handle.
        lay(mine);
        // In edit mode this tap on the second link asks to remove it; after the confirm the server
        // and the list each hold two.
        tap(mine.getChildAt(1).findViewById(R.id.function_select));
        confirm();
        waitUntil(() -> stored.size() == 2 && mine.getAdapter().getItemCount() == 2);
        lay(mine);
        View custom = mine.getChildAt(1);
        // Presses near the custom link's top, then moves it left in four steps of a third of its
        // width, 4/3 of a width in all, past the first link, settling after each step.
        float x = custom.getLeft() + custom.getWidth() / 2f, y = custom.getTop() + 20;
        long t = SystemClock.uptimeMillis();
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            mine.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - i * custom.getWidth() / 3f, y, 0));
            settle();
        }
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - custom.getWidth() * 4 / 3f, y, 0));
        settle();
        tap(collect, R.id.activity_back);
        // Robolectric does not deliver an activity result on its own, so the collection screen's
        // request is answered here with RESULT_CANCELED and no data.
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        RecyclerView grid = tab.getView().findViewById(R.id.grid_function_more);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        // Ordering by sorts must put the custom link first after the drag.
        stored.sort(java.util.Comparator.comparingInt(o -> o.get("sorts").getAsInt()));
        assertEquals("Psalms", stored.get(0).get("name").getAsString());
        lay(grid);
        tap(grid.getChildAt(0));
        followTo(FunctionWebActivity.class);
    }

    /**
     * Measures and lays a view out at exactly 1000 by 1000 pixels so its children get positions
     * before they are tapped or dragged.
     */
    private static void lay(View v) {
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        v.measure(exactly, exactly);
        v.layout(0, 0, 1000, 1000);
    }
}
