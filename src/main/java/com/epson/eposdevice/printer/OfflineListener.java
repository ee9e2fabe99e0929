/*
 * One callback taking the reporting device's address and type strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the printer is offline.
 */
public interface OfflineListener {
    public void onPtrOffline(String address, String deviceType);
}
