/*
 * Stand-in for the native side of epos2's CommBox (library "epos2", which cannot be had on this
 * machine), on a stand-in CommBox host: connect joins it with the object's ID, sendMessage sends
 * through it (onCommBoxReceive at the members reached, then onCommBoxSendMessage with their
 * count), and getCommHistory hands its messages to the adapter (addHistory, then onCommBoxHistory).
 */
package standin;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.commbox.CommBox;
import com.epson.epos2.commbox.CommBoxStatusInfo;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = CommBox.class, isInAndroidSdk = false)
public class ShadowCommBox extends Epos2DeviceShadow {

    private static final String ADAPTER = "com.epson.epos2.commbox.CommBox$";

    private StandInCommBoxHost host() {
        return (StandInCommBoxHost) device;
    }

    @Implementation
    protected int nativeEpos2CreateHandle(long[] pCommBoxHandle) {
        return create(pCommBoxHandle);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long pCommBoxHandle) {
        return destroy();
    }

    @Implementation
    protected int nativeEpos2Connect(long pCommBoxHandle, String target, long timeout, String myId, Object context) {
        // The timeout argument is ignored in this stub, so the connection succeeds or fails at
        // once, whereas the epos2 library waits up to that timeout for the target.
        int result = connect(target, StandInCommBoxHost.class);
        if (result == SUCCESS) {
            host().join(link, myId, (sender, receiver, message) -> call("onCommBoxReceive",
                    ClassParameter.from(long.class, handle), ClassParameter.from(String.class, sender),
                    ClassParameter.from(String.class, receiver), ClassParameter.from(String.class, message)));
        }
        return result;
    }

    @Implementation
    protected int nativeEpos2Disconnect(long pCommBoxHandle) {
        StandInCommBoxHost connected = host();
        if (connected != null) {
            connected.leave(link);
        }
        return disconnect();
    }

    @Implementation
    protected int nativeEpos2GetCommHistory(long pCommBoxHandle,
            @ClassName(ADAPTER + "CommBoxHistoryCallbackAdapter") Object adapter) {
        StandInCommBoxHost connected = host();
        if (connected == null) {
            return ERR_ILLEGAL;
        }
        StandIn.post(() -> {
            for (String[] entry : connected.history()) {
                ReflectionHelpers.callInstanceMethod(adapter, "addHistory", ClassParameter.from(String.class, entry[0]),
                        ClassParameter.from(String.class, entry[1]), ClassParameter.from(String.class, entry[2]));
            }
            ReflectionHelpers.callInstanceMethod(adapter, "onCommBoxHistory",
                    ClassParameter.from(long.class, handle), ClassParameter.from(int.class, Epos2CallbackCode.CODE_SUCCESS));
        });
        return SUCCESS;
    }

    @Implementation
    protected int nativeEpos2SendMessage(long pCommBoxHandle, String inputMessage, String targetID,
            @ClassName(ADAPTER + "CommBoxSendMessageCallbackAdapter") Object adapter) {
        StandInCommBoxHost connected = host();
        if (connected == null) {
            return ERR_ILLEGAL;
        }
        int count = connected.send(link, targetID, inputMessage);
        int code = count > 0 ? Epos2CallbackCode.CODE_SUCCESS : Epos2CallbackCode.CODE_ERR_NOT_FOUND;
        StandIn.post(() -> ReflectionHelpers.callInstanceMethod(adapter, "onCommBoxSendMessage",
                ClassParameter.from(long.class, handle), ClassParameter.from(int.class, code),
                ClassParameter.from(long.class, (long) count)));
        return SUCCESS;
    }

    @Implementation
    protected CommBoxStatusInfo nativeEpos2GetStatus(long pCommBoxHandle) {
        return status(new CommBoxStatusInfo());
    }
}
