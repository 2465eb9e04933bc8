package com.calmenia.biblevip.utils.inter;

/**
 * Tap and long press on a verse of the home reader.
 */
public interface HomeChooseListener {
    void onChoose(String type, int book, int chapter, int verse, int position);

    void onPress(String type, int book, int chapter, int verse, int position);
}
