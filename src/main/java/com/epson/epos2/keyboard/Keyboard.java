package com.epson.epos2.keyboard;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

/**
 * Provides interfaces to obtain the USB keyboard events.
 * <br>
 * You can start and cancel the obtaining of events on a USB keyboard and disconnect from a USB keyboard.
 */
@SuppressWarnings("ALL")
public class Keyboard {
	
	//! @cond DISABLE
	
	private static final int RETURN_NULL_CHARACTER    = 0x00000100;
	/**
	 * Result codes that are passed only to the return log, to mark an empty or null result. The
	 * shown code never throws them.
	 */
	private static final int RETURN_NULL    		  = 0x00000101;
	
	/**
	 * 0 means no native handle. checkHandle, the getters other than getStatus, and the listener
	 * setters all test this before acting.
	 */
	private long mKeyboardHandle = 0;
	
	private Context mContext = null;
	private KeyPressListener mKeyPressListener = null;
	private ReadStringListener mStringListener = null;
	private ConnectionListener mConnectionListener = null;
	
	/**
	 * Static, so it holds the connection value from the last successful getStatus call on any
	 * instance.
	 */
	private static int connection = 0;
	
	static {
        try {
            // Only NoClassDefFoundError is swallowed. An UnsatisfiedLinkError from loadLibrary
            // still fails class initialization.
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
            // Do nothing
        }
    }
   
    private static final int NO_EXCEPTION = 0;
    //! @endcond
    
    //OutputLog fields
    private Class<?>  mClassOutputLog = null;
    /**
     * Filled per instance by the constructor. If OutputLog cannot be found they stay null, and the
     * log helpers then do nothing.
     */
    private Method mOutputLogCallFunctionMethod = null;
    private Method mOutputLogReturnFunctionMethod = null;
    private Method mOutputExceptionMethod = null;
    private Method mOutputLogEventMethod = null;
    private Method mReadLogSettingsMethod = null;
    
    /****** Connect Callback *****/
    //! @cond ENG
    /**
     * This flag indicates that the USB keyboard is reconnecting.
     */
    //! @endcond
    static public final int EVENT_RECONNECTING = 0;
  
    //! @cond ENG
    /**
     * This flag indicates that the USB keyboard is reconnected.
     */
    //! @endcond
    
    static public final int EVENT_RECONNECT = 1;
   
    //! @cond ENG
    /**
     * This flag indicates that the USB keyboard is disconnected.
     */
    //! @endcond
    static public final int EVENT_DISCONNECT = 2;
    
    /**
     * The flag indicating the "[Backspace]" key.
     */
    static public final int VK_BACK			= 0x08;
    
    /**
     * The flag indicating the "[Tab]" key.
     */     
    static public final int VK_TAB    		= 0x09;
    
    /**
     * The flag indicating the "[Enter]" key.
     */ 
    static public final int VK_RETURN		= 0x0D;
    
    /**
     * The flag indicating the "[Shift]" key.
     */ 
    static public final int VK_SHIFT  		= 0x10;
    
    /**
     * The flag indicating the "[Ctrl]" key.
     */ 
    static public final int VK_CONTROL		= 0x11;
    
    /**
     * The flag indicating the "[Alt]" key.
     */ 
    static public final int VK_MENU			= 0x12;
    
    /**
     * The flag indicating the "[Esc]" key.
     */ 
    static public final int VK_ESCAPE  		= 0x1B;
    
    /**
     * The flag indicating the "[Space]" key.
     */ 
    static public final int VK_SPACE  		= 0x20;

    /**
     * The flag indicating the "[Pg Up]" key.
     */ 
    static public final int VK_PRIOR 		= 0x21;
    
    /**
     * The flag indicating the "[Pg Dn]" key.
     */
    static public final int VK_NEXT			= 0x22;
    
    static public final int VK_CONVERT		= 0x1C;
    static public final int VK_NONCONVERT	= 0x1D;
   
    /**
     * The flag indicating the "[End]" key.
     */
    static public final int VK_END    		= 0x23;

    /**
     * The flag indicating the "[Home]" key.
     */
    static public final int VK_HOME   		= 0x24;
  
    /**
     * The flag indicating the "[4]" key.
     */
    static public final int VK_LEFT			= 0x25;
  
    /**
     * The flag indicating the "[8]" key.
     */
    static public final int VK_UP     		= 0x26;

