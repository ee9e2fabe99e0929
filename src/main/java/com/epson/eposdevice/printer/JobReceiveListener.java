/*
 * Extends ReceiveListener with an onPtrReceive variant whose last argument is the print job id
 * string.
 */
package com.epson.eposdevice.printer;

/**
 * Receive listener that also gets the print job id.
 */
public interface JobReceiveListener extends ReceiveListener {
    public void onPtrReceive(String address, String deviceType, int success, int code, int status, int battery,
            String printJobId);
}
