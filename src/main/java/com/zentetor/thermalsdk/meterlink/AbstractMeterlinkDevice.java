package com.zentetor.thermalsdk.meterlink;

import com.zentetor.thermalsdk.meterlink.model.DataReading;
import com.zentetor.thermalsdk.meterlink.model.MeterFileType;
import com.zentetor.thermalsdk.meterlink.model.SensorPoll;

/**
 * NOTE! These items are used directly from CPP code  and must be kept in sync with the CPP code:
 * - Constructor signatures (method arguments and order)
 * - Member ids (names, types, and order)
 **/
@SuppressWarnings("JniMissingFunction")
abstract public class AbstractMeterlinkDevice
{
  protected final FlirBluetoothDevice mDevice;
  private final StoreManager mStoreManager;

  protected boolean mIsConnecting;
  protected boolean            mIsConnected;
  protected OnMeterlinkTransferEventListener mOnMeterlinkTransferEventListener;
  protected MeterlinkRawPacketListener mMeterlinkRawPacketListener;

  /**
   * Zero until the first connect(), which creates the native layer at most once per instance.
   */
  protected long mNativeObjectReference = 0;
  
  //<editor-fold desc="Setup and properties">
  public AbstractMeterlinkDevice(final FlirBluetoothDevice device, final StoreManager storeManager)
  {
    mDevice = device;
    mStoreManager = storeManager;
  }

  protected native long initNativeLayer();
  protected static native void doNativeCleanup(long nativeObjectReference);

  public abstract void disconnect();

  /**
   * Start connecting
   *
   * @param transferEventListener To be called when content is received
   */
  @SuppressWarnings("unused")
  public void connect(final OnMeterlinkTransferEventListener transferEventListener)
  {
    // Reconnecting reuses the existing native layer instead of creating another.
    if(mNativeObjectReference == 0)
    {
      mNativeObjectReference = initNativeLayer();
    }
    // Callbacks from native code go to this listener. They throw NullPointerException if connect()
    // was never called.
    mOnMeterlinkTransferEventListener = transferEventListener;
    // Only marks connecting. Nothing in this class sets mIsConnected to true.
    mIsConnecting = true;
  }


  /**
   * @param listener Notified when data is received from this device
   */
  public void setRawPacketListener(final MeterlinkRawPacketListener listener)
  {
    mMeterlinkRawPacketListener = listener;
  }

  /**
   * @return a default name, typically the advertising name of a bt device
   */
  public String getDefaultName() { return mDevice != null ? (mDevice.getName() != null ? mDevice.getName() : mDevice.getAddress()) : null; }

  /**
   * @param name the name that overrides the default to identify a specific device
   */
  @SuppressWarnings("unused")
  public void setCustomName(final String name)
  {
    // The key is the device address, so this throws NullPointerException when the address is null.
    mStoreManager.storeCustomDeviceName(generatePreferenceKey(), name);
  }

  /**
   * @return a user customized name (preference) for this specific MeterlinkDevice,
   * stored under the device address as key
   */
  @SuppressWarnings("WeakerAccess")
  public String getCustomName()
  {
    return mStoreManager.getCustomDeviceName(generatePreferenceKey());
  }

  /**
   * @return the device address.
   */
  @SuppressWarnings("unused")
  public String getAddress()
  {
    return mDevice != null ? mDevice.getAddress(): null;
  }

  @SuppressWarnings("unused")
  public abstract boolean isBleDevice();

  /**
   * @return already connected
   */
  @SuppressWarnings("unused")
  public boolean isConnected()
  {
    return mIsConnected;
  }

  /**
   * @return in process of connecting
   */
  @SuppressWarnings("unused")
  public boolean isConnecting()
  {
    return mIsConnecting;
  }

  @SuppressWarnings("WeakerAccess")
  private String generatePreferenceKey()
  {
    // The address is the key, so devices with the same address share one custom name.
    final String deviceAddress = getAddress();
    if (deviceAddress != null)
    {
      return deviceAddress;
    }
    else {
      throw new NullPointerException("BluetoothDevice address is NULL!");
    }
  }

