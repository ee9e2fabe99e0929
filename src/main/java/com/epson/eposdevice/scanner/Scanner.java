/*
 * Keeps a native scanner handle for subclasses: the constructor stores it, getInnerHandle reads
 * it, and after innerDeleteInstance it reads 0.
 */
package com.epson.eposdevice.scanner;

/**
 * Abstract wrapper around a native scanner handle. Subclasses supply the four logging hooks.
 */
public abstract class Scanner {
    // handle
    private long mScannerHandle = 0;

    protected Scanner(long handle) {
        mScannerHandle = handle;
    }

    protected long getInnerHandle() {
        return mScannerHandle;
    }

    /**
     * Zeroes the handle. The native instance itself is released by the owner.
     */
    protected void innerDeleteInstance() {
        mScannerHandle = 0;
    }

    /**
     * Subclasses report failures and each call, event and return through these hooks; this class
     * never calls them itself.
     */
    protected abstract void outputException(final String functionName, final Exception ex);

    protected abstract void outputLogCallFunction(final String functionName, final Object... args);

    protected abstract void outputLogEvent(final String eventName, final Object... args);

    protected abstract void outputLogReturnFunction(final String functionName, final Object... args);
}
