package com.epson.eposdevice;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.epson.eposdevice.commbox.CommBoxManager;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Device Class is in charge of the communication with a local or remote
 * device.
 */
public class Device extends DeviceInnerImplement {


	/**
	 * The DEV_TYPE_* member has been defined in order to setting to each type of the device.<br>
	 */
	public static final int DEV_TYPE_PRINTER = 0;
	/**
	 * The DEV_TYPE_* member has been defined in order to setting to each type of the device.<br>
	 */
	public static final int DEV_TYPE_DISPLAY = 1;
	/**
	 * The DEV_TYPE_* member has been defined in order to setting to each type of the device.<br>
	 */
	public static final int DEV_TYPE_KEYBOARD = 2;
	/**
	 * The DEV_TYPE_* member has been defined in order to setting to each type of the device.<br>
	 */
	public static final int DEV_TYPE_SCANNER = 3;
	/**
	 * The DEV_TYPE_* member has been defined in order to setting to each type of the device.<br>
	 */
	public static final int DEV_TYPE_SIMPLE_SERIAL = 4;
	
	
	/**
	 * The PARAM_* member has been defined as optional value.<br>
	 */
	public static final int PARAM_DEFAULT = -2;
	public static final int PARAM_UNSPECIFIED = -1;
	
	
	/**
	 * Integer forms of true and false.<br>
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	
	
	private static final String SDK_NAME = "ePOS-Device SDK for Android";
	private static final String SDK_VERSION = "1.2.0";
	
	
	static {
		try {
			// Only NoClassDefFoundError is swallowed here. Any other error from loading the native
			// library propagates out of class initialization.
			System.loadLibrary("epos2");
		}
		catch (NoClassDefFoundError e) {}
	}

	private Vector<IDeviceObject> mCreatedDeviceList = new Vector<IDeviceObject>();  // The list managed a created object

    /* The member of native instance */
	private long mDeviceHandle = 0;

    /* The member of listener object */
    private ReconnectingListener mReconnectingListener;
	private ReconnectListener mReconnectListener;
	private DisconnectListener mDisconnectListener;

    /* The member of subcomponent */
	private CommBoxManagerInner mCommBoxManager = null;

	/**
	 * Device Constructor
	 * Create instance of native function
	 * @throws EposException  The exception information for the Epos
	 */
	public Device() throws EposException {
		// This constructor skips log setup and only creates the native instances.
		initializeDeviceInstance();
	}//:end Device
	
	
	/**
	 * Device Constructor
	 * Create instance of native function
	 * 
	 * @param context
	 * 			Context of Android
	 * @throws EposException
	 * 			The exception information for the Epos
	 */
	public Device(Context context) throws EposException {
		// Set log information
		String appDataDir1 = "";
		if (context != null) {
			try {
				File dir1 = context.getExternalFilesDir(null);
				// getExternalFilesDir can return null. The resulting exception is caught, and the
				// log directory stays "".
				appDataDir1 = dir1.toString();
			} catch (Exception e) {
				// Nothing to do
			}
		}
		String osType = "Android";  // OS Type
		String osVersion = Build.VERSION.RELEASE;  // OS Version
		String buildModel = Build.MODEL;  // Build.Model
		long totalMemSize = getTotalMemorySize(Environment.getDataDirectory());
		long freeMemSize = getFreeMemorySize(Environment.getDataDirectory());
		long freeStorageSize = getFreeMemorySize(Environment.getExternalStorageDirectory());
		// The format is free/total bytes of the data directory, e.g. "1024/4096". Either side is
		// -1 when it could not be read.
		String memory = String.format("%d/%d", freeMemSize, totalMemSize);  // Memory Size
		String storage = String.format("%d", freeStorageSize);  // Storage size (free)

		// Output the startup log data
		try {
			// Log settings are read before the native handle is created, so later calls can log.
			// Failures here never stop construction.
			nativeReadLogSettings(appDataDir1, SDK_NAME, SDK_VERSION, osType, osVersion, buildModel, memory, storage);
		} catch (Exception e) {
			// nothing to do
		}

		initializeDeviceInstance();
	}// :end Device


	/**
	 * Returns -1 when the path is null or the size cannot be read.
	 */
	private static long getTotalMemorySize(File path) {
	    long total = -1;
		try {
			if (path != null) {
				total = path.getTotalSpace();
			}
		} catch (IllegalArgumentException e) {
			// Nothing to do
	    }
	    return total;
	}
	
	
	/**
	 * Returns -1 when the path is null or the size cannot be read.
	 */
	private static long getFreeMemorySize(File path) {
	    long total = -1;
		try {
			if (path != null) {
				total = path.getFreeSpace();
			}
		} catch (IllegalArgumentException e) {
			// Nothing to do
	    }
	    return total;
	}



