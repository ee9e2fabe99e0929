/*
 * Wraps one native serial handle and reports every public call, its result and any exception to a
 * logging class found by reflection. The constructor must run in this order: it sets up logging,
 * initializes the native environment, then creates the handle. Only after that do connect,
 * disconnect, sendCommand and the getters pass the handle to the JNI methods. Those methods turn
 * any nonzero native status into an Epos2Exception. Received data and connection events go through
 * the callback methods to whichever listeners were registered. finalize disconnects and destroys
 * the handle and zeroes it, after which checkHandle rejects further use.
 */
package com.epson.epos2.simpleserial;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

public class SimpleSerial {

    /**
     * Native calls return this on success; any other status becomes the error status of a thrown
     * Epos2Exception, and this value is also logged as the result of calls that succeed.
     */
    private static final int NO_EXCEPTION = 0;

    /**
     * Return value of a method
     */
    private static final int RETURN_NULL_CHARACTER = 0x100;
    /**
     * getStatus logs this as the result when the native call gives null; RETURN_NULL_CHARACTER
     * above plays the same role for getAdmin and getLocation.
     */
    private static final int RETURN_NULL = 0x101;

    /**
     * Event types passed to onConnection and forwarded unchanged to the ConnectionListener.
     */
    public static final int EVENT_RECONNECTING = 0;
    public static final int EVENT_RECONNECT = 1;
    public static final int EVENT_DISCONNECT = 2;

    public static final int FALSE = 0;
    public static final int TRUE = 1;

    public static final int PARAM_DEFAULT = -2;

    /**
     * Connection state last read by getStatus
     */
    private static int connection;

    /**
     * Loads the native library
     */
    static {
        // Only NoClassDefFoundError is caught here; any other error thrown while loading the
        // library leaves class initialization failing.
        try {
            System.loadLibrary("epos2");
        }
        catch(NoClassDefFoundError e) {
            // do nothing.
        }
        // Static, so this one value is shared by all instances and is overwritten by whichever
        // instance last called getStatus with a non-null result.
        SimpleSerial.connection = 0;
    }

    /**
     * used to store handles
     */
    private long mSerialHandle = 0L;
    /**
     * Kept so that connect can hand it to the native connect call.
     */
    private Context mContext = null;

    /**
     * Event related
     */
    private ReceiveListener mReceiveListener = null;
    /**
     * Both listeners stay null until set; the callbacks forward nothing while they are null.
     */
    private ConnectionListener mConnectionListener = null;

    /**
     * Output log related
     */
    private Class<?> mClassOutputLog = null;
    /**
     * These stay null if the reflective lookup failed, so each log helper's invoke then throws a
     * NullPointerException that the helper swallows, and logging is silently off.
     */
    private Method mOutputLogCallFunctionMethod = null;
    private Method mOutputLogReturnFunctionMethod = null;
    private Method mOutputExceptionMethod = null;
    private Method mOutputLogEventMethod = null;
    private Method mReadLogSettingsMethod = null;

    /**
     * Constructor
     * @param context Application context
     * @throws com.epson.epos2.Epos2Exception The native handle could not be created
     */
    public SimpleSerial(Context context) throws Epos2Exception {
        /* Read Log setting */
        this.initializeOuputLogFunctions(context);

        // Logging is set up first so this call can be logged; mSerialHandle is still 0 here, so
        // this entry carries a zero handle.
        this.outputLogCallFunction(
                "SimpleSerial",
                context
        );

        /* Initialize Epson Components */
        try {
            // The native environment is initialized by reflection; a failure is logged and printed
            // but does not stop construction, and handle creation still goes ahead.
            Class<?> classInitializer = Class.forName("com.epson.epos2.NativeInitializer");
            Method methodInitializer = classInitializer.getDeclaredMethod("initializeNativeEnv", new Class[] { Context.class });
            methodInitializer.setAccessible(true);
            methodInitializer.invoke(classInitializer, new Object[] { context });

        } catch(Exception e) {
            outputException(
                    "SimpleSerial",
                    e
            );
            e.printStackTrace();
        }

        this.mContext = context;

        // Throws if the native handle cannot be created, so the constructor fails and the return
        // log below is never written.
        this.initializeSerialInstance();

        this.outputLogReturnFunction(
                "SimpleSerial",
                NO_EXCEPTION,
                context
        );
    }

