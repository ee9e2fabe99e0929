/*
 * Wraps a native communication-box handle behind a Java API, with logging routed by reflection to
 * another class. The constructor sets up logging, runs a native environment initializer and
 * creates the handle. The connect, disconnect, getCommHistory and sendMessage methods check the
 * handle, call a native method and turn any nonzero status into an Epos2Exception after logging
 * it. Results that arrive later come back through the two inner adapter classes and through
 * onCommBoxReceive and onConnection, which have no callers in this class and forward to the user's
 * callbacks and listeners. The shared state is mCommBoxHandle, where zero means no usable handle;
 * finalize disconnects and destroys it.
 */
package com.epson.epos2.commbox;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class CommBox
{
    public static final int FALSE = 0;

    public static final int TRUE = 1;

    public static final int PARAM_DEFAULT = -2;

    //
    // CommBox
    //

    /**
     * CommBox Poll Properties:
     * Indicates that this CommBox is reconnecting.
     */
    public static final int EVENT_RECONNECTING = 0;
    /**
     * CommBox Poll Properties:
     * Indicates that reconnection of this CommBox is successful.
     */
    public static final int EVENT_RECONNECT = 1;
    /**
     * CommBox Poll Properties:
     * Indicates that the CommBox was disconnected.
     */
    public static final int EVENT_DISCONNECT = 2;

    static {
        // Only NoClassDefFoundError is caught here; an UnsatisfiedLinkError from a missing library
        // is not caught and fails class initialization.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
        }
    }
    private static final int RETURN_NULL_CHARACTER = 256;
    /**
     * Logged by getStatus as the result code when the native call returns null; 0x0101 is 257.
     */
    private static final int RETURN_NULL = 0x0101;
    /**
     * Native calls return this status on success, and the logging helpers record it as the result
     * of a call that did not throw.
     */
    private static final int NO_EXCEPTION = 0;
    /**
     * Static, so every instance shares it: it holds the connection value from the latest non-null
     * getStatus result of any CommBox.
     */
    private static int connection = 0;

    /**
     * Zero until initializeCommBoxInstance succeeds, and zero again after finalize destroys the
     * handle. Each log call passes it, so log lines carry the handle of the instance that wrote
     * them.
     */
    private long mCommBoxHandle = 0L;
    private Context mContext = null;
    private ReceiveListener mReceiveListener = null;
    private ConnectionListener mConnectionListener = null;
    /**
     * These fields stay null if a lookup in initializeOuputLogFunctions fails. Calling invoke on a
     * null Method then throws, and each logging helper swallows that, so logging simply stops.
     */
    private Class<?> mClassOutputLog = null;
    private Method mOutputLogCallFunctionMethod = null;
    private Method mOutputLogReturnFunctionMethod = null;
    private Method mOutputExceptionMethod = null;
    private Method mOutputLogEventMethod = null;
    private Method mReadLogSettingsMethod = null;

    /**
     * The handle comes back in element 0 of the one-element array, and the int return value is the
     * status.
     */
    private native int nativeEpos2CreateHandle (long[] pCommBoxHandle);
    private native int nativeEpos2DestroyHandle(long pCommBoxHandle);
    private native int nativeEpos2Disconnect(long pCommBoxHandle);
    private native int nativeEpos2Connect(long pCommBoxHandle, String target, long timeout, String myId, Object context);
    protected native int nativeEpos2GetCommHistory(long pCommBoxHandle, CommBoxHistoryCallbackAdapter adapter);
    protected native int nativeEpos2SendMessage(long pCommBoxHandle, String inputMessage, String targetID, CommBoxSendMessageCallbackAdapter adapter);
    protected native CommBoxStatusInfo nativeEpos2GetStatus(long pCommBoxHandle);

    /**
     * The order matters: logging is set up first so that this call can be logged, and the handle
     * is created last. If handle creation throws, the return log is never written.
     */
    public CommBox(Context context) throws Epos2Exception {
        // Initialize outputLog.
        initializeOuputLogFunctions(context);
        // mCommBoxHandle is still 0 at this point, so this log line carries handle 0.
        outputLogCallFunction("CommBox", context);

        // A failure here, whether a missing class or method or an exception thrown inside the
        // call, is logged and printed, and construction carries on.
        try{
            // Get method "initializeNativeEnv" from class com.epson.epos2.NativeInitializer
            Class<?> cls  = Class.forName("com.epson.epos2.NativeInitializer");
            Method methodInitializer = cls.getDeclaredMethod("initializeNativeEnv", Context.class);
            methodInitializer.setAccessible(true);
            methodInitializer.invoke(cls, context);
        } catch (Exception ex) {
            outputException("CommBox", ex);
            ex.printStackTrace();
        }

        mContext = context;
        initializeCommBoxInstance();
        outputLogReturnFunction("CommBox", NO_EXCEPTION, context);
    }

    protected void initializeCommBoxInstance() throws Epos2Exception {
        // initializeCommBoxInstance stores the handle only when the native status is zero. On
        // failure mCommBoxHandle stays as it was and the status is thrown.
        long[] lCommBoxHandle = new long[1];

        int result;

        result = nativeEpos2CreateHandle(lCommBoxHandle);
        if (result != NO_EXCEPTION) {
            throw new Epos2Exception(result);
        }

        mCommBoxHandle = lCommBoxHandle[0];

        // Clears the temporary copy so the handle is held only by mCommBoxHandle.
        lCommBoxHandle[0] = 0L;
    }

    @Override
    protected void finalize() throws Throwable {
        outputLogCallFunction("finalize");

        // Listeners are dropped first so that no callback reaches user code during teardown.
        mReceiveListener = null;
        mConnectionListener = null;

        try {
            if (mCommBoxHandle != 0L) {
                // The statuses of disconnect and destroy are ignored, and the field is then zeroed
                // so the handle cannot be destroyed twice.
                nativeEpos2Disconnect(mCommBoxHandle);
                nativeEpos2DestroyHandle(mCommBoxHandle);

                mCommBoxHandle = 0L;
            }
        }
        finally {
            super.finalize();
        }
        // Written after the finally block, with the handle already zeroed, so this line logs
        // handle 0.
        outputLogReturnFunction("finalize", NO_EXCEPTION);
    }

    /**
     * 通信機種に接続します。
     *
     * @param target 接続先。null は指定できません。
     *
     * @param timeout 接続のタイムアウト値。
     *
     * @param myId 自機のID。null の場合は空文字列として扱います。
     *
     * @exception Epos2Exception
     *             Thrown if the parameters are invalid or the connection fails.
     */

    public void connect(String target, int timeout, String myId) throws Epos2Exception {
        outputLogCallFunction("connect", target, timeout, myId);

        try {
            // The null check on target runs before checkHandle, so a null target gives status 1
            // even when there is no handle.
            if (target == null) {
                throw new Epos2Exception(1);
            }

            checkHandle();

            String paramMyId = myId;
            // A null myId is sent to the native layer as an empty string. The int timeout widens
            // to the native long parameter.
            if (paramMyId == null) {
                paramMyId = "";
            }

            int result = nativeEpos2Connect(mCommBoxHandle, target, timeout, paramMyId, mContext);

            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        }
        catch (Epos2Exception e) {
            outputException("connect", e);
            outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout, myId);
            throw e;
        }

        outputLogReturnFunction("connect", NO_EXCEPTION, target, timeout, myId);
    }

    /**
     * Disconnects the CommBox.
     *
     * @exception Epos2Exception
     *             Thrown if an illegal operation is called.
     */
    public void disconnect() throws Epos2Exception {
        outputLogCallFunction("disconnect");

        try {
            // Status 255 when there is no handle, whereas getCommHistory and sendMessage report
            // status 5 in the same case.
            checkHandle();
            int result = nativeEpos2Disconnect(mCommBoxHandle);

            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        }
        catch (Epos2Exception e) {
            outputException("disconnect", e);
            outputLogReturnFunction("disconnect", e.getErrorStatus());
            throw e;
        }

        outputLogReturnFunction("disconnect", NO_EXCEPTION);
    }

    /**
     * Throws status 255 when mCommBoxHandle is zero, meaning the handle was never created or has
     * been destroyed.
     */
    protected void checkHandle() throws Epos2Exception {
        if (mCommBoxHandle == 0L) {
            throw new Epos2Exception(255);
        }
    }

    /**
     * Gets the communication history from the CommBox.<br>
     *
     * @param target GetCommHistoryCallback object. <br>
     * callback object that is called after whole processing is completed.
     *
     * @exception Epos2Exception
     *             Thrown if an illegal operation is called.
     */
    public void getCommHistory(GetCommHistoryCallback target) throws Epos2Exception {
        outputLogCallFunction("getCommHistory", target);

        try {
            // The handle is checked before the callback, so with no handle the status is 5 even if
            // target is null.
            if (mCommBoxHandle == 0L) {
                throw new Epos2Exception(5);
            }
            if (target == null) {
                throw new Epos2Exception(1);
            }
            // Each call gets its own adapter, so history lists from separate requests never mix.
            // The adapter's addHistory and onCommBoxHistory have no callers in this class; the
            // native method receives the adapter and can call them.
            int result = nativeEpos2GetCommHistory
                            (mCommBoxHandle, new CommBoxHistoryCallbackAdapter(mCommBoxHandle, target, this));
            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        }
        catch (Epos2Exception e) {
            outputException("getCommHistory", e);
            outputLogReturnFunction("getCommHistory", e.getErrorStatus(), target);
            throw e;
        }
        outputLogReturnFunction("getCommHistory", NO_EXCEPTION, target);
    }

    /**
     * Sends a message through the CommBox.<br>
     *
     * @param message  send message. ex) "Receive message!"
     * @param targetId Destination ID.<br>
     * null is passed on as "".
     * @param target SendMessageCallback(target)
     *
     * @exception Epos2Exception
     *             Thrown if an illegal operation is called.
     */
    public void sendMessage(String message, String targetId, SendMessageCallback target) throws Epos2Exception {
        outputLogCallFunction("sendMessage", message, targetId, target);
        try {
            // The checks run in order: handle (5), then message (1), then callback (1). A null
            // targetId is sent as an empty string.
            if (mCommBoxHandle == 0L) {
                throw new Epos2Exception(5);
            }
            if (message == null) {
                throw new Epos2Exception(1);
            }
            if (target == null) {
                throw new Epos2Exception(1);
            }

            String paramTargetId;
            if (targetId != null) {
                paramTargetId = targetId;
            } else {
                paramTargetId = "";
            }

            int result = nativeEpos2SendMessage(mCommBoxHandle, message, paramTargetId,
                                    new CommBoxSendMessageCallbackAdapter(mCommBoxHandle, target, this));
            if (result != NO_EXCEPTION) {
                throw new Epos2Exception(result);
            }
        }
        catch (Epos2Exception e) {
            outputException("sendMessage", e);
            outputLogReturnFunction("sendMessage", e.getErrorStatus(), message, targetId, target);
            throw e;
        }
        outputLogReturnFunction("sendMessage", NO_EXCEPTION, message, targetId, target);
    }

    /**
     * ReceiveListenerを登録します。
     * @param target <p>Specifies ReceiveListener object.</p>
     */
    public void setReceiveEventListener (ReceiveListener target) {
        // Calls made with no handle are ignored. With a handle, both branches store target, so
        // passing null clears the listener.
        if (mCommBoxHandle != 0L) {
            if (target != null) {
                mReceiveListener = target;
            } else {
                mReceiveListener = null;
            }
        }
    }

    protected void onCommBoxReceive(long commBoxHandle, String senderId, String receiverId, String message) {
        outputLogCallFunction("onCommBoxReceive", senderId, receiverId, message, this);

        // With no listener registered, the incoming message is only logged through the call and
        // return lines.
        if (mReceiveListener != null) {
            outputLogEvent("onCommBoxReceive", "senderId->", senderId, "receiverId->", receiverId, "message->", message);
            mReceiveListener.onCommBoxReceive(this, senderId, receiverId, message);
        }

        outputLogReturnFunction("onCommBoxReceive", NO_EXCEPTION, senderId, receiverId, message, this);
    }

    /**
     * 通信機種のステータスを取得します。
     * @return 通信機種のステータスを返却します。取得できない場合は null を返却します。
     */
    public CommBoxStatusInfo getStatus() {
        outputLogCallFunction("getStatus");
        // Obtain return status
        CommBoxStatusInfo status = nativeEpos2GetStatus(mCommBoxHandle);

        if (status != null) {
            connection = status.getConnection();
            outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->" + connection);
        }
        else {
            outputLogReturnFunction("getStatus", RETURN_NULL);
        }
        return status;
    }

    /**
     * 通信機の管理IDを取得します。
     * @return 常に空文字列を返却します。
     */
    public String getAdmin() {
        outputLogCallFunction("getAdmin");
        // Always returns an empty string; nothing is read from the native layer.
        String admin = "";

        outputLogReturnFunction("getAdmin", NO_EXCEPTION);

        return admin;
    }

    /**
     * 通信機の設置場所情報を取得します。
     * @return 常に空文字列を返却します。
     */
    public String getLocation() {
        outputLogCallFunction("getLocation");
        // Always returns an empty string, in the same way as getAdmin.
        String location = "";

        outputLogReturnFunction("getLocation", NO_EXCEPTION);

        return location;
    }

    /**
     * ConnectionListenerを登録します。
     * @param listener <p>ConnectionListenerオブジェクトを指定します。</p>
     */
    public void setConnectionEventListener(ConnectionListener listener){
        // Follows the same rule as setReceiveEventListener: ignored without a handle, and null
        // clears the listener.
        if (mCommBoxHandle != 0L) {
            if (listener != null) {
                mConnectionListener = listener;
            } else {
                mConnectionListener = null;
            }
        }
    }

    /**
     * Private with no callers in this class; it passes eventType to the listener unchanged.
     */
    private void onConnection(int eventType) {
        outputLogCallFunction("onConnection", eventType, this);

        if (mConnectionListener != null) {
            outputLogEvent("onConnection", "eventType->", eventType);
            mConnectionListener.onConnection(this, eventType);
        }
        outputLogReturnFunction("onConnection", NO_EXCEPTION, eventType, this);
    }

    /**
     * Looks up five static-style entry points on the log class. Four of them take the method name
     * and the handle first. If any step throws, the later Method fields stay null and the trace is
     * printed. Despite the throws clause, every exception is caught here.
     */
    private void initializeOuputLogFunctions(Context context) throws Epos2Exception {
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

            mOutputLogCallFunctionMethod = mClassOutputLog.getDeclaredMethod(
                    "outputLogCallFunction",
                    String.class, long.class, Object[].class);
            mOutputLogCallFunctionMethod.setAccessible(true);

            mOutputLogReturnFunctionMethod = mClassOutputLog.getDeclaredMethod(
                    "outputLogReturnFunction",
                    String.class, long.class, int.class, Object[].class);
            mOutputLogReturnFunctionMethod.setAccessible(true);

            mOutputExceptionMethod = mClassOutputLog.getDeclaredMethod(
                    "outputException",
                    String.class, long.class, Exception.class);
            mOutputExceptionMethod.setAccessible(true);

            mOutputLogEventMethod = mClassOutputLog.getDeclaredMethod(
                    "outputLogEvent",
                    String.class, long.class, Object[].class);
            mOutputLogEventMethod.setAccessible(true);

            mReadLogSettingsMethod = mClassOutputLog.getDeclaredMethod(
                    "readLogSettings",
                    Context.class);
            mReadLogSettingsMethod.setAccessible(true);

            // Loads the log settings from the context before the first log call is made.
            mReadLogSettingsMethod.invoke(mClassOutputLog, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each helper passes its varargs array as a single Object[] argument to match the reflected
     * signature. It swallows every exception so that logging can never change the outcome of the
     * caller.
     */
    private void outputLogCallFunction(String methodName, Object... param) {
        try {
            mOutputLogCallFunctionMethod.invoke(mClassOutputLog, methodName, mCommBoxHandle, param);
        } catch (Exception e) {

        }
     }

    private void outputLogReturnFunction(String methodName, int result, Object... param) {
        try {
            mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, methodName, mCommBoxHandle, result, param);
        } catch (Exception e) {

        }
    }

    private void outputException(String methodName, Exception exception) {
        try {
            mOutputExceptionMethod.invoke(mClassOutputLog, methodName, mCommBoxHandle, exception);
        } catch (Exception e) {

        }
    }

    private void outputLogEvent(String methodName, Object... param) {
        try {
            mOutputLogEventMethod.invoke(mClassOutputLog, methodName, mCommBoxHandle, param);
        } catch (Exception e) {

        }
    }

    /**
     * Non-static, so its logging goes through the outer helpers and carries the outer instance's
     * current handle, not mAdapterCommBoxHandle.
     */
    protected class CommBoxHistoryCallbackAdapter {
        private long mAdapterCommBoxHandle = 0L;
        private GetCommHistoryCallback mCallback = null;
        private CommBox mCommBoxObj = null;
        /**
         * Grows through addHistory and is handed to the callback as it stands, with no copy made.
         */
        private ArrayList<HashMap<String, String>> mHistoryList = new ArrayList<HashMap<String, String>>();

        public CommBoxHistoryCallbackAdapter(long handle, GetCommHistoryCallback target, CommBox commboxObj) {
            mAdapterCommBoxHandle = handle;
            mCallback = target;
            mCommBoxObj = commboxObj;
        }

        public long getAdapterCommBoxHandle() {
            return mAdapterCommBoxHandle;
        }

        public void onCommBoxHistory(long commBoxHandle, int code) {
            outputLogCallFunction("onCommBoxHistory", code, mHistoryList, mHistoryList.size(), "-", mCommBoxObj);
            if (mCallback != null) {
                outputLogEvent("onCommBoxHistory", "code->", code, "historyList->", mHistoryList, "count->", mHistoryList.size());
                // Only code 0 delivers the list; any other code passes null. For example, two
                // addHistory calls followed by code 0 deliver a list of two maps.
                if (code == 0) {
                    mCallback.onGetCommHistory(mCommBoxObj, code, mHistoryList);
                } else {
                    mCallback.onGetCommHistory(mCommBoxObj, code, null);
                }
            }
            outputLogReturnFunction("onCommBoxHistory", NO_EXCEPTION, code, mHistoryList, mHistoryList.size(), "-", mCommBoxObj);
        }

        /**
         * Each entry is a map with exactly the keys senderId, receiverId and message, and null
         * values are stored as they are.
         */
        public void addHistory(String senderId, String receiverId, String message) {
            HashMap<String, String> history = new HashMap<String, String>();
            history.put("senderId", senderId);
            history.put("receiverId", receiverId);
            history.put("message", message);

            mHistoryList.add(history);
        }
    }

    protected class CommBoxSendMessageCallbackAdapter {
        private long mAdapterCommBoxHandle = 0L;
        private SendMessageCallback mListener = null;
        private CommBox mCommBoxObj = null;

        public CommBoxSendMessageCallbackAdapter(long handle, SendMessageCallback target, CommBox commboxObj) {
            mAdapterCommBoxHandle = handle;
            mListener = target;
            mCommBoxObj = commboxObj;
        }

        public long getAdapterCommBoxHandle() {
            return mAdapterCommBoxHandle;
        }

        public void onCommBoxSendMessage(long commBoxHandle, int code, long count) {
            outputLogCallFunction("onCommBoxSendMessage", code, count, "-", mCommBoxObj);
            if (mListener != null) {
                outputLogEvent("onCommBoxSendMessage", "code->", code, "count->", count);
                // The long count is narrowed to int, so values outside the int range wrap; for
                // example, 4294967297 becomes 1.
                mListener.onCommBoxSendMessage(mCommBoxObj, code, (int) count);
            }
            outputLogReturnFunction("onCommBoxSendMessage", NO_EXCEPTION, code, count, "-", mCommBoxObj);
        }
   }
}
