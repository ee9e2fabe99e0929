/*
 * Wraps a native printer library behind a handle-based Java API. The constructors detect an
 * emulator from Build.PRODUCT and, when given a Context, pass log settings and device storage
 * figures to native code. openPrinter stores a native handle in mPrinterHandle. Every later call
 * (transactions, sendData, getStatus, closePrinter) requires that handle to be non-zero and throws
 * ERR_ILLEGAL otherwise. Native codes are turned into EposException. Native code also calls the
 * private on* handlers, which forward to whichever listener the matching set*Callback stored and
 * then log the event. closePrinter, or finalize as a fallback, releases the handle.
 */
package com.epson.eposprint;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.epson.epsonio.SupportUsb;

import java.io.File;

/**
 * The ST_ constants are single-bit masks meant to be combined and tested with &; for example, a
 * status of 0x22 has ST_PRINT_SUCCESS (2) and ST_COVER_OPEN (32) set, so status & ST_COVER_OPEN is
 * non-zero.
 */
public class Print {

    // Printer Status List
    // No response from the printer.
    public static final int ST_NO_RESPONSE = 1 << 0;

    // Printing has finished successfully.
    public static final int ST_PRINT_SUCCESS = 1 << 1;

    // Cash drawer is open.
    public static final int ST_DRAWER_KICK = 1 << 2;

    // Printer is off-line.
    public static final int ST_OFF_LINE = 1 << 3;

    // A cover is open.
    public static final int ST_COVER_OPEN = 1 << 5;

    // Paper is being fed by pressing the FEED button of printer.
    public static final int ST_PAPER_FEED = 1 << 6;

    // Wrong paper is set.
    public static final int ST_WRONG_PAPER = 1 << 12;

    // Waiting for printer to recover.
    public static final int ST_WAIT_ON_LINE = 1 << 8;

    // Panel switch is on.
    public static final int ST_PANEL_SWITCH = 1 << 9;

    // A mechanical error occurred.
    public static final int ST_MECHANICAL_ERR = 1 << 10;

    // A automatic recoverable error occurred.
    public static final int ST_AUTORECOVER_ERR = 1 << 14;

    // A non recoverable error occurred.
    public static final int ST_UNRECOVER_ERR = 1 << 13;

    // An auto cutter error occurred.
    public static final int ST_AUTOCUTTER_ERR = 1 << 11;

    // A buzzer is currently sounding.
    public static final int ST_BUZZER = 1 << 24;

    // Paper is near-end.
    public static final int ST_RECEIPT_NEAR_END = 1 << 17;

    // Paper has run out.
    public static final int ST_RECEIPT_END = 1 << 19;

    // Battery is off-line.
    public static final int ST_BATTERY_OFFLINE = 1 << 2;

    // Head is overheated.
    public static final int ST_HEAD_OVERHEAT = 1 << 28;

    // Motor is overheated.
    public static final int ST_MOTOR_OVERHEAT = 1 << 29;

    // Battery is overheated.
    public static final int ST_BATTERY_OVERHEAT = 1 << 30;

    // Boolean value
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    // Parameter Default
    public static final int PARAM_DEFAULT = -2;
    /**
     * PARAM_DEFAULT is what the shorter openPrinter overloads pass for enabled, interval and
     * timeout; the Java side forwards it to native code unchanged.
     */
    public static final int PARAM_UNSPECIFIED = -1;

    // Device Type
    public static final int DEVTYPE_TCP = 0;
    /**
     * Passed straight to eposOpenPrinter; only DEVTYPE_USB gets extra checks in Java before the
     * native call.
     */
    public static final int DEVTYPE_BLUETOOTH = 1;
    public static final int DEVTYPE_USB = 2;

    // Internally defined Event Function Types
    private static final int ON_STATUS_CHANGE = 0;

    /**
     * These event type codes are passed as eventType to eposEventLog by the handler of the same
     * name, so each logged event can be told apart.
     */
    private static final int ON_ONLINE = 1;

    private static final int ON_OFFLINE = 2;

    private static final int ON_POWER_OFF = 3;

