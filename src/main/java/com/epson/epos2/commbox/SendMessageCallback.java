/*
 * Callback that receives the box, an int result code and an int count.
 */
package com.epson.epos2.commbox;

/**
 * Receives the result of CommBox.sendMessage.
 */
public interface SendMessageCallback {

    public void onCommBoxSendMessage(CommBox commBoxObj, int code, int count);
}
