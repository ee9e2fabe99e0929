/*
 * One-method interface whose single argument names the reporting device.
 */
package com.epson.eposprint;

/**
 * Notified of paper nearing its end.
 */
public interface PaperNearEndEventListener {

    public void onPaperNearEndEvent(String deviceName);
}
