/*
 * Stand-in for an eposdevice device host, which cannot be had on this machine: it stands at a
 * target and holds its devices by ID and type (eposdevice's DEV_TYPE_* numbers). A printer it
 * holds is a stand-in printer; a display, keyboard, scanner or serial device is held by its ID
 * and type alone. add and addPrinter are its control API, for tests and runs alone.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class StandInDeviceHost extends StandInDevice {

    /** Device types, with eposdevice's DEV_TYPE_* numbers. */
    public static final int PRINTER = 0;
    public static final int DISPLAY = 1;
    public static final int KEYBOARD = 2;
    public static final int SCANNER = 3;
    public static final int SERIAL = 4;

    private final Map<String, Integer> types = new HashMap<>();
    private final Map<String, StandInPrinter> printers = new HashMap<>();

    public StandInDeviceHost(String model, String admin, String location) {
        super(model, admin, location);
    }

    /** Control API: the host holds a printer under an ID. */
    public synchronized <P extends StandInPrinter> P addPrinter(String id, P printer) {
        types.put(id, PRINTER);
        printers.put(id, printer);
        return printer;
    }

    /** Control API: the host holds a display, keyboard, scanner or serial device under an ID. */
    public synchronized void add(String id, int type) {
        types.put(id, type);
        printers.remove(id);
    }

    /** The type of the device held under an ID, or null where it holds none. */
    public synchronized Integer typeOf(String id) {
        return types.get(id);
    }

    /** The printer held under an ID, or null. */
    public synchronized StandInPrinter printer(String id) {
        return printers.get(id);
    }
}
