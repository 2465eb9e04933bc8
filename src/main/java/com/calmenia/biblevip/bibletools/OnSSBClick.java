package com.calmenia.biblevip.bibletools;

/**
 * Action run when a span built by BibleTextSSBClick is tapped.
 */
public interface OnSSBClick {
    void onClick();
}
