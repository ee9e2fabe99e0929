/*
 * Callback that receives the printer address, the device type and an int status.
 */
package com.epson.eposdevice.printer;

/**
 * Listener for printer battery status changes.
 */
public interface BatteryStatusChangeListener {
    public void onPtrBatteryStatusChange(String address, String deviceType, int status);
}
