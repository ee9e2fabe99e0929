/*
 * Callback that receives the printer address and device type strings.
 */
package com.epson.eposdevice.printer;

/**
 * Listener called when the drawer is open.
 */
public interface DrawerOpenListener {
    public void onPtrDrawerOpen(String address, String deviceType);
}
