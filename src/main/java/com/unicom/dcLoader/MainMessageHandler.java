/*
 * Runs on the given looper and sends each message to the static callback, tagged with the loader's
 * orderInfo as it stands when the message is handled.
 */
package com.unicom.dcLoader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把SDK发给mainHandler的消息交给回调: what为状态码, obj为消息
 */
class MainMessageHandler extends Handler {

	private final UnicomSdkLoader loader;

	MainMessageHandler(UnicomSdkLoader loader, Looper looper) {
		super(looper);
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		// arg1 becomes the result code, and a null obj arrives as the text "null".
		UnicomSdkLoader.callback.onResult(loader.orderInfo, msg.what, msg.arg1, String.valueOf(msg.obj));
	}
}
