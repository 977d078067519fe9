/*
 * Wraps SenderPost so callers send a JSONObject as a POST body and receive the reply through the
 * ServerResponseEvent that SenderPost posts, tagged with classNameRequest. send shows progress
 * dialogs, sendWithoutDialogs suppresses them, and sendCameraPicture builds an upload body and
 * routes it through send.
 */
package com.ixbevo.remoteeye;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {

    /**
     * requestBody must not be null, since toString is called on it here before SenderPost is
     * built.
     */
    public static void send(Context context, String url, String msgPreExecute, String msgPostExecute, String classNameRequest, JSONObject requestBody) {
        (new SenderPost(context, url, requestBody.toString(), msgPreExecute, msgPostExecute, classNameRequest, true)).execute();
    }

    public static void sendWithoutDialogs(Context context, String url, String classNameRequest, JSONObject requestBody) {
        (new SenderPost(context, url, requestBody.toString(), null, null, classNameRequest,false)).execute();
    }

    public static void sendCameraPicture(String imageEncodedFile, int userId, Activity activity) {
        String url = ServerUrls.WEB_SERVER_IP + "/ExternalApps/SendFileToServer";
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("deviceUid", DeviceInformation.INSTANCE.getUidParams());
            requestBody.put("file", imageEncodedFile);
            requestBody.put("userId", userId);
            requestBody.put("appName", Utils.getAppName(activity));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // msgPostExecute is null, so no closing message appears, and the activity's class name
        // tags the response for whichever receiver checks it.
        ServerRequest.send(activity, url, activity.getResources().getString(R.string.sending_image), null, activity.getClass().getName(), requestBody);
    }
}
