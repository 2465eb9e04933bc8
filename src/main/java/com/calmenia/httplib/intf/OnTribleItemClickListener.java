/*
 * Callback reporting a click by type, group and child index.
 */
package com.calmenia.httplib.intf;

public interface OnTribleItemClickListener {
    void onTribleClick(int type, int group, int child);
}
