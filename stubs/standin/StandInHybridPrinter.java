/*
 * Stand-in for a hybrid printer (receipt, slip and MICR check reader), which cannot be had on
 * this machine: a stand-in printer with a slip path where paper is inserted and taken out, and
 * the MICR line of the inserted check. insertPaper and takePaper are its control API.
 */
package standin;

public class StandInHybridPrinter extends StandInPrinter {

    /** Changes told to the connected objects. */
    public static final String PAPER_INSERTED = "paper inserted";
    public static final String PAPER_TAKEN = "paper taken";

    private boolean inserted = false;
    private String micrLine = null;

    public StandInHybridPrinter(String model, String admin, String location) {
        super(model, admin, location);
    }

    public synchronized boolean isInserted() {
        return inserted;
    }

    /** The MICR line of the inserted check, or null. */
    public synchronized String getMicrLine() {
        return inserted ? micrLine : null;
    }

    /** Control API: a check or slip is inserted; micrLine is its MICR line, or null for none. */
    public synchronized void insertPaper(String micrLine) {
        this.inserted = true;
        this.micrLine = micrLine;
        changed(PAPER_INSERTED);
    }

    /** Control API: the inserted paper is taken out. */
    public synchronized void takePaper() {
        if (inserted) {
            inserted = false;
            micrLine = null;
            changed(PAPER_TAKEN);
        }
    }
}
