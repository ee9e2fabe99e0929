/*
 * Wraps a command buffer that lives in the native library loaded by the static block, so Java code
 * can build printer commands through typed calls. A constructor asks the native side to create the
 * buffer and keeps the returned handle in mCommandHandle. Each add method, directly or through a
 * fuller overload, passes that handle and its arguments to one matching native function, and turns
 * a nonzero result into an EposException carrying that code. addImage does the most work in Java:
 * it flattens any Bitmap into packed BGR bytes over white before the native call. The handle is
 * shared by all calls and is deleted only in finalize.
 */
package com.epson.eposprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Owns one native command buffer per instance; its handle is reachable from outside only through
 * the protected getHandle.
 */
public class Builder {

    /**
     * Native handle of the command buffer, passed as the first argument of every buffer call; 0
     * means no buffer has been created yet or finalize has already deleted it.
     */
    private long                    mCommandHandle                      = 0;

    /**
     * Smallest bitmap dimensions addImage accepts; a bitmap 0 pixels wide or high is rejected with
     * ERR_PARAM before any pixel work.
     */
    private static final int        MIN_IMAGE_WIDTH                     = 1;
    private static final int        MIN_IMAGE_HEIGHT                    = 1;

    /**
     * On/off values as ints, since the add methods take only int, double, String and byte[]
     * parameters and never pass a boolean to the native side.
     */
    public static final int         TRUE                                = 1;
    public static final int         FALSE                               = 0;

    public static final int         COLOR_NONE                          = 0;
    public static final int         COLOR_1                             = 1;
    public static final int         COLOR_2                             = 2;
    public static final int         COLOR_3                             = 3;
    public static final int         COLOR_4                             = 4;

    /**
     * Sentinels that differ from every other constant in this class, all of which are zero or
     * positive; PARAM_DEFAULT is what the shorter addImage and addSound overloads fill in for
     * omitted arguments.
     */
    public static final int         PARAM_UNSPECIFIED                   = -1;
    public static final int         PARAM_DEFAULT                       = -2;

    public static final int         MODEL_ANK                           = 0;
    public static final int         MODEL_JAPANESE                      = 1;
    public static final int         MODEL_CHINESE                       = 2;
    public static final int         MODEL_TAIWAN                        = 3;
    public static final int         MODEL_KOREAN                        = 4;
    public static final int         MODEL_THAI                          = 5;
    public static final int         MODEL_SOUTHASIA                     = 6;

    // Language
    public static final int         LANG_EN                             = 0;
    public static final int         LANG_JA                             = 1;
    public static final int         LANG_ZH_CN                          = 2;
    public static final int         LANG_ZH_TW                          = 3;
    public static final int         LANG_KO                             = 4;
    public static final int         LANG_TH                             = 5;
    public static final int         LANG_VI                             = 6;

    // Alignment
    public static final int         ALIGN_LEFT                          = 0;
    public static final int         ALIGN_CENTER                        = 1;
    public static final int         ALIGN_RIGHT                         = 2;

    // Line style
    public static final int         LINE_THIN                           = 0;
    public static final int         LINE_MEDIUM                         = 1;
    public static final int         LINE_THICK                          = 2;
    public static final int         LINE_THIN_DOUBLE                    = 3;
    public static final int         LINE_MEDIUM_DOUBLE                  = 4;
    public static final int         LINE_THICK_DOUBLE                   = 5;

    // Font
    public static final int         FONT_A                              = 0;
    public static final int         FONT_B                              = 1;
    public static final int         FONT_C                              = 2;
    public static final int         FONT_D                              = 3;
    public static final int         FONT_E                              = 4;

    // Barcode type
    public static final int         BARCODE_UPC_A                       = 0;
    public static final int         BARCODE_UPC_E                       = 1;
    public static final int         BARCODE_EAN13                       = 2;
    public static final int         BARCODE_JAN13                       = 3;
    public static final int         BARCODE_EAN8                        = 4;
    public static final int         BARCODE_JAN8                        = 5;
    public static final int         BARCODE_CODE39                      = 6;
    public static final int         BARCODE_ITF                         = 7;
    public static final int         BARCODE_CODABAR                     = 8;
    public static final int         BARCODE_CODE93                      = 9;
    public static final int         BARCODE_CODE128                     = 10;
    public static final int         BARCODE_GS1_128                         = 11;
    public static final int         BARCODE_GS1_DATABAR_OMNIDIRECTIONAL     = 12;
    public static final int         BARCODE_GS1_DATABAR_TRUNCATED           = 13;
    public static final int         BARCODE_GS1_DATABAR_LIMITED             = 14;
    public static final int         BARCODE_GS1_DATABAR_EXPANDED            = 15;

