package com.epson.epos2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

class NativeInitializer {

    /*
     * Initialize (Load) native library for Epos2.
     */
    static {
        // Only NoClassDefFoundError is swallowed; UnsatisfiedLinkError is a different
        // LinkageError, so a missing library still fails class initialization.
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
            /* Nothing */
        }
    }

    /**
     * Initialize native environment for Epos2.
     *
     * @param context Application context.
     */
    public static void initializeNativeEnv(Context context) {
        if (isAVD()) {
            nativeEpos2SetAVDInfo();
        }
    }

    /*
     * Return the result whether SDK works with AVD or not looking at the product property.
     *
     * @return "true" in case of AVD, otherwise "false".
     */
    private static boolean isAVD () {
        // Only these four exact product names count; any other value, including null, gives false.
        return ((TextUtils.equals(Build.PRODUCT, "sdk")) ||
                (TextUtils.equals(Build.PRODUCT, "google_sdk")) ||
                (TextUtils.equals(Build.PRODUCT, "sdk_phone_armv7")) ||
                (TextUtils.equals(Build.PRODUCT, "sdk_google_phone_armv7")));
    }

    /*
     * Set AVD flag.
     */
    protected static native void nativeEpos2SetAVDInfo();
}
