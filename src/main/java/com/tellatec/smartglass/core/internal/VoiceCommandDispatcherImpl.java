/*
 * Builds a voice grammar made of one root alternative group of phrases, in which each phrase is
 * tagged with its index into a list of Runnable lists. When the grammar reports an event carrying
 * exactly one in-range tag, the nested Callback runs every Runnable stored under that tag. The
 * Builder wraps a VoiceGrammarImpl.Builder whose target is a VoiceCommandDispatcherImpl. build()
 * closes the root group, installs the callback and nulls all builder state, so later calls fail in
 * ensureModifiable.
 */
package com.tellatec.smartglass.core.internal;

import android.content.Context;
import android.os.Handler;

import com.tellatec.smartglass.core.VoiceCommandDispatcher;
import com.tellatec.smartglass.core.VoiceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VoiceCommandDispatcherImpl extends VoiceGrammarImpl implements VoiceCommandDispatcher {

    /**
     * Holds the builder's callback list itself, indexed by tag.
     */
    private static final class Callback implements VoiceEvent.Callback {
        private final List<List<Runnable>> mCallbacks;

        private Callback(List<List<Runnable>> callbacks) {
            mCallbacks = callbacks;
        }

        @Override
        public void onVoiceEvent(VoiceEvent event) {
            // Events with zero or several tags, or with a tag outside the list, are dropped.
            // Otherwise every Runnable added for that phrase runs in the order it was added.
            if (event.getTags().size() != 1)
                return;
            int tag = event.getTags().get(0);
            if (tag < 0 || tag >= mCallbacks.size())
                return;
            for (Runnable callback : mCallbacks.get(tag))
                callback.run();
        }
    }

    static final class Builder extends VoiceCommandDispatcher.Builder {
        private VoiceGrammarImpl.Builder mBuilder;
        private List<List<Runnable>> mCallbacks;
        private Map<String, Integer> mTokens;
        private Handler mHandler;

        public Builder(Context context) {
            mBuilder = new VoiceGrammarImpl.Builder(context, new VoiceCommandDispatcherImpl());
            mCallbacks = new ArrayList<>();
            mTokens = new HashMap<>();
            // The root alternative group is opened here, so each phrase becomes one alternative;
            // build() closes it with popToRootGroup.
            mBuilder.pushAlternativeGroup();
        }

        @Override
        public VoiceCommandDispatcher.Builder add(String phrase, Runnable callback) {
            ensureModifiable();
            if (phrase == null)
                throw new NullPointerException("token may not be null");
            if (callback == null)
                throw new NullPointerException("callback may not be null");
            // A repeated phrase reuses its tag. E.g. add("stop", a), add("go", b), add("stop", c)
            // gives "stop" tag 0 with [a, c] and "go" tag 1 with [b], and only two tokens reach
            // the grammar. New tags equal mTokens.size(), so each tag always matches its position
            // in mCallbacks.
            Integer index = mTokens.get(phrase);
            List<Runnable> callbacks;
            if (index == null) {
                index = mTokens.size();
                mTokens.put(phrase, index);
                mBuilder.addToken(phrase, index);
                callbacks = new ArrayList<>();
                mCallbacks.add(callbacks);
            } else {
                callbacks = mCallbacks.get(index);
            }
            callbacks.add(callback);
            return this;
        }

        @Override
        public VoiceCommandDispatcher.Builder add(int phraseResId, Runnable callback) {
            ensureModifiable();
            // context() throws UnsupportedOperationException when the builder was created with a
            // null Context.
            return add(mBuilder.context().getString(phraseResId), callback);
        }

        @Override
        public VoiceCommandDispatcher.Builder setHandler(Handler handler) {
            ensureModifiable();
            // A null handler is allowed; VoiceGrammarImpl.Builder.build then substitutes a
            // main-looper Handler.
            mHandler = handler;
            return this;
        }

        @Override
        public VoiceCommandDispatcher build() {
            ensureModifiable();
            if (mTokens.isEmpty())
                throw new IllegalStateException("Grammar is empty");
            mBuilder.popToRootGroup().setCallback(new Callback(mCallbacks), mHandler);
            // The cast holds because the wrapped builder's target was created as a
            // VoiceCommandDispatcherImpl.
            VoiceCommandDispatcher grammar = (VoiceCommandDispatcher) mBuilder.build();
            mBuilder = null;
            // Clearing mCallbacks is what ensureModifiable checks, so every later builder call
            // throws IllegalStateException.
            mCallbacks = null;
            mTokens = null;
            mHandler = null;
            return grammar;
        }

        private void ensureModifiable() {
            if (mCallbacks == null)
                throw new IllegalStateException("Grammar builder is no longer modifiable after building the grammar");
        }
    }
}
