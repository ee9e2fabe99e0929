/*
 * Tests the Printer device object that a Device hands out once it is connected to a StandIn host
 * holding one printer. setUp connects, creates the printer and installs a receive callback. Every
 * callback pushes an Object[] into the shared queue, and next takes the oldest entry and then
 * waits for StandIn to go idle. The printer's printed list records one line per command, which is
 * how the tests see what sendData delivered. The tests cover a full command buffer, job ids, a
 * cover fault, monitored state changes, and argument and state checks.
 */
package com.epson.eposdevice.printer;

import static com.epson.eposdevice.DeviceTest.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.epson.Callbacks;
import com.epson.eposdevice.Device;
import com.epson.eposdevice.EposException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandIn;
import standin.StandInDeviceHost;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /** Epos2CallbackCode values the receive callback carries. */
    static final int CODE_ERR_COVER_OPEN = 4;
    static final int CODE_ERR_JOB_NOT_FOUND = 12;

    /**
     * The arrays differ by callback: the receive callback stores success, code, status and
     * battery, while monitor callbacks store a label first, so index 1 holds either a code or a
     * value depending on which event arrived.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private StandInPrinter device;
    private Device host;
    private Printer printer;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        StandInDeviceHost stand = StandIn.place("TCP:127.0.0.1", new StandInDeviceHost("host", "store", "counter 1"));
        device = stand.addPrinter("local_printer", new StandInPrinter("receipt printer", "store", "counter 1"));
        host = new Device(RuntimeEnvironment.getApplication());
        host.connect("127.0.0.1", (target, code) -> events.add(new Object[] {code}));
        // This drains the connect result so that the queue holds only later events.
        next();
        printer = create();
        // sentJobsAnswerTheirJobStatus replaces this callback with a listener that also receives
        // the job id.
        printer.setReceiveEventCallback((address, id, success, code, status, battery) ->
                events.add(new Object[] {success, code, status, battery}));
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    private Object[] next() throws InterruptedException {
        Object[] event = Callbacks.next(events);
        StandIn.awaitIdle();
        return event;
    }

    private Printer create() throws Exception {
        host.createDevice("local_printer", Device.DEV_TYPE_PRINTER, Device.FALSE, Device.FALSE,
                (name, model, type, object, code) -> events.add(new Object[] {object}));
        return (Printer) next()[0];
    }

    @Test
    public void sendDataPrintsEveryCommand() throws Exception {
        printer.addTextAlign(Printer.ALIGN_CENTER);
        printer.addTextLineSpace(30);
        printer.addTextRotate(Printer.FALSE);
        printer.addTextLang(Printer.LANG_EN);
        printer.addTextFont(Printer.FONT_A);
        printer.addTextSmooth(Printer.TRUE);
        printer.addTextDouble(Printer.TRUE, Printer.FALSE);
        printer.addTextSize(2, 2);
        printer.addTextStyle(Printer.FALSE, Printer.TRUE, Printer.FALSE, Printer.COLOR_1);
        printer.addTextPosition(10);
        printer.addTextVPosition(20);
        printer.addText("Total 1.00\n");
        printer.addFeedUnit(30);
        printer.addFeedLine(2);
        printer.addFeed();
        printer.addImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 0, 0, 2, 2, Printer.COLOR_1,
                Printer.MODE_MONO);
        printer.addLogo(32, 32);
        printer.addBarcode("01234567890", Printer.BARCODE_UPC_A, Printer.HRI_BELOW, Printer.FONT_A, 2, 100);
        printer.addSymbol("hello", Printer.SYMBOL_QRCODE_MODEL_2, Printer.LEVEL_L, 3, 3, 0);
        printer.addHLine(0, 100, Printer.LINE_THIN);
        printer.addVLineBegin(10, Printer.LINE_THIN);
        printer.addVLineEnd(10, Printer.LINE_THIN);
        printer.addPageBegin();
        printer.addPageArea(0, 0, 500, 300);
        printer.addPageDirection(Printer.DIRECTION_LEFT_TO_RIGHT);
        printer.addPagePosition(0, 30);
        printer.addPageLine(0, 0, 100, 0, Printer.LINE_THIN);
        printer.addPageRectangle(0, 0, 100, 100, Printer.LINE_THICK);
        printer.addPageEnd();
        printer.addCut(Printer.CUT_FEED);
        printer.addPulse(Printer.DRAWER_1, Printer.PULSE_100);
        printer.addSound(Printer.PATTERN_A, 1, 1000);
        printer.addFeedPosition(Printer.FEED_CUTTING);
        printer.addLayout(Printer.LAYOUT_RECEIPT, 580, 0, 0, 0, 0, 0);
        printer.addCommand(new byte[] {0x1b, 0x40});
        printer.addRecovery();
        printer.addReset();
        printer.setDrawerOpenLevel(Printer.DRAWER_OPEN_LEVEL_HIGH);
        // Thirty-seven add calls come before this, and setDrawerOpenLevel adds no line, so
        // printed() has 37 entries. addText is the 12th call (index 11), addImage the 16th (index
        // 15) and addCommand the 35th (index 34).
        printer.sendData();

        Object[] event = next();
        assertEquals(Printer.TRUE, event[0]);
        assertEquals(0, event[1]);
        int status = (Integer) event[2];
        // The pulse and sound commands leave the drawer-kick and buzzer bits set beside print
        // success.
        assertEquals(Printer.ST_PRINT_SUCCESS | Printer.ST_DRAWER_KICK | Printer.ST_BUZZER, status);
        List<String> lines = device.printed();
        assertEquals(37, lines.size());
        assertEquals("addText Total 1.00\n", lines.get(11));
        assertEquals("addImage 2x2 0 0 2 2 1 0 0 1.0", lines.get(15));
        assertEquals("addCommand [27, 64]", lines.get(34));
        assertTrue(device.isDrawerOpen());

        // recover and reset append two more lines at indexes 37 and 38, and afterwards the buzzer
        // reads as off.
        printer.recover();
        printer.reset();
        assertEquals(List.of("recover", "reset"), device.printed().subList(37, 39));
        assertFalse(device.isBuzzer());
    }

    @Test
    public void sentJobsAnswerTheirJobStatus() throws Exception {
        // Implementing JobReceiveListener brings in the job id overload; the six-argument method
        // records nothing, so only the job id overload adds events.
        printer.setReceiveEventCallback(new JobReceiveListener() {
            @Override
            public void onPtrReceive(String address, String id, int success, int code, int status, int battery) {
            }

            @Override
            public void onPtrReceive(String address, String id, int success, int code, int status, int battery,
                    String jobId) {
                events.add(new Object[] {success, code, jobId, address, id});
            }
        });
        printer.addText("job");
        // The job id comes back with the receive event, together with the connected address and
        // the device id.
        printer.sendData("job-1");
        Object[] event = next();
        assertEquals("job-1", event[2]);
        assertEquals("127.0.0.1", event[3]);
        assertEquals("local_printer", event[4]);
        assertTrue(device.hasPrintedJob("job-1"));

        printer.getPrintJobStatus("job-1");
        event = next();
        assertEquals(Printer.TRUE, event[0]);
        assertEquals("job-1", event[2]);
        // An unknown job id is answered through the callback, with success FALSE and the
        // missing-job code, rather than by an exception.
        printer.getPrintJobStatus("job-2");
        event = next();
        assertEquals(Printer.FALSE, event[0]);
        assertEquals(CODE_ERR_JOB_NOT_FOUND, event[1]);
    }

    @Test
    public void aCoverOpenIsReportedAndNothingPrints() throws Exception {
        // With the cover open before sending, the receive event reports failure and the cover-open
        // bit, and nothing is printed.
        device.setCoverOpen(true);
        printer.addText("lost");
        printer.sendData();
        Object[] event = next();
        assertEquals(Printer.FALSE, event[0]);
        assertEquals(CODE_ERR_COVER_OPEN, event[1]);
        assertEquals(Printer.ST_COVER_OPEN, (Integer) event[2] & Printer.ST_COVER_OPEN);
        assertTrue(device.printed().isEmpty());
    }

    @Test
    public void monitoredChangesReachTheirCallbacksUntilStopped() throws Exception {
        printer.setCoverOpenEventCallback((address, id) -> events.add(new Object[] {"cover open"}));
        printer.setPaperEndEventCallback((address, id) -> events.add(new Object[] {"paper end"}));
        printer.setDrawerOpenEventCallback((address, id) -> events.add(new Object[] {"drawer open"}));
        printer.setBatteryStatusChangeEventCallback((address, id, level) -> events.add(new Object[] {"battery", level}));
        printer.setPowerOffEventCallback((address, id) -> events.add(new Object[] {"power off"}));
        printer.setStatusChangeEventCallback((address, id, status) -> events.add(new Object[] {"status", status}));
        // The cover is opened before startMonitor, so the first reported change is its closing;
        // only a status event arrives, because no cover-ok callback is set.
        device.setCoverOpen(true);
        printer.startMonitor();
        device.setCoverOpen(false);
        assertEquals(Printer.ST_DRAWER_KICK, next()[1]);
        device.setCoverOpen(true);
        // A change that has its own callback fires that callback first, then a status event
        // carrying the full status bits.
        assertEquals("cover open", next()[0]);
        assertEquals(Printer.ST_COVER_OPEN | Printer.ST_OFF_LINE | Printer.ST_DRAWER_KICK, next()[1]);
        device.setPaper(StandInPrinter.PAPER_EMPTY);
        assertEquals("paper end", next()[0]);
        // The status events that follow paper end and drawer open are taken without checking, only
        // to keep the queue in step.
        next();
        device.setDrawerOpen(true);
        assertEquals("drawer open", next()[0]);
        next();
        device.setBatteryLevel(3);
        // The battery callback stores the level at index 1, so setting 3 reads back as 3.
        assertEquals(3, next()[1]);
        device.setPower(false);
        assertEquals("power off", next()[0]);
        assertEquals(Printer.ST_NO_RESPONSE, next()[1]);

        // After stopMonitor a power change produces nothing; the test awaits idle before checking
        // that the queue is empty.
        printer.stopMonitor();
        device.setPower(true);
        StandIn.awaitIdle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void rejectsBadPropertiesJobIdsAndDeletedPrinters() throws Exception {
        // Property values outside their accepted ranges give ERR_PARAM, as do null text, a job id
        // containing a space, and an empty job id.
        assertError(EposException.ERR_PARAM, () -> printer.setHalftone(3));
        assertError(EposException.ERR_PARAM, () -> printer.setBrightness(0.05));
        assertError(EposException.ERR_PARAM, () -> printer.setTimeout(600001));
        assertError(EposException.ERR_PARAM, () -> printer.setInterval(999));
        assertError(EposException.ERR_PARAM, () -> printer.setDrawerOpenLevel(2));
        assertError(EposException.ERR_PARAM, () -> printer.addText(null));
        assertError(EposException.ERR_PARAM, () -> printer.sendData("job 1"));
        assertError(EposException.ERR_PARAM, () -> printer.getPrintJobStatus(""));

        host.deleteDevice(printer, (name, model, code) -> events.add(new Object[] {code}));
        assertEquals(0, next()[0]);
        // A deleted printer object fails with ERR_FAILURE.
        assertError(EposException.ERR_FAILURE, () -> printer.getPrintJobStatus("job-1"));

        printer = create();
        // Unlike deleting, disconnecting the host makes the new printer fail with ERR_ILLEGAL,
        // both for sending and for setting a property.
        host.disconnect();
        assertError(EposException.ERR_ILLEGAL, () -> printer.sendData());
        assertError(EposException.ERR_ILLEGAL, () -> printer.setDrawerOpenLevel(Printer.DRAWER_OPEN_LEVEL_HIGH));
    }
}
