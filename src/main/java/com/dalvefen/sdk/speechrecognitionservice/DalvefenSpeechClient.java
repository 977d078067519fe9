package com.dalvefen.sdk.speechrecognitionservice;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.RemoteException;

import java.util.List;

/**
 * The client interface to the Dalvefen Speech Recognition Service, used for controlling
 * speech recognition and updating application vocabulary.
 */

public class DalvefenSpeechClient {
    /**
     * ACTION_VOICE_COMMAND is the intent that is sent when a voice command is recognized.
     * Be sure to give your activities a receiver be sure to call setIntent(intent); in
     * your onCreate()
     */
    public final static String ACTION_VOICE_COMMAND = "com.dalvefen.action.VOICE_COMMAND";

    /**
     * EXTRA_PAUSE_ACCESSIBILITY can be included in intent to tell the service to
     * temporarily disable vocab. This is needed because some applications
     * can not handle having voice commands interfere with accessibility functionality
     */
    public final static String EXTRA_PAUSE_ACCESSIBILITY = "pause_accessibility";

    /**
     * EXTRA_VOCAB_RELOAD_REQUIRED is a boolean that can be included in intent to tell the
     * service to re-parse vocabulary
     */
    public final static String EXTRA_VOCAB_RELOAD_REQUIRED = "vocab_reload_required";

    /**
     * RECOGNIZER_ACTIVE_BOOL_EXTRA An intent with boolean extra representing the recognizer's
     * state - active == true || inactive == false
     */
    public final static String RECOGNIZER_ACTIVE_BOOL_EXTRA = "active";

    /**
     * PHRASE_STRING_EXTRA The value is a string it represent the recognized phrase extracted
     * from an ACTION_VOICE_COMMAND intent
     */
    public final static String PHRASE_STRING_EXTRA = "phrase";

    /** 
     * EXTRA_VOCAB_KB_SUBSTITUTION Boolean, used when updating keyboard vocabulary, returns whether
     * or not phrases/chars substitutions occurred
     */
    public static final String EXTRA_VOCAB_KB_SUBSTITUTION = "kb_subst";

    /** 
     * EXTRA_VOCAB_KB_PHRASES String Array, used when updating keyboard vocabulary, returns the
     * list of phrases
     */
    public static final String EXTRA_VOCAB_KB_PHRASES = "kb_phrases";

    /**
     * Threshold levels available for tuning speech sensativity
     */
    public enum SpeechTolerance {
        /**
         * Ordered from strictest to most forgiving. A stricter level rejects unclear speech, so
         * fewer phrases match; a looser one accepts more phrases.
         */
        ToleranceStrict,        /// Require clear speech for high confidence; reject less-clear speech
        ToleranceModerate,      /// Intermediate speech threshold
        ToleranceForgiving,     /// Permissive speech recognition; more phrases recognized
    };

    // Built-In action trigger codes

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "sleep" "shut-down" "off"
     */
    public final static int BUILT_IN_ACTION_SLEEP = 1;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Commands" "List all commands" "What are the commands" "What can I say" "Show me the commands" "command list"
     */
    public final static int BUILT_IN_ACTION_COMMAND_LIST = 2;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Settings" "Open settings" "Go to the speech settings"
     */
    public final static int BUILT_IN_ACTION_SPEECH_SETTINGS = 3;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "torch on" "Turn on the torch" "Torch on" "Flash on" "Turn on flash"
     */
    public final static int BUILT_IN_ACTION_FLASHLIGHT_ON = 4;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "torch off" "turn off the torch" "flash off" "Turn off flash"
     */
    public final static int BUILT_IN_ACTION_FLASHLIGHT_OFF = 5;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "hey dalvefen" "voice notifications" "show notifications" "new notifications" "view notifications" "read notifications"
     */
    public final static int BUILT_IN_ACTION_VIEW_NOTIFICATIONS = 6;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Dismiss notifications"  "Clear notifications"
     */
    public final static int BUILT_IN_ACTION_CLEAR_NOTIFICATIONS = 7;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Start recording" 
     */
    public final static int BUILT_IN_ACTION_START_RECORDING = 8;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Take photo" "Record photo"
     */
    public final static int BUILT_IN_ACTION_TAKE_PHOTO = 9;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Assistant mode"
     */
    public final static int BUILT_IN_ACTION_ASSISTANT = 10;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Activate Alexa" "Call Alexa" "Alexa"
     */
    public final static int BUILT_IN_ACTION_ASSIST_ALEXA = 11;

