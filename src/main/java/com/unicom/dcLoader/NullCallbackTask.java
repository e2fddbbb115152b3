/*
 * Only logs an error under the loader's class name; the loader argument is ignored.
 */
package com.unicom.dcLoader;

import android.util.Log;

class NullCallbackTask implements Runnable {

	NullCallbackTask(UnicomSdkLoader loader) {
	}

	@Override
	public void run() {
		Log.e(UnicomSdkLoader.class.getSimpleName(), "----->callback is null");
	}
}
