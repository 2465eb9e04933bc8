/*
 * Callback with no arguments, fired when the text size changes.
 */
package com.calmenia.httplib.intf;

public interface TextSizeChangeListener {
    void onSizeChange();
}
