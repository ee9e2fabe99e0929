/*
 * Callback that receives the scanner object and the scanned data as text.
 */
package com.epson.epos2.barcodescanner;

/**
 * Receives data scanned by a BarcodeScanner.
 */
public interface ScanListener {

    public void onScanData(BarcodeScanner scanObj, String data);
}
