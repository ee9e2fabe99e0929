/*
 * Callback receiving the device name plus the new status as an int.
 */
package com.epson.eposprint;

/**
 * Notified of printer status changes.
 */
public interface StatusChangeEventListener {

    public void onStatusChangeEvent(String deviceName, int status);
}
