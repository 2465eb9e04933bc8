/*
 * Result hooks of one request, implemented by BaseHttpCallBack.
 */
package com.calmenia.httplib.intf;

public interface HttpCallBack<T> {
    void onResultSuccess(String string);

    void onResultSuccess(Object json, T response);

    void onResultFail(Object json, T response);

    void onResultError(String string);

    void onHttpFinish();
}
