/*
 * Wraps a native barcode-scanner handle. The constructor sets up reflective logging, runs the
 * native environment setup and creates the handle, which connect, disconnect and the status and
 * info getters then pass to native functions. The handle is the shared state: zero means none,
 * checkHandle turns zero into Epos2Exception 255, and finalize disconnects, destroys and zeroes
 * it. Most public methods wrap their work in entry and exit log calls that reach OutputLog by
 * reflection and swallow every failure. onScanData and onConnection forward their arguments to the
 * registered listener, which the setters store only while a handle exists.
 */
package com.epson.epos2.barcodescanner;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

public class BarcodeScanner {

    /*
     * Constants definition.
     */
    public static final int EVENT_RECONNECTING          = 0;
    public static final int EVENT_RECONNECT             = 1;
    public static final int EVENT_DISCONNECT            = 2;
    public static final int FALSE                       = 0;
    public static final int PARAM_DEFAULT               = -2;
    public static final int TRUE                        = 1;

    /*
     * Private constants definition.
     */
    private static final int NO_EXCEPTION               = 0;
    /**
     * These are never thrown. RETURN_NULL (257) and RETURN_NULL_CHARACTER (256) are only passed as
     * the logged result: 257 when getStatus gets null, and 256 when getAdmin or getLocation yield
     * an empty or null string.
     */
    private static final int RETURN_NULL                = 257;
    private static final int RETURN_NULL_CHARACTER      = 256;

    /*
     * Member variables definition.
     */
    private long mScannerHandle                           = 0;
    private Context mContext                              = null;

    /*
     * This values are used from class methods.
     */
    private static int connection;

    /*
     * Listener member variables definition.
     */
    private ScanListener mScanListener                  = null;
    private ConnectionListener mConnectionListener      = null;

    /* Variables referred to outputting log. */
    private Class<?> mClassOutputLog                    = null;
    /**
     * Reflected OutputLog methods. Any field left null after a failed lookup makes the matching
     * wrapper below throw inside its try, so that kind of log output is silently dropped.
     */
    private Method mOutputLogCallFunctionMethod         = null;
    private Method mOutputLogReturnFunctionMethod       = null;
    private Method mOutputExceptionMethod                = null;
    private Method mOutputLogEventMethod                = null;
    private Method mReadLogSettingsMethod               = null;

    /*
     * Load native library.
     */
    static {
        // Loaded once at class initialization, before any native method here can run; only
        // NoClassDefFoundError is ignored.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
            /* Nothing */
        }

