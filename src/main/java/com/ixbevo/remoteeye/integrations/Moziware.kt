/*
 * Toggles a laser lamp by sending open and close commands through a remote interface bound from
 * another installed package, once the laser permission is granted. Construction binds straight
 * away when the permission is already held, and it hooks activity destruction to unregister from
 * EventBus and unbind. Binding runs on a worker thread. The flags serviceBound and released are
 * read and written under a lock on serviceConnection, so a bind that starts after destruction is
 * skipped and the unbind happens at most once. Laser button events toggle the lamp, permission
 * events start binding, and camera events flip the shared currentCamera.
 */
package com.ixbevo.remoteeye.integrations

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder

import cn.com.moziware.aboutdevice.IMoziApiService

import com.ixbevo.remoteeye.Log
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.LaserButtonEvent
import com.ixbevo.remoteeye.events.LaserPermissionEvent
import com.ixbevo.remoteeye.events.SwitchCameraEvent
import com.ixbevo.remoteeye.ui.BtnLaser
import com.ixbevo.remoteeye.extensions.doOnDestroy

import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

/**
 * Drives the laser lamp through the bound Mozi API service. The init block registers this object
 * on the default EventBus, so it keeps receiving laser, permission and camera events until its
 * activity is destroyed.
 */
class Moziware(val context: Context, val activity: Activity) {

    private val TAG = "Moziware debug log"

    val strPermissionLaser = "cn.com.moziware.permission.LASER_LAMP"
    private val eventLaserON  = "laserLamp.open"
    private val eventLaserOFF = "laserLamp.close"
    /**
     * Records the last command requested rather than a state reported back by the service;
     * switchLaser uses it to choose between open and close.
     */
    private var lampOn = false

    /**
     * Null until onServiceConnected runs and again after a disconnect; the laser calls use ?. so a
     * command sent while it is null is simply not delivered.
     */
    private var iMoziApiService: IMoziApiService? = null

    private var btnLaser: BtnLaser = BtnLaser(activity)

    /**
     * Controls the class binding to the Mozi Laser Service
     */
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
            iMoziApiService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
           iMoziApiService = IMoziApiService.Stub.asInterface(service)
        }
    }

    /**
     * Both flags are accessed only inside synchronized(serviceConnection); released is set once by
     * the destroy hook and from then on blocks any further bind.
     */
    private var serviceBound = false
    private var released = false

    init {
        if (EasyPermissions.hasPermissions(context, strPermissionLaser))
            bindService();
        EventBus.getDefault().register(this)
        activity.doOnDestroy {
            EventBus.getDefault().unregister(this)
            // The lock is shared with the bind thread, so a bind racing with destruction either
            // finishes first and is unbound here, or it sees released and does nothing.
            synchronized(serviceConnection) {
                released = true
                if (serviceBound) {
                    serviceBound = false
                    context.unbindService(serviceConnection)
                }
            }
        }
    }

    /**
     * Runs from init and from the permission event, so it can be reached twice; the !serviceBound
     * check inside the lock keeps that to a single binding.
     */
    private fun bindService() {
        if (isAppInstalled(context, "cn.com.moziware.aboutdevice")) {
            Thread(object : TimerTask() {
                override fun run() {
                    val intent = Intent()
                    intent.setPackage("cn.com.moziware.aboutdevice")
                    intent.setAction("cn.com.moziware.service.action.LASER_LAMP_API")
                    synchronized(serviceConnection) {
                        if (!serviceBound && !released)
                            serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                    }
                }
            }).start()
        } else {
            Log.e(TAG, "Not support moziapi.");
            btnLaser.swithOffLaser()
        }
    }

    /**
     * Reports false only when the package lookup throws NameNotFoundException, and true otherwise.
     */
    private fun isAppInstalled(context: Context, pkgName: String) : Boolean {
        val packageManager = context.packageManager
        try {
            packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }

    private fun laserLampOn() {
        lampOn = true
        iMoziApiService?.handler(eventLaserON, null, null)
    }

    private fun laserLampOff() {
        lampOn = false
        iMoziApiService?.handler(eventLaserOFF, null, null)
    }

    /**
     * Without the permission, the press does not toggle the lamp: it calls
     * btnLaser.swithOffLaser() and asks for the permission with request code 130.
     */
    fun switchLaser() {
        if (EasyPermissions.hasPermissions(context, strPermissionLaser)) {
            if (lampOn)
                laserLampOff()
            else
                laserLampOn()
        } else {
            btnLaser.swithOffLaser()
            EasyPermissions.requestPermissions(activity, activity.resources.getString(R.string.moziware_laser_permissions_ask),
                130, strPermissionLaser)
        }
    }

    /**
     * Binds only when the event reports the permission enabled; a denial leaves everything
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(laserPermissionEvent: LaserPermissionEvent) {
        if (laserPermissionEvent.enabled) {
            bindService()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(laserButtonEvent: LaserButtonEvent) {
        switchLaser()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(switchCameraEvent: SwitchCameraEvent) {
        // Any value other than mainCamera becomes mainCamera, for example "ARM_CAMERA" becomes
        // "MAIN_CAMERA" and "MAIN_CAMERA" becomes "ARM_CAMERA".
        if (currentCamera == mainCamera)
            currentCamera = armCamera
        else
            currentCamera = mainCamera
    }

    /**
     * currentCamera lives in the companion, so every instance and any other reader share one
     * value, which starts as mainCamera.
     */
    companion object {
        val mainCamera = "MAIN_CAMERA"
        val armCamera = "ARM_CAMERA"
        var currentCamera = mainCamera
    }

}