	// Create the instance.
	protected void initializeDeviceInstance() throws EposException {
		// Create the native instance
		long[] lpDeviceHandle = new long[1];
		int ret = nativeCreateHandle(lpDeviceHandle);
		if (ret != 0) {
		    throw new EposException(ret);
		}
		// The same one-element array is reused as the out-parameter for the CommBoxManager call.
		// It is reset to 0 so the device handle cannot be read back as a manager handle.
		this.mDeviceHandle = lpDeviceHandle[0];
		lpDeviceHandle[0] = 0;

		// Create the CommBoxManager instance.
		ret = this.nativeGetCommBoxManager(this.mDeviceHandle, lpDeviceHandle);
		if (ret != 0) {
			// If the manager cannot be obtained, the just-created device handle is released and
			// cleared before throwing, so the native instance is not left allocated and finalize
			// does not delete it again.
			this.nativeDeleteHandle(this.mDeviceHandle);
			this.mDeviceHandle = 0;
		    throw new EposException(ret);
		}
		this.mCommBoxManager = new CommBoxManagerInner(lpDeviceHandle[0]);
	}//:initializeDeviceInstance:end
	
	
	@Override 
	protected void finalize() throws Throwable {
		try {
			// Delete all created objects
			this.deleteAllDeviceObject();
			
			// Delete the CommBoxManager instance.
			if (this.mCommBoxManager != null) {
				this.mCommBoxManager.deleteInstance();
				this.mCommBoxManager = null;
			}
			
			// Delete the native instance of device.
		    if (this.mDeviceHandle != 0) {
		    	// The native callback is cleared before the handle is deleted, so native code no
		    	// longer calls back into this object once the handle is gone.
		    	this.nativeSetDeviceCallback(this.mDeviceHandle, null);
		        this.nativeDeleteHandle(this.mDeviceHandle);
		    }// if end
		} finally {
			super.finalize();
		}
	}//:finalize:end
	
	
	/**
	 * The connect method that performs a connection to a local or remote
	 * device.<br>
	 * To connect to the device, the following arguments are to be passed. <br>
	 * <li>ip address:
	 * <li>listener: Reference to callback function
	 * 
	 * @param target
	 *            The IP address of the device.
	 * @param listener
	 *            A ConnectListener that will be called when the connection
	 *            process has finished.
	 * 
	 * @throws EposException
	 *             If the connection was not successfully started or the
	 *             processing was inappropriate, an exception will be thrown.
	 */
	public void connect(String target, ConnectListener listener) throws EposException {
		outputLogCallFunction("connect", target, listener);
		try {
			int result;

			if (target == null || listener == null) {
				// Code 1 is used for null or wrongly typed arguments, and code 5 when there is no
				// native handle.
				throw new EposException(EposException.ERR_PARAM);
			}

			if (0L == this.mDeviceHandle) {
				throw new EposException(EposException.ERR_ILLEGAL);
			}

			// A new adapter is made for each call. The listener is invoked later from the native
			// side, not before this method returns.
			result = nativeConnect(this.mDeviceHandle, target, new ConnectCallbackAdapter(listener));
	
			if (result != 0) {
				throw new EposException(result);
			}
		} catch (EposException e) {
			outputException("connect", e);
			throw e;
		}
		// The return is logged only on success. Failures are logged by outputException and
		// rethrown unchanged.
		outputLogReturnFunction("connect", target, listener);
	}//:connect:end
	
	
	/**
	 * This function disconnects from the device. <br>
	 * 
	 * @throws EposException
	 *             If the disconnection failed or the processing was
	 *             inappropriate, an exception will be thrown.
	 */

