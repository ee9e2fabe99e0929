/*
 * Wraps a native printer handle. The add* methods append print commands through the native layer,
 * and sendData, getPrintJobStatus and reset hand that work to the device using the stored timeout
 * and a one-shot force flag. The add*, send, monitor, recover and reset methods first call
 * checkHandle, turn a nonzero native status into an EposException, and report each call, return
 * and failure through four abstract logging hooks that a subclass supplies. Device events flow the
 * other way: the set*EventCallback methods register this object with the native side, whose
 * nativeOnPtr* callbacks reach private onPtr* handlers that log and then call the stored listener
 * only when one is set. innerDeleteInstance unregisters the native callbacks and zeroes the
 * handle; after that, checked calls fail with ERR_FAILURE and the listener setters do nothing.
 */
package com.epson.eposdevice.printer;

import android.graphics.Bitmap;

import com.epson.eposdevice.EposException;

/**
 * Abstract so that a subclass supplies the four logging hooks at the bottom and builds instances
 * through the protected constructor with a native handle. The native* methods called throughout
 * come from NativePrinter, whose nativeOnPtr* event callbacks are overridden near the end to feed
 * the listeners stored here.
 */
public abstract class Printer extends NativePrinter {
    // Printer status
    public static final int ST_NO_RESPONSE = 0x00000001;
    /**
     * Each status value here sets a single bit, so several can be OR-ed into one int and tested
     * with a bitwise AND. For example, (s & ST_COVER_OPEN) != 0 checks bit 0x20 without disturbing
     * the other bits.
     */
    public static final int ST_PRINT_SUCCESS = 0x00000002;
    public static final int ST_DRAWER_KICK = 0x00000004;
    public static final int ST_OFF_LINE = 0x00000008;
    public static final int ST_COVER_OPEN = 0x00000020;
    public static final int ST_PAPER_FEED = 0x00000040;
    public static final int ST_WAIT_ON_LINE = 0x00000100;
    public static final int ST_PANEL_SWITCH = 0x00000200;
    public static final int ST_MECHANICAL_ERR = 0x00000400;
    public static final int ST_AUTOCUTTER_ERR = 0x00000800;
    public static final int ST_UNRECOVER_ERR = 0x00002000;
    public static final int ST_AUTORECOVER_ERR = 0x00004000;
    public static final int ST_BUZZER = 0x01000000;
    public static final int ST_BATTERY_OFFLINE = 0x00000004;
    public static final int ST_RECEIPT_NEAR_END = 0x00020000;
    public static final int ST_RECEIPT_END = 0x00080000;
    /**
     * 0x80000000 is the sign bit of a Java int, so this constant is negative (Integer.MIN_VALUE).
     * Test for it with a mask rather than with a greater-than or less-than comparison, which would
     * misread any status that has this bit set.
     */
    public static final int ST_SPOOLER_IS_STOPPED = 0x80000000;

    // Printer fonts
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int FONT_C = 2;
    public static final int FONT_D = 3;
    public static final int FONT_E = 4;

    // Language
    public static final int LANG_EN = 0;
    public static final int LANG_JA = 1;
    public static final int LANG_ZH_CN = 2;
    public static final int LANG_ZH_TW = 3;
    public static final int LANG_KO = 4;
    public static final int LANG_TH = 5;

    // Alignment
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    // Line types
    public static final int LINE_THIN = 0;
    public static final int LINE_MEDIUM = 1;
    public static final int LINE_THICK = 2;
    public static final int LINE_THIN_DOUBLE = 3;
    public static final int LINE_MEDIUM_DOUBLE = 4;
    public static final int LINE_THICK_DOUBLE = 5;

    // Barcode types
    public static final int BARCODE_UPC_A = 0;
    public static final int BARCODE_UPC_E = 1;
    public static final int BARCODE_EAN13 = 2; // = JAN13(EAN)
    public static final int BARCODE_JAN13 = 3; // = JAN13(EAN)
    public static final int BARCODE_EAN8 = 4; // = JAN8(EAN)
    public static final int BARCODE_JAN8 = 5; // = JAN8(EAN)
    public static final int BARCODE_CODE39 = 6;
    public static final int BARCODE_ITF = 7;
    public static final int BARCODE_CODABAR = 8;
    public static final int BARCODE_CODE93 = 9;
    public static final int BARCODE_CODE128 = 10;
    public static final int BARCODE_GS1_128 = 11;
    public static final int BARCODE_GS1_DATABAR_OMNIDIRECTIONAL = 12;
    public static final int BARCODE_GS1_DATABAR_TRUNCATED = 13;
    public static final int BARCODE_GS1_DATABAR_LIMITED = 14;
    public static final int BARCODE_GS1_DATABAR_EXPANDED = 15;

    // HRI types
    public static final int HRI_NONE = 0;
    public static final int HRI_ABOVE = 1;
    public static final int HRI_BELOW = 2;
    /**
     * Built from the two single-flag values: 1 | 2 gives 3, so this value carries both the above
     * and the below bit at once.
     */
    public static final int HRI_BOTH = HRI_ABOVE | HRI_BELOW;

    // Symbol types
    public static final int SYMBOL_PDF417_STANDARD = 0;
    public static final int SYMBOL_PDF417_TRUNCATED = 1;
    public static final int SYMBOL_QRCODE_MODEL_1 = 2;
    public static final int SYMBOL_QRCODE_MODEL_2 = 3;
    public static final int SYMBOL_MAXICODE_MODE_2 = 4;
    public static final int SYMBOL_MAXICODE_MODE_3 = 5;
    public static final int SYMBOL_MAXICODE_MODE_4 = 6;
    public static final int SYMBOL_MAXICODE_MODE_5 = 7;
    public static final int SYMBOL_MAXICODE_MODE_6 = 8;
    public static final int SYMBOL_GS1_DATABAR_STACKED = 9;
    public static final int SYMBOL_GS1_DATABAR_STACKED_OMNIDIRECTIONAL = 10;
    public static final int SYMBOL_GS1_DATABAR_EXPANDED_STACKED = 11;
    public static final int SYMBOL_AZTECCODE_FULLRANGE = 12;
    public static final int SYMBOL_AZTECCODE_COMPACT = 13;
    public static final int SYMBOL_DATAMATRIX_SQUARE = 14;
    public static final int SYMBOL_DATAMATRIX_RECTANGLE_8 = 15;
    public static final int SYMBOL_DATAMATRIX_RECTANGLE_12 = 16;
    public static final int SYMBOL_DATAMATRIX_RECTANGLE_16 = 17;
    public static final int SYMBOL_QRCODE_MICRO = 18;

    // Level types
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int LEVEL_L = 9;
    public static final int LEVEL_M = 10;
    public static final int LEVEL_Q = 11;
    public static final int LEVEL_H = 12;
    public static final int LEVEL_DEFAULT = 13;

    // Printing color types
    public static final int COLOR_NONE = 0;
    public static final int COLOR_1 = 1;
    public static final int COLOR_2 = 2;
    public static final int COLOR_3 = 3;
    public static final int COLOR_4 = 4;

    // Print page direction
    public static final int DIRECTION_LEFT_TO_RIGHT = 0;
    public static final int DIRECTION_BOTTOM_TO_TOP = 1;
    public static final int DIRECTION_RIGHT_TO_LEFT = 2;
    public static final int DIRECTION_TOP_TO_BOTTOM = 3;

    // Drawer type
    public static final int DRAWER_1 = 0;
    public static final int DRAWER_2 = 1;

    // Pulsetime
    public static final int PULSE_100 = 0;
    public static final int PULSE_200 = 1;
    public static final int PULSE_300 = 2;
    public static final int PULSE_400 = 3;
    public static final int PULSE_500 = 4;

