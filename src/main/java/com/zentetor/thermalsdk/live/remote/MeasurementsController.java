/*
 * Exposes the camera's measurement operations as command and property objects. These let a caller
 * add spots, rectangles, circles and lines, remove one measurement or all of them, and read the
 * current list of each kind. Every public method builds a new anonymous object whose isAvailable,
 * execute or get, and executeSync or getSync each call a private native method of this controller,
 * and no state is kept in Java apart from the owning camera field. The asynchronous forms report
 * through OnReceived and OnRemoteError callbacks, while the sync forms return the value directly.
 * Shapes are RemoteShape objects whose type and id remove() sends back to the native side.
 */
package com.zentetor.thermalsdk.live.remote;

import com.zentetor.thermalsdk.image.Point;
import com.zentetor.thermalsdk.image.Rectangle;
import com.zentetor.thermalsdk.live.Camera;

import java.util.ArrayList;

/**
 * This 'controller' provides the possibility to add different measurements to the screen.
 */
public final class MeasurementsController {
    // Owning camera.
    @SuppressWarnings({"unused"})
    private Camera mCamera;

    /**
     * Private and never called in this class, so Java code outside it cannot create a controller.
     */
    private MeasurementsController() {}

    /**
     * Add spot measurement.
     * @return the new spot object.
     */
    public final Command1Arg<RemoteSpot, Point> addSpot() {
        // A fresh command object is built on each call; it has no fields of its own, and each of
        // its methods forwards straight to this controller's natives.
        return new Command1Arg<RemoteSpot, Point>() {
            public boolean isAvailable() {
                return nativeAddSpotIsAvailable();
            }

            public void execute(OnReceived<RemoteSpot> onReceived, OnRemoteError onError, Point point) {
                // The point goes to the native call as is; this class does no range check on its
                // coordinates.
                nativeAddSpotExecute(onReceived, onError, point);
            }

            public RemoteSpot executeSync(Point point) {
                return nativeAddSpotExecuteSync(point);
            }
        };
    }

    /**
     * Add rectangle measurement.
     * @return the new rectangle object.
     */
    public final Command1Arg<RemoteRectangle, Rectangle> addRectangle() {
        return new Command1Arg<RemoteRectangle, Rectangle>() {
            public boolean isAvailable() {
                return nativeAddRectangleIsAvailable();
            }

            public void execute(OnReceived<RemoteRectangle> onReceived, OnRemoteError onError, Rectangle rectangle) {
                // As with addSpot, the rectangle is forwarded unchanged, and the created
                // RemoteRectangle comes back through onReceived, or as the return value for
                // executeSync.
                nativeAddRectangleExecute(onReceived, onError, rectangle);
            }

            public RemoteRectangle executeSync(Rectangle rectangle) {
                return nativeAddRectangleExecuteSync(rectangle);
            }
        };
    }

    /**
     * Add circle measurement.
     * @return the new circle object.
     */
    public final Command2Args<RemoteCircle, Point, Integer> addCircle() {
        return new Command2Args<RemoteCircle, Point, Integer>() {
            public boolean isAvailable() {
                return nativeAddCircleIsAvailable();
            }

            public void execute(OnReceived<RemoteCircle> onReceived, OnRemoteError onError, Point point, Integer radius) {
                // radius is unboxed to the int the native takes, so a null radius throws
                // NullPointerException here before the native call runs.
                nativeAddCircleExecute(onReceived, onError, point, radius);
            }

            public RemoteCircle executeSync(Point point, Integer radius) {
                // Same unboxing as execute: a null radius throws NullPointerException instead of
                // returning.
                return nativeAddCircleExecuteSync(point, radius);
            }
        };
    }

    /**
     * Add new line to the measurements.
     * @return the new line object.
     */
    public final Command2Args<RemoteLine, Integer, Boolean> addLine() {
        return new Command2Args<RemoteLine, Integer, Boolean>() {
            public boolean isAvailable() {
                return nativeAddLineIsAvailable();
            }

            public void execute(OnReceived<RemoteLine> onReceived, OnRemoteError onError, Integer length, Boolean isHorizontal) {
                // length and isHorizontal are unboxed to int and boolean for the native call, so
                // either one being null throws NullPointerException before anything is sent.
                nativeAddLineExecute(onReceived, onError, length, isHorizontal);
            }

            public RemoteLine executeSync(Integer length, Boolean isHorizontal) {
                return nativeAddLineExecuteSync(length, isHorizontal);
            }
        };
    }

    /**
     * Remove a measurement shape from the measurements.
     */
    public final Command1Arg<Void, RemoteShape> remove() {
        // The result type is Void, so on success the callback or executeSync can only carry null.
        return new Command1Arg<Void, RemoteShape>() {
            public boolean isAvailable() {
                return nativeRemoveIsAvailable();
            }

            public void execute(OnReceived<Void> onReceived, OnRemoteError onError, RemoteShape remoteShape) {
                // The shape is identified to the native side by its measurement type from
                // getType() plus its id. For example, a RemoteCircle is sent as CIRCLE with its
                // own id. A null remoteShape throws NullPointerException at the getType() call.
                nativeRemoveExecute(onReceived, onError, remoteShape.getType(), remoteShape.id);
            }

            public Void executeSync(RemoteShape remoteShape) {
                return nativeRemoveExecuteSync(remoteShape.getType(), remoteShape.id);
            }
        };
    }

    /**
     * Remove all currently existing measurement items.
     */
    public final Command<Void> removeAll() {
        // Takes no arguments, so it uses the plain Command type rather than a one- or two-argument
        // variant.
        return new Command<Void>() {
            public boolean isAvailable() {
                return nativeRemoveAllIsAvailable();
            }

            public void execute(OnReceived<Void> onReceived, OnRemoteError onError) {
                nativeRemoveAllExecute(onReceived, onError);
            }

            public Void executeSync() {
                return nativeRemoveAllExecuteSync();
            }
        };
    }

