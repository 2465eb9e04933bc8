package com.calmenia.biblevip;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.SQLiteTools;
import com.calmenia.biblevip.utils.SharedPreferencesUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.DictionaryDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.utils.URLPre;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.Accounts;
import stubserver.StubServer;

/**
 * What every test of the app shares: the server stand-in, started fresh for each test and set as
 * the app's host through the app's own setting (URLPre.saveOtherHost), the app booted from its
 * manifest's launcher, and the started activities followed as Android would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MyApp keeps the first Application of the test JVM in a static; each test has its own.
        Field instance = MyApp.class.getDeclaredField("applicationInstance");
        instance.setAccessible(true);
        instance.set(null, app);
        // Android starts the manifest's FirebaseInitProvider with the app; Robolectric starts no provider.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        server = StubServer.start(0);
        URLPre.saveOtherHost(server.url());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { screens.remove(a); screens.add(a); }
            public void onActivityDestroyed(Activity a) { screens.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    /** The app's screens in the order they came to the front. */
    private final List<Activity> screens = new ArrayList<>();

    /** The screen in front: the one that came to the front last and hasn't finished. */
    protected Activity front() {
        for (int i = screens.size() - 1; i >= 0; i--) if (!screens.get(i).isFinishing()) return screens.get(i);
        return null;
    }

    /**
     * The dialog shown last by the screen in front. A dialog of a screen behind it (say the main
     * screen's announcement, answered late) stays hidden with that screen, as on a phone.
     */
    protected Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (c == front()) return shown.get(i);
        }
        return null;
    }

    /** Presses the positive button of the dialog in sight (see inSight), once it shows. */
    protected void confirm() throws InterruptedException {
        waitUntil(() -> positive(inSight()) != null);
        tap(positive(inSight()));
    }

    /** The showing dialog of the screen in front, else the dialog shown last if it still shows. */
    private Dialog inSight() {
        Dialog d = frontDialog();
        if (d == null || !d.isShowing()) d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static View positive(Dialog d) {
        if (d instanceof androidx.appcompat.app.AlertDialog)
            return ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        if (d instanceof android.app.AlertDialog)
            return ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        return null;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // PersonPre's store keeps the first Application's preferences in a static; the next test
        // has its own (the preferences that LibPre and URLPre read).
        Field prefs = SharedPreferencesUtils.class.getDeclaredField("utils");
        prefs.setAccessible(true);
        prefs.set(null, null);
        if (storage != null) {
            try (Stream<Path> files = Files.walk(storage)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** This test's own storage, when it has one (freshStorage). */
    private Path storage;

    /**
     * Gives this test its own storage, as on a newly installed app: MyApp keeps the first test's
     * files directory in a static, and the app's storage paths (AppConstants, DownloadUtils) are
     * static strings made from it, so they move to this test's directory; the databases that the
     * app keeps open for the old paths are let go. Its path is short, as a phone's is: Robolectric's
     * own, named after the test, is long enough that xUtils' lock files (ProcessLock names them by a
     * hash of the download's path held in a double) come out the same for two files of names of equal
     * length in one folder, and the second download then fails as "download exists".
     */
    protected void freshStorage() throws Exception {
        String old = MyApp.getRootPath();
        Field root = MyApp.class.getDeclaredField("rootPath");
        root.setAccessible(true);
        storage = Files.createTempDirectory("app");
        root.set(null, storage.toFile());
        String now = MyApp.getRootPath();
        for (Class<?> c : new Class<?>[]{AppConstants.class, DownloadUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    f.setAccessible(true);
                    String value = (String) f.get(null);
                    if (value != null) f.set(null, value.replace(old, now));
                }
            }
        }
        Field open = SQLiteSingleUtil.class.getDeclaredField("dbMap");
        open.setAccessible(true);
        ((Map<?, ?>) open.get(SQLiteSingleUtil.getInstance())).clear();
        Field current = SQLiteTools.class.getDeclaredField("nowReadId");
        current.setAccessible(true);
        current.set(SQLiteTools.getInstance(), null);
        for (Class<?> dao : new Class<?>[]{DictionaryDao.class, DictionaryListDao.class, VoiceRecordDao.class, ExchangeMessageDao.class}) {
            Field single = dao.getDeclaredField("INSTANCE");
            single.setAccessible(true);
            single.set(null, null);
        }
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    protected Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    /** The activity the app started last, started in turn; null when it started none. */
    protected Activity follow() throws Exception {
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Follows started activities until one of the given class shows. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T followTo(Class<T> cls) throws Exception {
        for (int i = 0; i < 10; i++) {
            Activity a = follow();
            if (a == null) break;
            if (cls.isInstance(a)) return (T) a;
        }
        throw new AssertionError("the app did not open " + cls.getSimpleName());
    }

    /** Runs the main looper and lets background work (network, files) go on, up to a timeout. */
    protected void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        List<String> asked = server.requested;
        throw new AssertionError("timed out; the server was asked last for "
                + asked.subList(Math.max(0, asked.size() - 5), asked.size()) + ", the app toasted "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Gives the app's pending work half a second. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run on by ms (it stands still otherwise), running what it had delayed. */
    protected void passTime(long ms) throws InterruptedException {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle();
    }

    /** The app's services that hostServices created, by class name. */
    protected final Map<String, android.app.Service> hosted = new java.util.HashMap<>();

    /**
     * Binds the app's own services as Android does: a bindService for one of them connects to a
     * created instance (Robolectric alone connects a null binder).
     */
    @SafeVarargs
    protected final void hostServices(Class<? extends android.app.Service>... services) {
        for (Class<? extends android.app.Service> cls : services) {
            Intent intent = new Intent(app, cls);
            android.app.Service service = Robolectric.buildService(cls, intent).create().get();
            hosted.put(cls.getName(), service);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new android.content.ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** Downloads the English dictionary from the server, unpacks it and puts it in use. */
    protected void useDictionary() throws Exception {
        File archive = new File(app.getCacheDir(), "free_bible_dictionarys.7z");
        try (InputStream in = new URL(server.url() + "/files/dictionary/free_bible_dictionarys.7z").openStream()) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Z7ExtractFile.extractFile(archive.getPath(), DownloadUtils.downDictionary);
        waitUntil(() -> new File(DownloadUtils.downDictionary, "free_bible_dictionarys.db").isFile());
        PersonPre.saveDictionaryRead("free_bible_dictionarys");
    }

    /** The translations' catalogue offers a newer edition of the one whose key field has the value. */
    protected void offerNewerEdition(String key, String value) {
        JsonObject bibles = server.seed("catalog.json").getAsJsonObject().getAsJsonObject("bibles");
        bibles.addProperty("version", bibles.get("version").getAsInt() + 1);
        for (JsonElement item : bibles.getAsJsonArray("item")) {
            if (value.equals(item.getAsJsonObject().get(key).getAsString())) item.getAsJsonObject().addProperty("vers", 2);
        }
    }

    /** The catalogue section's entry whose key field has the value comes from an archive cut short; its path. */
    protected String cutShortArchive(String section, String key, String value) {
        String path = "/files/" + section + "/cut.7z";
        server.onPath(path, q -> new StubServer.Raw(200, "application/x-7z-compressed", new byte[]{'7', 'z'}));
        for (JsonElement item : server.seed("catalog.json").getAsJsonObject().getAsJsonObject(section).getAsJsonArray("item")) {
            if (value.equals(item.getAsJsonObject().get(key).getAsString())) item.getAsJsonObject().addProperty("downUrl", server.url() + path);
        }
        return path;
    }

    /** The installed app past its first launch, opened from the launcher to its main screen, its playback services bound. */
    protected MainActivity openMain() throws Exception {
        PersonPre.saveFirstStatue(true);
        hostServices(VoiceReadService.class, VoiceService.class);
        launch();
        return followTo(MainActivity.class);
    }

    /** A fragment of the given type that the activity (or one of its fragments) holds. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        java.util.Deque<Fragment> all = new java.util.ArrayDeque<>(a.getSupportFragmentManager().getFragments());
        while (!all.isEmpty()) {
            Fragment f = all.pop();
            if (type.isInstance(f)) return (F) f;
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the screen out on its display, as the phone does before it shows it. */
    protected static View layout(Activity a) {
        return layout(a.getWindow().getDecorView());
    }

    /** The same for a dialog's or a popup's views. */
    protected static View layout(View root) {
        int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        return root;
    }

    /** The row of a list at an adapter position, laid out as on screen. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    /** Taps a view, as a user does. */
    protected void tap(View v) throws InterruptedException {
        v.performClick();
        settle();
    }

    /** Signs the server's seeded user in, storing the account as the app's login screens do. */
    protected Accounts.User signIn(String userId) {
        Accounts.User u = server.accounts.byId(userId);
        String token = server.accounts.login(u);
        JsonObject profile = server.accounts.profile(u, token);
        PersonPre.saveUserId(userId);
        PersonPre.saveUserToken(token);
        PersonPre.saveUserInfo(profile.toString());
        return u;
    }
}
