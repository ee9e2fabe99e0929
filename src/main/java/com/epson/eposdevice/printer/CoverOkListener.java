/*
 * Callback that receives the printer address and device type strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the printer cover is closed.
 */
public interface CoverOkListener {
    public void onPtrCoverOk(String address, String deviceType);
}
