/*
 * Runs the call on the caller's thread while a second thread moves Robolectric's shadow clock on
 * by 100 ms every 10 ms of real time, so a limit checked against System.currentTimeMillis is
 * reached; the clock thread ends when the call returns or throws.
 */
package com.epson.epsonio;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntSupplier;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Under Robolectric, System.currentTimeMillis() in the library's code reads a clock that stands
 * still, so a call waiting for its time limit would wait forever. This moves the clock on while
 * the call runs.
 */
public final class PassingTime {

    private PassingTime() {
    }

    public static int whileWaiting(IntSupplier call) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        Thread clock = new Thread(() -> {
            while (!done.get()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.start();
        try {
            return call.getAsInt();
        } finally {
            done.set(true);
            // Joining here means no clock step lands after the call has returned, so the caller's
            // next assertions see a clock that has stopped moving.
            clock.join();
        }
    }
}