    /**
     * The flag indicating the "[6]" key.
     */
    static public final int VK_RIGHT		= 0x27;

    /**
     * The flag indicating the "[2]" key.
     */
    static public final int VK_DOWN			= 0x28;

    /**
     * The flag indicating the "[Insert]" key.
     */
    static public final int VK_INSERT  		= 0x2D;
    
    /**
     * The flag indicating the "[Delete]" key.
     */
    static public final int VK_DELETE  		= 0x2E;

    /**
     * The flag indicating the "[0]" key.
     */
    static public final int VK_0   			= 0x30;

    /**
     * The flag indicating the "[1]" key.
     */
    static public final int VK_1   			= 0x31;

    /**
     * The flag indicating the "[2(ABC)]" key.
     */
    static public final int VK_2   			= 0x32;

    /**
     * The flag indicating the "[3(DEF)]" key.
     */
    static public final int VK_3   			= 0x33;

    /**
     * The flag indicating the "[4(GHI)]" key.
     */
    static public final int VK_4   			= 0x34;

    /**
     * The flag indicating the "[5(JKL)]" key.
     */
    static public final int VK_5    		= 0x35;

    /**
     * The flag indicating the "[6(MNO)]" key.
     */
    static public final int VK_6    		= 0x36;

    /**
     * The flag indicating the "[7(PQRS)]" key.
     */
    static public final int VK_7    		= 0x37;

    /**
     * The flag indicating the "[8(TUV)]" key.
     */
    static public final int VK_8    		= 0x38;

    /**
     * The flag indicating the "[9(WXYZ)]" key.
     */
    static public final int VK_9    		= 0x39;

    /**
     * The flag indicating the "[A]" key.
     */
    static public final int VK_A      		= 0x41;

    /**
     * The flag indicating the "[B]" key.
     */
    static public final int VK_B      		= 0x42;

    /**
     * The flag indicating the "[C]" key.
     */
    static public final int VK_C      		= 0x43;

    /**
     * The flag indicating the "[D]" key.
     */
    static public final int VK_D      		= 0x44;

    /**
     * The flag indicating the "[E]" key.
     */
    static public final int VK_E      		= 0x45;

    /**
     * The flag indicating the "[F]" key.
     */
    static public final int VK_F      		= 0x46;

    /**
     * The flag indicating the "[G]" key.
     */
    static public final int VK_G      		= 0x47;

    /**
     * The flag indicating the "[H]" key.  
     */
    static public final int VK_H      		= 0x48;

    /**
     * The flag indicating the "[I]" key.
     */
    static public final int VK_I      		= 0x49;

    /**
     * The flag indicating the "[J]" key.
     */
    static public final int VK_J      		= 0x4A;

    /**
     * The flag indicating the "[K]" key.
     */
    static public final int VK_K      		= 0x4B;

    /**
     * The flag indicating the "[L]" key.
     */
    static public final int VK_L      		= 0x4C;

    /**
     * The flag indicating the "[M]" key.
     */
    static public final int VK_M      		= 0x4D;

    /**
     * The flag indicating the "[N]" key.
     */
    static public final int VK_N      		= 0x4E;

    /**
     * The flag indicating the "[O]" key.
     */
    static public final int VK_O      		= 0x4F;

    /**
     * The flag indicating the "[P]" key.
     */
    static public final int VK_P      		= 0x50;

    /**
     * The flag indicating the "[Q]" key.
     */
    static public final int VK_Q      		= 0x51;

    /**
     * The flag indicating the "[R]" key.
     */
    static public final int VK_R      		= 0x52;

    /**
     * The flag indicating the "[S]" key.
     */
    static public final int VK_S      		= 0x53;

    /**
     * The flag indicating the "[T]" key.
     */
    static public final int VK_T    		= 0x54;

    /**
     * The flag indicating the "[U]" key.
     */
    static public final int VK_U    		= 0x55;

    /**
     * The flag indicating the "[V]" key.
     */
    static public final int VK_V    		= 0x56;

    /**
     * The flag indicating the "[W]" key.
     */
    static public final int VK_W    		= 0x57;

    /**
     * The flag indicating the "[X]" key.
     */
    static public final int VK_X    		= 0x58;

    /**
     * The flag indicating the "[Y]" key.
     */
    static public final int VK_Y    		= 0x59;

    /**
     * The flag indicating the "[Z]" key.
     */
    static public final int VK_Z    		= 0x5A;
    
