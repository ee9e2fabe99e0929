/*
 * Stand-in for the native side of the epos2 printers (library "epos2", which cannot be had on
 * this machine): what Printer and HybridPrinter share. One object per printer object holds its
 * command buffer and its link to the stand-in printer it is connected to.
 */
package standin;

import com.epson.epos2.printer.CommonPrinter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(value = CommonPrinter.class, isInAndroidSdk = false)
public class ShadowCommonPrinter {

    /** epos2 result codes. */
    static final int SUCCESS = 0;
    static final int ERR_PARAM = 1;
    static final int ERR_ILLEGAL = 5;
    static final int ERR_FAILURE = 255;

    @RealObject
    protected CommonPrinter real;
    protected final List<String> buffer = new ArrayList<>();
    protected volatile StandInPrinter device;
    protected StandInDevice.Link link;
    protected long handle;
    protected long interval;

    protected int create(long[] handleOut) {
        handle = StandIn.newHandle();
        handleOut[0] = handle;
        return SUCCESS;
    }

    protected int destroy() {
        disconnect();
        handle = 0;
        return SUCCESS;
    }

    /** Connects to the printer of the given class at the target. */
    protected int connect(String target, Class<? extends StandInPrinter> kind) {
        if (handle == 0) {
            return ERR_FAILURE;
        }
        if (StandIn.normalize(target) == null) {
            return ERR_PARAM;
        }
        if (device != null) {
            return ERR_ILLEGAL;
        }
        StandInDevice found = StandIn.at(target);
        if (!kind.isInstance(found) || !((StandInPrinter) found).isPower()) {
            return ERR_FAILURE;
        }
        device = (StandInPrinter) found;
        link = new StandInDevice.Link() {
            @Override
            public void onConnection(int event) {
                if (event == StandInDevice.DISCONNECT) {
                    device = null;
                }
                call("onConnection", ClassParameter.from(int.class, event));
            }

            @Override
            public void onChange(String change) {
                changed(change);
            }
        };
        device.connect(link);
        return SUCCESS;
    }

    protected int disconnect() {
        if (device == null) {
            return handle == 0 ? SUCCESS : ERR_ILLEGAL;
        }
        device.disconnect(link);
        device = null;
        return SUCCESS;
    }

    /** Sends raw bytes to the connected printer past the buffer. */
    protected int forceCommand(byte[] data) {
        StandInPrinter printer = device;
        if (printer == null) {
            return ERR_ILLEGAL;
        }
        printer.command("forceCommand " + java.util.Arrays.toString(data));
        return SUCCESS;
    }

    /** The connected printer's admin (or else location) text; null when not connected. */
    protected String text(boolean admin) {
        StandInPrinter printer = device;
        return printer == null ? null : admin ? printer.admin : printer.location;
    }

    /** A state change of the connected printer; each class tells the events it names. */
    protected void changed(String change) {
    }

    /** Appends a command's line to the buffer, when there is a handle. */
    protected int add(String line) {
        if (handle == 0) {
            return ERR_FAILURE;
        }
        buffer.add(line);
        return SUCCESS;
    }

    /** Hands the buffer over and empties it. */
    protected List<String> takeBuffer() {
        List<String> job = new ArrayList<>(buffer);
        buffer.clear();
        return job;
    }

    /** Calls a Java callback of the printer object, as the native side does. */
    protected void call(String method, ClassParameter<?>... parameters) {
        ReflectionHelpers.callInstanceMethod(real, method, parameters);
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
        StandInPrinter printer = device;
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
            return 0;
        }
        switch (fault) {
            case StandInPrinter.COVER_OPEN:
                return 4;
            case StandInPrinter.PAPER_END:
                return 7;
            case StandInPrinter.POWER_OFF:
                return 1;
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
