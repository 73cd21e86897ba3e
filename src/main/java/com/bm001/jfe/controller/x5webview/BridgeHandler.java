/*
 * A bridge handler receives message data plus a callback for replying.
 */
package com.bm001.jfe.controller.x5webview;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);

}
