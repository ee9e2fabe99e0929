/*
 * Callback that receives the keyboard, the string that was read and the int prefix.
 */
package com.epson.epos2.keyboard;

/**
 * Receives strings read from a Keyboard after a prefix.
 */
public interface ReadStringListener {

    public void onKbdReadString(Keyboard keyboardObj, String readString, int prefix);
}
