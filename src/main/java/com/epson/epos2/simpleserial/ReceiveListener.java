/*
 * Callback that receives the serial object and the received data as a byte array.
 */
package com.epson.epos2.simpleserial;

/**
 * Receives data from a SimpleSerial device.
 */
public interface ReceiveListener {

    public void onSimpleSerialReceive(SimpleSerial serialObj, byte[] data);
}
