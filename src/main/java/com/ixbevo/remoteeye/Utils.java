package com.ixbevo.remoteeye;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevo.remoteeye.integrations.APIUrls;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Dialogs, file and upload helpers shared by the screens.
 */
public class Utils {

    /** Builds a dialog with a message and an OK button (and Cancel when asked), not shown yet. */
    public static AlertDialog createSimpleMessage(Context context, String title, String message,
                                                  DialogInterface.OnClickListener listener,
                                                  boolean withCancel, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(R.drawable.logor)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, listener);
        if (withCancel) builder.setNegativeButton(R.string.cancel, listener);
        return builder.create();
    }

    public static AlertDialog showSimpleMessage(Context context, String title, String message,
                                                DialogInterface.OnClickListener listener,
                                                boolean withCancel, boolean cancelable) {
        AlertDialog dialog = createSimpleMessage(context, title, message, listener, withCancel, cancelable);
        dialog.show();
        return dialog;
    }

    /** A message with only an OK button that closes it. */
    public static AlertDialog showSimpleMessage(Context context, String title, String message, boolean cancelable) {
        return showSimpleMessage(context, title, message, null, false, cancelable);
    }

    /** A message with two buttons named by the caller. */
    public static AlertDialog showSimpleMessage(Context context, String title, String message,
                                                DialogInterface.OnClickListener listener,
                                                String positive, String negative, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.logor).setTitle(title)
                .setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener).create();
        dialog.show();
        return dialog;
    }

    /** A message with three buttons named by the caller. */
    public static AlertDialog showSimpleMessage(Context context, String title, String message,
                                                DialogInterface.OnClickListener listener,
                                                String positive, String negative, String neutral, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.logor).setTitle(title)
                .setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener)
                .setNeutralButton(neutral, listener).create();
        dialog.show();
        return dialog;
    }

    /** A message under a picture, with an OK button. */
    public static AlertDialog showCustomViewMessage(Context context, String message, int drawableId,
                                                    DialogInterface.OnClickListener listener, boolean cancelable) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        image.setImageResource(drawableId);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(image);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(cancelable)
                .setPositiveButton(R.string.ok, listener).create();
        dialog.show();
        return dialog;
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /** The MIME type for a path's extension, null when unknown. */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path == null ? "" : path.replace(" ", ""));
        if (extension == null || extension.isEmpty()) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /** Size in bytes of the content behind a uri, 0 when unknown. */
    public static long getFileSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).length();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) return cursor.getLong(index);
            }
        }
        return 0;
    }

    public static double getFileMegabytes(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    /** A file path for the content behind a uri: the file itself, or a copy in the cache. */
    public String getFilePath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = "shared";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) name = cursor.getString(index);
            }
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
        }
        return copy.getAbsolutePath();
    }

    /**
     * Uploads a video to the company's server as multipart form data, blocking; true when the
     * server accepted it.
     */
    public boolean uploadVideoFile(String fileName, Uri uri, String deviceUid, int userId,
                                   Context context, android.app.Activity activity, String description) {
        String boundary = "----RemoteEye" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerAddress.resolve(ServerUrls.WEB_SERVER_IP + APIUrls.SendVideoFileToServer)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                 InputStream in = context.getContentResolver().openInputStream(uri)) {
                writeField(out, boundary, "deviceUid", deviceUid);
                writeField(out, boundary, "userId", String.valueOf(userId));
                writeField(out, boundary, "appName", getAppName(activity));
                writeField(out, boundary, "description", description);
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                copy(in, out);
                out.writeBytes("\r\n--" + boundary + "--\r\n");
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.INSTANCE.e("Utils", "uploadVideoFile: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value) throws IOException {
        out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }
}
