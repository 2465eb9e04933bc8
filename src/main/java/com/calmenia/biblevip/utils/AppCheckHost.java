/*
 * Fetches the list of API hosts the user may switch between (MainApi.getfindhosts, a JSON array of
 * {title, host, sorts}) and keeps it as PersonPre's host JSON, which the host settings screen
 * lists. When no list can be had, the caller hears onError and "START_GET_HOST_ERROR" is posted
 * on EventBus for the screens that tell the user. Callbacks run on the main thread.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calmenia.biblevip.http.MyOkHttpClient;
import com.calmenia.biblevip.http.RequestP;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AppCheckHost {

    public interface CallBack {
        void onError();

        void onSuccess();
    }

    private final CallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AppCheckHost(Context context, CallBack callBack) {
        this.callBack = callBack;
    }

    public void checkHost() {
        MyOkHttpClient.getInstance().newCall(new RequestP().doGet(BaseApi.getDomain() + MainApi.getfindhosts))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(() -> fail());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String hosts = null;
                        try {
                            JSONObject object = JSONObject.parseObject(response.body().string());
                            if (object != null && "200".equals(object.getString("code"))) {
                                hosts = object.getString("data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final String data = hosts;
                        handler.post(() -> {
                            if (TextUtils.isEmpty(data)) {
                                fail();
                            } else {
                                PersonPre.saveHostJson(data);
                                callBack.onSuccess();
                            }
                        });
                    }
                });
    }

    private void fail() {
        callBack.onError();
        EventBus.getDefault().post(new MessageEvent("START_GET_HOST_ERROR"));
    }
}
