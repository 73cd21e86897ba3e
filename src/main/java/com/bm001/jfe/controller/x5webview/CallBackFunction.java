/*
 * Reply channel a handler calls with the string response to send back.
 */
package com.bm001.jfe.controller.x5webview;

/**
 * 回调处理函数
 */
public interface CallBackFunction {

	void onCallBack(String data);

}