	public void disconnect() throws EposException {
		outputLogCallFunction("disconnect");
		try {
			int result;
			
			if (0L == this.mDeviceHandle) {
				throw new EposException(EposException.ERR_ILLEGAL);
			}
			
			result = nativeDisconnect(this.mDeviceHandle);
			
			if (result != 0) {
				throw new EposException(result);
			}
		} catch (EposException e) {
			outputException("disconnect", e);
			throw e;
		}
		outputLogReturnFunction("disconnect");
	}//:disconnect:end
	
	
	/**
	 * Checks whether a connection is established with the device.
	 * 
	 * @return <li>true: The device is connected.</li>
	 *         <li>false: The device is not connected.</li>
	 */
	public boolean isConnected() {
		if (0L == mDeviceHandle) {
			return false;
		}
		// With no native handle this always reports not connected, without calling native code.
		return nativeIsConnect(mDeviceHandle);
	}//:isConnected:end
	
	
	/**
	 * Creates an object to control a specific device.
	 * 
	 * @param deviceName
	 *            An identifier assigned to the corresponding device.
	 * @param deviceType
	 *            A type to be specified to create the corresponding device
	 *            object. Refer to DEV_TYPE_* for the types available.
	 * @param crypto
	 *            The encryption setting passed to the native layer.
	 * @param buffer
	 *            The buffer setting passed to the native layer.
	 * @param listener
	 *            A CreateDeviceListener that will be called when the creation
	 *            process has finished.
	 * 
	 * @throws EposException
	 *             If the creation was not successfully started or the
	 *             processing was inappropriate, an exception will be thrown.
	 */

	public void createDevice(String deviceName, int deviceType, int crypto,
			int buffer, CreateDeviceListener listener) throws EposException {
		outputLogCallFunction("createDevice", deviceName, deviceType, crypto, buffer, listener);
		try {
			int result;
	
			if (deviceName == null || listener == null) {
				throw new EposException(EposException.ERR_PARAM);
			}
	
			if (0L == this.mDeviceHandle) {
				throw new EposException(EposException.ERR_ILLEGAL);
			}
	
			result = this.nativeCreateDevice(this.mDeviceHandle, deviceName, deviceType, crypto, buffer,
					new CreateDeviceCallbackAdapter(listener));
	
			if (result != 0) {
				throw new EposException(result);
			}
		} catch (EposException e) {
			outputException("createDevice", e);
			throw e;
		}
		outputLogReturnFunction("createDevice", deviceName, deviceType, crypto, buffer, listener);
	}//:createDevice:end
	
	
	private class CreateDeviceCallbackAdapter implements NativeCreateDeviceCallbackAdapter {
		private CreateDeviceListener mListener = null;
		
		public CreateDeviceCallbackAdapter(CreateDeviceListener listener) {
			mListener = listener;
		}
		
		@Override
		public void nativeOnCreateDevice(String deviceName, String printModelName, int printModel,
				long lpDeviceObject, int retcode) {
			IDeviceObject devObject = null;
			// Create the object of result data.
			if (retcode == 0) {
			    // The object type is chosen from the printModel reported by the native layer, not
			    // from the deviceType passed to createDevice. An unmatched value leaves devObject
			    // null.
			    switch (printModel) {
				case DEV_TYPE_PRINTER:
			        devObject	= new PrinterInner(lpDeviceObject);
			        break;
			    case DEV_TYPE_DISPLAY:
			    	devObject	= new DisplayInner(lpDeviceObject);
			        break;
				case DEV_TYPE_KEYBOARD:
					devObject	= new KeyboardInner(lpDeviceObject);
			        break;
			    case DEV_TYPE_SCANNER:
			    	devObject	= new ScannerInner(lpDeviceObject);
			        break;
			    case DEV_TYPE_SIMPLE_SERIAL:
			    	devObject	= new SimpleSerialInner(lpDeviceObject);
			    	break;
			    default:
			    	break;
			    }
			    // Objects are tracked only on success, so that deleteAllDeviceObject can release
			    // them on disconnect or finalize; an unmatched type leaves nothing to track.
			    if (devObject != null) {
			        mCreatedDeviceList.add(devObject);
			    }
			}
			if (mListener != null) {
				outputLogEvent("OnCreateDevice", deviceName, printModelName, printModel, devObject, retcode);
				// On failure the listener receives a null device object.
				mListener.onCreateDevice(deviceName, printModelName, printModel, devObject, retcode);
			}

		}//:nativeOnCreateDevice:end
	}// :CreateDeviceCallback:end

	
	private class ConnectCallbackAdapter implements NativeConnectCallbackAdapter {
		private ConnectListener mListener = null;
		
		public ConnectCallbackAdapter(ConnectListener listener) {
			mListener = listener;
		}
		
		@Override
		public void nativeOnConnect(String target, int retcode) {
			if (mListener != null) {
				outputLogEvent("onConnect", target, retcode);
				mListener.onConnect(target, retcode);
			}
        }// : nativeOnConnect : end
	}// :ConnectCallback:end
	
	

