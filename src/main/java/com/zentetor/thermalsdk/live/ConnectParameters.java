package com.zentetor.thermalsdk.live;

/**
 * Holds the connect timeout; -1 stands for "use the default" rather than a real timeout.
 */
public class ConnectParameters {
    /**
     * Marker value meaning the default timeout is used
     */
    private final long useDefaultTimeout = -1L;

    /**
     * Connect timeout
     */
    public final long timeout;

    /**
     * Constructor for connection parameters with default connection timeout.
     */
    public ConnectParameters() {
        // The -1 marker is what makes this the default-timeout variant.
        timeout = useDefaultTimeout;
    }

    /**
     * Constructor of connection parameters with connection timeout
     * @param timeout Timeout value
     */
    public ConnectParameters(long timeout) {
        // Stored as given with no range check, so passing -1 behaves like the no-argument
        // constructor.
        this.timeout = timeout;
    }
}
