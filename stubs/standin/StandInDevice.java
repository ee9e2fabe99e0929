/*
 * Stand-in for one device at a target (a printer, keyboard, scanner, serial device or host): it
 * cannot be had on this machine. It knows who is connected to it and tells them of its
 * connection events and state changes on the stand-in thread. Its control API is for tests and
 * runs alone.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public abstract class StandInDevice {

    /** Connection events, with epos2's numbers: EVENT_RECONNECTING, EVENT_RECONNECT, EVENT_DISCONNECT. */
    public static final int RECONNECTING = 0;
    public static final int RECONNECT = 1;
    public static final int DISCONNECT = 2;

    /** One connected object, as its shadow hands it on. */
    public interface Link {
        /** A connection event: RECONNECTING, RECONNECT or DISCONNECT. */
        void onConnection(int event);

        /** A change of the device's state, named by the device's class. */
        default void onChange(String change) {
        }
    }

    public final String model;
    public final String admin;
    public final String location;
    String target;
    private final List<Link> links = new ArrayList<>();

    protected StandInDevice(String model, String admin, String location) {
        this.model = model;
        this.admin = admin;
        this.location = location;
    }

    public String getTarget() {
        return target;
    }

    public synchronized void connect(Link link) {
        links.add(link);
    }

    public synchronized void disconnect(Link link) {
        links.remove(link);
    }

    public synchronized boolean isConnected(Link link) {
        return links.contains(link);
    }

    /** Control API: the connection drops; the connected objects hear RECONNECTING. */
    public void dropConnection() {
        tellConnection(RECONNECTING, false);
    }

    /** Control API: the dropped connection comes back; the connected objects hear RECONNECT. */
    public void restoreConnection() {
        tellConnection(RECONNECT, false);
    }

    /** Control API: the connection closes for good; the connected objects hear DISCONNECT. */
    public void closeConnection() {
        tellConnection(DISCONNECT, true);
    }

    private synchronized void tellConnection(int event, boolean close) {
        for (Link link : links) {
            StandIn.post(() -> link.onConnection(event));
        }
        if (close) {
            links.clear();
        }
    }

    /** Tells every connected object of a change of state, in the order the changes arose. */
    protected synchronized void changed(String change) {
        for (Link link : links) {
            StandIn.post(() -> link.onChange(change));
        }
    }
}
