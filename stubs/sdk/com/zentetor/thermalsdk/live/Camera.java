// Stand-in for the thermal camera SDK (a device SDK whose native library is not served): the
// glasses' integrated thermal camera. It connects to an identity found on the INTEGRATED interface
// and then has one thermal stream and a remote control. As the SDK's native side does, it hands
// them out bound to a native handle; their native methods are answered on the host's side.
package com.zentetor.thermalsdk.live;

import com.zentetor.thermalsdk.live.remote.OnRemoteError;
import com.zentetor.thermalsdk.live.remote.RemoteControl;
import com.zentetor.thermalsdk.live.streaming.Stream;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

public class Camera {
    private Identity identity;
    private List<Stream> streams = Collections.emptyList();
    private RemoteControl remoteControl;

    public void connect(Identity identity, OnRemoteError onDisconnected, ConnectParameters parameters) throws IOException {
        if (identity == null || identity.communicationInterface != CommunicationInterface.INTEGRATED) {
            throw new IOException("no thermal camera at " + identity);
        }
        try {
            Constructor<Stream> stream = Stream.class.getDeclaredConstructor(long.class);
            stream.setAccessible(true);
            streams = Collections.singletonList(stream.newInstance(1L));
            Constructor<RemoteControl> remote = RemoteControl.class.getDeclaredConstructor();
            remote.setAccessible(true);
            remoteControl = remote.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("thermal camera not reachable", e);
        }
        this.identity = identity;
    }

    public void disconnect() {
        identity = null;
        streams = Collections.emptyList();
        remoteControl = null;
    }

    public boolean isConnected() {
        return identity != null;
    }

    public Identity getIdentity() {
        return identity;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public RemoteControl getRemoteControl() {
        return remoteControl;
    }
}
