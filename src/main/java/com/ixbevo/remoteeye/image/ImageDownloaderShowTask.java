package com.ixbevo.remoteeye.image;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.Log;
import com.ixbevo.remoteeye.R;
import com.ixbevo.remoteeye.TokboxManager;
import com.ixbevo.remoteeye.comm.SignalRCore;
import com.ixbevo.remoteeye.fontawesome.FontManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Manages the download and display of images in the drawing.
 *
 * <p>The decoding runs on a single background thread and the results are
 * delivered on the main thread.
 */
public class ImageDownloaderShowTask {

    /**
     * Held weakly so a decode still running does not keep a closed activity alive; every callback
     * reads it again and stops when it is gone.
     */
    private final WeakReference<Activity> mActivityRef;
    private final SignalRCore hub;
    private ProgressDialog downloadProgress;
    private Dialog loadImageDialog;
    private InputStream loadImageResolutionStream;
    private InputStream loadImageStream;
    private Boolean openCanvas;
    private Bitmap image;
    private DrawingManager drawingManager;
    private TokboxManager tokboxManager;

    /**
     * A single thread, so decodes from successive execute calls run one at a time and in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by cancel and read from the worker thread, so it must be atomic.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    private RelativeLayout cancelView = null;

    /**
     * Creates a new task for downloading and showing images.
     *
     * @param activity      Reference to the activity requesting the download.
     * @param hub           Current hub connection.
     * @param tokboxManager Manager for sharing the drawing.
     */
    public ImageDownloaderShowTask(Activity activity, SignalRCore hub, TokboxManager tokboxManager) {
        mActivityRef = new WeakReference<>(activity);
        this.hub = hub;
        downloadProgress = new ProgressDialog(activity);
        downloadProgress.setMessage(activity.getResources().getString(R.string.downloading_image));
        downloadProgress.setIndeterminate(true);
        downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgress.setCancelable(false);
        this.tokboxManager = tokboxManager;
    }

