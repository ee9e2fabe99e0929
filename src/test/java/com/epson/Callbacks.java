/*
 * Test helper that blocks on a queue filled from callback threads, so a callback that never comes
 * fails the test instead of hanging it.
 */
package com.epson;

import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Waits for the callbacks the stand-in thread delivers into a queue. */
public final class Callbacks {

    private Callbacks() {
    }

    /** The next callback in the queue; fails when none comes within five seconds. */
    public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T event = queue.poll(5, TimeUnit.SECONDS);
        if (event == null) {
            // fail throws AssertionError, so a null event is never returned to the caller.
            fail("no callback");
        }
        return event;
    }
}
