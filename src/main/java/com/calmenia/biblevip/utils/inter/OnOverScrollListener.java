package com.calmenia.biblevip.utils.inter;

/**
 * Pull distances past the ends of an OverScrollLayout's content, and the release that ends a pull.
 */
public interface OnOverScrollListener {
    void onLeftOverScroll();

    void onRightOverScroll();

    void onTopOverScroll(int scrollY);

    void onBottomOverScroll(int scrollY);

    void onScrollOver();
}
