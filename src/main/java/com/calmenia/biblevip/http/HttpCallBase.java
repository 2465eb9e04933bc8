/*
 * Callback contract for requests returning text, reporting either an error or keyed data.
 */
package com.calmenia.biblevip.http;

public interface HttpCallBase {
    void onFailure(String error);//出错
    void onHttpBackData(String key, String msg);//返回数据
}
