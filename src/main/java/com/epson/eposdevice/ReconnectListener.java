package com.epson.eposdevice;

/**
 * Listener called when the connection to the device has been re-established.
 */
public interface ReconnectListener {
    public void onReconnect(String deviceName);
}
