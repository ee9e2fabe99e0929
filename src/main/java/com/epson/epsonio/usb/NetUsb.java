/*
 * Keeps a table of open USB printer connections keyed by integer handles and forwards I/O to them.
 * open looks the device up by name, waits for user permission if needed, connects a new
 * UsbConnecter and records it under the next handle. write and read split a transfer into chunks
 * and loop until it is done or times out. close and kill remove the entry before closing it. Every
 * call after open finds its connection by a linear search of the list, using checkHandle.
 */
package com.epson.epsonio.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class NetUsb {
    private static final String ACTION_USB_PERMISSION = "com.android.eposprint.USB_PERMISSION";
    /**
     * open returns 6 once 16 connections are recorded, and also when the device already has one.
     */
    private static final int M_MAX_HANDLE_COUNT = 16;
    private static final int M_INVALID_HANDLE_INDEX = -1;
    
    /**
     * write sends chunks of at most 4096 bytes and read asks for at most 1024 bytes per transfer.
     */
    private static final int M_MAX_SENT_SIZE_AT_ONCE = 4096;
    private static final int M_MAX_RECEIVE_BUFFER_SIZE = 1024;
    
    /**
     * The last handle issued. It advances only on a successful open, so the first handle returned
     * is 1.
     */
    private static int mCurrentHandle = 0;
    private static Vector<UsbConnecter> m_ConnectertList = new Vector<UsbConnecter>();
    
	/**
	 * Returns 0 with the new handle in pHandle[0]. It returns 1 for a null name, context or
	 * pHandle or an unknown device, 6 when the device is already open or the table is full, 255
	 * without a UsbManager, and 2 when permission is not granted within 30 seconds; otherwise it
	 * returns connect's result.
	 */
	public static int open(String DeviceName, String Setting, int[] pHandle, Object context) throws IOException {
    	int iReslt = 1;
    	
    	if ((null != DeviceName) && (null != context)) {
    		if ((null == pHandle) || (0 == pHandle.length)) {
    			return iReslt;
    		}
    		
    		// Preset to -1 so that any failure after this point leaves -1 in the caller's slot.
    		pHandle[0] = M_INVALID_HANDLE_INDEX;
    		
    		if (checkDeviceName(DeviceName)) {
    			return 6;
    		}
    		
    		if (M_MAX_HANDLE_COUNT <= m_ConnectertList.size()) {
    			return 6;
    		}
    		
    		UsbConnecter connecter = new UsbConnecter();
    		
			UsbManager manager = (UsbManager)((Context)context).getSystemService(Context.USB_SERVICE);
			if (manager == null) {
				return 255;
			}
	        
	        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
	        // getDeviceList is keyed by device name, the same value DevUsb reports through
	        // getDeviceName, so names from discovery can be passed here.
	        UsbDevice device = deviceList.get(DeviceName);
	        if (device == null) {
		        return 1;
	        }
	        
	        if (!manager.hasPermission(device)) {
	            PendingIntent permissionIntent = PendingIntent.getBroadcast((Context)context, 0, new Intent(ACTION_USB_PERMISSION), 0);
	            if (permissionIntent == null) {
					return 1;
				}
	            
				// wait up to 30 seconds for the user to grant permission
				manager.requestPermission(device, permissionIntent);
				long lPreviousTime = System.currentTimeMillis();
				while (!manager.hasPermission(device)) {
					long lCurrentTime = System.currentTimeMillis();
					if (lCurrentTime - lPreviousTime > 30000){
						return 2;
					}
					try {
						Thread.sleep(100);
					}
					catch (Exception ex) {
						// An interrupt ends the wait early and control falls through to connect,
						// whose result is then returned.
						break;
					}
				}
	        }

    		// The counter moves only after connect succeeds. For example, after handles 1 and 2 a
    		// failed open leaves it at 2, and the next successful open gets 3.
    		int iReturnHandle = mCurrentHandle + 1;
	        iReslt = connecter.connect(iReturnHandle, manager, device);
	        if (iReslt == 0) {
	        	mCurrentHandle = iReturnHandle;
	        	pHandle[0] = mCurrentHandle;
    			m_ConnectertList.add(connecter);
	        }
    	}

    	return iReslt;
	}
	
	/**
	 * Removes the entry before closing, so the handle stops resolving even if close throws.
	 * Returns 6 for an unknown handle, 255 if an exception occurs, and otherwise 0 whatever the
	 * connecter's close reports.
	 */
	public static int close(int Handle) {
		int iReslt = 255;
		
		try {
			UsbConnecter connecter = getConnecter(Handle);
			if (null == connecter) {
				return 6;
			}

			removeConnecter(Handle);
			connecter.close();
			iReslt = 0;
		}
		catch (Exception ex) {
			iReslt = 255;
		}
		
		return iReslt;
	}
	
	/**
	 * Takes the same steps and gives the same results as close.
	 */
	public static int kill(int Handle) {
		int iReslt = 255;
		
		try {
			UsbConnecter connecter = getConnecter(Handle);
			if (null == connecter) {
				return 6;
			}
			
			removeConnecter(Handle);
			connecter.close();
			iReslt = 0;
		}
		catch (Exception ex) {
			iReslt = 255;
		}
		
		return iReslt;
	}
	
	/**
	 * Copies pBuf[Offset, Offset+Size) and sends it in chunks, adding the count each chunk reports
	 * to pSentSize[0]. Returns 0 when everything is sent, 4 on timeout, 5 if the copy fails, and
	 * 255 on an exception.
	 */
	public static int write(int Handle, byte[] pBuf, int Offset, int Size, int Timeout, int[] pSentSize) {
		int iReslt = 1;
		
		if ((null == pSentSize) || (1 > pSentSize.length)) {
			return iReslt;
		}

		pSentSize[0] = 0;
		if ((0 > Offset) || (0 > Size)) {
			return iReslt;
		}

		if (0 > Timeout) {
			return iReslt;
		}
		
		UsbConnecter connecter = getConnecter(Handle);
		if (null == connecter) {
			return 6;
        }
		
		// A zero size succeeds before pBuf is checked, so a null buffer with Size 0 returns 0.
		if (0 == Size) {
			return 0;
		}
		
		// Catches int overflow of the sum. For example, Offset 2,000,000,000 plus Size 500,000,000
		// wraps to a negative value.
		if (0 > (Offset + Size)) {
			return 255;
		}
		
		if ((null == pBuf) || ((Offset + Size) > pBuf.length)) {
			return 1;
		}

		iReslt = 5;		
		byte[] abySendBuff = null;
		try {
			abySendBuff = new byte[Size];
			System.arraycopy(pBuf, Offset, abySendBuff, 0, Size);
		}
		catch (Exception ex) {
			return iReslt;
		}

		try {
	    	iReslt = 0;

	    	// The timeout runs from the start of the whole write, not per chunk, and is checked
	    	// only after a chunk that moved zero bytes.
	    	long lPreviousTime = System.currentTimeMillis();
			int iRemainSize = abySendBuff.length;
			int iSentIndex = 0;
			while(iRemainSize > 0) {
				byte[] abyBuff = new byte[M_MAX_SENT_SIZE_AT_ONCE];
				// For 10000 bytes that all go through, the chunks are 4096, 4096 and 1808.
				int iTrySize = Math.min(iRemainSize, M_MAX_SENT_SIZE_AT_ONCE);
				int[] iCurrentSendSize = new int[1];
				
				System.arraycopy(abySendBuff, iSentIndex, abyBuff, 0, iTrySize);		
				connecter.balkWrite(abyBuff, iTrySize, iCurrentSendSize, Timeout);
				// Progress follows the count balkWrite reads back rather than iTrySize, so after a
				// partial chunk the next pass resumes where it stopped.
				iRemainSize -= iCurrentSendSize[0];
				iSentIndex += iCurrentSendSize[0];
				pSentSize[0] += iCurrentSendSize[0];
				if (0 == iCurrentSendSize[0]){
					long lCurrentTime = System.currentTimeMillis();
					if (lCurrentTime - lPreviousTime > Timeout) {
						return 4;
					}
					else {
						Thread.sleep(20);
					}
				}
			}
		}
		catch (Exception ex) {
			iReslt = 255;
		}
		
		return iReslt;
	}
	
	/**
	 * Fills pBuf from Offset with up to MaxBytes bytes and keeps pRecvSize[0] current. Returns 0
	 * when MaxBytes is reached or when reads go empty after data has arrived, 4 when nothing
	 * arrives within Timeout, and 5 if a copy fails.
	 */
	public static int read(int Handle, byte[] pBuf, int Offset, int MaxBytes, int Timeout, int[] pRecvSize) {
		int iReslt = 1;
		
		if ((null == pRecvSize) || (1 > pRecvSize.length)) {
			return iReslt;
		}
		
		pRecvSize[0] = 0;
		if ((0 > Offset) || (0 > MaxBytes)) {
			return iReslt;
		}
		
		if (0 > Timeout) {
			return iReslt;
		}

		UsbConnecter connecter = getConnecter(Handle);
		if (null == connecter) {
			return 6;
        }
		
		if (0 == MaxBytes) {
			return 0;
		}
		
		if (0 > (Offset + MaxBytes)) {
			return 255;
		}
		
		if ((null == pBuf) || ((Offset + MaxBytes) > pBuf.length)) {
			return 1;
		}
		
		long lPreviousTime = System.currentTimeMillis();

		int iRecvSize = 0;
		long lCurretTime;
		boolean bReceived = false;
		int iReceivedBufferIndex = Offset;
		int[] iCurrentRecvSize;
		// keep reading until data stops arriving or the requested size is reached
		do {
			byte[] abyBuff = new byte[M_MAX_RECEIVE_BUFFER_SIZE];	
			// Asks for at most 1024 bytes and never more than remain. For example, MaxBytes 2500
			// asks for 1024, 1024 and then 452.
			int iTrySize = Math.min(abyBuff.length, MaxBytes - iRecvSize);
			iCurrentRecvSize = new int[1];
			
			connecter.balkRead(abyBuff, iTrySize, iCurrentRecvSize, Timeout);
			if (0 < iCurrentRecvSize[0]) {
				bReceived = true;
				// Set before the copy so that the copy's failure path returns 5.
				iReslt = 5;

				try {
					System.arraycopy(abyBuff, 0, pBuf, iReceivedBufferIndex, iCurrentRecvSize[0]);
				}
				catch (Exception ex) {
					return iReslt;
				}
				
				iRecvSize += iCurrentRecvSize[0];
				pRecvSize[0] = iRecvSize;
				iReceivedBufferIndex += iCurrentRecvSize[0];
				
				if (iRecvSize == MaxBytes) {
					iReslt = 0;
					return iReslt;
				}
			}
		
			// The timeout applies only until the first byte arrives. After that, the loop ends at
			// the first empty or failed read.
			if (!bReceived) {
				lCurretTime = System.currentTimeMillis();
				if (lCurretTime - lPreviousTime > Timeout) {
					iReslt = 4;
					return iReslt;
				}
			}
		}while(!bReceived || (0 < iCurrentRecvSize[0]));

		iReslt = 0;
		return iReslt;
	}
	
	/**
	 * This method and the two status methods below look up the handle and delegate, returning 6
	 * for an unknown handle.
	 */
	public static int enableFlowControl(int Handle, int Enable) {
		UsbConnecter connecter = getConnecter(Handle);
		if (null == connecter) {
			return 6;
        }
		
		return connecter.enableFlowControl(Enable);
	}

	public static int getOnlineTMStatus(int Handle, int[] pStatus) {
		UsbConnecter connecter = getConnecter(Handle);
		if (null == connecter) {
			return 6;
        }
		
		return connecter.getOnlineTMStatus(pStatus);
	}

	public static int getOnlineDMStatus(int Handle, int[] pStatus) {
		UsbConnecter connecter = getConnecter(Handle);
		if (null == connecter) {
			return 6;
        }
		
		return connecter.getOnlineDMStatus(pStatus);
	}

	/**
	 * Any exception during the search is swallowed and gives null, which callers report as 6.
	 */
	protected static UsbConnecter getConnecter(int Handle) {
		UsbConnecter reslt = null;
		
		try {
			for (int i = 0; i < m_ConnectertList.size(); i++) {
				UsbConnecter connecter = m_ConnectertList.get(i);
				if (connecter.checkHandle(Handle)) {
					reslt = connecter;
					return reslt;
				}
			}
		}
		catch (Exception ex){
		}

		return reslt;
	}

	/**
	 * Removes the first entry whose handle matches and returns true when one was removed.
	 */
	protected static Boolean removeConnecter(int Handle) {
		Boolean bReslt = false;
		
		try {
			for (int i = 0; i < m_ConnectertList.size(); i++) {
				UsbConnecter connecter = m_ConnectertList.get(i);
				if (connecter.checkHandle(Handle)) {
					m_ConnectertList.remove(i);
					bReslt = true;
					return bReslt;
				}
			}
		}
		catch (Exception ex){
		}

		return bReslt;
	}
	
	/**
	 * True when any recorded connection is on a device with this name.
	 */
	protected static Boolean checkDeviceName(String DeviceName) {
		Boolean bReslt = false;
		
		try {
			for (int i = 0; i < m_ConnectertList.size(); i++) {
				UsbConnecter connecter = m_ConnectertList.get(i);
				if (connecter.checkDevice(DeviceName)) {
					bReslt = true;
					return bReslt;
				}
			}
		}
		catch (Exception ex){
		}

		return bReslt;
	}
}
