/*
 * Robolectric tests for CommBox messaging through a StandInCommBoxHost: members connect under
 * their own ids, exchange direct and broadcast messages and read the host's message history.
 * Receive callbacks and send callbacks all feed one events queue, so the assertions also fix the
 * order in which they arrive. setUp connects member "first" before every test.
 */
package com.epson.epos2.commbox;

import static org.junit.Assert.assertArrayEquals;
import static com.epson.epos2.Epos2Assert.assertError;
import static com.epson.Callbacks.next;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.epson.epos2.Epos2CallbackCode;
import com.epson.epos2.Epos2Exception;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;
import standin.StandInCommBoxHost;

@RunWith(RobolectricTestRunner.class)
public class CommBoxTest {

    private static final String HOST = "TCP:127.0.0.1";

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Records code and delivered count; the count is 1 for a direct message, 2 for a broadcast to
     * the two other members, and 0 for an unknown target.
     */
    private final SendMessageCallback sent = (box, code, count) -> events.add(new Object[] {"sent", code, count});
    private CommBox first;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        StandIn.place(HOST, new StandInCommBoxHost("host", "store", "office"));
        first = member("first");
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    /**
     * Each member's listener tags events with its own id, so an event reads as receiving box,
     * sender, receiver, message.
     */
    private CommBox member(String id) throws Epos2Exception {
        CommBox box = new CommBox(context);
        box.setReceiveEventListener((b, sender, receiver, message) -> events.add(new Object[] {id, sender, receiver, message}));
        box.connect(HOST, CommBox.PARAM_DEFAULT, id);
        return box;
    }

    @Test
    public void messagesReachTheirTargetsAndTheHistory() throws Exception {
        CommBox second = member("second");
        member("third");
        assertEquals(CommBox.TRUE, second.getStatus().getConnection());

        first.sendMessage("hello", "second", sent);
        // Only the addressed member receives, and its receive event arrives before the sender's
        // completion callback.
        assertArrayEquals(new Object[] {"second", "first", "second", "hello"}, next(events));
        assertArrayEquals(new Object[] {"sent", Epos2CallbackCode.CODE_SUCCESS, 1}, next(events));
        // An empty receiver broadcasts to every other member; the sender gets no copy of its own
        // message.
        second.sendMessage("to all", "", sent);
        assertArrayEquals(new Object[] {"first", "second", "", "to all"}, next(events));
        assertArrayEquals(new Object[] {"third", "second", "", "to all"}, next(events));
        assertArrayEquals(new Object[] {"sent", Epos2CallbackCode.CODE_SUCCESS, 2}, next(events));

        BlockingQueue<List<? extends Map<String, String>>> histories = new LinkedBlockingQueue<>();
        first.getCommHistory((box, code, list) -> histories.add(list));
        List<? extends Map<String, String>> history = histories.poll(5, TimeUnit.SECONDS);
        // The history holds both messages in send order, the broadcast included, as maps keyed
        // senderId, receiverId and message.
        assertEquals(2, history.size());
        assertEquals(Map.of("senderId", "first", "receiverId", "second", "message", "hello"), history.get(0));
        assertEquals("to all", history.get(1).get("message"));
    }

    @Test
    public void rejectsCallsBeforeConnectAndUnknownTargets() throws Exception {
        CommBox box = new CommBox(context);
        // An unconnected box gets status 5; a null message or callback on a connected box gets 1.
        assertError(5, () -> box.sendMessage("hello", "first", sent));
        assertError(5, () -> box.getCommHistory((b, code, list) -> { }));
        assertError(255, () -> box.connect("TCP:127.0.0.2", CommBox.PARAM_DEFAULT, "box"));
        assertError(1, () -> first.sendMessage(null, "box", sent));
        assertError(1, () -> first.getCommHistory(null));

        // An unknown receiver raises no exception: the call succeeds and the failure arrives
        // through the callback.
        first.sendMessage("hello", "nobody", sent);
        assertArrayEquals(new Object[] {"sent", Epos2CallbackCode.CODE_ERR_NOT_FOUND, 0}, next(events));
    }
}
