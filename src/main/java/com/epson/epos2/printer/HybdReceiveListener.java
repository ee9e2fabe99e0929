/*
 * Callback that receives the printer, the int method and result codes, the micrData string and a
 * status snapshot.
 */
package com.epson.epos2.printer;

/**
 * Receives the result of an operation sent to a HybridPrinter.
 */
public interface HybdReceiveListener {

	public void onHybdReceive(HybridPrinter printerObj, int method, int code, String micrData, HybridPrinterStatusInfo status);
}
