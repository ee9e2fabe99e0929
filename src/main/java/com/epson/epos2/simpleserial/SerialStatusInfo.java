/*
 * Holds one connection value. Outside code can only read it, because the only setter is private.
 */
package com.epson.epos2.simpleserial;

/**
 * Connection status of a serial device; the native side fills it through the private setter.
 */
public class SerialStatusInfo {

	private int connection;

    public int getConnection()
    {
            return this.connection;
    }
    
    private void setConnection(int val)
    {
            this.connection = val;
    }
}
