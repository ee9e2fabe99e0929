package com.epson.eposdevice;

import com.epson.eposdevice.commbox.CommBoxManager;
import com.epson.eposdevice.display.Display;
import com.epson.eposdevice.keyboard.Keyboard;
import com.epson.eposdevice.printer.Printer;
import com.epson.eposdevice.scanner.Scanner;
import com.epson.eposdevice.simpleserial.SimpleSerial;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The Device inner implement class.
 */
abstract class DeviceInnerImplement extends NativeDevice {
    /**
     * Function in
     */
    protected int LOGIF_FUNC_IN = 0;
    /** Function out with return */
    protected int LOGIF_FUNC_OUT_WITH_RET = 1;
    /** Function out without return */
    protected int LOGIF_FUNC_OUT_WITHOUT_RET = 2;
    /** Callback event */
    protected int LOGIF_FUNC_CB_EVENT = 3;

    /**
     * Process logging output data
     */
    protected void processOutputLogData(int type, long handle, String methoddName, Object[] params){
        // Builds the parameter list as "(a, b, c)" for the native log. A null array gives "()" and
        // a null element prints as "null".
        int count;
        String paramString = "(";
        String token = "";
        if (params != null) {
            for (count = 0; count < params.length; ++count) {
                // token is empty on the first pass, so the separator only goes between elements
                // and never before the first.
                paramString += token;
                if (params[count] == null) {
                    paramString += "null";
                } else if (params[count] instanceof String) {
                    // Strings are appended as they are, without quotes, so the string "null" and a
                    // null element log the same.
                    paramString += (String) params[count];
                } else if (params[count] instanceof IHandleObject) {
                    // Handle holders log their handle as zero-padded lowercase hex, not
                    // toString(); handle 255 gives "000000ff". A handle needing more than 32 bits
                    // prints with more than eight digits.
                    paramString += String.format("%08x", ((IHandleObject)params[count]).getDeviceHandle());
                } else {
                    // An array argument lands here and logs its identity form, not its contents.
                    paramString += params[count].toString();
                }
                token = ", ";
            }
        }
        paramString += ")";
        // type selects the entry kind: 0 entry, 1 return, 2 exit without return (also used for
        // exceptions), 3 callback event.
        nativeLogOutput(type, handle, methoddName, paramString);
    }
    
    /**
     * Process logging exception
     */
    protected void processOutputExceptionLog(int type, long handle, String methodName, Exception e){
        // Logs the full stack trace, with its cause chain, as the message text in place of a
        // parameter list.
        StringWriter messageBuf = new StringWriter();
        PrintWriter pw = new PrintWriter(messageBuf);
        e.printStackTrace(pw);
        // Flush so all printStackTrace output is in the buffer before it is read.
        pw.flush();
        nativeLogOutput(type, handle, methodName, messageBuf.toString());
    }

    /**
     * An object that holds a device handle.
     */
    protected interface IHandleObject {
        /**
         * Obtains device handle.
         * @return device handle.
         */
        public abstract long getDeviceHandle();
    }

    /**
     * A handle object whose instance can be deleted.
     */
    protected interface IDeviceObject extends IHandleObject {
        /**
         * Deletes instance.
         */
        public abstract void deleteInstance();
    }
    
    /**
     * The Printer inner implement class.
     */
    protected class PrinterInner extends Printer implements IDeviceObject {

        /**
         * Printer inner class instance.
         * @param handle
         */
        protected PrinterInner(long handle) {
            super(handle);
        }

        /**
         * Obtains device handle.
         * @return device handle.
         */
        public long getDeviceHandle() {
            // This handle tags every log entry from this object and is what appears when the
            // object is itself passed as a logged parameter.
            return getInnerHandle();
        }

        /**
         * Deletes this instance.
         */
        public void deleteInstance() {
            // Lets callers holding only an IDeviceObject release any device kind the same way.
            innerDeleteInstance();
        }

