// Stand-in for MediaPipe's face detection solution: the ML engine is not served, so the work is handed
// on to OpenCV (org.bytedeco:opencv), whose frontal-face cascade classifier looks at each bitmap sent.
// The answer comes on a worker thread, as the engine's would: the image and one detection per face
// found, its bounding box relative to the image's size.
package com.google.mediapipe.solutions.facedetection;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.formats.proto.LocationDataProto;
import com.google.mediapipe.framework.Packet;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC1;

public class FaceDetection {
    public interface ResultListener<T> {
        void run(T result);
    }

    private final FaceDetectionOptions options;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ResultListener<FaceDetectionResult> resultListener;
    private CascadeClassifier classifier;

    public FaceDetection(Context context, FaceDetectionOptions options) {
        this.options = options;
    }

    public void setResultListener(ResultListener<FaceDetectionResult> listener) {
        resultListener = listener;
    }

    public void send(Bitmap image) {
        long timestamp = System.nanoTime() / 1000;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        worker.execute(() -> {
            FaceDetectionResult result = FaceDetectionResult.builder()
                    .setMultiFaceDetections(detect(pixels, width, height))
                    .setImagePacket(new Packet(image))
                    .setTimestamp(timestamp)
                    .build();
            if (resultListener != null) resultListener.run(result);
        });
    }

    private List<DetectionProto.Detection> detect(int[] pixels, int width, int height) {
        byte[] gray = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            gray[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
        }
        List<DetectionProto.Detection> detections = new ArrayList<>();
        try (Mat frame = new Mat(height, width, CV_8UC1); RectVector faces = new RectVector()) {
            frame.data().put(gray);
            classifier().detectMultiScale(frame, faces);
            for (long i = 0; i < faces.size(); i++) {
                Rect face = faces.get(i);
                detections.add(new DetectionProto.Detection(new LocationDataProto.LocationData(
                        new LocationDataProto.LocationData.RelativeBoundingBox((float) face.x() / width, (float) face.y() / height,
                                (float) face.width() / width, (float) face.height() / height))));
            }
        }
        return detections;
    }

    private CascadeClassifier classifier() {
        if (classifier == null) {
            try {
                classifier = new CascadeClassifier(Loader.cacheResource("/org/bytedeco/opencv/" + Loader.getPlatform()
                        + "/share/opencv4/haarcascades/haarcascade_frontalface_default.xml").getAbsolutePath());
            } catch (IOException e) {
                throw new IllegalStateException("OpenCV's face cascade can't be read", e);
            }
        }
        return classifier;
    }

    public void close() {
        worker.shutdown();
    }
}
