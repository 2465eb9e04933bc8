/*
 * Callback reporting the list position of a clicked name.
 */
package com.calmenia.httplib.intf;

public interface OnNameClick {
    void onNameClick(int position);
}
