/*
 * Callback that receives one DeviceInfo for each device found.
 */
package com.epson.epos2.discovery;

/**
 * Receives each device found by Discovery.
 */
public interface DiscoveryListener {

    public void onDiscovery(DeviceInfo deviceInfo);
}
