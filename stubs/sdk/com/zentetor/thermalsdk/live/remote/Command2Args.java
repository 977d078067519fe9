// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera command with two arguments.
package com.zentetor.thermalsdk.live.remote;

public abstract class Command2Args<T, A, B> {
    public abstract boolean isAvailable();
    public abstract void execute(OnReceived<T> onReceived, OnRemoteError onError, A first, B second);
    public abstract T executeSync(A first, B second);
}
