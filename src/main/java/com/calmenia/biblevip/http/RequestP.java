/*
 * Builds OkHttp Request objects for GET and POST calls, optionally with headers, and logs each URL
 * and parameter set. GET parameters are written into the query string by doUrlGet, while POST
 * parameters become a form body through mapToBuilder, and the two skip different values.
 * Subclasses such as UserRequestHelper call these builders with a full URL and a parameter map.
 */
package com.calmenia.biblevip.http;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmenia.httplib.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestP {

    public Request doGet(String url) {
        Logger.d("http", "doGet-->" + url);
        return new Request.Builder().url(url).build();
    }

    /**
     * Joins url, "?" and key=value pairs with "&", writing keys as given and values URL-encoded in
     * HashMap order. For example, "a" with {x=1} gives "a?x=1". A null or empty map leaves "a?", and a map
     * whose values are all null loses the "?" as well, because the last character is removed.
     */
    protected String doUrlGet(String url, HashMap<String, String> par) {
        StringBuilder getParams = new StringBuilder();
        getParams.append(url).append("?");
        if (par != null && par.size() != 0) {
            for (Map.Entry<String, String> map : par.entrySet()) {
                // Only null values are dropped here; an empty string still yields "key=".
                if (map.getValue() != null) {
                    getParams.append(map.getKey()).append("=").append(Uri.encode(map.getValue())).append("&");
                }
            }
            getParams.deleteCharAt(getParams.length() - 1);
        }
        return getParams.toString();
    }

    /**
     * par must not be null, since mapToBuilder reads its key set.
     */
    protected Request doPost(String url, HashMap<String, String> par) {
        FormBody.Builder builder = mapToBuilder(par);
        FormBody formBody = builder.build();
        Logger.d("http", "url->" + url);
        Logger.d("http", "post:" + new Gson().toJson(par));
        return new Request.Builder().url(url).post(formBody).build();
    }

    public Request doPost(String url, Headers headers, HashMap<String, String> par) {
        FormBody.Builder builder = mapToBuilder(par);
        FormBody formBody = builder.build();
        Logger.d("http", "url->" + url);
        // headers must not be null, since it is logged with toString before the request is built.
        Logger.d("http", "headers:" + headers.toString());
        Logger.d("http", "post:" + new Gson().toJson(par));
        return new Request.Builder().url(url).headers(headers).post(formBody).build();
    }

    protected Request doPostFile(String url, Headers headers, RequestBody body) {
        Logger.d("http", "url->" + url);
        Logger.d("http", "post: 文件上传 ");
        return new Request.Builder().headers(headers).url(url).post(body).build();
    }

    protected Request doPostFile(String url, RequestBody body) {
        Logger.d("http", "url->" + url);
        Logger.d("http", "post: 文件上传 ");
        return new Request.Builder().url(url).post(body).build();
    }

    public Request doGet(String url, Headers headers) {
        Logger.d("http", "url->" + url);
        Logger.d("http", "Headers->" + headers.toString());
        return new Request.Builder().url(url).headers(headers).get().build();
    }

    public Request doGet(String url, HashMap<String, String> par) {
        String getUrl = doUrlGet(url, par);
        Logger.d("http", "get:" + getUrl);
        return new Request.Builder().url(getUrl).get().build();
    }

    public Request doGet(String url, Headers headers, HashMap<String, String> par) {
        String getUrl = doUrlGet(url, par);
        Logger.d("http", "Headers->" + headers.toString());
        Logger.d("http", "get:" + getUrl);
        return new Request.Builder().url(getUrl).headers(headers).get().build();
    }


    /**
     * Adds only entries whose value is neither null nor empty, so, unlike doUrlGet, empty strings
     * are left out of the form body.
     */
    private FormBody.Builder mapToBuilder(HashMap<String, String> par) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> keys = par.keySet().iterator();
        for (; keys.hasNext(); ) {
            String key = keys.next();
            if (!TextUtils.isEmpty(par.get(key))) {
                builder.add(key, par.get(key));
            }
        }
        return builder;
    }


}
