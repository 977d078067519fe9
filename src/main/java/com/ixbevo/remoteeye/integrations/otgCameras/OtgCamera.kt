/*
 * Watches USB attach and detach through the USBMonitor library and keeps the control block of the
 * last camera-like device for OtgCameraCapturer. The monitor and the EventBus subscription are
 * created only when the device checks in init pass; otherwise no USB callbacks ever fire. On
 * attach, a matching device is remembered and permission is requested. On connect, the control
 * block is stored, connected is set and a toast is shown. On detach, the flags are cleared, and if
 * a call was marked as using this camera, an ErrorOnDevice event is posted.
 */
package com.ixbevo.remoteeye.integrations.otgCameras

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.os.Build
import android.view.SurfaceView
import android.widget.Toast
import com.serenegiant.usb.USBMonitor
import com.serenegiant.usb.USBMonitor.OnDeviceConnectListener
import com.serenegiant.usb.USBMonitor.UsbControlBlock
import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.MainActivity
import com.ixbevo.remoteeye.R
import com.ixbevo.remoteeye.events.BasicPermissionsGrantedEvent
import com.ixbevo.remoteeye.events.ErrorOnDevice
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OtgCamera(
    val context: Context,
    val mainActivity: MainActivity
) {

    private var connected = false
    /**
     * Set by OtgCameraCapturer: true when it is created and false in its stopCapture. While true,
     * a detach posts ErrorOnDevice once and then clears the flag.
     */
    private var callMadeWithOTG = false

    private val mUVCCameraView: SurfaceView = mainActivity.findViewById(R.id.otg_camera_surface_view)
    private val cameraAttached: String = context.getString(R.string.otgCameraAttached)
    private val cameraDetached: String = context.getString(R.string.otgCameraDetached)

    /**
     * Remembered so permission can be requested again when BasicPermissionsGrantedEvent arrives;
     * cleared when that same device detaches.
     */
    private var pluggedUsbDevice: UsbDevice? = null
    private var mUSBMonitor: USBMonitor? = null
    private var usbControlBlock: UsbControlBlock? = null
    private val mOnDeviceConnectListener = MyDeviceConnectListener()

    fun setCallMadeWithOTG(madeWithOTG: Boolean) {
        callMadeWithOTG = madeWithOTG
    }

    init {
        if ( (DeviceInformation.isMobile() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) ||
            DeviceInformation.isDorritix500520() ||
            (DeviceInformation.isDalvefen() && !DeviceInformation.isDalvefenLX1())
            ){
            register()
            EventBus.getDefault().register(this)
        }
    }

    private fun register() {
        mUSBMonitor = USBMonitor(context, mOnDeviceConnectListener)
        mUSBMonitor!!.register()
    }

    fun getUVCCameraView(): SurfaceView {
        return mUVCCameraView
    }

    /**
     * Stays null until onConnect runs for a camera; OtgCameraCapturer.startCapture passes this to
     * UVCCamera.open.
     */
    fun getUsbControlBlock(): UsbControlBlock? {
        return usbControlBlock
    }

    fun isConnected(): Boolean {
            return connected
        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BasicPermissionsGrantedEvent) {
        // Re-requests USB permission for a device attached earlier. It does nothing when no
        // monitor was created or nothing is plugged in.
        if(pluggedUsbDevice != null && mUSBMonitor != null){
            if(!mUSBMonitor!!.hasPermission(pluggedUsbDevice)){
                mUSBMonitor!!.requestPermission(pluggedUsbDevice)
            }
        }
    }

    fun destroy() {
        mUSBMonitor?.destroy()
        // The check is needed because init subscribes only on the matching device kinds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    inner class MyDeviceConnectListener : OnDeviceConnectListener {
        override fun onAttach(device: UsbDevice) {

            // A device whose manufacturerName is null is kept without the interface check; a
            // device that has a name must pass isUSBCamera.
            if(device.manufacturerName != null && !isUSBCamera(device)) {
                return
            }

            pluggedUsbDevice = device

            if (!mUSBMonitor!!.isRegistered) {
                mUSBMonitor!!.register()
            }
            mUSBMonitor!!.requestPermission(device)
        }

        override fun onDettach(device: UsbDevice) {
            if (device == pluggedUsbDevice) {
                pluggedUsbDevice = null
            }
            // pluggedUsbDevice is cleared for any matching device, but the toast and the error
            // event only follow for a camera.
            if (!isUSBCamera(device)) {
                return
            }
            if (connected) {
                Toast.makeText(context, cameraDetached, Toast.LENGTH_SHORT).show()
                connected = false
            }
            if (callMadeWithOTG) {
                EventBus.getDefault().post(ErrorOnDevice(cameraDetached, 1))
                callMadeWithOTG = false
            }
        }

        override fun onConnect(
            device: UsbDevice,
            ctrlBlock: UsbControlBlock,
            createNew: Boolean
        ) {
            if(!isUSBCamera(device)) {
                return
            }
            usbControlBlock = ctrlBlock
            connected = true
            Toast.makeText(context, cameraAttached, Toast.LENGTH_SHORT).show()
        }

        override fun onDisconnect(
            device: UsbDevice,
            ctrlBlock: UsbControlBlock
        ) {
        }

        override fun onCancel(device: UsbDevice) {
        }

        /**
         * Returns true for one listed manufacturer and product pair, or for any device with at
         * least one interface of class 14. A device with no interfaces returns false.
         */
        private fun isUSBCamera(device: UsbDevice): Boolean {

            if (device.manufacturerName == "Seiko Epson Corporation" && device.productName == "EPSON HMD Audio HeadSet"){
                return true
            }

            var isUSBControlIf: Boolean
            for (i in 0 until device.interfaceCount) {
                val ui: UsbInterface = device.getInterface(i)
                // 14 is the USB video device class
                isUSBControlIf = ui.interfaceClass == 14
                if (isUSBControlIf) {
                    return true;
                }
            }
            return false
        }
    }
}
