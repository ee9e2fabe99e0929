/*
 * One callback that reports a send result as four int values with address and type.
 */
package com.epson.eposdevice.printer;

/**
 * Listener for the result of sending print data.
 */
public interface ReceiveListener {
    public void onPtrReceive(String address, String deviceType, int success, int code, int status, int battery);
}