    /**
     * The native side fills a one-element array as an out parameter; the handle is stored only
     * when the status is NO_EXCEPTION, and the temporary slot is zeroed after the copy.
     */
    protected void initializeSerialInstance() throws Epos2Exception {

        long[] newSimpleSerialHandle = new long[1];
        int status = nativeEpos2CreateHandle(newSimpleSerialHandle);

        if (status != NO_EXCEPTION) {
            throw new Epos2Exception(status);
        }

        this.mSerialHandle = newSimpleSerialHandle[0];
        newSimpleSerialHandle[0] = 0L;
    }

    @Override
    protected void finalize() throws Throwable {
        // Listeners are cleared before teardown so no callback is forwarded during it. The status
        // codes from disconnect and destroy are ignored, and the zeroed handle makes later
        // checkHandle calls fail with status 255.
        this.outputLogCallFunction(
                "finalize"
        );
        this.mReceiveListener = null;
        this.mConnectionListener = null;
        try {
            if (this.mSerialHandle != 0L) {
                nativeEpos2Disconnect(this.mSerialHandle);
                nativeEpos2DestroyHandle(this.mSerialHandle);

                this.mSerialHandle = 0L;
            }
        } finally {
            super.finalize();
        }
        this.outputLogReturnFunction(
                "finalize",
                NO_EXCEPTION
        );
    }

    /**
     * Connection method
     * @param target Serial port information that you want to connect
     * @throws com.epson.epos2.Epos2Exception The connection failed
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        // A null target fails with status 1 before the handle is checked. Every Epos2Exception is
        // logged with its error status and rethrown, so the caller sees the same exception.
        this.outputLogCallFunction(
                "connect",
                target,
                timeout
        );

        try {

            if(target == null) {
                throw new Epos2Exception(
                        1
                );
            }

            this.checkHandle();

            // The int timeout is widened to long for the native call, and the stored context goes
            // with it.
            int result =
                    nativeEpos2Connect(
                            this.mSerialHandle,
                            target,
                            timeout,
                            this.mContext
                    );

            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        }
        catch (Epos2Exception exception) {
            this.outputException(
                    "connect",
                    exception
            );
            this.outputLogReturnFunction(
                    "connect",
                    exception.getErrorStatus(),
                    target,
                    timeout
            );
            throw exception;
        }
        this.outputLogReturnFunction(
                "connect",
                NO_EXCEPTION,
                target,
                timeout
        );
    }

    /**
     * Connection-disconnected method
     * @throws com.epson.epos2.Epos2Exception The disconnection failed
     */
    public void disconnect() throws Epos2Exception {
        // On success mSerialHandle is left unchanged, so checkHandle still passes for later calls
        // on this instance.
        this.outputLogCallFunction(
                "disconnect"
        );

        try {
            this.checkHandle();

            int result = nativeEpos2Disconnect(
                    this.mSerialHandle
            );

            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        }
        catch (Epos2Exception exception) {
            this.outputException(
                    "disconnect",
                    exception
            );
            this.outputLogReturnFunction(
                    "disconnect",
                    exception.getErrorStatus()
            );
            throw exception;
        }
        this.outputLogReturnFunction(
                "disconnect",
                NO_EXCEPTION
        );
    }

    /**
     * Check for internal handle
     * @throws Epos2Exception Internal handle is invalid (means it has already been destroyed when calling this method)
     */
    protected void checkHandle() throws Epos2Exception {
        // A zero handle means it was never created or has been destroyed by finalize.
        if (this.mSerialHandle == 0L) {
            throw new Epos2Exception(255);
        }
    }

    /**
     * Send Serial Command
     * @param data The Serial Command
     * @throws com.epson.epos2.Epos2Exception The command could not be sent
     */
    public void sendCommand(byte[] data) throws Epos2Exception {
        this.outputLogCallFunction(
                "sendCommand",
                new Object[] {data}
        );

        try {
            // The handle is checked before the data, so a destroyed handle reports 255 even when
            // data is null; connect checks its argument first instead.
            this.checkHandle();

            if (data == null) {
                throw new Epos2Exception(1);
            }

            int result = nativeEpos2SendCommand(
                    this.mSerialHandle,
                    data
            );

            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        }
        catch (Epos2Exception exception) {
            this.outputException(
                    "sendCommand",
                    exception
            );
            this.outputLogReturnFunction(
                    "sendCommand",
                    exception.getErrorStatus(),
                    new Object[] {data}
            );
            throw exception;
        }

        this.outputLogReturnFunction(
                "sendCommand",
                NO_EXCEPTION,
                new Object[] {data}
        );
    }

