/*
 * Stand-in for the native side of epos2's BarcodeScanner (library "epos2", which cannot be had on
 * this machine), on a stand-in scanner: what is scanned arrives through onScanData.
 */
package standin;

import com.epson.epos2.barcodescanner.BarcodeScanner;
import com.epson.epos2.barcodescanner.ScannerStatusInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = BarcodeScanner.class, isInAndroidSdk = false)
public class ShadowBarcodeScanner extends Epos2DeviceShadow {

    @Implementation
    protected int nativeEpos2CreateHandle(long[] handle) {
        return create(handle);
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long handle) {
        return destroy();
    }

    @Implementation
    protected int nativeEpos2Connect(long handle, String target, long timeout, Object appContext) {
        // This stub ignores the timeout and appContext arguments, unlike epos2, whose connect
        // gives up once the timeout passes without a connection.
        return connect(target, StandInScanner.class);
    }

    @Implementation
    protected int nativeEpos2Disconnect(long handle) {
        return disconnect();
    }

    @Implementation
    protected ScannerStatusInfo nativeEpos2GetStatus(long handle) {
        return status(new ScannerStatusInfo());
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
        if (change.startsWith(StandInScanner.SCAN)) {
            call("onScanData", ClassParameter.from(String.class, change.substring(StandInScanner.SCAN.length())));
        }
    }
}
