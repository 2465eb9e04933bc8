package com.calmenia.biblevip.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The community pages: from the Function tab and from the Exchange tab, and the links they send. */
public class CommunityTest extends CommunityTestBase {

    @Test
    public void communityFromFunctionTabAnswersItsPage() throws Exception {
        mainAs("100001");
        tap(main.findViewById(R.id.tab_function));
        tap(fragment(main, FunctionFragment.class).getView().findViewById(R.id.layout_exchange));
        ExchangeMainActivity community = followTo(ExchangeMainActivity.class);
        WebView web = community.findViewById(R.id.exchange_web);

        // The bundled pages, extracted, opened at the centre with this server and the reader.
        String home = AppConstants.downloadHomeHtml + "/community/index.html";
        assertTrue(new File(home).exists());
        assertEquals("file:///" + home + "#/community/center?language=CN&host=" + server.url() + "&userId=100001", lastUrl(web));
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(web));
        assertTrue(lastUrl(web).startsWith("javascript:nativeLoad"));

        // The page asks for verse text from the phone's Bible, and gets it through its callback.
        link(web, "bible://service/find/bible?bible=" + Uri.encode("[{\"t\":\"bible_cuv_simple\",\"b\":1,\"c\":1,\"v\":\"3\"}]")
                + "&callback=community.verses");
        assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:community.verses(")
                && lastUrl(web).contains("Let there be light"));

        // An author's name opens their profile; the prayer link opens the timed room.
        link(web, "bible://service/open/user/index?userId=100002");
        Intent profile = Shadows.shadowOf(community).getNextStartedActivity();
        assertEquals(PersonPage2Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100002", profile.getStringExtra("extraUserId"));
        link(web, "bible://service/open/pray/room?ctime=600&ttime=5");
        Intent room = Shadows.shadowOf(community).getNextStartedActivity();
        assertEquals(PrayRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(600, room.getIntExtra("extraAllTime", 0));
    }

    @Test
    public void communityVerseLinkOpensTheVerse() throws Exception {
        mainAs("100001");
        tap(main.findViewById(R.id.tab_function));
        tap(fragment(main, FunctionFragment.class).getView().findViewById(R.id.layout_exchange));
        ExchangeMainActivity community = followTo(ExchangeMainActivity.class);
        link(community.findViewById(R.id.exchange_web), "bible://openBible?b=1&c=1&v=3");
        ListView verses = ShadowDialog.getLatestDialog().findViewById(R.id.verse_show_list);
        assertEquals(1, verses.getAdapter().getCount());
    }

    @Test
    public void exchangeTabShowsTheCommunityWhenSignedIn() throws Exception {
        mainAs("100001");
        PersonPre.saveExchangeNoticeHasShow(false);
        tap(main.findViewById(R.id.tab_exchange));
        // The first time, a notice shows whose button closes it only once its countdown is over.
        Dialog notice = ShadowDialog.getLatestDialog();
        TextView know = notice.findViewById(R.id.i_know_notice);
        tap(know);
        assertTrue(notice.isShowing());
        // The countdown runs on its own timer thread, which enables the button just after its text.
        waitUntil(() -> {
            know.performClick();
            return !notice.isShowing();
        });
        ExchangeFragment tab = fragment(main, ExchangeFragment.class);
        assertTrue(tab.isVisible());
        WebView web = tab.getView().findViewById(R.id.exchange_web);
        assertEquals(AppConstants.getCommunityHome("CN", server.url(), "&userId=100001"), lastUrl(web));

        link(web, "bible://service/open/msgs?type=0");
        assertEquals(MessageCenterActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyReloadOfTheExchangeTabGetsTheReadersLists() throws Exception {
        mainAs("100001");
        tap(main.findViewById(R.id.tab_exchange));
        ExchangeFragment tab = fragment(main, ExchangeFragment.class);
        WebView web = tab.getView().findViewById(R.id.exchange_web);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // The page has loaded: the reader's lists go to it, and no reload follows to drop them.
        client.onPageFinished(web, lastUrl(web));
        assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:nativeLoad"));
        // The phone turns and the page reloads: the new page gets them too.
        Configuration turned = new Configuration(tab.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        tab.onConfigurationChanged(turned);
        client.onPageFinished(web, lastUrl(web));
        assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:nativeLoad"));
        // The tab is shown again: the home page reloads, and gets them once it has loaded.
        tap(main.findViewById(R.id.tab_home));
        tap(main.findViewById(R.id.tab_exchange));
        assertEquals(AppConstants.getCommunityHome("CN", server.url(), "&userId=100001"), lastUrl(web));
        client.onPageFinished(web, lastUrl(web));
        assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:nativeLoad"));
        // The reader logs out: the reloaded page gets the theme.
        PersonPre.saveUserId("");
        EventBus.getDefault().post(new MessageEvent("log_out"));
        settle();
        client.onPageFinished(web, lastUrl(web));
        assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:setSystemThemeColor"));
    }

    @Test
    public void likingAnAnswersCommentMarksTheCommentNotTheAnswer() throws Exception {
        mainAs("100001");
        tap(main.findViewById(R.id.tab_exchange));
        WebView web = fragment(main, ExchangeFragment.class).getView().findViewById(R.id.exchange_web);
        link(web, "bible://service/post/qas/likes/comm?id=7&callback=community.liked");
        assertTrue(PersonalPre.getTroubleCommentPraiseList().contains("7"));
        assertFalse(PersonalPre.getTroubleRightList().contains("7"));
    }
}
