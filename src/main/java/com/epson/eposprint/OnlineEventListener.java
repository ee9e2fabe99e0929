/*
 * Implementers are told the device name and nothing else here.
 */
package com.epson.eposprint;

/**
 * Notified of the printer going online.
 */
public interface OnlineEventListener {

    public void onOnlineEvent(String deviceName);
}
