/*
 * Runs a continuous Bluetooth discovery that collects printer-like devices into a shared static
 * list, through a start, getResult, stop cycle. start() checks its arguments, fetches the default
 * adapter (through AdapterHandler on the main thread when called from elsewhere), registers a
 * receiver and begins discovery. The receiver adds each new qualifying device and restarts
 * discovery whenever a pass ends. getResult() copies the list, optionally keeping only known model
 * name prefixes, and stop() unregisters the receiver on the main thread, cancels discovery and
 * drops the cached adapter. All state is static and mIsFinding gates every call, so at most one
 * search runs at a time.
 */
package com.epson.epsonio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.EpsonIoException;

import java.util.ArrayList;

public class DevBt {

    // Printer bit of the Bluetooth device class.
    private static final int MBT_DEV_SUB_CLASS_PRINTER = 0x80;
    private static final int MBT_DEV_SUB_CLASS_PRINTER_MASK = 0x80;

    /**
     * Found devices. Every read or write takes this list's own lock, because the receiver adds to
     * it on the main thread while getResult() may copy it from another thread.
     */
    private static ArrayList<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();
    private static BluetoothAdapter mAdapter = null;
    private static BroadcastReceiver mReceiver = null;
    private static Context mContext = null;
    /**
     * True from a successful start() until stop(); start() refuses with 6 while it is set, and
     * getResult() and stop() return 6 while it is clear.
     */
    private static boolean mIsFinding = false;

    private static Integer unregisterReceiverSynchronizer = 0;
    /**
     * Runs unregisterReceiver on the main looper for a stop() called from another thread; it takes
     * the same lock stop() waits on, which wait() releases, and notifies once the receiver is
     * gone.
     */
    private static final Handler unregisterReceiverCallbackHandler = new Handler(Looper.getMainLooper()) {
    	@Override 
    	public void handleMessage(Message msg) {
    		if (msg.what == 0) {
    			synchronized(unregisterReceiverSynchronizer) {
    	    		mContext.unregisterReceiver(mReceiver);
    	    		unregisterReceiverSynchronizer.notify();
    			}
    		}
    	}
    };
    
