package com.calmenia.biblevip.utils.inter;

/**
 * Receives the two texts of a two-field input dialog.
 */
public interface EditDoubleWordListener {
    void editInput(String first, String second);
}
