/*
 * Stand-in for the native side of epos2's HybridPrinter (library "epos2", which cannot be had on
 * this machine), on a stand-in hybrid printer: paper type, waiting for insertion, ejecting,
 * reading the MICR line and printing, each answered through onHybdReceive on the stand-in
 * thread, with the insertion, removal and slip paper events through onHybdStatusChange.
 */
package standin;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.printer.HybridPrinter;
import com.epson.epos2.printer.HybridPrinterStatusInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

@Implements(value = HybridPrinter.class, isInAndroidSdk = false)
public class ShadowHybridPrinter extends ShadowCommonPrinter {

    private int paperType = HybridPrinter.PAPER_TYPE_RECEIPT;
    private long waitTime;
    private int mode40Cpl;
    private int insertionWaiting = HybridPrinter.INSERTION_WAIT_NONE;
    private int removalWaiting = HybridPrinter.REMOVAL_WAIT_NONE;
    private ScheduledFuture<?> insertionTimeout;

    private StandInHybridPrinter hybrid() {
        return (StandInHybridPrinter) device;
    }

    @Implementation
    protected int nativeEpos2CreateHandle(int lang, long[] handlePtr) {
        return create(handlePtr);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long printerHandle) {
        return destroy();
    }

    @Implementation
    protected int nativeEpos2Connect(long printerHandle, String target, long timeout, Object context) {
        // The timeout argument is ignored in this stub, so connecting ends at once, whereas the
        // epos2 library waits up to that timeout for the printer.
        return connect(target, StandInHybridPrinter.class);
    }

    @Implementation
    protected int nativeEpos2Disconnect(long printerHandle) {
        return disconnect();
    }

    @Implementation
    protected synchronized HybridPrinterStatusInfo nativeEpos2GetStatus(long printerHandle) {
        if (handle == 0) {
            return null;
        }
        StandInHybridPrinter printer = hybrid();
        HybridPrinterStatusInfo info = status(new HybridPrinterStatusInfo(), commonStatus());
        return status(info, "InsertionWaiting", insertionWaiting, "RemovalWaiting", removalWaiting,
                "SlipPaper", printer != null && printer.isInserted()
                        ? HybridPrinter.SLIP_PAPER_OK : HybridPrinter.SLIP_PAPER_EMPTY);
    }

