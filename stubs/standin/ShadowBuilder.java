/*
 * Stand-in for the native side of eposprint's Builder (library "epos2", which cannot be had on
 * this machine): the command buffer. Each add... appends one readable line (the command's name
 * and its arguments, text as given); the buffer is kept until clearCommandBuffer, and
 * Print.sendData reads it by the Builder's handle.
 */
package standin;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = Builder.class, isInAndroidSdk = false)
public class ShadowBuilder {

    private static final Map<Long, List<String>> BUFFERS = new ConcurrentHashMap<>();

    /** The lines of the buffer with that handle, or null when there is none. */
    static List<String> buffer(long handle) {
        List<String> buffer = BUFFERS.get(handle);
        return buffer == null ? null : new ArrayList<>(buffer);
    }

    private static int add(long handle, String name, Object... arguments) {
        List<String> buffer = BUFFERS.get(handle);
        if (buffer == null) {
            return EposException.ERR_ILLEGAL;
        }
        buffer.add(StandInPrinter.line(name, arguments));
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposCreateCommandBuffer(long[] handle, String printerModel, int lang) {
        handle[0] = StandIn.newHandle();
        BUFFERS.put(handle[0], new ArrayList<>());
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposDeleteCommandBuffer(long handle) {
        BUFFERS.remove(handle);
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposClearCommandBuffer(long handle) {
        List<String> buffer = BUFFERS.get(handle);
        if (buffer == null) {
            return EposException.ERR_ILLEGAL;
        }
        buffer.clear();
        return EposException.SUCCESS;
    }

    @Implementation
    protected int eposAddTextAlign(long handle, int align) {
        return add(handle, "addTextAlign", align);
    }

    @Implementation
    protected int eposAddTextLineSpace(long handle, int linespc) {
        return add(handle, "addTextLineSpace", linespc);
    }

    @Implementation
    protected int eposAddTextRotate(long handle, int rotate) {
        return add(handle, "addTextRotate", rotate);
    }

    @Implementation
    protected int eposAddText(long handle, String data) {
        return add(handle, "addText", data);
    }

    @Implementation
    protected int eposAddTextLang(long handle, int lang) {
        return add(handle, "addTextLang", lang);
    }

    @Implementation
    protected int eposAddTextFont(long handle, int font) {
        return add(handle, "addTextFont", font);
    }

    @Implementation
    protected int eposAddTextSmooth(long handle, int smooth) {
        return add(handle, "addTextSmooth", smooth);
    }

    @Implementation
    protected int eposAddTextDouble(long handle, int dw, int dh) {
        return add(handle, "addTextDouble", dw, dh);
    }

    @Implementation
    protected int eposAddTextSize(long handle, int width, int height) {
        return add(handle, "addTextSize", width, height);
    }

    @Implementation
    protected int eposAddTextStyle(long handle, int reverse, int ul, int em, int color) {
        return add(handle, "addTextStyle", reverse, ul, em, color);
    }

    @Implementation
    protected int eposAddTextPosition(long handle, int x) {
        return add(handle, "addTextPosition", x);
    }

    @Implementation
    protected int eposAddFeedUnit(long handle, int unit) {
        return add(handle, "addFeedUnit", unit);
    }

    @Implementation
    protected int eposAddFeedLine(long handle, int line) {
        return add(handle, "addFeedLine", line);
    }

    /** The line names the image's size and placement, and its dark pixels as a BGR sum below 384. */
    @Implementation
    protected int eposAddImage(long handle, byte[] data, int imageWidth, int imageHeight, int x, int y, int width,
            int height, int color, int mode, int halftone, double brightness, int compress) {
        // epos2's Builder turns the image into raster print commands using color, mode, halftone
        // and brightness. This stub only counts dark pixels, reading data as three bytes per
        // pixel, and copies the other arguments into the line as given.
        int dark = 0;
        for (int i = 0; i < data.length; i += 3) {
            dark += (data[i] & 0xff) + (data[i + 1] & 0xff) + (data[i + 2] & 0xff) < 384 ? 1 : 0;
        }
        return add(handle, "addImage", imageWidth + "x" + imageHeight, "dark", dark, x, y, width, height, color,
                mode, halftone, brightness, compress);
    }

    @Implementation
    protected int eposAddLogo(long handle, int key1, int key2) {
        return add(handle, "addLogo", key1, key2);
    }

    @Implementation
    protected int eposAddBarcode(long handle, String data, int type, int hri, int font, int width, int height) {
        return add(handle, "addBarcode", data, type, hri, font, width, height);
    }

    @Implementation
    protected int eposAddSymbol(long handle, String data, int type, int level, int width, int height, int size) {
        return add(handle, "addSymbol", data, type, level, width, height, size);
    }

    @Implementation
    protected int eposAddHLine(long handle, int x1, int x2, int style) {
        return add(handle, "addHLine", x1, x2, style);
    }

    @Implementation
    protected int eposAddVLineBegin(long handle, int x, int style) {
        return add(handle, "addVLineBegin", x, style);
    }

    @Implementation
    protected int eposAddVLineEnd(long handle, int x, int style) {
        return add(handle, "addVLineEnd", x, style);
    }

    @Implementation
    protected int eposAddPageBegin(long handle) {
        return add(handle, "addPageBegin");
    }

    @Implementation
    protected int eposAddPageEnd(long handle) {
        return add(handle, "addPageEnd");
    }

    @Implementation
    protected int eposAddPageArea(long handle, int x, int y, int width, int height) {
        return add(handle, "addPageArea", x, y, width, height);
    }

    @Implementation
    protected int eposAddPageDirection(long handle, int dir) {
        return add(handle, "addPageDirection", dir);
    }

    @Implementation
    protected int eposAddPagePosition(long handle, int x, int y) {
        return add(handle, "addPagePosition", x, y);
    }

    @Implementation
    protected int eposAddPageLine(long handle, int x1, int y1, int x2, int y2, int style) {
        return add(handle, "addPageLine", x1, y1, x2, y2, style);
    }

    @Implementation
    protected int eposAddPageRectangle(long handle, int x1, int y1, int x2, int y2, int style) {
        return add(handle, "addPageRectangle", x1, y1, x2, y2, style);
    }

    @Implementation
    protected int eposAddCut(long handle, int type) {
        return add(handle, "addCut", type);
    }

    @Implementation
    protected int eposAddPulse(long handle, int drawer, int time) {
        return add(handle, "addPulse", drawer, time);
    }

    @Implementation
    protected int eposAddSound(long handle, int pattern, int repeat, int cycle) {
        return add(handle, "addSound", pattern, repeat, cycle);
    }

    @Implementation
    protected int eposAddCommand(long handle, byte[] data, int length) {
        return add(handle, "addCommand", Arrays.copyOf(data, length));
    }

    @Implementation
    protected int eposAddFeedPosition(long handle, int position) {
        return add(handle, "addFeedPosition", position);
    }

    @Implementation
    protected int eposAddLayout(long handle, int type, int width, int height, int marginTop, int marginBottom,
            int offsetCut, int offsetLabel) {
        return add(handle, "addLayout", type, width, height, marginTop, marginBottom, offsetCut, offsetLabel);
    }

    @Implementation
    protected int eposReadLogSettings(String logPath, String sdkName, String sdkVer, String deviceOs,
            String deviceOsVer, String deviceName, String deviceMem, String deviceStorage) {
        return ShadowPrint.settings(logPath, sdkName, sdkVer, deviceOs, deviceOsVer, deviceName, deviceMem,
                deviceStorage);
    }
}
