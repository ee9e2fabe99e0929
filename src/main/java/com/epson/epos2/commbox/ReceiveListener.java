/*
 * Callback that receives the box, the sender and receiver ids, and the message text.
 */
package com.epson.epos2.commbox;

/**
 * Receives messages delivered to a CommBox.
 */
public interface ReceiveListener {

    public void onCommBoxReceive(CommBox commBoxObj, String senderId, String receiverId, String message);
}
