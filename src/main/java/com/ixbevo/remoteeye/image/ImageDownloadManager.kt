/*
 * Turns EventBus image events into a single running ImageDownloaderShowTask. Download and edit
 * events start a new task with the image string and a "false" or "true" flag, and hide events
 * cancel it. The manager registers when it is constructed and, when the activity is destroyed,
 * unregisters and cancels the task.
 */
package com.ixbevo.remoteeye.image

import android.app.Activity

import com.ixbevo.remoteeye.TokboxManager
import com.ixbevo.remoteeye.comm.SignalRCore
import com.ixbevo.remoteeye.events.DownloadImageEvent
import com.ixbevo.remoteeye.events.EditImageEvent
import com.ixbevo.remoteeye.events.HideImageEvent
import com.ixbevo.remoteeye.extensions.doOnDestroy

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImageDownloadManager(private val mainActivity: Activity, private val hubManager: SignalRCore, private val tokboxManager: TokboxManager) {

    init {
        EventBus.getDefault().register(this)
        mainActivity.doOnDestroy {
            EventBus.getDefault().unregister(this)
            destroyLoadImageTask()
        }
    }

    companion object {
        /**
         * Because it lives in the companion, one task is shared by every instance, and starting a
         * new one always cancels the previous task first.
         */
        private var loadImageTask: ImageDownloaderShowTask? = null

        fun destroyLoadImageTask() {
            // Does nothing when no task is held; otherwise it cancels with interruption, calls
            // exterminate and drops the reference.
            loadImageTask?.let {
                it.cancel(true)
                it.exterminate()
                loadImageTask = null
            }
        }
    }

    private fun downloadImage(imageInfo: String, isEdition: String) {
        destroyLoadImageTask()
        loadImageTask = ImageDownloaderShowTask(mainActivity, hubManager, tokboxManager)
        loadImageTask?.execute(imageInfo, isEdition)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(hideImageEvent: HideImageEvent) {
        destroyLoadImageTask()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(downloadImageEvent: DownloadImageEvent) {
        downloadImage(downloadImageEvent.imageBase64, "false")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(downloadImageEvent: EditImageEvent) {
        downloadImage(downloadImageEvent.imageBase64, "true")
    }
}
