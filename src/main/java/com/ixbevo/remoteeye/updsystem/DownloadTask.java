/*
 * Downloads an update APK over HTTP into the app's APK directory while a horizontal progress
 * dialog is shown, then hands the file to the system package installer. The caller builds it with
 * a context and a version string and calls execute with the download address as its only argument.
 * onPreExecute takes a wake lock and shows the dialog on the UI thread, doInBackground streams the
 * bytes on a worker thread and publishes percentages, and onPostExecute releases the lock,
 * dismisses the dialog and either shows an error toast or starts the installer. Cancelling the
 * dialog deletes downloaded files and cancels the task, after which onCancelled runs instead of
 * onPostExecute.
 */
package com.ixbevo.remoteeye.updsystem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixbevo.remoteeye.Directories;
import com.ixbevo.remoteeye.ServerAddress;
import com.ixbevo.remoteeye.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask extends AsyncTask<String, Integer, String>{

    /**
     * Read buffer size in bytes; each loop pass copies at most this many.
     */
    private static final int bytesNumberRead = 4096;
    private final Context context;
    private final DownloadTask updateTask;
    private final ProgressDialog mProgressDialog;    //Progress dialog, active while download
    private PowerManager.WakeLock mWakeLock;
    private final String version;

    DownloadTask(Context cntxt, String version) {
        this.context = cntxt;
        // Kept so the cancel listener lambda below can cancel this task.
        this.updateTask = this;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        this.version = version;
        // Cancelling the dialog, for example with the back button, removes downloaded files and
        // calls cancel(true), which interrupts the worker thread and makes isCancelled true for
        // the read loop.
        mProgressDialog.setOnCancelListener(di -> {
            //deleting already downloaded files
            new UpdateSystem(context).deleteDownloadedFiles();
            updateTask.cancel(true);
        });
    }

    private String getAPKPath(String appVer) {
        // Spaces are dropped from the app name before the version and ".apk" are appended, e.g.
        // "My App" with version "42" gives "MyApp42.apk"; the same version feeds both writing and
        // launching, so both resolve to one path.
        String apkName = context.getString(R.string.app_name).replace(" ", "") + appVer + ".apk";
        return Directories.getApkPath(context) + "/" + apkName;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // sUrl[0] is the single execute argument, passed through ServerAddress.resolve before
            // it is opened.
            URL url = new URL(ServerAddress.resolve(sUrl[0]));
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // -1 when the server sends no Content-Length; then no progress is published.
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(getAPKPath(version));

            byte[] data = new byte[bytesNumberRead];
            long total = 0;
            int count;
            // read returns -1 at end of stream; count may be below the buffer size, so only count
            // bytes are written.
            while((count = input.read(data))!= -1){
                // allow canceling with back button
                if(isCancelled()){
                    input.close();
                    // Since the task is cancelled, onCancelled runs rather than onPostExecute.
                    return null;
                }

                // total is a long so total * 100 cannot overflow on large files; e.g. 2048 of 8192
                // bytes gives 2048 * 100 / 8192 = 25 percent.
                total += count;
                // publishing the progress....
                if(fileLength>0)    // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        }
        catch (Exception e){
            // Any exception, such as a malformed address or a dropped connection, becomes the
            // result string and is shown as a download error toast.
            return e.toString();
        }
        finally{
            // Runs on every path, including the early returns; close failures are ignored so
            // disconnect still runs.
            try{
                if(output!=null)
                    output.close();
                if(input!=null)
                    input.close();
            }
            catch (IOException ignored){
            }

            if(connection!=null)
                connection.disconnect();
        }
        // null tells onPostExecute the download succeeded.
        return null;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so the one release in onPostExecute or onCancelled frees it.
        mWakeLock.setReferenceCounted(false);
        // The timeout frees the lock by itself after 300000 ms if neither callback has released
        // it.
        mWakeLock.acquire(5 * 60 * 1000L /*5 minutes*/);
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress){
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        mProgressDialog.setIndeterminate(false);
        // Published values are percentages, so the bar spans 0 to 100.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result){
        mWakeLock.release();
        mProgressDialog.dismiss();
        // A non-null result is either an HTTP status line or an exception string from
        // doInBackground.
        if(result!=null) {
            Toast.makeText(context,"Download error: "+result, Toast.LENGTH_LONG).show();
            return;
        }

        launchUpdate(getAPKPath(version));
    }

    @Override
    protected void onCancelled(String s){
        super.onCancelled(s);
        mWakeLock.release();
    }

    private void launchUpdate(String filePath) {
        // The authority must match a FileProvider declared in the manifest and the file must lie
        // in a directory it exposes, or getUriForFile throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.ixbevo.remoteeye.provider", new File(filePath));
        Intent intnt = new Intent(Intent.ACTION_VIEW, apkUri);
        intnt.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        // Replaces the constructor's data and adds the APK MIME type the installer matches on.
        intnt.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK allows starting the activity from a context that is not an activity.
        intnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Lets the installer read the content URI without file permissions of its own.
        intnt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intnt);
    }
}
