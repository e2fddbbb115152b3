package com.unicom.wostore.unipay.paysecurity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the billing SDK's security service: the loader only checks that the manifest declares it.
 */
public class SecurityServiceFramework extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
