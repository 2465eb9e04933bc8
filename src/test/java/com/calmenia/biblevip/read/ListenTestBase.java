package com.calmenia.biblevip.read;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the listening and video tests share. The host's part: the installed app (first-launch flow
 * done) opened from its launcher to its main screen, its playback services bound as Android binds
 * them, media of ten seconds behind every URL or file the players open, and a speech engine that
 * speaks one utterance each time the test says a verse has been read (speak()). The app's storage
 * lies at a short path, as on a phone: xUtils tells concurrent downloads apart by a hash of their
 * file paths that runs out of precision on Robolectric's long temporary paths.
 */
@Config(shadows = ListenTestBase.PacedSpeech.class, application = ListenTestBase.ShortPathApp.class)
public abstract class ListenTestBase extends AppTestBase {
    protected MainActivity main;

    /**
     * A fresh install: the app's audio, caches and listening records left by an earlier test in
     * this JVM are gone, and the one-per-process speech engine and floating player start over.
     */
    @Before
    public void freshInstall() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir);
        DownloadUtils.deleteDirectory(DownloadUtils.cacheTextSave);
        List<VoiceRecordSaveDto> records = VoiceRecordDao.getInstance(app).findAllData();
        for (int i = 0; records != null && i < records.size(); i++) VoiceRecordDao.getInstance(app).deleteRecord(records.get(i).getV());
        Field speech = AiSpeakUtil.class.getDeclaredField("instance");
        speech.setAccessible(true);
        speech.set(null, null);
        FloatWindow.destroy("voice_tag");
    }

    @Override
    protected MainActivity openMain() throws Exception {
        main = super.openMain();
        passTime(600);
        return main;
    }

    /** A translation the user downloaded earlier (the server's archive, unpacked as the app does) and reads now. */
    protected void reading(String bibleId) throws Exception {
        File archive = new File(AppConstants.downLoadMain, bibleId + ".7z");
        archive.getParentFile().mkdirs();
        try (InputStream in = new URL(server.url() + "/files/bible/" + bibleId + ".7z").openStream()) {
            Files.copy(in, archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Z7ExtractFile.extractFile(archive.getPath(), DownloadUtils.downBook);
        JsonArray all = server.seed("catalog.json").getAsJsonObject().getAsJsonObject("bibles").getAsJsonArray("item"), mine = new JsonArray();
        for (JsonElement item : all) if (item.getAsJsonObject().get("id").getAsString().equals(bibleId)) mine.add(item);
        PersonPre.saveAllBibleV2List(server.hosted(all.toString()));
        PersonPre.saveTransList(server.hosted(mine.toString()));
        PersonPre.saveAlreadyDown(server.hosted(mine.toString()));
        PersonPre.saveReadingBibleId(bibleId);
    }

    private final Map<android.app.Activity, ActivityController<?>> screens = new HashMap<>();

    /** As AppTestBase, keeping each screen's lifecycle so that leave() can end it. */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends android.app.Activity> T start(Intent intent) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.put(screen.get(), screen);
        settle();
        return screen.get();
    }

    /** Leaves a screen: it finishes, and Android pauses, stops and destroys it. */
    protected void leave(android.app.Activity screen) throws InterruptedException {
        screen.finish();
        screens.get(screen).pause().stop().destroy();
        settle();
    }

    /** Opens the voice of the tab at tabIndex and plays its first chapter, on the reading screen. */
    protected VoiceReadActivity playFirstChapter(int tabIndex) throws Exception {
        VoiceDetailActivity detail = openVoice(tabIndex);
        RecyclerView chapters = detail.findViewById(R.id.chapter_list);
        waitUntil(() -> chapters.getAdapter().getItemCount() == 2);
        tap(row(chapters, 0).findViewById(R.id.item_back));
        return await(VoiceReadActivity.class);
    }

    /** Opens the audio tab, shows the voices of the tab at tabIndex and opens the first one's catalogue. */
    protected VoiceDetailActivity openVoice(int tabIndex) throws Exception {
        if (main == null) openMain();
        tap(main.findViewById(R.id.tab_voice));
        RecyclerView tabs = main.findViewById(R.id.recycler_list), grid = main.findViewById(R.id.recycle_language);
        waitUntil(() -> tabs.getAdapter().getItemCount() > tabIndex);
        tap(row(tabs, tabIndex));
        tap(row(grid, 0).findViewById(R.id.voice_item));
        return followTo(VoiceDetailActivity.class);
    }

    /** Waits until the app starts an activity (after its downloads), then follows to the given one. */
    protected <T extends android.app.Activity> T await(Class<T> cls) throws Exception {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return followTo(cls);
    }

    /** Presses back on a screen and hands its result to the screen that opened it, as Android does. */
    protected void back(android.app.Activity screen, android.app.Activity opener) throws InterruptedException {
        screen.onBackPressed();
        settle();
        shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Hands the services the app (or a widget, through its pending intents) started their commands, as Android does. */
    protected void runStartedServices() throws InterruptedException {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            hosted.get(i.getComponent().getClassName()).onStartCommand(i, 0, 1);
        }
        settle();
    }

    /** Taps a button of a notification, or of a home widget's views, as the user does. */
    protected void press(RemoteViews views, int button) throws InterruptedException {
        tap(views.apply(app, new FrameLayout(app)).findViewById(button));
        runStartedServices();
    }

    /** Lays the screen out at a phone's size, as the device draws it, and returns it. */
    protected static <T extends android.app.Activity> T shown(T screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return screen;
    }

    /** The speech engine comes up (Android calls the listener once its engine is bound). */
    protected static void speechReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** The utterance being spoken ends and the next one starts; returns the ended one's text. */
    protected String speak() throws InterruptedException {
        String text = PacedSpeech.next();
        settle();
        return text;
    }

    /** The app, with its storage root at a short path. */
    public static class ShortPathApp extends MyApp {
        @Override
        protected void attachBaseContext(Context base) {
            try {
                Field root = MyApp.class.getDeclaredField("rootPath");
                root.setAccessible(true);
                if (root.get(null) == null) root.set(null, Files.createTempDirectory("lv").toFile());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.attachBaseContext(base);
        }
    }

    /** Speech as an engine speaks it, one utterance after another, each as long as the test says. */
    @Implements(TextToSpeech.class)
    public static class PacedSpeech extends ShadowTextToSpeech {
        private static final List<String[]> queue = new ArrayList<>();
        private static PacedSpeech speaking;

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            if (queueMode == TextToSpeech.QUEUE_FLUSH) queue.clear();
            queue.add(new String[]{utteranceId, text.toString()});
            speaking = this;
            if (queue.size() == 1) started();
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        @Override
        protected int stop() {
            queue.clear();
            return TextToSpeech.SUCCESS;
        }

        private void started() {
            String id = queue.get(0)[0];
            UtteranceProgressListener l = getUtteranceProgressListener();
            new Handler(Looper.getMainLooper()).post(() -> l.onStart(id));
        }

        static String next() {
            if (queue.isEmpty()) return null;
            String[] done = queue.remove(0), following = queue.isEmpty() ? null : queue.get(0);
            speaking.getUtteranceProgressListener().onDone(done[0]);
            // A new batch started its own first utterance.
            if (following != null && !queue.isEmpty() && queue.get(0) == following) speaking.started();
            return done[1];
        }

        @Resetter
        public static void reset() {
            queue.clear();
            speaking = null;
            ShadowTextToSpeech.reset();
        }
    }
}
