package com.calmenia.biblevip.function;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.CountryCityActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

import stubserver.StubServer;

/** The function tab's tests start from the installed app's start and its function tab. */
public abstract class FunctionTestBase extends AppTestBase {
    protected MainActivity main;

    /** Starts the app past its first-launch flow and opens the function tab. */
    protected FunctionFragment functionTab() throws Exception {
        PersonPre.saveReadingBibleId("bible_cuv_simple");
        main = openMain();
        tap(main.findViewById(R.id.tab_function));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionFragment) return (FunctionFragment) f;
        }
        throw new AssertionError("no function tab");
    }

    /** Taps a button of the function tab and follows to the screen it opens. */
    protected <T extends Activity> T open(FunctionFragment tab, int button, Class<T> screen) throws Exception {
        tap(tab.getView().findViewById(button));
        return followTo(screen);
    }

    /** The function tab's study groups, then the first of the signed-in reader's groups once the list shows count of them. */
    protected BibleStudyGroupDesActivity firstGroup(int count) throws Exception {
        BibleStudyGroupActivity groups = open(functionTab(), R.id.bible_check, BibleStudyGroupActivity.class);
        RecyclerView mine = fragment(groups, BibleStudyGroupFragment.class).getView().findViewById(R.id.center_list);
        waitUntil(() -> items(mine) == count);
        tap(row(mine, 1));
        return followTo(BibleStudyGroupDesActivity.class);
    }

    /**
     * A three-day plan of reader01 on the server, begun daysAgo days ago at midnight (so today is
     * day daysAgo + 1): froms 2 when joined from the square plan sq_creation, 0 when made by the reader.
     */
    protected JsonObject planBegun(int daysAgo, int froms) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -daysAgo);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        JsonObject plan = server.seed("plans.json").getAsJsonObject().getAsJsonArray("square").get(0).getAsJsonObject().deepCopy();
        for (String k : new String[]{"sort", "ucount", "ftime", "gid", "gsorts", "gtitle"}) plan.remove(k);
        plan.addProperty("planid", "p100001_a");
        plan.addProperty("userId", "100001");
        plan.addProperty("formid", froms == 2 ? "sq_creation" : "");
        plan.addProperty("froms", froms);
        if (froms == 0) plan.addProperty("cuid", "100001");
        plan.addProperty("opens", 0);
        plan.addProperty("startTime", start.getTimeInMillis());
        plan.addProperty("history", false);
        plan.addProperty("endTime", 0);
        plan.add("records", new JsonObject());
        server.accounts.byId("100001").list("plan").add(plan);
        return plan;
    }

    /** A view a screen keeps in a field of its own (one it adds to a list as a header, say). */
    @SuppressWarnings("unchecked")
    protected static <V> V field(Object screen, String name) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (V) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What another user does on their own phone: a call to the server as that user, its data back. */
    protected JsonElement call(String userId, String api, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder("userId=" + userId + "&token=" + server.accounts.login(server.accounts.byId(userId)));
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + StubServer.path(api)).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (reply.get("code").getAsInt() != 200) throw new AssertionError(api + ": " + reply);
                return reply.get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Downloads an archive from the server and extracts it into dir, as the resource screens do. */
    protected void install(String path, String dir) throws Exception {
        File archive = File.createTempFile("download", ".7z");
        try (InputStream in = new URL(server.url() + path).openStream()) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(dir).mkdirs();
        int before = new File(dir).list().length;
        Z7ExtractFile.extractFile(archive.getPath(), dir);
        waitUntil(() -> new File(dir).list().length > before);
    }

    /** Items in a list that LRecyclerViewAdapter wraps (without its refresh header and footer). */
    protected static int items(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2;
    }

    /** Taps item i of a list that LRecyclerViewAdapter wraps (its refresh header comes first). */
    protected void tapItem(RecyclerView list, int i) throws InterruptedException {
        tap(row(list, i + 1));
    }

    /** The intent that caller started last for a result. */
    protected static Intent requestOf(Activity caller) {
        return Shadows.shadowOf(caller).peekNextStartedActivityForResult().intent;
    }

    /** Hands the result that callee finished with back to caller, as Android does. */
    protected void result(Activity caller, Intent request, Activity callee) throws InterruptedException {
        Shadows.shadowOf(caller).receiveResult(request, Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
        settle();
    }

    private final java.util.Map<Activity, ActivityController<?>> screens = new java.util.HashMap<>();

    /** As AppTestBase's, keeping hold of the screen's lifecycle (see backTo). */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /** Back on a screen from the one it opened: it goes through onPause and onResume, as on a phone. */
    protected void backTo(Activity screen) throws InterruptedException {
        screens.get(screen).pause().resume();
        settle();
    }

    protected void tap(Activity a, int id) throws InterruptedException {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        tap(v);
    }

    /** Picks a place on a screen with a place field (layout_location), level by level, as a user does. */
    protected void place(Activity screen, String country, String province, String city) throws Exception {
        tap(screen, R.id.layout_location);
        Intent place = requestOf(screen);
        CountryCityActivity first = pick(followTo(CountryCityActivity.class), country);
        Intent next = requestOf(first);
        CountryCityActivity second = pick(followTo(CountryCityActivity.class), province);
        Intent last = requestOf(second);
        CountryCityActivity third = pick(followTo(CountryCityActivity.class), city);
        result(second, last, third);
        result(first, next, second);
        result(screen, place, first);
    }

    /** Taps the place of that name in the list. */
    private CountryCityActivity pick(CountryCityActivity level, String name) throws Exception {
        RecyclerView places = level.findViewById(R.id.recyclerView);
        waitUntil(() -> places.getAdapter() != null && places.getAdapter().getItemCount() > 0);
        for (int i = 0; i < places.getAdapter().getItemCount(); i++) {
            View row = row(places, i);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                tap(row);
                return level;
            }
        }
        throw new AssertionError("no place " + name);
    }
}
