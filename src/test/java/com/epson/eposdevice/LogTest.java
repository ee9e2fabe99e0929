/*
 * Tests Log.setLogSettings in three ways. With storage output on, a failing Device call must be
 * written to a file under the app's external files dir, and disabling the log must stop any
 * further writes. With TCP output, entries must reach a listening socket. Settings that are out of
 * range, and listeners that cannot be reached, must be rejected.
 */
package com.epson.eposdevice;

import static com.epson.eposdevice.DeviceTest.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import standin.ShadowDeviceLog;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Putting both annotations on one method makes the same reset run before and after every test.
     */
    @Before
    @After
    public void reset() {
        StandIn.reset();
    }

    @Test
    public void storageLogsCallsUntilDisabled() throws Exception {
        Log.setLogSettings(context, Log.LOG_PERMANENT, Log.LOG_STORAGE, null, 0, 1, Log.LOG_LOW);
        Device device = new Device(context);
        assertError(EposException.ERR_ILLEGAL, () -> device.disconnect());
        // ShadowDeviceLog.FILE names the file that storage output writes to, and reading all its
        // bytes at once captures everything logged so far.
        File file = new File(context.getExternalFilesDir(null), ShadowDeviceLog.FILE);
        String log = new String(Files.readAllBytes(file.toPath()));
        assertTrue(log, log.contains(" disconnect ()"));
        assertTrue(log, log.contains("EposException"));

        Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_DISABLE, null, 0, 1, Log.LOG_LOW);
        assertError(EposException.ERR_ILLEGAL, () -> device.disconnect());
        // Comparing the whole file with the earlier read proves that the second failing call added
        // nothing.
        assertEquals(log, new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void tcpSendsTheEntriesToTheListener() throws Exception {
        // Port 0 asks the system for any free port, and binding to loopback keeps the listener
        // local; getLocalPort then reports which port was chosen.
        try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_TCP, "127.0.0.1", listener.getLocalPort(), 1,
                    Log.LOG_LOW);
            // Nothing is placed at this address; only the logged connect entry matters here, not
            // the result of the connect.
            new Device(context).connect("127.0.0.9", (target, code) -> { });
            // accept returns once the log has connected to the listener, and readLine then yields
            // the first entry sent.
            try (Socket peer = listener.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
                assertTrue(in.readLine().contains("connect (127.0.0.9, "));
            }
        }
    }

    @Test
    public void rejectsBadSettingsAndUnreachableListeners() throws Exception {
        // Values outside the named constants in the period and output positions give ERR_PARAM, as
        // do a null context and a TCP port of 0.
        assertError(EposException.ERR_PARAM,
                () -> Log.setLogSettings(context, 2, Log.LOG_STORAGE, null, 0, 1, Log.LOG_LOW));
        assertError(EposException.ERR_PARAM,
                () -> Log.setLogSettings(context, Log.LOG_TEMPORARY, 3, null, 0, 1, Log.LOG_LOW));
        assertError(EposException.ERR_PARAM,
                () -> Log.setLogSettings(null, Log.LOG_TEMPORARY, Log.LOG_STORAGE, null, 0, 1, Log.LOG_LOW));
        assertError(EposException.ERR_PARAM,
                () -> Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_TCP, "127.0.0.1", 0, 1, Log.LOG_LOW));
        int port;
        // Closing the socket at once leaves a port number on which nothing listens, so the TCP
        // setting must fail with ERR_CONNECT.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertError(EposException.ERR_CONNECT,
                () -> Log.setLogSettings(context, Log.LOG_TEMPORARY, Log.LOG_TCP, "127.0.0.1", port, 1, Log.LOG_LOW));
    }
}
