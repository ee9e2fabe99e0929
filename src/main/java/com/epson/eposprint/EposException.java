package com.epson.eposprint;

/**
 * Carries an error code from the list above, plus the printer status bits and battery status seen
 * at the failure. Both statuses stay 0 unless a constructor sets them.
 */
public class EposException extends Exception {

    private static final long serialVersionUID = 1L;

    // Error Code List
    // Succeeded
    public static final int SUCCESS = 0;
    // Invalid parameter
    public static final int ERR_PARAM = SUCCESS + 1;
    // Cannot open the port.
    public static final int ERR_OPEN = SUCCESS + 2;
    // Cannot connect to the printer.
    public static final int ERR_CONNECT = SUCCESS + 3;
    // A timeout occurred.
    public static final int ERR_TIMEOUT = SUCCESS + 4;
    // Memory allocation failed.
    public static final int ERR_MEMORY = SUCCESS + 5;
    // Illegal processing occurred.
    public static final int ERR_ILLEGAL = SUCCESS + 6;
    // Processing is being executed.
    public static final int ERR_PROCESSING = SUCCESS + 7;
    // Unsupported function
    public static final int ERR_UNSUPPORTED = SUCCESS + 8;
    // Printer is off-line.
    public static final int ERR_OFF_LINE = SUCCESS + 9;
    // Unknown error occurred.
    public static final int ERR_FAILURE = 0xff;

    /**
     * Starts as ERR_FAILURE, which only the message-and-cause constructor leaves in place.
     */
    private int mErrorStatus = ERR_FAILURE;
    private int mPrinterStatus = 0;
    private int mBatteryStatus = 0;

    /**
     * Constructors
     */
    public EposException(int errorStatus) {
        mErrorStatus = errorStatus;
        mPrinterStatus = 0;
        mBatteryStatus = 0;
    }

    public EposException(int errorStatus, int printerStatus) {
        mErrorStatus = errorStatus;
        mPrinterStatus = printerStatus;
        mBatteryStatus = 0;
    }

    public EposException(int errorStatus, int printerStatus, int batteryStatus) {
        mErrorStatus = errorStatus;
        mPrinterStatus = printerStatus;
        mBatteryStatus = batteryStatus;
    }

    /**
     * Sets no codes, so getErrorStatus returns ERR_FAILURE and both statuses read 0.
     */
    public EposException(String message, Throwable causeThrowable) {
        super(message, causeThrowable);
    }

    /**
     * Method to refer to Error Code List 
     */
    public int getErrorStatus() {
        return mErrorStatus;
    }

    /**
     * Method to refer to Printer Status List 
     */
    public int getPrinterStatus() {
        // A bitmask built from the Print.ST_ flags, so test single bits.
        return mPrinterStatus;
    }

    /**
     * Method to refer to Battery Status List 
     */
    public int getBatteryStatus() {
        return mBatteryStatus;
    }
}
