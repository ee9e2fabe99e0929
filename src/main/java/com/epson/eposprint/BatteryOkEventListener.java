/*
 * Callback that receives just the name of the reporting device.
 */
package com.epson.eposprint;

/**
 * Notified of the battery recovering.
 */
public interface BatteryOkEventListener {

    public void onBatteryOkEvent(String deviceName);
}
