/*
 * Checks a remote JSON manifest for a newer app build and, once the user agrees, starts
 * DownloadTask for it. chkUpd sends a Volley GET whose address depends on whether the device runs
 * below Android 13. A response whose "version" exceeds the installed versionCode stores "file" and
 * the version in fields and shows a message whose positive button runs the download with them. The
 * static ENABLED flag is cleared once an update is offered, so later checks in the same process
 * return at once. deleteDownloadedFiles removes APK files and is also called by DownloadTask when
 * its dialog is cancelled.
 */
package com.ixbevo.remoteeye.updsystem;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbevo.remoteeye.BaseApplication;
import com.ixbevo.remoteeye.Directories;
import com.ixbevo.remoteeye.ServerAddress;
import com.ixbevo.remoteeye.ErrorMessages;
import com.ixbevo.remoteeye.R;
import com.ixbevo.remoteeye.Utils;

import java.io.File;

public class UpdateSystem {

    private static final String UPD_URL_JSON = "https://updates.vendor.example/mobileversions/android/";
    private static final String UPD_FILE_PREOS13 = "update_pre13.json";
    private static final String UPD_FILE = "update.json";
    /**
     * Shared by all instances; after an update is offered it stays false unless other code sets it
     * back.
     */
    public static boolean ENABLED = true;
    private final Context mContext;
    /**
     * Filled from the response before the message is shown and read by listenerDownloadVersion.
     */
    private String fileName = "";
    private int versionServerCode;

    public UpdateSystem(Context ctx){
        mContext = ctx;
    }

    public void chkUpd(){
        if(!ENABLED)
            return;
        Uri.Builder builtUri = Uri.parse(ServerAddress.resolve(getFileURL())).buildUpon();
        String url = builtUri.build().toString();
        JsonObjectRequest request =
                new JsonObjectRequest(Request.Method.GET, url, null, response -> {
                    try {

                        // A response missing either key is reported as a wrong update file; a
                        // version not above the installed one is ignored.
                        if (response.has("version") && response.has("file")) {
                            int version = response.getInt("version");
                            // Exceptions here, such as JSON type errors or NameNotFoundException
                            // from getPackageInfo, are caught below and only logged.
                            if (version > mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionCode) {
                                fileName = response.getString("file");
                                versionServerCode = version;
                                Utils.showSimpleMessage(mContext, null, mContext.getResources().getString(R.string.download_new_appversion), listenerDownloadVersion, true, false);
                                ENABLED = false;
                            }
                        }
                        else
                            ErrorMessages.updateAppWrongFile(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Request failures are logged only on Android 13 and above.
                    if (!isPreOs13())
                        error.printStackTrace();
                });
        // 10 second initial timeout, up to 3 retries with the default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }


    private final DialogInterface.OnClickListener listenerDownloadVersion = (dialog, which) -> {
            switch(which) {
                // Only the positive button starts the download; other buttons do nothing here.
                case DialogInterface.BUTTON_POSITIVE: {
                    //launching thread to download .apk
                    new DownloadTask(UpdateSystem.this.mContext,"" + versionServerCode).execute(fileName);
                }
            }
        };

    private String getFileURL(){
        String companyName = mContext.getString(R.string.company_name);
        // e.g. below Android 13 the address ends with the company name followed by
        // "/update_pre13.json".
        return UPD_URL_JSON + companyName + "/" + (isPreOs13() ? UPD_FILE_PREOS13 : UPD_FILE);
    }

    private boolean isPreOs13(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Deleting downloaded .apk files
     */
    public UpdateSystem deleteDownloadedFiles() {
        File dir = new File(Directories.getFilesPath(mContext));
        if (dir.exists()) {
            String[] files = dir.list();
            if (files != null) {
                for (String next : files) {
                    // Any name containing "apk" anywhere matches, not only the extension.
                    if (next.contains("apk"))
                    {
                        File file = new File(Directories.getFilesPath(mContext) + "/" + next);
                        file.delete();
                    }
                }
            }
        }
        // Returns this so calls can be chained.
        return this;
    }
}
