// Stands in for the device end of a Bluetooth receipt printer; there is no real device here. It
// shadows BluetoothSocket: once the socket connects, it is the printer at the socket's remote
// address. It keeps the bytes written to it and hands back bytes queued for reading, by address.
package standin;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class StandInBtPrinter extends ShadowBluetoothSocket {

    /** Every byte each printer took, in order, by address. */
    private static final Map<String, ByteArrayOutputStream> received = new HashMap<>();
    /** Bytes each printer sends back on the next reads, by address. */
    private static final Map<String, ByteArrayOutputStream> toHost = new HashMap<>();

    @RealObject
    private BluetoothSocket socket;
    private String address;

    /** What the printer at this address has taken so far. */
    public static synchronized byte[] received(String address) {
        return buffer(received, address).toByteArray();
    }

    /** Queues bytes that the printer at this address sends to the host. */
    public static synchronized void send(String address, byte[] data) {
        buffer(toHost, address).write(data, 0, data.length);
    }

    @Resetter
    public static synchronized void reset() {
        received.clear();
        toHost.clear();
    }

    private static ByteArrayOutputStream buffer(Map<String, ByteArrayOutputStream> buffers, String address) {
        return buffers.computeIfAbsent(address.toUpperCase(), a -> new ByteArrayOutputStream());
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        address = socket.getRemoteDevice().getAddress();
    }

    /** A closed socket reaches no printer. */
    private void connected() throws IOException {
        if (!isConnected()) {
            throw new IOException("socket closed");
        }
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                connected();
                synchronized (StandInBtPrinter.class) {
                    buffer(received, address).write(data, offset, length);
                }
            }
        };
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int available() throws IOException {
                connected();
                synchronized (StandInBtPrinter.class) {
                    return buffer(toHost, address).size();
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] data, int offset, int length) throws IOException {
                connected();
                synchronized (StandInBtPrinter.class) {
                    return StandInUsbPrinter.give(buffer(toHost, address), data, offset, length);
                }
            }
        };
    }
}
