/*
 * Callback that receives the printer address and device type strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the printer cover is open.
 */
public interface CoverOpenListener {
    public void onPtrCoverOpen(String address, String deviceType);
}
