// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a camera command.
package com.zentetor.thermalsdk.live.remote;

public abstract class Command<T> {
    public abstract boolean isAvailable();
    public abstract void execute(OnReceived<T> onReceived, OnRemoteError onError);
    public abstract T executeSync();
}
