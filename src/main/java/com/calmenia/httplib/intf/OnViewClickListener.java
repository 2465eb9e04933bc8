/*
 * Callback reporting a clicked view id and its item position.
 */
package com.calmenia.httplib.intf;

public interface OnViewClickListener {
    void onViewClick(int viewId, int position);
}
