/*
 * Stand-in for the native side of epos2's Keyboard (library "epos2", which cannot be had on this
 * machine), on a stand-in keyboard: each key pressed arrives through onKbdKeyPress, and the
 * characters typed up to Enter through onKbdReadString, with a leading prefix key (one of those
 * set by setPrefix) taken off and reported, or 0 for none.
 */
package standin;

import com.epson.epos2.keyboard.Keyboard;
import com.epson.epos2.keyboard.KeyboardStatusInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@Implements(value = Keyboard.class, isInAndroidSdk = false)
public class ShadowKeyboard extends Epos2DeviceShadow {

    private volatile int[] prefix = new int[0];
    private final StringBuilder line = new StringBuilder();
    private int firstKey = -1;
    private int firstLength = 0;

    @Implementation
    protected int nativeEpos2CreateHandle(long[] handle) {
        return create(handle);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long handle) {
        return destroy();
    }

    @Implementation
    protected int nativeEpos2Connect(long handle, String target, long waitTime, Object context) {
        // The waitTime argument is ignored in this stub, so connecting ends at once, whereas the
        // epos2 library waits up to that time for the keyboard.
        return connect(target, StandInKeyboard.class);
    }

    @Implementation
    protected int nativeEpos2Disconnect(long handle) {
        return disconnect();
    }

    @Implementation
    protected int nativeEpos2SetPrefix(long handle, int[] inst) {
        if (inst == null) {
            return ERR_PARAM;
        }
        prefix = inst.clone();
        return SUCCESS;
    }

    @Implementation
    protected int[] nativeEpos2GetPrefix(long handle) {
        return prefix.clone();
    }

    @Implementation
    protected KeyboardStatusInfo nativeEpos2GetStatus(long handle) {
        return status(new KeyboardStatusInfo());
    }

    @Implementation
    protected String nativeEpos2GetAdmin(long handle) {
        return admin();
    }

    @Implementation
    protected String nativeEpos2GetLocation(long handle) {
        return location();
    }

    @Override
    protected void changed(String change) {
        if (!change.startsWith(StandInKeyboard.KEY)) {
            return;
        }
        int keyCode = StandInKeyboard.keyCode(change);
        String ascii = StandInKeyboard.ascii(change);
        call("onKbdKeyPress", ClassParameter.from(int.class, keyCode), ClassParameter.from(String.class, ascii));
        if (keyCode != StandInKeyboard.ENTER) {
            if (firstKey < 0) {
                firstKey = keyCode;
                firstLength = ascii.length();
            }
            line.append(ascii);
            return;
        }
        int first = firstKey;
        boolean prefixed = Arrays.stream(prefix).anyMatch(key -> key == first);
        String read = prefixed ? line.substring(firstLength) : line.toString();
        line.setLength(0);
        firstKey = -1;
        call("onKbdReadString", ClassParameter.from(String.class, read),
                ClassParameter.from(int.class, prefixed ? first : 0));
    }
}
