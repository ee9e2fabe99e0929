/*
 * Callback that receives the target string and an int result code.
 */
package com.epson.eposdevice;

/**
 * Listener for the result of Device.connect.
 */
public interface ConnectListener {
    public void onConnect(String target, int code);
}
