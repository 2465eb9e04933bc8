/*
 * Gives request helpers a way to send an xUtils request off the caller's thread. post and get hand
 * the params and callback to a five-thread pool, and the pool's task calls x.http().
 * getRequestParams builds the params that both of them take.
 */
package com.calmenia.httplib.base;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseHelper {
    /**
     * This field is static, so one pool serves every helper, and the first constructor call creates
     * it.
     */
    private static ExecutorService es;

    public BaseHelper() {
        synchronized (BaseHelper.class) {
            if (es == null) {
                es = Executors.newFixedThreadPool(5);
            }
        }
    }

    public void post(final RequestParams params, final Callback.CommonCallback callback) {
        es.execute(() -> x.http().post(params, callback));
    }

    public void get(final RequestParams params, final Callback.CommonCallback callback) {
        Log.e("wu2",params.getUri());
        es.execute(() -> x.http().get(params, callback));
    }

    public RequestParams getRequestParams(String url) {
        Log.e("wu",url);
        RequestParams params = new RequestParams(url);
        params.setMaxRetryCount(1);
        return params;
    }
}
