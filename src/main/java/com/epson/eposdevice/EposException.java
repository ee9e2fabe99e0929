/*
 * A checked exception that carries an integer status code from the device layer, with named
 * constants for the known codes, which callers read back through getErrorStatus.
 */
package com.epson.eposdevice;

public class EposException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Unknown error
     */
    public static final int ERR_FAILURE = 0xff;
    /**
     * Invalid parameter
     */
    public static final int ERR_PARAM = 1;
    /**
     * Unexecutable
     */
    public static final int ERR_PROCESSING = 2;
    /**
     * Connection failure
     */
    public static final int ERR_CONNECT = 4;
    /**
     * Illegal state
     */
    public static final int ERR_ILLEGAL = 5;
    /**
     * Device in use
     */
    public static final int ERR_IN_USE = 8;
    /**
     * Memory allocation failure
     */
    public static final int ERR_MEMORY = 12;

    /**
     * Only the int constructor assigns this, so an exception built from a message and cause always
     * reports ERR_FAILURE.
     */
    private int mErrorStatus = ERR_FAILURE;

    public EposException(int aErrorStatus) {
        this.mErrorStatus = aErrorStatus;
    }

    public EposException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorStatus() {
        return this.mErrorStatus;
    }
}
