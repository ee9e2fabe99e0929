package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

/**
 * <p>Controls a printer capable of printing endorsed checks, validated checks and slips.</p>
 * <p>It handles all necessary settings for printing and getting data from the printer. For information on how to set up the printer for various functions,
 * see the explanation for each method.</p>
 */
public class HybridPrinter extends CommonPrinter {

	private HybdStatusChangeListener mStatusChangeListener;
	private HybdReceiveListener mReceiveListener;
	private ConnectionListener mConnectionListener;

	/**
	* <p>Indicates printing on a slip in portrait orientation</p>
	*/
	public static final int PAPER_TYPE_RECEIPT       = 0;

	/**
	* <p>Indicates printing on a slip in landscape orientation</p>
	*/
	public static final int PAPER_TYPE_SLIP          = 1;

	/**
	* <p>Indicates printing directly on a check</p>
	*/
	public static final int PAPER_TYPE_ENDORSE       = 2;

	/**
	* <p>Indicates validation printing on a pre-printed slip</p>
	*/
	public static final int PAPER_TYPE_VALIDATION    = 3;

	/**
	* <p>E13B Font</p>
	*/
	public static final int MICR_FONT_E13B           = 0;

	/**
	* <p>CMC7 Font</p>
	*/
	public static final int MICR_FONT_CMC7           = 1;

	/**
	* <p>Occurs when a slip or check is inserted and correctly positioned</p>
	*/
	public static final int INSERTION_WAIT_SLIP       = 0;

	/**
	* <p>Occurs when a pre-printed slip is inserted and correctly positioned</p>
	*/
	public static final int INSERTION_WAIT_VALIDATION = 1;

	/**
	* <p>Occurs when a paper check is inserted and correctly positioned</p>
	*/
	public static final int INSERTION_WAIT_MICR       = 2;

	/**
	* <p>Occurs when insertion waiting is disabled</p>
	*/
	public static final int INSERTION_WAIT_NONE       = 3;

	/**
	* <p>Occurs when the printer becomes ready</p>
	*/
	public static final int REMOVAL_WAIT_PAPER        = 0;

	/**
	* <p>Occurs when removal waiting is disabled</p>
	*/
	public static final int REMOVAL_WAIT_NONE         = 1;

	/**
	* <p>Occurs when a slip is inserted correctly</p>
	* <p>Only a multifunction printer can detect the PE/PS.</p>
	*/
	public static final int SLIP_PAPER_OK             = 0;

	/**
	* <p>Occurs when a slip is not inserted</p>
	* <p>Only a multifunction printer can detect the PE/PS.</p>
	*/
	public static final int SLIP_PAPER_EMPTY          = 1;

	/**
	* <p>Indicates transmission of data stored in the buffer</p>
	*/
	public static final int METHOD_SENDDATA           = 1;

	/**
	* <p>Indicates slip or check insertion wait using the waitInsertion method</p>
	*/
	public static final int METHOD_WAITINSERTION      = 0;

	/**
	* <p>Indicates canceling slip or check insertion wait using the cancelInsertion method</p>
	*/
	public static final int METHOD_CANCELINSERTION    = 2;

	/**
	* <p>Indicates the read paper operation using the ejectPaper method</p>
	*/
	public static final int METHOD_EJECTPAPER         = 3;

	/**
	* <p>Indicates the MICR Data read operation using the readMicrData method</p>
	*/
	public static final int METHOD_READMICRDATA       = 4;

	/**
	* <p>Indicates the MICR reader cleaning operation using the cleanMicrReader method</p>
	*/
	public static final int METHOD_CLEANMICRREADER    = 5;

	/**
	 * <p>Occurs when the printer is ready</p>
	 */
	public static final int EVENT_REMOVAL_WAIT_PAPER = 16;

	/**
	 * <p>Occurs when the printer receives the slip before printing</p>
	 */
	public static final int EVENT_INSERTION_WAIT_SLIP = 12;