    // Sound pattern
    public static final int PATTERN_NONE = 0; // No pattern
    public static final int PATTERN_A = 1; // Pattern A
    public static final int PATTERN_B = 2; // Pattern B
    public static final int PATTERN_C = 3; // Pattern C
    public static final int PATTERN_D = 4; // Pattern D
    public static final int PATTERN_E = 5; // Pattern E
    public static final int PATTERN_ERROR = 6; // ErrorSound
    public static final int PATTERN_PAPER_END = 7; // PaperEnd Sound
    public static final int PATTERN_1 = 8; // Pattern1 (BuzzerSound)
    public static final int PATTERN_2 = 9; // Pattern2 (BuzzerSound)
    public static final int PATTERN_3 = 10; // Pattern3 (BuzzerSound)
    public static final int PATTERN_4 = 11; // Pattern4 (BuzzerSound)
    public static final int PATTERN_5 = 12; // Pattern5 (BuzzerSound)
    public static final int PATTERN_6 = 13; // Pattern6 (BuzzerSound)
    public static final int PATTERN_7 = 14; // Pattern7 (BuzzerSound)
    public static final int PATTERN_8 = 15; // Pattern8 (BuzzerSound)
    public static final int PATTERN_9 = 16; // Pattern9 (BuzzerSound)
    public static final int PATTERN_10 = 17; // Pattern10 (BuzzerSound)

    // Cut type
    public static final int CUT_NO_FEED = 0;
    public static final int CUT_FEED = 1;
    public static final int CUT_RESERVE = 2;

    // Layout type list
    public static final int LAYOUT_RECEIPT = 0; // Receipt(Normal)
    public static final int LAYOUT_LABEL = 1; // Label
    public static final int LAYOUT_LABEL_BM = 2; // Label(black mark)
    public static final int LAYOUT_RECEIPT_BM = 3; // Receipt(black mark)

    // Position for feeding paper for roll paper and rolled fold order continuous paper
    public static final int FEED_PEELING = 0; // Peel-off position
    public static final int FEED_CUTTING = 1; // Cutting position
    public static final int FEED_CURRENT_TOF = 2; // Current TOF position
    public static final int FEED_NEXT_TOF = 3; // Next TOF position

    // Binary level
    public static final int MODE_MONO = 0;
    public static final int MODE_GRAY16 = 1;

    // Halftone
    public static final int HALFTONE_DITHER = 0; // Dither
    public static final int HALFTONE_ERROR_DIFFUSION = 1; // Error diffusion
    public static final int HALFTONE_THRESHOLD = 2; // Threshold

    // DrawerOpenLevel
    public static final int DRAWER_OPEN_LEVEL_LOW = 0; // Low
    public static final int DRAWER_OPEN_LEVEL_HIGH = 1; // High

    // Parameters
    public static final int PARAM_DEFAULT = -2;
    /**
     * Negative values, so neither coincides with any of the zero-based FONT_, ALIGN_, LEVEL_,
     * COLOR_ and similar codes declared above.
     */
    public static final int PARAM_UNSPECIFIED = -1;

    // True/false
    public static final int FALSE = 0;
    /**
     * Integer forms of false and true, for int-typed arguments that take a yes/no value.
     */
    public static final int TRUE = 1;

    // Default parameters
    private static final double DEFAULT_BRIGHTNESS = 1.0;
    /**
     * In milliseconds, as the constructor copies it into mTimeout, which setTimeout limits to 0
     * through 600000. The interval default of 3000 likewise lies inside setInterval's accepted
     * range of 1000 to 6000.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000; // 10 sec
    private static final int DEFAULT_INTERVAL = 3 * 1000; // 3 sec

    // handle
    private long mPrinterHandle = 0;

    // parameters
    private int mHalftone = HALFTONE_DITHER;
    /**
     * The constructor overwrites these initial values, so a live instance starts with brightness
     * 1.0, timeout 10000 and interval 3000 rather than the zeros written here.
     */
    private double mBrightness = 0.0;
    /**
     * One-shot flag. sendData, getPrintJobStatus and reset each pass it to their native call and
     * then set it back to false. A setForce(true) therefore affects only the next of those calls
     * that gets past its own checks.
     */
    private boolean mforce = false;
    private int mTimeout = 0;
    private int mInterval = 0;
    private int mDrawerOpenLevel = DRAWER_OPEN_LEVEL_LOW;

    // function checking constants
    private final int MIN_IMAGE_WIDTH = 1;
    /**
     * Lower bounds used by addImage: a bitmap with zero width or height is rejected with ERR_PARAM
     * before any pixel buffer is allocated.
     */
    private final int MIN_IMAGE_HEIGHT = 1;
    /**
     * Bounds used by checkPrintJobIdFormat: an ID must have from 1 to 30 characters, inclusive.
     */
    private final int MIN_PRINTJOBID_LENGTH = 1;
    private final int MAX_PRINTJOBID_LENGTH = 30;

    // true/false
    private final boolean BLANK_TRUE = true;
    /**
     * Passed as the last argument of nativeSendData. Both sendData overloads pass false; only
     * getPrintJobStatus passes true, and otherwise it uses the same native call.
     */
    private final boolean BLANK_FALSE = false;

    // event listeners
    private StatusChangeListener mStatusChangeListener;
    /**
     * Each listener field is read by the matching onPtr* handler, which does nothing while the
     * field is null. The set*EventCallback methods write these fields together with the native
     * registration.
     */
    private OnlineListener mOnlineListener;
    private OfflineListener mOfflineListener;
    private PowerOffListener mPowerOffListener;
    private CoverOkListener mCoverOkListener;
    private PaperOkListener mPaperOkListener;
    private PaperNearEndListener mPaperNearEndListener;
    private PaperEndListener mPaperEndListener;
    private CoverOpenListener mCoverOpenListener;
    private DrawerClosedListener mDrawerClosedListener;
    private DrawerOpenListener mDrawerOpenListener;
    private BatteryLowListener mBatteryLowListener;
    private BatteryOkListener mBatteryOkListener;
    private BatteryStatusChangeListener mBatteryStatusChangeListener;
    /**
     * mReceiveListener and mJobReceiveListener share one native receive registration.
     * nativeOnPtrReceive sends an event to the job listener whenever that one is set, and to the
     * plain listener only otherwise.
     */
    private ReceiveListener mReceiveListener;
    private JobReceiveListener mJobReceiveListener;

    /**
     * Stores the native handle and sets the working defaults. The handle is not checked here; a
     * zero handle makes every later checkHandle call fail with ERR_FAILURE.
     */
    protected Printer(long ptrHandle) {
        mPrinterHandle = ptrHandle;

        // Set default value.
        mHalftone = HALFTONE_DITHER;
        mBrightness = DEFAULT_BRIGHTNESS;
        mforce = false;
        mTimeout = DEFAULT_TIMEOUT;
        mInterval = DEFAULT_INTERVAL;
        mDrawerOpenLevel = DRAWER_OPEN_LEVEL_LOW;
    }

    /**
     * Gives subclasses the raw native handle. It reads 0 once innerDeleteInstance has run.
     */
    protected long getInnerHandle() {
        return mPrinterHandle;
    }

