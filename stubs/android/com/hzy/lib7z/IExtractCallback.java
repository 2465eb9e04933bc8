/*
 * Stand-in for Android-7z's IExtractCallback (com.hzy.lib7z): the steps of one extraction.
 */
package com.hzy.lib7z;

public interface IExtractCallback {
    void onStart();

    void onGetFileNum(int fileCount);

    void onProgress(String name, long size);

    void onError(int errorCode, String message);

    void onSucceed();
}