    // HRI
    public static final int         HRI_NONE                            = 0;
    public static final int         HRI_ABOVE                           = 1;
    public static final int         HRI_BELOW                           = 2;
    public static final int         HRI_BOTH                            = 3;

    // Symbol type
    public static final int         SYMBOL_PDF417_STANDARD              = 0;
    public static final int         SYMBOL_PDF417_TRUNCATED             = 1;
    public static final int         SYMBOL_QRCODE_MODEL_1               = 2;
    public static final int         SYMBOL_QRCODE_MODEL_2               = 3;
    public static final int         SYMBOL_MAXICODE_MODE_2              = 4;
    public static final int         SYMBOL_MAXICODE_MODE_3              = 5;
    public static final int         SYMBOL_MAXICODE_MODE_4              = 6;
    public static final int         SYMBOL_MAXICODE_MODE_5              = 7;
    public static final int         SYMBOL_MAXICODE_MODE_6              = 8;
    public static final int         SYMBOL_GS1_DATABAR_STACKED                  = 9;
    public static final int         SYMBOL_GS1_DATABAR_STACKED_OMNIDIRECTIONAL  = 10;
    public static final int         SYMBOL_GS1_DATABAR_EXPANDED_STACKED         = 11;
    public static final int         SYMBOL_AZTECCODE_FULLRANGE                  = 12;
    public static final int         SYMBOL_AZTECCODE_COMPACT                    = 13;
    public static final int         SYMBOL_DATAMATRIX_SQUARE                    = 14;
    public static final int         SYMBOL_DATAMATRIX_RECTANGLE_8               = 15;
    public static final int         SYMBOL_DATAMATRIX_RECTANGLE_12              = 16;
    public static final int         SYMBOL_DATAMATRIX_RECTANGLE_16              = 17;

    // Symbol level
    public static final int         LEVEL_0                             = 0;
    public static final int         LEVEL_1                             = 1;
    public static final int         LEVEL_2                             = 2;
    public static final int         LEVEL_3                             = 3;
    public static final int         LEVEL_4                             = 4;
    public static final int         LEVEL_5                             = 5;
    public static final int         LEVEL_6                             = 6;
    public static final int         LEVEL_7                             = 7;
    public static final int         LEVEL_8                             = 8;
    public static final int         LEVEL_L                             = 9;
    public static final int         LEVEL_M                             = 10;
    public static final int         LEVEL_Q                             = 11;
    public static final int         LEVEL_H                             = 12;
    public static final int         LEVEL_DEFAULT                       = 13;

    // Cut type
    public static final int         CUT_NO_FEED                         = 0;
    public static final int         CUT_FEED                            = 1;
    public static final int         CUT_RESERVE                         = 2;

    // Drawer
    public static final int         DRAWER_1                            = 0;
    public static final int         DRAWER_2                            = 1;

    // Pulse time
    public static final int         PULSE_100                           = 0;
    public static final int         PULSE_200                           = 1;
    public static final int         PULSE_300                           = 2;
    public static final int         PULSE_400                           = 3;
    public static final int         PULSE_500                           = 4;

    // Pattern
    public static final int         PATTERN_A                           = 1;
    public static final int         PATTERN_B                           = 2;
    public static final int         PATTERN_C                           = 3;
    public static final int         PATTERN_D                           = 4;
    public static final int         PATTERN_E                           = 5;
    public static final int         PATTERN_ERROR                       = 6;
    public static final int         PATTERN_PAPER_END                   = 7;
    public static final int         PATTERN_1                           = 8;
    public static final int         PATTERN_2                           = 9;
    public static final int         PATTERN_3                           = 10;
    public static final int         PATTERN_4                           = 11;
    public static final int         PATTERN_5                           = 12;
    public static final int         PATTERN_6                           = 13;
    public static final int         PATTERN_7                           = 14;
    public static final int         PATTERN_8                           = 15;
    public static final int         PATTERN_9                           = 16;
    public static final int         PATTERN_10                          = 17;

    // Mode
    public static final int         MODE_MONO                           = 0;
    public static final int         MODE_GRAY16                         = 1;

