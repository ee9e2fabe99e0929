/*
 * Single-method callback given a device address and type as strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the printer is online.
 */
public interface OnlineListener {
    public void onPtrOnline(String address, String deviceType);
}
