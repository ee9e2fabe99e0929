/*
 * Stand-in for the native side that epos2's printers, Keyboard, BarcodeScanner, SimpleSerial and
 * CommBox share (library "epos2", which cannot be had on this machine): the handle, the
 * connection to one stand-in device, and the status, admin and location it gives. Each class's
 * shadow extends it.
 */
package standin;

import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

abstract class Epos2DeviceShadow {

    /** epos2 result codes. */
    static final int SUCCESS = 0;
    static final int ERR_PARAM = 1;
    static final int ERR_ILLEGAL = 5;
    static final int ERR_FAILURE = 255;

    @RealObject
    protected Object real;
    protected long handle;
    protected volatile StandInDevice device;
    protected StandInDevice.Link link;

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

    /** Connects to the device of the given class at the target. */
    protected int connect(String target, Class<? extends StandInDevice> kind) {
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
        if (!kind.isInstance(found) || !reachable(found)) {
            return ERR_FAILURE;
        }
        device = found;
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

    /** Whether a device of the right kind answers a connect. */
    protected boolean reachable(StandInDevice found) {
        // Here every found device of the right kind counts as answering, whereas epos2's connect
        // actually tries to reach the target and can fail.
        return true;
    }

    protected int disconnect() {
        StandInDevice connected = device;
        if (connected == null) {
            return handle == 0 ? SUCCESS : ERR_ILLEGAL;
        }
        connected.disconnect(link);
        device = null;
        return SUCCESS;
    }

    /** A change told by the connected device, on the stand-in thread. */
    protected void changed(String change) {
    }

    /** Calls a Java callback of the object, as the native side does. */
    protected void call(String method, ClassParameter<?>... parameters) {
        ReflectionHelpers.callInstanceMethod(real, method, parameters);
    }

    /** Fills a status object's connection through its private setter; null without a handle. */
    protected <T> T status(T info) {
        if (handle == 0) {
            return null;
        }
        ReflectionHelpers.callInstanceMethod(info, "setConnection",
                ClassParameter.from(int.class, device == null ? 0 : 1));
        return info;
    }

    protected String admin() {
        StandInDevice connected = device;
        return connected == null ? null : connected.admin;
    }

    protected String location() {
        StandInDevice connected = device;
        return connected == null ? null : connected.location;
    }
}
