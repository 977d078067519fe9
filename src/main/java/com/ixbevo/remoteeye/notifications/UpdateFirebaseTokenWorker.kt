/*
 * Uploads a Firebase token, received as WorkManager input data, to the server together with the
 * device uid and DeviceInformation.uidParams. doWork builds the JSON body through prepareParams
 * and getUid, then makes one ServerRequest.sendWithoutDialogs call. Any exception from that call
 * yields retry, and a normal return yields success.
 */
package com.ixbevo.remoteeye.notifications

import android.content.Context
import android.provider.Settings

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.ServerRequest

import org.json.JSONObject

class UpdateFirebaseTokenWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        // This read sits outside the try, so a missing token throws out of doWork and WorkManager
        // marks the work failed instead of retrying it.
        val token = inputData.getString("token")!!
        Log.d("TOKEN", "UpdateFirebaseTokenWorker: $token")
        val param = prepareParams()
        return try {
            ServerRequest.sendWithoutDialogs(appContext, url, sendWorkflowReport, param)
            Log.d("TOKEN", "Token message sent")
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // This returns retry, so WorkManager reattempts a failed upload later.
            Result.retry()
        }
    }

    private fun prepareParams(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("uid", getUid())
        val token = inputData.getString("token")!!
        jsonObject.put("token", token)
        jsonObject.put("uidApi", DeviceInformation.uidParams)
        return jsonObject
    }

    private fun getUid(): String {
        // DeviceInformation.UID is preferred, and the system ANDROID_ID is the fallback when UID
        // is null.
        var uid = DeviceInformation.UID
        if (uid == null) {
            uid = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        }
        return uid!!
    }

    companion object {
        private const val url = "https://api.service.example/ExternalApps/UpdateFireBaseToken"
        private const val sendWorkflowReport = "SendWorkflowReport"
    }
}
