/*
 * Keeps one native manager handle and nests an accessor type that wraps one native box handle per
 * instance. Subclasses decide how a box handle becomes an accessor and where log output goes. Both
 * levels hold their handle in a private field and expose it only through protected getters.
 */
package com.epson.eposdevice.commbox;

/**
 * Abstract wrapper around a native CommBox manager handle. Subclasses supply the box factory and
 * the four logging hooks.
 */
public abstract class CommBoxManager {
    // handle
    private long mCommBoxManagerHandle = 0;

    protected CommBoxManager(long handle) {
        mCommBoxManagerHandle = handle;
    }

    protected long getInnerHandle() {
        return mCommBoxManagerHandle;
    }

    /**
     * Zeroes the handle. The native instance itself is released by the owner.
     */
    protected void innerDeleteInstance() {
        // After this call, getInnerHandle returns 0, so any later call that forwards the handle
        // passes 0.
        mCommBoxManagerHandle = 0;
    }

    /**
     * Creates the object that wraps a native box handle.
     */
    protected abstract CommBoxAccessor createCommBoxInstance(long boxHandle);

    protected abstract void outputException(final String functionName, final Exception ex);

    protected abstract void outputLogCallFunction(final String functionName, final Object... args);

    protected abstract void outputLogEvent(final String eventName, final Object... args);

    protected abstract void outputLogReturnFunction(final String functionName, final Object... args);

    /**
     * Abstract wrapper around a native box handle. Subclasses supply the four box logging hooks.
     */
    protected abstract class CommBoxAccessor {
        // handle
        private long mBoxHandle = 0;

        /**
         * CommBoxAccessor is an inner class, so every accessor is bound to the manager instance
         * that created it. Unlike the manager, it has no way to reset its box handle.
         */
        protected CommBoxAccessor(long handle) {
            mBoxHandle = handle;
        }

        /**
         * Returns the box handle fixed at construction, which never changes for the life of the
         * accessor.
         */
        protected long getHandle() {
            return mBoxHandle;
        }

        protected abstract void outputBoxException(final String functionName, final Exception ex);

        protected abstract void outputBoxLogCallFunction(final String functionName, final Object... args);

        protected abstract void outputBoxLogEvent(final String eventName, final Object... args);

        protected abstract void outputBoxLogReturnFunction(final String functionName, final Object... args);
    }
}