        /* Initialization */
        connection = 0;
    }

    /*
     * Constructor
     */
    public BarcodeScanner(Context context) throws Epos2Exception {
        /* Initialize output log functions for class BarcodeScanner. */
        initializeOuputLogFunctions(context);

        // Logging must be set up first because this call goes through the reflected methods; the
        // handle is still 0 here, so the entry is logged against 0.
        outputLogCallFunction("BarcodeScanner", context);

        /* Initialize native environment for Epos2. */
        try {
            // NativeInitializer is package-private in com.epson.epos2, so it is reached by
            // reflection with setAccessible. The class object passed as receiver is ignored by
            // invoke for a static method. Any failure is logged and printed, and construction
            // continues.
            Class<?> classNativeInitializer =
                Class.forName("com.epson.epos2.NativeInitializer");
            Method methodInitializeNativeEnv =
                classNativeInitializer.getDeclaredMethod("initializeNativeEnv", Context.class);
            methodInitializeNativeEnv.setAccessible(true);
            methodInitializeNativeEnv.invoke(classNativeInitializer, context);
        } catch (Exception e) {
            outputException("BarcodeScanner", e);
            e.printStackTrace();
        }

        /* Save parameters that will be used from other methods later. */
        mContext = context;

        /*
         * Create a BarcodeScanner handle.
         * The BarcodeScanner handle is used by native library.
         */
        initializeScannerInstance();

        // Reached only if handle creation succeeded; otherwise the Epos2Exception leaves the
        // constructor without an exit log.
        outputLogReturnFunction("BarcodeScanner", NO_EXCEPTION, context);
    }

    /*
     * Create a BarcodeScanner handle.
     *
     * @throws Epos2Exception Failed to create the handle.
     */
    protected void initializeScannerInstance() throws Epos2Exception {
        // One-slot array used as an out parameter: the native call writes the new handle into slot
        // 0 and reports status through its return value.
        long[] scannerHandle = new long[1];

        /* Create a barcodescanner handle. */
        int result = nativeEpos2CreateHandle(scannerHandle);
        // Any non-zero native status becomes an Epos2Exception carrying that status, and
        // mScannerHandle stays 0.
        if (result != NO_EXCEPTION) {
            throw new Epos2Exception(result);
        }

        /* Save the BarcodeScanner handle. */
        mScannerHandle = scannerHandle[0];
        scannerHandle[0] = 0L;

    }

    /**
     * Tears down the handle during garbage collection. Listeners are cleared first so the
     * callbacks forward nothing, and the handle is zeroed so the native teardown happens at most
     * once per instance.
     */
    @Override
    protected void finalize() throws Throwable {

        outputLogCallFunction("finalize");

        /* Clear all listeners. */
        mScanListener = null;
        mConnectionListener = null;

        try {
            /* Disconnect and destroy the native handle. */
            if (mScannerHandle != 0L) {
                // The disconnect result is ignored, so destroy runs whether or not a connection
                // was open.
                nativeEpos2Disconnect(mScannerHandle);

                nativeEpos2DestroyHandle(mScannerHandle);

                /* Clear the native handle. */
                mScannerHandle = 0L;
            }
        } finally {
            // super.finalize runs even if a native call throws; in that case the exit log below is
            // skipped.
            super.finalize();
        }

        outputLogReturnFunction("finalize", NO_EXCEPTION);
    }



    /*
     * Method of connect
     */
    /**
     * Connects to the barcode scanner.
     *
     * @param target Target device to connect to.
     * @param timeout Timeout value.
     *
     * @exception Epos2Exception Exception.
     */
    public void connect(
                        String target,
                        int timeout
                        )
        throws Epos2Exception {

        // Errors are reported as Epos2Exception: status 1 for a null target, 255 from checkHandle
        // when no handle exists, or the native connect status. Each is logged with its status and
        // rethrown unchanged. For example, connect(null, 5000) logs entry and exit with status 1
        // and throws.
        outputLogCallFunction("connect", target, timeout);

        try {
            if (target == null) {
                throw new Epos2Exception(1);
            }

            /* Check the handle. */
            checkHandle();

            /* Set the connection settings. */
            int result = nativeEpos2Connect(mScannerHandle,
                                            target,
                                            timeout,
                                            mContext);

            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        } catch (Epos2Exception e) {
            outputException("connect", e);
            outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
            throw e;
        }
        outputLogReturnFunction("connect", NO_EXCEPTION, target, timeout);
    }

    /*
     * Method of disconnect
     */
    /**
     * Disconnects from the barcode scanner.
     *
     * @throws Epos2Exception Exception.
     */
    public void disconnect(
                           )
        throws Epos2Exception {

        // Same pattern as connect: 255 when no handle exists, otherwise the native disconnect
        // status, which is logged and then rethrown.
        outputLogCallFunction("disconnect");
        try {
            /* Check the handle. */
            checkHandle();

            /* Disconnect from the barcode scanner device. */
            int result = nativeEpos2Disconnect(mScannerHandle);

            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        } catch (Epos2Exception e) {
            outputException("disconnect", e);
            outputLogReturnFunction("disconnect", e.getErrorStatus());
            throw e;
        }
        outputLogReturnFunction("disconnect", NO_EXCEPTION);
    }

    /**
     * Shared guard for connect and disconnect. A zero handle means creation never succeeded or
     * finalize already ran, and it is reported as status 255.
     */
    protected void checkHandle() throws Epos2Exception {
        if (mScannerHandle == 0L) {
            throw new Epos2Exception(255);
        }
    }

    /**
     * Stores the listener, or clears it on null, only while a native handle exists. With a zero
     * handle the call does nothing, and any listener already stored stays.
     */
    public void setScanEventListener(ScanListener listener) {

        if (mScannerHandle != 0L) {
            /*
             * Setting the listener.
             * If null, the listener will be unregistered.
             */
            if (listener != null) {
                mScanListener = listener;
            } else {
                mScanListener = null;
            }
        }

        return;
    }

    /**
     * Unlike connect, there is no handle check, so the handle goes to native even when it is 0. A
     * null result is returned as is and logged with 257; a non-null result also updates the shared
     * static connection.
     */
    public ScannerStatusInfo getStatus() {
        ScannerStatusInfo scannerStatusInfo;

        outputLogCallFunction("getStatus");

        scannerStatusInfo = nativeEpos2GetStatus(mScannerHandle);

        if (scannerStatusInfo != null) {
            connection = scannerStatusInfo.getConnection();
            outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->" + connection);
        } else {
            outputLogReturnFunction("getStatus", RETURN_NULL);
        }

        return scannerStatusInfo;
    }

    /**
     * Calls the listener synchronously on the calling thread, passing this scanner and the data
     * unchanged. With no listener, only the entry and exit logs are written.
     */
    protected void onScanData(String strData) {

        outputLogCallFunction("onScanData", strData, this);

        /* Call the listener registered. */
        if (mScanListener != null) {
            outputLogEvent("onScanData", "scanData->", strData);
            mScanListener.onScanData(this, strData);
        }
        outputLogReturnFunction("onScanData", NO_EXCEPTION, strData, this);
    }

    /**
     * Returns "" with status 256 when no handle exists. With a handle, a null from native is
     * returned as null while still being logged as 256, so callers can get either "" or null.
     */
    public String getAdmin() {
        String adminData;

        outputLogCallFunction("getAdmin");

        if (mScannerHandle == 0L) {
            adminData = "";
            outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
        } else {
            adminData = nativeEpos2GetAdmin(mScannerHandle);
            if (adminData != null) {
                outputLogReturnFunction("getAdmin", NO_EXCEPTION, adminData);
            } else {
                outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
            }
        }

        return adminData;
    }

    /**
     * Same rules as getAdmin: "" without a handle, otherwise the native value, which may be null.
     */
    public String getLocation() {
        String locData;

        outputLogCallFunction("getLocation");

        if (mScannerHandle == 0L) {
            locData = "";
            outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
        } else {
            locData = nativeEpos2GetLocation(mScannerHandle);
            if (locData != null) {
                outputLogReturnFunction("getLocation", NO_EXCEPTION, locData);
            } else {
                outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
            }
        }

        return locData;
    }

    /**
     * Same rule as setScanEventListener: the call is ignored while the handle is 0.
     */
    public void setConnectionEventListener(ConnectionListener listener) {

        if (mScannerHandle != 0L) {
            /*
             * Setting the listener.
             * If null, the listener will be unregistered.
             */
            if (listener != null) {
                mConnectionListener = listener;
            } else {
                mConnectionListener = null;
            }
        }

        return;
    }

    /**
     * Forwards eventType unchanged to the connection listener together with this scanner.
     */
    private void onConnection(int eventType) {

        outputLogCallFunction("onConnection", eventType, this);

        /* Call the listener registered. */
        if (mConnectionListener != null) {
            outputLogEvent("onConnection", "eventType->", eventType);
            mConnectionListener.onConnection(this, eventType);
        }
        outputLogReturnFunction("onConnection", NO_EXCEPTION, eventType, this);
    }

    /*
     * Get a class of interesting to control logging.
     * Failures are printed and ignored.
     *
     * @param context Application context.
     */
    private void initializeOuputLogFunctions(Context context)
                                             throws Epos2Exception {
        // Each method is looked up by its exact parameter list, with Object[] standing for the
        // varargs parameters. setAccessible is needed because OutputLog is package-private in
        // another package. The lookups run in order, so the first failure leaves that field and
        // all later ones null, and readLogSettings never runs.
        try {
            /* Get a class of interesting to control logging. */
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");
            mOutputLogCallFunctionMethod = mClassOutputLog.getDeclaredMethod(
                    "outputLogCallFunction",
                    String.class,
                    long.class,
                    Object[].class);
            mOutputLogCallFunctionMethod.setAccessible(true);
            mOutputLogReturnFunctionMethod = mClassOutputLog.getDeclaredMethod(
                    "outputLogReturnFunction",
                    String.class,
                    long.class,
                    int.class,
                    Object[].class);
            mOutputLogReturnFunctionMethod.setAccessible(true);
            mOutputExceptionMethod = mClassOutputLog.getDeclaredMethod(
                    "outputException",
                    String.class,
                    long.class,
                    Exception.class);
            mOutputExceptionMethod.setAccessible(true);
            mOutputLogEventMethod = mClassOutputLog.getDeclaredMethod(
                    "outputLogEvent",
                    String.class,
                    long.class,
                    Object[].class);
            mOutputLogEventMethod.setAccessible(true);
            mReadLogSettingsMethod = mClassOutputLog.getDeclaredMethod(
                    "readLogSettings", Context.class);
            mReadLogSettingsMethod.setAccessible(true);
            // Runs only after all five lookups succeed, and reads the log settings with the given
            // context before the constructor makes its first log call.
            mReadLogSettingsMethod.invoke(mClassOutputLog, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /*
     * Output the log when entering a method.
     *
     * @param methodName Method name
     * @param objLogParam Object log parameters
     */
    private void outputLogCallFunction(String methodName, Object... objLogParam) {

        // invoke receives methodName, the boxed handle and the parameter array as three arguments,
        // with the array filling the Object[] parameter. Every exception is dropped, including the
        // one raised when the method field is null.
        try {
            mOutputLogCallFunctionMethod.invoke(mClassOutputLog,
                    methodName,
                    mScannerHandle,
                    objLogParam);
        } catch (Exception e) {
            /* Nothing */
        }

        return;
    }

    /*
     * Output the log when exiting a method.
     *
     * @param methodName Method name
     * @param result Return code
     * @param objLogParam Object log parameters
     */
    private void outputLogReturnFunction(String methodName, int result, Object... objLogParam) {

        try {
            mOutputLogReturnFunctionMethod.invoke(mClassOutputLog,
                    methodName,
                    mScannerHandle,
                    result,
                    objLogParam);
        } catch (Exception e) {
            /* Nothing */
        }

        return;
    }

    /*
     * Output the Exception log.
     *
     * @param methodName Method name
     * @param exception Exception instance
     */
    private void outputException(String methodName, Exception exception) {

        try {
            mOutputExceptionMethod.invoke(mClassOutputLog, methodName,
                    mScannerHandle, exception);
        } catch (Exception e) {
            /* Nothing */
        }

        return;
    }

    /*
     * Output the Event log.
     *
     * @param methodName Method name
     * @param objLogParam Object log parameters
     */
    private void outputLogEvent(String methodName, Object... objLogParam) {

        try {
            mOutputLogEventMethod.invoke(mClassOutputLog,
                    methodName,
                    mScannerHandle,
                    objLogParam);
        } catch (Exception e) {
            /* Nothing */
        }

        return;
    }

    /*
     * native function definition.
     */
    private native int nativeEpos2CreateHandle(long[] handle);

    private native int nativeEpos2DestroyHandle(long handle);

    /**
     * The int timeout from connect is widened to this long parameter.
     */
    private native int nativeEpos2Connect(long handle,
                                          String target,
                                          long timeout,
                                          Object appContext);

    private native int nativeEpos2Disconnect(long handle);

    protected native ScannerStatusInfo nativeEpos2GetStatus(long handle);

    protected native String nativeEpos2GetAdmin(long handle);

    protected native String nativeEpos2GetLocation(long handle);

}