    @Implementation
    protected int nativeEpos2SendData(long printerHandle, int flag, long value, int type) {
        StandInHybridPrinter printer = hybrid();
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        int code;
        if (paperType != HybridPrinter.PAPER_TYPE_RECEIPT && !printer.isInserted()) {
            code = Epos2CallbackCode.CODE_ERR_EMPTY;
        } else {
            List<String> job = takeBuffer();
            job.add("sendData paperType " + paperType + " mode40Cpl " + flag);
            code = code(printer.print(job, null));
        }
        receive(HybridPrinter.METHOD_SENDDATA, code, "");
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2SelectPaperType(long printerHandle, int paper_type) {
        if (device == null) {
            return ERR_ILLEGAL;
        }
        if (paper_type < HybridPrinter.PAPER_TYPE_RECEIPT || paper_type > HybridPrinter.PAPER_TYPE_VALIDATION) {
            return ERR_PARAM;
        }
        paperType = paper_type;
        return SUCCESS;
    }

    @Implementation
    protected synchronized int nativeEpos2WaitInsertion(long printerHandle, long time, long timeout) {
        StandInHybridPrinter printer = hybrid();
        if (printer == null || insertionWaiting != HybridPrinter.INSERTION_WAIT_NONE) {
            return ERR_ILLEGAL;
        }
        if (printer.isInserted()) {
            receive(HybridPrinter.METHOD_WAITINSERTION, Epos2CallbackCode.CODE_SUCCESS, "");
            return SUCCESS;
        }
        insertionWaiting = paperType == HybridPrinter.PAPER_TYPE_VALIDATION
                ? HybridPrinter.INSERTION_WAIT_VALIDATION : HybridPrinter.INSERTION_WAIT_SLIP;
        statusChange(paperType == HybridPrinter.PAPER_TYPE_VALIDATION
                ? HybridPrinter.EVENT_INSERTION_WAIT_VALIDATION : HybridPrinter.EVENT_INSERTION_WAIT_SLIP);
        insertionTimeout = StandIn.schedule(() -> endWait(Epos2CallbackCode.CODE_ERR_TIMEOUT), timeout);
        return SUCCESS;
    }

    /** Ends a wait for insertion with its result; does nothing when none is waiting. */
    private synchronized boolean endWait(int code) {
        if (insertionWaiting == HybridPrinter.INSERTION_WAIT_NONE) {
            return false;
        }
        insertionTimeout.cancel(false);
        insertionWaiting = HybridPrinter.INSERTION_WAIT_NONE;
        statusChange(HybridPrinter.EVENT_INSERTION_WAIT_NONE);
        receive(HybridPrinter.METHOD_WAITINSERTION, code, "");
        return true;
    }

    @Implementation
    protected int nativeEpos2CancelInsertion(long printerHandle) {
        if (device == null || !endWait(Epos2CallbackCode.CODE_CANCELED)) {
            return ERR_ILLEGAL;
        }
        receive(HybridPrinter.METHOD_CANCELINSERTION, Epos2CallbackCode.CODE_SUCCESS, "");
        return SUCCESS;
    }

    @Implementation
    protected synchronized int nativeEpos2EjectPaper(long printerHandle) {
        StandInHybridPrinter printer = hybrid();
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        if (!printer.isInserted()) {
            receive(HybridPrinter.METHOD_EJECTPAPER, Epos2CallbackCode.CODE_SUCCESS, "");
            return SUCCESS;
        }
        removalWaiting = HybridPrinter.REMOVAL_WAIT_PAPER;
        statusChange(HybridPrinter.EVENT_REMOVAL_WAIT_PAPER);
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2ReadMicrData(long printerHandle, int fontType, long time, long timeout) {
        StandInHybridPrinter printer = hybrid();
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        if (fontType != HybridPrinter.MICR_FONT_E13B && fontType != HybridPrinter.MICR_FONT_CMC7) {
            return ERR_PARAM;
        }
        String line = printer.getMicrLine();
        receive(HybridPrinter.METHOD_READMICRDATA,
                line == null ? Epos2CallbackCode.CODE_ERR_NO_MICR_DATA : Epos2CallbackCode.CODE_SUCCESS,
                line == null ? "" : line);
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2CleanMicrReader(long printerHandle, long time, long timeout) {
        if (device == null) {
            return ERR_ILLEGAL;
        }
        receive(HybridPrinter.METHOD_CLEANMICRREADER, Epos2CallbackCode.CODE_SUCCESS, "");
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2ForceCommand(long printerHandle, byte[] buff, int flag, int timeout) {
        return forceCommand(buff);
    }

    @Implementation
    protected int nativeEpos2SetWaitTime(long printerHandle, long time) {
        if (handle == 0) {
            return ERR_FAILURE;
        }
        waitTime = time;
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2SetMode40Cpl(long printerHandle, int mode40cpl) {
        if (handle == 0) {
            return ERR_FAILURE;
        }
        mode40Cpl = mode40cpl;
        return SUCCESS;
    }

    @Implementation
    protected String nativeEpos2GetAdmin(long printerHandle) {
        return admin();
    }

    @Implementation
    protected String nativeEpos2GetLocation(long printerHandle) {
        return location();
    }

    @Override
    protected void changed(String change) {
        if (StandInHybridPrinter.PAPER_INSERTED.equals(change)) {
            call("onHybdStatusChange", ClassParameter.from(int.class, HybridPrinter.EVENT_SLIP_PAPER_OK));
            endWait(Epos2CallbackCode.CODE_SUCCESS);
        } else if (StandInHybridPrinter.PAPER_TAKEN.equals(change)) {
            call("onHybdStatusChange", ClassParameter.from(int.class, HybridPrinter.EVENT_SLIP_PAPER_EMPTY));
            endRemoval();
        }
    }

    private synchronized void endRemoval() {
        if (removalWaiting == HybridPrinter.REMOVAL_WAIT_PAPER) {
            removalWaiting = HybridPrinter.REMOVAL_WAIT_NONE;
            statusChange(HybridPrinter.EVENT_REMOVAL_WAIT_NONE);
            receive(HybridPrinter.METHOD_EJECTPAPER, Epos2CallbackCode.CODE_SUCCESS, "");
        }
    }

    private void statusChange(int event) {
        StandIn.post(() -> call("onHybdStatusChange", ClassParameter.from(int.class, event)));
    }

    private void receive(int method, int code, String micrData) {
        StandIn.post(() -> call("onHybdReceive", ClassParameter.from(int.class, method),
                ClassParameter.from(int.class, code), ClassParameter.from(String.class, micrData),
                ClassParameter.from(HybridPrinterStatusInfo.class, nativeEpos2GetStatus(handle))));
    }
}
