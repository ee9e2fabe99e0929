/*
 * Shared base for printer classes. It holds the native handle that the natives take, the context,
 * the monitoring interval, and reflective hooks into a logging class. A subclass first calls
 * initializeOuputLogFunctions, then wraps its operations with the output helpers. Each helper
 * passes the current handle, so every log entry is tied to one printer. checkHandle guards the
 * calls that need a live handle.
 */
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

/**
 * Base of Printer and HybridPrinter: the native handle, context, interval, logging and the natives both share.
 */
public class CommonPrinter {

	static {
		// The library loads once, when the class initializes. Only NoClassDefFoundError is caught,
		// so an UnsatisfiedLinkError still fails class initialization and every later use of the
		// class.
		try {
			// Loaded here because the subclasses log before NativeInitializer runs.
			System.loadLibrary("epos2");
		} catch (NoClassDefFoundError e) {
			// Do nothing
		}
	}

	/**
	 * 0 means no native handle.
	 */
	protected long mPrinterHandle = 0;
	protected Context mContext = null;
	/**
	 * Status monitoring interval in milliseconds, handed to the native side after connect.
	 */
	protected int mInterval = 3000;

	//OutputLog fields
	private Class<?> mClassOutputLog = null;
	private Method mOutputLogCallFunctionMethod = null;
	private Method mOutputLogReturnFunctionMethod = null;
	private Method mOutputExceptionMethod = null;
	private Method mOutputLogEventMethod = null;
	private Method mReadLogSettingsMethod = null;

	/**
	 * Gate for calls that need a native handle. While the handle is 0, it throws error status 255
	 * before any native call is made.
	 */
	protected void checkHandle() throws Epos2Exception
	{
		if (mPrinterHandle == 0) {
			throw new Epos2Exception(255);
		}
	}

	protected void initializeOuputLogFunctions(Context context) throws Epos2Exception
	{
		// Failures are printed and swallowed; the helpers below then do nothing.
		try {
			// Each lookup below names exact parameter types. If any logging method's signature
			// changes, getDeclaredMethod throws, and that field and every later field stay null.
			mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

			mOutputLogCallFunctionMethod =
					mClassOutputLog.getDeclaredMethod("outputLogCallFunction",
							String.class, long.class, Object[].class);
			mOutputLogCallFunctionMethod.setAccessible(true);

			mOutputLogReturnFunctionMethod =
					mClassOutputLog.getDeclaredMethod("outputLogReturnFunction",
							String.class, long.class, int.class, Object[].class);
			mOutputLogReturnFunctionMethod.setAccessible(true);

			mOutputExceptionMethod =
					mClassOutputLog.getDeclaredMethod("outputException",
							String.class, long.class, Exception.class);
			mOutputExceptionMethod.setAccessible(true);

			mOutputLogEventMethod =
					mClassOutputLog.getDeclaredMethod("outputLogEvent",
							String.class, long.class, Object[].class);
			mOutputLogEventMethod.setAccessible(true);

			mReadLogSettingsMethod =
					mClassOutputLog.getDeclaredMethod("readLogSettings",
							Context.class);
			mReadLogSettingsMethod.setAccessible(true);

			// Settings are read with the context only after all five methods were found.
			mReadLogSettingsMethod.invoke(mClassOutputLog, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If initialization failed or never ran, the Method field is null. The resulting
	 * NullPointerException is caught with everything else, so no Exception from logging ever
	 * reaches the printer call.
	 */
	protected void outputLogCallFunction(String methodName, Object... param)
	{
		try {
			mOutputLogCallFunctionMethod.invoke(mClassOutputLog, methodName, mPrinterHandle, param);
		} catch (Exception e) {
		}
	}

	protected void outputLogReturnFunction(String methodName, int resultCode, Object... param)
	{
		try {
			// This follows the same pattern, with the result code placed between the handle and
			// the parameters.
			mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, methodName, mPrinterHandle, resultCode, param);
		} catch (Exception e) {
		}
	}

	protected void outputException(String methodName, Exception exception)
	{
		try {
			// The exception object is passed as a single argument, not inside a varargs array.
			mOutputExceptionMethod.invoke(mClassOutputLog, methodName, mPrinterHandle, exception);
		} catch (Exception e) {
		}
	}

	protected void outputLogEvent(String methodName, Object... param)
	{
		try {
			mOutputLogEventMethod.invoke(mClassOutputLog, methodName, mPrinterHandle, param);
		} catch (Exception e) {
		}
	}

	// native functions
	protected native int nativeEpos2SetInterval(long handle, long interval);
	protected native int nativeEpos2ClearCommandBuffer(long handle);
}
