/*
 * Stand-in for the native side of eposdevice's Printer (library "epos2", which cannot be had on
 * this machine), on the stand-in printer its device host holds under the object's ID. Each
 * nativeAdd... appends one readable line to the command buffer; nativeSendData prints it and
 * answers through nativeOnPtrReceive; between nativeStartMonitor and nativeStopMonitor the
 * printer's changes reach the callbacks the nativeSetPtr...EventCallback natives registered.
 */
package standin;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.eposdevice.printer.NativePrinter;
import com.epson.eposdevice.printer.Printer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = NativePrinter.class, isInAndroidSdk = false)
public class ShadowNativePrinter {

    private final List<String> buffer = new ArrayList<>();
    private final Map<String, NativePrinter> callbacks = new ConcurrentHashMap<>();
    private int interval;
    private volatile int drawerOpenLevel = Printer.DRAWER_OPEN_LEVEL_LOW;

    /** The live device object of a printer, or null. */
    private static ShadowNativeDevice.DeviceObject printer(long handle) {
        ShadowNativeDevice.DeviceObject object = ShadowNativeDevice.object(handle);
        return object == null || object.printer == null ? null : object;
    }

    /** Appends a command's line, its name and arguments, to the buffer. */
    private synchronized int add(long handle, String name, Object... args) {
        if (handle == 0) {
            return ShadowCommonPrinter.ERR_FAILURE;
        }
        buffer.add(StandInPrinter.line(name, args));
        return ShadowNativeDevice.SUCCESS;
    }

    /** The ST_* bits of the printer's state. */
    private int status(StandInPrinter printer, boolean printed) {
        if (!printer.isPower()) {
            return Printer.ST_NO_RESPONSE;
        }
        int status = ShadowPrint.status(printer) & ~Printer.ST_DRAWER_KICK | (printed ? Printer.ST_PRINT_SUCCESS : 0);
        // The drawer kick connector reads high when the drawer's state is the one its open level names.
        status |= printer.isDrawerOpen() == (drawerOpenLevel == Printer.DRAWER_OPEN_LEVEL_HIGH) ? Printer.ST_DRAWER_KICK : 0;
        return status;
    }

    /** Calls nativeOnPtr<event> on the object registered for it, if any, with address and ID first. */
    private void fire(String event, ShadowNativeDevice.DeviceObject object, ClassParameter<?>... more) {
        NativePrinter target = callbacks.get(event);
        if (target != null) {
            List<ClassParameter<?>> parameters = new ArrayList<>(List.of(ClassParameter.from(String.class, object.address),
                    ClassParameter.from(String.class, object.id)));
            parameters.addAll(Arrays.asList(more));
            ReflectionHelpers.callInstanceMethod(target, "nativeOnPtr" + event, parameters.toArray(new ClassParameter<?>[0]));
        }
    }

    /** A change of the monitored printer, told to its event and to the status change callbacks. */
    private void changed(ShadowNativeDevice.DeviceObject object, String change) {
        StandInPrinter printer = object.printer;
        if (StandInPrinter.BATTERY.equals(change)) {
            fire("BatteryStatusChange", object, ClassParameter.from(int.class, printer.getBatteryLevel()));
            return;
        }
        String event = event(change);
        if (event != null) {
            fire(event, object);
        }
        if (!change.startsWith(StandInPrinter.BATTERY)) {
            fire("StatusChange", object, ClassParameter.from(int.class, status(printer, false)));
        }
    }

    private static String event(String change) {
        switch (change) {
            case StandInPrinter.POWER_OFF: return "PowerOff";
            case StandInPrinter.ONLINE: return "Online";
            case StandInPrinter.OFFLINE: return "Offline";
            case StandInPrinter.COVER_OPEN: return "CoverOpen";
            case StandInPrinter.COVER_OK: return "CoverOk";
            case StandInPrinter.PAPER_END: return "PaperEnd";
            case StandInPrinter.PAPER_NEAR: return "PaperNearEnd";
            case StandInPrinter.PAPER_READY: return "PaperOk";
            case StandInPrinter.DRAWER_OPEN: return "DrawerOpen";
            case StandInPrinter.DRAWER_CLOSED: return "DrawerClosed";
            case StandInPrinter.BATTERY_LOW: return "BatteryLow";
            case StandInPrinter.BATTERY_OK: return "BatteryOk";
            default: return null;
        }
    }

