/*
 * Groups static helpers that each show one fixed error message as a toast, so callers pass only a
 * Context and, for uploadFileWrongFilepath, a path to append. Each text comes from a string
 * resource. The server connection and camera helpers use LENGTH_SHORT, and the rest use
 * LENGTH_LONG.
 */
package com.ixbevo.remoteeye;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows error messages to the user as toasts
 */

public class ErrorMessages {

    /**
     * The int overload of makeText looks up the resource id through the Context passed in.
     */
    public static void noInternetConnection(Context context) {
        Toast.makeText(context, R.string.error_no_internet, Toast.LENGTH_LONG).show();
    }

    public static void noConnectedToServer(Context context) {
        Toast.makeText(context, R.string.noConnectedToServer, Toast.LENGTH_SHORT).show();
    }

    /**
     * tokBoxError reuses the generic communication-error string rather than a dedicated one.
     */
    public static void tokBoxError(Context context) {
        Toast.makeText(context, R.string.error_communication_error, Toast.LENGTH_LONG).show();
    }

    public static void remoteUserCancelledCall(Context context) {
        Toast.makeText(context, R.string.error_call_cancelled, Toast.LENGTH_LONG).show();
    }

    public static void updateAppWrongFile(Context context) {
        Toast.makeText(context, R.string.error_problem_downloading, Toast.LENGTH_LONG).show();
    }

    public static void receivedTwoCalls(Context context) {
        Toast.makeText(context, R.string.error_two_calls, Toast.LENGTH_LONG).show();
    }

    public static void uploadImageFail(Context context) {
        Toast.makeText(context, R.string.upload_image_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the others, this resolves the resource to a String first so the path can be appended
     * after one space; with filePath "a.jpg" the toast shows the resource text, a space, then
     * a.jpg.
     */
    public static void uploadFileWrongFilepath(Context context, String filePath) {
        Toast.makeText(context, context.getString(R.string.upload_file_wrongFilePath) + " " + filePath, Toast.LENGTH_LONG).show();
    }

    public static void uploadVideoExceedLimit(Context context) {
        Toast.makeText(context, R.string.video_too_large, Toast.LENGTH_LONG).show();
    }

    public static void videoUploadError(Context context) {
        Toast.makeText(context, R.string.error_video_not_upload, Toast.LENGTH_LONG).show();
    }

    public static void storeMediaNotPossible(Context context) {
        Toast.makeText(context, R.string.error_media_not_stored, Toast.LENGTH_LONG).show();
    }

    public static void dalvefenVoiceSDKNotcompatible(Context context) {
        Toast.makeText(context, R.string.only_on_dalvefen, Toast.LENGTH_LONG).show();
    }

    /**
     * The four camera helpers all use LENGTH_SHORT and differ only in the resource they show, so a
     * caller picks one per kind of camera failure.
     */
    public static void cameraDisabled(Context context) {
        Toast.makeText(context, R.string.errorCameraDisabled, Toast.LENGTH_SHORT).show();
    }

    public static void cameraError(Context context) {
        Toast.makeText(context, R.string.errorCamera, Toast.LENGTH_SHORT).show();
    }

    public static void cameraInUse(Context context) {
        Toast.makeText(context, R.string.errorCameraInUse, Toast.LENGTH_SHORT).show();
    }

    public static void cameraDefaultMessage(Context context) {
        Toast.makeText(context, R.string.errorCameraDefault, Toast.LENGTH_SHORT).show();
    }

    public static void appIsInBackground(Context context){
        Toast.makeText(context, R.string.errorAppBackground, Toast.LENGTH_LONG).show();
    }

    public static void thermalCameraNotFoundError(Context context){
        Toast.makeText(context, R.string.errorThermalCameraNotFound, Toast.LENGTH_LONG).show();
    }
}
