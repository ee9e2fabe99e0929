/*
 * Callback that receives the keyboard, the int key code of the pressed key and its text.
 */
package com.epson.epos2.keyboard;

/**
 * Receives key press events from a Keyboard.
 */
public interface KeyPressListener {

    public void onKbdKeyPress(Keyboard keyboardObj, int keyCode, String ascii);
}
