/*
 * Single callback carrying the device's address and its type string.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the printer is powered off.
 */
public interface PowerOffListener {
    public void onPtrPowerOff(String address, String deviceType);
}
