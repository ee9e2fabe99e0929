/*
 * Read-only record of one found device: an int type code plus five strings. Every setter is
 * private, so Java code outside the class cannot change a value after it is filled, and a listener
 * can only read it. A field that was never set keeps its default, which is 0 for the type and null
 * for each string, so callers should expect null addresses.
 */
package com.epson.epos2.discovery;

/**
 * One device found by Discovery; the native side fills it through the private setters.
 */
public class DeviceInfo {

    private int deviceType;
    private String target;
    private String deviceName;
    private String ipAddress;
    private String macAddress;
    private String bdAddress;

    public int getDeviceType() {
        return this.deviceType;
    }

    private void setDeviceType(int val) {
        this.deviceType = val;
    }

    public String getTarget() {
        return this.target;
    }

    private void setTarget(String val) {
        this.target = val;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    private void setDeviceName(String val) {
        this.deviceName = val;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    private void setIpAddress(String val) {
        this.ipAddress = val;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    private void setMacAddress(String val) {
        this.macAddress = val;
    }

    public String getBdAddress() {
        return this.bdAddress;
    }

    private void setBdAddress(String val) {
        this.bdAddress = val;
    }
}