    /**
     * Register a ReceiveEventListener event listener
     * @param target A class that implements the ReceiveEventListener Interface
     */
    public void setReceiveEventListener(ReceiveListener target) {
        // The listener is stored only while a handle exists; with a zero handle the call is
        // ignored and any previous listener remains. Passing null clears it.
        if (this.mSerialHandle != 0L) {
            if (target != null) {
                this.mReceiveListener = target;
            } else {
                this.mReceiveListener = null;
            }
        }
    }

    /**
     * Receive message callback
     * @param data The data sent
     */
    protected void onSimpleSerialReceive(byte[] data) {
        // The call and the return are always logged, but the event is logged only when a listener
        // is present to receive the data.
        this.outputLogCallFunction(
                "onSimpleSerialReceive",
                data,
                this
        );
        if (this.mReceiveListener != null) {
            this.outputLogEvent(
                    "onSimpleSerialReceive",
                    "data->",
                    data
            );
            this.mReceiveListener.onSimpleSerialReceive(
                    this,
                    data
            );
        }
        this.outputLogReturnFunction(
                "onSimpleSerialReceive",
                NO_EXCEPTION,
                data,
                this
        );
    }

    /**
     * Get serial status
     * @return serial status information
     */
    public SerialStatusInfo getStatus() {
        this.outputLogCallFunction(
                "getStatus"
        );

        // Unlike getAdmin and getLocation, there is no handle check here, so a zero handle is
        // passed straight to the native call. A null result is logged as RETURN_NULL and returned
        // as null; otherwise its connection value updates the shared static field.
        SerialStatusInfo status = nativeEpos2GetStatus(this.mSerialHandle);
        if(status != null) {
            SimpleSerial.connection = status.getConnection();
            this.outputLogReturnFunction("getStatus",
                    NO_EXCEPTION,
                    "connection->" + SimpleSerial.connection
            );
        }
        else {
            this.outputLogReturnFunction(
                    "getStatus",
                    RETURN_NULL
            );
        }

        return status;
    }

    /**
     * Get information from an administrator
     * @return Information from an administrator
     */
    public String getAdmin() {
        this.outputLogCallFunction(
                "getAdmin"
        );

        // With a zero handle the native call is skipped and this initial empty string is returned.
        String admin = "";

        if (this.mSerialHandle == 0L) {
            this.outputLogReturnFunction(
                    "getAdmin",
                    RETURN_NULL_CHARACTER
            );
            return admin;
        }

        // A null from the native side is returned as null; only the logged result,
        // RETURN_NULL_CHARACTER, tells it apart from a real value.
        admin = nativeEpos2GetAdmin(this.mSerialHandle);

        if(admin != null) {
            this.outputLogReturnFunction(
                    "getAdmin",
                    NO_EXCEPTION,
                    admin
            );
        }
        else {
            this.outputLogReturnFunction(
                    "getAdmin",
                    RETURN_NULL_CHARACTER
            );
        }
        return admin;

    }

    /**
     * Get location information
     * @return Location information
     */
    public String getLocation() {
        this.outputLogCallFunction(
                "getLocation"
        );

        // Follows the same rules as getAdmin: an empty string for a zero handle, and a null from
        // the native side passed back to the caller.
        String location = "";

        if (this.mSerialHandle == 0L) {
            this.outputLogReturnFunction(
                    "getLocation",
                    RETURN_NULL_CHARACTER
            );
            return location;
        }

        location = nativeEpos2GetLocation(this.mSerialHandle);

        if(location != null) {
            this.outputLogReturnFunction(
                    "getLocation",
                    NO_EXCEPTION,
                    location
            );
        }
        else {
            this.outputLogReturnFunction(
                    "getLocation",
                    RETURN_NULL_CHARACTER
            );
        }
        return location;
    }

    /**
     * Register a ConnectionEventListener event listener
     * @param listener A class that implements the ConnectionEventListener Interface
     */
    public void setConnectionEventListener(ConnectionListener listener) {
        // As with the receive listener, the call is ignored while the handle is zero, and null
        // clears the current listener.
        if (this.mSerialHandle != 0L) {
            if (listener != null) {
                this.mConnectionListener = listener;
            } else {
                this.mConnectionListener = null;
            }
        }
    }

