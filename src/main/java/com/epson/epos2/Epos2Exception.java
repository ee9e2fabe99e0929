/*
 * Checked exception that carries one integer result code, set in the constructor and read back
 * through getErrorStatus.
 */
package com.epson.epos2;

/**
 * Carries the result code of a failed Epos2 operation.
 */
public class Epos2Exception extends Exception {

    private int mErrorStatus;

    public Epos2Exception(int errorStatus) {
        mErrorStatus = errorStatus;
    }

    /**
     * Returns the result code given to the constructor.
     */
    public int getErrorStatus() {
        return mErrorStatus;
    }
}
