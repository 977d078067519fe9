package com.ixbevo.remoteeye.video;

/**
 * Mode of call 0 for Full call 1 for Basic call
 */
public enum CallMode {
    FULL,
    BASIC
}
