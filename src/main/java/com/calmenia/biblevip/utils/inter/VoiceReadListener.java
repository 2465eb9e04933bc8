package com.calmenia.biblevip.utils.inter;

/**
 * Progress of VoiceReadService's reading, reported to the screen bound to it.
 */
public interface VoiceReadListener {
    void onReadStart();

    void onComplete();

    void onCutTime(long time);

    void onReadTime(int time);

    void onPageChange();

    void onReadComplete();

    void onReadStateChange(int state);
}
