package com.epson.epos2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

class OutputLog {

    /**
     * Function type codes handed to nativeLogOutput; each public output method maps to exactly one
     * of them.
     */
    private static final int    LOGIF_FUNC_IN               = 0;
    private static final int    LOGIF_FUNC_OUT_WITH_RET     = 1;
    private static final int    LOGIF_FUNC_OUT_WITHOUT_RET  = 2;
    private static final int    LOGIF_FUNC_CB_EVENT         = 3;
    private static final int    LOGIF_FUNC_OP_INFO          = 4;

    /**
     * Result value sent when a log entry carries no return code.
     */
    private static final int    LOGIF_RETURN_NONE           = 0;
    private static final String LOGIF_OP_STR_BT_PAIRED_OK   = "Bluetooth is paired.";
    private static final String LOGIF_OP_STR_BT_PAIRED_NG   = "Bluetooth isn't paired.";


    /*
     * Native function for OutputLog.
     */
    protected static native void nativeLogOutput(int functionType,
                                                 long objHandle,
                                                 String methodName,
                                                 int result,
                                                 String message);

    /*
     * Native function for reading settings file.
     */
    protected static native int nativeReadLogSettings(String filePathInternalStorage,
                                                      String filePathExternalStorage,
                                                      String filePathHtml,
                                                      String deviceOs,
                                                      String deviceOsVer,
                                                      String deviceName,
                                                      String totalFreeMemory,
                                                      String freeStorageMemory);



    /**
     * Output the log of the method calling.
     *
     * @param methodName Method name
     * @param objHandle Object handle
     * @param objLogParam Object log parameters
     */
    public static void outputLogCallFunction(String methodName,
                                             long objHandle,
                                             Object... objLogParam) {

        processOutputLogData(LOGIF_FUNC_IN, objHandle, methodName, objLogParam);
    }

    /**
     * Output the log of the return from method.
     *
     * @param methodName Method name
     * @param objHandle Object handle
     * @param result Return code
     * @param objLogParam Object log parameters
     */
    public static void outputLogReturnFunction(String methodName,
                                               long objHandle,
                                               int result,
                                               Object... objLogParam) {

        processOutputLogDataWithResult(LOGIF_FUNC_OUT_WITH_RET, objHandle, methodName, result,
                objLogParam);
    }

