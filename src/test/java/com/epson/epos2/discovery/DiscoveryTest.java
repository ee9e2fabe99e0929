/*
 * Robolectric tests that run the static Discovery over four devices placed in StandIn and check
 * which ones a FilterOption admits and how bad arguments and states are refused. Since Discovery
 * is static, a search left running would carry into the next test, so tearDown stops it and
 * ignores the error when none is running. One filter object is reused and changed between runs.
 */
package com.epson.epos2.discovery;

import static com.epson.epos2.Epos2Assert.assertError;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;
import standin.StandInCommBoxHost;
import standin.StandInHybridPrinter;
import standin.StandInPrinter;
import standin.StandInScanner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<DeviceInfo> found = new LinkedBlockingQueue<>();
    private final FilterOption filter = new FilterOption();

    @Before
    public void setUp() {
        StandIn.reset();
        StandIn.place("TCP:127.0.0.1", new StandInPrinter("receipt printer", "", ""));
        StandIn.place("BT:00:01:90:AA:BB:CC", new StandInHybridPrinter("slip printer", "", ""));
        StandIn.place("USB:scanner", new StandInScanner("scanner", "", ""));
        StandIn.place("TCP:127.0.0.2", new StandInCommBoxHost("host", "", ""));
    }

    @After
    public void tearDown() throws Exception {
        try {
            Discovery.stop();
        } catch (Epos2Exception e) {
            // not running
        }
        StandIn.reset();
    }

    /**
     * Waits for StandIn to go idle so every callback of the current run has landed, then formats
     * each DeviceInfo and clears the queue so the next run starts empty.
     */
    private List<String> discovered() {
        StandIn.awaitIdle();
        List<String> list = new ArrayList<>();
        for (DeviceInfo info : found) {
            // Format is type, target, name, IP address, a bar, then the Bluetooth address; the
            // expected lines show each address filled only for its own port kind.
            list.add(info.getDeviceType() + " " + info.getTarget() + " " + info.getDeviceName() + " "
                    + info.getIpAddress() + "|" + info.getBdAddress());
        }
        found.clear();
        return list;
    }

    @Test
    public void reportsThePlacedDevicesTheFilterAdmits() throws Exception {
        Discovery.start(context, filter, found::add);
        // Under the default filter the CommBox host is not among the reported devices.
        assertEquals(List.of("1 TCP:127.0.0.1 receipt printer 127.0.0.1|", "2 BT:00:01:90:AA:BB:CC slip printer |00:01:90:AA:BB:CC",
                "5 USB:scanner scanner |"), discovered());
        // Each run is stopped before the next start, because starting while a search runs gives
        // status 5.
        Discovery.stop();

        filter.setPortType(Discovery.PORTTYPE_USB);
        Discovery.start(context, filter, found::add);
        assertEquals(List.of("5 USB:scanner scanner |"), discovered());
        Discovery.stop();
        // Port type goes back to all, otherwise the USB restriction would still apply alongside
        // the device type.
        filter.setPortType(Discovery.PORTTYPE_ALL);
        filter.setDeviceType(Discovery.TYPE_HYBRID_PRINTER);
        Discovery.start(context, filter, found::add);
        assertEquals(1, discovered().size());
    }

    @Test
    public void rejectsBadArgumentsAndStates() throws Exception {
        assertError(5, () -> Discovery.stop());
        assertError(1, () -> Discovery.start(context, null, found::add));
        assertError(1, () -> Discovery.start(context, filter, null));
        filter.setPortType(9);
        assertError(1, () -> Discovery.start(context, filter, found::add));
        filter.setPortType(Discovery.PORTTYPE_TCP);
        Discovery.start(context, filter, found::add);
        assertError(5, () -> Discovery.start(context, filter, found::add));
    }
}
