/*
 * Checked exception whose status stays 0 unless the int constructor or setStatus supplies one; the
 * message-and-cause constructor leaves it at 0.
 */
package com.epson.epsonio;

/**
 * An I/O failure carrying the status code that the caller returns.
 */
public class EpsonIoException extends Exception {

    private int mStatus = 0;

    public EpsonIoException(int status) {
        mStatus = status;
    }

    public EpsonIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
