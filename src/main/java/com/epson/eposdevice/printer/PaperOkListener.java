/*
 * Callback interface passing the device address and its type as strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the paper is present.
 */
public interface PaperOkListener {
    public void onPtrPaperOk(String address, String deviceType);
}
