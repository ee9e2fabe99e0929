package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

/**
 * A start and stop interface to search for devices to which the printer can connect.
 */
@SuppressWarnings("ALL")
public class Discovery {

	//! @cond DISABLE

    private static final int NO_EXCEPTION = 0;

    //Device model
    private static final int MODEL_TM_PRINTER = 1;
    private static final int MODEL_TM_INTELLIGENT = 2;

    static {
        // Only NoClassDefFoundError is swallowed here. An UnsatisfiedLinkError from loadLibrary
        // still escapes and fails class initialization.
        try {
            System.loadLibrary("epos2");
            initializeOuputLogFunctions();
        } catch (NoClassDefFoundError e) {
            // Do nothing
        }
    }

    //OutputLog fields (no initializers, so the values set by the static block above are kept)
    private static Class<?>  mClassOutputLog;
    /**
     * These stay null if the OutputLog lookup fails. The log helpers then catch the resulting
     * exception and log nothing.
     */
    private static Method mOutputLogCallFunctionMethod;
    private static Method mOutputLogReturnFunctionMethod;
    private static Method mOutputExceptionMethod;
    private static Method mOutputLogEventMethod;

    //! @endcond

    /**
     * Fields that specify the conditions for the device to discover, connect to, register information for, and delete information of the printer.
     */
    static public final int MODEL_ALL				= 0;

    /**
     * Fields that specify the conditions for the device to discover, connect to, register information for, and delete information of the port type.
     */
    static public final int PORTTYPE_ALL       = 0;
    static public final int PORTTYPE_TCP       = 1;
    static public final int PORTTYPE_BLUETOOTH = 2;
    static public final int PORTTYPE_USB			= 3;

    /**
     * Values for specifying the filter option.
     */
    static public final int FILTER_NAME     = 0;
    static public final int FILTER_NONE     = 1;

    /**
     * Values for specifying the filter options.
     */
    static public final int TYPE_ALL          = 0;
    static public final int TYPE_PRINTER      = 1;
    static public final int TYPE_HYBRID_PRINTER  = 2;
    static public final int TYPE_DISPLAY      = 3;
    static public final int TYPE_KEYBOARD     = 4;
    static public final int TYPE_SCANNER      = 5;
    static public final int TYPE_SERIAL       = 6;

    /**
     * Listener set for receiving notifications of a device discovered by
     * {@link Discovery#start(Context, FilterOption, DiscoveryListener)}.
     * @see Discovery#start(Context, FilterOption, DiscoveryListener)
     */
    static private DiscoveryListener mDiscoveryListener;

    /**
     * Read and written from the synchronized start and stop, which hold the class lock while they
     * use it.
     */
    static private boolean mRunning = false;

    static private boolean isRunning() {
        return mRunning;
    }

    static private void setRunning(boolean flags) {
        mRunning = flags;
    }

    /**
     * Starts discovering devices of the device type specified for the communication type. Devices are discovered by specifying the device type.
     * @param context Set the context of the running application.
     * @param filter Specify the conditions to discover.
     * @param listener Set the listener for receiving discovery event notifications.
     * @throws Epos2Exception If the discovery is already running, a parameter is null,
     *     or the native start of the discovery fails.
     * @see Discovery#stop()
     * @see DiscoveryListener
     */
    synchronized static public void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
    	
    	//! @cond DISABLE

        outputLogCallFunction("start", filter == null ? new Object[] {context, null, listener} : new Object[] {context, filter.getPortType(), filter.getBroadcast(), filter.getDeviceModel(), filter.getEpsonFilter(), filter.getDeviceType(), listener});
      
        try{
        	// The running check comes before the null check. A second start therefore reports
        	// error 5 even when its arguments are null.
        	if (isRunning()) {
            	throw new Epos2Exception(5);
            }
        	
            if (context == null || filter == null || listener == null) {
                throw new Epos2Exception(1);
            }
            
            // Set before the native start so that a device reported during that call already finds
            // a listener. It is cleared again on failure, so a failed start leaves no listener
            // behind.
            mDiscoveryListener = listener;
            
            int ret = nativeEpos2DiscoveryStart(context, filter);
            if (ret != NO_EXCEPTION) {
                mDiscoveryListener = null;
                throw new Epos2Exception(ret);
            }
            
            // Marked running only after the native start succeeds, so a failed start can be
            // retried.
            setRunning(true);
        }
        catch(Epos2Exception e) {
        	outputException("start", e);
        	outputLogReturnFunction("start", e.getErrorStatus());
        	throw e;
        }
        
