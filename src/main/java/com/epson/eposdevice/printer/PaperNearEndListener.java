/*
 * One method receives the address and device type strings for this notice.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the paper is near its end.
 */
public interface PaperNearEndListener {
    public void onPtrPaperNearEnd(String address, String deviceType);
}
