/*
 * Value holder whose three fields are set only by its constructor and read back through three
 * getters, with no setters to change them later.
 */
package com.epson.epsonio;

/**
 * One device found by discovery: its type (258 Bluetooth, 259 USB), its printer name and the
 * name it is opened by (the Bluetooth address or the USB device name).
 */
public class DeviceInfo {

    private int mDeviceType = 0;
    private String mPrinterName = null;
    private String mDeviceName = null;

    /**
     * Until this runs the fields read 0 and null; afterwards each getter returns exactly the
     * argument given, null included.
     */
    public DeviceInfo(int deviceType, String printerName, String deviceName, String ipAddress, String macAddress) {
        mDeviceType = deviceType;
        mPrinterName = printerName;
        mDeviceName = deviceName;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getPrinterName() {
        return mPrinterName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
