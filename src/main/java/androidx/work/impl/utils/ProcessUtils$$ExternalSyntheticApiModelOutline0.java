/*
 * Static one-line wrappers that forward to java.util and Android calls: wrapping values in
 * Optional or OptionalLong, getting a collection's spliterator, and putting a
 * SystemForegroundService into the foreground.
 */
package androidx.work.impl.utils;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

import java.util.Collection;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Spliterator;

public final class ProcessUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Optional.of throws NullPointerException when obj is null.
     */
    public static Optional m(Object obj) {
        return Optional.of(obj);
    }

    public static OptionalLong m() {
        return OptionalLong.empty();
    }

    public static OptionalLong m(long j) {
        return OptionalLong.of(j);
    }

    public static Spliterator m(Collection collection) {
        return collection.spliterator();
    }

    /**
     * The three-argument startForeground, whose last argument is the foreground service type,
     * exists only from API 29.
     */
    public static void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }
}
