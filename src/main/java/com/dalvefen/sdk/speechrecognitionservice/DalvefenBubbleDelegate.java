/*
 * Declares an accessibility delegate that places a bubble either by one of the Alignment values or
 * by raw x and y coordinates, and overrides the hook where a View fills in its
 * AccessibilityNodeInfo. Each constructor and method body throws a RuntimeException when called,
 * so the class supplies only its signatures.
 */
package com.dalvefen.sdk.speechrecognitionservice;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class DalvefenBubbleDelegate extends View.AccessibilityDelegate {
    /**
     * Nine values form a three-by-three grid of top, center and bottom rows crossed with start,
     * center and end columns; ALIGN_RAW is the tenth and stands outside that grid.
     */
    public enum Alignment {
        /// ⇖
        ALIGN_TOP_START,
        /// ⇑
        ALIGN_TOP_CENTER,
        /// ⇗
        ALIGN_TOP_END,
        /// ⇐
        ALIGN_CENTER_START,
        /// ⇔
        ALIGN_CENTER_CENTER,
        /// ⇒
        ALIGN_CENTER_END,
        /// ⇙
        ALIGN_BOTTOM_START,
        /// ⇓
        ALIGN_BOTTOM_CENTER,
        /// ⇘
        ALIGN_BOTTOM_END,
        /// Special gravity value to use the bubble's coordinates exactly
        ALIGN_RAW;

        public int getValue() {
            throw new RuntimeException("Stub!");
        }
    };

    /// You can set gravity to an alignment value.
    public DalvefenBubbleDelegate(Alignment gravity) {
        throw new RuntimeException("Stub!");
    }

    public DalvefenBubbleDelegate(int x, int y) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        throw new RuntimeException("Stub!");
    }


}
