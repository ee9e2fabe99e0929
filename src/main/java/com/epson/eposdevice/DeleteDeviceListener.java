/*
 * Callback that receives the device name, the print model name and an int result code.
 */
package com.epson.eposdevice;

/**
 * Listener for the result of Device.deleteDevice.
 */
public interface DeleteDeviceListener {
    public void onDeleteDevice(String deviceName, String printModelName, int code);
}
