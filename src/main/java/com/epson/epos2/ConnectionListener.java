/*
 * Interface a device object calls back, passing itself and an int connection event type.
 */
package com.epson.epos2;

/**
 * Receives connection events (EVENT_RECONNECTING, EVENT_RECONNECT, EVENT_DISCONNECT) from a device object.
 */
public interface ConnectionListener {

    public void onConnection(Object deviceObj, int eventType);
}
