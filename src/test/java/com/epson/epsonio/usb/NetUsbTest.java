package com.epson.epsonio.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.epson.epsonio.PassingTime;
import standin.StandInUsbPrinter;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUsbTest {

    private static final String PRINTER = "/dev/bus/usb/001/002";

    private final Context context = RuntimeEnvironment.getApplication();
    private final int[] handle = new int[1];

    @Before
    public void attachAndOpen() throws Exception {
        UsbManager manager = context.getSystemService(UsbManager.class);
        shadowOf(manager).addOrUpdateUsbDevice(StandInUsbPrinter.describe(PRINTER, 0x04B8, 0x0E15), true);
        assertEquals(0, NetUsb.open(PRINTER, null, handle, context));
    }

    @After
    public void close() {
        // The result is ignored because a test may already have closed the handle, in which case
        // this gives 6.
        NetUsb.close(handle[0]);
    }

    @Test
    public void writesReadsAndReportsStatus() throws Exception {
        int[] n = new int[1];
        byte[] data = {0x1B, 0x40, 'h', 'i', 0x0A};
        // The printer takes 3 bytes of each transfer; its counter tells NetUsb to send the rest.
        StandInUsbPrinter.takesAtMost = 3;
        // Taking 3 bytes per transfer, the 5 bytes go over as 3 and then 2, and n reports all 5.
        assertEquals(0, NetUsb.write(handle[0], data, 0, data.length, 1000, n));
        assertEquals(5, n[0]);
        assertArrayEquals(data, StandInUsbPrinter.received.toByteArray());

        StandInUsbPrinter.toHost.write(new byte[] {0x14, 0x00, 0x00, 0x0F}, 0, 4);
        byte[] buf = new byte[8];
        assertEquals(0, NetUsb.read(handle[0], buf, 2, 6, 1000, n));
        assertEquals(4, n[0]);
        // The 4 bytes fed by the printer land at positions 2 to 5 of buf.
        assertArrayEquals(new byte[] {0, 0, 0x14, 0x00, 0x00, 0x0F, 0, 0}, buf);

        int[] online = new int[1];
        assertEquals(0, NetUsb.getOnlineTMStatus(handle[0], online));
        assertEquals(1, online[0]);
        StandInUsbPrinter.offline = true;
        assertEquals(0, NetUsb.getOnlineTMStatus(handle[0], online));
        assertEquals(0, online[0]);
        assertEquals(0, NetUsb.getOnlineDMStatus(handle[0], online));
        // TM and DM online states are separate: setting offline turned the TM state to 0 while the
        // DM state still reads 1 until dmOffline is set.
        assertEquals(1, online[0]);
        StandInUsbPrinter.dmOffline = true;
        assertEquals(0, NetUsb.getOnlineDMStatus(handle[0], online));
        assertEquals(0, online[0]);
        assertEquals(0, NetUsb.enableFlowControl(handle[0], 1));
        // Both on (1) and off (0) succeed while the printer accepts the state.
        assertEquals(0, NetUsb.enableFlowControl(handle[0], 0));
        // A printer that never takes the state: a failure, not an endless wait.
        StandInUsbPrinter.keepsFlowControl = true;
        FutureTask<Integer> flowControl = new FutureTask<>(() -> NetUsb.enableFlowControl(handle[0], 1));
        Thread setter = new Thread(flowControl);
        setter.setDaemon(true);
        setter.start();
        // The call runs on a daemon thread and get waits at most 5 s. An endless wait therefore
        // fails the test with a TimeoutException instead of hanging it, and the stuck thread
        // cannot keep the JVM alive.
        assertEquals(255, (int) flowControl.get(5, TimeUnit.SECONDS));

        assertEquals(0, NetUsb.close(handle[0]));
        // Once closed, the handle is unknown: a second close, a write and a status query all give
        // 6.
        assertEquals(6, NetUsb.close(handle[0]));
        assertEquals(6, NetUsb.write(handle[0], data, 0, 1, 100, n));
        assertEquals(6, NetUsb.getOnlineTMStatus(handle[0], online));
    }

    @Test
    public void reportsErrors() throws Exception {
        int[] other = new int[1];
        // @Before already opened this path, so a second open gives 6.
        assertEquals(6, NetUsb.open(PRINTER, null, other, context));
        assertEquals(1, NetUsb.open("/dev/bus/usb/009/009", null, other, context));
        // A path with no attached device is a parameter error, and the handle is set to -1.
        assertEquals(-1, other[0]);

        int[] n = new int[1];
        byte[] buf = new byte[4];
        // Nothing was queued in toHost, so the read times out (4) once the clock passes 30 ms.
        assertEquals(4, PassingTime.whileWaiting(() -> NetUsb.read(handle[0], buf, 0, 4, 30, n)));
        // Offset 2 plus length 4 runs past the 4-byte buf, which gives 1.
        assertEquals(1, NetUsb.write(handle[0], buf, 2, 4, 30, n));
        // A printer that takes nothing: no progress within the time limit.
        StandInUsbPrinter.takesAtMost = 0;
        assertEquals(4, PassingTime.whileWaiting(() -> NetUsb.write(handle[0], buf, 0, 4, 30, n)));
        // n stays 0 because the printer took no byte.
        assertEquals(0, n[0]);
    }
}
