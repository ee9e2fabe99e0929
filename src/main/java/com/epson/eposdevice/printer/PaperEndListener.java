/*
 * Implementers get the device's address and type when this event fires.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the paper has run out.
 */
public interface PaperEndListener {
    public void onPtrPaperEnd(String address, String deviceType);
}
