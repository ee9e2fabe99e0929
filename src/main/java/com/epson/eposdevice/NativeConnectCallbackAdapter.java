/*
 * Package-private callback that receives the target string and the raw int return code.
 */
package com.epson.eposdevice;

/**
 * Receives the result of a native connect request.
 */
interface NativeConnectCallbackAdapter {
    public void nativeOnConnect(String target, int retcode);
}
