package com.calmenia.biblevip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MobPushActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.utils.URLPre;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;

import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.dto.WxUserDto;
import com.soldatix.biblealone.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** What opens the app from outside (push, shortcuts, services, notification, WeChat). */
public class HandlersTest extends AppTestBase {

    private Intent next() {
        // Pops the next activity started since the last call, or returns null once none are left.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app has started an activity of the given class, passing over the others. */
    private Intent opened(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i = next(); i != null; i = next()) {
                // Every intent is drained on each poll. A later match of the class overwrites an
                // earlier one, and the one-element array lets the lambda set the result.
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Intent resolved(Intent intent) {
        // Finds the activity the manifest declares for this action or link and makes the intent
        // explicit with its package and class.
        android.content.pm.ActivityInfo found = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(found.packageName, found.name);
        return intent;
    }

    private Activity push(String json) throws Exception {
        // The push payload travels as JSON in the pushData extra: path chooses the page and id is
        // its argument.
        Intent tap = new Intent(app, MobPushActivity.class).putExtra("pushData", json);
        return start(tap);
    }

    @Test
    public void pushTapOpensItsPage() throws Exception {
        PersonPre.saveFirstStatue(true);
        Activity push = push("{\"path\":\"notice\"}");
        // A notice push starts the message centre first and then the main screen, and the push
        // screen finishes.
        assertEquals(MessageCenterActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(push.isFinishing());
    }

    @Test
    public void pushPathsRoute() throws Exception {
        // The app is running: its main screen has fetched the hosts (the donation host among them).
        PersonPre.saveFirstStatue(true);
        hostServices(VoiceReadService.class, VoiceService.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the main screen's host fetch has set the donation host. The loop below it
        // then drops every activity started so far, so the next checks see only the ones the push
        // starts.
        waitUntil(() -> server.url().equals(BaseApi.getDonateHost()));
        while (next() != null) ;
        // A push tapped while the main screen is open reaches it as a new intent.
        main.newIntent(new Intent(app, MainActivity.class).putExtra("pushData", "{\"path\":\"notice\"}"));
        // A push delivered to the open main screen as a new intent opens the message centre
        // directly.
        assertEquals(MessageCenterActivity.class.getName(), next().getComponent().getClassName());

        push("{\"path\":\"links\",\"id\":\"" + server.url() + "/common/news.html\"}");
        assertEquals(server.url() + "/common/news.html", next().getStringExtra("extraWebSite"));
        // Drops the intent the push screen starts after the web page.
        next();

        push("{\"path\":\"tithes\"}");
        // The tithes push opens the pay screen with a PayDto whose shows value is 1. opened skips
        // any other activity started first.
        assertEquals(1, ((PayDto) opened(PayActivity.class).getSerializableExtra("extraPay")).getShows());

        push("{\"path\":\"update_host\",\"id\":\"http://127.0.0.1:9\"}");
        // An update_host push saves its id as the other host.
        assertEquals("http://127.0.0.1:9", URLPre.getOtherHost());
    }

    @Test
    public void shortcutSearchOpensSearch() throws Exception {
        PersonPre.saveFirstStatue(true);
        hostServices(VoiceReadService.class, VoiceService.class);
        start(resolved(new Intent("search")));
        followTo(MainActivity.class);
        // The search action starts the main screen and then the search screen.
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void shortcutActionsRoute() throws Exception {
        Activity bridge = start(new Intent(app, BridgeActivity.class));
        assertTrue("no action: nothing to do", bridge.isFinishing());

        start(resolved(new Intent("catalog")));
        assertEquals("not set up yet: the first launch", WelcomeActivity.class.getName(), next().getComponent().getClassName());

        PersonPre.saveFirstStatue(true);
        start(resolved(new Intent("catalog")));
        assertEquals(2, next().getIntExtra("bridge_type", -1));
        start(resolved(new Intent("play_bible")));
        assertEquals("open", next().getStringExtra("main_bridge"));
        start(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("bible://jump/read"))));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void serviceAuthorizedWithAccount() throws Exception {
        Activity jump = start(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("bible://open/getuserinfos"
                + "?openId=svc_reading_companion_01&token=c0ffee00c0ffee00c0ffee00c0ffee00&mode=1&phone=1"))));
        waitUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        // The link screen starts a login request. The test starts that intent itself and later
        // feeds its result back with receiveResult, as the system would.
        Intent loginRequest = next();
        JumpLoginActivity login = start(loginRequest);
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000001");
        tap(login.findViewById(R.id.get_code));
        // The stub server records the code sent to the number with its 0086 prefix, and the test
        // reads it back to type it in.
        waitUntil(() -> server.accounts.lastCode("008613800000001") != null);
        ((EditText) login.findViewById(R.id.code_input)).setText(server.accounts.lastCode("008613800000001"));
        tap(login.findViewById(R.id.fast_login));
        waitUntil(login::isFinishing);
        Shadows.shadowOf(jump).receiveResult(loginRequest, Activity.RESULT_OK, Shadows.shadowOf(login).getResultIntent());
        waitUntil(jump::isFinishing);
        Uri result = Shadows.shadowOf(jump).getResultIntent().getData();
        // The caller's result is a Uri whose code is 200 and whose data holds account 100001's
        // nickname. That id is also saved as the signed-in user.
        assertEquals("200", result.getQueryParameter("code"));
        assertTrue(result.getQueryParameter("data").contains(server.accounts.byId("100001").info.get("nickName").getAsString()));
        assertEquals("100001", PersonPre.getUserID());
    }

    @Test
    public void serviceCheckOfflineAnswersTheCaller() throws Exception {
        // With the other host set to this address, the link screen finishes and answers the caller
        // with code 402.
        URLPre.saveOtherHost("http://127.0.0.1:9");
        Activity jump = start(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("bible://open/getuserinfos"
                + "?openId=svc_reading_companion_01&token=c0ffee00c0ffee00c0ffee00c0ffee00&mode=1&phone=1"))));
        waitUntil(jump::isFinishing);
        assertEquals("402", Shadows.shadowOf(jump).getResultIntent().getData().getQueryParameter("code"));
    }

