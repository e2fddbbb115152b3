package com.unicom.dcLoader;

import android.content.Context;

/**
 * 初始化成功后再次调用init: 同样交给runInit, 新的回调也能收到结果
 */
class AlreadyInitTask implements Runnable {

	private final UnicomSdkLoader loader;
	private final Context context;

	AlreadyInitTask(UnicomSdkLoader loader, Context context) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		loader.runInit(context, loader.initRound);
	}
}
