package com.calmenia.biblevip.utils.inter;

/**
 * A swipe the pray pager blocked, with its direction.
 */
public interface PrayScrollListener {
    void pray(boolean left);
}
