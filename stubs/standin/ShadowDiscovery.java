/*
 * Stand-in for the native side of epos2's Discovery (library "epos2", which cannot be had on this
 * machine): start reports, through Discovery.onDiscovery on the stand-in thread, each placed
 * device that the filter admits by port type (the target's prefix) and device type (its kind).
 */
package standin;

import static standin.Epos2DeviceShadow.ERR_ILLEGAL;
import static standin.Epos2DeviceShadow.ERR_PARAM;
import static standin.Epos2DeviceShadow.SUCCESS;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = Discovery.class, isInAndroidSdk = false)
public class ShadowDiscovery {

    /** The running discovery's number, 0 while stopped; a report of an earlier one is dropped. */
    private static volatile long running = 0;
    private static long runs = 0;

    @Implementation
    protected static synchronized int nativeEpos2DiscoveryStart(Object context, FilterOption filter) {
        if (running != 0) {
            return ERR_ILLEGAL;
        }
        if (filter.getPortType() < Discovery.PORTTYPE_ALL || filter.getPortType() > Discovery.PORTTYPE_USB
                || filter.getDeviceType() < Discovery.TYPE_ALL || filter.getDeviceType() > Discovery.TYPE_SERIAL) {
            return ERR_PARAM;
        }
        long run = ++runs;
        running = run;
        for (StandInDevice device : StandIn.placed().values()) {
            String target = device.getTarget();
            String address = target.substring(target.indexOf(':') + 1);
            int port = target.startsWith("TCP:") ? Discovery.PORTTYPE_TCP
                    : target.startsWith("BT:") ? Discovery.PORTTYPE_BLUETOOTH : Discovery.PORTTYPE_USB;
            int type = typeOf(device);
            if (type == 0 || filter.getPortType() != Discovery.PORTTYPE_ALL && filter.getPortType() != port
                    || filter.getDeviceType() != Discovery.TYPE_ALL && filter.getDeviceType() != type) {
                continue;
            }
            DeviceInfo info = new DeviceInfo();
            ReflectionHelpers.callInstanceMethod(info, "setDeviceType", ClassParameter.from(int.class, type));
            for (String[] field : new String[][] {{"Target", target}, {"DeviceName", device.model},
                    {"IpAddress", port == Discovery.PORTTYPE_TCP ? address : ""}, {"MacAddress", ""},
                    {"BdAddress", port == Discovery.PORTTYPE_BLUETOOTH ? address : ""}}) {
                ReflectionHelpers.callInstanceMethod(info, "set" + field[0], ClassParameter.from(String.class, field[1]));
            }
            StandIn.post(() -> {
                if (running == run) {
                    ReflectionHelpers.callStaticMethod(Discovery.class, "onDiscovery",
                            ClassParameter.from(DeviceInfo.class, info));
                }
            });
        }
        return SUCCESS;
    }

    @Implementation
    protected static synchronized int nativeEpos2DiscoveryStop() {
        if (running == 0) {
            return ERR_ILLEGAL;
        }
        running = 0;
        return SUCCESS;
    }

    /** The device type of a stand-in device's kind, 0 for a kind Discovery does not name. */
    private static int typeOf(StandInDevice device) {
        return device instanceof StandInHybridPrinter ? Discovery.TYPE_HYBRID_PRINTER
                : device instanceof StandInPrinter ? Discovery.TYPE_PRINTER
                : device instanceof StandInKeyboard ? Discovery.TYPE_KEYBOARD
                : device instanceof StandInScanner ? Discovery.TYPE_SCANNER
                : device instanceof StandInSerial ? Discovery.TYPE_SERIAL : 0;
    }
}