    /** Category Built-In Action trigger code - Used with
     * +boolean insertPhrase(String phrase, String category);
     * This fixed list is currently English only.
     * Phrases: "Activate Assistant" "Call Assistant" "Assistant" "Google"
     */
    public final static int BUILT_IN_ACTION_ASSIST_GOOGLE = 12;


    // Replacement Frequency clues - Used with:
    //     boolean insertKeycodePhrase(String phrase, int keycode, int frequency, String replacement);
    /** Frequency Hint - Use with: insertKeycodePhrase().
     * Indicates: Accept Single or repeat mode
     */
    public final static int KEY_FREQ_SINGLE_OR_REPEAT = 0;

    /** Frequency Hint - Use with: insertKeycodePhrase().
     * Indicates: Accept only Single key presses
     */
    public final static int KEY_FREQ_SINGLE_PRESS = 1;

    /** Frequency Hint - Use with: insertKeycodePhrase().
     * Indicates: Accept only repeat key presses
     */
    public final static int KEY_FREQ_REPEATING = 2;



    /**
     * For UseCase 1: to be used in activities
     *
     * @param context context to bind the speech recognition to
     * @throws RemoteException
     */
    public DalvefenSpeechClient(Activity context) throws RemoteException {
        // Pick the constructor that matches the host component: activity, fragment, input method
        // or accessibility service. RemoteException comes from the binder call to the recognition
        // service.
        throw new RuntimeException("Stub!");
    }

    /**
     * For UseCase 1: to be used in fragments (deprecated). The specified context
     * must be an activitiy.
     * @param context context to bind the speech recognition to
     * @throws RemoteException
     */
    @Deprecated
    public DalvefenSpeechClient(Fragment context) throws IllegalArgumentException, RemoteException {
        // The fragment form is accepted only when the fragment belongs to an activity.
        // IllegalArgumentException is declared for the other case.
        throw new RuntimeException("Stub!");
    }

    /**
     * For UseCase 2: to be used in input methods (these are marked as for intersystem use)
     * @param context context to bind the speech recognition to
     * @throws RemoteException
     */
    public DalvefenSpeechClient(InputMethodService context) throws RemoteException {
        // Meant for system-level input methods rather than ordinary applications.
        throw new RuntimeException("Stub!");
    }

