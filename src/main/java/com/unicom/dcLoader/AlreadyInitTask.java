/*
 * Behaves the same as PostInitTask: run passes the loader's current initRound to runInit.
 */
package com.unicom.dcLoader;

import android.content.Context;

/**
 * 初始化成功后再次调用init: 同样交给runInit, 新的回调也能收到结果
 */
class AlreadyInitTask extends PostInitTask {

	AlreadyInitTask(UnicomSdkLoader loader, Context context) {
		super(loader, context);
	}
}