        outputLogReturnFunction("start", NO_EXCEPTION, context, filter.getPortType(), filter.getBroadcast(), filter.getDeviceModel(), filter.getEpsonFilter(), filter.getDeviceType(), listener);
        
        //! @endcond
    }
    
    /**
     * Stops the discovery of devices.
     * @throws Epos2Exception If the discovery is not running or the native stop of the discovery fails.
     * @see Discovery#start(Context, FilterOption, DiscoveryListener)
     */
    synchronized static public void stop() throws Epos2Exception {
    	
    	//! @cond DISABLE

    	outputLogCallFunction("stop");
    	
    	try{        
        	// Stopping when not running raises the same code 5 that start raises when already
        	// running.
        	if (!isRunning()) {
            	throw new Epos2Exception(5);
            }
        
            int ret = nativeEpos2DiscoveryStop();
            if (ret != NO_EXCEPTION) {
                throw new Epos2Exception(ret);
            }
            
            // The listener and flag are cleared only after the native stop succeeds. On failure,
            // discovery stays marked running and stop can be called again.
            mDiscoveryListener = null;
            setRunning(false);
        }
    	catch(Epos2Exception e) {
    		outputException("stop", e);
    		outputLogReturnFunction("stop", e.getErrorStatus());
    		throw e;
        }
                       
    	outputLogReturnFunction("stop", NO_EXCEPTION);
    	
    	//! @endcond
    }
    
    /**
     * Runs without the class lock, so it sees whichever listener start or stop last stored. A
     * device that arrives with no listener set is only logged and then dropped.
     */
    protected static void onDiscovery(DeviceInfo deviceInfo) {
    	//! @cond DISABLE
    	
    	outputLogCallFunction("onDiscovery", deviceInfo);
    	
        // Read once, so a stop() on another thread cannot clear it between the check and the call.
        DiscoveryListener listener = mDiscoveryListener;
        if (listener != null) {
        	
        	outputLogEvent("onDiscovery", "deviceType->", deviceInfo.getDeviceType(), 
        					"target->", deviceInfo.getTarget(), 
                    		"deviceName->", deviceInfo.getDeviceName(), 
                    		"ipAddress->", deviceInfo.getIpAddress(), 
                    		"macAddress->", deviceInfo.getMacAddress(),
                    		"bdAddress->", deviceInfo.getBdAddress());
        	
            listener.onDiscovery(deviceInfo);
        }
        
        outputLogReturnFunction("onDiscovery", NO_EXCEPTION, deviceInfo);
        //! @endcond
    }
    
    //! @cond DISABLE
    
    private static void initializeOuputLogFunctions(){
    	try {
            // A failed lookup jumps to the catch. That method and every later one stay null, and
            // their log helpers then silently do nothing.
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
            
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private static void outputLogCallFunction(String methodName, Object... param){
    	try {			
    		// Discovery has no native handle, so 0 is passed in its place. Any failure, including
    		// a null method, is swallowed so logging never interrupts discovery.
    		mOutputLogCallFunctionMethod.invoke(mClassOutputLog, methodName, 0, param);
    	} catch (Exception e){
    		
    	}
    }
    
    private static void outputLogReturnFunction(String methodName, int resultCode, Object... param){
    	try {			
    		mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, methodName, 0, resultCode, param);
    	} catch (Exception e){
    		
    	}
    }
    
    private static void outputException(String methodName, Exception exception){
    	try {
    		mOutputExceptionMethod.invoke(mClassOutputLog, methodName, 0, exception);
    	} catch (Exception e){
    		
    	}
    }
    
    private static void outputLogEvent(String methodName, Object... param){
    	try {
    		mOutputLogEventMethod.invoke(mClassOutputLog, methodName, 0, param);
    	} catch (Exception e){
    		
    	}
    }
    //! @endcond

    //
    // native functions
    //
    //! @cond ENG
    /**
	 * Native interface for starting discovering of devices of the device type specified for the communication type.
	 * @param context Set the context of the running application.
	 * @param filter Specify the condition to discover devices.
	 */
    //! @endcond
    private static final native int nativeEpos2DiscoveryStart(Object context, FilterOption filter);
    
    //! @cond ENG
    /**
	 * Native interface for stopping the discovering of devices.
	 */
    //! @endcond
    private static final native int nativeEpos2DiscoveryStop();
}
