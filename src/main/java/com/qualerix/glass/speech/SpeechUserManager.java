/*
 * Keeps a client connection to a speech service in another package and forwards speech
 * recognition, speech synthesis, cancel and status calls to it through an ISpeechService binder.
 * When the binder is missing or dead, a request is wrapped in a Runnable and queued in
 * mDelayRunnable, then bindSpeech starts and binds the service. onServiceConnected stores the new
 * binder, links a death recipient and runs the queued requests once. mSpeechBinder and
 * mServerBinding are shared by the connection callbacks, the death recipient and the public
 * methods, and onDestroy clears them, unbinds and drops the context.
 */
package com.qualerix.glass.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class SpeechUserManager {
    private static final String TAG = "SpeechUserManager";
    private Context mContext;
    private Runnable mDelayRunnable;
    /**
     * When the service process dies, this unlinks itself and clears mSpeechBinder, so the next
     * request sees a null binder and binds again.
     */
    private IBinder.DeathRecipient mNativeSdkRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
            Log.d(SpeechUserManager.TAG, "DeathRecipient() binderDied call()");
            if (SpeechUserManager.this.mSpeechBinder != null) {
                try {
                    if (SpeechUserManager.this.mSpeechBinder.asBinder() != null) {
                        SpeechUserManager.this.mSpeechBinder.asBinder().unlinkToDeath(this, 0);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                SpeechUserManager.this.mSpeechBinder = null;
            }
        }
    };
    /**
     * True from the start of a bind until onServiceConnected, onServiceDisconnected or a failed
     * bindService; while true, bindSpeech issues no second bind.
     */
    private boolean mServerBinding;
    private ISpeechService mSpeechBinder;
    private ServiceConnection mSpeechSdkConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder != null) {
                try {
                    // If asInterface or linkToDeath throws, the exception is swallowed and
                    // onServerSuccessNext is skipped, so queued requests stay in mDelayRunnable.
                    SpeechUserManager.this.mSpeechBinder = ISpeechService.Stub.asInterface(iBinder);
                    iBinder.linkToDeath(SpeechUserManager.this.mNativeSdkRecipient, 0);
                    Log.d(SpeechUserManager.TAG, "SpeechSdkConnection onServiceConnected() bindService connect success");
                    SpeechUserManager.this.onServerSuccessNext();
                } catch (Exception unused) {
                }
            }
            // Cleared even when the binder is null, so a later request can try binding again.
            SpeechUserManager.this.mServerBinding = false;
        }

        public void onServiceDisconnected(ComponentName componentName) {
            SpeechUserManager.this.mSpeechBinder = null;
            SpeechUserManager.this.mServerBinding = false;
            Log.d(SpeechUserManager.TAG, "SpeechSdkConnection onServiceDisconnected() bindService Disconnected");
        }
    };
    private Intent mSpeechIntent;

    /**
     * A null context throws at once. With bind false, no connection is made until the first
     * request finds no live binder.
     */
    public SpeechUserManager(Context context, boolean bind) {
        if (context != null) {
            this.mContext = context;
            this.mSpeechIntent = new Intent();
            this.mSpeechIntent.setComponent(new ComponentName("com.qualerix.ai.glassaudio", "com.qualerix.glass.speech.server.SpeechService"));
            if (bind) {
                bindSpeech();
                return;
            }
            return;
        }
        throw new RuntimeException("SpeechUserManager program context is null, error");
    }

    /**
     * Returns false and does nothing while a bind is pending, so repeated requests queue their
     * work but start only one bind. Calling startService first makes it a started service as well,
     * so unbinding alone does not stop it.
     */
    private synchronized boolean bindSpeech() {
        if (this.mServerBinding) {
            return false;
        }
        this.mSpeechBinder = null;
        this.mServerBinding = true;
        try {
            this.mContext.startService(this.mSpeechIntent);
            Log.d(TAG, "bindSpeech()");
            boolean bound = this.mContext.bindService(this.mSpeechIntent, this.mSpeechSdkConnection, Context.BIND_AUTO_CREATE);
            // When bindService returns false no connection callback follows, so the flag is reset
            // here; otherwise every later bind would be refused.
            if (!bound) {
                this.mServerBinding = false;
            }
            return bound;
        } catch (RuntimeException e) {
            this.mServerBinding = false;
            throw e;
        }
    }

    // Runs the call that was waiting for the service connection, once.
    private void onServerSuccessNext() {
        Runnable runnable = this.mDelayRunnable;
        if (runnable != null) {
            runnable.run();
            this.mDelayRunnable = null;
        }
    }

    public void doSpeechAsr(final AsrCallBack callBack) {
        if (callBack != null) {
            try {
                // A missing or dead binder routes the call through runSpeechBind. The deferred
                // runnable checks mSpeechBinder again because it runs only after a connection.
                if (this.mSpeechBinder == null || !this.mSpeechBinder.asBinder().isBinderAlive()) {
                    runSpeechBind(new Runnable() {
                        public void run() {
                            try {
                                if (SpeechUserManager.this.mSpeechBinder != null) {
                                    SpeechUserManager.this.mSpeechBinder.doSpeechAsr(callBack);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    this.mSpeechBinder.doSpeechAsr(callBack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only a null callback throws here; failures of the remote call itself are caught and
            // printed.
            throw new RuntimeException("SpeechUserManager doSpeechAsr AsrCallBack is null, error");
        }
    }

    public void doSpeechTts(final String tts, final TtsCallBack callBack) {
        try {
            // Null or empty text returns without binding or calling the service; unlike
            // doSpeechAsr, a null callback is passed on as is.
            if (TextUtils.isEmpty(tts)) {
                return;
            }
            if (this.mSpeechBinder == null || !this.mSpeechBinder.asBinder().isBinderAlive()) {
                runSpeechBind(new Runnable() {
                    public void run() {
                        try {
                            if (SpeechUserManager.this.mSpeechBinder != null) {
                                SpeechUserManager.this.mSpeechBinder.doSpeechTts(tts, callBack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                this.mSpeechBinder.doSpeechTts(tts, callBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void runSpeechBind(final Runnable runnable) {
        // Requests made before the connection completes are chained, and run in order.
        final Runnable previous = this.mDelayRunnable;
        // Example: with A pending and B arriving, mDelayRunnable becomes a runnable that runs A
        // then B. A third request C wraps that, giving A, B, C.
        if (previous == null) {
            this.mDelayRunnable = runnable;
        } else {
            this.mDelayRunnable = new Runnable() {
                public void run() {
                    previous.run();
                    runnable.run();
                }
            };
        }
        // While a bind is already pending this returns false, and the queued work waits for that
        // connection.
        bindSpeech();
    }

    /**
     * Sent only over a live binder; with no connection the cancel is dropped rather than queued,
     * and no bind is started.
     */
    public void cancelAsr(int i) {
        try {
            if (this.mSpeechBinder != null && this.mSpeechBinder.asBinder().isBinderAlive()) {
                this.mSpeechBinder.cancelAsr(i);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelTts(int i) {
        try {
            if (this.mSpeechBinder != null && this.mSpeechBinder.asBinder().isBinderAlive()) {
                this.mSpeechBinder.cancelTts(i);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false without binding when no live binder exists, and also when the remote call
     * throws.
     */
    public boolean isServerRunning() {
        try {
            if (this.mSpeechBinder == null || !this.mSpeechBinder.asBinder().isBinderAlive()) {
                return false;
            }
            return this.mSpeechBinder.isServerRunning();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pending requests are discarded. Failures of unlinkToDeath and unbindService are ignored, for
     * example when the service was never bound.
     */
    public void onDestroy() {
        this.mServerBinding = false;
        this.mDelayRunnable = null;
        try {
            if (this.mSpeechBinder != null) {
                this.mSpeechBinder.asBinder().unlinkToDeath(this.mNativeSdkRecipient, 0);
                this.mSpeechBinder = null;
            }
        } catch (Throwable th) {
        }
        try {
            this.mContext.unbindService(this.mSpeechSdkConnection);
        } catch (Throwable th2) {
        }
        this.mSpeechIntent = null;
        this.mContext = null;
    }
}
