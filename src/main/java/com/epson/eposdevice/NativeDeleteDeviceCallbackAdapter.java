/*
 * Package-private callback that receives the device name, the print model name and the raw return
 * code.
 */
package com.epson.eposdevice;

/**
 * Receives the result of a native deleteDevice request.
 */
interface NativeDeleteDeviceCallbackAdapter {
    public void nativeOnDeleteDevice(String deviceName, String printModelName, int retcode);
}
