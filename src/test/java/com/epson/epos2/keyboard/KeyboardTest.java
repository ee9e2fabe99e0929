/*
 * Robolectric tests for Keyboard against a StandInKeyboard: single key presses, prefix-driven
 * string reads, connection events, admin and location text, logging and error statuses. setUp
 * enables StandInLog before the Keyboard is built, so the constructor's own log entries are
 * captured, and sets both listeners before any connect. Key events and string reads go to separate
 * queues and are asserted separately.
 */
package com.epson.epos2.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static com.epson.epos2.Epos2Assert.assertError;
import static com.epson.Callbacks.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;
import standin.StandInKeyboard;
import standin.StandInLog;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private final BlockingQueue<Object[]> keys = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> strings = new LinkedBlockingQueue<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private StandInKeyboard device;
    private Keyboard keyboard;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        StandInLog.enable(log::add);
        device = StandIn.place("USB:keyboard", new StandInKeyboard("keyboard", "store", "counter 1"));
        keyboard = new Keyboard(RuntimeEnvironment.getApplication());
        keyboard.setKeyPressEventListener((k, code, ascii) -> keys.add(new Object[] {code, ascii}));
        keyboard.setReadStringEventListener((k, read, prefix) -> strings.add(new Object[] {read, prefix}));
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    @Test
    public void keysArriveAndPrefixedStringsAreRead() throws Exception {
        keyboard.connect("USB:keyboard", Keyboard.PARAM_DEFAULT);
        device.press(Keyboard.VK_A, "a");
        assertArrayEquals(new Object[] {Keyboard.VK_A, "a"}, next(keys));

        keyboard.setPrefix(new int[] {Keyboard.VK_F1, Keyboard.VK_F2});
        assertArrayEquals(new int[] {Keyboard.VK_F1, Keyboard.VK_F2}, keyboard.getPrefix());
        device.press(Keyboard.VK_RETURN, "\r");
        // The "a" pressed earlier ends at the return key; no prefix key came before it, so the
        // reported prefix is 0.
        assertArrayEquals(new Object[] {"a", 0}, next(strings));
        // F2 is one of the prefixes set above, so the next string read carries it as its prefix.
        device.press(Keyboard.VK_F2, "");
        device.type("42");
        assertArrayEquals(new Object[] {"42", Keyboard.VK_F2}, next(strings));
        // Drops the key events queued by the presses since the prefix was set, so the check after
        // disconnect sees only new ones.
        keys.clear();
        keyboard.disconnect();
        device.type("7");
        // awaitIdle lets any late delivery land before asserting that none came.
        StandIn.awaitIdle();
        assertEquals(0, keys.size());
    }

    @Test
    public void reportsStatusTextAndConnectionEvents() throws Exception {
        // The constructor closes with a return entry (type 1, result 0), as every constructor does.
        assertTrue(log.stream().anyMatch(entry -> entry.matches("epos2 1 \\d+ Keyboard 0 .*")));
        BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
        keyboard.setConnectionEventListener((k, type) -> events.add(type));
        assertEquals(Keyboard.FALSE, keyboard.getStatus().getConnection());
        keyboard.connect("USB:keyboard", Keyboard.PARAM_DEFAULT);
        assertEquals(Keyboard.TRUE, keyboard.getStatus().getConnection());
        assertEquals("store", keyboard.getAdmin());
        assertEquals("counter 1", keyboard.getLocation());

        // Drop, restore and close produce reconnecting, reconnect and disconnect events in that
        // order, after which the status reads FALSE.
        device.dropConnection();
        device.restoreConnection();
        device.closeConnection();
        assertEquals(Keyboard.EVENT_RECONNECTING, (int) events.poll(5, TimeUnit.SECONDS));
        assertEquals(Keyboard.EVENT_RECONNECT, (int) events.poll(5, TimeUnit.SECONDS));
        assertEquals(Keyboard.EVENT_DISCONNECT, (int) events.poll(5, TimeUnit.SECONDS));
        assertEquals(Keyboard.FALSE, keyboard.getStatus().getConnection());
    }

    @Test
    public void rejectsBadTargetsStatesAndPrefixes() throws Exception {
        assertError(1, () -> keyboard.connect(null, Keyboard.PARAM_DEFAULT));
        // A target with no address part is a parameter error, 1; an unplaced target gives 255; the
        // wrong connection state gives 5.
        assertError(1, () -> keyboard.connect("USB", Keyboard.PARAM_DEFAULT));
        assertError(255, () -> keyboard.connect("TCP:127.0.0.9", Keyboard.PARAM_DEFAULT));
        assertError(5, () -> keyboard.disconnect());
        assertError(1, () -> keyboard.setPrefix(null));
        keyboard.connect("USB:keyboard", Keyboard.PARAM_DEFAULT);
        assertError(5, () -> keyboard.connect("USB:keyboard", Keyboard.PARAM_DEFAULT));
    }
}
