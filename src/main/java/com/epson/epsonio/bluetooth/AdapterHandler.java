package com.epson.epsonio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.epson.epsonio.EpsonIoException;

/**
 * <p>Handler for executing getDefaultAdapter() on the main thread.</p>
 *
 */
public class AdapterHandler extends Handler {

    // BluetoothAdapter instance.
    private BluetoothAdapter mAdapter = null;
    // Is it in processing?
    private boolean mDoLoop = true;
    // For synchronizing.
    private Object mSynchronizeFlag = new Object();

    /**
     * <p>Constructor</p>
     */
    public AdapterHandler() {
        // Bound to the main looper, so handleMessage always runs on the main thread.
        super(Looper.getMainLooper());
    }

    /**
     * <p>Get BluetoothAdapter.</p>
     *
     * @return BluetoothAdapter instance.
     * @throws EpsonIoException if the request cannot be posted or waiting for it fails.
     */
    public BluetoothAdapter getAdapter() throws EpsonIoException {
        // Never call this on the main thread: it would wait for a message that only that thread
        // can handle, so callers compare looper threads first. Each instance serves one request,
        // because mDoLoop is never set back to true.
        synchronized (mSynchronizeFlag) {
            // Send a message for invoking getDefaultAdapter().
            Message msg = obtainMessage(0);
            if (!sendMessage(msg)) {
                throw new EpsonIoException(255);
            }

            // wait for handle message
            while (mDoLoop) {
                // An interrupt is swallowed and waiting resumes; the loop also absorbs spurious
                // wakeups.
                try {
                    mSynchronizeFlag.wait();
                }
                catch (InterruptedException ie) {
                    // No processing.
                }
                catch (Exception e) {
                    EpsonIoException ioe = new EpsonIoException(null, e);
                    ioe.setStatus(255);
                    throw ioe;
                }
            }
        }

        return mAdapter;
    }


    @Override
    public void handleMessage(Message msg) {
        // Execution processing.
        if (msg.what == 0) {

            try {
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            catch (Exception e) {
                mAdapter = null;
            }

            synchronized (mSynchronizeFlag) {
                mDoLoop = false;
                mSynchronizeFlag.notify();
            }
        }
    }

}
