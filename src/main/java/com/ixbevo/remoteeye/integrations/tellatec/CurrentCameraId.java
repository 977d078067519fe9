/*
 * Tracks a position in a fixed array of camera ids and steps through it round-robin. The index
 * starts at 0 and only cycle changes it.
 */
package com.ixbevo.remoteeye.integrations.tellatec;

import com.ixbevo.remoteeye.Log;

class CurrentCameraId {

    private final String[] cameraIdList;
    private int intCurrentCameraId = 0;

    CurrentCameraId(String[] cameraIdList) {
        Log.INSTANCE.w("##### TELLATEC CAPTURER", "CurrentCameraId Constructor --> cameraIdList.length = " + cameraIdList.length);
        this.cameraIdList = cameraIdList;
    }

    /**
     * Advances and then wraps. With three ids, index 2 becomes 3, which is reset to 0, so the
     * first id is returned. The array needs at least one id for the read to succeed.
     */
    String cycle() {
        if (++intCurrentCameraId >= cameraIdList.length) {
            intCurrentCameraId = 0;
        }
        return getCurrentId();
    }

    String getCurrentId() {
        return cameraIdList[intCurrentCameraId];
    }

    int getIndex() {
        return intCurrentCameraId;
    }

    /**
     * Treats index 1 as the zoom camera, whatever id sits there.
     */
    boolean isUsingZoomCamera() {
        return intCurrentCameraId == 1;
    }
}
