// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): a thermal camera. Connecting goes through the native driver, which this host lacks, so connect fails as it does with no camera attached.
package com.zentetor.thermalsdk.live;

import com.zentetor.thermalsdk.live.remote.OnRemoteError;
import com.zentetor.thermalsdk.live.remote.RemoteControl;
import com.zentetor.thermalsdk.live.streaming.Stream;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class Camera {
    private Identity identity;

    public void connect(Identity identity, OnRemoteError onDisconnected, ConnectParameters parameters) throws IOException {
        throw new IOException("no thermal camera driver on this host for " + identity);
    }

    public void disconnect() {
        identity = null;
    }

    public boolean isConnected() {
        return identity != null;
    }

    public Identity getIdentity() {
        return identity;
    }

    public List<Stream> getStreams() {
        return Collections.emptyList();
    }

    public RemoteControl getRemoteControl() {
        return null;
    }
}
