/*
 * Stand-in for epos2's NativeInitializer natives (library "epos2", which cannot be had on this
 * machine): it keeps the emulator flag that the library would set.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.epson.epos2.NativeInitializer", isInAndroidSdk = false)
public class ShadowNativeInitializer {

    static volatile boolean avd = false;

    @Implementation
    protected static void nativeEpos2SetAVDInfo() {
        avd = true;
    }
}
