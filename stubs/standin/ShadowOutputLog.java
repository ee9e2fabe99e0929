/*
 * Stand-in for the log natives of epos2's OutputLog (library "epos2", which cannot be had on
 * this machine): the entries go to the stand-in's one log.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.epson.epos2.OutputLog", isInAndroidSdk = false)
public class ShadowOutputLog {

    @Implementation
    protected static void nativeLogOutput(int functionType, long objHandle, String methodName, int result,
            String message) {
        StandInLog.write("epos2 " + functionType + " " + objHandle + " " + methodName + " " + result + " " + message);
    }

    /**
     * Returns 0 without reading any of the given paths, while epos2 loads its log settings from
     * them.
     */
    @Implementation
    protected static int nativeReadLogSettings(String filePathInternalStorage, String filePathExternalStorage,
            String filePathHtml, String deviceOs, String deviceOsVer, String deviceName, String totalFreeMemory,
            String freeStorageMemory) {
        return 0;
    }
}
