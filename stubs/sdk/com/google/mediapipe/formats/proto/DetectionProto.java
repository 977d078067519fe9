// Stand-in for MediaPipe's detection message: where a detected face lies, relative to the image.
package com.google.mediapipe.formats.proto;

public final class DetectionProto {
    private DetectionProto() {
    }

    public static final class Detection {
        private final LocationDataProto.LocationData locationData;

        public Detection(LocationDataProto.LocationData locationData) {
            this.locationData = locationData;
        }

        public boolean hasLocationData() {
            return locationData != null;
        }

        public LocationDataProto.LocationData getLocationData() {
            return locationData;
        }
    }
}