        /**
         * Output function enter logging.
         */
        protected void outputLogCallFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_IN, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function return logging.
         */
        protected void outputLogReturnFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function exception logging
         */
        protected void outputException(String methodName, Exception e) {
            // Exceptions use the without-return type (2), so they show as an exit with no return
            // value, followed by the trace.
            processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, getDeviceHandle(), methodName, e);
        }
        
        /**
         * Output callback event logging.
         */
        protected void outputLogEvent(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_CB_EVENT, getDeviceHandle(), methodName, param);
        }
    }

    /**
     * The Display inner implement class.
     */
    protected class DisplayInner extends Display implements IDeviceObject {
        
        /**
         * Display inner class instance.
         * @param handle
         */
        protected DisplayInner(long handle) {
            // Same handle, delete and logging wiring as PrinterInner, for the display.
            super(handle);
        }

        /**
         * Obtains device handle.
         * @return device handle.
         */
        public long getDeviceHandle() {
            return getInnerHandle();
        }

        /**
         * Deletes this instance.
         */
        public void deleteInstance() {
            innerDeleteInstance();
        }
        
        /**
         * Output function enter logging.
         */
        protected void outputLogCallFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_IN, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function return logging.
         */
        protected void outputLogReturnFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function exception logging
         */
        protected void outputException(String methodName, Exception e) {
            processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, getDeviceHandle(), methodName, e);
        }
        
        /**
         * Output callback event logging.
         */
        protected void outputLogEvent(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_CB_EVENT, getDeviceHandle(), methodName, param);
        }
    }

    /**
     * The Keyboard inner implement class.
     */
    protected class KeyboardInner extends Keyboard implements IDeviceObject {

        /**
         * Keyboard inner class instance.
         * @param handle
         */
        protected KeyboardInner(long handle) {
            // Same handle, delete and logging wiring as PrinterInner, for the keyboard.
            super(handle);
        }

        /**
         * Obtains device handle.
         * @return device handle.
         */
        public long getDeviceHandle() {
            return getInnerHandle();
        }

        /**
         * Deletes this instance.
         */
        public void deleteInstance() {
            innerDeleteInstance();
        }

        /**
         * Output function enter logging.
         */
        protected void outputLogCallFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_IN, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function return logging.
         */
        protected void outputLogReturnFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function exception logging
         */
        protected void outputException(String methodName, Exception e) {
            processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, getDeviceHandle(), methodName, e);
        }
        
        /**
         * Output callback event logging.
         */
        protected void outputLogEvent(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_CB_EVENT, getDeviceHandle(), methodName, param);
        }
    }

    /**
     * The Scanner inner implement class.
     */
    protected class ScannerInner extends Scanner implements IDeviceObject {

        /**
         * Scanner inner class instance.
         * @param handle
         */
        protected ScannerInner(long handle) {
            // Same handle, delete and logging wiring as PrinterInner, for the scanner.
            super(handle);
        }

        /**
         * Obtains device handle.
         * @return device handle.
         */
        public long getDeviceHandle() {
            return getInnerHandle();
        }

        /**
         * Deletes this instance.
         */
        public void deleteInstance() {
            innerDeleteInstance();
        }

        /**
         * Output function enter logging.
         */
        protected void outputLogCallFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_IN, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function return logging.
         */
        protected void outputLogReturnFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function exception logging
         */
        protected void outputException(String methodName, Exception e) {
            processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, getDeviceHandle(), methodName, e);
        }
        
        /**
         * Output callback event logging.
         */
        protected void outputLogEvent(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_CB_EVENT, getDeviceHandle(), methodName, param);
        }
    }

    /**
     * The SimpleSerial inner implement class.
     */
    protected class SimpleSerialInner extends SimpleSerial implements IDeviceObject {

        /**
         * SimpleSerial inner class instance.
         * @param handle
         */
        protected SimpleSerialInner(long handle) {
            // Same handle, delete and logging wiring as PrinterInner, for the simple serial
            // device.
            super(handle);
        }

        /**
         * Obtains device handle.
         * @return device handle.
         */
        public long getDeviceHandle() {
            return getInnerHandle();
        }

        /**
         * Deletes this instance.
         */
        public void deleteInstance() {
            innerDeleteInstance();
        }
        
        /**
         * Output function enter logging.
         */
        protected void outputLogCallFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_IN, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function return logging.
         */
        protected void outputLogReturnFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function exception logging
         */
        protected void outputException(String methodName, Exception e) {
            processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, getDeviceHandle(), methodName, e);
        }
        
        /**
         * Output callback event logging.
         */
        protected void outputLogEvent(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_CB_EVENT, getDeviceHandle(), methodName, param);
        }
    }

    /**
     * Implements only IHandleObject, not IDeviceObject, and its deleteInstance is protected. It
     * therefore cannot be released through the IDeviceObject path the other devices use.
     */
    protected class CommBoxManagerInner extends CommBoxManager implements IHandleObject {
        /**
         * CommBoxManager inner class instance.
         * @param handle
         */
        protected CommBoxManagerInner(long handle) {
            super(handle);
        }

        /**
         * Obtains device handle.
         * @return device handle.
         */
        @Override
        public long getDeviceHandle() {
            return getInnerHandle();
        }

        protected void deleteInstance() {
            innerDeleteInstance();
        }

        /**
         * Create CommBoxInner instance
         * @param boxHandle
         * @return
         */
        @Override
        protected CommBoxInner createCommBoxInstance(long boxHandle) {
            // Overrides the factory so every box this manager creates is a CommBoxInner whose
            // logging goes back through this manager.
            return new CommBoxInner(boxHandle);
        }

        /**
         * Output function enter logging.
         */
        @Override
        protected void outputLogCallFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_IN, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function return logging.
         */
        @Override
        protected void outputLogReturnFunction(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, getDeviceHandle(), methodName, param);
        }

        /**
         * Output function exception logging
         */
        @Override
        protected void outputException(String methodName, Exception e) {
            processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, getDeviceHandle(), methodName, e);
        }

        /**
         * Output callback event logging.
         */
        @Override
        protected void outputLogEvent(String methodName, Object... param) {
            processOutputLogData(LOGIF_FUNC_CB_EVENT, getDeviceHandle(), methodName, param);
        }

        /**
         * Boxes have no log output of their own. Every box entry goes through the enclosing
         * manager and is tagged with the manager's handle, not the box's.
         */
        protected class CommBoxInner extends CommBoxManager.CommBoxAccessor implements IHandleObject {
            /**
             * CommBoxManager inner class instance.
             * @param handle
             */
            protected CommBoxInner(long handle) {
                super(handle);
            }

            @Override
            public long getDeviceHandle() {
                // Boxes use getHandle, not getInnerHandle. This value only shows up when a box is
                // passed as a logged parameter.
                return getHandle();
            }

            /**
             * Output box function enter logging.
             */
            @Override
            protected void outputBoxLogCallFunction(String methodName, Object... param) {
                // param is already an Object[], so it is passed on as the varargs array itself
                // rather than wrapped as one element. This keeps the logged list flat.
                CommBoxManagerInner.this.outputLogCallFunction(methodName, param);
            }

            /**
             * Output box function return logging.
             */
            @Override
            protected void outputBoxLogReturnFunction(String methodName, Object... param) {
                CommBoxManagerInner.this.outputLogReturnFunction(methodName, param);
            }

            /**
             * Output box function exception logging
             */
            @Override
            protected void outputBoxException(String methodName, Exception e) {
                CommBoxManagerInner.this.outputException(methodName, e);
            }

            /**
             * Output box callback event logging.
             */
            @Override
            protected void outputBoxLogEvent(String methodName, Object... param) {
                CommBoxManagerInner.this.outputLogEvent(methodName, param);
            }
        }
    }
}
