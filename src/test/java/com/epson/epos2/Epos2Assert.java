/*
 * Runs a call and passes only when it throws Epos2Exception whose getErrorStatus equals the
 * expected status.
 */
package com.epson.epos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Asserts that an epos2 call throws Epos2Exception with a given status. */
public final class Epos2Assert {

    private Epos2Assert() {
    }

    public interface Call {
        void run() throws Epos2Exception;
    }

    public static void assertError(int status, Call call) {
        try {
            call.run();
            // The AssertionError from fail is not an Epos2Exception, so it escapes the catch and
            // fails the test whenever the call returns normally.
            fail("no exception");
        } catch (Epos2Exception e) {
            assertEquals(status, e.getErrorStatus());
        }
    }
}
