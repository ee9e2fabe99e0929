/*
 * Single-method interface; the only value passed is the device name.
 */
package com.epson.eposprint;

/**
 * Notified of the cover closing.
 */
public interface CoverOkEventListener {

    public void onCoverOkEvent(String deviceName);
}
