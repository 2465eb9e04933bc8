/*
 * Callback contract for file downloads: progress updates, then failure or success.
 */
package com.calmenia.biblevip.http;

public interface HttpCallDownFile {
    void onDownloading(int progress);
    void onFailure(String error);//出错
    void onSuccess();//成功
}