    /**
     * The flag indicating the "[CAPITAL]" key.
     */
    static public final int VK_CAPITAL		= 0x14;
    
    /**
     * The flag indicating the "[*]" key.
     */
    static public final int VK_MULTIPLY 	= 0x6A;

    /**
     * The flag indicating the "[+]" key.
     */
    static public final int VK_ADD			= 0x6B;
    
    /**
     * The flag indicating the "[-]" key.
     */
    static public final int VK_SUBTRACT 	= 0x6D;

    /**
     * The flag indicating the "[F1]" key.
     */
    static public final int VK_F1     		= 0x70;

    /**
     * The flag indicating the "[F2]" key.
     */
    static public final int VK_F2     		= 0x71;

    /**
     * The flag indicating the "[F3]" key.
     */
    static public final int VK_F3     		= 0x72;

    /**
     * The flag indicating the "[F4]" key.
     */
    static public final int VK_F4     		= 0x73;

    /**
     * The flag indicating the "[F5]" key.
     */
    static public final int VK_F5    		= 0x74;

    /**
     * The flag indicating the "[F6]" key.
     */
    static public final int VK_F6    		= 0x75;

    /**
     * The flag indicating the "[F7]" key.
     */
    static public final int VK_F7    		= 0x76;

    /**
     * The flag indicating the "[F8]" key.
     */
    static public final int VK_F8    		= 0x77;

    /**
     * The flag indicating the "[F9]" key.
     */
    static public final int VK_F9    		= 0x78;

    /**
     * The flag indicating the "[F10]" key.
     */
    static public final int VK_F10   		= 0x79;

    /**
     * The flag indicating the "[F11]" key.
     */
    static public final int VK_F11   		= 0x7A;

    /**
     * The flag indicating the "[F12]" key.
     */
    static public final int VK_F12   		= 0x7B;

    /**
     * The flag indicating the "[;:]" key.
     */
    static public final int VK_OEM_1  		= 0xBA;

    /**
     * The flag indicating the "[,]" key.
     */
    static public final int VK_OEM_COMMA   	= 0xBC;

    /**
     * The flag indicating the "[.]" key.
     */
    static public final int VK_OEM_PERIOD 	= 0xBE;

    /**
     * The flag indicating the "[/?]" key.
     */
    static public final int VK_OEM_2  		= 0xBF;

    /**
     * The flag indicating the "[`~]" key.
     */
    static public final int VK_OEM_3  		= 0xC0;

    /**
     * The flag indicating the "[[{]" key.
     */
    static public final int VK_OEM_4  		= 0xDB;

    /**
     * The flag indicating the "[\|]" key.
     */
    static public final int VK_OEM_5 		= 0xDC;

    /**
     * The flag indicating the "[]}]" key.
     */
    static public final int VK_OEM_6  		= 0xDD;

    /**
     * The flag indicating the "['"]" key.
     */
    static public final int VK_OEM_7  		= 0xDE;

    /**
     * The flag indicating the "[-_]" key.
     */
    static public final int VK_OEM_MINUS 	= 0xBD;

    /**
     * The flag indicating the "[+]" key.
     */
    static public final int VK_OEM_PLUS  	= 0xBB;
    
    /**
     * The flag indicating the "[カタカナ]" key.
     */
    static public final int VK_OEM_ATTN  	= 0xF0;

    /**
     * True.
     */
    public static final int TRUE = 1;
    
    /**
     * False.
     */
    public static final int FALSE = 0;

    /**
     * Parameter not set.
     */
    public static final int PARAM_DEFAULT = -2;
    
    /**
     * Initializes the instance.
     * @param context Set the application context
     * @throws Epos2Exception If the native keyboard handle cannot be created.
     */
    public Keyboard(Context context) throws Epos2Exception {
    	// Logging is set up first so that the constructor's own calls are recorded. These entries
    	// carry handle 0 because no native handle exists yet.
    	initializeOuputLogFunctions(context);
		outputLogCallFunction("Keyboard", context);
		
		//Initializes the native environment.
        try {
        	// A failure in native environment setup is logged and swallowed. Construction still
        	// goes on to create the handle.
        	Class<?> classNativeInitializer = Class.forName("com.epson.epos2.NativeInitializer");
        	Method nativeInitializeEnv = classNativeInitializer.getDeclaredMethod("initializeNativeEnv", Context.class);
        	nativeInitializeEnv.setAccessible(true);
        	nativeInitializeEnv.invoke(classNativeInitializer, context);
		} catch (Exception e) {
			outputException("Keyboard", e);
			e.printStackTrace();
		}
        
		this.mContext = context;
        // If handle creation fails the constructor throws and mKeyboardHandle stays 0, so finalize
        // skips the native cleanup.
        initializeKeyboardInstance();
        
        outputLogReturnFunction("Keyboard", NO_EXCEPTION, context);
    }
    
