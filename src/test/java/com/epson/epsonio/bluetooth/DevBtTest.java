/*
 * Tests DevBt's Bluetooth printer discovery under Robolectric. Before each test the shadow adapter
 * is switched on. The found helper fakes one ACTION_FOUND broadcast per device, and the @After
 * stop keeps one test's running discovery from carrying into the next. The codes the tests expect
 * are 0 for success, 1 for a bad parameter, 6 for the wrong state and 255 when the adapter is off.
 */
package com.epson.epsonio.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.epson.epsonio.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevBtTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void adapterOn() {
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void stopFinding() {
        DevBt.stop();
    }

    private void found(String address, String name, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_CLASS, new BluetoothClass(deviceClass)));
        // Broadcasts reach receivers only when the main looper is idled, so without this the
        // device would not be recorded before the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPrintersFoundByDiscovery() {
        assertEquals(0, DevBt.start(context, 258, null));
        found("00:01:90:00:00:01", "TM-m30", 0x0680);     // imaging, printer bit
        found("00:01:90:00:00:02", "Label", 0x1F00);      // uncategorized
        found("00:01:90:00:00:03", "Camera", 0x0620);     // imaging, no printer bit
        found("00:01:90:00:00:01", "TM-m30", 0x0680);     // found again

        int[] status = new int[1];
        // With 0 the test expects 2 entries from 4 broadcasts: the camera (0x0620, no printer bit)
        // is dropped and the repeat of the :01 address is kept once. The first entry's device name
        // is its address.
        DeviceInfo[] all = DevBt.getResult(status, 0);
        assertEquals(0, status[0]);
        assertEquals(2, all.length);
        assertEquals("00:01:90:00:00:01", all[0].getDeviceName());
        assertEquals("Label", all[1].getPrinterName());

        // With 1 only the TM-m30 entry is expected, and it carries the type 258 passed to start.
        DeviceInfo[] named = DevBt.getResult(status, 1);
        assertEquals(0, status[0]);
        assertEquals(1, named.length);
        assertEquals(258, named[0].getDeviceType());
        assertEquals("TM-m30", named[0].getPrinterName());

        assertEquals(0, DevBt.stop());
        // stop is expected to end the adapter's discovery as well.
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void rejectsWrongStateAndBadParameters() {
        int[] status = new int[1];
        // Before any start, getResult gives null with status 6 and stop gives 6, so both need a
        // discovery in progress.
        assertNull(DevBt.getResult(status, 0));
        assertEquals(6, status[0]);
        assertEquals(6, DevBt.stop());

        // Type 259, a non-null option or a null context are each refused with 1.
        assertEquals(1, DevBt.start(context, 259, null));
        assertEquals(1, DevBt.start(context, 258, "TM-m30"));
        assertEquals(1, DevBt.start(null, 258, null));

        assertEquals(0, DevBt.start(context, 258, null));
        // A second start while one is running is refused with 6.
        assertEquals(6, DevBt.start(context, 258, null));
        assertEquals(0, DevBt.stop());

        shadowOf(adapter).setEnabled(false);
        assertEquals(255, DevBt.start(context, 258, null));
    }
}
