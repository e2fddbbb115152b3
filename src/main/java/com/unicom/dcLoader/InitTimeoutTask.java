/*
 * Each firing adds one to the loader's initRound, which PostInitTask reads when it calls runInit.
 */
package com.unicom.dcLoader;

import java.util.TimerTask;

/**
 * SDK启动超过3秒后每秒计一轮, runInit把轮数交给SDK
 */
class InitTimeoutTask extends TimerTask {

	private final UnicomSdkLoader loader;

	InitTimeoutTask(UnicomSdkLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.initRound++;
	}
}
