/*
 * Implementers receive only the name of the device raising this event.
 */
package com.epson.eposprint;

/**
 * Notified of the cover opening.
 */
public interface CoverOpenEventListener {

    public void onCoverOpenEvent(String deviceName);
}
