/*
 * Stand-in for eposdevice's Log native (library "epos2", which cannot be had on this machine):
 * the log setting that sends the stand-in's one log, fed by every family's log natives, to a
 * file under the given files directory (LOG_STORAGE), to ipAddress:port over TCP (LOG_TCP), or
 * nowhere (LOG_DISABLE).
 */
package standin;

import com.epson.eposdevice.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;

@Implements(value = Log.class, isInAndroidSdk = false)
public class ShadowDeviceLog {

    /** The log file's name under the files directory. */
    public static final String FILE = "standin.log";

    @Implementation
    protected static int eposSetLogSettings(String path, int period, int enabled, String ipAddress, int port,
            int logSize, int logLevel) {
        // This stub ignores logSize and logLevel, so the file or TCP log takes every entry without
        // a size limit, whereas the epos2 library uses both settings to bound what it logs.
        if (period != Log.LOG_TEMPORARY && period != Log.LOG_PERMANENT) {
            return ShadowNativeDevice.ERR_PARAM;
        }
        switch (enabled) {
            case Log.LOG_DISABLE:
                StandInLog.disable();
                return ShadowNativeDevice.SUCCESS;
            case Log.LOG_STORAGE:
                if (path == null || path.isEmpty() || !(new File(path).isDirectory() || new File(path).mkdirs())) {
                    return ShadowNativeDevice.ERR_PARAM;
                }
                File file = new File(path, FILE);
                StandInLog.enable(entry -> append(file, entry));
                return ShadowNativeDevice.SUCCESS;
            case Log.LOG_TCP:
                if (ipAddress == null || port < 1 || port > 65535) {
                    return ShadowNativeDevice.ERR_PARAM;
                }
                try {
                    StandInLog.enable(new TcpSink(new Socket(ipAddress, port)));
                } catch (IOException e) {
                    return ShadowNativeDevice.ERR_CONNECT;
                }
                return ShadowNativeDevice.SUCCESS;
            default:
                return ShadowNativeDevice.ERR_PARAM;
        }
    }

    private static synchronized void append(File file, String entry) {
        try {
            Files.write(file.toPath(), (entry + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            // a log that cannot be written does not stop the caller
        }
    }

    /** Sends each entry as one line over a TCP connection. */
    private static final class TcpSink implements Consumer<String>, Closeable {
        private final Socket socket;
        private final PrintWriter out;

        TcpSink(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        @Override
        public synchronized void accept(String entry) {
            out.println(entry);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