    private static final int ON_COVER_OK = 4;

    private static final int ON_COVER_OPEN = 5;

    private static final int ON_PAPER_OK = 6;

    private static final int ON_PAPER_NEAR_END = 7;

    private static final int ON_PAPER_END = 8;

    private static final int ON_DRAWER_CLOSED = 9;

    private static final int ON_DRAWER_OPEN = 10;

    private static final int ON_BATTERY_LOW = 11;

    private static final int ON_BATTERY_OK = 12;

    private static final int ON_BATTERY_STATUS_CHANGE = 13;

    // Member variables
    private long mPrinterHandle = 0;

    /**
     * Set only by Print(Context); with the no-argument constructor it stays null, and opening a
     * USB printer then fails with ERR_ILLEGAL.
     */
    private Context mContext = null;

    // Event listeners
    private StatusChangeEventListener mStatusChangeEventListener;

    /**
     * Each event holds at most one listener; a setter call replaces the previous one, and null
     * leaves that event with no listener, so its handler neither forwards nor logs.
     */
    private OnlineEventListener mOnlineEventListener;

    private OfflineEventListener mOfflineEventListener;

    private PowerOffEventListener mPowerOffEventListener;

    private CoverOkEventListener mCoverOkEventListener;

    private CoverOpenEventListener mCoverOpenEventListener;

    private PaperOkEventListener mPaperOkEventListener;

    private PaperNearEndEventListener mPaperNearEndEventListener;

    private PaperEndEventListener mPaperEndEventListener;

    private DrawerClosedEventListener mDrawerClosedEventListener;

    private DrawerOpenEventListener mDrawerOpenEventListener;

    private BatteryLowEventListener mBatteryLowEventListener;

    private BatteryOkEventListener mBatteryOkEventListener;

    private BatteryStatusChangeEventListener mBatteryStatusChangeEventListener;

    // Static initializer
    static {
        // Only NoClassDefFoundError is caught. An UnsatisfiedLinkError from loading the library is
        // also an Error, so it escapes the static initializer and the class fails to initialise.
        try {
            System.loadLibrary("epos2");
        }
        catch (NoClassDefFoundError e) {
        }
    }

    // Native codes in C/C++
    private native int eposOpenPrinter(long[] printerHandle, int deviceType, String deviceName,
            int enabled, int interval, Object context, int timeout, boolean isReceipt);

    /**
     * Like most of these natives it returns an error code from the EposException list. The Java
     * wrappers compare it with SUCCESS and throw any other value as an EposException.
     */
    private native int eposClosePrinter(long printerHandle);

    private native int eposBeginTransaction(long printerHandle);

    private native int eposEndTransaction(long printerHandle);

    /**
     * status and battery are out-parameters filled by native code; sendData reads status[0] after
     * a failure to attach the printer status to the exception.
     */
    private native int eposSendData(long printerHandle, long builderHandle, int timeout,
            int[] status, int[] battery);

    private native int eposGetStatus(long printerHandle, int[] status, int[] battery);

    private native int eposReadLogSettings(String logDir, String sdkType,
            String sdkVersion, String os, String osVersion, String deviceModel,
            String deviceRAMSize, String deviceROMSize);

    private native int eposEventLog(String deviceName, String listenerId, int eventType);

    /**
     * This overload is used for events that carry a value; the handlers pass 1 as the first
     * parameter and the status or battery value as the second.
     */
    private native int eposEventLog(String deviceName, String listenerId,
            int eventType, int eventParam1, int eventParam2);

    private native void eposSetAVDInfo();

    private native int eposSetDBFilePath(String filePath);

    private native void eposSetEventCallback(long printerHandle);

    /**
     * Constructor
     */
    public Print() {
        mPrinterHandle = 0;

        // Initialize avd info.
        boolean isEmulator = false;
        // Emulator detection is a plain comparison of Build.PRODUCT against four product names;
        // any other product counts as real hardware.
        if (TextUtils.equals(Build.PRODUCT, "sdk") ||
            TextUtils.equals(Build.PRODUCT, "google_sdk") ||
            TextUtils.equals(Build.PRODUCT, "sdk_phone_armv7") ||
            TextUtils.equals(Build.PRODUCT, "sdk_google_phone_armv7")) {
            isEmulator = true;
        }

        if (isEmulator) {
            eposSetAVDInfo();
        }
    }

