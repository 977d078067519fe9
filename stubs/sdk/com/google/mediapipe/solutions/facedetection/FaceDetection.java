// Stand-in for MediaPipe's face detection solution: the ML engine is not served and its native
// graph can't run here, so no model looks at the image. Each bitmap sent is answered, on a worker
// thread as the engine would, with a result that holds the image and no detections.
package com.google.mediapipe.solutions.facedetection;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.Packet;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceDetection {
    public interface ResultListener<T> {
        void run(T result);
    }

    private final FaceDetectionOptions options;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ResultListener<FaceDetectionResult> resultListener;

    public FaceDetection(Context context, FaceDetectionOptions options) {
        this.options = options;
    }

    public void setResultListener(ResultListener<FaceDetectionResult> listener) {
        resultListener = listener;
    }

    public void send(Bitmap image) {
        long timestamp = System.nanoTime() / 1000;
        worker.execute(() -> {
            FaceDetectionResult result = FaceDetectionResult.builder()
                    .setMultiFaceDetections(Collections.emptyList())
                    .setImagePacket(new Packet(image))
                    .setTimestamp(timestamp)
                    .build();
            if (resultListener != null) resultListener.run(result);
        });
    }

    public void close() {
        worker.shutdown();
    }
}