    /**
     * Output the Exception log.
     *
     * @param methodName Method name
     * @param objHandle Object handle
     * @param ex Exception instance
     */
    public static void outputException(String methodName,
                                       long objHandle,
                                       Exception ex) {

        processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, objHandle, methodName, ex);
    }

    /**
     * Output the Event log.
     *
     * @param methodName Method name
     * @param objHandle Object handle
     * @param objLogParam Object log parameter
     */
    public static void outputLogEvent(String methodName,
                                      long objHandle,
                                      Object... objLogParam) {

        processOutputLogData(LOGIF_FUNC_CB_EVENT, objHandle, methodName, objLogParam);
    }

    /**
     * Output the Information log.
     *
     * @param methodName Method name
     * @param objHandle Object handle
     * @param objLogParam Object log parameter
     */
    public static void outputLogInfo(String methodName,
                                     long objHandle,
                                     Object... objLogParam) {

        processOutputLogData(LOGIF_FUNC_OP_INFO, objHandle, methodName, objLogParam);
    }

    /**
     * Loads the settings file for log and reads it.
     */
    public static void readLogSettings(Context context) {
        // Values sent when a lookup fails or is skipped; the two NOT_USE paths are always sent as
        // they are.
        String filePathInternalStorage = "";
        String filePathExternalStorage = "NOT_USE";
        String filePathHtml = "NOT_USE";
        String deviceOs = "Android";
        String deviceOsVer = Build.VERSION.RELEASE;
        String deviceName = Build.MODEL;

        String totalMemory;
        String freeMemory;
        String freeStorageMemory;
        String totalFreeMemory;

        /*
         * Use the application-specific directory on external storage.
         */
        try {
            if (context != null) {
                // getExternalFilesDir can return null when storage is unavailable; the resulting
                // exception is caught and the path keeps its initial value.
                filePathInternalStorage = context.getExternalFilesDir(null).toString();
            }
        } catch (Exception ex) {
            /* Nothing */
        }

        // Sizes are sent as decimal byte counts, or -1 when StatFs rejects the path.
        totalMemory = String.format("%d",
                getTotalMemorySize(Environment.getDataDirectory()));
        freeMemory = String.format("%d",
                getFreeMemorySize(Environment.getDataDirectory()));
        freeStorageMemory = String.format("%d",
                getFreeMemorySize(Environment.getExternalStorageDirectory()));
        // Sent as "free/total", for example "1024/4096"; either side may be -1.
        totalFreeMemory = freeMemory + "/" + totalMemory;

        // The catch covers Exception only; an Error such as UnsatisfiedLinkError from the native
        // call still reaches the caller.
        try {
            nativeReadLogSettings(filePathInternalStorage,
                    filePathExternalStorage,
                    filePathHtml,
                    deviceOs,
                    deviceOsVer,
                    deviceName,
                    totalFreeMemory,
                    freeStorageMemory
                    );
        } catch (Exception ex) {
            /* Nothing */
        }
    }

    /*
     * Get the parameters, parse them, and output the log.
     *
     * @param logData A log function.
     * @param objOp Object handle.
     */
    private static void processOutputLogData(int logData,
                                             long objOp,
                                             String methoddName,
                                             Object[] objData) {

        /* An opened parenthesis. */
        String strData = "(";
        String separater = "";

        // Parameters are joined with ", " inside parentheses: {"x", 5, null} becomes "(x, 5,
        // null)", and a null or empty array gives "()".
        if (objData != null) {
            /* Insert parameters among parenthesis. */
            for (int i = 0; i < objData.length; i ++) {
                strData += separater;
                if (objData[i] == null) {
                    strData += "null";
                } else if (objData[i] instanceof String) {
                    strData += (String) objData[i];
                } else {
                    strData += objData[i].toString();
                }
                separater = ", ";
            }
        }

        /* A closed parenthesis. */
        strData += ")";

        /* Output the log. */
        nativeLogOutput(logData, objOp, methoddName, LOGIF_RETURN_NONE, strData);
    }

    /*
     * Get the parameters, parse them, output the log, and get the return code.
     *
     * @param logData A log function.
     * @param objOp Object handle.
     * @param result Return code.
     */
    private static void processOutputLogDataWithResult(int logData,
                                                       long objOp,
                                                       String methoddName,
                                                       int result,
                                                       Object[] objData) {

        /* An opened parenthesis. */
        String strData = "(";
        String separater = "";

        // Same formatting as processOutputLogData; only the result code passed to the native
        // logger differs.
        if (objData != null) {
            /* Insert parameters among parenthesis. */
            for (int i = 0; i < objData.length; i ++) {
                strData += separater;
                if (objData[i] == null) {
                    strData += "null";
                } else if (objData[i] instanceof String) {
                    strData += (String) objData[i];
                } else {
                    strData += objData[i].toString();
                }
                separater = ", ";
            }
        }

        /* A closed parenthesis. */
        strData += ")";

        /* Output the log. */
        nativeLogOutput(logData, objOp, methoddName, result, strData);
    }

    /*
     * Get a Exception instance and output the log.
     *
     * @param logData A log function.
     * @param objOp Object handle.
     * @param ex Exception.
     */
    private static void processOutputExceptionLog(int logData,
                                                  long objOp,
                                                  String methodName,
                                                  Exception ex) {

        /* Prepare the string. */
        StringWriter messageBuf = new StringWriter();
        PrintWriter  pw = new PrintWriter(messageBuf);
        // The whole stack trace, including causes, becomes the message text, so one entry may span
        // many lines.
        ex.printStackTrace(pw);
        pw.flush();

        /* Output the log. */
        nativeLogOutput(logData, objOp, methodName, LOGIF_RETURN_NONE,
                messageBuf.toString());
    }

    /*
     * Internal function for obtaining the total memory size.
     *
     * @param path The path to be acquired.
     * @return The total memory size. In case of error, return -1.
     */
    private static long getTotalMemorySize(File path) {
        StatFs memFs;
        long memorySize;

        // -1 is the result when StatFs throws IllegalArgumentException for the path.
        memorySize = -1;

        try {
            memFs = new StatFs(path.getAbsolutePath());
            // Both factors are widened to long before multiplying: 4096-byte blocks times
            // 8,000,000 blocks is 32,768,000,000, beyond the int range.
            memorySize = ((long)memFs.getBlockSize() * (long)memFs.getBlockCount());
        } catch (IllegalArgumentException e) {
            /* Nothing */
        }

        return memorySize;
    }

    /*
     * Internal function for obtaining the free memory size.
     *
     * @param path The path to be acquired.
     * @return The free memory size. In case of error, return -1.
     */
    private static long getFreeMemorySize(File path) {
        StatFs memFs;
        long memorySize;

        memorySize = -1;

        try {
            memFs = new StatFs(path.getAbsolutePath());
            // Available blocks are those usable by applications, so this can be lower than the
            // file system's free total. Same long widening as getTotalMemorySize.
            memorySize = ((long)memFs.getBlockSize() * (long)memFs.getAvailableBlocks());
        } catch (IllegalArgumentException e) {
            /* Nothing */
        }

        return memorySize;
    }
}
