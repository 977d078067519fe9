package com.ixbevo.remoteeye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevo.remoteeye.standin.StandInServer;
import com.ixbevo.remoteeye.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command: runs the launcher in Robolectric (the app's host) with the stand-in server on
 * loopback, follows an operator script and prints what the app does. See the README.
 */
@RunWith(HostTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class RunApp {
    private StandInServer server;
    private Activity current;
    private org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    /** The screens under the current one, each with the intent that covered it, newest first. */
    private final java.util.Deque<Object[]> covered = new java.util.ArrayDeque<>();
    private final java.util.Set<String> galleryPaths = new java.util.HashSet<>();
    private int toastsSeen;
    private int dialogsSeen;
    private int logsSeen;
    private int signalsSeen;
    private com.opentok.android.Session signalSession;
    private com.ixbevo.remoteeye.screensharing.MediaProjectionService screenCapture;
    private final java.util.Map<String, com.opentok.android.Stream> streams = new java.util.HashMap<>();
    private final File shots = new File(System.getProperty("screenshots", "target/screenshots"));

    @Test
    public void run() throws Exception {
        List<String> script = Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8);
        if (System.getProperty("manufacturer") != null) ShadowBuild.setManufacturer(System.getProperty("manufacturer"));
        if (System.getProperty("model") != null) ShadowBuild.setModel(System.getProperty("model"));
        server = new StandInServer();
        server.setLog(line -> System.out.println(line));
        System.setProperty(ServerAddress.PROPERTY, server.url());
        io.branch.referral.Branch.setAPIUrl(server.url() + "/branch/");
        DeviceStandIn.install(RuntimeEnvironment.getApplication());
        // the work-runtime library's initializer, which the merged manifest runs at process start
        // (the host runs the app in its main process, which is named after the package)
        androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder()
                .setDefaultProcessName(RuntimeEnvironment.getApplication().getPackageName()).build());
        System.out.println("DEVICE " + Build.MANUFACTURER + " " + Build.MODEL + ", server " + server.url());
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        current = controller.get();
        System.out.println("ACTIVITY " + current.getClass().getSimpleName());
        settle(200);
        for (String line : script) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            step(line.split("\\s+", 3));
            settle(200);
        }
        server.close();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    private void step(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                view(words[1]).performClick();
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            case "screenshot":
                screenshot(words[1]);
                break;
            case "hub":
                server.sendJson(words[1], words.length > 2 ? words[2] : "[]");
                break;
            case "reply": {
                String[] rest = words[2].split("\\s+", 2);
                server.replyTo(words[1], rest[0], rest.length > 1 ? new com.google.gson.Gson().fromJson(rest[1], Object[].class) : new Object[0]);
                break;
            }
            case "rest":
                server.answer(words[1], words.length > 2 ? words[2] : "");
                break;
            case "stream": {
                // an expert's stream joins or leaves the call: stream join|leave NAME [video|audio] [connection data]
                String[] rest = words[2].split("\\s+", 3);
                com.opentok.android.Session session = ((MainActivity) current).tokboxManager.getOtSession();
                com.opentok.android.Stream stream = streams.get(rest[0]);
                if (words[1].equals("join")) {
                    String kind = rest.length > 1 ? rest[1] : "video";
                    stream = new com.opentok.android.Stream(rest[0], new com.opentok.android.Connection(rest[0] + "-connection",
                            rest.length > 2 ? rest[2] : "{}"), kind.equals("video"), true);
                    streams.put(rest[0], stream);
                    session.streamReceived(stream);
                } else {
                    session.streamDropped(stream);
                }
                break;
            }
            case "frame":
                // the camera delivers a frame to the running call's capturer: frame [FILE], a picture or the test pattern
                if (words.length > 1) DeviceStandIn.deliverPicture(capturer(), words[1]);
                else DeviceStandIn.deliverFrame(capturer());
                break;
            case "still":
                // the camera answers a still capture with a JPEG of the test pattern
                DeviceStandIn.deliverStill(capturer());
                break;
            case "touch": {
                // a touch on a view at x y (pixels in the view)
                View target = view(words[1]);
                String[] xy = words[2].split("\\s+");
                if (target.getWidth() == 0) target.layout(0, 0, current.getWindow().getDecorView().getWidth(), current.getWindow().getDecorView().getHeight());
                for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    target.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                }
                break;
            }
            case "consent":
                // the user grants the screen-capture consent the app asked for; the host runs the capture service
                screenCapture = DeviceStandIn.grantScreenCapture(current, Shadows.shadowOf(current).getNextStartedActivityForResult());
                break;
            case "screen":
                // the screen, mirrored into the capture service: one frame of a solid colour (RGBA hex)
                DeviceStandIn.deliverScreen(screenCapture, (int) Long.parseLong(words[1], 16));
                break;
            case "publishers":
                // what the call sends: each publisher, whether its video is on, and the frames it was given
                for (com.opentok.android.PublisherKit publisher : ((MainActivity) current).tokboxManager.getOtSession().publishers) {
                    com.opentok.android.BaseVideoCapturer capturer = publisher.getCapturer();
                    System.out.println("PUBLISHER " + publisher.getName() + " video " + publisher.getPublishVideo() + ", frames "
                            + capturer.getFramesProvided() + " " + java.util.Arrays.toString(capturer.getLastFrameInfo()));
                    byte[] luma = capturer.getLastFrameLuma();
                    if (luma == null) continue;
                    // the last frame it was given, in grey
                    int[] info = capturer.getLastFrameInfo(), grey = new int[luma.length];
                    for (int i = 0; i < luma.length; i++) grey[i] = 0xFF000000 | (luma[i] & 0xFF) * 0x010101;
                    shots.mkdirs();
                    File frame = new File(shots, "frame-" + publisher.getName() + "-" + capturer.getFramesProvided() + ".png");
                    try (FileOutputStream out = new FileOutputStream(frame)) {
                        Bitmap.createBitmap(grey, info[1], info[2], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("  last frame -> " + frame);
                }
                break;
            case "background":
                // the user leaves the app for another one
                controller.pause().stop();
                break;
            case "permission": {
                // the user answers the app's last permission request: permission grant|deny
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request = Shadows.shadowOf(current).getLastRequestedPermission();
                boolean grant = words[1].equals("grant");
                if (grant) Shadows.shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "broadcast": {
                // the device sends a broadcast: broadcast ACTION [KEY=VALUE], the value to the line's end
                Intent broadcast = new Intent(words[1]);
                if (words.length > 2) broadcast.putExtra(words[2].split("=", 2)[0], words[2].split("=", 2)[1]);
                current.sendBroadcast(broadcast);
                break;
            }
            case "say": {
                // the user says WORDS to the Dalvefen glasses, whose recognizer knows the app's vocabulary
                String spoken = words.length > 2 ? words[1] + " " + words[2] : words[1];
                if (!HostDalvefenSpeech.say(current, spoken)) System.out.println("SPEECH not in the vocabulary: " + spoken);
                break;
            }
            case "usb-camera":
                // a USB video camera is plugged in (and allowed) or pulled out: usb-camera attach|detach
                DeviceStandIn.attachUsbCamera(current.getApplication(), words[1].equals("attach"));
                break;
            case "item": {
                // the user taps row N of the showing dialog's list, or of the list view ID: item [ID] N
                android.widget.AdapterView<?> list = words.length > 2 ? (android.widget.AdapterView<?>) view(words[1])
                        : listIn(topDialog().getWindow().getDecorView());
                int position = Integer.parseInt(words[words.length - 1]);
                View row = list.getAdapter().getView(position, null, list);
                if (!list.performItemClick(row, position, list.getAdapter().getItemId(position))) row.performClick();
                break;
            }
            case "pick": {
                // the system's picker or camera answers the app's pending request with the file: pick FILE
                org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(current).getNextStartedActivityForResult();
                File file = new File(words[1]).getAbsoluteFile();
                android.net.Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    // a camera writes the picture where the app asked and answers with no data
                    try (java.io.OutputStream out = current.getContentResolver().openOutputStream(output)) {
                        Files.copy(file.toPath(), out);
                    }
                }
                Shadows.shadowOf(current).receiveResult(request.intent, Activity.RESULT_OK,
                        output != null ? null : new Intent().setData(android.net.Uri.fromFile(file)));
                break;
            }
            case "push": {
                // the push service hands the app's messaging service a message: push KEY=VALUE ...
                com.google.firebase.messaging.RemoteMessage.Builder message = new com.google.firebase.messaging.RemoteMessage.Builder("device");
                for (String pair : (words[1] + (words.length > 2 ? " " + words[2] : "")).split("\\s+")) {
                    message.addData(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                }
                Robolectric.buildService(com.ixbevo.remoteeye.notifications.MyFirebaseMessagingService.class).create().get()
                        .onMessageReceived(message.build());
                android.app.NotificationManager manager = (android.app.NotificationManager) current.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                for (android.app.Notification shown : Shadows.shadowOf(manager).getAllNotifications()) {
                    Intent opens = shown.contentIntent == null ? null : Shadows.shadowOf(shown.contentIntent).getSavedIntent();
                    System.out.println("NOTIFICATION " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | "
                            + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                            + (opens != null && opens.getComponent() != null ? ", a tap opens " + opens.getComponent().getShortClassName() : ""));
                }
                break;
            }
            case "token":
                // the push service gives the app a new token: token TEXT
                Robolectric.buildService(com.ixbevo.remoteeye.notifications.MyFirebaseMessagingService.class).create().get().onNewToken(words[1]);
                break;
            case "battery":
                // the device's battery level becomes N percent: Android's sticky broadcast
                current.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(android.os.BatteryManager.EXTRA_LEVEL, Integer.parseInt(words[1])).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
                break;
            case "hub-close":
                server.closeHubConnections();
                break;
            case "back":
                current.onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + words[0]);
        }
    }

    /** The root cause and where in the app it arose. */
    private static String describe(Throwable error) {
        Throwable root = error;
        while (root.getCause() != null) root = root.getCause();
        for (StackTraceElement frame : root.getStackTrace()) {
            if (frame.getClassName().startsWith("com.ixbevo")) return root + " at " + frame;
        }
        return root.toString();
    }

    /** The first list view in a view tree. */
    private static android.widget.AdapterView<?> listIn(View view) {
        if (view instanceof android.widget.AdapterView) return (android.widget.AdapterView<?>) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.AdapterView<?> list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private Object capturer() {
        return ((MainActivity) current).tokboxManager.getOtSession().publishers.get(0).getCapturer();
    }

    /** Lets the app run for ms milliseconds, then reports what it showed and started. */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        } while (System.currentTimeMillis() < end);
        report();
    }

    private void report() {
        List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            org.robolectric.shadows.ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.type >= android.util.Log.ERROR) {
                System.out.println("ERROR " + item.tag + ": " + item.msg + (item.throwable != null ? " " + describe(item.throwable) : ""));
            }
        }
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            String text = dialog instanceof AlertDialog
                    ? Shadows.shadowOf((AlertDialog) dialog).getTitle() + " | " + Shadows.shadowOf((AlertDialog) dialog).getMessage()
                    : dialog.getClass().getSimpleName();
            System.out.println("DIALOG " + text);
        }
        Intent next;
        while ((next = Shadows.shadowOf(current).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(current.getPackageName())) {
                try {
                    // the new screen comes up and the one it covers stops, as on the device
                    covered.push(new Object[]{controller, next});
                    controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                    current = controller.get();
                    ((org.robolectric.android.controller.ActivityController<?>) covered.peek()[0]).pause().stop();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                System.out.println("ACTIVITY " + current.getClass().getSimpleName());
            } else {
                System.out.println("INTENT " + (next.getAction() != null ? next.getAction() : next.getComponent()) + " " + next.getDataString());
            }
        }
        // the signals the device sent in the call's session
        com.opentok.android.Session session = current instanceof MainActivity ? ((MainActivity) current).tokboxManager.getOtSession() : null;
        if (session != signalSession) {
            signalSession = session;
            signalsSeen = 0;
        }
        for (; session != null && signalsSeen < session.sentSignals.size(); signalsSeen++) {
            System.out.println("SIGNAL " + String.join(" ", session.sentSignals.get(signalsSeen)));
        }
        for (String path : org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths()) {
            if (galleryPaths.add(path)) System.out.println("GALLERY " + path);
        }
        if (!current.isFinishing()) return;
        System.out.println("FINISHED " + current.getClass().getSimpleName());
        // as on the device, the screen below comes back, with the finished one's result if it was asked for
        Activity finished = current;
        org.robolectric.android.controller.ActivityController<? extends Activity> ended = controller;
        while (!covered.isEmpty() && current == finished) {
            Object[] below = covered.pop();
            if (((org.robolectric.android.controller.ActivityController<?>) below[0]).get().isFinishing()) continue;
            ended.pause();
            controller = (org.robolectric.android.controller.ActivityController<? extends Activity>) below[0];
            current = controller.get();
            controller.restart();
            org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(current).peekNextStartedActivityForResult();
            if (request != null && request.intent.filterEquals((Intent) below[1])) {
                Shadows.shadowOf(current).getNextStartedActivityForResult();
                Shadows.shadowOf(current).receiveResult(request.intent, Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
            }
            controller.resume();
            ended.stop().destroy();
            System.out.println("ACTIVITY " + current.getClass().getSimpleName());
        }
    }

    /** A view by id name, in the showing dialog first, then in the activity. */
    private View view(String idName) {
        String[] parts = idName.split(":");
        int id = parts.length == 2
                ? current.getResources().getIdentifier(parts[1], "id", parts[0])
                : current.getResources().getIdentifier(idName, "id", current.getPackageName());
        Dialog dialog = topDialog();
        if (dialog != null && dialog.findViewById(id) != null) return dialog.findViewById(id);
        View view = current.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    /** The newest dialog showing over the current activity. */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && (dialog.getOwnerActivity() == current || dialog.getOwnerActivity() == null)) return dialog;
        }
        return null;
    }

    private void screenshot(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        shots.mkdirs();
        File file = new File(shots, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + file.getPath());
    }
}