    private void register(String event, NativePrinter callback) {
        if (callback == null) {
            callbacks.remove(event);
        } else {
            callbacks.put(event, callback);
        }
    }

    /**
     * The interval is only stored and nothing here reads it, since monitoring reports each printer
     * change as it happens, while epos2 polls the printer's status once every interval.
     */
    @Implementation
    protected void nativeSetInterval(long handle, int interval) {
        this.interval = interval;
    }

    @Implementation
    protected int nativeSetDrawerOpenLevel(long handle, int level) {
        if (printer(handle) == null) {
            return ShadowNativeDevice.ERR_ILLEGAL;
        }
        if (level != Printer.DRAWER_OPEN_LEVEL_LOW && level != Printer.DRAWER_OPEN_LEVEL_HIGH) {
            return ShadowNativeDevice.ERR_PARAM;
        }
        drawerOpenLevel = level;
        return ShadowNativeDevice.SUCCESS;
    }

    @Implementation
    protected void nativeStartMonitor(long handle, int interval) {
        ShadowNativeDevice.DeviceObject object = printer(handle);
        if (object == null) {
            return;
        }
        this.interval = interval;
        synchronized (object) {
            if (object.monitor == null && ShadowNativeDevice.object(handle) == object) {
                object.monitor = new StandInDevice.Link() {
                    @Override
                    public void onConnection(int event) {
                    }

                    @Override
                    public void onChange(String change) {
                        changed(object, change);
                    }
                };
                object.printer.connect(object.monitor);
            }
        }
    }

    @Implementation
    protected void nativeStopMonitor(long handle) {
        ShadowNativeDevice.DeviceObject object = printer(handle);
        if (object != null) {
            synchronized (object) {
                if (object.monitor != null) {
                    object.printer.disconnect(object.monitor);
                    object.monitor = null;
                }
            }
        }
    }

    @Implementation
    protected int nativeSendData(long handle, int timeout, String printJobId, boolean force, boolean statusOnly) {
        ShadowNativeDevice.DeviceObject object = printer(handle);
        if (object == null) {
            return ShadowNativeDevice.ERR_ILLEGAL;
        }
        StandInPrinter printer = object.printer;
        int code;
        if (statusOnly) {
            code = printer.hasPrintedJob(printJobId) ? Epos2CallbackCode.CODE_SUCCESS : Epos2CallbackCode.CODE_ERR_JOB_NOT_FOUND;
        } else {
            List<String> job;
            synchronized (this) {
                job = new ArrayList<>(buffer);
                buffer.clear();
            }
            code = ShadowCommonPrinter.code(printer.print(job, printJobId.isEmpty() ? null : printJobId));
        }
        int status = status(printer, code == Epos2CallbackCode.CODE_SUCCESS);
        int battery = printer.getBatteryLevel();
        StandIn.post(() -> fire("Receive", object,
                ClassParameter.from(int.class, code == Epos2CallbackCode.CODE_SUCCESS ? Printer.TRUE : Printer.FALSE),
                ClassParameter.from(int.class, code), ClassParameter.from(int.class, status),
                ClassParameter.from(int.class, battery), ClassParameter.from(String.class, printJobId)));
        return ShadowNativeDevice.SUCCESS;
    }

    @Implementation
    protected synchronized void nativeClearCommandBuffer(long handle) {
        buffer.clear();
    }

    @Implementation
    protected int nativeRecovery(long handle) {
        ShadowNativeDevice.DeviceObject object = printer(handle);
        if (object == null) {
            return ShadowNativeDevice.ERR_ILLEGAL;
        }
        object.printer.command("recover");
        return ShadowNativeDevice.SUCCESS;
    }

    @Implementation
    protected int nativeReset(long handle, boolean force) {
        ShadowNativeDevice.DeviceObject object = printer(handle);
        if (object == null) {
            return ShadowNativeDevice.ERR_ILLEGAL;
        }
        object.printer.command("reset");
        object.printer.stopSound();
        return ShadowNativeDevice.SUCCESS;
    }

