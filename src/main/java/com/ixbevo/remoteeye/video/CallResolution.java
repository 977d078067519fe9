/*
 * Call resolution levels, numbered by declaration order.
 */
package com.ixbevo.remoteeye.video;

/**
 * Resolution of call
 */
public enum CallResolution {
    HD,
    MEDIUM,
    LOW,
    FHD;

    /**
     * HD 1, MEDIUM 2, LOW 3, FHD 4; reordering constants changes them.
     */
    public int getValue() {
        return ordinal()+1;
    }
}
