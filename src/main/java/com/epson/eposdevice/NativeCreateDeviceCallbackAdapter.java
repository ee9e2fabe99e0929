/*
 * Package-private callback. Here the created object arrives as a long native pointer, not as a
 * Java object.
 */
package com.epson.eposdevice;

/**
 * Receives the result of a native createDevice request.
 */
interface NativeCreateDeviceCallbackAdapter {
    public void nativeOnCreateDevice(String deviceName, String printModelName, int printModel,
            long lpDeviceObject, int retcode);
}
