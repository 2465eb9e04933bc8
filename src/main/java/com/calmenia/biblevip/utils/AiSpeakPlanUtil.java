/*
 * The speech reader of the plan, annotation, contrast and whole-Bible screens: a reader of its
 * own beside AiSpeakUtil's, which adds a single text read alone, a start id for batches, and
 * release of the engine when a screen closes.
 */
package com.calmenia.biblevip.utils;

import android.app.Application;
import android.text.TextUtils;

import com.calmenia.httplib.dto.SpeechSynthesizeBag;

import java.util.List;

public class AiSpeakPlanUtil extends AiSpeakUtil {
    private static AiSpeakPlanUtil instance;
    private String startId = "";

    private AiSpeakPlanUtil(Application application) {
        super(application);
    }

    public static void init(Application application) {
        if (instance == null) {
            instance = new AiSpeakPlanUtil(application);
        }
    }

    public static AiSpeakPlanUtil getInstance() {
        return instance;
    }

    public static boolean aiCanUse() {
        return instance != null && instance.isReady();
    }

    /** Later batches start at the bag with this id; "" starts them at their first bag. */
    public void setStartID(String id) {
        startId = id == null ? "" : id;
    }

    @Override
    public void batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (!TextUtils.isEmpty(startId)) {
            for (int i = 0; i < bags.size(); i++) {
                if (startId.equals(bags.get(i).getUtteranceId())) {
                    bags = bags.subList(i, bags.size());
                    break;
                }
            }
        }
        play(bags);
    }

    /** Reads one text on its own (utterance id "text"), replacing what is being read. */
    public void speakSingleOnlyText(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId("text");
        speakSingle(bag);
    }

    public void pauseText() {
        pause(currentId);
    }

    public void resumeText() {
        resume();
    }

    public void releaseSpeech() {
        shutdown();
        instance = null;
    }
}
