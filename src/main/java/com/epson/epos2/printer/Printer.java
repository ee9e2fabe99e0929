package com.epson.epos2.printer;

import android.graphics.Bitmap;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Java side of one native printer object. Every public operation follows the same shape: log the
 * call, run checkHandle, call the matching native function, and turn any nonzero result into an
 * Epos2Exception carrying that code. The return status is logged as 0 on success or as the error
 * code before the exception is rethrown. Only Epos2Exception is caught, so any other runtime
 * exception escapes without a return log entry.
 */
public class Printer extends CommonPrinter {
	// Series
	/**
	 * Specifies the TM-m10.
	 */
	public static final int TM_M10 = 0;
	
	/**
	 * Specifies the TM-m30.
	 */
	public static final int TM_M30 = 1;
	
	/**
	 * Specifies the TM-P20.
	 */
	public static final int TM_P20 = 2;
	
	/**
	 * Specifies the TM-P60.
	 */
	public static final int TM_P60 = 3;
	
	/**
	 * Specifies the TM-P60II.
	 */
	public static final int TM_P60II = 4;
	
	/**
	 * Specifies the TM-P80.
	 */
	public static final int TM_P80 = 5;

	/**
	 * Specifies the TM-T20.
	 */
	public static final int TM_T20 = 6;

	/**
	 * Specifies the TM-T60.
	 */
	public static final int TM_T60 = 7;

	/**
	 * Specifies the TM-T70.
	 */
	public static final int TM_T70 = 8;

	/**
	 * Specifies the TM-T81.
	 */
	public static final int TM_T81 = 9;

	/**
	 * Specifies the TM-T82.
	 */
	public static final int TM_T82 = 10;

	/**
	 * Specifies the TM-T83.
	 */
	public static final int TM_T83 = 11;

	/**
	 * Specifies the TM-T88.
	 */
	public static final int TM_T88 = 12;

	/**
	 * Specifies the TM-T90.
	 */
	public static final int TM_T90 = 13;

	/**
	 * Specifies the TM-T90KP.
	 */
	public static final int TM_T90KP = 14;

	/**
	 * Specifies the TM-U220.
	 */
	public static final int TM_U220 = 15;

	/**
	 * Specifies the TM-U330.
	 */
	public static final int TM_U330 = 16;

	/**
	 * Specifies the TM-L90.
	 */
	public static final int TM_L90 = 17;
	
	/**
	 * Specifies the TM-H6000.
	 */
	public static final int TM_H6000 = 18;
	
	// Pre-processing layout
	/**
	 * (TM-L90 only)
	 * Specifies the receipt layout.
	 */
	public static final int LAYOUT_RECEIPT = 0;

	/**
	 * (TM-L90 only)
	 * Specifies the label layout.
	 */
	public static final int LAYOUT_LABEL = 1;
	
	/**
	 * (TM-L90 only)
	 * Specifies the label with black marks layout.
	 */
	public static final int LAYOUT_LABEL_BM = 2;
	
	/**
	 * (TM-L90 only)
	 * Specifies the receipt with black marks layout.
	 */
	public static final int LAYOUT_RECEIPT_BM = 3;
	
	// printJobId length limits
	/**
	 * Specifies the maximum length of the printJobId parameter.
	 */
	private static final int MAX_PRINTJOBID_LENGTH = 30;
	
	/**
	 * Specifies the minimum length of the printJobId parameter.
	 */
	private static final int MIN_PRINTJOBID_LENGTH = 1;

	/**
	 * (TM-L90 only)
	 * Specifies FeedPosition to the peeling position.
	 */
	public static final int FEED_PEELING = 0;
	
	/**
	 * (TM-L90 only)
	 * Specifies FeedPosition to the cutting position.
	 */
	public static final int FEED_CUTTING = 1;
	
	/**
	 * (TM-L90 only)
	 * Specifies FeedPosition to the current TOF.
	 */
	public static final int FEED_CURRENT_TOF = 2;
	
	/**
	 * (TM-L90 only)
	 * Specifies FeedPosition to the  next TOF.
	 */
	public static final int FEED_NEXT_TOF = 3;
	
	/**
     *  (TM-m30 only)
     *  Specifies BatteryLevel to "empty".
     */
	public static final int BATTERY_LEVEL_0 = 0;
	
	/**
     *  (TM-m30 only)
     *  Specifies BatteryLevel to "low".
     */
	public static final int BATTERY_LEVEL_1 = 1;

    /**
     * (TM-m30 only)
     * Specifies BatteryLevel to "half".
     */
	public static final int BATTERY_LEVEL_2 = 2;

    /**
     * (TM-m30 only)
     * Specifies BatteryLevel to "enough" .
     */
	public static final int BATTERY_LEVEL_3 = 3;

    /**
     * (TM-m30 only)
     * Specifies BatteryLevel to "full".
     */
	public static final int BATTERY_LEVEL_4 = 4;

    /**
     * (TM-m30 only)
     * Specifies BatteryLevel to "fullII".
     */
	public static final int BATTERY_LEVEL_5 = 5;

