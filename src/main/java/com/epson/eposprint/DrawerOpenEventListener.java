/*
 * One method, one argument: the name of the device reporting it.
 */
package com.epson.eposprint;

/**
 * Notified of the drawer opening.
 */
public interface DrawerOpenEventListener {

    public void onDrawerOpenEvent(String deviceName);
}
