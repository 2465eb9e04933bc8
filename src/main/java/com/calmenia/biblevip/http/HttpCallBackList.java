/*
 * The list twin of HttpCallBackBean: onHttpBackData converts the text, a JSON array, into a list
 * of clazz through Tools.jsonToList and passes it with its key to onResponse, while failures are
 * ignored unless overridden.
 */
package com.calmenia.biblevip.http;

import com.calmenia.biblevip.utils.Tools;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class HttpCallBackList<T> implements HttpCallBase {

    Class<T> clazz;
    public HttpCallBackList(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onHttpBackData(String key, String msg) {
        List<T> list = Tools.jsonToList(msg, TypeToken.getParameterized(List.class, clazz).getType());
        onResponse(key, list);
    }

    public abstract void onResponse(String key, List<T> data);
}
