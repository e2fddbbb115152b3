/*
 * Runs loader.initialize(context) on its own thread, so whoever calls start does not wait for it.
 */
package com.unicom.dcLoader;

import android.content.Context;

class SdkStartThread extends Thread {

	private final UnicomSdkLoader loader;
	private final Context context;

	SdkStartThread(UnicomSdkLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		loader.initialize(context);
	}
}
