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

    /** Sends the entries to a sink from now on. A Closeable sink is closed when replaced or disabled. */
    public static synchronized void enable(java.util.function.Consumer<String> to) {
        disable();
        sink = to;
    }

    public static synchronized void disable() {
        java.util.function.Consumer<String> old = sink;
        sink = null;
        if (old instanceof java.io.Closeable) {
            try {
                ((java.io.Closeable) old).close();
            } catch (java.io.IOException e) {
                // the sink is gone either way
            }
        }
    }
}
