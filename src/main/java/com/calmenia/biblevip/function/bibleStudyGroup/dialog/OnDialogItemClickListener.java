/*
 * Receives the integer code of the row tapped in a study-group menu dialog; each dialog documents
 * its own codes and the caller maps them to actions.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

public interface OnDialogItemClickListener {
    void onItemClick(int position);
}
