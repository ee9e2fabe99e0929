/*
 * Callback that receives the printer and an int event type.
 */
package com.epson.epos2.printer;

/**
 * Receives status change events from a HybridPrinter.
 */
public interface HybdStatusChangeListener {

	public void onHybdStatusChange(HybridPrinter printerObj, int eventType);
}
