/*
 * Supplies a display name that PersonIdeaPageAdapter shows instead of each entry's nickname.
 */
package com.calmenia.biblevip.exchange.adapter;

public interface OnDataListener {
    String getMarkName();
}
