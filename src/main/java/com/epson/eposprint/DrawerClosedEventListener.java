/*
 * Callback interface carrying nothing but the reporting device's name.
 */
package com.epson.eposprint;

/**
 * Notified of the drawer closing.
 */
public interface DrawerClosedEventListener {

    public void onDrawerClosedEvent(String deviceName);
}
