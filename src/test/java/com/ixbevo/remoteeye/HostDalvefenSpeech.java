package com.ixbevo.remoteeye;

import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Dalvefen glasses' speech service, as far as its voice-command broadcasts need it: a phrase
 * comes back as its identifier. Binding to the recognizer still fails here, as on any other device.
 */
@Implements(DalvefenSpeechClient.class)
public class HostDalvefenSpeech {
    @Implementation
    protected static String convertPhraseToReplyFormat(String phrase) {
        return phrase;
    }
}
