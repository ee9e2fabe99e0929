/*
 * Robolectric tests for Printer against a StandInPrinter: building and sending a job, faults that
 * stop printing, status and connection events, print job queries, direct commands and error
 * statuses. Receive callbacks go to one queue as code, PrinterStatusInfo and job id;
 * device.printed returns one line per command the device received, which the tests compare with
 * what was added.
 */
package com.epson.epos2.printer;

import static com.epson.epos2.Epos2Assert.assertError;
import static com.epson.Callbacks.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.epson.epos2.Epos2CallbackCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /** The timeout and line style values, as the Javadoc gives them. */
    static final int DEFAULT = -1;
    /**
     * Package-private so HybridPrinterTest reuses DEFAULT for its timeouts.
     */
    static final int THIN_LINE = 0;

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private StandInPrinter device;
    private Printer printer;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        device = StandIn.place("TCP:127.0.0.1", new StandInPrinter("receipt printer", "store", "counter 1"));
        printer = new Printer(Printer.TM_T88, 0, context);
        printer.setReceiveEventListener((p, code, status, jobId) -> events.add(new Object[] {code, status, jobId}));
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    @Test
    public void printsAJobOnThePlacedPrinter() throws Exception {
        printer.connect("TCP:127.0.0.1", DEFAULT);
        printer.addHLine(0, 100, THIN_LINE);
        int[] lineId = new int[1];
        // addVLineBegin writes the new line's id into the one-element array, and addVLineEnd must
        // get that id back.
        printer.addVLineBegin(10, THIN_LINE, lineId);
        printer.addVLineEnd(lineId[0]);
        printer.addSound(Printer.PATTERN_A, 1, DEFAULT);
        printer.addFeedPosition(Printer.FEED_CUTTING);
        printer.addLayout(Printer.LAYOUT_RECEIPT, 580, 0, 0, 0, 0, 0);
        printer.sendData(DEFAULT);

        assertEquals(Epos2CallbackCode.CODE_SUCCESS, next(events)[0]);
        List<String> lines = device.printed();
        // Six add calls give six printed lines in call order, so index 2 is addVLineEnd and index
        // 5 is addLayout.
        assertEquals(6, lines.size());
        assertTrue(lines.get(0).startsWith("addHLine 0 100"));
        assertEquals("addVLineEnd " + lineId[0], lines.get(2));
        assertTrue(lines.get(5).startsWith("addLayout 0 580"));
        // The addSound command left the device's buzzer on.
        assertTrue(device.isBuzzer());
        printer.disconnect();
    }

    @Test
    public void aPrinterFaultIsReportedAndNothingPrints() throws Exception {
        printer.connect("TCP:127.0.0.1", DEFAULT);
        // With the cover open the job fails with the cover-open code and the status in event[1]
        // shows it; with paper empty it fails as empty; the device prints neither job.
        device.setCoverOpen(true);
        printer.addFeedPosition(Printer.FEED_CUTTING);
        printer.sendData(DEFAULT);
        Object[] event = next(events);
        assertEquals(Epos2CallbackCode.CODE_ERR_COVER_OPEN, event[0]);
        assertEquals(1, ((PrinterStatusInfo) event[1]).getCoverOpen());

        device.setCoverOpen(false);
        device.setPaper(StandInPrinter.PAPER_EMPTY);
        printer.addFeedPosition(Printer.FEED_CUTTING);
        printer.sendData(DEFAULT);
        assertEquals(Epos2CallbackCode.CODE_ERR_EMPTY, next(events)[0]);
        assertTrue(device.printed().isEmpty());
    }

    @Test
    public void reportsStatusEventsJobsAndThePrintersText() throws Exception {
        BlockingQueue<Integer> changes = new LinkedBlockingQueue<>();
        printer.setStatusChangeEventListener((p, type) -> changes.add(type));
        // Connection types are offset by 100 so they share the changes queue with status events
        // yet stay distinguishable.
        printer.setConnectionEventListener((p, type) -> changes.add(100 + type));
        assertEquals(0, printer.getStatus().getConnection());
        printer.connect("TCP:127.0.0.1", DEFAULT);

        device.setPaper(StandInPrinter.PAPER_NEAR_END);
        PrinterStatusInfo status = printer.getStatus();
        assertEquals(1, status.getConnection());
        assertEquals(StandInPrinter.PAPER_NEAR_END, status.getPaper());
        assertEquals("store", printer.getAdmin());
        assertEquals("counter 1", printer.getLocation());

        device.setBatteryLevel(Printer.BATTERY_LEVEL_1);
        device.setBatteryLevel(Printer.BATTERY_LEVEL_4);
        device.dropConnection();
        device.restoreConnection();
        // Battery level 1 reports as empty and level 4 as enough; the drop and restore then arrive
        // as connection types 0 and 1, so 100 and 101, behind the battery events that came first.
        assertEquals(Printer.EVENT_BATTERY_EMPTY, (int) changes.poll(5, TimeUnit.SECONDS));
        assertEquals(Printer.EVENT_BATTERY_ENOUGH, (int) changes.poll(5, TimeUnit.SECONDS));
        assertEquals(100, (int) changes.poll(5, TimeUnit.SECONDS));
        assertEquals(101, (int) changes.poll(5, TimeUnit.SECONDS));

        device.print(List.of("text"), "job-1");
        // job-1 was printed under that id, so its query succeeds; job-2 never was, so the callback
        // reports not found and carries the queried id in event[2].
        printer.requestPrintJobStatus("job-1");
        assertEquals(Epos2CallbackCode.CODE_SUCCESS, next(events)[0]);
        printer.requestPrintJobStatus("job-2");
        Object[] event = next(events);
        assertEquals(Epos2CallbackCode.CODE_ERR_JOB_NOT_FOUND, event[0]);
        assertEquals("job-2", event[2]);

        printer.forceCommand(new byte[] {0x1b, 0x40}, DEFAULT);
        // Index 1 because index 0 is the "text" line printed above; the forced bytes are recorded
        // in decimal, 0x1b as 27 and 0x40 as 64.
        assertEquals("forceCommand [27, 64]", device.printed().get(1));
        // Printing an addSound line directly turns the buzzer on, giving forceStopSound something
        // to stop.
        device.print(List.of("addSound 1 1 -2"), null);
        printer.forceStopSound(DEFAULT);
        assertFalse(device.isBuzzer());
    }

    @Test
    public void rejectsBadTargetsStatesAndJobIds() throws Exception {
        assertError(1, () -> printer.connect(null, DEFAULT));
        // A target with no address part is a parameter error, 1; an unplaced address gives 255;
        // sending before connect and connecting twice give 5.
        assertError(1, () -> printer.connect("TCP", DEFAULT));
        assertError(255, () -> printer.connect("TCP:10.0.0.9", DEFAULT));
        assertError(5, () -> printer.sendData(DEFAULT));
        printer.connect("TCP:127.0.0.1", DEFAULT);
        assertError(5, () -> printer.connect("TCP:127.0.0.1", DEFAULT));
        // Job ids containing a space, or empty, are refused with 1, as is ending a vertical line
        // that no addVLineBegin started.
        assertError(1, () -> printer.requestPrintJobStatus("job 1"));
        assertError(1, () -> printer.requestPrintJobStatus(""));
        assertError(1, () -> printer.addVLineEnd(99));
        printer.disconnect();
        // After disconnect, a second disconnect gives 5 and getAdmin returns null.
        assertError(5, () -> printer.disconnect());
        assertNull(printer.getAdmin());
    }
}
