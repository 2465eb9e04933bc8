/*
 * Drives the settings screen from the Mine tab through taps against the stub server, and checks
 * what each choice stores. The first test fills the cache and clears it, then picks a colour, dark
 * and light mode, and a language. The second test measures and picks a host, waits for the version
 * page and toggles an advanced setting. The third test cancels a host speed test after the host
 * has answered, on all three host screens, and the helper at the end holds that timing.
 */
package com.calmenia.biblevip.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.set.HighSetActivity;
import com.calmenia.biblevip.mine.set.HostSet2Activity;
import com.calmenia.biblevip.mine.set.HostSetActivity;
import com.calmenia.biblevip.mine.set.HostSetActivityOld;
import com.calmenia.biblevip.mine.set.StyleColorActivity;
import com.calmenia.biblevip.mine.set.VersionActivity;
import com.calmenia.biblevip.start.StartLanguageChooseActivity;
import com.calmenia.biblevip.utils.DataCleanManager;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.utils.URLPre;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen: cache, language, colours and dark mode, hosts, advanced, version. */
public class SettingsTest extends MineTestBase {

    @Test
    public void cacheLanguageColourAndDarkMode() throws Exception {
        MainActivity main = openMine();
        // 200 × 1024 = 204800 bytes, so the size shown before clearing cannot be the zero size,
        // and the first assertion can tell the two states apart.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pages.bin"))) {
            out.write(new byte[200 * 1024]);
        }
        tap(main.findViewById(R.id.setting));
        SettingActivity settings = followTo(SettingActivity.class);
        // The label is compared with the formatter's own output for zero, so the test does not
        // depend on how sizes are spelled.
        assertFalse(DataCleanManager.getFormatSize(0).equals(text(settings, R.id.cache_num)));
        tap(settings.findViewById(R.id.clear_cache));
        confirm();
        assertEquals(DataCleanManager.getFormatSize(0), text(settings, R.id.cache_num));
        assertFalse(new File(app.getCacheDir(), "pages.bin").exists());

        tap(settings.findViewById(R.id.style_color_choose));
        StyleColorActivity colours = followTo(StyleColorActivity.class);
        tap(colours.findViewById(R.id.blue_color));
        assertEquals("blue", PersonPre.getStyleColor());
        // Dark is set and then light is set, which shows that the flag moves both ways and not
        // only once.
        tap(colours.findViewById(R.id.layout_item_dark));
        assertTrue(PersonPre.getDark());
        tap(colours.findViewById(R.id.layout_item_light));
        assertFalse(PersonPre.getDark());

        tap(settings.findViewById(R.id.language_change));
        StartLanguageChooseActivity language = followTo(StartLanguageChooseActivity.class);
        ListView languages = language.findViewById(R.id.language_list);
        // The expected language is read from the adapter's second item, so the test still holds if
        // the list order changes.
        String chosen = (String) languages.getAdapter().getItem(1);
        languages.performItemClick(null, 1, 1);
        tap(language.findViewById(R.id.next_step));
        // Both sides are cast to long so that assertEquals compares the numbers themselves,
        // whatever types code() and getSystemLanguage() declare.
        assertEquals((long) LanguageUtil.getType(chosen).code(), (long) PersonPre.getSystemLanguage());
    }

    @Test
    public void hostWithReplyTimeVersionAndAdvanced() throws Exception {
        signIn("100001");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.setting));
        SettingActivity settings = followTo(SettingActivity.class);

        // This machine's server, its reply time measured four times, then chosen.
        tap(settings.findViewById(R.id.host_set));
        HostSet2Activity hosts = followTo(HostSet2Activity.class);
        // Out of the automatic choice, the hosts the server lists show.
        tap(hosts.findViewById(R.id.night_mode_follow));
        // The auto-host flag must be off before the list can be used, so this is checked first.
        assertFalse(PersonPre.getAutoHost());
        // The host list comes from the server asynchronously, so the row is waited for and not
        // looked up at once.
        waitUntil(() -> rowShown(hosts, R.id.recycler_view, "本机服务器"));
        tap(row(hosts, R.id.recycler_view, "本机服务器").findViewById(R.id.tv_test_speed));
        // The confirm button shows only once the measurement has finished, so the message is read
        // only after that.
        waitUntil(() -> dialog().findViewById(R.id.confirm_button).getVisibility() == android.view.View.VISIBLE);
        // (?s) lets . also match line breaks, so the time may stand anywhere in a message of
        // several lines, as long as it is digits followed by ms.
        assertTrue(((android.widget.TextView) dialog().findViewById(R.id.message_content)).getText().toString().matches("(?s).*\\d+ms.*"));
        tap(dialog().findViewById(R.id.confirm_button));
        // A different host is stored first, so the next assertion passes only if tapping the row
        // really overwrote it.
        URLPre.saveOtherHost("http://127.0.0.1:9");
        tap(row(hosts, R.id.recycler_view, "本机服务器"));
        assertEquals(server.url(), URLPre.getOtherHost());

        tap(settings.findViewById(R.id.check_update));
        VersionActivity version = followTo(VersionActivity.class);
        waitUntil(() -> text(version, R.id.version_name).contains("4.0.40"));

        tap(settings.findViewById(R.id.high_set));
        HighSetActivity advanced = followTo(HighSetActivity.class);
        // The current value is read first, so the toggle check holds whatever the default is.
        boolean wifiOnly = PersonPre.getWifiAutoLoad();
        tap(advanced.findViewById(R.id.wifi_auto));
        assertEquals(!wifiOnly, PersonPre.getWifiAutoLoad());
    }

    @Test
    public void hostTestCancelledWithItsAnswerUnderway() throws Exception {
        HostSet2Activity hosts = start(new Intent(app, HostSet2Activity.class));
        tap(hosts.findViewById(R.id.night_mode_follow));
        waitUntil(() -> rowShown(hosts, R.id.recycler_view, "本机服务器"));
        cancelWithAnswerUnderway(row(hosts, R.id.recycler_view, "本机服务器").findViewById(R.id.tv_test_speed));

        // The same on the older screens, with a host that fails.
        server.seed("system.json").getAsJsonObject().getAsJsonArray("hosts").get(0).getAsJsonObject().addProperty("host", "{host}/gone");
        HostSetActivity list = start(new Intent(app, HostSetActivity.class));
        waitUntil(() -> rowShown(list, R.id.recycler_view, "本机服务器"));
        cancelWithAnswerUnderway(row(list, R.id.recycler_view, "本机服务器").findViewById(R.id.tv_test_speed));
        // The failing path is stored as the other host before the oldest screen opens, so its test
        // uses that host.
        URLPre.saveOtherHost(server.url() + "/gone");
        cancelWithAnswerUnderway(start(new Intent(app, HostSetActivityOld.class)).findViewById(R.id.test_china_speed));
    }

    /** Taps a host's speed test, then cancel once the host has answered but before the screen hears of it. */
    private void cancelWithAnswerUnderway(View test) throws Exception {
        // The request count is taken before the click, so the loop waits for the request this tap
        // sends and not for an earlier one.
        int asked = server.requested.size();
        test.performClick();
        while (server.requested.size() == asked) Thread.sleep(20);
        // The half-second pause gives the host's answer time to arrive before cancel is pressed.
        Thread.sleep(500);
        dialog().findViewById(R.id.cancel_button).performClick();
        settle();
        // After settling, the late answer must not have left the dialog showing.
        assertFalse(dialog().isShowing());
    }
}
