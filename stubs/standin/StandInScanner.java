/*
 * Stand-in for a barcode scanner, which cannot be had on this machine. scan is its control API,
 * for tests and runs alone: what is scanned is told to the connected objects as a change named
 * SCAN and the data.
 */
package standin;

public class StandInScanner extends StandInDevice {

    /** The change of a scan: SCAN + data. */
    public static final String SCAN = "scan ";

    public StandInScanner(String model, String admin, String location) {
        super(model, admin, location);
    }

    /** Control API: a code is scanned. */
    public void scan(String data) {
        changed(SCAN + data);
    }
}
