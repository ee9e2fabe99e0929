/*
 * Stand-in for the native side of epos2's Printer (library "epos2", which cannot be had on this
 * machine). Each add... appends one readable line to the command buffer; sendData prints it on
 * the connected stand-in printer and answers through onPtrReceive on the stand-in thread.
 */
package standin;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;


@Implements(value = Printer.class, isInAndroidSdk = false)
public class ShadowPrinter extends ShadowCommonPrinter {

    private int nextLineId = 1;

    @Implementation
    protected int nativeEpos2CreateHandle(int series, int lang, long[] handle) {
        return create(handle);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long handle) {
        return destroy();
    }

    @Implementation
    protected int nativeEpos2Connect(long handle, String target, long timeout, Object context) {
        // The timeout is ignored and the connection is made or refused at once, unlike epos2's
        // connect, which waits up to that timeout.
        return connect(target, StandInPrinter.class);
    }

    @Implementation
    protected int nativeEpos2Disconnect(long handle) {
        return disconnect();
    }

    @Implementation
    protected PrinterStatusInfo nativeEpos2GetStatus(long handle) {
        if (this.handle == 0) {
            return null;
        }
        PrinterStatusInfo info = status(new PrinterStatusInfo(), commonStatus());
        StandInPrinter printer = printer();
        if (printer == null) {
            return status(info, "Buzzer", -1, "Adapter", -1, "BatteryLevel", -1);
        }
        return status(info, "Buzzer", printer.isBuzzer() ? 1 : 0,
                "Adapter", printer.getBatteryLevel() == Printer.BATTERY_LEVEL_6 ? 1 : 0,
                "BatteryLevel", printer.getBatteryLevel());
    }

    @Implementation
    protected int nativeEpos2SendData(long handle, long timeout, String data, int type) {
        StandInPrinter printer = printer();
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        String fault = printer.print(takeBuffer(), null);
        StandIn.post(() -> receive(code(fault), ""));
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2RequestPrintJobStatus(long handle, String printJobId) {
        StandInPrinter printer = printer();
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        int code = printer.hasPrintedJob(printJobId) ? SUCCESS : Epos2CallbackCode.CODE_ERR_JOB_NOT_FOUND;
        StandIn.post(() -> receive(code, printJobId));
        return SUCCESS;
    }

    private void receive(int code, String printJobId) {
        call("onPtrReceive", ClassParameter.from(int.class, code),
                ClassParameter.from(PrinterStatusInfo.class, nativeEpos2GetStatus(handle)),
                ClassParameter.from(String.class, printJobId));
    }

    @Override
    protected void changed(String change) {
        if (StandInPrinter.BATTERY_LOW.equals(change) || StandInPrinter.BATTERY_OK.equals(change)) {
            int event = StandInPrinter.BATTERY_LOW.equals(change) ? Printer.EVENT_BATTERY_EMPTY : Printer.EVENT_BATTERY_ENOUGH;
            call("onPtrStatusChange", ClassParameter.from(int.class, event));
        }
    }

    @Implementation
    protected int nativeEpos2AddHLine(long handle, long x1, long x2, int line) {
        return add("addHLine", x1, x2, line);
    }

    @Implementation
    protected int nativeEpos2AddVLineBegin(long handle, long x, int line, int[] lineId) {
        int result = add("addVLineBegin", x, line, "id", nextLineId);
        if (result == SUCCESS) {
            lineId[0] = nextLineId++;
        }
        return result;
    }

    @Implementation
    protected int nativeEpos2AddVLineEnd(long handle, int lineId) {
        if (lineId <= 0 || lineId >= nextLineId) {
            return ERR_PARAM;
        }
        return add("addVLineEnd", lineId);
    }

    @Implementation
    protected int nativeEpos2AddSound(long handle, int pattern, long count, long cycle) {
        return add("addSound", pattern, count, cycle);
    }

    @Implementation
    protected int nativeEpos2AddFeedPosition(long handle, int pattern) {
        return add("addFeedPosition", pattern);
    }

    @Implementation
    protected int nativeEpos2AddLayout(long handle, int type, long width, long height, long marginTop,
            long marginBottom, long offsetCut, long offsetLabel) {
        return add("addLayout", type, width, height, marginTop, marginBottom, offsetCut, offsetLabel);
    }

    @Implementation
    protected int nativeEpos2ForceCommand(long handle, byte[] data, int timeout) {
        return forceCommand(data);
    }

    @Implementation
    protected int nativeEpos2ForceStopSound(long handle, int timeout) {
        StandInPrinter printer = printer();
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        printer.stopSound();
        return SUCCESS;
    }

    @Implementation
    protected String nativeEpos2GetAdmin(long handle) {
        return admin();
    }

    @Implementation
    protected String nativeEpos2GetLocation(long handle) {
        return location();
    }
}
