/*
 * Drives SimpleSerial against a serial peer that StandIn.place registers under a BT connection
 * string before each test, and StandIn.reset runs on both sides of each test. One test connects
 * and sends a framed command, then expects the same bytes back through the receive listener. The
 * other checks the error statuses for three cases: sending before connecting, sending null data,
 * and connecting to a USB target that was never placed.
 */
package com.epson.epos2.simpleserial;

import static org.junit.Assert.assertArrayEquals;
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
import standin.StandInSerial;

@RunWith(RobolectricTestRunner.class)
public class SimpleSerialTest {

    private SimpleSerial serial;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        StandIn.place("BT:00:01:90:AA:BB:CC", new StandInSerial("serial", "store", "back office"));
        serial = new SimpleSerial(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    @Test
    public void commandsComeBackFromTheLoopback() throws Exception {
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        // The listener runs when data arrives, so it hands the bytes to a queue the test thread
        // can wait on.
        serial.setReceiveEventListener((s, data) -> received.add(data));
        assertEquals(SimpleSerial.FALSE, serial.getStatus().getConnection());
        serial.connect("BT:00:01:90:AA:BB:CC", SimpleSerial.PARAM_DEFAULT);
        assertEquals(SimpleSerial.TRUE, serial.getStatus().getConnection());
        assertEquals("store", serial.getAdmin());

        serial.sendCommand(new byte[] {0x02, 'O', 'K', 0x03});
        // poll returns null if nothing arrives within five seconds, which makes assertArrayEquals
        // fail instead of hanging the test.
        assertArrayEquals(new byte[] {0x02, 'O', 'K', 0x03}, received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void rejectsCommandsBeforeConnectAndNullData() throws Exception {
        assertError(5, () -> serial.sendCommand(new byte[] {1}));
        assertError(1, () -> serial.sendCommand(null));
        assertError(255, () -> serial.connect("USB:serial", SimpleSerial.PARAM_DEFAULT));
    }
}