    /**
     * (TM-L90 and TM-m30 only)
     * Specifies BatteryLevel to "no battery".
     */
	public static final int BATTERY_LEVEL_6 = 6;

    /**
     * (TM-m30 only)
     * Specifies EventType to "enough".
     */
	public static final int EVENT_BATTERY_ENOUGH = 10;

    /**
     * (TM-m30 only)
     * Specifies EventType to "empty".
     */
	public static final int EVENT_BATTERY_EMPTY = 11;

	/**
     * (TM-m10 only)
     * Specifies one-long sound pattern.
     */
	public static final int PATTERN_A = 1;

    /**
     * (TM-m10 only)
     * Specifies two-short sound pattern.
     */
	public static final int PATTERN_B = 2;

    /**
     * (TM-m10 only)
     * Specifies two-short sound pattern.
     */
	public static final int PATTERN_C = 3;

    /**
     * (TM-m10 only.)
     * Specifies one-long sound pattern.
     */
	public static final int PATTERN_D = 4;

    /**
     * (TM-m10 only)
     * Specifies one-long sound pattern.
     */
	public static final int PATTERN_E = 5;

    /**
     * Always specified for TM series
     */
	public static final int PATTERN_ERROR = 6;

    /**
     * (TM-T70, TM-T81 except Mexico model only)
     * Specifies BeepPattern to "paper-empty".
     */
	public static final int PATTERN_PAPER_EMPTY = 7;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 1".
     */
	public static final int PATTERN_1 = 8;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 2".
     */
	public static final int PATTERN_2 = 9;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 3".
     */
	public static final int PATTERN_3 = 10;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 4".
     */
	public static final int PATTERN_4 = 11;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 5".
     */
	public static final int PATTERN_5 = 12;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 6".
     */
	public static final int PATTERN_6 = 13;

    /**
     * (printers except PATTERN_PAPER_EMPTY)
     * Specifies BeepPattern to "beep pattern 7".
     */
	public static final int PATTERN_7 = 14;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 8".
     */
	public static final int PATTERN_8 = 15;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 9".
     */
	public static final int PATTERN_9 = 16;

    /**
     * (Printers except "PATTERN_PAPER_EMPTY")
     * Specifies BeepPattern to "beep pattern 10".
     */
	public static final int PATTERN_10 = 17;

	/**
     * Always specified for TM series
     */
	public static final int PATTERN_NONE = 0;
	
	/**
	 * These listeners are written only by the set...EventListener methods and cleared in finalize.
	 * The on... dispatch methods read them and skip the listener when it is null.
	 */
	private ConnectionListener mConnectionListener;
	private ReceiveListener mReceiveListener;
	private StatusChangeListener mStatusChangeListener;

	/**
	 * Rules for a print job id: it must not be null, must be 1 to 30 characters long, and may
	 * contain only ASCII letters, digits, '-', '.' and '_'. Every violation raises the same code
	 * 1, so the code alone does not tell which rule failed. For example, "job_01.a" passes. "" and
	 * a 31-character id fail on length, "job 1" fails on the space, and "café" fails on the é.
	 */
	private void checkPrintJobIdFormat(String printJobId)
			throws Epos2Exception {
		if (printJobId == null) {
		    throw new Epos2Exception(1);
		}
		else {
			// Both bounds are inclusive: lengths 1 and 30 are accepted, 0 and 31 are rejected.
			if ((printJobId.length() < MIN_PRINTJOBID_LENGTH) || (MAX_PRINTJOBID_LENGTH < printJobId.length())) {
				throw new Epos2Exception(1);
			}

			// The pattern matches when any single character lies outside the allowed set. '-'
			// placed first in the class is a literal, not a range. This runs after the length
			// test, so an id that is too long is rejected there first, with the same code.
			if (printJobId.matches(".*[^-._0-9A-Za-z].*")) {
				throw new Epos2Exception(1);
			}
		}
	}