    protected void initializeKeyboardInstance() throws Epos2Exception {
    	//! @cond DISABLE
    	
    	long[] handle = new long[1];
    	handle[0] = 0;
    	
        // The native call writes the new handle into handle[0]. The field takes it only when the
        // call returns NO_EXCEPTION.
        int ret = nativeEpos2CreateHandle(handle);
        
        if(ret != NO_EXCEPTION){
            throw new Epos2Exception(ret);
        }
        
        mKeyboardHandle = handle[0];
        handle[0] = 0;
        
        //! @endcond
    }
    
    @Override
    protected void finalize() throws Throwable {
    	//! @cond DISABLE
    	
    	outputLogCallFunction("finalize");
    	
    	// Listeners are dropped first, so a callback that arrives during teardown reaches no user
    	// code.
    	mKeyPressListener = null;
        mStringListener = null;
        mConnectionListener = null;
    	
        try {
            // Disconnect is called before destroy, while the handle is still valid, and its result
            // is ignored. Zeroing the field keeps later calls from using the destroyed handle.
            if (mKeyboardHandle != 0) {
            	nativeEpos2Disconnect(mKeyboardHandle);
                nativeEpos2DestroyHandle(mKeyboardHandle);
                mKeyboardHandle = 0;
            }
        } finally {
            // Runs even if the native cleanup throws.
            super.finalize();
        }
        
        // Logged after the handle is zeroed, so this entry carries handle 0.
        outputLogReturnFunction("finalize", NO_EXCEPTION);
        
        //! @endcond
    }
    
    
    /**
     * Connects to the specified keyboard.
     * @param target Specify the device to connect to.
     * @param timeout Set the connection timeout.
     * @throws Epos2Exception If the target is null, the handle is invalid, or the native connection fails.
     * @see Keyboard#disconnect()
     */
    public void connect(String target, int timeout) throws Epos2Exception {
    	outputLogCallFunction("connect", target, timeout);
    	
    	try{
    		// A null target is reported as code 1 before the handle check, which would report 255.
    		if (target == null) {
            	throw new Epos2Exception(1);
            }
    		checkHandle();
    		
    		// The int timeout is widened to the native long waitTime.
    		int ret = nativeEpos2Connect(mKeyboardHandle, target, timeout, mContext);
    		if (ret != NO_EXCEPTION) {
    			throw new Epos2Exception(ret);
    		}
    	}
    	catch(Epos2Exception e){
    		outputException("connect", e);
			outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
			throw e;
    	}
    	
    	outputLogReturnFunction("connect", NO_EXCEPTION, target, timeout);
    }
    
    /**
     * Disconnects the connection established with connect.
     * @throws Epos2Exception If the handle is invalid or the native disconnection fails.
     * @see Keyboard#connect(String, int)
     */
    public void disconnect() throws Epos2Exception {
    	outputLogCallFunction("disconnect");
    	
    	try{
    		checkHandle();

    		// Only the connection is closed and the handle is kept, so connect can be called again
    		// on the same instance.
    		int ret = nativeEpos2Disconnect(mKeyboardHandle);
    		if (ret != NO_EXCEPTION) {
    			throw new Epos2Exception(ret);
            }
        }
    	catch(Epos2Exception e){
        	outputException("disconnect", e);
			outputLogReturnFunction("disconnect", e.getErrorStatus());
			throw e;
        }
    	
        outputLogReturnFunction("disconnect", NO_EXCEPTION);
    }

    protected void checkHandle() throws Epos2Exception {
        // 255 is the code for a missing native handle in every method that needs one.
        if (mKeyboardHandle == 0) {
            throw new Epos2Exception(255);
        }
    }
    
