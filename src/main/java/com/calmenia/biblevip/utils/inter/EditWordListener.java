package com.calmenia.biblevip.utils.inter;

/**
 * Receives the text of a one-field input dialog.
 */
public interface EditWordListener {
    void editInput(String word);
}
