/*
 * Adds three Android extension helpers. The first appends a pipe-separated entry to a view's
 * contentDescription. The second ties an EventBus subscriber's registration to the view's attach
 * and detach callbacks, so it must be called before the view attaches. The third runs a callback
 * when one given activity is destroyed, through a callback that removes itself.
 */
@file:JvmName("ExtensionsKt")

package com.ixbevo.remoteeye.extensions

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View

import org.greenrobot.eventbus.EventBus

fun View.addDorritixVoiceCommand(voiceCommandString: String) {
    // A null description counts as empty, so a first call with "open" yields "|open" and a second
    // call with "close" yields "|open|close".
    this.contentDescription = (this.contentDescription ?: "").toString() + "|" + voiceCommandString
}

/** Keeps subscriber on the default EventBus only while this view is attached to a window. */
fun View.registerWhileAttached(subscriber: Any) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // EventBus throws if a subscriber is registered twice, so repeat attaches skip
            // registration.
            if (!EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().register(subscriber)
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            EventBus.getDefault().unregister(subscriber)
        }
    })
}

/** Runs release once, when this activity is destroyed. */
fun Activity.doOnDestroy(release: Runnable) {
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            // Callbacks fire for every activity in the application, so others are ignored.
            if (activity !== this@doOnDestroy) return
            application.unregisterActivityLifecycleCallbacks(this)
            release.run()
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    })
}
