/*
 * Declares the native calls a printer wrapper makes on a handle, and the events native code
 * delivers back. Every setting, function and command native takes the handle first. Events arrive
 * through the abstract nativeOn methods, each with the printer address and device type. A subclass
 * enables an event by passing itself to the registration native of the same name, so the events
 * list and the registration list pair up one to one. Setters, monitor control, clearing and
 * callback registration return nothing. Sending, recovery, reset and every command return an int.
 */
package com.epson.eposdevice.printer;

/**
 * Native bridge of the Printer class. Natives return 0 on success or an error status.
 */
public abstract class NativePrinter {

    static {
        // Only NoClassDefFoundError is swallowed. An UnsatisfiedLinkError from a missing library
        // is not caught and fails class initialization.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
            // do nothing.
        }
    }

    //*****************************************************************************************
    // Native events
    //*****************************************************************************************

    protected abstract void nativeOnPtrStatusChange(String address, String deviceType, int status);

    /**
     * This event is separate from nativeOnPtrStatusChange, but it carries the same int status
     * after address and device type.
     */
    protected abstract void nativeOnPtrBatteryStatusChange(String address, String deviceType, int status);

    /**
     * Takes seven arguments, ending with the job id string. JobReceiveListener.onPtrReceive has
     * exactly this parameter list, so an implementation can forward the values unchanged.
     */
    protected abstract void nativeOnPtrReceive(String address, String deviceType, int success, int code,
            int status, int battery, String printJobId);

    /**
     * From here to nativeOnPtrBatteryOk, each event carries only address and device type. Which
     * method is called is the whole message.
     */
    protected abstract void nativeOnPtrOnline(String address, String deviceType);

    protected abstract void nativeOnPtrOffline(String address, String deviceType);

    protected abstract void nativeOnPtrPowerOff(String address, String deviceType);

    protected abstract void nativeOnPtrCoverOk(String address, String deviceType);

    protected abstract void nativeOnPtrCoverOpen(String address, String deviceType);

    protected abstract void nativeOnPtrPaperOk(String address, String deviceType);

    protected abstract void nativeOnPtrPaperNearEnd(String address, String deviceType);

    protected abstract void nativeOnPtrPaperEnd(String address, String deviceType);

    protected abstract void nativeOnPtrDrawerClosed(String address, String deviceType);

    protected abstract void nativeOnPtrDrawerOpen(String address, String deviceType);

    protected abstract void nativeOnPtrBatteryLow(String address, String deviceType);

    protected abstract void nativeOnPtrBatteryOk(String address, String deviceType);

    //*****************************************************************************************
    // Settings and functions
    //*****************************************************************************************

    protected native void nativeSetInterval(long handle, int interval);

    /**
     * Unlike nativeSetInterval, this returns an int, so it is the only setter in this group that
     * reports a result.
     */
    protected native int nativeSetDrawerOpenLevel(long handle, int drawerOpenLevel);

    /**
     * Takes its own interval argument, which is separate from the value given to
     * nativeSetInterval.
     */
    protected native void nativeStartMonitor(long handle, int interval);

    protected native void nativeStopMonitor(long handle);

    /**
     * printJobId is a string of the same kind that nativeOnPtrReceive reports last. force and
     * blank are independent booleans.
     */
    protected native int nativeSendData(long handle, int timeout, String printJobId, boolean force, boolean blank);

    protected native void nativeClearCommandBuffer(long handle);

    protected native int nativeRecovery(long handle);

    /**
     * Takes a force flag like nativeSendData, but no timeout or job id.
     */
    protected native int nativeReset(long handle, boolean force);

    //*****************************************************************************************
    // Commands
    //*****************************************************************************************

    protected native int nativeAddTextAlign(long handle, int align);

    protected native int nativeAddTextLineSpace(long handle, int linespc);

    protected native int nativeAddTextRotate(long handle, int rotate);

    protected native int nativeAddText(long handle, String data);

    protected native int nativeAddTextLang(long handle, int lang);

    protected native int nativeAddTextFont(long handle, int font);

    protected native int nativeAddTextSmooth(long handle, int smooth);

    /**
     * Takes two ints of the same type, so their order must match the native signature or the
     * values swap silently.
     */
    protected native int nativeAddTextDouble(long handle, int dw, int dh);

    protected native int nativeAddTextSize(long handle, int width, int height);

    /**
     * Takes four ints in a fixed order: reverse, ul, em, color. Because all share one type, a swap
     * still compiles but sets the wrong attribute.
     */
    protected native int nativeAddTextStyle(long handle, int reverse, int ul, int em, int color);

    protected native int nativeAddTextPosition(long handle, int x);

    protected native int nativeAddTextVPosition(long handle, int y);

    protected native int nativeAddFeedUnit(long handle, int unit);

    protected native int nativeAddFeedLine(long handle, int line);

    protected native int nativeAddFeed(long handle);

    /**
     * The image arrives as a byte array followed by srcWidth and srcHeight, then the region x, y,
     * width, height. After that come color, mode and halftone, and brightness is the only double
     * argument.
     */
    protected native int nativeAddImage(long handle, byte[] data, int srcWidth, int srcHeight, int x, int y,
            int width, int height, int color, int mode, int halftone, double brightness);

    /**
     * Takes two ints, key1 and key2, passed in that order.
     */
    protected native int nativeAddLogo(long handle, int key1, int key2);

    /**
     * data is the only string. The six ints after it share one type, so argument order is the only
     * thing that separates them.
     */
    protected native int nativeAddBarcode(long handle, String data, int type, int hri, int font, int width, int height);

    /**
     * Takes the data string followed by five ints. As with barcodes, the ints are told apart only
     * by position.
     */
    protected native int nativeAddSymbol(long handle, String data, int type, int level, int width, int height,
            int size);

    /**
     * Horizontal lines take both ends, x1 and x2, in one call, while vertical lines use a begin
     * call and an end call, each with x and style.
     */
    protected native int nativeAddHLine(long handle, int x1, int x2, int style);

    protected native int nativeAddVLineBegin(long handle, int x, int style);

    protected native int nativeAddVLineEnd(long handle, int x, int style);

    protected native int nativeAddPageBegin(long handle);

    protected native int nativeAddPageEnd(long handle);

    /**
     * Takes the area as an origin plus width and height, unlike the line and rectangle calls,
     * which take two points.
     */
    protected native int nativeAddPageArea(long handle, int x, int y, int width, int height);

    protected native int nativeAddPageDirection(long handle, int dir);

    protected native int nativeAddPagePosition(long handle, int x, int y);

    /**
     * Takes the same five ints as the rectangle call: two points, x1 y1 and x2 y2, then a style.
     */
    protected native int nativeAddPageLine(long handle, int x1, int y1, int x2, int y2, int style);

    protected native int nativeAddPageRectangle(long handle, int x1, int y1, int x2, int y2, int style);

    protected native int nativeAddCut(long handle, int type);

    /**
     * Takes drawer, then time, both as ints.
     */
    protected native int nativeAddPulse(long handle, int drawer, int time);

    protected native int nativeAddSound(long handle, int pattern, int repeat, int cycle);

    protected native int nativeAddFeedPosition(long handle, int position);

    /**
     * Seven ints follow the handle. All share one type, so the order type, width, height,
     * marginTop, marginBottom, offsetCut, offsetLabel must be kept exactly.
     */
    protected native int nativeAddLayout(long handle, int type, int width, int height, int marginTop, int marginBottom,
            int offsetCut, int offsetLabel);

    /**
     * The byte array is handed to native code as is, with no typed parameters around it.
     */
    protected native int nativeAddCommand(long handle, byte[] data);

    protected native int nativeAddRecovery(long handle);

    /**
     * Both this and nativeAddRecovery take only the handle, unlike nativeReset and nativeRecovery
     * above, which act directly.
     */
    protected native int nativeAddReset(long handle);

    //*****************************************************************************************
    // Event callback registration (null unregisters)
    //*****************************************************************************************

    protected native void nativeSetPtrStatusChangeEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrOnlineEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrOfflineEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrPowerOffEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrCoverOkEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrCoverOpenEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrPaperOkEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrPaperNearEndEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrPaperEndEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrDrawerClosedEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrDrawerOpenEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrBatteryLowEventCallback(long handle, NativePrinter callback);

    protected native void nativeSetPtrBatteryOkEventCallback(long handle, NativePrinter callback);

    /**
     * The battery status registration is separate from the general status registration, matching
     * the two separate status events.
     */
    protected native void nativeSetPtrBatteryStatusChangeEventCallback(long handle, NativePrinter callback);

    /**
     * The receive registration is the one tied to nativeOnPtrReceive, the only event that carries
     * a job id.
     */
    protected native void nativeSetPtrReceiveEventCallback(long handle, NativePrinter callback);
}