    /**
     * @param eventType Status of connection (EVENT_RECONNECTING), (EVENT_RECONNECT), (EVENT_DISCONNECT)
     */
    private void onConnection(int eventType) {
        // eventType is expected to be one of the EVENT_ constants; it is logged and passed on to
        // the listener unchanged.
        this.outputLogCallFunction(
                "onConnection",
                eventType,
                this
        );
        if (this.mConnectionListener != null) {
            this.outputLogEvent(
                    "onConnection",
                    "eventType->",
                    eventType
            );
            this.mConnectionListener.onConnection(
                    this,
                    eventType
            );
        }
        this.outputLogReturnFunction(
                "onConnection",
                NO_EXCEPTION,
                eventType,
                this
        );
    }

    /**
     * Looks up the logging methods by name and exact parameter types; the long parameter receives
     * the current handle on every call. Any failure is caught and printed, leaving that method
     * field and all later ones null.
     */
    private void initializeOuputLogFunctions(Context context) throws Epos2Exception {
        try {
            this.mClassOutputLog =
                    Class.forName("com.epson.epos2.OutputLog");

            this.mOutputLogCallFunctionMethod =
                    this.mClassOutputLog.getDeclaredMethod(
                            "outputLogCallFunction",
                            new Class[] { String.class, long.class, Object[].class });
            this.mOutputLogCallFunctionMethod.setAccessible(true);

            this.mOutputLogReturnFunctionMethod =
                    this.mClassOutputLog.getDeclaredMethod(
                            "outputLogReturnFunction",
                            new Class[] { String.class, long.class, int.class, Object[].class });
            this.mOutputLogReturnFunctionMethod.setAccessible(true);

            this.mOutputExceptionMethod =
                    this.mClassOutputLog.getDeclaredMethod(
                            "outputException",
                            new Class[] { String.class, long.class, Exception.class });
            this.mOutputExceptionMethod.setAccessible(true);
            this.mOutputLogEventMethod =
                    this.mClassOutputLog.getDeclaredMethod(
                            "outputLogEvent",
                            new Class[] { String.class, long.class, Object[].class });
            this.mOutputLogEventMethod.setAccessible(true);

            this.mReadLogSettingsMethod =
                    this.mClassOutputLog.getDeclaredMethod(
                            "readLogSettings",
                            new Class[] { android.content.Context.class });
            this.mReadLogSettingsMethod.setAccessible(true);
            // The log settings are read from the context only if all of the lookups above
            // succeeded.
            this.mReadLogSettingsMethod.invoke(this.mClassOutputLog,
                    new Object[] { context });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the log helpers passes the current handle and swallows every exception, so logging
     * can never change a caller's result or throw.
     */
    private void outputLogCallFunction(String methodName, Object... param) {
        try {
            this.mOutputLogCallFunctionMethod.invoke(
                    this.mClassOutputLog,
                    methodName, this.mSerialHandle, param );
        } catch(Exception e) {

        }
    }

    private void outputLogReturnFunction(String methodName, int result, Object... param) {
        try {
            this.mOutputLogReturnFunctionMethod.invoke(
                    this.mClassOutputLog,
                    methodName, this.mSerialHandle, result, param );
        } catch(Exception e) {

        }
    }

    private void outputException(String methodName, Exception exception) {
        try {
            this.mOutputExceptionMethod.invoke(
                    this.mClassOutputLog,
                    methodName, this.mSerialHandle, exception );
        } catch(Exception e) {

        }
    }

    private void outputLogEvent(String methodName, Object... param) {
        try {
            this.mOutputLogEventMethod.invoke(
                    this.mClassOutputLog,
                    methodName, this.mSerialHandle, param );
        } catch(Exception e) {

        }
    }

    /* Native JNI Methods */
    private native int nativeEpos2CreateHandle(long[] handle);

    /**
     * Called only from finalize; its status is ignored there.
     */
    private native int nativeEpos2DestroyHandle(long handle);

    /**
     * sendCommand turns any nonzero status into an Epos2Exception.
     */
    protected native int nativeEpos2SendCommand(long handle, byte[] data);

    private native int nativeEpos2Connect(long handle, String target, long timeout, Object context);

    private native int nativeEpos2Disconnect(long handle);

    /**
     * May return null, which getStatus logs as RETURN_NULL.
     */
    protected native SerialStatusInfo nativeEpos2GetStatus(long handle);

    protected native String nativeEpos2GetAdmin(long handle);

    protected native String nativeEpos2GetLocation(long handle);
}