    /**
     * Returns 0 once discovery has started, 6 if a search is already running, 1 unless deviceType
     * is 258, deviceName is null and caller is non-null, 255 when no enabled adapter is available
     * or discovery will not start, or the status of a failed adapter fetch.
     */
    public final static int start(Context caller, final int deviceType, String deviceName) {
        int result = 0;

        if (true == mIsFinding) {
            result = 6;
        }
        else if ((258 != deviceType) || null != deviceName || null == caller) {
            result = 1;
        }
        else {
            synchronized (mDeviceInfoList) {
                mDeviceInfoList.clear();
            }

            mContext = caller;

            // The adapter is cached until stop() clears it, so each start() after a stop() fetches
            // it again.
            if (null == mAdapter) {
                // getDefaultAdapter() execute with AdapterHandler.
                AdapterHandler mHandler = new AdapterHandler();
                // Off the main thread, AdapterHandler posts the lookup to the main looper and
                // blocks until it runs; on the main thread the lookup is called directly, since
                // blocking there would keep that message from ever being handled.
                if (mHandler.getLooper().getThread().getId() != Thread.currentThread().getId()) {
                    try {
                        mAdapter = mHandler.getAdapter();
                    }
                    catch (EpsonIoException ioe) {
                        return ioe.getStatus();
                    }
                }
                else {
                    mAdapter = BluetoothAdapter.getDefaultAdapter();
                }
            }

            if (null == mAdapter) {
                result = 255;
            }
            else if (!mAdapter.isEnabled()) {
                result = 255;
            }
            else {
                mReceiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        // Collect printers found by discovery; restart discovery when it finishes.
                        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (null != device) {
                                BluetoothClass cls = device.getBluetoothClass();
                                if (null != cls) {
                                    int major_device = cls.getMajorDeviceClass();
                                    // && binds tighter than ||, so any uncategorized device is
                                    // accepted while an imaging device also needs bit 0x80 of its
                                    // class; e.g. class 0x680 passes, since its major class is
                                    // 0x600 and 0x680 & 0x80 is 0x80.
                                    if (BluetoothClass.Device.Major.UNCATEGORIZED == major_device || BluetoothClass.Device.Major.IMAGING == major_device && MBT_DEV_SUB_CLASS_PRINTER == (cls.getDeviceClass() & MBT_DEV_SUB_CLASS_PRINTER_MASK)) { // Uncategorized or printer
                                        synchronized (mDeviceInfoList) {
                                            Boolean bFind = false;
                                            String work = null;
                                            DeviceInfo deviceInfo = null;

                                            // An entry whose device name matches the found
                                            // address, ignoring case, marks the device as already
                                            // listed, so repeated discovery passes do not add it
                                            // again.
                                            for (DeviceInfo devInfo : mDeviceInfoList) {
                                                work = devInfo.getDeviceName();
                                                if (work.equalsIgnoreCase(device.getAddress())) {
                                                    bFind = true;
                                                    break;
                                                }
                                            }

                                            if (!bFind) {
                                                deviceInfo = new DeviceInfo(258, device.getName(), device.getAddress(), "", "");
                                                mDeviceInfoList.add(deviceInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                            // Restarting on each finished pass keeps discovery running until
                            // stop() cancels it; the list is not cleared between passes, so
                            // results accumulate.
                            mAdapter.startDiscovery();
                        }

                    }
                };

                // Register the BroadcastReceiver.
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                mContext.registerReceiver(mReceiver, filter);

                // If discovery cannot start, the receiver registered above is undone through
                // stop(), which also drops the cached adapter.
                if (!mAdapter.startDiscovery()) {
                    // stop() only cleans up while finding, so mark it before undoing the registration.
                    mIsFinding = true;
                    stop();
                    result = 255;
                }
                else {
                    mIsFinding = true;
                }
            }
        }

        return result;
    }

    /**
     * Copies the collected devices. errStatus[0] becomes 0 on success, 6 when no search is running
     * and 5 if copying throws; a null or empty errStatus returns null with nothing reported. The
     * array is null while nothing has been found, even with status 0.
     */
    public final static DeviceInfo[] getResult(final int[] errStatus, final int filterOption) {

        DeviceInfo[] deviceInfoList = null;

        if (null == errStatus || 0 == errStatus.length) {
            // Nothing
        }
        else {
            errStatus[0] = 255;
            if (!mIsFinding) {
                errStatus[0] = 6;
            }
            else {
                try {
                    synchronized (mDeviceInfoList) {
                        if (mDeviceInfoList.size() > 0) {
                            ArrayList<DeviceInfo> tmpDevInfo = new ArrayList<DeviceInfo>();
                            for (int index = 0; index < mDeviceInfoList.size(); index++) {
                                boolean setFlg = false;
                                DeviceInfo devInfo = mDeviceInfoList.get(index);

                                // Options -2 and 1 keep only names accepted by deviceFilter(); any
                                // other value keeps every device. E.g. with entries named TM-T88
                                // and Phone, option 1 returns just TM-T88 and option 0 returns
                                // both.
                                switch (filterOption) {
                                case -2:
                                case 1:
                                    setFlg = deviceFilter(devInfo.getPrinterName());
                                    break;
                                default :
                                    setFlg = true;
                                    break;
                                }

                                if (true == setFlg) {
                                    // The result holds new DeviceInfo objects built from each
                                    // entry's type, printer name and device name, with the last
                                    // two fields empty.
                                    DeviceInfo deviceInfo = new DeviceInfo(devInfo.getDeviceType(), devInfo.getPrinterName(), devInfo.getDeviceName(), "", "");
                                    tmpDevInfo.add(deviceInfo);
                                }

                            }

                            deviceInfoList = tmpDevInfo.toArray(new DeviceInfo[tmpDevInfo.size()]);

                        }
                    }

                    errStatus[0] = 0;
                }
                catch (Exception e) {
                    errStatus[0] = 5;
                }
            }
        }

        return deviceInfoList;
    }

    /**
     * Returns 6 if no search is running, otherwise 0. mIsFinding is cleared first, so getResult()
     * and a repeated stop() report 6 from this point on.
     */
    public final static int stop() {
        int result = 0;

        if (!mIsFinding) {
            result = 6;
        }
        else {
            mIsFinding = false;

            if (mReceiver != null) {
            	// From another thread the message is posted while holding the lock, and the
            	// handler needs that lock before it can notify, so the notify cannot happen before
            	// this thread is waiting.
            	if (unregisterReceiverCallbackHandler.getLooper().getThread().getId() != Thread.currentThread().getId()) {
            		synchronized(unregisterReceiverSynchronizer) {
            			// Send a message for invoking mContext.unregisterReceiver.
            			Message msg = unregisterReceiverCallbackHandler.obtainMessage(0);
            			unregisterReceiverCallbackHandler.sendMessage(msg);
            			
            			// wait for handle message
            			try {
	            			// An interrupt or any other exception ends the wait and is ignored,
	            			// and stop() goes on to cancel discovery.
	            			unregisterReceiverSynchronizer.wait();
    	        		}
            			catch (Exception e) {
            			}
            		}                    
            	}
            	else {
            		mContext.unregisterReceiver(mReceiver);
            	}
            }

            if (null != mAdapter && mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }

            // Clearing the adapter makes the next start() fetch it again; the device list stays
            // until the next start() clears it.
            mReceiver = null;
            mAdapter = null;
        }

        return result;
    }

    /**
     * Accepts names starting with TM-T, TM-P, TM-m, UB-B or TM-H (case-sensitive), or exactly
     * BT304, since matches() tests the whole string; a null name throws inside the try and yields
     * false.
     */
    private static boolean deviceFilter(final String device) {
        boolean ret = false;
        try {

            if (device.startsWith("TM-T")) {
                ret = true;
            }
            else if (device.startsWith("TM-P")) {
                ret = true;
            }
            else if (device.startsWith("TM-m")) {
                ret = true;
            }
            else if (device.startsWith("UB-B")) {
                ret = true;
            }
            else if (device.matches("BT304")) {
                ret = true;
            }
            else if (device.startsWith("TM-H")) {
                ret = true;
            }
        }
        catch (Exception e) {
            // do nothing
        }

        return ret;
    }

}
