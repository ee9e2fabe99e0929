/*
 * Holds one connection value. Outside code can only read it, because the only setter is private.
 */
package com.epson.epos2.commbox;

/**
 * Connection status of a communication box; the native side fills it through the private setter.
 */
public class CommBoxStatusInfo {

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