    // Event handlers, called from native code
    private void onStatusChange(String deviceName, int status) {
        // Native code reaches this through the object reference. The listener runs first and the
        // event is logged afterwards under the listener's hex hash code, so a hashCode of 255 is
        // logged as "ff". Logging failures are swallowed so they never reach the caller. An
        // exception thrown by the listener itself is not caught, and the log call is then skipped.
        if (mStatusChangeEventListener != null) {
            mStatusChangeEventListener.onStatusChangeEvent(deviceName, status);
            try {
                eposEventLog(deviceName, Integer.toHexString(mStatusChangeEventListener.hashCode()),
                        ON_STATUS_CHANGE, 1, status);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same pattern as onStatusChange without a value: nothing is forwarded or logged while no
     * listener is registered.
     */
    private void onOnline(String deviceName) {
        if (mOnlineEventListener != null) {
            mOnlineEventListener.onOnlineEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mOnlineEventListener.hashCode()), ON_ONLINE);
            } catch (Exception e) {
            }
        }
    }

    private void onOffline(String deviceName) {
        if (mOfflineEventListener != null) {
            mOfflineEventListener.onOfflineEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mOfflineEventListener.hashCode()), ON_OFFLINE);
            } catch (Exception e) {
            }
        }
    }

    private void onPowerOff(String deviceName) {
        if (mPowerOffEventListener != null) {
            mPowerOffEventListener.onPowerOffEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mPowerOffEventListener.hashCode()), ON_POWER_OFF);
            } catch (Exception e) {
            }
        }
    }

    private void onCoverOk(String deviceName) {
        if (mCoverOkEventListener != null) {
            mCoverOkEventListener.onCoverOkEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mCoverOkEventListener.hashCode()), ON_COVER_OK);
            } catch (Exception e) {
            }
        }
    }

    private void onCoverOpen(String deviceName) {
        if (mCoverOpenEventListener != null) {
            mCoverOpenEventListener.onCoverOpenEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mCoverOpenEventListener.hashCode()), ON_COVER_OPEN);
            } catch (Exception e) {
            }
        }
    }

    private void onPaperOk(String deviceName) {
        if (mPaperOkEventListener != null) {
            mPaperOkEventListener.onPaperOkEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mPaperOkEventListener.hashCode()), ON_PAPER_OK);
            } catch (Exception e) {
            }
        }
    }

    private void onPaperNearEnd(String deviceName) {
        if (mPaperNearEndEventListener != null) {
            mPaperNearEndEventListener.onPaperNearEndEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mPaperNearEndEventListener.hashCode()),
                        ON_PAPER_NEAR_END);
            } catch (Exception e) {
            }
        }
    }

    private void onPaperEnd(String deviceName) {
        if (mPaperEndEventListener != null) {
            mPaperEndEventListener.onPaperEndEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mPaperEndEventListener.hashCode()), ON_PAPER_END);
            } catch (Exception e) {
            }
        }
    }

    private void onDrawerClosed(String deviceName) {
        if (mDrawerClosedEventListener != null) {
            mDrawerClosedEventListener.onDrawerClosedEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mDrawerClosedEventListener.hashCode()),
                        ON_DRAWER_CLOSED);
            } catch (Exception e) {
            }
        }
    }

    private void onDrawerOpen(String deviceName) {
        if (mDrawerOpenEventListener != null) {
            mDrawerOpenEventListener.onDrawerOpenEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mDrawerOpenEventListener.hashCode()), ON_DRAWER_OPEN);
            } catch (Exception e) {
            }
        }
    }

    private void onBatteryLow(String deviceName) {
        if (mBatteryLowEventListener != null) {
            mBatteryLowEventListener.onBatteryLowEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mBatteryLowEventListener.hashCode()), ON_BATTERY_LOW);
            } catch (Exception e) {
            }
        }
    }

    private void onBatteryOk(String deviceName) {
        if (mBatteryOkEventListener != null) {
            mBatteryOkEventListener.onBatteryOkEvent(deviceName);
            try {
                eposEventLog(deviceName, Integer.toHexString(mBatteryOkEventListener.hashCode()), ON_BATTERY_OK);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs the battery value as the event parameter, just as onStatusChange logs the status.
     */
    private void onBatteryStatusChange(String deviceName, int battery) {
        if (mBatteryStatusChangeEventListener != null) {
            mBatteryStatusChangeEventListener.onBatteryStatusChangeEvent(deviceName, battery);
            try {
                eposEventLog(deviceName, Integer.toHexString(mBatteryStatusChangeEventListener.hashCode()),
                        ON_BATTERY_STATUS_CHANGE, 1, battery);
            } catch (Exception e) {
            }
        }
    }

    /**
     * this() first clears the handle and runs the emulator check. This constructor then works out
     * the log directory, gathers environment details for eposReadLogSettings, stores the context
     * and sets the database path.
     */
    public Print(Context context) {
        this();

        // Stays empty when context is null, when getExternalFilesDir returns null, or when it
        // throws; that same value is then passed both as the log directory and as the database
        // path.
        String logPath = "";
        if (context != null) {
            try {
                File dir = context.getExternalFilesDir(null);
                if (dir != null) {
                    logPath = dir.toString();
                }
            } catch (Exception e) {
            }
        }

        String sdkType = "ePOS-Print SDK for Android";
        String sdkVersion = "1.9.0";
        String osName = "Android";
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;

        // Each figure is -1 when StatFs rejects the path. "RAM" is measured on the data directory
        // and "ROM" on external storage.
        long deviceTotalRAMSize = getTotalMemorySize(Environment.getDataDirectory());
        long deviceFreeRAMSize = getFreeMemorySize(Environment.getDataDirectory());
        long deviceFreeROMSize = getFreeMemorySize(Environment.getExternalStorageDirectory());

        // For example, 1000 bytes free out of 4000 in the data directory gives "1000/4000".
        String deviceRAMSize = String.format("%d/%d", deviceFreeRAMSize, deviceTotalRAMSize); // in bytes
        String deviceROMSize = String.format("%d", deviceFreeROMSize); // in bytes

        boolean isEmulator = false;
        // Check Product ID
        if (TextUtils.equals(Build.PRODUCT, "sdk") ||
            TextUtils.equals(Build.PRODUCT, "google_sdk") ||
            TextUtils.equals(Build.PRODUCT, "sdk_phone_armv7") ||
            TextUtils.equals(Build.PRODUCT, "sdk_google_phone_armv7")) {
            isEmulator = true;
        }

        // Failure to read log settings is ignored, so construction still succeeds without logging
        // configured.
        try {
            eposReadLogSettings(logPath, sdkType, sdkVersion, osName, osVersion, model, deviceRAMSize, deviceROMSize);
        } catch (Exception e) {
        }

        // Set a context
        this.mContext = context;

        // Initialize avd info.
        if (isEmulator) {
            eposSetAVDInfo();
        }

        // Set db file path.
        try {
            // The database path reuses the log directory chosen above; any failure is ignored.
            eposSetDBFilePath(logPath);
        }
        catch (Exception e) {
        }
    }

    /**
     * Fallback release for a printer left open. It runs after super.finalize() even if that
     * throws, ignores the close result, and zeroes the handle so it is not closed twice.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            if (0 != mPrinterHandle) {
                eposClosePrinter(mPrinterHandle);
                mPrinterHandle = 0L;
            }
        }
    }

    // Main public methods
    public void openPrinter(int deviceType, String deviceName) throws EposException {
        // Uses PARAM_DEFAULT for both enabled and interval, then for the timeout through the next
        // overload.
        openPrinter(deviceType, deviceName, PARAM_DEFAULT, PARAM_DEFAULT);
    }

    /**
     * Remaps only ERR_TIMEOUT, to ERR_OPEN, so a timed-out open is reported as an open failure.
     * Any other code is rethrown in a new exception holding just the error code.
     */
    public void openPrinter(int deviceType, String deviceName, int enabled, int interval) throws EposException {
        try {
            openPrinter(deviceType, deviceName, enabled, interval, PARAM_DEFAULT);
        } catch (EposException exception) {
            if (exception.getErrorStatus() == EposException.ERR_TIMEOUT) {
                throw new EposException(EposException.ERR_OPEN);
            } else {
                throw new EposException(exception.getErrorStatus());
            }
        }
    }

    /**
     * The checks run in order. A null name gives ERR_PARAM even when a printer is already open,
     * and a second open on the same object gives ERR_ILLEGAL before any native call.
     */
    public void openPrinter(int deviceType, String deviceName, int enabled, int interval, int timeout) throws EposException {
        if (deviceName == null) {
            throw new EposException(EposException.ERR_PARAM);
        }

        if (0 != mPrinterHandle) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }

        // USB needs both platform support (else ERR_PARAM) and a Context from Print(Context) (else
        // ERR_ILLEGAL), because mContext is passed to the native open.
        if (DEVTYPE_USB == deviceType) {
            if (!SupportUsb.isSupport()) {
                throw new EposException(EposException.ERR_PARAM);
            } else if (mContext == null) {
                throw new EposException(EposException.ERR_ILLEGAL);
            }
        }

        // The one-element array receives the new handle from native code. mPrinterHandle is
        // assigned only after SUCCESS, so a failed open leaves the object closed and openPrinter
        // can be called again.
        long[] printerHandle = new long[] {0};
        // Every open made through this class passes isReceipt as true.
        boolean isReceipt = true;

        int errStatus = eposOpenPrinter(printerHandle, deviceType, deviceName, enabled, interval, mContext, timeout, isReceipt);

        if (errStatus != EposException.SUCCESS) {
            throw new EposException(errStatus);
        }

        mPrinterHandle = printerHandle[0];
    }

    /**
     * If the native close fails, the handle is kept and the object still counts as open.
     * closePrinter can then be retried, and finalize will try again later.
     */
    public void closePrinter() throws EposException {
        if (0 == mPrinterHandle) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }

        int errStatus = eposClosePrinter(mPrinterHandle);

        if (errStatus != EposException.SUCCESS) {
            throw new EposException(errStatus);
        }

        mPrinterHandle = 0L;
    }

    /**
     * Only the open handle is checked; the Java side does not track whether a transaction has
     * begun, so pairing begin and end is left to native code.
     */
    public void beginTransaction() throws EposException {
        if (0 == mPrinterHandle) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }

        int errStatus = eposBeginTransaction(mPrinterHandle);

        if (errStatus != EposException.SUCCESS) {
            throw new EposException(errStatus);
        }
    }

    /**
     * Same handle check as beginTransaction; a native failure is thrown with its code only.
     */
    public void endTransaction() throws EposException {
        if (0 == mPrinterHandle) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }

        int errStatus = eposEndTransaction(mPrinterHandle);

        if (errStatus != EposException.SUCCESS) {
            throw new EposException(errStatus);
        }
    }

    /**
     * The battery value is written to a scratch array that is then discarded, so callers of this
     * overload see only status.
     */
    public void sendData(Builder builder, int timeout, int[] status) throws EposException {
        int[] battery = {0};
        sendData(builder, timeout, status, battery);
    }

    /**
     * Arguments are validated before the open-handle check, so a null builder gives ERR_PARAM even
     * when no printer is open. On failure the exception carries status[0] but not the battery
     * value.
     */
    public void sendData(Builder builder, int timeout, int[] status, int[] battery) throws EposException {
        if (builder == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
        if (status == null || status.length == 0) {
            throw new EposException(EposException.ERR_PARAM);
        }
        if (battery == null || battery.length == 0) {
            throw new EposException(EposException.ERR_PARAM);
        }

        if (0 == mPrinterHandle) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }

        int errStatus = eposSendData(mPrinterHandle, builder.getHandle(), timeout, status,
                battery);

        if (errStatus != EposException.SUCCESS) {
            throw new EposException(errStatus, status[0]);
        }

    }

    /**
     * On success the results are left in status[0] and battery[0] as filled by native code; on
     * failure only the error code is thrown.
     */
    public void getStatus(int[] status, int[] battery) throws EposException {
        if (status == null || status.length == 0) {
            throw new EposException(EposException.ERR_PARAM);
        }

        if (battery == null || battery.length == 0) {
            throw new EposException(EposException.ERR_PARAM);
        }

        if (0 == mPrinterHandle) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }

        int errStatus = eposGetStatus(mPrinterHandle, status, battery);

        if (errStatus != EposException.SUCCESS) {
            throw new EposException(errStatus);
        }
    }

    /**
     * The listener is read each time native code calls onStatusChange, so a replacement affects
     * the next event; null stops both forwarding and logging.
     */
    public void setStatusChangeEventCallback(StatusChangeEventListener callback) {
        mStatusChangeEventListener = callback;
    }

    public void setOnlineEventCallback(OnlineEventListener callback) {
        mOnlineEventListener = callback;
    }

    public void setOfflineEventCallback(OfflineEventListener callback) {
        mOfflineEventListener = callback;
    }

    public void setPowerOffEventCallback(PowerOffEventListener callback) {
        mPowerOffEventListener = callback;
    }

    public void setCoverOkEventCallback(CoverOkEventListener callback) {
        mCoverOkEventListener = callback;
    }

    public void setCoverOpenEventCallback(CoverOpenEventListener callback) {
        mCoverOpenEventListener = callback;
    }

    public void setPaperOkEventCallback(PaperOkEventListener callback) {
        mPaperOkEventListener = callback;
    }

    public void setPaperNearEndEventCallback(PaperNearEndEventListener callback) {
        mPaperNearEndEventListener = callback;
    }

    public void setPaperEndEventCallback(PaperEndEventListener callback) {
        mPaperEndEventListener = callback;
    }

    public void setDrawerClosedEventCallback(DrawerClosedEventListener callback) {
        mDrawerClosedEventListener = callback;
    }

    public void setDrawerOpenEventCallback(DrawerOpenEventListener callback) {
        mDrawerOpenEventListener = callback;
    }

    public void setBatteryLowEventCallback(BatteryLowEventListener callback) {
        mBatteryLowEventListener = callback;
    }

    public void setBatteryOkEventCallback(BatteryOkEventListener callback) {
        mBatteryOkEventListener = callback;
    }

    public void setBatteryStatusChangeEventCallback(BatteryStatusChangeEventListener callback) {
        mBatteryStatusChangeEventListener = callback;
    }

    /**
     * Block size and count are cast to long before multiplying so the product cannot overflow int.
     * For example, 4096 × 1,000,000 = 4,096,000,000 is above the int maximum of 2,147,483,647.
     * Only IllegalArgumentException is caught, and it leaves the result at -1.
     */
    private static long getTotalMemorySize(File path) {
        long memorySize = -1;

        try {
            // Open the directory to be checked.
            StatFs fs = new StatFs(path.getAbsolutePath());
            // Get total memory size of the directory.
            memorySize = (long)fs.getBlockSize() * (long)fs.getBlockCount();
        }
        catch (IllegalArgumentException e) {
            // Do nothing.
        }

        return memorySize;
    }

    /**
     * Uses available blocks instead of the total, with the same long arithmetic and the same -1
     * result when the path is rejected.
     */
    private static long getFreeMemorySize(File path) {
        long memorySize = -1;

        try {
            // Open the directory to be checked.
            StatFs fs = new StatFs(path.getAbsolutePath());
            // Get free memory size of the directory.
            memorySize = (long)fs.getBlockSize() * (long)fs.getAvailableBlocks();
        }
        catch (IllegalArgumentException e) {
            // Do nothing.
        }

        return memorySize;
    }
}
