/*
 * Callback that receives the printer address and device type strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the battery is low.
 */
public interface BatteryLowListener {
    public void onPtrBatteryLow(String address, String deviceType);
}