    /**
     * Printer Constructor
     * @param printerSeries Series of printer to be connected.<br>
     * <ul>
     * <li>EPOS2_TM_M10</li>
     * <li>EPOS2_TM_M30</li>
     * <li>EPOS2_TM_P20</li>
     * <li>EPOS2_TM_P60</li>
     * <li>EPOS2_TM_P60II</li>
     * <li>EPOS2_TM_P80</li>
     * <li>EPOS2_TM_T20</li>
     * <li>EPOS2_TM_T60</li>
     * <li>EPOS2_TM_T70</li>
     * <li>EPOS2_TM_T81</li>
     * <li>EPOS2_TM_T82</li>
     * <li>EPOS2_TM_T83</li>
     * <li>EPOS2_TM_T88</li>
     * <li>EPOS2_TM_T90</li>
     * <li>EPOS2_TM_T90KP</li>
     * <li>EPOS2_TM_U220</li>
     * <li>EPOS2_TM_U330</li>
     * <li>EPOS2_TM_L90</li>
     * <li>EPOS2_TM_H6000</li>
     * </ul>
     * @param lang Language of printer to be connected.<br>
     * <ul>
     * <li>EPOS2_MODEL_ANK</li>
     * <li>EPOS2_MODEL_JAPANESE</li>
     * <li>EPOS2_MODEL_CHINESE</li>
     * <li>EPOS2_MODEL_TAIWAN</li>
     * <li>EPOS2_MODEL_KOREAN</li>
     * <li>EPOS2_MODEL_THAI</li>
     * <li>EPOS2_MODEL_SOUTHASIA</li>
     * <li>EPOS2_MODEL_MULTILINGUAL</li>
     * </ul>
     * 
     * @throws Epos2Exception  The value of some parameter is invalid.
     */
	public Printer(int printerSeries, int lang, android.content.Context context) throws Epos2Exception
	{
		this();
		
		// Logging must be set up before the first outputLog call below, and setting it up needs
		// the context.
		initializeOuputLogFunctions(context);
		outputLogCallFunction("Printer", printerSeries, lang, context);
		
		try {
			// The native environment is initialised reflectively, by class name. Any failure here
			// is only logged and printed, and construction still goes on to create the handle.
			// That covers a missing class or method, refused access, or an exception thrown inside
			// the method (wrapped as InvocationTargetException).
			Class<?> clsName = Class.forName("com.epson.epos2.NativeInitializer");
			Method method = clsName.getDeclaredMethod("initializeNativeEnv", new Class[] {android.content.Context.class});

			method.setAccessible(true);
			// The Class object is passed as the receiver. For a static method, invoke ignores it.
			method.invoke(clsName, context);
		}
		catch(Exception exception) {
			outputException("Printer", exception);
			exception.printStackTrace();
		}
		
		// Stored before the handle is created. connect later hands mContext to the native connect
		// call.
		mContext = context;
		// If native creation fails, this throws the native error code. In that case no handle is
		// stored and the return log below is not written.
		initializePrinterInstance(printerSeries, lang);
			
		outputLogReturnFunction("Printer", 0, printerSeries, lang, context);
	}
	
	private Printer()
	{
	}
	
	private void initializePrinterInstance(int printerSeries, int lang) throws Epos2Exception
	{
		// The one-element array serves as an out-parameter: the native call writes the new handle
		// into slot 0.
		long[] handle = new long[1];
		
		int result = nativeEpos2CreateHandle(printerSeries, lang, handle);

		if (result != 0) {
			throw new Epos2Exception(result);
		}
		
		// The handle is stored only when the native call reported 0.
		this.mPrinterHandle = handle[0];
		handle[0] = 0;
	}
	
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable
    {
		// Teardown order: the listeners are cleared first, so any event dispatched during the
		// native calls below finds no listener. Then the object disconnects, clears the command
		// buffer and destroys the handle, ignoring their result codes. The handle is zeroed
		// afterwards so nothing later sees a destroyed handle as live.
		outputLogCallFunction("finalize");
		
        mStatusChangeListener = null;
        mReceiveListener = null;
        mConnectionListener = null;
        
    	try {
            if (this.mPrinterHandle != 0) { 
            	nativeEpos2Disconnect(this.mPrinterHandle);
            	nativeEpos2ClearCommandBuffer(this.mPrinterHandle);
            	nativeEpos2DestroyHandle(this.mPrinterHandle);
            	this.mPrinterHandle = 0;
            }
    	} 
    	finally {
    		// This sits in finally so superclass finalization runs even if a native call throws.
    		// In that case the return log after the block is skipped.
    		super.finalize();
    	}
	    
    	outputLogReturnFunction("finalize", 0);
    }
	