    // Halftone
    public static final int         HALFTONE_DITHER                     = 0;
    public static final int         HALFTONE_ERROR_DIFFUSION            = 1;
    public static final int         HALFTONE_THRESHOLD                  = 2;

    // Compress
    public static final int         COMPRESS_NONE                       = 0;
    public static final int         COMPRESS_DEFLATE                    = 1;

    // Feed type
    public static final int         FEED_PEELING                        = 0;
    public static final int         FEED_CUTTING                        = 1;
    public static final int         FEED_CURRENT_TOF                    = 2;
    public static final int         FEED_NEXT_TOF                       = 3;

    // print direction
    public static final int         DIRECTION_LEFT_TO_RIGHT             = 0;
    public static final int         DIRECTION_BOTTOM_TO_TOP             = 1;
    public static final int         DIRECTION_RIGHT_TO_LEFT             = 2;
    public static final int         DIRECTION_TOP_TO_BOTTOM             = 3;

    public static final int         LAYOUT_RECEIPT                      = 0;
    public static final int         LAYOUT_LABEL                        = 1;
    public static final int         LAYOUT_LABEL_BM                     = 2;
    public static final int         LAYOUT_RECEIPT_BM                   = 3;

    static {
        // Runs when the class is initialized and loads the library behind every native method
        // below; only NoClassDefFoundError is caught and ignored, so any other error thrown while
        // loading leaves the class uninitialized.
        try {
            System.loadLibrary("epos2");
        }
        catch (NoClassDefFoundError ex) {
        }
    }

    /**
     * Creates the native buffer for the given model name and language without any log setup. A
     * null model is rejected in Java before the native call, and a nonzero native result is
     * thrown, so a constructed Builder always holds a handle returned by the native side.
     */
    public Builder(String printerModel, int lang)
        throws EposException
    {
        // One-element array used as an out-parameter, because a Java long is passed by value;
        // handle[0] is read only after a zero return.
        long[]  handle = { 0 };

        // Stays 0 until creation succeeds, so if the constructor throws and the object is later
        // finalized, the delete call receives 0.
        mCommandHandle = 0;

        if (printerModel == null) {
            throw new EposException(EposException.ERR_PARAM);
        }

        int ret = eposCreateCommandBuffer(handle, printerModel, lang);

        if (ret != 0) {
            throw new EposException(ret);
        }

        mCommandHandle = handle[0];
    }

    /**
     * Works like the two-argument constructor, but first passes log settings and device details to
     * the native side; that log step can fail silently without stopping buffer creation.
     */
    public Builder(String printerModel, int lang, Context context)
            throws EposException
    {
        long[]  handle = { 0 };

        mCommandHandle = 0;

        if (printerModel == null) {
            throw new EposException(EposException.ERR_PARAM);
        }

        // Values used for the log call; logPath keeps its initial value when there is no context
        // or the external files directory cannot be read.
        String logPath = "";
        String logSdkName = "ePOS-Print SDK for Android";
        String logSdkVer = "1.9.0";
        String logDeviceOs = "Android";
        String logDeviceOsVer = Build.VERSION.RELEASE;
        String logDeviceName = Build.MODEL;

        if (context != null) {
            try {
                File logFilesDir;
                // getExternalFilesDir can return null, and then toString throws a
                // NullPointerException; the catch below absorbs it and logPath stays unchanged.
                logFilesDir = context.getExternalFilesDir(null);
                logPath = logFilesDir.toString();
            } catch (Exception ex) {
            }
        }

        // Total and free bytes of the filesystem holding the data directory, plus free bytes on
        // external storage; each helper returns -1 if StatFs rejects its path.
        long ramSize = getTotalMemorySize(Environment.getDataDirectory());
        long ramFree = getFreeMemorySize(Environment.getDataDirectory());
        long externalStorageFree = getFreeMemorySize(Environment.getExternalStorageDirectory());
        // For example, 2000000000 bytes free of 8000000000 gives "2000000000/8000000000"; the
        // storage string ends with a newline.
        String logDeviceMem = String.format("%d/%d", ramFree, ramSize);
        String logDeviceStorage = String.format("%d\n", externalStorageFree);

        // Any exception from the native log setup is swallowed, so log configuration never
        // prevents the buffer from being created.
        try {
            eposReadLogSettings(logPath, logSdkName, logSdkVer, logDeviceOs, logDeviceOsVer, logDeviceName, logDeviceMem, logDeviceStorage);
        } catch (Exception ex) {
        }

        // Creation comes after the log call, so the native side already holds the log settings
        // when the buffer is made.
        int ret = eposCreateCommandBuffer(handle, printerModel, lang);

        if (ret != 0) {
            throw new EposException(ret);
        }

        mCommandHandle = handle[0];
    }