	/**
	 * Destroys an object that has been created to control a specific device.
	 * 
	 * @param deviceObj
	 * 			An object of the device to destroy.<br>
	 *          The corresponding device object can be obtained through
	 *          onCreateDevice callback.
	 * @param listener
	 * 			A DeleteDeviceListener that will be called when the deletion processing has been
	 *          completed.
	 * 
	 * @throws EposException
	 * 			The exception information for the Epos
	 */

	public void deleteDevice(Object deviceObj, DeleteDeviceListener listener) throws EposException {
		outputLogCallFunction("deleteDevice", deviceObj, listener);
		try {
			int result;
	
			if (deviceObj == null || listener == null) {
				throw new EposException(EposException.ERR_PARAM);
			}
			
			// Only objects produced by onCreateDevice implement IDeviceObject and carry a native
			// handle.
			if (!(deviceObj instanceof IDeviceObject)) {
				throw new EposException(EposException.ERR_PARAM);
			}
	
			if (0L == this.mDeviceHandle) {
				throw new EposException(EposException.ERR_ILLEGAL);
			}
			
			long lpDeviceObject = ((IDeviceObject)deviceObj).getDeviceHandle();
			
			// The adapter keeps the Java object so it can be untracked and freed when the native
			// deletion completes.
			result = this.nativeDeleteDevice(this.mDeviceHandle, lpDeviceObject, 
					new DeleteDeviceCallbackAdapter(listener, (IDeviceObject)deviceObj));
	
			if (result != 0) {
				throw new EposException(result);
			}
		} catch (EposException e) {
			outputException("deleteDevice", e);
			throw e;
		}
		outputLogReturnFunction("deleteDevice", deviceObj, listener);
	}//:deleteDevice:end

	
	private class DeleteDeviceCallbackAdapter implements NativeDeleteDeviceCallbackAdapter {
		private DeleteDeviceListener mListener = null;
		private IDeviceObject mDeleteObj = null;
		
		public DeleteDeviceCallbackAdapter(DeleteDeviceListener listener, IDeviceObject delObj) {
			mListener = listener;
			mDeleteObj = delObj;
		}
		
		@Override
		public void nativeOnDeleteDevice(String deviceName, String printModelName, int retcode) {
			if (mListener != null) {
				outputLogEvent("OnDeleteDevice", deviceName, printModelName, retcode);
				mListener.onDeleteDevice(deviceName, printModelName, retcode);
			}
			// The listener runs first. The object is untracked and its native instance freed only
			// on success; on failure it stays in the list.
			if (retcode == 0) {
				mCreatedDeviceList.remove(mDeleteObj);
				mDeleteObj.deleteInstance();
			}
		}//:nativeOnDeleteDevice:end
	}// :DeleteDeviceCallback:end
	
	
	/**
	 * Acquires the administrator's name of a currently connected device.
	 * 
	 * @return The administrator's name.
	 */
	public String getAdmin() {
		String admin;
		if (0L == mDeviceHandle) 	{
			admin = null;
		}
		else {
			admin = nativeGetAdmin(mDeviceHandle);
			// A native null is turned into "", so a null result means only that there is no native
			// handle.
			if (admin == null) {
				admin = "";
			}
		}
		return admin;
	}//:getAdmin:end
	
	
	/**
	 * Acquires the name of the place where a currently connected device is located.
	 * 
	 * @return The location name.
	 */
	public String getLocation() {
		String location;
		if (0L == mDeviceHandle) {
			location = null;
		}
		else {
			location = nativeGetLocal(mDeviceHandle);
			// A native null is turned into "", so a null result means only that there is no native
			// handle.
			if (location == null) {
				location = "";
			}
		}
		return location;
	}//:getLocation:end


	/**
	 * Gets the CommBoxManager object
	 * @return CommBoxManager CommBoxManager object
	 */
	public CommBoxManager getCommBoxManager() {
		// This is set during construction, and is null only after finalize has run.
		return this.mCommBoxManager;
	}