  @Override
  public boolean equals(final Object incomingDevice)
  {
    if (incomingDevice instanceof AbstractMeterlinkDevice)
    {
      final String address1 = getAddress();
      final String address2 = ((AbstractMeterlinkDevice) incomingDevice).getAddress();
      // Equal when addresses match. Throws NullPointerException if this device's address is null.
      return address1.equals(address2);
    }
    else
    {
      return false;
    }
  }
  //</editor-fold>

  //<editor-fold desc="MeterlinkDevice callbacks">
  protected static native void parseFrame(long objectPointer, byte[] data, int dataLength);
  //</editor-fold>
  
  //<editor-fold desc="Callbacks">
  /**
   * Callback from native level
   *
   * @param logReading returned 
   */
  protected void jReceivedParsedDataFromNative(SensorPoll logReading) { mOnMeterlinkTransferEventListener.onDataReceived(logReading);}

  /**
   * Callback from native level
   *
   * @param errorCode parse error code reported by the native layer
   */
  @SuppressWarnings("unused")
  protected void jTriggerMeterlinkExceptionFromNative(final int errorCode)
  {
    final MeterlinkException meterlinkException;
    
    // The mapping is fixed by number, not by enum order: 0 to 3 give specific types and any other
    // value gives PARSE_ERROR_UNKNOWN_ERROR.
    switch (errorCode)
    {
      case 3:
        meterlinkException = new MeterlinkException(MeterlinkExceptionType.PARSE_ERROR_BAD_JPEG);
        break;
      case 1:
        meterlinkException = new MeterlinkException(MeterlinkExceptionType.PARSE_ERROR_UNINITIALIZED_DEVICE);
        break;
      case 2:
        meterlinkException = new MeterlinkException(MeterlinkExceptionType.PARSE_ERROR_BAD_PARAMETER);
        break;
      case 0:
        meterlinkException = new MeterlinkException(MeterlinkExceptionType.PARSE_ERROR_INVALID_TYPE);
        break;
      default:
        meterlinkException = new MeterlinkException(MeterlinkExceptionType.PARSE_ERROR_UNKNOWN_ERROR);
        break;
    }
    // State is cleared before the listener runs, so a listener calling isConnected() or
    // isConnecting() sees false.
    mIsConnected = false; // Any error is treated as a connection failure
    mIsConnecting = false;
    mOnMeterlinkTransferEventListener.onConnectionError(meterlinkException);
  }

  /**
   * Callback from native level
   *
   * @param logReading returned
   */
  protected void jReceivedParsedLogReadingFromNative(DataReading logReading)
  {
    mOnMeterlinkTransferEventListener.onLogReadingReceived(logReading);
  }

  /**
   * Callback from native level
   *
   * @param data returned
   */
  @SuppressWarnings("unused")
  protected void jReceivedJpegImageFromNative(byte[] data)
  {
    mOnMeterlinkTransferEventListener.onJpegImageReceived(data);
  }
  
  /**
   * Callback from native level
   *
   * @param typeIndex    index into MeterFileType.values(), e.g. 0 for type LOG;
   *                     out of range values fall back to LOG
   * @param current       current progress
   * @param total        total amount
   */
  @SuppressWarnings("unused")
  protected void jReceivedTransferProgressFromNative(int typeIndex, int current, int total )
  {
    final MeterFileType defaultFileType = MeterFileType.LOG;
    MeterFileType transferFileType;

    // Guards the array lookup, e.g. with N file types, -1 or N reports LOG instead of throwing
    // ArrayIndexOutOfBoundsException.
    if(typeIndex < 0 || typeIndex >= MeterFileType.values().length)
    {
      transferFileType = defaultFileType;
    }
    else {
      transferFileType = MeterFileType.values()[typeIndex];
    }
    
    // current and total are passed on unchecked.
    mOnMeterlinkTransferEventListener.onProgress(transferFileType, current, total);
  } 
  
  //</editor-fold>
}
