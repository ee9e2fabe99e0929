/*
 * Callback that receives the printer and an int event type.
 */
package com.epson.epos2.printer;

/**
 * Receives status change events from a Printer.
 */
public interface StatusChangeListener {

	public void onPtrStatusChange(Printer printerObj, int eventType);
}
