package com.epson.eposdevice;

/**
 * Listener called while the connection to the device is being re-established.
 */
public interface ReconnectingListener {
    public void onReconnecting(String deviceName);
}
