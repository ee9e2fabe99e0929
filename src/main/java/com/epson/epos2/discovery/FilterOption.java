/*
 * Mutable search conditions whose defaults select everything: all port types, all models, all
 * device types and no filter. Callers change only the fields they need before passing the object
 * on. Getters and setters do no checks, so any int or string is kept exactly as given, including
 * null.
 */
package com.epson.epos2.discovery;

/**
 * Search conditions passed to Discovery.start and read by the native side.
 */
public class FilterOption {

    private int portType = Discovery.PORTTYPE_ALL;
    /**
     * The default is the IPv4 limited broadcast address, which reaches every host on the local
     * network segment.
     */
    private String broadcast = "255.255.255.255";
    private int deviceModel = Discovery.MODEL_ALL;
    private int epsonFilter = Discovery.FILTER_NONE;
    private int deviceType = Discovery.TYPE_ALL;

    public FilterOption() {
    }

    public int getPortType() {
        return this.portType;
    }

    public void setPortType(int val) {
        this.portType = val;
    }

    public String getBroadcast() {
        return this.broadcast;
    }

    public void setBroadcast(String val) {
        this.broadcast = val;
    }

    public int getDeviceModel() {
        return this.deviceModel;
    }

    public void setDeviceModel(int val) {
        this.deviceModel = val;
    }

    public int getEpsonFilter() {
        return this.epsonFilter;
    }

    public void setEpsonFilter(int val) {
        this.epsonFilter = val;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(int val) {
        this.deviceType = val;
    }
}
