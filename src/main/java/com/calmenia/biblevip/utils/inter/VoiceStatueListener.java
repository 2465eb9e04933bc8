package com.calmenia.biblevip.utils.inter;

/**
 * Progress of VoiceService's playback, reported to the reading screen bound to it.
 */
public interface VoiceStatueListener {
    void onReadStateChange(int state);

    void onReadBuffer(int percent);

    void onReadComplete();

    void onComplete();

    void onReadTime(int time);

    void onPageChange();

    void onPrepared();
}
