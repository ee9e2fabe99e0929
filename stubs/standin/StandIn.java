/*
 * Stand-in for the native library "epos2" and the devices it reaches, which cannot be had on this
 * machine: the handle counter, the registry of stand-in devices keyed by target, the one thread
 * that delivers callbacks, and the log that the log natives feed. The shadows in this folder
 * call it; tests and runs place devices with place(...) and drive them through their control API.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class StandIn {

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<String, StandInDevice> DEVICES = new LinkedHashMap<>();
    private static ScheduledExecutorService events = newEventThread();

    private StandIn() {
    }

    /** A new nonzero handle. */
    public static long newHandle() {
        return HANDLES.incrementAndGet();
    }

    /**
     * The target with its prefix in upper case: "TCP:address", "BT:address" or "USB:name". Null
     * when it is malformed.
     */
    public static String normalize(String target) {
        if (target == null) {
            return null;
        }
        int colon = target.indexOf(':');
        if (colon <= 0 || colon == target.length() - 1) {
            return null;
        }
        String prefix = target.substring(0, colon).toUpperCase();
        if (!prefix.equals("TCP") && !prefix.equals("BT") && !prefix.equals("USB")) {
            return null;
        }
        return prefix + target.substring(colon);
    }

    /** Places a device at a target, replacing what stood there. */
    public static synchronized <D extends StandInDevice> D place(String target, D device) {
        String key = normalize(target);
        if (key == null) {
            throw new IllegalArgumentException("malformed target " + target);
        }
        device.target = key;
        DEVICES.put(key, device);
        return device;
    }

    public static synchronized void remove(String target) {
        DEVICES.remove(normalize(target));
    }

    /** The device at a target, or null where none stands. */
    public static synchronized StandInDevice at(String target) {
        String key = normalize(target);
        return key == null ? null : DEVICES.get(key);
    }

    /** The devices placed now, by target. */
    public static synchronized Map<String, StandInDevice> placed() {
        return new LinkedHashMap<>(DEVICES);
    }

    /** Runs a callback on the stand-in thread, after what is queued already. */
    public static void post(Runnable callback) {
        events.execute(callback);
    }

    /** Runs a callback on the stand-in thread after a delay, unless cancelled. */
    public static ScheduledFuture<?> schedule(Runnable callback, long millis) {
        return events.schedule(callback, millis, TimeUnit.MILLISECONDS);
    }

    /** Waits until every callback queued so far has run. */
    public static void awaitIdle() {
        try {
            events.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes every device, ends pending callbacks and the log: a test's fresh start. */
    public static synchronized void reset() {
        DEVICES.clear();
        ExecutorService old = events;
        events = newEventThread();
        old.shutdownNow();
        StandInLog.disable();
    }

    private static ScheduledExecutorService newEventThread() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in events");
            thread.setDaemon(true);
            return thread;
        });
    }
}
