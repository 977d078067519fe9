package com.zentetor.thermalsdk.log;

/**
 * ThermalLog
 * <p>
 * Logging can be enabled / disabled by using the methods enableLogging() and disableLogging()
 * or by setting a log level with setLogLevel().
 * <p>
 * When a custom logger is set, all calls are relayed to it; otherwise the native logger is used.
 */
@SuppressWarnings("WeakerAccess")
public final class ThermalLog {

  private static final String TAG_ENTRY = "[>] ";
  private static final String TAG_EXIT = "[<] ";
  private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
  /**
   * While null, every method below falls through to the native functions.
   */
  private static Logger logger = null;

  /**
   * Set the library logger interface
   */
  public static void setLogger(Logger logger) {
    ThermalLog.logger = logger;
  }

  /**
   * Custom logger; only taken into use when set with setLogger().
   */
  public interface Logger {
    void setLogLevel(LogLevel level);

    boolean logEnabled();

    LogLevel getLogLevel();

    void error(String tag, String message);

    void warning(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void verbose(String tag, String message);
  }

  /**
   * Ordered log level
   */
  public enum LogLevel {
    /**
     * Listed from NONE up to VERBOSE, matching the "Ordered" note; ordinal() follows this
     * declaration order.
     */
    NONE,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    VERBOSE
  }

  /**
   *  Uses the custom logger if set, otherwise checks whether the native log level is not NONE.
   */
  public static boolean logEnabled() {
    // A custom logger decides for itself. Natively, any level other than NONE counts as enabled.
    if (logger != null) {
      return logger.logEnabled();
    } else {
      return nativeGetLogLevel() != LogLevel.NONE;
    } 
  }

  /**
   *  Turns on logging and sets log level to debug
   *  Marked as deprecated as custom logging should be used instead
   */
  @Deprecated
  public static void enableLogging() {
    if (logger != null) {
      logger.setLogLevel(LogLevel.DEBUG);
    } else {
      // Sets DEBUG, not VERBOSE.
      nativeSetLogLevel(LogLevel.DEBUG);
    }
  }

  /**
   *  Turns off logging
   *  Marked as deprecated as custom logging should be used instead
   */
  @Deprecated
  public static void disableLogging() {
    if (logger != null) {
      logger.setLogLevel(LogLevel.NONE);
    } else {
      nativeSetLogLevel(LogLevel.NONE);
    }
  }

  public static void setLogLevel(LogLevel level) {
    if (logger != null) {
      logger.setLogLevel(level);
    } else {
      nativeSetLogLevel(level);
    }
  }

  public static LogLevel getLogLevel() {
    if (logger != null) {
      return logger.getLogLevel();
    } else {
      return nativeGetLogLevel();
    }
  }

  public static void d(String tag, String message) {
    // A null tag or message is dropped without logging anything, so neither the custom logger nor
    // native code ever gets null.
    if (!isNull(tag) && !isNull(message)) {
      if (logger != null) {
        logger.debug(tag, message);
      } else {
        nativeDebug(tag, message);
      }
    }
  }

  public static void e(String tag, String message) {
    if (!isNull(tag) && !isNull(message)) {
      if (logger != null) {
        logger.error(tag, message);
      } else {
        nativeError(tag, message);
      }
    }
  }

  public static void i(String tag, String message) {
    if (!isNull(tag) && !isNull(message)) {
      if (logger != null) {
        logger.info(tag, message);
      } else {
        nativeInfo(tag, message);
      }
    }
  }

  public static void v(String tag, String message) {
    if (!isNull(tag) && !isNull(message)) {
      if (logger != null) {
        logger.verbose(tag, message);
      } else {
        nativeVerbose(tag, message);
      }
    }
  }

  public static void w(String tag, String message) {
    if (!isNull(tag) && !isNull(message)) {
      if (logger != null) {
        logger.warning(tag, message);
      } else {
        nativeWarning(tag, message);
      }
    }
  }

  /**
   * Logged at debug level with a prefix, e.g. entry("Cam", "open") logs "[>] open" under tag
   * "Cam". exit() uses "[<] ".
   */
  public static void entry(String tag, String message) {
    if (!isNull(tag) && !isNull(message)) {
      if (logger != null) {
        logger.debug(tag, TAG_ENTRY + message);
      } else {
        nativeDebug(tag, TAG_ENTRY + message);
      }
    }
  }

  public static void exit(String tag, String message) {
    if (!isNull(tag) && !isNull(message)) {
      if (logger != null) {
        logger.debug(tag, TAG_EXIT + message);
      } else {
        nativeDebug(tag, TAG_EXIT + message);
      }
    }
  }

  @SuppressWarnings("WeakerAccess")
  public static String bytesToHex(byte[] bytes) {
    // Two uppercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF". An empty array
    // gives "" and a null array throws NullPointerException.
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      // The mask keeps v in 0..255. Without it a negative byte shifted right would index past the
      // 16-entry table.
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }

  
  // Private API
  private native static void nativeSetLogLevel(LogLevel logLevel);

  private native static LogLevel nativeGetLogLevel(); 

  private native static void nativeDebug(String tag, String message);

  private native static void nativeError(String tag, String message);

  private native static void nativeInfo(String tag, String message);

  private native static void nativeVerbose(String tag, String message);

  private native static void nativeWarning(String tag, String message);


  /**
   * Check for null references before passing them on.
   */
  private static boolean isNull(Object object) {
    return object == null;
  }
}
