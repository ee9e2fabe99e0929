/*
 * Reports support by loading UsbManager's class by name, returning false instead of throwing when
 * the class is absent.
 */
package com.epson.epsonio;

/**
 * Tells whether this Android has the USB host API that the usb package uses.
 */
public class SupportUsb {

    public static boolean isSupport() {
        try {
            Class.forName("android.hardware.usb.UsbManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
