/*
 * Callback that receives the printer address and device type strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the battery is no longer low.
 */
public interface BatteryOkListener {
    public void onPtrBatteryOk(String address, String deviceType);
}
