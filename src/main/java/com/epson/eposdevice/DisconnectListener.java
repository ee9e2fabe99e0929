/*
 * Callback that receives only the name of the device that disconnected.
 */
package com.epson.eposdevice;

/**
 * Listener called when the device has been disconnected.
 */
public interface DisconnectListener {
    public void onDisconnect(String deviceName);
}
