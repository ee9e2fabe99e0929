/*
 * Callback that receives the device name, the print model name and number, the created object and
 * an int code.
 */
package com.epson.eposdevice;

/**
 * Listener for the result of Device.createDevice.
 */
public interface CreateDeviceListener {
    public void onCreateDevice(String deviceName, String printModelName, int printModel, Object deviceObj, int code);
}
