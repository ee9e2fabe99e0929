/*
 * Stand-in for the native side of eposdevice's Device (library "epos2", which cannot be had on
 * this machine): it connects to the stand-in device host at "TCP:<ip>", hands out the host's
 * devices as object handles, and tells the registered Device of the host's connection events,
 * all answered on the stand-in thread.
 */
package standin;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "com.epson.eposdevice.NativeDevice", isInAndroidSdk = false)
public class ShadowNativeDevice {

    /** eposdevice results (EposException's constants). */
    static final int SUCCESS = 0;
    static final int ERR_PARAM = 1;
    static final int ERR_CONNECT = 4;
    static final int ERR_ILLEGAL = 5;
    static final int ERR_IN_USE = 8;

    private static final String ADAPTERS = "com.epson.eposdevice.Native";

    /** A device object a connected Device handed out: the host's device under an ID. */
    static final class DeviceObject {
        final String address;
        final String id;
        final StandInPrinter printer;
        /** The printer shadow's link while it monitors the printer, or null. */
        volatile StandInDevice.Link monitor;

        DeviceObject(String address, String id, StandInPrinter printer) {
            this.address = address;
            this.id = id;
            this.printer = printer;
        }
    }

    private static final Map<Long, DeviceObject> OBJECTS = new ConcurrentHashMap<>();

    /** The device object with that handle, or null once it is deleted or its Device disconnected. */
    static DeviceObject object(long handle) {
        return OBJECTS.get(handle);
    }

    private long handle;
    private volatile StandInDeviceHost host;
    private String address;
    private StandInDevice.Link link;
    private volatile Object callback;
    private final Set<Long> mine = ConcurrentHashMap.newKeySet();

    @Implementation
    protected void nativeReadLogSettings(String appDataDir, String sdkName, String sdkVersion, String osType,
            String osVersion, String buildModel, String memory, String storage) {
        // The library reads its log settings file here; the stand-in's log is set by Log alone.
    }

    @Implementation
    protected int nativeCreateHandle(long[] deviceHandle) {
        handle = StandIn.newHandle();
        deviceHandle[0] = handle;
        return SUCCESS;
    }

    @Implementation
    protected int nativeGetCommBoxManager(long deviceHandle, long[] managerHandle) {
        if (handle == 0) {
            return ERR_PARAM;
        }
        managerHandle[0] = StandIn.newHandle();
        return SUCCESS;
    }

    @Implementation
    protected void nativeDeleteHandle(long deviceHandle) {
        nativeDisconnect(deviceHandle);
        handle = 0;
    }

    @Implementation
    protected void nativeSetDeviceCallback(long deviceHandle,
            @ClassName("com.epson.eposdevice.NativeDevice") Object device) {
        callback = device;
    }

    @Implementation
    protected synchronized int nativeConnect(long deviceHandle, String ip,
            @ClassName(ADAPTERS + "ConnectCallbackAdapter") Object adapter) {
        String target = StandIn.normalize("TCP:" + ip);
        if (target == null) {
            return ERR_PARAM;
        }
        if (handle == 0 || host != null) {
            return ERR_ILLEGAL;
        }
        StandInDevice found = StandIn.at(target);
        int result = found instanceof StandInDeviceHost ? SUCCESS : ERR_CONNECT;
        if (result == SUCCESS) {
            host = (StandInDeviceHost) found;
            address = ip;
            link = event -> connection(event);
            host.connect(link);
        }
        StandIn.post(() -> call(adapter, "nativeOnConnect", ClassParameter.from(String.class, ip),
                ClassParameter.from(int.class, result)));
        return SUCCESS;
    }

    @Implementation
    protected synchronized int nativeDisconnect(long deviceHandle) {
        if (host == null) {
            return handle == 0 ? SUCCESS : ERR_ILLEGAL;
        }
        host.disconnect(link);
        release();
        return SUCCESS;
    }

