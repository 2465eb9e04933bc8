/*
 * Callback taking the integer id of the book to download.
 */
package com.calmenia.httplib.intf;

public interface OnDownloadListener {
    void onDownLoad(int bookId);
}