    /**
     * For UseCase 3: to be used in accessibility services (these are marked as for intersystem use)
     * @param context context to bind the speech recognition to
     * @throws RemoteException
     */
    public DalvefenSpeechClient(AccessibilityService context) throws RemoteException {
        // Meant for system-level accessibility services rather than ordinary applications.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns debugging info as a string
     */
    public String dump() {
        // Use this text for logging only. It has no documented structure, so nothing should parse
        // it.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns all phrases and replacement text that has been filled with insertPhrase.
     *
     * @return phrases list of phrases and replace text. Odd entries are trigger phrases, and the
     *         even neighbors are replacement text.
     */
    public List<String> getPhrases() {
        // The result is a flat list of pairs, so its size is even. Counting from one, entries 1,
        // 3, 5 are phrases and 2, 4, 6 are their replacements. For example ["go back", "back",
        // "open menu", "menu"] holds two pairs.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get a normalized set of phrases to trigger built-in actions.
     * This method will return a list of those phrases for this action.
     *
     * @return phrases list of phrases that can be used to execute the action
     */
    public List<String> getBuiltInActionPhrases(int action) {
        // action takes one of the BUILT_IN_ACTION_* codes, 1 to 12. The phrases come from that
        // fixed English list.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns all phrases and replacement text that has been filled with insertPhrase.
     * @param category requests specific category phrases when not null
     * 
     * @return phrases list of phrases and replace text.
     */
    public List<String> getPhrases(String category) {
        // A non-null category narrows the result to phrases inserted with that exact category
        // string through insertPhrase(phrase, category).
        throw new RuntimeException("Stub!");

    }

    /**
     * Insert the phrase into phrase list
     *
     * @param phrase is the phrase to be inserted
     * @return isSuccessful true when successful
     * @throws IllegalArgumentException if phrase is null
     */
    public boolean insertPhrase( String phrase ) throws IllegalArgumentException {
        // A null phrase is reported by exception, not by a false return, so callers must handle
        // both outcomes.
        throw new RuntimeException("Stub!");
    }

    /**
     * Insert the phrase into phrase list
     *
     * @param phrase is the phrase to be inserted
     * @param category is the category of phrase,
     *        you can use getPhrase(category) to get all
     *        phrases in this category
     * @return isSuccessful true when successful
     * @throws IllegalArgumentException if phrase is null
     */
    public boolean insertPhrase( String phrase, String category ) throws IllegalArgumentException {
        // category is free text. Only getPhrases(category) reads it back, so use the identical
        // string to find these phrases again.
        throw new RuntimeException("Stub!");
    }

    /**
     * Fetch phrase substitution/replacement
     *
     * @param phrase is the existing phrase (previously inserted
     * @return null if phrase is not found. Otherwise return phrase replacement value.
     */
    public String getSubstitution(String phrase) {
        // Only phrases already inserted have a substitution. Any other phrase yields null, so
        // check before using the result.
        throw new RuntimeException("Stub!");
    }


    /**
     * insertKeycodePhrase() allows you to add a new phrase and replacement sequence that will be
     * sent to the system-wide keyboard
     *
     * @param phrase is the replace-from sequence to match. Phrases must be single words only.
     *        Phrases surrounded by quotes ('"') can have a space and still be handled as if they
     *               are a single word.
     *
     * @param keycode is the normalized key code to send when the phrase is spoken
     *
     * @param replacement If non-null, and of non-zero length, it is a string which can contain keys
     *        which may be mapped to their numeric value. The digits are and their mapping:
     *          (0) APP Key
     *          (1) CONTROL Key
     *          (2) ALT  Key
     *          (3) SHIFT Key
     *          (4) ESC  Key
     *          (5) TAB  Key
     *          (6) Reserved
     *          (7) Reserved
     *          (8) LEFT Key
     *          (9) RIGHT Key
     *          (a) UP Key
     *          (b) DOWN Key
     *          (c) PAGE_UP Key
     *          (d) PAGE_DOWN Key
     *          (e) Reserved
     *          (f) Reserved
     *      Multiple keys can be separated by either the '+' or '-' key.
     *      key chords for dual-key modifiers can be entered:
     *              CTL-<key> or CTL+<key>
     *              ALT-<key> or ALT+<key>
     *              SHIFT-<key> or SHIFT+<key>
     *              APP-<key> or APP+<key>
     *
     *      Lastly, keys may be surrounded by curly braces to create a virtual-chord. You can
     *      create series of chords and have them be treated as a single group if desired.
     *
     *      e.g. CTL-ALT-A (send key Ctrl+Alt+A)
     *           APP-F (send Space-Bar + F key (for start menu navigation shortcut)
     *           APP-S (send Space-Bar + S key (for device settings navigation shortcut)
     *           PAGE_UP-{TAB-TAB} (send Page Up then hit tab twice )
     *
     *           APP-TAB-TAB-ENTER (equivalent APP-TAB-Tab-{ENTER})
     *
     *           CTL-{ALT-T} (send Crtl key THEN send virtual sequence of Alt+T)
     *
     *           CTL+ALT+SHIFT+APP+~ ( send mult-mod chord for Ctrl+Alt+Shift+AppKey+~)
     *                               (equivalent CTL-ALT+SHIFT-{APP-~}, etc)
     *
     *      Note: this is only basic key-chord support while there are all types of complex ways
     *          to handle chords, this API just provides key-map lookup for basic levels of
     *          modifiers + key activation. Virtual key-chords using braces are handled one group at
     *          a time.
     *
     *
     * @param frequency is on of the KEY_FREQ_* flags to limit when this replacement is used.
     *
     * @return false on error (e.g. phrase exists)
     */
    public boolean insertKeycodePhrase(String phrase, int keycode, int frequency, String replacement)  throws IllegalArgumentException {
        // The phrase must be one word unless it is wrapped in double quotes. A phrase that already
        // exists gives false rather than an exception. frequency takes KEY_FREQ_SINGLE_OR_REPEAT
        // (0), KEY_FREQ_SINGLE_PRESS (1) or KEY_FREQ_REPEATING (2).
        throw new RuntimeException("Stub!");
    }

    /**
     * See primary version of function
     */
    public boolean insertKeycodePhrase(String phrase, int keycode, String replacement) {
        // Overload without a frequency argument. The phrase and replacement rules of the
        // four-argument form apply.
        throw new RuntimeException("Stub!");
    }

    /**
     * See primary version of function
     */
    public boolean insertKeycodePhrase(String phrase, int keycode, int frequency) {
        // Overload without replacement text. Only the phrase, keycode and frequency are passed.
        throw new RuntimeException("Stub!");
    }

    /**
     * See primary version of function
     */
    public boolean insertKeycodePhrase(String phrase, int keycode) {
        // Overload with only a phrase and a keycode.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get all phrases assigned to the requested keycode and frequency.
     * @param keycode the key code the phrases are assigned to
     * @param frequency get all phrases variants for frequency,
     *        where frequency is one of KEY_FREQ_* flags
     * @return phrases list of phrases for the keycode and frequency.
     */
    public List<String> getKeycodePhrases(int keycode, int frequency) {
        // frequency must be one of the KEY_FREQ_* values, the same one given when the phrases were
        // inserted.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get all keycodes associated with the given phrase id
     * @param phraseId the id previously retrieved via getKeycodePhrases()
     * @return keycodes list of associated keycodes associated with phraseId
     */
    public List<Integer> getMappedKeycodes(int phraseId) {
        // Takes a numeric id, not the phrase text.
        throw new RuntimeException("Stub!");
    }

    /**
     * Static, so it can be called without a bound client.
     */
    public static String convertPhraseToReplyFormat(String phrase) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Add a normal intent to invoke. The next time a trigger phrase is spoken the handle
     * the intent will be invoked.
     * Note: the package name of the target intent must match package name of the caller.
     *
     * @param phrase the phrase to trigger the intent
     * @param intentName the name of the intent to fire
     * @param intentComponent the component of the intent to fire
     * @return fail/success boolean response.
     */
    public boolean insertIntentPhrase( String phrase,  String intentName, String intentComponent )
            throws IllegalArgumentException, RemoteException {
        // The target component's package must equal the caller's package. Failure can show up as
        // either exception or as a false return.
        throw new RuntimeException("Stub!");
    }

    /**
        Scan for the intentName in our system wide intent definitions.
        If intentName is found, the contained intent will be fired
        when the phrase is spoken.
     */
    public boolean insertIntentPhrase( String phrase, String intentName )
            throws RemoteException {
        // intentName must already exist among the system-wide definitions. The names listed by
        // getIntentLabels are the candidates.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get all phrases assigned to the requested intent.
     * @param intentName get all phrases assigned to it
     * @return phrases list of phrases assigned to the intent.
     */
    public List<String> getIntentPhrases(String intentName) {
        // Returns the phrases registered through insertIntentPhrase for this intentName.
        throw new RuntimeException("Stub!");
    }

    /**
     * Insert the phrase into wake up phrase list
     * When any phrase in wake up list is spoken, the engine will enter away mode
     * and publish intent of com.dalvefen.action.VOICE_COMMAND with extra string of active
     *
     * @param phrase is the phrase to be inserted, it must have single word to wake up
     * @return isSuccessful true when successful
     * @throws exception if phrase is null or not single word
     */
    public boolean insertWakeWordPhrase(String phrase) throws IllegalArgumentException  {
        // The wake phrase must be one word. Null or multi-word input is rejected with
        // IllegalArgumentException. Receivers get ACTION_VOICE_COMMAND carrying the "active" key,
        // named RECOGNIZER_ACTIVE_BOOL_EXTRA here.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get all phrases in wake up phrase list
     * @return phrases list of wake up phrases.
     */
    public List<String> getWakeWordPhrases() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Insert the phrase into stop phrase list
     * When any phrase in stop list is spoken, the engine will return from away mode
     * and publish intent of com.dalvefen.action.VOICE_COMMAND with extra string of inactive
     *
     * @param phrase is the phrase to be inserted
     * @return isSuccessful true when successful
     */
    public boolean insertStopPhrase(String phrase) throws IllegalArgumentException  {
        // Counterpart of insertWakeWordPhrase. It ends away mode, and its documentation states no
        // single-word rule.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get all phrases in stop phrase list
     * @return phrases list of stop phrases.
     */
    public List<String> getStopPhrases() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Insert the phrase into voice off phrase list
     * When any phrase in voice off phrase list is spoken, dalvefen device will mute its microphone.
     *
     * @param phrase is the phrase to be inserted
     * @return isSuccessful true when successful
     */
    public boolean insertVoiceOffPhrase(String phrase) throws IllegalArgumentException  {
        // The phrase mutes the device microphone as a whole, not only this client's recognition.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get all phrases in voice off phrase list
     * @return phrases list of voice off phrases.
     */
    public List<String>  getVoiceOffPhrases() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Delete all inserted phrases except the given ones.
     *
     * @param phrases list of phrases to be kept.
     * @return isSuccessful true when successful
     */
    public boolean deleteAllPhrasesExcept(List<String> phrases) {
        // With an empty list nothing is kept, which matches deleteAllPhrases.
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Delete all inserted phrases.
     *
     * @return isSuccessful true when successful
     */
    public boolean deleteAllPhrases() {
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Delete the phrase by phrase name
     *
     * @param phrase is the phrase to be deleted.
     * @return isSuccessful true when successful
     */
    public boolean deletePhrase(String phrase) throws IllegalArgumentException  {
        // Matches by the phrase text used at insert time.
        throw new RuntimeException("Stub!");
    }

    /**
     * Add/define an intent to execute.
     * When defining an intent you must set the package name
     * like follows:
     *
     * String packageName = "com.dalvefen.speechtester"; //replace with your package name
     * Intent i = new Intent();
     * i.setComponent(new ComponentName(packageName, packageName + ".ServiceReceiver"));
     * i.putExtra("message", "this is from MilbotTTS by intent");
     *
     * then invoke defineIntent.
     * @param uid should been set equal to the packages name.
     * @param intent Defines the intent to execute.
     * @return true when successful
     */
    public boolean defineIntent( String uid, Intent intent ) throws RemoteException {
        // The intent needs an explicit component, as in the sample, so it reaches only the named
        // receiver. Pass the same uid to deleteIntent later.
        throw new RuntimeException("Stub!");
    }

    /**
     * Deletes an intent from the system wide definitions.
     * @param uid should been set equal to the packages name.
     * @return true when successful
     */
    public boolean deleteIntent( String uid ) throws RemoteException {
        // uid is the same package name passed to defineIntent.
        throw new RuntimeException("Stub!");
    }

    /**
     * @return a list of all otherwise defined intents. A fixed set of
     *         system wide definitions exist always.
     *
     * @throws RemoteException
     */
    public List<String> getIntentLabels() throws RemoteException {
        // Names returned here can be passed as intentName to insertIntentPhrase(phrase,
        // intentName).
        throw new RuntimeException("Stub!");
    }

    /**
     * Stores pending vocabulary and it's parent data. The vocabulary can be recalled
     * and restored to active status via a call to retrieveVocabulary(String tag)
     *
     * @param tag is use assigned identifier of the vocab chunk. You can choose to get the entire
     *        set of active phrases and it's tree of parents by this name. Using '*' for name will
     *        move the entire engine state to a safe:persistent storage. The call can load
     *        the entire state if you provide '*' for name.
     *        NOTE: always ensure that tag names are unique! (You can choose to prefix tags with
     *              your package id/name to help keep track. Again not enforced but protect yourself
     *              by using prefixes as needed.)
     *
     * @return true when successful
     */
    public boolean storeVocabulary( String tag ){
        // Tags are not checked for uniqueness, so a prefix such as packageName + ".menu" keeps one
        // caller's set from clashing with another's. '*' saves the whole engine state.
        throw new RuntimeException("Stub!");
    }

    /**
     * Delete stored vocabulary previously saved with the identifier of tag.
     * Note: if tag='*' (the delete is not allowed)
     *
     * @param tag - identifier of stored data to remove
     * @return true when successful
     */
    public boolean removeVocabulary( String tag ) {
        // '*' is refused, so the full-state snapshot cannot be removed through this call.
        throw new RuntimeException("Stub!");
    }

    /**
     * Retrieves pending vocabulary and it's parent data.
     *
     * @param tag is use assigned identifier of the vocab. Using '*' will
     *        restore the entire engine state if previously stored using that tag.
     * @return true when successful
     */
    public boolean retrieveVocabulary( String tag ){
        // Pass a tag used earlier with storeVocabulary. '*' only works if the full state was
        // stored under '*'.
        throw new RuntimeException("Stub!");
    }

    /**
     * @return a list of the names of all stored vocabularies.
     */
    public List<String> getStoredVocabularyNames() throws RemoteException {
        // Entries are the tags accepted by retrieveVocabulary and removeVocabulary.
        throw new RuntimeException("Stub!");
    }

    /**
     * Low level control command. Allows the passing of a command and argument to the service
     * for interpretation.
     * @param command command string.
     * @param value value string;
     * @return true when successful
     */
    public boolean control(String command, String value){
        // Both command and value are opaque strings that only the service interprets.
        throw new RuntimeException("Stub!");
    }

    /**
     * Low level control command. Allows the passing of a command and argument to the service
     * for interpretation.
     * @param command command string.
     * @return true when successful
     */
    public boolean control(String command){
        // Overload for commands that take no value.
        throw new RuntimeException("Stub!");
    }

    /**
     * Ask the server to cancel any repeating character mode.Better to use this method then hit
     * the escape key, this allows you to handing intelligently.
     * @return true when successful
     */
    public boolean CancelRepeatingCharacters(){
        throw new RuntimeException("Stub!");
    }

    /**
     * Triggers TTS audio feedback on the phone, Used only for testing via.
     * the voice command tool from Dalvefen.
     */
    @Deprecated
    public static void TriggerVoiceAudio(boolean on) {
        // Deprecated in favour of the overloads that take a Context.
        throw new RuntimeException("Stub!");
    }

    /**
     * Triggers TTS audio feedback on the phone, Used only for testing via.
     * the voice command tool from Dalvefen.
     */
    @Deprecated
    public static void TriggerVoiceAudio() {
        // Deprecated in favour of the overloads that take a Context.
        throw new RuntimeException("Stub!");
    }

    /**
     * Triggers TTS audio feedback on the phone, Used only for testing via.
     * the voice command tool from Dalvefen.
     */
    public static void TriggerVoiceAudio(Context context, boolean on) {
        // Static, so it can be called without a bound client.
        throw new RuntimeException("Stub!");
    }

    /**
     * Triggers TTS audio feedback on the phone, Used only for testing via.
     * the voice command tool from Dalvefen.
     */
    public static void TriggerVoiceAudio(Context context) {
        throw new RuntimeException("Stub!");
    }

    /**
     * @Deprecated
     * Please use EnableRecognizer(Context context, boolean enable)
     */
    @Deprecated
    public static void EnableRecognizer(boolean enable) {
        // Deprecated in favour of EnableRecognizer(Context, boolean).
        throw new RuntimeException("Stub!");
    }

    /**
     * Instruct the service to active/deactive persistent
     * speech for the entire system.
     */
    public static void EnableRecognizer(Context context, boolean enable) {
        // The setting is system-wide, so it affects every application, not only the caller.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns information containing the enablement
     * status for HUD-Relay service
     */
    public static boolean isRecognizerEnabled(Context context) {
        // Static, so it can be called without a bound client.
        throw new RuntimeException("Stub!");
    }
    /**
     * Returns information if Speech Relay is currently in the listen mode
     */
    public static boolean isRecognizerTriggered(Context context) {
        // Triggered means listen mode, which is narrower than enabled. An enabled recognizer may
        // still not be listening.
        throw new RuntimeException("Stub!");
    }

    /**
     * Use to query speech engine its miSecond timeout in listen mode.
     * @return < 0 means error or speech engine is offline.
     * Any other value indicates that number of miSeconds of inactivity in
     * listen mode result the current mode being terminated.
     */
    public int getRecognizerTimeoutConfig() {
        // Values are milliseconds. Check for a negative result before using it as a duration. For
        // example 5000 means five seconds of inactivity ends listen mode, and 0 matches the
        // setter's no-timeout value.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the maximum time-out value the speech engine can be
     * changed too.
     *
     * @return < 0 means error or speech engine is offline.
     * Any other value indicates the maximum setting value
     */
    public int getRecognizerTimeoutMax(){
        // Upper bound for setRecognizerTimeoutConfig. A negative value means error or offline.
        throw new RuntimeException("Stub!");
    }

    /**
     * Use to change the speech engine to stop listening
     * after the requested number of miSeconds.
     * A timeout of zero means no timeout. UI Touch input will
     * still cancel listen mode.
     * @param miSeconds number of miSeconds for engine set timeout too.
     * @return Fail or success boolean response.
     */
    public boolean setRecognizerTimeoutConfig(int miSeconds) {
        // Keep values from 0 (no timeout) up to getRecognizerTimeoutMax(). For example 30000 stops
        // listening after 30 seconds without speech.
        throw new RuntimeException("Stub!");
    }


    /**
     * returns true is recognizer service is started and enabled
     * by the device.
     */
    public static boolean isRecognizerInitialized(Context context) {
        // Static, so it can be called before any client is constructed.
        throw new RuntimeException("Stub!");
    }

    /**
     * Static function to allow access to the speech settings page without binding to the service
     *
     * @param context for intents
     */
    public static void startGlobalSpeechSettingsActivity(Context context) {
        // Static, so it can be called before any client is constructed.
        throw new RuntimeException("Stub!");
    }

    /**
     * Version of the engine, this does not yet have an effect on the SDK compatibility
     *
     * @return version of the recognizer.
     */
    public static float getEngineVersion() {
        throw new RuntimeException("Stub!");
    }

    /**
     * returns the spoken voice / speech to text tolerance threshold level
     */
    public SpeechTolerance getSpeechTolerance() throws Exception {
        // Declares a plain Exception, so callers must catch Exception itself.
        throw new RuntimeException("Stub!");
    }

    /**
     * Takes one of the SpeechTolerance levels and, like the getter, declares a plain Exception.
     */
    public void setSpeechTolerance(final SpeechTolerance tol) throws Exception {
        throw new RuntimeException("Stub!");
    }

    /**
     * returns the state of the bluetooth speech system flag
     */
    public boolean getBluetoothSetting() throws Exception {
        throw new RuntimeException("Stub!");
    }

    /**
     * sets the state of the bluetooth speech system flag
     */
    public void setBluetoothSetting(final boolean enabled) throws Exception {
        throw new RuntimeException("Stub!");
    }

    /**
     * Read counterpart of setSleepEnableSetting. Both declare a plain Exception.
     */
    public boolean getSleepEnableSetting() throws Exception {
        throw new RuntimeException("Stub!");
    }

    public void setSleepEnableSetting(final boolean enable) throws Exception {
        throw new RuntimeException("Stub!");
    }
}
