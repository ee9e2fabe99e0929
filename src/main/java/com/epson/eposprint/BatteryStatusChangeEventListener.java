/*
 * Callback receiving the device name and the new battery value as an int.
 */
package com.epson.eposprint;

/**
 * Notified of battery status changes.
 */
public interface BatteryStatusChangeEventListener {

    public void onBatteryStatusChangeEvent(String deviceName, int battery);
}
