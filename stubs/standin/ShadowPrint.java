/*
 * Stand-in for the native side of eposprint's Print (library "epos2", which cannot be had on this
 * machine). openPrinter links it to the stand-in printer at "TCP:", "BT:" or "USB:" and the
 * device name; sendData prints the Builder's buffer there and writes status[0] (Print.ST_* bits)
 * and battery[0] (the printer's battery level, 0 to 6 as epos2's BATTERY_LEVEL_*, in bits 8 to
 * 15, clear of ST_BATTERY_OFFLINE). Opened with enabled TRUE, the printer's changes call
 * onStatusChange and the matching on... handler on the stand-in thread. A printer that is off
 * does not answer: ERR_TIMEOUT. The log natives write to StandInLog.
 */
package standin;

import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(value = Print.class, isInAndroidSdk = false)
public class ShadowPrint {

    /** Target prefixes by DEVTYPE_TCP, DEVTYPE_BLUETOOTH and DEVTYPE_USB. */
    private static final String[] PREFIXES = {"TCP:", "BT:", "USB:"};

    @RealObject
    private Print real;
    private volatile StandInPrinter device;
    private StandInDevice.Link link;
    private String name;
    private boolean transaction;

    /**
     * The interval, context, timeout and isReceipt arguments are ignored, so status changes reach
     * the handlers as they happen, while epos2 checks the printer's status once every interval.
     */
    @Implementation
    protected int eposOpenPrinter(long[] printerHandle, int deviceType, String deviceName, int enabled, int interval,
            Object context, int timeout, boolean isReceipt) {
        String target = deviceType >= Print.DEVTYPE_TCP && deviceType <= Print.DEVTYPE_USB
                ? StandIn.normalize(PREFIXES[deviceType] + deviceName) : null;
        if (target == null || enabled < Print.PARAM_DEFAULT || enabled > Print.TRUE) {
            return EposException.ERR_PARAM;
        }
        StandInDevice found = StandIn.at(target);
        if (!(found instanceof StandInPrinter)) {
            return EposException.ERR_CONNECT;
        }
        if (!((StandInPrinter) found).isPower()) {
            return EposException.ERR_TIMEOUT;
        }
        boolean monitor = enabled == Print.TRUE;
        name = deviceName;
        link = new StandInDevice.Link() {
            @Override
            public void onConnection(int event) {
                if (event == StandInDevice.DISCONNECT) {
                    device = null;
                }
            }

            @Override
            public void onChange(String change) {
                if (monitor) {
                    changed(change);
                }
            }
        };
        device = (StandInPrinter) found;
        device.connect(link);
        printerHandle[0] = StandIn.newHandle();
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposClosePrinter(long printerHandle) {
        StandInPrinter printer = device;
        if (printer != null) {
            printer.disconnect(link);
        }
        device = null;
        transaction = false;
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposBeginTransaction(long printerHandle) {
        return transaction(true);
    }

    @Implementation
    protected int eposEndTransaction(long printerHandle) {
        return transaction(false);
    }

    /** Begins or ends a transaction on the printer, which sees it as a line; not twice the same. */
    private int transaction(boolean begin) {
        StandInPrinter printer = device;
        if (printer == null) {
            return EposException.ERR_CONNECT;
        }
        if (!printer.isPower()) {
            return EposException.ERR_TIMEOUT;
        }
        if (transaction == begin) {
            return EposException.ERR_ILLEGAL;
        }
        transaction = begin;
        printer.command(begin ? "beginTransaction" : "endTransaction");
        return EposException.SUCCESS;
    }

    /**
     * The timeout is ignored and the job prints at once, while epos2 waits up to timeout
     * milliseconds for the printer to finish.
     */
    @Implementation
    protected int eposSendData(long printerHandle, long builderHandle, int timeout, int[] status, int[] battery) {
        List<String> job = ShadowBuilder.buffer(builderHandle);
        if (job == null) {
            return EposException.ERR_PARAM;
        }
        StandInPrinter printer = device;
        int result = printer == null ? EposException.ERR_CONNECT : error(printer.print(job, null));
        status[0] = status(printer) | (result == EposException.SUCCESS ? Print.ST_PRINT_SUCCESS : 0);
        battery[0] = battery(printer);
        return result;
    }

    @Implementation
    protected int eposGetStatus(long printerHandle, int[] status, int[] battery) {
        StandInPrinter printer = device;
        status[0] = status(printer);
        battery[0] = battery(printer);
        return EposException.SUCCESS;
    }

    /** The error of a send that a printer fault stopped (null: success). */
    private static int error(String fault) {
        if (fault == null) {
            return EposException.SUCCESS;
        }
        return fault.equals(StandInPrinter.POWER_OFF) ? EposException.ERR_TIMEOUT : EposException.ERR_OFF_LINE;
    }

    /**
     * The Print.ST_* bits of the printer; ST_NO_RESPONSE when it is off or gone. eposdevice's
     * Printer numbers them alike.
     */
    static int status(StandInPrinter printer) {
        if (printer == null || !printer.isPower()) {
            return Print.ST_NO_RESPONSE;
        }
        int paper = printer.getPaper();
        return (printer.fault() != null ? Print.ST_OFF_LINE : 0)
                | (printer.isCoverOpen() ? Print.ST_COVER_OPEN : 0)
                | (paper == StandInPrinter.PAPER_NEAR_END ? Print.ST_RECEIPT_NEAR_END : 0)
                | (paper == StandInPrinter.PAPER_EMPTY ? Print.ST_RECEIPT_END : 0)
                | (printer.isDrawerOpen() ? Print.ST_DRAWER_KICK : 0)
                | (printer.isBuzzer() ? Print.ST_BUZZER : 0);
    }

    private static int battery(StandInPrinter printer) {
        return printer == null ? 0 : printer.getBatteryLevel() << 8;
    }

    /** A change of the printer, told to the handlers Print names for it. */
    private void changed(String change) {
        StandInPrinter printer = device;
        if (printer == null) {
            return;
        }
        if (change.equals(StandInPrinter.BATTERY)) {
            call("onBatteryStatusChange", battery(printer));
            return;
        }
        String handler = switch (change) {
            case StandInPrinter.ONLINE -> "onOnline";
            case StandInPrinter.OFFLINE -> "onOffline";
            case StandInPrinter.POWER_OFF -> "onPowerOff";
            case StandInPrinter.COVER_OK -> "onCoverOk";
            case StandInPrinter.COVER_OPEN -> "onCoverOpen";
            case StandInPrinter.PAPER_READY -> "onPaperOk";
            case StandInPrinter.PAPER_NEAR -> "onPaperNearEnd";
            case StandInPrinter.PAPER_END -> "onPaperEnd";
            case StandInPrinter.DRAWER_CLOSED -> "onDrawerClosed";
            case StandInPrinter.DRAWER_OPEN -> "onDrawerOpen";
            case StandInPrinter.BATTERY_LOW -> "onBatteryLow";
            case StandInPrinter.BATTERY_OK -> "onBatteryOk";
            default -> null;
        };
        if (handler == null) {
            return;
        }
        if (!handler.startsWith("onBattery")) {
            call("onStatusChange", status(printer));
        }
        call(handler, null);
    }

    /** Calls a handler of the Print object with the open device name and, if given, a value. */
    private void call(String method, Integer value) {
        ClassParameter<String> deviceName = ClassParameter.from(String.class, name);
        if (value == null) {
            ReflectionHelpers.callInstanceMethod(real, method, deviceName);
        } else {
            ReflectionHelpers.callInstanceMethod(real, method, deviceName, ClassParameter.from(int.class, value));
        }
    }

    /** The log settings natives of Print and Builder: the device description as one entry. */
    static int settings(String... description) {
        StandInLog.write("eposprint settings " + String.join(" | ", description).trim());
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposReadLogSettings(String logDir, String sdkType, String sdkVersion, String os, String osVersion,
            String deviceModel, String deviceRAMSize, String deviceROMSize) {
        return settings(logDir, sdkType, sdkVersion, os, osVersion, deviceModel, deviceRAMSize, deviceROMSize);
    }

    @Implementation
    protected int eposSetDBFilePath(String filePath) {
        StandInLog.write("eposprint dbFilePath " + filePath);
        return EposException.SUCCESS;
    }

    @Implementation
    protected void eposSetAVDInfo() {
        ShadowNativeInitializer.avd = true;
        StandInLog.write("eposprint avd");
    }

    @Implementation
    protected int eposEventLog(String deviceName, String listenerId, int eventType) {
        StandInLog.write("eposprint event " + deviceName + " " + listenerId + " " + eventType);
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposEventLog(String deviceName, String listenerId, int eventType, int eventParam1,
            int eventParam2) {
        StandInLog.write("eposprint event " + deviceName + " " + listenerId + " " + eventType + " " + eventParam1
                + " " + eventParam2);
        return EposException.SUCCESS;
    }
}