    /**
     * @return the list of spots
     */
    public final Property<ArrayList<RemoteSpot>> spots() {
        // Only isAvailable, get and getSync are overridden to reach this controller's natives;
        // each call fetches the list as it stands at that moment.
        return new PropertyNonsubscribableAndReadOnly<ArrayList<RemoteSpot>>() {
            public boolean isAvailable() {
                return nativeSpotsIsAvailable();
            }

            public void get(OnReceived<ArrayList<RemoteSpot>> onReceived, OnRemoteError onError) {
                nativeSpotsGet(onReceived, onError);
            }

            public ArrayList<RemoteSpot> getSync() {
                return nativeSpotsGetSync();
            }
        };
    }

    /**
     * @return the list of rectangles
     */
    public final Property<ArrayList<RemoteRectangle>> rectangles() {
        return new PropertyNonsubscribableAndReadOnly<ArrayList<RemoteRectangle>>() {
            public boolean isAvailable() {
                return nativeRectanglesIsAvailable();
            }

            public void get(OnReceived<ArrayList<RemoteRectangle>> onReceived, OnRemoteError onError) {
                nativeRectanglesGet(onReceived, onError);
            }

            public ArrayList<RemoteRectangle> getSync() {
                return nativeRectanglesGetSync();
            }
        };
    }

    /**
     * @return the list of circles
     */
    public final Property<ArrayList<RemoteCircle>> circles() {
        return new PropertyNonsubscribableAndReadOnly<ArrayList<RemoteCircle>>() {
            public boolean isAvailable() {
                return nativeCirclesIsAvailable();
            }

            public void get(OnReceived<ArrayList<RemoteCircle>> onReceived, OnRemoteError onError) {
                nativeCirclesGet(onReceived, onError);
            }

            public ArrayList<RemoteCircle> getSync() {
                return nativeCirclesGetSync();
            }
        };
    }

    /**
     * @return the list of lines.
     */
    public final Property<ArrayList<RemoteLine>> lines() {
        return new PropertyNonsubscribableAndReadOnly<ArrayList<RemoteLine>>() {
            public boolean isAvailable() {
                return nativeLinesIsAvailable();
            }

            public void get(OnReceived<ArrayList<RemoteLine>> onReceived, OnRemoteError onError) {
                nativeLinesGet(onReceived, onError);
            }

            public ArrayList<RemoteLine> getSync() {
                return nativeLinesGetSync();
            }
        };
    }

    /**
     * Natives come in groups per operation: an IsAvailable check, an asynchronous call taking
     * callbacks, and a sync call returning the result.
     */
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeAddCircleIsAvailable();
    /**
     * radius is a primitive int here, which is where the Integer passed to addCircle gets unboxed.
     */
    private native void nativeAddCircleExecute(OnReceived<RemoteCircle> onReceived, OnRemoteError onError, Point point, int radius);
    private native RemoteCircle nativeAddCircleExecuteSync(Point point, int radius);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeAddLineIsAvailable();
    /**
     * Primitive int and boolean parameters; the boxed values from addLine are unboxed when this is
     * called.
     */
    private native void nativeAddLineExecute(OnReceived<RemoteLine> onReceived, OnRemoteError onError, int length, boolean isHorizontal);
    private native RemoteLine nativeAddLineExecuteSync(int length, boolean isHorizontal);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeAddRectangleIsAvailable();
    private native void nativeAddRectangleExecute(OnReceived<RemoteRectangle> onReceived, OnRemoteError onError, Rectangle rect);
    private native RemoteRectangle nativeAddRectangleExecuteSync(Rectangle rect);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeAddSpotIsAvailable();
    private native void nativeAddSpotExecute(OnReceived<RemoteSpot> onReceived, OnRemoteError onError, Point point);
    private native RemoteSpot nativeAddSpotExecuteSync(Point point);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeCirclesIsAvailable();
    private native void nativeCirclesGet(OnReceived<ArrayList<RemoteCircle>> onReceived, OnRemoteError onError);
    private native ArrayList<RemoteCircle> nativeCirclesGetSync();
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeLinesIsAvailable();
    private native void nativeLinesGet(OnReceived<ArrayList<RemoteLine>> onReceived, OnRemoteError onError);
    private native ArrayList<RemoteLine> nativeLinesGetSync();
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeRectanglesIsAvailable();
    private native void nativeRectanglesGet(OnReceived<ArrayList<RemoteRectangle>> onReceived, OnRemoteError onError);
    private native ArrayList<RemoteRectangle> nativeRectanglesGetSync();
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeRemoveAllIsAvailable();
    private native void nativeRemoveAllExecute(OnReceived<Void> onReceived, OnRemoteError onError);
    /**
     * Declared to return Void, so a normal return can only be null.
     */
    private native Void nativeRemoveAllExecuteSync();
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeRemoveIsAvailable();
    /**
     * Removal needs both the measurement type and the id; remove() takes both from the RemoteShape
     * it is given.
     */
    private native void nativeRemoveExecute(OnReceived<Void> onReceived, OnRemoteError onError, RemoteMeasurementType type, int id);
    private native Void nativeRemoveExecuteSync(RemoteMeasurementType type, int id);
    @SuppressWarnings({"SameReturnValue", "unused"})
    private native boolean nativeSpotsIsAvailable();
    private native void nativeSpotsGet(OnReceived<ArrayList<RemoteSpot>> onReceived, OnRemoteError onError);
    private native ArrayList<RemoteSpot> nativeSpotsGetSync();
}
