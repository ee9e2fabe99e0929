/*
 * Callback passing the device address and type plus the new status as an int.
 */
package com.epson.eposdevice.printer;

/**
 * Listener for printer status changes.
 */
public interface StatusChangeListener {
    public void onPtrStatusChange(String address, String deviceType, int status);
}
