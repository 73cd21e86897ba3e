/*
 * Fallback handler that ignores the data and replies with a fixed string when a callback is given.
 */
package com.bm001.jfe.controller.x5webview;

public class DefaultHandler implements BridgeHandler {

	String TAG = "DefaultHandler";

	@Override
	public void handler(String data, CallBackFunction function) {

		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}

	}

}