    /**
     * Sets a prefix string that defines a Soft PC Keyboard.
     * @param prefix Specifies the prefix string that is notified of a keyboard event.
     * @throws Epos2Exception If the handle is invalid or the native call fails.
     * @see Keyboard#getPrefix()
     */
    public void setPrefix(int[] prefix) throws Epos2Exception {
    	
    	outputLogCallFunction("setPrefix", new Object[]{prefix});
    	
    	try{
    		checkHandle();

    		int ret = nativeEpos2SetPrefix(mKeyboardHandle, prefix);
    		if (ret != NO_EXCEPTION) {
    			throw new Epos2Exception(ret);
    		}
    		
    	}
    	catch(Epos2Exception e){
    		outputException("setPrefix", e);
			outputLogReturnFunction("setPrefix", e.getErrorStatus(), new Object[]{prefix});
			throw e;
    	}
    	
        outputLogReturnFunction("setPrefix", NO_EXCEPTION, new Object[]{prefix});
    }
    
    /**
     * Obtains the prefix string that defines a Soft PC Keyboard.
     * @return
     * This function returns the prefix string that defines a Soft PC Keyboard.
     * The function returns null if it fails.
     * @see Keyboard#setPrefix(int[])
     */
    public int[] getPrefix() {
    	outputLogCallFunction("getPrefix");
    	int[] result = null;
    	// With no handle, the native side is not called and null is returned. The success entry is
    	// written before the native call, so it does not reflect what that call returns.
    	if ( mKeyboardHandle == 0) {
    		outputLogReturnFunction("getPrefix", RETURN_NULL);
    	} else {
    		outputLogReturnFunction("getPrefix", NO_EXCEPTION);
    		result = nativeEpos2GetPrefix(mKeyboardHandle);
    	}
    	return result;
    }
    
    /**
     * Registers the event that notifies you when pressing the key and other events are generated.
     * @param listener Set the event listener.
     * @see KeyPressListener
     */
    public void setKeyPressEventListener(KeyPressListener listener) {
    	// Does nothing while the handle is 0. Passing null clears the listener.
    	if ( mKeyboardHandle != 0) {
    		if (listener != null) {
    			mKeyPressListener = listener;
    		} else {
    			mKeyPressListener = null;
    		}
    	}
    }

    /**
     * Registers the event that notifies you when a strings of characters are input from a keyboard by pressing the [Enter] key.
     * @param listener Set the event listener.
     * @see ReadStringListener
     */
    public void setReadStringEventListener(ReadStringListener listener) {
    	// Same rule as the key-press setter: ignored while the handle is 0, and null clears the
    	// listener.
    	if ( mKeyboardHandle != 0) {
    		if (listener != null) {
    			mStringListener = listener;
    		} else {
    			mStringListener = null;
    		}
    	}
    }
    
    
    protected void onKbdKeyPress(int keyCode, String ascii) {
    	outputLogCallFunction("onKbdKeyPress", keyCode, ascii, this);
    	
    	// Without a listener, the key press is only logged and then dropped.
    	if (mKeyPressListener != null) {
        	
        	outputLogEvent("onKbdKeyPress", "keyCode->", keyCode, "ascii->", ascii);
        	
        	mKeyPressListener.onKbdKeyPress(this, keyCode, ascii);
        }
        
        outputLogReturnFunction("onKbdKeyPress", NO_EXCEPTION, keyCode, ascii, this);
    }
    
    protected void onKbdReadString(String readString, int Prefix) {
    	outputLogCallFunction("onKbdReadString", readString, Prefix, this);
    	
    	// Without a listener, the read string is only logged and then dropped.
    	if (mStringListener != null) {
        	
        	outputLogEvent("onKbdReadString", "readString->", readString, "prefix->", Prefix);
        
        	mStringListener.onKbdReadString(this, readString, Prefix);
        }
        
    	outputLogReturnFunction("onKbdReadString", NO_EXCEPTION, readString, Prefix, this);
    }

    
    /**
	 *  Obtains the status of a keyboard.
	 */
    public KeyboardStatusInfo getStatus() {
    	outputLogCallFunction("getStatus");
    	
        // Unlike the other getters, this passes the handle without a zero check. The static
        // connection value is updated only when the result is non-null.
        KeyboardStatusInfo info = nativeEpos2GetStatus(mKeyboardHandle);
        if (info != null) {
            connection = info.getConnection();
        	outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->"+connection);
        }
        else {
        	outputLogReturnFunction("getStatus", RETURN_NULL);
        }
        return info;
    }
    
