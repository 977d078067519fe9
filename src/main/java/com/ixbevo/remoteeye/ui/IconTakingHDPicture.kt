/*
 * Shows an icon while an HD picture is being taken. The icon starts hidden, appears on a
 * TakeHDPictureEvent, and is hidden again only by a ShowMainScreenEvent whose isActive is true.
 * Visibility changes are posted to the main looper, so show and hide can be called from any
 * thread.
 */
package com.ixbevo.remoteeye.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.ixbevo.remoteeye.events.ShowMainScreenEvent
import com.ixbevo.remoteeye.events.TakeHDPictureEvent
import com.ixbevo.remoteeye.fontawesome.FontManager
import com.ixbevo.remoteeye.extensions.registerWhileAttached

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IconTakingHDPicture(private val takingHDPictureIcon: TextView, context: Context) {

    init {
        takingHDPictureIcon.typeface = FontManager.getTypeface(context, "FontAwesome/FontAwesome.ttf")
        // Starts hidden. The change is posted, so it takes effect after the constructor returns.
        hide()
        EventBus.getDefault().register(this)
        takingHDPictureIcon.registerWhileAttached(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(takeHDPictureEvent: TakeHDPictureEvent) {
        show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showMainScreenEvent: ShowMainScreenEvent) {
        // An inactive ShowMainScreenEvent leaves the icon as it is.
        if (showMainScreenEvent.isActive) {
            hide()
        }
    }

    fun show() {
        // A new Handler is made on each call. Posted changes run in posting order, so the last
        // call made wins.
        Handler(Looper.getMainLooper()).post { takingHDPictureIcon.visibility = View.VISIBLE }
    }

    fun hide() {
        Handler(Looper.getMainLooper()).post { takingHDPictureIcon.visibility = View.GONE }
    }
}