    @Implementation
    protected boolean nativeIsConnect(long deviceHandle) {
        return host != null;
    }

    /**
     * The crypto and buffer arguments are ignored here, while epos2 uses them to set up encryption
     * and buffering for the device object it creates.
     */
    @Implementation
    protected synchronized int nativeCreateDevice(long deviceHandle, String id, int type, int crypto, int buffer,
            @ClassName(ADAPTERS + "CreateDeviceCallbackAdapter") Object adapter) {
        StandInDeviceHost on = host;
        if (on == null) {
            return ERR_ILLEGAL;
        }
        Integer held = on.typeOf(id);
        int result = held == null || held != type ? ERR_CONNECT : SUCCESS;
        for (long h : mine) {
            if (result == SUCCESS && id.equals(OBJECTS.get(h).id)) {
                result = ERR_IN_USE;
            }
        }
        long object = 0;
        StandInPrinter printer = on.printer(id);
        if (result == SUCCESS) {
            object = StandIn.newHandle();
            OBJECTS.put(object, new DeviceObject(address, id, printer));
            mine.add(object);
        }
        long created = object;
        int code = result;
        String model = printer == null ? "" : printer.model;
        StandIn.post(() -> call(adapter, "nativeOnCreateDevice", ClassParameter.from(String.class, id),
                ClassParameter.from(String.class, model), ClassParameter.from(int.class, type),
                ClassParameter.from(long.class, created), ClassParameter.from(int.class, code)));
        return SUCCESS;
    }

    @Implementation
    protected synchronized int nativeDeleteDevice(long deviceHandle, long object,
            @ClassName(ADAPTERS + "DeleteDeviceCallbackAdapter") Object adapter) {
        if (host == null) {
            return ERR_ILLEGAL;
        }
        if (!mine.remove(object)) {
            return ERR_PARAM;
        }
        DeviceObject deleted = drop(object);
        String model = deleted.printer == null ? "" : deleted.printer.model;
        StandIn.post(() -> call(adapter, "nativeOnDeleteDevice", ClassParameter.from(String.class, deleted.id),
                ClassParameter.from(String.class, model), ClassParameter.from(int.class, SUCCESS)));
        return SUCCESS;
    }

    @Implementation
    protected String nativeGetAdmin(long deviceHandle) {
        StandInDeviceHost on = host;
        return on == null ? null : on.admin;
    }

    @Implementation
    protected String nativeGetLocal(long deviceHandle) {
        StandInDeviceHost on = host;
        return on == null ? null : on.location;
    }

    @Implementation
    protected void nativeLogOutput(int type, long objectHandle, String methodName, String message) {
        StandInLog.write("eposdevice " + type + " " + objectHandle + " " + methodName + " " + message);
    }

    /** A connection event of the host, on the stand-in thread; a closed connection ends every object. */
    private void connection(int event) {
        String name = address;
        if (event == StandInDevice.DISCONNECT) {
            synchronized (this) {
                release();
            }
        }
        Object device = callback;
        if (device != null) {
            String method = event == StandInDevice.RECONNECTING ? "nativeOnReconnecting"
                    : event == StandInDevice.RECONNECT ? "nativeOnReconnect" : "nativeOnDisconnect";
            call(device, method, ClassParameter.from(String.class, name));
        }
    }

    /** Ends the connection and every device object this Device handed out. */
    private void release() {
        host = null;
        for (long h : mine) {
            drop(h);
        }
        mine.clear();
    }

    private static DeviceObject drop(long object) {
        DeviceObject dropped = OBJECTS.remove(object);
        synchronized (dropped) {
            if (dropped.monitor != null) {
                dropped.printer.disconnect(dropped.monitor);
            }
        }
        return dropped;
    }

    private static void call(Object target, String method, ClassParameter<?>... parameters) {
        ReflectionHelpers.callInstanceMethod(target, method, parameters);
    }
}