	/**
	 * <p>Occurs when the printer receives the check before printing</p>
	 */
	public static final int EVENT_INSERTION_WAIT_VALIDATION = 13;

	/**
	 * <p>Occurs when the printer reads the MICR data</p>
	 */
	public static final int EVENT_INSERTION_WAIT_MICR = 14;

	/**
	 * <p>Occurs when the printer is ready</p>
	 */
	public static final int EVENT_REMOVAL_WAIT_NONE = 17;

	/**
	 * <p>Occurs when the 'Insertion Wait Disable' is enabled</p>
	 */
	public static final int EVENT_INSERTION_WAIT_NONE = 15;

	/**
	 * <p>Occurs when the paper is inserted into the printer correctly</p>
	 */
	public static final int EVENT_SLIP_PAPER_OK = 18;

	/**
	 * <p>Occurs when there is no slip in the printer</p>
	 */
	public static final int EVENT_SLIP_PAPER_EMPTY = 19;

	/**
	 * The defaults are the values used until the matching setter succeeds. The wait time is in
	 * milliseconds.
	 */
	private static final int MODE40CPL_DEFAULT = 1;

	private static final int WAITTIME_DEFAULT  = 500;

	private static final int PAPER_TYPE_DEFAULT  = PAPER_TYPE_RECEIPT;

	private int mWaitTime      = WAITTIME_DEFAULT;
	private int mMode40Cpl     = MODE40CPL_DEFAULT;
	private int mPaperType     = PAPER_TYPE_DEFAULT;

	/**
	 * Reached only through this() from the public constructor.
	 */
	private HybridPrinter()
	{
	}

	/**
	 * <p>Sets the display language and receives the application context.</p>
	 * @param lang
	 * Language
	 * @param context
	 * Application context
	  */
	public HybridPrinter(int lang, Context context)
		throws Epos2Exception
	{
		this();
		initializeOuputLogFunctions(context);

		outputLogCallFunction ("HybridPrinter", lang, context);

		try {
			// Any failure of this reflective native setup is only logged and swallowed, so
			// construction always goes on to create the printer handle.
			Class<?> initializerClass = Class.forName("com.epson.epos2.NativeInitializer");
			Method m = initializerClass.getDeclaredMethod("initializeNativeEnv", Context.class);
			m.setAccessible(true);
			m.invoke(initializerClass, context);
		}
		catch(Exception e) {
			outputException ("HybridPrinter", e);
			e.printStackTrace();
		}

		// Stored before the handle is created. connect later passes this same context to the
		// native connect.
		mContext = context;
		initializePrinterInstance(lang);

		outputLogReturnFunction ("HybridPrinter", 0, lang, context);

		return;
	}

	/**
	 * Creates the native handle through a one-element out-array. A nonzero status throws before
	 * mPrinterHandle is assigned, so the constructor fails and leaves the field as it was.
	 */
	private void initializePrinterInstance(int lang) throws Epos2Exception
	{
		int errorStatus;
		long []ret = new long[1];

		errorStatus = nativeEpos2CreateHandle(lang, ret);

		if (errorStatus != 0) {
			throw new Epos2Exception(errorStatus);
		}

		mPrinterHandle = ret[0];

		// Clears the local copy so that only mPrinterHandle holds the handle.
		ret[0] = 0L;
	}

	/**
	 * <p>Releases the instance of the object.</p>
	 */
	protected void finalize()
		throws Throwable
	{
		outputLogCallFunction("finalize");

		// Listeners are dropped before the native teardown, so any callback arriving during
		// disconnect or destroy only gets logged.
		mStatusChangeListener = null;
		mReceiveListener = null;
		mConnectionListener = null;

		try {
			// The native calls run in this order: disconnect, clear the command buffer, then
			// destroy. Their status codes are ignored. Zeroing the handle afterwards makes a
			// second pass skip the block.
			if (mPrinterHandle != 0L) {
				nativeEpos2Disconnect(mPrinterHandle);
				nativeEpos2ClearCommandBuffer(mPrinterHandle);
				nativeEpos2DestroyHandle(mPrinterHandle);
				mPrinterHandle = 0L;
			}
		}
		finally {
			// Runs in finally so the superclass cleanup happens even if a native call throws.
			super.finalize();
		}

		outputLogReturnFunction("finalize", 0);
	}