    @Implementation
    protected int nativeAddTextAlign(long handle, int align) {
        return add(handle, "addTextAlign", align);
    }

    @Implementation
    protected int nativeAddTextLineSpace(long handle, int linespc) {
        return add(handle, "addTextLineSpace", linespc);
    }

    @Implementation
    protected int nativeAddTextRotate(long handle, int rotate) {
        return add(handle, "addTextRotate", rotate);
    }

    @Implementation
    protected int nativeAddText(long handle, String data) {
        return add(handle, "addText", data);
    }

    @Implementation
    protected int nativeAddTextLang(long handle, int lang) {
        return add(handle, "addTextLang", lang);
    }

    @Implementation
    protected int nativeAddTextFont(long handle, int font) {
        return add(handle, "addTextFont", font);
    }

    @Implementation
    protected int nativeAddTextSmooth(long handle, int smooth) {
        return add(handle, "addTextSmooth", smooth);
    }

    @Implementation
    protected int nativeAddTextDouble(long handle, int dw, int dh) {
        return add(handle, "addTextDouble", dw, dh);
    }

    @Implementation
    protected int nativeAddTextSize(long handle, int width, int height) {
        return add(handle, "addTextSize", width, height);
    }

    @Implementation
    protected int nativeAddTextStyle(long handle, int reverse, int ul, int em, int color) {
        return add(handle, "addTextStyle", reverse, ul, em, color);
    }

    @Implementation
    protected int nativeAddTextPosition(long handle, int x) {
        return add(handle, "addTextPosition", x);
    }

    @Implementation
    protected int nativeAddTextVPosition(long handle, int y) {
        return add(handle, "addTextVPosition", y);
    }

    @Implementation
    protected int nativeAddFeedUnit(long handle, int unit) {
        return add(handle, "addFeedUnit", unit);
    }

    @Implementation
    protected int nativeAddFeedLine(long handle, int line) {
        return add(handle, "addFeedLine", line);
    }

    @Implementation
    protected int nativeAddFeed(long handle) {
        return add(handle, "addFeed");
    }

    /**
     * Only the image's size and settings go into the line and the pixel data is dropped, while
     * epos2 turns the image data into raster commands for the printer.
     */
    @Implementation
    protected int nativeAddImage(long handle, byte[] data, int srcWidth, int srcHeight, int x, int y, int width,
            int height, int color, int mode, int halftone, double brightness) {
        return add(handle, "addImage", srcWidth + "x" + srcHeight, x, y, width, height, color, mode, halftone,
                brightness);
    }

    @Implementation
    protected int nativeAddLogo(long handle, int key1, int key2) {
        return add(handle, "addLogo", key1, key2);
    }

    @Implementation
    protected int nativeAddBarcode(long handle, String data, int type, int hri, int font, int width, int height) {
        return add(handle, "addBarcode", data, type, hri, font, width, height);
    }

    @Implementation
    protected int nativeAddSymbol(long handle, String data, int type, int level, int width, int height, int size) {
        return add(handle, "addSymbol", data, type, level, width, height, size);
    }

    @Implementation
    protected int nativeAddHLine(long handle, int x1, int x2, int style) {
        return add(handle, "addHLine", x1, x2, style);
    }

    @Implementation
    protected int nativeAddVLineBegin(long handle, int x, int style) {
        return add(handle, "addVLineBegin", x, style);
    }

    @Implementation
    protected int nativeAddVLineEnd(long handle, int x, int style) {
        return add(handle, "addVLineEnd", x, style);
    }

    @Implementation
    protected int nativeAddPageBegin(long handle) {
        return add(handle, "addPageBegin");
    }

    @Implementation
    protected int nativeAddPageEnd(long handle) {
        return add(handle, "addPageEnd");
    }

    @Implementation
    protected int nativeAddPageArea(long handle, int x, int y, int width, int height) {
        return add(handle, "addPageArea", x, y, width, height);
    }

    @Implementation
    protected int nativeAddPageDirection(long handle, int dir) {
        return add(handle, "addPageDirection", dir);
    }