    /**
     * Initiates the download and display of a Base64 image.
     *
     * @param dataImage   Image encoded in Base64.
     * @param openCanvas  If true, opens the canvas for drawing.
     */
    public void execute(final String dataImage, final String openCanvas) {
        // The progress dialog is always shown on the main thread, even when execute is called from
        // another thread.
        mainHandler.post(() -> downloadProgress.show());

        executor.execute(() -> {
            Bitmap bitmap;
            try {
                // parseBoolean yields false for null and for any text other than "true" in any
                // letter case.
                this.openCanvas = Boolean.parseBoolean(openCanvas);
                byte[] data = Base64.decode(dataImage.getBytes(), Base64.DEFAULT);
                // decodeByteArray returns null rather than throwing when the bytes are not a
                // supported image. The error is reported, but null is still posted to
                // onTaskCompleted, which then only closes the progress dialog.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    if (!cancelled.get()) {
                        Activity actRef = mActivityRef.get();
                        if (actRef != null) {
                            hub.sendErrorDownloadImage(actRef.getResources().getString(R.string.error_downloading_image) + "bitmap decode error");
                        }
                    }
                }
            } catch (Exception e) {
                // Bad Base64 padding or a null dataImage throws and lands here. Errors are not
                // reported once the task has been cancelled.
                if (hub != null && !cancelled.get()) {
                    Activity actRef = mActivityRef.get();
                    if (actRef != null) {
                        hub.sendErrorDownloadImage(actRef.getResources().getString(R.string.error_downloading_image) + e.getMessage());
                    }
                }
                mainHandler.post(this::onTaskCancelled);
                return;
            }

            // A cancel that arrives during decoding discards the result. The bitmap is recycled
            // here because nothing else holds it.
            if (cancelled.get()) {
                if (bitmap != null) bitmap.recycle();
                return;
            }

            final Bitmap finalBitmap = bitmap;
            mainHandler.post(() -> onTaskCompleted(finalBitmap));
        });
    }

    /**
     * Cancels the task and stops the background executor.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        // The flag is set before shutdown so a worker that finishes anyway sees the cancellation
        // and posts nothing. After shutdownNow this instance rejects any further execute call.
        cancelled.set(true);
        executor.shutdownNow();
    }

    /**
     * Callback when the image is successfully downloaded.
     *
     * @param bitmap Bitmap of the downloaded image.
     */
    private void onTaskCompleted(Bitmap bitmap) {
        Activity actRef = mActivityRef.get();
        // The activity may have closed while decoding; showing dialogs on it then would fail.
        if (actRef == null || actRef.isFinishing() || actRef.isDestroyed()) return;

        downloadProgress.cancel();
        if (bitmap != null) {
            image = bitmap;
            loadImageDialog = new Dialog(actRef, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            loadImageDialog.setCancelable(true);
            loadImageDialog.setOnCancelListener(dialog -> cancelImage());
            loadImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // copyFrom takes the dialog window's current attributes, including its size. The same
            // params are reused for the close-button overlay.
            localLayoutParams.copyFrom(Objects.requireNonNull(loadImageDialog.getWindow()).getAttributes());
            loadImageDialog.getWindow().setAttributes(localLayoutParams);
            loadImageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            DrawingView drawingView = new DrawingView(actRef, this.openCanvas, hub, image.getWidth(), image.getHeight());
            drawingView.setImageBitmap(image);
            loadImageDialog.setContentView(drawingView);
            loadImageDialog.show();

            LayoutInflater inflater = actRef.getLayoutInflater();
            // Inflated without a parent; it is added on top of the drawing view once its padding
            // is known.
            cancelView = (RelativeLayout) inflater.inflate(R.layout.image_downloader_cancel_button, null);
            View decorateCancelBtn = cancelView.findViewById(R.id.cancel_button);
            Typeface typeface = FontManager.getTypeface(actRef, "FontAwesome/FontAwesome.ttf");
            TextView decorateCancelBtnTextView = (TextView) decorateCancelBtn;
            decorateCancelBtnTextView.setTypeface(typeface);
            decorateCancelBtn.setOnClickListener(v -> cancelImage());
            TextView decorateLabelTextView = cancelView.findViewById(R.id.cancel_button_label);
            String stringLabel = actRef.getString(R.string.close);
            if (DeviceInformation.INSTANCE.isDorriTixOS()) {
                decorateCancelBtn.setContentDescription("hf_yes_number|hf_use_description|" + stringLabel);
                decorateLabelTextView.setVisibility(View.VISIBLE);
            } else {
                decorateLabelTextView.setVisibility(View.GONE);
            }

            // Adjust cancel button position if image does not fill
            // the entire screen.
            // Create display metrics object:
            Display display = ((WindowManager) actRef.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            float viewWidth;
            float viewHeight;

            // Get the screen size and dimensions.
            float screenWidth  = metrics.widthPixels  * 1.0f;
            float screenHeight = metrics.heightPixels * 1.0f;

            // Size of the image once scaled to fit the screen keeping its aspect ratio.
            float screenAR = screenWidth / screenHeight;
            // Multiplying by 1.0f forces float division; integer division would truncate the
            // ratio.
            float imageAR = image.getWidth() / (image.getHeight() * 1.0f);
            // A wider screen makes the height the limit. Example: a 1920x1080 screen (1.78) and an
            // 800x600 image (1.33) give a view of 1440x1080. The margins are then 240 left and 0
            // top.
            if (screenAR > imageAR) {
                viewWidth = image.getWidth() * (screenHeight / (image.getHeight() * 1.0f));
                viewHeight = screenHeight;
            } else {
                viewWidth = screenWidth;
                viewHeight = image.getHeight() * (screenWidth / (image.getWidth() * 1.0f));
            }

            float decorateLeftMargin = ((screenWidth - viewWidth) / 2.0f);
            float decorateTopMargin = ((screenHeight - viewHeight) / 2.0f);
            // The image is centred, so the empty bands are equal on both sides. The top and right
            // padding move the button in from the screen edge to the edge of the picture.
            cancelView.setPadding(0, (int) decorateTopMargin, (int) decorateLeftMargin, 0);
            loadImageDialog.addContentView(cancelView, localLayoutParams);
            // The hub receives the inverse of openCanvas.
            hub.sendDocumentLoaded(!this.openCanvas);
            if (this.openCanvas) {
                // A DrawingManager exists only when the canvas is opened.
                drawingManager = new DrawingManager(actRef, image, drawingView, tokboxManager);
            }
        }
    }

    /**
     * Callback when the download is cancelled.
     */
    private void onTaskCancelled() {
        Activity actRef = mActivityRef.get();
        if (actRef == null || actRef.isFinishing() || actRef.isDestroyed()) return;

        Toast.makeText(actRef, R.string.error_downloading_image, Toast.LENGTH_SHORT).show();
        removeAll();
    }

    /**
     * Centralized method for closing the display dialog and
     * cleaning up resources. Bound to the close button and
     * also to the onCancel event to close the dialog when
     * the user presses the back button.
     */
    private void cancelImage() {
        // Used by both the close button and the back button. The overlay is detached from its
        // parent before removeAll dismisses the dialog.
        if (cancelView != null && cancelView.getParent() != null) {
            ((ViewGroup) cancelView.getParent()).removeView(cancelView);
        }
        // The hub is told before local resources are released.
        hub.sendHideImage();
        removeAll();
    }

    /**
     * Calculates the dimensions of the image. In case it is too large,
     * it returns an appropriate value to reduce its size.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of the image.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The result is 1 when the image already fits. Example: 4000x3000 requested at 1000x750
        // doubles to 2, then to 4, and stops because 1500/4 < 750. It therefore decodes at
        // 1000x750.
        if (height > reqHeight || width > reqWidth) {
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((height / 2) / inSampleSize >= reqHeight && (width / 2) / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes and reduces the size of the Bitmap it receives according to the dimensions
     * from which it was taken.
     */
    private Bitmap decodeSampledBitmapFromResource(URL resUrl, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth/outHeight without allocating pixels. It consumes the
        // stream, so a second stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        Bitmap bm = null;
        try {
            loadImageResolutionStream = resUrl.openStream();
            BitmapFactory.decodeStream(loadImageResolutionStream, null, options);
            // Calculate inSampleSize.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set.
            options.inJustDecodeBounds = false;
            loadImageStream = resUrl.openStream();
            bm = BitmapFactory.decodeStream(loadImageStream, null, options);
            loadImageResolutionStream.close();
            loadImageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when opening or reading either stream fails, or when the data cannot be decoded.
        return bm;
    }

    /**
     * Releases the image, dialogs and streams; it does not stop the executor.
     */
    public void exterminate() {
        Log.INSTANCE.i("ASYNCTASK", "exterminate");
        removeAll();
    }

    private void removeDialogs() {
        Log.INSTANCE.i("ASYNCTASK", "removeDialogs");
        if (loadImageDialog != null) {
            loadImageDialog.dismiss();
            Log.INSTANCE.i("ASYNCTASK", "loadImageDialog dismiss");
        }
        if (downloadProgress != null) {
            downloadProgress.dismiss();
            Log.INSTANCE.i("ASYNCTASK", "downloadProgress dismiss");
        }
    }

    private void removeStreams() {
        Log.INSTANCE.i("ASYNCTASK", "removeStreams");
        if (loadImageResolutionStream != null) {
            try {
                loadImageResolutionStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (loadImageStream != null) {
            try {
                loadImageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void removeAll() {
        Log.INSTANCE.i("ASYNCTASK", "removeAll");
        // The field is not cleared, so a later call recycles the same bitmap again. A second
        // recycle does nothing.
        if (image != null) {
            image.recycle();
        }
        if (drawingManager != null) {
            EventBus.getDefault().unregister(drawingManager);
            drawingManager = null;
        }

        removeDialogs();
        // Streams are closed after the dialogs; close failures are only logged.
        removeStreams();
    }

}