    /**
     * Unregisters the fifteen native event callbacks by passing null for each, then zeroes the
     * handle. The unregistration calls still need the real handle, so zeroing it comes last. The
     * Java listener fields are left as they are.
     */
    protected void innerDeleteInstance() {
        // Unregister EventListener
        nativeSetPtrStatusChangeEventCallback(mPrinterHandle, null);
        nativeSetPtrOnlineEventCallback(mPrinterHandle, null);
        nativeSetPtrOfflineEventCallback(mPrinterHandle, null);
        nativeSetPtrPowerOffEventCallback(mPrinterHandle, null);
        nativeSetPtrCoverOkEventCallback(mPrinterHandle, null);
        nativeSetPtrCoverOpenEventCallback(mPrinterHandle, null);
        nativeSetPtrPaperOkEventCallback(mPrinterHandle, null);
        nativeSetPtrPaperNearEndEventCallback(mPrinterHandle, null);
        nativeSetPtrPaperEndEventCallback(mPrinterHandle, null);
        nativeSetPtrDrawerClosedEventCallback(mPrinterHandle, null);
        nativeSetPtrDrawerOpenEventCallback(mPrinterHandle, null);
        nativeSetPtrBatteryLowEventCallback(mPrinterHandle, null);
        nativeSetPtrBatteryOkEventCallback(mPrinterHandle, null);
        nativeSetPtrBatteryStatusChangeEventCallback(mPrinterHandle, null);
        nativeSetPtrReceiveEventCallback(mPrinterHandle, null);

        // From here on checkHandle throws ERR_FAILURE, clearCommandBuffer does nothing, and the
        // set*EventCallback methods ignore their argument.
        mPrinterHandle = 0;
    }

    /**
     * Guard at the start of the command, send and monitor methods. A value of 0 means the instance
     * was built with no handle or innerDeleteInstance has already run.
     */
    protected void checkHandle() throws EposException {
        if (mPrinterHandle == 0) {
            throw new EposException(EposException.ERR_FAILURE);
        }
    }

    /**
     * Validates a print job ID before it reaches nativeSendData. A null, empty or too-long ID, or
     * one with a disallowed character, raises ERR_PARAM, so the send never starts and mforce stays
     * set.
     */
    protected void checkPrintJobIdFormat(String printJobId) throws EposException {
        if (printJobId == null) {
            throw new EposException(EposException.ERR_PARAM);
        }
        // Length is checked before the pattern, so the regular expression never runs on an
        // over-long string. For example, a 31-character ID fails here, while a 30-character one
        // goes on to the character check.
        if (printJobId.length() < MIN_PRINTJOBID_LENGTH || MAX_PRINTJOBID_LENGTH < printJobId.length()) {
            throw new EposException(EposException.ERR_PARAM);
        }

        // matches() must cover the whole string, so the leading and trailing .* let the negated
        // class find a character other than a hyphen, period, underscore, digit or ASCII letter.
        // For example, "job_01.a" passes, while "job 01" matches on the space and is rejected.
        final String formatRegularExpression = ".*[^-._0-9A-Za-z].*";
        if (printJobId.matches(formatRegularExpression)) {
            throw new EposException(EposException.ERR_PARAM);
        }
    }

    //*****************************************************************************************
    // StatusChange
    //*****************************************************************************************

    private void onPtrStatusChange(final String address, final String deviceType, final int status) {
        // Handlers log only when a listener is registered, so an event that arrives with no
        // listener leaves no log entry at all.
        if (mStatusChangeListener != null) {
            outputLogEvent("onPtrStatusChange", address, deviceType, status);
            mStatusChangeListener.onPtrStatusChange(address, deviceType, status);
        }
    }

    //*****************************************************************************************
    // Online/Offline
    //*****************************************************************************************

    private void onPtrOnline(final String address, final String deviceType) {
        // Reached from nativeOnPtrOnline. The field is read when the event arrives, so the
        // listener current at that moment is the one called.
        if (mOnlineListener != null) {
            outputLogEvent("onPtrOnline", address, deviceType);
            mOnlineListener.onPtrOnline(address, deviceType);
        }
    }

    private void onPtrOffline(final String address, final String deviceType) {
        // Same shape as the online handler: log first, then forward address and deviceType
        // unchanged to the offline listener.
        if (mOfflineListener != null) {
            outputLogEvent("onPtrOffline", address, deviceType);
            mOfflineListener.onPtrOffline(address, deviceType);
        }
    }

    //*****************************************************************************************
    // PowerOff
    //*****************************************************************************************

    private void onPtrPowerOff(final String address, final String deviceType) {
        // Called from nativeOnPtrPowerOff; it does nothing unless setPowerOffEventCallback stored
        // a listener.
        if (mPowerOffListener != null) {
            outputLogEvent("onPtrPowerOff", address, deviceType);
            mPowerOffListener.onPtrPowerOff(address, deviceType);
        }
    }

    //*****************************************************************************************
    // CoverOk/CoverOpen
    //*****************************************************************************************

    private void onPtrCoverOk(final String address, final String deviceType) {
        // Cover events come as a pair of handlers, one per direction; each checks only its own
        // listener field, so a caller may register one without the other.
        if (mCoverOkListener != null) {
            outputLogEvent("onPtrCoverOk", address, deviceType);
            mCoverOkListener.onPtrCoverOk(address, deviceType);
        }
    }

    private void onPtrCoverOpen(final String address, final String deviceType) {
        // Fed by nativeOnPtrCoverOpen; logs under the name "onPtrCoverOpen" before calling the
        // listener.
        if (mCoverOpenListener != null) {
            outputLogEvent("onPtrCoverOpen", address, deviceType);
            mCoverOpenListener.onPtrCoverOpen(address, deviceType);
        }
    }

    //*****************************************************************************************
    // PaperOk/PaperNearEnd/PaperEnd
    //*****************************************************************************************

    private void onPtrPaperOk(final String address, final String deviceType) {
        // Paper events use three independent handlers, each reached from its own native callback,
        // with no state shared between them.
        if (mPaperOkListener != null) {
            outputLogEvent("onPtrPaperOk", address, deviceType);
            mPaperOkListener.onPtrPaperOk(address, deviceType);
        }
    }

    private void onPtrPaperNearEnd(final String address, final String deviceType) {
        // Fed by nativeOnPtrPaperNearEnd; it is skipped entirely while mPaperNearEndListener is
        // null.
        if (mPaperNearEndListener != null) {
            outputLogEvent("onPtrPaperNearEnd", address, deviceType);
            mPaperNearEndListener.onPtrPaperNearEnd(address, deviceType);
        }
    }

    private void onPtrPaperEnd(final String address, final String deviceType) {
        // Fed by nativeOnPtrPaperEnd; the address and device type reach the listener exactly as
        // the native side delivered them.
        if (mPaperEndListener != null) {
            outputLogEvent("onPtrPaperEnd", address, deviceType);
            mPaperEndListener.onPtrPaperEnd(address, deviceType);
        }
    }

    //*****************************************************************************************
    // DrawerClosed/DrawerOpen
    //*****************************************************************************************

    private void onPtrDrawerClosed(final String address, final String deviceType) {
        // Drawer events pair closed and open handlers, each guarded by its own listener field.
        if (mDrawerClosedListener != null) {
            outputLogEvent("onPtrDrawerClosed", address, deviceType);
            mDrawerClosedListener.onPtrDrawerClosed(address, deviceType);
        }
    }

    private void onPtrDrawerOpen(final String address, final String deviceType) {
        // Fed by nativeOnPtrDrawerOpen; it logs, then calls the drawer-open listener.
        if (mDrawerOpenListener != null) {
            outputLogEvent("onPtrDrawerOpen", address, deviceType);
            mDrawerOpenListener.onPtrDrawerOpen(address, deviceType);
        }
    }

    //*****************************************************************************************
    // BatteryLow/BatteryOk/BatteryStatusChange
    //*****************************************************************************************

    private void onPtrBatteryLow(final String address, final String deviceType) {
        // Battery events have three handlers; only the status-change one carries a value beyond
        // the address and device type.
        if (mBatteryLowListener != null) {
            outputLogEvent("onPtrBatteryLow", address, deviceType);
            mBatteryLowListener.onPtrBatteryLow(address, deviceType);
        }
    }

    private void onPtrBatteryOk(final String address, final String deviceType) {
        // Fed by nativeOnPtrBatteryOk and guarded by mBatteryOkListener.
        if (mBatteryOkListener != null) {
            outputLogEvent("onPtrBatteryOk", address, deviceType);
            mBatteryOkListener.onPtrBatteryOk(address, deviceType);
        }
    }

