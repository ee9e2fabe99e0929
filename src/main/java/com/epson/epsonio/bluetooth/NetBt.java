/*
 * Keeps up to 16 RFCOMM connections to Bluetooth devices under small integer handles and performs
 * time-limited, polled writes and reads on them. open() validates the address, gets the default
 * adapter (through AdapterHandler when off the main thread), creates a socket for the serial port
 * service, reserves the lowest free handle in the shared socket map and tries to connect up to
 * three times. write() and read() look up the socket by handle and loop with 10 ms pauses until
 * done or past the time limit; close() closes and frees a handle, while kill() only closes its
 * socket. Connection outcomes go to a logging class found by reflection, when it is present.
 */
package com.epson.epsonio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.epson.epsonio.EpsonIoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NetBt {

    /**
     * Pause between polls in read() and between retries in write().
     */
    private static final int M_IO_INTERVAL_MSEC      = 10;
    /**
     * write() hands the stream at most this many bytes per call.
     */
    private static final int M_MAX_SENT_SIZE_AT_ONCE = 4096;
    /**
     * Handles run from 0 through 15.
     */
    private static final int M_MAX_SOCKET_NUM        = 16;
    /**
     * Stored in btHandle[0] whenever open() has no handle to report.
     */
    private static final int M_INVALID_HANDLE_INDEX  = -1;

    /**
     * Maps handle index to connected socket; only open() adds entries, and only close() or a
     * failed open() removes them.
     */
    private static Map<Integer, BluetoothSocket> mSocketMap = Collections.synchronizedMap(new HashMap<Integer, BluetoothSocket>());
    /**
     * API level parsed from its string form; open() uses it to choose an insecure socket from
     * level 10 up.
     */
    private static final int M_SDK_INT = Integer.parseInt(Build.VERSION.SDK);
    /**
     * Standard Serial Port Profile UUID; open() asks the remote device for a socket to this
     * service.
     */
    private static final UUID M_SERIAL_PORT_SERVICE_CLASS_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Logging.
    private static Class<?> mClassOutputLog             = null;
    /**
     * These stay null when the logging class or its members cannot be found, and outputLogInfo()
     * then does nothing.
     */
    private static Method   mOutputLogInfoMethod        = null;
    private static Field    mBtPairedOkField            = null;
    private static Field    mBtPairedNgField            = null;
    private static String   mBtPairedOk                 = null;
    private static String   mBtPairedNg                 = null;

    static {
        // Runs once when the class loads; a NoClassDefFoundError from the lookup is swallowed so
        // the class still loads, only without logging.
        try {
            initializeOuputLogFunctions();
        }
        catch (NoClassDefFoundError e) {
            // do nothing
        }
    }

    /**
     * Returns 0 with the new handle in btHandle[0]; 1 for null arguments, non-null deviceSettings
     * or an address the adapter rejects; 2 when no enabled adapter exists or connecting fails; 6
     * when all 16 handles are taken; or the status of a failed adapter fetch. deviceName is
     * upper-cased before checking, so lower-case hex digits in the address are accepted.
     */
    public static int open(String deviceName, String deviceSettings, int[] btHandle) throws IOException {

        BluetoothSocket socket = null;
        int errStatus = 255;

        AdapterHandler mHandler = new AdapterHandler();

        if (null == deviceName) {
            errStatus = 1;
        }
        else if (null != deviceSettings) {
            errStatus = 1;
        }
        else if (null == btHandle) {
            errStatus = 1;
        }
        else if (btHandle.length == 0) {
            errStatus = 1;
        }
        else {
            // Reset before anything else, so every later return leaves -1 here unless a handle was
            // reserved and connected.
            btHandle[0] = M_INVALID_HANDLE_INDEX;

            if (!BluetoothAdapter.checkBluetoothAddress(deviceName.toUpperCase())) {
                errStatus = 1;
            }
            else {

                try {
                    // Same main-thread rule as in discovery: block on AdapterHandler only from
                    // another thread, and call getDefaultAdapter() directly on the main thread,
                    // where blocking would stop the message from running.
                    BluetoothAdapter adapter = null;

                    // getDefaultAdapter() execute with AdapterHandler.
                    if (mHandler.getLooper().getThread().getId() != Thread.currentThread().getId()) {
                        try {
                            adapter = mHandler.getAdapter();
                        }
                        catch (EpsonIoException ioe) {
                            return ioe.getStatus();
                        }
                    }
                    else {
                        adapter = BluetoothAdapter.getDefaultAdapter();
                    }

                    if (null == adapter) {
                        return 2;
                    }

                    // Whether it is effective?
                    if (!adapter.isEnabled()) {
                        return 2;
                    }
                    else {
                        BluetoothDevice device = null;

                        try {
                            device = adapter.getRemoteDevice(deviceName.toUpperCase());
                        }
                        catch (IllegalArgumentException e) {
                            return 1;
                        }

                        // Generate socket.
                        if (M_SDK_INT >= 10) {
                            // From API level 10 an insecure RFCOMM socket, which does not need an
                            // authenticated link key, is tried first; if creating it throws
                            // IOException a secure socket is created instead.
                            try {
                                socket = device.createInsecureRfcommSocketToServiceRecord(M_SERIAL_PORT_SERVICE_CLASS_UUID);
                            } catch (IOException e) {
                                socket = device.createRfcommSocketToServiceRecord(M_SERIAL_PORT_SERVICE_CLASS_UUID);
                            }
                        }
                        else {
                            socket = device.createRfcommSocketToServiceRecord(M_SERIAL_PORT_SERVICE_CLASS_UUID);
                        }
                    }

                    if (null != socket) {
                        // Takes the lowest free index; the loop stops once btHandle[0] is set. The
                        // socket is stored in the slot under the map's lock as it is taken, so a
                        // concurrent open() cannot take the same one; a failed open frees it.
                        synchronized (mSocketMap) {
                            // E.g. with handles 0 and 2 in use, i=0 is skipped, i=1 is free and
                            // taken, and the loop condition then fails before i=2 is checked.
                            for (int i = 0; M_INVALID_HANDLE_INDEX == btHandle[0] && i < M_MAX_SOCKET_NUM; i++) {
                                if (null == mSocketMap.get(i)) {
                                    btHandle[0] = i;
                                    mSocketMap.put(i, socket);
                                }
                            }
                        }
                        int nOpenRetry;
                        // Up to three connect attempts, with discovery cancelled before each and a
                        // 100 ms pause after each failure, including the third. With no free
                        // handle every pass only sets 6, without connecting or sleeping.
                        for ( nOpenRetry = 0; nOpenRetry < 3; nOpenRetry++ ) {
                            if (M_INVALID_HANDLE_INDEX == btHandle[0]) {
                                errStatus = 6;
                            }
                            else {
                                try {
                                    adapter.cancelDiscovery();

                                    socket.connect();
                                    outputLogInfo("open", mBtPairedOk, deviceName);

                                    errStatus = 0;
                                    break;
                                }
                                catch (IOException e) {
                                    outputLogInfo("open", mBtPairedNg, deviceName);

                                    errStatus = 2;
                                }
                                // An interrupt here reaches the outer catch, giving status 2 and
                                // the cleanup below.
                                Thread.sleep(100);
                            }
                        }
                    }
                    else {
                        errStatus = 2;
                    }
                }
                catch (Exception e) {
                    // Any other exception, such as IOException from creating a secure socket, ends
                    // as status 2.
                    errStatus = 2;
                }

                if (errStatus == 0) {
                    // The same socket was stored when the slot was taken, so this leaves the map
                    // unchanged.
                    mSocketMap.put(btHandle[0], socket);
                }
                else {
                    // On any failure the socket is closed, the reserved slot freed and btHandle[0]
                    // reset to -1, so a failed open() leaves no handle behind.
                    if (null != socket) {
                        try {
                            socket.close();
                        }
                        catch (Exception e2) {
                            // do nothing
                        }
                    }
                    if (M_INVALID_HANDLE_INDEX != btHandle[0]) {
                        mSocketMap.remove(btHandle[0]);
                        btHandle[0] = M_INVALID_HANDLE_INDEX;
                    }
                }
            }
        }

        return errStatus;
    }

    /**
     * Returns 6 for a handle with no socket, 0 once the socket is closed and removed, or 255 if
     * closing throws, in which case the entry stays in the map.
     */
    public static int close(int btHandle) {
        int ret = 255;

        try {
            BluetoothSocket socket = mSocketMap.get(btHandle);

            if (null == socket) {
                ret = 6;
            }
            else {
                socket.close();
                mSocketMap.remove(btHandle);

                ret = 0;
            }
        }
        catch (Exception e) {
            ret = 255;
        }

        return ret;
    }

    /**
     * Closes the socket but keeps its map entry, so the handle stays taken until close() finds it,
     * closes it again and frees the slot. Returns 6 for an unknown handle, 0 on success and 255 if
     * closing throws.
     */
    public static int kill(int btHandle) {
        int ret = 255;

        try {
            BluetoothSocket socket = mSocketMap.get(btHandle);

            if (null == socket) {
                ret = 6;
            }
            else {
                socket.close();
                ret = 0;
            }
        }
        catch (Exception e) {
            ret = 255;
        }

        return ret;
    }

    /**
     * Sends dataSize bytes of data from offset, counting progress in sentSize[0]. Returns 0 when
     * all are sent, 1 for bad arguments, 6 for an unknown handle, 5 if the copy cannot be made, 3
     * if the stream cannot be obtained, 4 when a write fails after timelimit ms and 255 otherwise;
     * a dataSize of 0 returns 0 as soon as the handle is found.
     */
    public static int write(int btHandle, byte[] data, int offset, int dataSize, int timelimit, int[] sentSize) {
        int errStatus = 255;
        BluetoothSocket socket = null;
        OutputStream outStream = null;
        int requestSendSize = 0;
        long startTime = 0;

        if (null == sentSize || 1 > sentSize.length) {
            errStatus = 1;
        }
        else {
            sentSize[0] = 0;
            if (offset < 0) {
                errStatus = 1;
            }
            else if (dataSize < 0) {
                errStatus = 1;
            }
            else if (timelimit < 0) {
                errStatus = 1;
            }
            else {
                try {
                    // Get socket.
                    socket = mSocketMap.get(btHandle);
                    if (null == socket) {
                        errStatus = 6;
                    }
                    else if (0 == dataSize) {
                        errStatus = 0;
                    }
                    else {
                        // A negative sum means offset + dataSize overflowed int, e.g. offset
                        // 2147483000 with dataSize 1000.
                        if (offset + dataSize < 0) {
                            errStatus = 255;
                        }
                        else if (null == data || offset + dataSize > data.length) {
                            errStatus = 1;
                        }
                        else {
                            // Create send data.
                            errStatus = 5;
                            // errStatus is set before each step, so the catch below returns 5 when
                            // the copy fails and 3 when getOutputStream() fails.
                            byte[] writeData = null;
                            try {
                                writeData = new byte[dataSize];
                                System.arraycopy(data, offset, writeData, 0, dataSize);

                                errStatus = 3;
                                // Get the output stream.
                                outStream = socket.getOutputStream();
                            }
                            catch (Exception e) {
                                return errStatus;
                            }

                            startTime = System.currentTimeMillis();
                            sentSize[0] = 0;
                            // Writes in chunks of at most 4096 bytes; e.g. 10000 bytes go out as
                            // 4096, 4096 and 1808. A failed chunk is retried from the same
                            // position after 10 ms.
                            while (sentSize[0] < dataSize) {
                                requestSendSize = 0;

                                if (dataSize - sentSize[0] < M_MAX_SENT_SIZE_AT_ONCE) {
                                    requestSendSize = dataSize - sentSize[0];
                                }
                                else {
                                    requestSendSize = M_MAX_SENT_SIZE_AT_ONCE;
                                }

                                try {
                                    // try to write the data.
                                    outStream.write(writeData, sentSize[0], requestSendSize);
                                    sentSize[0] += requestSendSize;
                                }
                                catch (Exception e) {
                                    // Only an exception whose class is exactly IOException, not a
                                    // subclass, is logged with the failure string.
                                    if (e.getClass().equals(IOException.class)) {
                                        outputLogInfo("write", mBtPairedNg, socket.getRemoteDevice().getAddress());
                                    }

                                    // The limit, measured from before the first chunk, is checked
                                    // only after a failed write, so a stream that keeps accepting
                                    // data is never cut off by it.
                                    if (System.currentTimeMillis() - startTime > timelimit) {
                                        errStatus = 4;
                                        break;
                                    }

                                    errStatus = 255;

                                    try {
                                        Thread.sleep(M_IO_INTERVAL_MSEC);
                                    }
                                    catch (InterruptedException ie) {
                                        errStatus = 255;
                                        break;
                                    }
                                }
                            }

                            // Only a full transfer gives 0; after a break the count sent so far
                            // stays in sentSize[0] with status 4 or 255.
                            if (sentSize[0] == dataSize) {
                                errStatus = 0;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    errStatus = 255;
                }
            }
        }

        return errStatus;
    }

    /**
     * Polls the socket for up to timelimit ms and returns as soon as any data has arrived, with
     * the count in readSize[0]; it does not wait to fill dataSize bytes. Returns 0 once data is
     * read, 4 on timeout, 3 if the stream cannot be used, 1 for bad arguments, 6 for an unknown
     * handle and 255 for overflow or an interrupted pause.
     */
    public static int read(int btHandle, byte[] data, int offset, int dataSize, int timelimit, int[] readSize) {
        int errStatus = 255;
        BluetoothSocket socket = null;
        InputStream inStream = null;
        long startTime = 0;

        if (null == readSize || 1 > readSize.length) {
            errStatus = 1;
        }
        else {
            readSize[0] = 0;
            if (offset < 0) {
                errStatus = 1;
            }
            else if (dataSize < 0) {
                errStatus = 1;
            }
            else if (timelimit < 0) {
                errStatus = 1;
            }
            else {
                try {
                    // Get the socket.
                    socket = mSocketMap.get(btHandle);

                    if (null == socket) {
                        errStatus = 6;
                    }
                    else if (0 == dataSize) {
                        errStatus = 0;
                    }
                    else {
                        if (offset + dataSize < 0) {
                            errStatus = 255;
                        }
                        else if (null == data || offset + dataSize > data.length) {
                            errStatus = 1;
                        }
                        else {
                            // Status 3 stays if getting the stream fails or available() or read()
                            // throws; after some bytes have arrived such an error also returns 3,
                            // with the partial count left in readSize[0].
                            errStatus = 3;
                            try {
                                // Obtain the input stream.
                                inStream = socket.getInputStream();
                            }
                            catch (Exception e) {
                                inStream = null;
                            }

                            if (null != inStream) {
                                startTime = System.currentTimeMillis();

                                do {
                                    int readAble = 0;
                                    int tempReadSize = 0;
                                    int requestReadSize = 0;

                                    try {
                                        // Acquire the size of the received data.
                                        readAble = inStream.available();
                                    }
                                    catch (Exception e) {
                                        // Error.
                                        break;
                                    }

                                    // Is data received?
                                    if (readAble > 0) {
                                        // Get received data.
                                        // If the acquisition size exceeds the required size, it is suppressed to the required size.
                                        if (dataSize - readSize[0] < readAble) {
                                            // Reads no more than the bytes still wanted; e.g.
                                            // dataSize 10 with 25 bytes available requests 10,
                                            // leaving the rest in the stream.
                                            requestReadSize = dataSize - readSize[0];
                                        }
                                        else {
                                            requestReadSize = readAble;
                                        }

                                        try {
                                            tempReadSize = inStream.read(data, readSize[0] + offset, requestReadSize);
                                        }
                                        catch (Exception e) {
                                            // Error
                                            tempReadSize = 0;
                                            break;
                                        }

                                        if (tempReadSize > 0) {
                                            // Data has been acquired.
                                            readSize[0] += tempReadSize;
                                            if (readSize[0] >= dataSize) {
                                                errStatus = 0;
                                                break;
                                            }

                                            // Get unacquired receive data.
                                            boolean retry = true;
                                            // After the first bytes arrive, keeps reading whatever
                                            // is already available without waiting, stopping when
                                            // the buffer is full, available() reports 0 or a read
                                            // returns nothing.
                                            while (true == retry) {
                                                try {
                                                    // Acquire the size of the received data.
                                                    readAble = inStream.available();
                                                }
                                                catch (Exception e) {
                                                    // Error
                                                    return errStatus;
                                                }

                                                if (readAble > 0) {
                                                    if (dataSize - readSize[0] < readAble) {
                                                        requestReadSize = dataSize - readSize[0];
                                                    }
                                                    else {
                                                        requestReadSize = readAble;
                                                    }

                                                    try {
                                                    	tempReadSize = inStream.read(data, readSize[0] + offset, requestReadSize);
                                                    }
                                                    catch (Exception e) {
                                                        // Error
                                                        return errStatus;
                                                    }

                                                    if (tempReadSize > 0) {
                                                        readSize[0] += tempReadSize;
                                                        if(readSize[0] >= dataSize) {
                                                            retry = false;
                                                            break;
                                                        }
                                                    }
                                                    else {
                                                        break;
                                                    }
                                                }
                                                else {
                                                    break;
                                                }
                                            }

                                            // Return what has been received so far.
                                            errStatus = 0;
                                            // Status is 0 even for a partial read; e.g. asking for
                                            // 100 bytes when 40 are waiting returns 0 with
                                            // readSize[0] set to 40.
                                            break;
                                        }
                                    }

                                    // The limit is checked after each poll that read nothing, so a
                                    // timelimit of 0 usually polls twice: the first check sees 0
                                    // elapsed ms, and the next, after the 10 ms pause, returns 4.
                                    if (System.currentTimeMillis() - startTime >  timelimit) {
                                        errStatus = 4;
                                        break;
                                    }
                                    else {
                                        try {
                                            Thread.sleep(M_IO_INTERVAL_MSEC);
                                        }
                                        catch (Exception e) {
                                            errStatus = 255;
                                            break;
                                        }
                                    }

                                } while(true);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    errStatus = 255;
                }
            }
        }

        return errStatus;
    }

    /**
     * Looks up a logging class by name, its outputLogInfo(String, long, Object[]) method and two
     * string constants read with get(null); if anything is missing the exception is printed and
     * the remaining fields stay null.
     */
    private static void initializeOuputLogFunctions() {
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

            mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod("outputLogInfo",
                    new Class[] { String.class, long.class, Object[].class });
            mOutputLogInfoMethod.setAccessible(true);

            mBtPairedOkField = mClassOutputLog.getDeclaredField("LOGIF_OP_STR_BT_PAIRED_OK");
            mBtPairedOkField.setAccessible(true);
            mBtPairedOk = (String)mBtPairedOkField.get(null);

            mBtPairedNgField = mClassOutputLog.getDeclaredField("LOGIF_OP_STR_BT_PAIRED_NG");
            mBtPairedNgField.setAccessible(true);
            mBtPairedNg = (String)mBtPairedNgField.get(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes methodName, 0 for the long parameter and the varargs array as the Object[] argument;
     * any failure, including a null method after a failed lookup, is swallowed, so logging never
     * changes an I/O result.
     */
    private static void outputLogInfo(String methodName, Object... param) {
        try {
            Object paramObj[] = { methodName, 0, param };
            mOutputLogInfoMethod.invoke(mClassOutputLog, paramObj);
        }
        catch (Exception err) {
            // do nothing.
        }
    }

}
