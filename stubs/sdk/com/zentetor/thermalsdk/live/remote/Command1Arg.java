// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera command with one argument.
package com.zentetor.thermalsdk.live.remote;

public abstract class Command1Arg<T, A> {
    public abstract boolean isAvailable();
    public abstract void execute(OnReceived<T> onReceived, OnRemoteError onError, A argument);
    public abstract T executeSync(A argument);
}