    private void onPtrBatteryStatusChange(final String address, final String deviceType, final int status) {
        // The status int goes to both the log and the listener unchanged; no decoding of it
        // happens here.
        if (mBatteryStatusChangeListener != null) {
            outputLogEvent("onPtrBatteryStatusChange", address, deviceType, status);
            mBatteryStatusChangeListener.onPtrBatteryStatusChange(address, deviceType, status);
        }
    }

    //*****************************************************************************************
    // Receive
    //*****************************************************************************************

    private void onPtrReceive(final String address, final String deviceType, final int success, final int code,
            final int status, final int battery) {
        // Overload for plain receive listeners. It drops the print job ID that the native callback
        // supplies, so a ReceiveListener never sees that ID.
        if (mReceiveListener != null) {
            outputLogEvent("onPtrReceive", address, deviceType, success, code, status, battery);
            mReceiveListener.onPtrReceive(address, deviceType, success, code, status, battery);
        }
    }

    private void onPtrReceive(final String address, final String deviceType, final int success, final int code,
            final int status, final int battery, final String printJobId) {
        // Overload used when a JobReceiveListener is registered; it forwards the print job ID
        // along with success, code, status and battery.
        if (mJobReceiveListener != null) {
            outputLogEvent("onPtrReceive", address, deviceType, success, code, status, battery, printJobId);
            mJobReceiveListener.onPtrReceive(address, deviceType, success, code, status, battery, printJobId);
        }
    }

    //*****************************************************************************************
    // Property
    //*****************************************************************************************