	/**
	 * <p>Connects to a printer.</p>
	 * @param target
	 * String that contains the identification information regarding the connected device
	 * @param timeout
	 * Timeout period (in milliseconds).
	 */
	public void connect(String target, int timeout)
		throws Epos2Exception
	{
		outputLogCallFunction("connect", target, timeout);

		try {
			// A null target is rejected with status 1 before the handle is checked or any native
			// call is made.
			if (target == null) {
				throw new Epos2Exception(1);
			}

			checkHandle();

			int errorStatus = nativeEpos2Connect(mPrinterHandle, target, timeout, mContext);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}

			// Runs only after a successful connect. It pushes the inherited mInterval to the new
			// connection.
			nativeEpos2SetInterval(mPrinterHandle, mInterval);
		}
		catch(Epos2Exception e) {
			outputException("connect", e);
			outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
			throw e;
		}

		outputLogReturnFunction("connect", 0, target, timeout);
	}

	/**
	 * <p>Disconnects from the printer.
	 */
	public void disconnect()
		throws Epos2Exception
	{
		outputLogCallFunction("disconnect");

		try {
			checkHandle();

			int errorStatus = nativeEpos2Disconnect(mPrinterHandle);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("disconnect", e);
			outputLogReturnFunction("disconnect", e.getErrorStatus());
			throw e;
		}

		outputLogReturnFunction("disconnect", 0);
	}

	/**
	 * <p>Acquires the printer status and stores it in the <var>HybridPrinterStatusInfo</var> object.</p>
	 * @return HybridPrinterStatusInfo object
	 */
	public HybridPrinterStatusInfo getStatus()
	{
		HybridPrinterStatusInfo status;

		outputLogCallFunction("getStatus");

		// Unlike the other operations, this does not call checkHandle. A null result is logged
		// with code 257 and returned to the caller as null.
		status = nativeEpos2GetStatus(mPrinterHandle);

		if (status != null) {
			int connection       = status.getConnection();
			int online           = status.getOnline();
			int coverOpen        = status.getCoverOpen();
			int paper            = status.getPaper();
			int paperFeed        = status.getPaperFeed();
			int panelSwitch      = status.getPanelSwitch();
			int waitOnline       = status.getWaitOnline();
			int drawer           = status.getDrawer();
			int errorStatus      = status.getErrorStatus();
			int autoRecoverError = status.getAutoRecoverError();
			int insertionWaiting = status.getInsertionWaiting();
			int removalWaiting   = status.getRemovalWaiting();
			int slipPaper        = status.getSlipPaper();
			outputLogReturnFunction("getStatus", 0, "connection->" + connection,
												 "online->" + online,
												 "coverOpen->" + coverOpen,
												 "paper->" + paper,
												 "paperFeed->" + paperFeed,
												 "panelSwitch->" + panelSwitch,
												 "waitOnline->" + waitOnline,
												 "drawer->" + drawer,
												 "errorStatus->" + errorStatus,
												 "autoRecoverError->" + autoRecoverError,
												 "insertionWaiting->" + insertionWaiting,
												 "removalWaiting->" + removalWaiting,
												 "slipPaper->" + slipPaper);
		}
		else {
			outputLogReturnFunction("getStatus", 257);
		}

		return status;
	}

	/**
	 * <p>Sends the data stored in the buffer to the printer.</p>
	 * @param timeout
	 * Timeout period (in milliseconds)
	 */
	public void sendData(int timeout)
		throws Epos2Exception
	{
		outputLogCallFunction("sendData", mMode40Cpl, timeout);

		try {
			checkHandle();

			// The current mMode40Cpl goes along with every send, so setMode40Cpl affects all later
			// sendData calls. The trailing 0 is the type argument.
			int errorStatus = nativeEpos2SendData(mPrinterHandle, mMode40Cpl, timeout, 0);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("sendData", e);
			outputLogReturnFunction("sendData", e.getErrorStatus(), mMode40Cpl, timeout);
			throw e;
		}

		outputLogReturnFunction("sendData", 0, mMode40Cpl, timeout);
	}

	/**
	 * <p>Sets the paper type to be used.</p>
	 * @param paperType
	 * Paper type <br>
	 * <ul>
	 * <li>{@link HybridPrinter#PAPER_TYPE_RECEIPT}</li>
	 * <li>{@link HybridPrinter#PAPER_TYPE_SLIP}</li>
	 * <li>{@link HybridPrinter#PAPER_TYPE_ENDORSE}</li>
	 * <li>{@link HybridPrinter#PAPER_TYPE_VALIDATION}</li>
	 * </ul>
	 */
	public void selectPaperType(int paperType)
		throws Epos2Exception
	{
		outputLogCallFunction("selectPaperType", paperType);

		try {
			checkHandle();

			int errorStatus = nativeEpos2SelectPaperType(mPrinterHandle, paperType);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}

			// The cached paper type is updated only after the native call accepts it. A failure
			// keeps the previous value, and getPaperType reports this cache without querying the
			// printer.
			mPaperType = paperType;
		}
		catch(Epos2Exception e) {
			outputException("selectPaperType", e);
			outputLogReturnFunction("selectPaperType", e.getErrorStatus(), paperType);
			throw e;
		}

		outputLogReturnFunction("selectPaperType", 0, paperType);
	}

	/**
	 * <p>Waits for the slip or check to be set and the paper guide is closed.</p>
	 * @param timeout
	 * Timeout period (in milliseconds)
	 */
	public void waitInsertion(int timeout)
		throws Epos2Exception
	{
		outputLogCallFunction("waitInsertion", mWaitTime, timeout);

		try {
			checkHandle();

			// Uses the cached mWaitTime, which is 500 ms until setWaitTime succeeds.
			int errorStatus = nativeEpos2WaitInsertion(mPrinterHandle, mWaitTime, timeout);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("waitInsertion", e);
			outputLogReturnFunction("waitInsertion", e.getErrorStatus(), mWaitTime, timeout);
			throw e;
		}

		outputLogReturnFunction("waitInsertion", 0, mWaitTime, timeout);
	}

	/**
	 * <p>Cancels the pending slip or check insertion wait state.</p>
	 */
	public void cancelInsertion()
		throws Epos2Exception
	{
		outputLogCallFunction("cancelInsertion");

		try {
			checkHandle();

			int errorStatus = nativeEpos2CancelInsertion(mPrinterHandle);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("cancelInsertion", e);
			outputLogReturnFunction("cancelInsertion", e.getErrorStatus());
			throw e;
		}

		outputLogReturnFunction("cancelInsertion", 0);
	}

	/**
	 * <p>Ejects the paper that is set.</p>
	 */
	public void ejectPaper()
		throws Epos2Exception
	{
		outputLogCallFunction("ejectPaper");

		try {
			checkHandle();

			int errorStatus = nativeEpos2EjectPaper(mPrinterHandle);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("ejectPaper", e);
			outputLogReturnFunction("ejectPaper", e.getErrorStatus());
			throw e;
		}

		outputLogReturnFunction("ejectPaper", 0);
	}

	/**
	 * <p>Reads the MICR data from the check and returns the data using the onHybdReceive callback method.</p>
	 * @param micrFontType
	 * Font types<br>
	 * <ul>
	 * <li>{@link HybridPrinter#MICR_FONT_E13B}</li>
	 * <li>{@link HybridPrinter#MICR_FONT_CMC7}</li>
	 * </ul>
	 * @param timeout
	 * Timeout period (in milliseconds)
	 */
	public void readMicrData(int micrFontType, int timeout)
		throws Epos2Exception
	{
		outputLogCallFunction("readMicrData", micrFontType, mWaitTime, timeout);

		try {
			checkHandle();

			// Like waitInsertion, this uses the cached mWaitTime. Results arrive later through
			// onHybdReceive, not as a return value.
			int errorStatus = nativeEpos2ReadMicrData(mPrinterHandle, micrFontType, mWaitTime, timeout);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("readMicrData", e);
			outputLogReturnFunction("readMicrData", e.getErrorStatus(), micrFontType, mWaitTime, timeout);
			throw e;
		}

		outputLogReturnFunction("readMicrData", 0, micrFontType, mWaitTime, timeout);
	}

	/**
	 * <p>Cleans the MICR reader.</p>
	 * @param timeout
	 * Timeout period (in milliseconds)
	 */
	public void cleanMicrReader(int timeout)
		throws Epos2Exception
	{
		outputLogCallFunction("cleanMicrReader", mWaitTime, timeout);

		try {
			checkHandle();

			int errorStatus = nativeEpos2CleanMicrReader(mPrinterHandle, mWaitTime, timeout);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("cleanMicrReader", e);
			outputLogReturnFunction("cleanMicrReader", e.getErrorStatus(), mWaitTime, timeout);
			throw e;
		}

		outputLogReturnFunction("cleanMicrReader", 0, mWaitTime, timeout);
	}

	/**
	 * <p>Transmits the direct commands.</p>
	 * @param data
	 * Command data
	 * @param timeout
	 * Timeout period (in milliseconds)
	 */
	public void forceCommand(byte[] data, int timeout)
		throws Epos2Exception
	{
		outputLogCallFunction("forceCommand", data, timeout);

		try {
			checkHandle();

			// The raw bytes are sent together with the current mMode40Cpl setting.
			int errorStatus = nativeEpos2ForceCommand(mPrinterHandle, data, mMode40Cpl, timeout);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}
		}
		catch(Epos2Exception e) {
			outputException("forceCommand", e);
			outputLogReturnFunction("forceCommand", e.getErrorStatus(), data, timeout);
			throw e;
		}

		outputLogReturnFunction("forceCommand", 0, data, timeout);
	}

	/**
	 * <p>Registers the callback method for the event.</p>
	 * @param l
	 * Callback method
	 */
	public void setStatusChangeEventListener(HybdStatusChangeListener l)
	{
		// With no handle, registration is silently ignored and no exception is raised. Passing
		// null clears the listener.
		if (mPrinterHandle == 0L) {
			return;
		}

		if(l != null)	{
			mStatusChangeListener = l;
		}	else {
			mStatusChangeListener = null;
		}
	}

	/**
	 * <p>Registers the callback method for the event.</p>
	 * @param l
	 * Callback method
	 */
	public void setReceiveEventListener(HybdReceiveListener l)
	{
		// With no handle, registration is silently ignored. Passing null clears the listener.
		if (mPrinterHandle == 0L) {
			return;
		}

		if(l != null) {
			mReceiveListener = l;
		}	else {
			mReceiveListener = null;
		}
	}

	/**
	 * <p>Registers the callback method for the event.</p>
	 * @param l
	 * Callback method
	 */
	public void setConnectionEventListener(ConnectionListener l)
	{
		// With no handle, registration is silently ignored. Passing null clears the listener.
		if (mPrinterHandle == 0L) {
			return;
		}

		if(l != null) {
			mConnectionListener = l;
		}	else {
			mConnectionListener = null;
		}
	}

	/**
	 * <p>Sets the waiting time for the <var>EVENT_INSERTION_WAIT_SLIP</var> and <var>EVENT_REMOVAL_WAIT_PAPER</var> events.</p>
	 * <p>This method sets the waiting time for the two events. If the <var>EVENT_INSERTION_WAIT_SLIP</var> and <var>EVENT_REMOVAL_WAIT_PAPER</var> events
	 * occur within this period, <var>INSERTION_WAIT_SLIP</var> and <var>REMOVAL_WAIT_PAPER</var> are not specified in the onHybdStatusChange callback method.</p>
	 * @param waitTime
	 * Waiting time(in milliseconds)
	 */
	public void setWaitTime(int waitTime)
		throws Epos2Exception
	{
		outputLogCallFunction("setWaitTime", waitTime);

		try {
			checkHandle();

			int errorStatus = nativeEpos2SetWaitTime(mPrinterHandle, waitTime);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}

			// Cached only once the native call succeeds. waitInsertion, readMicrData and
			// cleanMicrReader all read this cached value, so a failed call leaves them on the old
			// time.
			mWaitTime = waitTime;
		}
		catch(Epos2Exception e) {
			outputException("setWaitTime", e);
			outputLogReturnFunction("setWaitTime", e.getErrorStatus(), waitTime);
			throw e;
		}

		outputLogReturnFunction("setWaitTime", 0, waitTime);
	}

	/**
	 * <p>Returns the waiting time for the <var>EVENT_INSERTION_WAIT_SLIP</var> and <var>EVENT_REMOVAL_WAIT_PAPER</var> events.</p>
	 */
	public int getWaitTime()
	{
		// Returns the cached value, not one read back from the printer.
		return mWaitTime;
	}

	/**
	 * <p>Sets the character font for 40 columns per line printing.</p>
	 * @param mode40cpl
	 * Font type
	 */
	public void setMode40Cpl(int mode40cpl)
		throws Epos2Exception
	{
		outputLogCallFunction("setMode40Cpl", mode40cpl);

		try {
			checkHandle();

			int errorStatus = nativeEpos2SetMode40Cpl(mPrinterHandle, mode40cpl);

			if (errorStatus != 0) {
				throw new Epos2Exception(errorStatus);
			}

			// Cached only on success. sendData and forceCommand send this value on every call.
			mMode40Cpl = mode40cpl;
		}
		catch(Epos2Exception e) {
			outputException("setMode40Cpl", e);
			outputLogReturnFunction("setMode40Cpl", e.getErrorStatus(), mode40cpl);
			throw e;
		}

		outputLogReturnFunction("setMode40Cpl", 0, mode40cpl);
	}

	/**
	 * <p>Returns the current character font that is set for 40 columns per line printing.</p>
	 */
	public int getMode40Cpl()
	{
		return mMode40Cpl;
	}

	/**
	 * <p>Returns the paper type that is currently set.</p>
	 */
	public int getPaperType()
	{
		return mPaperType;
	}

	/**
	 * <p>Returns the administrator name of the printer.</p>
	 */
	public String getAdmin()
	{
		String adminName;

		outputLogCallFunction("getAdmin");

		// With no handle this returns an empty string and logs 256. Otherwise whatever the native
		// call returns is passed through, which may be null.
		if (mPrinterHandle == 0L) {
			outputLogReturnFunction("getAdmin", 256);
			return "";
		}

		adminName = nativeEpos2GetAdmin(mPrinterHandle);

		if ( adminName != null ) {
			outputLogReturnFunction("getAdmin", 0, adminName);
		}
		else {
			outputLogReturnFunction("getAdmin", 256);
		}

		return adminName;
	}

	/**
	 * <p>Returns the location of the printer.</p>
	 */
	public String getLocation()
	{
		String position;

		outputLogCallFunction("getLocation");

		// With no handle this returns an empty string and logs 256. Otherwise the native result is
		// passed through, which may be null.
		if (mPrinterHandle == 0L) {
			outputLogReturnFunction("getLocation", 256);
			return "";
		}

		position = nativeEpos2GetLocation(mPrinterHandle);

		if ( position != null ) {
			outputLogReturnFunction("getLocation", 0, position);
		}
		else {
			outputLogReturnFunction("getLocation", 256);
		}

		return position;
	}

	/**
	 * Nothing in this class calls this method. With no listener registered, the event is only
	 * logged.
	 */
	private void onHybdStatusChange(int eventType)
	{
		outputLogCallFunction("onHybdStatusChange", eventType, this);

		if(mStatusChangeListener != null) {
			outputLogEvent("onHybdStatusChange", "eventType->", eventType);

			mStatusChangeListener.onHybdStatusChange(this, eventType);
		}

		outputLogReturnFunction("onHybdStatusChange", 0, eventType, this);
	}

	/**
	 * Reads every status field before checking for a listener, so status must be non-null even
	 * when no listener is set. micrdata is passed through to the listener untouched.
	 */
	private void onHybdReceive(int method, int responsecode, String micrdata, HybridPrinterStatusInfo status)
	{
		int connection       = status.getConnection();
		int online           = status.getOnline();
		int coverOpen        = status.getCoverOpen();
		int paper            = status.getPaper();
		int paperFeed        = status.getPaperFeed();
		int panelSwitch      = status.getPanelSwitch();
		int waitOnline       = status.getWaitOnline();
		int drawer           = status.getDrawer();
		int errorStatus      = status.getErrorStatus();
		int autoRecoverError = status.getAutoRecoverError();
		int insertionWaiting = status.getInsertionWaiting();
		int removalWaiting   = status.getRemovalWaiting();
		int slipPaper        = status.getSlipPaper();

		outputLogCallFunction("onHybdReceive", method, responsecode, status, this);

		if (mReceiveListener != null) {
			outputLogEvent("onHybdReceive", "method->", method,
												 "code->", responsecode,
												 "connection->", connection,
												 "online->", online,
												 "coverOpen->", coverOpen,
												 "paper->", paper,
												 "paperFeed->", paperFeed,
												 "panelSwitch->", panelSwitch,
												 "waitOnline->", waitOnline,
												 "drawer->", drawer,
												 "errorStatus->", errorStatus,
												 "autoRecoverError->", autoRecoverError,
												 "insertionWaiting->", insertionWaiting,
												 "removalWaiting->", removalWaiting,
												 "slipPaper->", slipPaper);

			mReceiveListener.onHybdReceive(this, method, responsecode, micrdata, status);
		}

		outputLogReturnFunction("onHybdReceive", 0, method, responsecode, status, this);
	}

	/**
	 * Nothing in this class calls this method. With no listener registered, the event is only
	 * logged.
	 */
	private void onConnection(int eventType)
	{
		outputLogCallFunction("onConnection", eventType, this);

		if (mConnectionListener != null) {
			outputLogEvent("onConnection", "eventType->", eventType);

			mConnectionListener.onConnection(this, eventType);
		}

		outputLogReturnFunction("onConnection", 0, eventType, this);
	}

	protected native int nativeEpos2CreateHandle(int lang, long[] handlePtr);
	protected native int nativeEpos2DestroyHandle(long printerHandle);
	protected native int nativeEpos2Connect(long printerHandle, String target, long timeout, Object context);
	protected native int nativeEpos2Disconnect(long printerHandle);
	protected native HybridPrinterStatusInfo nativeEpos2GetStatus(long printerHandle);
	/**
	 * flag carries mMode40Cpl and value carries the timeout in milliseconds.
	 */
	protected native int nativeEpos2SendData(long printerHandle, int flag, long value, int type);
	protected native int nativeEpos2SelectPaperType(long printerHandle, int paper_type);
	protected native int nativeEpos2WaitInsertion(long printerHandle, long time, long timeout);
	protected native int nativeEpos2CancelInsertion(long printerHandle);
	protected native int nativeEpos2EjectPaper(long printerHandle);
	protected native int nativeEpos2ReadMicrData(long printerHandle, int fontType, long time, long timeout);
	protected native int nativeEpos2CleanMicrReader(long printerHandle, long time, long timeout);
	/**
	 * The timeout here is an int, while the other native timeouts are long.
	 */
	protected native int nativeEpos2ForceCommand(long printerHandle, byte[] buff, int flag, int timeout);
	protected native int nativeEpos2SetWaitTime(long printerHandle, long time);
	protected native int nativeEpos2SetMode40Cpl(long printerHandle, int mode40cpl);
	protected native String nativeEpos2GetAdmin(long printerHandle);
	protected native String nativeEpos2GetLocation(long printerHandle);
}