    @Test
    public void notificationButtonsControlPlayback() throws Exception {
        ZBCache.setIsOutClose(false);
        SongInfo song = new SongInfo();
        song.setSongId("43_3");
        song.setSongName("John 3");
        song.setSongUrl(server.url() + "/audio/john3.mp3");
        // Registers a 60 000 ms media entry for the song's url, so Robolectric's media player
        // shadow can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        StarrySky.with().playMusicByInfo(song);
        waitUntil(() -> StarrySky.with().isPlaying());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
        // Action 1 pauses. The notification is read again before action 3 closes, so the close
        // action comes from the notification posted after the pause.
        shown.actions[1].actionIntent.send(); // pause
        waitUntil(() -> StarrySky.with().isPaused());
        shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
        shown.actions[3].actionIntent.send(); // close
        waitUntil(() -> !StarrySky.with().isPlaying() && !StarrySky.with().isPaused());
        // Closing from the notification leaves the player neither playing nor paused, and sets the
        // out-close flag the test cleared at the start.
        assertTrue(ZBCache.isIsOutClose());
    }

    @Test
    public void weChatLoginCallbackNeverSignsIn() throws Exception {
        List<WxUserDto> profiles = new ArrayList<>();
        // Starts a WeChat login, with profiles collecting any user the callback would deliver.
        WeChatLoginTools.getInstance().doWeChatLogin(app, profiles::add);
        // WeChat answers the authorization request by opening the app's WXEntryActivity.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wechat-auth-code";
        answer.state = "wechat_sdk_login";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        answer.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // MMessageActV2.send starts WXEntryActivity with the packed response, and the test then
        // starts the recorded intent itself.
        MMessageActV2.send(app, args);
        Activity entry = start(next());
        assertTrue(entry instanceof WXEntryActivity);
        assertTrue(entry.isFinishing());
        // The entry screen finishes without saving a user id, even though the answer carries an
        // auth code.
        assertEquals("", PersonPre.getUserID());
    }
}
