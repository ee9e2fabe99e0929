package com.epson.eposdevice;

import android.content.Context;

/**
 * The log related class.
 */
public class Log {
    
    /**
     * Disables log output.
     */
    static public final int LOG_DISABLE = 0;
    
    /**
     * Output log data to temporary file.
     */
    static public final int LOG_TEMPORARY = 0;
    
    /**
     * Output log data to permanent file.
     */
    static public final int LOG_PERMANENT = 1;
    
    /**
     * Output log data to storage.
     */
    static public final int LOG_STORAGE = 1;
    
    /**
     * Minimum log level.
     */
    static public final int LOG_LOW = 0;

    /**
     * Output log data to tcp.
     */
    static public final int LOG_TCP = 2;

    static {
        // Only NoClassDefFoundError is swallowed. An UnsatisfiedLinkError from a missing library
        // is not caught and fails class initialization.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
            // do nothing.
        }
    }
     
    /**
     * Sets Log Device Settings
     * @param context The application context of the app. Access to application-specific storage.
     * @param period
     *            Log period :
     *               LOG_TEMPORARY  Temporary log.
     *               LOG_PERMANENT  Permanent log.
     * @param enabled
     *            Log output :
     *               LOG_DISABLE  Disables log output.
     *               LOG_STORAGE  Outputs log to storage.
     *               LOG_TCP      Outputs log over TCP.
     * @param ipAddress IP address which outputs logs. 
     * @param port Port number for the connection which outputs logs.
     * @param logSize Size of the log.
     * @param logLevel Minimum level which saves log.
     * @throws EposException If any internal error occurs
     */
    static public void setLogSettings(Context context,
                                      int period,
                                      int enabled,
                                      String ipAddress,
                                      int port,
                                      int logSize,
                                      int logLevel) throws EposException {
        // period and enabled take separate constant sets that share values. LOG_TEMPORARY and
        // LOG_DISABLE are both 0, and LOG_PERMANENT and LOG_STORAGE are both 1, so a constant's
        // meaning depends on which argument it is passed as.
        int status;
        String path;
        path = "";
        try {
            // A null context, or getExternalFilesDir returning null when external storage is
            // unavailable, throws here. The catch leaves path as "" and the settings are still
            // sent.
            path = context.getExternalFilesDir(null).toString();
        } catch (Exception e) {
        }

        status = eposSetLogSettings(path, period, enabled, ipAddress, port, logSize, logLevel);
        // Any nonzero native status becomes the exception's error status unchanged.
        if (status != 0) {
            throw new EposException(status);
        }
    }

    private static native int eposSetLogSettings(String path,
                                                 int period,
                                                 int enabled,
                                                 String ipAddress,
                                                 int port,
                                                 int logSize,
                                                 int logLevel);
}
