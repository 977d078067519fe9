/*
 * Reads the server_language value from a content provider and caches it in serverLanguage.
 * getServerLanguage refreshes on demand or while the cache is empty, and getServerLanguageDefault
 * refreshes at most once per DUR_CHECK milliseconds. The methods that touch the cache and
 * timestamp are synchronized so concurrent callers share one value. After onDestroy clears the
 * context, queries fail inside the catch and return null.
 */
package com.qualerix.glass.instruct.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class LanguageProviderUtil {

    public static final String TAG = "AudioAi LanguageUtil";

    public static final String AUTHORITIES = "com.qualerix.ai.glass.instruct.server.status";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITIES);
    public static final String COURSE_PATH = "ServerStatus";
    public static final Uri COURSE_URI = Uri.withAppendedPath(BASE_URI, COURSE_PATH);
    public static final String COLUMN_VALUE = "contentValue";
    public static final String COLUMN_NAME = "contentName";

    public static final String NAME_SERVER_LANGUAGE = "server_language";

    public static final int DUR_CHECK = 1 * 1000;

    private Context mContext;
    private String serverLanguage;
    private long lastRequestTime;

    public LanguageProviderUtil(Context context) {
        mContext = context;
    }

    /**
     * With accurated false the provider is queried only while the cache is null or empty, so a
     * null result leads to a new query on the next call.
     */
    public synchronized String getServerLanguage(boolean accurated) {
        if(accurated || TextUtils.isEmpty(serverLanguage)) {
            serverLanguage = requestServerLanguage();
        }
        return serverLanguage;
    }

    /**
     * 默认1s内只请求一次
     * @return
     */
    public synchronized String getServerLanguageDefault() {
        long now = System.currentTimeMillis() ;
        // Refreshes once more than a second has passed, or when the clock seems to have moved back
        // by over a second; lastRequestTime starts at 0, so the first call always queries.
        if(now > lastRequestTime + DUR_CHECK || now < lastRequestTime - DUR_CHECK) {
            serverLanguage = requestServerLanguage();
            Log.d(TAG, "getServerLanguageDefault " + "server Language : " + serverLanguage);
            // The timestamp is set even when the result is null, so a failed query is not retried
            // within the window.
            lastRequestTime = System.currentTimeMillis();
        }

        return serverLanguage;
    }

    public synchronized String requestServerLanguage() {
        try {
            // Selects rows whose contentName equals server_language; only the first row's
            // contentValue is read.
            Cursor cursor = mContext.getContentResolver().query(COURSE_URI, null,
                    COLUMN_NAME + " = ?", new String[] {NAME_SERVER_LANGUAGE}, null);

            if (cursor != null) {
                try {
                    if(cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int column = cursor.getColumnIndex(COLUMN_VALUE);
                        if(column >= 0) {
                            return cursor.getString(column);
                        }
                    }
                } finally {
                    // Runs on the early return as well, so the cursor is closed on every path that
                    // opened it.
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "requestServerLanguage error time : " + System.currentTimeMillis());
        }

        // Null covers a missing cursor, no rows, no value column, or any exception.
        return null;
    }

    public void onDestroy() {
        mContext = null;
    }
}
