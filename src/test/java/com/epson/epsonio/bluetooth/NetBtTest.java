package com.epson.epsonio.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.epson.epsonio.PassingTime;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetBtTest {

    @Before
    public void adapterOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The socket NetBt opened; its shadow's pipes are the device end. */
    @SuppressWarnings("unchecked")
    private static BluetoothSocket socketOf(int handle) throws Exception {
        Field sockets = NetBt.class.getDeclaredField("mSocketMap");
        sockets.setAccessible(true);
        return ((Map<Integer, BluetoothSocket>) sockets.get(null)).get(handle);
    }

    @Test
    public void writesAndReadsOverRfcomm() throws Exception {
        int[] handle = new int[1];
        assertEquals(0, NetBt.open("00:01:90:aa:bb:cc", null, handle));
        BluetoothSocket socket = socketOf(handle[0]);

        int[] n = new int[1];
        byte[] data = {0x1B, 0x40, 'h', 'i', 0x0A};
        assertEquals(0, NetBt.write(handle[0], data, 1, 4, 1000, n));
        assertEquals(4, n[0]);
        byte[] sent = new byte[4];
        assertEquals(4, shadowOf(socket).getOutputStreamSink().read(sent));
        assertArrayEquals(Arrays.copyOfRange(data, 1, 5), sent);

        shadowOf(socket).getInputStreamFeeder().write(new byte[] {0x14, 0x00, 0x00, 0x0F});
        byte[] buf = new byte[8];
        assertEquals(0, NetBt.read(handle[0], buf, 2, 6, 1000, n));
        assertEquals(4, n[0]);
        assertArrayEquals(new byte[] {0, 0, 0x14, 0x00, 0x00, 0x0F, 0, 0}, buf);
        // Nothing more from the device: a timeout.
        assertEquals(4, PassingTime.whileWaiting(() -> NetBt.read(handle[0], buf, 0, 4, 30, n)));
        assertEquals(0, n[0]);

        assertEquals(0, NetBt.close(handle[0]));
        assertEquals(6, NetBt.close(handle[0]));
    }

    @Test
    public void rejectsUnknownHandlesAndBadAddresses() throws Exception {
        int[] n = new int[1];
        byte[] buf = new byte[4];
        assertEquals(6, NetBt.write(15, buf, 0, 4, 100, n));
        assertEquals(6, NetBt.read(15, buf, 0, 4, 100, n));

        int[] handle = new int[1];
        assertEquals(1, NetBt.open("00:01:90:AA:BB", null, handle));
        assertEquals(-1, handle[0]);
        assertEquals(1, NetBt.open("00:01:90:AA:BB:CC", "settings", handle));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(2, NetBt.open("00:01:90:AA:BB:CC", null, handle));
        assertEquals(-1, handle[0]);
    }
}
