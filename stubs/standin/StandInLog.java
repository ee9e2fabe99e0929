/*
 * Stand-in for the native library's log output, which cannot be had on this machine: the log
 * natives of every family hand their entries here. Nothing is written until a log setting turns
 * it on.
 */
package standin;

public final class StandInLog {

    private static volatile java.util.function.Consumer<String> sink = null;

    private StandInLog() {
    }

    /** Writes one entry where the log setting sends it, if anywhere. */
    public static void write(String entry) {
        java.util.function.Consumer<String> current = sink;
        if (current != null) {
            current.accept(entry);
        }
    }

    /** Sends the entries to a sink from now on. */
    public static void enable(java.util.function.Consumer<String> to) {
        sink = to;
    }

    public static void disable() {
        sink = null;
    }
}
