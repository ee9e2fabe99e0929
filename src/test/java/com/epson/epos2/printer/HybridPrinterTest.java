/*
 * Robolectric tests that take a HybridPrinter, connected over USB to a StandInHybridPrinter,
 * through a slip's life: waiting for insertion, reading MICR text, printing, cleaning the reader
 * and ejecting. Receive callbacks carry method, code, MICR text and status; status changes go to a
 * second queue, so the order in each queue is asserted on its own. The helper next checks that a
 * receive event belongs to the expected method before returning it.
 */
package com.epson.epos2.printer;

import static com.epson.epos2.Epos2Assert.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.epson.Callbacks;
import com.epson.epos2.Epos2CallbackCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandIn;
import standin.StandInHybridPrinter;
import standin.StandInLog;

@RunWith(RobolectricTestRunner.class)
public class HybridPrinterTest {

    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> changes = new LinkedBlockingQueue<>();
    private StandInHybridPrinter device;
    private HybridPrinter printer;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        device = StandIn.place("USB:/dev/bus/usb/001/002", new StandInHybridPrinter("slip printer", "bank", "desk"));
        printer = new HybridPrinter(0, RuntimeEnvironment.getApplication());
        printer.setReceiveEventListener((p, method, code, micr, status) ->
                received.add(new Object[] {method, code, micr, status}));
        printer.setStatusChangeEventListener((p, type) -> changes.add(type));
        printer.connect("USB:/dev/bus/usb/001/002", PrinterTest.DEFAULT);
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    private Object[] next(int method) throws InterruptedException {
        Object[] event = Callbacks.next(received);
        assertEquals(method, event[0]);
        return event;
    }

    private int nextChange() throws InterruptedException {
        return Callbacks.next(changes);
    }

    @Test
    public void handlesACheckFromInsertionToEjection() throws Exception {
        printer.selectPaperType(HybridPrinter.PAPER_TYPE_SLIP);
        // Wait time and 40-cpl mode are set before printing; the printed line later shows
        // mode40Cpl 1.
        printer.setWaitTime(500);
        printer.setMode40Cpl(1);
        assertEquals(500, printer.getWaitTime());
        // Selecting slip first makes the insertion wait report as a slip wait, both as an event
        // and in getStatus.
        printer.waitInsertion(5000);
        assertEquals(HybridPrinter.EVENT_INSERTION_WAIT_SLIP, nextChange());
        assertEquals(HybridPrinter.INSERTION_WAIT_SLIP, printer.getStatus().getInsertionWaiting());

        // Inserting a slip with MICR text completes the wait, then the slip reads as present, then
        // the wait state clears, in that order.
        device.insertPaper("T123456789T 0123456789U");
        assertEquals(Epos2CallbackCode.CODE_SUCCESS, next(HybridPrinter.METHOD_WAITINSERTION)[1]);
        assertEquals(HybridPrinter.EVENT_SLIP_PAPER_OK, nextChange());
        assertEquals(HybridPrinter.EVENT_INSERTION_WAIT_NONE, nextChange());

        printer.readMicrData(HybridPrinter.MICR_FONT_E13B, PrinterTest.DEFAULT);
        // Index 2 of the receive event is the MICR text read from the inserted slip.
        assertEquals("T123456789T 0123456789U", next(HybridPrinter.METHOD_READMICRDATA)[2]);
        printer.sendData(PrinterTest.DEFAULT);
        assertEquals(Epos2CallbackCode.CODE_SUCCESS, next(HybridPrinter.METHOD_SENDDATA)[1]);
        // The line records the paper type selected and the mode40Cpl value set above.
        assertEquals(List.of("sendData paperType 1 mode40Cpl 1"), device.printed());
        printer.cleanMicrReader(PrinterTest.DEFAULT);
        assertEquals(Epos2CallbackCode.CODE_SUCCESS, next(HybridPrinter.METHOD_CLEANMICRREADER)[1]);

        List<String> log = new CopyOnWriteArrayList<>();
        // Logging starts only here, so the entries that follow come from getStatus and its status
        // fields.
        StandInLog.enable(log::add);
        HybridPrinterStatusInfo status = printer.getStatus();
        assertEquals(HybridPrinter.SLIP_PAPER_OK, status.getSlipPaper());
        log.removeIf(entry -> entry.contains(" finalize "));  // earlier tests' objects, finalized meanwhile
        assertTrue(log.get(log.size() - 1).contains("online->1, coverOpen->0, paper->1, paperFeed->0, "
                + "panelSwitch->0, waitOnline->0"));

        // Ejecting waits for removal; the slip reads empty only after takePaper, and the eject
        // callback comes after both status changes.
        printer.ejectPaper();
        assertEquals(HybridPrinter.EVENT_REMOVAL_WAIT_PAPER, nextChange());
        device.takePaper();
        assertEquals(HybridPrinter.EVENT_SLIP_PAPER_EMPTY, nextChange());
        assertEquals(HybridPrinter.EVENT_REMOVAL_WAIT_NONE, nextChange());
        assertEquals(Epos2CallbackCode.CODE_SUCCESS, next(HybridPrinter.METHOD_EJECTPAPER)[1]);
    }

    @Test
    public void anInsertionWaitEndsByTimeoutOrCancel() throws Exception {
        // With no slip inserted, a 50 ms wait ends in a timeout callback, after which no wait is
        // pending and cancelInsertion gives 5.
        printer.waitInsertion(50);
        assertEquals(Epos2CallbackCode.CODE_ERR_TIMEOUT, next(HybridPrinter.METHOD_WAITINSERTION)[1]);
        assertError(5, () -> printer.cancelInsertion());

        printer.waitInsertion(5000);
        // A second wait while one is pending gives 5; cancelling then ends the pending wait as
        // canceled before the cancel reports its own success.
        assertError(5, () -> printer.waitInsertion(5000));
        printer.cancelInsertion();
        assertEquals(Epos2CallbackCode.CODE_CANCELED, next(HybridPrinter.METHOD_WAITINSERTION)[1]);
        assertEquals(Epos2CallbackCode.CODE_SUCCESS, next(HybridPrinter.METHOD_CANCELINSERTION)[1]);

        printer.selectPaperType(HybridPrinter.PAPER_TYPE_SLIP);
        // No slip is present, so printing on slip fails as empty and MICR reading finds no data.
        printer.sendData(PrinterTest.DEFAULT);
        assertEquals(Epos2CallbackCode.CODE_ERR_EMPTY, next(HybridPrinter.METHOD_SENDDATA)[1]);
        printer.readMicrData(HybridPrinter.MICR_FONT_CMC7, PrinterTest.DEFAULT);
        assertEquals(Epos2CallbackCode.CODE_ERR_NO_MICR_DATA, next(HybridPrinter.METHOD_READMICRDATA)[1]);
        // A rejected paper type leaves the earlier selection in place.
        assertError(1, () -> printer.selectPaperType(9));
        assertEquals(HybridPrinter.PAPER_TYPE_SLIP, printer.getPaperType());
    }
}
