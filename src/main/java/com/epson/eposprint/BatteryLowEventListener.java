/*
 * One-method callback interface whose only argument is the device's name.
 */
package com.epson.eposprint;

/**
 * Notified of the battery running low.
 */
public interface BatteryLowEventListener {

    public void onBatteryLowEvent(String deviceName);
}
