/*
 * Package-private bridge that declares the native device calls and the three connection events
 * coming back from native code. nativeCreateHandle produces a handle, most other natives take that
 * handle first, and nativeDeleteHandle receives it last. A subclass implements the three abstract
 * event methods. It also passes an instance of this type to nativeSetDeviceCallback, which is the
 * only native here that accepts one.
 */
package com.epson.eposdevice;

/**
 * Native bridge of the Device class.
 */
abstract class NativeDevice {

    static {
        // Only NoClassDefFoundError is swallowed. An UnsatisfiedLinkError from a missing library
        // is not caught and fails class initialization.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
            // do nothing.
        }
    }

    /**
     * Called by the native side when the device has been disconnected.
     */
    protected abstract void nativeOnDisconnect(String deviceName);

    /**
     * Called by the native side while the connection is being re-established.
     */
    protected abstract void nativeOnReconnecting(String deviceName);

    /**
     * Called by the native side when the connection has been re-established.
     */
    protected abstract void nativeOnReconnect(String deviceName);

    /**
     * Eight strings go over in one call. Because they share one type, swapping two of them still
     * links and compiles but hands the wrong values across.
     */
    protected native void nativeReadLogSettings(String appDataDir,
                                                String sdkName,
                                                String sdkVersion,
                                                String osType,
                                                String osVersion,
                                                String buildModel,
                                                String memory,
                                                String storage);

    /**
     * The long[] lets native code write the new handle back while the int carries the result,
     * since Java passes a long by value.
     */
    protected native int nativeCreateHandle(long[] lpDeviceHandle);

    /**
     * Uses the same out-array pattern, producing a manager handle from an existing device handle.
     */
    protected native int nativeGetCommBoxManager(long deviceHandle, long[] lpCommBoxManagerHandle);

    protected native void nativeDeleteHandle(long deviceHandle);

    /**
     * The callback parameter is typed NativeDevice, so it accepts any subclass that implements the
     * three event methods above.
     */
    protected native void nativeSetDeviceCallback(long deviceHandle, NativeDevice device);

    /**
     * Besides the int it returns, this call takes an adapter whose nativeOnConnect receives a
     * target and a return code.
     */
    protected native int nativeConnect(long deviceHandle, String target, NativeConnectCallbackAdapter callback);

    protected native int nativeDisconnect(long deviceHandle);

    protected native boolean nativeIsConnect(long deviceHandle);

    /**
     * crypto and buffer are plain ints. The adapter receives the created object as a long pointer,
     * and nativeDeleteDevice later takes that pointer as lpDeviceObject.
     */
    protected native int nativeCreateDevice(long deviceHandle,
                                            String deviceName,
                                            int deviceType,
                                            int crypto,
                                            int buffer,
                                            NativeCreateDeviceCallbackAdapter callback);

    /**
     * The lpDeviceObject here is the long pointer that nativeOnCreateDevice delivered.
     */
    protected native int nativeDeleteDevice(long deviceHandle,
                                            long lpDeviceObject,
                                            NativeDeleteDeviceCallbackAdapter callback);

    protected native String nativeGetAdmin(long deviceHandle);

    protected native String nativeGetLocal(long deviceHandle);

    /**
     * Unlike the other natives, this one takes the handle second, after an int type.
     */
    protected native void nativeLogOutput(int type, long handle, String methodName, String message);
}
