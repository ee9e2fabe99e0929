/*
 * Callback that receives the printer address and device type strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the drawer is closed.
 */
public interface DrawerClosedListener {
    public void onPtrDrawerClosed(String address, String deviceType);
}
