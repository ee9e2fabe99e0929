/*
 * Callback receiving only the name of the device that reported it.
 */
package com.epson.eposprint;

/**
 * Notified of paper running out.
 */
public interface PaperEndEventListener {

    public void onPaperEndEvent(String deviceName);
}
