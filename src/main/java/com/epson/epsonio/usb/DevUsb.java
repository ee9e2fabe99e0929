/*
 * Discovers attached USB printers by polling the system USB manager on a background thread and
 * keeping the latest snapshot in a shared list. start checks its arguments, clears the list,
 * registers a broadcast receiver for the permission action and launches the poller. getResult
 * copies the list under its lock. stop clears the running flag, then unregisters the receiver on
 * the main looper thread and blocks the caller until that is done. The list, the running flag, the
 * receiver and the context are static, so there is only one discovery session per process, and
 * getResult and stop report 6 unless a start has succeeded.
 */
package com.epson.epsonio.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.epson.epsonio.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DevUsb {
    	/**
    	 * NetUsb uses the same action string for its permission PendingIntent, so a grant made
    	 * during NetUsb.open reaches the receiver registered in start.
    	 */
    	private static final String ACTION_USB_PERMISSION = "com.android.eposprint.USB_PERMISSION";	                	
    	private static final String DEFAULT_PRINTER_NAME = "TM Printer";
		/**
		 * A device is listed only when its vendor id equals VID_EPSON and its product id equals
		 * PID_VENDER_CLASS or lies in PID_PRINTER_CLASS_MIN..PID_PRINTER_CLASS_MAX inclusive. For
		 * example, 0x0E15 passes and 0x0F00 does not.
		 */
		private static final int VID_EPSON = 0x04B8;                    	
    	private static final int PID_VENDER_CLASS = 0x0202;
    	private static final int PID_PRINTER_CLASS_MIN = 0x0E00;
    	private static final int PID_PRINTER_CLASS_MAX = 0x0EFF;

    	/**
    	 * Fetched from the first context passed to start and kept for later sessions.
    	 */
    	private static UsbManager mUsbManager = null;
		private static HashMap<String, UsbDevice> mUsbDeviceList = null;
		/**
		 * The one list shared by the poller, the receiver and getResult, each of which locks on
		 * it. It is never reassigned, so every caller locks the same monitor.
		 */
		private static ArrayList<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();
		private static Thread mDiscoverThread = null;
		/**
		 * Volatile so the poller sees the write made by stop. It also serves as the "session
		 * active" test in getResult and stop.
		 */
		private static volatile Boolean mDiscoverThreadRunning = false;
		private static BroadcastReceiver mUsbReceiver = null;
		private static Context mContext = null;
		private static int mConnectionType = 0;
	
    	/**
    	 * Returns 0 once polling has started. Returns 1 for any other device type, a null Caller
    	 * or any non-null Option, and 6 while polling is already running. Earlier results are
    	 * cleared, and the receiver is rebuilt and registered again on each call.
    	 */
    	public static final int start(Context Caller, int DeviceType, String Option) {
    		// only USB discovery (device type 259) is handled here
    		if (259 != DeviceType) {
				return 1;
    		}
    		
    		if ((null == Caller) || (null != Option)) {
    			return 1;
    		}
    		
    		if (mDiscoverThreadRunning) {
    			return 6;
    		}
    		
    		// Cleared before the poller starts so that getResult does not return devices from an
    		// earlier session.
    		synchronized(mDeviceInfoList) {
        		mDeviceInfoList.clear();
    		}
    		
    		// Kept so that stop can unregister the receiver from the same context.
    		mContext = Caller;
    		if (null == mUsbManager) {
    			mUsbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
    		}
			
    		// When a grant arrives for a device that passes the same vendor and product filter the
    		// poller uses, the receiver appends that device. An entry added here lasts only until
    		// the poller's next pass rebuilds the list.
    		mUsbReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
	    			String action = intent.getAction();
	    			if(ACTION_USB_PERMISSION.equals(action)){
	    			    synchronized (this) {
	    			        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	    			        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	    			            if (usbDevice != null) {
	    			            	Intent permissionIntent = new Intent();
	    			            	permissionIntent.putExtra("DEVICE_NAME", usbDevice.getDeviceName());	    			            	
	    			            	permissionIntent.putExtra("CONNECTION_TYPE", mConnectionType);
	    			            	if ((VID_EPSON == usbDevice.getVendorId()) &&
	    			            		((PID_VENDER_CLASS == usbDevice.getProductId()) || 
			    			            		((PID_PRINTER_CLASS_MIN <= usbDevice.getProductId()) && (PID_PRINTER_CLASS_MAX >= usbDevice.getProductId())))) {
	    			            		synchronized(mDeviceInfoList) {
		    			    				// Matches on device name, because the poller may
		    			    				// already have listed the same device.
		    			    				if (mDeviceInfoList.stream().noneMatch(listed -> listed.getDeviceName().equals(usbDevice.getDeviceName()))) {
				    			            	DeviceInfo info = new DeviceInfo(259,
				    	    					DEFAULT_PRINTER_NAME, usbDevice.getDeviceName(), "", "");
												mDeviceInfoList.add(info);
		    			    				}
	    			            		}
	    			            	}
	    			            }
	    			        }
	    			    }
	    			}
				}
			};
			
			// A failed registration is ignored, so discovery still starts; the receiver is dropped
			// so that stop() does not unregister it.
			try {
		        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		        mContext.registerReceiver(mUsbReceiver,filter);
			}
			catch (Exception ex) {
				mUsbReceiver = null;
			}

			// The flag is set before the thread starts; otherwise the loop's first check could see
			// false and the thread would end at once.
			mDiscoverThread = CreateDiscoverThread();
        	mDiscoverThreadRunning = true;
    		mDiscoverThread.start();

    		return 0;
    	}
    	
    	/**
    	 * Returns a copy of the current list and writes a status to pErrStatus[0]: 0 on success, 6
    	 * when no session is running, 5 when copying throws. With a null or empty pErrStatus it
    	 * returns null and writes nothing.
    	 */
    	public static final DeviceInfo[] getResult(int[] pErrStatus, int FilterOption) {
    		DeviceInfo[] pDeviceInfoList = null;

    		if ((null == pErrStatus) || (0 == pErrStatus.length)){
    			return pDeviceInfoList;
    		}

    		// A preset that each outcome below replaces.
    		pErrStatus[0] = 255;

    		if (!mDiscoverThreadRunning) {
    			pErrStatus[0] = 6;
    			return null;
    		}

    		try {
        		synchronized(mDeviceInfoList) {
					// The array is separate from the list, so later poll passes do not change what
					// the caller holds.
					pDeviceInfoList = mDeviceInfoList.toArray(new DeviceInfo[mDeviceInfoList.size()]);
        		}

				pErrStatus[0] = 0;
    		}
    		catch (Exception ex) {
   				pErrStatus[0] = 5;
    		}
    		
    		return pDeviceInfoList;
    	}
    	
    	/**
    	 * Returns 6 when no session is running. Otherwise it returns 0, after the receiver, if one
    	 * is registered, has been unregistered.
    	 */
    	public static final int stop() {
    		if (!mDiscoverThreadRunning) {
				return 6;
			}
    		
    		// Clearing the flag makes the poller leave its loop after its current pass or sleep;
    		// stop does not wait for the thread to end.
    		mDiscoverThreadRunning = false;

    		if (mUsbReceiver != null) {
    			// unregister on the main thread and wait until it is done
    			if(unregisterReceiverCallbackHandler.getLooper().getThread().getId() != Thread.currentThread().getId()) {
	    			// The monitor is taken before sending, so handleMessage, which needs the same
	    			// monitor to notify, cannot notify until wait has released it. Without this
	    			// the notify could be lost and wait would block.
	    			synchronized (unregisterReceiverSynchronizer) {
	    				Message msg = unregisterReceiverCallbackHandler.obtainMessage(0);
	    				unregisterReceiverCallbackHandler.sendMessage(msg);
	    				try 
						{
	    					unregisterReceiverSynchronizer.wait();
						} 
						catch (Exception e) 
						{
						}
	    			}
    			} else {
    				// The caller is already on the main thread, so the receiver is unregistered
    				// directly.
    				mContext.unregisterReceiver(mUsbReceiver);
    			}
    		}

    		return 0;
    	}
    	
    	/**
    	 * Each pass rebuilds the list from scratch under its lock, so an unplugged device drops out
    	 * within about 300 ms and getResult never sees a pass half done. The thread ends when the
    	 * flag is cleared or getDeviceList throws.
    	 */
    	private static Thread CreateDiscoverThread() {
    		Thread theThread = new Thread(new Runnable() {
                public void run() {
       				while (mDiscoverThreadRunning) {
       		        	synchronized(mDeviceInfoList) {
       		        		mDeviceInfoList.clear();

       					Iterator<UsbDevice> it;
       					try {
       						mUsbDeviceList = mUsbManager.getDeviceList();
       						it = mUsbDeviceList.values().iterator();
       					}
       					catch (Exception ex) {
       						// break leaves the loop with the lock released and the list just
       						// cleared. The flag stays true, so getResult keeps returning an empty
       						// array.
       						break;
       					}
       							
       					while( it.hasNext()) {
       						UsbDevice usbDevice = it.next();
    		            	if ((VID_EPSON == usbDevice.getVendorId()) &&
    		            		((PID_VENDER_CLASS == usbDevice.getProductId()) || 
    				            		((PID_PRINTER_CLASS_MIN <= usbDevice.getProductId()) && (PID_PRINTER_CLASS_MAX >= usbDevice.getProductId())))) {
    		            	       	// Every match gets the same fixed display name, so only the
    		            	       	// device name tells entries apart.
    		            	       	DeviceInfo info = new DeviceInfo(259,
    		    	    					DEFAULT_PRINTER_NAME, usbDevice.getDeviceName(), "", "");	    		            		
    				            		mDeviceInfoList.add(info);
    		            	}
       					}
       		        	}
    			
       					try {
    						// The sleep is outside the lock, so getResult and the receiver are not
    						// blocked during the wait. An interrupt only shortens one sleep; only
    						// the flag ends the loop.
    						Thread.sleep(300);
    	       				} catch (InterruptedException e) {
       				}
       			}                  
              }   
       		});
    		return theThread;
    	}

    	/**
    	 * Used only as the monitor for the handshake between stop and handleMessage.
    	 */
    	private static Integer unregisterReceiverSynchronizer = 0;
    	/**
    	 * Bound to the main looper at class load, so unregistration posted from stop runs on the
    	 * main thread.
    	 */
    	private static final Handler unregisterReceiverCallbackHandler = new Handler(Looper.getMainLooper()) {
    		@Override   
            public void handleMessage(Message msg) 
            {
            	switch(msg.what)
            	{
            		case 0:
            		{
            			synchronized (unregisterReceiverSynchronizer) {
            				// Runs on the main thread while stop waits on the same monitor; notify
            				// releases stop once unregisterReceiver returns.
            				mContext.unregisterReceiver(mUsbReceiver);
           				unregisterReceiverSynchronizer.notify();
            			}
            			break;
            		}
            		default:
            		{
            			break;
            		}
            	}
            }
    	};
    };
