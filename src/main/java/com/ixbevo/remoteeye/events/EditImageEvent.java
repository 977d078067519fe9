/*
 * Carries one image as a Base64 string for editing; equality compares the strings and the hash is
 * the string's hash, or zero when it is null.
 */
package com.ixbevo.remoteeye.events;

public class EditImageEvent {
    private String imageBase64;

    public EditImageEvent(String base64) {
        imageBase64 = base64;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EditImageEvent that = (EditImageEvent) o;

        return imageBase64.equals(that.imageBase64);
    }

    @Override
    public int hashCode() {
        return imageBase64 != null ? imageBase64.hashCode() : 0;
    }
}