    /**
     * Gives subclasses and same-package code the raw handle; the value is 0 only before a
     * constructor stores it or after finalize has run.
     */
    protected long getHandle() {
        return mCommandHandle;
    }

    /**
     * Deletes the native buffer when the object is garbage-collected. The finally block deletes
     * the buffer even if super.finalize throws, and zeroing the handle afterwards stops getHandle
     * from returning the deleted value.
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        try {
            super.finalize();
        }
        finally {
            eposDeleteCommandBuffer(mCommandHandle);
            mCommandHandle = 0;
        }
    }

    /**
     * The native return code is not checked here, so this method never throws EposException.
     */
    public void clearCommandBuffer() {
    	eposClearCommandBuffer(mCommandHandle);
    }

	/**
	 * Like each simple add method below, passes its argument unchanged with the handle and turns a
	 * nonzero native result into EposException; no range check happens in Java, so values outside
	 * the ALIGN_ group are passed through as they are.
	 */
	public void addTextAlign(int align)
		throws EposException
	{
		int ret = eposAddTextAlign(mCommandHandle, align);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextLineSpace(int linespc)
		throws EposException
	{
		int ret = eposAddTextLineSpace(mCommandHandle, linespc);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextRotate(int rotate)
		throws EposException
	{
		int ret = eposAddTextRotate(mCommandHandle, rotate);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addText(String data)
		throws EposException
	{
		// Null is rejected before the JNI call and reported as ERR_PARAM, the same way as the
		// other null checks in this class.
		if (data == null) {
			throw new EposException(EposException.ERR_PARAM);
		}

		int ret = eposAddText(mCommandHandle, data);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextLang(int lang)
		throws EposException
	{
		int ret = eposAddTextLang(mCommandHandle, lang);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextFont(int font)
		throws EposException
	{
		int ret = eposAddTextFont(mCommandHandle, font);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextSmooth(int smooth)
		throws EposException
	{
		int ret = eposAddTextSmooth(mCommandHandle, smooth);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextDouble(int dw, int dh)
		throws EposException
	{
		int ret = eposAddTextDouble(mCommandHandle, dw, dh);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextSize(int width, int height)
		throws EposException
	{
		int ret = eposAddTextSize(mCommandHandle, width, height);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextStyle(int reverse, int ul, int em, int color)
		throws EposException
	{
		int ret = eposAddTextStyle(mCommandHandle, reverse, ul, em, color);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addTextPosition(int x)
		throws EposException
	{
		int ret = eposAddTextPosition(mCommandHandle, x);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addFeedUnit(int unit)
		throws EposException
	{
		int ret = eposAddFeedUnit(mCommandHandle, unit);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addFeedLine(int line)
		throws EposException
	{
		int ret = eposAddFeedLine(mCommandHandle, line);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

    /**
     * Shortest image overload: mode, halftone, brightness and compress all become PARAM_DEFAULT,
     * and brightness receives it widened to the double -2.0.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color)
        throws EposException
    {
        addImage(data, x, y, width, height, color, PARAM_DEFAULT, PARAM_DEFAULT, PARAM_DEFAULT, PARAM_DEFAULT);
    }

    /**
     * Leaves only compress at PARAM_DEFAULT, then delegates to the full overload.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness)
        throws EposException
    {
        addImage(data, x, y, width, height, color, mode, halftone, brightness, PARAM_DEFAULT);
    }

    /**
     * Converts the bitmap into an array of 3 bytes per pixel in blue, green, red order, filled row
     * by row from the top and left to right within each row, with transparency flattened onto
     * white. It then passes that array and the bitmap's pixel size to the native side, together
     * with the placement and rendering arguments unchanged. Memory failures during conversion
     * surface as ERR_MEMORY, not as OutOfMemoryError.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress)
            throws EposException
	{
		if (data == null) {
			throw new EposException(EposException.ERR_PARAM);
		}

        int w = data.getWidth();
        int h = data.getHeight();

        if (MIN_IMAGE_WIDTH > w || MIN_IMAGE_HEIGHT > h) {
            throw new EposException(EposException.ERR_PARAM);
        }

        byte[] dataBGR;

        try {

            Bitmap argbBitmap;

            // ARGB_8888 bitmaps are read directly; any other config is first copied into a new
            // immutable ARGB_8888 bitmap, which the loop reads instead of the original.
            if (data.getConfig() == Bitmap.Config.ARGB_8888) {
                argbBitmap = data;
            }
            else {
                argbBitmap = data.copy(Bitmap.Config.ARGB_8888, false);

                // Bitmap.copy returns null when the copy cannot be made, and that is reported as
                // ERR_MEMORY.
                if (argbBitmap == null) {
                    throw new EposException(EposException.ERR_MEMORY);
                }
            }

            // Holds one row of pixels at a time, so only w ints are needed next to the output
            // array rather than a full w by h int array.
            int[] buffer = new int[w];
            int j = 0;
            int colorARGB, alpha, red, green, blue;
            // Lookup table of 1 - i/255 for each channel value i, built once per call so the blend
            // below does no division per channel; for example, entry 0 is 1.0, entry 51 is 0.8 and
            // entry 255 is 0.0.
            double[] alphaCoefficient = new double[256];

            for (int i = 0; i < alphaCoefficient.length; i++) {
                alphaCoefficient[i] = (double) 1 - (double) i / 255;
            }

            // Three bytes per pixel, rows packed with no padding: a 100 by 50 bitmap needs 15000
            // bytes, and j walks this array in order.
            dataBGR = new byte[w * 3 * h];

            for (int y2 = 0; y2 < h; y2++) {

                // Reads row y2 into buffer from index 0, with stride w and a height of one row.
                argbBitmap.getPixels(buffer, 0, w, 0, y2, w, 1);

                for (int x2 = 0; x2 < w; x2++) {

                    colorARGB = buffer[x2];
                    // Masking with 0xFF after each shift keeps each channel in 0 to 255; without
                    // the mask, the arithmetic shift would carry the sign bit into alpha when
                    // alpha is 128 or more.
                    alpha = ((colorARGB >> 24) & 0x000000FF);
                    red = ((colorARGB >> 16) & 0x000000FF);
                    green = ((colorARGB >> 8) & 0x000000FF);
                    blue = (colorARGB & 0x000000FF);

                    // Opaque pixels keep their colors and transparent ones become white. Partial
                    // alpha blends each channel over white as 255 - alpha * (1 - c/255): alpha 128
                    // with a channel of 0 gives 127, and with 255 gives 255. The result stays
                    // within 0 to 255, is truncated and is stored as a byte, so values above 127
                    // keep their bit pattern as negative bytes.
                    if (255 == alpha) {
                        // opaque
                        dataBGR[j] = (byte) blue;
                        dataBGR[j + 1] = (byte) green;
                        dataBGR[j + 2] = (byte) red;
                    }
                    else if (0 == alpha) {
                        // transparent
                        dataBGR[j] = (byte) 0xFF;
                        dataBGR[j + 1] = (byte) 0xFF;
                        dataBGR[j + 2] = (byte) 0xFF;
                    }
                    else {
                        // semi-transparent
                        dataBGR[j] = (byte) (255 - (alpha * alphaCoefficient[blue]));
                        dataBGR[j + 1] = (byte) (255 - (alpha * alphaCoefficient[green]));
                        dataBGR[j + 2] = (byte) (255 - (alpha * alphaCoefficient[red]));
                    }

                    // Advances to the next pixel's three bytes; after the last pixel, j equals w *
                    // 3 * h.
                    j += 3;
                }
            }

            // imageWidth and imageHeight are the bitmap's own pixel size, separate from the
            // caller's x, y, width and height, which pass through unchanged like mode, halftone,
            // brightness and compress.
            int ret = eposAddImage(mCommandHandle, dataBGR, w, h, x, y, width, height, color, mode, halftone, brightness, compress);

            if (ret != 0) {
                throw new EposException(ret);
            }
        }
        catch (OutOfMemoryError ex) {
            // Covers the copy, the lookup table, the row buffer and the BGR array, so low memory
            // reaches callers through the same EposException path as native errors.
            throw new EposException(EposException.ERR_MEMORY);
        }
	}

    /**
     * Both key values pass through unchecked; only the native result decides whether an exception
     * is thrown.
     */
    public void addLogo(int key1, int key2)
        throws EposException
	{
		int ret = eposAddLogo(mCommandHandle, key1, key2);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

    /**
     * Only the null check on data happens in Java; type, hri and font match the BARCODE_, HRI_ and
     * FONT_ groups by name and pass through unchanged.
     */
    public void addBarcode(String data, int type, int hri, int font, int width, int height)
        throws EposException
	{
		if (data == null) {
			throw new EposException(EposException.ERR_PARAM);
		}

        int ret = eposAddBarcode(mCommandHandle, data, type, hri, font, width, height);

        if (ret != 0) {
            throw new EposException(ret);
        }
    }

    /**
     * Follows the same pattern as addBarcode: data must be non-null, and type and level match the
     * SYMBOL_ and LEVEL_ groups by name, including LEVEL_DEFAULT.
     */
    public void addSymbol(String data, int type, int level, int width, int height, int size)
            throws EposException
    {
        if (data == null) {
            throw new EposException(EposException.ERR_PARAM);
        }

        int ret = eposAddSymbol(mCommandHandle, data, type, level, width, height, size);

        if (ret != 0) {
            throw new EposException(ret);
        }
    }

	public void addHLine(int x1, int x2, int style)
		throws EposException
	{
		int ret = eposAddHLine(mCommandHandle, x1, x2, style);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * Begin and end are separate calls, and this class keeps no state linking them, so nothing in
	 * Java checks that they come in pairs.
	 */
	public void addVLineBegin(int x, int style)
		throws EposException
	{
		int ret = eposAddVLineBegin(mCommandHandle, x, style);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addVLineEnd(int x, int style)
		throws EposException
	{
		int ret = eposAddVLineEnd(mCommandHandle, x, style);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * Like the vertical-line pair, begin and end carry no Java-side state, so their order is not
	 * checked here.
	 */
	public void addPageBegin()
		throws EposException
	{
		int ret = eposAddPageBegin(mCommandHandle);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addPageEnd()
		throws EposException
	{
		int ret = eposAddPageEnd(mCommandHandle);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addPageArea(int x, int y, int width, int height)
		throws EposException
	{
		int ret = eposAddPageArea(mCommandHandle, x, y, width, height);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * dir matches the DIRECTION_ group by name.
	 */
	public void addPageDirection(int dir)
		throws EposException
	{
		int ret = eposAddPageDirection(mCommandHandle, dir);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	public void addPagePosition(int x, int y)
		throws EposException
	{
		int ret = eposAddPagePosition(mCommandHandle, x, y);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

    public void addPageLine(int x1, int y1, int x2, int y2, int style)
        throws EposException
	{
		int ret = eposAddPageLine(mCommandHandle, x1, y1, x2, y2, style);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

    public void addPageRectangle(int x1, int y1, int x2, int y2, int style)
        throws EposException
	{
		int ret = eposAddPageRectangle(mCommandHandle, x1, y1, x2, y2, style);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * type matches the CUT_ group by name.
	 */
	public void addCut(int type)
		throws EposException
	{
		int ret = eposAddCut(mCommandHandle, type);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * drawer and time match the DRAWER_ and PULSE_ groups; time takes the index value, so
	 * PULSE_100 is 0 rather than 100.
	 */
	public void addPulse(int drawer, int time)
		throws EposException
	{
		int ret = eposAddPulse(mCommandHandle, drawer, time);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * The two-argument form passes PARAM_DEFAULT as cycle.
	 */
	public void addSound(int pattern, int repeat)
		throws EposException
	{
		addSound(pattern, repeat, PARAM_DEFAULT);
	}

	public void addSound(int pattern, int repeat, int cycle)
		throws EposException
	{
		int ret = eposAddSound(mCommandHandle, pattern, repeat, cycle);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * Raw bytes are passed on without inspection, with their length taken from the array; an empty
	 * array is passed with length 0.
	 */
	public void addCommand(byte[] data)
		throws EposException
	{
		if (data == null) {
			throw new EposException(EposException.ERR_PARAM);
		}

		int ret = eposAddCommand(mCommandHandle, data, data.length);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * position matches the FEED_ group by name.
	 */
	public void addFeedPosition(int position)
		throws EposException
	{
		int ret = eposAddFeedPosition(mCommandHandle, position);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * type matches the LAYOUT_ group by name; the size, margin and offset values pass through
	 * unchanged.
	 */
	public void addLayout(int type, int width, int height, int marginTop, int marginBottom, int offsetCut, int offsetLabel)
		throws EposException
	{
		int ret = eposAddLayout(mCommandHandle, type, width, height, marginTop, marginBottom, offsetCut, offsetLabel);

		if (ret != 0) {
			throw new EposException(ret);
		}
	}

	/**
	 * Native entry points; the Java wrappers treat 0 as success and throw any other value as the
	 * EposException code. Every one except the create and log functions takes the buffer handle
	 * first.
	 */
	private native int eposCreateCommandBuffer(long[] handle, String printerModel, int lang);

	private native int eposDeleteCommandBuffer(long handle);

	private native int eposClearCommandBuffer(long handle);

	private native int eposAddTextAlign(long handle, int align);

	private native int eposAddTextLineSpace(long handle, int linespc);

	private native int eposAddTextRotate(long handle, int rotate);

	private native int eposAddText(long handle, String data);

	private native int eposAddTextLang(long handle, int lang);

	private native int eposAddTextFont(long handle, int font);

	private native int eposAddTextSmooth(long handle, int smooth);

	private native int eposAddTextDouble(long handle, int dw, int dh);

	private native int eposAddTextSize(long handle, int width, int height);

	private native int eposAddTextStyle(long handle, int reverse, int ul, int em, int color);

	private native int eposAddTextPosition(long handle, int x);

	private native int eposAddFeedUnit(long handle, int unit);

	private native int eposAddFeedLine(long handle, int line);

    private native int eposAddImage(long handle, byte[] data, int imageWidth, int imageHeight, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress);

	private native int eposAddLogo(long handle, int key1, int key2);

	private native int eposAddBarcode(long handle, String data, int type, int hri, int font, int width, int height);

	private native int eposAddSymbol(long handle, String data, int type, int level, int width, int height, int size);

	private native int eposAddHLine(long handle, int x1, int x2, int style);

	private native int eposAddVLineBegin(long handle, int x, int style);

	private native int eposAddVLineEnd(long handle, int x, int style);

	private native int eposAddPageBegin(long handle);

	private native int eposAddPageEnd(long handle);

	private native int eposAddPageArea(long handle, int x, int y, int width, int height);

	private native int eposAddPageDirection(long handle, int dir);

	private native int eposAddPagePosition(long handle, int x, int y);

	private native int eposAddPageLine(long handle, int x1, int y1, int x2, int y2, int style);

	private native int eposAddPageRectangle(long handle, int x1, int y1, int x2, int y2, int style);

	private native int eposAddCut(long handle, int type);

	private native int eposAddPulse(long handle, int drawer, int time);

	private native int eposAddSound(long handle, int pattern, int repeat, int cycle);

	private native int eposAddCommand(long handle, byte[] data, int length);

	private native int eposAddFeedPosition(long handle, int position);

	private native int eposAddLayout(long handle, int type, int width, int height, int marginTop, int marginBottom, int offsetCut, int offsetLabel);

    /**
     * Takes only strings and no handle, so it can run before any buffer exists, as the Context
     * constructor does.
     */
    private native int eposReadLogSettings(String logPath, String sdkName, String sdkVer, String deviceOs, String deviceOsVer, String deviceName, String deviceMem, String deviceStorage);
    /**
     * Total bytes of the filesystem that contains path, computed as block size times block count;
     * -1 if StatFs throws IllegalArgumentException for the path.
     */
    private static long getTotalMemorySize(File path) {
        long result;
        try {
            StatFs   stat = new StatFs(path.getAbsolutePath());
            // Both factors are cast to long before multiplying to avoid int overflow: 4096-byte
            // blocks times 1000000 blocks is 4096000000, beyond the int range.
            result = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        } catch (java.lang.IllegalArgumentException e) {
            result = -1;
        }
        return result;
    }
    /**
     * Bytes available to the app on that filesystem, computed as block size times available
     * blocks; -1 on IllegalArgumentException.
     */
    private static long getFreeMemorySize(File path) {
        long result;
        try {
            StatFs   stat = new StatFs(path.getAbsolutePath());
            // Casting only the block size is enough, because the int block count is then widened
            // to long for the multiplication.
            result = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        } catch (java.lang.IllegalArgumentException e) {
            result = -1;
        }
        return result;
    }
}