    /**
     * Retrieves the name of the administrator in charge.
     * @return Name of the administrator responsible for the console, an empty string if the handle is invalid,
     *     or null if the native call returns none.
     */
    public String getAdmin() {
    	outputLogCallFunction("getAdmin");
    	
    	String	retParam = "";
    	
    	// Returns an empty string when there is no handle, but null when the native call returns
    	// none. Both cases log RETURN_NULL_CHARACTER.
    	if (mKeyboardHandle == 0) {
    		outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
    		return retParam;
		}

    	String mParamAdmin	= nativeEpos2GetAdmin(mKeyboardHandle);
		 
    	if(mParamAdmin == null){
    		outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
    	}
    	else{
    		outputLogReturnFunction("getAdmin", NO_EXCEPTION, mParamAdmin);
    	}
    	return mParamAdmin;
	}
    
    /**
	 * Retrieves the location of the device.
	 */
    public String getLocation() {
    	outputLogCallFunction("getLocation");
    	
    	String	retParam = "";
    	
    	// Same rule as getAdmin: an empty string when there is no handle, null when the native
    	// call returns none.
    	if (mKeyboardHandle == 0) {
    		outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
    		return retParam;
		}

    	String mParamLocation = nativeEpos2GetLocation(mKeyboardHandle);
    	
    	if(mParamLocation == null){
    		outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
    	}
    	else{
    		outputLogReturnFunction("getLocation", NO_EXCEPTION, mParamLocation);
    	}
    	return mParamLocation;
	}
    
    public void setConnectionEventListener(ConnectionListener listener) {
    	// Same rule as the other listener setters: ignored while the handle is 0, and null clears
    	// the listener.
    	if ( mKeyboardHandle != 0) {
    		if (listener != null) {
    			mConnectionListener = listener;
    		} else {
    			mConnectionListener = null;
    		}
    	}
    }
    
    private void onConnection(int eventType){
    	outputLogCallFunction("onConnection", eventType, this);
    	
    	// eventType is handed to the listener unchanged. Without a listener, the event is only
    	// logged.
    	if (mConnectionListener != null) {
    		
    		outputLogEvent("onConnection", "eventType->", eventType);
    		
    		mConnectionListener.onConnection(this, eventType);
    	}
    	
    	outputLogReturnFunction("onConnection", NO_EXCEPTION, eventType, this);
    }
    
    
    //! @cond DISABLE
    
    private void initializeOuputLogFunctions(Context context) throws Epos2Exception{
    	// readLogSettings is invoked last, so it runs only when every lookup has succeeded. All
    	// failures are printed and swallowed, so the declared Epos2Exception is never thrown from
    	// here.
    	try {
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
            
            mReadLogSettingsMethod.invoke(mClassOutputLog, context);

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void outputLogCallFunction(String methodName, Object... param){
    	try {			
    		// Passes the current handle, so entries made before creation or after finalize carry
    		// 0. Failures, including null methods, are swallowed.
    		mOutputLogCallFunctionMethod.invoke(mClassOutputLog, methodName, mKeyboardHandle, param);
    	} catch (Exception e){
    		
    	}
    }
    
    private void outputLogReturnFunction(String methodName, int resultCode, Object... param){
    	try {			
    		mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, methodName, mKeyboardHandle, resultCode, param);
    	} catch (Exception e){
    		
    	}
    }
    
    private void outputException(String methodName, Exception exception){
    	try {
    		mOutputExceptionMethod.invoke(mClassOutputLog, methodName, mKeyboardHandle, exception);
    	} catch (Exception e){
    		
    	}
    }
    
    private void outputLogEvent(String methodName, Object... param){
    	try {
    		mOutputLogEventMethod.invoke(mClassOutputLog, methodName, mKeyboardHandle, param);
    	} catch (Exception e){
    		
    	}
    }
    
    // native functions
    private native int nativeEpos2CreateHandle(long[] handle);
    private native int nativeEpos2DestroyHandle(long handle);
    private native int nativeEpos2Connect(long handle, String target, long waitTime, Object context);
    private native int nativeEpos2Disconnect(long handle);
    protected native int nativeEpos2SetPrefix(long handle, int[] inst);
    protected native int[] nativeEpos2GetPrefix(long handle);
    protected native KeyboardStatusInfo nativeEpos2GetStatus(long handle);
    protected native String nativeEpos2GetAdmin(long handle);
    protected native String nativeEpos2GetLocation(long handle);
    
    //! @endcond
}
