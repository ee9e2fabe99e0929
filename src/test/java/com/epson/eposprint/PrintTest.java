/*
 * Tests Print against StandIn printers: opening over TCP, Bluetooth and USB, sending a Builder,
 * faults, status and battery reads, transactions, failed opens, status callbacks, logging and
 * state checks. setUp places one printer at NAME and fills the builder with one text line, which
 * every send delivers. Callbacks append labelled strings to events, and expect compares and clears
 * that list once StandIn goes idle. A Print must be opened before sendData or closePrinter, and
 * cannot be opened again while it is open.
 */
package com.epson.eposprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandIn;
import standin.StandInLog;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    static final String NAME = "127.0.0.1";
    static final int TIMEOUT = 10000;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The list is synchronized because callbacks add to it while expect reads and clears it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private StandInPrinter device;
    private Print print;
    private Builder builder;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        device = StandIn.place("TCP:" + NAME, new StandInPrinter("R-80", "store", "counter 1"));
        print = new Print(context);
        builder = new Builder("R-80", Builder.MODEL_ANK);
        builder.addText("receipt");
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    @Test
    public void opensPrintsAndClosesThroughEachOverload() throws Exception {
        // The other two printers are placed only in this test, each under its own prefixed
        // connection string, so the three overloads reach three distinct printers.
        StandInPrinter bt = StandIn.place("BT:00:11:22:33:44:55", new StandInPrinter("R-80", "", ""));
        StandInPrinter usb = StandIn.place("USB:/dev/bus/usb/001/002", new StandInPrinter("R-80", "", ""));
        int[] status = new int[1];
        int[] battery = new int[1];

        print.openPrinter(Print.DEVTYPE_TCP, NAME);
        print.sendData(builder, TIMEOUT, status);
        assertEquals(Print.ST_PRINT_SUCCESS, status[0]);
        print.closePrinter();
        // The Bluetooth overload passes Print.FALSE and PARAM_DEFAULT, while the USB overload
        // passes Print.TRUE, 1000 and a timeout.
        print.openPrinter(Print.DEVTYPE_BLUETOOTH, "00:11:22:33:44:55", Print.FALSE, Print.PARAM_DEFAULT);
        print.sendData(builder, TIMEOUT, status, battery);
        // Without any setBatteryLevel call, this printer reports level 6 shifted into the upper
        // byte: 6 << 8 = 1536.
        assertEquals(6 << 8, battery[0]);
        print.closePrinter();
        print.openPrinter(Print.DEVTYPE_USB, "/dev/bus/usb/001/002", Print.TRUE, 1000, TIMEOUT);
        print.sendData(builder, TIMEOUT, status);
        print.closePrinter();

        for (StandInPrinter printer : List.of(device, bt, usb)) {
            // Every printer received exactly the one text line from setUp, so each open reached
            // its own target.
            assertEquals(List.of("addText receipt"), printer.printed());
        }
    }

    @Test
    public void aFaultStopsTheSendWithItsErrorAndStatus() throws Exception {
        print.openPrinter(Print.DEVTYPE_TCP, NAME);
        int[] status = new int[1];
        device.setCoverOpen(true);
        // A cover fault throws ERR_OFF_LINE, and the same status bits appear both in the exception
        // and in the out array.
        EposException e = assertError(EposException.ERR_OFF_LINE, () -> print.sendData(builder, TIMEOUT, status));
        assertEquals(Print.ST_OFF_LINE | Print.ST_COVER_OPEN, e.getPrinterStatus());
        assertEquals(Print.ST_OFF_LINE | Print.ST_COVER_OPEN, status[0]);

        device.setCoverOpen(false);
        device.setPower(false);
        // With the power off the send times out instead, leaving only ST_NO_RESPONSE in status;
        // neither failed send printed anything.
        assertError(EposException.ERR_TIMEOUT, () -> print.sendData(builder, TIMEOUT, status));
        assertEquals(Print.ST_NO_RESPONSE, status[0]);
        assertTrue(device.printed().isEmpty());
    }

    @Test
    public void readsTheStatusAndBattery() throws Exception {
        print.openPrinter(Print.DEVTYPE_TCP, NAME);
        device.setPaper(StandInPrinter.PAPER_NEAR_END);
        device.setBatteryLevel(2);
        int[] status = new int[1];
        int[] battery = new int[1];
        print.getStatus(status, battery);
        assertEquals(Print.ST_RECEIPT_NEAR_END, status[0]);
        // The battery level comes back shifted left by 8, so level 2 reads as 512.
        assertEquals(2 << 8, battery[0]);
    }

    @Test
    public void aTransactionFramesItsJobs() throws Exception {
        print.openPrinter(Print.DEVTYPE_TCP, NAME);
        print.beginTransaction();
        print.sendData(builder, TIMEOUT, new int[1]);
        print.endTransaction();
        // beginTransaction and endTransaction appear as lines framing the job, and ending a second
        // time with no matching begin fails with ERR_ILLEGAL.
        assertEquals(List.of("beginTransaction", "addText receipt", "endTransaction"), device.printed());
        assertError(EposException.ERR_ILLEGAL, () -> print.endTransaction());
    }

    @Test
    public void openFailsWhereNothingAnswers() throws Exception {
        // The printer is never opened in this test, so each failure stands on its own: ERR_CONNECT
        // where nothing is placed, and ERR_PARAM for device type 7 or for 5 in the TRUE/FALSE
        // position. With the power off, the overload that takes a timeout gives ERR_TIMEOUT and
        // the one without it gives ERR_OPEN.
        assertError(EposException.ERR_CONNECT, () -> print.openPrinter(Print.DEVTYPE_TCP, "127.0.0.2"));
        assertError(EposException.ERR_PARAM, () -> print.openPrinter(7, NAME));
        assertError(EposException.ERR_PARAM, () -> print.openPrinter(Print.DEVTYPE_TCP, NAME, 5, 1000));
        device.setPower(false);
        assertError(EposException.ERR_TIMEOUT, () -> print.openPrinter(Print.DEVTYPE_TCP, NAME, Print.TRUE, 1000, TIMEOUT));
        assertError(EposException.ERR_OPEN, () -> print.openPrinter(Print.DEVTYPE_TCP, NAME, Print.TRUE, 1000));
    }

    private void listen() {
        // Each listener writes the name it receives plus its own label, so expect checks both
        // which printer reported and which handler ran.
        print.setStatusChangeEventCallback((name, status) -> events.add(name + " status " + status));
        print.setOnlineEventCallback(name -> events.add(name + " online"));
        print.setOfflineEventCallback(name -> events.add(name + " offline"));
        print.setPowerOffEventCallback(name -> events.add(name + " powerOff"));
        print.setCoverOkEventCallback(name -> events.add(name + " coverOk"));
        print.setCoverOpenEventCallback(name -> events.add(name + " coverOpen"));
        print.setPaperOkEventCallback(name -> events.add(name + " paperOk"));
        print.setPaperNearEndEventCallback(name -> events.add(name + " paperNearEnd"));
        print.setPaperEndEventCallback(name -> events.add(name + " paperEnd"));
        print.setDrawerClosedEventCallback(name -> events.add(name + " drawerClosed"));
        print.setDrawerOpenEventCallback(name -> events.add(name + " drawerOpen"));
        print.setBatteryLowEventCallback(name -> events.add(name + " batteryLow"));
        print.setBatteryOkEventCallback(name -> events.add(name + " batteryOk"));
        print.setBatteryStatusChangeEventCallback((name, battery) -> events.add(name + " battery " + battery));
    }

    /** Waits for the callbacks so far; each expected event is "status bits" or a handler's name. */
    private void expect(Object... expected) {
        StandIn.awaitIdle();
        List<String> names = new ArrayList<>();
        for (Object event : expected) {
            // Integers become NAME status N and anything else becomes NAME followed by the value.
            // For example, expect(0, "coverOk") wants NAME status 0 and then NAME coverOk, and
            // "battery 256" matches the battery listener's format.
            names.add(NAME + (event instanceof Integer ? " status " : " ") + event);
        }
        // Holding the list's lock across the compare and the clear keeps an event added in between
        // from being cleared unseen; iterating a synchronized list also requires this lock.
        synchronized (events) {
            assertEquals(names, events);
            events.clear();
        }
    }

    @Test
    public void changesReachTheRegisteredCallbacks() throws Exception {
        listen();
        print.openPrinter(Print.DEVTYPE_TCP, NAME, Print.TRUE, 1000);
        device.setCoverOpen(true);
        // Each change yields a status event first and then the handler for that change.
        expect(Print.ST_OFF_LINE | Print.ST_COVER_OPEN, "coverOpen");
        device.setCoverOpen(false);
        expect(0, "coverOk");
        device.setPaper(StandInPrinter.PAPER_NEAR_END);
        expect(Print.ST_RECEIPT_NEAR_END, "paperNearEnd");
        device.setPaper(StandInPrinter.PAPER_EMPTY);
        expect(Print.ST_OFF_LINE | Print.ST_RECEIPT_END, "paperEnd");
        device.setPaper(StandInPrinter.PAPER_OK);
        expect(0, "paperOk");
        builder.addPulse(Builder.DRAWER_1, Builder.PULSE_100);
        print.sendData(builder, TIMEOUT, new int[1]);
        // The pulse in the sent builder opens the drawer, so this change comes from the send
        // rather than from a setter.
        expect(Print.ST_DRAWER_KICK, "drawerOpen");
        device.setDrawerOpen(false);
        expect(0, "drawerClosed");
        device.setBatteryLevel(1);
        // Level 1 fires batteryLow and level 6 fires batteryOk, each after its battery value
        // event.
        expect("battery " + (1 << 8), "batteryLow");
        device.setBatteryLevel(6);
        expect("battery " + (6 << 8), "batteryOk");
        device.setPower(false);
        expect(Print.ST_NO_RESPONSE, "powerOff");
        device.setPower(true);
        // When power returns, status 0 and online are reported; going offline reports ST_OFF_LINE
        // and offline.
        expect(0, "online");
        device.setOnline(false);
        expect(Print.ST_OFF_LINE, "offline");
    }

    @Test
    public void noCallbackWithoutMonitoringOrAListener() throws Exception {
        listen();
        // With Print.FALSE in the TRUE/FALSE position, the cover change reaches no callback.
        print.openPrinter(Print.DEVTYPE_TCP, NAME, Print.FALSE, 1000);
        device.setCoverOpen(true);
        expect();
        print.closePrinter();
        print.openPrinter(Print.DEVTYPE_TCP, NAME, Print.TRUE, 1000);
        // Clearing the cover-ok callback with null leaves only the status event.
        print.setCoverOkEventCallback(null);
        device.setCoverOpen(false);
        expect(0);
    }

    @Test
    public void feedsTheLog() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        // Log entries go into this list, and the Print and Builder are built after enable so that
        // their entries are caught.
        StandInLog.enable(log::add);
        print = new Print(context);
        new Builder("R-80", Builder.MODEL_ANK, context);
        StatusChangeEventListener listener = (name, status) -> { };
        print.setStatusChangeEventCallback(listener);
        print.openPrinter(Print.DEVTYPE_TCP, NAME, Print.TRUE, 1000);
        device.setCoverOpen(true);
        StandIn.awaitIdle();
        // Finalizers of earlier tests' epos2 objects may log meanwhile: count eposprint's entries.
        log.removeIf(entry -> !entry.startsWith("eposprint "));
        // The four entries are two settings entries around a dbFilePath entry, then one event
        // entry that carries the name, the listener's hashCode in hex and, last, the status bits.
        assertEquals(4, log.size());
        assertTrue(log.get(0).startsWith("eposprint settings "));
        assertTrue(log.get(1).startsWith("eposprint dbFilePath "));
        assertTrue(log.get(2).startsWith("eposprint settings "));
        assertEquals("eposprint event " + NAME + " " + Integer.toHexString(listener.hashCode()) + " 0 1 "
                + (Print.ST_OFF_LINE | Print.ST_COVER_OPEN), log.get(3));
    }

    @Test
    public void rejectsBadCallsAndStates() throws Exception {
        int[] status = new int[1];
        assertError(EposException.ERR_PARAM, () -> print.openPrinter(Print.DEVTYPE_TCP, null));
        // Before any open, sendData and closePrinter give ERR_ILLEGAL, and a Print built without a
        // context cannot open USB.
        assertError(EposException.ERR_ILLEGAL, () -> print.sendData(builder, TIMEOUT, status));
        assertError(EposException.ERR_ILLEGAL, () -> print.closePrinter());
        assertError(EposException.ERR_ILLEGAL, () -> new Print().openPrinter(Print.DEVTYPE_USB, "/dev/bus/usb/001/002"));
        print.openPrinter(Print.DEVTYPE_TCP, NAME);
        assertError(EposException.ERR_ILLEGAL, () -> print.openPrinter(Print.DEVTYPE_TCP, NAME));
        assertError(EposException.ERR_PARAM, () -> print.sendData(null, TIMEOUT, status));
        assertError(EposException.ERR_PARAM, () -> print.sendData(builder, TIMEOUT, null));
        device.closeConnection();
        StandIn.awaitIdle();
        // After the printer closes its side of the connection, the send fails with ERR_CONNECT and
        // status ST_NO_RESPONSE.
        assertError(EposException.ERR_CONNECT, () -> print.sendData(builder, TIMEOUT, status));
        assertEquals(Print.ST_NO_RESPONSE, status[0]);
    }

    interface Call {
        void run() throws EposException;
    }

    /**
     * Returns the caught exception so callers can read getPrinterStatus. fail sits after the try,
     * so a call that returns normally fails the test, and other exceptions propagate unchanged.
     */
    static EposException assertError(int error, Call call) {
        try {
            call.run();
        } catch (EposException e) {
            assertEquals(error, e.getErrorStatus());
            return e;
        }
        fail("no exception");
        return null;
    }
}
