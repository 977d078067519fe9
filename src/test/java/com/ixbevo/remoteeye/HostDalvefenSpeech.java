package com.ixbevo.remoteeye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Dalvefen glasses' speech service, on the host's side: an activity binds to it and hands it
 * its vocabulary, each phrase with the identifier the app gives it; a phrase the user says comes
 * back as the glasses' voice-command broadcast with that identifier in reply format. The service
 * belongs to the device, so the vocabulary outlives the clients that bind to it. No keycodes are
 * mapped and no voice-off phrases are set. The app and the user reach it on the main thread.
 */
@Implements(value = DalvefenSpeechClient.class, isInAndroidSdk = false)
public class HostDalvefenSpeech {
    /** The inserted phrases, each with its identifier. */
    private static final Map<String, String> phrases = new LinkedHashMap<>();
    private static final List<String> wakeWords = new ArrayList<>();

    @Implementation
    protected void __constructor__(Activity context) {
        // bound: the service is always there on the glasses
    }

    @Implementation
    protected static void EnableRecognizer(Context context, boolean enable) {
        // the recognizer listens whenever the user speaks (say)
    }

    @Implementation
    protected List<Integer> getMappedKeycodes(int phraseId) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<String> getKeycodePhrases(int keycode, int frequency) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<String> getWakeWordPhrases() {
        return new ArrayList<>(wakeWords);
    }

    @Implementation
    protected List<String> getVoiceOffPhrases() {
        return new ArrayList<>();
    }

    @Implementation
    protected boolean deleteAllPhrasesExcept(List<String> keep) {
        phrases.keySet().retainAll(keep);
        return true;
    }

    @Implementation
    protected boolean insertWakeWordPhrase(String phrase) {
        if (!wakeWords.contains(phrase)) wakeWords.add(phrase);
        return true;
    }

    @Implementation
    protected boolean insertPhrase(String phrase, String identifier) {
        phrases.put(phrase, identifier);
        return true;
    }

    @Implementation
    protected static String convertPhraseToReplyFormat(String phrase) {
        return phrase;
    }

    /**
     * The user says words to the glasses: when they are one of the inserted phrases (in any case),
     * the recognizer broadcasts its identifier in reply format. Returns false for words that are
     * not in the vocabulary, which send nothing.
     */
    static boolean say(Context context, String words) {
        String identifier = null;
        for (Map.Entry<String, String> phrase : phrases.entrySet()) {
            if (phrase.getKey().equalsIgnoreCase(words)) identifier = phrase.getValue();
        }
        if (identifier == null) return false;
        context.sendBroadcast(new Intent(DalvefenSpeechClient.ACTION_VOICE_COMMAND)
                .putExtra(DalvefenSpeechClient.PHRASE_STRING_EXTRA, DalvefenSpeechClient.convertPhraseToReplyFormat(identifier)));
        return true;
    }
}
