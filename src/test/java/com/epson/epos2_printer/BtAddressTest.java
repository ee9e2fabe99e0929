/*
 * Checks that BtAddress keeps answering with a discovery prompt until an address is set, and that
 * the first read leaves user_btdevice.txt in external storage.
 */
package com.epson.epos2_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BtAddressTest {

    private static final String PROMPT = "Please discover printer to proceed";

    @Test
    public void promptsUntilAnAddressIsStored() {
        File stored = new File(Environment.getExternalStorageDirectory(), "user_btdevice.txt");
        BtAddress address = new BtAddress();

        assertEquals(PROMPT, address.get_default_btaddress());
        assertTrue(stored.exists());
        // The file now exists but is empty: still the prompt.
        assertEquals(PROMPT, address.get_default_btaddress());

        address.set_default_btaddress("00:01:90:AA:BB:CC");
        // A new instance is used here, so the set address has to come back through stored state
        // rather than from the first object.
        assertEquals("00:01:90:AA:BB:CC", new BtAddress().get_default_btaddress());
    }
}