	/**
	 * Registers the listener that will be called while the connection to the
	 * device is being re-established.
	 * 
	 * @param reconnectingListener
	 *            See onReconnecting
	 */
	public void setReconnectingEventCallback(ReconnectingListener reconnectingListener) {
		// This check runs before the assignment, so native callbacks are registered only when the
		// first non-null listener arrives. For example, with all three listeners null, setting a
		// disconnect listener registers this object.
		if (isEmptyCallbacks() && (reconnectingListener != null)) {
			nativeSetDeviceCallback(this.mDeviceHandle, this);
		}
		this.mReconnectingListener = reconnectingListener;
		// This check runs after the assignment. Once the last listener is set to null, native
		// callbacks are unregistered.
		if (isEmptyCallbacks()) {
			nativeSetDeviceCallback(this.mDeviceHandle, null);
		}
	}// :setReconnectingEventCallback:end
	
	
	/**
	 * Registers the listener that will be called when the connection to the
	 * device has been re-established.
	 * 
	 * @param reconnectListener
	 *            See onReconnect
	 */
	public void setReconnectEventCallback(ReconnectListener reconnectListener) {
		// Same register and unregister rule as setReconnectingEventCallback.
		if (isEmptyCallbacks() && (reconnectListener != null)) {
			nativeSetDeviceCallback(this.mDeviceHandle, this);
		}
		this.mReconnectListener = reconnectListener;
		if (isEmptyCallbacks()) {
			nativeSetDeviceCallback(this.mDeviceHandle, null);
		}
	}// :setReconnectEventCallback:end

	
	/**
	 * Registers the listener that will be called when the device has been
	 * disconnected.
	 * 
	 * @param disconnectListener
	 *            See onDisconnect
	 */
	public void setDisconnectEventCallback(DisconnectListener disconnectListener) {
		// Same register and unregister rule as setReconnectingEventCallback.
		if (isEmptyCallbacks() && (disconnectListener != null)) {
			nativeSetDeviceCallback(this.mDeviceHandle, this);
		}
		this.mDisconnectListener = disconnectListener;
		if (isEmptyCallbacks()) {
			nativeSetDeviceCallback(this.mDeviceHandle, null);
		}
	}// :setDisconnectEventCallback:end
	
		
	
	
	
	protected boolean isEmptyCallbacks() {
		boolean result = false;
		// Returns true only when none of the three listeners is set.
		if ((this.mReconnectingListener == null) && (this.mReconnectListener == null) && (this.mDisconnectListener == null)) {
			result = true;
		}
		return result;
	}// :isEmptyCallbacks()
	
				
	
	private void onReconnecting(String deviceName) {
		if (mReconnectingListener != null) {
			outputLogEvent("onReconnecting", deviceName);
			mReconnectingListener.onReconnecting(deviceName);
		}
	}//:onReconnecting:end


	private void onReconnect(String deviceName) {
		if (mReconnectListener != null) {
			outputLogEvent("onReconnect", deviceName);
			mReconnectListener.onReconnect(deviceName);
		}
	}//:onReconnect:end

	
	private void onDisconnect(String deviceName) {
		if (mDisconnectListener != null) {
			outputLogEvent("onDisconnect", deviceName);
			mDisconnectListener.onDisconnect(deviceName);
		}
		// Delete all created objects
		this.deleteAllDeviceObject();
	}//:onDisconnect:end

	
	/**
	 * Native disconnect events are routed to onDisconnect, which also releases created device
	 * objects.
	 */
	@Override
	protected void nativeOnDisconnect(String deviceName) {
		this.onDisconnect(deviceName);
	}// :nativeOnDisconnect:end

	
	@Override
	protected void nativeOnReconnecting(String deviceName) {
		this.onReconnecting(deviceName);
	}

	@Override
	protected void nativeOnReconnect(String deviceName) {
		this.onReconnect(deviceName);
	}
	
	
	protected void deleteAllDeviceObject() {
		// Each native instance is released before the list is emptied. Objects already removed by
		// deleteDevice are not touched again.
		Iterator<IDeviceObject> iterator = mCreatedDeviceList.iterator();
		while (iterator.hasNext()) {
			iterator.next().deleteInstance();
		}
		mCreatedDeviceList.removeAllElements();
	}

	
	protected void outputLogCallFunction(String func, Object... args) {
		processOutputLogData(LOGIF_FUNC_IN, this.mDeviceHandle, func, args);		
	}

	
	protected void outputLogReturnFunction(String func, Object... args) {
		processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, this.mDeviceHandle, func, args);		
	}
	
	
	protected void outputException(String func, Exception e) {
		processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, this.mDeviceHandle, func, e);
	}// :outputException:end

	
	protected void outputLogEvent(String func, Object... args) {
		processOutputLogData(LOGIF_FUNC_CB_EVENT, this.mDeviceHandle, func, args);		
	}

}//:Device:end
