/*
 * Robolectric tests that connect a BarcodeScanner to a StandInScanner placed in StandIn and check
 * that scans reach the listener only while connected, plus the statuses for bad calls. Every test
 * starts and ends with StandIn.reset, so placements never carry between tests.
 */
package com.epson.epos2.barcodescanner;

import static com.epson.epos2.Epos2Assert.assertError;
import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;
import standin.StandInKeyboard;
import standin.StandInScanner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    private StandInScanner device;
    private BarcodeScanner scanner;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        // The three strings are name, admin and location; getLocation later returns the third.
        device = StandIn.place("TCP:127.0.0.1", new StandInScanner("scanner", "store", "counter 2"));
        scanner = new BarcodeScanner(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    @Test
    public void scannedCodesArriveUntilDisconnect() throws Exception {
        BlockingQueue<String> scans = new LinkedBlockingQueue<>();
        scanner.setScanEventListener((s, data) -> scans.add(data));
        scanner.connect("TCP:127.0.0.1", BarcodeScanner.PARAM_DEFAULT);
        assertEquals(BarcodeScanner.TRUE, scanner.getStatus().getConnection());
        assertEquals("counter 2", scanner.getLocation());

        // The listener fires on another thread, so the scan is awaited with a five-second poll
        // rather than read at once.
        device.scan("4901234567894");
        assertEquals("4901234567894", scans.poll(5, TimeUnit.SECONDS));
        scanner.disconnect();
        assertEquals(BarcodeScanner.FALSE, scanner.getStatus().getConnection());
        // awaitIdle lets any delivery still in flight finish before the queue is checked empty, so
        // a late callback cannot slip past the assertion.
        device.scan("0000");
        StandIn.awaitIdle();
        assertEquals(0, scans.size());
    }

    @Test
    public void rejectsCallsBeforeConnectAndOtherDevices() throws Exception {
        // Status 5 answers a call in the wrong connection state; 255 answers a target whose placed
        // device is not a scanner.
        assertError(5, () -> scanner.disconnect());
        StandIn.place("TCP:127.0.0.2", new StandInKeyboard("keyboard", "", ""));
        assertError(255, () -> scanner.connect("TCP:127.0.0.2", BarcodeScanner.PARAM_DEFAULT));
    }
}
