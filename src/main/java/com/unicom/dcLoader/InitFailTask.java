/*
 * Sends the init failure to the static callback with empty order info; the loader argument is
 * ignored.
 */
package com.unicom.dcLoader;

class InitFailTask implements Runnable {

	InitFailTask(UnicomSdkLoader loader) {
	}

	@Override
	public void run() {
		UnicomSdkLoader.callback.onResult("", UnicomSdkLoader.RESULT_FAILED, UnicomSdkLoader.RESULT_FAILED, "初始化失败");
	}
}
