/*
 * Adapts raw HTTP replies to typed results: onHttpBackData converts the text into an object of
 * clazz through Tools.jsonToBean and passes it with its key to onResponse, while failures are
 * ignored unless overridden.
 */
package com.calmenia.biblevip.http;

import com.calmenia.biblevip.utils.Tools;

public abstract class HttpCallBackBean<T> implements HttpCallBase {

    Class<T> clazz;
    public HttpCallBackBean(Class<T>  clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onHttpBackData(String key, String msg) {
        onResponse(key,Tools.jsonToBean(msg,clazz));
    }

    public abstract void onResponse(String key, T msg);
}
