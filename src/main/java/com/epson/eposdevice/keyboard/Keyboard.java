/*
 * Holds one native keyboard handle behind protected accessors. The handle is set once in the
 * constructor, and innerDeleteInstance resets it to 0, after which getInnerHandle returns 0 to
 * every caller.
 */
package com.epson.eposdevice.keyboard;

/**
 * Abstract wrapper around a native keyboard handle. Subclasses supply the four logging hooks.
 */
public abstract class Keyboard {
    // handle
    private long mKeyboardHandle = 0;

    /**
     * Stores the handle as given. A 0 here is indistinguishable from a deleted instance.
     */
    protected Keyboard(long handle) {
        mKeyboardHandle = handle;
    }

    protected long getInnerHandle() {
        return mKeyboardHandle;
    }

    /**
     * Zeroes the handle. The native instance itself is released by the owner.
     */
    protected void innerDeleteInstance() {
        mKeyboardHandle = 0;
    }

    protected abstract void outputException(final String functionName, final Exception ex);

    protected abstract void outputLogCallFunction(final String functionName, final Object... args);

    protected abstract void outputLogEvent(final String eventName, final Object... args);

    protected abstract void outputLogReturnFunction(final String functionName, final Object... args);
}
