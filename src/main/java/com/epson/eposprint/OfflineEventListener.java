/*
 * Single callback that is handed the name of the reporting device.
 */
package com.epson.eposprint;

/**
 * Notified of the printer going offline.
 */
public interface OfflineEventListener {

    public void onOfflineEvent(String deviceName);
}
