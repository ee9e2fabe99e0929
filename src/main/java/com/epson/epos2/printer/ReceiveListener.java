/*
 * Callback that receives the printer, a result code, a status snapshot and the print job id
 * string.
 */
package com.epson.epos2.printer;

/**
 * Receives the result of a print job sent to a Printer.
 */
public interface ReceiveListener {

	public void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
