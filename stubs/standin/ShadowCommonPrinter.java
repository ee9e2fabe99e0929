/*
 * Stand-in for the native side of the epos2 printers (library "epos2", which cannot be had on
 * this machine): what Printer and HybridPrinter share. One object per printer object holds its
 * command buffer and its link to the stand-in printer it is connected to.
 */
package standin;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.printer.CommonPrinter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(value = CommonPrinter.class, isInAndroidSdk = false)
public class ShadowCommonPrinter extends Epos2DeviceShadow {

    protected final List<String> buffer = new ArrayList<>();
    protected long interval;

    /** The connected stand-in printer, or null. */
    protected StandInPrinter printer() {
        return (StandInPrinter) device;
    }

    @Override
    protected boolean reachable(StandInDevice found) {
        return ((StandInPrinter) found).isPower();
    }

    /** Sends raw bytes to the connected printer past the buffer. */
    protected int forceCommand(byte[] data) {
        StandInPrinter printer = printer();
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        printer.command(StandInPrinter.line("forceCommand", data));
        return SUCCESS;
    }

    /** Appends a command's line to the buffer, when there is a handle. */
    protected int add(String name, Object... arguments) {
        if (handle == 0) {
            return ERR_FAILURE;
        }
        buffer.add(StandInPrinter.line(name, arguments));
        return SUCCESS;
    }

    /** Hands the buffer over and empties it. */
    protected List<String> takeBuffer() {
        List<String> job = new ArrayList<>(buffer);
        buffer.clear();
        return job;
    }

    /** Builds a status object through its private setters. */
    protected static <T> T status(T info, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ReflectionHelpers.callInstanceMethod(info, "set" + namesAndValues[i],
                    ClassParameter.from(int.class, namesAndValues[i + 1]));
        }
        return info;
    }

    /** The fields both status classes share, from the connected printer. */
    protected Object[] commonStatus() {
        StandInPrinter printer = printer();
        if (printer == null) {
            return new Object[] {"Connection", 0, "Online", -1, "CoverOpen", -1, "Paper", -1,
                "PaperFeed", -1, "PanelSwitch", -1, "WaitOnline", -1, "Drawer", -1, "ErrorStatus", -1,
                "AutoRecoverError", -1};
        }
        return new Object[] {"Connection", 1, "Online", printer.isOnline() ? 1 : 0,
            "CoverOpen", printer.isCoverOpen() ? 1 : 0, "Paper", printer.getPaper(), "PaperFeed", 0,
            "PanelSwitch", 0, "WaitOnline", 0, "Drawer", printer.isDrawerOpen() ? 0 : 1,
            "ErrorStatus", printer.isCoverOpen() ? 1 : 0, "AutoRecoverError", 0};
    }

    /** The Epos2CallbackCode of a printer fault (null: success). */
    protected static int code(String fault) {
        if (fault == null) {
            return Epos2CallbackCode.CODE_SUCCESS;
        }
        switch (fault) {
            case StandInPrinter.COVER_OPEN:
                return Epos2CallbackCode.CODE_ERR_COVER_OPEN;
            case StandInPrinter.PAPER_END:
                return Epos2CallbackCode.CODE_ERR_EMPTY;
            case StandInPrinter.POWER_OFF:
                return Epos2CallbackCode.CODE_ERR_TIMEOUT;
            default:
                return ERR_FAILURE;
        }
    }

    @Implementation
    protected int nativeEpos2SetInterval(long handle, long interval) {
        if (this.handle == 0) {
            return ERR_FAILURE;
        }
        this.interval = interval;
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2ClearCommandBuffer(long handle) {
        buffer.clear();
        return SUCCESS;
    }
}