    @Implementation
    protected int nativeAddPagePosition(long handle, int x, int y) {
        return add(handle, "addPagePosition", x, y);
    }

    @Implementation
    protected int nativeAddPageLine(long handle, int x1, int y1, int x2, int y2, int style) {
        return add(handle, "addPageLine", x1, y1, x2, y2, style);
    }

    @Implementation
    protected int nativeAddPageRectangle(long handle, int x1, int y1, int x2, int y2, int style) {
        return add(handle, "addPageRectangle", x1, y1, x2, y2, style);
    }

    @Implementation
    protected int nativeAddCut(long handle, int type) {
        return add(handle, "addCut", type);
    }

    @Implementation
    protected int nativeAddPulse(long handle, int drawer, int time) {
        return add(handle, "addPulse", drawer, time);
    }

    @Implementation
    protected int nativeAddSound(long handle, int pattern, int repeat, int cycle) {
        return add(handle, "addSound", pattern, repeat, cycle);
    }

    @Implementation
    protected int nativeAddFeedPosition(long handle, int position) {
        return add(handle, "addFeedPosition", position);
    }

    @Implementation
    protected int nativeAddLayout(long handle, int type, int width, int height, int marginTop, int marginBottom,
            int offsetCut, int offsetLabel) {
        return add(handle, "addLayout", type, width, height, marginTop, marginBottom, offsetCut, offsetLabel);
    }

    @Implementation
    protected int nativeAddCommand(long handle, byte[] data) {
        return add(handle, "addCommand", data);
    }

    @Implementation
    protected int nativeAddRecovery(long handle) {
        return add(handle, "addRecovery");
    }

    @Implementation
    protected int nativeAddReset(long handle) {
        return add(handle, "addReset");
    }

    @Implementation
    protected void nativeSetPtrStatusChangeEventCallback(long handle, NativePrinter callback) {
        register("StatusChange", callback);
    }

    @Implementation
    protected void nativeSetPtrOnlineEventCallback(long handle, NativePrinter callback) {
        register("Online", callback);
    }

    @Implementation
    protected void nativeSetPtrOfflineEventCallback(long handle, NativePrinter callback) {
        register("Offline", callback);
    }

    @Implementation
    protected void nativeSetPtrPowerOffEventCallback(long handle, NativePrinter callback) {
        register("PowerOff", callback);
    }

    @Implementation
    protected void nativeSetPtrCoverOkEventCallback(long handle, NativePrinter callback) {
        register("CoverOk", callback);
    }

    @Implementation
    protected void nativeSetPtrCoverOpenEventCallback(long handle, NativePrinter callback) {
        register("CoverOpen", callback);
    }

    @Implementation
    protected void nativeSetPtrPaperOkEventCallback(long handle, NativePrinter callback) {
        register("PaperOk", callback);
    }

    @Implementation
    protected void nativeSetPtrPaperNearEndEventCallback(long handle, NativePrinter callback) {
        register("PaperNearEnd", callback);
    }

    @Implementation
    protected void nativeSetPtrPaperEndEventCallback(long handle, NativePrinter callback) {
        register("PaperEnd", callback);
    }

    @Implementation
    protected void nativeSetPtrDrawerClosedEventCallback(long handle, NativePrinter callback) {
        register("DrawerClosed", callback);
    }

    @Implementation
    protected void nativeSetPtrDrawerOpenEventCallback(long handle, NativePrinter callback) {
        register("DrawerOpen", callback);
    }

    @Implementation
    protected void nativeSetPtrBatteryLowEventCallback(long handle, NativePrinter callback) {
        register("BatteryLow", callback);
    }

    @Implementation
    protected void nativeSetPtrBatteryOkEventCallback(long handle, NativePrinter callback) {
        register("BatteryOk", callback);
    }

    @Implementation
    protected void nativeSetPtrBatteryStatusChangeEventCallback(long handle, NativePrinter callback) {
        register("BatteryStatusChange", callback);
    }

    @Implementation
    protected void nativeSetPtrReceiveEventCallback(long handle, NativePrinter callback) {
        register("Receive", callback);
    }
}
