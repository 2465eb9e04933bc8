package com.calmenia.biblevip.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calmenia.biblevip.AppTestBase;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.R;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.utils.URLPre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/** The OkHttp side: HttpConnect's routing of replies and HttpCallBackBean / List's parsing. */
public class HttpConnectTest extends AppTestBase {

    private void toast(int text) throws Exception {
        waitUntil(() -> app.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Sends a request that fails; the result holds what the callback was given, if anything. */
    private String[] send(HttpConnect connect, Request request) throws Exception {
        Thread.sleep(1000); // the app shows at most one toast a second
        String[] got = new String[1];
        connect.doCall(request, new HttpCallBackBean<Object>(Object.class) {
            @Override
            public void onResponse(String key, Object msg) {
                got[0] = "data";
            }

            @Override
            public void onFailure(String msg) {
                got[0] = msg;
            }
        });
        return got;
    }

    @Test
    public void repliesReachTheCallbackOrTheAppsMessage() throws Exception {
        BaseTranslateActivity screen = Robolectric.buildActivity(BaseTranslateActivity.class).setup().get();
        HttpConnect connect = new HttpConnect(screen);
        // HTTP 200 with code "200": data goes on raw and the callback parses it.
        Object[] got = new Object[2];
        connect.doCall(new UserRequestHelper().getfindV2Bible(0), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onResponse(String key, BibleBookV2Dto msg) {
                got[0] = msg;
            }
        });
        connect.doCall(new UserRequestHelper().getCarouselItems(), new HttpCallBackList<CarouselItemsDto>(CarouselItemsDto.class) {
            @Override
            public void onResponse(String key, List<CarouselItemsDto> data) {
                got[1] = data;
            }
        });
        waitUntil(() -> got[0] != null && got[1] != null);
        assertFalse(((BibleBookV2Dto) got[0]).getItem().isEmpty());
        assertFalse(((List<?>) got[1]).isEmpty());

        // Another code: the app's message, then the server's msg to onFailure; 401 clears the
        // account.
        signIn("100001");
        HashMap<String, String> stale = new HashMap<>();
        stale.put("userId", "100001");
        stale.put("token", "stale");
        String[] failed = send(connect, new RequestP().doGet(BaseApi.getDomain() + MainApi.getV2Info, stale));
        toast(R.string.error_401);
        waitUntil(() -> failed[0] != null);
        assertEquals("token invalid", failed[0]);
        assertEquals("", PersonPre.getUserID());

        // An HTTP error: its own text, for the app's message and the callback.
        URLPre.saveOtherHost(server.url() + "/none");
        String[] none = send(connect, new UserRequestHelper().getHostReset());
        toast(R.string.error_404);
        waitUntil(() -> app.getString(R.string.error_404).equals(none[0]));
    }
}
