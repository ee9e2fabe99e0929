// Stands in for the device end of a USB receipt printer; there is no real device here. It shadows
// the host's UsbDeviceConnection and answers the calls UsbConnecter makes: it counts the bytes it
// takes, answers the vendor requests as a printer that supports flow control, and hands back
// bytes queued for reading.
package standin;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Works apart from the real connection. Every call ignores the timeout, and no call waits.
 * Claiming always succeeds, whatever the interface and force.
 */
@Implements(UsbDeviceConnection.class)
public class StandInUsbPrinter {

    private static final int GET_CONFIGURATION = 0x00;
    private static final int GET_STATUS = 0x01;
    private static final int SET_STATUS = 0x02;
    private static final int GET_DM_STATUS = 0x03;
    private static final int CLEAR_COUNT = 0x11;
    private static final int GET_COUNT = 0x12;
    private static final int SUPPORTS_FLOW_CONTROL = 0x02;
    private static final int FLOW_CONTROL_OFF = 0x02;

    /** Every byte the printer took, in order. */
    public static ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Bytes the printer sends back on the next bulk IN transfers. */
    public static ByteArrayOutputStream toHost = new ByteArrayOutputStream();
    /** How many bytes the printer takes from one bulk OUT transfer. */
    public static int takesAtMost = Integer.MAX_VALUE;
    public static boolean offline = false;
    public static boolean dmOffline = false;
    /** A printer that acknowledges a flow control set but keeps its state. */
    public static boolean keepsFlowControl = false;
    private static int count = 0;
    private static int flowControl = FLOW_CONTROL_OFF;

    /** How the printer presents itself: one interface with a bulk OUT and a bulk IN endpoint. */
    public static UsbDevice describe(String deviceName, int vendorId, int productId) {
        UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new UsbEndpoint[] {
            new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
            new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0xC0, 50);
        config.setInterfaces(new UsbInterface[] {intf});
        return new UsbDevice.Builder(deviceName, vendorId, productId, 0, 0, 0, null, null, "1.00",
                new UsbConfiguration[] {config}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    @Resetter
    public static void reset() {
        received = new ByteArrayOutputStream();
        toHost = new ByteArrayOutputStream();
        takesAtMost = Integer.MAX_VALUE;
        offline = false;
        dmOffline = false;
        keepsFlowControl = false;
        count = 0;
        flowControl = FLOW_CONTROL_OFF;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        boolean in = (requestType & UsbConstants.USB_DIR_IN) != 0;
        if (in && request == GET_CONFIGURATION) {
            return reply(buffer, SUPPORTS_FLOW_CONTROL);
        }
        if (in && request == GET_STATUS) {
            return reply(buffer, (offline ? 0x01 : 0x00) | flowControl);
        }
        if (in && request == GET_DM_STATUS) {
            return reply(buffer, dmOffline ? 0x01 : 0x00);
        }
        if (in && request == GET_COUNT) {
            return reply(buffer, count);
        }
        if (!in && request == CLEAR_COUNT) {
            count = 0;
            return 0;
        }
        if (!in && request == SET_STATUS) {
            flowControl = keepsFlowControl ? flowControl : value & FLOW_CONTROL_OFF;
            return 0;
        }
        // Any other request gives -1, as a failed transfer does on the real UsbDeviceConnection.
        // The replies above write two bytes into buffer whatever length is.
        return -1;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        // The OUT side never fails and takes up to takesAtMost bytes at once. On the IN side, an
        // empty queue gives 0 at once, where the real connection waits up to timeout and gives a
        // negative count when nothing comes.
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            int taken = Math.min(length, takesAtMost);
            received.write(buffer, 0, taken);
            count += taken;
            return taken;
        }
        return give(toHost, buffer, 0, length);
    }

    /** Two status bytes, low byte first. */
    private static int reply(byte[] buffer, int value) {
        buffer[0] = (byte) value;
        buffer[1] = (byte) (value >> 8);
        return 2;
    }

    /** Moves up to length queued bytes into data at offset, keeping the rest queued; how many. */
    static int give(ByteArrayOutputStream queue, byte[] data, int offset, int length) {
        byte[] queued = queue.toByteArray();
        int given = Math.min(length, queued.length);
        System.arraycopy(queued, 0, data, offset, given);
        queue.reset();
        queue.write(queued, given, queued.length - given);
        return given;
    }
}
