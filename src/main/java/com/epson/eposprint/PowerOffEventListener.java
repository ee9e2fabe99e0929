/*
 * Single-method callback; the device name is its only argument.
 */
package com.epson.eposprint;

/**
 * Notified of the printer powering off.
 */
public interface PowerOffEventListener {

    public void onPowerOffEvent(String deviceName);
}
