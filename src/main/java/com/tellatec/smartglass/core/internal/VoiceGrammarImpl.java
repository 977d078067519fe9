/*
 * Keeps a grammar as a list of instruction Bags until the first getToken call uploads it to the
 * service. The upload asks VOICE_GRAMMAR_NEW for a token, sends the instructions through
 * VOICE_GRAMMAR_APPEND in chunks, then calls VOICE_GRAMMAR_BUILD. The token stays tied to that
 * Connection, and release asks the service to free it. Voice events for this grammar are posted to
 * the stored callback on the stored Handler. The nested Builder fills a target instance's fields
 * directly and hands that instance out once, in build.
 */
package com.tellatec.smartglass.core.internal;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.tellatec.smartglass.core.VoiceEvent;
import com.tellatec.smartglass.core.VoiceGrammar;
import com.tellatec.smartglass.core.internal.protocol.Bag;
import com.tellatec.smartglass.core.internal.protocol.ClientEvent;
import com.tellatec.smartglass.core.internal.protocol.ServiceAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class VoiceGrammarImpl implements VoiceGrammar {

    /**
     * Non-null until a successful upload or release. mToken null together with mInstructions null
     * means released; mToken non-null means uploaded.
     */
    private List<Bag> mInstructions;
    private Handler mHandler;
    private Connection mConnection;
    private IBinder mToken;
    private VoiceEvent.Callback mCallback;

    VoiceGrammarImpl() {
        mInstructions = new ArrayList<>();
    }

    @Override
    public void release() {
        IBinder token;
        Connection connection;
        // Fields are cleared under the lock and the service call is made after it, so the monitor
        // is not held during that call. Releasing before any upload, or a second time, finds no
        // token and makes no call.
        synchronized (this) {
            token = mToken;
            connection = mConnection;
            mInstructions = null;
            mToken = null;
            mConnection = null;
            mCallback = null;
            mHandler = null;
        }
        if (token != null && connection != null) {
            Bag request = new Bag();
            request.put(Bag.Key.VOICE_GRAMMAR_TOKEN, token);
            connection.execute(ServiceAction.VOICE_GRAMMAR_RELEASE, request);
        }
    }

    /**
     * The first call uploads synchronously while holding the monitor, so concurrent callers wait
     * and get the same token. Later calls must pass the same Connection instance.
     */
    synchronized IBinder getToken(Connection connection) {
        if (mToken == null && mInstructions == null)
            throw new IllegalStateException("Grammar already released");
        if (mToken == null) {
            mConnection = connection;
            // mConnection is set before build() because build sends every request through it. If
            // build throws, mToken stays null and mInstructions is kept, so a later call tries the
            // upload again.
            mToken = build();
        } else if (mConnection != connection)
            throw new IllegalStateException("Grammar built with a different TellatecBinding");
        return mToken;
    }

    void handleEvent(ClientEvent event, Bag bag) {
        switch (event) {
            case VOICE: {
                final VoiceEvent.Callback callback;
                final Handler handler;
                // Copies taken under the lock, so a concurrent release cannot null them between
                // the check and the post.
                synchronized (this) {
                    callback = mCallback;
                    handler = mHandler;
                }
                if (callback == null || handler == null)
                    break;
                // -1 marks a missing index; the event is dropped only when index, tokens and tags
                // are all absent.
                int index = bag.get(Bag.Key.VOICE_INDEX, -1);
                List<String> tokens = bag.getAll(Bag.Key.VOICE_GRAMMAR_ITEM_TOKEN);
                List<Integer> tags = bag.getAll(Bag.Key.VOICE_GRAMMAR_ITEM_TAG);
                if (index < 0 && tokens.isEmpty() && tags.isEmpty())
                    break;
                final VoiceEvent evt = new VoiceEventImpl(index, tokens, tags);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVoiceEvent(evt);
                    }
                });
                break;
            }
        }
    }

    /**
     * Maps service error codes to exceptions: 0 returns, 4 and 5 raise
     * UnsupportedOperationException, 7 raises OutOfMemoryError, any other code raises
     * RuntimeException. Code 8 is handled in build() before this is reached.
     */
    private void handleResponse(Bag bag) {
        switch (bag.getError()) {
            case 0:
                return;
            case 4:
            case 5:
                throw new UnsupportedOperationException(bag.getErrorMessage());
            case 7:
                throw new OutOfMemoryError(bag.getErrorMessage());
            default:
                throw new RuntimeException(bag.getErrorMessage());
        }
    }

    private IBinder build() {
        Bag request, response;

        // Create a new voice grammar object.
        request = new Bag();
        response = mConnection.execute(ServiceAction.VOICE_GRAMMAR_NEW, request);
        handleResponse(response);
        IBinder token = response.get(Bag.Key.VOICE_GRAMMAR_TOKEN);
        if (token == null) {
            Log.e("TellatecApi", "Missing voice grammar token in VOICE_GRAMMAR_NEW result");
            throw new RuntimeException("Failed to create a new voice grammar");
        }
        try {

            // Populate with the instruction bundles.
            int imin = 0, isplit, iend = mInstructions.size(), s = 0, nsplits = 0;
            List<Integer> splits = null;
            while (imin != iend) {
                if (s >= nsplits)
                    isplit = iend;
                else
                    isplit = splits.get(s);
                request = new Bag();
                request.put(Bag.Key.VOICE_GRAMMAR_TOKEN, token);
                request.extend(Bag.Key.VOICE_GRAMMAR_ITEM, mInstructions.subList(imin, isplit));
                response = mConnection.execute(ServiceAction.VOICE_GRAMMAR_APPEND, request);
                if (response.getError() == 8) { // chunk rejected: split it in half and retry
                    // A single rejected instruction cannot be split further, so the upload fails.
                    if (isplit == imin + 1)
                        throw new RuntimeException("Failed to create grammar");
                    if (splits == null)
                        splits = new ArrayList<>();
                    splits.add(s, (isplit + imin) / 2);
                    nsplits++;
                } else {
                    handleResponse(response);
                    imin = isplit;
                    s++;
                }
            }

            // Build the grammar.
            request = new Bag();
            request.put(Bag.Key.VOICE_GRAMMAR_TOKEN, token);
            response = mConnection.execute(ServiceAction.VOICE_GRAMMAR_BUILD, request);
            handleResponse(response);

        } catch (Throwable ex) {
            request = new Bag();
            request.put(Bag.Key.VOICE_GRAMMAR_TOKEN, token);
            try {
                mConnection.execute(ServiceAction.VOICE_GRAMMAR_RELEASE, request);
            } catch (Throwable ex2) {
                Log.w("TellatecApi", "Failed to release voice grammar object while handling an exception", ex2);
            }
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            else
                throw new RuntimeException(ex);
        }
        // Dropping the instructions here makes setCallback and the builder's checks treat this
        // grammar as built.
        mInstructions = null;

        return token;
    }

    /**
     * Writes into mTarget's fields and gives mTarget away on build, after which every method that
     * checks mTarget throws. The package-private constructor lets VoiceCommandDispatcherImpl
     * supply its own target.
     */
    static final class Builder extends VoiceGrammar.Builder {
        private final Context mContext;
        private VoiceGrammarImpl mTarget;

        public Builder(Context context) {
            mContext = context;
            mTarget = new VoiceGrammarImpl();
        }

        Builder(Context context, VoiceGrammarImpl target) {
            mContext = context;
            mTarget = target;
        }

        @Override
        public VoiceGrammar.Builder addToken(String token) {
            instructions().add(VoiceGrammarData.createTokenInstruction(token));
            return this;
        }

        @Override
        public VoiceGrammar.Builder addToken(int phraseResId) {
            return addToken(context().getString(phraseResId));
        }

        @Override
        public VoiceGrammar.Builder addToken(String token, int tag) {
            instructions().add(VoiceGrammarData.createTokenInstruction(token, tag));
            return this;
        }

        @Override
        public VoiceGrammar.Builder addToken(int phraseResId, int tag) {
            return addToken(context().getString(phraseResId), tag);
        }

        @Override
        public VoiceGrammar.Builder addTokens(List<String> tokens) {
            if (tokens == null)
                throw new NullPointerException("tokens may not be null");
            for (String token : tokens)
                addToken(token);
            return this;
        }

        @Override
        public VoiceGrammar.Builder addTokens(List<String> tokens, int tagStart, int tagStep) {
            if (tokens == null)
                throw new NullPointerException("tokens may not be null");
            // Tags advance by tagStep per token; e.g. ["a","b","c"] with 10 and 5 gives tags 10,
            // 15 and 20.
            for (String token : tokens) {
                addToken(token, tagStart);
                tagStart += tagStep;
            }
            return this;
        }

        @Override
        public VoiceGrammar.Builder addTokens(int tokensResId) {
            return addTokens(Arrays.asList(context().getResources().getStringArray(tokensResId)));
        }

        @Override
        public VoiceGrammar.Builder addTokens(int tokensResId, int tagStart, int tagStep) {
            return addTokens(Arrays.asList(context().getResources().getStringArray(tokensResId)), tagStart, tagStep);
        }

        @Override
        public VoiceGrammar.Builder pushSequentialGroup() {
            return pushSequentialGroup(1, 1);
        }

        @Override
        public VoiceGrammar.Builder pushSequentialGroup(int repeatMin, int repeatMax) {
            instructions().add(VoiceGrammarData.createGroupInstruction(
                    VoiceGrammarData.INSTRUCTION_PUSH_SEQ_GROUP, repeatMin, repeatMax));
            return this;
        }

        @Override
        public VoiceGrammar.Builder pushAlternativeGroup() {
            return pushAlternativeGroup(1, 1);
        }

        @Override
        public VoiceGrammar.Builder pushAlternativeGroup(int repeatMin, int repeatMax) {
            instructions().add(VoiceGrammarData.createGroupInstruction(
                    VoiceGrammarData.INSTRUCTION_PUSH_ALT_GROUP, repeatMin, repeatMax));
            return this;
        }

        @Override
        public VoiceGrammar.Builder popGroup() {
            instructions().add(VoiceGrammarData.createPopGroupInstruction());
            return this;
        }

        @Override
        public VoiceGrammar.Builder popToRootGroup() {
            instructions().add(VoiceGrammarData.createPopToRootGroupInstruction());
            return this;
        }

        @Override
        public VoiceGrammar.Builder setCallback(VoiceEvent.Callback callback, Handler handler) {
            if (mTarget == null || mTarget.mInstructions == null)
                throw new IllegalStateException("Grammar builder is no longer modifiable after building the grammar");
            if (callback == null)
                throw new NullPointerException("callback may not be null");
            mTarget.mCallback = callback;
            // The handler may be null here; build() replaces a null handler with one on the main
            // Looper.
            mTarget.mHandler = handler;
            return this;
        }

        @Override
        public VoiceGrammar build() {
            if (mTarget == null || mTarget.mInstructions == null)
                throw new IllegalStateException("Grammar builder is no longer modifiable after building the grammar");
            // Checked in order: not yet built, at least one instruction, then a callback present.
            if (mTarget.mInstructions.isEmpty())
                throw new IllegalStateException("Empty grammar");
            if (mTarget.mCallback == null)
                throw new IllegalStateException("No callback set for the grammar");
            if (mTarget.mHandler == null)
                mTarget.mHandler = new Handler(Looper.getMainLooper());
            VoiceGrammarImpl grammar = mTarget;
            mTarget = null;
            return grammar;
        }

        /**
         * Returns the target's live list, which every add, push and pop method appends to.
         */
        List<Bag> instructions() {
            if (mTarget == null || mTarget.mInstructions == null)
                throw new IllegalStateException("Grammar builder is no longer modifiable after building the grammar");
            return mTarget.mInstructions;
        }

        Context context() {
            // Only the resource-id overloads reach this, so a builder with a null Context still
            // works with plain strings.
            if (mContext == null)
                throw new UnsupportedOperationException("Builder was created without a Context");
            return mContext;
        }
    }

}