    /**
     * Connects the application to the printer.
     * @param target Printer address<br>
     * <b>For Bluetooth<br></b>
     * Connect to a printer whose MAC-address places after the "BT:" prefix.<br>
     * Set the MAC-address in upper case characters.<br>
     * <ul>
     * <li>BT:00:00:00:00:00:00</li>
     * <li>BT:00:11:22:33:44:55</li>
     * </ul>
     * To search for Bluetooth printers, use <b>getBluetoothDeviceList</b> function.
     * <br><br>
     * <b>For USB</b><br>
     * Connect to a printer whose USB-address places after the "USB:" prefix.<br>
     * Set the USB-address in upper case characters.<br>
     * <ul>
     * <li>USB:</li>
     * </ul>
     * To search for USB printers, use <b>getUsbDeviceList</b> function.
     * <br><br>
     * <b>For TCP</b><br>
     * Connect to printer whose IP-address places after "TCP:" prefix.<br>
     * <ul>
     * <li>TCP:192.168.192.168</li>
     * </ul>
     * To search for TCP printers, use <b>getNetDeviceList</b> function.
     * <br><br>
     * @param timeout Timeout for connecting to the printer (unit: ms)<br>
     * Specify one of the following values:<br>
     * -1 and more:
     * <ul>
     * <li><i>timeout</i> value</li>
     * <li>EPOS2_PARAM_DEFAULT = -1</li>
     * </ul>
     * @throws Epos2Exception The value of <i>timeout</i> parameter is invalid.<br>
     *                        Another application is connected to the printer. Or printer's USB port is occupied by another application. Or ConnectionListener.onConnection function didn't respond in time for USB printer. (Results of this is for the following series: TM-m30, TM-P20, TM-P60, TM-P60II, TM-P80, TM-T20, TM-T70, TM-T70II, TM-T81, TM-T82, TM-T83, TM-T88, TM-T90, TM-T90KP)<br>
     *                        The printer is disconnected, or it entered an error state.<br>
     *                        Failed to open a communication path to the printer.<br>
     *                        The printer is connected to another application.<br>
     *                        ConnectionListener.onConnection function didn't respond in time. (Results of this is applied for TM-L90 and TM-H6000 all series.)<br>
     *                        A network error occurred on the PC.<br>
     */
    public void connect(String target, int timeout) throws Epos2Exception
    {
    	outputLogCallFunction("connect", target, timeout);
    	
    	try {
    		// A null target is rejected with code 1 before the handle is checked.
    		if (target == null) {
    			throw new Epos2Exception(1);
    		}
    		
    		checkHandle();
    		
    		int result = nativeEpos2Connect(this.mPrinterHandle, target, timeout, mContext);
    		if (result != 0) {
    			throw new Epos2Exception(result);
    		}
    		
    		// After a successful connect, the interval held in mInterval is pushed to the native
    		// side. Its result code is ignored, so connect still succeeds if this step fails.
    		nativeEpos2SetInterval(this.mPrinterHandle, mInterval);
		}  
	  	catch (Epos2Exception e) {
	  		outputException("connect", e);
	  		
	  		outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("connect", 0, target, timeout);
    }

    /**
     * Disconnects the application from the printer.
     * @throws Epos2Exception Printer is not connected.<br>
     */
    public void disconnect() throws Epos2Exception
    {
		outputLogCallFunction("disconnect");
    	
    	try {
        	checkHandle();
        	
        	int result = nativeEpos2Disconnect(this.mPrinterHandle);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("disconnect", e);
	  		
	  		outputLogReturnFunction("disconnect", e.getErrorStatus());
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("disconnect", 0);
    }
    
    /**
     * This function acquires the status information of the printer.
     * @return It is the status information of the printer. If this function fails to get status information of the printer and fails, null is returned.
     */
    public PrinterStatusInfo getStatus()
    {
    	outputLogCallFunction("getStatus");    	
    	
    	// There is no checkHandle here. The handle is passed as is, even when it is 0, and a
    	// failure shows up only as a null result.
    	PrinterStatusInfo status = nativeEpos2GetStatus(this.mPrinterHandle);
    	
    	if (status != null) {
    		int connection = status.getConnection();
    		int online = status.getOnline();
    		int coverOpen = status.getCoverOpen();
    		int paper = status.getPaper();
    		int paperFeed = status.getPaperFeed();
    		int panelSwitch = status.getPanelSwitch();
    		int waitOnline = status.getWaitOnline();
    		int drawer = status.getDrawer();
    		int errorStatus = status.getErrorStatus();
    		int autoRecoverError = status.getAutoRecoverError();
    		int buzzer = status.getBuzzer();
    		int adapter = status.getAdapter();
    		int batteryLevel = status.getBatteryLevel();
    		    		
    		outputLogReturnFunction("getStatus", 0,
					"connection->" + connection,
					"online->"	+ online,
        			"coverOpen->"	+ coverOpen,
					"paper->" + paper,
					"paperFeed->" + paperFeed,
					"panelSwitch->" + panelSwitch,
					"waitOnline->" + waitOnline,
					"drawer->" + drawer,
					"errorStatus->"	+ errorStatus,
					"autoRecoverError->"	+ autoRecoverError,
					"buzzer->" + buzzer,
					"adapter->" + adapter,
					"batteryLevel->" + batteryLevel);    		
    	}
    	else {
    		// A null from native is logged with status 257 and returned to the caller unchanged.
    		outputLogReturnFunction("getStatus", 257);
    	}
    	
    	return status;
    }
   
    /**
     * This function sends all data from the command buffer to the printer. This function clears the command buffer after completing the sending.
     * @param timeout	Timeout for sending data to the printer(unit: ms)<br>
     * Specify one of the following values:<br>
     * -1 and more:
     * <ul>
     * <li><i>timeout</i> value</li>
     * <li>EPOS2_PARAM_DEFAULT = -1</li>
     * </ul>
     * @throws Epos2Exception The value of <i>timeout</i> parameter is invalid.
     */
    public void sendData(int timeout) throws Epos2Exception
    { 
    	outputLogCallFunction("sendData", timeout);    	
    	
    	try {
        	checkHandle();
        	
        	// The data and type arguments are fixed to an empty string and 0. Only the timeout
        	// comes from the caller.
        	int result = nativeEpos2SendData(this.mPrinterHandle, timeout, "", 0);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("sendData", e);
	  		
	  		outputLogReturnFunction("sendData", e.getErrorStatus(), timeout);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("sendData", 0, timeout);
    }
    
    /**
     * This function sends a request to return the state at the time the label is printed for the printer. Use dispatchEvents()<br>
     * function after using this function, then ReceiveListener.onPtrReceive() and corresponding JobId will be called. <br>
     * For TCP connect series printer, it is possible to send a request to return the status at the time the label is printed several times. <br>
     * In that case, each JobId must be no duplicate. (non-overlapping method)
     * @param printJobId    Maximum length 30, minimum length 1. Part of a string that is used for management print<br>
     *                      job. Specify the alphanumeric and special characters (".", "_", "-").
     * @throws Epos2Exception The length of <i>printJobId</i> parameter is invalid.<br>
     *                        The alphanumeric or special characters was specified. (Possible to specify only "." , "_" and "-" for special character)<br>
     *                        The printer does not support this feature.(Use TM-L90 only)<br>
     *                        The printer that does support the 200DPI does not support this feature.(Use TM-L90 only)<br>
     *                        The firmware of the printer is old and does not support this feature.(Use TM-H6000 only)<br>
     *                        Another request is now running, and this function can no longer accept additional requests. (Use TM-H6000 only)<br>
     */
    public void requestPrintJobStatus(String printJobId) throws Epos2Exception
    { 
    	// Logged under the name "getPrintJobStatus" rather than this method's own name, so search
    	// the logs for that name.
    	outputLogCallFunction("getPrintJobStatus", printJobId);    	
    	
    	try {
        	checkHandle();
        	
			// Runs after checkHandle, so a missing handle is reported before a malformed id.
			checkPrintJobIdFormat(printJobId);
        	
        	int result = nativeEpos2RequestPrintJobStatus(this.mPrinterHandle, printJobId);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("getPrintJobStatus", e);
	  		
	  		outputLogReturnFunction("getPrintJobStatus", e.getErrorStatus(), printJobId);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("getPrintJobStatus", 0, printJobId);
    }
	
    /**
     * This function adds a command for drawing a horizontal ruled line to the command buffer.
     * @param x1   Line start X-coordinate (unit: ldu)
     * @param x2   Line end X-coordinate (unit: ldu)
     * @param style Style of drawing line for specified coordinates<br>
     * <ul>
     * <li>HLINE_1LINE_1DOT</li>
     * <li>HLINE_1LINE_2DOT</li>
     * <li>HLINE_1LINE_4DOT</li>
     * <li>HLINE_1LINE_8DOT</li>
     * <li>HLINE_2LINE_1DOT</li>
     * <li>HLINE_3LINE_1DOT</li>
     * <li>HLINE_4LINE_1DOT</li>
     * </ul>
     * @throws Epos2Exception The <i>style</i> parameter is invalid.
     */
    public void addHLine(int x1, int x2, int style) throws Epos2Exception
    {
    	outputLogCallFunction("addHLine", x1, x2, style);    	
    	
    	try {
        	checkHandle();
        	
        	// The int coordinates are widened to long for the native call. No range check happens
        	// here: both coordinates and style are validated only by the native side.
        	int result = nativeEpos2AddHLine(this.mPrinterHandle, x1, x2, style);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("addHLine", e);
	  		
	  		outputLogReturnFunction("addHLine", e.getErrorStatus(), x1, x2, style);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("addHLine", 0, x1, x2, style);
    }
	
    /**
     * This function adds command for drawing the start of vertical ruled line to command buffer.
     * @param x     X-coordinate (unit: ldu)
     * @param style Style of drawing line for specified coordinates<br>
     * <ul>
     * <li>VLINE_SINGLE</li>
     * <li>VLINE_DOUBLE</li>
     * </ul>
     * @param lineId A positive integer which specifies the line number. <br>
     *               Use this line number for addVLineEnd(). Specify unique value for <i>lineId</i> .
     * @throws Epos2Exception The <i>style</i> parameter is invalid.
     */
    public void addVLineBegin(int x, int style, int[] lineId) throws Epos2Exception
    {
    	outputLogCallFunction("addVLineBegin", x, style, lineId);    	
    	
    	try {
        	checkHandle();
        	
        	// lineId is passed as an array so the native side can write the assigned line number
        	// into it. That number is the one addVLineEnd expects.
        	int result = nativeEpos2AddVLineBegin(this.mPrinterHandle, x, style, lineId);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("addVLineBegin", e);
	  		
	  		outputLogReturnFunction("addVLineBegin", e.getErrorStatus(), x, style, lineId);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("addVLineBegin", 0, x, style, lineId);
    }
	
    /**
     * This function adds command for drawing the end of vertical ruled line to command buffer.
     * @param lineId Line number to draw.<br>
     * Specify <i>lineId</i> that is returned from addVLineBegin() function.
     * @throws Epos2Exception The value of <i>lineId</i> parameter is invalid.
     */
    public void addVLineEnd(int lineId) throws Epos2Exception
    {
    	outputLogCallFunction("addVLineEnd", lineId);    	
    	
    	try {
        	checkHandle();
        	
        	int result = nativeEpos2AddVLineEnd(this.mPrinterHandle, lineId);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("addVLineEnd", e);
	  		
	  		outputLogReturnFunction("addVLineEnd", e.getErrorStatus(), lineId);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("addVLineEnd", 0, lineId);
    }
	
    /**
     * This function adds the sound command. Beep sound is generated by the specified pattern and count at the time the document is printed.
     * @param pattern   Beep sound pattern<br>
     * <ul>
     * <li>PATTERN_NONE</li>
     * <li>PATTERN_PAPER_EMPTY (Only use for TM-T70, TM-T81 except Mexico model)</li>
     * <li>PATTERN_A (Only use for TM-m10)</li>
     * <li>PATTERN_B (Only use for TM-m10)</li>
     * <li>PATTERN_C (Only use for TM-m10)</li>
     * <li>PATTERN_D (Only use for TM-m10)</li>
     * <li>PATTERN_1</li>
     * <li>PATTERN_2</li>
     * </ul>
     * @param repeat   Sound repeat count<br>
     * @param cycle    Sound cycle<br>
     * @throws Epos2Exception The <i>pattern</i>, <i>repeat</i> or<br>
     *                        <i>cycle</i> parameter is invalid.
     */
    public void addSound(int pattern, int repeat, int cycle) throws Epos2Exception
    {
    	outputLogCallFunction("addSound", pattern, repeat, cycle);    	
    	
    	try {
        	checkHandle();
        	
        	// repeat is passed as the native count argument. All three values are validated only
        	// by the native side.
        	int result = nativeEpos2AddSound(this.mPrinterHandle, pattern, repeat, cycle);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("addSound", e);
	  		
	  		outputLogReturnFunction("addSound", e.getErrorStatus(), pattern, repeat, cycle);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("addSound", 0, pattern, repeat, cycle);
    }
	
    /**
     * This function adds the feed command to the command buffer.
     * @param position Feed position<br>
     * Specify one of the following values:<br>
     * <ul>
     * <li>FEED_PEELING</li>
     * <li>FEED_CUTTING</li>
     * <li>FEED_CURRENT_TOF</li>
     * <li>FEED_NEXT_TOF</li>
     * </ul>
     * @throws  Epos2Exception   The <i>position</i> parameter is invalid.<br>
     *                           The printer does not support this feature.(Use TM-L90 only)<br>
     *                           Feed position is already at the same position specified by <i>position</i> parameter.(Use TM-L90 only)<br>
     *                           Label paper is not installed.(Use TM-L90 only)<br>
     *                           An error occurred.(Use TM-L90 only)
     */
    public void addFeedPosition(int position) throws Epos2Exception
    {
    	outputLogCallFunction("addFeedPosition", position);    	
    	
    	try {
        	checkHandle();
        	
        	int result = nativeEpos2AddFeedPosition(this.mPrinterHandle, position);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("addFeedPosition", e);
	  		
	  		outputLogReturnFunction("addFeedPosition", e.getErrorStatus(), position);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("addFeedPosition", 0, position);
    }
	
    /**
     * (TM-L90 only) This function adds the layout information for next page to command buffer. <br>
     * If this function is not used, the layout will be automatically determined by extent data at time of printing.
     * @param type  Layout type.<br>
     * <ul>
     * <li>LAYOUT_RECEIPT (=0)</li>
     * <li>LAYOUT_LABEL (=1)</li>
	 * <li>LAYOUT_LABEL_BM (=2)</li>
	 * <li>LAYOUT_RECEIPT_BM (=3)</li>
     * </ul>       
     * @param width Sheet width (unit: ldu) To use a main unit in the label determination, specify 0 to both of <i>width</i> and <i>height</i> parameter. 
     * @param height Sheet height (unit: ldu) To use a main unit in the label determination, specify 0 to both of <i>width</i> and <i>height</i> parameter. 
     * @param marginTop Margin from top edge of sheet (unit: ldu)
     * @param marginBottom Margin from bottom edge of sheet (unit: ldu)
     * @param offsetCut Offset from top edge of feed to cutting position (unit: ldu) 
     * @param offsetLabel Offset from top edge of feed to top of next label (unit: ldu) 
     * @throws Epos2Exception  An invalid parameter is specified.<br>
     *                         The printer is disconnected, or it entered an error state.<br>
     *                         Done to abort the sending of data.<br>
     *                         A timeout occurred.<br>
     *                         A network error occurred on the PC.<br>
     */
    public void addLayout(int type, int width, int height, int marginTop,
							int marginBottom, int offsetCut, int offsetLabel)
							throws Epos2Exception
    {
    	outputLogCallFunction("addLayout", type, width, height, marginTop,
				marginBottom, offsetCut, offsetLabel);    	
    	
    	try {
        	checkHandle();
        	
        	// All seven layout values go to native without checks here. Per the method docs, width
        	// and height both 0 select the printer's own label determination.
        	int result = nativeEpos2AddLayout(this.mPrinterHandle, type, width, height, marginTop, marginBottom, offsetCut, offsetLabel);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("addLayout", e);
	  		
	  		outputLogReturnFunction("addLayout", e.getErrorStatus(), type, width,
					height, marginTop, marginBottom, offsetCut, offsetLabel);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("addLayout", 0, type, width,
				height, marginTop, marginBottom, offsetCut, offsetLabel);
    }
	
    /**
     * Logo registration is not supported by this class; does nothing.
     */
    protected void registerLogo(int key1, int key2, Bitmap data, int x, int y,
            int width, int height, int color, int mode, int halftone,
            double brightness) throws Epos2Exception {}
    
    /**
     * Not supported by this class; does nothing.
     */
    protected void unregisterLogo(int key1, int key2) throws Epos2Exception {}
    
    /**
     * Not supported by this class; does nothing.
     */
    protected void unregisterAllLogo() throws Epos2Exception {}
    
    /**
     * Not supported by this class.
     * @return always null
     */
    protected LogoKeyCode[] getLogoList() throws Epos2Exception
    {
    	return null;
    }
	
    /**
     * This function forcibly stops sounds being output from the printer.
     * @param timeout	Timeout for sending data to the printer(unit: ms)<br>
     * Specify one of the following values:<br>
     * -1 and more:
     * <ul>
     * <li><i>timeout</i> value</li>
     * <li>EPOS2_PARAM_DEFAULT = -1</li>
     * </ul>
     * @throws Epos2Exception The value of <i>timeout</i> parameter is invalid.
     */
    public void forceStopSound(int timeout) throws Epos2Exception
    {
    	outputLogCallFunction("forceStopSound", timeout);    	
    	
    	try {
        	checkHandle();
        	
        	int result = nativeEpos2ForceStopSound(this.mPrinterHandle, timeout);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("forceStopSound", e);
	  		
	  		outputLogReturnFunction("forceStopSound", e.getErrorStatus(), timeout);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("forceStopSound", 0, timeout);
    }
	
    /**
     * This function forces control codes to be sent immediately to the printer regardless of the status of the printer. It is used ONLY to issue real time commands during a job.<br>
     * @param data   Control code (one byte or two bytes)
     * @param timeout Timeout for sending data to the printer(unit: ms)<br>
     * Specify one of the following values:<br>
     * -1 and more:
     * <ul>
     * <li><i>timeout</i> value</li>
     * <li>EPOS2_PARAM_DEFAULT = -1</li>
     * </ul>
     * @throws Epos2Exception The <i>size</i> of <i>data</i> is invalid or the <i>timeout</i> value is invalid.
     */
    public void forceCommand(byte[] data, int timeout) throws Epos2Exception
    {
    	outputLogCallFunction("forceCommand", data, timeout);    	
    	
    	try {
        	checkHandle();
        	
        	// The length of data is not checked here. An unsuitable length comes back as a nonzero
        	// native result.
        	int result = nativeEpos2ForceCommand(this.mPrinterHandle, data, timeout);
        	
        	if (result != 0) {
        		throw new Epos2Exception(result);
        	}
		}  
	  	catch (Epos2Exception e) {
	  		outputException("forceCommand", e);
	  		
	  		outputLogReturnFunction("forceCommand", e.getErrorStatus(), data,
					timeout);
	  		throw e;
	  	}
    	
    	outputLogReturnFunction("forceCommand", 0, data,
				timeout);
    }
    
    /**
     * This function sets the event listener for a change of the printer's status. <br> 
     * The registered event listener fires when the status of the printer changes.
     * @param statusChangeListener Status change event listener
     */
    public void setStatusChangeEventListener(StatusChangeListener statusChangeListener)
    {
    	// Without a handle the call is silently ignored, including a null meant to clear the
    	// listener. With a handle, passing null clears the stored listener.
    	if (mPrinterHandle != 0) { 
	    	if (statusChangeListener != null) {
	    		mStatusChangeListener = statusChangeListener;
	    	}
	    	else {
	    		mStatusChangeListener = null;
	    	}
    	}
    }
	
    /**
     * This function sets the event listener for the printing result.<br>
     * The registered event listener fires when printing is completed.
     * @param receiveListener Receive event listener
     */
    public void setReceiveEventListener(ReceiveListener receiveListener)
    {
    	// Same rule as the status listener: ignored without a handle, and null clears the listener
    	// when a handle exists.
    	if (mPrinterHandle != 0) { 
	    	if (receiveListener != null) {
	    		mReceiveListener = receiveListener;
	    	}
	    	else {
	    		mReceiveListener = null;
	    	}
    	}
    }
    
    /**
     * This function sets the event listener for a connection to the printer.<br>
     * The registered event listener fires when the connection for a USB printer becomes available again.
     * @param listener Connection event listener
     */
    public void setConnectionEventListener(ConnectionListener listener)
    {
    	// Same rule as the other listener setters: ignored without a handle, and null clears the
    	// listener when a handle exists.
    	if (mPrinterHandle != 0) { 
	    	if (listener != null) {
	    		mConnectionListener = listener;
	    	}
	    	else {
	    		mConnectionListener = null;
	    	}
    	}
    }
    
    /**
     * This function gets the printer administer information.
     * @return Printer administer
     */
    public String getAdmin()
    {
    	// There are three possible results: "" when there is no handle, the native string on
    	// success, or null when native returns nothing. Both failure cases log status 256.
    	String ret = "";
    	outputLogCallFunction("getAdmin");
    	
    	if (this.mPrinterHandle == 0) {
        	outputLogReturnFunction("getAdmin", 256);
        	return ret;
    	}
    		
    	ret = nativeEpos2GetAdmin(this.mPrinterHandle);
    	if (ret != null) {
    		outputLogReturnFunction("getAdmin", 0, ret);
    	}
    	else {
        	outputLogReturnFunction("getAdmin", 256);
    	}
    	
    	return ret;
    }
    
    /**
     * This function gets the printer installation position information.
     * @return Printer installation position
     */
    public String getLocation()
    {
    	// Same result rules as getAdmin: "" without a handle, null when native returns nothing,
    	// and status 256 logged in both cases.
    	String ret = "";
    	outputLogCallFunction("getLocation");
    	
    	if (this.mPrinterHandle == 0) {
        	outputLogReturnFunction("getLocation", 256);
        	return ret;
    	}
    		
    	ret = nativeEpos2GetLocation(this.mPrinterHandle);
    	
    	if (ret != null) {
    		outputLogReturnFunction("getLocation", 0, ret);
    	}
    	else {
        	outputLogReturnFunction("getLocation", 256);
    	}
    	
    	return ret;
    }
    
    /**
     * Forwards a status-change event to the listener, with this printer as the source. When no
     * listener is set, the event is only logged.
     */
    private void onPtrStatusChange(int eventType)
    {
    	outputLogCallFunction("onPtrStatusChange", eventType, this);
    	
    	if (mStatusChangeListener != null) {
        	outputLogEvent("onPtrStatusChange", "eventType->", eventType);
        	mStatusChangeListener.onPtrStatusChange(this, eventType);
        }
    	
    	outputLogReturnFunction("onPtrStatusChange", 0, eventType, this);
    }
    
    /**
     * status must not be null. All its fields are read before the listener check, so a null status
     * throws NullPointerException even when no listener is registered.
     */
    private void onPtrReceive(int code, PrinterStatusInfo status, String printJobId)
    {
        int connection = status.getConnection();
        int online = status.getOnline();
        int coverOpen = status.getCoverOpen();
        int paper = status.getPaper();
        int paperFeed = status.getPaperFeed();
        int panelSwitch = status.getPanelSwitch();
        int waitOnline = status.getWaitOnline();
        int drawer = status.getDrawer();
        int errorStatus = status.getErrorStatus();
        int autoRecoverError = status.getAutoRecoverError();
        int buzzer = status.getBuzzer();
        int adapter = status.getAdapter();
        int batteryLevel = status.getBatteryLevel();
  
    	outputLogCallFunction("onPtrReceive", code, status, printJobId, this);
    	
    	if (mReceiveListener != null) {
        	outputLogEvent("onPtrReceive", "code->", code,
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
        			"buzzer->", buzzer,
        			"adapter->", adapter,
        			"batteryLevel->", batteryLevel,
        			"printJobId->", printJobId);
        mReceiveListener.onPtrReceive(this, code, status, printJobId);
    	}
    	
    	outputLogReturnFunction("onPtrReceive", 0, code, status, printJobId, this);
    }
    
    /**
     * Forwards a connection event to the listener, with this printer as the source. When no
     * listener is set, the event is only logged.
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
	
	/**
	 * The long handle produced here is the first argument of every other native call. Several Java
	 * int parameters are widened to long at these boundaries.
	 */
	protected native int nativeEpos2CreateHandle(int series, int lang, long[] handle);
	
	protected native int nativeEpos2DestroyHandle(long handle);
	
	protected native int nativeEpos2Connect(long handle, String target, long timeout, Object context);
	
	protected native int nativeEpos2Disconnect(long handle);
	
	protected native PrinterStatusInfo nativeEpos2GetStatus(long handle);
	
	protected native int nativeEpos2SendData(long handle, long timeout, String data, int type);

	protected native int nativeEpos2RequestPrintJobStatus(long handle, String printJobId);
	
	protected native int nativeEpos2AddHLine(long handle, long x1, long x2, int line);
	
	protected native int nativeEpos2AddVLineBegin(long handle, long x, int line, int[] lineId);
	
	protected native int nativeEpos2AddVLineEnd(long handle, int lineId);
	
	protected native int nativeEpos2AddSound(long handle, int pattern, long count, long cycle); 
	
	protected native int nativeEpos2AddFeedPosition(long handle, int pattern);
	
	protected native int nativeEpos2AddLayout(long handle, int type, long width, long height, long marginTop, long marginBottom, long offsetCut, long offsetLabel);
	
	protected native int nativeEpos2RegisterLogo(long handle, long key1, long key2, 
													byte[] data, long x, long y, long width, long height, 
													long color, long mode, int halftone, 
													int width1, int height1, double brightness);
	
	protected native int nativeEpos2UnregisterLogo(long handle, long key1, long key2);
	
	protected native int nativeEpos2UnregisterAllLogo(long handle);
	
	protected native int nativeEpos2GetLogoList(long handle, Vector<LogoKeyCode> logoList);
	
	protected native int nativeEpos2ForceCommand(long handle, byte[] data, int timeout);
	
	protected native int nativeEpos2ForceStopSound(long handle, int timeout);

	protected native String nativeEpos2GetAdmin(long handle);
	
	protected native String nativeEpos2GetLocation(long handle);
}
