/*
 * Reads verse texts aloud with the system text-to-speech engine. A batch is a list of
 * SpeechSynthesizeBag; each bag is one utterance whose id comes back in the listener's callbacks.
 * The engine cannot pause inside an utterance, so pause(id) stops and keeps the rest of the batch
 * from that utterance on, and resume() speaks it again from there. Engine callbacks arrive off
 * the main thread.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.calmenia.httplib.dto.SpeechSynthesizeBag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AiSpeakUtil {
    private static AiSpeakUtil instance;

    private final Context context;
    private TextToSpeech tts;
    private boolean ready;
    private float speed = 1f;
    private boolean speaking;
    private UtteranceProgressListener speakListener;
    /** Bags of the current batch not finished yet, in speaking order. */
    private final List<SpeechSynthesizeBag> queue = new ArrayList<>();
    /** Id of the utterance being spoken. */
    protected String currentId;

    protected AiSpeakUtil(Context context) {
        this.context = context.getApplicationContext();
        initEngine();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AiSpeakUtil(context);
        }
    }

    public static AiSpeakUtil getInstance() {
        init(ZBCache.getContext());
        return instance;
    }

    /** Whether a speech engine is installed and ready. */
    public static boolean aiCanUse() {
        return instance != null && instance.isReady();
    }

    protected boolean isReady() {
        return ready;
    }

    private void initEngine() {
        ready = false;
        tts = new TextToSpeech(context, status -> {
            synchronized (AiSpeakUtil.this) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready && tts != null) {
                    engineReady();
                }
            }
        });
        synchronized (this) {
            if (ready) {
                engineReady();
            }
        }
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                currentId = utteranceId;
                if (speakListener != null) speakListener.onStart(utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                finished(utteranceId);
                if (speakListener != null) speakListener.onDone(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                finished(utteranceId);
                if (speakListener != null) speakListener.onError(utteranceId);
            }
        });
    }

    private void engineReady() {
        tts.setSpeechRate(speed);
        if (speaking) {
            speakQueue();
        }
    }

    private synchronized void finished(String utteranceId) {
        if (!queue.isEmpty() && queue.get(0).getUtteranceId().equals(utteranceId)) {
            queue.remove(0);
        }
        if (queue.isEmpty()) {
            speaking = false;
        }
    }

    private void speakQueue() {
        for (SpeechSynthesizeBag bag : queue) {
            tts.speak(bag.getText(), TextToSpeech.QUEUE_ADD, null, bag.getUtteranceId());
        }
    }

    public void setSpeakListener(UtteranceProgressListener listener) {
        speakListener = listener;
    }

    /** Replaces whatever is being read with this batch. */
    public void batchSpeak(List<SpeechSynthesizeBag> bags) {
        play(bags);
    }

    protected synchronized void play(List<SpeechSynthesizeBag> bags) {
        tts.stop();
        queue.clear();
        queue.addAll(bags);
        speaking = !queue.isEmpty();
        if (ready) {
            speakQueue();
        }
    }

    public void speakSingle(SpeechSynthesizeBag bag) {
        play(Collections.singletonList(bag));
    }

    /** Stops, keeping the batch from the utterance with this id on for resume(). */
    public synchronized void pause(String utteranceId) {
        tts.stop();
        speaking = false;
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getUtteranceId().equals(utteranceId)) {
                queue.subList(0, i).clear();
                break;
            }
        }
    }

    public synchronized void resume() {
        if (!queue.isEmpty()) {
            play(new ArrayList<>(queue));
        }
    }

    public synchronized void stop() {
        tts.stop();
        queue.clear();
        speaking = false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Speech rate, 1 being normal. */
    public synchronized void changeAiSpeed(float rate) {
        speed = rate;
        tts.setSpeechRate(rate);
    }

    /** Restarts the engine so it takes up the voice chosen in the system settings. */
    public synchronized void changeAiVoice() {
        tts.shutdown();
        initEngine();
    }

    /** Frees the engine; the next init makes a new one. */
    protected synchronized void shutdown() {
        tts.stop();
        tts.shutdown();
        queue.clear();
        speaking = false;
        ready = false;
    }
}