    public void setHalftone(final int halftone) throws EposException {
        // Property setters share one shape: log the call, validate, store, and on failure log the
        // exception and rethrow it so the caller still receives it. The return is logged only on
        // success.
        final String functionName = "setHalftone";
        outputLogCallFunction(functionName, halftone);
        try {
            // Only the three HALFTONE_ values are accepted. mHalftone is read later by addImage
            // and passed to nativeAddImage, so a change applies to addImage calls made after it.
            switch (halftone) {
            case HALFTONE_DITHER:
            case HALFTONE_ERROR_DIFFUSION:
            case HALFTONE_THRESHOLD:
                mHalftone = halftone;
                break;
            default:
                throw new EposException(EposException.ERR_PARAM);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, halftone);
    }

    public int getHalftone() {
        return mHalftone;
    }

    public void setBrightness(final double brightness) throws EposException {
        final String functionName = "setBrightness";
        outputLogCallFunction(functionName, brightness);
        // The range check scales by 10 and truncates toward zero. For example, 0.1 gives 1 and is
        // accepted; 0.09 gives 0 and is rejected; 10.05 gives 100 (from 100.5) and is accepted;
        // 10.1 gives 101 and is rejected. NaN casts to 0, so it is rejected too.
        int valueParam = (int) (brightness * 10.0);
        try {
            if (valueParam < 1 || 100 < valueParam) {
                throw new EposException(EposException.ERR_PARAM);
            }
            // The unscaled value is stored and later passed to nativeAddImage as its brightness
            // argument.
            mBrightness = brightness;
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, brightness);
    }

    public double getBrightness() {
        return mBrightness;
    }

    /**
     * Not validated and cannot fail; mforce describes how long the setting lasts.
     */
    public void setForce(final boolean force) {
        final String functionName = "setForce";
        outputLogCallFunction(functionName, force);
        mforce = force;
        outputLogReturnFunction(functionName, force);
    }

    public boolean getForce() {
        return mforce;
    }

    public void setTimeout(final int timeout) throws EposException {
        final String functionName = "setTimeout";
        outputLogCallFunction(functionName, timeout);
        try {
            // Bounds are in milliseconds, 0 through 600000 inclusive. The value is kept only in
            // Java and handed to nativeSendData by the send methods, so no native call happens
            // here.
            if (timeout < 0 || 600000 < timeout) {
                throw new EposException(EposException.ERR_PARAM);
            }
            mTimeout = timeout;
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, timeout);
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setInterval(final int interval) throws EposException {
        final String functionName = "setInterval";
        outputLogCallFunction(functionName, interval);
        try {
            // Accepts 1000 through 6000 inclusive; for example, 999 and 6001 are both rejected
            // with ERR_PARAM.
            if (interval < 1000 || 6000 < interval) {
                throw new EposException(EposException.ERR_PARAM);
            }
            // The field is updated before the native call, so a later startMonitor passes the new
            // interval as well as the native layer being told directly here.
            mInterval = interval;
            nativeSetInterval(mPrinterHandle, interval);
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, interval);
    }

    public int getInterval() {
        return mInterval;
    }

    public void setDrawerOpenLevel(final int drawerOpenLevel) throws EposException {
        final String functionName = "setDrawerOpenLevel";
        outputLogCallFunction(functionName, drawerOpenLevel);
        try {
            switch (drawerOpenLevel) {
            case DRAWER_OPEN_LEVEL_LOW:
            case DRAWER_OPEN_LEVEL_HIGH: {
                // Unlike the other setters, this one asks the native layer first and stores the
                // level only when the native status is 0. After a native failure, mDrawerOpenLevel
                // keeps its old value.
                int errStatus = nativeSetDrawerOpenLevel(mPrinterHandle, drawerOpenLevel);
                if (errStatus != 0) {
                    throw new EposException(errStatus);
                }
                mDrawerOpenLevel = drawerOpenLevel;
            }
                break;
            default:
                // Any value other than the two DRAWER_OPEN_LEVEL_ codes is rejected before the
                // native layer is called.
                throw new EposException(EposException.ERR_PARAM);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, drawerOpenLevel);
    }

    public int getDrawerOpenLevel() {
        return mDrawerOpenLevel;
    }

    //*****************************************************************************************
    // Function 
    //*****************************************************************************************

    public void startMonitor() throws EposException {
        // The monitoring methods check the handle and then call native code without reading back a
        // status, so only a zero handle produces an exception here.
        final String functionName = "startMonitor";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            // Uses mInterval as last stored by setInterval, or the 3000 ms default set by the
            // constructor.
            nativeStartMonitor(mPrinterHandle, mInterval);
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    public void stopMonitor() throws EposException {
        final String functionName = "stopMonitor";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            // Same error handling as startMonitor: only checkHandle can throw, because no native
            // status is examined.
            nativeStopMonitor(mPrinterHandle);
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * Sends with the current timeout and force flag, and with an empty string where the job-ID
     * overload passes its validated ID.
     */
    public void sendData() throws EposException {
        final String functionName = "sendData";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            final int errStatus = nativeSendData(mPrinterHandle, mTimeout, "", mforce, BLANK_FALSE);
            // The force flag is cleared before the status is examined, so it is used up whether
            // the send succeeds or fails. It stays set only if checkHandle throws first.
            mforce = false;
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * Job-ID variant. The ID is validated by checkPrintJobIdFormat before nativeSendData is
     * reached, so an invalid ID throws ERR_PARAM without calling native code and without clearing
     * mforce.
     */
    public void sendData(final String printJobId) throws EposException {
        final String functionName = "sendData use JobId";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            checkPrintJobIdFormat(printJobId);

            final int errStatus = nativeSendData(mPrinterHandle, mTimeout, printJobId, mforce, BLANK_FALSE);
            mforce = false;
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * Shares nativeSendData with sendData but passes BLANK_TRUE as the last argument. The ID must
     * pass the same format check, and the method itself returns nothing.
     */
    public void getPrintJobStatus(String printJobId) throws EposException {
        final String functionName = "getPrintJobStatus";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            checkPrintJobIdFormat(printJobId);

            // mforce is passed and then cleared here as well, so a force flag meant for a
            // following sendData is used up by this call instead.
            final int errStatus = nativeSendData(mPrinterHandle, mTimeout, printJobId, mforce, BLANK_TRUE);
            mforce = false;
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * Unlike the other buffer methods, this one never throws. With a zero handle it only logs the
     * call and the return.
     */
    public void clearCommandBuffer() {
        final String functionName = "clearCommandBuffer";
        outputLogCallFunction(functionName);
        if (mPrinterHandle != 0) {
            nativeClearCommandBuffer(mPrinterHandle);
        }
        outputLogReturnFunction(functionName);
    }

    //*****************************************************************************************
    // addText*
    //*****************************************************************************************

    public void addTextAlign(final int align) throws EposException {
        // The add* methods share one shape: check the handle, pass the arguments to the native
        // layer unchanged, and turn a nonzero native status into an EposException carrying that
        // status. No range check happens in Java, so an unexpected align value surfaces only as
        // whatever status the native call returns.
        final String functionName = "addTextAlign";
        outputLogCallFunction(functionName, align);
        try {
            checkHandle();
            final int errStatus = nativeAddTextAlign(mPrinterHandle, align);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, align);
    }

    /**
     * linespc is forwarded as is; any limit on it is applied by whatever the native call returns,
     * not here.
     */
    public void addTextLineSpace(final int linespc) throws EposException {
        final String functionName = "addTextLineSpace";
        outputLogCallFunction(functionName, linespc);
        try {
            checkHandle();
            final int errStatus = nativeAddTextLineSpace(mPrinterHandle, linespc);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, linespc);
    }

    /**
     * rotate is an int, forwarded without any check against TRUE or FALSE.
     */
    public void addTextRotate(final int rotate) throws EposException {
        final String functionName = "addTextRotate";
        outputLogCallFunction(functionName, rotate);
        try {
            checkHandle();
            final int errStatus = nativeAddTextRotate(mPrinterHandle, rotate);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, rotate);
    }

    public void addText(final String data) throws EposException {
        final String functionName = "addText";
        outputLogCallFunction(functionName, data);
        try {
            checkHandle();
            // Null is rejected in Java, after the handle check, so it never reaches nativeAddText.
            // An empty string is not rejected here.
            if (data == null) {
                throw new EposException(EposException.ERR_PARAM);
            }
            final int errStatus = nativeAddText(mPrinterHandle, data);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, data);
    }

    /**
     * lang is forwarded without checks; the LANG_ constants above run from 0 to 5.
     */
    public void addTextLang(final int lang) throws EposException {
        final String functionName = "addTextLang";
        outputLogCallFunction(functionName, lang);
        try {
            checkHandle();
            final int errStatus = nativeAddTextLang(mPrinterHandle, lang);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, lang);
    }

    /**
     * FONT_A through FONT_E are 0 to 4. Other values still reach native code and fail only if it
     * returns a nonzero status.
     */
    public void addTextFont(final int font) throws EposException {
        final String functionName = "addTextFont";
        outputLogCallFunction(functionName, font);
        try {
            checkHandle();
            final int errStatus = nativeAddTextFont(mPrinterHandle, font);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, font);
    }

    /**
     * smooth is passed through as an int; the call fails only on a nonzero native status.
     */
    public void addTextSmooth(final int smooth) throws EposException {
        final String functionName = "addTextSmooth";
        outputLogCallFunction(functionName, smooth);
        try {
            checkHandle();
            final int errStatus = nativeAddTextSmooth(mPrinterHandle, smooth);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, smooth);
    }

    /**
     * Both values go to one native call and neither is checked in Java; a failure status does not
     * say which one caused it.
     */
    public void addTextDouble(final int dw, final int dh) throws EposException {
        final String functionName = "addTextDouble";
        outputLogCallFunction(functionName, dw, dh);
        try {
            checkHandle();
            final int errStatus = nativeAddTextDouble(mPrinterHandle, dw, dh);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, dw, dh);
    }

    /**
     * width and height travel together in a single native call and are logged as a pair.
     */
    public void addTextSize(final int width, final int height) throws EposException {
        final String functionName = "addTextSize";
        outputLogCallFunction(functionName, width, height);
        try {
            checkHandle();
            final int errStatus = nativeAddTextSize(mPrinterHandle, width, height);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, width, height);
    }

    /**
     * All four style values go in one native call, so a nonzero status does not show which of them
     * caused the failure.
     */
    public void addTextStyle(final int reverse, final int ul, final int em, final int color) throws EposException {
        final String functionName = "addTextStyle";
        outputLogCallFunction(functionName, reverse, ul, em, color);
        try {
            checkHandle();
            final int errStatus = nativeAddTextStyle(mPrinterHandle, reverse, ul, em, color);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, reverse, ul, em, color);
    }

    /**
     * The single int is forwarded unchanged; it has a vertical counterpart in addTextVPosition.
     */
    public void addTextPosition(final int x) throws EposException {
        final String functionName = "addTextPosition";
        outputLogCallFunction(functionName, x);
        try {
            checkHandle();
            final int errStatus = nativeAddTextPosition(mPrinterHandle, x);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x);
    }

    /**
     * Same shape as addTextPosition, with its own native call for the other axis.
     */
    public void addTextVPosition(final int y) throws EposException {
        final String functionName = "addTextVPosition";
        outputLogCallFunction(functionName, y);

        try {
            checkHandle();
            final int errStatus = nativeAddTextVPosition(mPrinterHandle, y);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, y);
    }

    //*****************************************************************************************
    // add functions
    //*****************************************************************************************

    public void addFeedUnit(final int unit) throws EposException {
        // Feeds by the given unit count; the value is not checked in Java.
        final String functionName = "addFeedUnit";
        outputLogCallFunction(functionName, unit);
        try {
            checkHandle();
            final int errStatus = nativeAddFeedUnit(mPrinterHandle, unit);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, unit);
    }

    /**
     * Feeds by the given line count; the value is forwarded as is.
     */
    public void addFeedLine(final int line) throws EposException {
        final String functionName = "addFeedLine";
        outputLogCallFunction(functionName, line);
        try {
            checkHandle();
            final int errStatus = nativeAddFeedLine(mPrinterHandle, line);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, line);
    }

    /**
     * Takes no arguments, so the only failures are a zero handle or a nonzero native status.
     */
    public void addFeed() throws EposException {
        final String functionName = "addFeed";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            final int errStatus = nativeAddFeed(mPrinterHandle);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * Converts the bitmap to a packed BGR byte array composited onto white, then passes it to
     * nativeAddImage with the region arguments, the current halftone and the current brightness.
     * The source width and height are sent separately so the flat array can be read as rows.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode) throws EposException {
        final String functionName = "addImage";
        outputLogCallFunction(functionName, data, x, y, width, height, color, mode);

        try {
            checkHandle();
            if (data == null) {
                throw new EposException(EposException.ERR_PARAM);
            }

            final int srcWidth = data.getWidth();
            final int srcHeight = data.getHeight();
            // Both dimensions must be at least 1; a bitmap reporting a width of 0 is rejected
            // before any buffer is allocated.
            if (srcWidth < MIN_IMAGE_WIDTH || srcHeight < MIN_IMAGE_HEIGHT) {
                throw new EposException(EposException.ERR_PARAM);
            }
            // image starts as the caller's bitmap and is replaced only when a format conversion is
            // needed; the caller's bitmap is only read.
            Bitmap image = data;
            int[] lineBuf = new int[srcWidth];
            double[] divTable = new double[256];

            // Convert bitmap type
            if (data.getConfig() != Bitmap.Config.ARGB_8888) {
                // Bitmaps in other formats are copied into ARGB_8888 so the pixel loop works on a
                // single layout. Bitmap.copy returns null when the copy cannot be made, which is
                // reported as ERR_MEMORY.
                image = data.copy(Bitmap.Config.ARGB_8888, false);
                if (image == null) {
                    throw new EposException(EposException.ERR_MEMORY);
                }
            }

            // Initialize for alpha blending
            for (int i = 0; i < 256; i++) {
                // divTable[v] is 1 - v/255, the weight of the white background for a channel value
                // v. divTable[0] is 1.0 and divTable[255] is 0.0. Precomputing the table avoids a
                // division for each channel of each pixel.
                divTable[i] = 1 - (i / 255.0); // weighting
            }

            // Three bytes per pixel in row-major order with no row padding, so the pixel at
            // (column, line) starts at (line * srcWidth + column) * 3. destPos walks this layout
            // continuously across rows.
            byte[] imageBGR = new byte[srcWidth * 3 * srcHeight];
            int alpha, r, g, b;

            // Alpha blending for all pixels
            for (int line = 0, destPos = 0; line < srcHeight; line++) {
                // Pixels are read one row at a time, so lineBuf only needs srcWidth ints instead
                // of a copy of the whole image as an int array. The variable "line" counts rows
                // and "column" counts pixels within that row.
                image.getPixels(lineBuf, 0, srcWidth, 0, line, srcWidth, 1);
                // srcPos indexes lineBuf and restarts at 0 for each row, while destPos keeps
                // counting on from the previous row.
                for (int column = 0, srcPos = 0; column < srcWidth; column++, destPos += 3, srcPos++) {
                    // Each packed ARGB int is split into 8-bit channels by shifting and masking
                    // with 0xFF. The mask matters because >> sign-extends: 0x80FF0000 shifted by
                    // 24 gives 0xFFFFFF80, and the mask reduces it to alpha 128; the same pixel
                    // gives r 255, g 0 and b 0.
                    alpha = (lineBuf[srcPos] >> 24) & 0x000000FF;
                    r = (lineBuf[srcPos] >> 16) & 0x000000FF;
                    g = (lineBuf[srcPos] >> 8) & 0x000000FF;
                    b = lineBuf[srcPos] & 0x000000FF;

                    // Alpha blending
                    if (255 == alpha) {
                        // Fully opaque pixels are copied unchanged, written in blue, green, red
                        // order.
                        imageBGR[destPos] = (byte) b;
                        imageBGR[destPos + 1] = (byte) g;
                        imageBGR[destPos + 2] = (byte) r;
                    } else if (alpha == 0) {
                        // Fully transparent pixels become white whatever their colour channels
                        // hold.
                        imageBGR[destPos] = (byte) 0xFF;
                        imageBGR[destPos + 1] = (byte) 0xFF;
                        imageBGR[destPos + 2] = (byte) 0xFF;
                    } else {
                        // Blend against a white background
                        imageBGR[destPos] = (byte) (255 - (alpha * divTable[b]));
                        // Compositing on white uses out = 255 - alpha * (1 - c/255), which equals
                        // c*alpha/255 + 255*(1 - alpha/255). With alpha 128, c = 0 gives 127 and c
                        // = 255 gives 255. Since alpha here is at most 254, results stay between 1
                        // and 255, and the byte cast keeps the low 8 bits.
                        imageBGR[destPos + 1] = (byte) (255 - (alpha * divTable[g]));
                        imageBGR[destPos + 2] = (byte) (255 - (alpha * divTable[r]));
                    }
                }
            }

            // srcWidth and srcHeight describe imageBGR. The remaining region, color and mode
            // arguments are passed through unchecked, together with mHalftone and mBrightness as
            // they stand at this call.
            final int errStatus = nativeAddImage(mPrinterHandle, imageBGR, srcWidth, srcHeight, x, y, width, height,
                    color, mode, mHalftone, mBrightness);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        } catch (OutOfMemoryError e) {
            // Building imageBGR or the ARGB copy can exhaust the heap. The error is turned into an
            // EposException with ERR_MEMORY, so callers handle it the same way as other failures.
            EposException eposEx = new EposException(EposException.ERR_MEMORY);
            outputException(functionName, eposEx);
            throw eposEx;
        }
        outputLogReturnFunction(functionName, data, x, y, width, height, color, mode);
    }

    /**
     * Both keys are forwarded unchanged; no image data is sent, unlike addImage.
     */
    public void addLogo(int key1, int key2) throws EposException {
        final String functionName = "addLogo";
        outputLogCallFunction(functionName, key1, key2);

        try {
            checkHandle();
            final int errStatus = nativeAddLogo(mPrinterHandle, key1, key2);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, key1, key2);
    }

    /**
     * A null data string is rejected in Java; type, hri, font, width and height go to the native
     * call unchecked. The BARCODE_, HRI_ and FONT_ constants above name values for these
     * arguments.
     */
    public void addBarcode(final String data, final int type, final int hri, final int font, final int width,
            final int height) throws EposException {
        final String functionName = "addBarcode";
        outputLogCallFunction(functionName, data, type, hri, font, width);

        try {
            checkHandle();
            if (data == null) {
                throw new EposException(EposException.ERR_PARAM);
            }
            final int errStatus = nativeAddBarcode(mPrinterHandle, data, type, hri, font, width, height);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, data, type, hri, font, width);
    }

    /**
     * Same null check as addBarcode; level, width, height and size reach native code unchanged,
     * and failures come back only as a native status.
     */
    public void addSymbol(final String data, final int type, final int level, final int width, final int height,
            final int size) throws EposException {
        final String functionName = "addSymbol";
        outputLogCallFunction(functionName, data, type, level, width, height, size);
        try {
            checkHandle();
            if (data == null) {
                throw new EposException(EposException.ERR_PARAM);
            }
            final int errStatus = nativeAddSymbol(mPrinterHandle, data, type, level, width, height, size);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, data, type, level, width, height, size);
    }

    /**
     * Both end positions and the style are forwarded in one call; the LINE_ constants name the
     * styles.
     */
    public void addHLine(int x1, int x2, int style) throws EposException {
        final String functionName = "addHLine";
        outputLogCallFunction(functionName, x1, x2, style);

        try {
            checkHandle();
            final int errStatus = nativeAddHLine(mPrinterHandle, x1, x2, style);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x1, x2, style);
    }

    /**
     * Pairs with addVLineEnd, which takes the same arguments. The pairing is not tracked in Java,
     * so calling one without the other is not caught here.
     */
    public void addVLineBegin(int x, int style) throws EposException {
        final String functionName = "addVLineBegin";
        outputLogCallFunction(functionName, x, style);
        try {
            checkHandle();
            final int errStatus = nativeAddVLineBegin(mPrinterHandle, x, style);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x, style);
    }

    /**
     * Accepts the same arguments as addVLineBegin and checks them no further.
     */
    public void addVLineEnd(int x, int style) throws EposException {
        final String functionName = "addVLineEnd";
        outputLogCallFunction(functionName, x, style);
        try {
            checkHandle();
            final int errStatus = nativeAddVLineEnd(mPrinterHandle, x, style);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x, style);
    }

    /**
     * Opens a page section that addPageEnd closes. The page methods in between are only forwarded,
     * so their order is not enforced on the Java side.
     */
    public void addPageBegin() throws EposException {
        final String functionName = "addPageBegin";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            final int errStatus = nativeAddPageBegin(mPrinterHandle);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * Takes no arguments; it fails only on a zero handle or a nonzero native status.
     */
    public void addPageEnd() throws EposException {
        final String functionName = "addPageEnd";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            final int errStatus = nativeAddPageEnd(mPrinterHandle);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * The four area values are forwarded together in one native call.
     */
    public void addPageArea(int x, int y, int width, int height) throws EposException {
        final String functionName = "addPageArea";
        outputLogCallFunction(functionName, x, y, width, height);
        try {
            checkHandle();
            final int errStatus = nativeAddPageArea(mPrinterHandle, x, y, width, height);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x, y, width, height);
    }

    /**
     * dir is forwarded unchecked; the DIRECTION_ constants run from 0 to 3.
     */
    public void addPageDirection(final int dir) throws EposException {
        final String functionName = "addPageDirection";
        outputLogCallFunction(functionName, dir);
        try {
            checkHandle();
            final int errStatus = nativeAddPageDirection(mPrinterHandle, dir);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, dir);
    }

    /**
     * Both coordinates go in one call with no Java-side bounds.
     */
    public void addPagePosition(int x, int y) throws EposException {
        final String functionName = "addPagePosition";
        outputLogCallFunction(functionName, x, y);
        try {
            checkHandle();
            final int errStatus = nativeAddPagePosition(mPrinterHandle, x, y);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x, y);
    }

    /**
     * Two end points and a style are forwarded in one call, with the same LINE_ style codes as
     * addHLine.
     */
    public void addPageLine(int x1, int y1, int x2, int y2, int style) throws EposException {
        final String functionName = "addPageLine";
        outputLogCallFunction(functionName, x1, y1, x2, y2, style);
        try {
            checkHandle();
            final int errStatus = nativeAddPageLine(mPrinterHandle, x1, y1, x2, y2, style);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x1, y1, x2, y2, style);
    }

    /**
     * Same argument layout as addPageLine, but passed to the rectangle native call.
     */
    public void addPageRectangle(int x1, int y1, int x2, int y2, int style) throws EposException {
        final String functionName = "addPageRectangle";
        outputLogCallFunction(functionName, x1, y1, x2, y2, style);
        try {
            checkHandle();
            final int errStatus = nativeAddPageRectangle(mPrinterHandle, x1, y1, x2, y2, style);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, x1, y1, x2, y2, style);
    }

    /**
     * type is forwarded unchanged; the CUT_ constants run from 0 to 2.
     */
    public void addCut(int type) throws EposException {
        final String functionName = "addCut";
        outputLogCallFunction(functionName, type);

        try {
            checkHandle();
            final int errStatus = nativeAddCut(mPrinterHandle, type);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, type);
    }

    /**
     * Both values are forwarded unchecked; the DRAWER_ and PULSE_ constants above share names with
     * these arguments.
     */
    public void addPulse(int drawer, int time) throws EposException {
        final String functionName = "addPulse";
        outputLogCallFunction(functionName, drawer, time);
        try {
            checkHandle();
            final int errStatus = nativeAddPulse(mPrinterHandle, drawer, time);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, drawer, time);
    }

    /**
     * pattern, repeat and cycle go to the native call in one step; the PATTERN_ constants run from
     * 0 to 17.
     */
    public void addSound(int pattern, int repeat, int cycle) throws EposException {
        final String functionName = "addSound";
        outputLogCallFunction(functionName, pattern, repeat, cycle);
        try {
            checkHandle();
            final int errStatus = nativeAddSound(mPrinterHandle, pattern, repeat, cycle);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, pattern, repeat, cycle);
    }

    /**
     * position is forwarded unchecked; the FEED_ constants run from 0 to 3.
     */
    public void addFeedPosition(int position) throws EposException {
        final String functionName = "addFeedPosition";
        outputLogCallFunction(functionName, position);
        try {
            checkHandle();
            final int errStatus = nativeAddFeedPosition(mPrinterHandle, position);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, position);
    }

    /**
     * All seven values are forwarded in one native call; the LAYOUT_ constants name the layout
     * types.
     */
    public void addLayout(int type, int width, int height, int marginTop, int marginBottom, int offsetCut,
            int offsetLabel) throws EposException {
        final String functionName = "addLayout";
        outputLogCallFunction(functionName, type, width, height, marginTop, marginBottom, offsetCut, offsetLabel);
        try {
            checkHandle();
            final int errStatus = nativeAddLayout(mPrinterHandle, type, width, height, marginTop, marginBottom,
                    offsetCut, offsetLabel);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, type, width, height, marginTop, marginBottom, offsetCut, offsetLabel);
    }

    /**
     * Appends caller-supplied raw bytes. Only null is rejected, and the bytes are not inspected in
     * Java.
     */
    public void addCommand(byte[] data) throws EposException {
        final String functionName = "addCommand";
        // The array is wrapped in an Object[] so the logger receives it as one argument.
        outputLogCallFunction(functionName, new Object[]{data});
        try {
            checkHandle();
            if (data == null) {
                throw new EposException(EposException.ERR_PARAM);
            }
            final int errStatus = nativeAddCommand(mPrinterHandle, data);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName, new Object[]{data});
    }

    /**
     * Appends through nativeAddRecovery, unlike recover, which calls nativeRecovery.
     */
    public void addRecovery() throws EposException {
        final String functionName = "addRecovery";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            final int errStatus = nativeAddRecovery(mPrinterHandle);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    /**
     * Appends through nativeAddReset; the reset method below instead calls nativeReset with the
     * force flag.
     */
    public void addReset() throws EposException {
        final String functionName = "addReset";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            final int errStatus = nativeAddReset(mPrinterHandle);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    //*****************************************************************************************
    // methods
    //*****************************************************************************************

    public void recover() throws EposException {
        // Calls nativeRecovery rather than nativeAddRecovery, and takes no timeout or force flag.
        final String functionName = "recover";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            final int errStatus = nativeRecovery(mPrinterHandle);
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    public void reset() throws EposException {
        final String functionName = "reset";
        outputLogCallFunction(functionName);
        try {
            checkHandle();
            // reset also uses up the one-shot force flag, clearing it before the status check just
            // as sendData does.
            final int errStatus = nativeReset(mPrinterHandle, mforce);
            mforce = false;
            if (errStatus != 0) {
                throw new EposException(errStatus);
            }
        } catch (EposException ex) {
            outputException(functionName, ex);
            throw ex;
        }
        outputLogReturnFunction(functionName);
    }

    //*****************************************************************************************
    // Event Set Methods
    //*****************************************************************************************

    public void setStatusChangeEventCallback(final StatusChangeListener listener) {
        // Listener setters silently ignore calls while the handle is 0, so a listener set after
        // innerDeleteInstance is not stored.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                // The field is assigned before native registration, so an event delivered once
                // registration takes effect already finds the listener. Passing this lets the
                // native side call back into the nativeOnPtr* overrides.
                mStatusChangeListener = listener;
                nativeSetPtrStatusChangeEventCallback(mPrinterHandle, this);
            } else {
                // On removal, the native callback is unregistered before the field is cleared, the
                // reverse of the registration order.
                nativeSetPtrStatusChangeEventCallback(mPrinterHandle, null);
                mStatusChangeListener = null;
            }
        }
    }

    public void setOnlineEventCallback(final OnlineListener listener) {
        // Registration and removal follow the same order as the status-change setter: field first
        // when setting, native side first when clearing.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mOnlineListener = listener;
                nativeSetPtrOnlineEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrOnlineEventCallback(mPrinterHandle, null);
                mOnlineListener = null;
            }
        }
    }

    public void setOfflineEventCallback(final OfflineListener listener) {
        // Offline registration is independent of the online one; clearing one leaves the other in
        // place.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mOfflineListener = listener;
                nativeSetPtrOfflineEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrOfflineEventCallback(mPrinterHandle, null);
                mOfflineListener = null;
            }
        }
    }

    public void setPowerOffEventCallback(final PowerOffListener listener) {
        // A null listener unregisters power-off events on the native side and empties the field.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mPowerOffListener = listener;
                nativeSetPtrPowerOffEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrPowerOffEventCallback(mPrinterHandle, null);
                mPowerOffListener = null;
            }
        }
    }

    public void setCoverOkEventCallback(final CoverOkListener listener) {
        // Cover-ok and cover-open listeners each have their own native registration and field.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mCoverOkListener = listener;
                nativeSetPtrCoverOkEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrCoverOkEventCallback(mPrinterHandle, null);
                mCoverOkListener = null;
            }
        }
    }

    public void setPaperOkEventCallback(final PaperOkListener listener) {
        // Paper-ok registration; the near-end and end setters below follow the same pattern with
        // their own fields.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mPaperOkListener = listener;
                nativeSetPtrPaperOkEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrPaperOkEventCallback(mPrinterHandle, null);
                mPaperOkListener = null;
            }
        }
    }

    public void setPaperNearEndEventCallback(final PaperNearEndListener listener) {
        // Stores the near-end listener and registers this object for that event only.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mPaperNearEndListener = listener;
                nativeSetPtrPaperNearEndEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrPaperNearEndEventCallback(mPrinterHandle, null);
                mPaperNearEndListener = null;
            }
        }
    }

    public void setPaperEndEventCallback(final PaperEndListener listener) {
        // Stores the paper-end listener; passing null undoes both the field and the native
        // registration.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mPaperEndListener = listener;
                nativeSetPtrPaperEndEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrPaperEndEventCallback(mPrinterHandle, null);
                mPaperEndListener = null;
            }
        }
    }

    public void setCoverOpenEventCallback(final CoverOpenListener listener) {
        // Cover-open counterpart to setCoverOkEventCallback.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mCoverOpenListener = listener;
                nativeSetPtrCoverOpenEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrCoverOpenEventCallback(mPrinterHandle, null);
                mCoverOpenListener = null;
            }
        }
    }

    public void setDrawerClosedEventCallback(final DrawerClosedListener listener) {
        // Drawer-closed registration; drawer-open has a separate setter and field.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mDrawerClosedListener = listener;
                nativeSetPtrDrawerClosedEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrDrawerClosedEventCallback(mPrinterHandle, null);
                mDrawerClosedListener = null;
            }
        }
    }

    public void setDrawerOpenEventCallback(final DrawerOpenListener listener) {
        // Stores the drawer-open listener; it is ignored while the handle is 0.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mDrawerOpenListener = listener;
                nativeSetPtrDrawerOpenEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrDrawerOpenEventCallback(mPrinterHandle, null);
                mDrawerOpenListener = null;
            }
        }
    }

    public void setBatteryLowEventCallback(final BatteryLowListener listener) {
        // Battery-low registration, independent of the battery-ok and battery-status setters.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mBatteryLowListener = listener;
                nativeSetPtrBatteryLowEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrBatteryLowEventCallback(mPrinterHandle, null);
                mBatteryLowListener = null;
            }
        }
    }

    public void setBatteryOkEventCallback(final BatteryOkListener listener) {
        // Stores the battery-ok listener and registers this object for that event.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mBatteryOkListener = listener;
                nativeSetPtrBatteryOkEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrBatteryOkEventCallback(mPrinterHandle, null);
                mBatteryOkListener = null;
            }
        }
    }

    public void setBatteryStatusChangeEventCallback(final BatteryStatusChangeListener listener) {
        // The listener registered here receives the battery status int as the native side delivers
        // it.
        if (mPrinterHandle != 0) {
            if (listener != null) {
                mBatteryStatusChangeListener = listener;
                nativeSetPtrBatteryStatusChangeEventCallback(mPrinterHandle, this);
            } else {
                nativeSetPtrBatteryStatusChangeEventCallback(mPrinterHandle, null);
                mBatteryStatusChangeListener = null;
            }
        }
    }

    public void setReceiveEventCallback(final ReceiveListener listener) {
        if (mPrinterHandle != 0) {
            if (listener != null) {
                // A JobReceiveListener goes into its own field. Setting one kind does not clear
                // the other, and because nativeOnPtrReceive prefers the job listener, a plain
                // ReceiveListener stored alongside it receives nothing.
                if (listener instanceof JobReceiveListener) {
                    mJobReceiveListener = (JobReceiveListener) listener;
                    nativeSetPtrReceiveEventCallback(mPrinterHandle, this);
                } else {
                    mReceiveListener = listener;
                    nativeSetPtrReceiveEventCallback(mPrinterHandle, this);
                }
            } else {
                // Null removes both kinds of receive listener at once, since they share this one
                // native registration; it is the only way to clear the job listener.
                nativeSetPtrReceiveEventCallback(mPrinterHandle, null);
                mReceiveListener = null;
                mJobReceiveListener = null;
            }
        }
    }

    //*****************************************************************************************
    // for NativeEvent
    //*****************************************************************************************

    @Override
    protected void nativeOnPtrBatteryLow(final String address, final String deviceType) {
        // The nativeOnPtr* overrides are the entry points the native layer calls once this object
        // is registered; each forwards straight to the private handler for the same event.
        onPtrBatteryLow(address, deviceType);
    }

    /**
     * Forwards to onPtrBatteryOk, which applies the null-listener check.
     */
    @Override
    protected void nativeOnPtrBatteryOk(final String address, final String deviceType) {
        onPtrBatteryOk(address, deviceType);
    }

    /**
     * Passes the status unchanged to the handler.
     */
    @Override
    protected void nativeOnPtrBatteryStatusChange(final String address, final String deviceType, final int status) {
        onPtrBatteryStatusChange(address, deviceType, status);
    }

    @Override
    protected void nativeOnPtrCoverOk(final String address, final String deviceType) {
        onPtrCoverOk(address, deviceType);
    }

    @Override
    protected void nativeOnPtrCoverOpen(final String address, final String deviceType) {
        onPtrCoverOpen(address, deviceType);
    }

    @Override
    protected void nativeOnPtrDrawerClosed(final String address, final String deviceType) {
        onPtrDrawerClosed(address, deviceType);
    }

    @Override
    protected void nativeOnPtrDrawerOpen(final String address, final String deviceType) {
        onPtrDrawerOpen(address, deviceType);
    }

    @Override
    protected void nativeOnPtrOffline(final String address, final String deviceType) {
        onPtrOffline(address, deviceType);
    }

    @Override
    protected void nativeOnPtrOnline(final String address, final String deviceType) {
        onPtrOnline(address, deviceType);
    }

    @Override
    protected void nativeOnPtrPaperEnd(final String address, final String deviceType) {
        onPtrPaperEnd(address, deviceType);
    }

    @Override
    protected void nativeOnPtrPaperNearEnd(final String address, final String deviceType) {
        onPtrPaperNearEnd(address, deviceType);
    }

    @Override
    protected void nativeOnPtrPaperOk(final String address, final String deviceType) {
        onPtrPaperOk(address, deviceType);
    }

    @Override
    protected void nativeOnPtrPowerOff(final String address, final String deviceType) {
        onPtrPowerOff(address, deviceType);
    }

    /**
     * Chooses the overload by which listener field is set. With a job listener, the print job ID
     * is delivered; otherwise the ID is dropped and the plain ReceiveListener, if one is set, is
     * called.
     */
    @Override
    protected void nativeOnPtrReceive(final String address, final String deviceType, final int success,
            final int code, final int status, final int battery, final String printJobId) {
        if (mJobReceiveListener != null) {
            onPtrReceive(address, deviceType, success, code, status, battery, printJobId);
        } else {
            onPtrReceive(address, deviceType, success, code, status, battery);
        }
    }

    /**
     * Forwards the status int unchanged to onPtrStatusChange.
     */
    @Override
    protected void nativeOnPtrStatusChange(final String address, final String deviceType, final int status) {
        onPtrStatusChange(address, deviceType, status);
    }

    /**
     * Logging hooks implemented by subclasses. outputException is called in each catch block
     * before the exception is rethrown.
     */
    protected abstract void outputException(final String functionName, final Exception ex);

    /**
     * Called on entry with the function name and its arguments; since it takes varargs, primitive
     * arguments arrive boxed.
     */
    protected abstract void outputLogCallFunction(final String functionName, final Object... args);

    /**
     * Called by the onPtr* handlers only when a listener is present, with the event name and the
     * event's values.
     */
    protected abstract void outputLogEvent(final String eventName, final Object... args);

    /**
     * Called only after success, so a call entry with no matching return entry marks a call that
     * threw.
     */
    protected abstract void outputLogReturnFunction(final String functionName, final Object... args);

}
