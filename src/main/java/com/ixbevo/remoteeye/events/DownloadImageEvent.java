/*
 * Wraps one image, held as a Base64 string, in an immutable event; two events are equal when their
 * strings match, and the hash is the string's hash or zero.
 */
package com.ixbevo.remoteeye.events;

public class DownloadImageEvent {
    private final String imageBase64;

    public DownloadImageEvent(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadImageEvent that = (DownloadImageEvent) o;

        return imageBase64.equals(that.imageBase64);
    }

    @Override
    public int hashCode() {
        return imageBase64 != null ? imageBase64.hashCode() : 0;
    }
}
