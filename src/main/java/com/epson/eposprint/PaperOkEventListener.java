/*
 * Callback that passes just the reporting device's name to implementers.
 */
package com.epson.eposprint;

/**
 * Notified of paper becoming available.
 */
public interface PaperOkEventListener {

    public void onPaperOkEvent(String deviceName);
}
