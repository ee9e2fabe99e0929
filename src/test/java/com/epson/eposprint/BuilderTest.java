/*
 * Tests Builder by sending its buffer to a StandIn printer through a Print opened over TCP in
 * setUp, then comparing the printed list, which records each command as its name followed by its
 * argument values. Each group of commands is checked in call order: text, graphics, ruled lines
 * and pages, and cutting and drawer commands. Buffer reuse and null arguments are tested as well.
 */
package com.epson.eposprint;

import static com.epson.eposprint.PrintTest.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandIn;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

    private StandInPrinter device;
    private Print print;
    private Builder builder;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        device = StandIn.place("TCP:127.0.0.1", new StandInPrinter("R-80", "store", "counter 1"));
        print = new Print(RuntimeEnvironment.getApplication());
        print.openPrinter(Print.DEVTYPE_TCP, "127.0.0.1");
        // The Builder holds no reference to the Print; its buffer reaches the printer only when
        // passed to sendData.
        builder = new Builder("R-80", Builder.MODEL_ANK);
    }

    @After
    public void tearDown() {
        StandIn.reset();
    }

    /** Sends the builder's buffer and returns the status. */
    private int send() throws EposException {
        // A one-element array serves as the out parameter for the printer status.
        int[] status = new int[1];
        print.sendData(builder, 10000, status);
        // Masking with ST_PRINT_SUCCESS checks only that bit, so other bits such as drawer kick
        // may also be set; the full status is returned so callers can check them.
        assertEquals(Print.ST_PRINT_SUCCESS, status[0] & Print.ST_PRINT_SUCCESS);
        return status[0];
    }

    @Test
    public void printsTextWithItsAttributesAndFeeds() throws Exception {
        builder.addTextLang(Builder.LANG_EN);
        builder.addTextAlign(Builder.ALIGN_CENTER);
        builder.addTextFont(Builder.FONT_B);
        builder.addTextSize(2, 2);
        builder.addTextStyle(Builder.FALSE, Builder.TRUE, Builder.TRUE, Builder.COLOR_1);
        builder.addTextLineSpace(30);
        builder.addTextRotate(Builder.FALSE);
        builder.addTextSmooth(Builder.TRUE);
        builder.addTextDouble(Builder.TRUE, Builder.FALSE);
        builder.addTextPosition(10);
        builder.addText("Total 9.99\n");
        builder.addFeedUnit(30);
        builder.addFeedLine(2);
        send();
        // Each line records the constant's value in call order; for example, ALIGN_CENTER shows as
        // 1 and FONT_B as 1.
        assertEquals(List.of("addTextLang 0", "addTextAlign 1", "addTextFont 1", "addTextSize 2 2",
                "addTextStyle 0 1 1 1", "addTextLineSpace 30", "addTextRotate 0", "addTextSmooth 1",
                "addTextDouble 1 0", "addTextPosition 10", "addText Total 9.99\n", "addFeedUnit 30",
                "addFeedLine 2"), device.printed());
    }

    @Test
    public void printsAnImageALogoABarcodeAndASymbol() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(1, 1, Color.BLACK);
        builder.addImage(bitmap, 0, 0, 4, 2, Builder.COLOR_1);
        builder.addLogo(32, 33);
        builder.addBarcode("01209457", Builder.BARCODE_CODE39, Builder.HRI_BELOW, Builder.FONT_A, 2, 100);
        builder.addSymbol("https://example.com", Builder.SYMBOL_QRCODE_MODEL_2, Builder.LEVEL_M, 3, 3, 0);
        send();
        // The image line starts with the 4x2 bitmap size and a dark count of 2, matching the two
        // pixels set black above.
        assertEquals(List.of("addImage 4x2 dark 2 0 0 4 2 1 -2 -2 -2.0 -2", "addLogo 32 33",
                "addBarcode 01209457 6 2 0 2 100", "addSymbol https://example.com 3 10 3 3 0"), device.printed());
    }

    @Test
    public void printsRuledLinesAndAPage() throws Exception {
        builder.addHLine(0, 100, Builder.LINE_THIN);
        builder.addVLineBegin(10, Builder.LINE_MEDIUM);
        builder.addVLineEnd(10, Builder.LINE_MEDIUM);
        builder.addPageBegin();
        builder.addPageArea(0, 0, 200, 100);
        builder.addPageDirection(Builder.DIRECTION_TOP_TO_BOTTOM);
        builder.addPagePosition(0, 30);
        builder.addPageLine(0, 0, 100, 0, Builder.LINE_THICK);
        builder.addPageRectangle(0, 0, 100, 50, Builder.LINE_THIN_DOUBLE);
        builder.addPageEnd();
        send();
        // Here DIRECTION_TOP_TO_BOTTOM records as 3, LINE_THIN_DOUBLE as 3, LINE_MEDIUM as 1 and
        // LINE_THICK as 2.
        assertEquals(List.of("addHLine 0 100 0", "addVLineBegin 10 1", "addVLineEnd 10 1", "addPageBegin",
                "addPageArea 0 0 200 100", "addPageDirection 3", "addPagePosition 0 30", "addPageLine 0 0 100 0 2",
                "addPageRectangle 0 0 100 50 3", "addPageEnd"), device.printed());
    }

    @Test
    public void cutsPulsesTheDrawerSoundsAndSendsRawCommandsAndALayout() throws Exception {
        builder.addLayout(Builder.LAYOUT_RECEIPT, 580, 0, 0, 0, 0, 0);
        builder.addFeedPosition(Builder.FEED_CUTTING);
        builder.addCut(Builder.CUT_FEED);
        builder.addPulse(Builder.DRAWER_1, Builder.PULSE_100);
        builder.addSound(Builder.PATTERN_A, 1);
        builder.addCommand(new byte[] {0x1b, 0x40});
        int status = send();
        assertEquals(List.of("addLayout 0 580 0 0 0 0 0", "addFeedPosition 1", "addCut 1", "addPulse 0 0",
                "addSound 1 1 -2", "addCommand [27, 64]"), device.printed());
        // The pulse leaves the drawer open and the sound turns the buzzer on, and both also show
        // as bits in the returned status.
        assertTrue(device.isDrawerOpen());
        assertTrue(device.isBuzzer());
        assertEquals(Print.ST_DRAWER_KICK | Print.ST_BUZZER, status & (Print.ST_DRAWER_KICK | Print.ST_BUZZER));
    }

    @Test
    public void keepsItsBufferUntilCleared() throws Exception {
        builder.addText("copy");
        // Sending does not empty the buffer, so the second send prints copy again. After
        // clearCommandBuffer the third send still reports success but prints nothing, so the list
        // ends with two entries.
        send();
        send();
        builder.clearCommandBuffer();
        send();
        assertEquals(List.of("addText copy", "addText copy"), device.printed());
    }

    @Test
    public void rejectsNullArguments() throws Exception {
        // Both constructors refuse a null model name with ERR_PARAM, and each add method does the
        // same for a null data argument.
        assertError(EposException.ERR_PARAM, () -> new Builder(null, Builder.MODEL_ANK));
        assertError(EposException.ERR_PARAM, () -> new Builder(null, Builder.MODEL_ANK, RuntimeEnvironment.getApplication()));
        assertError(EposException.ERR_PARAM, () -> builder.addText(null));
        assertError(EposException.ERR_PARAM, () -> builder.addImage(null, 0, 0, 4, 2, Builder.COLOR_1));
        assertError(EposException.ERR_PARAM, () -> builder.addBarcode(null, Builder.BARCODE_CODE39, 0, 0, 2, 100));
        assertError(EposException.ERR_PARAM, () -> builder.addSymbol(null, Builder.SYMBOL_QRCODE_MODEL_2, 0, 3, 3, 0));
        assertError(EposException.ERR_PARAM, () -> builder.addCommand(null));
    }
}
