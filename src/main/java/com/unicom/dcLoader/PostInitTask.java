/*
 * Calls loader.runInit with initRound as it stands when run executes, not when the task is built,
 * so timer rounds counted in between are included.
 */
package com.unicom.dcLoader;

import android.content.Context;

class PostInitTask implements Runnable {

	private final UnicomSdkLoader loader;
	private final Context context;

	PostInitTask(UnicomSdkLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		loader.runInit(context, loader.initRound);
	}
}
