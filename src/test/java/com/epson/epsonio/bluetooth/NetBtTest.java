package com.epson.epsonio.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.epson.epsonio.PassingTime;
import standin.StandInBtPrinter;

import java.util.Arrays;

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

    @Test
    public void writesAndReadsOverRfcomm() throws Exception {
        int[] handle = new int[1];
        assertEquals(0, NetBt.open("00:01:90:aa:bb:cc", null, handle));

        int[] n = new int[1];
        byte[] data = {0x1B, 0x40, 'h', 'i', 0x0A};
        assertEquals(0, NetBt.write(handle[0], data, 1, 4, 1000, n));
        assertEquals(4, n[0]);
        assertArrayEquals(Arrays.copyOfRange(data, 1, 5), StandInBtPrinter.received("00:01:90:AA:BB:CC"));

        StandInBtPrinter.send("00:01:90:AA:BB:CC", new byte[] {0x14, 0x00, 0x00, 0x0F});
        byte[] buf = new byte[8];
        assertEquals(0, NetBt.read(handle[0], buf, 2, 6, 1000, n));
        assertEquals(4, n[0]);
        // The 4 bytes land at positions 2 to 5 and the rest of buf stays zero.
        assertArrayEquals(new byte[] {0, 0, 0x14, 0x00, 0x00, 0x0F, 0, 0}, buf);
        // Nothing more from the device: a timeout.
        assertEquals(4, PassingTime.whileWaiting(() -> NetBt.read(handle[0], buf, 0, 4, 30, n)));
        // n is 0 after the timeout: the first 100 ms clock step already passes the 30 ms limit.
        assertEquals(0, n[0]);

        // Killed, the socket reaches the printer no more, but the handle stays taken until close.
        assertEquals(0, NetBt.kill(handle[0]));
        // After kill, a write times out (4) rather than reporting an unknown handle, because only
        // close frees the handle; the second close then finds it gone (6).
        assertEquals(4, PassingTime.whileWaiting(() -> NetBt.write(handle[0], data, 0, 1, 30, n)));
        assertEquals(0, NetBt.close(handle[0]));
        assertEquals(6, NetBt.close(handle[0]));
    }

    @Test
    public void rejectsUnknownHandlesAndBadAddresses() throws Exception {
        int[] n = new int[1];
        byte[] buf = new byte[4];
        // Handle 15 was never handed out, so both calls give 6.
        assertEquals(6, NetBt.write(15, buf, 0, 4, 100, n));
        assertEquals(6, NetBt.read(15, buf, 0, 4, 100, n));

        int[] handle = new int[1];
        assertEquals(1, NetBt.open("00:01:90:AA:BB", null, handle));
        // A five-part address is a parameter error, and a failed open sets the handle to -1.
        assertEquals(-1, handle[0]);
        // Any non-null second argument is refused as well.
        assertEquals(1, NetBt.open("00:01:90:AA:BB:CC", "settings", handle));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, open fails with 2 and again leaves -1.
        assertEquals(2, NetBt.open("00:01:90:AA:BB:CC", null, handle));
        assertEquals(-1, handle[0]);
    }
}
