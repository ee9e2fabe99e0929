/*
 * Tests DevUsb, which lists attached USB printers from its own polling thread. Devices are added
 * to Robolectric's shadow UsbManager with permission granted, and start begins the listing.
 * listedPrinters polls getResult until the printer shows up. A permission broadcast checks that a
 * listed printer is not entered twice. A context whose registerReceiver throws checks that
 * discovery still starts and stops, and the @After stop keeps DevUsb's state from leaking between
 * tests.
 */
package com.epson.epsonio.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.SupportUsb;
import standin.StandInUsbPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevUsbTest {

    private static final String PRINTER = "/dev/bus/usb/001/002";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopFinding() {
        DevUsb.stop();
    }

    /** Entries for the printer in the result, once the polling thread has listed it. */
    private static int listedPrinters() throws InterruptedException {
        int[] status = new int[1];
        for (int tries = 0; tries < 150; tries++, Thread.sleep(20)) {
            DeviceInfo[] found = DevUsb.getResult(status, 0);
            assertEquals(0, status[0]);
            int count = 0;
            for (DeviceInfo info : found) {
                assertEquals(PRINTER, info.getDeviceName());
                assertEquals(259, info.getDeviceType());
                count++;
            }
            if (count > 0) {
                return count;
            }
        }
        return 0;
    }

    @Test
    public void listsAttachedPrintersOnly() throws Exception {
        assertTrue(SupportUsb.isSupport());
        UsbManager manager = context.getSystemService(UsbManager.class);
        // Both devices share product id 0x0E15, but only the one with vendor 0x04B8 is expected in
        // the result.
        UsbDevice printer = StandInUsbPrinter.describe(PRINTER, 0x04B8, 0x0E15);
        shadowOf(manager).addOrUpdateUsbDevice(printer, true);
        shadowOf(manager).addOrUpdateUsbDevice(StandInUsbPrinter.describe("/dev/bus/usb/001/003", 0x1234, 0x0E15), true);

        // 259 is the device type start accepts; 258 is refused in the other test.
        assertEquals(0, DevUsb.start(context, 259, null));
        assertEquals(1, listedPrinters());

        // Permission granted for a printer already listed: still listed once.
        context.sendBroadcast(new Intent("com.android.eposprint.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Runs the permission receiver; the poll after it must still count exactly one entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listedPrinters());

        assertEquals(0, DevUsb.stop());
    }

    @Test
    public void rejectsWrongStateAndBadParameters() {
        int[] status = new int[1];
        assertNull(DevUsb.getResult(status, 0));
        assertEquals(6, status[0]);
        assertEquals(6, DevUsb.stop());
        // Type 258, a null context or any option string each give 1.
        assertEquals(1, DevUsb.start(context, 258, null));
        assertEquals(1, DevUsb.start(null, 259, null));
        assertEquals(1, DevUsb.start(context, 259, "option"));

        // The receiver cannot be registered: discovery runs, and stops without unregistering it.
        Context refusing = new ContextWrapper(context) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                throw new SecurityException("no receivers");
            }
        };
        // The 6 from the next start shows that the first start left discovery running despite the
        // exception.
        assertEquals(0, DevUsb.start(refusing, 259, null));
        assertEquals(6, DevUsb.start(context, 259, null));
        assertEquals(0, DevUsb.stop());
    }
}
