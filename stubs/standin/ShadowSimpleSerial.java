/*
 * Stand-in for the native side of epos2's SimpleSerial (library "epos2", which cannot be had on
 * this machine), on a stand-in serial loopback: what sendCommand sends comes back through
 * onSimpleSerialReceive.
 */
package standin;

import com.epson.epos2.simpleserial.SerialStatusInfo;
import com.epson.epos2.simpleserial.SimpleSerial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = SimpleSerial.class, isInAndroidSdk = false)
public class ShadowSimpleSerial extends Epos2DeviceShadow {

    @Implementation
    protected int nativeEpos2CreateHandle(long[] handle) {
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
        return connect(target, StandInSerial.class);
    }

    @Implementation
    protected int nativeEpos2Disconnect(long handle) {
        return disconnect();
    }

    @Implementation
    protected int nativeEpos2SendCommand(long handle, byte[] data) {
        StandInDevice connected = device;
        if (connected == null) {
            return ERR_ILLEGAL;
        }
        byte[] reply = ((StandInSerial) connected).send(data);
        StandIn.post(() -> call("onSimpleSerialReceive", ClassParameter.from(byte[].class, reply)));
        return SUCCESS;
    }

    @Implementation
    protected SerialStatusInfo nativeEpos2GetStatus(long handle) {
        return status(new SerialStatusInfo());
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
