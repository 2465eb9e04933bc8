package com.calmenia.httplib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.R;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.Consumer;

/** The xUtils side: BaseHttpCallBack's parsing, code routing, messages and spare-host count. */
public class BaseHttpCallBackTest extends AppTestBase {
    private static final long DAY = 86400000L;

    /** Records where BaseHttpCallBack routes a reply, keeping its own handling. */
    static class Probe<T extends BaseResponse> extends BaseHttpCallBack<T> {
        T success, fail;
        volatile boolean finished;

        Probe(Class<T> cls, Context context) {
            super(cls, context);
        }

        @Override
        public void onResultSuccess(Object json, T response) {
            success = response;
        }

        @Override
        public void onResultFail(Object json, T response) {
            fail = response;
            super.onResultFail(json, response);
        }

        @Override
        public void onHttpFinish() {
            finished = true;
        }
    }

    private <T extends BaseResponse> Probe<T> send(Class<T> cls, Consumer<Probe<T>> request) throws Exception {
        Probe<T> probe = new Probe<>(cls, app);
        request.accept(probe);
        waitUntil(() -> probe.finished);
        return probe;
    }

    private void toast(int text) throws Exception {
        waitUntil(() -> app.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private UserHttpHelper helper() {
        return UserHttpHelper.getInstace(app);
    }

    @Test
    public void repliesAreParsedAndRoutedByCode() throws Exception {
        signIn("100001");
        String token = PersonPre.getUserToken();
        URLPre.saveFailedTime(3);
        // 200: the parsed reply reaches onResultSuccess, and the failure count is reset.
        Probe<LoginResponse> ok = send(LoginResponse.class, p -> helper().getUserInfo("100001", token, p));
        assertEquals("100001", ok.success.getData().getUserId());
        assertEquals(token, ok.success.getData().getToken());
        assertEquals(-1, URLPre.getFailedTime());
        // 1000-1006 (here 1001, a wrong old password) show the general text, and keep the count.
        URLPre.saveFailedTime(3);
        Probe<CommonResponse> wrong = send(CommonResponse.class, p -> helper().resetPass("100001", token, "nope", "x", p));
        assertEquals(1001, wrong.fail.getCode());
        assertEquals(3, URLPre.getFailedTime());
        toast(R.string.error_1000);
        // Another code shows its own error_<code> text.
        Probe<LoginResponse> unbound = send(LoginResponse.class, p -> helper().loginThird(1, "wx-unknown", "", p));
        assertEquals(203, unbound.fail.getCode());
        toast(R.string.error_203);
        // 401: the account is cleared.
        send(CommonResponse.class, p -> helper().resetPass("100001", "stale", "grace2024", "x", p));
        toast(R.string.error_401);
        assertEquals("", PersonPre.getUserID());
    }

    @Test
    public void failuresShowMessagesAndCountTowardsTheSpareHost() throws Exception {
        // A host that answers, but not the API: an HTTP error, counted as the first failure.
        URLPre.saveOtherHost(server.url() + "/none");
        long before = System.currentTimeMillis();
        send(LoginResponse.class, p -> helper().getUserInfo("100001", null, p));
        toast(R.string.network_error);
        assertEquals(1, URLPre.getFailedTime());
        assertTrue(URLPre.getFailDateTime() >= before);
        // A reply that is no JSON.
        URLPre.saveOtherHost(server.url() + "/common");
        send(LoginResponse.class, p -> helper().getUserInfo("100001", null, p));
        toast(R.string.data_error);

        // No server at all: each failure counts; the spare host is asked for at the seventh
        // failure in a row, when the first one is more than seven days old.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        URLPre.saveOtherHost("http://127.0.0.1:" + port);
        long now = System.currentTimeMillis();
        URLPre.saveFailedTime(5);
        URLPre.saveFailDateTime(now - 8 * DAY);
        send(LoginResponse.class, p -> helper().getUserInfo("100001", null, p));
        assertEquals(6, URLPre.getFailedTime());
        URLPre.saveFailDateTime(now - 6 * DAY);
        send(LoginResponse.class, p -> helper().getUserInfo("100001", null, p));
        assertEquals(7, URLPre.getFailedTime());
        assertTrue(ShadowLog.getLogsForTag("wu2").stream().noneMatch(l -> l.msg.contains("spare-host")));

        URLPre.saveFailedTime(6);
        URLPre.saveFailDateTime(now - 8 * DAY);
        send(LoginResponse.class, p -> helper().getUserInfo("100001", null, p));
        waitUntil(() -> ShadowLog.getLogsForTag("wu2").stream().anyMatch(l -> l.msg.contains("spare-host-one")));
        // The spare host can't be reached here, and its failure counts too: asking for it starts
        // the seven days anew, so the count reaches 7 and the asking ends.
        waitUntil(() -> URLPre.getFailedTime() == 7);
    }

    @Test
    public void aReplyThatIsNoJsonCountsOnce() throws Exception {
        URLPre.saveOtherHost(server.url() + "/common");
        send(LoginResponse.class, p -> helper().getUserInfo("100001", null, p));
        assertEquals(1, URLPre.getFailedTime());
    }

    @Test
    public void theMainScreenSignsOutWhenTheTokenCheckFails() throws Exception {
        signIn("100001");
        String token = PersonPre.getUserToken();
        PersonPre.saveFirstStatue(true);
        launch();
        followTo(MainActivity.class);
        // A valid token (data 1): the messages are fetched and the account stays.
        waitUntil(() -> ShadowLog.getLogsForTag("wu2").stream().anyMatch(l -> l.msg.endsWith(MainApi.getFollowList)));
        assertEquals(token, PersonPre.getUserToken());
        // A token the server no longer knows (data 0): the account and its data are cleared.
        PersonPre.saveUserToken("stale");
        start(new Intent(app, MainActivity.class));
        waitUntil(() -> PersonPre.getUserToken().isEmpty());
        assertEquals("", PersonPre.getUserInfo());
    }
}
