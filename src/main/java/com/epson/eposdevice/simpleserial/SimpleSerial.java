/*
 * Holds a native simple serial handle for subclasses, which read it with getInnerHandle; the value
 * is 0 before the constructor assigns it and again after innerDeleteInstance.
 */
package com.epson.eposdevice.simpleserial;

/**
 * Abstract wrapper around a native simple serial device handle. Subclasses supply the four logging hooks.
 */
public abstract class SimpleSerial {
    // handle
    private long mSimpleSerialHandle = 0;

    protected SimpleSerial(long handle) {
        mSimpleSerialHandle = handle;
    }

    protected long getInnerHandle() {
        return mSimpleSerialHandle;
    }

    /**
     * Zeroes the handle. The native instance itself is released by the owner.
     */
    protected void innerDeleteInstance() {
        mSimpleSerialHandle = 0;
    }

    /**
     * Nothing in this class invokes these hooks, so the logging format and destination are wholly
     * up to each subclass.
     */
    protected abstract void outputException(final String functionName, final Exception ex);

    protected abstract void outputLogCallFunction(final String functionName, final Object... args);

    protected abstract void outputLogEvent(final String eventName, final Object... args);

    protected abstract void outputLogReturnFunction(final String functionName, final Object... args);
}
