/*
 * Only logs an Android version error under the loader's class name; the loader argument is
 * ignored.
 */
package com.unicom.dcLoader;

import android.util.Log;

class VersionTooLowTask implements Runnable {

	VersionTooLowTask(UnicomSdkLoader loader) {
	}

	@Override
	public void run() {
		Log.e(UnicomSdkLoader.class.getSimpleName(), "----->android version is too low");
	}
}
