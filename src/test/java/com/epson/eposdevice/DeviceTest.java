/*
 * Exercises Device against a host that StandIn places at a TCP connection string, with a printer,
 * display, keyboard, scanner and serial port registered by id. Device reports connect, create and
 * delete results through callbacks, and the tests push all of them into one queue. next takes the
 * oldest entry and then waits for StandIn to go idle, so each step starts after the previous one
 * has settled. connect must come before createDevice, and deleting a device or losing the
 * connection leaves earlier device objects failing with ERR_FAILURE.
 */
package com.epson.eposdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.epson.Callbacks;
import com.epson.eposdevice.display.Display;
import com.epson.eposdevice.keyboard.Keyboard;
import com.epson.eposdevice.printer.Printer;
import com.epson.eposdevice.scanner.Scanner;
import com.epson.eposdevice.simpleserial.SimpleSerial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandIn;
import standin.StandInDeviceHost;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Every callback writes an Object[] here, but the layout depends on which callback wrote it,
     * so each call site indexes the array its own way.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private StandInDeviceHost host;
    private Device device;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        host = StandIn.place("TCP:127.0.0.1", new StandInDeviceHost("host", "store", "counter 1"));
        host.addPrinter("local_printer", new StandInPrinter("receipt printer", "store", "counter 1"));
        host.add("display", StandInDeviceHost.DISPLAY);
        host.add("keyboard", StandInDeviceHost.KEYBOARD);
        host.add("scanner", StandInDeviceHost.SCANNER);
        host.add("serial", StandInDeviceHost.SERIAL);
        device = new Device(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    private Object[] next() throws InterruptedException {
        Object[] event = Callbacks.next(events);
        // Taking the event and then awaiting idle means the next step starts only once StandIn
        // reports no pending work.
        StandIn.awaitIdle();
        return event;
    }

    private void connect(String ip, int code) throws Exception {
        // connect reports its result only through the callback, so the helper checks the target
        // echoed back and the result code, which the tests expect to be 0 on success.
        device.connect(ip, (target, result) -> events.add(new Object[] {target, result}));
        Object[] event = next();
        assertEquals(ip, event[0]);
        assertEquals(code, event[1]);
    }

    /** Creates a device object and returns the callback's values: name, model, type, object, code. */
    private Object[] create(String id, int type) throws Exception {
        // The object at index 3 is null whenever creation fails, and also for a type with no
        // object class, so callers check the code at index 4 before relying on it.
        device.createDevice(id, type, Device.FALSE, Device.FALSE,
                (name, model, kind, object, code) -> events.add(new Object[] {name, model, kind, object, code}));
        return next();
    }

    @Test
    public void connectsToAPlacedHost() throws Exception {
        assertFalse(device.isConnected());
        connect("127.0.0.1", 0);
        assertTrue(device.isConnected());
        assertEquals("store", device.getAdmin());
        assertEquals("counter 1", device.getLocation());
        assertNotNull(device.getCommBoxManager());
        // After disconnect the admin reads back as empty, so host details are not kept past the
        // connection.
        device.disconnect();
        assertFalse(device.isConnected());
        assertEquals("", device.getAdmin());
    }

    @Test
    public void connectingWhereNothingStandsCallsBackWithAnError() throws Exception {
        // Nothing is placed at this address, so the failure arrives as ERR_CONNECT in the callback
        // rather than as an exception from connect.
        connect("127.0.0.2", EposException.ERR_CONNECT);
        assertFalse(device.isConnected());
    }

    @Test
    public void createsAnObjectOfEachTypeAndDeletesIt() throws Exception {
        connect("127.0.0.1", 0);
        Object[] printer = create("local_printer", Device.DEV_TYPE_PRINTER);
        assertEquals("receipt printer", printer[1]);
        assertEquals(Device.DEV_TYPE_PRINTER, printer[2]);
        assertTrue(printer[3] instanceof Printer);
        assertEquals(0, printer[4]);
        assertTrue(create("display", Device.DEV_TYPE_DISPLAY)[3] instanceof Display);
        assertTrue(create("keyboard", Device.DEV_TYPE_KEYBOARD)[3] instanceof Keyboard);
        assertTrue(create("scanner", Device.DEV_TYPE_SCANNER)[3] instanceof Scanner);
        assertTrue(create("serial", Device.DEV_TYPE_SIMPLE_SERIAL)[3] instanceof SimpleSerial);

        // The delete callback's model argument is dropped, so this array keeps only the name and
        // the code.
        device.deleteDevice(printer[3], (name, model, code) -> events.add(new Object[] {name, code}));
        Object[] deleted = next();
        assertEquals("local_printer", deleted[0]);
        assertEquals(0, deleted[1]);
        // The printer object outlives its deletion, but every call on it now fails with
        // ERR_FAILURE.
        assertError(EposException.ERR_FAILURE, () -> ((Printer) printer[3]).addText("released"));
        // Creating the same id again succeeds with code 0, which shows that deletion freed the id
        // for reuse.
        assertEquals(0, create("local_printer", Device.DEV_TYPE_PRINTER)[4]);
    }

    @Test
    public void connectionEventsReachTheirCallbacks() throws Exception {
        device.setReconnectingEventCallback(name -> events.add(new Object[] {"reconnecting", name}));
        device.setReconnectEventCallback(name -> events.add(new Object[] {"reconnect", name}));
        device.setDisconnectEventCallback(name -> events.add(new Object[] {"disconnect", name}));
        connect("127.0.0.1", 0);
        Printer printer = (Printer) create("local_printer", Device.DEV_TYPE_PRINTER)[3];
        // All three host changes run before any event is read; the queue keeps their order, so
        // reconnecting, reconnect and disconnect must come out in that sequence.
        host.dropConnection();
        host.restoreConnection();
        host.closeConnection();
        assertEquals("reconnecting", next()[0]);
        assertEquals("reconnect", next()[0]);
        Object[] closed = next();
        assertEquals("disconnect", closed[0]);
        // The disconnect callback names the address that had been connected.
        assertEquals("127.0.0.1", closed[1]);
        assertFalse(device.isConnected());
        assertError(EposException.ERR_FAILURE, () -> printer.addFeed());
    }

    @Test
    public void rejectsBadArgumentsStatesAndDevices() throws Throwable {
        // These are the argument checks: a null or empty address, or a null callback, gives
        // ERR_PARAM.
        assertError(EposException.ERR_PARAM, () -> device.connect(null, (target, code) -> { }));
        assertError(EposException.ERR_PARAM, () -> device.connect("127.0.0.1", null));
        assertError(EposException.ERR_PARAM, () -> device.connect("", (target, code) -> { }));
        // These are the state checks: before connecting, createDevice and disconnect give
        // ERR_ILLEGAL, and after connecting a second connect does too.
        assertError(EposException.ERR_ILLEGAL,
                () -> device.createDevice("local_printer", Device.DEV_TYPE_PRINTER, 0, 0, (n, m, t, o, c) -> { }));
        assertError(EposException.ERR_ILLEGAL, () -> device.disconnect());
        connect("127.0.0.1", 0);
        assertError(EposException.ERR_ILLEGAL, () -> device.connect("127.0.0.1", (target, code) -> { }));
        assertError(EposException.ERR_PARAM,
                () -> device.createDevice(null, Device.DEV_TYPE_PRINTER, 0, 0, (n, m, t, o, c) -> { }));
        assertError(EposException.ERR_PARAM, () -> device.deleteDevice("not a device", (n, m, c) -> { }));

        // The host reports these results through the create callback rather than by throwing. An
        // id it does not have gives ERR_CONNECT, and so does an id of another type, such as
        // display requested as a printer. A second create of an id that already exists gives
        // ERR_IN_USE.
        Object[] unknown = create("drawer", Device.DEV_TYPE_PRINTER);
        assertNull(unknown[3]);
        assertEquals(EposException.ERR_CONNECT, unknown[4]);
        assertEquals(EposException.ERR_CONNECT, create("display", Device.DEV_TYPE_PRINTER)[4]);
        create("scanner", Device.DEV_TYPE_SCANNER);
        assertEquals(EposException.ERR_IN_USE, create("scanner", Device.DEV_TYPE_SCANNER)[4]);
        // A device of a type with no object class: created, but nothing to hand out or release.
        host.add("cash drawer", 7);
        Object[] untyped = create("cash drawer", 7);
        assertNull(untyped[3]);
        assertEquals(0, untyped[4]);

        // After finalize the Device has no comm box manager and refuses connect with ERR_ILLEGAL,
        // even though it was connected.
        device.finalize();
        assertNull(device.getCommBoxManager());
        assertError(EposException.ERR_ILLEGAL, () -> device.connect("127.0.0.1", (target, code) -> { }));
    }

    public interface Call {
        void run() throws EposException;
    }

    /**
     * fail sits inside the try, but it throws AssertionError, which the EposException catch does
     * not swallow, so a call that succeeds still fails the test; any other exception also
     * propagates.
     */
    public static void assertError(int status, Call call) {
        try {
            call.run();
            fail("no exception");
        } catch (EposException e) {
            assertEquals(status, e.getErrorStatus());
        }
    }
}
