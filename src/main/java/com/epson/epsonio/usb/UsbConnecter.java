/*
 * Wraps one claimed USB printer interface, using bulk endpoints for data and vendor control
 * requests for status, transfer counting and flow control. connect takes the first OUT and first
 * IN endpoints of interface 0, opens the device and claims the interface, and records the handle
 * only on success. close releases all of this and clears the handle so checkHandle no longer
 * matches. balkWrite clears a transfer counter before each bulk send, reads it back afterwards and
 * reports that count as the bytes sent. ioctrlRev and ioctrlSend carry every control request and
 * return 255 while there is no connection.
 */
package com.epson.epsonio.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbConnecter {
	    /**
	     * These values are matched against UsbEndpoint.getDirection() and also give the direction
	     * bit of control request types.
	     */
	    private static final int USB_ENDPOINT_IN = 0x80;
	    private static final int USB_ENDPOINT_OUT = 0x00;	    

	    /**
	     * These are OR'ed into the request type: IN, interface and vendor give 0xC1, and OUT,
	     * interface and vendor give 0x41.
	     */
	    private static final int USB_RECIP_INTERFACE = 0x01;	    
	    private static final int USB_REQ_CLEAR_FEATURE = 0x01;
	    private static final int USB_REQ_SET_FEATURE = 0x03;
	    private static final int USB_TYPE_VENDOR = 0x40;

	    private static final int USB_SUPPORT_FLOW_CONTROL = 0x02;
	    /**
	     * ENABLE is 0 and DISABLE is 0x02; DISABLE also serves as the bit mask when the reported
	     * state is checked.
	     */
	    private static final int USB_FLOW_CONTROL_ENABLE = 0x00;
	    private static final int USB_FLOW_CONTROL_DISABLE = 0x02;
	    private static final int USB_OFFLINE_STATUS_OFFLINE = 0x01;	    	    

	    private static final int VSR_GET_UB_CONFIGURATION = 0x00;
	    private static final int VSR_GET_TM_STATUS = 0x01;	    
	    private static final int VSR_SET_TM_STATUS = 0x02;
	    private static final int VSR_GET_DM_STATUS = 0x03;	    	    	    	    	    	    	    
	    private static final int VSR_CLEAR_TM_COUNT = 0x11;
	    private static final int VSR_GET_TM_COUNT = 0x12;
	    private static final int M_INVALID_HANDLE_INDEX = -1;

	    /**
	     * Stays -1 until connect succeeds and returns to -1 on close.
	     */
	    private int mHandle = M_INVALID_HANDLE_INDEX;
	    private UsbDevice mUsbDevice = null;
	    private UsbDeviceConnection mConnection = null;
	    private UsbInterface mUsbInterface = null;
	    private UsbEndpoint mUsbSendEndpoint = null;
	    private UsbEndpoint	mUsbReceiveEndpoint = null;
	    	    
	    /**
	     * Returns 0 and stores Handle once interface 0 is claimed. It returns 255 for a null
	     * device, a missing interface, a failed open or claim, or any exception. An endpoint stays
	     * null when the interface lacks that direction, and balkWrite or balkRead then return 2.
	     */
	    public int connect(int Handle, UsbManager UsbManager, UsbDevice UsbDevice) {
	    	int iReslt = 255;

	    	if (null != UsbDevice) {
	    		mUsbDevice = UsbDevice;

				try {
					mUsbInterface = mUsbDevice.getInterface(0);
					if (mUsbInterface != null) {
						int iEndpoint;
						int iEndpointCount = mUsbInterface.getEndpointCount();
						
						mUsbSendEndpoint = null;
						mUsbReceiveEndpoint = null;

						// Only the first endpoint of each direction is kept, so with two OUT
						// endpoints the one at the lower index is used.
						for (int i = 0; i < iEndpointCount; i++) {
							iEndpoint = mUsbInterface.getEndpoint(i).getDirection();
							if (USB_ENDPOINT_OUT == iEndpoint) {
								if (null == mUsbSendEndpoint) {
									mUsbSendEndpoint = mUsbInterface.getEndpoint(i);
								}
							}
							else if (USB_ENDPOINT_IN == iEndpoint) {
								if (null == mUsbReceiveEndpoint) {
									mUsbReceiveEndpoint = mUsbInterface.getEndpoint(i);
								}
							}
						}

						mConnection = UsbManager.openDevice(mUsbDevice);
						// Passing true forces any kernel driver off the interface before claiming
						// it.
						if ((mConnection != null) && mConnection.claimInterface(mUsbInterface, true)) {
                            mHandle = Handle;
                            iReslt = 0;
                        }
					}
				}
				catch (Exception ex) {
					iReslt = 255;					
				}
				// A device opened but not claimed is closed again, so it is not left held.
				if ((0 != iReslt) && (null != mConnection)) {
					mConnection.close();
					mConnection = null;
				}
	    	}

	    	return iReslt;
	    }

	    public int close() {
			int iReslt = 255;

			if (null == mConnection) {
				iReslt =  6;
				return iReslt;
			}

			try {
				mConnection.close();
				mConnection.releaseInterface(mUsbInterface);

				// Resetting the handle makes checkHandle reject this object even if it stays
				// referenced.
				mHandle = M_INVALID_HANDLE_INDEX;
				mConnection = null;
				mUsbDevice = null;
				mConnection = null;
				mUsbInterface = null;
				mUsbSendEndpoint = null;
				mUsbReceiveEndpoint = null;
				
				iReslt = 0;
			}
			catch (Exception ex) {
				iReslt = 255;
			}
			
			return iReslt;
		}

		/**
		 * Returns 1 for a null pDataSent and 2 without a connection or OUT endpoint; otherwise it
		 * returns 0 even when the bulk transfer fails, so the caller learns progress only from
		 * pDataSent[0].
		 */
		public int balkWrite(byte[] Buf, int Size, int[] pDataSent, int Timeout) {
			int iReslt = 1;
			if (null == pDataSent) {
				return iReslt;
			}
			
			pDataSent[0] = 0;
			if ((null == mConnection) || (null == mUsbSendEndpoint)) {
				iReslt = 2;
				return iReslt;
			}
						
			byte[] abyStatus = new byte[2];
			
			ioctrlRev(VSR_GET_TM_STATUS, abyStatus);
			// The counter is cleared before sending so that the count read afterwards covers only
			// this transfer.
			ioctrlSend(VSR_CLEAR_TM_COUNT, 0, 0);
			ioctrlRev(VSR_GET_TM_COUNT, abyStatus);

			int iRetval = mConnection.bulkTransfer(mUsbSendEndpoint, 
					Buf, Size, Timeout);
		
			if (0 > iRetval) {
				ioctrlSend(VSR_GET_DM_STATUS, 0, 0);
				ioctrlSend(VSR_GET_TM_STATUS, 0, 0);
			}
			
			// the printer's transfer counter tells how many bytes were actually sent
			ioctrlRev(VSR_GET_TM_COUNT, abyStatus);
			// A little-endian 16-bit count. For example, bytes 0x10 and 0x02 give 0x0210, which is
			// 528, and a 4096-byte chunk fits within that range.
			int iStatus = ((abyStatus[0] & 0xff) | ((abyStatus[1] & 0xff) << 8));

			pDataSent[0] = iStatus;
			iReslt = 0;
			
			return iReslt;
		}

	    /**
	     * Returns 0 with the byte count in pDataRead[0], and 255 with a count of 0 when the bulk
	     * transfer fails or times out. NetUsb.read treats that as an empty read.
	     */
	    public int balkRead(byte[] Buf, int Size, int[] pDataRead, int Timeout) {
			int iReslt = 0;
			if (null == pDataRead) {
				iReslt = 1;
				return iReslt;
			}
			
			pDataRead[0] = 0;
			if ((null == mConnection) || (null == mUsbReceiveEndpoint)) {
				iReslt = 2;
				return iReslt;
			}
						
			int iRetval = mConnection.bulkTransfer(mUsbReceiveEndpoint, 
					Buf, Size, Timeout);

			if (iRetval >= 0) {
				pDataRead[0] = iRetval;
			}
			else {
				iReslt = 255;
			}

			return iReslt;
		}

	    /**
	     * Enable 1 turns flow control on and any other value turns it off. Returns 0 without
	     * changes when the printer lacks the feature, and 255 when it does not report the
	     * requested state after three tries.
	     */
	    public int enableFlowControl(int Enable) {
	    	int iFlowControlCode;
	    	if (1 == Enable) {
	    		iFlowControlCode = USB_FLOW_CONTROL_ENABLE;
	    	}
	    	else {
	    		iFlowControlCode = USB_FLOW_CONTROL_DISABLE;
	    	}
	    	
	    	int iReslt = 255;
	    	byte[] abyCurrentStatus = new byte[2];
	    	
	    	do {
	    		// If the configuration read fails, the method returns that failure code.
	    		iReslt = ioctrlRev(VSR_GET_UB_CONFIGURATION, abyCurrentStatus);
	    		if (iReslt != 0){
	    			break;
	    		}
	    		
	    		// flow control is not supported
	    		if ((abyCurrentStatus[0] & USB_SUPPORT_FLOW_CONTROL) == 0) {
	    			break;
				}
	    		
	    		// try up to three times until the printer reports the requested flow control state
	    		for (int iRetry = 0; iRetry < 3; iRetry++) {
	    			iReslt = ioctrlSend(VSR_SET_TM_STATUS, iFlowControlCode, 0);
					if(iReslt != 0) {
						break;
					}
					
	    			iReslt = ioctrlRev(VSR_GET_TM_STATUS, abyCurrentStatus);
					if(iReslt != 0) {
						break;
					} else if ((abyCurrentStatus[0] & USB_FLOW_CONTROL_DISABLE) != iFlowControlCode){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						// After a mismatch the loop pauses 100 ms; if all three tries mismatch,
						// the method returns 255.
						iReslt = 255;
					} else {
						iReslt = 0;
						break;
					}
	    		}
	    	}while (false);

	    	return iReslt;
		}			

		public int getOnlineTMStatus(int[] pOnline) {
			return getOnlineStatus(pOnline, VSR_GET_TM_STATUS);
		}

		public int getOnlineDMStatus(int[] pOnline) {
			return getOnlineStatus(pOnline, VSR_GET_DM_STATUS);
		}
		
	    /**
	     * Reads two status bytes with the given request, where bit 0 of the first byte set means
	     * offline; for example, 0x08 reads as online. pOnline[0] is written only when the read
	     * succeeds, and failures return 255.
	     */
	    protected int getOnlineStatus(int[] pOnline, int TargetDevice) {
			int iReslt = 0;
			
			if (null == pOnline || 1 > pOnline.length) {
				iReslt = 1;
				return iReslt;
			}
			
	    	byte[] abyCurrentStatus = new byte[2];

		    abyCurrentStatus[0] = 0;

		    do {
		    	iReslt = ioctrlRev(TargetDevice, abyCurrentStatus);
		    	if(iReslt != 0) {
		    		iReslt = 255;
		    		break;
		    	}
		    	
		    	if((abyCurrentStatus[0] & USB_OFFLINE_STATUS_OFFLINE) == 0){
		    		pOnline[0] = 1; // online
		    	}
		    	else{
		    		pOnline[0] = 0; // offline
		    	}        	
		    }while(false);

		    return iReslt;
		}

		public Boolean checkHandle(int Handle) {
	    	// This check keeps an unconnected or closed object from matching a caller that passes
	    	// -1, such as the handle open leaves after a failure.
	    	if (M_INVALID_HANDLE_INDEX == mHandle) {
	    		return false;
	    	}	    	
		
	    	return (mHandle == Handle);
	    }

		/**
		 * Compares by getDeviceName, the same key NetUsb.open uses for lookup.
		 */
		public Boolean checkDevice(String DeviceName) {
	    	if (null == mUsbDevice) {
	    		return false;
	    	}	    	
		
	    	if (mUsbDevice.getDeviceName().equals(DeviceName)) {
	    		return true;
	    	}
	    	
	    	return false;
	    }	

	    /**
	     * Issues the same IN vendor request twice, with wValue 0, wIndex set to the interface id
	     * and a 100 ms timeout. It returns 255 as soon as either transfer fails, so success means
	     * both succeeded and pBuffer holds the second reply.
	     */
	    protected int ioctrlRev(int Request, byte[] pBuffer) {
	    	if (null == mConnection) {
	    		return 255;
	    	}

	    	int iReslt = 255;

	    	for (int i = 0; i < 2; i++) {
				int iRetVal = mConnection.controlTransfer(USB_ENDPOINT_IN | USB_RECIP_INTERFACE | USB_TYPE_VENDOR, 
						Request, 
						0, 
						mUsbInterface.getId(), 
						pBuffer, 
						pBuffer.length, 
						100);
			
				if (iRetVal < 0) {
					iReslt = 255;
					return iReslt;
				} else {
					iReslt = 0;
				}
			}
			
			return iReslt;
		}

		/**
		 * Sends one OUT vendor request with Data as wValue, the interface id as wIndex and no
		 * buffer; callers here pass a Length of 0. Any non-negative transfer result gives 0.
		 */
		protected int ioctrlSend(int CommandCode, int Data, int Length) {
			if (null == mConnection) {
	    		return 255;
	    	}

	    	int iReslt = 255;
	    	
			int iRetVal = mConnection.controlTransfer(USB_ENDPOINT_OUT | USB_RECIP_INTERFACE | USB_TYPE_VENDOR, 
					CommandCode, 
					Data, 
					mUsbInterface.getId(), 
					null, 
					Length, 
					100);

			if (iRetVal < 0) {
				iReslt = 255;
			} else {
				iReslt = 0;
			}
			
			return iReslt;
		}
}
